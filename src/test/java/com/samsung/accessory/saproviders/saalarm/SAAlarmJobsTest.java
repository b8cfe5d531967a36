package com.samsung.accessory.saproviders.saalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.samsung.accessory.saproviders.ExplicitBroadcastShadow;
import com.samsung.accessory.saproviders.sacalendar.SACalendarJobsTest;
import com.samsung.android.hostmanager.PairedWatch;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.service.HostManager;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

/** The clock app's ringing alarm reaches the watch through the host manager and the alarm agent (profile /alarm, channel 100). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExplicitBroadcastShadow.class)
public class SAAlarmJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PairedWatch paired;

    @After
    public void tearDown() throws Exception {
        paired.detach();
        SACalendarJobsTest.forgetWatchManagers();
        SAAgentV2.requestAgent(app, SAAlarmProviderImpl.class.getName(), new SAAgentV2.RequestAgentCallback() {
            @Override
            public void onAgentAvailable(SAAgentV2 agent) {
                agent.releaseAgent();
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    private static JSONObject read(Watch.Link link) throws Exception {
        ShadowLooper.idleMainLooper();
        byte[] message = link.read(100);
        assertNotNull(message);
        return new JSONObject(new String(message, StandardCharsets.UTF_8));
    }

    private boolean clockTold(boolean dismiss) {
        return Shadows.shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                "com.samsung.sec.android.clockpackage.alarm.ALARM_STOP".equals(i.getAction())
                        && i.getBooleanExtra("bDismiss", !dismiss) == dismiss);
    }

    /** The clock app rings alarm 3 and the watch reads that it rings; returns the alarm link. */
    private Watch.Link ring() throws Exception {
        // A Samsung phone with its clock app, which the watch's notification list shows as "alarm".
        ShadowBuild.setManufacturer("samsung");
        SACalendarJobsTest.forgetWatchManagers();
        ComponentName clock = new ComponentName("com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage");
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(clock);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(clock, launcher);
        HostManager hostManager = Robolectric.buildService(HostManager.class).create().get();
        Intent bind = new Intent("com.samsung.android.hostmanager.service.IUHostManager").setPackage(app.getPackageName());
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, HostManager.class), hostManager.onBind(bind));
        paired = new PairedWatch(app);
        // The host manager answers which watches take alarms once the watch's notification list is made.
        assertTrue(PairedWatch.waitFor(() -> {
            try {
                return ManagerUtils.getNotificationManager(PairedWatch.ADDRESS).isListCreated();
            } catch (Exception e) {
                return false;
            }
        }));

        app.sendBroadcast(new Intent(SAAlarmProviderImpl.ACTION_ALARM_STARTED).putExtra("alertAlarmID", 3));
        ShadowLooper.idleMainLooper();

        Watch.Link link = Watch.find(PairedWatch.ADDRESS).link("/alarm");
        assertNotNull(link);
        JSONObject alert = read(link);
        assertEquals("alarm-alert-ind", alert.getString("msgId"));
        assertEquals("on", alert.getString("state"));
        assertEquals(3, alert.getInt("id"));
        return link;
    }

    @Test
    public void ringingAlarmReachesTheWatchWhichSnoozesAndDismissesIt() throws Exception {
        Watch.Link link = ring();
        link.send(100, "{\"msgId\":\"alarm-action-req\",\"id\":3,\"action\":\"snooze-alarm\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals("snooze", read(link).getString("action"));
        assertTrue(clockTold(false));

        link.send(100, "{\"msgId\":\"alarm-action-req\",\"id\":3,\"action\":\"dismiss-alarm\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals("dismiss", read(link).getString("action"));
        assertTrue(clockTold(true));
    }

    @Test
    public void smartAlarmSnoozedOnTheWatchIsAnsweredAsSnoozed() throws Exception {
        Watch.Link link = ring();
        link.send(100, "{\"msgId\":\"alarm-action-req\",\"id\":3,\"action\":\"snooze-smart\"}"
                .getBytes(StandardCharsets.UTF_8));
        assertEquals("snooze", read(link).getString("action"));
    }

    /** A stop goes to the watch once per start; the watch asking for its setting is answered and told the last state. */
    @Test
    public void stopIsSentOnceAndReplayedWhenTheWatchAsks() throws Exception {
        Watch.Link link = ring();
        app.sendBroadcast(new Intent(SAAlarmProviderImpl.ACTION_ALARM_STOPPED).putExtra("alertAlarmID", 3));
        app.sendBroadcast(new Intent(SAAlarmProviderImpl.ACTION_ALARM_STOPPED).putExtra("alertAlarmID", 3));
        JSONObject stop = read(link);
        assertEquals("off", stop.getString("state"));
        assertEquals(3, stop.getInt("id"));
        assertNull(link.read(100));

        link.send(100, "{\"msgId\":\"alarm-notification-req\",\"onOff\":\"on\",\"version\":2}".getBytes(StandardCharsets.UTF_8));
        JSONObject answer = read(link);
        assertEquals("alarm-notification-rsp", answer.getString("msgId"));
        assertEquals("success", answer.getString("result"));
        assertEquals("off", read(link).getString("state"));
    }
}
