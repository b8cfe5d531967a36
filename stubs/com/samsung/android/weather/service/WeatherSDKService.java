// Part of the weather SDK stand-in (see README, "Stand-ins"): the SDK's service set-up. A setting observer type
// other than 0 makes DBRetriever answer each change of the settings to the retriever's callbacks.
package com.samsung.android.weather.service;

import android.content.Context;

public class WeatherSDKService {
    private static Config sConfig;

    public static void INITIALIZE(Context context, Config config) {
        sConfig = config;
    }

    public static Config getConfig() {
        return sConfig;
    }

    public static class Config {
        private int mSettingObserverBroadcastType;

        public void setSettingObserverBroadcastType(int type) {
            mSettingObserverBroadcastType = type;
        }

        public int getSettingObserverBroadcastType() {
            return mSettingObserverBroadcastType;
        }
    }
}
