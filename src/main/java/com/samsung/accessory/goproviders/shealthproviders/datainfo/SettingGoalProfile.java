package com.samsung.accessory.goproviders.shealthproviders.datainfo;

/**
 * One earlier step goal and when it was set.
 */
public class SettingGoalProfile {
    private int mGoal;
    private long mTimeStamp;

    public int getmGoal() {
        return mGoal;
    }

    public long getmTimeStamp() {
        return mTimeStamp;
    }
}
