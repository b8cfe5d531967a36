/*
 * IntentService that fetches the push token on its worker thread for each request it receives. It
 * then broadcasts REGISTRATION_COMPLETE with that token to holders of the host manager permission;
 * the token is null if any exception occurred. The token value is written to the log only on "eng"
 * builds. It uses the same action and extra names as MyInstanceIDListenerService, so one receiver
 * can handle both.
 */
package com.samsung.android.pushHandler;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.GlobalConst;

public class RegistrationIntentService extends IntentService {

    private static final String TAG                         = "[PUSH]" + "RegistrationIntentService";

    private static final String REGISTRATION_COMPLETE       = "REGISTRATION_COMPLETE";
    private static final String TOKEN_EXTRA                 = "TOKEN_EXTRA";
    
    public static final String SENDER_ID                    = "YOUR_SENDER_ID";
    
    
    public RegistrationIntentService() {
        // The name passed to IntentService labels its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = null;
        try {
            // Any Exception is caught below, so every failure still leads to a broadcast with a
            // null token.
            token = FirebaseInstanceId.getInstance().getToken(SENDER_ID, "FCM");

            if (DEBUGGABLE()) {
                Log.d(TAG, "get push token is done successfully : " + token);
            } else {
                Log.d(TAG, "get push token is done successfully");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "fail to get Registration id, exception occured");
        }
        
        Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
        registrationComplete.putExtra(TOKEN_EXTRA, token);
        BroadcastHelper.sendBroadcast(getApplicationContext(), registrationComplete, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM);
    }
    
    private boolean isEngBuild() {
        // Only the exact build type "eng" counts; "userdebug" and "user" do not.
        return Build.TYPE.equals("eng");
    }
    /**
     * Wraps isEngBuild and treats a NoSuchMethodError as not debuggable, so the token is then kept
     * out of the log.
     */
    private boolean DEBUGGABLE() {
        boolean debuggable = false;

        try {
            debuggable = isEngBuild();
        } catch (NoSuchMethodError e) {
            Log.v(TAG, e.toString());
        }
        return debuggable;
    }

}
