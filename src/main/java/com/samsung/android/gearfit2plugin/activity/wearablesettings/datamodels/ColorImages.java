/*
 * Groups ColorImage entries under one group name. The list is returned live and filled by callers;
 * the group getter and setter log at info level.
 */
package com.samsung.android.gearfit2plugin.activity.wearablesettings.datamodels;

import android.util.Log;

import java.util.ArrayList;

public class ColorImages {
    private static final String TAG = ColorImages.class.getSimpleName();

    private String mGroup = "";
    private ArrayList<ColorImage> mColorImageList = new ArrayList<>();

    public String getGroup() {
        Log.i(TAG, "getGroup() : " + mGroup);

        return mGroup;
    }

    public ArrayList<ColorImage> getColorImageList() {
        return mColorImageList;
    }

    public void setGroup(String group) {
        Log.i(TAG, "setGroup() : " + group);

        mGroup = group;
    }

}
