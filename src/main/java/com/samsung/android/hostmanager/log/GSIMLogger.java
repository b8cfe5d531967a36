/*
 * Collects the current state of one paired device's settings and records each setting as a log
 * entry keyed by a code from GSIMLogType. init, or the three-argument constructor, stores the
 * context, device id and connection flag that every sendlogFor method reads. startStatusGSIMLogger
 * is the entry point. It makes sure a context exists, then runs the sendlogFor methods in a fixed
 * order. Most entries are built with saveBuilder, and the run ends by calling sendBuilderList on a
 * new Builder. sendlogForApps differs: it uses buildAndSend for each of its entries.
 */
package com.samsung.android.hostmanager.log;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.text.TextUtils;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountController;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.SettingsDBProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import java.util.Iterator;
import java.util.List;

public class GSIMLogger {
    public static final String TAG = "GSIMLogger";
    /**
     * These fields are shared by all sendlogFor methods. With the no-argument constructor they
     * stay null and false until init is called.
     */
    Context mContext = null;
    String mDeviceId = null;
    boolean mIsConnected = false;

    public GSIMLogger(){

    }

    public GSIMLogger(Context context, String deviceId, boolean isConnected) {
        init(context, deviceId, isConnected);
    }
    public void init(Context context, String deviceId, boolean isConnected) {
        mContext = context;
        mDeviceId = deviceId;
        mIsConnected = isConnected;
    }

    /**
     * Only mContext has a fallback, and if both the stored and application contexts are null
     * nothing is logged. The public sendlogFor methods use mContext directly, so calling them
     * outside this method needs a non-null context from init.
     */
    public void startStatusGSIMLogger() {

        if (mContext == null) {
            mContext = HMApplication.getAppContext();
            if (mContext == null)
                return;
        }
        sendlogForHM();
        sendlogForPM();
        sendlogForNS();
        sendlogForSetting();
        sendlogForGeneral();
        sendlogForAutoBackup();
        sendlogForApps();
        // Called last, after every saveBuilder call made by the sendlogFor methods above has run.
        LoggerUtil.Builder builder = new LoggerUtil.Builder(mContext);
        builder.sendBuilderList();
    }

    /**
     * Reads two per-device preferences stored as strings. An empty or missing value falls back to
     * 1 for the connection option and 0 for the notification setting. Example: with both unset,
     * savedValue is 1, so the description entry is on. savedAutoUpNotification is then 0 while
     * savedValue is not 0, so no notification entry is sent. A connection option outside 0 to 2
     * sends no description entry.
     */
    private void sendlogForApps(){
        String connection = PrefUtils.getPreference(HMApplication.getAppContext(), mDeviceId, "ConnectionOption");
        String update = PrefUtils.getPreference(HMApplication.getAppContext(), mDeviceId, "AutoUpdateNotificationSetting");
        int savedValue = TextUtils.isEmpty(connection) ? 1:Integer.valueOf(connection);
        int savedAutoUpNotification = TextUtils.isEmpty(update) ? 0:Integer.valueOf(update);
        // connection option: 0 = auto update disabled, 1 and 2 = auto update enabled
        if (savedValue == 0) {
            new LoggerUtil.Builder(mContext, GSIMLogType.GSIM_STATUS_LOGGING_AUTO_UPDATE_DESCRIPTION).setOnOffValue(false).buildAndSend();
        } else if (savedValue == 1 || savedValue == 2) {
            new LoggerUtil.Builder(mContext, GSIMLogType.GSIM_STATUS_LOGGING_AUTO_UPDATE_DESCRIPTION).setOnOffValue(true).buildAndSend();
        }
        // A value of 1 sends the notification entry as off. Any other value sends it as on only
        // when the connection option is 0; for example, connection "0" with update "" gives on.
        if (savedAutoUpNotification == 1) {
            new LoggerUtil.Builder(mContext, GSIMLogType.GSIM_STATUS_LOGGING_AUTO_UPDATE_NOTIFICATION).setOnOffValue(false).buildAndSend();
        } else {
            if (savedValue == 0) {
                new LoggerUtil.Builder(mContext, GSIMLogType.GSIM_STATUS_LOGGING_AUTO_UPDATE_NOTIFICATION).setOnOffValue(true).buildAndSend();
            }
        }
    }

    /**
     * Gathers connection flags from three sources: the account controller for remote connection,
     * the "scs_pref_RL" shared preferences for reactivation lock, and the settings provider key
     * "auto_switch". mIsConnected comes straight from init.
     */
    public void sendlogForHM(){
        boolean reactivationLock = false;
        boolean remoteConn = false;
        boolean autoSwitch = false;

        remoteConn = ((SamsungAccountController)SamsungAccountController.getInstance()).getThreeGSettingValue();

        SharedPreferences pref = mContext.getSharedPreferences("scs_pref_RL", Context.MODE_PRIVATE);
        // The value is stored as a string. Boolean.valueOf gives true only for "true", ignoring
        // case, so a missing key or any other text yields false.
        reactivationLock =  Boolean.valueOf(pref.getString("reactivation_lock_setting_value", "false"));

        ContentResolver contentResolver = mContext.getContentResolver();
        String autoSwitchString = SettingsDBProvider.Helper.getString(contentResolver, "auto_switch", "false");
        autoSwitch = Boolean.valueOf(autoSwitchString);
        android.util.Log.d(TAG, "sendlogForHM() " + "remoteConn : " + remoteConn + " reactivationLock : " + reactivationLock +
                " autoSwitch : " + autoSwitch + "");

        new LoggerUtil.Builder(mContext, GSIMLogType.GSIM_STATUS_CONNECTION_ON_OFF).setOnOffValue(mIsConnected).saveBuilder();
        new LoggerUtil.Builder(mContext, GSIMLogType.GSIM_STATUS_REMOTECONN_ON_OFF).setOnOffValue(remoteConn).saveBuilder();
        new LoggerUtil.Builder(mContext, GSIMLogType.GSIM_STATUS_RL_ON_OFF).setOnOffValue(reactivationLock).saveBuilder();
        new LoggerUtil.Builder(mContext, GSIMLogType.GSIM_STATUS_AUTOSWITCH_ON_OFF).setOnOffValue(autoSwitch).saveBuilder();

        // Joins the fixed names of all registry entries with " + ". Devices "A" and "B" give "A +
        // B", and a single device gives just "A".
        String pairedDevicesName = "";
        RegistryDbManagerWithProvider dbManager = new RegistryDbManagerWithProvider();
        List<DeviceRegistryData> allData = dbManager.queryAllDeviceRegistryData(mContext);
        if (allData != null) {
            Iterator<DeviceRegistryData> deviceRegistryData = allData.iterator();
            while (deviceRegistryData.hasNext()) {
                // The empty check decides whether a separator is needed. An entry whose fixed name
                // is empty therefore leaves the next name without a leading separator.
                if ("".equals(pairedDevicesName)) {
                    DeviceRegistryData data = deviceRegistryData.next();
                    pairedDevicesName = data.deviceFixedName ;
                } else {
                    DeviceRegistryData data = deviceRegistryData.next();
                    pairedDevicesName = pairedDevicesName + " + " + data.deviceFixedName;
                }
            }
            // The joined string is written directly with insertLog only when the query returns a
            // list. The builder entry below is saved in either case, with an empty string when the
            // query returns null.
            LoggerUtil.insertLog(mContext,GSIMLogType.GSIM_STATUS_PAIRED_GEAR_DEVICES,pairedDevicesName);
            android.util.Log.d(TAG, "DB::Print all device data ends");
        }
        new LoggerUtil.Builder(mContext, GSIMLogType.GSIM_STATUS_PAIRED_GEAR_DEVICES).setExtra(pairedDevicesName).saveBuilder();
    }

    /**
     * Every value starts at false or 0 and is logged even when its source is unavailable. A
     * missing setup manager, null settings or a thrown exception all produce off or zero entries
     * rather than skipping them.
     */
    public void sendlogForNS(){
        boolean masterValue = false;
        boolean gestureDetailValue = false;
        boolean showWhileUsingPhoneValue = false;
        boolean showWhileWearingGearValue = false;
        boolean screenOnOffValue = false;
        boolean notiIndicationValue = false;
        int appsCount = 0;
        boolean smartRelayValue = false;

        // Smart relay is read only when both the setup manager and its SettingsSetup are non-null.
        SetupManager setupMgr = ManagerUtils.getSetupMgr(mDeviceId);
        if (setupMgr != null) {
            SettingsSetup settingSetup = setupMgr.getSettingsSetup();
            if (settingSetup != null) {
                android.util.Log.d(TAG, "settingSetup is not null");
                smartRelayValue = settingSetup.getSmart();
            }
        }
        android.util.Log.d(TAG, "smartRelayValue " + smartRelayValue);

        // Any exception here leaves the remaining defaults in place. If getNotificationSettings
        // throws, appsCount also stays 0 because its call comes later.
        try {
            NotificationSettings notiSettings = ManagerUtils.getNotificationManager(mDeviceId).getNotificationSettings();
            if (notiSettings != null) {
                showWhileUsingPhoneValue = notiSettings.getShowWhileUsingPhone();
                screenOnOffValue = notiSettings.getScreenOnoff();
                notiIndicationValue = notiSettings.getIndicationOnoff();
                masterValue = notiSettings.isOn();
                gestureDetailValue = notiSettings.getDetailByGesture();
                showWhileWearingGearValue = notiSettings.getShowWhileWearingGear();
            }
            appsCount = ManagerUtils.getNotificationManager(mDeviceId).getMarkedAppsCount();
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        android.util.Log.d(TAG, "masterSwitch " + masterValue + " gestureDetail " + gestureDetailValue +
                " showWhileUsingPhone " + showWhileUsingPhoneValue + " showWhileWearingGear " + showWhileWearingGearValue +
                " screenOnOff " + screenOnOffValue + " notiIndication " + notiIndicationValue);

        new LoggerUtil.Builder(mContext, GSIMLogType.GSIM_STATUS_SMART_RELAY_ON_OFF).setOnOffValue(smartRelayValue).saveBuilder();
        new LoggerUtil.Builder(mContext, GSIMLogType.GSIM_STATUS_SHOW_WHILE_USING_PHONE).setOnOffValue(showWhileUsingPhoneValue).saveBuilder();
        new LoggerUtil.Builder(mContext, GSIMLogType.GSIM_STATUS_SCREEN_ON_OFF).setOnOffValue(screenOnOffValue).saveBuilder();
        new LoggerUtil.Builder(mContext, GSIMLogType.GSIM_STATUS_INDICATOR_ON_OFF).setOnOffValue(notiIndicationValue).saveBuilder();
        new LoggerUtil.Builder(mContext, GSIMLogType.GSIM_STATUS_MASTER_SWITCH_ON).setOnOffValue(masterValue).saveBuilder();
        new LoggerUtil.Builder(mContext, GSIMLogType.GSIM_STATUS_AUTO_SHOW_DETAILS).setOnOffValue(gestureDetailValue).saveBuilder();
        new LoggerUtil.Builder(mContext, GSIMLogType.GSIM_STATUS_SHOW_WHILE_WEARING_GEAR).setOnOffValue(showWhileWearingGearValue).saveBuilder();
        // "ALLN" repeats the master switch value. "ENAB" carries the marked-apps count as a
        // numeric value rather than an on/off flag.
        new LoggerUtil.Builder(mContext, "ALLN").setOnOffValue(masterValue).saveBuilder();
        new LoggerUtil.Builder(mContext, "ENAB").setValue(appsCount).saveBuilder();
    }

    public void sendlogForGeneral(){
        SharedPreferences sp = mContext.getSharedPreferences("findMyDeviceControlRemotelyPref", Context.MODE_PRIVATE);
        boolean control_remotely_enabled= sp.getBoolean("findMyDeviceControlRemotelyPref", false);

        String screenLockId = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), mDeviceId, "screenlock", "screenlock_key");
        // Gear lock counts as on only when the stored screen lock id equals "gearLock" exactly; a
        // missing preference gives false.
        boolean gearLock = "gearLock".equals(screenLockId) ? true : false;
        // If a call in this block throws RemoteException, the entries after it are not saved,
        // while those saved before it remain.
        try {
            new LoggerUtil.Builder(mContext, GSIMLogType.GSIM_STATUS_CONTROL_REMOTELY_FIND_MY_GEAR)
                    .setOnOffValue(control_remotely_enabled).saveBuilder();
            SharedPreferences contact_Info = mContext.getSharedPreferences("bnr_FMG_OWNER_CONTACT_INFO", Context.MODE_PRIVATE);
            String info = contact_Info.getString("contactInfo", "");
            // An empty or absent "contactInfo" string logs contact info as off, and any non-empty
            // text logs it as on.
            if (info.equals("")) {
                new LoggerUtil.Builder(mContext, GSIMLogType.GSIM_STATUS_LOCK_GEAR_CONTACT_INFO).setOnOffValue(false).saveBuilder();
            } else {
                new LoggerUtil.Builder(mContext, GSIMLogType.GSIM_STATUS_LOCK_GEAR_CONTACT_INFO).setOnOffValue(true).saveBuilder();
            }
            if (gearLock) {
                new LoggerUtil.Builder(mContext, GSIMLogType.GSIM_STATUS_GEARLOCK_ON_OFF_STATUS).setOnOffValue(true).saveBuilder();
            } else {
                new LoggerUtil.Builder(mContext, GSIMLogType.GSIM_STATUS_GEARLOCK_ON_OFF_STATUS).setOnOffValue(false).saveBuilder();
            }
            // The same count call feeds both entries: argument 1 for the general-messages entry
            // and argument 2 for the call-reject entry.
            new LoggerUtil.Builder(mContext, GSIMLogType.GSIM_STATUS_NUMBER_OF_GENERAL_MESSAGES).setValue(IUHostManager.getInstance().getTextupdateCount(mDeviceId,1)).saveBuilder();
            new LoggerUtil.Builder(mContext, GSIMLogType.GSIM_STATUS_NUMBER_OF_CALL_REJECT_MESSAGES).setValue(IUHostManager.getInstance().getTextupdateCount(mDeviceId,2)).saveBuilder();

            String deviceAliasName = IUHostManager.getInstance().getConnectedDeviceInfo(mDeviceId,"wearable_device_name");
            int state = ICHostManager.getInstance().getConnectedByDeviceID(mDeviceId);
            // connection states 2 and 4 count as connected
            if (state == 2
                    || state == 4) {
                // The alias name is sent as extra in both branches. Only the numeric value
                // differs: 1000 for the connected states and 0 for any other state.
                new LoggerUtil.Builder(mContext, GSIMLogType.GSIM_STATUS_DEVICE_ALIASNAME).setExtra(deviceAliasName).setValue(1000L).saveBuilder();
            } else {
                new LoggerUtil.Builder(mContext, GSIMLogType.GSIM_STATUS_DEVICE_ALIASNAME).setExtra(deviceAliasName).setValue(0L).saveBuilder();
            }
            // Boolean.parseBoolean returns false for null or for anything but "true" ignoring
            // case, so a missing preference logs off.
            boolean unknown_sources = Boolean.parseBoolean(IUHostManager.getInstance().getPreference(mDeviceId, "unknown_sources"));
            new LoggerUtil.Builder(mContext, GSIMLogType.GSIM_STATUS_LOGGING_UNKNOWN_SOURCES).setOnOffValue(unknown_sources).saveBuilder();

            // When the system setting is absent, the default of 1 applies and the auto-update
            // check logs on. Only exactly 1 counts as on.
            int autoUpdateValue = Settings.System.getInt(mContext.getContentResolver(), "FOTAPROVIDER_UPDATE_AUTO_UPDATE", 1);
            new LoggerUtil.Builder(mContext, GSIMLogType.GSIM_STATUS_AUTO_CHECK_UPDATE).setOnOffValue(autoUpdateValue == 1? true:false).saveBuilder();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The preference is read as a string, and parseBoolean turns a missing value into false, so an
     * unset auto backup logs off.
     */
    public void sendlogForAutoBackup(){
        String saved_autoBackup = PrefUtils.getPreference(mContext, mDeviceId, GlobalConst.SETTING_AUTO_CLOUD_BACKUP);
        boolean autoBackup = Boolean.parseBoolean(saved_autoBackup);
        new LoggerUtil.Builder(mContext, GSIMLogType.GSIM_STATUS_AUTO_BACKUP_ON_OFF).setOnOffValue(autoBackup).saveBuilder();
    }

    public void sendlogForSetting(){
    }

    public void sendlogForPM(){

    }

}
