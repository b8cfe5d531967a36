package com.samsung.accessory.saproviders.salbsserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.nio.charset.StandardCharsets;

/** The watch asks the location and exercise agent (profile /lbs, channel 108) for the phone's fixes. */
@RunWith(RobolectricTestRunner.class)
public class SALbsServerJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowLocationManager gps;
    private Watch watch;
    private Watch.Link link;

    @Before
    public void connect() {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        gps = Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        watch = Watch.attach(app, "AA:BB:CC:DD:EE:FF", "Gear Fit2");
        link = watch.connect("/lbs");
        ShadowLooper.idleMainLooper();
    }

    @After
    public void detach() {
        watch.detach();
        SAAgentV2.requestAgent(app, SALbsServerProviderImpl.class.getName(), new SAAgentV2.RequestAgentCallback() {
            @Override
            public void onAgentAvailable(SAAgentV2 agent) {
                agent.releaseAgent();
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    private void send(String request) {
        link.send(108, request.getBytes(StandardCharsets.UTF_8));
        ShadowLooper.idleMainLooper();
    }

    /** The next message with that id, skipping others. */
    private JSONObject next(String msgId) throws Exception {
        ShadowLooper.idleMainLooper();
        for (byte[] data = link.read(108); data != null; data = link.read(108)) {
            JSONObject message = new JSONObject(new String(data, StandardCharsets.UTF_8));
            if (msgId.equals(message.getString("msgId"))) {
                return message;
            }
        }
        fail("the phone sent no " + msgId);
        return null;
    }

    private void fix(double latitude, long time) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(127.0);
        fix.setAccuracy(5);
        fix.setTime(time);
        fix.setElapsedRealtimeNanos(time * 1_000_000L);
        gps.simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void locationRequestGetsTheGpsFixes() throws Exception {
        send("{\"msgId\":\"lbs-location-start-req\",\"method\":1,\"interval\":1,\"batchingInterval\":0}");
        assertEquals(0, next("lbs-location-start-rsp").getInt("result"));
        assertEquals(3, next("lbs-location-status-ind").getInt("status"));

        fix(37.5, 1000);
        JSONObject location = next("lbs-location-ind").getJSONArray("list").getJSONObject(0);
        assertEquals(1, location.getInt("method"));
        assertEquals(37.5, location.getDouble("latitude"), 1e-9);
        assertEquals(127.0, location.getDouble("longitude"), 1e-9);
    }

    /** GPS switched off is reported to the watch; a second start while the first runs is refused. */
    @Test
    public void disabledGpsIsReportedAndASecondStartIsRefused() throws Exception {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        send("{\"msgId\":\"lbs-location-start-req\",\"method\":1,\"interval\":1,\"batchingInterval\":0}");
        assertEquals(0, next("lbs-location-start-rsp").getInt("result"));
        assertEquals(2, next("lbs-location-status-ind").getInt("status"));

        send("{\"msgId\":\"lbs-location-start-req\",\"method\":1,\"interval\":1,\"batchingInterval\":0}");
        assertEquals(-1, next("lbs-location-start-rsp").getInt("result"));
    }

    @Test
    public void exerciseGetsDistanceAndCaloriesFromTheFixes() throws Exception {
        send("{\"msgId\":\"lbs-exercise-start-req\",\"exerciseType\":2,\"weight\":70,\"height\":175,"
                + "\"serviceType\":0,\"interval\":1}");
        assertEquals(0, next("lbs-exercise-start-rsp").getInt("result"));

        fix(37.5, 1000);
        fix(37.5009, 31000);
        JSONObject info = null;
        for (byte[] data = link.read(108); data != null; data = link.read(108)) {
            JSONObject message = new JSONObject(new String(data, StandardCharsets.UTF_8));
            if (message.getString("msgId").equals("lbs-exercise-ind") && message.getInt("result") == 1) {
                info = message.getJSONArray("list").getJSONObject(0);
            }
        }
        assertNotNull(info);
        assertEquals(100.1, info.getDouble("totalDistance"), 0.5);
        assertEquals(7.0, info.getDouble("consumedCalorie"), 0.1);
    }

    /** Pedometer readings between two fixes leave the speed the fixes' distance over the time between them. */
    @Test
    public void exerciseSpeedIsTheDistanceOverTheTimeBetweenFixes() throws Exception {
        ShadowSensorManager sensors = Shadows.shadowOf(app.getSystemService(SensorManager.class));
        Sensor steps = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        sensors.addSensor(steps);
        send("{\"msgId\":\"lbs-exercise-start-req\",\"exerciseType\":2,\"weight\":70,\"height\":175,"
                + "\"serviceType\":0,\"interval\":1}");
        assertEquals(0, next("lbs-exercise-start-rsp").getInt("result"));

        long now = System.currentTimeMillis();
        fix(37.5, now - 20000);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(steps)
                .setValues(new float[] {40}).setTimestamp(0).build());
        fix(37.5009, now + 10000);
        JSONObject info = null;
        for (byte[] data = link.read(108); data != null; data = link.read(108)) {
            JSONObject message = new JSONObject(new String(data, StandardCharsets.UTF_8));
            if (message.getString("msgId").equals("lbs-exercise-ind") && message.getInt("result") == 1) {
                info = message.getJSONArray("list").getJSONObject(0);
            }
        }
        assertEquals(100.1 / 30, info.getDouble("speed"), 0.05);
    }

    /** Without the location permission the exercise cannot start: the watch is told so, not told it started. */
    @Test
    public void exerciseWithoutLocationPermissionIsRefused() throws Exception {
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        send("{\"msgId\":\"lbs-exercise-start-req\",\"exerciseType\":2,\"weight\":70,\"height\":175,"
                + "\"serviceType\":0,\"interval\":1}");
        assertEquals(-1, next("lbs-exercise-start-rsp").getInt("result"));
        assertEquals(2, next("lbs-exercise-ind").getInt("result"));
    }
}
