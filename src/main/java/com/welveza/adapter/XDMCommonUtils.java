package com.welveza.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.welveza.XDMDmUtils;

import java.util.List;

/**
 * The top screen's name, and the test screen's check settings (0 on, 1 off).
 */
public class XDMCommonUtils {
    private static final String PREF_NAME = "welveza";

    /**
     * The class name of this app's top activity, "" when there is none.
     */
    @SuppressWarnings("deprecation")
    public static String xdmGetTopActivityName() {
        ActivityManager am = (ActivityManager) XDMDmUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return "";
        }
        return tasks.get(0).topActivity.getClassName();
    }

    public static int xdmGetRoamingPrefValue() {
        return xdmGetPref("roaming");
    }

    public static void xdmSetRoamingPrefValue(int nValue) {
        xdmSetPref("roaming", nValue);
    }

    public static int xdmGetSSLPrefValue() {
        return xdmGetPref("ssl");
    }

    public static void xdmSetSSLPrefValue(int nValue) {
        xdmSetPref("ssl", nValue);
    }

    public static int xdmGetValidationPrefValue() {
        return xdmGetPref("validation");
    }

    public static void xdmSetValidationPrefValue(int nValue) {
        xdmSetPref("validation", nValue);
    }

    private static SharedPreferences xdmGetPrefs() {
        return XDMDmUtils.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static int xdmGetPref(String key) {
        return xdmGetPrefs().getInt(key, 0);
    }

    private static void xdmSetPref(String key, int nValue) {
        xdmGetPrefs().edit().putInt(key, nValue).apply();
    }
}
