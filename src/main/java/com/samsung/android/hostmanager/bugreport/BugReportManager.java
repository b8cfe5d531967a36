package com.samsung.android.hostmanager.bugreport;

import android.content.Context;
import android.util.Log;

import com.samsung.android.hostmanager.log.LongLifeLogger;

/**
 * Bug reports of the app: a crash is written to the long-life log before the process dies, and a
 * report gathers the logs where they can be sent from.
 */
public class BugReportManager {
    private static final String TAG = "BugReportManager";

    public static void init(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                LongLifeLogger.info(LongLifeLogger.Category.HM, TAG + ".crash in " + thread.getName() + ": "
                        + Log.getStackTraceString(throwable));
                LongLifeLogger.dump(LongLifeLogger.Category.HM);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    public static void sendReport(Context context) {
        Log.d(TAG, "sendReport()");
        LongLifeLogger.generateLongLifeLog(context);
    }
}
