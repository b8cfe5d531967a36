/*
 * Builds a settings row pairing a text label with a CustomSwitch, in one of two looks chosen by an
 * integer type attribute: a normal list row or a master-switch bar. init reads the label, type, an
 * optional background colour and four paddings from the styled attributes, inflates the layout for
 * that type, then finds the label and switch and applies padding in a type-specific way.
 * Afterwards callers read or set the switch state, label text, label colour and enabled state
 * through the accessors, and getSwitch hands out the switch itself.
 */
package com.samsung.android.gearfit2plugin.activity.setting.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.commonui.CustomSwitch;

public class SettingSingleTextWithSwitchItem extends LinearLayout {

    /**
     * Values of the type attribute read at styleable index 11; an unset attribute gives NORMAL.
     */
    private static final int NORMAL = 0;
    private static final int MASTER_SWITCH = 1;
    private TextView mText;
    private CustomSwitch mSwitch = null;

    public SettingSingleTextWithSwitchItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public SettingSingleTextWithSwitchItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs);
    }

    public SettingSingleTextWithSwitchItem(Context context) {
        super(context);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PluginCustomsAttributes, 0, 0);
        int type;
        String text;
        int bgColor;
        int padleft;
        int padRight;
        int padTop;
        int padBottom;
        try {
            text = attributes.getString(12);
            type = attributes.getInt(11, 0);
            // Integer.MAX_VALUE is the default when no colour is given, and the master-switch
            // branch checks for it to skip tinting.
            bgColor = attributes.getColor(0, Integer.MAX_VALUE);
            // The left padding default depends on type: gap_left for a normal row,
            // master_switch_gap_left for the master switch; an explicit attribute overrides both,
            // which is why type is read first.
            padleft = attributes.getDimensionPixelSize(5,
                    type == NORMAL ?
                            this.getResources().getDimensionPixelSize(R.dimen.gap_left) :
                            this.getResources().getDimensionPixelSize(R.dimen.master_switch_gap_left));
            padRight = attributes.getDimensionPixelSize(6,
                    this.getResources().getDimensionPixelSize(R.dimen.gap_right));
            // Top and bottom padding default to 0 when not set.
            padTop = attributes.getDimensionPixelSize(7, 0);
            padBottom = attributes.getDimensionPixelSize(4, 0);
        } finally {
            attributes.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only the two known type values inflate a layout here.
        switch (type) {
            case MASTER_SWITCH:
                View v = inflater.inflate(R.layout.setting_item_singleline_text_master_switch, this, true);
                if (bgColor != Integer.MAX_VALUE) {
                    RelativeLayout switchContainer = v.findViewById(R.id.switch_container);
                    // SRC_IN keeps the shape and alpha of the container's background but replaces
                    // its colour with bgColor.
                    PorterDuffColorFilter filter = new PorterDuffColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
                    switchContainer.getBackground().setColorFilter(filter);
                }
                break;

            case NORMAL:
                inflater.inflate(R.layout.setting_item_singleline_text_switch, this, true);
                // Only the normal row styles this layout itself; the master-switch layout brings
                // its own container, so its padding is applied to the children further down.
                this.setBackgroundResource(R.xml.xml_listitem_selector);
                this.setGravity(Gravity.CENTER_VERTICAL);
                this.setOrientation(HORIZONTAL);
                this.setFocusable(true);
                this.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.manager_winset_2_line_list_item_height));
                this.setPadding(padleft, padTop, padRight, padBottom);
                break;
        }

        this.mText = findViewById(R.id.switch_text);
        // In right-to-left layouts the label is aligned to the right.
        if (this.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
            this.mText.setGravity(Gravity.RIGHT);

        this.mSwitch = findViewById(R.id.switch_btn);
        this.mText.setText(text);

        // For the master switch the label gets the start, top and bottom padding and the right
        // padding becomes the switch's end margin; e.g. padRight of 16 px places the switch 16 px
        // in from the end edge. setLayoutParams is called again so the changed margin takes
        // effect.
        if (type == MASTER_SWITCH) {
            this.mText.setPaddingRelative(padleft, padTop, 0, padBottom);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mSwitch.getLayoutParams();
            layoutParams.setMarginEnd(padRight);
            this.mSwitch.setLayoutParams(layoutParams);
        }
    }

    public TextView getText() {
        return mText;
    }

    public void setText(int id) {
        this.mText.setText(id);
    }

    public boolean isChecked() {
        return this.mSwitch.isChecked();
    }

    public void setChecked(boolean checked) {
        this.mSwitch.setChecked(checked);
    }

    /**
     * As in the radio row, the enabled, focusable and clickable flags, the switch and the label
     * colour all follow the enabled flag.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        super.setFocusable(enabled);
        super.setClickable(enabled);
        this.mSwitch.setEnabled(enabled);
        this.setTextColor(enabled ?
                this.getResources().getColor(R.color.normal_text_color) : this.getResources().getColor(R.color.list_text_disabled));
    }

    public void setTextColor(int color) {
        this.mText.setTextColor(color);
    }

    public CustomSwitch getSwitch() {
        return this.mSwitch;
    }

    /**
     * Forwards selection only to the label and does not call super, so the row's own selected
     * state is left unchanged.
     */
    @Override
    public void setSelected(boolean selected) {
        this.mText.setSelected(selected);
    }
}
