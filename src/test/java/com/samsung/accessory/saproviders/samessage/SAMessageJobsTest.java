package com.samsung.accessory.saproviders.samessage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ISms;
import com.android.mms.freemessage.IFreeMessageBackgroundSender;
import com.android.mms.freemessage.IFreeRemoteCallback;
import com.samsung.accessory.saproviders.samessage.sync.SASapNotificationCheckManager;
import com.samsung.accessory.saproviders.samessage.sync.SASapServiceManager;
import com.samsung.accessory.saproviders.samessage.sync.SASapStatusManager;
import com.samsung.accessory.saproviders.samessage.transaction.SAFreeMessageSender;
import com.samsung.android.hostmanager.PairedWatch;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.service.HostManager;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The message agent (profile /message, channel 674) with a telephony provider that holds the test's messages;
 * the test plays the watch, Android's service starts and the radio's sent results.
 */
@RunWith(RobolectricTestRunner.class)
public class SAMessageJobsTest {
    private static final int CHANNEL = 674;
    private static final String NUMBER = "+15551234567";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private TelephonyProvider telephony;
    private Watch watch;
    private Watch.Link link;

    /** The phone's telephony provider as far as the message part reads it: SMS, threads and MMS parts. */
    public static class TelephonyProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                    + " date INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, type INTEGER, body TEXT,"
                    + " subject TEXT, protocol INTEGER DEFAULT 0, status INTEGER DEFAULT -1, callback_number TEXT,"
                    + " group_id INTEGER DEFAULT 0, hidden INTEGER DEFAULT 0, using_mode INTEGER DEFAULT 0,"
                    + " bin_info INTEGER DEFAULT 0, app_id INTEGER DEFAULT 0, reply_path_present INTEGER DEFAULT 0,"
                    + " service_center TEXT)");
            db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, recipients TEXT UNIQUE)");
            db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, ct TEXT, cl TEXT,"
                    + " _data TEXT)");
            return true;
        }

        /** The rows a path names: sms, sms/inbox, sms/sent, sms/#, mms/part. */
        private static String where(Uri uri, String selection) {
            List<String> path = uri.getPathSegments();
            String where = null;
            if (path.size() == 1 && TextUtils.isDigitsOnly(path.get(0))) {
                where = "_id = " + path.get(0);
            } else if (path.contains("inbox")) {
                where = "type = 1";
            } else if (path.contains("sent")) {
                where = "type = 2";
            }
            return where == null ? selection : TextUtils.isEmpty(selection) ? where
                    : where + " AND (" + selection + ")";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if ("mms-sms".equals(uri.getAuthority())) {
                return "threadID".equals(uri.getLastPathSegment()) ? thread(uri) : chat(uri);
            }
            if ("mms".equals(uri.getAuthority())) {
                return "part".equals(uri.getLastPathSegment())
                        ? db.query("part", projection, selection, args, null, null, sortOrder) : null;
            }
            return db.query("sms", projection, where(uri, selection), args, null, null, sortOrder);
        }

        /** The thread of the recipients, made unless createthread=false. */
        private Cursor thread(Uri uri) {
            String recipients = TextUtils.join(";", uri.getQueryParameters("recipient"));
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
            try (Cursor found = db.query("threads", new String[] {"_id"}, "recipients = ?",
                    new String[] {recipients}, null, null, null)) {
                if (found.moveToFirst()) {
                    cursor.addRow(new Object[] {found.getLong(0)});
                } else if (!"false".equals(uri.getQueryParameter("createthread"))) {
                    ContentValues values = new ContentValues();
                    values.put("recipients", recipients);
                    cursor.addRow(new Object[] {db.insert("threads", null, values)});
                }
            }
            return cursor;
        }

        /** Each thread is also a one-to-one chat, its session named after the thread. */
        private static Cursor chat(Uri uri) {
            String thread = uri.getQueryParameter("normal_thread_id");
            if (!uri.getPath().startsWith("/im-")) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(new String[] {"session_id", "im_type", "is_mute"});
            cursor.addRow(new Object[] {"session-" + thread, 1, 0});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if ("mms".equals(uri.getAuthority())) {
                return ContentUris.withAppendedId(uri, db.insert("part", null, values));
            }
            List<String> path = uri.getPathSegments();
            if (!values.containsKey("type")) {
                values.put("type", path.contains("sent") ? 2 : 1);
            }
            Uri row = ContentUris.withAppendedId(Uri.parse("content://sms"), db.insert("sms", null, values));
            changed(row);
            return row;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            int count = db.update("sms", values, where(uri, selection), args);
            changed(uri);
            return count;
        }

        /** As the telephony provider does, a change of SMS is a change of the threads too. */
        private void changed(Uri uri) {
            getContext().getContentResolver().notifyChange(uri, null);
            getContext().getContentResolver().notifyChange(Uri.parse("content://mms-sms/"), null);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("sms", where(uri, selection), args);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try (Cursor part = db.query("part", new String[] {"_data"}, "_id = ?",
                    new String[] {uri.getLastPathSegment()}, null, null, null)) {
                part.moveToFirst();
                return ParcelFileDescriptor.open(new File(part.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        long insertSms(String address, String body, int type, int read) {
            ContentValues values = new ContentValues();
            values.put("address", address);
            values.put("body", body);
            values.put("type", type);
            values.put("read", read);
            values.put("date", System.currentTimeMillis());
            return ContentUris.parseId(insert(Uri.parse("content://sms"), values));
        }

        Cursor sms(long id) {
            Cursor cursor = db.query("sms", null, "_id = " + id, null, null, null, null);
            cursor.moveToFirst();
            return cursor;
        }
    }

    /** The free-message service's easy sign-up, signed up for free messages (service 1). */
    public static class EasySignUpProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"sids"});
            cursor.addRow(new Object[] {"[1]"});
            return "sids".equals(uri.getLastPathSegment()) ? cursor : null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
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
        // The message part's singletons keep the Application of the test that made them: each test starts anew.
        ReflectionHelpers.setStaticField(SASapServiceManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SASapNotificationCheckManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SAFreeMessageSender.class, "sInstance", null);
        ReflectionHelpers.<List<?>>getStaticField(SASapStatusManager.class, "sListeners").clear();
        ReflectionHelpers.setStaticField(SASapStatusManager.class, "sCurrentState", 0);
        // The phone's SMS service, as far as splitting a text into parts asks it.
        ShadowServiceManager.addBinderService("isms", ISms.class, new IInterface() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
        // As on Android, unbinding calls no onServiceDisconnected (the host manager links rebind on a disconnect).
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        ShadowBuild.setManufacturer("samsung");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_CONTACTS);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.mms");
        ProviderInfo info = new ProviderInfo();
        info.authority = "sms;mms-sms;mms";
        telephony = Robolectric.buildContentProvider(TelephonyProvider.class).create(info).get();
    }

    @After
    public void tearDown() {
        if (watch != null) {
            watch.detach();
        }
        SAAgentV2.requestAgent(app, "com.samsung.accessory.saproviders.samessage.sync.SAMessageProviderImpl",
                new SAAgentV2.RequestAgentCallback() {
                    @Override
                    public void onAgentAvailable(SAAgentV2 agent) {
                        agent.releaseAgent();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                    }
                });
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
    }

    private void connectWatch() {
        watch = Watch.attach(app, PairedWatch.ADDRESS, "Gear Fit2");
        link = watch.connect("/message");
        ShadowLooper.idleMainLooper();
    }

    private void send(String json) {
        link.send(CHANNEL, json.getBytes(StandardCharsets.UTF_8));
    }

    /** Android's part: starts the message services the app asked for, one instance of each. */
    private void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            if (!name.startsWith(getClass().getPackage().getName())) {
                continue;
            }
            Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
            ServiceController<? extends Service> service = services.get(type);
            if (service == null) {
                service = Robolectric.buildService(type, intent).create();
                services.put(type, service);
            }
            service.get().onStartCommand(intent, 0, ++startId);
        }
    }

    /** The next message of that action the phone sends the watch, skipping others. */
    private JSONObject await(String action) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            runStartedServices();
            byte[] data;
            while ((data = link.read(CHANNEL)) != null) {
                JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
                if (action.equals(json.optString("action"))) {
                    return json;
                }
            }
            Thread.sleep(50);
        }
        fail("the phone sent no " + action);
        return null;
    }

    private ShadowSmsManager.TextMultipartParams awaitSentSms() throws Exception {
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        for (int i = 0; i < 200 && radio.getLastSentMultipartTextMessageParams() == null; i++) {
            ShadowLooper.idleMainLooper();
            runStartedServices();
            Thread.sleep(50);
        }
        assertNotNull("no SMS went to the radio", radio.getLastSentMultipartTextMessageParams());
        return radio.getLastSentMultipartTextMessageParams();
    }

    @Test
    public void aNewSmsReachesTheWatch() throws Exception {
        for (String action : new String[] {"com.samsung.android.hostmanager.service.IUHostManager",
                "com.samsung.android.hostmanager.service.ICHostManager"}) {
            Intent bind = new Intent(action).setPackage(app.getPackageName());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(app, HostManager.class), PairedWatch.bind(app, action));
        }
        PairedWatch hostWatch = new PairedWatch(app);
        assertTrue(PairedWatch.waitFor(() -> {
            try {
                return ManagerUtils.getNotificationManager(PairedWatch.ADDRESS).isListCreated();
            } catch (Exception e) {
                return false;
            }
        }));
        link = Watch.find(PairedWatch.ADDRESS).connect("/message");
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        try {
            long id = telephony.insertSms(NUMBER, "See you at six", 1, 0);
            ShadowLooper.idleMainLooper();
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

            JSONObject alert = await("AlertNotificationItemMessage");
            JSONObject item = alert.getJSONArray("list").getJSONObject(0);
            assertEquals("sms", item.getString("application"));
            assertEquals(id, item.getLong("itemId"));
            assertEquals("See you at six", item.getString("textMessage"));
        } finally {
            hostWatch.detach();
        }
    }

    /** The starts of the sync service Android was asked for since the last call. */
    private int syncStarts() {
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && SATelephonyChangedService.class.getName().equals(
                    intent.getComponent().getClassName())) {
                assertTrue(intent.getBooleanExtra("no_delay", false));
                count++;
            }
        }
        return count;
    }

    @Test
    public void dataChangesWithinThreeSecondsStartOneSync() throws Exception {
        syncStarts();
        Intent changed = new Intent("com.samsung.accessory.saproviders.samessage.DATA_CHANGED");
        app.sendBroadcast(changed);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        app.sendBroadcast(changed);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, syncStarts());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, syncStarts());
    }

    @Test
    public void theWatchSendsAnSmsAndHearsItWasSent() throws Exception {
        connectWatch();
        send("{\"recipients\":\"" + NUMBER + "\",\"body\":\"On my way\",\"msgid\":7,\"sendId\":41,"
                + "\"action\":\"send_message\"}");
        assertEquals(41, await("notification_ack_status").getLong("sendId"));

        ShadowSmsManager.TextMultipartParams sms = awaitSentSms();
        assertEquals(NUMBER, sms.getDestinationAddress());
        assertEquals("On my way", TextUtils.join("", sms.getParts()));
        // The radio's part: the last part was sent.
        sms.getSentIntents().get(sms.getSentIntents().size() - 1).send(app, Activity.RESULT_OK, null);

        JSONObject result = await("respond_message_status");
        assertEquals(7, result.getInt("id"));
        assertEquals(2, result.getInt("status"));
        assertEquals("On my way", result.getString("body"));

        // The radio fails the next one: the watch hears it failed.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        send("{\"recipients\":\"" + NUMBER + "\",\"body\":\"Late\",\"msgid\":8,\"sendId\":43,"
                + "\"action\":\"send_message\"}");
        sms = awaitSentSms();
        sms.getSentIntents().get(sms.getSentIntents().size() - 1).send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        result = await("respond_message_status");
        assertEquals(8, result.getInt("id"));
        assertEquals(5, result.getInt("status"));
    }

    @Test
    public void theWatchMarksAnSmsRead() throws Exception {
        long id = telephony.insertSms(NUMBER, "Lunch?", 1, 0);
        connectWatch();
        send("{\"count\":1,\"updatedList\":[{\"application\":\"sms\",\"itemId\":[" + id + "]}],"
                + "\"action\":\"NotificationUpdatedListMessageRequest\"}");
        ShadowLooper.idleMainLooper();

        try (Cursor sms = telephony.sms(id)) {
            assertEquals(1, sms.getInt(sms.getColumnIndexOrThrow("read")));
        }
    }

    private static String storeRequest(int gearMsgId, String body) {
        return "{\"sendId\":5,\"msgType\":\"sms\",\"list\":[{\"msgId\":" + gearMsgId + ",\"body\":\"" + body
                + "\",\"phoneNumber\":[{\"number\":\"" + NUMBER + "\",\"type\":\"number\"}]}],"
                + "\"action\":\"StoreGearItemMessage\"}";
    }

    @Test
    public void aMessageWrittenOnTheWatchIsStoredOnThePhone() throws Exception {
        connectWatch();
        send(storeRequest(9, "Written on the wrist"));

        JSONObject result = await("respond_store_message_status").getJSONArray("list").getJSONObject(0);
        assertEquals(9, result.getLong("msgId"));
        try (Cursor sms = telephony.sms(result.getLong("itemId"))) {
            assertEquals("Written on the wrist", sms.getString(sms.getColumnIndexOrThrow("body")));
            assertEquals(NUMBER, sms.getString(sms.getColumnIndexOrThrow("address")));
        }
    }

    /** The retry alarm of the phone's store result, or null. */
    private ShadowAlarmManager.ScheduledAlarm storeResultRetry() {
        ShadowAlarmManager.ScheduledAlarm retry = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if ("respond_store_message_status".equals(
                    shadowOf(alarm.operation).getSavedIntent().getStringExtra("item_action"))) {
                retry = alarm;
            }
        }
        return retry;
    }

    @Test
    public void aResultTheWatchDidNotAcknowledgeIsSentAgainWhenTheRetryAlarmFires() throws Exception {
        connectWatch();
        send(storeRequest(3, "Retry me"));
        JSONObject first = await("respond_store_message_status");

        ShadowAlarmManager.ScheduledAlarm retry = storeResultRetry();
        assertNotNull(retry);
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(retry);

        JSONObject again = await("respond_store_message_status");
        assertEquals(first.getLong("sendId"), again.getLong("sendId"));
        assertEquals(first.getJSONArray("list").toString(), again.getJSONArray("list").toString());
    }

    @Test
    public void aResultTheWatchAcknowledgesIsNotRetried() throws Exception {
        connectWatch();
        send(storeRequest(4, "Got it"));
        long sendId = await("respond_store_message_status").getLong("sendId");
        assertNotNull(storeResultRetry());

        send("{\"sendId\":" + sendId + ",\"type\":\"respond_store_message_status\","
                + "\"action\":\"notification_ack_status\"}");
        ShadowLooper.idleMainLooper();
        assertNull(storeResultRetry());
    }

    @Test
    public void anMmsPartTheWatchAsksForIsSentToIt() throws Exception {
        File image = new File(app.getFilesDir(), "part_1.jpg");
        Files.write(image.toPath(), new byte[] {1, 2, 3, 4});
        ContentValues part = new ContentValues();
        part.put("mid", 12);
        part.put("ct", "image/jpeg");
        part.put("cl", "beach.jpg");
        part.put("_data", image.getPath());
        app.getContentResolver().insert(Uri.parse("content://mms/part"), part);
        connectWatch();

        send("{\"msgId\":12,\"path\":\"" + image.getPath() + "\",\"name\":\"beach.jpg\","
                + "\"action\":\"notification_file_transfer_req\"}");
        File received = watch.file("beach.jpg");
        for (int i = 0; i < 200 && !received.exists(); i++) {
            ShadowLooper.idleMainLooper();
            runStartedServices();
            Thread.sleep(50);
        }
        assertTrue(received.exists());
        assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(received.toPath()));
    }

    private File onWatchSoon(String name) throws Exception {
        File received = watch.file(name);
        for (int i = 0; i < 200 && !received.exists(); i++) {
            ShadowLooper.idleMainLooper();
            runStartedServices();
            Thread.sleep(50);
        }
        return received;
    }

    @Test
    public void twoPartsTheWatchAsksForOneRightAfterTheOtherAreBothSent() throws Exception {
        connectWatch();
        for (String name : new String[] {"first.jpg", "second.jpg"}) {
            File image = new File(app.getFilesDir(), name);
            Files.write(image.toPath(), name.getBytes(StandardCharsets.UTF_8));
            ContentValues part = new ContentValues();
            part.put("mid", 13);
            part.put("_data", image.getPath());
            app.getContentResolver().insert(Uri.parse("content://mms/part"), part);
            send("{\"msgId\":13,\"path\":\"" + image.getPath() + "\",\"name\":\"" + name + "\","
                    + "\"action\":\"notification_file_transfer_req\"}");
        }
        assertTrue(onWatchSoon("first.jpg").exists());
        assertTrue(onWatchSoon("second.jpg").exists());
    }

    @Test
    public void aFileStillPendingWhenAndroidRestartsTheTransferServiceIsSentThen() throws Exception {
        connectWatch();
        File pending = new File(app.getFilesDir(), "pending.jpg");
        Files.write(pending.toPath(), new byte[] {5, 6});
        // What the service's earlier run left unsent, then Android's restart of the sticky service.
        app.getSharedPreferences("files_list", 0).edit().putString("1", pending.getPath()).commit();
        ServiceController<SAFTService> service = Robolectric.buildService(SAFTService.class).create();
        services.put(SAFTService.class, service);
        service.get().onStartCommand(null, 0, ++startId);

        assertArrayEquals(new byte[] {5, 6}, Files.readAllBytes(onWatchSoon("pending.jpg").toPath()));
    }

    @Test
    public void withFreeMessagesSignedUpTheWatchsMessageGoesToTheFreeMessageService() throws Exception {
        Robolectric.setupContentProvider(EasySignUpProvider.class, "com.samsung.android.coreapps.easysignup.public");
        shadowOf(app.getSystemService(TelephonyManager.class)).setDataEnabled(true);
        connectWatch();
        send("{\"recipients\":\"" + NUMBER + "\",\"body\":\"Free\",\"msgid\":8,\"sendId\":42,"
                + "\"action\":\"send_message\"}");
        ShadowLooper.idleMainLooper();

        Intent request;
        while ((request = shadowOf(app).getNextStartedService()) != null
                && !"com.samsung.android.coreapps.chat.intent.ACTION_REQUEST_UID".equals(request.getAction())) {
            continue;
        }
        assertNotNull(request);
        assertEquals("com.samsung.android.coreapps", request.getComponent().getPackageName());
        assertEquals(NUMBER, request.getStringArrayListExtra("extra_phone_number").get(0));
    }

    @Test
    public void twoMessagesSentBeforeTheFreeMessageServiceAnswersEachGoOnTheirOwnAnswer() throws Exception {
        Robolectric.setupContentProvider(EasySignUpProvider.class, "com.samsung.android.coreapps.easysignup.public");
        shadowOf(app.getSystemService(TelephonyManager.class)).setDataEnabled(true);
        connectWatch();
        String[] bodies = {"First", "Second"};
        for (int i = 0; i < bodies.length; i++) {
            send("{\"recipients\":\"" + NUMBER + "\",\"body\":\"" + bodies[i] + "\",\"msgid\":" + (20 + i)
                    + ",\"sendId\":" + (60 + i) + ",\"action\":\"send_message\"}");
        }
        ShadowLooper.idleMainLooper();
        List<Intent> requests = new ArrayList<>();
        Intent request;
        while ((request = shadowOf(app).getNextStartedService()) != null) {
            if ("com.samsung.android.coreapps.chat.intent.ACTION_REQUEST_UID".equals(request.getAction())) {
                requests.add(request);
            }
        }
        assertEquals(2, requests.size());

        // The free-message service answers each request: the recipient has no free messages, so it goes as an SMS.
        for (int i = 0; i < bodies.length; i++) {
            Message answer = Message.obtain(null, SASapServiceManager.TOKEN_REQ_DUID,
                    SASapServiceManager.RESULT_CODE_NO_DATA, 0);
            answer.getData().putLong("extra_req_id", requests.get(i).getLongExtra("extra_req_id", 0));
            ((Messenger) requests.get(i).getParcelableExtra("extra_client_callback")).send(answer);
            ShadowSmsManager.TextMultipartParams sms = awaitSentSms();
            assertEquals(bodies[i], TextUtils.join("", sms.getParts()));
            shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
            sms.getSentIntents().get(sms.getSentIntents().size() - 1).send(app, Activity.RESULT_OK, null);
        }
    }

    @Test
    public void aChatSentAfterTheFreeMessageSenderUnboundBindsItsServiceAgain() throws Exception {
        Robolectric.setupContentProvider(EasySignUpProvider.class, "com.samsung.android.coreapps.easysignup.public");
        shadowOf(app.getSystemService(TelephonyManager.class)).setDataEnabled(true);
        // The messaging app's background sender as Android resolves and binds it; while unbound it sends nothing.
        List<String> sent = new ArrayList<>();
        bindFreeMessageSender(new FreeMessageSender() {
            @Override
            public void sendMessage(int appId, int msgId, Intent intent) {
                if (shadowOf(app).getBoundServiceConnections().contains(
                        ReflectionHelpers.getField(SAFreeMessageSender.getInstance(), "mServiceConn"))) {
                    sent.add(intent.getStringExtra("message"));
                }
            }
        });
        connectWatch();
        String[] bodies = {"First", "Second"};
        for (int i = 0; i < bodies.length; i++) {
            sendChatToAFreeMessageRecipient(bodies[i], 30 + i, 70 + i, sent);
            SAFreeMessageSender.getInstance().doUnbindService();
        }
        assertEquals(Arrays.asList(bodies), sent);
    }

    @Test
    public void eachChatsStatusNamesItsOwnMessageWhenTheNextChatWentBeforeTheAnswer() throws Exception {
        Robolectric.setupContentProvider(EasySignUpProvider.class, "com.samsung.android.coreapps.easysignup.public");
        shadowOf(app.getSystemService(TelephonyManager.class)).setDataEnabled(true);
        // The messaging app's background sender, which answers only when the test says so.
        List<Integer> sent = new ArrayList<>();
        IFreeRemoteCallback[] callback = new IFreeRemoteCallback[1];
        bindFreeMessageSender(new FreeMessageSender() {
            @Override
            public void registerCallback(IFreeRemoteCallback remote) {
                callback[0] = remote;
            }

            @Override
            public void sendMessage(int appId, int msgId, Intent intent) {
                sent.add(msgId);
            }
        });
        connectWatch();
        String[] bodies = {"First", "Second"};
        for (int i = 0; i < bodies.length; i++) {
            sendChatToAFreeMessageRecipient(bodies[i], 40 + i, 80 + i, sent);
        }
        assertEquals(2, sent.size());

        // Both chats went before the service answered; each answer reaches the watch with its own message.
        for (int i = 0; i < bodies.length; i++) {
            callback[0].onResponse(SAFreeMessageSender.REQUEST_APP_ID, sent.get(i), 2);
            JSONObject result = await("respond_message_status");
            assertEquals(40 + i, result.getInt("id"));
            assertEquals(bodies[i], result.getString("body"));
        }
    }

    /** The messaging app's background sender: it listens for nothing, and a test says what it sends. */
    private abstract static class FreeMessageSender extends IFreeMessageBackgroundSender.Stub {
        @Override
        public void startListening() {
        }

        @Override
        public void stopListening() {
        }

        @Override
        public void registerCallback(IFreeRemoteCallback callback) {
        }

        @Override
        public void unregisterCallback(IFreeRemoteCallback callback) {
        }
    }

    /** Android resolves and binds the messaging app's background sender to the given service. */
    private void bindFreeMessageSender(IFreeMessageBackgroundSender.Stub service) {
        ComponentName sender = new ComponentName("com.android.mms", "com.android.mms.FreeMessageBackgroundSender");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(sender);
        shadowOf(app.getPackageManager()).addIntentFilterForService(sender,
                new IntentFilter("com.android.mms.freemessage.IFreeMessageBackgroundSender"));
        shadowOf(app).setComponentNameAndServiceForBindService(sender, service);
    }

    /** The watch sends a message and the free-message check finds the recipient, so it goes as a chat. */
    private void sendChatToAFreeMessageRecipient(String body, int msgid, int sendId, List<?> sent) throws Exception {
        int before = sent.size();
        send("{\"recipients\":\"" + NUMBER + "\",\"body\":\"" + body + "\",\"msgid\":" + msgid
                + ",\"sendId\":" + sendId + ",\"action\":\"send_message\"}");
        ShadowLooper.idleMainLooper();
        Intent request;
        while ((request = shadowOf(app).getNextStartedService()) != null
                && !"com.samsung.android.coreapps.chat.intent.ACTION_REQUEST_UID".equals(request.getAction())) {
            continue;
        }
        Message answer = Message.obtain(null, SASapServiceManager.TOKEN_REQ_DUID,
                SASapServiceManager.RESULT_CODE_SUCCESS, 0);
        answer.getData().putLong("extra_req_id", request.getLongExtra("extra_req_id", 0));
        answer.getData().putStringArrayList(SASapServiceManager.EXTRA_RECIPIENTS,
                new ArrayList<>(Arrays.asList(NUMBER)));
        ((Messenger) request.getParcelableExtra("extra_client_callback")).send(answer);
        for (int wait = 0; wait < 200 && sent.size() == before; wait++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
