// Stand-in for the vendor analytics SDK's entry point (the SDK is no registry's package). It accepts the app's
// configuration and logs and sends nothing anywhere: a log is written to logcat (tag "SamsungAnalytics") once the
// app has set a configuration, and dropped before that.
package com.samsung.context.sdk.samsunganalytics;

import android.app.Application;
import android.util.Log;

import java.util.Map;
import java.util.Set;

public class SamsungAnalytics {
    private static final String TAG = "SamsungAnalytics";
    private static final SamsungAnalytics instance = new SamsungAnalytics();
    private Configuration configuration;

    public static SamsungAnalytics setConfiguration(Application application, Configuration configuration) {
        instance.configuration = configuration;
        Log.d(TAG, "configured: " + configuration);
        return instance;
    }

    public static SamsungAnalytics getInstance() {
        return instance;
    }

    /** Returns 0 when the log is taken, -1 when it is dropped because no configuration was set. */
    public int sendLog(Map<String, String> log) {
        if (configuration == null) {
            Log.w(TAG, "not configured, log dropped: " + log);
            return -1;
        }
        Log.d(TAG, "log: " + log);
        return 0;
    }

    public void registerSettingPref(Map<String, Set<String>> keys) {
        Log.d(TAG, "setting preferences: " + keys);
    }
}
