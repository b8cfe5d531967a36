/*
 * Coordinates backup, restore and reset of a connected wearable's data and reports their progress
 * to a setup Handler. The constructor builds the backup, app-data backup, restore, reinstall and
 * app-data restore helpers, each given this object as its callback. Restore begins in
 * onReadyRestore, which stops any running restore, resets the shared progress counters and starts
 * the settings restore. The helpers then report back through onProgressComplete by stage number,
 * and each stage starts the next helper, so the order of those stages decides the flow. Progress
 * callbacks arrive in onUpdate, which turns per-file events into percentage messages, with the
 * style chosen by the mode last stored by onReadyRestore or onSystemBackupRequest.
 */
package com.samsung.android.hostmanager.br;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.br.scloud.SCloudBNRManager;
import com.samsung.android.hostmanager.br.scloud.util.Const;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BackupRestoreManager extends IBackupRestoreManager implements BackupRestoreListener {

    private static final String TAG = BackupRestoreManager.class.getSimpleName();
    //for BNR UI
    public static final int PERCENTAGE_HUNDRED = 100;

    /**
     * Broadcast after a restore has been started, with the device id in the "deviceId" extra.
     */
    public static final String ACTION_WATCH_RESTORE = "android.intent.watchmanager.action.RESTORE";

    /**
     * Broadcast, guarded by the host manager permission, when onReadyRestore finds no local backup
     * folder.
     */
    public static final String ACTION_SYSTEM_RESTORE_FAILED = "com.samsung.android.hostmanager.SYSTEM_RESTORE_FAILED";

    private String mDeviceModelNumber;
    private Context mContext;
    private Handler mHMSetupHandler;
    private ResetManager mResetManager;
    /**
     * Count of progress updates handled so far; onReadyRestore resets it to 0 before each restore,
     * and both progress senders compare it with the file counts to tell which phase is running.
     */
    private int filesExecuted = 1;
    /**
     * Sum of settings, app and app-data files, computed in onReadyRestore; it is only logged.
     */
    private int totalFiles;
    private int appFiles;
    // added for fileProgress
    private int settingFiles;
    /**
     * Fixed at 10 by onReadyRestore, as the number of app-data steps expected after the apps.
     */
    private int appDataFiles;
    /**
     * Running progress as a float, rounded only when put into a message, so fractional steps are
     * not lost along the way.
     */
    private float percentage = 0;
    /**
     * Set once filesExecuted reaches settingFiles + appFiles; after that, local progress adds
     * remainingValue again and SCloud progress stops adding app steps.
     */
    private boolean isAppExecuted;
    /**
     * Percent added per app file during local restore; onReadyRestore picks it from the app count
     * so that many apps get smaller steps.
     */
    float appPercentageFactor;
    float remainingFilesCount;
    float appPercentage;
    float remainingPercentage;
    /**
     * Percent added per settings or app-data file during local restore: the share left after the
     * apps, split evenly over those files.
     */
    float remainingValue;

    private AppDataBackupManager mAppDataBackupManager;
    private AppDataRestoreManager mAppDataRestoreManager;
    private RestoreManager mRestoreManager;
    private RestoreInstallManager mRestoreInstall;
    private BackupManager mBackupManager;
    /**
     * Mode of the last system backup or restore; onUpdate uses SCloud-style progress when it is 5
     * or 6 and local-style progress otherwise.
     */
    private int mBackupRestoreMode = 0;
    private static final String ACCESS_UNIFIED_HOST_MANAGER_PERM =
            "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER";
    /**
     * Registered in the constructor with a permission, so only senders holding that permission
     * reach it; it only logs the action it receives.
     */
    private BroadcastReceiver mUHMBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            android.util.Log.i(TAG, "mUHMBroadcastReceiver action = " + intent.getAction());
        }
    };

    /**
     * Warns when built on a worker thread that has no Looper. The helper managers are built here
     * and take this object as their listener, so every stage callback arrives back in this class.
     * The receiver registered here stays registered until unregisterReceiver is called.
     */
    public BackupRestoreManager(String deviceID) {
        super(deviceID);
        if ((Looper.getMainLooper().getThread() != Thread.currentThread()) && (Looper.myLooper() == null)) {
            Log.w(TAG, "BackupRestoreManager Worker Thread !!!!");
        }
        mRestoreManager = new RestoreManager(HMApplication.getAppContext(), this);
        mAppDataRestoreManager = new AppDataRestoreManager(HMApplication.getAppContext(), this);

        mRestoreInstall = new RestoreInstallManager(HMApplication.getAppContext(), this);
        mBackupManager = new BackupManager(HMApplication.getAppContext(), this);
        mAppDataBackupManager = new AppDataBackupManager(HMApplication.getAppContext(), this);
        mContext = HMApplication.getAppContext();

        IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalConst.ACTION_PLUGIN_CHANGE_NOTI);
        Log.i(TAG, "inside BackupRestoreManager registering receiver");
        mContext.registerReceiver(mUHMBroadcastReceiver, filter, ACCESS_UNIFIED_HOST_MANAGER_PERM, null);

    }

    /**
     * Used by getConnectedDeviceType as a fallback when the status layer has no device type.
     */
    @Override
    public void setDeviceModelNumber(String modelNumber) {
        mDeviceModelNumber = modelNumber;
    }

    /*
     * Function to read back-up Preferences
     */
    @Override
    public void readBackupTimePref() {
        Log.e(TAG, "readBackupTimePref()");
        String last_backup_time = null, last_restore_time = null;
        // The backed-up host manager preferences file sits in the pref-type backup folder; if it
        // is missing, nothing is read and no preference is changed.
        String filePath = BackupRestoreUtils.getInternalPathForPrefTypeBackup(mContext, this) + "bnr_hm_shared_preference.xml";
        HashMap<String, String> backupPref = new HashMap<>();
        File infoFile = new File(filePath);
        if (infoFile.exists()) {
            try {
                //reads backup preferences
                readBackupPref(infoFile, backupPref);

                // readBackupPref catches parse errors itself and leaves the map empty or partly
                // filled, so this size check is what guards against a broken file.
                if (backupPref.size() > 0) {
                    last_backup_time = backupPref.get("last_backup_time");
                    last_restore_time = backupPref.get("last_restore_time");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An empty or absent backup time leaves the stored time and the backup_was_done flag
        // untouched.
        if (last_backup_time != null && last_backup_time.length() > 0) {
            //stores back-up time in plugin preferences
            PrefUtils.updatePreference(mContext, mDeviceId, "last_backup_time", last_backup_time);
            PrefUtils.updatePreference(mContext, mDeviceId, "backup_was_done", String.valueOf(true));
            //updating shared pref to display based on device type
            SharedPreferences prefs = mContext.getSharedPreferences("bnr_backuprestorebackup_time", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // The key is prefixed with the connected device type, so each watch type keeps its own
            // last backup time; a null type becomes the prefix "null" through string
            // concatenation.
            editor.putString(getConnectedDeviceType() + "_backup_time", last_backup_time);
            editor.apply();
        }

        if (last_restore_time != null && last_restore_time.length() > 0) {
            //stores restore time in plugin preferences
            PrefUtils.updatePreference(mContext, mDeviceId, "last_restore_time", last_restore_time);
        }
    }

    /*
     * Check if the same device's backup surives
     */
    @Override
    public boolean isBackupAvailable() {
        Log.i(TAG, "isBackupAvailable()");
        String connectedDeviceModel = getConnectedDeviceType();
        String infoPath = BackupRestoreUtils.getInternalFilePath(mContext) + File.separator
                + "backup" + File.separator + "shared_prefs"
                + File.separator + "bnr_wearableinfoforsamsungapps.xml";
        Map<String, String> infoMap = new HashMap<String, String>();
        File infoFile = new File(infoPath);
        if (CommonUtils.DEBUGGABLE()) {
            Log.i(TAG, "isBackupAvailable: file = " + infoFile);
            Log.i(TAG, "isBackupAvailable: ConnectedDeviceModel = " + connectedDeviceModel);
        }

        if (!infoFile.exists()) {
            return false;
        } else {
            try {
                readBackupPref(infoFile, infoMap);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (infoMap.size() > 0) {
                return connectedDeviceModel != null && connectedDeviceModel.equals(infoMap.get("MODELNAME"));
            }
        }
        return false;
    }

    /*
     * Function to read back-up Preferences
     */
    private void readBackupPref(File infoFile, Map<String, String> backupPref) throws Exception {

        Log.e(TAG, "readBackupPref()");
        InputStream is = null;

        try {
            is = new BufferedInputStream(new FileInputStream(infoFile));

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // refuse DOCTYPE declarations so no external entities get resolved
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // Parsers that reject the feature fall back to not expanding entity references.
                factory.setExpandEntityReferences(false);
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(is);
            Element root = (Element) document.getElementsByTagName("map").item(0);
            NodeList list = root.getElementsByTagName("string");
            int length = list.getLength();
            Log.i(TAG, "readBackupPref: length " + length);

            for (int i = 0; i < length; i++) {

                Element item = (Element) list.item(i);
                String key = item.getAttribute("name");
                String value = item.getTextContent();
                if (CommonUtils.DEBUGGABLE()) {
                    Log.i(TAG, "readBackupPref: Key:" + key + ", Value:" + value);
                }
                backupPref.put(key, value);
            }

        } catch (ParserConfigurationException e) {
            Log.e(TAG, "readBackupPref e = " + e);
        } catch (Exception e) {
            Log.e(TAG, "readBackupPref e = " + e);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    @Override
    public void onBackupRequest(int bkupRestoreMode) {
        // Running flags are read before the force stop, so a backup asked for while either restore
        // is still running is dropped, even though both restores are stopped here.
        boolean isRestoreRunning = false;
        boolean isRestoreReinstallRunning = false;

        if (mRestoreManager != null) {
            isRestoreRunning = mRestoreManager.isRunning();
            mRestoreManager.onForceStop();
        }
        if (mRestoreInstall != null) {
            isRestoreReinstallRunning = mRestoreInstall.isRunning();
            mRestoreInstall.onForceStop();
        }
        com.samsung.android.hostmanager.log.Log.i(TAG, "onBackupRequest isRestoreRunning = " + isRestoreRunning + " isRestoreReinstallRunning = " + isRestoreReinstallRunning);

        // Should not start the backup task when the restore/restore_reinstall process is on-going.
        if (!(isRestoreRunning || isRestoreReinstallRunning)) {
            mBackupManager.startBackupTask(bkupRestoreMode);
        }
    }

    @Override
    public void onSystemBackupRequest(int bkupRestoreMode) {
        boolean isRestoreRunning = false;
        boolean isRestoreReinstallRunning = false;

        if (mRestoreManager != null) {
            isRestoreRunning = mRestoreManager.isRunning();
        }
        if (mRestoreInstall != null) {
            isRestoreReinstallRunning = mRestoreInstall.isRunning();
        }

        com.samsung.android.hostmanager.log.Log.i(TAG, "onSystemBackupRequest isRestoreRunning = " + isRestoreRunning + " isRestoreReinstallRunning = "
                + isRestoreReinstallRunning);

        // Should not start the backup task when the restore/restore_reinstall process is on-going.
        if (!(isRestoreRunning || isRestoreReinstallRunning)) {
            mBackupManager.startBackupTask(bkupRestoreMode);
            mBackupRestoreMode = bkupRestoreMode;
        }
    }

    @Override
    public boolean backupWearable(String folderPath, String packages, int backUpIdleClock) {
        return true;
    }

    @Override
    public void appDataBackup(String appPackage, int idleClock) {
        try {
            // The notification is posted before the helper starts, so the user sees it even if
            // initAppBackup throws.
            BNRNotificationUtil.postBackupNotificationPhase1(mContext);
            mAppDataBackupManager.setListenter(this);
            mAppDataBackupManager.initAppBackup(appPackage, idleClock);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReadyRestore(int collectionRestoreMode) {
        String intCardPath;

        com.samsung.android.hostmanager.log.Log.i(TAG, "onReadyRestore delete install_done Preferences value");
        intCardPath = BackupRestoreUtils.getIntCardPathForLocalBR(mContext, this);
        File directory = new File(intCardPath);

        if (directory.exists()) {
            BNRNotificationUtil.postRestoringNotificationPhase1(mContext);

            if (mRestoreManager != null) {
                mRestoreManager.onForceStop();
            }
            if (mRestoreInstall != null) {
                mRestoreInstall.onForceStop();
            }

            // The copy happens before startRestoreTask, so the restore helpers can find the backup
            // info among the app's own shared preferences.
            File srcFile = new File(BackupRestoreUtils.getInternalPathForPrefTypeBackup(mContext, this) + "InfoForBackUp.xml");
            Log.i(TAG, " infoForBackUp" + srcFile + " Path:"
                    + BackupRestoreUtils.getInternalPathForPrefTypeBackup(mContext, this) + "InfoForBackUp.xml");
            if (srcFile.exists()) {
                File destfile = new File(BackupRestoreUtils.getInternalPathForSharePref(mContext) + "InfoForBackUp.xml");
                BackupRestoreUtils.copyFileToDestination(srcFile, destfile, "files");
            }

            if (mRestoreManager != null) {
                mRestoreManager.setListenter(this);
                mRestoreManager.setHandler(mHMSetupHandler);
                totalFiles = 0;
                isAppExecuted = false;
                settingFiles = 0;
                appFiles = 0;
                appDataFiles = 0;
                percentage = 0;
                remainingFilesCount = 0;
                appPercentageFactor = 0;
                appPercentage = 0;
                remainingPercentage = 0;
                remainingValue = 0;
                filesExecuted = 0;

                //  check for whether to send notification for FILES_PROGRESS
                if (mRestoreInstall != null) {
                    settingFiles = mRestoreManager.totalSettingsFile();
                    appFiles = mRestoreManager.totalAppFile(collectionRestoreMode);
                    appDataFiles = 10;
                    totalFiles = settingFiles + appFiles + appDataFiles; // 10 for App Data

                    // Fewer apps get a bigger share: for example, 8 apps fall in the 6-10 band, so
                    // each app adds 10 and apps take 80 percent in all. With 20 settings files and
                    // 10 app-data steps, the remaining 20 percent is split over 30 files, about
                    // 0.667 each, so all updates together add up to 100.
                    if (appFiles <= 5) {
                        appPercentageFactor = 15;
                    } else if (appFiles > 5 && appFiles <= 10) {
                        appPercentageFactor = 10;
                    } else if (appFiles > 10 && appFiles <= 15) {
                        appPercentageFactor = (float) 5;
                    } else if (appFiles > 15 && appFiles <= 25) {
                        appPercentageFactor = 2;
                    } else {
                        appPercentageFactor = 1;
                    }

                    remainingFilesCount = settingFiles + appDataFiles;
                    appPercentage = appFiles * appPercentageFactor;
                    remainingPercentage = PERCENTAGE_HUNDRED - appPercentage;

                    remainingValue = remainingPercentage / (float) remainingFilesCount;
                }

                mBackupRestoreMode = collectionRestoreMode;
                mRestoreManager.startRestoreTask(collectionRestoreMode);
                if (mRestoreInstall != null) {
                    mRestoreInstall.setRestoreMode(collectionRestoreMode);
                } else {
                    Log.i(TAG, "mRestoreInstall is null");
                }
            } else {
                Log.e(TAG, "mRestoreManager is " + mRestoreManager);
            }

            Log.i(TAG, "Restore ACTION_WATCH_RESTORE " + mDeviceId);
            // Sent only on the folder-present path, after the restore task has been started.
            Intent i = new Intent(ACTION_WATCH_RESTORE);
            i.putExtra("deviceId", mDeviceId);
            BroadcastHelper.sendBroadcast(mContext, i);
        } else {
            Log.e(TAG, "Folder Missing Check");
            Intent intent = new Intent(ACTION_SYSTEM_RESTORE_FAILED);
            BroadcastHelper.sendBroadcast(mContext, intent, ACCESS_UNIFIED_HOST_MANAGER_PERM);
        }
    }

    @Override
    public void onProgressComplete(int stage, ArrayList<String> list) {
        if (stage == 3) {
            com.samsung.android.hostmanager.log.Log.i(TAG, "onProgressComplete BNR_FROM_RESTORE_SETTING");
            if (null == mRestoreInstall) {
                // The reinstall helper is built again if it was cleared, since it is what carries
                // the restore on past the settings stage.
                mRestoreInstall = new RestoreInstallManager(HMApplication.getAppContext(), this);
            }
            mRestoreInstall.setListener(this);
            mRestoreInstall.setHandler(mHMSetupHandler);
            mRestoreInstall.RestoreStart();
        } else if (stage == 2 || stage == 8 || stage == 7 || stage == 6) {
            // restore reinstall and OBB push / delete stages
            com.samsung.android.hostmanager.log.Log.i(TAG, "onProgressComplete BNR_FROM_RESTORE_INSTALL");
            int failedTypeCode = -1;
            if (null != mRestoreInstall) {
                mRestoreInstall.onForceStop();
            }

            // Stages 8, 7 and 6 carry a failure type to the app-data restore; stage 2 leaves it at
            // -1, so no failure type is set.
            if (stage == 8) {
                failedTypeCode = Const.PACKAGE_INSTALLED_FAIL_ALL;
            } else if (stage == 7) {
                failedTypeCode = Const.PACKAGE_INSTALLED_FAIL_APPS;
            } else if (stage == 6) {
                failedTypeCode = Const.PACKAGE_INSTALLED_FAIL_WATCH;
            }

            if (null != mAppDataRestoreManager) {
                // The idle clock comes from the settings restore, so the app-data restore can put
                // back the clock that was in the backup.
                mAppDataRestoreManager.setIdleClock(mRestoreManager.getBackUpIdleClock());
                mAppDataRestoreManager.setListenter(this);
                mAppDataRestoreManager.setHandler(mHMSetupHandler);
                if (failedTypeCode != -1) {
                    mAppDataRestoreManager.setInstallFailureType(failedTypeCode);
                }
                mAppDataRestoreManager.startRestoreTask();
            } else {
                Log.i(TAG, "onProgressComplete:mAppDataRestoreManager is null");
            }

            if (null != list) {
                if (list.size() > 0) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("");
                    for (int i = 0, length = list.size(); i < length; i++) {
                        if (i != 0 && i != list.size()) {
                            sb.append(list.get(i));
                        }
                        sb.append(",");
                    }
                    com.samsung.android.hostmanager.log.Log.i(TAG, "strPackage" + sb.toString());
                } else {
                    Log.i(TAG, "onProgressComplete deletePackage.size() = " + list.size());
                }
            } else {
                Log.i(TAG, "onProgressComplete deletePackage = null");
            }
            // Passes false, so the package sync after a restore does not run an initial scan,
            // unlike the reset path below.
            startPMSyncAtRestore(mDeviceId, false); // start PM sync
        } else if (stage == 4) {
            Log.w(TAG, "onProgressComplete BNR_FROM_RESET");
            // The reset is finished, so the reference is dropped and the next startReset builds a
            // new ResetManager.
            mResetManager = null;

            Intent intent = new Intent("com.samsung.android.hostmanager.SYSTEM_RESET_COMPLETE");
            BroadcastHelper.sendBroadcast(mContext, intent, ACCESS_UNIFIED_HOST_MANAGER_PERM);
            startPMSyncAtRestore(mDeviceId, true); // start PM sync

        } else if (stage == 5) {
            // SCloud backup start; the collection mode may come as the first list entry
            int collection_mode = 2;
            if (list != null && list.size() > 0) {
                String strCollectionMode = list.get(0);
                try {
                    collection_mode = Integer.decode(strCollectionMode);
                } catch (NumberFormatException e) {
                    // keep the default mode
                }
            }
            // Goes through onBackupRequest, so this backup is dropped as well if a restore or
            // reinstall was still running.
            onBackupRequest(collection_mode);
        }
    }

    @Override
    public void onProgressCancel(int stage) {
        // On cancel during the reinstall stages, the SCloud state is set back to 0 and four
        // requests go to the device for its app list, app order, clock list and clock order, as
        // the message constants name them.
        if ((stage == 2) || (stage == 8) || (stage == 7) || (stage == 6)) {
            SCloudBNRManager.getInstance().setCurrentState(0);
            JSONSender.getInstance().sendNotSecureMessage(
                    JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WAPPSLIST_REQ, mDeviceId).toString());
            JSONSender.getInstance().sendNotSecureMessage(
                    JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APPS_ORDER_REQ, mDeviceId).toString());
            JSONSender.getInstance().sendNotSecureMessage(
                    JSONUtil.toJSON(JSONUtil.HMMessage.MGR_CLOCKSLIST_REQ, mDeviceId).toString());
            JSONSender.getInstance().sendNotSecureMessage(
                    JSONUtil.toJSON(JSONUtil.HMMessage.MGR_CLOCKS_ORDER_REQ, mDeviceId).toString());
        }
    }

    @Override
    public void setListener(Handler hMSetupHandler) {
        // This Handler gets every progress message (what 6004) and is passed to the restore
        // helpers, so it should be set before onReadyRestore.
        mHMSetupHandler = hMSetupHandler;
    }

    @Override
    public void startReset() {
        com.samsung.android.hostmanager.log.Log.i(TAG, "startReset");
        // A new ResetManager is built for each call; its completion comes back as stage 4 in
        // onProgressComplete.
        mResetManager = new ResetManager(mContext, this);
        mResetManager.setListener(this);
        mResetManager.ResetStart();
    }

    @Override
    public void onProgressError(int stage, int errMsg) {
        return;
    }

    @Override
    public void onProgressRetry(int stage) {
        return;
    }

    @Override
    public String getConnectedDeviceType() {
        Log.i(TAG, "getConnectedDeviceType");
        String deviceID = mDeviceId;
        Log.e(TAG, "getConnectedDeviceType deviceID:" + deviceID);
        String deviceType = StatusUtils.getDeviceType(deviceID);

        Log.i(TAG, "getConnectedDeviceType deviceType: " + deviceType);

        if (deviceType == null && mDeviceModelNumber != null) {
            deviceType = mDeviceModelNumber;
        }
        return deviceType;
    }

    //updates data to be display in UI
    @Override
    public void onUpdate(String appName, int progress) {
        Log.i(TAG, "Inside onProgressUpdate - BKupRestoreManager des: " + appName + " progress: " + progress);
        // modes 5 and 6 report progress in the SCloud manner
        if (mBackupRestoreMode != 5 && mBackupRestoreMode != 6) {
            sendLocalRestoreProgressUpdate(appName, progress);
        } else {
            sendSCLoudRestoreProgressUpdate(appName, progress);
        }
    }

    /*
     * Unregister locally registered mUHMBroadcastReceiver
     */
    @Override
    public void unregisterReceiver() {
        Log.i(TAG, "unregister BnR receiver for UHM  mUHMBroadcastReceiver");
        try {
            if (mContext != null) {
                mContext.unregisterReceiver(mUHMBroadcastReceiver);
            } else {
                Log.i(TAG, "mUHMBroadcastReceiver is not unRegistered mContext is null");
            }

        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception while mUHMBroadcastReceiver()");
        }
    }

    @Override
    public RestoreManager getRestoreManager() {
        return mRestoreManager;
    }

    /**
     * Builds a message with a desc, a stage of 2 and a rounded progress value. The first
     * settingFiles calls add remainingValue each, the app calls add appPercentageFactor each, and
     * once filesExecuted reaches settingFiles + appFiles the app-data calls add remainingValue
     * again. The incoming progress argument is only logged.
     */
    private void sendLocalRestoreProgressUpdate(String appName, int progress) {
        Log.i(TAG, "Inside onProgressUpdate - BKupRestoreManager des: " + appName + " progress: " + progress);

        if (mHMSetupHandler != null) {
            Message msg = Message.obtain(mHMSetupHandler, 6004);
            Bundle appInfo = new Bundle();

            appInfo.putString("desc", "" + appName);
            appInfo.putInt("stage", 2);

            // With 20 settings files, 8 apps and a factor of 10: updates 0-19 reach about 13.3,
            // updates 20-27 reach about 93.3, and updates 28-37 add about 0.667 each to reach 100.
            if (filesExecuted < settingFiles) {
                percentage += remainingValue;
                appInfo.putInt("progress", Math.round(percentage));
            } else {

                if (filesExecuted == settingFiles + appFiles) {
                    isAppExecuted = true;
                }
                if (isAppExecuted) {
                    percentage += remainingValue;
                } else {
                    percentage += appPercentageFactor;
                }
                appInfo.putInt("progress", Math.round(percentage));
            }
            filesExecuted++;
            Log.i(TAG, "Inside onProgressUpdate - percentage:" + percentage + " filesExecuted: " + filesExecuted + " Total:" + totalFiles);
            msg.setData(appInfo);
            msg.sendToTarget();
        }
    }

    /**
     * SCloud-style progress restarts the bar for each phase instead of sharing one scale. With no
     * apps, each update adds 100 divided by the settings plus app-data count. With apps, the
     * settings updates run from 0 to 100 under stage 2. The app updates then run from 0 under
     * stage 3 and carry app_count and a 1-based app_number.
     */
    private void sendSCLoudRestoreProgressUpdate(String appName, int progress) {
        Log.i(TAG, "Inside onProgressUpdate - BKupRestoreManager des: " + appName + " progress: " + progress);

        if (mHMSetupHandler != null) {
            Message msg = Message.obtain(mHMSetupHandler, 6004);
            Bundle appInfo = new Bundle();

            appInfo.putString("desc", "" + appName);
            float remaining = 0;
            if (appFiles == 0) {
                remaining = (100.0f / (float) (settingFiles + appDataFiles));
                percentage += remaining;
                appInfo.putInt("stage", 2);
            } else {
                if (filesExecuted < settingFiles) {
                    // A settingFiles of 0 cannot reach here, since filesExecuted is never below 0.
                    percentage += (100.0f / (float) settingFiles);
                    appInfo.putInt("stage", 2);
                } else {

                    // start just below zero so the first app step lands on 0
                    if (filesExecuted == settingFiles) {
                        // With 4 apps the reset value is -25, so the first app shows 0 and the
                        // next ones show 25, 50 and 75.
                        percentage = -(100.0f / (float) appFiles);
                    }

                    // Once the app updates are done, the stage stays 3, percentage stops changing
                    // and no app fields are added, so the remaining updates repeat the last app
                    // value.
                    if (filesExecuted == settingFiles + appFiles) {
                        isAppExecuted = true;
                    }

                    appInfo.putInt("stage", 3);
                    if (!isAppExecuted) {
                        appInfo.putInt("app_count", appFiles);
                        appInfo.putInt("app_number", (filesExecuted - settingFiles + 1));
                        percentage += (100.0f / (float) appFiles);
                    }
                }
            }
            filesExecuted++;
            appInfo.putInt("progress", Math.round(percentage));
            Log.i(TAG, "Inside onProgressUpdate - percentage:" + percentage + " filesExecuted: " + filesExecuted + " Total:" + totalFiles);
            msg.setData(appInfo);
            msg.sendToTarget();
        }
    }

    /**
     * Asks this manager's device's package manager to add entries for installed widgets; the flag
     * chooses whether it also runs an initial scan, true after a reset and false after a restore.
     * If no package manager exists, this is only logged.
     */
    private void startPMSyncAtRestore(String deviceID, boolean needInitialScan) {
        Log.i(TAG, "startPMSyncAtRestore deviceId :" + deviceID + ", isReset :" + needInitialScan);
        IPackageManager pkgManager = CommonUtils.getPackageManager(mDeviceId);
        if (pkgManager != null) {
            pkgManager.addEntriesInInstalledWgtOnly(needInitialScan);
        } else {
            Log.i(TAG, "PackageManager instance is null.");
        }
    }
}
