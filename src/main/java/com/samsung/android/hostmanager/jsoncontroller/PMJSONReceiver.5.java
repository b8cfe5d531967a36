package com.samsung.android.hostmanager.jsoncontroller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.br.RestoreInstallManager;
import com.samsung.android.hostmanager.br.WatchAppsInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connection.HMSAPSASocket;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.ClockUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import org.json.JSONObject;

public class PMJSONReceiver implements JSONReceiver {
    private static final String TAG = "PM:" + PMJSONReceiver.class.getSimpleName();


    /**
     * Reports install results for watch apps, in particular failures during restore.
     */
    public interface WappsInstallResultReceiver {
        void onWappsInstallResultReceived(boolean isSuccess, WatchAppsInfo appinfo);

        void onWappsInstallFailed(String failedApp, String deviceId);
    }

    /**
     * While this is null, restore failures are not passed on.
     */
    private WappsInstallResultReceiver mWappsInstallResultReceiver = null;
    private Handler mInstallHandler;

    private HMSAPSASocket.FileTransfer fileTransferListener;

    /**
     * This records a newly installed watch face in the clock list and the clock order for the
     * device. Duplicates are skipped in both.
     */
    private void handleWatchfaceInstallResultRes(String deviceId, String appName,
                                                 String pkgName, String clockName, String clocksSettingName, String ver,
                                                 String appType, boolean pushPrivilege, boolean isAodSupported) {

        Log.i(TAG, "handleWatchfaceInstallResultRes() - deviceId : " + deviceId + " / appName : " + appName + " / packageName : " + pkgName + " / className : " + clockName + " / settingFileName : " + clocksSettingName + " / version : " + ver + " / appCategory : " + appType + " / pushPrivilege : " + pushPrivilege + "/ isAODSupported" + isAodSupported);

        SetupManager setupManager = ManagerUtils.getSetupMgr(deviceId);
        ArrayList<ClocksSetup> clocks_setup_list = setupManager.getClockSetupList();
        CommonUtils.getPackageManager(deviceId);
        // The preview image name comes from the class name, so "MyClock" gives "MyClock.png".
        ClocksSetup setup = new ClocksSetup(appName, pkgName, clockName, clockName + ".png",
                clocksSettingName, false, ver, false, appType, "3rd", pushPrivilege);
        // A match needs both the package name and the class name, since one package can provide
        // several clocks.
        boolean isMatched = false;

        if (clocks_setup_list != null) {
            for (ClocksSetup ClocksSetup : clocks_setup_list) {
                if (ClocksSetup.getPackageName().equals(setup.getPackageName()) &&
                        ClocksSetup.getClassName().equals(setup.getClassName())) {
                    isMatched = true;
                    break;
                }
            }
            if (!isMatched) {
                clocks_setup_list.add(setup);
            }
        }

        Log.d(TAG, "handleWappsInstallResultResponse()-->clockSetupList:" + clocks_setup_list);

        try {
            ClockUtils.writeClocksListXML(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "clocklist.xml", deviceId), clocks_setup_list);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        ArrayList<ClocksOrderSetup> clocksOrderSetupList = setupManager.getClockOrderSetupList();
        isMatched = false;

        // With no clock order, or an empty one, the package is not added to the order. The clock
        // list written above is kept either way.
        if (clocksOrderSetupList == null || clocksOrderSetupList.isEmpty()) {
            return;
        }
        //Add the package to the clock order only if it is not there yet.
        for (ClocksOrderSetup clocksOrderSetup : clocksOrderSetupList) {
            if (clocksOrderSetup.getPackageName().equals(pkgName)) {
                //If the clock order already has the corresponding package name
                isMatched = true;
                break;
            }
        }
        if (!isMatched) {
            //If packagename not found in clockorder, add packagename to clockorder. else, do nothing
            setupManager.addClocksOrderSetup(pkgName);
            try {
                setupManager.saveClocksOrderXML();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateUpdateBadgePref() {
        Log.d(TAG, "updateUpdateBadgePref: Updating update badge pref in case any update happend");
        SharedPreferences updateApps = HMApplication.getAppContext().getSharedPreferences("apps_auto_update", Context.MODE_PRIVATE);
        String countNumber = updateApps.getString("update_count", "0");
        int newCount = 0;
        Log.d(TAG, "updateUpdateBadgePref()-->Count = " + countNumber);
        // The count is stored as a string. "0" stays 0, and any other value is decremented, so "3"
        // becomes "2". A non-numeric value makes Integer.valueOf throw NumberFormatException.
        if (!countNumber.equals("0")) {
            newCount = Integer.valueOf(countNumber) - 1;
        }
        SharedPreferences.Editor appUpdater = updateApps.edit();
        appUpdater.putString("update_count", String.valueOf(newCount));
        appUpdater.apply();
    }

    /**
     * This posts the install result to mInstallHandler after the delay, first as message 1982 and
     * then as 1981.
     */
    private void sendInstallResultMessage(final boolean isProviderAppInstalled, final String bPackageName, final String hPackageName, final String deviceId, final int state, int what, long delay) {
        // The Handler created here binds to the calling thread's Looper, so this must run on a
        // thread that has one. mInstallHandler is read when the runnable runs, not when it is
        // posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Message msg = mInstallHandler.obtainMessage(1982);
                Bundle bundle = new Bundle();
                if (isProviderAppInstalled == false) {
                    // bPackageName is reported when the provider app is not installed, and
                    // hPackageName otherwise. Both messages carry the same value, once as "state"
                    // and once as "returnCode".
                    bundle.putString("hPackageName", bPackageName);
                } else {
                    bundle.putString("hPackageName", hPackageName);
                }
                bundle.putInt("state", state);
                msg.setData(bundle);
                mInstallHandler.sendMessage(msg);

                Message msg1 = mInstallHandler.obtainMessage(1981);
                Bundle bundle1 = new Bundle();
                if (isProviderAppInstalled == false) {
                    bundle1.putString("hPackageName", bPackageName);
                } else {
                    bundle1.putString("hPackageName", hPackageName);
                }
                bundle1.putInt("returnCode", state);
                msg1.setData(bundle1);
                mInstallHandler.sendMessage(msg1);
            }
        }, delay);
    }

    /**
     * This cleans up after a failed install. filePath is the key of the pending request in
     * "dummy_apk_installed". The rest reports the failure by source: 1 goes to the install
     * handler, 4 or a running restore goes to the result receiver, 6 is only logged, and anything
     * else gets a broadcast notification.
     */
    private void handleWappsInstallFailure(final String filePath, final String packageName, final String deviceId, final int state, final int from, final int mErrorCode) {
        Log.d(TAG, "handleWappsInstallFailure(" + filePath + ", " + packageName + ", " + deviceId + ", " + state + ", " + from + "," + mErrorCode + ")");

        String bnrFolder = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");
        SharedPreferences mPrefs_dummy_app = HMApplication.getAppContext().getSharedPreferences("dummy_apk_installed", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = mPrefs_dummy_app.edit();
        // A request with no recorded flag counts as a first install, which decides between the
        // install-fail and update-fail handling below.
        boolean isNew = mPrefs_dummy_app.getBoolean(filePath + "_isNew", true);
        SharedPreferences.Editor edit2 = HMApplication.getAppContext().getSharedPreferences("update_fail_count", Context.MODE_PRIVATE).edit();

        Set<String> set_origin = mPrefs_dummy_app.getStringSet("requestId", new HashSet<String>());

        // The set returned by getStringSet must not be modified, so it is copied, and the copy
        // without this request is written back.
        Set<String> set_update = new HashSet<String>();
        for (String pkg : set_origin) {
            Log.d(TAG, "handleWappsInstallFailure()-->name: " + pkg + " in [set_origin] updating to [set_update]");
            set_update.add(pkg);
        }
        Log.d(TAG, "handleWappsInstallFailure()-->Installation failed and dummy count = " + set_update.size());

        if (set_update.contains(filePath)) {
            set_update.remove(filePath);
            edit.putStringSet("requestId", set_update);
        }

        // Here "empty" marks a key that was never stored, and the same default is used throughout
        // this class.
        String consumerPackageName = mPrefs_dummy_app.getString(filePath, "empty");
        String tempfile = mPrefs_dummy_app.getString(filePath + "_filepath", "empty");
        String signatureFilePath = mPrefs_dummy_app.getString(filePath + "_signature_filepath", "empty");
        String backupFilePath = mPrefs_dummy_app.getString(filePath + "_backup_filepath", "empty");

        // This clears the whole PM_backup directory, not just the files of this request.
        deleteBackupFile(HMApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "PM_backup");

        edit.remove(filePath);
        edit.remove(consumerPackageName);
        edit.remove(filePath + "_from");
        edit.remove(filePath + "_isNew");
        edit.remove(filePath + "_master_app_name");
        edit.remove(filePath + "_master_app_packagename");
        edit.remove(filePath + "_master_app_deeplink");
        edit.remove(filePath + "_filepath");

        if (!signatureFilePath.equals("empty")) {
            edit.remove(filePath + "_signature_filepath");
        }

        if (!backupFilePath.equals("empty")) {
            edit.remove(filePath + "_backup_filepath");
        }
        edit.apply();
        String rootDetailTag = bnrFolder + "_bnr_installed_wgt_only_app";
        SharedPreferences mPrefs_isFirstInstalledWgtOnlyApp = HMApplication.getAppContext().getSharedPreferences(rootDetailTag, Context.MODE_PRIVATE);

        final String wgtFromApp = mPrefs_isFirstInstalledWgtOnlyApp.getString(packageName + "_appId", "empty");
        // This is true when an app ID was stored for the package or the consumer name starts with
        // the URL prefix checked here. Only when neither holds is the failure handled without the
        // wgt-only rollback.
        final boolean isWgtOnly = !(wgtFromApp.equals("empty") && !consumerPackageName.startsWith("http://yourdomain/"));
        boolean isInstalledApp = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), consumerPackageName);
        if (isWgtOnly) {
            Log.d(TAG, "wgtOnly case, install failed: hPackageName = " + consumerPackageName + ", bPackageName = " + packageName);

            SharedPreferences.Editor edit4 = mPrefs_isFirstInstalledWgtOnlyApp.edit();
            boolean isNewWgtApp;
            // The "_isNew" key may have been stored with a different type. If so, the package is
            // treated as new.
            try {
                isNewWgtApp = mPrefs_isFirstInstalledWgtOnlyApp.getBoolean(packageName + "_isNew", true);
            } catch (ClassCastException e) {
                e.printStackTrace();
                isNewWgtApp = true;
            }
            // A first install, a restore (from == 4) or a restore after reset goes here. The
            // stored wgt data is wiped only when the provider app is not installed and the entry
            // was new. Any other case is an update, so only its pending update keys are rolled
            // back.
            if (isNewWgtApp || from == 4 || RestoreInstallManager.mRestoreAfterReset) {
                if (isInstalledApp == false && isNewWgtApp == true) {
                    removeWgtData(deviceId, packageName, true);

                    //remove the stored wgt-only install data of the package
                    edit4.remove(packageName + "_appId");
                    edit4.remove(packageName + "_isNew");
                    edit4.remove(packageName + "_appVersion");
                    edit4.remove(packageName + "_appVersionName");
                    edit4.remove(packageName + "_installedAppName");
                    edit4.remove(packageName + "_preload");
                    edit4.remove(packageName + "_skipDeepLink");
                    edit4.remove(packageName + "_packageType");
                }
            } else { // update
                String prevUpdateVersion = mPrefs_isFirstInstalledWgtOnlyApp.getString(packageName + "_appUpdateVersion", "empty");
                if (!prevUpdateVersion.equals("empty")) {
                    edit4.remove(packageName + "_appUpdateVersion");
                }
                String prevUpdateVersionName = mPrefs_isFirstInstalledWgtOnlyApp.getString(packageName + "_appUpdateVersionName", "empty");
                if (!prevUpdateVersionName.equals("empty")) {
                    edit4.remove(packageName + "_appUpdateVersionName");
                }

                // This puts back the preload value saved before the update. It is -1 when no
                // previous value was recorded.
                int mPreviousPreloadValue = mPrefs_isFirstInstalledWgtOnlyApp.getInt(packageName + "_previous_preload", -1);
                edit4.putInt(packageName + "_preload", mPreviousPreloadValue);

                edit4.remove(packageName + "_previous_preload");
            }
            edit4.apply();

            // For 9006 the watch app list is requested again. The sleep then blocks the calling
            // thread for 3 seconds so the list can sync before results are posted.
            if (mErrorCode != 0) {
                if (mErrorCode == 9006) {
                    Log.d(TAG, "handleWappsInstallFailure, 9006 case. we try to request wppalist.xml.");
                    dataRecoveryAtError(deviceId, packageName);
                    try {
                        Log.d(TAG, "handleWappsInstallFailure, thread sleep for sync.");
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }


            // Message 1987 is sent only for installs from source 1 and only when a handler is set.
            if (mInstallHandler != null && from == 1) {
                Message msg = mInstallHandler.obtainMessage(1987);
                Bundle bundle = new Bundle();
                bundle.putString("hPackageName", packageName);
                bundle.putString("filePath", tempfile);
                msg.setData(bundle);
                msg.sendToTarget();
            } else {
                Log.d(TAG, "MESSAGE_SET_PACKAGE_NAME_WGT_ONLY-->mInstallHandler is null.");
            }

            Log.d(TAG, "wgtOnly case: consumerPackageName = " + packageName + ", appId = " + wgtFromApp);
        }

        if (isInstalledApp) {
            Log.d(TAG, "Other than wgtOnly case, install failed: hPackageName = " + consumerPackageName + ", bPackageName = " + packageName);

            if (!tempfile.equals("empty")) {
                File deleteFile = new File(tempfile);
                if (deleteFile.exists()) {
                    if (deleteFile.delete()) {
                        Log.i(TAG, "file is deleted at: " + deleteFile.getAbsolutePath());
                    } else {
                        Log.e(TAG, "failed to delete file at: " + deleteFile.getAbsolutePath());
                    }
                } else {
                    Log.e(TAG, "file does not exist at: " + deleteFile.getAbsolutePath());
                }
            }

            // The provider app is uninstalled only for a first install, so a failed update keeps
            // the version already on the phone. Its wgt data is removed only when a signature file
            // was recorded.
            if (isNew) {
                if (!signatureFilePath.equals("empty")) {
                    removeWgtData(deviceId, consumerPackageName, false);
                }

                removeProviderApp(consumerPackageName);
            }
        }
        if (from == 1 && mInstallHandler != null) {
            Log.d(TAG, "Install fail : INSTALL_FROM_SAMSUNGAPPS");
            Message msg = mInstallHandler.obtainMessage(1982);
            Bundle bundle = new Bundle();
            if (!isInstalledApp) {
                bundle.putString("hPackageName", packageName);
            } else {
                bundle.putString("hPackageName", consumerPackageName);
            }

            // A nonzero error code replaces the state only when the state is 0 or 2. For example,
            // state 2 with code 9006 reports 9006, while state 5 with code 9006 reports 5.
            if (mErrorCode != 0 && (state == 0 || state == 2)) {
                bundle.putInt("state", mErrorCode);
            } else {
                bundle.putInt("state", state);
            }

            msg.setData(bundle);
            mInstallHandler.sendMessage(msg);

            // msg1 is given the same Bundle as msg, so both messages carry both the "state" and
            // "returnCode" keys.
            Message msg1 = mInstallHandler.obtainMessage(1981);
            if (!isInstalledApp) {
                bundle.putString("hPackageName", packageName);
            } else {
                bundle.putString("hPackageName", consumerPackageName);
            }

            if (mErrorCode != 0 && (state == 0 || state == 2)) {
                bundle.putInt("returnCode", mErrorCode);
            } else {
                bundle.putInt("returnCode", state);
            }

            msg1.setData(bundle);
            mInstallHandler.sendMessage(msg1);
        } else if (from == 4 || RestoreInstallManager.mRestoreInstallProgress) {
            Log.d(TAG, "INSTALL_FROM_RESTORE Package (" + packageName + ") failed to restore itself.");
            if (mWappsInstallResultReceiver != null) {
                mWappsInstallResultReceiver.onWappsInstallFailed(packageName, deviceId);
            }
        } else if(from == 6) {
            Log.d(TAG, "Install From Auto Update falied");

        } else {
            String notiMessage;
            if (isNew) {
                notiMessage = HMApplication.getAppContext().getResources().getString(R.string.watch_app_install_fail);
            } else {
                notiMessage = HMApplication.getAppContext().getResources().getString(R.string.watch_app_upate_fail);
                edit2.remove(packageName);
            }
            Log.d(TAG, "Installation fail message notification: " + notiMessage);
            Bundle bundle = new Bundle();
            bundle.putString("notiMessage", notiMessage);
            Intent intent = new Intent("com.samsung.android.gearfit2plugin.ACTION_INSTALL_FAIL_B_SIDE");
            intent.putExtras(bundle);
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
        }

        // The update retry count is kept for a first install and dropped for a failed update.
        if (isNew) {
            Log.d(TAG, "No need to remove update retry entry for first installation of app.");
        } else {
            edit2.remove(packageName);
        }
        edit2.apply();

        // Without a package manager for the device this returns early, leaving the installing flag
        // and retail-mode notification untouched.
        IPackageManager mPackageManager = CommonUtils.getPackageManager(deviceId);
        if (mPackageManager == null) {
            Log.e(TAG, "handleWappsInstallFailure, pm instance is null");
            return;
        }
        mPackageManager.setInstalling(false);
        mPackageManager.setRetailModeNotification(true);
        // Only these three states are reported with 0; every other state is reported with 1.
        // Wgt-only apps are reported by packageName, others by the consumer package name.
        if (state == -1002 || state == -402 || state == -401) {
            // these error codes are reported as not installed.
            mPackageManager.autoUpdateInstallResponse((isWgtOnly == true) ? packageName : consumerPackageName,
                    0, 2);
        } else {
            mPackageManager.autoUpdateInstallResponse((isWgtOnly == true) ? packageName : consumerPackageName,
                    1, 2);
        }
    }

    /*
    * Requests the watch app list again and rolls back the pending update entry of the package.
    */
    private void dataRecoveryAtError(String deviceId, String packageName) {
        Log.d(TAG, "dataRecoveryAtError, send MGR_WAPPSLIST_REQ");
        JSONObject msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WAPPSLIST_REQ, deviceId);
        // The list request is sent as a non-secure message before any local state is changed.
        JSONSender.getInstance().sendNotSecureMessage(msg.toString());

        String bnrFolder = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");
        HMApplication.getAppContext().getSharedPreferences(bnrFolder + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
        SharedPreferences mPrefs_updateCallerSaved = HMApplication.getAppContext().getSharedPreferences("updateAppList_tempfile", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit3 = mPrefs_updateCallerSaved.edit();
        SharedPreferences mPrefs = HMApplication.getAppContext().getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit_count = mPrefs.edit();

        // Nothing is rolled back or posted unless the package has a pending update entry.
        if(mPrefs_updateCallerSaved.contains(packageName))  {
            edit3.remove(packageName);
            edit3.apply();
            // The tip count is also stored as a string. It is decremented only while above zero,
            // so "1" becomes "0" and "0" is left as is.
            String number = mPrefs.getString("app_update_tip_app_count_show", null);
            if (number != null) {
                int numberInt = Integer.parseInt(number);
                if (numberInt > 0) {
                    edit_count.putString("app_update_tip_app_count_show", String.valueOf(numberInt - 1));
                    edit_count.apply();
                }
            }

            Message updateTipMsg = HMSetupHandler.getInstance().obtainMessage(9001);
            Bundle bundle = new Bundle();
            bundle.putString("isInstalled", "false");
            updateTipMsg.setData(bundle);
            updateTipMsg.sendToTarget();

            Message uninstallMsg =
                    HMSetupHandler.getInstance().obtainMessage(9002);
            Bundle bundle_uninstall = new Bundle();
            bundle_uninstall.putString("isInstalled", "false");
            uninstallMsg.setData(bundle);
            uninstallMsg.sendToTarget();
        }
    }

    public void removeProviderApp(String consumerPackageName) {
        Log.d(TAG, "removeProviderApp(" + consumerPackageName + ")");
        // The retail mode package is never uninstalled from here.
        if ("com.samsung.retailmode_fit2pro".equals(consumerPackageName)) {
            Log.d(TAG, "removeProviderApp(), try to uninstall retailMode. skip the uninstallation.");
            return;
        } else if (!consumerPackageName.equals("empty")) {
            Uri packageURI = Uri.parse("package:" + consumerPackageName);
            Log.d(TAG, "send Intent.ACTION_DELETE to uninstall provider apk from phone, pakageURI = " + packageURI.getPath());
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            // The activity is started from the application context, so it needs
            // FLAG_ACTIVITY_NEW_TASK. ACTION_DELETE opens the system uninstall screen, where the
            // user confirms.
            uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                HMApplication.getAppContext().startActivity(uninstallIntent);
            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
            }
        }
    }

    private void showMasterAppInstallDialog(String masterAppPackageName, String consumerPackageName, String masterPackageDeeplink) {
        Log.d(TAG, "showMasterAppInstallDialog(" + masterAppPackageName + ", " + consumerPackageName + ", " + masterPackageDeeplink + ")");

        // The broadcast is sent only when all three values are present.
        if (masterAppPackageName != null && consumerPackageName != null && masterPackageDeeplink != null) {
            final Intent intent = new Intent("com.samsung.android.gearfit2plugin.ACTION_MASTER_APP_INSTALL_NOTI");
            intent.putExtra("masterAppName", masterAppPackageName);
            intent.putExtra("installedAppName", consumerPackageName);
            intent.putExtra("deeplink", masterPackageDeeplink);
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
        } else {
            Log.d(TAG, "showMasterAppInstallDialog()-->Inavlid info.");
        }
    }

    public HMSAPSASocket.FileTransfer getFileTransferListener() {
        return this.fileTransferListener;
    }
}
