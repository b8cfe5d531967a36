package com.samsung.android.app.watchmanager.plugin.libfactory.floatingfeature;

/**
 * Carrier (CSC) feature configuration. Plain Android has none, so every key gives its default.
 */
public class CscFeatureFactory {
    private static final CscFeatureFactory sInstance = new CscFeatureFactory();

    public static CscFeatureFactory get() {
        return sInstance;
    }

    public String getString(String key, String defaultValue) {
        return defaultValue;
    }
}
