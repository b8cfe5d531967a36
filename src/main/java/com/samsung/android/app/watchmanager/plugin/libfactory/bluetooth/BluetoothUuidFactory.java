package com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth;

import android.bluetooth.BluetoothUuid;
import android.os.ParcelUuid;

public class BluetoothUuidFactory {
    private static final BluetoothUuidFactory sInstance = new BluetoothUuidFactory();

    public static BluetoothUuidFactory get() {
        return sInstance;
    }

    public ParcelUuid getHandFree() {
        return BluetoothUuid.HFP;
    }

    public boolean isUuidPresent(ParcelUuid[] uuids, ParcelUuid uuid) {
        return BluetoothUuid.containsAnyUuid(uuids, new ParcelUuid[]{uuid});
    }
}
