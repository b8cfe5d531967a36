package com.samsung.accessory.goproviders.shealthproviders.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;

/**
 * The health provider's stored settings: the auto transfer switch and period, and the capability
 * each health app sent, by its package name.
 */
public class SharedPreferencesHelper {
    static final String PREFERENCES = "shealth_providers_preferences";
    private static final String KEY_AUTO_PERIOD = "auto_period";
    private static final String KEY_AUTO_TRANSFER = "auto_transfer";
    private static final String KEY_CAPABILITY = "capability_";
    private static final SharedPreferencesHelper sInstance = new SharedPreferencesHelper();

    public static SharedPreferencesHelper getSharedHelper() {
        return sInstance;
    }

    public static SharedPreferencesHelper getInstance() {
        return sInstance;
    }

    static SharedPreferences preferences() {
        return ShealthProvidersApplication.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The PedometerUtil period index; -1 when none is stored. */
    public int getAutoPeriod() {
        return preferences().getInt(KEY_AUTO_PERIOD, -1);
    }

    public void SetAutoPeriod(int period) {
        preferences().edit().putInt(KEY_AUTO_PERIOD, period).apply();
    }

    public boolean getG3AutoTransferCheck() {
        return preferences().getBoolean(KEY_AUTO_TRANSFER, false);
    }

    public void SetG3AutoTransferCheck(boolean checked) {
        preferences().edit().putBoolean(KEY_AUTO_TRANSFER, checked).apply();
    }

    /** The capability JSON of that health app; "" when it sent none. */
    public String getMobileSamsungHealthCapability(String packageName) {
        return preferences().getString(KEY_CAPABILITY + packageName, "");
    }

    public void setMobileSamsungHealthCapability(String packageName, String capability) {
        preferences().edit().putString(KEY_CAPABILITY + packageName, capability).apply();
    }
}
