package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.util.ArrayList;

/**
 * The watch's sleep records.
 */
public class SleepResults {
    private ArrayList<SleepResult> mSleepResult;

    public ArrayList<SleepResult> getSleepResult() {
        return mSleepResult;
    }
}
