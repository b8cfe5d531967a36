package com.samsung.android.gearfit2plugin.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The date text the watch shows in its date complication, kept so the clock previews show the same.
 */
public class DigitalDateStrPreference {
    private static final String PREF_NAME = "digital_date_str_pref";

    private final SharedPreferences mPref;

    public DigitalDateStrPreference(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }

    public String getValue(String key, String defaultValue) {
        return mPref.getString(key, defaultValue);
    }
}
