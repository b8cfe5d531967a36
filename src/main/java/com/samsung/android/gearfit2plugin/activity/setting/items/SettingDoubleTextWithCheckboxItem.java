/*
 * Builds a settings list row with a title, a subtitle and a checkbox, on top of the double-text
 * row base. init reads the title and subtitle from the view's XML attributes, inflates the
 * checkbox layout into this row, and styles it as a selectable, marquee-scrolling horizontal row.
 * The check state lives only in the checkbox, so setChecked and isChecked just forward to it.
 * setEnabled keeps the row and the checkbox in the same enabled state.
 */
package com.samsung.android.gearfit2plugin.activity.setting.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;

/**
 * Setting Item.
 * double text + checkBox.
 */
public class SettingDoubleTextWithCheckboxItem extends SettingDoubleTextItem {

    private CheckBox mCheckBox;

    public SettingDoubleTextWithCheckboxItem(Context context) {
        super(context);
    }

    public SettingDoubleTextWithCheckboxItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingDoubleTextWithCheckboxItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Overrides the parent's init. The values at index 12 and index 10 of the plugin's styleable
     * set become the title and the subtitle; either one stays null when the XML does not set it.
     */
    @Override
    protected void init(Context context, AttributeSet attrs) {
        //title, subtitle 값을 속성으로 저장함.
        String title = null, subTitle = null;
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PluginCustomsAttributes, 0, 0);
        // Recycling in finally returns the TypedArray even if a read throws; the array must not be
        // used after this.
        try {
            title = a.getString(12);
            subTitle = a.getString(10);
        } finally {
            a.recycle();
        }

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this row (true) makes the inflated views its children, so the findViewById
        // calls below can find them. The text fields filled here are the parent's mText1 and
        // mText2.
        layoutInflater.inflate(R.layout.settings_items_double_text_w_checkbox, this, true);
        mText1 = (TextView)findViewById(R.id.text);
        mText2 = (TextView)findViewById(R.id.subtext);
        mCheckBox = (CheckBox)findViewById(R.id.checkBox);

        setText(title);
        setSubText(subTitle);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // Selecting the row also selects its children, and a TextView only scrolls a marquee while
        // it is selected.
        setSelected(true);
        setFocusable(true);
        setBackgroundResource(R.xml.xml_listitem_selector);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(this.getResources().getDimensionPixelSize(R.dimen.manager_winset_2_line_list_item_height));
        setOrientation(HORIZONTAL);
        // Absolute left/right padding, so the sides do not flip in right-to-left layouts.
        setPadding(getResources().getDimensionPixelSize(R.dimen.gap_left),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding),
                getResources().getDimensionPixelSize(R.dimen.gap_right),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding));
    }

    /**
     * Disabling the row alone would leave the checkbox looking active, so both are set together.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mCheckBox.setEnabled(enabled);
    }
    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    public boolean isChecked() { return mCheckBox.isChecked(); }

    /**
     * Only the subtitle color changes; the title keeps its color.
     */
    @Override
    public void setSubTextColor(int color) {
        mText2.setTextColor(color);
    }
}
