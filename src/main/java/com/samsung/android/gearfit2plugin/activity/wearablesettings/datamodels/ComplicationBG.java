/*
 * Pairs a complication background id with its image file name. Getters log at info level; setters
 * replace values without logging.
 */
package com.samsung.android.gearfit2plugin.activity.wearablesettings.datamodels;

import android.util.Log;

public class ComplicationBG {
    private static final String TAG = ComplicationBG.class.getSimpleName();

    private String mId;
    private String mImageFileName;

    public ComplicationBG(String id, String imageFileName) {
        mId = id;
        mImageFileName = imageFileName;
    }

    public String getId() {
        Log.i(TAG, "ComplicationBG - getId() : " +mId );

        return mId;
    }

    public String getImageFileName() {
        Log.i(TAG, "ComplicationBG - getImageFileName() : " +mImageFileName );

        return mImageFileName;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setImageFileName(String imageFileName) {
        mImageFileName = imageFileName;
    }

}
