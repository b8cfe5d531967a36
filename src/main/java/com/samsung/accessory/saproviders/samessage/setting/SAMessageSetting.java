/*
 * Routes messaging-setting queries by package name. The package returned by
 * SAPackageInfo.getMessagePackageName() goes to SASamsungMessgeSetting for every setting, and the
 * auto-retrieve setting is also served for SAPackageInfo.ANDROID_MESSAGE_PKG through
 * SAAndroidMessageSetting. Any other package, null included, gets the caller's default.
 */
package com.samsung.accessory.saproviders.samessage.setting;

import android.content.Context;

import com.samsung.accessory.saproviders.samessage.utils.SAPackageInfo;
import com.samsung.accessory.saproviders.samessage.utils.SASamsungMessgeSetting;

public class SAMessageSetting {

    /**
     * A null packageName gives false before equals is reached.
     */
    private static boolean isSamsungMessage(String packageName) {
        if (packageName != null && packageName.equals(SAPackageInfo.getMessagePackageName())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Calling equals on the constant makes a null packageName compare false instead of throwing.
     */
    private static boolean isAndroidMessage(String packageName) {
        if (SAPackageInfo.ANDROID_MESSAGE_PKG.equals(packageName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The Samsung check runs first. Example: a packageName equal to ANDROID_MESSAGE_PKG reaches
     * SAAndroidMessageSetting, which returns false on failure rather than defaultValue.
     */
    public static boolean getAutoRetreive(Context context, String packageName, boolean defaultValue) {
        if (isSamsungMessage(packageName)) {
            return SASamsungMessgeSetting.getAutoRetreive(context);
        }
        if (isAndroidMessage(packageName)) {
            return SAAndroidMessageSetting.getAutoRetreive(context);
        }

        return defaultValue;
    }


    /**
     * Only the Samsung package has its own value for this and the following settings;
     * ANDROID_MESSAGE_PKG falls through to defaultValue.
     */
    public static boolean getNotificationStatus(Context context, String packageName, boolean defaultValue) {
        if (isSamsungMessage(packageName)) {
            return SASamsungMessgeSetting.getNotificationStatus(context);
        }

        return defaultValue;
    }

    public static boolean getVibrateStatus(Context context, String packageName, boolean defaultValue) {
        if (isSamsungMessage(packageName)) {
            return SASamsungMessgeSetting.getVibrateStatus(context);
        }

        return defaultValue;
    }

    public static String getRingtoneValue(Context context, String packageName, String defaultValue) {
        if (isSamsungMessage(packageName)) {
            return SASamsungMessgeSetting.getRingtoneValue(context);
        }

        return defaultValue;
    }

    public static boolean getInfoNotificationStatus(Context context, String packageName, boolean defaultValue) {
        if (isSamsungMessage(packageName)) {
            return SASamsungMessgeSetting.getInfoNotificationStatus(context);
        }

        return defaultValue;
    }

    public static boolean getInfoVibrateStatus(Context context, String packageName, boolean defaultValue) {
        if (isSamsungMessage(packageName)) {
            return SASamsungMessgeSetting.getInfoVibrateStatus(context);
        }

        return defaultValue;
    }

    public static String getInfoRingtoneValue(Context context, String packageName, String defaultValue) {
        if (isSamsungMessage(packageName)) {
            return SASamsungMessgeSetting.getInfoRingtoneValue(context);
        }

        return defaultValue;
    }
}
