package com.samsung.android.hostmanager.br.scloud;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.samsung.android.hostmanager.br.BackupRestoreUtils;
import com.samsung.android.hostmanager.br.scloud.util.Const;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.utils.Decompress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Turns the connected watch's local backup folder into the one file the cloud keeps, and a
 * downloaded file back into that folder. Each step answers with a local broadcast: the backup or
 * restore file is ready, or it failed.
 */
public class TaskFileHelper {
    private static final String TAG = "TaskFileHelper";
    private static final TaskFileHelper sInstance = new TaskFileHelper();

    public static TaskFileHelper getInstance() {
        return sInstance;
    }

    /** Zips the local backup folder into files/my_backup.data. */
    public void prepareBackupFile(Context context) {
        boolean ready = false;
        File folder = localBackupFolder(context);
        if (folder != null && folder.isDirectory()) {
            File data = new File(context.getFilesDir(), Const.FILENAME_TO_BACKUP);
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(data))) {
                addToZip(zip, folder, "");
                ready = true;
            } catch (IOException e) {
                Log.e(TAG, "prepareBackupFile " + e);
            }
        }
        send(context, ready ? Const.INTENT_BACKUP_FILE_READY : Const.INTENT_BACKUP_FILE_FAILURE);
    }

    /** Replaces the local backup folder with the content of files/my_restore.data. */
    public void restoreBackupFile(Context context) {
        boolean ready = false;
        File data = new File(context.getFilesDir(), Const.FILENAME_TO_RESTORE);
        File folder = localBackupFolder(context);
        if (folder != null && data.exists()) {
            File staging = new File(folder.getPath() + ".restore");
            if (staging.exists()) {
                BackupRestoreUtils.recursiveDelete(staging, true);
            }
            ready = (staging.isDirectory() || staging.mkdirs())
                    && new Decompress(data.getPath(), staging.getPath()).unzip();
            if (ready) {
                BackupRestoreUtils.recursiveDelete(folder, true);
                ready = staging.renameTo(folder);
            }
            if (!ready && staging.exists()) {
                BackupRestoreUtils.recursiveDelete(staging, true);
            }
        }
        if (data.exists() && !data.delete()) {
            Log.e(TAG, "restoreBackupFile cannot delete " + data);
        }
        send(context, ready ? Const.INTENT_RESTORE_FILE_READY : Const.INTENT_RESTORE_FILE_FAILURE);
    }

    private static File localBackupFolder(Context context) {
        try {
            String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            IBackupRestoreManager manager = ManagerUtils.getBackupRestoreManager(deviceId);
            if (manager != null) {
                return new File(BackupRestoreUtils.getIntCardPathForLocalBR(context, manager));
            }
        } catch (Exception e) {
            Log.e(TAG, "localBackupFolder " + e);
        }
        return null;
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        byte[] buffer = new byte[8192];
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                zip.putNextEntry(new ZipEntry(name + "/"));
                zip.closeEntry();
                addToZip(zip, file, name + "/");
            } else {
                zip.putNextEntry(new ZipEntry(name));
                try (InputStream in = new FileInputStream(file)) {
                    for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                        zip.write(buffer, 0, n);
                    }
                }
                zip.closeEntry();
            }
        }
    }

    private static void send(Context context, String action) {
        Log.i(TAG, action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }
}
