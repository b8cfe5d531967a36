/*
 * Builds a horizontal settings row with one line of text beside a radio button and an optional
 * settings button, inflated from a layout into this LinearLayout. The two constructors that take
 * an AttributeSet run init, which reads the label from the styled attributes, finds the child
 * views and sets the row's size and padding. Callers then drive the row through setText,
 * setChecked, setEnabled and setVisibleSettingIcon.
 */
package com.samsung.android.gearfit2plugin.activity.setting.items;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;

public class SettingSingleTextWithRadioItem extends LinearLayout {

    private TextView mText;
    private RadioButton mRadioButton;
    private RelativeLayout mSettingButton;

    public SettingSingleTextWithRadioItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public SettingSingleTextWithRadioItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs);
    }

    public SettingSingleTextWithRadioItem(Context context) {
        super(context);
    }

    private void init(Context context, AttributeSet attrs) {
        // Resolves the PluginCustomsAttributes styleable against the theme for this view; the
        // array must be recycled, which the finally block does even if reading throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PluginCustomsAttributes, 0, 0);

        String value = "";

        try {
            // The label comes from styleable index 12; getString yields null when the attribute is
            // not set in XML, and the TextView then shows no text.
            value = a.getString(12);
        } finally {
            a.recycle();
        }

        String first = value;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root with attachToRoot true adds the inflated children directly into
        // this row, so the findViewById calls below can find them.
        inflater.inflate(R.layout.settings_items_single_text_w_radio, this, true);

        // These lookups must come after the inflate, since before it the children do not exist and
        // the fields would be null.
        this.mText = findViewById(R.id.text);
        this.mRadioButton = findViewById(R.id.radio_btn);
        this.mSettingButton = findViewById(R.id.application_setting);

        this.mText.setText(first);

    /*
     * Sets the layout property
     */
        this.setFocusable(true);
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setMinimumHeight(this.getResources().getDimensionPixelSize(R.dimen.manager_winset_1_line_list_item_height));
        this.setOrientation(HORIZONTAL);
        // Left and right insets use the shared gap dimensions, while top and bottom use the same
        // list-item padding so the text sits centred within the minimum height.
        this.setPadding(this.getResources().getDimensionPixelSize(R.dimen.gap_left), this.getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding), this.getResources().getDimensionPixelSize(R.dimen.gap_right), this.getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding));
    }

    public void setText(int id) {
        this.mText.setText(id);
    }

    public void setChecked(boolean value) {
        this.mRadioButton.setChecked(value);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden settings button takes no space and the row reflows.
     */
    public void setVisibleSettingIcon(boolean visible) {
        if (visible) {
            this.mSettingButton.setVisibility(VISIBLE);
        } else {
            this.mSettingButton.setVisibility(GONE);
        }
    }

    public boolean isChecked() {
        return this.mRadioButton.isChecked();
    }

    /**
     * Keeps the row's focusable and clickable flags in step with its enabled state, so a disabled
     * row ignores taps, and switches the label between the normal and disabled list colours.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        super.setFocusable(enabled);
        super.setClickable(enabled);
        Resources resources = getResources();
        this.setTextColor(enabled ?
                resources.getColor(R.color.normal_text_color) : resources.getColor(R.color.list_text_disabled));
        this.mRadioButton.setEnabled(enabled);
    }

    private void setTextColor(int color) {
        this.mText.setTextColor(color);
    }

}
