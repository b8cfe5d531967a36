package com.samsung.android.hostmanager.pm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps per-watch restore data in SharedPreferences files. Each file name is the model key for the
 * connected "Gear" device plus a fixed suffix. mContext is filled from HMApplication on first use.
 */
public class GearPackageManager extends PackageManager {
    private static final String TAG = "PM:" + "GearPackageManager";

    private Context mContext;
    private ArrayList<MyAppsSetup> wappsSetupList = null;
    private ArrayList<ClocksSetup> clocksSetupList = null;

    @Override
    public String getSignatureFilePath(String appId, String deviceType) {
        Log.d(TAG, "getSignatureFilePath(" + appId + ", " + deviceType + ")");

        String mWatchImei = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String pref_key = PrefUtils.getPreferenceWithFilename(mContext, mWatchImei, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        SharedPreferences preference = null;
        String signPath = null;

        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }

        if (mContext != null) {
            if (appId != null) {
                appId = appId.trim();
                if (!isWgtOnlyApp(appId)) { // Provisioned as signature file
                    preference = mContext.getSharedPreferences(pref_key + "_bnr_installed_wgt_sign_data", Context.MODE_PRIVATE);
                    signPath = preference.getString(appId + "_sign_path", "empty");
                    // With no stored entry the "empty" default comes back. It is turned into an
                    // empty string so callers can tell "no signature file" apart from null, which
                    // means no lookup was done (null appId, wgtOnly app or no context).
                    if(signPath.equals("empty")){
                        Log.d(TAG, "App-->" + appId + " was installed via ApplicationManager; no signature file is available.");
                        signPath = "";
                    }

                    Log.d(TAG, "packageName: " + appId + ", signPath: " + signPath);
                } else {
                    Log.d(TAG, "Signature file is not applicable for wgtOnly app.");
                }
            }

            if (signPath == null) {
                Log.d(TAG, "Signature file could not be found for app: " + appId);
            }
        } else {
            Log.d(TAG, "HMApplication context is null.");
        }

        return signPath;
    }

    @Override
    public String getWgtFilePath(String appId, String deviceType) {
        Log.d(TAG, "getWgtFilePath(" + appId + ", " + deviceType + ")");

        String mWatchImei = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String pref_key = PrefUtils.getPreferenceWithFilename(mContext, mWatchImei, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        SharedPreferences preference = null;
        String wgtPath = null;

        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }

        if (mContext != null) {
            if (appId != null) {
                appId = appId.trim();
                if (isWgtOnlyApp(appId)) { // Provisioned as wgtOnly file
                    preference = mContext.getSharedPreferences(pref_key + "_bnr_installed_wgt_sign_data", Context.MODE_PRIVATE);
                    // Returns null for an app with no stored wgt path, for a non-wgtOnly app, for
                    // a null appId, or when there is no context.
                    wgtPath = preference.getString(appId + "_wgt_path", null);
                    Log.d(TAG, "packageName: " + appId + ", wgtPath: " + wgtPath);
                } else {
                    Log.d(TAG, "wgtOnly file is not applicable for other than wgtOnly app; get it from provider.");
                }
            }

            if (wgtPath == null) {
                Log.d(TAG, "wgtOnly file could not be found for app: " + appId);
            }
        } else {
            Log.d(TAG, "HMApplication context is null.");
        }

        return wgtPath;
    }

    private boolean updateSignatureFilePath(String appId, String deviceType, String signPath) {
        Log.d(TAG, "updateSignatureFilePath(" + appId + ", " + deviceType + ", " + signPath + ")");

        String mWatchImei = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String pref_key = PrefUtils.getPreferenceWithFilename(mContext, mWatchImei, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        SharedPreferences preference = null;
        SharedPreferences.Editor prefsEditor = null;
        File tempFile;
        boolean result = false;

        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }

        if (mContext != null) {
            if (appId != null) {
                appId = appId.trim();
                if (!isWgtOnlyApp(appId)) { // Provisioned as signature file
                    preference = mContext.getSharedPreferences(pref_key + "_bnr_installed_wgt_sign_data", Context.MODE_PRIVATE);
                    String storedValue = preference.getString(appId + "_sign_path", "empty").trim();
                    prefsEditor = preference.edit();

                    if (signPath != null) { // Add or replace the previous entry with the new one.
                        signPath = signPath.trim();

                        // The old file is deleted before the new path is checked. If the new file
                        // then turns out to be missing, the old file and the stored entry are both
                        // gone and false is returned, so nothing stale stays behind.
                        if (!signPath.equals(storedValue)) { // If both entries are different
                            tempFile = new File(storedValue); // Delete the old signature file
                            if (tempFile.exists() && !tempFile.delete()) {
                                Log.d(TAG, "Unable to delete previously saved signature file at: " + storedValue);
                            }
                        }

                        File chkfile = new File(signPath);
                        if (!chkfile.exists()) {
                            Log.d(TAG, "packageName: " + appId + "-->signature file path is invalid.");
                            // Removing the key keeps the store from pointing at a file that is not
                            // there.
                            prefsEditor.remove(appId + "_sign_path"); //Not to write incorrect path in pref.
                            result = false;
                        } else {
                            prefsEditor.putString(appId + "_sign_path", signPath);

                            result = true;
                        }
                    } else {
                        // clean previous entry
                        if (!storedValue.equals("empty")) { // previous entry exist, so remove it
                            prefsEditor.remove(appId + "_sign_path");

                            tempFile = new File(storedValue); // Delete the old signature file
                            if (tempFile.exists() && !tempFile.delete()) {
                                Log.d(TAG, "Unable to delete signature file at: " + storedValue);
                            }
                        }

                        result = true;
                    }

                    // save changes
                    prefsEditor.apply();
                } else {
                    Log.d(TAG, "Signature file is not applicable for wgtOnly app.");
                }
            }
        } else {
            Log.d(TAG, "HMApplication context is null.");
        }

        return result;
    }

    @Override
    public boolean updateWgtFilePath(String appId, String deviceType, String wgtPath) {
        Log.d(TAG, "updateWgtFilePath(" + appId + ", " + deviceType + "), " + wgtPath);

        String mWatchImei = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String pref_key = PrefUtils.getPreferenceWithFilename(mContext, mWatchImei, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        SharedPreferences preference = null;
        SharedPreferences.Editor prefsEditor = null;
        File tempFile;
        boolean result = false;

        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }

        if (mContext != null) {
            if (appId != null) {
                appId = appId.trim();
                if (isWgtOnlyApp(appId)) { // Provisioned as wgtOnly file
                    preference = mContext.getSharedPreferences(pref_key + "_bnr_installed_wgt_sign_data", Context.MODE_PRIVATE);
                    String storedValue = preference.getString(appId + "_wgt_path", "empty").trim();
                    prefsEditor = preference.edit();

                    // A non-null path means add or replace. As with signature files, the old file
                    // is deleted before the new path is checked, and a missing new file leaves no
                    // entry and returns false.
                    if (wgtPath != null) { // Add or replace the previous entry with the new one.
                        wgtPath = wgtPath.trim();

                        if (!wgtPath.equals(storedValue)) { // If both entries are different
                            tempFile = new File(storedValue); // Delete the old wgtOnly file
                            if (tempFile.exists() && !tempFile.delete()) {
                                Log.d(TAG, "Unable to delete previously saved wgtOnly file at: " + storedValue);
                            }
                        }

                        File chkfile = new File(wgtPath);
                        if (!chkfile.exists()) {
                            Log.d(TAG, "packageName: " + appId + "-->wgtOnly file path is invalid.");
                            prefsEditor.remove(appId + "_wgt_path"); //Not to write incorrect path in pref.
                            result = false;
                        } else {
                            prefsEditor.putString(appId + "_wgt_path", wgtPath);

                            result = true;
                        }
                    } else {
                        // clean previous entry
                        if (!storedValue.equals("empty")) { // previous entry exist, so remove it
                            prefsEditor.remove(appId + "_wgt_path");

                            tempFile = new File(storedValue); // Delete the old wgtOnly file
                            if (tempFile.exists() && !tempFile.delete()) {
                                Log.d(TAG, "Unable to delete wgtOnly file at: " + storedValue);
                            }
                        }

                        result = true;
                    }

                    // save changes
                    prefsEditor.apply();
                } else {
                    Log.d(TAG, "wgtOnly file is not applicable for other than wgtOnly app; get it from provider.");
                }
            }
        } else {
            Log.d(TAG, "HMApplication context is null.");
        }

        return result;
    }

    @Override
    public boolean isEligibleForRestore(String tizenPackageName, String appId) {
        Log.d(TAG, "isEligibleForRestore(" + tizenPackageName + ", " + appId + ")");

        String mWatchImei = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String pref_key = PrefUtils.getPreferenceWithFilename(mContext, mWatchImei, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        boolean result = false;

        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }

        if (mContext != null) {
            SharedPreferences preference = mContext.getSharedPreferences(pref_key + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);

            try {
                // A null package name skips the install check, so eligibility then rests only on
                // the stored records.
                if (tizenPackageName != null) {
                    result = CommonUtils.isInstalledApplication(mContext, tizenPackageName);
                }

                // Skipped when the package is already installed. Otherwise the app must have a
                // recorded _appId entry and a _preload state of 0, 2, 3, 4, 5 or 6. A missing
                // _preload reads as -1, which never qualifies.
                if (!result && !("empty".equals(preference.getString(appId + "_appId", "empty")))) {
                    int status = preference.getInt(appId + "_preload", -1);
                    if (status == 2 || status == 5 || status == 3 || status == 0 || status == 4 || status == 6) {
                        result = true;
                    }
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "isEligibleForRestore(), mContext is null.");
        }

        return result;
    }

    @Override
    public int restoreTizenApp(String tizenPackageName, String appId) {
        Log.d(TAG, "restoreTizenApp(" + tizenPackageName + ", " + appId + ")");

        String mWatchImei = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String pref_key = PrefUtils.getPreferenceWithFilename(mContext, mWatchImei, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        String destPath = null, srcPath = null;
        String deviceType = null;
        int ret = 1;
        String fileName = null;

        if (mContext == null) {
            mContext = HMApplication.getAppContext(); //initialization
        }

        if (mContext != null) {
            deviceType = getDeviceType(getConnectedMACAddress());
            SharedPreferences preference = mContext.getSharedPreferences(pref_key + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
            int appStatus = preference.getInt(appId + "_preload", -1);

            // Only _preload states 0, 2, 4 and 7 take the wgtOnly path, and only when the package
            // is not installed. This set differs from the one in isEligibleForRestore, where 7 is
            // absent and 3, 5 and 6 are present.
            if ((appStatus == 2 || appStatus == 0 || appStatus == 4 || appStatus == 7) && !CommonUtils.isInstalledApplication(mContext, tizenPackageName)) {
                Log.d(TAG, "wgtOnly app restore request.");

                String wgtFilePath = getWgtFilePath(appId, deviceType);
                if (wgtFilePath != null) {
                    wgtFilePath = wgtFilePath.trim();

                    File tempLocation = new File(wgtFilePath);
                    if (tempLocation.exists()) {
                        installWGT(wgtFilePath, 4);
                        ret = 2;
                    } else {
                        Log.d(TAG, "Invalid backup for wgt file to restore app: " + appId);
                        // Clears the stale wgt entry so later lookups stop returning a path whose
                        // file is gone. ret stays 1.
                        updateWgtFilePath(appId, deviceType, null); // maintain consistency.
                    }
                } else {
                    Log.d(TAG, "Unable to get backup for wgt file to restore app: " + appId);
                }
            } else if (CommonUtils.isInstalledApplication(mContext, tizenPackageName)) {
                Log.d(TAG, "wgtInApk app restore request.");

                // The signature entry is looked up by tizenPackageName, not by appId, so it must
                // have been stored under the package name.
                srcPath = getSignatureFilePath(tizenPackageName, deviceType);
                if (srcPath != null) {
                    srcPath = srcPath.trim();

                    // An empty path is the marker getSignatureFilePath returns for apps with no
                    // signature entry. It is not a file path.
                    if (srcPath.isEmpty()) { //signature file is not available so, install via ApplicationManager.
                        installApp(getConnectedMACAddress(), tizenPackageName, null, 4);

                        ret = 2;
                    } else {
                        File signFile = new File(srcPath);

                        if (signFile.exists()) { // Signature file exist
                            fileName = "signature.zip";

                            // The signature path is handed over as destPath, built from the device
                            // type, the stored path and the fixed name "signature.zip". It is not
                            // passed to the install call directly.
                            destPath = getTemporaryPath(deviceType, srcPath, fileName);
                            installAppWithSignature(getConnectedMACAddress(), tizenPackageName, 4, destPath);

                            ret = 2;
                        } else {
                            Log.d(TAG, "Invalid backup for signature file to restore app: " + tizenPackageName);

                            // Clears the stale signature entry before the fallback install, so the
                            // next restore takes the no-signature path.
                            updateSignatureFilePath(tizenPackageName, deviceType, null); // maintain consistency.
                            installApp(getConnectedMACAddress(), tizenPackageName, null, 4); // Last chance to restore the app without a signature file.

                            ret = 3;
                        }
                    }
                } else {
                    Log.d(TAG, "Unable to get backup for signature file to restore app: " + tizenPackageName);

                    installApp(getConnectedMACAddress(), tizenPackageName, null, 4); // Last chance to restore the app without a signature file.

                    ret = 3;
                }
            } else {
                Log.d(TAG, "restoreTizenApp(), Invalid restore request.");
            }
        } else {
            Log.d(TAG, "restoreTizenApp(), mContext is null.");
        }
        return ret;
    }

    @Override
    public boolean removeWgtOnlyAppData(String packageName) {
        Log.d(TAG, "removeWgtOnlyAppData(" + packageName + ")");

        String mWatchImei = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String pref_key = PrefUtils.getPreferenceWithFilename(mContext, mWatchImei, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        SharedPreferences preference = null;
        SharedPreferences.Editor prefsEditor = null;
        boolean result = false;

        // The wgtOnly check runs before the context is resolved. For other apps nothing is removed
        // and false is returned.
        if (isWgtOnlyApp(packageName)) {
            if (mContext == null) {
                mContext = HMApplication.getAppContext();
            }

            if (mContext != null) {
                preference = mContext.getSharedPreferences(pref_key + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
                prefsEditor = preference.edit();

                // Removes only the per-app records in the wgt_only_app store. Stored wgt and
                // signature paths, and their files, are kept.
                prefsEditor.remove(packageName + "_appId");
                prefsEditor.remove(packageName + "_isNew");
                prefsEditor.remove(packageName + "_appVersion");
                prefsEditor.remove(packageName + "_appVersionName");
                prefsEditor.remove(packageName + "_installedAppName");
                prefsEditor.remove(packageName + "_preload");
                prefsEditor.remove(packageName + "_previous_preload");
                prefsEditor.remove(packageName + "_appUpdateVersion");
                prefsEditor.remove(packageName + "_appUpdateVersionName");
                prefsEditor.remove(packageName + "_packageType");
                // save changes
                prefsEditor.apply();

                result = true;
            } else {
                Log.d(TAG, "HMApplication context is null");
            }
        } else {
            Log.d(TAG, "Application: " + packageName + " is not the wgtOnly app; can't remove the wgt file data.");
        }

        return result;
    }

    @Override
    public boolean removeWgtFromTizenData(String packageName) {
        Log.d(TAG, "removeWgtFromTizenData(" + packageName + ")");
        boolean ret = false;

        /* Sanity check */
        if (isWgtOnlyApp(packageName)) {
            String mAddress = getConnectedMACAddress();
            String deviceType = getDeviceType(mAddress);
            // Clearing goes through updateWgtFilePath with a null path, which deletes both the
            // entry and the wgt file.
            ret = updateWgtFilePath(packageName, deviceType, null);
        } else { // Not Provisioned as wgtOnly file, so nothing to delete.
            Log.d(TAG, "Application: " + packageName + " is not the wgtOnly app; can't remove the wgt file.");
        }

        return ret;
    }

    @Override
    public boolean removeSignFromTizenData(String packageName) {
        Log.d(TAG, "removeSignFromTizenData(" + packageName + ")");
        boolean ret = false;

        /* Sanity check */
        if (!isWgtOnlyApp(packageName)) {
            String mAddress = getConnectedMACAddress();
            String deviceType = getDeviceType(mAddress);
            // A null path removes both the signature entry and its file. Returns false for wgtOnly
            // apps, which have no signature file.
            ret = updateSignatureFilePath(packageName, deviceType, null);
        } else { // Provisioned as wgtOnly file, so should remove wgt file, not signature file.
            Log.d(TAG, "Application: " + packageName + " is wgtOnly app; no signature file is applicable.");
        }

        return ret;
    }

    @Override
    public String getDeviceType(String deviceAddress) {
        Log.d(TAG, "getDeviceType(" + deviceAddress + ")");
        // Never returns null: an unknown device gives an empty string, and a known type is
        // trimmed.
        String deviceType = StatusUtils.getDeviceType(deviceAddress);
        if (deviceType == null) {
          deviceType = "";
        } else {
          deviceType = deviceType.trim();
        }

        Log.d(TAG, "getDeviceType()-->" + deviceType);

        return deviceType;
    }

    @Override
    public List<String> getInstalledWGTPackageInfo() {
        Log.d(TAG, "Read packages info from setupManager");
        String mWatchImei = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        long startTime = System.currentTimeMillis();
        List<String> wgtList = new ArrayList<String>();
        ArrayList<String> packageList = new ArrayList<String>();
        getWappsSetUpList(mWatchImei);
        getClocksSetupList(mWatchImei);
        if (wappsSetupList != null) {
            int count = wappsSetupList.size();
            MyAppsSetup appInfo;
            for (int i = 0; i < count; i++) {
                appInfo = wappsSetupList.get(i);
                if (appInfo != null) {
                    // The first entry per package name wins, and apps are read before clocks. A
                    // clock that shares a package name with an app is therefore skipped.
                    if (!packageList.contains(appInfo.getPackageName())) {
                        StringBuilder strBuilder = new StringBuilder();
                        strBuilder.append(appInfo.getPackageName());
                        strBuilder.append("||");
                        strBuilder.append(changeWGTVersionFormat(appInfo.getVersion()));
                        strBuilder.append("||");
                        strBuilder.append(appInfo.getVersion());
                        // The string concatenation never yields null. It yields the text "null"
                        // only when isRemovable returns null, and then the removable field is left
                        // out. A record is then package||formatted version||version||name, with
                        // four fields instead of five.
                        String removable = isRemovable(mWatchImei, appInfo.getPackageName()) + "";
                        if (removable != null && !"null".equals(removable)) {
                            strBuilder.append("||");
                            strBuilder.append(removable);
                        }
                        strBuilder.append("||");
                        strBuilder.append(appInfo.getName());
                        com.samsung.android.hostmanager.pm.log.Log.d(TAG, "Adding " + strBuilder.toString() + " to packages info list.");
                        wgtList.add(strBuilder.toString());
                        packageList.add(appInfo.getPackageName());
                    } else {
                        Log.d(TAG, "skip for duplecate : " + appInfo.getPackageName());
                    }
                }
            }
        }
        if (clocksSetupList != null) {
            int count = clocksSetupList.size();
            ClocksSetup clockInfo;
            for (int i = 0; i < count; i++) {
                clockInfo = clocksSetupList.get(i);
                if (clockInfo != null) {
                    if (!packageList.contains(clockInfo.getPackageName())) {
                        StringBuilder strBuilder = new StringBuilder();
                        strBuilder.append(clockInfo.getPackageName());
                        strBuilder.append("||");
                        strBuilder.append(changeWGTVersionFormat(clockInfo.getVersion()));
                        strBuilder.append("||");
                        strBuilder.append(clockInfo.getVersion());
                        String removable = isRemovable(mWatchImei, clockInfo.getPackageName()) + "";
                        if (removable != null && !"null".equals(removable)) {
                            strBuilder.append("||");
                            strBuilder.append(removable);
                        }
                        strBuilder.append("||");
                        strBuilder.append(clockInfo.getClockName());
                        com.samsung.android.hostmanager.pm.log.Log.d(TAG, "Adding " + strBuilder.toString() + " to packages info list.");
                        wgtList.add(strBuilder.toString());
                        packageList.add(clockInfo.getPackageName());
                    } else {
                        Log.d(TAG, "skip the app : " + clockInfo.getPackageName());
                    }
                }
            }
        }
        Log.d(TAG, "WGT only package count: " + wgtList.size());
        long stopTime = System.currentTimeMillis();
        // The installed wgtOnly store is rebuilt on every call. stopTime is taken before the
        // rebuild, so the logged time covers only the list building.
        addEntriesInInstalledWgtOnly(false); // rebuild the installed wgtOnly entries
        Log.d(TAG, "processing time : " + ((stopTime - startTime) / 1000.0));
        // Both lists are dropped after use, so each call works from freshly fetched setup lists.
        wappsSetupList = null;
        clocksSetupList = null;
        return wgtList;
    }

    @Override
    public void addEntriesInInstalledWgtOnly(boolean downloadedApp) {
        Log.d(TAG, "addEntriesInInstalledWgtOnly(" + downloadedApp + ")");

        String mWatchImei = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String pref_key = PrefUtils.getPreferenceWithFilename(mContext, mWatchImei, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        SharedPreferences preference = null;
        SharedPreferences.Editor prefsEditor = null;
        String key = null;
        String appVersion;

        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }

        if (mContext != null) {
            HashMap<String, WatchAppInfo> infoMap = getInstalledAppInfo();

            if (infoMap != null && !infoMap.isEmpty()) {
                preference = mContext.getSharedPreferences(pref_key + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
                prefsEditor = preference.edit();
                // The clear is applied on its own, before any entries are written. A non-null,
                // non-empty app map therefore always replaces the whole store, and an empty or
                // null map leaves it untouched.
                prefsEditor.clear(); // clear all entries at very first
                prefsEditor.apply();

                for (Map.Entry<String, WatchAppInfo> entry : infoMap.entrySet()) {
                    if (entry != null && !TextUtils.isEmpty(entry.getKey())) {
                        key = entry.getKey(); // packageName
                        WatchAppInfo appInfo = entry.getValue();

                        Log.d(TAG, appInfo + "");

                        if (appInfo != null) {
                            String appName = appInfo.getAppName();
                            String appId = null;

                            // appId is a fixed prefix plus the app name with spaces removed, so
                            // "My Clock" becomes the prefix plus "MyClock". Only plain spaces are
                            // removed. Without a name the package key is used instead.
                            if (appName == null) {
                                appId = "http://yourdomain/" + key;
                            } else {
                                appId = "http://yourdomain/" + appName.replaceAll(" ", "");
                            }

                            String versionName = appInfo.getVersionName();
                            appVersion = changeWGTVersionFormat(versionName);
                            boolean isPreloaded = appInfo.getPreloadStatus();
                            // After the clear above, a run with downloadedApp true leaves only
                            // preloaded apps in the store. Downloaded apps are dropped, not kept.
                            if (downloadedApp) { // only preloaded apps are recorded
                                if (isPreloaded) {
                                    prefsEditor.putString(key + "_appId", appId);
                                    prefsEditor.putBoolean(key + "_isNew", true);
                                    prefsEditor.putString(key + "_appVersionName", versionName);
                                    prefsEditor.putString(key + "_appVersion", appVersion);
                                    // Update version entries are removed so that a rebuilt entry
                                    // never pairs a fresh version with an old pending update.
                                    prefsEditor.remove(key + "_appUpdateVersionName");
                                    prefsEditor.remove(key + "_appUpdateVersion");
                                    prefsEditor.putString(key + "_installedAppName", appName);
                                    prefsEditor.putInt(key + "_preload", 1);
                                } else {
                                    Log.d(TAG, "Skipped downloaded app: " + key);
                                }
                            } else {
                                prefsEditor.putString(key + "_appId", appId);
                                prefsEditor.putBoolean(key + "_isNew", true);
                                prefsEditor.putString(key + "_appVersionName", versionName);
                                prefsEditor.putString(key + "_appVersion", appVersion);
                                prefsEditor.remove(key + "_appUpdateVersionName");
                                prefsEditor.remove(key + "_appUpdateVersion");
                                prefsEditor.putString(key + "_installedAppName", appName);

                                if (isPreloaded) {
                                    // _preload is written as 1 for preloaded apps and 0 for the
                                    // rest. Those are the only two values this method produces.
                                    prefsEditor.putInt(key + "_preload", 1);
                                } else {
                                    prefsEditor.putInt(key + "_preload", 0);
                                }
                            }
                        }
                    }
                }

                // save changes
                prefsEditor.apply();

                // Runs only after the rebuilt entries have been applied, and only when the app map
                // was not empty.
                deleteUpdateAppListForSync();
            } else {
                Log.d(TAG, "addEntriesInInstalledWgtOnly(), Unable to get installed app info or, empty list.");
            }
        } else {
            Log.d(TAG, "addEntriesInInstalledWgtOnly(), HMApplication context is null.");
        }
    }
}
