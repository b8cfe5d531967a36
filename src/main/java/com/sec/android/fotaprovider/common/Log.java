package com.sec.android.fotaprovider.common;

import com.sec.android.fota.common.log.LogLineInfo;
import com.sec.android.fota.common.log.Logger;
import com.sec.android.fota.common.log.LoggerCollection;
import com.sec.android.fotaprovider.FotaProviderApplication;

/**
 * Static front of the FOTA provider's logger: each level goes through a LoggerCollection to
 * logcat, under FotaProviderApplication.TAG_NAME, with the calling line in front.
 */
public class Log {

    /** Android priorities by Logger.Core level, H to F; H (private details) logs as verbose. */
    private static final int[] PRIORITIES = {android.util.Log.VERBOSE, android.util.Log.VERBOSE,
            android.util.Log.DEBUG, android.util.Log.INFO, android.util.Log.WARN, android.util.Log.ERROR,
            android.util.Log.ASSERT};

    private static final Logger logger = new LoggerCollection(new Logger.Core() {
        @Override
        public void println(int level, String message) {
            android.util.Log.println(PRIORITIES[level], FotaProviderApplication.TAG_NAME, LogLineInfo.get() + message);
        }
    });

    static {
        LogLineInfo.excludeClass(Log.class);
    }

    public static void H(String message) {
        logger.H(message);
    }

    public static void V(String message) {
        logger.V(message);
    }

    public static void D(String message) {
        logger.D(message);
    }

    public static void I(String message) {
        logger.I(message);
    }

    public static void W(String message) {
        logger.W(message);
    }

    public static void E(String message) {
        logger.E(message);
    }

    public static void printStackTrace(Throwable throwable) {
        logger.printStackTrace(throwable);
    }
}
