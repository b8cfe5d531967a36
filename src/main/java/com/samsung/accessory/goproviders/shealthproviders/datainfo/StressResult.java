package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.util.ArrayList;

/**
 * The watch's stress records.
 */
public class StressResult {
    private ArrayList<SStressResultRecord> mStressResultRecords;

    public ArrayList<SStressResultRecord> getStressResultRecords() {
        return mStressResultRecords;
    }
}
