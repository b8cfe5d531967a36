package com.samsung.accessory.goproviders.shealthproviders.datainfo;

/**
 * One sleep level and when it began.
 */
public class SSleepInfo {
    private int mLevel;
    private long mTimeStamp;

    public int getmLevel() {
        return mLevel;
    }

    public long getmTimeStamp() {
        return mTimeStamp;
    }
}
