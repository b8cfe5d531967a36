package com.samsung.android.app.watchmanager.plugin.libfactory.preference;

import android.preference.Preference;

/**
 * Vendor summary colour of a preference; plain Android keeps the theme's colour.
 */
public class PreferenceFactory {
    private static final PreferenceFactory sInstance = new PreferenceFactory();

    public static PreferenceFactory get() {
        return sInstance;
    }

    public void setSummaryColorToColorPrimaryDark(Preference preference, boolean enabled) {
    }
}
