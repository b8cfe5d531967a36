package com.samsung.android.sdk.ppmt.schedule;

import android.content.Context;

/**
 * Runs jobs now or at a time, and cancels the timed ones.
 */
public interface Scheduler {
    void instantSchedule(Context ctx, Job job);

    void schedule(Context ctx, Job job, long time);

    void cancelSchedule(Context ctx, Job job);
}
