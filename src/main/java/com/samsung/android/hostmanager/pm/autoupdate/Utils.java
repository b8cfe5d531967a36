/*
 * Static helpers that report Wi-Fi, mobile-data and wearable Bluetooth connectivity; each queries
 * the current state fresh and logs the result.
 */
package com.samsung.android.hostmanager.pm.autoupdate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.service.SAPHolder;

abstract public class Utils {

    private static final String TAG = "PM:AutoUpdateUtils";

    public static boolean isWiFiConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // A null NetworkInfo, as on a device without that network type, counts as disconnected; a
        // connection still being set up counts as connected.
        boolean res = networkInfo == null ? false : networkInfo.isConnectedOrConnecting();
        Log.d(TAG, "isWiFiConnected, res ["+res+"]");
        return res;
    }

    public static boolean isMobileConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Same rule as the Wi-Fi check, applied to mobile data.
        boolean res = networkInfo != null ? networkInfo.isConnectedOrConnecting() : false;
        Log.d(TAG, "isMobileConnected, res ["+res+"]");
        return res;
    }

    public static boolean isGearConnected() {
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        Log.d(TAG, "isGearConnected, deviceId ["+deviceId+"]");
        // The result rests entirely on SAPHolder's Bluetooth check for the id of the connected
        // wearable.
        boolean isBTConnected = SAPHolder.isBTConnection(deviceId);
        Log.d(TAG, "isGearConnected, res ["+isBTConnected+"]");
        return isBTConnected;
    }
}
