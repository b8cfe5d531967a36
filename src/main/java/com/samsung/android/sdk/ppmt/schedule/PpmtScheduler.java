/*
 * Schedules jobs by starting services directly. Instant jobs start the job's component with
 * startService. Timed jobs set an alarm whose PendingIntent starts that same service at the given
 * time. The per-job data URI keeps each job's PendingIntent separate and lets cancelSchedule find
 * it again.
 */
package com.samsung.android.sdk.ppmt.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.samsung.android.sdk.ppmt.common.Slog;
import com.samsung.android.sdk.ppmt.common.TimeUtils;

public class PpmtScheduler implements Scheduler {
    private static final String PREFIX_ALARM_DATA = "ppmt_timer";
    private final static String TAG = PpmtScheduler.class.getSimpleName();

    @Override
    public void instantSchedule(Context ctx, Job job) {
        if (ctx == null || job == null) {
            Slog.e(TAG, "fail to schedule. invalid params");
            return;
        }

        int jobId = job.getId(ctx, true);
        Slog.i(TAG, "[" + job.toString() + "][" + jobId + "] set instant event");

        Intent serviceIntent = new Intent(ctx, job.getComponent());
        serviceIntent.setData(Uri.parse(PREFIX_ALARM_DATA + jobId));
        serviceIntent.putExtras(job.toBundle(jobId));
        // The service starts at once with no alarm, so cancelSchedule has no effect on instant
        // jobs.
        ctx.startService(serviceIntent);
    }

    @Override
    public void schedule(Context ctx, Job job, long time) {
        if (ctx == null || job == null) {
            Slog.e(TAG, "fail to schedule. invalid params");
            return;
        }

        int jobId = job.getId(ctx, false);
        Slog.i(TAG, "[" + job.toString() + "][" + jobId + "] set event. time: " + time + "(" + TimeUtils.getString(time) + ")");

        Intent serviceIntent = new Intent(ctx, job.getComponent());
        serviceIntent.setData(Uri.parse(PREFIX_ALARM_DATA + jobId));
        serviceIntent.putExtras(job.toBundle(jobId));
        // Request code 0 is shared by every alarm. The data URI separates jobs, and
        // FLAG_UPDATE_CURRENT refreshes the extras when the same job is scheduled again.
        final PendingIntent pi = PendingIntent.getService(
                ctx, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // setExact exists from KitKat, where set may defer alarms. Older versions use set, which
        // fires there at the given time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC, time, pi);
        } else {
            alarmManager.set(AlarmManager.RTC, time, pi);
        }
    }

    @Override
    public void cancelSchedule(Context ctx, Job job) {
        if (job == null || ctx == null) {
            return;
        }

        Slog.d(TAG, "[" + job.toString() + "] cancel schedule");
        int jobId = job.getId(ctx, false);

        // This must match schedule() in component and data URI so the same PendingIntent is found.
        // Extras are left out because matching ignores them.
        Intent intent = new Intent(ctx, job.getComponent());
        intent.setData(Uri.parse(PREFIX_ALARM_DATA + jobId));

        PendingIntent pendingIntent = PendingIntent.getService(
                ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
