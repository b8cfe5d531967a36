/*
 * Builds a recommendation card that sends the user to the auto switch settings screen and can be
 * dismissed. initView wires the card's button, close and tap handlers and sets its text, canShow
 * gates display on TipsSetting index 2 and a Bluetooth connection, and show_, isShown, getPriority
 * and getInstance fill in the remaining RecommendationTip hooks. Both the button and the close
 * handler clear the same index 2 flag that canShow reads.
 */
package com.samsung.android.gearfit2plugin.activity.tips.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearfit2plugin.activity.connection.AutoSwitchSettingActivity;
import com.samsung.android.gearfit2plugin.activity.setting.items.TipView;
import com.samsung.android.gearfit2plugin.activity.tips.RecommendationTip;
import com.samsung.android.gearfit2plugin.activity.tips.TipInterface;
import com.samsung.android.gearfit2plugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;

public class AutoSwitchTip extends RecommendationTip {

    private static final String TAG = AutoSwitchTip.class.getSimpleName();
    private static final String TIPS_NAME = "Auto switch";

    /**
     * Priority is fixed at construction and reported unchanged by getPriority.
     */
    private int mPriority;

    public AutoSwitchTip(TipView tipView, TipInterface tipEnv, int priority) {
        super(tipView, tipEnv);
        mPriority = priority;
    }

    @Override
    protected void initView() {
        final Context context = mTipView.getContext();
        mTipView.setListener(new TipView.IHandler() {
            @Override
            public void onButtonClick() {
                Log.d(TAG, "onButtonClick");
                sendOnButtonClickLog(TIPS_NAME, "1056");
                // Clears the index 2 flag before navigating. This is the same index canShow
                // checks.
                TipsSetting.setFlag(context, false, 2);
                Intent intent = new Intent(context, HMSecondFragmentActivity.class);
                // The wrapper activity receives the target screen as a class name in CLASS_EXTRA,
                // rather than AutoSwitchSettingActivity being launched directly.
                intent.putExtra(HMSecondFragmentActivity.CLASS_EXTRA, AutoSwitchSettingActivity.class.getName());
                mTipView.getContext().startActivity(intent);
            }

            @Override
            public void onClose() {
                Log.d(TAG, "onClose");
                sendCancelButtonClickLog(TIPS_NAME, "1055");
                TipsSetting.setFlag(context, false, 2);
                // Only dismissal calls doNextTip; the button path does not.
                doNextTip();
            }

            @Override
            public void onClick() {
                Log.d(TAG, "onClick");
            }
        });
        mTipView.setTitle(R.string.auto_switch_tips_title);
        mTipView.setContent(R.string.auto_switch_tips_content);
        mTipView.setButtonText(R.string.auto_switch_tips_button);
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
        // Both conditions must hold: the stored setting for index 2 and an active Bluetooth link
        // reported by HostManagerUtils.
        return (TipsSetting.canShow(mTipView.getContext(), 2) && HostManagerUtils.isBTConnected(mTipView.getContext()));
    }

    @Override
    public TipInterface getInstance() {
        return (TipInterface) this;
    }
}
