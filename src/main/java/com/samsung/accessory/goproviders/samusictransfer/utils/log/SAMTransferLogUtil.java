package com.samsung.accessory.goproviders.samusictransfer.utils.log;

import com.samsung.android.gearfit2plugin.util.SALogUtil;
import com.samsung.context.sdk.samsunganalytics.LogBuilders;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen and event logs of the music transfer screens. The screen-only and screen-and-event forms
 * are SALogUtil's; an event may also carry a detail or a value.
 */
public class SAMTransferLogUtil extends SALogUtil {

    public static void insertSALog(String screenID, String event, String detail) {
        Map<String, String> dimension = new HashMap<>();
        dimension.put("detail", detail);
        SamsungAnalytics.getInstance().sendLog(new LogBuilders.EventBuilder()
                .setScreenView(screenID)
                .setEventName(event)
                .setDimension(dimension)
                .build());
    }

    public static void insertSALog(String screenID, String event, long value) {
        insertSALog(screenID, event, String.valueOf(value));
    }
}
