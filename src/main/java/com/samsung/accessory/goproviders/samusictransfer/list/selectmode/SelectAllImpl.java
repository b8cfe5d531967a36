package com.samsung.accessory.goproviders.samusictransfer.list.selectmode;

import android.app.Activity;
import android.view.View;

import com.samsung.accessory.goproviders.R;

/**
 * The select-all bar: a check box and the count of picked items ("Select all" while none is).
 */
public class SelectAllImpl implements ISelectAll {
    private final Activity mActivity;
    private SelectAllViewHolder mViewHolder;

    public SelectAllImpl(Activity activity) {
        mActivity = activity;
    }

    @Override
    public SelectAllViewHolder onCreateSelectAllViewHolder() {
        if (mViewHolder == null) {
            mViewHolder = new SelectAllViewHolder(
                    mActivity.getLayoutInflater().inflate(R.layout.music_transfer_select_all, null));
            updateSelectAllView(0, false);
        }
        return mViewHolder;
    }

    @Override
    public void updateSelectAllView(int count, boolean isAllSelected) {
        SelectAllViewHolder holder = onCreateSelectAllViewHolder();
        holder.checkBox.setChecked(isAllSelected);
        holder.text.setText(count > 0 ? mActivity.getResources().getString(R.string.n_selected, count)
                : mActivity.getString(R.string.select_all));
    }

    @Override
    public void setSelectAllClickListener(View.OnClickListener l) {
        onCreateSelectAllViewHolder().itemView.setOnClickListener(l);
    }

    @Override
    public void setSelectAllViewEnabled(boolean enabled) {
        SelectAllViewHolder holder = onCreateSelectAllViewHolder();
        holder.itemView.setEnabled(enabled);
        holder.checkBox.setEnabled(enabled);
    }
}
