// Stand-in for the accessory SDK's SAAgentV2 (see README, "Stand-ins"): the phone side of one service
// profile. Agents live in this process, one per class; res/xml/accessoryservices.xml says which agent class
// serves which profile. The watches are Watch objects: findPeerAgents finds the present ones, and a watch
// that connects to a profile reaches the agent's onServiceConnectionRequested.
package com.samsung.android.sdk.accessory;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SAAgentV2 {
    public static final int PEER_AGENT_FOUND = 0;
    public static final int CONNECTION_SUCCESS = 0;
    public static final int CONNECTION_ALREADY_EXIST = 1029;
    public static final int CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE = 1030;
    public static final int CONNECTION_FAILURE_PEERAGENT_REJECTED = 1031;
    static final int CONNECTION_FAILURE_DEVICE_UNREACHABLE = 1028;
    static final int FINDPEER_DEVICE_NOT_CONNECTED = 1793;
    static final int FINDPEER_SERVICE_NOT_FOUND = 1794;
    static final int ERROR_AGENT_NOT_CREATED = -1;

    private static final String TAG = "SAAgentV2";
    private static final Map<String, SAAgentV2> sAgents = new HashMap<>();

    private final Context mContext;
    private final Class<? extends SASocket> mSocketClass;
    final List<SASocket> mSockets = new ArrayList<>();
    private final Map<SAPeerAgent, Watch.Link> mRequests = new HashMap<>();
    private volatile boolean mReleased;

    public interface RequestAgentCallback {
        void onAgentAvailable(SAAgentV2 agent);

        void onError(int errorCode, String message);
    }

    protected SAAgentV2(String name, Context context, Class<? extends SASocket> socketClass) {
        Context application = context.getApplicationContext();
        mContext = application != null ? application : context;
        mSocketClass = socketClass;
        synchronized (sAgents) {
            sAgents.put(getClass().getName(), this);
        }
    }

    /** Hands over the agent of that class, made through its (Context) constructor when there is none yet. */
    public static void requestAgent(Context context, String className, RequestAgentCallback callback) {
        SAAgentV2 agent;
        try {
            agent = agent(context, className);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.e(TAG, "cannot create " + className, e);
            callback.onError(ERROR_AGENT_NOT_CREATED, e.toString());
            return;
        }
        callback.onAgentAvailable(agent);
    }

    static SAAgentV2 agent(Context context, String className) throws ReflectiveOperationException {
        synchronized (sAgents) {
            SAAgentV2 agent = sAgents.get(className);
            if (agent != null) {
                return agent;
            }
            try {
                return Class.forName(className).asSubclass(SAAgentV2.class)
                        .getConstructor(Context.class).newInstance(context);
            } catch (ReflectiveOperationException | RuntimeException e) {
                sAgents.remove(className);
                throw e;
            }
        }
    }

    public Context getApplicationContext() {
        return mContext;
    }

    /** Answers with the present watches that offer this agent's profile. */
    protected void findPeerAgents() {
        Profile profile = Profile.find(mContext, getClass().getName(), false);
        List<Watch> watches = Watch.present();
        if (mReleased || watches.isEmpty()) {
            onFindPeerAgentsResponse(null, FINDPEER_DEVICE_NOT_CONNECTED);
        } else if (profile == null) {
            onFindPeerAgentsResponse(null, FINDPEER_SERVICE_NOT_FOUND);
        } else {
            SAPeerAgent[] peers = new SAPeerAgent[watches.size()];
            for (int i = 0; i < peers.length; i++) {
                peers[i] = watches.get(i).peer(profile);
            }
            onFindPeerAgentsResponse(peers, PEER_AGENT_FOUND);
        }
    }

    /** The watch takes every connection to a profile it offers while it is present. */
    protected void requestServiceConnection(SAPeerAgent peerAgent) {
        for (SASocket socket : new ArrayList<>(mSockets)) {
            if (socket.mPeer == peerAgent) {
                onServiceConnectionResponse(peerAgent, socket, CONNECTION_ALREADY_EXIST);
                return;
            }
        }
        if (!peerAgent.mWatch.isPresent()) {
            onServiceConnectionResponse(peerAgent, null, CONNECTION_FAILURE_DEVICE_UNREACHABLE);
            return;
        }
        connect(peerAgent, peerAgent.mWatch.new Link(peerAgent));
    }

    /** Opens the connection a watch asked for in onServiceConnectionRequested. */
    protected void acceptServiceConnectionRequest(SAPeerAgent peerAgent) {
        Watch.Link link = mRequests.remove(peerAgent);
        if (link != null) {
            connect(peerAgent, link);
        }
    }

    void request(Watch.Link link) {
        mRequests.put(link.mPeer, link);
        onServiceConnectionRequested(link.mPeer);
    }

    private void connect(SAPeerAgent peerAgent, Watch.Link link) {
        SASocket socket = newSocket();
        socket.mAgent = this;
        socket.mPeer = peerAgent;
        socket.mLink = link;
        socket.mConnected = true;
        link.mSocket = socket;
        mSockets.add(socket);
        onServiceConnectionResponse(peerAgent, socket, CONNECTION_SUCCESS);
    }

    /** The socket class may be an inner class of the agent, made with the agent as its outer instance. */
    private SASocket newSocket() {
        try {
            Class<?> outer = mSocketClass.getEnclosingClass();
            if (mSocketClass.isMemberClass() && !Modifier.isStatic(mSocketClass.getModifiers())) {
                Constructor<? extends SASocket> constructor = mSocketClass.getDeclaredConstructor(outer);
                constructor.setAccessible(true);
                return constructor.newInstance(this);
            }
            Constructor<? extends SASocket> constructor = mSocketClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + mSocketClass.getName(), e);
        }
    }

    /** Closes the agent's connections; a released agent finds no watch, and the next requestAgent makes a new agent. */
    public void releaseAgent() {
        mReleased = true;
        synchronized (sAgents) {
            sAgents.remove(getClass().getName(), this);
        }
        for (SASocket socket : new ArrayList<>(mSockets)) {
            socket.close();
        }
    }

    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
    }

    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        acceptServiceConnectionRequest(peerAgent);
    }

    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
    }

    protected void onError(SAPeerAgent peerAgent, String errorMessage, int errorCode) {
    }

    public void onLowMemory() {
    }

    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
    }

    /** A service profile from res/xml/accessoryservices.xml. */
    static final class Profile {
        private static List<Profile> sProfiles;

        final String id;
        final String name;
        final String agent;
        final String version;

        private Profile(XmlResourceParser parser) {
            id = parser.getAttributeValue(null, "id");
            name = parser.getAttributeValue(null, "name");
            agent = parser.getAttributeValue(null, "agent");
            version = parser.getAttributeValue(null, "version");
        }

        /** The profile with that id, or the one that agent class serves; null when there is none. */
        static synchronized Profile find(Context context, String key, boolean byId) {
            if (sProfiles == null) {
                sProfiles = new ArrayList<>();
                int xml = context.getResources().getIdentifier("accessoryservices", "xml",
                        context.getPackageName());
                if (xml != 0) {
                    try (XmlResourceParser parser = context.getResources().getXml(xml)) {
                        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT;
                                event = parser.next()) {
                            if (event == XmlPullParser.START_TAG && parser.getName().equals("profile")) {
                                sProfiles.add(new Profile(parser));
                            }
                        }
                    } catch (Exception e) {
                        throw new IllegalStateException("cannot read accessoryservices.xml", e);
                    }
                }
            }
            for (Profile profile : sProfiles) {
                if (key.equals(byId ? profile.id : profile.agent)) {
                    return profile;
                }
            }
            return null;
        }
    }
}
