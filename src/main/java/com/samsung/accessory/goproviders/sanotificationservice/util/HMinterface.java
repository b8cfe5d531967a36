/*
 * Wraps a bound connection to the NSHostManagerInterface service in this app's own package, and
 * turns its notification, device and block-list queries into plain calls. A shared instance is
 * built lazily and binds in its constructor. The connection callback later fills mNSInterface, and
 * every remote query reads that field. Each query checks the field before calling out: while it is
 * null, the query asks for a bind and returns a default at once (null, false, an empty string, or
 * true for the show-while-wearing setting) instead of waiting. Most calls that act on a device get
 * it from getConnectedDeviceID, which takes the first connected wearable.
 */
package com.samsung.accessory.goproviders.sanotificationservice.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.NSHostManagerInterface;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.aidl.NotificationInfo;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.util.HashMap;
import java.util.List;

public class HMinterface {
    private static final String TAG = "HMinterface";

    /**
     * Shared instance, created on the first getInstance call. The public constructor can still
     * build separate instances, and each one holds its own binding.
     */
    private static HMinterface mInstance;

    private Context mContext;
    /**
     * Binder proxy, set in onServiceConnected and cleared on disconnect or unbind. While it is
     * null, no remote call is made.
     */
    private NSHostManagerInterface mNSInterface = null;
    /**
     * Non-null from the moment a bind is requested, so it keeps bindHostManager from binding
     * twice. It stays set across onServiceDisconnected, so only unbindHostManager lets a later
     * call bind again.
     */
    private ServiceConnection mHMServiceConn;

    private ServiceConnection createServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                NSLog.i(TAG, "HostManager :: onServiceDisconnected()");
                // Only the proxy is dropped here. The binding stays registered, and Android calls
                // onServiceConnected again if the service comes back.
                mNSInterface = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                NSLog.i(TAG, "HostManager :: onServiceConnected()");
                // Converts the raw binder into the typed proxy. This arrives asynchronously after
                // bindService, so calls made right after binding still see null.
                mNSInterface = NSHostManagerInterface.Stub.asInterface(service);
            }
        };
    }

    public HMinterface(Context context) {
        mContext = context;
        bindHostManager();
    }

    public static HMinterface getInstance() {
        if (mInstance == null)
            mInstance = new HMinterface(NotificationData.getInstance().getContext());

        return mInstance;
    }

    /**
     * True only once onServiceConnected has delivered the proxy; a bind that is still pending
     * reports false.
     */
    public boolean isServiceConnected() {
        return (mNSInterface != null);
    }

    public void unbindHostManager() {
        // Clearing the connection lets a later bindHostManager() bind again. The binder field is
        // cleared as well.
        if (mHMServiceConn != null && mContext != null) {
            mContext.unbindService(mHMServiceConn);
            mHMServiceConn = null;
            mNSInterface = null;
        }
    }

    public void bindHostManager() {
        if (mContext == null) {
            NSLog.i(TAG, "bindHostManager() - context is null");
            return;
        }

        if (mHMServiceConn != null) {
            NSLog.i(TAG, "bindHostManager() - already service connected");
            return;
        }
        // The connection object is stored before bindService, so a repeated call during a pending
        // bind stops at the check above.
        mHMServiceConn = createServiceConnection();

        Intent krServiceIntent =
                new Intent(Constant.INTERFACE_NSHOSTMANAGER);
        krServiceIntent.putExtra("binderName", Constant.INTERFACE_NSHOSTMANAGER);
        // Limiting the intent to this app's own package makes the bind resolve to a service inside
        // the same app.
        krServiceIntent.setPackage(mContext.getPackageName());
        // BIND_AUTO_CREATE starts the service if it is not running, and BIND_WAIVE_PRIORITY keeps
        // the binding from raising the service process's priority. The boolean result of
        // bindService is not checked.
        mContext.bindService(krServiceIntent, mHMServiceConn, Context.BIND_WAIVE_PRIORITY | Context.BIND_AUTO_CREATE);
    }

    /**
     * Fetches every NotificationInfo for the app and returns the first entry whose device ID
     * equals deviceID. Returns null when unbound, when no entry matches, or on any exception,
     * including an entry with a null device ID.
     */
    public NotificationInfo getDeviceNotificationLevel(String deviceID, int id, String packageName, int type) {
        NotificationInfo deviceNoti = null;
        try {
            if(mNSInterface == null) {
                NSLog.w(TAG, "HM Binding interface object is null");
                // Requests a bind so that a later call can succeed; this call does not wait for
                // it.
                bindHostManager();
                return null;
            }
            // An empty or null list skips the loop and falls through to return null.
            List<NotificationInfo> appNoti = mNSInterface.getNotificationInfo(id, packageName, type);
            if(appNoti!=null && appNoti.size()>0){
                for(int i=0 ; i<appNoti.size() ; i++){
                    deviceNoti = appNoti.get(i);
                    if(deviceNoti.getDeviceId().equals(deviceID))
                        return deviceNoti;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the remote answer for the given device, or false when unbound or on any exception.
     */
    public boolean isGearInitialed(String deviceID) {
        NSLog.i(TAG,"isGearInitialed : "+deviceID);
        try {
            if(mNSInterface == null) {
                NSLog.w(TAG, "HM Binding interface object is null");
                bindHostManager();
                return false;
            }
            return mNSInterface.isGearInitialed(deviceID);
        } catch (RemoteException e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Passes all four arguments through unchanged; false covers both a disabled app and a failed
     * or unbound call.
     */
    public boolean isNotificationEnabled(String deviceID, int id, String packageName, int type) {
        NSLog.i(TAG, "isNotificationEnabled : "+packageName);
        try{
            if(mNSInterface == null) {
                NSLog.w(TAG, "HM Binding interface object is null");
                bindHostManager();
                return false;
            }
            return mNSInterface.isNotificationEnabled(deviceID, id, packageName, type);
        } catch (RemoteException e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the remote list unfiltered, with entries that may belong to several devices. Returns
     * null when unbound or on failure.
     */
    public List<NotificationInfo> getAppNotificationLevel(int id, String packageName, int type){
        NSLog.i(TAG, "getAppNotificationLevel(packageName : "+packageName+", sourceType : "+type+")");
        List<NotificationInfo> appNoti = null;
        try {
            if(mNSInterface == null) {
                NSLog.w(TAG, "HM Binding interface object is null");
                bindHostManager();
                return null;
            }
            appNoti = mNSInterface.getNotificationInfo(id, packageName, type);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appNoti;
    }

    public boolean getShowWhileWearingGear() {
        boolean showWhileWearingGear = true;
        // Ultra power saving mode returns true before the binder is checked, so in that mode this
        // method never triggers a bind.
        if(CommonUtils.isUltraPowerSavingMode()) {
            NSLog.i(TAG, "UPS - getShowWhileWearingGear() return true");
            return true;
        }
        try {
            if(mNSInterface == null) {
                NSLog.w(TAG, "HM Binding interface object is null");
                bindHostManager();
                return showWhileWearingGear;
            }
            // Scoped to the first connected wearable; if none is connected, null is passed as the
            // device ID.
            showWhileWearingGear = mNSInterface.getShowWhileWearingGear(getConnectedDeviceID());
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch ( Exception e) {
            e.printStackTrace();
        }
        NSLog.i(TAG, "getShowWhileWearingGear() returns "+showWhileWearingGear);
        return showWhileWearingGear;
    }

    public boolean getSilentPhoneAlert() {
        boolean silentPhoneAlert = false;
        try {
            if(mNSInterface == null){
                NSLog.w(TAG, "HM Binding interface object is null");
                bindHostManager();
                return silentPhoneAlert;
            }
            silentPhoneAlert = mNSInterface.getSilentPhoneAlert(getConnectedDeviceID());
        } catch (RemoteException e){
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        NSLog.i(TAG, "getSilentPhoneAlert() returns "+silentPhoneAlert);
        return silentPhoneAlert;
    }

    public boolean isPossibleUseMutePhoneAlert() {
        boolean silentPhoneAlert = false;

        try {
            if (mNSInterface == null) {
                NSLog.w(TAG, "HM Binding interface object is null");
                bindHostManager();
                return silentPhoneAlert;
            }

            // isOn() and getSilentPhoneAlert() must both be true. A null settings object throws
            // inside the try block, and the method then returns false.
            NotificationSettings ni = mNSInterface.getNotificationSettings(getConnectedDeviceID());
            return ni.isOn() && ni.getSilentPhoneAlert();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so it logs the initial false.
        NSLog.i(TAG, "getSilentPhoneAlert() returns "+silentPhoneAlert);
        return silentPhoneAlert;
    }
    /**
     * Only RemoteException is caught here and in the methods below, so other runtime exceptions
     * reach the caller. Returns an empty string when unbound.
     */
    public String getPackageNameFromAppID(int appID) {
        String packageName = "";
        try{
            if(mNSInterface == null){
                NSLog.w(TAG, "HM Binding interface object is null");
                bindHostManager();
                return packageName;
            }
            packageName = mNSInterface.getPackageName(getConnectedDeviceID(), appID);
        } catch (RemoteException e){
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * Returns false when unbound or on RemoteException, and otherwise the remote answer.
     */
    public boolean isListCreated(String packageName) {
        boolean isListed = false;
        try{
            if(mNSInterface == null){
                NSLog.w(TAG, "HM Binding interface object is null");
                bindHostManager();
                return isListed;
            }
            isListed = mNSInterface.isListCreated(packageName);
        } catch (RemoteException e){
            e.printStackTrace();
        }
        return isListed;
    }

    /**
     * Picks the first ID from the remote list of connected wearables, so with several devices
     * connected, every caller of this method acts on that one. Returns null when unbound, on
     * RemoteException, or when the list is null or empty.
     */
    public String getConnectedDeviceID() {
        String deviceId = null;
        List<String> connectedDeviceList = null;
        try{
            if(mNSInterface == null){
                NSLog.w(TAG, "HM Binding interface object is null");
                bindHostManager();
                return deviceId;
            }
            connectedDeviceList = mNSInterface.getConnectedWearableDeviceID();
        } catch (RemoteException e){
            e.printStackTrace();
        }
        if (connectedDeviceList != null && !connectedDeviceList.isEmpty()) {
            deviceId = connectedDeviceList.get(0);
        }
        return deviceId;
    }

    /**
     * Looks the app up on the first connected wearable; returns null when unbound or on
     * RemoteException.
     */
    public NotificationApp getNotificationAppByAppId(int appId) {
        NotificationApp notiApp = null;
        try{
            if(mNSInterface == null){
                NSLog.w(TAG, "HM Binding interface object is null");
                bindHostManager();
                return notiApp;
            }
            notiApp = mNSInterface.getNotificationAppByAppId(getConnectedDeviceID(), appId);
        } catch (RemoteException e){
            e.printStackTrace();
        }
        return notiApp;
    }

    /**
     * Reads the connected device's status and scans its app list for com.samsung.wnotification2,
     * ignoring case. The version is the value under key feature1 inside that app's feature1 map,
     * so features {feature1: {feature1: v}} yield v. If several entries match, the last one wins.
     * Returns an empty string when no device is connected, when unbound, or when the package or
     * key is absent.
     */
    public String getProtocolVersion() {
        NSLog.i(TAG, "getProtocolVersion");
        String connectedDeviceId = getConnectedDeviceID();
        String protocolVer = "";
        // getConnectedDeviceID may have just requested a bind and returned null; the block is then
        // skipped.
        if(connectedDeviceId != null && connectedDeviceId.compareTo("") != 0) {
            try {
                if(mNSInterface == null){
                    NSLog.w(TAG, "HM Binding interface object is null");
                    bindHostManager();
                    return protocolVer;
                }

                // A null status is only logged, and the method returns an empty string.
                DeviceInfo info = mNSInterface.getWearableStatus(connectedDeviceId);
                if (info == null) {
                    NSLog.i(TAG, "wearablestatus is null");
                } else {
                    for(int i = 0; i < info.getAppInfoList().size(); i++) {
                        if("com.samsung.wnotification2".equalsIgnoreCase(info.getAppInfoList().get(i).getPackageName())) {
                            HashMap<String, HashMap<String, String>> features = info.getAppInfoList().get(i).getFeatures();
                            if (features != null){
                                HashMap<String, String> version = features.get("feature1");
                                if (version != null) {
                                    NSLog.i(TAG, "protocolVer is feature1");
                                    protocolVer = version.get("feature1");
                                }
                            }
                            NSLog.i(TAG, "protocolVersion : " + protocolVer);
                        }
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                NSLog.i(TAG, "getProtocolVersion try-catch error");
            }
        }
        return protocolVer;
    }

    /**
     * Delegates with addToDenyList set to false.
     */
    public boolean blockApp(int type){
        return changeAppBlockState(type, false);
    }

    /**
     * Marks the app type for the connected device through setNotificationAppMarked, passing
     * addToDenyList and a fixed false as the last argument. Returns the remote result, or false
     * when no device is connected, when unbound, or on RemoteException.
     */
    public boolean changeAppBlockState(int type, boolean addToDenyList){
        NSLog.i(TAG, "blockApp : "+type);
        boolean ret = false;
        String connectedDeviceId = getConnectedDeviceID();
        if(connectedDeviceId != null && !connectedDeviceId.isEmpty()) {
            try {
                if(mNSInterface == null){
                    NSLog.w(TAG, "HM Binding interface object is null");
                    bindHostManager();
                    return false;
                }
                // The device ID was resolved before the binder check, so an unbound state is
                // caught inside getConnectedDeviceID first.
                ret = mNSInterface.setNotificationAppMarked(connectedDeviceId, type, addToDenyList, false);
            } catch (RemoteException e) {
                e.printStackTrace();
                NSLog.i(TAG, "blockApp - RemoteException");
            }
        } else {
            NSLog.e(TAG, "blockApp : connectedDeviceId is empty");
        }
        return ret;
    }

    /**
     * Delegates with addToDenyList set to false.
     */
    public boolean blockGearApp(String packageName){
        return changeGearAppBlockState(packageName, false);
    }

    /**
     * Follows the same flow as changeAppBlockState, keyed by package name through
     * setNotificationGearAppMarked.
     */
    public boolean changeGearAppBlockState(String packageName, boolean addToDenyList){
        NSLog.i(TAG,"changeGearAppBlockState : "+packageName);
        boolean ret = false;
        String connectedDeviceId = getConnectedDeviceID();
        if(connectedDeviceId != null && !connectedDeviceId.isEmpty()) {
            try {
                if(mNSInterface == null){
                    NSLog.w(TAG, "HM Binding interface object is null");
                    bindHostManager();
                    return false;
                }
                ret = mNSInterface.setNotificationGearAppMarked(connectedDeviceId, packageName, addToDenyList);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            NSLog.e(TAG, "blockGearApp : connectedDeviceId is empty");
        }
        return ret;
    }

}
