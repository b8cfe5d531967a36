/*
 * Shows an app-update tip when TipsSetting reports its show flag set, at least one app awaiting
 * update, and a Bluetooth connection. The title, content and button text are chosen from the
 * update count: singular wording for one app, and wording formatted with the count for more. The
 * button opens GalaxyApps, going to the stored app's product page when exactly one app needs
 * updating. Both the button and close clear entries in the "pmsharedprefernece" preferences file,
 * and only close or an empty count passes control to the next tip.
 */
package com.samsung.android.gearfit2plugin.activity.tips.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.setting.items.TipView;
import com.samsung.android.gearfit2plugin.activity.tips.RecommendationTip;
import com.samsung.android.gearfit2plugin.activity.tips.TipInterface;
import com.samsung.android.gearfit2plugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearfit2plugin.pm.GalaxyApps;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.log.Log;

public class ApplicationUpdateTip extends RecommendationTip {
    private static final String TAG = ApplicationUpdateTip.class.getSimpleName();

    private static final String TIPS_NAME = "Application update";
    private int mPriority;
    private String mdeviceID;

    public ApplicationUpdateTip(TipView tip, TipInterface next, int priority) {
        super(tip, next);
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
        // The count test in canShow happens before the delay, and show_ reads the count again
        // afterward, so it may be 0 by the time the tip shows.
        return TipsSetting.getAppUpdateTipShowFlag(mTipView.getContext())
                && TipsSetting.getAppsForUpdate(mTipView.getContext()) > 0
                && HostManagerUtils.isBTConnected(mTipView.getContext());
    }

    @Override
    protected void show_() {
        Log.d(TAG, "show");
        // The count is read fresh here instead of reusing the value checked in canShow.
        showDependsOnCount(TipsSetting.getAppsForUpdate(mTipView.getContext()));
    }

    @Override
    protected void initView() {
        mTipView.setListener(new TipView.IHandler() {
            public void onClick() {
                Log.d(TAG, "onClick");
            }

            public void onButtonClick() {
                Log.d(TAG, "onButtonClick");
                Context context = mTipView.getContext();
                sendOnButtonClickLog(TIPS_NAME, "1035");

                SharedPreferences pref = context.getSharedPreferences("pmsharedprefernece", Context.MODE_PRIVATE);
                // Any count other than 1, including 0, opens the general GalaxyApps view with 8;
                // exactly 1 tries the stored app ID.
                if (TipsSetting.getAppsForUpdate(mTipView.getContext()) != 1) {
                    new GalaxyApps(context, 8);
                } else if (TipsSetting.getAppsForUpdate(mTipView.getContext()) == 1) {
                    String appID = pref.getString("app_update_app_name", null);
                    // If no app ID was stored, the same general view opens as for several apps.
                    if (appID != null) {
                        new GalaxyApps(context, 13, "samsungapps://ProductDetail/",
                                appID, null);
                    } else {
                        Log.d(TAG, "onButtonClick() appID is null.");
                        new GalaxyApps(context, 8);
                    }
                }

                // Each write uses its own editor and apply(), so the three writes are committed
                // asynchronously. A null string removes the key. The badge flag is cleared only on
                // a button click.
                pref.edit().putString("app_update_app_name", null).apply();
                pref.edit().putBoolean("app_update_tip_show", false).apply();
                pref.edit().putBoolean("update_badge_flag", false).apply();
            }

            public void onClose() {
                Log.d(TAG, "onClose");
                Context context = mTipView.getContext();

                sendCancelButtonClickLog(TIPS_NAME, "1034");
                SharedPreferences pref = context.getSharedPreferences("pmsharedprefernece", Context.MODE_PRIVATE);
                pref.edit().putString("app_update_app_name", null).apply();
                pref.edit().putBoolean("app_update_tip_show", false).apply();

                // Only closing the tip advances the chain; a button click does not.
                doNextTip();
            }
        });

        // The title and button text are set later, in showDependsOnCount, once the count is known.
        mTipView.setButtonVisibility(View.VISIBLE);
    }

    @Override
    public TipInterface getInstance() {
        return this;
    }

    @Override
    public String toString() {
        return "ApplicationUpdateTip";
    }

    private void showDependsOnCount(int appCount) {
        Log.d(TAG, "showDependsOnCount, count [" + appCount + "]");

        if (mTipView != null) {
            String strTime = null;
            Context context = mTipView.getContext();

            // Example: count 1 gives the one_update_available title and singular content; 4 gives
            // pd_apps_on_your_gear formatted with 4 and the plural title; 0 or a negative count
            // leaves strTime null.
            if (appCount == 1) {
                strTime = context.getResources().getString(R.string.one_app_on_your_gear);
                mTipView.setTitle(R.string.one_update_available);
                mTipView.setButtonText(R.string.button_view_update);
            } else if (appCount > 0) {
                strTime = String.format(context.getResources().getString(R.string.pd_apps_on_your_gear), appCount);
                mTipView.setTitle(context.getResources().getString(R.string.pd_updates_available));
                mTipView.setButtonText(R.string.button_view_updates);
            }

            if (strTime != null) {
                mTipView.setContent(strTime);
                mTipView.show();
            } else {
                // With nothing to show, the tip's flag is turned off and control passes to the
                // next tip.
                SharedPreferences pref = context.getSharedPreferences("pmsharedprefernece", Context.MODE_PRIVATE);
                pref.edit().putBoolean("app_update_tip_show", false).apply();
                doNextTip();
            }
        } else {
            Log.e(TAG, "showDependsOnCount, mTipView is null");
        }
    }
}
