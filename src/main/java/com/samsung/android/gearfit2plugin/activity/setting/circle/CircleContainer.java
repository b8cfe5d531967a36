package com.samsung.android.gearfit2plugin.activity.setting.circle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A score circle: a ring filled clockwise to the score (0..100) in the color of its state
 * (StateColorManager.STATE_*). While the score is unknown it plays a ripple, one round at a time;
 * the listener hears the end of each round and may start the next.
 */
public class CircleContainer extends View {

    public interface CircleListener {
        void onRoundEnd();
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private CircleListener mListener;
    private ValueAnimator mAnimator;
    private int mSize;
    private int mRadius;
    private int mState = StateColorManager.STATE_GOOD;
    private float mSweep;
    private float mRipple = -1;

    public CircleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * @param size width and height of the view in pixels
     * @param radius radius of the ring in pixels
     */
    public void setCircle(int size, int radius) {
        mSize = size;
        mRadius = radius;
        requestLayout();
    }

    public void setCircleListener(CircleListener listener) {
        mListener = listener;
    }

    /**
     * Ends any ripple and fills the ring to the score, over duration ms when animate is set.
     */
    public void setScore(int score, int state, boolean animate, int duration) {
        mState = state;
        mRipple = -1;
        float sweep = 3.6f * Math.max(0, Math.min(100, score));
        stopAnimator();
        if (!animate) {
            mSweep = sweep;
            invalidate();
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0, sweep);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSweep = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    /**
     * Plays one ripple round in the colors of state, with the ring emptied when clear is set.
     */
    public void doRippleAnimation(int state, boolean clear, boolean notifyEnd) {
        mState = state;
        if (clear) {
            mSweep = 0;
        }
        stopAnimator();
        mAnimator = ValueAnimator.ofFloat(0, 1);
        mAnimator.setDuration(1000);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRipple = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        if (notifyEnd) {
            mAnimator.addListener(new AnimatorListenerAdapter() {
                private boolean mCancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    mCancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!mCancelled && mListener != null) {
                        mListener.onRoundEnd();
                    }
                }
            });
        }
        mAnimator.start();
    }

    private void stopAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mSize > 0) {
            setMeasuredDimension(mSize, mSize);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = mRadius > 0 ? mRadius : Math.min(cx, cy);
        float stroke = radius / 8;
        mPaint.setStrokeWidth(stroke);
        mRect.set(cx - radius + stroke, cy - radius + stroke, cx + radius - stroke, cy + radius - stroke);

        mPaint.setColor(StateColorManager.getColor(getContext(), StateColorManager.VIEWTYPE.RIPPLE1, mState));
        canvas.drawOval(mRect, mPaint);
        if (mRipple >= 0) {
            mPaint.setColor(StateColorManager.getColor(getContext(), StateColorManager.VIEWTYPE.RIPPLE3, mState));
            canvas.drawArc(mRect, -90 + 360 * mRipple, 90, false, mPaint);
        }
        mPaint.setColor(StateColorManager.getColor(getContext(), StateColorManager.VIEWTYPE.CIRCLE_PROGRESS, mState));
        canvas.drawArc(mRect, -90, mSweep, false, mPaint);
    }
}
