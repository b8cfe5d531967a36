/*
 * Accepts accessory connections, keeps each one in a map under a small integer id, and runs all
 * message work on one Handler. Incoming text is parsed for its message id, queued as
 * MESSAGE_RECEIVED, and routed to a context manager or a motion listener by that id. The struct
 * that comes back is queued as SEND_RESPONSE, turned into JSON and written on channel 100 of the
 * connection whose id matches the peer id string. Helper callbacks are queued as
 * SEND_NOTIFICATION_MESSAGE and sent unwrapped, while a static flag follows the cover-open
 * broadcast. Releasing the agent stops the helpers, unregisters the receiver, clears the queue and
 * closes every connection.
 */
package com.samsung.accessory.goproviders.sacontext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class SAContextProviderImpl extends SAAgentV2 {

    /**
     * Both helpers are created lazily in processMessage on the first request of their type, so
     * they can be null in stop and clearByPeerId.
     */
    SAContextMotionListener mMotionListener;
    SAContextManager mContextManager;
    SAContextModel.ResponseCallbackListner mResponseCB;
    private static String TAG = "SAContextProviderImpl";
    private Context mContext = null;

    /**
     * The `what` codes used by mMessageHandler; each one selects a case in handleMessage.
     */
    protected static final int MESSAGE_RECEIVED = 0;
    protected static final int SEND_RESPONSE = 2;
    protected static final int SEND_NOTIFICATION_MESSAGE = 1;
    private static final int CONTEXT_CHANNEL_ID = 100;
    private static final Class<SAContextProviderConnection> SASOCKET_CLASS = SAContextProviderConnection.class;
    /**
     * Static, so the receiver and the cover flag are shared by every instance; each constructor
     * call replaces the receiver reference.
     */
    private static CoverBroadcastReceiver mCoverBroadcastReceiver;
    /**
     * Reads true until a cover broadcast or a sticky intent sets it.
     */
    private static boolean mIsCoverOpen = true;
    private SAContectICHostManagerService mICHostManagerService;


    /**
     * Static and set on every send, so it holds whichever connection was written to last.
     */
    private static SAContextProviderConnection mConnectionHandler;

    /**
     * registerReceiver returns the current sticky intent for the action, if there is one, so the
     * cover state is known at once; an intent without the extra reads as closed (false).
     */
    public SAContextProviderImpl(final Context context) {
        super(TAG, context, SASOCKET_CLASS);
        mContext = context;
        Log.i(TAG, "onCreate of SAContextProviderImpl");

        mResponseCB = new ResponseCallback();

        mCoverBroadcastReceiver = new CoverBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("com.samsung.cover.OPEN");
        Intent coverOpenStateIntent = mContext.registerReceiver(mCoverBroadcastReceiver,intentFilter);
        if(coverOpenStateIntent != null ) {
            mIsCoverOpen = coverOpenStateIntent.getBooleanExtra("coverOpen", false);
        }
        mICHostManagerService = new SAContectICHostManagerService();
    }

    /**
     * Updates the shared static flag on each cover-open broadcast; a missing "coverOpen" extra is
     * read as false.
     */
    public static class CoverBroadcastReceiver extends BroadcastReceiver {
        private final String COVER_OPEN = "com.samsung.cover.OPEN";
        String TAG = "CoverBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive - action : " + action);
            if (COVER_OPEN.equals(action)) {
                mIsCoverOpen = intent.getBooleanExtra("coverOpen", false);
            }
        }
    }
    public static boolean isCoverOpen() {
       return mIsCoverOpen;
    }

    /**
     * Local teardown in onDestroy runs before the base class releases the agent.
     */
    @Override
    public void releaseAgent() {
        Log.i(TAG, "releaseAgent.");
        onDestroy();
        super.releaseAgent();
    }

    public void onDestroy() {
        stop();
        closeConnection();

        Log.i(TAG, "Service Stopped.");
    }


    /**
     * The keys are copied into a list first, so removing entries inside the loop does not change
     * the key set being iterated. The result is true even when there was no map.
     */
    public boolean closeConnection() {
        if (mConnectionsMap != null) {
            List<Integer> keys = new ArrayList<Integer>(mConnectionsMap.keySet());
            for (Integer key : keys) {
                Log.i(TAG, "KEYS found are" + key);
                mConnectionsMap.get(key).close();
                mConnectionsMap.remove(key);
            }
        } else {
            Log.e(TAG, "mConnectionsMap is null");
        }
        return true;
    }

    /**
     * Motion state is cleared only if a motion listener has been created.
     */
    private void clearByPeerId(String peerId) {
        if (mMotionListener != null) {
            mMotionListener.clear(peerId);
        }
    }

    private void stop() {
        if (mMotionListener != null) {
            mMotionListener.stop();
        }

	// The receiver field is static, so this unregisters the receiver stored by the most recent
	// constructor call.
	if (mCoverBroadcastReceiver != null) {
	    mContext.unregisterReceiver(mCoverBroadcastReceiver);
        }
        if (mMessageHandler != null) {
            if (mMessageHandler.hasMessages(MESSAGE_RECEIVED)) {
                mMessageHandler.removeMessages(MESSAGE_RECEIVED);
            }
            if (mMessageHandler.hasMessages(SEND_RESPONSE)) {
                mMessageHandler.removeMessages(SEND_RESPONSE);
            }
            if (mMessageHandler.hasMessages(SEND_NOTIFICATION_MESSAGE)) {
                mMessageHandler.removeMessages(SEND_NOTIFICATION_MESSAGE);
            }
            // Drops every pending message and callback for this handler, so no queued request or
            // reply runs after teardown.
            mMessageHandler.removeCallbacksAndMessages(null);
        }

	if (mICHostManagerService != null) {
	      mICHostManagerService.close();
	}
    }


    /**
     * Called when a remote agent has responded to a service connection request
     *
     * @param peerAgent     The peerAgent that responded to the request
     * @param socket        The socket that can now be used to communicate
     * @param result        The result code for the connection attempt
     */
    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
        // Only a successful result with a non-null socket is stored; every other case is logged
        // and the socket is not kept.
        if (result == SAAgentV2.CONNECTION_SUCCESS) {
            if (socket != null) {
                SAContextProviderConnection connection = (SAContextProviderConnection) socket;

                // The map is created on the first connection; the other methods null-check it
                // before use.
                if (mConnectionsMap == null) {
                    mConnectionsMap = new HashMap<>();
                }
                // The connection id starts from the low 8 bits of the current time; e.g. 1000 ms
                // gives 1000 & 0xFF = 232. If that key is already taken, it is stepped up until it
                // is free, so an earlier entry is never replaced.
                int connectionId = (int) (System.currentTimeMillis() & 0xFF);
                while (mConnectionsMap.containsKey(connectionId)) {
                    connectionId++;
                }
                // The id is kept on the connection so that its onReceive and
                // onServiceConnectionLost can report it as the peer id string.
                connection.mConnectionId = connectionId;
                Log.d(TAG, "onServiceConnection connectionID = " + connection.mConnectionId);
                mConnectionsMap.put(connection.mConnectionId, connection);
            } else {
                Log.e(TAG, "SASocket object is null");
            }
        } else {
            Log.e(TAG, "onServiceConnectionResponse result error =" + result);
        }
    }

    /**
     * Returns the message id from the JSON text, or "unknown" when parsing throws JSONException.
     */
    private String getPfMsg(String msg) {
        SAContextModelImpl.MsgInfo profileReqMsg = new SAContextModelImpl.MsgInfo();
        try {
            profileReqMsg.fromJSON(msg);
            return  profileReqMsg.getMsgID();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "unknown";
    }
    /**
     * The peer id is the connection id as a decimal string, such as "232". channelId is not used.
     * Processing is deferred to the handler thread rather than done on the caller's thread.
     */
    public void onDataAvailableonChannel(final String peerId, long channelId, final String msg) {
        String pfMsg = getPfMsg(msg);
        SAContextModel.MessageStruct msgStruct = new SAContextModel.MessageStruct(peerId, msg, pfMsg, null);
        Message message = mMessageHandler.obtainMessage(MESSAGE_RECEIVED, msgStruct);
        mMessageHandler.sendMessage(message);
    }

    /**
     * Each branch yields a MessageStruct that is queued for composeResponse, so every request gets
     * exactly one reply.
     */
    private void processMessage(String mPeerId, String mPfMsg, String mMsg) {
        Log.d(TAG, "processMessage : peerId = " + mPeerId + " pfMsg = " + mPfMsg);
        SAContextModel.MessageStruct msgStruct = null;

	// Rebuilds the host manager service if it is null, before a context manager might be created
	// with it.
	if (mICHostManagerService == null ) {
	     Log.e(TAG, "mICHostManagerService is null and starr bind");
             mICHostManagerService = new SAContectICHostManagerService();
        }

        // Application launch and web search share one lazily created SAContextManager.
        if ("context-launchapplication-req".equals(mPfMsg)) {
	    if (mContextManager == null) {
               mContextManager = new SAContextManager(mContext, mResponseCB, mICHostManagerService);
	    }
            msgStruct = mContextManager.start(mPeerId, mPfMsg, mMsg);
        } else if (SAContextModel.ProfileMessage.isMotionReqType(mPfMsg)) {
            if (mMotionListener == null) {
                mMotionListener = new SAContextMotionListener(mContext, mResponseCB);
            }
            msgStruct = mMotionListener.process(mPeerId, mPfMsg, mMsg);
        } else if ("context-websearch-req".equals(mPfMsg)) {
            if (mContextManager == null) {
              mContextManager = new SAContextManager(mContext, mResponseCB, mICHostManagerService);
            }
            msgStruct = mContextManager.start(mPeerId, mPfMsg, mMsg);
            // The web search reply keeps the sender's peer id, and its message id becomes
            // "context-websearch-rsp".
            msgStruct.mPeerId = mPeerId;
            msgStruct.mPfMsg = "context-websearch-rsp";
            msgStruct.mCode  = msgStruct.mCode;
    	} else {
            Log.e(TAG, "handleMessage = " + mPfMsg);
            msgStruct = new SAContextModel.MessageStruct();
            msgStruct.mPeerId = mPeerId;
            msgStruct.mPfMsg = "unknown";
            msgStruct.mCode= "error-illegal-message";
        }

        // The reply is queued instead of sent directly, so it goes out after any work already
        // queued.
        Message message = mMessageHandler.obtainMessage(SEND_RESPONSE, msgStruct);
        mMessageHandler.sendMessage(message);

    }

        /**
     * Builds the JSON response for the given message and sends it to the consumer.
     */
    private void composeResponse(SAContextModel.MessageStruct msg) {
        Log.d(TAG, "sendResponse");
        // The response is built from the struct's message id and code only; if toJSON throws, the
        // trace is printed and nothing is sent.
        SAContextModel.ResponseMessage responseMsg = new SAContextModel.ResponseMessage(msg.mPfMsg);
        responseMsg.setCode(msg.mCode);
        try {
            String resp = responseMsg.toJSON().toString();
            sendToConsumer(msg.mPeerId, resp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * peerAgentId must be a decimal integer string because it is parsed as the map key. An id with
     * no open connection is logged and the message is dropped. getBytes uses the platform default
     * charset, as onReceive does when decoding.
     */
    private void sendToConsumer(String peerAgentId, String profileMsg) {
        if (mConnectionsMap != null && mConnectionsMap.containsKey(Integer.parseInt(peerAgentId))) {
            mConnectionHandler = mConnectionsMap.get(Integer.parseInt(peerAgentId));
            try {
                mConnectionHandler.send(CONTEXT_CHANNEL_ID, profileMsg.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "sendToConsumer error");
        }
    }

    /**
     * Peer lookup results are ignored; connections are only handled through
     * onServiceConnectionResponse.
     */
    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {

    }

    /**
     * An inner, non-static class, so its callbacks call the enclosing agent's methods and map
     * directly.
     */
    public class SAContextProviderConnection extends SASocket {
        public static final String TAG = "SAContextProviderConnection";
        /**
         * Assigned in onServiceConnectionResponse; it stays 0 until then.
         */
        private int mConnectionId;

        public SAContextProviderConnection() {
            super(SAContextProviderConnection.class.getName());
        }

        /**
         * Called when a message is received from the connected remote agent.
         *
         * @param channelId The channel ID from which the data was received
         * @param data       the data that was received
         */
        @Override
        public void onReceive(int channelId, byte[] data) {
            Log.i(TAG, "onReceive ENTER channel = " + channelId);

            // Decodes with the platform default charset, the same one sendToConsumer uses for
            // encoding.
            final String message = new String(data);
            onDataAvailableonChannel(String.valueOf(mConnectionId), channelId, message);
        }

        /**
         * Called when an error occurred on a channel
         *
         * @param channelId The channel ID on which the error occurred
         * @param errorString The error string that describes the error
         * @param error       The error type
         */
        @Override
        public void onError(int channelId, String errorString, int error) {
            // Only logged; the connection stays in the map until it is lost or closed.
            Log.e(TAG, "Connection is not alive ERROR: " + errorString + "  " + error);
        }

        /**
         * Called when a remote peer device has closed the connection.
         *
         * @param reason error code
         */
        @Override
        public void onServiceConnectionLost(int reason) {
            Log.e(TAG, "onServiceConectionLost  for peer = " + mConnectionId + "error code =" + reason);
            // Removes the entry and clears motion state for that id, so later replies to this peer
            // are dropped by sendToConsumer.
            if (mConnectionsMap != null) {
                mConnectionsMap.remove(mConnectionId);
                clearByPeerId(String.valueOf(mConnectionId));
            }
        }
    }

    /**
     * Keyed by connection id; package-private and null until the first successful connection.
     */
    HashMap<Integer, SAContextProviderConnection> mConnectionsMap;
    /**
     * Created with no Looper, so it is bound to the thread that constructs the agent.
     * processMessage, composeResponse and sendToConsumer are called only from here or from each
     * other, so they run one at a time in queue order.
     */
    private final Handler mMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_RECEIVED: {
                    SAContextModel.MessageStruct message = (SAContextModel.MessageStruct)msg.obj;
                    processMessage(message.mPeerId, message.mPfMsg, message.mMsg);
                    break;
                }
                case SEND_RESPONSE: {
                    SAContextModel.MessageStruct message = (SAContextModel.MessageStruct)msg.obj;
                    composeResponse(message);
                    break;
                }

                // Notifications are sent as the helper's raw text, without being wrapped in a
                // ResponseMessage.
                case SEND_NOTIFICATION_MESSAGE: {
                    SAContextModel.MessageStruct message = (SAContextModel.MessageStruct)msg.obj;
                    sendToConsumer(message.mPeerId, message.mMsg);
                    break;
                }
                default:
                    break;

            }
        }
    };


    /**
     * Passed to both helpers. Whatever thread they call onResponse from, the send is queued onto
     * the handler thread; the method is synchronized on this callback object.
     */
    private final class ResponseCallback implements SAContextModel.ResponseCallbackListner {
        @Override
        public synchronized void onResponse(String peerId, String msg) {
            SAContextModel.MessageStruct messageStruct = new SAContextModel.MessageStruct(peerId, msg, null, null);
            Message message = mMessageHandler.obtainMessage(SEND_NOTIFICATION_MESSAGE, messageStruct);
            mMessageHandler.sendMessage(message);
        }
    }
}
