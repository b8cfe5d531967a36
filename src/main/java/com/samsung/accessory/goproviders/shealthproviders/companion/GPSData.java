package com.samsung.accessory.goproviders.shealthproviders.companion;

/**
 * One GPS point the phone recorded for a watch exercise.
 */
public class GPSData {
    private long mTimeStamp;
    private double mLatitude;
    private double mLongitude;
    private double mCurrentAltitude;
    private float mCurrentSpeed;
    private float mInclineDistance;
    private float mDeclineDistance;

    public long getmTimeStamp() {
        return mTimeStamp;
    }

    public double getmLatitude() {
        return mLatitude;
    }

    public double getmLongitude() {
        return mLongitude;
    }

    public double getmCurrentAltitude() {
        return mCurrentAltitude;
    }

    public float getmCurrentSpeed() {
        return mCurrentSpeed;
    }

    public float getmInclineDistance() {
        return mInclineDistance;
    }

    public float getmDeclineDistance() {
        return mDeclineDistance;
    }
}
