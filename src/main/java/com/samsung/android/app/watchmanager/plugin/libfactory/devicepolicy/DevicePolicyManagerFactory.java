package com.samsung.android.app.watchmanager.plugin.libfactory.devicepolicy;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * Vendor device-policy values; a plain phone has no smart-unlock quality and no SD-card policies.
 */
public class DevicePolicyManagerFactory {
    private static final DevicePolicyManagerFactory sInstance = new DevicePolicyManagerFactory();

    public static DevicePolicyManagerFactory get() {
        return sInstance;
    }

    /**
     * -1 matches no stored password quality.
     */
    public int PASSWORD_QUALITY_SMARTUNLOCK() {
        return -1;
    }

    public boolean getRequireStorageCardEncryption(DevicePolicyManager devicePolicyManager, ComponentName admin) {
        return false;
    }

    public boolean supportSdPolicies(Context context) {
        return false;
    }
}
