package com.samsung.android.hostmanager.pm.applicationtip;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.pm.GearAppFilter;
import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateNotificationUtil;
import com.samsung.android.hostmanager.pm.autoupdate.UpdateCheckTask;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;
import com.samsung.android.hostmanager.pm.model.IWearableAppsCollection;
import com.samsung.android.hostmanager.pm.model.WearableAppsCollection;
import com.samsung.android.hostmanager.utils.CommonUtils;

/**
 * Asks the store's update-check server which of the watch's apps have updates. The answer is
 * kept where the plug-in's update tip and badges read it: one entry per app in
 * "updateAppList_tempfile" and their count in "app_update_tip_app_count_show".
 */
public class ServerChecker implements UpdateCheckTask.CheckUpdateListener {
    private static final String TAG = "PM:" + ServerChecker.class.getSimpleName();

    public void checkServer(String deviceId) {
        IPackageManager pm = CommonUtils.getPackageManager(deviceId);
        if (pm == null) {
            Log.e(TAG, "checkServer, no package manager for " + deviceId);
            return;
        }
        IWearableAppsCollection preloadApps = new WearableAppsCollection();
        IWearableAppsCollection postloadApps = new WearableAppsCollection();
        new GearAppFilter(pm).filter(preloadApps, postloadApps);
        UpdateCheckTask task = new UpdateCheckTask();
        task.setListener(this);
        task.execute(preloadApps, postloadApps);
    }

    @Override
    public void onUpdateChecked(boolean success, IWearableAppsCollection applications) {
        Log.d(TAG, "onUpdateChecked, success [" + success + "]");
        if (!success) {
            return;
        }
        Context context = HMApplication.getAppContext();
        SharedPreferences.Editor updateList = context.getSharedPreferences("updateAppList_tempfile", Context.MODE_PRIVATE).edit().clear();
        int count = 0;
        if (applications != null) {
            for (IWearableApplication application : applications) {
                updateList.putString(application.getPackageName(), application.getVersionName());
                count++;
            }
        }
        updateList.apply();
        context.getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE).edit()
                .putString("app_update_tip_app_count_show", String.valueOf(count)).apply();
        ApplicationTipSettings.setShow(context, count > 0);
        AutoUpdateNotificationUtil.showUpdateBadgeNotification(count);
    }
}
