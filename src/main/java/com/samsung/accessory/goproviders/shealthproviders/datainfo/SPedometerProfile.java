package com.samsung.accessory.goproviders.shealthproviders.datainfo;

/**
 * The daily step goal and when it was set.
 */
public class SPedometerProfile {
    private int mGoal;
    private long mTimeStamp;

    public int getmGoal() {
        return mGoal;
    }

    public void setmGoal(int mGoal) {
        this.mGoal = mGoal;
    }

    public long getmTimeStamp() {
        return mTimeStamp;
    }

    public void setmTimeStamp(long mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    @Override
    public String toString() {
        return "SPedometerProfile{" + "mGoal=" + mGoal + ", " + "mTimeStamp=" + mTimeStamp + "}";
    }
}
