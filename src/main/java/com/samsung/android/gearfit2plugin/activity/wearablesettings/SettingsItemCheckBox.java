/*
 * Holds one checkbox setting: its id, its item strings and a "yes"/"no" checked state.
 * ChangeCheckedStatus flips that state and answers with the other of the first two items.
 */
package com.samsung.android.gearfit2plugin.activity.wearablesettings;

public class SettingsItemCheckBox {
    String mID = null;
    String[] mItem = new String[]{};
    String mChecked = null;

    public String getId() {
        return mID;
    }

    public String[] getItem() {
        return mItem;
    }

    public String getChecked() {
        return mChecked;
    }

    public void setId(String idStr) {
        mID = idStr;
    }

    public void setItem(String[] itemStr) {
        // Stores a copy of the array, so later writes to the caller's array do not reach this
        // object.
        mItem = itemStr.clone();
    }

    public void setChecked(String item) {
        mChecked = item;
    }

    /**
     * For items {"a","b"}, idStr "a" gives "b", and any other idStr gives "a"; the state flips
     * either way. An empty first item returns null with no flip. The code expects at least two
     * items and a non-null checked state.
     */
    public String ChangeCheckedStatus(String idStr) {
        if (mItem[0].length() == 0) {
            return null;
        }
        if (mItem[0].equals(idStr)) {
            if (getChecked().equals("yes")) {
                setChecked("no");
            } else {
                setChecked("yes");
            }
            return mItem[1];
        } else {
            if (getChecked().equals("yes")) {
                setChecked("no");
            } else {
                setChecked("yes");
            }
            return mItem[0];
        }
    }
}
