/*
 * Resolves a device ID to one of that device's sub-managers. Four getters ask the
 * WearableDeviceFactory singleton for the DeviceManager of that ID and return the matching
 * sub-manager. The package manager getter skips the factory and delegates to CommonUtils. Three
 * getters let DeviceNotSupportedException propagate and log before returning null when the factory
 * returns no DeviceManager, while getSetupMgr catches the exception and returns null, so callers
 * must null-check results.
 */
package com.samsung.android.hostmanager.manager;

import android.util.Log;

import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.utils.CommonUtils;

public class ManagerUtils {

    private static final String TAG = ManagerUtils.class.getSimpleName();

    public static INotificationManager getNotificationManager(String deviceId) throws DeviceNotSupportedException {
        INotificationManager iNotificationManager = null;
        WearableDeviceFactory factory  = WearableDeviceFactory.getInstance();
        DeviceManager deviceManager = factory.getDeviceManager(deviceId);
        if(deviceManager!=null) {
            // May itself return null, as GearDeviceManager does when its device ID is null or
            // empty.
            iNotificationManager = deviceManager.getNotificationManager();
        }
        else {
            Log.e(TAG, "DeviceManager is null");
        }

        return iNotificationManager;
    }

    public static IStatusManager getStatusManager(String deviceId) throws DeviceNotSupportedException {
        IStatusManager iStatusManager = null;
        WearableDeviceFactory factory  = WearableDeviceFactory.getInstance();
        DeviceManager deviceManager = factory.getDeviceManager(deviceId);
        if(deviceManager!=null) {
            iStatusManager = deviceManager.getStatusManager();
        }
        else {
            Log.e(TAG, "DeviceManager is null");
        }
        return iStatusManager;
    }

    public static SetupManager getSetupMgr(String deviceId) {
        ISetupManager iSetupManager = null;
        try {
            WearableDeviceFactory factory  = WearableDeviceFactory.getInstance();
            DeviceManager deviceManager = factory.getDeviceManager(deviceId);
            if(deviceManager!=null) {
                iSetupManager = deviceManager.getSetupManager();
            }
        } catch (DeviceNotSupportedException e) {
            // The exception is printed and swallowed, so to the caller an unsupported device looks
            // the same as a missing one: a null result.
            e.printStackTrace();
        }
        // The cast requires the setup manager to be a SetupManager, and a null value passes
        // through the cast unchanged.
        return (SetupManager)iSetupManager;
    }

    public static IBackupRestoreManager getBackupRestoreManager(String deviceId) throws DeviceNotSupportedException {
        IBackupRestoreManager iBackupRestoreManager = null;
        WearableDeviceFactory factory  = WearableDeviceFactory.getInstance();
        DeviceManager deviceManager = factory.getDeviceManager(deviceId);
        if(deviceManager!=null) {
            iBackupRestoreManager = deviceManager.getBackupRestoreManager();
        }
        else {
            Log.e(TAG, "DeviceManager is null");
        }
        return iBackupRestoreManager;
    }

    public static IPackageManager getPackageManager(String deviceId) throws DeviceNotSupportedException {
        // Does not go through WearableDeviceFactory here, so nothing about a null DeviceManager is
        // logged on this path.
        return CommonUtils.getPackageManager(deviceId);
    }
}
