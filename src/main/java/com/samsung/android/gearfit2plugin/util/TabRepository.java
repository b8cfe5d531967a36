/*
 * Saves the selected tab index in a private preferences file so that getTabPosition can restore
 * the same index later.
 */
package com.samsung.android.gearfit2plugin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * TabRepository for Managing Tab Position
 */
public final class TabRepository {
    private static final String TAG = TabRepository.class.getSimpleName();
    private static final String PREFERENCE_FILE = "Plugin_Tab_Setting";
    private static final String PREFERENCE_TAB_POSITION = "TabPosition";
    public static final int DEFAULT_TAB_POSITION= 0;
    private Context mContext;

    public TabRepository(Context context) {
        mContext = context;
    }

    private SharedPreferences getPreference() {
        return mContext.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    /**
     * apply writes to disk in the background but updates memory at once, so a getTabPosition call
     * right after sees the new value.
     */
    public void setTab(int position) {
        Log.d(TAG, "setTab [" + position + "]");
        SharedPreferences.Editor prefEditor = getPreference().edit();
        prefEditor.putInt(PREFERENCE_TAB_POSITION, position);
        prefEditor.apply();
    }

    /**
     * Returns DEFAULT_TAB_POSITION, 0, until setTab has been called; any stored int comes back as
     * is, with no check against the number of tabs.
     */
    public int getTabPosition() {
        int result = getPreference().getInt(PREFERENCE_TAB_POSITION, DEFAULT_TAB_POSITION);
        Log.d(TAG, "getTabPosition [" + result + "]");
        return result;
    }
}
