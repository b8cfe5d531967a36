/*
 * Handles Firebase instance ID token refreshes: it fetches a token for SENDER_ID with scope "FCM"
 * and sends two broadcasts restricted to the host manager permission. The first is
 * REGISTRATION_COMPLETE carrying the token, and the second is ALL_PUSH_TOKEN_REFRESH with no
 * extras. If the fetch throws IOException, the token stays null and both broadcasts are still
 * sent, so receivers must cope with a missing token.
 */
package com.samsung.android.pushHandler;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.GlobalConst;

import java.io.IOException;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {
    private static final String TAG                         = "[PUSH]" + "MyInstanceIDListenerService";

    private static final String REGISTRATION_COMPLETE       = "REGISTRATION_COMPLETE";
    private static final String TOKEN_EXTRA                 = "TOKEN_EXTRA";
    
    /**
     * Public, and the same value is defined in RegistrationIntentService, so both services request
     * tokens for the same sender.
     */
    public static final String SENDER_ID                    = "YOUR_SENDER_ID";
    
    private static final String ACTION_ALL_PUSH_TOKEN_REFRESH   = "com.samsung.android.hostmanager.ALL_PUSH_TOKEN_REFRESH";

    @Override
    public void onTokenRefresh() {
        // Fetch the updated Instance ID token and broadcast it within the host manager.
        String token = null;
        try {
            // Can perform network I/O, which is why IOException is caught here rather than thrown
            // out of the callback.
            token = FirebaseInstanceId.getInstance().getToken(SENDER_ID, "FCM");
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "Refreshed token received");

        // Runs whether or not the fetch succeeded.
        sendRegistrationToServer(token);
    }

    /**
     * Broadcasts the refreshed token and a token refresh notice to the host manager.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
        registrationComplete.putExtra(TOKEN_EXTRA, token);
        
        BroadcastHelper.sendBroadcast(getApplicationContext(), registrationComplete, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM);
        
        // Sent after the token broadcast as a general notice; it carries no token, so listeners
        // that need the value must read REGISTRATION_COMPLETE.
        Intent push_token_refresh_broadcast = new Intent(ACTION_ALL_PUSH_TOKEN_REFRESH);
        BroadcastHelper.sendBroadcast(getApplicationContext(), push_token_refresh_broadcast, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM);
    }

}
