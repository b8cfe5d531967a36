// Part of the weather SDK stand-in (see README, "Stand-ins"): the SDK's preferences, in the app's shared
// preferences: the pending notification state for the watch and when it was set.
package com.samsung.android.weather.resource.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class WeatherSharedPreferences {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("weather_sdk", Context.MODE_PRIVATE);
    }

    public static int getNotification(Context context) {
        return prefs(context).getInt("notification", 0);
    }

    public static void setNotification(Context context, int value) {
        prefs(context).edit().putInt("notification", value).apply();
    }

    public static long getNotificationTime(Context context) {
        return prefs(context).getLong("notification_time", 0);
    }

    public static void setNotificationTime(Context context, long time) {
        prefs(context).edit().putLong("notification_time", time).apply();
    }
}
