/*
 * Holds one dynamic settings entry: a category name, a view type, an item type, a selected
 * position and a list of view item texts, set together by the constructor or one at a time through
 * the setters.
 */
package com.samsung.android.hostmanager.wearablesettings;

import java.util.ArrayList;

public class SettingsItemDynamicFragment {
    String mCategoryName = null;

    String mViewType = null;
    String mItemType = null;
    /**
     * -1 is the value left by the empty constructor until setSelected is called.
     */
    int mSelected = -1;
    ArrayList<String> mViewItem = null;

    public SettingsItemDynamicFragment(String categoryName, String viewType, String itemType, int selected,
            ArrayList<String> viewItem) {
        mCategoryName = categoryName;
        mViewType = viewType;
        mItemType = itemType;
        mSelected = selected;
        // The list is kept as the same reference, so later changes by the caller, or changes to
        // the list returned by getViewItem, show up in this object.
        mViewItem = viewItem;
    }

    public SettingsItemDynamicFragment() {

    }

    public void setCategoryName(String categoryName) {
        this.mCategoryName = categoryName;
    }

    public void setViewType(String viewType) {
        this.mViewType = viewType;
    }

    public void setItemType(String itemType) {
        this.mItemType = itemType;
    }

    public void setSelected(int selected) {
        this.mSelected = selected;
    }

    public void setViewItem(ArrayList<String> viewItem) {
        this.mViewItem = viewItem;
    }

    public String getCategoryName() {
        return this.mCategoryName;
    }

    public String getViewType() {
        return this.mViewType;
    }

    public String getItemType() {
        return this.mItemType;
    }

    public int getSelected() {
        return this.mSelected;
    }

    public ArrayList<String> getViewItem() {
        return this.mViewItem;
    }
}
