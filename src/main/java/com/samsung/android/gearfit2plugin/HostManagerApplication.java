/*
 * Sets up the process that Android creates for this package. It registers notification channels,
 * kills the process if the package is disabled, and then chooses what to start from the process
 * name: ":plugin", ":saWeatherActivityProcess" or the bare package name. The static context set by
 * setInstance is shared by getAppContext, getTuhmPackageName, the first-connect preference helpers
 * and checkForPermission, so these need setInstance to have run first. In the main process,
 * checkForPermission may repost itself through mHandler every 3000 ms until every listed
 * permission is granted.
 */
package com.samsung.android.gearfit2plugin;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.multidex.MultiDex;

import com.samsung.accessory.goproviders.GoProviderApplication;
import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.saproviders.SAProvidersApp;
import com.samsung.accessory.saweather.SAWeatherApp;
import com.samsung.android.app.watchmanager.plugin.libfactory.settings.SystemSettingsFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.gearfit2plugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.SALogUtil;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.channel.ChannelHelper;
import com.samsung.android.hostmanager.constant.ChannelConstant;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.ServiceHelper;
import com.samsung.context.sdk.samsunganalytics.Configuration;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;
import com.sec.android.diagmonagent.log.provider.DiagMonSDK;
import com.sec.android.fotaprovider.FotaProviderApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HostManagerApplication extends Application {
    private static final String TAG = "HostManagerApplication";
    private static final String TUHM_PACKAGE_NAME_PREFIX = "com.samsung.android.app.watchmanager";
    /**
     * Null until setInstance runs. onCreate sets it only in the main and ":plugin" processes, so
     * getAppContext returns null in the weather process.
     */
    private static Context instance = null;

    public static final String PACKAGE_NAME = "com.samsung.android.gearfit2plugin";

    /**
     * Result codes of requestNLSAccessPermission, switched on in checkNotiAccessPermission.
     */
    public static final int REQUEST_ON_GOING_NOTI_TYPE_NORMAL = 0;
    public static final int REQUEST_ON_GOING_NOTI_TYPE_SUCCESS = 1;
    public static final int REQUEST_ON_GOING_NOTI_TYPE_FAIL = 2;

    public static final String NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    /**
     * Component name in "package/class" form, matched as a substring against the colon-separated
     * enabled-listener setting.
     */
    public static final String NOTIFICATION_LISTENER_NAME = PACKAGE_NAME
            + "/com.samsung.accessory.goproviders.sanotificationservice.eventhandler.NotificationListener";

    public static void setInstance(Context instance) {
        HostManagerApplication.instance = instance;
    }

    // Add one time initializations here.
    public static void init(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            checkNotiAccessPermission(context);
        }

        ICHostManager.getInstance().init(context);
        NSHostManager.getInstance().init(context);

        // Clean up old notification channels
        ChannelHelper.deleteNotificationChannel(context, ChannelConstant.OLD_GENERAL_NOTIFICATION_CHANNEL_ID);
        ChannelHelper.deleteNotificationChannel(context, ChannelConstant.OLD_SOFTWARE_UPDATES_CHANNEL_ID);
        ChannelHelper.deleteNotificationChannel(context, ChannelConstant.OLD_DEVICE_CONNECTED_CHANNEL_ID);
        ChannelHelper.deleteNotificationChannel(context, ChannelConstant.OLD_CONTENT_TRANSFERRED_CHANNEL_ID);
        ChannelHelper.deleteNotificationChannel(context, ChannelConstant.OLD_BNR_CHANNEL_ID);
        ChannelHelper.deleteNotificationChannel(context, ChannelConstant.OLD_NOTIFCATION_DELAYS_CHANNEL_ID);
        ChannelHelper.deleteNotificationChannel(context, ChannelConstant.SAP_TEMP_CHANNEL_ID);
        ChannelHelper.deleteNotificationChannel(context, ChannelConstant.RUNTIME_PERMISSION_NOTIFICATION_CHANNEL_ID);
        ChannelHelper.deleteNotificationChannel(context, ChannelConstant.NOTIFCATION_DELAYS_CHANNEL_ID);
    }

    private static NotificationData mNotiData;
    private static final int NLS_NOTI_ID = 2102;

    /**
     * If the listener object already exists, the service is started at once. Otherwise it is
     * started only when the listener is already enabled in settings (NORMAL). On SUCCESS or FAIL
     * the method only logs.
     */
    private static void checkNotiAccessPermission(Context context) {
        mNotiData = NotificationData.getInstance();
        Object notificationListener = mNotiData.getNotificationListener();

        if (notificationListener == null) {
            int requestNotiOngoing = requestNLSAccessPermission(context);
            switch (requestNotiOngoing) {
                case REQUEST_ON_GOING_NOTI_TYPE_NORMAL:
                    Log.d(TAG, "It was already have notification access permission");
                    ServiceHelper.startServiceAfterNotiPermission(context);
                    break;
                case REQUEST_ON_GOING_NOTI_TYPE_SUCCESS:
                    Log.d(TAG, "notification access permission requested - success");
                    break;
                case REQUEST_ON_GOING_NOTI_TYPE_FAIL:
                    Log.d(TAG, "It must be requested on-going notification for permission");
                    break;
            }
        } else {
            Log.d(TAG, "createSocket() It was already have notificationListener");
            ServiceHelper.startServiceAfterNotiPermission(context);
        }
    }

    /**
     * Returns NORMAL if the listener is already listed. It returns SUCCESS after appending the
     * listener on a Samsung device at API 26 or lower. In every other case it returns FAIL.
     */
    public static int requestNLSAccessPermission(Context context) {
        String listeners = Settings.Secure.getString(context.getContentResolver(), SystemSettingsFactory.get().ENABLED_NOTIFICATION_LISTENERS());
        // A missing setting is treated as an empty list, so the contains check and the length
        // check below cannot meet null.
        if (listeners == null) {
            Log.d(TAG, "recoveryNLS - ENABLED_NOTIFICATION_LISTENERS is null");
            listeners = "";
        }
        if (listeners.contains(NOTIFICATION_LISTENER_NAME)) {
            return REQUEST_ON_GOING_NOTI_TYPE_NORMAL;
        } else {
            if (CommonUtil.isSamsungDevice()) {
                // Reached through init, which runs only at O and above, this write branch applies
                // only on API 26 itself.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) { //O(26) : Android 8.0
                    Log.d(TAG, "recoveryNLS - samsung device under 8.0");
                    String listenerString;
                    // Joining with ":" only when the list is non-empty avoids a leading separator.
                    // For example, "a/B" becomes "a/B:" plus the listener name, while an empty
                    // list becomes just the listener name.
                    if (listeners.length() > 0) {
                        listenerString = listeners + ":" + NOTIFICATION_LISTENER_NAME;
                    } else {
                        listenerString = NOTIFICATION_LISTENER_NAME;
                    }
                    Settings.Secure.putString(context.getContentResolver(), SystemSettingsFactory.get().ENABLED_NOTIFICATION_LISTENERS(), listenerString);
                    return REQUEST_ON_GOING_NOTI_TYPE_SUCCESS;
                } else {
                    Log.d(TAG, "recoveryNLS - samsung device upper 8.1");
                    return REQUEST_ON_GOING_NOTI_TYPE_FAIL;
                }
            } else {
                Log.d(TAG, "recoveryNLS - non samsung device");
                return REQUEST_ON_GOING_NOTI_TYPE_FAIL;
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        Log.i(TAG, "attachBaseContext starts");
        super.attachBaseContext(base);
        // MultiDex needs the base context to be attached first, so the super call must come before
        // it.
        MultiDex.install(this);
        Log.i(TAG, "attachBaseContext ends");
    }
    public static Context getAppContext() {
        return instance;
    }

    /**
     * Caches the first match found by getTuhmPackageName. The fallback prefix is never stored
     * here, so a failed lookup is retried on the next call.
     */
    private static String mTuhmPackageName;
    public static String getTuhmPackageName() {
        if (mTuhmPackageName != null && !mTuhmPackageName.isEmpty()) {
            return mTuhmPackageName;
        }
        if (instance != null) {
            PackageManager pm = instance.getPackageManager();
            if (pm != null) {
                // Scans launcher activities in the order PackageManager returns them and takes the
                // first package name that contains the prefix.
                Intent tempIntent = new Intent(Intent.ACTION_MAIN, null);
                tempIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> apps = pm.queryIntentActivities(tempIntent, 0);
                if (apps != null) {
                    for (ResolveInfo info : apps) {
                        try {
                            String pkgName = info.activityInfo.applicationInfo.packageName;
                            if (pkgName.contains(TUHM_PACKAGE_NAME_PREFIX)) {
                                Log.d(TAG, "getTuhmPackageName() set tUHM package name : " + pkgName);
                                mTuhmPackageName = pkgName;
                                return mTuhmPackageName;
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        Log.d(TAG, "getTuhmPackageName() unexpected case ... it will return default package name");
        // Also reached when instance is null, which happens in the weather process or before
        // setInstance.
        return TUHM_PACKAGE_NAME_PREFIX;
    }

    private void initSALogging() {
        Log.d(TAG, "initSALogging() starts...");
        // Configures analytics with a tracking id, the UI version and an automatic device id, then
        // turns on DiagMon logging of uncaught exceptions.
        SamsungAnalytics.setConfiguration(this, new Configuration().setTrackingId("YOUR_TRACKING_ID").setVersion(SALogUtil.SA_FIT2PLUGIN_UI_VER).enableAutoDeviceId());
        DiagMonSDK.setDefaultConfiguration(this, "YOUR_DIAGMON_APP_ID");
        DiagMonSDK.enableUncaughtExceptionLogging(this);
    }

    /**
     * Returns true when no value has been stored yet or the preferences object is null. It returns
     * false only after setPermissionPreference has run. It needs instance to be set.
     */
    private boolean getPermissionPreference() {
        SharedPreferences sharedPref = instance.getSharedPreferences("permission_first_connect",
                Context.MODE_PRIVATE);
        boolean isFirstConnect = true;
        if (sharedPref != null) {
            Log.d(TAG, "sp is not null");
            isFirstConnect = sharedPref.getBoolean("isFirstConnect", true);
        } else {
            Log.d(TAG, "sp is null");
        }
        return isFirstConnect;
    }

    /**
     * apply() writes asynchronously, so a read right after it in the same process still sees the
     * new in-memory value.
     */
    private void setPermissionPreference() {
        SharedPreferences sharedPref = instance.getSharedPreferences("permission_first_connect",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("isFirstConnect", false);
        editor.apply();
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "GearFit2Plugin::G1G2swtich::IU:: HMApplication is onCreate()");
        super.onCreate();

        // Runs before the enabled check, so channels are created in every process, including one
        // that is about to be killed.
        createNotificationChannel(this);

        if (!HostManagerUtils.isApplicationEnabled(this, getPackageName())) {
            Log.i(TAG, "GearFit2Plugin::G1G2swtich::IU:: package is disabled state.");
            // Killing the process means none of the initialisation below runs for a disabled
            // package.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            Log.i(TAG, "GearFit2Plugin::G1G2swtich::IU:: package is Enabled state.");

            FeatureUtil.init(this);
            HMApplication.initBugReport(this);
            initExceptionHandler();
            initSALogging();
            // The stale crash flag is cleared once AppRatingSettings reports the manager as
            // updated.
            if (AppRatingSettings.isGearManagerUpdated(this)) {
                AppRatingSettings.setAppCrashFlag(this, false);
            }
            // Null if the pid is not found among the running processes. All three flags are then
            // false and no branch runs.
            String processName = getAppName(this, android.os.Process.myPid());

            Log.i(TAG, "processName = " + processName);

            // For example, the process "com.samsung.android.gearfit2plugin:plugin" gives isHMUI
            // true, and the bare package name gives isHM true.
            final boolean isHMUI = (getPackageName() + ":plugin").equals(processName);
            final boolean isHM = getPackageName().equals(processName);
            final boolean isWeatherApp = (getPackageName() + ":saWeatherActivityProcess").equals(processName);

            Log.i(TAG, "isHMUI = " + isHMUI);
            Log.i(TAG, "isHM = " + isHM);

            if (isHMUI) {
                Log.i(TAG, "G1G2swtich::IU:: HMApplication is onCreate() plugin process   QUITE");
                setInstance(this);
                init(this);
                SAWeatherApp.init(this);
            } else if (isWeatherApp) {
                Log.i(TAG, "G1G2swtich::IU:: HMApplication is onCreate() for weather process");
                SAWeatherApp.init(this);
            } else if (isHM) {
                Log.i(TAG, "G1G2swtich::IU:: HMApplication is onCreate() process   QUITE");
                setInstance(this);

                Log.d(TAG, "isHM permissionCheck " + permissionCheck);
                // On the very first main-process start the preference is still true, so polling is
                // skipped. From the second start onward, checkForPermission runs. It does not
                // block, so the provider inits below proceed whatever it finds.
                if(!getPermissionPreference()) {
                    Log.d(TAG, "Going to kill the process as permission is not granted");
                    checkForPermission();
                }

                if(getPermissionPreference()) {
                    Log.d(TAG, "making the first connection false");
                }

                SAWeatherApp.init(this);
                HMApplication.init(this);
                GoProviderApplication.init(this);
                SAProvidersApp.init(this);
                FotaProviderApplication.init(this);

                // Written after the providers start, so the permission polling above applies only
                // from the next main-process start.
                setPermissionPreference();
            }
        }
    }

    /**
     * Does nothing below O. Otherwise it builds six channels with their importance levels and
     * registers them in one createChannels call.
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ArrayList<NotificationChannel> channels = new ArrayList<NotificationChannel>();
            channels.add(ChannelHelper.createChannel(context.getString(R.string.notification_channel_general_notifications),
                    ChannelConstant.GENERAL_NOTIFICATION_CHANNEL_ID,
                    NotificationManager.IMPORTANCE_DEFAULT));
            channels.add(ChannelHelper.createChannel(context.getString(R.string.notification_channel_software_updates),
                    ChannelConstant.SOFTWARE_UPDATES_CHANNEL_ID,
                    NotificationManager.IMPORTANCE_LOW));
            channels.add(ChannelHelper.createChannel(context.getString(R.string.notification_channel_content_transferred),
                    ChannelConstant.CONTENT_TRANSFERRED_CHANNEL_ID,
                    NotificationManager.IMPORTANCE_LOW));
            channels.add(ChannelHelper.createChannel(context.getString(R.string.notification_channel_backup_and_restore),
                    ChannelConstant.BNR_CHANNEL_ID,
                    NotificationManager.IMPORTANCE_LOW));
            channels.add(ChannelHelper.createChannel(context.getString(R.string.notification_channel_device_disconnected),
                    ChannelConstant.DEVICE_DISCONNECTED_CHANNEL_ID,
                    NotificationManager.IMPORTANCE_DEFAULT));
            channels.add(ChannelHelper.createChannel(context.getString(R.string.notification_channel_other_notifications),
                    ChannelConstant.OTHER_NOTIFICATIONS,
                    NotificationManager.IMPORTANCE_LOW));

            ChannelHelper.createChannels(context, channels);
        }
    }

    /**
     * Set to false the first time a check finds a missing permission; this class never sets it
     * back to true.
     */
    private boolean permissionCheck = true;
    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs the
     * application, so mRunnable runs on that thread.
     */
    private Handler mHandler = new Handler();
    public void checkForPermission() {
        final String TAG = "HostManagerApplication";
        Log.d(TAG, "checkForWriteContactsPermission()");


        Log.d(TAG, "checkForWriteContactsPermission()");
        // Each flag is true when its permission is missing, not when it is granted.
        boolean receive_sms = ActivityCompat.checkSelfPermission(instance, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED;
        boolean send_sms = ActivityCompat.checkSelfPermission(instance, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED;
        boolean read_sms = ActivityCompat.checkSelfPermission(instance, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED;
        boolean receive_wap_push = ActivityCompat.checkSelfPermission(instance, Manifest.permission.RECEIVE_WAP_PUSH) != PackageManager.PERMISSION_GRANTED;
        boolean receive_mms = ActivityCompat.checkSelfPermission(instance, Manifest.permission.RECEIVE_MMS) != PackageManager.PERMISSION_GRANTED;
        boolean read_phone_state = ActivityCompat.checkSelfPermission(instance, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
        boolean write_external_storage = ActivityCompat.checkSelfPermission(instance, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        boolean read_contacts = ActivityCompat.checkSelfPermission(instance, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED;
        boolean write_contacts = ActivityCompat.checkSelfPermission(instance, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED;
        boolean access_coarse_location = ActivityCompat.checkSelfPermission(instance, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        boolean access_fine_location = ActivityCompat.checkSelfPermission(instance, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        boolean read_profile = ActivityCompat.checkSelfPermission(instance, "android.permission.READ_PROFILE") != PackageManager.PERMISSION_GRANTED;
        boolean read_call_log = ActivityCompat.checkSelfPermission(instance, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED;
        boolean write_call_log = ActivityCompat.checkSelfPermission(instance, Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED;
        boolean call_phone = ActivityCompat.checkSelfPermission(instance, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED;
        boolean process_outgoing_calls = ActivityCompat.checkSelfPermission(instance, Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED;

        boolean read_calendar = ActivityCompat.checkSelfPermission(instance, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED;


        Log.d(TAG, "receive_sms: " + receive_sms + "read_phone_state: " + read_phone_state +
        "write_external_storage: " + write_external_storage + "read_contacts: " + read_contacts +
        "write_contacts: " + write_contacts + "call_phone: " + call_phone + "add_voicemail: " +
        "process_outgoing_calls: " + process_outgoing_calls + "receive_sms: " + receive_sms +
        "access_coarse_location: " + access_coarse_location + "access_fine_location: " +
        access_fine_location + "read_profile: " + read_profile  + "write_call_log: " +
         write_call_log +  "send_sms: " +send_sms + "read_sms: " +read_sms + "receive_wap_push: " +
                receive_wap_push + "receive_mms: " +receive_mms + " read_calendar: " + read_calendar);
        // If any flag is set, one follow-up is posted 3000 ms later. Each run posts at most one
        // more, so a single chain polls every 3 s until all permissions are granted, and then the
        // else branch stops it.
        if(receive_sms || read_phone_state || write_external_storage ||
                read_contacts || write_contacts || access_coarse_location ||
                access_fine_location || read_profile || read_call_log || write_call_log ||
                send_sms || read_sms || receive_wap_push || receive_mms || call_phone || process_outgoing_calls ||
                read_calendar
       ) {
            Log.e(TAG, "return from the application");
            // check again later until every permission is granted
            if(mHandler != null) {
                mHandler.postDelayed(mRunnable, 3000);
            }
            permissionCheck = false;
        } else {
            Log.d(TAG, "checkForWriteContactsPermission() permission has been granted");
            // Drops any pending run, for example one posted by an earlier call that is still
            // queued.
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * Re-enters checkForPermission, which decides whether to post itself again.
     */
    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            checkForPermission();
        }
    };

    @Override
    public void onTerminate() {
        SAProvidersApp.terminate(this);
        FotaProviderApplication.terminate(this);
        super.onTerminate();
    }

    /**
     * Matches the pid against the running-process list. It returns null if that list is null or no
     * entry matches, and an exception from a single entry is swallowed so the scan continues.
     */
    private String getAppName(Context context, int pID) {
        List<ActivityManager.RunningAppProcessInfo> runningApps = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningApps == null ? null : runningApps
                .iterator();
        while (iterator != null && iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo procInfo = iterator
                    .next();
            try {
                if (procInfo.pid == pID) {
                    return procInfo.processName;
                }
            } catch (Exception exp) {
            }
        }
        return null;
    }

    /**
     * The instanceof check keeps a repeated call from wrapping one ExceptionHandler inside
     * another. The previous default handler becomes the delegate.
     */
    private void initExceptionHandler() {
        Log.d(TAG, "Init AppRate ExceptionHandler");
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (!(currentHandler instanceof ExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(currentHandler, this));
        }
    }
}
