/*
 * Builds the switch variant of the double-text row on the no-ripple base class, using the same
 * switch layout as SettingDoubleTextWithSwitchItem. init reads the title and subtitle from XML
 * attributes, inflates the layout and styles the row, with fixed padding from dimension resources
 * and no background set here. The switch alone holds the on/off state: setChecked and isChecked
 * forward to it, and setEnabled keeps it in step with the row.
 */
package com.samsung.android.gearfit2plugin.activity.setting.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.commonui.CustomSwitch;

/**
 * Setting Item.
 * double text + switch + no ripple
 */
public class SettingDoubleTextWithSwitchItemNoRipple extends SettingDoubleTextItemWithNoRipple {

    private CustomSwitch mSwitch;

    public SettingDoubleTextWithSwitchItemNoRipple(Context context) {
        super(context);
    }

    public SettingDoubleTextWithSwitchItemNoRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingDoubleTextWithSwitchItemNoRipple(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reads only the title (index 12) and the subtitle (index 10); there are no marquee or padding
     * attributes, unlike the ripple variant.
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
        // This is the same layout as the ripple variant, so the ids text, subtext and switch_btn
        // must exist in it.
        layoutInflater.inflate(R.layout.setting_item_doubleline_text_switch, this, true);
        mText1 = (TextView)findViewById(R.id.text);
        mText2 = (TextView)findViewById(R.id.subtext);
        mSwitch = (CustomSwitch) findViewById(R.id.switch_btn);

        setText(title);
        setSubText(subTitle);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setSelected(true);
        setFocusable(true);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(this.getResources().getDimensionPixelSize(R.dimen.manager_winset_2_line_list_item_height));
        setOrientation(HORIZONTAL);
        // Relative padding taken only from resources; the same gap_left dimension is used for both
        // start and end.
        setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.gap_left),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding),
                getResources().getDimensionPixelSize(R.dimen.gap_left),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding));
    }

    /**
     * Disables the switch together with the row.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mSwitch.setEnabled(enabled);
    }

    /**
     * There are no toggle or listener methods here, so callers change the state through
     * setChecked.
     */
    public void setChecked(boolean checked) {
        mSwitch.setChecked(checked);
    }

    public boolean isChecked() { return mSwitch.isChecked(); }

    @Override
    public void setSubTextColor(int color) {
        mText2.setTextColor(color);
    }
}
