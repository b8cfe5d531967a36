package com.samsung.android.sdk.ppmt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.ppmt.common.Constants;
import com.samsung.android.sdk.ppmt.schedule.Job;

/**
 * A job whose time has come (PpmtJobScheduler's alarm) is handed to the job scheduler to run now.
 */
public class PpmtReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Constants.RECEIVER_ACTION_JOB_ALARM_EVENT.equals(intent.getAction())) {
            Job.getScheduler().instantSchedule(context, Job.fromBundle(intent.getExtras()));
        }
    }
}
