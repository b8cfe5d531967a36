package com.samsung.android.hostmanager.manager;

/**
 * Base of the per-device managers that WearableDeviceFactory keeps for each watch: one status,
 * setup, package, backup/restore and notification manager per device.
 */
public abstract class DeviceManager {

    protected IStatusManager mIStatusManager;
    protected ISetupManager mISetupManager;
    protected IPackageManager mIPackageManager;
    protected IBackupRestoreManager mIBackupRestoreManager;
    protected INotificationManager mINotificationManager;

    public abstract void initManagers(String deviceID);

    public abstract ISetupManager getSetupManager();

    public abstract IStatusManager getStatusManager();

    public abstract IBackupRestoreManager getBackupRestoreManager();

    public abstract IPackageManager getPackageManager();

    public abstract INotificationManager getNotificationManager();

    public abstract INotificationManager restoreNotificationManager();

    public abstract String getDeviceManagerType();
}
