/*
 * Holds one font entry as mutable fields: an id, a group, a preview string and a list of image
 * file names, each starting empty rather than null. The getters and setters for the three strings
 * log the value at info level. The list is handed out and taken in by reference, so the caller and
 * this object share the same list.
 */
package com.samsung.android.gearfit2plugin.activity.wearablesettings.datamodels;

import android.util.Log;

import java.util.ArrayList;

public class Font {
    public static final String TAG = "Font";

    private String mId;
    private String mGroup;
    private String mPreview;
    private ArrayList<String> mImageFileNames;

    public Font() {
        mId = "";
        mGroup = "";
        mPreview = "";
        mImageFileNames = new ArrayList<String>();
    }

    public String getId() {
        Log.i(TAG, "getId() : " + mId);
        return mId;
    }

    public String getGroup() {
        Log.i(TAG, "getGroup() : " + mGroup);
        return mGroup;
    }

    public String getPreview() {
        Log.i(TAG, "getPreview() : " + mPreview);
        return mPreview;
    }

    public ArrayList<String> getImageFileNames() {
        return mImageFileNames;
    }

    /**
     * Passes the index straight to ArrayList.get, so any index outside 0 to size minus 1 throws
     * IndexOutOfBoundsException.
     */
    public String getImageFileName(int index) {
        Log.i(TAG, "getImageFileName() : " + index);
        return mImageFileNames.get(index);
    }

    public void setId(String id) {
        Log.i(TAG, "setId() : " + id);
        this.mId = id;
    }

    public void setGroup(String group) {
        Log.i(TAG, "setGroup() : " + group);
        this.mGroup = group;
    }

    public void setPreview(String preview) {
        Log.i(TAG, "setPreview() : " + preview);
        this.mPreview = preview;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes made through either
     * reference are seen by both.
     */
    public void setImageFileNames(ArrayList<String> imageFileNames) {
        this.mImageFileNames = imageFileNames;
    }

}
