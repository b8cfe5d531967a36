package com.samsung.android.gearfit2plugin.cards;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the SOS settings pages.
 */
public class CustomViewPagerSafety extends ViewPager {
    public CustomViewPagerSafety(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
