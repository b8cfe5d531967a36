/*
 * Static helpers that reach WifiP2pManager, ProxyInfo, WifiConfiguration and WifiManager methods
 * by name through ReflectUtil, casting each result to the expected type. getHttpProxy returns null
 * when ProxyInfo cannot be loaded. isWifiAPEnabled reports false when the state comes back null.
 */
package com.samsung.android.reflectwrapper;

import android.net.ProxyInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.net.wifi.p2p.WifiP2pManager.Channel;

import com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil;

public class WifiWrap {

	public static void discoverPeers(WifiP2pManager manager, Channel channel, ActionListener listener) {
		// int.class is listed so the lookup targets the primitive parameter, even though the
		// literal 1 is boxed to Integer when placed in the Object array.
		ReflectUtil.callMethod(manager, "discoverPeers", new Class[]{Channel.class, int.class, ActionListener.class}
			, new Object[]{channel, 1, listener});
	}

	public static void disableWifiP2p(WifiP2pManager manager, Channel channel) {
		ReflectUtil.callMethod(manager, "disableP2p", channel);
	}

	public static String getProxyUsername(ProxyInfo proxy) {
		return (String)ReflectUtil.callMethod(proxy, "getUsername");
	}

	public static String getProxyPassword(ProxyInfo proxy) {
		return (String)ReflectUtil.callMethod(proxy, "getPassword");
	}


	public static ProxyInfo getHttpProxy(WifiConfiguration config) {
		ProxyInfo proxyInfo = null;
		try{
			// Catching NoClassDefFoundError covers a runtime where the ProxyInfo class is absent;
			// proxyInfo then stays null.
			proxyInfo = (ProxyInfo)ReflectUtil.callMethod(config, "getHttpProxy");
		}catch (NoClassDefFoundError e) {
			//Do nothing
		}
		
		return proxyInfo;
	}

	public static boolean isWifiAPEnabled(WifiManager wifiManager) {
		Integer state = (Integer)ReflectUtil.callMethod(wifiManager, "getWifiApState");
		// Returns true only when the reflected state equals 13 (enabled); a null state is taken as -1.
		return (state != null ? state : -1) == WifiManager.WIFI_AP_STATE_ENABLED;
	}
	
	
}
