package com.samsung.android.sdk.ppmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.samsung.android.sdk.ppmt.schedule.Job;
import com.samsung.android.sdk.ppmt.storage.DBHandler;
import com.samsung.android.sdk.ppmt.storage.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The marketing SDK's usage upload. Jobs go through the job scheduler and the SDK's alarms;
 * Robolectric runs neither, so the test does the platform's part: it fires the alarm at the SDK's
 * receiver and hands each job's bundle to the service the job names, as the job scheduler would.
 * The marketing server is not rebuilt, so every upload fails.
 */
@RunWith(RobolectricTestRunner.class)
public class PpmtJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);

    @Before
    public void setUp() {
        // What the SDK's init and push registration leave behind.
        PrefManager pref = PrefManager.getInstance(app);
        pref.setTncAgreed(true);
        pref.setAID("app-id");
        pref.setPID("push-token");
        pref.setPType("gcm");
        pref.setPpmtID("ppmt-id");
    }

    /** Takes the next alarm, delivers it to the SDK's receiver and runs the job it puts on the job scheduler. */
    private void runNextAlarm() {
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        app.sendBroadcast(fired);
        shadowOf(Looper.getMainLooper()).idle();
        Job job = Job.fromBundle(fired.getExtras());
        JobInfo pending = app.getSystemService(JobScheduler.class).getPendingJob(job.getId(app, true));
        assertEquals(job.getComponent().getName(), pending.getService().getClassName());
        Robolectric.buildService(PpmtJobService.class).create().get().handleJob(job.getEvent(), job.getExtras());
    }

    private int storedUsage() {
        DBHandler db = DBHandler.open(app);
        int count = db.getAppUsageSendDataList().size();
        db.close();
        return count;
    }

    /** The job scheduler hands an app usage batch (not "save only") to the data service. */
    private void usageBatchArrives() {
        Bundle usage = new Bundle();
        usage.putString("app_usage_data", "{\"1\":\"main\",\"2\":\"END\"}");
        Robolectric.buildService(PpmtDataJobService.class).create().get()
                .handleJob(Job.CommonEvent.ADD_APPUSAGE_DATA, usage);
    }

    @Test
    public void usageIsKeptAndAFailedUploadIsRetriedThreeMinutesLater() {
        usageBatchArrives();
        assertEquals(1, storedUsage());

        long before = System.currentTimeMillis();
        runNextAlarm();

        ShadowAlarmManager.ScheduledAlarm retry = shadowOf(alarms).peekNextScheduledAlarm();
        Intent retryIntent = shadowOf(retry.operation).getSavedIntent();
        assertTrue(Job.fromBundle(retryIntent.getExtras()).getExtras().getBoolean("is_retry"));
        assertTrue(retry.getTriggerAtMs() >= before + 3 * 60 * 1000L);
        assertEquals(1, storedUsage());
    }

    @Test
    public void usageIsOnlyKeptWhenSavedOnlyOrWithoutTheTermsAgreed() {
        Bundle saveOnly = new Bundle();
        saveOnly.putString("app_usage_data", "{\"1\":\"main\"}");
        saveOnly.putBoolean("data_save_only", true);
        Robolectric.buildService(PpmtDataJobService.class).create().get()
                .handleJob(Job.CommonEvent.ADD_APPUSAGE_DATA, saveOnly);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        PrefManager.getInstance(app).setTncAgreed(false);
        usageBatchArrives();
        assertEquals(2, storedUsage());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void retriesStopAfterTheThirdFailedRetry() {
        usageBatchArrives();
        runNextAlarm();
        runNextAlarm();
        runNextAlarm();
        runNextAlarm();
        assertEquals(3, PrefManager.getInstance(app).getCumulativeDataRetryCount());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}
