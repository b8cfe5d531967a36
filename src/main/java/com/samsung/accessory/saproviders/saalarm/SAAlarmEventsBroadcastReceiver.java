package com.samsung.accessory.saproviders.saalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.sdk.accessory.SAAgentV2;

/**
 * Hands the clock app's alarm broadcasts, which the host manager sends on to this receiver, to the alarm agent.
 */
public class SAAlarmEventsBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "SAAlarmEventsBroadcastReceiver";

    @Override
    public void onReceive(Context context, final Intent intent) {
        SAAgentV2.requestAgent(context.getApplicationContext(), SAAlarmProviderImpl.class.getName(), new SAAgentV2.RequestAgentCallback() {

            @Override
            public void onAgentAvailable(SAAgentV2 agent) {
                ((SAAlarmProviderImpl) agent).onStartCommand(intent, 0, 0);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.d(TAG, "alarm agent not available: " + errorCode + " " + message);
            }
        });
    }
}
