package com.samsung.android.hostmanager.jsoncontroller;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateNotificationUtil;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import org.json.JSONException;

public class PMJSONReceiver implements JSONReceiver {
    private static final String TAG = "PM:" + "PMJSONReceiver";
    private NotificationCompat.Builder mNotificationBuilder;
    private NotificationManager mNotifyManager;
    private Handler mInstallHandler;
    private IWearableApplication mApp = null;

    /**
     * Posts a 0% ongoing download-progress notification for app and keeps app in mApp. The fixed
     * id 5568 means each call replaces the previous notification, and setOnlyAlertOnce keeps later
     * updates from alerting again.
     */
    public void setNotificationBuilder(IWearableApplication app) {
        this.mNotificationBuilder = new NotificationCompat.Builder(HMApplication.getAppContext());
        this.mApp = app;
        int lengthLimit = 23;
        // App names are shortened to 23 characters, or 16 on API 24 and later.
        if (Build.VERSION.SDK_INT >= 24) {
            lengthLimit = 16;
        }
        File iconFile = null;
        if (this.mApp.getImagePath() != null) {
            iconFile = new File(this.mApp.getImagePath());
        }
        // A null image path or a path to a nonexistent file falls back to the bundled download
        // icon.
        if (iconFile == null || !iconFile.exists()) {
            this.mNotificationBuilder.setContentTitle(CommonUtils.getAppNameToShow(this.mApp.getName(), lengthLimit)).setSmallIcon(R.drawable.download_anim).setContentText(HMApplication.getAppContext().getString(R.string.file_trans_notification_text) + " 0%").setTicker(HMApplication.getAppContext().getString(R.string.file_trans_notification_text)).setOngoing(true).setProgress(100, 0, false).setOnlyAlertOnce(true);
            // Below API 21 a large icon is set only when the drawable exceeds the notification
            // icon size.
            if (Build.VERSION.SDK_INT < 21 && AutoUpdateNotificationUtil.isImageLargerThanNotiIconSize(R.drawable.stat_sys_download_anim0)) {
                this.mNotificationBuilder.setLargeIcon(CommonUtils.decodeFile(R.drawable.stat_sys_download_anim0));
            }
        } else {
            this.mNotificationBuilder.setLargeIcon(CommonUtils.decodeFile(iconFile));
            this.mNotificationBuilder.setContentTitle(CommonUtils.getAppNameToShow(this.mApp.getName(), lengthLimit)).setSmallIcon(R.drawable.download_anim).setContentText(HMApplication.getAppContext().getString(R.string.file_trans_notification_text) + " 0%").setTicker(HMApplication.getAppContext().getString(R.string.file_trans_notification_text)).setOngoing(true).setProgress(100, 0, false).setOnlyAlertOnce(true);
        }
        // From API 26 notifications are posted to a channel, so the channel id is set only there.
        if (Build.VERSION.SDK_INT >= 26) {
            this.mNotificationBuilder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
        }
        // The NotificationManager is fetched once and reused across calls.
        if (this.mNotifyManager == null) {
            this.mNotifyManager = (NotificationManager) HMApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        this.mNotifyManager.notify(5568, this.mNotificationBuilder.build());
    }

    private void HandleWappsUninstallResultResponse(String response, String deviceId) throws Exception {
        JSONUtil.HMMessage hmMessage = JSONUtil.HMMessage.MGR_WAPPS_UNINSTALL_RES;
        try {
            int errorCode = 0;
            int returnCode = ((Integer) JSONUtil.fromJSON(hmMessage, response, "reason")).intValue();
            String packageName = (String) JSONUtil.fromJSON(hmMessage, response, "result");
            String companionPackageName = (String) JSONUtil.fromJSON(hmMessage, response, "companion_packageName");
            try {
                // "errorcode" is optional: a missing or unreadable value is only printed, and
                // errorCode keeps 0 instead of aborting the handler.
                errorCode = ((Integer) JSONUtil.fromJSON(hmMessage, response, "errorcode")).intValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "HandleWappsUninstallResultResponse(), package name = " + packageName + ", returnCode = " + returnCode + ",errorCode = " + errorCode);
            // "failure".equals is null-safe, so a null result reaches the second test instead of
            // throwing. Either value means nothing is updated.
            if ("failure".equals(packageName) || packageName == null) {
                Log.d(TAG, "HandleWappsUninstallResultResponse(), Response needn't to be handled or, uninstalled due to sync after gear switch.");
            } else if (returnCode == 1 || returnCode == 3) {
                handleWappsUninstallSuccess(packageName, deviceId, false, companionPackageName);
            } else if (errorCode == 0 || errorCode != 3) {
                handleWappsUninstallFailure(packageName, deviceId);
            } else {
                handleWappsUninstallSuccess(packageName, deviceId, false, companionPackageName);
            }
        } catch (JSONException e) {
            Log.d(TAG, "HandleWappsUninstallResultResponse(), invalid JSON response message.");
            e.printStackTrace();
        }
    }

    /**
     * Runs the common uninstall handling first, then removes the host-side companion only when it
     * is installed and the uninstalled package is a consumer of it. Every exception, including
     * those from the three-argument overload, is caught and only printed, so callers never see a
     * failure.
     */
    public void handleWappsUninstallSuccess(String packageName, String deviceId, boolean silent, String companionPackageName) {
        try {
            handleWappsUninstallSuccess(packageName, deviceId, silent);
            // The literal string "null" is treated the same as a missing companion name.
            if (companionPackageName == null || companionPackageName.equals("null")) {
                Log.d(TAG, "handleWappsUninstallSuccess : Companion_packageName is null");
                return;
            }
            if (CommonUtils.isInstalledApplication(HMApplication.getAppContext(), companionPackageName)) {
                Log.d(TAG, "Companion app is already installed on host side. Attempt silent uninstall");
                if (CommonUtils.isConsumerOfCompanion(HMApplication.getAppContext(), packageName, companionPackageName)) {
                    removeProviderApp(companionPackageName);
                    return;
                }
                Log.d(TAG, "handleWappsUninstallSuccess : is not consumer of this companion");
                return;
            }
            Log.d(TAG, "handleWappsUninstallSuccess : Companion app is not installed");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears host-side bookkeeping for a package reported as uninstalled. The origin stored under
     * "uninstall_from_where" selects the branch; a package with no stored origin reads as 0 and
     * takes the reserved-uninstall path. Exceptions propagate, e.g. NumberFormatException from a
     * malformed stored update count.
     */
    public void handleWappsUninstallSuccess(String packageName, String deviceId, boolean silent) throws Exception {
        Log.d(TAG, "handleWappsUninstallSuccess() - packageName : " + packageName);
        SharedPreferences fromWherePref = HMApplication.getAppContext().getSharedPreferences("uninstall_from_where", 0);
        String modelName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        int fromWhere = fromWherePref.getInt(packageName, 0);
        Log.d(TAG, "handleWappsUninstallSuccess() - fromwhere : " + fromWhere);
        SharedPreferences finishCheckerPref = HMApplication.getAppContext().getSharedPreferences("bside_uninstall_finish_checker", 0);
        SharedPreferences.Editor finishCheckerEditor = finishCheckerPref.edit();
        // The stored set is copied into a fresh HashSet before anything is removed, because the
        // instance returned by getStringSet must not be modified; the edited copy is what gets
        // written back.
        Set<String> pendingPackages = new HashSet<>();
        for (String name : finishCheckerPref.getStringSet("packageName", new HashSet<>())) {
            Log.d(TAG, "name: " + name + " in [set_origin] update to [set_update]");
            pendingPackages.add(name);
        }
        Log.d(TAG, "bside_uninstall_finish_checker count = " + pendingPackages.size());
        if (pendingPackages.contains(packageName)) {
            pendingPackages.remove(packageName);
            finishCheckerEditor.putStringSet("packageName", pendingPackages);
            finishCheckerEditor.apply();
        }
        SharedPreferences wgtOnlyPref = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_wgt_only_app", 0);
        // "empty" is the default for a missing key, so the package counts as wgt-only exactly when
        // an "_appId" entry exists for it.
        boolean isWgtOnly = !wgtOnlyPref.getString(packageName + "_appId", "empty").equals("empty");
        // Read here, before the reserved-uninstall branch deletes the "_preload" entry further
        // down; moving this read below that cleanup would always yield -1 and leave the flag
        // false.
        int preload = wgtOnlyPref.getInt(packageName + "_preload", -1);
        // Any other preload value, including -1 for a missing entry, leaves the flag false.
        boolean isNeedToUninstallProvider = preload == 6 || preload == 3 || preload == 5 || preload == 7;
        Log.d(TAG, "handleWappsUninstallSuccess(), isNeedToUninstallProvider = " + isNeedToUninstallProvider);
        PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        SharedPreferences updateListPref = HMApplication.getAppContext().getSharedPreferences("updateAppList_tempfile", 0);
        SharedPreferences.Editor updateListEditor = updateListPref.edit();
        SharedPreferences hmPref = HMApplication.getAppContext().getSharedPreferences("bnr_hm_shared_preference", 0);
        SharedPreferences.Editor hmEditor = hmPref.edit();
        // Only a package still listed with a pending update lowers the shown update count; the
        // count is stored as a string and is never taken below 0.
        if (updateListPref.contains(packageName)) {
            updateListEditor.remove(packageName);
            updateListEditor.apply();
            String updateCount = hmPref.getString("app_update_tip_app_count_show", null);
            if (updateCount != null) {
                int count = Integer.parseInt(updateCount);
                if (count > 0) {
                    hmEditor.putString("app_update_tip_app_count_show", String.valueOf(count - 1));
                    hmEditor.apply();
                }
            }
            Message deletedMessage = HMSetupHandler.getInstance().obtainMessage(9001);
            Bundle bundle = new Bundle();
            bundle.putString("isInstalled", "false");
            deletedMessage.setData(bundle);
            deletedMessage.sendToTarget();
            Message appInfoMessage = HMSetupHandler.getInstance().obtainMessage(9002);
            new Bundle().putString("isInstalled", "false");
            appInfoMessage.setData(bundle);
            appInfoMessage.sendToTarget();
        }
        // This broadcast goes out only on non-Samsung devices.
        if (!CommonUtils.isSamsungDevice()) {
            Intent intent = new Intent("com.samsung.android.gearfit2plugin.WebViewUIControl.setDeleted");
            intent.putExtra("appID", packageName);
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
        }
        CommonUtils.getPackageManager(deviceId);
        // Origins 2 to 6 look up the provider in the per-model preference for that origin; a
        // missing entry yields "empty", which is still passed on as the provider package.
        if (fromWhere == 2) {
            Log.d(TAG, "Uninstall success, fromWhere = UNINSTALL_FROM_CLOCKS");
            String providerPackage = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_clock_app", 0).getString(packageName, "empty");
            boolean isProviderInstalled = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), providerPackage);
            Log.d(TAG, "handleWappsUninstallSuccess Clocks isNeedToUninstallProvider : " + isProviderInstalled);
            // Watch-face bookkeeping is handled before the provider uninstall and the app list
            // update.
            handleWatchfaceUninstallSuccess(packageName, deviceId);
            uninstallProviderAndUpdateUI(packageName, isWgtOnly, isProviderInstalled, providerPackage, deviceId, silent, fromWhere);
            // The app list is updated unless the package is wgt-only and its provider is not
            // installed on the host. Font, TTS and IME origins never update the list here.
            if (!isWgtOnly || isProviderInstalled) {
                updateAppListOnUninstalled(2, packageName, 6, deviceId);
            }
            Message watchfaceMessage = HMSetupHandler.getInstance().obtainMessage(6009);
            Bundle watchfaceBundle = new Bundle();
            watchfaceBundle.putString("deviceId", deviceId);
            watchfaceBundle.putString("PackageName", packageName);
            watchfaceMessage.setData(watchfaceBundle);
            watchfaceMessage.sendToTarget();
        } else if (fromWhere == 3) {
            Log.d(TAG, "Uninstall success, fromWhere = UNINSTALL_FROM_WAPPS");
            String providerPackage = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_wapp_app", 0).getString(packageName, "empty");
            boolean isProviderInstalled = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), providerPackage);
            Log.d(TAG, "handleWappsUninstallSuccess Wapps isNeedToUninstallProvider" + isProviderInstalled);
            uninstallProviderAndUpdateUI(packageName, isWgtOnly, isProviderInstalled, providerPackage, deviceId, silent, fromWhere);
            if (!isWgtOnly || isProviderInstalled) {
                updateAppListOnUninstalled(3, packageName, 2, deviceId);
            }
        } else if (fromWhere == 4) {
            Log.d(TAG, "Uninstall success, fromWhere = UNINSTALL_FROM_FONTS");
            String providerPackage = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_font_app", 0).getString(packageName, "empty");
            boolean isProviderInstalled = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), providerPackage);
            Log.d(TAG, "handleWappsUninstallSuccess Wapps isNeedToUninstallProvider" + isProviderInstalled);
            uninstallProviderAndUpdateUI(packageName, isWgtOnly, isProviderInstalled, providerPackage, deviceId, silent, fromWhere);
        } else if (fromWhere == 5) {
            Log.d(TAG, "Uninstall success, fromWhere = UNINSTALL_FROM_TTS");
            String providerPackage = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_tts_app", 0).getString(packageName, "empty");
            boolean isProviderInstalled = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), providerPackage);
            Log.d(TAG, "handleWappsUninstallSuccess TTS isNeedToUninstallProvider" + isProviderInstalled);
            uninstallProviderAndUpdateUI(packageName, isWgtOnly, isProviderInstalled, providerPackage, deviceId, silent, fromWhere);
        } else if (fromWhere == 6) {
            Log.d(TAG, "Uninstall success, fromWhere = UNINSTALL_FROM_IME");
            String providerPackage = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_ime_app", 0).getString(packageName, "empty");
            boolean isProviderInstalled = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), providerPackage);
            Log.d(TAG, "handleWappsUninstallSuccess IME isNeedToUninstallProvider" + isProviderInstalled);
            uninstallProviderAndUpdateUI(packageName, isWgtOnly, isProviderInstalled, providerPackage, deviceId, silent, fromWhere);
        } else if (fromWhere == 8) {
            Log.d(TAG, "Uninstall success, fromWhere = UNINSTALL_FROM_PRELOAD");
            // Preload uninstalls are handled as wgt-only with no provider, and the app list is
            // always updated.
            uninstallProviderAndUpdateUI(packageName, true, false, "empty", deviceId, silent, fromWhere);
            updateAppListOnUninstalled(3, packageName, 2, deviceId);
        } else if (fromWhere == 1) {
            Log.d(TAG, "Uninstall success, fromWhere = UNINSTALL_FROM_APPLICATION_MANAGER");
            // Only origin 1 and the reserved origins clear the stored origin; after the other
            // branches the entry stays.
            SharedPreferences.Editor fromWhereEditor = fromWherePref.edit();
            fromWhereEditor.remove(packageName);
            fromWhereEditor.apply();
            SharedPreferences clockPref = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_clock_app", 0);
            SharedPreferences wappPref = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_wapp_app", 0);
            SharedPreferences fontPref = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_font_app", 0);
            SharedPreferences ttsPref = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_tts_app", 0);
            SharedPreferences imePref = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_ime_app", 0);
            String clockProvider = clockPref.getString(packageName, "empty");
            String wappProvider = wappPref.getString(packageName, "empty");
            String fontProvider = fontPref.getString(packageName, "empty");
            String ttsProvider = ttsPref.getString(packageName, "empty");
            String imeProvider = imePref.getString(packageName, "empty");
            // The first non-"empty" provider wins in the fixed order clock, wapp, font, TTS, IME,
            // and appType 1 to 5 follows that order; 0 means none was found.
            int appType = 0;
            if (!clockProvider.equals("empty")) {
                removeWgtData(deviceId, clockProvider, false);
                appType = 1;
            } else if (!wappProvider.equals("empty")) {
                removeWgtData(deviceId, wappProvider, false);
                appType = 2;
            } else if (!fontProvider.equals("empty")) {
                removeWgtData(deviceId, fontProvider, false);
                appType = 3;
            } else if (!ttsProvider.equals("empty")) {
                removeWgtData(deviceId, ttsProvider, false);
                appType = 4;
            } else if (!imeProvider.equals("empty")) {
                removeWgtData(deviceId, imeProvider, false);
                appType = 5;
            }
            if (isWgtOnly) {
                removeWgtData(deviceId, packageName, true);
            }
            updateAppListOnUninstalled(fromWhere, packageName, appType, deviceId);
        } else if (fromWhere == 0 || fromWhere == -1 || fromWhere == 9) {
            Log.d(TAG, "reserved uninstallation done, package name = " + packageName);
            SharedPreferences.Editor fromWhereEditor = fromWherePref.edit();
            fromWhereEditor.remove(packageName);
            fromWhereEditor.apply();
            SharedPreferences clockPref = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_clock_app", 0);
            SharedPreferences wappPref = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_wapp_app", 0);
            SharedPreferences fontPref = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_font_app", 0);
            SharedPreferences ttsPref = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_tts_app", 0);
            SharedPreferences imePref = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_ime_app", 0);
            String clockProvider = clockPref.getString(packageName, "empty");
            String wappProvider = wappPref.getString(packageName, "empty");
            String fontProvider = fontPref.getString(packageName, "empty");
            String ttsProvider = ttsPref.getString(packageName, "empty");
            String imeProvider = imePref.getString(packageName, "empty");
            int appType = 0;
            String providerPackage = "empty";
            if (!clockProvider.equals("empty")) {
                providerPackage = clockProvider;
                appType = 1;
            } else if (!wappProvider.equals("empty")) {
                providerPackage = wappProvider;
                appType = 2;
            } else if (!fontProvider.equals("empty")) {
                providerPackage = fontProvider;
                appType = 3;
            } else if (!ttsProvider.equals("empty")) {
                providerPackage = ttsProvider;
                appType = 4;
            } else if (!imeProvider.equals("empty")) {
                providerPackage = imeProvider;
                appType = 5;
            }
            if (isWgtOnly) {
                removeWgtData(deviceId, packageName, true);
            }
            // Provider data is removed unless the package is wgt-only and its preload value does
            // not call for provider removal; providerPackage may still be "empty" here.
            if (!isWgtOnly || isNeedToUninstallProvider) {
                removeWgtData(deviceId, providerPackage, false);
            }
            updateAppListOnUninstalled(fromWhere, packageName, appType, deviceId);
            SharedPreferences wgtOnlyPref2 = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_wgt_only_app", 0);
            int previousPreload = wgtOnlyPref2.getInt(packageName + "_previous_preload", -1);
            String updateVersionName = wgtOnlyPref2.getString(packageName + "_appUpdateVersionName", null);
            String updateVersion = wgtOnlyPref2.getString(packageName + "_appUpdateVersion", null);
            SharedPreferences.Editor wgtOnlyEditor = wgtOnlyPref2.edit();
            wgtOnlyEditor.remove(packageName + "_appId");
            wgtOnlyEditor.remove(packageName + "_appVersion");
            wgtOnlyEditor.remove(packageName + "_appVersionName");
            wgtOnlyEditor.remove(packageName + "_installedAppName");
            wgtOnlyEditor.remove(packageName + "_isNew");
            wgtOnlyEditor.remove(packageName + "_preload");
            // These three keys are removed only when they held a value; the others are removed
            // unconditionally.
            if (previousPreload != -1) {
                wgtOnlyEditor.remove(packageName + "_previous_preload");
            }
            if (updateVersionName != null) {
                wgtOnlyEditor.remove(packageName + "_appUpdateVersionName");
            }
            if (updateVersion != null) {
                wgtOnlyEditor.remove(packageName + "_appUpdateVersion");
            }
            wgtOnlyEditor.remove(packageName + "_packageType");
            wgtOnlyEditor.apply();
            // mInstallHandler must be set before a non-silent call reaches this point. Both
            // messages report state 0 and return code 0, keyed to the provider package when the
            // provider needed uninstalling, otherwise to the package itself.
            if (!silent) {
                Message stateMessage = this.mInstallHandler.obtainMessage(2503);
                Bundle stateBundle = new Bundle();
                if (!isNeedToUninstallProvider) {
                    stateBundle.putString("hPackageName", packageName);
                } else {
                    stateBundle.putString("hPackageName", providerPackage);
                }
                stateBundle.putInt("state", 0);
                stateMessage.setData(stateBundle);
                this.mInstallHandler.sendMessage(stateMessage);
                Message returnCodeMessage = this.mInstallHandler.obtainMessage(2504);
                Bundle returnCodeBundle = new Bundle();
                if (!isNeedToUninstallProvider) {
                    returnCodeBundle.putString("hPackageName", packageName);
                } else {
                    returnCodeBundle.putString("hPackageName", providerPackage);
                }
                returnCodeBundle.putInt("returnCode", 0);
                returnCodeMessage.setData(returnCodeBundle);
                this.mInstallHandler.sendMessage(returnCodeMessage);
            }
        }
        // The result is sent for every origin except 0 and -1, including 9 and any value no branch
        // handles.
        if (fromWhere != 0 && fromWhere != -1) {
            sendUninstallResult(packageName, silent);
        }
    }

}
