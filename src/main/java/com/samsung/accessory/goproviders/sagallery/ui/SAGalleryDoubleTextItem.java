/*
 * Builds a vertical list row holding a title and a summary TextView inflated from
 * gallery_double_text_item, filled from the text and subtext XML attributes. init inflates the
 * children, looks them up, and then applies focus, background, minimum height and padding from
 * resources; the setters afterwards act directly on the two TextViews. setEnabled keeps
 * clickability and the enabled look of both texts in step with the row.
 */
package com.samsung.accessory.goproviders.sagallery.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;

/**
 * Represents content item of double text setting. It contains two TextViews: one is for title and the
 * other is for description.
 */
public class SAGalleryDoubleTextItem extends LinearLayout {

    protected TextView mText1;
    protected TextView mText2;

    /**
     * Unlike the other two constructors this one skips init, so nothing is inflated and mText1 and
     * mText2 stay null; the text, visibility and enablement setters need one of the attribute
     * constructors.
     */
    public SAGalleryDoubleTextItem(Context context) {
        super(context);
    }

    public SAGalleryDoubleTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SAGalleryDoubleTextItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {

        String text = null;
        String subText = null;

        // Read the texts given as XML attributes
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.PluginCustomsAttributes, 0, 0);

        // The typed array is recycled in finally even if a lookup throws; a missing attribute
        // yields null, which the TextViews show as empty text.
        try {
            text = a.getString(R.styleable.PluginCustomsAttributes_text);
            subText = a.getString(R.styleable.PluginCustomsAttributes_subtext);
        } finally {
            a.recycle();
        }

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the layout's children directly to this row, so the findViewById lookups below
        // search them.
        layoutInflater.inflate(R.layout.gallery_double_text_item, this, true);

        mText1 = (TextView) findViewById(R.id.title);
        mText2 = (TextView) findViewById(R.id.summary);

        setText(text);
        setSubText(subText);

        setFocusable(true);
        setBackgroundResource(R.drawable.gallery_listitem_background);
        setGravity(Gravity.CENTER_VERTICAL);

        // The row is at least the two-line item height, even when the summary is empty or hidden.
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.manager_winset_2_line_list_item_height));
        setOrientation(LinearLayout.VERTICAL);

        setPadding(getResources().getDimensionPixelSize(R.dimen.gap_left),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding),
                getResources().getDimensionPixelSize(R.dimen.gap_right),
                getResources().getDimensionPixelSize(R.dimen.manager_winset_list_item_top_bottom_padding));
    }

    public void setText(String TextString) {
        mText1.setText(TextString);
    }

    public void setSubText(String TextString) {
        mText2.setText(TextString);
    }

    @Override
    public void setEnabled(boolean bEnabled) {
        // Clickability follows enablement, so a disabled row stops taking clicks and both texts
        // switch to their disabled look.
        super.setEnabled(bEnabled);
        super.setClickable(bEnabled);
        mText1.setEnabled(bEnabled);
        mText2.setEnabled(bEnabled);
    }

    public void setSubTextVisibility(int visibility) {
        mText2.setVisibility(visibility);
    }

    /**
     * The end ellipsis is set in both cases, so a single-line summary that is too long ends in an
     * ellipsis.
     */
    public void setSubTextSingleLine(boolean isSingleLine) {
        mText2.setSingleLine(isSingleLine);
        mText2.setEllipsize(TextUtils.TruncateAt.END);
    }
}
