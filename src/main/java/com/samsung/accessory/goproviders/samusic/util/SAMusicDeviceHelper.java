/*
 * Static device checks: whether the build identifies as the BRAND_SAMSUNG vendor, and whether
 * ServiceHelper reports the host service enabled, logging the caller's name when it is not.
 */
package com.samsung.accessory.goproviders.samusic.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.samsung.android.hostmanager.service.ServiceHelper;

public final class SAMusicDeviceHelper {

    /**
     * Case-insensitive. A matching brand is enough; otherwise the manufacturer must match and the
     * brand must not be BRAND_GOOGLE.
     */
    public static boolean isSamsungMobile() {
        if (BRAND_SAMSUNG.equalsIgnoreCase(Build.BRAND)) {
            return true;
        }

        if (!BRAND_GOOGLE.equalsIgnoreCase(Build.BRAND)
                && BRAND_SAMSUNG.equalsIgnoreCase(Build.MANUFACTURER)) {
            return true;
        }
        return false;
    }

    public static boolean isServiceEnabled(Context context, String requester) {
        if (ServiceHelper.isServiceEnabled(context)) {
            return true;
        } else {
            Log.i(TAG, requester + "(): NotificationListener is disabled.");
            return false;
        }
    }

    private static final String TAG = SAMusicDeviceHelper.class.getSimpleName();
    private static final String BRAND_SAMSUNG = "samsung";
    private static final String BRAND_GOOGLE = "google";
}
