/*
 * Replaces ViewPager's private mScroller through reflection with a ScrollController. That
 * controller ignores the requested duration and uses the set "speed", cast to int, as the scroll
 * duration in milliseconds. For example, setScrollSpeed(600) makes every page change take 600 ms,
 * and the default 1.0 makes it 1 ms.
 */
package com.samsung.android.gearfit2plugin.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class CustomViewPager extends ViewPager {
	private ScrollController mScrollController = null;

	public CustomViewPager(Context context) {
		super(context);
		initViewPager();
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViewPager();
	}

	/**
	 * If the field lookup or assignment throws, the error is swallowed and mScrollController stays
	 * null. A later setScrollSpeed then throws NullPointerException.
	 */
	private void initViewPager() {
		try {
			Field scroller;
			scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			Interpolator interpolator = new DecelerateInterpolator();
			mScrollController = new ScrollController(getContext(), interpolator);
			scroller.set(this, mScrollController);
		} catch (Exception e) {

		}
	}

	public void setScrollSpeed(double speed) {
		mScrollController.setScrollSpeed(speed);
	}


	public static class ScrollController extends Scroller {
		private double mSpeed = 1.0;

		public ScrollController(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		public void setScrollSpeed(double speed) {
			mSpeed = speed;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// The value is truncated, so 250.9 becomes 250 ms and anything below 1 becomes 0.
			super.startScroll(startX, startY, dx, dy, (int) mSpeed);
		}
	}
}
