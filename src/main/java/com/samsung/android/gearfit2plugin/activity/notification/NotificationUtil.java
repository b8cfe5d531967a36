/*
 * Decides whether the user should be prompted about which SMS app is the default. doNeedMsgDialog
 * makes the decision and uses checkAMPreloaded and isAMApp to detect when the default SMS app is
 * ANDROID_MESSAGE_PKG installed as a system app. In that case no prompt is needed. Otherwise the
 * default is compared with the package named by GlobalConst.getMessagePackageName.
 */
package com.samsung.android.gearfit2plugin.activity.notification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;

public class NotificationUtil {

    private static final String TAG = NotificationUtil.class.getSimpleName();
    private static String ANDROID_MESSAGE_PKG = "com.google.android.apps.messaging";

    /**
     * Returns true only when a default SMS package exists, it is not a system-installed
     * ANDROID_MESSAGE_PKG, and it differs from GlobalConst.getMessagePackageName(context). For
     * example, a default of "a.b" with a message package of "c.d" gives true, while "c.d" for both
     * gives false.
     */
    public static boolean doNeedMsgDialog(Context context) {

        Log.i(TAG, "check both default message and android os version");

        // We don't show the dialog to the user about SMS apps for some sales codes:
        String salesCode = Utilities.getSalesCode();
        // The comparison ignores case, so "att" or "Vzw" also suppress the dialog.
        if ((salesCode.equalsIgnoreCase("ATT")) || (salesCode.equalsIgnoreCase("VZW")))
            return false;

        String defaultSMSApp = "";
        // Any exception from the platform call is treated as if there were no default SMS app,
        // which makes the method return false.
        try {
            defaultSMSApp = Telephony.Sms.getDefaultSmsPackage(context);
        } catch (Exception e) {
            Log.e(TAG, "exception in doNeedMsgDialog() - " + e.getMessage(), e);
            defaultSMSApp = "";
        }
        Log.i(TAG, "doNeedMsgDialog() - defaultSMSApp: " + defaultSMSApp);
        String messagePackageName;
        // TextUtils.isEmpty covers both null and "", so a missing default also means no dialog.
        if (TextUtils.isEmpty(defaultSMSApp)) {
            return false;
        } else if (checkAMPreloaded(context) && isAMApp(defaultSMSApp)) {
            Log.i(TAG, "doNeedMsgDialog() - AM is preloaded and set as default SMS app");
            return false;
        } else {
            messagePackageName = GlobalConst.getMessagePackageName(context);
            if (messagePackageName.equals(defaultSMSApp)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Returns true only when ANDROID_MESSAGE_PKG is installed with the FLAG_SYSTEM bit set. If the
     * package is not installed, NameNotFoundException is caught and the result is false.
     */
    private static boolean checkAMPreloaded(Context context) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(ANDROID_MESSAGE_PKG, 0);
            boolean ret;
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                ret = true;
            } else {
                ret = false;
            }
            return ret;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "exception in checkAmPreloaded() - " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * This is an exact, case-sensitive match against ANDROID_MESSAGE_PKG.
     */
    private static boolean isAMApp(String amPackage) {
        return ANDROID_MESSAGE_PKG.equals(amPackage);
    }

}
