package com.samsung.exercise.wearable;

import android.location.Location;

/** One reading of the phone's sources for the exercise monitor. */
class RawDataSet {
    long timeStamp;
    /** The new GPS fix, or null when only the steps or the pressure changed. */
    Location location;
    /** Steps since the runner started; 0 without a pedometer. */
    long stepCount;
    /** Air pressure in hPa; 0 without a barometer. */
    float pressure;
    int gpsStatus;
}
