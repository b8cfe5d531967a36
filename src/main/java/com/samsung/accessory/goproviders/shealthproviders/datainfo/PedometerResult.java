package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.util.ArrayList;

/**
 * The watch's step records.
 */
public class PedometerResult {
    private ArrayList<SPedoResultRecord> mSPedoResult;

    public ArrayList<SPedoResultRecord> getSPedoResult() {
        return mSPedoResult;
    }
}
