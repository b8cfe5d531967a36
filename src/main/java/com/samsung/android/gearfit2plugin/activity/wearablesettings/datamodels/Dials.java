/*
 * Keeps the list of dials and the selected group, and resolves that group to a dial.
 */
package com.samsung.android.gearfit2plugin.activity.wearablesettings.datamodels;

import android.util.Log;

import java.util.ArrayList;

public class Dials {
    private static final String TAG = Dials.class.getSimpleName();

    private String mSelectedGroup = "";
    private ArrayList<Dial> mDialList = new ArrayList<>();

    public String getSelectedGroup() {
        Log.i(TAG, "getSelectedGroup() : " + mSelectedGroup);

        return mSelectedGroup;
    }

    public ArrayList<Dial> getDialList() {
        return mDialList;
    }

    /**
     * Returns the first dial whose group equals the selected group, so when several dials share a
     * group the earliest wins; returns null when nothing matches.
     */
    public Dial getSelectedDial() {
        for( Dial item : mDialList) {
            if(item.getGroup().equals(mSelectedGroup)) {
                return item;
            }
        }

        Log.e(TAG, "No matched dial!!!");
        return null;
    }

    public void setSelectedGroup(String group) {
        Log.i(TAG, "setSelectedGroup() : " + group);
        mSelectedGroup = group;
    }
}
