/*
 * Holds the name, package, version and preload flag of one watch application, all fixed at
 * construction, and fills in a default version when none is given.
 */
package com.samsung.android.gearfit2plugin.util;

import android.util.Log;

/**
 * WatchAppInfo Class  which holds Watch Application Information
 */
public class WatchAppInfo {

    private static final String TAG = WatchAppInfo.class.getSimpleName();

    private String mAppName;
    private String mVersionName;
    private String mPackageName;
    private boolean mPreloadStatus;

    public WatchAppInfo(String appName, String versionName, String packageName, boolean preloadStatus, String apkPath) {
        mAppName = appName;
        mPackageName = packageName;
        // A null or empty version name becomes "0.0.1", so getVersionName never returns null or an
        // empty string.
        if(versionName == null || versionName.isEmpty()) {
            Log.d(TAG, "No version name is available for " + mAppName);
            mVersionName = "0.0.1";
        } else {
            mVersionName = versionName;
        }
        mPreloadStatus = preloadStatus;
    }

    // Accessor with get

    public String getAppName() {
        return mAppName;
    }

    public String getmPackageName() {
        return mPackageName;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public boolean getPreloadStatus() {
        return mPreloadStatus;
    }

}
