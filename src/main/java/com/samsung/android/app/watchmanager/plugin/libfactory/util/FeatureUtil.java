package com.samsung.android.app.watchmanager.plugin.libfactory.util;

import android.content.Context;
import android.os.Build;

/**
 * Tells whether the phone runs the vendor framework (a Samsung phone), which decides between the
 * vendor calls and the plain Android ones. init caches the answer; supportSem works without it.
 */
public class FeatureUtil {
    private static Boolean sSupportSem = null;

    public static void init(Context context) {
        sSupportSem = "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean supportSem() {
        if (sSupportSem == null) {
            init(null);
        }
        return sSupportSem;
    }
}
