/*
 * Recommends updating the weather app on the wearable and requests that update by broadcast.
 * initView wires the handlers and text, and canShow requires TipsSetting index 8 plus a Bluetooth
 * connection. Pressing the button or closing the card both refresh the checking time under
 * WEATHER_TIP for the current device. The button then sends an APP_UPDATE_REQUEST broadcast, while
 * closing calls doNextTip instead.
 */
package com.samsung.android.gearfit2plugin.activity.tips.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.setting.items.TipView;
import com.samsung.android.gearfit2plugin.activity.tips.RecommendationTip;
import com.samsung.android.gearfit2plugin.activity.tips.TipInterface;
import com.samsung.android.gearfit2plugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

public class WeatherTip extends RecommendationTip {

    private static final String TAG = WeatherTip.class.getSimpleName();
    private static final String TIPS_NAME = "Weather";
    private int mPriority;
    public WeatherTip(TipView tipView, TipInterface tipEnv, int priority) {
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
                // This is the same call as in onClose, so the checking time is refreshed whichever
                // way the user responds.
                TipsSetting.changeCheckingTime(context, HostManagerUtils.getCurrentDeviceID(context), true, "WEATHER_TIP", 8);
                // The action is the app update request, and the packageName extra names the
                // wearable app, com.samsung.weather-fit.
                Intent intent = new Intent("com.samsung.android.gearfit2plugin.APP_UPDATE_REQUEST");
                intent.putExtra("packageName", "com.samsung.weather-fit");
                // Sent through BroadcastHelper using the context captured in initView. No screen
                // is opened, and this path does not call doNextTip.
                BroadcastHelper.sendBroadcast(context, intent);
            }

            @Override
            public void onClose() {
                Log.d(TAG, "onClose");
                sendCancelButtonClickLog(TIPS_NAME);
                TipsSetting.changeCheckingTime(context, HostManagerUtils.getCurrentDeviceID(context), true, "WEATHER_TIP", 8);
                doNextTip();
            }

            @Override
            public void onClick() {
                Log.d(TAG, "onClick");

            }
        });
        // Uses the generic tips title rather than a weather-specific one.
        mTipView.setTitle(R.string.tips_title);
        mTipView.setContent(R.string.weather_tips_content);
        mTipView.setButtonText(R.string.weather_tips_button);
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
        // Both the index 8 setting and an active Bluetooth connection are required.
        return (TipsSetting.canShow(mTipView.getContext(), 8) && HostManagerUtils.isBTConnected(mTipView.getContext()));
    }

    @Override
    public TipInterface getInstance() {
        return (TipInterface) this;
    }
}
