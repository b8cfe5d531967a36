/*
 * Serves as the per-device manager for Gear watches, holding the status, setup, package,
 * backup/restore and notification managers for a single device ID. The constructor builds the
 * status, setup and package managers at once. The backup/restore and notification managers are
 * built on first request and then reused. Notification manager access runs under this object's
 * monitor, returns null for a null or empty ID, and replaces an instance that reports it is not
 * initialized. restoreNotificationManager drops the current notification manager, lets
 * getNotificationManager build a new one, and then calls restore on it.
 */
package com.samsung.android.hostmanager.manager;

import com.samsung.android.hostmanager.br.GearBnRManager;
import com.samsung.android.hostmanager.notification.GearNotificationManager;
import com.samsung.android.hostmanager.pm.GearPackageManager;
import com.samsung.android.hostmanager.setup.GearSetupManager;
import com.samsung.android.hostmanager.status.GearStatusManager;
import com.samsung.android.hostmanager.log.Log;

public class GearDeviceManager extends DeviceManager {

    private static final String TAG = GearDeviceManager.class.getSimpleName();
    /**
     * Kept so that the managers built later receive the same ID the constructor was given.
     */
    private String mDeviceID;

    public GearDeviceManager(String deviceID) {
        mDeviceID = deviceID;
        // Runs after mDeviceID is set. The fields it assigns are not declared in this class, so
        // they come from DeviceManager.
        initManagers(deviceID);
    }

    @Override
    public void initManagers(String deviceID) {
        Log.d(TAG, "initManagers");
        mIStatusManager = new GearStatusManager(deviceID);
        mISetupManager = new GearSetupManager(deviceID);
        mIPackageManager = new GearPackageManager(deviceID);
    }

    @Override
    public ISetupManager getSetupManager() {
        return mISetupManager;
    }

    @Override
    public IStatusManager getStatusManager() {
        return mIStatusManager;
    }

    @Override
    public IBackupRestoreManager getBackupRestoreManager() {
        Log.d(TAG, "getBackupRestoreManager");
        if(mIBackupRestoreManager == null) {
            mIBackupRestoreManager = new GearBnRManager(mDeviceID);
        }
        return mIBackupRestoreManager;
    }

    @Override
    public IPackageManager getPackageManager() {
        Log.d(TAG, "getPackageManager");
        // initManagers already fills this field, so a new instance is made here only if the field
        // is null at call time.
        if(mIPackageManager == null) {
            mIPackageManager = new GearPackageManager(mDeviceID);
        }
        return mIPackageManager;
    }

    @Override
    public INotificationManager getNotificationManager() {
        Log.d(TAG, "getNotificationManager");
        synchronized(this) {
            // With no usable ID no manager is built, so callers must handle a null result; an
            // empty string is treated the same as null.
            if (mDeviceID == null || mDeviceID.isEmpty()) {
                Log.d(TAG, "getNotificationManager - mDevice is not valid : " + mDeviceID);
                return null;
            }

            if (mINotificationManager == null) {
                Log.d(TAG, "try to create new object");
                mINotificationManager = new GearNotificationManager(mDeviceID);
            } else if (!mINotificationManager.isInitialized()){
                Log.d(TAG, "is not initialized. try to create new object");
                mINotificationManager.destroy();    // clean up all connections/objects related with the object
                mINotificationManager = null;
                mINotificationManager = new GearNotificationManager(mDeviceID);
            }

            return mINotificationManager;
        }
    }

    @Override
    public synchronized INotificationManager restoreNotificationManager() {
        Log.d(TAG, "restoreNotificationManager");
        if(mINotificationManager != null) {
            mINotificationManager.destroy();    // clean up all connections/objects related with the object
            mINotificationManager = null;
        }

        // recreate the manager, then restore its state
        if(getNotificationManager() != null) {
            // Reads the field that getNotificationManager just assigned. If the ID is null or
            // empty, that call returns null, restore is skipped and null is returned.
            mINotificationManager.restore();
        }

        return mINotificationManager;
    }

    @Override
    public String getDeviceManagerType() {
        return "Gear";
    }
}
