package com.samsung.android.hostmanager.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.ConnectionManagerDeviceInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connection.IWConnectionManager;
import com.samsung.android.hostmanager.log.LongLifeLogger;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.autoupdate.InstallationQueue;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;
import com.samsung.android.hostmanager.textinput.SACallRejectTemplateProvider;
import com.samsung.android.hostmanager.textinput.SATextTemplateProvider;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.hostmanager.utils.SendPostRequestForPermission;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import java.util.ArrayList;

public class HostManager extends Service {
    private static final String TAG;
    private static final String PM_TAG;
    private static final String ACCESS_UNIFIED_HOST_MANAGER_PERM = "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER";

    private IUHostManager mIUHostManager;
    private IWConnectionManager mWearableConnectionManager;
    private static final String QCONNECT_BROADCAST_ACTION_STRING = "com.samsung.android.wearable.launchactivity";

    private final ICHostManager mICHostManager = ICHostManager.getInstance();
    private final NSHostManager mNSHostManager = NSHostManager.getInstance();
    private Context mContext;
    private boolean isGPSEnabled;
    private boolean isWPSEnabled;
    private String mDeviceAddressToConnect = null;

    private final BroadcastReceiver mLogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                Log.w(TAG, "LogReceiver : action is null");
                return;
            } else if (action.equals(Intent.ACTION_SHUTDOWN)) {
                LongLifeLogger.generateLongLifeLog(context);
            } else if (action.equals("com.samsung.android.plugin.BACKUP_LOG")) {
                LongLifeLogger.generateLongLifeLog(context);
            }
        }
    };

    private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {

            com.samsung.android.hostmanager.log.Log.d(TAG, "action = " + intent.getAction());

            String action = intent.getAction();

            if (action != null) {

                if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {

                    Log.d(TAG,
                            "CM::BluetoothDevice.ACTION_BOND_STATE_CHANGED...");
                    final int state = intent.getIntExtra(
                            BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);

                    if (state == BluetoothDevice.BOND_BONDED) {

                        BluetoothDevice bondedDevice = intent
                                .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                        final String bondedAddress = bondedDevice.getAddress();
                        final String bondedName = bondedDevice.getName();

                        String ACModeAddress = null;

                        if (mWearableConnectionManager != null) {
                            ACModeAddress = mWearableConnectionManager
                                    .getACModeDeviceAddress();
                        }

                        com.samsung.android.hostmanager.log.Log.d(TAG, "CM::bondedAddress = " + bondedAddress
                                + ", bondedName = " + bondedName
                                + ", ACModeAddress = " + ACModeAddress);

                        if ((bondedAddress != null)
                                && (bondedAddress.equals(ACModeAddress))) {

                            if (CommonUtils.isTopActivity(
                                    HMApplication.getAppContext(),
                                    "HMLaunchActivity") == false
                                    && CommonUtils.isTopActivity(
                                    HMApplication.getAppContext(),
                                    "HMRootActivity") == false
                                    && CommonUtils.isTopActivity(
                                    HMApplication.getAppContext(),
                                    "HMSecondFragmentActivity") == false
                                    && CommonUtils.isTopActivity(
                                    HMApplication.getAppContext(),
                                    HMApplication.getTuhmPackageName()) == false) {

                                com.samsung.android.hostmanager.log.Log.d(TAG, "CM::launchActivity");
                                Intent intentActivity = new Intent();
                                intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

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

    private static Runnable mConnectingRunnable = null;
    private static Handler mConnectingHandler = null;
    private RegistryDbManagerWithProvider provider = null;
    private String fileLength = null;
    private String appName = null;
    private String AppID = null;


    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent intent) {

            com.samsung.android.hostmanager.log.Log.d(TAG, "action = " + intent.getAction());

            String action = intent.getAction();
            String pluginAgent = intent.getStringExtra("plugin");

            if (action != null) {

                Log.d(TAG, "G1G2switch:: HostManager receive action = " + action);

                if (action.equals("com.samsung.android.action.HOST_DATA_CLEARED")) {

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
                }else if (action.equals("com.samsung.android.gearfit2plugin.ACTION_INSTALL_FROM_WEBSTORE")) {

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
                        appToInstall.setSize(Long.valueOf(fileLength));
                        appToInstall.setDownloadURL(urlPath);
                        appToInstall.setAppName(appName);
                        appToInstall.setappID(AppID);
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
                        String gmState = postRequest
                                .checkGMStateAndReason(
                                        String.valueOf(0)
                                        , connectedName);
                        if (code != null && Integer.valueOf(gmState) == 0) {

                            sendPermissionForJSONRequest(code, cid, loginRequired);
                            postRequest.setCode(code);
                        } else {

                            sendPostRequestForPermissin(cid, loginRequired, code);
                        }

                    }

                } else if (action.equals("com.sec.android.fotaprovider.FOTA_BADGECOUNT")) {
                    Log.d(TAG, "Update FOTA badge ");
                    int iBadgeType = intent.getIntExtra("badge_count", 0);
                    updateFOTABadgecount(iBadgeType);

                } else if (action.equals("com.sec.android.fotaprovider.UPDATE_IN_PROGRESS")) {
                    PrefUtils.setPreferenceWithFilename(mContext, "", "hm_common_temp_pref"
                            , "fota_install_now", "true");

                    Intent sendIntent = new Intent();
                    sendIntent.setAction("com.samsung.android.hostmanager.FOTA_UPDATE_IN_PROGRESS");
                    BroadcastHelper.sendBroadcast(mContext, sendIntent);

                } else if (action.equals("com.samsung.android.hostmanager.REQUEST_UPDATE_DB")) {
                    setDeviceDBWithConnectedDevice(ctx, intent);
                } else if (action.equals("com.samsung.android.gearfit2plugin.APP_UPDATE_REQUEST")) {
                    /* Update from Store */
                    InstallationQueue iq = InstallationQueue.getInstance(HMApplication.getAppContext());
                    IWearableApplication appToInstall = iq.getApplicationStubInstance();
                    String packageName = intent.getStringExtra("packageName");
                    Log.d(TAG, "packageName - " + packageName);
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

        @Override
        public void onChange(boolean selfChange) {

            Log.d(TAG, "connectedWearableContentObserver :: onChange = "
                    + selfChange);
            String connected_wearable = null;
            try {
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
    private Cursor templateCursor;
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

}
