/*
 * Runs a Bluetooth discovery that looks for one target address and then asks the connection
 * manager to connect to that device. Start and stop commands arrive through the worker and run on
 * ConnectionManager.excutor. Found-device and scan-finished events come back through
 * onReceivedEvent, because the constructor registers for the DISCOVERY key. The fields
 * mTargetAddress, mIsRequestedFromGM and mIgnoreScanFinished are shared between the executor
 * thread and the event path, and a start request must set them before any results are acted on.
 * The first path to run, a matching device-added event or the scan-finished event, clears the
 * request, unregisters the discovery receiver and sends CMD_CONNECT.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.iface.CVMessage;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMCommand;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMKey;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

public class DiscoveryController extends ControlMessageHandler implements ControlCallback {

    private static String TAG = "DiscoveryController";

    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Address of the device the current request looks for, compared by exact string equality. It
     * is set even when the scan then fails to start, and cleared once a connect command has been
     * issued.
     */
    private String mTargetAddress = null;
    /**
     * True only while a scan started by requestStartScan is pending. Both event handlers ignore
     * their events while it is false.
     */
    private boolean mIsRequestedFromGM = false;
    /**
     * Written on the executor thread and read on the event path, hence volatile. When set, exactly
     * one scan-finished event, the one from a scan cancelled in requestStartScan, is consumed
     * without effect.
     */
    private volatile boolean mIgnoreScanFinished = false;
    private EventHandler mEventHandler = null;

    public DiscoveryController(ConnectionManager manager) {
        super(manager);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mEventHandler = getConnectionManager().getEventHandler();
        // Without this registration no discovery events reach onReceivedEvent. It stays in place
        // for the life of the controller.
        mEventHandler.registerCallback(this, CMKey.DISCOVERY);
    }

    /**
     * Cancels discovery only when this controller started it, so a scan run by another component
     * is left running.
     */
    public void terminate() {
        if (mIsRequestedFromGM && mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
            mIsRequestedFromGM = false;
        }
    }

    @Override
    protected Worker createWorker() {
        return new DiscoveryControlWorker();
    }

    @Override
    public void onReceivedEvent(int event, Bundle data, Intent intent) {
        switch (event) {
            case CMCommand.EVENT_DEVICE_ADDED:
                handleDeviceAdded(intent);
                break;
            case CMCommand.EVENT_SCAN_FINISHED:
                handleScanFinished();
                break;
            default:
                DLog.w_service(TAG, "onReceivedEvent: Invalid event! Should NOT enter here.");
                break;
        }
    }

    /**
     * Devices whose address differs from the target are ignored and the scan keeps running. On a
     * match, the flag and target are cleared along with the cancel, so the scan-finished event
     * that the cancel produces finds mIsRequestedFromGM false and sends no second connect.
     */
    private void handleDeviceAdded(Intent intent) {
        if (mIsRequestedFromGM) {
            DLog.d_service(TAG, "handleDeviceAdded - mIsRequestedFromGM is true");
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null) {
                DLog.w_service(TAG, "handleDeviceAdded: added device was null");
                return;
            }
            if (mTargetAddress == null) {
                DLog.w_service(TAG, "handleDeviceAdded: mTargetDevice was null");
                return;
            }
            if (mTargetAddress.equals(device.getAddress())) {
                DLog.k_service(TAG, "handleDeviceAdded: Update COD success - " + mTargetAddress);
                mBluetoothAdapter.cancelDiscovery();
                mIsRequestedFromGM = false;
                mTargetAddress = null;
                Bundle notifyBundle = new Bundle();
                notifyBundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
                        DeviceConverter.convertToItemBundle(device));
                getConnectionManager().requestCommand(CMCommand.CMD_CONNECT, notifyBundle);
                // The discovery receiver is removed only after the connect command is queued.
                // Further found-device broadcasts from this scan are then no longer forwarded.
                mEventHandler.unregisterDiscoveryReceiver();
            }
        }
    }

    /**
     * Reached when discovery ends without a matching device-added event. The handler still
     * connects, building the device from the stored address. Example: a start for address A, scan
     * ends without A seen, so the flag and receiver are cleared, getRemoteDevice(A) is used, and
     * CMD_CONNECT is sent with it.
     */
    private void handleScanFinished() {
        // The first finish event after a cancel in requestStartScan belongs to the old scan.
        // Resetting the flag here lets the new scan's own finish event be handled.
        if (mIgnoreScanFinished) {
            mIgnoreScanFinished = false;
            return;
        }
        if (mIsRequestedFromGM) {
            // The flag and receiver are cleared before the null checks, so the request ends even
            // when no device can be built from the address.
            mIsRequestedFromGM = false;
            mEventHandler.unregisterDiscoveryReceiver();
            if (mTargetAddress == null) {
                DLog.w_service(TAG, "handleScanFinished: mTargetDevice was null");
                return;
            }
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mTargetAddress);
            if (device == null) {
                DLog.w_service(TAG, "handleScanFinished: added device was null");
                return;
            }
            mTargetAddress = null;
            Bundle notifyBundle = new Bundle();
            notifyBundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
                    DeviceConverter.convertToItemBundle(device));
            getConnectionManager().requestCommand(CMCommand.CMD_CONNECT, notifyBundle);
        }
    }

    @SuppressWarnings("unused")
    private void notify2Subscriber(int event, Bundle data) {
        DLog.d_service(TAG, "Notify2Subscriber for service connection event...");
        getConnectionManager().publishEvent(event, data);
    }

    /**
     * Handles CMD_START_SCAN and CMD_STOP_SCAN. Any other command ID is dropped without a log.
     */
    private class DiscoveryControlWorker extends ControlMessageHandler.Worker {

        public DiscoveryControlWorker() {
            super();
        }

        @Override
        public void work(final CVMessage message) {
            // work returns at once and the command runs later on the shared executor, so the event
            // handlers can run on their own thread while a start request is still setting the
            // fields.
            ConnectionManager.excutor.execute(new Runnable() {
                @Override
                public void run() {
                    switch (message.getCmdID()) {
                        case CMCommand.CMD_START_SCAN:
                            requestStartScan();
                            break;
                        case CMCommand.CMD_STOP_SCAN:
                            requestStopScan();
                            break;
                        default:
                            return;
                    }
                }

                private void requestStartScan() {
                    Bundle data = message.getBundle();
                    // The wearable-device bundle carried by the message is turned back into a
                    // BluetoothDevice. A null result ends the request before any field changes.
                    BluetoothDevice device = DeviceConverter.convertToBluetoothDevice((Bundle)data.getParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE));
                    if (device == null) {
                        DLog.d_service(TAG, "requestStartScan() - requested device was null");
                        return;
                    }
                    // The target is recorded before the adapter and handler checks, so it stays
                    // set when either check returns early.
                    mTargetAddress = device.getAddress();
                    if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                        DLog.d_service(TAG, "requestStartScan() - mBluetoothAdapter is not available");
                        return;
                    }
                    if (mEventHandler == null) {
                        DLog.d_service(TAG, "requestStartScan() - mEventHandler is null");
                        return;
                    }
                    DLog.d_service(TAG, "requestStartScan() - registerDiscoveryReceiver ");
                    // The receiver is registered before discovery starts so that no found-device
                    // broadcast is missed. registerDiscoveryReceiver first removes any earlier
                    // receiver.
                    mEventHandler.registerDiscoveryReceiver();
                    // An ongoing scan is cancelled before a new one is started. Its finish event
                    // arrives later and is skipped so it does not end this request.
                    if (mBluetoothAdapter.isDiscovering()) {
                        mIgnoreScanFinished = true;
                        // When cancelDiscovery reports failure, the flag is cleared again so that
                        // the new scan's finish event is not consumed in place of the old one's.
                        if (!mBluetoothAdapter.cancelDiscovery()) {
                            mIgnoreScanFinished = false;
                        }
                    }
                    DLog.d_service(TAG, "requestStartScan() - startDiscovery ");
                    // Set just before startDiscovery, so events are acted on from this point on.
                    mIsRequestedFromGM = true;
                    mBluetoothAdapter.startDiscovery();
                }

                // Cancels any running discovery but leaves the target and flag as they are. If a
                // requested scan was running, its finish event still goes through
                // handleScanFinished and can lead to a connect command.
                private void requestStopScan() {
                    if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                        DLog.d_service(TAG, "requestStopScan() - mBluetoothAdapter is not available");
                        return;
                    }
                    DLog.d_service(TAG, "requestStopScan() - cancelDiscovery ");
                    mBluetoothAdapter.cancelDiscovery();
                }
            });
        }
    }
}
