package com.samsung.android.gearfit2plugin.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.samsung.android.gearfit2plugin.R;

/**
 * Setup wizard item like SetupwizardWithoutCheckboxLayout, with a check box at the end of its
 * title. A tap on the title goes to the listener, which decides the check.
 */
public class SetupwizardCheckboxLayout extends SetupwizardWithoutCheckboxLayout {
    private final CheckBox mCheckBox;

    public SetupwizardCheckboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCheckBox = new CheckBox(context);
        mCheckBox.setClickable(false);
        mCheckBox.setFocusable(false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        ((RelativeLayout) findViewById(R.id.item_title_layout)).addView(mCheckBox, params);
    }

    public void setOnClickTitleLayout(View.OnClickListener listener) {
        findViewById(R.id.item_title_layout).setOnClickListener(listener);
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        mCheckBox.setEnabled(enable);
    }
}
