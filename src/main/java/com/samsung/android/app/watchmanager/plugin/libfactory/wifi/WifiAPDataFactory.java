package com.samsung.android.app.watchmanager.plugin.libfactory.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The saved Wi-Fi networks with their credentials.
 */
public class WifiAPDataFactory {
    private static final WifiAPDataFactory sInstance = new WifiAPDataFactory();

    public static WifiAPDataFactory get() {
        return sInstance;
    }

    public List<WifiConfiguration> getPrivilegedConfiguredNetworks(WifiManager wifiManager) {
        return wifiManager.getPrivilegedConfiguredNetworks();
    }
}
