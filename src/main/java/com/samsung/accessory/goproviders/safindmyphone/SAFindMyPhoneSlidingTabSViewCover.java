/*
 * Draws a sliding dismiss handle on an S-view cover screen and reports when the user drags it out
 * to a target ring. The outer layout creates one inner Handle, which builds a square container of
 * tab background, arrow rows, a tab circle and a hidden target circle, and adds it to this layout.
 * A touch that starts inside the tab circle is intercepted, the handle becomes active and the
 * target ring appears; move events then raise the ring's opacity with proximity until a ratio of
 * 0.95 fires onTrigger on mOnTriggerListener and restores the ring after 500 ms. Two Handlers keep
 * the arrow wave running by re-posting START_WAVE messages. mIsTracking, mTopOffset, mIsSCoverMini
 * and mDisplayMetrics are shared between the outer layout, the Handle and its circle views.
 */
package com.samsung.accessory.goproviders.safindmyphone;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.accessory.goproviders.R;
import com.samsung.android.sdk.cover.ScoverManager;
import com.samsung.android.sdk.cover.ScoverState;

/**
 *
 * Description: This is custom layout class to allow slinding animation on
 * S-view cover
 *
 */
public class SAFindMyPhoneSlidingTabSViewCover extends RelativeLayout {
    /**
     * Tag for grab-state logging; the rest of the class logs under TAG_DEBUG.
     */
    private final String LOG_TAG = "SlidingTab";
    /**
     * Vibration length in milliseconds when a touch grabs the tab circle.
     */
    private final long VIBRATE_SHORT = 30;
    /**
     * Vibration length in milliseconds when the target ring is reached and the trigger fires.
     */
    private final long VIBRATE_LONG = 40;

    /**
     * The only Handle in the layout, created by init() as LEFT_HANDLE; onLayout and both touch
     * callbacks use it directly, so it must exist before the first layout pass.
     */
    private Handle mLeftHandle = null;

    /**
     * Callback contract for the host: onTrigger fires once the target ring is reached, and
     * onGrabbedStateChange fires whenever the grabbed handle changes between NO_HANDLE and
     * LEFT_HANDLE.
     */
    interface OnTriggerListener {
        static final int NO_HANDLE = 0;
        static final int LEFT_HANDLE = 1;
        void onTrigger(View v, int whichHandle);
        void onGrabbedStateChange(View v, int grabbedState);
    }

    /**
     * Both dispatchTriggerEvent and setGrabbedState check this for null, so with no listener the
     * gestures still animate and vibrate but report nothing.
     */
    private OnTriggerListener mOnTriggerListener;

    /**
     * Last grab state reported to the listener; setGrabbedState compares against it so repeated
     * values raise no callback.
     */
    private int mGrabbedState = OnTriggerListener.NO_HANDLE;

    private Vibrator mVibrator;

    /**
     * True from an ACTION_DOWN inside the tab circle until the gesture ends or the target is
     * reached; while true, onInterceptTouchEvent claims every event and onTouchEvent consumes
     * them.
     */
    private boolean mIsTracking;

    /**
     * Filled by init() before the Handle is built, because Handle.init and TabCircle.init read
     * densityDpi from it; isHandleSelected refreshes it on each intercepted touch.
     */
    private DisplayMetrics mDisplayMetrics = null;

    /**
     * Screen height in pixels, cached by isHandleSelected and returned by getWindowHeight; it
     * stays 0 until the first touch is intercepted.
     */
    private int windowHeight;

    private String TAG_DEBUG = "SViewCoverDebug";

    private ScoverManager mCoverManager;
    /**
     * Selects the _s4SView resource variants for arrow spacing, margins, tab background and target
     * ring radius; it is recomputed by each checkIfSCoverMini call.
     */
    private boolean mIsSCoverMini = false;
    private Context mContext;

    /***
     * S-View cover open function to check: if the cover is Mini detection is
     * done by the window width and height.
     */

    private void checkIfSCoverMini() {
        // A new ScoverManager is made on every call; the flag is true only when a cover state is
        // returned and its window is exactly 426 high and 1002 wide, and false otherwise,
        // including when getCoverState returns null.
        mCoverManager = new ScoverManager(mContext);
        ScoverState coverState = mCoverManager.getCoverState();

        if (coverState != null) {
            if ((coverState.getWindowHeight() == 426) && (coverState.getWindowWidth() == 1002)) {
                mIsSCoverMini = true;
            } else {
                mIsSCoverMini = false;
            }

        } else {
            mIsSCoverMini = false;
        }

    }


    /**
     * The context must be an Activity, because init() casts it to read the window's display
     * metrics.
     */
    public SAFindMyPhoneSlidingTabSViewCover(Context context) {
        super(context);
        mContext=context;
        init();

    }


    /**
     * Inflation constructor; it follows the same path as the single-argument one, so the Activity
     * requirement holds here too.
     */
    public SAFindMyPhoneSlidingTabSViewCover(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        init();

    }

    /*
     * Reads the default display metrics and creates the left handle.
     */

    private void init() {

        // Order matters: the metrics are read before the Handle is created, since the Handle's
        // circle sizes and stroke widths depend on densityDpi.
        mDisplayMetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // The Handle constructor already builds and attaches a full container; reInit() then
        // removes that container and replaces it with the left-arrow variant, so the container
        // from Handle.init never stays on screen.
        mLeftHandle = new Handle(mContext, this, OnTriggerListener.LEFT_HANDLE);
        mLeftHandle.reInit();

    }


    /***
     * Vibrates and notifies the listener that a handle was triggered.
     *
     * @param whichHandle : handle that was triggered
     */

    private void dispatchTriggerEvent(int whichHandle) {
        // The long vibration always runs, before the listener is told which handle fired.
        vibrate(VIBRATE_LONG);
        if (mOnTriggerListener != null) {
            mOnTriggerListener.onTrigger(this, whichHandle);
        }
    }


    private void setGrabbedState(int newState) {
        // Duplicate states are dropped: for example, a trigger has already set NO_HANDLE, so the
        // NO_HANDLE from a later ACTION_UP produces no second onGrabbedStateChange.
        Log.e(LOG_TAG, "---setGrabbedState--");
        if (newState != mGrabbedState) {
            mGrabbedState = newState;
            if (mOnTriggerListener != null) {
                mOnTriggerListener.onGrabbedStateChange(this, mGrabbedState);
            }
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // RelativeLayout first places the container by its rules (bottom and left aligned), and
        // makeLayout then moves it from that position, so each layout pass starts from the
        // rule-based bounds and the offsets do not add up over repeated passes.
        super.onLayout(changed, l, t, r, b);
        mLeftHandle.makeLayout();
    }


    /**
     * Function onInterceptTouchEvent checks the action of touched event.
     * also check Touch point(x,y) position on tab circle.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        Log.v(TAG_DEBUG, " onInterceptTouchEvent");
        // getAction is compared directly with the constants below, so only the plain ACTION_DOWN
        // value starts a grab.
        final int action = event.getAction();

        final float x = event.getX();
        final float y = event.getY();

        boolean leftHandle = false;

        // The hit test runs on every event that reaches here, and as a side effect it refreshes
        // mDisplayMetrics, windowHeight and mTopOffset before the circle geometry is checked.
        leftHandle = mLeftHandle.isHandleSelected(x, y);

        // Returning false lets events outside the tab circle go to child views when no drag is in
        // progress; once tracking starts, all events are claimed.
        if (!mIsTracking && !(leftHandle)) {
            return false;
        }
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                // Only ACTION_DOWN changes state here: a short vibration, tracking on, the handle
                // made active (which animates the target ring in), and LEFT_HANDLE reported as
                // grabbed.
                vibrate(VIBRATE_SHORT);
                mIsTracking = true;

                if (leftHandle) {
                    mLeftHandle.setState(Handle.STATE_ACTIVE);
                    setGrabbedState(OnTriggerListener.LEFT_HANDLE);
                }

                break;

        }
        // Returning true for the down event sends the rest of the gesture to onTouchEvent.
        return true;
    }


    /**
     * Function onTouchEvent caculates x,y coordinate on target circle.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Events are handled only while tracking; after processMoveEvent reaches the target it
        // clears mIsTracking, so the rest of that gesture goes to the superclass and the handle's
        // state stays STATE_ACTIVE.
        if (mIsTracking) {
            Log.v(TAG_DEBUG, "onTouchEvent");

            final int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_MOVE:


                    Log.v(TAG_DEBUG, "onTouchEvent, ACTION_MOVE!");
                    // Moves are forwarded only while the handle is active, so a move that arrives
                    // after the gesture was released does nothing.
                    if (mLeftHandle.getState() == Handle.STATE_ACTIVE) {
                        Log.v(TAG_DEBUG, "onTouchEvent -> Calling ProcessMoveEvent!");
                        mLeftHandle.processMoveEvent(event);
                    }

                    break;


                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    // Any of the three end actions stops tracking; setting STATE_NORMAL from
                    // STATE_ACTIVE runs reset(), which shrinks the target ring away and restarts
                    // the arrows.
                    mIsTracking = false;
                    mLeftHandle.setState(Handle.STATE_NORMAL);
                    setGrabbedState(OnTriggerListener.NO_HANDLE);

                    break;
            }

            return true;
        }
        // mIsTracking is false on this path, so the event always goes to RelativeLayout's default
        // handling.
        return mIsTracking ? true : super.onTouchEvent(event);


    }


    /**
     * The Vibrator is fetched once and kept in mVibrator; the method is synchronized so the lazy
     * fetch and the vibrate call run as one step.
     */
    private synchronized void vibrate(long duration) {
        if (mVibrator == null) {
            mVibrator = (Vibrator) getContext()
                    .getSystemService(Context.VIBRATOR_SERVICE);
        }
        mVibrator.vibrate(duration);
    }

    /**
     * Builds and animates the handle's views inside the outer layout and holds the per-handle
     * state that the touch callbacks drive through setState, processMoveEvent and
     * isHandleSelected.
     */
    private class Handle {

        /**
         * setState reacts to moves between these states: ACTIVE shows the target ring, NORMAL
         * undoes ACTIVE or INACTIVE, INACTIVE dims the tab, and STOP shuts down both wave
         * handlers.
         */
        public static final int STATE_NORMAL = 0;
        public static final int STATE_ACTIVE = 1;
        public static final int STATE_INACTIVE = 2;
        public static final int STATE_STOP = 3;


        /**
         * Pause in milliseconds after the third arrow of a wave before the next wave begins.
         */
        private static final int FIRST_WAVE_DELAY = 900;
        /**
         * Gap in milliseconds between starting one arrow's fade and the next arrow's.
         */
        private static final int SECOND_WAVE_DELAY = 150;
        /**
         * Message codes for the wave handlers; REMOVE_CIRCLE is handled only by mHandler, which
         * processMoveEvent posts to after a trigger.
         */
        private static final int START_WAVE = 100;
        private static final int STOP_THREAD = 101;
        private static final int REMOVE_CIRCLE = 4;
        /**
         * Length of one arrow fade from full to 0.6 opacity, made by makeArrowAnimation.
         */
        private static final int ARROW_ANI_DURATION = 900;
        private Context mContext = null;
        private ViewGroup mParent = null;
        private FrameLayout mContainer = null;
        private FrameLayout mTab = null;
        /**
         * Both arrow rows hold this many arrows; the build loops run from index 2 down to 0, which
         * matches this count.
         */
        private final int ARROW_COUNT = 3;
        private LinearLayout mArrowContainer;
        private ImageView[] mArrowImageViews;
        // For Left Alarm Arrow Changes
        private LinearLayout mLeftArrowContainer = null;
        private ImageView[] mLeftArrowImageViews = null;
        private TabCircle mTabCircle = null;
        private TargetCircle mTargetCircle = null;

        /**
         * Outline color for both circles; it is set in Handle.init before the circles are created,
         * because their Paint reads it at construction, and reInit relies on the value kept from
         * init.
         */
        private int mCircleColor;

        /**
         * Read by the outer onTouchEvent and by processMoveEvent to decide whether moves are acted
         * on.
         */
        private int mCurrentState;
        /**
         * Difference between the screen height and the outer view's measured height; the circles
         * subtract it from their on-screen centers so they can be compared with the view-relative
         * touch points.
         */
        private int mTopOffset;

        /**
         * Matches OnTriggerListener's handle constants; it picks arrow order, alpha, gravity,
         * margins and circle color, and is passed to the listener on trigger.
         */
        private int mHandleType = 0;

        /**
         * The arrow that mHandler animated last; STOP_THREAD clears that arrow's animation.
         */
        ImageView arrowImage_right = null;

        /**
         * Drives the wave along the main arrow row: each START_WAVE starts one arrow and schedules
         * the next message, and the chain runs until hideArrow or STOP removes it.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case START_WAVE:
                        // Chooses the first arrow whose animation has not started. For LEFT_HANDLE
                        // the order is index 0, 1, 2, giving messages 150 ms apart and then a 900
                        // ms pause after index 2; other types go 2, 1, 0. If every arrow has
                        // started, the loop ends without scheduling, and the last arrow examined
                        // is restarted.
                        for (int n = 0; n < ARROW_COUNT; n++) {
                            int arrow_index = 0;
                            if (mHandleType == 1) {
                                arrow_index = n;
                            } else {
                                arrow_index = ARROW_COUNT - n - 1;
                            }
                            arrowImage_right = mArrowImageViews[arrow_index];
                            Animation ani = arrowImage_right.getAnimation();
                            if (ani != null && ani.hasStarted()) {
                                continue;
                            }

                            if (ARROW_COUNT != n + 1) {
                                this.sendEmptyMessageDelayed(START_WAVE, SECOND_WAVE_DELAY);
                            } else {
                                this.sendEmptyMessageDelayed(START_WAVE, FIRST_WAVE_DELAY);
                            }
                            break;
                        }
                        // Makes sure the tab circle view is visible, though its paint alpha may
                        // still keep the outline hidden.
                        mTabCircle.setVisibility(View.VISIBLE);
                        arrowImage_right.startAnimation(makeArrowAnimation());
                        break;

                    // Posted 500 ms after a trigger: it brings back the tab circle view, hides the
                    // target ring and restarts the arrows.
                    case REMOVE_CIRCLE:
                        mTabCircle.setVisibility(View.VISIBLE);
                        mTargetCircle.setVisibility(View.INVISIBLE);
                        showArrow();
                        log("REMOVE CIRLCE-->");
                        break;

                    // Sent by setState(STATE_STOP) just before the handler reference is dropped,
                    // so the arrow that is animating when it arrives is stopped.
                    case STOP_THREAD:
                        if (arrowImage_right != null) {
                            arrowImage_right.clearAnimation();
                            arrowImage_right = null;
                        }
                        break;

                    default:
                        super.handleMessage(msg);
                }
            }
        };

        /**
         * The arrow that mLeftHandler animated last; its STOP_THREAD clears it.
         */
        ImageView arrowImage_left = null;
        // handler for left alarm animation

        private Handler mLeftHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case START_WAVE:
                        for (int n = 0; n < ARROW_COUNT; n++) {
                            // Left arrows run in reverse order
                            int arrow_index = ARROW_COUNT - n - 1;
                            arrowImage_left = mLeftArrowImageViews[arrow_index];

                            Animation ani = arrowImage_left.getAnimation();
                            if (ani != null && ani.hasStarted()) {
                                continue;
                            }
                            // n is advanced before the comparison, so n now equals the arrow's
                            // position in the wave; as with mHandler, the 900 ms pause follows
                            // only the third arrow, index 0 here.
                            n++;

                            if (ARROW_COUNT != n) {
                                this.sendEmptyMessageDelayed(START_WAVE, SECOND_WAVE_DELAY);
                            } else {
                                this.sendEmptyMessageDelayed(START_WAVE, FIRST_WAVE_DELAY);
                            }
                            break;
                        }

                        mTabCircle.setVisibility(View.VISIBLE);
                        arrowImage_left.startAnimation(makeArrowAnimation());
                        break;

                    case STOP_THREAD:
                        if (arrowImage_left != null) {
                            arrowImage_left.clearAnimation();
                            arrowImage_left = null;
                        }

                        break;

                    default:
                        super.handleMessage(msg);
                }
            }
        };

        /**
         * Duration in milliseconds of the target ring's grow-in in showTarget and its shrink-out
         * in reset.
         */
        private final int MAKE_TARGET_DURATION = 400;
        /**
         * Duration in milliseconds of the tab fade in setDisable and setEnable.
         */
        private final int RESET_DURATION = 200;

        /*
         * Function Handle Constructor takes the context, the View Group as
         * parent and the handle type.
         */

        public Handle(Context context, ViewGroup parent, int handleType) {
            // Fields are set before init() because init reads mHandleType and mContext while
            // building views.
            mContext = context;
            mHandleType = handleType;
            mParent = parent;
            init();
        }


        /**
         * Builds the first version of the container. The outer init replaces it right away through
         * reInit, so the view tree that stays comes from reInit.
         */
        private void init() {
            mCurrentState = STATE_NORMAL;

            checkIfSCoverMini();

            // Tying the arrows to window visibility stops the wave messages while the window is
            // hidden and restarts them when it returns.
            mContainer = new FrameLayout(mContext) {
                @Override
                protected void onWindowVisibilityChanged(int visibility) {
                    super.onWindowVisibilityChanged(visibility);

                    if (visibility != View.VISIBLE) {
                        hideArrow();
                    } else {
                        showArrow();
                    }
                }
            };
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // The container is a square four fifths the size of the smaller screen dimension: on a
            // 720x1280 screen, 720 * 4 / 5 gives 576 by 576. Integer math multiplies before
            // dividing to avoid losing precision.
            int r_left = Math.min(dm.widthPixels, dm.heightPixels);
            r_left *= 4;
            r_left /= 5;
            int r_right = r_left;

            // wrap all the tab with bottom and center gravity, and tab will set
            // to center of r, and r is rectangle with width = height
            RelativeLayout.LayoutParams rr = new RelativeLayout.LayoutParams(
                    r_left, r_right);
            rr.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            FrameLayout.LayoutParams fr = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);

            mTab = new FrameLayout(mContext);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mTab.setLayoutParams(params);

            mTab.setBackgroundResource(R.drawable.manager_sview_tab_center_circle);

            ImageView tabDismiss = new ImageView(mContext);

            if (!SAFindMyPhoneUtils.isTablet(mContext)) {
                tabDismiss.setBackgroundResource(R.drawable.ic_jog_dismiss1);
            } else {
                tabDismiss.setBackgroundResource(R.drawable.ic_jog_dismiss);
            }

            FrameLayout.LayoutParams dp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);
            mTab.addView(tabDismiss, dp);

            mTab.setVisibility(View.VISIBLE);


            // Children are stacked in the FrameLayout in add order: tab background, tab circle,
            // arrows, then target ring, so the ring draws on top.
            mContainer.addView(mTab, fr);

            if (mHandleType == SAFindMyPhoneSlidingTabSViewCover.OnTriggerListener.LEFT_HANDLE) {
                rr.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                mCircleColor = 0xffffcccc;
            }

            // Circle sizes depend on density. With r_left = 576, 320 dpi gives a tab radius of
            // 86.4 and a ring radius of 222; other densities give 94.25 and 279, before the
            // circles' own resource divisors are applied.
            if (mDisplayMetrics.densityDpi == 320) {
                mTabCircle = new TabCircle(mContext, 3f * (float) r_left / 20);
                mTargetCircle = new TargetCircle(mContext, (float) r_left / 3 + 30);

            } else {
                mTabCircle = new TabCircle(mContext, 9f * (float) r_left / 55);
                mTargetCircle = new TargetCircle(mContext, (float) r_left / 2 - 9);
            }


            mTabCircle.setVisibility(View.VISIBLE);

            // TabCircle's int setAlpha changes only the paint alpha, so the outline is invisible
            // while the view stays visible and its geometry still works for isInCircle hit tests.
            mTabCircle.setAlpha(0);

            mContainer.addView(mTabCircle, fr);
            makeArrowViews(mContainer, r_left);

            mTargetCircle.setVisibility(View.INVISIBLE);
            mContainer.addView(mTargetCircle, fr);

            mContainer.setLayoutParams(rr);

            mParent.addView(mContainer);

        }

        /***
         * Rebuilds the container with the left arrows and the tab background
         * that fits the current S-view cover.
         */

        private void reInit() {

            // The old container is detached first so only one handle container remains in the
            // parent; the mTab, mContainer and arrow fields are then rebuilt from scratch.
            mParent.removeView(mContainer);

            mTab = null;
            mContainer = null;

            mLeftArrowContainer = null;
            mLeftArrowImageViews = null;

            mContainer = new FrameLayout(mContext) {
                @Override
                protected void onWindowVisibilityChanged(int visibility) {
                    super.onWindowVisibilityChanged(visibility);

                    if (visibility != View.VISIBLE) {
                        hideArrow();
                    } else {
                        showArrow();
                    }
                }
            };

            // Cover type is checked again before building, since the tab background, arrow
            // spacing, margins and ring radius all read mIsSCoverMini.
            checkIfSCoverMini();

            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            int r_left = Math.min(dm.widthPixels, dm.heightPixels);
            r_left *= 4;
            r_left /= 5;
            int r_right = r_left;

            // wrap all the tab with bottom and center gravity, and tab will set
            // to center of r, and r is rectangle with width = height
            RelativeLayout.LayoutParams rr = new RelativeLayout.LayoutParams(
                    r_left, r_right);
            rr.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            FrameLayout.LayoutParams fr = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);

            mTab = new FrameLayout(mContext);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mTab.setLayoutParams(params);


            if (mIsSCoverMini) {
                mTab.setBackgroundResource(R.drawable.manager_sview_tab_center_circle_s4);
            } else {
                mTab.setBackgroundResource(R.drawable.manager_sview_tab_center_circle);
            }


            ImageView tabDismiss = new ImageView(mContext);
            // Unlike init, the dismiss icon here does not depend on the tablet check.
            tabDismiss.setBackgroundResource(R.drawable.ic_jog_dismiss1);


            FrameLayout.LayoutParams dp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);
            mTab.addView(tabDismiss, dp);

            mTab.setVisibility(View.VISIBLE);


            mContainer.addView(mTab, fr);

            // The container is always left aligned here, whatever mHandleType is.
            rr.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Left arrows go in before the tab circle, so the stack order is tab background, left
            // arrows, tab circle, right arrows, target ring.
            makeAlarmLeftArrowViews(mContainer, r_left);


            // Sizes ignore density here: with r_left = 576 the tab radius is 96 and the ring
            // radius is 288, before the circles' resource divisors.
            mTabCircle = new TabCircle(mContext, 1f * (float) r_left / 6);

            mTabCircle.setVisibility(View.VISIBLE);

            mTabCircle.setAlpha(0);

            mContainer.addView(mTabCircle, fr);
            makeArrowViews(mContainer, r_left);
            mTargetCircle = new TargetCircle(mContext, (float) r_left / 2);

            mTargetCircle.setVisibility(View.INVISIBLE);
            mContainer.addView(mTargetCircle, fr);
            mContainer.setLayoutParams(rr);

            mParent.addView(mContainer);

        }

        /*
         * Make Left Alarm ArrowViews creation handled here.
         */
        private void makeAlarmLeftArrowViews(FrameLayout parent, int r) {

            mLeftArrowContainer = new LinearLayout(mContext);
            mLeftArrowImageViews = new ImageView[ARROW_COUNT];

            int arrow_width = 0;
            if (mIsSCoverMini) {
                // Spacer width is three times the container size divided by an integer resource,
                // with the cover-specific resource chosen by mIsSCoverMini; the height always uses
                // padding_lp_width.
                arrow_width = (r * 3) / getIntegerFromXml(R.integer.padding_lp_width_s4SView);
            } else {
                arrow_width = (r * 3) / getIntegerFromXml(R.integer.padding_lp_width_SView);
            }

            int arrow_height = (r * 3) / getIntegerFromXml(R.integer.padding_lp_width);
            LinearLayout.LayoutParams arrow_space_lp = new LinearLayout.LayoutParams(arrow_width,
                    arrow_height, 0.0f);

            // Arrows are added from index 2 to 0, each followed by a spacer, so index 2 is
            // leftmost. Alpha falls by 20 percent per index: index 0 is 255, index 1 is 204 and
            // index 2 is 153.
            for (int n = 2; n >= 0; n--) {
                mLeftArrowImageViews[n] = new ImageView(mContext);
                int alpha = (int) (255.0f * (1.0f - n * 20.0f / 100));
                int resId = 0;

                if (!SAFindMyPhoneUtils.isTablet(mContext)) {
                    resId = R.drawable.manager_sview_arrow_l; // mobile
                } else {
                    resId = R.drawable.tablet_arrow_left;

                }
                mLeftArrowContainer.addView(mLeftArrowImageViews[n]);

                if (n != 3) {
                    mLeftArrowContainer.addView(new View(mContext), arrow_space_lp);
                }

                mLeftArrowImageViews[n].setImageResource(resId);
                mLeftArrowImageViews[n].setAlpha(alpha);
            }

            FrameLayout.LayoutParams arrowLp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.LEFT | Gravity.CENTER);
            parent.addView(mLeftArrowContainer, arrowLp);

            // The cast works because the FrameLayout.LayoutParams just attached are
            // MarginLayoutParams; setting them again applies the left margin.
            ViewGroup.MarginLayoutParams arrowMagin = (ViewGroup.MarginLayoutParams) mLeftArrowContainer
                    .getLayoutParams();
            if (mIsSCoverMini) {
                arrowMagin.leftMargin = getIntegerFromXml(R.integer.lp_left_margin_s4SView);

            } else {
                arrowMagin.leftMargin = getIntegerFromXml(R.integer.lp_left_margin_SView);

            }

            mLeftArrowContainer.setLayoutParams(arrowMagin);
        }


        /**
         * Creates the arrow views that are placed beside the tab.
         *
         * @param parent container the arrows are added to
         * @param r      size of the container
         */

        private void makeArrowViews(FrameLayout parent, int r) {


            // The row and its array are replaced on every call, so hideArrow and the handlers
            // always work on the views from the latest build.
            mArrowContainer = new LinearLayout(mContext);
            mArrowImageViews = new ImageView[ARROW_COUNT];

            int arrow_width = 0;


            if (mIsSCoverMini) {
                arrow_width = (r * 3)
                        / getIntegerFromXml(R.integer.padding_lp_value_s4SView);
            } else {
                arrow_width = (r * 3)
                        / getIntegerFromXml(R.integer.padding_lp_value_SView);
            }

            int arrow_height = (r * 3)
                    / getIntegerFromXml(R.integer.padding_lp_width);
            LinearLayout.LayoutParams arrow_space_lp = new LinearLayout.LayoutParams(arrow_width,
                    arrow_height, 0.0f);

            int resId = 0;
            int alpha = 0;
            float alpha_percentage = 20.0f;
            int gravity = 0;
            // Builds from index 2 to 0. For LEFT_HANDLE a spacer goes before each arrow, giving
            // spacer, 2, spacer, 1, spacer, 0 from left to right, with alpha 255 for index 2, 204
            // for 1 and 153 for 0; mHandler's wave therefore starts at the faint rightmost arrow.
            for (int n = 2; n >= 0; n--) {
                mArrowImageViews[n] = new ImageView(mContext);
                int arrow_index = 0;

                arrow_index = n;
                if (mHandleType == OnTriggerListener.LEFT_HANDLE) {
                    if (!SAFindMyPhoneUtils.isTablet(mContext)) {
                        resId = R.drawable.manager_sview_arrow_r; // mobile

                    } else {
                        resId = R.drawable.tablet_arrow_right;

                    }

                    alpha = (int) (255.0f * (1.0f - (ARROW_COUNT - arrow_index - 1)
                            * alpha_percentage / 100));
                    if (arrow_index != ARROW_COUNT) {
                        mArrowContainer.addView(
                                new View(mContext), arrow_space_lp);
                    }

                    mArrowContainer.addView(mArrowImageViews[n]);

                    gravity = Gravity.RIGHT | Gravity.CENTER;
                } else {


                    // For other handle types the alpha order is reversed: index 0 is 255 and index
                    // 2 is 153, and spacers come after each arrow except index 0.
                    alpha = (int) (255.0f * (1.0f - arrow_index
                            * alpha_percentage / 100));

                    gravity = Gravity.LEFT | Gravity.CENTER;
                    mArrowContainer.addView(mArrowImageViews[n]);
                    if (arrow_index != 0) {
                        mArrowContainer.addView(
                                new View(mContext), arrow_space_lp);
                    }

                }

                mArrowImageViews[n].setImageResource(resId);
                mArrowImageViews[n].setAlpha(alpha);
            }

            // Gravity comes from the loop; it is the same on every pass, so the last value is
            // used.
            FrameLayout.LayoutParams arrowLp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    gravity);
            parent.addView(mArrowContainer, arrowLp);

            ViewGroup.MarginLayoutParams arrowMagin = (ViewGroup.MarginLayoutParams) mArrowContainer
                    .getLayoutParams();
            // Only LEFT_HANDLE gets a right margin; for other types the margins stay at their
            // defaults.
            if (mHandleType == OnTriggerListener.LEFT_HANDLE) {
                if (mIsSCoverMini) {
                    arrowMagin.rightMargin = getIntegerFromXml(R.integer.lp_right_margin_s4SView);

                } else {
                    arrowMagin.rightMargin = getIntegerFromXml(R.integer.lp_right_margin_SView);

                }

            }

            mArrowContainer.setLayoutParams(arrowMagin);
        }

        /**
         * Function: showArrow(), shows the arrows and starts their wave animation.
         */
        private void showArrow() {
            // Nothing happens while the container is not shown, so no wave chain starts for a
            // hidden window; the hasMessages checks keep each handler to one pending START_WAVE.
            if (mContainer.isShown()) {
                if (mLeftArrowContainer != null) {
                    mLeftArrowContainer.setVisibility(View.VISIBLE);

                }

                mArrowContainer.setVisibility(View.VISIBLE);

                // The handlers are checked for null because setState(STATE_STOP) sets both to
                // null.
                if (mHandler != null && !mHandler.hasMessages(START_WAVE)) {
                    mHandler.sendEmptyMessage(START_WAVE);
                }
                if (mLeftHandler != null && !mLeftHandler.hasMessages(START_WAVE)) {
                    mLeftHandler.sendEmptyMessage(START_WAVE);
                }
            }

        }

        /***
         * Function hideArrow() stops the wave messages and hides the arrows.
         */

        private void hideArrow() {

            // Removing pending START_WAVE messages ends both wave chains, because each chain
            // continues only by posting the next message.
            if (mHandler != null) {
                mHandler.removeMessages(START_WAVE);
            }
            if (mLeftHandler != null) {
                mLeftHandler.removeMessages(START_WAVE);
            }

            if (mLeftArrowContainer != null) {
                mLeftArrowContainer.setVisibility(View.INVISIBLE);
                if (mLeftArrowImageViews != null) {
                    // Left arrow image item.
                    for (ImageView image : mLeftArrowImageViews) {
                        image.clearAnimation();
                    }
                }
            }

            // Clearing every arrow's animation resets their started state, so the next showArrow
            // begins a fresh wave from the first arrow.
            mArrowContainer.setVisibility(View.INVISIBLE);
            // Right arrow image item.
            for (ImageView image : mArrowImageViews) {
                image.clearAnimation();
            }
        }

        /**
         * A new animation is made for each arrow start; without fillAfter, the arrow returns to
         * its own alpha after the 900 ms fade.
         */
        private AlphaAnimation makeArrowAnimation() {
            final float alpha = 0.6f;
            AlphaAnimation alphaAni = new AlphaAnimation(1.0f, alpha);
            alphaAni.setDuration(ARROW_ANI_DURATION);
            alphaAni.setInterpolator(AnimationUtils.loadInterpolator(mContext,
                    android.R.anim.accelerate_interpolator));
            return alphaAni;
        }


        /**
         * Moves the container without resizing it, from where RelativeLayout placed it, by an
         * offset chosen by orientation and by exact screen size.
         */
        public void makeLayout() {

            int left, top, right, bottom;
            int domesticVar = 0;
            int pocVar = 0;
            int divisionFactorY = 8;
            int divisionFactorX = 12;

            Resources resources = getResources();


            // Each check matches one exact width and height in pixels, so for example 720x1280 and
            // 1280x720 are separate flags.
            boolean internationalDeviceCheck = (resources.getDisplayMetrics().widthPixels == 1280 && resources.getDisplayMetrics().heightPixels == 720);
            boolean domesticDeviceCheck = (resources.getDisplayMetrics().widthPixels == 720 && resources.getDisplayMetrics().heightPixels == 1280);
            boolean intPOCCheck = (resources.getDisplayMetrics().widthPixels == 960 && resources.getDisplayMetrics().heightPixels == 540);
            boolean domPOCCheck = (resources.getDisplayMetrics().widthPixels == 540 && resources.getDisplayMetrics().heightPixels == 960);

            // Portrait on a matched screen: with the container at top 704 and a size of 576, top
            // becomes 704 + 576 / 16 = 740 and left becomes 0 + 576 / 12 = 48. Other screens use
            // top + top * 2 / 8 instead, which gives 880 for a top of 704.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                if (domesticDeviceCheck || internationalDeviceCheck || intPOCCheck || domPOCCheck) {

                    domesticVar = mContainer.getTop() + (mContainer.getHeight() / 16);
                    left = mContainer.getLeft();
                    top = domesticVar;


                } else {
                    pocVar = mContainer.getTop() + (mContainer.getTop() * 2 / divisionFactorY);
                    left = mContainer.getLeft();
                    top = pocVar;

                }

                left += mContainer.getWidth() / divisionFactorX;


            } else {

                // Landscape moves the container right by 13/16 of its width and down by 1/8 of its
                // height.
                left = mContainer.getLeft();
                left += mContainer.getWidth() * 13 / 16;
                top = mContainer.getTop();
                top += mContainer.getHeight() * 1 / divisionFactorY;

            }

            // Bottom and right keep the measured width and height, so only the position changes.
            bottom = top + mContainer.getHeight();
            right = left + mContainer.getWidth();

            Log.d(TAG_DEBUG, "Container dimensions l, t, r, b: " + left + " ," + top + " ,"
                    + right + " ," + bottom);

            mContainer.layout(left, top, right, bottom);

        }


        /**
         * The previous state is kept so that NORMAL can tell whether it is undoing ACTIVE or
         * INACTIVE; NORMAL after NORMAL or STOP changes no views.
         */
        public void setState(int state) {
            int previousState = mCurrentState;
            mCurrentState = state;
            if (state == STATE_ACTIVE) {
                showTarget();
            } else {
                if (state == STATE_NORMAL) {
                    if (previousState == STATE_ACTIVE) {

                        reset();
                    } else if (previousState == STATE_INACTIVE) {
                        setEnable();
                    }
                } else if (state == STATE_INACTIVE) {
                    setDisable();
                } else if (state == STATE_STOP) {
                    // After STOP both handler fields are null, so later showArrow and hideArrow
                    // calls skip them.
                    if (mHandler != null) {
                        mHandler.removeMessages(START_WAVE);
                        mHandler.sendEmptyMessage(STOP_THREAD);
                        mHandler = null;
                    }
                    if (mLeftHandler != null) {
                        mLeftHandler.removeMessages(START_WAVE);
                        mLeftHandler.sendEmptyMessage(STOP_THREAD);
                        mLeftHandler = null;
                    }
                }
            }
        }

        public int getState() {
            return mCurrentState;
        }


        private void showTarget() {

            // The ring grows from half size to full around its center while fading in over 400 ms;
            // fillAfter keeps it at the end state.
            AnimationSet set = new AnimationSet(true);
            float centorX = (float) mTargetCircle.getWidth() / 2;
            float centorY = (float) mTargetCircle.getWidth() / 2;
            ScaleAnimation scale = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, centorX, centorY);
            set.addAnimation(scale);

            set.addAnimation(new AlphaAnimation(0.0f, 1.0f));
            set.setDuration(MAKE_TARGET_DURATION);
            set.setInterpolator(AnimationUtils.loadInterpolator(mContext,
                    android.R.anim.decelerate_interpolator));
            set.setFillAfter(true);

            mTargetCircle.startAnimation(set);
            // Paint alpha 97 is the ring's starting opacity, which processMoveEvent raises toward
            // 255 as the touch nears the ring.
            mTargetCircle.setAlpha(97);
            mTargetCircle.setVisibility(View.VISIBLE);
        }


        private void reset() {

            AnimationSet set = new AnimationSet(true);
            // Reverse of showTarget: the ring shrinks to half size and fades out, while the tab
            // circle outline stays hidden at paint alpha 0 and the arrows restart.
            int half_world = mTargetCircle.getWidth() / 2;
            ScaleAnimation scale = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, half_world,
                    half_world);
            set.addAnimation(scale);

            set.addAnimation(new AlphaAnimation(1.0f, 0.0f));
            set.setDuration(MAKE_TARGET_DURATION);
            set.setInterpolator(AnimationUtils.loadInterpolator(mContext,
                    android.R.anim.accelerate_interpolator));

            mTargetCircle.clearAnimation();
            mTargetCircle.startAnimation(set);


            mTargetCircle.setVisibility(View.INVISIBLE);
            mTabCircle.setAlpha(0);
            mTabCircle.setVisibility(View.VISIBLE);
            showArrow();
        }


        private void setDisable() {

            // Dims the tab to 35 percent opacity; fillAfter keeps it dimmed until setEnable runs
            // the reverse fade.
            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.35f);
            alpha.setDuration(RESET_DURATION);
            alpha.setFillAfter(true);
            mTab.startAnimation(alpha);
            mTabCircle.setVisibility(View.INVISIBLE);
            hideArrow();

        }


        private void setEnable() {

            AlphaAnimation alpha = new AlphaAnimation(0.35f, 1.0f);
            alpha.setDuration(RESET_DURATION);
            alpha.setFillAfter(true);
            mTab.startAnimation(alpha);
            mTabCircle.setVisibility(View.VISIBLE);
            showArrow();

        }

        /**
         * Acts only while active; the touch point is compared with the circles' screen centers
         * minus mTopOffset.
         */
        public void processMoveEvent(MotionEvent event) {

            if (mCurrentState == STATE_ACTIVE) {
                final float x = event.getX();
                final float y = event.getY();

                // On reaching the ring, both outlines are hidden by paint alpha, and tracking is
                // cleared before the trigger so later events in the gesture skip this handler.
                if (mTargetCircle.isThresholdReached(x, y)) {

                    mTargetCircle.clearAnimation();
                    mTabCircle.clearAnimation();

                    mTargetCircle.setAlpha(0);

                    mTabCircle.setAlpha(0);

                    mTargetCircle.invalidate();
                    mTabCircle.invalidate();


                    mIsTracking = false;

                    // The trigger runs before the grab is released, so the listener gets onTrigger
                    // and then onGrabbedStateChange with NO_HANDLE.
                    dispatchTriggerEvent(mHandleType);
                    setGrabbedState(OnTriggerListener.NO_HANDLE);

                    // Restore the circles and arrows after the target was reached
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            log("Crossed Boundary-->");
                            mHandler.sendEmptyMessage(REMOVE_CIRCLE);
                        }
                    }, 500);

                } else {
                    // Arrows run only while the finger stays within 1.3 tab radii of the tab
                    // center, and stop once it leaves.
                    if (mTabCircle.isInCircle(x, y)) {
                        showArrow();
                    } else {
                        hideArrow();
                    }
                    // Ring opacity tracks the proximity ratio: 0 gives 97, 0.5 gives 176, and 0.94
                    // gives 148 + 97 = 245, just before the 0.95 trigger.
                    double ds = mTargetCircle.getTargetProximityRatio(x, y);
                    mTabCircle.setAlpha(0);
                    mTargetCircle.setAlpha((int) ((ds) * 158) + 97);
                    // target circle alpha grows from 97 as the touch nears the target
                    mTabCircle.invalidate();

                }
            }
        }

        /**
         * Besides the hit test, this refreshes mTopOffset; touches after the down go straight to
         * onTouchEvent, so moves reuse the offset taken here.
         */
        public boolean isHandleSelected(float eventX, float eventY) {
            ((Activity) mContext).getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(mDisplayMetrics);
            windowHeight = mDisplayMetrics.heightPixels;
            // getMeasuredHeight belongs to the outer layout; a 1280 pixel screen with a 1230 pixel
            // view gives an offset of 50, and a negative difference is made positive.
            mTopOffset = getWindowHeight() - getMeasuredHeight();
            Log.d(TAG_DEBUG, "mTopOffset : " + mTopOffset);
            if (mTopOffset < 0) {
                mTopOffset = Math.abs(mTopOffset);
            }


            return mTabCircle.isInCircle(eventX, eventY);

        }


        /**
         * Outline ring that marks where the drag must reach; it works out how close a touch is as
         * distance divided by its radius.
         */
        public class TargetCircle extends View {

            private Paint mLinePaint;

            private float mRadius;

            public TargetCircle(Context context, float radius) {
                super(context);
                init(radius);
            }


            private void init(float radius) {
                mLinePaint = new Paint();
                mLinePaint.setAntiAlias(true);
                mLinePaint.setColor(mCircleColor);
                mLinePaint.setStyle(Paint.Style.STROKE);
                mLinePaint.setStrokeWidth(getFloatFromXml(R.string.paint_stroke_width_3));
                // Radius is reduced by four stroke widths and then divided by a cover-specific
                // factor read from a string resource, so the ring stays inside its view bounds.
                mRadius = radius - 4f * mLinePaint.getStrokeWidth();

                Log.d("mIsSCoverMini", "mIsSCoverMini" + mIsSCoverMini);
                if (mIsSCoverMini) {
                    mRadius /= getFloatFromXml(R.string.Tabcircle_radius_factor_s4SViewCover);
                } else {
                    mRadius /= getFloatFromXml(R.string.Tabcircle_radius_factor_SViewCover);
                }
            }

            public void setAlpha(int alpha) {
                if (mLinePaint != null) {
                    mLinePaint.setAlpha(alpha);
                }
            }

            public boolean isThresholdReached(float x, float y) {
                // Reached at 95 percent of the radius, so a touch just inside the ring line fires
                // the trigger.
                return getTargetProximityRatio(x, y) >= 0.95;
            }


            public double getTargetProximityRatio(float eventX, float eventY) {
                int[] location = new int[2];
                this.getLocationOnScreen(location);
                // getWidth() / 2 is integer division before the float conversion, so the center is
                // whole pixels; mTopOffset moves the screen position into the touch coordinates of
                // the outer view.
                float centorX = location[0] + this.getWidth() / 2;
                float centorY = location[1] + this.getHeight() / 2 - mTopOffset;
                double distance = Math.hypot(eventX - (centorX), eventY
                        - (centorY));
                // Unbounded ratio: 0 at the center, 1 on the ring, and above 1 outside it.
                return distance / mRadius;
            }


            @Override
            public void onDraw(Canvas canvas) {
                float centor = this.getWidth() / 2f;
                float y = this.getHeight() / 2f;
                // Draws only an outline, because the paint style is STROKE.
                canvas.drawCircle(centor, y, mRadius, mLinePaint);

            }

        }

        /**
         * Circle around the dismiss icon whose area decides whether a touch grabs the handle; its
         * outline alpha is usually kept at 0.
         */
        public class TabCircle extends View {
            private Paint mLinePaint;

            private float mRadius;


            /**
             * An int overload of View's float setAlpha: only the outline paint changes, and the
             * view's own alpha and hit area stay the same.
             */
            public void setAlpha(int alpha) {
                if (mLinePaint != null) {
                    mLinePaint.setAlpha(alpha);
                }
            }


            public TabCircle(Context context, float radius) {
                super(context);
                init(radius);
            }


            private void init(float radius) {
                mLinePaint = new Paint();
                mLinePaint.setAntiAlias(true);
                mLinePaint.setColor(mCircleColor);
                mLinePaint.setStyle(Paint.Style.STROKE);
                // Thinner stroke resource at 160 dpi and another for every other density; the
                // radius divisor does not depend on the cover type.
                if (mDisplayMetrics.densityDpi == 160) {
                    mLinePaint.setStrokeWidth(getFloatFromXml(R.string.paint_stroke_width_1));
                } else {
                    mLinePaint.setStrokeWidth(getFloatFromXml(R.string.paint_stroke_width_2));
                }

                mRadius = radius
                        / getFloatFromXml(R.string.TargetCircle_radious_factor_SView_Cover);
            }


            public boolean isInCircle(float eventX, float eventY) {
                int[] location = new int[2];
                this.getLocationOnScreen(location);
                float centorX = location[0] + this.getWidth() / 2;
                float centorY = location[1] + this.getHeight() / 2 - mTopOffset;

                double distance = Math.hypot(eventX - (centorX), eventY
                        - (centorY));

                // Accepts touches up to 1.3 radii from the center, so the grab area is larger than
                // the drawn circle.
                return (distance / mRadius < 1.3);
            }


            @Override
            public void onDraw(Canvas canvas) {
                float centor = this.getWidth() / 2f;
                float y = this.getHeight() / 2f;
                canvas.drawCircle(centor, y, mRadius, mLinePaint);
            }
        }

    }

    private void log(String msg) {
        Log.d(TAG_DEBUG, msg);
    }

    /**
     * Reads an integer resource; the arrow spacing code divides by it.
     */
    private Integer getIntegerFromXml(int id) {
        return getResources().getInteger(id);

    }

    /**
     * Float values are kept as string resources and parsed here, so a value that is not a number
     * throws NumberFormatException.
     */
    private Float getFloatFromXml(int id) {
        return Float.parseFloat(getResources().getString(id));
    }

    /**
     * Returns the screen height cached by isHandleSelected, which is 0 before any touch has been
     * intercepted.
     */
    public int getWindowHeight() {
        return windowHeight;
    }



}
