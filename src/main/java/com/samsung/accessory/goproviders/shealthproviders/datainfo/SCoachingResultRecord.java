package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.util.ArrayList;

/**
 * One exercise of the watch: type 0 to 3 (walk, run, cycle, hike), fitness level 1 to 7,
 * its figures and the route it went.
 */
public class SCoachingResultRecord {
    private long id;
    private int mType;
    private int mFitnessLevel;
    private long mTimeStamp;
    private long mDuration;
    private float mDistance;
    private float mCalorie;
    private float mHeartRate;
    private float mMaxHeartRate;
    private float mMaxSpeed;
    private float mAverageSpeed;
    private double mMaxAltitude;
    private double mMinAltitude;
    private ArrayList<CoachLocation> locations;

    public long getId() {
        return id;
    }

    public int getmType() {
        return mType;
    }

    public int getmFitnessLevel() {
        return mFitnessLevel;
    }

    public long getmTimeStamp() {
        return mTimeStamp;
    }

    public long getmDuration() {
        return mDuration;
    }

    public float getmDistance() {
        return mDistance;
    }

    public float getmCalorie() {
        return mCalorie;
    }

    public float getmHeartRate() {
        return mHeartRate;
    }

    public float getmMaxHeartRate() {
        return mMaxHeartRate;
    }

    public float getmMaxSpeed() {
        return mMaxSpeed;
    }

    public float getmAverageSpeed() {
        return mAverageSpeed;
    }

    public double getmMaxAltitude() {
        return mMaxAltitude;
    }

    public double getmMinAltitude() {
        return mMinAltitude;
    }

    public ArrayList<CoachLocation> getLocations() {
        return locations;
    }
}
