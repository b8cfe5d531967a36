// Stand-in for the vendor framework's floating-feature table (not in Android's framework nor in any registry). It
// answers as a phone whose table names no feature: each lookup gives the caller's default.
package com.samsung.android.feature;

public class FloatingFeature {
    private static final FloatingFeature instance = new FloatingFeature();

    public static FloatingFeature getInstance() {
        return instance;
    }

    public boolean getEnableStatus(String tag, boolean defaultValue) {
        return defaultValue;
    }
}
