package com.samsung.android.gearfit2plugin.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that, while its indicator is enabled, shows the indicator view whenever the
 * content is scrolled away from the top.
 */
public class CustomScrollView extends ScrollView {
    private View mIndicator;
    private boolean mShowIndicator;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(View indicator) {
        mIndicator = indicator;
    }

    public void showIndicator(boolean show) {
        mShowIndicator = show;
        updateIndicator();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateIndicator();
    }

    private void updateIndicator() {
        if (mIndicator != null) {
            mIndicator.setVisibility(mShowIndicator && getScrollY() > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
