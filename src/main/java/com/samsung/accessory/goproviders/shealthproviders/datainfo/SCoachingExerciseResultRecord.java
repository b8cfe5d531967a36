package com.samsung.accessory.goproviders.shealthproviders.datainfo;

/**
 * The coaching result of one exercise.
 */
public class SCoachingExerciseResultRecord {
    private long mEndTime;
    private double mDistance;
    private int mETEtrainingLoadPeak;
    private int mETEmaximalMET;
    private int mETEresourceRecovery;

    public SCoachingExerciseResultRecord(long mEndTime, double mDistance, int mETEtrainingLoadPeak, int mETEmaximalMET, int mETEresourceRecovery) {
        this.mEndTime = mEndTime;
        this.mDistance = mDistance;
        this.mETEtrainingLoadPeak = mETEtrainingLoadPeak;
        this.mETEmaximalMET = mETEmaximalMET;
        this.mETEresourceRecovery = mETEresourceRecovery;
    }

    public long getmEndTime() {
        return mEndTime;
    }

    public double getmDistance() {
        return mDistance;
    }

    public int getmETEtrainingLoadPeak() {
        return mETEtrainingLoadPeak;
    }

    public int getmETEmaximalMET() {
        return mETEmaximalMET;
    }

    public int getmETEresourceRecovery() {
        return mETEresourceRecovery;
    }

    @Override
    public String toString() {
        return "SCoachingExerciseResultRecord{" + "mEndTime=" + mEndTime + ", " + "mDistance=" + mDistance + ", " + "mETEtrainingLoadPeak=" + mETEtrainingLoadPeak + ", " + "mETEmaximalMET=" + mETEmaximalMET + ", " + "mETEresourceRecovery=" + mETEresourceRecovery + "}";
    }
}
