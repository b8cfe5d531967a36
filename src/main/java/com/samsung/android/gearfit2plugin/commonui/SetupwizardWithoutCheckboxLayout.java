/*
 * Shows a setup-wizard item with a title area, a description and an underlined learn-more button,
 * configured from XML attributes. Views are inflated and looked up before attributes are read,
 * because setTypeArray calls setters that touch those views. setEnabled carries the enabled value
 * to the clickable and focusable flags of the title area and button, and setVisibleitem shows or
 * hides the four child views together.
 */
package com.samsung.android.gearfit2plugin.commonui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;

public class SetupwizardWithoutCheckboxLayout extends LinearLayout {

    public static final String TAG = "SetupwizardWithoutCheckboxLayout";

    private RelativeLayout mTitleLayout;
    private TextView mTitleText;
    private TextView mDescText;

    private Button mLearnMoreButton;

    /**
     * Attribute values for the description and learn-more visibility; both default to hidden.
     */
    private boolean mDescTextVisible = false;
    private boolean mLearnMoreVisible = false;

    public SetupwizardWithoutCheckboxLayout(Context context) {
        super(context);
        initView(context);
    }

    public SetupwizardWithoutCheckboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView must run first, since getAttrs writes into the views it looks up.
        initView(context);
        getAttrs(attrs);
    }

    public SetupwizardWithoutCheckboxLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        getAttrs(attrs, defStyle);
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);

        // The title area and learn-more button take their clickable and focusable flags from the
        // same value as the layout.
        mTitleLayout.setClickable(enable);
        mTitleLayout.setFocusable(enable);
        mLearnMoreButton.setClickable(enable);
        mLearnMoreButton.setFocusable(enable);
    }

    public void setVisible(boolean flag) {
        setVisibility(flag ? VISIBLE : GONE);
    }

    public void setTitleText(String title) {
        // Null and empty both end up as an empty string on the title.
        if (TextUtils.isEmpty(title)) {
            mTitleText.setText("");
        } else {
            mTitleText.setText(title);
        }
    }

    public void setDescText(String description) {
        if (TextUtils.isEmpty(description)) {
            mDescText.setText("");
        } else {
            mDescText.setText(description);
        }
    }

    public void setVisibleitem(Boolean visibility) {
        // Overrides the attribute-driven visibility: true shows the description and learn-more
        // button even when their attributes hid them.
        if (visibility) {
            mTitleLayout.setVisibility(View.VISIBLE);
            mLearnMoreButton.setVisibility(View.VISIBLE);
            mTitleText.setVisibility(View.VISIBLE);
            mDescText.setVisibility(View.VISIBLE);
        } else {
            mTitleLayout.setVisibility(View.GONE);
            mLearnMoreButton.setVisibility(View.GONE);
            mTitleText.setVisibility(View.GONE);
            mDescText.setVisibility(View.GONE);
        }
    }

    public void setOnClickLearnMoreButton(View.OnClickListener listener) {
        mLearnMoreButton.setOnClickListener(listener);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.setupwizard_without_checkbox_layout, this, false);
        addView(v);

        // findViewById on this layout reaches the children because the inflated view was added
        // just before.
        mTitleLayout = (RelativeLayout) findViewById(R.id.item_title_layout);
        mTitleText = (TextView) findViewById(R.id.item_title_text);
        mDescText = (TextView) findViewById(R.id.item_desc_text);
        mLearnMoreButton = (Button) findViewById(R.id.item_learnmore_button);
        // The underline flag is ORed into the existing paint flags so the others are kept.
        mLearnMoreButton.setPaintFlags(mLearnMoreButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    private void getAttrs(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.setupwizard_checkbox_attr);
        setTypeArray(typedArray);
    }

    private void getAttrs(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.setupwizard_checkbox_attr, defStyle, 0);
        setTypeArray(typedArray);
    }

    private void setTypeArray(TypedArray typedArray) {
        setTitleText(typedArray.getString(R.styleable.setupwizard_checkbox_attr_setupwizard_item_title));
        setDescText(typedArray.getString(R.styleable.setupwizard_checkbox_attr_setupwizard_item_desc));
        // The whole item is visible unless the visible attribute is false; this only touches this
        // layout, so the child visibilities below still apply.
        setVisible(typedArray.getBoolean(R.styleable.setupwizard_checkbox_attr_setupwizard_item_visible, true));
        mDescTextVisible = typedArray.getBoolean(R.styleable.setupwizard_checkbox_attr_setupwizard_item_desc_visible, false);
        // Description visibility comes from its own attribute, hidden by default.
        mDescText.setVisibility(mDescTextVisible ? View.VISIBLE : View.GONE);
        mLearnMoreVisible = typedArray.getBoolean(R.styleable.setupwizard_checkbox_attr_setupwizard_item_learnmore_visible, false);
        mLearnMoreButton.setVisibility(mLearnMoreVisible ? View.VISIBLE : View.GONE);
        // Recycled after every value is read; the TypedArray is not used afterwards.
        typedArray.recycle();
    }
}
