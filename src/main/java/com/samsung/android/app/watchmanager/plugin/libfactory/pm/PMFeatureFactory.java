package com.samsung.android.app.watchmanager.plugin.libfactory.pm;

/**
 * Names of vendor system features; a plain phone reports neither.
 */
public class PMFeatureFactory {
    private static final PMFeatureFactory sInstance = new PMFeatureFactory();

    public static PMFeatureFactory get() {
        return sInstance;
    }

    public String FEATURE_DUAL_LCD() {
        return "com.samsung.feature.dual_lcd";
    }

    public String FEATURE_FOLDER_TYPE() {
        return "com.samsung.feature.folder_type";
    }
}
