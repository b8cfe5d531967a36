/*
 * Drives the SPP service of bonded Bluetooth devices through a SamAccessoryManager. A connect
 * request goes from onConnectRequested to connect, which posts a per-address ConnectionTask on
 * mHandler; that task calls sapConnect, and sapConnect starts a ConnectTask thread that calls
 * mAccessoryManager.connect. Shared state lives in mWearableState from ProfileHandler and in three
 * maps keyed by address: retry tasks, queued connection tasks, and state-check timeouts that undo
 * a CONNECTING or DISCONNECTING state still unchanged after 70 seconds. onConnectionEventReceived
 * cancels the timeout and then either reschedules the retry or drops it; once retries end,
 * StartRecoveryTask asks for auto connection. initialize obtains the accessory manager on a
 * background thread, and connects attempted before it exists are recorded as waiting and replayed
 * once it succeeds.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMCommand;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMKey;
import com.samsung.android.hostmanager.connectionmanager.recovery.AutoConnectSet;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.hostmanager.connectionmanager.wakelock.WakeLockManager;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessorymanager.SamAccessoryManager;
import com.samsung.android.sdk.accessorymanager.SamDevice;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * SAP Handler
 * 
 */
public class SPPHandler extends ProfileHandler
{

    private static String TAG = "SPPHandler";

    /**
     * Timeout in milliseconds (70 s). ConnectionStateCheck waits this long before putting back the
     * state recorded when a connect or disconnect began.
     */
    private final static int SPP_STATECHECK_TIME = 70000;

    /**
     * Retry count given to each SPPConnectionRetryTask created in onConnectRequested;
     * ProfileHandler.ConnectionRetryTask decides how it is spent.
     */
    private final static int SPP_RETRY_COUNT = 2;

    /**
     * Delay in milliseconds before onConnectionEventReceived reposts the retry task after a
     * DISCONNECTED event.
     */
    private final static int SPP_RETRY_DELAY_TIME = 1000;

    /**
     * Delay in milliseconds before StartRecoveryTask runs once retries end; posting it puts
     * recovery on StartRecoverHandler's looper instead of running it inside the retry task.
     */
    private final static int START_RECOVERY_DELAY_TIME = 1;

    /**
     * Callback taken from the connection manager's event handler and passed to
     * SamAccessoryManager.getInstance, so accessory events are routed there.
     */
    private SamAccessoryManager.AccessoryEventListener mEsapEventCallback = null;

    /**
     * Null until the init thread succeeds, and set back to null when connect throws IOException;
     * SAP calls check it before use.
     */
    private SamAccessoryManager mAccessoryManager = null;

    private HashMap<String, ConnectionRetryTask> mConnectionRetryTaskMap = null;

    /**
     * Timeout tasks per address. They are removed on a connection event or on
     * removeSPPStateCheckTaskOnUnknwonError, and reused with a new initial state otherwise.
     */
    private HashMap<String, ConnectionStateCheck> mConnectionStateCheckMap = null;

    /**
     * Holds one ConnectionTask per address, so repeated connects remove and repost the same
     * Runnable and never queue two for one device.
     */
    private HashMap<String, ConnectionTask> mConnectionTaskMap = null;

    /**
     * Runs connection tasks, retries and state checks on the CM main looper; removeCallbacks only
     * works because the same Runnable instances are kept in the maps.
     */
    private Handler mHandler = null;

    /**
     * Built from getConnectionManager().getMainLooper(), unlike the other two handlers, and used
     * only to post StartRecoveryTask.
     */
    private Handler StartRecoverHandler = null;

    /**
     * Runs the delayed SppInitTask posted by retryGetDefaultInstance.
     */
    private Handler mInitHandler = null;

    /**
     * True while the init thread is inside SamAccessoryManager.getInstance;
     * retryGetDefaultInstance reads it so it does not schedule a second init while one is already
     * going to replay waiting connections.
     */
    private boolean isdefaultInstanceProgress = false;

    /**
     * Milliseconds stopAutoConnection blocks its caller for the LE disconnect; it is also the
     * timeout of the BR/EDR wake lock taken there.
     */
    private final static int WAITTING_TINE_FOR_LE_DISCONNECTED = 500;

    // for releasing SPP Wake lock
    private WakeLockManager mWakeLockManager = null;

    /**
     * SPP Connection Retry Task
     */
    class SPPConnectionRetryTask extends ProfileHandler.ConnectionRetryTask
    {

        /**
         * @param device
         */
        public SPPConnectionRetryTask(BluetoothDevice device, int retryCount)
        {
            super(device, retryCount);
        }

        /**
         * Each retry runs the whole connect path again, including the bond and recovery-flag
         * checks, stopping auto connection, and the SCS cancel.
         */
        @Override
        public void task(BluetoothDevice device)
        {
            DLog.d_service(TAG, "retry count : " + getRetryCount());
            connect(device);
        }

        /**
         * Ends the retry cycle. It drops the map entry and clears the BR/EDR connecting flag, then
         * hands the device to StartRecoveryTask.
         */
        @Override
        public void endOfMaxRetryTask(final BluetoothDevice device)
        {
            DLog.d_service(TAG, "end of max retry task");
            if (device == null) {
                return;
            }
            // With the entry gone, later connection events for this address find no retry task and
            // reschedule nothing.
            mConnectionRetryTaskMap.remove(device.getAddress());
            mWearableState.setBREDRConnectingFlag(device, false);

            StartRecoveryTask startRecoveryTask = new StartRecoveryTask(device);
            StartRecoverHandler.postDelayed(startRecoveryTask, START_RECOVERY_DELAY_TIME);
        }
    }

    /**
     * SAP Connected Device List Task
     */
    class SAPConnectedDeviceListTask implements Runnable
    {
        SamAccessoryManager accessoryManager;

        BluetoothDevice btDevice;

        public SAPConnectedDeviceListTask(SamAccessoryManager accessoryManager,
                BluetoothDevice device)
        {
            this.accessoryManager = accessoryManager;
            this.btDevice = device;
        }

        /**
         * Marks btDevice as SPP CONNECTED if its address is among the accessories the manager
         * reports as connected; other devices are left untouched.
         */
        @Override
        public void run()
        {
            if (this.accessoryManager == null) {
                DLog.w_service(TAG, "accessoryManager is null!");
                return;
            }

            DLog.d_service(TAG, "Run SAP Connected Device List Task");

            List<SamDevice> devices = this.accessoryManager.getConnectedAccessories();
            String est_address = null;
            String bt_address = null;
            if (devices == null) {
                DLog.w_service(TAG, "No SAP connected device");
                return;
            }

            Iterator<SamDevice> itOfDevices = devices.iterator();
            while (itOfDevices.hasNext()) {
                SamDevice cdevice = itOfDevices.next();
                est_address = cdevice.getAddress();
                bt_address = (this.btDevice).getAddress();
                // A null address on either side ends the whole scan, not only the current entry.
                if (est_address == null || bt_address == null) {
                    return;
                }
                // Plain string equality, so the addresses must match exactly, including letter
                // case.
                if (est_address.equals(bt_address)) {
                    DLog.d_service(TAG, "Set already connected device to Wearable State : "
                            + bt_address);
                    mWearableState.setConnectedState(this.btDevice, Event.ServiceType.SPP,
                            Event.ServiceState.CONNECTED);
                }
            }
        }
    }

    /**
     * Connection Task for Release Wake Lock
     */
    class ConnectionTask implements Runnable {
        private String mAddress;

        public ConnectionTask(String address) {
            this.mAddress = address;
        }

        /**
         * Releases the BR/EDR wake lock, which stopAutoConnection may have acquired, before SAP
         * connect starts.
         */
        @Override
        public void run() {
            //release SPP(BR/EDR) Wake lock before connection with SPP(SAP)
            mWakeLockManager.releaseWakeLock("BR/EDR");

            sapConnect(this.mAddress);

        }

    }

    /**
     * Connection State Check
     */
    class ConnectionStateCheck implements Runnable
    {

        private String mAddress = null;

        /**
         * Holds the state seen just before the request; it stays UNKNOWN until resetInitialState
         * is called.
         */
        private Event.ServiceState mInitialState = Event.ServiceState.UNKNOWN;

        public ConnectionStateCheck(String address)
        {
            this.mAddress = address;
        }

        void resetInitialState(Event.ServiceState state)
        {
            this.mInitialState = state;
        }

        /**
         * Example: sapConnect sees DISCONNECTED, sets CONNECTING and records DISCONNECTED here. If
         * the state is still CONNECTING 70 s later, this puts DISCONNECTED back. If an event
         * already moved it to CONNECTED or DISCONNECTED, nothing changes. The map entry is not
         * removed by this run.
         */
        @Override
        public void run()
        {
            DLog.v_service(TAG, "Check for state change");
            BluetoothDevice device = DeviceConverter.getBluetoothDevice(this.mAddress);
            Event.ServiceState currentState = mWearableState.getServiceState(device, Event.ServiceType.SPP);

            if (currentState == Event.ServiceState.CONNECTING
                    || currentState == Event.ServiceState.DISCONNECTING) {

                DLog.d_service(TAG, "ConnectionStateCheck: State is still " + currentState
                        + ", reverting to " + this.mInitialState);
                mWearableState.setConnectedState(device, Event.ServiceType.SPP, this.mInitialState);
            }
        }

    }

    /**
     * Start recovery Task
     */
    class StartRecoveryTask implements Runnable {

        BluetoothDevice btDevice;

        public StartRecoveryTask(BluetoothDevice device) {
            this.btDevice = device;
        }

        /**
         * Does nothing while Bluetooth is off or absent; otherwise it clears the BR/EDR flag and
         * asks the connection manager to start auto connection at the REQUEST_RECOVERY step.
         */
        private void startRecovery(BluetoothDevice device)
        {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if ((bluetoothAdapter == null) || (!bluetoothAdapter.isEnabled()) ) {
                DLog.w_service(TAG, "BT OFF - Recovery will not be started");
                return;
            }

            if (this.btDevice == null) {
                return;
            }
            mWearableState.setBREDRConnectingFlag(this.btDevice, false);
            DLog.v_service(TAG, "startRecovery: start Auto Connection!! (in SPPConnectionRetryTask)");
            Bundle extras = new Bundle();

            // The bundle is built from the device argument, while the null check above tests
            // btDevice; run passes btDevice, so both are the same object.
            extras.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
                    DeviceConverter.convertToItemBundle(device));
            extras.putString(CMKey.AUTO_CONNECTION_STRING_STEP,
                    "REQUEST_RECOVERY");

            getConnectionManager().requestCommand(CMCommand.CMD_AUTO_CONNECT,
                    extras);
        }

        @Override
        public void run() {
            startRecovery(this.btDevice);
        }

    }

    class SppInitTask implements Runnable {

        public SppInitTask() {
        }

        /**
         * Re-initializes only if the manager is still null, so a delayed task that arrives after
         * another init succeeded does nothing.
         */
        @Override
        public void run() {
            DLog.d_service(TAG, "SppInitTask start initilize task");
            if (mAccessoryManager == null) {
                initialize();
            } else {
                DLog.w_service(TAG, "SppInitTask : mAccessoryManager is not null, ignore ");
            }
        }
    }

    /**
     * Constructor
     * 
     * @param cManager
     */
    public SPPHandler(ConnectionManager cManager)
    {
        super(cManager, Event.ServiceType.SPP);

        // All three maps are keyed by Bluetooth address strings, the same keys used in the
        // waiting-connection and auto-connect sets.
        this.mConnectionRetryTaskMap = new HashMap<String, ProfileHandler.ConnectionRetryTask>();
        this.mConnectionTaskMap = new HashMap<String, ConnectionTask>();
        this.mConnectionStateCheckMap = new HashMap<String, ConnectionStateCheck>();

        this.mHandler = new Handler(ConnectionManager.getCMMainLooper());
        this.StartRecoverHandler = new Handler(getConnectionManager().getMainLooper());
        this.isdefaultInstanceProgress = false;
        this.mInitHandler = new Handler(ConnectionManager.getCMMainLooper());
        // The wake lock manager comes from getInstance with the application context and is shared
        // with other users of the "BR/EDR" tag.
        this.mWakeLockManager = WakeLockManager.getInstance(cManager.getApplicationContext());
    }

    /**
     * Initialize
     */
    @Override
    public void initialize()
    {
        DLog.k_service(TAG, "initialize");
        // getInstance runs on its own named thread so the caller is not blocked; the work has no
        // completion signal beyond the manager field and the in-progress flag.
        Thread init_thr = new Thread(new Runnable() {
            @Override
            public void run() {
                // Set before getInstance so that, during the call, retryGetDefaultInstance defers
                // to this thread rather than posting another SppInitTask.
                isdefaultInstanceProgress = true;
                DLog.v_service(TAG, "initialize as part of new thread - start");
                mEsapEventCallback = getConnectionManager().getEventHandler()
                        .getAccessoryEventCallback();

                try {
                    mAccessoryManager = SamAccessoryManager.getInstance(getConnectionManager()
                            .getApplicationContext(),
                            mEsapEventCallback);
                    // Reached only if getInstance returned without throwing; it replays SPP
                    // connections recorded as waiting while the manager was missing.
                    handlePendingSPPConnection();
                } catch (SsdkUnsupportedException e) {
                    DLog.w_service(TAG, "SsdkUnsupportedException: SamAccessoryManager.getDefaultInstance");
                } catch (Exception e) {
                    DLog.w_service(TAG, "Exception: SamAccessoryManager.getDefaultInstance");
                }
                // Cleared on success and on failure alike, so a later retryGetDefaultInstance can
                // schedule a new attempt.
                isdefaultInstanceProgress = false;
                if (mAccessoryManager != null) {
                    DLog.k_service(TAG, "getinstance mAccessoryManager success!!");
                    // Passes the new manager to the service controller so it can update which SPP
                    // devices are already connected.
                    initWearableState(mAccessoryManager);
                }
                DLog.v_service(TAG, "initialize as part of new thread - End");
            }
        }, "THR:SPPHandler");
        init_thr.start();

    }

    /**
     * Terminate
     */
    @Override
    public void terminate()
    {
        DLog.d_service(TAG, "terminate");
        // Cancels queued retries and connection tasks and empties both maps. Posted state-check
        // timeouts and mConnectionStateCheckMap are left as they are.
        for (ConnectionRetryTask retryTask : this.mConnectionRetryTaskMap.values()) {
            this.mHandler.removeCallbacks(retryTask);
        }
        for (ConnectionTask connectionTask : this.mConnectionTaskMap.values()) {
            this.mHandler.removeCallbacks(connectionTask);
        }
        this.mConnectionRetryTaskMap.clear();
        this.mConnectionTaskMap.clear();
    }

    private void initWearableState(SamAccessoryManager manager)
    {
        DLog.d_service(TAG, "init Wearable State (SAP)");
        getConnectionManager().getServiceController().updateSPPConnectedDevices(manager);
    }

    public void updateConnectedState(BluetoothDevice device)
    {
        DLog.d_service(TAG, "update Connected State (SAP)");

        // Reads the field once so the task uses a fixed reference even if the field is reset to
        // null meanwhile.
        SamAccessoryManager accessoryManager = this.mAccessoryManager;
        if (accessoryManager == null) {
            DLog.w_service(TAG, "AccessoryManager is null");
            return;
        }

        SAPConnectedDeviceListTask task = new SAPConnectedDeviceListTask(accessoryManager,
                device);

        // getConnectedAccessories runs on a new thread, and the result is applied to
        // mWearableState from that thread.
        Thread run_thr = new Thread(task, "THR:SPPHandler3");
        run_thr.start();

    }

    /**
     * When connection is requested, onConnectRequested is executed
     * 
     * @param device device
     * @return true if connect requested, else false
     */
    @Override
    public boolean onConnectRequested(BluetoothDevice device, Bundle data)
    {
        DLog.d_service(TAG, "onConnectRequested");

        if (device == null) {
            DLog.w_service(TAG, "device is null!!");
            return false;
        }

        // Any SCS waiting entry for this address is dropped first, because this SPP request
        // supersedes it.
        getConnectionManager().getServiceController().removeSCSWaitingConnectionInfo(
                device.getAddress());

        // Returns false for an already connected device, without touching the retry map.
        if (this.mWearableState.isConnected(device, Event.ServiceType.SPP)) {
            DLog.w_service(TAG, "Already Connected!!");
            return false;
        }

        ConnectionRetryTask task = null;
        // The retry task is created once per address and then reused; each request calls reset and
        // setMode(1) on it before connecting.
        if (mConnectionRetryTaskMap.containsKey(device.getAddress()) == false) {
            task = new SPPConnectionRetryTask(device, SPP_RETRY_COUNT);
            mConnectionRetryTaskMap.put(device.getAddress(), task);
        }

        task = mConnectionRetryTaskMap.get(device.getAddress());
        task.reset();
        task.setMode(1);

        return connect(device);
    }

    /**
     * When cancel is requested, onCancelRequested is executed
     * 
     * @param device device
     * @return true if cancel requested, else false
     */
    @Override
    public boolean onCancelRequested(BluetoothDevice device, Bundle data)
    {
        DLog.d_service(TAG, "onCancelRequested");
        return disconnectRequested(device, data, true);
    }

    /**
     * When disconnect is requested, onDisconnectRequested is executed
     * 
     * @param device device
     * @return true if disconnect requested, else false
     */
    @Override
    public boolean onDisconnectRequested(BluetoothDevice device, Bundle data)
    {
        DLog.d_service(TAG, "onDisconnectRequested");
        return disconnectRequested(device, data, false);
    }

    /**
     * Handles a disconnect or cancel request
     * 
     * @param device device
     * @return true if disconnect requested, else false
     */
    private boolean disconnectRequested(BluetoothDevice device, Bundle data, boolean isCancel)
    {

        if (device == null) {
            DLog.w_service(TAG, "device is null!!");
            return false;
        }

        ConnectionRetryTask task = null;
        // A pending retry is unscheduled and forgotten, so a disconnect or cancel stops further
        // automatic reconnects for this device.
        task = mConnectionRetryTaskMap.get(device.getAddress());

        if (task != null) {
            mHandler.removeCallbacks(task);
        }
        mConnectionRetryTaskMap.remove(device.getAddress());

        ConnectionTask connectionTask = null;
        connectionTask = mConnectionTaskMap.get(device.getAddress());

        // Runs only when a connect was still queued. It clears the BR/EDR connecting flag and
        // releases the wake lock unless recovery is in progress.
        if (connectionTask != null) {
            DLog.k_service(TAG, "unset BREDR flag & remove pending SPP Connection task for address: !!" + device.getAddress());
            mHandler.removeCallbacks(connectionTask);
            mWearableState.setBREDRConnectingFlag(device, false);

            if (getConnectionManager().getConnectionController().isSetRecoveryFlag() == false){
                // Release Wake lock Here
                DLog.d_service(TAG, "RecoveryFlag is unset(false). release wake lock as recovery not in process.");
                mWakeLockManager.releaseWakeLock("BR/EDR");
            }
        }
        mConnectionTaskMap.remove(device.getAddress());

        // If isCancel is false, refer to current state
        if (!isCancel && this.mWearableState.isDisconnected(device, Event.ServiceType.SPP)) {
            DLog.w_service(TAG, "Already Disconnected!!");
            return false;
        }

        return disconnect(device);
    }

    /**
     * This function connects to SAP
     * 
     * @param device
     * @return true if successful else false
     */
    private boolean connect(BluetoothDevice device)
    {
        String address = null;
        DLog.k_service(TAG, "SPPHandler.Connect called");

        if (device == null) {
            DLog.w_service(TAG, "devcice is null!!");
            return false;
        }

        // Unbonded devices and devices under recovery are refused before any task is queued, so
        // the caller gets false.
        if (this.mWearableState.isBonded(device) == false) {
            DLog.w_service(TAG, "devcice is unbonded");
            return false;
        }

        /* Connect should not be called SetRecoveryFlag  = true */
        if (this.getConnectionManager().getConnectionController().isSetRecoveryFlag()) {
            DLog.w_service(TAG, "RecoveryFlag is set(true). Cancel BR/EDR Connection");
            return false;
        }
        // May block this thread for WAITTING_TINE_FOR_LE_DISCONNECTED milliseconds if auto
        // connection was running.
        stopAutoConnection(device);
        // While SCS is active or still disconnecting, no SPP task is queued. The remote flag is
        // set in the auto-connect set and true is returned, so the caller sees the request as
        // accepted.
        if (disconnectSCS(device)) {
            AutoConnectSet deviceSet = mWearableState.getACDeviceSet(device.getAddress());
            // A missing auto-connect set makes the deferred case return false even though an SCS
            // cancel may already have been sent.
            if (deviceSet == null) {
                DLog.w_service(TAG, "connect : deviceSet is null");
                return false;
            }
            DLog.d_service(TAG, "connect : SCS disconnect requested");
            deviceSet.setRemoteFlag(true);
            mWearableState.updateACdeviceSet(device.getAddress(), deviceSet);
            return true;
        }

        address = device.getAddress();
        if (mConnectionTaskMap.containsKey(address) == false) {
            ConnectionTask task = new ConnectionTask(address);
            mConnectionTaskMap.put(address, task);
        }

        ConnectionTask task = null;
        task = mConnectionTaskMap.get(address);
        // Removing before posting keeps at most one queued ConnectionTask per address.
        mHandler.removeCallbacks(task);
        mHandler.post(task);

        return true;
    }

    /**
     * This function connects to SAP
     * 
     * @param address
     * @return true if successful else false
     */
    private boolean sapConnect(String address)
    {
        // Runs the blocking accessory-manager connect off the handler thread, after sapConnect has
        // set CONNECTING and armed the timeout.
        class ConnectTask implements Runnable {
            String address;

            ConnectTask(String address) {
                this.address = address;
            }

            @Override
            public void run() {
                BluetoothDevice device = DeviceConverter.getBluetoothDevice(address);

                try {
                    if (address == null) {
                        return;
                    }

                    if (device == null) {
                        return;
                    }

                    // On Android 4.3, while device is disconnecting, HFP state
                    // changes from DISCONNECTING to CONNECTING
                    // When device tries to disconnect, and HMM tries SPP
                    // connection, we have to reject SPP connection
                    // Only on Android 4.3, cancels SPP connection in above case
                    if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
                            && mWearableState.isHFPSupported(address)) {

                        DLog.d_service(TAG,
                                "call AccessoryManager.connect for android 4.3");

                        Event.ServiceState hfpState = mWearableState.getServiceState(
                                device,
                                Event.ServiceType.HFP);

                        // If HFP is still CONNECTING, SPP is put back to DISCONNECTED at once
                        // instead of waiting for the timeout.
                        if (hfpState == Event.ServiceState.CONNECTING) {
                            DLog.d_service(TAG,
                                    "Cancel SPP connection : SPP State CONNECTING -> DISCONNECTED");
                            mWearableState.setConnectedState(device,
                                    Event.ServiceType.SPP,
                                    Event.ServiceState.DISCONNECTED);

                        }

                        // Any HFP state other than CONNECTED skips the connect. For states other
                        // than CONNECTING, SPP stays CONNECTING until the state check reverts it.
                        if (hfpState != Event.ServiceState.CONNECTED) {
                            DLog.d_service(TAG,
                                    "HFP not connected -> Skip AccessoryManager.connect for android 4.3");
                            return;
                        }
                    }

                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothAdapter.isEnabled() == true) {
                        DLog.v_service(TAG,
                                "BluetoothAdapter enabled...calling SAP connect");
                        if (mWearableState.isBonded(device) == false) {
                            DLog.w_service(TAG,
                                    "devcice is unbonded, do not call SAP connect");
                            return;
                        }
                        if (mAccessoryManager != null) {
                            DLog.k_service(TAG,
                                    "[SAP] SamAccessoryManager.connect - TRANSPORT_BT : "
                                            + address);
                            // The SPP waiting entry is removed only after connect returns without
                            // throwing.
                            mAccessoryManager.connect(address,
                                    Constant.TRANSPORT_BT);
                            getConnectionManager().getServiceController().removeSPPWaitingConnectionInfo(
                                    device.getAddress());
                        } else {
                            // Without a manager the connect cannot start. The state goes back to
                            // DISCONNECTED, the request is recorded as waiting, and
                            // reinitialization is scheduled so handlePendingSPPConnection can
                            // replay it.
                            mWearableState.setConnectedState(
                                    DeviceConverter.getBluetoothDevice(address),
                                    Event.ServiceType.SPP,
                                    Event.ServiceState.DISCONNECTED);
                            DLog.w_service(TAG,
                                    "mAccessoryManager is null, state change CONNECTING to DISCONNECT");
                            DLog.w_service(TAG,
                                    "CM will request connect again after get mAccessoryManager");
                            getConnectionManager().getServiceController().setSPPSWaitingConnectionInfo(
                                    device.getAddress(), Event.ServiceType.SPP.name());
                            retryGetDefaultInstance(device);
                        }
                    }
                    else {
                        DLog.w_service(TAG,
                                "BluetoothAdapter not enabled...exiting");
                    }
                } catch (IOException e) {
                    /*
                     * This exception may occur if the accessory service
                     * crashed during the SAP connect() call
                     */
                    synchronized (SPPHandler.this) {
                        // Synchronized on the handler so the release and the reset to null happen
                        // together; the waiting entry and retryGetDefaultInstance then replay the
                        // connect after a new manager is obtained.
                        if (mAccessoryManager != null)
                            mAccessoryManager.release();
                        mAccessoryManager = null;
                    }

                    DLog.w_service(TAG, "mAccessoryManager is crashed. must retry get object again!!");

                    getConnectionManager().getServiceController().setSPPSWaitingConnectionInfo(
                            device.getAddress(), Event.ServiceType.SPP.name());

                    retryGetDefaultInstance(device);

                } catch (SecurityException e) {
                    e.printStackTrace();
                    DLog.w_service(TAG, "SecurityException: connect request failed : "
                            + e.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    DLog.w_service(TAG, "Exception: connect request failed : " + e.toString());
                }

            }
        }

        // Returns false for an empty address or one without a waiting-connection entry, so a
        // ConnectionTask run without that entry does not connect.
        if (address == null || address.isEmpty()) {
            return false;
        }

        if (getConnectionManager().getServiceController().getWaitingConnectionInfo()
                .containsKey(address) == false) {
            DLog.w_service(TAG, "sapConnect: device is not in waiting connection map, do not connect spp "
                            + address);
            return false;
        }

        // The entry is consumed before connecting, so a second run for the same address fails the
        // check above unless a new entry has been added.
        getConnectionManager().getServiceController().removeWaitingConnectionInfo(address,
                Event.ServiceType.SPP.name());

        AutoConnectSet acDeviceSet = mWearableState.getACDeviceSet(address);
        // Auto connection for this device takes precedence: SPP connect is abandoned and the
        // BR/EDR connecting flag is cleared.
        if (acDeviceSet != null && acDeviceSet.getAutoConnectionFlag()) {
            DLog.d_service(TAG, "sapConnect : state of AutoConnection flag is true. Stop spp connection!");
            mWearableState.setBREDRConnectingFlag(
                    DeviceConverter.getBluetoothDevice(address), false);
            return false;
        }

        Event.ServiceState currentState = mWearableState.getServiceState(DeviceConverter.getBluetoothDevice(address),
                Event.ServiceType.SPP);
        DLog.v_service(TAG, "Current Connection State(SPP): " + currentState.name());

        // An already CONNECTED device gets no new attempt but still returns true.
        if (currentState == Event.ServiceState.CONNECTED) {
            DLog.w_service(TAG, "Aleady connected(SPP): " + address);
        } else {
            // Example: from DISCONNECTED the state becomes CONNECTING, the check records
            // DISCONNECTED, and it is reposted for 70 s before the connect thread starts, so the
            // timeout is armed before any event can arrive.
            this.mWearableState.setConnectedState(DeviceConverter.getBluetoothDevice(address),
                    Event.ServiceType.SPP, Event.ServiceState.CONNECTING);
            DLog.k_service(TAG, "Connection state changed to CONNECTING");
            ConnectionStateCheck stateCheckTask = null;
            if (this.mConnectionStateCheckMap.containsKey(address) == false) {
                stateCheckTask = new ConnectionStateCheck(address);
                this.mConnectionStateCheckMap.put(address, stateCheckTask);
            }
            stateCheckTask = this.mConnectionStateCheckMap.get(address);
            stateCheckTask.resetInitialState(currentState);

            // delays handler by 70 secs to get callback..if callback doesnt
            // come within that time period..set it to initial state.
            this.mHandler.removeCallbacks(stateCheckTask);
            this.mHandler.postDelayed(stateCheckTask, SPP_STATECHECK_TIME);

            Thread run_thr = new Thread(new ConnectTask(address), "THR:SPPHandler2");
            run_thr.start();
        }
        return true;
    }

    private void retryGetDefaultInstance(BluetoothDevice device) {

        // If no init is running, a CONNECTING state is reset to DISCONNECTED and SppInitTask is
        // posted 2000 ms later. Otherwise the running init is left to replay the waiting
        // connection.
        if (this.isdefaultInstanceProgress == false) {
            DLog.d_service(TAG, "initialize once again for getDefaultInstance after 2 sec as mAccessoryManager is null");

            Event.ServiceState currentState = mWearableState.getServiceState(device, Event.ServiceType.SPP);
            DLog.v_service(TAG, "Current Connection State(SPP): " + currentState.name());

            if (currentState == Event.ServiceState.CONNECTING) {
                DLog.d_service(TAG, "change state Connecting => Disconnected");
                this.mWearableState.setConnectedState(device, Event.ServiceType.SPP,
                        Event.ServiceState.DISCONNECTED);
            }

            SppInitTask task = new SppInitTask();
            mInitHandler.postDelayed(task, 2000);
        } else {
            DLog.d_service(TAG, "getDefaultInstance is in progress, connect SPP after success");
        }
    }

    /**
     * Runs on the init thread right after getInstance succeeds; with Bluetooth off, waiting
     * entries are kept.
     */
    private void handlePendingSPPConnection() {
        DLog.v_service(TAG, "handlePendingSPPConnection entry");
        final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter.isEnabled() == false) {
            DLog.w_service(TAG, "handlePendingSPPConnection: BluetoothAdapter not enabled...");
            return;
        }

        // Each requested device with an SPP waiting entry has the entry removed and gets a fresh
        // CMD_CONNECT with service type ALL; devices without an entry are only logged.
        for (String address : mWearableState.getRequestedDeviceList()) {
            if (getConnectionManager().getServiceController().getSPPWaitingConnectionInfo()
                    .containsKey(address)) {
                DLog.d_service(TAG, "SPP connection is waiting for device address " + address);
                getConnectionManager().getServiceController().removeSPPWaitingConnectionInfo(address);
                Bundle data = new Bundle();
                data.putParcelable(
                        CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
                        DeviceConverter.convertToItemBundle(address));
                data.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE,
                        Event.ServiceType.ALL.name());
                DLog.v_service(TAG, "connection with SPP");
                getConnectionManager().requestCommand(CMCommand.CMD_CONNECT, data);

            }
            else {
                DLog.w_service(TAG, "SPP connection is not waiting for device address " + address);
            }
        }
    }

    /**
     * This function disconnects with SAP
     * 
     * @param device
     * @return true if successful else false
     */
    private boolean disconnect(BluetoothDevice device)
    {
        if (device == null) {
            DLog.w_service(TAG, "device is null!!");
            return false;
        }

        DLog.v_service(TAG, "accessoryManager disconnect: " + device.getAddress());
        try {
            // Unless the state is DISCONNECTED, it sets DISCONNECTING, arms the 70 s check with
            // the previous state and asks the manager to disconnect; it returns true in both cases
            // and false only when an exception is caught.
            Event.ServiceState currentState = this.mWearableState.getServiceState(device,
                    Event.ServiceType.SPP);

            DLog.v_service(TAG, "Current Connection State(SAP): " + currentState.name());

            if (currentState == Event.ServiceState.DISCONNECTED) {
                DLog.k_service(TAG,
                        "Aleady disconnected(SAP): " + device.getAddress());
            } else {
                DLog.d_service(TAG, "Connection state changed to DISCONNECTING");
                this.mWearableState.setConnectedState(device, Event.ServiceType.SPP,
                        Event.ServiceState.DISCONNECTING);
                ConnectionStateCheck task = null;
                String address = device.getAddress();
                if (this.mConnectionStateCheckMap.containsKey(address) == false) {
                    task = new ConnectionStateCheck(address);
                    this.mConnectionStateCheckMap.put(address, task);
                }

                task = this.mConnectionStateCheckMap.get(address);
                task.resetInitialState(currentState);
                this.mHandler.removeCallbacks(task);
                this.mHandler.postDelayed(task, SPP_STATECHECK_TIME);

                // With no manager, no disconnect call is made; the state stays DISCONNECTING until
                // the state check puts back the previous one.
                if (this.mAccessoryManager != null) {

                    DLog.k_service(TAG,
                            "[SAP] SamAccessoryManager.disconnect - TRANSPORT_BT : " + address);
                    this.mAccessoryManager.disconnect(device.getAddress(),
                            Constant.TRANSPORT_BT);

                }
            }
            return true;
        } catch (SecurityException e) {
            e.printStackTrace();
            DLog.w_service(TAG, "SecurityException: connect request failed : " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            DLog.w_service(TAG, "Exception: connect request failed : " + e.toString());
        }
        return false;
    }

    /**
     * remove SPP_SateCheck Task in case of connection error
     * 
     * @param device
     */
    public void removeSPPStateCheckTaskOnUnknwonError(BluetoothDevice device)
    {
        if (device == null) {
            DLog.w_service(TAG, "device is null!!");
            return;
        }

        DLog.v_service(TAG, "removeSPPStateCheckTeskOnUnknwonError");
        // Drops and unschedules the timeout so an error path can set the state itself without it
        // being overwritten 70 s later.
        ConnectionStateCheck task = this.mConnectionStateCheckMap.get(device.getAddress());
        if (task != null) {
            DLog.d_service(TAG,
                    "removeSPPStateCheckTeskOnUnknwonError: Stop connecting/disconnecting state check");
            this.mConnectionStateCheckMap.remove(device.getAddress());
            this.mHandler.removeCallbacks(task);
        }
    }

    /**
     * Event Received
     * 
     * @param device
     * @param extraData
     */
    @Override
    public boolean onConnectionEventReceived(BluetoothDevice device, Bundle extraData)
    {
        DLog.v_service(TAG, "onConnectionEventReceived");

        if (device == null) {
            DLog.w_service(TAG, "onConnectionEventReceived: device is null!!");
            return false;
        }

        // Returns true without further work for devices with neither a retry nor a state check
        // pending.
        if (mConnectionRetryTaskMap.containsKey(device.getAddress()) == false
                && mConnectionStateCheckMap.containsKey(device.getAddress()) == false) {
            return true;
        }

        // Any connection event for the device ends its state-check timeout, whatever the reported
        // state.
        ConnectionStateCheck connectionStateCheckTask = this.mConnectionStateCheckMap.get(device
                .getAddress());
        if (connectionStateCheckTask != null) {
            DLog.d_service(TAG, "Stop connecting/disconnecting state check");
            this.mConnectionStateCheckMap.remove(device.getAddress());
            this.mHandler.removeCallbacks(connectionStateCheckTask);
        }

        ConnectionRetryTask task = mConnectionRetryTaskMap.get(device.getAddress());

        // With no retry task, false is returned, but the state check has already been cancelled.
        if (task == null) {
            return false;
        }

        // Auto connection or Bluetooth being off ends retries: the task is dropped and false is
        // returned.
        if (isAutoConnectionRunning(device.getAddress())) {
            DLog.w_service(TAG, "retry stop!! auto connection is running!!");
            mConnectionRetryTaskMap.remove(device.getAddress());
            return false;
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter.isEnabled() == false) {
            DLog.w_service(TAG, "retry stop!! BT adapter is disabled!!");
            mConnectionRetryTaskMap.remove(device.getAddress());
            return false;
        }

        String serviceState = extraData
                .getString(CMKey.BUNDLE_CMKEY_STRING_SERVICESTATE);
        if (Event.ServiceState.DISCONNECTED.name().equals(serviceState) == true) {

            // The reason defaults to 0 when absent, so a plain DISCONNECTED event reposts the
            // retry after 1 s. A reason of 256 leaves the task in the map without scheduling it.
            int reason = extraData.getInt(
                    CMKey.BUNDLE_CMKEY_STRING_SAACCESSORY_DISCONNECT_REASON, 0);

            if (reason != 256) {
                this.mHandler.removeCallbacks(task);
                this.mHandler.postDelayed(task, SPP_RETRY_DELAY_TIME);
            }

        } else if (Event.ServiceState.CONNECTED.name().equals(serviceState) == true) {
            DLog.d_service(TAG, "retry stop : " + serviceState);
            mConnectionRetryTaskMap.remove(device.getAddress());
        }

        return true;
    }

    /**
     * Stop current Auto Connnection
     * 
     * @param device
     */
    private void stopAutoConnection(BluetoothDevice device) {
        if (device == null) {
            DLog.w_service(TAG, "stopAutoConnection : device is null");
            return;
        }

        // The auto-connection runner is cancelled unconditionally; the stop command and the wait
        // follow only if the auto-connect flag is set.
        getConnectionManager().getConnectionController().cancelAutoConnectionRunner(device);

        if (isAutoConnectionRunning(device.getAddress())) {
            DLog.d_service(TAG, "stopAutoConnection requst");
            Bundle extras = new Bundle();

            extras.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
                    DeviceConverter.convertToItemBundle(device));
            extras.putString(CMKey.AUTO_CONNECTION_STRING_STEP,
                            "STOP_AUTO_CONNECTION");

            getConnectionManager().requestCommand(CMCommand.CMD_AUTO_CONNECT,
                    extras);

            try {
                DLog.d_service(TAG, "need to wait for LE disconnect");
                // The wake lock keeps the device awake for the 500 ms sleep; ConnectionTask
                // releases it before connecting.
                mWakeLockManager.acquireWakeLock("BR/EDR",
                        WAITTING_TINE_FOR_LE_DISCONNECTED);
                Thread.sleep(WAITTING_TINE_FOR_LE_DISCONNECTED);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean disconnectSCS(BluetoothDevice device) {
        if (device == null) {
            DLog.w_service(TAG, "disconnect SCS device is null");
            return false;
        }
        Event.ServiceState scsState = mWearableState.getServiceState(device,
                Event.ServiceType.SCS);

        // An active, connecting or logged-out SCS gets a CMD_CANCEL and true; DISCONNECTING
        // returns true without a command; any other state returns false so connect proceeds.
        if (scsState.equals(Event.ServiceState.CONNECTED)
                || scsState.equals(Event.ServiceState.CONNECTING)
                || scsState.equals(Event.ServiceState.LOGGED_OUT)) {
            DLog.d_service(TAG, "SCS Service State is " + scsState + " disconnection with SCS");
            Bundle extras = new Bundle();
            extras.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
                    DeviceConverter.convertToItemBundle(device));
            extras.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE,
                    Event.ServiceType.SCS.name());
            getConnectionManager().requestCommand(CMCommand.CMD_CANCEL, extras);
            return true;
        }

        if (scsState.equals(Event.ServiceState.DISCONNECTING)) {
            DLog.w_service(TAG, "SCS still disconnecting. Wait for SCS disconnection");
            return true;
        }

        return false;
    }

    /*
     * return true if AutoConnection is running
     */
    private boolean isAutoConnectionRunning(String address) {
        // Returns false when the address is empty or no auto-connect set exists, so missing data
        // counts as not running.
        if (address == null || address.isEmpty()) {
            DLog.w_service(TAG, "address is null!!");
            return false;
        }
        AutoConnectSet deviceSet = mWearableState.getACDeviceSet(address);
        if (deviceSet == null) {
            DLog.w_service(TAG, "deviceSet is null!!");
            return false;
        }

        boolean isAutoConnectionRunning = deviceSet.getAutoConnectionFlag();
        DLog.d_service(TAG, "isAutoConnectionRunning : " + isAutoConnectionRunning);
        return isAutoConnectionRunning;
    }

    /*
     * disconnect accessormanager. do not call berdr disconnect on state change
     * to disconnect
     */
    public void forceDisconnect(BluetoothDevice device) {
        if (device == null) {
            DLog.w_service(TAG, "device is null!!");
            return;
        }
        try {
            // Unlike disconnect, this changes no SPP state and arms no state check; it only calls
            // the manager when one exists.
            if (this.mAccessoryManager != null) {
                DLog.k_service(TAG,
                        "[SAP] SamAccessoryManager.disconnect - TRANSPORT_BT : "
                                + device.getAddress());
                this.mAccessoryManager.disconnect(device.getAddress(),
                        Constant.TRANSPORT_BT);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            DLog.w_service(TAG, "SecurityException: connect request failed : " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            DLog.w_service(TAG, "Exception: connect request failed : " + e.toString());
        }
    }
}
