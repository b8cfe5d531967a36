package com.samsung.android.hostmanager.pm.applicationtip;

import android.content.Context;

import com.samsung.android.hostmanager.constant.PMConstant;

/**
 * Whether the plug-in's tip about watch app updates may show ("app_update_tip_show", which the
 * plug-in's tips read).
 */
public class ApplicationTipSettings {
    private static final String APP_UPDATE_TIP_SHOW = "app_update_tip_show";

    public static void setShow(Context context, boolean show) {
        context.getSharedPreferences(PMConstant.PM_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
                .putBoolean(APP_UPDATE_TIP_SHOW, show).apply();
    }
}
