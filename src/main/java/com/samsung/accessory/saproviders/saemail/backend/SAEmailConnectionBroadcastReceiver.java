/*
 * Reacts to a broadcast by asking the accessory SDK to bring up the SAEmailProviderImpl agent, but
 * only when SAEmailNotiLogs.DEBUG is true, which mirrors SAEmailConfig.isSamsungDevice; otherwise
 * it only logs. The request passes the application context and the shared mConnectionCallback.
 */
package com.samsung.accessory.saproviders.saemail.backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.accessory.SAAgentV2;

public class SAEmailConnectionBroadcastReceiver extends BroadcastReceiver{
        
        @Override
        public void onReceive(Context context, Intent intent) {
                if(SAEmailNotiLogs.DEBUG)
                        SAAgentV2.requestAgent(context.getApplicationContext(), SAEmailProviderImpl.class.getName(), mConnectionCallback);
                else
                        SAEmailNotiLogs.LogD("SAEmailConnection","Gear Email Service is not started as this is not samsung device");
        }
                
        /**
         * Both callbacks take no action, so neither the started agent nor an error code is used by
         * this receiver.
         */
        SAAgentV2.RequestAgentCallback mConnectionCallback = new SAAgentV2.RequestAgentCallback() {
                @Override
                public void onAgentAvailable(SAAgentV2 agent) {
                }
                
                @Override
                public void onError(int errorCode, String message ) {
                }
        };
}
