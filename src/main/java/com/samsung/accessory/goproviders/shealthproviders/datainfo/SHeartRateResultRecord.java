package com.samsung.accessory.goproviders.shealthproviders.datainfo;

/**
 * One heart rate reading.
 */
public class SHeartRateResultRecord {
    private int mHeartRateResultRecord;
    private long mTimeStamp;

    public int getmHeartRateResultRecord() {
        return mHeartRateResultRecord;
    }

    public long getmTimeStamp() {
        return mTimeStamp;
    }
}
