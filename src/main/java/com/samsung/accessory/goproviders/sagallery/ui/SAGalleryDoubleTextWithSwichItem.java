/*
 * A list row that shows a title, a summary line and a custom switch, set up from attributes
 * declared in layout XML. init reads the text and subtext attributes, inflates the row layout into
 * this view and binds the two inherited text fields and the switch. It then sets focus,
 * background, vertical centring, minimum height and padding from resources. The row forwards its
 * enabled and checked state to the switch, so callers set and read the toggle through this item.
 */
package com.samsung.accessory.goproviders.sagallery.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;

public class SAGalleryDoubleTextWithSwichItem extends SAGalleryDoubleTextItem {

    private SAGalleryCustomSwitch mSwitch;

    public SAGalleryDoubleTextWithSwichItem(Context context) {
        super(context);
    }

    public SAGalleryDoubleTextWithSwichItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SAGalleryDoubleTextWithSwichItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        String text = null, subtext = null;
        // The TypedArray is recycled in the finally block, so it is released even if reading a
        // string throws. Both strings stay null when their attributes are absent.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PluginCustomsAttributes, 0, 0);
        try {
            text = a.getString(R.styleable.PluginCustomsAttributes_text);
            subtext = a.getString(R.styleable.PluginCustomsAttributes_subtext);
        } finally {
            a.recycle();
        }
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children are added directly under this view, and
        // the findViewById calls below search among them.
        li.inflate(R.layout.gallery_double_text_with_switch_item, this, true);
        mText1 = (TextView) findViewById(R.id.title);
        mText2 = (TextView) findViewById(R.id.summary);
        // The inflated layout must contain this view, because setEnabled, setChecked and isChecked
        // all dereference the field.
        mSwitch = (SAGalleryCustomSwitch) findViewById(R.id.widget_frame);
        setText(text);
        setSubText(subtext);
        setFocusable(true);
        setBackgroundResource(R.drawable.gallery_listitem_background);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.manager_winset_2_line_list_item_height));
        setOrientation(HORIZONTAL);
        setPadding(getResources().getDimensionPixelSize(R.dimen.gap_left),
                getResources().getDimensionPixelSize(
                        R.dimen.manager_winset_list_item_top_bottom_padding),
                getResources().getDimensionPixelSize(R.dimen.gap_right),
                getResources().getDimensionPixelSize(
                        R.dimen.manager_winset_list_item_top_bottom_padding));
    }

    @Override
    public void setEnabled(boolean flag) {
        // Disabling the row also disables the switch, so the two cannot show different enabled
        // states.
        super.setEnabled(flag);
        mSwitch.setEnabled(flag);
    }

    public void setChecked(boolean flag) {
        mSwitch.setChecked(flag);
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }

}
