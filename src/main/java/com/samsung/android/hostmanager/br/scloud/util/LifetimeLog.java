package com.samsung.android.hostmanager.br.scloud.util;

import com.samsung.android.hostmanager.log.Log;

/**
 * The cloud backup's log lines that outlive logcat: they go to the host manager's log, which
 * also keeps them in its long-life log file.
 */
public class LifetimeLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
