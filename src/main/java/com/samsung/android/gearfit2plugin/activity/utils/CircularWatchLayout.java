/*
 * Arranges twelve icon views in a ring around the centre of a custom ViewGroup and draws a page
 * number string near the middle. init builds the children, onMeasure sizes the group to its
 * largest child, and onLayout walks the children in order. onLayout gives each child a slice of
 * mAngleRange in proportion to its weight and places the child's centre on a 45dp circle. The
 * angle offset and range come from styled attributes read in the constructor. onDraw paints
 * pageNumber before the children are drawn over it.
 */
package com.samsung.android.gearfit2plugin.activity.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.samsung.android.gearfit2plugin.R;

public class CircularWatchLayout extends ViewGroup {

	private final String TAG = "CircularWatchLayout";

	/**
	 * Each child is 21dp square. This initializer runs after the View super constructor, so
	 * getContext() is already set.
	 */
	private int dp = (int) convertDpToPixel((float) 21, getContext());
	/**
	 * All twelve children receive this same LayoutParams instance, so its weight and the angles
	 * written in onLayout are shared by every child.
	 */
	private LayoutParams childLayoutParams = new LayoutParams(dp, dp);

	/**
	 * Degrees added to the base start angle of 210; read from attribute index 0, default 90.
	 */
	private float mAngleOffset;
	/**
	 * Total degrees spread over all children; read from attribute index 1, default 360.
	 */
	private float mAngleRange;
	/**
	 * init fills all twelve slots in the same order as the child list.
	 */
	public CustomImageView[] c = new CustomImageView[12];

	/**
	 * Text drawn near the centre by onDraw; it has no default, so it should be set before the view
	 * is drawn.
	 */
	public String pageNumber;

	public CircularWatchLayout(Context context) {

		// The two-argument constructor already calls init, so init runs twice; removeAllViews at
		// the start of init keeps the child count at twelve rather than twenty-four.
		this(context, null);
		init();
	}

	public CircularWatchLayout(Context context, AttributeSet attrs) {

		super(context, attrs);
		Log.d(TAG, "CircularWatchLayout()");
		init();

		final TypedArray a = context
				.getTheme()
				.obtainStyledAttributes(attrs, R.styleable.CircularWatchLayout,
						0, 0);
		// A ViewGroup skips onDraw by default; clearing this flag lets the page number be painted.
		setWillNotDraw(false);
		try {

			mAngleOffset = a.getFloat(0, 90);
			mAngleRange= a.getFloat(1, 360);

		} finally {
			a.recycle();
		}

	}

	private void init() {

		// Clearing first makes a repeated call rebuild the ring instead of appending to it.
		this.removeAllViews();
		invalidate();
		// Any exception while building the children is printed and swallowed, leaving whatever
		// children were added so far.
		try {

			for (int i = 0; i < 6; i++) {

				c[i] = new CustomImageView(getContext(), this);
				c[i].setLayoutParams(childLayoutParams);
				c[i].setBackground(null);
				addView(c[i]);
			}

			for (int i = 6; i < 12; i++) {

				c[i] = new CustomImageView(getContext(), this);
				c[i].setLayoutParams(childLayoutParams);
				c[i].setBackground(null);
				addView(c[i]);
			}

			int count = getChildCount();
			float totalWeight = 0;
			for (int i = 0; i < count; i++) {
				final View child = getChildAt(i);

				final LayoutParams lp = layoutParams(child);

				totalWeight += lp.weight;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The group is as large as its biggest visible child, raised to the suggested minimum, then
	 * resolved against the parent's spec; GONE children are skipped.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.d(TAG, "onMeasure() widthMeasureSpec : " + widthMeasureSpec+ "heightMeasureSpec : " + heightMeasureSpec);
		int maxWidth = 0;
		int maxHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
				maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
				maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
			}
		}

		// Check against our minimum height and width
		maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
		maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

		setMeasuredDimension(
				resolveSize(maxWidth, widthMeasureSpec),
				resolveSize(maxHeight, heightMeasureSpec));
	}

	/**
	 * The cast holds because checkLayoutParams rejects other types, so addView converts them
	 * through generateLayoutParams first.
	 */
	private LayoutParams layoutParams(View child) {

		return (LayoutParams) child.getLayoutParams();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Log.d(TAG, "onDraw()");
		int canvasWidth = getWidth();
		int canvasHeight = getHeight();

		Typeface plainRoboto = Typeface.create("sec-roboto-light", Typeface.NORMAL);

		// Left end of the text baseline: 14px left of centre and 14px below it.
		int x = (canvasWidth / 2 - 14);
		int y = (canvasHeight / 2 + 14);
		Paint textPaint = new Paint();
		textPaint.setColor(Color.parseColor("#fafafa"));
		textPaint.setTypeface(plainRoboto);
		// STROKE draws glyph outlines instead of filled letters.
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint
				.setTextSize(getContext().getResources().getDimension(
						R.dimen.pagenumbersize));
		canvas.drawText(pageNumber, x, y, textPaint);
		// Children are drawn afterwards in dispatchDraw, so icons cover the text where they
		// overlap.
		super.onDraw(canvas);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.d(TAG, "onLayout()");
		int count = getChildCount();
		float totalWeight = 0;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			LayoutParams lp = layoutParams(child);
			totalWeight += lp.weight;
		}

		int height = getHeight();
		int width = getWidth();
		float radius = convertDpToPixel(45, getContext());

		// With the default offset of 90 the first child sits at 300 degrees. Twelve children of
		// weight 1 over a 360 range give a sweep of 30 each, so the angles run 300, 330, up to 630
		// (270). Screen y grows downward, so angles advance clockwise: 300 is up and to the right
		// like one o'clock, and the twelfth child sits straight above centre.
		float start_angle = 210 + mAngleOffset;
		for (int i = 0; i < count; i++) {

			View child = getChildAt(i);
			LayoutParams lp = layoutParams(child);

			float sweep = (mAngleRange / totalWeight) * lp.weight;

			Log.d("width", width + "heiht" + height);
			int x, y;
			if (count > 1) {

				// Example at radius 90px (45dp at 320 dpi) and 300 degrees: x = (int)(90*0.5) +
				// width/2 = 45 + width/2, and y = (int)(90*-0.866) + height/2 = -77 + height/2,
				// the cast truncating toward zero.
				x = (int) (radius * Math.cos(Math.toRadians((double) start_angle))) + width / 2;
				y = (int) (radius * Math.sin(Math.toRadians((double) start_angle))) + height / 2;
			} else {

				// A lone child is centred instead of placed on the circle.
				x = width / 2;
				y = height / 2;
			}

			int chlwidth = child.getMeasuredWidth() / 2;
			int chlheight = child.getMeasuredHeight() / 2;
			int left, top, right, bottom;

			// The child is centred on (x, y) using half its measured size; a MATCH_PARENT
			// dimension instead spans the whole group.
			if (lp.width != LayoutParams.MATCH_PARENT) {

				left = (x - chlwidth);
				right = (x + chlwidth);
			} else {

				left = 0;
				right = width;
			}

			if (lp.height != LayoutParams.MATCH_PARENT) {

				top = (y - chlheight);
				bottom = (y + chlheight);
			} else {

				top = 0;
				bottom = height;
			}

			Log.d("params", "left" + convertpixtodp(left) + "top" + convertpixtodp(top)+ "right" + convertpixtodp(right) + "bottom"+ convertpixtodp(bottom) + "half" + convertpixtodp(chlheight));

			child.layout(left, top, right, bottom);
			// Angles accumulate so each slice starts where the previous one ended; with the shared
			// LayoutParams these fields end up holding the last child's slice.
			lp.startAngle = start_angle;
			lp.endAngle = start_angle + sweep;
			start_angle += sweep;
		}


		// Requests a redraw after every layout pass so onDraw repaints the page number.
		invalidate();
	}


	@Override
	protected LayoutParams generateDefaultLayoutParams() {

		return new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}


	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Weight is carried over only from LinearLayout params; any other type keeps the default
		// weight of 1.
		LayoutParams lp = new LayoutParams(p.width, p.height);
		if (p instanceof LinearLayout.LayoutParams) {
			lp.weight = ((LinearLayout.LayoutParams) p).weight;
		}
		return lp;
	}


	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
			return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	/**
	 * Per-child layout information associated with ViewGroup.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		/**
		 * The weight.
		 */
		public float weight = 1.0f;

		/**
		 * Start and end of the child's slice in degrees, written by onLayout.
		 */
		private float startAngle, endAngle;

		
		/**
		 * No custom attributes are read here, so weight stays at 1.0.
		 */
		public LayoutParams(Context context, AttributeSet attrs) {

			super(context, attrs);
		}

		/**
		 * LayoutParams constructor for ViewGroup
		 * 
		 * @param width
		 *            width value, wrap_content, match_parent or value in pixels.
		 * @param height
		 *            height value, wrap_content, match_parent or value in pixels.
		 */
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
	
	private static float convertDpToPixel(float dp, Context context) {

		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Android's baseline density is 160 dpi; for example, 21dp at 480 dpi gives 21 * 3 = 63px.
		float px = dp * ( metrics.densityDpi / 160f);
		return px;
	}
	
	private float convertpixtodp(int pix){
		
		Resources resources = getContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of convertDpToPixel, used only for the layout log.
		float px = pix / ( metrics.densityDpi / 160f);
		return px;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		Log.d(TAG, "dispatchDraw()");		
		super.dispatchDraw(canvas);
	}
}
