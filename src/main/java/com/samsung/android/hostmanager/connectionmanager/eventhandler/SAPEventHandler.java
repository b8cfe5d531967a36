/*
 * Turns accessory-framework callbacks (connect, disconnect, account login and logout, and errors)
 * into connection-manager actions for one device per call, choosing a path by the device's
 * transport: Bluetooth maps to SPP, Wi-Fi to WIFIP2P and SCS to SCS. Most paths build a state
 * bundle with createbundle4SAPEvent and publish it through the inherited notifyEvent as
 * EVENT_SERVICE_STATE_CHANGED. Error paths may also update the per-device service states held in
 * the inherited mWearableState, or issue commands through the ConnectionManager. When an error
 * arrives with no device and the fatal reason, the SPP and SCS handlers are reinitialized and
 * reconnect requests are posted, after a delay, to a handler bound to the connection manager's
 * main looper.
 */
package com.samsung.android.hostmanager.connectionmanager.eventhandler;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.connectionmanager.ConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.Event;
import com.samsung.android.hostmanager.connectionmanager.ProfileHandler;
import com.samsung.android.hostmanager.connectionmanager.SPPHandler;
import com.samsung.android.hostmanager.connectionmanager.WearableState;
import com.samsung.android.hostmanager.connectionmanager.WifiP2pHandler;
import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMCommand;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMKey;
import com.samsung.android.hostmanager.connectionmanager.recovery.AutoConnectSet;
import com.samsung.android.hostmanager.connectionmanager.recovery.GSIMManager;
import com.samsung.android.hostmanager.connectionmanager.util.BluetoothUtil;
import com.samsung.android.hostmanager.connectionmanager.util.Contant2Msg;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.sdk.accessorymanager.SamAccessoryManager;
import com.samsung.android.sdk.accessorymanager.SamDevice;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every accessory callback first passes the device through printInformation, which logs it and
 * also tells the caller whether to stop because the device is null.
 */
public class SAPEventHandler extends BaseEventHandler implements SamAccessoryManager.AccessoryEventListener {
    private static String TAG = "SAPEventHandler";
    /**
     * Delay in milliseconds before an SCS reconnect request that is posted after a fatal error.
     * SPP waits 500 ms, so after a fatal error its requests are issued before the SCS ones.
     */
    private static final int SCS_CONNECTION_DELAY_TIME = 1000;
    private static final int SPP_CONNECTION_DELAY_TIME = 500;
    /**
     * Sentinel that replaces any error code Contant2Msg.getErrorReason renders as "UNKNOWN_ERROR",
     * so each error switch can handle every unrecognized code in one case.
     */
    private static final int UNKNOWN_ERROR = -999;
    private ConnectionManager mConnectionManager = null;
    private GSIMManager mGSIMManager = null;
    /**
     * Bound to the connection manager's main looper, so the delayed reconnect tasks run on that
     * looper's thread rather than on the thread that delivered the callback.
     */
    private android.os.Handler mWaitingHandler;
    /**
     * Holds only the most recently posted task. A fresh instance is created for each device
     * because setAddress mutates the task, and a single shared object would make every pending run
     * use the last address set.
     */
    private WaitingTask mWaitingTask;
    private SCSWaitingTask mSCSWaitingTask;

    public SAPEventHandler(ConnectionManager connectionManager){
        super();
        // The looper is taken from ConnectionManager statically, so it must be available before
        // this handler is constructed.
        mWaitingHandler = new android.os.Handler(ConnectionManager.getCMMainLooper());
        mWaitingTask = new WaitingTask();
        mSCSWaitingTask = new SCSWaitingTask();
        this.mConnectionManager = connectionManager;
        mGSIMManager = GSIMManager.getInstance(connectionManager.getApplicationContext());
    }

    /**
     * Returns true when the device is null, meaning the caller should stop. Otherwise it logs the
     * transport, address, id, name and product id and returns false.
     */
    private boolean printInformation(SamDevice samDevice, String functionName)
    {
        if (samDevice != null) {
            DLog.k_service(TAG, "[SAP] " + functionName + " - " + Contant2Msg.getTransportType(samDevice.getTransportType()));
            DLog.k_service(TAG, "Address: " + samDevice.getAddress());
            DLog.d_service(TAG, "Id: " + samDevice.getId());
            DLog.d_service(TAG, "Name: " + samDevice.getName());
            DLog.k_service(TAG, "ProductID: " + samDevice.getProductId());
            DLog.d_service(TAG, "VersionId: " + samDevice.getVendorId());
            return false;
        } else {
            DLog.k_service(TAG, "[SAP] Status: " + functionName + " SAPeerAccessory arg is null!!");
            return true;
        }
    }

    /**
     * Builds the event payload: an outer bundle that carries the service state and service type,
     * and a nested device bundle that carries the address and name. The bond state "BONDED" is
     * added for every state except DISCONNECTED, and a null state is sent as DISCONNECTED. For
     * example, a Bluetooth device reported CONNECTED yields state "CONNECTED", type "SPP" and a
     * device bundle marked BONDED. An unrecognized transport returns null, and every caller checks
     * for that and drops the event.
     */
    private Bundle createbundle4SAPEvent(SamDevice samDevice, Event.ServiceState serviceState) {
        Bundle bundleData = new Bundle();
        Bundle bundleDevice = new Bundle();
        bundleDevice.putString(CMKey.BUNDLE_STRING_ADDRESS, samDevice.getAddress());
        bundleDevice.putString(CMKey.BUNDLE_STRING_NAME, samDevice.getName());
        if (serviceState != null) {
            if (!Event.ServiceState.DISCONNECTED.name().equals(serviceState.name())) {
                bundleDevice.putString(CMKey.BUNDLE_STRING_BONDSTATE, "BONDED");
            }
            bundleData.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICESTATE, serviceState.name());
        } else {
            bundleData.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICESTATE, Event.ServiceState.DISCONNECTED.name());
        }

        bundleData.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, bundleDevice);
        int type = samDevice.getTransportType();
        switch (type) {
            case Constant.TRANSPORT_BT:
                bundleData.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, Event.ServiceType.SPP.name());
                break;
            case Constant.TRANSPORT_WIFI:
                bundleData.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, Event.ServiceType.WIFIP2P.name());
                break;
            case Constant.TRANSPORT_SCS:
                bundleData.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, Event.ServiceType.SCS.name());
                break;
            default:
                DLog.d_service(TAG, "onAccessoryDisconnected - TransportType is not exist..finish routine");
                return null;
        }

        return bundleData;
    }

    /**
     * A Wi-Fi connection publishes no state event. The WIFIP2P handler is told of success only
     * while it is in its waiting-for-SAP-connect state; otherwise the event is just logged.
     */
    private void EventConnected4WIFI () {
        DLog.d_service(TAG,"EventConnected4WIFI");
        ProfileHandler handler = mConnectionManager.getServiceController().getProfileHandler(Event.ServiceType.WIFIP2P.name());
        if (handler != null)
        {
            WifiP2pHandler wifiHandler = (WifiP2pHandler) handler;
            if(wifiHandler.getHandlerState() == WifiP2pHandler.State.WIFI_P2P_HANDLER_WAITING_SAP_CONNECT)
            {
                wifiHandler.processConnectionSuccess();
            }
            else
            {
                DLog.w_service(TAG,"SAP connected but handler is not waiting for connection");
            }
        }
    }

    private void EventConnected4SCS (SamDevice samDevice){
        DLog.d_service(TAG,"EventConnected4SCS");

        Bundle bundleData = createbundle4SAPEvent(samDevice, Event.ServiceState.CONNECTED);
        if (bundleData == null)
        {
            DLog.d_service(TAG,"createbundle4SAPEvent return null. so do nothing in function.");
            return;
        }

        // Tags the change with the accessory-connect step, the same tag that the Bluetooth path
        // and sapAlreadyConnected set.
        bundleData.putString(CMKey.RECONNECTION_STRING_STEP, "MSG_SAACCESSORY_CONNECT");

        DLog.d_service(TAG,"EventConnected4BT - SAP state changed : " + samDevice.getAddress() + ", CONNECTED");
        notifyEvent(CMKey.SERVICE, CMCommand.EVENT_SERVICE_STATE_CHANGED, bundleData, null);
    }

    /**
     * Handles a Bluetooth accessory connect in a fixed order. It records the SPP request as
     * complete, notes the address with GSIMManager and turns the external HCI snoop log setting
     * off, and only then decides whether this connection may stand.
     */
    private void EventConnected4BT (SamDevice samDevice)
    {
        DLog.d_service(TAG,"EventConnected4BT");
        BluetoothDevice device = DeviceConverter.getBluetoothDevice(samDevice.getAddress());
        if (device == null) {
            DLog.w_service(TAG,"EventConnected4BT - device is null, return");
            return;
        } else {
            mWearableState.updateConnectionStep(device, WearableState.ConnectionStep.SPP_REQUEST_COMPLETE);
        }

        mGSIMManager.addConnectedFinally(device.getAddress());
        BluetoothUtil.configHciSnoopLogForExternal(false, mConnectionManager.getApplicationContext());

        // When another device's connection is in progress, this link is kept only if this device's
        // own SPP state is CONNECTING. Otherwise the SPP handler force-disconnects it and no
        // CONNECTED event is sent. If the link is kept, the other devices' in-progress requests
        // are disconnected instead.
        if (mConnectionManager.getServiceController().IsConnectionInProgressOtherDevices(device)) {
            if (!mWearableState.getServiceState(device, Event.ServiceType.SPP).name().equals(Event.ServiceState.CONNECTING.name())) {
                DLog.d_service(TAG, "HM not requested for connection, disconnect it as other HM requested gear device in progress");
                SPPHandler handler = (SPPHandler)mConnectionManager.getServiceController().getProfileHandler(Event.ServiceType.SPP.name());
                if (handler != null) {
                    DLog.d_service(TAG, "Force disconnect SPP profile: " + device.getAddress());
                    handler.forceDisconnect(device);
                }
                return;
            }
            mConnectionManager.getServiceController().DisconnectALLforOtherReqDevices(device);
        }else {
            DLog.d_service(TAG, "stop auto connection  if any running");
            // With no competing connection in progress, any auto-connection still running for
            // other devices is stopped.
            mConnectionManager.getServiceController().stopAutoConnectionForOtherDevices(device);
        }

        // Cached feature-exchange results for this address are marked invalid before the CONNECTED
        // event goes out, so any query made after the event is not answered from stale entries.
        mWearableState.setFeatureExchangeItemValid(device.getAddress(), false); // make all query invalid.
        DLog.d_service(TAG, "setFeatureExchangeItemValid false for FeatureExchange.");

        Bundle bundledata = createbundle4SAPEvent(samDevice, Event.ServiceState.CONNECTED);
        if (bundledata == null)
        {
            DLog.d_service(TAG,"createbundle4SAPEvent return null. so do nothing in function.");
            return;
        }

        bundledata.putString(CMKey.RECONNECTION_STRING_STEP, "MSG_SAACCESSORY_CONNECT");
        DLog.d_service(TAG,"EventConnected4BT - SAP state changed : " + samDevice.getAddress() + ", CONNECTED");
        notifyEvent(CMKey.SERVICE, CMCommand.EVENT_SERVICE_STATE_CHANGED, bundledata, null);
    }

    @Override
    public void onAccessoryConnected(SamDevice samDevice){
        // A null device stops the callback here, so the transport helpers below can dereference
        // samDevice without checking it again.
        if (printInformation(samDevice, "onAccessoryConnected()")) {
            return;
        }
        switch (samDevice.getTransportType()) {
            case Constant.TRANSPORT_BT:
                EventConnected4BT(samDevice);
                break;
            case Constant.TRANSPORT_WIFI:
                EventConnected4WIFI();
                break;
            case Constant.TRANSPORT_SCS:
                EventConnected4SCS(samDevice);
                break;
            default:
                DLog.d_service(TAG, "onAccessoryConnected - TransportType is not exist..finish routine");
                return;
        }
    }

    private void EventDisconnected4WIFI(SamDevice samDevice, int error){
        DLog.d_service(TAG,"EventDisconnected4WIFI");
        WifiP2pHandler wifiHandler = (WifiP2pHandler) mConnectionManager.getServiceController().getProfileHandler(Event.ServiceType.WIFIP2P.name());
        if(wifiHandler == null){
            DLog.w_service(TAG,"WifiP2pHandler not initialized.");
            return;
        }

        // The Wi-Fi handler maps the accessory address to its own device id. When it knows no id,
        // nothing is requested. Otherwise a CMD_DISCONNECT for WIFIP2P is issued with a device
        // bundle built from that id.
        String id = wifiHandler.getDeviceId(samDevice.getAddress());
        if(id != null){
            DLog.d_service(TAG,"Try to disconnect WIFIP2P");
            Bundle data = new Bundle();
            data.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, DeviceConverter.convertToItemBundle(id));
            data.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE,  Event.ServiceType.WIFIP2P.name());
            mConnectionManager.requestCommand(CMCommand.CMD_DISCONNECT,data);
        }
    }

    private void EventDisconnected4SCS(SamDevice samDevice, int error){
        DLog.d_service(TAG,"EventDisconnected4SCS");

        Bundle bundleData = createbundle4SAPEvent(samDevice, Event.ServiceState.DISCONNECTED);
        if (bundleData == null)
        {
            DLog.d_service(TAG,"createbundle4SAPEvent return null. so do nothing in function.");
            return;
        }
        // Only reasons 256 and 258 tag the event as an accessory disconnect and attach the reason.
        // Any other reason still publishes DISCONNECTED, but without the step tag or reason.
        if(error == 256 || error == 258) {
            bundleData.putString(CMKey.RECONNECTION_STRING_STEP, "MSG_SAACCESSORY_DISCONNECT");
            bundleData.putInt(CMKey.BUNDLE_CMKEY_STRING_SAACCESSORY_DISCONNECT_REASON, error);
        }

        DLog.d_service(TAG,"EventDisconnected4SCS - SAP state changed : " + samDevice.getAddress() + ", DISCONNECTED");
        // Data-exchange details for the address are cleared before the event is published, so
        // receivers of the DISCONNECTED event do not see details left over from the link.
        mConnectionManager.getDataExchangeController().clearDataExhangerDetails(samDevice.getAddress());
        notifyEvent(CMKey.SERVICE, CMCommand.EVENT_SERVICE_STATE_CHANGED, bundleData, null);
    }
    private void EventDisconnected4BT(SamDevice samDevice, int error){
        DLog.d_service(TAG,"EventDisconnected4BT");

        BluetoothDevice device = DeviceConverter.getBluetoothDevice(samDevice.getAddress());
        if (device == null)
        {
            DLog.w_service(TAG,"wDevice is null, return");
            return;
        }
        // The details are cleared even when the disconnect is then ignored, because the clearing
        // comes before the state check.
        mConnectionManager.getDataExchangeController().clearDataExhangerDetails(samDevice.getAddress());
        final Event.ServiceState spp_state = mWearableState.getServiceState(device, Event.ServiceType.SPP);
        DLog.d_service(TAG,"SPP current state in CM state machine, : " + spp_state.name());
        // If the state machine already holds SPP as DISCONNECTED or UNKNOWN, no event is
        // published. A disconnect that is already recorded therefore produces no second
        // DISCONNECTED notification.
        if(spp_state.name().equals(Event.ServiceState.DISCONNECTED.name())
                || spp_state.name().equals(Event.ServiceState.UNKNOWN.name())) {
            DLog.d_service(TAG,"SPP is already disconnected/unknown as per CM state machine, ignore");
            return;
        }

        Bundle bundleData = createbundle4SAPEvent(samDevice, Event.ServiceState.DISCONNECTED);
        if (bundleData == null)
        {
            DLog.d_service(TAG,"createbundle4SAPEvent return null. so do nothing in function.");
            return;
        }
        bundleData.putString(CMKey.RECONNECTION_STRING_STEP, "MSG_SAACCESSORY_DISCONNECT");
        DLog.d_service(TAG,"EventDisconnected4BT - SAP state changed : " + samDevice.getAddress() + ", DISCONNECTED");
        notifyEvent(CMKey.SERVICE, CMCommand.EVENT_SERVICE_STATE_CHANGED, bundleData, null);
    }

    @Override
    public void onAccessoryDisconnected(SamDevice samDevice , int error){
        if (printInformation(samDevice, "onAccessoryDisconnected()")) {
            return;
        }
        switch (samDevice.getTransportType()) {
            case Constant.TRANSPORT_BT:
                EventDisconnected4BT(samDevice, error);
                break;
            case Constant.TRANSPORT_WIFI:
                EventDisconnected4WIFI(samDevice, error);
                break;
            case Constant.TRANSPORT_SCS:
                EventDisconnected4SCS(samDevice, error);
                break;
            default:
                DLog.d_service(TAG, "onAccessoryDisconnected - TransportType is not exist..finish routine");
                return;
        }
    }
    @Override
    public void onAccountLoggedIn(SamDevice samDevice){
        if (printInformation(samDevice, "onAccountLoggedIn()")) {
            return;
        }

        // LOGGED_IN is not DISCONNECTED, so the device bundle is marked BONDED; the step tag
        // identifies the change as an account login.
        Bundle bundleData = createbundle4SAPEvent(samDevice, Event.ServiceState.LOGGED_IN);
        if (bundleData == null)
        {
            DLog.d_service(TAG,"createbundle4SAPEvent return null. so do nothing in function.");
            return;
        }

        bundleData.putString(CMKey.RECONNECTION_STRING_STEP, "MSG_SAACCESSORY_LOGGED_IN");

        DLog.d_service(TAG,"[MULTICONNECTION] SAP state changed : "  + samDevice.getAddress() + ", LOGGED_IN");
        notifyEvent(CMKey.SERVICE, CMCommand.EVENT_SERVICE_STATE_CHANGED, bundleData, null);
    }
    @Override
    public void onAccountLoggedOut(SamDevice samDevice){
        if (printInformation(samDevice, "onAccountLoggedOut()")) {
            return;
        }
        // LOGGED_OUT also gets the BONDED mark, since only DISCONNECTED suppresses it.
        Bundle bundleData = createbundle4SAPEvent(samDevice, Event.ServiceState.LOGGED_OUT);
        if (bundleData == null)
        {
            DLog.d_service(TAG,"createbundle4SAPEvent return null. so do nothing in function.");
            return;
        }

        bundleData.putString(CMKey.RECONNECTION_STRING_STEP, "MSG_SAACCESSORY_LOGGED_OUT");

        DLog.d_service(TAG,"[MULTICONNECTION] SAP state changed : "  + samDevice.getAddress() + ", LOGGED_OUT");
        notifyEvent(CMKey.SERVICE, CMCommand.EVENT_SERVICE_STATE_CHANGED, bundleData, null);
    }

    /**
     * Only three codes are acted on; any other Wi-Fi error is just logged. The code logged as
     * already-connected is treated as a successful connection, and the operation-in-progress code
     * fails the connection with a reason string.
     */
    private void Error4WIFI(SamDevice samDevice, int error){
        DLog.d_service(TAG,"Error4WIFI");
        WifiP2pHandler wifiHandler = (WifiP2pHandler) mConnectionManager.getServiceController().getProfileHandler(Event.ServiceType.WIFIP2P.name());
        if(wifiHandler == null){
            DLog.w_service(TAG,"WifiP2pHandler is null!");
        } else {
            if(error == -1879048177){
                DLog.w_service(TAG,"ErrorCode: ERROR_ACCESSORY_ALREADY_CONNECTED");
                wifiHandler.processConnectionSuccess();
            } else if(error == -1879048173){
                DLog.w_service(TAG,"ErrorCode: ERROR_OPERATION_IN_PROGRESS");
                wifiHandler.processConnectionFail(samDevice.getAddress(), "SamAccessoryManager.ERROR_OPERATION_IN_PROGRESS");
            } else if(error == -1610612729){
                DLog.w_service(TAG,"ErrorCode: ERROR_SOCKET_CONNECT_FAILED");
                // Socket connect failures retry while the handler's retry count is below 3. Counts
                // 0, 1 and 2 lead to another connectSAP, and a count of 3 reports failure. This
                // method reads the count but never changes it.
                if (wifiHandler.getWiFiSocketConRetryCount() < 3) {
                    DLog.w_service(TAG,"Retry connectSap : "+wifiHandler.getWiFiSocketConRetryCount());
                    wifiHandler.connectSAP(null, samDevice.getAddress());
                } else {
                    wifiHandler.processConnectionFail(samDevice.getAddress(), "SamAccessoryManager.ERROR_SOCKET_CONNECT_FAILED");
                }
            }
        }
    }

    private void Error4SCS(SamDevice samDevice, int error){
        DLog.d_service(TAG,"Error4SCS");
        // Every SCS error that carries a device first publishes EVENT_MSG_ACCESSORY_ERROR with the
        // readable error string, before any check that could return.
        if (samDevice != null) {
            String errorstring = Contant2Msg.getErrorReason(error);
            DLog.d_service(TAG, "Error : " + errorstring);

            Bundle errordata = new Bundle();
            Bundle errordeviceData = new Bundle();
            errordeviceData.putString(CMKey.BUNDLE_STRING_ADDRESS, samDevice.getAddress());
            errordeviceData.putString(CMKey.BUNDLE_STRING_NAME, samDevice.getName());
            errordata.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, errordeviceData);
            errordata.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORCODE, errorstring);
            mConnectionManager.publishEvent(CMCommand.EVENT_MSG_ACCESSORY_ERROR, errordata);

            Bundle bundleData = createbundle4SAPEvent(samDevice, Event.ServiceState.DISCONNECTED);
            if (bundleData == null) {
                DLog.d_service(TAG, "createbundle4SAPEvent return null. so do nothing in function.");
                return;
            }

            // The raw code is stored here, before any substitution with UNKNOWN_ERROR, so
            // receivers still see the original number.
            bundleData.putInt(CMKey.BUNDLE_CMKEY_STRING_SAACCESSORY_ERROR_REASON, error);
            bundleData.putString(CMKey.RECONNECTION_STRING_STEP, "MSG_SAACCESSORY_ERROR");
            bundleData.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORCODE, errorstring);
            DLog.d_service(TAG, "SAP state changed : " + samDevice.getAddress() + ", ERROR, reason: " + errorstring);
            BluetoothDevice device = DeviceConverter.getBluetoothDevice(samDevice.getAddress());

            // Unrecognized reasons are handled as UNKNOWN_ERROR
            if (errorstring.equals("UNKNOWN_ERROR"))
            {
                error = UNKNOWN_ERROR;
            }

            // Returning here leaves the state machine untouched, although the accessory error
            // event has already been published.
            if (device == null) {
                DLog.w_service(TAG,"[SAP] onError - device was null - return ");
                return;
            }

            // Only some reasons publish the DISCONNECTED state bundle: the not-connected code, the
            // three grouped codes and the default case. The others change stored state or issue
            // commands without a state event.
            switch (error) {
                // An unrecognized code removes the SPP handler's pending state-check task for the
                // device and marks its SPP state DISCONNECTED.
                case UNKNOWN_ERROR:
                    ProfileHandler handler = mConnectionManager.getServiceController().getProfileHandler(Event.ServiceType.SPP.name());
                    if (handler != null) {
                        ((SPPHandler) handler).removeSPPStateCheckTaskOnUnknwonError(device);
                    }
                    mWearableState.setConnectedState(device, Event.ServiceType.SPP, Event.ServiceState.DISCONNECTED);
                    break;

                // The code that Error4WIFI logs as ERROR_ACCESSORY_ALREADY_CONNECTED marks SCS as
                // CONNECTED here without publishing an event.
                case -1879048177:
                    DLog.w_service(TAG, "SCS change state to CONNECTED");
                    mWearableState.setConnectedState(device, Event.ServiceType.SCS, Event.ServiceState.CONNECTED);
                    break;

                // The stored states swap to SCS DISCONNECTED and SPP CONNECTED, and then a
                // CMD_CANCEL for SPP is requested for this address.
                case -1073741823:
                    DLog.w_service(TAG, "It was already connected another transport.");
                    DLog.d_service(TAG, "set SCS state to DISCONNECTED & SPP state to CONNECTED");
                    mWearableState.setConnectedState(device, Event.ServiceType.SCS, Event.ServiceState.DISCONNECTED);
                    mWearableState.setConnectedState(device, Event.ServiceType.SPP, Event.ServiceState.CONNECTED);

                    Bundle data = new Bundle();
                    data.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, DeviceConverter.convertToItemBundle(samDevice.getAddress()));
                    data.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, Event.ServiceType.SPP.name());
                    mConnectionManager.requestCommand(CMCommand.CMD_CANCEL, data);
                    break;

                case -1879048176:
                    DLog.w_service(TAG, "onError() : ERROR_ACCESSORY_NOT_CONNECTED, Set SCS state to Disconnected");
                    mWearableState.setConnectedState(device, Event.ServiceType.SCS, Event.ServiceState.DISCONNECTED);
                    notifyEvent(CMKey.SERVICE, CMCommand.EVENT_SERVICE_STATE_CHANGED, bundleData, null);
                    break;

                // These three codes attach the code a second time, as a disconnect reason
                // alongside the error reason, and then publish the state change.
                case -1342177279:
                case -1342177274:
                case -1342177273:
                    DLog.w_service(TAG, "OnError - add reason - BUNDLE_CMKEY_STRING_SAACCESSORY_DISCONNECT_REASON");
                    bundleData.putInt(CMKey.BUNDLE_CMKEY_STRING_SAACCESSORY_DISCONNECT_REASON, error);
                    notifyEvent(CMKey.SERVICE, CMCommand.EVENT_SERVICE_STATE_CHANGED, bundleData, null);
                    break;

                // This code only marks SCS as DISCONNECTED in the state machine and publishes
                // nothing.
                case -1610612726:
                    mWearableState.setConnectedState(device, Event.ServiceType.SCS, Event.ServiceState.DISCONNECTED);
                    break;

                default:
                    DLog.w_service(TAG, "OnError - must not come here!! ");
                    notifyEvent(CMKey.SERVICE, CMCommand.EVENT_SERVICE_STATE_CHANGED, bundleData, null);
                    break;
            }
        }
    }

    private void Error4BT(SamDevice samDevice, int error){
        DLog.d_service(TAG,"Error4BT");

        // The reporting steps match Error4SCS: an accessory error event first, then a DISCONNECTED
        // bundle carrying the raw code, the error step tag and the readable string.
        if (samDevice != null) {
            String errorstring = Contant2Msg.getErrorReason(error);
            DLog.k_service(TAG, "[SAP] Error : " + errorstring);

            Bundle errordata = new Bundle();
            Bundle errordeviceData = new Bundle();
            errordeviceData.putString(CMKey.BUNDLE_STRING_ADDRESS, samDevice.getAddress());
            errordeviceData.putString(CMKey.BUNDLE_STRING_NAME, samDevice.getName());
            errordata.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, errordeviceData);
            errordata.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORCODE, errorstring);
            mConnectionManager.publishEvent(CMCommand.EVENT_MSG_ACCESSORY_ERROR, errordata);


            Bundle bundleData = createbundle4SAPEvent(samDevice, Event.ServiceState.DISCONNECTED);
            if (bundleData == null) {
                DLog.d_service(TAG, "createbundle4SAPEvent return null. so do nothing in function.");
                return;
            }
            bundleData.putInt(CMKey.BUNDLE_CMKEY_STRING_SAACCESSORY_ERROR_REASON, error);
            bundleData.putString(CMKey.RECONNECTION_STRING_STEP, "MSG_SAACCESSORY_ERROR");
            bundleData.putString(CMKey.BUNDLE_CMKEY_STRING_ERRORCODE, errorstring);

            if (errorstring.equals("UNKNOWN_ERROR"))
            {
                error = UNKNOWN_ERROR;
            }

            BluetoothDevice device = DeviceConverter.getBluetoothDevice(samDevice.getAddress());
            // The snoop log setting is turned off before the null-device check, so this happens
            // for every Bluetooth error that gets this far.
            BluetoothUtil.configHciSnoopLogForExternal(false, mConnectionManager.getApplicationContext());

            if (device == null) {
                DLog.w_service(TAG,"[SAP] onError - device was null - return ");
                return;
            }
                DLog.d_service(TAG, "mCurrentStatus set into CURRENT_STATUS_INIT/PASSED_STATUS_INIT(0) because of BT error");
                // Ensures that an auto-connect set exists for the address before it is fetched. A
                // null set still ends the handling before any reset.
                if (!mWearableState.isContainDeviceSet(device.getAddress())) {
                    DLog.d_service(TAG, "putDeviceMacForACDeviceSet in Error4BT()");
                    mWearableState.putDeviceMacForACDeviceSet(device.getAddress());
                }
                AutoConnectSet deviceSet = mWearableState.getACDeviceSet(samDevice.getAddress());
                if (deviceSet == null) {
                    DLog.w_service(TAG, "connectAllAction : deviceSet is null. ");
                    return;
                }
                // Every Bluetooth error that carries a device resets the auto-connect progress
                // before the code-specific handling: check-passed goes to 0, the connection step
                // to CURRENT_STATUS_INIT and the BR/EDR connecting flag to false.
                deviceSet.setCheckPassed(0);
                mWearableState.updateConnectionStep(device, WearableState.ConnectionStep.CURRENT_STATUS_INIT);
                mWearableState.setBREDRConnectingFlag(device, false);

                switch (error) {
                    case UNKNOWN_ERROR:
                        ProfileHandler handler = mConnectionManager.getServiceController().getProfileHandler(Event.ServiceType.SPP.name());
                        if (handler != null) {
                            ((SPPHandler) handler).removeSPPStateCheckTaskOnUnknwonError(device);
                        }
                        mWearableState.setConnectedState(device, Event.ServiceType.SPP, Event.ServiceState.DISCONNECTED);
                        break;

                    case -1879048177:
                        // Over Bluetooth, the already-connected code is reported as a connect:
                        // sapAlreadyConnected publishes CONNECTED instead of the DISCONNECTED
                        // bundle built above.
                        sapAlreadyConnected(samDevice);
                        break;
                    // This mirrors the SCS path: SPP is marked DISCONNECTED and SCS CONNECTED,
                    // then a CMD_CANCEL for SCS is requested. The remote flag is set on the
                    // auto-connect set, and the set is written back through updateACdeviceSet.
                    case -1073741823:
                        DLog.d_service(TAG, "Set SPP State to DISCONNECTED");
                        mWearableState.setConnectedState(device, Event.ServiceType.SPP, Event.ServiceState.DISCONNECTED);
                        DLog.d_service(TAG, "Set SCS State to CONNECTED, SCS will be disconnected");
                        mWearableState.setConnectedState(device, Event.ServiceType.SCS, Event.ServiceState.CONNECTED);
                        Bundle data = new Bundle();
                        data.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, DeviceConverter.convertToItemBundle(samDevice.getAddress()));
                        data.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, Event.ServiceType.SCS.name());
                        DLog.d_service(TAG, "ERROR_ANOTHER_TRANSPORT_TYPE_STILL_ACTIVE error, disconnect SCS");
                        mConnectionManager.requestCommand(CMCommand.CMD_CANCEL, data);
                        deviceSet.setRemoteFlag(true);
                        mWearableState.updateACdeviceSet(samDevice.getAddress(), deviceSet);
                        break;
                    case -1610612729:
                        // Socket connect failures over Bluetooth publish DISCONNECTED without
                        // changing the stored state.
                        notifyEvent(CMKey.SERVICE, CMCommand.EVENT_SERVICE_STATE_CHANGED, bundleData, null);


                        break;

                    case -1879048176:

                        // SPP is marked DISCONNECTED before the event is published, so the state
                        // machine already agrees with the event when receivers handle it.
                        mWearableState.setConnectedState(device, Event.ServiceType.SPP, Event.ServiceState.DISCONNECTED);
                        notifyEvent(CMKey.SERVICE, CMCommand.EVENT_SERVICE_STATE_CHANGED, bundleData, null);
                        break;
                    case -1610612726:
                        // This code requests CMD_BT_SHUTDOWN with an empty bundle and publishes no
                        // state event.
                        mConnectionManager.requestCommand(CMCommand.CMD_BT_SHUTDOWN, new Bundle());
                        break;

                    default:
                        notifyEvent(CMKey.SERVICE, CMCommand.EVENT_SERVICE_STATE_CHANGED, bundleData, null);
                        DLog.w_service(TAG, "OnError - default reason!! ");
                        break;
                }

        }
    }
    private void ErrorSAPDied()
    {
        // Recovers from the fatal service error. Both profile handlers are reinitialized and every
        // BR/EDR connecting flag is cleared before any reconnect is scheduled.
        DLog.w_service(TAG,"[SAP] ErrorSAPDied: ERROR_FATAL, Initialize SPP and SCS handlers");
        ProfileHandler handler = mConnectionManager.getServiceController().getProfileHandler(Event.ServiceType.SPP.name());
        if (handler != null) {
            handler.initialize();
        }

        ProfileHandler handlerSCS = mConnectionManager.getServiceController().getProfileHandler(Event.ServiceType.SCS.name());
        if (handlerSCS != null) {
            handlerSCS.initialize();
        }

        mWearableState.setBREDRConnectingFlagForAll(false);

        // Each device that the state machine holds as SPP-connected is marked DISCONNECTED and
        // gets its own WaitingTask, posted 500 ms later. A CopyOnWriteArrayList iterator walks a
        // snapshot, so the state changes made inside the loop do not disturb the iteration.
        final CopyOnWriteArrayList<BluetoothDevice> list = mWearableState.getConnectedDevices(Event.ServiceType.SPP);
        for (BluetoothDevice d : list) {
            DLog.d_service(TAG, "onError() : ERROR_FATAL, try to reconnect spp, device : " + d.getAddress());
            final String tmpAddress = d.getAddress();
            mWearableState.setConnectedState(d, Event.ServiceType.SPP, Event.ServiceState.DISCONNECTED);
            mWaitingTask = new WaitingTask();
            mWaitingTask.setAddress(tmpAddress);
            mWaitingHandler.postDelayed(mWaitingTask, SPP_CONNECTION_DELAY_TIME);
        }

        // When no SPP device was connected, devices from the last-connected list whose SPP state
        // is CONNECTING are scheduled instead.
        if (list.isEmpty()) {
            requestSppOrScsConnection(Event.ServiceType.SPP);
        }
        //SCS
        final CopyOnWriteArrayList<BluetoothDevice> scsList = mWearableState.getConnectedDevices(Event.ServiceType.SCS);
        // The used-device set is read before the SCS loop. After both reconnect passes, every
        // address in it has SPP and SCS reset to DISCONNECTED, whether or not it was scheduled
        // above.
        Set<String> usedList = mWearableState.getUsedDeviceList();
        for (BluetoothDevice d : scsList) {
            DLog.d_service(TAG, "onError() : ERROR_FATAL, try to reconnect SCS, device : " + d.getAddress());
            final String tmpAddress = d.getAddress();
            mWearableState.setConnectedState(d, Event.ServiceType.SCS, Event.ServiceState.DISCONNECTED);
            mSCSWaitingTask = new SCSWaitingTask();
            mSCSWaitingTask.setAddress(tmpAddress);
            mWaitingHandler.postDelayed(mSCSWaitingTask, SCS_CONNECTION_DELAY_TIME);
        }

        if (scsList.isEmpty()) {
            requestSppOrScsConnection(Event.ServiceType.SCS);
        }

        for (String dmac : usedList) {
            DLog.d_service(TAG, "onError() : Fatal exception. so init each profile's status : " + dmac);
            BluetoothDevice device = DeviceConverter.getBluetoothDevice(dmac);
            mWearableState.setConnectedState(device, Event.ServiceType.SPP, Event.ServiceState.DISCONNECTED);
            mWearableState.setConnectedState(device, Event.ServiceType.SCS, Event.ServiceState.DISCONNECTED);
        }
    }
    /**
     * Delayed SPP reconnect for one address. It builds the connect request, drops it when the
     * address resolves to no device, and sends CMD_CONNECT only if SPP is not connected when the
     * task runs, so a link restored during the delay is not requested again.
     */
    class WaitingTask implements Runnable {
        private String address;

        public void setAddress(String address) {
            this.address = address;
        }

        @Override
        public void run() {
            DLog.v_service(TAG, "Request SPP Connection");
            Bundle data = new Bundle();
            data.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, Event.ServiceType.SPP.name());
            data.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, DeviceConverter.convertToItemBundle(address));
            BluetoothDevice device = DeviceConverter.getBluetoothDevice(address);

            if (device == null) {
                return;
            } else {
                if (!mWearableState.isConnected(device, Event.ServiceType.SPP)) {
                    DLog.k_service(TAG, "Request SPP Connection");
                    mConnectionManager.requestCommand(CMCommand.CMD_CONNECT, data);
                } else {
                    DLog.d_service(TAG, "SPP Already Connected");
                }
            }
        }
    }

    /**
     * Works like WaitingTask, but checks and requests the SCS service type.
     */
    class SCSWaitingTask implements Runnable {
        private String address;

        public void setAddress(String address) {
            this.address = address;
        }

        @Override
        public void run() {
            DLog.v_service(TAG, "Request SCS Connection");
            Bundle data = new Bundle();
            data.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, DeviceConverter.convertToItemBundle(address));
            data.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, Event.ServiceType.SCS.name());
            BluetoothDevice device = DeviceConverter.getBluetoothDevice(address);

            if (device == null) {
                return;
            } else {
                if (!mWearableState.isConnected(device, Event.ServiceType.SCS)) {
                    DLog.v_service(TAG, "Request SCS Connection");
                    mConnectionManager.requestCommand(CMCommand.CMD_CONNECT, data);
                } else {
                    DLog.d_service(TAG, "SCS Already Connected");
                }
            }
        }
    }

    /**
     * Publishes the same CONNECTED event, with the accessory-connect tag, that a normal connect
     * sends, but skips the Bluetooth bookkeeping that EventConnected4BT does first.
     */
    private void sapAlreadyConnected(SamDevice samDevice) {
        DLog.w_service(TAG,"sapAlreadyConnected");
        Bundle bundleData = createbundle4SAPEvent(samDevice, Event.ServiceState.CONNECTED);
        if (bundleData == null)
        {
            DLog.d_service(TAG,"createbundle4SAPEvent return null. so do nothing in function.");
            return;
        }

        bundleData.putString(CMKey.RECONNECTION_STRING_STEP, "MSG_SAACCESSORY_CONNECT");
        notifyEvent(CMKey.SERVICE, CMCommand.EVENT_SERVICE_STATE_CHANGED, bundleData, null);
    }

    @Override
    public void onError(SamDevice samDevice , int error){
        // The result of printInformation is not used here, because a null device still has a
        // meaning: with the fatal reason it triggers recovery.
        printInformation(samDevice, "onError()");
        if(samDevice != null){
            String errorReasonString = Contant2Msg.getErrorReason(error);
            DLog.k_service(TAG, "Error : " + errorReasonString);
            // A device that is present is dispatched by transport, and an unrecognized transport
            // is only logged.
            switch (samDevice.getTransportType()) {
                case Constant.TRANSPORT_BT:
                    DLog.k_service(TAG,"Error4BT");
                    Error4BT(samDevice, error);
                    break;
                case Constant.TRANSPORT_WIFI:
                    DLog.k_service(TAG,"Error4WIFI");
                    Error4WIFI(samDevice, error);
                    break;
                case Constant.TRANSPORT_SCS:
                    DLog.k_service(TAG, "Error4SCS");
                    Error4SCS(samDevice, error);
                    break;
                default:
                    DLog.d_service(TAG, "must not come here!!");
                    break;
            }
        }else{
            // A null device with this reason means the SAP service died
            if(error == 2048){
                DLog.k_service(TAG, "ErrorSAPDied - ERROR_FATAL");
                ErrorSAPDied();
            } else {
                // A null device with any other reason is logged and ignored, with no state change.
                DLog.d_service(TAG,"do nothing when get null device with strange reason");
                return;
            }
        }
    }

    /**
     * Walks the last-connected addresses. For each device whose state for sType is CONNECTING, it
     * resets that state to DISCONNECTED and posts a delayed reconnect: SCS after 1000 ms and SPP
     * after 500 ms. Devices in other states are skipped.
     */
    private void requestSppOrScsConnection(Event.ServiceType sType) {
        Iterator<String> iter = mWearableState.getLastConnectedDeviceAddr().iterator();
        if (iter != null) {
            while (iter.hasNext()) {
                BluetoothDevice device;
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // With Bluetooth on, the adapter resolves the address. With it off, SPP recovery
                // is abandoned for every remaining address, while SCS still resolves through
                // DeviceConverter. The adapter is queried again for each address.
                if (adapter.isEnabled()) {
                    device = adapter.getRemoteDevice(iter.next());
                } else {
                    if (Event.ServiceType.SPP == sType) {
                        DLog.w_service(TAG, "onError(): BT is OFF, service type is SPP, return");
                        return;
                    } else {
                        DLog.d_service(TAG, "get BluetoothDevice when BT STATE is off");
                        device = DeviceConverter.getBluetoothDevice(iter.next());
                    }
                }
                // A null device ends the whole walk, not just this address, so later addresses in
                // the list are not examined.
                if (device == null) {
                    DLog.w_service(TAG, "device is null.");
                    return;
                }

                if (mWearableState.getServiceState(device, sType).equals(Event.ServiceState.CONNECTING)) {
                    DLog.d_service(TAG, "onError() : ERROR_FATAL, try to reconnect SPP/SCS which was in connecting state, device : " + device.getAddress());
                    final String tmpAddress = device.getAddress();
                    mWearableState.setConnectedState(device, sType, Event.ServiceState.DISCONNECTED);
                    if (Event.ServiceType.SCS == sType) {
                        DLog.d_service(TAG, "onError(): ERROR_FATAL, request SCS connection after 1 second");
                        mSCSWaitingTask = new SCSWaitingTask();
                        mSCSWaitingTask.setAddress(tmpAddress);
                        mWaitingHandler.postDelayed(mSCSWaitingTask, SCS_CONNECTION_DELAY_TIME);
                    } else if (Event.ServiceType.SPP == sType) {
                        DLog.d_service(TAG, "onError(): ERROR_FATAL, request SPP connection after 500 milli seconds");
                        mWaitingTask = new WaitingTask();
                        mWaitingTask.setAddress(tmpAddress);
                        mWaitingHandler.postDelayed(mWaitingTask, SPP_CONNECTION_DELAY_TIME);
                    }
                }
            }
        }
    }
}
