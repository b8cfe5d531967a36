package com.samsung.accessory.goproviders.shealthproviders.util;

/**
 * Whether the user let the watch's data go to the health app on its own (auto transfer).
 */
public class SHealthProvidersPreferenceManager {
    private static final String KEY_DATA_SYNC_ALLOWED = "data_sync_allowed";

    public static void setDataSyncAllowed(boolean allowed) {
        SharedPreferencesHelper.preferences().edit().putBoolean(KEY_DATA_SYNC_ALLOWED, allowed).apply();
    }
}
