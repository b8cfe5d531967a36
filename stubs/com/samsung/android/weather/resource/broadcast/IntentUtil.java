// Part of the weather SDK stand-in (see README, "Stand-ins"): the intent that opens a city's detail in the weather
// app, which is not part of this app; the caller picks the app's package.
package com.samsung.android.weather.resource.broadcast;

import android.content.Context;
import android.content.Intent;

public class IntentUtil {

    public static Intent makeAppDetailIntent(String cityKey) {
        return new Intent(Intent.ACTION_VIEW).putExtra("cityKey", cityKey);
    }

    public static Intent makeAppDetailIntent(Context context, String cityKey) {
        return makeAppDetailIntent(cityKey);
    }
}
