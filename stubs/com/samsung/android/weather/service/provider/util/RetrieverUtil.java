// Part of the weather SDK stand-in (see README, "Stand-ins"): facts about the weather daemon's database. The
// stand-in keeps no daemon database, so there is no daemon division.
package com.samsung.android.weather.service.provider.util;

import android.content.Context;

public class RetrieverUtil {

    public static String getDaemonDivision(Context context) {
        return null;
    }
}
