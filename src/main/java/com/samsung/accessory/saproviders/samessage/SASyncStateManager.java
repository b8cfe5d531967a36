/*
 * Decides whether message data may be synced to the wearable. It combines the accessory attach
 * state, notification settings from SASapNotificationCheckManager, wear and power-saving values
 * from shared preferences, the MSSI channel flags and a cached copy of screen, keyguard and cover
 * state. The screen-off and keyguard flags are static fields that start true. They are re-read
 * from the system only by refreshUsingDeviceState while the refresh flag is set. Callers mark them
 * stale with setNeedRefreshDeviceState(true) or overwrite them through the setters, and every
 * caller shares the one static copy.
 */
package com.samsung.accessory.saproviders.samessage;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.samsung.accessory.saproviders.SAProvidersApp;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.sync.SASapNotificationCheckManager;
import com.samsung.accessory.saproviders.samessage.sync.SASapStatusManager;
import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;

public class SASyncStateManager {
    private static final String TAG = "GM/SASyncStateManager";
    /**
     * Holds the same file name as PREF_GEAR_WEAR_STATUS, so both constants open one preferences
     * file.
     */
    static public final String PREF_HM_SHARED = "pref_gear_wear_status";
    static public final String PREF_GEAR_WEAR_STATUS = "pref_gear_wear_status";
    static public final String PREF_GEAR_UPS_STATUS = "ups_mode_status_pref";
    public static boolean sIsSupportScover;
    /**
     * These three start true, so until the first refresh the device counts as locked and screen
     * off, and a refresh is pending.
     */
    private static boolean sKeyguardLocked = true;
    private static boolean sScreenOff = true;
    private static boolean sNeedRefreshDeviceState = true;

    public static int UNREACHABLE_HM = 1;
    /**
     * Has no initializer, so its value is 0; MESSAGE_NOTI_OFF (2) is the value getSyncState
     * compares against syncReason.
     */
    public static int MESSAGE_NOTI_ON;
    public static int MESSAGE_NOTI_OFF = 2;

    /**
     * Keeps whether the BT and SCS channels are enabled, both true at start, and reduces them to
     * one status for getSyncState.
     */
    static public class MssiChannel {
        public static int MSSI_NONE = 0;
        public static int MSSI_ENABLESYNC = 1;
        public static int MSSI_DISABLESYNC = 2;

        private static boolean mBtChannel = true;
        private static boolean mScsChannel = true;

        /**
         * Both channels on gives MSSI_NONE; only BT on with transport 0 gives MSSI_ENABLESYNC;
         * anything else gives MSSI_DISABLESYNC, e.g. BT on, SCS off, transport 1, or BT off with
         * any transport.
         */
        public static int getMssiStatus() {
            int transport = SAAccessoryConfig.getTransportType();
            if (mBtChannel && mScsChannel) {
                return MSSI_NONE;
            } else if (mBtChannel && transport == 0) {
                return MSSI_ENABLESYNC;
            } else {
                return MSSI_DISABLESYNC;
            }
        }
        public static void setBtChannelEnabled(boolean btChannel) {
            mBtChannel = btChannel;
        }

        public static void setScsChannelEnabled(boolean scsChannel) {
            mScsChannel = scsChannel;
        }

    }

    static public void setNeedRefreshDeviceState(boolean needsRefresh) {
        Log.d(TAG, "setNeedRefreshDeviceState = " + needsRefresh);
        sNeedRefreshDeviceState = needsRefresh;
    }

    static public boolean getNeedRefreshDeviceState() {
        return sNeedRefreshDeviceState;
    }

    public static void setEnableSCoverView (boolean isEnable) {
        sIsSupportScover = isEnable;
    }

    public static boolean getEnableSCoverView () {
        return sIsSupportScover;
    }

    /**
     * Only state 1 from SASapStatusManager counts as attached; every other value counts as
     * detached.
     */
    public static boolean getAttachedState() {
        int accessiblity = SASapStatusManager.getCurrentState();
        boolean isAttached = (accessiblity == 1);

        Log.d(TAG, "getAttachedState = " + isAttached);

        return isAttached;
    }

    public static boolean isDisconnected(Context context) {
        boolean disconnected = false;
        // TextUtils.isEmpty treats both a missing setting (null) and an empty string as
        // disconnected.
        String connected_wearable = Settings.System.getString(context.getContentResolver(), "connected_wearable");
        //If value of connected_wearable is empty, HM is disconnected from SAP connection.
        Log.v(TAG, "connected_wearable = " + connected_wearable);
        if(TextUtils.isEmpty(connected_wearable)){
            disconnected = true;
        }
        return disconnected;
    }

    static public int getEnableMessageNotification() {
        SASapNotificationCheckManager checkManager = SASapNotificationCheckManager.getInstance();
        int isNotiOn = checkManager.getMessageNotificaionEnabled();

        Log.d(TAG, "getEnableMessageNotification isNotiOn = " + isNotiOn);

        return isNotiOn;
    }

    static public boolean getEnableLimitNotifiaction() {
        SASapNotificationCheckManager checkManager = SASapNotificationCheckManager.getInstance();
        boolean isLimitNotification = checkManager.getLimitNotificationSetting();

        return isLimitNotification;
    }

    /**
     * Returns the stored gear wear on/off value for the given key, or 0 without a context.
     */
    static public int getGearWearOnOffPref(Context context, String settingKey) {
        if (context == null) {
            Log.d(TAG, "getGearWearOnOffPref :: Context is NULL");
            return 0;
        }

        SharedPreferences pref = context.getSharedPreferences(PREF_GEAR_WEAR_STATUS, Context.MODE_PRIVATE);
        return pref.getInt(settingKey, 0);
    }

    /**
     * Returns the stored gear power saving (UPS) mode, or 0 without a context.
     */
    static public int getGearPowerSavingModeOnOffPref(Context context) {
        if (context == null) {
            Log.d(TAG, "getGearPowerSavingModeOnOffPref :: Context is NULL");
            return 0;
        }

        SharedPreferences pref = context.getSharedPreferences(PREF_GEAR_WEAR_STATUS, Context.MODE_PRIVATE);
        // The UPS value is stored as a string and parsed here; a missing key yields "0", while a
        // stored value that is not a decimal integer makes parseInt throw NumberFormatException.
        return Integer.parseInt(pref.getString(PREF_GEAR_UPS_STATUS, "0"));
    }

    /**
     * Returns false when the UPS value is not 0 or 1, when MSSI status is DISABLESYNC, or when the
     * gear is not worn and the reason is not MESSAGE_NOTI_OFF. Otherwise forceRunning plus
     * attached gives true. Without force and with limit notification on, the device must be
     * attached and screen off, locked or cover closed. With limit off, being attached is enough.
     * Example: attached, limit on, screen on, unlocked, cover open, not forced gives false; the
     * same with the screen off gives true.
     */
    public static boolean getSyncState(Context context, int syncReason, boolean forceRunning) {
        boolean isAttached = getAttachedState();
        boolean isLimitNotification = getEnableLimitNotifiaction();
        boolean isLocked = getKeyguardLocked();
        boolean isScreenOff = getScreenOff();
        boolean isSCoverClosed = isSCoverClosed();
        int isUpsMode = getGearPowerSavingModeOnOffPref(context);
        boolean checkGearWear = true;
        boolean isGearWear = true;
        boolean possibleToSync = false;

        // HM connect with UPSmode
        if((isUpsMode != 0) && (isUpsMode != 1)) {
            Log.d(TAG, "getGearPowerSavingModeOnOffPref GearUspMode");
            return possibleToSync;
        }

        // HM connect with Wear On/Off
        if (isAttached) {
            checkGearWear = SASapNotificationCheckManager.getInstance().getShowWhileWearingGear();
        }

        if(checkGearWear) {
            int onOffWearValue = getGearWearOnOffPref(context,"value");
            // Stored values 0 and 1 count as worn, and a missing key reads as 0; e.g. a stored 2
            // makes isGearWear false.
            isGearWear = ((onOffWearValue == 0) || (onOffWearValue == 1))? true:false;

            Log.d(TAG, "getSyncState value = " + onOffWearValue + " isGearWear = " + isGearWear);
        }

        Log.d(TAG, "getSyncState syncReason = " + syncReason);

        if (MssiChannel.MSSI_DISABLESYNC == MssiChannel.getMssiStatus()) {
            Log.d(TAG, "MssiChannel.BLOCK possibleToSync = " + possibleToSync);

            return possibleToSync;
        }

        // A syncReason of MESSAGE_NOTI_OFF (2) lets the check pass even when the gear is not worn.
        if(!isGearWear
            && !(MESSAGE_NOTI_OFF == syncReason)) {
            Log.d(TAG, "isGearWear " + isGearWear +" possibleToSync = " + possibleToSync);

            return possibleToSync;
        }

        if (forceRunning
                && isAttached) {
            possibleToSync = true;
            Log.d(TAG, "forceReSync = " + forceRunning + " isAttached = " + isAttached);
        } else {
            if (isLimitNotification) {
                possibleToSync = ((isScreenOff || isLocked || isSCoverClosed) && isAttached);
            } else {
                possibleToSync = isAttached;
            }
            Log.d(TAG, "isLimitNotification = " + isLimitNotification + " isLocked = " + isLocked
                    + " isScreenOff = " + isScreenOff + " isSCoverClosed = " + isSCoverClosed);
            Log.d(TAG, "forceReSync = " + forceRunning + " isAttached = " + isAttached + " possibleToSync = " + possibleToSync);
        }

        return possibleToSync;
    }

    static public boolean isSCoverClosed() {
        // && binds tighter than ||, so this is (S View enabled && cover not opened) || old cover
        // not opened; a closed old cover counts as closed even with S View disabled.
        boolean isSCoverClosed = getEnableSCoverView() && !SAProvidersApp.isCoverOpened() || !SAProvidersApp.isOldCoverOpened();

        return isSCoverClosed;
    }

    /**
     * Refreshes stale cached flags first, then reports use only when unlocked, screen on and cover
     * not closed; the cover part is queried live on every call.
     */
    static public boolean isUsingDevice(Context context) {
        if (getNeedRefreshDeviceState()) {
            refreshUsingDeviceState(context);
        }
        return !getKeyguardLocked() && !getScreenOff()
                && !isSCoverClosed();
    }

    /**
     * Clears the flag after reading, so later calls use the cached values until someone sets the
     * flag again.
     */
    static public void refreshUsingDeviceState(Context context) {
        if (!getNeedRefreshDeviceState()) {
            return;
        }

        Log.d(TAG, "refreshUsingDeviceState");
        setScreenOff(isScreenOff(context));
        setKeyguardLocked(isKeyguardLocked(context));
        setNeedRefreshDeviceState(false);
    }

    static public boolean getKeyguardLocked() {
        return sKeyguardLocked;
    }

    static public void setKeyguardLocked(boolean keguardIsLocked) {
        sKeyguardLocked = keguardIsLocked;
    }

    /**
     * A null context or missing KeyguardManager reports unlocked (false).
     */
    static public boolean isKeyguardLocked(Context context) {
        if (context == null) {
            Log.d(TAG, "isKeyguardLocked = " + false);
            return false;
        }

        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager == null) {
            Log.d(TAG, "isKeyguardLocked = " + false);
            return false;
        }

        boolean keyguardLocked = keyguardManager.isKeyguardLocked();

        Log.d(TAG, "isKeyguardLocked = " + keyguardLocked);

        return keyguardLocked;
    }

    static public boolean getScreenOff() {
        return sScreenOff;
    }

    static public void setScreenOff(boolean isScreenOff) {
        sScreenOff = isScreenOff;
    }

    /**
     * A null context or missing PowerManager reports screen off (true), the opposite default to
     * the keyguard check.
     */
    static public boolean isScreenOff(Context context) {
        if (context == null) {
            Log.d(TAG, "isScreenOff = " + true);
            return true;
        }

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOff = true;
        if (powerManager != null) {
            isScreenOff = !powerManager.isScreenOn();
        }

        Log.d(TAG, "isScreenOff = " + isScreenOff);

        return isScreenOff;
    }

    /**
     * Support is assumed unless the product name starts with one of the prefixes tested by the
     * three checks below.
     */
    public static boolean isSupportSViewCoverMode() {
        boolean isSupport = true;
        if (isJProject() || isSerranoProject() || isMeliusProject()) {
            Log.d(TAG, "This model does not support Sview cover Detail Message View mode");
            isSupport = false;
        }

        return isSupport;
    }

    // Cached product name, used to detect models without S View cover support
    private static String sBuildcarrier = null;

    private static boolean isJProject() {
        if (sBuildcarrier == null) {
            sBuildcarrier = SystemPropertyFactory.getAndroidSystemProperty().get("ro.product.name");
        }
        return (sBuildcarrier.startsWith("jflte") || sBuildcarrier.startsWith("ja3g"));
    }

    private static boolean isSerranoProject() {
        if (sBuildcarrier == null) {
            sBuildcarrier = SystemPropertyFactory.getAndroidSystemProperty().get("ro.product.name");
        }
        return (sBuildcarrier.startsWith("serrano"));
    }

    private static boolean isMeliusProject() {
        if (sBuildcarrier == null) {
            sBuildcarrier = SystemPropertyFactory.getAndroidSystemProperty().get("ro.product.name");
        }
        return (sBuildcarrier.startsWith("melius"));
    }
}
