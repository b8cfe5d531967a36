/*
 * Accepts accessory-SDK service connections from wearables, registers each accepted socket with
 * the shared connection manager and JSON sender, and drives the first JSON exchange until the
 * wearable answers with a ready-for-restore response. A successful connection runs
 * onServiceConnectionResponse, then processServiceConnectionResponse, then startSendingJson; the
 * answer later arrives through onDataAvailable, which marks the socket connected and broadcasts
 * the new status. A static MyHandler timer clears the socket's connecting flag if no answer
 * arrives within 180 seconds, and onConnectionLost cancels it. The account listener sends user
 * data to connected sockets once the account side is ready, using per-socket flags and a
 * preference file.
 */
package com.samsung.android.hostmanager.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connection.HMSAPSASocket;
import com.samsung.android.hostmanager.connection.IWSocketManager;
import com.samsung.android.hostmanager.connectionmanager.iface.ScmWearableDevice;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.exception.InvalidBTAddressException;
import com.samsung.android.hostmanager.jsoncontroller.JSONController;
import com.samsung.android.hostmanager.jsoncontroller.PMJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.SendLogConnectionSetting;
import com.samsung.android.hostmanager.jsoncontroller.WatchFaceJSONReceiver;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.DeviceManager;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.GearTransferNoti;
import com.samsung.android.hostmanager.pm.PMLogFileManager;
import com.samsung.android.hostmanager.service.samsungaccount.ISamsungAccountListener;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountController;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.samsung.android.sdk.accessoryfiletransfer.SAft;

public class HMSAPProviderService extends SAAgentV2
        implements HMSAPSASocket.SAPSocketListener, HMSAPSASocket.SAPDataReader {

    /**
     * Lets an in-process client that binds through onBind get the running service instance
     * directly.
     */
    public class LocalBinder extends Binder {
        public HMSAPProviderService getService() {
            return HMSAPProviderService.this;
        }
    }

    /**
     * Delay in milliseconds before the cleanup posted by onCreate; later paths use the shorter
     * connection delay or zero.
     */
    private static final long BOOTUP_CLEANUP_DELAY_DURATION = 30000;
    private static final long CONNECTION_CLEANUP_DELAY_DURATION = 5000;
    /**
     * Socket class passed to the SAAgentV2 constructor, so the sockets this agent receives are
     * HMSAPSASocket instances; later code casts them without checking.
     */
    private static final Class<HMSAPSASocket> SASOCKET_CLASS = HMSAPSASocket.class;

    private static final String TAG = HMSAPProviderService.class.getSimpleName();
    
    private final IBinder mBinder = new LocalBinder();
    
    private SamsungAccountController samsungAccountController;
    /**
     * Holds the socket from the most recent successful connection response so closeConnection can
     * close it; replaced on each new success.
     */
    private HMSAPSASocket mConnectionHandler = null;
    private Context mContext;
    
    /**
     * Static so getConnectManager and the account listener can reach it; the constructor sets it
     * from HMApplication, and it stays null until then.
     */
    private static IWSocketManager mConnectionManager = null;
    /**
     * Holds one timer at a time, the one created by the latest send_Timer call;
     * resetReadyForRestoreTimer cancels it and sets this back to null.
     */
    private static MyHandler handler = null;
    
    /**
     * Callbacks passed to the account controller in the constructor; they act on this service's
     * sockets and its shared connection manager.
     */
    private ISamsungAccountListener samsungAccountListener = new ISamsungAccountListener() {
        // Forwards the preference only when a Gear-type device is connected, a proxy is built and
        // the connection manager exists; in other cases it only logs, or does nothing when the
        // manager is null.
        public void onSetScsPreference(boolean enabled) {
            ScmWearableDevice.Builder builder = new ScmWearableDevice.Builder();
            String btAddress = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            if (btAddress != null) {
                builder.setBTAddress(btAddress);
                ScmWearableDevice proxy = builder.build();
                Log.i(TAG,
                        "SCS::=> toCM forceSendTokenToSAPnWMSnCM(): device = "
                                + proxy + ", is3GConnectionEnalbed=" + enabled);
                if (HMSAPProviderService.mConnectionManager != null)
                    if (proxy != null)
                        HMSAPProviderService.mConnectionManager.setScsPreference(proxy, enabled);
                    else
                        Log.e(TAG,
                                "SCS::forceSendTokenToSAPnWMSnCM() toCM FAILED TO SEND: proxy device = "
                                        + proxy);
            } else
                Log.e(TAG,
                        "SCS::forceSendTokenToSAPnWMSnCM() toCM FAILED TO SEND: btaddress = null");
        }

        // Delegates to setSendingUserDataSocket, which does nothing but return false when no
        // socket matches deviceID.
        public void onSetSendingUserDataSocket(String deviceID, boolean value) {
            Log.d(TAG, "onSetSendingUserDataSocket deviceID [" + deviceID + "], value [" + value
                    + "]");
            HMSAPProviderService.this.setSendingUserDataSocket(deviceID, value);
            android.util.Log.d(TAG, "onSetSendingUserDataSocket ends");
        }

        // Sends user data to every connected socket that is not already sending it, has a known
        // address, lacks the SCS wearable feature, and has no true flag stored under its device id
        // in the user_data_setting_value preferences; sockets that are still sending are only
        // logged.
        public void onSAReady() {
            for (HMSAPSASocket socket : SAPHolder.getAllSockets()) {
                String deviceId;
                if (!socket.isSendingUserInfo()) {
                    deviceId = socket.getDeviceBTAddress();
                    if (deviceId != null) {
                        android.util.Log.d(TAG,
                                "user::onreceive android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED():: "
                                        + deviceId);
                        if (StatusUtils.isSupportFeatureWearable(deviceId, GlobalConst.DEVICE_FEATURE_WEARABLE_SCS)) {
                            Log.d(TAG,
                                    "user::[" + deviceId
                                            + "] is supportable for SCS. skip this action.");
                            // Only this socket is skipped; the loop moves on to the next one.
                            continue;
                        }

                        // A missing key reads as false, so a device never recorded here receives
                        // user data.
                        SharedPreferences statusPref =
                                mContext.getSharedPreferences("user_data_setting_value", Context.MODE_PRIVATE);
                        if ((statusPref != null)
                                && (statusPref.getBoolean(deviceId, false))) {
                            Log.d(TAG,
                                    "user:: android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED() "
                                            + deviceId + " is already sent userdata");
                            continue;
                        }
                        android.util.Log.d(TAG,
                                "user:: android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED() sendUserData()");
                        HMSAPProviderService.this.samsungAccountController.sendUserData(deviceId);
                    }
                } else {
                    String sendingDeviceId = socket.getDeviceBTAddress();
                    Log.d(TAG,
                            "user:: android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED() device is sending "
                                    + sendingDeviceId);
                }
            }

        }

    };

    /**
     * Fires once, 180 seconds after send_Timer posts MESSAGE, if the initial exchange was not
     * answered; clearing isConnecting lets a later startSendingJson start the exchange again.
     */
    static class MyHandler extends Handler {
        private static final int MESSAGE = 4114;
        private String btAddress = null;

        MyHandler(String btAddress) {
            this.btAddress = btAddress;
        }

        public void handleMessage(Message paramMessage) {
            super.handleMessage(paramMessage);
            Log.i(HMSAPProviderService.TAG, "CM::Initial Json Data Exchange fail...time out(180s)");
            // Looks up the socket by the address captured at construction, so the socket that is
            // cleared is the one the timer was started for.
            SAPHolder.getSocketByDeviceId(this.btAddress).isConnecting = false;
        }
    }

    /**
     * Order matters: onCreate runs before the account controller gets its listener and before the
     * accessory SDK is initialized, and any initialization failure is only logged, so the
     * constructor always returns normally.
     */
    public HMSAPProviderService(Context context) {
        super(TAG, context, SASOCKET_CLASS);
        Log.i(TAG, "HMSAPProviderService() constructor");
        mContext = context;
        this.samsungAccountController = (SamsungAccountController) SamsungAccountController.getInstance();
        // Assigns the static field, so every instance shares the manager set by the latest
        // constructor call.
        mConnectionManager = (IWSocketManager) HMApplication.getWearableConnectionMgr();
        onCreate();
        this.samsungAccountController.init(this.samsungAccountListener);
        SA mAccessory = new SA();
        try {
            mAccessory.initialize(context);
            return;
        } catch (SsdkUnsupportedException e) {
            processUnsupportedException(e);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Returns null until an instance has been constructed.
     */
    public static IWSocketManager getConnectManager() {
        android.util.Log.d(TAG, "CM::getConnectManager() mConnectionManager = " + mConnectionManager);
        return mConnectionManager;
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending message on the handler, whatever its
     * id, and nulling the field makes a repeat call a no-op.
     */
    private static void resetReadyForRestoreTimer() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Returns true only when a stored socket existed; the field is cleared so a second call
     * returns false.
     */
    public boolean closeConnection() {
        if (this.mConnectionHandler != null) {
            this.mConnectionHandler.close();
            this.mConnectionHandler = null;
            return true;
        }
        return false;
    }

    /**
     * Maps the SDK error type to a result: types 0 and 1 return true with no log, types 2 and 3
     * log a message and fall through to true, type 4 logs a recommendation and returns false, and
     * any other type returns true.
     */
    private boolean processUnsupportedException(SsdkUnsupportedException e) {
        e.printStackTrace();

        switch (e.getType()) {
        case 0:
        case 1:
            return true;
        case 2:
            Log.e(TAG, "You need to install Samsung Accessory SDK to use this application.");

            break;

        case 3:
            Log.e(TAG, "You need to update Samsung Accessory SDK to use this application.");

            break;

        case 4:
            Log.e(TAG,
                    "We recommend that you update your Samsung Accessory SDK before using this application.");
            return false;
        }

        return true;
    }

    /**
     * Cancels the pending timeout and then clears the connecting flag of this device's socket; a
     * null id or an unknown device only cancels the timer.
     */
    public static void resetReadyForRestoreTimer(String DeviceID) {
        Log.i(TAG, "CM::resetReadyForRestoreTimer() deviceID = " + DeviceID);
        resetReadyForRestoreTimer();

        if ((DeviceID != null) && (SAPHolder.getSocketByDeviceId(DeviceID) != null))
            SAPHolder.getSocketByDeviceId(DeviceID).isConnecting = false;
    }

    /**
     * The binder is created once with the instance, so every bind gets the same LocalBinder.
     */
    public IBinder onBind() {
        Log.d(TAG, "onBind");
        return this.mBinder;
    }

    /**
     * Initializes accessory file transfer first; when that fails it shows a toast naming the
     * failure type and returns before the 30-second cleanup is scheduled.
     */
    public void onCreate() {
        Log.i(TAG, "G1G2Switch::IU:: HMSAPProviderService is onCreate()");

        SAft mAccessoryFileTransfer = new SAft();
        try {
            mAccessoryFileTransfer.initialize(mContext);
        } catch (SsdkUnsupportedException e) {
            if (e.getType() == 1) {
                CommonUtils.showToast("Cannot initialize, DEVICE_NOT_SUPPORTED");
            } else if (e.getType() == 2) {
                CommonUtils.showToast("Cannot initialize, LIBRARY_NOT_INSTALLED.");
            } else {
                CommonUtils.showToast("Cannot initialize, unknown.");
            }
            e.printStackTrace();
            return;
        } catch (Exception exception) {
            CommonUtils.showToast("Cannot initialize, SAFileTransfer.");
            exception.printStackTrace();
            return;
        }
        sendBootCleanupMsg(BOOTUP_CLEANUP_DELAY_DURATION);
    }

    /**
     * new Handler() binds to the Looper of the calling thread, so callers must run on a thread
     * that has one; the posted task only requests garbage collection after the given delay, and a
     * delay of 0 posts it at once.
     */
    private void sendBootCleanupMsg(long delay) {
        android.util.Log.i(TAG, "sendBootCleanupMsg() for " + delay);
        new Handler().postDelayed(new Runnable() {

            public void run() {
                android.util.Log.i(TAG, "Inside sendBootCleanupMsg case");
                System.gc();
            }

        }, delay);
    }

    /**
     * Only result 0 processes the peers; each non-null Wi-Fi peer is attached to the socket of the
     * device last used by PMJSONReceiver, and the last file is then sent to that peer.
     */
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int ret) {
        Log.i(TAG, "onFindPeerAgentResponse  result = " + ret);
        String devId;
        if (ret == 0) {
            for (SAPeerAgent peerAgent : peerAgents) {
                if (peerAgent != null) {
                    printPeerInfo(peerAgent);

                    // transport type 1: peer reached over Wi-Fi
                    if (peerAgent.getAccessory().getTransportType() == Constant.TRANSPORT_WIFI) {
                        // The Wi-Fi peer carries no address lookup here, so the device is taken
                        // from PMJSONReceiver's last device id rather than from the peer itself.
                        devId = PMJSONReceiver.getInstance().getLastDeviceId();
                        Log.e(TAG, "SAP::onFindPeerAgentResponse : devId [" + devId + "]");

                        SAPHolder.getSocketByDeviceId(devId).setWifiPeerAgent(peerAgent);
                        PMJSONReceiver.getInstance().sendLastFileToRemotePeer();
                    }
                } else {
                    Log.e(TAG, "SAP::onFindPeerAgentResponse : peerAgent is null !!!!");
                }
            }
        } else if (ret == 1793) {
            Log.e(TAG, "SAP::onFindPeerAgentResponse : FINDPEER_DEVICE_NOT_CONNECTED");
        } else if (ret == 1794) {
            Log.e(TAG, "SAP::onFindPeerAgentResponse : FINDPEER_SERVICE_NOT_FOUND");
        } else if (ret == 3085) {
            Log.e(TAG, "SAP::onFindPeerAgentResponse : FINDPEER_DUPLICATE_REQUEST");
        }
    }

    /**
     * Every incoming request is accepted; filtering of unsupported devices happens later in
     * onServiceConnectionResponse.
     */
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        Log.i(TAG, "CM::onServiceConnectionRequested");
        printPeerInfo(peerAgent);

        acceptServiceConnectionRequest(peerAgent);
    }

    /**
     * Passes the response on only when the socket, its peer agent and that agent's accessory are
     * all present, so onServiceConnectionResponse sees a usable socket.
     */
    public void onServiceConnectionResponseForLogin(SAPeerAgent peerAgent,
            SASocket socket, int result,
            String deviceID) {
        Log.i(TAG, "SCS::CM::onServiceConnectionResponseForLogin result = " + result);
        if ((socket != null) &&
                (socket.getConnectedPeerAgent() != null) &&
                (socket.getConnectedPeerAgent().getAccessory() != null)) {
            onServiceConnectionResponse(peerAgent, socket, result);
        } else
            Log.i(TAG, "SCS::Socket is null. deviceID = " + deviceID);
    }

    /**
     * Only Bluetooth peers are filtered: a peer passes when its Bluetooth name is unknown or
     * contains the model string, compared case-insensitively, so a name in any letter case is
     * accepted while any other name fails; every non-Bluetooth peer passes.
     */
    private boolean isValidForSAPConnection(SAPeerAgent mAgent, String address) {
        String deviceName;
        if (mAgent.getAccessory().getTransportType() == Constant.TRANSPORT_BT) {
            deviceName = CommonUtils.getBTName(address);
            if (deviceName != null) {
                boolean isSupportedByPlugIn = deviceName.toLowerCase().contains("Gear Fit2".toLowerCase());
                if (!isSupportedByPlugIn) {
                    Log.i(TAG, "CM::isValidForSAPConnection (" + deviceName
                            + ") is not supportable at this plugin.");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * On success the socket is stored, its peer is checked, and a rejected peer is reported with
     * manageConnectionInfo(address, 2) before the socket is closed; failure results only log and
     * show a toast.
     */
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
        Log.i(TAG, "CM::onServiceConnectionResponse result = " + result);
        if (result == CONNECTION_SUCCESS) {
            CommonUtils.showToast("SAP CONNECTED");
            Log.i(TAG, "SAP connected");
            SAPeerAgent mAgent = null;
            boolean isValid = false;
            if (socket != null) {
                // Stored before validation so closeConnection can close this same socket if the
                // peer is rejected.
                mConnectionHandler = (HMSAPSASocket) socket;
                mAgent = socket.getConnectedPeerAgent();
                if ((mAgent == null) || (mAgent.getAccessory() == null)) {
                    Log.i(TAG, "CM:: mAgent or Accessory is null.");
                    return;
                }
                android.util.Log.i(TAG,
                        "CM:: mAgent.getAccessory().getTransportType() == "
                                + SAPHolder.getConnectedType(mAgent.getAccessory()
                                        .getTransportType()));
                printPeerInfo(mAgent);

                isValid = isValidForSAPConnection(mAgent, mAgent.getAccessory().getAddress());
                if (!isValid) {
                    try {
                        IUHostManager.getInstance().manageConnectionInfo(mAgent.getAccessory().getAddress(), 2);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    closeConnection();
                    return;
                }

                // Wi-Fi connections stop here without registration; the Wi-Fi peer is attached to
                // an existing socket in onFindPeerAgentsResponse instead.
                if (mAgent.getAccessory().getTransportType() != Constant.TRANSPORT_WIFI) {
                    processServiceConnectionResponse(mAgent, socket);
                }
            }
        } else if (result == CONNECTION_ALREADY_EXIST) {
            Log.e(TAG, "SAP::onServiceConnectionResponse CONNECTION_ALREADY_EXIST");
            CommonUtils.showToast("CONNECTION_ALREADY_EXIST");
        } else if (result == 1028) {
            Log.e(TAG, "SAP::onServiceConnectionResponse CONNECTION_FAILURE_DEVICE_UNREACHABLE");
            CommonUtils.showToast("CONNECTION_FAILURE_DEVICE_UNREACHABLE");
        } else if (result == 1280) {
            Log.e(TAG, "SAP::onServiceConnectionResponse CONNECTION_FAILURE_NETWORK");
            CommonUtils.showToast("CONNECTION_FAILURE_NETWORK");
        } else if (result == CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE) {
            Log.e(TAG, "SAP::onServiceConnectionResponse CONNECTION_FAILURE_PEER_AGENT_NO_RESPONSE");
            CommonUtils.showToast("CONNECTION_FAILURE_PEER_AGENT_NO_RESPONSE");
        } else if (result == CONNECTION_FAILURE_PEERAGENT_REJECTED) {
            Log.e(TAG, "SAP::onServiceConnectionResponse CONNECTION_FAILURE_PEER_AGENT_REJECTED");
            CommonUtils.showToast("CONNECTION_FAILURE_PEER_AGENT_REJECTED");
        } else if (result == 1037) {
            Log.e(TAG, "SAP::onServiceConnectionResponse CONNECTION_FAILURE_SERVICE_LIMIT_REACHED");
            CommonUtils.showToast("CONNECTION_FAILURE_SERVICE_LIMIT_REACHED");
        }
    }

    /**
     * Registers the socket under its Bluetooth address and starts the initial exchange.
     * setDataReader comes first so incoming data reaches onDataAvailable, and isConnected stays
     * false until the ready-for-restore response sets it.
     */
    private void processServiceConnectionResponse(SAPeerAgent mAgent, SASocket socket) {
        String btAddress = CommonUtils.changeAddressToBTaddress(mAgent.getAccessory().getAddress());
        android.util.Log.i(TAG, "CM::onServiceConnectionResponse btAddress = " + btAddress);

        HMSAPSASocket hmSocket = (HMSAPSASocket) socket;
        try {
            hmSocket.setDataReader(this);
            hmSocket.isConnected = false;
            // The socket must be in the connection manager before startSendingJson, which looks it
            // up by the same address.
            mConnectionManager.addWearableSocket(btAddress, hmSocket);
            JSONSender.getInstance().add(btAddress, this, hmSocket);

            try {
                WearableDeviceFactory.getInstance().addDevice(btAddress,
                        hmSocket.mDeviceSimpleName);
            } catch (DeviceNotSupportedException dnse) {
                Log.e(TAG,
                        "CM::onServiceConnectionResponse addDevice Failed DeviceNotSupportedException!!!!");
            }

            JSONController.getInstance().onCreate();
            // The timer starts before the exchange so a 180-second wait covers the whole first
            // JSON round.
            send_Timer(btAddress);
            // Status 1 is broadcast here; onDataAvailable later broadcasts status 2 once the
            // wearable answers.
            mConnectionManager.broadcastSAPConnectionStatus(btAddress, 1);

            hmSocket.isInitialedGear = false;
            hmSocket.setConnectType(mAgent.getAccessory().getTransportType());
            hmSocket.setDeviceBTAddress(btAddress);
            hmSocket.setServiceConnectionInd(this);

            // Each setFileTransfer call registers one receiver's listener on the same socket, so
            // file transfers reach the log, notification, package, watch face and log-setting
            // handlers.
            hmSocket.setFileTransfer(this,
                    PMLogFileManager.getInstance().getFileTransferListener());
            hmSocket.setFileTransfer(this,
                    GearTransferNoti.getInstance().getFileTransferListener());
            hmSocket.setFileTransfer(this,
                    PMJSONReceiver.getInstance().getFileTransferListener());
            hmSocket.setFileTransfer(this,
                    WatchFaceJSONReceiver.getInstance().getFileTransferListener());
            hmSocket.setFileTransfer(this,
                    SendLogConnectionSetting.getInstance().getFileTransferListener());

            startSendingJson(btAddress);
        } catch (InvalidBTAddressException e) {
            e.printStackTrace();
        }

        // When the Bluetooth name is empty, the MODEL_NAME stored in bnr_deviceinfo is used, or ""
        // if that is missing too; the simple name and alias are then derived from the result.
        String deviceName = CommonUtils.getBTName(btAddress);
        if (TextUtils.isEmpty(deviceName)) {
            SharedPreferences prefs =
                    mContext.getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);
            deviceName = prefs.getString("MODEL_NAME", "");

            Log.i(TAG, "CM::onServiceConnectionResponse mDeviceName from Pref = " + deviceName);
        }
        hmSocket.mDeviceName = deviceName;
        hmSocket.mDeviceSimpleName = CommonUtils.getSimpleBTName(deviceName);
        hmSocket.mDeviceAliasName = CommonUtils.getConncectedBTAliasName(btAddress);

        this.printWearableConnectionManager();
        WearableDeviceFactory.getInstance().print(btAddress);
    }

    /**
     * A socket already logged in and not mid-exchange gets a synthesized ready-for-restore
     * response on channel 103, which runs the same completion path in onDataAvailable without
     * waiting for the wearable; any other socket is marked connecting and starts the exchange
     * through JSONController.
     */
    private void startSendingJson(String btAddress) {
        // real state 4: already logged in
        if ((mConnectionManager.getSASocket(btAddress).getRealState() == 4)
                && (!mConnectionManager.getSASocket(btAddress).isConnecting)) {
            Log.i(TAG, "CM::realstate is logged in : send ready_for_restore event directly.");

            onDataAvailable(103,
                    JSONUtil.toJSON(
                            JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES,
                            btAddress).toString(),
                    btAddress);
        } else {
            mConnectionManager.getSASocket(btAddress).isConnecting = true;
            android.util.Log.i(TAG, "CM::realstate is not logged in");
            JSONController.getInstance().onWearableConnected(btAddress);
        }
    }

    public void findPeers() {
        Log.i(TAG, "CM::findPeers");
        findPeerAgents();
    }

    /**
     * Logs the message, resolves the device, hands the data to JSONController, and finishes
     * connection setup when the message is the ready-for-restore response.
     */
    public void onDataAvailable(int channelId, String data, String deviceId)
    {
        // Only the log is shortened: a 12000-character message logs its first 5000 characters,
        // while the full string still goes to JSONController below.
        if ((data != null) && (data.length() > 5000))
            try {
                Log.i(TAG,
                        "onDataAvailable() channelId=" + channelId + ", data [" + data.substring(0, 5000) + "]"
                                + ", deviceId = " + deviceId);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        else {
            Log.i(TAG,
                    "onDataAvailable() channelId=" + channelId + ", data [" + data + "]"
                            + ", deviceId = " + deviceId);
        }

        // A null device id falls back to the connected Gear-type device; if none exists the
        // message is dropped.
        if (deviceId == null) {
            deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        }
        if (deviceId == null) {
            Log.e(TAG, "onDataAvailable() deviceid is null...");
            return;
        }

        IStatusManager statusManager = null;
        String msgId;
        // Null data is logged and its device is resolved, but nothing is dispatched.
        if (data != null) {
            msgId = JSONUtil.getMsgId(data);
            Log.i(TAG, "CM::RECEIVE_JSON_msgId [" + msgId + "]" + ", deviceId = " + deviceId);

            JSONController.getInstance().onDataAvailable(deviceId, data);

            if (JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES.getMsgId().equals(msgId)) {
                Log.i(TAG, "SCS::CM::Received MGR_WEARABLE_READY_FOR_RESTORE_RES");

                // The answer arrived, so the pending 180-second timeout is cancelled before the
                // socket flags change.
                resetReadyForRestoreTimer();

                HMSAPSASocket socket = SAPHolder.getSocketByDeviceId(deviceId);
                socket.isConnecting = false;
                socket.isConnected = true;

                // When a temporary logout is in progress and the icon state is already 2, the icon
                // is left alone and the logout flag is consumed, so the next response updates it
                // normally.
                if ((SAPHolder.isLogOutState)
                        && (GearNotificationIconManager.getInstance().getCurNotiState() == 2)) {
                    SAPHolder.isLogOutState = false;
                    Log.i(TAG, "SCS::Logout Temporary. not to change noti.");
                } else {
                    GearNotificationIconManager.getInstance()
                            .setNotification(deviceId, 2);
                }

                DeviceManager deviceMgr = null;
                try {
                    deviceMgr = WearableDeviceFactory.getInstance().getDeviceManager(deviceId);
                    android.util.Log.i(TAG, "MGR_WEARABLE_READY_FOR_RESTORE_RES deviceManager = " + deviceMgr);
                } catch (DeviceNotSupportedException e) {
                    e.printStackTrace();
                }

                // The status broadcast is sent only when a device manager exists for this id; the
                // model number and software version are added only when a status manager and its
                // wearable status are both available.
                if (deviceMgr != null) {
                    Intent intent =
                            new Intent("com.samsung.android.hostmanager.CONNECTION_STATUS_CHANGED");
                    Bundle bundle = new Bundle();
                    bundle.putInt("connectStatus", 2);
                    bundle.putString("deviceAddress", deviceId);

                    bundle.putString("deviceName", CommonUtils.getBTName(deviceId));
                    bundle.putInt("connectType", SAPHolder.getCMConnectType(deviceId));

                    statusManager = deviceMgr.getStatusManager();
                    if (statusManager != null) {
                        DeviceInfo deviceInfo = statusManager.getWearableStatus();
                        if (deviceInfo != null) {
                            bundle.putString("deviceNumber", deviceInfo.getModelNumber());
                            bundle.putString("OSversion", deviceInfo.getSwVersion());
                        }
                    }
                    intent.putExtras(bundle);
                    BroadcastHelper.sendBroadcast(mContext, intent);
                    Log.i(TAG, "send connect status changed broadcast Connect!" + deviceId);
                }

                // Schedules the shorter 5-second cleanup after the connection reaches the
                // connected state.
                sendBootCleanupMsg(CONNECTION_CLEANUP_DELAY_DURATION);
            } else if (JSONUtil.HMMessage.MGR_SCREENLOCK_RSP.getMsgId().equals(msgId)) {
                Log.i(TAG, "SCS::CM::Received MGR_WEARABLE_READY_FOR_RESTORE_RES");
                try {
                    IUHostManager.getInstance().getWearableInfo();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null agent is logged and ignored; otherwise the agent's identity and its accessory fields
     * are logged, so a non-null agent must have an accessory.
     */
    private void printPeerInfo(SAPeerAgent mAgent) {
        if (mAgent == null) {
            Log.e(TAG, "can not print SAPeerAgent");
            return;
        }

        android.util.Log.i(TAG, "printPeerInfo  AccessoryId: " + mAgent.getAccessoryId());
        android.util.Log.i(TAG, "printPeerInfo  AppName: " + mAgent.getAppName());
        android.util.Log.i(TAG, "printPeerInfo  ProfileVersion: " + mAgent.getProfileVersion());
        android.util.Log.i(TAG, "printPeerInfo  PeerId: " + mAgent.getPeerId());
        android.util.Log.i(TAG, "printPeerInfo  DeviceName: " + mAgent.getAccessory().getName());
        android.util.Log.i(TAG, "printPeerInfo  ProductId: " + mAgent.getAccessory().getProductId());
        android.util.Log.i(TAG, "printPeerInfo  VendorId: " + mAgent.getAccessory().getVendorId());
        android.util.Log.i(TAG, "printPeerInfo  TransportType: " + mAgent.getAccessory().getTransportType());
    }

    /**
     * Cancels the timeout and clears the connecting flag first, so a late timer cannot act on a
     * lost socket; the switch only logs the reason, and every code then stops JSON sending and
     * clears the device's status.
     */
    public void onConnectionLost(int errorCode, String deviceId)
    {
        Log.d(TAG, "CM::onConnectionLost : " + errorCode + ", deviceId = " + deviceId);
        resetReadyForRestoreTimer(deviceId);

        switch (errorCode) {
        case 512: {
            Log.e(TAG, "SAP::CONNECTION_LOST_UNKNOWN_REASON");
            break;
        }
        case SASocket.CONNECTION_LOST_PEER_DISCONNECTED: {
            Log.e(TAG, "SAP::CONNECTION_LOST_PEER_DISCONNECTED");
            break;
        }
        case 521: {
            Log.e(TAG, "SAP::CONNECTION_LOST_DEVICE_DETACHED");
            break;
        }
        case 522: {
            Log.e(TAG, "SAP::CONNECTION_LOST_RETRANSMISSION_FAILED");
            break;
        }
        case 2048: {
            Log.e(TAG, "SAP::ERROR_FATAL");
            break;
        }
        }

        JSONSender.getInstance().stopSending(deviceId);
        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(deviceId);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }

        // A device with no status manager is logged instead of cleared, and the method still
        // returns normally.
        if (statusManager != null)
            statusManager.clear();
        else
            android.util.Log.e(TAG, "onConnectionLost::statusManager is null");
    }

    /**
     * Posts the cleanup with no delay before the SDK releases the agent.
     */
    public void releaseAgent()
    {
        Log.d(TAG, "G1G2Switch::IU:: HMSAPProviderService is onDestroy()");
        CommonUtils.showToast("HM:SAP killed");
        sendBootCleanupMsg(0);
        super.releaseAgent();
    }

    /**
     * Starts the 180-second timeout for every connect type except 16; the new handler replaces the
     * static field, and MyHandler later clears this address's connecting flag.
     */
    private void send_Timer(String btAddress) {
        android.util.Log.d(TAG, "CM::send_Timer() !!");

        // connect type 16 gets no initial exchange timeout
        if (SAPHolder.getCMConnectType(btAddress) != 16) {
            android.util.Log.d(TAG, "CM::send_Timer() 180 seconds for BT!!");

            handler = new MyHandler(btAddress);
            Message msg = Message.obtain(handler, MyHandler.MESSAGE);
            handler.sendMessageDelayed(msg, 180000);
        }
    }

    /**
     * Returns false when no socket is registered for deviceID; otherwise it sets the socket's
     * sending flag and returns true.
     */
    private boolean setSendingUserDataSocket(String deviceID, boolean mSendingUserinfo) {
        boolean result = true;

        HMSAPSASocket socket = SAPHolder.getSocketByDeviceId(deviceID);

        if (socket != null)
            socket.setSendingUserInfo(mSendingUserinfo);
        else {
            result = false;
        }
        Log.d(TAG, "user::setSendingUserDataSocket():: result [" + result + "]");
        return result;
    }

    /**
     * Returns the first socket marked as sending user info, or null when none is.
     */
    private HMSAPSASocket getSendingUserDataSocket() {
        android.util.Log.d(TAG, "user::getSendingUserDataSocket()");

        for (HMSAPSASocket socket : SAPHolder.getAllSockets()) {
            if (socket.isSendingUserInfo()) {
                android.util.Log.d(TAG, "user::getSendingUserDataSocket():: " + socket.getDeviceBTAddress());
                return socket;
            }

        }

        return null;
    }    

    private void printWearableConnectionManager() {
        for (HMSAPSASocket socket : SAPHolder.getAllSockets()) {
        }
    }
}
