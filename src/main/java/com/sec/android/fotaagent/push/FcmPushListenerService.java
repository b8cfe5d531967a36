/*
 * Handles Firebase data messages: it reads the "msg" entry from the message data and hands any
 * non-empty value to ProcessFOTA.updateOnBackgroundByPush; a missing or empty value is logged and
 * dropped.
 */
package com.sec.android.fotaagent.push;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sec.android.fotaagent.ProcessFOTA;
import com.sec.android.fotaprovider.common.Log;

public class FcmPushListenerService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Log.I("FCM message received from: " + message.getFrom());

        final String msg = message.getData().get("msg");

        // TextUtils.isEmpty is true for both null and "", so a message without a "msg" key is
        // dropped here.
        if (TextUtils.isEmpty(msg)) {
            Log.W("Push message is null!!");
            return;
        } else {
            Log.H("Received: " + msg);
            new ProcessFOTA().updateOnBackgroundByPush(msg);
        }
    }
}
