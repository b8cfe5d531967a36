package com.samsung.accessory.goproviders.shealthproviders.datainfo;

/**
 * The coaching figures of one exercise that is not a run.
 */
public class SettingEnergyExercise {
    private long mEndTime;
    private long mDuration;
    private int mETEtrainingLoadPeak;
    private int mCalories;

    public SettingEnergyExercise(long mEndTime, long mDuration, int mETEtrainingLoadPeak, int mCalories) {
        this.mEndTime = mEndTime;
        this.mDuration = mDuration;
        this.mETEtrainingLoadPeak = mETEtrainingLoadPeak;
        this.mCalories = mCalories;
    }

    @Override
    public String toString() {
        return "SettingEnergyExercise{" + "mEndTime=" + mEndTime + ", " + "mDuration=" + mDuration + ", " + "mETEtrainingLoadPeak=" + mETEtrainingLoadPeak + ", " + "mCalories=" + mCalories + "}";
    }
}
