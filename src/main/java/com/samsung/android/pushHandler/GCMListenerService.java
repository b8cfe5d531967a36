/*
 * Receives Firebase Cloud Messaging messages, copies the message's key/value data into a JSON
 * object, and rebroadcasts it inside the app. The broadcast is a MESSAGE_RECEIVED intent that
 * carries the JSON text and the sender, and only holders of the host manager permission receive
 * it. A null message or null data produces no broadcast. A JSONException is printed and that
 * message's broadcast is skipped.
 */
package com.samsung.android.pushHandler;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.GlobalConst;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMListenerService extends FirebaseMessagingService {
    private static final String TAG = "[PUSH]" + "GCMListenerService";
    
    private static final String MESSAGE_RECEIVED            = "MESSAGE_RECEIVED";
    private static final String DATA_EXTRA                  = "DATA_EXTRA";
    private static final String SENDERID_EXTRA              = "SENDERID_EXTRA";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "onMessageReceived()");
        if (null != message) {
            Map<String, String> data = message.getData();
            Log.d(TAG, "message data :" + data);
            
            if (null != data) {
                try {
                    JSONObject msg = getJsonFromMap(data);
                    
                    // Receivers must register for this exact action string and read DATA_EXTRA as
                    // a JSON string, not as a map.
                    Intent onMessageReceived = new Intent(MESSAGE_RECEIVED);
                    onMessageReceived.putExtra(DATA_EXTRA, msg.toString());  
                    Log.d(TAG, "json data : " + msg.toString());
                    // Adds the sender reported by RemoteMessage.getFrom(), so receivers can tell
                    // sources apart.
                    onMessageReceived.putExtra(SENDERID_EXTRA, message.getFrom());
                    BroadcastHelper.sendBroadcast(getApplicationContext(), onMessageReceived, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.d(TAG, "message is null.");
        }
    }
    /**
     * Builds a new JSONObject with one entry per map key. A value that is itself a Map is
     * converted recursively, so it becomes a nested object; for example, {"a":"1"} yields
     * {"a":"1"}.
     */
    private JSONObject getJsonFromMap(Map<String, String> map) throws JSONException {
        JSONObject jsonData = new JSONObject();

        for (String key : map.keySet()) {
            Object value = map.get(key);
            if (value instanceof Map<?, ?>) {
                value = getJsonFromMap((Map<String, String>) value);
            }
            jsonData.put(key, value);
        }

        return jsonData;
    }
}
