package com.samsung.accessory.goproviders.shealthproviders.wearableconnection;

import android.content.Context;

import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.SocketDataConnection;
import com.samsung.accessory.goproviders.shealthproviders.sync.SyncManager;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.nio.charset.StandardCharsets;

/**
 * The accessory agent of the health sync. A watch connects to it, or it connects to the watch when
 * a sync is to start; the watch's messages go to the SyncManager and the answers go back over the
 * same connection.
 */
public class HealthSAgent extends SAAgentV2 {
    private static final String TAG = "SHealth_Provider - HealthSAgent";

    public HealthSAgent(Context context) {
        super(TAG, context, HealthSocket.class);
    }

    /** Looks for the watch and connects to it; a connection that is there stays. */
    void findPeers() {
        findPeerAgents();
    }

    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
        WLOG.d(TAG, "onFindPeerAgentsResponse() : result = " + result);
        if (result == PEER_AGENT_FOUND && peerAgents != null) {
            requestServiceConnection(peerAgents[0]);
        }
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
        WLOG.d(TAG, "onServiceConnectionResponse() : result = " + result);
        if (result == CONNECTION_SUCCESS && socket != null) {
            SocketDataConnection.getInstance().setSocket(socket);
        }
    }

    public static class HealthSocket extends SASocket {

        public HealthSocket() {
            super(HealthSocket.class.getName());
        }

        @Override
        public void onReceive(int channelId, byte[] data) {
            WLOG.d(TAG, "[WEARABLE_FLOW] onReceive() : channel " + channelId);
            SyncManager.getInstance().onReceive(new String(data, StandardCharsets.UTF_8));
        }

        @Override
        public void onError(int channelId, String errorMessage, int errorCode) {
            WLOG.e(TAG, "onError() : " + errorMessage + " (" + errorCode + ")");
        }

        @Override
        protected void onServiceConnectionLost(int reason) {
            WLOG.d(TAG, "onServiceConnectionLost() : reason = " + reason);
            SocketDataConnection.getInstance().setSocket(null);
        }
    }
}
