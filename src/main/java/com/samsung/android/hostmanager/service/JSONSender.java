/*
 * Queues outgoing JSON strings and file transfers for a wearable and performs them on the socket
 * handler thread through an HMSAPSASocket. add() registers a device's provider service and socket
 * in a static map, held by weak references, and drops any earlier entry. The public send methods
 * only wrap their arguments in a Message for jsonHandler. Its handleMessage parses the device id
 * out of the JSON, looks up a socket with getSocketByDeviceId, and dispatches on the message code
 * to a plain send, a secure send, or a Bluetooth or Wi-Fi file send. Without a prior add(),
 * lookups fall back to a newly created socket that has no service.
 */
package com.samsung.android.hostmanager.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.connection.HMSAPSASocket;
import com.samsung.android.hostmanager.connection.WearableConnectionManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONSender {
    private static final String TAG = JSONSender.class.getSimpleName();

    public static final String DEVICE_ID = "deviceid";
    /**
     * Static and shared across the process. Entries hold weak references, so an entry can outlive
     * its socket or service, and every lookup must check get() for null.
     */
    private static final Map<String, JSONSenderInfo> JSONSENDERS_MAP = new HashMap<String, JSONSenderInfo>();

    /**
     * These are the what codes for jsonHandler, and each selects one send path in handleMessage. A
     * code not in the switch is ignored.
     */
    private static final int MESSAGE_SEND_JSON_DATA = 0x1000;
    private static final int MESSAGE_SEND_FILE_VIA_BT = 0x2000;
    private static final int MESSAGE_SEND_JSON_SECURE_DATA = 0x4000;
    private static final int MESSAGE_SEND_FILE_VIA_WIFI = 0x5000;

    private boolean stop = true;
    /**
     * Holds the socket from the most recent add(). getSocketByDeviceId falls back to it when the
     * map has no live socket for the requested id.
     */
    private HMSAPSASocket mHMSAPSASocket = null;

    /**
     * Pairs a device's service and socket. Both are weak, so keeping an entry in the map does not
     * keep them alive.
     */
    static class JSONSenderInfo {
        final WeakReference<HMSAPProviderService> mService;
        final WeakReference<HMSAPSASocket> mSocket;

        public JSONSenderInfo(final HMSAPProviderService service, final HMSAPSASocket sock) {
            this.mService = new WeakReference<HMSAPProviderService>(service);
            this.mSocket = new WeakReference<HMSAPSASocket>(sock);
        }
    }

    private static JSONSender instance = null;

    private JSONSender() {
    }

    /**
     * Created lazily on the first call. jsonHandler is built together with the instance.
     */
    public static JSONSender getInstance() {
        if(instance == null) {
            instance = new JSONSender();
        }

        return instance;
    }

    public void add(final String deviceId, final HMSAPProviderService service, final HMSAPSASocket sock) {

        mHMSAPSASocket = sock;

        Log.d(TAG, "add device [" + deviceId + "]." + " From now we can send JSON messages for this socket.");
        // Clearing first leaves exactly one entry, so only the latest device stays registered. Any
        // earlier device id then resolves through the fallback in getSocketByDeviceId.
        JSONSENDERS_MAP.clear();
        JSONSENDERS_MAP.put(deviceId, new JSONSenderInfo(service, sock));

        stop = false;
    }

    public void stopSending(String deviceId) {
        Log.e(TAG, "stopSending device [" + deviceId + "]." + " From now we can NOT send JSON messages for this socket.");
    }

    /**
     * Builds a fresh set from the live sockets in the map. Entries whose socket was collected are
     * skipped, so the set can be empty.
     */
    public Set<HMSAPSASocket> getSockets() {
        Log.d(TAG, "getSockets starts");
        final Set<HMSAPSASocket> sockets = new HashSet<HMSAPSASocket>();
        Set<Map.Entry<String, JSONSenderInfo>> setJsonSender = JSONSENDERS_MAP.entrySet();
        for(Map.Entry<String, JSONSenderInfo> me: setJsonSender) {
            final JSONSenderInfo info = me.getValue();
            HMSAPSASocket socket = info.mSocket.get();

            if(socket != null) {
                sockets.add(socket);
            }
        }

        Log.d(TAG, "getSockets ends [" + sockets + "]");

        return sockets;
    }

    public void sendNotSecureMessage(String json) {
        Log.d(TAG, "sendNotSecureMessage [" + json + "]");
        // Only enqueues the request. The write happens later on the socket handler thread, so the
        // caller returns first and never sees a send error.
        Message msg = jsonHandler.obtainMessage(MESSAGE_SEND_JSON_DATA, json);
        msg.sendToTarget();
    }

    public void sendSecureMessage(String json) {
        Log.d(TAG, "sendSecureMessage");
        Message msg = jsonHandler.obtainMessage(MESSAGE_SEND_JSON_SECURE_DATA, json);
        msg.sendToTarget();
    }

    public void sendFileViaWiFi(String json, String filePath, String deviceId) {
        com.samsung.android.hostmanager.log.Log.d(TAG, "sendFileViaWiFi [" + json + "], filePath [" + filePath + "], deviceId [" + deviceId + "]");
        Message msg = jsonHandler.obtainMessage(MESSAGE_SEND_FILE_VIA_WIFI, json);
        // The JSON decides which socket carries the file, while the deviceId in this Bundle
        // decides which service is passed to the file send.
        msg.setData(getBundleForFile(filePath, deviceId));
        msg.sendToTarget();
    }

    public void sendFileViaBT(String json, String filePath, String deviceId) {
        com.samsung.android.hostmanager.log.Log.d(TAG, "sendFileViaBT [" + json + "], filePath [" + filePath + "], deviceId [" + deviceId + "]");
        Message msg = jsonHandler.obtainMessage(MESSAGE_SEND_FILE_VIA_BT, json);
        msg.setData(getBundleForFile(filePath, deviceId));
        msg.sendToTarget();
    }

    private Bundle getBundleForFile(String filePath, String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putString(DEVICE_ID, deviceId);
        return bundle;
    }

    /**
     * Resolves in this order: the live socket mapped to deviceId, then the socket from the last
     * add(), then a new socket on the socket handler thread's looper, stored for deviceId with a
     * null service. Because of this last step, the method never returns null.
     */
    public HMSAPSASocket getSocketByDeviceId(String deviceId) {
        final JSONSenderInfo jsonSenderInfo = JSONSENDERS_MAP.get(deviceId);
        HMSAPSASocket tempResult = null;
        if (jsonSenderInfo == null || jsonSenderInfo.mSocket.get() == null) {
            tempResult = mHMSAPSASocket;
            if (tempResult == null) {
                tempResult = new HMSAPSASocket(WearableConnectionManager.mSASocketHandlerThread.getLooper());
                JSONSENDERS_MAP.put(deviceId, new JSONSenderInfo(null, tempResult));
                com.samsung.android.hostmanager.log.Log.e(TAG, "socket is null (" + deviceId + ")...tempResult = " + tempResult);
            }
        } else {
            tempResult = jsonSenderInfo.mSocket.get();

            // A connect type of -1 is filled in from IUHostManager: connected type 1 becomes 2,
            // and 2 becomes 16. Any other value leaves -1, so the next lookup tries again. A
            // RemoteException is printed and the socket is returned as it is.
            if (tempResult.getConnectType() == -1) {
                try {
                    if (IUHostManager.getInstance().getConnectedType(deviceId) == 1) {
                        tempResult.setConnectType(2);
                    } else if (IUHostManager.getInstance().getConnectedType(deviceId) == 2) {
                        tempResult.setConnectType(16);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        return tempResult;
    }

    /**
     * Returns null when the device has no entry or its service was collected. It also returns null
     * for an entry that getSocketByDeviceId created, because that entry stores a null service.
     */
    public HMSAPProviderService getSAPByDeviceId(String deviceId) {
        Log.d(TAG, "getSAPByDeviceId [" + deviceId + "]");
        final JSONSenderInfo jsonSenderInfo = JSONSENDERS_MAP.get(deviceId);
        HMSAPProviderService result = null;

        if (jsonSenderInfo == null || jsonSenderInfo.mService.get() == null) {
            Log.e(TAG, "socket is null (" + deviceId + ")");
        } else {
            result = jsonSenderInfo.mService.get();
        }

        Log.d(TAG, "getSAPByDeviceId result [" + result + "]");

        return result;
    }

    /**
     * Built with the singleton on the looper of WearableConnectionManager.mSASocketHandlerThread,
     * so that thread must already be running when getInstance() is first called. All sends are
     * serialized on that thread.
     */
    private Handler jsonHandler = new Handler(WearableConnectionManager.mSASocketHandlerThread.getLooper()) {

        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage()");
            String json = (String) msg.obj;

            // Every send method posts the JSON as msg.obj, so a null JSON drops the request, file
            // sends included.
            if (json == null) {
                Log.d(TAG, "MessageHandler : json is null");
                return;
            }

            String deviceId = null;
            String msgId = null;
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(json);
                deviceId = jsonObj.getString(DEVICE_ID);
                msgId = jsonObj.getString("msgId");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // getString throws when a key is missing, so a missing "deviceid" also skips the first
            // msgId read. This block falls back to the connected "Gear" device and reads msgId
            // again for the debug toast.
            if (deviceId == null) {
                Log.d(TAG, "CM::MessageHandler : deviceId is null)");
                Log.d(TAG, "CM::MessageHandler : json = " + json);
                deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                if (jsonObj != null) {
                    try {
                        msgId = jsonObj.getString("msgId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (CommonUtils.DEBUGGABLE()) {
                    Toast.makeText(HMApplication.getAppContext(), "All message should have deviceID. " + msgId, Toast.LENGTH_LONG).show();
                }
            }

            HMSAPSASocket mHMSAPSASocket = getSocketByDeviceId(deviceId);
            if (mHMSAPSASocket == null) {
                com.samsung.android.hostmanager.log.Log.d(TAG, "MessageHandler : socket is null (" + deviceId + ")");

                if (CommonUtils.DEBUGGABLE()) {
                    Toast.makeText(HMApplication.getAppContext(), "test.user :: No socket", Toast.LENGTH_LONG).show();
                }
            } else {
                switch (msg.what) {
                    case MESSAGE_SEND_FILE_VIA_WIFI: {
                        Log.d(TAG, "Inside MESSAGE_SEND_FILE_VIA_WIFI case");
                        Bundle bundle = msg.getData();
                        String filePath = bundle.getString("filePath");
                        // The Bundle's device id replaces the one parsed from the JSON, so the
                        // service lookup follows the deviceId the file request was made with.
                        deviceId = bundle.getString(DEVICE_ID);
                        mHMSAPSASocket.sendFileViaWifi(getSAPByDeviceId(deviceId), filePath);
                        break;
                    }
                    case MESSAGE_SEND_FILE_VIA_BT: {
                        Log.d(TAG, "Inside MESSAGE_SEND_FILE_VIA_BT case");
                        Bundle bundle = msg.getData();
                        String filePath = bundle.getString("filePath");
                        deviceId = bundle.getString(DEVICE_ID);
                        mHMSAPSASocket.sendFile(getSAPByDeviceId(deviceId), filePath);
                        break;
                    }
                    case MESSAGE_SEND_JSON_SECURE_DATA: {
                        // The stripped copy is used only for the debug log line. Release builds
                        // log just msgId.
                        String tempJSON = stripPhonenumber(json);
                        if (CommonUtils.DEBUGGABLE()) {
                            com.samsung.android.hostmanager.log.Log.d(TAG, "CM::Message_Send_Json_data(Secure): json=" + tempJSON + ", deviceId=" + deviceId);
                        } else {
                            com.samsung.android.hostmanager.log.Log.d(TAG, "CM::Message_Send_Json_data(Secure): json= [" + msgId + "] , deviceId=" + deviceId);
                        }
                        try {
                            // Both send paths pass 103 and the JSON encoded in the platform
                            // default charset. Here any exception from secureSend is logged and
                            // the message is not retried.
                            mHMSAPSASocket.secureSend(103, json.getBytes(
                                Charset.defaultCharset()));
                        } catch (Exception e) {
                            com.samsung.android.hostmanager.log.Log.d(TAG, "CM::Send_Json_data(ERROR): error = " + e.toString());
                            e.printStackTrace();
                        }
                        break;
                    }
                    case MESSAGE_SEND_JSON_DATA:
                        com.samsung.android.hostmanager.log.Log.d(TAG,
                            "CM::Message_Send_Json_data: json=" + json + ", deviceId=" + deviceId);
                        mHMSAPSASocket.send(103, json.getBytes(Charset.defaultCharset()));
                        break;
                }
            }
        }
    };

    /**
     * replace phone number in order no to record phone number.
     */
    private String stripPhonenumber(final String json) {

        // The match is greedy and stops at line breaks. Everything from the first "phonenumber" to
        // the last one on a line is replaced: {"phonenumber":"1","phonenumber2":"4"} becomes
        // {"REPLACED2":"4"}. A single occurrence is replaced up to the next comma or closing brace.
        Pattern pattern = Pattern.compile("(phonenumber).*(phonenumber)|(phonenumber)[^,}]*");

        // replaceAll replaces every non-overlapping match. JSON that contains no "phonenumber"
        // comes back unchanged.
        Matcher matcher = pattern.matcher(json);
        String res = matcher.replaceAll("REPLACED");
        return res;
    }
}
