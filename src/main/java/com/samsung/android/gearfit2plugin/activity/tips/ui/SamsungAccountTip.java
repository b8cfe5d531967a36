/*
 * Prompts the user to sign in to an account and starts the sign-in flow from the card's button.
 * When HostManagerUtils.isSamsungDevice is true it launches the account intent from
 * HostManagerUtils; otherwise it launches SAWebViewActivity. Both launches use
 * startActivityForResult on the context passed to the constructor. Before launching, the button
 * updates the checking time under SAMSUNG_ACCOUNT_TIP and clears the X-button flag for index 6.
 * Closing sets the X-button flag, clears the main flag and calls doNextTip.
 */
package com.samsung.android.gearfit2plugin.activity.tips.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.connection.SAWebViewActivity;
import com.samsung.android.gearfit2plugin.activity.setting.items.TipView;
import com.samsung.android.gearfit2plugin.activity.tips.RecommendationTip;
import com.samsung.android.gearfit2plugin.activity.tips.TipInterface;
import com.samsung.android.gearfit2plugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;

public class SamsungAccountTip extends RecommendationTip {

    private static final String TAG = SamsungAccountTip.class.getSimpleName();
    private static final String TIPS_NAME = "Samsung account";

    private int mPriority;

    /**
     * Used only to start activities for result, so it must be an Activity; any other Context makes
     * the casts in onButtonClick throw ClassCastException.
     */
    private Context mContext;

    public SamsungAccountTip(TipView tipView, Context context, TipInterface tipEnv, int priority) {
        super(tipView, tipEnv);
        mPriority = priority;
        mContext = context;
    }

    @Override
    protected void initView() {
        final Context context = mTipView.getContext();
        mTipView.setListener(new TipView.IHandler() {
            @Override
            public void onButtonClick() {
                String deviceId = HostManagerUtils.getCurrentDeviceID(mTipView.getContext());
                TipsSetting.changeCheckingTime(mTipView.getContext(), HostManagerUtils.getCurrentDeviceID(mTipView.getContext()), true, "SAMSUNG_ACCOUNT_TIP", 6);
                TipsSetting.setXBtnFlag(mTipView.getContext(), false, 6);
                sendOnButtonClickLog(TIPS_NAME, "1058");

                if (HostManagerUtils.isSamsungDevice()) {
                    // If launching the popup intent throws any exception, the alternate intent
                    // from getSamsungAccountIntent is started with the same request code, 1999.
                    try {
                        ((Activity) mContext).startActivityForResult(HostManagerUtils.getSamsungAccountIntentPopupInterface(), 1999);
                    } catch (Exception ex) {
                        ((Activity) mContext).startActivityForResult(HostManagerUtils.getSamsungAccountIntent(), 1999);
                    }
                } else {
                    Log.d(TAG, "SCS::Handler::trigger launch SAWebView");
                    String uId = Settings.Secure.getString(mTipView.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    Log.d(TAG, "SCS::Redirect to SCS for other devices...uid : " + uId);
                    Intent saweb = new Intent(mTipView.getContext(), SAWebViewActivity.class);
                    Log.d(TAG, "SCS::mTipViewonButtonClick() remote connection default value of fit devices is false");
                    // Requests GET_TOKEN_ALL mode from the web view screen. This path uses request
                    // code 1998, so a result handler can tell it apart from the 1999 path.
                    saweb.putExtra("requestMode", SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL);
                    ((Activity) mContext).startActivityForResult(
                            saweb, 1998);
                }

            }

            @Override
            public void onClose() {
                Log.d(TAG, "onClose");
                sendCancelButtonClickLog(TIPS_NAME, "1057");
                // Closing sets the X-button flag to true, whereas the button path sets it to
                // false.
                TipsSetting.setXBtnFlag(mTipView.getContext(), true, 6);
                TipsSetting.setFlag(mTipView.getContext(), false, 6);
                doNextTip();
            }

            @Override
            public void onClick() {
                Log.d(TAG, "onClick");
            }
        });
        mTipView.setTitle(R.string.samsung_account_tips_title);
        mTipView.setContent(R.string.samsung_account_tips_content);
        mTipView.setButtonText(R.string.samsung_account_tips_button);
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
        // Display requires both the index 6 setting and a Bluetooth connection.
        return (TipsSetting.canShow(mTipView.getContext(), 6) && HostManagerUtils.isBTConnected(mTipView.getContext()));
    }

    @Override
    public TipInterface getInstance() {
        return (TipInterface) this;
    }
}
