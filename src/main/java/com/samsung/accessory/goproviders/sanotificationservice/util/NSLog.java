/*
 * Central logger for the notification service. Each call writes to logcat under one fixed tag,
 * with the caller's tag and a dot in front of the message. Because FILE_WRITE is true, each call
 * also hands the same text to MLogger under a category. Warnings and errors reach MLogger through
 * its info method too, while c and m go to their own categories. DEBUG and IS_SHIP_BIN are read
 * once at class load and decide whether sensitive text is shown.
 */
package com.samsung.accessory.goproviders.sanotificationservice.util;

import android.os.Build;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libfactory.settings.SystemSettingsFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;

public class NSLog {
    public static final boolean FILE_WRITE = true;
    private static final String TAG = "SANotification4F";
    private static final boolean DEV_MODE = true;

    /**
     * True only when ro.debuggable reads exactly 1; a missing property defaults to 0, which gives
     * false.
     */
    private static final boolean DEBUG = (1 == SystemPropertyFactory.getAndroidSystemProperty().getInt("ro.debuggable", 0));
    private static final boolean IS_SHIP_BIN = isShipBuild();

    /**
     * Logs the verbose text through i on debuggable builds and the redacted text otherwise.
     */
    public static void privateInfo(String tag, String toPrintDebug, String toPrintRelease) {
        i(tag, DEBUG ? toPrintDebug : toPrintRelease);
    }

    public static void i(String tag, String message) {
        Log.i(TAG, tag + "." + message);
        if (FILE_WRITE) {
            MLogger.info(MLogger.Category.NS, tag + "." + message);
        }
    }

    public static void w(String tag, String message) {
        Log.w(TAG, tag + "." + message);
        if (FILE_WRITE) {
            MLogger.info(MLogger.Category.NS, tag + "." + message);
        }
    }

    public static void w(String tag, String message, Throwable tr) {
        Log.w(TAG, tag + "." + message, tr);
        if (FILE_WRITE) {
            MLogger.info(MLogger.Category.NS, tag + "." + message + " - " + tr.toString());
        }
    }

    public static void e(String tag, String message) {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

        // Frame 3 is taken as the code that called e, so its file, method and line go into the
        // logcat line; wrapping e in another helper shifts which frame that is. The MLogger copy
        // gets only the plain message.
        String methodName = stackTraceElements[3].getMethodName();
        Log.e(TAG, tag + ".[e][" + stackTraceElements[3].getFileName() + "][" + methodName + "][" + stackTraceElements[3].getLineNumber() + "] " + message);
        if (FILE_WRITE) {
            MLogger.info(MLogger.Category.NS, tag + "." + message);
        }
    }

    public static void e(String tag, String message, Throwable tr) {
        Log.e(TAG, tag + "." + message, tr);
        if (FILE_WRITE) {
            MLogger.info(MLogger.Category.NS, tag + "." + message + " - " + tr.toString());
        }
    }

    /**
     * On ship builds only the title is logged, with a privacy marker, and the content is dropped;
     * on other builds both are written.
     */
    public static void p(String tag, String title, String content) {
        if (IS_SHIP_BIN) {
            Log.i(TAG, tag + "." + title + " is privacy");
            if (FILE_WRITE)
                MLogger.info(MLogger.Category.NS, "[" + tag + "]" + title + " is privacy");
        } else {
            Log.i(TAG, tag + ". NonShipLog -" + title + " " + content);
            if (FILE_WRITE)
                MLogger.info(MLogger.Category.NS, "[" + tag + "] NonShipLog - " + title + " " + content);
        }
    }

    public static void c(String tag, String message) {
        Log.i(TAG, tag + "." + message);
        if (FILE_WRITE) {
            MLogger.info(MLogger.Category.NS_INTERNAL, tag + "." + message);
        }
    }

    public static void m(String tag, String message) {
        Log.i(TAG, tag + "." + message);
        if (FILE_WRITE) {
            MLogger.info(MLogger.Category.NS_MSG, tag + "." + message);
        }
    }

    /**
     * True only for the eng build type; a NoSuchMethodError while checking is logged and treated
     * as false.
     */
    public static boolean DEBUGGABLE() {
        boolean isDebuggable;
        try {
            isDebuggable = isEngBuild();
        } catch (NoSuchMethodError e) {
            Log.w(TAG, e.toString());
            isDebuggable = false;
        }

        return isDebuggable;
    }

    private static boolean isEngBuild() {
        Log.i(TAG, "Build.Type : " + Build.TYPE);

        return Build.TYPE.equals("eng");
    }

    /**
     * Any failure reading the setting counts as a ship build, so p keeps hiding content when the
     * check cannot run.
     */
    private static boolean isShipBuild() {
        int isShipBinary;
        try {
            isShipBinary = SystemSettingsFactory.get().isProductShip();
        } catch (NoSuchMethodError e) {
            Log.w(TAG, e.toString());
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return true;
        }

        return (isShipBinary == 1);    // return true : real binary
    }
}
