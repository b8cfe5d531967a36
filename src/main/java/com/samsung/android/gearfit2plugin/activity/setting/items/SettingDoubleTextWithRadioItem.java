/*
 * Builds a settings row with a title, a subtitle and a radio button. init reads the title and
 * subtitle from XML attributes and inflates the radio layout; unlike the checkbox and image rows,
 * it sets no selector background. setEnabled does more than forward the flag: it also turns focus
 * and clicks off, greys both texts and disables the radio button, so one call fully dims the row.
 */
package com.samsung.android.gearfit2plugin.activity.setting.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;

/**
 * Setting Item.
 * double text + Radio Button.
 */
public class SettingDoubleTextWithRadioItem extends SettingDoubleTextItem {

    private RadioButton mRadioButton;

    public SettingDoubleTextWithRadioItem(Context context) {
        super(context);
    }

    public SettingDoubleTextWithRadioItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingDoubleTextWithRadioItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reads index 12 as the title and index 10 as the subtitle, then inflates the radio layout
     * into this row, which must contain the ids text, subtext and radio_btn.
     */
    @Override
    protected void init(Context context, AttributeSet attrs) {
        //title, subtitle 값을 속성으로 저장함.
        String title = null, subTitle = null;
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PluginCustomsAttributes, 0, 0);
        try {
            title = a.getString(12);
            subTitle = a.getString(10);
        } finally {
            a.recycle();
        }

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.settings_items_double_text_w_radio, this, true);
        mText1 = (TextView)findViewById(R.id.text);
        mText2 = (TextView)findViewById(R.id.subtext);
        mRadioButton = (RadioButton)findViewById(R.id.radio_btn);

        setText(title);
        setSubText(subTitle);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setSelected(true);
        setFocusable(true);
        // There is no setBackgroundResource call here, so the row keeps whatever background it
        // already had.
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(this.getResources().getDimensionPixelSize(R.dimen.manager_winset_2_line_list_item_height));
        setOrientation(HORIZONTAL);
        setPadding(getResources().getDimensionPixelSize(R.dimen.gap_left),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding),
                getResources().getDimensionPixelSize(R.dimen.gap_right),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding));
    }

    /**
     * Changes only this row's radio button; nothing in this class unchecks other rows.
     */
    public void setChecked(boolean checked) {
        mRadioButton.setChecked(checked);
    }

    public boolean isChecked() { return mRadioButton.isChecked(); }

    @Override
    public void setSubTextColor(int color) {
        mText2.setTextColor(color);
    }

    /**
     * Enabled, focusable and clickable move together, so a disabled row takes neither focus nor
     * taps. When enabled, the title is normal_text_color and the subtitle is desc; when disabled,
     * both are list_text_disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        super.setFocusable(enabled);
        super.setClickable(enabled);
        setTextColor(enabled ? getResources().getColor(R.color.normal_text_color) :
                getResources().getColor(R.color.list_text_disabled));
        // Goes through the overridden setSubTextColor, which recolors only mText2.
        setSubTextColor(enabled ? getResources().getColor(R.color.desc) :
                getResources().getColor(R.color.list_text_disabled));
        mRadioButton.setEnabled(enabled);
    }

    /**
     * Private, so callers outside the class change the title color only through setEnabled.
     */
    private void setTextColor(int color) {
        mText1.setTextColor(color);
    }
}
