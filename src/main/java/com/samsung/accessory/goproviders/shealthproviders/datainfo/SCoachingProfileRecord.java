package com.samsung.accessory.goproviders.shealthproviders.datainfo;

/**
 * The coaching goals for walking, running, cycling and hiking.
 */
public class SCoachingProfileRecord {
    private int mWalkCaloryGoal;
    private int mWalkDistanceGoal;
    private int mWalkTimeGoal;
    private long mWalkTimpStamp;
    private int mWalkTrainingEffectGoal;
    private int mWalkTrainingEffectTimeGoal;
    private int mRunCaloryGoal;
    private int mRunDistanceGoal;
    private int mRunTimeGoal;
    private long mRunTimpStamp;
    private int mRunTrainingEffectGoal;
    private int mRunTrainingEffectTimeGoal;
    private int mCyclingCaloryGoal;
    private int mCyclingDistanceGoal;
    private int mCyclingTimeGoal;
    private long mCyclingTimpStamp;
    private int mCyclingTrainingEffectGoal;
    private int mCyclingTrainingEffectTimeGoal;
    private int mHikingCaloryGoal;
    private int mHikingDistanceGoal;
    private int mHikingTimeGoal;
    private long mHikingTimpStamp;
    private int mHikingTrainingEffectGoal;
    private int mHikingTrainingEffectTimeGoal;

    public int getmWalkCaloryGoal() {
        return mWalkCaloryGoal;
    }

    public void setmWalkCaloryGoal(int mWalkCaloryGoal) {
        this.mWalkCaloryGoal = mWalkCaloryGoal;
    }

    public int getmWalkDistanceGoal() {
        return mWalkDistanceGoal;
    }

    public void setmWalkDistanceGoal(int mWalkDistanceGoal) {
        this.mWalkDistanceGoal = mWalkDistanceGoal;
    }

    public int getmWalkTimeGoal() {
        return mWalkTimeGoal;
    }

    public void setmWalkTimeGoal(int mWalkTimeGoal) {
        this.mWalkTimeGoal = mWalkTimeGoal;
    }

    public long getmWalkTimpStamp() {
        return mWalkTimpStamp;
    }

    public void setmWalkTimpStamp(long mWalkTimpStamp) {
        this.mWalkTimpStamp = mWalkTimpStamp;
    }

    public int getmWalkTrainingEffectGoal() {
        return mWalkTrainingEffectGoal;
    }

    public void setmWalkTrainingEffectGoal(int mWalkTrainingEffectGoal) {
        this.mWalkTrainingEffectGoal = mWalkTrainingEffectGoal;
    }

    public int getmWalkTrainingEffectTimeGoal() {
        return mWalkTrainingEffectTimeGoal;
    }

    public void setmWalkTrainingEffectTimeGoal(int mWalkTrainingEffectTimeGoal) {
        this.mWalkTrainingEffectTimeGoal = mWalkTrainingEffectTimeGoal;
    }

    public int getmRunCaloryGoal() {
        return mRunCaloryGoal;
    }

    public void setmRunCaloryGoal(int mRunCaloryGoal) {
        this.mRunCaloryGoal = mRunCaloryGoal;
    }

    public int getmRunDistanceGoal() {
        return mRunDistanceGoal;
    }

    public void setmRunDistanceGoal(int mRunDistanceGoal) {
        this.mRunDistanceGoal = mRunDistanceGoal;
    }

    public int getmRunTimeGoal() {
        return mRunTimeGoal;
    }

    public void setmRunTimeGoal(int mRunTimeGoal) {
        this.mRunTimeGoal = mRunTimeGoal;
    }

    public long getmRunTimpStamp() {
        return mRunTimpStamp;
    }

    public void setmRunTimpStamp(long mRunTimpStamp) {
        this.mRunTimpStamp = mRunTimpStamp;
    }

    public int getmRunTrainingEffectGoal() {
        return mRunTrainingEffectGoal;
    }

    public void setmRunTrainingEffectGoal(int mRunTrainingEffectGoal) {
        this.mRunTrainingEffectGoal = mRunTrainingEffectGoal;
    }

    public int getmRunTrainingEffectTimeGoal() {
        return mRunTrainingEffectTimeGoal;
    }

    public void setmRunTrainingEffectTimeGoal(int mRunTrainingEffectTimeGoal) {
        this.mRunTrainingEffectTimeGoal = mRunTrainingEffectTimeGoal;
    }

    public int getmCyclingCaloryGoal() {
        return mCyclingCaloryGoal;
    }

    public void setmCyclingCaloryGoal(int mCyclingCaloryGoal) {
        this.mCyclingCaloryGoal = mCyclingCaloryGoal;
    }

    public int getmCyclingDistanceGoal() {
        return mCyclingDistanceGoal;
    }

    public void setmCyclingDistanceGoal(int mCyclingDistanceGoal) {
        this.mCyclingDistanceGoal = mCyclingDistanceGoal;
    }

    public int getmCyclingTimeGoal() {
        return mCyclingTimeGoal;
    }

    public void setmCyclingTimeGoal(int mCyclingTimeGoal) {
        this.mCyclingTimeGoal = mCyclingTimeGoal;
    }

    public long getmCyclingTimpStamp() {
        return mCyclingTimpStamp;
    }

    public void setmCyclingTimpStamp(long mCyclingTimpStamp) {
        this.mCyclingTimpStamp = mCyclingTimpStamp;
    }

    public int getmCyclingTrainingEffectGoal() {
        return mCyclingTrainingEffectGoal;
    }

    public void setmCyclingTrainingEffectGoal(int mCyclingTrainingEffectGoal) {
        this.mCyclingTrainingEffectGoal = mCyclingTrainingEffectGoal;
    }

    public int getmCyclingTrainingEffectTimeGoal() {
        return mCyclingTrainingEffectTimeGoal;
    }

    public void setmCyclingTrainingEffectTimeGoal(int mCyclingTrainingEffectTimeGoal) {
        this.mCyclingTrainingEffectTimeGoal = mCyclingTrainingEffectTimeGoal;
    }

    public int getmHikingCaloryGoal() {
        return mHikingCaloryGoal;
    }

    public void setmHikingCaloryGoal(int mHikingCaloryGoal) {
        this.mHikingCaloryGoal = mHikingCaloryGoal;
    }

    public int getmHikingDistanceGoal() {
        return mHikingDistanceGoal;
    }

    public void setmHikingDistanceGoal(int mHikingDistanceGoal) {
        this.mHikingDistanceGoal = mHikingDistanceGoal;
    }

    public int getmHikingTimeGoal() {
        return mHikingTimeGoal;
    }

    public void setmHikingTimeGoal(int mHikingTimeGoal) {
        this.mHikingTimeGoal = mHikingTimeGoal;
    }

    public long getmHikingTimpStamp() {
        return mHikingTimpStamp;
    }

    public void setmHikingTimpStamp(long mHikingTimpStamp) {
        this.mHikingTimpStamp = mHikingTimpStamp;
    }

    public int getmHikingTrainingEffectGoal() {
        return mHikingTrainingEffectGoal;
    }

    public void setmHikingTrainingEffectGoal(int mHikingTrainingEffectGoal) {
        this.mHikingTrainingEffectGoal = mHikingTrainingEffectGoal;
    }

    public int getmHikingTrainingEffectTimeGoal() {
        return mHikingTrainingEffectTimeGoal;
    }

    public void setmHikingTrainingEffectTimeGoal(int mHikingTrainingEffectTimeGoal) {
        this.mHikingTrainingEffectTimeGoal = mHikingTrainingEffectTimeGoal;
    }

    @Override
    public String toString() {
        return "SCoachingProfileRecord{" + "mWalkCaloryGoal=" + mWalkCaloryGoal + ", " + "mWalkDistanceGoal=" + mWalkDistanceGoal + ", " + "mWalkTimeGoal=" + mWalkTimeGoal + ", " + "mWalkTimpStamp=" + mWalkTimpStamp + ", " + "mWalkTrainingEffectGoal=" + mWalkTrainingEffectGoal + ", " + "mWalkTrainingEffectTimeGoal=" + mWalkTrainingEffectTimeGoal + ", " + "mRunCaloryGoal=" + mRunCaloryGoal + ", " + "mRunDistanceGoal=" + mRunDistanceGoal + ", " + "mRunTimeGoal=" + mRunTimeGoal + ", " + "mRunTimpStamp=" + mRunTimpStamp + ", " + "mRunTrainingEffectGoal=" + mRunTrainingEffectGoal + ", " + "mRunTrainingEffectTimeGoal=" + mRunTrainingEffectTimeGoal + ", " + "mCyclingCaloryGoal=" + mCyclingCaloryGoal + ", " + "mCyclingDistanceGoal=" + mCyclingDistanceGoal + ", " + "mCyclingTimeGoal=" + mCyclingTimeGoal + ", " + "mCyclingTimpStamp=" + mCyclingTimpStamp + ", " + "mCyclingTrainingEffectGoal=" + mCyclingTrainingEffectGoal + ", " + "mCyclingTrainingEffectTimeGoal=" + mCyclingTrainingEffectTimeGoal + ", " + "mHikingCaloryGoal=" + mHikingCaloryGoal + ", " + "mHikingDistanceGoal=" + mHikingDistanceGoal + ", " + "mHikingTimeGoal=" + mHikingTimeGoal + ", " + "mHikingTimpStamp=" + mHikingTimpStamp + ", " + "mHikingTrainingEffectGoal=" + mHikingTrainingEffectGoal + ", " + "mHikingTrainingEffectTimeGoal=" + mHikingTrainingEffectTimeGoal + "}";
    }
}
