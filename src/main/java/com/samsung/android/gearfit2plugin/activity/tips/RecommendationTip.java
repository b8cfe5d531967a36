/*
 * Adds delayed display on a TipView to the tip chain. showTipContent posts a runnable on a
 * Handler; after the delay it lets the subclass set up the view with initView and then fill and
 * show it with show_. An inProgress flag blocks further posts until stop clears it, and stop also
 * cancels any pending runnable. Helpers read and write per-device preferences in one named file
 * through HostManagerInterface and send button-click logs.
 */
package com.samsung.android.gearfit2plugin.activity.tips;

import android.os.Handler;
import android.util.Log;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.activity.setting.items.TipView;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.gearfit2plugin.util.SALogUtil;

public abstract class RecommendationTip extends BaseTip {
    protected TipView mTipView;

    private static final String TAG = RecommendationTip.class.getSimpleName();

    private boolean inProgress = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so that
     * thread needs a Looper, and the delayed runnable runs there.
     */
    private Handler mHandler = new Handler();

    public RecommendationTip(TipView tip, TipInterface next) {
        super(next);

        Log.d(TAG, "RecommendationTip, tip [" + tip + "]");

        this.mTipView = tip;
    }

    @Override
    protected void showTipContent(int delay) {
        Log.d(TAG, "showTipContent");

        // inProgress is cleared only in stop(), so after one post every later showTipContent
        // returns here until hide() runs, even though show(flags) still reports true.
        if (inProgress) { // reject more than show twice
            return;
        }
        inProgress = true;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // initView runs first so the listener, title and button are in place before show_
                // picks the content and calls mTipView.show().
                initView();
                show_();
            }
        };

        mHandler.postDelayed(runnable, delay);
    }

    @Override
    public void hide() {
        Log.d(TAG, "hide");
        // Closes the view and also cancels any pending delayed show, so a tip hidden during its
        // delay never appears.
        mTipView.forceClose();
        stop();
    }

    @Override
    public abstract boolean isShown();

    private void stop() {
        inProgress = false;
        // A null token removes every callback and message on this Handler, including the pending
        // initView/show_ runnable.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void close() {
        Log.d(TAG, "close");

        if (mTipView != null && mTipView.isShown()) {
            mTipView.close();
        } else {
            Log.e(TAG, "close, mTipView is null");
        }

        stop();
    }

    /* Concrete class should impl setting */
    protected abstract void initView();

    /* Concrete class should impl this method */
    protected abstract void show_();

    /**
     * All preference helpers use the file "bnr_hm_shared_preference" keyed by device ID, so all
     * subclasses share one set of keys per device.
     */
    protected void setPref(String deviceID, String pref, String val) {
        HostManagerInterface.getInstance().setPreferenceWithFilename(deviceID, "bnr_hm_shared_preference", pref, val);
    }

    protected void setPref(String deviceID, String pref, boolean val) {
        HostManagerInterface.getInstance().setPreferenceBooleanWithFilename(deviceID, "bnr_hm_shared_preference", pref, val);
    }

    protected boolean getPref(String deviceID, String pref) {
        return HostManagerInterface.getInstance().getPreBooleanWithFilename(deviceID, "bnr_hm_shared_preference", pref);
    }

    /**
     * Sends event "PM18" with tipStr as extra; the two-argument overload below also records an SA
     * log with "101" and saCode. Nothing is sent when mTipView is null.
     */
    protected void sendOnButtonClickLog(String tipStr) {
        if (mTipView != null) {
            HostManagerInterface.getInstance().PMlogging(TAG, "sendOnButtonClickLog : " + tipStr);
            new LoggerUtil.Builder(mTipView.getContext(), "PM18")
                    .setExtra(tipStr).buildAndSend();
        } else {
            Log.d(TAG, "sendOnButtonClickLog,Tips is null");
        }
    }

    protected void sendOnButtonClickLog(String tipStr, String saCode) {
        if (mTipView != null) {
            HostManagerInterface.getInstance().PMlogging(TAG, "sendOnButtonClickLog : " + tipStr);
            new LoggerUtil.Builder(mTipView.getContext(), "PM18")
                    .setExtra(tipStr).buildAndSend();
            SALogUtil.insertSALog("101", saCode);
        } else {
            Log.d(TAG, "sendOnButtonClickLog,Tips is null");
        }
    }

    /**
     * Cancel variants match the button-click ones but send event "PM19".
     */
    protected void sendCancelButtonClickLog(String tipStr, String saCode) {
        if (mTipView != null) {
            HostManagerInterface.getInstance().PMlogging(TAG, "sendCancelButtonClickLog : " + tipStr);
            new LoggerUtil.Builder(mTipView.getContext(), "PM19")
                    .setExtra(tipStr).buildAndSend();
            SALogUtil.insertSALog("101", saCode);
        } else {
            Log.d(TAG, "sendCancelButtonClickLog,Tips is null");
        }
    }

    protected void sendCancelButtonClickLog(String tipStr) {
        if (mTipView != null) {
            HostManagerInterface.getInstance().PMlogging(TAG, "sendCancelButtonClickLog : " + tipStr);
            new LoggerUtil.Builder(mTipView.getContext(), "PM19")
                    .setExtra(tipStr).buildAndSend();
        } else {
            Log.d(TAG, "sendCancelButtonClickLog,Tips is null");
        }
    }
}
