/*
 * Runs a chain of tips in which each tip either shows its own content after a delay or passes
 * control to the next tip. show(flags) asks canShow; if it is true, showTipContent gets a delay
 * taken from the flags, and otherwise doNextTip calls show() on the next link, which runs the same
 * test. Subclasses override canShow and showTipContent. With the defaults here, a tip never shows
 * and always passes along.
 */
package com.samsung.android.gearfit2plugin.activity.tips;

import android.util.Log;

public abstract class BaseTip implements TipInterface {
    private static final String TAG = BaseTip.class.getSimpleName();

    private TipInterface next;

    public BaseTip(TipInterface next) {
        this.next = next;
    }

    protected void doNextTip() {
        Log.d(TAG, "doNextTip starts");

        if (next != null) {
            next.show();
        } else {
            Log.e(TAG, "doNextTip, finished");
        }

        Log.d(TAG, "doNextTip ends");
    }

    @Override
    public boolean show(int flags) {
        Log.d(TAG, "show starts");

        boolean result = canShow();
        if (result) {
            showTipContent(getDelay(flags));
        } else {
            doNextTip();
        }

        Log.d(TAG, "show ends [" + result + "]");
        return result;
    }

    @Override
    public boolean show() {
        return show(IFlags.SHOW_LONG_DELAY);
    }

    @Override
    public void setNext(TipInterface next) {
        this.next = next;
    }

    @Override
    public TipInterface getNext() {
        return next;
    }

    /* Concrete class should impl this method */
    protected boolean canShow() {
        return false;
    }

    /* Concrete class should impl specified content show */
    protected void showTipContent(int delay) {
        Log.d(TAG, "showTipContent");
    }

    /**
     * Only the SHOW_LONG_DELAY bit is tested: flags 4 or 6 give 2000 ms, while 2 (short) or 0 give
     * 500 ms.
     */
    protected int getDelay(int flags) {
        int delay;
        if ((flags & IFlags.SHOW_LONG_DELAY) == IFlags.SHOW_LONG_DELAY) {
            delay = 2000;
        } else {
            delay = 500;
        }

        Log.d(TAG, "get Delay for flags [" + flags + "] is " + delay + " ms");
        return delay;
    }
}
