/*
 * Serves the host-side binder interface for wearable management as one lazily created instance per
 * process. Most calls are passed on to one of three places: the device managers from
 * WearableDeviceFactory and ManagerUtils, PMJSONReceiver for install, uninstall and companion-app
 * requests, or a HostManager injected through setmHostManager. The constructor hands a main-looper
 * Handler to PMJSONReceiver. Messages 9 and 11 on that handler run the uninstall bookkeeping: find
 * which installed-app preference file holds the package, remove its entries on success, consume
 * the request source stored in "uninstall_from_where", and report a result code to the device's
 * IPackageManager. Two fields carry state from binder calls into the handler: isFromAppStore, set
 * by uninstallAppToWearable, and UIUpdateRequired, taken from each message.
 */
package com.samsung.android.hostmanager.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.widget.Toast;

import com.samsung.android.app.watchmanager.plugin.libfactory.pm.PackageInstallerFactory;
import com.samsung.android.app.watchmanager.plugin.libinterface.pm.OnstatusReturned;
import com.samsung.android.app.watchmanager.plugin.libinterface.pm.PackageInstallerInterface;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.BackupInfo;
import com.samsung.android.hostmanager.aidl.ConnectionManagerDeviceInfo;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.ICHostManagerInterface;
import com.samsung.android.hostmanager.aidl.ICHostManagerListener;
import com.samsung.android.hostmanager.aidl.NotificationInfo;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableRamCleanedInfo;
import com.samsung.android.hostmanager.aidl.WearableRamUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableSmartManagerInfo;
import com.samsung.android.hostmanager.aidl.WearableStatusInfo;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsoncontroller.PMJSONReceiver;
import com.samsung.android.hostmanager.manager.DeviceManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.model.CompanionApplication;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Get it through getInstance and call setmHostManager before relying on the delegating methods.
 * Until then they return null, 0 or -1, or only log, and getNotificationInfo dereferences the
 * manager directly.
 */
public class ICHostManager extends ICHostManagerInterface.Stub {

    /**
     * Created on the first getInstance call and then shared by every caller in the process.
     */
    private static ICHostManager mICHostManager = null;

    private static final String TAG = "ICHostManager";
    /**
     * Second tag used for the package-manager traces, logged next to TAG.
     */
    private static final String PM_TAG = "GearPackageManager";

    /**
     * Injected by setmHostManager and null until then. Each delegating method below checks it,
     * except getNotificationInfo.
     */
    private HostManager mHostManager;

    /**
     * Used for preferences, toasts and the package installer. It starts as HMApplication's context
     * and can be replaced through init.
     */
    private Context mContext;

    /**
     * Holds whatever listener was passed to registerListener last.
     */
    private ICHostManagerListener mICHostManagerListener;

    /**
     * mHMHandler is a field initializer, so it already exists when this body runs and can be
     * handed to PMJSONReceiver here.
     */
    private ICHostManager() {
        mContext = HMApplication.getAppContext();
        PMJSONReceiver.getInstance().setListenerICHM(mHMHandler);
    }

    /**
     * The constructor takes HMApplication's context, which only the main process has; a process
     * that starts the binders without it hands its own context in here.
     */
    public void init(Context context) {
        // The handler reads mContext when each message is handled, so this affects messages
        // already queued but not yet processed.
        mContext = context;
    }

    /**
     * The instance is created on the first call only. The pid and tid are logged on every call,
     * showing which process and thread reached the singleton.
     */
    public static ICHostManager getInstance() {
        if (mICHostManager == null) {
            mICHostManager = new ICHostManager();
            Log.d(TAG, "ICHostManager, getInstance processId:" + Process.myPid());
            Log.d(TAG, "ICHostManager getInstance threadId: " + Process.myTid());
        }
        Log.d(TAG, "ICHostManager, getInstance processId:" + Process.myPid());
        Log.d(TAG, "ICHostManager getInstance threadId: " + Process.myTid());
        Log.d(TAG, "value mICHostManager:  " + mICHostManager);
        return mICHostManager;
    }

    /**
     * Replaces any HostManager set earlier. Every later delegating call goes to the new one.
     */
    public void setmHostManager(HostManager mHostManager) {
        this.mHostManager = mHostManager;
    }

    @Override
    public boolean registerListener(ICHostManagerListener listener) {
        // Overwrites any earlier listener, and the call always returns true.
        mICHostManagerListener = listener;
        return true;

    }

    /**
     * Set from the "UIUpdateRequired" extra of each message 9 or 11 and cleared once a result is
     * sent. In case 9 it is read inside the uninstall callback, so a later message can change it
     * before that callback fires.
     */
    boolean UIUpdateRequired;
    /**
     * Set by uninstallAppToWearable and cleared by the handler after an app-store result is
     * remapped or sent. It is a single flag, so it reflects the most recent uninstall request, not
     * a particular package.
     */
    private boolean isFromAppStore = false;
    /**
     * Bound to the main looper, so every message, including the toast in case 8, is handled on the
     * main thread whichever thread posted it.
     */
    private final Handler mHMHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(TAG, "handleMessage msg: " + msg.what);

            // The connected device id and its model name are looked up again for each message. The
            // model name prefixes the installed-app preference file names read in both uninstall
            // cases.
            String mWearableType = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            String mModelName = PrefUtils.getPreferenceWithFilename(mContext, mWearableType, "bnr_wearableinfoforsamsungapps", "MODELNAME");
            // May be null. Case 11 sends its results only when it is not.
            final IPackageManager pm = CommonUtils.getPackageManager(mWearableType);
            switch (msg.what) {
                // Shows a toast only when CommonUtils.DEBUGGABLE() is true. Any exception from it
                // is swallowed so the handler keeps running.
                case 8: {
                    try {
                        if (CommonUtils.DEBUGGABLE()) {
                            Toast.makeText(mContext, "File Receive completed", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                    }

                }
                break;

                // Uninstalls a package on this phone through the package installer, then does the
                // preference and app-list bookkeeping in the status callback.
                case 9: {
                    final String hPackageName;

                    hPackageName = msg.getData().getString("packagename");
                    // Stored in the field, not a local, so the callback below sees whatever value
                    // the field holds when it fires.
                    UIUpdateRequired = msg.getData().getBoolean("UIUpdateRequired");
                    Log.d(TAG, "case MESSAGE_UNINSTALL_PROVIDER_APP UIUpdateRequired" + UIUpdateRequired);
                    try {
                        // The string "empty" is the marker for no package, and it is checked
                        // before the installer is created.
                        if (!hPackageName.equals("empty")) {
                            Log.d(TAG, "Start uninstalling provider app: " + hPackageName);
                            PackageInstallerInterface pinterface = PackageInstallerFactory.get(mContext);
                            // The callback is registered before uninstallPackage runs so that the
                            // status of this uninstall reaches it.
                            pinterface.SetOnStatusReturned(new OnstatusReturned() {

                                @Override
                                public void packageInstalled(String packageName, int returnCode) {

                                }

                                @Override
                                public void packageUninstalled(String packageName, int returnCode) {
                                    Log.d(TAG, "packageUninstalled() silent uninstaled H.apk, package name = " + packageName + ", returnCode = "
                                            + returnCode);
                                    // Everything here runs when the installer reports back. The
                                    // preferences are read at that moment, and the package manager
                                    // and model name are looked up again for the captured device
                                    // type.
                                    final IPackageManager hpm = CommonUtils.getPackageManager(mWearableType);
                                    String mModelName = PrefUtils.getPreferenceWithFilename(
                                            mContext, mWearableType, "bnr_wearableinfoforsamsungapps", "MODELNAME");
                                    SharedPreferences mPrefClock = mContext.getSharedPreferences(mModelName + "_bnr_installed_clock_app", Context.MODE_PRIVATE);
                                    SharedPreferences mPrefWapp = mContext.getSharedPreferences(mModelName + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
                                    SharedPreferences mPrefFont = mContext.getSharedPreferences(mModelName + "_bnr_installed_font_app", Context.MODE_PRIVATE);
                                    SharedPreferences mPrefS = mContext.getSharedPreferences(mModelName + "_bnr_installed_tts_app", Context.MODE_PRIVATE);
                                    SharedPreferences mPrefIme = mContext.getSharedPreferences(mModelName + "_bnr_installed_ime_app", Context.MODE_PRIVATE);
                                    // Each installed-app file maps a package name to an app id,
                                    // with "empty" meaning no entry. The first file with a hit
                                    // sets packageType 1 to 5, in the order clock, wapp, font,
                                    // tts, ime.
                                    String tmpActId = mPrefClock.getString(packageName, "empty");
                                    String tmpWappActId = mPrefWapp.getString(packageName, "empty");
                                    String tmpFontId = mPrefFont.getString(packageName, "empty");
                                    String tmpTTSId = mPrefS.getString(packageName, "empty");
                                    String tmpIMEId = mPrefIme.getString(packageName, "empty");
                                    String bActivityId = "empty";

                                    int packageType = 0;
                                    SharedPreferences appSharedPref = mPrefClock;
                                    // For example, if only the font file maps this package to
                                    // "f7", bActivityId becomes "f7", appSharedPref the font file
                                    // and packageType 3. With no hit at all, bActivityId stays
                                    // "empty", appSharedPref is null and packageType stays 0.
                                    if (!tmpActId.equals("empty")) {
                                        bActivityId = tmpActId;
                                        packageType = 1;
                                    } else if (!tmpWappActId.equals("empty")) {
                                        bActivityId = tmpWappActId;
                                        appSharedPref = mPrefWapp;
                                        packageType = 2;
                                    } else if (!tmpFontId.equals("empty")) {
                                        bActivityId = tmpFontId;
                                        appSharedPref = mPrefFont;
                                        packageType = 3;
                                    } else if (!tmpTTSId.equals("empty")) {
                                        bActivityId = tmpTTSId;
                                        appSharedPref = mPrefS;
                                        packageType = 4;
                                    } else if (!tmpIMEId.equals("empty")) {
                                        bActivityId = tmpIMEId;
                                        appSharedPref = mPrefIme;
                                        packageType = 5;
                                    } else {
                                        appSharedPref = null;
                                    }

                                    // Here the request source is keyed by app id. It is read and
                                    // then removed, so it is used once, and a later result for the
                                    // same id reads the default 0.
                                    SharedPreferences mPrefUninstall = mContext.getSharedPreferences("uninstall_from_where", Context.MODE_PRIVATE);
                                    int uninstallRequestType = mPrefUninstall.getInt(bActivityId, 0);
                                    Editor mEditor = mPrefUninstall.edit();
                                    mEditor.remove(bActivityId);
                                    mEditor.apply();

                                    // fall back to the menu the uninstall was requested from
                                    if (packageType == 0) {
                                        // Request types 2 to 6 map back to package types 1 to 5,
                                        // the reverse of the mapping used before sending. Types 0,
                                        // 1 and any other value leave packageType at 0.
                                        if (uninstallRequestType == 2) {
                                            packageType = 1;
                                        } else if (uninstallRequestType == 3) {
                                            packageType = 2;
                                        } else if (uninstallRequestType == 4) {
                                            packageType = 3;
                                        } else if (uninstallRequestType == 5) {
                                            packageType = 4;
                                        } else if (uninstallRequestType == 6) {
                                            packageType = 5;
                                        } else {
                                            Log.d(TAG, "package uninstall req source can't be determined");
                                        }
                                    }
                                    // Sources 0 and 1 count as not coming from the UI; every other
                                    // stored value does.
                                    boolean isRequestFromUI = (uninstallRequestType != 0
                                            && uninstallRequestType != 1);
                                    boolean bUninstallFinishCompleted = false;
                                    int uiResult;
                                    // Only return code 1 cleans up the preferences and can mark
                                    // the uninstall finished. Any other code gives uiResult 1 and
                                    // keeps every entry.
                                    if (returnCode == 1) {
                                        if (appSharedPref != null && !bActivityId.equals("empty")) {
                                            Log.d(TAG, "Case MESSAGE_UNINSTALL_PROVIDER_APP: removing entries from shared pref for app: " + bActivityId);
                                            Editor editor = appSharedPref.edit();
                                            editor.remove(bActivityId);
                                            editor.remove(packageName);
                                            // Master-app keys are looked up through the wapp file
                                            // by app id. Their removals share appSharedPref's
                                            // editor with the app's own two keys and take effect
                                            // in one apply call.
                                            String pName = mPrefWapp.getString(bActivityId + "_master_app_packagename", "empty");
                                            if (!pName.equals("empty")) {
                                                editor.remove(bActivityId + "_master_app_name");
                                                editor.remove(bActivityId + "_slave_app_name");
                                                editor.remove(bActivityId + "_master_app_packagename");
                                                editor.remove(bActivityId + "_master_app_deeplink");
                                                editor.remove(pName + "_consumer_packagename");
                                            }
                                            editor.apply();
                                        } else {
                                            Log.d(TAG, "Case MESSAGE_UNINSTALL_PROVIDER: no entry was found in shared pref for app: " + bActivityId);
                                        }
                                        // The finish checker is a string set under "packageName",
                                        // searched here by app id. A hit gives uiResult 3,
                                        // otherwise 0, and a missing set counts as empty.
                                        SharedPreferences prefs = mContext.getSharedPreferences("bside_uninstall_finish_checker", Context.MODE_PRIVATE);
                                        Set<String> packagesName = prefs.getStringSet("packageName", new HashSet<String>());
                                        bUninstallFinishCompleted = packagesName.contains(bActivityId);
                                        Log.d(TAG, "Case MESSAGE_UNINSTALL_WGT_ONLY_RESULT: isSapDisconnected = " + bUninstallFinishCompleted);
                                        uiResult = bUninstallFinishCompleted ? 3 : 0;
                                    } else {
                                        Log.d(TAG, "is this case exist??");
                                        uiResult = 1;
                                        // A return code other than 1 does not count as finished, so
                                        // the app list entry is kept on this path.
                                        bUninstallFinishCompleted = false;
                                    }
                                    // The app list is updated only when the finish checker held
                                    // the id. A failure there is printed and does not stop the
                                    // result being reported.
                                    if (bUninstallFinishCompleted) {
                                        Log.d(TAG, "Case MESSAGE_UNINSTALL_WGT_ONLY_RESULT: removing app entry from applist.xml");
                                        //update applist.xml for provider app uninstallation
                                        try {
                                            PMJSONReceiver.getInstance().updateAppListOnUninstalled(uninstallRequestType, bActivityId,
                                                    packageType, mWearableType);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // A result goes out when the request came from the UI or the
                                    // return code was not 1, and only while UIUpdateRequired is
                                    // still true when the callback runs.
                                    if ((isRequestFromUI || uiResult == 1) && UIUpdateRequired) {
                                        // With no stored source, the source is rebuilt from
                                        // packageType (1 gives 2, up to 5 gives 6). packageType 0
                                        // gives -1, which suppresses the send.
                                        if (uninstallRequestType == 0) {
                                            Log.d(TAG, "Case MESSAGE_UNINSTALL_PROVIDER_RESULT: need to get exact app menu (e.g. HMClocks, HMWapps, HMFonts etc.) to update respective UI");
                                            if (packageType == 1) { //clocks
                                                uninstallRequestType = 2;
                                            } else if (packageType == 2) {
                                                uninstallRequestType = 3;
                                            } else if (packageType == 3) {
                                                uninstallRequestType = 4;
                                            } else if (packageType == 4) {
                                                uninstallRequestType = 5;
                                            } else if (packageType == 5) {
                                                uninstallRequestType = 6;
                                            } else {
                                                uninstallRequestType = -1;
                                                Log.d(TAG, "uninstallRequestType is unknwon for wgtOnly app: " + bActivityId);
                                            }
                                        }

                                        if (uninstallRequestType != -1) {
                                            Log.d(TAG, "Case MESSAGE_UNINSTALL_PROVIDER_RESULT: need to send uninstall result to UI.");
                                            if (hpm != null) {
                                                Log.d(TAG, "Case MESSAGE_UNINSTALL_PROVIDER_RESULT: sending uninstallation result to UI.");
                                                // The app-store branch reports the package name and
                                                // clears isFromAppStore; the plugin branch reports
                                                // the app id instead.
                                                if (isFromAppStore) {
                                                    Log.d(TAG, "Case MESSAGE_UNINSTALL_PROVIDER_RESULT: sending uninstallation result to AppStore.");
                                                    hpm.onWearableAppUninstallResultReceived(mWearableType, packageName, uninstallRequestType, uiResult);
                                                    isFromAppStore = false;
                                                } else {
                                                    Log.d(TAG, "Case MESSAGE_UNINSTALL_PROVIDER_RESULT: sending uninstallation result to Plugin.");
                                                    hpm.onWearableAppUninstallResultReceived(mWearableType, bActivityId, uninstallRequestType, uiResult);
                                                }
                                                // Cleared only after a send, so a callback that
                                                // sends nothing leaves the field as it was.
                                                UIUpdateRequired = false;
                                            }
                                        }
                                    } else {
                                        Log.d(TAG, "Case MESSAGE_UNINSTALL_PROVIDER_RESULT: no need to send uninstall result to UI.");
                                    }
                                }
                            });
                            // Starts the uninstall. The outcome arrives later through the callback
                            // registered above, not as a return value.
                            pinterface.uninstallPackage(hPackageName);
                        } else {
                            Log.d(TAG, "hPackageName is empty, can't uninstall it");
                        }

                    } catch (IllegalArgumentException e) {
                        Log.d(TAG, "Uninstall failed for  " + hPackageName);
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        Log.d(TAG, "Uninstall failed for  " + hPackageName);
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        Log.d(TAG, "Uninstall failed for  " + hPackageName);
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        Log.d(TAG, "Uninstall failed for  " + hPackageName);
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        Log.d(TAG, "Uninstall failed for  " + hPackageName);
                        e.printStackTrace();
                    }
                }
                break;

                // Handles the result of an uninstall on the wearable. Unlike case 9, the package
                // name from the message is the key for the request source, the finish checker and
                // the master-app keys.
                case 11: {
                    String bpackageName = msg.getData().getString("packagename");
                    int bResultCode = msg.getData().getInt("resultcode");
                    // Taken from this message and, unlike case 9, not consulted before sending; it
                    // is only cleared afterwards.
                    UIUpdateRequired = msg.getData().getBoolean("UIUpdateRequired");
                    // A missing package name is only logged: no preference changes and no result
                    // is sent.
                    if (bpackageName != null) {
                        Log.d(TAG, "Uninstalled wgtOnly app: " + bpackageName + ", result code: " + bResultCode);
                        SharedPreferences mPrefUninstall = mContext.getSharedPreferences("uninstall_from_where", Context.MODE_PRIVATE);
                        // Read and then removed, so the stored source applies to a single result
                        // for this package.
                        int uninstallRequestType = mPrefUninstall.getInt(bpackageName, 0);
                        Editor mEditor = mPrefUninstall.edit();
                        mEditor.remove(bpackageName);
                        mEditor.apply();

                        int packageType = 0;
                        int uiResult;
                        boolean isRequestFromUI = (uninstallRequestType != 0 && uninstallRequestType != 1);

                        SharedPreferences mPrefClock = mContext.getSharedPreferences(mModelName + "_bnr_installed_clock_app", Context.MODE_PRIVATE);
                        SharedPreferences mPrefWapp = mContext.getSharedPreferences(mModelName + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
                        SharedPreferences mPrefFont = mContext.getSharedPreferences(mModelName + "_bnr_installed_font_app", Context.MODE_PRIVATE);
                        SharedPreferences mPrefS = mContext.getSharedPreferences(mModelName + "_bnr_installed_tts_app", Context.MODE_PRIVATE);
                        SharedPreferences mPrefIme = mContext.getSharedPreferences(mModelName + "_bnr_installed_ime_app", Context.MODE_PRIVATE);

                        String tmpActId = mPrefClock.getString(bpackageName, "empty");
                        String tmpWappActId = mPrefWapp.getString(bpackageName, "empty");
                        String tmpFontId = mPrefFont.getString(bpackageName, "empty");
                        String tmpTTSId = mPrefS.getString(bpackageName, "empty");
                        String tmpIMEId = mPrefIme.getString(bpackageName, "empty");

                        String bActivityId = "empty";
                        SharedPreferences mPref = mPrefClock;
                        //Check all the SPs to find a valid entry of the app whose package name is bpackageName
                        if (!tmpActId.equals("empty")) {
                            bActivityId = tmpActId;
                            packageType = 1;
                            mPref = mPrefClock;
                        } else if (!tmpWappActId.equals("empty")) {
                            bActivityId = tmpWappActId;
                            packageType = 2;
                            mPref = mPrefWapp;
                        } else if (!tmpFontId.equals("empty")) {
                            bActivityId = tmpFontId;
                            packageType = 3;
                            mPref = mPrefFont;
                        } else if (!tmpTTSId.equals("empty")) {
                            bActivityId = tmpTTSId;
                            packageType = 4;
                            mPref = mPrefS;
                        } else if (!tmpIMEId.equals("empty")) {
                            bActivityId = tmpIMEId;
                            packageType = 5;
                            mPref = mPrefIme;
                        } else {
                            // No file holds the package, so nothing is removed below and
                            // packageType can only come from the stored request source.
                            mPref = null;
                            Log.d(TAG, "No valid entry in any shared pref for wgtOnly app: " + bpackageName);
                            //fall back to the menu the uninstall was requested from
                            if (uninstallRequestType == 2) {
                                packageType = 1;
                            } else if (uninstallRequestType == 3) {
                                packageType = 2;
                            } else if (uninstallRequestType == 4) {
                                packageType = 3;
                            } else if (uninstallRequestType == 5) {
                                packageType = 4;
                            } else if (uninstallRequestType == 6) {
                                packageType = 5;
                            } else {
                                Log.d(TAG, "packageType can't be determined for wgtOnly app: " + bpackageName);
                            }
                        }
                        Log.d(TAG, "Case MESSAGE_UNINSTALL_WGT_ONLY_RESULT: isRequestFromUI = " + isRequestFromUI);
                        Log.d(TAG, "Case MESSAGE_UNINSTALL_WGT_ONLY_RESULT: packageType = " + packageType);
                        Log.d(TAG, "Case MESSAGE_UNINSTALL_WGT_ONLY_RESULT: appId = " + bActivityId);

                        String tempString;
                        boolean bUninstallFinishCompleted = false;
                        // Example: result code 1 for package "x", found only in the font file as
                        // "f7", no stored source, and "x" not in the finish checker. Then
                        // packageType is 3, "x" and "f7" are removed from the font file, and
                        // uiResult is 1. The branch below rebuilds the source as 4 and sends 1, or
                        // 0 when isFromAppStore is set.
                        if (bResultCode == 1) {
                            Log.d(TAG, "Uninstallation succeeded for wgtOnly app: " + bpackageName);
                            if (mPref != null && !bActivityId.equals("empty")) {
                                //Remove the data related to this uninstalled app from the sharedPreference
                                Log.d(TAG, "Case MESSAGE_UNINSTALL_WGT_ONLY_RESULT: removing entries from shared pref for app: " + bpackageName);
                                Editor editor = mPref.edit();
                                editor.remove(bpackageName);
                                editor.remove(bActivityId);
                                // Master-app keys are looked up in the wapp file by package name
                                // here. They are removed through mPref's editor together with the
                                // package's own keys in one apply call.
                                tempString = mPrefWapp.getString(bpackageName + "_master_app_packagename", "empty");
                                if (!tempString.equals("empty")) {
                                    editor.remove(bpackageName + "_master_app_name");
                                    editor.remove(bpackageName + "_slave_app_name");
                                    editor.remove(bpackageName + "_master_app_packagename");
                                    editor.remove(bpackageName + "_master_app_deeplink");
                                    editor.remove(tempString + "_consumer_packagename");
                                }
                                editor.apply();

                            } else {
                                Log.d(TAG, "Case MESSAGE_UNINSTALL_WGT_ONLY_RESULT: no entry was found in shared pref for app: " + bpackageName);
                            }
                            // Searched by package name. A hit gives uiResult 3; otherwise a
                            // successful uninstall reports 1.
                            SharedPreferences prefs = mContext.getSharedPreferences("bside_uninstall_finish_checker", Context.MODE_PRIVATE);
                            Set<String> packagesName = prefs.getStringSet("packageName", new HashSet<String>());
                            bUninstallFinishCompleted = packagesName.contains(bpackageName);
                            Log.d(TAG, "Case MESSAGE_UNINSTALL_WGT_ONLY_RESULT: isSapDisconnected = " + bUninstallFinishCompleted);
                            uiResult = bUninstallFinishCompleted ? 3 : 1;
                        } else {
                            // Any code other than 1 reports 2 and leaves every preference file
                            // unchanged.
                            uiResult = 2;
                            Log.d(TAG, "Uninstallation failed for wgtOnly app: " + bpackageName);
                        }

                        // The package leaves the app list only when the finish checker held it.
                        // Failures there are printed and ignored.
                        if (bUninstallFinishCompleted) {
                            Log.d(TAG, "Case MESSAGE_UNINSTALL_WGT_ONLY_RESULT: removing app entry from applist.xml");
                            //update applist.xml for provider app uninstallation
                            try {
                                PMJSONReceiver.getInstance().updateAppListOnUninstalled(uninstallRequestType, bpackageName, packageType,
                                        mWearableType);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Every successful result is reported. A failed one is reported here only
                        // when the stored source counts as coming from the UI.
                        if (isRequestFromUI || (bResultCode == 1)) {
                            // Same rebuild from packageType as in case 9: 1 gives 2, up to 5 gives
                            // 6, and 0 gives -1, which suppresses the send.
                            if (uninstallRequestType == 0) {
                                Log.d(TAG, "Case MESSAGE_UNINSTALL_WGT_ONLY_RESULT: need to get exact app menu (e.g. HMClocks, HMWapps, HMFonts etc.) to update respective UI");
                                if (packageType == 1) { //clocks
                                    uninstallRequestType = 2;
                                } else if (packageType == 2) {
                                    uninstallRequestType = 3;
                                } else if (packageType == 3) {
                                    uninstallRequestType = 4;
                                } else if (packageType == 4) {
                                    uninstallRequestType = 5;
                                } else if (packageType == 5) {
                                    uninstallRequestType = 6;
                                } else {
                                    uninstallRequestType = -1;
                                    Log.d(TAG, "uninstallRequestType is unknwon for wgtOnly app: " + bpackageName);
                                }
                            }

                            if (uninstallRequestType != -1) {
                                Log.d(TAG, "Case MESSAGE_UNINSTALL_WGT_ONLY_RESULT: need to send uninstall result to UI.");
                                if (pm != null) {
                                    Log.d(TAG, "Case MESSAGE_UNINSTALL_WGT_ONLY_RESULT: sending uninstallation result to UI.");
                                    // For the app store, uiResult 1 is sent as 0 and 2 as 1, and
                                    // the flag is cleared. A 3 is sent unchanged and the flag
                                    // stays set.
                                    if (isFromAppStore) {
                                        // remap the result for the app store
                                        if (uiResult == 1) {
                                            isFromAppStore = false;
                                            uiResult = 0;
                                        } else if (uiResult == 2) {
                                            isFromAppStore = false;
                                            uiResult = 1;
                                        }
                                        pm.onWearableAppUninstallResultReceived(mWearableType, bpackageName, uninstallRequestType, uiResult);
                                    } else {
                                        pm.onWearableAppUninstallResultReceived(mWearableType, bpackageName, uninstallRequestType, uiResult);
                                    }

                                    UIUpdateRequired = false;
                                }
                            }
                        } else {
                            Log.d(TAG, "Case MESSAGE_UNINSTALL_WGT_ONLY_RESULT: no need to send uninstall result to UI.");
                            // This branch is reached only for a failed result with source 0 or 1,
                            // so uiResult is always 2. It goes to the app store as 1; without the
                            // flag nothing is sent.
                            if (pm != null && isFromAppStore) {
                                // remap the result for the app store
                                if (uiResult == 1) {
                                    isFromAppStore = false;
                                    uiResult = 0;
                                } else if (uiResult == 2) {
                                    isFromAppStore = false;
                                    uiResult = 1;
                                }
                                pm.onWearableAppUninstallResultReceived(mWearableType, bpackageName, uninstallRequestType, uiResult);
                            }
                        }
                    } else {
                        Log.d(TAG, "Case MESSAGE_UNINSTALL_WGT_ONLY_RESULT: bpackageName is null.");
                    }
                }
                break;

                default:
                    break;
            }
        }
    };


    @Override
    public DeviceInfo getHostStatus() {
        Log.i(TAG, "ST::getHostStatus()");
        DeviceManager dm = WearableDeviceFactory.getInstance()
                .getDeviceManagerByType("Gear");
        DeviceInfo hostStatus = null;
        if (dm != null) {
            IStatusManager statusManager = dm.getStatusManager();
            if (statusManager != null) {
                hostStatus = statusManager.getHostStatus();
            }
        }
        return hostStatus;
    }

    @Override
    public ArrayList<DeviceInfo> getAllWearableStatus() {
        ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
        Map<String, DeviceManager> map = WearableDeviceFactory.getInstance()
                .getDeviceManagerList();
        if (map != null) {
            Log.d(TAG, "ST::getAllWearableStatus()::DeviceManager list size = " + map.size());
        }
        if (map != null && map.size() != 0) {
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Entry<String, DeviceManager> entry = (Entry<String, DeviceManager>) it.next();
                IStatusManager statusManager = entry.getValue().getStatusManager();
                DeviceInfo deviceInfo = null;
                if (statusManager != null) {
                    deviceInfo = statusManager.getWearableStatus();
                }
                if (deviceInfo != null) {
                    Log.d(TAG, "ST::getAllWearableStatus()::DeviceInfo added");
                    list.add(deviceInfo);
                } else {
                    Log.e(TAG,
                            "ST::getAllWearableStatus()::deviceInfo is null. deviceInfo not yet ready");
                }
            }
        }

        return list;
    }

    @Override
    public DeviceInfo getWearableStatus(String trId) {
        Log.d(TAG, "getWearableStatus deviceId : " + trId);
        DeviceInfo deviceInfo = null;
        try {
            deviceInfo = WearableDeviceFactory.getInstance()
                    .getDeviceManager(trId).getStatusManager().getWearableStatus();
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    @Override
    public void installApkToWearable(String deviceId, String hostFileFullPath,
                                     String packageName, String activityClassName, int from) {
        Log.d(TAG, "installApkToWearable");
        Log.d(PM_TAG, TAG + ": installApkToWearable(" + hostFileFullPath + ", " + packageName + ")");
        PMJSONReceiver.getInstance().requestInstallApkToWearable(deviceId, hostFileFullPath,
                packageName, activityClassName, from);
    }

    @Override
    public int executeAppInwearable(String deviceId, String packageName, String activityClassName) {
        Log.d(TAG, "installApkToWearable");
        Log.d(PM_TAG, TAG + ": installApkToWearable(" + packageName + ", " + activityClassName + ")");
        PMJSONReceiver.getInstance().requestExecuteApkToWearable(deviceId, packageName, activityClassName);
        return 1;
    }

    /**
     * Sends the same kind of request through PMJSONReceiver's forced Wi-Fi Direct path; nothing is
     * returned.
     */
    public void installAppViaForceWifiDirect(String deviceId, String packageName,
                                             String hostFileFullPath, int from){
        Log.d(TAG, "installAppViaForceWifiDirect");
        Log.d(PM_TAG, TAG + ": installAppViaForceWifiDirect(" + deviceId + ", " + packageName + ")");
        PMJSONReceiver.getInstance().installAppViaForceWifiDirect(deviceId,packageName,hostFileFullPath, from);
    }

    @Override
    public void connectMarket() {

    }

    /**
     * Logs through android.util.Log directly, then forwards the grant or denial for the given
     * permission.
     */
    public void sendPermissionForJSONRequest(String deviceId, String packageName, String permission, boolean permissionGranted) {
        android.util.Log.d(TAG, "sendPermissionForJSONRequest()");
        PMJSONReceiver.getInstance().requestsendPermissionForJSONRequest(deviceId, packageName,
                permission, permissionGranted);
    }

    @Override
    public void uninstallAppToWearable(String deviceId, String hostFileFullPath, int from, boolean appStore) {
        Log.d(TAG, "uninstallAppToWearable");
        Log.d(PM_TAG, TAG + ": uninstallAppToWearable(" + deviceId + ", " + hostFileFullPath + ",isfromAppStore:" +appStore+")");
        isFromAppStore = appStore;
        PMJSONReceiver.getInstance().requestUninstallAppToWearable(deviceId, hostFileFullPath, from);
    }

    @Override
    public boolean manageConnectionInfo(String action, int flag) {
        Log.d(TAG, "CM::manageConnectionInfo findPeers : deviceID = " + action);
        new SAPBinder().establish();
        return true;
    }

    /**
     * Only passes the handler to PMJSONReceiver; nothing in this class posts to it.
     */
    public void setInstallStatusHandler(Handler handler) {
        Log.d(TAG, "setInstallStatusHandler(aHMInstallStateHandler) called");
        PMJSONReceiver.getInstance().setCheckInstallStatusHandler(handler);
    }

    @Override
    public void cancelFileonSending(int transferId, String deviceId) {
        PMJSONReceiver.getInstance().cancelFileonSending(transferId, deviceId);
    }

    // Notification Sync Interfaces
    @Override
    public boolean isListCreated(String deviceId) {
        boolean flag = false;
        try {
            if (ManagerUtils.getNotificationManager(deviceId) != null
                    && ManagerUtils.getNotificationManager(deviceId).isListCreated()) {
                flag = true;
            }
        } catch (DeviceNotSupportedException e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    @Override
    public List<NotificationInfo> getNotificationInfo(int startIndex, String deviceId, int size) {
        String mConnectedDeviceID = mHostManager.getConnectedDeviceId();
        List<NotificationInfo> list = null;
        try {
            list = (ManagerUtils.getNotificationManager(mConnectedDeviceID)
                    .getNotificationInfo(startIndex, deviceId, size));
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public boolean getShowWhileWearingGear(String deviceId) {
        boolean flag = false;
        try {
            if (ManagerUtils.getNotificationManager(deviceId) != null
                    && ManagerUtils.getNotificationManager(deviceId).getShowWhileWearingGear(
                    deviceId)) {
                flag = true;
            }
        } catch (DeviceNotSupportedException e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    @Override
    public NotificationSettings getNotificationSettings(String deviceId) {
        NotificationSettings settings = null;
        try {
            settings = ManagerUtils.getNotificationManager(deviceId).getNotificationSettings();
        } catch (Exception e) {
            Log.e(TAG, "Exception while getNotificationSettings");
            e.printStackTrace();
        }
        return settings;
    }

    @Override
    public String getPackageName(String deviceID, int key) {
        try {
            return ManagerUtils.getNotificationManager(deviceID).getPackageName(deviceID, key);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return null;

    }

    @Override
    public List<String> getConnectedWearableDeviceID() throws RemoteException {
        ArrayList<String> fList = null;
        Log.d(TAG, "getConnectedWearableDeviceID()::mHostManager = " + mHostManager);
        if (mHostManager != null) {
            fList = new ArrayList<String>();
            ArrayList<ConnectionManagerDeviceInfo> list = mHostManager
                    .startGetConnectedWearableDevices();
            if (list != null) {
                for (ConnectionManagerDeviceInfo temp : list) {
                    if (temp == null || temp.getDeviceAddress() == null) {
                        continue;
                    }
                    fList.add(temp.getDeviceAddress());
                    Log.d(TAG, "getConnectedWearableDeviceID():: added : "
                            + temp.getDeviceAddress());
                }
            }
        }
        return fList;
    }

    /**
     * Passes the lookup to HostManager and gives null when none is set.
     */
    public String getDeviceNameByDeviceId(String deviceId) {
        Log.d(TAG, "getDeviceNameByDeviceId()::mHostManager = " + mHostManager);
        if (mHostManager != null) {
            return mHostManager.getDeviceNameByDeviceId(deviceId);
        }
        return null;
    }

    @Override
    public int getConnectedType(String deviceId) {
        if (mHostManager != null) {
            int connectedType = mHostManager.startGetConnectedWearableType(deviceId);
            Log.d(TAG, "getConnectedType()::btAddress = " + deviceId + "  conntectedType : "
                    + connectedType);
            return connectedType;
        } else {
            Log.d(TAG, "mHostManager is null.");
        }
        return -1;
    }

    public String getStringConnectedType(String deviceId) {
        // Answered by SAPHolder, so this works without a HostManager.
        return SAPHolder.getConnectedType(deviceId);
    }

    /**
     * Gives 0 when no HostManager is set.
     */
    public int getConnectedByDeviceID(String deviceId) {
        if (mHostManager != null) {
            int connectStatus = mHostManager.getConnectedByDeviceID(deviceId);
            Log.d(TAG, "getConnectedByDeviceID()::btAddress = " + deviceId + "  connectStatus : "
                    + connectStatus);
            return connectStatus;
        } else {
            Log.d(TAG, "mHostManager is null.");
        }
        return 0;
    }

    public String getPackageNameByDeviceID(String deviceId) {
        if (mHostManager != null) {
            // Passes this instance's context along, so a context set through init is the one used.
            String packageName = mHostManager.getPackageNameByDeviceID(deviceId, mContext);
            Log.d(TAG, "getPackageNameByDeviceID()::btAddress = " + deviceId + "  packageName : "
                    + packageName);
            return packageName;
        } else {
            Log.d(TAG, "mHostManager is null.");
        }
        return null;
    }

    /**
     * Forwards the install state; without a HostManager the call is only logged.
     */
    public void getSOSSolutionInstallstate(String peerDeviceId, int solutionPackageId, int state) {
        if (mHostManager != null) {
            Log.d(TAG, "getSOSSolutionInstallstate");
            mHostManager.getSOSSolutionInstallstate(peerDeviceId, solutionPackageId, state);
        } else {
            Log.d(TAG, "mHostManager is null.");
        }
    }

    public void restoreWearableAppData(BackupInfo bkInfo, String deviceId, String hfilePath,
                                       String packageName) {
    }

    public void requestBackupAgentInfo(String deviceId) {
    }

    public void requestBackupAgentInfo(String deviceId, String packageName) {
    }

    public void cloudBackup(String deviceId, int backUpMode, String hfileLocation, String wearableName,
                            String applicationName) throws RemoteException {
    }

    /**
     * getAppSize is read for the log before forwarding, so deviceStatusInfo must not be null while
     * a HostManager is set.
     */
    public void onWearableStatusInfo(WearableStatusInfo deviceStatusInfo) {
        if (mHostManager != null) {
            Log.d(TAG, "wearableStatusInfo.getAppSize()" + deviceStatusInfo.getAppSize());
            mHostManager.onWearableStatusInfo(deviceStatusInfo);
        } else {
            Log.d(TAG, "mHostManager is null.");
        }
    }

    /**
     * This forwarder and the three below follow one pattern: pass the info to HostManager, or only
     * log when none is set.
     */
    public void onWearableBatteryUsageInfo(WearableBatteryUsageInfo wearableBatteryUsageInfo) {
        if (mHostManager != null) {
            Log.d(TAG, "onWearableBatteryUsageInfo");
            mHostManager.onWearableBatteryUsageInfo(wearableBatteryUsageInfo);
        } else {
            Log.d(TAG, "mHostManager is null.");
        }
    }

    public void onWearableRamUsageInfo(WearableRamUsageInfo wearableRamUsageInfo) {
        if (mHostManager != null) {
            Log.d(TAG, "onWearableRamUsageInfo");
            mHostManager.onWearableRamUsageInfo(wearableRamUsageInfo);
        } else {
            Log.d(TAG, "mHostManager is null.");
        }
    }

    public void onWearableRamCleanedInfo(WearableRamCleanedInfo wearableRamCleanedInfo) {
        if (mHostManager != null) {
            Log.d(TAG, "onWearableRamCleanedInfo");
            mHostManager.onWearableRamCleanedInfo(wearableRamCleanedInfo);
        } else {
            Log.d(TAG, "mHostManager is null.");
        }
    }

    public void onWearableSmartManagerInfo(WearableSmartManagerInfo mWearableSmartManagerInfo) {
        if (mHostManager != null) {
            Log.d(TAG, "onWearableSmartManagerInfo");
            mHostManager.onWearableSmartManagerInfo(mWearableSmartManagerInfo);
        } else {
            Log.d(TAG, "mHostManager is null.");
        }
    }

    /**
     * Plays nothing and only logs when no HostManager is set.
     */
    public void playDisconnectSound() throws RemoteException {
        if (mHostManager != null) {
            mHostManager.playDisconnectSound();
        } else {
            Log.d(TAG, "mHostManager is null.");
        }
    }

    @Override
    public boolean isUltraPowerSavingMode(String param) throws RemoteException {
        return CommonUtils.isUltraPowerSavingMode();
    }

    /**
     * This and the connection queries below read SAPHolder directly and need no HostManager.
     */
    public boolean isSCSConnection(String deviceId) {
        return SAPHolder.isSCSConnection(deviceId);
    }

    public boolean isBTConnection(String address) {
        return SAPHolder.isBTConnection(address);
    }

    // Resets the ReadyForRestoreTimer of the given device
    public void resetReadyForRestoreTimer(String deviceId) {
        HMSAPProviderService.resetReadyForRestoreTimer(deviceId);
    }


    public boolean isGearFirstConnection(String deviceId) {
        return SAPHolder.isGearFirstConnection(deviceId);
    }

    /**
     * check is the first connection or not when connection is made.
     *
     * @param deviceId device ID
     * @return true or false
     */
    @Override
    public boolean isGearInitialed(String deviceId) {
        return SAPHolder.isGearInitialed(deviceId);
    }

    public int getTransportType(String deviceId) {
        return SAPHolder.getTransportType(deviceId);
    }

    @Override
    public void sendCompanionAppInfoToWearable(String deviceId, String packageName,
                                               String uniqueID, String manifestVersionName, String installPhase,
                                               String installResult, boolean placeOnTop) throws RemoteException {
    }

    /**
     * Sends one companion app through PMJSONReceiver; the overload below sends a whole list.
     */
    public void sendCompanionAppInfoToWearable(String deviceId, CompanionApplication app) {
        Log.d(TAG, "sendCompanionAppInfoToWearable.");
        PMJSONReceiver.getInstance().sendCompanionAppInfoToWearable(deviceId, app);
    }

    public void sendCompanionAppInfoToWearable(String deviceId, ArrayList<CompanionApplication> apps) {
        Log.d(TAG, "sendCompanionAppInfoToWearable.");
        PMJSONReceiver.getInstance().sendCompanionAppInfoToWearable(deviceId, apps);
    }

    /**
     * Forwards the web store app name to PMJSONReceiver.
     */
    public void setAppnameForWebstore(String appName) {
        Log.d(TAG, "setAppnameForWebstore() appName=" + appName);
        PMJSONReceiver.getInstance().setAppnameForWebstore(appName);
    }

    public void clearWebStoreInstalledAppNames() {
        Log.d(TAG, "clearWebStoreInstalledAppNames");
        PMJSONReceiver.getInstance().clearWebStoreInstalledAppNames();
    }

    /**
     * Reads the device's PREF_SETTING file through the application context, not mContext. Only a
     * case-insensitive "true" counts, so a missing value gives false.
     */
    public boolean getNumberSyncRegister(String deviceId) {
        boolean ret = false;
        String registered = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(),
                deviceId, GlobalConst.PREF_SETTING, GlobalConst.NUMBER_SYNC_REGISTER);
        ret = "true".equalsIgnoreCase(registered);
        Log.d(TAG, "getNumberSyncRegister() - state: " + ret);
        return ret;
    }

    /**
     * Same rule for NUMBER_SYNC_STATE: "TRUE" or "true" gives true, anything else false.
     */
    public boolean getNumberSyncOnOff(String deviceId) {
        boolean ret = false;
        String state = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId,
                GlobalConst.PREF_SETTING, GlobalConst.NUMBER_SYNC_STATE);
        ret = "true".equalsIgnoreCase(state);
        Log.d(TAG, "getNumberSyncOnOff() - state: " + ret);
        return ret;
    }

    /**
     * Same rule for GEAR_MODEM_STATE. The value comes from preferences alone, not from any
     * connection state.
     */
    public boolean getGearModemOnOff(String deviceId) {
        boolean ret = false;
        String state = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId,
                GlobalConst.PREF_SETTING, GlobalConst.GEAR_MODEM_STATE);
        ret = "true".equalsIgnoreCase(state);
        Log.d(TAG, "getNumberSyncOnOff() - state: " + ret);
        return ret;
    }
}
