/*
 * Wraps an existing tip chain in TipWrapper nodes that track the current tip and choose each tip's
 * delay. The constructor walks the original chain through getNext and relinks the wrappers. A
 * wrapper's setNext also points the real tip at the next wrapper, so a real tip that passes along
 * through doNextTip calls the wrapper's show. Each wrapper show first makes itself mCurrentTip
 * through the listener. The real tip then gets a long delay until some tip has shown and a short
 * delay after that.
 */
package com.samsung.android.gearfit2plugin.activity.tips.setting;

import android.util.Log;

import com.samsung.android.gearfit2plugin.activity.tips.BaseTip;
import com.samsung.android.gearfit2plugin.activity.tips.TipInterface;

public class TipsManager {
    private static final String TAG = TipsManager.class.getSimpleName();

    private TipInterface mRootTip;
    private TipInterface mCurrentTip;

    private boolean firstShown = false;

    public TipsManager(TipInterface tip) {
        TipWrapper c, p = null;

        // p.setNext relinks the previous real tip only; the current tip's getNext is still its
        // original link, so the walk follows the original chain.
        while (tip != null) {
            c = new TipWrapper(tip, mTipInterface);
            if (p == null) {
                mRootTip = c;
            } else {
                p.setNext(c);
            }

            p = c;
            tip = tip.getNext();
        }

        // A null starting tip leaves the manager empty: show and hide do nothing, and the priority
        // is -1.
        mCurrentTip = mRootTip;
    }

    public void show() {
        Log.d(TAG, "show");

        if (mCurrentTip != null) {
            mCurrentTip.show();
        }
    }

    public void hide() {
        Log.d(TAG, "hide");

        if (mCurrentTip != null) {
            mCurrentTip.hide();
        }

        // Clearing firstShown means the next show starts again with the long delay.
        firstShown = false;
    }

    /**
     * Hides the current tip and then rewinds to the head of the chain.
     */
    public void reset() {
        hide();
        mCurrentTip = mRootTip;
        firstShown = false;
    }

    public int getCurrentTipsPriority() {
        return (mCurrentTip != null) ? mCurrentTip.getPriority() : -1;
    }

    public TipInterface getCurrentTips() {
        return (mCurrentTip != null) ? mCurrentTip.getInstance() : null;
    }

    public boolean isShowingCurrentTips() {
        if (mCurrentTip != null) {
            Log.d(TAG, "CurrentTip : " + mCurrentTip.toString() + " , isShown : " + mCurrentTip.isShown());
            return mCurrentTip.isShown();
        }

        return false;
    }

    private class TipWrapper extends BaseTip {
        private final String TAG = TipWrapper.class.getSimpleName();

        TipInterface mTip;
        TipListener mListener;

        TipWrapper(TipInterface tip, TipListener listener) {
            super(null);
            mTip = tip;
            mListener = listener;
        }

        @Override
        public void setNext(TipInterface next) {
            mTip.setNext(next); // set next tip to real tip, then real tip control
            super.setNext(next);
        }

        @Override
        public boolean show() {
            Log.d(TAG, "show starts");

            if (mListener != null) {
                // The current tip changes before the real tip is tried, so after a pass the last
                // wrapper reached stays current, even if its tip showed nothing.
                mListener.onChanged(this);
            }

            // Example: the first tip to show gets SHOW_LONG_DELAY (2000 ms in BaseTip.getDelay);
            // once any show returned true, later tips get SHOW_SHORT_DELAY (500 ms). A tip that
            // fails recurses into the next wrapper before this call returns.
            boolean result = mTip.show(firstShown ? IFlags.SHOW_SHORT_DELAY : IFlags.SHOW_LONG_DELAY);
            Log.d(TAG, "show result [" + result + "] for tip [" + mTip +"]");
            if (result && !firstShown) {
                Log.d(TAG, "next tips must be non first");
                firstShown = result;
            }

            Log.d(TAG, "show ends");
            return result;
        }

        @Override
        public void hide() {
            mTip.hide();
        }

        @Override
        public int getPriority() {
            return mTip.getPriority();
        }

        @Override
        public TipInterface getInstance() {
            return mTip;
        }

        public boolean isShown() {
            return mTip.isShown();
        }
    }

    interface TipListener {
        void onChanged(TipInterface tip);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor creates the wrappers.
     */
    private TipListener mTipInterface = new TipListener() {
        public void onChanged(TipInterface tip) {
            Log.d(TAG, "onChanged, tip [" + tip +"]");
            mCurrentTip = tip;
        }
    };
}
