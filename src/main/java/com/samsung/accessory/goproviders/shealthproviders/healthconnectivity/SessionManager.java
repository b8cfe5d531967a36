/*
 * Brokers all traffic between this provider and the health connectivity service. It binds to the
 * service, opens one application session for the plugin package name and one device session per
 * connected wearable, and keeps each returned session id keyed by a seed, which is either that
 * package name or a device id. Capabilities, connection and register status, and wearable messages
 * are sent at once when their seed has a session id or the binding is up. Otherwise they are
 * serialised to JSON, put on the application queue or a per-device queue, and a bind or session
 * open is started; when the session connects, its queue is replayed through the same send methods.
 * Incoming capabilities and messages arrive through listener fields and go to
 * ManagerToShealthCapability, WearableMessageManager or MobileConnectionReceiver, and losing the
 * binding clears every stored session id.
 */
package com.samsung.accessory.goproviders.shealthproviders.healthconnectivity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.samsung.accessory.goproviders.shealthproviders.capability.ManagerToShealthCapability;
import com.samsung.accessory.goproviders.shealthproviders.device.DeviceInfo;
import com.samsung.accessory.goproviders.shealthproviders.device.DeviceStatusMonitorInternal;
import com.samsung.accessory.goproviders.shealthproviders.device.connection.ConnectionMonitorInternal;
import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.MobileConnectionReceiver;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;
import com.samsung.accessory.goproviders.shealthproviders.wearablemessage.WearableMessageHeader;
import com.samsung.accessory.goproviders.shealthproviders.wearablemessage.WearableMessageManager;
import com.samsung.android.sdk.healthconnectivity.HealthConnectivityApplicationSession;
import com.samsung.android.sdk.healthconnectivity.HealthConnectivityCapability;
import com.samsung.android.sdk.healthconnectivity.HealthConnectivityConnection;
import com.samsung.android.sdk.healthconnectivity.HealthConnectivityDevice;
import com.samsung.android.sdk.healthconnectivity.HealthConnectivityDeviceSession;
import com.samsung.android.sdk.healthconnectivity.HealthConnectivityMessage;
import com.samsung.android.sdk.healthconnectivity.HealthConnectivitySession;
import com.samsung.android.sdk.healthconnectivity.object.WearableMessage;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance is created eagerly in the static field below. All state lives on that
 * instance except the binding flag, which is static.
 */
public class SessionManager {

    private static final String TAG = "SHealth_Provider - SessionManager";
    private static final String SUB_TAG_CAPABILITY = "HealthProvider_Capability ";
    private static final String SUB_TAG_WEARABLE_MESSAGE = "HealthProvider_WearableMessage ";
    private static final String SUB_TAG_DEVICE_STATUS = "HealthProvider_DeviceStatus ";

    private static SessionManager mInstance = new SessionManager();

    private Queue<String> mSessionRequestIdQueue = new LinkedBlockingDeque<>();
    /**
     * Maps a seed (the plugin package name or a device id) to the session id the service handed
     * back in onConnected. An entry exists only between that callback and the matching
     * onDisConnected or the loss of the binding, so a non-null lookup is how the capability and
     * message send paths decide whether a session is open.
     */
    private Map<String, String> mSessionIdMap = new ConcurrentHashMap<>();
    /**
     * Pending items for the application session in FIFO order, whatever their seed. This queue is
     * drained when the application session connects.
     */
    private Queue<MessageData> mApplicationDataQueue = new LinkedBlockingDeque<>();
    /**
     * One pending queue per device seed. Each queue is created on first use in addDataInQueue and
     * is not removed from the map after it empties, so later items for the same seed reuse it.
     */
    private Map<String, Queue<MessageData>> mDeviceDataQueueMap = new ConcurrentHashMap<String, Queue<MessageData>>();

    /**
     * True from the service's onConnected until its onDisConnected. The connection and register
     * status sends check this flag instead of a session id. Because it is static,
     * isSamsungHealthBindingValid can read it without the instance.
     */
    private static boolean mSamsungHealthBindingValid = false;

    private HealthConnectivityConnection.ServiceConnectionListener mServiceConnectionStatusListener = new HealthConnectivityConnection.ServiceConnectionListener() {
        @Override
        public void onConnected() {
            WLOG.d(TAG,"mServiceConnectionStatusListener.onConnected() shealth wearable - service onConnected()");

            SessionManager.mSamsungHealthBindingValid = true;

            // Opening sessions right after the bind picks up seeds whose data was queued while
            // unbound. A failure here is only logged, so the binding flag stays true.
            try {
                requestAllSession();
            } catch (Exception e) {
                WLOG.d(TAG, "exception : " + e.toString());
            }
        }

        @Override
        public void onDisConnected() {
            WLOG.d(TAG,"mServiceConnectionStatusListener.onDisConnected() shealth wearable - service onDisConnected()");

            SessionManager.mSamsungHealthBindingValid = false;

            // The plugin seed is removed first so its removal is logged by name. The loop below
            // then clears every remaining seed, leaving the map empty.
            String sessionIdSeed = "com.samsung.android.gearfit2plugin";

            String sessionId = mSessionIdMap.get(sessionIdSeed);
            if (sessionId == null) {
                WLOG.d(TAG,"mServiceConnectionStatusListener.onDisConnected() Already removed sessionIdSeed : " + sessionIdSeed);
            } else {
                mSessionIdMap.remove(sessionIdSeed);
                WLOG.d(TAG,"mServiceConnectionStatusListener.onDisConnected() Removed sessionIdSeed : " + sessionIdSeed
                        + ", sessionId : " + FunctionUtil.getUnidentifiableString(sessionId));
            }

            // Removal through the iterator is supported on ConcurrentHashMap views. After this
            // loop any send finds no session id and takes the queueing path, which also starts a
            // new bind.
            Iterator iterator = mSessionIdMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                WLOG.d(TAG,
                        "mServiceConnectionStatusListener.onDisConnected() Removed sessionIdSeed  : "
                                + FunctionUtil.getUnidentifiableString((String) entry.getKey())
                                + ", sessionId : " + FunctionUtil.getUnidentifiableString((String) entry.getValue()));
                iterator.remove();
            }
        }
    };

    /**
     * Callbacks for the single application session. Whatever id the service reports, the session
     * is always stored under the plugin package name.
     */
    private HealthConnectivitySession.SessionListener mApplicationSessionListener = new HealthConnectivitySession.SessionListener() {
        @Override
        public void onConnected(String sessionId) {
            WLOG.d(TAG,"ApplicationSessionListener. session onConnected(), sessionId : "
                    + FunctionUtil.getUnidentifiableString(sessionId));

            // The id must be stored before the drain, because checkApplicationDataQueue stops at
            // the first item whose seed has no id.
            mSessionIdMap.put("com.samsung.android.gearfit2plugin", sessionId);

            checkDataQueue(SessionType.APPLICATION,
                    "com.samsung.android.gearfit2plugin");
        }

        @Override
        public void onDisConnected(String clientId) {
            WLOG.d(TAG,"ApplicationSessionListener. session onDisConnected(), client ID : "
                    + FunctionUtil.getUnidentifiableString(clientId));
            // The clientId argument is only logged. The plugin seed is what gets removed.
            mSessionIdMap.remove("com.samsung.android.gearfit2plugin");
        }
    };

    private HealthConnectivityCapability.CapabilityListener mApplicationCapabilityListener = new HealthConnectivityCapability.CapabilityListener() {
        @Override
        public void onReceived(byte[] capability, int resultCode) {
            new String(capability, Charset.forName("UTF-8"));
            WLOG.debug(TAG,SUB_TAG_CAPABILITY + "ApplicationCapabilityListener.onReceived() : ");
        }

        @Override
        public void onResponsed(int requestId, byte[] capability, int resultCode) {
            // The capability response is decoded as UTF-8, parsed and handed on with false as the
            // second argument. The current device status is pushed only after a successful parse,
            // so a malformed response sends neither and is only printed.
            String capabilityString = new String(capability, Charset.forName("UTF-8"));
            WLOG.debug(TAG,SUB_TAG_CAPABILITY + "ApplicationCapabilityListener.onResponsed() : ");
            try {
                JSONObject capabilityJsonObject = new JSONObject(capabilityString);
                ManagerToShealthCapability.capabilityReceived(capabilityJsonObject, false);

                ConnectionMonitorInternal.getInstance().sendCurrentDeviceStatus();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Answers the service's status request. Register status is sent first, and only when
     * FunctionUtil reports support for the register and suspended states; connection status is
     * sent in every case.
     */
    private HealthConnectivityDevice.DeviceListener mApplicationDeviceStatusListener = new HealthConnectivityDevice.DeviceListener() {
        @Override
        public void onRequested() {
            WLOG.d(TAG,SUB_TAG_CAPABILITY + "ApplicationDeviceStatusListener.onRequested()");
            if (FunctionUtil.isSupportRegisterAndSuspendedState()) {
                DeviceStatusMonitorInternal.getInstance().sendCurrentRegisterStatus();
            }
            ConnectionMonitorInternal.getInstance().sendCurrentDeviceStatus();
        }
    };

    private HealthConnectivityMessage.MessageListener mApplicationMessageListener = new HealthConnectivityMessage.MessageListener() {
        @Override
        public void onReceived(byte[] json, int resultCode) {
            // The payload is decoded with the platform default charset, which is UTF-8 on Android.
            // A payload that is not valid JSON is printed and dropped.
            String msg = new String(json);
            try {
                JSONObject jsonObject = new JSONObject(msg);
                WLOG.debug(TAG, "SHealth_Provider - SessionManagerMessageListener.onReceived jsonObject : ");
                WearableMessage message = new WearableMessage(jsonObject);
                WearableMessageManager.getInstance().onReceiveWearableMessage(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Device capability traffic is not interpreted here. Both directions are forwarded as intents
     * to the wearable side, and the action marks each one as a request or a response.
     */
    private HealthConnectivityCapability.CapabilityListener mDeviceCapabilityListener = new HealthConnectivityCapability.CapabilityListener() {
        @Override
        public void onReceived(byte[] capability, int resultCode) {
            String capabilityString = new String(capability, Charset.forName("UTF-8"));
            WLOG.debug(TAG, SUB_TAG_CAPABILITY + "DeviceCapabilityListener.onRequest() : ");
            // Example: a capability pushed by the service becomes an intent with the
            // REQUEST_CAPABILITY action and the raw JSON in the CAPABILITY_INFO extra.
            sendCapabilityToWearableDevice("com.samsung.shealth.REQUEST_CAPABILITY",
                    capabilityString);
        }

        @Override
        public void onResponsed(int requestId, byte[] capability, int resultCode) {
            String capabilityString = new String(capability, Charset.forName("UTF-8"));
            WLOG.debug(TAG,SUB_TAG_CAPABILITY + "DeviceCapabilityListener.onResponse() : ");
            // A failure while forwarding a response is logged, so the service callback itself does
            // not see the exception.
            try {
                sendCapabilityToWearableDevice("com.samsung.shealth.RESPONSE_CAPABILITY",
                        capabilityString);
            } catch (Exception e) {
                WLOG.logThrowable(TAG, e);
            }
        }
    };

    private HealthConnectivityMessage.MessageListener mDeviceMessageListener = new HealthConnectivityMessage.MessageListener() {
        @Override
        public void onReceived(byte[] json, int resultCode) {
            // Parsing works like the application listener, but the header fields are logged before
            // the message reaches WearableMessageManager. Bad JSON is logged and the message is
            // dropped.
            String msg = new String(json);
            try {
                JSONObject jsonObject = new JSONObject(msg);
                WearableMessage message = new WearableMessage(jsonObject);
                WLOG.d(TAG,SUB_TAG_WEARABLE_MESSAGE + "DeviceMessageListener.onReceive()  messageType : "
                        + message.getMessage() + ", sequenceNumber : " + message.getSequence_num() + ", sender : "
                        + message.getSender() + ", receiver : " + message.getReceiver() + ", deviceType : "
                        + message.getDevice() + ", version : " + message.getVersion());
                WearableMessageManager.getInstance().onReceiveWearableMessage(message);
            } catch (JSONException e) {
                WLOG.logThrowable(TAG, e);
            }
        }
    };

    public static SessionManager getInstance() {
        return mInstance;
    }

    private SessionManager() {
        WLOG.d(TAG,"[START] SessionManager()");
    }

    public static boolean isSamsungHealthBindingValid() {
        return mSamsungHealthBindingValid;
    }

    /**
     * Binding does not start inline. shealthBinding runs from a message handled 100 ms later on
     * the caller's looper.
     */
    public void onReceiveRequestOpenSession() {
        sendHealthBindingMessage();
    }

    /**
     * Only missing sessions are opened: the application session when the plugin seed has no id,
     * then a device session for each connected device whose id has none. A session that is still
     * opening has no id yet, so a second call before its onConnected asks for it again.
     */
    private void requestAllSession() {
        WLOG.d(TAG, "requestAllSession");

        if (mSessionIdMap.get("com.samsung.android.gearfit2plugin") == null) {
            openApplicationSession("com.samsung.android.gearfit2plugin");
        }

        for (DeviceInfo device : ConnectionMonitorInternal.getInstance().getConnectedDeviceList()) {
            if (mSessionIdMap.get(device.getId()) == null) {
                openDeviceSession(device.getId());
            }
        }
    }

    /**
     * Every application-session callback is one of the shared listener fields. A RemoteException
     * is logged and the session is simply not opened.
     */
    private void openApplicationSession(final String id) {
        try {
            WLOG.d(TAG,"openApplicationSession id : " + FunctionUtil.getUnidentifiableString(id));
            HealthConnectivityApplicationSession.openSession(
                    id,
                    mApplicationSessionListener,
                    mApplicationCapabilityListener,
                    mApplicationDeviceStatusListener,
                    mApplicationMessageListener);
        } catch (RemoteException e) {
            WLOG.logThrowable(TAG, e);
        }
    }

    private void openDeviceSession(final String id) {
        WLOG.d(TAG,"openDeviceSession id : " + FunctionUtil.getUnidentifiableString(id));

        // Each device session gets its own listener that captures id. Its connect and disconnect
        // therefore touch only the map entry and queue for that device, while the capability and
        // message listeners are shared by all devices.
        HealthConnectivitySession.SessionListener sessionListener = new HealthConnectivitySession.SessionListener() {
            @Override
            public void onConnected(String sessionId) {
                WLOG.d(TAG,"deviceSessionListener. session onConnected(), sessionId : "
                        + FunctionUtil.getUnidentifiableString(sessionId));

                mSessionIdMap.put(id, sessionId);

                // The drain comes after the put, because checkDeviceDataQueue looks up each item's
                // seed in the map.
                checkDataQueue(SessionType.DEVICE, id);
            }

            @Override
            public void onDisConnected(String clientId) {
                WLOG.d(TAG,"deviceSessionListener. session onDisConnected(), client ID : "
                                + FunctionUtil.getUnidentifiableString(clientId));

                mSessionIdMap.remove(id);
            }
        };

        try {
            HealthConnectivityDeviceSession.openSession(
                    id,
                    sessionListener,
                    mDeviceCapabilityListener,
                    mDeviceMessageListener);
        } catch (RemoteException e) {
            WLOG.logThrowable(TAG, e);
        }
    }

    /**
     * Puts the capability JSON under the CAPABILITY_INFO extra with the given action and passes
     * the intent to MobileConnectionReceiver for delivery.
     */
    private void sendCapabilityToWearableDevice(String action, String jsonContent) {
        Intent intent = new Intent(action);
        intent.putExtra("CAPABILITY_INFO", jsonContent);
        MobileConnectionReceiver.sendMessage(intent);
    }

    private void shealthBinding() {

        // When the binding is already up, only the missing sessions are opened. Otherwise the bind
        // is started, and sessions are opened later from the service's onConnected.
        if (isSamsungHealthBindingValid()) {

            WLOG.d(TAG,"Already binded");

            requestAllSession();

        } else {

            Context context = ShealthProvidersApplication.getAppContext();

            WLOG.d(TAG,"shealthBinding()");

            HealthConnectivityConnection.connectService(context,
                    mServiceConnectionStatusListener);
        }
    }

    /**
     * Re-parses a queued JSON message and resends it through the path that matches its version.
     * If the JSON cannot be parsed, the method returns false and the item, which has already been
     * taken off its queue, is dropped.
     */
    private boolean sendWearableMessage(String sessionIdSeed, String json) {

        WLOG.d(TAG, "sendWearableMessage() sessionIdSeed : " + FunctionUtil.getUnidentifiableString(sessionIdSeed));

        WearableMessage message;
        JSONObject jsonObject;

        try {
            // The string is parsed twice. WearableMessage supplies the header fields, and the raw
            // JSONObject supplies the node keys. optString with a null default gives null for an
            // absent key, for example in an item queued from the device-type path.
            message = new WearableMessage(json);
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            WLOG.logThrowable(TAG, e);
            return false;
        }

        // Example: a queued item with version 5.03 goes to the node-based send, while 5.02 or 4.0
        // goes to the device-type send.
        if (message.getVersion() >= 5.03) {
            return sendDeviceWearableMessageV5_03(sessionIdSeed, message.getMessage(), message.getSequence_num(),
                    message.getSender(), message.getReceiver(), jsonObject.optString("source_node", null),
                    jsonObject.optString("destination_node", null), message.getVersion(),
                    message.getType(), message.getBody());
        }

        return sendDeviceWearableMessage(sessionIdSeed, message.getMessage(), message.getSequence_num(),
                message.getSender(), message.getReceiver(), message.getDevice(), message.getVersion(),
                message.getType(), message.getBody());
    }

    // To send device wearable message
    public boolean sendWearableMessage(String sessionId, WearableMessageHeader wearableMessage) {

        WLOG.d(TAG, "sendWearableMessage() wearableMessage.getVersion() : " +  wearableMessage.getVersion());

        // Three branches give two outcomes. Version 5.03 and above carries source and destination
        // nodes. Version 5.02 takes the middle branch and 4.0 the last, and both make the same
        // device-type call with the same arguments.
        if (wearableMessage.getVersion() >= 5.03) {
            return sendDeviceWearableMessageV5_03(sessionId, wearableMessage.getMessage(),
                    wearableMessage.getSequence_num(), wearableMessage.getSender(), wearableMessage.getReceiver(),
                    wearableMessage.getSource_node(), wearableMessage.getDestination_node(), wearableMessage.getVersion(),
                    wearableMessage.getType(), wearableMessage.getBody());
        } else if (wearableMessage.getVersion() >= 5.02) {
            return sendDeviceWearableMessage(sessionId, wearableMessage.getMessage(),
                    wearableMessage.getSequence_num(), wearableMessage.getSender(), wearableMessage.getReceiver(),
                    wearableMessage.getDevice(), wearableMessage.getVersion(),
                    wearableMessage.getType(), wearableMessage.getBody());

        } else {
            return sendDeviceWearableMessage(sessionId, wearableMessage.getMessage(),
                    wearableMessage.getSequence_num(), wearableMessage.getSender(), wearableMessage.getReceiver(),
                    wearableMessage.getDevice(), wearableMessage.getVersion(),
                    wearableMessage.getType(), wearableMessage.getBody());
        }
    }

    // To send device wearable message ver 5.03
    public boolean sendDeviceWearableMessageV5_03(String sessionIdSeed, String messageType,
                                                  int sequenceNumber, String sender, String receiver, String mobileNode, String wearableNode,
                                                  double version, String messageInfo, String messageBodyJson) {

        // A message goes out only when the seed already has a session id. REQUEST and RESPONSE are
        // passed to the service with both node names, and the service call's result is returned.
        if (mSessionIdMap.get(sessionIdSeed) != null) {
            WLOG.d(TAG, SUB_TAG_WEARABLE_MESSAGE + "sendDeviceWearableMessage()  messageType : " + messageType
                    + ", sequenceNumber : " + sequenceNumber + ", sender : " + sender + ", receiver : "
                    + receiver + ", destinationNode : " + wearableNode + ", version : " + version);

            if (messageType.equals("REQUEST")) {
                return HealthConnectivityMessage.requestMessage(mSessionIdMap.get(sessionIdSeed), sequenceNumber,
                        sender, receiver, mobileNode, wearableNode, version, messageInfo, messageBodyJson);

            } else if (messageType.equals("RESPONSE")) {
                return HealthConnectivityMessage.responseMessage(mSessionIdMap.get(sessionIdSeed), sequenceNumber,
                        sender, receiver, mobileNode, wearableNode, version, messageInfo, messageBodyJson);

            } else if (messageType.equals("REQUEST_ONLY")) {
                // REQUEST_ONLY and ERROR report success without calling the service.
                WLOG.d(TAG, "sendWearableMessage() REQUEST_ONLY");
                return true;

            } else if (messageType.equals("ERROR")) {
                WLOG.d(TAG, "sendWearableMessage() ERROR");
                return true;

            }
        }

        WLOG.d(TAG, SUB_TAG_WEARABLE_MESSAGE + "Session is invalid");

        // With no session, the message is rebuilt as JSON with deviceType null, so the queued form
        // has no device key; it carries the node keys only when both nodes are non-null. The
        // plugin seed goes to the application queue and any other seed to its own device queue.
        if ("com.samsung.android.gearfit2plugin".equals(sessionIdSeed)) {
            addDataInQueueAndRequestSession(SessionType.APPLICATION, DataType.MESSAGE, sessionIdSeed,
                    getMessageJsonString(messageType, sequenceNumber, sender, receiver,
                            mobileNode, wearableNode, null, version, messageInfo, messageBodyJson));
        } else {
            addDataInQueueAndRequestSession(SessionType.DEVICE, DataType.MESSAGE, sessionIdSeed,
                    getMessageJsonString(messageType, sequenceNumber, sender, receiver,
                            mobileNode, wearableNode, null, version, messageInfo, messageBodyJson));
        }

        // false means the message was not sent now. It has been queued and a bind has been
        // requested.
        return false;
    }

    // To send device wearable message ver <  5.03
    @Deprecated
    private boolean sendDeviceWearableMessage(String sessionIdSeed, String messageType,
                                              int sequenceNumber, String sender, String receiver, String deviceType,
                                              double version, String messageInfo, String messageBodyJson) {

        // The flow matches the 5.03 variant, but deviceType is passed in place of the node pair
        // and the queued JSON has no node keys.
        if (mSessionIdMap.get(sessionIdSeed) != null) {
            WLOG.d(TAG, SUB_TAG_WEARABLE_MESSAGE + "sendDeviceWearableMessage()  messageType : " + messageType
                    + ", sequenceNumber : " + sequenceNumber + ", sender : " + sender + ", receiver : "
                    + receiver + ", deviceType : " + deviceType + ", version : " + version);

            if (messageType.equals("REQUEST")) {
                return HealthConnectivityMessage.requestMessage(mSessionIdMap.get(sessionIdSeed), sequenceNumber,
                        sender, receiver, deviceType, version, messageInfo, messageBodyJson);

            } else if (messageType.equals("RESPONSE")) {
                return HealthConnectivityMessage.responseMessage(mSessionIdMap.get(sessionIdSeed), sequenceNumber,
                        sender, receiver, deviceType, version, messageInfo, messageBodyJson);

            } else if (messageType.equals("REQUEST_ONLY")) {
                WLOG.d(TAG, "sendWearableMessage() REQUEST_ONLY");
                return true;

            } else if (messageType.equals("ERROR")) {
                WLOG.d(TAG, "sendWearableMessage() ERROR");
                return true;

            }

        }

        WLOG.d(TAG, SUB_TAG_WEARABLE_MESSAGE + "Session is invalid");
        // The plugin seed is queued on the application queue; any other seed on its device queue.
        addDataInQueueAndRequestSession("com.samsung.android.gearfit2plugin".equals(sessionIdSeed)
                        ? SessionType.APPLICATION : SessionType.DEVICE, DataType.MESSAGE, sessionIdSeed,
                getMessageJsonString(messageType, sequenceNumber, sender, receiver,
                        deviceType, version, messageInfo, messageBodyJson));
        return false;
    }

    /**
     * A capability is requested from the service only when the seed has a session id, with the
     * JSON sent as UTF-8 bytes. Without an id, DEVICE_HEALTH queues on that device's queue and
     * APPLICATION_HEALTH on the application queue; both return false and request a bind.
     * APPLICATION_DEVICE neither sends nor queues and returns false.
     */
    public boolean sendCapability(CapabilityPassType capabilityPassType,
                                  String sessionIdSeed, final String json) {

        WLOG.d(TAG,SUB_TAG_CAPABILITY + "sendCapability() capabilityPassType : " + capabilityPassType +
                ", sessionIdSeed : " + FunctionUtil.getUnidentifiableString(sessionIdSeed));

        WLOG.debug(TAG, SUB_TAG_CAPABILITY + "sendCapability() data : ");

        switch (capabilityPassType) {
            case DEVICE_HEALTH:
                if (mSessionIdMap.get(sessionIdSeed) != null) {
                    return HealthConnectivityCapability.request(this.mSessionIdMap.get(sessionIdSeed),
                            json.getBytes(Charset.forName("UTF-8")));
                }
                WLOG.d(TAG,SUB_TAG_CAPABILITY + "sendCapability() Session is invalid");
                addDataInQueueAndRequestSession(SessionType.DEVICE, DataType.CAPABILITY, sessionIdSeed, json);
                return false;

            case APPLICATION_HEALTH:
                if (mSessionIdMap.get(sessionIdSeed) != null) {
                    return HealthConnectivityCapability.request(this.mSessionIdMap.get(sessionIdSeed),
                            json.getBytes(Charset.forName("UTF-8")));
                }
                WLOG.d(TAG,SUB_TAG_CAPABILITY + "sendCapability() Session is invalid");
                addDataInQueueAndRequestSession(SessionType.APPLICATION, DataType.CAPABILITY, sessionIdSeed, json);
                return false;

            case APPLICATION_DEVICE:
                break;
        }
        return false;
    }

    /**
     * Replays a queued CONNECTION item. A missing key or bad JSON ends in JSONException and
     * returns false. For a connection payload, true is returned once the fields have parsed,
     * whatever the inner send returns.
     */
    private boolean sendConnectionStatus(String jsonContent) {

        try {

            JSONObject connectionStatusJsonObject = new JSONObject(jsonContent);

            // The register_status key marks a register payload. Example: the JSON built from
            // sendRegisterStatus(m, d, p, 1) holds model_name=m, device_id=d and package_name=p,
            // so this call is sendRegisterStatus(m, d, p, 1) again.
            if (connectionStatusJsonObject.has("register_status")) {
                return sendRegisterStatus(connectionStatusJsonObject.getString("model_name"),
                        connectionStatusJsonObject.getString("device_id"),
                        connectionStatusJsonObject.getString("package_name"),
                        connectionStatusJsonObject.getInt("register_status"));
            }

            String deviceId = connectionStatusJsonObject.getString("device_id");
            String packageName = connectionStatusJsonObject.getString("package_name");

            int connectionStatus = connectionStatusJsonObject.getInt("connection_status");

            int suspendedMode = connectionStatusJsonObject.getInt("suspended_mode");

            WLOG.d(TAG,"sendConnectionStatus  deviceId : " + FunctionUtil.getUnidentifiableString(deviceId)
                    + ", packageName : " + packageName
                    + ", connectionStatus : " + connectionStatus + ", suspendedMode : " + suspendedMode);

            sendConnectionStatus(deviceId, packageName, connectionStatus, suspendedMode);

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Pushes connection status straight to the service, gated on the binding flag rather than on a
     * session id. When unbound, the status is stored as JSON on the application queue with
     * packageName as its seed, a bind is started, and false is returned.
     */
    public boolean sendConnectionStatus(String deviceId, String packageName,
                                        int connectionStatus, int suspendedMode) {
        WLOG.d(TAG,SUB_TAG_DEVICE_STATUS + "sendConnectionStatus() deviceId : "
                + FunctionUtil.getUnidentifiableString(deviceId)
                + ", packageName : " + packageName
                + ", connectionStatus : " + connectionStatus + ", suspendedMode : " + suspendedMode);
        try {
            if (mSamsungHealthBindingValid) {
                HealthConnectivityDevice.Result result = HealthConnectivityDevice.setConnectionStatus(deviceId,
                        packageName, connectionStatus, suspendedMode);
                switch (result) {
                    // The NOT_REGISTERED and NOT_UNREGISTERED state errors are logged but return
                    // true, so callers treat the status as delivered and nothing is queued.
                    case ERROR_ILLEGAL_STATE_NOT_REGISTERED:
                        WLOG.e(TAG,"ERROR_ILLEGAL_STATE_NOT_REGISTERED : " + result);
                        return true;

                    case ERROR_ILLEGAL_STATE_NOT_UNREGISTERED:
                        WLOG.e(TAG,"ERROR_ILLEGAL_STATE_NOT_UNREGISTERED : " + result);
                        return true;

                    // These four results fall through to the shared log line and return false.
                    case ERROR_BINDING_FAIL:

                    case ERROR_IO_EXCEPTION:

                    case ERROR_PARSING_EXCEPTION:

                    case ERROR_UNKNOWN:

                        WLOG.e(TAG,"Exception : " + result);
                        return false;

                    case SUCCESS:

                        return true;

                    default:
                        WLOG.e(TAG,"Invalid result : " + result);
                        return false;
                }

            }
            WLOG.d(TAG,SUB_TAG_DEVICE_STATUS + "sendConnectionStatus() Service binding status is invalid");
            addDataInQueueAndRequestSession(SessionType.APPLICATION, DataType.CONNECTION, packageName,
                    getConnectionStatusJsonString(deviceId, packageName, connectionStatus, suspendedMode));
            return false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the same result mapping and unbound queueing as sendConnectionStatus. The service
     * receives the arguments in a different order: deviceModel, devicePrivateKey, manufacturer,
     * then the status.
     */
    public boolean sendRegisterStatus(String manufacturer,
                                      String deviceModel, String devicePrivateKey, int registerStatus) {

        WLOG.d(TAG,SUB_TAG_DEVICE_STATUS + "sendRegisterStatus() ");

        try {
            if (mSamsungHealthBindingValid) {

                HealthConnectivityDevice.Result result = HealthConnectivityDevice.setRegisterStatus(deviceModel,
                        devicePrivateKey, manufacturer, registerStatus);

                switch (result) {
                    case ERROR_ILLEGAL_STATE_NOT_REGISTERED:
                        WLOG.e(TAG,"ERROR_ILLEGAL_STATE_NOT_REGISTERED : " + result);
                        return true;

                    case ERROR_ILLEGAL_STATE_NOT_UNREGISTERED:
                        WLOG.e(TAG,"ERROR_ILLEGAL_STATE_NOT_UNREGISTERED : " + result);
                        return true;

                    case ERROR_BINDING_FAIL:

                    case ERROR_IO_EXCEPTION:

                    case ERROR_PARSING_EXCEPTION:

                    case ERROR_UNKNOWN:

                        WLOG.e(TAG,"Exception : " + result);
                        return false;

                    case SUCCESS:

                        return true;

                    default:
                        WLOG.e(TAG,"Invalid result : " + result);
                        return false;
                }

            }
            WLOG.d(TAG,SUB_TAG_DEVICE_STATUS + "sendRegisterStatus() Session is invalid");

            // Queued as CONNECTION data on the application queue, with the plugin package name
            // used as the session id seed.
            addDataInQueueAndRequestSession(SessionType.APPLICATION, DataType.CONNECTION, "com.samsung.android.gearfit2plugin",
                    getRegisterStatusJsonString(manufacturer, deviceModel, devicePrivateKey, registerStatus));
            return false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The data is queued before shealthBinding runs, so it is already waiting when the resulting
     * session connect drains the queue.
     */
    private void addDataInQueueAndRequestSession(SessionType sessionType, DataType dataType,
                                                 String sessionIdSeed, String data) {

        mSessionRequestIdQueue.offer(sessionIdSeed);

        addDataInQueue(sessionType, dataType, sessionIdSeed, data);

        shealthBinding();
    }

    /**
     * APPLICATION items share one queue whatever their seed, and DEVICE items go to the queue for
     * their seed. Example: two messages for seed A and one for seed B leave two map entries, A
     * holding two items and B holding one.
     */
    private void addDataInQueue(SessionType sessionType, DataType dataType,
                                String sessionIdSeed, String data) {
        Queue<MessageData> targetQueue;
        switch(sessionType){

            case APPLICATION:
                targetQueue = mApplicationDataQueue;
                targetQueue.offer(new MessageData(dataType, sessionIdSeed, data));
                break;

            case DEVICE:
                targetQueue = mDeviceDataQueueMap.get(sessionIdSeed);

                if(targetQueue == null){
                    WLOG.d(TAG,"deviceDataQueue is null. make new message data queue. sessionIdSeed : "
                            + FunctionUtil.getUnidentifiableString(sessionIdSeed));
                    targetQueue = new  LinkedBlockingDeque<MessageData>();
                    mDeviceDataQueueMap.put(sessionIdSeed, targetQueue);
                }

                targetQueue.offer(new MessageData(dataType, sessionIdSeed, data));
                break;

            default:
                break;
        }
    }

    /**
     * Builds the CONNECTION payload that sendConnectionStatus(String) parses later. The key names
     * here must match the ones read there.
     */
    private String getConnectionStatusJsonString(String deviceId, String packageName,
                                                 int connectionStatus, int suspendedMode) {

        JSONObject connectionStatusJsonObject = new JSONObject();
        try {
            connectionStatusJsonObject.put("property", "connection");
            connectionStatusJsonObject.put("device_id", deviceId);
            connectionStatusJsonObject.put("package_name", packageName);
            connectionStatusJsonObject.put("connection_status", connectionStatus);
            connectionStatusJsonObject.put("suspended_mode", suspendedMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return connectionStatusJsonObject.toString();
    }

    /**
     * The register payload reuses the connection key names: manufacturer is stored as model_name,
     * deviceModel as device_id and devicePrivateKey as package_name. sendConnectionStatus(String)
     * reads them back in the same order, and the register_status key is what routes it to
     * sendRegisterStatus.
     */
    private String getRegisterStatusJsonString(String manufacturer,
                                                 String deviceModel, String devicePrivateKey, int registerStatus) {

        JSONObject registerStatusJsonObject = new JSONObject();
        try {
            registerStatusJsonObject.put("property", "connection");
            registerStatusJsonObject.put("model_name", manufacturer);
            registerStatusJsonObject.put("device_id", deviceModel);
            registerStatusJsonObject.put("package_name", devicePrivateKey);
            registerStatusJsonObject.put("register_status", registerStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return registerStatusJsonObject.toString();
    }

    // Use the overload with source and destination nodes instead
    @Deprecated
    public static String getMessageJsonString(String messageType, int sequenceNumber, String sender,
                                              String receiver, String deviceType, double version, String messageInfo,
                                              String messageBodyJson) {
        // Delegates with both nodes null, so the JSON never has source_node or destination_node.
        return getMessageJsonString(messageType, sequenceNumber, sender, receiver, null, null, deviceType,
                version, messageInfo, messageBodyJson);
    }

    // Builds the wearable message JSON, ver 5.03
    public static String getMessageJsonString(String messageType, int sequenceNumber, String sender,
                                              String receiver, String mobileNode, String wearableNode, String deviceType,
                                              double version, String messageInfo, String messageBodyJson) {
        String result = "";

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("message", messageType);
            jsonObject.put("sender", sender);
            jsonObject.put("receiver", receiver);
            jsonObject.put("sequence_num", sequenceNumber);
            // The version is stored as a double, for example 5.03. When a queued item is replayed,
            // this value picks the send path.
            jsonObject.put("version", version);
            jsonObject.put("type", messageInfo);
            jsonObject.put("body", messageBodyJson);

            // The device key is omitted when deviceType is null, which is always the case for
            // messages queued from the 5.03 path.
            if (deviceType != null) {
                jsonObject.put("device", deviceType);
            } else {
                WLOG.w(TAG, "deviceType is null");
            }

            // The nodes are written only as a pair. If either one is null, neither key is added.
            if ((mobileNode != null)  &&  (wearableNode != null)){
                jsonObject.put("source_node", mobileNode);
                jsonObject.put("destination_node", wearableNode);
            } else {
                WLOG.w(TAG, "source or destination node is null");
            }

            result = jsonObject.toString();
        } catch (JSONException e) {
            WLOG.logThrowable(TAG, e);
        }

        return result;
    }

    /**
     * Chooses which pending queue an item joins and which drain runs when a session connects.
     */
    private enum SessionType {
        APPLICATION, DEVICE;
    }

    /**
     * Chooses which send method replays a queued item.
     */
    private enum DataType {
        CAPABILITY, CONNECTION, MESSAGE;
    }

    /**
     * Called from a session's onConnected with the seed that session was stored under. APPLICATION
     * ignores the seed and drains the shared queue.
     */
    private void checkDataQueue(SessionType sessionType , String sessionIdSeed){

        WLOG.d(TAG,"checkDataQueue() sessionType : " + sessionType
                + " sessionIdSeed : " + FunctionUtil.getUnidentifiableString(sessionIdSeed));

        switch(sessionType){

            case APPLICATION:
                checkApplicationDataQueue();
                break;

            case DEVICE:
                checkDeviceDataQueue(sessionIdSeed);
                break;

            default:
                break;
        }
    }

    /**
     * Drains the application queue in FIFO order. It stops with false at the first item whose seed
     * has no session id; that item has already been polled and is not put back. An exception from
     * a send also ends the drain with false, and the items behind it stay queued. CAPABILITY,
     * CONNECTION and MESSAGE items are acted on here.
     */
    private boolean checkApplicationDataQueue(){

        WLOG.d(TAG,"checkApplicationDataQueue() mApplicationDataQueue.size() :  "
                + mApplicationDataQueue.size());

        // To check data queue and send data
        while(!mApplicationDataQueue.isEmpty()){

            // poll returns null if the queue was emptied after the isEmpty check. That case is
            // logged and the loop checks again.
            MessageData messageData = mApplicationDataQueue.poll();

            if (messageData == null) {
                WLOG.d(TAG,"messageData is null in checkQueue()");
            } else {
                // The item's own seed decides whether it can go, not the seed of the session that
                // just connected. For CONNECTION items queued by sendConnectionStatus that seed is
                // the package name.
                String sessionId = mSessionIdMap.get(messageData.getSessionIdSeed());
                if (sessionId != null) {
                    DataType dataType = messageData.getDataType();
                    WLOG.d(TAG,"checkApplicationDataQueue() dataType : " + dataType);

                    switch (dataType) {

                        case CAPABILITY:
                            try {
                                // A replayed send whose session has vanished by then queues the
                                // data again and requests another bind.
                                sendCapability(CapabilityPassType.APPLICATION_HEALTH,
                                        messageData.mSessionIdSeed, messageData.getData());
                            } catch (Exception e) {
                                WLOG.logThrowable(TAG, e);
                                return false;
                            }
                            break;

                        case CONNECTION:
                            try {
                                sendConnectionStatus(messageData.getData());
                            } catch (Exception e) {
                                WLOG.logThrowable(TAG, e);
                                return false;
                            }
                            break;

                        case MESSAGE:
                            try {
                                sendWearableMessage(messageData.getSessionIdSeed(), messageData.getData());
                            } catch (Exception e) {
                                WLOG.logThrowable(TAG, e);
                                return false;
                            }
                            break;

                        default:
                            break;
                    }
                }else{
                    WLOG.d(TAG,"sessionId is null in checkQueue()");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Applies the same drain rules as the application queue to the queue of one device seed. It
     * returns false when no queue was ever created for that seed.
     */
    private boolean checkDeviceDataQueue(String sessionIdSeed){

        Queue<MessageData> deviceDataQueue = mDeviceDataQueueMap.get(sessionIdSeed);

        if(deviceDataQueue == null){
            WLOG.e(TAG,"deviceDataQueue is null sessionIdSeed : "
                    + FunctionUtil.getUnidentifiableString(sessionIdSeed));
            return false;
        }

        WLOG.d(TAG,"checkDeviceDataQueue() mDeviceDataQueue.size() :  " + deviceDataQueue.size());

        // To check data queue and send data
        while(!deviceDataQueue.isEmpty()){

            MessageData messageData = deviceDataQueue.poll();

            if (messageData == null) {
                WLOG.e(TAG,"messageData is null in checkQueue()");
            } else {
                String sessionId = mSessionIdMap.get(messageData.getSessionIdSeed());
                if (sessionId != null) {
                    DataType dataType = messageData.getDataType();
                    WLOG.d(TAG,"checkDeviceDataQueue() dataType : " + dataType);

                    switch (dataType) {

                        case CAPABILITY:
                            try {
                                // Device capabilities are replayed with DEVICE_HEALTH, so if the
                                // session is missing again they are queued back on this device's
                                // queue.
                                sendCapability(CapabilityPassType.DEVICE_HEALTH,
                                        messageData.mSessionIdSeed, messageData.getData());
                            } catch (Exception e) {
                                WLOG.logThrowable(TAG, e);
                                return false;
                            }
                            break;

                        case CONNECTION:
                            try {
                                sendConnectionStatus(messageData.getData());
                            } catch (Exception e) {
                                WLOG.logThrowable(TAG, e);
                                return false;
                            }
                            break;

                        case MESSAGE:
                            try {
                                sendWearableMessage(messageData.getSessionIdSeed(), messageData.getData());
                            } catch (Exception e) {
                                WLOG.logThrowable(TAG, e);
                                return false;
                            }
                            break;

                        default:
                            break;
                    }
                }else{
                    WLOG.d(TAG,"sessionId is null in checkQueue()");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Chooses the queue sendCapability uses when a capability cannot be sent at once.
     * APPLICATION_DEVICE has no handling there.
     */
    public enum CapabilityPassType {
        DEVICE_HEALTH,
        APPLICATION_HEALTH,
        APPLICATION_DEVICE
    }

    /**
     * The handler is built on the calling thread's looper, so this must run on a thread that has
     * one. The bind then happens 100 ms later on that same thread.
     */
    private void sendHealthBindingMessage() {
        WLOG.d(TAG, "sendHealthBindingMessage");
        Message message = Message.obtain();
        ConnectivityManagerHandler connectivityManagerHandler = new ConnectivityManagerHandler(Looper.myLooper());
        connectivityManagerHandler.sendMessageDelayed(message, 100);
    }

    /**
     * A static nested handler holds no reference to the outer instance and reaches the singleton
     * through getInstance when the message is handled.
     */
    private static class ConnectivityManagerHandler extends Handler {
        private ConnectivityManagerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            sendBindService(msg);
        }

        private void sendBindService(Message msg) {
            WLOG.d(TAG, "sendBindService()");
            if (msg == null) {
                WLOG.e(TAG, "Message is null");
                return;
            }
            SessionManager.getInstance().shealthBinding();
        }
    }

    /**
     * One pending item: its kind, the seed it must be sent under, and its JSON payload. The
     * constructor's sessionId parameter is stored as the seed.
     */
    private static class MessageData{

        private DataType mDataType;
        private String mSessionIdSeed;
        private String mData;

        public MessageData(DataType dataType, String sessionId, String data){

            this.mDataType = dataType;
            this.mSessionIdSeed = sessionId;
            this.mData = data;
        }

        public DataType getDataType() {
            return mDataType;
        }

        public String getSessionIdSeed() {
            return mSessionIdSeed;
        }

        public String getData() {
            return mData;
        }
    }
}
