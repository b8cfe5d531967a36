package com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth;

import android.bluetooth.BluetoothAdapter;

/**
 * BluetoothAdapter calls. The vendor ones have no plain counterpart: they report that, and the
 * callers fall back (disable instead of shutdown, default scan parameters, no random LE address).
 */
public class BluetoothAdapterFactory {
    private static final BluetoothAdapterFactory sInstance = new BluetoothAdapterFactory();

    public static BluetoothAdapterFactory get() {
        return sInstance;
    }

    public void shutdown(BluetoothAdapter adapter) throws NoSuchMethodException {
        throw new NoSuchMethodException("shutdown");
    }

    public boolean setConnectionScanParameter(BluetoothAdapter adapter, int scanInterval, int scanWindow)
            throws NoSuchMethodException {
        throw new NoSuchMethodException("setConnectionScanParameter");
    }

    public boolean isBLEAutoconnectSupport(BluetoothAdapter adapter) throws NoSuchMethodException {
        return false;
    }

    public String getLEAddress(BluetoothAdapter adapter) {
        return null;
    }

    public int getConnectionState(BluetoothAdapter adapter) throws NoSuchMethodException {
        return adapter.getConnectionState();
    }

    public boolean configHciSnoopLogForExternal(BluetoothAdapter adapter, boolean enable) throws NoSuchMethodException {
        return false;
    }

    public void clearAutoConnDevice(BluetoothAdapter adapter) {
    }
}
