package com.samsung.accessory.goproviders.samusictransfer.list.selectmode;

import android.view.View;

/**
 * The "select all" bar of a picker screen: how many items are picked, and whether all are.
 */
public interface ISelectAll {
    SelectAllViewHolder onCreateSelectAllViewHolder();

    void updateSelectAllView(int count, boolean isAllSelected);

    void setSelectAllClickListener(View.OnClickListener l);

    void setSelectAllViewEnabled(boolean enabled);
}
