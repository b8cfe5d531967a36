package com.samsung.android.sdk.ppmt.common;

import android.util.Log;

/**
 * The SDK's log, under one tag prefix so its lines can be told from the app's.
 */
public class Slog {
    private static final String PREFIX = Constants.SDK_NAME + ":";

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }
}
