package com.samsung.accessory.goproviders.samusictransfer.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The music transfer preferences: auto transfer on or off, the playlists it sends, whether the
 * power consumption notice was acknowledged, and the send state (0 idle, 1 sending the picked
 * tracks, 2 sending the auto transfer playlists).
 */
public class TransferPreferenceUtils {
    public static final String PREFERENCE_NAME = "com.samsung.accessory.goproviders_music_preferences";
    public static final String AUTO_ENABLED = "music_auto_transfer_enabled";
    public static final String SEND_STATE = "send_state";
    public static final String DIALOG_INFO_CHECKED = "music_auto_transfer_dialog_info_checked";
    public static final String PLAYLISTS_SIZE = "music_auto_transfer_playlists_size";
    public static final String PLAYLISTS_IDS = "music_auto_transfer_playlists_ids_";
    public static final String PLAYLISTS_NAME = "music_auto_transfer_playlists_name_";

    public static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isAutoEnabled(Context context) {
        return getPreferences(context).getBoolean(AUTO_ENABLED, false);
    }

    public static void setAutoEnabled(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean(AUTO_ENABLED, enabled).apply();
    }

    public static int getSendState(Context context) {
        return getPreferences(context).getInt(SEND_STATE, 0);
    }

    public static void setSendState(Context context, int state) {
        getPreferences(context).edit().putInt(SEND_STATE, state).apply();
    }

    public static boolean isDialogInfoChecked(Context context) {
        return getPreferences(context).getBoolean(DIALOG_INFO_CHECKED, false);
    }

    public static void setDialogInfoChecked(Context context, boolean checked) {
        getPreferences(context).edit().putBoolean(DIALOG_INFO_CHECKED, checked).apply();
    }

    public static void registerOnSharedPreferenceChangeListener(Context context,
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterOnSharedPreferenceChangeListener(Context context,
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences(context).unregisterOnSharedPreferenceChangeListener(listener);
    }
}
