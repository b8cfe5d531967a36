/*
 * Drives reconnection of a wearable after accessory-framework errors and disconnects, which arrive
 * as CMD_RECONNECT bundles at sendCommandMessage. processSAPError sends each error code to one of
 * four outcomes: it is ignored, triggers bond-state cleanup, raises an app-facing error event, or
 * goes to requestRecovery. requestRecovery uses the per-address counters and delay from
 * RecoveryHandler to post an immediate SPP retry through mRetryHandler, schedule a delayed SCS
 * retry through mSCSRetryHandler, or give up. Giving up on SPP notifies the host side and asks the
 * connection controller for recovery, while giving up on SCS only resets the counters. Counters,
 * delays and retry device objects are keyed by Bluetooth address and live in the single instance
 * handed out by getInstance.
 */
package com.samsung.android.hostmanager.connectionmanager.recovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.hostmanager.connectionmanager.ConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.Event;
import com.samsung.android.hostmanager.connectionmanager.Event.ServiceType;
import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.iface.CVMessage;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMCommand;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMKey;
import com.samsung.android.hostmanager.connectionmanager.util.Contant2Msg;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

import java.util.HashMap;

public class ReConnectHandler extends RecoveryHandler{
    /**
     * What code of the SCS retry messages; the removeMessages calls match on it together with the
     * device object.
     */
    private static final int MSG_SCS_RETRY_CONNECT = 1000;
    private final static String TAG = "ReConnectHandler";
    /**
     * Created lazily by getInstance and never replaced, so the ConnectionManager passed on the
     * first successful call is the one kept.
     */
    private static ReConnectHandler pInstance = null;
    /**
     * Maps an address to the first BluetoothDevice object seen for it; that object is the msg.obj
     * of every SCS retry for the address.
     */
    private final HashMap<String, BluetoothDevice> mSCSRetryDevice = new HashMap<String, BluetoothDevice>();

    /**
     * The superclass constructor has already set mWearableState; here the three per-address maps
     * start empty, which every counter and delay getter reads as zero.
     */
    private ReConnectHandler(ConnectionManager connectionManager) {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mConnectionManager = connectionManager;

        mSPPRecoveryTryCount = new HashMap<String, Integer>();
        mSCSRecoveryTryCount = new HashMap<String, Integer>();
        mSCSDelay = new HashMap<String, Integer>();

        mGSIMManager = GSIMManager.getInstance(mConnectionManager.getApplicationContext());
    }

    /**
     * Returns null and creates nothing when connectionManager is null; otherwise it creates the
     * instance on the first call and ignores the argument on later calls.
     */
    public static ReConnectHandler getInstance(ConnectionManager connectionManager) {
        if (connectionManager == null ) {
            DLog.w_service(TAG, "ReConnectHandler - Sorry! ConnectionManager instance is null");
            return null;
        }
        if (pInstance == null) {
            pInstance = new ReConnectHandler(connectionManager);
        }
        return pInstance;
    }

    /**
     * Maps an accessory error code to an action. For the retry groups, the path taken in
     * requestRecovery depends on sType, not on which group the code is in, so a code logged as an
     * SCS retry still retries SPP when sType is SPP.
     */
    private void processSAPError(BluetoothDevice device, int error, ServiceType sType) {
        if (device == null) {
            DLog.w_service(TAG, "processSAPError : device is null");
            return;
        }

        DLog.v_service(TAG, "processSAPError : " + error);
        String errorReason = Contant2Msg.getErrorReason(error);

        switch (error) {
            case -1879048177:
            case -1879048176:
            case -1879048173:
                // Ignore these errors
                DLog.w_service(TAG, "processSAPError : " + errorReason + ". Ignore!");
                break;
            case -1879048171:
                DLog.w_service(TAG, "processSAPError : " + errorReason);
                DLog.v_service(TAG, "processSAPError : Waiting for bonded event...");
                // No retry starts here; the bonded-device entry for the address is dropped and
                // recovery waits for a later bond event.
                mWearableState.removeAdapterBondedDevice(device.getAddress());
                break;
            case -1610612723:
                DLog.w_service(TAG, "processSAPError : " + errorReason + ", Notify to app!");
                notifyAccessoryFrameworkIncompatibleEvent();
                break;
            case -1342177279:
            case -1342177274:
            case -1342177273:
                DLog.w_service(TAG, "processSAPError : " + errorReason + ". Retry SCS!");
                requestRecovery(device, sType);
                break;
            case -1610612731:
            case -1610612729:
            case -1610612728:
            case -1610612724:
                DLog.w_service(TAG, "processSAPError : " + errorReason + ". Retry SPP!");
                requestRecovery(device, sType);
                break;
            case -1073741823:
                DLog.w_service(TAG, "processSAPError : " + errorReason + ". Disconnect SCS is done already & retry SPP!");
                // SCS is disconnected already, no need to request SCS disconnect.
                requestRecovery(device, sType);
                break;
            default:
                DLog.w_service(TAG, "processSAPError : Unknown error!!!!!. Ignore!");
                break;
        }
    }

    /**
     * Chooses the next step from the auto-connect flag, the per-address try count and sType.
     * Example for SPP with no auto-connect running: counts 0 and 1 post an immediate retry, and
     * count 2 reaches SPP_MAX_RECOVERY_TRY_COUNT and hands over to host notification and recovery.
     * For any other type than SPP or SCS, isMaxRecovertTryCnt returns true and neither branch
     * below runs, so nothing happens.
     */
    private void requestRecovery(BluetoothDevice device, ServiceType sType) {
        AutoConnectSet set = getDeviceSet(device.getAddress());

        // A running auto-connect already owns the SPP link, so the SPP counters are cleared and no
        // retry is posted; SCS requests skip this check.
        if (set != null && set.getAutoConnectionFlag() && sType.equals(ServiceType.SPP)) {
            DLog.d_service(TAG, "Already AutoConnection is in progress. Do not start new SPP connection request.");
            initSppRecoveryTryCnt(device.getAddress());
            mGSIMManager.initGSIMSppRecoveryTryCnt(device.getAddress());

            return;
        }

        if (isMaxRecovertTryCnt(device.getAddress(), sType)) {
            if (sType.equals(ServiceType.SPP)) {
                DLog.d_service(TAG, "retry fail..start recovery! : " + getSppRecoveryTryCnt(device.getAddress()));
                // The SPP try count stays at its maximum here, so later SPP errors come back to
                // this branch until a reset step or another path clears it.
                mWearableState.setBREDRConnectingFlag(device, false);
                notifySPPconnectionFailtoHM(device);
                requestBluetoothStateChange(device);
            } else if (sType.equals(ServiceType.SCS)) {
                DLog.d_service(TAG, "Max retries of SCS recovery reached.");
                initScsRecoveryTryCnt(device.getAddress());
                initSCSdelay(device.getAddress());
                DLog.v_service(TAG, "Retry count and SCSdelay are reset.");
            }
            return;
        }

        if (sType.equals(ServiceType.SPP)) {
            DLog.d_service(TAG, "Retry to spp connection! : " + getSppRecoveryTryCnt(device.getAddress()));
            Message retryMsg = Message.obtain();
            retryMsg.obj = device;
            // Posted with no delay. The handler, not this method, raises the SPP try count after
            // requesting the connection, so the count logged above is the value before that
            // increase.
            mRetryHandler.sendMessage(retryMsg);
            mGSIMManager.addSPPretryCnt(device.getAddress());
        } else if (sType.equals(ServiceType.SCS)) {
            DLog.d_service(TAG, "Retry to scs connection! : " + getScsRecoveryTryCnt(device.getAddress()));
            // The delay grows before the count: the first retry waits 15 s, then 30, 60 and so on,
            // doubling up to a 1200 s cap, and getSCSdelay below reads the new value.
            increaseSCSdelay(device.getAddress());
            increaseScsRecoveryTryCnt(device.getAddress());
            // Only this device's pending SCS retry is dropped; other devices keep theirs.
            BluetoothDevice retryDevice = getSCSRetryDevice(device);
            // Removing first keeps at most one pending SCS retry per address, so a burst of errors
            // restarts the wait instead of stacking retries.
            mSCSRetryHandler.removeMessages(MSG_SCS_RETRY_CONNECT, retryDevice);
            Message retryMsg = mSCSRetryHandler.obtainMessage(MSG_SCS_RETRY_CONNECT);
            retryMsg.obj = retryDevice;
            // The delay is in seconds and is converted to milliseconds with a long multiply, for
            // example 1200 s becomes 1,200,000 ms.
            mSCSRetryHandler.sendMessageDelayed(retryMsg, (getSCSdelay(device.getAddress()) * 1000L));
        }
    }

    /**
     * Publishes EVENT_SAP_AGENT_ERROR with a fixed error-code string; it is skipped when no
     * manager is set.
     */
    private void notifyAccessoryFrameworkIncompatibleEvent() {
        Bundle data = new Bundle();
        data.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORCODE, "ACCESSORY_FRAMEWORK_INCOMPATIBLE");

        if (mConnectionManager != null) {
            mConnectionManager.publishEvent(CMCommand.EVENT_SAP_AGENT_ERROR, data);
        }
    }

    /**
     * Acts only when the service controller expects a connect response for the address. It marks
     * that a response is needed, publishes a DISCONNECTED notify event with the device bundle,
     * then issues CMD_RECONNECT with the step that clears the GSIM SPP try count; otherwise it
     * only logs.
     */
    private void notifySPPconnectionFailtoHM(BluetoothDevice device) {
        DLog.d_service(TAG, "notifySPPconnectionFailtoHM");
        if (mConnectionManager != null && device != null) {
            if (mConnectionManager.getServiceController().isConnectResponse(device.getAddress()) == true) {
                mConnectionManager.getServiceController().setNeedResponse2HM(device.getAddress(), true);
                DLog.d_service(TAG, "reach the MAX count & HM requested so Notify 2 HM");
                Bundle disconnectedbundle = DeviceConverter.convertToItemBundle(device);
                mConnectionManager.getServiceController().triggerNotifyEvent(device.getAddress(), disconnectedbundle, Event.ServiceState.DISCONNECTED.name());

                Bundle inputBundle = DeviceConverter.convertToItemBundle(device.getAddress());
                Bundle recoveryRetryBundle = new Bundle();
                recoveryRetryBundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, inputBundle);
                recoveryRetryBundle.putString(CMKey.RECONNECTION_STRING_STEP, "INIT_RECOVERY_RETRY_CNT_GSIM_SPP");
                mConnectionManager.requestCommand(CMCommand.CMD_RECONNECT, recoveryRetryBundle);
                DLog.d_service(TAG, "we need to set force state for SPP Connection Error");
            } else {
                DLog.d_service(TAG, "reach the MAX count.but it is not requested from HM side");
            }
        }
    }

    /**
     * Disconnect reason 256 leads to a full connect request through requestSppConnection and 258
     * to an SCS-only connect; any other reason is only logged.
     */
    private void processSAPDisconnect (BluetoothDevice device, int error) {
        if (device == null) {
            DLog.w_service(TAG, "processSAPError : device is null");
            return;
        }

        DLog.d_service(TAG, "CMD_AUprocessSAPDisconnect : " + error);

        if (256 == error) {
            DLog.d_service(TAG, "processSAPDisconnect : SamAccessoryManager.ACCESSORY_DISCONNECTED_PACKET_CORRUPTION");
            requestSppConnection(device);
        } else if (258 == error) {
            DLog.d_service(TAG, "processSAPDisconnect : SamAccessoryManager.ACCESSORY_DISCONNECTED_NETWORK_FAILURE");
            requestSCSConnection(device);
        }
    }

    /**
     * Reads the default adapter fresh instead of using mBluetoothAdapter and does nothing while
     * Bluetooth is absent or off. Otherwise it sends CMD_AUTO_CONNECT with step REQUEST_RECOVERY
     * straight to the connection controller.
     */
    private void requestBluetoothStateChange(BluetoothDevice device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter == null || adapter.isEnabled() == false) {
            DLog.w_service(TAG, "BT OFF - Recovery will not be started");
            return;
        }

        CVMessage msg = new CVMessage();
        msg.setCmdID(CMCommand.CMD_AUTO_CONNECT);
        msg.setMsgType(2);
        Bundle btBundle = new Bundle();
        Bundle inputBundle = DeviceConverter.convertToItemBundle(device);
        btBundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, inputBundle);
        btBundle.putString(CMKey.AUTO_CONNECTION_STRING_STEP, "REQUEST_RECOVERY");
        msg.setBundle(btBundle);

        DLog.w_service(TAG, "request to recovery");
        mConnectionManager.getConnectionController().requestMessage(msg);
    }

    /**
     * Issues CMD_CONNECT limited to ServiceType SCS; it is used both by processSAPDisconnect and
     * by each delayed SCS retry.
     */
    private void requestSCSConnection(BluetoothDevice device) {
        if (device == null) {
            DLog.w_service(TAG, "connect SCS device is null");
            return;
        }

        Bundle scsBundle = new Bundle();
        Bundle inputBundle = DeviceConverter.convertToItemBundle(device);
        scsBundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, inputBundle);
        scsBundle.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, ServiceType.SCS.name());

        DLog.d_service(TAG, "connection with SCS");
        mConnectionManager.requestCommand(CMCommand.CMD_CONNECT, scsBundle);
    }

    /**
     * Connects only an address still in the service controller's waiting-connection map and a
     * bonded device. An address missing from the map also has its SPP and GSIM SPP counts cleared,
     * which ends its retry cycle. The request asks for ServiceType ALL, not only SPP.
     */
    private void requestSppConnection(BluetoothDevice device) {
        DLog.d_service(TAG, "request Spp Connection");

        if (device == null) {
            DLog.w_service(TAG, "device list is null");
            return;
        }

        HashMap<String, String> hmmap = mConnectionManager.getServiceController().getWaitingConnectionInfo();
        String addr = device.getAddress();
        // A null address skips the map check and goes straight to the bond check.
        if (addr != null && !hmmap.containsKey(addr)){
            DLog.d_service(TAG, "requestSppConnection: device is not in waiting connection map, do not connect spp " + addr);
            initSppRecoveryTryCnt(addr);
            mGSIMManager.initGSIMSppRecoveryTryCnt(addr);

            return;
        }

        if(!mWearableState.isBonded(device)) {
            DLog.d_service(TAG, "No Error Retry for unbonded device");
            return;
        }

        Bundle sppBundle = new Bundle();
        Bundle inputBundle = DeviceConverter.convertToItemBundle(device);
        sppBundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, inputBundle);
        sppBundle.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, ServiceType.ALL.name());

        mConnectionManager.requestCommand(CMCommand.CMD_CONNECT, sppBundle);
    }

    /**
     * Handles the reconnection step given in the bundle.
     */
    @Override
    public void sendCommandMessage(BluetoothDevice device, Bundle data) {
        DLog.d_service(TAG, "CMD_RECONNECT : sendCommandMessage : " + "ReConnectHandler.java");

        // The bundle must carry a step string, because getString returns null when it is absent
        // and the equals calls below would then throw. An unknown step matches no branch and does
        // nothing.
        String step = data.getString(CMKey.RECONNECTION_STRING_STEP);

        if (step.equals("MSG_SAACCESSORY_DISCONNECT")) {
            int errorCode = data.getInt(CMKey.BUNDLE_CMKEY_STRING_SAACCESSORY_DISCONNECT_REASON);
            processSAPDisconnect(device, errorCode);
        } else if (step.equals("MSG_SAACCESSORY_CONNECT")) {
            // Nothing to do on SAP connect
        } else if (step.equals("MSG_SAACCESSORY_ERROR")) {
            DLog.w_service(TAG, "CMD_RECONNECT : MSG_SAACCESSORY_ERROR");
            int errorCode = data.getInt(CMKey.BUNDLE_CMKEY_STRING_SAACCESSORY_ERROR_REASON);
            // The service type string must name a ServiceType constant, since valueOf throws
            // IllegalArgumentException otherwise.
            ServiceType sType = ServiceType.valueOf(data.getString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE));
            DLog.v_service(TAG, "CMD_RECONNECT: sType: " + sType.name());
            processSAPError(device, errorCode, sType);
        } else if (step.equals("INIT_RECOVERY_RETRY_CNT_SPP")) {
            DLog.d_service(TAG, "init Recovery Retry Count for SPP");
            initSppRecoveryTryCnt(device.getAddress());
        } else if (step.equals("INIT_RECOVERY_RETRY_CNT_GSIM_SPP")) {
            DLog.d_service(TAG, "init Recovery Retry Count for GSIM SPP");
            mGSIMManager.initGSIMSppRecoveryTryCnt(device.getAddress());
        } else if (step.equals("INIT_RECOVERY_RETRY_CNT_SCS")) {
            DLog.d_service(TAG, "init Recovery Retry Count for SCS");
            initScsRecoveryTryCnt(device.getAddress());
            // Count and delay are reset together, so the next SCS retry starts again at 15 s.
            initSCSdelay(device.getAddress());
            // Only this device's pending SCS retry is cancelled.
            mSCSRetryHandler.removeMessages(MSG_SCS_RETRY_CONNECT, getSCSRetryDevice(device));
        }
    }

    /**
     * Handler messages are matched by object identity, and each event brings a new device object,
     * so one device object per address carries that address's SCS retries.
     */
    private BluetoothDevice getSCSRetryDevice(BluetoothDevice device) {
        // containsKey then put keeps the first object for an address, so later calls with a
        // different object for the same address get that first object back.
        if (!mSCSRetryDevice.containsKey(device.getAddress())) {
            mSCSRetryDevice.put(device.getAddress(), device);
        }
        return mSCSRetryDevice.get(device.getAddress());
    }

    /**
     * Drops pending SCS retries for every device, since removeMessages with only the what code
     * matches any msg.obj; counters and delays keep their values.
     */
    public void clearScsRetryMessages() {
        if(mSCSRetryHandler != null) {
            DLog.d_service(TAG, "clearScsRetryMessages");
            mSCSRetryHandler.removeMessages(MSG_SCS_RETRY_CONNECT);
        }
    }

    /**
     * Empty: the handlers and maps belong to the singleton and keep their state.
     */
    @Override
    public void close() {
    }

    /**
     * Created by the no-argument Handler constructor while the instance is built, so it runs on
     * the looper of the thread that first calls getInstance. Its messages carry the device in obj
     * and use what code 0.
     */
    private final Handler mRetryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DLog.v_service(TAG, "mRetryHandler : received message");
            BluetoothDevice device = (BluetoothDevice) msg.obj;
            if (device == null) {
                DLog.w_service(TAG, "bluetooth device is null");
                return;
            }

            if (device.getAddress() == null) {
                DLog.w_service(TAG, "device address is null");
                return;
            }

            DLog.d_service(TAG, "mRetryHandler, retry count : " + getSppRecoveryTryCnt(device.getAddress()));
            // The count rises after this call in every case, so an address that
            // requestSppConnection has just cleared for leaving the waiting map ends with a count
            // of 1.
            requestSppConnection(device);

            increaseSppRecoveryTryCnt(device.getAddress());
            mGSIMManager.increaseGSIMSppRecoveryTryCnt(device.getAddress());
        }
    };

    /**
     * Runs the delayed SCS retries; like mRetryHandler, it is bound to the looper of the
     * constructing thread.
     */
    private final Handler mSCSRetryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DLog.v_service(TAG, "mSCSRetryHandler : receviced message");
            BluetoothDevice device = (BluetoothDevice) msg.obj;
            if (device == null) {
                DLog.w_service(TAG, "bluetooth device is null");
                return;
            }

            if (device.getAddress() == null) {
                DLog.w_service(TAG, "device address is null");
                return;
            }

            // A device no longer in the connected address list gets no SCS request, and its count
            // and delay are left unchanged.
            if(!mWearableState.isConnectedDeviceAddr(device.getAddress())) {
                DLog.w_service(TAG, "it is not in Connected device address list");
                return;
            }

            DLog.d_service(TAG, "mSCSRetryHandler, SCS retry count : " + getScsRecoveryTryCnt(device.getAddress()));
            requestSCSConnection(device);
        }
    };
}
