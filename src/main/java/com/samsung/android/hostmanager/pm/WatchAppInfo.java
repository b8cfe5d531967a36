package com.samsung.android.hostmanager.pm;

import android.util.Log;

/**
 * Holds the details of one app installed on the watch. Every field except mIsRemovable is set only
 * in the constructor.
 */
public class WatchAppInfo {
    private static final String TAG = WatchAppInfo.class.getSimpleName();
    private String mAppName = "";
    private String mPackageName = "";
    private String mVersionName = "";      // Note that "mVersionName" may be fake and non-null.
    private String mIsRemovable;
    private boolean mPreloadStatus = false;
    private String mClassName = "";
    private String mImageFileName = "";
    private boolean mFakeVersionName = false; // This flags true if PM is not able to retrieve a
                                              // version name. Note that in this case PM sets fake
                                              // version name that is "0.0.1".


    /**
     * Creates the info of an app installed on the watch.
     *
     * @param appName     App Name
     * @param packageName Package Name
     * @param versionName Version Name
     */
    public WatchAppInfo(String appName, String versionName, String packageName, boolean preloadStatus, String className, String imageFileName) {
        mAppName = appName;
        mPackageName = packageName;
        // A null or empty version becomes "0.0.1". isFakeVersionName then tells a substitute apart
        // from a real "0.0.1".
        if (versionName == null || versionName.isEmpty()) {
            Log.d(TAG, "No version name is available for " + mAppName);
            mVersionName = "0.0.1";
            mFakeVersionName = true;
        } else {
            mVersionName = versionName;
        }
        mPreloadStatus = preloadStatus;
        mClassName = className;
        mImageFileName = imageFileName;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public boolean getPreloadStatus() {
        return mPreloadStatus;
    }

    public String getClassName() {
        return mClassName;
    }

    public String getImageFileName() {
        return mImageFileName;
    }

    public boolean isFakeVersionName() {
        return mFakeVersionName;
    }

    public String isRemovable() {
        return mIsRemovable;
    }

    @Override
    public String toString() {
        // Only the name, package and version are printed. Class and image names are left out.
        return super.toString() + " = {" + mAppName + ", " + mPackageName + ", " + mVersionName + "}";
    }
}
