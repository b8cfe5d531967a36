/*
 * Schedules and cancels the wake-up alarms that restart AutoBackupTriggerService with a given
 * action. Both methods build the same kind of PendingIntent, so an alarm set here can later be
 * found and cancelled by its action.
 */
package com.samsung.android.hostmanager.br.scloud.autobackup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public final class AutoBackupTimer {

    private static final String TAG = "TT:" + "AutoBackupTimer";

    public static void setTimer(Context context, String action, long timeInMs){
        Log.i(TAG, "Set autobackup timer " + timeInMs);

        PendingIntent pi = getPendingIntent(context, action);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Elapsed realtime counts from boot including sleep and ignores wall-clock changes, and
        // the WAKEUP type wakes the device; an alarm already set for the same action is replaced.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+timeInMs, pi);
    }



    private static PendingIntent getPendingIntent(Context context, String action){
        Intent intent = new Intent(context,  AutoBackupTriggerService.class);
        intent.setAction(action);

        // Request code 0 and an intent that differs only by action mean each action maps to one
        // PendingIntent, which lets cancelTimer match alarms by action alone.
        PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pi;
    }

    /**
     * The alarms differ by action, so each action the timers set is cancelled.
     */
    public static void cancelTimer(Context context){
        Log.i(TAG, "Cancel autobackup timer");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getPendingIntent(context, AutoBackupTriggerService.ACTION_WAITING_INTERVAL));
        am.cancel(getPendingIntent(context, AutoBackupTriggerService.ACTION_INACTIVITY_CHECK));
    }
}
