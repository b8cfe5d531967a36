package com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth;

import android.bluetooth.BluetoothGatt;

/**
 * Vendor RSSI monitoring of a GATT link; plain Android has none, so nothing is monitored.
 */
public class BluetoothGattFactory {
    private static final BluetoothGattFactory sInstance = new BluetoothGattFactory();

    public static BluetoothGattFactory get() {
        return sInstance;
    }

    public boolean monitorRssi(BluetoothGatt gatt, int powerState, int lowDuty, int highDuty) {
        return false;
    }
}
