/*
 * Builds a one-line settings row with a title and a checkbox, as a horizontal LinearLayout. init
 * reads the title from XML attributes, inflates the checkbox layout and styles the row as a
 * selectable list item. The checkbox holds the state: setChecked and isChecked forward to it, and
 * setEnabled disables it along with the row's focus, clicks and title color.
 */
package com.samsung.android.gearfit2plugin.activity.setting.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;

/**
 * Setting Item.
 * single text + checkbox .
 */
public class SettingSingleTextWithCheckboxItem extends LinearLayout {

    private TextView mText;
    private CheckBox mCheckBox;

    /**
     * Skips init, so no layout is inflated and neither mText nor mCheckBox is assigned.
     */
    public SettingSingleTextWithCheckboxItem(Context context) {
        super(context);
    }

    public SettingSingleTextWithCheckboxItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingSingleTextWithCheckboxItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Only index 12 is read, as the title; a missing value leaves the title null.
     */
    private void init(Context context, AttributeSet attrs) {
        //title 값을 속성으로 저장함.
        String title = null;

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PluginCustomsAttributes, 0, 0);
        try {
            title = a.getString(12);
        } finally {
            a.recycle();
        }

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.settings_items_single_text_w_checkbox, this, true);
        mText = (TextView) findViewById(R.id.text);
        // The id here is checkbox in lower case, unlike checkBox in the double-text checkbox
        // layout.
        mCheckBox = (CheckBox) findViewById(R.id.checkbox);

        mText.setText(title);
        setFocusable(true);
        setBackgroundResource(R.xml.xml_listitem_selector);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.manager_winset_1_line_list_item_height));
        setOrientation(HORIZONTAL);
        setPadding(getResources().getDimensionPixelSize(R.dimen.gap_left),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding),
                getResources().getDimensionPixelSize(R.dimen.gap_right),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding));
    }

    /**
     * Takes a string resource id, not a String.
     */
    public void setText(int id) {
        mText.setText(id);
    }

    /**
     * Sets the checkbox state directly from the caller's value.
     */
    public void setChecked(boolean flag) {
        mCheckBox.setChecked(flag);
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    /**
     * Clickability and focus follow the enabled flag, so a disabled row takes no taps. The title
     * color switches between normal_text_color and list_text_disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        super.setFocusable(enabled);
        super.setClickable(enabled);
        mCheckBox.setEnabled(enabled);
        setTextColor(enabled ? getResources().getColor(R.color.normal_text_color) :
                getResources().getColor(R.color.list_text_disabled));
    }

    /**
     * A later setEnabled call replaces this color.
     */
    public void setTextColor(int color) {
        mText.setTextColor(color);
    }
}
