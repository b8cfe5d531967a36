/*
 * Builds a one-line settings row with a title and a separate badge text, as a horizontal
 * LinearLayout. init reads the title from XML attributes, inflates the badge layout and styles the
 * row. setText and setbadgeText then take string resource ids, and showbadge hides or shows the
 * badge. setEnabled dims both texts and stops focus and clicks on the row.
 */
package com.samsung.android.gearfit2plugin.activity.setting.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;

/**
 * Setting Item.
 * single text + badge.
 */

public class SettingSingleTextWithBadgeItem extends LinearLayout {

    private TextView mText;
    private TextView mBadgeText;

    /**
     * Skips init, so no layout is inflated and neither mText nor mBadgeText is assigned.
     */
    public SettingSingleTextWithBadgeItem(Context context) {
        super(context);
    }

    public SettingSingleTextWithBadgeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingSingleTextWithBadgeItem(Context context, AttributeSet attrs, int defStyle) {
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

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this row with attach set to true is what makes the two findViewById
        // lookups succeed.
        layoutInflater.inflate(R.layout.settings_items_single_text_w_badgeitem, this, true);
        mText = (TextView)findViewById(R.id.text);
        mBadgeText = (TextView)findViewById(R.id.badgecount);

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
     * Only a resource id is accepted here; there is no overload taking a String or a number.
     */
    public void setbadgeText(int id){
        mBadgeText.setText(id);
    }
    /**
     * GONE removes the badge from the layout so the title can take its space, whereas INVISIBLE
     * would keep the gap.
     */
    public void showbadge(boolean value){
        mBadgeText.setVisibility(value ? VISIBLE : GONE);
    }

    /**
     * Logs each call. When enabled, the title is normal_text_color and the badge is opaque_white;
     * when disabled, both are list_text_disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        Log.d("SettingSingleTextWithBadgeItem", "enable " + enabled);
        super.setEnabled(enabled);
        super.setFocusable(enabled);
        super.setClickable(enabled);
        mText.setTextColor(enabled ? getResources().getColor(R.color.normal_text_color) :
                getResources().getColor(R.color.list_text_disabled));
        mBadgeText.setTextColor(enabled ? getResources().getColor(R.color.opaque_white) :
                getResources().getColor(R.color.list_text_disabled));
    }

    /**
     * A later setEnabled call replaces any color set here.
     */
    public void setTextColor(int color){mText.setTextColor(color);}
}
