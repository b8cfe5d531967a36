/*
 * Wraps Android logging for the connection manager. Every message is written as subTag + "." +
 * message under one logcat tag, and most levels are mirrored to LongLifeLogger's CM category. Any
 * exception while logging is caught and printed, so a logging call never propagates a failure to
 * its caller. Build-type detection runs once, when the class is initialised.
 */
package com.samsung.android.hostmanager.connectionmanager.util;

import android.os.Build;
import android.util.Log;

import com.samsung.android.hostmanager.log.LongLifeLogger;

public final class DLog {
    private static final String MAIN_TAG = "Connection4F";
    private static final String CATCH_TAG = "* catched :: * ";
    /**
     * Evaluated once at class load via DEBUGGABLE, so it does not track later changes.
     */
    private static boolean DEV_MODE = DEBUGGABLE();
    public static boolean FILE_WRITE = true;
    private static String mVersion = "Unknown";

    /**
     * Stores the value with a "v" prefix; setVersion("2.1") stores "v2.1".
     */
    public static void setVersion(String ver) {
        mVersion = "v" + ver;
    }

    public static void k_service(String subTag, String message) {
        try {
            Log.d(MAIN_TAG, subTag + "." + message);
            LongLifeLogger.info(LongLifeLogger.Category.CM, subTag + "." + message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Verbose messages go to logcat only and are not mirrored to LongLifeLogger, unlike the other
     * levels.
     */
    public static void v_service(String subTag, String message) {
        try {
            Log.v(MAIN_TAG, subTag + "." + message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whatever the logcat level, the long-life copy is always written with LongLifeLogger.info.
     */
    public static void d_service(String subTag, String message) {
        try {
            Log.d(MAIN_TAG, subTag + "." + message);
            LongLifeLogger.info(LongLifeLogger.Category.CM, subTag + "." + message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void i_service(String subTag, String message) {
        try {
            Log.i(MAIN_TAG, subTag + "." + message);
            LongLifeLogger.info(LongLifeLogger.Category.CM, subTag + "." + message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CATCH_TAG is prepended in the logcat line only; the long-life copy carries the plain
     * subTag.message text.
     */
    public static void w_service(String subTag, String message) {
        try {
            Log.w(MAIN_TAG, DLog.CATCH_TAG + subTag + "." + message);
            LongLifeLogger.info(LongLifeLogger.Category.CM, subTag + "." + message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The exception's message is appended to the logcat line but left out of the long-life copy. A
     * Throwable that is neither an Exception nor an Error matches no overload.
     */
    public static void w_service(String subTag, String message, Exception e) {
        try {
            Log.w(MAIN_TAG, DLog.CATCH_TAG + subTag + "." + message+":"+e.getMessage());
            LongLifeLogger.info(LongLifeLogger.Category.CM, subTag + "." + message);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public static void w_service(String subTag, String message, Error e) {
        try {
            Log.w(MAIN_TAG, DLog.CATCH_TAG + subTag + "." + message+":"+e.getMessage());
            LongLifeLogger.info(LongLifeLogger.Category.CM, subTag + "." + message);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public static void copyToSdcard() {
        com.samsung.android.hostmanager.log.Log.copyToSdcard();
    }

    public static void dumpLog() {
        com.samsung.android.hostmanager.log.Log.dumpLog();
    }

    /**
     * A NoSuchMethodError from isEngBuild is logged and treated as a non-debug build, so the
     * result defaults to false.
     */
    public static boolean DEBUGGABLE()  {
        boolean isDebug = false;
        try {
            isDebug = isEngBuild();
        } catch (NoSuchMethodError e) {
            Log.v(MAIN_TAG, e.toString());
        }
        return isDebug;
    }

    /**
     * Requires Build.TYPE to be exactly "eng", so a "userdebug" build returns false. It logs the
     * type on every call.
     */
    public static boolean isEngBuild() {
        Log.d(MAIN_TAG, "Build.Type : " + Build.TYPE);
        return Build.TYPE.equals("eng");
    }
}
