// Stand-in for the accessory SDK's SASocket (see README, "Stand-ins"): an agent's end of a connection to a
// watch. What the agent sends is kept by the watch's end (Watch.Link) for the other side to read; what the
// watch sends reaches onReceive. When the watch closes the connection or leaves, onServiceConnectionLost
// tells the agent.
package com.samsung.android.sdk.accessory;

import java.io.IOException;

public abstract class SASocket {
    public static final int CONNECTION_LOST_PEER_DISCONNECTED = 513;
    static final int CONNECTION_LOST_DEVICE_DETACHED = 521;

    SAAgentV2 mAgent;
    SAPeerAgent mPeer;
    Watch.Link mLink;
    boolean mConnected;

    protected SASocket(String name) {
    }

    public void send(int channelId, byte[] data) throws IOException {
        keep(channelId, data);
    }

    /**
     * Nothing leaves the process, so there is nothing to encrypt. Not through send: an agent's
     * override of send would frame the data a second time.
     */
    public void secureSend(int channelId, byte[] data) throws IOException {
        keep(channelId, data);
    }

    private void keep(int channelId, byte[] data) throws IOException {
        if (!mConnected) {
            throw new IOException("the connection is closed");
        }
        mLink.keep(channelId, data.clone());
    }

    public boolean isConnected() {
        return mConnected;
    }

    public SAPeerAgent getConnectedPeerAgent() {
        return mPeer;
    }

    /** Closing from this side tells the watch, not this socket. */
    public void close() {
        if (mConnected) {
            mConnected = false;
            mAgent.mSockets.remove(this);
        }
    }

    void lost(int reason) {
        if (mConnected) {
            mConnected = false;
            mAgent.mSockets.remove(this);
            onServiceConnectionLost(reason);
        }
    }

    public abstract void onReceive(int channelId, byte[] data);

    public abstract void onError(int channelId, String errorMessage, int errorCode);

    protected abstract void onServiceConnectionLost(int reason);
}
