package com.samsung.accessory.goproviders.shealthproviders.util;

import android.util.Log;

/**
 * The health provider's log. debug lines are written only when the tag is set loggable at DEBUG.
 */
public class WLOG {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, msg);
        }
    }

    public static void logThrowable(String tag, Throwable throwable) {
        Log.e(tag, throwable.toString(), throwable);
    }
}
