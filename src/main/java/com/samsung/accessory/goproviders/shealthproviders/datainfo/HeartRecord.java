package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.util.ArrayList;

/**
 * The watch's heart rate records.
 */
public class HeartRecord {
    private ArrayList<SHeartRateResultRecord> mHeartRateResultRecords;

    public ArrayList<SHeartRateResultRecord> getHeartRateResultRecords() {
        return mHeartRateResultRecords;
    }
}
