/*
 * Reacts to two broadcasts. A full-sync-needed action sets a refresh flag in private shared
 * preferences. A FOTA checked-date update records the check date as text in a system settings
 * store. Actions are compared ignoring case, and any other action only logs.
 */
package com.samsung.android.gearfit2plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FullSyncCallFotaReceiver extends BroadcastReceiver {

    private static final String TAG = FullSyncCallFotaReceiver.class.getSimpleName();

    public static final String SMART_MANAGER_PREF = "smart_manager_pref";

    /**
     * Stored as the string "true", not a boolean, so readers must fetch it with getString.
     */
    public static final String IS_REFRESH_NEEDED = "is_refresh_needed";

    public static final String FOTA_PROVIDER_LAST_UPDATE_CHECK = "FOTAPROVIDER_LAST_UPDATE_CHECK";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, " onReceive FullSyncCallFotaReceiver");

        String action = intent.getAction();
        Bundle extras = intent.getExtras();

        Log.d(TAG, "action : " + action);
        Log.d(TAG, "extras : " + extras);

        if (action.equalsIgnoreCase(GlobalConst.ACTION_FULL_SYNC_NEEDED)) {
            SharedPreferences prefs =
                    context.getSharedPreferences(
                            SMART_MANAGER_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(IS_REFRESH_NEEDED, "true");
            // apply writes the preference asynchronously, so onReceive returns without waiting for
            // the disk write.
            edit.apply();
        } else if (action.equalsIgnoreCase("com.sec.android.fotaprovider.FOTA_CHECKED_DATE_UPDATE")) {
            // The time extra is read as epoch milliseconds; getLong gives 0 when the key is
            // absent.
            long lastUpdateCheck = extras.getLong("time");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(lastUpdateCheck);
            // Formats the time in the default time zone as two-digit day, two-digit month and
            // four-digit year separated by slashes; Locale.US keeps the digits ASCII.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            String lastUpdateDate = sdf.format(calendar.getTime());

            // On Android M and later the date goes to the hostmanager Settings class, and on
            // earlier releases to the platform Settings.System.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.putString(context.getContentResolver(), FOTA_PROVIDER_LAST_UPDATE_CHECK, lastUpdateDate);
            } else {
                android.provider.Settings.System.putString(context.getContentResolver(),
                        FOTA_PROVIDER_LAST_UPDATE_CHECK, lastUpdateDate);
            }
        }
    }
}
