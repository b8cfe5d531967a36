/*
 * Divider text label whose attribute constructors fall back to the theme's dividerTextStyle. For a
 * right-to-left default locale, it pins the text to the right edge while keeping it vertically
 * centered.
 */
package com.samsung.android.gearfit2plugin.activity.setting.items;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;

import java.util.Locale;

public class SettingDividerTextItem extends TextView {

    public SettingDividerTextItem(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public SettingDividerTextItem(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.dividerTextStyle);
    }

    @SuppressWarnings("unused")
    public SettingDividerTextItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Direction comes from the default Locale, not from the view's resolved layout direction,
        // and the single-argument constructor never runs this check.
        if(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
    }

}
