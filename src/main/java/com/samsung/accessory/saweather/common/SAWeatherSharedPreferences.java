package com.samsung.accessory.saweather.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.android.hostmanager.utils.CommonUtils;

/**
 * This package's own preferences: the CP type chosen for the watch and the versions of the watch's weather app.
 */
public class SAWeatherSharedPreferences {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("saweather", Context.MODE_PRIVATE);
    }

    public static String getInitCpType(Context context) {
        return prefs(context).getString("init_cp_type", null);
    }

    public static void setInitCpType(Context context, String cpType) {
        prefs(context).edit().putString("init_cp_type", cpType).apply();
    }

    public static String getConsumerVersion(Context context) {
        return prefs(context).getString("consumer_version", null);
    }

    public static void setConsumerVersion(Context context, String version) {
        prefs(context).edit().putString("consumer_version", version).apply();
    }

    public static void setConsumerUpdateVersion(Context context, String version) {
        prefs(context).edit().putString("consumer_update_version", version).apply();
    }

    /**
     * The watch's ultra power saving mode, as the host manager keeps it.
     */
    public static boolean isUltraPowerSavingMode() {
        return CommonUtils.isUltraPowerSavingMode();
    }
}
