package com.samsung.android.app.watchmanager.plugin.libfactory.settings;

import com.samsung.android.app.watchmanager.plugin.libinterface.settings.SystemSettingsInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.settings.SystemSettings;

/**
 * SystemSettings reads the vendor keys by reflection and gives "" where the phone has none.
 */
public class SystemSettingsFactory {
    private static final SystemSettingsInterface sInstance = new SystemSettings();

    public static SystemSettingsInterface get() {
        return sInstance;
    }
}
