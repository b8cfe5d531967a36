// Part of the weather SDK stand-in (see README, "Stand-ins"): the SDK's network set-up. No weather server is
// reached: the stand-in keeps the app's configuration and its network plug-in.
package com.samsung.android.weather.network;

import android.content.Context;

import com.samsung.android.weather.network.v1.request.RequestManagerV1;

public class WeatherSDKNetwork {
    private static Config sConfig;

    public static void INITIALIZE(Context context, Config config) {
        sConfig = config;
    }

    public static Config getConfig() {
        return sConfig;
    }

    public static class Config {
        private RequestManagerV1 mNetworkPlugin;

        public void setAppID(String appId) {
        }

        public void setNetworkPlugin(RequestManagerV1 plugin) {
            mNetworkPlugin = plugin;
        }

        public RequestManagerV1 getNetworkPlugin() {
            return mNetworkPlugin;
        }
    }
}
