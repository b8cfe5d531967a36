package com.samsung.android.hostmanager.pm;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.appinfopromotion.IRecommendationManager;
import com.samsung.android.hostmanager.pm.appinfopromotion.RecommendAppManager;
import com.samsung.android.hostmanager.pm.appinfopromotion.WatchFaceRecommendation;
import com.samsung.android.hostmanager.pm.autoupdate.InstallationQueue;
import com.samsung.android.hostmanager.pm.model.CompanionApplication;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class GearPackageManager extends PackageManager {
    private AppInstaller mAppInstaller;
    private Context mContext;
    private InstallationQueue mInstallationQueue;

    private static final String TAG = "PM:" + GearPackageManager.class.getSimpleName();
    public static final String BNR_INSTALLED_WAPP_APP = "bnr_installed_wapp_app";

    private Handler mInstallHandler;
    private Handler mTimeoutHandler;
    private Handler mGearStateHandler;
    private Handler mHMSetupHandler;
    private static LinkedList<String> sInstallPendingAppList = new LinkedList<String>();
    private static LinkedList<String> sInstallPendingAppDeviceId = new LinkedList<String>();
    private static int curIndexOfUpdateSet = 0;

    private static int mCompanionAppRetryCount = 5;  // retry count for sending companion app info
    private static boolean mIsCompanionAppSendingInProgress = false;
    /* handler to send updated inforamtion of companion app to gear */
    private static final int RETRY_TIMER_COMPANION_APP_03_SECONDS = 3 * 1000;
    private static final int SEND_COMPANION_APP_LIST_TO_WEARABLE = 1;
    private IRecommendationManager mRecAppManager = null;
    private WatchFaceRecommendation mWatchFaceRecommendation = null;


    /**
     * private list containing package list in gear device.
     */
    private List<String> mAllInstalledGearPackages;
    /**
     * private list containing host name list in gear device with
     * permission.
     */
    private List<String> mAllInstalledGearHostPackages;
    /**
     * Retail mode app in gear
     */
    public static final String RETAIL_MODE_APP = "kr.co.rightbrain.RetailModeB2Provider";
    public static final int RETAILMODE_NOTI_ID = 5572;

    public static final int REQ_RESTORE_FAIL = 1;
    public static final int REQ_RESTORE_SUCCESS = REQ_RESTORE_FAIL + 1;
    public static final int REQ_RESTORE_WITHOUT_SIGNATURE = REQ_RESTORE_FAIL + 2;
    /*Install from which source*/
    public static final int INSTALL_FROM_SAMSUNGAPPS = 1;
    public static final int INSTALL_FROM_OTHER = 2;
    public static final int INSTALL_FROM_OTHER_RESERVE = 3;
    public static final int INSTALL_FROM_RESTORE = 4;
    public static final int INSTALL_FROM_SPECIAL_REQUEST = REQ_RESTORE_FAIL + 4;
    public static final int INSTALL_FROM_AUTO_UPDATE = REQ_RESTORE_FAIL + 5;

    public static final int INSTALL_FAIL_STATUS_UPSMODE = -401;
    public static final int INSTALL_FAIL_STATUS_REMOTE = -402;
    public static final int INSTALL_FAIL_SAP_CONNECTION = -1002;
    private static final int STORAGE_CHECK_TIME_OUT = 10 * 1000;
    public static final int INTALL_FAIL_STORAGE_CHECK_TIME_OUT = -1008;
    boolean isFromAppStore = false;
    boolean isInstalling = false;

    private String mDeviceId = null;

    private ArrayList<MyAppsSetup> wappsSetupList = null;
    private ArrayList<ClocksSetup> clocksSetupList = null;

    private static final String META_MASTER_APP_NAME = "master_app_name";
    private static final String META_MASTER_APP_PACKAGENAME = "master_app_packagename";
    private static final String META_MASTER_APP_SAMSUNGAPPS_DEEPLINK = "master_app_samsungapps_deeplink";
    private static final String META_MASTER_APP_PLAYSTORE_DEEPLINK = "master_app_playstore_deeplink";
    private static final String META_MASTER_APP_3RD_URL_DEEPLINK = "master_app_3rd_url_deeplink";

    private static final String PENDING_COMPANION_APP_LIST = "PENDING_COMPANION_APP_LIST";

    public GearPackageManager(String deviceId) {
        Log.d(TAG, "GearPackageManager is instanciated for device id(" + deviceId + ")");

        mAppInstaller = AppInstaller.getInstance();
        mContext = HMApplication.getAppContext();
        mDeviceId = deviceId;
        if (mContext != null) {
            mRecAppManager = new RecommendAppManager(mContext, deviceId);
            mWatchFaceRecommendation = new WatchFaceRecommendation(mContext, deviceId);

        }
        registerUnknownSourceReceiver();
    }

    @Override
    public IRecommendationManager getRecAppManager() {
        return mRecAppManager;
    }

    /**
     * This method will return true if the app file is passed to app installer.
     *
     * @param packageName
     *         Package name of the app to be installed.
     * @return true if the request was passed to the app installer. False otherwise.
     */
    private boolean installAppInternal(final String deviceId, final String packageName, final String filePath,
                                       final String tizenFilePath, final int installFrom) {
        Log.d(TAG, "installAppInternal(" + packageName + ")");
        Log.d(TAG, "installAppInternal(" + filePath + ")");
        if (null != mAppInstaller) {
            mAppInstaller.installAppRequest(deviceId, packageName, filePath, tizenFilePath, installFrom);
        } else {
            return false;
        }
        return true;
    }

    /**
     * This method will execute the app or the matching watch face on the gear.
     *
     * @param packageName
     *         Package name of the app to be executed.
     * @param deviceId
     *         Id of the gear device
     * @return result of the execute request, 0 otherwise.
     */
    private int executeAppInternal(final String packageName, final String deviceId) {
        Log.d(TAG, "executeAppInternal(" + deviceId + ")");
        String pluginName = null;

        pluginName = PrefUtils.getPreferenceWithFilename(mContext, deviceId,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");

        final String clockHpackageName = HMApplication.getAppContext()
                .getSharedPreferences(pluginName + "_bnr_installed_clock_app", Context.MODE_PRIVATE)
                .getString(packageName, "empty");


        final String fontPackage = HMApplication.getAppContext()
                .getSharedPreferences(pluginName + "_bnr_installed_font_app", Context.MODE_PRIVATE)
                .getString(packageName, "empty");

        final String ttsPackage = HMApplication.getAppContext()
                .getSharedPreferences(pluginName + "_bnr_installed_tts_app", Context.MODE_PRIVATE)
                .getString(packageName, "empty");

        final String inputPackage = HMApplication.getAppContext()
                .getSharedPreferences(pluginName + "_bnr_installed_ime_app", Context.MODE_PRIVATE)
                .getString(packageName, "empty");


        Log.d(TAG, "executeApp clockHpackageName " + clockHpackageName);
        getClocksSetupList(deviceId);
        String clockPkg = "empty";
        if (checkClockPackageExistInSetup(deviceId, packageName)) {
            clockPkg = packageName;
        } else {
            clockPkg = clockHpackageName;
        }
        setClocksSetupListToNull(deviceId);
        if (clockPkg != "empty") {
            // set watchface directly
            ManagerUtils.getSetupMgr(mDeviceId).changeIdleWatchfaceandSendJson(packageName);
        } else if (fontPackage != "empty" || ttsPackage != "empty" || inputPackage != "empty") {


            Intent showMainScreeen = HMApplication.getAppContext().getPackageManager().getLaunchIntentForPackage(HMApplication.getTuhmPackageName());
            showMainScreeen.putExtra("packageName", "empty");
            showMainScreeen.putExtra("isFromPlugin", true);
            try {
                HMApplication.getAppContext().startActivity(showMainScreeen);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }


        } else {

            HashMap<String, WatchAppInfo> appList = getInstalledAppInfo();
            WatchAppInfo appInfo = null;
            if (appList != null) {
                appInfo = appList.get(packageName);
                Log.d(TAG, " app info  = " + appInfo);
            }
            String className = null;
            if (appInfo != null) {
                className = appInfo.getClassName();
                Log.d(TAG, " app info  = " + className);
                if (null != mAppInstaller) {
                    return mAppInstaller.executeAppRequest(packageName, deviceId, className);
                }
            }


        }
        return 0;
    }

    /**
     * Install an application on Gear.
     *
     * @param packageName
     *         Package name of the app to be installed.
     * @param filePath
     *         Path passed on for a special request install.
     * @param installFrom
     *         Source of the installer application. e.g., (1) Download from
     *         Samsung Apps. Create INSTALL_FROM_SAMSUNGAPPS when you need to
     *         create the install state object. In this case only, do not ask
     *         for user permission. (2) Download from unknown application. Ask
     *         for user permission.
     * @return true if the app is a watch app. False otherwise.
     */
    @Override
    public boolean installApp(String deviceId, String packageName, String filePath, int installFrom) {
        Log.d(TAG, "installApp(), packageName: " + packageName);
        boolean status = false;

        /*
         * validate deviceId param, if its null or empty or all zeroes
         * then get connected deviceID,
         * So as to avoid crash can be observed. */
        if (deviceId == null || deviceId.trim().isEmpty() || deviceId.contains("00:00:00:00:00:00")) {
            deviceId = getConnectedMACAddress(); //nullif gear is not connected
        }

        Log.d(TAG, "Device Id: " + deviceId);
        if (null != mInstallHandler && installFrom == INSTALL_FROM_SAMSUNGAPPS) {
            Log.d(TAG, "Creating install state object for packageName: " + packageName);
            Message msg = mInstallHandler.obtainMessage(1986);
            Bundle data = new Bundle();
            data.putString("hPackageName", packageName);
            data.putString("filePath", null);//yes now it is null
            msg.setData(data);
            msg.sendToTarget();
        }
        PackageInfo packageInfo = null;
        boolean isWatchApp = false;
        boolean isCompanion = false;
        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }
        try {

            if (mContext != null) {
                packageInfo = mContext.getPackageManager().getPackageInfo(packageName,
                        android.content.pm.PackageManager.GET_PERMISSIONS);
            } else {
                Log.d(TAG, "HMApplication context is null.");
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        /* Check if the app is a watch app. */
        if (packageInfo != null) {
            if (packageInfo.requestedPermissions != null) {
                String[] perms = packageInfo.requestedPermissions;
                for (String perm : perms) {
                    if (perm.equals("com.samsung.wmanager.APP")) {
                        Log.d(TAG, "installed app is a wgt-in-apk");
                        isWatchApp = true;
                    } else if (perm.equals("com.samsung.WATCH_APP_TYPE.Companion")) {
                        Log.d(TAG, "installed app is a companion");
                        isCompanion = true;
                    }
                }
            }
        }
        if (isCompanion) {
            return status;
        }
        if (isWatchApp) {
            if (installFrom == INSTALL_FROM_OTHER && !"com.samsung.android.ecomanager".equalsIgnoreCase(packageName)) {
                Log.d(TAG, "Install from unknown source, check for unknown source permission");
                if (isGearAppExisted(deviceId, packageName)) {
                    boolean hasInstallationPermission = isUnknownSourcePermitted();
                    if (hasInstallationPermission) {
                        Log.d(TAG, "Install from unknown source permitted.");
                        installWearableConsumerApp(deviceId, packageName, installFrom, null, null, null);
                    } else {
                        Log.d(TAG, "App have gear app. So it not isVulnerable app");
                        sInstallPendingAppList.add(packageName);
                        sInstallPendingAppDeviceId.add(deviceId);
                        showUnknownSourceDialog(packageName, deviceId);
                    }
                } else {
                    Log.d(TAG, "Install from unknown source not permitted, adding hPackageName to pending list");
                    Log.d(TAG, "App doesn't have gear app. So it isVulnerable app");
                    showUnknownSourceDialog(packageName, deviceId, true);
                }

            } else if (installFrom == INSTALL_FROM_SAMSUNGAPPS || installFrom == INSTALL_FROM_RESTORE) {
                Log.d(TAG, "Install request from Samsung App store or, Restore; no need for unknown source check");
                installWearableConsumerApp(deviceId, packageName, installFrom, null, null, null);
            } else if (installFrom == INSTALL_FROM_SPECIAL_REQUEST) {
                Log.d(TAG, "Install from Special Request, no need for unknown source check");
                installWearableConsumerApp(deviceId, packageName, INSTALL_FROM_SPECIAL_REQUEST, null, null, filePath);
            }
            status = true;
        } else {
            Log.d(TAG, "Installed app is not a wearable supported app.");
            status = false;
        }
        return status;
    }

    private String getConnectedMACAddress() {
        Log.d(TAG, "getConnectedMACAddress()");
        String connectedDeviceID = null;
        String deviceID = null;
        deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

        if (deviceID != null) {
            IUHostManager mUHost;
            try {
                mUHost = IUHostManager.getInstance();
                if (mUHost == null) {
                    return null;
                }

                /* Get the Connection type from the UHM */
                int type = mUHost.getConnectedType(deviceID);
                /*
                 * If connection is established via SCS return null Id.
                 */
                Log.d(TAG, "getConnectedMACAddress(), type");
                if (type == 2) {
                    Log.d(TAG, "getConnectedMACAddress(), Devices connected via SCS, returning deviceId = null");
                    return connectedDeviceID;
                } else if ((type == 1) && (mUHost.isConnected(deviceID))) {
                    Log.d(TAG, "Devices connected via BT, deviceID=  " + deviceID);
                    connectedDeviceID = deviceID;
                }
            } catch (RemoteException e) {
                Log.d(TAG, "getConnectedMACAddress(), Exception in getting the connected state or deviceID.");
                e.printStackTrace();
            }
        }
        return connectedDeviceID;
    }



    /**
     * Install an application on Gear.
     *
     * @param packageName
     *         Package name of the app to be installed.
     * @param installFrom
     *         Source of the installer application. e.g., (1) Download from
     *         Samsung Apps. Create INSTALL_FROM_SAMSUNGAPPS when you need to
     *         create the install state object. In this case only, do not ask
     *         for user permission. (2) Download from unknown application.
     * @param tizenFilePath
     *         Full path of the Tizen file.
     * @return true if the installation was requested. False otherwise.
     */
    @Override
    public boolean installAppWithSignature(String deviceId, String packageName, int installFrom,
                                           String tizenFilePath) {
        Log.d(TAG, "installAppWithSignature(), packageName: " + packageName);
        boolean status = false;
        PackageInfo packageInfo = null;
        boolean isWatchApp = false;
        String pluginName = PrefUtils.getPreferenceWithFilename(mContext, deviceId,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");

        /*
         * validate deviceId param, if its null or empty or all zeroes
         * then get connected deviceID,
         * So as to avoid crash can be observed. */
        if (deviceId == null || deviceId.trim().isEmpty() || deviceId.contains("00:00:00:00:00:00")) {
            deviceId = getConnectedMACAddress(); //null if gear is not connected
        }
        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }
        if (mContext == null) {
            Log.d(TAG, "HMApplication context is null.");
            return false;
        }
        final boolean isWgtInApkStoreEntryExisting = mContext
                .getSharedPreferences(
                        pluginName + "_bnr_gearstore_wgtinapk_signature_path",
                        Context.MODE_PRIVATE).getBoolean(packageName, false);

        if (!isWgtInApkStoreEntryExisting) {
            if (null != mInstallHandler
                    && installFrom == INSTALL_FROM_SAMSUNGAPPS) {
                Message msg = mInstallHandler
                        .obtainMessage(1986);
                Bundle data = new Bundle();
                data.putString("hPackageName", packageName);
                data.putString("filePath", null);//yes now it is null
                msg.setData(data);
                msg.sendToTarget();
            }
        }
        removeWgtInApkGearStoreEntry(packageName);

        Log.d(TAG, "installAppWithSignature(), deviceID = " + deviceId);
        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }
        try {

            if (mContext != null) {
                packageInfo = mContext.getPackageManager().getPackageInfo(packageName,
                        android.content.pm.PackageManager.GET_PERMISSIONS);
            } else {
                Log.d(TAG, "HMApplication context is null.");
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        /* Check if the app is a watch app. */
        if (packageInfo != null && packageInfo.requestedPermissions != null) {
            String[] perms = packageInfo.requestedPermissions;
            for (String perm : perms) {
                if (perm.equals("com.samsung.wmanager.APP")) {
                    Log.d(TAG, "Installed app is a watch app.");
                    isWatchApp = true;
                    break;
                }
            }

        }
        if (isWatchApp) {
            if (installFrom == INSTALL_FROM_SAMSUNGAPPS || installFrom == INSTALL_FROM_AUTO_UPDATE) {
                Log.d(TAG, "Install request from Samsung App store, no need for unknown source check");
                String deviceType = getDeviceType(deviceId);
                String savedTizenFilePath = getSavedTizenFilePath(packageName, deviceType, tizenFilePath, "signature");
                updateSignatureFilePath(packageName, deviceType, savedTizenFilePath);
                installWearableConsumerApp(deviceId, packageName, installFrom, tizenFilePath, savedTizenFilePath, null);
                status = true;
            } else if (installFrom == INSTALL_FROM_RESTORE) {
                Log.d(TAG, "Install request from Restore, no need for unknown source check");
                installWearableConsumerApp(deviceId, packageName, installFrom, tizenFilePath, tizenFilePath, null);
                status = true;
            } else {
                Log.d(TAG, "Install request from unknown source, Unauthorised installation.");
                status = false;
            }
        } else {
            Log.d(TAG, "Installed app is not a wearable supported app.");
            status = false;
        }

        return status;
    }

    private final BroadcastReceiver mPMResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "PMResultReceiver::onReceive()-->" + intent);
            if (intent == null) {
                return;
            }
            String action = intent.getAction();

            if (null != action && action.equals("com.samsung.android.hostmanager.UNKNOWN_SOURCE_RESULT")) {
                String hPackageName = intent.getStringExtra("h_packageName");
                String deviceId = intent.getStringExtra("deviceID");
                Log.d(TAG, "Unknown source broadcast received  in backend, for hPackageName: " + hPackageName);
                int result = intent.getIntExtra("result", 0);
                if (hPackageName != null) {
                    if (result == 1) {
                        installWearableConsumerApp(deviceId, hPackageName, INSTALL_FROM_OTHER, null, null, null);
                    } else {
                        removeProviderApp(hPackageName);
                    }
                } else {
                    Log.e(TAG, "UnknownSources: Error while handling user interaction, H package name is null.");
                }
                if (sInstallPendingAppList.size() > 0) {
                    sInstallPendingAppList.removeLast();
                }
                if (sInstallPendingAppDeviceId.size() > 0) {
                    sInstallPendingAppDeviceId.removeLast();
                }
                // Check if dialog is needed to be shown for other app.
                if (sInstallPendingAppList.size() > 0) {
                    String nextAppHPackageName = sInstallPendingAppList.peekLast();
                    String nextDevId = sInstallPendingAppDeviceId.peekLast();
                    Log.d(TAG, "UnknownSources: There's another pending install. Show dialog for " + nextAppHPackageName);
                    showUnknownSourceDialog(nextAppHPackageName, nextDevId);
                }
            } else if (null != action && action.equals("com.samsung.android.hostmanager.FORCE_WIFI_DIRECT_INSTALL_RESULT")) {
                String packageName = intent.getStringExtra("consumer_package_name");
                String deviceId = intent.getStringExtra("force_wifi_install_deviceId");
                int result = intent.getIntExtra("result", -1);
                int installFrom = intent.getIntExtra("from", -1);
                Log.d(TAG, "Wifi Direct result broadcast received in backend, for packageName: "
                        + packageName + ", result" + result + ", from" + installFrom);
                if (result == 1) {
                    String filePath = mContext.getSharedPreferences("dummy_apk_installed", Context.MODE_PRIVATE)
                            .getString(packageName + "_filepath", "empty");
                    mAppInstaller.installAppViaForceWifiDirect(deviceId, filePath, packageName, installFrom);
                } else if (result == 2) {
                    handleAppInstallFailForWifiDirect(packageName, installFrom);
                }
            } else {
                Log.d(TAG, "Invalid action received by PMResultReceiver.");
            }
        }
    };

    Handler companionAppsInfoHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "companionAppsInfoHandler: msg.what =  " + msg.what);
            if (msg.what == SEND_COMPANION_APP_LIST_TO_WEARABLE) {
                if (!mIsCompanionAppSendingInProgress) {
                    Log.d(TAG, "companionAppsInfoHandler: SEND_COMPANION_APP_LIST_TO_WEARABLE");
                    String packageTobeUpdated = null;
                    String appName = null;
                    String appVersion = null;
                    String minAppVersion = null;
                    String appStatus = null;
                    boolean isPreloaded = false;
                    Set<String> updatedSet = new HashSet<String>();
                    Set<String> updatedSetTobeSent = new HashSet<String>();
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences(PENDING_COMPANION_APP_LIST,
                            Context.MODE_PRIVATE);
                    updatedSet = sharedPreferences.getStringSet("UpdatedPackageName", new HashSet<String>());
                    for (String string : updatedSet) {
                        updatedSetTobeSent.add(string);
                    }
                    Log.d(TAG, "companionAppsInfoHandler: curIndexOfUpdateSet = " + curIndexOfUpdateSet);
                    int counter = 0;
                    for (String packageName : updatedSetTobeSent) {
                        Log.d(TAG, "companionAppsInfoHandler: finding suitable package...");
                        if (counter == curIndexOfUpdateSet) {
                            packageTobeUpdated = packageName;
                            break;
                        }
                        counter++;
                    }

                    Log.d(TAG, "companionAppsInfoHandler: packageTobeUpdated = " + packageTobeUpdated);
                    if (packageTobeUpdated != null) {

                        appName = sharedPreferences.getString(packageTobeUpdated + "_appName", "");
                        appVersion = sharedPreferences.getString(packageTobeUpdated + "_appVersion", "");
                        minAppVersion = sharedPreferences.getString(packageTobeUpdated + "_minVersion", "");
                        appStatus = sharedPreferences.getString(packageTobeUpdated + "_status", "");
                        Log.d(TAG, "companionAppsInfoHandler: status = " + appStatus);
                        isPreloaded = sharedPreferences.getBoolean(packageTobeUpdated + "_isPreloaded", false);
                        mIsCompanionAppSendingInProgress = true;
                        Log.d(TAG, "companionAppsInfoHandler: sending " + packageTobeUpdated + " to Gear Side.");
                        CompanionApplication companionApplication = new CompanionApplication(appName,
                                packageTobeUpdated, appVersion, minAppVersion, appStatus, isPreloaded);
                        ICHostManager.getInstance().sendCompanionAppInfoToWearable(getConnectedMACAddress(), companionApplication);

                    } else if (counter > 0 && counter == updatedSetTobeSent.size()) {
                        Log.d(TAG, "companionAppsInfoHandler: iteration over, reset counter?");
                        // we have already sent the full set.
                    }
                } else {
                    Log.d(TAG, "companionAppsInfoHandler: sending in Progress");
                }
            }
        }
    };
}
