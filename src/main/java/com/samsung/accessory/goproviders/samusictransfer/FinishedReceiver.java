package com.samsung.accessory.goproviders.samusictransfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener that the music transfer finished ("samusictransfer_FINISHED").
 */
public class FinishedReceiver extends BroadcastReceiver {
    public static final String ACTION_FINISHED = "samusictransfer_FINISHED";

    private OnFinishedListener mOnFinishedListener;

    public interface OnFinishedListener {
        void onFinished();
    }

    public void setOnFinishedListener(OnFinishedListener listener) {
        mOnFinishedListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mOnFinishedListener != null) {
            mOnFinishedListener.onFinished();
        }
    }
}
