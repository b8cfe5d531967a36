/*
 * A ScrollView that records the coordinates of the latest drag event dispatched to it, so
 * getTouchPoint can report where an ongoing drag is in this view's local coordinates, rounded to
 * whole pixels.
 */
package com.samsung.android.gearfit2plugin.activity.clocks;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.widget.ScrollView;

public class ClockScrollView extends ScrollView {
    public static final String TAG = "ClockScrollView";

    public float x = 0;
    public float y =0;

    public ClockScrollView(Context context) {
        this(context, null);
    }

    public ClockScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClockScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ClockScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public Point getTouchPoint()
    {
        return new Point( Math.round(x), Math.round(y));
    }

    @Override
    public boolean dispatchDragEvent(DragEvent event) {
        // Stored before super runs, so the point is updated even when a child consumes the event.
        x=event.getX();
        y=event.getY();

        return super.dispatchDragEvent(event);
    }
}
