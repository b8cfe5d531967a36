package com.samsung.android.sdk.ppmt.schedule;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.os.Bundle;

/**
 * Runs the work items enqueued for a job one after another on a worker thread; each becomes a
 * Job handed to handleJob. The job ends when no work is left.
 */
public abstract class CommonJobService extends JobService {
    private final String mName;

    public CommonJobService(String name) {
        mName = name;
    }

    public abstract void handleJob(Job.Event event, Bundle eventData);

    @Override
    public boolean onStartJob(final JobParameters params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JobWorkItem work;
                while ((work = params.dequeueWork()) != null) {
                    Job job = Job.fromBundle(work.getIntent().getExtras());
                    handleJob(job.getEvent(), job.getExtras());
                    params.completeWork(work);
                }
            }
        }, mName).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Work not yet completed is delivered again.
        return true;
    }
}
