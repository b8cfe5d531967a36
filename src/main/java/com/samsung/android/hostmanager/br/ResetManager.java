package com.samsung.android.hostmanager.br;

import android.content.Context;
import android.util.Log;

import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.INotificationManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;

/**
 * Resets the phone side of a watch that was set up again without a restore: its notification
 * lists and settings go back to their defaults, then the listener hears stage 4 (reset complete).
 */
public class ResetManager {
    private static final String TAG = ResetManager.class.getSimpleName();

    private final Context mContext;
    private final IBackupRestoreManager mIBackupRestoreManager;
    private BackupRestoreListener mListener;

    public ResetManager(Context context, IBackupRestoreManager manager) {
        mContext = context;
        mIBackupRestoreManager = manager;
    }

    public void setListener(BackupRestoreListener listener) {
        mListener = listener;
    }

    public void ResetStart() {
        Log.i(TAG, "ResetStart " + mIBackupRestoreManager.mDeviceId);
        try {
            INotificationManager notificationManager = ManagerUtils.getNotificationManager(mIBackupRestoreManager.mDeviceId);
            if (notificationManager != null) {
                notificationManager.reset(mContext);
            }
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        mListener.onProgressComplete(4, null);
    }
}
