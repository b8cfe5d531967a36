package com.samsung.accessory.goproviders.shealthproviders.datainfo;

/**
 * One night's sleep: its span, efficiency and its levels over time.
 */
public class SleepResult {
    private float mEfficiency;
    private long mStartTime;
    private long mEndTime;
    private SleepResultRecord mSleepResultRecord;

    public float getmEfficiency() {
        return mEfficiency;
    }

    public long getmStartTime() {
        return mStartTime;
    }

    public long getmEndTime() {
        return mEndTime;
    }

    public SleepResultRecord getSleepResultRecord() {
        return mSleepResultRecord;
    }
}
