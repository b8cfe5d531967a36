package com.samsung.accessory.saproviders.saalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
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
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

/** The clock app's ringing alarm reaches the watch through the host manager and the alarm agent (profile /alarm, channel 100). */
@RunWith(RobolectricTestRunner.class)
public class SAAlarmJobsTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:FF";
    private final Application app = RuntimeEnvironment.getApplication();
    private Watch watch;

    @After
    public void tearDown() {
        watch.detach();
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

    @Test
    public void ringingAlarmReachesTheWatchWhichSnoozesAndDismissesIt() throws Exception {
        HostManager hostManager = Robolectric.buildService(HostManager.class).create().get();
        Intent bind = new Intent("com.samsung.android.hostmanager.service.IUHostManager").setPackage(app.getPackageName());
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, HostManager.class), hostManager.onBind(bind));
        watch = Watch.attach(app, ADDRESS, "Gear Fit2");
        Watch.Link hostLink = watch.connect("/hostmanager");
        byte[] ready = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES, ADDRESS).toString()
                .getBytes(StandardCharsets.UTF_8);
        byte[] chunk = new byte[ready.length + 2];
        System.arraycopy(ready, 0, chunk, 2, ready.length);
        hostLink.send(103, chunk);
        ShadowLooper.idleMainLooper();

        app.sendBroadcast(new Intent(SAAlarmProviderImpl.ACTION_ALARM_STARTED).putExtra("alertAlarmID", 3));
        ShadowLooper.idleMainLooper();

        Watch.Link link = watch.link("/alarm");
        assertNotNull(link);
        JSONObject alert = read(link);
        assertEquals("alarm-alert-ind", alert.getString("msgId"));
        assertEquals("on", alert.getString("state"));
        assertEquals(3, alert.getInt("id"));

        link.send(100, "{\"msgId\":\"alarm-action-req\",\"id\":3,\"action\":\"snooze-alarm\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals("snooze", read(link).getString("action"));
        assertTrue(clockTold(false));

        link.send(100, "{\"msgId\":\"alarm-action-req\",\"id\":3,\"action\":\"dismiss-alarm\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals("dismiss", read(link).getString("action"));
        assertTrue(clockTold(true));
    }
}
