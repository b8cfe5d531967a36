// Part of the weather SDK stand-in (see README, "Stand-ins"): the SDK's common set-up. It keeps the app's
// configuration; whatever the DB access type, the stand-in's one store is DBRetriever's local file.
package com.samsung.android.weather.common;

import android.content.Context;

public class WeatherSDKCommon {
    private static Config sConfig;

    public static void INITIALIZE(Context context, Config config) {
        sConfig = config;
    }

    public static Config getConfig() {
        return sConfig;
    }

    public static class Config {
        private String mDebugTagPrefix = "";
        private int mReceiverDBVersion;

        public Config setDebugTagPrefix(String prefix) {
            mDebugTagPrefix = prefix;
            return this;
        }

        public String getDebugTagPrefix() {
            return mDebugTagPrefix;
        }

        public Config enableL2Cache(boolean enable) {
            return this;
        }

        public Config setDBAccessType(int type) {
            return this;
        }

        public Config setServicePackage(String packageName) {
            return this;
        }

        public Config setContentResolverReceiverDBVersion(int version) {
            mReceiverDBVersion = version;
            return this;
        }

        public int getContentResolverReceiverDBVersion() {
            return mReceiverDBVersion;
        }
    }
}
