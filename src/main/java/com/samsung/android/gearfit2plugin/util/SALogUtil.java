/*
 * Sends screen-view and event logs to Samsung Analytics through the SDK's singleton. The constants
 * are screen and event identifiers for callers to pass in. Each insertSALog overload builds one
 * log and sends it, and skips the send when no screen is given.
 */
package com.samsung.android.gearfit2plugin.util;

import android.util.Log;

import com.samsung.context.sdk.samsunganalytics.LogBuilders;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;

public class SALogUtil {
    public static final String TAG = "tUHM:" + SALogUtil.class.getSimpleName();
    public static final String SA_TRACKING_ID = "YOUR_SA_TRACKING_ID";
    public static final String SA_FIT2PLUGIN_UI_VER = "3.8.1";
    /**
     * Identifiers that callers pass to insertSALog as screen or event names.
     */
    public static final String SA_INFO_APP_1 = "1016";
    public static final String SA_INFO_APP_2 = "1017";
    public static final String SA_INFO_APP_3 = "1018";
    public static final String SA_INFO_APP_4 = "1043";
    public static final String SA_INFO_APP_LINK = "1020";
    public static final String SA_INFO_APP_CARD_PREVIOUS = "1044";
    public static final String SA_INFO_APP_NEXT = "1045";
    public static final String SA_INFO_WATCH_1 = "1011";
    public static final String SA_INFO_WATCH_2 = "1012";
    public static final String SA_INFO_WATCH_3 = "1013";
    public static final String SA_INFO_WATCH_4 = "1040";
    public static final String SA_INFO_WATCH_LINK = "1015";
    public static final String SA_INFO_WATCH_CARD_PREVIOUS = "1041";
    public static final String SA_INFO_WATCH_NEXT = "1042";
    public static final String SA_INFO_BANNER = "1049";
    public static final String SA_INFO_BANNER_NEXT = "1051";
    public static final String SA_INFO_BANNER_PREVIOUS = "1050";
    public static final String SA_INFO_TAB_SCREEN_ID = "101";

    /**
     * Records one screen view; a null screenID is written to logcat only, and nothing is sent.
     */
    public static void insertSALog(String screenID) {
        Log.d(TAG, "screenID = " + screenID);
        if (screenID != null) {
            SamsungAnalytics.getInstance().sendLog(new LogBuilders.ScreenViewBuilder()
                    .setScreenView(screenID)
                    .build());
        }
    }

    /**
     * Records one event tied to a screen, with the same rule as the other overload: a null
     * screenID is only logged and nothing is sent.
     */
    public static void insertSALog(String screenID, String event) {
        Log.d(TAG, "screenID = " + screenID + " / event = " + event);
        if (screenID != null) {
            SamsungAnalytics.getInstance().sendLog(new LogBuilders.EventBuilder()
                    .setScreenView(screenID)
                    .setEventName(event)
                    .build());
        }
    }
}
