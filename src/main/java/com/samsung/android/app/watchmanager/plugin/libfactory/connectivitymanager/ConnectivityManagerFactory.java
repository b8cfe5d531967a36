package com.samsung.android.app.watchmanager.plugin.libfactory.connectivitymanager;

import android.content.Context;
import android.telephony.TelephonyManager;

public class ConnectivityManagerFactory {
    private static final ConnectivityManagerFactory sInstance = new ConnectivityManagerFactory();

    public static ConnectivityManagerFactory get() {
        return sInstance;
    }

    public boolean isMobileDataEnabled(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.isDataEnabled();
    }
}
