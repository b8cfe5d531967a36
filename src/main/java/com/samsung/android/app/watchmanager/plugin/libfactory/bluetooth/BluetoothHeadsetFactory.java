package com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;

/**
 * Hands-free profile calls on a BluetoothHeadset proxy.
 */
public class BluetoothHeadsetFactory {
    private static final BluetoothHeadsetFactory sInstance = new BluetoothHeadsetFactory();

    public static BluetoothHeadsetFactory get() {
        return sInstance;
    }

    public boolean connect(BluetoothHeadset headset, BluetoothDevice device) {
        return headset.connect(device);
    }

    public boolean disconnect(BluetoothHeadset headset, BluetoothDevice device) {
        return headset.disconnect(device);
    }

    public int getPriority(BluetoothHeadset headset, BluetoothDevice device) {
        return headset.getPriority(device);
    }

    public boolean setPriority(BluetoothHeadset headset, BluetoothDevice device, int priority) {
        return headset.setConnectionPolicy(device, BluetoothAdapter.priorityToConnectionPolicy(priority));
    }

    /**
     * Vendor headset setting (in-band ringing); plain Android keeps its own.
     */
    public void setHeadsetSetting(BluetoothHeadset headset, BluetoothDevice device, int setting) {
    }
}
