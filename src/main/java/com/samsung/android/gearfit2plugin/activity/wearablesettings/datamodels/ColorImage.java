/*
 * Pairs a color id with a list of image file names.
 */
package com.samsung.android.gearfit2plugin.activity.wearablesettings.datamodels;

import android.util.Log;

import java.util.ArrayList;

public class ColorImage {

    private static final String TAG = ColorImage.class.getSimpleName();

    private String mId = "";
    /**
     * The list is created once and returned live, so callers fill it through getImageFileNameList.
     */
    private ArrayList<String> mImageFileNameList = new ArrayList<>();

    public String getId() {
        Log.i(TAG, "getId() : " + mId);

        return mId;
    }

    public ArrayList<String> getImageFileNameList() {
        return mImageFileNameList;
    }

    public void setId(String id) {
        Log.i(TAG, "setId() : " + id);

        mId = id;
    }
}
