/*
 * Keeps voice recorder settings in the private SharedPreferences file named by KEY_PREFERENCES,
 * through static setters and getters. These use the application context captured when the class
 * loads. Integer settings are written as strings and parsed back on read. If that context was null
 * at load time, every setter does nothing and every getter returns 0 or false.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.accessory.goproviders.GoProviderApplication;

public class SAVoiceRecorderSettings {
    public static final String KEY_AUTO_TRANSFER = "voicerecorder_auto_transfer";
    public static final String KEY_AUTO_TRANSFER_DIM = "voicerecorder_auto_transfer_dim";
    public static final String KEY_AUTO_TRANSFER_VALUE = "voicerecorder_auto_transfer_value";
    public static final String KEY_PREFERENCES = "com.samsung.android.gearfit2plugin_preferences";
    public static final String KEY_PREFERENCE_AUTO_TRANSFER = "voicerecorder_setting_auto_transfer";
    public static final String KEY_STT_NETWORK_TYPE = "voicerecorder_stt_network_type";
    public static final String KEY_STT_POLICY = "voicerecorder_stt_policy";
    public static final String KEY_TRANSFER = "data_transfer_key";
    public static final String KEY_TRANSFER_DIM = "data_transfer_key_dim";
    public static final String KEY_TRANSFER_NOW = "voicerecorder_transfer_now";
    public static final String KEY_TRANSFER_NOW_DIM = "voicerecorder_transfer_now_dim";
    public static final String STT_NET_TYPE_OFF = "2";
    public static final String STT_NET_TYPE_WIFI = "1";
    /**
     * Auto-transfer modes. Their string forms "0", "1" and "2" are what gets stored, and the
     * settings fragment compares a list value against "2" for off.
     */
    public static final int AUTO_TRANSFER_ALWAYS = 0x0;
    public static final int AUTO_TRANSFER_OFF = 0x2;
    public static final int AUTO_TRANSFER_ONLY_CHARGING = 0x1;
    /**
     * Read once at class initialization and never reassigned here, so the application context must
     * exist before any member of this class is first used.
     */
    private static Context mContext = GoProviderApplication.getAppContext();

    public static void setSettings(String key, int value) {
        if (mContext != null) {
            SharedPreferences.Editor editor;
            editor = mContext.getSharedPreferences(KEY_PREFERENCES, Context.MODE_PRIVATE).edit();
            editor.putString(key, String.valueOf(value));
            // commit writes synchronously, so the caller waits until the value is saved.
            editor.commit();
        }
    }

    public static void setSettings(String key, String value) {
        if (mContext != null) {
            SharedPreferences.Editor editor;
            editor = mContext.getSharedPreferences(KEY_PREFERENCES, Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public static void setSettings(String key, boolean value) {
        if (mContext != null) {
            SharedPreferences.Editor editor;
            editor = mContext.getSharedPreferences(KEY_PREFERENCES, Context.MODE_PRIVATE).edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    public static boolean getBooleanSettings(String key) {
        Boolean bool = false;
        if (mContext == null) {
            return false;
        }
        KEY_STT_POLICY.equals(key);
        bool = Boolean.valueOf(mContext.getSharedPreferences(KEY_PREFERENCES, Context.MODE_PRIVATE).getBoolean(key, false));
        return bool;
    }

    // Integer settings are stored as strings
    public static int getSettings(String key, int defaultValue) {
        int ret = 0;
        if (mContext == null) {
            return 0;
        }
        // A missing key yields the default turned into a string and parsed back, e.g. default 0
        // becomes "0" and then 0. A non-numeric stored string makes Integer.valueOf throw
        // NumberFormatException. Without a context, the result is 0 whatever the default.
        ret = Integer.valueOf(mContext.getSharedPreferences(KEY_PREFERENCES, Context.MODE_PRIVATE).getString(key,
                             String.valueOf(defaultValue)));
        return ret;
    }
}
