/*
 * Stores the main, shadow and bar texture names for one clock hand. Every getter and setter logs
 * its value at info level, so reading textures also produces log output.
 */
package com.samsung.android.gearfit2plugin.activity.wearablesettings.datamodels;

import android.util.Log;

public class ClockTexture {

    private static final String TAG = ClockTexture.class.getSimpleName();

    private String mMainTexture = "";
    private String mShadowTexture = "";
    private String mBarTexture = "";

    public String getMainTexture() {
        Log.i(TAG, "getMainTexture() : " + mMainTexture);

        return mMainTexture;
    }

    public String getShadowTexture() {
        Log.i(TAG, "getShadowTexture() : " + mShadowTexture);

        return mShadowTexture;
    }

    public String getBarTexture() {
        Log.i(TAG, "getBarTexture() : " + mBarTexture);

        return mBarTexture;
    }

    public void setMainTexture(String mainTexture) {
        Log.i(TAG, "setMainTexture() : " + mainTexture);

        mMainTexture = mainTexture;
    }

    public void setShadowTexture(String shadowTexture) {
        Log.i(TAG, "setShadowTexture() : " + shadowTexture);

        mShadowTexture = shadowTexture;
    }

    public void setBarTexture(String barTexture) {
        Log.i(TAG, "setBarTexture() : " + barTexture);

        mBarTexture = barTexture;
    }
}
