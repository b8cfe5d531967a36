/*
 * Two-line settings row. init reads the title, the subtitle and a background flag from the
 * PluginCustomsAttributes styleable, inflates the two-text layout into this LinearLayout and
 * caches both TextViews, then sizes, pads and focuses the row. Subclasses override init to inflate
 * a different layout. The public setters act on the cached views, so they need init to have run,
 * which only the attribute constructors do. setEnabled recolors both lines and also toggles focus
 * and click handling.
 */
package com.samsung.android.gearfit2plugin.activity.setting.items;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;

public class SettingDoubleTextItem extends LinearLayout {

    protected TextView mText1;
    protected TextView mText2;

    public SettingDoubleTextItem(Context context) {
        super(context);
    }

    public SettingDoubleTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingDoubleTextItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        String text;
        String subText;
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.PluginCustomsAttributes,
                0, 0
        );

        // Index 8 defaults to true, so rows get the selector background unless the XML turns it
        // off.
        boolean hasListItemSelector = typedArray.getBoolean(8, true);
        if (hasListItemSelector) {
            setBackgroundResource(R.xml.xml_listitem_selector_for_marquee);
        }

        try {
            // Index 12 is the title and index 10 the subtitle; either is null when absent, which
            // TextView shows as empty text. The finally block recycles the array even if a read
            // throws, and the array must not be read after that.
            text = typedArray.getString(12);
            subText = typedArray.getString(10);
        } finally {
            typedArray.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Attaching to this view makes the inflated children direct children of the row, which is
        // why findViewById on this finds text and subtext.
        inflater.inflate(R.layout.settings_items_double_text, this, true);

        mText1 = (TextView) findViewById(R.id.text);
        mText2 = (TextView) findViewById(R.id.subtext);

        setText(text);
        setSubText(subText);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // This calls the override below, so only the subtitle gets a marquee. setSelected(true)
        // selects the children too, which a marquee needs before it scrolls.
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setFocusable(true);
        setSelected(true);

        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.manager_winset_2_line_list_item_height));
        setPaddingRelative(
                getResources().getDimensionPixelSize(R.dimen.gap_left),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding),
                getResources().getDimensionPixelSize(R.dimen.gap_right),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding)
        );
    }

    public void setText(int id) {
        mText1.setText(id);
    }

    public void setText(String text) {
        mText1.setText(text);
    }

    public void setSubText(int id) {
        mText2.setText(id);
    }

    public void setSubText(String text) {
        mText2.setText(text);
    }

    public void setSubTextLine(int subTextLines) {
        mText2.setLines(subTextLines);
    }

    /**
     * Applies to the subtitle only; the title keeps whatever the layout sets.
     */
    public void setEllipsize(TextUtils.TruncateAt where) {
        mText2.setEllipsize(where);
    }

    public String getSubText() {
        return mText2.getText().toString();
    }

    /**
     * A disabled row loses focus and click handling as well as color. Both lines switch to
     * list_text_disabled, while an enabled row uses normal_text_color for the title and desc for
     * the subtitle.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        super.setFocusable(enabled);
        super.setClickable(enabled);
        int textColor = R.color.list_text_disabled;
        Resources resources = getResources();
        setTextColor(enabled ? resources.getColor(R.color.normal_text_color) : resources.getColor(textColor));
        setSubTextColor(enabled ? resources.getColor(R.color.desc) : resources.getColor(textColor));
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
    }

    private void setTextColor(int color) {
        mText1.setTextColor(color);
    }

    public void setSubTextColor(int color) {
        mText2.setTextColor(color);
    }

    public void setSubTextVisibility(int visibility) {
        mText2.setVisibility(visibility);
    }
}
