/*
 * Two-line settings row like SettingDoubleTextItem, but its init sets no background drawable. It
 * can also make the title a single-line marquee when styleable index 3 is true. It keeps the
 * Context so the style setters can use the older setTextAppearance form below API 23. Besides the
 * shared setters, it adds methods to restyle, recolor and un-marquee the title and to drop the
 * default padding. As with its sibling, the text setters need init, which the single-argument
 * constructor does not call.
 */
package com.samsung.android.gearfit2plugin.activity.setting.items;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;

public class SettingDoubleTextItemWithNoRipple extends LinearLayout {

    protected TextView mText1;
    protected TextView mText2;
    /**
     * Set by every constructor, including the one that skips init; read only by the style setters
     * on pre-M devices.
     */
    Context mContext;

    public SettingDoubleTextItemWithNoRipple(Context context) {
        super(context);
        mContext = context;
    }

    public SettingDoubleTextItemWithNoRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingDoubleTextItemWithNoRipple(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        String text;
        String subText;
        mContext = context;
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.PluginCustomsAttributes,
                0, 0
        );

        boolean needSliding = false;
        try {
            text = typedArray.getString(12);
            subText = typedArray.getString(10);
            // Index 3 defaults to false, so the title wraps normally unless the XML asks for
            // sliding.
            needSliding = typedArray.getBoolean(3, false);
        } finally {
            typedArray.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.settings_items_double_text, this, true);

        mText1 = (TextView) findViewById(R.id.text);
        mText2 = (TextView) findViewById(R.id.subtext);

        setText(text);
        setSubText(subText);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // Selecting the row selects both children as well, which the subtitle marquee and any
        // title marquee from setSliding need in order to scroll.
        setSelected(true);
        setFocusable(true);
        if (needSliding) {
            setSliding();
        }
        setGravity(Gravity.CENTER_VERTICAL);

        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.manager_winset_2_line_list_item_height));
        setOrientation(VERTICAL);
        setPaddingRelative(
                getResources().getDimensionPixelSize(R.dimen.gap_left),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding),
                getResources().getDimensionPixelSize(R.dimen.gap_right),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding)
        );
    }

    /**
     * Makes the title single-line with a marquee; it can be called after construction and is
     * undone by setMainTextEllipsizeToNull.
     */
    public void setSliding() {
        mText1.setSingleLine(true);
        mText1.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    public void setText(int id) {
        mText1.setText(id);
    }

    public void setText(String text) {
        mText1.setText(text);
    }

    public void setSubText(int id) {
        mText2.setText(id);
    }

    public void setSubText(String text) {
        mText2.setText(text);
    }

    public void setSubTextLine(int linenumber) {
        mText2.setLines(linenumber);
    }

    public void setEllipsize(TextUtils.TruncateAt where) {
        mText2.setEllipsize(where);
    }

    public String getSubText() {
        return mText2.getText().toString();
    }

    /**
     * Unlike SettingDoubleTextItem, this only recolors the two lines and leaves focus and click
     * handling unchanged.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        int textColor = R.color.list_text_disabled;
        Resources resources = getResources();
        setTextColor(enabled ? resources.getColor(R.color.normal_text_color) : resources.getColor(textColor));
        setSubTextColor(enabled ? resources.getColor(R.color.desc) : resources.getColor(textColor));
    }

    private void setTextColor(int color) {
        mText1.setTextColor(color);
    }

    public void setSubTextColor(int color) {
        mText2.setTextColor(color);
    }

    public void setSubTextVisibility(int visibility) {
        mText2.setVisibility(visibility);
    }

    public void setMainTextEllipsizeToNull() {
        mText1.setEllipsize(null);
        mText1.setSingleLine(false);
    }

    /**
     * The setTextAppearance form without a Context exists only from API 23. Older devices go
     * through the Context form instead, and if mContext is null they skip the change and write a
     * log line.
     */
    public void setMainTextStyle(int styleId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (mContext != null) {
                mText1.setTextAppearance(mContext, styleId);
            } else {
                Log.d("SettingDoubleTextItemWithNoRipple", "SettingDoubleTextItemWithNoRipple setMainTextStyle mContext is NULL");
            }
        } else {
            mText1.setTextAppearance(styleId);
        }
    }

    public void setSubTextStyle(int styleId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (mContext != null) {
                mText2.setTextAppearance(mContext, styleId);
            } else {
                Log.d("SettingDoubleTextItemWithNoRipple", "SettingDoubleTextItemWithNoRipple setSubTextStyle mContext is NULL");
            }
        } else {
            mText2.setTextAppearance(styleId);
        }
    }

    /**
     * Clears the gap and the top and bottom padding that init applied.
     */
    public void resetPadding() {
        setPaddingRelative(0, 0, 0, 0);
    }

    /**
     * Public counterpart of the private setTextColor; unlike setEnabled, it takes any color and
     * leaves the subtitle alone.
     */
    public void setMainTextColor(int color) {
        mText1.setTextColor(color);
    }
}
