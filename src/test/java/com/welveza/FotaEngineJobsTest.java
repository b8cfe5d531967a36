package com.welveza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.android.hostmanager.service.HostManager;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.sdk.accessory.Watch;
import com.sec.accessory.fotaprovider.socket.request.SocketConnect;
import com.sec.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.deviceinfo.ConsumerInfo;
import com.sec.android.fotaprovider.util.GeneralUtil;
import com.welveza.agent.XDMAccessoryAgent;
import com.welveza.db.file.XDB;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.db.file.XDBFumoInfo;
import com.welveza.db.file.XDBPostPoneAdp;
import com.welveza.db.file.XDBProfileAdp;
import com.welveza.db.file.XDBProfileInfo;
import com.welveza.db.file.XDBProfileListAdp;
import com.welveza.db.file.XDBUrlInfo;
import com.welveza.interfaces.XDMDialogInterface;
import com.welveza.server.FotaServer;
import com.welveza.tp.XTPHttpUtil;
import com.welveza.ui.XUICopyProgressActivity;
import com.welveza.ui.XUIDialogActivity;
import com.welveza.ui.XUIFotaBlockActivity;
import com.welveza.ui.XUIMainActivity;
import com.welveza.ui.XUIProfileActivity;
import com.welveza.ui.XUIResultActivity;
import com.welveza.ui.downloadconfirm.XUIDownloadConfirmActivity;
import com.welveza.ui.installconfirm.XUIInstallConfirmActivity;
import com.welveza.ui.notification.manager.StubNotificationTypeManagerService;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The firmware update engine's jobs, from the app's start: the local server stand-in plays the management and
 * download servers, the accessory stand-in's Watch plays the watch (FOTA profile, channel 125).
 */
@RunWith(RobolectricTestRunner.class)
public class FotaEngineJobsTest {
    private static final String WATCH_ID = "TWID:0123456789";
    private static final String OLD_VERSION = "R360XXU1AQA1";
    private static final String NEW_VERSION = "R360XXU1BQB2";

    private final byte[] pkg = new byte[150000];
    private Application app;
    private Watch watch;
    private FotaServer server;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(bluetooth.getRemoteDevice("AA:BB:CC:DD:EE:FF")).setName("Gear Fit2 (0A1B)");
        watch = Watch.attach(app, "AA:BB:CC:DD:EE:FF", "Gear Fit2 (0A1B)");
        // Each test is a new start of the app with a new database; the engine's set-up-once flag survives from
        // the test before, so its first rows are added as the first start adds them.
        XDB.xdbInit();
        for (int i = 0; i < pkg.length; i++) {
            pkg[i] = (byte) i;
        }
        server = FotaServer.start();
        server.offer("SM-R360", NEW_VERSION, "Bug fixes", pkg);

        // The registered watch, and the management server as the setting of the profile in use.
        ContentValues register = new ContentValues();
        register.put("register", 1);
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetWritableDatabase();
        db.insert("register", null, register);
        db.close();
        ConsumerInfo info = new ConsumerInfo();
        info.setDeviceID(WATCH_ID);
        info.setModelName("SM-R360");
        info.setCustomerCode("XAR");
        info.setFWVersion(OLD_VERSION);
        info.setConsumerDB();
        XDBUrlInfo url = XTPHttpUtil.xtpURLParser(server.getDmUrl());
        XDBProfileInfo profile = XDBProfileAdp.xdbGetProfileInfo(0);
        profile.ServerUrl = url.pURL;
        profile.ServerIP = url.pAddress;
        profile.ServerPort = url.nPort;
        profile.Protocol = url.pProtocol;
        XDBProfileAdp.xdbSetProfileInfo(0, profile);
    }

    @After
    public void tearDown() {
        watch.detach();
        // A check's answer is handled on the socket's own thread: it ends here, not in the next test.
        if (SocketConnect.thread != null && SocketConnect.thread.isAlive()) {
            shadowOf(SocketConnect.thread.getLooper()).idle();
        }
        FotaProviderApplication.terminate(app);
        server.stop();
    }

    // The update check finds the offered package, its confirm screen's "Download" fetches it to the phone.
    @Test
    public void downloadConfirmFetchesTheOfferedPackage() throws Exception {
        XUIDownloadConfirmActivity confirm = checkFindsTheUpdate();
        assertEquals("Version: " + NEW_VERSION, text(confirm, R.id.textview_base_activity_firmware_version));

        download(confirm);
        await(() -> packageFile().length() == pkg.length);
        assertArrayEquals(pkg, Files.readAllBytes(packageFile().toPath()));
        assertEquals(Collections.singletonList(null), server.getRanges());
    }

    // A server that sends the offer's Data as opaque data offers the same package.
    @Test
    public void offerInOpaqueDataIsFound() throws Exception {
        String description = String.join(" ", Collections.nCopies(20, "Bug fixes."));
        server.offer("SM-R360", NEW_VERSION, description, pkg);
        server.opaque(true);
        XUIDownloadConfirmActivity confirm = checkFindsTheUpdate();
        assertEquals("Version: " + NEW_VERSION, text(confirm, R.id.textview_base_activity_firmware_version));
        assertEquals(description, XDBFumoAdp.xdbGetObjectFUMO().szDescription);
    }

    // A download that stopped goes on from the bytes the phone has.
    @Test
    public void downloadResumesFromTheBytesThePhoneHas() throws Exception {
        XUIDownloadConfirmActivity confirm = checkFindsTheUpdate();
        try (FileOutputStream out = new FileOutputStream(packageFile())) {
            out.write(pkg, 0, 60000);
        }

        download(confirm);
        await(() -> packageFile().length() == pkg.length);
        assertArrayEquals(pkg, Files.readAllBytes(packageFile().toPath()));
        assertEquals(Collections.singletonList("bytes=60000-"), server.getRanges());
    }

    // The downloaded package is copied to the watch, with its progress shown, then the install is offered.
    @Test
    public void copySendsThePackageToTheWatchWithProgress() throws Exception {
        downloaded(40);
        app.sendBroadcast(new Intent("sec.fotaprovider.action.SOFTWARE_UPDATE"));
        Watch.Link link = link();
        answerDeviceInfo(link, 0);
        assertEquals("fota-sendpackage-req", read(link).getString("msgId"));
        link.send(125, "{\"msgId\":\"fota-sendpackage-rsp\",\"resultCode\":200}".getBytes(StandardCharsets.UTF_8));

        Intent copyScreen = started(XUICopyProgressActivity.class);
        started(XUIInstallConfirmActivity.class);
        assertArrayEquals(pkg, Files.readAllBytes(watch.file("update.zip").toPath()));
        XUICopyProgressActivity copy = Robolectric.buildActivity(XUICopyProgressActivity.class, copyScreen).setup().get();
        assertEquals("100%", text(copy, R.id.tv_copy_progress_copypercentage));
    }

    // The install confirm can put the install off three times, then only cancel; "Install now" has the
    // watch install.
    @Test
    public void installConfirmOffersLaterThreeTimesThenInstallsNow() throws Exception {
        downloaded(50);
        for (int later = 0; later < 3; later++) {
            XUIInstallConfirmActivity confirm = installConfirm();
            assertEquals("Later", ((Button) confirm.findViewById(R.id.activity_bottom_button_left)).getText().toString());
            confirm.findViewById(R.id.activity_bottom_button_left).performClick();
        }
        assertEquals(3, XDBPostPoneAdp.xdbGetPostponeCount());
        assertEquals(220, XDBFumoAdp.xdbGetFUMOStatus());

        XUIInstallConfirmActivity confirm = installConfirm();
        assertEquals("Cancel", ((Button) confirm.findViewById(R.id.activity_bottom_button_left)).getText().toString());
        confirm.findViewById(R.id.activity_bottom_button_right).performClick();
        Watch.Link link = link();
        answerDeviceInfo(link, 50);
        assertEquals("fota-installpackage-req", read(link).getString("msgId"));
    }

    // The install check stops on the watch's low battery, and a watch its management blocks (MDM) ends the
    // update with "462".
    @Test
    public void installCheckStopsOnLowBatteryAndReportsAnMdmBlock() throws Exception {
        downloaded(50);
        installConfirm().findViewById(R.id.activity_bottom_button_right).performClick();
        Watch.Link link = link();
        assertEquals("fota-deviceinfo-req", read(link).getString("msgId"));
        link.send(125, deviceInfo(50).put("batterylevel", 14).toString().getBytes(StandardCharsets.UTF_8));
        shown(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_LOW_BATTERY_WATCH);

        installConfirm().findViewById(R.id.activity_bottom_button_right).performClick();
        assertEquals("fota-deviceinfo-req", read(link).getString("msgId"));
        link.send(125, "{\"msgId\":\"fota-deviceinfo-rsp\",\"resultCode\":900}".getBytes(StandardCharsets.UTF_8));
        await(() -> server.getReports().contains("462"));
    }

    // The download waits for more than 30 MB free on the watch.
    @Test
    public void downloadWaitsForRoomOnTheWatch() throws Exception {
        checkFindsTheUpdate().findViewById(R.id.activity_bottom_button_right).performClick();
        Watch.Link link = link();
        assertEquals("fota-deviceinfo-req", read(link).getString("msgId"));
        link.send(125, deviceInfo(0).put("remainedInternalMemory", 31457280L).toString().getBytes(StandardCharsets.UTF_8));
        shown(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_LOW_MEMORY_DOWNLOAD_WATCH);
        assertTrue(server.getRanges().isEmpty());
    }

    // A check while roaming on mobile data opens the roaming block screen.
    @Test
    public void checkWhileRoamingOpensTheRoamingBlockScreen() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(true);
        app.sendBroadcast(new Intent("sec.fotaprovider.action.SOFTWARE_UPDATE"));
        answerDeviceInfo(link(), 0);

        Intent block = started(XUIFotaBlockActivity.class);
        XUIFotaBlockActivity screen = Robolectric.buildActivity(XUIFotaBlockActivity.class, block).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((DialogFragment) screen.getFragmentManager().findFragmentByTag("roaming_block_dialog")).getDialog().isShowing());

        // A number that names no event shows nothing.
        assertTrue(Robolectric.buildActivity(XUIFotaBlockActivity.class, new Intent(block).setAction("401")).setup().get().isFinishing());
        // Its message's helper gives id 0, which has no text, as empty text.
        assertEquals("", GeneralUtil.replaceWifiToWlanForChina(0));
    }

    // The DM test screens show the stored server profile, start a session with it, and show its result.
    @Test
    public void dmTestScreensShowTheProfileAndTheSessionsResult() throws Exception {
        XUIProfileActivity profile = Robolectric.buildActivity(XUIProfileActivity.class,
                new Intent(app, XUIProfileActivity.class).putExtra("profileIndex", 0)).setup().get();
        assertTrue(shows(profile.getWindow().getDecorView(), server.getDmUrl()));

        XUIMainActivity main = Robolectric.buildActivity(XUIMainActivity.class).setup().get();
        PreferenceFragment prefs = (PreferenceFragment) main.getFragmentManager().findFragmentById(android.R.id.content);
        prefs.findPreference("startdm").getOnPreferenceClickListener().onPreferenceClick(prefs.findPreference("startdm"));
        started(XUIDownloadConfirmActivity.class);

        prefs.findPreference("resultdm").getOnPreferenceClickListener().onPreferenceClick(prefs.findPreference("resultdm"));
        XUIResultActivity result = Robolectric.buildActivity(XUIResultActivity.class, started(XUIResultActivity.class)).setup().get();
        PreferenceFragment shown = (PreferenceFragment) result.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(server.getDmUrl(), shown.findPreference("serverurl").getSummary());
        assertEquals(String.valueOf(pkg.length), shown.findPreference("objectsize").getSummary());
    }

    // With no server set (a new install's profile), the menu check ends as one that cannot reach its
    // server; a polling check after it, with the server set, runs in the background: a notification, no screens.
    @Test
    public void checkWithNoServerFailsAndALaterPollingCheckNotifies() throws Exception {
        XDBProfileListAdp.xdbSetProfileIndex(1); // the second profile, as a new install leaves it: no server
        app.sendBroadcast(new Intent("sec.fotaprovider.action.SOFTWARE_UPDATE"));
        answerDeviceInfo(link(), 0);
        await(() -> "Unable to connect to the update server.".equals(ShadowToast.getTextOfLatestToast()));

        XDBProfileListAdp.xdbSetProfileIndex(0);
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        app.sendBroadcast(new Intent("sec.fotaprovider.action.POLLING_TIME"));
        answerDeviceInfo(link(), 0);
        await(() -> !shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // The server's install terms: a limit of one "Later", then a force flag, which brings the 30 s countdown once
    // the "Later"s allowed (3 by default) are used.
    @Test
    public void serversInstallTermsLimitLaterAndForceTheInstall() throws Exception {
        server.terms(null, "1");
        checkFindsTheUpdate();
        downloaded(50);
        installConfirm().findViewById(R.id.activity_bottom_button_left).performClick();
        assertEquals("Cancel", ((Button) installConfirm().findViewById(R.id.activity_bottom_button_left)).getText().toString());

        server.terms("1", null);
        downloaded(0);
        checkFindsTheUpdate();
        downloaded(50);
        for (int later = 1; later < 3; later++) {
            View left = installConfirm().findViewById(R.id.activity_bottom_button_left);
            assertEquals(View.VISIBLE, left.getVisibility());
            left.performClick();
        }
        Robolectric.buildService(XDMService.class).create().startCommand(0, 1);
        ActivityController<XUIInstallConfirmActivity> forced =
                Robolectric.buildActivity(XUIInstallConfirmActivity.class, started(XUIInstallConfirmActivity.class)).setup();
        assertEquals(View.GONE, forced.get().findViewById(R.id.activity_bottom_button_left).getVisibility());
        await(() -> text(forced.get(), R.id.textview_base_activity_head_text).startsWith("The software update will be installed on your watch in "));
        forced.destroy();
    }

    // A reply that the server cuts off inside a chunk ends the check as a failed connection; it does not stall.
    @Test
    public void checkEndsWhenTheServersReplyIsCutOff() throws Exception {
        try (ServerSocket dm = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            XDBProfileInfo profile = XDBProfileAdp.xdbGetProfileInfo(0);
            profile.ServerUrl = "http://127.0.0.1:" + dm.getLocalPort() + "/dm";
            XDBProfileAdp.xdbSetProfileInfo(0, profile);
            new Thread(() -> {
                try (Socket socket = dm.accept()) {
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n100\r\nabc"
                            .getBytes(StandardCharsets.US_ASCII));
                    socket.shutdownOutput();
                    socket.getInputStream().transferTo(OutputStream.nullOutputStream());
                } catch (IOException ignored) {
                }
            }).start();
            app.sendBroadcast(new Intent("sec.fotaprovider.action.SOFTWARE_UPDATE"));
            answerDeviceInfo(link(), 0);
            await(() -> "Unable to connect to the update server.".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    // Once the copy screen is closed, the copy's progress shows in the notification.
    @Test
    public void copyProgressGoesToTheNotificationOnceTheScreenIsClosed() {
        XUICopyProgressActivity.xuiCopyProgressInit();
        XUICopyProgressActivity.xuiSetDeltaTotalSize(pkg.length);
        Robolectric.buildActivity(XUICopyProgressActivity.class).setup().destroy();
        XDMAccessoryAgent.xdmAccessoryCopyProgress(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void checkWithNoUpdateOfferedSaysSo() throws Exception {
        server.offer("SM-R360", OLD_VERSION, "", pkg);
        app.sendBroadcast(new Intent("sec.fotaprovider.action.SOFTWARE_UPDATE"));
        answerDeviceInfo(link(), 0);

        await(() -> "Your watch has the latest software.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, XDBFumoAdp.xdbGetFUMOStatus());
    }

    @Test
    public void installResultFromTheWatchIsReportedToTheServer() throws Exception {
        downloaded(60);
        Watch.Link link = watch.connect("/fota");
        link.send(125, installed());

        assertEquals("fota-updateresult-rsp", read(link).getString("msgId"));
        await(() -> XDBFumoAdp.xdbGetFUMOStatus() == 0);
        assertEquals(Collections.singletonList("200"), server.getReports());
        assertFalse(packageFile().exists());
    }

    // The offer sends the update badge (1), which the host manager's listener hands on to the tips card's
    // watch-software tip; the install's report takes it back (0).
    @Test
    public void updateBadgeComesWithTheOfferAndGoesWithTheInstallsReport() throws Exception {
        Robolectric.buildService(HostManager.class).create();
        checkFindsTheUpdate();
        await(FotaEngineJobsTest::updateTipShows);

        downloaded(60);
        watch.connect("/fota").send(125, installed());
        await(() -> !updateTipShows());
    }

    // The placeholder notification service stops itself when started.
    @Test
    public void placeholderNotificationServiceStopsItself() {
        ServiceController<StubNotificationTypeManagerService> controller =
                Robolectric.buildService(StubNotificationTypeManagerService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    /** The menu's check, answered by the registered watch, until the download confirm shows. */
    private XUIDownloadConfirmActivity checkFindsTheUpdate() throws Exception {
        app.sendBroadcast(new Intent("sec.fotaprovider.action.SOFTWARE_UPDATE"));
        answerDeviceInfo(link(), 0);
        return Robolectric.buildActivity(XUIDownloadConfirmActivity.class, started(XUIDownloadConfirmActivity.class)).setup().get();
    }

    /** "Download", and the watch's answer to the memory check that comes first. */
    private void download(XUIDownloadConfirmActivity confirm) throws Exception {
        confirm.findViewById(R.id.activity_bottom_button_right).performClick();
        answerDeviceInfo(link(), 0);
    }

    /** The state a finished download (40), or a finished copy (50), leaves. */
    private void downloaded(int status) throws IOException {
        try (FileOutputStream out = new FileOutputStream(packageFile())) {
            out.write(pkg);
        }
        XDBFumoInfo fumo = XDBFumoAdp.xdbGetObjectFUMO();
        fumo.nObjectSize = pkg.length;
        fumo.szUpdateFWVer = NEW_VERSION;
        fumo.nUiMode = 1;
        fumo.nStatus = status;
        XDBFumoAdp.xdbSetObjectFUMO(fumo);
    }

    /** The install confirm, as the update is taken up again (XDMService) while a copied package waits. */
    private XUIInstallConfirmActivity installConfirm() {
        Robolectric.buildService(XDMService.class).create().startCommand(0, 1);
        return Robolectric.buildActivity(XUIInstallConfirmActivity.class, started(XUIInstallConfirmActivity.class)).setup().get();
    }

    private static File packageFile() {
        File file = new File(XDB.xdbFileGetNameFromCallerID(XDB.xdbGetFileIdFirmwareData()));
        file.getParentFile().mkdirs();
        return file;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The watch reads the device-info request and answers as the registered watch, in this update state. */
    private static void answerDeviceInfo(Watch.Link link, int status) throws JSONException {
        assertEquals("fota-deviceinfo-req", read(link).getString("msgId"));
        link.send(125, deviceInfo(status).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The watch's report that it installed the new version. */
    private static byte[] installed() throws JSONException {
        return new JSONObject().put("msgId", "fota-updateresult-req").put("from", WATCH_ID).put("modelName", "SM-R360")
                .put("customerCode", "XAR").put("resultCode", 200).put("status", 80).put("firmwareVersion", NEW_VERSION)
                .toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The host's flag for the tips card's watch-software tip. */
    private static boolean updateTipShows() {
        return PrefUtils.getPreBooleanWithFilename(RuntimeEnvironment.getApplication(), null, "bnr_hm_shared_preference",
                "gear_fota_recommendation_tip_show");
    }

    /** The registered watch's device info, in this update state, with room and battery enough. */
    private static JSONObject deviceInfo(int status) throws JSONException {
        return new JSONObject().put("msgId", "fota-deviceinfo-rsp").put("resultCode", 200).put("from", WATCH_ID)
                .put("modelName", "SM-R360").put("customerCode", "XAR").put("firmwareVersion", OLD_VERSION)
                .put("status", status).put("remainedInternalMemory", 200000000L).put("remainedCacheMemory", 100000000L)
                .put("batterylevel", 80);
    }

    /** The next started activity of this class; others started before it are passed over. */
    private Intent started(Class<?> activity) {
        return await(() -> {
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && activity.getName().equals(intent.getComponent().getClassName())) {
                    return intent;
                }
            }
            return null;
        });
    }

    /** Waits for this dialog of the update client's; others shown before it are passed over. */
    private void shown(XDMDialogInterface.DIALOG dialog) {
        while (started(XUIDialogActivity.class).getIntExtra("dialog", -1) != dialog.ordinal()) {
        }
    }

    private Watch.Link link() {
        return await(() -> watch.link("/fota"));
    }

    private static JSONObject read(Watch.Link link) throws JSONException {
        return new JSONObject(new String(await(() -> link.read(125)), StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the value is there (not null, not false); the engine works on its own threads. */
    private static <T> T await(Callable<T> value) {
        for (int i = 0; i < 1000; i++) {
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
