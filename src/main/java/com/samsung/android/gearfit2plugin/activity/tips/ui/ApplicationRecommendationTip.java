/*
 * Shows the "My apps" recommendation tip when a per-device boolean preference is set and Bluetooth
 * is connected. After the delay, initView wires the button and close actions, then show_ reads a
 * stored recommended-app count and chooses the content text from it. The button opens GalaxyApps;
 * the button and close both clear the preference so the tip stays off. Only close, or a count that
 * yields no text, passes control to the next tip.
 */
package com.samsung.android.gearfit2plugin.activity.tips.ui;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.setting.items.TipView;
import com.samsung.android.gearfit2plugin.activity.tips.RecommendationTip;
import com.samsung.android.gearfit2plugin.activity.tips.TipInterface;
import com.samsung.android.gearfit2plugin.pm.GalaxyApps;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;

public class ApplicationRecommendationTip extends RecommendationTip {
    private static final String TAG = ApplicationRecommendationTip.class.getSimpleName();

    private static final String TIPS_NAME = "My apps";
    private int mPriority;

    private String mdeviceID;

    public ApplicationRecommendationTip(TipView tip, TipInterface next, int priority) {
        super(tip, next);
        // The device ID is read once here from the view's context, and every preference call in
        // this class uses it.
        mdeviceID = HostManagerUtils.getCurrentDeviceID(tip.getContext());
        mPriority = priority;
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
        // With &&, the Bluetooth check is skipped when the preference is false.
        return getPref(mdeviceID, "app_recommendation_tip_show")
                && HostManagerUtils.isBTConnected(mTipView.getContext());
    }

    @Override
    protected void show_() {
        Log.d(TAG, "show");

        String strAppCount = HostManagerInterface.getInstance().getPreferenceWithFilename(mdeviceID, "bnr_hm_shared_preference", "app_recommendation_tip_app_count_show");
        // A missing or empty count becomes "0", which selects no text in showDependsOnCount and
        // skips this tip.
        if (strAppCount == null || strAppCount.isEmpty()) {
            strAppCount = "0";
        }

        // Integer.valueOf throws NumberFormatException if the stored string is not a whole number.
        int appCount = Integer.valueOf(strAppCount);
        showDependsOnCount(appCount);
    }

    @Override
    protected void initView() {
        final Context context = mTipView.getContext();
        mTipView.setListener(new TipView.IHandler() {
            public void onClick() {
                Log.d(TAG, "onClick");
            }

            public void onButtonClick() {
                Log.d(TAG, "onButtonClick");
                new GalaxyApps(context, 1);
                sendOnButtonClickLog(TIPS_NAME, "1037");
                // Clears the show flag but does not call doNextTip, so the chain does not move on
                // from a button click.
                setPref(mdeviceID, "app_recommendation_tip_show", false);
            }

            public void onClose() {
                Log.d(TAG, "onClose");
                sendCancelButtonClickLog(TIPS_NAME, "1036");
                setPref(mdeviceID, "app_recommendation_tip_show", false);
                // Closing both turns this tip off for the device and hands control to the next
                // tip.
                doNextTip();
            }
        });

        mTipView.setTitle(R.string.tips_title);
        mTipView.setButtonText(R.string.my_apps);
        mTipView.setButtonVisibility(View.VISIBLE);
    }

    @Override
    public TipInterface getInstance() {
        return this;
    }

    @Override
    public String toString() {
        return "ApplicationRecommendationTip";
    }

    private void showDependsOnCount(int recommend_appCount) {
        Log.d(TAG, "showDependsOnCount, count [" + recommend_appCount + "]");

        if (mTipView != null) {
            String strTitle = null;

            Context context = mTipView.getContext();
            String myapps = context.getResources().getString(R.string.my_apps);
            String samsungapp = context.getResources().getString(R.string.menu_samsungapps);
            // Example: count 1 gives the single-app text; 3 gives the "accurate" text formatted
            // with 3; -1 gives the "not accurate" text filled with the My apps and Samsung Apps
            // labels; 0 leaves the title null.
            if (recommend_appCount > 0) {
                if (recommend_appCount == 1) {
                    strTitle = String.format(context.getResources().getString(R.string.tips_recommendation_content_onlyone_vzw));
                } else if ((recommend_appCount != 1) && (recommend_appCount > 0)) {
                    strTitle = String.format(context.getResources().getString(R.string.tips_recommendation_content_accurate_vzw), recommend_appCount);
                }
            } else if (recommend_appCount < 0) {
                strTitle = String.format(context.getResources().getString(R.string.tips_recommendation_content_notaccurate), myapps, samsungapp);
            }

            if (strTitle != null) {
                mTipView.setContent(strTitle);
                mTipView.show();
            } else {
                // With no text, the flag is cleared so this tip is not tried again, and the chain
                // moves on.
                setPref(mdeviceID, "app_recommendation_tip_show", false);
                doNextTip();
            }
        } else {
            Log.e(TAG, "showDependsOnCount, mTipView is null");
        }
    }
}
