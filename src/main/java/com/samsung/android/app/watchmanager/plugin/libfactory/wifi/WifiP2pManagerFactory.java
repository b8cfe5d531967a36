package com.samsung.android.app.watchmanager.plugin.libfactory.wifi;

import com.samsung.android.app.watchmanager.plugin.libinterface.wifi.WifiP2pManagerInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.wifi.WifiP2pManager;

public class WifiP2pManagerFactory {
    private static final WifiP2pManagerInterface sInstance = new WifiP2pManager();

    public static WifiP2pManagerInterface get() {
        return sInstance;
    }
}
