/*
 * Records a crash for the app-rating feature and then hands the exception to the handler it wraps.
 * HostManagerApplication installs it as the default handler and passes in the handler that was in
 * place before.
 */
package com.samsung.android.gearfit2plugin;

import android.content.Context;
import android.util.Log;

import com.samsung.android.gearfit2plugin.pm.apprating.AppRatingSettings;

public class ExceptionHandler implements  Thread.UncaughtExceptionHandler {
    private static final String TAG = "ExceptionHandler";

    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    private Context mContext;


    // constructor
    public ExceptionHandler(Thread.UncaughtExceptionHandler pDefaultExceptionHandler, Context context) {
        mContext = context;
        defaultExceptionHandler = pDefaultExceptionHandler;
    }

    // marks the crash for app rating, then delegates
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.d(TAG, "uncaughtException");
        // The flag is written only when a context was supplied, but the wrapped handler runs in
        // either case.
        if (mContext != null) {
            AppRatingSettings.setAppCrashFlag(mContext, true);
        }
        // Call the original handler
        defaultExceptionHandler.uncaughtException(t, e);
    }
}
