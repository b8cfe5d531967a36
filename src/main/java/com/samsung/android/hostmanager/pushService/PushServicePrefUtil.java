package com.samsung.android.hostmanager.pushService;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push service's own preferences: registration id, the watch's push tokens and state flags.
 */
public class PushServicePrefUtil {
    private static final String PREF_NAME = "push_service_pref";

    public static final String KEY_REG_ID = "reg_id";
    public static final String KEY_SPPC_TOKEN = "gearSPPCDeviceToken";
    public static final String KEY_SPPGPG_URL = "spp_gpg_server";
    public static final String KEY_DISCONN_TIME = "disconn_time";
    public static final String KEY_REQUEST_INSTALL_SPP = "request_install_spp";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void setPrefGenericValue(Context context, String key, String value) {
        getPref(context).edit().putString(key, value).apply();
    }

    public static void setPrefGenericValue(Context context, String key, long value) {
        getPref(context).edit().putLong(key, value).apply();
    }

    public static String getPrefGenericValue(Context context, String key, String defValue) {
        return getPref(context).getString(key, defValue);
    }

    public static long getPrefGenericValue(Context context, String key, Long defValue) {
        return getPref(context).getLong(key, defValue);
    }

    public static void clearPushServicePreference(Context context) {
        getPref(context).edit().clear().apply();
    }
}
