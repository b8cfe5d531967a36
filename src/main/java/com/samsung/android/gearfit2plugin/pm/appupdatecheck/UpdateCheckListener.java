package com.samsung.android.gearfit2plugin.pm.appupdatecheck;

/**
 * Told when the watch app update check has finished; the flag says whether updates were found.
 */
public interface UpdateCheckListener {
    void onDataChanged(boolean isAppsUpdated);
}
