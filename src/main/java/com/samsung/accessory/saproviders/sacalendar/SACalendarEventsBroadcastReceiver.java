/*
 * Forwards each broadcast to the calendar agent. It builds an intent aimed at
 * SACalendarProviderImpl that carries the broadcast's data and action, asks SAAgentV2 for the
 * agent instance, and hands that intent to the agent's onStartCommand once the agent becomes
 * available.
 */
package com.samsung.accessory.saproviders.sacalendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.sdk.accessory.SAAgentV2;

public class SACalendarEventsBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "SACalendarEventsBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        final Intent srvIntent = new Intent(context.getApplicationContext(), SACalendarProviderImpl.class);
        srvIntent.fillIn(intent, Intent.FILL_IN_DATA);
        // The action is set explicitly, so the agent sees the same action that the broadcast
        // carried.
        srvIntent.setAction(intent.getAction());
        
        SAAgentV2.requestAgent(context.getApplicationContext(),SACalendarProviderImpl.class.getName(), new SAAgentV2.RequestAgentCallback() {
            
            @Override
            public void onAgentAvailable(SAAgentV2 agent) {
                SACalendarProviderImpl calendarAgent = (SACalendarProviderImpl)agent;
                // The flags and startId are passed as 0 because this is a direct call, not a
                // service start.
                calendarAgent.onStartCommand(srvIntent, 0, 0);
            }

            @Override
            public void onError(int errorCode, String message) {
                // Only logs the failure. The broadcast's intent is never delivered.
                Log.d(TAG,"ERROR _____");               
            }
        });
    }
}
