package com.samsung.accessory.saproviders.saemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.accessory.saproviders.R;
import com.samsung.accessory.saproviders.saemail.setting.SAEmailAccountInfoXml;
import com.samsung.accessory.saproviders.saemail.setting.activity.SAEmailSettingActivity;
import com.samsung.accessory.saproviders.saemail.setting.activity.SAEmailSettingSignatureActvity;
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
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

/**
 * The email agent (profile /email, channels 100 and 101), the test playing the watch and the phone's mail app:
 * the app's provider holds the test's accounts and mails, and the test sends and reads the app's broadcasts.
 * The email classes read the manufacturer once, when they load (SAEmailConfig.isSamsungDevice), as a phone's
 * process does when it starts. So these tests get a class loader of their own (instrumentedPackages makes a
 * Robolectric sandbox of its own) and a lazily made Application, and set the manufacturer before either loads.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(instrumentedPackages = "com.samsung.accessory.saproviders.saemail")
public class SAEmailJobsTest {
    static final String MAIL_APP_PERMISSION = "com.samsung.android.email.permission.ACCESS_PROVIDER";
    /** A phone's javax.xml makes Android's DOM, which finds an element by its "id" attribute (as the account XML needs). */
    static final String ANDROID_DOM = "org.apache.harmony.xml.parsers.DocumentBuilderFactoryImpl";
    private Application app;
    private Watch watch;
    private Watch.Link link;

    /** The mail app's provider, with the columns the email agent and its settings read. */
    public static class MailProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE account (_id INTEGER PRIMARY KEY, displayName TEXT, emailAddress TEXT,"
                    + " hostAuthKeyRecv INTEGER, flags INTEGER DEFAULT 0, ringtoneUri TEXT, newMessageCount INTEGER)");
            db.execSQL("CREATE TABLE hostauth (_id INTEGER PRIMARY KEY, protocol TEXT, accountKey INTEGER)");
            db.execSQL("CREATE TABLE policies (_id INTEGER PRIMARY KEY, account_id INTEGER, name TEXT, value TEXT)");
            db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY, subject TEXT, toList TEXT, fromList TEXT,"
                    + " snippet TEXT, timeStamp INTEGER, ccList TEXT, messageType INTEGER DEFAULT 0, flagRead INTEGER"
                    + " DEFAULT 0, flagStatus INTEGER DEFAULT 0, flagFavorite INTEGER DEFAULT 0, IRMLicenseFlag INTEGER"
                    + " DEFAULT 0, flags INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE body (_id INTEGER PRIMARY KEY, messageKey INTEGER, textContent TEXT, htmlContent TEXT)");
            db.execSQL("CREATE TABLE attachment (_id INTEGER PRIMARY KEY, fileName TEXT, mimeType TEXT, size INTEGER,"
                    + " contentId TEXT, contentUri TEXT, messageKey INTEGER, isInline INTEGER DEFAULT 0)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert(uri.getPathSegments().get(0), null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            if (uri.getPathSegments().size() > 1) {
                selection = "_id=" + ContentUris.parseId(uri);
            }
            return db.update(uri.getPathSegments().get(0), values, selection, args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(uri.getPathSegments().get(0), selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void setUp() {
        ShadowBuild.setManufacturer("samsung");
        System.setProperty("javax.xml.parsers.DocumentBuilderFactory", ANDROID_DOM);
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MailProvider.class, "com.samsung.android.email.provider");
        watch = Watch.attach(app, "AA:BB:CC:DD:EE:FF", "Gear Fit2");
        link = watch.connect("/email");
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        System.clearProperty("javax.xml.parsers.DocumentBuilderFactory");
        watch.detach();
        // The app's onTerminate (SAProvidersApp.terminate) releases the email agent, as it releases it on a phone.
    }

    static void insert(Context context, String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        context.getContentResolver().insert(Uri.parse("content://com.samsung.android.email.provider/" + table), values);
    }

    /** Waits for what the agent does on its own threads, running the main looper meanwhile. */
    static <T> T await(Supplier<T> what) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            T result = what.get();
            if (result != null) {
                return result;
            }
            Thread.sleep(10);
        }
        fail("nothing came");
        return null;
    }

    /** The next message the agent sent the watch on channel 100 that is no ack. */
    static JSONObject read(Watch.Link link) throws Exception {
        while (true) {
            JSONObject message = new JSONObject(new String(await(() -> link.read(100)), StandardCharsets.UTF_8));
            if (!"email-ack".equals(message.getString("msgId"))) {
                return message;
            }
        }
    }

    private Intent broadcast(String action) throws InterruptedException {
        return await(() -> Shadows.shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> action.equals(intent.getAction())).findFirst().orElse(null));
    }

    @Test
    public void moreoverRequestReturnsTheBody() throws Exception {
        insert(app, "body", "messageKey", 7, "textContent", "Lunch at noon?",
                "htmlContent", "<p>Lunch at <b>noon</b>?</p>");

        link.send(100, ("{\"msgId\":\"email-moreover-req\",\"seqId\":3,\"param\":{\"original-msg-id\":7,"
                + "\"account-id\":\"1\",\"last-index\":500,\"start-index\":-1,\"imageCids\":[]}}")
                .getBytes(StandardCharsets.UTF_8));

        JSONObject answer = read(link);
        assertEquals("email-moreover-req", answer.getString("msgId"));
        assertEquals(7, answer.getJSONObject("param").getLong("original-msg-id"));
        assertEquals("Lunch at noon?<tag:thisisover-1>", answer.getJSONObject("param").getString("more-message"));
    }

    @Test
    public void moreoverCutsTheBodyAtTheLastIndexAndSendsItsInlineImages() throws Exception {
        File map = new File(app.getCacheDir(), "map.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", map);
        insert(app, "body", "messageKey", 7, "htmlContent", "<p>Lunch at noon?</p><img src=\"cid:map1\">");
        insert(app, "attachment", "fileName", "map.png", "mimeType", "image/png", "size", map.length(),
                "contentId", "map1", "contentUri", Uri.fromFile(map), "messageKey", 7, "isInline", 1);

        link.send(100, ("{\"msgId\":\"email-moreover-req\",\"seqId\":3,\"param\":{\"original-msg-id\":7,"
                + "\"account-id\":\"1\",\"last-index\":5,\"start-index\":-1,\"imageCids\":[]}}")
                .getBytes(StandardCharsets.UTF_8));

        JSONObject param = read(link).getJSONObject("param");
        assertEquals("Lunch<tag:thisisover5>", param.getString("more-message"));
        JSONObject image = param.getJSONArray("ImageData").getJSONObject(0);
        assertEquals("map1", image.getString("cid"));
        assertEquals("map.png", image.getString("name"));
        assertEquals(Base64.encodeToString(Files.readAllBytes(map.toPath()), Base64.NO_WRAP), image.getString("data"));
    }

    @Test
    public void replyRequestAsksTheMailAppToSendTheTextAndItsResultReachesTheWatch() throws Exception {
        String request = "{\"msgId\":\"email-reply-req\",\"seqId\":4,\"param\":{\"originalMsgId\":7,"
                + "\"text\":\"On my way\"}}";
        link.send(100, request.getBytes(StandardCharsets.UTF_8));

        Intent reply = broadcast("com.samsung.android.email.intent.action.REPLY_BACKGROUND");
        assertEquals(request, reply.getStringExtra("data"));
        assertEquals(app.getString(R.string.default_sign), reply.getStringExtra("signature"));

        app.sendBroadcast(new Intent("com.samsung.android.email.intent.action.REPLY_BACKGROUND_SENT")
                .putExtra("account-id", "me@home.example").putExtra("originalMsgId", 7L), MAIL_APP_PERMISSION);
        JSONObject sent = read(link);
        assertEquals("email-reply-res", sent.getString("msgId"));
        assertEquals("me@home.example", sent.getJSONObject("param").getString("account_address"));
        assertEquals(7, sent.getJSONObject("param").getLong("original_msg_id"));
    }

    /** After its init request the watch gets the mails' states (read, flagged, deleted) over Bluetooth. */
    @Test
    public void initRequestIsFollowedByTheMailStates() throws Exception {
        link.send(100, "{\"msgId\":\"email-init-req\",\"seqId\":1,\"param\":{\"ack-support\":false}}"
                .getBytes(StandardCharsets.UTF_8));

        JSONObject message = read(link);
        while (!"email-mail-state-ind".equals(message.getString("msgId"))) {
            message = read(link);
        }
        assertTrue(message.getJSONObject("param").has("deleteItems"));
    }

    @Test
    public void showOnDeviceOpensTheMailInTheMailApp() throws Exception {
        link.send(100, "{\"msgId\":\"email-showondevice-ind\",\"param\":{\"originalMsgId\":7}}"
                .getBytes(StandardCharsets.UTF_8));

        Intent shown = await(() -> Shadows.shadowOf(app).getNextStartedActivity());
        assertEquals(new ComponentName("com.samsung.android.email.provider",
                "com.samsung.android.email.ui.activity.MessageListXL"), shown.getComponent());
        assertEquals(7L, shown.getLongExtra("MESSAGE_ID", -1));
    }

    @Test
    public void changedCorporatePolicyReachesTheWatch() throws Exception {
        insert(app, "account", "_id", 3, "displayName", "Work", "emailAddress", "me@work.example",
                "hostAuthKeyRecv", 30);
        insert(app, "hostauth", "_id", 30, "protocol", "eas", "accountKey", 3);
        insert(app, "policies", "account_id", 3, "name", "PasswordMode", "value", 1);

        JSONObject policy = read(link);
        assertEquals("email-itpolicy-ind", policy.getString("msgId"));
        JSONObject account = policy.getJSONArray("param").getJSONObject(0);
        assertEquals(3, account.getInt("accountId"));
        assertEquals(1, account.getJSONObject("policySet").getInt("PasswordMode"));
    }

    @Test
    public void settingsListTheAccountsAndUntickingOneStopsItsNotifications() throws Exception {
        insert(app, "account", "_id", 1, "displayName", "Home", "emailAddress", "me@home.example");
        insert(app, "account", "_id", 2, "displayName", "Work", "emailAddress", "me@work.example");

        SAEmailSettingActivity activity = Robolectric.buildActivity(SAEmailSettingActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.account_settings_list);
        await(() -> list.getAdapter());
        ShadowLooper.idleMainLooper();
        assertEquals("Home", ((TextView) list.getChildAt(0).findViewById(R.id.account_address)).getText().toString());
        assertEquals("Work", ((TextView) list.getChildAt(1).findViewById(R.id.account_address)).getText().toString());
        Switch home = list.getChildAt(0).findViewById(R.id.check_box);
        assertTrue(home.isChecked());

        list.getChildAt(0).performClick();

        assertFalse(home.isChecked());
        assertFalse(SAEmailAccountInfoXml.isXmlAccountChecked(1, app));
        assertTrue(SAEmailAccountInfoXml.isXmlAccountChecked(2, app));
    }

    @Test
    public void aSignatureStopsAt160CharactersWithANotice() {
        SAEmailSettingSignatureActvity activity =
                Robolectric.buildActivity(SAEmailSettingSignatureActvity.class).setup().get();
        EditText signature = activity.findViewById(R.id.signature_editText);

        signature.setText(new String(new char[160]).replace('\0', 'a'));
        signature.append("b");

        assertEquals(160, signature.getText().length());
        assertEquals(activity.getString(R.string.max_char_reached_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPasteThatGoesPast160CharactersKeepsTheFirstCharactersThatFit() {
        SAEmailSettingSignatureActvity activity =
                Robolectric.buildActivity(SAEmailSettingSignatureActvity.class).setup().get();
        EditText signature = activity.findViewById(R.id.signature_editText);
        String paste = "0123456789abcdefghij".repeat(9).substring(0, 170);

        signature.getText().replace(0, 0, paste);
        assertEquals(paste.substring(0, 160), signature.getText().toString());

        String typed = "t".repeat(150);
        signature.setText(typed);
        signature.getText().insert(150, paste.substring(0, 20));
        assertEquals(typed + paste.substring(0, 10), signature.getText().toString());
    }

    /** A signature stored longer than 160 characters (the limit guards only what is typed) takes no more. */
    @Test
    public void typingIntoAStoredSignatureOver160CharactersAddsNothing() {
        String stored = "s".repeat(170);
        SAEmailSettingSignatureActvity activity = Robolectric.buildActivity(SAEmailSettingSignatureActvity.class,
                new Intent().putExtra("signature", stored)).setup().get();
        EditText signature = activity.findViewById(R.id.signature_editText);

        signature.append("b");
        assertEquals(stored, signature.getText().toString());
    }

    @Test
    public void aSignatureTypedInTheSettingsIsSavedAndSentWithTheNextReply() throws Exception {
        PackageInfo mailApp = new PackageInfo();
        mailApp.packageName = "com.samsung.android.email.provider";
        mailApp.versionCode = 4420001; // a mail app that replies for the watch
        Shadows.shadowOf(app.getPackageManager()).installPackage(mailApp);
        insert(app, "account", "_id", 1, "displayName", "Home", "emailAddress", "me@home.example");
        SAEmailSettingActivity settings = Robolectric.buildActivity(SAEmailSettingActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.account_settings_list);
        await(() -> list.getAdapter());
        ShadowLooper.idleMainLooper();
        list.getChildAt(2).findViewById(R.id.account_settings_setting_signature_layout).performClick();

        Intent edit = Shadows.shadowOf(settings).getNextStartedActivity();
        SAEmailSettingSignatureActvity signature = Robolectric.buildActivity(SAEmailSettingSignatureActvity.class, edit)
                .setup().get();
        ((EditText) signature.findViewById(R.id.signature_editText)).setText("Sent from my wrist");
        signature.getActionBar().getCustomView().findViewById(R.id.menu_done).performClick();

        link.send(100, "{\"msgId\":\"email-reply-req\",\"seqId\":4,\"param\":{\"originalMsgId\":7,\"text\":\"Yes\"}}"
                .getBytes(StandardCharsets.UTF_8));
        assertEquals("Sent from my wrist",
                broadcast("com.samsung.android.email.intent.action.REPLY_BACKGROUND").getStringExtra("signature"));
    }
}
