/*
 * Builds a settings row with a title, a subtitle and a CustomSwitch. Unlike its siblings, init
 * also reads a marquee flag and four padding values from the XML attributes, each falling back to
 * a dimension resource, and applies the padding relative to layout direction. After init, the
 * switch holds the on/off state. Callers can read or set that state, toggle it, or attach click
 * and checked-change listeners to the switch itself.
 */
package com.samsung.android.gearfit2plugin.activity.setting.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.commonui.CustomSwitch;

/**
 * Setting Item.
 * double text + switch.
 */
public class SettingDoubleTextWithSwitchItem extends SettingDoubleTextItem {

    private CustomSwitch mSwitch;

    public SettingDoubleTextWithSwitchItem(Context context) {
        super(context);
    }

    public SettingDoubleTextWithSwitchItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingDoubleTextWithSwitchItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Every attribute read, including the flag and the paddings, happens before the TypedArray is
     * recycled below.
     */
    @Override
    protected void init(Context context, AttributeSet attrs) {
        //title, subtitle 값을 속성으로 저장함.
        String title = null, subTitle = null;
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PluginCustomsAttributes, 0, 0);
        // Index 8 defaults to true, so the marquee selector background is applied unless the XML
        // turns it off.
        boolean enableMarquee = a.getBoolean(8, true);
        // Each padding falls back to a dimension resource when its attribute is absent; for
        // example, with no value at index 5, the start padding equals gap_left.
        int paddingStart = a.getDimensionPixelSize(5,
                getResources().getDimensionPixelSize(R.dimen.gap_left));
        int paddingEnd = a.getDimensionPixelSize(6,
                getResources().getDimensionPixelSize(R.dimen.gap_right));
        int paddingTop = a.getDimensionPixelSize(7,
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding));
        int paddingBottom = a.getDimensionPixelSize(4,
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding));
        // When the flag is false, no background is set here, so the row keeps its default
        // background.
        if(enableMarquee)
        {
            setBackgroundResource(R.xml.xml_listitem_selector_for_marquee);
        }
        try {
            title = a.getString(12);
            subTitle = a.getString(10);
        } finally {
            a.recycle();
        }

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.setting_item_doubleline_text_switch, this, true);
        mText1 = (TextView)findViewById(R.id.text);
        // Selecting the title directly lets its marquee run.
        mText1.setSelected(true);
        mText2 = (TextView)findViewById(R.id.subtext);
        mSwitch = (CustomSwitch) findViewById(R.id.switch_btn);

        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setSelected(true);
        setText(title);
        setSubText(subTitle);
        setFocusable(true);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
        setMinimumHeight(this.getResources().getDimensionPixelSize(R.dimen.manager_winset_2_line_list_item_height));
        // Relative padding: start and end swap sides in right-to-left layouts, unlike the
        // left/right padding used by the other double-text rows.
        setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
    }

    /**
     * Keeps the switch's enabled state in step with the row.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mSwitch.setEnabled(enabled);
    }

    public boolean isChecked() { return mSwitch.isChecked(); }
    public void setChecked(boolean checked) {
        mSwitch.setChecked(checked);
    }

    @Override
    public void setSubTextColor(int color) {
        mText2.setTextColor(color);
    }

    /**
     * Flips whatever state the switch has now, so a caller does not need to read isChecked first.
     */
    public void toggle() {
        mSwitch.toggle();
    }

    /**
     * The listener is attached to the switch, not to the row.
     */
    public void setSwitchOnClickListener(OnClickListener l){
        mSwitch.setOnClickListener(l);
    }

    public void setSwitchCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        mSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Changes only the switch's clickability; the row's own clickability is left unchanged.
     */
    public void setSwitchClickable(boolean clickable){
        mSwitch.setClickable(clickable);
    }
}
