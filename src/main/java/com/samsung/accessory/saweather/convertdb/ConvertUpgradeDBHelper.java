package com.samsung.accessory.saweather.convertdb;

import android.content.Context;

import com.samsung.android.weather.common.base.utils.SLog;

/**
 * Brings the weather database up to the weather SDK's version after the CP type is chosen. The
 * weather SDK keeps its own store, and this build has no database of an earlier version to carry
 * over.
 */
public class ConvertUpgradeDBHelper {

    public static void upgradeDB(Context context) {
        SLog.d("", "upgradeDB] no earlier weather database in " + context.getPackageName());
    }
}
