package com.samsung.android.app.watchmanager.plugin.libfactory.floatingfeature;

/**
 * Vendor feature configuration. Plain Android has none, so every key gives its default.
 */
public class FloatingFeatureFactory {
    private static final FloatingFeatureFactory sInstance = new FloatingFeatureFactory();

    public static FloatingFeatureFactory get() {
        return sInstance;
    }

    public String getString(String key, String defaultValue) {
        return defaultValue;
    }
}
