/*
 * Drives automatic reconnection of a bonded wearable over Bluetooth LE, and recovery after link
 * loss, as a process-wide singleton. Commands arrive through sendCommandMessage as a step string
 * in a Bundle. Each step goes to its own handler: ACL disconnects, GATT connection changes, RSSI
 * reports, adapter state changes, LE scan results and failures, recovery requests, and stop or
 * restart requests. Per-device progress lives in an AutoConnectSet that is fetched by address and
 * written back with updateDataSet after each change. Timed steps are posted to mWorkerHandler on
 * the connection manager's looper. The main path is connectLEDevice, sometimes preceded by an LE
 * scan; on GATT connect it stores an RSSI checker state, which later decides whether a recovery
 * request toggles the Bluetooth radio or only restarts auto connection.
 */
package com.samsung.android.hostmanager.connectionmanager.recovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothAdapterFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothDeviceFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothGattFactory;
import com.samsung.android.hostmanager.connectionmanager.ConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.DataBuilder;
import com.samsung.android.hostmanager.connectionmanager.Event;
import com.samsung.android.hostmanager.connectionmanager.HFPHandler;
import com.samsung.android.hostmanager.connectionmanager.ble.BLEManager;
import com.samsung.android.hostmanager.connectionmanager.ble.BLEScanManager;
import com.samsung.android.hostmanager.connectionmanager.eventhandler.GearScanCallback;
import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMCommand;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMKey;
import com.samsung.android.hostmanager.connectionmanager.util.BluetoothUtil;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.hostmanager.connectionmanager.wakelock.WakeLockManager;

public class SCSLEAutoConnectHandler extends RecoveryHandler {
    /**
     * API level 26 written as a plain number; onConnectedGattCallback compares
     * Build.VERSION.SDK_INT against it to pick its RSSI checker path.
     */
    private static final int BUILD_VERSION_CODES_26 = 26;
    /**
     * Default scan interval and window pair. It is restored through setConnectionScanParameter
     * once a connection attempt ends, fails or is stopped. The fast and slow pairs below apply
     * only while an LE connect is pending.
     */
    private static final int DEFAULT_LE_SCAN_INTERVAL = 65535;
    private static final int DEFAULT_LE_SCAN_WINDOW = 65535;
    /**
     * Delay after a GATT connect before MSG_DEFAULT_LE_SCAN_PARAMETER restores the default scan
     * pair and releases the BLE_CONN wake lock.
     */
    private static final int DFLT_SCAN_PARAMETER_TIMER = 2000;
    /**
     * Scan pair that setLEScanParameters applies when a connect starts. After SLOW_LE_SCAN_TIMER
     * ms it is replaced by the slow pair, unless a connect, failure or stop restores the default
     * first.
     */
    private static final int FAST_LE_SCAN_INTERVAL = 96;
    private static final int FAST_LE_SCAN_WINDOW = 48;
    private static final int GATT_BINDING_SERVICE_DELAY = 1000;
    /**
     * Cap on delayed MSG_GATT_SERVICE_BINDING retries when opening GATT yields no BluetoothGatt;
     * the set's GATT-object try count is compared against it.
     */
    private static final int LE_CONNECTION_RETRY_MAX_CNT = 5;
    /**
     * Milliseconds AfterDisconnectLEfromLocal waits before connecting all BT profiles; also the
     * length of the wake lock that covers that wait.
     */
    private static final int LE_DISCONNECT_DELAY_TIME = 500;
    /**
     * On systems before API 26, the delay between a first GATT connect without SCS and the forced
     * LE disconnect.
     */
    private static final int LE_DISCONNECT_TIMER = 2000;
    /**
     * Thresholds handed to monitorRssi as low, mid and high values. LE_LOW_RSSI also makes
     * runBLEMonitorRssi log the call as START.
     */
    private static final int LE_HIGH_RSSI = 127;
    private static final int LE_LOW_RSSI = -86;
    private static final int LE_MID_RSSI = -85;
    /**
     * checkMonitorForRssi drops the LE link once a reported RSSI is at or above this value: -80
     * qualifies, -90 keeps waiting.
     */
    private static final int LE_RSSI_THRESHOLD = -85;
    /**
     * Delay before a failed LE scan is retried through MSG_FIND_GEAR_RESTART; also the BLE_SCAN
     * wake lock length held for that wait.
     */
    private static final int LE_SCAN_DELAY_TIME = 1000;
    /**
     * Number of scan restarts handleLEscanFailEvent allows before it gives up and zeroes the
     * failure counter.
     */
    private static final int LE_SCAN_FAIL_RETRY_MAX_CNT = 5;
    /**
     * What codes handled by mWorkerHandler. Every such message carries the target BluetoothDevice
     * in obj, and several removeMessages calls use that device as the token so only that device's
     * pending step is replaced.
     */
    private static final int MSG_DEFAULT_LE_SCAN_PARAMETER = 1004;
    private static final int MSG_FIND_GEAR_RESTART = 1005;
    private static final int MSG_GATT_SERVICE_BINDING = 1001;
    private static final int MSG_LE_DISCONNECT = 1000;
    private static final int MSG_LE_SCAN_PARAMETER = 1003;
    private static final int MSG_WAIT_AUTOCONNECT_SERVICE = 1002;
    /**
     * Modulus applied to the GSIM SPP recovery try count on API 26+. A count divisible by it makes
     * runMonitorRssi store RECOVERY_CHECK_RSSI_SECOND instead of FIRST.
     */
    private static final int RECOVERY_CHECK_BT_SHUTDOWN_COUNT = 6;
    /**
     * Values stored as the set's RSSI checker state. 0 means nothing has been checked yet, 1 means
     * a forced LE disconnect was scheduled, and 2 and 3 mean RSSI monitoring started. On a
     * recovery request, 3 toggles the radio while 1 or 2 only restart auto connection.
     */
    private static final int RECOVERY_CHECK_RSSI_FIRST = 2;
    private static final int RECOVERY_CHECK_RSSI_SECOND = 3;
    /**
     * Passed only by the API 26+ branch and never stored: runMonitorRssi first maps it to FIRST or
     * SECOND.
     */
    private static final int RECOVERY_CHECK_RSSI_UPPER_O_OS = 4;
    private static final int RECOVERY_FIRST_CONNECTION_RETRY = 0;
    private static final int RECOVERY_FIRST_SCAN_RETRY = 0;
    private static final int RECOVERY_MAX_RETRY_CNT = 20;
    private static final int RECOVERY_NO_CHECK_RSSI = 1;
    private static final int SLOW_LE_SCAN_INTERVAL = 2048;
    /**
     * One minute of fast scanning before MSG_LE_SCAN_PARAMETER switches to the slow pair; also the
     * BLE_SCAN wake lock length set in setLEScanParameters.
     */
    private static final int SLOW_LE_SCAN_TIMER = 60000;
    private static final int SLOW_LE_SCAN_WINDOW = 128;
    private static final String TAG = "SCSLEAutoConnectHandler";
    /**
     * When the GSIM manager reports a pending server response, disconnectBLEDevice holds the
     * BLE_CONN wake lock for this long and delays stopping the BLE service by the same amount.
     */
    private static final int WAITTING_TINE_FOR_BLE_SERVER_DATA_RECEIVED = 5000;
    /**
     * Delay between processRecovery dropping all profiles and MSG_WAIT_AUTOCONNECT_SERVICE
     * restarting auto connection; a BLE_CONN wake lock of the same length covers it.
     */
    private static final int WAITTING_TINE_FOR_DISCONNECT_CALL = 10000;
    /**
     * Monitor for the double-checked creation in getInstance; it is assigned in the static block
     * below.
     */
    private static Object mLocker;
    /**
     * Per-instance copies of the RSSI thresholds, handed to runBLEMonitorRssi whenever monitoring
     * starts.
     */
    private int mLeLowRssi = LE_LOW_RSSI;
    private int mLeMidRssi = LE_MID_RSSI;
    private int mLeHighRssi = LE_HIGH_RSSI;
    /**
     * Toast suppression state. mTempReason holds the last reason reported for link type 2, and
     * mTempIsTargetReason marks that reason as 62. Once set after a connect under that reason,
     * mTempToastFlag hides further LE Connected toasts until the reason changes.
     */
    private boolean mTempToastFlag = false;
    private boolean mTempIsTargetReason = false;
    private int mTempReason = 0;
    private BLEScanManager mBleScanManager = null;
    private BluetoothGattCallback mgattCallbacks = null;
    private GearScanCallback mScanCallbacks = null;
    private WakeLockManager mWakeLockManager = null;
    /**
     * Singleton instance, declared volatile so the unlocked null check in getInstance sees a fully
     * built object. close() clears it, so the next getInstance builds a new handler.
     */
    private static volatile SCSLEAutoConnectHandler pInstance = null;
    /**
     * Runs the delayed steps on the connection manager's looper. A message with no device, or
     * whose device bond state is not 12 (BOND_BONDED), is dropped before dispatch, so a queued
     * retry for an unpaired device does nothing.
     */
    protected final Handler mWorkerHandler = new Handler(ConnectionManager.getCMMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            DLog.d_service(TAG, "mWorkerHandler : Received message");
            if (msg == null) {
                DLog.w_service(TAG, "msg is null");
                return;
            }
            BluetoothDevice device = (BluetoothDevice) msg.obj;
            if (device == null) {
                DLog.w_service(TAG, "device is null");
                return;
            }
            if (12 != device.getBondState()) {
                return;
            }
            switch (msg.what) {
                case MSG_LE_DISCONNECT:
                    DLog.d_service(TAG, "disconnect BLE device");
                    try {
                        disconnectBLEDevice(device);
                    } catch (DeadObjectException e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_GATT_SERVICE_BINDING:
                    doGattObjectTry(device);
                    break;
                case MSG_WAIT_AUTOCONNECT_SERVICE:
                    // Posted by processRecovery ten seconds earlier. If the device has left the
                    // connected list in the meantime, no reconnect starts.
                    if (!mWearableState.isConnectedDeviceAddr(device.getAddress())) {
                        DLog.w_service(TAG, "MSG_WAIT_AUTOCONNECT_SERVICE - AC device list was removed!!");
                        break;
                    }
                    startAutoConnection(device);
                    // SCS is requested only when it is preferred for this address and is not
                    // already connected, connecting or logged out.
                    if (mWearableState.isScsPreference(device.getAddress())) {
                        DLog.d_service(TAG, "SCS preference is true. try to Connect SCS for device ( after 6sec case) " + device.getAddress());
                        if (!isEnableSCSServiceState(device)) {
                            connectSCS(device);
                            break;
                        }
                        DLog.d_service(TAG, "SCS is in enabling state already.   " + device.getAddress());
                        break;
                    }
                    DLog.w_service(TAG, "SCS preference is false. Dont Connect SCS for device  " + device.getAddress());
                    break;
                case MSG_LE_SCAN_PARAMETER:
                    DLog.v_service(TAG, "handleMessages: setConnectionScanParameter() slow scan values");
                    // The fast scan minute ran out without a connect or stop restoring defaults,
                    // so the slow pair takes over.
                    mWearableState.setConnectionScanParameter(SLOW_LE_SCAN_INTERVAL, SLOW_LE_SCAN_WINDOW);
                    break;
                case MSG_DEFAULT_LE_SCAN_PARAMETER:
                    // Fires two seconds after a GATT connect. It cancels every pending slow-scan
                    // switch, not only this device's, before restoring the default pair.
                    mWakeLockManager.releaseWakeLock("BLE_CONN");
                    DLog.v_service(TAG, "handleMessages: setConnectionScanParameter() defalut scan values");
                    mWorkerHandler.removeMessages(MSG_LE_SCAN_PARAMETER);
                    mWearableState.setConnectionScanParameter(DEFAULT_LE_SCAN_INTERVAL, DEFAULT_LE_SCAN_WINDOW);
                    break;
                case MSG_FIND_GEAR_RESTART:
                    DLog.w_service(TAG, "MSG_RESTART_MESSAGE");
                    // Retry of a failed LE scan; the bond check above has already passed.
                    restartFindGearDeviceViaBLE(device);
                    break;
                default:
                    DLog.w_service(TAG, "it is unexpected message. error case");
                    break;
            }
        }
    };
    /**
     * Raised just before runBluetoothStateOffOn shuts the radio down, so the STATE_OFF event in
     * processBluetoothStateChange turns the adapter back on. It is cleared as that happens.
     */
    private boolean mTryAutoBTEnable;

    static {
        mLocker = new Object();
    }

    /**
     * With no adapter only the basic references are set. The wake lock manager, GSIM manager and
     * scan manager then stay null.
     */
    private SCSLEAutoConnectHandler(ConnectionManager CM, BluetoothGattCallback gattCallbacks, GearScanCallback scanCallbacks) {
        this.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.mConnectionManager = CM;
        this.mgattCallbacks = gattCallbacks;
        this.mScanCallbacks = scanCallbacks;
        this.mContext = CM.getApplicationContext();
        if (this.mBluetoothAdapter == null) {
            DLog.w_service(TAG, "Sorry! Bluetooth is not supported in this device");
        } else {
            this.mTryAutoBTEnable = false;
            this.mWakeLockManager = WakeLockManager.getInstance(this.mContext);
            this.mGSIMManager = GSIMManager.getInstance(this.mContext);
            this.mBleScanManager = new BLEScanManager(this.mScanCallbacks);
        }
    }

    /**
     * Returns null if the connection manager or the GATT callback is missing; a null scan callback
     * is accepted. Once built, later calls return the same instance and ignore their arguments
     * until close() clears it.
     */
    public static SCSLEAutoConnectHandler getInstance(ConnectionManager CM, BluetoothGattCallback gattCallbacks, GearScanCallback scanCallbacks) {
        if (CM == null) {
            DLog.w_service(TAG, "SCSLEAutoConnectHandler - Sorry! ConnectionManager instance is null");
            return null;
        } else if (gattCallbacks == null) {
            DLog.w_service(TAG, "SCSLEAutoConnectHandler - Sorry! BluetoothGattCallback instance is null");
            return null;
        } else {
            if (pInstance == null) {
                synchronized (mLocker) {
                    if (pInstance == null) {
                        pInstance = new SCSLEAutoConnectHandler(CM, gattCallbacks, scanCallbacks);
                    }
                }
            }
            return pInstance;
        }
    }

    /**
     * Wraps getBondState so that a thrown exception becomes 10 (BOND_NONE). Every caller's
     * comparison with 12 then fails and the connect is skipped.
     */
    private int getBondState(BluetoothDevice device) {
        try {
            return device.getBondState();
        } catch (Exception e) {
            DLog.w_service(TAG, "getBondState() - " + e.getMessage());
            return 10;
        }
    }

    /**
     * Returns null instead of propagating an exception from the name lookup.
     */
    private String getDeviceName(BluetoothDevice device) {
        try {
            return device.getName();
        } catch (Exception e) {
            DLog.w_service(TAG, "getDeviceName() - " + e.getMessage());
            return null;
        }
    }

    /**
     * Adds the address to the auto-connect device set if it is missing, then starts an LE connect
     * if the device is bonded. Unlike startAutoConnection, it does not require the address to be
     * in the connected list.
     */
    private void restartAutoConnection(BluetoothDevice device) {
        if (device == null) {
            DLog.w_service(TAG, "device is NULL");
        } else if (this.mWearableState == null) {
            DLog.w_service(TAG, "restartAutoConnection - WearableState is null");
        } else {
            DLog.v_service(TAG, "start AutoConnection for service restart");
            if (this.mWearableState != null) {
                if (this.mWearableState.isContainDeviceSet(device.getAddress())) {
                    DLog.w_service(TAG, "restartAutoConnection - DeviceSet is already exist");
                } else {
                    DLog.d_service(TAG, "restartAutoConnection : putDeviceMacForACDeviceSet..");
                    this.mWearableState.putDeviceMacForACDeviceSet(device.getAddress());
                }
                if (12 == getBondState(device)) {
                    connectLEDevice(device);
                    return;
                }
                return;
            }
            DLog.w_service(TAG, "restartAutoConnection - Auto Connection is cancel..WearableState is null");
        }
    }

    /**
     * Runs after a successful GATT connect. First it handles the toast using the suppression
     * fields. Before API 26, a first attempt (state 0) without SCS schedules a forced LE
     * disconnect two seconds out and stores state 1, a first attempt with SCS starts monitoring as
     * FIRST, and any later attempt monitors as SECOND. On API 26+, runMonitorRssi chooses the
     * state. With no set, it returns before touching scan parameters.
     */
    private synchronized void onConnectedGattCallback(BluetoothDevice device) {
        DLog.d_service(TAG, "connectLE History : is wearable device supported for LE random address in HostDevice : " + this.mWearableState.getWearableProfileVersion(device.getAddress()).equals("2.0"));
        DLog.d_service(TAG, "connectLE History : is Host device supported for LE random address : " + this.mConnectionManager.isRandomLESupported());
        DLog.d_service(TAG, "connectLE History : HostDevice BT version is " + DataBuilder.getLocalBluetoothVersion() + " enum type");
        // Trace: after an LE-link disconnect with reason 62, the first connect shows the toast and
        // sets mTempToastFlag at the end. A second connect with the reason still 62 skips the
        // toast. Any other reason resets both flags, so the toast shows again.
        if (62 == this.mTempReason) {
            this.mTempIsTargetReason = true;
        } else {
            this.mTempIsTargetReason = false;
            this.mTempToastFlag = false;
        }
        if (this.mTempToastFlag) {
            DLog.w_service(TAG, "Reason is 62..return toast popup running");
        } else {
            this.mConnectionManager.getConnectionController().showToast("LE Connected");
        }
        AutoConnectSet dataSet = getDeviceSet(device.getAddress());
        if (dataSet == null) {
            DLog.w_service(TAG, "processConnectionStateChangeResponse : deviceSet is null");
            return;
        }
        if (Build.VERSION.SDK_INT < BUILD_VERSION_CODES_26) {
            boolean isSCSConnected = this.mWearableState.isConnected(device, Event.ServiceType.SCS);
            if (checkState(dataSet, 0)) {
                DLog.d_service(TAG, "First Attempt is true and isSCSConnected: " + isSCSConnected);
                Message msg = Message.obtain();
                msg.obj = device;
                msg.what = MSG_LE_DISCONNECT;
                // Any earlier forced disconnect is cancelled first, so at most one is ever queued;
                // onDisconnectedGattCallback cancels it as well.
                this.mWorkerHandler.removeMessages(MSG_LE_DISCONNECT);
                if (!isSCSConnected) {
                    if (this.mWorkerHandler.sendMessageDelayed(msg, LE_DISCONNECT_TIMER)) {
                        DLog.d_service(TAG, "Sending 2 second Delayed timer for Le disconnection");
                    } else {
                        DLog.w_service(TAG, "Sending 2 second Delayed timer for Le disconnection Failed");
                    }
                    // State 1 tells a later recovery request to restart auto connection without
                    // toggling the radio.
                    dataSet.setRSSICheckerState(1);
                    updateDataSet(device.getAddress(), dataSet);
                } else {
                    DLog.d_service(TAG, "Connected SCS device.  So, request runBLEMonitorRssi");
                    runMonitorRssi(device, dataSet, RECOVERY_CHECK_RSSI_FIRST);
                }
            } else {
                DLog.d_service(TAG, "Second LE request. So, request runMonitorRssi()");
                runMonitorRssi(device, dataSet, RECOVERY_CHECK_RSSI_SECOND);
            }
        } else {
            DLog.d_service(TAG, "It must request runMonitorRssi() upper O OS");
            runMonitorRssi(device, dataSet, RECOVERY_CHECK_RSSI_UPPER_O_OS);
        }
        // Two seconds after connecting, the default scan pair is restored and BLE_CONN is
        // released. An earlier pending step for this device is replaced.
        if (isAndroidVersionLpOrMore()) {
            Message msg = Message.obtain();
            msg.obj = device;
            msg.what = MSG_DEFAULT_LE_SCAN_PARAMETER;
            this.mWorkerHandler.removeMessages(MSG_DEFAULT_LE_SCAN_PARAMETER, msg.obj);
            if (this.mWorkerHandler.sendMessageDelayed(msg, DFLT_SCAN_PARAMETER_TIMER)) {
                DLog.v_service(TAG, "Sending 2 second Delayed timer for set default");
            } else {
                DLog.w_service(TAG, "Sending 2 second Delayed timer for set default failed");
            }
        }
        // Set only after the toast decision, so the first connect under reason 62 still shows the
        // toast.
        if (this.mTempIsTargetReason) {
            this.mTempToastFlag = true;
        }
    }

    /**
     * Acts only for a device in the connected list: it starts RSSI monitoring and stores the
     * checker state. Trace on API 26+: a GSIM SPP recovery count of 12 gives 12 % 6 == 0, stores
     * SECOND, and the next recovery request toggles the radio. A count of 7 stores FIRST. A count
     * of 0 also yields SECOND.
     */
    private void runMonitorRssi(BluetoothDevice device, AutoConnectSet dataSet, int rssiState) {
        if (this.mWearableState.isConnectedDeviceAddr(device.getAddress())) {
            runBLEMonitorRssi(device, this.mLeLowRssi, this.mLeMidRssi, this.mLeHighRssi);
            if (rssiState == RECOVERY_CHECK_RSSI_UPPER_O_OS) {
                // every sixth SPP recovery attempt escalates to the BT off/on recovery state
                if (this.mGSIMManager.getGSIMSppRecoveryTryCnt(device.getAddress()) % RECOVERY_CHECK_BT_SHUTDOWN_COUNT == 0) {
                    rssiState = RECOVERY_CHECK_RSSI_SECOND;
                } else {
                    rssiState = RECOVERY_CHECK_RSSI_FIRST;
                }
            }
            DLog.d_service(TAG, "RSSI check state - " + rssiState);
            dataSet.setRSSICheckerState(rssiState);
            updateDataSet(device.getAddress(), dataSet);
        }
    }

    /**
     * Cancels the pending forced LE disconnect and any pending default-scan step for this device.
     * BLE_CONN is released at once because the link is already down.
     */
    private synchronized void onDisconnectedGattCallback(BluetoothDevice device) {
        this.mWorkerHandler.removeMessages(MSG_LE_DISCONNECT);
        DLog.d_service(TAG, "Cancel LE disconnection alarm timer");
        if (isAndroidVersionLpOrMore()) {
            Message msg = Message.obtain();
            msg.obj = device;
            msg.what = MSG_DEFAULT_LE_SCAN_PARAMETER;
            this.mWorkerHandler.removeMessages(MSG_DEFAULT_LE_SCAN_PARAMETER, msg.obj);
            DLog.v_service(TAG, "set LE defalut scan parameter alarm timer");
        }
        this.mWakeLockManager.releaseWakeLock("BLE_CONN");
    }

    /**
     * Only CONNECTED with GATT_SUCCESS counts as a connect. DISCONNECTED is handled whatever the
     * status, and other states such as CONNECTING are ignored.
     */
    private synchronized void processConnectionStateChangeResponse(BluetoothDevice device, int gattStatus, int newState) {
        if (device == null) {
            DLog.w_service(TAG, "BluetoothDevice instance is NULL");
        } else {
            DLog.d_service(TAG, "onConnectionStateChange ( " + device.getAddress() + " ) state is " + newState + " status is " + gattStatus);
            if (BluetoothProfile.STATE_CONNECTED == newState && gattStatus == BluetoothGatt.GATT_SUCCESS) {
                DLog.d_service(TAG, "onConnectionStateChange - LE connection successful : " + device.getAddress());
                onConnectedGattCallback(device);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                DLog.d_service(TAG, "onConnectionStateChange - LE disconnected : " + device.getAddress());
                onDisconnectedGattCallback(device);
            }
        }
    }

    /**
     * Handles an RSSI report during monitoring. The device must be in the connected list, have a
     * set, report at least LE_RSSI_THRESHOLD and have its auto-connect flag set. Then monitoring
     * is stopped with all-zero arguments and the LE link is dropped.
     */
    private void checkMonitorForRssi(BluetoothDevice device, int rssi) {
        if (device == null) {
            DLog.w_service(TAG, "BluetoothDevice instance is NULL");
            return;
        }
        DLog.d_service(TAG, "onMonitorRssi rssi value is " + rssi + " and device is " + device);
        String address = device.getAddress();
        if (this.mWearableState.isConnectedDeviceAddr(address)) {
            AutoConnectSet dataSet = getDeviceSet(address);
            if (dataSet == null) {
                DLog.w_service(TAG, "checkMonitorForRssi : deviceSet is null");
                return;
            } else if (rssi >= LE_RSSI_THRESHOLD) {
                if (dataSet.getAutoConnectionFlag()) {
                    DLog.v_service(TAG, "rssi value is sufficient for AG connection establishment, disconnect BLE");
                    runBLEMonitorRssi(device, 0, 0, 0);
                    try {
                        disconnectBLEDevice(device);
                    } catch (DeadObjectException e) {
                        e.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            } else {
                DLog.d_service(TAG, "[BLE] under LE_RSSI_THRESHOLD. wait for strong RSSI");
            }
        } else {
            DLog.w_service(TAG, "checkMonitorForRssi : device address is not available");
        }
    }

    /**
     * Calls monitorRssi from the vendor factory on the stored GATT object and returns its result.
     * It returns false when there is no device or no GATT object. The START/STOP label only
     * affects the log: powerState equal to LE_LOW_RSSI reads START, anything else STOP.
     */
    private synchronized boolean runBLEMonitorRssi(BluetoothDevice device, int powerState, int lowDutyMnt, int highDutyMnt) {
        boolean rssimonitor = false;
        String monitrEnableStr = LE_LOW_RSSI == powerState ? "START" : "STOP";
        if (device == null) {
            return false;
        }
        BluetoothGatt btGatt = getBLEGattInstance(device.getAddress());
        if (btGatt != null) {
            rssimonitor = BluetoothGattFactory.get().monitorRssi(btGatt, powerState, lowDutyMnt, highDutyMnt);
            DLog.d_service(TAG, "[BLE] runBLEMonitorRssi : " + monitrEnableStr + " - " + device.getAddress());
        } else {
            DLog.w_service(TAG, "[BLE] runBLEMonitorRssi : btGatt is null");
        }
        return rssimonitor;
    }

    /**
     * Chooses how to open GATT for a device whose LE and BR addresses are not separated. If the
     * host supports random LE and the wearable has announced a random LE address, connectGatt with
     * autoConnect true is used; otherwise the public-address call. Without host support, API 23+
     * uses the public-address call and older releases use connectGatt. A thrown exception yields
     * null, which connectLEDevice retries.
     */
    private BluetoothGatt RequestLEConnectionGearStaticType(BluetoothDevice device) {
        DLog.d_service(TAG, "RequestLEConnectionGearStaticType");
        boolean isGearRandomLe = this.mWearableState.isGearNotifiedRandomLeTrueFlag(device.getAddress());
        if (this.mConnectionManager.isRandomLESupported()) {
            DLog.d_service(TAG, "RequestLEConnectionGearStaticType : Random LE is Supported. connect LE");
            if (!isGearRandomLe) {
                DLog.k_service(TAG, "[BLE] RequestLEConnectionGearStaticType : use connectGattUsePublicAddr");
                return connectGattUsePublicAddr(device);
            }
            try {
                DLog.k_service(TAG, "[BLE] RequestLEConnectionGearStaticType : use connectGatt");
                return device.connectGatt(this.mContext, true, this.mgattCallbacks);
            } catch (Exception e) {
                DLog.w_service(TAG, "[BLE] RequestLEConnectionGearStaticType : " + e.getMessage());
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            DLog.k_service(TAG, "[BLE] RequestLEConnectionGearStaticType : M OS. use connectGattUsePublicAddr");
            return connectGattUsePublicAddr(device);
        } else {
            try {
                DLog.k_service(TAG, "[BLE] RequestLEConnectionGearStaticType : Random LE is not Supported. use connectGatt");
                return device.connectGatt(this.mContext, true, this.mgattCallbacks);
            } catch (Exception e2) {
                DLog.w_service(TAG, "[BLE] RequestLEConnectionGearStaticType - " + e2.getMessage());
            }
        }
        return null;
    }

    /**
     * Returns false only when the GSIM retry count is at its maximum. The HCI dump and gear reset
     * checks are tested first; they start the BLE service with command 0 or 1 and still return
     * true. A count that matches more than one check takes the earliest branch.
     */
    private boolean checkGSIMCount(String SAPairingFailureDeviceAddr) {
        boolean LEConnectionEnableState = true;
        DLog.d_service(TAG, "checkGSIMCount : " + SAPairingFailureDeviceAddr);
        if (this.mGSIMManager.isHCIDumpCnt(SAPairingFailureDeviceAddr)) {
            DLog.d_service(TAG, "checkGSIMCount : Add BLEService - LOG_COMMAND_MSG");
            BLEManager.getInstance(this.mContext, this.mConnectionManager).startBLEService(0);
        } else if (this.mGSIMManager.isGearResetCnt(SAPairingFailureDeviceAddr)) {
            DLog.d_service(TAG, "checkGSIMCount : Add BLEService - BT_RESET_COMMAND_MSG");
            BLEManager.getInstance(this.mContext, this.mConnectionManager).startBLEService(1);
        } else if (this.mGSIMManager.isMAXGSIMRetryCnt(SAPairingFailureDeviceAddr)) {
            DLog.w_service(TAG, "checkGSIMCount : reach to MAX Count. so stop AC");
            LEConnectionEnableState = false;
        }
        return LEConnectionEnableState;
    }

    /**
     * For separated addresses the BR device is first converted to its LE counterpart, and a failed
     * conversion aborts with null. API 18 then uses connectGatt with autoConnect true; every other
     * release uses the public-address call.
     */
    private BluetoothGatt RequestLEConnectionGearPublicType(BluetoothDevice device) {
        DLog.d_service(TAG, "RequestLEConnectionGearPublicType");
        boolean isSeparatedDevice = this.mWearableState.isSeparatedLEaddrFromBR(device.getAddress());
        BluetoothGatt btLeGatt = null;
        if (isSeparatedDevice) {
            DLog.d_service(TAG, "RequestLEConnectionGearPublicType : covert device for LE type");
            device = this.mWearableState.convertLEdeviceFromBRdevice(device);
            if (device == null) {
                DLog.d_service(TAG, " RequestLEConnectionGearPublicType : covert device was null. return");
                return null;
            }
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                DLog.k_service(TAG, "[BLE] RequestLEConnectionGearPublicType : use connectGatt(4.3) ");
                return device.connectGatt(this.mContext, true, this.mgattCallbacks);
            } catch (Exception e) {
                DLog.w_service(TAG, "[BLE] RequestLEConnectionGearStaticType : " + e.getMessage());
                return btLeGatt;
            }
        } else {
            DLog.k_service(TAG, "[BLE] RequestLEConnectionGearPublicType : use connectGattUsePublicAddr");
            return connectGattUsePublicAddr(device);
        }
    }

    /**
     * Tries the factory's public-address connect first. If that throws, for example where the
     * method does not exist, it falls back to connectGatt with autoConnect true. It returns null
     * only if both throw.
     */
    private BluetoothGatt connectGattUsePublicAddr(BluetoothDevice device) {
        BluetoothGatt btGatt;
        try {
            btGatt = BluetoothDeviceFactory.get().connectGattUsePublicAddr(device, this.mContext, this.mgattCallbacks);
        } catch (Exception e) {
            DLog.w_service(TAG, "connectGattUsePublicAddr : use connectGatt instead of connectGattUsePublicAddr(NoSuchMethodError)");
            btGatt = null;
            try {
                return device.connectGatt(this.mContext, true, this.mgattCallbacks);
            } catch (Exception e2) {
                DLog.w_service(TAG, "connectGattUsePublicAddr() - " + e2.getMessage());
                return btGatt;
            }
        }
        return btGatt;
    }

    /**
     * Starts an LE scan for the wearable instead of connecting directly. It needs a separate LE
     * address, so a null conversion or one equal to the BR device aborts. Filters take the LE
     * address and the name with an LE suffix, and the scan callback gets the BR device as its
     * target. A pending restart is cancelled. Unless BR/EDR is connecting, the auto-connect flag
     * is set and scanning starts under a 60100 ms BLE_SCAN wake lock.
     */
    private synchronized void FindGearDeviceViaBLE(BluetoothDevice device) {
        if (this.mBleScanManager == null) {
            DLog.w_service(TAG, "FindGearDeviceViaBLE - mBleScanManager was null.return");
        } else {
            BluetoothDevice leDevice = this.mWearableState.convertLEdeviceFromBRdevice(device);
            if (leDevice == null || leDevice.equals(device)) {
                DLog.w_service(TAG, "FindGearDeviceViaBLE - convertLeAddr was null.return");
            } else {
                DLog.k_service(TAG, "FindGearDeviceViaBLE - " + leDevice.getAddress());
                this.mBleScanManager.setFilters(leDevice.getAddress(), getDeviceName(device) + " LE", true);
                this.mScanCallbacks.setTargetAddress(device);
                AutoConnectSet dataSet = getDeviceSet(device.getAddress());
                if (dataSet == null) {
                    DLog.d_service(TAG, "FindGearDeviceViaBLE - dataset object was null");
                } else {
                    this.mWorkerHandler.removeMessages(MSG_FIND_GEAR_RESTART);
                    if (isBREDRConnectingState(device)) {
                        DLog.w_service(TAG, "BR/EDR is connecting..retrun LE Connection Reqeust");
                    } else {
                        DLog.d_service(TAG, "FindGearDeviceViaBLE - setAutoConnectionFlag set true, before startLEScan");
                        dataSet.setAutoConnectionFlag(true);
                        updateDataSet(device.getAddress(), dataSet);
                        this.mWakeLockManager.acquireWakeLock("BLE_SCAN", 60100L);
                        this.mBleScanManager.startLEScan(true);
                        DLog.k_service(TAG, "[BLE] FindGearDeviceViaBLE was called");
                    }
                }
            }
        }
    }

    /**
     * Adds one to the set's recovery try count; the log shows the value before the increment.
     */
    private void increaseRecoveryTryCnt(String SAPairingFailureDeviceAddr) {
        AutoConnectSet dataSet = getDeviceSet(SAPairingFailureDeviceAddr);
        if (dataSet == null) {
            DLog.w_service(TAG, "increaseRecoveryTryCnt - deviceSet is null");
            return;
        }
        try {
            int cnt = dataSet.getRecoveryTryCnt();
            dataSet.setRecoveryTryCnt(cnt + 1);
            DLog.d_service(TAG, "increaseRecoveryTryCnt : " + cnt);
            updateDataSet(SAPairingFailureDeviceAddr, dataSet);
        } catch (Exception e) {
            DLog.w_service(TAG, "increaseRecoveryTryCnt - exception", e);
        }
    }

    /**
     * Adds one to the scan-failure retry count. restartFindGearDeviceViaBLE calls it before each
     * rescan, and this is what bounds handleLEscanFailEvent.
     */
    private void increaseBLEScanFailRetryCnt(String SAPairingFailureDeviceAddr) {
        AutoConnectSet dataSet = getDeviceSet(SAPairingFailureDeviceAddr);
        if (dataSet == null) {
            DLog.w_service(TAG, "increaseBLEScanFailRetryCnt - deviceSet is null");
            return;
        }
        try {
            int cnt = dataSet.getBLEScanFailRetryCnt();
            dataSet.setBLEScanFailRetryCnt(cnt + 1);
            DLog.d_service(TAG, "increaseBLEScanFailRetryCnt : " + cnt);
            updateDataSet(SAPairingFailureDeviceAddr, dataSet);
        } catch (Exception e) {
            DLog.w_service(TAG, "increaseBLEScanFailRetryCnt - exception", e);
        }
    }

    /**
     * Central LE connect step, reached from auto-connect starts, GATT retries, scan results and
     * refreshes. It stops early if the device is missing, not bonded, has HFP or SPP connecting,
     * has no set, or already has a connect running. Devices that support LE-scan auto connection
     * go through FindGearDeviceViaBLE first and return here with the found flag set. Other devices
     * are skipped while BR/EDR is connecting.
     */
    private synchronized void connectLEDevice(BluetoothDevice device) {
        if (device == null) {
            DLog.w_service(TAG, "connectLEDevice : Device is NULL");
        } else if (12 != getBondState(device)) {
            DLog.w_service(TAG, "connectLEDevice : bonded state is not BONDED");
        } else if (isConnectingServiceState(device, Event.ServiceType.HFP) || isConnectingServiceState(device, Event.ServiceType.SPP)) {
            DLog.w_service(TAG, "SPP or HFP service is connecting..retrun LE Connection Reqeust");
        } else {
            AutoConnectSet dataSet = getDeviceSet(device.getAddress());
            if (dataSet == null) {
                DLog.w_service(TAG, "connectLEDevice : deviceSet is null");
            } else if (isAutoConnectionRunning(device)) {
                DLog.w_service(TAG, "connectLEDevice : LE connect request is already called..return this routine..");
            } else {
                boolean isFirstLeScan = this.mWearableState.isSupportLEScanAC(device.getAddress());
                // First pass for an LE-scan device: count the recovery try and start scanning.
                // connectLEdeviceAfterLEScan sets the found flag and calls back here.
                if (isFirstLeScan && !dataSet.isFoundDevice()) {
                    DLog.k_service(TAG, "connectLEDevice - support AC from LE scan - call FindGearDeviceViaBLE");
                    increaseRecoveryTryCnt(device.getAddress());
                    FindGearDeviceViaBLE(device);
                } else if (isFirstLeScan || !isBREDRConnectingState(device)) {
                    BluetoothGatt btGatt;
                    if (isFirstLeScan) {
                        // The scan that led here has ended, so its wake lock is dropped.
                        this.mWakeLockManager.releaseWakeLock("BLE_SCAN");
                    }
                    btGatt = dataSet.getBluetoothGatt();
                    // A GATT object from an earlier attempt is released through closeProfileProxy
                    // and cleared before a new one is opened.
                    if (btGatt != null) {
                        DLog.d_service(TAG, "connectLEDevice - device " + device + " BluetoothGatt is " + btGatt);
                        DLog.v_service(TAG, "connectLEDevice update mBluetoothGatt");
                        if (this.mBluetoothAdapter != null) {
                            this.mBluetoothAdapter.closeProfileProxy(BluetoothProfile.GATT, btGatt);
                            DLog.d_service(TAG, "connectLEDevice : call closeProfileProxy for Gatt instance");
                            dataSet.setBluetoothGatt(null);
                        }
                    } else {
                        DLog.d_service(TAG, "connectLEDevice - device " + device + " (first Auto Connection)");
                    }
                    // On Lollipop and later, the device type is set and fast scan parameters
                    // start, with a switch to slow parameters queued one minute out.
                    if (isAndroidVersionLpOrMore()) {
                        DLog.v_service(TAG, "connectLEDevice : set device Type for android L (> KITKAT) ");
                        this.mWearableState.setDeviceType(device);
                        setLEScanParameters(device);
                    }
                    // Cleared before connecting, so the next pass for an LE-scan device scans
                    // again instead of reusing this result.
                    DLog.d_service(TAG, "connectLEDevice - setIsFoundDevice set : false");
                    dataSet.setIsFoundDevice(false);
                    updateDataSet(device.getAddress(), dataSet);
                    // With the GSIM count at its maximum, no connect is made and no retry is
                    // queued.
                    if (checkGSIMCount(device.getAddress())) {
                        // Separated LE/BR addresses and Gear Fit series names go to the
                        // public-type request; every other device goes to the static-type request.
                        if (this.mWearableState.isSeparatedLEaddrFromBR(device.getAddress()) || BluetoothUtil.isGearFitSeries(getDeviceName(device))) {
                            DLog.d_service(TAG, "connectLEDevice - address was separated or Gear fit series");
                            btGatt = RequestLEConnectionGearPublicType(device);
                        } else {
                            btGatt = RequestLEConnectionGearStaticType(device);
                        }
                        // On success the GATT object is stored, the connect is marked running, and
                        // the retry count and both status fields are reset, the latter to -1.
                        if (btGatt != null) {
                            DLog.i_service(TAG, "Gatt instance is created and Le Autoconnection is set to true");
                            dataSet.setBluetoothGatt(btGatt);
                            dataSet.setAutoConnectionFlag(true);
                            dataSet.setGattObjectTryCnt(0);
                            dataSet.setCurrentStatus(-1);
                            dataSet.setCheckPassed(-1);
                            updateDataSet(device.getAddress(), dataSet);
                        } else {
                            DLog.w_service(TAG, "btGatt is null, retry LE Connection");
                            // On failure under Lollipop+, the pending slow-scan switch for this
                            // device is cancelled, the default scan pair is restored and BLE_CONN
                            // is released.
                            if (isAndroidVersionLpOrMore()) {
                                DLog.v_service(TAG, "connectLEDevice: LE Connection not requested, set Default Scan Parameters");
                                Message msg = Message.obtain();
                                msg.obj = device;
                                msg.what = MSG_DEFAULT_LE_SCAN_PARAMETER;
                                this.mWorkerHandler.removeMessages(MSG_LE_SCAN_PARAMETER, msg.obj);
                                this.mWearableState.setConnectionScanParameter(DEFAULT_LE_SCAN_INTERVAL, DEFAULT_LE_SCAN_WINDOW);
                                this.mWakeLockManager.releaseWakeLock("BLE_CONN");
                            }
                            // Retry trace: doGattObjectTry adds one before calling back, so counts
                            // 0 through 4 each queue a retry one second later. When a failure sees
                            // 5, retries stop and the count returns to 0, so at most five retries
                            // follow the first failure.
                            int gattObjectTryCnt = dataSet.getGattObjectTryCnt();
                            if (gattObjectTryCnt < LE_CONNECTION_RETRY_MAX_CNT) {
                                DLog.v_service(TAG, "Sending 1 second Delayed intent for for gatt object binding count is " + gattObjectTryCnt);
                                Message msgToBindGattObject = Message.obtain();
                                msgToBindGattObject.obj = device;
                                msgToBindGattObject.what = MSG_GATT_SERVICE_BINDING;
                                this.mWorkerHandler.removeMessages(MSG_GATT_SERVICE_BINDING, msgToBindGattObject.obj);
                                if (this.mWorkerHandler.sendMessageDelayed(msgToBindGattObject, GATT_BINDING_SERVICE_DELAY)) {
                                    DLog.d_service(TAG, "Sending 1 second Delayed timer for Gatt oject binding is ok ");
                                } else {
                                    DLog.w_service(TAG, "Sending 1 second Delayed timer for Gatt oject binding is Failed");
                                }
                            } else {
                                DLog.w_service(TAG, "LE connection retry count exceed, stop retry ");
                                dataSet.setGattObjectTryCnt(0);
                                updateDataSet(device.getAddress(), dataSet);
                            }
                        }
                    } else {
                        DLog.k_service(TAG, "[BLE] RequestLEconnectionGearStaticType : MAX count!.so stop AC ");
                    }
                } else {
                    DLog.w_service(TAG, "BR/EDR is connecting..retrun LE Connection Reqeust");
                }
            }
        }
    }

    /**
     * Applies the fast scan pair now and queues MSG_LE_SCAN_PARAMETER one minute later, replacing
     * any pending switch for this device. It holds BLE_SCAN for the same minute.
     */
    private void setLEScanParameters(BluetoothDevice device) {
        Message msg = Message.obtain();
        msg.obj = device;
        msg.what = MSG_LE_SCAN_PARAMETER;
        this.mWorkerHandler.removeMessages(MSG_LE_SCAN_PARAMETER, msg.obj);
        DLog.d_service(TAG, "setLEScanParameters: setConnectionScanParameter() fast scan values");
        this.mWearableState.setConnectionScanParameter(FAST_LE_SCAN_INTERVAL, FAST_LE_SCAN_WINDOW);
        if (this.mWorkerHandler.sendMessageDelayed(msg, SLOW_LE_SCAN_TIMER)) {
            DLog.d_service(TAG, "Sending 1 minute Delayed timer for setting slow scan parameters");
        } else {
            DLog.w_service(TAG, "Fail to Send 1 minute Delayed timer for setting slow scan parameters");
        }
        DLog.v_service(TAG, "wake start for slow le scan...");
        this.mWakeLockManager.acquireWakeLock("BLE_SCAN", SLOW_LE_SCAN_TIMER);
    }

    /**
     * Handler step for MSG_GATT_SERVICE_BINDING. It increments the GATT retry count before
     * retrying, so connectLEDevice sees the new count if this attempt also fails.
     */
    private void doGattObjectTry(BluetoothDevice device) {
        if (device == null) {
            DLog.w_service(TAG, "Device is NULL");
            return;
        }
        AutoConnectSet dataSet = getDeviceSet(device.getAddress());
        if (dataSet == null) {
            DLog.w_service(TAG, "doGattObjectTry - deviceSet is null");
            return;
        }
        int tmpCount = dataSet.getGattObjectTryCnt() + 1;
        dataSet.setGattObjectTryCnt(tmpCount);
        updateDataSet(device.getAddress(), dataSet);
        DLog.d_service(TAG, "Gatt object binding trial count is " + tmpCount);
        if (12 == getBondState(device)) {
            connectLEDevice(device);
        }
    }

    /**
     * Handles loss of the BR/EDR link for a paired device. Before the reason is examined, it
     * resets the LE-scan recovery count, stops the BLE service and clears the BR/EDR connecting
     * flag, so these happen even when it returns false. It returns true only when the adapter is
     * on and the device is listed and bonded, after starting auto connection and, if preferred and
     * idle, SCS.
     */
    private boolean checkAutoConnectStateBREDR(int reason, BluetoothDevice device) {
        DLog.d_service(TAG, "checkAutoConnectStateBREDR");
        if (device == null) {
            DLog.w_service(TAG, "device is null ");
            return false;
        } else if (BluetoothUtil.isPaired(device.getAddress())) {
            boolean isConnectedBoolean = this.mWearableState.isConnectedDeviceAddr(device.getAddress());
            boolean isSCS = this.mWearableState.isScsPreference(device.getAddress());
            DLog.d_service(TAG, "SPP status : " + this.mWearableState.getServiceState(device, Event.ServiceType.SPP).toString());
            if (this.mWearableState.isSupportLEScanAC(device.getAddress())) {
                AutoConnectSet dataSet = getDeviceSet(device.getAddress());
                if (dataSet != null) {
                    dataSet.setRecoveryTryCnt(0);
                    DLog.d_service(TAG, "setFindLEDeviceTryCnt init ");
                }
            }
            BLEManager.getInstance(this.mContext, this.mConnectionManager).stopBLEService(true);
            this.mWearableState.setBREDRConnectingFlag(device, false);
            DLog.v_service(TAG, "ACL_DISCONNECT, set BREDR flag to flase");
            switch (reason) {
                case AUTH_FAIL:
                case USER_REMOVED_BOND:
                    DLog.w_service(TAG, "USER_REMOVED_BOND or AUTH_FAIL - Do nothing");
                    return false;
                // A local disconnect of a device no longer in the connected list ends here. A
                // device still listed is handled like a remote disconnect.
                case LOCAL_USER_DISCONNECTION:
                    if (!isConnectedBoolean) {
                        DLog.k_service(TAG, "BR/EDR link Local Disconnect & HM requested.");
                        return false;
                    }
                    // falls through
                case REMOTE_USER_DISCONNECTION:
                    // With the GSIM count at its maximum, the SPP recovery count is reset.
                    // checkGSIMCount may also start the BLE service with its log or reset command.
                    if (!checkGSIMCount(device.getAddress())) {
                        DLog.d_service(TAG, "REMOTE_USER_DISCONNECTION and MAX count. Reset spp recovery count.");
                        this.mGSIMManager.initGSIMSppRecoveryTryCnt(device.getAddress());
                    }
                    break;
                default:
                    break;
            }
            // Checked after the reason switch, so with the adapter off the resets above still
            // happen.
            if (this.mBluetoothAdapter == null || this.mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
                DLog.w_service(TAG, "Bluetooth OFF state or object is null ");
                return false;
            } else if (isConnectedBoolean) {
                if (12 != getBondState(device)) {
                    DLog.w_service(TAG, "it is not BONDED device.");
                    return false;
                }
                DLog.d_service(TAG, "BR/EDR disconnected & AC condition");
                startAutoConnection(device);
                if (isSCS && !isEnableSCSServiceState(device)) {
                    DLog.d_service(TAG, "SCS is also AC condition. do it");
                    connectSCS(device);
                }
                return true;
            } else {
                DLog.d_service(TAG, "BR/EDR link Local Disconnect & HM requested.");
                return false;
            }
        } else {
            DLog.d_service(TAG, "it is not paired device. so return false");
            return false;
        }
    }

    /**
     * Runs after the host itself dropped the LE link: the BLE service is stopped and the
     * auto-connect flag cleared. For a listed device, the SCS state picks the next step.
     * Connected, logged-out or connecting SCS is cancelled with the remote flag set. Disconnecting
     * SCS only sets the flag. Any other state clears the flag and connects all BT profiles after
     * LE_DISCONNECT_DELAY_TIME.
     */
    private void AfterDisconnectLEfromLocal(BluetoothDevice device) {
        DLog.d_service(TAG, "AfterDisconnectLEfromLocal");
        // Stopped before the null checks, so even a call without a device stops the service.
        BLEManager.getInstance(this.mContext, this.mConnectionManager).stopBLEService(true);
        if (device == null) {
            DLog.w_service(TAG, "AfterDisconnectLEfromLocal : device is null");
            return;
        }
        AutoConnectSet dataSet = getDeviceSet(device.getAddress());
        if (dataSet == null) {
            DLog.w_service(TAG, "AfterDisconnectLEfromLocal : deviceSet is null");
            return;
        }
        dataSet.setAutoConnectionFlag(false);
        updateDataSet(device.getAddress(), dataSet);
        if (this.mWearableState.isConnectedDeviceAddr(device.getAddress())) {
            updateDataSet(device.getAddress(), dataSet);
            // Recorded with the GSIM manager before SCS is examined, so every path for a listed
            // device records it.
            this.mGSIMManager.addSPPRetryFirstCntOnly(device.getAddress());
            if (isSCSServiceConnected(device)) {
                dataSet.setRemoteFlag(true);
                updateDataSet(device.getAddress(), dataSet);
                DLog.d_service(TAG, "AfterDisconnectLEfromLocal : SCS state is in Connected state. Disconnect SCS ");
                disconnectSCS(device);
                return;
            }
            Event.ServiceState SCSState = this.mWearableState.getServiceState(device, Event.ServiceType.SCS);
            if (SCSState.equals(Event.ServiceState.CONNECTING)) {
                dataSet.setRemoteFlag(true);
                updateDataSet(device.getAddress(), dataSet);
                DLog.d_service(TAG, "AfterDisconnectLEfromLocal : SCS state is  in Connecting/Uknown state. Disconnect SCS ");
                disconnectSCS(device);
                return;
            } else if (SCSState.equals(Event.ServiceState.DISCONNECTING)) {
                DLog.d_service(TAG, "AfterDisconnectLEfromLocal : SCS state is  in disConnecting. set remote flag to  true");
                dataSet.setRemoteFlag(true);
                updateDataSet(device.getAddress(), dataSet);
                return;
            } else {
                dataSet.setRemoteFlag(false);
                updateDataSet(device.getAddress(), dataSet);
                new Handler(this.mConnectionManager.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SCSLEAutoConnectHandler.this.mConnectionManager.getConnectionController().connectAllBTProfile(device);
                        DLog.d_service(SCSLEAutoConnectHandler.TAG, "AfterDisconnectLEfromLocal : SCS state is not in Connected state. ConnectAllBT ");
                    }
                }, LE_DISCONNECT_DELAY_TIME);
                // The wake lock spans the delay, keeping the device awake until the posted connect
                // runs.
                this.mWakeLockManager.acquireWakeLock("BLE_CONN", LE_DISCONNECT_DELAY_TIME);
                return;
            }
        }
        DLog.w_service(TAG, "device address is not available");
    }

    /**
     * Handles loss of the LE link for a paired device while the adapter is neither off nor turning
     * off. The action depends on the reason, and it returns true only when it restarts auto
     * connection.
     */
    private boolean checkAutoConnectStateLE(int reason, BluetoothDevice device) {
        DLog.d_service(TAG, "checkAutoConnectStateLE");
        boolean ret = false;
        if (device == null) {
            DLog.w_service(TAG, "checkAutoConnectStateLE : device is null");
            return false;
        } else if (BluetoothUtil.isPaired(device.getAddress())) {
            if (BluetoothAdapter.getDefaultAdapter().getState() != BluetoothAdapter.STATE_TURNING_OFF && BluetoothAdapter.getDefaultAdapter().getState() != BluetoothAdapter.STATE_OFF) {
                BluetoothGatt btGatt;
                // The GATT link is disconnected only when the reason is neither
                // CONN_FAILED_TO_BE_EASTABLISHED nor LOCAL_USER_DISCONNECTION and the device has
                // separate LE and BR addresses.
                if (!(reason == CONN_FAILED_TO_BE_EASTABLISHED || reason == LOCAL_USER_DISCONNECTION || !this.mWearableState.isSeparatedLEaddrFromBR(device.getAddress()))) {
                    DLog.d_service(TAG, " checkAutoConnectStateLE - get gatt object");
                    btGatt = getBLEGattInstance(device.getAddress());
                    if (btGatt != null) {
                        DLog.d_service(TAG, " checkAutoConnectStateLE - call btGatt.disconnect()");
                        try {
                            btGatt.disconnect();
                        } catch (Exception e) {
                            DLog.w_service(TAG, "checkAutoConnectStateLE() - " + e.getMessage());
                        }
                    }
                }
                // While the GSIM gear reset count applies, every reason is handled as a local
                // disconnect, which sends control to AfterDisconnectLEfromLocal.
                if (this.mGSIMManager.isGearResetCnt(device.getAddress())) {
                    DLog.w_service(TAG, "GM can't expect reason. because gear do recovery when gear received reset cmd");
                    reason = LOCAL_USER_DISCONNECTION;
                }
                switch (reason) {
                    // An accept timeout triggers a radio off/on, unless the adapter is missing.
                    // runBluetoothStateOffOn may refresh auto connection instead when a headset is
                    // connected.
                    case CONNECTION_ACCEPT_TIME_OUT_EXCEEDED:
                        DLog.w_service(TAG, "CONNECTION_ACCEPT_TIME_OUT_EXCEEDED = do runBluetoothStateOffOn");
                        if (this.mBluetoothAdapter == null) {
                            DLog.w_service(TAG, "BluetoothAdapter instance is null..BT Off/On fail" + device);
                            break;
                        }
                        runBluetoothStateOffOn(device);
                        break;
                    case LOCAL_USER_DISCONNECTION:
                        DLog.d_service(TAG, "LOCAL_USER_DISCONNECTION..request SPP & HFP Connection");
                        AfterDisconnectLEfromLocal(device);
                        break;
                    case CONN_FAILED_TO_BE_EASTABLISHED:
                        DLog.w_service(TAG, "CONN_FAILED_TO_BE_EASTABLISHED - Do nothing");
                        break;
                    case USER_REMOVED_BOND:
                        DLog.w_service(TAG, "USER_REMOVED_BOND - Do nothing");
                        break;
                    // Any other reason retries the LE connect, but only for a listed, bonded
                    // device with a set and only while SPP is not connected. The auto-connect flag
                    // is cleared before startAutoConnection.
                    default:
                        DLog.d_service(TAG, "it is not expected reason  -" + reason);
                        DLog.d_service(TAG, "we need to LE connect again");
                        if (device != null && this.mWearableState.isConnectedDeviceAddr(device.getAddress())) {
                            if (12 == getBondState(device)) {
                                AutoConnectSet dataSet = getDeviceSet(device.getAddress());
                                if (dataSet == null) {
                                    DLog.w_service(TAG, "checkLowLevelDisconnection : deviceSet is null");
                                    break;
                                } else if (!this.mWearableState.isConnected(device, Event.ServiceType.SPP)) {
                                    dataSet.setAutoConnectionFlag(false);
                                    updateDataSet(device.getAddress(), dataSet);
                                    startAutoConnection(device);
                                    ret = true;
                                    break;
                                }
                                DLog.w_service(TAG, "BR/EDR was connected so return");
                                break;
                            }
                            DLog.w_service(TAG, "device address is not available");
                            break;
                        }
                }
                return ret;
            }
            DLog.w_service(TAG, "btAdapter state is STATE_TURNING_OFF or STATE_OFF. so return false.");
            return false;
        } else {
            DLog.d_service(TAG, "it is not paired device. so return false");
            return false;
        }
    }

    /**
     * Entry point for ACL disconnects. For link type 2 the reason is saved for the toast logic
     * before the set check, so it is kept even for devices without a set. Link type 1 goes to the
     * BR/EDR checker and 2 to the LE checker; any other type is only logged.
     */
    private void checkLowLevelDisconnection(BluetoothDevice device, int reason, int linkType) {
        if (device == null) {
            DLog.w_service(TAG, "Device is NULL");
            return;
        }
        DLog.k_service(TAG, "ACTION_ACL_DISCONNECTED, reason is " + reason + " linktype is " + linkType);
        if (2 == linkType) {
            this.mTempReason = reason;
        }
        if (getDeviceSet(device.getAddress()) == null) {
            DLog.w_service(TAG, "checkLowLevelDisconnection : deviceSet is null");
        } else if (1 == linkType) {
            if (checkAutoConnectStateBREDR(reason, device)) {
                DLog.k_service(TAG, "AutoConnection is started (LE)");
            }
        } else if (2 == linkType) {
            if (checkAutoConnectStateLE(reason, device)) {
                DLog.k_service(TAG, "AutoConnection is started (SPP)");
            }
        } else {
            DLog.w_service(TAG, "Auto Connection is not working as suitable ACL_DISCONNECT reason");
        }
    }

    /**
     * Starts a radio reset, unless another HFP headset is connected; then counters and flags are
     * refreshed and an LE connect is tried instead. The flag is raised before shutdown so the
     * STATE_OFF event re-enables the adapter. If the factory shutdown throws, disable() is used;
     * if that throws too, the flag stays set.
     */
    private void runBluetoothStateOffOn(BluetoothDevice device) {
        if (this.mBluetoothAdapter == null) {
            return;
        }
        if (isOtherHFPdeviceConnected()) {
            refreshAutoConnection(device);
            return;
        }
        this.mTryAutoBTEnable = true;
        DLog.d_service(TAG, "[RECOVERY] runBluetoothStateOffOn is running");
        try {
            DLog.d_service(TAG, "BT shutdown - BluetoothAdapter");
            BluetoothAdapterFactory.get().shutdown(this.mBluetoothAdapter);
        } catch (Exception e) {
            DLog.w_service(TAG, "BT disable - BluetoothAdapter");
            try {
                this.mBluetoothAdapter.disable();
            } catch (Exception e2) {
                DLog.w_service(TAG, "runBluetoothStateOffOn() - " + e2.getMessage());
            }
        }
    }

    /**
     * Asks the HFP profile handler whether a headset is connected; returns false when no HFP
     * handler is registered.
     */
    private boolean isOtherHFPdeviceConnected() {
        HFPHandler hfpHandler = (HFPHandler) this.mConnectionManager.getServiceController().getProfileHandler(Event.ServiceType.HFP.name());
        boolean HFPDeviceConnected = false;
        if (hfpHandler != null) {
            HFPDeviceConnected = hfpHandler.isConnectedHeadsetDevice();
        }
        DLog.d_service(TAG, "isOtherHFPdeviceConnected - " + HFPDeviceConnected);
        return HFPDeviceConnected;
    }

    /**
     * For a bonded device, it requests resets of the SPP and GSIM retry counters and clears the
     * BR/EDR connecting flag. It also clears the set's found flag, RSSI checker state and
     * auto-connect flag, then starts an LE connect from that clean state.
     */
    private void refreshAutoConnection(BluetoothDevice device) {
        if (device != null && 12 == getBondState(device)) {
            initRetryCnt(device);
            initGSIMRetryCnt(device);
            DLog.v_service(TAG, "unset BR/EDR and AC flag ");
            this.mWearableState.setBREDRConnectingFlag(device, false);
            AutoConnectSet acSet = getDeviceSet(device.getAddress());
            if (acSet != null) {
                acSet.setIsFoundDevice(false);
                acSet.setRSSICheckerState(0);
                acSet.setAutoConnectionFlag(false);
                updateDataSet(device.getAddress(), acSet);
            }
            DLog.d_service(TAG, "BluetoothStateChange - call connectLEDevice");
            connectLEDevice(device);
        }
    }

    /**
     * Starts an LE connect only for a bonded device in the connected list; any other device is
     * ignored.
     */
    private void startAutoConnection(BluetoothDevice device) {
        if (device == null) {
            DLog.w_service(TAG, "device is NULL");
        } else if (this.mWearableState == null) {
            DLog.w_service(TAG, "startAutoConnection - WearableState is null");
        } else if (this.mWearableState.isConnectedDeviceAddr(device.getAddress())) {
            if (12 == getBondState(device)) {
                connectLEDevice(device);
            }
        } else {
            DLog.w_service(TAG, "device address is not available");
        }
    }

    /**
     * 10 and 12 are BluetoothAdapter.STATE_OFF and STATE_ON. At STATE_OFF, a pending self-started
     * reset turns the adapter back on, and SCS is requested if preferred and idle. At STATE_ON,
     * auto connection is refreshed, which needs a bonded device. Other states such as turning on
     * or off are ignored.
     */
    private void processBluetoothStateChange(BluetoothDevice device, int bluetoothAdapterState) {
        if (10 == bluetoothAdapterState) {
            DLog.v_service(TAG, "BlueTooth State is set OFF : " + this.mTryAutoBTEnable);
            if (this.mTryAutoBTEnable) {
                DLog.d_service(TAG, "Let replace Bluetooth STATE-OFF with STATE-ON (STATE-OFF -> STATE-ON)");
                this.mTryAutoBTEnable = false;
                try {
                    this.mBluetoothAdapter.enable();
                } catch (Exception e) {
                    DLog.d_service(TAG, "processBluetoothStateChange() - " + e.getMessage());
                }
            }
            if (device != null) {
                DLog.v_service(TAG, "go to the SCS connection logic");
                if (this.mWearableState.isScsPreference(device.getAddress())) {
                    DLog.d_service(TAG, "SCS preference is true. try to Connect SCS for device  " + device.getAddress());
                    if (!isEnableSCSServiceState(device)) {
                        connectSCS(device);
                        return;
                    }
                    DLog.d_service(TAG, "SCS is in enabling state already.   " + device.getAddress());
                    return;
                }
                DLog.d_service(TAG, "SCS preference is false. Dont Connect SCS for device  " + device.getAddress());
            }
        } else if (12 == bluetoothAdapterState) {
            DLog.d_service(TAG, "change BlueTooth State(STATE-ON)");
            refreshAutoConnection(device);
        }
    }

    /**
     * Scan hit handler. Only the first result while the scan runs leads to a connect, because
     * connectLEdeviceAfterLEScan stops the scan and later hits find it stopped. The RSSI is only
     * logged.
     */
    private void foundGearDevice(BluetoothDevice device, int rssi) {
        if (device == null) {
            DLog.w_service(TAG, "foundGearDevice - device instance is NULL");
        } else if (this.mBleScanManager.isLEScanRunning()) {
            DLog.k_service(TAG, "foundGearDevice - " + getDeviceName(device) + "'s rssi : " + rssi);
            connectLEdeviceAfterLEScan(device);
        } else {
            DLog.w_service(TAG, "foundGearDevice - device already found ");
        }
    }

    /**
     * Scan failure trace: with a count of 0 to 4, a restart is queued one second out under a
     * BLE_SCAN wake lock, and restartFindGearDeviceViaBLE raises the count before rescanning. When
     * a failure finds the count at 5, it clears the auto-connect flag, resets the count, stops the
     * scan and drops pending restarts. The error code is only logged.
     */
    private void handleLEscanFailEvent(BluetoothDevice device, int errorCode) {
        if (device == null) {
            DLog.w_service(TAG, "handleLEscanFailEvent - device instance is NULL");
            return;
        }
        DLog.k_service(TAG, "handleLEscanFailEvent - errorcode : " + errorCode + " name :" + getDeviceName(device));
        AutoConnectSet dataSet = getDeviceSet(device.getAddress());
        if (dataSet == null) {
            DLog.w_service(TAG, "handleLEscanFailEvent - deviceSet is null");
            return;
        }
        int tryCnt = dataSet.getBLEScanFailRetryCnt();
        if (tryCnt < LE_SCAN_FAIL_RETRY_MAX_CNT) {
            DLog.d_service(TAG, "handleLEscanFailEvent - FindLEDeviceAfterScanFailTryCnt : " + tryCnt);
            Message restartMsg = new Message();
            restartMsg.what = MSG_FIND_GEAR_RESTART;
            restartMsg.obj = device;
            this.mWorkerHandler.sendMessageDelayed(restartMsg, LE_SCAN_DELAY_TIME);
            this.mWakeLockManager.acquireWakeLock("BLE_SCAN", LE_SCAN_DELAY_TIME);
            return;
        }
        DLog.d_service(TAG, "handleLEscanFailEvent - FindLEDeviceAfterScanFailTryCnt : MAX, do nothing ");
        dataSet.setAutoConnectionFlag(false);
        dataSet.setBLEScanFailRetryCnt(0);
        updateDataSet(device.getAddress(), dataSet);
        this.mBleScanManager.stopLEScan();
        this.mWorkerHandler.removeMessages(MSG_FIND_GEAR_RESTART);
    }

    /**
     * Raises the failure count, stops the current scan and starts a new one. It expects a non-null
     * device, which the worker handler's checks provide.
     */
    private void restartFindGearDeviceViaBLE(BluetoothDevice device) {
        DLog.d_service(TAG, "restartFindGearDeviceViaBLE  - retry LE scan, because scan fail");
        increaseBLEScanFailRetryCnt(device.getAddress());
        this.mBleScanManager.stopLEScan();
        FindGearDeviceViaBLE(device);
    }

    /**
     * Stops the scan, marks the device found, clears the auto-connect flag that
     * FindGearDeviceViaBLE set and resets the failure count. It then calls connectLEDevice, which
     * now takes its connect branch because the found flag is set.
     */
    private void connectLEdeviceAfterLEScan(BluetoothDevice device) {
        DLog.k_service(TAG, "connectLEdeviceAfterLEScan - start connectLEDevice");
        this.mBleScanManager.stopLEScan();
        AutoConnectSet dataSet = getDeviceSet(device.getAddress());
        if (dataSet == null) {
            DLog.w_service(TAG, "stopAutoConnection : deviceSet is null");
            return;
        }
        dataSet.setIsFoundDevice(true);
        dataSet.setAutoConnectionFlag(false);
        dataSet.setBLEScanFailRetryCnt(0);
        updateDataSet(device.getAddress(), dataSet);
        connectLEDevice(device);
    }

    /**
     * Drops the LE link through the stored GATT object; the object stays in the set. When the GSIM
     * manager wants to wait for a server response, the BLE service stops only after
     * WAITTING_TINE_FOR_BLE_SERVER_DATA_RECEIVED, and the wake lock covers that wait.
     */
    protected synchronized void disconnectBLEDevice(BluetoothDevice device) throws DeadObjectException {
        DLog.d_service(TAG, "disconnectBLEDevice");
        if (device == null) {
            DLog.d_service(TAG, "device is null");
        } else {
            if (this.mGSIMManager.isNeedWait4ServerResp(device.getAddress())) {
                this.mWakeLockManager.acquireWakeLock("BLE_CONN", WAITTING_TINE_FOR_BLE_SERVER_DATA_RECEIVED);
                BLEManager.getInstance(this.mContext, this.mConnectionManager).stopBLEServiceDelayed(WAITTING_TINE_FOR_BLE_SERVER_DATA_RECEIVED);
            }
            DLog.v_service(TAG, "disconnectBLEDevice to connect AG");
            BluetoothGatt btGatt = getBLEGattInstance(device.getAddress());
            if (btGatt != null) {
                DLog.d_service(TAG, "call disconnect LE");
                try {
                    btGatt.disconnect();
                } catch (Exception e) {
                    DLog.d_service(TAG, "disconnectBLEDevice() - " + e.getMessage());
                }
            }
        }
    }

    /**
     * Stops a running attempt for a known device. If asked, it removes the device's pending
     * MSG_WAIT_AUTOCONNECT_SERVICE even when no attempt is running. The rest happens only if the
     * auto-connect flag is set. The flag is cleared, then either a running LE scan is stopped for
     * an LE-scan device, or the LE link is dropped, BLE_CONN released and, on Lollipop+, the
     * default scan pair restored.
     */
    private void stopAutoConnection(BluetoothDevice device, boolean removeMessage) {
        if (device == null || !this.mWearableState.isUsedDevice(device.getAddress())) {
            DLog.w_service(TAG, "device address is not available");
            return;
        }
        DLog.d_service(TAG, "stop Autoconnection process");
        if (removeMessage) {
            this.mWorkerHandler.removeMessages(MSG_WAIT_AUTOCONNECT_SERVICE, device);
            DLog.d_service(TAG, "remove delayed AC handler");
        }
        String deviceMacStr = device.getAddress();
        AutoConnectSet dataSet = getDeviceSet(deviceMacStr);
        if (dataSet == null) {
            DLog.w_service(TAG, "stopAutoConnection : deviceSet is null");
        } else if (dataSet.getAutoConnectionFlag()) {
            dataSet.setAutoConnectionFlag(false);
            updateDataSet(deviceMacStr, dataSet);
            if (this.mWearableState.isSupportLEScanAC(device.getAddress()) && this.mBleScanManager.isLEScanRunning()) {
                DLog.d_service(TAG, "BLE scan logic - StopLEScan");
                this.mBleScanManager.stopLEScan();
                this.mWakeLockManager.releaseWakeLock("BLE_SCAN");
                return;
            }
            try {
                DLog.d_service(TAG, "BLE connection logic - disconnectBLEDevice");
                disconnectBLEDevice(device);
                this.mWakeLockManager.releaseWakeLock("BLE_CONN");
                if (isAndroidVersionLpOrMore()) {
                    DLog.v_service(TAG, "handleMessages: setConnectionScanParameter() defalut scan values");
                    Message msg = Message.obtain();
                    msg.obj = device;
                    msg.what = MSG_DEFAULT_LE_SCAN_PARAMETER;
                    this.mWorkerHandler.removeMessages(MSG_LE_SCAN_PARAMETER, msg.obj);
                    this.mWearableState.setConnectionScanParameter(DEFAULT_LE_SCAN_INTERVAL, DEFAULT_LE_SCAN_WINDOW);
                }
            } catch (DeadObjectException e2) {
                e2.printStackTrace();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    }

    /**
     * True only when the service state equals CONNECTING; the states are compared by their string
     * form.
     */
    private boolean isConnectingServiceState(BluetoothDevice device, Event.ServiceType type) {
        if (device == null) {
            DLog.w_service(TAG, "isConnectingServiceState - device is null");
            return false;
        }
        Event.ServiceState state = this.mWearableState.getServiceState(device, type);
        DLog.d_service(TAG, "Current State(is connecting...?) - " + type.toString() + " : " + state.toString());
        return state.toString().equals(Event.ServiceState.CONNECTING.toString());
    }

    private boolean isBREDRConnectingState(BluetoothDevice device) {
        return this.mWearableState.isBREDRConnecting(device);
    }

    /**
     * For a listed device, it disconnects every profile and queues MSG_WAIT_AUTOCONNECT_SERVICE
     * ten seconds later, replacing an earlier one. A BLE_CONN wake lock of the same length covers
     * the wait, and the handler then restarts auto connection and SCS.
     */
    private synchronized void processRecovery(BluetoothDevice device) {
        if (device == null) {
            DLog.w_service(TAG, "processRecovery - device is null");
        } else if (this.mWearableState.isConnectedDeviceAddr(device.getAddress())) {
            disconnectAllProfile(device);
            Message msg = Message.obtain();
            msg.obj = device;
            msg.what = MSG_WAIT_AUTOCONNECT_SERVICE;
            this.mWorkerHandler.removeMessages(MSG_WAIT_AUTOCONNECT_SERVICE, msg.obj);
            if (this.mWorkerHandler.sendMessageDelayed(msg, WAITTING_TINE_FOR_DISCONNECT_CALL)) {
                DLog.d_service(TAG, "Sending 10 second Delayed timer for LE connection");
            }
            DLog.v_service(TAG, "wake start...");
            this.mWakeLockManager.acquireWakeLock("BLE_CONN", WAITTING_TINE_FOR_DISCONNECT_CALL);
        } else {
            DLog.w_service(TAG, "processRecovery : this device is not connected previously");
        }
    }

    /**
     * Asks the connection manager to connect the SCS service for the device with a CMD_CONNECT
     * command bundle.
     */
    private void connectSCS(BluetoothDevice device) {
        if (device == null) {
            DLog.w_service(TAG, "connect SCS device is null");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, DeviceConverter.convertToItemBundle(device));
        bundle.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, Event.ServiceType.SCS.name());
        DLog.d_service(TAG, "connection with SCS");
        this.mConnectionManager.requestCommand(CMCommand.CMD_CONNECT, bundle);
    }

    /**
     * Same bundle as connectSCS, but sent as CMD_CANCEL.
     */
    private void disconnectSCS(BluetoothDevice device) {
        if (device == null) {
            DLog.w_service(TAG, "disconnect SCS device is null");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, DeviceConverter.convertToItemBundle(device));
        bundle.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, Event.ServiceType.SCS.name());
        DLog.d_service(TAG, "disconnection with SCS");
        this.mConnectionManager.requestCommand(CMCommand.CMD_CANCEL, bundle);
    }

    /**
     * Counts LOGGED_OUT as active along with CONNECTED and CONNECTING, so callers skip a new SCS
     * request in any of these states.
     */
    private boolean isEnableSCSServiceState(BluetoothDevice device) {
        Event.ServiceState SCSState = this.mWearableState.getServiceState(device, Event.ServiceType.SCS);
        if (SCSState.equals(Event.ServiceState.CONNECTED) || SCSState.equals(Event.ServiceState.CONNECTING) || SCSState.equals(Event.ServiceState.LOGGED_OUT)) {
            DLog.d_service(TAG, "SCS Service State is " + SCSState);
            return true;
        }
        return false;
    }

    /**
     * Like isEnableSCSServiceState but without CONNECTING, because AfterDisconnectLEfromLocal
     * handles CONNECTING separately.
     */
    private boolean isSCSServiceConnected(BluetoothDevice device) {
        Event.ServiceState SCSState = this.mWearableState.getServiceState(device, Event.ServiceType.SCS);
        if (SCSState.equals(Event.ServiceState.CONNECTED) || SCSState.equals(Event.ServiceState.LOGGED_OUT)) {
            DLog.d_service(TAG, "SCS Service State is " + SCSState);
            return true;
        }
        return false;
    }

    /**
     * Reads the GATT object through mWearableState.getACDeviceSet. A null address or a missing set
     * gives null.
     */
    private BluetoothGatt getBLEGattInstance(String deviceMacStr) {
        if (deviceMacStr == null) {
            return null;
        }
        AutoConnectSet dataSet = this.mWearableState.getACDeviceSet(deviceMacStr);
        if (dataSet != null) {
            return dataSet.getBluetoothGatt();
        }
        DLog.w_service(TAG, "deviceSet is null!!");
        return null;
    }

    /**
     * Dispatcher for auto-connect commands: the bundle's step string selects one handler, and the
     * other extras carry its arguments. The bundle must include the step; an unknown step is
     * ignored.
     */
    @Override
    public void sendCommandMessage(BluetoothDevice device, Bundle bundle) {
        DLog.v_service(TAG, "enter sendCommandMessage working method");
        String step = bundle.getString(CMKey.AUTO_CONNECTION_STRING_STEP);
        if (step.equals("ACTION_ACL_DISCONNECTED")) {
            DLog.k_service(TAG, "CMD_AUTO_CONNECT : ACTION_ACL_DISCONNECTED");
            // Reason and link type are read using the platform extra names supplied by the
            // factory.
            checkLowLevelDisconnection(device, bundle.getInt(BluetoothDeviceFactory.get().getExtraDisconnectionReason()), bundle.getInt(BluetoothDeviceFactory.get().getExtraLinkType()));
        } else if (step.equals("MSG_GATT_CONNECTION_STATE_CHANGE")) {
            DLog.k_service(TAG, "CMD_AUTO_CONNECT : MSG_GATT_CONNECTION_STATE_CHANGE");
            processConnectionStateChangeResponse(device, bundle.getInt(CMKey.AUTO_CONNECTION_INT_GATT_STATE), bundle.getInt(CMKey.AUTO_CONNECTION_INT_GATT_NEWSTATE));
        } else if (step.equals("MSG_MONITOR_RSSI")) {
            DLog.k_service(TAG, "CMD_AUTO_CONNECT : MSG_MONITOR_RSSI");
            checkMonitorForRssi(device, bundle.getInt(CMKey.AUTO_CONNECTION_INT_MONITOR_RSSI));
        } else if (step.equals("ACTION_STATE_CHANGED")) {
            DLog.k_service(TAG, "CMD_AUTO_CONNECT : ACTION_STATE_CHANGED");
            processBluetoothStateChange(device, bundle.getInt(CMKey.BUNDLE_CMKEY_INT_BLUETOOTHADAPTER_STATE));
        } else if (step.equals("MSG_FOUND_DEVICE")) {
            DLog.k_service(TAG, "CMD_AUTO_CONNECT : MSG_FOUND_DEVICE");
            foundGearDevice(device, bundle.getInt(CMKey.AUTO_CONNECTION_INT_MONITOR_RSSI));
        } else if (step.equals("MSG_LE_SCAN_FAIL_CALLBACK")) {
            DLog.k_service(TAG, "CMD_AUTO_CONNECT : MSG_LE_SCAN_FAIL_CALLBACK");
            handleLEscanFailEvent(device, bundle.getInt(CMKey.BUNDLE_CMKEY_STRING_ERRORCODE));
        } else if (step.equals("REQUEST_RECOVERY")) {
            DLog.d_service(TAG, "CMD_AUTO_CONNECT : REQUEST_RECOVERY");
            // Recovery needs the set because its stored RSSI checker state decides between a radio
            // reset and a plain reconnect.
            if (device == null) {
                DLog.w_service(TAG, "sendCommandMessage : Bluetooth device is null");
                return;
            }
            AutoConnectSet dataSet = getDeviceSet(device.getAddress());
            if (dataSet == null) {
                DLog.w_service(TAG, "sendCommandMessage : deviceSet is null");
            } else {
                handleLEConnectionBasedRecovery(dataSet, device);
            }
        } else if (step.equals("HFP_CONNECTION_FAIL")) {
            DLog.d_service(TAG, "CMD_AUTO_CONNECT : HFP_CONNECTION_FAIL");
            // Auto connection starts 100 ms later on the main looper rather than inline.
            new Handler(this.mConnectionManager.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    DLog.d_service(SCSLEAutoConnectHandler.TAG, "CMD_AUTO_CONNECT : start auto connect after HFP Connection Fail");
                    SCSLEAutoConnectHandler.this.startAutoConnection(device);
                }
            }, 100);
        } else if (step.equals("RESTART_AUTO_CONNECT")) {
            DLog.d_service(TAG, "CMD_AUTO_CONNECT : RESTART_AUTO_CONNECT");
            restartAutoConnection(device);
        } else if (step.equals("STOP_AUTO_CONNECTION")) {
            DLog.d_service(TAG, "CMD_AUTO_CONNECT : STOP_AUTO_CONNECTION");
            // The remove-delay flag defaults to true, so a queued post-recovery reconnect is
            // cancelled unless the bundle says otherwise. removeAutoFlag then runs for the device.
            stopAutoConnection(device, bundle.getBoolean(CMKey.BUNDLE_CMKEY_BUNDLE_REMOVEDELAYMESSAGE, true));
            removeAutoFlag(device);
        } else if (step.equals("BLUETOOTH_STATE_OFF_ON")) {
            DLog.d_service(TAG, "CMD_AUTO_CONNECT : BLUETOOTH_STATE_OFF_ON");
            runBluetoothStateOffOn(device);
        }
    }

    private boolean checkState(AutoConnectSet dataSet, int status) {
        return dataSet.getRSSICheckerState() == status;
    }

    /**
     * Decides on a recovery request from the stored RSSI checker state. State 3 resets to 0,
     * toggles the radio and counts a Bluetooth reset. States 1 and 2 reset the SPP retry counters
     * and run processRecovery; state 0 also resets the GSIM counters first. Other values do
     * nothing. Example: an API 26+ connect with a GSIM count of 6 stored 3, so recovery toggles
     * the radio.
     */
    private void handleLEConnectionBasedRecovery(AutoConnectSet dataSet, BluetoothDevice device) {
        DLog.d_service(TAG, "handleLEConnectionBasedRecovery");
        if (RECOVERY_CHECK_RSSI_SECOND == dataSet.getRSSICheckerState()) {
            DLog.d_service(TAG, "Recovery : request to recovery (BT OFF/ON)");
            dataSet.setRSSICheckerState(0);
            runBluetoothStateOffOn(device);
            updateDataSet(device.getAddress(), dataSet);
            this.mGSIMManager.addBluetoothResetCnt(device.getAddress());
        } else if (checkState(dataSet, RECOVERY_NO_CHECK_RSSI) || checkState(dataSet, RECOVERY_CHECK_RSSI_FIRST)) {
            DLog.d_service(TAG, "Recovery : Skip Recovery(BT OFF/ON), Start Auto Connection ");
            updateDataSet(device.getAddress(), dataSet);
            initRetryCnt(device);
            processRecovery(device);
        } else if (checkState(dataSet, 0)) {
            DLog.d_service(TAG, "Recovery : recovery for first connection requestion..");
            initRetryCnt(device);
            initGSIMRetryCnt(device);
            processRecovery(device);
        } else {
            DLog.d_service(TAG, "Recovery : nothing to do");
        }
    }

    /**
     * Sends CMD_RECONNECT with the INIT_RECOVERY_RETRY_CNT_SPP step only when the connection
     * controller reports an SPP retry recovery for the address; otherwise nothing is reset.
     */
    private void initRetryCnt(BluetoothDevice device) {
        DLog.d_service(TAG, "initRetryCnt - INIT_RECOVERY_RETRY_CNT_SPP");
        if (device != null) {
            if (this.mConnectionManager.getConnectionController().isSppRetryRecoveried(device.getAddress())) {
                Bundle bundle = new Bundle();
                bundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, DeviceConverter.convertToItemBundle(device));
                bundle.putString(CMKey.RECONNECTION_STRING_STEP, "INIT_RECOVERY_RETRY_CNT_SPP");
                this.mConnectionManager.requestCommand(CMCommand.CMD_RECONNECT, bundle);
                return;
            }
            return;
        }
        DLog.w_service(TAG, "initRetryCnt - device is null");
    }

    /**
     * Same as initRetryCnt but with the INIT_RECOVERY_RETRY_CNT_GSIM_SPP step, gated by the same
     * check.
     */
    private void initGSIMRetryCnt(BluetoothDevice device) {
        DLog.d_service(TAG, "initGSIMRetryCnt - INIT_RECOVERY_RETRY_CNT_GSIM_SPP");
        if (device != null) {
            if (this.mConnectionManager.getConnectionController().isSppRetryRecoveried(device.getAddress())) {
                Bundle bundle = new Bundle();
                bundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, DeviceConverter.convertToItemBundle(device));
                bundle.putString(CMKey.RECONNECTION_STRING_STEP, "INIT_RECOVERY_RETRY_CNT_GSIM_SPP");
                this.mConnectionManager.requestCommand(CMCommand.CMD_RECONNECT, bundle);
                return;
            }
            return;
        }
        DLog.w_service(TAG, "initGSIMRetryCnt - device is null");
    }

    /**
     * Cancels all six kinds of delayed step, releases both wake locks and clears the singleton, so
     * the next getInstance builds a fresh handler. Per-device sets are left as they are.
     */
    @Override
    public void close() {
        if (this.mWorkerHandler != null) {
            this.mWorkerHandler.removeMessages(MSG_LE_DISCONNECT);
            this.mWorkerHandler.removeMessages(MSG_GATT_SERVICE_BINDING);
            this.mWorkerHandler.removeMessages(MSG_WAIT_AUTOCONNECT_SERVICE);
            this.mWorkerHandler.removeMessages(MSG_LE_SCAN_PARAMETER);
            this.mWorkerHandler.removeMessages(MSG_DEFAULT_LE_SCAN_PARAMETER);
            this.mWorkerHandler.removeMessages(MSG_FIND_GEAR_RESTART);
        }
        DLog.v_service(TAG, "close - release wake Lock");
        this.mWakeLockManager.releaseWakeLock("BLE_CONN");
        this.mWakeLockManager.releaseWakeLock("BLE_SCAN");
        pInstance = null;
    }
}
