// Part of the weather SDK stand-in (see README, "Stand-ins"): its log, to logcat under the debug tag prefix the
// app gives WeatherSDKCommon.
package com.samsung.android.weather.common.base.utils;

import android.util.Log;

import com.samsung.android.weather.common.WeatherSDKCommon;

public class SLog {

    private static String tag(String tag) {
        WeatherSDKCommon.Config config = WeatherSDKCommon.getConfig();
        return (config != null ? config.getDebugTagPrefix() : "Weather") + tag;
    }

    public static void d(String tag, String msg) {
        Log.d(tag(tag), msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag(tag), msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag(tag), msg, t);
    }

    /** Engineering-build detail; logged at debug level. */
    public static void eng(String tag, String msg) {
        Log.d(tag(tag), msg);
    }
}
