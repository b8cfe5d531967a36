package com.samsung.accessory.goproviders.shealthproviders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.shealthproviders.view.GMShealthProvidersSettingActivity;
import com.samsung.accessory.goproviders.shealthproviders.wearableconnection.HealthSAgent;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.Watch;
import com.samsung.android.sdk.health.sensor.SPedometer;
import com.samsung.android.wms.service.health.structure.CoachingVars;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

/**
 * The health sync: the watch (Gear Fit2) on the health profile, the health app the broadcasts
 * addressed to its package.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthSyncTest {
    private static final String HEALTH = "com.sec.android.app.shealth";
    private final Application app = RuntimeEnvironment.getApplication();
    private Watch watch;

    @Before
    public void watchAndHealthApp() {
        Settings.System.putString(app.getContentResolver(), "wmanager_connected", "1");
        Settings.System.putString(app.getContentResolver(), "connected_wearable", "Gear Fit2");
        PackageInfo health = new PackageInfo();
        health.packageName = HEALTH;
        health.versionCode = 4800000;
        health.applicationInfo = new ApplicationInfo();
        health.applicationInfo.packageName = HEALTH;
        Shadows.shadowOf(app.getPackageManager()).installPackage(health);
        watch = Watch.attach(app, "AA:BB:CC:DD:EE:FF", "Gear Fit2");
    }

    @After
    public void detach() {
        watch.detach();
        SAAgentV2.requestAgent(app, HealthSAgent.class.getName(), new SAAgentV2.RequestAgentCallback() {
            @Override
            public void onAgentAvailable(SAAgentV2 agent) {
                agent.releaseAgent();
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    private Intent sentToHealth(String action) {
        for (Intent intent : Shadows.shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction()) && HEALTH.equals(intent.getPackage())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void watchPedometerSyncReachesTheHealthAppParsed() {
        Watch.Link link = watch.connect("/health");
        ShadowLooper.idleMainLooper();
        link.send(4562, "{\"requestMessage\":\"Gear2_Sync_Cmd\"}".getBytes(StandardCharsets.UTF_8));
        link.send(4562, ("{\"responseMessage\":\"Gear2_SHealth_Sync\",\"pedometerResults\":{\"mSPedoResult\":"
                + "[{\"mTimeCreated\":1500000000000,\"mTotalStepCount\":1234,\"mWalkStepCount\":1000,"
                + "\"mRunStepCount\":234,\"mDistance\":950.5}]}}").getBytes(StandardCharsets.UTF_8));
        ShadowLooper.idleMainLooper();

        assertNotNull(sentToHealth("com.samsung.android.shealth.GEAR2.START_SERVICE"));
        Intent data = sentToHealth("com.samsung.android.shealth.ACTION_GEAR2_DATA_SEND");
        SPedometer steps = (SPedometer) data.getParcelableArrayExtra("EXTRA_PEDOMETER")[0];
        assertEquals(1500000000000L, steps.time);
        assertEquals(1234, steps.totalStep);
        assertEquals(234, steps.runStep);
        assertEquals(950.5f, steps.distance, 0f);
    }

    @Test
    public void pedometerAlarmConnectsTheWatchAndStartsTheHealthAppsSync() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        alarm.operation.send();
        ShadowLooper.idleMainLooper();

        assertTrue(watch.link("/health").isConnected());
        Intent start = sentToHealth("com.samsung.android.shealth.GEAR_START_SERVICE");
        assertEquals("Gear Fit2", start.getStringExtra("DEVICE"));
        assertEquals(10035, start.getIntExtra("DEVICETYPE", 0));
    }

    @Test
    public void noPedometerAlarmWithoutAWatchOrWhileTheHealthAppSyncsItself() {
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Settings.System.putString(app.getContentResolver(), "wmanager_connected", "0");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertNull(alarms.getNextScheduledAlarm());

        Settings.System.putString(app.getContentResolver(), "wmanager_connected", "1");
        Settings.System.putInt(app.getContentResolver(), "Gear2_SHealth_Sync", 1);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void healthAppsStatusAnswerEndsTransferNow() {
        GMShealthProvidersSettingActivity activity = Robolectric.buildActivity(GMShealthProvidersSettingActivity.class).setup().get();
        View transferNow = activity.findViewById(R.id.pedoTranslayout);
        transferNow.performClick();
        AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertFalse(transferNow.isEnabled());
        assertEquals("Gear Fit2", sentToHealth("com.samsung.android.shealth.GEAR_START_SERVICE").getStringExtra("DEVICE"));

        app.sendBroadcast(new Intent("com.samsung.android.shealth.GEAR_SERVICE_STATUS").putExtra("EXTRA_ERROR", 1));
        ShadowLooper.idleMainLooper();

        assertFalse(progress.isShowing());
        assertTrue(transferNow.isEnabled());
    }

    @Test
    public void healthAppsSyncErrorEndsTransferNowAsFailed() {
        GMShealthProvidersSettingActivity activity = Robolectric.buildActivity(GMShealthProvidersSettingActivity.class).setup().get();
        activity.findViewById(R.id.pedoTranslayout).performClick();
        AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestDialog();

        app.sendBroadcast(new Intent("com.samsung.android.shealth.HEALTH_SYNC_ERROR").putExtra("EXTRA_ERROR_CODE", 2));
        ShadowLooper.idleMainLooper();

        assertFalse(progress.isShowing());
        AlertDialog failed = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        assertEquals(app.getString(R.string.now_sync_transfer_failed),
                ((TextView) failed.findViewById(R.id.alert_text)).getText().toString());
    }

    @Test
    public void coachingStateKeepsAMaxHeartRateOf200ThroughAParcel() {
        Parcel parcel = Parcel.obtain();
        new CoachingVars(3, (char) 200, 0, 0, 0, 0, 0, 0, 0, (char) 130, 0).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CoachingVars read = CoachingVars.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(200, read.getMaxHr());
        assertEquals(130, read.getLatestFeedbackPhraseNumber());
    }
}
