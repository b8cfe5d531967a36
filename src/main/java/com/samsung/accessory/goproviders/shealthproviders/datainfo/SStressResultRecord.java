package com.samsung.accessory.goproviders.shealthproviders.datainfo;

/**
 * One stress reading of the watch.
 */
public class SStressResultRecord {
    private long mTimeStamp;
    private int mStressState;

    public long getmTimeStamp() {
        return mTimeStamp;
    }

    public int getmStressState() {
        return mStressState;
    }
}
