/*
 * Subclass of BackupRestoreManager whose overrides each log the method name at error level and
 * then delegate unchanged to the superclass. Apart from that logging, it behaves like its parent.
 * The constructor passes the host device ID straight to the parent.
 */
package com.samsung.android.hostmanager.br;

import android.os.Handler;
import android.util.Log;

public class GearBnRManager extends BackupRestoreManager {

    /**
     * An instance field rather than static; every override logs under this tag.
     */
    private final String TAG = "GearBnRManager";

    public GearBnRManager(String hostDeviceId){
        // Java requires this call to come first, so the log line runs only after the parent has
        // finished constructing.
        super(hostDeviceId);
        Log.e(TAG, "GearBnRManager()");
    }

    @Override
    public void onBackupRequest(int type) {
        Log.e(TAG, "onBackupRequest()");
        super.onBackupRequest(type);
    }

    @Override
    public String getConnectedDeviceType(){
        Log.e(TAG, "getConnectedDeviceType()");
        // Returns the parent's result unchanged; backupWearable and isBackupAvailable do the same.
        return super.getConnectedDeviceType();
    }

    @Override
    public boolean backupWearable(String bReportID, String hHostID, int mode){
        Log.e(TAG, "backupWearable()");
        return super.backupWearable(bReportID, hHostID, mode);
    }

    @Override
    public void setDeviceModelNumber(String dNum){
        Log.e(TAG, "setDeviceModelNumber()");
        super.setDeviceModelNumber(dNum);
    }

    @Override
    public void appDataBackup(String hostDeviceId, int type) {
        Log.e(TAG, "appDataBackup()");
        super.appDataBackup(hostDeviceId, type);
    }

    @Override
    public boolean isBackupAvailable(){
        Log.e(TAG, "isBackupAvailable()");
        return super.isBackupAvailable();
    }

    @Override
    public void readBackupTimePref(){
        Log.e(TAG, "readBackupTimePref()");
        super.readBackupTimePref();
    }

    @Override
    public void setListener(Handler handler){
        Log.e(TAG, "setListener()");
        super.setListener(handler);
    }

    @Override
    public void startReset(){
        Log.e(TAG, "startReset()");
        super.startReset();
    }

    @Override
    public void onReadyRestore(int type){
        Log.e(TAG, "onReadyRestore()");
        super.onReadyRestore(type);
    }

    @Override
    public void onSystemBackupRequest(int type){
        Log.e(TAG, "onSystemBackupRequest()");
        super.onSystemBackupRequest(type);
    }

    @Override
    public void unregisterReceiver(){
        Log.e(TAG, "unregisterReceiver()");
        super.unregisterReceiver();
    }

}
