/*
 * Holds a package name, an array of item ids and a notification id through plain accessors. The
 * array is kept by reference, not copied.
 */
package com.samsung.accessory.saproviders.saemail.datastructures;

public class SAEmailSyncDataStructure {

    public String mPkgName;
    public int[] mItemList;
    public int mNotiId;

    public String getPkgName() {
        return mPkgName;
    }

    public void setPkgName(String pkgName) {
        this.mPkgName = pkgName;
    }

    public int[] getItemList() {
        return mItemList;
    }

    public void setItemList(int[] itemList) {
        this.mItemList = itemList;
    }

    public int getmNotiId() {
        return mNotiId;
    }

    public void setmNotiId(int mNotiId) {
        this.mNotiId = mNotiId;
    }
}
