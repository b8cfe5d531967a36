package com.samsung.android.hostmanager.connectionmanager.eventhandler;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Bundle;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMKey;


/**
 * LE scan results for the auto connection. The scan looks for the watch's LE address; results and
 * failures are reported for the target (BR/EDR) device, whose auto-connect set the handler keeps,
 * as the auto-connect steps MSG_FOUND_DEVICE and MSG_LE_SCAN_FAIL_CALLBACK.
 */
public class GearScanCallback extends ScanCallback {
    private final BLEEventHandler mEventHandler;
    private BluetoothDevice mTargetDevice = null;

    GearScanCallback(BLEEventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    public void setTargetAddress(BluetoothDevice device) {
        mTargetDevice = device;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        Bundle data = mEventHandler.createStepBundle(mTargetDevice, "MSG_FOUND_DEVICE");
        if (data != null) {
            data.putInt(CMKey.AUTO_CONNECTION_INT_MONITOR_RSSI, result.getRssi());
            mEventHandler.notifyAutoConnectStep(546, data);
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        Bundle data = mEventHandler.createStepBundle(mTargetDevice, "MSG_LE_SCAN_FAIL_CALLBACK");
        if (data != null) {
            data.putInt(CMKey.BUNDLE_CMKEY_STRING_ERRORCODE, errorCode);
            mEventHandler.notifyAutoConnectStep(546, data);
        }
    }
}
