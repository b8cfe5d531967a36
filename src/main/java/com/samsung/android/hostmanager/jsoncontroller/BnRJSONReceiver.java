/*
 * Handles the watch's ready-for-restore response by moving any backup left in the old storage
 * layout into the per-device-type layout and then saving this device's last backup time,
 * backup-done flag and last restore time in preferences. onDataAvailable first gets the backup
 * manager for the device. If the old backup folder is present and the manager reports a backup,
 * the folder is migrated with rename, create, copy and delete steps, in that order. It then picks
 * the backup time from the first source that has one: the migrated folder's timestamp, the stored
 * per-type value, or the new subfolder's timestamp. A watch disconnect stops any running cloud
 * backup operation.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.br.BackupRestoreUtils;
import com.samsung.android.hostmanager.br.scloud.SCloudBNRManager;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.File;

public class BnRJSONReceiver implements JSONReceiver {
    private final static String TAG = BnRJSONReceiver.class.getSimpleName();
    /**
     * Created on the first getInstance call and returned on every later call; the constructor is
     * private, so no other instance can be made.
     */
    private static JSONReceiver instance = null;
    public static BnRJSONReceiver getInstance() {
        if (instance == null) {
            instance = new BnRJSONReceiver();
        }
        return (BnRJSONReceiver) instance;
    }
    private BnRJSONReceiver() {
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onWearableConnected(String deviceId) {
    }

    @Override
    public void onWearableDisconnected(String deviceId, int errorCode) {
        // The cloud manager may not exist, so it is checked for null before its operations are
        // stopped.
        if (SCloudBNRManager.getInstance() != null)
            SCloudBNRManager.getInstance().stopSCloudBNRManagerOperations(1,
                    "Gear Disconnected");
    }

    @Override
    public boolean onDataAvailable(String deviceId, String value) {

        // Only the ready-for-restore response is handled; any other message skips straight to
        // returning false.
        String msgID = JSONUtil.getMsgId(value);
        if (msgID.equals(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_WEARABLE_READY_FOR_RESTORE_RES");

            IBackupRestoreManager backupRestoreManager = null;
            // If the device is not supported, the exception is only logged and the manager stays
            // null, so migration is skipped and the backup time falls back to the folder check
            // below.
            try {
                backupRestoreManager = ManagerUtils.getBackupRestoreManager(deviceId);
            } catch (DeviceNotSupportedException e) {
                e.printStackTrace();
            }
            if (backupRestoreManager != null) {
                backupRestoreManager.setDeviceModelNumber(StatusUtils.getDeviceType(deviceId));
            } else {
                Log.e(TAG, "getBackupRestoreManager() is null");
            }

            // Stays -1 unless the migration branch runs, which tells the time selection below
            // whether a migrated folder's timestamp exists.
            long lastAutoBackupTime = -1;

            File backupOldFolder = new File(
                    BackupRestoreUtils.getIntCardPathForLocalBR_OldPath(HMApplication.getAppContext()));

            Log.i(TAG, " backupOldFolder:" + backupOldFolder.getAbsolutePath());
            // Migration runs only when the old folder is a directory and the manager both exists
            // and reports an available backup.
            if (backupOldFolder.isDirectory() && backupOldFolder.exists()) {
                Log.i(TAG, " backup Gear2 Folder Exist && Dir");
                if (backupRestoreManager != null && backupRestoreManager.isBackupAvailable()) {
                    Log.i(TAG, " isBackupAvailable: TRUE ");
                    // The timestamp is read before the copy and delete below, because the delete
                    // removes the folder whose time is recorded here.
                    lastAutoBackupTime = backupOldFolder.lastModified();
                    Log.i(TAG, " taken the lastAutoBackupTime:: " + lastAutoBackupTime);
                    File gear2FolderOld = new File(
                            BackupRestoreUtils.getInternalPath_OldPath(HMApplication.getAppContext()));
                    File updatedGear2Folder = new File(
                            BackupRestoreUtils.getInternalPath_UpdatedPath(HMApplication.getAppContext(), backupRestoreManager));
                    // The rename result is only logged; the later steps run whether it succeeded
                    // or not.
                    boolean resultRename = gear2FolderOld.renameTo(updatedGear2Folder);
                    if (resultRename) {
                        Log.i(TAG, " backupgear2Folder.renameTo(renameToGear2Folder): TRUE ");
                    } else {
                        Log.i(TAG, " backupgear2Folder.renameTo(renameToGear2Folder): FALSE ");
                    }
                    // creating the sub-folder
                    File backupNewPath = new File(BackupRestoreUtils.getInternalPathForDeviceTypeBackupNew(HMApplication.getAppContext()));
                    // mkdir creates only the last path element and fails if its parent is missing;
                    // the result is only logged.
                    if (!backupNewPath.exists()) {
                        boolean resMkDir = backupNewPath.mkdir();
                        Log.d(TAG, "" + BackupRestoreUtils.getInternalPathForDeviceTypeBackupNew(HMApplication.getAppContext())
                                + "BackupNew resMkDir = " + resMkDir);
                    }

                    File backupSubFolder = new File(
                            BackupRestoreUtils.getInternalPathForDeviceTypeBackupSubFolder(HMApplication.getAppContext(), backupRestoreManager));
                    if (!backupSubFolder.exists()) {
                        boolean resMkDir = backupSubFolder.mkdir();
                        Log.d(TAG,
                                "" + BackupRestoreUtils.getInternalPathForDeviceTypeBackupSubFolder(HMApplication.getAppContext(), backupRestoreManager)
                                        + "BackupSubFolderresMkDir = " + resMkDir);
                    }

                    // Copy and delete share one try block, so if the copy throws, the delete is
                    // never reached and the old data is kept.
                    try {
                        File errorBackupFolder;
                        errorBackupFolder = new File(
                                BackupRestoreUtils.getIntCardPathForLocalBR_OldPath(HMApplication.getAppContext()));
                        BackupRestoreUtils.copyDirectory(errorBackupFolder,
                                new File(BackupRestoreUtils
                                        .getInternalPathForDeviceTypeBackupSubFolder(HMApplication.getAppContext(), backupRestoreManager)));
                        BackupRestoreUtils.recursiveDelete(errorBackupFolder, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Called only inside this branch, where backupRestoreManager is already known
                    // to be non-null.
                    backupRestoreManager.readBackupTimePref();

                }
            }

            String b_time = null;
            if (backupRestoreManager != null) {
                b_time = getBackupTime(backupRestoreManager);
            }
            // Priority example: a migrated folder time of 1700000000000 is written as
            // last_backup_time. File.lastModified returns 0 when the file is gone or cannot be
            // read; in that case last_backup_time is not written, but backup_was_done is still set
            // to "true".
            if (lastAutoBackupTime != -1) {
                Log.i(TAG, " There is LastBackupTime available ");
                if (lastAutoBackupTime > 0) {
                    PrefUtils.updatePreference(HMApplication.getAppContext(), deviceId, "last_backup_time", lastAutoBackupTime + "");
                }
                PrefUtils.updatePreference(HMApplication.getAppContext(), deviceId, "backup_was_done", "true");
            } else if (b_time != null && b_time.length() > 0) {
                Log.d(TAG, "entered b_time != null & b_time.length() > 0");
                PrefUtils.updatePreference(HMApplication.getAppContext(), deviceId, "last_backup_time", b_time + "");
                PrefUtils.updatePreference(HMApplication.getAppContext(), deviceId, "backup_was_done", "true");
            } else {
                Log.d(TAG, "else part of b_time != null & b_time.length() > 0");

                // Removes last_backup_time from this preferences file so an old value does not
                // remain when the folder check below writes no time. apply commits asynchronously.
                SharedPreferences mPrefs = HMApplication.getAppContext()
                        .getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
                SharedPreferences.Editor mEditor = mPrefs.edit();
                mEditor.remove("last_backup_time");
                mEditor.apply();

                File lastModfiedFile = new File(
                        BackupRestoreUtils.getInternalPathForDeviceTypeBackupSubFolder(HMApplication.getAppContext(), backupRestoreManager));
                // Whether the device-type subfolder exists decides backup_was_done. Its timestamp
                // is written as last_backup_time only when it is positive.
                if (!lastModfiedFile.exists()) {
                    Log.d(TAG, "Destination dosent exists");
                    PrefUtils.updatePreference(HMApplication.getAppContext(), deviceId, "backup_was_done", "false");
                } else {
                    long lastModified = lastModfiedFile.lastModified();
                    Log.d(TAG, "last modified date for the backup folder is :: " + lastModified);
                    if (lastModified > 0) {
                        PrefUtils.updatePreference(HMApplication.getAppContext(), deviceId, "last_backup_time", lastModified + "");
                    }
                    PrefUtils.updatePreference(HMApplication.getAppContext(), deviceId, "backup_was_done", "true");
                }
            }

            String r_time = null;
            if (backupRestoreManager != null) {
                r_time = getRestoreTime(backupRestoreManager);
            }
            // A missing or empty restore time removes the stored key; otherwise the value is saved
            // for this device.
            if (r_time == null || r_time.length() <= 0) {
                SharedPreferences mPrefs = HMApplication.getAppContext()
                        .getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
                SharedPreferences.Editor mEditor = mPrefs.edit();
                mEditor.remove("last_restore_time");
                mEditor.apply();
            } else {
                // saving the value to the restore shared preferences
                PrefUtils.updatePreference(HMApplication.getAppContext(), deviceId, "last_restore_time", r_time + "");
            }
        }
        // Returns false in every case, including after the restore response has been handled.
        return false;
    }

    /**
     * Reads key "<type>_backup_time" from its own preferences file, where the type comes from the
     * manager; for type T the key is "T_backup_time". Returns "" when the key is absent.
     */
    private String getBackupTime(IBackupRestoreManager backupRestoreManager) {
        String key = backupRestoreManager.getConnectedDeviceType() + "_backup_time";
        String backupTime = HMApplication.getAppContext()
                .getSharedPreferences("bnr_backuprestorebackup_time", Context.MODE_PRIVATE)
                .getString(key, "");
        Log.d(TAG, "getBackupTime=" + key + " value=" + backupTime);
        return backupTime;
    }

    /**
     * Same scheme as getBackupTime, but with suffix "_restore_time" and a different preferences
     * file.
     */
    private String getRestoreTime(IBackupRestoreManager backupRestoreManager) {
        String key = backupRestoreManager.getConnectedDeviceType() + "_restore_time";

        String restoretime = HMApplication.getAppContext()
                .getSharedPreferences("backuprestoreRestore_time", Context.MODE_PRIVATE)
                .getString(key, "");
        Log.d(TAG, "getRestoreTime=" + key + " value=" + restoretime);
        return restoretime;
    }
}
