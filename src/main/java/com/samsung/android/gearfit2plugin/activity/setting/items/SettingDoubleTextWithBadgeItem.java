/*
 * Row variant of SettingDoubleTextItem whose init override, run from the parent constructor,
 * inflates a layout that also holds a badge count view and lays the row out horizontally. Title
 * and subtitle come from the same styleable indices. The background is always the plain list
 * selector, with no check of index 8.
 */
package com.samsung.android.gearfit2plugin.activity.setting.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;

public class SettingDoubleTextWithBadgeItem extends SettingDoubleTextItem {

    /**
     * Assigned inside init, which runs during the superclass constructor, before this class's
     * field initializers. It has no initializer, so that assignment survives; adding one would
     * reset it to null.
     */
    private TextView mBadgeText;

    public SettingDoubleTextWithBadgeItem(Context context) {
        super(context);
    }

    public SettingDoubleTextWithBadgeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingDoubleTextWithBadgeItem(Context context, AttributeSet attrs, int defStyle) {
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

        inflater.inflate(R.layout.settings_items_double_text_w_badge, this, true);
        mText1 = (TextView) findViewById(R.id.text);
        mText2 = (TextView) findViewById(R.id.subtext);
        mBadgeText = (TextView) findViewById(R.id.badgecount);

        setText(text);
        setSubText(subText);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setSelected(true);
        setFocusable(true);
        setBackgroundResource(R.xml.xml_listitem_selector);
        setGravity(Gravity.CENTER_VERTICAL);

        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.manager_winset_2_line_list_item_height));
        setOrientation(HORIZONTAL);
        // Absolute padding, so the gaps stay on the left and right even in right-to-left layouts,
        // unlike the relative padding used by the parent.
        setPadding(
                getResources().getDimensionPixelSize(R.dimen.gap_left),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding),
                getResources().getDimensionPixelSize(R.dimen.gap_right),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding)
        );
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden badge frees its space in the horizontal row.
     */
    public void showbadge(boolean flag) {
        mBadgeText.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes a string resource id; this is the only way the badge text gets set.
     */
    public void setbadgeText(int id) {
        mBadgeText.setText(id);
    }

    @Override
    public void setSubTextColor(int color) {
        mText2.setTextColor(color);
    }
}
