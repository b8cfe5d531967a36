package com.samsung.accessory.goproviders.shealthproviders.wearableconnection;

import android.content.Context;
import android.content.Intent;

import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;
import com.samsung.android.sdk.accessory.SAAgentV2;

/**
 * Starts the health agent named by the intent and has it connect to the watch.
 */
public class HealthSAgentManager {
    private static final String TAG = "SHealth_Provider - HealthSAgentManager";
    private static final HealthSAgentManager sInstance = new HealthSAgentManager();

    public static HealthSAgentManager getInstance() {
        return sInstance;
    }

    public void startSAPServiceV2(long requestTime, Intent intent) {
        WLOG.d(TAG, "startSAPServiceV2() : requested at " + requestTime);
        Context context = ShealthProvidersApplication.getAppContext();
        SAAgentV2.requestAgent(context, intent.getComponent().getClassName(), new SAAgentV2.RequestAgentCallback() {
            @Override
            public void onAgentAvailable(SAAgentV2 agent) {
                ((HealthSAgent) agent).findPeers();
            }

            @Override
            public void onError(int errorCode, String message) {
                WLOG.e(TAG, "startSAPServiceV2() : " + message + " (" + errorCode + ")");
            }
        });
    }
}
