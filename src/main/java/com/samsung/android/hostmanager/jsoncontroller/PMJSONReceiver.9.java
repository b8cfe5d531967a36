package com.samsung.android.hostmanager.jsoncontroller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.ClockUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PMJSONReceiver implements JSONReceiver {
    private static final String TAG = "PM:" + PMJSONReceiver.class.getSimpleName();
    private Handler mInstallHandler = null;

    private boolean sInstallFileTransferFlag = false;

    /**
     * Re-requests installation on the wearable for every request id saved in
     * "dummy_apk_installed". Entries that cannot be sent are purged from the preferences, and
     * entries whose consumer file could not be built are left unchanged.
     */
    private void handleReservedAppInstallation(String deviceId) throws RemoteException {
        Log.d(TAG, "handleReservedAppInstallation()");
        SharedPreferences prefs_install = HMApplication.getAppContext().getSharedPreferences("dummy_apk_installed",
                Context.MODE_PRIVATE);
        // SharedPreferences forbids changing the set returned by getStringSet, so ids are dropped
        // from the copy below and the copy is written back.
        Set<String> set_install_origin = prefs_install.getStringSet("requestId", new HashSet<String>());
        Set<String> set_install_update = new HashSet<String>();
        for (String name : set_install_origin) {
            Log.d(TAG, "name: " + name + " in [set_origin] update to [set_update]");
            set_install_update.add(name);
        }

        IPackageManager manager = CommonUtils.getPackageManager(deviceId);
        int count = set_install_update.size();
        Log.d(TAG, "handleReservedAppInstallation(), dummy count = " + count);

        // With no pending ids no editor is opened and the preferences stay untouched.
        if (count > 0) {
            SharedPreferences.Editor editor = prefs_install.edit();
            // The loop walks the original set while removing from the copy, so removals never
            // disturb the iteration.
            for (String name : set_install_origin) {
                // A consumer file left over from an interrupted installation is deleted first
                String p_old_filepath = prefs_install.getString(name + "_filepath", "empty");
                if (!p_old_filepath.equals("empty")) {
                    Log.d(TAG, "Consumer file was not deleted as processDisconnected() was called before saving app data.");
                    File oldFile = new File(p_old_filepath);
                    if (oldFile.exists() && !oldFile.delete()) {
                        Log.d(TAG, "handleReservedAppInstallation(), Unable to delete previously used consumer file.");
                    }
                }

                String p_packagename = prefs_install.getString(name, "empty");
                String p_backup_filepath = prefs_install.getString(name + "_backup_filepath", "empty");
                String tempSignaturePath = null;
                String signatureFilePath;
                String consumerPath;
                // Without a package manager both paths stay null, so the request falls through to
                // the cleanup branch and is dropped.
                if (manager != null) {
                    String deviceType = manager.getDeviceType(deviceId);
                    consumerPath = manager.saveConsumerApp(deviceId, p_packagename, null);
                    signatureFilePath = manager.getSignatureFilePath(p_packagename, deviceType);
                    tempSignaturePath = manager.getTemporaryPath(deviceType, signatureFilePath, "signature.zip");
                } else {
                    Log.d(TAG, "handleReservedAppInstallation(), PackageManager instance is null.");
                    consumerPath = null;
                    signatureFilePath = null;
                }
                Log.d(TAG, "Signature file path for " + p_packagename + ": " + tempSignaturePath);

                if (manager != null && consumerPath != null) {
                    // wgt-in-apk case: the signature is packed together with the consumer file
                    if (tempSignaturePath != null) {
                        consumerPath = manager.saveCompressedConsumerApp(consumerPath, tempSignaturePath, 3);
                    } else {
                        Log.d(TAG, "Other than wgtInApk Installation case: " + p_packagename);
                    }
                    Log.d(TAG, "Consumer file path for " + p_packagename + ": " + consumerPath);
                    // A null result from the compression step leaves this id in the set with its
                    // preferences unchanged, so a later pass can retry it.
                    if (consumerPath != null) {
                        editor.remove(name + "_from");
                        // _from is forced to 2 before sending. processDisconnected reads the same
                        // key, defaults it to 2, and informs the app store only for 1.
                        editor.putInt(name + "_from", 2);
                        editor.remove(name + "_filepath");
                        // The path is stored so the file can be deleted on the next pass or on
                        // disconnect if this install is interrupted.
                        editor.putString(name + "_filepath", consumerPath);
                        requestInstallApkToWearable(name, deviceId, consumerPath, null, 2);
                    } else {
                        Log.d(TAG, "handleReservedAppInstallation(), Consumer path is null for requestId: " + name);
                    }
                } else {
                    Log.d(TAG, "dummy apk uninstalled before install watch-side installation, do nothing.");
                    set_install_update.remove(name);
                    // Besides the id-based keys, the entry keyed by the package name itself is
                    // removed too.
                    editor.remove(p_packagename);
                    editor.remove(name);
                    editor.remove(name + "_from");
                    editor.remove(name + "_filepath");
                    editor.remove(name + "_isNew");
                    editor.remove(name + "_master_app_name");
                    editor.remove(name + "_master_app_packagename");
                    editor.remove(name + "_master_app_deeplink");
                    editor.remove(name + "_backup_filepath");
                    if (signatureFilePath != null && !signatureFilePath.equals("empty")) {
                        editor.remove(name + "_signature_filepath");
                    }
                    if (!p_backup_filepath.equals("empty")) {
                        Log.d(TAG, "handleReservedAppInstallation() backupFilePath :" + p_backup_filepath);
                        editor.remove(name + "_backup_filepath");
                    }
                    // false selects removal of the signature data, not of the wgt.
                    removeWgtData(deviceId, p_packagename, false);
                    if (tempSignaturePath != null) {
                        File signatureFile = new File(tempSignaturePath);
                        if (signatureFile.exists() && !signatureFile.delete()) {
                            Log.d(TAG, "handleReservedAppInstallation(), Unable to delete temporary signature file.");
                        }
                    } else {
                        Log.d(TAG, "handleReservedAppInstallation(), No need to delete temporary signature file.");
                    }
                }
            }
            // Ids removed above disappear from "requestId"; all others are kept for later passes.
            editor.putStringSet("requestId", set_install_update);
            editor.apply();
        }
    }

    /**
     * removeWgt chooses between removing the wgt and removing the signature from Tizen data. A
     * missing package manager counts as "not deleted". The result is only logged.
     */
    public void removeWgtData(String deviceId, String packageName, boolean removeWgt) {
        Log.d(TAG, "removeWgtData(" + packageName + ", " + removeWgt + ")");
        IPackageManager manager = CommonUtils.getPackageManager(deviceId);
        boolean deleted;
        if (manager != null) {
            deleted = removeWgt ? manager.removeWgtFromTizenData(packageName)
                    : manager.removeSignFromTizenData(packageName);
        } else {
            Log.d(TAG, "PackageManager instance is null.");
            deleted = false;
        }
        if (deleted) {
            Log.d(TAG, "Tizen file deleted for " + packageName);
        } else {
            Log.d(TAG, "Fialed to delete tizen file for " + packageName);
        }
    }

    /**
     * Drops an uninstalled watchface from the clock list and the clock order. An unknown package
     * name returns before anything is changed.
     */
    private void handleWatchfaceUninstallSuccess(String packageName, String deviceId) {
        Log.i(TAG, "handleWatchfaceUninstallSuccess() - packageName : " + packageName + "deviceId : " + deviceId);
        SetupManager setupManager = ManagerUtils.getSetupMgr(deviceId);
        if (setupManager != null) {
            String clockListPath = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "clocklist.xml",
                    deviceId);
            try {
                ArrayList<ClocksSetup> clocksSetupList = setupManager.getClockSetupList();
                if (clocksSetupList == null) {
                    Log.e(TAG, "clocksSetupList is null!!!");
                    return;
                }
                ClocksSetup uninstalledClock = null;
                for (ClocksSetup setup : clocksSetupList) {
                    if (setup.getPackageName().equals(packageName)) {
                        uninstalledClock = setup;
                        break;
                    }
                }
                if (uninstalledClock == null) {
                    return;
                }
                ArrayList<ClocksOrderSetup> clocksOrderSetupList = setupManager.getClockOrderSetupList();
                // The order list is rewritten only when it has entries; an empty or null list is
                // left as is.
                if (clocksOrderSetupList != null && !clocksOrderSetupList.isEmpty()) {
                    setupManager.removeClocksOrderSetup(packageName);
                    setupManager.saveClocksOrderXML();
                }
                Log.d(TAG, "handleWatchfaceUninstallSuccess() - Remove watchface [" + uninstalledClock.getPackageName()
                        + "] from clocksSetupList.");
                // The in-memory list is changed first, then written to clocklist.xml, then handed
                // back to the setup manager.
                clocksSetupList.remove(uninstalledClock);
                ClockUtils.writeClocksListXML(clockListPath, clocksSetupList);
                setupManager.setChangedClockSetup(clocksSetupList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "setupManager is null!!!");
        }
    }

    /**
     * Every package still in "bside_uninstall_finish_checker" gets a new uninstall request for the
     * currently connected "Gear" device. The set itself is not cleared here.
     */
    private void handleReservedAppUninstallation(String deviceId) {
        Log.d(TAG, "handleReservedAppUninstallation()");
        Set<String> set = HMApplication.getAppContext()
                .getSharedPreferences("bside_uninstall_finish_checker", Context.MODE_PRIVATE)
                .getStringSet("packageName", new HashSet<String>());
        Log.d(TAG, "check reserved uninstallation count = " + set.size());
        if (set.size() > 0) {
            String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            for (String packageName : set) {
                Log.d(TAG, "sap connected again, try to uninstall " + packageName + " from B-device.");
                requestUninstallAppToWearable(connectedDeviceId, packageName, 0);
            }
        }
    }

    /**
     * Cleans up installs and uninstalls that were still pending when the connection dropped. It
     * then reports "disconnected" to the app store and to external listeners, whether or not
     * anything was pending.
     */
    public void processDisconnected(String deviceId) {
        Log.d(TAG, "processDisconnected(" + deviceId + ")");
        Context context = HMApplication.getAppContext();
        SharedPreferences prefs_install = context.getSharedPreferences("dummy_apk_installed",
                Context.MODE_PRIVATE);
        Set<String> set_install_origin = prefs_install.getStringSet("requestId", new HashSet<String>());
        Log.d(TAG, "processDisconnected(), Install dummy count = " + set_install_origin.size());

        String p_packagename = "";
        String p_signature_filepath = "";
        String p_backup_filepath = "";
        String p_filepath = "";
        int p_from = -1;
        String p_master_app_name = "";
        String p_master_app_packagename = "";
        String p_master_app_deeplink = "";
        // Per-device preference files are named with this model-name prefix.
        String wearablePrefix = PrefUtils.getPreferenceWithFilename(context, deviceId,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");

        if (set_install_origin.size() > 0) {
            Set<String> set_install_update = new HashSet<String>();
            Iterator<String> install_iterator = set_install_origin.iterator();
            while (install_iterator.hasNext()) {
                String name = install_iterator.next();
                Log.d(TAG, "processDisconnected()-->name: " + name + " in [set_origin] updating to [set_update]");
                set_install_update.add(name);
            }

            String p_updating_state = "";
            SharedPreferences.Editor editor = prefs_install.edit();
            Iterator<String> install_iterator2 = set_install_origin.iterator();
            while (install_iterator2.hasNext()) {
                String name = install_iterator2.next();

                // A missing _from reads as 2, which never triggers the app-store message below.
                p_from = prefs_install.getInt(name + "_from", 2);
                p_updating_state = prefs_install.getString(name, "empty");
                p_packagename = prefs_install.getString(name, "empty");
                p_master_app_name = prefs_install.getString(name + "_master_app_name", "empty");
                p_master_app_packagename = prefs_install.getString(name + "_master_app_packagename", "empty");
                p_master_app_deeplink = prefs_install.getString(name + "_master_app_deeplink", "empty");
                p_filepath = prefs_install.getString(name + "_filepath", "empty");
                p_signature_filepath = prefs_install.getString(name + "_signature_filepath", "empty");
                p_backup_filepath = prefs_install.getString(name + "_backup_filepath", "empty");

                boolean isWGTOnlyInstalled = false;
                boolean isProviderAppInstalled = false;

                // This will be true, if wgt-only case
                if (p_packagename.startsWith("http://yourdomain/")) {
                    isWGTOnlyInstalled = true;
                }

                // A provider app installed on the phone marks the wgt-in-apk case. This takes
                // precedence even when the wgt-only prefix matches.
                if (CommonUtils.isInstalledApplication(context, p_packagename)) {
                    // This will be true for wgt-in-apk-case
                    isProviderAppInstalled = true;
                }

                Log.d(TAG, "processDisconnected()-->sInstallFileTransferFlag = " + sInstallFileTransferFlag);

                Log.d(TAG, "processDisconnected()-->isWGTOnlyInstalled = " + isWGTOnlyInstalled +  "isProviderAppInstalled="+ isProviderAppInstalled);

                if (isWGTOnlyInstalled && (!isProviderAppInstalled)) {
                    Log.d(TAG, "wgt-only case while SAP/BT disconnected and installation request: from = " + p_from);
                    // When the transfer flag is set, three messages are posted to the same handler
                    // in this order. Otherwise a single 1983 message with -1002 is posted.
                    if(sInstallFileTransferFlag) {
                        Log.d(TAG, "wgt-only case while SAP/BT disconnected after consumer was sent to B side");
                        if(mInstallHandler != null) {
                            Log.d(TAG, "wgt-only - Informing app store  where consumer file was sent.");
                            Message msg = mInstallHandler.obtainMessage(1987);
                            Bundle bundle = new Bundle();
                            bundle.putString("hPackageName", name);
                            bundle.putString("filePath", p_filepath);
                            msg.setData(bundle);
                            msg.sendToTarget();

                            msg = mInstallHandler.obtainMessage(1982);
                            bundle = new Bundle();
                            bundle.putString("hPackageName", name);
                            bundle.putInt("state", 1);
                            msg.setData(bundle);
                            mInstallHandler.sendMessage(msg);

                            msg = mInstallHandler.obtainMessage(1981);
                            bundle = new Bundle();
                            bundle.putString("hPackageName", name);
                            bundle.putInt("returnCode", 1);
                            msg.setData(bundle);
                            mInstallHandler.sendMessage(msg);
                        } else {
                            Log.d(TAG, "Unable to inform SamsungApps client regarding connection lost and file has been sent.");
                        }
                    } else {
                        Log.d(TAG, "wgt-only case while SAP/BT disconnected before consumer was sent to B side");
                        if (mInstallHandler != null) {
                            Log.d(TAG, "wgt-only - Informing app store where consumer file was not sent yet.");
                            Message msg = mInstallHandler
                                    .obtainMessage(1983, -1002, -1);
                            msg.sendToTarget();

                        } else {
                            Log.d(TAG, "Unable to inform SamsungApps client regarding file could not be sent due to connection lost.");
                        }
                    }

                    editor.remove(name); // <packagename, updating state>
                    editor.remove(p_packagename);
                    editor.remove(name + "_from");
                    editor.remove(name + "_isNew");
                    editor.remove(name + "_master_app_name");
                    editor.remove(name + "_master_app_packagename");
                    editor.remove(name + "_master_app_deeplink");
                    editor.remove(name + "_filepath");
                    if (!p_signature_filepath.equals("empty")) {
                        editor.remove(name + "_signature_filepath");
                    }
                    if (!p_backup_filepath.equals("empty")) {
                        editor.remove(name + "_backup_filepath");
                    }
                    editor.apply();

                    SharedPreferences.Editor editorWgtOnlyInstalledInformation = HMApplication
                            .getAppContext()
                            .getSharedPreferences(wearablePrefix + "_bnr_installed_wgt_only_app",
                                    Context.MODE_PRIVATE).edit();
                    // The wgt-only record kept per device also loses its deep-link skip marker.
                    editorWgtOnlyInstalledInformation.remove(name + "_skipDeepLink");
                    editorWgtOnlyInstalledInformation.apply();

                } else if (isProviderAppInstalled) {
                    Log.d(TAG, "wgt-in-apk case while SAP/BT disconnected and installation request: from = " + p_from);
                    boolean isNeedToNotifyUser = true;
                    // A request with _from == 1 is reported to the app store, and the user
                    // notification is then skipped. Without a handler the user is still notified.
                    if (p_from == 1) {
                        if (mInstallHandler != null) {
                            Log.d(TAG, "wgt-in-apk - Informing app store where SAP/BT disconnected after consumer file was sent.");
                            Message msg = mInstallHandler
                                    .obtainMessage(1983, -1002, -1);
                            msg.sendToTarget();
                            isNeedToNotifyUser = false;
                        } else {
                            Log.d(TAG, "Unable to inform SamsungApps client regarding file could not be sent due to connection lost.");
                        }
                    }

                    Log.d(TAG, "processDisconnected()-->isNeedToNotifyUser = " + isNeedToNotifyUser);
                    // The notification is sent only when no file transfer was flagged and the app
                    // store was not told.
                    if(!sInstallFileTransferFlag && isNeedToNotifyUser) {
                        // A missing _isNew counts as a new install, so the "install failed" text
                        // is the default.
                        boolean newInstall = prefs_install.getBoolean(name + "_isNew", true);

                        String notiMessage;
                        if (newInstall) {
                            notiMessage = context.getString(R.string.install_fail_dueto_connection_lost);
                        } else {
                            notiMessage = context.getString(R.string.update_fail_dueto_connection_lost);
                        }
                        Log.d(TAG, "Show disconnect notification: " + notiMessage);
                        Bundle bundle = new Bundle();
                        bundle.putString("notiMessage", notiMessage);
                        String action = "com.samsung.android.gear2plugin.ACTION_INSTALL_FAIL_CONNECTION_LOST";
                        Intent intent = new Intent(action);
                        intent.putExtras(bundle);
                        BroadcastHelper.sendBroadcast(context, intent);
                    }
                    // Remove apk file

                    String value = prefs_install.getString(name + "_filepath", "empty");
                    Log.d(TAG, "Installation failed due to sap disconnected, filePath = " + value);
                    File f = new File(value);
                    if (f.exists()) {
                        if (f.delete()) {
                            Log.d(TAG, value + " deleted.");
                        } else {
                            Log.d(TAG, value + " could not be deleted.");
                        }
                    }

                } else {
                    // Requests of neither type are only logged; their _filepath is still removed
                    // below.
                    Log.d(TAG, "processDisconnected(), Invalid app type installation.");
                }

                // Runs for every request, so handleReservedAppInstallation finds no leftover file
                // path for these ids.
                editor.remove(name + "_filepath");
            }

            editor.putStringSet("packageName", set_install_update);
            editor.apply();
        }

        /* get PackageManager instance */
        IPackageManager manager = CommonUtils.getPackageManager(deviceId);

        if (manager != null) {
            // Called on every disconnect, whether or not any install was pending.
            manager.autoUpdateInstallResponse("", 0, 2);
        }

        SharedPreferences prefs = HMApplication.getAppContext().getSharedPreferences("bside_uninstall_finish_checker",
                Context.MODE_PRIVATE);
        Set<String> set = prefs.getStringSet("packageName", new HashSet<String>());
        Log.d(TAG, "processDisconnected(), bside_uninstall_finish_checker count = " + set.size());

        // A non-empty set means uninstalls requested on the wearable side have not finished.
        if (set.size() > 0) {
            if(mInstallHandler != null ) {
                mInstallHandler.obtainMessage(2502, -1002, -1).sendToTarget();
            } else {
                Log.d(TAG, "Unable to inform SamsungApps client regarding Uninstall request not be sent due to connection lost.");
            }

            try {
                // Blocks the caller for half a second after the message is posted and before any
                // uninstall screen is launched. An interrupt only cuts the pause short.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            final String ERROR_DATA_NOT_FOUND = "empty";

            SharedPreferences prefsUninstall = HMApplication.getAppContext()
                    .getSharedPreferences("uninstall_from_where",
                            Context.MODE_PRIVATE);

            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                String requestId = iterator.next();

                // A missing entry reads as 0, which hits the default branch and leaves no provider
                // to uninstall.
                int from = prefsUninstall.getInt(requestId, 0);
                String providerName = ERROR_DATA_NOT_FOUND;

                // Find the provider package by the client that requested the uninstallation
                switch (from) {
                    // Each requester value selects the per-device preference file that maps the
                    // request id to its provider package.
                    case 2:
                        providerName = HMApplication.getAppContext()
                                .getSharedPreferences(wearablePrefix + "_bnr_installed_clock_app",
                                        Context.MODE_PRIVATE)
                                .getString(requestId, ERROR_DATA_NOT_FOUND);
                        Log.d(TAG, "processDisconnected(), check pref installed_clock_app " + providerName);
                        break;
                    case 3:
                        providerName = HMApplication.getAppContext()
                                .getSharedPreferences(wearablePrefix + "_bnr_installed_wapp_app",
                                        Context.MODE_PRIVATE)
                                .getString(requestId, ERROR_DATA_NOT_FOUND);
                        Log.d(TAG, "processDisconnected(), check pref installed_wapp_app " + providerName);
                        break;
                    case 4:
                        providerName = HMApplication.getAppContext()
                                .getSharedPreferences(wearablePrefix + "_bnr_installed_font_app", Context.MODE_PRIVATE)
                                .getString(requestId, ERROR_DATA_NOT_FOUND);
                        Log.d(TAG, "processDisconnected(), check pref installed_font_app " + providerName);
                        break;
                    case 5:
                        providerName = HMApplication.getAppContext()
                                .getSharedPreferences(wearablePrefix + "_bnr_installed_tts_app", Context.MODE_PRIVATE)
                                .getString(requestId, ERROR_DATA_NOT_FOUND);
                        Log.d(TAG, "processDisconnected(), check pref installed_tts_app " + providerName);
                        break;
                    case 6:
                        providerName = HMApplication.getAppContext()
                                .getSharedPreferences(wearablePrefix + "_bnr_installed_ime_app", Context.MODE_PRIVATE)
                                .getString(requestId, ERROR_DATA_NOT_FOUND);
                        Log.d(TAG, "processDisconnected(), check pref installed_ime_app " + providerName);
                        break;
                    default:
                        Log.d(TAG, "No need to find provider packageName for app " + requestId);
                        break;
                }

                // Do not uninstall the provider app of a wgt-only app unless its preload type requires it.
                SharedPreferences wgtOnlyInstalledInformation = HMApplication.getAppContext()
                        .getSharedPreferences(wearablePrefix + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
                // A request counts as wgt-only only when an _appId is stored for it.
                boolean isWGTOnlyInstalled = !wgtOnlyInstalledInformation.getString(requestId + "_appId",
                        ERROR_DATA_NOT_FOUND).equals(ERROR_DATA_NOT_FOUND);
                int preloadType = wgtOnlyInstalledInformation.getInt(requestId + "_preload", -1);
                // Only these preload types require the provider to be removed as well. A missing
                // value (-1) does not.
                boolean isNeedToUninstallProvider = (preloadType == 6 ||
                        preloadType == 3 ||
                        preloadType == 5 ||
                        preloadType == 7);
                Log.d(TAG, "processDisconnected(), isNeedToUninstallProvider = " + isNeedToUninstallProvider);

                // Providers of non-wgt-only apps always get the uninstall screen. Wgt-only
                // providers get it only for the preload types above.
                if (isWGTOnlyInstalled == false || isNeedToUninstallProvider) {
                    if (providerName.equals(ERROR_DATA_NOT_FOUND) == false) {
                        Log.d(TAG,
                                "processDisconnected(), uninstalling provider app: " + providerName + " (by launching uninstall intent)");

                        Uri packageURI = Uri.parse("package:" + providerName);
                        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                        // Required because the activity is started from the application context,
                        // not from an activity.
                        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            // ACTION_DELETE opens the system uninstall confirmation; nothing is
                            // removed without the user. A missing handler is only printed.
                            HMApplication.getAppContext().startActivity(uninstallIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.d(TAG, "processDisconnected(), invalid hPackageName during uninstallation.");
                    }
                }
            }
        }

        sendConnectionInfoToAppstore(HMApplication.getAppContext(), deviceId, "disconnected");
        sendConnectionInfoToExternal(HMApplication.getAppContext(), deviceId, "disconnected");
    }

}
