package com.samsung.accessory.goproviders.samusic.message;

import android.os.Handler;
import android.os.Looper;

/**
 * Whether the watch wants to be told of media changes. The watch asks for them with a media
 * changed request, for a number of seconds (0 or less: until it asks again); the listener hears
 * when they start being allowed, and after the time they stop.
 */
public class SAPMessageAllowedHandler {

    public interface OnAllowedOnMediaChangedIndListener {
        void onAllowedOnMediaChangedInd();
    }

    private final Handler mHandler;
    private OnAllowedOnMediaChangedIndListener mListener;
    private boolean mAllowed;
    private final Runnable mExpire = new Runnable() {
        @Override
        public void run() {
            mAllowed = false;
        }
    };

    /**
     * The handler runs the expiry; without one, a handler on the given looper does.
     */
    public SAPMessageAllowedHandler(Looper looper, Handler handler, OnAllowedOnMediaChangedIndListener listener) {
        mHandler = handler != null ? handler : new Handler(looper);
        mListener = listener;
    }

    public boolean isAllowed() {
        return mAllowed;
    }

    public void receiveMediaChangedRequestMessage(boolean mediaChanged, int expire) {
        mHandler.removeCallbacks(mExpire);
        boolean wasAllowed = mAllowed;
        mAllowed = mediaChanged;
        if (mediaChanged && expire > 0) {
            mHandler.postDelayed(mExpire, expire * 1000L);
        }
        if (mAllowed && !wasAllowed && mListener != null) {
            mListener.onAllowedOnMediaChangedInd();
        }
    }

    public void close() {
        mHandler.removeCallbacks(mExpire);
        mAllowed = false;
        mListener = null;
    }
}
