package com.samsung.accessory.saproviders.sacalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import com.samsung.accessory.saproviders.ExplicitBroadcastShadow;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.hostmanager.PairedWatch;
import com.samsung.android.hostmanager.connectionmanager.CMTestBed;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.HostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

/** The calendar agent (profile /calendar, channel 101) with a calendar provider that holds the test's events. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExplicitBroadcastShadow.class)
public class SACalendarJobsTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:FF";
    private static final long HOUR = 3600_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final long now = System.currentTimeMillis();
    private Watch watch;
    private final CMTestBed bed = new CMTestBed();

    /** Events and their instances (one each), as the calendar provider serves them. */
    public static class CalendarProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY, title TEXT, dtstart INTEGER, dtend INTEGER,"
                    + " description TEXT, duration TEXT, lastDate INTEGER, eventLocation TEXT, eventTimezone TEXT,"
                    + " deleted INTEGER DEFAULT 0, allDay INTEGER DEFAULT 0, calendar_color INTEGER, eventColor INTEGER,"
                    + " hasAlarm INTEGER DEFAULT 0, selfAttendeeStatus INTEGER DEFAULT 0, calendar_id INTEGER DEFAULT 1,"
                    + " visible INTEGER DEFAULT 1, facebook_schedule_id TEXT, latitude TEXT, longitude TEXT)");
            db.execSQL("CREATE VIEW Instances AS SELECT _id AS event_id, dtstart AS begin, dtend AS end, * FROM Events");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String path = uri.getPathSegments().get(0);
            String table = path.equals("events") ? "Events" : path.equals("instances") ? "Instances" : null;
            return table == null ? null : db.query(table, projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("Events", null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
    }

    /** A new app process has no watch managers (and no notification lists) of an earlier test. */
    public static void forgetWatchManagers() throws ReflectiveOperationException {
        Field factory = WearableDeviceFactory.class.getDeclaredField("mWearableDeviceFactory");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        watch.detach();
        SAAgentV2.requestAgent(app, SACalendarProviderImpl.class.getName(), new SAAgentV2.RequestAgentCallback() {
            @Override
            public void onAgentAvailable(SAAgentV2 agent) {
                agent.releaseAgent();
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        if (bed.connectionManager != null) {
            ShadowLooper.idleMainLooper();
            bed.connectionManager.destroy();
            bed.agentService.destroy();
            // The next test starts with no connection manager looper or handlers of this one.
            bed.freshProcess();
        }
        forgetWatchManagers();
    }

    private long addEvent(String title, long begin) {
        ContentValues event = new ContentValues();
        event.put("title", title);
        event.put("dtstart", begin);
        event.put("dtend", begin + HOUR);
        event.put("eventTimezone", "UTC");
        return ContentUris.parseId(app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event));
    }

    private static JSONObject read(Watch.Link link, int channel) throws Exception {
        ShadowLooper.idleMainLooper();
        byte[] answer = link.read(channel);
        assertNotNull(answer);
        return new JSONObject(new String(answer, StandardCharsets.UTF_8));
    }

    @Test
    public void listWithOptionRequestReturnsTheEventsInTheRange() throws Exception {
        addEvent("Dentist", now + HOUR);
        addEvent("Next month", now + 30 * 24 * HOUR);
        watch = Watch.attach(app, ADDRESS, "Gear Fit2");
        Watch.Link link = watch.connect("/calendar");
        ShadowLooper.idleMainLooper();

        link.send(101, ("{\"msgId\":\"calendar-listwithoption-req\",\"startTime\":" + now + ",\"endTime\":"
                + (now + 24 * HOUR) + ",\"maxTextLength\":100,\"maxEventCnt\":10,\"maxAlldayEventCnt\":5,"
                + "\"reminder\":\"off\"}").getBytes(StandardCharsets.UTF_8));

        JSONObject answer = read(link, 101);
        assertEquals("calendar-listwithoption-rsp", answer.getString("msgId"));
        assertEquals(1, answer.getInt("count"));
        String vcs = answer.getJSONArray("list").getJSONObject(0).getString("vcs");
        assertTrue(vcs, vcs.startsWith("BEGIN:VCALENDAR\r\nVERSION:2.0\r\n"));
        assertTrue(vcs, vcs.contains("SUMMARY:Dentist\r\n"));
    }

    private void request(Watch.Link link, String body) {
        link.send(101, ("{" + body + ",\"startTime\":" + now + ",\"endTime\":" + (now + 24 * HOUR) + "}")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** A date change needs a synced window; a list keeps to the watch's count and text limits, and bad limits get no answer. */
    @Test
    public void listKeepsToTheWatchLimits() throws Exception {
        addEvent("Dentist", now + HOUR);
        addEvent("Lunch", now + 2 * HOUR);
        addEvent("Gymnastics", now + 3 * HOUR);
        watch = Watch.attach(app, ADDRESS, "Gear Fit2");
        Watch.Link link = watch.connect("/calendar");
        ShadowLooper.idleMainLooper();

        request(link, "\"msgId\":\"calendar-datechanged-req\"");
        JSONObject refused = read(link, 101);
        assertEquals("calendar-datechanged-rsp", refused.getString("msgId"));
        assertEquals("failure", refused.getString("result"));

        request(link, "\"msgId\":\"calendar-listwithoption-req\",\"maxTextLength\":3,\"maxEventCnt\":2,"
                + "\"maxAlldayEventCnt\":0,\"reminder\":\"off\"");
        JSONObject answer = read(link, 101);
        assertEquals(2, answer.getInt("count"));
        String vcs = answer.getJSONArray("list").getJSONObject(0).getString("vcs");
        assertTrue(vcs, vcs.contains("SUMMARY:Gym\r\n"));

        request(link, "\"msgId\":\"calendar-listwithoption-req\",\"maxTextLength\":3,\"maxEventCnt\":1,"
                + "\"maxAlldayEventCnt\":2,\"reminder\":\"off\"");
        ShadowLooper.idleMainLooper();
        assertNull(link.read(101));
    }

    /** An all-day event over the asked range is listed; one deleted in the calendar is not. */
    @Test
    public void listLeavesOutDeletedAllDayEvents() throws Exception {
        for (String title : new String[]{"Holiday", "Cancelled trip"}) {
            ContentValues event = new ContentValues();
            event.put("title", title);
            event.put("dtstart", now - 48 * HOUR);
            event.put("dtend", now + 72 * HOUR);
            event.put("eventTimezone", "UTC");
            event.put("allDay", 1);
            event.put("deleted", title.equals("Holiday") ? 0 : 1);
            app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        }
        watch = Watch.attach(app, ADDRESS, "Gear Fit2");
        Watch.Link link = watch.connect("/calendar");
        ShadowLooper.idleMainLooper();

        request(link, "\"msgId\":\"calendar-listwithoption-req\",\"maxTextLength\":100,\"maxEventCnt\":10,"
                + "\"maxAlldayEventCnt\":5,\"reminder\":\"off\"");
        JSONObject answer = read(link, 101);
        assertEquals(1, answer.getInt("count"));
        assertTrue(answer.toString(), answer.toString().contains("SUMMARY:Holiday"));
    }

    /** The watch paired and connected over Bluetooth through the connection manager, as HostManagerJobsTest does. */
    private void connectWatchOverTheConnectionManager() throws Exception {
        FeatureUtil.init(app);
        bed.freshProcess();
        forgetWatchManagers();
        CMTestBed.pairWristWatch(ADDRESS);
        PairedWatch paired = new PairedWatch(app);
        watch = Watch.find(ADDRESS);
        bed.startConnectionManager();
        bed.handConnectionManagerToClients();
        HostManager hostManager = Robolectric.buildService(HostManager.class).create().get();
        for (String action : new String[]{"com.samsung.android.hostmanager.service.IUHostManager",
                "com.samsung.android.hostmanager.service.ICHostManager"}) {
            Intent bind = new Intent(action).setPackage(app.getPackageName());
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(app, HostManager.class), hostManager.onBind(bind));
        }
        IUHostManager.getInstance().manageConnectionInfo(ADDRESS, 1);
        paired.send(JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES, ADDRESS).toString());
        bed.waitFor(() -> {
            try {
                return IUHostManager.getInstance().isConnected(ADDRESS)
                        && ManagerUtils.getNotificationManager(ADDRESS).isListCreated();
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void aTimeZoneChangeSendsTheListedEventsAtTheirNewTimes() throws Exception {
        addEvent("Dentist", now + HOUR);
        connectWatchOverTheConnectionManager();
        Watch.Link link = watch.connect("/calendar");
        ShadowLooper.idleMainLooper();
        request(link, "\"msgId\":\"calendar-listwithoption-req\",\"maxTextLength\":100,\"maxEventCnt\":10,"
                + "\"maxAlldayEventCnt\":5,\"reminder\":\"off\"");
        assertEquals("calendar-listwithoption-rsp", read(link, 101).getString("msgId"));

        TimeZone before = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(before.getRawOffset() == 0 ? "Asia/Seoul" : "UTC"));
        try {
            app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            ShadowLooper.idleMainLooper();
            JSONObject update = read(link, 101);
            assertEquals("calendar-update-ind", update.getString("msgId"));
            assertTrue(update.toString(), update.toString().contains("SUMMARY:Dentist"));
        } finally {
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void reminderReachesTheWatchAndItsDismissGoesToTheCalendarApp() throws Exception {
        // A Samsung phone with its calendar app, which the watch's notification list shows as "calendar".
        ShadowBuild.setBrand("samsung");
        ShadowBuild.setManufacturer("samsung");
        ComponentName calendar = new ComponentName("com.android.calendar", "com.android.calendar.AllInOneActivity");
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(calendar);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(calendar, launcher);
        long eventId = addEvent("Dentist", now + HOUR);
        connectWatchOverTheConnectionManager();

        app.sendBroadcast(new Intent("com.android.calendar.SEND_ALERTINFO_ACTION")
                .putExtra("eventid", eventId).putExtra("notificationid", 7).putExtra("isEventAlert", true));
        ShadowLooper.idleMainLooper();

        Watch.Link link = watch.link("/calendar");
        assertNotNull(link);
        JSONObject alert = read(link, 101);
        assertEquals("calendar-action-ind", alert.getString("msgId"));
        assertEquals(eventId, alert.getLong("id"));
        assertTrue(alert.getString("vcs"), alert.getString("vcs").contains("SUMMARY:Dentist\r\n"));

        link.send(101, ("{\"msgId\":\"calendar-action-req\",\"action\":\"dismiss\",\"id\":" + eventId
                + ",\"notifyId\":7,\"isEvent\":true}").getBytes(StandardCharsets.UTF_8));
        assertEquals("calendar-action-rsp", read(link, 101).getString("msgId"));
        assertTrue(Shadows.shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                "com.samsung.accessory.saproviders.sacalendar.DISMISS_SNOOZE".equals(i.getAction())
                        && "com.samsung.android.calendar".equals(i.getPackage())
                        && i.getLongExtra("eventid", 0) == eventId && i.getBooleanExtra("bDismiss", false)));
    }
}
