/*
 * Keeps one instance per process that binds to two host-manager services in this app's own package
 * and answers questions about notification settings and wearable app features through them. The
 * bind methods call bindService with flags 0, so no service is created by the call, and each
 * interface field stays null until its connection callback runs. Until then, queries return
 * fallback values. The bound flags and interface fields are shared by the bind and unbind methods,
 * the callbacks and the queries; a query that finds its interface null clears the matching flag so
 * the next bind call tries again. Feature lookups walk devices, then apps, then feature keys, and
 * stop at the first matching feature id; isSupport and isSupportNewSyncConcept turn the found
 * string into a boolean.
 */
package com.samsung.accessory.saproviders.samessage.sync;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.samsung.accessory.saproviders.SAProvidersApp;
import com.samsung.accessory.saproviders.samessage.SASyncStateManager;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.android.hostmanager.aidl.AppInfo;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.ICHostManagerInterface;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;

import java.util.ArrayList;
import java.util.List;

public class SASapNotificationCheckManager {
    private static final String TAG = "GM/SapNotificationCheckManager";
    private static SASapNotificationCheckManager instance;
    /**
     * App name passed to getDevicesToSend to get the devices that take message notifications.
     */
    private static final String MESSAGES_APP_NAME = "messages";
    /**
     * Only feature-map keys starting with this prefix are examined during feature lookups.
     */
    private static final String FEATURE = "feature";
    /**
     * Key in each feature's inner map whose value is compared, ignoring case, with the requested
     * feature id.
     */
    private static final String FEATURE_ID = "id";

    private Context mContext;

    /**
     * Holds the result of the last bindService call for the IU connection; set back to false by
     * unbind, by disconnect, or by a query that finds the interface null.
     */
    boolean mIsBound = false;
    boolean mIsCHMBound = false;

    /**
     * Set only in onServiceConnected and cleared on disconnect, so a non-null value means a live
     * binder is in hand.
     */
    private IUHostManagerInterface mIUHostManager;
    private ICHostManagerInterface mICHostManager;

    private final ServiceConnection mHMServiceConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName componetName) {
            Log.d(TAG, "IU::onServiceDisconnected()");
            mIUHostManager = null;
            // Unbinding here and clearing the flag makes the next doUHMBindService call issue a
            // fresh bind, since both of its conditions then hold.
            mContext.unbindService(mHMServiceConn);
            mIsBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            Log.d(TAG, "IU::onServiceConnected()");
            mIUHostManager = IUHostManagerInterface.Stub.asInterface(binder);
        }
    };

    private final ServiceConnection mConnetionHMServiceConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName componetName) {
            Log.d(TAG, "ICHM::onServiceDisconnected()");
            mICHostManager = null;
            mContext.unbindService(mConnetionHMServiceConn);
            mIsCHMBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            Log.d(TAG, "ICHM::onServiceConnected()");
            mICHostManager = ICHostManagerInterface.Stub.asInterface(binder);
        }

    };

    private SASapNotificationCheckManager() {
        Log.d(TAG, "calling constructor register listener of Manager");
        // Takes the application context, which lives as long as the process and so fits a
        // singleton.
        mContext = SAProvidersApp.getApplication();
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized SASapNotificationCheckManager getInstance() {
        if (instance == null)
            instance = new SASapNotificationCheckManager();
        return instance;
    }

    public void doBindService() {
        doUHMBindService();
        doCHMBindService();
    }

    public void doUnbindService() {
        doUHMUnbindService();
        doCHMUnbindService();
    }

    public void doUHMBindService() {
        Intent intent = new Intent("com.samsung.android.hostmanager.service.IUHostManager");
        Log.d(TAG, "mIsBound = " + mIsBound);
        // Binds when either the flag is false or the interface is still null. For example, a bind
        // that succeeded but whose callback has not run yet leads to another bindService call with
        // the same connection.
        if (!mIsBound || (mIUHostManager == null)) {
            Log.d(TAG, "do IUHostManager bind service");
            // Limits the intent to this app's own package, so only a service declared here can
            // match.
            intent.setPackage(mContext.getPackageName());
            // bindService returns false when no service matches, which leaves the flag false for
            // the next attempt.
            mIsBound = mContext.bindService(intent, mHMServiceConn, 0);
        }
    }

    public void doUHMUnbindService() {
        Log.d(TAG, "IUHostManager unbind called");

        if (mIsBound) {
            if (mContext == null)
                return;

            try {
                // The flag is cleared before unbindService, so it ends up false even if unbinding
                // throws, for example when the connection was never registered.
                mIsBound = false;
                Log.d(TAG, "do IUHostManager unbind");
                mContext.unbindService(mHMServiceConn);
            } catch (Exception ex) {
                Log.d(TAG, ex.getMessage());
            }
        }
    }

    public void doCHMBindService() {
        Log.d(TAG, "mIsCHMBound = " + mIsCHMBound);
        if (!mIsCHMBound || (mICHostManager == null)) {
            Log.d(TAG, "do ICHostManager bind service");
            Intent intent = new Intent("com.samsung.android.hostmanager.service.ICHostManager");
            intent.setPackage(mContext.getPackageName());
            mIsCHMBound = mContext.bindService(intent, mConnetionHMServiceConn, 0);
        }
    }

    public void doCHMUnbindService() {
        Log.d(TAG, "ICHostManager unbind called");

        if (mIsCHMBound) {
            if (mContext == null)
                return;

            try {
                mIsCHMBound = false;
                Log.d(TAG, "do ICHostManager unbind");
                mContext.unbindService(mConnetionHMServiceConn);
            } catch (Exception ex) {
                Log.d(TAG, ex.getMessage());
            }
        }
    }

    /**
     * Returns the inverse of the show-while-using-phone setting. It returns true when the
     * interface is missing or the remote call fails, because the initial value is kept. For
     * example, a setting of false gives true.
     */
    public boolean getLimitNotificationSetting() {
        boolean retLimitNotification = true;

        if (mIUHostManager == null) {
            Log.e(TAG, "mIUHostManager IS NULL");
            // Clearing the flag lets the next doUHMBindService call bind again.
            mIsBound = false;
            return true;
        }

        try {
            retLimitNotification = !mIUHostManager.getShowWhileUsingPhoneSetting(null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "LimitNotification [" + retLimitNotification + "]");

        return retLimitNotification;
    }

    /**
     * Returns UNREACHABLE_HM with no interface, MESSAGE_NOTI_ON whenever a device list comes back
     * (even an empty one), and MESSAGE_NOTI_OFF when the list is null or the call throws.
     */
    public int getMessageNotificaionEnabled() {
        Log.e(TAG, "getNotificationInfo starts");
        List<String> deviceIds = null;
        int ret = SASyncStateManager.MESSAGE_NOTI_OFF;

        if (mIUHostManager == null) {
            Log.e(TAG, "mIUHostManager IS NULL");
            mIsBound = false;
            return SASyncStateManager.UNREACHABLE_HM;
        }

        try {
            deviceIds = mIUHostManager.getDevicesToSend(MESSAGES_APP_NAME);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        if (deviceIds != null) {
            Log.d(TAG, "noti enabled");

            for (String id : deviceIds) {
                Log.d(TAG, "deviceId [ " + id + "]");
            }

            ret = SASyncStateManager.MESSAGE_NOTI_ON;
        } else {
            Log.d(TAG, "noti disabled");
        }

        return ret;
    }

    /**
     * Returns true when the interface is missing, when no connected device id is found, or when
     * the remote call fails; otherwise it returns the host manager's answer for the first
     * connected device.
     */
    public boolean getShowWhileWearingGear() {
        boolean retWearing = true;

        if (mICHostManager == null) {
            Log.e(TAG, "mICHostManager IS NULL");
            mIsCHMBound = false;
            return true;
        }

        try {
            String deviceid = getGearDeviceId();
            if (TextUtils.isEmpty(deviceid)) {
                Log.d(TAG, "deviceId is empty");
            } else {
                retWearing = mICHostManager.getShowWhileWearingGear(deviceid);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "bShowWhileWearingGear [" + retWearing + "]");
        return retWearing;
    }

    /**
     * Returns the first id from the connected-device list, or "" when the interface is missing,
     * the list is null or empty, the first entry is null, or the call fails.
     */
    private String getGearDeviceId() {
        if (mICHostManager == null) {
            return "";
        }

        List<String> wearableDevices = null;
        try {
            wearableDevices = mICHostManager.getConnectedWearableDeviceID();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        String deviceId = "";
        if ((wearableDevices != null) && (!wearableDevices.isEmpty())) {
            deviceId = wearableDevices.get(0);
        }

        if (deviceId == null) {
            deviceId = "";
        }

        Log.d(TAG, "getDeviceId->" + deviceId);
        return deviceId;
    }

    /**
     * Returns defaultValue only when the interface or the device list is unavailable, and null
     * when no device has the feature. For example, a key "feature1" mapped to {"id":
     * "Messaging/ProtocolVer", "feature1": "3"} gives "3" when asked for "Messaging/ProtocolVer".
     */
    public String getAppFeatureWearable(String appFeatureId, String defaultValue) {

        if (mIUHostManager == null) {
            Log.e(TAG, "mIUHostManager IS NULL");
            mIsBound = false;
            return defaultValue;
        }

        // some services to retrieve information needed
        List<String> deviceIdList = null;
        try {
            deviceIdList = mIUHostManager.getDevicesToSend(MESSAGES_APP_NAME);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (deviceIdList == null) {
            Log.d(TAG, "Unable to retrieve device list, so return");
            return defaultValue;
        }

        String appFeatureFound = null;
        // Devices are checked in list order, and the first one holding a matching feature decides
        // the result.
        for (String deviceId : deviceIdList) {
            if (TextUtils.isEmpty(deviceId)) {
                continue;
            }

            try {
                DeviceInfo deviceInfo = mIUHostManager.getWearableStatus(deviceId);
                if (deviceInfo == null) {
                    continue;
                }
                ArrayList<AppInfo> appInfoList = deviceInfo.getAppInfoList();
                if (appInfoList == null) {
                    continue;
                }
                for (AppInfo appInfo : appInfoList) {
                    for (String key : appInfo.getFeatures().keySet()) {
                        if (key.startsWith(FEATURE)) {
                            // Each feature key maps to an inner map that holds the id under "id"
                            // and the value under the key itself.
                            String featureId = appInfo.getFeatures().get(key).get(FEATURE_ID);
                            if (featureId.equalsIgnoreCase(appFeatureId)) {
                                appFeatureFound = appInfo.getFeatures().get(key).get(key);
                                // This leaves only the key loop. The checks below stop the app
                                // and device loops.
                                break;
                            }
                        }
                    }

                    if (appFeatureFound != null) {
                        break;
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (appFeatureFound != null) {
                break;
            }
        }
        return appFeatureFound;
    }

    /**
     * Searches the specified App Feature on all known wearable devices.
     * A new concept synchronization of a device.
     * @param appFeatureId Feature ID to search.
     * @param defaultValue Returned if the host manager or the device list is unavailable.
     * @return The value of an App Feature, null if it is not found.
     */
    public String getAppSyncFeatureWearable(String appFeatureId, String defaultValue) {
        if (mIUHostManager == null) {
            Log.e(TAG, "mIUHostManager IS NULL");
            mIsBound = false;
            return defaultValue;
        }

        // some services to retrieve information needed
        List<DeviceInfo> deviceInfoList = null;
        try {
            // Uses every known wearable rather than only the devices chosen for message
            // notifications.
            deviceInfoList = mIUHostManager.getAllWearableStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (deviceInfoList == null) {
            Log.d(TAG, "Unable to retrieve device list, so return");
            return defaultValue;
        }

        String appFeatureFound = null;
        for (DeviceInfo eachDeviceInfo : deviceInfoList) {
            if (eachDeviceInfo == null) {
                continue;
            }

            try {
                // Each entry is fetched again by its id to get the app list that is searched
                // below.
                DeviceInfo deviceInfo = mIUHostManager.getWearableStatus(eachDeviceInfo.getDeviceID());
                if (deviceInfo == null) {
                    continue;
                }
                ArrayList<AppInfo> appInfoList = deviceInfo.getAppInfoList();
                if (appInfoList == null) {
                    continue;
                }
                for (AppInfo appInfo : appInfoList) {
                    for (String key : appInfo.getFeatures().keySet()) {
                        if (key.startsWith(FEATURE)) {

                            String featureId = appInfo.getFeatures().get(key).get(FEATURE_ID);
                            if (featureId.equalsIgnoreCase(appFeatureId)) {
                                appFeatureFound = appInfo.getFeatures().get(key).get(key);
                                Log.v(TAG, "getAppFeatureWearable(), appFeatureId = " + appFeatureId
                                        + ", value = " + appFeatureFound);
                                break;
                            }
                        }
                    }

                    if (appFeatureFound != null) {
                        break;
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (appFeatureFound != null) {
                break;
            }
        }

        return appFeatureFound;
    }

    /*
     * Values of the Messaging/ProtocolVer feature:
     * PONTE_PROTOCOL_VER ---> Ponte concept of sync
     * WC1_PROTOCOL_VER ---> WC1 concept of sync
     */
    public static final String MESSAGING_PROTOCOL_VER = "Messaging/ProtocolVer";
    public static final int PONTE_PROTOCOL_VER = 2;
    public static final int WC1_PROTOCOL_VER = 3;

    /**
     * When the host manager or device list is unavailable, the default string is the minimum
     * version itself, so the check passes. With a minimum of 3, for example, no interface gives
     * "3", and 3 >= 3 is true. A found value of "2" gives false, and a feature that is not found
     * (null) gives false.
     */
    public boolean isSupport(String wearableAppFeatureId, int checkforMinVersion) {
        String appFeatureValue = null;
        int value = 0;

        appFeatureValue = getAppFeatureWearable(wearableAppFeatureId,
                String.valueOf(checkforMinVersion));

        if (!TextUtils.isEmpty(appFeatureValue)) {
            value = Integer.valueOf(appFeatureValue);
            return (value >= checkforMinVersion);
        }
        return false;
    }

    /**
     * Searches the Feature Flag with the new sync concept and reports the result.
     * @param wearableAppFeatureId Feature ID to search.
     * @param defaultValue Used if the host manager or the device list is unavailable.
     * @return T: the feature value is "1"
     *         F: otherwise
     */
    public boolean isSupportNewSyncConcept(String wearableAppFeatureId, int defaultValue) {
        // The default becomes "1", and so counts as supported, only when defaultValue is 1 and the
        // host manager or device list is unavailable. A feature that is not found returns null and
        // gives false.
        String appFeatureValue = getAppSyncFeatureWearable(wearableAppFeatureId,
                String.valueOf(defaultValue));

        if (appFeatureValue == null) {
            return false;
        } else {
            // Needs an exact match with "1"; values such as "2" or " 1" give false.
            return appFeatureValue.equals("1");
        }
    }

    /**
     * Feature ID for message sync without notification.
     */
    public static final String MESSAGING_SYNC_NOTIFICATION = "Messaging/Support/MessageSyncWONotification";
}
