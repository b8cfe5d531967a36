package com.samsung.android.sdk.ppmt.common;

import android.content.Context;

import org.json.JSONObject;

/**
 * The marketing server's test mode, in which requests carry a filter for test devices. This app
 * never turns it on.
 */
public class TestModeManager {
    public static boolean isTestMode(Context context) {
        return false;
    }

    public static JSONObject getTestFilterJo() {
        return new JSONObject();
    }
}
