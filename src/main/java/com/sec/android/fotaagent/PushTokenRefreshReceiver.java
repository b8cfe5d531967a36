/*
 * Reacts to either of two push-token refresh actions by updating the push id, but only once the
 * device is registered. For an unregistered device, those actions are logged and ignored. Any
 * other action only logs a warning, whatever the registration state.
 */
package com.sec.android.fotaagent;

import com.sec.android.fotaprovider.appstate.FotaProviderState;
import com.sec.android.fotaprovider.common.Log;

public class PushTokenRefreshReceiver extends SafeBroadcastReceiver {

    @Override
    protected void handle() {
        Log.D("Receive broadcast message:" + action);

        if (FotaProviderState.isDeviceRegisteredDB() == false) {
            Log.I("Device is not registered...");

            switch (String.valueOf(action)) {
                case "com.samsung.android.hostmanager.action.FORCE_REFRESH_PUSH_TOKEN":
                // The two actions share one case, so either leads to the same handling.
                case "com.samsung.android.hostmanager.ALL_PUSH_TOKEN_REFRESH":
                    Log.I("FCM push token is replaced but device is not registered, so ignored");
                    break;

                default:
                    Log.W("not acceptable intent, do nothing");
                    break;
            }
        } else {
            Log.I("Device is registered...");

            // String.valueOf keeps a null action from throwing in the switch; it lands in default
            // instead.
            switch (String.valueOf(action)) {
                case "com.samsung.android.hostmanager.action.FORCE_REFRESH_PUSH_TOKEN":
                // Stacked like the unregistered branch, so both refresh actions trigger the push
                // id update.
                case "com.samsung.android.hostmanager.ALL_PUSH_TOKEN_REFRESH":
                    Log.I("FCM push token is replaced, so update push id");
                    new ProcessRegister().updatePushId();
                    break;

                default:
                    Log.W("not acceptable intent, do nothing");
                    break;
            }
        }
    }

}
