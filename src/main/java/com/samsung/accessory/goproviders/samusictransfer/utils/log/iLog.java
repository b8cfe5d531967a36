package com.samsung.accessory.goproviders.samusictransfer.utils.log;

import android.util.Log;

/**
 * Log of the music transfer screens and services, written to logcat under the caller's tag.
 */
public class iLog {
    private static final String PREFIX = "SAMusicTransfer:";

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
