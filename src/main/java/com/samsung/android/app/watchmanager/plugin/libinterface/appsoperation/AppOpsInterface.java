package com.samsung.android.app.watchmanager.plugin.libinterface.appsoperation;

import android.app.AppOpsManager;

/**
 * The write-SMS app op of a package.
 */
public interface AppOpsInterface {
    int checkOpWriteSms(AppOpsManager appOpsManager, int uid, String packageName);

    void setModeWriteSms(AppOpsManager appOpsManager, int uid, String packageName, int mode);
}
