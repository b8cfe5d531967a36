package com.samsung.android.app.watchmanager.plugin.libfactory.appsoperation;

import android.app.AppOpsManager;

import com.samsung.android.app.watchmanager.plugin.libinterface.appsoperation.AppOpsInterface;

/**
 * The write-SMS app op, through the framework's own AppOpsManager.
 */
public class AppOpsManagerFactory implements AppOpsInterface {
    private static final AppOpsManagerFactory sInstance = new AppOpsManagerFactory();

    public static AppOpsInterface get() {
        return sInstance;
    }

    @Override
    public int checkOpWriteSms(AppOpsManager appOpsManager, int uid, String packageName) {
        return appOpsManager.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_WRITE_SMS, uid, packageName);
    }

    @Override
    public void setModeWriteSms(AppOpsManager appOpsManager, int uid, String packageName, int mode) {
        appOpsManager.setMode(AppOpsManager.OPSTR_WRITE_SMS, uid, packageName, mode);
    }
}
