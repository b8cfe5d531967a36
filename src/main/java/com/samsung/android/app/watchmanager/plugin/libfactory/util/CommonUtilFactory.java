package com.samsung.android.app.watchmanager.plugin.libfactory.util;

/**
 * Vendor platform version; 0 where the phone has none.
 */
public class CommonUtilFactory {
    private static final CommonUtilFactory sInstance = new CommonUtilFactory();

    public static CommonUtilFactory get() {
        return sInstance;
    }

    public int getSemPlatformVersion() {
        return 0;
    }
}
