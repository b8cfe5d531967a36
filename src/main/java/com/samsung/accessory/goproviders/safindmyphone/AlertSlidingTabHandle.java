/*
 * Implements one draggable handle of a sliding-tab alert as a FrameLayout that inflates its own
 * layout, sizes itself from the screen or cover type, and adds itself to the owning
 * AlertSlidingTab. A Handler loop reposts START_WAVE to replay fade-and-slide arrow animations
 * until the view is hidden, disabled or stopped. The parent drives it through setState and feeds
 * drag positions to processMoveEvent. processMoveEvent turns the distance from the handle's window
 * center into a ratio of a diameter-based radius; that ratio scales the moving circle, hides the
 * arrows, and at 0.95 fires the parent's trigger. Once STATE_STOP clears mLeftHandler, arrow waves
 * never start again.
 */
package com.samsung.accessory.goproviders.safindmyphone;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.samsung.accessory.goproviders.R;

public class AlertSlidingTabHandle extends FrameLayout {

    private static final String TAG = "AlertSlidingTab:Handle";

    /**
     * Matches the four ObjectAnimators that animateForArrowContainer builds for each arrow: fade
     * in, slide, fade out, snap back.
     */
    private static final int ANIMATION_COUNT = 4;
    private static final int START_WAVE = 100;
    private static final int STOP_THREAD = 101;
    /**
     * Interval in milliseconds between START_WAVE replays, so each arrow wave starts 1300 ms after
     * the previous one began.
     */
    private static final int REPEAT_ARROW_ANIMATION_DELAY = 1300;
    public static final String SVIEW_COVER_ALERT = "sview_cover_alert";
    public static final String SVIEW_MINI_COVER_ALERT = "sview_mini_cover_alert";
    public static final String CELAR_COVER_ALERT = "clear_cover_alert";

    /**
     * Handle states passed to setState; STATE_STOP permanently ends the arrow loop by nulling
     * mLeftHandler.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_INACTIVE = 2;
    public static final int STATE_STOP = 3;
    private static final int RESET_DURATION = 200;
    private static final int MAKE_TARGET_DURATION = 300;

    private Context mContext = null;
    private AlertSlidingTab mParent = null;

    // containing objects
    private ImageView mTab = null;
    private LinearLayout mLeftArrowContainer = null;
    private ImageView mLeftArrowImageViewList = null;

    // target
    private ImageView mTabCircle = null;
    private ImageView mTargetCircle = null;

    // Arrow animation instance and thread object
    private AnimatorSet mLeftArrowAnimatorSet = null;
    private AnimatorSet mRightArrowAnimatorSet = null;

    /**
     * Value 1 selects the in-layout right arrow with a spacer in makeArrowViews and re-applies the
     * cancel image in showTarget and reset; other values get a detached right ImageView.
     */
    private int mHandleType = 0;
    /**
     * Subtracted from the computed center Y in both hit tests; isHandleSelected sets it to 0
     * before each selection check.
     */
    private int mTopOffset = 0;
    private int mCurrentState;
    private final int mLeftArrowRes = R.drawable.alarm_cancel_arrow;
    private Bitmap mArrowLeftImage;
    private Bitmap mArrowRightImage;
    private ImageView mRightArrowImageViewList;
    private LinearLayout mRightArrowContainer;

    /**
     * 0 is the default; 1 and 3 use a fixed 202 dp diameter, a half-screen layout and the cover
     * top margin; 2 and 3 swap the circle drawables; any nonzero value widens the proximity radius
     * to diameter / 2.
     */
    private int mCoverType = 0;
    /**
     * Scale for every hit test and proximity ratio; for example a 1080x1920 screen gives min(1080,
     * 1920) * 4 / 5 = 864 px.
     */
    private int diameter;

    /**
     * With this constructor mCoverType stays 0 and setEnable is not called, so the enabling fade
     * and the first arrow wave wait for a later state change or visibility event.
     */
    public AlertSlidingTabHandle(Context context, AlertSlidingTab parent, int handleType) {
        super(context);
        mContext = context;

        mParent = parent;
        mHandleType = handleType;
        init();
    }

    public AlertSlidingTabHandle(Context context, AlertSlidingTab parent, int handleType, int coverType) {
        super(context);
        mContext = context;
        mParent = parent;
        mHandleType = handleType;
        mCoverType = coverType;
        init();
        // Runs after init so mTab and the arrow containers exist when the brightening fade starts
        // and showArrow queues the first wave.
        setEnable();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // VISIBLE starts the wave at once and INVISIBLE cancels pending waves; GONE falls to
        // default and leaves the loop as it is.
        switch (visibility) {
            case VISIBLE:
                Log.d(TAG, "mContainer View.VISIBLE");
                showArrow(false);
                break;
            case INVISIBLE:
                Log.d(TAG, "mContainer View.INVISIBLE");
                hideArrow();
                break;
            default:
                Log.d(TAG, "mContainer default");
                break;
        }
    }

    private void init() {
        Log.d(TAG, "Handle - init()");
        LayoutInflater.from(mContext).inflate(R.layout.alert_sliding_tab, this, true);
        mCurrentState = STATE_NORMAL;

        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        diameter = (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)) * 4 / 5;
        // Square layout of diameter plus 18 percent; with diameter 864 that is 864 + 7776 / 50 =
        // 864 + 155 = 1019 px per side.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(diameter + (diameter * 9 / 50), diameter + (diameter * 9 / 50));
        // Cover types 1 and 3 replace both the diameter and the layout size, so the proximity
        // radius later uses the 202 dp value.
        if (mCoverType == 1 ||
            mCoverType == 3) {
            diameter = dpToPixel(202);
            params = new FrameLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.heightPixels / 2);

        }
        // Set after the cover branch so either LayoutParams instance gets bottom gravity.
        params.gravity = Gravity.BOTTOM;

        mTab = (ImageView) findViewById(R.id.handleImageView);
        mTabCircle = (ImageView) findViewById(R.id.movingCircle);
        mTargetCircle = (ImageView) findViewById(R.id.targetCircle);

        /*Setting background images*/
        mTab.setImageResource(R.drawable.gearmanager_alert_cancel_btn);
        mTabCircle.setImageResource(R.drawable.alert_sliding_tab_left_mask_press);
        mTargetCircle.setImageResource(R.drawable.alert_sliding_tab_bg_press);
        if ( mCoverType == 2){
            mTargetCircle.setImageResource(R.drawable.alert_sliding_tab_bg_press_clear_cover);
            mTabCircle.setImageResource(R.drawable.alert_sliding_tab_left_mask_press_sview_cover);
        }else if(mCoverType == 3){
            mTargetCircle.setImageResource(R.drawable.alert_sliding_tab_bg_press_sview_cover);
            mTabCircle.setImageResource(R.drawable.alert_sliding_tab_left_mask_press_sview_cover);
        }
        /*making alarm type left, right arrow*/
        makeAlarmLeftArrowViews(this, diameter);
        makeArrowViews(this, diameter);
        // Both circles start hidden; showTarget reveals them when the handle becomes active.
        mTargetCircle.setVisibility(View.INVISIBLE);
        mTabCircle.setVisibility(View.INVISIBLE);
        setLayoutParams(params);

        // The handle attaches itself to the parent, so callers only construct it.
        mParent.addView(this);
    }

    private void makeAlarmLeftArrowViews(FrameLayout parent, int diameter) {
        Log.d(TAG, "makeAlarmLeftArrowViews");

        mLeftArrowContainer = (LinearLayout) findViewById(R.id.leftArrowContainer);
        // Decodes the arrow drawable into mArrowRightImage; a preScale of -1 on X then makes a
        // horizontally mirrored copy for the left container.
        mArrowRightImage = BitmapFactory.decodeResource(getResources(), mLeftArrowRes);

        Matrix mSouvenirMatrix = new Matrix();
        mSouvenirMatrix.preScale(-1.0f, 1.0f);

        mArrowLeftImage = Bitmap.createBitmap(mArrowRightImage, 0, 0, mArrowRightImage.getWidth(),
                mArrowRightImage.getHeight(), mSouvenirMatrix, false);

        mLeftArrowImageViewList = (ImageView) findViewById(R.id.leftArrow1);
        if (mLeftArrowImageViewList != null) {
            mLeftArrowImageViewList.setImageBitmap(mArrowLeftImage);
        }
    }


    private void makeArrowViews(FrameLayout parent, int diameter) {
        Log.d(TAG, "makeArrowViews diameter " + diameter);
        mRightArrowContainer = (LinearLayout) findViewById(R.id.rightArrowContainer);

        // Only type 1 re-decodes the bitmap, puts a 4x25 px spacer with weight 0 into the right
        // container, then fills rightArrow1; other types build an ImageView that is never added to
        // a container.
        if (mHandleType == 1) {
            mArrowRightImage = BitmapFactory.decodeResource(getResources(), mLeftArrowRes);
        }
        if (mHandleType == 1) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(4, 25, 0);
            View view = new View(mContext);
            mRightArrowContainer.addView(view, layoutParams);

            mRightArrowImageViewList = (ImageView) findViewById(R.id.rightArrow1);
            if (mRightArrowImageViewList != null) {
                mRightArrowImageViewList.setImageBitmap(mArrowRightImage);
            }
        } else {
            mRightArrowImageViewList = new ImageView(mContext);
            mRightArrowImageViewList.setImageBitmap(mArrowLeftImage);
        }
    }

    private void showArrow(boolean isDelayReq) {
        Log.d(TAG, "showArrow() isDelayReq = " + isDelayReq);

        // The right container is used without a null check, so it must have been found in the
        // inflated layout.
        if (mLeftArrowContainer != null) {
            Log.d(TAG, "if (mLeftArrowContainer != null) {");
            mLeftArrowContainer.setVisibility(View.VISIBLE);
        }
        mRightArrowContainer.setVisibility(View.VISIBLE);

        // The hasMessages check keeps a single self-reposting loop; without it every call would
        // start another wave chain. A null handler after STATE_STOP means no waves start.
        if (mLeftHandler != null && !mLeftHandler.hasMessages(START_WAVE)) {
            Log.d(TAG, "if (mLeftHandler != null && !mLeftHandler.hasMessages(START_WAVE)) {");
            if (isDelayReq) {
                // The one-second delay is used after reset, so arrows return only after the 300 ms
                // shrink of the circles.
                mLeftHandler.sendEmptyMessageDelayed(START_WAVE, 1000);
            } else {
                mLeftHandler.sendEmptyMessage(START_WAVE);
            }
        }
    }

    private void hideArrow() {
        if (mLeftHandler != null) {
            // Removing START_WAVE breaks the repost chain in handleMessage, which stops the loop
            // until showArrow posts again.
            mLeftHandler.removeMessages(START_WAVE);
        }

        if (mLeftArrowContainer != null) {
            mLeftArrowContainer.setVisibility(View.INVISIBLE);
        }
        mRightArrowContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Created on the thread that builds the view, so wave animations run on that thread's looper.
     */
    private Handler mLeftHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case START_WAVE:
                    Log.d(TAG, "case START_WAVE");
                    // Left arrows slide one way and right arrows the other, then the message
                    // reposts itself, giving one wave per REPEAT_ARROW_ANIMATION_DELAY.
                    animateForArrowContainer(mLeftArrowContainer, mLeftArrowImageViewList, mLeftArrowAnimatorSet, false);
                    animateForArrowContainer(mRightArrowContainer, mRightArrowImageViewList, mRightArrowAnimatorSet, true);
                    mTabCircle.setVisibility(View.INVISIBLE);
                    mLeftHandler.sendEmptyMessageDelayed(START_WAVE, REPEAT_ARROW_ANIMATION_DELAY);
                    break;

                // Clears pending waves and drops the handler reference; setState(STATE_STOP) also
                // nulls the field before this message is handled.
                case STOP_THREAD:
                    Log.d(TAG, "case STOP_THREAD");
                    if (mLeftHandler != null) {
                        mLeftHandler.removeMessages(START_WAVE);
                        mLeftHandler = null;
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    private synchronized void animateForArrowContainer(final LinearLayout arrowContainer, ImageView arrowImage, AnimatorSet animatorSet, boolean isLeftAlign) {
        if (arrowContainer == null) {
            return;
        }
        // Ending a running set jumps it to its final values, so a new wave starts from the
        // snapped-back position instead of mid-slide.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.end();
        }
        // Image is zeroed and the container made visible before starting because the end listener
        // hid both containers after the last wave.
        arrowImage.setAlpha(0.0f);
        arrowContainer.setAlpha(1.0f);
        arrowContainer.setVisibility(View.VISIBLE);
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
            Log.d(TAG, "animation set");
            ObjectAnimator layer[] = new ObjectAnimator[ANIMATION_COUNT];
            // Four animators play together with staggered starts: fade in 0 to 100 ms, slide 100
            // to 533 ms, fade out 533 to 733 ms, then an instant X reset at 834 ms.
            long duration[] = {100, 433, 200, 0};
            long delay[] = {0, 100, 533, 834};

            // Non-left-aligned arrows move left by their width plus 16 dp; left-aligned ones move
            // right by their right edge plus 16 dp, e.g. right 60 px at density 3 gives 60 + 48 =
            // 108 px.
            int moveX = -(dpToPixel(16) + arrowImage.getWidth());
            if (isLeftAlign) {
                moveX = arrowImage.getRight() + dpToPixel(16);
            }

            layer[0] = ObjectAnimator.ofFloat(arrowImage, View.ALPHA, 1.0f);
            layer[0].setDuration(duration[0]).setStartDelay(delay[0]);
            layer[1] = ObjectAnimator.ofFloat(arrowImage, View.TRANSLATION_X, moveX);
            layer[1].setDuration(duration[1]).setStartDelay(delay[1]);
            layer[2] = ObjectAnimator.ofFloat(arrowImage, View.ALPHA, 0.0f);
            layer[2].setDuration(duration[2]).setStartDelay(delay[2]);
            // Zero-duration move back to the layout left edge so the next wave's TRANSLATION_X
            // slide starts from the original spot.
            layer[3] = ObjectAnimator.ofFloat(arrowImage, View.X, arrowImage.getLeft());
            layer[3].setDuration(duration[3]).setStartDelay(delay[3]);

            for (int i = 0; i < ANIMATION_COUNT; i++) {
                animatorSet.play(layer[i]);
            }

            // Hides both containers when a set finishes; the next START_WAVE makes them visible
            // again.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mRightArrowContainer.setVisibility(View.INVISIBLE);
                    mLeftArrowContainer.setVisibility(View.INVISIBLE);
                }
            });
        }
        animatorSet.start();
    }

    /**
     * @param width width used to center the handle horizontally
     */
    public void makeLayout(int width) {
        // Centers the handle on width / 2; e.g. width 1080 with a 1019 px handle lays it out from
        // 31 to 1049 px.
        int leftMargin = width / 2;
        int topMargin = (int) getResources().getDimension(R.dimen.clock_alert_slidingtab_layout_margin_top);

        // Top margin overrides apply in order, so the cover margin for types 1 and 3 wins over the
        // keyboard-cover margin.
        if (SAFindMyPhoneSlidingTab.isMobileKeyBoardCovered(mContext)) {
            topMargin = (int) getResources().getDimension(R.dimen.clock_alert_slidingtab_layout_keyboardcover_margin_top);
        }
        if ( mCoverType == 1 || mCoverType == 3) {
            topMargin = (int) getResources().getDimension(R.dimen.clock_alert_slidingtab_cover_margin_top);
        }
        layout(leftMargin - (getWidth() / 2), topMargin,
               leftMargin + (getWidth() / 2), topMargin + getHeight());
    }

    public void setState(int nextState) {
        // The previous state decides how NORMAL is entered: from ACTIVE it shrinks the circles,
        // from INACTIVE it brightens, and from NORMAL or STOP it does nothing visible.
        int grabState = mCurrentState;
        mCurrentState = nextState;
        switch (nextState) {
            case STATE_NORMAL:
                if (grabState == STATE_ACTIVE) {
                    reset();

                } else if (grabState == STATE_INACTIVE) {
                    setEnable();
                }
                break;
            case STATE_ACTIVE:
                showTarget();
                break;
            case STATE_INACTIVE:
                setDisable();
                break;
            case STATE_STOP:
                // After this the field stays null, so showArrow, hideArrow and setDisable skip all
                // handler work from then on.
                if (mLeftHandler != null) {
                    mLeftHandler.removeMessages(START_WAVE);
                    mLeftHandler.sendEmptyMessage(STOP_THREAD);
                    mLeftHandler = null;
                }
                break;
        }
    }

    public int getState() {
        return mCurrentState;
    }

    private void showTarget() {
        Log.d(TAG, " showTarget()");
        // In single-tap mode entering the active state fires the trigger at once with no target
        // animation.
        if (mParent.getSingTapMode()) {
            mParent.dispatchTriggerEvent(mHandleType);
            return;
        }

        AnimationSet anim = new AnimationSet(true);
        // Grows from half size about a pivot of half the target width on both axes while fading
        // in; fillAfter keeps the full-size, opaque end state.
        ScaleAnimation scale = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, mTargetCircle.getWidth() / 2.0f, mTargetCircle.getWidth() / 2.0f);
        anim.addAnimation(scale);

        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        anim.addAnimation(alpha);

        anim.setDuration(MAKE_TARGET_DURATION);
        anim.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.decelerate_interpolator));
        anim.setFillAfter(true);

        // animation
        mTargetCircle.startAnimation(anim);
        // Both circles share one AnimationSet, so they grow and fade in together.
        mTabCircle.startAnimation(anim);
        mTabCircle.setVisibility(View.VISIBLE);
        mTargetCircle.setVisibility(View.VISIBLE);

        if (mHandleType == 1) {
            if (mTab != null) {
                mTab.setImageResource(R.drawable.gearmanager_alert_cancel_btn);
            }
        }
    }

    private void reset() {
        Log.d(TAG, "reset()");
        AnimationSet anim = new AnimationSet(true);
        // Reverse of showTarget: shrinks to half and fades out over 300 ms without fillAfter.
        ScaleAnimation scale = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, mTargetCircle.getWidth() / 2.0f, mTargetCircle.getWidth() / 2.0f);
        anim.addAnimation(scale);

        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        anim.addAnimation(alpha);

        anim.setDuration(MAKE_TARGET_DURATION);
        anim.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.accelerate_interpolator));

        // animation
        mTargetCircle.clearAnimation();
        mTargetCircle.startAnimation(anim);
        // Marked invisible right after starting; the running animation still draws the shrink.
        mTargetCircle.setVisibility(View.INVISIBLE);

        mTabCircle.clearAnimation();
        mTabCircle.startAnimation(anim);
        mTabCircle.setVisibility(View.VISIBLE);

        if (mHandleType == 1) {
            if (mTab != null) {
                mTab.setImageResource(R.drawable.gearmanager_alert_cancel_btn);
            }
        }
        showArrow(true);
    }

    public void invalidateCircle() {
        mTabCircle.invalidate();
    }

    // Dims the handle and stops the arrow animation
    private void setDisable() {
        Log.d(TAG, "setDisable()");
        // Fades the tab to 35 percent over 200 ms and keeps that level; setEnable reverses it.
        AlphaAnimation dimming = new AlphaAnimation(1.0f, 0.35f);
        dimming.setDuration(RESET_DURATION);
        dimming.setFillAfter(true);
        mTab.startAnimation(dimming);
        mTabCircle.setVisibility(View.INVISIBLE);
        hideArrow();
        // Repeats the START_WAVE removal already done in hideArrow.
        if (mLeftHandler != null) {
            mLeftHandler.removeMessages(START_WAVE);
        }
    }

    // Restores the handle and starts the arrow animation
    private void setEnable() {
        Log.d(TAG, "setEnable()");
        AlphaAnimation brightness = new AlphaAnimation(0.35f, 1.0f);
        brightness.setDuration(RESET_DURATION);
        brightness.setFillAfter(true);
        mTab.startAnimation(brightness);
        // Arrows start without delay, unlike the reset path.
        mTabCircle.setVisibility(View.INVISIBLE);
        showArrow(false);
    }

    public void processMoveEvent(MotionEvent e) {
        // Moves are ignored unless the handle is active, so drags after a trigger or before a grab
        // have no effect.
        if (mCurrentState == STATE_ACTIVE) {

            final float x = e.getX();
            final float y = e.getY();

            // Example with diameter 864 and cover type 0: radius 864 / 2.57 ≈ 336 px, so a touch
            // 320 px from center gives 0.95 and fires; at 300 px the ratio 0.89 only hides arrows
            // and scales the circle.
            if (isThresholdReached(x, y)) {
                mTabCircle.setVisibility(View.INVISIBLE);
                mParent.setIsTracking(false);
                mParent.dispatchTriggerEvent(mHandleType);
                // Grabbed state is reset after the trigger is dispatched, in that order.
                mParent.setGrabbedState(0);

            } else {
                // Arrows stay visible only within 20 percent of the radius from the handle center.
                if (needToHideArrow(x, y)) {
                    hideArrow();
                } else {
                    showArrow(false);
                }
                updateMovingCircle(x, y);
            }
        }
    }

    private boolean needToHideArrow(float xPosition, float yPosition) {
        return getTargetProximityRatio(xPosition, yPosition) >= 0.2;
    }

    private void updateMovingCircle(float xPosition, float yPosition) {
        Log.d(TAG, "updateMovingCircle : " + mCurrentState);
        if (mCurrentState == STATE_ACTIVE) {
            if (mTabCircle.getVisibility() != VISIBLE) {
                mTabCircle.setVisibility(VISIBLE);
            }

            double distRatio = getTargetProximityRatio(xPosition, yPosition);
            Log.d(TAG, "updateMovingCircle Ratio: " + distRatio);
            // The moving circle's scale equals the distance ratio, so it grows from 0 at the
            // center toward 0.95 at the trigger point.
            mTabCircle.setScaleX((float) distRatio);
            mTabCircle.setScaleY((float) distRatio);
        }
    }

    public boolean isHandleSelected(float x, float y) {
        // Offset is zeroed before every selection test, so isInCircle measures from the true
        // window center.
        mTopOffset = 0;
        Log.d(TAG, "mTopOffset : " + mTopOffset);
        if (mTopOffset < 0) {
            mTopOffset = 0;
        }
        return isInCircle(x, y);
    }

    /**
     * Check if moving tab is within a close distance to the center object
     */
    public boolean isThresholdReached(float xPosition, float yPosition) {
        return getTargetProximityRatio(xPosition, yPosition) >= 0.95;
    }

    /**
     * Center comes from getLocationInWindow plus half the view size, so x and y must be in the
     * same window-relative coordinates. Squaring makes the abs calls redundant but harmless.
     */
    public double getTargetProximityRatio(float xPosition, float yPosition) {
        int index[] = new int[2];
        getLocationInWindow(index);

        float targetX = index[0] + (getWidth() / 2);
        float targetY = index[1] + (getHeight() / 2);
        targetY -= mTopOffset;

        // Cover type 0 uses diameter / 2.57; any cover type uses diameter / 2, e.g. 202 dp gives
        // 101 dp.
        float radius = (float) diameter / 2.57f;
        if (mCoverType != 0) {
            radius = (float) diameter / 2.0f;
        }

        double currentDistance = Math.sqrt(Math.pow(Math.abs(xPosition - targetX), 2) + Math.pow(Math.abs(yPosition - targetY), 2));
        Log.d(TAG, "posLength: " + currentDistance + " radius: " + radius);
        return currentDistance / (double) radius;

    }

    public boolean isInCircle(float xPosition, float yPosition) {
        int index[] = new int[2];
        getLocationInWindow(index);

        // Grab radius is 18 percent of diameter, e.g. 864 * 9 / 50 = 155.52 px; only touches
        // strictly inside, with ratio below 1.0, select the handle.
        float radius = (float) diameter * 9 / 50;
        float targetX = index[0] + (getWidth() / 2);
        float targetY = index[1] + (getHeight() / 2);
        targetY -= mTopOffset;

        double currentDistance = Math.sqrt(
                Math.pow(Math.abs(xPosition - targetX), 2) +
                        Math.pow(Math.abs(yPosition - targetY), 2));
        double distRatio = currentDistance / radius;

        Log.d(TAG, "isInCircle - x : " + xPosition + " y : " + yPosition + " ratio : " + distRatio);
        return (distRatio < 1.0);
    }

    private int dpToPixel(int dp) {
        Resources r = getResources();
        // Converts with the display density and truncates, e.g. 16 dp at density 3.0 gives 48 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }
}
