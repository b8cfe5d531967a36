package com.samsung.accessory.saweather.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.weather.common.base.utils.SLog;

/**
 * Requests to this package's own weather provider (SAWeather_BroadcastReceiver) and its screens.
 */
public class BroadcastIntentUtil {

    /**
     * Opens the weather settings, where the cities are chosen.
     */
    public static void launchSearch(Context context) {
        Intent intent = new Intent("com.samsung.accessory.saweather.settings");
        intent.setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SLog.e("", "launchSearch] " + e.getMessage());
        }
    }

    /**
     * Asks the provider to send the stored weather to the watch; from names the caller for the log.
     */
    public static void sendBroadCastToProvider(Context context, String from) {
        SLog.d("", "sendBroadCastToProvider] from " + from);
        sendToProvider(context, "com.samsung.accessory.saweather.SEND_INFO_TO_CLOCK");
    }

    /**
     * Asks the provider to tell the watch that the weather could not be had.
     */
    public static void sendBroadCastErrorToProvider(Context context) {
        sendToProvider(context, "com.samsung.accessory.saweather.ACTION_SEND_ERROR_MESSAGE_TO_CLOCK");
    }

    private static void sendToProvider(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
