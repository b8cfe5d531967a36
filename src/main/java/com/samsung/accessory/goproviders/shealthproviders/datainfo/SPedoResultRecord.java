package com.samsung.accessory.goproviders.shealthproviders.datainfo;

/**
 * One step record of the watch.
 */
public class SPedoResultRecord {
    private long mTimeCreated;
    private float mDistance;
    private float mCalory;
    private float mSpeed;
    private int mTotalStepCount;
    private int mWalkStepCount;
    private int mRunStepCount;

    public long getMtimeCreated() {
        return mTimeCreated;
    }

    public float getmDistance() {
        return mDistance;
    }

    public float getmCalory() {
        return mCalory;
    }

    public float getmSpeed() {
        return mSpeed;
    }

    public int getmTotalStepCount() {
        return mTotalStepCount;
    }

    public int getmWalkStepCount() {
        return mWalkStepCount;
    }

    public int getmRunStepCount() {
        return mRunStepCount;
    }
}
