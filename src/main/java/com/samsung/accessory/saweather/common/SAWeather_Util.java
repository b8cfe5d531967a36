package com.samsung.accessory.saweather.common;

import android.content.Context;
import android.content.Intent;

import com.samsung.accessory.saweather.SAWeatherApp;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.weather.common.base.utils.SLog;

/**
 * State of the link to the watch and the facts the weather data sent to it depends on.
 */
public class SAWeather_Util {

    /**
     * This build's weather SDK uses its version 2 network.
     */
    private static final boolean USING_NETWORK_V1 = false;

    /**
     * Set while a connection to the watch is being made or used to send, so broadcasts go to it
     * instead of starting the back service again.
     */
    private static volatile boolean sIsRunningSAP = false;

    public static boolean getIsRunningSAP() {
        return sIsRunningSAP;
    }

    public static void setIsRunningSAP(boolean running) {
        sIsRunningSAP = running;
    }

    public static boolean isUsingNetworkV1() {
        return USING_NETWORK_V1;
    }

    public static void printResultLog(int result) {
        String name;
        switch (result) {
            case SAAgentV2.CONNECTION_SUCCESS:
                name = "CONNECTION_SUCCESS";
                break;
            case SAAgentV2.CONNECTION_ALREADY_EXIST:
                name = "CONNECTION_ALREADY_EXIST";
                break;
            case SAAgentV2.CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE:
                name = "CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE";
                break;
            case SAAgentV2.CONNECTION_FAILURE_PEERAGENT_REJECTED:
                name = "CONNECTION_FAILURE_PEERAGENT_REJECTED";
                break;
            default:
                name = "CONNECTION_FAILURE";
                break;
        }
        SLog.d("", "connection result : " + name + " (" + result + ")");
    }

    /**
     * One broadcast reaches both this app's screens and the weather widgets that listen for it.
     */
    public static void sendBroadcastToProviderAndWidget(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }

    /**
     * The watch names the weather providers as the phone does.
     */
    public static String convertCpTypePhone2Clock(String cpType) {
        return cpType;
    }

    /**
     * Humidity of the CMA provider is shown only by a watch weather app that is up to date.
     */
    public static boolean isSupportHUM_CMA(Context context) {
        return isConsumerUpdated(context);
    }

    /**
     * The precipitation probability of WeatherNews is shown only by a watch weather app that is up
     * to date.
     */
    public static boolean isSupportPOP_WeatherNews(Context context) {
        return isConsumerUpdated(context);
    }

    private static boolean isConsumerUpdated(Context context) {
        try {
            int version = Integer.parseInt(SAWeatherSharedPreferences.getConsumerVersion(context));
            return SAWeatherApp.isWeatherConsumerAlreadyUpdated(context, version);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
