package com.samsung.android.hostmanager.connectionmanager.eventhandler;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.os.Bundle;

import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMCommand;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMKey;

/**
 * The GATT and LE scan callbacks of the LE auto connection. Each callback becomes an auto-connect
 * step for "CONNECTIONCONTROLLER" (545 GATT state, 546 scan), which hands it on as command 23.
 */
public class BLEEventHandler extends BaseEventHandler {
    private final GearScanCallback mScanCallback = new GearScanCallback(this);

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Bundle data = createStepBundle(gatt.getDevice(), "MSG_GATT_CONNECTION_STATE_CHANGE");
            if (data != null) {
                data.putInt(CMKey.AUTO_CONNECTION_INT_GATT_STATE, status);
                data.putInt(CMKey.AUTO_CONNECTION_INT_GATT_NEWSTATE, newState);
                notifyAutoConnectStep(CMCommand.EVENT_GATT_ACTION_CONNECTION_STATE_CHANGED, data);
            }
        }
    };

    public BluetoothGattCallback getGattCallback() {
        return mGattCallback;
    }

    public GearScanCallback getScanCallback() {
        return mScanCallback;
    }

    /**
     * Null without a device.
     */
    Bundle createStepBundle(BluetoothDevice device, String step) {
        if (device == null) {
            return null;
        }
        Bundle data = new Bundle();
        data.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, DeviceConverter.convertToItemBundle(device));
        data.putString(CMKey.AUTO_CONNECTION_STRING_STEP, step);
        return data;
    }

    void notifyAutoConnectStep(int eventId, Bundle data) {
        notifyEvent(CMKey.CONNECTION, eventId, data, null);
    }
}
