/*
 * Keeps a single status-bar notification about a wearable in step with its connection state, and
 * on connection publishes that state to other apps and to system settings. setNotification is the
 * only entry point. It maps the requested state, then resolves a display title and alias from
 * Bluetooth, the device registry, shared preferences and the SAPHolder socket, in that order. It
 * then posts or cancels the notification under NOTI_ID. The singleton keeps the last applied state
 * and an unpaired flag across calls, so the result of a request depends on earlier requests.
 */
package com.samsung.android.hostmanager.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.ChannelConstant;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import java.util.List;

/**
 * Lazily created singleton; callers share its state fields, so the order of setNotification calls
 * decides what is shown.
 */
public class GearNotificationIconManager {

    /**
     * One fixed id is used for every notify and cancel, so at most one notification from this
     * class is visible at a time.
     */
    private static final int NOTI_ID = 721;
    private final static String PACKAGE_NAME_SAMSUNG_ONE_CONNECT = "com.samsung.android.oneconnect";
    private final static String PACKAGE_NAME_SAMSUNG_QUICK_CONNECT = "com.samsung.android.qconnect";
    private static final String TAG = GearNotificationIconManager.class.getSimpleName();
    private static GearNotificationIconManager instance = null;
    private Context mContext = null;

    private NotificationManager mNotifyManager = null;

    /**
     * Set by an unpaired request (1) and cleared only by a connected request (2); while set,
     * disconnected requests return without touching the notification.
     */
    private boolean mNotiUnpaired = false;

    // 0: disconnected, 1: unpaired, 2: connected, 3: connection name changed
    private int mCurNotiState = 0;

    /**
     * True while setNotification is building or applying a notification; each return after it is
     * set resets it to false.
     */
    public boolean isSettingNotification = false;

    private GearNotificationIconManager() {

        // May still be null this early, so setNotification fetches the application context again
        // before it does any work.
        mContext = HMApplication.getAppContext();
    }

    public static GearNotificationIconManager getInstance() {
        if (instance == null) {
            instance = new GearNotificationIconManager();
        }
        return instance;
    }

    /**
     * Requests are 0 (disconnected), 1 (unpaired), 2 (connected) or 3 (name changed). A request of
     * 3 is stored as 2, so getCurNotiState never reports 3.
     */
    public void setNotification(final String deviceID, int requestToNotiState) {
        int stateToSet = requestToNotiState;

        Log.d(TAG, "setNotification() - state : " + stateToSet);
        // Without a context nothing can be queried or posted, so the request is dropped and no
        // state changes.
        if (mContext == null) {
            mContext = HMApplication.getAppContext();
            if (mContext == null) {
                return;
            }
        }

        // This check runs before 3 is mapped to 2. With mCurNotiState 2, a request of 2 returns
        // here, but a request of 3 gets past the check and becomes 2, which forces the title and
        // alias to be rebuilt.
        if (mCurNotiState == 2 && stateToSet == 2) {
            Log.d(TAG, "setNotification() current status is Connection and it's on-going, so do not need to update noti status");
            return;
        }

        if (stateToSet == 3) {
            Log.d(TAG, "setNotification() request state is NOTI_CONNECTION_NAME_CHANGED, should set connection noti");
            stateToSet = 2;// Set condition for
                           // displaying notification
        }

        isSettingNotification = true;
        Notification.Builder mBuilder = null;
        Intent launchIntent = null;

        // Unpaired only records the flag and the state; no notification is built or cancelled, and
        // control falls through to the final reset of isSettingNotification.
        if (stateToSet == 1) {
            mNotiUnpaired = true;
            mCurNotiState = stateToSet;
        } else {
            Log.d(TAG, "appear onGoingNotification");
            if (stateToSet == 2) {
                mNotiUnpaired = false;
            }

            // Reached only for non-connected requests after an unpair. mCurNotiState stays 1, so a
            // later disconnect cannot bring the icon back.
            if (mNotiUnpaired) {
                isSettingNotification = false;
                return;
            }

            // A disconnect for a device that is no longer registered clears the icon instead of
            // showing a disconnected notification for it.
            if (stateToSet == 0) {
                List<DeviceRegistryData> devRegi = new RegistryDbManagerWithProvider().queryDevicebyDeviceIdRegistryData(deviceID, mContext);
                if (devRegi == null || devRegi.size() == 0) {
                    Log.e(TAG, "do not have this device in DB, so shall remove Notification");
                    cancellAllNotifications();
                    mCurNotiState = stateToSet;
                    isSettingNotification = false;
                    return;
                }
            }

            // The launch intent carries the device id so the opened app knows which wearable was
            // tapped. If it stays null, nothing is posted further down.
            try {
                launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(HMApplication.getTuhmPackageName());
                if (launchIntent != null)
                    launchIntent.putExtra("connected_wearable_id", deviceID);
            } catch (Exception e) {
                Log.e(TAG, "setNotification() - exception");
                e.printStackTrace();
            }
            String title = CommonUtils.getBTName(deviceID);
            String aliasName = CommonUtils.getConncectedBTAliasName(deviceID);
            Log.d(TAG, "(From BT)title : " + title + ", aliasName : " + aliasName);
            // The Bluetooth name and alias are preferred. When either is missing, the first
            // registry row supplies the fixed name as title and the device name as alias, and
            // these overwrite both values.
            if (title == null || "".equals(title) || aliasName == null) {

                final List<DeviceRegistryData> devRegiList = new RegistryDbManagerWithProvider().queryDevicebyDeviceIdRegistryData(deviceID, mContext);
                if (devRegiList != null && devRegiList.size() != 0) {
                    title = devRegiList.get(0).deviceFixedName;
                    aliasName = devRegiList.get(0).deviceName;
                }
                Log.d(TAG, "(from DB)title : " + title + ", aliasName : " + aliasName);

            }
            // Last fallback: the backed-up model and alias in the bnr_deviceinfo preferences, each
            // defaulting to the socket's mDeviceName.
            if (TextUtils.isEmpty(title)) {
                SharedPreferences pref = mContext.getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);
                title = CommonUtils.getSimpleBTName(pref.getString("MODEL_NAME", SAPHolder.getSocketByDeviceId(deviceID).mDeviceName));
                aliasName = pref.getString("ALIAS_NAME", SAPHolder.getSocketByDeviceId(deviceID).mDeviceName);
                Log.d(TAG, "(from SharedPreference)title : " + title + ", aliasName : " + aliasName);
            }

            // Makes the subtitle show the device title when no alias was found.
            if (aliasName == null) {
                aliasName = title;
            }

            // Caches an alias on the socket only if it has none yet, taking the Bluetooth alias
            // first and the resolved alias second. An existing socket alias is kept as it is.
            if (SAPHolder.getSocketByDeviceId(deviceID).mDeviceAliasName == null) {
                SAPHolder.getSocketByDeviceId(deviceID).mDeviceAliasName = CommonUtils.getConncectedBTAliasName(deviceID);
                if (SAPHolder.getSocketByDeviceId(deviceID).mDeviceAliasName == null) {
                    SAPHolder.getSocketByDeviceId(deviceID).mDeviceAliasName = aliasName;
                }
            }

            Log.d(TAG, "setNotification() - mDeviceAliasName : " + SAPHolder.getSocketByDeviceId(deviceID).mDeviceAliasName);

            // Adds the localized prefix in front of the resolved title; the prefixed string is
            // used as both content title and ticker.
            String masterName = mContext.getString(R.string.noti_title_prefix);
            title = masterName + title;
            Log.d(TAG, "setNotification() - title : " + title);

            if (title != null) {
                CharSequence subTitle = null;
                CharSequence strTiker = null;
                int icon = 0;

                // The disconnected text uses the resolved alias for the subtitle and the prefixed
                // title for the ticker.
                if (stateToSet == 0) {
                    subTitle = mContext.getString(R.string.indicator_noti_to_disconnect, aliasName);
                    strTiker = mContext.getString(R.string.indicator_noti_to_disconnect, title);
                    icon = R.drawable.quickpanel_ic_volt_disconncected;
                } else if (stateToSet == 2) {

                    // Keeps the socket alias and the stored ALIAS_NAME in step: a missing socket
                    // alias is read back from preferences, and an existing one is saved so the
                    // fallback above can use it later.
                    if (SAPHolder.getSocketByDeviceId(deviceID).mDeviceAliasName == null) {
                        SharedPreferences pref = mContext.getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);
                        SAPHolder.getSocketByDeviceId(deviceID).mDeviceAliasName = pref.getString("ALIAS_NAME",
                                SAPHolder.getSocketByDeviceId(deviceID).mDeviceName);
                        Log.d(TAG,
                                "setNotification() - mDeviceAliasName is null. get from pref : "
                                        + SAPHolder.getSocketByDeviceId(deviceID).mDeviceAliasName);
                    } else {
                        SharedPreferences pref = mContext.getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefEditor = pref.edit();
                        prefEditor.putString("ALIAS_NAME", SAPHolder.getSocketByDeviceId(deviceID).mDeviceAliasName);
                        prefEditor.apply();
                        Log.d(TAG, "setNotification() - save mDeviceAliasName : " + SAPHolder.getSocketByDeviceId(deviceID).mDeviceAliasName);
                    }

                    subTitle = mContext.getString(R.string.indicator_noti_subtitle, SAPHolder.getSocketByDeviceId(deviceID).mDeviceAliasName);
                    strTiker = mContext.getString(R.string.indicator_noti_to, title);
                    icon = R.drawable.quickpanel_ic_volt_conncected;

                    // For devices with the SCS feature, the subtitle is replaced by a
                    // transport-specific text. Any other connectedType keeps the generic subtitle
                    // set just above.
                    if (StatusUtils.isSupportFeatureWearable(deviceID, GlobalConst.DEVICE_FEATURE_WEARABLE_SCS)) {
                        Log.d(TAG, "the device support SCS connection.");
                        Resources res = mContext.getResources();
                        if (res != null) {
                            res.getConfiguration();
                        }

                        int connectedType = ICHostManager.getInstance().getConnectedType(deviceID);

                        // Display name fallback order: socket alias, then the resolved alias, then
                        // the raw device id.
                        String deviceAliasName = SAPHolder.getSocketByDeviceId(deviceID).mDeviceAliasName;
                        if (TextUtils.isEmpty(deviceAliasName)) {
                            deviceAliasName = TextUtils.isEmpty(aliasName) ? deviceID : aliasName;
                        }

                        Log.d(TAG, "connectedType : " + connectedType + " deviceAliasName : " + deviceAliasName);

                        if (connectedType == 1) {
                            // connected over Bluetooth
                            subTitle = mContext.getString(R.string.indicator_noti_to_connect_bt, deviceAliasName);
                        } else if (connectedType == 2) {
                            // connected remotely
                            subTitle = mContext.getString(R.string.indicator_noti_to_connect_remotely, deviceAliasName);
                        } else {
                            Log.d(TAG, "connectedType : " + connectedType);
                        }
                    } else {
                        Log.d(TAG, "the device only connect by BT.");
                    }
                }

                if (launchIntent != null) {
                    Log.d(TAG, "strTiker : " + strTiker + ", title : " + title + ", subTitle : " + subTitle);

                    Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
                    bigTextStyle.bigText(subTitle);

                    // Math.random() is in [0, 1), so after scaling by 100 and truncating the
                    // request code is 0 to 99. FLAG_UPDATE_CURRENT replaces the extras of a
                    // matching pending intent, and FLAG_IMMUTABLE is required from Android 12.
                    int requestCode = (int) (Math.random() * 100);
                    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, requestCode, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    mBuilder = new Notification.Builder(mContext).setContentIntent(pendingIntent).setSmallIcon(icon).setTicker(strTiker).setContentTitle(title).setContentText(subTitle).setOngoing(false).setAutoCancel(false)
                            .setShowWhen(false).setStyle(bigTextStyle);
                    // From Android O a notification needs a channel to be shown, so the id is set
                    // only where the API exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mBuilder.setChannelId(ChannelConstant.DEVICE_DISCONNECTED_CHANNEL_ID);
                    }
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC).setPriority(Notification.PRIORITY_MIN);
                    }

                    // showNotiTickerToApp is called with true here and with false after the
                    // update, bracketing the cancel or post and the settings writes.
                    Notification builderNoti = mBuilder.build();
                    try {
                        IUHostManager.getInstance().showNotiTickerToApp(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // For a connected state the built notification is not posted here. The
                    // existing one is cancelled, and the connection is announced through a
                    // broadcast, settings values and the registry.
                    if (stateToSet == 2) {
                        cancellAllNotifications();
                        mCurNotiState = stateToSet;

                        Log.d(TAG, "startForeground : noti connection");

                        // 1. send broadcast
                        {
                            Intent intent = new Intent();
                            intent.setAction("com.samsung.android.wearable.action.WEARABLE_DEVICE_CONNECTED");
                            // If getConnectedType throws, the address and name extras are already
                            // set, so only device_connect_type is left out of the broadcast.
                            try {
                                intent.putExtra("device_address", deviceID);
                                intent.putExtra("device_name", CommonUtils.getBTName(deviceID));
                                intent.putExtra("device_connect_type", IUHostManager.getInstance().getConnectedType(deviceID));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                            BroadcastHelper.sendBroadcast(mContext, intent);
                            Log.d(TAG, "CM::sendGearConnectedBroadcast()::com.samsung.android.wearable.action.WEARABLE_DEVICE_CONNECTED");
                        }

                        // 2. write Connected Wearable
                        {

                            // From Android M the value always goes through the app's own Settings
                            // provider. The platform Settings.System copy is written only when the
                            // CommonUtils device check passes, and it is wrapped in a catch
                            // because that write can fail with a SecurityException without the
                            // write-settings permission.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                Settings.System.putString(mContext.getContentResolver(), "wmanager_connected", "1");
                                if (CommonUtils.isSamsungDevice()) {
                                    try {
                                        android.provider.Settings.System.putString(mContext.getContentResolver(), "wmanager_connected", "1");
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                        Log.d(TAG, "CM::write setting exeption = " + e1.toString());
                                    }
                                }
                            } else {
                                android.provider.Settings.System.putString(mContext.getContentResolver(), "wmanager_connected", "1");
                            }

                            // Same name source as the title, without the alias: the Bluetooth name
                            // first, then the registry's fixed name. If both are null,
                            // connected_wearable is left unchanged.
                            String lastConnectedName = null;
                            lastConnectedName = CommonUtils.getBTName(deviceID);
                            if (lastConnectedName == null) {
                                final List<DeviceRegistryData> devRegiList = new RegistryDbManagerWithProvider().queryDevicebyDeviceIdRegistryData(deviceID, mContext);
                                if (devRegiList != null && devRegiList.size() > 0) {
                                    lastConnectedName = devRegiList.get(0).deviceFixedName;
                                }
                            }

                            Log.d("CrossConnection", "Write connected information. BT Name is (" + lastConnectedName + ")");
                            if (lastConnectedName != null) {

                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                                    Settings.System.putString(mContext.getContentResolver(), "connected_wearable", lastConnectedName);
                                    if (CommonUtils.isSamsungDevice()) {
                                        try {
                                            android.provider.Settings.System.putString(mContext.getContentResolver(), "connected_wearable", lastConnectedName);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                            Log.d(TAG, "CM::write setting exeption = " + e1.toString());
                                        }
                                    }
                                } else {
                                    android.provider.Settings.System.putString(mContext.getContentResolver(), "connected_wearable", lastConnectedName);
                                }

                            }

                            // Stored as the device id, '#', and the connected type; for a
                            // Bluetooth link that gives deviceID#1.
                            String lastConnectType = deviceID + "#" + ICHostManager.getInstance().getConnectedType(deviceID);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                Settings.System.putString(mContext.getContentResolver(), "wearable_connect_type", lastConnectType);
                            } else {
                                android.provider.Settings.System.putString(mContext.getContentResolver(), "wearable_connect_type", lastConnectType);
                            }
                            android.util.Log.d(TAG, "ConnectType : " + lastConnectType);

                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                Settings.System.putString(mContext.getContentResolver(), "connected_wearable_id", deviceID);
                            } else {
                                android.provider.Settings.System.putString(mContext.getContentResolver(), "connected_wearable_id", deviceID);
                            }
                        }

                        {
                            // update last connected value.
                            RegistryDbManagerWithProvider.updateDeviceRegistryConnected(mContext, deviceID);
                        }
                    } else {
                        // Disconnected requests (and any other value that reaches here) replace
                        // the notification, but post it only when the connection-notification
                        // setting is on. Otherwise the icon is simply removed.
                        cancellAllNotifications();
                        if (CommonUtils.getGearConnectionNotiSetting()) {
                            getNotificationManager().notify(NOTI_ID, builderNoti);
                        }
                        mCurNotiState = stateToSet;
                    }

                    // Runs on the main thread two seconds later. If the device has been unpaired
                    // by then, the icon is removed and the state is reset to 0, which overrides
                    // the value set just below.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (!CommonUtils.isPaired(deviceID)) {
                                Log.d(TAG, deviceID + " is unpaired. remove noti icon.");
                                getNotificationManager().cancel(NOTI_ID);
                                mCurNotiState = 0;
                            }
                        }
                    }, 2000);

                    // Records the state for both branches once the update is applied. When
                    // launchIntent is null, this line is skipped and the previous state is kept.
                    mCurNotiState = stateToSet;
                    try {
                        IUHostManager.getInstance().showNotiTickerToApp(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "content is null");
                }
            }

        }
        isSettingNotification = false;
        return;
    }

    /**
     * Fetches the system service once and then reuses the cached instance.
     */
    private NotificationManager getNotificationManager() {

        if (mNotifyManager == null) {
            mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotifyManager;
    }

    /**
     * Cancels only the NOTI_ID notification; other notifications from the app are untouched.
     */
    private void cancellAllNotifications() {
        Log.d(TAG, "cancellAllNotifications");
        getNotificationManager().cancel(NOTI_ID);
    }

    /**
     * Returns the last state applied by setNotification or by the delayed unpaired check: 0 at
     * start, and 2 for both connected and name-changed requests.
     */
    public int getCurNotiState() {
        return mCurNotiState;
    }
}
