/*
 * Keeps one repeating wall-clock alarm that broadcasts the sync command to
 * PedometerSyncAlarmReceiver, with the period picked from an index. setAlarm schedules it and
 * cancelAlarm removes it. resetAlarmOnSync does both, cancel first. isAlarmActivated reports
 * whether the matching PendingIntent still exists.
 */
package com.samsung.accessory.goproviders.shealthproviders.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.samsung.accessory.goproviders.shealthproviders.alarmreceiver.PedometerSyncAlarmReceiver;
import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;

import java.util.Calendar;

/**
 * Schedules the repeating pedometer sync broadcast to PedometerSyncAlarmReceiver. Every method must
 * use the same action, receiver and request code 321445, or they will address different
 * PendingIntents.
 */
public class PedometerUtil {
    public static final String TAG = "SHealth_Provider - PedometerUtil";

    /**
     * Values of syncType that setAlarm accepts; setAlarm(Context) passes the stored auto period
     * here.
     */
    public final static int INDEX_3_HOUR = 0;
    public final static int INDEX_6_HOUR = 1;
    public final static int INDEX_12_HOUR = 2;
    public final static int INDEX_24_HOUR = 3;

    private static PedometerUtil sInstance = null;

    private PedometerUtil() {
    }

    public static PedometerUtil getInstance() {
        if (sInstance == null) {
            sInstance = new PedometerUtil();
        }
        return sInstance;
    }

    public boolean isAlarmActivated(Context context) {

        Intent intent = new Intent(Constants.SYNC_ALARM_CMD)
                .setClass(context, PedometerSyncAlarmReceiver.class);
        // FLAG_NO_CREATE makes getBroadcast return null instead of creating one, so a non-null
        // result means a matching PendingIntent is live; after cancelAlarm calls sender.cancel()
        // this returns false.
        PendingIntent sender = PendingIntent.getBroadcast(context, 321445, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);

        if (sender != null) {
            return true;
        }
        return false;
    }

    public void cancelAlarm(Context context) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(Constants.SYNC_ALARM_CMD)
                .setClass(context, PedometerSyncAlarmReceiver.class);
            // FLAG_CANCEL_CURRENT drops any existing PendingIntent and builds a new one with the
            // same filter, which AlarmManager.cancel still matches. The explicit cancel afterwards
            // leaves none behind for isAlarmActivated to find.
            PendingIntent sender = PendingIntent.getBroadcast(context, 321445, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (sender != null) {
                alarmManager.cancel(sender);
                sender.cancel();
            }
        } catch (Exception e) {
            WLOG.e(TAG, "CancelAlarm ERROR!");
        }
    }

    public void setAlarm(Context context) {
        WLOG.i(TAG, "setAlarm");
        setAlarm(context, SharedPreferencesHelper.getSharedHelper().getAutoPeriod());
    }

    public void resetAlarmOnSync(Context context) {
        WLOG.i(TAG, "resetAlarmOnSync called, will reset the alarm again");
        cancelAlarm(context);
        setAlarm(context);
    }

    public void setAlarm(Context context, int syncType) {
        // A status of 1 skips scheduling entirely, leaving any earlier alarm as it was.
        if (1 == FunctionUtil.isShealthSyncStatusForGear()) {
            WLOG.e(TAG, "Not setting Alarm");
            return;
        }
        WLOG.i(TAG, "setAlarm syncType: " + syncType);
        // -1 means no period was chosen and is mapped to the 24-hour index.
        if (syncType == -1) {
            WLOG.i(TAG, "syncType will be changed to 24 hours ");
            syncType = INDEX_24_HOUR;
        }
        Intent intent = new Intent(Constants.SYNC_ALARM_CMD)
                .setClass(context, PedometerSyncAlarmReceiver.class);
        // Seconds and milliseconds are zeroed so the first alarm lands on a whole minute: at
        // 10:15:42.500 with the 3-hour index it first fires at 13:15:00.000, then every 10800000
        // ms (3 × 3600 × 1000).
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Handing setRepeating a PendingIntent that matches the old one replaces the earlier
        // schedule rather than adding a second alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, 321445, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        switch (syncType) {
            case INDEX_24_HOUR:
                WLOG.d(TAG, "setting alarm for 24 hours");
                alarmManager.setRepeating(
                        AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + 86400000L,
                        86400000L, sender);
                break;
            case INDEX_3_HOUR:
                WLOG.d(TAG, "setting alarm for 3 hours");
                alarmManager.setRepeating(
                        AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + 10800000L,
                        10800000L, sender);
                break;

            case INDEX_6_HOUR:
                WLOG.d(TAG, "setting alarm for 6 hours");
                alarmManager.setRepeating(
                        AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + 21600000L,
                        21600000L, sender);
                break;

            case INDEX_12_HOUR:
                WLOG.d(TAG, "setting alarm for 12 hours");
                alarmManager.setRepeating(
                        AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + 43200000L,
                        43200000L, sender);
                break;

            // Any other index, such as 4, gets the same 24-hour schedule as INDEX_24_HOUR.
            default:
                WLOG.d(TAG, "DEFAULT : setting alarm for 24 hours");
                alarmManager.setRepeating(
                        AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + 86400000L,
                        86400000L, sender);
                break;
        }
    }
}
