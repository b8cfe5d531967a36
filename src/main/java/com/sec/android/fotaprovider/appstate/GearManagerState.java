/*
 * Reads and sets the FOTA provider's EULA, auto-update and Wi-Fi-only switches in the host
 * manager's system settings. The result depends on isSupportWifiAutoDownload or the test
 * single-provider mode. In that mode, auto update always reads as on and Wi-Fi-only as off, and
 * the auto-update key instead controls Wi-Fi auto download. Otherwise each key is read directly,
 * and Wi-Fi auto download always reads as on. setDefaultSettings fills in keys that were never
 * written. Every method treats a null context as false or as no action.
 */
package com.sec.android.fotaprovider.appstate;

import android.content.Context;

import com.samsung.android.hostmanager.provider.Settings;
import com.sec.android.fotaprovider.util.FotaProviderUtil;

public class GearManagerState {
    public static final int FOTA_PROVIDER_STATE_NONE = 0;
    public static final int FOTA_PROVIDER_STATE_AGREE = 1;
    /**
     * -1 marks a key that was never written, which is different from OFF (0).
     */
    private static final int FOTA_PROVIDER_STATE_DEFAULT = -1;
    private static final int FOTA_PROVIDER_STATE_OFF = 0;
    private static final int FOTA_PROVIDER_STATE_ON = 1;
    private static final String FOTA_PROVIDER_EULA_SETTINGS_STATE = "wmanager_eula_agree";
    private static final String FOTA_PROVIDER_POLLING_SETTINGS_STATE = "FOTAPROVIDER_UPDATE_AUTO_UPDATE";
    private static final String FOTA_PROVIDER_NETWORK_SETTINGS_STATE = "FOTAPROVIDER_UPDATE_WIFI_ONLY";

    public static boolean isEulaAgreeSettings(Context context) {
        if (context == null) {
            return false;

        } else {
            // A missing key reads as NONE (0), so the result is false.
            int eulaState = Settings.System.getInt(context.getContentResolver(), FOTA_PROVIDER_EULA_SETTINGS_STATE, FOTA_PROVIDER_STATE_NONE);

            return eulaState == FOTA_PROVIDER_STATE_AGREE;
        }
    }

    public static boolean isAutoUpdateSettings(Context context) {
        if (context == null) {
            return false;

        } else if (isSupportWifiAutoDownload() || FotaProviderUtil.isTestSingleFotaProvider(context)) {
            return true;

        } else {
            int autoUpdateState = Settings.System.getInt(context.getContentResolver(), FOTA_PROVIDER_POLLING_SETTINGS_STATE, FOTA_PROVIDER_STATE_DEFAULT);

            return autoUpdateState == FOTA_PROVIDER_STATE_ON;
        }
    }

    public static boolean isWifiAutoDownloadSettings(Context context) {
        if (context == null) {
            return false;

        } else if (isSupportWifiAutoDownload() || FotaProviderUtil.isTestSingleFotaProvider(context)) {
            // Here the auto-update key acts as the Wi-Fi auto-download switch; a missing key reads
            // as -1, which gives false.
            int autoUpdateState = Settings.System.getInt(context.getContentResolver(), FOTA_PROVIDER_POLLING_SETTINGS_STATE, FOTA_PROVIDER_STATE_DEFAULT);

            return autoUpdateState == FOTA_PROVIDER_STATE_ON;

        } else {
            return true;
        }
    }

    public static boolean isWifiOnlySettings(Context context) {
        if (context == null) {
            return false;

        } else if (isSupportWifiAutoDownload() || FotaProviderUtil.isTestSingleFotaProvider(context)) {
            return false;

        } else {
            // A missing key reads as -1, which gives false.
            int networkState = Settings.System.getInt(context.getContentResolver(), FOTA_PROVIDER_NETWORK_SETTINGS_STATE, FOTA_PROVIDER_STATE_DEFAULT);

            return networkState == FOTA_PROVIDER_STATE_ON;
        }
    }

    public static void setDefaultSettings(Context context) {
        if (context == null) {
            return;
        }

        int autoUpdateState = Settings.System.getInt(context.getContentResolver(), FOTA_PROVIDER_POLLING_SETTINGS_STATE, FOTA_PROVIDER_STATE_DEFAULT);

        // Only an unset key is filled in, so a stored 0 from the user is kept.
        if (autoUpdateState == FOTA_PROVIDER_STATE_DEFAULT) {
            Settings.System.putInt(context.getContentResolver(), FOTA_PROVIDER_POLLING_SETTINGS_STATE, FOTA_PROVIDER_STATE_ON);
        }

        // When Wi-Fi auto download is supported, Wi-Fi-only is reset to OFF on every call;
        // otherwise it is set only when unset. For example, a stored 1 stays 1 for a single
        // provider but becomes 0 otherwise.
        if (isSupportWifiAutoDownload()
                || Settings.System.getInt(context.getContentResolver(), FOTA_PROVIDER_NETWORK_SETTINGS_STATE, FOTA_PROVIDER_STATE_DEFAULT) == FOTA_PROVIDER_STATE_DEFAULT) {
            Settings.System.putInt(context.getContentResolver(), FOTA_PROVIDER_NETWORK_SETTINGS_STATE, FOTA_PROVIDER_STATE_OFF);
        }
    }

    /**
     * True whenever the app is not a single FOTA provider.
     */
    private static boolean isSupportWifiAutoDownload() {
        return !FotaProviderUtil.isSingleFotaProvider();
    }
}
