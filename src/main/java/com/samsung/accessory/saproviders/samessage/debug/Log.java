package com.samsung.accessory.saproviders.samessage.debug;

/**
 * The message part's log: the host manager's Log (logcat, and its file while FILE_WRITE is set), with the
 * Throwable forms the message part calls, which add the stack trace to the message.
 */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String message) {
        com.samsung.android.hostmanager.log.Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        com.samsung.android.hostmanager.log.Log.e(tag, message);
    }

    public static void i(String tag, String message) {
        com.samsung.android.hostmanager.log.Log.i(tag, message);
    }

    public static void v(String tag, String message) {
        com.samsung.android.hostmanager.log.Log.v(tag, message);
    }

    public static void w(String tag, String message) {
        com.samsung.android.hostmanager.log.Log.w(tag, message);
    }

    public static void d(String tag, String message, Throwable throwable) {
        d(tag, message + '\n' + android.util.Log.getStackTraceString(throwable));
    }

    public static void e(String tag, String message, Throwable throwable) {
        e(tag, message + '\n' + android.util.Log.getStackTraceString(throwable));
    }

    public static void w(String tag, String message, Throwable throwable) {
        w(tag, message + '\n' + android.util.Log.getStackTraceString(throwable));
    }
}
