/*
 * Logging wrapper that sends each message to Android Log under one fixed tag. Because FILE_WRITE
 * is true, it also copies every message to LongLifeLogger's NS_HM category. The caller's tag
 * becomes a prefix, for example "Foo.message". The e() variants also add the file, method and line
 * of the code that called them.
 */
package com.samsung.android.hostmanager.notification.util;

import android.os.Build;
import android.util.Log;

import com.samsung.android.hostmanager.log.LongLifeLogger;

public class NSHMLog {
    private static final boolean DEV_MODE = true;
    /**
     * BuildLabel() turns "GearFit2" into "Fit2", so with DEV_MODE true the tag is
     * "SANotification4Fit2".
     */
    private static final String TAG = (DEV_MODE ? "SANotification4" + BuildLabel() : "SANotification4");
    public static final boolean FILE_WRITE = true;

    private static String BuildLabel() {
        String gm = "GearFit2";
        return gm.replace("Gear", "");
    }

    public static void i(String tag, String message) {
        Log.i(TAG, tag + "." + message);
        if (FILE_WRITE) {
            LongLifeLogger.info(LongLifeLogger.Category.NS_HM, tag + "." + message);
        }
    }

    public static void w(String tag, String message) {
        Log.w(TAG, tag + "." + message);
        if (FILE_WRITE) {
            // w() writes to the file log at info level, just as i() does.
            LongLifeLogger.info(LongLifeLogger.Category.NS_HM, tag + "." + message);
        }
    }

    public static void e(String tag, String message) {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        // Index 3 is taken as the caller's frame, which skips the frames for capturing the stack
        // and for e() itself. Calling e() through another helper would shift this index.
        StackTraceElement el = st[3];
        String methodName = el.getMethodName();

        Log.e(TAG, tag + ".[e][" + el.getFileName() + "][" + methodName + "][" + el.getLineNumber() + "] " + message);
        if (FILE_WRITE) {
            // The file copy leaves out the location prefix that the Log.e line carries.
            LongLifeLogger.info(LongLifeLogger.Category.NS_HM, tag + "." + message);
        }
    }

    public static void e(String tag, String message, Throwable tr) {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        StackTraceElement el = st[3];
        String methodName = el.getMethodName();

        Log.e(TAG, tag + ".[e][" + el.getFileName() + "][" + methodName + "][" + el.getLineNumber() + "] " + message, tr);
        if (FILE_WRITE) {
            LongLifeLogger.info(LongLifeLogger.Category.NS_HM, tag + "." + message);
        }
    }

    /**
     * True only on an "eng" build type. A NoSuchMethodError is logged, and the method then returns
     * false.
     */
    public static boolean DEBUGGABLE() {
        boolean debuggable = false;
        try {
            debuggable = isEngBuild();
        } catch (NoSuchMethodError e) {
            Log.w(TAG, e.toString());
        }

        return debuggable;
    }

    private static boolean isEngBuild() {
        return Build.TYPE.equals("eng");
    }

}
