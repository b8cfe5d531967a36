package com.samsung.accessory.goproviders.shealthproviders.util;

import android.os.Handler;
import android.os.Looper;

import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;

/**
 * Times a sync from the watch's sync command to its sync-done message. A sync that is not done
 * within Constants.TIMER.START_TRANSFER_NOW is reported to the screens as failed.
 */
public class TimerManager {
    private static final String TAG = "SHealth_Provider - TimerManager";
    private static final TimerManager sInstance = new TimerManager();

    private Handler mHandler;
    private boolean mExecuting;

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            synchronized (TimerManager.this) {
                mExecuting = false;
            }
            WLOG.w(TAG, "sync timed out");
            FunctionUtil.sendDataToInternal(Constants.ACTION_SYNC_FAILURE_AFTER_RETRY_INTERNAL);
        }
    };

    public static TimerManager getInstance() {
        return sInstance;
    }

    public synchronized void startTimer() {
        stopTimer();
        mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(mTimeout, Constants.TIMER.START_TRANSFER_NOW);
        mExecuting = true;
    }

    public synchronized void stopTimer() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mTimeout);
            mHandler = null;
        }
        mExecuting = false;
    }

    public synchronized boolean isExecuting() {
        return mExecuting;
    }
}
