package com.samsung.android.hostmanager.pm.applicationtip;

import com.samsung.android.hostmanager.pm.log.Log;

/**
 * The update check of a newer app store, which checks the watch's apps for updates itself (it
 * reads the installed versions through the host manager's store service): the phone side has no
 * request of its own to make for the given watch model and Android version.
 */
public class ClientChecker {
    private static final String TAG = "PM:" + ClientChecker.class.getSimpleName();

    public ClientChecker(String modelName, String androidVersion) {
        Log.d(TAG, "update check left to the app store, model [" + modelName + "], android [" + androidVersion + "]");
    }
}
