/*
 * Static logger that writes to android Log and appends timestamped lines to one shared in-memory
 * buffer. Setup runs lazily on the first log call and reads a system property. i always logs, and
 * v, d and w log only when that property enables them; e always buffers. getLogString drains the
 * buffer, and isSendLogFile counts down sendLogCount. isEnoughLog and isSendLogFile read the
 * buffer without initializing it, so a logging call must come first.
 */
package com.samsung.accessory.goproviders.sacontact.utils;

import android.util.Log;

import com.samsung.accessory.goproviders.sacontact.DebugLog;
import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SAContactB1SecLog {
    /**
     * Starts at 1, so the first isSendLogFile call returns true and later ones return false until
     * this is raised again.
     */
    public static int sendLogCount = 1;
    public static int DEFAULT_SEND_LOG_COUNT;
    public static String TAG = "SAContactB1SecLog";

    private static StringBuffer logCollector = null;
    private static SimpleDateFormat dataFormat;
    private static Date date;
    private static boolean sIsSECLogEnabled = false;
    /**
     * Volatile so the unsynchronized check in each log method sees a finished initialization;
     * initialize rechecks under the lock.
     */
    private static volatile boolean sIsInitialized = false;

    public static boolean isEnoughLog() {
        // A threshold of 5000 characters, well under the 50000 cap in AppendLog.
        return logCollector.length() > 5000;
    }

    public static synchronized String getLogString() {
        try {
            return logCollector.toString();
        } finally {
            logCollector.setLength(0);
        }
    }

    public static boolean isSendLogFile() {
        // Example: with the count at 1 this returns true and leaves 0. The next call returns false
        // and discards anything buffered.
        if (sendLogCount > 0) {
            sendLogCount--;
            return true;
        }
        else {
            if (SAContactB1SecLog.logCollector.length() > 0) {
                SAContactB1SecLog.logCollector.setLength(0);
            }
            return false;
        }
    }

    private static synchronized void AppendLog(String tag, String message) {
        // The cap is checked before appending, so a single long entry can push the length past
        // 50000. Nothing is buffered unless DebugLog.isActivateDebugLog is set.
        if (DebugLog.isActivateDebugLog && logCollector.length() < 50000) {
            logCollector.append(dataFormat.format(new Date()).toString() + tag + " " + message);
            logCollector.append(System.getProperty("line.separator"));
        }
    }

    private static synchronized void initialize() {
        if (sIsInitialized) {
            return;
        }
        final String tag = "persist.log.seclevel";
        String secLog = SystemPropertyFactory.getAndroidSystemProperty().get(tag);
        // Only the exact value "1" enables verbose, debug, warning and error output to Log.
        if ("1".equals(secLog)) {
            sIsSECLogEnabled = true;
        }

        logCollector = new StringBuffer();
        date = new Date();
        // The pattern uses a 12-hour clock with an AM/PM marker, and its trailing space separates
        // the timestamp from the tag.
        dataFormat = new SimpleDateFormat("yyyy-MM-dd, hh:mm:ss a ");
        sIsInitialized = true;
    }

    public static void i(String tag, String msg) {
        if (!sIsInitialized) {
            initialize();
        }
        Log.i(tag, msg);
        AppendLog(tag + "-i", msg);
    }

    public static void v(String tag, String msg) {
        if (!sIsInitialized) {
            initialize();
        }
        if (sIsSECLogEnabled) {
            Log.v(tag, msg);
            AppendLog(tag + "-v", msg);
        }
    }

    public static void d(String tag, String msg) {
        if (!sIsInitialized) {
            initialize();
        }
        if (sIsSECLogEnabled) {
            Log.d(tag, msg);
            AppendLog(tag + "-d", msg);
        }
    }

    public static void w(String tag, String msg) {
        if (!sIsInitialized) {
            initialize();
        }
        if (sIsSECLogEnabled) {
            Log.w(tag, msg);
            AppendLog(tag + "-w", msg);
        }
    }

    public static void e(String tag, String msg) {
        if (!sIsInitialized) {
            initialize();
        }
        if (sIsSECLogEnabled) {
            Log.e(tag, msg);
        }
        // Errors reach the buffer even when the property disables Log output.
        AppendLog(tag + "-e", msg);
    }

    public static void e(String tag, String msg, Exception e) {
        if (!sIsInitialized) {
            initialize();
        }
        if (sIsSECLogEnabled) {
            Log.e(tag, msg, e);
        }
        // The exception goes only to Log; the buffered line holds just the message.
        AppendLog(tag + "-e", msg);
    }

}
