package com.samsung.android.hostmanager.utils;

import android.content.Context;

import com.samsung.android.hostmanager.provider.Settings;

/**
 * Reads and writes one value of the app's own settings store (provider.Settings.System).
 */
public class ProviderUtils {

    public static int getDBInt(Context context, String name, int def) {
        return Settings.System.getInt(context.getContentResolver(), name, def);
    }

    public static String getDBString(Context context, String name, String def) {
        return Settings.System.getString(context.getContentResolver(), name, def);
    }

    public static boolean putDBInt(Context context, String name, int value) {
        return Settings.System.putInt(context.getContentResolver(), name, value);
    }

    public static boolean putDBString(Context context, String name, String value) {
        return Settings.System.putString(context.getContentResolver(), name, value);
    }
}
