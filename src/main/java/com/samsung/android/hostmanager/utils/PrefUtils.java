package com.samsung.android.hostmanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.log.Log;

/**
 * The host manager's preferences. A value is kept in the preferences file its caller names, or in
 * the global file HOSTMANAGER_GLOBAL_PREFERENCE when the caller names none. The app serves one
 * watch, and other code reads and writes the same files directly, so the device id the callers
 * pass does not change the file name. A reader accepts a value stored under any type.
 */
public class PrefUtils {
    private static final String TAG = "PrefUtils";
    private static final String BNR_HM_SHARED_PREFERENCE = "bnr_hm_shared_preference";

    private static SharedPreferences prefs(Context context, String filename) {
        return context.getSharedPreferences(filename, Context.MODE_PRIVATE);
    }

    private static String read(Context context, String filename, String key, String def) {
        Object value = prefs(context, filename).getAll().get(key);
        return value == null ? def : String.valueOf(value);
    }

    public static String getPreferenceWithFilename(Context context, String deviceId, String filename, String key) {
        return read(context, filename, key, null);
    }

    public static boolean getPreBooleanWithFilename(Context context, String deviceId, String filename, String key) {
        return Boolean.parseBoolean(read(context, filename, key, null));
    }

    public static void setPreferenceWithFilename(Context context, String deviceId, String filename, String key, String value) {
        Log.d(TAG, "setPreferenceWithFilename() " + filename + " / " + key);
        prefs(context, filename).edit().putString(key, value).apply();
    }

    public static void setPreferenceWithFilename(Context context, String deviceId, String filename, String key, boolean value) {
        Log.d(TAG, "setPreferenceWithFilename() " + filename + " / " + key + " = " + value);
        prefs(context, filename).edit().putBoolean(key, value).apply();
    }

    /**
     * Stores value in filename as an int when type is "int", else as a string.
     */
    public static boolean setPreference(Context context, String deviceId, String filename, String key, String value, String type) {
        SharedPreferences.Editor editor = prefs(context, filename).edit();
        if ("int".equals(type)) {
            editor.putInt(key, Integer.parseInt(value));
        } else {
            editor.putString(key, value);
        }
        return editor.commit();
    }

    public static String getPreference(Context context, String key) {
        return read(context, GlobalConst.HM_GLOBAL_PREF, key, "");
    }

    public static String getPreference(Context context, String deviceId, String key) {
        return getPreference(context, key);
    }

    public static void updatePreference(Context context, String deviceId, String key, String value) {
        prefs(context, GlobalConst.HM_GLOBAL_PREF).edit().putString(key, value).apply();
    }

    public static boolean getPreferenceBoolean(Context context, String key) {
        return Boolean.parseBoolean(read(context, GlobalConst.HM_GLOBAL_PREF, key, null));
    }

    public static boolean getPreferenceBoolean(Context context, String deviceId, String key) {
        return getPreferenceBoolean(context, key);
    }

    public static boolean getPreferenceDefaultTrue(Context context, String key) {
        return Boolean.parseBoolean(read(context, GlobalConst.HM_GLOBAL_PREF, key, "true"));
    }

    public static void updatePreferenceBoolean(Context context, String deviceId, String key, boolean value) {
        prefs(context, GlobalConst.HM_GLOBAL_PREF).edit().putBoolean(key, value).apply();
    }

    public static int getPreferenceInt(Context context, String key) {
        return getPreferenceInt(context, GlobalConst.HM_GLOBAL_PREF, key);
    }

    public static int getPreferenceInt(Context context, String filename, String key) {
        return Integer.parseInt(read(context, filename, key, "0"));
    }

    public static void updatePreferenceInt(Context context, String key, int value) {
        prefs(context, GlobalConst.HM_GLOBAL_PREF).edit().putInt(key, value).apply();
    }

    public static String getLastAppForYouPreference(Context context, String key) {
        return read(context, GlobalConst.LAST_APPS_FOR_YOU_PREF, key, "");
    }

    public static void updateLastAppForYouPreference(Context context, String key, String value) {
        prefs(context, GlobalConst.LAST_APPS_FOR_YOU_PREF).edit().putString(key, value).apply();
    }

    public static void clearAppsForYouSHaredPreference() {
        prefs(HMApplication.getAppContext(), GlobalConst.LAST_APPS_FOR_YOU_PREF).edit().clear().apply();
    }

    public static int getGearWearOnOffPref(Context context, String key) {
        return getPreferenceInt(context, GlobalConst.PREF_GEAR_WEAR_STATUS, key);
    }

    public static void updateGearWearOnOffPref(Context context, String key, int value) {
        prefs(context, GlobalConst.PREF_GEAR_WEAR_STATUS).edit().putInt(key, value).apply();
    }

    public static String getWebStoreDomianPref(Context context, String key) {
        return read(context, BNR_HM_SHARED_PREFERENCE, key, "");
    }

    public static void updateWebStoreDomainPref(Context context, String key, String value) {
        prefs(context, BNR_HM_SHARED_PREFERENCE).edit().putString(key, value).apply();
    }
}
