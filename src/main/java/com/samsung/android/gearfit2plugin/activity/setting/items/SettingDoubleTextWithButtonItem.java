/*
 * Row variant of SettingDoubleTextItem whose init override inflates a layout with a text area and
 * a button side by side. Click listeners are split: setOnClickListener goes to the button and
 * settextOnClickListener to the text area, so neither reaches the row view itself. setEnabled
 * applies the parent's recoloring and focus change, then enables or disables the button to match.
 */
package com.samsung.android.gearfit2plugin.activity.setting.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;

public class SettingDoubleTextWithButtonItem extends SettingDoubleTextItem {

    /**
     * Both fields are assigned in init during the superclass constructor and have no field
     * initializer, so their values survive. Adding an initializer would reset them to null after
     * init.
     */
    private Button mButton;
    private View textLayout;

    public SettingDoubleTextWithButtonItem(Context context) {
        super(context);
    }

    public SettingDoubleTextWithButtonItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingDoubleTextWithButtonItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        String text;
        String subText;
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.PluginCustomsAttributes,
                0, 0
        );

        try {
            text = typedArray.getString(12);
            subText = typedArray.getString(10);
        } finally {
            typedArray.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.setting_item_doubleline_text_plus_button, this, true);

        mText1 = (TextView) findViewById(R.id.text);
        mText2 = (TextView) findViewById(R.id.subtext);
        mButton = (Button) findViewById(R.id.button);
        textLayout = findViewById(R.id.textLayout);
        // Turns off the click sound for taps on the text area.
        textLayout.setSoundEffectsEnabled(false);

        setText(text);
        setSubText(subText);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setSelected(true);
        setFocusable(true);
        setBackgroundResource(R.xml.xml_listitem_selector);
        setGravity(Gravity.CENTER_VERTICAL);

        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.manager_winset_2_line_list_item_height));
        setOrientation(HORIZONTAL);
        setPadding(
                getResources().getDimensionPixelSize(R.dimen.gap_left),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding),
                getResources().getDimensionPixelSize(R.dimen.gap_right),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding)
        );
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mButton.setEnabled(enabled);
    }

    public void setButtonText(String text) {
        mButton.setText(text);
    }

    public void setButtonVisibility(int visibility) {
        mButton.setVisibility(visibility);
    }

    /**
     * Overrides the row's own click hook, so a listener set here, even by code expecting a
     * whole-row click, fires only on the button.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        mButton.setOnClickListener(onClickListener);
    }

    @Override
    public void setSubTextColor(int color) {
        mText2.setTextColor(color);
    }

    /**
     * Attaches the listener to the text area, whose click sound init turned off.
     */
    public void settextOnClickListener(OnClickListener l) {
        textLayout.setOnClickListener(l);
    }


}
