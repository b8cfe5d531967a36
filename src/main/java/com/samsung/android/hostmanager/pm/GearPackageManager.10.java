package com.samsung.android.hostmanager.pm;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.homestyler.TTSAppsInfo;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Package manager for Gear devices. Per-model SharedPreferences files are keyed by the connected
 * device's MODELNAME.
 */
public class GearPackageManager extends PackageManager {
    private static final String TAG = "PM:" + "GearPackageManager";
    private Context mContext;
    private List<String> mAllInstalledGearPackages;
    private List<String> mAllInstalledGearHostPackages;
    private Handler mInstallHandler;

    /**
     * Resolves the watch package recorded for a phone-side package and clears its install
     * bookkeeping. Returns true only when "uninstall_from_where" held an entry for it.
     */
    @Override
    public boolean handleIfUninstallFromGearManager(String consumerPackageName) {
        Log.d(TAG, "handleIfUninstallFromGearManager(" + consumerPackageName + ")");
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String modelName = PrefUtils.getPreferenceWithFilename(mContext, deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }
        if (mContext != null) {
            Log.d(TAG, "No platform key check pref installed_clock_app, installed_wapp_app");

            // Clock and WApp apk installed
            SharedPreferences clkPreferences = mContext.getSharedPreferences(modelName + "_bnr_installed_clock_app", Context.MODE_PRIVATE);
            SharedPreferences wAppPreferences = mContext.getSharedPreferences(modelName + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
            SharedPreferences fontPreferences = mContext.getSharedPreferences(modelName + "_bnr_installed_font_app", Context.MODE_PRIVATE);
            SharedPreferences ttsAppPreferences = mContext.getSharedPreferences(modelName + "_bnr_installed_tts_app", Context.MODE_PRIVATE);
            SharedPreferences installedIMEPrefAppPreferences = mContext.getSharedPreferences(modelName + "_bnr_installed_ime_app", Context.MODE_PRIVATE);
            String clockPackage = clkPreferences.getString(consumerPackageName, "empty");
            String wAppPackage = wAppPreferences.getString(consumerPackageName, "empty");
            String fontPackage = fontPreferences.getString(consumerPackageName, "empty");
            String ttsAppPackage = ttsAppPreferences.getString(consumerPackageName, "empty");
            String installedIMEPrefAppPackage = installedIMEPrefAppPreferences.getString(consumerPackageName, "empty");
            // Lookup precedence is clock, then wapp, font, tts and ime; the first value other than
            // "empty" wins. Only the clock and wapp stores are cleaned up below.
            String bPackageName = clockPackage;
            if (bPackageName.equals("empty")) {
                if (!wAppPackage.equals("empty")) {
                    bPackageName = wAppPackage;
                } else if (!fontPackage.equals("empty")) {
                    bPackageName = fontPackage;
                } else if (!ttsAppPackage.equals("empty")) {
                    bPackageName = ttsAppPackage;
                } else if (!installedIMEPrefAppPackage.equals("empty")) {
                    bPackageName = installedIMEPrefAppPackage;
                } else {
                    bPackageName = null;
                }
            }

            if (bPackageName != null) {
                SharedPreferences fromPrefrences = mContext.getSharedPreferences("uninstall_from_where", Context.MODE_PRIVATE);
                SharedPreferences.Editor ufEditor = fromPrefrences.edit();
                // The method returns true whenever this file holds an entry for the package, even
                // when installedFrom is neither 2 nor 3. In that case the entry is left in place.
                if (fromPrefrences.contains(bPackageName)) {
                    Log.d(TAG, "Uninstall from Gear Manager case, removing shared pref entries");
                    int installedFrom = fromPrefrences.getInt(bPackageName, 0) ;
                    if (installedFrom == 2) {
                        SharedPreferences.Editor editor = clkPreferences.edit();
                        ufEditor.remove(bPackageName);
                        ufEditor.apply();
                        editor.remove(bPackageName);
                        editor.remove(consumerPackageName);
                        // Companion master-app keys exist only when a master package was recorded,
                        // so they are removed only in that case.
                        String masterAppPackageName = clkPreferences.getString(bPackageName + "_master_app_packagename", "empty");
                        if (!masterAppPackageName.equals("empty")) {
                            editor.remove(bPackageName + "_master_app_name");
                            editor.remove(bPackageName + "_slave_app_name");
                            editor.remove(bPackageName + "_master_app_packagename");
                            editor.remove(masterAppPackageName + "_consumer_packagename");
                        }
                        editor.apply();
                        Log.d(TAG, "Updated pref installed_clock_app");

                        SharedPreferences finishChecker = mContext.getSharedPreferences("bside_uninstall_finish_checker", Context.MODE_PRIVATE);
                        // The returned set is only read here, never modified. A package found in
                        // it is reported with result 3 instead of 1, so exactly one callback is
                        // made.
                        Set<String> bPackageNames = finishChecker.getStringSet("packageName", new HashSet<String>());

                        boolean isBsideUnstalled = false;

                        Iterator<String> iterator = bPackageNames.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().equals(bPackageName)) {
                                isBsideUnstalled = true;
                                onClockUninstallResultReceived(bPackageName, 3);
                                break;
                            }
                        }

                        if (!isBsideUnstalled) {
                            Log.d(TAG, "Uninstall succeeded, notifying UI...");
                            onClockUninstallResultReceived(bPackageName, 1);
                        }
                    } else if (installedFrom == 3) {
                        SharedPreferences.Editor editor = wAppPreferences.edit();
                        ufEditor.remove(bPackageName);
                        ufEditor.apply();
                        editor.remove(bPackageName);
                        editor.remove(consumerPackageName);
                        String masterAppPackageName = wAppPreferences.getString(bPackageName + "_master_app_packagename", "empty");
                        if (!masterAppPackageName.equals("empty")) {
                            editor.remove(bPackageName + "_master_app_name");
                            editor.remove(bPackageName + "_slave_app_name");
                            editor.remove(bPackageName + "_master_app_packagename");
                            editor.remove(masterAppPackageName + "_consumer_packagename");
                        }
                        editor.apply();
                        Log.d(TAG, "Updated pref installed_wapp_app");

                        SharedPreferences finishChecker = mContext.getSharedPreferences("bside_uninstall_finish_checker", Context.MODE_PRIVATE);
                        Set<String> bPackageNames = finishChecker.getStringSet("packageName", new HashSet<String>());

                        boolean isBsideUnstalled = false;

                        for (String finishCheckerPackageName : bPackageNames) {
                            if (finishCheckerPackageName.equals(bPackageName)) {
                                onWappUninstallResultReceived(bPackageName, 3);
                                isBsideUnstalled = true;
                                break;
                            }
                        }

                        if (!isBsideUnstalled) {
                            Log.d(TAG, "Uninstall succeeded, notifying UI...");
                            onWappUninstallResultReceived(bPackageName, 1);
                        }
                    } else {
                        Log.d(TAG, "Not sure whether this case exist, if yes exceptional method is required.");
                    }

                    Log.d(TAG, "Provider uninstalled and shared prefs entry removed for bPackage: " + bPackageName);
                    return true;
                }
            } else {
                Log.d(TAG, "bPackageName is null.");
            }

        } else {
            Log.d(TAG, "HMApplication context is null, can't uninstall app.");
        }
        return false;
    }


    @Override
    public void restorePMBackup() {
        Log.d(TAG, "restorePMBackup");
        restoreAutoUpdateGearAppsSetting();
    }

    /**
     * Deletes every file listed in the saved sign-data XML for the current model, then resets the
     * auto-update setting.
     */
    @Override
    public void deletePMBackup(String backupPath) {
        Log.d(TAG, "deletePMBackup()");
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String modelName = PrefUtils.getPreferenceWithFilename(mContext, deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }
        if (mContext != null) {
            // backupPath is joined without a separator, so it must end with one.
            String path = backupPath + modelName + "_bnr_installed_wgt_sign_data.xml";
            InputStream is = null;
            File file = new File(path);
            if (!file.exists()) {
                Log.d(TAG, path + " doesn't exist.");
                return;
            }
            try {
                is = new FileInputStream(file);
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    // Stops the parser from resolving external entities referenced in the backup
                    // XML. If the parser rejects a feature, parsing continues with its default
                    // settings.
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException unsupported) {
                    // Feature not supported by this parser
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document document = db.parse(is);
                Element root = document.getDocumentElement();
                if (root != null) {
                    NodeList fileNodes = root.getChildNodes();
                    if (fileNodes != null) {
                        int fileCount = fileNodes.getLength();

                        // Every child node is passed to File.delete, not just elements. A failed
                        // delete only logs, and the loop continues.
                        for (int i = 0; i < fileCount; i++) {
                            String filePath = fileNodes.item(i).getTextContent();
                            if ((new File(filePath).delete())) {
                                Log.d(TAG, "deletePMBackup(), Delete file " + filePath);
                            } else {
                                Log.d(TAG, "deletePMBackup(), Unable to delete file" + filePath);
                            }
                        }
                    }
                }
            } catch (FileNotFoundException fe) {
                fe.printStackTrace();
            } catch (ParserConfigurationException pe) {
                pe.printStackTrace();
            } catch (SAXException se) {
                se.printStackTrace();
            } catch (IOException ie) {
                ie.printStackTrace();
            } finally {
                try {
                    if (is != null)
                        is.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
            // Runs after any parse outcome, including exceptions, but not when the backup file is
            // missing, because of the early return above.
            resetAutoUpdateGearAppsSetting();
        } else {
            Log.d(TAG, "HMApplication context is null; can't delete backup files for PM.");
        }
    }

    /**
     * Entries whose package name is "empty" are skipped. The two removals are independent and each
     * only logs on success.
     */
    @Override
    public void removeTTSAppEntry(List<TTSAppsInfo> appsInfo) {
        Log.d(TAG, "removeTTSAppEntry()");
        if (appsInfo == null || appsInfo.isEmpty()) {
            Log.d(TAG, "TTS list is " + ((appsInfo == null)? "invalid" : "empty") + "; nothing to delete.");
            return;
        }

        for (TTSAppsInfo info : appsInfo) {
            String packageName = info.getPackageName();
            if (!"empty".equals(packageName)) {
                if (removeWgtFromTizenData(packageName)) {
                    Log.d(TAG, "tts file deleted from PM_backup.");
                }

                if (removeWgtOnlyAppData(packageName)) {
                    Log.d(TAG, "TTS entry removed from installed_wgt_only_app shared pref.");
                }
            }
        }
    }

    /**
     * Collects the keys of non-preloaded apps only; preloaded apps are never part of the result.
     */
    private void setAllInstalledGearPackages(HashMap<String, WatchAppInfo> allApps) {
        Log.d(TAG, "setAllInstalledGearPackages() ");
        // A null or empty map leaves the field null rather than an empty list, and callers check
        // for both.
        if (allApps == null || allApps.isEmpty()) {
            Log.d(TAG, "setAllInstalledGearPackages() is NULL");
            mAllInstalledGearPackages = null;
            return;
        }
        Set set = allApps.keySet();
        Iterator iterator = set.iterator();
        List<String> gearPackages = new ArrayList<>();
        Log.d(TAG, " setAllInstalledGearPackages() size = " + set.size());
        String bPackageName;
        while (iterator.hasNext()) {
            bPackageName = (String) iterator.next();
            WatchAppInfo wAppInfo = allApps.get(bPackageName);
            // Only non-preloaded apps are collected
            if (!wAppInfo.getPreloadStatus()) {
                gearPackages.add(bPackageName);
            }
        }
        mAllInstalledGearPackages = gearPackages;
    }


    @Override
    public List<String> getAllInstalledGearPackages() {
        Log.d(TAG, "getAllInstalledGearPackages");
        // Cleared first so that a list from an earlier call is not reused if this refresh leaves
        // it unset.
        mAllInstalledGearPackages = null;
        getInstalledAppInfo();
        // When no packages are found, the host list is not rebuilt and its previous value,
        // possibly null, is returned.
        if (mAllInstalledGearPackages != null && mAllInstalledGearPackages.size() > 0) {
            Log.d(TAG, "mAllInstalledGearPackages is not null and size:: " + mAllInstalledGearPackages.size());
            getHostPackageNames(mAllInstalledGearPackages);
            return mAllInstalledGearHostPackages;
        }
        return mAllInstalledGearHostPackages;
    }


    /**
     * Undoes the bookkeeping for a failed Wi-Fi Direct transfer, removes leftovers, and reports
     * the failure to the caller or by broadcast.
     */
    public void handleAppInstallFailForWifiDirect(String bPackageName, int from) {
        Log.d(TAG, "handleAppInstallFailForWifiDirect(" + bPackageName + ", " + from + ")");

        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String modelName = PrefUtils.getPreferenceWithFilename(mContext, deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }
        if (mContext != null) {
            SharedPreferences preferences = mContext.getSharedPreferences("dummy_apk_installed", Context.MODE_PRIVATE);
            SharedPreferences.Editor dummyEditor = preferences.edit();
            // Defaults to true, so a package with no record is treated as a first install.
            boolean isNewInstall = preferences.getBoolean(bPackageName + "_isNew", true);
            SharedPreferences updatePreferences = mContext.getSharedPreferences("update_fail_count", Context.MODE_PRIVATE);
            SharedPreferences.Editor updateEditor = updatePreferences.edit();
            Set<String> packageNameSet = preferences.getStringSet("packageName", new HashSet<String>());
            // The set returned by getStringSet must not be modified, so a copy is edited and
            // written back under the same key. The copy is stored only when it actually contained
            // this package.
            Set<String> set = new HashSet<>();
            for (String name : packageNameSet) {
                Log.d(TAG, "handleAppInstallFailForWifiDirect()-->name: " + name + " in [set_origin] updating to [set_update]");
                set.add(name);
            }
            Log.d(TAG, "handleAppInstallFailForWifiDirect()-->Installation failed and dummy count = " + set.size());

            if (set.contains(bPackageName)) {
                set.remove(bPackageName);
                dummyEditor.putStringSet("packageName", set);
            }
            String hPackageName = preferences.getString(bPackageName, "empty");
            String filePath = preferences.getString(bPackageName + "_filepath", "empty");
            String signPath = preferences.getString(bPackageName + "_signature_filepath", "empty");
            dummyEditor.remove(bPackageName);
            // hPackageName is "empty" when no provider was recorded; removing a missing key does
            // nothing.
            dummyEditor.remove(hPackageName);
            dummyEditor.remove(bPackageName + "_from");
            dummyEditor.remove(bPackageName + "_isNew");
            dummyEditor.remove(bPackageName + "_master_app_name");
            dummyEditor.remove(bPackageName + "_master_app_packagename");
            dummyEditor.remove(bPackageName + "_master_app_deeplink");
            dummyEditor.remove(bPackageName + "_filepath");
            if (!signPath.equals("empty"))
                dummyEditor.remove(bPackageName + "_signature_filepath");
            dummyEditor.apply();

            SharedPreferences wgtOnlyPreferences = mContext.getSharedPreferences(modelName + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
            String wgtOnlyAppId = wgtOnlyPreferences.getString(bPackageName + "_appId", "empty");
            boolean isUninstalledWgtOnly = !wgtOnlyAppId.equals("empty");
            // The watch-only branch and the provider branch are independent, and both can run for
            // the same package.
            boolean isProviderApkInstalled = CommonUtils.isInstalledApplication(mContext, hPackageName);

            // A failed install and a failed update are undone differently. An update restores the
            // previous preload value, which is -1 if none was saved. A first install wipes the
            // watch-only entries, but only when no provider APK is on the phone.
            if (isUninstalledWgtOnly) {
                Log.d(TAG, "wgtOnly case, install failed on Wi-Fi direct transmission: hPackageName = " + hPackageName + ", bPackageName = " + bPackageName);
                // If _isNew was stored with another type, the ClassCastException is logged and the
                // value stays true, so the first-install path is taken.
                boolean IS_NEW_APP = true;
                try {
                    IS_NEW_APP = wgtOnlyPreferences.getBoolean(bPackageName + "_isNew", true);
                } catch (ClassCastException cl) {
                    cl.printStackTrace();
                }
                SharedPreferences.Editor editor = wgtOnlyPreferences.edit();
                if (!IS_NEW_APP) {
                    String wgtOnlyUpdateAppVersion = wgtOnlyPreferences.getString(bPackageName + "_appUpdateVersion", "empty");
                    if (!wgtOnlyUpdateAppVersion.equals("empty")){
                        editor.remove(bPackageName + "_appUpdateVersion");
                    }

                    String wgtOnlyUpdateAppVersionName = wgtOnlyPreferences.getString(bPackageName + "_appUpdateVersionName", "empty");
                    if (!wgtOnlyUpdateAppVersionName.equals("empty")){
                        editor.remove(bPackageName + "_appUpdateVersionName");
                    }

                    int previousPreload = wgtOnlyPreferences.getInt(bPackageName + "_previous_preload", -1);
                    editor.putInt(bPackageName + "_preload", previousPreload);
                    editor.remove(bPackageName + "_previous_preload");
                } else {
                    // First installation: delete everything
                    if (!isProviderApkInstalled) {
                        removeWgtFromTizenData(bPackageName);
                        editor.remove(bPackageName + "_appId");
                        editor.remove(bPackageName + "_isNew");
                        editor.remove(bPackageName + "_appVersion");
                        editor.remove(bPackageName + "_appVersionName");
                        editor.remove(bPackageName + "_installedAppName");
                        editor.remove(bPackageName + "_preload");
                        editor.remove(bPackageName + "_packageType");
                    }
                }
                editor.apply();
                Log.d(TAG, "wgtOnly case: consumerPackageName = " + bPackageName +", appId = " +wgtOnlyAppId);
            }
            if (isProviderApkInstalled) { //other than wgtOnly apps
                Log.d(TAG, "Other than wgtOnly case, install failed on Wi-Fi direct transmission: hPackageName = " + hPackageName + ", bPackageName = " + bPackageName);
                if (!filePath.equals("empty")) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        if (file.delete()) {
                            Log.i(TAG, "file is deleted at: " +file.getAbsolutePath());
                        } else {
                            Log.e(TAG, "failed to delete file at: " +file.getAbsolutePath());
                        }
                    } else {
                        Log.e(TAG, "file does not exist at: " +file.getAbsolutePath());
                    }
                }
                // Only a failed first install removes the signature data and asks to uninstall the
                // provider; a failed update keeps the provider that was already installed.
                if (isNewInstall){
                    if(!signPath.equals("empty")) {
                        removeSignFromTizenData(bPackageName);
                    }
                    removeProviderApp(hPackageName);
                }
            }
            String notifyMessage;
            Bundle bundle = new Bundle();
            // Install results go to the handler only when the request came with from == 1 and a
            // handler is set. Every other case is reported by broadcast instead.
            if (from == 1 && mInstallHandler != null) {
                Log.d(TAG, "Install fail : INSTALL_FROM_SAMSUNGAPPS");
                Message msg = mInstallHandler.obtainMessage(1982);
                bundle = new Bundle();
                if (!isProviderApkInstalled)
                    bundle.putString("hPackageName", bPackageName);
                else
                    bundle.putString("hPackageName", hPackageName);
                bundle.putInt("state", -1000);
                msg.setData(bundle);
                mInstallHandler.sendMessage(msg);

                // The same bundle is reused, so this second message carries "state" as well as
                // "returnCode". Both messages name the watch package when no provider APK is
                // installed, otherwise the provider package.
                msg = mInstallHandler.obtainMessage(1981);
                if (!isProviderApkInstalled)
                    bundle.putString("hPackageName", bPackageName);
                else
                    bundle.putString("hPackageName", hPackageName);
                bundle.putInt("returnCode", -1000);
                msg.setData(bundle);
                mInstallHandler.sendMessage(msg);
            } else {
                if (isNewInstall)
                    notifyMessage = mContext.getResources().getString(R.string.watch_app_install_fail);
                else {
                    notifyMessage = mContext.getResources().getString(R.string.watch_app_upate_fail);
                    updateEditor.remove(bPackageName);
                }
                Log.d(TAG, "Installation fail message notification: " + notifyMessage);
                bundle.putString("notiMessage", notifyMessage);
                Intent sendIntent = new Intent("com.samsung.android.gear2plugin.ACTION_INSTALL_FAIL_B_SIDE");
                sendIntent.putExtras(bundle);
                BroadcastHelper.sendBroadcast(mContext, sendIntent);
            }
            if (isNewInstall)
                Log.d(TAG, "No need to remove update retry entry for first installation of app.");
            else
                updateEditor.remove(bPackageName);

            // All changes to update_fail_count are committed here in a single apply.
            updateEditor.apply();

        } else Log.d(TAG, "Application context is null; can't notify appstore for app install failure.");
    }

    public void removeProviderApp(String hPackageName) {
        Log.d(TAG, "removeProviderApp(" + hPackageName + ")");
        // These package names are never uninstalled; the check runs before the context lookup.
        if("kr.co.rightbrain.RetailModeB2Provider".equals(hPackageName) || "com.samsung.retailmode_fit2pro".equals(hPackageName)) {
            Log.d(TAG, "Retail Mode App can not be uninstalled");
            return;
        }
        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }
        if (mContext != null) {
            // "empty" is the default used when no provider package was recorded, so nothing is
            // uninstalled.
            if (!hPackageName.equals("empty")) {
                Uri packageURI = Uri.parse("package:" + hPackageName);
                Log.d(TAG, "send Intent.ACTION_DELETE to uninstall provider apk from phone, pakageURI = " + packageURI.getPath());
                // ACTION_DELETE opens the system uninstall prompt, so the removal still depends on
                // the user confirming it.
                Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
                // The context may be the application context rather than an Activity, and starting
                // an activity from such a context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.d(TAG, "Application context is null; can't uninstall provider apk.");
        }
    }
}
