/*
 * Coordinates the per-device connection of a wearable across several service types (SPP, HFP, SCS,
 * WIFIP2P and others). It turns incoming commands and connection events into profile handler
 * requests, follow-up commands and subscriber notifications. Commands arrive as CVMessages through
 * ServiceControlWorker, which runs each one on ConnectionManager's executor. Events arrive through
 * onReceivedEvent, which updates the shared WearableState, publishes to subscribers and routes
 * SPP, HFP and SCS transitions to dedicated handlers. A connect-all request moves in stages (SPP,
 * then find peer, then feature exchange, then HFP), and each stage's completion calls
 * requestWaitingConnection, which reissues the request remembered in the waiting-connection map.
 * Delayed retries and the combined all-profile notification are Runnables posted to Handlers on
 * the CM main looper.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothDeviceFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.CommonUtilFactory;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.connectionmanager.Event.ServiceState;
import com.samsung.android.hostmanager.connectionmanager.Event.ServiceType;
import com.samsung.android.hostmanager.connectionmanager.WearableState.ConnectionStep;
import com.samsung.android.hostmanager.connectionmanager.autoswitch.AutoSwitchManager;
import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.iface.CVMessage;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMCommand;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMKey;
import com.samsung.android.hostmanager.connectionmanager.receiver.ConnectionManagerNotifier;
import com.samsung.android.hostmanager.connectionmanager.recovery.AutoConnectSet;
import com.samsung.android.hostmanager.connectionmanager.recovery.RecoveryHandler;
import com.samsung.android.hostmanager.connectionmanager.recovery.StandardAutoConnectHandler;
import com.samsung.android.hostmanager.connectionmanager.util.BluetoothUtil;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.sdk.accessorymanager.SamAccessoryManager;
import com.samsung.android.sdk.accessorymanager.SamDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Registers itself with the EventHandler under CMKey.SERVICE as the ControlCallback that receives
 * service events. It extends ControlMessageHandler and receives commands through the Worker
 * returned by createWorker(). The notify, SPP retry, HFP retry and SCS find-peer tasks keep one
 * instance per device address, so removing and reposting a task replaces a pending run instead of
 * queuing a second one.
 */
public class ServiceController extends ControlMessageHandler implements ControlCallback {
    private static String TAG = "ServiceController";
    /**
     * Holds one ProfileHandler per ServiceType. initProfileHandler fills it with SPP, SCS, WIFIP2P
     * and one HFP variant, and terminateProfileHandler empties it. getProfileHandler reads from
     * this map, so every lookup returns null before initialize() and after terminate().
     */
    private HashMap<ServiceType, ProfileHandler> mProfileHandlers = null;
    private EventHandler mEventHandler = null;
    // This Handler is to send notification to others using connection information.
    private Handler mDelayedNotifyHandler = null;
    /**
     * Holds the NotifyEvent for each device address. Each instance also keeps that device's last
     * announced all-profile state in its StateMap, so reusing the instance is what lets repeated
     * CONNECTED or DISCONNECTED notifications be recognised and dropped.
     */
    private HashMap<String, NotifyEvent> mNotifyEventTask = null;

    /**
     * Caches one SPPConnectionRetryTask per address. Because the same instance is reused,
     * mSPPReconnectHandler.removeCallbacks can cancel a retry still pending from an earlier SPP
     * drop before a new one is posted.
     */
    private HashMap<String, SPPConnectionRetryTask> mSPPConnRetryTask = null;
    /**
     * Each kind of delayed action has its own Handler on the CM main looper, so removeCallbacks on
     * one handler never cancels a task of another kind, and all posted tasks run one after another
     * on that looper's thread.
     */
    private Handler mSPPReconnectHandler = null;
    private Handler mSPPDisconnectHandler = null;
    private Handler mSPPConnectHandler = null;
    private AutoSwitchManager mAutoSwitchManager = null;
    private Handler mSCSFindPeerHandler = null;
    private Handler mSPPFindPeerHandler = null;

    /**
     * Counts the SCS find-peer retries scheduled for each address. retryFindPeer reads and
     * increments it. clearRetryFindPeerTask removes the entry, so the next failure starts again at
     * zero delay.
     */
    private HashMap<String, Integer> mRetryFindPeerCounterMap = null;
    private static final long SCS_FIND_PEER_DELAY_TIME = 60000L; // 1min
    private static final long SCS_FIND_PEER_MAX_DELAY_TIME = 960000L; // 16min
    /**
     * Retry threshold used by retryFindPeer. Stored counts 0 through 3 get a growing delay and are
     * incremented. Once the count passes 3, the delay is SCS_FIND_PEER_MAX_DELAY_TIME and the
     * count is no longer changed.
     */
    private static final int SCS_FIND_PEER_MAX_RETRY_CNT = 3;

    /**
     * Caches one FindPeerTask per address, so clearRetryFindPeerTask and retryFindPeer can cancel
     * the pending instance through mSCSFindPeerHandler.
     */
    private HashMap<String, FindPeerTask> mSCSFindPeerRetryTaskMap = null;
    private HashMap<String, HFPConnectionRetryTask> mHFPConnRetryTask = null;
    /**
     * Per-address flag that limits automatic HFP reconnects after abnormal HFP drops. It is set
     * when a retry is scheduled. It is cleared when HFP connects, on the next abnormal drop, on a
     * DISCONNECTING→DISCONNECTED sequence, and when the new state is not DISCONNECTED. A missing
     * entry reads as false.
     */
    private HashMap<String, Boolean> mHFPRetryPerformed = new HashMap<String, Boolean>();
    private Handler mHFPReconnectHandler = null;
    /**
     * Per-address flag set by disconnectAllAction when SCS is not connected. While it is true,
     * NotifyEvent.run lets a DISCONNECTED notification through even when it repeats the last
     * announced state. handleConnectedOrDisconnected clears it after announcing DISCONNECTED.
     */
    private HashMap<String, Boolean> mIsNeedResponse2HM = new HashMap<String, Boolean>();
    /**
     * Per-address flag set to true when connectAllAction accepts a Bluetooth connect-all request.
     * It is cleared together with mIsNeedResponse2HM when the all-profile DISCONNECTED
     * notification goes out, and it is read through isConnectResponse.
     */
    private HashMap<String, Boolean> mConnectResponse = new HashMap<String, Boolean>();

    private Object mWaitingConnectionInfoMutex = new Object();
    /**
     * Maps an address to the service type of a connection request still being worked through.
     * requestWaitingConnection reissues CMD_CONNECT with this type each time a stage completes,
     * until everything is connected, and then removes the entry. mWaitingConnectionInfoMutex also
     * guards mSCSWaitingConnectionInfoMap.
     */
    private HashMap<String, String> mWaitingConnectionInfoMap = new HashMap<String, String>();

    /**
     * Delays before the HFP retry task and the SPP retry task run after an unexpected drop of that
     * profile. Both are given in milliseconds to Handler.postDelayed.
     */
    private static final int HFP_CONNECTION_RECOVERY_WAITING_TIME = 3000; // 3 seconds
    private static final int SAP_CONNECTION_RECOVERY_WAITING_TIME = 10000; // 10 seconds

    /**
     * Factor applied to SCS_FIND_PEER_DELAY_TIME in retryFindPeer, so each stored retry count adds
     * 60000 × 2 = 120000 ms to the delay.
     */
    private static final int MULTIPLY_DOUBLE = 2;
    /**
     * Compared with CommonUtilFactory's platform version in connectAllAction. A lower value, or an
     * SDK below N, leads to a discovery scan. Otherwise a fixed device class and fixed
     * manufacturer data are set on the device.
     */
    private static final int SEM_PLATFORM_VERSION_81 = 80100;
    private static final int COD_NETWORK_RESET = 0;
    /**
     * isNeedToPutCOD compares the device's class value with these two constants. A match means
     * connectAllAction must scan or set a class before connecting.
     */
    private static final int COD_UNCATEGORIZED = 7936;

    /**
     * Receives find-peer and feature-exchange results from DataExchangeController. On success it
     * advances the connection step and calls requestWaitingConnection to start the next stage. On
     * failure it cancels all profiles or schedules an SCS find-peer retry. The device comes from
     * the bundle, and results without a convertible device only log.
     */
    private DataExchangeController.IDataExchangeEventListener mDataExchangeEventListener = new DataExchangeController.IDataExchangeEventListener() {
        @Override
        public void onEvent(int eventType, Bundle eventData) {
            DLog.v_service(TAG, "onEvent() eventType: " + eventType);
            String result = eventData.getString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE);
            Bundle deviceBundle = (Bundle) eventData.getParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE);
            BluetoothDevice device = DeviceConverter.convertToBluetoothDevice(deviceBundle);
            if (eventType == DataExchangeController.EVENT_FIND_PEER) {
                // find peer result
                if (result.equals("SUCCESS")) {
                    DLog.d_service(TAG, "3.Request Connection after Find Peer completed");
                    if (device != null) {
                        // Find peer is recorded as complete before the SPP check, so an SCS-only
                        // link also counts as done. Only an SPP link resumes the pending connect
                        // request from here, after moving the step to FIND_PEER_COMPLETE.
                        mWearableState.setFindPeerComplete(device.getAddress(), true);
                        if (mWearableState.isConnected(device, ServiceType.SPP)) {
                            mWearableState.updateConnectionStep(device,
                                    ConnectionStep.FIND_PEER_COMPLETE);
                            requestWaitingConnection(eventData);
                        }
                        // Success ends any SCS retry schedule and drops the retry counter, so a
                        // later failure starts again with a zero delay.
                        clearRetryFindPeerTask(device);
                    }
                } else if (result.equals("FAIL")) {
                    DLog.w_service(TAG, "FIND PEER Failed. Check the Reason with SAP");
                    if (device != null) {
                        DLog.v_service(TAG, "FIND PEER Failed");
                        // On failure with SPP up, every profile is cancelled. With only SCS up,
                        // find peer is retried on retryFindPeer's growing schedule. With neither
                        // up, a log entry is written and the retry state is reset.
                        if (mWearableState.isConnected(device, ServiceType.SPP)) {
                            DLog.d_service(TAG,
                                    "SPP Connected. request CANCEL ALL profile for device" + device.getAddress() + " as FIND PEER failed.");
                            Bundle itemBundle = DeviceConverter.convertToItemBundle(device.getAddress());
                            requestCommandWithBundleAndString(CMCommand.CMD_CANCEL, itemBundle, CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, ServiceType.ALL.name());
                        } else if (mWearableState.isConnected(device, ServiceType.SCS)) {
                            DLog.d_service(TAG,
                                    "SCS is Connected. find peer failed. Retry find peer for " + device.getAddress());
                            retryFindPeer(device);
                        }else if(!(mWearableState.isConnected(device, ServiceType.SCS))){    //if scs is in disconnected state
                            DLog.d_service(TAG,"SCS disConnected. init retry find peer counter to zero");
                        	LoggerUtil.insertLog(ConnectionManager.getContext(), "G049", "CM_FIND_PEER_FAIL");
                            clearRetryFindPeerTask(device);
                        }
                    }
                }
            } else if (eventType == DataExchangeController.EVENT_FEATURE_EXCHANGE) {
                // feature exchange result
                DLog.v_service(TAG, "ServiceController, onEvent() result: " + result);
                if (result.equals("SUCCESS")) {
                    DLog.d_service(TAG,
                            "7.Request Connection after Feature Exchange completed");
                    if (device != null) {
                        // Resets the check-passed value to 0 and the step to CURRENT_STATUS_INIT,
                        // so the repeat-request guard in connectAllAction starts over for the next
                        // connect-all.
                        mWearableState.updateCheckPassed(device, 0);
                        mWearableState.updateConnectionStep(device,
                                ConnectionStep.CURRENT_STATUS_INIT);
                        // Marking the feature-exchange item valid lets connectAll and
                        // requestWaitingConnection skip this stage. The reissued CMD_CONNECT then
                        // reaches the HFP request branch of connectAll.
                        mWearableState.setFeatureExchangeItemValid(device.getAddress(), true);
                        requestWaitingConnection(eventData);
                    }
                } else if (result.equals("FAIL")) {
                    DLog.w_service(TAG, "EVENT_FEATURE_EXCHANGE Failed. Check the Reason with SAP");
                    if (device != null) {
                        DLog.d_service(TAG,
                                "FE Failed. request CANCEL ALL profile for device" + device.getAddress() + " as FE failed.");
                        DLog.d_service(TAG,
                                "mCurrentStatus set into CURRENT_STATUS_INIT/PASSED_STATUS_INIT(0) because of FE failed");
                        // Failure resets the step in the same way as success before every profile
                        // is cancelled, so a new connect-all begins from the first stage.
                        mWearableState.updateCheckPassed(device, 0);
                        mWearableState.updateConnectionStep(device,
                                ConnectionStep.CURRENT_STATUS_INIT);
                        Bundle itemBundle = DeviceConverter.convertToItemBundle(device.getAddress());
                        // The feature-exchange failure log entry is written only when no SCS link
                        // is up.
                        if(!(mWearableState.isConnected(device, ServiceType.SCS))){
                            LoggerUtil.insertLog(ConnectionManager.getContext(), "G049", "CM_FEATURE_EXCHANGE_FAIL");
                        }
                        requestCommandWithBundleAndString(CMCommand.CMD_CANCEL, itemBundle, CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, ServiceType.ALL.name());
                    }
                }
            } else if (eventType == DataExchangeController.EVENT_ERROR) {
                // error event
                if (result.equals("FAIL")) {
                    // Error events only log their code; no state changes or commands follow.
                    int errorCode = eventData.getInt(CMKey.BUNDLE_CMKEY_INT_ERRORCODE);
                    DLog.w_service(TAG, "onEvent(), errorCode = " + errorCode);
                }
            }
        }
    };

    private Object mSppWaitingConnectionInfoMutex = new Object();
    /**
     * Stores the last disconnect CVMessage for each address, put there by disconnectAction.
     * manualDisconnectAction replays it through disconnectAll, so the profile handlers receive the
     * message of the first disconnect request.
     */
    private HashMap<String, CVMessage> mWaitingDisconnectionInfoMap = new HashMap<String, CVMessage>();
    /**
     * Holds a pending SCS request per address. setSCSWaitingConnectionInfo keeps the first value
     * written and ignores later ones until the entry is removed.
     */
    private HashMap<String, String> mSCSWaitingConnectionInfoMap = new HashMap<String, String>();
    /**
     * Same rule as the SCS map, for SPP requests, guarded by mSppWaitingConnectionInfoMutex
     * instead of the general mutex.
     */
    private HashMap<String, String> mSppWaitingConnectionInfoMap = new HashMap<String, String>();

    /**
     * Registers for service events and data-exchange results here. Profile handlers are created
     * later by initialize(), and until then getProfileHandler returns null for every type. All
     * Handlers are bound to the CM main looper.
     */
    public ServiceController(ConnectionManager connectionManager) {
        super(connectionManager);
        mEventHandler = getConnectionManager().getEventHandler();
        mEventHandler.registerCallback(this, CMKey.SERVICE);
        getConnectionManager().getDataExchangeController().addEventListener(mDataExchangeEventListener);

        mProfileHandlers = new HashMap<ServiceType, ProfileHandler>();
        mDelayedNotifyHandler = new Handler(ConnectionManager.getCMMainLooper());
        mNotifyEventTask = new HashMap<String, NotifyEvent>();
        mSPPConnRetryTask = new HashMap<String, SPPConnectionRetryTask>();
        mHFPConnRetryTask = new HashMap<String, HFPConnectionRetryTask>();
        mSCSFindPeerRetryTaskMap = new HashMap<String, FindPeerTask>();
        mRetryFindPeerCounterMap = new HashMap<String, Integer>();
        mSPPReconnectHandler = new Handler(ConnectionManager.getCMMainLooper());
        mSPPDisconnectHandler = new Handler(ConnectionManager.getCMMainLooper());
        mSPPConnectHandler = new Handler(ConnectionManager.getCMMainLooper());
        mHFPReconnectHandler = new Handler(ConnectionManager.getCMMainLooper());
        mSCSFindPeerHandler = new Handler(ConnectionManager.getCMMainLooper());
        mSPPFindPeerHandler = new Handler(ConnectionManager.getCMMainLooper());
        mAutoSwitchManager = new AutoSwitchManager(connectionManager.getApplicationContext());
    }

    /**
     * Runnable that turns per-profile events into a single ServiceType.ALL CONNECTED or
     * DISCONNECTED notification for one device. triggerNotifyEvent posts it. It checks
     * WearableState when it runs, so the notification goes out only when every profile agrees.
     * StateMap remembers the last state announced for each address so repeats can be dropped.
     */
    class NotifyEvent implements Runnable {

        private Bundle deviceBundle;
        private BluetoothDevice device = null;
        private String state = null;
        private HashMap<String, String> StateMap = null;
        private Object lastStateMutex = new Object();

        /**
         * Starts as UNKNOWN with no device, so a run before setEventData returns at once through
         * the null-device check.
         */
        public NotifyEvent() {
            this.StateMap = new HashMap<String, String>();
            this.state = ServiceState.UNKNOWN.name();
        }

        /**
         * Overwrites the data of the previous trigger. triggerNotifyEvent removes the pending run
         * before reposting, so only the latest state is evaluated.
         */
        public void setEventData(Bundle deviceBundle, String state) {
            this.deviceBundle = deviceBundle;
            this.device = DeviceConverter.convertToBluetoothDevice(deviceBundle);
            this.state = state;
        }

        /**
         * Records the state last announced for an address. handleConnectedOrDisconnected calls it
         * after notifying. SAPInitializationTask stores CONNECTED for devices found already
         * connected, so the first CONNECTED event after startup counts as a repeat.
         */
        public void setState2Map(String address, String state) {
            synchronized (lastStateMutex) {
                StateMap.put(address, state);
            }
        }

        /**
         * With no record for the address, DISCONNECTED is stored and reported as unchanged, while
         * any other first state counts as a change without being stored. Otherwise the state
         * counts as changed when it differs from the record. For example: no record then CONNECTED
         * → true; CONNECTED then CONNECTED → false; CONNECTED then DISCONNECTED → true.
         */
        private boolean isStateChanged(String address, String state) {
            synchronized (lastStateMutex) {
                String lastState = StateMap.get(address);
                if (lastState == null) {
                    if (state.equals(ServiceState.DISCONNECTED.name())) {
                        DLog.w_service(TAG,
                                "last state is null, current state is disconnected, ignore notify & update laststate to DISCONNECTED");
                        setState2Map(address, ServiceState.DISCONNECTED.name());
                        return false;
                    } else {
                        return true;
                    }
                }
                return lastState.equals(state) ? false : true;
            }
        }

        @Override
        public void run() {
            // The device is converted from the bundle given to setEventData; an unconvertible
            // bundle leaves it null.
            if (device == null) {
                DLog.d_service(TAG, "NotifyEvent device is null");
                return;
            }
            
            // Transitional states produce no all-profile notification, and nothing is recorded for
            // them.
            if (state.equals(ServiceState.CONNECTING.name()) || state.equals(ServiceState.DISCONNECTING.name())) {
                DLog.d_service(TAG, "NotifyEvent state: " + state);
                return;
            }

            boolean isConnected = false;
            boolean isDisconnected = false;

            // Both flags are read again from WearableState instead of taken from the event. One
            // profile's CONNECTED therefore does not announce the device while another profile is
            // still down. Any state other than CONNECTED or DISCONNECTED leaves both flags false,
            // so nothing below acts.
            if (ServiceState.CONNECTED.name().equals(state)) {
                isConnected = mWearableState.isConnected(device,
                        ServiceType.ALL);
            } else if (ServiceState.DISCONNECTED.name().equals(state)) {
                isDisconnected = mWearableState.isDisconnected(device,
                        ServiceType.ALL);
            }

            // A pending HM disconnect request lets a repeated DISCONNECTED through, so the
            // requester still receives an answer.
            boolean isHMRequest = isNeedResponse2HM(device.getAddress());
            DLog.d_service(TAG, "isHMRequest:  " + isHMRequest);
            // Drops repeats: CONNECTED after CONNECTED always, and DISCONNECTED after DISCONNECTED
            // only when no HM disconnect is pending. A first-ever DISCONNECTED also counts as a
            // repeat, because isStateChanged stores it and returns false.
            if (!isStateChanged(device.getAddress(), state)
                    && (ServiceState.CONNECTED.name().equals(state)
                    || (ServiceState.DISCONNECTED.name().equals(state) && !isHMRequest))) {
                DLog.w_service(TAG, "Connection all event duplicated(" + state + ") : " + device.getAddress());
                return;
            }

            // The connected branch here only logs whether SCS is supported; it changes no state.
            if (isConnected) {
                String address = device.getAddress();
                boolean isScsSupportable = mWearableState.isScsSupported(address);
                DLog.d_service(TAG, "3G/WIFI supportable: ( " + isScsSupportable + " )");
            }

            // Auto-lock is switched off on the device only for a registered device whose auto-lock
            // service is on. isStateChanged is evaluated a second time here. On a first-ever
            // DISCONNECTED the earlier call has already stored it, so this call returns false and
            // auto-lock is left unchanged.
            if (isDisconnected && isStateChanged(device.getAddress(), state)
                    && mWearableState.isRequestedDeviceList(device.getAddress())) {
                DLog.v_service(TAG, "ServiceController, isDisconnected : " + device.getAddress());
                String address = device.getAddress();
                boolean autoLockService = mWearableState.getAutoLockService(address);
                if (autoLockService) {
                    // Send intent to disable autolock on the device
                    DLog.d_service(TAG, "10.disconnected, send ACTION_AUTO_LOCK_SERVICE (false)");
                    AutoLockManager.SendAutoLockServiceIntent(getConnectionManager(), device, false);
                }
            }

            if (isConnected || isDisconnected) {
                handleConnectedOrDisconnected();
            } 
            
            // The connection-info broadcast is sent for every connected device, including one
            // outside the requested list, which gets no subscriber event from
            // handleConnectedOrDisconnected.
            if(isConnected){
                ConnectionManagerNotifier.notifyConnectionDeviceInfo(
                        ConnectionManager.getContext(), device.getAddress(), getDeviceName(device));
            }

        }

        /**
         * Builds the EVENT_SERVICE_STATE_CHANGED bundle for ServiceType.ALL and sends it only for
         * devices in the requested list. On CONNECTED, setAutoConnectionDeviceList records the
         * device and resets recovery counters. On DISCONNECTED, both per-address response flags
         * are cleared.
         */
        private void handleConnectedOrDisconnected() {
            Bundle bundle = new Bundle();
            bundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
                    deviceBundle);
            bundle.putString("CM_DEVICE_ADDRESS", device.getAddress());
            bundle.putString("CM_DEVICE_NAME", getDeviceName(device));
            bundle.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, ServiceType.ALL.name());
            bundle.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICESTATE, state);

            boolean isRegisteredDevice = mWearableState.isRequestedDeviceList(device.getAddress());
            if (isRegisteredDevice) {
                DLog.k_service(TAG, "[HM] NOTIFY EVENT (BT_ALL) "
                        + state + " : " + device.getAddress());
                notify2Subscriber(CMCommand.EVENT_SERVICE_STATE_CHANGED,
                        bundle);
                DLog.v_service(TAG, "this device is requested throgh HM : " + device.getAddress() + ", " + isRegisteredDevice);
                setAutoConnectionDeviceList(device.getAddress(), state);
                // The state is recorded only after notifying and only for registered devices. An
                // unregistered device therefore keeps no record, and every CONNECTED it reports
                // counts as new.
                setState2Map(device.getAddress(), state);
                if (state.equals(ServiceState.CONNECTED.name())) {
                    getConnectionManager().getConnectionController().showToast("ALL Profile Connected ");
                } else if (state.equals(ServiceState.DISCONNECTED.name())) {
                    getConnectionManager().getConnectionController().showToast("ALL Profile Disconnected");
                    DLog.d_service(TAG, "setNeedResponse2HM to false");
                    setNeedResponse2HM(device.getAddress(), false); // Reset this state.
                    setConnectResponse(device.getAddress(), false);
                }
            } else {
                DLog.w_service(TAG, "this device is not requested through HM..skip CM Service : " + device.getAddress());
            }
        }
    }

    /**
     * Posted by handleSPPDisconnected 10 s after SPP drops while HFP is still connected. When it
     * runs, it requests a full connect only if HFP is still CONNECTED and SPP has not come back by
     * itself.
     */
    class SPPConnectionRetryTask implements Runnable {
        private BluetoothDevice mDevice;

        public SPPConnectionRetryTask(BluetoothDevice device) {
            mDevice = device;
            DLog.v_service(TAG, "SPPConnectionRetryTask for device " + mDevice.getAddress());
        }

        @Override
        public void run() {
            DLog.d_service(TAG, "Retry SPP Connection for " + mDevice.getAddress());

            Bundle itemBundle = DeviceConverter.convertToItemBundle(mDevice.getAddress());

            ServiceState currHFPStateSPP = mWearableState.getServiceState(mDevice, ServiceType.HFP);
            // HFP is checked again at run time because it may have dropped during the wait; if it
            // has, nothing is requested.
            if (currHFPStateSPP.equals(ServiceState.CONNECTED)) {
                DLog.v_service(TAG, "SPP Reconnection after remote fail");
                boolean isSPPConnected = mWearableState.isConnected(mDevice, ServiceType.SPP);
                boolean isHFPConnected = mWearableState.isConnected(mDevice, ServiceType.HFP);
                if (!isSPPConnected && isHFPConnected) {
                    DLog.d_service(TAG, "Request SPP connection!");
                    // Requests ServiceType.ALL rather than SPP alone, so the request runs through
                    // connectAction and connectAll's staged sequence, including find peer and
                    // feature exchange.
                    requestCommandWithBundleAndString(CMCommand.CMD_CONNECT, itemBundle, CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, ServiceType.ALL.name());
                } else {
                    DLog.w_service(TAG, "SPP already connected or HFP already disconnected, do not retry SPPConnection");
                }
            }
        }
    }

    /**
     * Posted 3 s after an abnormal HFP drop while SPP was connected. It requests a single-profile
     * HFP connect, but only if SPP is still up and HFP has not reconnected in the meantime.
     */
    class HFPConnectionRetryTask implements Runnable {
        private BluetoothDevice mDevice;

        public HFPConnectionRetryTask(BluetoothDevice device) {
            mDevice = device;
            DLog.v_service(TAG, "HFPConnectionRetryTask for device " + mDevice.getAddress());
        }

        @Override
        public void run() {
            DLog.d_service(TAG, "Retry HFP Connection for " + mDevice.getAddress());

            // Without SPP nothing is retried, so an HFP drop followed by an SPP drop within the
            // delay leaves both down.
            if (!mWearableState.isConnected(mDevice,
                    ServiceType.SPP)) {
                DLog.w_service(TAG, "SPP is also Disconnected. Dont Retry HFP Connection for "
                        + mDevice.getAddress());
                return;
            }

            boolean isHFPConnected = mWearableState.isConnected(mDevice,
                    ServiceType.HFP);
            if (!isHFPConnected) {

                Bundle itemBundle = DeviceConverter.convertToItemBundle(mDevice.getAddress());
                DLog.d_service(TAG, "Request HFP connection!");
                requestCommandWithBundleAndString(CMCommand.CMD_CONNECT, itemBundle,
                        CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, ServiceType.HFP.name());
            } else {

                DLog.w_service(TAG, "HFP already connected");
            }
        }
    }

    /**
     * Posted by handleHFPConnected when HFP came up while SPP was down on a device already in the
     * used list. It sends CMD_CONNECT for ServiceType.ALL tagged with RECOVERY_CASE straight to
     * ConnectionManager, without checking state again.
     */
    class SppConnectTask implements Runnable {
        private BluetoothDevice mDevice;

        public SppConnectTask(BluetoothDevice device) {
            mDevice = device;
            DLog.d_service(TAG, "SppConnectTask for device " + mDevice.getAddress());
        }

        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
                    DeviceConverter.convertToItemBundle(mDevice));
            bundle.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, ServiceType.ALL.name());
            bundle.putString(CMKey.RECOVERY_CASE, "RECOVERY_CASE");
            DLog.d_service(TAG, "Request SPP Connectoin for Old Auto Connection(HFP)...");
            getConnectionManager().requestCommand(CMCommand.CMD_CONNECT, bundle);
        }
    }

    /**
     * Posted 2 s after HFP goes DISCONNECTING→DISCONNECTED. If SPP is still connected when it
     * runs, it disconnects all profiles, so SPP follows HFP down.
     */
    class SppDisconnectTask implements Runnable {
        private BluetoothDevice mDevice;

        public SppDisconnectTask(BluetoothDevice device) {
            mDevice = device;
            DLog.d_service(TAG, "SppDisconnectTask for device " + mDevice.getAddress());
        }

        @Override
        public void run() {
            if ((mDevice != null)
                    && mWearableState.isConnected(mDevice, ServiceType.SPP)) {
                DLog.w_service(TAG, "Request SPP Disconnection as HFP Disconnected");
                Bundle itemBundle = DeviceConverter.convertToItemBundle(mDevice);
                requestCommandWithBundleAndString(CMCommand.CMD_DISCONNECT, itemBundle,
                        CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, ServiceType.ALL.name());
            }
        }
    }

    // FindPeer after SPP connection
    class SPPFindPeerTask implements Runnable {
        /**
         * SAPInitializationTask posts it 500 ms after finding an SPP-connected accessory. It sends
         * find peer only if SPP is still connected when it runs.
         */
        private BluetoothDevice mFindPeerDevice;

        public SPPFindPeerTask(BluetoothDevice device) {
            mFindPeerDevice = device;
            DLog.v_service(TAG, "FindPeerTask for device " + mFindPeerDevice.getAddress());
        }

        @Override
        public void run() {
            if (mWearableState.isConnected(mFindPeerDevice, ServiceType.SPP)) {
                DLog.d_service(TAG, "Send Find Peer for SPP Connected Device " + mFindPeerDevice.getAddress());
                requestFindPeer(mFindPeerDevice);
            }
        }
    }

    /**
     * retryFindPeer schedules it on mSCSFindPeerHandler. It sends find peer only while SCS is
     * still connected; otherwise it does nothing and no further retry follows from it.
     */
    class FindPeerTask implements Runnable {
        private BluetoothDevice mFindPeerDevice;

        public FindPeerTask(BluetoothDevice device) {
            mFindPeerDevice = device;
            DLog.v_service(TAG, "FindPeerTask for device " + mFindPeerDevice.getAddress());
        }

        @Override
        public void run() {
            if (mWearableState.isConnected(mFindPeerDevice, ServiceType.SCS)) {
                DLog.d_service(TAG,
                        "Send Find Peer for SCS Connected Device " + mFindPeerDevice.getAddress());
                requestFindPeer(mFindPeerDevice);
            }
        }
    }

    /**
     * Runs on its own thread from updateSPPConnectedDevices. It rebuilds WearableState from the
     * accessories the accessory manager already reports as connected. Each supported model is
     * added to the requested and last-connected lists, becomes the DataExchangeController target,
     * and is marked SPP or SCS connected according to its transport type.
     */
    class SAPInitializationTask implements Runnable {
        SamAccessoryManager accessoryManager;

        public SAPInitializationTask(SamAccessoryManager accessoryManager) {
            this.accessoryManager = accessoryManager;
        }

        @Override
        public void run() {

            if (accessoryManager == null) {
                DLog.w_service(TAG, "accessoryManager is null!");
                return;
            }

            DLog.v_service(TAG, "Run SAP Connected Device Task");

            List<SamDevice> list = accessoryManager.getConnectedAccessories();
            // A null or empty accessory list leaves WearableState unchanged.
            if (list == null || list.isEmpty()) {
                DLog.w_service(TAG, "No SAP connected device");
                return;
            }

            DLog.d_service(TAG, "get AC device list for SAP");

            for (SamDevice connectedDevice : list) {

                String device_Name = connectedDevice.getProductId();
                DLog.d_service(TAG, "Device Name : " + device_Name);

                // Check whether device is supported in HM or not.
                if(BluetoothUtil.isSupportedModel(connectedDevice.getProductId())) {
                    recoveryConnectedSAPDevice(connectedDevice);
                }
            }
        }

        private void recoveryConnectedSAPDevice(SamDevice connectedDevice) {

            DLog.d_service(TAG, "recoveryConnectedSAPDevice address: " + connectedDevice.getAddress());
            DLog.d_service(TAG, "recoveryConnectedSAPDevice type: "
                    + connectedDevice.getTransportType());
            DLog.d_service(TAG, "recoveryConnectedSAPDevice productID: "
                    + connectedDevice.getProductId());

            BluetoothDevice device = DeviceConverter.getBluetoothDevice(connectedDevice
                    .getAddress());

            // Addresses that DeviceConverter cannot turn into a BluetoothDevice are skipped
            // without any state change.
            if (device != null) {
                DLog.d_service(TAG, "SAP connected device. update the device list");
                mWearableState.putLastConnectedDeviceAddr(device.getAddress());
                mWearableState.putRequestedDeviceList(device.getAddress());

                DLog.d_service(TAG, "SPP or SCS is connected. set address to DataExchanger");
                getConnectionManager().getDataExchangeController().setAddress(device.getAddress());

                // transport type 2: Bluetooth, 16: TCP (SCS)
                if (connectedDevice.getTransportType() == Constant.TRANSPORT_BT) {
                    doBTAction(device);
                    // When all profiles already read as connected, StateMap is given CONNECTED.
                    // The first CONNECTED notification after startup then counts as a repeat and
                    // is dropped. getNotifyEventTask creates the task if none exists yet.
                    if (mWearableState.isConnected(device, ServiceType.ALL)) {
                        DLog.d_service(TAG,
                                "All profiles are connected, update state map to CONNECTED");
                        getConnectionManager().getServiceController()
                                .getNotifyEventTask(device)
                                .setState2Map(device.getAddress(), ServiceState.CONNECTED.name());
                    }
                    // Find peer is scheduled 500 ms later on mSPPFindPeerHandler, and
                    // SPPFindPeerTask checks SPP again before sending it.
                    if (!mWearableState.isFindPeerComplete(device.getAddress())) {
                        DLog.d_service(TAG, "findPeer is needed, requesting findPeer");

                        SPPFindPeerTask task = new SPPFindPeerTask(device);
                        mSPPFindPeerHandler.removeCallbacks(task);
                        mSPPFindPeerHandler.postDelayed(task, 500);
                    }
                } else if (connectedDevice.getTransportType() == Constant.TRANSPORT_SCS) {
                    doSCSAction(device);
                }
            }
        }

        /**
         * Marks SCS LOGGED_OUT when neither Wi-Fi nor mobile data is connected, and CONNECTED
         * otherwise. SPP state is not touched.
         */
        private void doSCSAction(BluetoothDevice device) {
            DLog.d_service(TAG, "SAP connected for SCS profile device address: "
                    + device.getAddress());

            // Check if Network is enabled (3G or WIFI)
            if (!getConnectionManager().isWifiOr3GConnected()) {
                DLog.d_service(TAG, " isWifi3GEnabled is false, SCS is Logged out");
                mWearableState.setConnectedState(device, ServiceType.SCS,
                        ServiceState.LOGGED_OUT);
            }else {
                DLog.d_service(TAG, " isWifi3GEnabled is true, SCS is Connected");
                mWearableState.setConnectedState(device, ServiceType.SCS,
                        ServiceState.CONNECTED);
            }
        }

        /**
         * A Bluetooth-transport accessory is marked SPP CONNECTED and its SCS DISCONNECTED,
         * matching handleSPPConnected, which also forces SCS to DISCONNECTED whenever SPP
         * connects.
         */
        private void doBTAction(BluetoothDevice device) {
            DLog.v_service(TAG, "Set already SPP connected device to Wearable State : "
                    + device.getAddress());
            mWearableState.setConnectedState(device, ServiceType.SPP,
                    ServiceState.CONNECTED);
            mWearableState.setConnectedState(device, ServiceType.SCS,
                    ServiceState.DISCONNECTED);
        }
    }

    /**
     * Publishes through ConnectionManager.publishEvent. Callers check the requested-device list
     * themselves before calling.
     */
    private void notify2Subscriber(int what, Bundle bundle) {
        DLog.d_service(TAG, "Notify2Subscriber for service connection event...");
        getConnectionManager().publishEvent(what, bundle);
    }

    /**
     * Writes an event's state and type into WearableState before any handler runs, so the handlers
     * see the new state. Unknown strings map to UNKNOWN and SPP, so an event without a type is
     * recorded against SPP. The device may be null if the bundle carries none.
     */
    private void updateWearableState(int what, Bundle bundle) {
        DLog.v_service(TAG, "update WearableState...");

        if (null == bundle) {
            return;
        }

        WearableState wearableState = mWearableState;
        if (wearableState != null) {
            ServiceState state = convertStringToServiceState(bundle
                    .getString(CMKey.BUNDLE_CMKEY_STRING_SERVICESTATE));
            ServiceType type = convertStringToServiceType(bundle.getString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE));
            BluetoothDevice device = DeviceConverter.convertToBluetoothDevice(
                    (Bundle) bundle.getParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE));
            wearableState.setConnectedState(device, type, state);
            wearableState.showState();
        } else {
            DLog.w_service(TAG, "wearableState is NULL !!!");
        }
    }

    /**
     * Only the four connect and disconnect names are mapped; LOGGED_IN, LOGGED_OUT and any other
     * or null string become UNKNOWN. handleSCSLoggedOut and handleSCSLoggedIn therefore write the
     * SCS state themselves.
     */
    private ServiceState convertStringToServiceState(String serviceStateString) {
        ServiceState retState = ServiceState.UNKNOWN;

        if (serviceStateString == null) {
            DLog.w_service(TAG, "Error - convertStringToServiceState: state is null");
        } else if (serviceStateString.equals(ServiceState.CONNECTED.name())) {
            retState = ServiceState.CONNECTED;
        } else if (serviceStateString.equals(ServiceState.CONNECTING.name())) {
            retState = ServiceState.CONNECTING;
        } else if (serviceStateString.equals(ServiceState.DISCONNECTED.name())) {
            retState = ServiceState.DISCONNECTED;
        } else if (serviceStateString.equals(ServiceState.DISCONNECTING.name())) {
            retState = ServiceState.DISCONNECTING;
        }

        return retState;
    }

    /**
     * Null or any name not listed here (ALL, WIFIP2P and SWITCH among them) falls back to SPP.
     */
    private ServiceType convertStringToServiceType(String serviceTypeString) {
        ServiceType DEFAULT_TYPE = ServiceType.SPP;
        if (serviceTypeString == null) {
            DLog.w_service(TAG, "Error - convertStringToServiceType: type is null");
        } else if (serviceTypeString.equals(ServiceType.SPP.name())) {
            DEFAULT_TYPE = ServiceType.SPP;
        } else if (serviceTypeString.equals(ServiceType.HFP.name())) {
            DEFAULT_TYPE = ServiceType.HFP;
        } else if (serviceTypeString.equals(ServiceType.PAN.name())) {
            DEFAULT_TYPE = ServiceType.PAN;
        } else if (serviceTypeString.equals(ServiceType.GATT.name())) {
            DEFAULT_TYPE = ServiceType.GATT;
        } else if (serviceTypeString.equals(ServiceType.SCS.name())) {
            DEFAULT_TYPE = ServiceType.SCS;
        }

        return DEFAULT_TYPE;
    }

    public void setHFPRetryPerformed(String address, boolean isRetryPerformed) {
        mHFPRetryPerformed.put(address, isRetryPerformed);
    }

    /**
     * A missing entry reads as false, so the first abnormal HFP drop of a device with SPP up
     * schedules a retry.
     */
    public boolean isHFPRetryPerformed(String address) {
        if (mHFPRetryPerformed.isEmpty()) {
            return false;
        }

        if (mHFPRetryPerformed.get(address) == null) {
            DLog.w_service(TAG, "mHFPRetryPerformed.get is null ");
            return false;
        } else {
            return mHFPRetryPerformed.get(address);
        }
    }
    
    /**
     * Sends CMD_DISCONNECT for ServiceType.ALL to every bonded address in the last-connected list
     * except the given device. connectAction calls it before an all-profile connect, leaving the
     * given device as the one being connected.
     */
    private void DisconnectALLForOtherDevices(BluetoothDevice device) {
        Iterator<String> iterator = mWearableState.getLastConnectedDeviceAddr().iterator();
        if(iterator != null){
            while (iterator.hasNext()) {
                BluetoothDevice devicetemp = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(iterator.next());
                if (devicetemp != null) {
                    if(getBondState(devicetemp) == BluetoothDevice.BOND_BONDED){
                        if (!device.getAddress().equals(devicetemp.getAddress())) {
                            DLog.d_service(TAG, "disconnect ALL for other devices.....");
                            Bundle itemBundle = DeviceConverter.convertToItemBundle(devicetemp);

                            requestCommandWithBundleAndString(CMCommand.CMD_DISCONNECT,
                                    itemBundle, CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, ServiceType.ALL.name());
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true at the first bonded, requested device other than the given one whose SPP or HFP
     * is CONNECTING or CONNECTED. Unbonded devices and the given device are skipped, and an empty
     * list returns false.
     */
    public boolean IsConnectionInProgressOtherDevices(BluetoothDevice device) {

        Iterator<String> iterator = mWearableState.getRequestedDeviceList().iterator();
        if(iterator != null){
            while (iterator.hasNext()) {
                BluetoothDevice devicetemp = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(iterator.next());
                if (devicetemp != null) {
                    if(getBondState(devicetemp) == BluetoothDevice.BOND_BONDED){
                        if (!device.getAddress().equals(devicetemp.getAddress())) {
                            DLog.v_service(TAG, "check connection is in progress for other device");
                            if (devicetemp != null) {
                                ServiceState SPPServiceState = mWearableState.getServiceState(devicetemp, ServiceType.SPP);
                                ServiceState HFPServiceState = mWearableState.getServiceState(devicetemp, ServiceType.HFP);
                                if (SPPServiceState.name().equals(ServiceState.CONNECTING.name()) || SPPServiceState.name().equals(ServiceState.CONNECTED.name())
                                || HFPServiceState.name().equals(ServiceState.CONNECTING.name()) || HFPServiceState.name().equals(ServiceState.CONNECTED.name()) ){
                                    DLog.d_service(TAG, "device: "+ devicetemp.getAddress() + " is not in disconnected state");
                                	return true;
								}
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sends CMD_DISCONNECT for ServiceType.ALL to every other bonded, requested device for which
     * WearableState does not report both SPP and HFP as disconnected.
     */
    public void DisconnectALLforOtherReqDevices(BluetoothDevice device) {

        Iterator<String> iterator = mWearableState.getRequestedDeviceList().iterator();
        if(iterator != null){
            while (iterator.hasNext()) {
                BluetoothDevice devicetemp = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(iterator.next());
                if (devicetemp != null) {
                    if(getBondState(devicetemp) == BluetoothDevice.BOND_BONDED){
                        if (!device.getAddress().equals(devicetemp.getAddress())) {
                            DLog.v_service(TAG, "check connection is in progress for other device");
                            if (devicetemp != null &&
                                    (!mWearableState.isDisconnected(devicetemp, ServiceType.SPP)
                                            || !mWearableState.isDisconnected(devicetemp, ServiceType.HFP))) {
                                DLog.d_service(TAG, "disconnect ALL for HM requested devices....." + devicetemp.getAddress());
                                Bundle itemBundle = DeviceConverter.convertToItemBundle(devicetemp);

                                requestCommandWithBundleAndString(CMCommand.CMD_DISCONNECT,
                                        itemBundle, CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, ServiceType.ALL.name());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike DisconnectALLForOtherDevices, no address is excluded: every bonded last-connected
     * device gets CMD_DISCONNECT for ServiceType.ALL.
     */
    public void DisconnectAllForLastConnectedDevices() {
        DLog.v_service(TAG, "disconnect ALL for last connected device...");
        Iterator<String> iterator = mWearableState.getLastConnectedDeviceAddr().iterator();
        if(iterator != null){
            while (iterator.hasNext()) {
                BluetoothDevice devicetemp = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(iterator.next());
                if (devicetemp != null) {
                    if(getBondState(devicetemp) == BluetoothDevice.BOND_BONDED){
                        DLog.d_service(TAG, "disconnect ALL for last connected device: " + devicetemp.getAddress());
                        Bundle itemBundle = DeviceConverter.convertToItemBundle(devicetemp);

                        requestCommandWithBundleAndString(CMCommand.CMD_DISCONNECT,
                                itemBundle, CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, ServiceType.ALL.name());
                    }
                }
            }
        }
    }

    /**
     * For other bonded, requested devices, sends STOP_AUTO_CONNECTION when their AutoConnectSet
     * flag is set. For the given device itself, it stops auto connection only when it is running
     * and the auto connector is not a StandardAutoConnectHandler.
     */
    public void stopAutoConnectionForOtherDevices(BluetoothDevice device) {
        Iterator<String> iterator = mWearableState.getRequestedDeviceList().iterator();
        if(iterator != null){
            while (iterator.hasNext()) {
                BluetoothDevice deviceOther = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(iterator.next());
                if (deviceOther != null && getBondState(deviceOther) == BluetoothDevice.BOND_BONDED) {
                    if (!device.getAddress().equals(deviceOther.getAddress())) {
                        DLog.v_service(TAG, "check auto connection is in progress for other device");
                        if (deviceOther != null) {
                            AutoConnectSet deviceSet = mWearableState.getACDeviceSet(deviceOther.getAddress());
                            if (deviceSet != null) {
                                if (deviceSet.getAutoConnectionFlag()) {
                                    DLog.d_service(TAG, "stop auto connection for devices....."
                                            + deviceOther.getAddress());
                                    Bundle itemBundle = DeviceConverter.convertToItemBundle(deviceOther);
                                    requestCommandWithBundleAndString(CMCommand.CMD_AUTO_CONNECT,
                                            itemBundle, CMKey.AUTO_CONNECTION_STRING_STEP, "STOP_AUTO_CONNECTION"); // setACFlag to false .
                                }
                            }
                        }
                    } else {
                        // The given device's own running auto connection continues when its
                        // connector is a StandardAutoConnectHandler; any other connector, or none,
                        // gets the stop command.
                        if (getConnectionManager().getConnectionController().isAutoConnectionRunning(deviceOther)) {
                            boolean isRunningBSAC = false;
                            AutoConnectSet deviceSet = mWearableState.getACDeviceSet(deviceOther.getAddress());
                            if (deviceSet != null) {
                                RecoveryHandler autoConnector = deviceSet.getAutoConnector();
                                if (autoConnector != null
                                        && autoConnector instanceof StandardAutoConnectHandler) {
                                    DLog.d_service(TAG, "using Standard, no need to stop auto connection for device: " + deviceOther.getAddress());
                                    isRunningBSAC = true;
                                }
                            }

                            if (!isRunningBSAC) {
                                DLog.d_service(TAG, "Samsung device, stop auto connection for device: " + deviceOther.getAddress());
                                Bundle itemBundle = DeviceConverter.convertToItemBundle(deviceOther);

                                requestCommandWithBundleAndString(CMCommand.CMD_AUTO_CONNECT,
                                        itemBundle, CMKey.AUTO_CONNECTION_STRING_STEP, "STOP_AUTO_CONNECTION");
                            }
                        }
                    }
                }
            }
        }
    }

    // method to handle HFP DISCONNECTED event
    private void handleHFPDisconnected(String state, Bundle bundle,
            BluetoothDevice device, Intent intent) {
        // Reads the previous and new profile states from the intent, using Integer.MIN_VALUE when
        // an extra is absent. DISCONNECTING→DISCONNECTED counts as a deliberate HFP disconnect and
        // takes SPP down 2 s later. Any other route to DISCONNECTED counts as abnormal and may get
        // an HFP retry after 3 s.
        DLog.v_service(TAG, "HFP Disconnected");
        int prevState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE,
                Integer.MIN_VALUE);
        int newState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, Integer.MIN_VALUE);

        DLog.v_service(TAG, "HFP status : " + prevState + " -> " + newState);

        // A new state other than DISCONNECTED, including MIN_VALUE from an absent extra, only
        // clears the retry flag.
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {

            if(prevState == BluetoothProfile.STATE_DISCONNECTING){
                // Send Disconnect Request for SPP after 2 secs.
                DLog.k_service(TAG, "SPP Disconnect *** HFP Disconnected from Settings scenario");
                SppDisconnectTask sppDisconnectTask = new SppDisconnectTask(device);
                mSPPDisconnectHandler.postDelayed(sppDisconnectTask, 2000); //2 secs
                setHFPRetryPerformed(device.getAddress(),false);
            }else{
                // Retry HFP Connection
                boolean isSPPConnected = mWearableState.isConnected(device,
                        ServiceType.SPP);
                DLog.w_service(TAG, "HFP Disconnected abnormally!");
                // Retries alternate between abnormal drops. The first drop sets the flag and
                // schedules a retry. The next drop finds the flag set, schedules nothing and
                // clears it, so a third drop retries again. Without SPP the flag is also cleared
                // and nothing is scheduled.
                if (isSPPConnected && !isHFPRetryPerformed(device.getAddress())) {
                    setHFPRetryPerformed(device.getAddress(), true);
                    DLog.v_service(TAG, "Schedule HFP connection Again");
                    // The task is cached per address, so removeCallbacks cancels a retry still
                    // pending from the previous drop before the new one is posted.
                    if (mHFPConnRetryTask.get(device.getAddress()) == null) {
                        HFPConnectionRetryTask task = new HFPConnectionRetryTask(device);
                        mHFPConnRetryTask.put(device.getAddress(), task);
                    }
                    HFPConnectionRetryTask task = mHFPConnRetryTask.get(device.getAddress());
                    mHFPReconnectHandler.removeCallbacks(task);
                    mHFPReconnectHandler.postDelayed(task, HFP_CONNECTION_RECOVERY_WAITING_TIME);
                } else {
                    if(isSPPConnected) {
                        DLog.w_service(TAG, "HFP connection already retried. Unset BR/EDR flag.");
                        // When the retry has already been spent, the BR/EDR connecting flag is
                        // cleared, because no HFP connection attempt is left in progress.
                        mWearableState.setBREDRConnectingFlag(device, false);
                    }
                    setHFPRetryPerformed(device.getAddress(), false);
                    DLog.w_service(TAG,
                            "Either SPP is already disconnected or HFP connection already retried. Ignore this time");
                }
            }

            // CONNECTING→DISCONNECTED means a connect attempt failed. This check runs in addition
            // to the abnormal-drop handling above. If auto connection was active, its flag is
            // cleared and CMD_AUTO_CONNECT is sent with step HFP_CONNECTION_FAIL, reusing the
            // event bundle.
            if(prevState == BluetoothProfile.STATE_CONNECTING) {
                // failed connection request
                AutoConnectSet deviceSet = mWearableState.getACDeviceSet(device.getAddress());
                if (deviceSet != null) {
                    DLog.d_service(TAG, "Received HFP State (connecting->disconnected), AC Flag is " + deviceSet.getAutoConnectionFlag());
                    if (deviceSet.getAutoConnectionFlag()) {
                        deviceSet.setAutoConnectionFlag(false);
                        mWearableState.updateACdeviceSet(device.getAddress(), deviceSet);
                        bundle.putString(CMKey.AUTO_CONNECTION_STRING_STEP, "HFP_CONNECTION_FAIL");
                        getConnectionManager().requestCommand(CMCommand.CMD_AUTO_CONNECT, bundle);
                    }
                } else {
                    DLog.w_service(TAG, "STATE_CONNECTING -> STATE_DISCONNECTED : deviceSet is null..");
                }
            }
        } else {
            DLog.v_service(TAG, "Disconnected as AC condition");
            setHFPRetryPerformed(device.getAddress(), false);
        }
    }

    // method to handle HFP CONNECTED event
    private void handleHFPConnected(String state, Bundle bundle,
            BluetoothDevice device, Intent intent) {
        // If HFP connects while SPP is down on a device in the used list, SPP is brought up
        // through SppConnectTask. If the BLE auto-connect service is running and SCS is active,
        // SCS is cancelled first, and the remote flag is set when an AutoConnectSet exists; in
        // that case no SppConnectTask is posted. All other cases resume the waiting request.
        DLog.v_service(TAG, "HFP Connected, So Set flag to false");
        setHFPRetryPerformed(device.getAddress(), false);    // Since HFP is already connected set the flag false.
        
        boolean isRemoteFlag = false;
        boolean isUsedDeviceList = mWearableState.isUsedDevice(device.getAddress());       

        if (!mWearableState.isConnected(device, ServiceType.SPP) && isUsedDeviceList) {
            boolean isBLEAutoConnectionService = getConnectionManager().getConnectionController().isRunningBleAutoConnectService();
            
            if (isBLEAutoConnectionService) { 
                DLog.d_service(TAG, "isRunningBleAutoConnectService is true, Request SCS Disconnect");
                // Without an AutoConnectSet, SCS is still cancelled, but isRemoteFlag stays false,
                // so SppConnectTask is posted as well.
                if(isEnableSCSServiceState(device)){
                    AutoConnectSet deviceSet2 = mWearableState.getACDeviceSet(device.getAddress());
                    if (deviceSet2 != null) {
                        DLog.w_service(TAG, "deviceSet is not null, setting remote flag to true");
                        deviceSet2.setRemoteFlag(true);
                        mWearableState.updateACdeviceSet(device.getAddress(), deviceSet2);
                        isRemoteFlag = true;
                    }
                    disconnectSCS(device);
                }
            }           
            if (!isRemoteFlag) {
                DLog.d_service(TAG, "remote flag is false, Connect SPP "
                        + "*** Gear HFP initiate scenario");
                SppConnectTask sppConnectTask = new SppConnectTask(device);
                mSPPConnectHandler.post(sppConnectTask);
            }            
        } else {
            DLog.w_service(TAG, "SPP already connected for Old Auto Connection(HFP)...");
            // This branch is also taken when SPP is down but the device is not in the used list.
            requestWaitingConnection(bundle);
        }

    }

    // method to handle SPP CONNECTED event
    private void handleSPPConnected(String state, Bundle bundle, BluetoothDevice device,
            Bundle deviceBundle, int what) {
        // Marks an ALL request as waiting before anything else, replacing any single-type request.
        // The requestWaitingConnection call at the end then reissues CMD_CONNECT for ALL, and
        // connectAll continues with find peer, feature exchange and HFP.
        DLog.v_service(TAG, "Setting Waiting Connection Info for connectAll routine");
        setWaitingConnectionInfo(device.getAddress(), ServiceType.ALL.name());

        if (mWearableState == null) {
            DLog.w_service(TAG, "handleSPPConnected - mWearableState is null. return this routine");
            return;
        }

        AutoConnectSet deviceSet = mWearableState.getACDeviceSet(device.getAddress());
        if (deviceSet != null) {
            RecoveryHandler autoConnector = deviceSet.getAutoConnector();
            // With a StandardAutoConnectHandler, the DataExchangeController details for the
            // address are cleared before find peer runs, and the auto-connection flag is dropped.
            if (autoConnector != null && autoConnector instanceof StandardAutoConnectHandler) {
                DLog.d_service(TAG, "use StandardAutoConnectHandler");
                DLog.d_service(TAG, "Clearing DataExchanger details so that FIND_PEER is successfull.");
                DLog.v_service(TAG, "Currently SPP & SCS are simultaneously getting connected.");
                getConnectionManager().getDataExchangeController().clearDataExhangerDetails(device.getAddress());
                deviceSet.setAutoConnectionFlag(false);
                mWearableState.updateACdeviceSet(device.getAddress(), deviceSet);
            }
        }

        DLog.v_service(TAG, "SPP connected. set address to DataExchangeController");
        // Only devices in the requested list become the DataExchangeController target.
        if (mWearableState.getRequestedDeviceList().contains(device.getAddress())) {
            getConnectionManager().getDataExchangeController().setAddress(device.getAddress());
        }

        DLog.v_service(TAG, "write address in Settings");
        // Up to SDK M, the address is written to a fixed system setting key on devices accepted by
        // the CommonUtils device check. Any exception is only logged and does not stop the rest of
        // the handling.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            try {
                if (CommonUtils.isSamsungDevice()) {
                    DLog.d_service(TAG, "write address in Settings on M OS(only samsung device).");
                    Settings.System.putString(ConnectionManager.getContext().getContentResolver(),
                            "samsung_gear", device.getAddress());
                }
            } catch (Exception e) {
                DLog.d_service(TAG, "Exception on writting the address in Setting.");
            }
        }

        ServiceState scsState = mWearableState.getServiceState(device, ServiceType.SCS);
        // SPP and SCS are not both kept up: any SCS state other than DISCONNECTED is forced to
        // DISCONNECTED, and the remote flag is cleared if it was set.
        if (!ServiceState.DISCONNECTED.equals(scsState)) {
            DLog.d_service(TAG, "SPP Connected. So, SCS state must be Disconnected");
            mWearableState.setConnectedState(device, ServiceType.SCS, ServiceState.DISCONNECTED);
            if (getConnectionManager().getConnectionController().isRemoteflagEnable(device)) {
                DLog.v_service(TAG, "So, Set remote flag to false");
                getConnectionManager().getConnectionController().setRemoteflag(device, false);
            }
        }

        // If the HFP handler reports HFP up, HFP CONNECTED is written into WearableState and the
        // notify task is reposted, replacing the one queued by handleEventStateChange, so the
        // all-profile check runs with HFP marked connected. requestWaitingConnection runs only
        // when an HFP handler exists.
        ProfileHandler hfpHandler = getProfileHandler(ServiceType.HFP.name());
        if (hfpHandler != null) {
            if (((HFPHandler) hfpHandler).isHfpConnected(device)) {
                DLog.d_service(TAG, "Both SPP and HFP are connected");
                Bundle hfpBundle = new Bundle();
                hfpBundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, deviceBundle);
                hfpBundle.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, ServiceType.HFP.name());
                hfpBundle.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICESTATE, ServiceState.CONNECTED.name());
                updateWearableState(what, hfpBundle);
                triggerNotifyEvent(device.getAddress(), deviceBundle, state);
            }
            DLog.d_service(TAG, "Request Connection after SERVICE CONNECTED");
            requestWaitingConnection(bundle);
        }
    }

    // method to handle SPP DISCONNECTED event
    private void handleSPPDisconnected(String state, Bundle bundle, BluetoothDevice device,
            Bundle deviceBundle, int what) {
        // Find peer has to be redone after every SPP drop. An SCS state left at DISCONNECTING or
        // UNKNOWN is settled to DISCONNECTED, and the remote flag is cleared if it was set.
        DLog.v_service(TAG, "setFindPeerComplete: false");
        mWearableState.setFindPeerComplete(device.getAddress(), false);

        ServiceState scsState = mWearableState.getServiceState(device, ServiceType.SCS);
        if (ServiceState.DISCONNECTING.equals(scsState) || ServiceState.UNKNOWN.equals(scsState)) {
            DLog.v_service(TAG, "So, SCS state can not be in unknown or Disconnecting");
            mWearableState.setConnectedState(device, ServiceType.SCS, ServiceState.DISCONNECTED);
            if (getConnectionManager().getConnectionController().isRemoteflagEnable(device)) {
                DLog.v_service(TAG, "So, Set remote flag to false");
                getConnectionManager().getConnectionController().setRemoteflag(device, false);
            }
        }

        // While HFP stays CONNECTED, an SPP reconnect is scheduled 10 s later through a
        // per-address cached task; a second drop in that window restarts the delay.
        if (mWearableState.getServiceState(device, ServiceType.HFP) == ServiceState.CONNECTED) {
            DLog.d_service(TAG, "HFP connected - Schedule SPP connection");
            if (mSPPConnRetryTask.get(device.getAddress()) == null) {
                SPPConnectionRetryTask task = new SPPConnectionRetryTask(device);
                mSPPConnRetryTask.put(device.getAddress(), task);
            }
            SPPConnectionRetryTask task = mSPPConnRetryTask.get(device.getAddress());
            mSPPReconnectHandler.removeCallbacks(task);
            mSPPReconnectHandler.postDelayed(task, SAP_CONNECTION_RECOVERY_WAITING_TIME);
        }
    }

    /**
     * On SCS connect, the DataExchangeController target is set to the device and find peer is sent
     * at once unless it is already complete. Retries after a failure follow retryFindPeer's
     * schedule.
     */
    private void handleSCSConnected(String state, Bundle bundle, BluetoothDevice device) {
        if (!mWearableState.isFindPeerComplete(device.getAddress())) {
            DLog.d_service(TAG, "Request Find Peer after SCS connection.");
            getConnectionManager().getDataExchangeController().setAddress(device.getAddress());
            requestFindPeer(device);
        }
    }

    /**
     * Resets the find-peer state and retry schedule. Disconnect reasons recognised by
     * scsConnectionErrorHandler are reported to subscribers and handled no further here.
     */
    private void handleSCSDisconnected(String state, Bundle bundle, BluetoothDevice device) {
        mWearableState.setFindPeerComplete(device.getAddress(), false);
        DLog.d_service(TAG, "SCS DISCONNECTED, Reset FindPeer Task ");
        clearRetryFindPeerTask(device);

        // For other reasons, if the remote flag is set, Bluetooth profiles are connected unless
        // auto connection is already running. The remote flag is then cleared in the
        // AutoConnectSet, which must exist for that step.
        if (!scsConnectionErrorHandler(bundle, device)) {
            if (getConnectionManager().getConnectionController().isRemoteflagEnable(device)) {
                if (!getConnectionManager().getConnectionController().isAutoConnectionRunning(device)) {
                    DLog.d_service(TAG, "AutoConnection not running, trigger BT Connection");
                    getConnectionManager().getConnectionController().connectAllBTProfile(device);
                }
                AutoConnectSet deviceSet = mWearableState.getACDeviceSet(device.getAddress());
                if (deviceSet == null) {
                    DLog.w_service(TAG, "deviceSet is null");
                    return;
                }
                deviceSet.setRemoteFlag(false);
                mWearableState.updateACdeviceSet(device.getAddress(), deviceSet);
            }
        } else {
            DLog.w_service(TAG, "Handle SCS Errors in reconnectHandler...");
        }
    }

    /**
     * LOGGED_OUT is written here because convertStringToServiceState records it as UNKNOWN. The
     * pending find-peer retry is cancelled and its counter reset.
     */
    private void handleSCSLoggedOut(String state, Bundle bundle, BluetoothDevice device) {
        mWearableState.setConnectedState(device, ServiceType.SCS, ServiceState.LOGGED_OUT);
        DLog.d_service(TAG, "SCS LOGGED_OUT, Remove FindPeer task ");
        clearRetryFindPeerTask(device);
    }

    /**
     * A login restores SCS to CONNECTED. When find peer is still needed it goes through
     * retryFindPeer, whose delay is 0 when no retry has been counted, or longer after earlier
     * failures.
     */
    private void handleSCSLoggedIn(String state, Bundle bundle, BluetoothDevice device) {
        mWearableState.setConnectedState(device, ServiceType.SCS, ServiceState.CONNECTED);
        if (!mWearableState.isFindPeerComplete(device.getAddress())) {
            DLog.d_service(TAG, "Request Find Peer after SCS connection.");
            retryFindPeer(device);
        }
    }

    private void handleSCSEvent(String state, Bundle bundle, BluetoothDevice device) {
        DLog.v_service(TAG, "handleSCSEvent - Status : " + state);
        if (ServiceState.CONNECTED.name().equals(state)) {
            handleSCSConnected(state, bundle, device);
        } else if (ServiceState.DISCONNECTED.name().equals(state)) {
            handleSCSDisconnected(state, bundle, device);
        } else if (ServiceState.LOGGED_OUT.name().equals(state)) {
            handleSCSLoggedOut(state, bundle, device);
        } else if (ServiceState.LOGGED_IN.name().equals(state)) {
            handleSCSLoggedIn(state, bundle, device);
        }
    }

    /**
     * True only for the eight error names listed; any other code, including null, returns false.
     */
    private boolean isError(String errorCode) {
        DLog.d_service(TAG, "SAP Error reason: " + errorCode);
        return "SOCKET_CLOSE_FAILED".equals(errorCode) || "SOCKET_CREATION_FAILED".equals(errorCode)
                || "SOCKET_READ_WRITE_FAILED".equals(errorCode) || "ACCESSORY_ALREADY_CONNECTED".equals(errorCode)
                || "ACCESSORY_NOT_PAIRED".equals(errorCode) || "ACCESSORY_FRAMEWORK_INCOMPATIBLE".equals(errorCode)
                || "ERROR_FATAL".equals(errorCode) || "ANOTHER_TRANSPORT_IS_ACTIVE".equals(errorCode);
    }

    /**
     * Acts only on events that carry a RECONNECTION_STRING_STEP. Both accessory-disconnect and
     * accessory-error steps are passed to CMD_RECONNECT with the event bundle. For an SPP error
     * with a listed code, the notify task is retriggered first.
     */
    private void handleReconnectEvent(String state, Bundle bundle, BluetoothDevice device,
            Bundle deviceBundle) {
        String stringStep = null;
        String serviceType = bundle.getString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE);
        String errorCode = bundle.getString(CMKey.BUNDLE_CMKEY_STRING_ERRORCODE);
        stringStep = bundle.getString(CMKey.RECONNECTION_STRING_STEP);

        if (stringStep == null) {
            return;
        }

        DLog.k_service(TAG, "handleReconnectEvent - Status : " + stringStep);

        if (stringStep.equals("MSG_SAACCESSORY_DISCONNECT")) {
            getConnectionManager().requestCommand(CMCommand.CMD_RECONNECT, bundle);
        } else if (stringStep.equals("MSG_SAACCESSORY_ERROR")) {
            // SPP errors are notified to HM as well
            if (ServiceType.SPP.name().equals(serviceType) && isError(errorCode)) {
                DLog.w_service(TAG, "SPP error : " + errorCode + "do notify disconect_all");
                triggerNotifyEvent(device.getAddress(), deviceBundle, state);
            } else {
                DLog.w_service(TAG, "SCS error : " + errorCode + " and service type : " + serviceType);
            }
            getConnectionManager().requestCommand(CMCommand.CMD_RECONNECT, bundle);
        }
    }

    private void handleSPPEvent(String state, Bundle bundle, BluetoothDevice device,
            Bundle deviceBundle, int what) {
        DLog.k_service(TAG, "handleSPPEvent - Status : " + state);
        if (ServiceState.CONNECTED.name().equals(state)) {
            handleSPPConnected(state, bundle, device, deviceBundle, what);
        } else if (ServiceState.DISCONNECTED.name().equals(state)) {
            handleSPPDisconnected(state, bundle, device, deviceBundle, what);
        }
    }

    /**
     * called when service connection event is received
     */
    private void handleEventStateChange(int what, Bundle bundle, Intent intent) {
        // Order matters here. onReceivedEvent has already updated WearableState, and the profile
        // handler hears the event first. SCS then goes to its own handler, while SPP and HFP first
        // retrigger the all-profile notify and then run their handlers. SCS and SPP events also go
        // through handleReconnectEvent.
        DLog.d_service(TAG, "handleEventStateChange");
        Bundle deviceBundle = null;
        if (bundle != null) {
            deviceBundle = (Bundle) bundle.getParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE);
        }

        BluetoothDevice device = null;
        if (deviceBundle != null) {
            device = DeviceConverter.convertToBluetoothDevice(deviceBundle);
        }
        
        if (device != null) {
            String state = bundle.getString(CMKey.BUNDLE_CMKEY_STRING_SERVICESTATE);
            String serviceType = bundle.getString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE);
            // Any CONNECTED event, of any service type, ends the BR/EDR connecting phase for the
            // device.
            if (ServiceState.CONNECTED.name().equals(state)) {
                DLog.d_service(TAG, serviceType + state);
                mWearableState.setBREDRConnectingFlag(device, false);
            }

            // OC does not support HFP
            if (!BluetoothUtil.isSupportBLEDevice() && ServiceType.HFP.name().equals(serviceType)) {
                // When isSupportBLEDevice() is false, HFP events stop here, after the BR/EDR flag
                // update. Only unregistered devices still reach the HFP handler, through
                // onReceivedEvent.
                DLog.w_service(TAG, "HFP should ignore in OC devices - ignore event");
                return;
            } else {

                notifyEvent2ProfileHandlers(serviceType, device, bundle);

                if (ServiceType.SCS.name().equals(serviceType)) {
                    handleSCSEvent(state, bundle, device);
                    handleReconnectEvent(state, bundle, device, deviceBundle);

                } else { // handling BT SPP & HFP disconnection & error .
                    DLog.d_service(TAG, "Notify event for BT connection.");
                    triggerNotifyEvent(device.getAddress(), deviceBundle, state);
                    if (ServiceType.SPP.name().equals(serviceType)) {
                        handleSPPEvent(state, bundle, device, deviceBundle, what);
                        handleReconnectEvent(state, bundle, device, deviceBundle);
                    } else if (ServiceType.HFP.name().equals(serviceType)) {
                        handleHFPEvent(state, bundle, device, intent);
                    } else {
                        DLog.w_service(TAG, "service name was UNKNOWN. must not enter here ");
                    }
                }
            }
        } else {
            DLog.w_service(TAG, "Device is null");
        }
    }

    /**
     * Only CONNECTED and DISCONNECTED are acted on; the caller has already triggered NotifyEvent
     * for every HFP state.
     */
    private void handleHFPEvent(String state, Bundle bundle, BluetoothDevice device,
            Intent intent) {
        DLog.d_service(TAG, "handleHFPEvent - Status : " + state);

        if (ServiceState.CONNECTED.name().equals(state)) {
            handleHFPConnected(state, bundle, device, intent);
        } else if (ServiceState.DISCONNECTED.name().equals(state)) {
            handleHFPDisconnected(state, bundle, device, intent);
        }
    }

    /**
     * Must run before commands or events need profile handlers; until then getProfileHandler
     * returns null.
     */
    public void initialize() {
        DLog.d_service(TAG, "initialize");
        initProfileHandler();
    }

    public void terminate() {
        terminateProfileHandler();
    }

    /**
     * Both HFP handler variants are constructed, but only the one selected by isSupportBLEDevice()
     * is initialized and stored under HFP.
     */
    private void initHFPHandler() {
        HFPHandlerForSAMSUNG M_HFPHandler = new HFPHandlerForSAMSUNG(getConnectionManager());
        HFPHandlerForOC OC_HFPHandler = new HFPHandlerForOC(getConnectionManager());

        // Condition BLE Support Device or OC. 
        if (BluetoothUtil.isSupportBLEDevice()) {
            M_HFPHandler.initialize();
            mProfileHandlers.put(ServiceType.HFP, M_HFPHandler);
            DLog.v_service(TAG, "it is samsung device so use HFPHandlerForSAMSUNG handler");
        } else {
            OC_HFPHandler.initialize();
            mProfileHandlers.put(ServiceType.HFP, OC_HFPHandler);
            DLog.v_service(TAG, "it is not samsung device so use HFPHandlerForOC");
        }
    }

    /**
     * Creates and initializes the SPP, SCS and WIFIP2P handlers, then the HFP handler. PAN, GATT
     * and SWITCH get no handler, so getProfileHandler returns null for them and
     * singleCommand4Profiles sends no request for those types.
     */
    public void initProfileHandler() {

        SPPHandler sppHandler = new SPPHandler(getConnectionManager());
        SCSHandler scsHandler = new SCSHandler(getConnectionManager());
        WifiP2pHandler wifiP2pHandler = new WifiP2pHandler(getConnectionManager());

        sppHandler.initialize();
        scsHandler.initialize();
        wifiP2pHandler.initialize();

        initHFPHandler();

        mProfileHandlers.put(ServiceType.SPP, sppHandler);
        mProfileHandlers.put(ServiceType.SCS, scsHandler);
        mProfileHandlers.put(ServiceType.WIFIP2P, wifiP2pHandler);
    }

    /**
     * Terminates every handler, then clears the map through its values view, which empties the
     * HashMap itself. getProfileHandler returns null until initProfileHandler runs again.
     */
    public void terminateProfileHandler() {
        Collection<ProfileHandler> handlers = mProfileHandlers.values();
        Iterator<ProfileHandler> it = handlers.iterator();
        while (it.hasNext()) {
            ProfileHandler handler = it.next();
            handler.terminate();
        }
        handlers.clear();
    }

    /**
     * Replaces any waiting type for the address, so the latest request wins.
     */
    public void setWaitingConnectionInfo(String address, String serviceType) {
        synchronized (mWaitingConnectionInfoMutex) {
            if (mWaitingConnectionInfoMap.containsKey(address)) {
                DLog.v_service(TAG, "update Waiting Connection Info (" + address + " / " + serviceType + ")");
            } else {
                DLog.v_service(TAG, "set Waiting Connection Info (" + address + " / " + serviceType + ")");
            }
            mWaitingConnectionInfoMap.put(address, serviceType);
        }
    }

    public void removeWaitingConnectionInfo(String address) {
        if (address == null) {
            DLog.w_service(TAG, "removeWaitingConnectionInfo - invalid request (address is null)");
            return;
        }

        if (mWaitingConnectionInfoMap == null) {
            DLog.w_service(TAG, "removeWaitingConnectionInfo - mWaitingConnectionInfoMap is null");
            return;
        }

        synchronized (mWaitingConnectionInfoMutex) {
            DLog.d_service(TAG, "remove Waiting Connection Info (" + address + ")");
            if (mWaitingConnectionInfoMap.containsKey(address)) {
                mWaitingConnectionInfoMap.remove(address);
            }
        }
    }

    /**
     * Removes the entry only when the waiting type equals the given one, so completing one service
     * type cannot drop a different pending request. type must be non-null.
     */
    public void removeWaitingConnectionInfo(String address, String type) {
        if (address == null) {
            DLog.w_service(TAG, "removeWaitingConnectionInfo - invalid request (address is null)");
            return;
        }

        if (mWaitingConnectionInfoMap == null) {
            DLog.w_service(TAG, "removeWaitingConnectionInfo - mWaitingConnectionInfoMap is null");
            return;
        }

        synchronized (mWaitingConnectionInfoMutex) {
            if (mWaitingConnectionInfoMap.containsKey(address)) {
                if (type.equals(mWaitingConnectionInfoMap.get(address))) {
                    DLog.v_service(TAG, "remove Waiting Connection Info (" + address + " type :" + type + ")");
                    mWaitingConnectionInfoMap.remove(address);
                } else {
                    DLog.w_service(TAG, "remove Waiting Connection Info failed as not same type (" + address + " type :" + type + ")" + ", Waiting type :" + mWaitingConnectionInfoMap.get(address) + ")");
                }
            }
        }
    }

    public void clearWaitingConnectionInfo() {
        synchronized (mWaitingConnectionInfoMutex) {
            mWaitingConnectionInfoMap.clear();
        }
    }

    /**
     * Returns the live map itself, not a copy. requestWaitingConnection and connectAction read
     * entries from it directly.
     */
    public HashMap<String, String> getWaitingConnectionInfo() {
        synchronized (mWaitingConnectionInfoMutex) {
            DLog.v_service(TAG, "get Waiting Connection Info");
            return mWaitingConnectionInfoMap;
        }
    }

    /**
     * Keeps the first value for an address; later calls with another type are ignored until
     * removeSCSWaitingConnectionInfo removes the entry.
     */
    public void setSCSWaitingConnectionInfo(String address, String serviceType) {
        synchronized (mWaitingConnectionInfoMutex) {
            if (!mSCSWaitingConnectionInfoMap.containsKey(address)) {
                DLog.v_service(TAG, "set SCS Waiting Connection Info (" + address + " / " + serviceType + ")");
                mSCSWaitingConnectionInfoMap.put(address, serviceType);
            }
        }
    }

    public void removeSCSWaitingConnectionInfo(String address) {
        if (address == null) {
            DLog.v_service(TAG, "removeSCSWaitingConnectionInfo - invalid request (address is null)");
            return;
        }

        synchronized (mWaitingConnectionInfoMutex) {
            if (mSCSWaitingConnectionInfoMap == null) {
                DLog.v_service(TAG, "mSCSWaitingConnectionInfoMap is null");
                return;
            }
            DLog.v_service(TAG, "remove SCS Waiting Connection Info (" + address + ")");
            if (mSCSWaitingConnectionInfoMap.containsKey(address)) {
                mSCSWaitingConnectionInfoMap.remove(address);
            }
        }
    }

    public HashMap<String, String> getSCSWaitingConnectionInfo() {
        synchronized (mWaitingConnectionInfoMutex) {
            DLog.v_service(TAG, "get SCS Waiting Connection Info");
            return mSCSWaitingConnectionInfoMap;
        }
    }


    /**
     * SPP counterpart of the SCS setter, guarded by its own mutex; the first value stays in place.
     */
    public void setSPPSWaitingConnectionInfo(String address, String serviceType) {
        synchronized (mSppWaitingConnectionInfoMutex) {
            if (!mSppWaitingConnectionInfoMap.containsKey(address)) {
                DLog.v_service(TAG, "set SPP Waiting Connection Info (" + address + " / " + serviceType + ")");
                mSppWaitingConnectionInfoMap.put(address, serviceType);
            }
        }
    }

    public void removeSPPWaitingConnectionInfo(String address) {
        if (address == null) {
            DLog.v_service(TAG, "removeSSPPWaitingConnectionInfo - invalid request (address is null)");
            return;
        }

        synchronized (mSppWaitingConnectionInfoMutex) {
            if (mSppWaitingConnectionInfoMap == null) {
                DLog.v_service(TAG, "mSppWaitingConnectionInfoMap is null");
                return;
            }
            DLog.v_service(TAG, "remove SPP Waiting Connection Info (" + address + ")");
            if (mSppWaitingConnectionInfoMap.containsKey(address)) {
                mSppWaitingConnectionInfoMap.remove(address);
            }
        }
    }

    public HashMap<String, String> getSPPWaitingConnectionInfo() {
        synchronized (mSppWaitingConnectionInfoMutex) {
            DLog.v_service(TAG, "get SPP Waiting Connection Info");
            return mSppWaitingConnectionInfoMap;
        }
    }

    /**
     * Adds the address to the requested-device list only once. That list decides which devices
     * receive subscriber notifications throughout this class.
     */
    private void setConnectionRequestedDevice(BluetoothDevice device) {
        DLog.d_service(TAG, "setConnectionRequestedDevice");

        if(!mWearableState.isRequestedDeviceList(device.getAddress())) {
            boolean ResDevice = mWearableState.putRequestedDeviceList(device.getAddress());
            if (!ResDevice) {
                DLog.w_service(TAG, "FAIL: putRequestedDeviceList: " + device.getAddress());
            } else {
                DLog.d_service(TAG, "SUCCESS: putRequestedDeviceList: " + device.getAddress());
            }
        } else {
            DLog.v_service(TAG,"Already set !! ");
        }
    }


    /**
     * Handles each command CVMessage on ConnectionManager.excutor, away from the caller's thread.
     * The anonymous Runnable's helper methods read the same captured message, so connectAction and
     * the disconnect helpers work with the bundle and command ID of the message being handled.
     */
    private class ServiceControlWorker extends Worker {

        @Override
        public void work(final CVMessage message) {

            ConnectionManager.excutor.execute(new Runnable() {

                @Override
                public void run() {

                    Bundle receivedBundle = message.getBundle();
                    int cmdID = message.getCmdID();
                    Bundle deviceBundle = (Bundle) receivedBundle.getParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE);
                    // A bundle without a service type is treated as an ALL request.
                    String sType = receivedBundle.getString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, ServiceType.ALL.name());

                    BluetoothDevice device = DeviceConverter.convertToBluetoothDevice(deviceBundle);

                    // Only CMD_SCS_SETACCOUNT and CMD_SET_AUTO_SWITCH_OFF_ON may run without a
                    // device; every other command answers FAIL at once.
                    if (device == null) {
                        if (isNeedDeviceObjectCMD(cmdID)) {
                            DLog.w_service(TAG, "Bluetooth device is null!!");
                            Bundle result = new Bundle();
                            result.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE,
                                    "FAIL");
                            response(result);
                            return;
                        }
                    }

                    switch (cmdID) {
                        case CMCommand.CMD_CONNECT:
                            connectAction(device);
                            break;
                        case CMCommand.CMD_CONNECTALL:
                            DLog.k_service(TAG, "[HM] REQUESTED : CMD_CONNECT - " +sType);
                            connectAllAction(device, sType);
                            break;
                        case CMCommand.CMD_DISCONNECTALL:
                            DLog.k_service(TAG, "[HM] REQUESTED : CMD_DISCONNECT - " +sType);
                            // disconnectAllAction only sets the HM-response flag. Execution then
                            // falls through into CMD_DISCONNECT, so both commands share
                            // disconnectAction.
                            disconnectAllAction(device);
                            DLog.k_service(TAG, "must call CMD_DISCONNECT also");   // no break statement
                        case CMCommand.CMD_DISCONNECT:
                            disconnectAction(device);
                            break;
                        case CMCommand.CMD_MANUAL_DISCONNECT:
                            manualDisconnectAction(device);      // Manual Disconnection
                            break;
                        case CMCommand.CMD_CANCEL:
                            cancelAction(device);
                            break;
                        case CMCommand.CMD_SCS_SETACCOUNT:
                            DLog.k_service(TAG, "[HM] REQUESTED : CMD_SCS_SETACCOUNT");
                            setScsSetAccountAction(device, receivedBundle);
                            break;
                        case CMCommand.CMD_SET_AUTO_CONNECT_MODE:
                            DLog.k_service(TAG, "[HM] REQUESTED : CMD_SET_AUTO_CONNECT_MODE");
                            setAutoConnectAction(device, receivedBundle);
                            break;
                        case CMCommand.CMD_SET_AUTO_SWITCH_OFF_ON:
                            DLog.k_service(TAG, "[HM] REQUESTED : CMD_SET_AUTO_SWITCH_OFF_ON");
                            setAutoSwitchAction(device, receivedBundle);
                            break;
                        default:
                            DLog.w_service(TAG, "Invalid service type! Should NOT enter here.");
                            break;
                    }
                }

                // Turning AC mode off for a device that is not fully connected stops auto
                // connection, cancels any SCS link and removes the AC address. Turning it on
                // changes nothing here. Both paths answer SUCCESS with the device bundle.
                private void setAutoConnectAction(BluetoothDevice device, Bundle receivedBundle) {
                    DLog.d_service(TAG, "setAutoConnectAction");

                    boolean isACMode = receivedBundle.getBoolean(CMKey.BUNDLE_CMKEY_BOOLEAN_IS_ACMODE);
                    if (!isACMode) {
                        if (!mWearableState.isConnected(device, ServiceType.ALL)) {
                            DLog.w_service(TAG, "CMD_SET_AUTO_CONNECT_MODE - Stop AC mode!!");
                            getConnectionManager().getConnectionController().stopAutoConnection(device);
                            if (disconnectSCS(device)) {
                                DLog.d_service(TAG, "CMD_SET_AUTO_CONNECT_MODE - stop SCS");
                            }
                            getConnectionManager().getConnectionController().removeACAddress(device.getAddress());
                            DLog.d_service(TAG, "CMD_SET_AUTO_CONNECT_MODE - Remove AC address : " + device.getAddress());
                        }
                    }

                    Bundle itemBundle = DeviceConverter.convertToItemBundle(device);

                    Bundle result = new Bundle();
                    result.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE, "SUCCESS");
                    result.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, itemBundle);

                    DLog.v_service(TAG, "CMD_SET_AUTO_CONNECT_MODE complete.");
                    response(result);
                }

                // The account fields are read from the received bundle, and the answer is whatever
                // callSetAccount maps the result to.
                private void setScsSetAccountAction(BluetoothDevice device, Bundle receivedBundle) {
                    DLog.d_service(TAG, "setScsSetAccountAction");

                    Bundle result = callSetAccount(receivedBundle);
                    response(result);
                }

                // Applies the switch state through changeAutoSwitchMode and always answers
                // SUCCESS, with no device in the response.
                private void setAutoSwitchAction(BluetoothDevice device, Bundle receivedBundle) {
                    DLog.d_service(TAG, "setAutoSwitchAction");

                    boolean isAutoSwitch = receivedBundle.getBoolean(CMKey.BUNDLE_CMKEY_BOOLEAN_IS_AUTOSWITCH);

                    DLog.d_service(TAG, "CMD_SET_AUTO_SWITCH_OFF_ON : " + isAutoSwitch);

                    changeAutoSwitchMode(isAutoSwitch);

                    Bundle result = new Bundle();
                    result.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE, "SUCCESS");

                    DLog.v_service(TAG, "CMD_SET_AUTO_SWITCH_OFF_ON complete.");
                    response(result);
                }

                // Sends the message to one profile's handler and answers with a bundle listing
                // that single type. SPP and HFP set the BR/EDR flag first and clear it if the
                // handler refuses. A null supportable list returns without any response. With no
                // handler the response carries no error type.
                private void singleCommand4Profiles(BluetoothDevice device, String sType2) {
                    if (device == null) {
                        return;
                    }

                    DLog.k_service(TAG, " singleCommand4Profiles : "+ message.getCmdID() +", " + device.getAddress() + ", " + sType2);
                    if (sType2.equals(ServiceType.SPP.name()) || sType2.equals(ServiceType.HFP.name())) {
                        // Request connection command for SPP & HFP sets BR/EDR Flag to true.
                        DLog.d_service(TAG, "set BR/EDR Connecting Flag to true ");
                        mWearableState.setBREDRConnectingFlag(device, true);
                    }

                    Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, itemBundle);
                    ArrayList<String> serviceTypeList = new ArrayList<String>();
                    serviceTypeList.add(sType2);     // one profile only
                    bundle.putStringArrayList(CMKey.BUNDLE_CMKEY_STRINGLIST_SERVICETYPELIST, serviceTypeList);

                    ArrayList<String> supportableServiceList = mWearableState.getSupportableServices(device.getAddress());
                    ProfileHandler handler = getProfileHandler(sType2);
                    if (supportableServiceList == null) {
                        DLog.w_service(TAG, "singleCommand4Profiles : supportableServiceList is Null");
                        return;
                    }

                    if (handler != null) {
                        // Types not in the supportable list get no request from this block. A
                        // successful SPP request moves the step to SPP_REQUEST_ING.
                        if (supportableServiceList.contains(sType2) == true) {

                            boolean ret = handler.requestMessage(message);
                            if (ret) {
                                if(sType2.equals(ServiceType.SPP.name())) {
                                    mWearableState.updateConnectionStep(device, ConnectionStep.SPP_REQUEST_ING);
                                }

                                bundle.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE, "SUCCESS");
                            } else {
                                bundle.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE, "FAIL");
                                DLog.w_service(TAG, "Request message FAIL: unset BR/EDR Connecting Flag");
                                mWearableState.setBREDRConnectingFlag(device, false);
                            }
                        }

                        // PAN and SCS are sent here whatever the supportable list says, with the
                        // BR/EDR flag cleared beforehand.
                        if (sType2.equals(ServiceType.PAN.name()) || sType2.equals(ServiceType.SCS.name())) {
                            mWearableState.setBREDRConnectingFlag(device, false);   // to not trigger AC
                            boolean ret = handler.requestMessage(message);
                            if (ret) {
                                bundle.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE, "SUCCESS");
                            } else {
                                bundle.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE, "FAIL");
                            }
                        }
                    }

                    response(bundle);
                    // requestWaitingConnection then reissues only this single type rather than
                    // ALL. SCS and WIFIP2P requests never change the waiting map.
                    if (!sType2.equals(ServiceType.SCS.name())
                            && !sType2.equals(ServiceType.WIFIP2P.name())) {
                        // A pending multi-profile connection is replaced by the single profile request
                        if (mWaitingConnectionInfoMap.containsKey(device.getAddress())) {
                            removeWaitingConnectionInfo(device.getAddress());
                            setWaitingConnectionInfo(device.getAddress(), sType2);
                        }
                    }
                }

                // Sends the same disconnect or cancel message to the SPP and HFP handlers for the
                // profiles that are supported, and answers once for ALL. Afterwards the waiting
                // ALL and SCS requests are dropped. When WearableState already shows everything
                // down, the DISCONNECTED notification is triggered directly, and the HM-response
                // flag lets a repeat through.
                private void disconnectAll(BluetoothDevice device, CVMessage message) {
                    if (device == null) {
                        DLog.w_service(TAG, "disconnectAll : Device Null");
                        return;
                    }
                    DLog.k_service(TAG, "disconnectAll : "+ message.getCmdID() +", " + device.getAddress());

                    // hfp_ret starts true and spp_ret is set on every path, so a skipped or absent
                    // profile counts as success and the answer is FAIL only when a handler
                    // refused.
                    boolean spp_ret, hfp_ret = true;
                    ArrayList<String> supportableServiceList = mWearableState.getSupportableServices(device.getAddress());

                    ProfileHandler sPPHandler = getProfileHandler(ServiceType.SPP.name());
                    if (sPPHandler != null) {
                        if (supportableServiceList.contains(ServiceType.SPP.name()) == true) {

                            spp_ret = sPPHandler.requestMessage(message);
                            if (spp_ret) {
                                DLog.k_service(TAG, "request SPP disconnection command : SUCCESS");
                            } else {
                                DLog.v_service(TAG, "request SPP disconnection command : FAIL");
                            }
                        } else {
                            spp_ret = true;
                            DLog.w_service(TAG, "Skip SPP disconnection (SPP not Supported)");
                        }
                    } else {
                        spp_ret = true;
                    }

                    ProfileHandler hFPHandler = getProfileHandler(ServiceType.HFP.name());
                    if (hFPHandler != null) {
                        if (supportableServiceList.contains(ServiceType.HFP.name()) == true) {

                            hfp_ret = hFPHandler.requestMessage(message);
                            if (hfp_ret) {
                                DLog.k_service(TAG, "request HFP disconnection command : SUCCESS");
                            } else {
                                DLog.v_service(TAG, "request HFP disconnection command : FAIL");
                            }
                        } else {
                            DLog.w_service(TAG, "Skip HFP disconnection (HFP not Supported)");
                        }
                    }

                    Bundle bundle = new Bundle();
                    Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
                    bundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, itemBundle);
                    ArrayList<String> serviceTypeList = new ArrayList<String>();
                    serviceTypeList.add(ServiceType.ALL.name());     // To avoid response logic duplication. two message merged to one
                    bundle.putStringArrayList(CMKey.BUNDLE_CMKEY_STRINGLIST_SERVICETYPELIST, serviceTypeList);
                    if (spp_ret && hfp_ret) {
                        bundle.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE, "SUCCESS");
                        DLog.v_service(TAG, "multi connection response : SUCCESS");
                    } else {
                        bundle.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE, "FAIL");
                        DLog.v_service(TAG, "multi connection response : FAIL");
                    }
                    response(bundle);

                    if (mWaitingConnectionInfoMap.containsKey(device.getAddress())) {
                        removeWaitingConnectionInfo(device.getAddress());
                    }
                    removeSCSWaitingConnectionInfo(device.getAddress());

                    // Both the Bluetooth profiles and SCS must already read disconnected;
                    // otherwise the later disconnect events drive the notification instead.
                    if (mWearableState.isDisconnected(device, ServiceType.ALL) &&
                            mWearableState.isDisconnected(device, ServiceType.SCS)) {
                        DLog.d_service(TAG, "call notify event task to notify to HM about disconnect/cancel response");
                        triggerNotifyEvent(device.getAddress(), itemBundle, ServiceState.DISCONNECTED.name());
                    }
                }

                // Advances one stage per call, based on the current WearableState. SPP
                // disconnected → request SPP. SPP up without find peer → find peer. Without
                // feature exchange → feature exchange. Otherwise → HFP. Each stage's completion
                // event calls requestWaitingConnection, which reissues CMD_CONNECT and brings
                // control back here for the next stage.
                private void connectAll(BluetoothDevice device, CVMessage message) {
                    if (device == null) {
                        DLog.w_service(TAG, "connectAll : device is null");
                        return;
                    }

                    DLog.k_service(TAG, "connectAll : "+ message.getCmdID() +", " + device.getAddress());
                    ArrayList<String> supportableServiceList = mWearableState.getSupportableServices(device.getAddress());

                    // On Android 4.3 and below only HFP is requested
                    if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2
                        && mWearableState.isHFPSupported(device.getAddress())
                        && mWearableState.isDisconnected(device, ServiceType.HFP)) {
                        // The device is put in the used list, so when HFP connects,
                        // handleHFPConnected posts SppConnectTask and SPP follows.
                        mWearableState.putUsedDeviceList(device.getAddress());
                        DLog.v_service(TAG, "stop LE connection under android 4.3 device");
                        DLog.d_service(TAG, "HFP connect (under 4.3): " + device.getAddress());
                        singleCommand4Profiles(device, ServiceType.HFP.name());
                        return;
                    }

                    if (mWearableState.isDisconnected(device, ServiceType.SPP)) {
                        DLog.v_service(TAG, "set BR/EDR Connecting Flag to true - Reqeust SPP connection");
                        mWearableState.setBREDRConnectingFlag(device, true);

                        ProfileHandler sPPHandler = getProfileHandler(ServiceType.SPP.name());
                        if (sPPHandler != null) {
                            if (supportableServiceList.contains(ServiceType.SPP.name()) == true) {
                                boolean spp_ret = sPPHandler.requestMessage(message);
                                if (spp_ret) {
                                    AutoConnectSet deviceSet = mWearableState.getACDeviceSet(device.getAddress());
                                    if (deviceSet != null) {
                                        // The step only moves forward: it is raised to
                                        // SPP_REQUEST_ING only while the stored status is below
                                        // that ordinal. Without an AutoConnectSet the method
                                        // returns after the request has already been sent.
                                        if (deviceSet.getCurrentStatus() < ConnectionStep.SPP_REQUEST_ING.ordinal())
                                            mWearableState.updateConnectionStep(device, ConnectionStep.SPP_REQUEST_ING);
                                    } else {
                                        DLog.w_service(TAG, "connectAll : deviceSet is null.");
                                        return;
                                    }
                                    DLog.v_service(TAG, "request SPP connection");
                                    DLog.k_service(TAG, "SPP Connection Request: SUCCESS");
                                    getConnectionManager().getConnectionController().showToast("SPP Connection Requested(SUCCESS)");
                                } else {
                                    DLog.w_service(TAG, "SPP Connection Request: FAIL");
                                    DLog.v_service(TAG, "unset BR/EDR Connecting Flag - SPP Fail");
                                    getConnectionManager().getConnectionController().showToast("SPP Connection Requested(FAIL)");
                                    mWearableState.setBREDRConnectingFlag(device, false);
                                }
                            } else {
                                DLog.w_service(TAG, "Skip SPP Connection (SPP not Supported)");
                            }
                        }
                    } else if (mWearableState.isConnected(device, ServiceType.SPP)
                            && !mWearableState.isFindPeerComplete(device.getAddress())) {
                        // case 2. findpeer is needed
                        DLog.k_service(TAG, "1.findPeer needed");
                        requestFindPeer(device);
                    } else if (mWearableState.isConnected(device, ServiceType.SPP)
                            && !mWearableState.isFeatureExchangeItemValid(device.getAddress())) {
                        // case 3. feature exchange is needed
                        DLog.k_service(TAG, "4.feature exchange needed");
                        requestFeatureExchange(device);

                    } else if (mWearableState.isConnected(device, ServiceType.SPP)) {
                        DLog.k_service(TAG, "8.request HFP connection");
                        DLog.v_service(TAG, "set BR/EDR Connecting Flag to true - Request HFP connection");
                        mWearableState.setBREDRConnectingFlag(device, true);

                        ProfileHandler hFPHandler = getProfileHandler(ServiceType.HFP.name());
                        if (hFPHandler != null) {
                            if (supportableServiceList.contains(ServiceType.HFP.name()) == true) {
                                boolean hfp_ret = hFPHandler.requestMessage(message);
                                if (hfp_ret) {
                                    DLog.k_service(TAG, "HFP Connection Request: SUCCESS");
                                    getConnectionManager().getConnectionController().showToast("HFP Connection Requested(SUCCESS)");
                                } else {
                                    DLog.w_service(TAG, "HFP Connection Request: FAIL");
                                    DLog.v_service(TAG, "unset BR/EDR Connecting Flag - HFP Fail");
                                    getConnectionManager().getConnectionController().showToast("HFP Connection Requested(FAIL)");
                                    mWearableState.setBREDRConnectingFlag(device, false);
                                }
                            } else {
                                DLog.w_service(TAG, "Skip HFP Connection (HFP not Supported)");
                            }
                        }
                    } else if (mWearableState.isConnected(device, ServiceType.ALL)) {
                        // Answers SUCCESS for ALL, drops the waiting entry and clears the
                        // find-peer-complete flag for the address.
                        Bundle bundle = new Bundle();
                        Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
                        bundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, itemBundle);
                        ArrayList<String> serviceTypeList = new ArrayList<String>();
                        serviceTypeList.add(ServiceType.ALL.name());     // To avoid response logic duplication. two message merged to one
                        bundle.putStringArrayList(CMKey.BUNDLE_CMKEY_STRINGLIST_SERVICETYPELIST, serviceTypeList);
                        bundle.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE, "SUCCESS");
                        DLog.v_service(TAG, "multi connection response : SUCCESS");

                        response(bundle);
                        if (mWaitingConnectionInfoMap.containsKey(device.getAddress())) {
                            removeWaitingConnectionInfo(device.getAddress());
                        }

                        mWearableState.setFindPeerComplete(device.getAddress(), false);
                    }
                }

                // Front end of CMD_CONNECTALL. SCS goes straight to connectAction. With the
                // adapter off, it only records the manual-connection address and enables
                // Bluetooth, returning without a response. Otherwise it restarts auto switch, may
                // set the device class, makes sure an AutoConnectSet exists, and absorbs one
                // repeated request before calling connectAction.
                private void connectAllAction(BluetoothDevice device, final String sType) {
                    DLog.d_service(TAG, "connectAllAction");

                    if (sType == null) {
                        DLog.w_service(TAG, "connectAllAction : sType is null.");
                        return;
                    }

                    if (sType.equals(ServiceType.SCS.name())) {
                        DLog.d_service(TAG, "connectAllAction : It must be requested SCS connection");
                        connectAction(device);
                        return;
                    }

                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    // A null adapter skips this branch and the request continues.
                    if (adapter != null && !adapter.isEnabled()) {
                        DLog.d_service(TAG, "When BT turn on by Manual Connect, set setManualConnectionAddr :  " + device.getAddress());
                        mWearableState.setManualConnectionAddr(device.getAddress());
                        try {
                            DLog.v_service(TAG, "BT enable is " + adapter.enable());
                        } catch(Exception e) {
                            DLog.w_service(TAG, "connectAllAction() - " + e.getMessage());
                        }
                        return;
                    }

                    setConnectResponse(device.getAddress(), true);
                    restartAutoSwitch();
                    DLog.d_service(TAG, "we need to set force state for SPP Connection Error");

                    // Applies only to an ALL request on devices accepted by the CommonUtils device
                    // check, and only when isNeedToPutCOD finds the class unusable. SDK below N,
                    // or a platform version below SEM_PLATFORM_VERSION_81, starts a scan and
                    // returns without connecting. Newer platforms set a fixed class and
                    // manufacturer data and carry on.
                    if (CommonUtils.isSamsungDevice() && sType.equals(ServiceType.ALL.name())
                            && isNeedToPutCOD(device)) {
                        int sem_platform_int = CommonUtilFactory.get().getSemPlatformVersion();

                        // Setting COD value
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N
                                || sem_platform_int < SEM_PLATFORM_VERSION_81) {
                            DLog.d_service(TAG, "[COD] do discovery below M OS or SEP 8.0");
                            startDiscovery(device);
                            return;
                        } else {
                            DLog.d_service(TAG, "[COD] set force static value upper N OS and SEP 8.1 : " + sem_platform_int);

                            try {
                                if(BluetoothDeviceFactory.get().setManufacturerData(device, BluetoothUtil.getStaticManufactureData()))
                                    DLog.d_service(TAG, "setManufacturerData");
                                if(BluetoothDeviceFactory.get().setBluetoothClass(device, BluetoothUtil.getStaticGearCodValue()))
                                    DLog.d_service(TAG, "setBluetoothClass");
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (mWearableState.isContainDeviceSet(device.getAddress()) != true) {   // create instance if no
                        DLog.d_service(TAG, "putDeviceMacForACDeviceSet for CMD_CONNECTALL");
                        mWearableState.putDeviceMacForACDeviceSet(device.getAddress());
                    }

                    AutoConnectSet deviceSet = mWearableState.getACDeviceSet(device.getAddress());
                    if (deviceSet != null) {
                        int bondStateTemp = getBondState(device);

                        // An unbonded device restarts from the initial step, so the repeat guard
                        // below does not block a connect after unpairing.
                        if (bondStateTemp == BluetoothDevice.BOND_NONE) {
                            DLog.d_service(TAG, "Bond State is BOND_NONE. need to update mCurrentStatus.");
                            deviceSet.setCheckPassed(0);
                            mWearableState.updateConnectionStep(device, ConnectionStep.CURRENT_STATUS_INIT);
                        }
                        // handle a repeated multi connection request
                        if (deviceSet.getCheckPassed() >= ConnectionStep.SPP_REQUEST_ING.ordinal()) {
                            // Worked case: a check-passed value at or above SPP_REQUEST_ING's
                            // ordinal but under 100 is set to 100 and the request returns without
                            // connecting; the next request sees 100 and proceeds. One repeat is
                            // absorbed between resets to 0.
                            if (deviceSet.getCheckPassed() < 100) {
                                DLog.d_service(TAG, "mCurrentStatus set SPP_REQUEST_ING. Already request SPP connection, so return.");
                                deviceSet.setCheckPassed(100);
                                return;
                            } else {
                                DLog.d_service(TAG, "mCurrentStatus set into SPP_REQUEST_ING again. Once passed by HM Connection.");
                            }
                        }
                    } else {
                        DLog.w_service(TAG, "connectAllAction : deviceSet is null.");
                        return;
                    }
                    connectAction(device);
                }

                // Only flags that HM expects a disconnect answer, and only when SCS is not
                // connected. The disconnect itself is done by disconnectAction through the switch
                // fall-through.
                private void disconnectAllAction(BluetoothDevice device) {
                    DLog.d_service(TAG, "disconnectAllAction");

                    boolean SCSConnected = mWearableState.isConnected(device, ServiceType.SCS);
                    if (!SCSConnected) {
                        DLog.d_service(TAG, "we need to set force state for Bluetooth Disconnection");
                        setNeedResponse2HM(device.getAddress(), true);
                    }
                }

                // Reads the type and command ID again from the worker's message. For non-SCS types
                // it requires Bluetooth to be on, registers ALL requests as requested devices,
                // records the waiting type, and returns after CMD_PAIRING when the device is
                // unbonded, leaving the waiting entry in place. Then ALL disconnects other devices
                // and enters connectAll, and other types go to singleCommand4Profiles.
                private void connectAction(BluetoothDevice device) {
                    DLog.d_service(TAG, "connectAction");
                    Bundle receivedBundle = message.getBundle();
                    int cmdID = message.getCmdID();
                    Bundle deviceBundle = (Bundle) receivedBundle.getParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE);
                    String sType = receivedBundle.getString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, ServiceType.ALL.name());

                    boolean isSCSConnect = sType.equals(ServiceType.SCS.name());
                    if (!isSCSConnect) {
                        boolean isEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
                        if (!isEnabled) {
                            adapterDisabledAction(sType, cmdID, device);
                            return;
                        }

                        if (sType.equals(ServiceType.ALL.name())) {
                            setConnectionRequestedDevice(device);
                        }

                        // Pending disconnect timers are cancelled only for a new request; an
                        // address that already has a waiting request keeps them.
                        if (!getWaitingConnectionInfo().containsKey(device.getAddress())) {
                            DLog.v_service(TAG, "remove DisconnectTask timers.");
                            getConnectionManager().getDataExchangeController().removeDisconnectTask(device.getAddress(), device);
                        }

                        setWaitingConnectionInfo(device.getAddress(), sType);

                        if (!mWearableState.isBonded(device)) {
                            requestCommandWithBundle(CMCommand.CMD_PAIRING, deviceBundle);
                            return;
                        } else {
                            setServiceDiscovery(device);
                        }
                    }

                    // SCS requests skip the Bluetooth checks above and reach
                    // singleCommand4Profiles through the else branch.
                    if (sType.equals(ServiceType.ALL.name())) {
                        DisconnectALLForOtherDevices(device);
                        mWearableState.setDeviceType(device);
                        connectAll(device, message);
                    } else {
                        singleCommand4Profiles(device, sType);   // one service
                    }
                }

                // ALL and SWITCH first send a disconnect notification to the device (SWITCH with
                // isSwitch true). They then stop auto connection, remove the AC address and store
                // the message in mWaitingDisconnectionInfoMap. The profiles are disconnected when
                // manualDisconnectAction replays that message. Other types disconnect one profile
                // at once.
                private void disconnectAction(BluetoothDevice device) {
                    DLog.k_service(TAG, "disconnectAction");
                    Bundle receivedBundle = message.getBundle();
                    String sType = receivedBundle.getString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, ServiceType.ALL.name());

                    if (sType.equals(ServiceType.ALL.name())) {
                        sendDisconnectNotification(device, false);

                    } else if (sType.equals(ServiceType.SWITCH.name())) {
                        sendDisconnectNotification(device, true);
                    } else {
                        DLog.d_service(TAG, "do not need to send msg to Gear!!");
                        singleCommand4Profiles(device, sType);
                        return;
                    }
                    removeWaitingConnectionInfo(device.getAddress());
                    DLog.w_service(TAG, "if Auto Connection is working...request to disconnect LE");
                    getConnectionManager().getConnectionController().stopAutoConnection(device); // setACFlag to false .

                    DLog.v_service(TAG, "Remove Auto Conneciton List for Local Disconnect");
                    getConnectionManager().getConnectionController().removeACAddress(device.getAddress());

                    mWaitingDisconnectionInfoMap.put(device.getAddress(), message);
                }

                // The DataExchangeController target is switched to this device only while some
                // profile or SCS is still up; the notification is sent in either case.
                private void sendDisconnectNotification(BluetoothDevice device, boolean isSwitch) {
                    DataExchangeController mDataCon = getConnectionManager().getDataExchangeController();

                    if (!mWearableState.isDisconnected(device, ServiceType.ALL) ||
                            !mWearableState.isDisconnected(device, ServiceType.SCS)) {
                        DLog.d_service(TAG, "setAddress getDataExchangeController");
                        mDataCon.setAddress(device.getAddress());
                    }

                    DLog.k_service(TAG, "manual disconnect with isSwitch "+isSwitch);
                    mDataCon.sendDisconnectedNotification(device.getAddress(), device, isSwitch);
                }

                // For ALL or SWITCH: cancels any SCS link and runs disconnectAll with the message
                // stored by disconnectAction, skipping that step when none is stored. It then
                // removes the AC address and, if SCS recovery is active, resets the SCS retry
                // counter. Other types go to singleCommand4Profiles.
                private void manualDisconnectAction(BluetoothDevice device) {
                    DLog.k_service(TAG, "manualDisconnectAction");
                    Bundle receivedBundle = message.getBundle();

                    String sType = receivedBundle.getString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, ServiceType.ALL.name());

                    if (sType.equals(ServiceType.ALL.name()) || sType.equals(ServiceType.SWITCH.name())) {

                        CVMessage cvMessage = mWaitingDisconnectionInfoMap.get(device.getAddress());

                        //disconnect scs if scs service connection is running
                        DLog.v_service(TAG, "check whether SCS service to Disconnect is exist");
                        disconnectSCS(device);
                        if (cvMessage != null) {
                            disconnectAll(device, cvMessage);    // Same Mechanism
                        }

                        DLog.v_service(TAG, "Remove Auto Conneciton List for Local Disconnect");
                        getConnectionManager().getConnectionController().removeACAddress(device.getAddress());

                        // reset the scs retry counter on each manual disconnect
                        boolean isRecovery = getConnectionManager().getConnectionController().isScsRetryRecoveried(device.getAddress());
                        if(isRecovery){
                            Bundle itemBundle = DeviceConverter.convertToItemBundle(device.getAddress());
                            requestCommandWithBundleAndString(CMCommand.CMD_RECONNECT, itemBundle,
                                    CMKey.RECONNECTION_STRING_STEP, "INIT_RECOVERY_RETRY_CNT_SCS");
                        }
                    } else {
                        DLog.d_service(TAG, "single profile control");
                        singleCommand4Profiles(device, sType);
                    }
                }

                // Like manualDisconnectAction, but it uses the cancel message itself, clears the
                // waiting request first, and stops auto connection with false as the second
                // argument.
                private void cancelAction(BluetoothDevice device) {
                    DLog.d_service(TAG, "cancelAction");

                    Bundle receivedBundle = message.getBundle();
                    String sType = receivedBundle.getString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, ServiceType.ALL.name());

                    if (sType.equals(ServiceType.ALL.name()) || sType.equals(ServiceType.SWITCH.name())) {

                        removeWaitingConnectionInfo(device.getAddress());
                        DLog.d_service(TAG, "if Auto Connection is working...request to disconnect LE");
                        getConnectionManager().getConnectionController().stopAutoConnection(device, false); // setACFlag to false .

                        //disconnect scs if scs service connection is running
                        disconnectSCS(device);

                        disconnectAll(device, message);    // Same Mechanism

                        // reset the scs retry counter on each cancel
                        boolean isRecovery = getConnectionManager().getConnectionController().isScsRetryRecoveried(device.getAddress());
                        if(isRecovery){
                            Bundle itemBundle = DeviceConverter.convertToItemBundle(device.getAddress());
                            requestCommandWithBundleAndString(CMCommand.CMD_RECONNECT, itemBundle,
                                    CMKey.RECONNECTION_STRING_STEP, "INIT_RECOVERY_RETRY_CNT_SCS");
                        }
                    } else {
                        DLog.d_service(TAG, "single profile control");
                        singleCommand4Profiles(device, sType);
                    }
                }

                // With Bluetooth off, a CMD_CONNECT answers FAIL, and so does a CMD_DISCONNECT
                // when SCS is not up; a disconnect of ALL also drops the AC address. A WIFIP2P
                // request additionally publishes EVENT_WIFIP2P_CONNECTION_ERROR.
                private void adapterDisabledAction(String sType, int cmdID, BluetoothDevice device) {
                    boolean isSCSConnected = mWearableState.isConnected(device, ServiceType.SCS);

                    if (cmdID == CMCommand.CMD_CONNECT ||
                            (cmdID == CMCommand.CMD_DISCONNECT && !isSCSConnected)) {
                        // send connection error response.
                        DLog.w_service(TAG, "CMCommand : " + cmdID + " isSCSConnected : " + isSCSConnected);
                        DLog.w_service(TAG, "service type : " + sType + "invaild state!!!");
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, DeviceConverter.convertToItemBundle(device.getAddress()));
                        bundle.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE, "FAIL");
                        response(bundle);

                        if (cmdID == CMCommand.CMD_DISCONNECT && sType.equals(ServiceType.ALL.name())) {
                            DLog.v_service(TAG, "BT off. so just remove AC list!!");
                            getConnectionManager().getConnectionController().removeACAddress(device.getAddress());
                        }
                    }

                    if (sType.equals(ServiceType.WIFIP2P.name())) {
                        Bundle eventBundle = new Bundle();
                        eventBundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
                                DeviceConverter.convertToItemBundle(device));
                        eventBundle.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORCODE, "WIFIP2P_CONNECT_ERROR");
                        getConnectionManager().publishEvent(CMCommand.EVENT_WIFIP2P_CONNECTION_ERROR, eventBundle);
                    }
                }

                // Fills the supportable services only when none are known. It asks the device for
                // its UUIDs and lets WearableState derive the list. If the list is still empty, it
                // sets the force-pairing flag and requests CMD_UNPAIRING.
                private void setServiceDiscovery(BluetoothDevice device) {
                    ArrayList<String> supportableServiceList = mWearableState.getSupportableServices(device.getAddress());

                    if (supportableServiceList == null || supportableServiceList.isEmpty()) {
                        DLog.v_service(TAG, "get UUIDs");
                        try {
                            device.getUuids();
                        } catch(Exception e) {
                            DLog.w_service(TAG, "setServiceDiscovery() - " + e.getMessage());
                        }

                        mWearableState.setServiceDiscovery(device);
                        supportableServiceList = mWearableState.getSupportableServices(device.getAddress());

                        // no supported service found: force pairing again
                        if(supportableServiceList == null || supportableServiceList.isEmpty()) {
                            getConnectionManager().getConnectionController().setForcePairingFlag(device.getAddress());
                            Bundle bundle = DeviceConverter.convertToItemBundle(device);
                            requestCommandWithBundle(CMCommand.CMD_UNPAIRING, bundle);
                        }
                    }
                }

                private boolean isNeedDeviceObjectCMD(int cmdId) {
                    return (cmdId == CMCommand.CMD_SCS_SETACCOUNT || cmdId == CMCommand.CMD_SET_AUTO_SWITCH_OFF_ON) ? false : true;
                }

                // Reads the class value through getBluetoothClass().hashCode(). A null class
                // (caught as NullPointerException), or a value equal to COD_UNCATEGORIZED or
                // COD_NETWORK_RESET, returns true. Any other exception leaves -1, which returns
                // false.
                private boolean isNeedToPutCOD(BluetoothDevice device) {
                    int cod = -1;
                    try {
                        cod = device.getBluetoothClass().hashCode();
                        DLog.d_service(TAG, "isNeedToPutCod() - COD : " + Integer.toHexString(cod));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        DLog.d_service(TAG, "isNeedToPutCod() - in case of NULL");
                        return true;
                    } catch(Exception e) {
                        DLog.w_service(TAG, "isNeedToPutCod() - " + e.getMessage());
                    }
                    if (cod == COD_UNCATEGORIZED) {
                        DLog.d_service(TAG, "isNeedToPutCod() - in case of UNCATEGORIZED");
                        return true;
                    } else if (cod == COD_NETWORK_RESET) {
                        DLog.d_service(TAG, "isNeedToPutCod() - in case of NETWORK RESET");
                        return true;
                    }
                    return false;
                }
            });

        }

    }

    /**
     * Acts only on CONNECTED. It records the device as last-connected and used, creates or
     * reinitializes its AutoConnectSet, and removes its auto connector. It then sends
     * CMD_RECONNECT steps that reset the SPP and SCS retry counters when their recovery was
     * active, and the INIT_RECOVERY_RETRY_CNT_GSIM_SPP step every time.
     */
    private void setAutoConnectionDeviceList(String address, String state) {
        if (address == null) {
            DLog.w_service(TAG, "setAutoConnectionDeviceList - address is null..");
            return;
        }

        if (state.equals(ServiceState.CONNECTED.name())) {
            DLog.v_service(TAG, "putLastConnectedDeviceAddr & putDeviceMacForACDeviceSet");

            boolean isPut = mWearableState.putLastConnectedDeviceAddr(address);
            if (isPut == false) {
                DLog.w_service(TAG, "FAIL: putLastConnectedDeviceAddr: " + address);
            }

            if (!mWearableState.isContainDeviceSet(address)) {
                DLog.d_service(TAG, "putDeviceMacForACDeviceSet..");
                mWearableState.putDeviceMacForACDeviceSet(address);
            } else {
                mWearableState.initDeviceSetForAC(address);
            }

            DLog.v_service(TAG, "putLastConnectedDeviceAddr bleAcs when both Connected ..");
            isPut = mWearableState.putUsedDeviceList(address);
            if (isPut == false)
                DLog.w_service(TAG, "FAIL: putUsedDeviceList: " + address);


            DLog.d_service(TAG, "SPP & HFP is connected...");

            BluetoothDevice tempDevice = DeviceConverter.getBluetoothDevice(address);
            getConnectionManager().getConnectionController().removeAutoConnecter(tempDevice);

            Bundle itemBundle = DeviceConverter.convertToItemBundle(address);

            boolean isSppError = getConnectionManager().getConnectionController().isSppRetryRecoveried(address);
            if (isSppError) {
                requestCommandWithBundleAndString(CMCommand.CMD_RECONNECT, itemBundle,
                        CMKey.RECONNECTION_STRING_STEP, "INIT_RECOVERY_RETRY_CNT_SPP");
            }

            boolean isScsError = getConnectionManager().getConnectionController().isScsRetryRecoveried(address);
            if (isScsError) {
                requestCommandWithBundleAndString(CMCommand.CMD_RECONNECT, itemBundle,
                        CMKey.RECONNECTION_STRING_STEP, "INIT_RECOVERY_RETRY_CNT_SCS");
            }

            requestCommandWithBundleAndString(CMCommand.CMD_RECONNECT, itemBundle,
                    CMKey.RECONNECTION_STRING_STEP, "INIT_RECOVERY_RETRY_CNT_GSIM_SPP");
        }
    }

    /**
     * Any exception yields BOND_NONE, so callers treat an unreadable device as unbonded and skip
     * it.
     */
    private int getBondState(BluetoothDevice device) {
        int bond_value = BluetoothDevice.BOND_NONE;

        try {
            bond_value = device.getBondState();
        } catch (Exception e) {
            DLog.w_service(TAG, "getBondState() - " + e.getMessage());
        }

        return bond_value;
    }

    /**
     * Returns null on exception; the name is placed into notification bundles as it is.
     */
    private String getDeviceName(BluetoothDevice device) {
        String deviceName = null;
        try {
            deviceName = device.getName();
        } catch(Exception e) {
            deviceName = null;
            DLog.w_service(TAG, "getDeviceName() - " + e.getMessage());
        }
        return deviceName;
    }

    /**
     * Runs SAPInitializationTask on a new thread named THR:ServiceController, so WearableState is
     * filled after this call has returned.
     */
    public void updateSPPConnectedDevices(SamAccessoryManager accessoryManager) {
        DLog.d_service(TAG, "init Wearable State (SAP)");
        SAPInitializationTask task = new SAPInitializationTask(accessoryManager);
        Thread thr = new Thread(task, "THR:ServiceController");
        thr.start();
    }

    /************************************** Scenario Control *********************************************************/
    public ProfileHandler getProfileHandler(String serviceType) {
        // A null or unknown name throws inside valueOf, which is caught, and leaves ALL, which
        // returns null; ALL itself also returns null. Listed types read the map, which holds no
        // PAN, GATT or SWITCH handler.
        ServiceType sType = ServiceType.ALL;

        try {
            sType = ServiceType.valueOf(serviceType);
        } catch (Exception e) {
            DLog.d_service(TAG, "Catched *" + e.getMessage());
        }
        switch (sType) {
            case HFP:
            case PAN:
            case SPP:
            case SCS:
            case GATT:
            case WIFIP2P:
            case SWITCH:
                return mProfileHandlers.get(sType);
            default:
                DLog.w_service(TAG, "getProfileHandler: Invalid service type! Should NOT enter here.");
                return null;
        }
    }

    /**
     * Used only for unregistered devices when isSupportBLEDevice() is false, so the HFP handler
     * still sees their service events.
     */
    private void notifyEvent2HFPHandlers(BluetoothDevice device, Bundle eventData) {
        String serviceType = eventData.getString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE);
        if (ServiceType.HFP.name().equals(serviceType)) {
            ProfileHandler handler = getProfileHandler(serviceType);
            if (handler != null) {
                handler.onConnectionEventReceived(device, eventData);
            }
        }
    }

    /**
     * Error steps are withheld from profile handlers but still reach handleReconnectEvent in
     * handleEventStateChange.
     */
    private void notifyEvent2ProfileHandlers(String serviceType, BluetoothDevice device, Bundle eventData) {
        String reconnectionStep = eventData.getString(CMKey.RECONNECTION_STRING_STEP);
        if(reconnectionStep != null && reconnectionStep.equals("MSG_SAACCESSORY_ERROR")) {
            // Profile Handlers do not need the Event
            DLog.w_service(TAG, "Error Event is not notified to service handlers");
            return;
        }

        ProfileHandler handler = getProfileHandler(serviceType);
        if (handler != null) {
            handler.onConnectionEventReceived(device, eventData);
        }
    }

    /************************************** Event Handling ****************************************************************/
    @Override
    protected Worker createWorker() { return new ServiceControlWorker(); }

    /**
     * Entry point for events from EventHandler. WearableState is updated first for every event. An
     * event about a device outside the requested list returns here before publication or dispatch,
     * except for the HFP handler case. Events for listed devices are published and dispatched by
     * type. Events with no device are dispatched but not published.
     */
    @Override
    public void onReceivedEvent(final int what, final Bundle bundle, final Intent intent) {
        DLog.d_service(TAG, "onReceivedEvent()");

        updateWearableState(what, bundle);

        Bundle tempBundle = null;
        String CVState = "UNKNOWN";
        String CVType = "UNKNOWN";
        BluetoothDevice tempDevice = null;

        if (bundle != null) {

            tempBundle = (Bundle) bundle.getParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE);
            CVState = bundle.getString(CMKey.BUNDLE_CMKEY_STRING_SERVICESTATE);
            CVType = bundle.getString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE);

        }

        if (tempBundle != null) {
            tempDevice = DeviceConverter.convertToBluetoothDevice(tempBundle);
        }

        // if device is provided, trigger event to subscribers only if the address is found in the
        // registered device list
        if (tempDevice != null) {
            // Because this returns, the switch below only sees devices from the requested list or
            // events carrying no device.
            if (!mWearableState.isRequestedDeviceList(tempDevice.getAddress())) {
                DLog.w_service(TAG, "(Unknown device) Not notified to subscriber");
                // OC devices still pass service connection events to the HFP handler
                if (!BluetoothUtil.isSupportBLEDevice() && what == CMCommand.EVENT_SERVICE_STATE_CHANGED) {
                    notifyEvent2HFPHandlers(tempDevice, bundle);
                }
                return;
            }
            DLog.k_service(TAG, "NOTIFY EVENT (" + CVType + ") " + CVState + " : " + tempDevice.getAddress());
            notify2Subscriber(what, bundle);
        }

        switch (what) {
            case CMCommand.EVENT_SERVICE_STATE_CHANGED : // service connection
                handleEventStateChange(what, bundle, intent);
                break;
            case CMCommand.EVENT_RSSI_IN_RANGE_ALERT : // in range
                AutoLockManager.SendInRangeAlert(tempDevice);
                break;
            case CMCommand.EVENT_RSSI_OUT_OF_RANGE_ALERT : // out of range
                //send  ACTION_MOBILE_OUT_OF_RANGE only for those who pair with handset
                if (tempDevice != null && mWearableState.isRequestedDeviceList(tempDevice.getAddress())) {
                    AutoLockManager.SendOutOfRangeAlert(getConnectionManager(),tempDevice);
                }
                break;
            case CMCommand.MSG_SET_MANUAL_AUTO_LOCK_RSSI : // set manual auto lock RSSI
                handleSetManualAutoLockRSSI(intent);
                break;
            case CMCommand.MSG_SET_AUTO_SWITCH_STATUS : // set auto switch status
                handleSetAutoSwtichStatus(intent);
                break;
            default:
                DLog.w_service(TAG, "onReceivedEvent: Invalid event! Should NOT enter here.");
                break;
        }
    }


    /**
     * Returns true and publishes an SCS DISCONNECTED event when the disconnect reason equals one
     * of the four listed codes. A bundle without a reason reads 0 and returns false.
     */
    public boolean scsConnectionErrorHandler(Bundle bundle, BluetoothDevice device) {
        int scsError = bundle.getInt(CMKey.BUNDLE_CMKEY_STRING_SAACCESSORY_DISCONNECT_REASON,
                0);

        // Notify the disconnect
        if (scsError == 258 ||
                scsError == -1342177279 ||
                scsError == -1342177274 ||
                scsError == -1342177273) {
            DLog.w_service(TAG, "Notify event for 3G connection:SAP Error.");
            notifyScsConnectionEvent((Bundle) bundle.getParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE),
                    ServiceState.DISCONNECTED.name());

            return true;
        }

        return false;

    }

    /**
     * Resumes a pending request after a stage finishes. With a waiting entry: not all connected →
     * CMD_CONNECT with the waiting type; then find peer; then feature exchange; when everything is
     * done → send the auto-lock state and remove the entry. Without an entry, check-passed is
     * reset to 0 and the step to initial.
     */
    public void requestWaitingConnection(Bundle bundle) {
        DLog.d_service(TAG, "Request Waiting Connection");

        if (bundle == null) {
            DLog.w_service(TAG, "RequestWaitingConnection - bundle is null");
            return;
        }

        Bundle deviceBundle = (Bundle) bundle.getParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE);
        if (deviceBundle == null) {
            DLog.w_service(TAG, "RequestWaitingConnection - deviceBundle is null");
            return;
        }

        BluetoothDevice device = DeviceConverter.convertToBluetoothDevice(deviceBundle);
        if (device == null) {
            DLog.w_service(TAG, "RequestWaitingConnection - device is null");
            return;
        }

        String address = device.getAddress();
        HashMap<String, String> waitingConnectionInfo = getWaitingConnectionInfo();
        if (waitingConnectionInfo.containsKey(address)) {
            String serviceType = waitingConnectionInfo.get(address);

            DLog.v_service(TAG, "Waiting Connection Info (" + address + " / " + serviceType + ")");
            if (serviceType == null) {
                DLog.w_service(TAG, "RequestWaitingConnection - no waiting connection request");
                return;
            }

            // For example, after SPP connects with ALL waiting and HFP still down, CMD_CONNECT/ALL
            // goes back through connectAction into connectAll, which then sends find peer.
            if (!mWearableState.isConnected(device, ServiceType.ALL)) {
                DLog.d_service(TAG, "Request Waiting Connection");
                requestCommandWithBundleAndString(CMCommand.CMD_CONNECT, deviceBundle, CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, serviceType);
            } else if (!mWearableState.isFindPeerComplete(device.getAddress())){
                DLog.d_service(TAG, "find peer is still not completed. call the find peer!!");
                requestFindPeer(device);
            } else if (!mWearableState.isFeatureExchangeItemValid(device.getAddress())){
                DLog.d_service(TAG, "feature exchange is still not completed. call the feature exchange!!");
                requestFeatureExchange(device);
            } else {
                DLog.d_service(TAG, "Request Waiting Connection: Already ALL connected!!");

                boolean isRunningAutoLock = mWearableState.getAutoLockService(address);
                AutoLockManager.SendAutoLockServiceIntent(getConnectionManager(), device, isRunningAutoLock);

                removeWaitingConnectionInfo(address);
            }
        } else {
            AutoConnectSet deviceSet = mWearableState.getACDeviceSet(device.getAddress());
            if (deviceSet != null) {
                DLog.d_service(TAG, "There is no waiting connection. and need to set mCurrentStatus as INIT.");
                deviceSet.setCheckPassed(0);
                mWearableState.updateConnectionStep(device, ConnectionStep.CURRENT_STATUS_INIT);
            } else {
                DLog.w_service(TAG, "connectAll : deviceSet is null.");
                return;
            }
        }
    }

    /**
     * Maps setAccount's result: 0 → SUCCESS, 1 → FAIL. Anything else, including -1 when no
     * SCSHandler is installed, → ERROR_SCS_ACCOUNT_INVALID_PARAMS.
     */
    private Bundle callSetAccount(Bundle bundle) {
        String guid = bundle.getString(CMKey.BUNDLE_CMKEY_STRING_SCS_GUID);
        String appId = bundle.getString(CMKey.BUNDLE_CMKEY_STRING_SCS_APPID);
        String targetAppId = bundle.getString(CMKey.BUNDLE_CMKEY_STRING_SCS_TARGETAPPID);
        String token = bundle.getString(CMKey.BUNDLE_CMKEY_STRING_SCS_TOKEN);
        String cc = bundle.getString(CMKey.BUNDLE_CMKEY_STRING_SCS_CC);
        String emailId = bundle.getString(CMKey.BUNDLE_CMKEY_STRING_SCS_EMAILID);
        String appSecret = bundle.getString(CMKey.BUNDLE_CMKEY_STRING_SCS_APPSECRET);
        String tokenSecret = bundle.getString(CMKey.BUNDLE_CMKEY_STRING_SCS_TOKENSECRET);
        boolean dataNetwork = bundle.getBoolean(CMKey.BUNDLE_CMKEY_BOOLEAN_SCS_DATANETWORK);
        int mcc = bundle.getInt(CMKey.BUNDLE_CMKEY_INT_SCS_MCC);
        int mnc = bundle.getInt(CMKey.BUNDLE_CMKEY_INT_SCS_MNC);

        int ret = setAccount(guid, appId, targetAppId, token, cc, emailId, appSecret, dataNetwork, mcc, mnc, tokenSecret);

        Bundle result = new Bundle();
        if (ret == 0) {
            result.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE, "SUCCESS");
        } else if (ret == 1) {
            result.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE, "FAIL");
        } else {
            result.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE, "ERROR_SCS_ACCOUNT_INVALID_PARAMS");
        }

        return result;
    }

    /**
     * Returns -1 when the SCS slot is empty or holds another handler type; otherwise it returns
     * the SCSHandler's own result unchanged.
     */
    private int setAccount(String guid, String appId, String targetAppId, String token, String cc,
                           String emailId, String appSecret, boolean dataNetwork, int mcc,
                           int mnc, String tokenSecret) {
        // call scshandler interface.
        ProfileHandler profileHandler = getProfileHandler(ServiceType.SCS.name());
        if (profileHandler == null) {
            DLog.w_service(TAG, "scs profile handler is not exist!");
            return -1;
        } else if (!(profileHandler instanceof SCSHandler)) {
            DLog.w_service(TAG, "not instance of scs profile handler!");
            return -1;
        }

        return ((SCSHandler) profileHandler).setAccount(guid, appId, targetAppId, token, cc, emailId, appSecret, dataNetwork, mcc, mnc, tokenSecret);
    }

    /**
     * Resets the retry counter and cancels a pending FindPeerTask. The task object stays cached
     * for reuse by retryFindPeer.
     */
    protected void clearRetryFindPeerTask(BluetoothDevice device) {
        if (mRetryFindPeerCounterMap.get(device.getAddress()) != null) {
            mRetryFindPeerCounterMap.remove(device.getAddress());
        }

        if (mSCSFindPeerRetryTaskMap.get(device.getAddress()) != null) {
            FindPeerTask findPeerTask = mSCSFindPeerRetryTaskMap.get(device.getAddress());
            mSCSFindPeerHandler.removeCallbacks(findPeerTask);
        }
    }

    /*
     * The delay grows by two minutes per retry up to the retry limit,
     * after that the maximum delay is used.
     */
    private void retryFindPeer(BluetoothDevice device) {
        int find_peer_retry_cnt = 0;
        long delay = 0;
        if (mRetryFindPeerCounterMap.get(device.getAddress()) != null) {
            find_peer_retry_cnt = mRetryFindPeerCounterMap.get(device.getAddress());
        }
        DLog.d_service(TAG, "FindPeerTask counter value " + find_peer_retry_cnt);

        // Trace with no prior retries: count 0 → delay 0, stored 1; count 1 → 120000 ms, stored 2;
        // count 2 → 240000 ms, stored 3; count 3 → 360000 ms, stored 4. From count 4 on, the delay
        // is 960000 ms and the count stays 4 until clearRetryFindPeerTask.
        if (find_peer_retry_cnt <= SCS_FIND_PEER_MAX_RETRY_CNT) {
            delay = (SCS_FIND_PEER_DELAY_TIME * MULTIPLY_DOUBLE) * find_peer_retry_cnt;
            mRetryFindPeerCounterMap.put(device.getAddress(), ++find_peer_retry_cnt);
        } else {
            delay = SCS_FIND_PEER_MAX_DELAY_TIME;
        }

        if (mSCSFindPeerRetryTaskMap.get(device.getAddress()) == null) {
            FindPeerTask findPeerTask = new FindPeerTask(device);
            mSCSFindPeerRetryTaskMap.put(device.getAddress(), findPeerTask);
        }

        DLog.d_service(TAG, " retryFindPeer, postDelay findPeer for SCS after delay " + delay);

        FindPeerTask task = mSCSFindPeerRetryTaskMap.get(device.getAddress());
        // removeCallbacks on the cached task keeps at most one pending find peer per device.
        mSCSFindPeerHandler.removeCallbacks(task);
        mSCSFindPeerHandler.postDelayed(task, delay);

    }


    /**
     * Publishes an SCS-typed state change for requested devices only. It does not go through
     * NotifyEvent, so no repeat suppression applies.
     */
    private void notifyScsConnectionEvent(Bundle bundle, String state) {
        BluetoothDevice device = DeviceConverter.convertToBluetoothDevice(bundle);

        if (device == null) {
            return;
        }
        Bundle resultBundle = new Bundle();
        resultBundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, bundle);
        resultBundle.putString("CM_DEVICE_ADDRESS", device.getAddress());
        resultBundle.putString("CM_DEVICE_NAME", getDeviceName(device));
        resultBundle.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, ServiceType.SCS.name());
        resultBundle.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICESTATE, state);

        boolean isRegisteredDevice = mWearableState.isRequestedDeviceList(device.getAddress());
        if (isRegisteredDevice) {
            DLog.v_service(TAG, "Connection scs event notify : " + state + " : " + device.getAddress());
            notify2Subscriber(CMCommand.EVENT_SERVICE_STATE_CHANGED, resultBundle);
        } else {
            DLog.w_service(TAG, "this device is not requested through HM..skip CM Service : " + device.getAddress());
            return;
        }
    }

    public void setNeedResponse2HM(String address, boolean isNeedResponse2HM) {
        DLog.d_service(TAG, "setNeedResponse2HM : " + isNeedResponse2HM);
        mIsNeedResponse2HM.put(address, isNeedResponse2HM);
    }

    /**
     * A missing entry, or an empty map, reads as false.
     */
    public boolean isNeedResponse2HM(String address) {
        if (mIsNeedResponse2HM.isEmpty()) {
            return false;
        }

        if (mIsNeedResponse2HM.get(address) == null) {
            DLog.d_service(TAG, "mIsNeedResponse2HM.get is null ");
            return false;
        } else {
            return mIsNeedResponse2HM.get(address);
        }
    }

    public void setConnectResponse(String address, boolean isNeedResponse2HM) {
        DLog.d_service(TAG, "setConnectResponse : " + isNeedResponse2HM);
        mConnectResponse.put(address, isNeedResponse2HM);
    }

    /**
     * Same lookup rule as isNeedResponse2HM: a missing entry reads as false.
     */
    public boolean isConnectResponse(String address) {
        if (mConnectResponse.isEmpty()) {
            return false;
        }

        if (mConnectResponse.get(address) == null) {
            DLog.d_service(TAG, "mConnectResponse.get is null ");
            return false;
        } else {
            return mConnectResponse.get(address);
        }
    }

    /**
     * Requests CMD_CANCEL for SCS and returns true when the SCS state is CONNECTED, CONNECTING or
     * LOGGED_OUT. Otherwise it sends nothing and returns false.
     */
    private boolean disconnectSCS(BluetoothDevice device) {
        boolean isDiscoSCSConnected = false;

        if (device == null) {
            DLog.w_service(TAG, "disconnect SCS device is null");
            return false;
        }

        if(isEnableSCSServiceState(device)){
            Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
            DLog.d_service(TAG, "disconnection with SCS");
            requestCommandWithBundleAndString(CMCommand.CMD_CANCEL, itemBundle,
                    CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, ServiceType.SCS.name());
            isDiscoSCSConnected = true;
        }

        return isDiscoSCSConnected;
    }

    /**
     * LOGGED_OUT counts as active, so a logged-out SCS link is still cancelled by disconnectSCS.
     */
    private boolean isEnableSCSServiceState(BluetoothDevice device){
        boolean isEnable = false;
        ServiceState scsState = mWearableState.getServiceState(device, ServiceType.SCS);

        if (scsState.equals(ServiceState.CONNECTED) ||
                scsState.equals(ServiceState.CONNECTING) ||
                scsState.equals(ServiceState.LOGGED_OUT)) {
            isEnable = true;
            DLog.d_service(TAG, "SCS Service State is " + scsState);
        }

        return isEnable;

    }

    /**
     * Requests CMD_START_SCAN for the device. connectAllAction returns right after calling it,
     * without connecting.
     */
    private void startDiscovery(BluetoothDevice device) {
        DLog.d_service(TAG, "startDiscovery()");
        if (device == null) {
            DLog.w_service(TAG, "startDiscovery : BluetoothDevice is null");
            return;
        }

        Bundle bdBundle = new Bundle();
        bdBundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE,
                DeviceConverter.convertToItemBundle(device));

        getConnectionManager().requestCommand(CMCommand.CMD_START_SCAN, bdBundle);
    }

    /**
     * The step moves to FIND_PEER_ING only over SPP; an SCS-only find peer sends the command
     * without touching the step. The result comes back through mDataExchangeEventListener.
     */
    private void requestFindPeer(BluetoothDevice device) {
        if (device == null) {
            DLog.d_service(TAG, "device is null.");
            return;
        }

        if (mWearableState.isConnected(device, ServiceType.SPP)) {
            mWearableState.updateConnectionStep(device,	ConnectionStep.FIND_PEER_ING);
        }

        Bundle bundle4FPRequest = DeviceConverter.convertToItemBundle(device);
        requestCommandWithBundle(CMCommand.CMD_FIND_PEER, bundle4FPRequest);
    }


    /**
     * Follows the same pattern as requestFindPeer, but sends straight to ConnectionManager with
     * the feature-exchange flag in the bundle. The result arrives as EVENT_FEATURE_EXCHANGE.
     */
    private void requestFeatureExchange(BluetoothDevice device) {
        if (device == null) {
            DLog.d_service(TAG, "device is null.");
            return;
        }

        if (mWearableState.isConnected(device, ServiceType.SPP)) {
            mWearableState.updateConnectionStep(device,	ConnectionStep.FEATURE_EXCHANGE_ING);
        }

        Bundle bundle4FPRequest = new Bundle();
        bundle4FPRequest.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, DeviceConverter.convertToItemBundle(device));
        bundle4FPRequest.putBoolean(CMKey.BUNDLE_BOOLEAN_FEATURE_EXCHANGE, true);

        getConnectionManager().requestCommand(CMCommand.CMD_FEATURE_EXCHANGE, bundle4FPRequest);
    }

    /**
     * Wraps the given bundle under the wearable-device key, which is where command handlers read
     * the device from.
     */
    private void requestCommandWithBundle(int cmdID, Bundle bundle) {
        Bundle bdBundle = new Bundle();
        bdBundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, bundle);

        getConnectionManager().requestCommand(cmdID, bdBundle);
    }

    private void requestCommandWithBundleAndString(int cmdID, Bundle bundle, String id, String stringValue) {
        Bundle bdBundle = new Bundle();
        bdBundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, bundle);
        bdBundle.putString(id, stringValue);

        getConnectionManager().requestCommand(cmdID, bdBundle);
    }

    /**
     * Both RSSI extras must parse as integers; an absent or non-numeric value returns without
     * changes. The values apply to every device WearableState reports as connected, and the loop
     * stops if Bluetooth is off.
     */
    private void handleSetManualAutoLockRSSI(Intent intent) {
        if (intent == null) {
            DLog.w_service(TAG, "MSG_SET_MANUAL_AUTO_LOCK_RSSI - intent is null");
            return;
        }

        String inRange = intent.getStringExtra("IN_RANGE");
        String midRange = intent.getStringExtra("MID_RANGE");

        int minRssi;
        try {
            minRssi = Integer.parseInt(inRange);
        } catch (Exception e) {
            DLog.w_service(TAG, "MSG_SET_MANUAL_AUTO_LOCK_RSSI - min_rssi exception : " + e.toString());
            return;
        }

        int midRssi;
        try {
            midRssi = Integer.parseInt(midRange);
        } catch (Exception e) {
            DLog.w_service(TAG, "MSG_SET_MANUAL_AUTO_LOCK_RSSI - mid_rssi exception : " + e.toString());
            return;
        }

        DLog.d_service(TAG, "MSG_SET_MANUAL_AUTO_LOCK_RSSI : RSSI Values :" + minRssi + " and " + midRssi);

        for (BluetoothDevice connectedDevice : mWearableState.getConnectedDevices(ServiceType.ALL)) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (!adapter.isEnabled()) {
                DLog.w_service(TAG, "MSG_SET_MANUAL_AUTO_LOCK_RSSI - BT not enabled");
                return;
            }

            BluetoothDevice remoteDevice = adapter.getRemoteDevice(connectedDevice.getAddress());
            if (remoteDevice != null) {
                DLog.d_service(TAG, "Call setRSSI for device address :" + remoteDevice.getAddress());
                AutoLockManager.setManualRssi(getConnectionManager(), remoteDevice, minRssi, midRssi);
            }
        }
    }

    /**
     * An absent status extra reads as false and switches auto switch off.
     */
    private void handleSetAutoSwtichStatus(Intent intent) {
        changeAutoSwitchMode(intent.getBooleanExtra("status", false));
    }

    /**
     * Stores the state first and then starts or stops the manager to match it.
     */
    private void changeAutoSwitchMode(boolean isSwitchOn) {
        DLog.d_service(TAG, "handleSetAutoSwtichStatus - isSwitchON : " + isSwitchOn);

        mAutoSwitchManager.setSwitchState(isSwitchOn);

        if (isSwitchOn) {
            mAutoSwitchManager.start();
        } else {
            mAutoSwitchManager.stop();
        }
    }

    public void restartAutoSwitch() {
        mAutoSwitchManager.restart();
    }

    /**
     * Cancels a pending notify for the address; the task and its last-state record stay.
     */
    protected void clearNotifyEventTask(String addr) {
        if (mNotifyEventTask.get(addr) != null) {
            NotifyEvent notifyEvent = mNotifyEventTask.get(addr);
            mDelayedNotifyHandler.removeCallbacks(notifyEvent);
        }
    }

    /**
     * Creates the per-address task on first use without event data, so running it before
     * triggerNotifyEvent does nothing.
     */
    public NotifyEvent getNotifyEventTask(BluetoothDevice device) {
        if (mNotifyEventTask.get(device.getAddress()) == null) {
            NotifyEvent notifyEvent = new NotifyEvent();
            mNotifyEventTask.put(device.getAddress(), notifyEvent);
        }
        return mNotifyEventTask.get(device.getAddress());
    }
    
    /**
     * Removing and then posting means rapid events collapse into one run that carries the latest
     * state, evaluated on the CM main looper.
     */
    public void triggerNotifyEvent(String addr, Bundle deviceBundle, String state) {
        DLog.d_service(TAG, "triggerNotifyEvent");
        if (mNotifyEventTask.get(addr) == null) {
            DLog.d_service(TAG, "triggerNotifyEvent - null");

            NotifyEvent notifyEvent = new NotifyEvent();
            notifyEvent.setEventData(deviceBundle, state);

            mNotifyEventTask.put(addr, notifyEvent);      // Update Task
        }

        DLog.d_service(TAG, "triggerNotifyEvent - update & do");
        NotifyEvent notifyEvent = mNotifyEventTask.get(addr);
        notifyEvent.setEventData(deviceBundle, state);
        mDelayedNotifyHandler.removeCallbacks(notifyEvent);
        mDelayedNotifyHandler.post(notifyEvent);
    }

}
