/*
 * Finds the cell-broadcast (CMAS) app to include in notification sync. The carrier check reads the
 * ro.csc.sales_code property into a static field, and is() then compares that field with a list of
 * codes. When the carrier is not in the list, getCmasApp resolves the broadcast package by
 * checking installed packages. It then builds a NotificationApp from the package name and its
 * label. It returns null when the carrier is excluded or no package is found.
 */
package com.samsung.android.hostmanager.notification.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.hostmanager.aidl.NotificationApp;

public class NotiAppListUtil {

    /**
     * Written by isUSA() just before is() reads it, so is() only gives a correct answer when
     * isUSA() has refreshed it first.
     */
    private static String sBuildcarrier;

    private static final String GOOGLE_CELLBROADCASTRECEIVER = "com.google.android.cellbroadcastreceiver";
    private static final String ANDROID_CELLBROADCASTRECEIVER = "com.android.cellbroadcastreceiver";
    private static final String TAG = "NotiAppListUtil";

    /**
     * Only Android R and later are checked, and the Google package is preferred over the AOSP one.
     * An empty string means neither was found or the OS is older.
     */
    public static String getCellBroadCastPackage(Context context) {
        String cellBroadCastPackageName = "";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (checkApkExist(context, GOOGLE_CELLBROADCASTRECEIVER)) {
                cellBroadCastPackageName = GOOGLE_CELLBROADCASTRECEIVER;
            } else if (checkApkExist(context, ANDROID_CELLBROADCASTRECEIVER)) {
                cellBroadCastPackageName = ANDROID_CELLBROADCASTRECEIVER;
            }
        }

        return cellBroadCastPackageName;
    }

    /**
     * False for a null context, an empty name, or a package the PackageManager doesn't know. No
     * log entry is written, unlike isInstalledApp.
     */
    private static boolean checkApkExist(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sync is supported for any sales code outside the list in isUSA(), including an unset
     * property.
     */
    public static boolean isSupportCmasNotiSync() {
        return !isUSA();
    }

    private static boolean isUSA() {
        sBuildcarrier = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");
        return is("VZW", "ATT", "TMB", "SPR", "BST", "VMU", "XAS", "USC", "ACG", "AIO", "LRA", "TFN", "TMK", "XAR", "GUM", "XAA", "XAG", "CCT", "TFO", "TFA", "TFV", "TFC", "CHA", "ATC");
    }

    /**
     * If the property read null, equals() never matches, so the result is false.
     */
    private static boolean is(String... carrier){
        if(carrier != null && carrier.length>0){
            for (String one : carrier) {
                if (one.equals(sBuildcarrier)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The package is looked up twice, once by getCellBroadCastPackage and again by isInstalledApp.
     * A missing label becomes an empty string, so the app is still built.
     */
    public static NotificationApp getCmasApp(Context context) {
        if (isSupportCmasNotiSync()) {
            String cellBroadCastPackageName = getCellBroadCastPackage(context);
            if (!TextUtils.isEmpty(cellBroadCastPackageName) && isInstalledApp(context, cellBroadCastPackageName)) {
                return new NotificationApp(0, cellBroadCastPackageName,
                        emptyIfNull(getPackageLabel(context, cellBroadCastPackageName)),
                        NotificationApp.DEFAULT_MAX_BYTE, true);
            } else {
                NSHMLog.i(TAG, "getCmasApp() - not installed: " + cellBroadCastPackageName);
            }
        } else {
            NSHMLog.i(TAG, "getCmasApp() - device not supported");
        }
        return null;
    }

    /**
     * Returns null when the lookup fails, and the error is logged. getCmasApp turns that null into
     * an empty string.
     */
    private static String getPackageLabel(Context context, String packageName) {
        String packageLabel = null;
        try {
            ApplicationInfo packageInformation = context.getPackageManager().getApplicationInfo(packageName, 0);
            // getApplicationLabel returns a CharSequence, which is converted to a plain String.
            packageLabel = context.getPackageManager().getApplicationLabel(packageInformation).toString();
        } catch (Exception e) {
            NSHMLog.e(TAG, "getPackageLabel() - " + e.getMessage());
        }
        return packageLabel;
    }

    /**
     * Unlike checkApkExist, this catches every exception and logs it with its stack trace before
     * returning false.
     */
    private static boolean isInstalledApp(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (Exception e) {
            NSHMLog.e(TAG, "isInstalledApp() - exception: " + e.getMessage(), e);
            return false;
        }
    }

    private static String emptyIfNull(String aString) {
        return aString == null ? "" : aString;
    }
}
