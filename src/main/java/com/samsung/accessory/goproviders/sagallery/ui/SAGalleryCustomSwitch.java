/*
 * Draws and drives a two-state switch from its own thumb and track drawables, except when both
 * SAGalleryAppFeatures checks (isOverLollipopVersion and isSamsungDevice) hold, in which case
 * almost every override hands straight to Switch. The drawables are picked from the enabled and
 * checked state, the US-model check and the locale language, and are reloaded on attach and on
 * each drawable-state change. onMeasure records the track and thumb sizes, onLayout turns them
 * into the switch rectangle and the thumb's resting offset, onTouchEvent moves that offset while
 * dragging, and onDraw paints from these shared fields. setChecked and the end of a drag both snap
 * the thumb to the end that matches the checked state.
 */
package com.samsung.accessory.goproviders.sagallery.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Switch;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryAppFeatures;

public class SAGalleryCustomSwitch extends Switch{

    private static final String TAG = SAGalleryCustomSwitch.class.getSimpleName();
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    /**
     * Touch state machine: IDLE ignores moves, DOWN means a press landed on the thumb but has not
     * yet moved past the touch slop, and DRAGGING means the thumb follows the finger until up or
     * cancel.
     */
    private static final int TOUCH_MODE_IDLE = 0;
    private static final int TOUCH_MODE_DOWN = 1;
    private static final int TOUCH_MODE_DRAGGING = 2;

    private Drawable mThumbDrawable;
    private Drawable mTrackDrawable;

    private int mThumbWidth; // Does not include padding

    /**
     * Track size taken in onMeasure from the track drawable's minimum width and intrinsic height;
     * onLayout uses it to size the switch rectangle.
     */
    private int mSwitchWidth;
    private int mSwitchHeight;

    /**
     * Switch rectangle in view coordinates, set by onLayout and read by hitThumb and onDraw; all
     * zero until the first layout.
     */
    private int mSwitchLeft;
    private int mSwitchTop;
    private int mSwitchRight;
    private int mSwitchBottom;

    /**
     * Holds one of the TOUCH_MODE_ constants and goes back to IDLE on up or cancel.
     */
    private int mTouchMode;
    private int mTouchSlop = 0;
    /**
     * Last touch point: set on a down that hits the thumb, reset when a drag starts, and mTouchX
     * advances on each move that changes the thumb position, so each move applies only the
     * distance since the last change.
     */
    private float mTouchX;
    private float mTouchY;
    /**
     * Records every event handled outside the platform path; cleared on up or cancel when no drag
     * was active, and read in stopDrag to measure release speed.
     */
    private final VelocityTracker mVelocityTracker = VelocityTracker.obtain();
    private int mMinFlingVelocity = 0;
    /**
     * Thumb offset in pixels from the inner left edge of the track, kept between 0 and
     * getThumbScrollRange(); in left-to-right layout 0 is off and the full range is on, in
     * right-to-left the reverse.
     */
    private float mThumbPosition;
    /**
     * Scratch rectangle shared by hitThumb, onDraw and getThumbScrollRange for drawable padding,
     * so its contents are valid only right after the getPadding call that fills it.
     */
    private final Rect mTempRect = new Rect();

    /**
     * On-state thumb image chosen in the constructor; onDraw reads its bitmap size for a canvas
     * translation.
     */
    BitmapDrawable mBdOn;
    Bitmap mBitOn;
    /**
     * Extra gap added to the compound padding on the side where the switch sits whenever the text
     * is non-empty; the constructor sets it to zero.
     */
    private int mSwitchPadding;


    /**
     * Loads the on-state thumb bitmap and the touch thresholds; on the platform path it returns
     * right after super, leaving these fields at their defaults.
     */
    @SuppressWarnings("deprecation")
    public SAGalleryCustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (SAGalleryAppFeatures.isOverLollipopVersion() && SAGalleryAppFeatures.isSamsungDevice()) {
            return;
        }

        Resources res = getResources();
        String language = getResources().getConfiguration().locale.getLanguage();
        // US models with English as the locale language get the delta-style on image; every other
        // case gets the standard one.
        if(SAGalleryAppFeatures.isUSModel()) {
            Log.i(TAG,"US Model.. language = "+language);
            if("en".equals(language)) {
                mBdOn = (BitmapDrawable) res.getDrawable(R.drawable.winset_switch_delta_on_normal);
            }
            else {
                mBdOn = (BitmapDrawable) res.getDrawable(R.drawable.winset_switch_on_normal);
            }
        }
        else  {
            Log.i(TAG,"None-US,None-Korea Model.. language = "+language);
            mBdOn = (BitmapDrawable) res.getDrawable(R.drawable.winset_switch_on_normal);
        }

        /**
         * Padding applied into switch bitmap. The text is placed within  this padding.
         */
        mSwitchPadding = 0;
        // The casts above require these resources to be bitmap drawables; the bitmap is kept for
        // onDraw's centring arithmetic.
        mBitOn = mBdOn.getBitmap();

        ViewConfiguration config = ViewConfiguration.get(context);
        // Touch slop is how far in pixels a press must move before it becomes a drag, and it also
        // widens the thumb hit area; the minimum fling velocity decides in stopDrag whether
        // release speed or thumb position picks the new state.
        mTouchSlop = config.getScaledTouchSlop();
        mMinFlingVelocity = config.getScaledMinimumFlingVelocity();

        // refreshDrawableState runs drawableStateChanged, which loads the thumb and track for the
        // current state, and setChecked then places the thumb; no measure has run yet, so the
        // scroll range is computed from zero sizes here and onLayout places the thumb again once
        // sizes are known.
        refreshDrawableState();
        setChecked(isChecked());
    }

    /**
     * Loads thumb and track resources for the current enabled and checked state with the same
     * choice table as drawableStateChanged, reading the locale language afresh at attach time.
     */
    @Override
    public void onAttachedToWindow()
    {
        Log.i(TAG,"onAttachedToWindow()");
        super.onAttachedToWindow();

        if (SAGalleryAppFeatures.isOverLollipopVersion() && SAGalleryAppFeatures.isSamsungDevice()) {
            return;
        }

        String language = getResources().getConfiguration().locale.getLanguage();

        if(SAGalleryAppFeatures.isUSModel()) {// for US Model
            Log.i(TAG,"US Model.. language = "+language);
            if("en".equals(language)) {  // for delta switch (on,off)
                if (isEnabled()) {
                    if(isChecked()) {  // if checked
                        setThumbResource(R.drawable.winset_switch_delta_on_normal);
                        setTrackResource(R.drawable.winset_switch_track_on_normal);
                    }
                    else {  // if unchecked
                        setThumbResource(R.drawable.winset_switch_delta_off_normal);
                        setTrackResource(R.drawable.winset_switch_track_off_normal);
                    }
                }
                else {
                    // Disabled delta thumbs keep separate on and off images, while the track uses
                    // one disabled image for both states.
                    if(isChecked()) {
                        setThumbResource(R.drawable.winset_switch_delta_on_disabled);
                    }
                    else {
                        setThumbResource(R.drawable.winset_switch_delta_off_disabled);
                    }
                    setTrackResource(R.drawable.winset_switch_track_disabled);
                }
            }
            else {
                if (isEnabled()) {
                    if(isChecked()) {  // if checked
                        setThumbResource(R.drawable.winset_switch_on_normal);
                        setTrackResource(R.drawable.winset_switch_track_on_normal);
                    }
                    else {  // if unchecked
                        setThumbResource(R.drawable.winset_switch_off_normal);
                        setTrackResource(R.drawable.winset_switch_track_off_normal);
                    }
                }
                else {
                    // The standard style uses one disabled thumb image whether checked or not.
                    setThumbResource(R.drawable.winset_switch_disabled);
                    setTrackResource(R.drawable.winset_switch_track_disabled);
                }
            }
        }
        else { // for NON-US Model
            if (isEnabled()) {
                if(isChecked()) {  // if checked

                    setThumbResource(R.drawable.winset_switch_on_normal);
                    setTrackResource(R.drawable.winset_switch_track_on_normal);
                }
                else {  // if unchecked
                    setThumbResource(R.drawable.winset_switch_off_normal);
                    setTrackResource(R.drawable.winset_switch_track_off_normal);
                }
            }
            else {
                setThumbResource(R.drawable.winset_switch_disabled);
                setTrackResource(R.drawable.winset_switch_track_disabled);
            }
        }

    }

    /**
     * Outside the platform path the drawable is kept only in mTrackDrawable and not handed to
     * Switch; requestLayout makes onMeasure read its size again.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void setTrackDrawable(Drawable track) {

        Log.i(TAG,"setTrackDrawable()");
        if (SAGalleryAppFeatures.isOverLollipopVersion() && SAGalleryAppFeatures.isSamsungDevice()) {
            super.setTrackDrawable(track);
            return;
        }

        mTrackDrawable = track;
        requestLayout();
    }

    @Override
    public void setTrackResource(int resId) {
        Log.i(TAG,"setTrackResource()");

        if (SAGalleryAppFeatures.isOverLollipopVersion() && SAGalleryAppFeatures.isSamsungDevice()) {
            super.setTrackResource(resId);
            return;
        }

        // Goes through the overridden setTrackDrawable, so the drawable lands in mTrackDrawable
        // rather than in Switch.
        setTrackDrawable(getContext().getResources().getDrawable(resId));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setThumbDrawable(Drawable thumb) {
        // Outside the platform path the thumb is kept only in mThumbDrawable, and requestLayout
        // makes onMeasure pick up its new width.
        Log.i(TAG,"setThumbDrawable()");
        if (SAGalleryAppFeatures.isOverLollipopVersion() && SAGalleryAppFeatures.isSamsungDevice()) {
            super.setThumbDrawable(thumb);
            return;
        }
        mThumbDrawable = thumb;

        requestLayout();
    }

    @Override
    public void setThumbResource(int resId) {
        Log.i(TAG,"setThumbResource()");

        if (SAGalleryAppFeatures.isOverLollipopVersion() && SAGalleryAppFeatures.isSamsungDevice()) {
            super.setThumbResource(resId);
            return;
        }

        setThumbDrawable(getContext().getResources().getDrawable(resId));
    }

    /**
     * Until both drawables are set the superclass measures alone; otherwise it records the track's
     * minimum width and intrinsic height and the thumb's minimum width, lets Switch measure, then
     * raises the height to at least the track height, so a track 40 px high in a view measured at
     * 32 px ends up 40 px high while the width keeps its state bits.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.i(TAG,"onMeasure()");

        if (SAGalleryAppFeatures.isOverLollipopVersion() && SAGalleryAppFeatures.isSamsungDevice()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int measuredHeight = 0;
        if (mTrackDrawable == null || mThumbDrawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int switchWidth = mTrackDrawable.getMinimumWidth();
        int switchHeight = mTrackDrawable.getIntrinsicHeight();

        mThumbWidth = mThumbDrawable.getMinimumWidth();
        measuredHeight = switchHeight;

        mSwitchWidth = switchWidth;
        mSwitchHeight = switchHeight;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int measuredHeightAndState = getMeasuredHeight();
        if (measuredHeightAndState < measuredHeight) {
            setMeasuredDimension(getMeasuredWidthAndState(), measuredHeight);
        }
    }

    /**
     * Tests whether a touch lands on the thumb using the last layout's rectangle and the current
     * mThumbPosition; the box spans the thumb width plus its drawable padding and is widened by
     * the touch slop. With mSwitchLeft 200, position 30, slop 8, thumb width 40 and padding 4 on
     * each side, thumbLeft is 222, thumbRight 270, and x must lie between 222 and 278.
     */
    private boolean hitThumb(float x, float y) {

        Log.i(TAG,"hitThumb()");

        // Without a thumb drawable no press can start a drag, so the event falls through to
        // Switch.
        if(mThumbDrawable == null) {
            return false;
        }
        mThumbDrawable.getPadding(mTempRect);

        // Thumb bounds, widened by the touch slop
        final int thumbTop = mSwitchTop;
        final int thumbLeft = mSwitchLeft + (int) (mThumbPosition + 0.5f)  - mTouchSlop;
        final int thumbRight = thumbLeft + mThumbWidth + mTempRect.left + mTempRect.right;
        final int thumbBottom = mSwitchBottom + mTouchSlop;

        return x > thumbLeft && x < thumbRight + mTouchSlop && y > thumbTop - mTouchSlop && y < thumbBottom;
    }

    /**
     * Only moves during a drag and the up or cancel that ends one are consumed here; every other
     * event also reaches super.onTouchEvent, so taps keep the platform click behaviour.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (SAGalleryAppFeatures.isOverLollipopVersion() && SAGalleryAppFeatures.isSamsungDevice()) {
            return super.onTouchEvent(ev);
        }

        // Every event is recorded, including ones off the thumb, so the tracker holds the whole
        // gesture when stopDrag reads it.
        mVelocityTracker.addMovement(ev);

        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                // A press on a disabled switch or away from the thumb leaves the mode IDLE, so the
                // following moves are passed on untouched.
                if (isEnabled() && hitThumb(x, y)) {
                    mTouchMode = TOUCH_MODE_DOWN;
                    mTouchX = x;
                    mTouchY = y;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                switch (mTouchMode) {
                    case TOUCH_MODE_IDLE:
                        // Didn't target the thumb, treat normally.
                        break;

                    case TOUCH_MODE_DOWN: {
                        final float x = ev.getX();
                        final float y = ev.getY();
                        // Moving more than the slop on either axis starts the drag; the parent is
                        // told not to intercept so a scrolling container cannot take the gesture,
                        // and the touch point is reset so the thumb does not jump by the slop
                        // distance.
                        if (Math.abs(x - mTouchX) > mTouchSlop || Math.abs(y - mTouchY) > mTouchSlop) {
                            mTouchMode = TOUCH_MODE_DRAGGING;
                            getParent().requestDisallowInterceptTouchEvent(true);
                            mTouchX = x;
                            mTouchY = y;
                            return true;
                        }
                        break;
                    }
                    case TOUCH_MODE_DRAGGING: {
                        final float x = ev.getX();
                        final float dx = x - mTouchX;
                        // Clamps the moved position to the track: with range 60, position 55 and
                        // dx 12, 67 is cut to 60. The touch point only advances when the position
                        // changed, so a finger that overshoots an end must come back past that
                        // point before the thumb moves again.
                        final float newPos = Math.max(0, Math.min(mThumbPosition + dx, getThumbScrollRange()));
                        if (newPos != mThumbPosition) {
                            mThumbPosition = newPos;
                            mTouchX = x;
                            invalidate();
                        }
                        // Drag moves are consumed and never reach Switch.
                        return true;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A drag's end is handled entirely by stopDrag; otherwise the mode is reset and
                // the tracker cleared before Switch sees the event, so a tap still toggles through
                // the superclass.
                if (mTouchMode == TOUCH_MODE_DRAGGING) {
                    stopDrag(ev);

                    return true;
                }
                mTouchMode = TOUCH_MODE_IDLE;
                mVelocityTracker.clear();
                break;
            }
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Sends Switch a copy of the event turned into ACTION_CANCEL so the finished drag is not also
     * taken as a click that would toggle the state again; the copy is recycled once handled.
     */
    private void cancelSuperTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * Chooses the final state when a drag ends: a fast release decides by direction, a slow one by
     * where the thumb stopped, and a cancel or a switch disabled mid-drag returns the thumb to the
     * current state.
     */
    private void stopDrag(MotionEvent ev) {
        mTouchMode = TOUCH_MODE_IDLE;

        // Commit the change if the event is up and not canceled and the switch
        // has not been disabled during the drag.
        final boolean commitChange = ev.getAction() == MotionEvent.ACTION_UP && isEnabled();

        cancelSuperTouch(ev);

        if (commitChange) {
            boolean newState;
            // Velocity is in pixels per second; above the minimum fling speed, a rightward fling
            // means on in left-to-right layout and a leftward one means on in right-to-left, so
            // with a threshold of 50 a release at -300 px/s in left-to-right gives off.
            mVelocityTracker.computeCurrentVelocity(1000);
            final float xVel = mVelocityTracker.getXVelocity();
            if (Math.abs(xVel) > mMinFlingVelocity) {
                if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                    newState = xVel < 0;
                } else {
                    newState = xVel > 0;
                }
            } else {
                newState = getTargetCheckedState();
            }
            animateThumbToCheckedState(newState);
        } else {
            animateThumbToCheckedState(isChecked());
        }
    }

    /**
     * Sets the state immediately with no animation; setChecked then moves the thumb to the
     * matching end.
     */
    private void animateThumbToCheckedState(boolean newCheckedState) {
        setChecked(newCheckedState);
    }

    /**
     * With range 60 the halfway mark is 30: in left-to-right a thumb at 30 or more gives on, in
     * right-to-left 30 or less gives on.
     */
    private boolean getTargetCheckedState() {
        final float max = getThumbScrollRange();
        final int direction = getLayoutDirection();
        if (direction == LAYOUT_DIRECTION_RTL) {
            return mThumbPosition <= max / 2;
        } else {
            return mThumbPosition >= max / 2;
        }
    }

    /**
     * Places the thumb at the end that stands for the state: left-to-right uses the full range for
     * on and 0 for off, right-to-left the reverse.
     */
    private void setThumbPosition(boolean isChecked) {
        final int direction = getLayoutDirection();
        if (direction == LAYOUT_DIRECTION_RTL) {
            mThumbPosition = isChecked ? 0 : getThumbScrollRange();
        } else {
            mThumbPosition = isChecked ? getThumbScrollRange() : 0;
        }
    }

    /**
     * After the superclass stores the state, the thumb is snapped to the matching end and redrawn,
     * reading isChecked() so the position follows the state actually stored.
     */
    @Override
    public void setChecked(boolean checked) {

        if (SAGalleryAppFeatures.isOverLollipopVersion() && SAGalleryAppFeatures.isSamsungDevice()) {
            super.setChecked(checked);
            return;
        }
        super.setChecked(checked);
        setThumbPosition(isChecked());
        invalidate();
    }

    /**
     * Computes the switch rectangle from padding, gravity and the track size measured in
     * onMeasure, and re-places the thumb now that the scroll range can be computed.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (SAGalleryAppFeatures.isOverLollipopVersion() && SAGalleryAppFeatures.isSamsungDevice()) {
            return;
        }

        setThumbPosition(isChecked());
        int switchRight;
        int switchLeft;

        // In right-to-left the switch sits against the left padding edge, otherwise against the
        // right one.
        if(getLayoutDirection() == LAYOUT_DIRECTION_RTL) { // if device's mode is right to left mode
            switchLeft = getPaddingLeft();
            switchRight = switchLeft + mSwitchWidth;
        }
        else {
            switchRight = getWidth() - getPaddingRight();
            switchLeft = switchRight - mSwitchWidth;
        }

        final int gravity = getGravity();
        final int switchTop;
        final int switchBottom;

        // Any vertical gravity other than center or bottom is treated as top. Centred example:
        // padding top and bottom 10, height 100, switch height 40 gives top (10 + 100 - 10) / 2 -
        // 20 = 30 and bottom 70.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            default:
            case Gravity.TOP:
                switchTop = getPaddingTop();
                switchBottom = switchTop + mSwitchHeight;
                break;

            case Gravity.CENTER_VERTICAL:
                switchTop = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2 -mSwitchHeight / 2;
                switchBottom = switchTop + mSwitchHeight;
                break;

            case Gravity.BOTTOM:
                switchBottom = getHeight() - getPaddingBottom();
                switchTop = switchBottom - mSwitchHeight;
                break;
        }

        mSwitchLeft = switchLeft;
        mSwitchTop = switchTop;
        mSwitchBottom = switchBottom;
        mSwitchRight = switchRight;
    }

    /**
     * On this path only the track and thumb are drawn here; super.onDraw is not called.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (SAGalleryAppFeatures.isOverLollipopVersion() && SAGalleryAppFeatures.isSamsungDevice()) {
            super.onDraw(canvas);
            return;
        }

        if (mTrackDrawable != null && mThumbDrawable != null) {

            final int switchLeft = mSwitchLeft;
            final int switchTop = mSwitchTop;
            final int switchRight = mSwitchRight;
            final int switchBottom = mSwitchBottom;

            mTrackDrawable.setBounds(switchLeft, switchTop, switchRight, switchBottom);
            mTrackDrawable.draw(canvas);

            canvas.save();

            // The clip keeps the thumb inside the track's horizontal inner area, between its left
            // and right padding, at full height.
            mTrackDrawable.getPadding(mTempRect);
            int switchInnerLeft = switchLeft + mTempRect.left;
            int switchInnerTop = switchTop;
            int switchInnerRight = switchRight - mTempRect.right;
            int switchInnerBottom = switchBottom;
            canvas.clipRect(switchInnerLeft, switchInnerTop, switchInnerRight,
                    switchInnerBottom);

            mThumbDrawable.getPadding(mTempRect);
            // Rounds the position to the nearest pixel as hitThumb does; the thumb's own padding
            // extends its bounds past its visible width, so with inner left 105, position 30,
            // thumb width 40 and padding 6 per side the bounds run from 129 to 181.
            final int thumbPos = (int) (mThumbPosition + 0.5f);
            int thumbLeft = switchInnerLeft - mTempRect.left + thumbPos;
            int thumbRight = switchInnerLeft + thumbPos + mThumbWidth + mTempRect.right;

            mThumbDrawable.setBounds(thumbLeft, switchTop, thumbRight, switchBottom);
            mThumbDrawable.draw(canvas);

            Rect padding = new Rect();
            mThumbDrawable.getPadding(padding);

            canvas.translate((thumbLeft + thumbRight)/2 - mBitOn.getWidth()/2 ,
                    (switchTop + padding.top + switchBottom - padding.bottom)/2 - mBitOn.getHeight()/2);
            canvas.restore();
        }
    }

    /**
     * In right-to-left the switch sits on the left, so mSwitchPadding is added there when there is
     * text; left-to-right returns the superclass value unchanged.
     */
    @Override
    public int getCompoundPaddingLeft() {

        if (SAGalleryAppFeatures.isOverLollipopVersion() && SAGalleryAppFeatures.isSamsungDevice()) {
            return super.getCompoundPaddingLeft();
        }

        if(getLayoutDirection() != LAYOUT_DIRECTION_RTL) // if not RTL mode, it doesn't apply
            return super.getCompoundPaddingLeft();

        int padding = super.getCompoundPaddingLeft();
        if (!TextUtils.isEmpty(getText())) {
            padding += mSwitchPadding;
        }

        return padding;
    }

    /**
     * Mirror of getCompoundPaddingLeft: in left-to-right the switch sits on the right, so the gap
     * is added on this side when text is present.
     */
    @Override
    public int getCompoundPaddingRight() {

        if (SAGalleryAppFeatures.isOverLollipopVersion() && SAGalleryAppFeatures.isSamsungDevice()) {
            return super.getCompoundPaddingRight();
        }

        if(getLayoutDirection() == LAYOUT_DIRECTION_RTL) // if device's mode is right to left mode, it doesn't apply
            return super.getCompoundPaddingRight();

        int padding = super.getCompoundPaddingRight();
        if (!TextUtils.isEmpty(getText())) {
            padding += mSwitchPadding;
        }

        return padding;
    }

    /**
     * Distance the thumb can travel: track width minus thumb width minus the track's horizontal
     * padding, for example 100 - 40 - 5 - 5 = 50. With no track drawable it is 0, pinning the
     * thumb at the start.
     */
    private int getThumbScrollRange() {

        if (mTrackDrawable == null) {
            return 0;
        }

        final Rect padding = mTempRect;
        mTrackDrawable.getPadding(padding);
        return mSwitchWidth - mThumbWidth - padding.left - padding.right;
    }

    /**
     * Reserves one extra slot so state_checked can be merged in when checked, letting state-list
     * drawables choose their checked images.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if (SAGalleryAppFeatures.isOverLollipopVersion() && SAGalleryAppFeatures.isSamsungDevice()) {
            return super.onCreateDrawableState(extraSpace);
        }

        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        return drawableState;
    }

    /**
     * Pushes the new state to the current thumb and track, then loads fresh resources chosen by
     * enabled, checked, US model and language as in onAttachedToWindow, and redraws; each load
     * goes through the custom setters, which request a layout.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void drawableStateChanged() {

        Log.i(TAG,"drawableStateChanged()");
        super.drawableStateChanged();

        if (SAGalleryAppFeatures.isOverLollipopVersion() && SAGalleryAppFeatures.isSamsungDevice()) {
            return;
        }

        final int[] state = getDrawableState();

        Drawable drawable = mThumbDrawable;
        if (drawable != null) {
            drawable.setState(state);
        }

        drawable = mTrackDrawable;
        if (drawable != null) {
            drawable.setState(state);
        }

        String language = getResources().getConfiguration().locale.getLanguage();
        Log.i(TAG,"language = " + language);

        if(SAGalleryAppFeatures.isUSModel()) {// for US Model
            Log.i(TAG,"US Model.. language = "+language);
            if("en".equals(language)) {  // for delta switch (on,off)
                if (isEnabled()) {
                    if(isChecked()) {  // if checked
                        setThumbResource(R.drawable.winset_switch_delta_on_normal);
                        setTrackResource(R.drawable.winset_switch_track_on_normal);
                    }
                    else {  // if unchecked
                        setThumbResource(R.drawable.winset_switch_delta_off_normal);
                        setTrackResource(R.drawable.winset_switch_track_off_normal);
                    }
                }
                else {
                    if(isChecked()) {
                        setThumbResource(R.drawable.winset_switch_delta_on_disabled);
                    }
                    else {
                        setThumbResource(R.drawable.winset_switch_delta_off_disabled);
                    }
                    setTrackResource(R.drawable.winset_switch_track_disabled);
                }
            }
            else {
                if (isEnabled()) {
                    if(isChecked()) {  // if checked
                        setThumbResource(R.drawable.winset_switch_on_normal);
                        setTrackResource(R.drawable.winset_switch_track_on_normal);
                    }
                    else {  // if unchecked
                        setThumbResource(R.drawable.winset_switch_off_normal);
                        setTrackResource(R.drawable.winset_switch_track_off_normal);
                    }
                }
                else {
                    setThumbResource(R.drawable.winset_switch_disabled);
                    setTrackResource(R.drawable.winset_switch_track_disabled);
                }
            }
        }
        else { // for NON-US Model

            if (isEnabled()) {
                if(isChecked()) {  // if checked

                    setThumbResource(R.drawable.winset_switch_on_normal);
                    setTrackResource(R.drawable.winset_switch_track_on_normal);
                }
                else {  // if unchecked
                    setThumbResource(R.drawable.winset_switch_off_normal);
                    setTrackResource(R.drawable.winset_switch_track_off_normal);
                }
            }
            else {
                setThumbResource(R.drawable.winset_switch_disabled);
                setTrackResource(R.drawable.winset_switch_track_disabled);
            }
        }
        invalidate();
    }

    /**
     * Accepts the thumb and track as this view's own drawables so their invalidations are
     * honoured.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        if (SAGalleryAppFeatures.isOverLollipopVersion() && SAGalleryAppFeatures.isSamsungDevice()) {
            super.verifyDrawable(who);
        }
        return super.verifyDrawable(who) || who == mThumbDrawable || who == mTrackDrawable;
    }

    /**
     * Ends any running state-change animation on the thumb and track so they show their final
     * state at once.
     */
    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();

        if (SAGalleryAppFeatures.isOverLollipopVersion() && SAGalleryAppFeatures.isSamsungDevice()) {
            return;
        }

        if (mThumbDrawable != null) {
            mThumbDrawable.jumpToCurrentState();
        }

        if (mTrackDrawable != null) {
            mTrackDrawable.jumpToCurrentState();
        }
    }
}
