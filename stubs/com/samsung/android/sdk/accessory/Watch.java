// Part of the accessory SDK stand-in (see README, "Stand-ins") with no counterpart in the SDK: the watch side
// of the link, for tests and the README's example. A test makes a watch present, connects to an agent by its
// service profile, sends bytes to the agent's socket and reads what the agent sent; files the phone sends
// land in the watch's folder, and the watch offers files to an agent with Link.sendFile.
package com.samsung.android.sdk.accessory;

import android.content.Context;

import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;
import com.samsung.android.sdk.accessorymanager.SamAccessoryManager;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Watch extends SAPeerAccessory {
    private static final int TRANSPORT_BT = 2;
    private static final List<Watch> sPresent = new ArrayList<>();
    private static long sLastId;

    private final Context mContext;
    private final File mFolder;
    private final Map<String, SAPeerAgent> mPeers = new HashMap<>();
    private final List<Link> mLinks = new ArrayList<>();

    private Watch(Context context, String address, String name, long id) {
        super(address, name, TRANSPORT_BT, id);
        mContext = context.getApplicationContext();
        mFolder = new File(context.getCacheDir(), "watch-" + id);
    }

    /** Makes a watch present over Bluetooth; it offers every service profile. */
    public static synchronized Watch attach(Context context, String address, String name) {
        Watch watch = new Watch(context, address, name, ++sLastId);
        sPresent.add(watch);
        return watch;
    }

    /** The present watch with that address, or null. */
    public static synchronized Watch find(String address) {
        for (Watch watch : sPresent) {
            if (watch.getAddress().equals(address)) {
                return watch;
            }
        }
        return null;
    }

    static synchronized List<Watch> present() {
        return new ArrayList<>(sPresent);
    }

    public boolean isPresent() {
        synchronized (Watch.class) {
            return sPresent.contains(this);
        }
    }

    /** The watch leaves: its connections are lost and the accessory manager reports it disconnected. */
    public void detach() {
        synchronized (Watch.class) {
            sPresent.remove(this);
        }
        for (Link link : new ArrayList<>(mLinks)) {
            if (link.mSocket != null) {
                link.mSocket.lost(SASocket.CONNECTION_LOST_DEVICE_DETACHED);
            }
        }
        SamAccessoryManager.detached(this);
    }

    /**
     * Asks the agent that serves the profile for a connection, making the agent when there is none yet;
     * the link is connected once the agent accepts.
     */
    public Link connect(String profileId) {
        SAAgentV2.Profile profile = SAAgentV2.Profile.find(mContext, profileId, true);
        if (profile == null) {
            throw new IllegalArgumentException("no service profile " + profileId);
        }
        SAAgentV2 agent;
        try {
            agent = SAAgentV2.agent(mContext, profile.agent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + profile.agent, e);
        }
        Link link = new Link(peer(profile));
        agent.request(link);
        return link;
    }

    /** The newest link on that profile, also one an agent opened; null when there is none. */
    public synchronized Link link(String profileId) {
        for (int i = mLinks.size() - 1; i >= 0; i--) {
            if (mLinks.get(i).mPeer.mProfile.id.equals(profileId)) {
                return mLinks.get(i);
            }
        }
        return null;
    }

    /** The watch's copy of a file the phone sent. */
    public File file(String name) {
        return new File(mFolder, name);
    }

    synchronized SAPeerAgent peer(SAAgentV2.Profile profile) {
        SAPeerAgent peer = mPeers.get(profile.id);
        if (peer == null) {
            peer = new SAPeerAgent(this, profile);
            mPeers.put(profile.id, peer);
        }
        return peer;
    }

    /** The watch's end of one connection. */
    public final class Link {
        final SAPeerAgent mPeer;
        SASocket mSocket;
        private final Map<Integer, ArrayDeque<byte[]>> mKept = new HashMap<>();

        Link(SAPeerAgent peer) {
            mPeer = peer;
            synchronized (Watch.this) {
                mLinks.add(this);
            }
        }

        public boolean isConnected() {
            return mSocket != null && mSocket.mConnected;
        }

        /** Hands the bytes to the agent's socket, as onReceive. */
        public void send(int channelId, byte[] data) {
            if (!isConnected()) {
                throw new IllegalStateException("not connected");
            }
            mSocket.onReceive(channelId, data);
        }

        /** The oldest message the agent sent on that channel and the watch has not read, or null. */
        public synchronized byte[] read(int channelId) {
            ArrayDeque<byte[]> kept = mKept.get(channelId);
            return kept == null ? null : kept.poll();
        }

        synchronized void keep(int channelId, byte[] data) {
            ArrayDeque<byte[]> kept = mKept.get(channelId);
            if (kept == null) {
                kept = new ArrayDeque<>();
                mKept.put(channelId, kept);
            }
            kept.add(data);
        }

        /** The watch closes the connection; the agent's socket gets onServiceConnectionLost. */
        public void close() {
            if (mSocket != null) {
                mSocket.lost(SASocket.CONNECTION_LOST_PEER_DISCONNECTED);
            }
        }

        /**
         * Offers a file to the agent; its SAFileTransfer listener gets onTransferRequested and may receive
         * or reject it. Returns the transfer id, or -1 when the agent has made no SAFileTransfer.
         */
        public int sendFile(File file) {
            if (!isConnected()) {
                throw new IllegalStateException("not connected");
            }
            return SAFileTransfer.offer(mSocket.mAgent, Watch.this, file);
        }
    }
}
