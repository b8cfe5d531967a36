/*
 * Turns phone-side events into install, uninstall, launch and restore requests for a connected
 * watch. An install starts from a host package or a bare wgt/tpk file: the host's requested
 * permissions decide whether it carries a watch app, and the watch file is copied out of the
 * host's assets or from a Uri into private storage. It may be zipped with a signature, is recorded
 * in several preference files and is then handed to the AppInstaller singleton. Uninstall and
 * launch map a phone package to its watch package through the same records, and restore reinstalls
 * from copies kept under PM_backup. Results go out as Messages to handlers that callers register
 * beforehand, and a send is skipped while its handler is unset; companion-app records are queued
 * in a preference file and sent one at a time by companionAppsInfoHandler, paced by
 * handleCompanionAppInfoResult.
 */
package com.samsung.android.hostmanager.pm;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.aidl.AppInfoPromotion;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.WatchFacePromotion;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.homestyler.TTSAppsInfo;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.appinfopromotion.IRecommendationManager;
import com.samsung.android.hostmanager.pm.appinfopromotion.ParseXML;
import com.samsung.android.hostmanager.pm.appinfopromotion.ParseXML_WatchFace;
import com.samsung.android.hostmanager.pm.appinfopromotion.RecommendAppManager;
import com.samsung.android.hostmanager.pm.appinfopromotion.WatchFaceRecommendation;
import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateControllerFactory;
import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateSettings;
import com.samsung.android.hostmanager.pm.autoupdate.InstallationQueue;
import com.samsung.android.hostmanager.pm.model.CompanionApplication;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;
import com.samsung.android.hostmanager.pm.model.IWearableAppsCollection;
import com.samsung.android.hostmanager.service.HMSamsungAppStoreService;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.SAPHolder;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.NonWritableChannelException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Routes watch-app install and uninstall requests and reports progress through mInstallHandler
 * messages. Per-device preference files are named from the prefix PrefUtils returns for a device
 * id, followed by a fixed suffix.
 *
 * Stores per-device install records in SharedPreferences files named from the connected device's
 * model-name preference. It also extracts and packages consumer app files from host packages'
 * assets.
 *
 * Keeps per-watch restore data in SharedPreferences files. Each file name is the model key for the
 * connected "Gear" device plus a fixed suffix. mContext is filled from HMApplication on first use.
 *
 * Package manager for Gear devices. Per-model SharedPreferences files are keyed by the connected
 * device's MODELNAME.
 *
 * Package manager for the device connected as type "Gear". Most lookups resolve the device ID at
 * call time, so results follow whichever Gear is connected now.
 */
public class GearPackageManager extends PackageManager {
    /**
     * Singleton that carries install, uninstall, execute and permission requests towards the
     * watch; fetched once in the constructor, and uninstallApp fetches it again when it is null.
     */
    private AppInstaller mAppInstaller;
    /**
     * Application context used for preferences, files, broadcasts and activities; most methods
     * reload it from HMApplication when it is null before touching any of these.
     */
    private Context mContext;
    /**
     * Created lazily by addApplicationsToInstallQueue or autoUpdateInstallResponse, whichever runs
     * first, and kept afterwards.
     */
    private InstallationQueue mInstallationQueue;

    private static final String TAG = "PM:" + GearPackageManager.class.getSimpleName();
    /**
     * Public name fragment equal to the watch-app record file suffix; the methods in this class
     * build that suffix from the literal '_bnr_installed_wapp_app' instead.
     */
    public static final String BNR_INSTALLED_WAPP_APP = "bnr_installed_wapp_app";

    /**
     * Store-side handler that receives install and uninstall state and result messages; it is null
     * until setCheckInstallStatusHandler runs, and the send paths check it, so nothing is reported
     * to the store while it is unset.
     */
    private Handler mInstallHandler;
    /**
     * Created anew by each setTimer call for the storage-check timeout and emptied by removeTimer.
     */
    private Handler mTimeoutHandler;
    /**
     * Receives storage-check results from sendResultForStorage; set through
     * setCheckGearStateHandler.
     */
    private Handler mGearStateHandler;
    /**
     * Receives uninstall results as messages 6003, 6007 and 6008; set through setListener.
     */
    private Handler mHMSetupHandler;
    /**
     * Static parallel lists: the package at index i waits for the unknown-source dialog for the
     * device id at the same index. Entries are added together and removed by index in
     * mPMResultReceiver, so both lists must change in step.
     */
    private static LinkedList<String> sInstallPendingAppList = new LinkedList<String>();
    private static LinkedList<String> sInstallPendingAppDeviceId = new LinkedList<String>();
    /**
     * Position inside the pending companion set that the next send uses. It advances only after
     * the retries for one entry run out and goes back to 0 on a connection reset; being static, it
     * is shared by every instance.
     */
    private static int curIndexOfUpdateSet = 0;

    /**
     * Counts down on each 'failure' result: 5, 4, 3, 2, 1 allow five delayed resends, and the
     * sixth failure, seen at 0, moves on to the next entry and restores 5. So one entry is sent at
     * most six times in a row.
     */
    private static int mCompanionAppRetryCount = 5;  // retry count for sending companion app info
    /**
     * Set when a companion record has been sent through the queue; companionAppsInfoHandler
     * ignores triggers while it is set, until handleCompanionAppInfoResult or
     * handleCompanionAppConnectionReset clears it.
     */
    private static boolean mIsCompanionAppSendingInProgress = false;
    /* handler to send updated inforamtion of companion app to gear */
    private static final int RETRY_TIMER_COMPANION_APP_03_SECONDS = 3 * 1000;
    /**
     * The only message code companionAppsInfoHandler acts on; handleCompanionAppConnectionReset
     * removes it by its literal value 1.
     */
    private static final int SEND_COMPANION_APP_LIST_TO_WEARABLE = 1;
    /**
     * Created in the constructor only when a context exists; the recommendation and parse methods
     * log and return null or false while it is null.
     */
    private IRecommendationManager mRecAppManager = null;
    /**
     * Created alongside mRecAppManager under the same context condition; startWatchFacesForYou and
     * unregisterNetworkReceiver skip it while it is null.
     */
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
    /**
     * Notification id used together with the tag 'RetailMode' both to post and to cancel the
     * retail-mode progress notification; the two sides must use the same pair.
     */
    public static final int RETAILMODE_NOTI_ID = 5572;

    /**
     * Restore outcome codes: SUCCESS and WITHOUT_SIGNATURE are derived from FAIL, giving 1, 2 and
     * 3, the same numbers restoreTizenApp returns.
     */
    public static final int REQ_RESTORE_FAIL = 1;
    public static final int REQ_RESTORE_SUCCESS = REQ_RESTORE_FAIL + 1;
    public static final int REQ_RESTORE_WITHOUT_SIGNATURE = REQ_RESTORE_FAIL + 2;
    /*Install from which source*/
    public static final int INSTALL_FROM_SAMSUNGAPPS = 1;
    /**
     * Source codes 1 to 4 passed as installFrom or installType; several methods compare against
     * the literals 1 and 5 instead of these names.
     */
    public static final int INSTALL_FROM_OTHER = 2;
    public static final int INSTALL_FROM_OTHER_RESERVE = 3;
    public static final int INSTALL_FROM_RESTORE = 4;
    /**
     * Derived from REQ_RESTORE_FAIL: 1 + 4 = 5 for special requests and 1 + 5 = 6 for auto-update,
     * continuing the 1 to 4 source codes above.
     */
    public static final int INSTALL_FROM_SPECIAL_REQUEST = REQ_RESTORE_FAIL + 4;
    public static final int INSTALL_FROM_AUTO_UPDATE = REQ_RESTORE_FAIL + 5;

    /**
     * Failure reasons sent as arg1 of connection-state messages to the store handler; checkGMState
     * returns the same values.
     */
    public static final int INSTALL_FAIL_STATUS_UPSMODE = -401;
    public static final int INSTALL_FAIL_STATUS_REMOTE = -402;
    public static final int INSTALL_FAIL_SAP_CONNECTION = -1002;
    /**
     * Delay in milliseconds, 10 * 1000 = 10 s, after which setTimer reports
     * INTALL_FAIL_STORAGE_CHECK_TIME_OUT.
     */
    private static final int STORAGE_CHECK_TIME_OUT = 10 * 1000;
    public static final int INTALL_FAIL_STORAGE_CHECK_TIME_OUT = -1008;
    /**
     * Remembers the flag of the latest uninstallApp call; onWearableAppUninstallResultReceived
     * only logs it.
     */
    boolean isFromAppStore = false;
    /**
     * Guards installRetailMode against overlapping requests; installRetailMode sets it and only
     * setInstalling clears it.
     */
    boolean isInstalling = false;

    /**
     * Device id given at construction; executeAppInternal and getInstalledAppInfo use it to find
     * the SetupManager, while most other methods resolve the currently connected device instead.
     */
    private String mDeviceId = null;

    /**
     * Caches of the watch's app and clock setup lists, filled from IUHostManager on demand. The
     * loaders refetch only when a cache is null or empty, so callers clear them with the matching
     * ToNull method once done; isRemovable, isIdleClock and the check methods read only the
     * caches.
     */
    private ArrayList<MyAppsSetup> wappsSetupList = null;
    private ArrayList<ClocksSetup> clocksSetupList = null;

    /**
     * Manifest meta-data keys read from the host package in saveAppMetaData to find its master app
     * and the deep link to it.
     */
    private static final String META_MASTER_APP_NAME = "master_app_name";
    private static final String META_MASTER_APP_PACKAGENAME = "master_app_packagename";
    private static final String META_MASTER_APP_SAMSUNGAPPS_DEEPLINK = "master_app_samsungapps_deeplink";
    private static final String META_MASTER_APP_PLAYSTORE_DEEPLINK = "master_app_playstore_deeplink";
    private static final String META_MASTER_APP_3RD_URL_DEEPLINK = "master_app_3rd_url_deeplink";

    /**
     * Preference file holding pending companion records: a string set under 'UpdatedPackageName'
     * plus per-package fields keyed by the package name and a suffix such as '_appName'.
     */
    private static final String PENDING_COMPANION_APP_LIST = "PENDING_COMPANION_APP_LIST";

    /**
     * Wires the installer singleton and the context, creates the recommendation helpers when a
     * context exists, and registers the result receiver at once, so each instance listens for
     * unknown-source and Wi-Fi Direct results until unregisterUnknownSourceReceiver runs.
     */
    public GearPackageManager(String deviceId) {
        Log.d(TAG, "GearPackageManager is instanciated for device id(" + deviceId + ")");

        mAppInstaller = AppInstaller.getInstance();
        mContext = HMApplication.getAppContext();
        mDeviceId = deviceId;
        // Without a context both recommendation helpers stay null, and the methods that use them
        // log and return null or false.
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
        // Returns false only when no installer exists; the request is passed on without waiting,
        // so true says nothing about the install outcome, which reaches the handlers later.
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

        // The model-name preference forms the prefix of the per-model record files; each record
        // file maps a package name to its counterpart, and 'empty' is the default read back for a
        // missing key.
        pluginName = PrefUtils.getPreferenceWithFilename(mContext, deviceId,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");

        // Four lookups tell what kind of item the package is on the watch: watch face, font, TTS
        // engine or input method.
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
        // Loads the clock setup list so the membership check below sees current data; it is
        // cleared again right after, so later callers refetch.
        getClocksSetupList(deviceId);
        String clockPkg = "empty";
        // A package listed in the clock setup list is itself a watch face; otherwise the clock
        // record found for the host package decides.
        if (checkClockPackageExistInSetup(deviceId, packageName)) {
            clockPkg = packageName;
        } else {
            clockPkg = clockHpackageName;
        }
        setClocksSetupListToNull(deviceId);
        // A watch face is switched to directly through the setup manager instead of being launched
        // as an app.
        if (clockPkg != "empty") {
            // set watchface directly
            ManagerUtils.getSetupMgr(mDeviceId).changeIdleWatchfaceandSendJson(packageName);
        } else if (fontPackage != "empty" || ttsPackage != "empty" || inputPackage != "empty") {


            // For font, TTS and input packages the host app's own launcher activity opens, with
            // the extras packageName set to 'empty' and isFromPlugin set to true, instead of
            // running anything on the watch.
            Intent showMainScreeen = HMApplication.getAppContext().getPackageManager().getLaunchIntentForPackage(HMApplication.getTuhmPackageName());
            showMainScreeen.putExtra("packageName", "empty");
            showMainScreeen.putExtra("isFromPlugin", true);
            try {
                HMApplication.getAppContext().startActivity(showMainScreeen);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }


        } else {

            // Any other package is run by class name, looked up in the parsed package lists; when
            // it is not listed or no installer exists, the method falls through and returns 0.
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
        // Store installs first create the store-side install state object, so later state and
        // result messages for this package have an entry to update; the file path in that message
        // is left null.
        if (null != mInstallHandler && installFrom == INSTALL_FROM_SAMSUNGAPPS) {
            Log.d(TAG, "Creating install state object for packageName: " + packageName);
            Message msg = mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_CREATE_INSTALL_STATE_OBJECT);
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

            // GET_PERMISSIONS fills requestedPermissions, which is where the watch-app and
            // companion marker permissions are found; an unknown package leaves packageInfo null
            // and the method returns false.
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
                // The loop does not stop early, so both flags can end up set; the companion check
                // below then returns false even for a package that also declares the watch-app
                // permission.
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
        // Companion packages are never forwarded to the watch and report false.
        if (isCompanion) {
            return status;
        }
        if (isWatchApp) {
            // Unknown-source installs, apart from the one excluded package, pass a gate: with a
            // consumer file bundled for this watch and the setting on, install at once; with the
            // file but the setting off, queue the request and ask; without the file, show the
            // dialog flagged as vulnerable and queue nothing.
            if (installFrom == INSTALL_FROM_OTHER && !"com.samsung.android.ecomanager".equalsIgnoreCase(packageName)) {
                Log.d(TAG, "Install from unknown source, check for unknown source permission");
                if (isGearAppExisted(deviceId, packageName)) {
                    boolean hasInstallationPermission = isUnknownSourcePermitted();
                    if (hasInstallationPermission) {
                        Log.d(TAG, "Install from unknown source permitted.");
                        installWearableConsumerApp(deviceId, packageName, installFrom, null, null, null);
                    } else {
                        Log.d(TAG, "App have gear app. So it not isVulnerable app");
                        // Appended to the end of both lists, so mPMResultReceiver finds it by
                        // lastIndexOf and shows the most recent entry next.
                        sInstallPendingAppList.add(packageName);
                        sInstallPendingAppDeviceId.add(deviceId);
                        // The user's answer arrives later through mPMResultReceiver, which then
                        // installs with source INSTALL_FROM_OTHER or removes the host package from
                        // the phone.
                        showUnknownSourceDialog(packageName, deviceId);
                    }
                } else {
                    Log.d(TAG, "Install from unknown source not permitted, adding hPackageName to pending list");
                    Log.d(TAG, "App doesn't have gear app. So it isVulnerable app");
                    // Here isGearAppExisted found no consumer file with the watch platform's
                    // extension in the host's assets, which is what the vulnerable flag reports.
                    showUnknownSourceDialog(packageName, deviceId, true);
                }

            } else if (installFrom == INSTALL_FROM_SAMSUNGAPPS || installFrom == INSTALL_FROM_RESTORE) {
                Log.d(TAG, "Install request from Samsung App store or, Restore; no need for unknown source check");
                installWearableConsumerApp(deviceId, packageName, installFrom, null, null, null);
            } else if (installFrom == INSTALL_FROM_SPECIAL_REQUEST) {
                Log.d(TAG, "Install from Special Request, no need for unknown source check");
                installWearableConsumerApp(deviceId, packageName, INSTALL_FROM_SPECIAL_REQUEST, null, null, filePath);
            }
            // status becomes true for every watch package, whichever branch ran; a source of 3 or
            // 6 reaches no branch above and still returns true without installing.
            status = true;
        } else {
            Log.d(TAG, "Installed app is not a wearable supported app.");
            status = false;
        }
        return status;
    }

    /**
     * Returns the id of the connected watch only when the host manager reports connection type 1
     * and isConnected is true. Type 2 returns null, as do a missing device, a missing host
     * manager, any other type and a RemoteException, so callers treat null as not connected.
     */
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
        // The preference prefix is read with the deviceId as passed, before the null or zero
        // fallback below replaces it.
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
        // Without a context the method returns false before any store message is sent.
        if (mContext == null) {
            Log.d(TAG, "HMApplication context is null.");
            return false;
        }
        // A true flag in this file marks a package whose install was started by
        // installAppWithSignatureFromGearStore, which already created the store state object for
        // requestType 1; the check keeps a second state object from being created.
        final boolean isWgtInApkStoreEntryExisting = mContext
                .getSharedPreferences(
                        pluginName + "_bnr_gearstore_wgtinapk_signature_path",
                        Context.MODE_PRIVATE).getBoolean(packageName, false);

        if (!isWgtInApkStoreEntryExisting) {
            if (null != mInstallHandler
                    && installFrom == INSTALL_FROM_SAMSUNGAPPS) {
                Message msg = mInstallHandler
                        .obtainMessage(HMSamsungAppStoreService.MESSAGE_CREATE_INSTALL_STATE_OBJECT);
                Bundle data = new Bundle();
                data.putString("hPackageName", packageName);
                data.putString("filePath", null);//yes now it is null
                msg.setData(data);
                msg.sendToTarget();
            }
        }
        // The flag is removed whichever branch follows, so it covers a single install;
        // removeWgtInApkGearStoreEntry reads the file of the currently connected device.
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
            // Store and auto-update installs copy the signature file into
            // PM_backup/signature/<deviceType>/, record that copy as the package's signature path,
            // which deletes an older copy at a different path, and install with the original and
            // the copy.
            if (installFrom == INSTALL_FROM_SAMSUNGAPPS || installFrom == INSTALL_FROM_AUTO_UPDATE) {
                Log.d(TAG, "Install request from Samsung App store, no need for unknown source check");
                String deviceType = getDeviceType(deviceId);
                String savedTizenFilePath = getSavedTizenFilePath(packageName, deviceType, tizenFilePath, "signature");
                // A failed copy gives a null path, which clears any recorded signature entry and
                // deletes its file; the install still continues with a null watch path.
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

    /**
     * Handles the two broadcasts registered in registerUnknownSourceReceiver: the user's
     * unknown-source decision and the outcome of a forced Wi-Fi Direct transfer; other actions are
     * logged and ignored.
     */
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
                    // Result 1 means the user allowed the install; any other value, including the
                    // default 0 when the extra is missing, removes the host package from the
                    // phone.
                    if (result == 1) {
                        installWearableConsumerApp(deviceId, hPackageName, INSTALL_FROM_OTHER, null, null, null);
                    } else {
                        removeProviderApp(hPackageName);
                    }
                } else {
                    Log.e(TAG, "UnknownSources: Error while handling user interaction, H package name is null.");
                }
                // The answered request is removed at its last position in both lists; the device
                // list is trimmed only when it is long enough, which keeps the two lists
                // index-aligned.
                int pendingIndex = sInstallPendingAppList.lastIndexOf(hPackageName);
                if (pendingIndex >= 0) {
                    sInstallPendingAppList.remove(pendingIndex);
                    if (sInstallPendingAppDeviceId.size() > pendingIndex) {
                        sInstallPendingAppDeviceId.remove(pendingIndex);
                    }
                }
                // Check if dialog is needed to be shown for other app.
                if (sInstallPendingAppList.size() > 0) {
                    String nextAppHPackageName = sInstallPendingAppList.peekLast();
                    String nextDevId = sInstallPendingAppDeviceId.peekLast();
                    Log.d(TAG, "UnknownSources: There's another pending install. Show dialog for " + nextAppHPackageName);
                    showUnknownSourceDialog(nextAppHPackageName, nextDevId);
                }
            } else if (null != action && action.equals(GlobalConst.FORCE_WIFI_DIRECT_INSTALL_RESULT_ACTION)) {
                String packageName = intent.getStringExtra("consumer_package_name");
                String deviceId = intent.getStringExtra("force_wifi_install_deviceId");
                int result = intent.getIntExtra("result", -1);
                int installFrom = intent.getIntExtra("from", -1);
                Log.d(TAG, "Wifi Direct result broadcast received in backend, for packageName: "
                        + packageName + ", result" + result + ", from" + installFrom);
                // Result 1 retries the transfer with the path stored under the package key plus
                // '_filepath', 'empty' when none is stored; result 2 runs the failure cleanup;
                // other values do nothing.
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

    /**
     * Sends one pending companion record per trigger message, on the main thread. It copies the
     * stored set, takes the element at curIndexOfUpdateSet in iteration order, marks sending in
     * progress and sends it; handleCompanionAppInfoResult then removes it or retries and posts the
     * message again, so the list drains one record per round trip.
     */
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
                    // The set returned by getStringSet must not be modified in place, so it is
                    // copied into a new set first.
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
                        // Picks the entry by position: with the set {a, b, c} and
                        // curIndexOfUpdateSet 1, the second element yielded by the iterator is
                        // sent.
                        if (counter == curIndexOfUpdateSet) {
                            packageTobeUpdated = packageName;
                            break;
                        }
                        counter++;
                    }

                    Log.d(TAG, "companionAppsInfoHandler: packageTobeUpdated = " + packageTobeUpdated);
                    if (packageTobeUpdated != null) {

                        // Missing fields read as '' and isPreloaded as false; they come from the
                        // keys written by sendCompanionAppInfoToWearable.
                        appName = sharedPreferences.getString(packageTobeUpdated + "_appName", "");
                        appVersion = sharedPreferences.getString(packageTobeUpdated + "_appVersion", "");
                        minAppVersion = sharedPreferences.getString(packageTobeUpdated + "_minVersion", "");
                        appStatus = sharedPreferences.getString(packageTobeUpdated + "_status", "");
                        Log.d(TAG, "companionAppsInfoHandler: status = " + appStatus);
                        isPreloaded = sharedPreferences.getBoolean(packageTobeUpdated + "_isPreloaded", false);
                        // Set before sending, so another trigger arriving before the result is
                        // ignored.
                        mIsCompanionAppSendingInProgress = true;
                        Log.d(TAG, "companionAppsInfoHandler: sending " + packageTobeUpdated + " to Gear Side.");
                        CompanionApplication companionApplication = new CompanionApplication(appName,
                                packageTobeUpdated, appVersion, minAppVersion, appStatus, isPreloaded);
                        // The target id is resolved again at send time and is null when no watch
                        // is connected over type 1.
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


    /**
     * Uri variant of the signature install. It applies the same gear-store flag handling as the
     * path variant, but accepts only hostPackageType 1, copies the signature from the content Uri
     * into PM_backup/signature/<deviceType>/, and passes that copy as both signature path and
     * watch path.
     */
    @Override
   public boolean installAppWithSignature(String deviceId, String packageName,
                                           int hostPackageType, Uri packageUri) {
        Log.d(TAG, "installAppWithSignature(), packageName: " + packageName);

        // Prefix read before the device id fallback, as in the path variant.
        String preferenceFileName = PrefUtils.getPreferenceWithFilename(mContext, deviceId,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");

        if (deviceId == null || deviceId.trim().isEmpty() || deviceId.contains("00:00:00:00:00:00")) {
            deviceId = getConnectedMACAddress();
        }
        if(mContext == null)
            mContext = HMApplication.getAppContext();

        if(mContext != null){

            SharedPreferences preferences = mContext.getSharedPreferences(preferenceFileName + "_bnr_gearstore_wgtinapk_signature_path", Context.MODE_PRIVATE);
            final boolean isFromGearStore = preferences.getBoolean(packageName, false);
            if(!isFromGearStore) {
                // Only hostPackageType 1 creates a store state object, and only when no gear-store
                // flag is recorded for the package.
                if (1 == hostPackageType && mInstallHandler != null) {
                    Message msg = mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_CREATE_INSTALL_STATE_OBJECT);
                    Bundle messageData = new Bundle();
                    messageData.putString("hPackageName", packageName);
                    messageData.putString("filePath", null);
                    msg.setData(messageData);
                    msg.sendToTarget();
                }
            }

            //remove entry if required
            removeWgtInApkGearStoreEntry(packageName);

            Log.d(TAG, "installAppWithSignature(), deviceID = " + deviceId);

            if(mContext == null){
                mContext = HMApplication.getAppContext();
            }

            PackageInfo pInfo = null;
            try {
                if(mContext != null)
                    pInfo = this.mContext.getPackageManager().getPackageInfo(packageName, android.content.pm.PackageManager.GET_PERMISSIONS);
                else
                    Log.d(TAG, "HMApplication context is null.");
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            boolean isWearableApp = false;
            if (pInfo != null && pInfo.requestedPermissions != null) {
                for (String permInfo : pInfo.requestedPermissions) {
                    if (permInfo.equals("com.samsung.wmanager.APP")) {
                        Log.d(TAG, "Installed app is a watch app.");
                        isWearableApp = true;
                        break;
                    }
                }
            }
            if(isWearableApp){

                // Skip the unknown source check when the request comes from the app store.
                if (hostPackageType == 1) {
                        Log.d(TAG, "Install request from Samsung App store, no need for unknown source check");
                    String gearDevId = getDeviceType(deviceId);
                    // Copies the Uri content to PM_backup/signature/<deviceType>/<package>_<last
                    // Uri path segment>; the variable named gearDevId holds the device type string
                    // from getDeviceType.
                    String filePath = getSavedTizenFilePath(packageName,gearDevId, packageUri,"signature");
                    updateSignatureFilePath(packageName,gearDevId,filePath);
                    installWearableConsumerApp(deviceId, packageName, hostPackageType, filePath,filePath,null);
                 }else{
                     Log.d(TAG, "Install request from unknown source, Unauthorised installation.");
                     return false;
                 }
                return true;
            } else {
                Log.d(TAG, "Installed app is not a wearable supported app.");
            }
        }else{
            Log.d(TAG, "HMApplication context is null.");
        }
        return false;
    }


    /**
     * Starts a wgt-in-apk install requested by the store. It flags the package in the
     * signature-path file, stores the signature path under '<package>_signPath', and opens the
     * system installer for the APK at filePath. The flag later tells installAppWithSignature that
     * the state object already exists. Returns whether the installer activity was started; on
     * false it reports INSTALL_FAIL_UNKNOWN for requestType 1 and removes the flag again.
     */
    @Override
    public boolean installAppWithSignatureFromGearStore(String deviceId,
                                                        String packageName,
                                                        String filePath,
                                                        int requestType,
                                                        String signaturePath) {
        Log.d(TAG, "installAppWithSignatureFromGearStore(), packageName: " + packageName);

        boolean isPefWritten = false;

        String preferenceFileName = PrefUtils.getPreferenceWithFilename(mContext, deviceId,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");

        if (deviceId == null || deviceId.trim().isEmpty() || deviceId.contains("00:00:00:00:00:00")) {

            deviceId = getConnectedMACAddress();
            Log.v(TAG, "Device id: " + deviceId);
        }

        // requestType 1 marks a store request, which gets a state object now and a failure report
        // below.
        if (mInstallHandler != null && 1 == requestType) {

            //create installing state here
            Log.d(TAG, "Create install state object for wgt in apk app from gear store, packageName: " + packageName);
            Message msg = mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_CREATE_INSTALL_STATE_OBJECT);
            Bundle messageData = new Bundle();
            messageData.putString("hPackageName", packageName);
            messageData.putString("filePath", null);
            msg.setData(messageData);
            msg.sendToTarget();
        }

        // Without a signature path nothing is written or launched, so the failure branch below
        // runs.
        if(signaturePath != null && !signaturePath.isEmpty()) {

            if(mContext == null)
                mContext = HMApplication.getAppContext();

            if(mContext != null){
                SharedPreferences preferences = mContext.getSharedPreferences(preferenceFileName + "_bnr_gearstore_wgtinapk_signature_path", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(packageName, true);
                editor.putString(packageName + "_signPath", signaturePath);

                // apply() writes to disk in the background, but later reads of the same file in
                // this process see the new values at once.
                editor.apply();

                //start apk install from file path
                isPefWritten = installProviderApk(filePath);
            }else{
                Log.d(TAG, "HMApplication context is null.");
            }

        }

        if(!isPefWritten) {

            // The failure report goes only to store requests; other request types fail silently
            // apart from the flag removal.
            if (mInstallHandler != null && 1 == requestType) {

                //send bad request install failed

                Log.d(TAG, "wgtInApk from gear store, install failed due to unknown reasons");

                Message msg = mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_INSTALL_RESULT);
                Bundle messageData = new Bundle();
                messageData.putString("hPackageName", packageName);
                messageData.putInt("returnCode", HMSamsungAppStoreService.INSTALL_FAIL_UNKNOWN);
                msg.setData(messageData);
                msg.sendToTarget();
            }

            // Undoes the flag, so a later signature install creates its own state object.
            removeWgtInApkGearStoreEntry(packageName);
        }
        return isPefWritten;
    }


    /**
     * Deletes the package flag and the '<package>_signPath' key from the signature-path file of
     * the currently connected device; a null package or a missing context only logs.
     */
    private void removeWgtInApkGearStoreEntry(String packageName){
        Log.d(TAG, "removeWgtInApkGearStoreEntry(" + packageName + ")");

        String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String fileName = PrefUtils.getPreferenceWithFilename(mContext, connectedDeviceId,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");

        if(mContext == null)
            mContext = HMApplication.getAppContext();

        SharedPreferences preferences;
        SharedPreferences.Editor editor;

        if(mContext != null){

            if(packageName != null){
                preferences = mContext.getSharedPreferences(fileName + "_bnr_gearstore_wgtinapk_signature_path", Context.MODE_PRIVATE);
                editor = preferences.edit();
                editor.remove(packageName);
                editor.remove(packageName + "_signPath");

                editor.apply();
            }else
                Log.d(TAG, "packageName is null.");


        }else{
            Log.d(TAG, "HMApplication context is null.");
        }
    }


    /**
     * Classifies a package by the first record file that maps it, checked in the order clock,
     * watch app, font, TTS, IME; 'NONE' when all five return the 'empty' default.
     */
    private String checkAppType(String packageName){
        String bDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String bfileName = PrefUtils.getPreferenceWithFilename(mContext, bDeviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        SharedPreferences bsettings;
        SharedPreferences bsettings1;
        SharedPreferences bsettings2;
        SharedPreferences bsettings3;
        SharedPreferences bsettings4;

        bsettings = mContext.getSharedPreferences(bfileName + "_bnr_installed_clock_app", Context.MODE_PRIVATE);

        String cName = bsettings.getString(packageName, "empty");

        bsettings1 = mContext.getSharedPreferences(bfileName + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);

        String cName1 = bsettings1.getString(packageName, "empty");

        bsettings2 = mContext.getSharedPreferences(bfileName + "_bnr_installed_font_app", Context.MODE_PRIVATE);

        String cName2 = bsettings2.getString(packageName, "empty");

        bsettings3 = mContext.getSharedPreferences(bfileName + "_bnr_installed_tts_app", Context.MODE_PRIVATE);

        String cName3 = bsettings3.getString(packageName, "empty");

        bsettings4 = mContext.getSharedPreferences(bfileName + "_bnr_installed_ime_app", Context.MODE_PRIVATE);

        String cName4 = bsettings4.getString(packageName, "empty");


        if (!"empty".equals(cName)) {


            Log.d(TAG, "clock.");
            return "WATCH_CLOCK";
        } else if (!"empty".equals(cName1)) {
            Log.d(TAG, "wapp.");
            return "WATCH_APP";
        } else if (!"empty".equals(cName2)) {
            Log.d(TAG, "font.");
            return "FONT";
        } else if (!"empty".equals(cName3)) {
            Log.d(TAG, "tts.");
            return "TTS";
        } else if (!"empty".equals(cName4)) {
            Log.d(TAG, "ime.");
            return "IME";
        } else {
            return "NONE";
        }
    }




    /**
     * Decides whether the watch item behind a package may be uninstalled. A watch app found in the
     * cached app setup list answers with its own removable flag; clocks and packages not preloaded
     * on the watch are removable; anything else is not. Both setup checks read only the caches, so
     * callers load wappsSetupList and clocksSetupList first, as getInstalledWGTPackageInfo does.
     */
    @Override
    public boolean isRemovable(String deviceId, String packageName) {
        Log.d(TAG, "isRemovable(), deviceId:" + deviceId+"packageName:"+packageName);
        boolean isWappApp = false;
        boolean isClockApp = false;
        isWappApp = checkWappPackageExistInSetup(deviceId,packageName);
        if(isWappApp == false){
             isClockApp = checkClockPackageExistInSetup(deviceId, packageName);
            Log.d(TAG, "isClockApp :"+isClockApp);
        }
            // A package that is not wgt-only, declares itself a wgt-in-apk app on the phone and
            // has no mapping in any record file is reported removable at once.
            if(!isWgtOnlyApp(packageName)){

                 Log.d(TAG, "isRemovable(), bPackageName:" + packageName);
                 if( ( getbPackageName(packageName)==null  || "empty".equals(getbPackageName(packageName)))  && CommonUtils.isWgtInApkApp(mContext, packageName)){
                    Log.d(TAG, "This is wgt in APK app but preference is crashed. " + packageName);

                    return true;
                }
            }


        if (isWappApp) {
            int wappsSetupListSize;
            if (null != wappsSetupList) {

                // The package is already known to be in this list, so the loop returns its
                // removable flag; the final true is reached only if the list was replaced in
                // between.
                wappsSetupListSize = wappsSetupList.size();
                Log.d(TAG, "isRemovable(), wappsSetupListSize:" + wappsSetupListSize);

                for (int i = 0; i < wappsSetupListSize; i++) {
                    MyAppsSetup wappSetup = null;
                    wappSetup = wappsSetupList.get(i);
                    if(wappSetup.getPackageName().equals(packageName)){

                     Log.d(TAG, "isRemovable(), getIsRemovable:" + wappSetup.getIsRemovable());
                     return wappSetup.getIsRemovable();
                    }
                }

            }

            return true;

        } else if (packageName != null && (isClockApp || !StatusUtils.isPreloadedPackageWearable(deviceId, packageName))) {

            return true;
        } else {
            return false;
        }

    }


    /**
     * Opens the system installer UI for an existing APK file through ACTION_VIEW with the
     * package-archive MIME type and a file Uri. Returns true once the activity is started and
     * false for a null, empty or missing path or a missing context; it does not wait for the
     * install.
     */
    private boolean installProviderApk(String filePath){
        Log.d(TAG, "installProviderApk(" + filePath + ")");
        if(filePath != null && !filePath.isEmpty()) {
            File file = new File(filePath);

            if (file.exists() && file.isFile()) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if(mContext == null)
                    mContext = HMApplication.getAppContext();

                if(mContext != null) {
                    mContext.startActivity(intent);
                    return true;
                }
                else
                    Log.d(TAG, "Context is null; can't send intent to install provider apk.");
            }
        }
        else{
            if(filePath == null)
                Log.d(TAG, "apk path is null.");
            else
                Log.d(TAG, "apk path is empty.");
        }
        return false;
    }


    /**
     * Maps a phone package, or a wgt-only package name, to the watch package and app type, reports
     * the uninstall state to the store when the request came from it, and sends
     * uninstallAppRequest. Requests are refused while the watch is not on the Bluetooth transport,
     * and store requests for the watch face currently shown are refused with
     * ERROR_UNINSTALL_IDLECLOCK. Returns true only when the request was handed to the installer.
     */
    @Override
    public boolean uninstallApp(String deviceId, String packageName, int appType, boolean isFromAppStore) {
        Log.d(TAG, "uninstallApp(" + packageName + "," + appType + ")");
        this.isFromAppStore = isFromAppStore;
        String bPackageName = "empty";
        int bAppType = appType;

        // Records are read for the device connected now, regardless of the deviceId argument.
        String bDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

        String bfileName = PrefUtils.getPreferenceWithFilename(mContext, bDeviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        Log.d(TAG, "uninstallApp() isFromAppStore"+ this.isFromAppStore);
        String clockProvider;
        String wappProvider;

        String fontProvider;

        String ttsProvider;
        SharedPreferences bsettings;
        SharedPreferences bsettings1;
        SharedPreferences bsettings2;
        SharedPreferences bsettings3;
        SharedPreferences bsettings4;
        SharedPreferences seInstalled;

        if(mContext == null)
            mContext = HMApplication.getAppContext();

        // Anything but a Bluetooth connection ends here: the store gets a state object and
        // UNINTALL_FAIL_BT_CONNECTION, and the method returns false.
        if (Constant.TRANSPORT_BT != SAPHolder.getCMConnectType(bDeviceId)) {
            //send bad request for uninstall
            /* Avoid uninstall of wearable app when wearable is not connected */
            if (mInstallHandler != null) {

                seInstalled = mContext.getSharedPreferences(bfileName + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);

                String seappId = seInstalled.getString("empty" + "_appId", "empty");
                Message msg1 = mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_CREATE_UNINSTALL_STATE_OBJECT);

                Bundle messageData1 = new Bundle();
                messageData1.putString("hPackageName", null);
                messageData1.putString("_appId", seappId);

                msg1.setData(messageData1);
                msg1.sendToTarget();

                // arg1 carries the failure reason and arg2 is -1.
                mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_CONNECTED_STATE_FOR_UNINSTALL, HMSamsungAppStoreService.UNINTALL_FAIL_BT_CONNECTION, -1).sendToTarget();
            }

            return false;
        }

        boolean isPresentInPref = false;


        // For store requests, notes whether any record file maps the package; used below to tell a
        // wgt-in-apk app with lost records from an unknown package.
        if (isFromAppStore) {
            isPresentInPref = checkInstalledAppPref(packageName);
            Log.d(TAG, "uninstallApp packagenmae is present is presentor not in installed Pref: " + isPresentInPref);
        }

        if (isFromAppStore) {
            // The clock list is loaded only to look for the watch face shown now, and cleared
            // again afterwards.
            getClocksSetupList(bDeviceId);

            if (checkClockPackageExistInSetup(bDeviceId, packageName)) {
                // Removing the watch face that is shown is rejected: the store gets a state object
                // and ERROR_UNINSTALL_IDLECLOCK.
                if (isIdleClock(bDeviceId, packageName)) {
                    Log.d(TAG, "should be not uninstalled idle clock. send error message.");
                    seInstalled = mContext.getSharedPreferences(bfileName + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);

                    String seappId = seInstalled.getString("empty" + "_appId", "empty");
                    if (mInstallHandler != null) {
                        //send can't uninstall app message

                        Message omsg1;
                        Bundle messageData1;

                        omsg1 = mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_CREATE_UNINSTALL_STATE_OBJECT);

                        messageData1 = new Bundle();
                        messageData1.putString("hPackageName", null);
                        messageData1.putString("_appId", seappId);

                        omsg1.setData(messageData1);
                        omsg1.sendToTarget();

                        mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_CONNECTED_STATE_FOR_UNINSTALL,
                                HMSamsungAppStoreService.ERROR_UNINSTALL_IDLECLOCK,
                                -1).sendToTarget();
                        return false;
                    }
                }
            }
            setClocksSetupListToNull(bDeviceId);
        }


        // wgt-only apps have an '_appId' record under their own name, so for them the argument
        // already is the watch package name.
        boolean isWgtOnlyApp = isWgtOnlyApp(packageName);
        if (isWgtOnlyApp) {
            if (isFromAppStore) {
                //request came from gear store
                Log.d(TAG, "Uninstall from Samsung App Store");
                //for gear store app uninstall

                bsettings = mContext.getSharedPreferences(bfileName + "_bnr_installed_clock_app", Context.MODE_PRIVATE);
                bsettings1 = mContext.getSharedPreferences(bfileName + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
                bsettings2 = mContext.getSharedPreferences(bfileName + "_bnr_installed_font_app", Context.MODE_PRIVATE);
                bsettings3 = mContext.getSharedPreferences(bfileName + "_bnr_installed_tts_app", Context.MODE_PRIVATE);
                bsettings4 = mContext.getSharedPreferences(bfileName + "_bnr_installed_ime_app", Context.MODE_PRIVATE);
                SharedPreferences preInstalledAppname= mContext.getSharedPreferences(bfileName + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);


                clockProvider = bsettings.getString(packageName, "empty");
                wappProvider = bsettings1.getString(packageName, "empty");

                fontProvider = bsettings2.getString(packageName, "empty");

                ttsProvider = bsettings3.getString(packageName, "empty");

                String imeProvider = bsettings4.getString(packageName, "empty");
                // A preload value of 1 selects type 8 first; a mapping in a record file then
                // overrides it, the later file winning: clock 2, watch app 3, font 4, TTS 5, IME
                // 6. A package mapped in both the watch-app and font files ends with type 4.
                int  IsPreInstalledApp = preInstalledAppname.getInt(packageName+"_preload", -1);
                if(IsPreInstalledApp == 1) {
                   bAppType = 8;
                    Log.d(TAG, "get in to uninstall app-> previous app "+bAppType);
               }

                    if (clockProvider != "empty")
                        bAppType = 2;
                    if (wappProvider != "empty")
                        bAppType = 3;
                    if (fontProvider != "empty")
                        bAppType = 4;
                    if (ttsProvider != "empty")
                        bAppType = 5;
                    if (imeProvider != "empty")
                        bAppType = 6;
                    }
            // For wgt-only apps the argument is used as the watch package name, whichever source
            // sent the request.
            bPackageName = packageName;

        }

        if(!isWgtOnlyApp){

                // Requests from settings already name the watch package.
                if (!isFromAppStore) {
                    bPackageName = packageName;
                    Log.d(TAG, "Uninstall from AppSettings bPackageName:" + bPackageName);

                } else if (isFromAppStore) {
                    //for gear store app uninstall

                    Log.d(TAG, "Uninstall from Samsung App Store");
                    bsettings = mContext.getSharedPreferences(bfileName + "_bnr_installed_clock_app", Context.MODE_PRIVATE);
                    bsettings1 = mContext.getSharedPreferences(bfileName + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
                    bsettings2 = mContext.getSharedPreferences(bfileName + "_bnr_installed_font_app", Context.MODE_PRIVATE);
                    bsettings3 = mContext.getSharedPreferences(bfileName + "_bnr_installed_tts_app", Context.MODE_PRIVATE);
                    bsettings4 = mContext.getSharedPreferences(bfileName + "_bnr_installed_ime_app", Context.MODE_PRIVATE);


                    clockProvider = bsettings.getString(packageName, "empty");
                    wappProvider = bsettings1.getString(packageName, "empty");

                    fontProvider = bsettings2.getString(packageName, "empty");

                    ttsProvider = bsettings3.getString(packageName, "empty");

                    String imeProvider = bsettings4.getString(packageName, "empty");

                // For store requests the phone name is mapped to its watch package through the
                // record files; the last mapping file decides name and type, as in the wgt-only
                // branch.
                if (clockProvider != "empty") {
                    bPackageName = clockProvider;
                    bAppType = 2;
                }
                if (wappProvider != "empty") {
                    bPackageName = wappProvider;
                    bAppType = 3;
                }
                if (fontProvider != "empty") {
                    bPackageName = fontProvider;
                    bAppType = 4;
                }
                if (ttsProvider != "empty") {
                    bPackageName = ttsProvider;
                    bAppType = 5;
                }
                if (imeProvider != "empty") {
                    bPackageName = imeProvider;
                    bAppType = 6;
                }
                  // With no mapping and no record, a phone package that still declares itself
                  // wgt-in-apk is removed from the phone and bPackageName keeps its 'empty' value;
                  // any other package name is sent unchanged.
                  if (bPackageName.equals("empty")) {
                    if (!isPresentInPref) {
                         if (CommonUtils.isWgtInApkApp(mContext, packageName)) {
                        Log.d(TAG, "This is wgt in APK app but preference is crashed. " + packageName);
                          removeProviderApp(packageName);}
                       else{
                             bPackageName = packageName;}
                        }
                     }
            }

         }






        // Store wgt-only uninstalls create a state object without a host name and then register
        // the watch package name, with the app id read from the wgt-only file under that name.
        if (isFromAppStore && isWgtOnlyApp && mInstallHandler != null) {
            Log.d(TAG,"package is present in installed pref case and WgtOnly case");
            seInstalled = mContext.getSharedPreferences(bfileName + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);

            String seappId = seInstalled.getString(bPackageName + "_appId", "empty");

            Message omsg1;
            Bundle messageData1;
            Message omsg2;
            Bundle messageData2;

            omsg1 = mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_CREATE_UNINSTALL_STATE_OBJECT);

            messageData1 = new Bundle();
            messageData1.putString("hPackageName", null);
            messageData1.putString("_appId", seappId);

            omsg1.setData(messageData1);
            omsg1.sendToTarget();

            omsg2 = mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_SET_UNINSTALL_PACKAGE_NAME_WGT_ONLY);

            messageData2 = new Bundle();
            messageData2.putString("hPackageName", bPackageName);
            messageData2.putString("_appId", seappId);

            omsg2.setData(messageData2);
            omsg2.sendToTarget();

        }

        // Store wgt-in-apk uninstalls put the phone package name in both messages, with the app id
        // looked up under the watch name.
        if (isFromAppStore && !isWgtOnlyApp && mInstallHandler != null) {
            Log.d(TAG,"package is present in installed pref case and WgtinAPK case");

            seInstalled = mContext.getSharedPreferences(bfileName + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);

            String seappId = seInstalled.getString(bPackageName + "_appId", "empty");

            Message omsg1;
            Bundle messageData1;

            Message omsg2;
            Bundle messageData2;

            omsg1 = mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_CREATE_UNINSTALL_STATE_OBJECT);

            messageData1 = new Bundle();
            messageData1.putString("hPackageName", packageName);
            messageData1.putString("_appId", seappId);

            omsg1.setData(messageData1);
            omsg1.sendToTarget();

            omsg2 = mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_SET_UNINSTALL_PACKAGE_NAME_WGT_ONLY);

            messageData2 = new Bundle();
            messageData2.putString("hPackageName", packageName);
            messageData2.putString("_appId", seappId);

            omsg2.setData(messageData2);
            omsg2.sendToTarget();

        }

        if (deviceId == null || deviceId.trim().isEmpty() || deviceId.contains("00:00:00:00:00:00")) {

            deviceId = getConnectedMACAddress();
        }

        Log.d(TAG, "deviceID = " + deviceId);

        //if there are issues in connection with peer device, just send bad request
        if (isFromAppStore && (deviceId == null || deviceId.contains("00:00:00:00:00:00"))) {


            Log.d(TAG, "No SAP connection while installing wgtInAPK from Samsung App store.");
            if (mInstallHandler != null)
                mInstallHandler.obtainMessage(
                        HMSamsungAppStoreService.MESSAGE_BAPP_CONNECTED_STATE_FOR_UNINSTALL,
                        INSTALL_FAIL_SAP_CONNECTION, -1).sendToTarget();
            else
                Log.d(TAG, "Install handler null, can't notify SAP disconnected to Samsung app store.");
        } else {
            if (mAppInstaller == null)
                this.mAppInstaller = AppInstaller.getInstance();

            if (mAppInstaller != null) {
                this.mAppInstaller.uninstallAppRequest(deviceId, bPackageName, bAppType, isFromAppStore);
                return true;
            } else
                Log.d(TAG, "AppInstaller instance is null.");
        }

        return false;
    }


    /**
     * Reads the package name out of an APK file with getPackageArchiveInfo; null for a null or
     * missing path, an unparsable file or a missing context.
     */
    private String getAndroidPackageName(String filePath){

        Log.d(TAG, TAG + ": getAndroidPackageName(" + filePath + ")");

        String androidPackNane = null;

        if( filePath != null ) {

            PackageInfo pInfo = null;
            File file = new File(filePath);

            if (file.exists()) {
                if(mContext == null)
                    mContext = HMApplication.getAppContext();

                if(mContext != null) {
                    // Flag 0 is enough because only packageName is needed.
                    pInfo = mContext.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
                    if(pInfo != null)
                        androidPackNane = pInfo.packageName;
                }else{
                    Log.d(TAG, "HMApplication context is null.");
                }
            }
        }
        return androidPackNane;
    }


    /**
     * Main install path for host packages that carry a watch app. It extracts the consumer file
     * from the host's assets, derives a package name and request id, optionally zips the file with
     * a signature, records everything through saveAppMetaData and sends the request when a watch
     * is connected. installType 1 gets failure messages at each early exit; type 5 is sent as
     * source 2 and never shows the connection-lost notice.
     */
    private void installWearableConsumerApp(String macAddress,
                                            String packageName, int installType, String wgtApkPath,
                                            String wappPath, String receivedAppVersion) {
        Log.d(TAG, "installWearableConsumerApp()");
        // receivedAppVersion is passed as saveConsumerApp's extensionType, where a non-null value
        // names the asset file to copy directly.
        String consumerAppPath = saveConsumerApp(macAddress, packageName,
                receivedAppVersion);
        String requestId = null;
        // Nothing could be extracted: the host package is removed from the phone, and store
        // installs are told returnCode -1000.
        if (consumerAppPath == null) {
            removeProviderApp(packageName);
            if (mInstallHandler != null) {
                if (installType == 1) {
                    Log.d(TAG, "Install failed, unable to extract consumer.");
                    Message message = mInstallHandler
                            .obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_INSTALL_RESULT);
                    Bundle data = new Bundle();
                    data.putString("hPackageName", packageName);
                    data.putInt("returnCode", -1000);
                    message.setData(data);
                    message.sendToTarget();
                }
            }
        } else {
            String consumerAppPackageName = null;
            String consumerAppExtension = getFileExtension(consumerAppPath);
            if (consumerAppExtension != null) {
                // An APK consumer's package name is read from the extracted file itself.
                if (consumerAppExtension.equalsIgnoreCase("apk")) {
                    Log.d(TAG, "Extracting package name from apk file");
                    consumerAppPackageName = getAndroidPackageName(consumerAppPath);
                    Log.d(TAG, "Android consumer app package name: " + consumerAppPackageName);
                } else if (consumerAppExtension.equalsIgnoreCase("wgt")
                        || consumerAppExtension.equalsIgnoreCase("tpk")) {
                    // wgt and tpk consumers get the generated name 'tizenapp_<millis>' and request
                    // id 'requestId_<millis>' from createRequestIdInfo, not values read from the
                    // file.
                    Log.d(TAG, "Extracting package name from Tizen app");
                    try {
                        String[] requestIdInfo = createRequestIdInfo();
                        if (requestIdInfo != null) {
                            consumerAppPackageName = requestIdInfo[0];
                            requestId = requestIdInfo[3];
                            Log.d(TAG, "consumerAppPackageName = " + consumerAppPackageName
                                    + ", requestId = " + requestId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // With a signature path the consumer file and a copy of the signature are
                    // zipped together, and store installs learn the new path through
                    // MESSAGE_SET_FILE_PATH; a failed zip makes consumerAppPath null, which the
                    // check below treats as failure.
                    if (wgtApkPath != null) {
                        Log.d(TAG, "wgtInApk Installation case.");
                        consumerAppPath = saveCompressedConsumerApp(consumerAppPath, wgtApkPath,
                                installType);
                        if (installType == 1 && mInstallHandler != null) {
                            Message msg = mInstallHandler
                                    .obtainMessage(HMSamsungAppStoreService.MESSAGE_SET_FILE_PATH);
                            Bundle data = new Bundle();
                            data.putString("hPackageName", packageName);
                            data.putString("filePath", consumerAppPath);
                            msg.setData(data);
                            msg.sendToTarget();
                        }

                    } else {
                        Log.d(TAG, "Other than wgtInApk Installation case.");
                    }
                }
            } else {
                Log.d(TAG, "Consumer file extension is null.");
            }

            // Records are written before the connection checks, so they exist even when the
            // request is not sent below.
            if (consumerAppPackageName != null && consumerAppPath != null) {
                saveAppMetaData(macAddress, packageName, consumerAppPath, consumerAppPackageName,
                        wgtApkPath, installType, requestId, wappPath);
            } else {
                // Store installs get an installing state of -1000 followed by a result of -1000;
                // the host package is removed from the phone in every case.
                Log.d(TAG, "consumerAppPackageName or, consumerAppPath is null.");
                removeProviderApp(packageName);
                if (mInstallHandler != null) {
                    if (installType == 1) {
                        Log.d(TAG, "Notifying app store for wgtInAPK install fail.");
                        Message message = mInstallHandler
                                .obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_INSTALLING_STATE);
                        Bundle data = new Bundle();
                        data.putString("hPackageName", packageName);
                        data.putInt("state", -1000);
                        message.setData(data);
                        mInstallHandler.sendMessage(message);

                        message = mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_INSTALL_RESULT);
                        data = new Bundle();
                        data.putString("hPackageName", packageName);
                        data.putInt("returnCode", -1000);
                        message.setData(data);
                        message.sendToTarget();
                    }
                }

                return;
            }

            // Ultra power saving mode and a TRANSPORT_SCS connection only report a state to the
            // store; the method still continues to the connection checks below.
            if (CommonUtils.isUltraPowerSavingMode()) {
                if (mInstallHandler != null) {
                    mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_CONNECTED_STATE,
                            INSTALL_FAIL_STATUS_UPSMODE, -1)
                            .sendToTarget();
                } else {
                    Log.d(TAG, "Install handler null, gear is in UPS MODE.");
                }

            } else if (Constant.TRANSPORT_SCS ==
                    SAPHolder.getCMConnectType(macAddress)) {
                if (mInstallHandler != null) {
                    mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_CONNECTED_STATE,
                            INSTALL_FAIL_STATUS_REMOTE,
                            -1).sendToTarget();
                } else {
                    Log.d(TAG, "Install handler null, gear is in SCS connected.");
                }
            }

            // A connected watch without the 'support.packagemanager' feature ends the install
            // silently; when no watch is connected this check is skipped.
            String connectedMacAddress = getConnectedMACAddress();
            if (connectedMacAddress != null
                    && !StatusUtils
                    .isSupportFeatureWearable(connectedMacAddress,
                            "support.packagemanager")) {
                Log.d(TAG, "Package management is not supported for this device!");
                return;
            }

            if (connectedMacAddress != null
                    && !connectedMacAddress
                    .contains("00:00:00:00:00:00")) {

                // Source 5 is forwarded to the installer as source 2; every other type is
                // forwarded unchanged.
                if (installType == 5) {
                    installAppInternal(requestId, connectedMacAddress, consumerAppPath,
                                    consumerAppPackageName,
                            2);
                } else {
                    installAppInternal(requestId, connectedMacAddress, consumerAppPath,
                                    consumerAppPackageName, installType);
                }
            } else {
                // Without a connected watch, store installs report INSTALL_FAIL_SAP_CONNECTION,
                // and every source except 5 broadcasts the connection-lost notice.
                if (installType == 1) {
                    Log.d(TAG, "No SAP connection while installing wgtInAPK from Samsung App store.");
                    if (mInstallHandler != null) {
                        mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_CONNECTED_STATE,
                                INSTALL_FAIL_SAP_CONNECTION,
                                -1).sendToTarget();
                    } else {
                        Log.d(TAG, "Install handler null, can't notify SAP disconnected to Samsung app store.");
                    }
                }

                if (mContext != null && installType != 5) {
                    Log.d(TAG, "Notify user about connection lost; app will be installed on next connection.");
                    Bundle bundle = new Bundle();
                    String notiMsg = mContext.getString(R.string.install_fail_dueto_connection_lost);
                    Log.d(TAG, "Show Notification: " + notiMsg);
                    bundle.putString("notiMessage", notiMsg);
                    Intent intent = new Intent("com.samsung.android.gear2plugin.ACTION_INSTALL_FAIL_CONNECTION_LOST");
                    intent.putExtras(bundle);
                    BroadcastHelper.sendBroadcast(mContext, intent);
                } else if (mContext == null) {
                    Log.d(TAG, "context is null; can't send broadcast.");
                }
            }
        }
    }


    /**
     * Runs the package on the watch resolved at call time over connection type 1; with none
     * connected, the null id is passed on.
     */
    @Override
    public int executeApp(String packageName) {
        Log.d(TAG, "execApp(), PackageName:  " + packageName);
        return executeAppInternal(packageName, getConnectedMACAddress());
    }




    /**
     * Install WGT from Samsung App store directly - no consumer app required
     *
     * @param wgtFileURI         wgt file path
     * @param installMethodState installation Type
     */
    @Override
    public void installWGT(Uri wgtFileURI, int installMethodState) {
        Log.d(TAG, "installWGT(), wgtFilePath: " + wgtFileURI);
        if (wgtFileURI != null) {
            String wgtPackageName = null;
            // The state object is created before the package name is known, so it carries only the
            // Uri path.
            if (mInstallHandler != null && installMethodState == INSTALL_FROM_SAMSUNGAPPS) {
                Message message = mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_CREATE_INSTALL_STATE_OBJECT);
                Bundle data = new Bundle();
                data.putString("hPackageName", wgtPackageName);
                data.putString("filePath", wgtFileURI.getPath());
                message.setData(data);
                message.sendToTarget();
            } else {
                Log.d(TAG, "MESSAGE_CREATE_INSTALL_STATE_OBJECT-->mInstallHandler is null.");
            }
            boolean wgtOnlyInstallStatus = false;
            ParcelFileDescriptor filePath = null;
            try {
                // Opening a descriptor checks that the Uri is readable; the content itself is
                // copied later by getSavedTizenFilePath.
                filePath = mContext.getContentResolver().openFileDescriptor(wgtFileURI, "r");

                FileDescriptor fileDescriptor = filePath.getFileDescriptor();

                if (fileDescriptor != null && fileDescriptor.valid()) {
                    Log.d(TAG, "uri is valid : " + wgtFileURI.getPath());
                    String appVersion = null;
                    String appId = null;
                    String requestId = null;

                    try {
                        // createRequestIdInfo fills all four entries, with version '0.0.0', so the
                        // app id fallback below does not trigger with it.
                        String[] requestIdInfo = createRequestIdInfo();
                        if (requestIdInfo != null) {
                            wgtPackageName = requestIdInfo[0];
                            appId = requestIdInfo[1];
                            appVersion = requestIdInfo[2];
                            requestId = requestIdInfo[3];
                            Log.d(TAG, "handleWappsInstallResultResponse() : consumerPackageName = " + wgtPackageName + ", appId = " + appId
                                    + ", appVersion = " + appVersion + ", requestId = " + requestId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (appId == null && wgtPackageName != null) {
                        Log.d(TAG, "appId not present in config.xml, so creating custom appId.");
                        appId = "http://yourdomain/" + wgtPackageName;
                    }
                    // The version becomes a zero-padded digit string: '0.0.0' turns into
                    // '00000000000', 3 + 3 + 5 digits.
                    appVersion = changeWGTVersionFormat(appVersion);
                    Log.d(TAG, "appId: " + appId + ", formatted appVersion: " + appVersion);
                    String wgtDeviceMAC = getConnectedMACAddress();
                    if (wgtDeviceMAC != null && appId != null && appVersion != null &&
                            wgtPackageName != null) {
                        // Only store installs proceed in this variant; other sources reach the
                        // failure check below, which also reports only for source 1.
                        if (installMethodState == INSTALL_FROM_SAMSUNGAPPS) {
                            Log.d(TAG, "wgtOnly app installation from SamsungAppStore.");
                            String extension = "";
                            // The extension picks the backup folder: a path ending in 'wgt' goes
                            // to PM_backup/wgt/<deviceType>, anything else to
                            // PM_backup/tpk/<deviceType>.
                            if (wgtFileURI.getPath().toLowerCase().endsWith("wgt")) {
                                extension = "wgt";
                            } else {
                                extension = "tpk";
                            }
                            String backupFilePath = getSavedTizenFilePath(wgtPackageName, getDeviceType(wgtDeviceMAC), wgtFileURI, extension);
                            Log.d(TAG, "installwgt backupfilepath:" + backupFilePath);
                            // The backup copy is recorded as both file path and backup path, and
                            // it is the file handed to the installer.
                            saveDummyInstallPreferences(requestId, appId, backupFilePath, wgtPackageName, "empty", "empty", "empty", null,
                                    installMethodState, backupFilePath);
                            installAppInternal(requestId, wgtDeviceMAC, backupFilePath, wgtPackageName,
                                    installMethodState);
                            wgtOnlyInstallStatus = true;
                        }
                    } else {
                        Log.d(TAG, "WGT only app install failed.");
                        // With no connected watch the store hears INSTALL_FAIL_SAP_CONNECTION and
                        // the install queue a response of result 0 and status 2, when the handler
                        // exists; the method then returns without the unknown-failure report.
                        if (wgtDeviceMAC == null) {
                            if (mInstallHandler != null) {
                                Log.d(TAG, "No SAP connection while installing  wgtonly from Samsung App store");
                                mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_CONNECTED_STATE,
                                        INSTALL_FAIL_SAP_CONNECTION,
                                        -1).sendToTarget();
                                autoUpdateInstallResponse("", 0,
                                        2);
                            }
                            return;
                        }
                    }
                } else {
                    Log.d(TAG, "uri is invalid : " + wgtFileURI.getPath());
                }

                if (wgtOnlyInstallStatus == false && installMethodState == INSTALL_FROM_SAMSUNGAPPS) {
                    if (mInstallHandler != null) {
                        Log.d(TAG, "Wgt only install failed due to unknown reasons");
                        Message message = mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_INSTALL_RESULT);
                        Bundle data = new Bundle();
                        data.putString("hPackageName", wgtPackageName);
                        data.putInt("returnCode", HMSamsungAppStoreService.INSTALL_FAIL_UNKNOWN);
                        message.setData(data);
                        message.sendToTarget();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit, including the early return above, so the descriptor is
                // closed.
                try {
                    if (filePath != null) {
                        filePath.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.d(TAG, "wgtOnly file path is null from samsung app store.");
        }
    }


    /**
     * Install WGT from Samsung App store directly - no consumer app required
     *
     * @param wgtFilePath        wgt file path
     * @param installMethodState installation Type
     */
    @Override
    public void installWGT(String wgtFilePath, int installMethodState) {
        Log.d(TAG, "installWGT(), wgtFilePath: " + wgtFilePath);
        if (wgtFilePath != null) {
            String wgtPackageName = null;
            if (mInstallHandler != null && installMethodState == INSTALL_FROM_SAMSUNGAPPS) {
                Message message = mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_CREATE_INSTALL_STATE_OBJECT);
                Bundle data = new Bundle();
                data.putString("hPackageName", wgtPackageName);
                data.putString("filePath", wgtFilePath);
                message.setData(data);
                message.sendToTarget();
            } else {
                Log.d(TAG, "MESSAGE_CREATE_INSTALL_STATE_OBJECT-->mInstallHandler is null.");
            }
            boolean wgtOnlyInstallStatus = false;
            File tempFile = new File(wgtFilePath);
            // The file must exist, be a regular file and be non-empty; otherwise only the
            // unknown-failure report below can follow.
            if (tempFile.exists() && tempFile.length() > 0 && tempFile.isFile()) {
                String appVersion = null;
                String appId = null;
                String requestId = null;

                try {
                    String[] requestIdInfo = createRequestIdInfo();
                    if (requestIdInfo != null) {
                        wgtPackageName = requestIdInfo[0];
                        appId = requestIdInfo[1];
                        appVersion = requestIdInfo[2];
                        requestId = requestIdInfo[3];
                        Log.d(TAG, "consumerPackageName = " + wgtPackageName + ", appId = " + appId
                                + ", appVersion = " + appVersion + ", requestId = " + requestId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (appId == null && wgtPackageName != null) {
                    Log.d(TAG, "appId not present in config.xml, so creating custom appId.");
                    appId = "http://yourdomain/" + wgtPackageName;
                }
                appVersion = changeWGTVersionFormat(appVersion);
                Log.d(TAG, "appId: " + appId + ", formatted appVersion: " + appVersion);
                String wgtDeviceMAC = getConnectedMACAddress();
                if (wgtDeviceMAC != null && appId != null && appVersion != null &&
                        wgtPackageName != null) {
                    // Store and auto-update installs send a copy made under
                    // PM_backup/<ext>/<deviceType> but record the original path as the file path;
                    // restore installs use the given path everywhere. Other sources match no case
                    // and install nothing.
                    switch (installMethodState) {
                        case INSTALL_FROM_SAMSUNGAPPS:
                        case INSTALL_FROM_AUTO_UPDATE:
                            Log.d(TAG, "wgtOnly app installation from SamsungAppStore.");
                            String extension = "";
                            if(wgtFilePath.toLowerCase().endsWith("wgt")) {
                                extension = "wgt";
                            } else {
                                extension = "tpk";
                            }
                            String backupFilePath = getSavedTizenFilePath(wgtPackageName, getDeviceType(wgtDeviceMAC), wgtFilePath, extension);
                            Log.d(TAG, "installwgt backupfilepath:" + backupFilePath);
                            saveDummyInstallPreferences(requestId, appId, wgtFilePath, wgtPackageName, "empty", "empty", "empty", null,
                                    installMethodState, backupFilePath);
                            installAppInternal(requestId, wgtDeviceMAC, backupFilePath, wgtPackageName,
                                    installMethodState);
                            wgtOnlyInstallStatus = true;
                            break;
                        case INSTALL_FROM_RESTORE:
                            Log.d(TAG, "wgtOnly app installation from Restore.");
                            saveDummyInstallPreferences(requestId, appId, wgtFilePath, wgtPackageName, "empty", "empty", "empty", null,
                                    installMethodState, wgtFilePath);
                            installAppInternal(requestId, wgtDeviceMAC, wgtFilePath, wgtPackageName, installMethodState);
                            wgtOnlyInstallStatus = true;
                            break;
                    }
                } else {
                    Log.d(TAG, "WGT only app install failed.");
                    if (wgtDeviceMAC == null) {
                        if (mInstallHandler != null) {
                            Log.d(TAG, "No SAP connection while installing  wgtonly from Samsung App store");
                            mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_CONNECTED_STATE,
                                    INSTALL_FAIL_SAP_CONNECTION,
                                    -1).sendToTarget();
                            autoUpdateInstallResponse("", 0,
                                    2);
                        }
                        return;
                    }
                }
            } else {
                Log.d(TAG, "wgt file doesn't exist at path: " + wgtFilePath);
            }

            // Only source 1 reports the unknown failure; auto-update and restore failures stay
            // silent here.
            if (wgtOnlyInstallStatus == false && installMethodState == 1) {
                if (mInstallHandler != null) {
                    Log.d(TAG, "Wgt only install failed due to unknown reasons");
                    Message message = mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_INSTALL_RESULT);
                    Bundle data = new Bundle();
                    data.putString("hPackageName", wgtPackageName);
                    data.putInt("returnCode", HMSamsungAppStoreService.INSTALL_FAIL_UNKNOWN);
                    message.setData(data);
                    message.sendToTarget();
                }
            }
        } else {
            Log.d(TAG, "wgtOnly file path is null from samsung app store.");
        }
    }


    /**
     * It creates the package name, requestID, appId, appVersion using a timestamp value and
     * returns them in an array.
     */
    private String[] createRequestIdInfo() {
        Log.d(TAG, "createRequestIdInfo");
        String requestIdInfo[] = new String[4];
        // One timestamp feeds every value, so at 12345 ms the results are 'tizenapp_12345', a
        // fixed prefix plus that name, '0.0.0' and 'requestId_12345'; two calls in the same
        // millisecond produce equal values.
        String currentTime = String.valueOf(System.currentTimeMillis());
        String consumerAppPackageName = "tizenapp" + "_" + currentTime;
        String appId = "http://yourdomain/" + consumerAppPackageName;
        String appVersion = "0.0.0";
        String requestId = "requestId" + "_" + currentTime;
        requestIdInfo[0] = consumerAppPackageName;
        requestIdInfo[1] = appId;
        requestIdInfo[2] = appVersion;
        requestIdInfo[3] = requestId;

        return requestIdInfo;
    }


    /**
     * Save meta data of the installed app
     *
     * @param macAddress
     * @param packageName
     * @param consumerAppPath
     * @param consumerAppPackageName
     * @param wgtApkPath
     * @param installType
     * @param requestId
     * @param backupFilePath
     */
    private void saveAppMetaData(String macAddress, String packageName, String consumerAppPath,
                                 String consumerAppPackageName, String wgtApkPath, int installType, String requestId,
                                 String backupFilePath) {
        Log.d(TAG, TAG + ": saveAppMetadata(" + macAddress + ", " + packageName + ", "
                + consumerAppPath + ", " + consumerAppPackageName + ", " + wgtApkPath + ", "
                + installType + ", " + requestId + ")");
        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }
        ApplicationInfo appInfo = null;
        try {
            if (mContext != null) {
                // 128: meta data flag of the Android package manager
                appInfo = mContext.getPackageManager().getApplicationInfo(packageName,
                        128);
            } else {
                Log.d(TAG, "HMApplication context is null.");
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Bundle metaData = null;
        if (appInfo != null) {
            metaData = appInfo.metaData;
        }
        String master_app_name = "empty";
        String master_app_packageName = "empty";
        String deep_link = "empty";
        // The master app name and package are taken only when the name key exists; the package key
        // may still be null then.
        if (metaData != null && metaData.getString(META_MASTER_APP_NAME) != null) {
            Log.d(TAG, "installed watch app has master app.");
            master_app_name = metaData.getString(META_MASTER_APP_NAME);
            master_app_packageName = metaData.getString(META_MASTER_APP_PACKAGENAME);
            Log.d(TAG, "masterAppName = " + master_app_name
                    + ", masterAppPackageName =" + master_app_packageName);
        }


        // Deep-link priority depends on CommonUtils.isChinaModel(): there the third-party URL
        // comes before the store link; elsewhere the store link, then
        // META_MASTER_APP_PLAYSTORE_DEEPLINK, then the third-party URL. 'empty' remains when none
        // is set.
        if (CommonUtils.isChinaModel()) {
            if (metaData != null && metaData.getString(META_MASTER_APP_3RD_URL_DEEPLINK) != null) {
                deep_link = metaData.getString(META_MASTER_APP_3RD_URL_DEEPLINK);
            } else if (metaData != null && metaData.getString(META_MASTER_APP_SAMSUNGAPPS_DEEPLINK) != null) {
                deep_link = metaData.getString(META_MASTER_APP_SAMSUNGAPPS_DEEPLINK);
            }
        } else {
            if (metaData != null && metaData.getString(META_MASTER_APP_SAMSUNGAPPS_DEEPLINK) != null) {
                deep_link = metaData.getString(META_MASTER_APP_SAMSUNGAPPS_DEEPLINK);
            } else if (metaData != null && metaData.getString(META_MASTER_APP_PLAYSTORE_DEEPLINK) != null) {
                deep_link = metaData.getString(META_MASTER_APP_PLAYSTORE_DEEPLINK);
            } else if (metaData != null && metaData.getString(META_MASTER_APP_3RD_URL_DEEPLINK) != null) {
                deep_link = metaData.getString(META_MASTER_APP_3RD_URL_DEEPLINK);
            }
        }

        // packageName goes in as the dummy package name and consumerAppPackageName as the
        // installed app name; backupFilePath is installWearableConsumerApp's wappPath.
        saveDummyInstallPreferences(requestId, packageName, consumerAppPath, consumerAppPackageName,
                master_app_name, master_app_packageName, deep_link, wgtApkPath, installType,
                backupFilePath);
    }


    /**
     * Records a wgt-only install or update under requestid in the wgt-only file. A first record
     * stores the app id, version, version name, app name, preload 0 and package type; a later one
     * keeps the original version, stores the new one as the update version, saves the old preload
     * state as previous_preload and sets preload 2 or 4.
     */
    @Override
    public void saveWGTOnlyInstallPreferences(String requestid, String appId, String appVersion, String appVersionName, String installedAppName, int packageType) {
        Log.d(TAG, "saveWGTOnlyInstallPreferences(" + requestid + ", " + appId + ", " + appVersion + ", " + appVersionName + ")");

        String address = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String filename = PrefUtils.getPreferenceWithFilename(mContext, address, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        if(mContext == null) mContext = HMApplication.getAppContext();
        if(mContext != null) {
            SharedPreferences wgtOnlyPref = mContext.getSharedPreferences(filename + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);

            String name = "empty";
            try {
                // A ClassCastException, from a non-string value under the key, is printed and the
                // call is treated as a first record.
                name = wgtOnlyPref.getString(requestid + "_" + "appId", "empty");
            } catch (ClassCastException e ) {
                e.printStackTrace();
            }

            SharedPreferences.Editor wgtOnlyEditor = wgtOnlyPref.edit();
            if(name.equals("empty")) {
                wgtOnlyEditor.putString(requestid + "_" + "appId", appId);
                wgtOnlyEditor.putBoolean(requestid+"_"+"isNew", true);
                wgtOnlyEditor.putString(requestid+"_"+"appVersion", appVersion);
                wgtOnlyEditor.putString(requestid+"_"+"appVersionName", appVersionName);
                wgtOnlyEditor.putString(requestid+"_"+"installedAppName", installedAppName);
                wgtOnlyEditor.putInt(requestid+"_"+"preload", 0);
                wgtOnlyEditor.putInt(requestid+"_"+"packageType", packageType);
                wgtOnlyEditor.apply();
            } else {
                wgtOnlyEditor.putBoolean(requestid+"_"+"isNew", false);
                wgtOnlyEditor.putString(requestid+"_"+"appUpdateVersion", appVersion);
                wgtOnlyEditor.putString(requestid+"_"+"appUpdateVersionName", appVersionName);
                int preload = wgtOnlyPref.getInt(requestid + "_preload", -1);
                wgtOnlyEditor.putInt(requestid + "_previous_preload", preload);
                // Preload states 1, 3, 5 and missing (-1) become 2; any other state, such as 0,
                // becomes 4. handleAppInstallFailForWifiDirect writes previous_preload back when
                // the update fails.
                if(preload == 1 || preload == 3 || preload == 5 || preload == -1) {
                    Log.d(TAG, "Consumer app may be already present in B side.");
                    wgtOnlyEditor.putInt(requestid+"_"+"preload", 2);
                } else {
                    wgtOnlyEditor.putInt(requestid+"_"+"preload", 4);
                }
                wgtOnlyEditor.putInt(requestid+"_"+"packageType", packageType);
                wgtOnlyEditor.apply();

                Log.d(TAG, "wgtOnly app "+requestid+" was already entered into pref: installed_wgt_only_app");
            }
        } else {
            Log.d(TAG, "HMApplication context is null.");
        }
    }



    /**
     * Stores a request in the shared 'dummy_apk_installed' file: the request id joins the
     * 'requestId' set, the id and the dummy package name map to each other, and per-request keys
     * hold the source, master app data, paths and whether this is a new install.
     */
    private void saveDummyInstallPreferences(String requestid, String dummyPackageName, String filepath,
             String installedAppName, String masterAppName, String masterAppPackageName, String masterAppDeeplink,
             String signature, int from, String backupFilepath) {
        Log.d(TAG, "saveDummyInstallPreferences()");

        String address = WearableDeviceFactory.getInstance()
        .getConnectedDeviceIdByType("Gear");
        String filename = PrefUtils.getPreferenceWithFilename(mContext, address, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        boolean isNew = true;

        if(mContext == null) mContext = HMApplication.getAppContext();
        if(mContext != null) {
            SharedPreferences installedClockPref = mContext.getSharedPreferences(filename + "_bnr_installed_clock_app", Context.MODE_PRIVATE);
            SharedPreferences installedWapp = mContext.getSharedPreferences(filename + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
            SharedPreferences installedFontPref = mContext.getSharedPreferences(filename + "_bnr_installed_font_app", Context.MODE_PRIVATE);
            SharedPreferences installedTTSPref = mContext.getSharedPreferences(filename + "_bnr_installed_tts_app", Context.MODE_PRIVATE);
            SharedPreferences installedIMEPref = mContext.getSharedPreferences(filename + "_bnr_installed_ime_app", Context.MODE_PRIVATE);

            // the app is new only if no installed_xxxx_app pref knows the dummy package
            String name = installedClockPref.getString(dummyPackageName, "empty");
            if(!name.equals("empty")) {
                isNew = false;
            } else {
                name = installedWapp.getString(dummyPackageName, "empty");
                if(!name.equals("empty")) {
                    isNew = false;
                } else {
                    name = installedFontPref.getString(dummyPackageName, "empty");
                    if(!name.equals("empty")) {
                        isNew = false;
                    } else {
                        name = installedTTSPref.getString(dummyPackageName, "empty");
                        if(!name.equals("empty")) {
                            isNew = false;
                        } else {
                            name = installedIMEPref.getString(dummyPackageName, "empty");
                            if(!name.equals("empty")) {
                                isNew = false;
                            }
                        }
                    }
                }
            }
            Log.d(TAG, "Check pref installed_xxxx_app, (isNew: "+isNew+")");

            SharedPreferences pref= mContext.getSharedPreferences("dummy_apk_installed", Context.MODE_PRIVATE);
            // The returned set is copied before adding, because a set returned by getStringSet
            // must not be modified.
            Set<String> names=pref.getStringSet("requestId", new HashSet<String>());
            Set<String> set_new=new HashSet<String>();

            for(String itr:names){
                Log.d(TAG, "name: "+itr+" in [set_origin] updating to [set_update]");
                set_new.add(itr);
            }

            int loop = set_new.size();
            Log.d(TAG, "PACKAGE_ADDED, dummy count = " + loop);

            SharedPreferences.Editor editor=pref.edit();
            set_new.add(requestid);
            editor.putStringSet("requestId", set_new);
            // Two-way mapping, request id to dummy name and dummy name to request id, so either
            // side can be looked up later.
            editor.putString(requestid, dummyPackageName);
            editor.putString(dummyPackageName, requestid);
            editor.putInt(requestid+"_from", from);
            editor.putString(requestid+"_master_app_name", masterAppName);
            editor.putString(requestid+"_master_app_packagename", masterAppPackageName);
            editor.putString(requestid+"_master_app_deeplink", masterAppDeeplink);
            editor.putString(requestid+"_filepath", filepath);
            // isNew is false when any record file already maps the dummy package name, as computed
            // above.
            editor.putBoolean(requestid+"_isNew", isNew);
            if (signature != null) {
                editor.putString(requestid+"_signature_filepath", signature);
            }
            // Without a backup path the file path doubles as backup, so '_backup_filepath' is
            // written in both cases.
            if (backupFilepath != null) {
                editor.putString(requestid+"_backup_filepath", backupFilepath);
            } else {
                editor.putString(requestid+"_backup_filepath", filepath);
            }
            editor.apply();
            Log.d(TAG, "Dummy Pref Value = "+dummyPackageName);

        } else {
            Log.d(TAG, "HMApplication context is null.");
        }

    }


    /**
     * Reports whether the top level of the host package's assets holds a consumer file for the
     * connected watch: an 'apk' file when the platform is 'android', otherwise a 'wgt' file, which
     * is also the choice when the platform or the status manager is unknown.
     */
    private boolean isGearAppExisted(String deviceAddress, String packageName) {
        Log.d(TAG, "isGearApp Existed= "+packageName);
        String[] files = null;
        String devicePlatform = null;
        String appExtensionType = null;
        AssetManager mAssetManager = null;
        if(deviceAddress == null || deviceAddress.trim().isEmpty() || deviceAddress.equals("00:00:00:00:00:00")) { // fall back to the connected device's MAC address
            deviceAddress = getConnectedMACAddress();
        }
        if(mContext == null){
            mContext = HMApplication.getAppContext();
        }
        try {
            if(mContext != null){
                // getResourcesForApplication gives access to another package's assets;
                // NameNotFoundException leaves the asset manager null and the result false.
                Resources resources = mContext.getPackageManager().getResourcesForApplication(packageName);
                if(resources != null){
                    mAssetManager = resources.getAssets();
                }
            }else {
                Log.d(TAG, "HMApplication context is null.");
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(mAssetManager != null) {

            try {
                files = mAssetManager.list("");
            } catch (IOException e) {
                e.printStackTrace();
            }
            IStatusManager statusManager = null;
            try {
                statusManager = ManagerUtils.getStatusManager(deviceAddress);
            } catch (DeviceNotSupportedException e) {
                e.printStackTrace();
            }
            appExtensionType = "wgt";
            if(statusManager != null) {
                DeviceInfo info = statusManager.getWearableStatus();
                if(info != null) {
                    devicePlatform = info.getDevicePlatform();
                }
                Log.d(TAG, "Connected platform: " + devicePlatform);
                if(devicePlatform != null) {
                    if(devicePlatform.equalsIgnoreCase("android")) {
                        Log.d(TAG, "Check for apk file.");
                        appExtensionType = "apk";
                    } else if(devicePlatform.equalsIgnoreCase("tizen")) {
                        Log.d(TAG, "Check for wgt file.");
                        appExtensionType = "wgt";
                    }
                } else {
                    Log.d(TAG, "Check for wgt file (unknown platform).");
                }
            }
            // The extension match ignores case, so 'face.WGT' counts.
            if (files != null) {
                for (String aFile : files) {
                    String extension = getFileExtension(aFile);
                    if (extension != null) {
                        if (extension.equalsIgnoreCase(appExtensionType)) {
                            Log.d(TAG, "consumer app available.");
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * Copies the consumer file out of the host package's assets to
     * files/PM_temp/<deviceType>/<name> and returns that path, or null when no file was found, the
     * asset is empty or copying failed. The first asset with the platform extension or 'tpk' is
     * taken, unless extensionType names the asset directly.
     */
    @Override
    public String saveConsumerApp(String deviceAddress, String packageName, String extensionType) {
        Log.d(TAG, "H application installed package name = " + packageName);
        String name = null;
        String[] files = null;
        String devicePlatform = null;
        String deviceType = null;
        String appExtensionType = null;
        String savedFilePath = null;
        AssetManager mAssetManager = null;

        if(deviceAddress == null || deviceAddress.trim().isEmpty() || deviceAddress.equals("00:00:00:00:00:00")) { // fall back to the connected device's MAC address
            deviceAddress = getConnectedMACAddress();
        }
        if(mContext == null){
            mContext = HMApplication.getAppContext();
        }
        try {
            if(mContext != null){
                Resources resources = mContext.getPackageManager().getResourcesForApplication(packageName);
                if(resources != null){
                    mAssetManager = resources.getAssets();
                }
            }else {
                Log.d(TAG, "HMApplication context is null.");
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(mAssetManager != null) {

            try {
                files = mAssetManager.list("");
            } catch (IOException e) {
                e.printStackTrace();
            }
            IStatusManager statusManager = null;
            try {
                statusManager = ManagerUtils.getStatusManager(deviceAddress);
            } catch (DeviceNotSupportedException e) {
                e.printStackTrace();
            }
            appExtensionType = "wgt";
            if(statusManager != null) {
                DeviceInfo info = statusManager.getWearableStatus();
                if(info != null) {
                    devicePlatform = info.getDevicePlatform();
                    // A known device type becomes a sub folder of PM_temp, so files for different
                    // watch types land in separate folders.
                    deviceType = info.getDeviceType();
                }
                Log.d(TAG, "Connected platform: " + devicePlatform);
                if(devicePlatform != null) {
                    if(devicePlatform.equalsIgnoreCase("android")) {
                        Log.d(TAG, "Check for apk file.");
                        appExtensionType = "apk";
                    } else if(devicePlatform.equalsIgnoreCase("tizen")) {
                        Log.d(TAG, "Check for wgt file.");
                        appExtensionType = "wgt";
                    }
                } else {
                    Log.d(TAG, "Check for wgt file (unknown platform).");
                }
            }
            if (files != null) {
                if(extensionType == null) {
                    for (String aFile : files) {
                        String extension = getFileExtension(aFile);
                        if (extension != null) {
                            // 'tpk' is accepted alongside the platform extension, so even for an
                            // 'android' platform a tpk asset can be chosen.
                            if (extension.equalsIgnoreCase(appExtensionType) ||
                                    extension.equalsIgnoreCase("tpk")) {
                                name = aFile;
                                Log.d(TAG, "consumer app available.");
                                break;
                            }
                        }
                    }
                } else {
                    name = extensionType;
                }
            }
        }
        if(name != null) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                String tempApkDir = getInternalPathToTempDir();
                File tempApk;
                if (tempApkDir != null) {
                    if (deviceType != null) {
                        String appDIr = File.separator + deviceType;
                        tempApkDir = tempApkDir + appDIr;
                    }
                    Log.d(TAG, "tempAppPath for saving consumer app:" + tempApkDir);
                    tempApk = new File(tempApkDir);
                    boolean result = tempApk.exists();
                    // A missing folder is created; if that fails nothing is copied and null is
                    // returned.
                    if (!result) {
                        result = tempApk.mkdirs();
                        Log.d(TAG, "created tempApkDir for saving consumer app = " + result);
                    }
                    if (result) {
                        tempApk.setReadable(true);
                        savedFilePath = tempApkDir + File.separator + name;
                        File saved = new File(savedFilePath);
                        saved.setReadable(true);
                        fos = new FileOutputStream(saved);
                        is = mAssetManager.open(name);
                        // An available() of 0 is treated as an empty asset and returns null.
                        if (is != null && is.available() > 0) {
                            byte[] buffer = new byte[1024];
                            int length;
                            // Copies in 1 KB chunks until read returns -1.
                            while ((length = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, length);
                            }
                            fos.flush();
                            Log.d(TAG, "consumer file size: " + saved.length());
                            Log.d(TAG, "Consumer app saved at: " + savedFilePath);
                        } else {
                            savedFilePath = null;
                        }
                    }
                }
            } catch (IOException e1) {
                // Any IO error returns null; both streams are closed in the finally block.
                savedFilePath = null;
                e1.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        } else {
            if (devicePlatform != null) {
                Log.d(TAG, "Consumer app is not available in assets folder.");
            } else{
                Log.d(TAG, "Unable to locate consumer app from assets folder.");
            }

        }
        return savedFilePath;
    }


    /**
     * Zips the consumer file with a copy of the signature file into an archive named after the
     * consumer file without its extension, in the same folder, and returns the path FileManager
     * reports, or null. On success the consumer file and the signature copy are deleted, and for
     * packageType 3 or 4 the original signature file too.
     */
    @Override
    public String saveCompressedConsumerApp(String consumerAppFile, String signatureFile, int packageType) {
        Log.d(TAG, "saveCompressedConsumerApp()");

        String returnFilePathAfterZipping = null;

        if(consumerAppFile!=null && signatureFile != null) {
            File consumerAppZipFile = new File(consumerAppFile);
            File signatureZipFile = new File(signatureFile);

            // The signature is copied to the fixed temp path PM_temp/signature.zip before zipping.
            String destinationPath  = createTempFilePathForWGTinApk();
            copyFile(signatureFile, destinationPath);

            File comingsignature =  new File(destinationPath);

            if(consumerAppZipFile.exists() && comingsignature.exists()) {

                String name = consumerAppZipFile.getName();
                // Strips the last extension: 'abc.wgt' becomes 'abc'; a name whose only dot is its
                // first character, such as '.wgt', stays whole because pos must be above 0.
                int pos = name.lastIndexOf(".");
                if (pos > 0 && pos < name.length()) {
                    name = name.substring(0, pos);
                }
                String zipFilePathString = consumerAppZipFile.getParent() + File.separator +name;

                List<String> consumerSigFiles = new ArrayList<>();
                consumerSigFiles.add(consumerAppFile);

                consumerSigFiles.add(destinationPath);
                FileManager fileManager = new FileManager(consumerSigFiles, zipFilePathString);

                boolean result = fileManager.compress();
                if (result) {
                    returnFilePathAfterZipping = fileManager.getCompressedFilePath();
                    Log.d(TAG, "Compressed file path: " + returnFilePathAfterZipping);


                    if (consumerAppZipFile.exists() && !consumerAppZipFile.delete()) {
                        Log.d(TAG, "Unable to delete wgt file at path: " + consumerAppFile);
                    }

                    deleteTempFile(destinationPath);


                    if ((packageType == 4 || packageType == 3 ) && signatureZipFile.exists() && !signatureZipFile.delete()) {
                        Log.d(TAG, "Unable to delete signature file at path: " + signatureFile);
                    }

                }
                // Runs whether or not compression succeeded, but only when both input files
                // existed.
                fileManager.clearMemory();
            }
            else {
                Log.d(TAG, "consumerApp or, signature doesn't exist.");
            }
        }

        return returnFilePathAfterZipping;
    }


    /**
     * Returns the update version of a wgt-only record when one exists, otherwise the installed
     * version, otherwise null; the trimmed requestId is the key prefix, and blank or null input
     * returns null.
     */
    @Override
    public String getWGTOnlyVersion(String requestId) {
        String appId, appVersion, appUpdateVersion;

        Log.d(TAG, "getWGTOnlyVersion(" + requestId + ")");

        String address = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String filename = PrefUtils.getPreferenceWithFilename(mContext, address, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        if(requestId != null && !requestId.isEmpty()) {

            appId = requestId.trim();
            SharedPreferences wgtOnlyPref = HMApplication.getAppContext().getSharedPreferences(filename + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
            appUpdateVersion = wgtOnlyPref.getString(appId + "_appUpdateVersion", null);
            appVersion = wgtOnlyPref.getString(appId + "_appVersion", null);

            if(appUpdateVersion != null) {
                return appUpdateVersion;
            } else if(appVersion != null) {
                return appVersion;
            } else {
                return null;
            }
        }
        return null;
    }


    /**
     * Same lookup as getWGTOnlyVersion for the version names: the update name first, then the
     * installed name.
     */
    @Override
    public String getWGTOnlyVersionName(String requestId) {
        String appId, appVersionName, appUpdateVersionName;
        String filename;
        Log.d(TAG, "getWGTOnlyVersionName(" + requestId + ")");
        String address = WearableDeviceFactory.getInstance()
                .getConnectedDeviceIdByType("Gear");
        filename = PrefUtils.getPreferenceWithFilename(mContext, address,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");
        if(requestId != null && !requestId.isEmpty()) {

            appId = requestId.trim();
            SharedPreferences wgtOnlyPref = HMApplication.getAppContext().getSharedPreferences(filename + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
            appUpdateVersionName = wgtOnlyPref.getString(appId + "_appUpdateVersionName", null);
            appVersionName = wgtOnlyPref.getString(appId + "_appVersionName", null);

            if(appUpdateVersionName != null) {
                return appUpdateVersionName;
            } else if(appVersionName != null) {
                return appVersionName;
            } else {
                return null;
            }
        }
        return null;
    }


    /**
     * Makes sure files/PM_temp exists and returns the fixed path of the signature copy inside it,
     * or null when the folder cannot be created or no context exists.
     */
    private String createTempFilePathForWGTinApk( ){
        String tempApkDir = getInternalPathToTempDir();
        File tempApk;
        if (tempApkDir != null) {
            Log.d(TAG, "tempAppPath for saving consumer app:" + tempApkDir);
            tempApk = new File(tempApkDir);
            boolean result = tempApk.exists();
            if (!result) {
                result = tempApk.mkdirs();
                Log.d(TAG, "created tempApkDir for saving consumer app = " + result);
            }
            if (result) {
                tempApk.setReadable(true);
                return tempApkDir+ File.separator+ "signature.zip";
            }
        }
        return null;
    }


    /**
     * Deletes the file when present and logs a failed delete; the caller gets no result.
     */
    private void deleteTempFile(String path) {
        Log.d(TAG, "deleteTempFile");
        File tempWGTinApk = new File(path);

        if (tempWGTinApk.exists()) {
            if (!tempWGTinApk.delete()) {
                Log.d(TAG, "deleteTempFile failed");
            }
        }
    }

    /**
     * Byte copy through a 1 KB buffer; errors are printed and swallowed, and since the source is
     * opened first, a missing source leaves the destination uncreated.
     */
    private void copyFile(String src, String dst){
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            File file = new File(src);
            File dstFile = new File(dst);
            inputStream = new FileInputStream(file);
            outputStream = new FileOutputStream(dstFile);

            byte[] buffer = new byte[1024];
            int size = 0;
            // The copy stops on a read result of 0 or -1.
            while ((size = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, size);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Removes the stored wgt-only app entries of the given package for the connected Gear.
     *
     * @param packageName package whose entries are removed
     */

    private void deleteAppVersionForSync(String packageName) {
        Log.d(TAG, "deleteAppVersionForSync packageName:" + packageName);

        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String prefPrinter = PrefUtils.getPreferenceWithFilename(mContext,deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        SharedPreferences sharedPreferences = HMApplication.getAppContext().getSharedPreferences( prefPrinter+"_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
        // Removes the same record keys as removeWgtOnlyAppData; the three values read first only
        // decide which optional keys are removed.
        int previous_preload = sharedPreferences.getInt(packageName+"_previous_preload", -1);
        String appUpdateVersionName = sharedPreferences.getString(packageName+"_appUpdateVersionName", null);
        String appUpdateVersion = sharedPreferences.getString(packageName+"_appUpdateVersion", null);

        SharedPreferences.Editor edit = sharedPreferences.edit();

        edit.remove(packageName+"_appId");
        edit.remove(packageName+"_appVersion");
        edit.remove(packageName+"_appVersionName");
        edit.remove(packageName+"_isNew");
        edit.remove(packageName+"_preload");
        edit.remove(packageName+"_installedAppName");

        if(previous_preload != -1)
            edit.remove(packageName+"_previous_preload");

        if(appUpdateVersionName != null)
            edit.remove(packageName+"_appUpdateVersionName");
        if(appUpdateVersion != null)
            edit.remove(packageName+"_appUpdateVersion");

        edit.remove(packageName+"_packageType");

        edit.apply();
    }


    /**
     * Register Installation Handler
     *
     * @param handler Handler object
     */
    @Override
    public void setCheckInstallStatusHandler(HMSamsungAppStoreService.HMInstallStateHandler handler) {
        Log.d(TAG, "setCheckInstallStatusHandler(" + handler + ")");
        mInstallHandler = handler;
        ICHostManager.getInstance().setInstallStatusHandler(mInstallHandler);
    }


    /**
     * Register GearStateHandler Handler
     *
     * @param handler Handler object
     */
    @Override
    public void setCheckGearStateHandler(HMSamsungAppStoreService.HMGearStateHandler handler) {
        Log.d(TAG, "setCheckGearStateHandler(" + handler + ")");
        mGearStateHandler = handler;
    }


    @Override
    public void setListener(HMSetupHandler handler) {
        mHMSetupHandler = handler;
    }



    /**
     * Forwards the clock uninstall result to the setup handler.
     */
    public void onClockUninstallResultReceived( String packageName, int returnCode) {

        // handleIfUninstallFromGearManager sends code 3 when the package is in the finish-checker
        // set and 1 otherwise; the package name and code travel under 'bPackageName' and 'reson'.
        Log.d(TAG, "onClockUninstalledResultReceived: bPackageName= " + packageName);
        if (mHMSetupHandler != null) {
            Message msg = Message.obtain(mHMSetupHandler, 6003);
            Bundle bundle = new Bundle();
            bundle.putString("bPackageName", packageName);
            bundle.putInt("reson", returnCode);
            msg.setData(bundle);
            msg.sendToTarget();
        } else {
            Log.d(TAG, "mHMSetupHandler is null.");
        }
    }


    /**
     * Same as the clock variant but as message 6007; handleIfUninstallFromGearManager calls it
     * with code 3 or 1.
     */
    public void onWappUninstallResultReceived(String packageName, int returnCode) {

        Log.d(TAG, "onWappUninstallResultReceived: bPackageName= " + packageName);
        if (mHMSetupHandler != null) {
            Message msg = Message.obtain(mHMSetupHandler, 6007);
            Bundle bundle = new Bundle();
            bundle.putString("bPackageName", packageName);
            bundle.putInt("reson", returnCode);
            msg.setData(bundle);
            msg.sendToTarget();
        } else {
            Log.d(TAG, "mHMSetupHandler is null.");
        }
    }


    /**
     * Sends one result to both handlers: the store gets message 2504 with hPackageName and
     * returnCode, the setup handler message 6008 with device id, package, code and request type.
     * Either send is skipped when its handler is unset.
     */
    @Override
    public void onWearableAppUninstallResultReceived(String deviceId, String packageName, int requestType, int returnCode) {

        Log.d(TAG, "onWearableAppUninstallResultReceived(" + packageName + ", " + requestType + ", " + returnCode + ")");
        Log.d(TAG,"onWearableAppUninstallResultReceived()isFromAppStore"+isFromAppStore);

        if (mInstallHandler != null) {
            Message msg = Message.obtain(mInstallHandler, 2504 );
            Bundle bundle = new Bundle();
            bundle.putString("hPackageName", packageName);
            bundle.putInt("returnCode", returnCode);
            msg.setData(bundle);
            msg.sendToTarget();
        }
        else {
            Log.d(TAG, "onWearableAppUninstallResultReceived mInstallHandler is null");
        }

        if (mHMSetupHandler != null) {
            Message msg = Message.obtain(mHMSetupHandler, 6008);
            Bundle bundle = new Bundle();
            bundle.putString("deviceId", deviceId);
            bundle.putString("bPackageName", packageName);
            bundle.putInt("reson", returnCode);
            bundle.putInt("uninstallRequestType", requestType);
            msg.setData(bundle);
            msg.sendToTarget();
        } else {
            Log.d(TAG, "onWearableAppUninstallResultReceived(), mHMSetupHandler is null.");
        }
    }


    /**
     * Splits only at the last dot, since the lookahead allows no dot after it, so 'a.b.wgt' yields
     * 'wgt'. A name without a dot comes back whole, e.g. 'README' yields 'README', which then
     * matches none of the extension comparisons.
     */
    private String getFileExtension(String fileName) {
        Log.d(TAG, "getFileExtension()");

        String fileExtension = null;
        if(fileName != null) {
            String[] fileSplit = fileName.split("\\.(?=[^\\.]+$)");
            fileExtension = fileSplit[fileSplit.length - 1];

            Log.d(TAG, "File Extension: " + fileExtension);
        }

        return fileExtension;
    }


    /**
     * Check if application permission for installing third party apps is enabled
     */
    private boolean isUnknownSourcePermitted() {
        // Reads the 'unknown_sources' setting, stored as the string 'true' or 'false', from the
        // shared host preference file; a missing key, an unparsable value or a missing context
        // gives false.
        Log.d(TAG, "isUnknownSourcePermitted()");
        boolean isPermitted = false;

        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }

        if (mContext != null) {
            SharedPreferences prefs = mContext.getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
            String key = "unknown_sources";
            String sDefValue = String.valueOf(false);
            isPermitted = Boolean.parseBoolean(prefs.getString(key, sDefValue));
        } else {
            Log.d(TAG, "HMApplication context is null, can't determine permission.");
        }

        Log.d(TAG, "Unknown source permit = " + isPermitted);
        return isPermitted;
    }


    /**
     * Broadcasts the request for the unknown-source alert; the second parameter travels as the
     * 'deviceID' extra, and the answer comes back through mPMResultReceiver with the same
     * h_packageName and deviceID extras.
     */
    private void showUnknownSourceDialog(String packageName, String fileName, boolean isVulnerableApp) {
        Log.d(TAG, "showUnknownSourceDialog(): packageName=" + packageName);

        Intent intent = new Intent("com.samsung.android.gearfit2plugin.SHOW_UNKNOWN_SOURCE_ALERT");
        intent.putExtra("h_packageName", packageName);
        intent.putExtra("deviceID", fileName);
        intent.putExtra("isVulnerableApp", isVulnerableApp);
        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }

        if(mContext != null) {
            BroadcastHelper.sendBroadcast(mContext, intent);
        } else {
            Log.d(TAG, "HMApplication context is null, can't send braodcast intent for unknown source dialog");
        }
    }


    /**
     * Shorthand for a request that is not flagged vulnerable, used for queued installs.
     */
    private void showUnknownSourceDialog(String packageName, String fileName) {
        showUnknownSourceDialog(packageName, fileName, false);
    }


    /**
     * Registers mPMResultReceiver for both result actions and only accepts senders that hold
     * ACCESS_UNIFIED_HOST_MANAGER_PERM; the constructor calls it once per instance.
     */
    public void registerUnknownSourceReceiver() {
        Log.d(TAG, "registerUnknownSourceReceiver()");

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.hostmanager.UNKNOWN_SOURCE_RESULT");
        filter.addAction(GlobalConst.FORCE_WIFI_DIRECT_INSTALL_RESULT_ACTION);
        if (mContext != null) {
            mContext.registerReceiver(mPMResultReceiver,filter,
                    GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM,null);
        } else
            Log.d(TAG, "registerUnknownSourceReceiver()--> mContext is null.");
    }



    /**
     * Unregister the unknown source result receiver
     */
    @Override
    public void unregisterUnknownSourceReceiver() {
        // The IllegalArgumentException thrown for a receiver that is not registered is caught, so
        // a repeated call only logs an error.
        Log.d(TAG, "unregisterUnknownSourceReceiver()");
        try {
            if (mContext != null) {
                mContext.unregisterReceiver(mPMResultReceiver);
            } else
                Log.d(TAG, "unregisterUnknownSourceReceiver()--> mContext is null.");
        }catch(IllegalArgumentException e){
            Log.e(TAG,"Exception while unregisterUnknownSourceReceiver()");
        }
    }


    /**
     * Returns files/PM_temp under the app's private files folder; the folder itself is created by
     * the callers.
     */
    private String getInternalPathToTempDir() {
        Log.d(TAG, "getInternalPathToTempDir()");

        String path = null;
        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }

        if (mContext != null) {
            path = mContext.getFilesDir().getAbsolutePath() + File.separator + "PM_temp";
        } else {
            Log.d(TAG, "Context is null, can't get internal path.");
        }

        return path;
    }


    /**
     * Returns files/PM_backup/<packageName>; callers also pass relative sub paths such as
     * 'wgt/<type>' or 'temp', and create the folder themselves.
     */
    private String getInternalPathToDataDir(String packageName) {
        Log.d(TAG, "getInternalPathToDataDir()");

        String path = null;

        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }

        if (mContext != null) {
            path = mContext.getFilesDir().getAbsolutePath() + File.separator + "PM_backup"
                    + File.separator + packageName;
        } else {
            Log.d(TAG, "context is null, can't get internal path.");
        }

        return path;
    }


    /**
     * Turns a dotted version into a fixed-width digit string: major and minor padded to 3 digits,
     * patch to 5, parts after the third ignored. '1.2.3' gives '00100200003', '2.10' gives
     * '002010', '7' gives '007'. Longer parts are kept whole, so '1234.0.0' gives 12 digits. null
     * stays null.
     */
    @Override
    public String changeWGTVersionFormat(String appwidgetVersion) {
        if(appwidgetVersion == null) return null;
        StringBuilder appVersionBuilder = new StringBuilder();

        String appWidgetVersions[] = appwidgetVersion.split("\\.");
        int noOfEntries = appWidgetVersions.length;
        // split drops trailing empty parts: '1.2.' counts as two parts, '' as one empty part that
        // becomes '000', and '.' as none, which returns null.
        if (noOfEntries > 3) noOfEntries = 3;

        switch (noOfEntries) {
            case 3:
                String majorVersion = appWidgetVersions[0].trim();
                String minorVersion = appWidgetVersions[1].trim();
                String patchVersion = appWidgetVersions[2].trim();

                majorVersion = prependZero(majorVersion, 3); // 010
                minorVersion = prependZero(minorVersion, 3); // 010
                patchVersion = prependZero(patchVersion, 5); // 00010

                appVersionBuilder.append(majorVersion).append(minorVersion).append(patchVersion); // 01001000010
                break;
            case 2: //major and minor
                majorVersion = appWidgetVersions[0].trim();
                minorVersion = appWidgetVersions[1].trim();

                majorVersion = prependZero(majorVersion, 3);
                minorVersion = prependZero(minorVersion, 3);

                appVersionBuilder.append(majorVersion).append(minorVersion);
                break;
            case 1: //major
                majorVersion = appWidgetVersions[0].trim();
                majorVersion = prependZero(majorVersion, 3);
                appVersionBuilder.append(majorVersion);
                break;
            default:
                return null;
        }

        return appVersionBuilder.toString();
    }


    /**
     * Left-pads with zeros to the given width; longer input comes back unchanged and null stays
     * null.
     */
    private String prependZero(String part, int length) {

        if(part == null) return null;
        StringBuilder appendZeroBuilder = new StringBuilder();
        int diff = length - part.length();
        while (diff > 0) {
            appendZeroBuilder.append('0');
            diff--;
        }
        appendZeroBuilder.append(part);
        return appendZeroBuilder.toString();
    }


    /**
     * True only for a wgt-only package that also has a mapping under its name in one of the five
     * record files; false for null, a package that is not wgt-only, or a missing context.
     */
    @Override
    public boolean isWgtOnlyAppInstalled(String packageName) {
        Log.d(TAG, "isWgtOnlyAppInstalled(" + packageName + ")");

        boolean result = false;

        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String prefPrinter = PrefUtils.getPreferenceWithFilename(mContext,deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }

        if (mContext != null) {
            if (packageName != null) {
                if (isWgtOnlyApp(packageName)) {

                    SharedPreferences sharedPreferencesClock = mContext.getSharedPreferences(prefPrinter+"_bnr_installed_clock_app", Context.MODE_PRIVATE);
                    SharedPreferences sharedPreferencesWapp = mContext.getSharedPreferences(prefPrinter+"_bnr_installed_wapp_app", Context.MODE_PRIVATE);
                    SharedPreferences sharedPreferencesFont = mContext.getSharedPreferences(prefPrinter+"_bnr_installed_font_app",Context.MODE_PRIVATE);
                    SharedPreferences sharedPreferencesTTS = mContext.getSharedPreferences(prefPrinter+"_bnr_installed_tts_app", Context.MODE_PRIVATE);
                    SharedPreferences sharedPreferencesIME = mContext.getSharedPreferences(prefPrinter+"_bnr_installed_ime_app", Context.MODE_PRIVATE);
                    String clockApp = sharedPreferencesClock.getString(packageName, "empty");
                    String wappApp = sharedPreferencesWapp.getString(packageName, "empty");
                    String fontApp = sharedPreferencesFont.getString(packageName, "empty");
                    String ttsApp = sharedPreferencesTTS.getString(packageName, "empty");
                    String imeApp = sharedPreferencesIME.getString(packageName, "empty");

                    if (clockApp.equals("empty") && wappApp.equals("empty") && fontApp.equals("empty") && ttsApp.equals("empty") && imeApp.equals("empty")) {
                        Log.d(TAG, "isWGTOnlyInstalled is not installed " + fontApp);
                        result = false;
                    }
                    else {
                        result = true;
                    }
                } else {
                    Log.d(TAG, packageName + " is not a wgtOnly app.");
                }
            }
        } else {
            Log.d(TAG, "HMApplication context is null.");
        }
        return result;
    }


    /**
     * A package counts as wgt-only when the wgt-only file of the connected device holds a
     * '<package>_appId' entry; the name is trimmed first. Many methods branch on this, so that
     * file decides between the wgt-only and wgt-in-apk handling.
     */
    @Override
    public boolean isWgtOnlyApp(String packageName) {

        Log.d(TAG, "isWgtOnlyApp(" + packageName + ")");

        boolean result = false;

        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String prefPrinter = PrefUtils.getPreferenceWithFilename(mContext,deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }

        if (mContext != null ) {
            if (packageName != null) {
                packageName = packageName.trim();
                SharedPreferences sharedPreferences = mContext.getSharedPreferences
                        ( prefPrinter+"_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);

                String appId = sharedPreferences.getString(packageName+"_appId", "empty");
                Log.d(TAG, "packageName: " + packageName + ", appId: " + appId);
                if (!appId.equals("empty")) result = true;
            } else {
                Log.d(TAG, "packageName is null.");
            }
        } else {
            Log.d(TAG, "HMApplication context is null.");
        }

        Log.d(TAG, "isWgtOnlyApp result(" + result + ")");
        return result;
    }


    /**
     * Copies the source file into the internal temp directory (optionally a sub directory of it)
     * and returns the path of the copy, or null when nothing was copied.
     */
    @Override
    public String getTemporaryPath(String tempDir, String sourcePath, String sourceFileName) {
        Log.d(TAG, "getTemporaryPath(" + tempDir + ", " + sourcePath + ", " + sourceFileName + ")");

        // A null tempDir becomes '', and a null or blank sourcePath means nothing is copied and
        // null is returned.
        if (tempDir == null) {
            tempDir = "";
        } else {
            tempDir = tempDir.trim();
        }

        boolean flagCopyFile = false;

        if (sourcePath == null) {
            flagCopyFile = false;
        } else {
            flagCopyFile = true;
            sourcePath = sourcePath.trim();
        }

        if (flagCopyFile && sourcePath.isEmpty()) {
            flagCopyFile = false;
        }

        String result = null;

        if (flagCopyFile) {
            File sourceFile = new File(sourcePath);

            if (sourceFile.exists()) {
                String parentDir = null;

                if (tempDir.isEmpty()) {
                    // The target folder is PM_backup/temp, or PM_backup/temp/<tempDir> when a sub
                    // folder is given.
                    parentDir = getInternalPathToDataDir("temp");
                } else {
                    parentDir = getInternalPathToDataDir("temp" +
                            File.separator + tempDir);
                }

                if (parentDir != null) {
                    File dst = new File(parentDir);
                    boolean mkdir = true;

                    if (!dst.exists()) {
                        mkdir = dst.mkdirs();

                        if (!mkdir) {
                            Log.d(TAG, "Unable to create directory: " + parentDir);
                        }
                    }

                    if (mkdir) {
                        dst.setReadable(true);

                        // Strip everything up to the last '_' of the source name, if anything remains
                        String fileName = sourceFile.getName();
                        // For 'com.a_sign.zip' the copy is named 'sign.zip'; a name without '_' or
                        // ending in '_' falls back to sourceFileName, and keeps its own name when
                        // that is null too.
                        int from = fileName.lastIndexOf("_") + 1;

                        if ((from > 0) && (from < fileName.length())) {
                            fileName = fileName.substring(from);
                        } else if (sourceFileName != null) {
                            fileName = sourceFileName.trim();
                        }

                        String targetPath = parentDir + File.separator + fileName;

                        File targetFile = new File(targetPath);

                        targetFile.setReadable(true);

                        FileInputStream input = null;
                        FileOutputStream output = null;
                        FileChannel src = null;
                        FileChannel fileChannelDst = null;

                        try {
                            input = new FileInputStream(sourceFile);
                            output = new FileOutputStream(targetFile);

                            // An available() of 0 skips the copy, so the empty target file stays
                            // and the result remains null.
                            if (input.available() > 0) {
                                src = input.getChannel();
                                fileChannelDst = output.getChannel();

                                // transferTo returns the number of bytes moved; only a positive
                                // count makes the copy the result.
                                if (src.transferTo(0, src.size(), fileChannelDst) > 0) {
                                    Log.d(TAG, "Tizen file size: " + targetFile.length());
                                    Log.d(TAG, "Tizen file saved at: " + targetPath);
                                    result = targetPath;
                                }

                                output.flush();
                            }
                        } catch(IllegalArgumentException ex) {
                            ex.printStackTrace();
                        } catch(NonReadableChannelException ex) {
                            ex.printStackTrace();
                        } catch(NonWritableChannelException ex) {
                            ex.printStackTrace();
                        } catch(ClosedChannelException ex) {
                            ex.printStackTrace();
                        } catch(IOException ex) {
                            ex.printStackTrace();
                        } finally {
                            if (input != null) {
                                try {
                                    input.close();
                                } catch(IOException ex) {
                                    ex.printStackTrace();
                                }
                            }

                            if (output != null) {
                                try {
                                    output.close();
                                } catch(IOException ex) {
                                    ex.printStackTrace();
                                }
                            }

                            if (fileChannelDst != null) {
                                try {
                                    fileChannelDst.close();
                                } catch(IOException ex) {
                                    ex.printStackTrace();
                                }
                            }

                            if (src != null){
                                try {
                                    src.close();
                                } catch(IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    Log.d(TAG, "parentDir is null.");
                }
            } else {
                Log.d(TAG, "No such file exists: " + sourcePath);
            }
        }

        return result;
    }


    // Copies the given Tizen file into the internal data directory and returns the path of the copy,
    // or null when nothing was copied.
    private String getSavedTizenFilePath(String source, String subpath, String fileName, String dataDir) {
        String internal_dest = null;
        Log.d(TAG, "getSavedTizenFilePath(" + source + ", " + subpath + ", " + fileName + ", " + dataDir + ")");
        if (subpath == null) {
            subpath = "";
        }
        if (source == null || fileName == null || dataDir == null) {
            return internal_dest;
        }
        source = source.trim();
        subpath = subpath.trim();
        fileName = fileName.trim();
        dataDir = dataDir.trim();
        if (source.isEmpty() || fileName.isEmpty() || dataDir.isEmpty()) {
            return internal_dest;
        } else {
            File tizenFile = new File(fileName);
            String parentDir;
            if (tizenFile.exists()) {
                FileInputStream fileInputStream = null;
                if (subpath.isEmpty()) {
                    parentDir = getInternalPathToDataDir(dataDir);
                } else {
                    parentDir = getInternalPathToDataDir(dataDir + File.separator + subpath);
                }
                if (parentDir != null) {
                    File parent = new File(parentDir);
                    boolean dirReady = parent.exists();
                    if (!dirReady) {
                        dirReady = parent.mkdirs();
                        if (!dirReady) {
                            Log.d(TAG, "Unable to create directory: " + parentDir);
                        }
                    }
                    if (dirReady) {
                        parent.setReadable(true);
                        // Prefixing the source name keeps copies of same-named files from
                        // different packages apart in one folder.
                        String destPath = parentDir + File.separator + source + "_" + tizenFile.getName();
                        File internal_dest_f = new File(destPath);
                        internal_dest_f.setReadable(true);
                        FileOutputStream fileOutputStream = null;
                        FileChannel installFC = null;
                        FileChannel destinationFC = null;
                        try {
                            fileInputStream = new FileInputStream(tizenFile);
                            fileOutputStream = new FileOutputStream(internal_dest_f);
                            if (fileInputStream.available() > 0) {
                                installFC = fileInputStream.getChannel();
                                destinationFC = fileOutputStream.getChannel();
                                if (installFC.transferTo(0, installFC.size(), destinationFC) > 0) {
                                    internal_dest = destPath;
                                    Log.d(TAG, "Tizen file size: " + String.valueOf(internal_dest_f.length()));
                                    Log.d(TAG, "Tizen file saved at: " + destPath);
                                }
                                fileOutputStream.flush();
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (NonReadableChannelException e) {
                            e.printStackTrace();
                        } catch (NonWritableChannelException e) {
                            e.printStackTrace();
                        } catch (ClosedChannelException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (fileInputStream != null) {
                                try {
                                    fileInputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (destinationFC != null) {
                                try {
                                    destinationFC.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (installFC != null) {
                                try {
                                    installFC.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    Log.d(TAG, "parentDir is null.");
                }
            } else {
                Log.d(TAG, "No such file exists: " + fileName);
            }
            return internal_dest;
        }
    }

    // Copies the Tizen file behind the given Uri into the internal data directory, named as for a
    // file path, and returns the path of the copy, or null when nothing was copied.
    private String getSavedTizenFilePath(String source, String subpath, Uri fileUri, String dataDir) {
        // Uri counterpart of the path variant: the file name is the last segment of the Uri path,
        // the content is streamed in 8 KB chunks through the content resolver, and the path is
        // returned only when at least one byte was copied. A null stream from the resolver shows
        // up as a caught NullPointerException and yields null.
        Log.d(TAG, "getSavedTizenFilePath(" + source + ", " + subpath + ", " + fileUri + ", " + dataDir + ")");
        if (source == null || fileUri == null || dataDir == null || source.trim().isEmpty() || dataDir.trim().isEmpty()) {
            return null;
        }
        String parentDir = getInternalPathToDataDir(subpath == null || subpath.trim().isEmpty()
                ? dataDir.trim() : dataDir.trim() + File.separator + subpath.trim());
        // The folder must already be a directory or be created here; otherwise null is returned.
        if (parentDir == null || !(new File(parentDir).isDirectory() || new File(parentDir).mkdirs())) {
            Log.d(TAG, "Unable to create directory: " + parentDir);
            return null;
        }
        String destPath = parentDir + File.separator + source.trim() + "_" + getFileNameFromUri(fileUri);
        long copied = 0;
        try (InputStream in = mContext.getContentResolver().openInputStream(fileUri);
             OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                out.write(buffer, 0, read);
                copied += read;
            }
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "Tizen file size: " + copied);
        return copied > 0 ? destPath : null;
    }


    /**
     * Returns the stored signature copy of a package that is not wgt-only: '' when no copy is
     * recorded, null for wgt-only packages, a null id or a missing context. deviceType is only
     * logged.
     */
    @Override
    public String getSignatureFilePath(String appId, String deviceType) {
        Log.d(TAG, "getSignatureFilePath(" + appId + ", " + deviceType + ")");

        String mWatchImei = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String pref_key = PrefUtils.getPreferenceWithFilename(mContext, mWatchImei, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        SharedPreferences preference = null;
        String signPath = null;

        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }

        if (mContext != null) {
            if (appId != null) {
                appId = appId.trim();
                if (!isWgtOnlyApp(appId)) { // Provisioned as signature file
                    preference = mContext.getSharedPreferences(pref_key + "_bnr_installed_wgt_sign_data", Context.MODE_PRIVATE);
                    signPath = preference.getString(appId + "_sign_path", "empty");
                    if(signPath.equals("empty")){
                        Log.d(TAG, "App-->" + appId + " was installed via ApplicationManager; no signature file is available.");
                        signPath = "";
                    }

                    Log.d(TAG, "packageName: " + appId + ", signPath: " + signPath);
                } else {
                    Log.d(TAG, "Signature file is not applicable for wgtOnly app.");
                }
            }

            if (signPath == null) {
                Log.d(TAG, "Signature file could not be found for app: " + appId);
            }
        } else {
            Log.d(TAG, "HMApplication context is null.");
        }

        return signPath;
    }


    /**
     * Counterpart of getSignatureFilePath for wgt-only packages: their '_wgt_path' entry, or null
     * when none is stored or the package is not wgt-only.
     */
    @Override
    public String getWgtFilePath(String appId, String deviceType) {
        Log.d(TAG, "getWgtFilePath(" + appId + ", " + deviceType + ")");

        String mWatchImei = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String pref_key = PrefUtils.getPreferenceWithFilename(mContext, mWatchImei, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        SharedPreferences preference = null;
        String wgtPath = null;

        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }

        if (mContext != null) {
            if (appId != null) {
                appId = appId.trim();
                if (isWgtOnlyApp(appId)) { // Provisioned as wgtOnly file
                    preference = mContext.getSharedPreferences(pref_key + "_bnr_installed_wgt_sign_data", Context.MODE_PRIVATE);
                    wgtPath = preference.getString(appId + "_wgt_path", null);
                    Log.d(TAG, "packageName: " + appId + ", wgtPath: " + wgtPath);
                } else {
                    Log.d(TAG, "wgtOnly file is not applicable for other than wgtOnly app; get it from provider.");
                }
            }

            if (wgtPath == null) {
                Log.d(TAG, "wgtOnly file could not be found for app: " + appId);
            }
        } else {
            Log.d(TAG, "HMApplication context is null.");
        }

        return wgtPath;
    }


    /**
     * Keeps one signature copy per package that is not wgt-only. A new path replaces the stored
     * one and deletes the old file when the paths differ; a path whose file is missing removes the
     * entry and returns false. null removes the entry and its file and returns true. wgt-only
     * packages stay untouched and return false.
     */
    private boolean updateSignatureFilePath(String appId, String deviceType, String signPath) {
        Log.d(TAG, "updateSignatureFilePath(" + appId + ", " + deviceType + ", " + signPath + ")");

        String mWatchImei = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String pref_key = PrefUtils.getPreferenceWithFilename(mContext, mWatchImei, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        SharedPreferences preference = null;
        SharedPreferences.Editor prefsEditor = null;
        File tempFile;
        boolean result = false;

        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }

        if (mContext != null) {
            if (appId != null) {
                appId = appId.trim();
                if (!isWgtOnlyApp(appId)) { // Provisioned as signature file
                    preference = mContext.getSharedPreferences(pref_key + "_bnr_installed_wgt_sign_data", Context.MODE_PRIVATE);
                    // A missing entry reads as 'empty'.
                    String storedValue = preference.getString(appId + "_sign_path", "empty").trim();
                    prefsEditor = preference.edit();

                    if (signPath != null) { // Add or replace the previous entry with the new one.
                        signPath = signPath.trim();

                        if (!signPath.equals(storedValue)) { // If both entries are different
                            tempFile = new File(storedValue); // Delete the old signature file
                            if (tempFile.exists() && !tempFile.delete()) {
                                Log.d(TAG, "Unable to delete previously saved signature file at: " + storedValue);
                            }
                        }

                        File chkfile = new File(signPath);
                        if (!chkfile.exists()) {
                            Log.d(TAG, "packageName: " + appId + "-->signature file path is invalid.");
                            prefsEditor.remove(appId + "_sign_path"); //Not to write incorrect path in pref.
                            result = false;
                        } else {
                            prefsEditor.putString(appId + "_sign_path", signPath);

                            result = true;
                        }
                    } else {
                        // clean previous entry
                        if (!storedValue.equals("empty")) { // previous entry exist, so remove it
                            prefsEditor.remove(appId + "_sign_path");

                            tempFile = new File(storedValue); // Delete the old signature file
                            if (tempFile.exists() && !tempFile.delete()) {
                                Log.d(TAG, "Unable to delete signature file at: " + storedValue);
                            }
                        }

                        result = true;
                    }

                    // save changes
                    prefsEditor.apply();
                } else {
                    Log.d(TAG, "Signature file is not applicable for wgtOnly app.");
                }
            }
        } else {
            Log.d(TAG, "HMApplication context is null.");
        }

        return result;
    }


    /**
     * Same rules as updateSignatureFilePath, applied to the '_wgt_path' entry of wgt-only
     * packages; other packages return false unchanged.
     */
    @Override
    public boolean updateWgtFilePath(String appId, String deviceType, String wgtPath) {
        Log.d(TAG, "updateWgtFilePath(" + appId + ", " + deviceType + "), " + wgtPath);

        String mWatchImei = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String pref_key = PrefUtils.getPreferenceWithFilename(mContext, mWatchImei, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        SharedPreferences preference = null;
        SharedPreferences.Editor prefsEditor = null;
        File tempFile;
        boolean result = false;

        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }

        if (mContext != null) {
            if (appId != null) {
                appId = appId.trim();
                if (isWgtOnlyApp(appId)) { // Provisioned as wgtOnly file
                    preference = mContext.getSharedPreferences(pref_key + "_bnr_installed_wgt_sign_data", Context.MODE_PRIVATE);
                    String storedValue = preference.getString(appId + "_wgt_path", "empty").trim();
                    prefsEditor = preference.edit();

                    if (wgtPath != null) { // Add or replace the previous entry with the new one.
                        wgtPath = wgtPath.trim();

                        if (!wgtPath.equals(storedValue)) { // If both entries are different
                            tempFile = new File(storedValue); // Delete the old wgtOnly file
                            if (tempFile.exists() && !tempFile.delete()) {
                                Log.d(TAG, "Unable to delete previously saved wgtOnly file at: " + storedValue);
                            }
                        }

                        File chkfile = new File(wgtPath);
                        if (!chkfile.exists()) {
                            Log.d(TAG, "packageName: " + appId + "-->wgtOnly file path is invalid.");
                            prefsEditor.remove(appId + "_wgt_path"); //Not to write incorrect path in pref.
                            result = false;
                        } else {
                            prefsEditor.putString(appId + "_wgt_path", wgtPath);

                            result = true;
                        }
                    } else {
                        // clean previous entry
                        if (!storedValue.equals("empty")) { // previous entry exist, so remove it
                            prefsEditor.remove(appId + "_wgt_path");

                            tempFile = new File(storedValue); // Delete the old wgtOnly file
                            if (tempFile.exists() && !tempFile.delete()) {
                                Log.d(TAG, "Unable to delete wgtOnly file at: " + storedValue);
                            }
                        }

                        result = true;
                    }

                    // save changes
                    prefsEditor.apply();
                } else {
                    Log.d(TAG, "wgtOnly file is not applicable for other than wgtOnly app; get it from provider.");
                }
            }
        } else {
            Log.d(TAG, "HMApplication context is null.");
        }

        return result;
    }


    /**
     * True when the package is installed on the phone, or when the wgt-only file holds a record
     * for appId whose preload state is 0, 2, 3, 4, 5 or 6; state 1, 7 or a missing state is not
     * eligible through the second test. A ClassCastException is printed and leaves the result as
     * computed so far.
     */
    @Override
    public boolean isEligibleForRestore(String tizenPackageName, String appId) {
        Log.d(TAG, "isEligibleForRestore(" + tizenPackageName + ", " + appId + ")");

        String mWatchImei = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String pref_key = PrefUtils.getPreferenceWithFilename(mContext, mWatchImei, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        boolean result = false;

        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }

        if (mContext != null) {
            SharedPreferences preference = mContext.getSharedPreferences(pref_key + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);

            try {
                if (tizenPackageName != null) {
                    result = CommonUtils.isInstalledApplication(mContext, tizenPackageName);
                }

                if (!result && !("empty".equals(preference.getString(appId + "_appId", "empty")))) {
                    int status = preference.getInt(appId + "_preload", -1);
                    if (status == 2 || status == 5 || status == 3 || status == 0 || status == 4 || status == 6) {
                        result = true;
                    }
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "isEligibleForRestore(), mContext is null.");
        }

        return result;
    }


    /**
     * Restores one app and returns 1 when nothing was started, 2 when a restore install was
     * started and 3 when a wgt-in-apk app was reinstalled without its signature. wgt-only records
     * in state 0, 2, 4 or 7 whose phone package is absent reinstall from the stored wgt copy;
     * packages installed on the phone reinstall with their signature copy, or without it when none
     * is recorded or the copy is gone.
     */
    @Override
    public int restoreTizenApp(String tizenPackageName, String appId) {
        Log.d(TAG, "restoreTizenApp(" + tizenPackageName + ", " + appId + ")");

        String mWatchImei = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String pref_key = PrefUtils.getPreferenceWithFilename(mContext, mWatchImei, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        String destPath = null, srcPath = null;
        String deviceType = null;
        int ret = 1;
        String fileName = null;

        if (mContext == null) {
            mContext = HMApplication.getAppContext(); //initialization
        }

        if (mContext != null) {
            // The device type comes from the watch connected over type 1; without one it is ''.
            deviceType = getDeviceType(getConnectedMACAddress());
            SharedPreferences preference = mContext.getSharedPreferences(pref_key + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
            int appStatus = preference.getInt(appId + "_preload", -1);

            if ((appStatus == 2 || appStatus == 0 || appStatus == 4 || appStatus == 7) && !CommonUtils.isInstalledApplication(mContext, tizenPackageName)) {
                Log.d(TAG, "wgtOnly app restore request.");

                String wgtFilePath = getWgtFilePath(appId, deviceType);
                if (wgtFilePath != null) {
                    wgtFilePath = wgtFilePath.trim();

                    File tempLocation = new File(wgtFilePath);
                    if (tempLocation.exists()) {
                        // The stored copy is handed to installWGT as a restore, so it is recorded
                        // and sent from its current location.
                        installWGT(wgtFilePath, INSTALL_FROM_RESTORE);
                        ret = 2;
                    } else {
                        Log.d(TAG, "Invalid backup for wgt file to restore app: " + appId);
                        updateWgtFilePath(appId, deviceType, null); // maintain consistency.
                    }
                } else {
                    Log.d(TAG, "Unable to get backup for wgt file to restore app: " + appId);
                }
            } else if (CommonUtils.isInstalledApplication(mContext, tizenPackageName)) {
                Log.d(TAG, "wgtInApk app restore request.");

                srcPath = getSignatureFilePath(tizenPackageName, deviceType);
                if (srcPath != null) {
                    srcPath = srcPath.trim();

                    if (srcPath.isEmpty()) { //signature file is not available so, install via ApplicationManager.
                        installApp(getConnectedMACAddress(), tizenPackageName, null, INSTALL_FROM_RESTORE);

                        ret = 2;
                    } else {
                        File signFile = new File(srcPath);

                        if (signFile.exists()) { // Signature file exist
                            fileName = "signature.zip";

                            // The copy keeps the part of the stored name after its last '_', e.g.
                            // '<package>_sign.zip' becomes 'sign.zip'; 'signature.zip' is used
                            // only when nothing follows the last '_'.
                            destPath = getTemporaryPath(deviceType, srcPath, fileName);
                            installAppWithSignature(getConnectedMACAddress(), tizenPackageName, INSTALL_FROM_RESTORE, destPath);

                            ret = 2;
                        } else {
                            Log.d(TAG, "Invalid backup for signature file to restore app: " + tizenPackageName);

                            updateSignatureFilePath(tizenPackageName, deviceType, null); // maintain consistency.
                            installApp(getConnectedMACAddress(), tizenPackageName, null, INSTALL_FROM_RESTORE); // Last chance to restore the app without a signature file.

                            ret = 3;
                        }
                    }
                } else {
                    Log.d(TAG, "Unable to get backup for signature file to restore app: " + tizenPackageName);

                    installApp(getConnectedMACAddress(), tizenPackageName, null, INSTALL_FROM_RESTORE); // Last chance to restore the app without a signature file.

                    ret = 3;
                }
            } else {
                Log.d(TAG, "restoreTizenApp(), Invalid restore request.");
            }
        } else {
            Log.d(TAG, "restoreTizenApp(), mContext is null.");
        }
        return ret;
    }


    /**
     * Deletes every key of a wgt-only record, including previous_preload and the update versions,
     * for the connected device; returns false without changes when the package is not wgt-only.
     */
    @Override
    public boolean removeWgtOnlyAppData(String packageName) {
        Log.d(TAG, "removeWgtOnlyAppData(" + packageName + ")");

        String mWatchImei = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String pref_key = PrefUtils.getPreferenceWithFilename(mContext, mWatchImei, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        SharedPreferences preference = null;
        SharedPreferences.Editor prefsEditor = null;
        boolean result = false;

        if (isWgtOnlyApp(packageName)) {
            if (mContext == null) {
                mContext = HMApplication.getAppContext();
            }

            if (mContext != null) {
                preference = mContext.getSharedPreferences(pref_key + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
                prefsEditor = preference.edit();

                prefsEditor.remove(packageName + "_appId");
                prefsEditor.remove(packageName + "_isNew");
                prefsEditor.remove(packageName + "_appVersion");
                prefsEditor.remove(packageName + "_appVersionName");
                prefsEditor.remove(packageName + "_installedAppName");
                prefsEditor.remove(packageName + "_preload");
                prefsEditor.remove(packageName + "_previous_preload");
                prefsEditor.remove(packageName + "_appUpdateVersion");
                prefsEditor.remove(packageName + "_appUpdateVersionName");
                prefsEditor.remove(packageName + "_packageType");
                // save changes
                prefsEditor.apply();

                result = true;
            } else {
                Log.d(TAG, "HMApplication context is null");
            }
        } else {
            Log.d(TAG, "Application: " + packageName + " is not the wgtOnly app; can't remove the wgt file data.");
        }

        return result;
    }


    /**
     * Clears the stored wgt copy of a wgt-only package: updateWgtFilePath with null removes the
     * entry and deletes the file, and its result is returned.
     */
    @Override
    public boolean removeWgtFromTizenData(String packageName) {
        Log.d(TAG, "removeWgtFromTizenData(" + packageName + ")");
        boolean ret = false;

        /* Sanity check */
        if (isWgtOnlyApp(packageName)) {
            String mAddress = getConnectedMACAddress();
            String deviceType = getDeviceType(mAddress);
            ret = updateWgtFilePath(packageName, deviceType, null);
        } else { // Not Provisioned as wgtOnly file, so nothing to delete.
            Log.d(TAG, "Application: " + packageName + " is not the wgtOnly app; can't remove the wgt file.");
        }

        return ret;
    }


    /**
     * Clears the stored signature copy of a package that is not wgt-only, the same way, and
     * returns updateSignatureFilePath's result.
     */
    @Override
    public boolean removeSignFromTizenData(String packageName) {
        Log.d(TAG, "removeSignFromTizenData(" + packageName + ")");
        boolean ret = false;

        /* Sanity check */
        if (!isWgtOnlyApp(packageName)) {
            String mAddress = getConnectedMACAddress();
            String deviceType = getDeviceType(mAddress);
            ret = updateSignatureFilePath(packageName, deviceType, null);
        } else { // Provisioned as wgtOnly file, so should remove wgt file, not signature file.
            Log.d(TAG, "Application: " + packageName + " is wgtOnly app; no signature file is applicable.");
        }

        return ret;
    }


    /**
     * Never returns null: a missing type becomes '', which getInstalledAppInfo treats as invalid.
     */
    @Override
    public String getDeviceType(String deviceAddress) {
        Log.d(TAG, "getDeviceType(" + deviceAddress + ")");
        String deviceType = StatusUtils.getDeviceType(deviceAddress);
        if (deviceType == null) {
          deviceType = "";
        } else {
          deviceType = deviceType.trim();
        }

        Log.d(TAG, "getDeviceType()-->" + deviceType);

        return deviceType;
    }


    /**
     * Builds one entry per package from the watch's app and clock setup lists, apps first,
     * skipping names already added. Each entry reads
     * 'package||paddedVersion||version||removable||name', e.g.
     * 'com.a||00100200003||1.2.3||true||Clock'. Afterwards the wgt-only file is rebuilt from the
     * package lists and both caches are cleared, so the next call fetches fresh lists.
     */
    @Override
    public List<String> getInstalledWGTPackageInfo() {
        Log.d(TAG, "Read packages info from setupManager");
        String mWatchImei = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        long startTime = System.currentTimeMillis();
        List<String> wgtList = new ArrayList<String>();
        ArrayList<String> packageList = new ArrayList<String>();
        // Both caches must be filled before isRemovable reads them below.
        getWappsSetUpList(mWatchImei);
        getClocksSetupList(mWatchImei);
        if (wappsSetupList != null) {
            int count = wappsSetupList.size();
            MyAppsSetup appInfo;
            for (int i = 0; i < count; i++) {
                appInfo = wappsSetupList.get(i);
                if (appInfo != null) {
                    if (!packageList.contains(appInfo.getPackageName())) {
                        StringBuilder strBuilder = new StringBuilder();
                        strBuilder.append(appInfo.getPackageName());
                        strBuilder.append("||");
                        strBuilder.append(changeWGTVersionFormat(appInfo.getVersion()));
                        strBuilder.append("||");
                        strBuilder.append(appInfo.getVersion());
                        // A boolean never prints as 'null', so the removable field is present in
                        // every entry.
                        String removable = isRemovable(mWatchImei, appInfo.getPackageName()) + "";
                        if (removable != null && !"null".equals(removable)) {
                            strBuilder.append("||");
                            strBuilder.append(removable);
                        }
                        strBuilder.append("||");
                        strBuilder.append(appInfo.getName());
                        com.samsung.android.hostmanager.pm.log.Log.d(TAG, "Adding " + strBuilder.toString() + " to packages info list.");
                        wgtList.add(strBuilder.toString());
                        packageList.add(appInfo.getPackageName());
                    } else {
                        Log.d(TAG, "skip for duplecate : " + appInfo.getPackageName());
                    }
                }
            }
        }
        if (clocksSetupList != null) {
            int count = clocksSetupList.size();
            ClocksSetup clockInfo;
            for (int i = 0; i < count; i++) {
                clockInfo = clocksSetupList.get(i);
                if (clockInfo != null) {
                    if (!packageList.contains(clockInfo.getPackageName())) {
                        StringBuilder strBuilder = new StringBuilder();
                        strBuilder.append(clockInfo.getPackageName());
                        strBuilder.append("||");
                        strBuilder.append(changeWGTVersionFormat(clockInfo.getVersion()));
                        strBuilder.append("||");
                        strBuilder.append(clockInfo.getVersion());
                        String removable = isRemovable(mWatchImei, clockInfo.getPackageName()) + "";
                        if (removable != null && !"null".equals(removable)) {
                            strBuilder.append("||");
                            strBuilder.append(removable);
                        }
                        strBuilder.append("||");
                        strBuilder.append(clockInfo.getClockName());
                        com.samsung.android.hostmanager.pm.log.Log.d(TAG, "Adding " + strBuilder.toString() + " to packages info list.");
                        wgtList.add(strBuilder.toString());
                        packageList.add(clockInfo.getPackageName());
                    } else {
                        Log.d(TAG, "skip the app : " + clockInfo.getPackageName());
                    }
                }
            }
        }
        Log.d(TAG, "WGT only package count: " + wgtList.size());
        long stopTime = System.currentTimeMillis();
        addEntriesInInstalledWgtOnly(false); // rebuild the installed wgtOnly entries
        Log.d(TAG, "processing time : " + ((stopTime - startTime) / 1000.0));
        wappsSetupList = null;
        clocksSetupList = null;
        return wgtList;
    }


    /**
     * Rebuilds the wgt-only file of the connected device from the parsed package lists. The file
     * is cleared first; then every listed package gets a record with a generated app id, versions
     * and preload 1 or 0, or, with downloadedApp set, only preloaded packages get one. The update
     * list is pruned afterwards.
     */
    @Override
    public void addEntriesInInstalledWgtOnly(boolean downloadedApp) {
        Log.d(TAG, "addEntriesInInstalledWgtOnly(" + downloadedApp + ")");

        String mWatchImei = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String pref_key = PrefUtils.getPreferenceWithFilename(mContext, mWatchImei, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        SharedPreferences preference = null;
        SharedPreferences.Editor prefsEditor = null;
        String key = null;
        String appVersion;

        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }

        if (mContext != null) {
            HashMap<String, WatchAppInfo> infoMap = getInstalledAppInfo();

            if (infoMap != null && !infoMap.isEmpty()) {
                preference = mContext.getSharedPreferences(pref_key + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
                prefsEditor = preference.edit();
                // Clearing first also drops records of packages no longer listed, along with their
                // previous_preload, packageType and skipDeepLink keys.
                prefsEditor.clear(); // clear all entries at very first
                prefsEditor.apply();

                for (Map.Entry<String, WatchAppInfo> entry : infoMap.entrySet()) {
                    if (entry != null && !TextUtils.isEmpty(entry.getKey())) {
                        key = entry.getKey(); // packageName
                        WatchAppInfo appInfo = entry.getValue();

                        Log.d(TAG, appInfo + "");

                        if (appInfo != null) {
                            String appName = appInfo.getAppName();
                            String appId = null;

                            // App ids are a fixed prefix plus the app name with its spaces
                            // removed, or plus the package name when there is no app name: 'My
                            // Clock' ends in 'MyClock'.
                            if (appName == null) {
                                appId = "http://yourdomain/" + key;
                            } else {
                                appId = "http://yourdomain/" + appName.replaceAll(" ", "");
                            }

                            String versionName = appInfo.getVersionName();
                            appVersion = changeWGTVersionFormat(versionName);
                            boolean isPreloaded = appInfo.getPreloadStatus();
                            if (downloadedApp) { // only preloaded apps are recorded
                                if (isPreloaded) {
                                    prefsEditor.putString(key + "_appId", appId);
                                    prefsEditor.putBoolean(key + "_isNew", true);
                                    prefsEditor.putString(key + "_appVersionName", versionName);
                                    prefsEditor.putString(key + "_appVersion", appVersion);
                                    prefsEditor.remove(key + "_appUpdateVersionName");
                                    prefsEditor.remove(key + "_appUpdateVersion");
                                    prefsEditor.putString(key + "_installedAppName", appName);
                                    prefsEditor.putInt(key + "_preload", 1);
                                } else {
                                    Log.d(TAG, "Skipped downloaded app: " + key);
                                }
                            } else {
                                prefsEditor.putString(key + "_appId", appId);
                                prefsEditor.putBoolean(key + "_isNew", true);
                                prefsEditor.putString(key + "_appVersionName", versionName);
                                prefsEditor.putString(key + "_appVersion", appVersion);
                                prefsEditor.remove(key + "_appUpdateVersionName");
                                prefsEditor.remove(key + "_appUpdateVersion");
                                prefsEditor.putString(key + "_installedAppName", appName);

                                if (isPreloaded) {
                                    prefsEditor.putInt(key + "_preload", 1);
                                } else {
                                    prefsEditor.putInt(key + "_preload", 0);
                                }
                            }
                        }
                    }
                }

                // save changes
                prefsEditor.apply();

                // Drops update-list entries whose package has no record after the rebuild.
                deleteUpdateAppListForSync();
            } else {
                Log.d(TAG, "addEntriesInInstalledWgtOnly(), Unable to get installed app info or, empty list.");
            }
        } else {
            Log.d(TAG, "addEntriesInInstalledWgtOnly(), HMApplication context is null.");
        }
    }


    /**
     * Syncs the installed-wgt-only preferences with the app info read from the
     * package lists of the connected Gear.
     */
    @Override
    public void updateEntriesInInstalledWgtOnly() {

        Log.d(TAG, "updateEntriesInInstalledWgtOnly()");

        String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

        String deviceType = PrefUtils.getPreferenceWithFilename(mContext, connectedDeviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }

        if (mContext != null) {

            HashMap<String, WatchAppInfo> xmlList = getInstalledAppInfo();

            if (xmlList != null) {
                Log.d(TAG, "xmlList size :" + xmlList.size());
            } else {
                Log.d(TAG, "xmlList size is null");
            }

            if (xmlList == null || xmlList.isEmpty()) {
                Log.d(TAG, "updateEntriesInInstalledWgtOnly(), Unable to get installed app info " +
                        "or, empty list.");
                return;
            }

            boolean entryStatus = false;

            Set<Map.Entry<String, WatchAppInfo>> watchAppInfoSet = xmlList.entrySet();

            HashSet<String> packageList = new HashSet<>();
            // packageList starts with every package that already has a record; packages found in
            // the lists are removed from it, so the ones left afterwards have a record but are no
            // longer listed.
            setAllBPackageList(packageList);

            SharedPreferences.Editor editor = mContext.getSharedPreferences(deviceType
                    + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE).edit();

            SharedPreferences prefClock = mContext.getSharedPreferences(deviceType + "_bnr_installed_clock_app",
                    Context.MODE_PRIVATE);

            SharedPreferences prefWApp = mContext.getSharedPreferences(deviceType + "_bnr_installed_wapp_app",
                    Context.MODE_PRIVATE);

            SharedPreferences prefFont = mContext.getSharedPreferences(deviceType + "_bnr_installed_font_app",
                    Context.MODE_PRIVATE);

            SharedPreferences prefTTS = mContext.getSharedPreferences(deviceType + "_bnr_installed_tts_app",
                    Context.MODE_PRIVATE);

            SharedPreferences prefIME = mContext.getSharedPreferences(deviceType + "_bnr_installed_ime_app",
                    Context.MODE_PRIVATE);

            for (Map.Entry<String, WatchAppInfo> entry : watchAppInfoSet) {

                if (entry == null)
                    continue;

                String packageName = entry.getKey();
                if (TextUtils.isEmpty(packageName))
                    continue;

                WatchAppInfo watchAppInfo = entry.getValue();

                // appUpdateVersion may exist (if update is available), then it should not be replaced with the current version
                String updateAvailableVersion = HMApplication.getAppContext().
                        getSharedPreferences(deviceType + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE).
                        getString(packageName.concat("_appUpdateVersion"), null);

                entryStatus = packageList.contains(packageName);

                Log.d(TAG, watchAppInfo + ", entryStatus = " + entryStatus);

                if (watchAppInfo != null) {

                    String appVersionName = watchAppInfo.getVersionName();

                    String appVersion = changeWGTVersionFormat(appVersionName);

                    // Known packages only get their versions refreshed: if an update version
                    // exists the fresh version goes into the update keys, otherwise into the base
                    // keys.
                    if (entryStatus == true) {

                        if (updateAvailableVersion != null) {
                            editor.putString(packageName + "_appUpdateVersion", appVersion);
                            editor.putString(packageName + "_appUpdateVersionName", appVersionName);

                        } else {
                            editor.putString(packageName + "_appVersionName", appVersionName);
                            editor.putString(packageName + "_appVersion", appVersion);
                        }

                        packageList.remove(packageName);

                    } else {
                        String appName = watchAppInfo.getAppName();
                        String appId = null;

                        if (appName == null) {
                            appId = "http://yourdomain/" + packageName;
                        } else {
                            appId = "http://yourdomain/" + appName.replaceAll(" ", "");
                        }

                        boolean isPreloaded = watchAppInfo.getPreloadStatus();

                        String strclockAppName = prefClock.getString(packageName, "empty");
                        String strwappAppName = prefWApp.getString(packageName, "empty");
                        String strFONTAppName = prefFont.getString(packageName, "empty");
                        String strTTSAppName = prefTTS.getString(packageName, "empty");
                        String strIMEAppName = prefIME.getString(packageName, "empty");

                        String appNameDummyApp = null;

                        // The mapped phone package comes from the first record file, in the order
                        // clock, watch app, font, TTS, IME, that holds the package.
                        if (!strclockAppName.equals("empty"))
                            appNameDummyApp = strclockAppName;
                        else if (!strwappAppName.equals("empty"))
                            appNameDummyApp = strwappAppName;
                        else if (!strFONTAppName.equals("empty"))
                            appNameDummyApp = strFONTAppName;
                        else if (!strTTSAppName.equals("empty"))
                            appNameDummyApp = strTTSAppName;
                        else if (!strIMEAppName.equals("empty"))
                            appNameDummyApp = strIMEAppName;

                        if (appNameDummyApp != null && CommonUtils.isInstalledApplication(mContext, appNameDummyApp)) {
                            // skip the entry while the matching dummy app is installed
                            continue;
                        } else {
                            editor.putString(packageName + "_appId", appId);
                            editor.putBoolean(packageName + "_isNew", true);
                            editor.putString(packageName + "_appVersionName", appVersionName);
                            editor.putString(packageName + "_appVersion", appVersion);
                            editor.putString(packageName + "_installedAppName", appName);

                            if (isPreloaded) {
                                editor.putInt(packageName + "_preload", 1);
                            } else {
                                editor.putInt(packageName + "_preload", 0);
                            }
                        }
                    }

                }

            }

            // Leftover records are deleted unless the package appears in the 'packageName' set of
            // 'dummy_apk_installed'; their packageType key is kept.
            if (packageList.size() > 0) {
                Set<String> statusPackageList = mContext.getSharedPreferences("dummy_apk_installed", Context.MODE_PRIVATE).getStringSet("packageName", new HashSet<String>());
                Iterator<String> iterator = packageList.iterator();
                while (iterator.hasNext()) {
                    String packageName = iterator.next();
                    if (!statusPackageList.contains(packageName)) {
                        Log.d(TAG, "updateEntriesInInstalledWgtOnly(), " + packageName + " is no more installed on watch side.");

                        editor.remove(packageName + "_appId");
                        editor.remove(packageName + "_isNew");
                        editor.remove(packageName + "_appVersion");
                        editor.remove(packageName + "_appVersionName");
                        editor.remove(packageName + "_installedAppName");
                        editor.remove(packageName + "_preload");
                        editor.remove(packageName + "_previous_preload");
                        editor.remove(packageName + "_appUpdateVersion");
                        editor.remove(packageName + "_appUpdateVersionName");
                    }
                }
            }
            editor.apply();
        } else {
            Log.d(TAG, "updateEntriesInInstalledWgtOnly(), HMApplication context is null.");
        }
    }


    /**
     * Parses the installed-wgt-only preferences file and adds every package name that
     * has an "_appId" entry to the given set.
     *
     * @param packageList set receiving the package names
     */
    private void setAllBPackageList(HashSet<String> packageList) {
        Log.d(TAG, "setAllBPackageList(" + packageList + ")");

        String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

        String deviceType = PrefUtils.getPreferenceWithFilename(mContext, connectedDeviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }

        if (mContext != null) {

            String filePath = mContext.getFilesDir().getAbsolutePath();
            // the files dir ends with "/files"; strip it to reach the shared_prefs folder
            String xmlPath = filePath.substring(0, filePath.length() - 6) + File.separator + "shared_prefs" + File.separator
                    + deviceType + "_bnr_installed_wgt_only_app" + ".xml";

            // The XML file is read directly from disk, so values written with apply() but not yet
            // flushed are not seen here.
            File appsXml = new File(xmlPath);
            if (!appsXml.exists()) {
                Log.d(TAG, "setAllBPackageList(), " + appsXml.getAbsolutePath() + " is invalid input source.");
                return;
            }

            InputStream inputStream = null;

            Document dom = null;

            try {
                //get input stream of xml file
                inputStream = new BufferedInputStream(new FileInputStream(appsXml));

                //create a new document builder factory and parse xml
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                dom = db.parse(inputStream);

                Element docEle = (Element) dom.getElementsByTagName("map").item(0); // the preferences file has a single 'map' element
                NodeList entryNodeList = docEle.getElementsByTagName("string");

                int size = entryNodeList.getLength();

                Log.d(TAG, "setAllBPackageList(), String entries count = " + size);

                for (int i = 0; i < size; i++) {

                    Element entry = (Element) entryNodeList.item(i);
                    String appFlag = entry.getAttribute("name");

                    Log.d(TAG, "setAllBPackageList(), appFlag: " + appFlag);

                    if (appFlag != null) {
                        // A key such as 'com.a_appId' yields 'com.a'; other keys of a record are
                        // ignored, and only <string> elements are scanned.
                        if (appFlag.endsWith("_appId")) {
                            String packageName = appFlag.substring(0, appFlag.lastIndexOf("_appId"));

                            packageList.add(packageName);
                        }
                    }
                }
            } catch (final ParserConfigurationException e) {
                Log.e(TAG, "setAllBPackageList(), " + e.getMessage());
            } catch (final DOMException e) {
                Log.e(TAG, "setAllBPackageList(), " + e.getMessage());
            } catch (final SAXException e) {
                Log.e(TAG, "setAllBPackageList(), " + e.getMessage());
            } catch (final IllegalArgumentException e) {
                Log.e(TAG, "setAllBPackageList(), " + e.getMessage());
            } catch (final IOException e) {
                Log.e(TAG, "setAllBPackageList(), " + e.getMessage());
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (final IOException e) {
                        Log.e(TAG, "setAllBPackageList(), " + e.getMessage());
                    }
                }
            }
        } else {
            Log.d(TAG, "setAllBPackageList(), HMApplication context is null.");
        }
    }


    /**
     * Maps a package type to the list files to read: 0 all five, 1 clocks, 2 watch apps, 3 fonts,
     * 4 TTS, 5 input methods.
     */
    private String[] getPathsByPackageType(int packageType) {
        String[] paths;

        switch (packageType) {
            case 0:
                paths = new String[]{"clocklist.xml", "wapplist.xml", "fontlist.xml",
                        "ttslist.xml", "imelist.xml"};
                break;
            case 1:
                paths = new String[]{"clocklist.xml"};
                break;
            case 2:
                paths = new String[]{"wapplist.xml"};
                break;
            case 3:
                paths = new String[]{"fontlist.xml"};
                break;
            case 4:
                paths = new String[]{"ttslist.xml"};
                break;
            case 5:
                paths = new String[]{"imelist.xml"};
                break;
            default:
                // unknown type: a single null entry
                paths = new String[1];
        }
        Log.d(TAG, "getPathsByPackageType, result ["
                + Arrays.toString(paths) + "] for packageType [" + packageType + "]");

        return paths;
    }


    /**
     * Returns the info of all wgt apps installed on the connected Gear, read from
     * its package list files.
     *
     * @return map of package name to app info, or null
     */
    @Override
    public HashMap<String, WatchAppInfo> getInstalledAppInfo() {
        return getInstalledAppInfo(0);
    }


    /**
     * Parses the watch's list files under files/<deviceType>/ into a map keyed by package name.
     * Each <item> element's AppName, PackageName, Version, PreLoad, ClassName and ImageFileName
     * children fill one WatchAppInfo; items without a package name are dropped, and a later
     * duplicate replaces an earlier one. Returns null for a missing context, an unknown device
     * type or no readable file, and refreshes mAllInstalledGearPackages from the result in every
     * case.
     */
    @Override
    @SuppressWarnings("FeatureEnvy")
    public HashMap<String, WatchAppInfo> getInstalledAppInfo(int packageType) {

        Log.d(TAG, "Read apps info at connection time.");
        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }
        HashMap<String, WatchAppInfo> returnObject = null;

        if (mContext != null) {

            String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

            String deviceType = getDeviceType(connectedDeviceId);

            if (TextUtils.isEmpty(deviceType)) {
                Log.d(TAG, "Invalid device type; can't get installed app info.");
            } else {
                String[] paths = getPathsByPackageType(packageType);
                ArrayList<FileInputStream> fisList = new ArrayList<>();
                for (String path : paths) {
                    // With an unknown package type the single null entry builds a path ending in
                    // 'null', which normally does not exist and is skipped.
                    String filePath = mContext.getFilesDir().getAbsolutePath()
                            + File.separator + deviceType + File.separator + path;
                    File file = new File(filePath);
                    if (!file.exists() || !file.isFile()) {
                        Log.d(TAG, filePath + " doesn't exist.");
                        continue;
                    }
                    try {
                        fisList.add(new FileInputStream(filePath));
                        Log.d(TAG, filePath + " successfully added.");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Parse while holding the SetupManager lock.
                SetupManager setupMgr = ManagerUtils.getSetupMgr(mDeviceId);
                synchronized (setupMgr) {
                    try {

                        int size = 0;

                        size = fisList.size();

                        Log.d(TAG, "getInstalledAppInfo() , size =" + size);

                        if (size <= 0) {

                            Log.d(TAG, "Nothing to parse; No input.");
                            returnObject = null;
                        } else {
                            returnObject = new HashMap<>();

                            // One parser is reused for all files; setInput resets it for each
                            // stream.
                            XmlPullParser parser = Xml.newPullParser();
                            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

                            for (int loopIndex = 0; loopIndex < size; loopIndex++) {

                                parser.setInput(fisList.get(loopIndex), null);

                                while (parser.next() != XmlPullParser.END_DOCUMENT) {

                                    int eventType = parser.getEventType();

                                    if (eventType != XmlPullParser.START_TAG) {
                                        continue;
                                    }

                                    Log.d(TAG, "parser.getEventType() = " + eventType);
                                    String tagName = parser.getName();

                                    if (tagName != null && tagName.equals("item")) {

                                        String appName = null;
                                        String packageName = null;
                                        String version = null;
                                        boolean isPreload = false;
                                        String className = null;
                                        String imageFilename = null;

                                        while (parser.next() != XmlPullParser.END_DOCUMENT) {

                                            // Reading an item stops at its closing </item>; tags
                                            // other than the six known names are skipped.
                                            if (parser.getEventType() == XmlPullParser.END_TAG
                                                    && parser.getName().equals("item")) {
                                                break;
                                            }

                                            if (parser.getEventType() != XmlPullParser.START_TAG) {
                                                continue;
                                            }

                                            String tempTagName = parser.getName();

                                            if (tempTagName.equals("AppName")) {
                                                appName = parser.nextText().trim();
                                                Log.d(TAG, "getInstalledAppInfo(), appName :" + appName);
                                            } else if (tempTagName.equals("PackageName")) {
                                                packageName = parser.nextText().trim();
                                                Log.d(TAG, "getInstalledAppInfo(), packageName :" + packageName);
                                            } else if (tempTagName.equals("Version")) {
                                                version = parser.nextText().trim();
                                                Log.d(TAG, "getInstalledAppInfo(), Version :" + version);
                                            } else if (tempTagName.equals("PreLoad")) {
                                                // PreLoad is true only for the text 'true' in any
                                                // letter case.
                                                isPreload = Boolean.parseBoolean(parser.nextText().trim());
                                            } else if (tempTagName.equals("ClassName")) {
                                                className = parser.nextText().trim();
                                            } else if (tempTagName.equals("ImageFileName")) {
                                                imageFilename = parser.nextText().trim();
                                            }
                                        }

                                        if (packageName != null && !packageName.isEmpty()) {
                                            Log.d(TAG, appName + ": Preloaded = " + isPreload);
                                            returnObject.put(packageName, new WatchAppInfo(appName, version,
                                                    packageName, isPreload, className, imageFilename));
                                        }
                                    } else if (tagName != null && !tagName.equals("item")) {
                                        Log.d(TAG, "getInstalledAppInfo(), tagName :" + tagName);

                                    }
                                }
                            }
                        }
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after a parse error too, so every stream is closed; the map keeps
                        // the entries parsed before the error.
                        int size = fisList.size();
                        for (int loopIndex = 0; loopIndex < size; loopIndex++) {
                            FileInputStream fis = fisList.get(loopIndex);

                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        fisList.clear();
                    }
                }
            }

            if (returnObject != null) {
                Log.d(TAG, "Installed App count: " + returnObject.size());
            } else {
                Log.d(TAG, "Empty lists.");
            }

        } else {
            Log.d(TAG, "HMApplication context is null.");
        }

        // Also runs on failure, which sets the list to null.
        setAllInstalledGearPackages(returnObject);
        return returnObject;
    }


    /**
     * Handles a phone package whose watch item was uninstalled from the watch-manager side. If the
     * mapped watch package has an entry in 'uninstall_from_where', the mapping and master-app keys
     * are removed from the clock file (value 2) or watch-app file (value 3), and the setup handler
     * hears code 3 when the package is in the finish-checker set, else 1. Returns true whenever
     * the entry existed, even for other values.
     */
    @Override
    public boolean handleIfUninstallFromGearManager(String consumerPackageName) {
        Log.d(TAG, "handleIfUninstallFromGearManager(" + consumerPackageName + ")");
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String modelName = PrefUtils.getPreferenceWithFilename(mContext, deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }
        if (mContext != null) {
            Log.d(TAG, "No platform key check pref installed_clock_app, installed_wapp_app");

            // Clock and WApp apk installed
            SharedPreferences clkPreferences = mContext.getSharedPreferences(modelName + "_bnr_installed_clock_app", Context.MODE_PRIVATE);
            SharedPreferences wAppPreferences = mContext.getSharedPreferences(modelName + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
            SharedPreferences fontPreferences = mContext.getSharedPreferences(modelName + "_bnr_installed_font_app", Context.MODE_PRIVATE);
            SharedPreferences ttsAppPreferences = mContext.getSharedPreferences(modelName + "_bnr_installed_tts_app", Context.MODE_PRIVATE);
            SharedPreferences installedIMEPrefAppPreferences = mContext.getSharedPreferences(modelName + "_bnr_installed_ime_app", Context.MODE_PRIVATE);
            String clockPackage = clkPreferences.getString(consumerPackageName, "empty");
            String wAppPackage = wAppPreferences.getString(consumerPackageName, "empty");
            String fontPackage = fontPreferences.getString(consumerPackageName, "empty");
            String ttsAppPackage = ttsAppPreferences.getString(consumerPackageName, "empty");
            String installedIMEPrefAppPackage = installedIMEPrefAppPreferences.getString(consumerPackageName, "empty");
            // Clock mapping first, then watch app, font, TTS and IME; null when none maps the
            // package.
            String bPackageName = clockPackage;
            if (bPackageName.equals("empty")) {
                if (!wAppPackage.equals("empty")) {
                    bPackageName = wAppPackage;
                } else if (!fontPackage.equals("empty")) {
                    bPackageName = fontPackage;
                } else if (!ttsAppPackage.equals("empty")) {
                    bPackageName = ttsAppPackage;
                } else if (!installedIMEPrefAppPackage.equals("empty")) {
                    bPackageName = installedIMEPrefAppPackage;
                } else {
                    bPackageName = null;
                }
            }

            if (bPackageName != null) {
                SharedPreferences fromPrefrences = mContext.getSharedPreferences("uninstall_from_where", Context.MODE_PRIVATE);
                SharedPreferences.Editor ufEditor = fromPrefrences.edit();
                if (fromPrefrences.contains(bPackageName)) {
                    Log.d(TAG, "Uninstall from Gear Manager case, removing shared pref entries");
                    int installedFrom = fromPrefrences.getInt(bPackageName, 0) ;
                    if (installedFrom == 2) {
                        SharedPreferences.Editor editor = clkPreferences.edit();
                        ufEditor.remove(bPackageName);
                        ufEditor.apply();
                        editor.remove(bPackageName);
                        editor.remove(consumerPackageName);
                        // The master-app keys are read from the same file under the watch package
                        // name; with none stored, only the two mapping keys are removed.
                        String masterAppPackageName = clkPreferences.getString(bPackageName + "_master_app_packagename", "empty");
                        if (!masterAppPackageName.equals("empty")) {
                            editor.remove(bPackageName + "_master_app_name");
                            editor.remove(bPackageName + "_slave_app_name");
                            editor.remove(bPackageName + "_master_app_packagename");
                            editor.remove(masterAppPackageName + "_consumer_packagename");
                        }
                        editor.apply();
                        Log.d(TAG, "Updated pref installed_clock_app");

                        SharedPreferences finishChecker = mContext.getSharedPreferences("bside_uninstall_finish_checker", Context.MODE_PRIVATE);
                        Set<String> bPackageNames = finishChecker.getStringSet("packageName", new HashSet<String>());

                        boolean isBsideUnstalled = false;

                        Iterator<String> iterator = bPackageNames.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().equals(bPackageName)) {
                                isBsideUnstalled = true;
                                onClockUninstallResultReceived(bPackageName, 3);
                                break;
                            }
                        }

                        if (!isBsideUnstalled) {
                            Log.d(TAG, "Uninstall succeeded, notifying UI...");
                            onClockUninstallResultReceived(bPackageName, 1);
                        }
                    } else if (installedFrom == 3) {
                        SharedPreferences.Editor editor = wAppPreferences.edit();
                        ufEditor.remove(bPackageName);
                        ufEditor.apply();
                        editor.remove(bPackageName);
                        editor.remove(consumerPackageName);
                        String masterAppPackageName = wAppPreferences.getString(bPackageName + "_master_app_packagename", "empty");
                        if (!masterAppPackageName.equals("empty")) {
                            editor.remove(bPackageName + "_master_app_name");
                            editor.remove(bPackageName + "_slave_app_name");
                            editor.remove(bPackageName + "_master_app_packagename");
                            editor.remove(masterAppPackageName + "_consumer_packagename");
                        }
                        editor.apply();
                        Log.d(TAG, "Updated pref installed_wapp_app");

                        SharedPreferences finishChecker = mContext.getSharedPreferences("bside_uninstall_finish_checker", Context.MODE_PRIVATE);
                        Set<String> bPackageNames = finishChecker.getStringSet("packageName", new HashSet<String>());

                        boolean isBsideUnstalled = false;

                        for (String finishCheckerPackageName : bPackageNames) {
                            if (finishCheckerPackageName.equals(bPackageName)) {
                                onWappUninstallResultReceived(bPackageName, 3);
                                isBsideUnstalled = true;
                                break;
                            }
                        }

                        if (!isBsideUnstalled) {
                            Log.d(TAG, "Uninstall succeeded, notifying UI...");
                            onWappUninstallResultReceived(bPackageName, 1);
                        }
                    } else {
                        Log.d(TAG, "Not sure whether this case exist, if yes exceptional method is required.");
                    }

                    Log.d(TAG, "Provider uninstalled and shared prefs entry removed for bPackage: " + bPackageName);
                    return true;
                }
            } else {
                Log.d(TAG, "bPackageName is null.");
            }

        } else {
            Log.d(TAG, "HMApplication context is null, can't uninstall app.");
        }
        return false;
    }



    /**
     * Restoring re-notifies the auto-update listeners of the current setting; no files are
     * touched.
     */
    @Override
    public void restorePMBackup() {
        Log.d(TAG, "restorePMBackup");
        restoreAutoUpdateGearAppsSetting();
    }


    /**
     * Deletes every file named by the text of the root's child nodes in the backed-up
     * '<model>_bnr_installed_wgt_sign_data.xml' under backupPath, then resets the auto-update
     * settings. backupPath is concatenated directly, so it must end with a separator; a missing
     * file returns before the reset.
     */
    @Override
    public void deletePMBackup(String backupPath) {
        Log.d(TAG, "deletePMBackup()");
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String modelName = PrefUtils.getPreferenceWithFilename(mContext, deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }
        if (mContext != null) {
            String path = backupPath + modelName + "_bnr_installed_wgt_sign_data.xml";
            InputStream is = null;
            File file = new File(path);
            if (!file.exists()) {
                Log.d(TAG, path + " doesn't exist.");
                return;
            }
            try {
                is = new FileInputStream(file);
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    // External entities are turned off where the parser supports these features; a
                    // parser without them still parses.
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException unsupported) {
                    // Feature not supported by this parser
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document document = db.parse(is);
                Element root = document.getDocumentElement();
                if (root != null) {
                    NodeList fileNodes = root.getChildNodes();
                    if (fileNodes != null) {
                        int fileCount = fileNodes.getLength();

                        for (int i = 0; i < fileCount; i++) {
                            // Whitespace text nodes between elements are child nodes too; their
                            // text names no file, so the delete fails and is only logged.
                            String filePath = fileNodes.item(i).getTextContent();
                            if ((new File(filePath).delete())) {
                                Log.d(TAG, "deletePMBackup(), Delete file " + filePath);
                            } else {
                                Log.d(TAG, "deletePMBackup(), Unable to delete file" + filePath);
                            }
                        }
                    }
                }
            } catch (FileNotFoundException fe) {
                fe.printStackTrace();
            } catch (ParserConfigurationException pe) {
                pe.printStackTrace();
            } catch (SAXException se) {
                se.printStackTrace();
            } catch (IOException ie) {
                ie.printStackTrace();
            } finally {
                try {
                    if (is != null)
                        is.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
            resetAutoUpdateGearAppsSetting();
        } else {
            Log.d(TAG, "HMApplication context is null; can't delete backup files for PM.");
        }
    }


    /**
     * For each TTS package except 'empty', drops the stored wgt copy and the wgt-only record; both
     * calls do nothing for packages that are not wgt-only.
     */
    @Override
    public void removeTTSAppEntry(List<TTSAppsInfo> appsInfo) {
        Log.d(TAG, "removeTTSAppEntry()");
        if (appsInfo == null || appsInfo.isEmpty()) {
            Log.d(TAG, "TTS list is " + ((appsInfo == null)? "invalid" : "empty") + "; nothing to delete.");
            return;
        }

        for (TTSAppsInfo info : appsInfo) {
            String packageName = info.getPackageName();
            if (!"empty".equals(packageName)) {
                if (removeWgtFromTizenData(packageName)) {
                    Log.d(TAG, "tts file deleted from PM_backup.");
                }

                if (removeWgtOnlyAppData(packageName)) {
                    Log.d(TAG, "TTS entry removed from installed_wgt_only_app shared pref.");
                }
            }
        }
    }


    private void setAllInstalledGearPackages(HashMap<String, WatchAppInfo> allApps) {
        Log.d(TAG, "setAllInstalledGearPackages() ");
        // Null or empty input leaves the list null, not empty, and getAllInstalledGearPackages
        // then skips the phone-package lookup.
        if (allApps == null || allApps.isEmpty()) {
            Log.d(TAG, "setAllInstalledGearPackages() is NULL");
            mAllInstalledGearPackages = null;
            return;
        }
        Set set = allApps.keySet();
        Iterator iterator = set.iterator();
        List<String> gearPackages = new ArrayList<>();
        Log.d(TAG, " setAllInstalledGearPackages() size = " + set.size());
        String bPackageName;
        while (iterator.hasNext()) {
            bPackageName = (String) iterator.next();
            WatchAppInfo wAppInfo = allApps.get(bPackageName);
            // Only non-preloaded apps are collected
            if (!wAppInfo.getPreloadStatus()) {
                gearPackages.add(bPackageName);
            }
        }
        mAllInstalledGearPackages = gearPackages;
    }



    /**
     * Re-parses the package lists, then maps each non-preloaded watch package to its phone package
     * through the watch-app file. When nothing qualifies, the phone-package list from the previous
     * call is returned unchanged, null before the first successful call.
     */
    @Override
    public List<String> getAllInstalledGearPackages() {
        Log.d(TAG, "getAllInstalledGearPackages");
        // Cleared first, so a failed parse is not read as the previous result.
        mAllInstalledGearPackages = null;
        getInstalledAppInfo();
        if (mAllInstalledGearPackages != null && mAllInstalledGearPackages.size() > 0) {
            Log.d(TAG, "mAllInstalledGearPackages is not null and size:: " + mAllInstalledGearPackages.size());
            getHostPackageNames(mAllInstalledGearPackages);
            return mAllInstalledGearHostPackages;
        }
        return mAllInstalledGearHostPackages;
    }



    /**
     * Undoes records after a failed Wi-Fi Direct transfer. It removes the dummy install keys, then
     * rolls a wgt-only update back to its previous preload state or deletes a first install's
     * record and file, deletes a wgt-in-apk install's copied file and, on a first install, its
     * signature and phone package. Finally it reports -1000 to the store for source 1 or
     * broadcasts a failure notice otherwise.
     */
    public void handleAppInstallFailForWifiDirect(String bPackageName, int from) {
        Log.d(TAG, "handleAppInstallFailForWifiDirect(" + bPackageName + ", " + from + ")");

        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String modelName = PrefUtils.getPreferenceWithFilename(mContext, deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }
        if (mContext != null) {
            SharedPreferences preferences = mContext.getSharedPreferences("dummy_apk_installed", Context.MODE_PRIVATE);
            SharedPreferences.Editor dummyEditor = preferences.edit();
            // A missing '_isNew' key counts as a first install.
            boolean isNewInstall = preferences.getBoolean(bPackageName + "_isNew", true);
            SharedPreferences updatePreferences = mContext.getSharedPreferences("update_fail_count", Context.MODE_PRIVATE);
            SharedPreferences.Editor updateEditor = updatePreferences.edit();
            Set<String> packageNameSet = preferences.getStringSet("packageName", new HashSet<String>());
            Set<String> set = new HashSet<>();
            for (String name : packageNameSet) {
                Log.d(TAG, "handleAppInstallFailForWifiDirect()-->name: " + name + " in [set_origin] updating to [set_update]");
                set.add(name);
            }
            Log.d(TAG, "handleAppInstallFailForWifiDirect()-->Installation failed and dummy count = " + set.size());

            if (set.contains(bPackageName)) {
                set.remove(bPackageName);
                dummyEditor.putStringSet("packageName", set);
            }
            String hPackageName = preferences.getString(bPackageName, "empty");
            String filePath = preferences.getString(bPackageName + "_filepath", "empty");
            String signPath = preferences.getString(bPackageName + "_signature_filepath", "empty");
            dummyEditor.remove(bPackageName);
            dummyEditor.remove(hPackageName);
            dummyEditor.remove(bPackageName + "_from");
            dummyEditor.remove(bPackageName + "_isNew");
            dummyEditor.remove(bPackageName + "_master_app_name");
            dummyEditor.remove(bPackageName + "_master_app_packagename");
            dummyEditor.remove(bPackageName + "_master_app_deeplink");
            dummyEditor.remove(bPackageName + "_filepath");
            if (!signPath.equals("empty"))
                dummyEditor.remove(bPackageName + "_signature_filepath");
            dummyEditor.apply();

            SharedPreferences wgtOnlyPreferences = mContext.getSharedPreferences(modelName + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
            String wgtOnlyAppId = wgtOnlyPreferences.getString(bPackageName + "_appId", "empty");
            // A wgt-only record means the failed package was a wgt-only install.
            boolean isUninstalledWgtOnly = !wgtOnlyAppId.equals("empty");
            boolean isProviderApkInstalled = CommonUtils.isInstalledApplication(mContext, hPackageName);

            if (isUninstalledWgtOnly) {
                Log.d(TAG, "wgtOnly case, install failed on Wi-Fi direct transmission: hPackageName = " + hPackageName + ", bPackageName = " + bPackageName);
                boolean IS_NEW_APP = true;
                try {
                    IS_NEW_APP = wgtOnlyPreferences.getBoolean(bPackageName + "_isNew", true);
                } catch (ClassCastException cl) {
                    cl.printStackTrace();
                }
                SharedPreferences.Editor editor = wgtOnlyPreferences.edit();
                // For an update the update versions are dropped and the state saved by
                // saveWGTOnlyInstallPreferences is written back: a previous 1 replaces the 2
                // written for the update, and a missing previous state writes -1.
                if (!IS_NEW_APP) {
                    String wgtOnlyUpdateAppVersion = wgtOnlyPreferences.getString(bPackageName + "_appUpdateVersion", "empty");
                    if (!wgtOnlyUpdateAppVersion.equals("empty")){
                        editor.remove(bPackageName + "_appUpdateVersion");
                    }

                    String wgtOnlyUpdateAppVersionName = wgtOnlyPreferences.getString(bPackageName + "_appUpdateVersionName", "empty");
                    if (!wgtOnlyUpdateAppVersionName.equals("empty")){
                        editor.remove(bPackageName + "_appUpdateVersionName");
                    }

                    int previousPreload = wgtOnlyPreferences.getInt(bPackageName + "_previous_preload", -1);
                    editor.putInt(bPackageName + "_preload", previousPreload);
                    editor.remove(bPackageName + "_previous_preload");
                } else {
                    // First installation: delete everything
                    if (!isProviderApkInstalled) {
                        // Only when the phone package is not installed are the record and the
                        // stored wgt copy removed; otherwise they stay.
                        removeWgtFromTizenData(bPackageName);
                        editor.remove(bPackageName + "_appId");
                        editor.remove(bPackageName + "_isNew");
                        editor.remove(bPackageName + "_appVersion");
                        editor.remove(bPackageName + "_appVersionName");
                        editor.remove(bPackageName + "_installedAppName");
                        editor.remove(bPackageName + "_preload");
                        editor.remove(bPackageName + "_packageType");
                    }
                }
                editor.apply();
                Log.d(TAG, "wgtOnly case: consumerPackageName = " + bPackageName +", appId = " +wgtOnlyAppId);
            }
            // A phone package still installed marks a wgt-in-apk install, whose copied consumer
            // file is deleted.
            if (isProviderApkInstalled) { //other than wgtOnly apps
                Log.d(TAG, "Other than wgtOnly case, install failed on Wi-Fi direct transmission: hPackageName = " + hPackageName + ", bPackageName = " + bPackageName);
                if (!filePath.equals("empty")) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        if (file.delete()) {
                            Log.i(TAG, "file is deleted at: " +file.getAbsolutePath());
                        } else {
                            Log.e(TAG, "failed to delete file at: " +file.getAbsolutePath());
                        }
                    } else {
                        Log.e(TAG, "file does not exist at: " +file.getAbsolutePath());
                    }
                }
                if (isNewInstall){
                    if(!signPath.equals("empty")) {
                        removeSignFromTizenData(bPackageName);
                    }
                    removeProviderApp(hPackageName);
                }
            }
            String notifyMessage;
            Bundle bundle = new Bundle();
            // One Bundle is reused, so the result message also carries the state value -1000.
            if (from == 1 && mInstallHandler != null) {
                Log.d(TAG, "Install fail : INSTALL_FROM_SAMSUNGAPPS");
                Message msg = mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_INSTALLING_STATE);
                bundle = new Bundle();
                if (!isProviderApkInstalled)
                    bundle.putString("hPackageName", bPackageName);
                else
                    bundle.putString("hPackageName", hPackageName);
                bundle.putInt("state", -1000);
                msg.setData(bundle);
                mInstallHandler.sendMessage(msg);

                msg = mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_INSTALL_RESULT);
                if (!isProviderApkInstalled)
                    bundle.putString("hPackageName", bPackageName);
                else
                    bundle.putString("hPackageName", hPackageName);
                bundle.putInt("returnCode", -1000);
                msg.setData(bundle);
                mInstallHandler.sendMessage(msg);
            } else {
                // Other sources broadcast a notice whose text depends on isNewInstall; an update
                // failure also drops its retry counter.
                if (isNewInstall)
                    notifyMessage = mContext.getResources().getString(R.string.watch_app_install_fail);
                else {
                    notifyMessage = mContext.getResources().getString(R.string.watch_app_upate_fail);
                    updateEditor.remove(bPackageName);
                }
                Log.d(TAG, "Installation fail message notification: " + notifyMessage);
                bundle.putString("notiMessage", notifyMessage);
                Intent sendIntent = new Intent("com.samsung.android.gearfit2plugin.ACTION_INSTALL_FAIL_B_SIDE");
                sendIntent.putExtras(bundle);
                BroadcastHelper.sendBroadcast(mContext, sendIntent);
            }
            // Update failures drop their entry from 'update_fail_count' on both paths.
            if (isNewInstall)
                Log.d(TAG, "No need to remove update retry entry for first installation of app.");
            else
                updateEditor.remove(bPackageName);

            updateEditor.apply();

        } else Log.d(TAG, "Application context is null; can't notify appstore for app install failure.");
    }


    /**
     * Asks the system to uninstall a phone package through ACTION_DELETE, which shows the
     * uninstall confirmation; the two retail-mode packages and the 'empty' placeholder are never
     * removed.
     */
    public void removeProviderApp(String hPackageName) {
        Log.d(TAG, "removeProviderApp(" + hPackageName + ")");
        if(RETAIL_MODE_APP.equals(hPackageName) || "com.samsung.retailmode_fit2pro".equals(hPackageName)) {
            Log.d(TAG, "Retail Mode App can not be uninstalled");
            return;
        }
        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }
        if (mContext != null) {
            if (!hPackageName.equals("empty")) {
                Uri packageURI = Uri.parse("package:" + hPackageName);
                Log.d(TAG, "send Intent.ACTION_DELETE to uninstall provider apk from phone, pakageURI = " + packageURI.getPath());
                Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.d(TAG, "Application context is null; can't uninstall provider apk.");
        }
    }



    /**
     * True when the cached clock list marks the package as shown; false when the cache is null or
     * lacks the package. Callers load clocksSetupList first, as uninstallApp does.
     */
    public boolean isIdleClock(String device_id,String packageName) {
       if (clocksSetupList != null){
        	int clocksSetupListSize = clocksSetupList.size();
        	Log.d(TAG, "Checking whether current clock is showing or not");
        	for (int i = 0; i < clocksSetupListSize; i++) {
        		ClocksSetup clocks = clocksSetupList.get(i);
        		if(clocks.getPackageName().equals(packageName)){
        			Log.d(TAG, "clock is shown "+clocks.getShownState()+" or preloaded "+clocks.getPreloadedState());
					if(clocks.getShownState())
						return true;
					else
						return false;

        		}
        	}

        }
        return false;
    }


    /**
     * Rebuilds mAllInstalledGearHostPackages from an empty list, with one lookup per watch
     * package.
     */
    private void getHostPackageNames(List<String> pkgNameList) {
        Log.d(TAG, "inside getHostPackageNames");
        mAllInstalledGearHostPackages = new ArrayList<String>();
        for (String pkgName : pkgNameList) {
            checkAndAddInstalledGearHostPackagesFromSP(pkgName);
        }
        Log.d(TAG, "mAllInstalledGearHostPackages values are :: " + mAllInstalledGearHostPackages);
    }


    /**
     * Only the watch-app record file is consulted; a package with no string there is skipped.
     */
    private void checkAndAddInstalledGearHostPackagesFromSP(String pkgName) {
        Log.d(TAG, "checkAndAddInstalledGearHostPackagesFromSP package name :: " + pkgName);
        String mDeviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String mModelName = PrefUtils.getPreferenceWithFilename(mContext,
                mDeviceID,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");
        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }
        SharedPreferences wearableInfoforSamsungAppsSP1 = mContext.getSharedPreferences(mModelName
                + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
        String mapName = wearableInfoforSamsungAppsSP1.getString(pkgName, "");
        if (!mapName.equals("")) {
            mAllInstalledGearHostPackages.add(mapName);
        } else {
            Log.d(TAG, "This package is not present in the shared preference file package name:: " + pkgName);
        }
    }


    /**
     * Adds the record to the pending file, sends it once directly, and 500 ms later posts the
     * queue trigger, so the pending list is also worked through one by one. Null input does
     * nothing.
     */
    @Override
    public void sendCompanionAppInfoToWearable(CompanionApplication app) {
        if (app != null) {
            Log.d(TAG, "sendCompanionAppInfoToWearable: hPackageName = " + app.getHPackageName());
            Log.d(TAG, "sendCompanionAppInfoToWearable : attempt to add to PENDING_COMPANION_APP_LIST");

            SharedPreferences pref = mContext.getSharedPreferences(PENDING_COMPANION_APP_LIST, Context.MODE_PRIVATE);

            Set<String> set_origin = pref.getStringSet("UpdatedPackageName",new HashSet<String>());

            Set<String> set_update = new HashSet<String>();
            for (String name : set_origin) {
                Log.d(TAG, "sendCompanionAppInfoToWearable: name - " + name + " in [set_origin] updating to [set_update]");
                set_update.add(name);
            }
            String packageName = app.getHPackageName();
            String appName     = app.getAppName();
            String minVersion  = app.getMinVersion();
            String appVersion  = app.getAppVersion();
            String status      = app.getStatus();
            boolean isPreloaded = app.getIsPreloaded();

            // Re-adding a package already in the set keeps one entry and overwrites its fields.
            set_update.add(app.getHPackageName());
            int count  = set_update.size();
            Log.d(TAG, "sendCompanionAppInfoToWearable: Companion App List Size = " + count);

            SharedPreferences.Editor editor = pref.edit();
            editor.putStringSet("UpdatedPackageName", set_update);
            editor.putString(packageName + "_appName", appName);
            editor.putString(packageName + "_minVersion", minVersion);
            editor.putString(packageName + "_appVersion", appVersion);
            editor.putString(packageName + "_status", status);
            editor.putBoolean(packageName + "_isPreloaded",isPreloaded);
            editor.apply();

            ICHostManager.getInstance().sendCompanionAppInfoToWearable(getConnectedMACAddress(), app);

            // The delayed trigger runs on the main looper, the same looper
            // companionAppsInfoHandler uses.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    Message msg = companionAppsInfoHandler.obtainMessage(SEND_COMPANION_APP_LIST_TO_WEARABLE);
                    companionAppsInfoHandler.sendMessage(msg);
                }
            }, 500);
            Log.d(TAG, "sendCompanionInfoToWearable: exit");
        }
    }


    /**
     * Sends the whole list in one call; the pending file and the queue stay untouched.
     */
    public void sendCompanionAppInfoToWearable(ArrayList<CompanionApplication> app) {
        if (app != null){
            ICHostManager.getInstance().sendCompanionAppInfoToWearable(getConnectedMACAddress(),app);
            Log.d(TAG, "sendCompanionInfoToWearable: exit");
        }
    }


    /**
     * Completes one queue step. It clears the in-progress flag, resets the queue when no watch is
     * connected, removes the sent entry on 'success', and on 'failure' resends the same index
     * after 3 s until the retries run out, then moves to the next index. Any other result only
     * clears the flag and leaves the queue idle until the next trigger.
     */
    @Override
    public void handleCompanionAppInfoResult(String result) {
        mIsCompanionAppSendingInProgress = false;
        Log.d(TAG, "handleCompanionAppInfoResult: result = " + result +
                ", mIsCompanionAppSendingInProgress set to " + mIsCompanionAppSendingInProgress);

        if(getConnectedMACAddress() == null){
            Log.d(TAG, "handleCompanionAppInfoResult: device disconnected");
            handleCompanionAppConnectionReset(false);
            return;
        }

        if ("success".equalsIgnoreCase(result)) {
            Log.d(TAG, "handleCompanionAppInfoResult: success");
            SharedPreferences pref = mContext.getSharedPreferences(PENDING_COMPANION_APP_LIST,Context.MODE_PRIVATE);
            Set<String> set_origin = pref.getStringSet("UpdatedPackageName",new HashSet<String>());

            Set<String> set_update = new HashSet<String>();
            for (String name : set_origin) {
                set_update.add(name);
            }

            int i = 0;
            String packageTobeRemoved = null;
            // Finds the entry to remove by the same position the handler used to send it.
            for (String name : set_update) {
                if ( i == curIndexOfUpdateSet ) {
                    packageTobeRemoved = name;
                    break;
                }
                i++;
            }

            Log.d(TAG, "handleCompanionAppInfoResult: packageTobeRemoved = " + packageTobeRemoved);

            if ( packageTobeRemoved != null ) {
                SharedPreferences.Editor editor = pref.edit();
                // curIndexOfUpdateSet is left unchanged after a success; the next send counts
                // positions over the remaining entries.
                set_update.remove(packageTobeRemoved);
                editor.putStringSet("UpdatedPackageName",set_update);
                editor.remove(packageTobeRemoved + "_appName");
                editor.remove(packageTobeRemoved + "_minVersion");
                editor.remove(packageTobeRemoved + "_appVersion");
                editor.remove(packageTobeRemoved + "_status");
                editor.remove(packageTobeRemoved + "_isPreloaded");
                editor.apply();

                Log.d(TAG, "handleCompanionAppInfoResult: After remove, Companion App list size = " + set_update.size());
            }

            // Reset retry count when result is success
            mCompanionAppRetryCount = 5;

            // Reset message handling
            Message msg = companionAppsInfoHandler.obtainMessage(SEND_COMPANION_APP_LIST_TO_WEARABLE);
            companionAppsInfoHandler.sendMessage(msg);
            Log.d(TAG, "handleCompanionAppInfoResult: Send Companion App details for next available element.");
        } else if ("failure".equalsIgnoreCase(result)) {

            // While retries remain, the same index is sent again after a 3 s delay; see
            // mCompanionAppRetryCount for the count.
            if (mCompanionAppRetryCount > 0) {
                Log.d(TAG, "handleCompanionAppInfoResult: mCompanionAppRetryCount = " + mCompanionAppRetryCount);

                --mCompanionAppRetryCount;
                // Reset message handling with delay 3 sec.
                Message msg = companionAppsInfoHandler.obtainMessage(SEND_COMPANION_APP_LIST_TO_WEARABLE);
                companionAppsInfoHandler.sendMessageDelayed(msg, RETRY_TIMER_COMPANION_APP_03_SECONDS);
                Log.d(TAG, "handleCompanionAppInfoResult: ResultRetrying, send same companion app details again after 3 seconds.");
            } else {
                Log.d(TAG, "handleCompanionAppInfoResult: mCompanionAppRetryCount = " + mCompanionAppRetryCount);
                ++curIndexOfUpdateSet; // increment to send next element if any
                mCompanionAppRetryCount = 5; // Reset to default
                // Reset message handling
                Message msg = companionAppsInfoHandler.obtainMessage(SEND_COMPANION_APP_LIST_TO_WEARABLE);
                companionAppsInfoHandler.sendMessage(msg);
                Log.d(TAG, "handleCompanionAppInfoResult: Retry Over, send Companion App details for next available element.");
            }
        }
        Log.d(TAG, "handleCompanionAppInfoResult: exit");
    }


    /**
     * Drops any queued trigger (code 1) and resets index, retry count and in-progress flag; when
     * btConnection is true it starts sending again from the first pending entry.
     */
    @Override
    public void handleCompanionAppConnectionReset(boolean btConnection) {
        Log.d(TAG, "handleCompanionAppConnectionReset: isConnected = " + btConnection);
        companionAppsInfoHandler.removeMessages(1);
        curIndexOfUpdateSet = 0;
        mCompanionAppRetryCount = 5;
        mIsCompanionAppSendingInProgress = false;

        Log.d(TAG, "handleCompanionAppConnectionReset: curIndexOfUpdateSet = " + curIndexOfUpdateSet +
                ", mCompanionAppRetryCount =  " + mCompanionAppRetryCount);

        if (btConnection) {
            // Reset message handling
            Message msg = companionAppsInfoHandler.obtainMessage(SEND_COMPANION_APP_LIST_TO_WEARABLE);
            companionAppsInfoHandler.sendMessage(msg);
            Log.d(TAG, "handleCompanionAppConnectionReset: send full companion app list.");
        }

    }


	/**
	 * Forwards the permission decision to the installer; it is dropped when no installer exists.
	 */
	@Override
	public void sendPermissionForJSONRequest(String deviceId, String permissionName, String packageName, boolean granted) {
        Log.d(TAG, "inside sendPermissionForJSONRequest String permissionString:: " + permissionName);
        if(mAppInstaller!=null){
            mAppInstaller.sendPermissionForJSONRequest(deviceId, permissionName, packageName, granted);
        }
	}


	/**
	 * dialogShow is passed on as getRecommendation's argument; nothing happens without a
	 * recommendation manager.
	 */
	@Override
    public void startAppsForYou(boolean dialogShow) {
        Log.d(TAG, "startAppsForYou() force [" + dialogShow + "]");
        if (mRecAppManager != null) {
            mRecAppManager.getRecommendation(dialogShow);
        } else {
            Log.e(TAG, "mRecAppManager is not instantiated yet");
        }
    }


    /**
     * false also when the recommendation manager is missing.
     */
    @Override
    public boolean isappInstalled(String pName){
        Log.d(TAG, "isappInstalled() packageName [" + pName + "]");
        if (mRecAppManager != null) {
          return mRecAppManager.isInstalledApplication(pName);
        } else {
            Log.e(TAG, "mRecAppManager is not instantiated yet");
        }
        return false;


    }

    /**
     * The recommendation manager only gates the call; ParseXML does the parsing with the context
     * and the filter.
     */
    @Override
    public ArrayList<AppInfoPromotion> getParseInfo(String filterName){
        Log.d(TAG, "getParseInfo()");
        ArrayList<AppInfoPromotion> appInfoArrayList = null;
        if (mRecAppManager != null) {
            appInfoArrayList = ParseXML.parseAppInfoList(mContext, filterName);
            return appInfoArrayList;
        } else {
            Log.e(TAG, "mRecAppManager is not instantiated yet");
        }

        return null;
    }

    /**
     * Also gated on mRecAppManager, not on mWatchFaceRecommendation.
     */
    @Override
    public ArrayList<WatchFacePromotion> getWatchFaceParseInfo(String filterName){
        Log.d(TAG, "getWatchFaceParseInfo()");
        ArrayList<WatchFacePromotion> watchFaceArrayList = null;

        if (mRecAppManager != null) {
            watchFaceArrayList = ParseXML_WatchFace.parseAppInfoList(mContext, filterName);

            return watchFaceArrayList;
        } else {
            Log.e(TAG, "mRecAppManager is not instantiated yet");
        }

        return null;
    }

    @Override
    public void startWatchFacesForYou(boolean dialogShow) {
        Log.d(TAG, "startWatchFacesForYou() force [" + dialogShow + "]");
        if (mWatchFaceRecommendation != null) {
            mWatchFaceRecommendation.getRecommendation(dialogShow);
        } else {
            Log.e(TAG, "mWatchFaceRecommendation is not instantiated yet");
        }
    }

    /**
     * Clears both recommendation helpers; the unknown-source receiver has its own unregister
     * method.
     */
    @Override
    public void unregisterNetworkReceiver() {
        if (mRecAppManager!= null){
            mRecAppManager.clear();
        }

        if(mWatchFaceRecommendation!=null){
            mWatchFaceRecommendation.clear();
        }
    }



    @Override
    public void setAppnameForWebstore(String apnames) {
        Log.d(TAG, "setAppnameForWebstore appName = " + apnames);
        if(mAppInstaller!=null){
            mAppInstaller.setAppnameForWebstore(apnames);
        }else{
            Log.d(TAG, "setAppnameForWebstore mAppInstaller is null");
        }
    }



    @Override
    public void clearWebStoreInstalledAppNames() {
        Log.d(TAG, "clearWebStoreInstalledAppNames" );

        if(mAppInstaller!=null){
            mAppInstaller.clearWebStoreInstalledAppNames();
        }else{
            Log.d(TAG, "clearWebStoreInstalledAppNames mAppInstaller is null");
        }
    }


	@Override
	public DeviceInfo getWearableStatus(String address){
		Log.d(TAG,"getWearableStatus="+address);
		if(mAppInstaller!=null){
			return mAppInstaller.getWearableStatus(address);
		}else{
			Log.e(TAG,"getWearableStatus()::mAppInstaller is null");
		}
		return null;
	}


    /**
     * Adds the package to the 'InstalledPackageName' set of 'installed_companion_applist', then
     * queues the record for the watch through sendCompanionAppInfoToWearable; null input or a null
     * package name does nothing.
     */
    @Override
    public void doVersionSync(CompanionApplication app){
        if(app == null){
            Log.d(TAG,"doVersionSync - app is null");
            return;
        }
        String packageName = app.getHPackageName();
        String status = app.getStatus();
        Log.d(TAG,"doVersionSync("+packageName+","+status+")");
        if(packageName != null){
            SharedPreferences prefInstalled =
                    mContext.getSharedPreferences("installed_companion_applist",Context.MODE_PRIVATE);

            Set<String> set_origin = prefInstalled.getStringSet("InstalledPackageName",
                    new HashSet<String>());

            Set<String> set_update = new HashSet<String>();
            for (String name : set_origin) {
                Log.d(TAG, "doVersionSync: name - " + name +
                        " in [set_origin] updating to [set_update]");
                set_update.add(name);
            }

            set_update.add(packageName);
            int count  = set_update.size();
            Log.d(TAG, "doVersionSync: Companion App List Size = " + count);

            SharedPreferences.Editor editor = prefInstalled.edit();
            editor.putStringSet("InstalledPackageName", set_update);
            editor.apply();
            Log.d(TAG, "doVersionSync: " + packageName + " added to INSTALLED_COMPANION_APP_LIST");

            // send updated list to wearable
            sendCompanionAppInfoToWearable(app);
        }

    }

	/**
	 * Records each package with a name, skipping null names, then sends the whole list in one call
	 * outside the pending queue. The set is read again on each pass; apply() updates the in-memory
	 * copy at once, so earlier additions are kept.
	 */
	@Override
	public void doVersionSync(ArrayList<CompanionApplication> app){
        if(app == null){
            return;
        }

        for(CompanionApplication companionapplication:app) {
            String packageName = companionapplication.getHPackageName();
            String status = companionapplication.getStatus();
            Log.d(TAG, "doVersionSync(" + packageName + "," + status + ")");
            if(packageName == null){
                continue;
            }

            SharedPreferences prefInstalled =
                    mContext.getSharedPreferences("installed_companion_applist", Context.MODE_PRIVATE);

            Set<String> set_origin = prefInstalled.getStringSet("InstalledPackageName",
                    new HashSet<String>());

            Set<String> set_update = new HashSet<String>();
            for (String name : set_origin) {
                Log.d(TAG, "doVersionSync: name - " + name +
                        " in [set_origin] updating to [set_update]");
                set_update.add(name);
            }

            set_update.add(packageName);
            int count = set_update.size();
            Log.d(TAG, "doVersionSync: Companion App List Size = " + count);

            SharedPreferences.Editor editor = prefInstalled.edit();
            editor.putStringSet("InstalledPackageName", set_update);
            editor.apply();
            Log.d(TAG, "doVersionSync: " + packageName + " added to INSTALLED_COMPANION_APP_LIST");
        }
            // send updated list to wearable
            sendCompanionAppInfoToWearable(app);

    }

	
	/**
	 * Fetches the clock setup list from the host manager only when the cache is null or empty, so
	 * a non-empty cache is kept until setClocksSetupListToNull; RemoteException and
	 * NullPointerException are printed and leave the cache as it was.
	 */
	@Override
	public void getClocksSetupList(String address){		
		IUHostManager manager = IUHostManager.getInstance();		
		if(manager != null){			
			try {
				if(clocksSetupList == null || (clocksSetupList!= null && clocksSetupList.size() == 0)){					
					clocksSetupList = manager.getClocksSetup(address);					
				}
			} catch (RemoteException e) {				
				e.printStackTrace();								
			} catch(NullPointerException e){				
				e.printStackTrace();			
			}
		}
		else{			
			Log.d(TAG, "getClocksSetupList() IUHOstManage is null");
		}		
		
	}


    /**
     * address is ignored; there is one cache for all devices.
     */
    @Override
    public void setClocksSetupListToNull(String address) {
        Log.d(TAG,"setClocksSetupListToNull");

        clocksSetupList = null;
    }


    /**
     * Reads the cache only and returns false when it was not loaded.
     */
    @Override
	public boolean checkClockPackageExistInSetup(String address,String packageName)	{
		Log.d(TAG, "checkClockPackageExistInSetup() deviceId:"+address+"packageName:"+packageName);
		if (clocksSetupList != null){
		int clocksSetupListSize = clocksSetupList.size();		

		Log.d(TAG, "checkClockPackageExistInSetup clocksSetupListSize:"+clocksSetupListSize);

			for (int i = 0; i < clocksSetupListSize; i++) {
				ClocksSetup clocks = clocksSetupList.get(i);
				if(clocks.getPackageName().equals(packageName)){
					Log.d(TAG, "checkClockPackageExistInSetup is existed");
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Installs the retail-mode package after three checks: a connected watch in state 0 from
	 * checkGMState, a Bluetooth name equal to name ignoring case, and no retail install in
	 * progress. Each failed check shows a toast. The install goes through installApp with source
	 * 5, where address travels as the file path and becomes the asset name saveConsumerApp copies.
	 */
	@Override
    public void installRetailMode(String address, String name) {
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        int retailMode = checkGMState();

        if (deviceId == null || retailMode != 0) {
            showToast("Disconnect Case or Connection Status is bad. Please re-connect to gear.");
            return;
        }

        String connectedGearName = CommonUtils.getBTName(deviceId);
        if (connectedGearName == null) {
            showToast("BT off case. Please connect to gear.");
            return;
        } else {
            Log.d(TAG, "installRetailMode() btName : " + connectedGearName);
            if (connectedGearName.equalsIgnoreCase(name) == false) {
                showToast("Requested Gear(" + name + ") is different with connected Gear(" + connectedGearName + ").");
                return;
            }
        }
        if (isInstalling == false) {
            // isInstalling stays true until setInstalling(false); nothing else in this class
            // clears it.
            isInstalling = true;
            showToast("Start retailMode installation.");
            setRetailModeNotification(false);
            installApp(deviceId, "com.samsung.android.ecomanager", address, 5);
        } else {
            showToast("Installing...");
        }
    }


    @Override
    public void setInstalling(boolean installing) {
        isInstalling = installing;
    }


    /**
     * Cancels, or posts, the ongoing indeterminate progress notification with tag 'RetailMode' and
     * RETAILMODE_NOTI_ID; posting and cancelling must use the same tag and id.
     */
    @Override
    public void setRetailModeNotification(boolean isDismiss) {
        Log.d(TAG, "setRetailModeNotification : " + isDismiss);
        if (isDismiss) {
            NotificationManager notificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.cancel("RetailMode", RETAILMODE_NOTI_ID);
        } else {
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? 16 : 23;
            String contentText = mContext.getString(R.string.installing_app);
            Bitmap iconBitmap = CommonUtils.decodeFile(R.drawable.samsung_gear);

            Notification.Builder b = new Notification.Builder(mContext);
            b.setContentTitle(CommonUtils.getAppNameToShow("RetailMode", flags))
                    .setContentText(contentText)
                    .setSmallIcon(R.drawable.stat_sys_download_anim0)
                    .setOngoing(true)
                    .setShowWhen(true)
                    .setWhen(System.currentTimeMillis())
                    .setProgress(100, 0, true)
                    .setLargeIcon(iconBitmap)
                    .setOnlyAlertOnce(true);

            NotificationManager notificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify("RetailMode", RETAILMODE_NOTI_ID, b.build());
        }
    }


    /**
     * Posts to the main looper, so callers on any thread can show the toast.
     */
    private void showToast(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HMApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Version of the package from the clock cache, or null when the cache was not loaded or lacks
     * the package.
     */
    public String checkClockVersionExistInSetup(String address,String packageName)	{
		if (clocksSetupList != null){
		int clocksSetupListSize = clocksSetupList.size();		
		for (int i = 0; i < clocksSetupListSize; i++) {
			ClocksSetup clocks = clocksSetupList.get(i);
			if(clocks.getPackageName().equals(packageName)){
				return clocks.getVersion();
			}
		}
	}
		return null;
	}


    /**
     * Fetches the watch app list only when the cache is null or empty, the same rule as
     * getClocksSetupList.
     */
    @Override
    public void getWappsSetUpList(String address) {
        IUHostManager manager = IUHostManager.getInstance();
        if (manager != null) {
            try {
                if (wappsSetupList == null || (wappsSetupList != null && wappsSetupList.size() == 0)) {
                    wappsSetupList = manager.getMyAppsSetup(address);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "getWappsSetUpList() IUHOstManage is null");
        }

    }


    /**
     * deviceId is ignored; there is one app cache for all devices.
     */
    @Override
    public void setWappsSetUpListToNull(String deviceId) {
        Log.d(TAG, "setWappsSetUpListToNull");
        wappsSetupList = null;
    }


    /**
     * Reads the cache only and returns false when it was not loaded.
     */
    @Override
    public boolean checkWappPackageExistInSetup(String deviceId, String packageName) {
        Log.d(TAG, "checkWappPackageExistInSetup() deviceId:" + deviceId + "packageName:" + packageName);
        if(wappsSetupList != null) {
            int wappsSetupListSize = wappsSetupList.size();
            Log.d(TAG, "checkWappPackageExistInSetup wappsSetupListSize:" + wappsSetupListSize);
            for (int i=0; i<wappsSetupListSize; i++) {
                if(wappsSetupList.get(i).getPackageName().equals(packageName)) {
                    Log.d(TAG, "checkWappPackageExistInSetup is existed");
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Unlike the clock variant, loads the cache when it is null, and the cache stays filled
     * afterwards.
     */
    @Override
    public String checkWappVersionExistInSetup(String deviceId, String packageName) {
        String appVersion = null;
        if(wappsSetupList == null) {
            getWappsSetUpList(deviceId);
        }
        if(wappsSetupList != null) {
            int wappsSetupListSize = wappsSetupList.size();
            for (int i=0; i<wappsSetupListSize; i++) {
                MyAppsSetup myApp = wappsSetupList.get(i);
                if(myApp != null && myApp.getPackageName().equals(packageName)) {
                    appVersion = myApp.getVersion();
                    return appVersion;
                }
            }
        }
        return appVersion;
    }


    /**
     * Returns 0 for a Bluetooth connection outside ultra power saving mode,
     * INSTALL_FAIL_STATUS_UPSMODE inside it, INSTALL_FAIL_STATUS_REMOTE for TRANSPORT_SCS, and
     * INSTALL_FAIL_SAP_CONNECTION otherwise or when the host manager throws. The connected type
     * read first is only logged.
     */
    @Override
    public int checkGMState() {
        String deviceID;
        Log.d(TAG, "checkGMState()");

        deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        Log.d(TAG, "checkGMState() deviceID="+deviceID);
        int connectedType = 0;
        try {
            IUHostManager mUhm = IUHostManager.getInstance();
            connectedType = (mUhm!= null) ? mUhm.getConnectedType(deviceID) : 0;
        } catch (RemoteException e) {
            Log.d(TAG, "checkGMState(), Exception in getting the connected state or deviceID.");
            e.printStackTrace();
            return INSTALL_FAIL_SAP_CONNECTION;
        }
        Log.d(TAG, "checkGMState() connectedType="+connectedType);

        // connect type 2: Bluetooth, 16: remote
        if (Constant.TRANSPORT_BT == SAPHolder.getCMConnectType(deviceID)) {
            Log.d(TAG, "checkGMState() CONNECT_TYPE_BT");
            if(CommonUtils.isUltraPowerSavingMode()) {
                Log.d(TAG, "checkGMState() INSTALL_FAIL_STATUS_UPSMODE");
                return INSTALL_FAIL_STATUS_UPSMODE;
            }
            return 0;
        } else if (Constant.TRANSPORT_SCS == SAPHolder.getCMConnectType(deviceID)) {
            Log.d(TAG, "checkGMState() INSTALL_FAIL_STATUS_REMOTE");
            return INSTALL_FAIL_STATUS_REMOTE;
        } else{
            Log.d(TAG, "checkGMState() Not Connected via BT");
            return INSTALL_FAIL_SAP_CONNECTION;
        }
    }


    /**
     * Looks up the counterpart package mapped to a phone package, preferring IME, then TTS, font,
     * watch app and clock, the reverse of the order used elsewhere; null when none maps it.
     */
    private String getbPackageName(String hPackageName) {
        String ret = null;
        Log.d(TAG, "getbPackageName hPcakageName :" + hPackageName);
        String deviceID;
        deviceID = com.samsung.android.hostmanager.manager.WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String getFileName = PrefUtils.getPreferenceWithFilename(mContext, deviceID, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        SharedPreferences sp_clock = mContext.getSharedPreferences(getFileName + "_bnr_installed_clock_app", Context.MODE_PRIVATE);
        SharedPreferences sp_wapp = mContext.getSharedPreferences(getFileName + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
        SharedPreferences sp_font = mContext.getSharedPreferences(getFileName + "_bnr_installed_font_app", Context.MODE_PRIVATE);
        SharedPreferences sp_tts  = mContext.getSharedPreferences(getFileName + "_bnr_installed_tts_app", Context.MODE_PRIVATE);
        SharedPreferences sp_ime  = mContext.getSharedPreferences(getFileName + "_bnr_installed_ime_app", Context.MODE_PRIVATE);

        String str_clock = sp_clock.getString(hPackageName, "empty");
        String str_wapp = sp_wapp.getString(hPackageName, "empty");
        String str_font = sp_font.getString(hPackageName, "empty");
        String str_tts = sp_tts.getString(hPackageName, "empty");
        String str_ime = sp_ime.getString(hPackageName, "empty");

        if ( str_ime == "empty" ) {
            if ( str_tts == "empty" ) {
                if ( str_font == "empty" ) {
                    if ( str_wapp == "empty" ) {
                        if( str_clock == "empty" )
                        {
                            ret = null;
                        }
                        else
                            ret = str_clock;
                    } else ret = str_wapp;
                } else ret = str_font;
            } else ret = str_tts;
        } else ret = str_ime;

        return ret;
    }


    /**
     * True when any of the five record files holds a string under the package name, whatever its
     * value.
     */
    boolean checkInstalledAppPref(String packageName) {

        Log.d(TAG, "checkInstalledAppPref packeageName:" + packageName);
        boolean isInstalled = false;
        String deviceID;
        deviceID = com.samsung.android.hostmanager.manager.WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String getFileName = PrefUtils.getPreferenceWithFilename(mContext, deviceID, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        SharedPreferences sp_clock = mContext.getSharedPreferences(getFileName + "_bnr_installed_clock_app", Context.MODE_PRIVATE);
        SharedPreferences sp_wapp = mContext.getSharedPreferences(getFileName + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
        SharedPreferences sp_font = mContext.getSharedPreferences(getFileName + "_bnr_installed_font_app", Context.MODE_PRIVATE);
        SharedPreferences sp_tts  = mContext.getSharedPreferences(getFileName + "_bnr_installed_tts_app", Context.MODE_PRIVATE);
        SharedPreferences sp_ime  = mContext.getSharedPreferences(getFileName + "_bnr_installed_ime_app", Context.MODE_PRIVATE);

        String deepLinkStatus = null;
        if (sp_clock != null) {
            deepLinkStatus = sp_clock.getString(packageName, null);
        }
        if ((deepLinkStatus == null) && (sp_wapp != null)) {
            deepLinkStatus = sp_wapp.getString(packageName, null);
        }
        if ((deepLinkStatus == null) && (sp_font != null)) {
            deepLinkStatus = sp_font.getString(packageName, null);
        }
        if ((deepLinkStatus == null) && (sp_tts != null)) {
            deepLinkStatus = sp_tts.getString(packageName, null);
        }
        if ((deepLinkStatus == null) && (sp_ime != null)) {
            deepLinkStatus = sp_ime.getString(packageName, null);
        }
        isInstalled = (deepLinkStatus != null);

        return isInstalled;
    }


    /**
     * The queue singleton is fetched on first use and kept for later calls.
     */
    @Override
    public void addApplicationsToInstallQueue(IWearableAppsCollection app) {
        Log.d(TAG, "addApplicationsToInstallQueue starts");
        if (mInstallationQueue == null) {
            mInstallationQueue = InstallationQueue.getInstance(HMApplication.getAppContext());
        }

        mInstallationQueue.addApps(app);

        Log.d(TAG, "addApplicationsToInstallQueue ends");

    }


    /**
     * Passes the outcome of one install to the queue; installWGT calls it with ('', 0, 2) when no
     * watch is connected.
     */
    @Override
    public void autoUpdateInstallResponse(String PackageName, int mResult, int mInstallstatus) {
        Log.d(TAG, "autoUpdateInstallResponse starts, packagename [" + PackageName + "]");
        if (mInstallationQueue == null) {
            mInstallationQueue = InstallationQueue.getInstance(HMApplication.getAppContext());
        }

        mInstallationQueue.installResponse(PackageName, mResult,
                mInstallstatus);
        Log.d(TAG, "autoUpdateInstallResponse ends");
    }


    /**
     * installedImageFileName arrives as a package name and is replaced by that package's image
     * file name from the parsed lists before the host manager is asked; a RemoteException or a
     * missing host manager returns null.
     */
    @Override
    public byte[] getImageByteArray(String fileName, String installedImageFileName) {
        Log.d(TAG, "getImageByteArray installedImageFileName:" + installedImageFileName);
        IUHostManager mUhm = IUHostManager.getInstance();
        installedImageFileName = getImageNameByPackagename(this, installedImageFileName);//get imageFileName for packagename
        byte[] imageByte = null;
        try {
            if (mUhm != null) {
                imageByte = mUhm.getImageByteArray(fileName, installedImageFileName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return imageByte;
    }


    /**
     * Resolves the image file name through the package manager for deviceId and turns it into a
     * path in that device's data folder.
     */
    @Override
    public String getAppIcon(String packageName, String deviceId) {

        IPackageManager pm = CommonUtils.getPackageManager(deviceId);
        String installedImageFileName = getImageNameByPackagename(pm, packageName);//get imageFileName for packagename
        installedImageFileName = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), installedImageFileName, deviceId);
        Log.d(TAG, "getAppIcon installedImageFileName [" + installedImageFileName + "]");
        return installedImageFileName;
    }


    /**
     * Searches the parsed list map for the package; every call parses the list files again.
     */
    private String getImageNameByPackagename(IPackageManager pm, String packageName) {
        Log.d(TAG, "getImageNameByPackagename starts, packageName [" + packageName + "]");
        String imageName = null;
        if (pm != null) {
            Map<String, WatchAppInfo> watchAppInfoMap = pm.getInstalledAppInfo();
            if (watchAppInfoMap != null) {
                Set<String> keySet = watchAppInfoMap.keySet();
                Iterator<String> itr = keySet.iterator();
                while (itr.hasNext()) {
                    String key = itr.next();
                    if (key.equals(packageName)) {
                        imageName = watchAppInfoMap.get(key).getImageFileName();
                        return imageName;
                    }
                }
            } else {
                Log.e(TAG, "there is no installed apps");
            }
        } else {
            Log.e(TAG, "PackageManage instance is null");
        }

        return imageName;
    }


    /**
     * Acts only for result 1: creates a state object keyed by the file path p2p_data_key and
     * reports INSTALL_FAIL_SAP_CONNECTION.
     */
    @Override
    public void sendDisconnectedResToAppStore(String p2p_data_key, int result) {
        Log.d(TAG, "sendDisconnectedResToAppStore");
        if (mInstallHandler != null && (result == 1)) {
            Message msg = mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_CREATE_INSTALL_STATE_OBJECT);
            Bundle data = new Bundle();
            data.putString("hPackageName", null);
            data.putString("filePath", p2p_data_key);
            msg.setData(data);
            msg.sendToTarget();
            Message msg1 = mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_CONNECTED_STATE,
                    INSTALL_FAIL_SAP_CONNECTION, -1);
            msg1.sendToTarget();
        } else {
            Log.d(TAG, "MESSAGE_CREATE_INSTALL_STATE_OBJECT-->mInstallHandler is null.");
        }
    }


    private void restoreAutoUpdateGearAppsSetting() {
        Log.d(TAG, "restoreAutoUpdateGearAppsSetting");
        AutoUpdateControllerFactory.getInstance().notifyAutoUpdateSettingChanged();
    }


    /**
     * Sets the auto-update connection setting to 1 and the notification setting to 0, then
     * notifies the listeners.
     */
    private void resetAutoUpdateGearAppsSetting() {
        Log.d(TAG, "resetAutoUpdateGearAppsSetting");
        AutoUpdateSettings.changeAutoUpdateConnectionSetting(mContext, 1);
        AutoUpdateSettings.changeAutoUpdateNotificationSetting(mContext, 0);

        AutoUpdateControllerFactory.getInstance().notifyAutoUpdateSettingChanged();
    }


    /**
     * Looks the name up in a fresh parse of the list files; null when the package is not listed or
     * parsing yields nothing.
     */
    @Override
    public String getAppNameFromPcakgeName(String packageName) {
        String appName = null;
        Log.d(TAG, "getAppNameFromPcakgeName packageName:" + packageName);
        Map<String, WatchAppInfo> watchAppInfoMap = getInstalledAppInfo();

        if (watchAppInfoMap != null) {
            Set<String> keySet = watchAppInfoMap.keySet();
            Iterator<String> itr = keySet.iterator();
            while (itr.hasNext()) {
                String key = itr.next();
                WatchAppInfo watchAppInfo = watchAppInfoMap.get(key);
                if (key.equals(packageName)) {
                    appName = watchAppInfo.getAppName();
                    Log.d(TAG, "getAppNameFromPcakgeName appName:" + appName);
                    return appName;
                }
            }
        }
        return null;
    }


    /**
     * Stores the flag as '<package>_skipDeepLink' in the wgt-only file;
     * addEntriesInInstalledWgtOnly clears the whole file, this flag included.
     */
    @Override
    public void skipCompanionDeeplinkPopup(String packageName, boolean skipStartActivity) {
        String deviceID;
        SharedPreferences sp_wgt_only;
        deviceID = com.samsung.android.hostmanager.manager.WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String getFileName = PrefUtils.getPreferenceWithFilename(mContext, deviceID, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        if (mContext != null) {
            sp_wgt_only = mContext.getSharedPreferences(getFileName  + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp_wgt_only.edit();
            editor.putBoolean(packageName + "_skipDeepLink", skipStartActivity);
            editor.apply();
        }
    }


    /**
     * Builds, without copying, the path PM_backup/<ext>[/<fromWhat>]/<fromWhere>_<fileName> and
     * creates its folder. The extension is 'wgt' when the lower-cased name ends with it, else
     * 'tpk'; a null fromWhere takes a fixed default and a blank one returns null. fromWhere
     * 'store', fromWhat 'watch1' and 'app.wgt' give PM_backup/wgt/watch1/store_app.wgt.
     */
    @Override
    public String getBackUpFilePath(String fromWhere, String fromWhat, String fileName) {
        Log.d(TAG, "getBackUpFilePath(" + fromWhere + ", " + fromWhat + ", " + fileName + ")");

        if (fromWhat == null) {
            fromWhat = "";
        }

        String resultStr = null;

        if (fileName == null) {
            Log.d(TAG, "fileName is null.");
        } else {
            String fileExt = "wgt";
            String workingFileName = fileName.toLowerCase();

            if (workingFileName.endsWith(fileExt) == false) {
                fileExt = "tpk";
            }

            String parentDirName = fromWhere;
            if (parentDirName == null) {
                parentDirName = "FromGear";
            }

            if (parentDirName != null) {
                parentDirName = parentDirName.trim();
                fromWhat = fromWhat.trim();

                if (parentDirName.isEmpty() == true || fileExt.isEmpty() == true) {
                    return resultStr;
                }
            }

            String parentDir = null;
            if (fromWhat.isEmpty() == true) {
                parentDir = getInternalPathToDataDir(fileExt);
            } else {
                parentDir = getInternalPathToDataDir(fileExt + File.separator + fromWhat);
            }
            if (parentDir == null) {
                Log.d(TAG, "parentDir is null.");
            } else {
                boolean success = false;
                File parentFile = new File(parentDir);
                if (parentFile.exists() == true) {
                    success = true;
                } else {
                    success = parentFile.mkdirs();
                    if (success == false) {
                        Log.d(TAG, "Unable to create directory: " + parentDir);
                    }
                }
                if (success == true) {
                    resultStr = parentDir + File.separator + parentDirName + "_" + fileName;
                }
            }
        }

        return resultStr;
    }


    /**
     * Last '/' segment of the Uri path; a path ending in '/' gives the segment before it, since
     * split drops trailing empty parts.
     */
    private String getFileNameFromUri(Uri mUri) {
        String[] arr = mUri.getPath().split("/");
        String fileNameFromUri = arr[arr.length - 1];
        Log.d(TAG, "getFileNameFromUri : fileName :" + fileNameFromUri);
        return fileNameFromUri;
    }


    /**
     * Removes the package from the update list and lowers the stored tip count by one, not below
     * 0; the count is kept as a string and parsed with Integer.parseInt.
     */
    private void refreshAppUpdatePref(String packageName, String address) {
        PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), address, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        SharedPreferences appUpdateIndicatePref = HMApplication.getAppContext().getSharedPreferences("updateAppList_tempfile", Context.MODE_PRIVATE);
        SharedPreferences.Editor updateIndicateEdit = appUpdateIndicatePref.edit();
        SharedPreferences appUpdateTipPref = HMApplication.getAppContext().getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor tipCountEdit = appUpdateTipPref.edit();
        if (appUpdateIndicatePref.contains(packageName)) {
            updateIndicateEdit.remove(packageName);
            updateIndicateEdit.apply();
            String appCount = appUpdateTipPref.getString("app_update_tip_app_count_show", "0");
            int tipAppCount = 0;
            if (appCount != null) {
                tipAppCount = Integer.parseInt(appCount);
                if (tipAppCount > 0) {
                    tipAppCount = tipAppCount - 1;
                    tipCountEdit.putString("app_update_tip_app_count_show",
                            String.valueOf(tipAppCount));
                    tipCountEdit.apply();
                }
            }
        }
    }


    /**
     * For each package in the update list without an '_appId' record in the wgt-only file, removes
     * it and lowers the tip count by one, stopping at 0. With a count of '3' and two such packages
     * the count ends at '1', because each read sees the value applied just before.
     */
    private void deleteUpdateAppListForSync() {
        Log.d(TAG, "deleteUpdateAppListForSync");
        String address = com.samsung.android.hostmanager.manager.WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String getFileName = PrefUtils.getPreferenceWithFilename(mContext, address, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        if (mContext == null ) {
            mContext = HMApplication.getAppContext();
        }
        if (mContext != null) {
            SharedPreferences packages_update_app_list = mContext.getSharedPreferences("updateAppList_tempfile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = packages_update_app_list.edit();

            SharedPreferences hostmanager_shared_preference = mContext.getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
            SharedPreferences.Editor tipCountEditor = hostmanager_shared_preference.edit();

            SharedPreferences sp = mContext.getSharedPreferences(getFileName + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
            Map<String, ?> allEntries = packages_update_app_list.getAll();
            Iterator<String> keys = allEntries.keySet().iterator();
            ArrayList<String> packageNames = new ArrayList<String>();
            Log.d(TAG, "deleteUpdateAppListForSync , update list file app size : " + allEntries.size());
            while (keys.hasNext()) {
                String key = keys.next();
                packageNames.add(key);
                Log.d(TAG, "deleteUpdateAppListForSync, package: " + key);

                if (!sp.contains(key + "_appId")) {
                    Log.d(TAG, "deleteUpdateAppListForSync, delete package: " + key + " to packages update app list pref.");
                    editor.remove(key);
                    editor.apply();
                    String appCount = hostmanager_shared_preference.getString("app_update_tip_app_count_show", "0");
                    int tipAppCount = 0;
                    if (appCount != null) {
                        tipAppCount = Integer.parseInt(appCount);
                        if (tipAppCount > 0) {
                            tipAppCount = tipAppCount - 1;
                            tipCountEditor.putString("app_update_tip_app_count_show",
                                    String.valueOf(tipAppCount));
                            tipCountEditor.apply();
                        }
                    }
                }
            }
        }
    }


    /**
     * Derives a notification name from the last path segment of the download Uri or path, taking
     * the text between its first and second '-': '.../pkg-123-abc.wgt' gives '123'. It is passed
     * on only when the version check against 421000000 passes; any failure, such as a name without
     * a second '-', is logged and ignored.
     */
    @Override
    public void sendGearTransInfo(IWearableApplication mApplication) {
        String notiName = "";
        com.samsung.android.hostmanager.pm.log.Log.d(TAG, "Request form Samsung App Store app info:" + "/ AppsFromWhere: " + mApplication.getFromWhere()
                + "/ AppsDownloadPath : " + mApplication.getDownloadedPath() + "/ AppsURI : " + mApplication.getDownloadedUri()
        );

        try {
            if (mApplication.getDownloadedUri() != null) {
                notiName = mApplication.getDownloadedUri().toString();
            } else {
                notiName = mApplication.getDownloadedPath().toString();
            }
            notiName = notiName.substring(notiName.lastIndexOf("/") + 1, notiName.length());
            notiName = notiName.substring(notiName.indexOf("-") + 1, notiName.length());
            notiName = notiName.substring(0, notiName.indexOf("-"));
            if (CommonUtils.isAvailableSamsungAppsVersion(mContext, 421000000)) {

                if (notiName != null && !"".equals(notiName)) {
                    GearTransferNoti.getInstance().bindToSamsungStoreClient(notiName);
                }
            } else {
                Log.d(TAG, "GalaxyApps Version is not available");
            }
        } catch (IndexOutOfBoundsException e) {
            Log.d(TAG, "IndexOutOfBoundsException : " + e);
        }catch (Exception e){
            Log.d(TAG, "Exception : " + e);
        }
        Log.d(TAG, " notiName : " + notiName);
    }


    /**
     * Answers at once with code 0 and remaining storage '10000'; no request goes to the watch.
     */
    @Override
    public void checkGearStorageState() {
        sendResultForStorage(0, "10000");
    }


    /**
     * The remaining-storage string is left out when null, as in the timeout report.
     */
    @Override
    public void sendResultForStorage(int Result, String SearchedStorage) {
        if (mGearStateHandler != null) {
            Message mMsg = mGearStateHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_GEAR_STORAGE_RESULT);
            Bundle returnValues = new Bundle();
            returnValues.putInt("returnCode", Result);
            if (SearchedStorage != null) {
                returnValues.putString("remainStorage", SearchedStorage);
            }
            mMsg.setData(returnValues);
            mMsg.sendToTarget();
        } else {
            Log.d(TAG, "sendResultForStorage(), mGearStateHandler is null.");
        }
    }


    /**
     * Starts the 10 s storage-check timeout; unless removeTimer runs first,
     * INTALL_FAIL_STORAGE_CHECK_TIME_OUT is reported. Each call creates a new handler, so
     * removeTimer cancels only the latest one.
     */
    private void setTimer() {
        Log.d(TAG, "setTimer()");

        mTimeoutHandler = new Handler(Looper.getMainLooper());
        mTimeoutHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "time out!!");
                sendResultForStorage(INTALL_FAIL_STORAGE_CHECK_TIME_OUT, null);
            }
        }, STORAGE_CHECK_TIME_OUT);

    }


    /**
     * Removes every pending callback of the current timeout handler; without one it does nothing.
     */
    private void removeTimer() {
        Log.d(TAG, "removeTimer()");
        if (mTimeoutHandler != null) {
            mTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }
}
