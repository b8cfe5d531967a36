/*
 * Draws a drag-to-trigger control: a tab near the bottom left with a ring around it, two rows of
 * arrows that pulse in a repeating wave, and a larger target ring that fades in once the tab is
 * grabbed. The outer layout owns one Handle, which builds these views during construction. Touch
 * events are intercepted when they land inside the tab ring, and each move measures how far the
 * finger is from the target centre. Reaching 95% of the target radius vibrates and calls the
 * listener's onTrigger, while lifting early returns the handle to its normal state. Two Handlers
 * drive the arrow waves by re-posting their own START_WAVE messages, and visibility, pause and
 * resume calls start or cancel those chains.
 */
package com.samsung.accessory.goproviders.safindmyphone;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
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

import java.lang.reflect.Field;

import com.samsung.accessory.goproviders.R;

public class SAFindMyPhoneSlidingTab extends RelativeLayout {
	public static final String TAG = "SAFindMyPhoneProviderActivity/SlidingTab";
	private final String LOG_TAG = "SlidingTab";
	/**
	 * Value of the reflected configuration field that isMobileKeyBoardCovered treats as covered;
	 * any other value reads as not covered.
	 */
	private static final int MOBILE_KEYBOARD_COVERED_YES = 1;
	/**
	 * Vibration lengths in milliseconds: the short one plays on a grabbing ACTION_DOWN, the long
	 * one when the target is reached.
	 */
	private final long VIBRATE_SHORT = 30;
	private final long VIBRATE_LONG = 40;
	private Handle mLeftHandle = null;
	/**
	 * Set from a grabbing ACTION_DOWN until the gesture ends or the target is reached; while it is
	 * set, events are intercepted and consumed here.
	 */
	private boolean mIsTracking;
	private OnTriggerListener mOnTriggerListener;
	private Vibrator mVibrator;
	/**
	 * Last grabbed state reported to the listener; setGrabbedState compares against it so each
	 * change is reported once.
	 */
	private int mGrabbedState = 0;
	/**
	 * Filled in init before the Handle is built, because Handle.init reads densityDpi from it.
	 * isHandleSelected refreshes it and makeLayout reads its width.
	 */
	private DisplayMetrics mDisplayMetrics = null;
	private boolean bMakeAlarmArrowView = false;
	private Context mContext;
	private String mDeviceType;

	/**
	 * One draggable tab with its rings and arrow rows, all held in mContainer, which is added to
	 * the outer layout. setState moves mCurrentState between the STATE_ constants.
	 */
	private class Handle {
		/**
		 * Pause in milliseconds before the wave starts again after its last arrow;
		 * SECOND_WAVE_DELAY is the gap between neighbouring arrows.
		 */
		private final int FIRST_WAVE_DELAY = 900;
		private final int SECOND_WAVE_DELAY = 150;
		/**
		 * Message codes shared by both arrow Handlers. Handling START_WAVE re-posts it, so one
		 * queued message keeps a whole chain going.
		 */
		private final int START_WAVE = 100;
		private final int STOP_THREAD = 101;
		private final int ARROW_ANI_DURATION = 900;
		/**
		 * Only mRightHandler handles this code. It is posted 500 ms after a trigger to bring back
		 * the rings and arrows.
		 */
		protected static final int REMOVE_CIRCLE = 4;
		public static final int STATE_NORMAL = 0;
		public static final int STATE_ACTIVE = 1;
		public static final int STATE_INACTIVE = 2;
		public static final int STATE_STOP = 3;
		private int mCurrentState;
		/**
		 * Vertical shift from screen coordinates to this layout's coordinates. isHandleSelected
		 * writes it and the hit tests of both rings read it.
		 */
		private int mTopOffset;
		private Context mContext = null;
		private ViewGroup mParent = null;
		private FrameLayout mContainer = null;
		private FrameLayout mTab = null;
		/**
		 * Set to red only in init; reInit builds new rings without touching it, so they keep the
		 * colour chosen there.
		 */
		private int mCircleColor;
		final int ARROW_COUNT = 3;
		private ImageView[] mArrowImageViews;
		private LinearLayout mArrowContainer;
		private LinearLayout mLeftArrowContainer = null;
		private ImageView[] mLeftArrowImageViews = null;
		private TabCircle mTabCircle = null;
		private TargetCircle mTargetCircle = null;
		private int mHandleType = OnTriggerListener.NO_HANDLE;
		private final int MAKE_TARGET_DURATION = 400;
		private final int RESET_DURATION = 200;

		/**
		 * Field initialisers have already created both Handlers by the time init runs; init builds
		 * the views and adds them to parent at once.
		 */
		public Handle(Context context, ViewGroup parent, int handlettype) {
			mContext = context;
			mHandleType = handlettype;
			mParent = parent;
			this.init();
		}

		/**
		 * Drops any queued wave step and clears the animation on the arrow each Handler last
		 * started. Arrow visibility stays as it is.
		 */
		private void pauseArrowAnimation() {
			if (mRightHandler != null) {
				mRightHandler.removeMessages(START_WAVE);
				mRightHandler.sendEmptyMessage(STOP_THREAD);
			}

			if (mLeftHandler != null) {
				mLeftHandler.removeMessages(START_WAVE);
				mLeftHandler.sendEmptyMessage(STOP_THREAD);
			}
		}

		/**
		 * The hasMessages check keeps one chain per Handler; a second queued START_WAVE would
		 * start a second self-reposting chain beside the first.
		 */
		private void resumeArrowAnimation() {
			if (mRightHandler != null && !mRightHandler.hasMessages(START_WAVE)) {
				mRightHandler.sendEmptyMessage(START_WAVE);
			}

			if (mLeftHandler != null && !mLeftHandler.hasMessages(START_WAVE)) {
				mLeftHandler.sendEmptyMessage(START_WAVE);
			}
		}

		/**
		 * Builds a first container with the tab, tab ring, one arrow row and target ring, sized
		 * from the smaller screen side. The outer init replaces it through reInit, but the
		 * mCircleColor set here carries over.
		 */
		private void init() {
			mCurrentState = STATE_NORMAL;

			// Tying the arrows to window visibility cancels the queued wave steps while the window
			// is hidden and restarts them when it shows.
			this.mContainer = new FrameLayout(mContext) {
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
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			int min = Math.min(screenWidth, screenHeight);
			// Side of the square container: 4/5 of the smaller screen dimension, so a 720 x 1280
			// screen gives 720 * 4 / 5 = 576 pixels.
			int size = min * 4 / 5;

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

			ImageView dismiss;
			mTab = new FrameLayout(mContext);
			FrameLayout.LayoutParams tabParam = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			mTab.setLayoutParams(tabParam);

			mTab.setBackgroundResource(R.drawable.manager_tab_center_circle);
			dismiss = new ImageView(mContext);
			if(!SAFindMyPhoneUtils.isTablet(mContext)) {
				dismiss.setBackgroundResource(R.drawable.ic_jog_dismiss);
			} else {
				dismiss.setBackgroundResource(R.drawable.manager_device_accept_close);
			}
			FrameLayout.LayoutParams dismissParam = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			mTab.addView(dismiss, dismissParam);
			mTab.setVisibility(VISIBLE);
			mContainer.addView(mTab, lp);

			// The colour has to be set before the rings are built, because each ring's paint
			// copies mCircleColor in its own init.
			if (mHandleType == OnTriggerListener.LEFT_HANDLE) {
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				mCircleColor = Color.RED;
			}

			// With size 576 at 320 dpi, the tab ring gets 576 * 3 / 20 = 86 and the target gets
			// 576 / 3 + 30 = 222. Other densities get 576 * 9 / 55 = 94 and 576 / 2 - 9 = 279.
			// Each ring then applies its own resource scaling.
			if(mDisplayMetrics.densityDpi == 320) {
				mTabCircle = new TabCircle(mContext, size * 3 / 20);
				mTargetCircle = new TargetCircle(mContext, size / 3 + 30);
			} else {
				mTabCircle = new TabCircle(mContext, size * 9 / 55);
				mTargetCircle = new TargetCircle(mContext, size / 2 - 9);
			}
			mTabCircle.setVisibility(VISIBLE);
			// Paint alpha 0 keeps the ring undrawn while its view stays VISIBLE.
			mTabCircle.setAlpha(0);
			mContainer.addView(mTabCircle, lp);
			this.makeArrowViews(mContainer, size);

			mTargetCircle.setVisibility(View.INVISIBLE);
			mContainer.addView(mTargetCircle, lp);
			mContainer.setLayoutParams(params);
			mParent.addView(mContainer);
		}

		/**
		 * Removes the container built by init and builds the one that stays, aligned bottom-left.
		 * It adds a left-pointing arrow row, a tab ring of radius size / 6 and a target ring of
		 * radius size / 2. Children are added in drawing order, so the target ring is drawn on
		 * top.
		 */
		private void reInit() {
			mParent.removeView(mContainer);
			mTab = null;
			mContainer = null;
			mLeftArrowContainer = null;
			mLeftArrowImageViews = null;

			mContainer = new FrameLayout(mContext) {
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
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			int min = Math.min(screenWidth, screenHeight);
			int size = min * 4 / 5;

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

			ImageView dismiss;
			mTab = new FrameLayout(mContext);
			FrameLayout.LayoutParams tabParam = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			mTab.setLayoutParams(tabParam);

			mTab.setBackgroundResource(R.drawable.manager_tab_center_circle);
			dismiss = new ImageView(mContext);
			if(!SAFindMyPhoneUtils.isTablet(mContext)) {
				dismiss.setBackgroundResource(R.drawable.ic_jog_dismiss);
			} else {
				dismiss.setBackgroundResource(R.drawable.ic_jog_dismiss);
			}
			FrameLayout.LayoutParams dismissParam = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			mTab.addView(dismiss, dismissParam);
			mTab.setVisibility(VISIBLE);
			mContainer.addView(mTab, lp);

			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			this.makeAlarmLeftArrowViews(mContainer, size);
			// For size 576, the tab ring starts from 96 and the target ring from 288, before each
			// ring divides by its resource factor.
			mTabCircle = new TabCircle(mContext, size / 6.0f);
			mTabCircle.setVisibility(VISIBLE);
			mTabCircle.setAlpha(0);
			mContainer.addView(mTabCircle, lp);

			this.makeArrowViews(mContainer, size);

			mTargetCircle = new TargetCircle(mContext, size / 2.0f);
			mTargetCircle.setVisibility(View.INVISIBLE);
			mContainer.addView(mTargetCircle, lp);
			mContainer.setLayoutParams(params);
			mParent.addView(mContainer);
		}

		/**
		 * Builds a row of left-pointing arrows at the container's left edge. The row is filled
		 * from index 2 down to 0, which leaves index 0 rightmost. Each arrow is followed by a
		 * square spacer of side size * 3 / padding_lp_width, so that resource must not be zero.
		 */
		private void makeAlarmLeftArrowViews(FrameLayout parent, int size) {
			this.mLeftArrowContainer = new LinearLayout(mContext);
			this.mLeftArrowImageViews = new ImageView[ARROW_COUNT];
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(size * 3/ getIntegerFromXml(R.integer.padding_lp_width),size * 3/ getIntegerFromXml(R.integer.padding_lp_width), 0);

			int res = 0;
			int position = 0;

			for (int i = ARROW_COUNT - 1; i >= 0; i--) {
				mLeftArrowImageViews[i] = new ImageView(mContext);
				// Alpha drops by 20% per index: index 0 gets 255, index 1 gets 204 and index 2
				// gets 153.
				int alpha = (int) ((255.0f * (100.0f - 20.0f * (i)) / 100.0f));
				if(!SAFindMyPhoneUtils.isTablet(mContext)) {
					res = R.drawable.arrow_left;
				} else {
					res = R.drawable.manager_arrow_l;
				}
				position = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				mLeftArrowContainer.addView(mLeftArrowImageViews[i]);
				if(i != 3) {
					mLeftArrowContainer.addView(new View(mContext), param);
				}
				mLeftArrowImageViews[i].setImageResource(res);
				mLeftArrowImageViews[i].setAlpha(alpha);
			}
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, position);
			parent.addView(mLeftArrowContainer, params);
			// FrameLayout.LayoutParams extends MarginLayoutParams, so the cast holds; the margin
			// is set on the params already attached by addView.
			ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) mLeftArrowContainer.getLayoutParams();
			mp.leftMargin = getIntegerFromXml(R.integer.lp_left_margin);
			mLeftArrowContainer.setLayoutParams(mp);
		}

		/**
		 * Builds the row that mRightHandler animates. For LEFT_HANDLE, the arrows point right and
		 * sit at the container's right edge with a spacer before each one. They are added from
		 * index 2 down to 0, leaving index 0 rightmost.
		 */
		private void makeArrowViews(FrameLayout parent, int size) {
			this.mArrowContainer = new LinearLayout(mContext);
			this.mArrowImageViews = new ImageView[ARROW_COUNT];
			int padding = 0;

			// The padding in use is 80 at 320 dpi and padding_lp_value otherwise; it divides size
			// * 3 to give the spacer width, and the height is size * 3 / 80. With size 576 at 320
			// dpi, both come to 21 pixels.
			if(mDisplayMetrics.densityDpi == 320) {
				padding = size * 11 / 70;
				padding = 80;
			} else {
				padding = size * 17 / 180;
				padding = getIntegerFromXml(R.integer.padding_lp_value);
			}

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(size * 3/ padding,size * 3/ 80, 0);

			int res = 0;
			int position = 0;

			for (int i = ARROW_COUNT - 1; i >= 0; i--) {
				mArrowImageViews[i] = new ImageView(mContext);
				int alpha = 0;
				if (mHandleType == OnTriggerListener.LEFT_HANDLE) {
					if(!SAFindMyPhoneUtils.isTablet(mContext)) {
						res = R.drawable.arrow_right;
					} else {
						res = R.drawable.manager_arrow_r;
					}
					// Index 2 gets 255, index 1 gets 204 and index 0 gets 153, so brightness falls
					// toward the rightmost arrow.
					alpha = (int) ((255.0f * (100.0f - 20.0f * ((ARROW_COUNT - i) - 1)) / 100.0f));
					position = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
					if(i != 3) {
						mArrowContainer.addView(new View(mContext), param);
					}
					mArrowContainer.addView(mArrowImageViews[i]);
				} else {
					// Other handle types mirror this: the arrows are left-aligned, a spacer
					// follows each arrow except index 0, and index 0 is the brightest.
					alpha = (int) ((255.0f * (100.0f - 20.0f * (i)) / 100.0f));

					position = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					mArrowContainer.addView(mArrowImageViews[i]);
					if(i != 0) {
						mArrowContainer.addView(new View(mContext), param);
					}
				}
				mArrowImageViews[i].setImageResource(res);
				mArrowImageViews[i].setAlpha(alpha);
			}
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, position);
			parent.addView(mArrowContainer, params);
			ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) mArrowContainer.getLayoutParams();
			if (mHandleType == OnTriggerListener.LEFT_HANDLE) {
				mp.rightMargin = getIntegerFromXml(R.integer.lp_right_margin);
			}
			mArrowContainer.setLayoutParams(mp);
		}

		/**
		 * Acts only when the container and its ancestors are shown. START_WAVE goes only to a
		 * Handler with none queued, which keeps one chain per Handler.
		 */
		private void showArrow() {
			if (mContainer.isShown()) {
				if (mLeftArrowContainer != null) {
					mLeftArrowContainer.setVisibility(View.VISIBLE);
				}

				mArrowContainer.setVisibility(View.VISIBLE);
				if (mRightHandler != null && !mRightHandler.hasMessages(START_WAVE)) {
					mRightHandler.sendEmptyMessage(START_WAVE);
				}

				if (mLeftHandler != null && !mLeftHandler.hasMessages(START_WAVE)) {
					mLeftHandler.sendEmptyMessage(START_WAVE);
				}
			}
		}

		/**
		 * Removing queued wave steps ends both self-reposting chains. The rows are then hidden and
		 * each arrow's animation is cleared, while the views stay in place for showArrow.
		 */
		private void hideArrow() {
			if (mRightHandler != null) {
				mRightHandler.removeMessages(START_WAVE);
			}
			if (mLeftHandler != null) {
				mLeftHandler.removeMessages(START_WAVE);
			}

			if (mLeftArrowContainer != null) {
				mLeftArrowContainer.setVisibility(View.INVISIBLE);

				if(mLeftArrowImageViews != null) {
					for (ImageView v : mLeftArrowImageViews) {
						v.clearAnimation();
					}
				}
			}
			mArrowContainer.setVisibility(View.INVISIBLE);
			for (ImageView v : mArrowImageViews) {
				v.clearAnimation();
			}
		}

		/**
		 * Cancels queued wave steps without hiding anything. Both Handlers are dereferenced
		 * directly, so this expects setState(STATE_STOP) not to have nulled them.
		 */
		private void onRecycle() {
			if(mRightHandler.hasMessages(START_WAVE)) {
				mRightHandler.removeMessages(START_WAVE);
			}
			if(mLeftHandler.hasMessages(START_WAVE)) {
				mLeftHandler.removeMessages(START_WAVE);
			}
		}

		/**
		 * Fades an arrow from full to 60% opacity over 900 ms, accelerating. Each call returns a
		 * fresh instance, so the wave loop treats it as not started until it runs.
		 */
		private AlphaAnimation makeArrowAnimation() {
			AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.6f);
			alpha.setDuration(900);
			alpha.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.accelerate_interpolator));
			return alpha;
		}

		/**
		 * Moves the container from where RelativeLayout placed it. The top is offset by a fraction
		 * of the container's height and the left by a fraction of its width. It is then laid out
		 * with its right edge at screen width minus left, which leaves equal gaps on both sides.
		 * right and bottom are computed only for the log.
		 */
		public void makeLayout() {
			int left = 0;
			int right = 0;
			int top = 0;
			int bottom = 0;

			Resources res = getResources();
			int orientation = getResources().getConfiguration().orientation;
			// A 576-pixel container at 0,0 on a 720 x 1280 portrait screen lands at top 576 / 16 =
			// 36, left 576 / 8 = 72 and right 720 - 72 = 648.
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				if( ((res.getDisplayMetrics().widthPixels == 720) && (res.getDisplayMetrics().heightPixels == 1280))
						|| ((res.getDisplayMetrics().widthPixels == 1280) && (res.getDisplayMetrics().heightPixels == 720 ))
						|| ((res.getDisplayMetrics().widthPixels == 960) && (res.getDisplayMetrics().heightPixels == 540))
						|| ((res.getDisplayMetrics().widthPixels == 540) && (res.getDisplayMetrics().heightPixels == 960))) {

					top = mContainer.getTop() + mContainer.getHeight() / 16;
					left = mContainer.getLeft() + mContainer.getWidth() / 8;
				} else {
					top = mContainer.getTop() + mContainer.getHeight() * 2 / 8;
					left = mContainer.getLeft() + mContainer.getWidth() / 8;
				}
			} else {
				top = mContainer.getTop() + mContainer.getHeight() * 1 / 8;
				left = mContainer.getLeft() + mContainer.getWidth() * 8 / 16;
			}

			int width = mContainer.getWidth();
			right = mDisplayMetrics.widthPixels - left;
			bottom = top + mContainer.getHeight();
			Log.d(TAG, "Total width :" + mDisplayMetrics.widthPixels + "containerWidth :" + width + " left : " + left + " top : " + top + " right : " + right + " Bottom : " + bottom );
			this.mContainer.layout(left, top, mDisplayMetrics.widthPixels - left,
					top + this.mContainer.getHeight());
		}

		/**
		 * The new state is stored before acting, and the NORMAL branch uses the previous one to
		 * undo ACTIVE with reset or INACTIVE with setEnable. NORMAL after NORMAL or STOP does
		 * nothing. STOP ends both chains and drops the Handlers, so the null-checking arrow paths
		 * stop animating.
		 */
		public void setState(int state) {
			int previous = mCurrentState;
			mCurrentState = state;
			switch (state) {
			case STATE_NORMAL:
				if (previous == STATE_ACTIVE) {
					this.reset();
				} else if (previous == STATE_INACTIVE) {
					this.setEnable();
				}
				break;
			case STATE_ACTIVE:
				this.showTarget();
				break;
			case STATE_INACTIVE:
				this.setDisable();
				break;
			case STATE_STOP:
				if (mRightHandler != null) {
					mRightHandler.removeMessages(START_WAVE);
					mRightHandler.sendEmptyMessage(STOP_THREAD);
					mRightHandler = null;
				}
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

		/**
		 * Grows the target ring from half size and fades it in over 400 ms, keeping the final
		 * frame. Paint alpha 97 is the base that processMoveEvent raises as the finger moves out.
		 */
		private void showTarget() {
			ScaleAnimation s = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
					this.mTargetCircle.getWidth() / 2.0f,
					this.mTargetCircle.getWidth() / 2.0f);
			AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(s);
			set.addAnimation(a);
			set.setDuration(400);
			set.setInterpolator(AnimationUtils.loadInterpolator(mContext,
					android.R.anim.decelerate_interpolator));
			set.setFillAfter(true);

			mTargetCircle.startAnimation(set);
			mTargetCircle.setAlpha(97);
			mTargetCircle.setVisibility(View.VISIBLE);
		}

		/**
		 * Reverses showTarget with an accelerating shrink and fade, then hides the target ring,
		 * restores the tab ring and restarts the arrows.
		 */
		private void reset() {
			ScaleAnimation s = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
					this.mTargetCircle.getWidth() / 2.0f,
					this.mTargetCircle.getWidth() / 2.0f);
			AlphaAnimation a = new AlphaAnimation(1.0f, 0.0f);
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(s);
			set.addAnimation(a);
			set.setDuration(400);
			set.setInterpolator(AnimationUtils.loadInterpolator(mContext,
					android.R.anim.accelerate_interpolator));
			this.mTargetCircle.clearAnimation();
			this.mTargetCircle.startAnimation(set);
			this.mTargetCircle.setVisibility(View.INVISIBLE);
			mTabCircle.setAlpha(0);
			mTabCircle.setVisibility(View.VISIBLE);
			this.showArrow();
		}

		/**
		 * Dims the tab to 35% over 200 ms and holds it there, while hiding the tab ring and
		 * arrows; setEnable runs the reverse.
		 */
		private void setDisable() {
			AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.35f);
			alpha.setDuration(200);
			alpha.setFillAfter(true);
			this.mTab.startAnimation(alpha);
			mTabCircle.setVisibility(View.INVISIBLE);
			this.hideArrow();
		}

		private void setEnable() {
			AlphaAnimation alpha = new AlphaAnimation(0.35f, 1.0f);
			alpha.setDuration(200);
			alpha.setFillAfter(true);
			this.mTab.startAnimation(alpha);
			mTabCircle.setVisibility(View.VISIBLE);
			this.showArrow();
		}

		/**
		 * Last arrow the right wave examined. START_WAVE animates it and STOP_THREAD clears its
		 * animation.
		 */
		ImageView arrowImage_right = null;

		/**
		 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
		 * that built the Handle.
		 */
		private Handler mRightHandler = new Handler() {
			public void handleMessage(Message msg) {
				int what = msg.what;

				switch (what) {
				// Takes the first arrow in wave order whose animation is absent or not yet
				// started. It queues the next step 150 ms later, or 900 ms later if that arrow is
				// the last, then animates it. For LEFT_HANDLE the order runs from index 2 down to
				// 0. If no arrow qualifies, nothing is queued and the chain stops until START_WAVE
				// is sent again.
				case START_WAVE:
					int j = 0;
					for (int i = 0; i < ARROW_COUNT; i++) {
						int index = i;

						if (mHandleType == OnTriggerListener.LEFT_HANDLE) {
							j = ARROW_COUNT - i - 1;
							index = j;
						}
						arrowImage_right = mArrowImageViews[index];
						Animation ani = arrowImage_right.getAnimation();
						if (ani == null || !ani.hasStarted()) {
							if (i + 1 != ARROW_COUNT) {
								sendEmptyMessageDelayed(START_WAVE, SECOND_WAVE_DELAY);

							} else {
								sendEmptyMessageDelayed(START_WAVE, FIRST_WAVE_DELAY);
							}
							break;
						}
					}
					mTabCircle.setVisibility(View.VISIBLE);
					arrowImage_right.startAnimation(makeArrowAnimation());
					return;
				case STOP_THREAD:
					if (arrowImage_right != null) {
						arrowImage_right.clearAnimation();
						arrowImage_right = null;
					}
					return;
				// Hides the target ring, shows the tab ring and restarts the arrows, but leaves
				// mCurrentState unchanged.
				case REMOVE_CIRCLE:
					mTabCircle.setVisibility(View.VISIBLE);
					mTargetCircle.setVisibility(View.INVISIBLE);
					showArrow();
					log("REMOVE CIRLCE-->");
					break;
				}
				// Only REMOVE_CIRCLE and unknown codes reach this call, because START_WAVE and
				// STOP_THREAD return earlier.
				super.handleMessage(msg);
			}
		};

		ImageView arrowImage_left = null;

		/**
		 * Runs the same wave over mLeftArrowImageViews in index order 0, 1, 2; only reInit fills
		 * that array.
		 */
		private Handler mLeftHandler = new Handler() {
			public void handleMessage(Message msg) {
				int what = msg.what;
				switch (what) {
				case START_WAVE:
					int i;
					for (i = 0; i < ARROW_COUNT; i++) {
						arrowImage_left = mLeftArrowImageViews[i];
						Animation ani = arrowImage_left.getAnimation();
						if (ani == null || !ani.hasStarted()) {
							if (i + 1 != ARROW_COUNT) {
								sendEmptyMessageDelayed(START_WAVE, SECOND_WAVE_DELAY);
							} else {
								sendEmptyMessageDelayed(START_WAVE, FIRST_WAVE_DELAY);
							}
							break;
						}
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
					break;
				}
			}
		};

		/**
		 * Outer ring of mCircleColor. Its radius is the given radius minus four stroke widths,
		 * divided by the Tabcircle_radius_factor resource, and the trigger threshold is measured
		 * against that value.
		 */
		public class TargetCircle extends View {
			private float mRadius;
			private Paint mLinePaint;

			public TargetCircle(Context context, float radius) {
				super(context);
				this.init(radius);
			}

			private void init(float radius) {
				this.mLinePaint = new Paint();
				this.mLinePaint.setAntiAlias(true);
				this.mLinePaint.setColor(mCircleColor);
				this.mLinePaint.setStyle(Paint.Style.STROKE);
				this.mLinePaint.setStrokeWidth(getFloatFromXml(R.string.paint_stroke_width_3));
				this.mRadius = radius - this.mLinePaint.getStrokeWidth()
						* 4.0f;
				this.mRadius /= getFloatFromXml(R.string.Tabcircle_radius_factor);
			}

			public void setAlpha(int alpha) {
				if (this.mLinePaint != null) {
					this.mLinePaint.setAlpha(alpha);
				}
			}

			/**
			 * Reached when the finger is at least 95% of the radius from the centre; with radius
			 * 200, that means 190 pixels or more.
			 */
			public boolean isThresholdReached(float x, float y) {
				double ratio = this.getTargetProximityRatio(x, y);
				return (ratio >= 0.95) ? true : false;
			}

			/**
			 * Only y is shifted by mTopOffset, while x is compared directly with the screen
			 * position. A ratio of 1 means the finger is on the drawn ring.
			 */
			public double getTargetProximityRatio(float x, float y) {
				int[] location = new int[2];
				this.getLocationOnScreen(location);

				float centerX = location[0] + this.getWidth() / 2;
				float centerY = location[1] + this.getHeight() / 2 - mTopOffset;

				double dx = Math.abs(x - centerX);
				double dy = Math.abs(y - centerY);
				double h = Math.sqrt(dx * dx + dy * dy);
				return h / this.mRadius;
			}

			public void onDraw(Canvas canvas) {
				canvas.drawCircle(this.getWidth() / 2.0f, this.getHeight() / 2.0f,
						this.mRadius, this.mLinePaint);
			}
		}

		/**
		 * Grab-area ring. Its stroke width depends on whether density is 160 dpi, and its radius
		 * is divided by the TargetCircle_radious_factor resource.
		 */
		public class TabCircle extends View {
			private float mRadius;
			private Paint mLinePaint;

			public TabCircle(Context context, float radius) {
				super(context);
				this.init(radius);
			}

			public void setAlpha(int alpha) {
				if (this.mLinePaint != null) {
					this.mLinePaint.setAlpha(alpha);
				}
			}

			private void init(float radius) {
				this.mLinePaint = new Paint();
				this.mLinePaint.setAntiAlias(true);
				this.mLinePaint.setColor(mCircleColor);
				this.mLinePaint.setStyle(Paint.Style.STROKE);
				if(mDisplayMetrics.densityDpi == 160) {
					this.mLinePaint.setStrokeWidth(getFloatFromXml(R.string.paint_stroke_width_1));
				} else {
					this.mLinePaint.setStrokeWidth(getFloatFromXml(R.string.paint_stroke_width_2));
				}
				this.mRadius = radius / getFloatFromXml(R.string.TargetCircle_radious_factor);
			}

			/**
			 * Accepts points within 1.3 times the radius, so with radius 96 a touch up to 124.8
			 * pixels from the centre counts.
			 */
			public boolean isInCircle(float x, float y) {
				int[] location = new int[2];
				this.getLocationOnScreen(location);
				float centerX = location[0] + this.getWidth() / 2;
				float centerY = location[1] + this.getHeight() / 2 - mTopOffset;
				double dx = Math.abs(x - centerX);
				double dy = Math.abs(y - centerY);
				double h = Math.sqrt(dx * dx + dy * dy);
				double ratio = h / this.mRadius;
				return ratio < 1.3 ? true : false;
			}

			public void onDraw(Canvas canvas) {
				canvas.drawCircle(this.getWidth() / 2.0f, this.getHeight() / 2.0f,
						this.mRadius, this.mLinePaint);
			}

		}

		/**
		 * Ignored unless the handle is ACTIVE. Past the threshold, both rings are hidden, tracking
		 * ends, the listener is notified and REMOVE_CIRCLE is scheduled, while mCurrentState stays
		 * ACTIVE. Otherwise the arrows show only while the finger is inside the tab ring, and the
		 * target's alpha grows with distance.
		 */
		public void processMoveEvent(MotionEvent event) {
			if (mCurrentState == STATE_ACTIVE) {
				float x = event.getX();
				float y = event.getY();
				if (this.mTargetCircle.isThresholdReached(x, y)) {
					this.mTargetCircle.clearAnimation();
					this.mTabCircle.clearAnimation();
					this.mTargetCircle.setAlpha(0);
					this.mTabCircle.setAlpha(0);
					this.mTargetCircle.invalidate();
					this.mTabCircle.invalidate();

					// Clearing mIsTracking makes onTouchEvent skip the rest of this gesture, so
					// the later ACTION_UP does not call setState(STATE_NORMAL).
					mIsTracking = false;
					dispatchTriggerEvent(mHandleType);
					setGrabbedState(OnTriggerListener.NO_HANDLE);
					mRightHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							log("Crossed Boundary-->");
							mRightHandler.sendEmptyMessage(REMOVE_CIRCLE);
						}
					}, 500);

				} else {
					if (mTabCircle.isInCircle(x, y)) {
						showArrow();
					} else {
						hideArrow();
					}

					double ratio = this.mTargetCircle.getTargetProximityRatio(x, y);
					this.mTabCircle.setAlpha(0);
					// Maps the ratio onto 97..255: a ratio of 0.5 gives (int)(0.5 * 158) + 97 =
					// 176, and below the 0.95 threshold the result is at most 247.
					this.mTargetCircle.setAlpha((int) (ratio * (255 - 97)) + 97);
					this.mTabCircle.invalidate();
				}
			}
		}

		/**
		 * mContext must be an Activity. The offset is the screen height minus the outer layout's
		 * measured height. When the keyboard is reported covered, a further 808 pixels come off,
		 * and a negative result is clamped to 0 before the tab ring is tested.
		 */
		public boolean isHandleSelected(float x, float y) {
			((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

			if(!isMobileKeyBoardCovered(mContext)) {
				mTopOffset = mDisplayMetrics.heightPixels - getMeasuredHeight();
			} else {
				mTopOffset = mDisplayMetrics.heightPixels - (getMeasuredHeight()+808);
			}
			log("mTopOffset : "+mTopOffset);
			if(mTopOffset<0) {
				mTopOffset=0;
			}
			return this.mTabCircle.isInCircle(x, y);
		}
	}

	public SAFindMyPhoneSlidingTab(Context context) {
		super(context);
		mContext = context;
		this.init();
	}

	public SAFindMyPhoneSlidingTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.init();
	}

	/**
	 * Reads an int field named mobileKeyboardCovered by reflection. getDeclaredField looks only at
	 * the configuration's own runtime class, not its superclasses. The result is true only when
	 * that field exists and equals 1; a null context, a missing field or an access failure gives
	 * false.
	 */
	public static boolean isMobileKeyBoardCovered(Context mContext) {
		boolean ret = false;
		if (mContext != null) {
			Configuration mConfig = mContext.getResources().getConfiguration();
			Class<?> sConRes = mConfig.getClass();
			try {
				Field mMKeyboardCovered = sConRes.getDeclaredField("mobileKeyboardCovered");
				int fieldValue = mMKeyboardCovered.getInt(mConfig);
				Log.d(TAG, "isMobileKeyBoardCovered() value:"+fieldValue);
				if (fieldValue == MOBILE_KEYBOARD_COVERED_YES) {
					ret = true;
				}
			} catch (NoSuchFieldException e) {
				Log.d(TAG, "isMobileKeyBoardCovered() NoSuchFieldException");
			} catch (IllegalAccessException d) {
				Log.d(TAG, "isMobileKeyBoardCovered() IllegalAccessException");
			}
		}
		Log.d(TAG, "isMobileKeyBoardCovered() return :" + ret);
		return ret;
	}

	/**
	 * whichHandle and grabbedState carry these ids; NO_HANDLE reports a release.
	 */
	public interface OnTriggerListener {
		public static final int NO_HANDLE = 0;
		public static final int LEFT_HANDLE = 1;

		void onTrigger(View v, int whichHandle);

		void onGrabbedStateChange(View v, int grabbedState);
	}

	/**
	 * Pause and resume leave arrow visibility alone, unlike the hide and show paths.
	 */
	public void pauseAnimation() {
		mLeftHandle.pauseArrowAnimation();
	}

	public void recycle() {
		mLeftHandle.onRecycle();
	}

	public void resumeAnimation() {
		mLeftHandle.resumeArrowAnimation();
	}

	/**
	 * Every construction runs both container builds: the Handle constructor's init and then
	 * reInit, which swaps in the final layout. mContext must be an Activity.
	 */
	private void init() {
		this.mDisplayMetrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(this.mDisplayMetrics);

		mLeftHandle = new Handle(mContext, this, OnTriggerListener.LEFT_HANDLE);
		mLeftHandle.reInit();
	}

	public void setOnTriggerListener(OnTriggerListener listener) {
		mOnTriggerListener = listener;
	}

	/**
	 * Clears only the outer reference. The Handle keeps its own context, which isHandleSelected
	 * still casts on each intercepted event.
	 */
	public void resetContext() {
		if (mContext != null) {
			mContext = null;
		}
	}

	/**
	 * Vibrates even when no listener is set.
	 */
	private void dispatchTriggerEvent(int whichHandle) {
			vibrate(VIBRATE_LONG);
			if (mOnTriggerListener != null) {
				mOnTriggerListener.onTrigger(this, whichHandle);
		}

	}

	/**
	 * Repeated states are dropped, so the listener hears each grab and each release once.
	 */
	private void setGrabbedState(int newState) {
		Log.e("Test", "---setGrabbedState--");
		if (newState != mGrabbedState) {
			mGrabbedState = newState;
			if (mOnTriggerListener != null) {
				mOnTriggerListener.onGrabbedStateChange(this, mGrabbedState);
			}
		}
	}

	/**
	 * super.onLayout must run first: it places the container by its rules and makeLayout then
	 * offsets from that position, so the reverse order would overwrite the offset.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		this.mLeftHandle.makeLayout();
	}

	/**
	 * The hit test runs on every event that reaches here and refreshes mTopOffset each time.
	 * Returning true while tracking, or for a touch inside the tab ring, routes the gesture to
	 * onTouchEvent. Only ACTION_DOWN vibrates, starts tracking and activates the handle.
	 */
	@Override
	public boolean
	onInterceptTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();
		boolean result = false;
		boolean leftHandled = mLeftHandle.isHandleSelected(x, y);
		if (mIsTracking || leftHandled) {
			result = true;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				vibrate(VIBRATE_SHORT);
				mIsTracking = true;

				if (leftHandled) {
					mLeftHandle.setState(Handle.STATE_ACTIVE);
					setGrabbedState(OnTriggerListener.LEFT_HANDLE);
				}
				break;
			}
		}

		return result;
	}

	/**
	 * getAction keeps the pointer-index bits, so ACTION_POINTER_UP matches only for pointer index
	 * 0. Any matched end returns the handle to NORMAL and reports a release.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		if (mIsTracking) {
			ret = true;
			final int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				if (mLeftHandle.getState() == Handle.STATE_ACTIVE) {
					mLeftHandle.processMoveEvent(event);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				mIsTracking = false;
				mLeftHandle.setState(Handle.STATE_NORMAL);
				setGrabbedState(OnTriggerListener.NO_HANDLE);
				break;
			}
		}

		// Events arriving while not tracking fall back to RelativeLayout's handling.
		return ret ? ret : super.onTouchEvent(event);
	}

	/**
	 * Fetches the Vibrator service on first use and reuses it; synchronized so the lazy fetch is
	 * not raced.
	 */
	private synchronized void vibrate(long duration) {
		if (this.mVibrator == null) {
			this.mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
		}
		this.mVibrator.vibrate(duration);
	}

	public void log(String msg) {
		Log.i(LOG_TAG, msg);
	}

	/**
	 * Returned boxed and unboxed at the call sites, and some of these values are used as divisors.
	 */
	public Integer getIntegerFromXml(int id) {
		Resources res = getResources();
		return res.getInteger(id);
	}

        /**
         * The resource is a string parsed as a float, so a non-numeric value throws
         * NumberFormatException.
         */
        public Float getFloatFromXml(int id) {
                Resources res = getResources();
                Float stringToFloat = Float.parseFloat(res.getString(id));
                return Float.valueOf(stringToFloat);
        }
}
