/*
 * A one-line settings row that is itself a TextView rather than a layout of children. init reads a
 * marquee flag from XML attributes, then sets single-line marquee text, a one-line minimum height,
 * relative padding and vertical centering. It right-aligns the text when the default locale is
 * right-to-left. setEnabled ties focus, clicks, selection and text color to the enabled state.
 */
package com.samsung.android.gearfit2plugin.activity.setting.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;

import java.util.Locale;

/**
 * Setting Item. single text
 */
public class SettingSingleTextItem extends TextView {

    /**
     * Does not run init, so a row built from code alone keeps plain TextView styling.
     */
    public SettingSingleTextItem(Context context) {
        super(context);
    }

    /**
     * Supplies simpleDividerStyle as the default style attribute, then goes through the
     * three-argument constructor, which runs init.
     */
    public SettingSingleTextItem(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.simpleDividerStyle);
    }

    public SettingSingleTextItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        boolean marquee;
        // Index 8 defaults to true, so the selector background is set unless the XML disables it.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PluginCustomsAttributes, 0, 0);
        marquee = a.getBoolean(8, true);
        a.recycle();
        if (marquee) {
            setBackgroundResource(R.xml.xml_listitem_selector);
        }
        setGravity(Gravity.CENTER_VERTICAL);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setFocusable(true);
        // Selection is what lets the marquee scroll.
        setSelected(true);
        setMinHeight(this.getResources().getDimensionPixelSize(R.dimen.manager_winset_1_line_list_item_height));
        setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.gap_left),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_single_item_top_bottom_padding),
                getResources().getDimensionPixelSize(R.dimen.gap_right),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_single_item_top_bottom_padding));

        // For example, with an Arabic or Hebrew default locale the direction is RTL, so the
        // earlier CENTER_VERTICAL gravity is replaced by RIGHT|CENTER_VERTICAL.
        Locale loc = Locale.getDefault();
        if(TextUtils.getLayoutDirectionFromLocale(loc) == View.LAYOUT_DIRECTION_RTL) {
            setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * Selection follows the enabled flag too, so a disabled row also stops its marquee. The text
     * switches between normal_text_color and list_text_disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        super.setFocusable(enabled);
        super.setClickable(enabled);
        super.setSelected(enabled);
        setTextColor(enabled ? getResources().getColor(R.color.normal_text_color) :
                getResources().getColor(R.color.list_text_disabled));
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
    }
}
