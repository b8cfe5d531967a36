/*
 * Starts one of two notice activities in response to package-management broadcasts. The
 * no-market-app action always opens the install-market-app notice. The app rating action opens the
 * rating pop-up only when AppRatingSettings.canShow allows it and the broadcast's impact flag is
 * true. Other actions and a null intent are ignored.
 */
package com.samsung.android.gearfit2plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.gearfit2plugin.pm.activity.AppRatingPopUpActivity;
import com.samsung.android.gearfit2plugin.pm.activity.InstallMarketAppNoticeActivity;
import com.samsung.android.gearfit2plugin.pm.apprating.AppRatingSettings;
import com.samsung.android.hostmanager.constant.PMConstant;

public class PMGlobalReceiver extends BroadcastReceiver {

    private static final String TAG = "PMGlobalReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // Calling equals on the constant lets a null action fall through without an exception.
            if (PMConstant.NOMARKETAPP_EXIST_INTENT
                    .equals(intent.getAction())) {

                Log.d(TAG, "InstallMarketAppNoticeActivity start");
                Intent installMarketAppNoticePopup =
                        new Intent(context, InstallMarketAppNoticeActivity.class);
                installMarketAppNoticePopup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(installMarketAppNoticePopup);

            } else if (PMConstant.SHOWN_APP_RATING_POP_UP
                    .equals(intent.getAction())) {

                // The impact flag defaults to false, so a broadcast without the extra never shows
                // the pop-up.
                boolean impactValue = intent.getBooleanExtra(PMConstant.APP_RATING_IMPACT_ACTION_VALUE, false);
                Log.d(TAG, "SHOWN_APP_RATING_POP_UP ImpactValue - " + impactValue);
                boolean isAppRatingPopupDisplayed = AppRatingSettings.canShow(context);

                // Both conditions must hold; canShow is consulted even when the impact flag is
                // already false.
                if (isAppRatingPopupDisplayed && impactValue) {

                    Intent appRatingPopupIntent = new Intent(context, AppRatingPopUpActivity.class);
                    appRatingPopupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(appRatingPopupIntent);
                }

            }
        }
    }
}
