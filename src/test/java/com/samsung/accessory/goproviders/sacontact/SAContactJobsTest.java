package com.samsung.accessory.goproviders.sacontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.samsung.accessory.goproviders.TestContactsProvider;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Constants;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.setupwizard.SetupWizardBatteryOptimizingActivity;
import com.samsung.android.gearfit2plugin.activity.setupwizard.SetupWizardMoveGearContactsActivity;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.service.HostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The contacts agent (profile /contacts, channel 109) with contacts and call log providers that hold
 * the test's contacts and calls. Lists come as files the watch gets, or on the connection.
 */
@RunWith(RobolectricTestRunner.class)
public class SAContactJobsTest {
    private static final int CHANNEL = 109;
    private static final String ICHOSTMANAGER = "com.samsung.android.hostmanager.service.ICHostManager";
    private final Application app = RuntimeEnvironment.getApplication();
    private TestContactsProvider contacts;
    private Watch watch;

    @Before
    public void setUp() {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
        contacts = Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(TestContactsProvider.class, CallLog.AUTHORITY);
        contacts.addContact("Alice", "5551234", false);
        contacts.addContact("Bob", "5556789", true);
        watch = Watch.attach(app, "AA:BB:CC:DD:EE:FF", "Gear Fit2");
        // The host manager service the agent binds, as Android would hand it over.
        Intent bind = new Intent(ICHOSTMANAGER).setPackage(app.getPackageName());
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, HostManager.class),
                Robolectric.buildService(HostManager.class, bind).create().get().onBind(bind));
    }

    @After
    public void tearDown() {
        watch.detach();
        // The next test is a new app process: no contacts diff of this one.
        ReflectionHelpers.setStaticField(CheckNeedToSync.class, "mInstance", null);
        CheckNeedToSync.isDisabled = false;
        SAAgentV2.requestAgent(app, SAContactB2ContactProviderImpl.class.getName(), new SAAgentV2.RequestAgentCallback() {
            @Override
            public void onAgentAvailable(SAAgentV2 agent) {
                agent.releaseAgent();
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    private static void send(Watch.Link link, String message) {
        link.send(CHANNEL, message.getBytes(StandardCharsets.UTF_8));
    }

    /** The first message, from the agent's threads too, that starts with prefix. */
    private static byte[] awaitMessage(Watch.Link link, String prefix) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
            for (byte[] message = link.read(CHANNEL); message != null; message = link.read(CHANNEL)) {
                if (new String(message, StandardCharsets.UTF_8).startsWith(prefix)) {
                    return message;
                }
            }
        }
        fail("no message " + prefix);
        return null;
    }

    /** The content of the first file the watch got whose name starts with prefix. */
    private byte[] awaitFile(String prefix) throws Exception {
        File folder = watch.file("any").getParentFile();
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
            File[] files = folder.listFiles((dir, name) -> name.startsWith(prefix));
            if (files != null && files.length > 0) {
                return Files.readAllBytes(files[0].toPath());
            }
        }
        fail("no file " + prefix);
        return null;
    }

    private void addCall(String number, String name, long date) {
        ContentValues call = new ContentValues();
        call.put("number", number);
        call.put("name", name);
        call.put("date", date);
        call.put("duration", 42);
        call.put("type", CallLog.Calls.INCOMING_TYPE);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
    }

    @Test
    public void contactsFetchAfterTheKeyRequestComesEncryptedWithThatKey() throws Exception {
        Watch.Link link = watch.connect("/contacts");
        send(link, "Request_Encryption_Key");
        byte[] keyMessage = awaitMessage(link, "key :");
        byte[] key = Arrays.copyOfRange(keyMessage, 5, keyMessage.length);

        send(link, "{\"msgId\":\"contacts-fetch-req\"}");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        byte[] file = Base64.getMimeDecoder().decode(awaitFile("SAContactFile"));
        JSONObject answer = new JSONObject(new String(cipher.doFinal(file), StandardCharsets.UTF_8));
        assertEquals("contacts-fetch-rsp", answer.getString("msgId"));
        JSONArray list = answer.getJSONArray("contacts");
        assertEquals(2, list.length());
        assertEquals("Alice", list.getJSONObject(0).getString("display_name"));
        assertEquals("5551234", list.getJSONObject(0).getJSONArray("number").getString(0));
        assertEquals("Bob", list.getJSONObject(1).getString("display_name"));
    }

    @Test
    public void initialLogSyncSendsTheCallLog() throws Exception {
        addCall("5551234", "Alice", System.currentTimeMillis() - 60000);
        Watch.Link link = watch.connect("/contacts");

        send(link, "Initial_Sync_Logs");

        awaitMessage(link, "Response_Initial_Sync_Logs");
        JSONArray rows = new JSONObject(new String(awaitFile("SALogsJSONFile"), StandardCharsets.UTF_8))
                .getJSONObject("insert").getJSONArray("rows");
        assertEquals(1, rows.length());
        assertEquals("5551234", rows.getJSONObject(0).getString("number"));
        assertEquals("Alice", rows.getJSONObject(0).getString("name"));
        assertEquals(String.valueOf(CallLog.Calls.INCOMING_TYPE), rows.getJSONObject(0).getString("type"));
    }

    @Test
    public void emergencySyncSendsTheEmergencyContacts() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        contacts.addEmergencyContact("Mom", "5550001", 2);
        contacts.addEmergencyContact("Not one", "5550002", 0);
        Watch.Link link = watch.connect("/contacts");

        send(link, "Request_Sync_Emergency_Contact");

        awaitMessage(link, "Response_Sync_Emergency_Contact");
        JSONArray list = new JSONObject(new String(awaitFile("SAEmergencyJSONFile"), StandardCharsets.UTF_8))
                .getJSONArray("emergency_contact_list");
        assertEquals(1, list.length());
        assertEquals("Mom", list.getJSONObject(0).getString("display_name"));
        assertEquals("5550001", list.getJSONObject(0).getString("number"));
    }

    @Test
    public void emergencySyncIsOnlyForASamsungPhone() throws Exception {
        Watch.Link link = watch.connect("/contacts");

        send(link, "Request_Sync_Emergency_Contact");
        send(link, "{\"msgId\":\"smart-search-req\",\"keyword\":\"Ali\"}");

        String message;
        do {
            message = new String(awaitMessage(link, ""), StandardCharsets.UTF_8);
            assertFalse(message.startsWith("Response_Sync_Emergency_Contact"));
        } while (!message.startsWith("{\"msgId\":\"smart-search-rsp\""));
    }

    @Test
    public void favouritesFetchSendsOnlyTheStarredContacts() throws Exception {
        Watch.Link link = watch.connect("/contacts");

        send(link, "{\"msgId\":\"favorites-fetch-req\"}");

        JSONArray list = new JSONObject(new String(awaitMessage(link, "{\"msgId\":\"favorites-fetch-rsp\""),
                StandardCharsets.UTF_8)).getJSONArray("contacts");
        assertEquals(1, list.length());
        assertEquals("Bob", list.getJSONObject(0).getString("display_name"));
    }

    @Test
    public void dialerSearchAnswersWithTheMatches() throws Exception {
        Watch.Link link = watch.connect("/contacts");

        send(link, "{\"msgId\":\"smart-search-req\",\"keyword\":\"Ali\"}");

        JSONObject answer = new JSONObject(new String(awaitMessage(link, "{\"msgId\":\"smart-search-rsp\""),
                StandardCharsets.UTF_8));
        JSONArray list = answer.getJSONArray("contacts");
        assertEquals(1, list.length());
        assertEquals("Alice", list.getJSONObject(0).getString("display_name"));
    }

    @Test
    public void createContactRequestOpensTheContactEditorWithTheNumber() throws Exception {
        Watch.Link link = watch.connect("/contacts");

        send(link, "{\"msgId\":\"contacts-createcontact-req\",\"requestId\":\"7\",\"number\":\"5559999\"}");

        JSONObject answer = new JSONObject(new String(awaitMessage(link, "{\"msgId\":\"contacts-createcontact-rsp\""),
                StandardCharsets.UTF_8));
        assertEquals("7", answer.getString("requestId"));
        assertEquals("success", answer.getString("result"));
        Intent editor = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(editor);
        assertEquals(Intent.ACTION_INSERT, editor.getAction());
        assertEquals("5559999", editor.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    /** Waits for a file the watch got whose name starts with prefix and which holds text. */
    private void awaitFileHolding(String prefix, String text) throws Exception {
        File folder = watch.file("any").getParentFile();
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            File[] files = folder.listFiles((dir, name) -> name.startsWith(prefix));
            for (File file : files == null ? new File[0] : files) {
                if (new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(text)) {
                    return;
                }
            }
        }
        fail("no file " + prefix + " holding " + text);
    }

    @Test
    public void aNewCallAndANewContactReachTheWatchOnceTheObserversStart() throws Exception {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_CALL_LOG);
        // A new app process: no observers of an earlier start.
        for (String observer : new String[]{"mLogsObserver", "mLogsObserverSec", "mContactsObserver", "mContactsEmergencyObserver"}) {
            ReflectionHelpers.setStaticField(HMApplication.class, observer, null);
        }
        Watch.Link link = watch.connect("/contacts");
        send(link, "Request_get_all_log_ids");
        awaitMessage(link, "Response_get_all_log_ids:");
        // What the setup wizard calls once the user has agreed.
        IUHostManager.getInstance().initObserver();

        addCall("5556789", "Bob", System.currentTimeMillis());
        awaitFileHolding("SALogsJSONFile", "5556789");
        // The first sync the contacts observer starts, then the contacts app adds a contact and the
        // provider tells its observers.
        awaitFileHolding("SAContactJSONFile", "Alice");
        contacts.addContact("Carol", "5550123", false);
        app.getContentResolver().notifyChange(ContactsContract.RawContacts.CONTENT_URI, null);
        awaitFileHolding("SAContactJSONFile", "Carol");
    }

    @Test
    public void theSetupPagesNextMovesTheWatchsOwnContactsToThePhoneThenOpensTheBatteryStep() throws Exception {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        Watch.Link link = watch.connect("/contacts");
        send(link, "Request_Initial_Sync_Contact");
        awaitMessage(link, "Response_Initial_Sync_Contact");
        SetupWizardMoveGearContactsActivity page = Robolectric.buildActivity(SetupWizardMoveGearContactsActivity.class,
                new Intent().putExtra("deviceId", "AA:BB:CC:DD:EE:FF").putExtra("number_of_contacts", 2)).setup().get();

        page.findViewById(R.id.next_button_items_layout).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitMessage(link, "{\"msgId\":\"contacts-getgearcontacts-req\"");
        send(link, "{\"msgId\":\"contacts-getgearcontacts-rsp\",\"rawContacts\":{\"raw_contact_list\":["
                + "{\"data_list\":[{\"data\":{\"first\":\"Dan\"}},{\"data\":{\"type\":2,\"number\":\"5550111\"}}]},"
                + "{\"data_list\":[{\"data\":{\"first\":\"Eve\"}},{\"data\":{\"type\":2,\"number\":\"5550222\"}}]}]}}");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Set<String> numbers = new HashSet<>();
        try (Cursor phones = app.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{"data1"}, null, null, null)) {
            while (phones.moveToNext()) {
                numbers.add(phones.getString(0));
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("5551234", "5556789", "5550111", "5550222")), numbers);
        Intent battery = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(SetupWizardBatteryOptimizingActivity.class.getName(), battery.getComponent().getClassName());
        assertEquals(2, battery.getIntExtra("number_of_contacts", 0));
    }

    @Test
    public void aWatchContactWithAnEmailStillMovesToThePhone() throws Exception {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        Watch.Link link = watch.connect("/contacts");
        send(link, "Request_Initial_Sync_Contact");
        awaitMessage(link, "Response_Initial_Sync_Contact");
        // What the setup page's next sends.
        app.sendBroadcast(new Intent(SAContactB2Constants.ACTION_START_MOVE_CONTACTS).setPackage(app.getPackageName()));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitMessage(link, "{\"msgId\":\"contacts-getgearcontacts-req\"");
        send(link, "{\"msgId\":\"contacts-getgearcontacts-rsp\",\"rawContacts\":{\"raw_contact_list\":[{\"data_list\":["
                + "{\"data\":{\"address\":\"dan@example.com\"}},{\"data\":{\"first\":\"Dan\"}},"
                + "{\"data\":{\"type\":2,\"number\":\"5550111\"}}]}]}}");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        try (Cursor phones = app.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{"data1"}, "data1 = ?", new String[]{"5550111"}, null)) {
            assertTrue(phones.moveToNext());
        }
    }

    @Test
    public void aContactTouchedWithoutAChangeNeedsNoSync() throws Exception {
        long synced = System.currentTimeMillis();
        CheckNeedToSync check = CheckNeedToSync.getInstance(app);
        check.startServiceIfNeeded(synced, 0);
        while (check.isInitiating) {
            Thread.sleep(10);
        }
        // A call to Bob: the phone counts it and his contact's update time moves on.
        ContentValues called = new ContentValues();
        called.put("times_contacted", 1);
        called.put("contact_last_updated_timestamp", synced + 1000);
        app.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, called, "display_name = ?", new String[]{"Bob"});

        assertFalse(check.startServiceIfNeeded(synced, 0));
    }
}
