package com.samsung.accessory.goproviders.shealthproviders.datainfo;

/**
 * The coaching state: activity count, maximal heart rate and MET, training levels and the
 * latest feedback and exercise.
 */
public class SCoachingVars {
    private int mAC;
    private int mMaxHr;
    private long mMaxMET;
    private int mRecourceRecovery;
    private long mStartDate;
    private int mTrainingLevel;
    private long mLastTrainingLevelUpdate;
    private int mPreviousTrainingLevel;
    private int mPreviousToPreviousTrainingLevel;
    private char mLatestFeedbackPhraseNumber;
    private long mLatestExerciseTime;

    public SCoachingVars(int mAC, int mMaxHr, long mMaxMET, int mRecourceRecovery, long mStartDate, int mTrainingLevel, long mLastTrainingLevelUpdate, int mPreviousTrainingLevel, int mPreviousToPreviousTrainingLevel, char mLatestFeedbackPhraseNumber, long mLatestExerciseTime) {
        this.mAC = mAC;
        this.mMaxHr = mMaxHr;
        this.mMaxMET = mMaxMET;
        this.mRecourceRecovery = mRecourceRecovery;
        this.mStartDate = mStartDate;
        this.mTrainingLevel = mTrainingLevel;
        this.mLastTrainingLevelUpdate = mLastTrainingLevelUpdate;
        this.mPreviousTrainingLevel = mPreviousTrainingLevel;
        this.mPreviousToPreviousTrainingLevel = mPreviousToPreviousTrainingLevel;
        this.mLatestFeedbackPhraseNumber = mLatestFeedbackPhraseNumber;
        this.mLatestExerciseTime = mLatestExerciseTime;
    }

    public int getmAC() {
        return mAC;
    }

    public int getmMaxHr() {
        return mMaxHr;
    }

    public long getmMaxMET() {
        return mMaxMET;
    }

    public int getmRecourceRecovery() {
        return mRecourceRecovery;
    }

    public long getmStartDate() {
        return mStartDate;
    }

    public int getmTrainingLevel() {
        return mTrainingLevel;
    }

    public long getmLastTrainingLevelUpdate() {
        return mLastTrainingLevelUpdate;
    }

    public int getmPreviousTrainingLevel() {
        return mPreviousTrainingLevel;
    }

    public int getmPreviousToPreviousTrainingLevel() {
        return mPreviousToPreviousTrainingLevel;
    }

    public char getmLatestFeedbackPhraseNumber() {
        return mLatestFeedbackPhraseNumber;
    }

    public long getmLatestExerciseTime() {
        return mLatestExerciseTime;
    }

    @Override
    public String toString() {
        return "SCoachingVars{" + "mAC=" + mAC + ", " + "mMaxHr=" + mMaxHr + ", " + "mMaxMET=" + mMaxMET + ", " + "mRecourceRecovery=" + mRecourceRecovery + ", " + "mStartDate=" + mStartDate + ", " + "mTrainingLevel=" + mTrainingLevel + ", " + "mLastTrainingLevelUpdate=" + mLastTrainingLevelUpdate + ", " + "mPreviousTrainingLevel=" + mPreviousTrainingLevel + ", " + "mPreviousToPreviousTrainingLevel=" + mPreviousToPreviousTrainingLevel + ", " + "mLatestFeedbackPhraseNumber=" + mLatestFeedbackPhraseNumber + ", " + "mLatestExerciseTime=" + mLatestExerciseTime + "}";
    }
}
