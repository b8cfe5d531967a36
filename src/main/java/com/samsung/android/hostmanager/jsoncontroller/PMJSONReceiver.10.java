package com.samsung.android.hostmanager.jsoncontroller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import org.json.JSONObject;

public class PMJSONReceiver implements JSONReceiver {

    private static final String TAG = "PM:" + "PMJSONReceiver";

    // Time of the last host app install request, used to drop double executions
    long nExeTime;

    private void manageSetup(int category, String deviceId) {
        Log.d(TAG, "manageSetup("+category+", "+deviceId+")");
        SetupManager sMgr = ManagerUtils.getSetupMgr(deviceId);
        String deviceType = StatusUtils.getDeviceType(deviceId);

        ConnectionExchangeJSONReceiver.getInstance().requestGetWearableStatus("sync", deviceId);
        if (sMgr != null && deviceType != null) {
            switch (category) {
                case 1:
                    Log.d(TAG,  "Refreshing Clocks...");
                    sMgr.manageSetupInfo(1);
                    break;
                case 2:
                    Log.d(TAG,  "Refreshing MyApps...");
                    sMgr.manageSetupInfo(2);
                    break;
                case 3:
                    Log.d(TAG,  "Refreshing Fonts...");
                    sMgr.manageSetupInfo(8);
                    break;
                case 4:
                    Log.d(TAG,  "Refreshing TTS...");
                    sMgr.manageSetupInfo(9);
                    break;
                case 5:
                    Log.d(TAG,  "Refreshing IME...");
                    sMgr.manageSetupInfo(10);
                    break;
                case 6:
                    Log.d(TAG,  "Refreshing Clocks without idle clock sync...");
                    sMgr.manageSetupInfo(6);
                    break;
                default:
                    Log.d(TAG, "No need to sync data and refresh apps...");
                    break;
            }
        } else {
            Log.e(TAG, "SetupManager instance is null or, deviceType is invalid.");
        }
    }

    private void handleInstallHostAppRequest(String fJSONString, String deviceId) {
        Log.d(TAG,  "handleInstallHostAppRequest()");
        String pkgName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_INSTALL_HOST_APP_REQ, fJSONString, "pkg_name");
        String deeplinkURL = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_INSTALL_HOST_APP_REQ, fJSONString, "deeplink_url");
        String appType = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_INSTALL_HOST_APP_REQ, fJSONString, "download_type");

        String appID = null; // passed to the web store on non-Samsung devices
        if(deeplinkURL.startsWith("samsungapps://")) {
            String[] extractToken = deeplinkURL.split("/");
            int length = extractToken.length;
            appID = extractToken[length - 1];
            Log.d(TAG,  "deeplinkappidparse:"+appID);

            if (CommonUtils.isSamsungDevice()) {
                if (CommonUtils.isDisabledSamsungApps(HMApplication.getAppContext()) == 0) {
                    Intent SamsungAppNotEnableIntent = new Intent("com.samsung.android.gearfit2plugin.samsungApps_disabled");
                    BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), SamsungAppNotEnableIntent);
                    return;
                }
                deeplinkURL = deeplinkURL + "?source=gmfromgear";
            }
        } else if (deeplinkURL.startsWith("GearApps://")) {
            Log.d(TAG,"handleInstallHostAppRequest(), GearApps case.");
            openGalaxyAppStoreFromGearStore(deeplinkURL, deviceId);
            return;
        }
        Log.d(TAG,  "handleInstallHostAppRequest() Response from WMS : mPkagName = " + pkgName + ", mDeeplinkURL = " + deeplinkURL + ", mApptype = " + appType);

        if ((System.currentTimeMillis() - nExeTime) < 700 ) {
            Log.d(TAG,"handleInstallHostAppRequest blocked doulbe execution:");
            Log.d(TAG,"System.currentTimeMillis() - nExeTime = "+ (System.currentTimeMillis() - nExeTime));
            nExeTime = System.currentTimeMillis();
            JSONObject mInstallHostAppJSON = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_INSTALL_HOST_APP_RES, deviceId, "true");
            JSONSender.getInstance().sendNotSecureMessage(mInstallHostAppJSON.toString());
            return;
        }
        nExeTime = System.currentTimeMillis();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.putExtra("isGear", true);
        if ("phone".equalsIgnoreCase(appType)) {
            intent.setData(Uri.parse(deeplinkURL));
            if (CommonUtils.isAvailableSamsungAppsVersion(HMApplication.getAppContext(), 400000000)) {
                intent.addFlags(872415264);
            } else {
                intent.addFlags(402653184);
            }
            try {
                registerWakeUpReceiver();
                CommonUtils.wakeUpScreen(HMApplication.getAppContext());
                HMApplication.getAppContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Log.d(TAG, "menu_samsungapps ActivityNotFoundException");
                Intent nomarketIntent = new Intent("com.samsung.android.gearfit2plugin.nomarketapp_exists");
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), nomarketIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "menu_samsungapps Exception");
            }
        } else {
            if (!CommonUtils.isSamsungDevice()) {
                Log.d(TAG,  "Non-Samusng device launching the webstore");
                Intent webStoreIntent = new Intent("com.samsung.android.gearfit2plugin.Launch_WEBSTORE");
                webStoreIntent.putExtra("deviceId", deviceId);
                // samsungappsID
                if(appID != null){
                    webStoreIntent.putExtra("appID", appID);
                    Log.d(TAG, "deeplinkappidparse_intentcheck:" + appID);
                }
                if(deeplinkURL.contains("categorylist")){
                    String[] extractToken = deeplinkURL.split("/");
                    int length = extractToken.length;
                    String categoryID = extractToken[length - 1];
                    webStoreIntent.putExtra("categoryID", categoryID);
                    Log.d(TAG, "deeplinkappidparse_intentcheck:" + categoryID);
                }
                registerWakeUpReceiver();
                CommonUtils.wakeUpScreen(HMApplication.getAppContext());
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), webStoreIntent);
            } else {
                String deviceVersion = StatusUtils.getGearOSVersion(deviceId);
                Log.d(TAG,  "Device Platform Version: "+deviceVersion);
                String tempGearFakeModelName = StatusUtils.getGearFakeModel(deviceId);
                Log.d(TAG,  "Fake model name: "+tempGearFakeModelName);
                if(!"".equals(tempGearFakeModelName) && !"".equals(deviceVersion)) {

                    intent.setData(Uri.parse(deeplinkURL));
                    intent.putExtra("fakeModel", tempGearFakeModelName);
                    intent.putExtra("GOSVERSION", deviceVersion);
                    intent.putExtra("type", "watchface");
                    if (CommonUtils.isAvailableSamsungAppsVersion(HMApplication.getAppContext(), 400000000)) {
                        intent.addFlags(872415264);
                    } else {
                        intent.addFlags(402653184);
                    }
                    try {
                        registerWakeUpReceiver();
                        CommonUtils.wakeUpScreen(HMApplication.getAppContext());
                        HMApplication.getAppContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Intent nomarketIntent = new Intent("com.samsung.android.gearfit2plugin.nomarketapp_exists");
                        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), nomarketIntent);
                        Log.d(TAG, "menu_samsungapps ActivityNotFoundException");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "menu_samsungapps Exception");
                    }
                } else {
                    Log.d(TAG,"Essential Information is missing. Don't start Samsung Apps Store.");
                }
            }
        }
        JSONObject mInstallHostAppJSON = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_INSTALL_HOST_APP_RES, deviceId, "true");
        JSONSender.getInstance().sendNotSecureMessage(mInstallHostAppJSON.toString());
    }

    private void openGalaxyAppStoreFromGearStore(String fDeeplinkURL, String deviceId) {
        Log.d(TAG,  "openGalaxyAppStoreFromGearStore()");
        String apptype = null;
        if (fDeeplinkURL != null) {
            String[] extractToken = fDeeplinkURL.split("/");
            int length = extractToken.length;
            apptype = extractToken[length - 1];
            Log.d(TAG,  "openGalaxyAppStoreFromGearStore() type : "+apptype);
        }

        if (CommonUtils.isSamsungDevice()) {
            if (CommonUtils.isDisabledSamsungApps(HMApplication.getAppContext()) == 0) {
                Intent SamsungAppNotEnableIntent = new Intent("com.samsung.android.gearfit2plugin.samsungApps_disabled");
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), SamsungAppNotEnableIntent);
                return;
            }

            if (apptype != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String deviceVersion = StatusUtils.getGearOSVersion(deviceId);
                Log.d(TAG, "Device Platform Version: "+deviceVersion);
                String tempGearFakeModelName = StatusUtils.getGearFakeModel(deviceId);
                intent.putExtra("fakeModel", tempGearFakeModelName);
                intent.putExtra("GOSVERSION", deviceVersion);
                Log.d(TAG,  "openGalaxyAppStoreFromGearStore() Fake model name: "+tempGearFakeModelName);
                if ("Watch".equalsIgnoreCase(apptype)) {
                    Log.d(TAG,  "openGalaxyAppStoreFromGearStore() Watch ");
                    intent.putExtra("type", "watchface");
                    if (CommonUtils.isAvailableSamsungAppsVersion(HMApplication.getAppContext(), 420000000)) {
                        intent.setData(Uri.parse("samsungapps://GearMain/6"));
                        Log.d(TAG,  "openGalaxyAppStoreFromGearStore() deeplink : samsungapps://GearMain/6?source=gmfromgear");
                    } else {
                        intent.setData(Uri.parse("samsungapps://categorylist/0000004252/?source=gmfromgear"));
                        Log.d(TAG,  "openGalaxyAppStoreFromGearStore() deeplink : samsungapps://categorylist/0000004252/?source=gmfromgear");
                    }
                } else {
                    intent.setData(Uri.parse("samsungapps://GearMain/0?source=gmfromgear"));
                    Log.d(TAG,  "openGalaxyAppStoreFromGearStore() deeplink : samsungapps://GearMain/0?source=gmfromgear");
                }

                if (CommonUtils.isAvailableSamsungAppsVersion(HMApplication.getAppContext(), 400000000)) {
                    intent.addFlags(872415264);
                } else {
                    intent.addFlags(402653184);
                }
                try {
                    registerWakeUpReceiver();
                    CommonUtils.wakeUpScreen(HMApplication.getAppContext());
                    HMApplication.getAppContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Log.d(TAG, "openGalaxyAppStoreFromGearStore() ActivityNotFoundException");
                    Intent nomarketIntent = new Intent("com.samsung.android.gearfit2plugin.nomarketapp_exists");
                    BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), nomarketIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "openGalaxyAppStoreFromGearStore() Exception");
                }
            } else {
                Log.d(TAG,  "openGalaxyAppStoreFromGearStore() type is null.");
            }
        } else {
            Log.d(TAG,  "openGalaxyAppStoreFromGearStore() nonsamsung case.");
            Intent webStoreIntent = new Intent("com.samsung.android.gearfit2plugin.Launch_WEBSTORE");
            webStoreIntent.putExtra("deviceId", deviceId);
            if ("Watch".equalsIgnoreCase(apptype)) {
                webStoreIntent.putExtra("categoryID", "0000004252");
            }
            registerWakeUpReceiver();
            CommonUtils.wakeUpScreen(HMApplication.getAppContext());
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), webStoreIntent);
        }
    }

    private void registerWakeUpReceiver() {
        Log.d(TAG, "registerWakeUpReceiver");
        IntentFilter wakeup = new IntentFilter();
        wakeup.addAction(Intent.ACTION_SCREEN_ON);
        HMApplication.getAppContext().registerReceiver(wUpReceiver, wakeup);
    }

    public void handleUninstallHostAppRequest(String fJSONString, String deviceId) {
        JSONUtil.HMMessage JSONName = JSONUtil.HMMessage.MGR_WAPPS_UNINSTALL_REQ;
        Log.i(TAG, "handleUninstallHostAppRequest message " + JSONName);

        final String packageName = (String) JSONUtil.fromJSON(JSONName, fJSONString, "packageName");
        final String cPackageName = (String) JSONUtil.fromJSON(JSONName, fJSONString, "companion_packageName");

        String prefixAppid = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        Log.d(TAG, "handleUninstallHostAppRequest bPackageName :" + packageName);
        final SharedPreferences clocksPackage = HMApplication.getAppContext().getSharedPreferences(prefixAppid + "_bnr_installed_clock_app", 0);
        final SharedPreferences myAppsPackage = HMApplication.getAppContext().getSharedPreferences(prefixAppid + "_bnr_installed_wapp_app", 0);
        final SharedPreferences fontsPackage = HMApplication.getAppContext().getSharedPreferences(prefixAppid + "_bnr_installed_font_app", 0);
        final SharedPreferences ttsPackage = HMApplication.getAppContext().getSharedPreferences(prefixAppid + "_bnr_installed_tts_app", 0);
        final SharedPreferences ImePackage = HMApplication.getAppContext().getSharedPreferences(prefixAppid + "_bnr_installed_ime_app", 0);

        final String clockHpackageName = clocksPackage.getString(packageName, "empty");
        final String wappHPackageName = myAppsPackage.getString(packageName, "empty");
        final String fontHPackageName = fontsPackage.getString(packageName, "empty");
        final String ttsHPackageName = ttsPackage.getString(packageName, "empty");
        final String imeHPackageName = ImePackage.getString(packageName, "empty");
        Log.d(TAG, "handleUninstallHostAppRequest clockHpackageName= " + clockHpackageName);
        Log.d(TAG, "handleUninstallHostAppRequest wappHPackageName= " + wappHPackageName);
        Log.d(TAG, "handleUninstallHostAppRequest fontHPackageName= " + fontHPackageName);
        Log.d(TAG, "handleUninstallHostAppRequest ttsHPackageName= " + ttsHPackageName);
        Log.d(TAG, "handleUninstallHostAppRequest imeHPackageName= " + imeHPackageName);

        // Records the category the app is uninstalled from:
        // 2 clocks, 3 my apps, 4 fonts, 5 TTS, 6 IME
        if (clockHpackageName != "empty") {
            SharedPreferences prefs1 = HMApplication.getAppContext().getSharedPreferences("uninstall_from_where", 0);
            SharedPreferences.Editor editor1 = prefs1.edit();
            editor1.putInt(packageName, 2);
            editor1.apply();
        } else if (wappHPackageName != "empty") {
            SharedPreferences prefs1 = HMApplication.getAppContext().getSharedPreferences("uninstall_from_where", 0);
            SharedPreferences.Editor editor1 = prefs1.edit();
            editor1.putInt(packageName, 3);
            editor1.apply();
        } else if (fontHPackageName != "empty") {
            SharedPreferences prefs1 = HMApplication.getAppContext().getSharedPreferences("uninstall_from_where", 0);
            SharedPreferences.Editor editor1 = prefs1.edit();
            editor1.putInt(packageName, 4);
            editor1.apply();
        } else if (ttsHPackageName != "empty") {
            SharedPreferences prefs1 = HMApplication.getAppContext().getSharedPreferences("uninstall_from_where", 0);
            SharedPreferences.Editor editor1 = prefs1.edit();
            editor1.putInt(packageName, 5);
            editor1.apply();
        } else if (imeHPackageName != "empty") {
            SharedPreferences prefs1 = HMApplication.getAppContext().getSharedPreferences("uninstall_from_where", 0);
            SharedPreferences.Editor editor1 = prefs1.edit();
            editor1.putInt(packageName, 6);
            editor1.apply();
        } else {
            // Not found in the installed-app preferences: look it up in the MyApps setup list,
            // then in the clocks setup list.
            SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
            boolean foundApp = false;

            ArrayList<MyAppsSetup> myAppsSetupList = setupMgr.getMyAppsSetupList();
            if (myAppsSetupList != null && myAppsSetupList.size() != 0) {
                for (int failCount = 0; failCount < myAppsSetupList.size(); failCount++) {
                    Log.d(TAG, myAppsSetupList.get(failCount).getPackageName() + " " + packageName + " ");
                    if (myAppsSetupList.get(failCount).getPackageName().equals(packageName)) {
                        SharedPreferences prefs2 = HMApplication.getAppContext().getSharedPreferences("uninstall_from_where", 0);
                        SharedPreferences.Editor editor1 = prefs2.edit();
                        editor1.putInt(packageName, 3);
                        editor1.apply();
                        foundApp = true;
                        break;
                    }
                }
            }

            ArrayList<ClocksSetup> clocksSetupList;
            if (!foundApp) {
                clocksSetupList = setupMgr.getClockSetupList();
                if (clocksSetupList != null && clocksSetupList.size() != 0) {
                    for (int failCount = 0; failCount < clocksSetupList.size(); failCount++) {
                        Log.d(TAG, clocksSetupList.get(failCount).getPackageName() + " " + packageName + " ");
                        if (clocksSetupList.get(failCount).getPackageName().equals(packageName)) {
                            SharedPreferences prefs2 = HMApplication.getAppContext().getSharedPreferences("uninstall_from_where", 0);
                            SharedPreferences.Editor editor1 = prefs2.edit();
                            editor1.putInt(packageName, 2);
                            editor1.apply();
                            break;
                        }
                    }
                }
            }
        }

        if (packageName != null) {
            try {
                handleWappsUninstallSuccess(packageName, deviceId, true, cPackageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void cancelFileonSending(int reqId, String fSendingRequestId) {
        Log.d(TAG,  "cancelFileonSending("+reqId+","+fSendingRequestId+")");

        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String prefixAppid = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        SharedPreferences prefs_pause_install = HMApplication.getAppContext().getSharedPreferences("dummy_apk_installed", 0);
        final Set<String> set_origin = prefs_pause_install.getStringSet("packageName", new HashSet<String>());
        final Set<String> set_update = new HashSet<>();
        for (String appName : set_origin) {
            Log.d(TAG,  "name: "+appName+" in [set_origin] update to [set_update]");
            set_update.add(appName);
        }

        int count = set_update.size();
        Log.d(TAG,  "cancelFileonSending(), dummy count = "+count);
        if (count > 0) {
            String packagenameAppid = prefs_pause_install.getString(fSendingRequestId, "empty");
            if (!set_origin.contains(packagenameAppid)) {
                Log.d(TAG,  "cancelFileonSending(), Invalid request to cancel install.");
            } else {
                SharedPreferences.Editor editor_pause_install = prefs_pause_install.edit();
                SharedPreferences prefs_wgtonly_status_DB = HMApplication.getAppContext().getSharedPreferences((prefixAppid + "_bnr_installed_wgt_only_app"), 0);

                String appid = prefs_wgtonly_status_DB.getString(packagenameAppid + "_appId", "empty");
                if (!appid.equals("empty")) {
                    Log.d(TAG,  "cancelFileonSending(), wgtInApk installation case");
                    SharedPreferences.Editor editor_wgtonly_status_DB = prefs_wgtonly_status_DB.edit();
                    if (prefs_wgtonly_status_DB.getBoolean((packagenameAppid + "_isNew"), false)) {
                        editor_wgtonly_status_DB.remove(packagenameAppid + "_appId");
                        editor_wgtonly_status_DB.remove(packagenameAppid + "_appVersion");
                        editor_wgtonly_status_DB.remove(packagenameAppid + "_appVersionName");
                        editor_wgtonly_status_DB.remove(packagenameAppid + "_isNew");
                        editor_wgtonly_status_DB.remove(packagenameAppid + "_installedAppName");
                        editor_wgtonly_status_DB.remove(packagenameAppid + "_preload");
                    } else {
                        editor_wgtonly_status_DB.remove(packagenameAppid + "_appUpdateVersion");
                        editor_wgtonly_status_DB.remove(packagenameAppid + "_appUpdateVersionName");
                        int preload = prefs_wgtonly_status_DB.getInt(packagenameAppid + "_previous_preload", -1);
                        editor_wgtonly_status_DB.putInt(packagenameAppid + "_preload", preload);
                        editor_wgtonly_status_DB.remove(packagenameAppid + "_previous_preload");
                    }
                    editor_wgtonly_status_DB.apply();
                } else {
                    Log.d(TAG,  "cancelFileonSending(), Other than wgtOnly installation case");
                }
                set_update.remove(packagenameAppid);
                editor_pause_install.putStringSet("packageName", set_update);
                editor_pause_install.remove(fSendingRequestId);
                editor_pause_install.remove(packagenameAppid);
                editor_pause_install.remove(packagenameAppid + "_from");
                String SendPath = packagenameAppid + "filepath";
                editor_pause_install.remove(SendPath);
                editor_pause_install.remove(packagenameAppid + "_isNew");
                editor_pause_install.remove(packagenameAppid + "_master_app_name");
                editor_pause_install.remove(packagenameAppid + "_master_app_packagename");
                editor_pause_install.remove(packagenameAppid + "+_master_app_deeplink");
                editor_pause_install.apply();
            }
        }
    }
}
