package com.samsung.android.hostmanager.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connection.IWConnectionManager;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsoncontroller.TimeJSONReceiver;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.notification.NotificationPackageReceiver;
import com.samsung.android.hostmanager.pushService.PushServicePrefUtil;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Android service that hands out one of three binders chosen by the bind action, registers its
 * receivers on create, and forwards clock, locale and location-provider changes to every device
 * returned by startGetAllWearableStatus.
 */
public class HostManager extends Service {

    private static final String TAG = HostManager.class.getSimpleName();
    private static final String PM_TAG = "GearPackageManager";

    private Context mContext;

    private final ICHostManager mICHostManager = ICHostManager.getInstance();

    private final NSHostManager mNSHostManager = NSHostManager.getInstance();

    private boolean isGPSEnabled;

    private boolean isWPSEnabled;

    private LocationManager mLocationManager;

    private RegistryDbManagerWithProvider provider = null;

    private IWConnectionManager mWearableConnectionManager;
    private IUHostManager mIUHostManager;

    private String mDeviceAddressToConnect = null;
    private static Handler mConnectingHandler = new Handler();

    private HMSetupHandler mHMSetupHandler;

    private final BroadcastReceiver mTimeDateLocaleBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            com.samsung.android.hostmanager.log.Log.d(TAG, "Broadcast onReceive:" + action);

            // The device list is fetched before the action is checked, and it may be null; every
            // branch checks it before looping.
            ArrayList<DeviceInfo> allConnectedDeviceInfo = startGetAllWearableStatus();
            String deviceID = null;

            // DATE_CHANGED and TIME_CHANGED both go to the final else branch. Timezone and locale
            // changes are handled here, and any other action does nothing after the fetch.
            if (!(Intent.ACTION_DATE_CHANGED.equals(action)) && !(Intent.ACTION_TIME_CHANGED.equals(action))) {
                if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {

                    String timezone = intent.getStringExtra("time-zone");
                    com.samsung.android.hostmanager.log.Log.d(TAG, "TIMEZONE_CHANGED timezone :" + timezone);

                    if (allConnectedDeviceInfo != null) {
                        int iIdx = 0;
                        int nMaxIdx = allConnectedDeviceInfo.size();

                        if (nMaxIdx > 0) {

                            for (iIdx = 0; iIdx < nMaxIdx; iIdx++) {
                                deviceID = allConnectedDeviceInfo.get(iIdx).getDeviceID();
                                com.samsung.android.hostmanager.log.Log.d(TAG, "onReceive android.intent.action.TIMEZONE_CHANGED. allConnectedDeviceInfo.size() = " + nMaxIdx + ", deviceID = " + deviceID);
                                // A missing or empty "time-zone" extra falls back to the overloads
                                // that take only the device ID.
                                if (!TextUtils.isEmpty(timezone)) {
                                    TimeJSONReceiver.getInstance().sendTimeZone(allConnectedDeviceInfo.get(iIdx).getDeviceID(), timezone);
                                    TimeJSONReceiver.getInstance().onlySendDateTime(allConnectedDeviceInfo.get(iIdx).getDeviceID(), timezone);
                                } else {
                                    TimeJSONReceiver.getInstance().sendTimeZone(allConnectedDeviceInfo.get(iIdx).getDeviceID());
                                    TimeJSONReceiver.getInstance().onlySendDateTime(allConnectedDeviceInfo.get(iIdx).getDeviceID());
                                }
                                getClockDateString(deviceID);
                            }
                        }
                    }
                } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {

                    // Each queued message carries its device ID in a Bundle under "DEVICEID", and
                    // handleMessage reads it back under the same key.
                    Handler mHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            Bundle data = (Bundle) msg.obj;
                            String id = data.getString("DEVICEID");

                            Log.d(TAG, "android.intent.action.LOCALE_CHANGED deviceID = " + id);
                            TimeJSONReceiver.getInstance().onlySendLocale(id);
                        }
                    };

                    // This language-changing broadcast goes out once, before any per-device work.
                    BroadcastHelper.sendBroadcast(mContext, new Intent("android.intent.watchmanager.action.LANGUAGE_CHANGING"));
                     /* Update Locale */
                    if (allConnectedDeviceInfo != null) {
                        int iIdx = 0;
                        int nMaxIdx = allConnectedDeviceInfo.size();

                        if (nMaxIdx > 0) {
                            for (iIdx = 0; iIdx < nMaxIdx; iIdx++) {
                                deviceID = allConnectedDeviceInfo.get(iIdx).getDeviceID();
                                // Null IDs are skipped here, while the timezone loop above passes
                                // them through.
                                if (deviceID == null) {
                                    continue;
                                }

                                Log.d(TAG, "onReceive android.intent.action.LOCALE_CHANGED. allConnectedDeviceInfo.size() = " + nMaxIdx + ", deviceID = " + deviceID);

                                Bundle b = new Bundle();
                                b.putString("DEVICEID", deviceID);
                                Message msg = new Message();
                                msg.obj = b;
                                // Locale is sent 1000 ms later, with one delayed message per
                                // device.
                                mHandler.sendMessageDelayed(msg, 1000);

                                Log.d(TAG, "String of onGoing notification is chagned.");
                                GearNotificationIconManager.getInstance().setNotification(deviceID, isConnected(deviceID) ? 3 : 0);

                                try {
                                    // The exception is caught per device, so an unsupported device
                                    // does not stop the loop for the others.
                                    if (ManagerUtils.getNotificationManager(deviceID) != null) {
                                        ManagerUtils.getNotificationManager(deviceID).updateAppName(context);
                                    }
                                } catch (DeviceNotSupportedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    Handler handler = new Handler();
                    // Date format goes out after the same 1000 ms delay, using a freshly fetched
                    // list. Devices that connect or disconnect during the wait are therefore
                    // covered by the new list.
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

                // Date and time sync is dropped for all devices while a call is off hook or
                // ringing. Only the idle state reaches the sync loop.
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

                            DeviceInfo info = allConnectedDeviceInfo.get(iIdx);
                            // Null entries and null device IDs are skipped one by one; the rest of
                            // the list is still synced.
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
                            // For each device the order is date/time, then 12/24-hour setting,
                            // then getClockDateString.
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
                // Messages go out only when the live provider state differs from the cached one,
                // so repeated PROVIDERS_CHANGED broadcasts with no real change send nothing. The
                // cache is updated even when the device list is null or empty.
                if (isGPSEnabled != mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                    if (allConnectedDeviceInfo != null) {
                        int iIdx = 0;
                        int nMaxIdx = allConnectedDeviceInfo.size();
                        if (nMaxIdx > 0) {
                            for (iIdx = 0; iIdx < nMaxIdx; iIdx++) {
                                deviceID = allConnectedDeviceInfo.get(iIdx).getDeviceID();
                                Log.d(TAG, "onReceive android.intent.action.PROVIDERS_CHANGED. allConnectedDeviceInfo.size() = " + nMaxIdx + ", deviceID = " + deviceID);

                                // Devices whose connected type is 2 get no GPS message.
                                if (ICHostManager.getInstance() != null
                                        && ICHostManager.getInstance().getConnectedType(deviceID) != 2) {
                                    JSONObject msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_GPS_CHANGED_REQ, deviceID, isGPSEnabled);
                                    JSONSender.getInstance().sendNotSecureMessage(msg.toString());
                                }
                            }
                        }
                    }

                }
                // This check is independent of the GPS one, so a single broadcast can send both
                // messages.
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

    private final BroadcastReceiver mCalendarBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The same intent object is retargeted at an explicit receiver in this package and
            // sent again.
            intent.setComponent(new ComponentName(context.getPackageName(), "com.samsung.accessory.saproviders.sacalendar.SACalendarEventsBroadcastReceiver"));
            sendBroadcast(intent);
        }
    };

    private final BroadcastReceiver mAlarmBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Each explicit intent is broadcast separately; an empty list sends nothing.
            List<Intent> explicitIntentList = CommonUtils.convertImplicitToExplicitForBroadCast(context, intent);
            for (Intent i : explicitIntentList) {
                com.samsung.android.hostmanager.log.Log.d(TAG, "onReceive i.action = " + i.getAction());
                sendBroadcast(i);
            }
        }
    };

    private String tempAddress = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        // A connection is started only when the start intent carries "device_address_to_connect".
        if (intent != null && intent.hasExtra("device_address_to_connect")) {
            mDeviceAddressToConnect = intent.getStringExtra("device_address_to_connect");
            Log.d(TAG, "AutoSwitch::HostManager is started. mDeviceAddressToConnect = " + mDeviceAddressToConnect);
            startManageConnectionInfo(mDeviceAddressToConnect, 1);
        }

        // With START_NOT_STICKY, a killed process is not restarted until another start request
        // arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.samsung.android.hostmanager.log.Log.d(TAG, "G1G2switch::IU:: HostManager is onCreate()");

        mContext = getApplicationContext();
        mWearableConnectionManager = HMApplication.getWearableConnectionMgr();
        mWearableConnectionManager.proxyInit(null, -1);
        mLocationManager = (LocationManager) HMApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        // These cached states are the baseline that the provider receiver compares against. They
        // must be set before registerGPSChangeReceiver runs.
        isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isWPSEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // The binder singletons get this service reference before any receiver is registered, and
        // before onBind can return them.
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

        sendStartHostMAnagerServiceBroadcast();

        IntentFilter pluginChangeFilter = new IntentFilter();
        pluginChangeFilter.addAction("com.samsung.android.plugin.ACTION_PLUGIN_CHANGE_NOTI");
        pluginChangeFilter.addAction("com.samsung.android.action.HOST_DATA_CLEARED");
        pluginChangeFilter.addAction("com.samsung.android.gear2plugin.ACTION_PROVIDER_REINSTALL_START");
        pluginChangeFilter.addAction("com.samsung.android.gearfit2plugin.ACTION_INSTALL_FROM_WEBSTORE");
        pluginChangeFilter.addAction("com.samsung.android.app.watchmanager.widget.SAPCONNECT");
        pluginChangeFilter.addAction("com.sec.android.fotaprovider.FOTA_BADGECOUNT");
        pluginChangeFilter.addAction("com.sec.android.fotaprovider.UPDATE_IN_PROGRESS");
        pluginChangeFilter.addAction("com.samsung.android.hostmanager.REQUEST_UPDATE_DB");
        pluginChangeFilter.addAction("com.samsung.android.gearfit2plugin.APP_UPDATE_REQUEST");

        // Only senders holding this permission can deliver the plugin actions.
        mContext.registerReceiver(mReceiver, pluginChangeFilter,
                "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);

        IntentFilter logFilter = new IntentFilter();
        logFilter.addAction(Intent.ACTION_SHUTDOWN);
        logFilter.addAction("com.samsung.android.plugin.BACKUP_LOG");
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

        // Initial connected values are set 1000 ms after creation, not inline.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setInitialConnectedValue(mContext);
            }
        }, 1000);
        // This preference is reset to "false" on every service creation.
        PushServicePrefUtil.setPrefGenericValue(mContext, PushServicePrefUtil.KEY_REQUEST_INSTALL_SPP, "false");
        BroadcastRegister.registerReceivers(getApplicationContext());

    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "G1G2switch:: onBind()");
        String action = intent.getAction();

        // A missing or unknown action returns null, so the client gets no binder.
        if (action != null) {
            if (action.equals("com.samsung.android.hostmanager.service.IUHostManager")) {
                return mIUHostManager.asBinder();
            } else if (action.equals("com.samsung.android.hostmanager.service.ICHostManager")) {
                return mICHostManager.asBinder();
            } else if (action.equals("com.samsung.android.hostmanager.service.NSHostManager")) {
                return mNSHostManager.asBinder();
            }
        }

        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        com.samsung.android.hostmanager.log.Log.d(TAG, "G1G2switch:: HostManager is onDestroy()");
        CommonUtils.showToast("HM Destroyed");
        unregisterReceivers();
        Log.d(TAG, "CM::onDestroy()::mWearableConnectionManager.deleteController()");
        // Receivers are unregistered first, then the controller is deleted and the content
        // observer removed.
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
     * Adds a registry row for the current connected device. Nothing is written when there is no
     * connected device ID, or when that device is not connected. The local provider here is
     * separate from the field of the same name.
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
                StatusUtils.isSupportFeatureWearable(deviceId, "support.connection.autoconnection");
        // Auto-connection is stored as 1 when the wearable reports the feature, 0 otherwise.
        int autoConnection = 0;
        if (supportAutoConnection == true) {
            autoConnection = 1;
        }

        // The model falls back to an empty string when "MODEL" is absent from "bnr_deviceinfo".
        String deviceModel = mSharedPref.getString("MODEL", "");

        int connected = -1;
        if (isConnected(deviceId) == true) {
            connected = 2;
        } else {
            connected = 1;
        }
        Log.d(TAG, "setDeviceDBWithConnectedDevice()::deviceId = " + deviceId + " connectedValue : " + connected);

        // Only the connected case (2) is written; the value 1 never reaches the registry.
        if (connected == 2) {
            DeviceRegistryData data = new DeviceRegistryData(context.getPackageName(), CommonUtils.getConncectedBTAliasName(deviceId),
                    CommonUtils.getOriginalBTName(deviceId), deviceId, 1, connected, deviceModel,
                    autoConnection);
            provider.addDeviceRegistryData(data, context);
        }
    }

}
