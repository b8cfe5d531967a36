package com.samsung.accessory.goproviders.shealthproviders.datainfo;

/**
 * The coaching figures of one run.
 */
public class SCoachingRunningExercise {
    private long mEndTime;
    private int mDuration;
    private double mDistance;
    private int mETEtrainingLoadPeak;

    public SCoachingRunningExercise(long mEndTime, int mDuration, double mDistance, int mETEtrainingLoadPeak) {
        this.mEndTime = mEndTime;
        this.mDuration = mDuration;
        this.mDistance = mDistance;
        this.mETEtrainingLoadPeak = mETEtrainingLoadPeak;
    }

    @Override
    public String toString() {
        return "SCoachingRunningExercise{" + "mEndTime=" + mEndTime + ", " + "mDuration=" + mDuration + ", " + "mDistance=" + mDistance + ", " + "mETEtrainingLoadPeak=" + mETEtrainingLoadPeak + "}";
    }
}
