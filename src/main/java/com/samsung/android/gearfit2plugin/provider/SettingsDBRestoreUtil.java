/*
 * Copies selected values from the platform's Settings.System store into the Settings.System class
 * of the hostmanager provider package, one key at a time through the application's
 * ContentResolver. The two public entry points differ only in the key lists they pass. String keys
 * go through transferStringDBContents and integer keys through transferIntDBContents. A key with
 * no usable value in the platform store is skipped, so nothing is written for it.
 */
package com.samsung.android.gearfit2plugin.provider;

import android.content.ContentResolver;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.hostmanager.provider.Settings;

public class SettingsDBRestoreUtil {

    private static final String TAG = SettingsDBRestoreUtil.class.getSimpleName();

    public static void updateGearPluginSettingsDB() {
        Log.d(TAG, "updateGearPluginSettingsDB();");
        // Keys read and written as strings; each name is used unchanged on both sides.
        String[] strColumns = { "connected_wearable", "connected_wearable_id",
                "wearable_connect_type",
                "wmanager_connected", "samsung_gear", "install.music",
                "install.svoice", "connected_wearable_device_name", "_is_initialed_watch",
                "wmanager_find-my-car_installed", "cmw_location_share_info",
                "double_click_app", "connteced_wearable_id"
        };
        // Keys read and written as integers, under the same names on both sides.
        String[] intColumns = {"tshare_login_state",
                "user_agree_to_use_location_service", "send_b_emergency_message",
                "safety_enable", "safety_cam_disable",
                "send_vocrec", "VIB_NOTIFICATION_MAGNITUDE",
                "RICH_NOTIFICATION_AVAILABLE", "db_motion_support",
                "wmanager_support_more_notification", "master_motion",
                "motion_engine", "wmanager_smart_relay",
                "UHMVersion", "scs_setting_value" };
        transferStringDBContents(strColumns);
        transferIntDBContents(intColumns);
    }

    public static void updateGearPluginSettingsDBUnderMOS() {
        Log.d(TAG, "updateGearPluginSettingsDBUnderMOS();");
        // Copies only these two integer keys; no string keys are transferred on this path.
        String[] intColumns = { "wmanager_eula_agree",
                "FOTAPROVIDER_UPDATE_AUTO_UPDATE" };
        transferIntDBContents(intColumns);
    }

    private static void transferStringDBContents(String[] columns) {
        Log.d(TAG, "transferStringDBContents();");
        ContentResolver contentResolver = HostManagerApplication.getAppContext().getContentResolver();
        String value;

        for (String key : columns) {
            value = android.provider.Settings.System.getString(contentResolver, key);
            // A null or empty string is treated as unset and is not copied.
            if (!TextUtils.isEmpty(value)) {
                Settings.System.putString(contentResolver, key,
                        value);
            }
        }
    }

    private static void transferIntDBContents(String[] columns) {
        Log.d(TAG, "transferIntDBContents();");
        ContentResolver contentResolver = HostManagerApplication.getAppContext().getContentResolver();

        for (String key : columns) {
            // -1 is the default for a missing or unparsable value, so a key whose stored value is
            // itself -1 is also skipped. Otherwise the value is read a second time and written.
            if (android.provider.Settings.System.getInt(contentResolver,
                    key, -1) != -1) {
                Settings.System.putInt(contentResolver, key,
                        android.provider.Settings.System.getInt(contentResolver, key,
                                -1));
            }
        }
    }
}
