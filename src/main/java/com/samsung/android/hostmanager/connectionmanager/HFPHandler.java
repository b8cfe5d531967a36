/*
 * Placeholder HFP profile handler: its lifecycle hooks do nothing, and its request and state
 * queries all return true, so callers see every request accepted and HFP as connected.
 * HFPHandlerForOC overrides these hooks and queries with checks against the platform headset
 * profile.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

public class HFPHandler extends ProfileHandler {
    public HFPHandler(ConnectionManager cm) {
        super(cm, Event.ServiceType.HFP);
    }

    @Override
    public void initialize() {
        return; // do nothing.
    }

    @Override
    public void terminate() {
        return; // do nothing.
    }

    public void updateConnectedState(BluetoothDevice device) {
        return; // do nothing.
    }

    @Override
    public boolean onConnectRequested(BluetoothDevice device, Bundle data) {
        return true;
    }

    /**
     * Returns true for any argument, null included, without looking at a headset profile.
     */
    public boolean isHfpConnected(BluetoothDevice device) {
        return true;
    }

    public boolean isConnectedHeadsetDevice() {
        return true;
    }

    @Override
    public boolean onCancelRequested(BluetoothDevice device, Bundle data) {
        return true;
    }

    @Override
    public boolean onDisconnectRequested(BluetoothDevice device, Bundle data) {
        return true;
    }

    @Override
    public boolean onConnectionEventReceived(BluetoothDevice device, Bundle data) {
        return true;
    }
}
