/*
 * Follows the platform headset (HFP) profile and tells the data exchange controller when an HFP
 * slot becomes available or unavailable. initialize asks the adapter for a headset proxy; the
 * service listener stores it, and every later query goes through it, giving false or null while it
 * is absent. onConnectionEventReceived turns a DISCONNECTED state into an available-slot
 * notification delayed by HFP_SLOT_CONNECTION_WAITING_TIME on the main-looper handler. A CONNECTED
 * state instead cancels the pending task and sends an unavailable-slot notification at once.
 * terminate removes the pending task and closes the proxy.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;

import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMKey;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

import java.util.List;

public class HFPHandlerForOC extends HFPHandler {

    private static String TAG = "HFPHandlerForOC";

    private BluetoothHeadset mBluetoothHeadset = null;
    /**
     * Delay before a free slot is announced. A CONNECTED event within it cancels the announcement;
     * for example, disconnect at 0 s and reconnect at 4 s yields only the unavailable notice.
     */
    private static final int HFP_SLOT_CONNECTION_WAITING_TIME = 10000; //10sec
    /**
     * Bound to the connection manager's main looper, so SendingMessageTask runs on that thread.
     */
    private Handler mSendingMessageHandler = null;
    /**
     * Only the most recently scheduled task is kept, and removeCallbacks with this reference
     * cancels just that task.
     */
    private SendingMessageTask mSendingTask = null;

    /**
     * The proxy arrives through this listener some time after initialize. Until then, and after
     * the service disconnects, mBluetoothHeadset is null.
     */
    private BluetoothProfile.ServiceListener mServiceListener = new BluetoothProfile.ServiceListener() {
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (BluetoothProfile.HEADSET == profile) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
                initWearableState(mBluetoothHeadset);
            }
        }

        public void onServiceDisconnected(int profile) {
            if (BluetoothProfile.HEADSET == profile) {
                mBluetoothHeadset = null;
            }
        }
    };

    public HFPHandlerForOC(ConnectionManager cm) {
        super(cm);
        mSendingMessageHandler = new Handler(ConnectionManager.getCMMainLooper());
    }

    @SuppressWarnings("deprecation")
    public void initialize() {
        DLog.d_service(TAG, "initialize");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        // Only starts binding to the headset profile; the proxy is delivered later to
        // mServiceListener.
        adapter.getProfileProxy(getContext(), mServiceListener, BluetoothProfile.HEADSET);
    }

    @Override
    public void terminate() {
        DLog.d_service(TAG, "terminate");
        mSendingMessageHandler.removeCallbacks(mSendingTask);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
        }
    }

    /**
     * Returns null both when the query fails and when the proxy is missing, because the null
     * dereference is caught by the general catch. Callers treat null like an empty list.
     */
    private List<BluetoothDevice> getConnectedDevices() {
        List<BluetoothDevice> list = null;
        try {
            list = mBluetoothHeadset.getConnectedDevices();
        } catch (Exception e) {
            DLog.w_service(TAG, "getConnectedDevices() - " + e.getMessage());
        }
        return list;
    }

    /**
     * Only logs when no headset is connected at the moment the proxy arrives; no state is changed.
     */
    private void initWearableState(BluetoothHeadset headset) {
        DLog.d_service(TAG, "init Wearable State (HFP)");
        List<BluetoothDevice> list = getConnectedDevices();
        if (list == null || list.isEmpty()) {
            DLog.w_service(TAG, "No HFP connected device");
            return;
        }
    }

    public void updateConnectedState(BluetoothDevice device) {
        DLog.v_service(TAG, "update Connected State (HFP)");
        return; // do nothing.
    }

    @Override
    public boolean onConnectRequested(BluetoothDevice device, Bundle bundle) {
        DLog.d_service(TAG, "onConnectRequested - this is ignore why device is not samsung's");
        return true;
    }

    /**
     * Any state other than STATE_CONNECTED gives false, including connecting states and a failed
     * query, which leaves the preset STATE_DISCONNECTED.
     */
    @Override
    public boolean isHfpConnected(BluetoothDevice device) {
        if (mBluetoothHeadset == null) {
            return false;
        }
        boolean isConnected = false;
        int connectionState = BluetoothProfile.STATE_DISCONNECTED;
        try {
            connectionState = mBluetoothHeadset.getConnectionState(device);
        } catch (Exception e) {
            DLog.w_service(TAG, "isHfpConnected() - " + e.getMessage());
        }
        if (connectionState == BluetoothProfile.STATE_CONNECTED) {
            isConnected = true;
        }
        return isConnected;
    }

    @Override
    public boolean isConnectedHeadsetDevice() {
        boolean isConnected = false;
        List<BluetoothDevice> list = getConnectedDevices();
        if (list != null && !list.isEmpty()) {
            isConnected = true;
        }
        return isConnected;
    }

    @Override
    public boolean onCancelRequested(BluetoothDevice device, Bundle bundle) {
        DLog.v_service(TAG, "onCancelRequested - this is ignore why device is not samsung's");
        return true;
    }

    @Override
    public boolean onDisconnectRequested(BluetoothDevice device, Bundle bundle) {
        DLog.v_service(TAG, "onDisconnectRequested - this is ignore why device is not samsung's");
        return true;
    }

    /**
     * Returns false only for a null device or when the user cancel status is set; statuses other
     * than CONNECTED and DISCONNECTED are ignored and still return true. The bundle must be
     * non-null because getString is called on it directly.
     */
    @Override
    public boolean onConnectionEventReceived(BluetoothDevice device, Bundle bundle) {
        DLog.v_service(TAG, "onConnectionEventReceived");
        if (device == null) {
            DLog.w_service(TAG, "device is null!!");
            return false;
        }
        String status = bundle.getString(CMKey.BUNDLE_CMKEY_STRING_SERVICESTATE);
        // The notified device comes from the bundle, not from the device argument. When the bundle
        // yields no device, the event is only logged.
        BluetoothDevice targetDevice = DeviceConverter.convertToBluetoothDevice(bundle);
        if (targetDevice != null) {
            if (mWearableState.getUserCancelStatus()) {
                DLog.w_service(TAG, "isUserCancel = true. User don't want to receive HFP state notification.");
                return false;
            }
            if (Event.ServiceState.DISCONNECTED.name().equals(status)) {
                // drop any pending notification before scheduling a new one
                mSendingMessageHandler.removeCallbacks(mSendingTask);
                // Example: DISCONNECTED for address A schedules a task that sends the available
                // notice for A after the waiting time, unless a later event replaces or cancels
                // it.
                mSendingTask = new SendingMessageTask(targetDevice);
                mSendingMessageHandler.postDelayed(mSendingTask, HFP_SLOT_CONNECTION_WAITING_TIME);
                DLog.d_service(TAG, "sendAvailableHFPSlotNotification MSG - HFP_SLOT_CONNECTION_WAITING_TIME");
            } else if (Event.ServiceState.CONNECTED.name().equals(status)) {
                DLog.d_service(TAG, "sendUnavailableHFPSlotNotification");
                // cancel a pending available-slot notification
                mSendingMessageHandler.removeCallbacks(mSendingTask);
                getConnectionManager().getDataExchangeController().sendUnavailableHFPSlotNotification(targetDevice.getAddress(), targetDevice);
            }
        } else {
            DLog.w_service(TAG, "device name contain Gear so ignore it.");
        }
        return true;
    }

    /**
     * Holds the device that was current when the task was scheduled. A later event for another
     * device replaces the whole task rather than changing this one.
     */
    class SendingMessageTask implements Runnable {

        private BluetoothDevice mDevice;

        public SendingMessageTask(BluetoothDevice device) {
            mDevice = device;
        }

        @Override
        public void run() {
            DLog.d_service(TAG, "sendAvailableHFPSlotNotification complete");
            getConnectionManager().getDataExchangeController().sendAvailableHFPSlotNotification(mDevice.getAddress(),
                    mDevice);
        }
    }
}
