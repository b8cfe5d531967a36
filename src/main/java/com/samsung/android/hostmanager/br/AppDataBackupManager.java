/*
 * Runs an app-data backup request for a host device and reports completion to a registered
 * BackupRestoreListener. initAppBackup records the backup type, registers a main-looper Handler
 * with the PMJSONReceiver singleton and reads the stored "backup_restore_mode" preference. Unless
 * that value is 1, the backup is reported at once; when it is 1, reporting waits until the handler
 * receives a message. setListenter must be called before either path reaches doBackup, which
 * reports through mListener. Backup type 3 also sends a completion broadcast limited by a
 * permission.
 */
package com.samsung.android.hostmanager.br;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.jsoncontroller.PMJSONReceiver;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.util.ArrayList;

public class AppDataBackupManager implements BackupRestoreListener{

    private static final String TAG = AppDataBackupManager.class.getSimpleName();

    private BackupRestoreListener mListener;

    private int mAppListIndex = 0;
    private int mBackupType = -1;

    private IBackupRestoreManager mIBackupRestoreManager;

    private Context mContext;
    public boolean mIsBackupActive = false;

    /**
     * Static, so the value is shared by all instances; the handler uses it, not mBackupType, when
     * reporting a deferred backup.
     */
    public static int BACKUP_TYPE;

    public AppDataBackupManager(Context context, IBackupRestoreManager mgr) {
        mContext = context;
        mIBackupRestoreManager = mgr;
    }

    /**
     * Handles any message on the main thread and first unregisters itself from PMJSONReceiver
     * before running the deferred step.
     */
    private Handler mHMHandlerBR = new Handler(Looper.getMainLooper())
    {
         @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Log.i(TAG, "handleMessage msg:" + msg.what);
            PMJSONReceiver.getInstance().setListenerBR(null);
            mAppListIndex = 0;
            // A non-numeric stored value makes Integer.valueOf throw NumberFormatException.
            String mode = PrefUtils.getPreference(mContext,mIBackupRestoreManager.mDeviceId, "backup_restore_mode");
            int mStatus = -1;
            if (mode != null && mode.length() != 0) {
                mStatus = Integer.valueOf(mode).intValue();
            }
            // Mode 1 keeps the backup deferred; an absent or empty preference gives -1 and the
            // backup proceeds.
            boolean  mIsWearLevelSetedToZero = (mStatus == 1);
            if (!mIsWearLevelSetedToZero) {
                Log.i(TAG, "No more apps to back up " + mAppListIndex);
                try {
                    if (mIsBackupActive) {
                        Log.i(TAG, "Invoke System backup");
                        doBackup(false, BACKUP_TYPE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Cleared even when doBackup throws, so a later message does not repeat the
                    // attempt.
                    mIsBackupActive = false;
                }
            }

            if(mBackupType == 3){
                //send Intent to cloud
                Intent broadcast = new Intent("com.samsung.android.app.watchmanager_BACKUP_COMPLETE");
                Log.i(TAG, "SCloud backup, sending broadcast");
                BroadcastHelper.sendBroadcast(mContext, broadcast, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM);
                // Reset so the broadcast goes out once per type-3 request.
                mBackupType = -1;
            }
        }

    };

    public void setListenter ( BackupRestoreListener listener) {
        mListener = listener;
   }

   public void initAppBackup(String hostDeviceId, int backupType) throws RemoteException {
        Log.i(TAG, "initAppBackup()");
        mIsBackupActive = true;
        BACKUP_TYPE = backupType;
        mBackupType = backupType;
        mAppListIndex = 0;
        PMJSONReceiver.getInstance().setListenerBR(mHMHandlerBR);
        Log.i(TAG, "NewDeviceIdAPI:initAppBackup macid = "+mIBackupRestoreManager.mDeviceId);
        // Example: a stored "1" gives status 1 and leaves reporting to the handler; a missing
        // value gives -1 and reports immediately.
        String prefvalue = PrefUtils.getPreference(mContext,hostDeviceId,"backup_restore_mode");
        int mStatus = -1;
        if (prefvalue != null && prefvalue.length() != 0) {
            mStatus = Integer.valueOf(prefvalue).intValue();
        }
        boolean  mIsWearLevelSetedToZero = (mStatus == 1);
        if (!mIsWearLevelSetedToZero) {
            doBackup(false, backupType);
            mIsBackupActive = false;

        }
        // Runs whether or not the backup was deferred; resetting mBackupType to -1 keeps the
        // handler from broadcasting again for this request.
        if(mBackupType == 3){
            //send Intent to cloud
            Intent broadcast = new Intent("com.samsung.android.app.watchmanager_BACKUP_COMPLETE");
            Log.i(TAG, "SCloud backup, sending broadcast");
            BroadcastHelper.sendBroadcast(mContext, broadcast, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM);
            mBackupType = -1;
        }
    }



    @Override
    public void onUpdate(String feature, int size) {
    }

    @Override
    public void onProgressCancel(int type) {
    }

    @Override
    public void onProgressComplete(int type, ArrayList<String> arrpackageNames) {
    }

    @Override
    public void onProgressError(int type, int code) {
    }

    @Override
    public void onProgressRetry(int type) {
    }

    /**
     * Wraps backupType in a one-element string list (3 becomes ["3"]) and reports it to mListener
     * as completion type 5.
     */
    void doBackup(boolean value, int backupType) {

        ArrayList<String> data = new ArrayList<String>(1);
        data.add(String.valueOf(backupType));
        mListener.onProgressComplete(5, data);
    }

}
