package com.samsung.accessory.goproviders.shealthproviders.datainfo;

/**
 * The user's body profile as the watch keeps it: units as 0 or 1 (2 for yards),
 * gender 0 male and 1 female.
 */
public class SUserProfile {
    private long mTimeStamp;
    private int mAge;
    private String mBirthday;
    private int mDistanceUnit;
    private int mGender;
    private float mHeight;
    private int mHeightUnit;
    private float mWeight;
    private int mWeightUnit;

    public long getmTimeStamp() {
        return mTimeStamp;
    }

    public void setmTimeStamp(long mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    public int getmAge() {
        return mAge;
    }

    public void setmAge(int mAge) {
        this.mAge = mAge;
    }

    public String getmBirthday() {
        return mBirthday;
    }

    public void setmBirthday(String mBirthday) {
        this.mBirthday = mBirthday;
    }

    public int getmDistanceUnit() {
        return mDistanceUnit;
    }

    public void setmDistanceUnit(int mDistanceUnit) {
        this.mDistanceUnit = mDistanceUnit;
    }

    public int getmGender() {
        return mGender;
    }

    public void setmGender(int mGender) {
        this.mGender = mGender;
    }

    public float getmHeight() {
        return mHeight;
    }

    public void setmHeight(float mHeight) {
        this.mHeight = mHeight;
    }

    public int getmHeightUnit() {
        return mHeightUnit;
    }

    public void setmHeightUnit(int mHeightUnit) {
        this.mHeightUnit = mHeightUnit;
    }

    public float getmWeight() {
        return mWeight;
    }

    public void setmWeight(float mWeight) {
        this.mWeight = mWeight;
    }

    public int getmWeightUnit() {
        return mWeightUnit;
    }

    public void setmWeightUnit(int mWeightUnit) {
        this.mWeightUnit = mWeightUnit;
    }
}
