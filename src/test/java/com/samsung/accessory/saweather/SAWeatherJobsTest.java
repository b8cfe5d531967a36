package com.samsung.accessory.saweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.samsung.accessory.saweather.common.SAWeatherSharedPreferences;
import com.samsung.accessory.saweather.common.SAWeather_Util;
import com.samsung.accessory.saweather.service.SAWeather_BackService;
import com.samsung.accessory.saweather.service.SAWeather_Service;
import com.samsung.accessory.saweather.ui.setting.WeatherSettingsActivity;
import com.samsung.accessory.saweather.ui.setting.WeatherSettingsUseCurrentLocation;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.Watch;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.weatherdb.retriever.DBRetriever;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The weather jobs, the stand-in watch on the other end of channel 109. Each test puts its own
 * city in the weather store, so no send is skipped as a repeat of the one before.
 */
@RunWith(RobolectricTestRunner.class)
public class SAWeatherJobsTest {
    private static final int CHANNEL = 109;

    private Application app;
    private Watch watch;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SAWeatherApp.init(app);
        watch = Watch.attach(app, "AA:BB:CC:DD:EE:FF", "Gear Fit2");
    }

    @After
    public void tearDown() {
        watch.detach();
        SAAgentV2.requestAgent(app, SAWeather_Service.class.getName(), new SAAgentV2.RequestAgentCallback() {
            @Override
            public void onAgentAvailable(SAAgentV2 agent) {
                agent.releaseAgent();
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        SAWeather_BackService.cancelTimer();
        SAWeather_Util.setIsRunningSAP(false);
        DeviceUtil.setFakeCPType("TWC");
    }

    /** The provider has weather and no link is open; the phone connects and the watch's ack closes it. */
    @Test
    public void storedWeatherGoesToTheWatchUntilItAcks() throws Exception {
        putWeather("Seoul", 21);
        app.sendBroadcast(provider("com.samsung.accessory.saweather.SEND_INFO_TO_CLOCK"));
        idle();
        Intent backService = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SAWeather_BackService.class, backService).create().startCommand(0, 1);
        idle();

        Watch.Link link = watch.link("/weather");
        JSONObject sent = read(link);
        JSONObject city = sent.getJSONArray("WEATHER_INFO").getJSONObject(0);
        assertEquals("Seoul", city.getString("CITY_NAME"));
        assertEquals(21, city.getInt("CITY_TODAY_TEMP"));
        assertEquals("24", city.getString("CITY_ONEDAY_HIGH_TEMP"));

        // An ack of another send leaves the link open; the ack of the last one closes it.
        link.send(CHANNEL, ("{\"WEATHER_ACK_SEQ\":" + (sent.getLong("WEATHER_ACK_SEQ") - 1) + "}").getBytes());
        assertTrue(link.isConnected());
        link.send(CHANNEL, ("{\"WEATHER_ACK_SEQ\":" + sent.getLong("WEATHER_ACK_SEQ") + "}").getBytes());
        assertFalse(link.isConnected());
        assertFalse(SAWeather_Util.getIsRunningSAP());
    }

    /** The watch connects and asks for the weather. */
    @Test
    public void fetchRequestIsAckedAndAnswered() throws Exception {
        putWeather("Busan", 18);
        Watch.Link link = watch.connect("/weather");

        link.send(CHANNEL, "{\"WEATHER_REQUEST\":{\"FETCH_REQ\":1},\"WEATHER_ACK_SEQ\":2}".getBytes());
        assertEquals(2, read(link).getLong("WEATHER_ACK_SEQ"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
        assertEquals("Busan", read(link).getJSONArray("WEATHER_INFO").getJSONObject(0).getString("CITY_NAME"));
    }

    /** The auto-refresh broadcast refreshes and sends the weather again. */
    @Test
    public void autoRefreshSendsTheWeather() throws Exception {
        putWeather("Daegu", 25);
        Watch.Link link = watch.connect("/weather");

        app.sendBroadcast(provider("com.samsung.accessory.saweather.action.SAWEATHER_AUTO_REFRESH"));
        idle();
        assertEquals("Daegu", read(link).getJSONArray("WEATHER_INFO").getJSONObject(0).getString("CITY_NAME"));

        // The same weather again is not sent twice.
        app.sendBroadcast(provider("com.samsung.accessory.saweather.action.SAWEATHER_AUTO_REFRESH"));
        idle();
        assertNull(link.read(CHANNEL));
    }

    /** A refresh before the privacy policy is agreed sends the watch the error state and asks the user to agree. */
    @Test
    public void refreshWithoutThePolicyAgreedSendsTheErrorState() throws Exception {
        putWeather("Ulsan", 15);
        DBRetriever.getInstance(app).setSettingInfo(new SettingInfo(new JSONObject().put("tempScale", 1).put("ppGrantVersion", "0")));
        Watch.Link link = watch.connect("/weather");

        app.sendBroadcast(provider("com.samsung.accessory.saweather.action.SAWEATHER_AUTO_REFRESH"));
        idle();
        assertEquals("ERROR_STATE", read(link).getString("ERROR_STATE"));
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());
    }

    /** Fahrenheit chosen on the settings screen reaches the watch. */
    @Test
    public void unitChosenInSettingsIsSentToTheWatch() throws Exception {
        putWeather("Incheon", 10);
        Watch.Link link = watch.connect("/weather");
        ActivityController<WeatherSettingsActivity> screen = Robolectric.buildActivity(WeatherSettingsActivity.class,
                new Intent("com.samsung.accessory.saweather.settings")).setup();
        idle();

        ListView settings = screen.get().findViewById(android.R.id.list);
        settings.performItemClick(null, 0, 0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        idle();
        screen.destroy();

        JSONObject sent = read(link);
        assertEquals(0, sent.getJSONObject("SETTING_INFO").getInt("SETTING_TEMP_SCALE"));
        assertEquals(50, sent.getJSONArray("WEATHER_INFO").getJSONObject(0).getInt("CITY_TODAY_TEMP"));
    }

    /** Tapping the current-city entry opens that screen once, with the settings' extras. */
    @Test
    public void currentCityEntryOpensItsScreenOnce() {
        ActivityController<WeatherSettingsActivity> screen = Robolectric.buildActivity(WeatherSettingsActivity.class,
                new Intent("com.samsung.accessory.saweather.settings").putExtra("from_settings", true)).setup();
        ListView settings = screen.get().findViewById(android.R.id.list);
        settings.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.destroy();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WeatherSettingsUseCurrentLocation.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("from_settings", false));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The start sets the weather SDK up with the provider chosen before. */
    @Test
    public void startUsesTheStoredProvider() {
        SAWeatherSharedPreferences.setInitCpType(app, "ACC");
        SAWeatherApp.init(app);
        assertEquals("ACC", DeviceUtil.getCPType());
        assertEquals("0", DBRetriever.getInstance(app).getSettingInfo().getPpGrantVersion());
    }

    /** A current-location city in Celsius, with six days of forecast; the privacy policy is agreed. */
    private void putWeather(String name, int celsius) throws Exception {
        JSONArray days = new JSONArray();
        for (int i = 0; i < 6; i++) {
            days.put(new JSONObject().put("time", 1700000000000L + i * 86400000L)
                    .put("highTemp", celsius + 3).put("lowTemp", celsius - 3).put("iconNum", 1));
        }
        JSONArray hours = new JSONArray().put(new JSONObject().put("time", 1700000000000L).put("currentTemp", celsius));
        DBRetriever store = DBRetriever.getInstance(app);
        store.insertCity(new WeatherInfo(new JSONObject().put("key", "cityId:current").put("name", name)
                .put("timeZone", "Asia/Seoul").put("currentTemp", celsius).put("daily", days).put("hourly", hours)));
        store.setSettingInfo(new SettingInfo(new JSONObject().put("tempScale", 1).put("ppGrantVersion", "1")));
        idle();
    }

    private Intent provider(String action) {
        return new Intent(action).setPackage(app.getPackageName());
    }

    private static JSONObject read(Watch.Link link) throws Exception {
        byte[] data = link.read(CHANNEL);
        assertNotNull("nothing sent to the watch", data);
        return new JSONObject(new String(data));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
