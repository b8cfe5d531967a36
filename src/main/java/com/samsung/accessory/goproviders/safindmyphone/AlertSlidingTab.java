package com.samsung.accessory.goproviders.safindmyphone;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;

/**
 * The alert slider that holds one AlertSlidingTabHandle: a touch on the handle grabs it, and dragging
 * it out to the target circle triggers. With touch exploration on, a tap on the handle triggers.
 */
public class AlertSlidingTab extends FrameLayout {
    private static final long VIBRATE_SHORT = 30;
    private static final long VIBRATE_LONG = 40;

    public interface OnTriggerListener {
        int NO_HANDLE = 0;
        int LEFT_HANDLE = 1;

        void onTrigger(View v, int whichHandle);

        void onGrabbedStateChange(View v, int grabbedState);
    }

    private final AlertSlidingTabHandle mHandle;
    private OnTriggerListener mOnTriggerListener;
    private boolean mIsTracking;
    private int mGrabbedState = OnTriggerListener.NO_HANDLE;

    /** coverType as AlertSlidingTabHandle takes it: 0 no cover, 1 and 3 an S View cover, 2 a clear cover. */
    public AlertSlidingTab(Context context, int coverType) {
        super(context);
        mHandle = new AlertSlidingTabHandle(context, this, OnTriggerListener.LEFT_HANDLE, coverType);
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        mOnTriggerListener = listener;
    }

    public boolean getSingTapMode() {
        AccessibilityManager manager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isTouchExplorationEnabled();
    }

    public void setIsTracking(boolean isTracking) {
        mIsTracking = isTracking;
    }

    public void dispatchTriggerEvent(int whichHandle) {
        vibrate(VIBRATE_LONG);
        if (mOnTriggerListener != null) {
            mOnTriggerListener.onTrigger(this, whichHandle);
        }
    }

    public void setGrabbedState(int newState) {
        if (newState != mGrabbedState) {
            mGrabbedState = newState;
            if (mOnTriggerListener != null) {
                mOnTriggerListener.onGrabbedStateChange(this, mGrabbedState);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        mHandle.makeLayout(getWidth());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean selected = mHandle.isHandleSelected(event.getX(), event.getY());
        if (!mIsTracking && !selected) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && selected) {
            vibrate(VIBRATE_SHORT);
            mIsTracking = true;
            setGrabbedState(OnTriggerListener.LEFT_HANDLE);
            mHandle.setState(AlertSlidingTabHandle.STATE_ACTIVE);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsTracking) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mHandle.processMoveEvent(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                mIsTracking = false;
                mHandle.setState(AlertSlidingTabHandle.STATE_NORMAL);
                setGrabbedState(OnTriggerListener.NO_HANDLE);
                break;
        }
        return true;
    }

    private void vibrate(long duration) {
        ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(duration);
    }
}
