package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;

import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.iface.CVMessage;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMCommand;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMKey;

/**
 * Base of the handlers of one profile (SPP, HFP, SCS, Wi-Fi P2P). requestMessage hands a
 * connect (21, 25), disconnect (22, 32) or cancel (36) request for the device in its bundle to
 * the matching method.
 */
public abstract class ProfileHandler {
    private ConnectionManager mConnectionManager = null;
    private Event.ServiceType mServiceType;
    protected WearableState mWearableState = null;

    public ProfileHandler(ConnectionManager connectionManager, Event.ServiceType serviceType) {
        mConnectionManager = connectionManager;
        mServiceType = serviceType;
        mWearableState = WearableState.getInstance(ConnectionManager.getContext());
    }

    protected ConnectionManager getConnectionManager() {
        return mConnectionManager;
    }

    protected Context getContext() {
        return ConnectionManager.getContext();
    }

    public abstract void initialize();

    public abstract void terminate();

    public abstract boolean onConnectRequested(BluetoothDevice device, Bundle data);

    public abstract boolean onCancelRequested(BluetoothDevice device, Bundle data);

    public abstract boolean onDisconnectRequested(BluetoothDevice device, Bundle data);

    public abstract boolean onConnectionEventReceived(BluetoothDevice device, Bundle data);

    public boolean requestMessage(CVMessage message) {
        Bundle data = message.getBundle();
        BluetoothDevice device = DeviceConverter.convertToBluetoothDevice(
                (Bundle) data.getParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE));
        switch (message.getCmdID()) {
            case CMCommand.CMD_CONNECT:
            case CMCommand.CMD_CONNECTALL:
                return onConnectRequested(device, data);
            case CMCommand.CMD_DISCONNECT:
            case CMCommand.CMD_DISCONNECTALL:
                return onDisconnectRequested(device, data);
            case CMCommand.CMD_CANCEL:
                return onCancelRequested(device, data);
            default:
                return false;
        }
    }

    /**
     * Posted again after each failed connect: each run counts one retry and calls task, until the
     * retries of the current request (its mode) are spent; then it calls endOfMaxRetryTask.
     * reset() starts the count over for a new request.
     */
    public abstract static class ConnectionRetryTask implements Runnable {
        private final BluetoothDevice mDevice;
        private int mMaxRetryCount;
        private int mRetryCount = 0;

        public ConnectionRetryTask(BluetoothDevice device, int retryCount) {
            mDevice = device;
            mMaxRetryCount = retryCount;
        }

        public void reset() {
            mRetryCount = 0;
        }

        public void setMode(int mode) {
            mMaxRetryCount = mode;
        }

        public int getRetryCount() {
            return mRetryCount;
        }

        public abstract void task(BluetoothDevice device);

        public abstract void endOfMaxRetryTask(BluetoothDevice device);

        @Override
        public void run() {
            if (mRetryCount < mMaxRetryCount) {
                mRetryCount++;
                task(mDevice);
            } else {
                endOfMaxRetryTask(mDevice);
            }
        }
    }
}
