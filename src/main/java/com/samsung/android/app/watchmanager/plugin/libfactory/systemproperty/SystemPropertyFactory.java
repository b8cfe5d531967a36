package com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty;

import android.content.Context;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

/**
 * Reads system properties (sales code, build flags, test switches).
 */
public class SystemPropertyFactory {
    private static final SystemPropertyFactory sInstance = new SystemPropertyFactory();

    public static SystemPropertyFactory getAndroidSystemProperty() {
        return sInstance;
    }

    public String get(String key) {
        return SystemProperties.get(key);
    }

    public String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }

    public boolean isVoiceCapable(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.isVoiceCapable();
    }
}
