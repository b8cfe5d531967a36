/*
 * Shows a card that leads to notification management and records the user's response through
 * TipsSetting index 3. initView sets the listener and text, and canShow gates display on the index
 * 3 setting plus a Bluetooth connection. The two paths record differently. The button clears the
 * X-button flag and updates the checking time for the current device under NOTIFICATION_TIP.
 * Closing clears the main flag and moves on with doNextTip.
 */
package com.samsung.android.gearfit2plugin.activity.tips.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.notification.NotificationManageActivity;
import com.samsung.android.gearfit2plugin.activity.setting.items.TipView;
import com.samsung.android.gearfit2plugin.activity.tips.RecommendationTip;
import com.samsung.android.gearfit2plugin.activity.tips.TipInterface;
import com.samsung.android.gearfit2plugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;

public class NotificationTip extends RecommendationTip {

    private static final String TAG = NotificationTip.class.getSimpleName();
    private static final String TIPS_NAME = "Notification";

    /**
     * Set once in the constructor and returned by getPriority.
     */
    private int mPriority;
    public NotificationTip(TipView tipView, TipInterface tipEnv, int priority) {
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
                sendOnButtonClickLog(TIPS_NAME);
                TipsSetting.setXBtnFlag(context, false, 3);
                // The device ID is looked up at click time, unlike GearUpdateRecommendationTip,
                // which caches it in its constructor.
                TipsSetting.changeCheckingTime(context, HostManagerUtils.getCurrentDeviceID(mTipView.getContext()), true, "NOTIFICATION_TIP", 3);
                // Navigator opens NotificationManageActivity as a second-level screen. The
                // IntentHandler callback adds extras before the launch.
                Navigator.startSecondLvlFragment(context, NotificationManageActivity.class, new Navigator.IntentHandler() {
                    @Override
                    public void addDataToIntent(Intent intent) {
                        // Marks the launch as coming from the info tab. RestoreTip sets the same
                        // extra.
                        intent.putExtra("from_info_tab", true);
                    }
                });

            }

            @Override
            public void onClose() {
                Log.d(TAG, "onClose");
                sendCancelButtonClickLog(TIPS_NAME);
                // Unlike the button path, dismissal uses setFlag rather than setXBtnFlag and
                // leaves the checking time untouched.
                TipsSetting.setFlag(context, false, 3);
                doNextTip();
            }

            @Override
            public void onClick() {
                Log.d(TAG, "onClick");
            }
        });
        mTipView.setTitle(R.string.notification_tips_title);
        mTipView.setContent(R.string.notification_tips_content);
        mTipView.setButtonText(R.string.notification_tips_button);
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
        return (TipsSetting.canShow(mTipView.getContext(), 3) && HostManagerUtils.isBTConnected(mTipView.getContext()));
    }

    @Override
    public TipInterface getInstance() {
        return (TipInterface) this;
    }
}
