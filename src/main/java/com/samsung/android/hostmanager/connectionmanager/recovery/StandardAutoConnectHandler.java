package com.samsung.android.hostmanager.connectionmanager.recovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothDeviceFactory;
import com.samsung.android.hostmanager.connectionmanager.ConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMCommand;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMKey;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

/**
 * Auto connection with the phone's standard Bluetooth alone (no LE auto connection): when the
 * link to the last connected watch drops, Bluetooth comes on, a profile fails or recovery is
 * asked for, the watch's profiles are requested again (command 25). A singleton like the other
 * handlers; close clears it.
 */
public class StandardAutoConnectHandler extends RecoveryHandler {
    private static final String TAG = "StandardAutoConnectHandler";

    private static StandardAutoConnectHandler pInstance = null;
    private static Object mLocker = new Object();

    private StandardAutoConnectHandler(ConnectionManager connectionManager) {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mConnectionManager = connectionManager;
        mContext = connectionManager.getApplicationContext();
    }

    public static StandardAutoConnectHandler getInstance(ConnectionManager connectionManager) {
        if (connectionManager == null) {
            DLog.w_service(TAG, "StandardAutoConnectHandler - ConnectionManager instance is null!!");
            return null;
        }
        synchronized (mLocker) {
            if (pInstance == null) {
                pInstance = new StandardAutoConnectHandler(connectionManager);
            }
        }
        return pInstance;
    }

    @Override
    public void sendCommandMessage(BluetoothDevice device, Bundle step) {
        String stepName = step.getString(CMKey.AUTO_CONNECTION_STRING_STEP);
        DLog.d_service(TAG, "sendCommandMessage : " + stepName);
        if ("ACTION_ACL_DISCONNECTED".equals(stepName)) {
            int reason = step.getInt(BluetoothDeviceFactory.get().getExtraDisconnectionReason());
            // The user or the pairing ended the link; nothing is reconnected.
            if (reason == AUTH_FAIL || reason == USER_REMOVED_BOND || reason == LOCAL_USER_DISCONNECTION) {
                return;
            }
            startAutoConnection(device);
        } else if ("ACTION_STATE_CHANGED".equals(stepName)) {
            if (step.getInt(CMKey.BUNDLE_CMKEY_INT_BLUETOOTHADAPTER_STATE) == BluetoothAdapter.STATE_ON) {
                startAutoConnection(device);
            } else {
                stopAutoConnection(device);
            }
        } else if ("REQUEST_RECOVERY".equals(stepName) || "HFP_CONNECTION_FAIL".equals(stepName)
                || "RESTART_AUTO_CONNECT".equals(stepName)) {
            startAutoConnection(device);
        } else if ("STOP_AUTO_CONNECTION".equals(stepName)) {
            stopAutoConnection(device);
            removeAutoFlag(device);
        }
    }

    /**
     * Only the last connected watch, still bonded, with Bluetooth on.
     */
    private void startAutoConnection(BluetoothDevice device) {
        if (device == null || !mWearableState.isConnectedDeviceAddr(device.getAddress())
                || mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()
                || device.getBondState() != BluetoothDevice.BOND_BONDED) {
            DLog.w_service(TAG, "startAutoConnection : not a bonded last connected device, or BT off");
            return;
        }
        AutoConnectSet set = getDeviceSet(device.getAddress());
        if (set != null) {
            set.setAutoConnectionFlag(true);
            updateDataSet(device.getAddress(), set);
        }
        Bundle connectBundle = new Bundle();
        connectBundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, DeviceConverter.convertToItemBundle(device));
        DLog.d_service(TAG, "request to connect all profiles : " + device.getAddress());
        mConnectionManager.requestCommand(CMCommand.CMD_CONNECTALL, connectBundle);
    }

    private void stopAutoConnection(BluetoothDevice device) {
        AutoConnectSet set = device == null ? null : getDeviceSet(device.getAddress());
        if (set != null) {
            set.setAutoConnectionFlag(false);
            updateDataSet(device.getAddress(), set);
        }
    }

    @Override
    public void close() {
        pInstance = null;
    }
}
