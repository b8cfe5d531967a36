/*
 * Exposes notification and wearable-settings calls over a binder interface and hands most of them
 * to the per-device notification manager that ManagerUtils.getNotificationManager looks up from
 * the device id. When that lookup fails, a method returns a fixed default instead: false, true or
 * null, depending on the method. The single shared instance keeps a Context, used for the
 * number-sync preference and for app lookup by id. It also keeps a HostManager, which supplies the
 * connected device id and the list of connected wearables. setHostManager must run before
 * getNotificationInfo, which uses that HostManager without a null check, while
 * getConnectedWearableDeviceID returns null until it is set.
 */
package com.samsung.android.hostmanager.service;

import android.content.Context;
import android.os.RemoteException;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.ConnectionManagerDeviceInfo;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.NSHostManagerInterface;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.aidl.NotificationInfo;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.manager.INotificationManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class NSHostManager extends NSHostManagerInterface.Stub {

    private static final String TAG = NSHostManager.class.getSimpleName();

    /**
     * Lazily created by getInstance and shared by every caller in the process.
     */
    private static NSHostManager mNSHostManager;

    /**
     * Read by getNumberSyncOnOff to find the per-device preference file and passed to
     * getNotificationAppByAppId. It is set by the constructor and replaced by init.
     */
    private Context mContext;

    /**
     * Stays null until setHostManager is called. It is the source of the connected device id in
     * getNotificationInfo and of the device list in getConnectedWearableDeviceID.
     */
    private HostManager mHostManager;

    private NSHostManager() {
        mContext = HMApplication.getAppContext();
    }

    /**
     * The constructor takes HMApplication's context, which only the main process has; a process
     * that starts the binders without it hands its own context in here.
     */
    public void init(Context context) {
        mContext = context;
    }

    /**
     * The first call builds the instance and later calls return the same object. Every call also
     * writes a debug log line.
     */
    public static NSHostManager getInstance() {
        if (mNSHostManager == null) {

            mNSHostManager = new NSHostManager();

        }
        Log.d(TAG, "value mNSHostManager:  " + mNSHostManager);
        return mNSHostManager;
    }

    public void setHostManager(HostManager hm) {
        mHostManager = hm;
    }

    @Override
    public boolean isListCreated(String deviceId) {
        try {
            // The manager is looked up twice. The null check short-circuits, so false comes back
            // both when no manager exists and when the device is unsupported.
            return ManagerUtils.getNotificationManager(deviceId) != null && ManagerUtils.getNotificationManager(deviceId).isListCreated();
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isNotificationEnabled(String deviceId, int appID,
            String pkgName, int type) {

        try {
            // Same pattern as isListCreated: a missing manager or an unsupported device reads as
            // "not enabled".
            return ManagerUtils.getNotificationManager(deviceId) != null && ManagerUtils.getNotificationManager(deviceId).isNotificationEnabled(deviceId, appID, pkgName, type);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public List<NotificationInfo> getNotificationInfo(int id, String pkgName,
            int type) {
        // The caller passes no device id here, so the query always goes to the device HostManager
        // reports as connected.
        String deviceId = mHostManager.getConnectedDeviceId();
        try {
            return ManagerUtils.getNotificationManager(deviceId).getNotificationInfo(id, pkgName, type);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean getShowWhileWearingGear(String deviceId) {
        try {
            INotificationManager iNotificationManager = ManagerUtils.getNotificationManager(deviceId);
            // The defaults differ by case. A missing manager yields true, while an unsupported
            // device falls through to the final false.
            if (iNotificationManager == null) {
                Log.d(TAG, "getShowWhileWearingGear() : NotiMgr null");
                return true;
            }
            return iNotificationManager.getShowWhileWearingGear(deviceId);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean setNotificationAppMarked(String deviceId, int appId,
            boolean status, boolean allUnchecked) {
        // Remains false if the device is unsupported, so the caller cannot tell a rejected mark
        // from a failed lookup.
        boolean retvalue = false;
        try {
            retvalue = ManagerUtils.getNotificationManager(deviceId).setAppMarked(appId, status, allUnchecked);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return retvalue;
    }

    @Override
    public boolean setNotificationGearAppMarked(String deviceId, String apppkg,
            boolean enabled) {
        boolean retvalue = false;
        try {
            retvalue = ManagerUtils.getNotificationManager(deviceId).setGearAppMarked(apppkg, enabled);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return retvalue;
    }

    @Override
    public void setNotificationMarkAll(String deviceId, boolean enabled) {
        try {
            ManagerUtils.getNotificationManager(deviceId).markAll(enabled);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setNotificationSettings(String deviceId, NotificationSettings ns) {
        // Unlike most methods here, this one catches every Exception, so any failure inside the
        // manager is only logged.
        try {
            ManagerUtils.getNotificationManager(deviceId).setNotificationSettings(ns);
        } catch (Exception e) {
            Log.e(TAG, "Exception while setNotificationSettings");
            e.printStackTrace();
        }
    }

    @Override
    public NotificationSettings getNotificationSettings(String deviceId) {
        // Stays null when the lookup or the manager call throws, and null is what the caller
        // receives.
        NotificationSettings ns = null;
        try {
            ns = ManagerUtils.getNotificationManager(deviceId).getNotificationSettings();
        } catch (Exception e) {
            Log.e(TAG, "Exception while getNotificationSettings");
            e.printStackTrace();
        }
        return ns;
    }

    @Override
    public String getPackageName(String deviceId, int appId) {
        try {
            return ManagerUtils.getNotificationManager(deviceId).getPackageName(deviceId, appId);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public NotificationApp getNotificationAppByAppId(String deviceId, int mAppId) {
        try {
            // Passes the stored context, which is the one set by the constructor or replaced
            // through init.
            return ManagerUtils.getNotificationManager(deviceId).getNotificationAppByAppId(mAppId, mContext);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public NotificationApp getNotificationApp(String deviceId, String mPackageName, int mType) {
        try {
            return ManagerUtils.getNotificationManager(deviceId).getNotificationApp(mPackageName, mType);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean getSilentPhoneAlert(String deviceId) {

        try {

            // Each missing link yields false: no manager, no settings object, or an unsupported
            // device. Only a real settings object decides the answer.
            INotificationManager iNotificationManager = ManagerUtils.getNotificationManager(deviceId);

            if (iNotificationManager == null) {
                Log.d(TAG, "getSilentPhoneAlert() : iNotificationManager null");
                return false;
            }

            NotificationSettings notificationSettings = iNotificationManager.getNotificationSettings();

            if (notificationSettings == null) {
                Log.d(TAG, "getSilentPhoneAlert() : notificationSettings null");
                return false;
            }

            return notificationSettings.getSilentPhoneAlert();
        } catch (DeviceNotSupportedException e) {
            Log.d(TAG, "getSilentPhoneAlert() : DeviceNotSupportedException");
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public  List<String> getConnectedWearableDeviceID()throws RemoteException
    {

        // The return value takes three shapes. It is null when no HostManager is set, an empty
        // list when HostManager reports no devices, and otherwise one entry per device.
        List<String> deviceIds = null;
        Log.d(TAG, "getConnectedWearableDeviceID()::mHostManager = "+mHostManager);
        if (mHostManager != null) {
            deviceIds = new ArrayList<String>();
            List<ConnectionManagerDeviceInfo> deviceInfo = mHostManager.startGetConnectedWearableDevices();
            if (deviceInfo != null) {
                for (ConnectionManagerDeviceInfo deviceIterator: deviceInfo) {
                    // Null entries and entries without an address are skipped, so the list holds
                    // device addresses only. For example, three devices where one lacks an address
                    // give a list of two.
                    if (deviceIterator != null && deviceIterator.getDeviceAddress() != null) {
                        String address = deviceIterator.getDeviceAddress();
                        deviceIds.add(address);
                        Log.d(TAG, "getConnectedWearableDeviceID():: added : "+deviceIterator.getDeviceAddress());
                    }
                }
            }
        }
        return deviceIds;

    }

    @Override
    public void setNotificationScreenOnOff(String deviceId, boolean enabled)
            throws RemoteException {
        // This setter and the four that follow catch any Exception. A failure is logged and never
        // reaches the binder caller.
        try {
            ManagerUtils.getNotificationManager(deviceId).setNotificationScreenOnOff(deviceId, enabled);
        } catch (Exception e) {
            Log.e(TAG, "Exception while setNotificationSettings");
            e.printStackTrace();
        }

    }

    @Override
    public void setDetailByGesture(String deviceId, boolean enabled)
            throws RemoteException {
        try {
            ManagerUtils.getNotificationManager(deviceId).setDetailByGesture(deviceId, enabled);
        } catch (Exception e) {
            Log.e(TAG, "Exception while setNotificationSettings");
            e.printStackTrace();
        }

    }

    @Override
    public void setNotiIndication(String deviceId, boolean enabled)
            throws RemoteException {
        try {
            ManagerUtils.getNotificationManager(deviceId).setNotiIndication(deviceId, enabled);
        } catch (Exception e) {
            Log.e(TAG, "Exception while setNotificationSettings");
            e.printStackTrace();
        }

    }

    @Override
    public void setNotificationOnOff(String deviceId , boolean enabled)
            throws RemoteException {
        try {
            ManagerUtils.getNotificationManager(deviceId).setNotificationOnOff(deviceId, enabled);
        } catch (Exception e) {
            Log.e(TAG, "Exception while setNotificationSettings");
            e.printStackTrace();
        }
    }

    @Override
    public void setShowWhileWearingGear(String deviceId, boolean enabled)
            throws RemoteException {
        try {
            ManagerUtils.getNotificationManager(deviceId).setShowWhileWearingGear(deviceId, enabled);
        } catch (Exception e) {
            Log.e(TAG, "Exception while setNotificationSettings");
            e.printStackTrace();
        }

    }

    @Override
    public DeviceInfo getWearableStatus(String deviceId) {
        DeviceInfo deviceInfo = null;
        Log.d(TAG, "getWearableStatus deviceId : "+deviceId);
        try {
            // Goes through the device factory and the device's status manager rather than the
            // notification manager. An unsupported device gives null.
            deviceInfo = WearableDeviceFactory.getInstance().getDeviceManager(deviceId).getStatusManager().getWearableStatus();
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }
    @Override
    public boolean isNumbersyncOn(String deviceId) throws RemoteException {
        try {
            // Any exception from reading the preference is turned into false.
            return getNumberSyncOnOff(deviceId);
        } catch (Exception e) {
            Log.e(TAG, "Exception while isNumbersyncOn");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the number-sync state stored as a string in the device's settings preference file.
     * Only a case-insensitive "true" counts, so "TRUE" gives true, while "1" or a missing value
     * gives false, because String.equalsIgnoreCase returns false for null.
     */
    private boolean getNumberSyncOnOff(String deviceId) {
        boolean bReturn = false;
        String state = PrefUtils.getPreferenceWithFilename(mContext, deviceId,
                                                           GlobalConst.PREF_SETTING,
                                                           GlobalConst.NUMBER_SYNC_STATE);
        bReturn = "true".equalsIgnoreCase(state) ? true : false;
        Log.d(TAG, "getNumberSyncOnOff() - state: " + bReturn);
        return bReturn;
    }

    @Override
    public boolean isGearInitialed(String deviceId) {
        // Answered by SAPHolder's static state, not by the notification manager.
        return SAPHolder.isGearInitialed(deviceId);
    }

    @Override
    public void prepareAppList(String deviceId,boolean statusOn){
        try {
            // Any Exception is logged and swallowed, so the caller gets no sign that the list was
            // not prepared.
            ManagerUtils.getNotificationManager(deviceId).prepareAppList(statusOn);
        } catch (Exception e) {
            Log.e(TAG, "Exception while setNotificationSettings");
            e.printStackTrace();
        }

    }

    @Override
    public void updateAppList(String deviceId,int id,boolean on,int type){
        try {
            // Only DeviceNotSupportedException is caught here, unlike prepareAppList and
            // updateAppListAll.
            ManagerUtils.getNotificationManager(deviceId).updateAppList(id,on,type);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateAppListAll(String deviceId){
        try {
            ManagerUtils.getNotificationManager(deviceId).updateAppListAll();
        } catch (Exception e) {
            Log.e(TAG, "Exception while setNotificationSettings");
            e.printStackTrace();
        }

    }


    @Override
    public List<NotificationApp> getNotificationList(String deviceId,int type, boolean sorted) {

        try {
            // Returns the manager's list as is. null comes back only when the device is
            // unsupported.
            return ManagerUtils.getNotificationManager(deviceId).getNotificationList(type,sorted);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }


}
