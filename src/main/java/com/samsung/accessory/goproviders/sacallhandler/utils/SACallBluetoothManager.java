package com.samsung.accessory.goproviders.sacallhandler.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * Whether the call's audio goes to the watch over Bluetooth. Without such a link the watch learns
 * of the call's state from the call handler's messages instead.
 */
public class SACallBluetoothManager {
    private final BluetoothAdapter mAdapter;

    public SACallBluetoothManager(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = manager == null ? null : manager.getAdapter();
    }

    /** A hands-free (headset profile) link is up. */
    public boolean isBluetoothConnectedGear() {
        try {
            return mAdapter != null
                    && mAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            return false;
        }
    }
}
