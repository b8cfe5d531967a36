package com.samsung.android.hostmanager.jsoncontroller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Handles wearable app uninstall outcomes on the phone side. It clears stored per-device app data,
 * removes provider packages and reports results to mICHMHandler or the package manager.
 */
public class PMJSONReceiver implements JSONReceiver {
    private static final String TAG = "PM:" + PMJSONReceiver.class.getSimpleName();
    private Handler mICHMHandler;

    private void uninstallProviderAndUpdateUI(String packageName, boolean isWGTOnlyInstalled, boolean isNeedToUninstallProvider, String hPackageName, String deviceID, boolean UnInstall_Intiated_from_Gear, int fromwhere) {
        String tag = TAG;
        Log.i(tag, "uninstallProviderAndUpdateUI(packageName : " + packageName + ", isWGTOnlyInstalled : " + isWGTOnlyInstalled + ", isNeedToUninstallProvider :" + isNeedToUninstallProvider + ", hPackageName :" + hPackageName + ", deviceId : " + deviceID + ", UnInstall_Intiated_from_Gear : " + UnInstall_Intiated_from_Gear + ")");
        // The value stored under MODELNAME for this device prefixes every per-device preference
        // file name below. The same prefix must be used wherever these files are read.
        String uniqueId = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        if (isWGTOnlyInstalled) {
            removeWgtData(deviceID, packageName, true);
            // Maps fromwhere to a different list code: 3→2, 2→6, 4→3, 5→4, 6→5. Any other value,
            // including 0 and 1, updates no list.
            if (fromwhere == 3) {
                updateAppListOnUninstalled(3, packageName, 2, deviceID);
            } else if (fromwhere == 2) {
                updateAppListOnUninstalled(2, packageName, 6, deviceID);
            } else if (fromwhere == 4) {
                updateAppListOnUninstalled(4, packageName, 3, deviceID);
            } else if (fromwhere == 5) {
                updateAppListOnUninstalled(5, packageName, 4, deviceID);
            } else if (fromwhere == 6) {
                updateAppListOnUninstalled(6, packageName, 5, deviceID);
            }
            // The same file name is used by handleWappsUninstallFailure.
            SharedPreferences wgtOnlyPrefs = HMApplication.getAppContext().getSharedPreferences(uniqueId + "_bnr_installed_wgt_only_app", 0);
            // Read before edit(). The -1 and null defaults mark absent keys, and only keys found
            // here are removed below.
            int previous_preload = wgtOnlyPrefs.getInt(packageName + "_previous_preload", -1);
            String appUpdateVersionName = wgtOnlyPrefs.getString(packageName + "_appUpdateVersionName", null);
            String appUpdateVersion = wgtOnlyPrefs.getString(packageName + "_appUpdateVersion", null);
            SharedPreferences.Editor prefsEditor = wgtOnlyPrefs.edit();
            prefsEditor.remove(packageName + "_appId");
            prefsEditor.remove(packageName + "_appVersion");
            prefsEditor.remove(packageName + "_appVersionName");
            prefsEditor.remove(packageName + "_isNew");
            prefsEditor.remove(packageName + "_preload");
            prefsEditor.remove(packageName + "_installedAppName");
            if (previous_preload != -1) {
                prefsEditor.remove(packageName + "_previous_preload");
            }
            if (appUpdateVersionName != null) {
                prefsEditor.remove(packageName + "_appUpdateVersionName");
            }
            if (appUpdateVersion != null) {
                prefsEditor.remove(packageName + "_appUpdateVersion");
            }
            // This key list must stay in step with the wgt-only cleanup in
            // handleWappsUninstallFailure.
            prefsEditor.remove(packageName + "_packageType");
            // All removals go out in one apply(), which writes to disk asynchronously.
            prefsEditor.apply();
            Log.d(tag, "WGTOnlyPrefs are cleared for the packageName:" + packageName);
        }
        // Not an else: when a wgt-only package also needs its provider removed, both this block
        // and the one above run.
        if (!isWGTOnlyInstalled || isNeedToUninstallProvider) {
            removeWgtData(deviceID, hPackageName, false);
            // "empty" is the sentinel for "no provider package". hPackageName must not be null,
            // since equals is called on it.
            if (!hPackageName.equals("empty")) {
                Uri pakageURI = Uri.parse("package:" + hPackageName);
                Log.d(tag, "send Intent.ACTION_DELETE to uninstall provider apk from phone, pakageURI = " + pakageURI.getPath());
                Intent intent = new Intent("android.intent.action.DELETE", pakageURI);
                // 268435456 is 0x10000000, Intent.FLAG_ACTIVITY_NEW_TASK. It is required because
                // the activity is started from the application context rather than from an
                // Activity.
                intent.addFlags(268435456);
                try {
                    HMApplication.getAppContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (fromwhere == 2) {
                Log.d(tag, "uninstallProviderAndUpdateUI(), invalid hPackageName during uninstallation and checking Unistall Package is clock preload app.");
                IPackageManager iPackageManager = CommonUtils.getPackageManager(deviceID);
                if (iPackageManager != null) {
                    // The setup list is fetched, queried, then set to null. The null call runs
                    // whether or not the package was found.
                    iPackageManager.getClocksSetupList(deviceID);
                    boolean isClockInSetup = iPackageManager.checkClockPackageExistInSetup(deviceID, packageName);
                    iPackageManager.setClocksSetupListToNull(deviceID);
                    if (isClockInSetup) {
                        Log.d(tag, "Clock app is exist in clocksetup list and it is preload app so no need to clear any pref and sending uninstall success response");
                        // A success result (1) is reported only when the package is in the setup
                        // list. Otherwise this path reports nothing.
                        iPackageManager.onWearableAppUninstallResultReceived(deviceID, packageName, 2, 1);
                    }
                }
            } else if (fromwhere == 3) {
                Log.d(tag, "uninstallProviderAndUpdateUI(), invalid hPackageName during uninstallation and checking Unistall Package is Wapp preload app.");
                IPackageManager iPackageManager2 = CommonUtils.getPackageManager(deviceID);
                if (iPackageManager2 != null) {
                    iPackageManager2.getWappsSetUpList(deviceID);
                    boolean isWappInSetup = iPackageManager2.checkWappPackageExistInSetup(deviceID, packageName);
                    iPackageManager2.setWappsSetUpListToNull(deviceID);
                    if (isWappInSetup) {
                        Log.d(tag, "Wapp is exist in clocksetup list and it is preload app so no need to clear any pref and sending uninstall success response");
                        iPackageManager2.onWearableAppUninstallResultReceived(deviceID, packageName, 3, 1);
                    }
                }
            }
        }
    }

    /**
     * Posts message 11 with result code 1 to mICHMHandler. UIUpdateRequired is put in the bundle
     * only when true, so receivers see it absent otherwise. With no handler the result is only
     * logged.
     */
    private void sendUninstallResult(String packageName, boolean isUIUpdateRequired) {
        Log.d(TAG, "sendUninstallResult(),wgtOnly uninstall success, provider doesn't exist; so no need to uninstall.");
        if (this.mICHMHandler != null) {
            // Message.obtain takes the message from the global pool. sendToTarget hands it to
            // mICHMHandler, so the message must not be reused afterwards.
            Message message = Message.obtain(this.mICHMHandler, 11);
            Bundle bundle = new Bundle();
            bundle.putString("packagename", packageName);
            bundle.putInt("resultcode", 1);
            if (isUIUpdateRequired) {
                bundle.putBoolean("UIUpdateRequired", true);
            }
            message.setData(bundle);
            message.sendToTarget();
            return;
        }
        Log.d(TAG, "mICHMHandler is null; can't send uninstall message to ICHostManager.");
    }

    /**
     * Handles a failed consumer uninstall. The branch is chosen by the origin recorded in
     * "uninstall_from_where", and each branch removes that record.
     */
    private void handleWappsUninstallFailure(String packageName, String deviceId) throws Exception {
        SharedPreferences uninstallPref = HMApplication.getAppContext().getSharedPreferences("uninstall_from_where", 0);
        // Defaults to 0 when no origin was recorded for the package, so an unrecorded failure goes
        // to the finish-checker branch. Values outside 0 to 6 only get the finish-checker cleanup
        // above.
        int fromwhere = uninstallPref.getInt(packageName, 0);
        String uniqueId = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        Log.d(TAG, "handleWappsUninstallFailure() consumer uninstall failed, fromwhere = " + fromwhere);
        SharedPreferences bside_finish_checker = HMApplication.getAppContext().getSharedPreferences("bside_uninstall_finish_checker", 0);
        SharedPreferences.Editor editor = bside_finish_checker.edit();
        // The set returned by getStringSet must not be modified, so its entries are copied into a
        // fresh set, and that copy is edited and written back.
        Set<String> set_update = new HashSet<>();
        Set<String> set_origin = bside_finish_checker.getStringSet("packageName", new HashSet<>());
        for (String name : set_origin) {
            Log.d(TAG, "name: " + name + " in [set_origin] update to [set_update]");
            set_update.add(name);
        }
        int count = set_update.size();
        Log.d(TAG, "handleWappsUninstallFailure(), bside_uninstall_finish_checker count = " + count);
        // Drop the failed package from the pending finish-checker set
        Iterator iterator = set_origin.iterator();
        // Stops at the first match. If the package is not in the stored set, nothing is written
        // and the set stays as it was.
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            String name2 = (String) iterator.next();
            if (name2.equals(packageName)) {
                set_update.remove(name2);
                editor.putStringSet("packageName", set_update);
                editor.apply();
                break;
            }
        }
        // Starts as true and is cleared only by the _appId check below.
        boolean isUIUpdateRequired = true;
        SharedPreferences wearableInfoForWearableAppsPref = HMApplication.getAppContext().getSharedPreferences(uniqueId + "_bnr_installed_wgt_only_app", 0);
        // The UI update is requested only when the wgt-only file still holds an _appId for this
        // package. A missing key reads as "empty" and turns it off.
        if (wearableInfoForWearableAppsPref.getString(packageName + "_appId", "empty").equals("empty")) {
            isUIUpdateRequired = false;
        }
        // Provider files are checked in a fixed order: clock, wapp, font, tts, ime. Only the first
        // non-"empty" match has its data removed, and the list code passed is 1 to 5 in that
        // order.
        if (fromwhere == 1) {
            Log.d(TAG, "Other than wgtOnly app, uninstall failed.");
            Log.d(TAG, "uninstall from application manager failed due to consumer app uninstallation failure.");
            SharedPreferences.Editor editor2 = uninstallPref.edit();
            editor2.remove(packageName);
            editor2.apply();
            SharedPreferences installedPref = HMApplication.getAppContext().getSharedPreferences(uniqueId + "_bnr_installed_clock_app", 0);
            SharedPreferences installedWappPref = HMApplication.getAppContext().getSharedPreferences(uniqueId + "_bnr_installed_wapp_app", 0);
            SharedPreferences installedFontWgtPref = HMApplication.getAppContext().getSharedPreferences(uniqueId + "_bnr_installed_font_app", 0);
            SharedPreferences installedTTSWgtPref = HMApplication.getAppContext().getSharedPreferences(uniqueId + "_bnr_installed_tts_app", 0);
            SharedPreferences installedIMEWgtPref = HMApplication.getAppContext().getSharedPreferences(uniqueId + "_bnr_installed_ime_app", 0);
            String providerPackage = installedPref.getString(packageName, "empty");
            String wappProviderPackage = installedWappPref.getString(packageName, "empty");
            String fontProviderPackage = installedFontWgtPref.getString(packageName, "empty");
            String ttsProviderPackage = installedTTSWgtPref.getString(packageName, "empty");
            String imeProviderPackage = installedIMEWgtPref.getString(packageName, "empty");
            // The package's own data is removed only when it still has a wgt-only record.
            if (isUIUpdateRequired) {
                removeWgtData(deviceId, packageName, true);
            }
            if (!providerPackage.equals("empty")) {
                removeWgtData(deviceId, providerPackage, false);
                updateAppListOnUninstalled(1, packageName, 1, deviceId);
            } else if (!wappProviderPackage.equals("empty")) {
                removeWgtData(deviceId, wappProviderPackage, false);
                updateAppListOnUninstalled(1, packageName, 2, deviceId);
            } else if (!fontProviderPackage.equals("empty")) {
                removeWgtData(deviceId, fontProviderPackage, false);
                updateAppListOnUninstalled(1, packageName, 3, deviceId);
            } else if (!ttsProviderPackage.equals("empty")) {
                removeWgtData(deviceId, ttsProviderPackage, false);
                updateAppListOnUninstalled(1, packageName, 4, deviceId);
            } else if (!imeProviderPackage.equals("empty")) {
                removeWgtData(deviceId, imeProviderPackage, false);
                updateAppListOnUninstalled(1, packageName, 5, deviceId);
            }
        } else if (fromwhere == 2) {
            // The origin record is removed first, so a later failure for the same package reads
            // the default 0.
            SharedPreferences.Editor editor3 = uninstallPref.edit();
            editor3.remove(packageName);
            editor3.apply();
            // With a wgt-only record, the failure goes to the handler as result 2 with the UI
            // flag. Without one, it goes to the package manager with fromwhere as the type and 2
            // as the result, against 1 on the success path in uninstallProviderAndUpdateUI.
            if (isUIUpdateRequired) {
                if (this.mICHMHandler != null) {
                    Message message = Message.obtain(this.mICHMHandler, 11);
                    Bundle data_bundle = new Bundle();
                    data_bundle.putString("packagename", packageName);
                    data_bundle.putBoolean("UIUpdateRequired", true);
                    data_bundle.putInt("resultcode", 2);
                    message.setData(data_bundle);
                    message.sendToTarget();
                } else {
                    Log.d(TAG, "mICHMHandler is null; can't send uninstall message to ICHostManager.");
                }
            } else {
                IPackageManager iPackageManager = CommonUtils.getPackageManager(deviceId);
                if (iPackageManager != null) {
                    Log.d(TAG, "uninstallation of clock app failed.");
                    iPackageManager.onWearableAppUninstallResultReceived(deviceId, packageName, 2, 2);
                }
            }
        } else if (fromwhere == 3) {
            SharedPreferences.Editor editor4 = uninstallPref.edit();
            editor4.remove(packageName);
            editor4.apply();
            if (isUIUpdateRequired) {
                if (this.mICHMHandler != null) {
                    Message message2 = Message.obtain(this.mICHMHandler, 11);
                    Bundle data_bundle2 = new Bundle();
                    data_bundle2.putString("packagename", packageName);
                    data_bundle2.putBoolean("UIUpdateRequired", true);
                    data_bundle2.putInt("resultcode", 2);
                    message2.setData(data_bundle2);
                    message2.sendToTarget();
                } else {
                    Log.d(TAG, "mICHMHandler is null; can't send uninstall message to ICHostManager");
                }
            } else {
                IPackageManager iPackageManager2 = CommonUtils.getPackageManager(deviceId);
                if (iPackageManager2 != null) {
                    Log.d(TAG, "uninstallation of wapp failed.");
                    iPackageManager2.onWearableAppUninstallResultReceived(deviceId, packageName, 3, 2);
                }
            }
        } else if (fromwhere == 4) {
            SharedPreferences.Editor editor5 = uninstallPref.edit();
            editor5.remove(packageName);
            editor5.apply();
            if (isUIUpdateRequired) {
                if (this.mICHMHandler != null) {
                    Message message3 = Message.obtain(this.mICHMHandler, 11);
                    Bundle data_bundle3 = new Bundle();
                    data_bundle3.putString("packagename", packageName);
                    data_bundle3.putBoolean("UIUpdateRequired", true);
                    data_bundle3.putInt("resultcode", 2);
                    message3.setData(data_bundle3);
                    message3.sendToTarget();
                } else {
                    Log.d(TAG, "mICHMHandler is null, can't send uninstall message to ICHostManager");
                }
            } else {
                IPackageManager iPackageManager3 = CommonUtils.getPackageManager(deviceId);
                if (iPackageManager3 != null) {
                    Log.d(TAG, "uninstallation of font app failed.");
                    iPackageManager3.onWearableAppUninstallResultReceived(deviceId, packageName, 4, 2);
                }
            }
        } else if (fromwhere == 5) {
            SharedPreferences.Editor editor6 = uninstallPref.edit();
            editor6.remove(packageName);
            editor6.apply();
            if (isUIUpdateRequired) {
                if (this.mICHMHandler != null) {
                    Message message4 = Message.obtain(this.mICHMHandler, 11);
                    Bundle data_bundle4 = new Bundle();
                    data_bundle4.putString("packagename", packageName);
                    data_bundle4.putBoolean("UIUpdateRequired", true);
                    data_bundle4.putInt("resultcode", 2);
                    message4.setData(data_bundle4);
                    message4.sendToTarget();
                } else {
                    Log.d(TAG, "mICHMHandler is null; can't send uninstall message to ICHostManager.");
                }
            } else {
                IPackageManager iPackageManager4 = CommonUtils.getPackageManager(deviceId);
                if (iPackageManager4 != null) {
                    Log.d(TAG, "uninstallation of tts app failed.");
                    iPackageManager4.onWearableAppUninstallResultReceived(deviceId, packageName, 5, 2);
                }
            }
        } else if (fromwhere == 6) {
            SharedPreferences.Editor editor7 = uninstallPref.edit();
            editor7.remove(packageName);
            editor7.apply();
            if (isUIUpdateRequired) {
                if (this.mICHMHandler != null) {
                    Message message5 = Message.obtain(this.mICHMHandler, 11);
                    Bundle data_bundle5 = new Bundle();
                    data_bundle5.putString("packagename", packageName);
                    data_bundle5.putBoolean("UIUpdateRequired", true);
                    data_bundle5.putInt("resultcode", 2);
                    message5.setData(data_bundle5);
                    message5.sendToTarget();
                } else {
                    Log.d(TAG, "mICHMHandler is null; can't send uninstall message to ICHostManager.");
                }
            } else {
                IPackageManager iPackageManager5 = CommonUtils.getPackageManager(deviceId);
                if (iPackageManager5 != null) {
                    Log.d(TAG, "uninstallation of ime app failed.");
                    iPackageManager5.onWearableAppUninstallResultReceived(deviceId, packageName, 6, 2);
                }
            }
        } else if (fromwhere == 0) {
            Log.d(TAG, "uninstall from finish checker failed due to consumer uninstall failed");
            SharedPreferences.Editor editor8 = uninstallPref.edit();
            editor8.remove(packageName);
            editor8.apply();
            SharedPreferences installedPref2 = HMApplication.getAppContext().getSharedPreferences(uniqueId + "_bnr_installed_clock_app", 0);
            SharedPreferences installedWappPref2 = HMApplication.getAppContext().getSharedPreferences(uniqueId + "_bnr_installed_wapp_app", 0);
            SharedPreferences installedFontWgtPref2 = HMApplication.getAppContext().getSharedPreferences(uniqueId + "_bnr_installed_font_app", 0);
            SharedPreferences installedTTSWgtPref2 = HMApplication.getAppContext().getSharedPreferences(uniqueId + "_bnr_installed_tts_app", 0);
            SharedPreferences installedIMEWgtPref2 = HMApplication.getAppContext().getSharedPreferences(uniqueId + "_bnr_installed_ime_app", 0);
            String providerPackage2 = installedPref2.getString(packageName, "empty");
            String wappProviderPackage2 = installedWappPref2.getString(packageName, "empty");
            String fontProviderPackage2 = installedFontWgtPref2.getString(packageName, "empty");
            String ttsProviderPackage2 = installedTTSWgtPref2.getString(packageName, "empty");
            String imeProviderPackage2 = installedIMEWgtPref2.getString(packageName, "empty");
            // If no provider file lists the package, providerType stays 0 and consumerPackageName
            // stays "empty". In that case removeWgtData below receives "empty".
            int providerType = 0;
            String consumerPackageName = "empty";
            if (!providerPackage2.equals("empty")) {
                providerType = 1;
                consumerPackageName = providerPackage2;
            } else if (!wappProviderPackage2.equals("empty")) {
                providerType = 2;
                consumerPackageName = wappProviderPackage2;
            } else if (!fontProviderPackage2.equals("empty")) {
                providerType = 3;
                consumerPackageName = fontProviderPackage2;
            } else if (!ttsProviderPackage2.equals("empty")) {
                providerType = 4;
                consumerPackageName = ttsProviderPackage2;
            } else if (!imeProviderPackage2.equals("empty")) {
                providerType = 5;
                consumerPackageName = imeProviderPackage2;
            }
            // -1 when no preload value is stored. Only 3, 5, 6 and 7 mark the provider as
            // installed.
            int preloadType = wearableInfoForWearableAppsPref.getInt(packageName + "_preload", -1);
            boolean isProviderWasInstalled = false;
            if (preloadType == 6 || preloadType == 3 || preloadType == 5 || preloadType == 7) {
                isProviderWasInstalled = true;
            }
            Log.d(TAG, "handleWappsUninstallFailure(), isProviderWasInstalled = " + isProviderWasInstalled);
            updateAppListOnUninstalled(0, packageName, providerType, deviceId);
            // Provider data is removed when the package has no wgt-only record or its provider was
            // installed. Otherwise the failure is reported to the handler instead.
            if (!isUIUpdateRequired || isProviderWasInstalled) {
                removeWgtData(deviceId, consumerPackageName, false);
            } else {
                Log.d(TAG, "wgtOnly app uninstallation fail as no consumer exists; so no need to uninstall.");
                if (this.mICHMHandler != null) {
                    Message message6 = Message.obtain(this.mICHMHandler, 11);
                    Bundle data_bundle6 = new Bundle();
                    data_bundle6.putString("packagename", packageName);
                    data_bundle6.putBoolean("UIUpdateRequired", true);
                    data_bundle6.putInt("resultcode", 2);
                    message6.setData(data_bundle6);
                    message6.sendToTarget();
                } else {
                    Log.d(TAG, "mICHMHandler is null; can't send uninstall message to ICHostManager.");
                }
            }
            // Same key cleanup as in uninstallProviderAndUpdateUI, run only when a wgt-only record
            // exists. The two key lists must be changed together.
            if (isUIUpdateRequired) {
                removeWgtData(deviceId, packageName, true);
                // Read before edit() so that optional keys are removed only when present.
                int previous_preload = wearableInfoForWearableAppsPref.getInt(packageName + "_previous_preload", -1);
                String appUpdateVersionName = wearableInfoForWearableAppsPref.getString(packageName + "_appUpdateVersionName", null);
                String appUpdateVersion = wearableInfoForWearableAppsPref.getString(packageName + "_appUpdateVersion", null);
                SharedPreferences.Editor wgtOnlyEditor = wearableInfoForWearableAppsPref.edit();
                wgtOnlyEditor.remove(packageName + "_appId");
                wgtOnlyEditor.remove(packageName + "_appVersion");
                wgtOnlyEditor.remove(packageName + "_appVersionName");
                wgtOnlyEditor.remove(packageName + "_isNew");
                wgtOnlyEditor.remove(packageName + "_preload");
                wgtOnlyEditor.remove(packageName + "_installedAppName");
                if (previous_preload != -1) {
                    wgtOnlyEditor.remove(packageName + "_previous_preload");
                }
                if (appUpdateVersionName != null) {
                    wgtOnlyEditor.remove(packageName + "_appUpdateVersionName");
                }
                if (appUpdateVersion != null) {
                    wgtOnlyEditor.remove(packageName + "_appUpdateVersion");
                }
                wgtOnlyEditor.apply();
            }
        }
    }
}
