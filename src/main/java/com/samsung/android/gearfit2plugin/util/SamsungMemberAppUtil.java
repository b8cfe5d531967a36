package com.samsung.android.gearfit2plugin.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;

/**
 * Provides utilities around the Samsung Members app.
 */
public final class SamsungMemberAppUtil {
    private static final String PKG_NAME = "com.samsung.android.voc";

    /**
     * Whether Samsung Members app is installed.
     * @param context The context.
     * @return True if installed, else false.
     */
    public static boolean isInstalled(Context context) {
        // True only if the package is present, whatever its version.
        return Utilities.isPackageInstalled(context, PKG_NAME);
    }

    /**
     * Checks whether the Samsung Members app version code is at least 170001000.
     * @param context The context.
     * @return True if supported version, else false.
     */
    public static boolean isSupportedVersion(Context context) {
        // Stays false when the app is not installed, since the lookup then throws
        // NameNotFoundException, and also for versions below 170001000.
        boolean result = false;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(PKG_NAME, 0);
            result = pinfo.versionCode >= 170001000;
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore
        }
        return result;
    }
}
