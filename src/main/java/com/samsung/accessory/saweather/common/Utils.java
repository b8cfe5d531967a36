package com.samsung.accessory.saweather.common;

import android.content.Context;
import android.os.Build;

import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.weatherdb.retriever.DBRetriever;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    /**
     * The privacy policy version the user agrees to on the current-location screen. "0" means none.
     */
    public static final String PP_GRANT_VERSION = "1";

    /**
     * True once the user has agreed to the privacy policy, so weather may be fetched.
     */
    public static boolean isReAgreement(Context context) {
        SettingInfo setting = DBRetriever.getInstance(context).getSettingInfo();
        String granted = setting != null ? setting.getPpGrantVersion() : null;
        return granted != null && !granted.isEmpty() && !"0".equals(granted);
    }

    public static boolean isOOS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isOverQOS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * The time in the city's time zone (the device's when none is given), e.g. "HH:mm" gives "06:05".
     */
    public static String getFormatTime(String pattern, long time, String timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (timeZone != null) {
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return format.format(new Date(time));
    }

    /**
     * The time the next auto refresh counts from: the moment the setting changes.
     */
    public static long getNextTime(Context context, boolean fromSetting, boolean retry) {
        return System.currentTimeMillis();
    }

    /**
     * Stores the city; returns what the store gives back, the number of cities.
     */
    public static int insertInfo(Context context, DBRetriever retriever, WeatherInfo info) {
        return retriever.insertCity(info);
    }
}
