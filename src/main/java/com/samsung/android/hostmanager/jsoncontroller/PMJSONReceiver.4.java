package com.samsung.android.hostmanager.jsoncontroller;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.br.RestoreInstallManager;
import com.samsung.android.hostmanager.br.WatchAppsInfo;
import com.samsung.android.hostmanager.homestyler.FontsInfo;
import com.samsung.android.hostmanager.homestyler.TTSAppsInfo;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.applicationtip.ApplicationTipSettings;
import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateNotificationUtil;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pushService.PushService;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Handles install result responses from the wearable. It records installed packages in the list
 * files and preferences, cleans up per-request state, and notifies the registered receivers and
 * handlers.
 */
public class PMJSONReceiver implements JSONReceiver {
    private static final String TAG = "PM:" + "PMJSONReceiver";
    /**
     * This flag is static, so every instance shares it.
     */
    private static boolean mSkipDeepLink = false;
    private ClockInstallResultReceiver mClockInstallResultReceiver;
    private FontInstallResultReceiver mFontInstallResultReceiver;
    private Handler mInstallHandler;
    private TTSInstallResultReceiver mTTSInstallResultReceiver;
    private WappsInstallResultReceiver mWappsInstallResultReceiver;
    private boolean sInstallFileTransferFlag = false;

    /**
     * Installs reported here are watch apps. Failures give only the package name and device id.
     */
    public interface WappsInstallResultReceiver {
        void onWappsInstallFailed(String dummy_packageName, String deviceID);

        void onWappsInstallResultReceived(boolean wasSuccessful, WatchAppsInfo updatedWappsData);
    }

    // Package types: 1 = clock, 2 = watch app, 3 = font, 4 = TTS, 5 = IME
    private void handleWappsInstallResultResponse(String jsonData, String deviceId) throws Exception {
        try {
            Log.d(TAG, "handleWappsInstallResultResponse()");
            CommonUtils.showToast("wapps installed");
            // Reset before any field is parsed, so the transfer flag is cleared even if parsing
            // later throws.
            sInstallFileTransferFlag = false;
            Log.d(TAG,
                    "handleWappsInstallResultResponse(), reset-->sInstallFileTransferFlag = " + sInstallFileTransferFlag);
            String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            String modelName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(),
                    connectedDeviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
            IPackageManager packageManager = CommonUtils.getPackageManager(connectedDeviceId);
            // The installing state and cached setup lists are cleared for success and failure
            // alike, and before the request id check.
            if (packageManager != null) {
                packageManager.setInstalling(false);
                packageManager.setRetailModeNotification(true);
                packageManager.setClocksSetupListToNull(deviceId);
                packageManager.setWappsSetUpListToNull(deviceId);
            }
            JSONUtil.HMMessage message = JSONUtil.HMMessage.MGR_WAPPS_INSTALL_RES;
            int returnCode = (Integer) JSONUtil.fromJSON(message, jsonData, "returncode");
            String packageName = (String) JSONUtil.fromJSON(message, jsonData, "packagename");
            String requestId = (String) JSONUtil.fromJSON(message, jsonData, "reqId");
            int errorCode;
            // errorcode is optional. If reading it throws, 0 is used and only the failure path
            // ever passes it on.
            try {
                errorCode = (Integer) JSONUtil.fromJSON(message, jsonData, "errorcode");
            } catch (Exception e) {
                e.printStackTrace();
                errorCode = 0;
            }
            Log.d(TAG, "handleWappsInstallResultResponse() errorCode : " + errorCode);
            // A response without a request id is only logged. Nothing below runs, although the
            // flags and setup lists above have already been reset.
            if (requestId != null && !requestId.isEmpty()) {
                checkAppsForYouSharedPref(packageName);
                JSONObject object = new JSONObject(jsonData);
                boolean isClock = (Boolean) JSONUtil.fromJSON(message, jsonData, "isclock");
                // Type 0 (not a clock, with an unrecognised appcategory) is not in the list above.
                // It falls to every default branch: no list file, no installed-app preference and
                // no restore callback.
                int packageType;
                if (isClock) {
                    // The group value is read and discarded. It has no effect on packageType.
                    if (object.has("group")) {
                        object.getString("group");
                    }
                    packageType = 1;
                } else {
                    packageType = 0;
                }
                String appCategory = null;
                // A recognised appcategory overrides the isclock flag. An unrecognised one keeps 1
                // for clocks and 0 otherwise. Only a response with no appcategory and isclock
                // false becomes type 2.
                if (object.has("appcategory")) {
                    appCategory = (String) JSONUtil.fromJSON(message, jsonData, "appcategory");
                    if ("IME".equals(appCategory)) {
                        packageType = 5;
                    } else if ("FONT".equals(appCategory)) {
                        packageType = 3;
                    } else if ("TTS".equals(appCategory)) {
                        packageType = 4;
                    } else if ("WATCH_APP".equals(appCategory)) {
                        packageType = 2;
                    } else if ("WATCH_CLOCK".equals(appCategory)) {
                        if (object.has("group")) {
                            object.getString("group");
                        }
                        packageType = 1;
                    }
                } else if (!isClock) {
                    packageType = 2;
                }
                int fromWhere = (Integer) JSONUtil.fromJSON(message, jsonData, "from_where");
                Log.d(TAG,
                        "handleWappsInstallResultResponse(), returnCode = " + returnCode + ", packageName = " + packageName
                        + ", requestId = " + requestId + ", packageType = " + packageType + ", where = " + fromWhere);
                String familyName;
                if (object.has("familyname")) {
                    familyName = object.getString("familyname");
                } else {
                    familyName = null;
                }
                String voiceType;
                if (object.has("voicetype")) {
                    voiceType = object.getString("voicetype");
                } else {
                    voiceType = null;
                }
                // Only returncode 1 counts as success. Any other value takes the failure branch.
                if (returnCode == 1) {
                    boolean isMultiFavorite = (Boolean) JSONUtil.fromJSON(message, jsonData, "ismultifavorite");
                    Log.d(TAG, "handleWappsInstallResultResponse(), isMultiFavorite = " + isMultiFavorite);
                    String appName = (String) JSONUtil.fromJSON(message, jsonData, "appname");
                    Log.d(TAG, "handleWappsInstallResultResponse(), installedAppName = " + appName);
                    String className = (String) JSONUtil.fromJSON(message, jsonData, "classname");
                    Log.d(TAG, "handleWappsInstallResultResponse(), installedClassName = " + className);
                    String settingFileName = (String) JSONUtil.fromJSON(message, jsonData, "settingfilename");
                    Log.d(TAG, "handleWappsInstallResultResponse(), installedSettingFileName = " + settingFileName);
                    String appType = (String) JSONUtil.fromJSON(message, jsonData, "apptype");
                    Log.d(TAG, "handleWappsInstallResultResponse(), installedAppType = " + appType);
                    String version = (String) JSONUtil.fromJSON(message, jsonData, "version");
                    Log.d(TAG, "handleWappsInstallResultResponse(), installedAppVersion = " + version);
                    Log.d(TAG, "handleWappsInstallResultResponse(), installedAppCategory = " + appCategory);
                    Log.d(TAG, "handleWappsInstallResultResponse(), installedAppFamily = " + familyName);
                    Log.d(TAG, "handleWappsInstallResultResponse(), installedVoiceType = " + voiceType);
                    String pushPrivilege = (String) JSONUtil.fromJSON(message, jsonData, "pushprivilege");
                    Log.d(TAG, "handleWappsInstallResultResponse(), pushPrivilege = " + pushPrivilege);
                    Log.d(TAG, "handleWappsInstallResultResponse(), noDisplay = " + "false");
                    String noDisplay;
                    // nodisplay is optional. If reading it throws, "false" is used, and this value
                    // is what goes into the NoDisplay element.
                    try {
                        noDisplay = (String) JSONUtil.fromJSON(message, jsonData, "nodisplay");
                    } catch (Exception e) {
                        e.printStackTrace();
                        noDisplay = "false";
                    }
                    // Push registration is triggered only for watch apps (type 2) whose
                    // pushprivilege is "true" in any letter case.
                    if ("true".equalsIgnoreCase(pushPrivilege) && packageType == 2) {
                        Log.d("[PUSH]" + TAG, "try to register pushservice (SPP, GCM) after gear push app installed");
                        PushJSONReceiver.getInstance().setDeviceIdToPushCallback(deviceId);
                        PushService.RegisterAtThePushServiceIfRequired(true, true);
                    }
                    SharedPreferences dummyPrefs = HMApplication.getAppContext()
                            .getSharedPreferences("dummy_apk_installed", 0);
                    SharedPreferences.Editor dummyEditor = dummyPrefs.edit();
                    // The set returned by getStringSet must not be changed in place, so its
                    // contents are copied into a fresh set before the request id is removed. The
                    // set is written back only when it held the id.
                    Set<String> originSet = dummyPrefs.getStringSet("requestId", new HashSet<>());
                    Set<String> updateSet = new HashSet<>();
                    for (String name : originSet) {
                        Log.d(TAG,
                                "handleWappsInstallResultResponse()-->name: " + name
                                + " in [set_origin] updating to [set_update]");
                        updateSet.add(name);
                    }
                    Log.d(TAG,
                            "handleWappsInstallResultResponse()-->Installation success and dummy count = " + updateSet.size());
                    if (updateSet.contains(requestId)) {
                        updateSet.remove(requestId);
                        dummyEditor.putStringSet("requestId", updateSet);
                    }
                    // All values stored for this request are read before the editor removes them.
                    // The removals reach the preferences only at apply(), and the locals are what
                    // the rest of the method uses. A missing value reads as "empty", which later
                    // checks treat as absent.
                    String hostPackageName = dummyPrefs.getString(requestId, "empty");
                    String masterAppName = dummyPrefs.getString(requestId + "_master_app_name", "empty");
                    String masterAppPackageName = dummyPrefs.getString(requestId + "_master_app_packagename", "empty");
                    String masterAppDeepLink = dummyPrefs.getString(requestId + "_master_app_deeplink", "empty");
                    String filePath = dummyPrefs.getString(requestId + "_filepath", "empty");
                    String signatureFilePath = dummyPrefs.getString(requestId + "_signature_filepath", "empty");
                    String backupFilePath = dummyPrefs.getString(requestId + "_backup_filepath", "empty");
                    dummyEditor.remove(requestId);
                    // The host package name was itself stored as a key, so its entry is removed
                    // too.
                    dummyEditor.remove(hostPackageName);
                    dummyEditor.remove(requestId + "_from");
                    dummyEditor.remove(requestId + "_isNew");
                    dummyEditor.remove(requestId + "_master_app_name");
                    dummyEditor.remove(requestId + "_master_app_packagename");
                    dummyEditor.remove(requestId + "_master_app_deeplink");
                    dummyEditor.remove(requestId + "_filepath");
                    if (!signatureFilePath.equals("empty")) {
                        dummyEditor.remove(requestId + "_signature_filepath");
                    }
                    if (!backupFilePath.equals("empty")) {
                        dummyEditor.remove(requestId + "_backup_filepath");
                    }
                    dummyEditor.apply();
                    if (requestId.equals("requestId_0000000")) {
                        // Install started from the watch: no host package, use a generated wgt-only name
                        String time = String.valueOf(System.currentTimeMillis());
                        hostPackageName = "http://yourdomain/FromGear_" + time;
                        Log.d(TAG, "handleWappsInstallResultResponse() time : " + time);
                    }
                    PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), connectedDeviceId,
                            "bnr_wearableinfoforsamsungapps", "MODELNAME");
                    SharedPreferences updateListPrefs = HMApplication.getAppContext()
                            .getSharedPreferences("updateAppList_tempfile", 0);
                    SharedPreferences.Editor updateListEditor = updateListPrefs.edit();
                    SharedPreferences hmPrefs = HMApplication.getAppContext()
                            .getSharedPreferences("bnr_hm_shared_preference", 0);
                    SharedPreferences.Editor hmEditor = hmPrefs.edit();
                    // The tip count is lowered only when the package was in the pending update
                    // list. The count > 0 guard keeps it from going below zero. A non-numeric
                    // stored count throws NumberFormatException and ends the method.
                    if (updateListPrefs.contains(packageName)) {
                        updateListEditor.remove(packageName);
                        updateListEditor.apply();
                        String updateCount = hmPrefs.getString("app_update_tip_app_count_show", "0");
                        if (updateCount != null) {
                            int count = Integer.parseInt(updateCount);
                            if (count > 0) {
                                hmEditor.putString("app_update_tip_app_count_show", String.valueOf(count - 1));
                                hmEditor.apply();
                            }
                        }
                        // Messages 9001 and 9002 both carry the same bundle with isInstalled
                        // "true".
                        Message installMessage = HMSetupHandler.getInstance().obtainMessage(9001);
                        Bundle bundle = new Bundle();
                        bundle.putString("isInstalled", "true");
                        installMessage.setData(bundle);
                        installMessage.sendToTarget();
                        Message getMessage = HMSetupHandler.getInstance().obtainMessage(9002);
                        getMessage.setData(bundle);
                        getMessage.sendToTarget();
                    }
                    // The rating count is only increased for installs with fromWhere 1.
                    if (fromWhere == 1) {
                        CommonUtils.increaseAppRatingCount(connectedDeviceId, 1, true);
                    }
                    // Watch-only installs are recognised only by this host name prefix. It is set
                    // for installs started on the watch, and may also be present in a stored host
                    // name. Everything else is treated as an install with a host package.
                    boolean isWgtOnly = hostPackageName.startsWith("http://yourdomain/");
                    boolean isHostAppInstalled = CommonUtils.isInstalledApplication(HMApplication.getAppContext(),
                            hostPackageName);
                    if (isWgtOnly) {
                        if (packageManager != null) {
                            packageManager.saveWGTOnlyInstallPreferences(packageName, hostPackageName,
                                    packageManager.changeWGTVersionFormat(version), version, appName, packageType);
                            packageManager.updateWgtFilePath(packageName, packageManager.getDeviceType(deviceId),
                                    backupFilePath);
                        }
                        Handler installHandler = this.mInstallHandler;
                        // Message 1987 is sent only for watch-only installs from fromWhere 1 when
                        // a handler is set. It carries the watch package name and the downloaded
                        // file path.
                        if (installHandler != null && fromWhere == 1) {
                            Message wgtMessage = installHandler.obtainMessage(1987);
                            Bundle bundle = new Bundle();
                            bundle.putString("hPackageName", packageName);
                            bundle.putString("filePath", filePath);
                            wgtMessage.setData(bundle);
                            wgtMessage.sendToTarget();
                        } else {
                            Log.d(TAG, "MESSAGE_SET_PACKAGE_NAME_WGT_ONLY-->mInstallHandler is null.");
                        }
                    } else {
                        Log.d(TAG, "Other than wgtOnly case: hPackageName = " + hostPackageName + ", bPackageName = "
                                + packageName);
                    }
                    deleteBackupFile(HMApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator
                            + "PM_backup");
                    SharedPreferences failCountPrefs = HMApplication.getAppContext()
                            .getSharedPreferences("update_fail_count", 0);
                    SharedPreferences.Editor failCountEditor = failCountPrefs.edit();
                    // A success clears the update fail count, so the next failed update of this
                    // package gets its one retry again.
                    if (failCountPrefs.contains(packageName)) {
                        failCountEditor.remove(packageName);
                        failCountEditor.apply();
                    }
                    // The downloaded file is deleted only when the host app is installed. For
                    // watch-only installs it stays on disk; its path was passed in message 1987
                    // above.
                    if (!filePath.equals("empty") && isHostAppInstalled) {
                        File downloadedFile = new File(filePath);
                        if (downloadedFile.exists()) {
                            if (downloadedFile.delete()) {
                                Log.i(TAG, "file is deleted at: " + downloadedFile.getAbsolutePath());
                            } else {
                                Log.e(TAG, "failed to delete file at: " + downloadedFile.getAbsolutePath());
                            }
                        } else {
                            Log.e(TAG, "file does not exist at: " + downloadedFile.getAbsolutePath());
                        }
                    }
                    Log.d(TAG, "masterAppName = " + masterAppName + ", installedAppName = " + appName);
                    // A dialog is shown only when a master app was recorded for this request and
                    // its package is not installed on the host.
                    if (!masterAppName.equals("empty")) {
                        PackageManager hostPackageManager = HMApplication.getAppContext().getPackageManager();
                        try {
                            hostPackageManager.getPackageInfo(masterAppPackageName, 0);
                            Log.d(TAG, "Master app is already installed on host side.");
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.d(TAG,
                                    "SlaveApp (Provider) and MiniApp (Consumer) installed, but master app is absent on host side.");
                            if (masterAppDeepLink != null && !masterAppDeepLink.equals("empty")) {
                                Log.d(TAG, "MasterApp deeplink: " + masterAppDeepLink);
                                int enabledSetting;
                                try {
                                    // A missing store client is treated as disabled, so links to
                                    // it fall through to the other choices.
                                    hostPackageManager.getPackageInfo("com.sec.android.app.samsungapps", 0);
                                    enabledSetting = hostPackageManager
                                            .getApplicationEnabledSetting("com.sec.android.app.samsungapps");
                                } catch (PackageManager.NameNotFoundException e1) {
                                    Log.d(TAG, "SamsungAppStore client is absent on host device.");
                                    enabledSetting = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                                }
                                Log.d(TAG, "SamsungApps, isDisabled-->" + enabledSetting);
                                // Store links are rebuilt from the master package name. A link to
                                // the client-side store is used only when that client is enabled.
                                // A link containing "google" becomes a market details link. Any
                                // other stored link is passed on unchanged.
                                if (masterAppDeepLink.contains("samsungapps")
                                        && enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                                        && enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                                    String samsungDeepLink = "samsungapps://ProductDetail/" + masterAppPackageName;
                                    Log.d(TAG, "master app's new samsungDeeplink = " + samsungDeepLink);
                                    showMasterAppInstallDialog(masterAppName, appName, samsungDeepLink);
                                } else if (masterAppDeepLink.contains("google")) {
                                    String googleDeepLink = "market://details?id=" + masterAppPackageName;
                                    Log.d(TAG, "master app's new googleDeeplink = " + googleDeepLink);
                                    showMasterAppInstallDialog(masterAppName, appName, googleDeepLink);
                                } else {
                                    showMasterAppInstallDialog(masterAppName, appName, masterAppDeepLink);
                                }
                            } else {
                                Log.d(TAG, "master app depp link empty");
                                // The dialog is still shown when no link was stored, with "empty"
                                // as the link.
                                showMasterAppInstallDialog(masterAppName, appName, "empty");
                            }
                        }
                    }
                    // The literal string "null" is treated the same as a missing setting file
                    // name.
                    if (settingFileName != null && !settingFileName.equals("null")) {
                        String settingFolder = getInternalPathForDeviceType(HMApplication.getAppContext(), deviceId);
                        String settingFilePath = settingFolder + settingFileName;
                        String settingFileData = (String) JSONUtil.fromJSON(message, jsonData, "settingfiledata");
                        Log.d(TAG, "Setting-file content: " + settingFileData);
                        if (settingFilePath != null) {
                            File settingFile = new File(settingFilePath);
                            FileOutputStream settingOut = null;
                            try {
                                // The setting file name comes from the incoming JSON and is
                                // appended to the folder. The canonical check rejects names such
                                // as "../x" that would land outside it. On rejection, the
                                // IOException is caught below, so the install carries on without a
                                // setting file.
                                if (!isInsideFolder(settingFile, settingFolder)) {
                                    throw new IOException("Setting file outside of folder: " + settingFileName);
                                }
                                settingOut = new FileOutputStream(settingFile);
                                settingOut.write(settingFileData.getBytes());
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (settingOut != null) {
                                    try {
                                        settingOut.flush();
                                        settingOut.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    if (!isMultiFavorite) {
                        String imageData = (String) JSONUtil.fromJSON(message, jsonData, "imagedata");
                        String imageFilePath = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(),
                                className + ".png", deviceId);
                        File imageFile = new File(imageFilePath);
                        byte[] imageBytes = Base64.decode(imageData, 0);
                        FileOutputStream imageOut = null;
                        try {
                            // The class name comes from the JSON and is used to build the image
                            // path, so it must be a plain file name. The check runs after the file
                            // is built and the image is decoded. A Base64 error therefore escapes
                            // to the outer catch before this point.
                            if (!isPlainFileName(className + ".png")) {
                                throw new IOException("Invalid image file name: " + className);
                            }
                            imageOut = new FileOutputStream(imageFile);
                            imageOut.write(imageBytes);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (imageOut != null) {
                                try {
                                    imageOut.flush();
                                    imageOut.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        String[] imageNames = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(message, jsonData,
                                "imagenamearray"));
                        String[] imageDatas = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(message, jsonData,
                                "imagedataarray"));
                        // Names and data are paired by index. The name array sets the count, so
                        // the data array must have at least as many entries. No image is written
                        // when the data array is null.
                        int imageCount = imageNames != null ? imageNames.length : 0;
                        for (int index = 0; index < imageCount; index++) {
                            if (imageDatas != null) {
                                byte[] imageBytes = Base64.decode(imageDatas[index], 0);
                                FileOutputStream imageOut = null;
                                try {
                                    // openFileOutput itself rejects names that contain a path
                                    // separator.
                                    imageOut = HMApplication.getAppContext().openFileOutput(imageNames[index], 0);
                                    imageOut.write(imageBytes);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (imageOut != null) {
                                        try {
                                            imageOut.flush();
                                            imageOut.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    String listFileName;
                    // Clocks are recorded through handleWatchfaceInstallResultRes and get no list
                    // file here. Each other known type has its own list file, and the unknown type
                    // gets none.
                    switch (packageType) {
                        case 1:
                            Log.d(TAG, "handleWappsInstallResultResponse()-->Clock was installed.");
                            handleWatchfaceInstallResultRes(connectedDeviceId, appName, packageName, className,
                                    settingFileName, version, appCategory, Boolean.parseBoolean(pushPrivilege), false);
                            listFileName = "clocklist.xml";
                            break;
                        case 2:
                            Log.d(TAG, "handleWappsInstallResultResponse()-->Wapp was installed.");
                            listFileName = "wapplist.xml";
                            break;
                        case 3:
                            Log.d(TAG, "handleWappsInstallResultResponse()-->Font was installed.");
                            listFileName = "fontlist.xml";
                            break;
                        case 4:
                            Log.d(TAG, "handleWappsInstallResultResponse()-->TTS was installed.");
                            listFileName = "ttslist.xml";
                            break;
                        case 5:
                            Log.d(TAG, "handleWappsInstallResultResponse()-->IME was installed.");
                            listFileName = "imelist.xml";
                            break;
                        default:
                            Log.d(TAG,
                                    "handleWappsInstallResultResponse()-->Application with unknown group was installed.");
                            listFileName = null;
                            break;
                    }
                    String preListFlag = "false";
                    boolean isUpdating = false;
                    // The XML list update runs for every type except clocks.
                    if (packageType != 1) {
                        BufferedInputStream listIn = null;
                        try {
                            File listFile = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(),
                                    listFileName, deviceId));
                            boolean listReady = true;
                            // A missing list file is created holding only the empty root element
                            // for its type. For an unknown type nothing is written, listReady
                            // stays false, and parsing is skipped.
                            if (!listFile.exists()) {
                                // Create the list file with an empty root element for this group
                                listReady = false;
                                FileOutputStream listOut = null;
                                try {
                                    listOut = HMApplication.getAppContext().openFileOutput(listFileName,
                                            Context.MODE_APPEND);
                                    String initialXml;
                                    switch (packageType) {
                                        case 2:
                                            initialXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Wapp></Wapp>";
                                            break;
                                        case 3:
                                            initialXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Font></Font>";
                                            break;
                                        case 4:
                                            initialXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Tts></Tts>";
                                            break;
                                        case 5:
                                            initialXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Ime></Ime>";
                                            break;
                                        default:
                                            Log.d(TAG,
                                                    "handleWappsInstallResultResponse()-->Application with unknown group can not be updated to xml file.");
                                            initialXml = null;
                                            break;
                                    }
                                    if (initialXml != null) {
                                        listReady = true;
                                        listOut.write(initialXml.getBytes());
                                    }
                                } catch (IOException e) {
                                    Log.d(TAG, "handleWappsInstallResultResponse() Exception : " + e.toString());
                                    e.printStackTrace();
                                } finally {
                                    if (listOut != null) {
                                        try {
                                            listOut.flush();
                                            listOut.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            // Every failure inside the list update is caught and logged below. An
                            // unreadable or malformed list leaves the file unchanged and the
                            // install still completes.
                            if (listReady) {
                                listIn = new BufferedInputStream(new FileInputStream(listFile));
                                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                        .parse(listIn);
                                NodeList items = document.getElementsByTagName("item");
                                int length = items.getLength();
                                Log.d(TAG, "handleWappsInstallResultResponse()-->NodeList size = " + length);
                                boolean isNewAppEntry = true;
                                for (int index = 0; index < length; index++) {
                                    Element item = (Element) items.item(index);
                                    if (item == null) {
                                        continue;
                                    }
                                    // An item matches by its first PackageName child. A match
                                    // marks the install as an update. For TTS this later sets the
                                    // pre-list flag.
                                    if (packageName.equals(item.getElementsByTagName("PackageName").item(0)
                                            .getTextContent())) {
                                        isUpdating = true;
                                        preListFlag = "true";
                                        // For TTS, a matched entry is marked installed, and the
                                        // IsInstalled element is added if it is missing.
                                        if (packageType == 4) {
                                            Element installedNode = (Element) item.getElementsByTagName("IsInstalled")
                                                    .item(0);
                                            if (installedNode != null) {
                                                installedNode.setTextContent("true");
                                                Log.d(TAG,
                                                        "handleWappsInstallResultResponse()-->IsInstalled tag was updated for app: "
                                                        + packageName);
                                            } else {
                                                Element newInstalledNode = document.createElement("IsInstalled");
                                                newInstalledNode.setTextContent("true");
                                                item.appendChild(newInstalledNode);
                                                Log.d(TAG,
                                                        "handleWappsInstallResultResponse()-->IsInstalled tag was added for app: "
                                                        + packageName);
                                            }
                                        }
                                        Element versionNode;
                                        if (item.getElementsByTagName("Version") != null) {
                                            versionNode = (Element) item.getElementsByTagName("Version").item(0);
                                            Log.d(TAG, "VersionNode is existed.");
                                        } else {
                                            Log.d(TAG, "VersionNode is not existed.");
                                            versionNode = null;
                                        }
                                        // The stored version is only ever raised. For example,
                                        // "1.2.0" replaces "1.1.9" when its integer form from
                                        // changeWGTVersionFormat is larger. An equal or smaller
                                        // version leaves it unchanged.
                                        if (versionNode == null) {
                                            Element newVersionNode = document.createElement("Version");
                                            newVersionNode.setTextContent(version);
                                            item.appendChild(newVersionNode);
                                            Log.d(TAG, "create Version Node and set Text Conetent :" + version);
                                        } else if (Integer.parseInt(packageManager.changeWGTVersionFormat(version))
                                                > Integer.parseInt(packageManager.changeWGTVersionFormat(versionNode
                                                        .getTextContent()))) {
                                            Log.d(TAG, "change the version :" + version + ":: prevoius version :"
                                                    + versionNode.getTextContent());
                                            versionNode.setTextContent(version);
                                        }
                                        isNewAppEntry = false;
                                    }
                                }
                                // A new item is added only when no existing item matched. Its
                                // fields default to the values from the response.
                                if (isNewAppEntry) {
                                    Log.d(TAG, "isNewAppEntry value:" + isNewAppEntry);
                                    Element root;
                                    switch (packageType) {
                                        case 2:
                                            root = (Element) document.getElementsByTagName("Wapp").item(0);
                                            break;
                                        case 3:
                                            root = (Element) document.getElementsByTagName("Font").item(0);
                                            break;
                                        case 4:
                                            root = (Element) document.getElementsByTagName("Tts").item(0);
                                            break;
                                        case 5:
                                            root = (Element) document.getElementsByTagName("Ime").item(0);
                                            break;
                                        default:
                                            Log.d(TAG,
                                                    "handleWappsInstallResultResponse()-->Application with unknown group can not be updated to xml file.");
                                            root = null;
                                            break;
                                    }
                                    if (root != null) {
                                        Element newItem = document.createElement("item");
                                        root.appendChild(newItem);
                                        Element appNameNode = document.createElement("AppName");
                                        appNameNode.setTextContent(appName);
                                        newItem.appendChild(appNameNode);
                                        Element packageNameNode = document.createElement("PackageName");
                                        packageNameNode.setTextContent(packageName);
                                        newItem.appendChild(packageNameNode);
                                        Element classNameNode = document.createElement("ClassName");
                                        classNameNode.setTextContent(className);
                                        newItem.appendChild(classNameNode);
                                        Element versionNode = document.createElement("Version");
                                        versionNode.setTextContent(version);
                                        newItem.appendChild(versionNode);
                                        Element imageFileNameNode = document.createElement("ImageFileName");
                                        imageFileNameNode.setTextContent(className + ".png");
                                        newItem.appendChild(imageFileNameNode);
                                        Element settingFileNameNode = document.createElement("SettingFileName");
                                        settingFileNameNode.setTextContent(settingFileName);
                                        newItem.appendChild(settingFileNameNode);
                                        Element pushPrivilegeNode = document.createElement("PushPrivilege");
                                        pushPrivilegeNode.setTextContent(pushPrivilege);
                                        newItem.appendChild(pushPrivilegeNode);
                                        // Which optional elements an item gets depends on the
                                        // type. Fonts get IsShown. Watch apps get IsAppWidget,
                                        // PreCheckSettingsCondition, IsRemovable and NoDisplay.
                                        // All types get PreLoad.
                                        if (packageType == 3) {
                                            Element isShownNode = document.createElement("IsShown");
                                            isShownNode.setTextContent("false");
                                            newItem.appendChild(isShownNode);
                                        } else if (packageType == 2) {
                                            Element isAppWidgetNode = document.createElement("IsAppWidget");
                                            isAppWidgetNode.setTextContent(appType);
                                            newItem.appendChild(isAppWidgetNode);
                                        }
                                        if (packageType == 2) {
                                            Element preCheckNode = document.createElement("PreCheckSettingsCondition");
                                            preCheckNode.setTextContent("false");
                                            newItem.appendChild(preCheckNode);
                                        }
                                        Element preLoadNode = document.createElement("PreLoad");
                                        preLoadNode.setTextContent("false");
                                        newItem.appendChild(preLoadNode);
                                        if (packageType == 2) {
                                            Element isRemovableNode = document.createElement("IsRemovable");
                                            isRemovableNode.setTextContent("true");
                                            newItem.appendChild(isRemovableNode);
                                            Element noDisplayNode = document.createElement("NoDisplay");
                                            noDisplayNode.setTextContent(noDisplay);
                                            newItem.appendChild(noDisplayNode);
                                        }
                                        // A missing category becomes "unused" for every type
                                        // except TTS, which uses "none". A missing TTS voice type
                                        // becomes "male", and a missing font family becomes
                                        // "unused".
                                        switch (packageType) {
                                            case 2: {
                                                if (appCategory == null) {
                                                    appCategory = "unused";
                                                }
                                                Element categoryNode = document.createElement("AppCategory");
                                                categoryNode.setTextContent(appCategory);
                                                newItem.appendChild(categoryNode);
                                                break;
                                            }
                                            case 3: {
                                                if (appCategory == null) {
                                                    appCategory = "unused";
                                                }
                                                Element categoryNode = document.createElement("AppCategory");
                                                categoryNode.setTextContent(appCategory);
                                                newItem.appendChild(categoryNode);
                                                String family = familyName == null ? "unused" : familyName;
                                                Element familyNode = document.createElement("FamilyName");
                                                familyNode.setTextContent(family);
                                                newItem.appendChild(familyNode);
                                                break;
                                            }
                                            case 4: {
                                                if (appCategory == null) {
                                                    appCategory = "none";
                                                }
                                                Element categoryNode = document.createElement("AppCategory");
                                                categoryNode.setTextContent(appCategory);
                                                newItem.appendChild(categoryNode);
                                                Element installedNode = document.createElement("IsInstalled");
                                                installedNode.setTextContent("true");
                                                newItem.appendChild(installedNode);
                                                String voice = voiceType == null ? "male" : voiceType;
                                                Element voiceTypeNode = document.createElement("VoiceType");
                                                voiceTypeNode.setTextContent(voice);
                                                newItem.appendChild(voiceTypeNode);
                                                break;
                                            }
                                            case 5: {
                                                if (appCategory == null) {
                                                    appCategory = "unused";
                                                }
                                                Element categoryNode = document.createElement("AppCategory");
                                                categoryNode.setTextContent(appCategory);
                                                newItem.appendChild(categoryNode);
                                                break;
                                            }
                                            default:
                                                Log.d(TAG,
                                                        "handleWappsInstallResultResponse()-->Application-Category with unknown category can not be updated to xml file.");
                                                break;
                                        }
                                    } else {
                                        Log.d(TAG, "Unable to acquire root while inserting newly installed app-->"
                                                + packageName);
                                    }
                                    // The MyAppsSetup object is built for new watch apps, but no
                                    // reference to it is kept.
                                    if (packageType == 2) {
                                        new MyAppsSetup(appName, packageName, className, className + ".png",
                                                settingFileName, Boolean.parseBoolean(appType), false, false, version,
                                                appCategory, true, Boolean.parseBoolean(pushPrivilege), false,
                                                Boolean.parseBoolean(noDisplay));
                                    }
                                }
                                // The whole document is written back, whether an item was updated,
                                // added or left unchanged.
                                TransformerFactory.newInstance().newTransformer()
                                        .transform(new DOMSource(document), new StreamResult(listFile));
                            }
                        } catch (ParserConfigurationException e) {
                            Log.e(TAG, "ParserConfigurationException e = " + e);
                        } catch (DOMException e) {
                            Log.e(TAG, "DOMException e = " + e);
                        } catch (Exception e) {
                            Log.e(TAG, "Exception e = " + e);
                        } finally {
                            if (listIn != null) {
                                try {
                                    listIn.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Installed-app preferences are kept per model name and per package type. Type
                    // 0 has no file and skips this whole block.
                    SharedPreferences installedPrefs = null;
                    switch (packageType) {
                        case 1:
                            installedPrefs = HMApplication.getAppContext()
                                    .getSharedPreferences(modelName + "_bnr_installed_clock_app", 0);
                            break;
                        case 2:
                            installedPrefs = HMApplication.getAppContext()
                                    .getSharedPreferences(modelName + "_bnr_installed_wapp_app", 0);
                            break;
                        case 3:
                            installedPrefs = HMApplication.getAppContext()
                                    .getSharedPreferences(modelName + "_bnr_installed_font_app", 0);
                            break;
                        case 4:
                            installedPrefs = HMApplication.getAppContext()
                                    .getSharedPreferences(modelName + "_bnr_installed_tts_app", 0);
                            break;
                        case 5:
                            installedPrefs = HMApplication.getAppContext()
                                    .getSharedPreferences(modelName + "_bnr_installed_ime_app", 0);
                            break;
                        default:
                            Log.d(TAG, "handleWappsInstallResultResponse()-->No need to save unknown group-app.");
                            break;
                    }
                    if (installedPrefs != null) {
                        // Missing entries read as "empty", which means no earlier host app is
                        // known.
                        String storedHostPackageName = installedPrefs.getString(packageName, "empty");
                        boolean wasHostAppInstalled;
                        if (!"empty".equals(storedHostPackageName)) {
                            wasHostAppInstalled = CommonUtils.isInstalledApplication(HMApplication.getAppContext(),
                                    storedHostPackageName);
                        } else {
                            Log.d(TAG, "handleWappsInstallResultResponse(), New entry in installed_xxxx_app pref.");
                            wasHostAppInstalled = false;
                        }
                        boolean isNewHostAppInstalled = CommonUtils.isInstalledApplication(HMApplication.getAppContext(),
                                hostPackageName);
                        SharedPreferences.Editor installedEditor = installedPrefs.edit();
                        // If the previously recorded host app is still installed but the new host
                        // name is not, the old host key is kept and pointed at this package.
                        // Otherwise both directions of the host <-> watch package mapping are
                        // rewritten.
                        if (wasHostAppInstalled && !isNewHostAppInstalled) {
                            Log.d(TAG,
                                    "handleWappsInstallResultResponse(), Update existing entry in installed_xxxx_app pref");
                            installedEditor.putString(storedHostPackageName, packageName);
                            Log.d(TAG, "handleWappsInstallResultResponse(), wgtInApk to wgtOnly transition case");
                            // Watch-only packages in this transition also get their "_preload"
                            // entry set to 7 in the model's wgt-only preferences.
                            if (isWgtOnly) {
                                SharedPreferences.Editor wgtOnlyEditor = HMApplication.getAppContext()
                                        .getSharedPreferences(modelName + "_bnr_installed_wgt_only_app", 0)
                                        .edit();
                                wgtOnlyEditor.putInt(packageName + "_preload", 7);
                                wgtOnlyEditor.apply();
                            }
                        } else {
                            installedEditor.putString(hostPackageName, packageName);
                            installedEditor.putString(packageName, hostPackageName);
                        }
                        // The master/consumer links are kept only when a master app package was
                        // recorded for this request.
                        if (!masterAppPackageName.equals("empty")) {
                            installedEditor.putString(packageName + "_master_app_name", masterAppName);
                            installedEditor.putString(packageName + "_slave_app_name", appName);
                            installedEditor.putString(packageName + "_master_app_packagename", masterAppPackageName);
                            installedEditor.putString(packageName + "_master_app_deeplink", masterAppDeepLink);
                            installedEditor.putString(masterAppPackageName + "_consumer_packagename", packageName);
                        }
                        // The pre-list flag is "true" only when the TTS package already had an
                        // entry in the list file.
                        if (packageType == 4) {
                            installedEditor.putString(packageName + "_pre_list_flag", preListFlag);
                        }
                        installedEditor.apply();
                        Log.d(TAG, "handleWappsInstallResultResponse()-->edited pref for packageType = " + packageType);
                    } else {
                        Log.d(TAG, "handleWappsInstallResultResponse()-->can't edit pref for AppName = " + appName);
                    }
                    // Clocks use setup code 6 with the response's device id. Other types pass
                    // their package type with the connected device id.
                    if (packageType == 1) {
                        manageSetup(6, deviceId);
                    } else {
                        manageSetup(packageType, connectedDeviceId);
                    }
                    // Restore callbacks receive placeholder objects in which only the package name
                    // carries data. IME installs have no receiver.
                    if (fromWhere == 4 || RestoreInstallManager.mRestoreInstallProgress) {
                        Log.d(TAG, "Package (" + packageName + ") was successfully restored.");
                        switch (packageType) {
                            case 1:
                                if (mClockInstallResultReceiver != null) {
                                    ClocksSetup setup = new ClocksSetup("unused", packageName, "unused", "unused",
                                            "unused", false, "unused", false, "unused", "unused", false);
                                    mClockInstallResultReceiver.onClockInstallResultReceived(true, setup);
                                }
                                break;
                            case 2:
                                if (this.mWappsInstallResultReceiver != null) {
                                    WatchAppsInfo info = new WatchAppsInfo("unused", packageName, "unused", "unused",
                                            "unused", false, false, false, "unused", "unused", false);
                                    this.mWappsInstallResultReceiver.onWappsInstallResultReceived(true, info);
                                }
                                break;
                            case 3:
                                if (mFontInstallResultReceiver != null) {
                                    FontsInfo info = new FontsInfo("unused", packageName, "unused", "unused", "unused",
                                            false, "unused", false, "unused");
                                    mFontInstallResultReceiver.onFontInstallResultReceived(true, info);
                                }
                                break;
                            case 4:
                                if (mTTSInstallResultReceiver != null) {
                                    TTSAppsInfo info = new TTSAppsInfo("unused", packageName, "unused", "unused",
                                            "unused", "unused", false, false, "unused");
                                    mTTSInstallResultReceiver.onTTSInstallResultReceived(true, info);
                                }
                                break;
                            case 5:
                                break;
                            default:
                                Log.d(TAG, "Unknown application group (PackageName-->" + packageName + ")");
                                break;
                        }
                    }
                    // The 1500 ms delay is passed on only when the package manager doesn't yet
                    // return a name for this package.
                    long delayTime = 0L;
                    if (packageManager != null && packageManager.getAppNameFromPcakgeName(packageName) == null) {
                        delayTime = 1500L;
                        Log.d(TAG,
                                "handleWappsInstallResultResponse(), Package is not existed in .xml file. delayTime: "
                                + delayTime);
                    } else {
                        Log.d(TAG,
                                "handleWappsInstallResultResponse(), Package is existed in .xml file. delayTime: "
                                + delayTime);
                    }
                    // The result message goes to the install handler only for fromWhere 1.
                    if (fromWhere == 1 && this.mInstallHandler != null) {
                        Log.d(TAG, "handleWappsInstallResultResponse(), Installation from samsung apps");
                        sendInstallResultMessage(isHostAppInstalled, packageName, hostPackageName, connectedDeviceId,
                                returnCode, packageType, delayTime);
                    } else if (this.mInstallHandler == null) {
                        Log.d(TAG, "handleWappsInstallResultResponse(), mInstallHandler is null.");
                    }
                    Log.d(TAG, "handleWappsInstallResultResponse is Updating:" + isUpdating);
                    // The update badge is cleared only when the package was found in its list
                    // file. Clocks never reach that check.
                    if (isUpdating) {
                        AutoUpdateNotificationUtil.cancelUpdateBadgeNotification();
                        updateUpdateBadgePref();
                    }
                    handleAppsforyouFetch();
                    handleWatchFaceFetch();
                    ApplicationTipSettings.setShow(HMApplication.getAppContext(), false);
                    // Auto-update is told about the watch package for watch-only installs and
                    // about the host package otherwise.
                    if (packageManager != null) {
                        packageManager.autoUpdateInstallResponse(isWgtOnly ? packageName : hostPackageName, 1, 1);
                    } else {
                        Log.e(TAG, "handleWappsInstallResultResponse, pm instance is null");
                    }
                    // fromWhere 6 always sets the skip flag. For other sources, setmSkipDeepLink
                    // decides based on the package.
                    if (fromWhere == 6) {
                        mSkipDeepLink = true;
                    } else {
                        setmSkipDeepLink(packageName);
                    }
                    Log.d(TAG, "handleWappsInstallResultResponse(), Installation success case over.");
                } else {
                    Log.d(TAG, "handleWappsInstallResultResponse(), Installation failed.");
                    SharedPreferences dummyPrefs = HMApplication.getAppContext()
                            .getSharedPreferences("dummy_apk_installed", 0);
                    SharedPreferences.Editor dummyEditor = dummyPrefs.edit();
                    boolean isNew = dummyPrefs.getBoolean(requestId + "_isNew", true);
                    SharedPreferences failCountPrefs = HMApplication.getAppContext()
                            .getSharedPreferences("update_fail_count", 0);
                    SharedPreferences.Editor failCountEditor = failCountPrefs.edit();
                    int failCount = failCountPrefs.getInt(packageName, 0);
                    // Only updates are retried: a missing "_isNew" counts as a new install and
                    // goes straight to failure handling. An update gets one retry (failCount 0 ->
                    // 1). A second failure for the same package reaches handleWappsInstallFailure
                    // until a success clears the count.
                    if (!isNew && failCount < 1) {
                        // Retry an update once before reporting the failure
                        failCountEditor.putInt(packageName, failCount + 1);
                        String filePath = dummyPrefs.getString(requestId + "_filepath", "empty");
                        dummyEditor.remove(requestId + "_from");
                        dummyEditor.putInt(requestId + "_from", 2);
                        // During a restore, or when the install came from restore (fromWhere 4),
                        // no retry is sent and the receiver is told of the failure. The fail count
                        // is still raised, so a later failure skips the retry.
                        if (fromWhere != 4 && !RestoreInstallManager.mRestoreInstallProgress) {
                            requestInstallApkToWearable(requestId, deviceId, filePath, packageName, 2);
                        } else {
                            WappsInstallResultReceiver wappsReceiver = this.mWappsInstallResultReceiver;
                            if (wappsReceiver != null) {
                                wappsReceiver.onWappsInstallFailed(packageName, deviceId);
                            }
                        }
                    } else {
                        handleWappsInstallFailure(requestId, packageName, deviceId, returnCode, fromWhere, errorCode);
                    }
                    // Both editors are applied only after the retry has been requested. A response
                    // that arrives before this point would still see the old "_from" and fail
                    // count.
                    dummyEditor.apply();
                    failCountEditor.apply();
                    Log.d(TAG, "handleWappsInstallResultResponse(), Installation fail case over.");
                }
            } else {
                Log.d(TAG,
                        "handleWappsInstallResultResponse() Skipping the one isntall response for Auto Update 2 install reaponses case");
            }
        } catch (Throwable thrown) {
            // Every Throwable, including errors, is passed to rethrow$, and whatever it returns is
            // thrown from this method.
            throw rethrow$(thrown);
        }
    }

    /**
     * Accepts only a bare name with no directory part. "clock.png" passes. "a/clock.png" fails
     * because File.getName gives "clock.png". "..", "." and empty names also fail.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.equals(new File(name).getName());
    }

    /**
     * Resolves both paths canonically, so "..", "." and symlinks are resolved before the prefix
     * test. The separator is appended to the base so that a folder "/x/set" does not count as
     * containing "/x/settings/a". A null folder resolves against the current directory.
     */
    private static boolean isInsideFolder(File file, String folder) throws IOException {
        String base = new File(folder != null ? folder : "").getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
