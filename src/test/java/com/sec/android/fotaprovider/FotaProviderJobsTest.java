package com.sec.android.fotaprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.os.UserManager;
import android.preference.PreferenceFragment;
import android.view.MenuItem;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;
import com.samsung.android.sdk.accessory.Watch;
import com.sec.accessory.fotaprovider.socket.request.SocketActionResetDevice;
import com.sec.accessory.fotaprovider.socket.request.SocketActionSendDelta;
import com.sec.accessory.fotaprovider.socket.request.SocketConnect;
import com.sec.accessory.fotaprovider.socket.request.SocketError;
import com.sec.accessory.fotaprovider.socket.request.SocketReceiver;
import com.sec.accessory.fotaprovider.socket.request.SocketResult;
import com.sec.android.fotaagent.PollingReceiver;
import com.sec.android.fotaagent.push.FcmPushListenerService;
import com.sec.android.fotaprovider.appstate.FotaProviderState;
import com.sec.android.fotaprovider.deviceinfo.ConsumerInfo;
import com.sec.android.fotaprovider.ui.FotaProviderAdminActivity;
import com.sec.android.fotaprovider.ui.SocketTestActivity;
import com.welveza.db.file.XDB;
import com.welveza.db.file.XDBPollingAdp;
import com.welveza.db.file.XDBRegister;
import com.welveza.interfaces.XDMDialogInterface;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The watch firmware update's jobs, from the app's start, with the accessory stand-in's Watch playing the watch
 * on the FOTA profile (channel 125).
 */
@RunWith(RobolectricTestRunner.class)
public class FotaProviderJobsTest {
    private static final String WATCH_ID = "TWID:0123456789";

    private Application app;
    private Watch watch;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The phone's Bluetooth is on, and the watch is paired under its name.
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(bluetooth.getRemoteDevice("AA:BB:CC:DD:EE:FF")).setName("Gear Fit2 (0A1B)");
        watch = Watch.attach(app, "AA:BB:CC:DD:EE:FF", "Gear Fit2 (0A1B)");
        // Each test is a new start with a new database; the engine's set-up-once flag survives from the test
        // before, so its first rows are added as the first start adds them.
        XDB.xdbInit();
    }

    @After
    public void tearDown() {
        watch.detach();
        // A check's answer is handled on the socket's own thread: it ends here, not in the next test.
        if (SocketConnect.thread != null && SocketConnect.thread.isAlive()) {
            shadowOf(SocketConnect.thread.getLooper()).idle();
        }
        FotaProviderApplication.terminate(app);
    }

    // The start sets up the database and the watch agent, which takes the watch's connection.
    @Test
    public void startSetsUpTheWatchAgent() {
        assertNotNull(FotaProviderApplication.getBackendAgent());
        assertTrue(watch.connect("/fota").isConnected());
    }

    @Test
    public void setupWaitsForTheUserToUnlock() {
        FotaProviderApplication.terminate(app);
        shadowOf(app.getSystemService(UserManager.class)).setUserUnlocked(false);
        FotaProviderApplication.init(app);
        assertNull(FotaProviderApplication.getBackendAgent());

        shadowOf(app.getSystemService(UserManager.class)).setUserUnlocked(true);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_UNLOCKED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(FotaProviderApplication.getBackendAgent());
    }

    // The menu's check asks the watch for its device info and keeps what the registered watch answers.
    @Test
    public void softwareUpdateChecksTheRegisteredWatch() throws Exception {
        registerWatch();
        app.sendBroadcast(new Intent("sec.fotaprovider.action.SOFTWARE_UPDATE"));

        Watch.Link link = link();
        assertEquals("fota-deviceinfo-req", read(link).getString("msgId"));
        link.send(125, deviceInfo(WATCH_ID, 200).getBytes(StandardCharsets.UTF_8));
        await(() -> "R360XXU1BQB2".equals(consumer().getFWVersion()));
    }

    @Test
    public void softwareUpdateOnAnUnregisteredWatchFirstAsksForItsIdentity() throws Exception {
        app.sendBroadcast(new Intent("sec.fotaprovider.action.SOFTWARE_UPDATE"));

        Watch.Link link = link();
        assertEquals("fota-initdevice-req", read(link).getString("msgId"));
        link.send(125, identity().getBytes(StandardCharsets.UTF_8));
        await(() -> WATCH_ID.equals(consumer().getDeviceID()));
    }

    // Registering the watch after the setup wizard sets the polling alarm for the stored schedule's time (7 days
    // on, at 15:00 spread over 3 hours), which the admin screen shows; the alarm checks the watch in the background,
    // and the check sets the next one.
    @Test
    public void pollingAlarmChecksTheWatch() throws Exception {
        app.sendBroadcast(new Intent("com.sec.android.app.secwmanagersetupwizard.WSETUPWIZARD_COMPLETE"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Watch.Link link = link();
        assertEquals("fota-initdevice-req", read(link).getString("msgId"));
        link.send(125, identity().getBytes(StandardCharsets.UTF_8));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = await(alarms::peekNextScheduledAlarm);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 7);
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 15, 0, 0);
        long from = day.getTimeInMillis() / 1000 * 1000;
        assertTrue(alarm.getTriggerAtMs() >= from && alarm.getTriggerAtMs() < from + 3 * AlarmManager.INTERVAL_HOUR);
        assertEquals(alarm.getTriggerAtMs(), XDBPollingAdp.xdbGetPollingNextPollingTime());

        alarms.fireAlarm(alarm);
        assertEquals("fota-deviceinfo-req", read(link).getString("msgId"));
        link.send(125, deviceInfo(WATCH_ID, 200).getBytes(StandardCharsets.UTF_8));
        await(alarms::peekNextScheduledAlarm);
    }

    // A polling check that the watch refuses (500), and one that it doesn't answer, still set the next alarm
    // (the fired one is gone); the 40 s time-out runs on a real-time timer and is not waited for.
    @Test
    public void pollingCheckThatTheWatchFailsSetsTheNextAlarm() throws Exception {
        registerWatch();
        app.sendBroadcast(new Intent("sec.fotaprovider.action.POLLING_TIME"));
        Watch.Link link = link();
        assertEquals("fota-deviceinfo-req", read(link).getString("msgId"));
        link.send(125, deviceInfo(WATCH_ID, 500).getBytes(StandardCharsets.UTF_8));
        await(() -> !FotaProviderApplication.getBackendAgent().isProgress());
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(XDBPollingAdp.xdbGetPollingNextPollingTime(), alarm.getTriggerAtMs());

        alarms.fireAlarm(alarm);
        assertEquals("fota-deviceinfo-req", read(link).getString("msgId"));
        alarm = alarms.peekNextScheduledAlarm();
        assertEquals(XDBPollingAdp.xdbGetPollingNextPollingTime(), alarm.getTriggerAtMs());
        Intent fires = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("sec.fotaprovider.action.POLLING_TIME", fires.getAction());
        assertEquals(PollingReceiver.class.getName(), fires.getComponent().getClassName());
    }

    // A push from the update server, through the host's push handler or straight from FCM, checks too.
    @Test
    public void pushFromThePushHandlerChecksTheWatch() throws Exception {
        registerWatch();
        app.sendBroadcast(new Intent("MESSAGE_RECEIVED").putExtra("SENDERID_EXTRA", "YOUR_FCM_SENDER_ID")
                .putExtra("DATA_EXTRA", "{\"msg\":\"update\"}"));

        assertEquals("fota-deviceinfo-req", read(link()).getString("msgId"));
    }

    // Only the update server's pushes for the registered watch check it.
    @Test
    public void pushesFromAnotherSenderOrForAnUnregisteredWatchAreIgnored() {
        app.sendBroadcast(new Intent("MESSAGE_RECEIVED").putExtra("SENDERID_EXTRA", "YOUR_FCM_SENDER_ID")
                .putExtra("DATA_EXTRA", "{\"msg\":\"update\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        registerWatch();
        app.sendBroadcast(new Intent("MESSAGE_RECEIVED").putExtra("SENDERID_EXTRA", "another-sender")
                .putExtra("DATA_EXTRA", "{\"msg\":\"update\"}"));
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Watch.Link link = watch.link("/fota");
            assertTrue("the watch was asked", link == null || link.read(125) == null);
            SystemClock.sleep(10);
        }
    }

    @Test
    public void pushFromFcmChecksTheWatch() throws Exception {
        Bundle push = new Bundle();
        push.putString("from", "sender");
        push.putString("msg", "update");
        Robolectric.buildService(FcmPushListenerService.class).create().get()
                .handleIntent(new RemoteMessage(push).toIntent().setAction("com.google.android.c2dm.intent.RECEIVE"));

        assertEquals("fota-deviceinfo-req", read(link()).getString("msgId"));
    }

    // A new push token of the host's is registered as the registered watch's push id.
    @Test
    public void newPushTokenUpdatesTheRegisteredPushId() {
        registerWatch();
        app.sendBroadcast(new Intent("com.samsung.android.hostmanager.ALL_PUSH_TOKEN_REFRESH"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, XDBRegister.xdbRegisterGetPushStatus());
    }

    // A command is answered by the watch, and the package follows the accepted send command.
    @Test
    public void sendPackageCopiesTheFileToTheWatch() throws Exception {
        File update = new File(app.getCacheDir(), "update.zip");
        try (FileOutputStream out = new FileOutputStream(update)) {
            out.write(new byte[4096]);
        }
        SocketActionSendDelta sendDelta = new SocketActionSendDelta();
        sendDelta.setFilePath(update.getPath());
        Outcome outcome = request(sendDelta);

        Watch.Link link = link();
        assertEquals("fota-sendpackage-req", read(link).getString("msgId"));
        link.send(125, "{\"msgId\":\"fota-sendpackage-rsp\",\"resultCode\":200}".getBytes(StandardCharsets.UTF_8));
        await(() -> outcome.result != null);
        assertTrue(outcome.result.isSuccess());
        assertEquals(4096, watch.file("update.zip").length());
    }

    @Test
    public void commandRefusedByTheWatchReportsItsError() throws Exception {
        Outcome outcome = request(new SocketActionResetDevice());

        Watch.Link link = link();
        assertEquals("fota-resetstatus-req", read(link).getString("msgId"));
        link.send(125, "{\"msgId\":\"fota-resetstatus-rsp\",\"resultCode\":500}".getBytes(StandardCharsets.UTF_8));
        await(() -> outcome.error != null);
        assertEquals(SocketError.ERROR_CONSUMER_RESULT, outcome.error.getErrorState());
    }

    @Test
    public void sendPackageRefusedByTheWatchReportsItsError() throws Exception {
        Outcome outcome = request(new SocketActionSendDelta());

        Watch.Link link = link();
        assertEquals("fota-sendpackage-req", read(link).getString("msgId"));
        link.send(125, "{\"msgId\":\"fota-sendpackage-rsp\",\"resultCode\":500}".getBytes(StandardCharsets.UTF_8));
        await(() -> outcome.error != null);
        assertEquals(SocketError.ERROR_CONSUMER_RESULT, outcome.error.getErrorState());
    }

    @Test
    public void commandToAnAbsentWatchFailsToConnect() {
        watch.detach();
        Outcome outcome = request(new SocketActionResetDevice());

        await(() -> outcome.error != null);
        assertEquals(SocketError.ERROR_CONNECT, outcome.error.getErrorState());
    }

    // The watch's update result is answered and kept.
    @Test
    public void updateResultFromTheWatchIsAnsweredAndKept() throws Exception {
        registerWatch();
        Watch.Link link = watch.connect("/fota");
        link.send(125, new JSONObject().put("msgId", "fota-updateresult-req").put("from", WATCH_ID)
                .put("modelName", "SM-R360").put("customerCode", "XAR").put("resultCode", 200).put("status", 80)
                .put("firmwareVersion", "R360XXU1BQB2").toString().getBytes(StandardCharsets.UTF_8));

        JSONObject answer = read(link);
        assertEquals("fota-updateresult-rsp", answer.getString("msgId"));
        assertEquals(200, answer.getInt("resultCode"));
        assertEquals(80, consumer().getStatus());
        assertEquals("R360XXU1BQB2", consumer().getFWVersion());
    }

    @Test
    public void updateResultFromAnotherWatchIsAnsweredButNotKept() throws Exception {
        registerWatch();
        Watch.Link link = watch.connect("/fota");
        link.send(125, new JSONObject().put("msgId", "fota-updateresult-req").put("from", "TWID:9999")
                .put("modelName", "SM-R360").put("customerCode", "XAR").put("resultCode", 200).put("status", 80)
                .put("firmwareVersion", "R360XXU1BQB2").toString().getBytes(StandardCharsets.UTF_8));

        assertEquals("fota-updateresult-rsp", read(link).getString("msgId"));
        assertEquals("R360XXU1AQA1", consumer().getFWVersion());
    }

    // A check that the watch's tamper scan held back goes on once the scan reports the watch clean.
    @Test
    public void aCheckHeldForTheWatchsScanGoesOnWhenTheScanEnds() throws Exception {
        registerWatch();
        app.sendBroadcast(new Intent("sec.fotaprovider.action.SOFTWARE_UPDATE"));
        Watch.Link link = link();
        assertEquals("fota-deviceinfo-req", read(link).getString("msgId"));
        link.send(125, new JSONObject(deviceInfo(WATCH_ID, 200)).put("sysscopeStatus", 0).toString()
                .getBytes(StandardCharsets.UTF_8));
        int scanning = XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_SYSCOPE_SCANNING.ordinal();
        await(() -> {
            for (Intent shown; (shown = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (shown.getIntExtra("dialog", -1) == scanning) {
                    return true;
                }
            }
            return null;
        });

        link.send(125, new JSONObject().put("msgId", "fota-sysscopestatus-req").put("from", WATCH_ID)
                .put("sysscopeStatus", 1).toString().getBytes(StandardCharsets.UTF_8));
        Set<String> sent = new HashSet<>(Arrays.asList(read(link).getString("msgId"), read(link).getString("msgId")));
        assertEquals(new HashSet<>(Arrays.asList("fota-sysscopestatus-rsp", "fota-deviceinfo-req")), sent);
    }

    // The admin screen's master key "gearfotaclear" clears the registration.
    @Test
    public void adminMasterKeyClearsTheRegistration() {
        registerWatch();
        FotaProviderAdminActivity admin = Robolectric.buildActivity(FotaProviderAdminActivity.class).setup().get();
        MenuItem command = new RoboMenuItem(220);
        admin.onOptionsItemSelected(command);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.wssdmUicInput_edit)).setText("gearfotaclear");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FotaProviderState.isDeviceRegisteredDB());
    }

    // The socket test screen's "Get device info" asks the watch and shows the answer: on a fresh phone, which
    // has stored no watch, the watch is another one; once the watch is registered, it is the one.
    @Test
    public void socketTestScreenGetsTheDeviceInfo() throws Exception {
        SocketTestActivity screen = Robolectric.buildActivity(SocketTestActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
        for (String expected : new String[]{"Fail: Different device", "Success"}) {
            fragment.getPreferenceScreen().findPreference("GetDeviceInfo").getOnPreferenceClickListener()
                    .onPreferenceClick(fragment.findPreference("GetDeviceInfo"));
            Watch.Link link = link();
            assertEquals("fota-deviceinfo-req", read(link).getString("msgId"));
            link.send(125, deviceInfo(WATCH_ID, 200).getBytes(StandardCharsets.UTF_8));
            await(() -> {
                DialogFragment shown = (DialogFragment) screen.getFragmentManager().findFragmentByTag("dialog");
                return shown != null && expected.equals(shown.getArguments().getString("msg"));
            });
            registerWatch();
        }
    }

    // The wrap-up job closes the watch socket after its wait.
    @Test
    public void closeJobClosesTheWatchSocket() throws Exception {
        Watch.Link link = watch.connect("/fota");
        await(() -> FotaProviderApplication.getBackendAgent().getSocket() != null);
        Intent work = new Intent(app, FotaCloseJobIntentService.class).putExtra("waitingTime", 0L)
                .putExtra("needToCloseSocket", true);
        Robolectric.buildService(FotaCloseJobIntentService.class).create().get().onHandleWork(work);
        assertFalse(link.isConnected());
    }

    /** The registered watch, as the update server and the watch knew it before. */
    private void registerWatch() {
        ContentValues register = new ContentValues();
        register.put("register", 1);
        FotaProviderApplication.xdmDbGetWritableDatabase().insert("register", null, register);
        ConsumerInfo info = new ConsumerInfo();
        info.setDeviceID(WATCH_ID);
        info.setModelName("SM-R360");
        info.setCustomerCode("XAR");
        info.setFWVersion("R360XXU1AQA1");
        info.setConsumerDB();
    }

    private static ConsumerInfo consumer() {
        ConsumerInfo info = new ConsumerInfo();
        info.getConsumerDB();
        return info;
    }

    /** The watch's identity, as it gives it to be registered. */
    private static String identity() throws JSONException {
        return new JSONObject().put("msgId", "fota-initdevice-rsp").put("resultCode", 200).put("from", WATCH_ID)
                .put("modelName", "SM-R360").put("customerCode", "XAR").put("firmwareVersion", "R360XXU1AQA1")
                .put("HWRevision", "REV1.0").put("sn", "R3AJ").put("un", "UN01").put("status", 0).put("mcc", "310")
                .put("pushType", "FCM").toString();
    }

    private static String deviceInfo(String from, int resultCode) throws JSONException {
        return new JSONObject().put("msgId", "fota-deviceinfo-rsp").put("resultCode", resultCode).put("from", from)
                .put("modelName", "SM-R360").put("customerCode", "XAR").put("firmwareVersion", "R360XXU1BQB2")
                .put("status", 0).put("remainedInternalMemory", 200000000L).put("remainedCacheMemory", 100000000L)
                .put("batterylevel", 80).toString();
    }

    private static final class Outcome {
        volatile SocketResult result;
        volatile SocketError error;
    }

    private static Outcome request(com.sec.accessory.fotaprovider.socket.request.SocketAction action) {
        Outcome outcome = new Outcome();
        action.setSocketReceiver(new SocketReceiver() {
            @Override
            public void onResponse(SocketResult result, SocketError error) {
                outcome.error = error;
                outcome.result = result;
            }

            @Override
            public void onFileTransferStart() {
            }

            @Override
            public void onFileProgress(int progress) {
            }
        });
        SocketConnect connect = new SocketConnect();
        assertTrue(connect.onPrepare(FotaProviderApplication.getBackendAgent()));
        connect.onRequest(action);
        return outcome;
    }

    private Watch.Link link() {
        return await(() -> watch.link("/fota"));
    }

    private static JSONObject read(Watch.Link link) throws JSONException {
        return new JSONObject(new String(await(() -> link.read(125)), StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the value is there (not null, not false); the socket works on its own threads. */
    private static <T> T await(Callable<T> value) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                T got = value.call();
                if (got != null && !Boolean.FALSE.equals(got)) {
                    return got;
                }
                Thread.sleep(10);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
        return null;
    }
}
