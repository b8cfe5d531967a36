/*
 * Static logging front end that writes each message to android.util.Log. When FILE_WRITE is true,
 * e, d, i and every w variant also write to LongLifeLogger under category HM. Every method checks
 * DEV_MODE first and catches any exception, so logging never passes an error to the caller. v goes
 * only to the platform log.
 */
package com.samsung.android.hostmanager.log;

public final class Log {

    private static final String CATCH_TAG = "* catched :: * ";
    private static final String MAIN_TAG = "HostManager";
    /**
     * Private and not assigned by any method here, so every DEV_MODE check below passes.
     */
    private static boolean DEV_MODE = true;

    /**
     * Empty until setVersion runs; only e and the exception variants of w include it.
     */
    private static String mVersion = "";
    /**
     * Public and mutable. When false, messages still reach android.util.Log but not
     * LongLifeLogger.
     */
    public static  boolean FILE_WRITE = true; // LongLifeLogger

    /**
     * For version "1.2" this stores "v1.2".
     */
    public static void setVersion(String version) {
        mVersion ="v"+version;
    }

    public static final void e(String tag, String message) {
        try {
            if (DEV_MODE) {
                android.util.Log.e(tag, message);
                // Unlike d, i and w, the file line carries MAIN_TAG and the version with no
                // separator before the tag. Tag "X", message "m" and version "v1.2" give
                // "HostManager-v1.2X.m".
                if(FILE_WRITE) LongLifeLogger.info(LongLifeLogger.Category.HM,MAIN_TAG+"-"+mVersion+tag+"."+message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void v(String tag, String message) {
        try {
            if (DEV_MODE) {
                android.util.Log.v(tag, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void d(String tag, String message) {
        try {
            if (DEV_MODE) {
                android.util.Log.d(tag, message);
                if(FILE_WRITE) LongLifeLogger.info(LongLifeLogger.Category.HM,tag+"."+message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void i(String tag, String message) {
        try {
            if (DEV_MODE) {
                android.util.Log.i(tag, message);
                if(FILE_WRITE) LongLifeLogger.info(LongLifeLogger.Category.HM,tag+"."+message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void w(String tag, String message) {
        try {
            if (DEV_MODE) {
                android.util.Log.w(tag, message);
                if(FILE_WRITE) LongLifeLogger.info(LongLifeLogger.Category.HM,tag+"."+message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void w(String tag, String message, Exception e) {
        try {
            if (DEV_MODE) {
                // Logged under MAIN_TAG rather than the caller's tag, with the caller's tag in the
                // text and the exception message appended. The file copy gets only the tag and
                // message.
                android.util.Log.w(MAIN_TAG, mVersion + CATCH_TAG + tag + "." + message + ":" + e.getMessage());
                if(FILE_WRITE) LongLifeLogger.info(LongLifeLogger.Category.HM,tag+"."+message);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public static final void w(String tag, String message, Error e) {
        try {
            if (DEV_MODE) {
                android.util.Log.w(MAIN_TAG, mVersion + CATCH_TAG + tag + "." + message + ":" + e.getMessage());
                if(FILE_WRITE) LongLifeLogger.info(LongLifeLogger.Category.HM,tag+"."+message);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public static final void copyToSdcard() {
        MLogger.copyToSdcard();
    }

    public static final void dumpLog() {
        MLogger.dumpLog();
    }
}
