// Stand-in for the vendor diagnostics SDK (no registry's package). It accepts the app's calls and reports nothing:
// no crash handler is installed and no diagnostics service is reached.
package com.sec.android.diagmonagent.log.provider;

import android.content.Context;
import android.util.Log;

public class DiagMonSDK {
    private static final String TAG = "DiagMonSDK";

    public static void setDefaultConfiguration(Context context, String serviceId) {
        Log.d(TAG, "configured for " + serviceId);
    }

    public static void enableUncaughtExceptionLogging(Context context) {
        Log.d(TAG, "uncaught exception logging is not available");
    }
}
