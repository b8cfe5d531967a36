/*
 * Starts a background update when the polling alarm action arrives, but only for a registered
 * device. Unregistered devices return early without logging, and any other action logs a warning.
 */
package com.sec.android.fotaagent;

import com.sec.android.fotaprovider.appstate.FotaProviderState;
import com.sec.android.fotaprovider.common.Log;

public class PollingReceiver extends SafeBroadcastReceiver {

    @Override
    protected void handle() {
        Log.D("Receive broadcast message:" + action);

        if (FotaProviderState.isDeviceRegisteredDB() == false)
            return;

        Log.I("Device is registered...");
        // A null action becomes "null" here and falls through to the default case.
        switch (String.valueOf(action)) {
            case "sec.fotaprovider.action.POLLING_TIME":
                Log.I("process FOTA because Polling Alarm is received");
                new ProcessFOTA().updateOnBackgroundByPollingAlarm();
                break;
            default:
                Log.W("Wrong BT connection info");
                break;
        }
    }

}
