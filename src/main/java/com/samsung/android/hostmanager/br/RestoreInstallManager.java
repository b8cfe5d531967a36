/*
 * Reinstalls backed-up wearable apps, fonts and watch faces during a restore and reports the
 * outcome to a listener. RestoreStart creates a RestoreInstallProgress task whose onPreExecute
 * builds the work lists from the backed-up clocklist.xml, wapplist.xml and fontlist.xml, and
 * prunes entries that cannot be reinstalled from the lists, the XML files and the shared
 * preferences. doInBackground then queues each app on InstallationQueue and blocks on the task
 * object until a result or download callback calls notifyAsyncTask, and afterwards restores
 * preloaded watch face settings the same way. mNotifyPending, the static flags and the failure
 * flags are shared between that worker thread and the callbacks. onPostExecute or onCancelled
 * turns the flags into a result code sent through mListener, or into a 6004 message to mHMHandler
 * on failure.
 */
package com.samsung.android.hostmanager.br;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.homestyler.FontsInfo;
import com.samsung.android.hostmanager.homestyler.TTSAppsInfo;
import com.samsung.android.hostmanager.jsoncontroller.ClockSettingsJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.PMJSONReceiver;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.ISetupManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.GearPackageManager;
import com.samsung.android.hostmanager.pm.autoupdate.InstallationQueue;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.ClockUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Acts as the single receiver for every install and watch face result coming from PMJSONReceiver
 * and ClockSettingsJSONReceiver while a restore runs, and as a pass-through BackupRestoreListener
 * that relays the task's progress to mListener.
 */
public class RestoreInstallManager implements BackupRestoreListener, PMJSONReceiver.ClockInstallResultReceiver, PMJSONReceiver.WappsInstallResultReceiver,
        PMJSONReceiver.FontInstallResultReceiver, PMJSONReceiver.TTSInstallResultReceiver, ClockSettingsJSONReceiver.WatchFaceModifyResultReceiver {
    private static final String TAG = RestoreInstallManager.class.getSimpleName();

    /**
     * Supplies mDeviceId for package manager and device lookups, and is passed to the
     * BackupRestoreUtils path helpers that locate the backed-up XML files.
     */
    private IBackupRestoreManager mIBackupRestoreManager;
    /**
     * Target of every forwarded progress call; the forwarders call it without a null check, so
     * setListener must run before RestoreStart.
     */
    private BackupRestoreListener mListener;

    private Context mContext;
    /**
     * Used only by sendRestoreFail, which clears it after one message, so each handler set through
     * setHandler gets at most one failure message.
     */
    private Handler mHMHandler;

    /**
     * Both the running task and the monitor for the wait/notify handshake between doInBackground
     * and the result callbacks; notifyAsyncTask locks it, so it must be non-null before any
     * callback arrives.
     */
    private RestoreInstallProgress mRestoreProgress;
    /**
     * One-based progress counter, reset to 1 in onPreExecute and raised once per finished item
     * across both loops; with 3 apps and 2 preloaded watch faces the published counts run 1
     * through 5.
     */
    private long mCount = 1;
    private long mInstalledPackage_count = 1;
    /**
     * Sum of both list sizes, computed in onPreExecute; zero sets isNoInstallApp and skips the app
     * loop.
     */
    private int lenghtOfTotalFile = 0;


    /**
     * Built by reInstallCount and updateFontAppList; each entry holds a display name and two
     * package names, and doInBackground walks it in order.
     */
    private ArrayList<ReinstallInfo> mReInstallList;
    /**
     * Filled from the clock list by reInstallWatchFaceCount; only "pre-watchface" entries are
     * acted on, but every entry counts toward lenghtOfTotalFile and is searched by isWatchApps.
     */
    private ArrayList<DetailedSetting> mReInstallWatchFaceList;
    /**
     * Replaced with a fresh list on each reInstallCount call and shrunk in place as
     * unreinstallable entries are dropped.
     */
    private ArrayList<WatchAppsInfo> restoreWAppList;

    /**
     * B names of the apps reported as installed in this run; cleared in onPreExecute and filled
     * only through addBPackageList.
     */
    private ArrayList<String> mInstalledBPackageList = new ArrayList<String>();
    /**
     * Pairs of the H name being installed and the package name reported back, appended on each
     * success; getBPackageName returns the first pair whose H name matches.
     */
    private ArrayList<PackageNameInfo> mPackageNameInfo = new ArrayList<PackageNameInfo>();

    /**
     * Set by the worker before each queued install; the result callbacks pair it with the package
     * name they receive, so it must name the item that is currently waiting.
     */
    private String mCurInstallingPackageName;
    private String mCurBInstallingPackageName;
    /**
     * Display names, not package names, of the clocks and watch apps dropped by reInstallCount;
     * replaced on each call and handed to the listener in onPostExecute.
     */
    private ArrayList<String> mDeletedPackageList = null;

    /**
     * Set true when doInBackground starts; after every wait the worker checks it and, if false,
     * sets bRestoreFail and ends the task. Cleared on normal completion and in onPostExecute.
     */
    public static boolean mRestoreInstallProgress = false;
    /**
     * Computed by setRestoreMode; when true, onWappsInstallFailed purges the failed app's stored
     * data. Cleared when doInBackground finishes normally.
     */
    public static boolean mRestoreAfterReset = false;
    /**
     * True from RestoreStart until onPostExecute or onCancelled runs.
     */
    private boolean mIsRestoreRunning = false;

    /**
     * Modes 5 and 6 treat a missing wgt file as present during list building; modes 6 and 99 also
     * enable mRestoreAfterReset on an initialised Gear.
     */
    private int mRestoreMode = 0;
    /**
     * Set true whenever modes 5 or 6 substituted a missing wgt file during list building.
     */
    private boolean mDownloadGearPackages = false;

    /**
     * Set by the download listener when a failed package is not in the watch face list; reset in
     * onPreExecute and onCancelled and combined with isFailedWatch in onPostExecute.
     */
    private boolean isFailedApps = false;
    private boolean isFailedWatch = false;
    /**
     * Guarded by the mRestoreProgress monitor; records that a notify arrived while no worker was
     * waiting, so the app loop can skip its next wait instead of blocking forever.
     */
    private boolean mNotifyPending = false;

    public RestoreInstallManager(Context context, IBackupRestoreManager iBackupRestoreManager) {
        this.mContext = context;
        this.mIBackupRestoreManager = iBackupRestoreManager;
    }

    /**
     * Must be called before RestoreStart, since every forwarded progress call dereferences the
     * listener.
     */
    public void setListener(BackupRestoreListener listener) {
        this.mListener = listener;
    }

    public void setHandler(Handler mHMHandler) {
        this.mHMHandler = mHMHandler;
    }

    /**
     * Derives mRestoreAfterReset from the mode and the Gear state: it is true only when the Gear
     * is initialised and the mode is 99 or 6. Mode 6 on an initialised Gear gives true; mode 5, or
     * mode 99 on an uninitialised Gear, gives false.
     */
    public void setRestoreMode(int mode) {
        Log.i(TAG, "setRestoreMode mode: " + mode);
        // Reset first so an earlier call cannot leave the flag set when the Gear is not
        // initialised.
        mRestoreAfterReset = false;
        boolean isGearInitialed = ICHostManager.getInstance().isGearInitialed(mIBackupRestoreManager.mDeviceId);
        Log.i(TAG, "ResetStart isInitialedGear:" + isGearInitialed);
        if (isGearInitialed) {
            if (mode == 99 || mode == 6) {
                mRestoreAfterReset = true;
            } else {
                mRestoreAfterReset = false;
            }
        }
        // Stored after the flag is computed; reInstallCount, updateFontAppList and
        // updateTTSAppList read it while building lists, so it must be set before RestoreStart.
        this.mRestoreMode = mode;
    }

    public void RestoreStart() {
        Log.i(TAG,"RestoreStart");
        // Marked running before the task starts so isRunning reports true while onPreExecute
        // builds the lists.
        mIsRestoreRunning = true;
        mRestoreProgress = new RestoreInstallProgress(mContext);
        // executeOnExecutor runs onPreExecute synchronously on this calling thread, so list
        // building and XML rewriting finish before it returns; doInBackground then runs on the
        // shared thread pool rather than the serial executor.
        mRestoreProgress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        //register listeners
        PMJSONReceiver.getInstance().registerClockInstallResultReceiver(this);
        // The task object is assigned before these registrations, so a result callback that
        // reaches notifyAsyncTask always finds a monitor to lock.
        PMJSONReceiver.getInstance().registerWappsInstallResultReceiver(this);
        PMJSONReceiver.getInstance().registerFontInstallResultReceiver(this);
        PMJSONReceiver.getInstance().registerTTSInstallResultReceiver(this);
        ClockSettingsJSONReceiver.getInstance().registerWatchFaceModifyResultReceiver(this);
    }

    /**
     * Unregisters every receiver by passing null, then cancels the task if one was started; a task
     * that was never started is simply skipped.
     */
    public void onForceStop(){
        Log.i(TAG,"onForceStop");
        PMJSONReceiver.getInstance().registerClockInstallResultReceiver(null);
        PMJSONReceiver.getInstance().registerWappsInstallResultReceiver(null);
        PMJSONReceiver.getInstance().registerFontInstallResultReceiver(null);
        PMJSONReceiver.getInstance().registerTTSInstallResultReceiver(null);
        ClockSettingsJSONReceiver.getInstance().registerWatchFaceModifyResultReceiver(null);
        // Null before the first RestoreStart, so a force stop without a started restore only
        // clears the receivers.
        if(mRestoreProgress != null) {
            mRestoreProgress.onForceStop();
        }
    }

    /**
     * Called from the task's onPostExecute on the main thread with codes 2, 6, 7 or 8, and a
     * deleted list that may be null.
     */
    @Override
    public void onProgressComplete(int result, ArrayList<String> deletedPackageList) {
        mListener.onProgressComplete(result, deletedPackageList);
    }

    @Override
    public void onProgressRetry(int result) {
        mListener.onProgressRetry(result);
    }

    @Override
    public void onProgressError(int error, int progress) {
        mListener.onProgressError(error, progress);
    }

    /**
     * Called with 2 from onCancelled and from the cancelled branch of onPostExecute.
     */
    @Override
    public void onProgressCancel(int progress) {
        mListener.onProgressCancel(progress);
    }

    public boolean isRunning() {
        return mIsRestoreRunning;
    }

    /***
     * Builds the reinstall list from the backed-up clock and watch app lists, and drops the entries
     * that can't be reinstalled from the lists and their XML files.
     **/
    private void reInstallCount() {

        ArrayList<ClocksSetup> installedClockList;
        String filePath = null;

        String clock_preferenceFileName;

        try {
            // Points at the backed-up clock list; this same path is rewritten below whenever a
            // clock is dropped, so later reads see the pruned file.
            filePath = BackupRestoreUtils.getInternalPathForDeviceType(mContext, this.mIBackupRestoreManager) + File.separator + "clocklist.xml";

            // This list is mutated during the loop below; its size is tracked in nodeListLenght,
            // which is decremented on every removal.
            installedClockList = ClockUtils.readClockListXML(filePath); //raw_ClockList
            String connectedDevice = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            // The Gear's model name serves as the prefix of every preference file used below, such
            // as "<prefix>_bnr_installed_clock_app".
            clock_preferenceFileName = PrefUtils.getPreferenceWithFilename(mContext, connectedDevice, "bnr_wearableinfoforsamsungapps", "MODELNAME");

            String deviceType = getDeviceType(mIBackupRestoreManager.mDeviceId);
            IPackageManager iPackageManager = CommonUtils.getPackageManager(mIBackupRestoreManager.mDeviceId);
            // Created only once; onPreExecute clears it before this method runs, so entries
            // appended here belong to the current restore.
            if (mReInstallList == null) {
                mReInstallList = new ArrayList<>();
            }
            // Recreated on every call, so onPostExecute reports only the entries dropped in this
            // run.
            mDeletedPackageList = new ArrayList<String>();
            int nodeListLenght = installedClockList.size();
            //clocklist.xml part loop
            for (int i = 0; i < nodeListLenght; i++) {
                // Non-preloaded third-party clocks go through the reinstall-or-drop check;
                // preloaded clocks and any other clock type go to the preloaded-updated branch,
                // which never drops entries.
                if (!installedClockList.get(i).getPreloadedState() && installedClockList.get(i).getClockType().equals("3rd")) {

                    SharedPreferences pref_installed_Clock_apk = mContext.getSharedPreferences(clock_preferenceFileName + "_bnr_installed_clock_app", Context.MODE_PRIVATE);

                    //To check, downloaded, if so, add to  list (Wgt and non-wgt)
                    String clockHPackageName = installedClockList.get(i).getPackageName();
                    // "empty" is the default when no B name was stored for this H name; it then
                    // falls through to the wgt-only test below.
                    String clockBPackageName = pref_installed_Clock_apk.getString(clockHPackageName, "empty");
                    Log.i(TAG,"pref_log reInstallCount() check pref installed_clock_app " + clockHPackageName + " " + clockBPackageName);

                    // In modes 5 and 6 a missing wgt file counts as present, so a wgt-only app is
                    // still kept for reinstall, and mDownloadGearPackages records that this
                    // happened.
                    boolean wgtFileExists = isWgtFileExists(clockHPackageName,deviceType);
                    if(!wgtFileExists && (mRestoreMode == 5 ||
                            mRestoreMode == 6)){
                        mDownloadGearPackages = true;
                        wgtFileExists = true;
                    }

                    boolean isWgtOnlyAppInstalled = false;

                    // With no package manager both tests are false, so only a provider installed
                    // on the phone keeps the clock.
                    boolean isWgtOnlyApp = iPackageManager != null ? iPackageManager.isWgtOnlyApp(clockHPackageName) : false;
                    isWgtOnlyAppInstalled = iPackageManager != null ? iPackageManager.isWgtOnlyAppInstalled(clockHPackageName) : false;

                    Log.i(TAG,"reInstallCount() isWgtOnlyApp: " + isWgtOnlyApp + ", isWgtOnlyAppInstalled: " + isWgtOnlyAppInstalled + ", isWgtFileExists: " + wgtFileExists);
                    // A clock is kept if its provider is installed on this phone, or it is a
                    // wgt-only app that is installed and whose wgt file exists (or counts as
                    // existing in modes 5 and 6).
                    if (isInstalledApplication(clockBPackageName) || (isWgtOnlyApp && isWgtOnlyAppInstalled && wgtFileExists))// provider is available, clock can be reinstalled
                    {
                        Log.i(TAG,"reInstallCount() downloaded_App_onGear size = 0 or initialed Gear, new clock need to install on Gear");
                        ReinstallInfo reinstallInfo = new ReinstallInfo(installedClockList.get(i).getClockName(), clockBPackageName, clockHPackageName);
                        mReInstallList.add(reinstallInfo);
                    } else//
                    {
                        // Captured before the list entry is removed, because the removal makes
                        // index i point at a different clock.
                        String deletedClockName = installedClockList.get(i).getClockName();
                        String deletedClockPackageName = installedClockList.get(i).getPackageName();
                        //Not reinstallable: drop the clock from the list and from clocklist.xml
                        installedClockList.remove(i);
                        // Stepping i and the count back keeps the next clock from being skipped:
                        // with 4 entries and a drop at index 1, i becomes 0, the loop moves it to
                        // 1, which now holds the former index 2, and the bound becomes 3.
                        i--;
                        nodeListLenght--;
                        // The display name is recorded, so the listener can show which clocks were
                        // not restored.
                        mDeletedPackageList.add(deletedClockName);
                        Log.i(TAG,"mDeletedPackageList size " + mDeletedPackageList.size());
                        InputStream readXMLfileStream = null;
                        try {
                            // The file is reopened and reparsed for each dropped clock, so each
                            // removal builds on the file written after the previous one.
                            readXMLfileStream = new BufferedInputStream(new FileInputStream(filePath));
                            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                            DocumentBuilder db = dbf.newDocumentBuilder();

                            Document document = db.parse(readXMLfileStream);
                            NodeList nodeList = document.getElementsByTagName("item");
                            int nodeCount = nodeList.getLength();
                            //Loop through each of the item node
                            for (int j = 0; j < nodeCount; j++) {
                                Element element = (Element) nodeList.item(j);

                                // An item without a PackageName child throws here; the exception
                                // is caught below, so the file is left unchanged for this clock.
                                if (element.getElementsByTagName("PackageName").item(0).getTextContent().equals(deletedClockPackageName)) {
                                    // The same preference file read at the top of the iteration,
                                    // opened again for editing.
                                    SharedPreferences pref_installed_Clock_apk_File = mContext.getSharedPreferences(clock_preferenceFileName + "_bnr_installed_clock_app", Context.MODE_PRIVATE);


                                    SharedPreferences.Editor editor_installed_Clock_apk = pref_installed_Clock_apk_File.edit();

                                    // Prefs are cleared only when a B name was stored; both the B
                                    // and H keys are removed, because the file keys entries under
                                    // both names.
                                    if (!clockBPackageName.equals("empty")) {
                                        //now clear pref not available for reinstall
                                        editor_installed_Clock_apk.remove(clockBPackageName);
                                        editor_installed_Clock_apk.remove(clockHPackageName);
                                        editor_installed_Clock_apk.apply();
                                        Log.i(TAG,"pref_log reInstallCount() edit pref installed_clock_app");
                                    }

                                    //remove node resolved
                                    Node parent = element.getParentNode();
                                    // Only the first matching item is removed, then the loop
                                    // stops; breaking right after removal also avoids walking the
                                    // live NodeList after it has shifted.
                                    parent.removeChild(element);
                                    // Also drops the app's wgt-only bookkeeping so it is not
                                    // treated as installed later.
                                    removeWGTApp(clockHPackageName);
                                    break;

                                }
                            }//for loop ended

                            //saving XML back to the file
                            try {
                                // Writes the whole document back over the same path; this runs
                                // even when no item matched, rewriting the file unchanged.
                                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                                Transformer transformer = transformerFactory.newTransformer();
                                DOMSource domSource = new DOMSource(document);

                                StreamResult result = new StreamResult(new File(filePath));
                                transformer.transform(domSource, result);
                            } catch (RuntimeException exception) {
                                exception.printStackTrace();
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }

                        } catch (ParserConfigurationException e) {
                            Log.e(TAG,"ParserConfigurationException e = "+e);
                            e.printStackTrace();
                        } catch (Exception e) {
                            Log.e(TAG,"Exception e = "+e);
                            e.printStackTrace();
                        } finally {
                            if (readXMLfileStream != null) {
                                // Closed in the finally, so the stream is released whether or not
                                // parsing and writing succeeded.
                                readXMLfileStream.close();
                            }
                        }

                    }//else


                }else{//FOR loop preloaded + upated case
                    String clockHPackageName = installedClockList.get(i).getPackageName();
                    Log.i(TAG,"clk:reInstallCount check for preloaded updated case!!! bPackageName = "+clockHPackageName);

                    //To check, downloaded, if so, add to  list (Wgt and non-wgt)
                    SharedPreferences pref_installed_Clock_apk = mContext.getSharedPreferences(clock_preferenceFileName + "_bnr_installed_clock_app", Context.MODE_PRIVATE);

                    // The stored B name, or "empty" when none was recorded.
                    String pre_clockBPackageName = pref_installed_Clock_apk.getString(clockHPackageName, "empty");

                    boolean isPreloadUpdated;

                    // Without a package manager the clock is never kept here.
                    if (iPackageManager == null) {
                        Log.i(TAG, "Restore ClockList getPreloadState() != true pm object is null");
                        isPreloadUpdated = false;
                    } else
                        isPreloadUpdated = iPackageManager.isEligibleForRestore(pre_clockBPackageName, clockHPackageName);

                    // Kept only when a B name was stored and the package manager reports it as
                    // eligible; otherwise the entry is skipped, with no removal and no entry in
                    // mDeletedPackageList.
                    if(!pre_clockBPackageName.equals("empty") && isPreloadUpdated) {
                        Log.i(TAG,"clk:reInstallCount bPackageName = "+clockHPackageName+" is preloaded but updated");
                        String clockName = installedClockList.get(i).getClockName();
                        // Built with the stored B name, so the queued install uses the recorded
                        // provider.
                        ReinstallInfo reinstallInfo = new ReinstallInfo(clockName, pre_clockBPackageName, clockHPackageName);
                        mReInstallList.add(reinstallInfo);

                    } else {
                        Log.i(TAG,"clk:reInstallCount bPackageName = "+clockHPackageName+" is preloaded but not updated");
                    }

                }//FOR loop preloaded but not updated case
            }//downloaded, non-wgt prvider apps for loop ended

            //start of reading wallpaper and widgets
            //Loop through item node start
            int nodeCount = 0;
            // Same directory as clocklist.xml; dropped watch apps are removed from this file the
            // same way as clocks.
            String wappListFilePath = BackupRestoreUtils.getInternalPathForDeviceType(mContext, this.mIBackupRestoreManager) + File.separator + "wapplist.xml";
            restoreWAppList = new ArrayList<>();
            // Leaves the list empty when the file does not exist, so the loop below does nothing.
            readWappListXML(wappListFilePath, restoreWAppList);

            nodeCount = restoreWAppList.size();

            // nodeCount is decremented on every removal, so it always equals the current list
            // size.
            for (int i = 0; i < nodeCount; i++) {
                Log.i(TAG,"restoreWAppList_count =" + nodeCount);


                // The IsRemovable flag, not the preload flag, selects the branch; a removable app
                // that is also preloaded is still kept by the first test below.
                if (restoreWAppList.get(i).getIsRemovable()) {
                    Log.i(TAG,"reInstallCount() not preload app");
                    SharedPreferences installed_wapp_apk = mContext.getSharedPreferences(clock_preferenceFileName + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
                    String wappHPackageNamePref = restoreWAppList.get(i).getPackageName();
                    // "empty" when no B name was stored for this H name.
                    String wappBPackageNamePref = installed_wapp_apk.getString(wappHPackageNamePref, "empty");
                    Log.i(TAG,"pref_log reInstallCount() check pref installed_wapp_app " + wappHPackageNamePref + " " + wappBPackageNamePref);

                    // Same mode 5 and 6 substitution as for clocks.
                    boolean wgtFileExists = isWgtFileExists(wappHPackageNamePref,deviceType);
                    if(!wgtFileExists && (mRestoreMode == 5 ||
                            mRestoreMode == 6)){
                        mDownloadGearPackages = true;
                        wgtFileExists = true;
                    }

                    boolean isWgtOnlyAppInstalled = false;

                    boolean isWgtOnlyApp = iPackageManager != null ? iPackageManager.isWgtOnlyApp(wappHPackageNamePref) : false;
                    isWgtOnlyAppInstalled = iPackageManager != null ? iPackageManager.isWgtOnlyAppInstalled(wappHPackageNamePref) : false;

                    Log.i(TAG,"reInstallCount() isWgtOnlyApp: " + isWgtOnlyApp + ", isWgtOnlyAppInstalled: " + isWgtOnlyAppInstalled + ", isWgtFileExists: " + wgtFileExists);

                    // Kept when it is preloaded, when its provider is installed on this phone, or
                    // when it is an installed wgt-only app whose wgt file exists.
                    if (restoreWAppList.get(i).getPreloadState() || isInstalledApplication(wappBPackageNamePref) || (isWgtOnlyApp && isWgtOnlyAppInstalled && wgtFileExists))
                    {
                        Log.i(TAG,"reInstallCount() downloaded_App_onGear size = 0 or initialed Gear, new wapp need to install on Gear");
                        ReinstallInfo reinstallInfo = new ReinstallInfo(restoreWAppList.get(i).getName(), wappBPackageNamePref, wappHPackageNamePref);
                        mReInstallList.add(reinstallInfo);
                    } else//new added, not prinstalled on gear
                    {
                        Log.i(TAG,"reInstallCount() provider app absent");
                        InputStream wappListStream = null;
                        try {
                            // Read before the removal below, which shifts later entries down into
                            // index i.
                            String wApphPkgName = restoreWAppList.get(i).getPackageName();
                            String wAppWidgetDisplayName = restoreWAppList.get(i).getName();
                            // Same index rewind as in the clock loop: the next entry moves into
                            // slot i, and the rewound i returns to it after the loop increment.
                            restoreWAppList.remove(i);
                            i--;
                            nodeCount--;
                            mDeletedPackageList.add(wAppWidgetDisplayName);
                            Log.i(TAG,"mDeletedPackageList size " + mDeletedPackageList.size());

                            // Reparsed for each dropped app, so every removal starts from the file
                            // as last written.
                            wappListStream = new BufferedInputStream(new FileInputStream(wappListFilePath));
                            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                            DocumentBuilder db = dbf.newDocumentBuilder();

                            Document document = db.parse(wappListStream);

                            NodeList nodeList = document.getElementsByTagName("item");
                            int xmlNodeCount = nodeList.getLength();
                            //Loop through each of the item node
                            for (int j = 0; j < xmlNodeCount; j++) {
                                Element element = (Element) nodeList.item(j);

                                // Matching is on the H package name; the item is removed from the
                                // document and its wgt-only data is dropped.
                                if (element.getElementsByTagName("PackageName").item(0).getTextContent().equals(wApphPkgName)) {

                                    SharedPreferences installed_wapp_apk_File = mContext.getSharedPreferences(clock_preferenceFileName + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);

                                    SharedPreferences.Editor editor_installed_wapp_apk = installed_wapp_apk_File.edit();

                                    // Both keys are removed, since the file stores the mapping
                                    // under both the B and the H name.
                                    if (!wappBPackageNamePref.equals("empty")) {
                                        //now clear pref not available for reinstall
                                        editor_installed_wapp_apk.remove(wappBPackageNamePref);
                                        editor_installed_wapp_apk.remove(wappHPackageNamePref);
                                        editor_installed_wapp_apk.apply();
                                        Log.i(TAG,"pref_log reInstallCount() edit pref installed_wapp_app");
                                    }

                                    Node parent = element.getParentNode();
                                    parent.removeChild(element);
                                    removeWGTApp(wappHPackageNamePref);
                                    break;
                                }//if node resolved
                            }//for loop for wallpaper ended


                            try {
                                TransformerFactory transformerFactory = TransformerFactory
                                        .newInstance();
                                Transformer transformer = null;

                                transformer = transformerFactory.newTransformer();

                                DOMSource domSource = new DOMSource(document);

                                // Overwrites the wapplist file with the edited document; closing
                                // the stream here and again in the finally has the same effect as
                                // closing once.
                                StreamResult result = new StreamResult(new File(wappListFilePath));
                                transformer.transform(domSource, result);
                                wappListStream.close();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                Log.i("Settings", "XML file Close FAIL!!!");
                            }

                        } catch (ParserConfigurationException e) {
                            Log.e(TAG,"ParserConfigurationException e = "+e);
                            e.printStackTrace();
                        } catch (Exception e) {
                            Log.e(TAG,"Exception e = "+e);
                            e.printStackTrace();
                        } finally {
                            if (wappListStream != null) {
                                wappListStream.close();
                            }
                        }

                    }//else
                }else{ //FOR loop preloaded + upated Wallpaper case

                    // Non-removable watch apps are kept only when a stored B name exists and the
                    // package manager reports them eligible for restore.
                    String wAppHPackageName = restoreWAppList.get(i).getPackageName();
                    Log.i(TAG,"wapp:reInstallCount check for preloaded updated case!!! bPackageName = "+wAppHPackageName);
                    SharedPreferences installed_wapp_apk_New = mContext.getSharedPreferences(clock_preferenceFileName + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
                    //get stored b package name

                    String wAppBPackageName = installed_wapp_apk_New.getString(wAppHPackageName, "empty");

                    // False when there is no package manager, so the entry is only logged.
                    boolean isPreloadUpdated = false;
                    if (iPackageManager == null) {
                        Log.i(TAG,"WappList getPreloadState() != true else part pm object is null");
                        isPreloadUpdated = false;
                    } else
                        isPreloadUpdated = iPackageManager.isEligibleForRestore(wAppBPackageName, wAppHPackageName);

                    if (!wAppBPackageName.equals("empty") && isPreloadUpdated) {
                        Log.i(TAG,"wapp:reInstallCount bPackageName = " + wAppHPackageName + " is preloaded but updated");

                        String wAppWidgetDisplayName = restoreWAppList.get(i).getName();

                        // Uses the stored B name, so the install request names the recorded
                        // provider.
                        ReinstallInfo reinstallInfo = new ReinstallInfo(wAppWidgetDisplayName, wAppBPackageName, wAppHPackageName);
                        mReInstallList.add(reinstallInfo);

                    } else {
                        Log.w(TAG,"wapp:reInstallCount bPackageName = " + wAppHPackageName + " is preloaded but not updated");
                    }


                }

            }

        }// try block ended
        catch (Exception e) {
            // Any exception ends list building early; the entries already added to the reinstall
            // and deleted lists are kept and used as they are.
            e.printStackTrace();
        }
    }


    /***
     * Reads the backed-up clock list and adds every watch face to the watch face reinstall list.
     **/
    private void reInstallWatchFaceCount() {
        try {
            // The file name is appended with no separator, so the directory string returned here
            // must already end with one.
            String clockPathForDevice = BackupRestoreUtils.getInternalPathForDeviceTypeBackup(mContext, this.mIBackupRestoreManager);
            String clocksPath = clockPathForDevice + "clocklist.xml";

            Log.i(TAG,"reInstallWatchFaceCount() - filePath : " + clocksPath);

            // Created once and cleared in onPreExecute before each run.
            if (mReInstallWatchFaceList == null) {
                mReInstallWatchFaceList = new ArrayList<>();
            }
            ArrayList<ClocksSetup> installedClockList = ClockUtils.readClockListXML(clocksPath); //raw_ClockList

            int nodeCountForClockList = installedClockList.size();
            com.samsung.android.hostmanager.log.Log.i(TAG,"reInstallClockList_count =" + nodeCountForClockList);

            // Every clock in the file is added, whatever its type; doInBackground acts only on
            // "pre-watchface" entries and skips the rest without publishing progress.
            for (int i = 0; i < nodeCountForClockList; i++) {
                // Only the four fields read in doInBackground and isWatchApps are copied.
                DetailedSetting detailedSetting = new DetailedSetting();

                detailedSetting.PackageName = installedClockList.get(i).getPackageName();
                detailedSetting.settingFileName = installedClockList.get(i).getSettingFileName();
                detailedSetting.appName= installedClockList.get(i).getClockName();
                detailedSetting.clockType= installedClockList.get(i).getClockType();
                mReInstallWatchFaceList.add(detailedSetting);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * Checks whether the given package is installed on this device.
     **/
    private boolean isInstalledApplication(String packageName) {

        PackageManager packageManager = mContext.getPackageManager();


        try {
            // Only the lookup's success matters; the returned info is discarded.
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * On success the current H name is paired with the package the watch reports, and
     * addBPackageList then finds that pair; if the same H name was paired earlier, the earlier B
     * name is the one added. Success or failure, the worker is woken.
     */
    @Override
    public void onClockInstallResultReceived(boolean isSuccess, ClocksSetup clocksSetup) {
        if(isSuccess) {
            com.samsung.android.hostmanager.log.Log.i(TAG, "onClockInstallResultReceived --> clocksSetup.getPackageName():" + clocksSetup.getPackageName());

            PackageNameInfo info = new PackageNameInfo(mCurInstallingPackageName, clocksSetup.getPackageName());
            mPackageNameInfo.add(info);

            // Add B package name on mInstalledBPackageList
            addBPackageList(mCurInstallingPackageName);
        }else{
            com.samsung.android.hostmanager.log.Log.i(TAG, "Clock app installation failed.");
        }

        // Called on both outcomes, because the worker is blocked until some callback notifies.
        notifyAsyncTask();
    }

    /**
     * Must only be called after RestoreStart, since it locks and notifies mRestoreProgress, which
     * is null before then. A notify with no waiting worker is kept and ends the next wait in the
     * reinstall loop.
     */
    private void notifyAsyncTask() {
        Log.i(TAG, "notifyAsyncTask()");
        synchronized (mRestoreProgress) {
            // Set under the same lock as the notify, so the app loop can see a result that arrived
            // before it started waiting.
            mNotifyPending = true;
            mRestoreProgress.notify();
        }
    }

    /**
     * Asks the watch to remove a package whose download failed, unless the package is preloaded on
     * the wearable; with no package manager nothing is sent.
     */
    private void uninstallApp(String packageName){
        boolean isPreloaded = StatusUtils.isPreloadedPackageWearable(WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear"), packageName);
        if(!isPreloaded) {
            //send uninstall to gear
            final IPackageManager iPackageManager = CommonUtils.getPackageManager(mIBackupRestoreManager.mDeviceId);
            if (iPackageManager != null) {
                // Uses the connected Gear's id for the uninstall, while the package manager itself
                // is chosen by mDeviceId.
                iPackageManager.uninstallApp(WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear"), packageName, 2, false);
            }
        }

    }

    /**
     * Same pairing and wake-up as for clocks, using the package name in the watch app result.
     */
    @Override
    public void onWappsInstallResultReceived(boolean isSuccess, WatchAppsInfo wappInfo) {

        if(isSuccess) {
            com.samsung.android.hostmanager.log.Log.i(TAG, "onWappsInstallResultReceived --> wappInfo.getPackageName():" + wappInfo.getPackageName());

            PackageNameInfo info = new PackageNameInfo(mCurInstallingPackageName, wappInfo.getPackageName());
            mPackageNameInfo.add(info);

            // Add B package name on mInstalledBPackageList
            addBPackageList(mCurInstallingPackageName);
        }else{
            com.samsung.android.hostmanager.log.Log.i(TAG, "Watch app installation failed.");
        }

        notifyAsyncTask();
    }

    /**
     * Same pairing and wake-up as for clocks, using the package name in the font result.
     */
    @Override
    public void onFontInstallResultReceived(boolean isSuccess, FontsInfo fontInfo) {
        if(isSuccess) {
            com.samsung.android.hostmanager.log.Log.i(TAG, "onFontInstallResultReceived()-->fontInfo.getPackageName():" + fontInfo.getPackageName());
            PackageNameInfo info = new PackageNameInfo(mCurInstallingPackageName, fontInfo.getPackageName());
            mPackageNameInfo.add(info);
            // Add B package name on mInstalledBPackageList
            addBPackageList(mCurInstallingPackageName);
        }else{
            com.samsung.android.hostmanager.log.Log.i(TAG, "Font app installation failed.");
        }

        notifyAsyncTask();
    }

    /**
     * Same pairing and wake-up as for clocks, using the package name in the TTS result.
     */
    @Override
    public void onTTSInstallResultReceived(boolean isSuccess, TTSAppsInfo ttsInfo) {
        if(isSuccess) {
            com.samsung.android.hostmanager.log.Log.i(TAG, "onTTSInstallResultReceived()-->ttsInfo.getPackageName():" + ttsInfo.getPackageName());
            PackageNameInfo info = new PackageNameInfo(mCurInstallingPackageName, ttsInfo.getPackageName());
            mPackageNameInfo.add(info);
            // Add B package name on mInstalledBPackageList
            addBPackageList(mCurInstallingPackageName);
        }else{
            com.samsung.android.hostmanager.log.Log.i(TAG, "TTS app installation failed.");
        }

        notifyAsyncTask();
    }

    /**
     * Wakes the watch face loop whether or not the modify succeeded; a failure sets no failure
     * flag, so it does not change the final code.
     */
    @Override
    public void onWatchFaceModifyResultReceived(boolean isSuccess, ClocksSetup clocksSetup) {
        if (isSuccess) {
            Log.i(TAG, "onWatchFaceModifyResultReceived() - getPackageName() : " + clocksSetup.getPackageName());
        }
        notifyAsyncTask();
    }

    /**
     * For each non-preloaded item, reads the preference stored under the item's package name; when
     * that value equals hPackageName, it reads the value stored under hPackageName and removes
     * both keys, and removes the item from the parsed document.
     */
    private void reMakeWappXML(String hPackageName) {
        Log.i(TAG,"reMakeWappXML hPackageName = "+hPackageName);
        InputStream installed_wapp_List = null;
        String connectedDevice = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String wallpaper_preferenceFileName = PrefUtils.getPreferenceWithFilename(mContext, connectedDevice, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        // The file name is appended with no separator, so the directory string must end with one
        // for this to reach wapplist.xml.
        String installed_wapp_List_filePath = BackupRestoreUtils.getInternalPathForDeviceType(mContext, this.mIBackupRestoreManager) +
                "wapplist.xml";
        try {
            // XML 파일

            installed_wapp_List = new BufferedInputStream(new FileInputStream(installed_wapp_List_filePath));

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document document = db.parse(installed_wapp_List);

            NodeList nodeList = document.getElementsByTagName("item");
            int nodeCount = nodeList.getLength();
            //Loop through each of the item node
            for (int j = 0; j < nodeCount; j++) {
                Element element = (Element) nodeList.item(j);

                String existingPackageName = element.getElementsByTagName("PackageName").item(0).getTextContent();
                String preLoadState = element.getElementsByTagName("PreLoad").item(0).getTextContent();
                // Preloaded items are never touched.
                if (preLoadState.equalsIgnoreCase("false")) {
                    SharedPreferences pref_installed_wapp_apk_File = mContext.getSharedPreferences(wallpaper_preferenceFileName + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
                    String hPackageNamePref = pref_installed_wapp_apk_File.getString(existingPackageName, "empty");
                    Log.i(TAG,"reMakeWappXML hPackageNamePref = "+hPackageNamePref);
                    if (hPackageNamePref.equals(hPackageName)) {
                        String bPackageNamePref = pref_installed_wapp_apk_File.getString(hPackageName, "empty");

                        SharedPreferences.Editor editor_installed_wapp_apk = pref_installed_wapp_apk_File.edit();

                        // When nothing is stored under hPackageName, the prefs stay as they are
                        // and only the item is removed from the document.
                        if (!bPackageNamePref.equals("empty")) {
                            //now clear pref not available for reinstall
                            editor_installed_wapp_apk.remove(hPackageName);
                            editor_installed_wapp_apk.remove(bPackageNamePref);
                            editor_installed_wapp_apk.apply();
                            Log.i(TAG,"pref_log reInstallCount() edit pref installed_wapp_app bPackageName = " + bPackageNamePref);
                        }

                        Node parent = element.getParentNode();
                        parent.removeChild(element);
                    }
                }

            }//for loop for wallpaper ended

        } catch (ParserConfigurationException e) {
            Log.e(TAG,"ParserConfigurationException e = "+e);
        } catch (Exception e) {
            Log.e(TAG,"Exception e = "+e);
        } finally {
            // The stream is closed here on every path; a close failure is only logged.
            try {
                if (installed_wapp_List != null) {
                    installed_wapp_List.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Removes every clock item whose PackageName equals hPackageName, clears the stored B and H
     * keys for it, and writes the document back to clocklist.xml.
     */
    private void reMakeClockXML(String hPackageName) {

        Log.i(TAG,"reMakeClockXML hPackageName = "+hPackageName);
        InputStream installed_clock_List = null;
        String connectedDevice = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String clock_preferenceFileName = PrefUtils.getPreferenceWithFilename(mContext, connectedDevice, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        // As in reMakeWappXML, no separator is inserted before the file name.
        String installed_clock_List_filePath = BackupRestoreUtils.getInternalPathForDeviceType(mContext, this.mIBackupRestoreManager) +
                "clocklist.xml";
        try {
            installed_clock_List = new BufferedInputStream(new FileInputStream(installed_clock_List_filePath));

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document document = db.parse(installed_clock_List);

            NodeList nodeList = document.getElementsByTagName("item");
            int nodeCount = nodeList.getLength();
            //Loop through each of the item node
            for (int j = 0; j < nodeCount; j++) {
                Element element = (Element) nodeList.item(j);

                if (element.getElementsByTagName("PackageName").item(0).getTextContent().equals(hPackageName)) {
                    SharedPreferences pref_installed_clock_apk_File = mContext.getSharedPreferences(clock_preferenceFileName + "_bnr_installed_clock_app", Context.MODE_PRIVATE);
                    // The B name stored for this clock, or "empty" when none was recorded.
                    String bPackageNamePref = pref_installed_clock_apk_File.getString(hPackageName, "empty");

                    SharedPreferences.Editor editor_installed_wapp_apk = pref_installed_clock_apk_File.edit();
                    // Both the H key and its B counterpart are removed only when a B name was
                    // stored.
                    if (!bPackageNamePref.equals("empty")) {
                        //now clear pref not available for reinstall
                        editor_installed_wapp_apk.remove(hPackageName);
                        editor_installed_wapp_apk.remove(bPackageNamePref);
                        editor_installed_wapp_apk.apply();
                        Log.i(TAG,"pref_log reMakeClockXML() edit pref installed_clock_app bPackageName = " + bPackageNamePref);
                    }
                    Node parent = element.getParentNode();
                    parent.removeChild(element);

                }
            }

            // Rewrites clocklist.xml with the edited document; a failure here is only logged.
            try {
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = null;

                transformer = transformerFactory.newTransformer();

                DOMSource domSource = new DOMSource(document);

                StreamResult result = new StreamResult(new File(installed_clock_List_filePath));
                transformer.transform(domSource, result);
                installed_clock_List.close();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                Log.i("Settings", "XML file Close FAIL!!!");
            }
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "ParserConfigurationException e = " + e);
        } catch (Exception e) {
            Log.e(TAG, "Exception e = " + e);
        } finally {
            try {
                if (installed_clock_List != null) {
                    installed_clock_List.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs one restore: onPreExecute builds the lists on the calling thread, doInBackground
     * installs items one at a time on a pool thread, and onPostExecute or onCancelled reports the
     * result on the main thread.
     */
    class RestoreInstallProgress extends AsyncTask<String, String, String> {
        /**
         * Set only when a woken worker finds mRestoreInstallProgress false; it makes onPostExecute
         * send the 6004 failure message.
         */
        boolean bRestoreFail = false;
        /**
         * Set in onPreExecute when both lists are empty; onPostExecute then reports code 2 with
         * the deleted list, or null if nothing was dropped.
         */
        boolean isNoInstallApp = false;

        /**
         * Given to InstallationQueue for every queued app; it turns a download failure or a
         * missing download URL into an uninstall on the watch, a failure flag and a wake-up of the
         * worker.
         */
        private RestoreInstallListener mInstallListener = new RestoreInstallListener() {

            private static final int DOWNLOAD_FAILURE = 3;

            @Override
            public void downloadResult(String fromWhereStr, int result, int error) {

                // Only error code 3 is handled; any other result leaves the worker waiting for
                // another callback.
                if(error == DOWNLOAD_FAILURE) {
                    com.samsung.android.hostmanager.log.Log.i(TAG, "InstallationQueue download has failed! [" + fromWhereStr + "]");

                    uninstallApp(fromWhereStr);

                    // Classifies the failed package by whether it appears in the watch face list;
                    // anything else counts as an app failure.
                    if (isWatchApps(fromWhereStr)) {
                        isFailedWatch = true;
                    } else {
                        isFailedApps = true;
                    }
                    // Wakes the worker so the loop can move on past the failed item.
                    notifyAsyncTask();
                }
            }

            @Override
            public void downloadUrlResult(String packageName, boolean downloadUrlExists) {

                Log.i(TAG, "downloadUrlResult packageName :"+packageName +",downloadUrlExists:"+downloadUrlExists);
                // A true value needs no action, since the install continues and a result callback
                // wakes the worker later.
                if(!downloadUrlExists){
                    uninstallApp(packageName);

                    if(isWatchApps(packageName)){
                        isFailedWatch = true;
                    }else{
                        isFailedApps = true;
                    }
                    notifyAsyncTask();
                }
            }
        };


        public RestoreInstallProgress(Context context) {
            // Writes the outer mContext; RestoreStart passes the same context it already holds.
            mContext = context;
        }

        @Override
        protected void onPreExecute() {

            // State is reset before the builders run, because they only append to these lists.
            mInstalledBPackageList.clear();
            mPackageNameInfo.clear();
            mCount = 1;
            isFailedApps = false;
            isFailedWatch = false;
            if (mReInstallList != null) mReInstallList.clear();
            if (mReInstallWatchFaceList != null) mReInstallWatchFaceList.clear();

            // Order matters: reInstallCount must create mReInstallList before updateFontAppList
            // appends to it and before the size is read below.
            reInstallCount();
            reInstallWatchFaceCount();
            updateFontAppList();
            // With 4 apps or fonts and 3 clocks listed, the total is 7; a total of 0 skips the app
            // loop and marks the run as having nothing to install.
            lenghtOfTotalFile = mReInstallList.size() + mReInstallWatchFaceList.size();
            Log.i(TAG,"Total Reinstall = "+lenghtOfTotalFile);
            if (lenghtOfTotalFile <= 0) {
                isNoInstallApp = true;
            }

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            // Names the pool thread so the running restore can be identified.
            Thread.currentThread().setName("AST:RestoreInstallProgress");
            int result = -1; //init
            // Static, so other code holding this class can observe that a restore install is in
            // progress.
            mRestoreInstallProgress = true;

            if (lenghtOfTotalFile > 0) {
                //Start of reinstall manage list
                int lengthOfApk = mReInstallList.size();
                // The size is read once; the list is not modified while this loop runs.
                for (int i = 0; i < lengthOfApk; i++) {
                    Log.i(TAG,"Reinstall Start = " + mReInstallList.get(i).getName());
                    // Stored in fields before queueing, so result callbacks can pair the reported
                    // package with this item.
                    mCurInstallingPackageName = mReInstallList.get(i).getPackageName();
                    mCurBInstallingPackageName = mReInstallList.get(i).getbPackageName();
                    Log.i(TAG,"HPackage " + mCurInstallingPackageName + " BPackage =" + mCurBInstallingPackageName);

                    // These two package names are never queued: each is recorded as installed with
                    // a fixed B name, and result 1 skips the wait.
                    if (mCurInstallingPackageName.equals("kr.co.rightbrain.RetailModeB2Provider")) {
                        PackageNameInfo info = new PackageNameInfo(mCurInstallingPackageName, "E7ySa6930D");
                        mPackageNameInfo.add(info);
                        // Add B package name on mInstalledBPackageList
                        addBPackageList("kr.co.rightbrain.RetailModeB2Provider");
                        result = 1;
                    } else if (mCurInstallingPackageName.equals("com.samsung.retailmode_fit2pro")) {
                        PackageNameInfo info = new PackageNameInfo(mCurInstallingPackageName, "com.samsung.retailmodeplayer");
                        mPackageNameInfo.add(info);
                        // Add B package name on mInstalledBPackageList
                        addBPackageList("com.samsung.retailmode_fit2pro");
                        result = 1;
                    } else {
                        Log.i(TAG,"Add app to download");
                        InstallationQueue installationQueue = InstallationQueue.getInstance(HMApplication.getAppContext());
                        // Set on each iteration, so the queue always reports download problems to
                        // this task's listener.
                        installationQueue.setRestoreListener(mInstallListener);

                        IWearableApplication prme = installationQueue.getApplicationStubInstance();
                        // The B name is used as both app name and package name of the request,
                        // marked as a restore install.
                        prme.setAppName(mCurBInstallingPackageName);
                        prme.setPackageName(mCurBInstallingPackageName);

                        prme.setFromWhere(GearPackageManager.INSTALL_FROM_RESTORE);

                        // A pending flag left over from an earlier item is cleared before this app
                        // is queued, so only a result arriving after this point can release the
                        // coming wait.
                        synchronized (mRestoreProgress) {
                            mNotifyPending = false;
                        }
                        // The result may arrive on another thread before this thread reaches the
                        // wait; mNotifyPending covers that gap.
                        installationQueue.addApp(prme);
                        result = -1;
                    }

                    Log.i(TAG, "Result of Restore App Case " + result);
                    if (result != 1) {
                        synchronized (mRestoreProgress) {
                            try {
                                Log.i(TAG,"doInBackground() Wait for install response");
                                // Skips the wait when the result already arrived; the flag is then
                                // consumed so it cannot release a later item.
                                if (!mNotifyPending) {
                                    mRestoreProgress.wait();
                                }
                                mNotifyPending = false;
                                // A worker woken after mRestoreInstallProgress was cleared stops
                                // here and reports failure instead of continuing.
                                if (!mRestoreInstallProgress) {
                                    Log.i(TAG,"STOP Install");
                                    bRestoreFail = true;
                                    return null;
                                }
                            } catch (InterruptedException e) {
                                // An interrupt is only logged; the item is then counted as done
                                // and the loop moves on.
                                e.printStackTrace();
                            }
                        }
                    }
                    Log.i(TAG,"doInBackground() proceed to install next app");
                    // Publishes the display name and the running count, for example ("Weather", 2)
                    // for the second item; the count is passed as a string and parsed back in
                    // onProgressUpdate.
                    publishProgress(mReInstallList.get(i).getName(), mCount + "");
                    mCount++;

                    // Cancellation is checked only after an item finishes, so a cancel during a
                    // wait takes effect once that wait ends.
                    if (isCancelled()) {
                        Log.i(TAG,"Cancelled. Exit the DoInBackground method");
                        return null;
                    }

                }

                //End of reinstall manage list
            }

            // Runs even after an empty app list, since watch faces are counted separately.
            int reInstallClockList_count = mReInstallWatchFaceList.size();
            Log.i(TAG,"reInstallWatchFaceList_count : "+reInstallClockList_count);
            for (int i = 0; i < reInstallClockList_count; i++) {
                // Only preloaded watch faces are restored; entries of any other type are skipped
                // without progress or count.
                if ("pre-watchface".equals(mReInstallWatchFaceList.get(i).clockType)) { // pre-loaded watchface

                    ISetupManager iSetupManager;
                    try {
                        // When the device is not supported there is no setup manager, and the
                        // result becomes -1.
                        iSetupManager = WearableDeviceFactory.getInstance().getDeviceManager(mIBackupRestoreManager.mDeviceId).getSetupManager();
                    } catch (DeviceNotSupportedException e) {
                        e.printStackTrace();
                        iSetupManager = null;
                    }

                    // A result of 1 means the settings were applied at once; any other value waits
                    // for onWatchFaceModifyResultReceived.
                    result = iSetupManager != null ? iSetupManager.restoreClockSettingsForPreType(mIBackupRestoreManager.mDeviceId,
                            mReInstallWatchFaceList.get(i).appName,
                            mReInstallWatchFaceList.get(i).PackageName,
                            mReInstallWatchFaceList.get(i).settingFileName,
                            mReInstallWatchFaceList.get(i).clockType) : -1;

                    if (result != 1) {
                        synchronized (mRestoreProgress) {
                            try {
                                Log.i(TAG, "doInBackground() Wait for install response");
                                // Unlike the app loop, this wait does not consult mNotifyPending;
                                // it ends on the next notify from any callback.
                                mRestoreProgress.wait();
                                if (!mRestoreInstallProgress) {
                                    Log.i(TAG, "STOP Install");
                                    bRestoreFail = true;
                                    return null;
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    Log.i(TAG, "doInBackground() proceed to install next app");
                    String appName = mReInstallWatchFaceList.get(i).appName;
                    String packageName = mReInstallWatchFaceList.get(i).PackageName;
                    // Falls back to the package name when the stored app name is null or empty.
                    publishProgress(!(appName == null || appName.isEmpty()) ? appName : packageName, mCount + "");
                    mCount++;

                    if (isCancelled()) {
                        Log.i(TAG, "Cancelled. Exit the DoInBackground");
                        return null;
                    }
                }
            }//watch faces for loop ended
            // Reached only when both loops finish without cancel or stop; the early returns leave
            // these flags to onPostExecute or the caller.
            mRestoreAfterReset = false;
            mRestoreInstallProgress = false;
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // progress[1] holds mCount as a decimal string, so parsing it back yields the same
            // number.
            Log.i(TAG,"onProgressUpdate() - progress[0] : " + progress [0] + " / progress[1] : " + Integer.parseInt(progress[1]));
            onUpdate(progress[0], Integer.parseInt(progress[1]));
        }

        @Override
        protected void onCancelled() {
            // Runs on the main thread in place of onPostExecute when the task was cancelled; it
            // reports code 2, clears the failure flags and drops the download listener.
            super.cancel(true);
            onProgressCancel(2); //If Cancelled by user
            mIsRestoreRunning = false;
            isFailedWatch = false;
            isFailedApps = false;
            mInstallListener = null;
        }

        /**
         * Chooses the outcome in order: cancelled gives code 2 through onProgressCancel, a stopped
         * worker sends the 6004 message, an empty run reports 2, and otherwise the two failure
         * flags select the completion code.
         */
        @Override
        protected void onPostExecute(String result) {
            // Cleared before reporting, so a listener that checks isRunning sees the restore as
            // finished.
            mIsRestoreRunning = false;
            mRestoreInstallProgress = false;
            com.samsung.android.hostmanager.log.Log.i(TAG, "onPostExecute bRestoreFail = "+bRestoreFail+" isCancelled() = "+isCancelled());
            if (isCancelled()) {
                onProgressCancel(2);
            }else if (bRestoreFail) {
                Log.i(TAG, "bRestoreFail = true");
                sendRestoreFail();
            } else if (isNoInstallApp) {
                // An empty run still reports dropped entries when there are any, otherwise null.
                if(mDeletedPackageList.size() > 0) {
                    onProgressComplete(2, mDeletedPackageList);
                }else {
                    onProgressComplete(2, null);
                }
            } else {
                com.samsung.android.hostmanager.log.Log.i(TAG, "onPostExecute isFailedApps = " + isFailedApps + " isFailedWatch = " + isFailedWatch);
                // Both flags give 8, only app failures 7, only watch failures 6, none 2; for
                // example isFailedApps true and isFailedWatch false gives 7.
                if (isFailedApps && isFailedWatch) {
                    onProgressComplete(8, mDeletedPackageList);
                } else if (isFailedApps && !isFailedWatch) {
                    onProgressComplete(7, mDeletedPackageList);
                } else if (!isFailedApps && isFailedWatch) {
                    onProgressComplete(6, mDeletedPackageList);
                } else {
                    onProgressComplete(2, mDeletedPackageList);
                }
            }
        }

        public void onForceStop() {
            // Cancels the task; the framework then runs onCancelled, which reports code 2, so a
            // forced stop is reported the same way as a user cancel.
            mRestoreProgress.cancel(true);

        }

        /**
         * Sends what 6004 with desc "Error" and progress -1, then drops the handler, so a later
         * failure sends nothing until setHandler is called again.
         */
        private void sendRestoreFail() {
            Log.i(TAG,"sendRestoreFail()");
            if (mHMHandler != null) {
                Message msg = Message.obtain(mHMHandler, 6004);
                Bundle data = new Bundle();
                data.putString("desc", "Error");
                data.putInt("progress", -1);

                msg.setData(data);
                msg.sendToTarget();
                mHMHandler = null;
            }
        }

    }

    /**
     * Called from onProgressUpdate on the main thread with the item label and its one-based
     * position.
     */
    @Override
    public void onUpdate(String packageName, final int progress) {
        mListener.onUpdate(packageName, progress);
    }

    /**
     * Removes the wgt-only bookkeeping keys for one package, such as "a.b_appId" and "a.b_isNew"
     * for package "a.b", from the Gear's "_bnr_installed_wgt_only_app" file; non-wgt-only packages
     * are left alone.
     */
    private void removeWGTApp(String pkgName){

        String connectedDevice = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String prefName = PrefUtils.getPreferenceWithFilename(mContext, connectedDevice, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        SharedPreferences installed_wgt_only_app_list = mContext.getSharedPreferences(prefName + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);

        // Chosen by the connected Gear's id here, while most other lookups use
        // mIBackupRestoreManager.mDeviceId.
        final IPackageManager iPackageManager = CommonUtils.getPackageManager(connectedDevice);

        boolean isWgtOnlyApp = false;

        if(iPackageManager != null){
            isWgtOnlyApp = iPackageManager.isWgtOnlyApp(pkgName);
        }

        if(isWgtOnlyApp){
            SharedPreferences.Editor editor = installed_wgt_only_app_list.edit();
            String key_appId = pkgName + "_appId";
            String key_appVersion = pkgName + "_appVersion";
            String key_isNew = pkgName + "_isNew";
            String key_appUpdateVersion = pkgName + "_appUpdateVersion";
            String key_appUpdateVersionName = pkgName + "_appUpdateVersionName";
            // Same key text as key_appVersion, so both checks below hit one entry; removing it
            // twice from the editor has the same effect as once.
            String key_appHVersion = pkgName + "_appVersion";
            String key_installed_app_name = pkgName + "_installedAppName";

            if (installed_wgt_only_app_list.contains(key_appId)) {
                Log.i(TAG,"removeWGTApp removed: "+key_appId);
                editor.remove(key_appId);
            }
            if (installed_wgt_only_app_list.contains(key_appVersion)) {
                Log.i(TAG,"removeWGTApp removed: "+key_appVersion);
                editor.remove(key_appVersion);
            }
            if (installed_wgt_only_app_list.contains(key_appHVersion)) {
                Log.i(TAG,"removeWGTApp removed: "+key_appHVersion);
                editor.remove(key_appHVersion);
            }
            if (installed_wgt_only_app_list.contains(key_isNew)) {
                Log.i(TAG,"removeWGTApp removed: "+key_isNew);
                editor.remove(key_isNew);
            }
            if (installed_wgt_only_app_list.contains(key_appUpdateVersion)) {
                Log.i(TAG,"removeWGTApp removed: "+key_appUpdateVersion);
                editor.remove(key_appUpdateVersion);
            }
            if (installed_wgt_only_app_list.contains(key_appUpdateVersionName)) {
                Log.i(TAG,"removeWGTApp removed: "+key_appUpdateVersionName);
                editor.remove(key_appUpdateVersionName);
            }
            if (installed_wgt_only_app_list.contains(key_installed_app_name)) {
                Log.i(TAG,"removeWGTApp removed: "+key_installed_app_name);
                editor.remove(key_installed_app_name);
            }
            // Applied once after all removals, so the key changes are saved together.
            editor.apply();
        }

    }

    /**
     * Appends one WatchAppsInfo per item to the given list; a missing file leaves the list
     * unchanged.
     */
    private void readWappListXML(String filePath, ArrayList<WatchAppsInfo> clocksListArray) throws Exception{
        File clockListFile = new File(filePath);
        Log.i(TAG, "readXML file = " + clockListFile);
        if (clockListFile.exists()) {
            String appName = null;
            String className = null;
            String packageName = null;
            String imageFileName = null;
            String settingFileName = null;
            String appVersion = null;
            String preLoadState = null;
            boolean isAppWidget = false;
            boolean isPreLoad = false;
            boolean preCheckSettingCondition = false;
            boolean isRemovable = false;
            InputStream xmlFileStream = null;
            //Get the DOM Builder Factory
            try {
                xmlFileStream = new BufferedInputStream(new FileInputStream(clockListFile));
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                //Get the DOM Builder
                DocumentBuilder builder = factory.newDocumentBuilder();
                //Load and Parse the XML document
                //document contains the complete XML as a Tree.
                Document document = builder.parse(xmlFileStream);


                //Iterating through the nodes and extracting the data.
                NodeList nodeList = document.getElementsByTagName("item");
                Log.i(TAG, "nodelist size = " + nodeList.getLength());

                int nodeCount = nodeList.getLength();
                for (int i = 0; i < nodeCount; i++) {
                    // AppName, ClassName, PackageName, ImageFileName, SettingFileName, PreLoad,
                    // Version, IsAppWidget and IsRemovable are required; a missing one throws, is
                    // caught below, and leaves only the items already parsed.
                    Element element = (Element) nodeList.item(i);
                    appName = element.getElementsByTagName("AppName").item(0).getTextContent();
                    className = element.getElementsByTagName("ClassName").item(0).getTextContent();
                    packageName = element.getElementsByTagName("PackageName").item(0).getTextContent();
                    imageFileName = element.getElementsByTagName("ImageFileName").item(0).getTextContent();
                    settingFileName = element.getElementsByTagName("SettingFileName").item(0).getTextContent();
                    preLoadState = element.getElementsByTagName("PreLoad").item(0).getTextContent();
                    appVersion = element.getElementsByTagName("Version").item(0).getTextContent();
                    String wallpaperWidgetState = element.getElementsByTagName("IsAppWidget").item(0).getTextContent();


                    // Any text other than "true", in any case, means false; the same rule holds
                    // for the other flags.
                    if (preLoadState.equalsIgnoreCase("true")) {
                        isPreLoad = true;
                    } else {
                        isPreLoad = false;
                    }

                    if (wallpaperWidgetState.equalsIgnoreCase("true")) {
                        isAppWidget = true;
                    } else {
                        isAppWidget = false;
                    }

                    // Optional tag; when it is absent the condition is false.
                    NodeList PreCheckSettingsConditionNode = element.getElementsByTagName("PreCheckSettingsCondition");
                    if (PreCheckSettingsConditionNode.getLength() > 0) {
                        String precheckConditionValue = PreCheckSettingsConditionNode.item(0).getTextContent();
                        if (precheckConditionValue.equalsIgnoreCase("true")) {
                            preCheckSettingCondition = true;
                        } else {
                            preCheckSettingCondition = false;
                        }
                    } else {
                        preCheckSettingCondition = false;
                    }

                    /**  <AppCategory> tag is optional. */
                    String category = "unused";
                    NodeList appCategoryNode = element.getElementsByTagName("AppCategory");
                    if (appCategoryNode != null && appCategoryNode.getLength() > 0 && appCategoryNode.item(0) != null) {
                        category = element.getElementsByTagName("AppCategory").item(0).getTextContent();
                    }

                    // This flag decides which branch reInstallCount takes for the item.
                    String binaryState = element.getElementsByTagName("IsRemovable").item(0).getTextContent();

                    if (binaryState.equalsIgnoreCase("true")) {
                        isRemovable = true;
                    } else {
                        isRemovable = false;
                    }
                    clocksListArray.add(new WatchAppsInfo(appName, packageName, className, imageFileName, settingFileName, isAppWidget, isPreLoad, preCheckSettingCondition, appVersion, category, isRemovable));
                }// end of nodeList here

                Log.i(TAG, "readXML() installedClockList size = " + clocksListArray.size());

            } catch (ParserConfigurationException e) {
                Log.e(TAG,"ParserConfigurationException e = "+e);
            } catch (Exception e) {
                Log.e(TAG,"Exception e = "+e);
            } finally {
                // A failure while closing propagates to the caller, since this method declares
                // Exception.
                if (xmlFileStream != null) {
                    xmlFileStream.close();
                }
            }
        }//If file exist
    }

    /**
     * Adds the B name paired with packageName in mPackageNameInfo; when no pair exists nothing is
     * added.
     */
    private void addBPackageList(String packageName) {

        String bPackageName = getBPackageName(packageName);
        if(bPackageName != null) {
            mInstalledBPackageList.add(bPackageName);
        }
    }

    /**
     * Linear scan returning the first match, or null when none matches.
     */
    private String getBPackageName(String hPackageName) {
        String bPackageName = null;

        for(int i = 0; i < mPackageNameInfo.size(); i++) {
            if(hPackageName.equals(mPackageNameInfo.get(i).getHPackageName())) {
                bPackageName = mPackageNameInfo.get(i).getBPackageName();
                break;
            }
        }
        return bPackageName;
    }

    /**
     * Immutable pair of the H name being installed and the package name reported on success.
     */
    private static class PackageNameInfo {
        private String mHPkgName;
        private String mBPkgName;

        public PackageNameInfo(String hPkgName, String bPkgName) {
            mHPkgName = hPkgName;
            mBPkgName = bPkgName;
        }

        public String getHPackageName() {
            return mHPkgName;
        }
        public String getBPackageName() {
            return mBPkgName;
        }
    }

    /**
     * Returns the device type from StatusUtils, mapping null to "", so callers always get a
     * non-null string.
     */
    private String getDeviceType(String deviceId){
        Log.i("RestoreInstallManager", "getDeviceType("+deviceId+")");
        // Falls back to the application context when none was stored.
        if(mContext == null){
            mContext = HMApplication.getAppContext();
        }
        String type = StatusUtils.getDeviceType(deviceId);
        if (type == null) {
            type = "";
        }
        Log.i("RestoreInstallManager", "getDeviceType()-->"+type);
        return type;
    }

    /**
     * True only when a package manager exists, it returns a wgt path for the package and device
     * type, and that file exists on this phone.
     */
    private boolean isWgtFileExists(String packageName, String deviceType){

        Log.i(TAG, "isWgtFileExists bPackageName : " + packageName);
        Log.i(TAG, "isWgtFileExists deviceType : " + deviceType);
        boolean isWgtFileExists = false;
        String wgtpath = null;

        // getDeviceType never returns null, so this test passes for the callers in this class.
        if(deviceType != null){
            final IPackageManager iPackageManager = CommonUtils.getPackageManager(mIBackupRestoreManager.mDeviceId);
            if (iPackageManager != null) {
                wgtpath = iPackageManager.getWgtFilePath(packageName, deviceType);
            }
            if(wgtpath != null){
                Log.i(TAG, "isWgtFileExists wgtpath : " + wgtpath);
                File file = new File(wgtpath);
                if(file.exists()){
                    isWgtFileExists = true;
                }

            }else{
                Log.i(TAG, "isWgtFileExists wgtpath null!!!");
            }

        }

        return isWgtFileExists;
    }

    /**
     * Adds fonts from fontlist.xml to the reinstall list; it runs in onPreExecute after
     * reInstallCount and only appends, with nothing dropped or written back.
     */
    private void updateFontAppList() {
        Log.i(TAG, "updateFontAppList()");

        String filePath = BackupRestoreUtils.getInternalPathForDeviceType(mContext, this.mIBackupRestoreManager) + File.separator + "fontlist.xml";
        List<FontsInfo> fontAppList = null;
        fontAppList = BackupRestoreUtils.parseFontList(filePath);
        // Asks the runtime for a collection after parsing the font list.
        System.gc();

        String deviceType = getDeviceType(mIBackupRestoreManager.mDeviceId);
        String connectedDevice = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String wallpaper_preferenceFileName = PrefUtils.getPreferenceWithFilename(mContext, connectedDevice, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        IPackageManager iPackageManager = CommonUtils.getPackageManager(mIBackupRestoreManager.mDeviceId);

        if (fontAppList != null && fontAppList.size() > 0 && iPackageManager != null) {
            Log.i(TAG, "updateFontAppList Font app count: " + fontAppList.size());
            for (FontsInfo font : fontAppList) {
                boolean isWgtFileExists = isWgtFileExists(font.getPackageName(),deviceType);
                if(!isWgtFileExists && (mRestoreMode == 5 ||
                        mRestoreMode == 6)){
                    mDownloadGearPackages = true;
                    isWgtFileExists = true;
                }

                SharedPreferences pref_installed_app_apk_File = mContext.getSharedPreferences(wallpaper_preferenceFileName + "_bnr_installed_font_app", Context.MODE_PRIVATE);
                // The provider name here is the font's own package name, so the entry built below
                // has the same name in both package positions.
                String providerPN = font.getPackageName();

                boolean isWgtOnlyAppInstalled = iPackageManager.isWgtOnlyApp(font.getPackageName());

                Log.i(TAG, "updateFontAppList isWgtOnlyAppInstalled<" + isWgtOnlyAppInstalled + ">  isWgtFileExists<"+isWgtFileExists+">  ProviderPackageName<" + providerPN + ">  ConsumerPackageName<" + font.getPackageName() + ">  getPreloadState<" + font.getPreloadState() + ">");
                // Added only when the package manager reports a wgt-only app, its wgt file exists
                // (or counts as existing in modes 5 and 6), the name is not "empty" and the font
                // is not preloaded.
                if (isWgtOnlyAppInstalled && isWgtFileExists && !providerPN.equals("empty") && !font.getPreloadState()) {
                    Log.i(TAG, "inside reinstall updatefont ");
                    ReinstallInfo reinstallInfo = new ReinstallInfo(font.getName(), providerPN, font.getPackageName());
                    mReInstallList.add(reinstallInfo);
                }
            }
        } else {
            Log.e(TAG, "updateFontAppList FONT APP LIST IS EMPTY!!!");
        }
    }

    /**
     * Builds reinstall entries for TTS apps from ttslist.xml like the font version, but reads the
     * provider name from the "_bnr_installed_tts_app" preference file and requires the wgt-only
     * app to be installed.
     */
    private void updateTTSAppList() {
        Log.i(TAG, "updateTTSAppList()");
        List<TTSAppsInfo> ttsAppList = null;

        String filePath = BackupRestoreUtils.getInternalPathForDeviceType(mContext, this.mIBackupRestoreManager) + File.separator + "ttslist.xml";
        ttsAppList = BackupRestoreUtils.parseTTSAPPList(filePath);
        System.gc();

        String deviceType = getDeviceType(mIBackupRestoreManager.mDeviceId);
        IPackageManager iPackageManager = CommonUtils.getPackageManager(mIBackupRestoreManager.mDeviceId);
        if (ttsAppList != null && ttsAppList.size() > 0 && iPackageManager != null) {
            Log.i(TAG, "updateTTSAppList Font app count: " + ttsAppList.size());
            String connectedDevice = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            String wallpaper_preferenceFileName = PrefUtils.getPreferenceWithFilename(mContext, connectedDevice, "bnr_wearableinfoforsamsungapps", "MODELNAME");

            for (TTSAppsInfo tts : ttsAppList) {
                boolean isWgtFileExists = isWgtFileExists(tts.getPackageName(),deviceType);
                if(!isWgtFileExists && (mRestoreMode == 5 ||
                        mRestoreMode == 6)){
                    mDownloadGearPackages = true;
                    isWgtFileExists = true;
                }

                SharedPreferences pref_installed_app_apk_File = mContext.getSharedPreferences(wallpaper_preferenceFileName + "_bnr_installed_tts_app", Context.MODE_PRIVATE);
                // "empty" when no provider was stored, which keeps the entry out of the list.
                String providerPN = pref_installed_app_apk_File.getString(tts.getPackageName(), "empty");
                boolean isWgtOnlyAppInstalled = false;

                isWgtOnlyAppInstalled = iPackageManager.isWgtOnlyAppInstalled(tts.getPackageName());

                Log.i(TAG, "updateTTSAppList isWgtOnlyAppInstalled<" + isWgtOnlyAppInstalled + ">  isWgtFileExists<"+isWgtFileExists+">  ProviderPackageName<" + providerPN + ">  ConsumerPackageName<" + tts.getPackageName() + ">");
                if (isWgtOnlyAppInstalled && isWgtFileExists && !providerPN.equals("empty") && !tts.getPreloadState()) {
                    ReinstallInfo reinstallInfo = new ReinstallInfo(tts.getName(), providerPN, tts.getPackageName());
                    mReInstallList.add(reinstallInfo);
                }
            }
        } else {
            Log.e(TAG, "updateTTSAppList FONT APP LIST IS EMPTY!!!");
        }
    }

    /**
     * error is used as a package name key in the preference files. After a reset restore, the
     * first of the clock, watch app, font and TTS files holding that key decides the category
     * passed on (1 to 4); for example a key found only in the watch app file gives 2.
     */
    @Override
    public void onWappsInstallFailed(String error, String deviceId) {
        Log.e(TAG, "onWappsInstallFailed("+ error +", "+deviceId +")");

        String connectedDevice = deviceId;
        String prefName =  PrefUtils.getPreferenceWithFilename(mContext, connectedDevice, "bnr_wearableinfoforsamsungapps", "MODELNAME");


        // Cleanup happens only for restores started on an initialised Gear in mode 6 or 99; in
        // every other case this call only wakes the worker.
        if(mRestoreAfterReset) {
            Log.e(TAG, "onWappsInstallFailed(), Remove failed app entry");

            SharedPreferences installed_clock_apk = HMApplication.getAppContext().getSharedPreferences(prefName + "_bnr_installed_clock_app", Context.MODE_PRIVATE);
            SharedPreferences installed_wapp_apk = HMApplication.getAppContext().getSharedPreferences(prefName + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
            SharedPreferences installed_font_app =  HMApplication.getAppContext().getSharedPreferences(prefName + "_bnr_installed_font_app", Context.MODE_PRIVATE);
            SharedPreferences installed_tts_app = HMApplication.getAppContext().getSharedPreferences(prefName + "_bnr_installed_tts_app", Context.MODE_PRIVATE);

            String hPackageNameClockPref = installed_clock_apk.getString(error, "empty");
            String hPackageNameWappPref = installed_wapp_apk.getString(error, "empty");
            String hPackageNameFontPref = installed_font_app.getString(error, "empty");
            String hPackageNameTTSPref = installed_tts_app.getString(error, "empty");

            if (!hPackageNameClockPref.equals("empty")) {
                PMJSONReceiver.getInstance().removeWgtData(deviceId,hPackageNameClockPref,false);
                PMJSONReceiver.getInstance().updateAppListOnUninstalled(7,error, 1,deviceId);
            }else if (!hPackageNameWappPref.equals("empty")) {
                PMJSONReceiver.getInstance().removeWgtData(deviceId,hPackageNameWappPref,false);
                PMJSONReceiver.getInstance().updateAppListOnUninstalled(7,error, 2,deviceId);
            }else if (!hPackageNameFontPref.equals("empty")) {
                PMJSONReceiver.getInstance().removeWgtData(deviceId,hPackageNameFontPref,false);
                PMJSONReceiver.getInstance().updateAppListOnUninstalled(7, error, 3, deviceId);
            }else if (!hPackageNameTTSPref.equals("empty")) {
                PMJSONReceiver.getInstance().removeWgtData(deviceId,hPackageNameTTSPref,false);
                PMJSONReceiver.getInstance().updateAppListOnUninstalled(7,error, 4,deviceId);
            }

            // wgt-only data for the package is removed even when no preference file held it.
            final IPackageManager iPackageManager = CommonUtils.getPackageManager(deviceId);
            if (iPackageManager != null) {
                boolean result = iPackageManager.removeWgtOnlyAppData(error);
                Log.i(TAG, "onWappsInstallFailed(), Removing wgtOnly data, result = " + result);
            }else{
                Log.i(TAG, "onWappsInstallFailed(), PackageManager instance is null.");
            }
        }

        // Always called, so a failed install releases the waiting worker just as a result would.
        notifyAsyncTask();
    }

    /**
     * Plain holder filled from the clock list; PackageName and clockType are read in
     * doInBackground and isWatchApps.
     */
    private static class DetailedSetting {
        public String PackageName;
        public String settingFileName;
        public String appName;
        public String clockType;
    }

    /**
     * Linear scan of the watch face list by package name; a list that is still null gives false.
     */
    private boolean isWatchApps(String packageName) {
        boolean isWatchApps = false;
        if (mReInstallWatchFaceList != null) {
            for (int i = 0; i < mReInstallWatchFaceList.size(); i++) {
                if (packageName.equals(mReInstallWatchFaceList.get(i).PackageName)) {
                    isWatchApps = true;
                    break;
                }
            }
        }
        return isWatchApps;
    }

    /**
     * Implemented by the task's mInstallListener and handed to InstallationQueue, which reports
     * download failures and missing download URLs through it.
     */
    public interface RestoreInstallListener {
        void downloadResult(String fromWhereStr, int result, int error);

        void downloadUrlResult(String packageName, boolean downloadUrlExists);
    }
}
