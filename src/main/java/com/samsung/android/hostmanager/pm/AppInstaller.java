/*
 * A process-wide singleton that passes app requests for a connected wearable, such as install,
 * uninstall, execute, permission updates, web store app names and status queries, on to the
 * ICHostManager instance. Each method logs the call and then forwards its arguments unchanged, so
 * any result or failure comes from that host manager.
 */
package com.samsung.android.hostmanager.pm;

import android.util.Log;

import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.service.ICHostManager;

public class AppInstaller {
    private static final String TAG = "PM:" + "AppInstaller";
    private static final String PM_TAG = "GearPackageManager";
    /**
     * Created eagerly when the class is initialized, so getInstance always returns this same
     * object and needs no locking.
     */
    private static AppInstaller mAppInstaller = new AppInstaller();
    /**
     * Read once when the singleton is built and never reassigned, so every call in this class uses
     * the same host manager reference.
     */
    private ICHostManager mICHostManager = ICHostManager.getInstance();

    private AppInstaller() {
    }

    public static AppInstaller getInstance() {
        return mAppInstaller;
    }

    public int executeAppRequest(String peerId, String packageName, String command) {
        Log.d(PM_TAG, TAG + ": executeAppRequest()");
        // The int returned by the host manager is handed back as is, with no interpretation here.
        return mICHostManager.executeAppInwearable(peerId, packageName, command);
    }

    public void installAppRequest(String peerId, String packageName, String fileUri, String versionName,
            int versionCode) {
        Log.d(PM_TAG, TAG + ": installAppRequest()");
        mICHostManager.installApkToWearable(peerId, packageName, fileUri, versionName, versionCode);
    }

    public void uninstallAppRequest(String peerId, String packageName, int state, boolean isWebStore) {
        Log.d(PM_TAG, TAG + ": uninstallAppRequest(), packageName [" + packageName + "], from [" + state
                + "], isFromAppStore [" + isWebStore + "]");
        // State and isWebStore are only logged here before being passed through, so their meaning
        // is defined by the host manager.
        mICHostManager.uninstallAppToWearable(peerId, packageName, state, isWebStore);
    }

    public void installAppViaForceWifiDirect(String deviceId, String packageName, String wgtPath, int versionCode) {
        Log.d(TAG, "installAppViaForceWifiDirect()");
        mICHostManager.installAppViaForceWifiDirect(deviceId, packageName, wgtPath, versionCode);
    }

    public void sendPermissionForJSONRequest(String peerId,String packageName,String permissionString, boolean isRemove){
        Log.d(TAG, "permissionString()");
        mICHostManager.sendPermissionForJSONRequest(peerId, packageName, permissionString, isRemove);
    }

    public void setAppnameForWebstore(String appName){
        Log.d(TAG, "setAppnameForWebstore() appName="+appName);
        mICHostManager.setAppnameForWebstore(appName);
    }

    public void clearWebStoreInstalledAppNames(){
        Log.d(TAG, "clearWebStoreInstalledAppNames");
        mICHostManager.clearWebStoreInstalledAppNames();
    }

    public DeviceInfo getWearableStatus(String deviceId) {
       Log.d(TAG, "clearWebStoreInstalledAppNames");
       DeviceInfo deviceInfo = null;
       // Only this method guards against a null host manager; in that case it logs an error and
       // returns null instead of a DeviceInfo.
       if(mICHostManager != null){
          deviceInfo = mICHostManager.getWearableStatus(deviceId);
       }else{
          Log.e(TAG, "ST::startGetWearableStatus()::mICHostManager is null");
       }
       return deviceInfo;
    }
}
