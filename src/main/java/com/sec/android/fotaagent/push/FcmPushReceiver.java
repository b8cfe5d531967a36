/*
 * Handles push broadcasts: handle() switches on the received action, and only a MESSAGE_RECEIVED
 * intent whose SENDERID_EXTRA matches FCM_SENDER_ID on a registered device is processed. Its
 * DATA_EXTRA is parsed as JSON, and the "msg" string is passed to
 * ProcessFOTA.updateOnBackgroundByPush, the same call the listener service makes. On an
 * unregistered device, pushes are only logged.
 */
package com.sec.android.fotaagent.push;

import android.text.TextUtils;

import com.sec.android.fotaagent.ProcessFOTA;
import com.sec.android.fotaagent.SafeBroadcastReceiver;
import com.sec.android.fotaprovider.appstate.FotaProviderState;
import com.sec.android.fotaprovider.common.Log;

import org.json.JSONObject;

public class FcmPushReceiver extends SafeBroadcastReceiver {
    // Only pushes from this FCM sender are handled
    private static final String FCM_SENDER_ID = "YOUR_FCM_SENDER_ID";

        @Override
        protected void handle() {
        Log.D("Receive broadcast message:" + this.action);

        // The registration state is read on every broadcast, so a device that registers later
        // starts accepting pushes without any other change.
        if (!FotaProviderState.isDeviceRegisteredDB()) {
            Log.I("Device is not registered...");
            // String.valueOf turns a null action into "null", so the switch does not throw and
            // such an intent reaches the default branch.
            switch (String.valueOf(this.action)) {
                case "MESSAGE_RECEIVED":
                    if (FCM_SENDER_ID.equals(this.intent.getStringExtra("SENDERID_EXTRA")))
                        Log.I("FCM push was sent by push handler but device is not registered, so ignored");
                    break;

                default:
                    Log.W("not acceptable intent, do nothing");
                    break;
            }
        } else {
            Log.I("Device is registered...");
            switch (String.valueOf(this.action)) {
                case "MESSAGE_RECEIVED":
                    // A push from any other sender id reaches the break below with no log line.
                    if (FCM_SENDER_ID.equals(this.intent.getStringExtra("SENDERID_EXTRA"))) {
                        Log.I("FCM message received from: " + this.intent.getStringExtra("SENDERID_EXTRA"));
                        final String data = this.intent.getStringExtra("DATA_EXTRA");
                        try {
                            // For example, DATA_EXTRA {"msg":"abc"} forwards "abc". getString
                            // throws when "msg" is absent, so that case ends in the catch below
                            // rather than the empty check; only an empty string reaches that
                            // check.
                            final JSONObject jsonObject = new JSONObject(data);
                            final String msg = jsonObject.getString("msg");

                            if (TextUtils.isEmpty(msg)) {
                                Log.W("Push message is null!!");
                                return;
                            } else {
                                Log.H("Received: " + msg);
                                new ProcessFOTA().updateOnBackgroundByPush(msg);
                            }
                        } catch (Exception e) {
                            Log.W("JSON parsing error: " + e.toString());
                        }
                    }
                    break;

                default:
                    Log.W("not acceptable intent, do nothing");
                    break;
            }
        }
    }
}
