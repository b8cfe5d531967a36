/*
 * Runs the Android service that owns the session between this phone and its wearables, and most
 * public methods expect onCreate to have run first. onCreate takes the shared connection manager,
 * gives the IUHostManager, ICHostManager and NSHostManager singletons a back-reference to this
 * instance, and registers broadcast receivers and a settings observer; onDestroy undoes each of
 * these. Receivers turn system and app broadcasts into calls aimed at connected wearables. Public
 * methods look up per-device setup, package, backup and status managers by Bluetooth address, or
 * build JSON requests for JSONSender. Connection state comes from the connection manager's BT and
 * SCS device lists and from the SAPHolder sockets, and isConnected reconciles the two.
 */
package com.samsung.android.hostmanager.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.aidl.AppInfoPromotion;
import com.samsung.android.hostmanager.aidl.AppsOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.ConnectionManagerDeviceInfo;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.FontsSetup;
import com.samsung.android.hostmanager.aidl.IMESetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.aidl.TTSSetup;
import com.samsung.android.hostmanager.aidl.WatchFacePromotion;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableConnectInfo;
import com.samsung.android.hostmanager.aidl.WearableRamCleanedInfo;
import com.samsung.android.hostmanager.aidl.WearableRamUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableSmartManagerInfo;
import com.samsung.android.hostmanager.aidl.WearableStatusInfo;
import com.samsung.android.hostmanager.br.BackupRestoreUtils;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.bugreport.BugReportManager;
import com.samsung.android.hostmanager.connection.HMSAPSASocket;
import com.samsung.android.hostmanager.connection.IWConnectionManager;
import com.samsung.android.hostmanager.connection.WearableConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.iface.ScmWearableDevice;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.constant.PMConstant;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.exception.InvalidBTAddressException;
import com.samsung.android.hostmanager.jsoncontroller.AppsDataJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.ClockSettingsJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.ConnectionExchangeJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.HomeScreenJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.PushJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.SendLogConnectionSetting;
import com.samsung.android.hostmanager.jsoncontroller.SettingsJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.TimeJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.WatchFaceJSONReceiver;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.GSIMLogger;
import com.samsung.android.hostmanager.log.LongLifeLogger;
import com.samsung.android.hostmanager.manager.DeviceManager;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.notification.NotificationPackageReceiver;
import com.samsung.android.hostmanager.pm.applicationtip.GearFotaUpdateTipSettings;
import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateControllerFactory;
import com.samsung.android.hostmanager.pm.autoupdate.InstallationQueue;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;
import com.samsung.android.hostmanager.pushService.PushServicePrefUtil;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountController;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountData;
import com.samsung.android.hostmanager.service.wifiapcollector.WifiAPCollectorFactory;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.textinput.SACallRejectTemplateProvider;
import com.samsung.android.hostmanager.textinput.SATextTemplateProvider;
import com.samsung.android.hostmanager.textinput.datamodel.SACallRejectJSonTableModel;
import com.samsung.android.hostmanager.textinput.datamodel.SATextTemplateJSonTableModel;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.hostmanager.utils.SendPostRequestForPermission;
import com.samsung.android.uhm.framework.appregistry.BaseContentProvider;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android service that hands out one of three binders chosen by the bind action, registers its
 * receivers on create, and forwards clock, locale and location-provider changes to every device
 * returned by startGetAllWearableStatus.
 *
 * Service whose public methods forward requests to ICHostManager, to the wearable connection
 * manager, or to the SetupManager of a given device ID.
 *
 * Service that forwards clock-setting, account, restore and setup requests to their managers, and
 * decides whether a wearable counts as connected.
 *
 * Service-side facade: requests go to connected wearables as JSON through JSONSender, and wearable
 * replies are forwarded to mIUHostManager. True from a request method means the message was handed
 * to JSONSender, not that a reply arrived.
 *
 * Service facade that forwards calls to the package and setup managers of the connected device;
 * most methods pick the device whose type is "Gear".
 */
public class HostManager extends Service {
    private static final String TAG = HostManager.class.getSimpleName();
    /**
     * Log tag for the install, uninstall and installed-package methods; those messages also carry
     * TAG as a prefix, so both names show up in the log line.
     */
    private static final String PM_TAG = "GearPackageManager";
    /**
     * A sender must hold this permission for its broadcasts to reach mReceiver. onCreate passes it
     * as the broadcastPermission argument when it registers that receiver on mContext.
     */
    private static final String ACCESS_UNIFIED_HOST_MANAGER_PERM = "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER";

    /**
     * Set in onCreate from IUHostManager.getInstance(). Results that come back from wearables,
     * such as RAM, battery, status and smart manager info and the FOTA badge count, are handed to
     * it through the on... delegate methods near the end of the class.
     */
    private IUHostManager mIUHostManager;
    /**
     * The shared manager taken from HMApplication in onCreate. Most connection queries ask it for
     * device lists, where list type 6 returns BT connections and list type 0 returns SCS
     * connections; onDestroy calls deleteController on it.
     */
    private IWConnectionManager mWearableConnectionManager;
    /**
     * Only action in the filter of mHMQConnectBroadcastReceiver; that receiver re-sends the
     * incoming extras under a plugin launch action instead of starting anything itself.
     */
    private static final String QCONNECT_BROADCAST_ACTION_STRING = "com.samsung.android.wearable.launchactivity";

    /**
     * Both singletons are taken when the field is initialised, before onCreate runs. onCreate then
     * gives them this service as a back-reference, and onBind hands out their binders.
     */
    private final ICHostManager mICHostManager = ICHostManager.getInstance();
    private final NSHostManager mNSHostManager = NSHostManager.getInstance();
    /**
     * Application context assigned in onCreate and used by most helpers here;
     * startGSIMStatusLogging sets it again if it is still null when called.
     */
    private Context mContext;
    /**
     * Last seen states of the GPS and network location providers, first read in onCreate.
     * mGPSChangedBroadcastReceiver compares each broadcast against them, so a PROVIDERS_CHANGED
     * broadcast that changes neither provider sends nothing.
     */
    private boolean isGPSEnabled;
    private boolean isWPSEnabled;
    /**
     * Address taken from the device_address_to_connect extra of a start intent; onStartCommand
     * connects it at once with connection type 1.
     */
    private String mDeviceAddressToConnect = null;

    /**
     * Writes the long life log when the device shuts down or when the backup-log action arrives.
     * Both actions take the same path, and any other action is ignored without logging.
     */
    private final BroadcastReceiver mLogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                Log.w(TAG, "LogReceiver : action is null");
                return;
            } else if (action.equals(Intent.ACTION_SHUTDOWN)) {
                LongLifeLogger.generateLongLifeLog(context);
            } else if (action.equals(GlobalConst.ACTION_BACKUP_LOG)) {
                LongLifeLogger.generateLongLifeLog(context);
            }
        }
    };

    /**
     * Reacts to a completed bond. When the newly bonded address equals the connection manager's
     * AC-mode address and none of the four checked activities or packages is on top, it starts the
     * launcher activity of the package HMApplication.getTuhmPackageName returns.
     */
    private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {

            com.samsung.android.hostmanager.log.Log.d(TAG, "action = " + intent.getAction());

            String action = intent.getAction();

            if (action != null) {

                if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {

                    Log.d(TAG,
                            "CM::BluetoothDevice.ACTION_BOND_STATE_CHANGED...");
                    // BluetoothDevice.ERROR is the default, so an intent that lacks the bond-state
                    // extra never counts as BOND_BONDED and is dropped.
                    final int state = intent.getIntExtra(
                            BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);

                    if (state == BluetoothDevice.BOND_BONDED) {

                        BluetoothDevice bondedDevice = intent
                                .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                        final String bondedAddress = bondedDevice.getAddress();
                        final String bondedName = bondedDevice.getName();

                        // Stays null when there is no connection manager; then the equals test
                        // below cannot match and nothing is launched.
                        String ACModeAddress = null;

                        if (mWearableConnectionManager != null) {
                            ACModeAddress = mWearableConnectionManager
                                    .getACModeDeviceAddress();
                        }

                        com.samsung.android.hostmanager.log.Log.d(TAG, "CM::bondedAddress = " + bondedAddress
                                + ", bondedName = " + bondedName
                                + ", ACModeAddress = " + ACModeAddress);

                        // The address must be non-null and equal the AC-mode address; equals with
                        // a null argument returns false, so a missing AC-mode address launches
                        // nothing.
                        if ((bondedAddress != null)
                                && (bondedAddress.equals(ACModeAddress))) {

                            // Every one of the four isTopActivity checks must be false. If the
                            // connect screen, either plugin activity or the target package is
                            // already in front, only a log line is written and no second launch
                            // happens.
                            if (CommonUtils.isTopActivity(
                                    HMApplication.getAppContext(),
                                    GlobalConst.ACTIVITY_NAME_UHM_CONNECT) == false
                                    && CommonUtils.isTopActivity(
                                    HMApplication.getAppContext(),
                                    GlobalConst.ACTIVITY_NAME_GEARPLUGIN_MAIN) == false
                                    && CommonUtils.isTopActivity(
                                    HMApplication.getAppContext(),
                                    GlobalConst.ACTIVITY_NAME_GEARPLUGIN_SECOND) == false
                                    && CommonUtils.isTopActivity(
                                    HMApplication.getAppContext(),
                                    HMApplication.getTuhmPackageName()) == false) {

                                com.samsung.android.hostmanager.log.Log.d(TAG, "CM::launchActivity");
                                Intent intentActivity = new Intent();
                                intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                // The launch intent comes from the package manager for the target
                                // package, and any exception while starting it is caught and
                                // printed, so a failed launch never escapes the receiver.
                                Intent launchIntent = HMApplication.getAppContext()
                                        .getPackageManager()
                                        .getLaunchIntentForPackage(HMApplication.getTuhmPackageName());
                                try {

                                    HMApplication.getAppContext().startActivity(launchIntent);
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }

                            } else {

                                com.samsung.android.hostmanager.log.Log.d(TAG, "CM::plugin is launched already...");
                            }

                        }

                    }

                } else {
                    Log.d(TAG, "Unknown action: " + action);
                }
            } else {
                Log.d(TAG, "Invalid action.");
            }
        }
    };

    /**
     * Static, so the 60-second connecting timeout posted in isConnected is shared by all
     * instances; isConnected removes a pending runnable before it posts a new one, keeping at most
     * one timer queued.
     */
    private static Runnable mConnectingRunnable = null;
    /**
     * Created lazily in isConnected on the first thread that needs it, and reused afterwards.
     */
    private static  Handler mConnectingHandler;
    /**
     * Registry database helper created once in onCreate. getConnectedByDeviceID,
     * getDeviceRegistryDataByDeviceId and the initial registry reads go through it, so those calls
     * depend on onCreate having run.
     */
    private RegistryDbManagerWithProvider provider = null;
    /**
     * These three fields are filled from the web-store install broadcast right before the app stub
     * is queued. They are instance fields, so the values of the last such broadcast stay after it
     * is handled.
     */
    private String fileLength = null;
    private String appName = null;
    private String AppID = null;


    /**
     * Handles the broadcasts registered in onCreate under ACCESS_UNIFIED_HOST_MANAGER_PERM: host
     * data clearing, web-store downloads and permission requests, FOTA badge and install-now
     * actions, registry update requests and store update requests. Other registered actions, such
     * as the plugin change and SAP connect actions, only reach the unknown-action log.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent intent) {

            com.samsung.android.hostmanager.log.Log.d(TAG, "action = " + intent.getAction());

            String action = intent.getAction();
            String pluginAgent = intent.getStringExtra("plugin");

            if (action != null) {

                Log.d(TAG, "G1G2switch:: HostManager receive action = " + action);

                // Clearing host data disconnects every connected wearable, BT and SCS alike, by
                // calling startManageConnectionInfo with connection type 2 for each address.
                if (action.equals("com.samsung.android.action.HOST_DATA_CLEARED")) {

                    // startGetConnectedWearableDevices builds a new list on every call and never
                    // returns null, so isEmpty can be called directly.
                    ArrayList<ConnectionManagerDeviceInfo> list = startGetConnectedWearableDevices();

                    if (list.isEmpty() == false) {

                        for (ConnectionManagerDeviceInfo device : list) {

                            String connectedDeviceID = device.getDeviceAddress();

                            Log.d(TAG, "clear::onReceive() connectedDeviceID = "
                                    + connectedDeviceID);

                            startManageConnectionInfo(connectedDeviceID, 2);

                        }

                    } else {

                        Log.d(TAG, "clear::onReceive() list is empty");
                    }

                } else if (action.equals("com.samsung.android.gear2plugin.ACTION_PROVIDER_REINSTALL_START")){
                    // Nothing to do for a provider reinstall.
                }else if (action.equals(PMConstant.MOBILE_INATALL_WEBSTORE_ACTION)) {

                    // isDownload true queues a download and install of the app; false, including a
                    // missing extra, handles a permission request instead.
                    boolean isDownload = intent.getBooleanExtra("isDownload", false);
                    Log.d(TAG, "broadcastreceiver isDownload:" + isDownload);

                    if (isDownload == true) {

                        String urlPath = intent.getStringExtra("URL");
                        fileLength = intent
                                .getStringExtra("fileLength");
                        appName = intent
                                .getStringExtra("title");
                        AppID = intent.getStringExtra("appID");
                        Log.d(TAG, "URL is " + urlPath);
                        InstallationQueue iq = InstallationQueue.getInstance(HMApplication.getAppContext());
                        IWearableApplication appToInstall = iq.getApplicationStubInstance();
                        // The fileLength extra must be a decimal number: Long.valueOf throws
                        // NumberFormatException for a missing or non-numeric value, and nothing in
                        // this receiver catches it.
                        appToInstall.setSize(Long.valueOf(fileLength));
                        appToInstall.setDownloadURL(urlPath);
                        appToInstall.setAppName(appName);
                        appToInstall.setappID(AppID);
                        // Source 1 marks a web-store download; the store update path further down
                        // uses 6. Both stubs are marked as not carrying the widget inside an APK.
                        appToInstall.setFromWhere(1);
                        appToInstall.setWgtInApk(false);
                        iq.addApp(appToInstall);

                    } else {

                        String cid = intent.getStringExtra("CID");
                        String code = intent.getStringExtra("code");
                        boolean loginRequired = intent.getBooleanExtra("loginRequired",
                                false);

                        SendPostRequestForPermission postRequest = new SendPostRequestForPermission();
                        String connectedName = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType(
                                "Gear");
                        // The state check is asked with reason 0 and the connected device ID, and
                        // returns a numeric string that Integer.valueOf must be able to parse.
                        String gmState = postRequest
                                .checkGMStateAndReason(
                                        String.valueOf(0)
                                        , connectedName);
                        // With a code present and state 0, the permission goes to the wearable as
                        // JSON, with the code as first argument, the CID as consumer package and
                        // loginRequired as the flag. Otherwise, including a null code, it is
                        // posted to the server with the CID used as the apps URL.
                        if (code != null && Integer.valueOf(gmState) == 0) {

                            sendPermissionForJSONRequest(code, cid, loginRequired);
                            postRequest.setCode(code);
                        } else {

                            sendPostRequestForPermissin(cid, loginRequired, code);
                        }

                    }

                } else if (action.equals(GlobalConst.ACTION_FOTA_UPDATE_BADGE_COUNT)) {
                    Log.d(TAG, "Update FOTA badge ");
                    // A missing badge_count extra reads as 0, which hides the FOTA tip; see
                    // updateFOTABadgecount.
                    int iBadgeType = intent.getIntExtra("badge_count", 0);
                    updateFOTABadgecount(iBadgeType);

                } else if (action.equals(GlobalConst.ACTION_START_FOTA_UPDATE)) {
                    // Records in the hm_common_temp_pref file that a FOTA install was requested
                    // now, then tells listeners the update is in progress.
                    PrefUtils.setPreferenceWithFilename(mContext, "", "hm_common_temp_pref"
                            , "fota_install_now", "true");

                    Intent sendIntent = new Intent();
                    sendIntent.setAction("com.samsung.android.hostmanager.FOTA_UPDATE_IN_PROGRESS");
                    BroadcastHelper.sendBroadcast(mContext, sendIntent);

                } else if (action.equals("com.samsung.android.hostmanager.REQUEST_UPDATE_DB")) {
                    // A registry row is written only when the device is confirmed connected; see
                    // setDeviceDBWithConnectedDevice. The intent itself is not read there.
                    setDeviceDBWithConnectedDevice(ctx, intent);
                } else if (action.equals(PMConstant.APP_UPDATE_REQUEST_ACTION)) {
                    /* Update from Store */
                    InstallationQueue iq = InstallationQueue.getInstance(HMApplication.getAppContext());
                    IWearableApplication appToInstall = iq.getApplicationStubInstance();
                    String packageName = intent.getStringExtra("packageName");
                    Log.d(TAG, "packageName - " + packageName);
                    // The display name falls back to the package name when no package manager
                    // exists for the connected device or it knows no name for the package.
                    String appName = null;
                    String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                    IPackageManager packageManager = getPackageManager(connectedDeviceId);
                    if (null != packageManager) {
                        appName = packageManager.getAppNameFromPcakgeName(packageName);
                    }
                    if (null != appName) {
                        appToInstall.setAppName(appName);
                    } else {
                        appToInstall.setAppName(packageName);
                    }
                    appToInstall.setPackageName(packageName);
                    // Source 6 marks a store update, against 1 for a web-store download. The app
                    // ID and size are not set on this path.
                    appToInstall.setFromWhere(6);
                    appToInstall.setWgtInApk(false);
                    iq.addApp(appToInstall);
                } else {
                    Log.d(TAG, "Unknown action: " + action);

                }

            } else {
                Log.d(TAG, "Invalid action.");

            }
        }

    };

    // When other device connects. Need to disconnect already connected device.
    private final ContentObserver connectedWearableContentObserver = new ContentObserver(
            null) {

        // The observer was built with a null handler, so the platform calls onChange directly on a
        // binder thread rather than through a looper.
        @Override
        public void onChange(boolean selfChange) {

            Log.d(TAG, "connectedWearableContentObserver :: onChange = "
                    + selfChange);
            String connected_wearable = null;
            try {
                // From M on, the value is read from the platform settings table when CommonUtils'
                // device check passes and from the app's own settings provider otherwise; before M
                // it always comes from the platform table. This matches where
                // registerConnectedWearableContentObserver listens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (CommonUtils.isSamsungDevice()) {
                        connected_wearable = Settings.System.getString(
                                getContentResolver(), "connected_wearable");
                    } else {
                        connected_wearable = com.samsung.android.hostmanager.provider.Settings.System.getString(
                                getContentResolver(), "connected_wearable");
                    }
                } else {
                    connected_wearable = Settings.System.getString(
                            getContentResolver(), "connected_wearable");
                }
            } catch (Settings.SettingNotFoundException e) {

                e.printStackTrace();
            }

            Log.d("CrossConnection", "Connected wearable : " + connected_wearable);

            // Acts only when the setting names some other wearable: null, empty or any value
            // containing "gear" in any letter case is ignored. Each bonded device that isConnected
            // confirms is then disconnected with connection type 2.
            if (connected_wearable != null && connected_wearable.length() > 0 && !connected_wearable.toLowerCase().contains("gear")) {
                ArrayList<ConnectionManagerDeviceInfo> list = startGetAllBondedWearableDevices();
                if (null != list) {
                    for (ConnectionManagerDeviceInfo deviceInfo : list) {
                        boolean isConnected = isConnected(deviceInfo.getDeviceAddress());
                        if (isConnected) {
                            Log.d(TAG, "Another device trying to connect. [" + deviceInfo.getDeviceAddress() +
                                    "] is disconnecting.");
                            startManageConnectionInfo(deviceInfo.getDeviceAddress(), 2);
                        } else {
                            // For a bonded device that is not connected, this one literal value
                            // shuts down the connection manager. The check runs once per
                            // unconnected bonded device, so shutdown can be called more than once.
                            if ("Wingtip".equals(connected_wearable)) {
                                mWearableConnectionManager.shutdown();
                            }
                        }
                    }

                }
            }


            super.onChange(selfChange);
        }
    };

    private HMSetupHandler mHMSetupHandler;
    private LocationManager mLocationManager;
    /**
     * One cursor shared by all text-template methods. Each of them calls closeTemplateCursor
     * before it queries again, so only the most recent query is left open between calls.
     */
    private Cursor templateCursor;
    /**
     * Both providers are recreated on each template call. Type or req 2 selects the call-reject
     * provider, and any other value selects the text-template provider.
     */
    private SATextTemplateProvider mSATextTemplateProvider;
    private SACallRejectTemplateProvider mCallRejectTemplateProvider;
    private Notification.Builder mBuilder;
    private NotificationManager mNotifyManager;
    private Notification notification;

    private static final long WEBSTORE_ACTIONBAR_SHOW_TIME = 3000L;
    private static final String WEBSTORE_FILE_NAME = "webstore_file_name";
    private static final String WEBSTORE_IMAGEFILE_NAME = "webstore_imagefile_name.png";

    /*
     * Receiver to handle the data having event change in the calendar events.
     */
    private final BroadcastReceiver mCalendarBroadcastReceiverForHavingData = new BroadcastReceiver() {
        // Redirects the provider-change broadcast to a fixed receiver class in this package by
        // setting an explicit component, then sends it again from the service.
        public void onReceive(Context context, Intent intent) {
            intent.setComponent(new ComponentName(context.getPackageName(),
                    "com.samsung.accessory.saproviders.sacalendar.SACalendarEventsBroadcastReceiver"));

            HostManager.this.sendBroadcast(intent);
        }
    };

    private final BroadcastReceiver mHMQConnectBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null && action.equals(QCONNECT_BROADCAST_ACTION_STRING)) {

                // The whole extras bundle is copied to the outgoing intent, and deviceid is put
                // again from the intent; intents without extras are dropped before anything is
                // sent.
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    Log.d(TAG, "mHMQConnectBroadcastReceiver bundle == null");
                    return;
                }

                String dest = bundle.getString("dest");
                String deviceid = intent.getStringExtra("deviceid");
                Log.d(TAG, "mHMQConnectBroadcastReceiver dest = " + dest + " deviceid = " + deviceid);

                Intent activityIntent = new Intent("com.samsung.android.plugin.launchactivity");
                activityIntent.putExtras(bundle);
                activityIntent.putExtra("deviceid", deviceid);
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), activityIntent);
            }
        }
    };


    /**
     * Date and time changes force a date, time and 12/24-hour sync unless a call is active. A
     * timezone change sends the zone and the date and time. A locale change sends the locale and
     * then the date format, each one second later.
     */
    private final BroadcastReceiver mTimeDateLocaleBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            com.samsung.android.hostmanager.log.Log.d(TAG, "Broadcast onReceive:" + action);

            // Fetched once before the action is examined; it may be null, and each branch checks
            // for that before looping.
            ArrayList<DeviceInfo> allConnectedDeviceInfo = startGetAllWearableStatus();
            String deviceID = null;

            // The outer branch covers timezone and locale changes; DATE_CHANGED and TIME_CHANGED
            // both fall to the else at the bottom.
            if (!(Intent.ACTION_DATE_CHANGED.equals(action)) && !(Intent.ACTION_TIME_CHANGED.equals(action))) {
                if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {

                    String timezone = intent.getStringExtra(Intent.EXTRA_TIMEZONE);
                    com.samsung.android.hostmanager.log.Log.d(TAG, "TIMEZONE_CHANGED timezone :" + timezone);

                    if (allConnectedDeviceInfo != null) {
                        int iIdx = 0;
                        int nMaxIdx = allConnectedDeviceInfo.size();

                        if (nMaxIdx > 0) {

                            for (iIdx = 0; iIdx < nMaxIdx; iIdx++) {
                                deviceID = allConnectedDeviceInfo.get(iIdx).getDeviceID();
                                com.samsung.android.hostmanager.log.Log.d(TAG, "onReceive android.intent.action.TIMEZONE_CHANGED. allConnectedDeviceInfo.size() = " + nMaxIdx + ", deviceID = " + deviceID);
                                // An empty or missing EXTRA_TIMEZONE uses the overloads that take
                                // no zone argument.
                                if (!TextUtils.isEmpty(timezone)) {
                                    TimeJSONReceiver.getInstance().sendTimeZone(allConnectedDeviceInfo.get(iIdx).getDeviceID(), timezone);
                                    TimeJSONReceiver.getInstance().onlySendDateTime(allConnectedDeviceInfo.get(iIdx).getDeviceID(), timezone);
                                } else {
                                    TimeJSONReceiver.getInstance().sendTimeZone(allConnectedDeviceInfo.get(iIdx).getDeviceID());
                                    TimeJSONReceiver.getInstance().onlySendDateTime(allConnectedDeviceInfo.get(iIdx).getDeviceID());
                                }
                                // Also asks the wearable for its clock date string, passing the
                                // phone's current time in milliseconds.
                                getClockDateString(deviceID);
                            }
                        }
                    }
                } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {

                    // Created per broadcast on the receiver's thread. Each queued message carries
                    // one device ID in a Bundle under DEVICEID, and the handler sends that device
                    // its locale.
                    Handler mHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            Bundle data = (Bundle) msg.obj;
                            String id = data.getString("DEVICEID");

                            Log.d(TAG, "android.intent.action.LOCALE_CHANGED deviceID = " + id);
                            TimeJSONReceiver.getInstance().onlySendLocale(id);
                        }
                    };

                    // Listeners learn of the language change before any device gets updated below.
                    BroadcastHelper.sendBroadcast(mContext, new Intent(GlobalConst.ACTION_LANGUAGE_CHANGING));
                     /* Update Locale */
                    if (allConnectedDeviceInfo != null) {
                        int iIdx = 0;
                        int nMaxIdx = allConnectedDeviceInfo.size();

                        if (nMaxIdx > 0) {
                            for (iIdx = 0; iIdx < nMaxIdx; iIdx++) {
                                deviceID = allConnectedDeviceInfo.get(iIdx).getDeviceID();
                                if (deviceID == null) {
                                    continue;
                                }

                                Log.d(TAG, "onReceive android.intent.action.LOCALE_CHANGED. allConnectedDeviceInfo.size() = " + nMaxIdx + ", deviceID = " + deviceID);

                                Bundle b = new Bundle();
                                b.putString("DEVICEID", deviceID);
                                Message msg = new Message();
                                msg.obj = b;
                                // Every device's locale message is delayed one second from the
                                // moment it is queued, so all of them arrive together after the
                                // loop ends.
                                mHandler.sendMessageDelayed(msg, 1000);

                                Log.d(TAG, "String of onGoing notification is chagned.");
                                // The ongoing notification is rebuilt in the new language with
                                // state 3 when the device is connected and state 0 otherwise.
                                GearNotificationIconManager.getInstance().setNotification(deviceID, isConnected(deviceID) ? 3 : 0);

                                try {
                                    if (ManagerUtils.getNotificationManager(deviceID) != null) {
                                        ManagerUtils.getNotificationManager(deviceID).updateAppName(context);
                                    }
                                } catch (DeviceNotSupportedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // The date format goes out in a second pass one second later. That pass reads
                    // the device list again, so it uses the list as it stands then, not the one
                    // fetched at the top.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {

                            Log.d(TAG, "update date format after chnaging locale");

                            ArrayList<DeviceInfo> allConnectedDeviceInfo = startGetAllWearableStatus();
                            if (allConnectedDeviceInfo != null) {
                                int iIdx = 0;
                                int nMaxIdx = allConnectedDeviceInfo.size();
                                String deviceID = null;

                                if (nMaxIdx > 0) {
                                    for (iIdx = 0; iIdx < nMaxIdx; iIdx++) {
                                        deviceID = allConnectedDeviceInfo.get(iIdx).getDeviceID();
                                        Log.d(TAG, "onReceive android.intent.action.LOCALE_CHANGED. allConnectedDeviceInfo.size() = " + nMaxIdx + ", deviceID = " + deviceID);

                                        TimeJSONReceiver.getInstance().sendDateFormat(allConnectedDeviceInfo.get(iIdx).getDeviceID());
                                    }
                                }
                            }
                        }
                    }, 1000);
                }
            } else {

                // No date or time sync while a call is off-hook or ringing; idle, and any other
                // state, falls through to the sync.
                TelephonyManager tm = (TelephonyManager) HostManager.this.getSystemService(Context.TELEPHONY_SERVICE);
                int callState = tm.getCallState();
                if (callState == TelephonyManager.CALL_STATE_IDLE) {
                    Log.d(TAG, "Call state is CALL_STATE_IDLE, sync with B (NO CALL ACTIVITY)");
                } else if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    Log.d(TAG, "Call state is CALL_STATE_OFFHOOK, no sync with B (IN CALL)");
                    return;
                } else if (callState == TelephonyManager.CALL_STATE_RINGING) {
                    Log.d(TAG, "Call state is CALL_STATE_RINGING, no sync with B (INCOMMING CALL)");
                    return;
                }
                /* Syncronize datetime forced */
                if (allConnectedDeviceInfo != null) {
                    int iIdx = 0;
                    int nMaxIdx = allConnectedDeviceInfo.size();

                    if (nMaxIdx > 0) {
                        for (iIdx = 0; iIdx < nMaxIdx; iIdx++) {

                            // Unlike the timezone loop, this loop skips null entries and null IDs
                            // instead of passing them on.
                            DeviceInfo info = allConnectedDeviceInfo.get(iIdx);
                            if (info == null) {
                                Log.d(TAG, "mTimeDateLocaleBroadcastReceiver info is null");
                                continue;
                            }

                            deviceID = info.getDeviceID();
                            if (deviceID == null) {
                                Log.d(TAG, "mTimeDateLocaleBroadcastReceiver deviceID is null");
                                continue;
                            }

                            Log.d(TAG, "onReceive DATE_CHANGED or TIME_SET. allConnectedDeviceInfo.size() = " + nMaxIdx + ", deviceID = " + deviceID);
                            TimeJSONReceiver.getInstance().onlySendDateTime(allConnectedDeviceInfo.get(iIdx).getDeviceID());
                            TimeJSONReceiver.getInstance().sendTime1224(allConnectedDeviceInfo.get(iIdx).getDeviceID());
                            getClockDateString(deviceID);

                        }
                    }
                }
                Log.d(TAG, "sened Date,time data to B");
            }
        }
    };

    private final BroadcastReceiver mGPSChangedBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "Broadcast onReceive:" + action);

            ArrayList<DeviceInfo> allConnectedDeviceInfo = startGetAllWearableStatus();
            String deviceID = null;

            if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
                // Only a real change from the stored value is sent. The flag is updated before the
                // loop, so every message carries the new provider state.
                if (isGPSEnabled != mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                    if (allConnectedDeviceInfo != null) {
                        int iIdx = 0;
                        int nMaxIdx = allConnectedDeviceInfo.size();
                        if (nMaxIdx > 0) {
                            for (iIdx = 0; iIdx < nMaxIdx; iIdx++) {
                                deviceID = allConnectedDeviceInfo.get(iIdx).getDeviceID();
                                Log.d(TAG, "onReceive android.intent.action.PROVIDERS_CHANGED. allConnectedDeviceInfo.size() = " + nMaxIdx + ", deviceID = " + deviceID);

                                // Devices whose connected type is 2 are skipped; all others get
                                // the GPS state message.
                                if (ICHostManager.getInstance() != null
                                        && ICHostManager.getInstance().getConnectedType(deviceID) != 2) {
                                    JSONObject msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_GPS_CHANGED_REQ, deviceID, isGPSEnabled);
                                    JSONSender.getInstance().sendNotSecureMessage(msg.toString());
                                }
                            }
                        }
                    }

                }
                // Same check for the network provider, done separately, so one broadcast can send
                // a GPS message, a network message, both or neither.
                if (isWPSEnabled != mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    isWPSEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    if (allConnectedDeviceInfo != null) {
                        int iIdx = 0;
                        int nMaxIdx = allConnectedDeviceInfo.size();
                        if (nMaxIdx > 0) {
                            for (iIdx = 0; iIdx < nMaxIdx; iIdx++) {
                                deviceID = allConnectedDeviceInfo.get(iIdx).getDeviceID();
                                Log.d(TAG, "onReceive android.intent.action.PROVIDERS_CHANGED. allConnectedDeviceInfo.size() = " + nMaxIdx + ", deviceID = " + deviceID);

                                if (ICHostManager.getInstance() != null
                                        && ICHostManager.getInstance().getConnectedType(deviceID) != 2) {
                                    JSONObject msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WPS_CHANGED_REQ, deviceID, isWPSEnabled);
                                    JSONSender.getInstance().sendNotSecureMessage(msg.toString());
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Re-sends the calendar alert, update and share-change broadcasts to the same fixed calendar
     * receiver in this package. Before O its filter is empty, so nothing reaches it.
     */
    private final BroadcastReceiver mCalendarBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            intent.setComponent(new ComponentName(context.getPackageName(), "com.samsung.accessory.saproviders.sacalendar.SACalendarEventsBroadcastReceiver"));
            sendBroadcast(intent);
        }
    };

    /**
     * Turns the implicit alarm broadcast into one explicit intent per target found by CommonUtils
     * and sends each; an empty result sends nothing.
     */
    private final BroadcastReceiver mAlarmBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            List<Intent> explicitIntentList = CommonUtils.convertImplicitToExplicitForBroadCast(context, intent);
            for (Intent i : explicitIntentList) {
                com.samsung.android.hostmanager.log.Log.d(TAG, "onReceive i.action = " + i.getAction());
                sendBroadcast(i);
            }
        }
    };

    /**
     * Address read by the delayed connecting-timeout runnable in isConnected. It is written right
     * before each post, and since the earlier runnable has been removed, it always matches the
     * pending timer.
     */
    private String tempAddress = null;

    /**
     * Connects to the address in the start intent with connection type 1 when one is given.
     * START_NOT_STICKY tells the system not to recreate a killed service just to deliver a null
     * intent, and the null check covers any null that still arrives.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        if (intent != null && intent.hasExtra("device_address_to_connect")) {
            mDeviceAddressToConnect = intent.getStringExtra("device_address_to_connect");
            Log.d(TAG, "AutoSwitch::HostManager is started. mDeviceAddressToConnect = " + mDeviceAddressToConnect);
            startManageConnectionInfo(mDeviceAddressToConnect, 1);
        }

        return START_NOT_STICKY;
    }

    /**
     * Setup order matters: the context and connection manager are set and the proxy initialised
     * before receivers and the observer are registered, because those callbacks call straight into
     * the manager.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        com.samsung.android.hostmanager.log.Log.d(TAG, "G1G2switch::IU:: HostManager is onCreate()");

        mContext = getApplicationContext();
        mWearableConnectionManager = HMApplication.getWearableConnectionMgr();
        // proxyInit(null, -1) prepares the connection manager proxy; isConnected later checks
        // hasProxy to choose between its two paths.
        mWearableConnectionManager.proxyInit(null, -1);
        // The provider states read here are the baseline that mGPSChangedBroadcastReceiver
        // compares later broadcasts against.
        mLocationManager = (LocationManager) HMApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isWPSEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // The three binder singletons get this service as their back-reference before onBind can
        // hand any of them out.
        mIUHostManager = IUHostManager.getInstance();
        mIUHostManager.setmHostManager(this);
        mICHostManager.setmHostManager(this);
        mNSHostManager.setHostManager(this);

        mHMSetupHandler = HMSetupHandler.getInstance();

        // Receiver Related
        registerQConnectReceiver();
        registerTimeDateLocaleChangeReceiver();
        registerGPSChangeReceiver();
        registerCalendarReceiver();
        registerAlarmReceiver();

        // Announces the service start to other components with the service START action.
        sendStartHostMAnagerServiceBroadcast();

        IntentFilter pluginChangeFilter = new IntentFilter();
        pluginChangeFilter.addAction(GlobalConst.ACTION_PLUGIN_CHANGE_NOTI);
        pluginChangeFilter.addAction("com.samsung.android.action.HOST_DATA_CLEARED");
        pluginChangeFilter.addAction("com.samsung.android.gear2plugin.ACTION_PROVIDER_REINSTALL_START");
        pluginChangeFilter.addAction(PMConstant.MOBILE_INATALL_WEBSTORE_ACTION);
        pluginChangeFilter.addAction("com.samsung.android.app.watchmanager.widget.SAPCONNECT");
        pluginChangeFilter.addAction(GlobalConst.ACTION_FOTA_UPDATE_BADGE_COUNT);
        pluginChangeFilter.addAction(GlobalConst.ACTION_START_FOTA_UPDATE);
        pluginChangeFilter.addAction("com.samsung.android.hostmanager.REQUEST_UPDATE_DB");
        pluginChangeFilter.addAction(PMConstant.APP_UPDATE_REQUEST_ACTION);

        // Registered on mContext with ACCESS_UNIFIED_HOST_MANAGER_PERM, so only holders of that
        // permission reach mReceiver. unregisterReceivers later removes it through mContext as
        // well.
        mContext.registerReceiver(mReceiver, pluginChangeFilter,
                ACCESS_UNIFIED_HOST_MANAGER_PERM, null);

        IntentFilter logFilter = new IntentFilter();
        logFilter.addAction(Intent.ACTION_SHUTDOWN);
        logFilter.addAction(GlobalConst.ACTION_BACKUP_LOG);
        mContext.registerReceiver(mLogReceiver, logFilter);

        IntentFilter bluetoothfilter = new IntentFilter();
        bluetoothfilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mContext.registerReceiver(mBluetoothReceiver, bluetoothfilter);


        registerConnectedWearableContentObserver(getApplicationContext());

        if (provider == null) {
            provider = new RegistryDbManagerWithProvider();
        }

        NotificationPackageReceiver.registerReceivers(mContext);
        IntentFilter packageBroadcastFilter = new IntentFilter();
        packageBroadcastFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageBroadcastFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageBroadcastFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageBroadcastFilter.addDataScheme("package");

        // Deferred by one second on a handler created in onCreate, so the settings cleanup in
        // setInitialConnectedValue runs after this method has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setInitialConnectedValue(mContext);
            }
        }, 1000);
        // Resets the install-SPP request flag to "false" on every service creation.
        PushServicePrefUtil.setPrefGenericValue(mContext, PushServicePrefUtil.KEY_REQUEST_INSTALL_SPP, "false");
        BroadcastRegister.registerReceivers(getApplicationContext());

    }

    /**
     * Hands out the binder that matches the bind action. A null action or any other action returns
     * null, so such a bind gets no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "G1G2switch:: onBind()");
        String action = intent.getAction();

        if (action != null) {
            if (action.equals(Constant.INTERFACE_IUHOSTMANAGER)) {
                return mIUHostManager.asBinder();
            } else if (action.equals(Constant.INTERFACE_ICHOSTMANAGER)) {
                return mICHostManager.asBinder();
            } else if (action.equals(Constant.INTERFACE_NSHOSTMANAGER)) {
                return mNSHostManager.asBinder();
            }
        }

        return null;
    }


    /**
     * Reverses onCreate: receivers, then the connection controller, then the settings observer and
     * the BroadcastRegister receivers. The toast is shown through CommonUtils.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        com.samsung.android.hostmanager.log.Log.d(TAG, "G1G2switch:: HostManager is onDestroy()");
        CommonUtils.showToast("HM Destroyed");
        unregisterReceivers();
        Log.d(TAG, "CM::onDestroy()::mWearableConnectionManager.deleteController()");
        mWearableConnectionManager.deleteController();

        getApplicationContext().getContentResolver().unregisterContentObserver(connectedWearableContentObserver);
        BroadcastRegister.unregisterReceivers(getApplicationContext());

        System.gc();
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.e(TAG, "onTrimMemory [" + level + "]");
    }

    /**
     * Builds a registry row for the connected device from its alias and original BT names, the
     * MODEL entry of bnr_deviceinfo and the auto-connection feature flag. The row is written only
     * when isConnected confirms the link, and the intent argument is never read.
     */
    private void setDeviceDBWithConnectedDevice(Context context, Intent intent) {
        RegistryDbManagerWithProvider provider = new RegistryDbManagerWithProvider();
        String deviceId = getConnectedDeviceId();
        if (deviceId == null) {
            return;
        }

        SharedPreferences mSharedPref = HMApplication.getAppContext().getSharedPreferences(
                "bnr_deviceinfo", Context.MODE_PRIVATE);
        boolean supportAutoConnection =
                StatusUtils.isSupportFeatureWearable(deviceId, GlobalConst.DEVICE_FEATURE_WEARABLE_AUTOCONNECTION);
        // The auto-connection feature maps to 1 when supported and 0 otherwise.
        int autoConnection = 0;
        if (supportAutoConnection == true) {
            autoConnection = 1;
        }

        String deviceModel = mSharedPref.getString("MODEL", "");

        // 2 stands for connected and 1 otherwise, but only the value 2 ever reaches the registry
        // below.
        int connected = -1;
        if (isConnected(deviceId) == true) {
            connected = 2;
        } else {
            connected = 1;
        }
        Log.d(TAG, "setDeviceDBWithConnectedDevice()::deviceId = " + deviceId + " connectedValue : " + connected);

        if (connected == 2) {
            // A missing MODEL entry is stored as an empty string. The fifth argument is fixed at 1
            // in every row written here.
            DeviceRegistryData data = new DeviceRegistryData(context.getPackageName(), CommonUtils.getConncectedBTAliasName(deviceId),
                    CommonUtils.getOriginalBTName(deviceId), deviceId, 1, connected, deviceModel,
                    autoConnection);
            provider.addDeviceRegistryData(data, context);
        }
    }


    /**
     * Clears a stale connected_wearable setting left from an earlier run. If the setting names a
     * "gear" device whose ID isConnected does not confirm, both keys are blanked and the registry
     * marks that ID disconnected. If it names one but has no ID, only the name is blanked. Runs
     * one second after onCreate.
     */
    public void setInitialConnectedValue(Context context) {
        Log.d(TAG, "IU::setInitialConnectedValue()");
        String connectedWearableName=null;
        String connectedWearableID=null;
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectedWearableName = com.samsung.android.hostmanager.provider.Settings.System.getString(context.getContentResolver(),
                        "connected_wearable");
            }else{
            connectedWearableName = Settings.System.getString(context.getContentResolver(),
                    "connected_wearable");
        }
        }catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        com.samsung.android.hostmanager.log.Log.d(TAG,
                "IU::setInitialConnectedValue(), connected_wearable = " + connectedWearableName);
        // Any value without "gear" in any letter case, including null, is left as it is.
        if (connectedWearableName != null && (connectedWearableName.toLowerCase().contains("gear"))) {
            try{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                     connectedWearableID = com.samsung.android.hostmanager.provider.Settings.System.getString(context.getContentResolver(),
                            "connected_wearable_id");
                }else{
                connectedWearableID = Settings.System.getString(context.getContentResolver(),
                        "connected_wearable_id");
            }
            }catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            com.samsung.android.hostmanager.log.Log.d(TAG,
                    "connected_wearable : " + connectedWearableName + " id : " + connectedWearableID);
            // An empty ID goes to the else branch, which blanks only the name key.
            if(connectedWearableID != null && (!connectedWearableID.isEmpty())) {
                if (!isConnected(connectedWearableID)) {
                    com.samsung.android.hostmanager.log.Log.d(TAG, "Initialize connected_wearable value");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        com.samsung.android.hostmanager.provider.Settings.System.putString(context.getContentResolver(),
                                "connected_wearable", "");
                        com.samsung.android.hostmanager.provider.Settings.System.putString(context.getContentResolver(),
                                "connected_wearable_id", "");
                        // When CommonUtils' device check passes, the platform table is cleared as
                        // well. Failures there are logged and ignored, so the app provider write
                        // still stands.
                        if(CommonUtils.isSamsungDevice()){
                            try {
                                Settings.System.putString(context.getContentResolver(), "connected_wearable", "");
                                Settings.System.putString(context.getContentResolver(), "connected_wearable_id", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                                com.samsung.android.hostmanager.log.Log.d(TAG, "CM::write setting exeption = " + e.toString());
                            }
                        }
                    } else {
                        Settings.System.putString(context.getContentResolver(), "connected_wearable", "");
                        Settings.System.putString(context.getContentResolver(), "connected_wearable_id", "");
                    }
                    // The registry row for the stale ID is marked disconnected after both settings
                    // stores are cleared.
                    RegistryDbManagerWithProvider.updateDeviceRegistryDisconnected(context, connectedWearableID);
                } else {
                    com.samsung.android.hostmanager.log.Log.d(TAG, "It's actually connected.");
                }
            }else {
                // No ID is available here, so only the name key is blanked, with the same split
                // between app provider and platform table as above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    com.samsung.android.hostmanager.provider.Settings.System.putString(context.getContentResolver(),
                            "connected_wearable", "");
                    if(CommonUtils.isSamsungDevice()){
                    try {
                        Settings.System.putString(context.getContentResolver(), "connected_wearable", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            com.samsung.android.hostmanager.log.Log.d(TAG, "CM::write setting exeption = " + e.toString());
                        }
                    }
                } else {
                    Settings.System.putString(context.getContentResolver(), "connected_wearable", "");
                }
            }
        }
    }

    /**
     * Returns the connected column of the first registry row for the ID, or 0 when no row exists.
     * It reads through the provider field, so onCreate must have run.
     */
    public int getConnectedByDeviceID(String deviceID) {
        Log.d(TAG, "getConnectedByDeviceID: deviceID = " + deviceID);
        int connectStatus = 0;
        List<DeviceRegistryData> deviceList = provider.queryDevicebyDeviceIdRegistryData(deviceID, mContext);

        if (deviceList != null && deviceList.size() > 0) {
            connectStatus = deviceList.get(0).isConnected;
            Log.d(TAG, "getConnectedByDeviceID: connectStatus = " + connectStatus);
        } else {
            Log.d(TAG, "getConnectedByDeviceID: deviceList = " + deviceList);
        }
        return connectStatus;
    }

    /**
     * Returns null when no registry row exists for the ID.
     */
    public String getDeviceNameByDeviceId(String deviceID) {
        DeviceRegistryData registryData = getDeviceRegistryDataByDeviceId(deviceID);

        String deviceName = null;
        if(registryData != null){
            deviceName = registryData.deviceName;
            Log.i(TAG,"getDeviceNameByDeviceId(" + deviceID+") return " + deviceName);
        }
        return deviceName;
    }

    /**
     * Takes the first row when several match and returns null when none do. The query runs with
     * this service as its context.
     */
    public DeviceRegistryData getDeviceRegistryDataByDeviceId(String deviceID) {
        Log.d(TAG, "getDeviceRegistryDataByDeviceId Id : " + deviceID);
        ArrayList<DeviceRegistryData> deviceRegistryData = (ArrayList<DeviceRegistryData>) provider.queryDevicebyDeviceIdRegistryData(deviceID, this);
        if(deviceRegistryData.size() == 0){
            Log.e(TAG,"getDeviceRegistryDataByDeviceId has 0 value");
            return null;
        }
        return deviceRegistryData.get(0);
    }

    /**
     * Returns the package name of the first registry row, or null for a null ID or no rows. It
     * builds its own registry helper and uses the context passed in, not the fields set in
     * onCreate.
     */
    public String getPackageNameByDeviceID(String deviceID, Context context) {
        List<DeviceRegistryData> deviceList = null;
        String packageName = null;

        if (deviceID == null) {
            Log.d(TAG, "getConnectedWearableDeviceID() deviceID = " + deviceID);
            return null;
        }
        deviceList = new RegistryDbManagerWithProvider().queryDevicebyDeviceIdRegistryData(deviceID, context);
        if (deviceList != null && deviceList.size() > 0) {
            packageName = deviceList.get(0).packagename;
        } else {
            Log.d(TAG, "getConnectedWearableDeviceID() deviceID = " + deviceID + " device = " + deviceList);
        }
        return packageName;
    }

    /**
     * Watches the same table that the observer reads: the platform table from M on when
     * CommonUtils' device check passes, the app provider otherwise, and the platform table before
     * M. notifyForDescendants is true.
     */
    private void registerConnectedWearableContentObserver(Context context) {
        Log.d(TAG, "registerConnectedWearableContentObserver");
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(CommonUtils.isSamsungDevice()){
                    context.getContentResolver().registerContentObserver(
                            Settings.System.getUriFor("connected_wearable"),
                            true, connectedWearableContentObserver);
                }else{
                    context.getContentResolver().registerContentObserver(
                            com.samsung.android.hostmanager.provider.Settings.System.getUriFor("connected_wearable"),
                            true, connectedWearableContentObserver);
                }
            } else {
                context.getContentResolver().registerContentObserver(
                        Settings.System.getUriFor("connected_wearable"),
                        true, connectedWearableContentObserver);
            }
        }
    }

    private void sendStartHostMAnagerServiceBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.samsung.android.hostmanager.service.START");
        Log.d(TAG, "sendBroadCastToInstalledReceiver()::com.samsung.android.hostmanager.service.START");
        BroadcastHelper.sendBroadcast(this, intent);

    }

    /**
     * fromDeviceId is not used; the scan is started on the connection manager as a whole.
     */
    public void startScan(String fromDeviceId){
        mWearableConnectionManager.startScan();
    }

    public boolean startGetConnectdCMProxyState() {
        return mWearableConnectionManager.startGetConnectdCMProxyState();
    }

    public void playDisconnectSound(){
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        Log.d(TAG, "AUI mAudioManager.getRingerMode() : " + mAudioManager.getRingerMode());
        if(mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            int callStatus = tm.getCallState();
            int alertOnCall = Settings.System.getInt(mContext.getContentResolver(),
                    "alertoncall_mode", 1);
            Log.d(TAG,  "AUI callStatus : " + callStatus + "  alertOnCall : " + alertOnCall);
            if(callStatus == TelephonyManager.CALL_STATE_IDLE) {
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            }
        }
    }

    /**
     * Merges BT-connected devices, list type 6, and then SCS-connected ones, list type 0, into a
     * new list, so an address found in both lists appears twice. The last flag of each entry is
     * false, while startGetAllBondedWearableDevices puts the real connected state there.
     */
    public ArrayList<ConnectionManagerDeviceInfo> startGetConnectedWearableDevices() {
        ArrayList<ConnectionManagerDeviceInfo> connectedWerableDeviceList = new ArrayList<ConnectionManagerDeviceInfo>();
        Log.d(TAG, "CM::startGetConnectedWearableDevices() - mProxy is not null");

        // 6: BT connections, 0: SCS connections
        ArrayList<ScmWearableDevice>scmBTWearableList = mWearableConnectionManager.getConnectedDeviceList(6);
        ArrayList<ScmWearableDevice>scmSCSWearableList = mWearableConnectionManager.getConnectedDeviceList(0);
        int btConnectedCount = 0, scsConnectedCount = 0;

        if (scmBTWearableList !=null) {
            btConnectedCount = scmBTWearableList.size();
        }
        if (scmSCSWearableList != null) {
            scsConnectedCount = scmSCSWearableList.size();
        }

        if(btConnectedCount >0&& scmBTWearableList !=null) {
            for (ScmWearableDevice device : scmBTWearableList) {
                Log.d(TAG, "CM::startGetConnectedWearableDevices() - BT ConnectedDevice = " + device.getBTAddress());
                ConnectionManagerDeviceInfo conDevice = new ConnectionManagerDeviceInfo();
                conDevice.setConnectionManagerDeviceInfo(device.getBTAddress(), device.getBTName(),
                        device.getBTCOD(), true, false);
                connectedWerableDeviceList.add(conDevice);
            }
        }
        if(scsConnectedCount >0&& scmSCSWearableList !=null) {
            for (ScmWearableDevice device : scmSCSWearableList) {
                Log.d(TAG, "CM::startGetConnectedWearableDevices() - SCS ConnectedDevice = " + device.getBTAddress());
                ConnectionManagerDeviceInfo conDevice = new ConnectionManagerDeviceInfo();
                conDevice.setConnectionManagerDeviceInfo(device.getBTAddress(), device.getBTName(),
                        device.getBTCOD(), true, false);
                connectedWerableDeviceList.add(conDevice);
            }
        }
        return connectedWerableDeviceList;
    }

    /**
     * Lists every bonded device once and sets its last flag true when the address is in the BT
     * connected list or, failing that, the SCS list. The result is empty when the bonded list is
     * null or empty.
     */
    public ArrayList<ConnectionManagerDeviceInfo> startGetAllBondedWearableDevices() {
        ArrayList<ConnectionManagerDeviceInfo> allBondedWerableDeviceList = new ArrayList<ConnectionManagerDeviceInfo>();
        Log.d(TAG, "CM::startGetAllBondedWearableDevices() - mProxy is not null");

        ArrayList<ScmWearableDevice> sbcBondedWearableDeviceList = mWearableConnectionManager.getBondedDeviceList();

        ArrayList<ScmWearableDevice>scmBTWearableList = mWearableConnectionManager.getConnectedDeviceList(6);
        ArrayList<ScmWearableDevice>scmSCSWearableList = mWearableConnectionManager.getConnectedDeviceList(0);

        if (sbcBondedWearableDeviceList != null ) {
            Log.d(TAG, "startGetAllBondedWearableDevices() - sbcBondedWearableDeviceList is not null");
            if (sbcBondedWearableDeviceList.size() == 0) {
                Log.d(TAG, "startGetAllBondedWearableDevices() - No Bonded Device");
            } else {
                Log.d(TAG, "startGetAllBondedWearableDevices() - sbcBondedWearableDeviceList = " + sbcBondedWearableDeviceList.size());
                // Both connected lists must be non-null whenever at least one bonded device
                // exists, because size() is called on them without a check.
                int btCount = scmBTWearableList.size();
                int scsCount = scmSCSWearableList.size();
                for (ScmWearableDevice bonDevice : sbcBondedWearableDeviceList) {
                    boolean isConnected = false;
                    ConnectionManagerDeviceInfo conDevice = new ConnectionManagerDeviceInfo();
                    if(btCount != 0) {
                        for (ScmWearableDevice device : scmBTWearableList) {
                            if(device.getBTAddress().equals(bonDevice.getBTAddress())) {
                                Log.d(TAG, "CM::startGetAllBondedWearableDevices() - ConnectedDevice = " + device.getBTAddress());
                                isConnected = true;
                                break;
                            }
                        }
                    }
                    // SCS is searched only when no BT match was found for this bonded device.
                    if(!isConnected) {
                        if (scsCount != 0) {
                            for (ScmWearableDevice scsDevice : scmSCSWearableList) {
                                if (scsDevice.getBTAddress().equals(bonDevice.getBTAddress())) {
                                    Log.d(TAG, "CM::startGetAllBondedWearableDevices() - SCS ConnectedDevice = " + scsDevice.getBTAddress());
                                    isConnected = true;
                                    break;
                                }
                            }
                        }
                    }
                    conDevice.setConnectionManagerDeviceInfo(bonDevice.getBTAddress(), bonDevice.getBTName(),
                                    bonDevice.getBTCOD(), true, isConnected);
                    allBondedWerableDeviceList.add(conDevice);
                }
            }
        }
        return allBondedWerableDeviceList;
    }

    // Returns 1 when connected over BT, 2 over SCS, -1 otherwise.
    public int startGetConnectedWearableType(String BTAddress) {
        Log.d(TAG, "isConnected()::startGetConnectedWearableType(BTAddress) " + "BTAddress = " + BTAddress);
        int connectedWearableType = -1;
        ArrayList<ScmWearableDevice> wearableDeviceList = new ArrayList<ScmWearableDevice>();

        // A null address or missing connection manager leaves -1. BT is checked first and returns
        // at once, so an address in both lists reports 1.
        if (mWearableConnectionManager != null && BTAddress != null) {
            wearableDeviceList = mWearableConnectionManager.getConnectedDeviceList(6);
            Log.d(TAG, "startGetConnectedWearableType(BTAddress) BT Type.");
            if (wearableDeviceList != null && wearableDeviceList.size() != 0) {
                for (ScmWearableDevice device : wearableDeviceList) {
                    Log.d(TAG, "isConnected()::startGetConnectedWearableType(BTAdress, BT) = " + device.getBTAddress());
                    if (BTAddress.equals(device.getBTAddress()) == true) {
                        return 1;
                    }
                }
            }
            wearableDeviceList = mWearableConnectionManager.getConnectedDeviceList(0);
            Log.d(TAG, "startGetConnectedWearableType(BTAddress) SCS Type.");
            if (wearableDeviceList != null && wearableDeviceList.size() != 0) {
                for (ScmWearableDevice device : wearableDeviceList) {
                    Log.d(TAG, "isConnected()::startGetConnectedWearableType(BTAdress, SCS) = " + device.getBTAddress());
                    if (BTAddress.equals(device.getBTAddress()) == true) {
                        connectedWearableType = 2;
                        break;
                    }
                }
            }
        }
        return connectedWearableType;
    }

    /**
     * ID of the connected device of type "Gear" from the device factory; it may be null, which
     * setDeviceDBWithConnectedDevice checks for.
     */
    public String getConnectedDeviceId() {
        return WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
    }

    /**
     * Reads the first registry row for the ID and returns one field chosen by purpose. An unknown
     * purpose or no row gives null.
     */
    public String getConnectedDeviceInfo(String deviceId, String purpose) {
        String value = null;
        List<DeviceRegistryData> data = new RegistryDbManagerWithProvider().
                queryDevicebyDeviceIdRegistryData(deviceId, this.mContext);
        if(data.isEmpty()) return value;
        switch (purpose) {
            case "connected_wearable_device_name":
                value = data.get(0).deviceModelName;
                break;
            case "wearable_package_name":
                value = data.get(0).packagename;
                break;
            case "wearable_device_name":
                value = data.get(0).deviceName;
                break;
            case "wearable_connect_type":
                // For an ID connected only over SCS the value is that ID followed by "#2"; when it
                // is not connected it ends in "#-1".
                value = deviceId + "#" + startGetConnectedWearableType(deviceId);
                break;
            default:
                break;
        }
        return value;
    }
    
    /**
     * Returns the status manager's sync result, or false when the device is unsupported, has no
     * device manager or no status manager.
     */
    public boolean startSyncWearableStatus(String deviceId) {
        IStatusManager statusManager = null;
        try {
            WearableDeviceFactory factory = WearableDeviceFactory.getInstance();
            DeviceManager deviceManager = factory.getDeviceManager(deviceId);
            if(deviceManager != null) {
                statusManager = deviceManager.getStatusManager();
            }else{
                Log.e(TAG, "ST::startSyncWearableStatus()::deviceManager is null");
            }
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        if(statusManager != null) {
            return statusManager.syncWearableStatus();
        }else{
            Log.e(TAG, "ST::startSyncWearableStatus()::statusManager is null");
        }
        return false;
    }    
    
    public boolean startBackupWearable(String deviceId, String bnrMode, int option) {
        // With no backup-restore manager the result is false. Otherwise an empty mode or "SCloud"
        // runs appDataBackup and reports true. Any other mode returns backupWearable's own
        // result. bnrMode must be non-null.
        IBackupRestoreManager brm = getBnRManager(deviceId);
        if (brm == null) {
            return false;
        }
        if (bnrMode.length() == 0 || bnrMode.equals("SCloud")) {
            brm.appDataBackup(deviceId, option);
        } else {
            return brm.backupWearable(deviceId, bnrMode, option);
        }
        return true;
    }

    /**
     * True only when the backup subfolder for this device's type exists on internal storage,
     * whatever it contains; false without a backup-restore manager.
     */
    public boolean isBackupAvailable(String deviceId) {
        IBackupRestoreManager brm = getBnRManager(deviceId);
        if (brm == null) {
            return false;
        }
        String DeviceTypeBackupfolderPath = BackupRestoreUtils.getInternalPathForDeviceTypeBackupSubFolder(mContext, brm);
        File directory = new File(DeviceTypeBackupfolderPath);
        return directory.exists();
    }    
    
    /**
     * False when the sender has no package manager; otherwise the result of installApp, whose
     * third argument is always null here.
     */
    public boolean startInstallApp(String senderDeviceId, String appPath, int executionMode) {
        Log.d(PM_TAG, TAG + ": startInstallApp()" + senderDeviceId + " ,apppath:" + appPath);
        boolean result = false;
        IPackageManager packageManager = getPackageManager(senderDeviceId);
        if (packageManager != null) {
            result = packageManager.installApp(senderDeviceId, appPath, null, executionMode);
        }
        return result;
    }    
    
    public boolean startUninstallWatchFace(String senderDeviceId, String packageName, String clockType) {
        Log.d(PM_TAG, TAG + ": startUninstallWatchFace()" + senderDeviceId + " ,packageName:" + packageName + " ,clockType:" + clockType);
        return ClockSettingsJSONReceiver.getInstance().uninstallWatchFace(senderDeviceId, packageName, clockType);
    }    
    
    /**
     * False when the sender has no package manager; the fourth uninstallApp argument is always
     * false here.
     */
    public boolean startUninstallApp(String senderDeviceId, String packageName, int executionMode) {
        Log.d(PM_TAG, TAG + ": startUninstallApp()" + senderDeviceId + " ,packageName:" + packageName);
        boolean result = false;
        IPackageManager packageManager = getPackageManager(senderDeviceId);
        if (packageManager != null) {
            result = packageManager.uninstallApp(senderDeviceId, packageName, executionMode, false);
        }
        return result;
    }    
    
    public boolean startUpdateApp(int senderDeviceId, int appVersion) {
        Log.d(PM_TAG, TAG + ": startUpdateApp()" + senderDeviceId + " ,appVersion:" + appVersion);
        return false;
    }
    
    // 1: connect, 2: disconnect, 3: change connection, 4: connect by device picker
    private void printConntype(int conntype) {
        switch (conntype) {
        case 1:
            Log.d(TAG, "CM::startManageConnectionInfo() conntype is CONNECT");
            break;
        case 2:
            Log.d(TAG, "CM::startManageConnectionInfo() conntype is DISCONNECT");
            break;
        case 3:
            Log.d(TAG, "CM::startManageConnectionInfo() conntype is CHANGECONNECTION");
            break;
        case 4:
            Log.d(TAG, "CM::startManageConnectionInfo() conntype is CONNECT_BY_DEVICE_PICKER");
            break;
        }
    }
    /**
     * -1 clears the connection type held in SAPHolder; startManageConnectionInfo stores a new one
     * only when the manager returns 0.
     */
    public void initConnType() {
        Log.d(TAG ,  "initConnType()");
        SAPHolder.setHostManagerConnectionType(-1);
    }

    /**
     * Returns -1 without a connection manager, and otherwise whatever turnOffACMode reports.
     */
    public int turnOffACMode(String connectedWearbaleAddress, boolean connectFlag){
        int connResult = -1;
        if(mWearableConnectionManager != null) {
            connResult = mWearableConnectionManager.turnOffACMode(connectedWearbaleAddress, connectFlag);
        }
        com.samsung.android.hostmanager.log.Log.d(TAG, "CM::HostManager.turnOffACMode() connResult = " + connResult);
        return connResult;
    }


    /**
     * Start to manage connection information with CM Service
     * @param address Address of device to manage
     * @param conn_type Connection type for manage
     * @return Whether start manage with CM Success or not
     */
    public int startManageConnectionInfo(String address, int conn_type){
        printConntype(conn_type);
        // Reset the connected wearable settings when they do not name a Gear device
        if(conn_type == 1 || conn_type == 4 || conn_type == 6 ){
            // Read from the app provider from M on and from the platform table before that; a
            // missing setting leaves null, and nothing is rewritten.
            String writerelay = null;
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    writerelay = com.samsung.android.hostmanager.provider.Settings.System.getString(getContentResolver(), "connected_wearable");
                } else {
                    writerelay = android.provider.Settings.System.getString(getContentResolver(), "connected_wearable");
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            if(writerelay!=null){
                if(!writerelay.toLowerCase().contains("gear")){
                    Log.d("CrossConnection","StartManageConnectionInfo, Write Gear");
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                        // The name is set to "Gear2" and then to empty at once, and the ID is
                        // emptied, so both keys end up empty. Neither written value reaches the
                        // observer's disconnect path, which ignores empty values and values
                        // containing "gear".
                        com.samsung.android.hostmanager.provider.Settings.System.putString(getContentResolver(), "connected_wearable", "Gear2");
                        com.samsung.android.hostmanager.provider.Settings.System.putString(getContentResolver(), "connected_wearable", "");
                        com.samsung.android.hostmanager.provider.Settings.System.putString(getContentResolver(), "connected_wearable_id", "");

                        if(CommonUtils.isSamsungDevice()){
                            try {
                                android.provider.Settings.System.putString(getContentResolver(), "connected_wearable", "Gear2");
                                android.provider.Settings.System.putString(getContentResolver(), "connected_wearable", "");
                                android.provider.Settings.System.putString(getContentResolver(), "connected_wearable_id", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                                com.samsung.android.hostmanager.log.Log.d(TAG, "CM::write setting exeption = "+e.toString());
                            }
                        }
                    }else{
                        android.provider.Settings.System.putString(getContentResolver(), "connected_wearable", "Gear2");
                        android.provider.Settings.System.putString(getContentResolver(), "connected_wearable", "");
                        android.provider.Settings.System.putString(getContentResolver(), "connected_wearable_id", "");
                    }
                }
            }
        }
        // -1 is returned when the manager is missing or rejects the address with
        // InvalidBTAddressException; a result of 0 records the connection type in SAPHolder.
        int connResult = -1;
        if(mWearableConnectionManager != null){
            try {
                connResult = mWearableConnectionManager.manageConnectionInfo(address, conn_type);
                if(connResult == 0){
                    SAPHolder.setHostManagerConnectionType(conn_type);
                }
            } catch (InvalidBTAddressException e) {
                e.printStackTrace();
            }
        }
        com.samsung.android.hostmanager.log.Log.d(TAG,"CM::startManageConnectionInfo() connResult = " + connResult);

        return connResult;
    }

    public void setAutoSwitchOffOn(String address, boolean connectSwitch){
        if(mWearableConnectionManager != null ){
            mWearableConnectionManager.setAutoSwitchOffOn(address, connectSwitch);
        }
    }


    /** 
     * Start to manage setup information
     * @param settingsList
     * @param deviceID
     * @return
     */
    public boolean startManageSetupInfo(int settingsList, String deviceID){ 
        // Returns false on every path. A null or empty ID stops before the setup manager is looked
        // up; otherwise manageSetupInfo runs for the given category first.
        Log.d(TAG, "startManageSetupInfo() deviceID = " + deviceID);
        if(deviceID == null || (deviceID != null && deviceID.length() < 1)){
            return false;
        }
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startManageSetupInfo() setupmgr = " + setupMgr + ", deviceID = " + deviceID);
        setupMgr.manageSetupInfo(settingsList);
        return false;
    }

    /**
     * Get Status of all connected Wearable.
     * @return list of device information
     */
    public ArrayList<DeviceInfo> startGetAllWearableStatus(){
        ArrayList<DeviceInfo> infoList = null;

        Log.i(TAG, "ST::startGetAllWearableStatus()");
        // The list may be null; each receiver in this class checks for that before looping over
        // it.
        if (mICHostManager != null) {
            infoList = mICHostManager.getAllWearableStatus();
        }else{
            Log.e(TAG, "ST::startGetAllWearableStatus()::mICHostManager is null");
        }

        return infoList;
    }
    
    /**
     * Get Status of a specific, connected Wearable.
     * @param deviceID
     * @return device information
     */
    public DeviceInfo startGetWearableStatus(String deviceID){
        DeviceInfo info = null;

        Log.i(TAG, "ST::startGetWearableStatus()::deviceId="+deviceID);
        if (mICHostManager != null) {
            info = mICHostManager.getWearableStatus(deviceID);
        }else{
            Log.e(TAG, "ST::startGetWearableStatus()::mICHostManager is null");
        }
        
        
        return info;
    }

    /**
     * Get status of HostManager.
     * @return device information
     */
    public DeviceInfo startGetHostStatus(){
        DeviceInfo info = null;

        Log.i(TAG, "ST::startGetHostStatus()");
        if (mICHostManager != null) {
            info = mICHostManager.getHostStatus();
        }else{
            Log.e(TAG, "ST::startGetHostStatus()::mICHostManager is null");
        }

        return info;
    }
    
    /**
     * Cancels the file transfer with this transaction ID on that device through ICHostManager.
     */
    public void cancelFileonSending(int TrID, String deviceID) {
        mICHostManager.cancelFileonSending(TrID, deviceID);
    }
    
    /**
     * Get ClockSetup Data.
     * @param deviceID : deviceID
     * @return
     */
    public ArrayList<ClocksSetup> startGetClockSetup(String deviceID){
        
        Log.i(TAG, "startGetClockSetup() - deviceID : " + deviceID);
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        // Returns null when the device has no setup manager.
        if (setupMgr != null) {
            return setupMgr.getClockSetupList();
        }
        return null;
        
    }
    
    /**
     * Get ClockOrderSetup Data.
     * @param deviceID : deviceID
     * @return
     */
    public ArrayList<ClocksOrderSetup> startGetClockOrderSetup(String deviceID) {

        Log.i(TAG, "startGetClockOrderSetup() - deviceID : " + deviceID);
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        // If the setup manager has no device setup yet, every category from 1 to
        // MAX_SETUP_CATEGORY minus 1 except CLOCKS_ORDER_SETUP is reloaded before the order list
        // is read.
        if (setupMgr != null && setupMgr.getDeviceSetup() == null) {
            Log.e(TAG, "startGetClockOrderSetup() setupmgr.getDeviceSetup() is Null!. start Re-fill DeviceSetup data....");
            for (int i = 1; i < GlobalConst.MAX_SETUP_CATEGORY; i++) {
                if (i != GlobalConst.CLOCKS_ORDER_SETUP) {
                    setupMgr.manageSetupInfo(i);
                }
            }
            Log.e(TAG, "startGetClockSetup() setupmgr.getDeviceSetup() is Null!. end Re-fill Done. setupmgr.getDeviceSetup() is " + setupMgr.getDeviceSetup());
        }   
        if (setupMgr != null) {
            return setupMgr.getClockOrderSetupList();
        }
        return null;
    }
    
    /**
     * Run recovery clocklist  
     * @param deviceID : deviceID
     */
    public void startRecoveryClockslist(String deviceID) {

        // Loads the clock list from the saved file when it exists and is non-empty. Otherwise an
        // empty file is deleted, and in both failure cases the wearable is asked for its clock
        // list.
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startRecoveryClockslist() setupmgr = " + setupMgr + ", deviceID = " + deviceID);  
        if (setupMgr != null) {
            String clockPath = setupMgr.getDataFullPath() +GlobalConst.XML_CLOCKLIST;
            File file = new File(clockPath);
            // Both conditions must hold to load from file: the file exists and its length is not
            // 0.
            if (file.exists() && file.length() != 0) {
                setupMgr.getDeviceSetup().setSetupDataFromFile(GlobalConst.XML_CLOCKLIST);
            } else {
                if (file.exists() == false) {
                    Log.e(TAG, "clocklist.xml is not exist!!!");
                } else if (file.length() == 0) {
                    Log.e(TAG, "clocklist.xml length is 0!!!");
                    // The zero-length file is removed before the request goes out, so a later call
                    // falls into the missing-file case.
                    file.delete();
                }
                Log.e(TAG, "send mgr_clockslist_req!!!");
                JSONObject jsonObj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_CLOCKSLIST_REQ, deviceID);
                JSONSender.getInstance().sendNotSecureMessage(jsonObj.toString());
            }

        }       

    }

    /**
     * Stores the change in the setup manager first, then sends it to the wearable through
     * requestChangeSettings. The smart value read afterwards only goes to the log.
     */
    public void startSetSettingsSetup(String deviceID, String tag, String value) {
        boolean smart = false;
        Log.d(TAG, "deviceID : " + deviceID + " , tag : " + tag + " , value : " + value);
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startSetSettingsSetup() setupmgr = " + setupMgr + ", deviceID = " + deviceID);
        if (setupMgr != null) {
            setupMgr.setChangedSettingsSetup(tag, value);
            requestChangeSettings(deviceID, tag, value);           
            
            Log.d(TAG, "mSetupManager is not null");
            SettingsSetup settingSetup = setupMgr.getSettingsSetup();
            
            if (settingSetup != null) {
                Log.d(TAG, "settingSetup is not null");
                smart = settingSetup.getSmart();
            }
        }

        Log.d(TAG, "smart relay value = " + smart);
    }
    
    /**
     * Get the watch's settings setup, or null when the device has no setup manager.
     */
    public SettingsSetup startGetSettingsSetup(String deviceID) {
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        return setupMgr == null ? null : setupMgr.getSettingsSetup();
    }

    /**
     * Get MyAppsSetup List
     * @param deviceID device serial number
     * @return MyAppslist
     */
    public ArrayList<MyAppsSetup> startGetMyAppsSetup(String deviceID) {

        // Requires the device to have a setup manager. With no device setup, all categories but
        // CLOCKS_SETUP are reloaded; with a null or empty list, only MYAPPS_SETUP is. The list is
        // then read again, so the earlier read is never returned.
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startGetMyAppsSetup() setupmgr = " + setupMgr + ", deviceID = " + deviceID);
        ArrayList<MyAppsSetup> myappslist = setupMgr.getMyAppsSetupList();
        if (setupMgr.getDeviceSetup() == null) {
            Log.e(TAG, "startGetMyAppsSetup() setupmgr.getDeviceSetup() is Null!. start Re-fill DeviceSetup data....");
            for (int i = 1; i < GlobalConst.MAX_SETUP_CATEGORY; i++) {
                if (i != GlobalConst.CLOCKS_SETUP) {
                    setupMgr.manageSetupInfo(i);
                }
            }
            Log.e(TAG, "startGetMyAppsSetup() setupmgr.getDeviceSetup() is Null!. end Re-fill Done. setupmgr.getDeviceSetup() is " + setupMgr.getDeviceSetup());
        } else if (myappslist == null || (myappslist != null && myappslist.size() < 1)) {
            Log.e(TAG, "startGetMyAppsSetup() setupmgr.getDeviceSetup() is Null!. start Re-fill. myappslist = " + myappslist);
            setupMgr.manageSetupInfo(GlobalConst.MYAPPS_SETUP);
            Log.e(TAG, "startGetMyAppsSetup() setupmgr.getDeviceSetup() is Null!. end Re-fill Done. myappslist = " + myappslist + (myappslist != null ? "myappslist size is " + myappslist.size() : "myappslist is Null !!") );
        } 
        return setupMgr.getMyAppsSetupList();
        
    }
    
    /**
     * Get Fonts Setup List
     * @param deviceID device serial number
     * @return Fonts FontsSetup List
     */    
    public ArrayList<FontsSetup> startGetFontsSetup(String deviceID) {

        // With no device setup, all categories except CLOCKS_SETUP are reloaded before the font
        // list is read; the device must have a setup manager.
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startGetFontsSetup() setupmgr = " + setupMgr + ", deviceID = " + deviceID);  
        if (setupMgr.getDeviceSetup() == null) {
            Log.e(TAG, "startGetFontsSetup() setupmgr.getDeviceSetup() is Null!. start Re-fill DeviceSetup data....");
            for (int i = 1; i < GlobalConst.MAX_SETUP_CATEGORY; i++) {
                if (i != GlobalConst.CLOCKS_SETUP) {
                    setupMgr.manageSetupInfo(i);
                }
            }
            Log.e(TAG, "startGetFontsSetup() setupmgr.getDeviceSetup() is Null!. end Re-fill Done. setupmgr.getDeviceSetup() is " + setupMgr.getDeviceSetup());
        }   
        
        return setupMgr.getFontsSetupList();
        
    }

    /**
     * Get TTSSetup List
     * @param deviceID device serial number
     * @return TTSSetup List
     */    
    public ArrayList<TTSSetup> startGetTTSSetup(String deviceID) {

        // Same reload rule as the font getter, then the TTS list is returned; the device must have
        // a setup manager.
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startGetTTSSetup() setupmgr = " + setupMgr + ", deviceID = " + deviceID);    
        if (setupMgr.getDeviceSetup() == null) {
            Log.e(TAG, "startGetTTSSetup() setupmgr.getDeviceSetup() is Null!. start Re-fill DeviceSetup data....");
            for (int i = 1; i < GlobalConst.MAX_SETUP_CATEGORY; i++) {
                if (i != GlobalConst.CLOCKS_SETUP) {
                    setupMgr.manageSetupInfo(i);
                }
            }
            Log.e(TAG, "startGetTTSSetup() setupmgr.getDeviceSetup() is Null!. end Re-fill Done. setupmgr.getDeviceSetup() is " + setupMgr.getDeviceSetup());
        }   
        
        return setupMgr.getTTSSetupList();
        
    }
    
    /**
     * Get IMESetup List
     * @param deviceID device serial number
     * @return IMESetup List
     */
    public ArrayList<IMESetup> startGetIMESetup(String deviceID) {

        // Same reload rule again, here ahead of the IME list; the device must have a setup
        // manager.
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startGetIMESetup() setupmgr = " + setupMgr + ", deviceID = " + deviceID);

        if (setupMgr.getDeviceSetup() == null) {
            Log.e(TAG, "startGetIMESetup() setupmgr.getDeviceSetup() is Null!. start Re-fill DeviceSetup data....");
            for (int i = 1; i < GlobalConst.MAX_SETUP_CATEGORY; i++) {
                if (i != GlobalConst.CLOCKS_SETUP) {
                    setupMgr.manageSetupInfo(i);
                }
            }
            Log.e(TAG, "startGetIMESetup() setupmgr.getDeviceSetup() is Null!. end Re-fill Done. setupmgr.getDeviceSetup() is "
                    + setupMgr.getDeviceSetup());
        }

        return setupMgr.getIMESetupList();

    }

    /**
     * Get AppsOrderSetup List
     * @param deviceID device serial number
     * @return AppsOrderSetup List
     */
    public ArrayList<AppsOrderSetup> startGetAppsOrderSetup(String deviceID) {

        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startGetAppsOrderSetup() setupmgr = " + setupMgr + ", deviceID = " + deviceID);
        // Category 7 is reloaded on every call before the list is read, so the order list comes
        // from a fresh load.
        startManageSetupInfo(7, deviceID);
        return setupMgr.getAppsOrderSetupList();

    }    
    
    /**
     * Set Clock List
     * @param deviceID Device Serial Number
     * @param realClockPackageList ClockSetup List
     * @param idleClockPkgName Idle Clock Package Name
     */
    public void startSetClocksSetup(String deviceID, final ArrayList<ClocksSetup> realClockPackageList, String idleClockPkgName){ 

        // Replaces the clock list in the setup manager and writes the clock XML. Any failure,
        // including a device with no setup manager, is caught and printed.
        Log.d(TAG, "HostManager Side clockList(From App) idleClockPkgName = " + idleClockPkgName);

        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startSetClocksSetup() setupmgr = " + setupMgr + ", deviceID = " + deviceID);              
        Log.d(TAG, "startSetClocksSetup() clockList:" +realClockPackageList);
        try {
            setupMgr.setChangedClockSetup(realClockPackageList);
            boolean isScgn = setupMgr.saveClockXML();
            Log.d(TAG, "clocklist.xml is generated : " + isScgn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Set Clock order List
     * @param deviceID Device Serial Number
     * @param clockOrderList ClockOrderSetup List
     */
    public void startSetClocksOrderSetup(String deviceID, final ArrayList<ClocksOrderSetup> clockOrderList) {

        // Unlike startSetClocksSetup, a missing setup manager is logged directly instead of
        // surfacing as a caught exception; the order list is then saved as XML.
        Log.i(TAG, "startSetClocksOrderSetup() - deviceID : " + deviceID);

        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);

        try {
            if (setupMgr != null) {
                setupMgr.setChangedClocksOrderSetup(clockOrderList);
                boolean isXML = setupMgr.saveClocksOrderXML();
                Log.d(TAG, "clock_order.xml is generated : " + isXML);
            } else {
                Log.e(TAG, "setupMgr is null!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Get clock date string
     * @param deviceID device serial number
     */
    public void getClockDateString(String deviceID) {

        Log.d(TAG, "HostManager Side getClockDateString(From App)");

        // The date request carries the phone's current time in milliseconds as decimal text.
        Calendar cal = Calendar.getInstance();
        
        HomeScreenJSONReceiver.getInstance().sendClockDateStringReq(deviceID, String.valueOf(cal.getTimeInMillis()));
    }

    /**
     * Set MyApps List
     * @param deviceID Device Serial Number
     * @param myAppsList MyApps List
     */    
    public void startSetMyAppsSetup(String deviceID, ArrayList<MyAppsSetup> myAppsList){
        
        Log.d(TAG, "startSetMyAppsSetup() HostManager Side myAppsList(From App) deviceID = " + deviceID );
        // A null ID, or a null or empty list, returns without changes; otherwise the list replaces
        // the stored one and the apps XML is written.
        if (deviceID == null) {
            Log.e(TAG, "startSetMyAppsSetup() didn't run. returned!!");
            return;

        } else if (myAppsList == null || (myAppsList != null && myAppsList.size() < 1)) {
            Log.e(TAG, "startSetMyAppsSetup() didn't run. returned!!");
            return;
        } else {
            Log.d(TAG, "startSetMyAppsSetup() HostManager Side myAppsList(From App) size = " + myAppsList.size() + ", deviceID = " + deviceID);
        }
            
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startSetMyAppsSetup() setupmgr = " + setupMgr + ", deviceID = " + deviceID);
        try {
            setupMgr.setChangedMyAppSetup(myAppsList);
            boolean isXML = setupMgr.saveMyAppsXML();
            Log.d(TAG, "wapplist.xml is generated : " + isXML);
        } catch (Exception e) {
            e.printStackTrace();
        }            
        
    }

    /**
     * Set Apps Order List
     * @param deviceID Device Serial Number
     * @param myAppsOrderList AppsOrder List
     */
    public void startSetAppsOrderSetup(String deviceID, ArrayList<AppsOrderSetup> myAppsOrderList){
        
        Log.d(TAG, "startSetAppsOrderSetup() HostManager Side myAppsOrderList(From App) deviceID = " + deviceID );
        // Same guards as startSetMyAppsSetup: a null ID or an empty order list changes nothing.
        if (deviceID == null) {
            Log.e(TAG, "startSetAppsOrderSetup() didn't run. returned!!");
            return;
        } else if (myAppsOrderList == null || (myAppsOrderList != null && myAppsOrderList.size() < 1)) {
            Log.e(TAG, "startSetAppsOrderSetup() didn't run. returned!!");
            return;
        } else {
            Log.d(TAG, "startSetAppsOrderSetup() HostManager Side myAppsOrderList(From App) size = " + myAppsOrderList.size() + ", deviceID = " + deviceID);
        }
            
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startSetAppsOrderSetup() setupmgr = " + setupMgr + ", deviceID = " + deviceID);
        try {
            setupMgr.setChangedAppsOrderSetup(myAppsOrderList);
            boolean isXML = setupMgr.saveAppsOrderXML();
            Log.d(TAG, "apps_order.xml is generated : " + isXML);
        } catch (Exception e) {
            e.printStackTrace();
        }            
        
    }

    /**
     * Set Font List
     * @param deviceID Device Serial Number
     * @param fontsList FontsSetup List
     */    
    public void startSetFontsSetup(String deviceID, ArrayList<FontsSetup> fontsList){  
        
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startSetFontsSetup() setupmgr = " + setupMgr + ", deviceID = " + deviceID);  
        try {
            // Once the font XML is written, the family of the first shown font is sent to the
            // wearable; if no font is shown, nothing is sent.
            setupMgr.setChangedFontSetup(fontsList);
            boolean isXML = setupMgr.saveFontXML();
            Log.d(TAG, "startSetFontsSetup() fontlist.xml is generated : " + isXML);
            if(isXML == true) {
                String fontfamilyName = null;
                ArrayList<FontsSetup> localFontList = setupMgr.getFontsSetupList();
                // Null entries are skipped, and the loop stops at the first font whose shown state
                // is true.
                for (FontsSetup f : localFontList) {
                    if (f != null) {
                        boolean shown = f.getShownState();
                        if (shown) {
                            fontfamilyName = f.getFamilyName();
                            break;
                        }
                    }
                }
                Log.d(TAG, "startSetFontsSetup() idleFontFamilyname is " + fontfamilyName);
                if (fontfamilyName != null) {
                    HomeScreenJSONReceiver.getInstance().sendFontSet(fontfamilyName, deviceID);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }            
        
    }
    

    /**
     * Replaces the TTS list and writes its XML; a missing setup manager ends up in the catch
     * below.
     */
    public void startSetTTSSetup(String deviceID, ArrayList<TTSSetup> mTTSList) {
        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startSetTTSSetup() setupmgr = " + setupmgr + ", deviceID = " + deviceID);
        try {
            /* Update the Java Object */
            setupmgr.setChangedTTSSetup(mTTSList);
            boolean isTTSFileGenerated = setupmgr.saveTTSXML();
            Log.d(TAG, "startSetTTSSetup() ttslist.xml is generated : " + isTTSFileGenerated);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the IME list and writes its XML; a missing setup manager ends up in the catch
     * below.
     */
    public void startSetIMESetup(String deviceID, ArrayList<IMESetup> mIMEList) {
        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG,"startSetTTSSetup() setupmgr = " + setupmgr + ", deviceID = " + deviceID);
        try {
            /* Update the Java Object */
            setupmgr.setChangedIMESetup(mIMEList);
            boolean isIMEFileGenerated = setupmgr.saveIMEXML();
            Log.d(TAG,"startSetIMESetup() imelist.xml is generated : " + isIMEFileGenerated);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only three items are forwarded, matched without regard to letter case; any other tag is
     * stored by startSetSettingsSetup but never sent.
     */
    public void requestChangeSettings(String deviceID, String item, String value) {
        Log.d(TAG, "requestChangeSettings()");
        if ("powerkeydoublepressing".equalsIgnoreCase(item)) {
            SettingsJSONReceiver.getInstance().sendPowerKeyDoublePressing(deviceID, value);
        } else if ("smartrelay".equalsIgnoreCase(item)) {
            SettingsJSONReceiver.getInstance().updateSmartRelay(deviceID, value);
        } else if ("wakeupbygesture".equalsIgnoreCase(item)) {
            SettingsJSONReceiver.getInstance().updateWakeupByGesture(deviceID, value);
        }
    }

    /**
     * Passes the backup request type on only when the device has a backup-restore manager.
     */
    public void onSystemBackupRequest(String deviceID, int type) {
        IBackupRestoreManager bnrManager = getBnRManager(deviceID);
        if (bnrManager != null) {
            bnrManager.onSystemBackupRequest(type);
        }
    }

    /**
     * Maps an app-side message ID to a wearable request. Some cases build JSON here, others hand
     * off to a JSON receiver, broadcast an intent or act locally. A null ID returns before the
     * switch, and unknown IDs do nothing. data means something different per case: raw JSON,
     * boolean text, an error code or a time.
     */
    public void sendJSONDataFromApp(String deviceID, int messageID, String data) {
        JSONObject msg = null;
        com.samsung.android.hostmanager.log.Log.d(TAG, "(HM)HostManager.java::sendJSONDataFromApp() deviceID = " + deviceID + " messageID = " + messageID + " data = " + data);

        if (deviceID == null) {
            Log.d(TAG, "(HM)HostManager.java::sendJSONDataFromApp() DeviceId is null!!!!!");
            return;
        }

        switch (messageID) {
            case GlobalConst.JSON_MESSAGE_FMG_LOCK_GEAR_REQUEST:
                // The app's data is forwarded to the wearable unchanged
                JSONSender.getInstance().sendNotSecureMessage(data);
                break;
            case GlobalConst.JSON_MESSAGE_REQUEST_EULA_SCREEN_LAUNCHED_FROM_APPSIDE:
                msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_EULA_SCREEN_LAUNCHED_REQ, deviceID);
                JSONSender.getInstance().sendNotSecureMessage(msg.toString());
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_EULA_SCREEN_LAUNCHED_FROM_APPSIDE");
                break;
            case GlobalConst.JSON_MESSAGE_REQ_DATESTR_CLOCK_FROM_APPSIDE:
                Log.d(TAG,"sendJSONDataFromApp()"+"::JSON_MESSAGE_REQ_DATESTR_CLOCK_FROM_APPSIDE");

            HomeScreenJSONReceiver.getInstance().sendClockDateStringReq(deviceID, data);
            break;


            case GlobalConst.JSON_MESSAGE_SET_IDLE_CLOCK_FROM_APPSIDE:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_IDLE_CLOCK_FROM_APPSIDE");
            ClockSettingsJSONReceiver.getInstance().sendClockChangeOrder(data, deviceID);
            break;

            case GlobalConst.JSON_MESSAGE_WATCHFACE_UPDATE_REORDER_FROM_APPSIDE:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_WATCHFACE_UPDATE_REORDER_FROM_APPSIDE");
            ClockSettingsJSONReceiver.getInstance().sendClockOrderXml(deviceID);
            break;

            case GlobalConst.JSON_MESSAGE_SET_SETTING_SAFETY_ASSISTANCE_FROM_APPSIDE:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_SETTING_SAFETY_ASSISTANCE_FROM_APPSIDE");
                SettingsJSONReceiver.getInstance().jsonSendSafetyOnOff(data, deviceID, false);
                break;
            case GlobalConst.JSON_MESSAGE_SET_SETTING_SAFETY_ASSISTANCE_FROM_APPSIDE_UNCONDITIONALLY:
                    Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_SETTING_SAFETY_ASSISTANCE_FROM_APPSIDE_UNCONDITIONALLY");
            SettingsJSONReceiver.getInstance().jsonSendSafetyOnOff(data, deviceID, true);
            break;


            case GlobalConst.JSON_MESSAGE_SET_SETTING_POWERKEYDOUBLE_FROM_APPSIDE:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_SETTING_POWERKEYDOUBLE_FROM_APPSIDE");
            SettingsJSONReceiver.getInstance().sendPowerKeyDoublePressing(deviceID, data);
            break;

            case GlobalConst.JSON_MESSAGE_SET_SETTING_GESTURE_FROM_APPSIDE:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_SETTING_GESTURE_FROM_APPSIDE");
            SettingsJSONReceiver.getInstance().updateWakeupByGesture(deviceID, data);
            break;

            case GlobalConst.JSON_MESSAGE_SET_SETTING_SMART_RELAY_FROM_APPSIDE:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_SETTING_SMART_RELAY_FROM_APPSIDE");
            SettingsJSONReceiver.getInstance().updateSmartRelay(deviceID, data);
            break;

            case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_SWIPE_CAPTURE_FROM_APPSIDE:
            SettingsJSONReceiver.getInstance().sendJsonSettingPalmMotionReqMessage(data, deviceID);
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_SWIPE_CAPTURE_FROM_APPSIDE");
            break;

            // The literal 5023 is handled exactly like the palm-motion swipe case before it and
            // differs only in its log text.
            case 5023:
            SettingsJSONReceiver.getInstance().sendJsonSettingPalmMotionReqMessage(data, deviceID);
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_PAUSE_FROM_APPSIDE");
            break;

            case GlobalConst.JSON_MESSAGE_SHOW_ON_GEAR_REQ:
                Log.d(TAG,"sendJSONDataFromApp()::JSON_MESSAGE_SHOW_ON_GEAR_REQ");
            msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SHOW_ON_GEAR_REQ, deviceID, data);
            JSONSender.getInstance().sendNotSecureMessage(msg.toString());
            break;

            case GlobalConst.JSON_MESSAGE_REQUEST_START_FIND_MY_WEARABLE_DEVICE_FROM_APPSIDE:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_FIND_MY_WEARABLE_DEVICE_FROM_APPSIDE");
            JSONObject fmw_msg;
            // The start-alert request carries the fixed string "180", and "true" only when data
            // contains the exact text "callState : true"; any other data sends "false".
            fmw_msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_FIND_MY_WATCH_START_ALERT_REQ,
                    "180",
                    (data.contains("callState : true")) ? "true" : "false",
                    deviceID);
            JSONSender.getInstance().sendNotSecureMessage(fmw_msg.toString());
            break;
            case GlobalConst.JSON_MESSAGE_REQUEST_STOP_FIND_MY_WEARABLE_DEVICE_FROM_APPSIDE:
                // Stopping first broadcasts the stop action so local listeners end the alert, then
                // sends the stop request with "0".
                Intent intent = new Intent();
            intent.setAction("com.samsung.android.app.watchmanager.widget.fromfindmywatchmenu.STOP");
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
            Log.d(TAG,"Send FindMyWatchAlertStop intent!!! ");
            fmw_msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_FIND_MY_WATCH_STOP_ALERT_REQ, "0", deviceID);
            JSONSender.getInstance().sendNotSecureMessage(fmw_msg.toString());
            Log.d(TAG,"sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_FIND_MY_WEARABLE_DEVICE_FROM_APPSIDE");
            break;

            case GlobalConst.JSON_MESSAGE_SEND_REQUEST_WATCHFACE_RESOURCE_FROM_APPSIDE:
                WatchFaceJSONReceiver.getInstance().sendRequestWatchFaceResource(deviceID);
            Log.d(TAG,"sendJSONDataFromApp()::JSON_MESSAGE_SEND_REQUEST_WATCHFACE_RESOURCE_FROM_APPSIDE");
            break;

            case GlobalConst.JSON_MESSAGE_SETTING_SMART_REPLY_FROM_APPSIDE:
                Log.d(TAG,"sendJSONDataFromApp()::JSON_MESSAGE_SETTING_SMART_REPLY_FROM_APPSIDE");
            SettingsJSONReceiver.getInstance().sendJsonSettingSmartReply(deviceID, data);
            break;

            case GlobalConst.JSON_MESSAGE_REQUEST_SEND_HELP_MSG_VOICE_RECORDING_FROM_APPSIDE:
                Log.d(TAG,"sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_SEND_HELP_MSG_VOICE_RECORDING_FROM_APPSIDE");
            break;

            case GlobalConst.JSON_MESSAGE_REQUEST_WEARABLE_LOCATION_FROM_APPSIDE:
                msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_LOCATION_REQ, deviceID, data);
                JSONSender.getInstance().sendNotSecureMessage(msg.toString());
                Log.d(TAG,"sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_WEARABLE_LOCATION_FROM_APPSIDE");
            break;

            case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_MOBILE_NETWORK_FROM_APPSIDE:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_CHANGE_SETTING_MOBILE_NETWORK_FROM_APPSIDE");
            SettingsJSONReceiver.getInstance().sendJsonMobileNetworkReqMessage(data, deviceID);
            break;

            case GlobalConst.JSON_MESSAGE_REQUEST_HANDLE_RESET_GEAR_FROM_APPSIDE:
                com.samsung.android.hostmanager.log.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_HANDLE_RESET_GEAR_FROM_APPSIDE");
            msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_HANDLE_FACTORY_RESET_REQ, deviceID);
            JSONSender.getInstance().sendNotSecureMessage(msg.toString());
            break;


            case GlobalConst.JSON_MESSAGE_REQUEST_WEARABLE_RESET_FROM_APPSIDE:
                msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_RESET_DEVICE_REQ, deviceID);
                JSONSender.getInstance().sendNotSecureMessage(msg.toString());
                com.samsung.android.hostmanager.log.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_WEARABLE_RESET_FROM_APPSIDE");
                break;


            case GlobalConst.JSON_MESSAGE_SYNC_WIFI_AP_DATA_FROM_APPSIDE:
                Log.d(TAG,"sendJSONDataFromApp()::JSON_MESSAGE_SYNC_WIFI_AP_DATA_FROM_APPSIDE "+data);
                // Wi-Fi AP sharing is turned on only where CommonUtils reports Wi-Fi sync support;
                // data is only logged.
                if (CommonUtils.isSupportWifiSync()) {
                    WifiAPCollectorFactory.getWiFiCollectorInstance(HMApplication.getAppContext()).wifiAPShareSettingEnabled(deviceID);
                }
            break;

            case GlobalConst.JSON_MESSAGE_AUTO_SWITCH_CONNECTION:
                Log.d(TAG, "sendJSONDataFromApp()::" + "JSON_MESSAGE_AUTO_SWITCH_CONNECTION");
                // Boolean.valueOf gives true only for "true" in any letter case; anything else,
                // null included, sends false.
                msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_AUTO_SWITCH_CONNECTION_REQ, deviceID, Boolean.valueOf(data));
                JSONSender.getInstance().sendNotSecureMessage(msg.toString());
                break;

            /* -------------- MY APPS START  -------------*/
            case GlobalConst.JSON_MESSAGE_SET_MYAPSS_REORDER_FROM_APPSIDE:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_MYAPSS_REORDER_FROM_APPSIDE");
            	AppsDataJSONReceiver.getInstance().myAppsReorderSaveAndSend(deviceID);
           break;

            /* -------------- MY APPS END  -------------*/

            case GlobalConst.JSON_MESSAGE_SET_FONT_FROM_APPSIDE:
            HomeScreenJSONReceiver.getInstance().sendFontSet(data, deviceID);
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_FONT_FROM_APPSIDE");
            break;


            case GlobalConst.JSON_MESSAGE_SHOW_WHILE_WEARING_GEAR_REQ:
                Log.d(TAG,"sendJSONDataFromApp()::JSON_MESSAGE_SHOW_WHILE_WEARING_GEAR_REQ");
            msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_NOTIFICATION_SHOW_WHILE_WEARING_GEAR_REQ, deviceID, Boolean.valueOf(data));
            JSONSender.getInstance().sendNotSecureMessage(msg.toString());
            break;

            case GlobalConst.JSON_MESSAGE_SET_PRIMARY_CONTACTS_FROM_APPSIDE_NS:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_MGR_NS_PRIMARY_CONTACTLIST_REQ");
                SettingsJSONReceiver.getInstance().sendPrimaryContactsToGear(deviceID,false);
            break;
            case GlobalConst.JSON_MESSAGE_EMAIL_LOGGING_SETTING:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_EMAIL_LOGGING_SETTING");
            BugReportManager.sendReport(HMApplication.getAppContext());
            Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_EMAIL_LOGGING_SETTING ends");
            break;
            case GlobalConst.JSON_MESSAGE_SETTING_AUTO_UPDATE:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SETTING_AUTO_UPDATE");
                AutoUpdateControllerFactory.getInstance().notifyAutoUpdateSettingChanged();
                break;
            case GlobalConst.JSON_MESSAGE_SETTING_AUTO_UPDATE_NOTIFICATION_SETTING:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SETTING_AUTO_UPDATE_NOTIFICATION_SETTING");
                AutoUpdateControllerFactory.getInstance().notifyAutoUpdateNotificationSettingChanged();
                break;

           case GlobalConst.JSON_MESSAGE_APP_USER_AGREEMENT_REQ:
                SettingsJSONReceiver.getInstance().sendJsonUserAgreementRequestToGear(data,deviceID);
                break;
            
            case GlobalConst.JSON_MESSAGE_ACCOUNT_INFO_RES:
                Log.d(TAG,"GS::sendJSONDataFromApp()"+"::JSON_MESSAGE_ACCOUNT_INFO_RES");
                String ACCOUNT_INFO_STATUS = null;
                int errorCode=0;
                try {
                	// data must be an integer error code. A non-numeric value breaks out of the
                	// switch and sends nothing.
                	errorCode = Integer.parseInt(data);	
                }catch (NumberFormatException e) {
					e.printStackTrace();
					break;
				}                
                // 0 sends "success" and any other code "failure"; the code itself is sent as well.
                if(errorCode==0)
                       ACCOUNT_INFO_STATUS = "success";
                else
                       ACCOUNT_INFO_STATUS = "failure";
                msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_ACCOUNT_INFO_RES,ACCOUNT_INFO_STATUS,errorCode, deviceID);
                JSONSender.getInstance().sendNotSecureMessage(msg.toString());
                break;
             
            case GlobalConst.JSON_MESSAGE_APP_USER_AGREEMENT_FMDFMG_REQ:
                SettingsJSONReceiver.getInstance().sendJsonUserAgreementFMDFMGRequestToGear(data,deviceID);
                break;

            case GlobalConst.JSON_MESSAGE_PUSH_APPS_LIST_DISABLED_REQ:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_PUSH_APPS_LIST_DISABLED_REQ");
                PushJSONReceiver.getInstance().sendPushAppsDisabledRequestJSON(deviceID, data);
                break;

            case GlobalConst.JSON_MESSAGE_SET_PSM_OFF:
                Log.d(TAG,"sendJSONDataFromApp()::JSON_MESSAGE_SET_PSM_OFF");
                SettingsJSONReceiver.getInstance().handleUPSModeOffRequest(data,deviceID);
                break;
            case GlobalConst.JSON_MESSAGE_WATCHFACE_REORDER_INFO_REQ_FROM_APPSIDE:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_WATCHFACE_REORDER_INFO_REQ_FROM_APPSIDE");
            ClockSettingsJSONReceiver.getInstance().reqClocksOrderInfo(deviceID);
             break;
             
            // Requests both the clock list and the clock order from the wearable; the list goes
            // over the non-secure channel and the order over the secure one.
            case GlobalConst.JSON_MESSAGE_WATCHFACE_GET_CLOCKLIST_MISMATCH_REQ_FROM_WEARABLE:
                Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_WATCHFACE_GET_CLOCKLIST_MISMATCH_REQ_FROM_WEARABLE");
                
                msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_CLOCKSLIST_REQ, deviceID);
                JSONSender.getInstance().sendNotSecureMessage(msg.toString());
                
                msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_CLOCKS_ORDER_REQ, deviceID);
                JSONSender.getInstance().sendSecureMessage(msg.toString());
                
                break;
                
            default:
                break;
        }
    }


    //***********************
    //JSON handling Receiver

    public void sendSettingResultJSONDataFromAppForInstall(String deviceID, int aMessageID, String clockType, String packageName, String index, String fileName){
        // A null ID shows a short toast on the service context and sends nothing. Only the install
        // message ID forwards the result, and any other ID is ignored.
        Log.d(TAG, "(HM)HostManager.java::sendSettingResultJSONDataFromAppForInstall() deviceID = " + deviceID
                +" messageID = "+aMessageID+" clockType = "+ clockType + " packageName = "+ packageName
                + " label = " + index  +" fileName = "+ fileName);

        if(deviceID == null)
        {
            Log.d(TAG, "(HM)HostManager.java::sendSettingResultJSONDataFromAppForInstall() DeviceId is null!!!!!");
            Toast.makeText(getBaseContext(), "sendSettingResultJSONDataFromAppForInstall deviceID is null!!", Toast.LENGTH_SHORT).show();
        } else {
            if(aMessageID == GlobalConst.JSON_MESSAGE_SEND_SETTING_RESULT_DATA_FOR_INSTALL)
            {
                Log.d(TAG, "sendSettingResultJSONDataFromAppForInstall()::JSON_MESSAGE_SEND_SETTING_RESULT_DATA_FOR_INSTALL");
                ClockSettingsJSONReceiver.getInstance().
                        sendSettingResultXML_Install(clockType, packageName, index, fileName, deviceID);
            }
        }
    }

    /**
     * Same rules as the install variant, but only the modify message ID forwards.
     */
    public void sendSettingResultJSONDataFromAppForModify(String deviceID, int aMessageID, String clockType, String packageName, String index, String fileName){
        Log.d(TAG, "(HM)HostManager.java::sendSettingResultJSONDataFromAppForModify() deviceID = " + deviceID
                +" messageID = "+aMessageID+" clockType = "+ clockType + " packageName = "+ packageName
                + " label = " + index + " fileName = "+ fileName);

        if(deviceID == null)
        {
            Log.d(TAG, "(HM)HostManager.java::sendSettingResultJSONDataFromAppForModify() DeviceId is null!!!!!");
            Toast.makeText(getBaseContext(), "sendSettingResultJSONDataFromAppForModify deviceID is null!!", Toast.LENGTH_SHORT).show();
        } else {
            if(aMessageID == GlobalConst.JSON_MESSAGE_SEND_SETTING_RESULT_DATA_FOR_MODIFY)
            {
                Log.d(TAG, "sendSettingResultJSONDataFromAppForModify()::JSON_MESSAGE_SEND_SETTING_RESULT_DATA_FOR_MODIFY");
                ClockSettingsJSONReceiver.getInstance().
                        sendSettingResultXML_Modify(clockType, packageName, index, fileName, deviceID);
            }
        }
    }

    ///////////////////////
    //Samsung Account

    public void startRequestAuthCode(String deviceID) {
        // Always requests with the fixed GET_AUTH_FOR_GEAR_SA_LOGIN mode; the next method derives
        // the mode from a request code instead.
        com.samsung.android.hostmanager.log.Log.d(TAG, "SA::RL::SCS::startRequestAuthCode()::deviceID=" + deviceID);

        SARequestAppInfo.REQUEST_MODE mode = SARequestAppInfo.
                REQUEST_MODE.GET_AUTH_FOR_GEAR_SA_LOGIN;

        ((SamsungAccountController)SamsungAccountController.getInstance()).requestAuthCode(mode, deviceID);
    }

    /**
     * The request code is turned into a request mode by SARequestAppInfo before the auth code is
     * requested for the device.
     */
    public void startRequestAuthCodeWithReqCode(int request_code, String deviceID) {
        com.samsung.android.hostmanager.log.Log.d(TAG, "SA::RL::SCS::startRequestAuthCodeWithReqId()::deviceID=" + deviceID);

        SARequestAppInfo.REQUEST_MODE requestMode = SARequestAppInfo.requestModeFromCode(request_code);
        ((SamsungAccountController)SamsungAccountController.getInstance()).requestAuthCode(requestMode, deviceID);
    }

    /**
     * Returns at once unless isConnected confirms the device; modes the switch does not list are
     * only logged.
     */
    public void startRequestToken(int request_code, String deviceID) {
        if (!isConnected(deviceID)) {
            com.samsung.android.hostmanager.log.Log.d(TAG, "CM::SCS::startRequestToken() " + deviceID + " is not connected.");
            return;
        }

        SARequestAppInfo.REQUEST_MODE requestMode = SARequestAppInfo.
                requestModeFromCode(request_code);
        com.samsung.android.hostmanager.log.Log.d(TAG, "SCS::GS::startRequestToken() requestMode : " + requestMode.toString());

        SamsungAccountController accountController =
            (SamsungAccountController)SamsungAccountController.getInstance();
        switch(requestMode) {
            case GET_TOKEN_ALL_FOR_SCS:
            case GET_TOKEN_ALL:
                accountController.requestTokenFromUI(requestMode, SARequestAppInfo.SERVICE_ID.HM);
                break;
            case GET_JUST_SEND_WMS_TOKEN:
                accountController.send3GConnectionSettingToWMS();
                break;
            case GET_WMS_TOKEN:
                // falls through to request the wearable token with the SCS mode
                requestMode = SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS;
            // Both this mode and GET_WMS_TOKEN, after it is rewritten, request the wearable token
            // with the second argument 2.
            case GET_WMS_TOKEN_FOR_GEAR_STORE:
                accountController.requestWearableToken(requestMode, 2);
                break;
            case GET_AUTH_FOR_WTS_TOKEN:
                accountController.handleIoTDeviceTokenRequest(deviceID);
                break;
            default:
                Log.d(TAG, "startRequestToken() unknown request mode");
        }
    }

    /**
     * The setting value goes to the account controller without reference to any device.
     */
    public void startRequest3GConnectionSettings(boolean settingValue) {
        com.samsung.android.hostmanager.log.Log.d(TAG, "SCS::startRequest3GConnectionSettings()::settingValue = " + settingValue);
        ((SamsungAccountController)SamsungAccountController.getInstance()).request3GConnectionSettings(settingValue);
    }

    /**
     * deviceID only appears in the log; the returned value comes from the account controller as a
     * whole.
     */
    public boolean startGetThreeGSettingValue(String deviceID) {
        com.samsung.android.hostmanager.log.Log.d(TAG, "SCS::startGetThreeGSettingValue(), deviceID=" + deviceID);
        return ((SamsungAccountController)SamsungAccountController.getInstance()).getThreeGSettingValue();
    }

    ///////////////////////
    //register Broadcast
    private void registerQConnectReceiver() {
        // Registered on the service itself, not on mContext; unregisterReceivers removes it the
        // same way.
        IntentFilter filter = new IntentFilter();
        filter.addAction(QCONNECT_BROADCAST_ACTION_STRING);
        registerReceiver(mHMQConnectBroadcastReceiver, filter);
    }

    private void registerTimeDateLocaleChangeReceiver() {
        // The four actions share one receiver, which tells them apart by action string.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(mTimeDateLocaleBroadcastReceiver, filter);
    }

    /**
     * The only action is PROVIDERS_CHANGED; mGPSChangedBroadcastReceiver reads the providers
     * itself.
     */
    private void registerGPSChangeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(mGPSChangedBroadcastReceiver, filter);
    }

    private void registerCalendarReceiver() {
        // Before O the filter stays empty, so the receiver is registered but no broadcast matches
        // it.
        IntentFilter filter = new IntentFilter();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            filter.addAction("com.android.calendar.SEND_ALERTINFO_ACTION");
            filter.addAction("com.android.calendar.NEED_UPDATE_ACTION");
            filter.addAction("com.sec.android.intent.CHANGE_SHARE");
        }

        registerReceiver(mCalendarBroadcastReceiver, filter);

        // The second filter needs the content data scheme because provider-change broadcasts carry
        // a content URI; before O it is empty as well.
        filter = new IntentFilter();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            filter.addAction(Intent.ACTION_PROVIDER_CHANGED);
            filter.addDataScheme("content");
        }
        registerReceiver(mCalendarBroadcastReceiverForHavingData, filter);
    }

    private void registerAlarmReceiver() {
        // Before O this filter is also empty, so the alarm receiver matches nothing on older
        // releases.
        IntentFilter filter = new IntentFilter();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            filter.addAction("com.samsung.sec.android.clockpackage.alarm.ALARM_STARTED_IN_ALERT");
            filter.addAction("com.samsung.sec.android.clockpackage.alarm.ALARM_STOPPED_IN_ALERT");
        }
        registerReceiver(mAlarmBroadcastReceiver, filter);
    }

    /**
     * Each receiver is removed through the same object it was registered on: the service for the
     * first six, mContext for the last three. The connected device's package and backup managers
     * then drop their own receivers.
     */
    private void unregisterReceivers() {
        unregisterReceiver(mHMQConnectBroadcastReceiver);
        unregisterReceiver(mTimeDateLocaleBroadcastReceiver);
        unregisterReceiver(mGPSChangedBroadcastReceiver);
        unregisterReceiver(mCalendarBroadcastReceiver);
        unregisterReceiver(mCalendarBroadcastReceiverForHavingData);
        unregisterReceiver(mAlarmBroadcastReceiver);
        mContext.unregisterReceiver(mReceiver);
        mContext.unregisterReceiver(mLogReceiver);
        mContext.unregisterReceiver(mBluetoothReceiver);

        // Only the connected device of type "Gear" is used; a null ID gives null managers, which
        // are logged.
        String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        IPackageManager pm = getPackageManager(deviceID);
        if(pm != null) {
            pm.unregisterUnknownSourceReceiver();
            pm.unregisterNetworkReceiver();
        } else {
            Log.d(TAG, "PM instance null");
        }

        // The backup-restore manager gets the setup handler as listener during this lookup, just
        // before its receiver is removed.
        IBackupRestoreManager brm = getBnRManager(deviceID);
        if(brm != null)
            brm.unregisterReceiver();
        else
            Log.e(TAG, "unregisterReceiver BnR Manager NULL !!!!");

        NotificationPackageReceiver.unregisterReceivers(mContext);
    }

    ///////////////////////
    //System Restore
    void startSystemRestore(String deviceID, int filesize) {
        // Package-private; passes the incoming file size to onReadyRestore when the device has a
        // backup-restore manager.
        Log.d(TAG, "startSystemRestore deviceID: [[ " + deviceID + " ]]");
        IBackupRestoreManager brm = getBnRManager(deviceID);
        if(brm != null)
            brm.onReadyRestore(filesize);
        else
            Log.e(TAG, "startSystemRestore BnR Manager NULL !!!!");
    }

    ///////////////////////
    //register gear logs
    public void registerGearLogs(String deviceID) {
        Log.d(TAG, "registerGearLogs deviceID: [[ " + deviceID + " ]]");
        SendLogConnectionSetting.getInstance().registerReceiver(deviceID);
    }

    public boolean getIsEulaPassed() {
        boolean isEulaPassed = ConnectionExchangeJSONReceiver.getInstance().getIsEulaPassed();
        com.samsung.android.hostmanager.log.Log.e(TAG, "uu::getIsEulaPassed()= " + isEulaPassed);
        return isEulaPassed;
    }

    public void sendEULAFinishMessage(String deviceID) {
        // The phone's BT adapter address is sent with the EULA finish, and user data is sent
        // through the account controller afterwards.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String hostBTmacAddress = mBluetoothAdapter.getAddress();

        ConnectionExchangeJSONReceiver.getInstance().setupWizardEULAFinish(hostBTmacAddress, deviceID);

        SamsungAccountController accountController =
            (SamsungAccountController)SamsungAccountController.getInstance();

        accountController.sendUserData(deviceID);
    }

    /**
     * Starts the reset only when the device has a backup-restore manager; otherwise nothing
     * happens.
     */
    public void startReset(final String deviceID) {
        IBackupRestoreManager brm = getBnRManager(deviceID);
        if (brm != null) {
            brm.startReset();
        }
    }

    public boolean getIsRestoreEulaPassNeededDevice(String deviceID) {
        Log.e(TAG, "getIsRestoreEulaPassNeededDevice deviceID:" + deviceID);
        return ConnectionExchangeJSONReceiver.getInstance().getIsRestoreEulaPassNeededDevice(deviceID);
    }

    /**
     * Requires a setup manager. When it knows no mapping, the DEFAULT_PD_CLASSNAME entry of
     * bnr_deviceinfo is returned, or the empty string if that entry is also missing.
     */
    public String getWappListPackageName(String deviceID, String packageName) throws IOException {
        SetupManager useSetupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "getWappListPackageName() setupmgr = " + useSetupMgr + ", deviceID = " + deviceID);
        String returnPackageName = useSetupMgr.getWappListPackageName(packageName);
        if (returnPackageName == null) {
            final String BNR_DEVICEINFO = "bnr_deviceinfo";
            final String DEFAULT_PD_PKGNAME = "DEFAULT_PD_CLASSNAME";
            SharedPreferences pref = getSharedPreferences(BNR_DEVICEINFO, Activity.MODE_PRIVATE);
            returnPackageName = pref.getString(DEFAULT_PD_PKGNAME, "");
        }
        return returnPackageName;
    }

    public String getDefaultPDClassName() {
        final String BNR_DEVICEINFO = "bnr_deviceinfo";
        final String DEFAULT_PD_PKGNAME = "DEFAULT_PD_CLASSNAME";
        SharedPreferences pref = getSharedPreferences(BNR_DEVICEINFO, Activity.MODE_PRIVATE);

        // Same key as the fallback above, but missing reads as null here instead of empty.
        String tmpPackageName = pref.getString(DEFAULT_PD_PKGNAME, null);
        return tmpPackageName;
    }

    public String getDefaultClockPkgName(String deviceID) {
        final String BNR_DEVICEINFO = "bnr_deviceinfo";
        // deviceID is not used; the default clock package comes from the shared bnr_deviceinfo
        // file.
        final String DEFAULT_PKGNAME = "DEFAULT_CLOCK_PKGNAME";
        SharedPreferences pref = getSharedPreferences(BNR_DEVICEINFO, Activity.MODE_PRIVATE);

        String tmpPackageName = pref.getString(DEFAULT_PKGNAME, null);
        return tmpPackageName;
    }

    public byte[] startGetImageByteArray(String deviceID, String packageName) {
        SetupManager useSetupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "getWappListPackageName() setupmgr = " + useSetupMgr + ", deviceID = " + deviceID);
        // Requires a setup manager for the device; the bytes come straight from it.
        byte[] data = useSetupMgr.getImageByteArray(packageName);
        return data;
    }

    /**
     * The socket's connect type selects which connected list to search: 2 searches BT, 16 SCS, and
     * -1 tries BT and then SCS and records the type on the socket. Any other type leaves the list
     * empty and gives false. The socket for the address must exist.
     */
    public boolean isConnectedWithCM(String deviceAddress) {
        Log.d(TAG, "isConnectedWithCM()::deviceAddress = " + deviceAddress);
        boolean isConnectedByCM = false;
        int connectType = -1;

        if(mWearableConnectionManager != null) {
            // getSASocket is called without a null check, so the address must already have a
            // socket in the connection manager.
            connectType = ((WearableConnectionManager)mWearableConnectionManager).getSASocket(deviceAddress).getConnectType();
            Log.d(TAG, "isConnectedWithCM()::connectType = " + connectType);

            ArrayList<ScmWearableDevice> connectionManagerDeviceList = new ArrayList();

            if(connectType == 2) {
                connectionManagerDeviceList = mWearableConnectionManager.getConnectedDeviceList(6);
            } else if(connectType == 16) {
                connectionManagerDeviceList = mWearableConnectionManager.getConnectedDeviceList(0);
            } else if(connectType == -1) {
                // With type -1, a null or non-empty BT list marks the socket 2, even if this
                // address is not in it. An empty BT list falls to SCS, and the socket is marked 16
                // only when SCS is non-empty.
                connectionManagerDeviceList = mWearableConnectionManager.getConnectedDeviceList(6);
                if(connectionManagerDeviceList != null && connectionManagerDeviceList.size() == 0) {
                    Log.d(TAG, "isConnectedWithCM()::BT is not connected");
                    connectionManagerDeviceList = mWearableConnectionManager.getConnectedDeviceList(0);
                    if(connectionManagerDeviceList != null && connectionManagerDeviceList.size() != 0) {
                        ((WearableConnectionManager)mWearableConnectionManager).getSASocket(deviceAddress).setConnectType(16);
                    }
                } else {
                    ((WearableConnectionManager)mWearableConnectionManager).getSASocket(deviceAddress).setConnectType(2);
                }
            }

            if(connectionManagerDeviceList == null) {
                Log.d(TAG, "connectionManagerDeviceList is null");
                return isConnectedByCM;
            } else if (connectionManagerDeviceList != null && connectionManagerDeviceList.size() == 0) {
                return isConnectedByCM;
            } else {
                Log.d(TAG, "isConnectedWithCM()::connectionManagerDeviceList.size() = " + connectionManagerDeviceList.size());
                // The loop does not stop at a match; any entry with this address sets the result
                // true.
                for (ScmWearableDevice d : connectionManagerDeviceList) {
                    if (deviceAddress.equals(d.getBTAddress())) {
                        isConnectedByCM = true;
                        Log.d(TAG, "deviceAddress(" + deviceAddress +") is connected by CM.");
                    }
                }
            }
        } else {
            Log.d(TAG, "mWearableConnectionManager = " + mWearableConnectionManager);
        }

        return isConnectedByCM;
    }

    /**
     * True as soon as any socket has isConnecting set. An exception while iterating is caught and
     * the method goes on to return false.
     */
    public boolean isConnecting() {
        Log.d(TAG, "isConnecting()");

        if(mWearableConnectionManager != null)
        {
            Map<String, HMSAPSASocket> sockets = mWearableConnectionManager.getSASockets();
            if(sockets != null) {
                if(sockets.size() > 0) {
                    try {
                        for (Map.Entry<String, HMSAPSASocket> entry : sockets.entrySet()) {
                            HMSAPSASocket socket = entry.getValue();
                            boolean isConnecting = socket.isConnecting;
                            if (isConnecting) {
                                Log.d(TAG, "CM::already conncting socket = " + socket.getDeviceBTAddress());
                                return isConnecting;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    Log.d(TAG, "isConnecting() sockets.size() is zero");
            } else
                Log.d(TAG, "isConnecting() sockets is null");
        } else
            Log.d(TAG, "isConnecting() mWearableConnectionManager is null");

        Log.d(TAG, "CM::isConnecting() return false");
        return false;
    }

    /**
     * With a proxy, combines the manager's view with the socket's isConnected flag: both true
     * gives true, the socket alone gives false, and both false gives false. The manager alone
     * gives true unless the socket is still connecting. Without a proxy, it reinitialises the
     * provider's connect manager and trusts the socket flag.
     */
    public boolean isConnected(String BTAddress) {
        Log.d(TAG, "BTAddress = " + BTAddress);

        boolean returnValue = false;
        if(mWearableConnectionManager.hasProxy()) {

            boolean isConnectedByCM = isConnectedWithCM(BTAddress);
            // No socket for the address means not connected, whatever the manager reports.
            if(SAPHolder.getSocketByDeviceId(BTAddress) == null) {
                Log.d(TAG, "isConnectedByCM, return false because there is no Socket");
                return returnValue;
            }
            boolean isConnectedByUI = SAPHolder.getSocketByDeviceId(BTAddress).isConnected;
            Log.d(TAG, "isConnectedByCM = " + isConnectedByCM + " HMSAPProviderService.isConnected = " + SAPHolder.getSocketByDeviceId(BTAddress).isConnected);

            if(BTAddress == null) {
                isConnectedByCM = false;
            }

            // The socket says connected but the manager does not, so the manager's view wins.
            if(!isConnectedByCM && isConnectedByUI) {
                returnValue = false;
                com.samsung.android.hostmanager.log.Log.d(TAG, "CM::isConnected()::CM = false, UI = true...returnValue = " + returnValue);
            } else if(isConnectedByCM && !isConnectedByUI) {
                // The manager sees the link but the socket flag does not. While the socket is
                // still connecting this counts as not connected and restarts the 60-second timer;
                // once it stops connecting, the result is true.
                boolean isConnecting = SAPHolder.getSocketByDeviceId(BTAddress).isConnecting;

                if(isConnecting) {
                    returnValue = false;
                    com.samsung.android.hostmanager.log.Log.d(TAG, "CM::isConnected()::CM = true(" + BTAddress + "), UI = false, isConnecting = true...returnValue = " + returnValue);

                    if (mConnectingHandler != null && mConnectingRunnable != null) {
                        mConnectingHandler.removeCallbacks(mConnectingRunnable);
                    }
                    // clear a connecting state that is still set after 60 seconds
                    mConnectingRunnable = new Runnable() {
                        public void run() {
                            Log.d(TAG, "CM::isConnecting is true for 60s. set false...");
                            if (SAPHolder.getSocketByDeviceId(tempAddress) != null) {
                                SAPHolder.getSocketByDeviceId(tempAddress).isConnecting = false;
                            }
                        }
                    };

                    // Created on the first thread that reaches this point, which needs a looper
                    // for Handler().
                    if( mConnectingHandler == null){
                        mConnectingHandler = new Handler();
                    }

                    // Must be set before the post below, because the delayed runnable looks up the
                    // socket by this field; the earlier timer is removed above, so this is its address.
                    tempAddress = BTAddress;

                    mConnectingHandler.postDelayed(mConnectingRunnable,60000);

                } else {
                    returnValue = true;
                    com.samsung.android.hostmanager.log.Log.d(TAG, "CM::isConnected()::CM = true(" + BTAddress + "), UI = false, isConnecting = false...returnValue = " + returnValue);
                    // The icon moves to state 2 only when no notification update is in progress,
                    // the current state is 0 and the socket is not connecting.
                    if(!GearNotificationIconManager.getInstance().isSettingNotification
                            && (GearNotificationIconManager.getInstance().getCurNotiState() == 0
                            && !SAPHolder.getSocketByDeviceId(BTAddress).isConnecting)) {
                        Log.d(TAG, "CM::isConnected()::sync Notification icon into CONNECTION.");
                        GearNotificationIconManager.getInstance().setNotification(BTAddress, 2);
                    }
                }
            } else if(isConnectedByCM && isConnectedByUI) {
                returnValue = true;
                com.samsung.android.hostmanager.log.Log.d(TAG, "CM::isConnected()::CM = true(" + BTAddress + "), UI = true...returnValue = " + returnValue);
                Log.d(TAG, "isSettingNotification = " + GearNotificationIconManager.getInstance().isSettingNotification + ", getCurNotiState() = " + GearNotificationIconManager.getInstance().getCurNotiState());
                if(!GearNotificationIconManager.getInstance().isSettingNotification
                        && (GearNotificationIconManager.getInstance().getCurNotiState() == 0
                        && !SAPHolder.getSocketByDeviceId(BTAddress).isConnecting)) {
                    Log.d(TAG, "CM::isConnected()::sync Notification icon into CONNECTION.");
                    GearNotificationIconManager.getInstance().setNotification(BTAddress, 2);
                }
                // For non-SCS links, a notification in state 2 is switched to 3 when SAPHolder
                // reports that the alias name has changed.
                if(startGetConnectedWearableType(BTAddress) != 2) {

                    if(GearNotificationIconManager.getInstance().getCurNotiState() == 2
                        && !SAPHolder.compareDeviceAliasName(BTAddress)) {
                        Log.d(TAG, "alias name is changed");
                        GearNotificationIconManager.getInstance().setNotification(BTAddress, 3);
                    }
                }

            } else if(!isConnectedByCM && !isConnectedByUI) {
                returnValue = false;
                com.samsung.android.hostmanager.log.Log.d(TAG, "CM::isConnected()::CM = false, UI = false...returnValue = " + returnValue);
            }

            return returnValue;

        } else {
            // Without a proxy on the connection manager, the provider service's connect manager is
            // set up and asked instead; if it does not exist, the answer is false.
            if(HMSAPProviderService.getConnectManager() == null) {
                returnValue = false;
            } else {
                HMSAPProviderService.getConnectManager().proxyInit(null, -1);
                returnValue = SAPHolder.getSocketByDeviceId(BTAddress) != null
                        && SAPHolder.getSocketByDeviceId(BTAddress).isConnected;
            }

            return returnValue;
        }

    }

    /**
     * Requires a setup manager for the device and returns its settings string for the clock type.
     */
    public String startGetAppSettingString(String deviceID, String aClockType) {
        SetupManager useSetupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startGetAppSettingString() setupmgr = " + useSetupMgr + ", deviceID = " + deviceID);
        String returnString = useSetupMgr.getAppSettingString(aClockType);
        return returnString;
    }


	/**
	 * Requires a setup manager and asks it to push the result file for this package and version.
	 */
	public void startPushResultFileToHM(String packageName, String versionName, String mWearableDeviceID){
		SetupManager mSetupManager = ManagerUtils.getSetupMgr(mWearableDeviceID);
		Log.d(TAG,"startPushResultFileToHM() setupmgr = " + mSetupManager + ", deviceID = " + mWearableDeviceID);

		mSetupManager.pushResultFileToHM(packageName, versionName);
	}

	/**
	 * Requires a setup manager; returns whatever apps data it holds.
	 */
	public String[] startGetAppsData(String mWearableDeviceID) {
		SetupManager mSetupManager = ManagerUtils.getSetupMgr(mWearableDeviceID);
		Log.d(TAG,"startGetAppsData() setupmgr = " + mSetupManager + ", deviceID = " + mWearableDeviceID);

		return mSetupManager.getAppsData();
	}

	/**
	 * Every template method calls this first, so the shared cursor from the previous call is
	 * closed before the field is replaced.
	 */
	private void closeTemplateCursor() {
		if (templateCursor != null && !templateCursor.isClosed()) {
			templateCursor.close();
		}
	}

	/**
	 * Turns each template row into display text. A non-negative third column is an index into a
	 * built-in string array, and the "emoticon_smile" entry becomes an emoji. A negative index
	 * uses the stored text in column 1. Rows come newest first because the query sorts by time
	 * descending.
	 */
	public ArrayList<String> getTextinputNames(String mWearableDeviceID, int req) {
		closeTemplateCursor();
		Log.d(TAG, "getTextinputNames type: " + req);

		if (req == 2) {
			mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);
			templateCursor = mCallRejectTemplateProvider.query(null, SACallRejectTemplateProvider.PROJECTION, null, null, "time DESC");
			if(templateCursor != null){
				Log.d(TAG, "QUICK_CALLREJECT templateCursor size() " + templateCursor.getCount());
			}
		}else{
			mSATextTemplateProvider = new SATextTemplateProvider(this);
			templateCursor = mSATextTemplateProvider.query(null, SATextTemplateProvider.PROJECTION, null, null, "time DESC");
			if(templateCursor != null){
				Log.d(TAG, "QUICK_TEXTTEMPLATE templateCursor size() " + templateCursor.getCount());
			}
		}

		ArrayList<String> items = new ArrayList<String>();
		String msgs[];
		// req 2 always uses the call-reject array; other types choose the new or old text array
		// depending on CommonUtils.
		if(CommonUtils.isQuickMessageLatest()){
			msgs = mContext.getResources().getStringArray((req == 2) ? R.array.templates_wc : R.array.templates_b3_new);
		}else{
			msgs = mContext.getResources().getStringArray((req == 2) ? R.array.templates_wc : R.array.templates_b3_old);
		}
		if (templateCursor != null) {
			templateCursor.moveToFirst();
			int cnt = templateCursor.getCount();
			for (int i = 0; i < cnt; i++) {
				// A row with index 0 shows msgs[0], while a row with -1 shows its own text; an
				// index must be below msgs.length.
				if (templateCursor.getInt(2) >= 0) {
					if ("emoticon_smile".equals(msgs[templateCursor.getInt(2)])) {
						items.add(getEmijoByUnicode());
					} else {
						items.add(msgs[templateCursor.getInt(2)]);
					}
				} else {
					String str = templateCursor.getString(1);
					Log.d(TAG, "getTextinputNames item set: " + str);
					items.add(str);
				}
				templateCursor.moveToNext();
			}

		}
		return items;
	}

	/**
	 * Character.toChars turns a code point above the basic plane into its two-char surrogate pair,
	 * which the String constructor joins.
	 */
	public String getEmijoByUnicode() {
		int uniCode = 0x1F603;// smile
		return new String(Character.toChars(uniCode));
	}

	/**
	 * Adds str as a new template when the query returned a cursor; the return value is null on
	 * every path.
	 */
	public String getTextinputString(String mWearableDeviceID, String str, int type) {
		closeTemplateCursor();
		if (type == 2) {
			mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);
			templateCursor = mCallRejectTemplateProvider.query(null, SACallRejectTemplateProvider.PROJECTION, null, null, "time DESC");
			if (templateCursor != null) {
				mCallRejectTemplateProvider.createTemplate(str);
			}
		} else {
			mSATextTemplateProvider = new SATextTemplateProvider(this);
			templateCursor = mSATextTemplateProvider.query(null, SATextTemplateProvider.PROJECTION, null, null, "time DESC");
			if (templateCursor != null) {
				mSATextTemplateProvider.createTemplate(str);
			}
		}
		return null;
	}

	/**
	 * Each string is added together with the checkedvalue array. Null inputs return after the
	 * query, without writing anything.
	 */
	public void setTextInputStringFromList(String mWearableDeviceID, List<String> str, int[] checkedvalue, int type) {
		closeTemplateCursor();
		if (type == 2) {
			Log.d(TAG, "setTextInputStringFromList mWearableDeviceID: " + mWearableDeviceID);
			mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);
			templateCursor = mCallRejectTemplateProvider.query(null, SACallRejectTemplateProvider.PROJECTION, null, null, "time DESC");
			// The query has already replaced templateCursor before this early return, so the new
			// cursor stays open until the next template call closes it.
			if (str == null || checkedvalue == null) {
				Log.d(TAG, "List is null so cannot be added in the DB");
				return;
			}
			if (templateCursor != null) {
				mCallRejectTemplateProvider.createTemplate(str, checkedvalue);
			}
		} else {
			Log.d(TAG, "setTextInputStringFromList mWearableDeviceID: " + mWearableDeviceID);
			mSATextTemplateProvider = new SATextTemplateProvider(this);
			templateCursor = mSATextTemplateProvider.query(null, SATextTemplateProvider.PROJECTION, null, null, "time DESC");
			if (str == null || checkedvalue == null) {
				Log.d(TAG, "List is null so cannot be added in the DB");
				return;
			}
			if (templateCursor != null) {
				mSATextTemplateProvider.createTemplate(str, checkedvalue);
			}
		}

	}

	/**
	 * Adds one template with its checked value; the return value is null on every path.
	 */
	public String getTextinputStringCheckedValue(String mWearableDeviceID, String str, int type, int checkedvalue) {
		closeTemplateCursor();
		if (type == 2) {
			Log.d(TAG, "getTextinputString GlobalConst.QUICK_CALLREJECT str: " + str + " checked value: " + checkedvalue);
			mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);
			templateCursor = mCallRejectTemplateProvider.query(null, SACallRejectTemplateProvider.PROJECTION, null, null, "time DESC");
			if (templateCursor != null) {
				mCallRejectTemplateProvider.createTemplate(str, checkedvalue);
			}
		} else {
			Log.d(TAG, "getTextinputString GlobalConst.QUICK_TEXTTEMPLATE str: " + str + "  checkedvalue: " + checkedvalue);
			mSATextTemplateProvider = new SATextTemplateProvider(this);
			templateCursor = mSATextTemplateProvider.query(null, SATextTemplateProvider.PROJECTION, null, null, "time DESC");
			if (templateCursor != null) {
				mSATextTemplateProvider.createTemplate(str, checkedvalue);
			}
		}
		return null;
	}

	/**
	 * Row count of the chosen table, or 0 when the query returns no cursor.
	 */
	public int getTextupdateCount(String mWearableDeviceID, int type) {
		closeTemplateCursor();
		if (type == 2) {
			mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);
			templateCursor = mCallRejectTemplateProvider.query(null, SACallRejectTemplateProvider.PROJECTION, null, null, "time DESC");
		} else {
			mSATextTemplateProvider = new SATextTemplateProvider(this);
			templateCursor = mSATextTemplateProvider.query(null, SATextTemplateProvider.PROJECTION, null, null, "time DESC");
		}
		if (templateCursor != null) {
			return templateCursor.getCount();
		} else {
			return 0;
		}
	}
	/**
	 * To get data from database and bound index to the quick reply view
	 * @return bound index
	 */
	public int getTextinputCheckedIndex(String mWearableDeviceID, int count, int type) {
		closeTemplateCursor();
		if (type == 2) {
			mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);
			templateCursor = mCallRejectTemplateProvider.query(null, SACallRejectTemplateProvider.PROJECTION, null, null, "time DESC");
		}else {
			mSATextTemplateProvider = new SATextTemplateProvider(this);
			templateCursor = mSATextTemplateProvider.query(null, SATextTemplateProvider.PROJECTION, null, null, "time DESC");
		}
		// count is a row position in newest-first order and must be from 0 to the row count minus
		// 1, because getInt is read after moveToPosition.
		int boundIndex = 0;
		if (templateCursor != null) {
			templateCursor.moveToPosition(count);
			//the third column holds the bound index
			boundIndex = templateCursor.getInt(2);

		}
		return boundIndex;
	}
	/**
	 * To get the message body at the given position
	 */
	public String getTextinputBody(String mWearableDeviceID, int count, int type) {
		// Column 1 of the row at position count holds the body; the position rule of
		// getTextinputCheckedIndex applies here too.
		closeTemplateCursor();
		String body = null;
		if (type == 2) {
			mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);
			templateCursor = mCallRejectTemplateProvider.query(null, SACallRejectTemplateProvider.PROJECTION, null, null, "time DESC");
		} else {
			mSATextTemplateProvider = new SATextTemplateProvider(this);
			templateCursor = mSATextTemplateProvider.query(null, SATextTemplateProvider.PROJECTION, null, null, "time DESC");
		}
		if (templateCursor != null) {
			templateCursor.moveToPosition(count);
			body = templateCursor.getString(1);
		}
		return body;
	}

	public void getTextinputDelete(String mWearableDeviceID, int bodyid, int type) {
		closeTemplateCursor();

		// For call-reject templates bodyid always goes to deleteTemplate; the table drop for -1
		// exists only in the text branch.
		if (type == 2) {
			mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);
			templateCursor = mCallRejectTemplateProvider.query(null, SACallRejectTemplateProvider.PROJECTION, null, null, "time DESC");
			if (templateCursor != null) {
				mCallRejectTemplateProvider.deleteTemplate(templateCursor, bodyid);
			}

		} else {
			mSATextTemplateProvider = new SATextTemplateProvider(this);
			// As in the call-reject branch, the query runs before this check. A bodyid of -1 drops
			// the whole template table instead of one row.
			templateCursor = mSATextTemplateProvider.query(null, SATextTemplateProvider.PROJECTION, null, null, "time DESC");
			if (templateCursor != null) {
				if (bodyid == -1) {
					int value = mSATextTemplateProvider.deleteTemplateTable();
					Log.d(TAG, "result value after table deletion: " + value);
				} else {
					mSATextTemplateProvider.deleteTemplate(templateCursor, bodyid);
				}
			}
		}

	}

	/**
	 * Replaces the text of template bodyid with str; both branches pass true as the last argument.
	 */
	public void getTextinputUpdate(String mWearableDeviceID, int bodyid, String str, int type) {
		closeTemplateCursor();
		if (type == 2) {
			mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);
			templateCursor = mCallRejectTemplateProvider.query(null, SACallRejectTemplateProvider.PROJECTION, null, null, "time DESC");

			if (templateCursor != null) {
				mCallRejectTemplateProvider.updateTemplate(templateCursor, bodyid, str, true);
			}
		} else {
			mSATextTemplateProvider = new SATextTemplateProvider(this);
			templateCursor = mSATextTemplateProvider.query(null, SATextTemplateProvider.PROJECTION, null, null, "time DESC");

			if (templateCursor != null) {
				mSATextTemplateProvider.updateTemplate(templateCursor, bodyid, str, true);
			}
		}
	}

    /**
     * Queries both tables newest first and sends them in one DB sync request. Both cursors are
     * closed in finally, even when building the JSON throws.
     */
    public void sendMessageListToWMS(String deviceId) {
        Log.d(TAG, "sendMessageListToWMS() callrejectmessage");
        mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);
        Cursor callRejectCursor = mCallRejectTemplateProvider.query(null, SACallRejectTemplateProvider.PROJECTION, null, null,"time DESC");
        mSATextTemplateProvider = new SATextTemplateProvider(this);
        Cursor replyCursor = mSATextTemplateProvider.query(null, SATextTemplateProvider.PROJECTION, null, null, "time DESC");
        try {
            // The JSON model classes read the cursors from their first row; both cursors must stay
            // open until this call returns.
            JSONObject data = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_DB_SYNC_TABLE_REQ, deviceId,
                    new SACallRejectJSonTableModel(replyCursor).getJSONArray(),
                    new SATextTemplateJSonTableModel(callRejectCursor).getJSONArray());
            JSONSender.getInstance().sendNotSecureMessage(data.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (callRejectCursor != null) {
                callRejectCursor.close();
            }
            if (replyCursor != null) {
                replyCursor.close();
            }
        }
    }
    /**
     * Reads the stored auth code, both server URLs and the login ID from bnr_scs_pref_WMS. Only
     * when all four are non-empty does it make sure the DSC exists and pass them on with the mode
     * derived from noty_id.
     */
    public void procHandleGearAuthCode(int noty_id, String deviceId) {

        com.samsung.android.hostmanager.log.Log.d(TAG, "sendGearAuthCodeMessage() starts .. it supports Gear SA Client, requestId : " + noty_id);

        SharedPreferences pref = getSharedPreferences("bnr_scs_pref_WMS",
                Context.MODE_PRIVATE);
        String authCode = pref.getString("auth_code", "");
        String authServerUrl = pref.getString("auth_server_url", "");
        String apiServerUrl = pref.getString("api_server_url", "");
        String loginId = pref.getString("login_id", "");

        // A missing key reads as the empty string, so one absent value is enough to skip the
        // request.
        if (!TextUtils.isEmpty(authCode) && !TextUtils.isEmpty(authServerUrl)
                && !TextUtils.isEmpty(apiServerUrl) && !TextUtils.isEmpty(loginId)) {
            ((SamsungAccountController) SamsungAccountController.getInstance()).createDSCIfNotExist();
            SARequestAppInfo.REQUEST_MODE mode = SARequestAppInfo.requestModeFromCode(noty_id);
            ((SamsungAccountController) SamsungAccountController.getInstance()).authResponseProcess(mode,deviceId,authCode,
                    authServerUrl, apiServerUrl, loginId);
        } else {
            com.samsung.android.hostmanager.log.Log.d(TAG, "sendGearAuthCodeMessage() data is empty, can't send request meessage");
        }
    }

    /**
     * An empty request ID falls back to the connected "Gear" device. The auth code is requested
     * only when CommonUtils' device check passes; other devices just log.
     */
    public void procHandleReactivationLock(int noty_id,String requestDeviceId) {
        String wearableDeviceID = requestDeviceId;
        if(TextUtils.isEmpty(requestDeviceId)) {
            wearableDeviceID = WearableDeviceFactory
                    .getInstance()
                    .getConnectedDeviceIdByType("Gear");
        }
        com.samsung.android.hostmanager.log.Log.d(TAG, "RL::CM::SCS::procHandleReactivationLock() deviceID = " + wearableDeviceID +
                ", requestCode = " + noty_id);
        if (CommonUtils.isSamsungDevice()) {
            SARequestAppInfo.REQUEST_MODE mode = SARequestAppInfo.requestModeFromCode(noty_id);
            ((SamsungAccountController) SamsungAccountController.getInstance()).requestAuthCode(mode, wearableDeviceID);
        } else {
            com.samsung.android.hostmanager.log.Log.d(TAG, "RL::CM::SCS::procHandleReactivationLock() " +
                    "non samsung device should call procHandleGearAuthCode() method");
        }
    }

    /* (non-Javadoc)
     * @see android.app.Service#dump(java.io.FileDescriptor, java.io.PrintWriter, java.lang.String[])
     */
    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {

        // Writes model, software version and sales code for the connected device, then the
        // notification and Wi-Fi AP dumps and a long life log. Any exception stops this part, and
        // the default dump still runs after the catch.
        try {
            String wearableDeviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            writer.println("===============================");
            writer.println("[Gear Information]");
            IStatusManager statusManager = ManagerUtils.getStatusManager(wearableDeviceID);
            if(statusManager != null) {
                DeviceInfo wearabledeviceinfo = statusManager.getWearableStatus();
                if (wearabledeviceinfo != null) {
                    writer.println("Model Name : " + wearabledeviceinfo.getModelNumber());
                    writer.println("SW version : " + wearabledeviceinfo.getSwVersion());
                    writer.println("CSC : " + wearabledeviceinfo.getSalesCode());
                } else {
                    writer.println("Gear is not connected.");
                }
            }
            /*dump noti*/
           ManagerUtils.getNotificationManager(wearableDeviceID).dumpNotificationData(writer);
            /*Adding Wi-Fi AP to dump */
            WifiAPCollectorFactory.getWiFiCollectorInstance(mContext).dumpWifiAPHandler(writer);
            // Log the long life log
            LongLifeLogger.generateLongLifeLog(mContext);
        } catch(Exception e) {
            e.printStackTrace();
        }
        super.dump(fd, writer, args);
    }

    /**
     * Sends the contact name with the safety partner install request. Connected type 2 or a null
     * ICHostManager returns false and sends nothing.
     */
    public boolean getSOSInfo(final String bt_address, String contactName){
		Log.d(TAG,"Call getSOSInfo::hostManager");
		if(ICHostManager.getInstance()!=null&&ICHostManager.getInstance().getConnectedType(bt_address)!= 2){
			JSONObject msg = JSONUtil.toJSON(
					JSONUtil.HMMessage.MGR_SETTINGS_SAFETY_PARTNER_APP_INSTALL_REQ, bt_address,contactName);
			JSONSender.getInstance().sendNotSecureMessage(msg.toString());
		}else{
			Log.d(TAG, "SCS connected. Don't send getWearableInfo to Gear.");
			return false;
		}
		return true;
    }
    /**
     * Requests the status of one device; connected type 2 or a null ICHostManager returns false
     * without sending.
     */
    public boolean getWearableInfo(final String bt_address) {
        if(ICHostManager.getInstance()!=null&&ICHostManager.getInstance().getConnectedType(bt_address)!= 2){
            JSONObject msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_REQ, bt_address);
            JSONSender.getInstance().sendNotSecureMessage(msg.toString());
        }else{
            Log.d(TAG, "SCS connected. Don't send getWearableInfo to Gear.");
            return false;
        }
        return true;
    }

	/**
	 * Sends a status request to every BT-connected device. SCS devices are asked only when no BT
	 * device is connected at all, and false comes back when both lists are empty.
	 */
	public boolean getWearableInfo() {
		ArrayList connectionManagerDeviceListBT = mWearableConnectionManager.getConnectedDeviceList(6);
		ArrayList connectionManagerDeviceListSCS = mWearableConnectionManager.getConnectedDeviceList(0);
		if(connectionManagerDeviceListBT != null&&connectionManagerDeviceListBT.size()>0){
			final int SIZE = connectionManagerDeviceListBT.size();
			for (int i = 0; SIZE > i; i++) {
				Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListBT.get(i).getBTAddress() = " + ((ScmWearableDevice) connectionManagerDeviceListBT.get(i)).getBTAddress());
				if(ICHostManager.getInstance()!=null){
					JSONObject msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_REQ, ((ScmWearableDevice) connectionManagerDeviceListBT.get(i)).getBTAddress());
					JSONSender.getInstance().sendNotSecureMessage(msg.toString());
				}else{
					Log.d(TAG, "SCS connected. Don't send getWearableInfo to Gear.");
					return false;
				}
			}
		}else if(connectionManagerDeviceListSCS != null&& connectionManagerDeviceListSCS.size()>0){
			final int SIZE = connectionManagerDeviceListSCS.size();
			for (int i = 0; SIZE > i; i++) {
				Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListSCS.get(i).getBTAddress() = " + ((ScmWearableDevice) connectionManagerDeviceListSCS.get(i)).getBTAddress());
				if(ICHostManager.getInstance()!=null){
					JSONObject msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_REQ, ((ScmWearableDevice) connectionManagerDeviceListSCS.get(i)).getBTAddress());
					JSONSender.getInstance().sendNotSecureMessage(msg.toString());
				}else{
					Log.d(TAG, "SCS connected. Don't send getWearableInfo to Gear.");
					return false;
				}
			}
		}else{
			return false;
		}
		
		return true;
	}
	
	/**
	 * One-device battery request with the same type-2 rule as getWearableInfo.
	 */
	public boolean getWearableBatteryUsageInfo(final String bt_address) {
        if(ICHostManager.getInstance()!=null&&ICHostManager.getInstance().getConnectedType(bt_address)!= 2){
            JSONObject msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_BATTERY_USAGE_REQ, bt_address);
            JSONSender.getInstance().sendNotSecureMessage(msg.toString());
        }else{
            Log.d(TAG, "SCS connected. Don't send getWearableBatteryUsageInfo to Gear.");
            return false;
        }
        return true;
    }


	/**
	 * Request the battery usage info from every connected Gear.
	 * Connection type 6 is BT, connection type 0 is SCS.
	 * @return boolean true or false
	 */
	public boolean getWearableBatteryUsageInfo(){
		// Same pattern as getWearableInfo(): all BT devices, or all SCS devices only when BT has
		// none. The connected type is not checked per device here.
		ArrayList connectionManagerDeviceListBT;
		connectionManagerDeviceListBT = mWearableConnectionManager.getConnectedDeviceList(6);
		ArrayList connectionManagerDeviceListSCS;
		connectionManagerDeviceListSCS = mWearableConnectionManager.getConnectedDeviceList(0);

		//BT
		if ((connectionManagerDeviceListBT != null) && (connectionManagerDeviceListBT.size()>0)) {
			int SIZE = connectionManagerDeviceListBT.size();
			for (int i=0; SIZE>i; i++) {
				Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListBT.get(i).getBTAddress() = "  + ((ScmWearableDevice) connectionManagerDeviceListBT.get(i)).getBTAddress());

				ICHostManager icHostManager = ICHostManager.getInstance();
				if(icHostManager != null) {
					JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_BATTERY_USAGE_REQ,
							((ScmWearableDevice) connectionManagerDeviceListBT.get(i)).getBTAddress());
					JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
				} else {

					Log.d(TAG, "SCS connected. Don't send getWearableBatteryUsageInfo to Gear.");
					return false;

				}
			}

		}
		else if ((connectionManagerDeviceListSCS != null) && (connectionManagerDeviceListSCS.size()>0)) {
			//SCS
			int SIZE = connectionManagerDeviceListSCS.size();
			for (int i=0; SIZE>i; i++) {
				Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListSCS.get(i).getBTAddress() = "  + ((ScmWearableDevice) connectionManagerDeviceListSCS.get(i)).getBTAddress());
				ICHostManager icHostManager = ICHostManager.getInstance();
				if(icHostManager != null) {
					JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_BATTERY_USAGE_REQ,
							((ScmWearableDevice) connectionManagerDeviceListSCS.get(i)).getBTAddress());
					JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
				} else {

					Log.d(TAG, "SCS connected. Don't send getWearableBatteryUsageInfo to Gear.");
					return false;

				}
			}
		}
		else {
			return false;
		}
		return true;
	}

	/**
	 * Passes the install state straight to mIUHostManager.
	 */
	public void getSOSSolutionInstallstate(String btaddress, int version, int state) {
		mIUHostManager.getSOSSolutionInstallstate(btaddress, version, state);

	}


	/**
	 * Forwards the wearable's smart manager reply to mIUHostManager unchanged.
	 */
	public void onWearableSmartManagerInfo(WearableSmartManagerInfo wear) {
		Log.d(TAG, "onWearableSmartManagerInfo");
		mIUHostManager.onWearableSmartManagerInfo(wear);
	}

	/**
	 * Forwards the RAM usage reply to mIUHostManager.
	 */
	public void onWearableRamUsageInfo(WearableRamUsageInfo wear) {
		Log.d(TAG, "onWearableRamUsageInfo");
		mIUHostManager.onWearableRamUsageInfo(wear);
	}

	/**
	 * Forwards the RAM-cleaned reply to mIUHostManager.
	 */
	public void onWearableRamCleanedInfo(WearableRamCleanedInfo wear) {
		Log.d(TAG, "onWearableRamCleanedInfo");
		mIUHostManager.onWearableRamCleanedInfo(wear);
	}

	/**
	 * Request the smart manager info from the Gear with the given address.
	 * Connection type 2 is SCS.
	 * @param btaddress -BT address
	 * @return Request status
	 */
	public boolean getWearableSmartManagerInfo(String btaddress) {

		// Both a null ICHostManager and connected type 2 return false without sending.
		ICHostManager icHostManager = ICHostManager.getInstance();
		if(icHostManager != null){
			if(icHostManager.getConnectedType(btaddress) != 2){
				JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_REQ,
						btaddress);
				JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
			} else {
				Log.d(TAG, "SCS connected. Don't send getWearableRamUsageInfo to Gear.");
				return false;
			}
		} else {

			Log.d(TAG, "SCS connected. Don't send getWearableRamUsageInfo to Gear.");
			return false;

		}

		return true;
	}

	/**
	 * Request the smart manager info from every connected Gear.
	 * @return Request status
	 */
	public boolean getWearableSmartManagerInfo() {
		// All BT devices get the request; SCS devices get it only when no BT device is connected,
		// and false means neither list had entries.
		ArrayList connectionManagerDeviceListBT;
		connectionManagerDeviceListBT = mWearableConnectionManager.getConnectedDeviceList(6);
		ArrayList connectionManagerDeviceListSCS;
		connectionManagerDeviceListSCS = mWearableConnectionManager.getConnectedDeviceList(0);

		//BT
		if ((connectionManagerDeviceListBT != null) && (connectionManagerDeviceListBT.size()>0)) {
			int SIZE = connectionManagerDeviceListBT.size();
			for (int i=0; SIZE>i; i++) {
				Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListBT.get(i).getBTAddress() = "  + ((ScmWearableDevice) connectionManagerDeviceListBT.get(i)).getBTAddress());

				ICHostManager icHostManager = ICHostManager.getInstance();
				if(icHostManager != null) {
					JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_REQ,
							((ScmWearableDevice) connectionManagerDeviceListBT.get(i)).getBTAddress());
					JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
				} else {

					Log.d(TAG, "SCS connected. Don't send getWearableSmartManagerInfo to Gear.");
					return false;

				}
			}

		}
		else if ((connectionManagerDeviceListSCS != null) && (connectionManagerDeviceListSCS.size()>0)) {
			//SCS
			int SIZE = connectionManagerDeviceListSCS.size();
			for (int i=0; SIZE>i; i++) {
				Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListSCS.get(i).getBTAddress() = "  + ((ScmWearableDevice) connectionManagerDeviceListSCS.get(i)).getBTAddress());
				ICHostManager icHostManager = ICHostManager.getInstance();
				if(icHostManager != null) {
					JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_REQ,
							((ScmWearableDevice) connectionManagerDeviceListSCS.get(i)).getBTAddress());
					JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
				} else {

					Log.d(TAG, "SCS connected. Don't send getWearableSmartManagerInfo to Gear.");
					return false;

				}
			}
		}
		else {
			return false;
		}
		return true;
	}
	/**
	 * Request the Ram usage info from every connected Gear
	 * @return boolean true or false
	 */
	public boolean getWearableRamUsageInfo() {
		// Same BT-first rule for RAM usage requests; SCS is reached only with an empty or null BT
		// list.
		ArrayList connectionManagerDeviceListBT;
		connectionManagerDeviceListBT = mWearableConnectionManager.getConnectedDeviceList(6);
		ArrayList connectionManagerDeviceListSCS;
		connectionManagerDeviceListSCS = mWearableConnectionManager.getConnectedDeviceList(0);

		//BT
		if ((connectionManagerDeviceListBT != null) && (connectionManagerDeviceListBT.size()>0)) {
			int SIZE = connectionManagerDeviceListBT.size();
			for (int i=0; SIZE>i; i++) {
				Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListBT.get(i).getBTAddress() = "  + ((ScmWearableDevice) connectionManagerDeviceListBT.get(i)).getBTAddress());

				ICHostManager icHostManager = ICHostManager.getInstance();
				if(icHostManager != null) {
					JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_REQ,
							((ScmWearableDevice) connectionManagerDeviceListBT.get(i)).getBTAddress());
					JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
				} else {

					Log.d(TAG, "SCS connected. Don't send getWearableRamUsageInfo to Gear.");
					return false;

				}
			}

		}
		else if ((connectionManagerDeviceListSCS != null) && (connectionManagerDeviceListSCS.size()>0)) {
			//SCS
			int SIZE = connectionManagerDeviceListSCS.size();
			for (int i=0; SIZE>i; i++) {
				Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListSCS.get(i).getBTAddress() = "  + ((ScmWearableDevice) connectionManagerDeviceListSCS.get(i)).getBTAddress());
				ICHostManager icHostManager = ICHostManager.getInstance();
				if(icHostManager != null) {
					JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_REQ,
							((ScmWearableDevice) connectionManagerDeviceListSCS.get(i)).getBTAddress());
					JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
				} else {

					Log.d(TAG, "SCS connected. Don't send getWearableRamUsageInfo to Gear.");
					return false;

				}
			}
		}
		else {
			return false;
		}
		return true;
	}
	/**
	 * Request the Ram usage info from Gear
	 * @param btaddress -BT address
	 * @return boolean true or false
	 */
	public boolean getWearableRamUsageInfo(String btaddress) {

		// One-device RAM request; type 2 or a null ICHostManager gives false.
		ICHostManager icHostManager = ICHostManager.getInstance();
		if(icHostManager != null){
			if(icHostManager.getConnectedType(btaddress) != 2){
				JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_REQ,
						btaddress);
				JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
			} else {
				Log.d(TAG, "SCS connected. Don't send getWearableRamUsageInfo to Gear.");
				return false;
			}
		} else {

			Log.d(TAG, "SCS connected. Don't send getWearableRamUsageInfo to Gear.");
			return false;

		}

		return true;
	}

	/**
	 * send Gear BT Address and Ram usage Clean Now request
	 * @param btaddress - BT address
	 * @param packageN - package names
	 * @return boolean true or false
	 */
	public boolean sendWearableRamCleanNow(String btaddress, List<String> packageN) {

		// The package names travel as a JSON array built from the list; type 2 or a null
		// ICHostManager gives false and nothing is sent.
		ICHostManager icHostManager = ICHostManager.getInstance();
		if(icHostManager != null){
			if(icHostManager.getConnectedType(btaddress) != 2){
				JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_CAEAN_NOW_REQ,
						btaddress, new JSONArray(packageN));
				JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
			} else {
				Log.d(TAG, "SCS connected. Don't send sendWearableStorageCleanNow to Gear.");
				return false;
			}
		} else {

			Log.d(TAG, "SCS connected. Don't send sendWearableStorageCleanNow to Gear.");
			return false;

		}

		return true;
	}

	/**
	 * send RAM usage Clean Now request with package names for all connected Gear
	 * @param packageN - package names
	 * @return boolean true or false
	 */

	public boolean sendWearableRamCleanNow(List<String>packageN) {
		// Sends the clean request with the package names to every BT device, or to every SCS
		// device when no BT device is connected.
		ArrayList connectionManagerDeviceListBT;
		connectionManagerDeviceListBT = mWearableConnectionManager.getConnectedDeviceList(6);
		ArrayList connectionManagerDeviceListSCS;
		connectionManagerDeviceListSCS = mWearableConnectionManager.getConnectedDeviceList(0);

		//BT
		if ((connectionManagerDeviceListBT != null) && (connectionManagerDeviceListBT.size()>0)) {
			int SIZE = connectionManagerDeviceListBT.size();
			for (int i=0; SIZE>i; i++) {
				Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListBT.get(i).getBTAddress() = "  + ((ScmWearableDevice) connectionManagerDeviceListBT.get(i)).getBTAddress());

				ICHostManager icHostManager = ICHostManager.getInstance();
				if(icHostManager != null) {
					JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_CAEAN_NOW_REQ,
							((ScmWearableDevice) connectionManagerDeviceListBT.get(i)).getBTAddress(), new JSONArray(packageN));
					JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
				} else {

					Log.d(TAG, "SCS connected. Don't send sendWearableStorageCleanNow to Gear.");
					return false;

				}
			}

		}
		else if ((connectionManagerDeviceListSCS != null) && (connectionManagerDeviceListSCS.size()>0)) {
			//SCS
			int SIZE = connectionManagerDeviceListSCS.size();
			for (int i=0; SIZE>i; i++) {
				Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListSCS.get(i).getBTAddress() = "  + ((ScmWearableDevice) connectionManagerDeviceListSCS.get(i)).getBTAddress());
				ICHostManager icHostManager = ICHostManager.getInstance();
				if(icHostManager != null) {
					// In the SCS branch the list is passed to toJSON as it is, while the BT branch
					// wraps it in a JSONArray first.
					JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_CAEAN_NOW_REQ,
							((ScmWearableDevice) connectionManagerDeviceListSCS.get(i)).getBTAddress(), packageN);
					JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
				} else {

					Log.d(TAG, "SCS connected. Don't send sendWearableStorageCleanNow to Gear.");
					return false;

				}
			}
		}
		else {
			return false;
		}
		return true;
	}

	/**
	 * send Gear BT Address and Storage clean now request
	 * @param btaddress - BT address
	 * @return boolean true or false
	 */
	public boolean sendWearableStorageCleanNow(String btaddress) {

		// One-device storage clean request; type 2 or a null ICHostManager gives false.
		ICHostManager icHostManager = ICHostManager.getInstance();
		if(icHostManager != null){
			if(icHostManager.getConnectedType(btaddress) != 2){
				JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_STORAGE_CAEAN_NOW_REQ,
						btaddress);
				JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
			} else {
				Log.d(TAG, "SCS connected. Don't send sendWearableStorageCleanNow to Gear.");
				return false;
			}
		} else {

			Log.d(TAG, "SCS connected. Don't send sendWearableStorageCleanNow to Gear.");
			return false;

		}

		return true;
	}

	/**
	 * send Storage clean now request for all connected Gear
	 * @return boolean true or false
	 */

	public boolean sendWearableStorageCleanNow() {
		// BT devices first; SCS devices are sent the storage clean request only when the BT list
		// is null or empty.
		ArrayList connectionManagerDeviceListBT;
		connectionManagerDeviceListBT = mWearableConnectionManager.getConnectedDeviceList(6);
		ArrayList connectionManagerDeviceListSCS;
		connectionManagerDeviceListSCS = mWearableConnectionManager.getConnectedDeviceList(0);

		//BT
		if ((connectionManagerDeviceListBT != null) && (connectionManagerDeviceListBT.size()>0)) {
			int SIZE = connectionManagerDeviceListBT.size();
			for (int i=0; SIZE>i; i++) {
				Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListBT.get(i).getBTAddress() = "  + ((ScmWearableDevice) connectionManagerDeviceListBT.get(i)).getBTAddress());

				ICHostManager icHostManager = ICHostManager.getInstance();
				if(icHostManager != null) {
					JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_STORAGE_CAEAN_NOW_REQ,
							((ScmWearableDevice) connectionManagerDeviceListBT.get(i)).getBTAddress());
					JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
				} else {

					Log.d(TAG, "SCS connected. Don't send sendWearableStorageCleanNow to Gear.");
					return false;

				}
			}

		}
		else if ((connectionManagerDeviceListSCS != null) && (connectionManagerDeviceListSCS.size()>0)) {
			//SCS
			int SIZE = connectionManagerDeviceListSCS.size();
			for (int i=0; SIZE>i; i++) {
				Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListSCS.get(i).getBTAddress() = "  + ((ScmWearableDevice) connectionManagerDeviceListSCS.get(i)).getBTAddress());
				ICHostManager icHostManager = ICHostManager.getInstance();
				if(icHostManager != null) {
					JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_STORAGE_CAEAN_NOW_REQ,
							((ScmWearableDevice) connectionManagerDeviceListSCS.get(i)).getBTAddress());
					JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
				} else {
					Log.d(TAG, "SCS connected. Don't send sendWearableStorageCleanNow to Gear.");
					return false;

				}
			}
		}
		else {
			return false;
		}
		return true;
	}

	/**
	 * Logs the app size and hands the status info to mIUHostManager.
	 */
	public void onWearableStatusInfo(WearableStatusInfo wearableStatusInfo){
		Log.d(TAG, "wearableStatusInfo.getAppSize()"+wearableStatusInfo.getAppSize());
		mIUHostManager.onWearableStatusInfo(wearableStatusInfo);
	}

	/**
	 * Delegate method for getWearableBatteryUsageInfo response
	 * @param wearableBatteryUsageInfo
	 */

	public void onWearableBatteryUsageInfo(WearableBatteryUsageInfo wearableBatteryUsageInfo) {
		// Forwards the battery usage reply to mIUHostManager.
		Log.d(TAG, "onWearableBatteryUsageInfo");
		mIUHostManager.onWearableBatteryUsageInfo(wearableBatteryUsageInfo);

	}

	/**
	 * Every lookup attaches mHMSetupHandler as listener again; an unsupported device is logged and
	 * gives null.
	 */
	private IBackupRestoreManager getBnRManager(String btAddress) {
		IBackupRestoreManager backupRestoreManager = null;
		try {
			backupRestoreManager = ManagerUtils.getBackupRestoreManager(btAddress);
			if (backupRestoreManager != null) {
				backupRestoreManager.setListener(mHMSetupHandler);
			}
		}
		catch (DeviceNotSupportedException e) {
			e.printStackTrace();
		}

		return backupRestoreManager;
	}

	/**
	 * Every lookup attaches mHMSetupHandler as listener; null when CommonUtils finds no package
	 * manager for the address.
	 */
	private IPackageManager getPackageManager(String btAddress) {
		IPackageManager packageManager = CommonUtils.getPackageManager(btAddress);
		if (packageManager != null) {
			packageManager.setListener(mHMSetupHandler);
		}
		return packageManager;
	}

	/**
	 * Public entry that reads the registry through mContext.
	 */
	public List<WearableConnectInfo> getListOfRegisteredDevices() {
		Log.d(TAG, "getListOfRegisteredDevices:");
		return getListOfRegisteredDevices(mContext);
	}

	/**
	 * Builds one entry per registry row whose device has a status manager with a non-null status;
	 * rows for unsupported devices are skipped. An IllegalArgumentException from the query is
	 * caught and the list built so far is returned.
	 */
	private List<WearableConnectInfo> getListOfRegisteredDevices(Context context) {
		Log.d(TAG,"getListOfRegisteredDevices:");
		List<WearableConnectInfo> listOfDevice = new ArrayList<WearableConnectInfo>();

		Cursor deviceCursor = null;
		try {
			deviceCursor = context.getContentResolver().query(BaseContentProvider.DEVICE_CONTENT_URI, null, null, null, null);
			if (deviceCursor != null && deviceCursor.moveToFirst()) {
				do {
					String deviceType = deviceCursor.getString(deviceCursor.getColumnIndex("package_name"));
					int connectwithHot = deviceCursor.getInt(deviceCursor.getColumnIndex("connected"));
					String bt_Id = deviceCursor.getString(deviceCursor.getColumnIndex("bt_id"));
					String deviceName = deviceCursor.getString(deviceCursor.getColumnIndex("device_name"));
					IStatusManager statusManager = null;
					try {
						statusManager = ManagerUtils.getStatusManager(bt_Id);
					} catch (DeviceNotSupportedException e){
						e.printStackTrace();
					}
					if(statusManager != null) {
						DeviceInfo deviceInfo = statusManager.getWearableStatus();
						if(deviceInfo != null ) {
							// The support flag comes from the preference named after the device
							// type, so type "X" reads "X_SupportWearableStatus".
							boolean isSupported = PrefUtils.getPreferenceBoolean(context, deviceInfo.getDeviceType()+"_SupportWearableStatus");
							listOfDevice.add(new WearableConnectInfo(deviceType, connectwithHot, bt_Id, deviceName, isSupported));
						}else {
							Log.e(TAG,"getListOfRegisteredDevices() deviceinfo is null");
						}

					}
				} while (deviceCursor.moveToNext());

			}

			if(deviceCursor != null) {
				deviceCursor.close();
			}
		} catch (IllegalArgumentException e){
			Log.e(TAG, "IllegalArgumentException while getListOfRegisteredDevices");
			e.printStackTrace();
		}
		Log.d(TAG,"DB::listOfDevice return "+listOfDevice.size());
		return listOfDevice;
	}

	/**
	 * Returns 1 clock, 2 wapp, 3 font, 4 tts, 5 ime, 0 if the package is not installed.
	 */
	public int getInstalledAppType(String type, String package_D){
		// The connected "Gear" device's model name picks the preference files, so model M reads
		// M_bnr_installed_clock_app and so on.
		Log.d(TAG, "getInstalledAppType(" + type + ", " + package_D + ")");

		WearableDeviceFactory mDeviceFactory = WearableDeviceFactory.getInstance();
		String btAddress =
				mDeviceFactory.getConnectedDeviceIdByType("Gear");

		SharedPreferences clock_sp;
		SharedPreferences wapp_sp;
		SharedPreferences font_sp;
		SharedPreferences tts_sp;
		SharedPreferences ime_sp;

		String wname = PrefUtils.getPreferenceWithFilename(mContext, btAddress, "bnr_wearableinfoforsamsungapps", "MODELNAME");
		clock_sp = getSharedPreferences(wname + "_bnr_installed_clock_app", Context.MODE_PRIVATE);
		wapp_sp = getSharedPreferences(wname + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
		font_sp = getSharedPreferences(wname + "_bnr_installed_font_app", Context.MODE_PRIVATE);
		tts_sp = getSharedPreferences(wname + "_bnr_installed_tts_app", Context.MODE_PRIVATE);
		ime_sp = getSharedPreferences(wname + "_bnr_installed_ime_app", Context.MODE_PRIVATE);

		String get_C = clock_sp.getString(package_D, "empty");
		String get_W = wapp_sp.getString(package_D, "empty");
		String get_F = font_sp.getString(package_D, "empty");
		String get_T = tts_sp.getString(package_D, "empty");
		String get_I = ime_sp.getString(package_D, "empty");

		// A missing entry reads as "empty"; the first category that holds the package wins, in the
		// order clock, wapp, font, tts, ime.
		if (!get_C.equals("empty")) {
			return 1;
		} else if (!get_W.equals("empty")) {
			return 2;
		} else if (!get_F.equals("empty")) {
			return 3;
		} else if (!get_T.equals("empty")) {
			return 4;
		} else if (!get_I.equals("empty")) {
			return 5;
		} else {
			return 0;
		}
	}


	/**
	 * Null when the device has no package manager.
	 */
	public List<String> getAllInstalledGearPackages(String deviceId) {
		Log.d(PM_TAG, TAG + "getAllInstalledGearPackages()" + deviceId);
		IPackageManager pm = getPackageManager(deviceId);
		if (pm != null) {
			return pm.getAllInstalledGearPackages();
		}
		return null;
	}

	public void syncGearAppsForYouInfo() {
		Log.d(TAG, "syncGearAppsForYouInfo");
	}

	/**
	 * Reports to mIUHostManager that the app sync is complete.
	 */
	public void syncAppsyncCompleted() {
		Log.d(TAG, "syncAppsyncCompleted");
		IUHostManager.getInstance().onAppSyncInfo(true);
	}

	/**
	 * Loads the clock setup list, checks for the package, then releases the list with
	 * setClocksSetupListToNull, so it is held only for this check.
	 */
	public boolean checkClockPackageExistInSetup(String deviceId, String packageName) {
		IPackageManager pm = getPackageManager(deviceId);
		boolean exist = false;
		if (pm != null) {
			pm.getClocksSetupList(deviceId);
			exist = pm.checkClockPackageExistInSetup(deviceId, packageName);
			pm.setClocksSetupListToNull(deviceId);
		}
		return exist;
	}

	/**
	 * The parameter called String carries the code and is forwarded as the second argument; the
	 * consumer package and permission flag follow it.
	 */
	public void sendPermissionForJSONRequest(String String, String consumerPackage, boolean permission) {
		Log.d(TAG, "inside sendPermissionForJSONRequest() String:: " + String);
		String gearDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		IPackageManager pm = getPackageManager(gearDeviceId);
		if (pm != null) {
			pm.sendPermissionForJSONRequest(gearDeviceId, String, consumerPackage, permission);
		} else {
			Log.d(TAG, "pm instance is null in sendPermissionForJSONRequest()");
		}
	}

	/**
	 * Null when the connected "Gear" device has no package manager.
	 */
	public ArrayList<AppInfoPromotion> getParseInfo(String appCat) {
		Log.d(TAG, "inside getParseInfo() String:: " + appCat);
		String gearDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		IPackageManager pm = getPackageManager(gearDeviceId);

		ArrayList<AppInfoPromotion> result = null;
		if (pm != null) {
			result = pm.getParseInfo(appCat);
		} else {
			Log.d(TAG, "pm instance is null in getParseInfo()");
		}

		return result;
	}

	/**
	 * False when no package manager exists for the connected "Gear" device.
	 */
	public boolean isappInstalled(String packagName) {
		Log.d(TAG, "isappInstalled");
		String gearDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		IPackageManager pm = getPackageManager(gearDeviceId);
		if (pm != null) {
			return pm.isappInstalled(packagName);
		} else {
			Log.d(TAG, "pm is null onPostExecute()");
		}
		return false;
	}

	/**
	 * Null when the connected "Gear" device has no package manager.
	 */
	public ArrayList<WatchFacePromotion> getWatchFaceParseInfo(String appCat) {
		Log.d(TAG, "inside getWatchFaceParseInfo() String:: " + appCat);
		String gearDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		IPackageManager pm = getPackageManager(gearDeviceId);
		ArrayList<WatchFacePromotion> result = null;
		if (pm != null) {
			result = pm.getWatchFaceParseInfo(appCat);
		} else {
			Log.d(TAG, "pm instance is null in getWatchFaceParseInfo()");
		}
		return result;
	}

	/**
	 * Forces the package manager to fetch the watch-face suggestions again, even if it has them
	 * already.
	 */
	public void fetchWatchFaceFromVolleyForcefully() {
		Log.d(TAG, "fetchWatchFaceFromVolleyForcefully");
		String gearDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		IPackageManager pm = getPackageManager(gearDeviceId);
		if (pm != null) {
			pm.startWatchFacesForYou(true);
		} else {
			Log.d(TAG, "pm is null onPostExecute()");
		}
	}

	/**
	 * Forces the app suggestions to be fetched again in the same way.
	 */
	public void fetchAppsForYouFromVolleyForcefully() {
		Log.d(TAG, "fetchAppsForYouFromVolleyForcefully");
		String gearDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		IPackageManager pm = getPackageManager(gearDeviceId);
		if (pm != null) {
			pm.startAppsForYou(true);
		} else {
			Log.d(TAG, "pm is null onPostExecute()");
		}
	}

	/**
	 * The reason code is "0" when a "Gear" device is connected and "-1001" otherwise. The URL and
	 * token are read only when logged in, and the two label fields are always null.
	 */
	public void sendPostRequestForPermissin(String gearAppsUrl, boolean loginRequired, String code) {
		String gearId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		String reasonCode = null;
		if (gearId != null) {
			reasonCode = Integer.toString(0);
		} else {
			reasonCode = Integer.toString(-1001);
		}

		String acl = null;
		String accessTokenValue = null;
		String permissionLabelVal = null;
		String permissionGroupLebelVal = null;

		SendPostRequestForPermission sendPostRequestForPermission = new SendPostRequestForPermission();
		sendPostRequestForPermission.setGearAppsUrl(gearAppsUrl);
		sendPostRequestForPermission.setConnect(reasonCode, gearId);
		sendPostRequestForPermission.setPermissionGroupLebel(permissionGroupLebelVal);
		sendPostRequestForPermission.setPermissionLabel(permissionLabelVal);
		sendPostRequestForPermission.setLoginRequired(loginRequired);
		sendPostRequestForPermission.setCode(code);

		// The login_condition flag in bnr_scs_pref_HM decides; when it is false, acl and the
		// access token are sent as null.
		SharedPreferences prefs = mContext.getSharedPreferences("bnr_scs_pref_HM", Context.MODE_PRIVATE);
		boolean isLogined = prefs.getBoolean("login_condition", false);
		if (isLogined == true) {
			acl = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), gearId, "bnr_scs_pref_HM",
					"api_server_url");
			accessTokenValue = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), gearId, "bnr_scs_pref_HM",
					"access_token");
		}

		Log.d(TAG, "preference value from acl :: " + acl);
		Log.d(TAG, "preference value from accessTokenValue :: " + (accessTokenValue != null ? "<hidden>" : null));

		sendPostRequestForPermission.setAcl(acl);
		sendPostRequestForPermission.setAccessToken(accessTokenValue);
		if (!reasonCode.equals(Integer.toString(-400)) && !reasonCode.equals(Integer.toString(0))) {
			Log.d(TAG, "reason code :" + reasonCode);
		}
		sendPostRequestForPermission.sendSetPermissionToServer(HMApplication.getAppContext(), gearId);
	}

	/**
	 * Clears the stored names of apps installed from the web store; does nothing without a package
	 * manager.
	 */
	public void clearWebStoreInstalledAppNames() {
		String gearDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		IPackageManager pm = getPackageManager(gearDeviceId);
		if (pm != null) {
			pm.clearWebStoreInstalledAppNames();
		}
	}

	/**
	 * A count above zero shows the FOTA tip, while zero or negative hides it; the count reaches
	 * mIUHostManager either way.
	 */
	public void updateFOTABadgecount(int count) {
		Log.d(TAG, "updateFOTABadgecount");
		if (count > 0) {
			GearFotaUpdateTipSettings.setShow(HMApplication.getAppContext(), true);
		} else {
			GearFotaUpdateTipSettings.setShow(HMApplication.getAppContext(), false);
		}
		mIUHostManager.onUpdateFOTABadgeCount(count);
	}

	/**
	 * A new logger is created on each call and started right away.
	 */
	public void startGSIMStatusLogging(String deviceId, boolean start) {
		if (mContext == null)
			mContext = getApplicationContext();
		GSIMLogger loger = new GSIMLogger(mContext, deviceId, start);
		loger.startStatusGSIMLogger();
	}

	/**
	 * Answers a wearable's intent request by sending action, data, category and start type back as
	 * one JSON message.
	 */
	public void sendIntentRes(String deviceId, String action, String data, String category, int startType) {
		JSONObject obj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_ANDROID_INTENT_RES, deviceId, action, data, category, startType);
		JSONSender.getInstance().sendNotSecureMessage(obj.toString());
	}

	/**
	 * Sends the given JSON text to the wearable inside the detail-setting request.
	 */
	public void notifyWatchFaceSetting(String json) {
		Log.i(TAG, "notifyWatchFaceSetting()");
		JSONObject jsonObj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCHFACE_ENTERED_DETAILSETTING_REQ, json);
		JSONSender.getInstance().sendNotSecureMessage(jsonObj.toString());
		return;
	}

	/**
	 * When the removed package is the shown clock, the clock before it in the order list becomes
	 * shown and is sent as the new idle face.
	 */
	public void setNextWatchface(String packageName, String deviceId) {
		SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
		if (setupMgr != null) {
			StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), GlobalConst.XML_CLOCKLIST, deviceId);

			try {
				ArrayList<ClocksSetup> clocksSetupList = setupMgr.getClockSetupList();
				if (clocksSetupList == null) {
					Log.e(TAG, "clocksSetupList is null!!!");
					return;
				}

				ClocksSetup removeThisWatchface = null;
				for (ClocksSetup clocksSetup : clocksSetupList) {
					if (clocksSetup.getPackageName().equals(packageName)) {
						removeThisWatchface = clocksSetup;
						
						// The removed watchface is the idle one: move the idle state to the previous clock in order
						if (removeThisWatchface.getShownState() == true) {
							Log.d(TAG, "setNextWatchface() - Idle clock is removing!!!");
							ArrayList<ClocksOrderSetup> clocksOrderSetupList = setupMgr.getClockOrderSetupList();
							if (clocksOrderSetupList != null) {
								int size = clocksOrderSetupList.size();
								int currentClockIdx = 0;
								for (int i = 0; i < size; i++) {
									ClocksOrderSetup cos = clocksOrderSetupList.get(i);
									if (cos.getPackageName().equals(packageName)) {
										currentClockIdx = i;
										Log.d(TAG, "setNextWatchface() - Idle clock index : " + currentClockIdx);
										break;
									}
								}

								// Index 0 covers both the first clock and a package missing from
								// the order list; in either case no clock becomes idle.
								if (currentClockIdx != 0) {
									String newIdleClockPkgName = clocksOrderSetupList.get(currentClockIdx - 1).getPackageName();
									Log.d(TAG, "setNextWatchface() - newIdleClockPkgName : " + newIdleClockPkgName);
									
									for (ClocksSetup clocksSetup2 : clocksSetupList) {
										if (clocksSetup2.getPackageName().equals(newIdleClockPkgName)) {
											clocksSetup2.setShownState(true);
											Log.d(TAG, "setNextWatchface() - Set new idle clock to [" + newIdleClockPkgName + "]");
											break;
										}
									}
									setupMgr.changeIdleWatchfaceandSendJson(newIdleClockPkgName);
								}
							} else {
								Log.e(TAG, "clocksOrderSetupList is null!!!");
							}
						}
						Log.d(TAG, "setNextWatchface() - Remove watchface ["+removeThisWatchface.getPackageName()+"] from clocksSetupList.");
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "setupManager is null!!!");
		}
	}
	
	/**
	 * With a package manager, its widget-only version is returned. Otherwise the version is read
	 * from <model>_bnr_installed_wgt_only_app.
	 */
	public String checkInstalledGearAppVersion(String packageName){
		String gearDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		IPackageManager pm = getPackageManager(gearDeviceId);
		if (pm != null) {
			return pm.getWGTOnlyVersion(packageName);
		} else {
			// For package p the keys are "p_appUpdateVersion" and "pappVersion"; the update
			// version wins, and null comes back when neither is stored.
			String modelName = PrefUtils.getPreferenceWithFilename(mContext, gearDeviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
			SharedPreferences pref  = mContext.getSharedPreferences(modelName+"_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
			String updateVersion = pref.getString(packageName+"_appUpdateVersion", null);
			String appVersion = pref.getString(packageName+"appVersion", null);
			Log.d(TAG, "checkInstalledGearAppVersion("+packageName+") : updateVersion -"+ updateVersion+ " // appVersion -"+appVersion);
			if(updateVersion != null){
				return updateVersion;
			}else{
				return appVersion;	
			}
		}
	}
	
	/**
	 * apply() updates the in-memory map at once while writing to disk later, so the size logged
	 * after reading it again is 0.
	 */
	public void clearPreference(String prefName){
		SharedPreferences pref  = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		pref.edit().clear().apply();
		pref  = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		Map<String, ?> prefMap = pref.getAll();
		Log.d(TAG, "clearPreference , update list file app size : "+prefMap.size());
	}
	
	public void stopRestore(){
	}
	
	/**
	 * False when no package manager exists for the connected "Gear" device.
	 */
	public boolean isRemovable(String packageName){
		String gearDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		IPackageManager pm = getPackageManager(gearDeviceId);
		if (pm != null) {
			return pm.isRemovable(gearDeviceId, packageName);
		}
		return false;
	}
	
	/**
	 * Toasts go to the main looper. When the connect type is not 2 the -1 message is shown and
	 * nothing runs; otherwise message 1 is shown before the package manager starts the app.
	 */
	public void executeApp(String packageName){
		String gearDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		IPackageManager pm = getPackageManager(gearDeviceId);
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == -1) {
					Toast.makeText(HMApplication.getAppContext(), getString(R.string.connect_via_bluetooth), Toast.LENGTH_LONG).show();
				} else if (msg.what == 1) {
					Toast.makeText(HMApplication.getAppContext(), getString(R.string.check_your_gear), Toast.LENGTH_LONG).show();
				}
			}
		};
		// Only connect type 2 lets the app start; any other value ends the call after the -1
		// toast.
		if(2 != SAPHolder.getCMConnectType(gearDeviceId)){
			Log.d(TAG, "executeApp called ,but It is not Connected.");
			handler.sendEmptyMessage(-1);
			return;
		}
		handler.sendEmptyMessage(1);
		if (pm != null) {
			pm.executeApp(packageName);
		}
	}
	
	/**
	 * Test hooks driven by cmd: 0 stores an invalid token, 1 runs the token error path, 3 clears
	 * the token preferences, 4 kills the process and 5 requests tokens again.
	 */
	public void startCmdSATokenTestMode(String testMode, int cmd) {
		Log.d(TAG, "startCmdSATokenTestMode() starts... cmd : "+cmd);
		SamsungAccountController sacon = (SamsungAccountController) SamsungAccountController.getInstance();
		// cmd 2 turns the test mode off; every other command runs with it on
		if (cmd == 2) {
			((SamsungAccountController) SamsungAccountController.getInstance()).setTestModeFlag(false);
		} else {
			((SamsungAccountController) SamsungAccountController.getInstance()).setTestModeFlag(true);
			SharedPreferences prefs;
			SharedPreferences.Editor ed;
			switch (cmd) {
			case 0:
				// Store an invalid access token for testing
				Random r = new Random();
				char randomChar;
				// The suffix is a digit with chance 1/2 and a lowercase or uppercase letter with
				// 1/4 each. 48, 97 and 65 are the char codes of '0', 'a' and 'A'.
				if (r.nextInt(2)==0) {
					randomChar = (char)(r.nextInt(10)+48);
				} else if (r.nextInt(2)==0) {
					randomChar = (char)(r.nextInt(26)+97);
				} else {
					randomChar = (char)(r.nextInt(26)+65);
				}
				String testToken = "000000000000000000000000"+randomChar;
				sacon.sendTestModeLog("set invalid token : "+testToken);
				SamsungAccountData.updateDataToPreference(SARequestAppInfo.SERVICE_ID.HM, SamsungAccountData.PrefKeyList.ACCESS_TOKEN, testToken);
				
				prefs = HMApplication.getAppContext().getSharedPreferences("bnr_scs_pref_HM", Context.MODE_PRIVATE);
				ed = prefs.edit();
				ed.putBoolean("scs_account_fail", true);
				ed.apply();
				((SamsungAccountController) SamsungAccountController.getInstance()).forceSendTokenToSAPnWMSnCM(true,false,false);
				break;
				
			case 5:
				sacon.sendTestModeLog("start to getting token...");
				// testMode is passed as the device ID, and startRequestToken returns at once
				// unless that device is connected.
				startRequestToken(SARequestAppInfo.requestModeToCode(SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS), testMode);
				break;
				
			case 3:
				sacon.sendTestModeLog("clear token preference...");
				sacon.clearSCSPref();
				break;
				
			case 1:
				sacon.sendTestModeLog("call SAP TOKEN ERR handling routine...");
				((WearableConnectionManager) HMApplication.getWearableConnectionMgr()).handleSATokenInvalidFromSAP(testMode);
				break;
				
			case 4:
				sacon.sendTestModeLog("try to kill prcess...");
				// Ends the process right away, so onDestroy and the other cleanup are not run.
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
				
			default:
				break;
			}
		}
	}
}
