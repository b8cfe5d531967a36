package com.samsung.android.app.watchmanager.plugin.selibrary.util;

/**
 * Reports a setting or feature that this phone's framework does not offer.
 */
public class ExceptionUtil {
    public static void throwException(String name) {
        throw new UnsupportedOperationException(name + " is not supported on this device");
    }
}
