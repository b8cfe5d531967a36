/*
 * Wraps android.util.Log: while DEV_MODE is on, each call writes to logcat and, while FILE_WRITE
 * is on, also passes the line to LongLifeLogger under the PM category. Exceptions from either sink
 * are caught and printed, so a logging call never throws to its caller. filedump hands off to
 * MLogger, and DEBUGGABLE with isEngBuild reports whether the build type is "eng".
 */
package com.samsung.android.hostmanager.pm.log;

import android.os.Build;

import com.samsung.android.hostmanager.log.LongLifeLogger;

public final class Log {

    /**
     * Public and mutable, and read on every call, so changing it takes effect for the next log
     * line.
     */
    public static boolean FILE_WRITE = true;
    private static final String MAIN_TAG = "HostManager";
    /**
     * Private and never assigned in this class, so its initial true value gates all output.
     */
    private static boolean DEV_MODE = true;

    private static String mVersion = "";

    public static void setVersion(String version) {
        // Adds a "v" prefix, e.g. "1.2" becomes "v1.2"; only e and the two w overloads taking an
        // exception or error use it.
        mVersion = "v" + version;
    }

    private final static String CATCH_TAG = "* catched :: * ";

    public static final void e(String tag, String msg) {
        try {
            if (DEV_MODE) {
                android.util.Log.e(tag, msg);
                if(FILE_WRITE)
                LongLifeLogger.info(LongLifeLogger.Category.PM, MAIN_TAG + "-"+ mVersion + tag + "." + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public static final void v(String tag, String msg) {
        try {
            if (DEV_MODE) {
                android.util.Log.v(tag, msg);
                if(FILE_WRITE)
                LongLifeLogger.info(LongLifeLogger.Category.PM, tag + "." + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void d(String tag, String msg) {
        try {
            if (DEV_MODE) {
                android.util.Log.d(tag, msg);
                if(FILE_WRITE)
                LongLifeLogger.info(LongLifeLogger.Category.PM, tag + "." + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void i(String tag, String msg) {
        try {
            if (DEV_MODE) {
                android.util.Log.i(tag, msg);
                if(FILE_WRITE)
                LongLifeLogger.info(LongLifeLogger.Category.PM, tag + "." + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void w(String tag, String msg) {
        try {
            if (DEV_MODE) {
                android.util.Log.w(tag, msg);
                if(FILE_WRITE)
                LongLifeLogger.info(LongLifeLogger.Category.PM, tag + "." + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public static final void w(String tag, String msg, Exception ex) {
        try {
            if (DEV_MODE) {
                // Logs to logcat under MAIN_TAG with the caller's tag inside the text; the file
                // copy leaves out the exception message, and a null ex throws
                // NullPointerException, which the catch swallows.
                android.util.Log.w(MAIN_TAG, mVersion + CATCH_TAG + tag + "." + msg + ":" + ex.getMessage());
                if(FILE_WRITE)
                    LongLifeLogger.info(LongLifeLogger.Category.PM, tag + "." + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void w(String tag, String msg, Error err) {
        try {
            if (DEV_MODE) {
                android.util.Log.w(MAIN_TAG, mVersion + CATCH_TAG + tag + "." + msg + ":" + err.getMessage());
                if(FILE_WRITE)
                    LongLifeLogger.info(LongLifeLogger.Category.PM, tag + "." + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void filedump() {
        com.samsung.android.hostmanager.pm.log.MLogger.filedump();
    }

    public static final boolean DEBUGGABLE() {
        boolean retval = false;

        try {
            retval = isEngBuild();
        } catch (NoSuchMethodError err) {
            android.util.Log.v(MAIN_TAG, err.toString());
        }

        return retval;
    }

    public static boolean isEngBuild() {
        android.util.Log.d("HostManager", "Build.Type : " + Build.TYPE);
        return Build.TYPE.equals("eng");
    }

}
