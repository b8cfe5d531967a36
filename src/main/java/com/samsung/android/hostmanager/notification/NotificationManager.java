/*
 * Keeps one wearable's notification app lists (alert, normal, more and the NOTI_GEAR wearable-app
 * list) in memory, mirrors them to per-device-type XML files and answers whether a package's
 * notification should be forwarded. init queues one read message per list on a dedicated
 * HandlerThread, ahead of the runnable that merges those lists with installed packages, virtual
 * call and message entries and wearable apps. Saves are queued only after that merge sets
 * mIsListCreated, and isExistAndMarked answers null until then. Settings are cached lazily in
 * mNotificationSettings; the on/off setters send a JSON request to the peer and queue an XML save.
 * Number-sync preferences grey out call and messaging entries and force their marks, keeping the
 * earlier mark so it can be restored later.
 */
package com.samsung.android.hostmanager.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;

import com.samsung.android.app.watchmanager.plugin.libfactory.settings.SystemSettingsFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.aidl.NotificationInfo;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.callforward.CallforwardingUtil;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.INotificationManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.notification.define.NSConstants;
import com.samsung.android.hostmanager.notification.util.DebugUtil;
import com.samsung.android.hostmanager.notification.util.DumpUtils;
import com.samsung.android.hostmanager.notification.util.NSHMLog;
import com.samsung.android.hostmanager.notification.util.NotiAppListUtil;
import com.samsung.android.hostmanager.notification.util.TypeUtil;
import com.samsung.android.hostmanager.notification.util.Utils;
import com.samsung.android.hostmanager.notification.util.XMLUtils;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.service.NSHostManager;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Holds the state of one device, chosen by the id given to the constructor. destroy() stops the
 * handler thread and unregisters the receiver; after that every queuing helper only logs.
 */
public abstract class NotificationManager implements INotificationManager {

    private static final String TAG = "NotificationManager";
    protected Context mContext;
    /**
     * Set to true as the last step of createAppList and back to false in destroy. It gates
     * sendMessageSaveAppList, isExistAndMarked, handlePrepareAppList and the power-connected dump,
     * so none of these touch half-built lists.
     */
    private boolean mIsListCreated = false;
    protected String mDeviceId = "";

    /**
     * Thread whose looper runs mNotificationHandler. All XML reads, saves and the create-list
     * runnable are serialised on it in queue order.
     */
    private HandlerThread mHandlerThread = null;
    private NotificationHandler mNotificationHandler = null;
    /**
     * Scratch field reused by sendMessageReadXML, sendMessageDump and sendMessageSetSettings. Each
     * of them obtains a fresh Message before sending, so no message is sent twice.
     */
    private Message mMessage = null;
    /**
     * The five XML paths are filled by initXmlPath. In this class they are only read again by
     * dumpNotificationData.
     */
    private String mAlertXmlPath = "";
    private String mNormalXmlPath = "";
    private String mMoreXmlPath = "";
    private String mGearXmlPath = "";
    private String mSettingXmlPath = "";
    /**
     * Lazy cache. getNotificationSettings loads it from XML on first use, and
     * setNotificationSettings replaces it before queuing a save.
     */
    private NotificationSettings mNotificationSettings = null;
    /**
     * Wearable apps reported by IUHostManager for this device. It is refreshed on the locale
     * broadcast and stays as it was, or null, when that fetch throws.
     */
    private ArrayList<MyAppsSetup> mMyAppsSetupGearNotiList = null;
    /**
     * The four lists start empty and non-null. setNotificationAppList swaps in the caller's list
     * object, and getNotificationList hands out copies that still share the NotificationApp
     * entries.
     */
    private ArrayList<NotificationApp> mAlertNotiAppList = new ArrayList<NotificationApp>();
    private ArrayList<NotificationApp> mNormalNotiAppList = new ArrayList<NotificationApp>();
    private ArrayList<NotificationApp> mMoreNotiAppList = new ArrayList<NotificationApp>();
    private ArrayList<NotificationApp> mGearNotiAppList = new ArrayList<NotificationApp>();
    /**
     * True from the start of init. It drops to false when the device type cannot be resolved, and
     * again in destroy.
     */
    private boolean mIsInitialized = false;
    private boolean mIsRegisteredBR = false;
    /**
     * Stays -1 until init asks ICHostManager. mInitSettingsRunnable sends nothing while it is -1,
     * and the SCS value switches getAlertNotiAppList to a filtered copy.
     */
    private int mConnectedType = -1;

    // By default, this flag is true. It is turned off when the gear CSC is default-off.
    private boolean mDefault = true;

    /**
     * When true, checkNormalNotification sets the mark of a new normal app from the GLOBAL
     * default-on package list. init clears it together with mDefault for a default-off CSC, and
     * then new normal apps keep the mark given at construction.
     */
    private boolean mDefaultAllOff = true;

    /**
     * setAppMarked forces these ids onto the "missedcall" and "messages" entries of user USERID
     * when the stored id differs.
     */
    private static final int MISSED_CALL_APPID = 100;
    private static final int MESSAGES_APPID = 101;
    private static final int USERID = 0;

    /**
     * True only when the wearable feature value for the messaging key is exactly "1".
     * getDefaultSet then starts one messaging package unmarked.
     */
    private boolean mIsVZWMessageSupported = false;
    /**
     * CSC read from this device's preferences in init. It decides the default-off flags and is
     * passed to XMLUtils when settings are loaded.
     */
    private String mGearCSCcode = "";

    /**
     * Packages that pass isNotificationEnabled and getNotificationInfo without being looked up in
     * any list. The match ignores case.
     */
    private static String[] alwaysAllowedAppArray = { "com.samsung.android.gearfit2plugin", "com.sec.android.GeoLookout", "com.android.systemui" };

    private static final String NUMBER_SYNC_PREF_NAME = "NumberSyncAppsPrefs";

    // Key : real package name, Value : virtual package name.
    private Map<String, String> mVirtualAlertSet = null;
    /**
     * Real-to-virtual name map for normal notifications. Like mVirtualAlertSet, it is only filled
     * on devices where Utils.isSamsungDevice() is true and stays null otherwise, so every reader
     * checks it for null first.
     */
    private Map<String, String> mVirtualNormalSet = null;

    /**
     * Appended to the external storage directory by dumpNotificationFile2GearLog.
     */
    private static final String NS_LIST_FOLDER_PATH = "/log/GearLog/NSList/";

    /**
     * Registered by registerReceiver. The power-connected action is only in the filter on eng
     * builds with NS logging enabled.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (GlobalConst.ACTION_WAPPLIST_LOCALE_UPDATE_FINISHED.equals(action)) {
                // Locale changed
                // Update the notiList according to APP list
                NSHMLog.i(TAG, "ACTION_WAPPLIST_LOCALE_UPDATE_FINISHED - LOCALE_CHANGED");

                try {
                    // If this call throws, the field keeps its previous value, and the null check
                    // below only catches a service that returned null.
                    mMyAppsSetupGearNotiList = IUHostManager.getInstance().getMyAppsSetup(mDeviceId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (mMyAppsSetupGearNotiList != null) {
                    final MyAppsSetup[] myappsLists = new MyAppsSetup[mMyAppsSetupGearNotiList.size()];
                    mMyAppsSetupGearNotiList.toArray(myappsLists);
                    // File path creation
                    String FILE_DIR = StatusUtils.getDataFileDirAsType(context, NSConstants.DATA_XML_GEAR, mDeviceId);
                    NSHMLog.i(TAG, "[loc] FilePath : " + FILE_DIR);
                    // Rewrites the NOTI_GEAR list and its XML from the fresh MyAppsSetup list, so
                    // labels follow the new locale.
                    XMLUtils.updateGearApps(FILE_DIR, mMyAppsSetupGearNotiList, mGearNotiAppList);
                } else {
                    NSHMLog.e(TAG, "BroadcastReceiver() err: mMyAppsSetupGearNotiList null");
                }
            } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                NSHMLog.i(TAG, "ACTION_POWER_CONNECTED");
                // A dump before the lists exist would write partial data, so the request is
                // dropped until createAppList has finished.
                if (isListCreated()) {
                    sendMessageDump();
                } else {
                    // it means the instance are not ready or being created.
                    NSHMLog.i(TAG, "ACTION_POWER_CONNECTED - isListCreated : false");
                }
            }
        }
    };

    /**
     * Kept in a field because SharedPreferences holds change listeners only weakly. An anonymous
     * listener with no other reference could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mNumberSyncPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            NSHMLog.i(TAG, "onSharedPreferenceChanged key " + key);

            // Only the registration key matters here. When it turns "false", workGreyOutApp(false,
            // null) clears grey-out on the number-sync packages and puts back the marks saved
            // before they were greyed out.
            if (key.equals("number_sync_register")) {
                String value = sharedPreferences.getString(key, "false");
                NSHMLog.i(TAG, "value " + value);

                // If numbersync is unregsitered,  restore apps.
                // If numbersync is registered, apps are updated from updateGreyOutApps()
                if (value.equals("false")) {
                    workGreyOutApp(false, null);
                }
            }
        }
    };

    /**
     * Runs on the handler thread after the four read messages queued before it in init. The order
     * matters: createAppList sets mIsListCreated, which updateGreyOutApps' saves and
     * saveAppListAll need, because sendMessageSaveAppList drops saves while the flag is false. The
     * JSON status pass runs last, so the peer sees the final marks.
     */
    private Runnable mCreateAppListRunnable = new Runnable() {
        @Override
        public void run() {
            NSHMLog.i(TAG, "Start CreateAppList runnable!");
            createAppList(mContext);

            updateGreyOutApps();

            saveAppListAll();

            sendAppMarkedStatusWithJSONALL();

        }
    };

    /**
     * Tells the peer the show-while-wearing value once per init. With no stored settings it sends
     * true, the same default getShowWhileWearingGear uses.
     */
    private Runnable mInitSettingsRunnable = new Runnable() {
        @Override
        public void run() {
            // check condition
            NSHMLog.i(TAG, "Start InitSettings runnable!");

            if (mConnectedType != -1) {

                NotificationSettings notificationSettings = getNotificationSettings();

                // Init
                boolean showWhileWearingGear;

                if (notificationSettings == null) {
                    NSHMLog.i(TAG, "getNotificationSettings() null");
                    showWhileWearingGear = true;
                } else {
                    showWhileWearingGear = notificationSettings.getShowWhileWearingGear();
                }

                // Send show-while-wearing-gear setting.
                JSONSender.getInstance().sendNotSecureMessage(JSONUtil.toJSON(JSONUtil.HMMessage.MGR_NOTIFICATION_SHOW_WHILE_WEARING_GEAR_REQ,
                        mDeviceId, showWhileWearingGear).toString());

            }
        }
    };

    /**
     * Carries the CSC and OOBE flag so that handlePrepareAppList can run later on the handler
     * thread with the values read when prepareAppList was called.
     */
    class PrepareAppListRunnable implements Runnable {
        String gearCSC;
        boolean isOOBE;

        PrepareAppListRunnable(String gearCSC, boolean isOOBE) {
            this.gearCSC = gearCSC;
            this.isOOBE = isOOBE;
        }

        @Override
        public void run() {
            handlePrepareAppList(gearCSC, isOOBE);
        }
    }

    /**
     * All set-up, including starting the handler thread and queuing the list reads, happens inside
     * the constructor through init.
     */
    public NotificationManager(String deviceId) {
        init(deviceId);
    }

    /**
     * Guarded by mIsRegisteredBR, so repeated calls never register twice. destroy resets the flag
     * so a later registration is possible.
     */
    private void registerReceiver() {
        NSHMLog.i(TAG, "registerReceiver");
        if (mContext == null) {
            NSHMLog.e(TAG, "registerReceiver - mContext is null");
            return;
        }

        if (mIsRegisteredBR) {
            NSHMLog.i(TAG, "registerReceiver - already registered");
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GlobalConst.ACTION_WAPPLIST_LOCALE_UPDATE_FINISHED);

        // The power-connected trigger for the list dump is only wanted on eng binaries in NS
        // logging mode.
        if (Utils.isEngBin() && DebugUtil.isLoggingMode4NS()) {
            NSHMLog.w(TAG, "registerReceiver - register intent for Logging");
            intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        }

        mContext.registerReceiver(mBroadcastReceiver, intentFilter);
        mIsRegisteredBR = true;
    }

    /**
     * The flags are cleared first so isExistAndMarked and saves stop at once. Once the handler
     * reference is dropped, every sendMessage* call only logs.
     */
    @Override
    public void destroy() {
        mIsListCreated = false;
        mIsInitialized = false;

        if (mHandlerThread != null) {
            // quitSafely exists from API 18. The thread is quit and its reference cleared only on
            // those versions; on older ones the field keeps the thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mHandlerThread.quitSafely();
                mHandlerThread = null;
            }
        }

        if (mNotificationHandler != null) {
            mNotificationHandler = null;
        }

        if (mIsRegisteredBR && (mContext != null)) {
            NSHMLog.i(TAG, "destroy - unregisterReceiver");
            // Unregistering a receiver the context does not know throws IllegalArgumentException.
            // Both that and other runtime failures are logged, and the flag is still cleared.
            try {
                mContext.unregisterReceiver(mBroadcastReceiver);
            } catch (IllegalArgumentException e) {
                NSHMLog.w(TAG, "IllegalArgumentException " + e.toString());
            } catch (RuntimeException e) {
                NSHMLog.w(TAG, "RuntimeException " + e.toString());
            }
            mIsRegisteredBR = false;
        }

        NSHMLog.i(TAG, "instance is destroyed");
    }

    /**
     * Order matters: the handler thread must exist before the read and create messages are queued,
     * and the paths must be set before any XML access.
     */
    private void init(String deviceId) {
        NSHMLog.i(TAG, "init - " + deviceId);

        mContext = HMApplication.getAppContext();
        mDeviceId = deviceId;
        mIsInitialized = true;

        String deviceType = StatusUtils.getDeviceType(deviceId);
        // Without a device type, init returns before the handler exists. mIsInitialized stays
        // false, and every later queuing call on this instance only logs.
        if (deviceType == null) {
            mIsInitialized = false;
            NSHMLog.e(TAG, "NotificationManager() deviceType is null... cannot get deviceType!!");
            return;
        }

        if (Utils.isSamsungDevice()) {
            mVirtualAlertSet = Utils.getVirtualAlert(mContext);
            mVirtualNormalSet = Utils.getVirtualNormal(mContext);
        }

        registerReceiver();

        mHandlerThread = new HandlerThread("NMHandlerThread");
        mHandlerThread.start();

        mNotificationHandler = new NotificationHandler(mHandlerThread.getLooper(), mContext, this, deviceType, deviceId);

        mGearCSCcode = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "bnr_wearableinfoforsamsungapps", "CSC");

        // A default-off CSC turns off both defaults. getDefaultSet then returns false for new
        // apps, and checkNormalNotification stops applying the GLOBAL default-on list.
        if (Utils.isDefaultOff(mGearCSCcode)) {
            mDefault = false;
            mDefaultAllOff = false;
        }

        // flag for VZW messaging
        String vzwMessagingSupport = StatusUtils.getAppFeatureWearable(mDeviceId, "Messaging/SupportVZW+");
        if ("1".equals(vzwMessagingSupport)) {
            mIsVZWMessageSupported = true;
        } else {
            mIsVZWMessageSupported = false;
        }

        // Read once here. A later change of transport is not seen by getAlertNotiAppList or the
        // init settings runnable.
        mConnectedType = ICHostManager.getInstance().getConnectedType(mDeviceId);

        IUHostManager service = IUHostManager.getInstance();
        if (service != null) {
            try {
                mMyAppsSetupGearNotiList = service.getMyAppsSetup(mDeviceId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            NSHMLog.i(TAG, "deviceType = " + deviceType);
        }

        // Per-device-type folder under the app's private files dir. It is created if missing, and
        // the creation result is only logged.
        String basePath = mContext.getFilesDir().getPath() + File.separator + deviceType + File.separator;
        File fileDir = new File(basePath);
        if (!fileDir.exists()) {
            boolean created = fileDir.mkdirs();
            NSHMLog.e(TAG, "base folder [" + fileDir + "] was created = " + created);
        }

        initXmlPath(deviceType);

        // The four list reads are queued before the create-list runnable on the same looper, so
        // each list object is handed to the handler for reading before createAppList merges new
        // apps into it.
        try {
            sendMessageReadXML(NSConstants.NOTI_ALERT, mAlertNotiAppList);
            sendMessageReadXML(NSConstants.NOTI_NORMAL, mNormalNotiAppList);
            sendMessageReadXML(NSConstants.NOTI_MORE, mMoreNotiAppList);
            sendMessageReadXML(NSConstants.NOTI_GEAR, mGearNotiAppList);

            sendMessageCreateAppList();

            // Send the show-while-wearing-gear setting to peer.
            sendMessageInitSettings();
        } catch (Exception e) {
            NSHMLog.e(TAG, "Exception while init thread");
            e.printStackTrace();
        }

        // Registers the number-sync listener for one carrier only. It runs after the handler
        // set-up but does not depend on it.
        initNumberSyncOnlyATT();
    }

    /**
     * Each list type and the settings file get their own XML path, resolved per device type by
     * XMLUtils.
     */
    private void initXmlPath(String deviceType) {
        NSHMLog.i(TAG, "initXmlPath()");

        mAlertXmlPath = XMLUtils.getXmlFilePath(NSConstants.NOTI_ALERT, deviceType);
        mNormalXmlPath = XMLUtils.getXmlFilePath(NSConstants.NOTI_NORMAL, deviceType);
        mMoreXmlPath = XMLUtils.getXmlFilePath(NSConstants.NOTI_MORE, deviceType);
        mGearXmlPath = XMLUtils.getXmlFilePath(NSConstants.NOTI_GEAR, deviceType);
        mSettingXmlPath = XMLUtils.getXmlFilePath(NSConstants.NOTI_SETTINGS, deviceType);
    }

    private void initNumberSyncOnlyATT() {

        // The sales code system property decides whether number-sync preference changes are
        // tracked at all.
        final String salesCode = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");

        NSHMLog.i(TAG,"salesCode " + salesCode);
        // The comparison ignores case. Only a match registers the listener on the shared
        // "PrefSettings" file.
        if ( salesCode.equalsIgnoreCase("ATT") ) {

            SharedPreferences mp = mContext.getSharedPreferences("PrefSettings", Context.MODE_PRIVATE);
            mp.registerOnSharedPreferenceChangeListener(mNumberSyncPrefListener);
        }
    }

    /**
     * Stores the mark of a number-sync app under its app id as a string key. apply() writes it in
     * the background; apps outside isNumberSyncApp are ignored.
     */
    private void numberSyncStoreAppState(SharedPreferences mp, NotificationApp app) {

        SharedPreferences.Editor editor = mp.edit();


        if ( isNumberSyncApp(app) ) {

            editor.putBoolean(String.valueOf(app.getAppId()), app.getMark());
            editor.apply();
        }
    }

    /**
     * Replays every stored key as an app id. Each key must parse as an int and each value must be
     * a Boolean, the shape numberSyncStoreAppState writes. Example: key "101" with true calls
     * setAppMarked(101, true, true), which can match the "messages" entry through its forced id.
     */
    private void numberSyncRestoreAppState(SharedPreferences mp) {

        Map<String, ?> keys = mp.getAll();

        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            setAppMarked(Integer.parseInt(entry.getKey()), (boolean)entry.getValue(), true);
        }
    }

    /**
     * Exact, case-sensitive match on the package name against the four virtual names used by
     * number sync.
     */
    private boolean isNumberSyncApp(NotificationApp app) {

        // Virtual package names handled by number sync
        String numberSyncPkgs[] = {
                "call",
                "missedcall",
                "messages",
                "voicemail"
        };

        HashSet<String> set = new HashSet<String>(Arrays.asList(numberSyncPkgs));

        return set.contains(app.getPackageName());

    }

    /**
     * Builds a new NotificationApp each call, marked true with the predefined id of the package.
     * It is never added to a list, so changes to it are not saved.
     */
    private NotificationApp getNotificationAppIfAlwaysAllowed(String packageName){

        NotificationApp app = null;

        for(String allowedPackage : alwaysAllowedAppArray) {
            if (allowedPackage.equalsIgnoreCase(packageName)){

                String appName = Utils.getLocaleApplicationLabel(mContext, allowedPackage);
                app = new NotificationApp( allowedPackage, appName, NotificationApp.DEFAULT_MAX_BYTE, true);
                app.setAppId(Utils.getPredefinedAppId(packageName));

                break;
            }
        }

        return app;
    }

    /**
     * The caller's list object becomes the live list, so later edits to it show up here. The save
     * is only queued once the lists are created, and an unknown type is only logged.
     */
    @Override
    public void setNotificationAppList(final int notiType, final ArrayList<NotificationApp> notiAppList) {
        NSHMLog.i(TAG, "setNotificationAppList " + TypeUtil.getString(notiType));

        try {
            switch (notiType) {
                case NSConstants.NOTI_NORMAL:
                    mNormalNotiAppList = notiAppList;
                    sendMessageSaveAppList(NSConstants.NOTI_NORMAL, notiAppList);
                    break;

                case NSConstants.NOTI_MORE:
                    mMoreNotiAppList = notiAppList;
                    sendMessageSaveAppList(NSConstants.NOTI_MORE, notiAppList);
                    break;

                case NSConstants.NOTI_ALERT:
                    mAlertNotiAppList = notiAppList;
                    sendMessageSaveAppList(NSConstants.NOTI_ALERT, notiAppList);
                    break;

                case NSConstants.NOTI_GEAR:
                    mGearNotiAppList = notiAppList;
                    sendMessageSaveAppList(NSConstants.NOTI_GEAR, notiAppList);
                    break;

                default:
                    NSHMLog.e(TAG, "never enter here. warning!!");
                    break;
            }
        } catch (Exception e) {
            NSHMLog.e(TAG, "Exception while saving app list");
            e.printStackTrace();
        }
    }

    /**
     * The object is cached before the save is queued, so readers see the new values at once,
     * before the XML is written.
     */
    @Override
    public void setNotificationSettings(NotificationSettings notificationSettings) throws Exception {
        this.mNotificationSettings = notificationSettings;
        sendMessageSetSettings(notificationSettings);
    }

    /**
     * XMLUtils builds the settings from the stored file and the CSC. If that yields null, the next
     * call tries again.
     */
    @Override
    public NotificationSettings getNotificationSettings() {
        if (mNotificationSettings == null) {
            mNotificationSettings = XMLUtils.getNotificationSettings(mContext, mGearCSCcode, mSettingXmlPath);
        }

        return mNotificationSettings;
    }

    /**
     * On an SCS connection it returns a new list without the apps Utils.isSCSExcludeApp rejects.
     * Otherwise it returns the live list itself, or null.
     */
    private ArrayList<NotificationApp> getAlertNotiAppList() {

        if (mAlertNotiAppList != null) {
            NSHMLog.i(TAG, "getAlertNotiAppList, size = " + mAlertNotiAppList.size());

            if (mConnectedType == GlobalConst.CONNECT_TYPE_SCS) {
                ArrayList<NotificationApp> _mAlertNotiAppList = new ArrayList<NotificationApp>();
                NSHMLog.e(TAG, "getAlertNotiAppList, connected type is SCS");

                for (NotificationApp notificationApp : mAlertNotiAppList){
                    if(!Utils.isSCSExcludeApp(notificationApp)) {
                        _mAlertNotiAppList.add(notificationApp);
                    } else {
                        NSHMLog.i(TAG, "getAlertNotiAppList, app \"" + notificationApp.getPackageName() + "\" is excluded.");
                    }
                }
                return _mAlertNotiAppList;
            }

        } else {
            NSHMLog.e(TAG, "getAlertNotiAppList, mAlertNotiAppList is NULL");
        }

        return mAlertNotiAppList;
    }

    private ArrayList<NotificationApp> getNormalNotiAppList() {

        if (mNormalNotiAppList != null) {
            NSHMLog.i(TAG, "getNormalNotiAppList, size = " + mNormalNotiAppList.size());
        } else {
            NSHMLog.e(TAG, "getNormalNotiAppList, mNormalNotiAppList is NULL");
        }

        return mNormalNotiAppList;
    }

    private ArrayList<NotificationApp> getGearNotiAppList() {

        if (mGearNotiAppList != null) {
            NSHMLog.i(TAG, "getGearNotiAppList, size = " + mGearNotiAppList.size());
        } else {
            NSHMLog.e(TAG, "getGearNotiAppList, mGearNotiAppList is NULL");
        }

        return  mGearNotiAppList;
    }

    private ArrayList<NotificationApp> getMoreNotiAppList() {

        if (mMoreNotiAppList != null) {
            NSHMLog.i(TAG, "getMoreNotiAppList, size = " + mMoreNotiAppList.size());
        } else {
            NSHMLog.e(TAG, "getMoreNotiAppList, mMoreNotiAppList is NULL");
        }

        return mMoreNotiAppList;
    }

    @Override
    public boolean isListCreated() {
        return mIsListCreated;
    }

    /**
     * Looks in the NOTI_GEAR, normal, more and alert lists in that order and stops at the first
     * list holding the id. The result only says whether some entry was updated.
     */
    @Override
    public boolean setAppMarked(int appID, boolean marked, boolean needUpdateListItem) {
        NotificationApp app = setAppMarked(NSConstants.NOTI_GEAR, appID, marked, needUpdateListItem);

        if (app == null) {
            app = setAppMarked(NSConstants.NOTI_NORMAL, appID, marked, needUpdateListItem);
        }

        if (app == null) {
            app = setAppMarked(NSConstants.NOTI_MORE, appID, marked, needUpdateListItem);
        }

        if (app == null) {
            app = setAppMarked(NSConstants.NOTI_ALERT, appID, marked, needUpdateListItem);
        }

        return (app != null);
    }

    /**
     * Both names are trimmed before comparing, and only the first matching entry is changed. The
     * result only tells whether the NOTI_GEAR list exists: it is true even when no package
     * matched.
     */
    @Override
    public boolean setGearAppMarked(String appPkgName, boolean marked) {

        if(mGearNotiAppList!= null) {
            String pkgName = appPkgName.trim();
            for (NotificationApp app : mGearNotiAppList) {
                if (app.getPackageName().trim().equals(pkgName)) {
                    NSHMLog.i(TAG, "setAppMarked app:" + app.getLabel() + "packagename: " +
                            app.getPackageName() + " marked:" + marked + ", old mark: " + app.getMark());
                    app.setMark(marked);

                    // The mark-change notice goes out with the untrimmed name the caller passed.
                    Utils.notifyGearAppMarkStateUpdated(mContext, appPkgName, marked);

                    try {
                        sendMessageSaveAppList(NSConstants.NOTI_GEAR, mGearNotiAppList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Alert, more and normal entries go through checkAndSendJson. The NOTI_GEAR entries instead
     * get block or unblock broadcasts.
     */
    @Override
    public void markAll(boolean marked) {

        NSHMLog.i(TAG, "markAll() - " + marked);

        markAll(NSConstants.NOTI_ALERT, marked);

        markAll(NSConstants.NOTI_MORE, marked);

        markAll(NSConstants.NOTI_NORMAL, marked);

        markAllGearApps(marked);
    }

    /**
     * getNotificationList returns a copy that shares the NotificationApp objects. Marking through
     * it changes the live entries, and the live mGearNotiAppList is what gets saved.
     */
    private void markAllGearApps(boolean marked) {

        NSHMLog.i(TAG, "markAllGearApps" + "(marked: " + marked + ")");
        Intent intent = null;

        ArrayList<NotificationApp> gearAppsList = getNotificationList(NSConstants.NOTI_GEAR, false /*needSorting*/);

        for (NotificationApp app : gearAppsList) {
            // The broadcast only goes out for entries whose mark actually changes, but every entry
            // is re-marked with the UI origin.
            if(app.getMark() != marked) {
                if (marked) {
                    intent = new Intent("android.intent.action.GEAR_APP_UNBLOCKED_FROM_GM");
                } else {
                    intent = new Intent("android.intent.action.GEAR_APP_BLOCKED_FROM_GM");
                }

                NSHMLog.i(TAG, "[NOTI_GEAR] send intent....");
                intent.putExtra("package_name", app.getPackageName());
                intent.putExtra("application_name", app.getLabel());

                BroadcastHelper.sendBroadcast(mContext, intent);
            }
            app.setMarkFromWhere(marked, NSConstants.NS_MARKED_FROM_WHEARE_UI);
        }

        sendMessageSaveAppList(NSConstants.NOTI_GEAR, mGearNotiAppList);
    }

    /**
     * The save is queued with the copy. It holds the same entries as the live list, so the written
     * file matches the stored state as long as the list is not replaced meanwhile.
     */
    private void markAll(int notiType, boolean marked) {

        ArrayList<NotificationApp> notiAppList = getNotificationList(notiType, false /*needSorting*/);

        for (NotificationApp app : notiAppList) {
            app.setMarkFromWhere(marked, NSConstants.NS_MARKED_FROM_WHEARE_UI);

            checkAndSendJson(app);
        }

        try {
            sendMessageSaveAppList(notiType, notiAppList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order: update the mark, send a peer status if the package is tracked, tell the UI, then
     * queue the save of the given list.
     */
    private void updateMarkStatus(NotificationApp app, int notiType, boolean marked, boolean needUpdateListItem, ArrayList<NotificationApp> notiAppList) {

        NSHMLog.i(TAG, "updateMarkStatus - " + app.getLabel() + " / " + app.getPackageName() + " / " + marked + " / " + needUpdateListItem + " / oldMark: " + app.getMark());
        app.setMark(marked);

        checkAndSendJson(app);

        Utils.notifyListItemUpdated(mContext, app.getAppId(), marked, needUpdateListItem);

        try{
             sendMessageSaveAppList(notiType, notiAppList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Searches a copy of one list by app id. The "missedcall" and "messages" entries of user 0
     * also match ids 100 and 101 even when stored with another id, and their id is rewritten.
     * Example: appID 100 and a "missedcall" entry with id 40000 makes that entry's id 100, and
     * then it is marked. The first entry that matches in list order wins.
     */
    private NotificationApp setAppMarked(int notiType, int appID, boolean marked, boolean needUpdateListItem) {

        NSHMLog.i(TAG, "setAppMarked -- notiType: " + notiType + " appID: " + appID + " marked: " + marked);
        ArrayList<NotificationApp> notiAppList = getNotificationList(notiType, false /*needSorting*/);

        NotificationApp app = null;

        if (notiAppList != null) {
            NSHMLog.i(TAG, "setAppMarked -- appList not null");
            for (NotificationApp item : notiAppList) {
                NSHMLog.i(TAG, "setAppMarked -- packageName : " + item.getPackageName() + " / getAppID : " + item.getAppId());
                if (item.getAppId() == appID) {

                    NSHMLog.i(TAG, "setAppMarked -- appID matches");

                    app = item;

                    updateMarkStatus(app, notiType, marked, needUpdateListItem, notiAppList);

                    break;
                } else if (appID == MISSED_CALL_APPID && item.getPackageName().equalsIgnoreCase("missedcall") && item.getUserId() == USERID) {
                    NSHMLog.i(TAG, "setAppMarked -- missedcall appID did not match. Forcing to match.");
                    item.setAppId(MISSED_CALL_APPID);
                    app = item;

                    updateMarkStatus(app, notiType, marked, needUpdateListItem, notiAppList);

                    break;

                } else if(appID == MESSAGES_APPID && item.getPackageName().equalsIgnoreCase("messages") && item.getUserId() == USERID) {
                    NSHMLog.i(TAG, "setAppMarked -- messages appID did not match. Forcing to match.");
                    item.setAppId(MESSAGES_APPID);

                    app = item;

                    updateMarkStatus(app, notiType, marked, needUpdateListItem, notiAppList);

                    break;

                } else {
                    NSHMLog.i(TAG, "setAppMarked -- appID does not match");
                }
            }
        } else {
            NSHMLog.i(TAG, "setAppMarked -- appList is null");
        }

        return app;
    }

    /**
     * String.hashCode of a fixed prefix plus the package name. It can be any int, including a
     * negative one, and is not probed against the other lists.
     */
    private int generateGearAppID(NotificationApp packageInfo) {
        return ("Tizen" + packageInfo.getPackageName()).hashCode();
    }

    /**
     * Derives an id from the package name hash, with the user id appended for non-owner users. It
     * then steps up past ids already held in the alert, normal or more lists.
     */
    private int generateAppID(NotificationApp packageInfo) {

        int hashId = 0;

        if (packageInfo.getUserId() == 0) {
            hashId = packageInfo.getPackageName().hashCode();
        } else {
            String temp = packageInfo.getPackageName() + packageInfo.getUserId();
            hashId = temp.hashCode();
        }

        // Java's % keeps the sign of the dividend, so hashId % 32517 lies in -32516..32516 and
        // appId in 501..65533. Example: hash 97 gives 97 + 33017 = 33114; hash -40000 gives -7483
        // + 33017 = 25534.
        int appId = (hashId % 32517) + 32767 + 250;

        // probe the next id while it is already used in any notification app list
        while (Utils.isExistAppId(mAlertNotiAppList, packageInfo, appId)
                || Utils.isExistAppId(mNormalNotiAppList, packageInfo, appId)
                || Utils.isExistAppId(mMoreNotiAppList, packageInfo, appId)) {
            // Probing counts up to 65535 and then wraps to 250, so the loop ends as long as some
            // id in that range is free.
            if (appId < 65535)
                appId++;
            else
                appId = 250;
        }

        return appId;
    }

    /**
     * A max byte of Integer.MAX_VALUE marks a wearable app built by createGearAppList, which gets
     * the hash-only id. Owner-user apps use the predefined id when there is one; -1 means none,
     * and then, like for every other user, an id is generated.
     */
    private int getAppId(NotificationApp packageInfo) {

        int appId = 0;
        if (packageInfo.getMaxByte() == Integer.MAX_VALUE) {
            appId = generateGearAppID(packageInfo);
        } else {
            if (packageInfo.getUserId() == 0)
                appId = Utils.getPredefinedAppId(packageInfo.getPackageName());
            else
                appId = -1;

            if (appId == -1) {
                appId = generateAppID(packageInfo);
            }
        }

        return appId;
    }

    /**
     * Works on a copy of the list, then installs it through setNotificationAppList, which replaces
     * the live list and queues a save. notiType must be a single type: a combined value reaches
     * the default branch there and the merged copy is not stored.
     */
    @Override
    public void addToList(int notiType, NotificationApp app) {

        NSHMLog.i(TAG, "addToList from External : " + app.getPackageName());
        ArrayList<NotificationApp> notiAppList = getNotificationList(notiType, false /*needSorting*/);
        addToList(notiAppList, app);
        setNotificationAppList(notiType, notiAppList);
    }

    /**
     * isExist stays true only when no entry has the same package and user. Then the app gets an id
     * and is appended. A matching entry instead gets the new label and, for a wearable app with no
     * icon name yet, the new icon name.
     */
    private void addToList(ArrayList<NotificationApp> notiAppList, NotificationApp app) {

        Iterator<NotificationApp> iterator = notiAppList.iterator();
        boolean isExist = true;

        try {
            while (iterator.hasNext()) {
                NotificationApp item = iterator.next();

                // check if application doesn't exist in notification app list
                if (app.getPackageName().equals(item.getPackageName()) && app.getUserId() == item.getUserId()) {
                    isExist = false;

                    // update app label
                    if (!app.getLabel().equals(item.getLabel())) {
                        item.setLabel(app.getLabel());
                    }

                    // [gearapp] update gear icon file name
                    if (item.getMaxByte() == Integer.MAX_VALUE
                            && (item.getGearIconImageFileName() == null || item.getGearIconImageFileName().length() == 0)) {
                        NSHMLog.i(TAG, "[gearapp] reload icon for " + app.getPackageName() + " : " + app.getGearIconImageFileName());
                        item.setGearIconImageFileName(app.getGearIconImageFileName());
                    }
                }
            }

            if (isExist) {
                NSHMLog.w(TAG, "addToList : " + app.getPackageName());
                app.setAppId(getAppId(app));
                notiAppList.add(app);
            }
        } catch (ConcurrentModificationException cme) {
            NSHMLog.w(TAG, "Not add - " + app.getPackageName());
            NSHMLog.w(TAG, cme.toString());
        }
    }

    /**
     * Order: wearable apps, then normal apps, then the more list with virtual recovery. The flag
     * is set last, so lookups and saves wait for all three.
     */
    private void createAppList(Context context) {
        NSHMLog.i(TAG, "createAppList with array iteration");

        createGearAppList();

        createNormalAppList(context);

        createAppListFromPackageManager(context);

        NSHMLog.i(TAG, "set flag mIsListCreated to true");
        mIsListCreated = true;
    }

    /**
     * Only MyAppsSetup entries with the notification privilege are added. They get max byte
     * Integer.MAX_VALUE, which getAppId reads as a wearable app, and start marked true.
     */
    private void createGearAppList() {

        ArrayList<NotificationApp> gearNotiListApp = null;

        if (getGearNotiAppList() == null)
            gearNotiListApp = new ArrayList<NotificationApp>();
        else
            gearNotiListApp = getGearNotiAppList();

        if (mMyAppsSetupGearNotiList != null) {
            final MyAppsSetup[] myappsLists = new MyAppsSetup[mMyAppsSetupGearNotiList.size()];
            MyAppsSetup[] myapps = mMyAppsSetupGearNotiList.toArray(myappsLists);

            for (MyAppsSetup item : myapps) {
                if (item != null && item.getNotiPrivilege()) {
                    NSHMLog.i(TAG, "[wapps adding] " + item.getName() + ", icon name : " + item.getImageName());
                    NotificationApp notiApp = new NotificationApp(item.getPackageName(), item.getName(), Integer.MAX_VALUE, true, item.getImageName());
                    addToList(gearNotiListApp, notiApp);
                    NSHMLog.i(TAG, "gearNotiListApp size: " + gearNotiListApp.size());
                }
            }
        } else {
            NSHMLog.e(TAG, "createGearAppList() err: mMyAppsSetupGearNotiList null");
        }
    }

    /**
     * Builds the normal list only where Utils.isSamsungDevice() is true. Each candidate package is
     * confirmed again and may be renamed to a virtual name by checkNormalNotification before being
     * merged. A package that has vanished is skipped.
     */
    private void createNormalAppList(Context context) {

        if (Utils.isSamsungDevice() == false) {
            NSHMLog.i(TAG, "createNormalAppList() - non samsung device");
            return;
        }

        List<PackageInfo> appList = Utils.getListOfApplicableAppsForNormalNotifications(context);

        if (mNormalNotiAppList == null) {
            mNormalNotiAppList = new ArrayList<NotificationApp>();
            NSHMLog.w(TAG, "createNormalAppList - mNormalNotiAppList is null");
        }

        NSHMLog.i(TAG, "createNormalAppList size : " + mNormalNotiAppList.size());

        if (appList == null) {
            return;
        }

        for (PackageInfo packageInfo : appList) {
            String packageName = packageInfo.packageName;

            try {
                if (Utils.isNormalApp(context, packageName)) {

                    ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                    String appName = context.getPackageManager().getApplicationLabel(appInfo).toString();

                    NotificationApp notiApp = new NotificationApp(packageName, appName,
                            NotificationApp.DEFAULT_MAX_BYTE, getDefaultSet(packageName));

                    // Returns the stored entry when one exists, so addToList then only refreshes
                    // its label; a new app carries the mark chosen inside checkNormalNotification.
                    NotificationApp normalApp = checkNormalNotification(notiApp, false);
                    if (normalApp != null) {
                        addToList(mNormalNotiAppList, normalApp);
                        NSHMLog.i(TAG, "createNormalAppList - addToList");
                    }
                    NSHMLog.i(TAG, "createNormalAppList - " + notiApp.getPackageName());
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the first matching bit in the order MORE, NORMAL, ALERT, NOTI_GEAR picks the list.
     * Normal and alert lookups first swap a real package for its virtual name. Example: an alert
     * query for a package mapped to "call" returns "call" if that entry exists, and null
     * otherwise.
     */
    @Override
    public String isContainsPackage(int notiType, String packageName) {

        ArrayList<NotificationApp> notiAppList = null;
        String pkgName = packageName;

        if ((notiType & NSConstants.NOTI_MORE) == NSConstants.NOTI_MORE) {
            notiAppList = mMoreNotiAppList;
        } else if ((notiType & NSConstants.NOTI_NORMAL) == NSConstants.NOTI_NORMAL) {
            notiAppList = mNormalNotiAppList;

            if (mVirtualNormalSet != null) {
                String virtualName = mVirtualNormalSet.get(packageName);
                pkgName = ((virtualName != null) ? virtualName : packageName);
            }
        } else if ((notiType & NSConstants.NOTI_ALERT) == NSConstants.NOTI_ALERT) {
            notiAppList = mAlertNotiAppList;

            if (mVirtualAlertSet != null) {
                String alertName = mVirtualAlertSet.get(packageName);
                pkgName = ((alertName != null) ? alertName : packageName);
            }
        } else if ((notiType & NSConstants.NOTI_GEAR) == NSConstants.NOTI_GEAR){
            notiAppList = mGearNotiAppList;
        }

        return (Utils.isContainsPackage(notiAppList, pkgName)) ? pkgName : null;
    }

    /**
     * An alert mapping wins over a normal one. The result is true whenever a mapping exists, even
     * if the virtual entry is already there, so the caller never adds the real package to the more
     * list. A recovered entry starts marked with the recovery origin.
     */
    private boolean recoveryAlertNormalFromPM(Context context, String packageName) {

        if (Utils.isSamsungDevice()) {

            String virtualNameAlert = (mVirtualAlertSet != null) ? mVirtualAlertSet.get(packageName) : null;
            String virtualNameNormal = (mVirtualNormalSet != null) ? mVirtualNormalSet.get(packageName) : null;

            if (virtualNameAlert != null) {

                NSHMLog.i(TAG, "virtualAlertSet : " + packageName + " / " + virtualNameAlert);
                if (!Utils.isContainsPackage(mAlertNotiAppList, virtualNameAlert)) {
                    NSHMLog.w(TAG, "getAlertNotiAppList does not have this. must be added - " + packageName);
                    NotificationApp alertApp =
                            createVirtualApp(context, virtualNameAlert, true);
                    alertApp.setMarkFromWhere(true/*marked*/, NSConstants.NS_MARKED_FROM_WHEARE_RECOVERY);
                    addToList(mAlertNotiAppList, alertApp);
                }
                return true;

            } else if (virtualNameNormal != null) {

                NSHMLog.i(TAG, "virtualNormalName : " + packageName + " / " + virtualNameNormal);
                if (!Utils.isContainsPackage(mNormalNotiAppList, virtualNameNormal)) {
                    NSHMLog.w(TAG, "mNormalNotiAppList does not have this. must be added - " + packageName);

                    NotificationApp name = createVirtualApp(context, virtualNameNormal, true);
                    name.setMarkFromWhere(true/*marked*/, NSConstants.NS_MARKED_FROM_WHEARE_RECOVERY);
                    addToList(mNormalNotiAppList, name);
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Makes sure "call" is in the alert list and "missedcall" in the normal list, plus "voicemail"
     * in the normal list where voicemail is supported. Each missing entry is created marked with
     * the recovery origin.
     */
    private void recoveryCallApps(Context context) {

        if (Utils.isSamsungDevice()) {

            NSHMLog.i(TAG, "recoveryCallApps : check [incomming / missed call/ voice mail]");
            if (!Utils.isContainsPackage(mAlertNotiAppList, "call")) {
                NSHMLog.w(TAG, "VIRTUAL_PACKAGENAME_CALL is not exist : com.android.phone");
                NotificationApp name = createVirtualApp(context, "call", true);
                name.setMarkFromWhere(true/*marked*/, NSConstants.NS_MARKED_FROM_WHEARE_RECOVERY);
                addToList(mAlertNotiAppList, name);
            }

            if (!Utils.isContainsPackage(mNormalNotiAppList, "missedcall")) {
                NSHMLog.w(TAG, "VIRTUAL_PACKAGENAME_MISSEDCALL is not exist : com.android.phone");
                NotificationApp name = createVirtualApp(context, "missedcall", true);
                name.setMarkFromWhere(true/*marked*/, NSConstants.NS_MARKED_FROM_WHEARE_RECOVERY);
                addToList(mNormalNotiAppList, name);
            }

            if (Utils.isVoiceMailSupported(context)) {
                if (!Utils.isContainsPackage(mNormalNotiAppList, "voicemail")) {
                    NSHMLog.w(TAG, "VIRTUAL_PACKAGENAME_VOICEMAIL is not exist : com.android.phone");
                    NotificationApp name = createVirtualApp(context, "voicemail", true);
                    name.setMarkFromWhere(true/*marked*/, NSConstants.NS_MARKED_FROM_WHEARE_RECOVERY);
                    addToList(mNormalNotiAppList, name);
                }
            }
        }
    }

    /**
     * The label comes from Utils.getLocaleApplicationLabel for the virtual name, and the max byte
     * is the default.
     */
    private NotificationApp createVirtualApp(Context context, String virtualPkgName, boolean defaultSet) {

        NSHMLog.i(TAG, "createVirtualApp : " + virtualPkgName + "/" +  Utils.getLocaleApplicationLabel(context, virtualPkgName));
        NotificationApp name = new NotificationApp(virtualPkgName,
                Utils.getLocaleApplicationLabel(context, virtualPkgName),
                NotificationApp.DEFAULT_MAX_BYTE, defaultSet);

        return name;
    }

    /**
     * Builds the more list. Call recovery runs first, then each resolved app is either routed to
     * its virtual alert or normal entry, skipped, relabelled if already present, or added. The
     * extra CMAS entry, other-user apps and non-vendor extras are merged afterwards.
     */
    private void createAppListFromPackageManager(Context context) {

        if (Utils.isSamsungDevice()) {
            recoveryCallApps(context);
        }

        ArrayList<NotificationApp> notiAppList = null;

        if (getMoreNotiAppList() == null) {
            notiAppList = new ArrayList<NotificationApp>();
        } else
            notiAppList = getMoreNotiAppList();

        String packageName;
        String appName;
        NotificationApp notificationApp;

        List<ResolveInfo> appList = Utils.getListOfApplicableApps(context);
        if (appList != null) {
            for (ResolveInfo element : appList) {
                if (element.activityInfo != null) {
                    packageName = element.activityInfo.applicationInfo.packageName;
                    appName = element.activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                } else if (element.serviceInfo != null) {
                    packageName = element.serviceInfo.applicationInfo.packageName;
                    appName = element.serviceInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                } else {
                    appName = "";
                    packageName = "";
                    NSHMLog.i(TAG, "Neither activity or Service");
                }
                NSHMLog.i(TAG, "createAppListFromPackageManager() checking for pkg: " + packageName + ", label: " + appName);

                notificationApp = new NotificationApp(packageName, appName, NotificationApp.DEFAULT_MAX_BYTE, getDefaultSet(packageName));

                if (recoveryAlertNormalFromPM(context, packageName)) {

                    NSHMLog.i(TAG, "Found pkg in Alert / Normal NSHMLog.c.");

                } else {
                    // skip duplicated and not wanted
                    if (Utils.isExcludeApp(notificationApp) || Utils.isExistApp(mNormalNotiAppList, packageName) != null) {
                        NSHMLog.i(TAG, "exclude app / already in normal list");
                    } else {
                        if (!updateAppIfExists(context, notificationApp, notiAppList)) {
                            // non-duplicated
                            addToList(notiAppList, notificationApp);
                        }
                    }
                }
            }
        }

        // for CMAS
        notificationApp = NotiAppListUtil.getCmasApp(mContext);
        if (notificationApp != null) {
            NSHMLog.i(TAG, "createAppListFromPackageManager() - cmasApp: " + notificationApp);

            if (!updateAppIfExists(context, notificationApp, notiAppList)) {
                // non-duplicated
                addToList(notiAppList, notificationApp);
            }
        }

        updateMoreAppListForKnox(context, notiAppList);

        updateMoreAppListForNonSamsung(context, notiAppList);
    }
    /**
     * Adds apps of every user id except 0, only on API 21 or higher and where
     * Utils.isSamsungDevice() is true. A package with a virtual name gets that name's localised
     * label. An entry for the same package and user is relabelled; otherwise a new entry with the
     * user id is added, which makes getAppId generate an id from name plus user.
     */
    private void updateMoreAppListForKnox(Context context, ArrayList<NotificationApp> notiAppList) {

        if (Utils.isSamsungDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Map<String, String> appWithVirtualNameMap = Utils.prepareVirtualNameAppMap(context);
            Set<String> appWithVirtualNameSet = appWithVirtualNameMap.keySet();

            for (Integer userIdValue : Utils.getUserIds(context)) {
                int userId = userIdValue;

                // User 0 apps are already handled by the caller's loop.
                if ( userId == 0 ) {
                    // user 0 is added in createAppListFromPackageManager().
                    continue;
                }

                NSHMLog.i(TAG, "Get applications for user : " + userId);
                List<ResolveInfo> appList = Utils.getListOfApplicableApps(context, userId);
                String packageName;
                String appName;
                NotificationApp notificationApp;

                if ( appList != null ) {

                    for(ResolveInfo element : appList){

                        packageName = element.activityInfo.applicationInfo.packageName;

                        if ( appWithVirtualNameSet.contains(packageName) ) {

                            NSHMLog.i(TAG, "Found, App with virtual name added in knox: " + packageName);
                            appName = Utils.getLocaleApplicationLabel(mContext, appWithVirtualNameMap.get(packageName));

                        } else {
                            appName = element.activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                        }

                        notificationApp = new NotificationApp(userId, packageName, appName, NotificationApp.DEFAULT_MAX_BYTE, getDefaultSet(packageName));
                        NSHMLog.i(TAG, "pkg : " + packageName + " label : " + appName);

                        if (!Utils.isKnoxExcludeApp(notificationApp)) {

                            NotificationApp app = Utils.isExistApp(notiAppList, notificationApp.getPackageName(), userId);
                            if ( app != null ) {
                                app.setLabel(appName);  //   update again for diff locale
                            } else {
                                addToList( notiAppList, notificationApp);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs only where Utils.isSamsungDevice() is false. On one manufacturer it adds an MMS service
     * package, and it always tries the phone package. Both start marked true whatever mDefault
     * says, and a missing package is logged and skipped.
     */
    private void updateMoreAppListForNonSamsung(Context context, ArrayList<NotificationApp> notiAppList) {

        if (Utils.isSamsungDevice() == false) {
            NotificationApp notificationApp;
            PackageManager packageManager = context.getPackageManager();
            String packageLabel;

            try {
                if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
                    NSHMLog.i(TAG, "[vivo] detected - add mms service app to list");
                    ApplicationInfo mmsService = packageManager.getApplicationInfo("com.android.mms.service", 0);
                    packageLabel = packageManager.getApplicationLabel(mmsService).toString();
                    notificationApp = new NotificationApp("com.android.mms.service", packageLabel,
                            NotificationApp.DEFAULT_MAX_BYTE, true);

                    if (!updateAppIfExists(context, notificationApp, notiAppList)) {
                        addToList(notiAppList, notificationApp);
                    }
                }
            } catch (PackageManager.NameNotFoundException nnfe) {
                NSHMLog.e(TAG, "updateMoreAppListForNonSamsung() - exception getting app: com.android.mms.service");
                nnfe.printStackTrace();
            }

            try {
                ApplicationInfo phoneapp = packageManager.getApplicationInfo("com.android.phone", 0);
                packageLabel = packageManager.getApplicationLabel(phoneapp).toString();
                notificationApp = new NotificationApp("com.android.phone", packageLabel, NotificationApp.DEFAULT_MAX_BYTE, true);

                NSHMLog.i(TAG, "updateMoreAppListForNonSamsung() - add com.android.phone to list");
                if (!updateAppIfExists(context, notificationApp, notiAppList)) {
                    addToList(notiAppList, notificationApp);
                }
            } catch (PackageManager.NameNotFoundException nnfe) {
                NSHMLog.e(TAG, "updateMoreAppListForNonSamsung() - exception getting app: com.android.phone");
                nnfe.printStackTrace();
            }

        }
    }

    /**
     * Only an owner-user entry counts. When one exists, its label is refreshed and the caller must
     * not add the new object.
     */
    private boolean updateAppIfExists(Context context, NotificationApp notificationApp, ArrayList<NotificationApp> notiAppList) {

        // check duplication by pre-loaded list (XML)
        NotificationApp app = Utils.isExistApp(notiAppList, notificationApp.getPackageName(), 0 /*userId*/);
        if (app != null) {
            // update new app label
            updateAppNameForNotificationApp(context, app);
            return true; // exists
        }

        return false; // non-duplicated
    }

    // if mIsVZWMessageSupported == true, VZW Messaging's default status will be OFF.
    // Otherwise, VZW Messaging's default status will be mDefault.
    @Override
    public boolean getDefaultSet(String packageName) {
        if (mIsVZWMessageSupported && packageName.equalsIgnoreCase("com.verizon.messaging.vzmsgs")) {
            return false;
        } else {
            return mDefault;
        }
    }

    /**
     * Posts to the handler thread and only logs when init failed or destroy has run.
     */
    private void sendMessageInitSettings() {

        if (mNotificationHandler != null) {
            mNotificationHandler.post(mInitSettingsRunnable);
        } else {
            NSHMLog.e(TAG, "mNotificationHandler is null");
        }
    }

    private void sendMessageCreateAppList() {

        if (mNotificationHandler != null) {
            mNotificationHandler.post(mCreateAppListRunnable);
        } else {
            NSHMLog.e(TAG, "mNotificationHandler is null");
        }
    }

    /**
     * The message carries the list reference, not a copy, so the handler saves the list as it is
     * when the message runs. The save is dropped while the lists are not yet created.
     */
    private void sendMessageSaveAppList(int notiType, ArrayList<NotificationApp> notiAppList) {

        if (mIsListCreated) {
            if (mNotificationHandler != null) {
                Message message = mNotificationHandler.obtainMessage(NSConstants.MSG_SAVE_APP_LIST);
                message.arg1 = notiType;
                message.obj = notiAppList;
                mNotificationHandler.sendMessage(message);
            } else {
                NSHMLog.e(TAG, "mNotificationHandler is null");
            }
        } else {
            NSHMLog.e(TAG, "List is not created yet.");
        }
    }

    /**
     * Queued from init before the create runnable. The handler gets the live list object to read
     * into.
     */
    private void sendMessageReadXML(int notiType, ArrayList<NotificationApp> list) {

        if (mNotificationHandler != null) {
            mMessage = mNotificationHandler.obtainMessage(NSConstants.MSG_READ_APP_LIST);
            mMessage.arg1 = notiType;
            mMessage.obj = list;
            mNotificationHandler.sendMessage(mMessage);
        } else {
            NSHMLog.e(TAG, "mNotificationHandler is null");
        }
    }

    private void sendMessageDump() {

        if (mNotificationHandler != null) {
            mMessage = mNotificationHandler.obtainMessage(NSConstants.MSG_DUMP);
            mNotificationHandler.sendMessage(mMessage);
        } else {
            NSHMLog.e(TAG, "mNotificationHandler is null");
        }
    }

    private void sendMessageSetSettings(NotificationSettings settings) {

        if (mNotificationHandler != null) {
            mMessage = mNotificationHandler.obtainMessage(NSConstants.MSG_SET_SETTINGS);
            mMessage.arg1 = NSConstants.NOTI_SETTINGS;
            mMessage.obj = settings;
            mNotificationHandler.sendMessage(mMessage);
        } else {
            NSHMLog.e(TAG, "mNotificationHandler is null");
        }
    }

    /**
     * Vendor devices report packages in Utils.SHOULD_SEND_ONOFF_STATUS under their own names.
     * Other devices report third-party MMS packages as they are and incoming-call packages under
     * the virtual name "call". Example: a non-vendor device with an incoming-call package marked
     * false sends ("call", false). The result tells whether anything was sent.
     */
    private boolean checkAndSendJson(final NotificationApp app) {

        final String pkg = app.getPackageName();
        final boolean isChecked = app.getMark();
        String[] lists = null;

        if (Utils.isSamsungDevice()) {
            NSHMLog.i(TAG, "checkAndSendJson - samsung");
            lists = Utils.SHOULD_SEND_ONOFF_STATUS;
            for (String packageName : lists) {
                if (packageName.equals(pkg)) {
                    sendAppMarkedStatusWithJSON(pkg, isChecked);
                    return true;
                }
            }
        } else {
            NSHMLog.i(TAG, "checkAndSendJson - non samsung");
            lists = Utils.THIRD_PARTY_MMS_PACKAGE;
            for (String packageName : lists) {
                if (packageName.equals(pkg)) {
                    sendAppMarkedStatusWithJSON(pkg, isChecked);
                    return true;
                }
            }

            lists = Utils.INCOMING_CALL_PACKAGE;
            for (String packageName : lists) {
                if (packageName.equals(pkg)) {
                    sendAppMarkedStatusWithJSON("call", isChecked);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Alert, normal and more entries can match the status package lists, so only the gear list
     * is not scanned.
     */
    private void sendAppMarkedStatusWithJSONALL() {

        // The lists are copied into one new list; none of the three may be null here.
        ArrayList<NotificationApp> notificationApps = new ArrayList<NotificationApp>();
        notificationApps.addAll(mAlertNotiAppList);
        notificationApps.addAll(mNormalNotiAppList);
        notificationApps.addAll(mMoreNotiAppList);

        for (NotificationApp app : notificationApps) {
            checkAndSendJson(app);
        }
    }

    /**
     * Sent without the secure channel, as a MGR_NOTI_MARKEDAPP_STATUS message for this instance's
     * device.
     */
    private void sendAppMarkedStatusWithJSON(String packageName, boolean checked) {
        NSHMLog.i(TAG, "[BYPASS : send json for " + packageName + "] " + checked);
        JSONObject obj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_NOTI_MARKEDAPP_STATUS, mDeviceId, packageName, checked);
        JSONSender.getInstance().sendNotSecureMessage(obj.toString());

    }

    /**
     * Returns null where Utils.isSamsungDevice() is false or the package is not a normal app.
     * Otherwise it returns the stored normal entry when one exists (relabelled) or else the given
     * app, with the manifest max byte applied when it is 0 or more. Marks are only decided for new
     * entries: a helper app is marked, and with mDefaultAllOff the GLOBAL default-on list decides.
     * An email package is renamed to the virtual "email" on the given object.
     */
    @Override
    public NotificationApp checkNormalNotification(NotificationApp notiApp, boolean isHelperApp) {

        NSHMLog.i(TAG, "checkNormalNotification");

        if (Utils.isSamsungDevice() == false) {
            NSHMLog.i(TAG, "checkNormalNotification() - non samsung device");
            return null;
        }

        NotificationApp normalApp = null;
        NotificationApp importedFromOldApp = null;
        if (Utils.isNormalApp(mContext, notiApp.getPackageName())) {
            NSHMLog.i(TAG, "Normal App : " + notiApp.getPackageName());

            if (Utils.isEmailPackage(notiApp.getPackageName())) {
                NSHMLog.i(TAG, "change to virtual name");
                notiApp.setPackageName("email");
                notiApp.setAppId(Utils.getPredefinedAppId("email"));
            }

            normalApp = Utils.isExistApp(mNormalNotiAppList, notiApp.getPackageName());

            // update new app label
            if (normalApp != null) {
                updateAppNameForNotificationApp(mContext, normalApp);
            }

            if ( normalApp != null ) {
                importedFromOldApp = normalApp;
            } else {
                importedFromOldApp = notiApp;
            }

            // apply the max byte declared in the manifest
            int maxByte = Utils.hasNotificationMaxByteInManifest(mContext, importedFromOldApp.getPackageName());

            if (maxByte >= 0) {
                importedFromOldApp.setMaxByte(maxByte);
            }

            // A stored entry keeps its user-chosen mark; only a new app's mark is set here.
            if (normalApp == null) {
                if (isHelperApp) {
                    NSHMLog.i(TAG, "checkNormalNotification - helperApp == null");
                    importedFromOldApp.setMark(true);
                } else {

                    if ( mDefaultAllOff ) {
                        NSHMLog.i(TAG, "checkNormalNotification - mDefaultAllOff");
                        ArrayList<String> defaultOnPackageList = Utils.getDefaultOnPackageList(mContext, "GLOBAL");

                        if (Utils.isDefaultOnApp(mContext, defaultOnPackageList, importedFromOldApp.getPackageName())) {
                            importedFromOldApp.setMark(true);
                        } else {
                            importedFromOldApp.setMark(false);
                        }
                    } else {
                        NSHMLog.i(TAG, "checkNormalNotification - mDefaultAllOff = false");
                    }
                }
            }
        }

        // importedFromOldApp is non-null exactly when the package is a normal app, so the returned
        // value is that object or null.
        if ( importedFromOldApp != null ) {
            normalApp = importedFromOldApp;
        }

        return normalApp;
    }

    /**
     * Returns null until the lists exist, for an empty package, when settings are missing or off,
     * and on API 23 and lower when the blocking mode checked for the code passed is on. The lists
     * are searched normal (user 0), more (given user), alert (user 0), then NOTI_GEAR (user 0).
     * The first entry found decides: it is returned only if marked, so an unmarked hit stops the
     * search.
     */
    @Override
    public NotificationApp isExistAndMarked(int userId, String packageName, int notiType) {
        NSHMLog.i(TAG, "isExistAndMarked(userId:" + userId + ", package: " + packageName + ", type: " + notiType + ")");

        if (mIsListCreated == false) {
            NSHMLog.e(TAG, "list not yet created");
            return null;
        }

        if (packageName == null || packageName.length() == 0) {
            NSHMLog.e(TAG, "packageName is NULL");
            return null;
        }

        NotificationSettings notificationSettings = null;
        try {
            notificationSettings = getNotificationSettings();
        } catch (Exception e) {
            notificationSettings = null;
            NSHMLog.e(TAG, "Exception while isExistAndMarked :: getNotificationSettings");
        }
        if (notificationSettings != null) {
            if (notificationSettings.isOn() == false) {
                NSHMLog.e(TAG, "Notifications are disabled");
                return null;
            }
        } else {
            NSHMLog.e(TAG, "Notifications are disabled");
            return null;
        }

        // check blocking mode
        // compatibility with previous versions...
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            if (packageName.equals("alarm") && BlockingMode.isBlocked(mContext, 200) == true) {
                NSHMLog.e(TAG, "BlockingMode for ALARM is turned on");
                return null;
            }

            if (BlockingMode.isBlocked(mContext, 100) == true) {
                NSHMLog.e(TAG, "BlockingMode for NOTIFICATIONS is turned on");
                return null;
            }
        }

        NotificationApp app = null;

        if ((notiType & NSConstants.NOTI_NORMAL) == NSConstants.NOTI_NORMAL) {
            app = Utils.isExistApp(mNormalNotiAppList, packageName, 0 /*userId*/);
        }

        if (app == null && (notiType & NSConstants.NOTI_MORE) == NSConstants.NOTI_MORE) {
            app = Utils.isExistApp(mMoreNotiAppList, packageName, userId);
        }

        if (app == null && (notiType & NSConstants.NOTI_ALERT) == NSConstants.NOTI_ALERT) {
            app = Utils.isExistApp(mAlertNotiAppList, packageName, 0 /*userId*/);
        }

        //[gear_noti]
        if (app == null && (notiType & NSConstants.NOTI_GEAR) == NSConstants.NOTI_GEAR) {
            app = Utils.isExistApp(mGearNotiAppList, packageName, 0 /*userId*/);
        }

        if (app != null && app.getMark() == true) {
            return app;
        }

        return null;
    }

    /**
     * deviceId is not used; the answer comes from this instance's lists. Always-allowed packages
     * are enabled without a lookup, and the telecom server package is checked under the phone
     * package's entry.
     */
    @Override
    public boolean isNotificationEnabled(String deviceId, int userId, String packageName, int notiType) {
        // Same key logic as getNotificationInfo(), through isExistAndMarked().
        boolean isEnabled = true;

        NotificationApp app = getNotificationAppIfAlwaysAllowed(packageName);

        if ( app == null) {

            String tempPkg = packageName;

            if ("com.android.server.telecom".equals(packageName)) {
                tempPkg = "com.android.phone";
            }

            app = isExistAndMarked(userId, tempPkg, notiType);
        }

        if (app == null) {
            isEnabled = false;
        }

        return isEnabled;
    }

    /**
     * Returns true for a null id, in ultra power saving mode and without stored settings.
     * Otherwise the id is not used, and the value comes from this instance's cached settings.
     */
    @Override
    public boolean getShowWhileWearingGear(String deviceId) {

        if (deviceId == null) {
            NSHMLog.i(TAG, "getShowWhileWearingGear() : deviceId null");
            return true;
        }

        if (CommonUtils.isUltraPowerSavingMode()) {
            NSHMLog.i(TAG, "getShowWhileWearingGear(): PSM on, returning true");
            return true;
        }

        NotificationSettings notificationSettings = getNotificationSettings();

        if (notificationSettings == null) {
            NSHMLog.i(TAG, "getShowWhileWearingGear() : NotiSettings null");
            return true;
        }

        return notificationSettings.getShowWhileWearingGear();
    }

    /**
     * With no id, the first connected device that has notification info is taken. The id then only
     * decides whether the lookup runs; the app id is always resolved against this instance's
     * lists.
     */
    @Override
    public String getPackageName(String deviceId, int id) {

        NSHMLog.i(TAG, "getPackageName deviceId : " + deviceId + " AppId : " + id);

        String packageName = null;

        if (deviceId == null || deviceId.isEmpty()) {
            // Search for a connected device. First found = first served.
            ICHostManager hostManager = ICHostManager.getInstance();

            if (hostManager != null) {
                ArrayList<DeviceInfo> deviceInfos = hostManager.getAllWearableStatus();
                if (deviceInfos != null && deviceInfos.size() > 0) {
                    for(DeviceInfo deviceInfo : deviceInfos) {
                        if (deviceInfo!= null && deviceInfo.getNotification() != null) {
                            deviceId = deviceInfo.getDeviceID();
                            break;
                        }
                    }
                }
            }
        }
        if (deviceId != null && !deviceId.isEmpty()) {
            packageName = getPackageNameByAppId(id, mContext);
        } else {
            NSHMLog.e(TAG, "deviceId is still null!");
        }

        if (packageName == null) {
            NSHMLog.e(TAG, "Notification for appid [" + id + "] is not found");
        }

        return packageName;
    }

    /**
     * Returns notification information for each connected device that allows the package.
     *
     * @param userId   UserId of the notification sender
     * @param packageName   Package Name of the notification sender
     * @param notiType notification list type flags
     *
     * @return {@link List} of {@code NotificationInfo}
     */
    @Override
    public List<NotificationInfo> getNotificationInfo(int userId, String packageName, int notiType) {

        NSHMLog.i(TAG, "getNotificationInfo [" + packageName + "] usrerId : " + userId + " notiType : " + notiType);

        String pkgName = packageName;

        ICHostManager hostManager = ICHostManager.getInstance();

        ArrayList<DeviceInfo> deviceInfos = hostManager.getAllWearableStatus();
        ArrayList<NotificationInfo> infoList = null;

        if (deviceInfos != null && deviceInfos.size() > 0){
            infoList = new ArrayList<NotificationInfo>();

            for(DeviceInfo deviceInfo : deviceInfos) {

                if (deviceInfo != null && deviceInfo.getNotification() != null) {

                    NotificationApp notiApp = null;

                    // Always-allowed packages skip the list lookup only when the NORMAL or MORE
                    // bit is set.
                    if ((notiType & NSConstants.NOTI_NORMAL) == NSConstants.NOTI_NORMAL) {
                        notiApp = getNotificationAppIfAlwaysAllowed(pkgName);
                    }

                    if ((notiType & NSConstants.NOTI_MORE) == NSConstants.NOTI_MORE) {
                        notiApp = getNotificationAppIfAlwaysAllowed(pkgName);
                    }

                    if ( notiApp == null) {

                        // 'com.android.server.telecom' should be compatible with existing apps settings
                        if ("com.android.server.telecom".equals(pkgName)) {
                            // The rename persists in pkgName, so later devices in the loop and the
                            // final log use the phone package too.
                            pkgName = "com.android.phone";
                        }

                        notiApp = isExistAndMarked(userId, pkgName, notiType);
                    }

                    if (notiApp != null) {

                        // The device's advertised size is the default limit, and an app-specific
                        // max byte overrides it. A missing or empty priority string falls back to
                        // a fixed component order.
                        String numEncodedBytes = deviceInfo.getNotification().get("DeviceBTNotificationSize");
                        String strEncode = deviceInfo.getNotification().get("DeviceBTNotificationAttributePriority");
                        int[] partialSupported = Utils.parseComponents(strEncode);

                        if (partialSupported == null || partialSupported.length == 0) {
                            partialSupported = new int[] {0, 2, 3, 1};
                        }

                        int maxByte = Integer.valueOf(numEncodedBytes);
                        if (notiApp.getMaxByte() != NotificationApp.DEFAULT_MAX_BYTE) {
                            maxByte = notiApp.getMaxByte();
                        }

                        NotificationSettings notiSettings = getNotificationSettings();

                        if (notiSettings == null) {
                            NSHMLog.e(TAG, "getNotificationInfo :: getNotificationSettings is null");
                            // A device is skipped, not failed, when settings cannot be loaded.
                            continue;
                        }

                        String gearCSCcode = PrefUtils.getPreferenceWithFilename(mContext, deviceInfo.getDeviceID(), "bnr_wearableinfoforsamsungapps", "CSC");
                        NSHMLog.i(TAG, "gearCSCcode : " + gearCSCcode);

                        // On non-vendor phones, for third-party MMS apps and the carrier CSC
                        // checked here, a registered number sync drops the notification when sync
                        // is off, or when sync is on and the wearable modem is on. Only sync on
                        // with modem off, or no registration, lets it through.
                        if (!Utils.isSamsungDevice() && Utils.isThirdMmsApp(notiApp)) {
                            if ("ATT".equalsIgnoreCase(gearCSCcode)) {

                                if (hostManager.getNumberSyncRegister(deviceInfo.getDeviceID()) == true) {
                                    if ( hostManager.getNumberSyncOnOff(deviceInfo.getDeviceID()) == false) {
                                        NSHMLog.i(TAG, "Number Sync Off & Package is " +
                                                notiApp.getPackageName() + " = Noti discarded");
                                        continue;
                                    } else if (hostManager.getGearModemOnOff(deviceInfo.getDeviceID()) == true) {

                                        NSHMLog.i(TAG, "Number Sync on, modem on Noti discarded");
                                        continue;
                                    } else {
                                        NSHMLog.i(TAG, "Number Sync on but modem off, Noti send");
                                    }
                                } else {
                                    // Number Sync is not registered. So send notification.
                                    NSHMLog.i(TAG, "Number Sync not registered, noti needa go");
                                }
                            }
                        }

                        boolean showWhileUsingPhone = false;

                        // One assistant package never uses show-while-using-phone, and ultra power
                        // saving mode forces the flag off for all others.
                        if ("com.samsung.android.application.smartassistant".equalsIgnoreCase(pkgName)) {
                            showWhileUsingPhone = false;
                        } else {
                            showWhileUsingPhone = CommonUtils.isUltraPowerSavingMode() ? false : notiSettings.getShowWhileUsingPhone(); // check ultra PSM here
                        }

                        boolean isGearWearOn = false;
                        SettingsSetup setup = ManagerUtils.getSetupMgr(deviceInfo.getDeviceID()).getSettingsSetup();
                        if (setup != null) {
                            int gearWearOnOff = setup.getGearWearOnOff();
                            // Wear state values 0 and 1 both count as worn, and a missing
                            // SettingsSetup is also taken as worn.
                            if (gearWearOnOff == 1 || gearWearOnOff == 0) {
                                isGearWearOn = true;
                            }
                            NSHMLog.i(TAG, "[HM_STATUS] isGearWear = " + gearWearOnOff);
                        } else {
                            isGearWearOn = true;
                            NSHMLog.i(TAG, "[HM_STATUS] isGearWear = settingsSetup is null");
                        }

                        infoList.add(new NotificationInfo(deviceInfo.getDeviceID(), deviceInfo.getDeviceType(), notiApp.getAppId(), maxByte, partialSupported, showWhileUsingPhone, isGearWearOn));
                        NSHMLog.i(TAG, "[" + pkgName + "] for Device(" + deviceInfo.getDeviceID() + ") is allowed");
                    }

                } else {
                    NSHMLog.e(TAG, "deviceInfo.getNotification() is null");
                }
            }
        } else {
            NSHMLog.e(TAG, "we do not have connected devices");
        }

        if(infoList == null || infoList.isEmpty()){
            NSHMLog.e(TAG,"Notification for application ["+pkgName+"] is not found");
        }

        return infoList;
    }

    /**
     * The peer request is sent first with 1 or 0. The cached settings are then updated and saved
     * through setNotificationSettings, and a failure there is only logged.
     */
    @Override
    public void setNotificationScreenOnOff(String deviceId, boolean value) throws RemoteException {

        NSHMLog.i(TAG, "setNotificationScreenOnoff() value : " + value);
        JSONObject obj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_NOTI_SCREEN_ONOFF_REQ, deviceId, value ? 1 : 0);
        JSONSender.getInstance().sendNotSecureMessage(obj.toString());

        try {
            NotificationSettings notiSettings = getNotificationSettings();
            if (notiSettings != null) {
                notiSettings.setScreenOnoff(value);
                setNotificationSettings(notiSettings);
            }
        } catch (Exception e) {
            NSHMLog.e(TAG, "Exception while setNotificationSettings");
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as the screen on/off setter: send the 1 or 0 request, then update and save the
     * cached settings.
     */
    @Override
    public void setDetailByGesture(String deviceId, boolean value) throws RemoteException {

        NSHMLog.i(TAG, "set DetailGesture() value : " + value);
        JSONObject obj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_NOTI_DETAIL_GESTURE_REQ, deviceId, value ? 1 : 0);
        JSONSender.getInstance().sendNotSecureMessage(obj.toString());

        try {
            NotificationSettings notiSettings = getNotificationSettings();
            if (notiSettings != null) {
                notiSettings.setDetailByGesture(value);
                setNotificationSettings(notiSettings);
            }
        } catch (Exception e) {
            NSHMLog.e(TAG, "Exception while setNotificationSettings");
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other setters, the request carries the boolean itself rather than 1 or 0.
     */
    @Override
    public void setNotiIndication(String deviceId, boolean value) throws RemoteException {

        NSHMLog.i(TAG, "set DetailGesture() value : " + value);
        JSONObject obj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_NOTI_INDICATION_REQ, deviceId, value);
        JSONSender.getInstance().sendNotSecureMessage(obj.toString());

        try {
            NotificationSettings notiSettings = getNotificationSettings();
            if (notiSettings != null) {
                notiSettings.setIndicationOnoff(value);
                setNotificationSettings(notiSettings);
            }
        } catch (Exception e) {
            NSHMLog.e(TAG, "Exception while setNotificationSettings");
            e.printStackTrace();
        }
    }
    /**
     * Changing isOn here also changes isExistAndMarked, which returns null for every package while
     * notifications are off.
     */
    @Override
    public void setNotificationOnOff(String deviceId, boolean value) throws RemoteException {

        NSHMLog.i(TAG, "setNotificationOnOff() value : " + value + " deviceId : " + deviceId);

        JSONObject obj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_NOTI_ONOFF_REQ, deviceId, value ? 1 : 0);
        JSONSender.getInstance().sendNotSecureMessage(obj.toString());

        try {
            NotificationSettings notiSettings = getNotificationSettings();
            if (notiSettings != null) {
                notiSettings.setOn(value);
                setNotificationSettings(notiSettings);
            }
        } catch (Exception e) {
            NSHMLog.e(TAG, "Exception while setNotificationSettings");
            e.printStackTrace();
        }
    }

    /**
     * Only the stored value changes; no peer request is sent here. mInitSettingsRunnable sends the
     * value at the next init.
     */
    @Override
    public void setShowWhileWearingGear(String deviceId, boolean showWhileWearingGear) throws RemoteException {

        NSHMLog.i(TAG, "setShowWhileWearingGear() value : " + showWhileWearingGear + " deviceId : " + deviceId);

        try {
            NotificationSettings notiSettings = getNotificationSettings();
            if (notiSettings != null) {
                notiSettings.setShowWhileWearingGear(showWhileWearingGear);
                setNotificationSettings(notiSettings);
            }
        } catch (Exception e) {
            NSHMLog.e(TAG, "Exception while setNotificationSettings");
            e.printStackTrace();
        }
    }

    /**
     * This method returns packageName of notifications.
     *
     * @param appId Application Id
     *
     * @return {@link String} package name that corresponds to application Id
     */
    @Override
    public String getPackageNameByAppId(int appId, Context context) {

        NSHMLog.i(TAG, "getPackageNameByAppId String");

        NotificationApp app = null;
        String packageName = context.getPackageName();
        String tempPkgName = null;

        app = getPackageNameByAppId(NSConstants.NOTI_GEAR, appId);
        if (app == null) {
            app = getPackageNameByAppId(NSConstants.NOTI_NORMAL, appId);
        }

        if (app == null) {
            app = getPackageNameByAppId(NSConstants.NOTI_MORE, appId);
        }

        if (app == null) {
            app = getPackageNameByAppId(NSConstants.NOTI_ALERT, appId);
        }

        if (app != null) {
            tempPkgName = app.getPackageName();
        } else {
            // If we get here, package name could not be found. Check if appId matches a predefined appId.
            // if it matches the pre-defined internal app, return its package name.
            // If it does not match, return null.
            if (appId == Utils.getPredefinedAppId("com.sec.android.GeoLookout").intValue()) {
                tempPkgName = "com.sec.android.GeoLookout";
            } else if (appId == Utils.getPredefinedAppId(packageName).intValue()) {
                tempPkgName = packageName;
            }
        }

        if (tempPkgName == null) {
            NSHMLog.e(TAG, "Notification for appid [" + appId + "] is not found");
        }

        return tempPkgName;
    }

    /**
     * Same search as getPackageNameByAppId. For the two predefined ids it builds a new user-0
     * entry that is not added to any list.
     */
    @Override
    public NotificationApp getNotificationAppByAppId(int appId, Context context) {

        NSHMLog.i(TAG, "getPackageNameByAppId NotificationApp");

        NotificationApp app = null;
        String packageName = context.getPackageName();

        app = getPackageNameByAppId(NSConstants.NOTI_GEAR, appId);
        if (app == null) {
            app = getPackageNameByAppId(NSConstants.NOTI_NORMAL, appId);
        }

        if (app == null) {
            app = getPackageNameByAppId(NSConstants.NOTI_MORE, appId);
        }

        if (app == null) {
            app = getPackageNameByAppId(NSConstants.NOTI_ALERT, appId);
        }

        if (app == null && appId == Utils.getPredefinedAppId("com.sec.android.GeoLookout").intValue()) {
            app = new NotificationApp();
            app.setPackageName("com.sec.android.GeoLookout");
            app.setUserId(0);
            app.setAppId(appId);
        }

        if (app == null && appId == Utils.getPredefinedAppId(packageName).intValue()) {
            app = new NotificationApp();
            app.setPackageName(packageName);
            app.setUserId(0);
            app.setAppId(appId);
        }

        if (app == null) {
            NSHMLog.e(TAG, "Notification for appid [" + appId + "] is not found");
        }

        return app;
    }

    /**
     * Only the first matching bit in the order MORE, NORMAL, ALERT, NOTI_GEAR picks the list; the
     * first entry with the id is returned.
     */
    private NotificationApp getPackageNameByAppId(int notiType, int appId) {

        NotificationApp app = null;

        ArrayList<NotificationApp> notiAppList = null;

        if ((notiType & NSConstants.NOTI_MORE) == NSConstants.NOTI_MORE) {
            notiAppList = mMoreNotiAppList;
        } else if ((notiType & NSConstants.NOTI_NORMAL) == NSConstants.NOTI_NORMAL) {
            notiAppList = mNormalNotiAppList;
        } else if ((notiType & NSConstants.NOTI_ALERT) == NSConstants.NOTI_ALERT) {
            notiAppList = mAlertNotiAppList;
        } else if((notiType & NSConstants.NOTI_GEAR) == NSConstants.NOTI_GEAR) {
            notiAppList = mGearNotiAppList;
        }

        if (notiAppList != null) {
            for (NotificationApp item : notiAppList) {
                if (item.getAppId() == appId) {
                    app = item;
                    break;
                }
            }
        }

        return app;
    }

    /**
     * Matches both package and user, in the order NOTI_GEAR, normal, more, alert. The two
     * predefined packages fall back to a new user-0 entry whatever userId was asked for.
     */
    @Override
    public NotificationApp getNotificationApp(String packageName, int userId) {

        NotificationApp app = null;
        String tempPkgName = packageName;
        String ownPackageName = mContext.getPackageName();

        app = getNotificationApp(NSConstants.NOTI_GEAR, tempPkgName, userId);
        if (app == null) {
            app = getNotificationApp(NSConstants.NOTI_NORMAL, tempPkgName, userId);
        }

        if (app == null) {
            app = getNotificationApp(NSConstants.NOTI_MORE, tempPkgName, userId);
        }

        if (app == null) {
            app = getNotificationApp(NSConstants.NOTI_ALERT, tempPkgName, userId);
        }

        if (app == null && "com.sec.android.GeoLookout".equals(packageName)) {
            app = new NotificationApp();
            app.setPackageName("com.sec.android.GeoLookout");
            app.setUserId(0);
            app.setAppId(Utils.getPredefinedAppId("com.sec.android.GeoLookout"));
        }

        if (app == null && ownPackageName.equals(packageName)) {
            app = new NotificationApp();
            app.setPackageName(ownPackageName);
            app.setUserId(0);
            app.setAppId(Utils.getPredefinedAppId(ownPackageName));
        }

        return app;
    }

    private NotificationApp getNotificationApp(int notiType, String packageName, int userId) {

        NotificationApp app = null;
        ArrayList<NotificationApp> notiAppList = null;

        if ((notiType & NSConstants.NOTI_MORE) == NSConstants.NOTI_MORE) {
            notiAppList = mMoreNotiAppList;
        } else if ((notiType & NSConstants.NOTI_NORMAL) == NSConstants.NOTI_NORMAL) {
            notiAppList = mNormalNotiAppList;
        } else if ((notiType & NSConstants.NOTI_ALERT) == NSConstants.NOTI_ALERT) {
            notiAppList = mAlertNotiAppList;
        } else if ((notiType & NSConstants.NOTI_GEAR) == NSConstants.NOTI_GEAR) {
            notiAppList = mGearNotiAppList;
        }

        if (notiAppList != null) {
            for (NotificationApp item : notiAppList) {
                if (item.getUserId() == userId && item.getPackageName().equals(packageName)) {
                    app = item;
                    break;
                }
            }
        }

        return app;
    }

    /**
     * Relabels the alert, normal and more entries (not NOTI_GEAR). It then reinstalls all four
     * lists so each gets a queued save, and finally tells listeners the list and names changed.
     */
    @Override
    public void updateAppName(Context context) {

        NSHMLog.i(TAG, "updateAppName");

        updateAppName(NSConstants.NOTI_ALERT, context);

        updateAppName(NSConstants.NOTI_NORMAL, context);

        updateAppName(NSConstants.NOTI_MORE, context);

        setNotificationAppList(NSConstants.NOTI_ALERT, mAlertNotiAppList);
        setNotificationAppList(NSConstants.NOTI_NORMAL, mNormalNotiAppList);
        setNotificationAppList(NSConstants.NOTI_MORE, mMoreNotiAppList);
        setNotificationAppList(NSConstants.NOTI_GEAR, mGearNotiAppList);

        Utils.notifyListUpdated(context);

        // Notification to watchmanager for virtual app pakage list.
        Utils.notifyAppNameUpdated(context);

    }

    /**
     * The bit order here is ALERT, MORE, NORMAL, unlike the other lookups. A concurrent change
     * stops relabelling the rest of the list.
     */
    private void updateAppName(int notiType, Context context) {

        ArrayList<NotificationApp> notiAppList = null;

        if ((notiType & NSConstants.NOTI_ALERT) == NSConstants.NOTI_ALERT) {
            notiAppList = mAlertNotiAppList;
        } else if ((notiType & NSConstants.NOTI_MORE) == NSConstants.NOTI_MORE) {
            notiAppList = mMoreNotiAppList;
        } else if ((notiType & NSConstants.NOTI_NORMAL) == NSConstants.NOTI_NORMAL) {
            notiAppList = mNormalNotiAppList;
        }

        try {
            if ((notiAppList != null) && (notiAppList.size() > 0)) {
                ListIterator<NotificationApp> iter = notiAppList.listIterator();
                while (iter.hasNext()) {
                    updateAppNameForNotificationApp(context, iter.next());
                }
            }
        } catch (ConcurrentModificationException cme) {
            cme.printStackTrace();
        }
    }

    /**
     * Uses the installed label when the package exists. A virtual name is not installed, so it
     * gets the locale label instead; a null label leaves the old one.
     */
    private void updateAppNameForNotificationApp(Context context, NotificationApp item) {

        PackageManager packageManager = context.getPackageManager();

        try {
            item.setLabel(packageManager.getApplicationLabel(
                            packageManager.getApplicationInfo(item.getPackageName(), 0)).toString());
        } catch (PackageManager.NameNotFoundException e) {
            NSHMLog.i(TAG, "updateAppNameForNotificationApp - NameNotFound : " + item.getPackageName());

            String appName = Utils.getLocaleApplicationLabel(context, item.getPackageName());
            if (appName != null)
                item.setLabel(appName);
        }
    }

    /**
     * Replays every cached setting through NSHostManager for this device, in a fixed order. It
     * stops when settings are missing, and failures are only logged.
     */
    @Override
    public void restore() {
        NSHMLog.i(TAG, "restore");

        try {

            NSHostManager instance = NSHostManager.getInstance();

            if (instance != null) {
                NotificationSettings notificationSettings = getNotificationSettings();
                if (notificationSettings == null) {
                    NSHMLog.i(TAG, "notificationSettings is null. so return. ");
                    return;
                }

                instance.setNotificationOnOff(mDeviceId, notificationSettings.isOn());
                instance.setNotificationScreenOnOff(mDeviceId, notificationSettings.getScreenOnoff());
                instance.setDetailByGesture(mDeviceId, notificationSettings.getDetailByGesture());
                instance.setNotiIndication(mDeviceId, notificationSettings.getIndicationOnoff());
                instance.setShowWhileWearingGear(mDeviceId, notificationSettings.getShowWhileWearingGear());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * Deletes the four list files and rebuilds the NOTI_GEAR list from MyAppsSetup, while the
     * other in-memory lists stay. The indication flag is backed up to preferences before the
     * settings file is deleted. The peer gets screen on/off 0, then default settings and OOBE
     * default marks are applied.
     */
    @Override
    public void reset(Context context) {

        NSHMLog.i(TAG, "reset - called from BNR NSHMLog.c.");

        String deviceType = StatusUtils.getDeviceType(this.mDeviceId);
        if(null == deviceType){
            NSHMLog.e(TAG,"deviceType is null");
            return;
        }

        String basePath = context.getFilesDir().getPath() + File.separator + deviceType + File.separator;

        String alertPath = basePath + NSConstants.DATA_XML_ALERT;
        String normalPath = basePath + NSConstants.DATA_XML_NORMAL;
        String morePath = basePath + NSConstants.DATA_XML_MORE;
        String gearPath = basePath + NSConstants.DATA_XML_GEAR;

        XMLUtils.deleteFile(alertPath);
        XMLUtils.deleteFile(normalPath);
        XMLUtils.deleteFile(morePath);
        XMLUtils.deleteFile(gearPath);

        // The live list is cleared so createGearAppList refills the same object, which keeps the
        // reference the handler may still hold.
        mGearNotiAppList.clear();
        createGearAppList();

        // backup noti indication on/off --START
        NSHMLog.i(TAG, "Backup NotificationSettings");
        // Reads the cached settings, so the value backed up is the one in memory even though the
        // file is deleted next.
        NotificationSettings notificationSettings = getNotificationSettings();
        if( notificationSettings == null){
            NSHMLog.i(TAG, "notificationSettings is null. so return. ");
            return;
        }

        Boolean isNotiOnPrev = notificationSettings.getIndicationOnoff();
        SharedPreferences.Editor editor = context.getSharedPreferences("pref_noti_settings", Context.MODE_PRIVATE).edit();
        editor.putBoolean("NOTIFICATION_INDICATION", isNotiOnPrev);
        editor.apply();
        // backup noti indication on/off --END

        String xmlPath = basePath + NSConstants.DATA_XML_SETTINGS;
        NSHMLog.i(TAG, "XML_SETTINGS_NOTIFICATIONS = " + xmlPath);

        XMLUtils.deleteFile(xmlPath);

        NSHMLog.i(TAG, "After gear reset, need to init data of mgr_noti_screen_onoff");
        JSONObject obj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_NOTI_SCREEN_ONOFF_REQ, mDeviceId, 0);
        JSONSender.getInstance().sendNotSecureMessage(obj.toString());


        prepareAppListFromBNRReset();
    }

    @Override
    public void updateGreyOutApps() {
        NSHMLog.i(TAG, "updateGreyOutApps");

        // updateGreyOutApps -> setGreyOutApp(int notiType, String pkgName, boolean greyOut, Boolean bMarked)
        //                      -> checkAndSendJson()  -> MGR_NOTI_MARKEDAPP_STATUS is sent

        // only when the gear supports numbersync
        if (!CallforwardingUtil.hasNumberSyncFeature(HMApplication.getAppContext(), mDeviceId)) {
            NSHMLog.i(TAG, "numbersync feature false - don't update greyout");
            return;
        }

        boolean bNumberSyncRegister = "true".equalsIgnoreCase(PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), mDeviceId, "PrefSettings", "number_sync_register"));
        boolean bNumberSyncOnOff = "true".equalsIgnoreCase(PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), mDeviceId, "PrefSettings", "number_sync_state"));
        NSHMLog.i(TAG, "Update Greyout NumberSyncRegister : " + bNumberSyncRegister + " NumberSyncOnOff : " + bNumberSyncOnOff);

        // Three states. Registered and on: only incoming-call apps are greyed and forced on.
        // Registered and off: all number-sync apps are greyed and forced off. Otherwise grey-out
        // is lifted and earlier marks come back.
        if (bNumberSyncRegister && bNumberSyncOnOff) {
            greyOutNMarkOnlyIncomingCallApps();
        } else if (bNumberSyncRegister && !bNumberSyncOnOff) {
            workGreyOutApp(true, false);
        } else {
            workGreyOutApp(false, null);
        }
    }

    /**
     * Incoming-call packages are looked for in the alert list and then the more list. The normal
     * and MMS packages are un-greyed, so their saved marks come back.
     */
    private void greyOutNMarkOnlyIncomingCallApps() {

        // incoming call app
        for (String pkgName : Utils.INCOMING_CALL_PACKAGE) {
            if (!setGreyOutApp(NSConstants.NOTI_ALERT, pkgName, true, true)) {
                setGreyOutApp(NSConstants.NOTI_MORE, pkgName, true, true);
            }
        }

        for (String pkgName : Utils.NUMBER_SYNC_NORMAL_PACKAGE) {
            setGreyOutApp(NSConstants.NOTI_NORMAL, pkgName, false, null);
        }

        for (String pkgName : Utils.THIRD_PARTY_MMS_PACKAGE) {
            setGreyOutApp(NSConstants.NOTI_MORE, pkgName, false, null);
        }
    }

    /**
     * bMarked is only applied when greyout is true. Every shown call with null passes false for
     * greyout, so the null is never used as a mark.
     */
    private void workGreyOutApp(boolean greyout, Boolean bMarked) {

        // incoming call app
        for (String pkgName : Utils.INCOMING_CALL_PACKAGE) {
            if (!setGreyOutApp(NSConstants.NOTI_ALERT, pkgName, greyout, bMarked)) {
                setGreyOutApp(NSConstants.NOTI_MORE, pkgName, greyout, bMarked);
            }
        }

        for (String pkgName : Utils.NUMBER_SYNC_NORMAL_PACKAGE) {
            setGreyOutApp(NSConstants.NOTI_NORMAL, pkgName, greyout, bMarked);
        }

        for (String pkgName : Utils.THIRD_PARTY_MMS_PACKAGE) {
            setGreyOutApp(NSConstants.NOTI_MORE, pkgName, greyout, bMarked);
        }
    }

    /**
     * Each save is dropped while mIsListCreated is false, which is why the create runnable calls
     * this only after createAppList.
     */
    private void saveAppListAll() {

        NSHMLog.i(TAG, "saveAppListAll");

        sendMessageSaveAppList(NSConstants.NOTI_NORMAL, mNormalNotiAppList);

        sendMessageSaveAppList(NSConstants.NOTI_MORE, mMoreNotiAppList);

        sendMessageSaveAppList(NSConstants.NOTI_ALERT, mAlertNotiAppList);

        sendMessageSaveAppList(NSConstants.NOTI_GEAR, mGearNotiAppList);
    }

    /**
     * Changes the first entry with that package name, whatever its user. The mark is backed up
     * only if no backup exists, so repeated grey-outs keep the first mark. Example: marked true,
     * grey out with false leaves backup true and mark false; greying out again keeps backup true;
     * un-greying sets mark true and clears the backup.
     */
    private boolean setGreyOutApp(int notiType, String pkgName, boolean greyOut, Boolean bMarked) {
        NSHMLog.i(TAG, "setGreyOutApp() for pkg: " + pkgName + " - greyOut: " + greyOut + ", mark: " + bMarked);
        NotificationApp app = null;

        ArrayList<NotificationApp> notiAppList = null;

        if ((notiType & NSConstants.NOTI_MORE) == NSConstants.NOTI_MORE) {
            notiAppList = mMoreNotiAppList;
        } else if ((notiType & NSConstants.NOTI_NORMAL) == NSConstants.NOTI_NORMAL) {
            notiAppList = mNormalNotiAppList;
        } else if ((notiType & NSConstants.NOTI_ALERT) == NSConstants.NOTI_ALERT) {
            notiAppList = mAlertNotiAppList;
        }

        if (notiAppList != null) {
            for (NotificationApp item : notiAppList) {
                if (item.getPackageName().equals(pkgName)) {
                    app = item;

                    item.setGreyOut(greyOut);

                    if (greyOut) {
                        // backup the origin mark
                        if (item.getMarkBeforeGreyOut() == null) {
                            item.setMarkBeforeGreyOut(item.getMark());
                        }
                        NSHMLog.i(TAG, "setGreyOutApp app:" + item.getPackageName() + " marked:" + bMarked);
                        item.setMark(bMarked);
                    } else {
                        // restore the origin mark
                        if (item.getMarkBeforeGreyOut() != null) {
                            item.setMark(item.getMarkBeforeGreyOut());
                            item.setMarkBeforeGreyOut(null);
                        }
                    }
                    checkAndSendJson(item);
                    break;
                }
            }
        }

        return (app == null ? false : true);
    }

    public ArrayList<NotificationApp> getMarkedAppList() {

        ArrayList<NotificationApp> allAppList = new ArrayList<NotificationApp>();
        ArrayList<NotificationApp> markedAppList = new ArrayList<NotificationApp>();

        if (mAlertNotiAppList != null && mAlertNotiAppList.size() > 0) {
            allAppList.addAll(mAlertNotiAppList);
        }

        if (mNormalNotiAppList != null && mNormalNotiAppList.size() > 0) {
            allAppList.addAll(mNormalNotiAppList);
        }

        if (mMoreNotiAppList != null && mMoreNotiAppList.size() > 0) {
            allAppList.addAll(mMoreNotiAppList);
        }

        if (mGearNotiAppList != null && mGearNotiAppList.size() > 0) {
            allAppList.addAll(mGearNotiAppList);
        }

        // Duplicates are removed through NotificationApp's equals and hashCode. The HashSet drops
        // list order, so the result has no defined order.
        HashSet<NotificationApp> hs = new HashSet<NotificationApp>(allAppList);

        ArrayList<NotificationApp> distinctAppList = new ArrayList<NotificationApp>(hs);

        for (NotificationApp app : distinctAppList) {
            if (app.getMark()) {
                markedAppList.add(app);
            }
        }

        NSHMLog.i(TAG, "getMarkedAppList markedAppList size " + markedAppList.size());

        return markedAppList;
    }

    @Override
    public int getMarkedAppsCount() {

        ArrayList<NotificationApp> markedAppsList = getMarkedAppList();
        int appsCount = markedAppsList.size();

        return appsCount;
    }

    @Override
    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * Builds default settings, with show-while-using-phone on only for the carrier CSC checked
     * here. It saves them and then queues OOBE default marking on the handler thread.
     */
    private void prepareAppListFromBNRReset() {

        if ( mContext == null ){
            NSHMLog.e(TAG, "prepareAppListFromBNRReset - mContext is null");
            return;
        }

        String country_code = Utils.gearGearCSC(mContext);
        boolean bShowWhileUsingPhone = false;

        if (country_code != null && country_code.equals("ATT")) {

            NSHMLog.w(TAG, "prepareAppListFromBNRReset - ATT set bShowWhileUsingPhone to true");
            bShowWhileUsingPhone = true;
        }

        NotificationSettings ns = new  NotificationSettings(true
                , bShowWhileUsingPhone
                , false
                , true
                , true
                , true
                , false);

        try {
            setNotificationSettings(ns);
        } catch (Exception e) {
            e.printStackTrace();
        }

        prepareAppList(true);
    }

    /**
     * Applies the mark and origin to the first matching entry in each list and sends any peer
     * status. No save is queued here; updateAppListAll does that.
     */
    @Override
    public void updateAppList(int appId, boolean marked, int from) {

        NSHMLog.i(TAG, "updateAppList");

        updateAppList(NSConstants.NOTI_ALERT, appId, marked, from);

        updateAppList(NSConstants.NOTI_MORE, appId, marked, from);

        updateAppList(NSConstants.NOTI_NORMAL, appId, marked, from);

        updateAppList(NSConstants.NOTI_GEAR, appId, marked, from);
    }

    private void updateAppList(int notiType, int appId, boolean marked, int from) {

        ArrayList<NotificationApp> notiAppList = getNotificationList(notiType, false /*needSorting*/);

        // The labelled block lets the break leave the loop after the first match.
        outerloop : {
            for (NotificationApp app : notiAppList) {
                if (appId == app.getAppId()) {
                    app.setMarkFromWhere(marked, from);
                    checkAndSendJson(app);
                    break outerloop;
                }
            }

        }
    }

    @Override
    public void updateAppListAll() {
        NSHMLog.i(TAG, "updateAppListAll");
        saveAppListAll();
    }


    /**
     * In OOBE the work is posted to the handler thread; otherwise it runs on the caller's thread.
     * Both paths need the handler to exist.
     */
    @Override
    public void prepareAppList(boolean isOOBE) {

        String gearCSC = Utils.gearGearCSC(mContext);

        if (mNotificationHandler != null) {
           if (isOOBE) {
               mNotificationHandler.post(new PrepareAppListRunnable(gearCSC, true));
           } else {
               handlePrepareAppList(gearCSC,false);
           }
        } else {
            NSHMLog.e(TAG, "mNotificationHandler null");
        }
    }

    /**
     * Sets the default flag of every app from the CSC default-on list, and only in OOBE overwrites
     * the marks too. NOTI_GEAR apps are all treated as default-on. Nothing happens until the lists
     * are created.
     */
    private void handlePrepareAppList(String gearCSC, boolean isOOBE) {
        NSHMLog.i(TAG, "handlePrepareAppList - gearCSC:"+ gearCSC +" / isOOBE - " + isOOBE );
        if (mIsListCreated) {
            ArrayList<String> defaultOnPackageList = Utils.getDefaultOnPackageList(mContext, gearCSC);

            setDefaultOnApp(defaultOnPackageList, mAlertNotiAppList, isOOBE);
            setDefaultOnApp(defaultOnPackageList, mNormalNotiAppList, isOOBE);
            setDefaultOnApp(defaultOnPackageList, mMoreNotiAppList, isOOBE);
            setDefaultOnApp(defaultOnPackageList, mGearNotiAppList, true, isOOBE); //[gearapp] all gear apps are default on

            saveAppListAll();
        } else {
            NSHMLog.e(TAG, "mIsListCreated false");
        }
    }

    /**
     * Returns a new list holding the live NotificationApp objects, in the order more, normal,
     * alert, NOTI_GEAR for combined flags. Changing an entry changes the stored list; adding to
     * the result does not.
     */
    @Override
    public ArrayList<NotificationApp> getNotificationList(int notiType, boolean needSorting) {

        ArrayList<NotificationApp> notiAppList = new ArrayList<NotificationApp>();

        if ((notiType & NSConstants.NOTI_MORE) == NSConstants.NOTI_MORE) {
            notiAppList.addAll(mMoreNotiAppList);
        }

        if ((notiType & NSConstants.NOTI_NORMAL) == NSConstants.NOTI_NORMAL) {
            notiAppList.addAll(mNormalNotiAppList);
        }

        if ((notiType & NSConstants.NOTI_ALERT) == NSConstants.NOTI_ALERT) {
            notiAppList.addAll(mAlertNotiAppList);
        }

        if ((notiType & NSConstants.NOTI_GEAR) == NSConstants.NOTI_GEAR) {
            notiAppList.addAll(mGearNotiAppList);
        }

        if (needSorting) {
            NSHMLog.i(TAG, "getNotificationList - isNeedSorting");
            notiAppList = sortingAppList(notiAppList);
        }

        return notiAppList;
    }

    // default apps first, then the others, each sorted by name
    private ArrayList<NotificationApp> sortingAppList(ArrayList<NotificationApp> list) {

        NSHMLog.i(TAG, "sortingAppList - default sorting & name sorting");

        ArrayList<NotificationApp> finalList = new ArrayList<NotificationApp>();
        ArrayList<NotificationApp> defaultSet = new ArrayList<NotificationApp>();
        ArrayList<NotificationApp> others = new ArrayList<NotificationApp>();

        for (NotificationApp app : list) {
            if (app.getIsDefault())
                defaultSet.add(app);
            else
                others.add(app);
        }

        // Collections.sort is stable, so entries the comparator sees as equal keep their relative
        // order.
        Collections.sort(defaultSet, Utils.generalComparator);
        Collections.sort(others, Utils.generalComparator);

        finalList.addAll(defaultSet);
        finalList.addAll(others);

        return finalList;
    }

    private void setDefaultOnApp(ArrayList<String> defaultOnPackageList, ArrayList<NotificationApp> notiAppList, boolean isOOBE) {
        setDefaultOnApp(defaultOnPackageList, notiAppList, false /*setAll*/, isOOBE);
    }

    /**
     * With setAll every entry is default-on. Marks change only when isOOBE is true, so outside
     * OOBE the user's choices stay.
     */
    private void setDefaultOnApp(ArrayList<String> defaultOnPackageList, ArrayList<NotificationApp> notiAppList, boolean setAll, boolean isOOBE) {
        int i = 0;
        for (i = 0; i < notiAppList.size(); ++i) {

            NotificationApp app = notiAppList.get(i);

            if (setAll || Utils.isDefaultOnApp(mContext, defaultOnPackageList, app.getPackageName())) {
                NSHMLog.i(TAG, "setDefaultOnApp - true : " + app.getPackageName());
                if (isOOBE) {
                    app.setMark(true);
                }

                app.setDefault(true);
            } else {
                if (isOOBE) {
                    app.setMark(false);
                }
                app.setDefault(false);
            }
        }
    }


    /**
     * Writes one file per day, named from the date and the upper-cased last dot-separated segment
     * of a fixed package string. If today's file already exists, nothing is written and the result
     * is logged as false.
     */
    public void dumpNotificationFile2GearLog() {
        NSHMLog.i(TAG, "dumpNotificationFile2GearLog");

        String folder = Environment.getExternalStorageDirectory().toString() + NS_LIST_FOLDER_PATH;
        new File(folder).mkdirs();

        String packageName = "com.samsung.android.gearfit2plugin";
        String parsing[] = packageName.split("\\.");

        String suffix = null;

        if (parsing != null && parsing.length >= 1) {
            suffix = parsing[parsing.length - 1];
            if (suffix != null) {
                suffix = suffix.toUpperCase();
            }

        } else {
            NSHMLog.i(TAG, "dumpNotificationFile2GearNSHMLog.- null && length < 1");
            return;
        }

        Date curDate = new Date(System.currentTimeMillis());

        // create file name type
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String date_text = sdf.format(curDate);
        String filename = date_text + "_" + suffix + ".txt";
        String fileFullName = folder+filename;

        File file = new File(fileFullName);
        boolean isSuccess = true;

        if (!file.exists()) {

            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(file);
                try {
                    DumpUtils.dumpAppList(fos,
                            getNotificationList(NSConstants.NOTI_ALERT, true),
                            getNotificationList(NSConstants.NOTI_NORMAL, true),
                            getNotificationList(NSConstants.NOTI_MORE, true),
                            getNotificationList(NSConstants.NOTI_GEAR, true));

                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            isSuccess = false;
        }

        NSHMLog.i(TAG, "dumpNotificationFile2GearNSHMLog.- isSuccess : " + isSuccess);

    }

    /**
     * Writes the sorted lists, the enabled-listeners secure setting, the current settings and the
     * XML file details to the writer. Any failure is only logged, so a dump never throws to its
     * caller.
     */
    @Override
    public void dumpNotificationData(PrintWriter pw) {

        NSHMLog.i(TAG, "dumpNotificationData - Start");

        if (mContext == null) {
            NSHMLog.i(TAG, "dumpXMLInformation - mContext is null");
            if (pw != null) {
                pw.println("dumpXMLInformation - mContext is null");
            }
            return;
        }

        try {

            SetupManager setupMgr = ManagerUtils.getSetupMgr(mDeviceId);

            DumpUtils.dumpAppList(pw,
                    getNotificationList(NSConstants.NOTI_ALERT, true),
                    getNotificationList(NSConstants.NOTI_NORMAL, true),
                    getNotificationList(NSConstants.NOTI_MORE, true),
                    getNotificationList(NSConstants.NOTI_GEAR, true));

            DumpUtils.dumpListeners(pw, Settings.Secure.getString(mContext.getContentResolver(), SystemSettingsFactory.get().ENABLED_NOTIFICATION_LISTENERS()));

            DumpUtils.printSettings(pw, getNotificationSettings(), setupMgr);

            String basePath = mContext.getFilesDir().getPath() + File.separator;
            DumpUtils.dumpXMLInformation(pw
                    , basePath
                    , mAlertXmlPath
                    , mNormalXmlPath
                    , mMoreXmlPath
                    , mGearXmlPath
                    , mSettingXmlPath);

        } catch (Exception e) {
            NSHMLog.i(TAG, "dump notification is error " + e);
        }

        NSHMLog.i(TAG, "dumpNotificationData - End");
    }
}
