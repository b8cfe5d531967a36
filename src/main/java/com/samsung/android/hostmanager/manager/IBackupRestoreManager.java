/*
 * Declares the backup and restore operations a device type provides, and keeps the device ID
 * passed to the constructor in a public field. GearDeviceManager creates its GearBnRManager
 * implementation only when first asked for it, then reuses it.
 */
package com.samsung.android.hostmanager.manager;

import android.os.Handler;

import com.samsung.android.hostmanager.br.RestoreManager;

public abstract class IBackupRestoreManager {

    /**
     * Public and not final, so any code holding the object can read or replace the ID after
     * construction.
     */
    public String mDeviceId;

    public IBackupRestoreManager(String deviceId) {
        mDeviceId = deviceId;
    }

    public abstract void readBackupTimePref();

    public abstract void startReset();

    public abstract void unregisterReceiver();

    public abstract void setListener(Handler handler);

    public abstract void appDataBackup(String packageName, int requestType);

    public abstract boolean backupWearable(String packageName, String file, int condition);

    public abstract void setDeviceModelNumber(String modelNo);

    public abstract void onBackupRequest(int requestType);
    public abstract void onSystemBackupRequest(int requestType);

    public abstract void onReadyRestore(int requestType);

    public abstract boolean isBackupAvailable();

    public abstract RestoreManager getRestoreManager();

    public abstract String getConnectedDeviceType();

}
