/*
 * Holds one JSON payload waiting to be resent, with its sequence id, retry time and remaining
 * retry count. It schedules or cancels a one-shot broadcast alarm that carries the sequence id
 * back to a receiver. startAlarmService and cancelAlarm build matching PendingIntents, so a later
 * cancel finds the alarm set earlier.
 */
package com.samsung.accessory.saproviders.saemail.datastructures;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SAEmailRetryDataStructure {
    private static final String TAG = "SAEmailRetryDataStructure";
    private static final int RETRY_SENDING_CHANCES = 3;
    private static final String RETRY_ALGORITHM_ACTION = "RETRY_ALGORITHM_PHONE_TO_GEAR";
    private static final String RETRY_ITEM_SEQ_ID = "seqId";

    Context context;

    long mRetryAt;
    /**
     * Starts at 3 unless the four-argument constructor supplies a count. This class only stores
     * the count and never decrements it.
     */
    int mRetryCount = RETRY_SENDING_CHANCES;

    String mJsonString;
    long mSeqId;

    public SAEmailRetryDataStructure(Context context, String json, long seqId) {
        this.context = context;
        // Defaults to now, so an alarm started without setTimerToRetryAt fires at once, because
        // AlarmManager delivers alarms whose time has already passed immediately.
        this.mRetryAt = System.currentTimeMillis();
        this.mJsonString = json;
        this.mSeqId = seqId;
    }

    public SAEmailRetryDataStructure(Context context, String json, long seqId, int count) {
        this(context, json, seqId);
        this.mRetryCount = count;
    }

    public void startAlarmService() {
        Log.d(TAG, "startAlarmService");
        Intent intent = new Intent(RETRY_ALGORITHM_ACTION);
        intent.putExtra(RETRY_ITEM_SEQ_ID, mSeqId);

        // The request code is the sequence id cast to int, which keeps its low 32 bits. For
        // example, ids 1 and 4294967297 both give 1 and map to the same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) mSeqId, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarm.set(AlarmManager.RTC, mRetryAt, pendingIntent);
    }

    public void cancelAlarm() {
        Log.d(TAG, "clear alarm for " + mSeqId);
        Intent intent = new Intent(RETRY_ALGORITHM_ACTION);
        intent.putExtra(RETRY_ITEM_SEQ_ID, mSeqId);

        // Extras are ignored when PendingIntents are matched, so the same action and the same
        // request code are what let this find the alarm set by startAlarmService.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                (int) mSeqId, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pendingIntent);
    }

    public String getJsonString() {
        return mJsonString;
    }

    public long getTimerToRetryAt() {
        return mRetryAt;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public void setTimerToRetryAt(long timer) {
        this.mRetryAt = timer;
    }

    public void setRetryCount(int count) {
        this.mRetryCount = count;
    }

    public long getSeqId() {
        return mSeqId;
    }

}
