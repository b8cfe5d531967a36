package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.util.ArrayList;

/**
 * The watch's exercise records.
 */
public class SCoachingResultRecords {
    private ArrayList<SCoachingResultRecord> sCoachingResultRecords;

    public ArrayList<SCoachingResultRecord> getsCoachingResultRecords() {
        return sCoachingResultRecords;
    }
}
