package com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

import com.samsung.android.reflectwrapper.BluetoothDeviceWrap;

/**
 * BluetoothDevice calls. The vendor ones go through BluetoothDeviceWrap, which reaches them by
 * reflection and reports a phone without them.
 */
public class BluetoothDeviceFactory {
    private static final BluetoothDeviceFactory sInstance = new BluetoothDeviceFactory();

    public static BluetoothDeviceFactory get() {
        return sInstance;
    }

    public String getAliasName(BluetoothDevice device) {
        return device.getAlias();
    }

    public void setAlias(BluetoothDevice device, String alias) {
        device.setAlias(alias);
    }

    public Boolean removeBond(BluetoothDevice device) {
        return device.removeBond();
    }

    public String getExtraLinkType() {
        return BluetoothDeviceWrap.EXTRA_LINKTYPE;
    }

    public String getExtraDisconnectionReason() {
        return BluetoothDeviceWrap.EXTRA_DISCONNECTION_REASON;
    }

    public String getActionAutoLockService() {
        return BluetoothDeviceWrap.ACTION_AUTO_LOCK_SERVICE;
    }

    public String getActionInRangeAlert() {
        return BluetoothDeviceWrap.ACTION_IN_RANGE_ALERT;
    }

    public String getActionOutOfRangeAlert() {
        return BluetoothDeviceWrap.ACTION_OUT_OF_RANGE_ALERT;
    }

    public int getModelLowRssi() {
        return BluetoothDeviceWrap.getModelLowRssi();
    }

    public int getModelMidRssi() {
        return BluetoothDeviceWrap.getModelMidRssi();
    }

    public int getModelHighRssi() {
        return BluetoothDeviceWrap.getModelHighRssi();
    }

    public boolean monitorRawRssi(BluetoothDevice device, int low, int mid, int high) {
        return BluetoothDeviceWrap.monitorRawRssi(device, low, mid, high);
    }

    public boolean setDeviceTypeAndDmtSupport(BluetoothDevice device, int type, boolean isDmtSupported)
            throws NoSuchMethodException {
        return BluetoothDeviceWrap.setDeviceTypeAndDmtSupport(device, type, isDmtSupported);
    }

    public BluetoothGatt connectGattUsePublicAddr(BluetoothDevice device, Context context, BluetoothGattCallback callback)
            throws NoSuchMethodException {
        return BluetoothDeviceWrap.connectGattUsePubilcAddr(device, context, callback);
    }

    /**
     * Plain Android cannot set a remote device's manufacturer data or class.
     */
    public boolean setManufacturerData(BluetoothDevice device, byte[] data) throws NoSuchMethodException {
        throw new NoSuchMethodException("setManufacturerData");
    }

    public boolean setBluetoothClass(BluetoothDevice device, int bluetoothClass) throws NoSuchMethodException {
        throw new NoSuchMethodException("setBluetoothClass");
    }
}
