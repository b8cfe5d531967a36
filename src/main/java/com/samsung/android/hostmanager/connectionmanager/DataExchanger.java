/*
 * Manages the data link with one wearable, identified by its Bluetooth address, over an accessory
 * socket whose outgoing sends use channel 222. Requests are built by a fresh DataBuilder per call,
 * and sendBytes writes raw bytes to the socket on a short-lived thread. Incoming bytes arrive at
 * the listener registered by setSocket and are parsed by notifyReceivedData, which reports parse
 * failures to the DataExchangeController. Feature exchange and disconnect notifications each post
 * a timeout on a handler bound to the connection manager's main looper, and a reply cancels it.
 * Outcomes go back as events to the controller or as commands to the ConnectionManager, while
 * profile version and RSSI offset are stored in the shared WearableState under this address.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;

import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMCommand;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMKey;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.sdk.accessory.SAPeerAgent;

public class DataExchanger {
    /**
     * Channel passed to the socket for every send in sendBytes.
     */
    public static final int CHANNEL_ID = 222;
    private static String TAG = DataExchanger.class.getSimpleName();

    private WearableState mWearableState = null;
    private boolean mIsPeerAgentConnected = false;
    private SAPeerAgent mPeerAgent = null;
    private String address = null;
    private int retryCount = 0;
    private SAAgentServiceV2.HostConnection mSocket = null;
    private DataExchangeController pDeController = null;
    /**
     * Self reference handed to each DataBuilder this class creates.
     */
    private DataExchanger pDataExchanger = null;
    private ConnectionManager mConnectionManager = null;
    /**
     * sendDisconnectedNotification sets this to false, and removeDisconnectTask or
     * manualDisconnect set it to true; mDisconnectTask acts only while it is false.
     */
    private boolean manuallyDisconnected = false;
    /**
     * doFeatureExchange clears this and a success sets it; mFinishTask reports failure only while
     * it is false.
     */
    private boolean featureExchangeFinished = false;
    /**
     * Bound to the connection manager's main looper in the constructor, so both timeouts and the
     * service-connection retries run on that thread.
     */
    private Handler mHandler = null;
    /**
     * Last non-null version reported by a peer agent; while it is null, doFeatureExchange fails at
     * once.
     */
    private String mProfileVersion = null;
    /**
     * Counts scheduled service-connection retries: at 0 or 1 another attempt is scheduled, and any
     * other value gives up and resets it to 0.
     */
    public int retryRequestServiceConnectionCount = 0;

    /**
     * Event codes passed to the controller's notifyEvent: EVENT_ERROR carries ERROR_PARSE_ERROR
     * when incoming data fails to parse, and EVENT_FEATURE_EXCHANGE carries the SUCCESS or FAIL
     * outcome.
     */
    public final static int EVENT_ERROR = 256;
    public final static int ERROR_PARSE_ERROR = 257;
    public final static int EVENT_FEATURE_EXCHANGE = 2;
    /**
     * Posted for 2 seconds by sendDisconnectedNotification; if nothing has set
     * manuallyDisconnected by then, it forces the disconnect through manualDisconnect.
     */
    private Runnable mDisconnectTask = new Runnable() {
        @Override
        public void run() {
            if (!manuallyDisconnected) {
                DLog.w_service(TAG, "Wearable is NOT sending response of MANUAL DISCONNECT");
                manualDisconnect();
            }
        }
    };

    /**
     * Posted for 4 seconds by doFeatureExchange; if sendFeatureExchangeSuccessEvent has not marked
     * the exchange finished, it reports failure.
     */
    private Runnable mFinishTask = new Runnable() {
        @Override
        public void run() {
            if (!featureExchangeFinished) {
                DLog.w_service(TAG, "Wearable is NOT sending response of FEATURE EXCHANGE");
                sendFeatureExchangeFAILEvent();
            }
        }
    };

    public boolean getIsPeerAgentConnected() {
        return mIsPeerAgentConnected;
    }

    public void setIsPeerAgentConnected(boolean mIsPeerAgentConnected) {
        this.mIsPeerAgentConnected = mIsPeerAgentConnected;
    }

    public void setSocket(SAAgentServiceV2.HostConnection socket) {
        this.mSocket = socket;
        // Registers the listener that receives this wearable's data and connection-loss events;
        // the socket must not be null.
        this.mSocket.setPeerEventListener(mListener);
    }

    public SAPeerAgent getmPeerAgent() {
        return mPeerAgent;
    }

    public void setmPeerAgent(SAPeerAgent mPeerAgent) {
        this.mPeerAgent = mPeerAgent;
        // A null version from the new agent keeps the previously stored one.
        String profileVersion = mPeerAgent.getProfileVersion();
        if (profileVersion != null) {
            mProfileVersion = profileVersion;
        }

        // On Samsung devices the version is also stored in WearableState with a prefix, e.g. "2.0"
        // becomes "PROFILE_VERSION#2.0".
        if (CommonUtils.isSamsungDevice()) {
            setWearableProfileVersion(generateProfileVersion(mProfileVersion));
        }
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * This method is used to get the Connection Manager object.
     */
    protected ConnectionManager getConnectionManager() {
        return mConnectionManager;
    }

    public String getAddress() {
        return address;
    }

    public DataExchanger(String address, ConnectionManager mConnectionManager,
                         DataExchangeController pDeController) {
        this.address = address;
        this.mConnectionManager = mConnectionManager;
        this.pDeController = pDeController;
        this.pDataExchanger = this;
        this.mWearableState = WearableState.getInstance(ConnectionManager.getContext());
        mHandler = new Handler(ConnectionManager.getCMMainLooper());
    }

    /**
     * Logs the bytes as length-prefixed records, one per line, where each record's first byte is
     * its total length. For 03 AA BB 02 CC, i=0 reads length 3 and prints 03 AA BB, then i becomes
     * 2 and then 3; length 2 prints 02 CC and the loop ends. A length byte of 0 or 1, or one of
     * 0x80 or above (negative after the cast), prints only that byte. A length running past the
     * end throws, and the catch logs that instead of the dump. The method is synchronized, so send
     * and receive dumps are built one at a time.
     */
    private synchronized void printRawData(byte[] rawData, boolean sending) {

        if (rawData == null) return;

        try {
            String msg = "rawdata";
            if (sending) msg += " sending";
            else msg += " received";
            DLog.v_service(TAG, "printRawData - length : " + rawData.length);
            for (int i = 0; i < rawData.length; i++) {
                int dataLen = (int) rawData[i];
                msg += String.format("\n%02X ", rawData[i]);
                int j = 1;
                for (; j < dataLen; j++) {
                    msg += String.format("%02X ", rawData[i + j]);
                }
                // Skips the record's remaining bytes; the loop's i++ then lands on the next length
                // byte.
                i = i + j - 1;
            }
            DLog.v_service(TAG, msg);

        } catch (Exception e) {
            DLog.w_service(TAG, "printRawData exception : " + e.toString());
        }
    }

    /**
     * This method is used to send data to connected peer agent instance
     *
     * @param dataBuffer byte array contains data to send
     * @return true if the send task was started
     */
    public boolean sendBytes(byte[] dataBuffer) {

        // Returns false without sending when the peer agent is not marked connected or no socket
        // has been set.
        if (!mIsPeerAgentConnected) {
            DLog.d_service(TAG, "sendBytes : mIsPeerAgentConnected is false");
            return false;
        }
        if (mSocket == null) {
            DLog.w_service(TAG, "sendBytes : mSocket is NULL ");
            return false;
        }
        if (dataBuffer != null)
            printRawData(dataBuffer, true);

        class SendTask implements Runnable {
            byte[] bytes;

            SendTask(byte bytes[]) {
                this.bytes = bytes;
            }

            @Override
            public void run() {
                try {
                    DLog.d_service(TAG, "sending   ");
                    mSocket.send(CHANNEL_ID, bytes);
                } catch (Exception e) {
                    DLog.w_service(TAG, "sendBytes exception : " + e.toString());
                }
                bytes = null;
            }
        }

        // Each call starts its own thread, so true only means sending began. Failures are only
        // logged, and two quick sends have no guaranteed order.
        Thread thread = new Thread(new SendTask(dataBuffer),
                "THR:DataExchange");
        thread.start();


        return true;
    }

    /**
     * Listener class object which listens events coming from Wearable
     */
    private SAAgentServiceV2.IPeerEventListener mListener = new SAAgentServiceV2.IPeerEventListener() {

        @Override
        public void onServiceConnectionLost(SAAgentServiceV2.ConnectionLostReason error) {
            DLog.d_service(TAG, "onServiceConnectionLost, reason: " + error.toString() +
                    " address : " + address);

            // Marks the peer disconnected, so later sendBytes calls return false, and clears the
            // find-peer flag for this address.
            mIsPeerAgentConnected = false;
            mWearableState.setFindPeerComplete(address, false);
        }

        @Override
        public void onReceivedData(byte[] data, SAAgentServiceV2.AgentErrorType result) {
            DLog.d_service(TAG, "<< onReceivedData" + ", error: " + result.toString() + " address " + address);
            // Empty payloads are dropped without parsing.
            if (data.length > 0) {
                DLog.d_service(TAG, "<< received data from WCM");
                printRawData(data, false);
                notifyReceivedData(data);
            } else {
                DLog.w_service(TAG, "data length is 0");
            }
        }
    };

    public void notifyReceivedData(byte[] data) {

        // A new DataBuilder parses each payload; on failure the controller gets EVENT_ERROR with
        // type FAIL, code ERROR_PARSE_ERROR and this address.
        DataBuilder mBuilder = new DataBuilder(pDataExchanger, pDeController);
        boolean isReceivedSuccess = mBuilder.parse(data);
        if (!isReceivedSuccess) {
            DLog.v_service(TAG, "notifyReceivedData, Sending Error Response ");
            Bundle mBundle = new Bundle();
            mBundle.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE, "FAIL");
            mBundle.putInt(CMKey.BUNDLE_CMKEY_INT_ERRORCODE, ERROR_PARSE_ERROR);
            mBundle.putString(CMKey.BUNDLE_STRING_ADDRESS, address);
            pDeController.notifyEvent(EVENT_ERROR, mBundle);
        }
    }

    public void clearDataExhangerDetails() {
        DLog.d_service(TAG, "clearDataExhangerDetails ");
        // Only the connected flag is reset; the socket, peer agent, address and pending timeouts
        // are kept.
        mIsPeerAgentConnected = false;
    }

    /**
     * **************************************************************************************************************************
     * RSSI OFFSET
     * **************************************************************************************************************************
     */
    public void setRssiOffset(String nodeId) {
        // Stored in WearableState under this exchanger's address rather than in this object.
        String address = getAddress();
        mWearableState.setRssiOffset(address, nodeId);
    }

    /**
     * **************************************************************************************************************************
     * WEARABLE PROFILE VERSION
     * **************************************************************************************************************************
     */
    public void setWearableProfileVersion(String version) {
        String address = getAddress();
        mWearableState.setWearableProfileVersion(address, version);
    }

    public void wifiP2pDisconnectResponse(int result) {
        WifiP2pHandler wifiP2pHandler =
                (WifiP2pHandler) mConnectionManager.getServiceController().getProfileHandler(Event.ServiceType.WIFIP2P.name());
        if (wifiP2pHandler != null) {
            wifiP2pHandler.notifyDisconnectResponse(result, getAddress());
        } else {
            DLog.w_service(TAG, "wifiP2pDisconnectResponse wifiP2pHandler is null");
        }
    }

    public void doFeatureExchange() {
        DLog.d_service(TAG, "doFeatureExchange()");
        // Reset so that an earlier finished exchange cannot suppress this exchange's timeout.
        featureExchangeFinished = false;
        if (mProfileVersion != null) {
            DLog.k_service(TAG, ">> send request data to WCM for FE");
            // The timeout is posted before the request goes out, so a reply handled by
            // sendFeatureExchangeSuccessEvent finds it to cancel.
            mHandler.postDelayed(mFinishTask, 4000); // in 4 seconds, 'sendFeatureExchangeFAILEvent' will be called if it's not stopped
            DataBuilder mBuilder = new DataBuilder(pDataExchanger, pDeController);
            mBuilder.sendRequestData();
        } else {
            DLog.v_service(TAG, "Wearable Service Profile Version is not set");
            // Without a known profile version no request is sent, and failure is reported
            // immediately.
            sendFeatureExchangeFAILEvent();
        }
    }

    public void sendFeatureExchangeSuccessEvent() {

        DLog.d_service(TAG, "send feature exchange success event");

        featureExchangeFinished = true;

        // Pure Feature Exchange 완료작업
        // in the case of received response before 'Timeout' message, this method will cancel mFinishTask
        mHandler.removeCallbacks(mFinishTask);
        // Success and failure events share one shape: the error type, the device item bundle for
        // this address and the address itself.
        Bundle mBundle = new Bundle();
        mBundle.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE, "SUCCESS");
        Bundle cbundle = DeviceConverter.convertToItemBundle(address);
        mBundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, cbundle);
        mBundle.putString(CMKey.BUNDLE_STRING_ADDRESS, address);
        pDeController.notifyEvent(EVENT_FEATURE_EXCHANGE, mBundle);
    }

    private void sendFeatureExchangeFAILEvent() {
        Bundle mBundle = new Bundle();
        mBundle.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORTYPE, "FAIL");
        Bundle cbundle = DeviceConverter.convertToItemBundle(address);
        mBundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, cbundle);
        mBundle.putString(CMKey.BUNDLE_STRING_ADDRESS, address);
        pDeController.notifyEvent(EVENT_FEATURE_EXCHANGE, mBundle);
    }

    public void removeOnlyFinishTaskHandler() {
        DLog.d_service(TAG, "only stop the FinishTask's handler(FE) after disconnecting BT.");
        if (mHandler == null) {
            DLog.d_service(TAG, "mHandler is null");
            return;
        }
        // Cancels only the feature-exchange timeout; no event is sent and featureExchangeFinished
        // is left unchanged.
        mHandler.removeCallbacks(mFinishTask);
    }

    private boolean checkAvailableDevice(BluetoothDevice targetDevice) {
        // Rejects a request for a different device while the device bound here is connected for
        // ALL or SCS. If the bound device is not connected, the request is accepted but the stored
        // address stays unchanged; only a null address adopts the target's.
        if (address != null && !address.equals(targetDevice.getAddress())) {
            BluetoothDevice wearableDevice = DeviceConverter.getBluetoothDevice(address);
            if (mWearableState.isConnected(wearableDevice, Event.ServiceType.ALL) ||
                    mWearableState.isConnected(wearableDevice, Event.ServiceType.SCS)) {
                DLog.v_service(TAG, "error: request came for non-connected device address " + targetDevice.getAddress() + ", connected address" + address);
                return false;
            }
        }

        if (address == null) {
            address = targetDevice.getAddress();
        }

        return true;
    }


    public void sendDisconnectedNotification(BluetoothDevice targetDevice, boolean sending) {

        if (!checkAvailableDevice(targetDevice)) {
            DLog.w_service(TAG, "error: request came for non-connected device address ");
            return;
        }

        // Arms the 2-second fallback: unless removeDisconnectTask is called first, mDisconnectTask
        // calls manualDisconnect.
        manuallyDisconnected = false;
        mHandler.postDelayed(mDisconnectTask, 2000); // in 2 seconds, 'manualDisconnect' will be called if it's not stopped
        DataBuilder mBuilder = new DataBuilder(pDataExchanger, pDeController);
        mBuilder.sendDisconnectedNotification(sending);
    }

    public void sendAvailableHFPSlotNotification(BluetoothDevice targetDevice) {
        // Same device check as sendDisconnectedNotification, but no timeout is armed.
        if (!checkAvailableDevice(targetDevice)) {
            DLog.w_service(TAG, "error: request came for non-connected device address ");
            return;
        }

        DataBuilder mBuilder = new DataBuilder(pDataExchanger, pDeController);
        mBuilder.sendAvailableHFPSlotNotification();
    }

    public void sendUnavailableHFPSlotNotification(BluetoothDevice targetDevice) {

        if (!checkAvailableDevice(targetDevice)) {
            DLog.w_service(TAG, "error: request came for non-connected device address ");
            return;
        }

        DataBuilder mBuilder = new DataBuilder(pDataExchanger, pDeController);
        mBuilder.sendUnavailableHFPSlotNotification();
    }

    public void removeDisconnectTask() {
        DLog.d_service(TAG, "removeCallbacks for mDisconnectTask");
        // The flag also makes mDisconnectTask do nothing if it runs anyway.
        manuallyDisconnected = true; // in order to stop running mDisconnectTask
        mHandler.removeCallbacks(mDisconnectTask);
    }

    public void manualDisconnect() {
        // Returns without action until an address is bound.
        if (address == null) {
            return;
        }

        // Marks the disconnect handled and cancels the pending timeout, so mDisconnectTask does
        // not trigger it again.
        manuallyDisconnected = true;
        mHandler.removeCallbacks(mDisconnectTask);
        Bundle b = new Bundle();
        Bundle cb = DeviceConverter.convertToItemBundle(address);
        cb.putString(CMKey.BUNDLE_STRING_ADDRESS, address);
        b.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, cb);
        // Asks the connection manager to disconnect every service type of this device.
        b.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, Event.ServiceType.ALL.name());
        mConnectionManager.requestCommand(CMCommand.CMD_MANUAL_DISCONNECT, b);
    }

    public String getServiceProfileVersion() {
        if (mProfileVersion == null) {
            // Returns an empty string instead of null when no peer agent has reported a version.
            return "";
        }

        return mProfileVersion;
    }

    public void sendConnectCmdWifiP2p(int state) {
        // The Wi-Fi P2P requests each build their message in a fresh DataBuilder, without the
        // device check used by the notifications above.
        DataBuilder mBuilder = new DataBuilder(pDataExchanger, pDeController);
        mBuilder.sendConnectWifiP2p(state);
    }

    public void sendDisconnectWifiP2p() {
        DataBuilder mBuilder = new DataBuilder(pDataExchanger, pDeController);
        mBuilder.sendReqDisconnectWifiP2p();
    }

    public void sendRequestWifiP2pIpAddress() {
        DataBuilder mBuilder = new DataBuilder(pDataExchanger, pDeController);
        mBuilder.sendReqWifiP2pIpAddress();
    }

    public void sendCancelConnectWifiP2p() {
        DataBuilder mBuilder = new DataBuilder(pDataExchanger, pDeController);
        mBuilder.sendReqCancelConnectWifiP2p();
    }

    private String generateProfileVersion(String version) {
        String generated = "PROFILE_VERSION#";
        generated = generated + version;
        return generated;
    }

    public void retryRequestServiceConnection() {
        // Two retries back off by 1 s and then 2 s. The next call resets the count, cancels any
        // pending retry and asks the connection manager to find the peer again.
        if (retryRequestServiceConnectionCount == 0) {
            retryRequestServiceConnectionCount++;
            mHandler.postDelayed(mRequestServiceConnectionTask, 1000);
        } else if (retryRequestServiceConnectionCount == 1) {
            retryRequestServiceConnectionCount++;
            mHandler.postDelayed(mRequestServiceConnectionTask, 2000);
        } else {
            DLog.d_service(TAG, "fail to call requestServiceConnection() with 3 retry");
            retryRequestServiceConnectionCount = 0;
            mHandler.removeCallbacks(mRequestServiceConnectionTask);

            DLog.d_service(TAG, "After failure of retryRequestServiceConnection, Retry find peer.");
            Bundle b = new Bundle();
            Bundle cb = DeviceConverter.convertToItemBundle(address);
            cb.putString(CMKey.BUNDLE_STRING_ADDRESS, address);
            b.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, cb);
            mConnectionManager.requestCommand(CMCommand.CMD_FIND_PEER, b);
        }
    }

    private Runnable mRequestServiceConnectionTask = new Runnable() {

        @Override
        public void run() {
            DLog.d_service(TAG, "retry to call requestServiceConnection()");
            if (mPeerAgent != null) {
                // Retries the service connection with the last peer agent passed to setmPeerAgent.
                pDeController.makeServieConnection(mPeerAgent);
            } else {
                DLog.d_service(TAG, "requestServiceConnection() not called as mPeerAgent was null");
            }
        }
    };
}
