package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.util.ArrayList;

/**
 * The sleep levels of one night.
 */
public class SleepResultRecord {
    private ArrayList<SSleepInfo> mSSleepInfo;

    public ArrayList<SSleepInfo> getSSleepInfo() {
        return mSSleepInfo;
    }
}
