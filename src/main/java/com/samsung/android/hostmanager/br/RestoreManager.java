/*
 * Restores a wearable device's host-side state from a local backup folder: settings files,
 * preference files, databases, wallpaper history images, and the clock, watch-app, font and TTS
 * lists. startRestoreTask uses the restore mode and the device's initialised flag to decide
 * whether this is a restore after reset and whether model-specific preference files are merged. It
 * then runs RestoreProgress on a background thread. RestoreProgress copies each backup folder into
 * its live location while publishing a running count, then reconciles the clock, watch-app and
 * font lists against their backup copies and rewrites them. Progress and completion go to the
 * listener set with setListenter, and failure goes as a message to the handler set with
 * setHandler.
 */
package com.samsung.android.hostmanager.br;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.homestyler.FontsInfo;
import com.samsung.android.hostmanager.homestyler.TTSAppsInfo;
import com.samsung.android.hostmanager.jsoncontroller.AppsDataJSONReceiver;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.utils.ClockUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.FileUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.hostmanager.wallpaper.WallpaperManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Drives one restore at a time through its RestoreProgress task and relays that task's progress
 * and completion callbacks to an external listener. totalSettingsFile and totalAppFile report item
 * counts so a caller can size the progress bar before starting.
 */
public class RestoreManager implements BackupRestoreListener {
    private static final String TAG = RestoreManager.class.getSimpleName();
    /**
     * The names from here through GEAR_NUMBER_PREF form the skip set for the preference restore
     * loop. A backup preference file with one of these exact names is counted for progress but
     * never written to the live preference folder, so the current values stay in place.
     */
    private static final String appVerFile = "app_version.xml";
    private static final String connectedDevicesByType = "connectedDevicesByType.xml";
    private static final String hmStatus_timestamp = "hmStatus_timestamp.xml";
    private static final String hmStatus_deviceType = "hmStatus_deviceType.xml";
    private static final String preapkinstall = "preapkinstall.xml";
    private static final String scsPref = "scs_pref_HM.xml";
    private static final String CM_CONNECTED_WEARABLE_PREF = "PREF_NAME_CONNECTED_WEARABLE.xml";
    private static final String CM_CONNECTED_WEARABLE_BLEACS_PREF = "PREF_NAME_CONNECTED_WEARABLE_BLEACS.xml";
    private static final String CM_SCS_CONNECTED_WEARABLE_PREF = "PREF_NAME_SCS_CONNECTED_WEARABLE.xml";
    private static final String CM_DEVICE_FEATURE_PREF = "PREF_NAME_DEVICE_FEATURE.xml";
    private static final String PREF_SAP_PROFILE_VERSION = "PREF_SAP_PROFILE_VERSION.xml";
    private static final String PREF_WEARABLE_ADVERTISE_MODE = "PREF_WEARABLE_ADVERTISE_MODE.xml";
    private static final String GEAR_NUMBER_PREF = "gear_number_pref.xml";
    /**
     * Shared with RestoreProgress. Its constructor reassigns this field with the context it is
     * given, so after startRestoreTask both use the same context.
     */
    private Context mContext;
    private RestoreProgress mRestoreProgress;
    private IBackupRestoreManager mIBackupRestoreManager;
    private BackupRestoreListener mListener;
    /**
     * Set by startRestoreTask: true only when the device reports it is initialised and the mode is
     * 99 or 6. The verify steps use it to merge downloaded entries from the backup, and
     * doInBackground clears it when it reaches its end.
     */
    private boolean mRestoreAfterReset = false;
    /**
     * Decides whether the four model-prefixed installed-app preference files are merged key by key
     * through saveSharedPreference instead of being copied as raw files.
     */
    private boolean copySharedPref = false;
    /**
     * Restore mode passed to startRestoreTask, -1 before the first run. Mode 5 has its own merge
     * branch in the clock and watch-app verify steps.
     */
    private int restoreMode = -1;
    /**
     * Package name of the clock marked shown in the backup clock list. It is only overwritten when
     * such an item is found, so a value from an earlier run can remain.
     */
    private String mBackUpIdleClock;
    /**
     * Receives the single failure message sent from onPostExecute; it is nulled after sending, so
     * setHandler must be called again before another failure can be reported.
     */
    private Handler mHMHandler;
    /**
     * True from startRestoreTask until onPostExecute or onCancelled runs; isRunning reports it.
     */
    private boolean mIsRestoreRunning = false;

    public RestoreManager(Context context, IBackupRestoreManager iBackupRestoreManager){
        mContext = context;
        mIBackupRestoreManager = iBackupRestoreManager;
    }

    public void setListenter(BackupRestoreListener listener) {
        mListener = listener;
    }

    public String getBackUpIdleClock(){
        return mBackUpIdleClock;
    }

    /**
     * The mode flags must be set before the task starts because doInBackground and the verify
     * methods read these fields from the worker thread. Examples: mode 99 on an initialised device
     * gives mRestoreAfterReset true and copySharedPref true. Mode 5 gives copySharedPref true
     * whatever the flag, with mRestoreAfterReset false. Mode 99 on a device that is not
     * initialised leaves both false.
     */
    public void startRestoreTask(int restoreMode) {
        Log.i(TAG, "startRestoreTask~ " + restoreMode);

        this.mRestoreAfterReset = false;
        this.restoreMode = restoreMode;
        android.util.Log.i(TAG, "Check if Gear is in Reset State");
        boolean isInitialedGear = ICHostManager.getInstance().isGearInitialed(mIBackupRestoreManager.mDeviceId);
        android.util.Log.i(TAG, "ResetStart isInitialedGear:" + isInitialedGear);
        mRestoreAfterReset = (isInitialedGear && (this.restoreMode == 99 ||
                this.restoreMode == 6));

        copySharedPref = (isInitialedGear && this.restoreMode == 99) ||
                (this.restoreMode == 6) ||
                (this.restoreMode == 5);
        // An AsyncTask instance can be executed only once, so each run builds a new task.
        // AsyncTask also expects execute to be called from the main thread, which makes the main
        // thread the caller of this method.
        mRestoreProgress = new RestoreProgress(mContext);
        mIsRestoreRunning = true;
        mRestoreProgress.execute();
    }

    /**
     * Does nothing if no restore has been started yet.
     */
    public void onForceStop() {
        android.util.Log.i(TAG, "onForceStop~");
        if(mRestoreProgress != null) {
            mRestoreProgress.onForceStop();
        }
    }
    /**
     * Predicts how many progress steps doInBackground will publish, counted the same way
     * doInBackground counts. Keep the two in step or the progress bar will not end at its total.
     * Returns 0 when the card backup folder cannot be listed.
     */
    public int totalSettingsFile() {
        int lenghtOfTotalFile = 0;
        android.util.Log.i(TAG, "totalSettingsFile()");
        File cardBackUpFolder = new File(BackupRestoreUtils.getIntCardPathForLocalBR(mContext, mIBackupRestoreManager));
        File[] cardFileList = cardBackUpFolder.listFiles();
        if(cardFileList != null) {
            String internalFileDirDest = BackupRestoreUtils.getInternalPathForDeviceTypeBackup(mContext,mIBackupRestoreManager);
            String internalPrefDest = BackupRestoreUtils.getInternalPathForPrefTypeBackup(mContext, mIBackupRestoreManager);
            String internalDatabaseDest = BackupRestoreUtils.getInternalPathForDatabaseTypeBackup(mContext, mIBackupRestoreManager);
            String internalBGListDest = BackupRestoreUtils.getInternalPathForBGListBackup(mContext, mIBackupRestoreManager);
            String internalDigitalBGDest = BackupRestoreUtils.getInternalPathForDigitalBGBackup(mContext, mIBackupRestoreManager);
            String internalMyphotoBGDest = BackupRestoreUtils.getInternalPathForMyPhotoBGBackup(mContext, mIBackupRestoreManager);

            File filesTypeFolder = new File(internalFileDirDest);
            File prefTypeFolder = new File(internalPrefDest);
            File databasesTypeFolder = new File(internalDatabaseDest);
            File[] digitalBGFileList = null;
            File[] myPhotoBGFileList = null;

            File[] filesTypeFileList = filesTypeFolder.listFiles();
            File[] prefTypeFileList = prefTypeFolder.listFiles();
            File[] databaseTypeFileList =databasesTypeFolder.listFiles();

            File myDigitalFile = new File(internalDigitalBGDest);
            if(myDigitalFile.exists())
                digitalBGFileList = myDigitalFile.listFiles();
            File myPhotoBGFile = new File(internalMyphotoBGDest);
            if(myPhotoBGFile.exists())
                myPhotoBGFileList = myPhotoBGFile.listFiles();
            // The extra 3 covers the three fixed steps after the copies: the restore-start
            // request, the clock and watch-app verification, and the font and TTS step. Example: 5
            // files, 10 prefs, 2 databases, a gallery list, 3 digital images and no photo folder
            // give 8 + 10 + 2 + 1 + 3 = 24.
            if(filesTypeFileList!=null) {
                lenghtOfTotalFile += filesTypeFileList.length + 3;
                android.util.Log.i(TAG, " File: " + (filesTypeFileList.length + 3));
            }
            if(prefTypeFileList!=null) {
                lenghtOfTotalFile +=prefTypeFileList.length;
                android.util.Log.i(TAG, " Pref: " + prefTypeFileList.length);
            }
            if(databaseTypeFileList!=null) {
                lenghtOfTotalFile +=databaseTypeFileList.length;
                android.util.Log.i(TAG, " DB: " + databaseTypeFileList.length);
            }
            // Counted as one step because doInBackground advances the count for the gallery list
            // only when the backup copy exists.
            if(FileUtils.isExistedFile(internalBGListDest + "HomeBackground_Gallery.xml")){
                lenghtOfTotalFile += 1;
                android.util.Log.i(TAG, "historyBG List: " + 1);
            }
            if(digitalBGFileList!=null) {
                lenghtOfTotalFile +=digitalBGFileList.length;
                android.util.Log.i(TAG, " digitalBG: " + digitalBGFileList.length);
            }
            if(myPhotoBGFileList!=null) {
                lenghtOfTotalFile +=myPhotoBGFileList.length;
                android.util.Log.i(TAG, " myphotoBG: " + myPhotoBGFileList.length);
            }
        }
        android.util.Log.i(TAG, "totalSettingsFile()  lenghtOfTotalFile:" + lenghtOfTotalFile);
        return lenghtOfTotalFile;
    }

    /**
     * Counts the clocks, watch apps and fonts that are not preloaded, which are the entries a
     * restore may need to reinstall. Any exception while reading stops the count and returns
     * whatever had been reached.
     */
    public int totalAppFile(int restoreMode){
        int lenghtOfTotalFile = 0;
        boolean isInitialedGear = ICHostManager.getInstance().isGearInitialed(mIBackupRestoreManager.mDeviceId);
        android.util.Log.i(TAG, "totalAppFile isInitialedGear:" + isInitialedGear);
        ArrayList<ClocksSetup> listClocksSetup=null;
        ArrayList<MyAppsSetup> listMyAppsSetup=new ArrayList<>();
        List<FontsInfo> listFontsInfo=null;
        try {
            // After a reset, and in modes 5 and 6, the lists are read from the backup copy of the
            // device folder. Otherwise the live device folder is read.
            if (isInitialedGear
                    && (restoreMode == 99
                        || restoreMode == 6
                        || restoreMode == 5)) {
                String internalDeviceFileDirPathDest = BackupRestoreUtils.getInternalPathForDeviceTypeBackup(mContext, mIBackupRestoreManager);
                listClocksSetup = ClockUtils.readClockListXML(internalDeviceFileDirPathDest + "clocklist.xml");
                readWappListXML(internalDeviceFileDirPathDest + "wapplist.xml", listMyAppsSetup);
                listFontsInfo = BackupRestoreUtils.parseFontList(internalDeviceFileDirPathDest + "fontlist.xml");
            } else {
                String internalDeviceFileDirPathDest = BackupRestoreUtils.getInternalPathForDeviceType(mContext, mIBackupRestoreManager);
                listClocksSetup = ClockUtils.readClockListXML(internalDeviceFileDirPathDest + "clocklist.xml");
                readWappListXML(internalDeviceFileDirPathDest + "wapplist.xml", listMyAppsSetup);
                listFontsInfo = BackupRestoreUtils.parseFontList(internalDeviceFileDirPathDest + "fontlist.xml");
            }

            if(listClocksSetup != null) {
                for (ClocksSetup clocksSetup : listClocksSetup) {
                    if(!clocksSetup.getPreloadedState())
                        lenghtOfTotalFile++;
                }
            }
            // Watch apps are counted by the removable flag rather than by the preload flag used
            // for clocks and fonts.
            for (MyAppsSetup myAppsSetup: listMyAppsSetup) {
                if(myAppsSetup.getIsRemovable())
                    lenghtOfTotalFile++;
            }

            if(listFontsInfo != null) {
                for (FontsInfo fontsInfo : listFontsInfo) {
                    if (!fontsInfo.getPreloadState())
                        lenghtOfTotalFile++;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        android.util.Log.i(TAG, "totalAppFile lenghtOfTotalFile:" + lenghtOfTotalFile);
        return lenghtOfTotalFile;
    }

    @Override
    public void onProgressComplete(int default_progress, ArrayList<String> list) {
        // Forwards to the listener; setListenter must have been called first, since there is no
        // null check.
        mListener.onProgressComplete(default_progress, list);
    }

    @Override
    public void onUpdate(String desc, int progress) {
        android.util.Log.i(TAG, "RestoreManager onProgressUpdate: " + desc + " progress: " + progress);
        // Called on the main thread from onProgressUpdate, so the listener receives updates there.
        mListener.onUpdate(desc, progress);
    }

    /**
     * Intentionally empty here: cancellation is tracked by RestoreProgress itself, and errors go
     * through the handler in onPostExecute.
     */
    @Override
    public void onProgressCancel(int default_progress) {
    }

    @Override
    public void onProgressError(int default_progress, int errorId) {
    }

    @Override
    public void onProgressRetry(int default_progress) {
    }

    public boolean isRunning() {
        return mIsRestoreRunning;
    }

    /**
     * Treats an installed package as preloaded when it carries the system flag or the
     * updated-system-app flag. A name that is not installed counts as not preloaded.
     */
    private boolean isPreloadedApplication(String packageName) {
        PackageManager pm = mContext.getPackageManager();
        boolean isSystemApp;
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            int mask = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
            isSystemApp = (ai.flags & mask) != 0;
            if (CommonUtils.DEBUGGABLE()) {
                android.util.Log.i(TAG, packageName + "= isSystemApp = " + isSystemApp);
            }
            return isSystemApp;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Runs the restore on a worker thread and publishes the step count as a decimal string;
     * onProgressUpdate parses it back. doInBackground always returns null, and its outcome is
     * carried by bRestoreFail and isCancel.
     */
    class RestoreProgress extends AsyncTask<String, String, String> {
        /**
         * Set when doInBackground catches any exception; onPostExecute then reports an error
         * instead of completion.
         */
        boolean bRestoreFail = false;
        /**
         * Set by onCancelled so that onPostExecute, if it still runs, skips both the completion
         * and the error reports.
         */
        boolean isCancel = false;
        public RestoreProgress(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(String... aurl) {
            // Names the worker thread so the restore is identifiable in thread dumps and logs.
            Thread.currentThread().setName("AST:RestoreProgress");
            int count = 0;
            // These three maps are reused for every parsed preference file and are cleared before
            // each parse, so keys from one file never leak into the next.
            Map<String, String> xmlStringMap=new HashMap<>();
            Map<String, Integer> xmlIntegerMap=new HashMap<>();
            Map<String, Boolean> xmlBooleanMap=new HashMap<>();
            String connectedWearableDeviceName = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            // Model name of the connected device. It prefixes the installed-app preference file
            // names matched below, so a device of another model does not match these files.
            String modelNameVal = PrefUtils.getPreferenceWithFilename(mContext,connectedWearableDeviceName, "bnr_wearableinfoforsamsungapps", "MODELNAME");

            try {
                File cardBackUpFolder = new File(BackupRestoreUtils.getIntCardPathForLocalBR(mContext, mIBackupRestoreManager));
                File[] cardFileList = cardBackUpFolder.listFiles();
                // The restore proceeds only when the files, prefs and databases backup folders can
                // all be listed. If any one is missing, the nested branches below return early
                // without copying the later categories.
                if(cardFileList!=null){
                    String internalFileDirDest = BackupRestoreUtils.getInternalPathForDeviceTypeBackup(mContext, mIBackupRestoreManager);
                    String internalPrefDest = BackupRestoreUtils.getInternalPathForPrefTypeBackup(mContext, mIBackupRestoreManager);
                    String internalDatabaseDest = BackupRestoreUtils.getInternalPathForDatabaseTypeBackup(mContext, mIBackupRestoreManager);
                    String internalBGListDest = BackupRestoreUtils.getInternalPathForBGListBackup(mContext, mIBackupRestoreManager);
                    String internalDigitalBGDest = BackupRestoreUtils.getInternalPathForDigitalBGBackup(mContext, mIBackupRestoreManager);
                    String internalMyphotoBGDest = BackupRestoreUtils.getInternalPathForMyPhotoBGBackup(mContext, mIBackupRestoreManager);

                    // The ...ForRestore paths are the live locations, and the paths above are the
                    // backup folders they are filled from.
                    String internalFileDirDestForRestore = BackupRestoreUtils.getInternalPathForDeviceType(mContext, mIBackupRestoreManager);
                    String internalPrefDestForRestore = BackupRestoreUtils.getInternalPathForSharePref(mContext);
                    String internalDatabaseDestForRestore = BackupRestoreUtils.getInternalPathForDatabases(mContext);
                    String internalBGListDestForRestore = BackupRestoreUtils.getInternalPathForBGList(mContext, mIBackupRestoreManager);
                    String internalDigitalBGDestForRestore = BackupRestoreUtils.getInternalPathForDigitalBG(mContext, mIBackupRestoreManager);
                    String internalMyphotoBGDestForRestore = BackupRestoreUtils.getInternalPathForMyPhotoBG(mContext, mIBackupRestoreManager);

                    File filesTypeFolder = new File(internalFileDirDest);
                    File prefTypeFolder = new File(internalPrefDest);
                    File databasesTypeFolder = new File(internalDatabaseDest);
                    File[] digitalBGFileList = null;
                    File[] myPhotoBGFileList = null;

                    File[] filesTypeFileList = filesTypeFolder.listFiles();
                    File[] prefTypeFileList = prefTypeFolder.listFiles();
                    File[] databaseTypeFileList =databasesTypeFolder.listFiles();
                    File xmlFileHistoryBGList = new File(internalBGListDest + "HomeBackground_Gallery.xml");

                    File myDigitalFile = new File(internalDigitalBGDest);
                    if(myDigitalFile.exists())
                        digitalBGFileList = myDigitalFile.listFiles();

                    File myPhotoBGFile = new File(internalMyphotoBGDest);
                    if(myPhotoBGFile.exists())
                        myPhotoBGFileList = myPhotoBGFile.listFiles();

                    // Same total as totalSettingsFile; at the end it is published if the running
                    // count falls short, so the bar always finishes.
                    int lenghtOfTotalFile = 0;

                    if(filesTypeFileList!=null) {
                        lenghtOfTotalFile += filesTypeFileList.length + 3;
                    }
                    if(prefTypeFileList!=null) {
                        lenghtOfTotalFile +=prefTypeFileList.length;
                    }
                    if(databaseTypeFileList!=null) {
                        lenghtOfTotalFile +=databaseTypeFileList.length;
                    }
                    if(xmlFileHistoryBGList.exists()) {
                        lenghtOfTotalFile += 1;
                    }
                    if(digitalBGFileList!=null) {
                        lenghtOfTotalFile +=digitalBGFileList.length;
                    }
                    if(myPhotoBGFileList!=null) {
                        lenghtOfTotalFile +=myPhotoBGFileList.length;
                    }
                    android.util.Log.i(TAG, "doInBackground  lenghtOfTotalFile:" + lenghtOfTotalFile);

                    if(filesTypeFileList!=null){
                        // Clears the live device folder before copying so files absent from the
                        // backup do not survive. DeleteDir keeps images, the list files and files
                        // ending in _settings.xml or _result.xml.
                        DeleteDir(internalFileDirDestForRestore);
                        File dirfile = new File(internalFileDirDestForRestore);
                        if(!dirfile.exists()) {
                            boolean filemkCheck = dirfile.mkdir();
                            android.util.Log.i(TAG,"filemkCheck : "+filemkCheck);
                        }

                        // Only regular files are copied. A subdirectory entry gets mkdirs called
                        // on the backup entry itself and is counted, but nothing inside it is
                        // restored.
                        for (final File file : filesTypeFileList) {
                            if (file.isFile()) {
                                String filepathStr = file.toString();
                                // The file name is taken after the last '/', so the destination
                                // keeps the backup file's name inside the live folder.
                                String fileName = filepathStr.substring(filepathStr.lastIndexOf('/') + 1);

                                String localFilePathStr = internalFileDirDestForRestore + File.separator + fileName;
                                File localFile = new File(localFilePathStr);

                                // App list files are handled separately by the verify steps below
                                if(fileName.equals("clocklist.xml") || fileName.equals("wapplist.xml") || fileName.equals("fontlist.xml") || fileName.equals("ttslist.xml")){
                                    // Skipped list files still count as a step so the running
                                    // count matches the predicted total.
                                    count++;
                                    publishProgress("" + count);
                                    continue;
                                }
                                else{
                                    // The permission calls run on the destination file. A false
                                    // result is only logged and the copy goes ahead regardless.
                                    boolean filereadRestCheck = localFile.setReadable(true);
                                    BackupRestoreUtils.createFile(localFile);
                                    if(!filereadRestCheck) {
                                        android.util.Log.i(TAG, "permission denied---");
                                    }
                                    boolean filewriteRestCheck = localFile.setWritable(true);
                                    if(!filewriteRestCheck) {
                                        android.util.Log.i(TAG, "permission denied---");
                                    }
                                    BackupRestoreUtils.copyFileToDestination(file, localFile, "files");
                                }
                            }
                            else if(file.isDirectory()){
                                boolean resMkDir = file.mkdirs();
                                android.util.Log.i(TAG, "resMkDir = "+resMkDir);
                            }

                            count++;
                            publishProgress("" + count);
                            android.util.Log.i(TAG, "files file name= " + file.getName() + " path= " + file.getPath());
                        }
                        if(prefTypeFileList!=null){
                            android.util.Log.i(TAG, "Restore Prefs !!");

                            File sharePrefDir = new File(internalPrefDestForRestore);
                            if(!sharePrefDir.exists()) {
                                boolean resMkDir = sharePrefDir.mkdir();
                                android.util.Log.i(TAG, "resMkDir = "+resMkDir);
                            }

                            // Each preference file takes one of three routes and always counts one
                            // step. Skip-set names are left alone. Merge-set names are parsed and
                            // written through SharedPreferences. Everything else replaces the live
                            // file by a raw copy.
                            for (File file: prefTypeFileList) {
                                String filepathStr = file.toString();
                                String fileName = filepathStr.substring(filepathStr.lastIndexOf('/') + 1);
                                if(!appVerFile.equals(fileName) && !connectedDevicesByType.equals(fileName) &&
                                        !hmStatus_timestamp.equals(fileName) && !hmStatus_deviceType.equals(fileName) &&
                                        !preapkinstall.equals(fileName) && !scsPref.equals(fileName) &&
                                        !CM_CONNECTED_WEARABLE_PREF.equals(fileName) && !CM_CONNECTED_WEARABLE_BLEACS_PREF.equals(fileName) &&
                                        !CM_SCS_CONNECTED_WEARABLE_PREF.equals(fileName) && !CM_DEVICE_FEATURE_PREF.equals(fileName) && !PREF_SAP_PROFILE_VERSION.equals(fileName) &&
                                        !PREF_WEARABLE_ADVERTISE_MODE.equals(fileName) && !GEAR_NUMBER_PREF.equals(fileName)) { // Do not restore these key values.
                                    // bnr_hm_shared_preference.xml is always merged; the four
                                    // model-prefixed installed-app files are merged only when
                                    // copySharedPref is set. Writing through the SharedPreferences
                                    // editor updates the process's in-memory copy, which a raw
                                    // file copy would not do for a preference already loaded.
                                    if ("bnr_hm_shared_preference.xml".equals(fileName)
                                            || (copySharedPref &&
                                            ((modelNameVal + "_bnr_installed_clock_app.xml").equals(fileName)
                                                    || (modelNameVal + "_bnr_installed_wapp_app.xml").equals(fileName)
                                                    || (modelNameVal + "_bnr_installed_wgt_only_app.xml").equals(fileName)
                                                    || (modelNameVal + "_bnr_installed_wgt_sign_data.xml").equals(fileName)))) {
                                        android.util.Log.i(TAG, "pref_log doInBackground() check pref " + fileName);
                                        xmlStringMap.clear();
                                        xmlIntegerMap.clear();
                                        xmlBooleanMap.clear();
                                        parseXML(file, xmlStringMap, xmlIntegerMap, xmlBooleanMap);
                                        // The preference name is the file name without .xml,
                                        // matching how getSharedPreferences names its files.
                                        saveSharedPreference(file.getName().replace(".xml", ""), xmlStringMap, xmlIntegerMap, xmlBooleanMap);
                                        count++;
                                        publishProgress("" + count);
                                    } else {
                                        String localPrefFilePathStr = internalPrefDestForRestore + File.separator + fileName;
                                        File localPrefFile =  new File(localPrefFilePathStr);
                                        // The old live file is deleted first so the copy fully
                                        // replaces it rather than depending on how
                                        // copyFileToDestination treats an existing target.
                                        if(localPrefFile.exists()){
                                            boolean checkDeleteFile = localPrefFile.delete();
                                            android.util.Log.i(TAG, "saveFileDeleteCheck : "+checkDeleteFile);	
                                        }

                                        BackupRestoreUtils.createFile(localPrefFile);
                                        boolean prefReadCheck = localPrefFile.setReadable(true);
                                        if(!prefReadCheck) {
                                            android.util.Log.i(TAG, "permission denied---");
                                        }
                                        boolean prefWriteCheck = localPrefFile.setWritable(true);
                                        if(!prefWriteCheck) {
                                            android.util.Log.i(TAG, "permission denied---");
                                        }
                                        BackupRestoreUtils.copyFileToDestination(file,localPrefFile, "preferences");

                                        count++;
                                        publishProgress("" + count);
                                    }
                                } else {
                                    count++;
                                    publishProgress("" + count);
                                }
                            }
                            // Database files are copied whole with no filtering; each counts one
                            // step.
                            if(databaseTypeFileList!=null){
                                android.util.Log.i(TAG, "listDatabases Files !!");
                                File databaseDestFolder = new File(internalDatabaseDestForRestore);
                                if(!databaseDestFolder.exists()) {
                                    boolean databaseFolderCheck = databaseDestFolder.mkdir();
                                    android.util.Log.i(TAG, "databaseDestFolder : "+databaseFolderCheck);
                                }

                                for (final File file : databaseTypeFileList) {
                                    String filepathStr = file.toString();
                                    String fileName = filepathStr.substring(filepathStr.lastIndexOf('/') + 1);

                                    String localDatabaseFilePathStr = internalDatabaseDestForRestore + File.separator + fileName;
                                    File localDatabaseFile =  new File(localDatabaseFilePathStr);

                                    BackupRestoreUtils.createFile(localDatabaseFile);
                                    boolean databaseReadCheck = localDatabaseFile.setReadable(true);
                                    if(!databaseReadCheck) {
                                        android.util.Log.i(TAG, "permission denied---");
                                    }
                                    boolean databaseWriteCheck = localDatabaseFile.setWritable(true);
                                    if(!databaseWriteCheck) {
                                        android.util.Log.i(TAG, "permission denied---");
                                    }
                                    BackupRestoreUtils.copyFileToDestination(file,localDatabaseFile, "databases");

                                    count++;
                                    publishProgress("" + count);
                                }
                                // Each restored image is copied and then registered with
                                // WallpaperManager under the "digital" category using its file
                                // name, so the wallpaper list knows about it.
                                if(digitalBGFileList!=null){
                                    android.util.Log.i(TAG, "listdigitalBG Files !!");
                                    File digitalBGFolder = new File(internalDigitalBGDestForRestore);
                                    if(!digitalBGFolder.exists()) {
                                        boolean digitalbackgroundFolderCheck = digitalBGFolder.mkdir();
                                        android.util.Log.i(TAG, "listdigitalBGDestFolder : "+digitalbackgroundFolderCheck);
                                    }
                                    for (final File file : digitalBGFileList) {

                                        String filepathStr = file.toString();
                                        String fileName = filepathStr.substring(filepathStr.lastIndexOf('/') + 1);
                                        android.util.Log.i(TAG, "filename : "+fileName);

                                        String localDigitalBGFilePathStr = internalDigitalBGDestForRestore + File.separator + fileName;
                                        File localDigitalBGFile =  new File(localDigitalBGFilePathStr);

                                        BackupRestoreUtils.createFile(localDigitalBGFile);
                                        boolean digitalbackgroundReadCheck = localDigitalBGFile.setReadable(true);
                                        if(!digitalbackgroundReadCheck) {
                                            android.util.Log.i(TAG, "permission denied---");
                                        }
                                        boolean digitalbackgroundWriteCheck = localDigitalBGFile.setWritable(true);
                                        if(!digitalbackgroundWriteCheck) {
                                            android.util.Log.i(TAG, "permission denied---");
                                        }
                                        BackupRestoreUtils.copyFileToDestination(file,localDigitalBGFile, "wallpaper");
                                        WallpaperManager.getInstance().restoreHistoryBGToWMS(mIBackupRestoreManager.mDeviceId, "digital", fileName);

                                        count++;
                                        publishProgress("" + count);
                                    }
                                }
                                else {
                                    android.util.Log.i(TAG, "there is no HistoryBG for digital to restore");
                                }
                                // Same as the digital images but registered under the "photo"
                                // category.
                                if(myPhotoBGFileList!=null){
                                    android.util.Log.i(TAG, "listmyphotoBG Files !!");
                                    File myPhotoBGFolder = new File(internalMyphotoBGDestForRestore);
                                    if(!myPhotoBGFolder.exists()) {
                                        boolean myphotobackgroundFolderCheck = myPhotoBGFolder.mkdir();
                                        android.util.Log.i(TAG, "myphotoBGDestFolder : "+myphotobackgroundFolderCheck);
                                    }
                                    for (final File file : myPhotoBGFileList) {

                                        String filepathStr = file.toString();
                                        String fileName = filepathStr.substring(filepathStr.lastIndexOf('/') + 1);
                                        android.util.Log.i(TAG, "filename : "+fileName);

                                        String localMyPhotoBGFilePathStr = internalMyphotoBGDestForRestore + File.separator + fileName;
                                        File localMyPhotoBGFile =  new File(localMyPhotoBGFilePathStr);

                                        BackupRestoreUtils.createFile(localMyPhotoBGFile);
                                        boolean myphotobackgroundReadCheck = localMyPhotoBGFile.setReadable(true);
                                        if(!myphotobackgroundReadCheck) {
                                            android.util.Log.i(TAG, "permission denied---");
                                        }
                                        boolean myphotobackgroundWriteCheck = localMyPhotoBGFile.setWritable(true);
                                        if(!myphotobackgroundWriteCheck) {
                                            android.util.Log.i(TAG, "permission denied---");
                                        }
                                        BackupRestoreUtils.copyFileToDestination(file,localMyPhotoBGFile, "wallpaper");
                                        WallpaperManager.getInstance().restoreHistoryBGToWMS(mIBackupRestoreManager.mDeviceId, "photo", fileName);

                                        count++;
                                        publishProgress("" + count);
                                    }
                                }
                                else {
                                    android.util.Log.i(TAG, "there is no HistoryBG for my photo to restore");
                                }
                                // Four cases for the gallery list. If both the live and backup
                                // copies exist, WallpaperManager merges them. If only the live
                                // copy exists, it is deleted. If only the backup exists, it is
                                // copied raw. If neither exists, nothing happens. A step is
                                // counted only when the backup copy exists, matching the +1 in the
                                // total.
                                String BGlistPath = internalBGListDestForRestore + "HomeBackground_Gallery.xml";
                                if(FileUtils.isExistedFile(BGlistPath)) {
                                    if(xmlFileHistoryBGList.exists()) {
                                        android.util.Log.i(TAG, "need parsing : HomeBackground_Gallery.xml");
                                        WallpaperManager.getInstance().restoreBackgroudXML(internalBGListDestForRestore + "HomeBackground_Gallery.xml", internalBGListDest + "HomeBackground_Gallery.xml", mIBackupRestoreManager);
                                        count++;
                                        publishProgress("" + count);
                                    } else {
                                        FileUtils.deleteFileInFolder(internalBGListDestForRestore, "HomeBackground_Gallery.xml");
                                    }
                                } else {
                                    android.util.Log.i(TAG, "no parsing : HomeBackground_Gallery.xml");
                                    if(xmlFileHistoryBGList.exists()) {
                                        File localBGListFile =  new File(internalBGListDestForRestore + "HomeBackground_Gallery.xml");
                                        BackupRestoreUtils.createFile(localBGListFile);
                                        boolean BGReadCheck = localBGListFile.setReadable(true);
                                        if(!BGReadCheck) {
                                            android.util.Log.i(TAG, "permission denied---");
                                        }
                                        boolean BGWriteCheck = localBGListFile.setWritable(true);
                                        if(!BGWriteCheck) {
                                            android.util.Log.i(TAG, "permission denied---");
                                        }
                                        BackupRestoreUtils.copyFileToDestination(xmlFileHistoryBGList,localBGListFile, "files");
                                        count++;
                                        publishProgress("" + count);
                                    } else {
                                        android.util.Log.i(TAG, "there is no HistoryBG list to restore");
                                    }
                                }

                                // First of the three fixed steps included in the +3.
                                restoreStartRequest();
                                count++;
                                publishProgress("" + count);

                                // Runs before the verify steps, which then read and rewrite the
                                // live clock, watch-app and font lists.
                                AppsDataJSONReceiver.getInstance().appOrderRestoreSync(mIBackupRestoreManager.mDeviceId);

                                // These run after the preference files are restored because
                                // verifyPreloadClock and verifyPreloadApp read the restored
                                // model-prefixed installed-app preferences. Any exception they
                                // throw ends the restore as failed.
                                verifyClockAppPreloadState();
                                verifyWatchAppPreloadState();
                                count++;
                                publishProgress("" + count);

                                verifyFontAppPreloadState();
                                removeTTSAppDuringRestore();

                                count++;
                                publishProgress("" + count);

                                android.util.Log.i(TAG, "After Restore lenghtOfTotalFile:" + lenghtOfTotalFile);
                                android.util.Log.i(TAG, "After Restore count:" + count);
                                // Example: with a predicted total of 24 and only 22 steps
                                // published because of skipped subdirectories or an absent gallery
                                // list, 24 is published so the listener sees completion.
                                if(count < lenghtOfTotalFile)
                                    publishProgress("" + lenghtOfTotalFile);
                            }
                            else{
                                android.util.Log.i(TAG, "there is no Databases to restore");
                                return null;
                            }
                        }
                        else{
                            android.util.Log.i(TAG, "there is no prefs to restore");
                            return null;
                        }
                    }
                    else{
                        android.util.Log.i(TAG, "there is no files to restore");
                        return null;
                    }
                }
                else{
                    android.util.Log.i(TAG, "there is no Backup Folder to restore");
                    return null;
                }

            } catch (RuntimeException e) {
                // Any failure past this point marks the restore failed. Files already copied stay
                // in place; nothing is rolled back.
                bRestoreFail = true;
                e.printStackTrace();
            } catch (Exception e) {
                bRestoreFail = true;
                e.printStackTrace();
            }
            // Reached only after the full restore or a caught exception; the early returns above
            // leave the flag unchanged.
            mRestoreAfterReset = false;
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Progress values are the decimal strings produced by publishProgress in
            // doInBackground.
            int totalProgress = Integer.parseInt(progress[0]);
            onUpdate(mContext.getString(R.string.indicator_noti_restoring), totalProgress);
        }

        @Override
        protected void onCancelled() {
            // Reports cancellation to onProgressCancel, which does nothing in this class, so the
            // listener hears nothing on cancel.
            android.util.Log.i(TAG, "onCancelled");
            isCancel = true;
            onProgressCancel(3);
            mIsRestoreRunning = false;
            // Calling cancel asks the worker to stop. doInBackground does not check isCancelled,
            // so the copy loop may continue until it finishes.
            super.cancel(true);

        }

        @Override
        protected void onPostExecute(String result) {
            mIsRestoreRunning = false;
            // A cancelled task reports nothing further, even if doInBackground completed.
            if(isCancel) {
                return;
            }
            if (bRestoreFail) {
                android.util.Log.i(TAG, "bRestoreFail = true");
                if(mHMHandler != null ) {
                    // What 6004 means is decided by the handler's owner. The bundle carries desc
                    // "Error" and progress -1 as the failure marker.
                    Message msg = Message.obtain(mHMHandler, 6004);
                    Bundle b = new Bundle();
                    b.putString("desc", "Error");
                    b.putInt("progress", -1);
                    msg.setData(b);
                    msg.sendToTarget();
                    mHMHandler = null;
                }
            } else {
                // Success reports completion with 3 and no list to the listener.
                onProgressComplete(3, null);
            }
        }

        /**
         * A folder named exactly create_clock_settings_xml is protected: DeleteDir neither
         * recurses into its subfolders nor deletes its files.
         */
        boolean isPathExcludedFromDeleteDuringRestore(String path) {
            boolean isExcluded = false;
            if (path.equals("create_clock_settings_xml")) {
                isExcluded = true;
            }
            return isExcluded;
        }

        /**
         * Recursively deletes files under the given path while keeping some of them. It skips .png
         * images, the four list files and HomeBackground_Gallery.xml. It also keeps anything
         * ending in _settings.xml or _result.xml, and anything whose parent folder is protected.
         * Directories themselves are never removed, only emptied of deletable files.
         */
        void DeleteDir(String deletepath) {
            android.util.Log.i(TAG, "DeleteDir path = " + deletepath);

            File fileOrDirectory = new File(deletepath);
            if (fileOrDirectory.exists()) {
                File[] childFileList = fileOrDirectory.listFiles();
                // listFiles returns null for a path that is not a directory or cannot be read, so
                // there is nothing to delete.
                if(childFileList == null) {
                    android.util.Log.i(TAG, "DeleteDir path not exist!!");
                    return;
                }
                android.util.Log.i(TAG, "DeleteDir childFileList len = " + childFileList.length);

                for (File childFile : childFileList) {
                    File getParentFolder = childFile.getParentFile();

                    if(getParentFolder == null) {
                        return;
                    }

                    // Subfolders are entered recursively unless the current folder is the
                    // protected one, in which case the subfolder falls to the file branch and is
                    // kept.
                    if(childFile.isDirectory() && !isPathExcludedFromDeleteDuringRestore(getParentFolder.getName())){
                        DeleteDir(childFile.getAbsolutePath());
                    }else{
                        android.util.Log.i(TAG, "childFile.getName() = " + childFile.getName());
                        String dFileName;
                        if (childFile.getName().endsWith(".png")) {
                        } else if (childFile.getName().equals("clocklist.xml") || childFile.getName().equals("wapplist.xml") || childFile.getName().equals("fontlist.xml") || childFile.getName().equals("ttslist.xml") || childFile.getName().equals("HomeBackground_Gallery.xml")) {
                        } else {
                            // Same-named file in the backup device folder, consulted by the
                            // clocklist and wapplist check below.
                            File fileB = new File(BackupRestoreUtils.getInternalPathForDeviceTypeBackup(mContext,mIBackupRestoreManager) + File.separator + childFile.getName());
                            if(!isPathExcludedFromDeleteDuringRestore(getParentFolder.getName())) {
                            	android.util.Log.i(TAG, "getParentFile = " + getParentFolder.getName());
                            	android.util.Log.i(TAG, "childFile.getName() = " + childFile.getName());
                            	dFileName = childFile.getName();
                            	if (dFileName.equals("clocklist.xml") || ("wapplist.xml").equals(dFileName)) {
                            		if (fileB.exists()) {
                            			android.util.Log.i(TAG, "DchildFileDeletefileName = " + dFileName);
                            			boolean DchildFileDeleteCheck = childFile.delete();
                            			android.util.Log.i(TAG, "DchildFileDeleteCheck = " + DchildFileDeleteCheck);
                            		}
                            	} else if (!dFileName.endsWith("_settings.xml") && !dFileName.endsWith("_result.xml")) {
                            		// A file is deleted only when it is in an unprotected folder,
                            		// is not an image or list file, and does not end in
                            		// _settings.xml or _result.xml.
                            		android.util.Log.i(TAG, "This file is not settings.xml or result.xml");
                            		android.util.Log.i(TAG, "DchildFileDeletefileName = " + dFileName);
                            		boolean DchildFileDeleteCheck = childFile.delete();
                            		android.util.Log.i(TAG, "DchildFileDeleteCheck = " + DchildFileDeleteCheck);
                            	}
                            } else {
                            	android.util.Log.i(TAG, "Don't delete clock list =  " + getParentFolder.getName());
                            }
                        }
                    }
                }
            }
        }

        /**
         * Cancellation entry point used by the outer onForceStop; it goes through the task held in
         * mRestoreProgress.
         */
        public void onForceStop() {
            mRestoreProgress.onCancelled();
        }
    }

    /**
     * Rebuilds the live clock list from the live and backup copies. Which backup entries are added
     * depends on the restore mode. Afterwards, live entries missing from the backup are removed
     * unless their type is 2nd or 3rd. The shown clock and the preload flags are then fixed, the
     * list is written back, and deletion requests are sent for the removed preinstalled clocks.
     */
    private void verifyClockAppPreloadState() throws Exception {
        android.util.Log.i(TAG, "verifyClockAppPreloadState() mRestoreAfterReset : " + mRestoreAfterReset);
        String deviceFolderClockListFilePath = BackupRestoreUtils.getInternalPathForDeviceType(mContext, mIBackupRestoreManager) + "clocklist.xml";
        ArrayList<ClocksSetup> deviceFolderClockList = ClockUtils.readClockListXML(deviceFolderClockListFilePath);
        String backupFolderClockListFilePath = BackupRestoreUtils.getInternalPathForDeviceTypeBackup(mContext, mIBackupRestoreManager) + "clocklist.xml";
        ArrayList<ClocksSetup> backupFolderClockList = ClockUtils.readClockListXML(backupFolderClockListFilePath);
        for(ClocksSetup clocksSetup:backupFolderClockList){
            // After a reset, backup clocks of type 2nd or 3rd that are not preloaded are appended
            // without a duplicate check. Other types are appended only when their package is not
            // already in the live list.
            if(mRestoreAfterReset) {
                if (clocksSetup.getClockType().equals("2nd") || clocksSetup.getClockType().equals("3rd")) {
                    if (!clocksSetup.getPreloadedState())
                        deviceFolderClockList.add(clocksSetup);
                } else {
                    boolean found = false;
                    for (ClocksSetup clocksSetup1 : deviceFolderClockList) {
                        if (clocksSetup1.getPackageName().equals(clocksSetup.getPackageName())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        deviceFolderClockList.add(clocksSetup);
                        android.util.Log.i(TAG, "Add " + clocksSetup.getPackageName() + " to deviceFolderClockList.");
                    }
                }
            } else if (restoreMode == 5){
                // In mode 5, only backup clocks of type 2nd or 3rd whose package is missing from
                // the live list are added. Other modes that are not after reset add nothing.
                boolean found = false;
                for (ClocksSetup clocksSetup1 : deviceFolderClockList) {
                    if (clocksSetup1.getPackageName().equals(clocksSetup.getPackageName())) {
                        found = true;
                        break;
                    }
                }
                if (!found && (clocksSetup.getClockType().equals("2nd") || clocksSetup.getClockType().equals("3rd"))) {
                    deviceFolderClockList.add(clocksSetup);
                    android.util.Log.i(TAG, "Add " + clocksSetup.getPackageName() + " to deviceFolderClockList.");
                }
            }
        }
        // Removals are collected first and applied afterwards because removing from a list while
        // iterating over it would throw ConcurrentModificationException.
        ArrayList<ClocksSetup> removedClockList = new ArrayList<>();
        for(ClocksSetup clocksSetup1:deviceFolderClockList){
            boolean found = false;
            for(ClocksSetup clocksSetup:backupFolderClockList){
                if(clocksSetup.getPackageName().equals(clocksSetup1.getPackageName())){
                    found = true;
                    break;
                }
            }
            // Second and third-party clocks are kept even when missing from the backup
            if(!found && !(clocksSetup1.getClockType().equals("2nd") || clocksSetup1.getClockType().equals("3rd")))
                removedClockList.add(clocksSetup1);
        }
        for(ClocksSetup clocksSetup:removedClockList){
            android.util.Log.i(TAG, "Remove " + clocksSetup.getPackageName() + " in deviceFolderClockList.");
            deviceFolderClockList.remove(clocksSetup);
        }

        // The idle clock must be read from the backup before verifyIdleClock, which uses
        // mBackUpIdleClock to choose the shown entry.
        getBackUpIdleClockFromXml();
        verifyIdleClock(deviceFolderClockList);
        verifyPreloadClock(deviceFolderClockList);
        android.util.Log.i(TAG, "*** deviceFolderClockList before writeClocksListXML() ***");
        for(ClocksSetup clocksSetup:deviceFolderClockList) android.util.Log.i(TAG, clocksSetup.toString());
        ClockUtils.writeClocksListXML(BackupRestoreUtils.getInternalPathForDeviceType(mContext, mIBackupRestoreManager) + "clocklist.xml", deviceFolderClockList);
        // The list file is written before the setup manager is told to process it, so it reads the
        // reconciled list.
        ManagerUtils.getSetupMgr(mIBackupRestoreManager.mDeviceId).manageSetupInfo(6);
        // Requests for removed clocks are sent after the list is written. A pre-unique clock gets
        // a unique-clock delete request, and the pre-watchface types get an uninstall request. Any
        // other type is only logged.
        for(ClocksSetup clocksSetup:removedClockList){
            if(clocksSetup.getClockType().equals("pre-unique")){
                JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_UNIQUE_CLOCK_DEL_REQ, mIBackupRestoreManager.mDeviceId, clocksSetup.getPackageName());
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
            } else if(clocksSetup.getClockType().equals("pre-watchface") || clocksSetup.getClockType().equals("pre-watchface-single")){
                JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCHFACE_UNINSTALL_REQ, mIBackupRestoreManager.mDeviceId, clocksSetup.getPackageName());
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
            } else {
                android.util.Log.e(TAG, "Ignore 3rd party watchface restore.");
            }
        }
    }

    /**
     * Marks exactly one clock as shown when possible. First choice is the clock shown in the
     * backup, when it is in the list. Otherwise every entry is cleared and the entry matching
     * DEFAULT_CLOCK_PKGNAME in bnr_deviceinfo is shown. If neither matches, no clock is shown.
     */
    private void verifyIdleClock(ArrayList <ClocksSetup>  deviceFolderClockList) {
    	android.util.Log.i(TAG, "verifyIdleClock()");
    	boolean isIdleClockAvailable = false;
    	SharedPreferences sharedPrefGetValue = mContext.getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);
        String defaultClockPkgName = sharedPrefGetValue.getString("DEFAULT_CLOCK_PKGNAME", null);
        android.util.Log.i(TAG, "defaultClockPkgName :: " + defaultClockPkgName);

    	// Example: with backup idle clock a and list [a, b], a is shown and b hidden. With list
    	// [b, c] nothing matches, so the default-package fallback below runs.
    	if(mBackUpIdleClock != null){
    		android.util.Log.i(TAG, "mBackUpIdleClock is " + mBackUpIdleClock );
    		for (ClocksSetup clocksSetup : deviceFolderClockList) {
                if (mBackUpIdleClock.equals(clocksSetup.getPackageName())) {
                	clocksSetup.setShownState(true);
        			isIdleClockAvailable = true;
                } else {
                	clocksSetup.setShownState(false);
                }
            }
    	}
        if(!isIdleClockAvailable) {
        	android.util.Log.i(TAG, "isIdleClockAvailable is false");
    		for (ClocksSetup clocksSetup : deviceFolderClockList) {
    				clocksSetup.setShownState(false);
                    if (defaultClockPkgName != null && defaultClockPkgName.equals(clocksSetup.getPackageName())) {
                    	clocksSetup.setShownState(true);
                    }
            }
        }

    }

    /**
     * Rebuilds the live watch-app list from the live and backup copies, recomputes preload state,
     * and writes it back to wapplist.xml. readWappListXML appends, so two separate lists are used
     * for the live and backup files.
     */
    private void verifyWatchAppPreloadState() throws Exception {
        String deviceFolderWatchAppListFilePath = BackupRestoreUtils.getInternalPathForDeviceType(mContext, mIBackupRestoreManager) + "wapplist.xml";
        ArrayList<MyAppsSetup> myAppsLists = new ArrayList<>();
        readWappListXML(deviceFolderWatchAppListFilePath, myAppsLists);
        String backupFolderWatchAppListFilePath = BackupRestoreUtils.getInternalPathForDeviceTypeBackup(mContext, mIBackupRestoreManager) + "wapplist.xml";
        ArrayList<MyAppsSetup> myAppsList = new ArrayList<>();
        readWappListXML(backupFolderWatchAppListFilePath, myAppsList);
        // After a reset every live entry is kept; the first loop only logs the downloaded ones.
        // Backup entries that are not preloaded are then appended without a duplicate check.
        if(mRestoreAfterReset) {
            android.util.Log.i(TAG, "Current size of wappList:" + myAppsLists.size());
            for(MyAppsSetup myAppsLists_preload:myAppsLists) {
                if (!myAppsLists_preload.getPreloadState()) {
                    android.util.Log.i(TAG, "Downloaded Watch App Entry Removed:" + myAppsLists_preload.getPackageName());
                }
            }
            android.util.Log.i(TAG, "Current size of wappList:" + myAppsLists.size());
            for(MyAppsSetup myAppsList_preload:myAppsList) {
                if (myAppsList_preload.getPreloadState()) {
                    android.util.Log.i(TAG, "Preload Watch App Entry Not Added to List:" + myAppsList_preload.getPackageName());
                } else {
                    myAppsLists.add(myAppsList_preload);
                }
            }
        } else if (restoreMode == 5){
            // In mode 5, removable backup apps whose package is missing from the live list are
            // added. Other modes leave the live list as read.
            for(MyAppsSetup myAppsSetup1:myAppsList){
                boolean found = false;
                for(MyAppsSetup myAppsSetup:myAppsLists){
                    if(myAppsSetup.getPackageName().equals(myAppsSetup1.getPackageName())){
                        found = true;
                        break;
                    }
                }
                if(!found && myAppsSetup1.getIsRemovable()) {
                    myAppsLists.add(myAppsSetup1);
                    android.util.Log.i(TAG, "Add " + myAppsSetup1.getPackageName() + " to appList.");
                }
            }

        }
        android.util.Log.i(TAG, "*** appList before writeAppsListXML() ***");
        for(MyAppsSetup myAppsSetup:myAppsLists) android.util.Log.i(TAG, myAppsSetup.toString());
        // Preload states are checked before writing. The list is written in its current order, and
        // readWappListXML later reads it back in that order.
        verifyPreloadApp(myAppsLists);
        writeAppsListXML(BackupRestoreUtils.getInternalPathForDeviceType(mContext, mIBackupRestoreManager) + "wapplist.xml", myAppsLists);
    }

    /**
     * Reconciles the live font list with the backup: after a reset it adds downloaded backup
     * fonts, then selects the shown font. Unlike the clock and app steps, it neither throws nor
     * has a mode-5 branch.
     */
    private void verifyFontAppPreloadState() {
        String fontListFilePathCurrent = BackupRestoreUtils.getInternalPathForDeviceType(mContext, mIBackupRestoreManager) + "fontlist.xml";
        String fontListFilePathBackup = BackupRestoreUtils.getInternalPathForDeviceTypeBackup(mContext, mIBackupRestoreManager) + "fontlist.xml";
        List<FontsInfo> appInfoCurrent = BackupRestoreUtils.parseFontList(fontListFilePathCurrent);
        List<FontsInfo> appInfoBackup = BackupRestoreUtils.parseFontList(fontListFilePathBackup);
        if(mRestoreAfterReset){
            android.util.Log.i(TAG, "verifyFontAppPreloadState fontList size:" + appInfoCurrent.size());

            for(FontsInfo fontInfo:appInfoCurrent) {
                if (!fontInfo.getPreloadState()) {
                    android.util.Log.i(TAG, "verifyFontAppPreloadState Downloaded Watch App Entry Removed:" + fontInfo.getPackageName());
                }
            }
            // Backup fonts that are not preloaded are appended even if the same family is already
            // in the live list.
            for(FontsInfo fontInfo:appInfoBackup) {
                if (fontInfo.getPreloadState()) {
                    android.util.Log.i(TAG, "verifyFontAppPreloadState Preload Watch App Entry Not Added to List:" + fontInfo.getPackageName());
                } else {
                    appInfoCurrent.add(fontInfo);
                }
            }
        }
        boolean isDefaultFontSet = false;
        String defaultFontName = null;
        // The loop does not break, so if several backup fonts are marked shown, the last one in
        // file order wins.
        for(FontsInfo fontInfo:appInfoBackup) {
            if (fontInfo.getShownState()) {
                defaultFontName = fontInfo.getFamilyName();
            }
        }
        android.util.Log.i(TAG, "verifyFontAppPreloadState defaultFontName:" + defaultFontName);

        // When the backup names a shown font, every live entry is set: only matching family names
        // are shown. If none matches, all end up hidden and the fallback below applies.
        if(defaultFontName != null){
            isDefaultFontSet = false;
            for(FontsInfo fontInfo:appInfoCurrent) {
                android.util.Log.i(TAG, "verifyFontAppPreloadState fontinfo.getFamilyName():" + fontInfo.getFamilyName());
                if(defaultFontName.equals(fontInfo.getFamilyName())){
                    fontInfo.setShownState(true);
                    isDefaultFontSet = true;
                } else {
                    fontInfo.setShownState(false);
                }
            }
        }
        android.util.Log.i(TAG, "verifyFontAppPreloadState isDefaultFontSet:" + isDefaultFontSet);

        // The fallback shows only the first live font matching DEFAULT_FONT_FAMILYNAME. Entries
        // hidden above stay hidden, and if no backup font was shown, earlier shown flags from the
        // live file are left as read.
        if(!isDefaultFontSet) {
            Context context = HMApplication.getAppContext();
            SharedPreferences sharedPrefGetValue = context.getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);
            String defaultFontFamilyName = sharedPrefGetValue.getString("DEFAULT_FONT_FAMILYNAME", null);
            android.util.Log.i(TAG, "verifyFontAppPreloadState defaultFontFamilyName:" + defaultFontFamilyName);
            if(defaultFontFamilyName != null) {
                for (FontsInfo fontInfo : appInfoCurrent) {
                    if (defaultFontFamilyName.equals(fontInfo.getFamilyName())){
                        fontInfo.setShownState(true);
                        break;
                    }
                }
            }

        }

        // The reconciled list is written back to the live fontlist.xml.
        BackupRestoreUtils.updateFontAppsFile(appInfoCurrent, fontListFilePathCurrent);
        System.gc();
    }

    /**
     * Only after a reset, collects backup TTS apps that are installed and not preloaded and passes
     * them to the device's package manager for removal. In every other case nothing happens.
     */
    private void  removeTTSAppDuringRestore(){
        android.util.Log.i(TAG,"inside removeTTSAppduringRestore()");
        List<TTSAppsInfo> ttsAppInfoBackupList =  null;
        List<TTSAppsInfo> removalApplist = new ArrayList<>();
        ttsAppInfoBackupList =  BackupRestoreUtils.parseTTSAPPList(BackupRestoreUtils.getInternalPathForDeviceTypeBackup(mContext,mIBackupRestoreManager) + "ttslist.xml");

        if(mRestoreAfterReset){
            for (final TTSAppsInfo appInfo : ttsAppInfoBackupList) {

                        if (appInfo.getInstalledState() && !appInfo.getPreloadState()) {
                            android.util.Log.i(TAG,"TTS is installed so puting it into the list packagename: "+ appInfo.getPackageName());
                            removalApplist.add(appInfo);

                        } else {
                            android.util.Log.i(TAG,"TTS is not installed so ignoring it packagename: "+ appInfo.getPackageName());
                        }
            }
            // No package manager for the device means the collected list is discarded without a
            // call.
            IPackageManager iPackageManager = CommonUtils.getPackageManager(mIBackupRestoreManager.mDeviceId);
            if (iPackageManager != null)
            {
                android.util.Log.i(TAG,"going to call packagemanager for removing TTS entry");
                iPackageManager.removeTTSAppEntry(removalApplist);
            }
        }
    }

    /**
     * Recomputes each clock's preload flag from the model-prefixed installed-clock preference,
     * which must already be restored. A clock with no entry there reads the default "empty" and
     * counts as preloaded. Otherwise the stored string is passed to isPreloadedApplication.
     */
    private void verifyPreloadClock(ArrayList<ClocksSetup> deviceFolderClockList) {
        android.util.Log.i(TAG, "verifyPreloadClock()");
        String connectedDeviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String modelNameVal = PrefUtils.getPreferenceWithFilename(mContext, connectedDeviceID, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        if(deviceFolderClockList != null){
            SharedPreferences clockList = mContext.getSharedPreferences(modelNameVal + "_bnr_installed_clock_app",Context.MODE_PRIVATE);
            for(ClocksSetup clocksSetup:deviceFolderClockList){
                String packageName = clocksSetup.getPackageName();
                String installedClockAppVersion = clockList.getString(packageName, "empty");
                boolean latestpreloadState = "empty".equals(installedClockAppVersion) || isPreloadedApplication(installedClockAppVersion);
                // Example: a pre-watchface clock not preloaded in the list keeps false even when
                // the lookup above found no entry and gave true.
                if (!clocksSetup.getPreloadedState() && (clocksSetup.getClockType().equals("pre-watchface") || clocksSetup.getClockType().equals("pre-watchface-single"))) {
                	// Watchface specific : Always set 'false' for Watchface!
                	latestpreloadState = false;
                }
                if (CommonUtils.DEBUGGABLE())
                    android.util.Log.i(TAG, "verifyPreloadClock:" + packageName + "," + installedClockAppVersion + ", " + latestpreloadState);
                clocksSetup.setPreloadedClock(latestpreloadState);
            }
        }
    }

    /**
     * Uses the same lookup as verifyPreloadClock against the model-prefixed installed watch-app
     * preference, logging the derived state when debuggable. Unlike the clock version, it does not
     * change the entries.
     */
    private void verifyPreloadApp(ArrayList<MyAppsSetup> myAppsLists) {
        android.util.Log.i(TAG, "verifyPreloadApp()");
        String connectedDeviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String modelNameVal = PrefUtils.getPreferenceWithFilename(mContext, connectedDeviceID, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        if(myAppsLists != null){
            SharedPreferences appList = mContext.getSharedPreferences(modelNameVal + "_bnr_installed_wapp_app",Context.MODE_PRIVATE);
            for(MyAppsSetup myAppsSetup:myAppsLists){
                String packageName = myAppsSetup.getPackageName();
                String installedWatchAppVersion = appList.getString(packageName, "empty");
                boolean latestpreloadState = "empty".equals(installedWatchAppVersion) || isPreloadedApplication(installedWatchAppVersion);
                if (CommonUtils.DEBUGGABLE())
                    android.util.Log.i(TAG, "verifyPreloadApp:" + packageName + "," + installedWatchAppVersion + ", " + latestpreloadState);
            }
        }
    }

    /**
     * Writes the parsed maps into the named preference through an editor. Keys already in that
     * preference but absent from the maps are kept, so the result is a merge rather than a
     * replacement. apply commits asynchronously.
     */
    private void saveSharedPreference(String sharedPreferenceName, Map<String, String> xmlStringMap, Map<String, Integer> xmlIntegerMap, Map<String, Boolean> xmlBooleanMap) {
        List<String> removalPackageList = new ArrayList<>();
        if (CommonUtils.DEBUGGABLE())
            android.util.Log.i(TAG, "saveSharedPreference: prefName file = " + sharedPreferenceName);
        String connectedDeviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String modelNameVal = PrefUtils.getPreferenceWithFilename(mContext, connectedDeviceID, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        SharedPreferences sp = mContext.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if(mRestoreAfterReset) {
            // After a reset, the installed widget-only preference is filtered. Each integer entry
            // equal to 1 marks the name left after removing "_preload" for removal. Example:
            // "pkg_preload" = 1 drops the entries for pkg.
            if (sharedPreferenceName.equals(modelNameVal + "_bnr_installed_wgt_only_app")) {
                for (Map.Entry<String,Integer> entry: xmlIntegerMap.entrySet()) {
                    String app = entry.getKey();
                    int preload = entry.getValue();
                    String iWatchName = app.replace("_preload", "").trim();
                    if (preload == 1) {
                        android.util.Log.i(TAG, "Not applicable for restore, bPackageName: " + iWatchName + ", preload value = " + preload);
                        removalPackageList.add(iWatchName);
                    } else {
                        android.util.Log.i(TAG, "Applicable for restore, bPackageName: " + iWatchName + ", preload value = " + preload);
                    }
                }
            }
        }
        android.util.Log.i(TAG, "saveSharedPreference removalPackageList size = " + removalPackageList.size());
        // For each marked package, the string, boolean and integer keys built from the package
        // name and fixed suffixes are dropped, so its installed-app data is not restored.
        for (String bPackage : removalPackageList) {
            android.util.Log.i(TAG, "saveSharedPreference removalPackageList bPackage = " + bPackage);
            xmlStringMap.remove(bPackage + "_appId");
            xmlStringMap.remove(bPackage + "_appVersion");
            xmlStringMap.remove(bPackage + "_appVersionName");
            xmlBooleanMap.remove(bPackage + "_isNew");
            xmlIntegerMap.remove(bPackage + "_preload");
            xmlIntegerMap.remove(bPackage + "_installedAppName");
            xmlIntegerMap.remove(bPackage + "_previous_preload");
        }

        for (Map.Entry<String,String> xmlStringEntry: xmlStringMap.entrySet()) {
            editor.putString(xmlStringEntry.getKey(), xmlStringEntry.getValue());
        }
        for (Map.Entry<String, Integer> xmlIntegerEntry : xmlIntegerMap.entrySet()) {
            editor.putInt(xmlIntegerEntry.getKey(), xmlIntegerEntry.getValue());
        }
        for (Map.Entry<String, Boolean> xmlBooleanEntry : xmlBooleanMap.entrySet()) {
            editor.putBoolean(xmlBooleanEntry.getKey(), xmlBooleanEntry.getValue());
        }
        editor.apply();
    }

    /**
     * Reads a preference file with root map: string values from text content, int and boolean
     * values from the value attribute. Keys last_backup_time and backup_was_done are skipped.
     * Other element kinds, such as long or float, are ignored. A missing file returns with the
     * maps untouched.
     */
    private void parseXML(File xmlSharePrefFile, Map<String, String> xmlStringMap, Map<String, Integer> xmlIntegerMap, Map<String, Boolean> xmlBooleanMap) throws Exception { // sharpref xml restore
        if (CommonUtils.DEBUGGABLE())
            android.util.Log.i(TAG, "parseXML: readXML file = " + xmlSharePrefFile);
        if(!xmlSharePrefFile.exists()) return;
        BufferedInputStream bisPref = null;
        DocumentBuilderFactory docBuilderFactory;
        DocumentBuilder docBuilder;
        Document doc;

        try {
            bisPref = new BufferedInputStream(new FileInputStream(xmlSharePrefFile));
            docBuilderFactory = DocumentBuilderFactory.newInstance();
            docBuilder = docBuilderFactory.newDocumentBuilder();
            doc = docBuilder.parse(bisPref);
            // Takes the first map element. If none exists the null dereference is caught below and
            // the maps stay empty.
            Element rootElement = (Element) doc.getElementsByTagName("map").item(0);

            NodeList nlStringList = rootElement.getElementsByTagName("string");
            NodeList nlIntegerList = rootElement.getElementsByTagName("int");
            NodeList nlBooleanList = rootElement.getElementsByTagName("boolean");
            String StringLength = nlStringList.getLength() + "";
            String IntegerLength = nlIntegerList.getLength() + "";
            String BoolLength = nlBooleanList.getLength() + "";
            android.util.Log.i(TAG, "parseXML: length "+StringLength);
            android.util.Log.i(TAG, "parseXML: Int length "+IntegerLength);
            android.util.Log.i(TAG, "parseXML: Bool length "+BoolLength);
            android.util.Log.i(TAG, "STRING VALUE: "+StringLength);
            for(int i = 0, len = nlStringList.getLength(); i < len; i++) {
                Element element = (Element) nlStringList.item(i);
                String appName = element.getAttribute("name");
                String packageName = element.getTextContent();
                if(CommonUtils.DEBUGGABLE())
                    android.util.Log.i(TAG, "parseXML: appname:"+appName+", packageName:"+packageName);
                if (!appName.equals("last_backup_time") && !appName.equals("backup_was_done"))
                 xmlStringMap.put(appName, packageName);
            }
            android.util.Log.i(TAG, "INT VALUE: "+IntegerLength);
            for(int i = 0; i<nlIntegerList.getLength(); i++) {
                android.util.Log.i(TAG, "INT PROCESSING: "+i);
                Element element = (Element) nlIntegerList.item(i);
                String appName = element.getAttribute("name");
                android.util.Log.i(TAG, "INT PROCESSING:  appNAME: "+appName);
                // A non-numeric value attribute throws NumberFormatException, caught below, which
                // ends the parse with the maps holding only the entries read so far.
                int packageName = Integer.parseInt(element.getAttribute("value"));
                android.util.Log.i(TAG, "INT PROCESSING:  packageName: "+packageName);
                if(CommonUtils.DEBUGGABLE())
                    android.util.Log.i(TAG, "parseXML INT: appname:"+appName+", packageName:"+packageName);
                if (!appName.equals("last_backup_time") && !appName.equals("backup_was_done"))
                xmlIntegerMap.put(appName, packageName);
            }
            android.util.Log.i(TAG, "Bool VALUE: "+BoolLength);
            for(int i = 0; i<nlBooleanList.getLength(); i++) {
                android.util.Log.i(TAG, "BOOL PROCESSING: "+i);
                Element element = (Element) nlBooleanList.item(i);
                String appName = element.getAttribute("name");
                android.util.Log.i(TAG, "Bool PROCESSING:  appNAME: "+appName);
                String packageName = element.getAttribute("value");
                android.util.Log.i(TAG, "Bool PROCESSING:  packageName: "+packageName);
                // Boolean.parseBoolean gives true only for "true" ignoring case; a missing
                // attribute yields false.
                boolean val = Boolean.parseBoolean(packageName);
                android.util.Log.i(TAG, "Bool PROCESSING:  val: "+val);
                if(CommonUtils.DEBUGGABLE())
                    android.util.Log.i(TAG, "parseXML BOOL: appname:"+appName+", packageName:"+packageName +" Bool: " + val);
                if (!appName.equals("last_backup_time") && !appName.equals("backup_was_done"))
                xmlBooleanMap.put(appName, val);
            }
            bisPref.close();
        } catch (ParserConfigurationException ex) {
            android.util.Log.e(TAG, "ParserConfigurationException e = " + ex);
        } catch (Exception e) {
            android.util.Log.e(TAG, "Exception e = " + e);
        } finally {
            if (bisPref != null) {
                bisPref.close();
            }
        }
    }

    /**
     * Serialises the watch-app list under a Wapp root with one item per app. NotiPrivilege and
     * AppCategory are not written, so on read-back readWappListXML falls back to false and
     * "unused" for them.
     */
    private void writeAppsListXML(String filePath, ArrayList<MyAppsSetup> myAppsLists) throws ParserConfigurationException, TransformerFactoryConfigurationError, TransformerException {
        File file = new File(filePath);
        android.util.Log.i(TAG, "writeAppsListXML() filepath = " + filePath);

        Document dom;
        DocumentBuilderFactory dbf;
        DocumentBuilder db;

        dbf = DocumentBuilderFactory.newInstance();
        db = dbf.newDocumentBuilder();
        dom = db.newDocument();

        Element rootE = dom.createElement("Wapp");
        dom.appendChild(rootE);

        for(MyAppsSetup app:myAppsLists) {
            Element item = dom.createElement("item");
            rootE.appendChild(item);

            Element appName = dom.createElement("AppName");
            appName.setTextContent(app.getName());
            item.appendChild(appName);

            Element packageName = dom.createElement("PackageName");
            packageName.setTextContent(app.getPackageName());
            item.appendChild(packageName);

            Element className = dom.createElement("ClassName");
            className.setTextContent(app.getClassName());
            item.appendChild(className);

            Element imageFileName = dom.createElement("ImageFileName");
            imageFileName.setTextContent(app.getImageName());
            item.appendChild(imageFileName);

            Element settingFileName = dom.createElement("SettingFileName");
            settingFileName.setTextContent(app.getSettingFileName());
            item.appendChild(settingFileName);

            Element isAppWidget = dom.createElement("IsAppWidget");
            if(app.getAppType()) isAppWidget.setTextContent("true");
            else isAppWidget.setTextContent("false");
            item.appendChild(isAppWidget);

            Element preLoad = dom.createElement("PreLoad");
            if(app.getPreloadState()) preLoad.setTextContent("true");
            else preLoad.setTextContent("false");
            item.appendChild(preLoad);

            Element preCheckSettingsCondition = dom.createElement("PreCheckSettingsCondition");
            if(app.getPreCheckSettingCondition()) preCheckSettingsCondition.setTextContent("true");
            else preCheckSettingsCondition.setTextContent("false");
            item.appendChild(preCheckSettingsCondition);

            Element Version = dom.createElement("Version");
            Version.setTextContent(app.getVersion());
            item.appendChild(Version);

            Element IsRemovable = dom.createElement("IsRemovable");
            if(app.getIsRemovable()) IsRemovable.setTextContent("true");
            else IsRemovable.setTextContent("false");
            item.appendChild(IsRemovable);

            Element pushPrivilege = dom.createElement("PushPrivilege");
            boolean pushStatus = app.getPushPrivilege();
            if(pushStatus) {
                pushPrivilege.setTextContent("true");
            } else {
                pushPrivilege.setTextContent("false");
            }
            item.appendChild(pushPrivilege);
            
            Element noDisplay = dom.createElement("NoDisplay");
            if(app.isNotDisplayable()){
            	noDisplay.setTextContent("true");
            } else {
            	noDisplay.setTextContent("false");
            }
            item.appendChild(noDisplay);
        }

        //transform to xml file
        Transformer t = TransformerFactory.newInstance().newTransformer();
        DOMSource source = new DOMSource(dom);
        StreamResult result = new StreamResult(file);
        // The default transformer writes the document straight to the file, replacing any previous
        // content.
        t.transform(source, result);
    }

    /**
     * Scans the backup clock list for the first item whose IsShown text is true and stores its
     * package in mBackUpIdleClock. An item missing PackageName or IsShown throws inside the loop;
     * this is caught and stops the scan.
     */
    private void getBackUpIdleClockFromXml() {
        android.util.Log.i(TAG, "getBackUpIdleClockFromXml()");

        String backupIdleClockFilePath = BackupRestoreUtils.getInternalPathForDeviceTypeBackup(mContext, mIBackupRestoreManager) + "clocklist.xml";
        File file = new File(backupIdleClockFilePath);

        if(file.exists()){
            BufferedInputStream bis = null;
            DocumentBuilderFactory factory;
            DocumentBuilder documentBuilder;
            Document doc;

            try{
                    bis = new BufferedInputStream(new FileInputStream(file));
                    factory=DocumentBuilderFactory.newInstance();
                    documentBuilder=factory.newDocumentBuilder();
                    doc=documentBuilder.parse(bis);

                    NodeList nodeList=doc.getElementsByTagName("item");
                    int nodeList_count=nodeList.getLength();
                    android.util.Log.i(TAG, "getBackUpIdleClockFromXml() - nodeList_count : " + nodeList_count);
                    for(int i=0;i<nodeList_count;i++) {
                        Element element=(Element) nodeList.item(i);

                        String packageNameVal =element.getElementsByTagName("PackageName").item(0).getTextContent();
                        if(element.getElementsByTagName("IsShown").item(0).getTextContent().equalsIgnoreCase("true")){
                        	mBackUpIdleClock = packageNameVal;
                        	android.util.Log.i(TAG, "getBackUpIdleClockFromXml() - mBackUpIdleClock : " + mBackUpIdleClock);
                        	break;
                        }
                    }
            }catch(ParserConfigurationException e){
                android.util.Log.e(TAG,"ParserConfigurationException e = " + e);
            }catch(Exception e){
                android.util.Log.e(TAG,"Exception e = " + e);
            }finally{
                if(bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
                }
            }
        }
    }

    /**
     * Appends one MyAppsSetup per item element to the caller's list without clearing it. A missing
     * file adds nothing. A required element that is absent throws inside the loop; this is caught
     * and leaves the entries parsed so far.
     */
    private void readWappListXML(String filePath, ArrayList<MyAppsSetup>  myAppsLists) throws Exception {
    	File file = new File(filePath);
        android.util.Log.i(TAG, "readWappListXML file = " + file);

        if(!file.exists()) return;

        BufferedInputStream bis = null;
        DocumentBuilderFactory factory;
        DocumentBuilder documentBuilder;
        Document doc;

        try {
			// Reset for every item below, so no value carries over from the previous item.
			String pushPrivilegeVal = null;
			String notiPrivilegeVal = null;
			String noDisplayVal = null;

            bis = new BufferedInputStream(new FileInputStream(file));
            factory = DocumentBuilderFactory.newInstance();
            documentBuilder = factory.newDocumentBuilder();
            doc = documentBuilder.parse(bis);

            NodeList nodeList = doc.getElementsByTagName("item");
            android.util.Log.i(TAG, "readWappListXML nodelist size = " + nodeList.getLength());
            int nodeList_count = nodeList.getLength();
            for (int i = 0; i < nodeList_count; i++) {
                Element element = (Element) nodeList.item(i);
                // AppName, ClassName, PackageName, ImageFileName, SettingFileName, PreLoad,
                // Version, IsAppWidget and IsRemovable are required in each item.
                String appNameVal = element.getElementsByTagName("AppName").item(0).getTextContent();
                String classNameVal = element.getElementsByTagName("ClassName").item(0).getTextContent();
                String packageNameVal = element.getElementsByTagName("PackageName").item(0).getTextContent();
                String imageFileNameVal = element.getElementsByTagName("ImageFileName").item(0).getTextContent();
                String settingFileNameVal = element.getElementsByTagName("SettingFileName").item(0).getTextContent();
                String preLoadVal = element.getElementsByTagName("PreLoad").item(0).getTextContent();
                String versionVal = element.getElementsByTagName("Version").item(0).getTextContent();
                String isAppWidgetVal = element.getElementsByTagName("IsAppWidget").item(0).getTextContent();
                // PushPrivilege, NotiPrivilege, NoDisplay and PreCheckSettingsCondition are
                // optional and default to false when absent.
                NodeList pushPrivilegeList = element.getElementsByTagName("PushPrivilege");
                if (pushPrivilegeList != null
                        && pushPrivilegeList.getLength() > 0
                        && pushPrivilegeList.item(0) != null) {
                    pushPrivilegeVal = element.getElementsByTagName("PushPrivilege").item(0).getTextContent();
                } else {
                    android.util.Log.e(TAG, "pushPrivilegeVal is null!!!"
                            + " ," + " packageName is : " + packageNameVal);
                        pushPrivilegeVal = "false";
                }
                       
                NodeList notiPrivilegeList = element.getElementsByTagName("NotiPrivilege");
                if (notiPrivilegeList != null
                        && notiPrivilegeList.getLength() > 0
                        && notiPrivilegeList.item(0) != null) {
                    notiPrivilegeVal = element.getElementsByTagName("NotiPrivilege").item(0).getTextContent();
                } else {
                	android.util.Log.e(TAG, "notiPrivilegeVal is null!!!" + " ," + " packageName is : " + packageNameVal);
                	notiPrivilegeVal = "false";
                }

                noDisplayVal = "false";
                NodeList noDisplayList = element.getElementsByTagName("NoDisplay");
                if (noDisplayList != null
                        && noDisplayList.getLength() > 0
                        && noDisplayList.item(0) != null) {
                    noDisplayVal = element.getElementsByTagName("NoDisplay").item(0).getTextContent();
                } else {
                    android.util.Log.e(TAG, "noDisplayVal is null!!!"
                            + " ," + " packageName is : " + packageNameVal);
                }
				boolean preloadState = preLoadVal.equalsIgnoreCase("true");
				boolean isAppTypeWidget = isAppWidgetVal.equalsIgnoreCase("true");
				boolean pushPriv = "true".equalsIgnoreCase(pushPrivilegeVal) ? true : false;
				boolean notiPriv = "true".equalsIgnoreCase(notiPrivilegeVal) ? true : false;
				boolean noDisplay = "true".equalsIgnoreCase(noDisplayVal) ? true : false;
                NodeList nodeList_PreChk = element.getElementsByTagName("PreCheckSettingsCondition");
                boolean preCheckSettingsConditionVal = false;
                if( nodeList_PreChk.getLength() > 0 ) {
                    preCheckSettingsConditionVal = "true".equalsIgnoreCase(nodeList_PreChk.item(0).getTextContent()) ? true : false;
                }

				// Without an AppCategory element the type becomes "unused".
				String type = "unused";
				NodeList clock_category_list = element.getElementsByTagName("AppCategory");
				if ( clock_category_list!=null &&
						clock_category_list.getLength() > 0 &&
						clock_category_list.item(0) != null) {
					type = element.getElementsByTagName("AppCategory").item(0).getTextContent();
				}
				boolean isRemovableVal = element.getElementsByTagName("IsRemovable").item(0).getTextContent().equalsIgnoreCase("true");
				myAppsLists.add(new MyAppsSetup(appNameVal, packageNameVal, classNameVal, imageFileNameVal, settingFileNameVal, isAppTypeWidget, preloadState, preCheckSettingsConditionVal, versionVal, type,isRemovableVal,pushPriv,notiPriv,noDisplay));
            }
            android.util.Log.i(TAG, "readWappListXML() installedClockList size = " + myAppsLists.size());
        } catch (ParserConfigurationException e) {
            android.util.Log.e(TAG, "readWappListXML ParserConfigurationException e = " + e);
        } catch (Exception e) {
            android.util.Log.e(TAG, "readWappListXML Exception e = " + e);
        } finally {
            if (bis != null) {
                bis.close();
            }
        }
    }

    /**
     * Sends the restore-start message for the device, logging any exception. It always returns 1,
     * and doInBackground ignores the result.
     */
    private int restoreStartRequest() {
        try {
            android.util.Log.i(TAG, " Send Restore Start...");
            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MSG_RESTORE_START, mIBackupRestoreManager.mDeviceId);
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Must be set before a failure to receive it; onPostExecute nulls it after one use.
     */
    public void setHandler(Handler h) {
        mHMHandler = h;
    }
}
