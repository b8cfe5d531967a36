/*
 * Sets and clears one wake-up alarm that broadcasts to AutoUpdateEventReceiver when the stored
 * next update time is due. setTimer takes the delay from AutoUpdateSettings, so the next time must
 * be written before setTimer is called. cancelTimer rebuilds the same PendingIntent so that
 * AlarmManager removes that alarm.
 */
package com.samsung.android.hostmanager.pm.autoupdate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.utils.CommonUtils;

public final class AutoUpdateTimer {

    private static final String TAG = "PM:" + AutoUpdateTimer.class.getSimpleName();


    public AutoUpdateTimer() {
    }

    public void setTimer(final Context context) {
        Log.d(TAG, "setTimer starts");

        if (context != null) {
            long remainTime = AutoUpdateSettings.getRemainAutoUpdateTime(context);
            CommonUtils.showToast("AutoUpdate Timer started " + remainTime);
            PendingIntent pendingIntent = getPendingIntent(context);
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The wall-clock gap is added to the elapsed-realtime clock. The extra 100 ms places
            // the alarm just past the stored time, so canStartAutoUpdate's strict comparison
            // already holds when it fires. A remainTime of -1 or any negative value puts the
            // trigger in the past, and the alarm fires at once.
            alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + remainTime + 100, pendingIntent);

        } else {
            Log.e(TAG, "Can not set timer");
        }


        Log.d(TAG, "setTimer ends");

    }

    /**
     * Request code 0 and an identical intent give the same PendingIntent on every call. That lets
     * a new set replace the earlier alarm and lets cancel find it.
     */
    private PendingIntent getPendingIntent(final Context context) {
        Intent intent = new Intent(context, AutoUpdateEventReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    public void cancelTimer(final Context context) {
        Log.d(TAG, "cancelTimer starts");
        CommonUtils.showToast("AutoUpdate Timer cancel");

        PendingIntent pendingIntent = getPendingIntent(context);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pendingIntent);

        Log.d(TAG, "cancelTimer ends");
    }
}
