package com.samsung.android.hostmanager.connectionmanager.eventhandler;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMCommand;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMKey;
import com.samsung.android.reflectwrapper.BluetoothDeviceWrap;

/**
 * Turns the Bluetooth stack's RSSI alerts for a watch (armed by AutoLockManager's monitorRawRssi)
 * into the out-of-range (550) and in-range (551) events of "SERVICECONTROLLER".
 */
public class AutoLockEventHandler extends BaseEventHandler {

    public IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDeviceWrap.RSSI_IN_RANGE_ALERT);
        intentFilter.addAction(BluetoothDeviceWrap.RSSI_OUT_OF_RANGE_ALERT);
        return intentFilter;
    }

    /**
     * msg.obj holds the received Intent.
     */
    public void sendMessage(Message msg) {
        mAutoLockHandler.sendMessage(msg);
    }

    private final Handler mAutoLockHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = (Intent) msg.obj;
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            Bundle data = new Bundle();
            data.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, DeviceConverter.convertToItemBundle(device));
            boolean outOfRange = BluetoothDeviceWrap.RSSI_OUT_OF_RANGE_ALERT.equals(intent.getAction());
            notifyEvent(CMKey.SERVICE, outOfRange ? CMCommand.EVENT_RSSI_OUT_OF_RANGE_ALERT : CMCommand.EVENT_RSSI_IN_RANGE_ALERT, data, intent);
        }
    };
}
