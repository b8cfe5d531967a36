/*
 * Value holder for one dynamic fragment category: its name, view type, item type, a list of view
 * item strings, and a selected index. The index is the only field that can change after
 * construction.
 */
package com.samsung.android.gearfit2plugin.activity.wearablesettings;

import java.util.ArrayList;

public class SettingsItemDynamicFragment {
    String mCategoryName;
    String mViewType;
    String mItemType;
    ArrayList<String> mViewItem;
    int mSelected;

    public SettingsItemDynamicFragment(String categoryName, String viewType, String itemType, int selected, ArrayList<String> viewItem) {
        mCategoryName = categoryName;
        mViewType = viewType;
        mItemType = itemType;
        mSelected = selected;
        // The list is kept by reference, so later changes by the caller show through getViewItem.
        mViewItem = viewItem;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public String getViewType() {
        return mViewType;
    }

    public String getItemType() {
        return mItemType;
    }

    public int getSelected() {
        return mSelected;
    }

    public void setSelected(int selected) {
        mSelected = selected;
    }

    public ArrayList<String> getViewItem() {
        return mViewItem;
    }
}
