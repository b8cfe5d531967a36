/*
 * Builds a bottom bar with a previous and a next button, each shaped by a bit-mask type read from
 * XML attributes. Constructors read attributes first, then initView inflates the layout, shows or
 * hides button parts from the masks, picks which inner layout takes touches and sets gravity from
 * the paddings. Paddings and text max widths need the layout direction and measured sizes, so they
 * are applied once, on the first onMeasure. Later setters change listeners, text, visibility and
 * enabled state; the next button switches between an open icon and an arrow with text, and
 * enabling targets whichever is showing.
 */
package com.samsung.android.gearfit2plugin.commonui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;

/**
 * Layout for previous/next button in setup wizard
 */
public class SetupwizardBottomLayout extends LinearLayout {

    public static final String TAG = "SetupwizardBottomLayout";

    /**
     * Selectors for the type argument of the public setters; any other value falls through their
     * switches unchanged.
     */
    public static final int BOTTOM_PREV_BUTTON = 0;
    public static final int BOTTOM_NEXT_BUTTON = 1;

    /**
     * Bit flags combined in the type attributes; e.g. 3 (TEXT and ARROW) shows text and arrow, 0
     * hides the button.
     */
    private static final int BUTTON_TYPE_NONE = 0x0;
    private static final int BUTTON_TYPE_TEXT = 0x1;
    private static final int BUTTON_TYPE_ARROW = 0x2;
    private static final int BUTTON_TYPE_OPEN = 0x4;

    private int mStartPadding = 0;
    private int mEndPadding = 0;
    private int mPrevButtonType = BUTTON_TYPE_NONE;
    private int mNextButtonType = BUTTON_TYPE_NONE;
    private String mPrevButtonText = null;
    private String mNextButtonText = null;
    private ImageView mPrevIV = null;
    private TextView mPrevTV = null;
    private ImageView mNextIV = null;
    private ImageView mOpenIV = null;
    private TextView mNextTV = null;
    private LinearLayout mPrevButtonLayout = null;
    private LinearLayout mPrevButtonItemsLayout = null;
    /**
     * Views that receive clicks and the selector background; assigned only in initButtonVisibility
     * when the matching type is not NONE, otherwise they stay null.
     */
    private LinearLayout mPrevTouchLayout = null;
    private LinearLayout mNextButtonLayout = null;
    private LinearLayout mNextButtonItemsLayout = null;
    private LinearLayout mNextTouchLayout = null;
    private View mDivider = null;
    /**
     * Guards initValuesInMeasure so paddings and max widths are applied on the first measure pass
     * only.
     */
    private boolean initValuesCalled = false;

    public SetupwizardBottomLayout(Context context) {
        super(context);
        // With no attributes both types stay NONE, so both buttons become invisible.
        initView(context);
    }

    public SetupwizardBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before initView because initView uses the types, texts and paddings
        // they set.
        getAttrs(attrs);
        initView(context);
    }

    public SetupwizardBottomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getAttrs(attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching so the children can be looked up and configured before the
        // single addView at the end.
        View v = inflater.inflate(R.layout.setupwizard_bottom_layout, this, false);

        mDivider = v.findViewById(R.id.setupwizard_bottom_divider);

        mPrevIV = (ImageView) v.findViewById(R.id.prev_button_iv);
        mNextIV = (ImageView) v.findViewById(R.id.next_button_iv);
        mOpenIV = (ImageView) v.findViewById(R.id.open_button_iv);
        mPrevTV = (TextView) v.findViewById(R.id.prev_button_tv);
        mNextTV = (TextView) v.findViewById(R.id.next_button_tv);
        mPrevButtonLayout = (LinearLayout) v.findViewById(R.id.prev_button_layout);
        mNextButtonLayout = (LinearLayout) v.findViewById(R.id.next_button_layout);
        mPrevButtonItemsLayout = (LinearLayout) v.findViewById(R.id.prev_button_items_layout);
        mNextButtonItemsLayout = (LinearLayout) v.findViewById(R.id.next_button_items_layout);

        initButtonVisibility();
        initButtonGravity();
        addView(v);
    }

    private void initButtonVisibility() {
        // previous button
        if (mPrevButtonType == BUTTON_TYPE_NONE) {
            // INVISIBLE keeps the button's space in the row, unlike GONE.
            mPrevButtonLayout.setVisibility(INVISIBLE);
        } else {
            int visibilityText = (mPrevButtonType & BUTTON_TYPE_TEXT) == BUTTON_TYPE_TEXT ? VISIBLE : GONE;
            int visibilityArrow = (mPrevButtonType & BUTTON_TYPE_ARROW) == BUTTON_TYPE_ARROW ? VISIBLE : GONE;

            // With an arrow only the inner items layout becomes clickable and gets the selector; a
            // text-only button uses the whole outer layout.
            mPrevTouchLayout = mPrevButtonLayout;
            if (visibilityArrow == VISIBLE) {
                mPrevTouchLayout = mPrevButtonItemsLayout;
            }
            mPrevTouchLayout.setFocusable(true);
            mPrevTouchLayout.setClickable(true);
            mPrevTouchLayout.setBackgroundResource(R.xml.xml_button_selector);

            mPrevIV.setVisibility(visibilityArrow);
            mPrevTV.setVisibility(visibilityText);
            mPrevTV.setText(mPrevButtonText);
        }

        // next button
        if (mNextButtonType == BUTTON_TYPE_NONE) {
            mNextButtonLayout.setVisibility(INVISIBLE);
        } else {
            int visibilityText = (mNextButtonType & BUTTON_TYPE_TEXT) == BUTTON_TYPE_TEXT ? VISIBLE : GONE;
            int visibilityOpen = (mNextButtonType & BUTTON_TYPE_OPEN) == BUTTON_TYPE_OPEN ? VISIBLE : GONE;
            int visibilityArrow = (mNextButtonType & BUTTON_TYPE_ARROW) == BUTTON_TYPE_ARROW ? VISIBLE : GONE;

            mNextTouchLayout = mNextButtonLayout;
            // Either the arrow or the open icon moves touches to the inner layout; e.g. type 5
            // (TEXT and OPEN) shows text and open icon with the inner layout clickable.
            if (visibilityArrow == VISIBLE || visibilityOpen == VISIBLE) {
                mNextTouchLayout = mNextButtonItemsLayout;
            }
            mNextTouchLayout.setFocusable(true);
            mNextTouchLayout.setClickable(true);
            mNextTouchLayout.setBackgroundResource(R.xml.xml_button_selector);

            mOpenIV.setVisibility(visibilityOpen);
            mNextIV.setVisibility(visibilityArrow);

            mNextTV.setVisibility(visibilityText);
            mNextTV.setText(mNextButtonText);
        }
    }

    private void initButtonGravity() {
        // A nonzero padding aligns the button to its edge and centers it vertically; zero padding
        // centers it fully.
        int startGravity = mStartPadding != 0 ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER;
        int endGravity = mEndPadding != 0 ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER;
        this.mPrevButtonLayout.setGravity(startGravity);
        this.mNextButtonLayout.setGravity(endGravity);
    }

    public void setOnClickButtonListener(int type, View.OnClickListener listener) {
        switch (type) {
            case BOTTOM_PREV_BUTTON:
                // The listener goes on the touch layout chosen in initButtonVisibility, not on the
                // outer button layout.
                mPrevTouchLayout.setOnClickListener(listener);
                break;
            case BOTTOM_NEXT_BUTTON:
                mNextTouchLayout.setOnClickListener(listener);
                break;
        }
    }

    public void setBoldForButtonText() {
        mPrevTV.setTypeface(Typeface.create("sec-roboto-condensed", Typeface.BOLD));
        mNextTV.setTypeface(Typeface.create("sec-roboto-condensed", Typeface.BOLD));
    }

    public void setDividerWidthAndHeight(int width, int height) {
        mDivider.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    public void setButtonVisibility(int type, int visibility) {
        switch (type) {
            case BOTTOM_PREV_BUTTON:
                // Changes only the outer layout; the parts inside keep the visibility set from the
                // mask.
                mPrevButtonLayout.setVisibility(visibility);
                break;
            case BOTTOM_NEXT_BUTTON:
                mNextButtonLayout.setVisibility(visibility);
                break;
        }
    }

    public void setButtonText(int type, String text) {
        switch (type) {
            case BOTTOM_PREV_BUTTON:
                mPrevButtonText = text;
                mPrevTV.setText(text);
                break;
            case BOTTOM_NEXT_BUTTON:
                mNextButtonText = text;
                mNextTV.setText(text);
                break;
        }
    }

    /**
     * Decides whether setOpenButtonEnabled or setNextButtonEnabled has any effect.
     */
    public boolean getOpenButtonVisible() {
        return (mOpenIV.getVisibility() == VISIBLE) ? true : false;
    }

    private void getAttrs(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.setupwizard_bottom_layout_attr);
        setTypeArray(typedArray);
    }

    private void getAttrs(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.setupwizard_bottom_layout_attr, defStyle, 0);
        setTypeArray(typedArray);
    }

    private void setTypeArray(TypedArray typedArray) {
        // Types default to NONE and paddings to 0 when an attribute is absent; texts are null
        // then.
        mPrevButtonType = typedArray.getInt(R.styleable.setupwizard_bottom_layout_attr_setupwizard_bottom_prev_type, BUTTON_TYPE_NONE);
        mNextButtonType = typedArray.getInt(R.styleable.setupwizard_bottom_layout_attr_setupwizard_bottom_next_type, BUTTON_TYPE_NONE);
        mPrevButtonText = typedArray.getString(R.styleable.setupwizard_bottom_layout_attr_setupwizard_bottom_prev_text);
        mNextButtonText = typedArray.getString(R.styleable.setupwizard_bottom_layout_attr_setupwizard_bottom_next_text);
        mStartPadding = typedArray.getDimensionPixelSize(R.styleable.setupwizard_bottom_layout_attr_setupwizard_bottom_start_padding, 0);
        mEndPadding = typedArray.getDimensionPixelSize(R.styleable.setupwizard_bottom_layout_attr_setupwizard_bottom_end_padding, 0);
        // The TypedArray is recycled after all reads and must not be touched afterwards.
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs after super.onMeasure so the button layouts already report measured widths.
        initValuesInMeasure();
    }

    private void initValuesInMeasure() {
        if (initValuesCalled) {
            return;
        }

        Log.d(TAG, "initValuesInMeasure() is called, should be called once");
        initValuesCalled = true;

        int direction = getResources().getConfiguration().getLayoutDirection();
        // Plain setPadding is used, so in right-to-left direction the start padding goes on the
        // right edge and the end padding on the left, mirroring the left-to-right branch.
        if (direction == View.LAYOUT_DIRECTION_RTL) {
            mPrevButtonLayout.setPadding(0, 0, mStartPadding, 0);
            mNextButtonLayout.setPadding(mEndPadding, 0, 0, 0);
        } else {
            mPrevButtonLayout.setPadding(mStartPadding, 0, 0, 0);
            mNextButtonLayout.setPadding(0, 0, mEndPadding, 0);
        }

        boolean isPrevArrow = (mPrevButtonType & BUTTON_TYPE_ARROW) == BUTTON_TYPE_ARROW ? true : false;
        boolean isNextArrow = (mNextButtonType & BUTTON_TYPE_ARROW) == BUTTON_TYPE_ARROW ? true : false;
        boolean isNextOpen = (mNextButtonType & BUTTON_TYPE_OPEN) == BUTTON_TYPE_OPEN ? true : false;

        if (isPrevArrow) {
            // The text is capped at the measured button width minus 34 dp in pixels and the start
            // padding; e.g. 200 px width, 68 px for the dp value and 16 px padding leave 116 px.
            int textMaxWidth = mPrevButtonLayout.getMeasuredWidth() -
                    UIUtils.convertDpToPx(getContext(), 34/*17*2*/) -
                    mStartPadding;
            Log.d(TAG, "initValuesInMeasure() prev text max width : " + textMaxWidth);
            mPrevTV.setMaxWidth(textMaxWidth);
        }

        if (isNextOpen || isNextArrow) {
            // Same cap for the next text, used when the open icon or the arrow is in the mask,
            // with the end padding subtracted.
            int textMaxWidth = mNextButtonLayout.getMeasuredWidth() -
                    UIUtils.convertDpToPx(getContext(), 34/*17*2*/) -
                    mEndPadding;
            Log.d(TAG, "initValuesInMeasure() next text max width : " + textMaxWidth);
            mNextTV.setMaxWidth(textMaxWidth);
        }
    }

    /**
     * true shows the open icon and hides arrow and text; false does the reverse, whatever the type
     * mask says.
     */
    public void setOpenButtonVisibleByScroll(boolean flag) {
        int openButtonVisible = flag ? VISIBLE : GONE;
        int arrowButtonVisible = flag ? GONE : VISIBLE;
        mOpenIV.setVisibility(openButtonVisible);
        mNextIV.setVisibility(arrowButtonVisible);
        mNextTV.setVisibility(arrowButtonVisible);
    }

    public void setOpenButtonEnabled(boolean flag) {
        // Does nothing unless the open icon is showing, so the arrow state is left alone.
        if (getOpenButtonVisible()) {
            mNextTouchLayout.setEnabled(flag);

            TypedValue outValue = new TypedValue();
            getResources().getValue(R.dimen.oobe_bottom_btn_image_opacity, outValue, true);
            // Disabled dims the icon to the float stored in a dimen resource, read through
            // TypedValue; enabled restores full opacity.
            float opacity = flag ? 1.0f : outValue.getFloat();
            mOpenIV.setAlpha(opacity);
        }
    }

    public void setNextButtonEnabled(boolean flag) {
        // Applies only while the open icon is hidden; enabled uses 0.85 text and 1.0 image
        // opacity, disabled uses the two dimen values.
        if (getOpenButtonVisible() == false) {
            mNextTouchLayout.setEnabled(flag);

            float nextTextOpacity = 0.85f;
            float nextImageOpacity = 1.0f;
            TypedValue outValue = new TypedValue();
            // One TypedValue is reused; the text opacity is taken out before the second getValue
            // overwrites it.
            getResources().getValue(R.dimen.oobe_bottom_btn_text_opacity, outValue, true);
            nextTextOpacity = flag ? nextTextOpacity : outValue.getFloat();
            getResources().getValue(R.dimen.oobe_bottom_btn_image_opacity, outValue, true);
            nextImageOpacity = flag ? nextImageOpacity : outValue.getFloat();

            mNextIV.setAlpha(nextImageOpacity);
            mNextTV.setAlpha(nextTextOpacity);
        }
    }

}
