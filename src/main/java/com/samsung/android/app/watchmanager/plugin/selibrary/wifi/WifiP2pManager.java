/*
 * Adapts Wi-Fi Direct enable/disable, proxy credential lookup and hotspot-state checks to
 * `WifiP2pManagerInterface`. Enable, disable and the proxy and hotspot queries go through
 * `ReflectUtil` to methods that are not called directly, while peer discovery calls the public
 * API. Reflective results are cast straight to the expected type, so a null result passes through
 * as null.
 */
package com.samsung.android.app.watchmanager.plugin.selibrary.wifi;

import android.net.ProxyInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.samsung.android.app.watchmanager.plugin.libinterface.wifi.WifiP2pManagerInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil;

public class WifiP2pManager implements WifiP2pManagerInterface {
    public void enableP2p(android.net.wifi.p2p.WifiP2pManager wifiP2pManager, android.net.wifi.p2p.WifiP2pManager.Channel channel) {
        // A null manager is rejected with `IllegalArgumentException` before any reflective call is
        // made.
        if (wifiP2pManager != null) {
            ReflectUtil.callMethod(wifiP2pManager, "semEnableP2p", channel);
            return;
        }
        throw new IllegalArgumentException("WifiP2pManager is NULL");
    }

    public void discoverPeers(android.net.wifi.p2p.WifiP2pManager wifiP2pManager, android.net.wifi.p2p.WifiP2pManager.Channel channel, android.net.wifi.p2p.WifiP2pManager.ActionListener actionListener) {
        wifiP2pManager.discoverPeers(channel, actionListener);
    }

    public void disableWifiP2p(android.net.wifi.p2p.WifiP2pManager wifiP2pManager, android.net.wifi.p2p.WifiP2pManager.Channel channel) {
        ReflectUtil.callMethod(wifiP2pManager, "semDisableP2p", channel);
    }

    public String getProxyUsername(ProxyInfo proxyInfo) {
        return (String) ReflectUtil.callMethod(proxyInfo, "getUsername");
    }

    public String getProxyPassword(ProxyInfo proxyInfo) {
        return (String) ReflectUtil.callMethod(proxyInfo, "getPassword");
    }

    public ProxyInfo getHttpProxy(WifiConfiguration wifiConfiguration) {
        try {
            // If the proxy class cannot be loaded, the resulting `NoClassDefFoundError` is caught
            // and reported as "no proxy" (null).
            return (ProxyInfo) ReflectUtil.callMethod(wifiConfiguration, "getHttpProxy");
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }

    public boolean isWifiAPEnabled(WifiManager wifiManager) {
        Integer state = (Integer) ReflectUtil.callMethod(wifiManager, "getWifiApState");
        // A null state maps to -1, which never equals `WIFI_AP_STATE_ENABLED`, so a failed lookup
        // reports the hotspot as off.
        return (state != null ? state.intValue() : -1) == WifiManager.WIFI_AP_STATE_ENABLED;
    }
}
