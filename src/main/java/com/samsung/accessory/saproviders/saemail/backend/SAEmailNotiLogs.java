/*
 * Wraps android.util.Log so each level writes only when DEBUG is true. DEBUG is read once from
 * SAEmailConfig.isSamsungDevice when the class loads, so on other devices all five methods are
 * silent. Other classes, such as the connection receiver, also read DEBUG as a device check.
 */
package com.samsung.accessory.saproviders.saemail.backend;

import android.util.Log;

import com.samsung.accessory.saproviders.saemail.SAEmailConfig;

public class SAEmailNotiLogs {
   public static final boolean DEBUG = SAEmailConfig.isSamsungDevice;
    public static void LogD(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void LogE(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void LogV(String tag, String msg) {
        if (DEBUG) {
            Log.v(tag, msg);
        }
    }

    public static void LogI(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }
    
    public static void LogW(String tag, String msg) {
        if (DEBUG) {
            Log.w(tag, msg);
        }
    } 
}
