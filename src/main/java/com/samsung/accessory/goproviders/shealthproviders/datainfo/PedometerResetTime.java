package com.samsung.accessory.goproviders.shealthproviders.datainfo;

/**
 * When the watch last reset its step count.
 */
public class PedometerResetTime {
    private long mTimeStamp;

    public long getmTimeStamp() {
        return mTimeStamp;
    }
}
