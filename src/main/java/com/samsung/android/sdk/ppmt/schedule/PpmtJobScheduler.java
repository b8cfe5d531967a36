/*
 * Schedules jobs on Android O and later. Instant jobs are enqueued on JobScheduler as work items
 * that carry the job's bundle. Timed jobs are set as exact alarms that broadcast to PpmtReceiver.
 * Each alarm intent carries a data URI built from the job id, which lets cancelSchedule rebuild a
 * matching PendingIntent from the same job.
 */
package com.samsung.android.sdk.ppmt.schedule;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.samsung.android.sdk.ppmt.PpmtReceiver;
import com.samsung.android.sdk.ppmt.common.Constants;
import com.samsung.android.sdk.ppmt.common.Slog;
import com.samsung.android.sdk.ppmt.common.TimeUtils;

@TargetApi(Build.VERSION_CODES.O)
public class PpmtJobScheduler implements Scheduler {
    private static final String PREFIX_ALARM_DATA = "ppmt_timer";
    private final static String TAG = PpmtJobScheduler.class.getSimpleName();

    @Override
    public void instantSchedule(Context ctx, Job job) {
        if (ctx == null || job == null) {
            Slog.e(TAG, "fail to schedule. invalid params");
            return;
        }

        int jobId = job.getId(ctx, true);
        Slog.i(TAG, "[" + job.toString() + "][" + jobId + "] set instant event");

        ComponentName cn = new ComponentName(ctx, job.getComponent());
        // Zero latency and a zero override deadline make the job due at once, and NETWORK_TYPE_ANY
        // asks for some network connection.
        JobInfo jobInfo = new JobInfo.Builder(jobId, cn)
                .setMinimumLatency(0)
                .setOverrideDeadline(0)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        Intent intent = new Intent();
        intent.putExtras(job.toBundle(jobId));
        JobWorkItem jobItem = new JobWorkItem(intent);

        JobScheduler jobScheduler = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // enqueue adds the work item to the job with this id, so repeated instant calls for one id
        // queue more work instead of replacing it.
        jobScheduler.enqueue(jobInfo, jobItem);
    }

    @Override
    public void schedule(Context ctx, Job job, long time) {
        if (ctx == null || job == null) {
            Slog.e(TAG, "fail to schedule. invalid params");
            return;
        }

        int jobId = job.getId(ctx, false);
        Slog.i(TAG, "[" + job.toString() + "][" + jobId + "] set event. time: " + time + "(" + TimeUtils.getString(time) + ")");

        Intent intent = new Intent(ctx, PpmtReceiver.class);
        intent.setAction(Constants.RECEIVER_ACTION_JOB_ALARM_EVENT);
        // Every alarm uses request code 0, so the per-id data URI is what keeps their
        // PendingIntents apart. Without it, FLAG_UPDATE_CURRENT would overwrite one job's extras
        // with another's.
        intent.setData(Uri.parse(PREFIX_ALARM_DATA + jobId));
        intent.putExtras(job.toBundle(jobId));
        final PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // RTC takes wall-clock milliseconds and does not wake the device. Setting an alarm again
        // with an equal PendingIntent replaces the earlier one.
        alarmManager.setExact(AlarmManager.RTC, time, pi);
    }

    @Override
    public void cancelSchedule(Context ctx, Job job) {
        if (ctx == null || job == null) {
            return;
        }

        Slog.d(TAG, "[" + job.toString() + "] cancel schedule");
        // The scheduled id is used because only schedule() sets alarms.
        int jobId = job.getId(ctx, false);

        // Must match the broadcast intent built in schedule()
        Intent intent = new Intent(ctx, PpmtReceiver.class);
        intent.setAction(Constants.RECEIVER_ACTION_JOB_ALARM_EVENT);
        intent.setData(Uri.parse(PREFIX_ALARM_DATA + jobId));

        // PendingIntent matching ignores extras, so action, data and target class alone pick the
        // alarm to cancel.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
