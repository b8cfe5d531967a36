/*
 * Offers a software update for the connected wearable and hides itself once the user acts on it.
 * The device ID is read once, in the constructor, and keys a per-device preference,
 * GEAR_FOTA_RECOMMENDATION_TIP_SHOW, which canShow reads through getPref. Both the button and the
 * close handler write false to it through setPref. The button sends the update action as a
 * broadcast rather than opening a screen, and only the close path calls doNextTip.
 */
package com.samsung.android.gearfit2plugin.activity.tips.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.setting.items.TipView;
import com.samsung.android.gearfit2plugin.activity.tips.RecommendationTip;
import com.samsung.android.gearfit2plugin.activity.tips.TipInterface;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

public class GearUpdateRecommendationTip extends RecommendationTip {

    private static final String TAG = GearUpdateRecommendationTip.class.getSimpleName();
    private static final String TIPS_NAME = "FOTA";
    private int mPriority;
    /**
     * Captured in the constructor and never updated, so a later change of current device is not
     * reflected here. Every preference read and write in this class uses this value.
     */
    private String mdeviceID;

    public GearUpdateRecommendationTip(TipView tipView, TipInterface tipEnv, int priority) {
        super(tipView, tipEnv);
        this.mdeviceID = HostManagerUtils.getCurrentDeviceID(tipView.getContext());
        mPriority = priority;
    }

    @Override
    protected void initView() {

        mTipView.setListener(new TipView.IHandler() {
            @Override
            public void onButtonClick() {
                Log.d(TAG, "onButtonClick");
                sendOnButtonClickLog(TIPS_NAME , "1039");
                Intent i = new Intent();
                // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast also reach receivers in
                // packages that are in the stopped state.
                i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                i.setAction("sec.fotaprovider.action.SOFTWARE_UPDATE");
                BroadcastHelper.sendBroadcast(mTipView.getContext(), i);
                Log.d(TAG, "sendBroadcast : " + "sec.fotaprovider.action.SOFTWARE_UPDATE");
                // Written after the broadcast is sent. While the preference stays false, canShow
                // returns false for this device.
                setPref(mdeviceID, GlobalConst.GEAR_FOTA_RECOMMENDATION_TIP_SHOW, false);
            }

            @Override
            public void onClose() {
                Log.d(TAG, "onClose");
                sendCancelButtonClickLog(TIPS_NAME , "1038");
                setPref(mdeviceID, GlobalConst.GEAR_FOTA_RECOMMENDATION_TIP_SHOW, false);
                doNextTip();
            }

            @Override
            public void onClick() {
                Log.d(TAG, "onClick");
            }
        });
        mTipView.setTitle(R.string.tips_title_fota_update);
        mTipView.setContent(R.string.tips_recommendtaion_content_fota_update);
        mTipView.setButtonVisibility(View.VISIBLE);
        mTipView.setButtonText(R.string.tips_button_fota_update);

    }

    @Override
    protected void show_() {
        Log.d(TAG, "show_");
        mTipView.show();
    }

    @Override
    protected boolean canShow() {
        // Both the per-device preference and a Bluetooth connection must hold.
        return (getPref(mdeviceID, GlobalConst.GEAR_FOTA_RECOMMENDATION_TIP_SHOW) && HostManagerUtils.isBTConnected(mTipView.getContext()));
    }

    @Override
    public boolean isShown() {
        return mTipView.isShown();
    }

    @Override
    public int getPriority() {
        return mPriority;
    }

    @Override
    public TipInterface getInstance() {
        return (TipInterface) this;
    }

    public String toString() {
        // Returns the simple class name held in TAG.
        return TAG;
    }
}
