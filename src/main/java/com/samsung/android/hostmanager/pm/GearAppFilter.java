/*
 * Sorts the apps reported as installed by the package manager into a preload collection and a
 * postload collection, storing each one as a WGTApplication built from its ID, name and version.
 * The results reach the caller only through the two collections it passes in. Nothing is returned,
 * and the lists are appended to without being cleared.
 */
package com.samsung.android.hostmanager.pm;

import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.IWearableAppsCollection;
import com.samsung.android.hostmanager.pm.model.WGTApplication;
import com.samsung.android.hostmanager.pm.model.WearableAppsCollection;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GearAppFilter {
    private static final String TAG = "PM:" + "GearAppFilter";

    private IPackageManager mPackageManager;

    public GearAppFilter(IPackageManager packageManager) {
        mPackageManager = packageManager;
    }

    /**
     * Existing entries in either collection are kept, and the new apps are added after them.
     */
    public void filter(IWearableAppsCollection preloadAppsList, IWearableAppsCollection postloadAppsList) {
        Log.d(TAG, "getAppsListToUpdateCheck starts");

        // A replacement created here is local to this call, so for a null argument the caller gets
        // nothing back and the list only feeds the final size log.
        if (preloadAppsList == null) {
            preloadAppsList = new WearableAppsCollection();
        }
        if (postloadAppsList == null) {
            postloadAppsList = new WearableAppsCollection();
        }

        if (mPackageManager != null) {
            // The map is keyed by app ID, and each key becomes the ID of its WGTApplication.
            Map<String, WatchAppInfo> installedAppsInfo = mPackageManager.getInstalledAppInfo();
            if (installedAppsInfo != null) {
                Set<String> appKeys = installedAppsInfo.keySet();
                Iterator<String> iterator = appKeys.iterator();
                String appID = null;
                String appName = null;
                String appVersionName = null;
                String appVersionCode;
                while (iterator.hasNext()) {
                    appID = iterator.next();
                    WatchAppInfo watchApp = installedAppsInfo.get(appID);
                    // Apps whose version name is flagged as fake are left out of both lists, so
                    // they never reach a later update check.
                    if (watchApp.isFakeVersionName()) {
                        Log.w(TAG, "Ignoring that app because it does not have version_name [" + watchApp + "]");
                        continue;
                    }

                    appName = watchApp.getAppName();
                    appVersionName = watchApp.getVersionName();
                    // The version code is derived by reformatting the version name, so the name
                    // and code passed to WGTApplication come from the same source string.
                    appVersionCode = mPackageManager.changeWGTVersionFormat(watchApp.getVersionName());

                    WGTApplication wgtApp = new WGTApplication(appName, appID, appVersionName, appVersionCode);

                    // The preload flag alone decides the target list. For example, a true flag
                    // sends the app to preloadAppsList and a false flag sends it to
                    // postloadAppsList.
                    if (watchApp.getPreloadStatus()) {
                        Log.d(TAG, "Adding package wgt app to preload list [" + watchApp + "]");
                        preloadAppsList.add(wgtApp);
                    } else {
                        Log.d(TAG, "Adding package wgt app to postload list [" + watchApp + "]");
                        postloadAppsList.add(wgtApp);
                    }
                }
            } else {
                Log.e(TAG, "there is no installed apps");
            }
        } else {
            Log.e(TAG, "PackageManage instance is null");
        }

        // The sizes logged here include any entries the collections held before this call.
        Log.d(TAG, "getAppsListToUpdateCheck ends, preload size [" + preloadAppsList.size() + "], postload size ["
                + postloadAppsList.size() + "]");
    }
}
