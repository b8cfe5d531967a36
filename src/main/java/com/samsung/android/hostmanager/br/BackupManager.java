/*
 * Copies a connected wearable's host-side data into per-device backup folders and announces the
 * result by broadcast. startBackupTask first writes the text-input choice and SOS settings into
 * preferences, then runs the BackUpProgress AsyncTask. Before the background step, the task
 * rebuilds per-package result XMLs from clocklist.xml and wapplist.xml, using isBnRAppSetting to
 * filter them, and for modes 2 and 4 it fills the destination path fields through initBackupPath.
 * The background step checks storage, requires both list files, recreates the destination tree and
 * copies files, selected preferences, bnr databases and wallpaper history. onPostExecute then
 * reports the outcome through sendBackupCompleteIntent and sendWatchmanagerBackupComplete.
 */
package com.samsung.android.hostmanager.br;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.jsoncontroller.ClockSettingsJSONReceiver;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.FileUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.hostmanager.utils.ProviderUtils;
import com.samsung.android.hostmanager.utils.SOSUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Implements BackupRestoreListener so the task can call onProgressComplete and onProgressCancel;
 * every listener method in this class has an empty body.
 */
public class BackupManager implements BackupRestoreListener {
	private static final String TAG = "BackupManager";
	/**
	 * Broadcast at the end of sendBackupCompleteIntent with the unified host manager permission,
	 * but only while mIBackupRestoreManager is non-null.
	 */
	public static final String ACTION_BROADCAST_HM_BACKUP_COMPLETE = "com.samsung.android.watchmanager.ACTION_BROADCAST_HM_BACKUP_COMPLETE";

    /**
     * Shared-preference file names that doInBackground never copies, even when they carry a "bnr"
     * or model-based prefix; every other preference file is decided only by the prefix test.
     */
    private static final String hmStatus_deviceType = "hmStatus_deviceType.xml";
    private static final String hmStatus_timestamp = "hmStatus_timestamp.xml";
    private static final String preapkinstall = "preapkinstall.xml";
    private static final String scsPref = "scs_pref_HM.xml";
    private static final String updateFailCount = "update_fail_count.xml";
    private static final String dummyApkInstalled = "dummy_apk_installed.xml";
    private static final String unInstallFromBmanager = "uninstall_from_Bmanager.xml";
    private static final String unInstallFromWhere = "uninstall_from_where.xml";
    private static final String bSideUnInstallFinishChecker = "bside_uninstall_finish_checker.xml";
    private static final String preparedInstallFromSamsungApps = "prepared_install_from_samsungapps.xml";
    private static final String appVerFile = "app_version.xml";
    private static final String appcesorryFile = "appcessoryservices.xml";
    private static final String lastConnInfoaFile = "LastConnectedDeviceInfo.xml";
    private static final String connectedDevicesByType= "connectedDevicesByType.xml";
    private static final String GEAR_NUMBER_PREF = "gear_number_pref.xml";
    private static final String PREF_SAP_PROFILE_VERSION = "PREF_SAP_PROFILE_VERSION.xml";
    private static final String PREF_WEARABLE_ADVERTISE_MODE = "PREF_WEARABLE_ADVERTISE_MODE.xml";

    /**
     * Connection-manager preference files, also in the exclusion list of the preference copy loop.
     */
    private static final String CM_CONNECTED_WEARABLE_BLEACS_PREF = "PREF_NAME_CONNECTED_WEARABLE_BLEACS.xml";
    private static final String CM_CONNECTED_WEARABLE_PREF = "PREF_NAME_CONNECTED_WEARABLE.xml";
    private static final String CM_SCS_CONNECTED_WEARABLE_PREF = "PREF_NAME_SCS_CONNECTED_WEARABLE.xml";
    private static final String CM_DEVICE_FEATURE_PREF = "PREF_NAME_DEVICE_FEATURE.xml";
    /**
     * Also reassigned by the BackUpProgress constructor, so the context passed to the task
     * replaces the one given here.
     */
    private Context mContext;
    /**
     * Set by initBackupPath and used only in log output within this class.
     */
    private String rootofSrc;
    /**
     * Root of this device's backup subfolder: prepareBackupDataDirectory wipes and recreates it,
     * onCancelled deletes it, and a successful run reports it as EXTRAS_SYSTEM_BACKUP_LOCATION.
     */
    private String rootofDest;
    /**
     * This and the other rootofDest_* fields are written only by initBackupPath and must be set
     * before doInBackground builds destination files from them.
     */
    private String rootofDest_prefs;
    private String rootofDest_historyBG_file;
    private String rootofDest_files;
    private String rootofDest_digital_historyBG;
    private String rootofDest_my_photo_historyBG;
    private String rootofDest_databases;
    /**
     * The task started by startBackupTask; sendWatchmanagerBackupComplete clears it through
     * onBackupComplete after every finished run.
     */
    private BackUpProgress mBackUpProgress;
    private IBackupRestoreManager mIBackupRestoreManager;
    /**
     * Preference files whose names start with this prefix are copied by doInBackground unless they
     * are listed as excluded.
     */
    private static final String BNR_FILE_PREFIX = "bnr";
    /**
     * Set by startBackupTask. Values 2 and 4 make onPreExecute call initBackupPath, 4 also
     * triggers the extra local broadcast in sendBackupCompleteIntent, and the value is sent as
     * BACKUP_LOCAL_OR_CLOUD.
     */
    int mBackupMode;

    public BackupManager(Context context, IBackupRestoreManager manager){
        mContext = context;
        mIBackupRestoreManager = manager;
    }

    /**
     * Writes to the "bnr_backuprestorebackup_time" file with apply(), which saves asynchronously.
     * Because that file's name starts with "bnr", the next backup's preference loop copies it.
     */
    public static void createBackupTimePreference(Context context, String key, String value) {
        Log.i(TAG, "inside createBackupTimePreference");
        SharedPreferences pref = context.getSharedPreferences("bnr_backuprestorebackup_time",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Unlike the backup-time file, "backuprestoreRestore_time" does not start with "bnr", so the
     * preference copy loop in doInBackground does not pick it up.
     */
    public static void createRestoreTimePreference(Context context, String key, String value) {
        Log.i(TAG, "inside createRestoreTimePreference");
        SharedPreferences pref = context.getSharedPreferences("backuprestoreRestore_time", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Both snapshots are written before the task is created so that the preference files the task
     * copies already contain them. The task object is created fresh on each call, because an
     * AsyncTask can only be executed once.
     */
    public void startBackupTask(int local) {
        backupTextInputMethods();
        prepareSOSBackup();
        com.samsung.android.hostmanager.log.Log.i(TAG, "startBackupTask: " + local);
        mBackupMode = local;
        mBackUpProgress = new BackUpProgress(mContext);
        mBackUpProgress.execute();
    }

    /**
     * SOS 백업을 위해 백업하고자하는 데이터 준비하는 모듈
     */
    private void prepareSOSBackup() {
        // Copies SOS values from the provider database into the "bnr_hm_shared_preference" file,
        // whose "bnr" prefix makes doInBackground include it in the backup.
        Log.i(TAG, "prepareSOSBackup ");
        Context context = HMApplication.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // SOS 동의 다이얼로그 표시에 대한 정보
        int doNotShow = ProviderUtils.getDBInt(context, "PrefSafetyAgreementsDoNotAgain", 0);
        editor.putInt("PrefSafetyAgreementsDoNotAgain", doNotShow);

        // 워치의 SOS 서비스 활성화 정보
        int safetyEnable = ProviderUtils.getDBInt(context, "safety_enable", 0);
        editor.putInt("safety_enable", safetyEnable);

        // SOS 전송지연시간에 대한 정보
        int sendHelpDelaytime = ProviderUtils.getDBInt(context, "send_help_delay_timer_pref", 0);
        // The delay is read as an int but stored as a string, so 30 becomes "30"; a missing value
        // is stored as "0".
        editor.putString("send_help_delay_timer_pref", Integer.toString(sendHelpDelaytime));

        // SOS 자동전송선택에 대한 정보
        String sendHelpSilentCall = ProviderUtils.getDBString(context, "send_help_silent_call_pref", "none");
        editor.putString("send_help_silent_call_pref", sendHelpSilentCall);

        // SOS 전송번호
        String sendHelpContactNumber = ProviderUtils.getDBString(context, "send_help_emergency_contact_number_pref", "none");
        editor.putString("send_help_emergency_contact_number_pref", sendHelpContactNumber);

        // SOS 전송연락처
        String sendHelpContactName = ProviderUtils.getDBString(context, "send_help_emergency_contact_name_pref", null);

        // For SharedPreferences, putString with a null value removes the key, so with no stored
        // contact name the key is absent from the backed-up file.
        editor.putString("send_help_emergency_contact_name_pref", sendHelpContactName);
        Log.i(TAG, "prepareSOSBackup  emergencyCallName:"+sendHelpContactName);

        List<?> SOSContact = SOSUtils.getContactInfos(context);
        // The contact list is stored as one Gson JSON array string; an empty list becomes "[]".
        String jsonsosContac = new Gson().toJson(SOSContact);
        Log.i(TAG, "prepareSOSBackup SOS Contact:: " + jsonsosContac);
        editor.putString("pref_sos_contact_infos", jsonsosContac);

        // commit() writes synchronously, unlike the apply() used elsewhere, so the file is on disk
        // before startBackupTask starts the copy.
        boolean result = editor.commit();
        Log.i(TAG, "prepareSOSBackup SOS Status:: agreeDialogDoNotShow:" + doNotShow + "  safetyEnable:" + safetyEnable + "  delayTime:" + sendHelpDelaytime + "  SOSSilentCall:" + sendHelpSilentCall + " isCommited:" + result);
    }

    private void backupTextInputMethods() {
        Log.i(TAG, "backing up text input methods...");
        // Reads from this app's Settings provider, with a default of 0, and stores the value as a
        // string preference tied to the current device id.
        int choiceVal = Settings.System.getInt(HMApplication.getAppContext().getContentResolver(),
                "reply_choice_value", 0);
        PrefUtils.updatePreference(HMApplication.getAppContext(),mIBackupRestoreManager.mDeviceId,
                "reply_choice_value", String.valueOf(choiceVal));
        Log.i(TAG, "backed up text input method = " + choiceVal);
    }

    /**
     * Sending intent when backup completed
     */
    public void sendBackupCompleteIntent(int flag, boolean bBackupFail) {
        String time;

        // The BNR notification is removed only for devices without the
        // "support.scloudbackup.phase1" feature; this dereferences mIBackupRestoreManager before
        // the null check further down.
        if (!StatusUtils.isSupportFeatureWearable(mIBackupRestoreManager.mDeviceId, "support.scloudbackup.phase1")) {
            BNRNotificationUtil.removeNotification(mContext);
        }

        Intent intent = new Intent("com.samsung.android.hostmanager.SYSTEM_BACKUP_COMPLETE");
        // Only a successful backup carries location, mode and timestamp extras; on failure time is
        // "", and no backup-time preferences are written further down.
        if (bBackupFail == false) {
            intent.putExtra("EXTRAS_SYSTEM_BACKUP_LOCATION", rootofDest);
            intent.putExtra("BACKUP_LOCAL_OR_CLOUD", flag);
            time = String.valueOf(System.currentTimeMillis());
            intent.putExtra("LAST_BACKUP_TIME", time);
        } else {
            time = "";
        }

        // For mode 4, an extra local broadcast reports success and an app count from the restore
        // manager, defaulting to 0 when no restore manager exists.
        if (flag == 4) {
            int size  = 0;
            if (mIBackupRestoreManager != null && mIBackupRestoreManager.getRestoreManager() != null)
            {
                size = mIBackupRestoreManager.getRestoreManager().totalAppFile(6);
            }
            Log.i(TAG, "sendBackupCompleteIntent " + bBackupFail + " " + size);
            Intent finishIntent = new Intent("com.samsung.android.hostmanager.SYSTEM_BACKUP_FOR_SCLOUD_COMPLETE");
            finishIntent.putExtra("IsSuccess", !bBackupFail);
            finishIntent.putExtra("appsCount", size);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(finishIntent);
        }
        // The system backup-complete broadcast goes out whether the backup succeeded or failed.
        BroadcastHelper.sendBroadcast(mContext, intent);
        Log.i(TAG, "sendBackupCompleteIntent: TIME: " + time + " flag: " + flag + " backupFailed: " +bBackupFail);
        if(mIBackupRestoreManager!=null){
            if(!bBackupFail) {
                // The key is built from the connected device type, for example a type "X" gives
                // "X_backup_time", and the value is the same millisecond timestamp sent in
                // LAST_BACKUP_TIME.
                createBackupTimePreference(mContext,
                        mIBackupRestoreManager.getConnectedDeviceType() + "_backup_time",
                            time);
                PrefUtils.updatePreference(mContext, mIBackupRestoreManager.mDeviceId,
                        "last_backup_time", time);
            }

            Log.i(TAG, "inside mIBackupRestoreManager!=null");
            Intent callActionIntent = new Intent(ACTION_BROADCAST_HM_BACKUP_COMPLETE);
            BroadcastHelper.sendBroadcast(mContext,
                    callActionIntent, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM);
        }
    }

    /**
     * Clears the task reference first, then broadcasts ACTION_WATCHMANAGER_BACKUP with the device
     * id; onPostExecute calls it after sendBackupCompleteIntent on every non-cancelled run.
     */
    private void sendWatchmanagerBackupComplete(){
        Log.i(TAG,"sendWatchmanagerBackupComplete() ACTION_WATCHMANAGER_BACKUP "+mIBackupRestoreManager.mDeviceId);
        onBackupComplete();
        Intent backupIntent = new Intent(Constant.ACTION_WATCHMANAGER_BACKUP);
        backupIntent.putExtra("deviceId", mIBackupRestoreManager.mDeviceId);
        BroadcastHelper.sendBroadcast(mContext, backupIntent);
    }

    /**
     * Only drops the reference so a later startBackupTask begins with a new task; it does not
     * cancel a running task.
     */
    public void onBackupComplete(){
        Log.i(TAG, "onBackupComplete:");
        if(null!=mBackUpProgress){
            Log.i(TAG, "onBackupComplete: is not null");
            mBackUpProgress = null;
        }
    }

    /**
     * Resolves every destination directory for the current device through BackupRestoreUtils. It
     * is called from onPreExecute only in modes 2 and 4, so other modes depend on an earlier call;
     * with the fields still null, new File(null) in doInBackground throws and the run is marked
     * failed.
     */
    public void initBackupPath() {
        Log.i(TAG, "initBackupPath()");
        rootofSrc = BackupRestoreUtils.getInternalPath(mContext);
        rootofDest = BackupRestoreUtils.getInternalPathForDeviceTypeBackupSubFolder(mContext, mIBackupRestoreManager);
        rootofDest_files = BackupRestoreUtils.getInternalPathForDeviceTypeBackup(mContext, mIBackupRestoreManager);
        rootofDest_databases = BackupRestoreUtils.getInternalPathForDatabaseTypeBackup(mContext, mIBackupRestoreManager);
        rootofDest_historyBG_file = BackupRestoreUtils.getInternalPathForBGListBackup(mContext, mIBackupRestoreManager);
        rootofDest_digital_historyBG = BackupRestoreUtils.getInternalPathForDigitalBGBackup(mContext, mIBackupRestoreManager);
        rootofDest_my_photo_historyBG = BackupRestoreUtils.getInternalPathForMyPhotoBGBackup(mContext, mIBackupRestoreManager);
        rootofDest_prefs = BackupRestoreUtils.getInternalPathForPrefTypeBackup(mContext, mIBackupRestoreManager);
    }

    /**
     * Runs one backup pass. The three flags carry the outcome from doInBackground, which always
     * returns null, to onPostExecute.
     */
    class BackUpProgress extends AsyncTask<String, String, String> {
        boolean bEmptyFile = false;
        boolean bBackupFail =false;
        boolean isCancel = false;

        public BackUpProgress(Context context) {
            // Overwrites the outer class's mContext, so later outer methods use this context.
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "inside onPreExecute");
            super.onPreExecute();
            // Each XML rebuild has its own try, so a failure in the clock list does not stop the
            // app list from being processed. Both run before doInBackground on the thread that
            // called execute.
            try {
                Log.i(TAG, "going to call createClockListResultXML");
                createClockListResultXML();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                createWappListResultXML();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if ((mBackupMode == 2)
                    || (mBackupMode == 4)) {
                initBackupPath();
            }
        }

        // call placed in background
        @Override
        protected String doInBackground(String... file_url) {
            // The order of checks matters: no writable storage marks failure, a missing list file
            // marks an empty backup, and only after both pass is the destination tree deleted and
            // recreated.
            Thread.currentThread().setName("AST:BackUpProgress");
            try {
                // Only MEDIA_MOUNTED counts as writable; a read-only mount or any other state ends
                // the run as a failure before anything is deleted.
                if (!CheckwritableSDCard()) {
                    Log.i(TAG, "CheckwritableSDCard is false !!");
                    bBackupFail = true;
                    return null;
                }

                Log.i(TAG, "rootofDest = " + rootofDest);
                File clockFile = new File(BackupRestoreUtils.getInternalPathByFileName(
                        mContext, "clocklist.xml", mIBackupRestoreManager));
                File wappFile = new File(BackupRestoreUtils.getInternalPathByFileName(
                        mContext, "wapplist.xml", mIBackupRestoreManager));
                // clocklist.xml and wapplist.xml are both required. If either is missing,
                // bEmptyFile is set and nothing is copied, so the previous backup folder is left
                // untouched.
                if (!clockFile.exists() || !wappFile.exists()) {
                    Log.i(TAG, "Impotant file empty.. Can not backup !!");
                    bEmptyFile = true;
                    return null;
                }

                if (!prepareBackupDataDirectory()) {
                    Log.i(TAG, "backup fail !! reason : directory");
                    bBackupFail = true;
                    return null;
                }

                Log.i(TAG, "rootofSrc= " + rootofSrc);
                File backupRootDir = new File(BackupRestoreUtils.getInternalPathForDeviceType(mContext,
                        mIBackupRestoreManager));
                File preferenceFileDir = new File(BackupRestoreUtils.getInternalPathForSharePref(mContext));
                File databaseFileDir = new File(BackupRestoreUtils.getInternalPathForDatabases(mContext));
                File digitalBGDir = new File(BackupRestoreUtils.getInternalPathForDigitalBG(mContext, mIBackupRestoreManager));
                File myphotoBGDir = new File(BackupRestoreUtils.getInternalPathForMyPhotoBG(mContext, mIBackupRestoreManager));

                // Only top-level entries are copied: files are copied, while subdirectories are
                // recreated empty under rootofDest_files without their contents.
                File backupListFiles[] = backupRootDir.listFiles();
                if (backupListFiles != null) {
                    Log.i(TAG, "file list count= " + backupListFiles.length + " rootofSrc= " + rootofSrc + " rootofDest= " + rootofDest);

                    for (File file : backupListFiles) {
                        File destFile = new File(rootofDest_files + File.separator + file.getName());
                        if (file.isFile()) {
                            BackupRestoreUtils.createFile(destFile);
                            BackupRestoreUtils.copyFileToDestination(file, destFile, "files");
                        } else if (file.isDirectory()) {
                            boolean isCreated = destFile.mkdirs();
                            Log.i(TAG, "resMkDir = " + isCreated);
                        }
                    }
                } else {
                    Log.i(TAG, "there is no files to backup");
                }

                File preferenceListFiles[] = preferenceFileDir.listFiles();
                // If model is null, the string concatenation below tests for the prefix
                // "null_bnr".
                String model = PrefUtils.getPreferenceWithFilename(mContext,mIBackupRestoreManager.mDeviceId,
                        "bnr_wearableinfoforsamsungapps", "MODELNAME");
                if (preferenceListFiles != null) {
                    Log.i(TAG, "prefs file list count= " + preferenceListFiles.length + " model= "+model);
                    for (File file : preferenceListFiles) {
                        File destFile = new File(rootofDest_prefs + File.separator + file.getName());
                        // A file is copied only if it is not in the exclusion list and starts with
                        // "bnr" or with the model name followed by "_bnr". With model "X1",
                        // "bnr_hm_shared_preference.xml" and "X1_bnr_a.xml" pass, while
                        // "PREF_NAME_DEVICE_FEATURE.xml" does not.
                        if (!(file.getName().equals(appcesorryFile)) && !(file.getName().equals(dummyApkInstalled))
                                && !(file.getName().equals(unInstallFromBmanager)) && !(file.getName().equals(unInstallFromWhere))
                                && !(file.getName().equals(bSideUnInstallFinishChecker)) && !(file.getName().equals(preparedInstallFromSamsungApps))
                                && !(file.getName().equals(lastConnInfoaFile)) && !(file.getName().equals(appVerFile)) && !(file.getName().equals(connectedDevicesByType))
                                && !(file.getName().equals(hmStatus_timestamp))
                                && !(file.getName().equals(hmStatus_deviceType))
                                && !(file.getName().equals(preapkinstall))
                                && !(file.getName().equals(updateFailCount))
                                && !(file.getName().equals(scsPref))
                                && !(file.getName().equals(CM_CONNECTED_WEARABLE_PREF))
                                && !(file.getName().equals(CM_CONNECTED_WEARABLE_BLEACS_PREF))
                                && !(file.getName().equals(CM_SCS_CONNECTED_WEARABLE_PREF))
                                && !(file.getName().equals(CM_DEVICE_FEATURE_PREF))
                                && !(file.getName().equals(GEAR_NUMBER_PREF))
                                && !(file.getName().equals(PREF_SAP_PROFILE_VERSION))
                                && !(file.getName().equals(PREF_WEARABLE_ADVERTISE_MODE))
                                && (file.getName().startsWith(BNR_FILE_PREFIX) || file.getName().startsWith(model+"_bnr"))) {
                            BackupRestoreUtils.createFile(destFile);
                            BackupRestoreUtils.copyFileToDestination(file,destFile, "preferences");
                        }
                        Log.i(TAG, "prefs file name= " + file.getName() + " path= " + file.getPath());
                    }
                } else {
                    Log.i(TAG, "there is no prefs to backup");
                }

                File databaseListFiles[] = databaseFileDir.listFiles();
                Log.i(TAG, "databaseFileDir " + databaseFileDir);
                if (databaseListFiles != null) {
                    Log.i(TAG, "dataBaseFiles list count = " + databaseListFiles.length + "rootofSrc = " +
                            rootofSrc + " rootofDest = " + rootofDest);
                    for (File file : databaseListFiles) {
                        Log.i(TAG, " file name data base:: " + file.getName());
                        // Matching is done on the lower-cased name, so "BNR_Store.db" and
                        // "bnr_store.db-journal" both match, but "store.db" does not.
                        boolean isDB = file.getName().toLowerCase().matches("bnr_.*\\.db.*");
                        Log.i(TAG, " isDb :: " + isDB);
                        if (isDB) {
                            File subFile = new File(rootofDest_databases + File.separator + file.getName());
                            BackupRestoreUtils.createFile(subFile);
                            BackupRestoreUtils.copyFileToDestination(file, subFile, "databases");
                            Log.i(TAG, "dataBase file name= " + file.getName() + " path= " + file.getPath());
                        }
                    }
                } else {
                    Log.i(TAG, "there is no files to backup");
                }


                // Every entry in the digital and my-photo background folders is copied with no
                // name filter.
                File digitalBGListFiles[] = digitalBGDir.listFiles();
                if (digitalBGListFiles != null) {
                    Log.i(TAG, "digitalFiles list count= " + digitalBGListFiles.length + " rootofSrc= " + rootofSrc + " rootofDest= " + rootofDest);
                    for (File file : digitalBGListFiles) {
                        File subFile = new File(rootofDest_digital_historyBG + File.separator
                                + file.getName());
                        BackupRestoreUtils.createFile(subFile);
                        BackupRestoreUtils.copyFileToDestination(file, subFile, "wallpaper");
                        Log.i(TAG, "dataBase file name= " + file.getName() + " path= " + file.getPath());
                    }
                } else {
                    Log.i(TAG, "there is no files to backup");
                }


                File myphotoBGListFiles[] = myphotoBGDir.listFiles();
                if (myphotoBGListFiles != null) {
                    Log.i(TAG, "myphtoFiles list count= " + myphotoBGListFiles.length + " rootofSrc= " + rootofSrc + " rootofDest= " + rootofDest);
                    for (File file : myphotoBGListFiles) {
                        File subFile = new File(rootofDest_my_photo_historyBG + File.separator
                                + file.getName());
                        BackupRestoreUtils.createFile(subFile);
                        BackupRestoreUtils.copyFileToDestination(file, subFile, "wallpaper");
                        Log.i(TAG, "dataBase file name= " + file.getName() + " path= " + file.getPath());
                    }
                } else {
                    Log.i(TAG, "there is no files to backup");
                }

                // The file name is appended without a separator, so this relies on
                // getInternalPathForBGList returning a path that ends with one. The file is
                // optional, and a missing file is not a failure.
                String path = BackupRestoreUtils.getInternalPathForBGList(mContext, mIBackupRestoreManager)
                        + "HomeBackground_Gallery.xml";
                if (FileUtils.isExistedFile(path)) {
                    File historyBGFile = new File(path);
                    File subFile = new File(rootofDest_historyBG_file + File.separator
                            + historyBGFile.getName());
                    BackupRestoreUtils.createFile(subFile);
                    BackupRestoreUtils.copyFileToDestination(historyBGFile, subFile, "files");
                }
            } catch (RuntimeException e) {
                bBackupFail = true;
                e.printStackTrace();
            } catch (Exception e) {
                bBackupFail = true;
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            isCancel = true;
            DeleteDir(rootofDest);
            onProgressCancel(1);
        }

        /**
         * Recursive delete that removes children first and then the directory. If path names a
         * regular file, listFiles returns null and nothing is deleted.
         */
        void DeleteDir(String path) {
            Log.i(TAG, "DeleteDir path = " + path);
            File file = new File(path);
            if (file.exists()) {
                File[] childFileList = file.listFiles();
                if (childFileList != null) {
                    Log.i(TAG, "DeleteDir childFileList len = " + childFileList.length);
                    for (File childFile : childFileList) {
                        if (childFile.isDirectory()) {
                            DeleteDir(childFile.getAbsolutePath());
                        } else {
                            boolean fileDeleteCheck = childFile.delete();
                            Log.i(TAG, "childFileDeleteCheck = " + fileDeleteCheck);
                        }
                    }
                    boolean fileDeleteCheck = file.delete();
                    Log.i(TAG, "fileDeleteCheck = " + fileDeleteCheck);
                }
            } else {
                Log.i(TAG, "DeleteDir path not exist!!");
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        // complete call after background process
        @Override
        protected void onPostExecute(String file_url) {
            com.samsung.android.hostmanager.log.Log.i(TAG, "onPostExecute file_url : ["+ file_url+"]");
            // Guard so a cancelled run sends no completion broadcasts.
            if (isCancel) {
                com.samsung.android.hostmanager.log.Log.i(TAG, "onPostExecute isCancel : [" + isCancel + "]");
                return;
            }

            if (bBackupFail) {
                com.samsung.android.hostmanager.log.Log.i(TAG, "onPostExecute bBackupFail : [" +bBackupFail + "]");
            } else if(bEmptyFile) {
                com.samsung.android.hostmanager.log.Log.i(TAG, "Backup Fail.. Empty Impotant file..");
            } else {
                com.samsung.android.hostmanager.log.Log.i(TAG, "onPostExecute onProgressComplete : Start");
                // Calls the listener's completion callback only when neither flag is set; in this
                // class that callback does nothing.
                onProgressComplete(1, null);
                Log.i(TAG, "onPostExecute onProgressComplete : End");
            }

            String backupFilePath = BackupRestoreUtils.getIntCardPathForLocalBR(mContext,
                    mIBackupRestoreManager);
            File backupFile = new File(backupFilePath);
            // backup_was_done is recorded only when the backup file path for local BR exists and
            // the run neither failed nor found a list file missing.
            if (backupFile.exists() && !bEmptyFile && !bBackupFail){
                PrefUtils.updatePreference(mContext,mIBackupRestoreManager.mDeviceId,
                        "backup_was_done" , "true");
            }

            // Empty-list and failure cases are reported the same way, as a failed backup.
            sendBackupCompleteIntent(mBackupMode, bEmptyFile||bBackupFail);
            sendWatchmanagerBackupComplete();
        }

        /**
         * Deletes rootofDest first so files from an earlier backup cannot mix with this one, then
         * creates each destination directory.
         */
        private boolean prepareBackupDataDirectory() {
            DeleteDir(rootofDest);

            File backupRoot = new File(rootofDest);
            boolean semMkDirRoot = backupRoot.mkdirs();
            // mkdirs also returns false when the directory already exists, so a false result is
            // only logged; the method returns true in every case.
            if (semMkDirRoot == false) {
                Log.i(TAG, "backupRoot make Dir fail!!");
            }

            File backupFiles = new File(rootofDest_files);
            semMkDirRoot = backupFiles.mkdirs();
            if (semMkDirRoot == false) {
                Log.i(TAG, "backupFiles make Dir fail!!");
            }

            File backupPrefs = new File(rootofDest_prefs);
            semMkDirRoot = backupPrefs.mkdirs();
            if (semMkDirRoot == false) {
                Log.i(TAG, "backupPrefs make Dir fail!!");
            }

            File backupDatabases = new File(rootofDest_databases);
            semMkDirRoot = backupDatabases.mkdirs();
            if (semMkDirRoot == false) {
                Log.i(TAG, "backupDatabases make Dir fail!!");
            }

            File backupHistoryBGList = new File(rootofDest_historyBG_file);
            semMkDirRoot = backupHistoryBGList.mkdirs();
            if (semMkDirRoot == false) {
                Log.i(TAG, "backupHistoryBGList make Dir fail!!");
            }

            File backupDigitalBG = new File(rootofDest_digital_historyBG);
            semMkDirRoot = backupDigitalBG.mkdirs();
            if (semMkDirRoot == false) {
                Log.i(TAG, "backupDigitalBG make Dir fail!!");
            }
            
            File backupMyPhotoBG = new File(rootofDest_my_photo_historyBG);
            semMkDirRoot = backupMyPhotoBG.mkdirs();
            if (semMkDirRoot == false) {
                Log.i(TAG, "backupMyPhotoBG make Dir fail!!");
            }

            return true;
        }

        /**
         * Only the writable flag is returned; a read-only mount sets the availability flag but
         * still yields false.
         */
        private boolean CheckwritableSDCard() {
            boolean mExternalStorageAvailable = false;
            boolean mExternalStorageWriteable = false;
            String state = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mExternalStorageAvailable = mExternalStorageWriteable = true;
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                mExternalStorageAvailable = true;
                mExternalStorageWriteable = false;
            }
                return mExternalStorageWriteable;

        }
    }

    @Override
    public void onUpdate(String updateMsg, int id) {
    }

    @Override
    public void onProgressRetry(int id) {

    }

    @Override
    public void onProgressCancel(int id) {
    }

    @Override
    public void onProgressComplete(int id, ArrayList<String> successRestoreList) {
    }

    @Override
    public void onProgressError(int id, int errorReason) {
    }

    /*
    * Creates a '[PKG_Name]_result.xml' for every clock listed in clocklist.xml
    * whose settings file qualifies and has no result file yet
    */
    private void createClockListResultXML() throws Exception {
        Log.i(TAG, "createClockListResultXML()");
        String clockFileName = "clocklist.xml";
        String path = BackupRestoreUtils.getInternalPathForDeviceType(mContext, mIBackupRestoreManager);
        // The file name is appended directly, so the device-type path must end with a separator.
        File file = new File(path + clockFileName);
        if (file.exists()) {

            BufferedInputStream input = null;
            // init the document builder with default factory implementation
            try {
                input = new BufferedInputStream(new FileInputStream(file));
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder=null;
                builder = factory.newDocumentBuilder();
                Document document = builder.parse(input);

                NodeList nodeList = document.getElementsByTagName("item");
                int nodeList_count = nodeList.getLength();
                Log.i(TAG, "nodeList_count : " + nodeList_count);

                for (int i = 0; i < nodeList_count; i++) {
                    Element element = (Element) nodeList.item(i);
                    // An item missing PackageName or SettingFileName gives a null node and a
                    // NullPointerException. The generic catch below then ends the loop, and later
                    // items are skipped.
                    String pkgName = element.getElementsByTagName("PackageName").item(
                            0).getTextContent();
                    String xmlFileName = element.getElementsByTagName(
                            "SettingFileName").item(0)
                            .getTextContent();
                    File ifile = new File(path + pkgName + "_result.xml");

                    // Skips an item when the package is empty, the settings name is the literal
                    // text "null", a result file already exists, or isBnRAppSetting reports a
                    // linked (mother package) setting instead of an XML one.
                    if(pkgName.isEmpty() || (xmlFileName == null) || xmlFileName.equals("null") || ifile.exists() ||
                            ( !isBnRAppSetting(path +xmlFileName, true) ) ) {
                        Log.e(TAG,"Failed to create clock result XML.");
                        continue;
                    }

                    ClockSettingsJSONReceiver.getInstance().createClockResultFromSettingsXml(pkgName,
                            mIBackupRestoreManager.mDeviceId);
                }

            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    // If close throws, the IOException leaves this method and is caught in
                    // onPreExecute.
                    input.close();
                }
            }
        }
    }

    /*
    * Creates a '[PKG_Name]_result.xml' for every app listed in wapplist.xml
    * whose settings file qualifies and has no result file yet
    */
    private void createWappListResultXML() throws Exception {
        String clockFileName = "wapplist.xml";
        String path = BackupRestoreUtils.getInternalPathForDeviceType(mContext, mIBackupRestoreManager);
        File file = new File(path + clockFileName);
        Log.i(TAG, "readWappListXML file = " + file);
        if (file.exists()) {
            BufferedInputStream input = null;
            // init the document builder with default factory implementation
            try {
                input = new BufferedInputStream(new FileInputStream(file));
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder=null;
                builder = factory.newDocumentBuilder();
                Document document = builder.parse(input);

                NodeList nodelist = document.getElementsByTagName("item");
                Log.i(TAG, "readWappListXML nodelist size = " + nodelist.getLength());
                for (int i = 0; i < nodelist.getLength(); i++) {
                    Element element = (Element) nodelist.item(i);
                    String pkgName = element.getElementsByTagName(
                            "PackageName").item(0).getTextContent();
                    String xmlFileName = element.getElementsByTagName(
                            "SettingFileName").item(0)
                            .getTextContent();
                    // Paths here are built with the application context, not mContext, from the
                    // same BackupRestoreUtils call.
                    File ifile = new File(BackupRestoreUtils.getInternalPathForDeviceType(HMApplication.getAppContext(),
                            mIBackupRestoreManager) + pkgName + "_result.xml");
                    String deviceType = mIBackupRestoreManager.mDeviceId;
                    if (!pkgName.equals("") && (xmlFileName != null) && !xmlFileName.equals("null") && !ifile.exists()
                            && isBnRAppSetting(BackupRestoreUtils.getInternalPathForDeviceType(HMApplication.getAppContext(),
                            mIBackupRestoreManager) + xmlFileName, false))
                    {
                        ClockSettingsJSONReceiver.getInstance().createResultFromSettingsXml(pkgName, deviceType);
                    }
                    else
                    {
                        // This message is logged for every skipped item, not only for an empty
                        // package name.
                        Log.i(TAG, "packagename is empty for readWappListXML");
                    }

                }

            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    input.close();
                }
            }
        }
    }


    /**
     * Returns true only when the selected setting element has no MotherPackageName descendant. A
     * missing file, a parse error or an I/O error returns false.
     */
    public boolean isBnRAppSetting(String mXMLFileName, boolean mIsFromClocks) {
        Log.i(TAG, "Start setting... mXMLFileName:" + mXMLFileName);

        // only settings handled by the XML method (no mother package link) count
        boolean mIsBnRAppSetting = false;
        InputStream is = null;
        File mXMLFile = new File(mXMLFileName);

        if (mXMLFile.exists() == false) {
            Log.e(TAG, "Settings file does not exist..  XMLFileName = " + mXMLFileName);
            return false;
        }

        try {
            is = new BufferedInputStream(new FileInputStream(mXMLFile));

            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            // A null system id means any relative references in the document have no base to
            // resolve against.
            Document document = builder.parse(is, null);

            NodeList appSetting=document.getElementsByTagName("AppSetting");
            NodeList clockSetting=document.getElementsByTagName("ClockSetting");

            Log.i(TAG, "startSetting   mIsFromClocks:" + mIsFromClocks);
            Log.i(TAG, "startSetting   appSetting:" + appSetting.getLength() + "    , clockSetting:" + clockSetting.getLength());

            // AppSetting is used only when the call comes from the app list, and ClockSetting only
            // when it comes from the clock list. A clock file with just an AppSetting tag
            // therefore falls through to the else branch, which searches the whole document.
            if ((appSetting.getLength() > 0) && (mIsFromClocks == false)) {
                Log.i(TAG, "____ Enter AppSetting Tag ___");
                Element element = (Element) appSetting.item(0);

                if (element.getElementsByTagName("MotherPackageName").getLength() > 0) {
                    Log.i(TAG, "____ LINK Method  ___");

                    // getting MotherActivity tag..
                    NodeList motheractivity_nodelist = element.getElementsByTagName("MotherActivity");
                    // The intent-action and MotherActivity branches only log, so any linked
                    // setting leaves the result false.
                    if (element.getElementsByTagName("MotherPackageIntentAction").getLength() > 0) {
                        Log.i(TAG, "____ LINK Method: MotherPackageIntentAction Method ___");
                    } else if (motheractivity_nodelist.getLength() > 0) {
                        Log.i(TAG, "____ LINK Method: MotherActivity Method ___");
                    }


                } else {
                    Log.i(TAG, "____ XML Method  ___");
                    mIsBnRAppSetting = true;
                }
            } else if ((clockSetting.getLength() > 0) && (mIsFromClocks)) {
                Log.i(TAG, "____ Enter ClockSetting Tag ___");
                Element element = (Element) clockSetting.item(0);

                if (element.getElementsByTagName("MotherPackageName").getLength() > 0) {
                    Log.i(TAG, "____ LINK Method ___");

                    // getting MotherActivity tag..
                    NodeList motheractivity_nodelist = element.getElementsByTagName("MotherActivity");
                    if (element.getElementsByTagName("MotherPackageIntentAction").getLength() > 0) {
                        Log.i(TAG, "____ LINK Method: MotherPackageIntentAction Method ___");

                    } else if (motheractivity_nodelist.getLength() > 0) {
                        Log.i(TAG, "____ LINK Method: MotherActivity Method ___");

                    }

                } else {
                    Log.i(TAG, "____ XML Method  ___");
                    mIsBnRAppSetting = true;
                }
            } else {
                Log.i(TAG, "____ Enter Normal Tag - There's no <AppSetting> or <ClockSetting> Tag ___");

                // With neither tag selected, MotherPackageName is searched anywhere in the
                // document, so its presence in any element makes the result false.
                if (document.getElementsByTagName("MotherPackageName").getLength() > 0) {
                    Log.i(TAG, "____ LINK Method ___");

                    // getting MotherActivity tag..
                    NodeList motheractivity_nodelist = document.getElementsByTagName("MotherActivity");
                    if (document.getElementsByTagName("MotherPackageIntentAction").getLength() > 0) {
                        Log.i(TAG, "____ LINK Method: MotherPackageIntentAction Method ___");
                    } else if (motheractivity_nodelist.getLength() > 0) {
                        Log.i(TAG, "____ LINK Method: MotherActivity Method ___");
                    }
                } else {
                    Log.i(TAG, "____ XML Method  ___");
                    mIsBnRAppSetting = true;
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            Log.i(TAG, "Settings file is not valid", e);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // Logs a missing required element as a NullPointerException instead of letting it
            // propagate; the method then returns false.
            Log.wtf(TAG, "Required element(s) is missing in " + mXMLFile.getName(), e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                Log.wtf(TAG, "I/O exception while trying to close XML file", e);
            }
        }

        return mIsBnRAppSetting;
    }

}
