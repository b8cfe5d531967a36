/*
 * Wraps a Samsung Accessory SDK SASocket for one peer agent, so that traffic and state changes
 * reach a SASocketListener tagged with that peer's id. Incoming non-empty data and connection loss
 * are forwarded to the listener as they arrive. setSASocketListener must run first: it stores the
 * listener and peer id and builds the allowed-handler and playback-state helpers. Until then
 * nothing is forwarded and every send condition fails. Outgoing messages pass a condition check
 * that combines the connection, the allowed handler and playback-state permission. Each message is
 * then sent on its own short-lived thread, and helper callbacks come back through the two inner
 * classes.
 */
package com.samsung.accessory.goproviders.samusic.message;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

public class SAPMessageSocket extends SASocket {

    public SAPMessageSocket() {
        super(SAPMessageSocket.class.getName());
        Log.i(TAG, "SAPMessageSocket()");
    }

    @Override
    public void onError(int channelId, String errorString, int error) {
        Log.e(TAG, "onError(" + channelId + ", " + errorString + ", " + error + ")");
    }

    @Override
    public void onReceive(int channelId, byte[] data) {
        // A null or empty payload is only logged, and the listener hears nothing of it.
        if (data != null && data.length != 0) {
            // The listener stays null until setSASocketListener runs, so data that arrives before
            // setup is silently dropped.
            if (mSASocketListener != null) {
                mSASocketListener.onReceiveSAPMessage(mPeerId, data);
            }

        } else {
            Log.i(TAG, "onReceive(): No received data.");
        }
    }

    @Override
    protected void onServiceConnectionLost(int arg0) {
        // As in onReceive, a loss before setup goes unreported because no listener is set yet.
        if (mSASocketListener != null) {
            mSASocketListener.onConnectionLost(mPeerId);
        }
    }

    public interface SASocketListener {
        void onPlaybackStateRequested(String peerId);

        void onAllowedOnMediaChanged(String peerId);

        void onReceiveSAPMessage(String peerId, byte[] data);

        void onConnectionLost(String peerId);
    }

    /**
     * Condition codes accepted by sendMessageData; 2 and any other unlisted value fall through
     * isValidCondition's switch and are refused.
     */
    private static final int ON_COMMON = 0;
    private static final int PLAYBACKSTATE_ON_COMMON = 1;
    private static final int PLAYBACKSTATE_ONCE = 3;

    private final String TAG = SAPMessageSocket.class.getSimpleName();
    private Context mContext = null;
    private String mPeerId = null;
    private SASocketListener mSASocketListener = null;
    private SAPMessageAllowedHandler mSAPMessageAllowedHandler = null;
    private SAPMessagePlaybackState mSAPMessagePlaybackState = null;

    /**
     * peerAgent must be non-null because its peer id is read at once. Each call replaces both
     * helpers with fresh instances wired to this socket's inner callback classes.
     */
    public void setSASocketListener(Context context, Handler handler, SASocketListener listener, SAPeerAgent peerAgent) {
        mContext = context;
        mPeerId = peerAgent.getPeerId();
        mSASocketListener = listener;
        mSAPMessageAllowedHandler = new SAPMessageAllowedHandler(null, handler, new AllowedOnMediaChangedImpl());
        mSAPMessagePlaybackState = new SAPMessagePlaybackState(new PlaybackStateRequestedImpl());
        Log.i(TAG, "setSASocketListener(" + mPeerId + ")");
    }

    /**
     * Clearing the field makes isValidSocketConnection false from then on, so ON_COMMON sends are
     * refused after this; a second call does nothing.
     */
    public void closeAllowedHandler() {
        if (mSAPMessageAllowedHandler != null) {
            mSAPMessageAllowedHandler.close();
            mSAPMessageAllowedHandler = null;
        }
    }

    public void setMediaChangedRequestMessage(boolean mediaChanged, int expire) {
        if (mSAPMessageAllowedHandler != null) {
            mSAPMessageAllowedHandler.receiveMediaChangedRequestMessage(mediaChanged, expire);

        }
        // The playback-state helper is reset after every media-changed request, even when the
        // allowed handler was already closed.
        if (mSAPMessagePlaybackState != null) {
            mSAPMessagePlaybackState.resetValues();
        }
    }

    public void setPlaybackStateRequestMessage(boolean isPlaying, String albumCoverString, int sendOption) {
        if (mSAPMessagePlaybackState != null) {
            mSAPMessagePlaybackState.setPlaybackStateRequest(isPlaying, albumCoverString, sendOption);
        }
    }

    /**
     * A failed condition returns quietly without telling the caller. Otherwise a new thread sends
     * the message bytes (platform default charset) on channel 100. Any exception, including one
     * from a null message, is only logged.
     */
    public void sendMessageData(final String message, int condition) {
        if (!isValidCondition(condition)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "sendMessageData(" + message + ")");
                    int channelId = 100;
                    send(channelId, message.getBytes());
                } catch (Exception e) {
                    Log.e(TAG, "sendMessageData(" + message + "): " + e);
                }
            }
        }, "THR:SAPMessageSender").start();
    }

    /**
     * Example: with PLAYBACKSTATE_ON_COMMON, a socket whose allowed handler says no but whose
     * playback helper permits a response still passes; ON_COMMON in that same state fails.
     */
    private boolean isValidCondition(int condition) {
        switch (condition) {
            case ON_COMMON:
                if (isValidSocketConnection()) {
                    return true;
                }
                Log.i(TAG, "isValidCondition(ON_COMMON): Invalid");
                break;
            case PLAYBACKSTATE_ON_COMMON:
                if (isValidSocketConnection() || canSendPlaybackStateResponse()) {
                    return true;
                }
                Log.i(TAG, "isValidCondition(PLAYBACKSTATE_ON_COMMON): Invalid");
                break;
            case PLAYBACKSTATE_ONCE:
                if (canSendPlaybackStateResponse()) {
                    return true;
                }
                Log.i(TAG, "isValidCondition(PLAYBACKSTATE_ONCE): Invalid");
                break;
        }
        return false;
    }

    /**
     * Needs a live connection, a handler that closeAllowedHandler has not cleared, and the
     * handler's current permission.
     */
    private boolean isValidSocketConnection() {
        return isConnected() && mSAPMessageAllowedHandler != null && mSAPMessageAllowedHandler.isAllowed();
    }

    private boolean canSendPlaybackStateResponse() {
        return isConnected() && mSAPMessagePlaybackState != null && mSAPMessagePlaybackState.canSendPlaybackStateResponse();
    }

    /**
     * Relays the handler's indication to the socket listener, adding this socket's peer id.
     */
    private class AllowedOnMediaChangedImpl implements SAPMessageAllowedHandler.OnAllowedOnMediaChangedIndListener {
        @Override
        public void onAllowedOnMediaChangedInd() {
            if (mSASocketListener != null) {
                mSASocketListener.onAllowedOnMediaChanged(mPeerId);
            }
        }
    }

    private class PlaybackStateRequestedImpl implements SAPMessagePlaybackState.OnPlaybackStateRequestedListener {
        @Override
        public void onPlaybackStateRequested() {
            if (mSASocketListener != null) {
                mSASocketListener.onPlaybackStateRequested(mPeerId);
            }
        }
    }
}
