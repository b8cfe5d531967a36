package com.samsung.accessory.goproviders.samusic.message;

/**
 * The watch's request for the playback state. Send option 0 allows one answer; any other option
 * allows answers until the values are reset (a media changed request resets them).
 */
public class SAPMessagePlaybackState {

    public interface OnPlaybackStateRequestedListener {
        void onPlaybackStateRequested();
    }

    private static final int SEND_ONCE = 0;

    private final OnPlaybackStateRequestedListener mListener;
    private boolean mRequested;
    private int mSendOption;

    public SAPMessagePlaybackState(OnPlaybackStateRequestedListener listener) {
        mListener = listener;
    }

    public void resetValues() {
        mRequested = false;
        mSendOption = SEND_ONCE;
    }

    /**
     * isPlaying and the album cover are what the watch shows now; it is answered with the phone's
     * state either way.
     */
    public void setPlaybackStateRequest(boolean isPlaying, String albumCoverString, int sendOption) {
        mRequested = true;
        mSendOption = sendOption;
        if (mListener != null) {
            mListener.onPlaybackStateRequested();
        }
    }

    /**
     * A one-time request is used up by the answer this allows.
     */
    public boolean canSendPlaybackStateResponse() {
        boolean canSend = mRequested;
        if (mSendOption == SEND_ONCE) {
            mRequested = false;
        }
        return canSend;
    }
}
