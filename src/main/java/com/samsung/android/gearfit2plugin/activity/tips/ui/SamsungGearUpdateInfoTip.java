/*
 * Describes a card that announces an app update and opens an information dialog from its button.
 * canShow returns false in every case, so this class's own check never reports the tip as
 * showable. Both the button and close handlers clear the TipsSetting index 7 flag and the separate
 * update flag. Only closing calls doNextTip, while the button opens the dialog through
 * TipsSetting.createUpdateInfoDialog.
 */
package com.samsung.android.gearfit2plugin.activity.tips.ui;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.setting.items.TipView;
import com.samsung.android.gearfit2plugin.activity.tips.RecommendationTip;
import com.samsung.android.gearfit2plugin.activity.tips.TipInterface;
import com.samsung.android.gearfit2plugin.activity.tips.setting.TipsSetting;

public class SamsungGearUpdateInfoTip extends RecommendationTip {

    private static final String TAG = SamsungGearUpdateInfoTip.class.getSimpleName();
    private static final String TIPS_NAME = "Samsung Gear app.updated";

    private int mPriority;

    public SamsungGearUpdateInfoTip(TipView tipView, TipInterface tipEnv, int priority) {
        super(tipView, tipEnv);
        mPriority = priority;
    }

    @Override
    protected void initView() {
        final Context context = mTipView.getContext();
        mTipView.setListener(new TipView.IHandler() {
            @Override
            public void onButtonClick() {
                sendOnButtonClickLog(TIPS_NAME, "1054");
                TipsSetting.setFlag(context, false, 7);
                // On both paths the update flag is cleared together with index 7, so the two stay
                // in step.
                TipsSetting.setUpdateFlag(context, false);
                // The dialog is created with the view's context captured at the start of initView.
                TipsSetting.createUpdateInfoDialog(context);
            }

            @Override
            public void onClose() {
                Log.d(TAG, "onClose");
                sendCancelButtonClickLog(TIPS_NAME, "1053");
                TipsSetting.setFlag(context, false, 7);
                TipsSetting.setUpdateFlag(context, false);
                doNextTip();
            }

            @Override
            public void onClick() {
                Log.d(TAG, "onClick");
            }
        });
        mTipView.setTitle(R.string.samsung_gear_updated_tips_title);
        mTipView.setContent(R.string.samsung_gear_updated_tips_content);
        mTipView.setButtonText(R.string.samsung_gear_updated_tips_button);
        mTipView.setButtonVisibility(View.VISIBLE);

    }

    @Override
    protected void show_() {
        mTipView.show();
    }

    @Override
    public int getPriority() {
        return mPriority;
    }

    @Override
    public boolean isShown() {
        return mTipView.isShown();
    }

    @Override
    protected boolean canShow() {
        // Constant result; unlike the other tips, no setting or connection state is consulted
        // here.
        return false;
    }

    @Override
    public TipInterface getInstance() {
        return (TipInterface) this;
    }
}
