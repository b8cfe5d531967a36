package com.samsung.accessory.goproviders.samusictransfer.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.sdk.accessory.SAAgentV2;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the music transfer agent (TransferService) and hands it the screens' commands. The agent
 * is asked for when this is made; commands that come before it is available wait for it.
 */
public class AgentUtils {
    private static final String TAG = AgentUtils.class.getSimpleName();
    private static AgentUtils sInstance;

    private TransferService mAgent;
    private final List<Intent> mPending = new ArrayList<>();

    private final SAAgentV2.RequestAgentCallback mCallback = new SAAgentV2.RequestAgentCallback() {
        @Override
        public void onAgentAvailable(SAAgentV2 agent) {
            mAgent = (TransferService) agent;
            List<Intent> pending = new ArrayList<>(mPending);
            mPending.clear();
            for (Intent intent : pending) {
                mAgent.onStartCommand(intent);
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            Log.e(TAG, "requestAgent: " + errorCode + " " + message);
        }
    };

    public static synchronized AgentUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AgentUtils();
        }
        sInstance.requestAgent(context);
        return sInstance;
    }

    /**
     * Asks for the agent again when it was released meanwhile.
     */
    private void requestAgent(Context context) {
        SAAgentV2.requestAgent(context.getApplicationContext(), TransferService.class.getName(), mCallback);
    }

    public void onStartCommand(Intent intent) {
        if (mAgent != null) {
            mAgent.onStartCommand(intent);
        } else {
            mPending.add(intent);
        }
    }
}
