/*
 * Drives the Bluetooth headset (HFP) profile connection to a wearable device. It mirrors the
 * result into the shared wearable state, and it retries or hands off to recovery when attempts
 * fail. A headset proxy obtained in initialize() seeds the state from devices already connected.
 * After that, connect requests go through connect(), which posts a per-address ConnectionTask on
 * mHandler, and that task calls hfpConnect(). Connection events feed onConnectionEventReceived(),
 * which reschedules a per-address HFPConnectionRetryTask after a failed attempt. When that task's
 * retries end, it posts a StartRecoveryTask that requests either a Bluetooth shutdown or an auto
 * connection. terminate() clears the pending mHandler work and both task maps, then closes the
 * proxy.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothHeadsetFactory;
import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMCommand;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMKey;
import com.samsung.android.hostmanager.connectionmanager.recovery.AutoConnectSet;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.hostmanager.connectionmanager.wakelock.WakeLockManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class HFPHandlerForSAMSUNG extends HFPHandler {
    /**
     * Delay in milliseconds before StartRecoveryTask runs on mStartRecoverHandler.
     */
    private static final int START_RECOVERY_DELAY_TIME = 1;

    /**
     * Headset priority value that hfpConnect writes through the factory whenever the device's
     * current priority differs.
     */
    private static final int PRIORITY_ON = 100;
    /**
     * Number of ConnectionTask runs allowed per connect() call. Each run decrements the count
     * before calling hfpConnect, so hfpConnect receives 1 on the first run and then 0.
     */
    private static final int HFP_INTERNAL_RETRY_COUNT = 2;
    /**
     * Passed both as the retry task's constructor mode and to setMode on every connect request.
     */
    private static final int HFP_RETRY_COUNT = 1;
    /**
     * Milliseconds before the retry task runs again after a CONNECTING to DISCONNECTED transition.
     */
    private static final int HFP_RETRY_DELAY_TIME = 1000;
    private static final int CONNECT_DELAY_TIME = 500;


    /**
     * Value handed to setHeadsetSetting on API 23 and higher when the connection reaches
     * CONNECTED.
     */
    private static final int DISABLE_INBANDRING = 0;
    private static String TAG = "HFPHandlerForSAMSUNG";
    /**
     * Headset proxy. It is null until onServiceConnected and again after onServiceDisconnected,
     * and most methods return early while it is null.
     */
    private BluetoothHeadset mBluetoothHeadset = null;
    private WakeLockManager mWakeLockManager = null;
    private Handler mHandler = null;
    /**
     * Retry tasks keyed by device address. Entries are added in onConnectRequested. They are
     * removed on cancel or disconnect, on CONNECTED, when auto connection runs or the adapter is
     * off, and when retries end.
     */
    private HashMap<String, ProfileHandler.ConnectionRetryTask> mConnectionRetryTaskMap = null;
    /**
     * ConnectionTask objects keyed by address. Each is reused across connect() calls, with its
     * counter reset each time.
     */
    private HashMap<String, ConnectionTask> mConnectionTaskMap = null;

    /**
     * As a field initializer this runs after super(cm) returns, so getConnectionManager() is
     * already usable. It is used only to post StartRecoveryTask.
     */
    private Handler mStartRecoverHandler = new Handler(getConnectionManager().getMainLooper());

    public HFPHandlerForSAMSUNG(ConnectionManager cm) {
        super(cm);

        mConnectionRetryTaskMap = new HashMap<String, ProfileHandler.ConnectionRetryTask>();
        mConnectionTaskMap = new HashMap<String, ConnectionTask>();
        // Looper for ConnectionTask runs and for retry tasks rescheduled after connection events.
        mHandler = new Handler(ConnectionManager.getCMMainLooper());
        mWakeLockManager = WakeLockManager.getInstance(cm.getApplicationContext());
    }

    @Override
    public void initialize() {
        DLog.d_service(TAG, "initialize");
        // getProfileProxy is asynchronous. The proxy arrives later in mServiceListener.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.getProfileProxy(getContext(), mServiceListener, BluetoothProfile.HEADSET);
        }
    }

    private BluetoothProfile.ServiceListener mServiceListener = new BluetoothProfile.ServiceListener() {
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (BluetoothProfile.HEADSET == profile) {
                // The proxy is kept for all later calls, and the wearable state is seeded from
                // devices that are already connected.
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

    private List<BluetoothDevice> getConnectedDevices() {
        List<BluetoothDevice> list = null;
        // With a null proxy this call throws a NullPointerException, which is caught, so null is
        // returned. Callers treat null the same as an empty list.
        try {
            list = mBluetoothHeadset.getConnectedDevices();
        } catch (Exception e) {
            DLog.w_service(TAG, "getConnectedDevices() - " + e.getMessage());
        }
        return list;
    }

    private void initWearableState(BluetoothHeadset bluetoothHandset) {
        DLog.v_service(TAG, "init Wearable State (HFP)");
        List<BluetoothDevice> deviceList = getConnectedDevices();
        BluetoothDevice device = null;
        if (deviceList != null && !deviceList.isEmpty()) {
            DLog.v_service(TAG, "get AC device list for HFP");
            // A device is marked only if it appears both in the proxy's connected list and in the
            // last-connected address set.
            Set<String> lastConnectedSet = mWearableState.getLastConnectedDeviceAddr();
            if (lastConnectedSet != null && !lastConnectedSet.isEmpty()) {
                Iterator iter = deviceList.iterator();
                while (iter.hasNext()) {
                    device = (BluetoothDevice) iter.next();
                    if (device != null) {
                        DLog.v_service(TAG, "Adapter connected device address: " + device.getAddress());
                        if (lastConnectedSet.contains(device.getAddress())) {
                            // The address is recorded as requested before HFP is marked CONNECTED
                            // for it.
                            mWearableState.putRequestedDeviceList(device.getAddress());
                            DLog.d_service(TAG, "Set already HFP connected device to Wearable State : " + device.getAddress());
                            mWearableState.setConnectedState(device, Event.ServiceType.HFP, Event.ServiceState.CONNECTED);
                            // If HFP was the last profile missing, the notify-event state map for
                            // the address is set to CONNECTED as well.
                            if (mWearableState.isConnected(device, Event.ServiceType.ALL)) {
                                DLog.d_service(TAG, "All profiles are connected, update state map to CONNECTED");
                                getConnectionManager().getServiceController().getNotifyEventTask(device).setState2Map(device.getAddress(), Event.ServiceState.CONNECTED.name());
                            }
                        }
                    }
                }
            }
        } else {
            DLog.w_service(TAG, "No HFP connected device");
        }
    }

    @Override
    public void terminate() {
        DLog.v_service(TAG, "terminate");
        // Drops pending ConnectionTask runs and rescheduled retry runs, so nothing connects after
        // termination.
        mHandler.removeCallbacksAndMessages(null);
        mConnectionRetryTaskMap.clear();
        mConnectionTaskMap.clear();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
        }
    }

    @Override
    public void updateConnectedState(BluetoothDevice device) {
        DLog.d_service(TAG, "update Connected State (HFP)");
        if(device == null) {
            DLog.w_service(TAG, "device is null, return");
            return ;
        }
        // Only upgrades the state to CONNECTED. A device missing from the proxy's list keeps
        // whatever HFP state it already had.
        if(mBluetoothHeadset == null) {
            DLog.w_service(TAG, "BluetoothHeadset is null");
            return ;
        }
        List<BluetoothDevice> deviceList = getConnectedDevices();
        BluetoothDevice d = null;
        if (deviceList != null && !deviceList.isEmpty()) {
            Iterator iter = deviceList.iterator();
            while (iter.hasNext()) {
                d = (BluetoothDevice) iter.next();
                String connectedAddr = d.getAddress();
                String deviceAddr = device.getAddress();
                if (connectedAddr != null && deviceAddr != null) {
                    if (connectedAddr.equals(deviceAddr)) {
                        DLog.d_service(TAG, "Set HFP connected device to Wearable State : " + deviceAddr);
                        mWearableState.setConnectedState(device, Event.ServiceType.HFP, Event.ServiceState.CONNECTED);
                    }
                } else {
                    // A null address on either side ends the scan, so entries after it are not
                    // checked.
                    break;
                }
            }
        } else {
            DLog.w_service(TAG, "No HFP connected device");
        }
    }


    @Override
    public boolean onConnectRequested(BluetoothDevice device, Bundle data) {
        DLog.d_service(TAG, "onConnectRequested");

        if (device == null) {
            DLog.w_service(TAG, "device is null!!");
            return false;
        }

        // Clears any SCS waiting entry for the address before a new HFP attempt starts.
        getConnectionManager().getServiceController().removeSCSWaitingConnectionInfo(device.getAddress());

        // One retry task per address. An existing task is reset and given the mode again, so a
        // repeated request restarts its retry cycle.
        if (!mConnectionRetryTaskMap.containsKey(device.getAddress())) {

            HFPConnectionRetryTask task = new HFPConnectionRetryTask(device, HFP_RETRY_COUNT);
            mConnectionRetryTaskMap.put(device.getAddress(), task);
        }

        ProfileHandler.ConnectionRetryTask task = mConnectionRetryTaskMap.get(device.getAddress());
        task.reset();
        task.setMode(HFP_RETRY_COUNT);

        // The result only tells whether the connection task was posted, not whether the link came
        // up.
        return connect(device);
    }

    @Override
    public boolean isHfpConnected(BluetoothDevice device) {
        if (mBluetoothHeadset == null)
            return false;

        int connectionState = 0;
        try {
            // If this throws, connectionState stays 0, which equals
            // BluetoothHeadset.STATE_DISCONNECTED, so the method returns false.
            connectionState = mBluetoothHeadset.getConnectionState(device);
        } catch (Exception e) {
            DLog.w_service(TAG, "isHfpConnected() - " + e.getMessage());
        }

        if (connectionState == BluetoothHeadset.STATE_CONNECTED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isConnectedHeadsetDevice() {
        boolean isConnectedDevice = false;
        // True when any device is connected on the headset proxy, not only a particular wearable.
        List<BluetoothDevice> deviceList = getConnectedDevices();

        if (deviceList != null && !deviceList.isEmpty()) {
            isConnectedDevice = true;
        }

        return isConnectedDevice;
    }

    private boolean connect(BluetoothDevice device) {
        DLog.k_service(TAG, "Connect");

        if (device == null) {
            DLog.w_service(TAG, "Device is null");
            return false;
        }

        if (!mWearableState.isBonded(device)) {
            DLog.w_service(TAG, "Device is unBonded");
            return false;
        }

        if (mBluetoothHeadset == null) {
            DLog.w_service(TAG, "BluetoothHeadset is null");
            return false;
        }

        String address = device.getAddress();

        // While the auto-connection flag is set for this address, no HFP attempt is made and the
        // caller gets false.
        if (isAutoConnectionRunning(address)) {
            DLog.w_service(TAG, "Stop HFP connection, because Auto Connection is running");
            return false;
        }

        if (!mConnectionTaskMap.containsKey(address)) {
            ConnectionTask task = new ConnectionTask(device);
            mConnectionTaskMap.put(address, task);
        }

        // initRetryCount restores two runs. removeCallbacks drops a run that is still pending, so
        // two quick connect() calls leave only one queued run.
        ConnectionTask task = mConnectionTaskMap.get(address);
        task.initRetryCount();
        mHandler.removeCallbacks(task);
        // hfpConnect runs later on mHandler's looper, so the true result here only means it was
        // scheduled.
        mHandler.post(task);
        return true;
    }


    /**
     * adapterRetryCount is the number of ConnectionTask runs left after this one. At 0, a failed
     * attempt marks HFP DISCONNECTED.
     */
    private boolean hfpConnect(BluetoothDevice device, int adapterRetryCount) {
        if (device == null) {
            return false;
        }

        // Only a device waiting for connection proceeds; it is removed from the waiting map before connecting.
        HashMap<String, String> connectionInfo = getConnectionManager().getServiceController().getWaitingConnectionInfo();
        boolean ret = false;
        boolean connectingWritten = false;
        String address = device.getAddress();

        // A null address skips the waiting-map check and goes straight on to the adapter check.
        if (address != null) {
            if (connectionInfo.containsKey(address)) {
                getConnectionManager().getServiceController().removeWaitingConnectionInfo(address, Event.ServiceType.HFP.name());
            } else {
                DLog.w_service(TAG, "hfpConnect: device is not in waiting connection map, do not connect hfp " + address);
                return ret;
            }
        }

        try {
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) { // enabled

                DLog.d_service(TAG, "BT Adapter enabled, reTryCount " + adapterRetryCount);
                // The current state comes from the wearable state, not from the proxy.
                Event.ServiceState hfpState = mWearableState.getServiceState(device, Event.ServiceType.HFP);
                DLog.k_service(TAG, "Current Connection State(HFP): " + hfpState.name() + " Device:" + address);

                if (hfpState == Event.ServiceState.CONNECTED) {
                    ret = false;
                    DLog.w_service(TAG, "Already connected(HFP): " + address);
                } else {
                    // Returning here skips the final block, so no DISCONNECTED state is written.
                    if (mBluetoothHeadset == null) {
                        ret = false;
                        return ret;
                    }

                    // Becomes true only when the target's own address is found in the proxy's
                    // connected list.
                    boolean isHfpConnectedOtherDevice = false;

                    List<BluetoothDevice> deviceList = getConnectedDevices();

                    if (deviceList != null && !deviceList.isEmpty()) {
                        BluetoothDevice tempDevice;
                        Iterator iter = deviceList.iterator();

                        while (iter.hasNext()) {
                            tempDevice = (BluetoothDevice) iter.next();

                            DLog.v_service(TAG, "HFP Connected device :" + tempDevice.getAddress());

                            if (tempDevice.getAddress().equals(address)) {
                                DLog.d_service(TAG, "HFP Connected already for the same device :" + address);
                                isHfpConnectedOtherDevice = true;
                            }
                        }
                    } else {
                        DLog.d_service(TAG, "No HFP connected device, proceed with connecting");
                        isHfpConnectedOtherDevice = false;
                    }

                    if (!isHfpConnectedOtherDevice) {
                        // The device's priority is set to PRIORITY_ON before the connect request
                        // is made.
                        int priority = BluetoothHeadsetFactory.get().getPriority(mBluetoothHeadset, device);
                        if (priority != PRIORITY_ON) {
                            BluetoothHeadsetFactory.get().setPriority(mBluetoothHeadset, device, PRIORITY_ON);
                        }

                        DLog.k_service(TAG, "Connection HFP state changed to CONNECTING");
                        // CONNECTING is written before the request, so the final block writes
                        // DISCONNECTED if connect returns false or throws, whatever the retry
                        // count.
                        mWearableState.setConnectedState(device, Event.ServiceType.HFP, Event.ServiceState.CONNECTING);
                        connectingWritten = true;
                        // ret only says whether the request was accepted. The real outcome arrives
                        // later through onConnectionEventReceived.
                        ret = BluetoothHeadsetFactory.get().connect(mBluetoothHeadset, device);
                        DLog.k_service(TAG, "[HFP] HFP connect requested");
                    } else {
                        // A link already reported by the proxy counts as success, and the wearable
                        // state is brought in line with it.
                        ret = true;
                        DLog.d_service(TAG, "HFP Connected already for this device. Set wearable state to Connected");
                        mWearableState.setConnectedState(device, Event.ServiceType.HFP, Event.ServiceState.CONNECTED);

                        // HFP is already connected but SPP is not, so request the SPP connection
                        if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) && (mWearableState.isDisconnected(device, Event.ServiceType.SPP))) {

                            Bundle dataBundle = new Bundle();
                            dataBundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, DeviceConverter.convertToItemBundle(device));
                            dataBundle.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, Event.ServiceType.SPP.name());

                            DLog.d_service(TAG, "Request SPP Connection as HFP Connected already...");
                            getConnectionManager().requestCommand(CMCommand.CMD_CONNECT, dataBundle);

                            // Returns early after requesting SPP on API 18 and lower. ret is
                            // already true, so the final block would not write anything anyway.
                            return ret;
                        }
                    }
                }
            } else { //BT Adapter is disabled

                DLog.d_service(TAG, "BT Adapter disabled, scheduling retry " + adapterRetryCount);
                // Adapter off: the same task is reposted after 200 ms. Because run() has already
                // decremented its counter and does nothing at 0, a single connect() leads to at
                // most two hfpConnect calls.
                ConnectionTask task = mConnectionTaskMap.get(address);

                if (task != null) {
                    mHandler.removeCallbacks(task);
                    mHandler.postDelayed(task, 200);
                } else {
                    DLog.w_service(TAG, "task is null. No more retry..");
                }
            }

        } catch (Exception e) {
            // Both exceptions and errors are only logged. ret keeps whatever value it had, which
            // is false unless the factory connect already returned true.
            DLog.w_service(TAG, "Exception: HFP connect " + e);
        } catch (Error e) {
            DLog.w_service(TAG, "Error: HFP connect " + e);
        }

        // Failures with checks left leave the HFP state as it is, unless CONNECTING was already
        // written. Otherwise only the last check writes DISCONNECTED.
        if (ret == false && (adapterRetryCount == 0 || connectingWritten)) {
            DLog.w_service(TAG, "Bluetooth Headset connect request : FALSE");
            DLog.v_service(TAG, "Connection HFP state changed to DISCONNECTED");
            mWearableState.setConnectedState(device, Event.ServiceType.HFP, Event.ServiceState.DISCONNECTED);
        }

        return ret;
    }

    @Override
    public boolean onCancelRequested(BluetoothDevice device, Bundle data) {
        DLog.d_service(TAG, "onCancelRequested");
        return disconnectRequested(device, data);
    }

    @Override
    public boolean onDisconnectRequested(BluetoothDevice device, Bundle data) {
        DLog.d_service(TAG, "onDisconnectRequested");
        return disconnectRequested(device, data);
    }

    private boolean disconnectRequested(BluetoothDevice device, Bundle data) {
        if (device == null) {
            DLog.w_service(TAG, "device is null!!");
            return false;
        }

        // Cancelling and removing the retry task stops a later connection event from rescheduling
        // a connect.
        ProfileHandler.ConnectionRetryTask crt = mConnectionRetryTaskMap.get(device.getAddress());
        if (crt != null) {
            mHandler.removeCallbacks(crt);
        }
        mConnectionRetryTaskMap.remove(device.getAddress());

        ConnectionTask ct = mConnectionTaskMap.get(device.getAddress());
        if (ct != null) {
            mHandler.removeCallbacks(ct);
            // The BR/EDR wake lock is released only when a connection task existed for this
            // address.
            mWakeLockManager.releaseWakeLock("BR/EDR");
        }
        mConnectionTaskMap.remove(device.getAddress());

        // Disconnect runs even when no task was pending for the device.
        return Disconnect(device);
    }

    private boolean Disconnect(BluetoothDevice device) {
        DLog.d_service(TAG, "Disconnect");


        if (device == null) {
            return false;
        }

        if (mBluetoothHeadset == null)
            return false;

        boolean ret = false;

        try {
            Event.ServiceState hfpState = mWearableState.getServiceState(device, Event.ServiceType.HFP);
            DLog.v_service(TAG, "Current Connection State(HFP): " + hfpState.name());

            // Already DISCONNECTED in the wearable state: no request is sent, and false is
            // returned.
            if (hfpState == Event.ServiceState.DISCONNECTED) {
                ret = false;
                DLog.k_service(TAG, "Aleady disconnected(HFP): " + device.getAddress());
            } else {
                // DISCONNECTING is written before the request and is not reverted if disconnect
                // returns false or throws.
                mWearableState.setConnectedState(device, Event.ServiceType.HFP, Event.ServiceState.DISCONNECTING);
                DLog.k_service(TAG, "Connection HFP state changed to DISCONNECTING");
                ret = BluetoothHeadsetFactory.get().disconnect(mBluetoothHeadset, device);
                DLog.k_service(TAG, "[HFP] HFP disconnect requested");
            }
        } catch (Exception e) {
            DLog.w_service(TAG, "Exception");
        } catch (Error e) {
            DLog.w_service(TAG, "Error");
        }

        return ret;
    }


    @Override
    public boolean onConnectionEventReceived(BluetoothDevice device, Bundle data) {
        DLog.d_service(TAG, "onConnectionEventReceived");

        boolean ret = false;

        if (device == null) {
            DLog.w_service(TAG, "device is null!!");
            return ret;
        }

        if (data == null) {
            DLog.w_service(TAG, "data is null!!");
            return ret;
        }

        if (mBluetoothHeadset == null) {
            DLog.w_service(TAG, "mBluetoothHeadset is null!!");
            return ret;
        }

        // Previous and new states arrive as enum names and are compared with name() strings below.
        String pre = data.getString(CMKey.BUNDLE_CMKEY_STRING_PREVIOUS_SERVICESTATE);
        String next = data.getString(CMKey.BUNDLE_CMKEY_STRING_SERVICESTATE);

        // Disable in-band ringing once connected
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (Event.ServiceState.CONNECTED.name().equals(next)) {
                DLog.d_service(TAG, "After checking the connected state, call the setHeadsetSetting method");
                BluetoothHeadsetFactory.get().setHeadsetSetting(mBluetoothHeadset, device, DISABLE_INBANDRING);
            }
        }

        // Devices without a retry task get true with no retry handling, after the in-band setting
        // step above has already run.
        if (!mConnectionRetryTaskMap.containsKey(device.getAddress())) {
            return true;
        }

        ProfileHandler.ConnectionRetryTask task = mConnectionRetryTaskMap.get(device.getAddress());

        if (task == null) {
            return ret;
        }

        // A running auto connection or a disabled adapter ends retrying by dropping the task, and
        // false is returned.
        if (isAutoConnectionRunning(device.getAddress())) {
            DLog.w_service(TAG, "retry stop!! auto connection is running!!");
            mConnectionRetryTaskMap.remove(device.getAddress());
            return ret;
        }

        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            DLog.w_service(TAG, "retry stop!! BT adapter is disabled!!");
            mConnectionRetryTaskMap.remove(device.getAddress());
            return ret;
        }

        // A failed attempt (CONNECTING to DISCONNECTED) schedules the retry task 1000 ms later,
        // with removeCallbacks keeping a single pending run. Transitions other than this one and
        // CONNECTED leave the task untouched.
        if (Event.ServiceState.CONNECTING.name().equals(pre) && Event.ServiceState.DISCONNECTED.name().equals(next)) {
            mHandler.removeCallbacks(task);
            mHandler.postDelayed(task, HFP_RETRY_DELAY_TIME);
        } else if (Event.ServiceState.CONNECTED.name().equals(next)) {
            DLog.d_service(TAG, "retry stop : " + next);
            mConnectionRetryTaskMap.remove(device.getAddress());
        }

        return true;
    }

    /**
     * Returns the auto-connection flag of the address's AutoConnectSet. A null or empty address,
     * or no set for it, gives false.
     */
    private boolean isAutoConnectionRunning(String address) {
        if (address == null || address.isEmpty()) {
            DLog.w_service(TAG, "address is null!!");
            return false;
        }

        AutoConnectSet deviceSet = mWearableState.getACDeviceSet(address);

        if (deviceSet == null) {
            DLog.w_service(TAG, "deviceSet is null!!");
            return false;
        }

        boolean autoConnectionFlag = deviceSet.getAutoConnectionFlag();

        DLog.d_service(TAG, "isAutoConnectionRunning : " + autoConnectionFlag);

        return autoConnectionFlag;
    }

    /**
     * Supplies the retry action and the action taken once the base retry task reaches its limit.
     */
    class HFPConnectionRetryTask extends ProfileHandler.ConnectionRetryTask {

        public HFPConnectionRetryTask(BluetoothDevice device, int mode) {
            super(device, mode);
        }

        @Override
        public void task(BluetoothDevice device) {
            DLog.d_service(TAG, "retry count : " + getRetryCount());
            // Each retry goes back through connect(). That re-checks the bond, the proxy and auto
            // connection, and re-arms the ConnectionTask with a fresh counter.
            connect(device);
        }

        @Override
        public void endOfMaxRetryTask(BluetoothDevice device) {
            DLog.d_service(TAG, "end of max retry task");

            if (device == null) {
                return;
            }

            // Removing the entry means later connection events for this device no longer schedule
            // retries.
            mConnectionRetryTaskMap.remove(device.getAddress());

            mWearableState.setBREDRConnectingFlag(device, false);

            StartRecoveryTask srTask = new StartRecoveryTask(device);
            // Recovery is posted on the main-looper handler after START_RECOVERY_DELAY_TIME rather
            // than run inline.
            mStartRecoverHandler.postDelayed(srTask, START_RECOVERY_DELAY_TIME);
        }
    }

    /**
     * Carries the device into the deferred recovery decision.
     */
    class StartRecoveryTask implements Runnable {

        BluetoothDevice btDevice = null;

        public StartRecoveryTask(BluetoothDevice btDevice) {
            this.btDevice = btDevice;
        }

        @Override
        public void run() {
            startRecovery(btDevice);
        }

        private void startRecovery(BluetoothDevice device) {
            if (device == null) {
                return;
            }
            // If SPP is still connected while HFP retries are exhausted, a Bluetooth shutdown
            // command is requested. Otherwise, on API levels above 18, an auto connection is
            // requested.
            if (mWearableState.isConnected(device, Event.ServiceType.SPP)) {
                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                // Both branches give up when there is no adapter or it is disabled, and then leave
                // the BR/EDR connecting flag untouched here.
                if (btAdapter == null || btAdapter.isEnabled() == false) {
                    DLog.w_service(TAG, "BT OFF - Recovery will not be started");
                    return;
                }
                else {
                    DLog.v_service(TAG, "startRecovery: unset BR/EDR Connecting Flag");
                    mWearableState.setBREDRConnectingFlag(device, false);
                    DLog.d_service(TAG, "request BT Shutdown by Jordan!! (in HFPConnectionRetryTask)");
                    // The shutdown command carries an empty bundle and no device.
                    getConnectionManager().requestCommand(CMCommand.CMD_BT_SHUTDOWN, new Bundle());
                }
            }
            else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                DLog.v_service(TAG, "SPP is not connected..start Auto Connection (Android v4.4)");
                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                if (btAdapter == null || btAdapter.isEnabled() == false) {
                    DLog.w_service(TAG, "BT OFF - Recovery will not be started");
                    return;
                }
                DLog.v_service(TAG, " startRecovery: unset BR/EDR Connecting Flag");
                mWearableState.setBREDRConnectingFlag(device, false);

                DLog.d_service(TAG, "start Auto Connection!! (in HFPConnectionRetryTask)");
                Bundle autoConnectionData = new Bundle();
                autoConnectionData.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, DeviceConverter.convertToItemBundle(device));
                // The auto-connection request carries the device bundle plus the step string
                // REQUEST_RECOVERY.
                autoConnectionData.putString(CMKey.AUTO_CONNECTION_STRING_STEP, "REQUEST_RECOVERY");
                getConnectionManager().requestCommand(CMCommand.CMD_AUTO_CONNECT, autoConnectionData);
            }
            else
                DLog.w_service(TAG, "Android version is 4.2 or 4.3)");

        }
    }
    /**
     * Posted runnable for one address. It counts down the runs allowed for the current connect()
     * call.
     */
    class ConnectionTask implements Runnable {
        private BluetoothDevice mDevice;
        /**
         * Starts at HFP_INTERNAL_RETRY_COUNT. At 0, run() does nothing until initRetryCount is
         * called again.
         */
        private int mAdapterCheckRetryCount;

        public ConnectionTask(BluetoothDevice device) {
            mDevice = device;
            mAdapterCheckRetryCount = HFP_INTERNAL_RETRY_COUNT;
        }

        public void initRetryCount() {
            mAdapterCheckRetryCount = HFP_INTERNAL_RETRY_COUNT;
            DLog.d_service(TAG, "BT Adapter retry count initialized");
        }

        @Override
        public void run() {
            // Example: after connect(), the first run goes from 2 to 1 and passes 1. A repost then
            // goes from 1 to 0 and passes 0, and any further repost finds 0 and stops.
            if (mAdapterCheckRetryCount > 0) {
                mAdapterCheckRetryCount--;
                // The BR/EDR wake lock is released before each attempt.
                mWakeLockManager.releaseWakeLock("BR/EDR");
                hfpConnect(mDevice, mAdapterCheckRetryCount);
            }
        }
    }
}
