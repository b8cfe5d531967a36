package com.samsung.android.hostmanager.jsoncontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.util.Base64;

import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.aidl.IHostManagerListener;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageInfo;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil.HMMessage;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pushService.PushServicePrefUtil;
import com.samsung.android.hostmanager.service.HostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.hostmanager.wallpaper.WallpaperManager;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The watch's messages and what the phone does with them: the accessory stand-in plays the watch,
 * HMSAPProviderService hands each message to JSONController, which passes it to its receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchMessageJobsTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:FF";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object[]> told = new ArrayList<>();
    private Watch watch;
    private Watch.Link link;

    @Before
    public void connect() {
        // A new app process: no device manager of an earlier test's watch.
        ReflectionHelpers.setStaticField(WearableDeviceFactory.class, "mWearableDeviceFactory", null);
        // The model name an earlier pairing left, which the device factory falls back to.
        app.getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE).edit().putString("MODEL_NAME", "Gear Fit2").commit();
        Robolectric.buildService(HostManager.class).create();
        watch = Watch.attach(app, ADDRESS, "Gear Fit2");
        link = watch.connect("/hostmanager");
        ShadowLooper.idleMainLooper();
    }

    @After
    public void detach() {
        watch.detach();
    }

    /** What the watch sends: a 2-byte header (all zero for a single chunk) and the JSON. */
    private void send(JSONObject json) {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[body.length + 2];
        System.arraycopy(body, 0, data, 2, body.length);
        link.send(103, data);
        ShadowLooper.idleMainLooper();
    }

    /** The next message of that kind the phone sent, waiting for the sender's thread. */
    private JSONObject await(HMMessage message) throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            for (byte[] data = link.read(103); data != null; data = link.read(103)) {
                JSONObject json = new JSONObject(new String(data, 2, data.length - 2, StandardCharsets.UTF_8));
                if (message.getMsgId().equals(json.optString("msgId"))) {
                    return json;
                }
            }
            Thread.sleep(50);
        }
        fail("the phone sent no " + message.getMsgId());
        return null;
    }

    /** The watch reports its status: its model, which becomes its device type. */
    private void reportStatus() {
        String status = "<DeviceStatus><deviceID>" + ADDRESS + "</deviceID><modelNumber>SM-R365</modelNumber></DeviceStatus>";
        send(JSONUtil.toJSON(HMMessage.MGR_WEARABLE_STATUS_RES, ADDRESS, status, "connect"));
    }

    /** The plug-in UI's listener, which notes each call. */
    private void listen() throws Exception {
        IUHostManager.getInstance().registerListener(ADDRESS, (IHostManagerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IHostManagerListener.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? (Object) 0 : "listener";
                    }
                    told.add(new Object[]{method.getName(), args});
                    return null;
                }));
    }

    private Object[] toldArgs(String method) {
        for (Object[] call : told) {
            if (call[0].equals(method)) {
                return (Object[]) call[1];
            }
        }
        fail("the listener was not told " + method);
        return null;
    }

    private File watchFile(String name, byte[] content) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    @Test
    public void onConnectionTheWatchIsAskedForItsInfoAndClockOrder() throws Exception {
        assertEquals(app.getResources().getConfiguration().locale.toString(),
                await(HMMessage.MGR_WATCH_INFO_REQ).getString("locale"));
        assertEquals(ADDRESS, await(HMMessage.MGR_CLOCKS_ORDER_REQ).getString("deviceid"));
    }

    @Test
    public void initialDoneAsksTheWatchForItsAppsOrder() throws Exception {
        send(JSONUtil.toJSON(HMMessage.MSG_INITIAL_DONE, ADDRESS));
        assertEquals(ADDRESS, await(HMMessage.MGR_APPS_ORDER_REQ).getString("deviceid"));
    }

    @Test
    public void theWatchBatteryUseReachesThePluginUI() throws Exception {
        reportStatus();
        listen();
        send(JSONUtil.toJSON(HMMessage.MGR_WEARABLE_BATTERY_USAGE_RES, ADDRESS, "80", "1", 120, 30, new JSONArray()));
        assertEquals("80", ((WearableBatteryUsageInfo) toldArgs("onWearableBatteryUsageInfo")[0]).getBatteryLevel());
    }

    @Test
    public void theWatchAppListIsWrittenAndItsOrderAskedFor() throws Exception {
        reportStatus();
        String apps = "<wapplist><item><PackageName>com.example.app</PackageName></item></wapplist>";
        send(JSONUtil.toJSON(HMMessage.MGR_WAPPSLIST_RES, apps, "wapplist.xml", new JSONArray(), new JSONArray(),
                new JSONArray(), new JSONArray(), "", "", "").put("data", apps));
        await(HMMessage.MGR_APPS_ORDER_REQ);
        File list = new File(StatusUtils.getDataFileDirAsType(app, "wapplist.xml", ADDRESS));
        assertTrue(new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8).contains("com.example.app"));
    }

    @Test
    public void aWebPageTheWatchAsksForOpensOnThePhone() {
        send(JSONUtil.toJSON(HMMessage.MGR_ANDROID_LAUNCH_REMOTE_BROWSER_REQ, ADDRESS, "https://example.com/news"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/news"), started.getData());
    }

    @Test
    public void aPhoneAppTheWatchAsksForOpensOnlyWhenInstalled() throws Exception {
        JSONObject request = JSONUtil.toJSON(HMMessage.MGR_ANDROID_INTENT_REQ, ADDRESS, "remote.app", "com.example.chat",
                "com.example.chat.Main", "", false, "ACTIVITY");
        send(request);
        JSONObject refused = await(HMMessage.MGR_ANDROID_INTENT_RES);
        assertEquals("failure", refused.getString("result"));
        assertEquals(ConnectionExchangeJSONReceiver.ERROR_CODE.ERROR_PACKAGE_NAME.ordinal(), refused.getInt("error_code"));
        assertNull(shadowOf(app).getNextStartedActivity());

        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = "com.example.chat";
        shadowOf(app.getPackageManager()).installPackage(chat);
        send(request);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.samsung.android.gearfit2plugin.activity.CommonSendingIntentActivity",
                started.getComponent().getClassName());
        assertEquals("com.example.chat.Main", started.getStringExtra("host_class_name"));
    }

    @Test
    public void theWatchEnteringPowerSavingIsPassedToThePluginUI() throws Exception {
        send(JSONUtil.toJSON(HMMessage.MGR_UPS_MODE_IND).put("status", 2));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.samsung.android.gearfit2plugin.wearable.upsmode".equals(i.getAction())));
        assertEquals("2", app.getSharedPreferences("pref_gear_wear_status", Context.MODE_PRIVATE)
                .getString("ups_mode_status_pref", null));
    }

    /** The phone's contacts: the phone number row of data id 7. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            if ("7".equals(args[0])) {
                cursor.addRow(new Object[]{"Mum", "+15550100"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void anSosRequestTextsTheEmergencyContactsWithAMapLink() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.SEND_SMS);
        app.getSharedPreferences("EMERGENCY_CONTACT_ID_SEETINGS", Context.MODE_PRIVATE).edit().putString("7", "Mum").commit();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5665);
        here.setLongitude(126.978);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        send(JSONUtil.toJSON(HMMessage.MGR_SETTINGS_SAFETY_MESSAGE_REQ, ADDRESS, "", ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));

        org.robolectric.shadows.ShadowSmsManager.TextSmsParams sms =
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+15550100", sms.getDestinationAddress());
        assertTrue(sms.getText().contains("http://maps.google.com/maps?f=q&q=(37.566500,126.978000)"));
    }

    @Test
    public void anSosRequestWithoutTheLocationSaysSo() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Location is refused: no fix reaches the SOS message (nor one an earlier request left).
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ReflectionHelpers.setField(SettingsJSONReceiver.getInstance(), "mlocation", null);
        app.getSharedPreferences("EMERGENCY_CONTACT_ID_SEETINGS", Context.MODE_PRIVATE).edit().putString("7", "Mum").commit();

        send(JSONUtil.toJSON(HMMessage.MGR_SETTINGS_SAFETY_MESSAGE_REQ, ADDRESS, "", ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));

        org.robolectric.shadows.ShadowSmsManager.TextSmsParams sms =
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+15550100", sms.getDestinationAddress());
        assertTrue(sms.getText().contains(app.getString(R.string.unable_to_find_location)));
    }

    @Test
    public void anSosRequestTextsNoOneForAnEmergencyContactDeletedFromThePhone() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS);
        app.getSharedPreferences("EMERGENCY_CONTACT_ID_SEETINGS", Context.MODE_PRIVATE).edit().putString("7", "Mum").commit();
        send(JSONUtil.toJSON(HMMessage.MGR_SETTINGS_SAFETY_MESSAGE_REQ, ADDRESS, "", ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals("+15550100", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());

        // The only emergency contact now is one whose phone contact (id 9) was deleted.
        app.getSharedPreferences("EMERGENCY_CONTACT_ID_SEETINGS", Context.MODE_PRIVATE).edit().clear().putString("9", "Dad").commit();
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        send(JSONUtil.toJSON(HMMessage.MGR_SETTINGS_SAFETY_MESSAGE_REQ, ADDRESS, "", ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void aWatchThatAnswersTheContactListIsSentTheEmergencyContactsAgain() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        send(JSONUtil.toJSON(HMMessage.MGR_WEARABLE_STATUS_RES, ADDRESS, "<DeviceStatus><deviceID>" + ADDRESS
                + "</deviceID><modelNumber>SM-R365</modelNumber><deviceFeature><item name=\"support.safety.response\">true"
                + "</item></deviceFeature></DeviceStatus>", "connect"));
        app.getSharedPreferences("EMERGENCY_CONTACT_ID_SEETINGS", Context.MODE_PRIVATE).edit().putString("7", "Mum").commit();
        send(new JSONObject().put("msgId", "mgr_ns_primary_contactlist_res").put("deviceid", ADDRESS));
        assertEquals("+15550100", await(HMMessage.MGR_NS_PRIMARY_CONTACTLIST_REQ).getJSONArray("pri_contact_list").getString(0));
    }

    @Test
    public void theWatchIsToldThePhonesNetworkState() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        send(JSONUtil.toJSON(HMMessage.MGR_DATANETWORK_REQ, ADDRESS));
        assertEquals(SettingsJSONReceiver.network_wifi, await(HMMessage.MGR_DATANETWORK_RES).getInt("data"));
    }

    @Test
    public void aWatchGalleryImageIsSavedOnThePhone() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        send(JSONUtil.toJSON(HMMessage.MGR_WATCH_GALLERY_ADD_REQ, ADDRESS, "photo", "extended_wallpaper_1.png",
                Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)));
        assertEquals("success", await(HMMessage.MGR_WATCH_GALLERY_ADD_RES).getString("result"));
        assertTrue(new File(WallpaperManager.getInstance().getHistoryBGPath(ADDRESS, "photo"), "extended_wallpaper_1.png").exists());
    }

    @Test
    public void aGalleryImageNamedOutsideItsFolderIsRefusedAndADeletedOneRemoved() throws Exception {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, image);
        String png = Base64.encodeToString(image.toByteArray(), Base64.DEFAULT);
        File gallery = new File(WallpaperManager.getInstance().getHistoryBGPath(ADDRESS, "photo"));
        send(JSONUtil.toJSON(HMMessage.MGR_WATCH_GALLERY_ADD_REQ, ADDRESS, "photo", "kept.png", png));
        assertEquals("success", await(HMMessage.MGR_WATCH_GALLERY_ADD_RES).getString("result"));
        send(JSONUtil.toJSON(HMMessage.MGR_WATCH_GALLERY_ADD_REQ, ADDRESS, "photo", "../../escaped.png", png));
        assertEquals("failure", await(HMMessage.MGR_WATCH_GALLERY_ADD_RES).getString("result"));
        assertFalse(new File(gallery, "../../escaped.png").exists());

        send(JSONUtil.toJSON(HMMessage.MGR_WATCH_GALLERY_DEL_REQ, ADDRESS, "photo", new JSONArray().put("kept.png")));
        assertEquals("success", await(HMMessage.MGR_WATCH_GALLERY_DEL_RES).getString("result"));
        assertFalse(new File(gallery, "kept.png").exists());
    }

    @Test
    public void aGallerySyncIsAnsweredForTheWatchAndFaceAndAsksForTheImages() throws Exception {
        send(JSONUtil.toJSON(HMMessage.MGR_WATCH_GALLERY_SYNC_REQ, ADDRESS, "photo2", new JSONArray().put("extended_wallpaper_2.png")));
        JSONObject answer = await(HMMessage.MGR_WATCH_GALLERY_SYNC_RES);
        assertEquals(Arrays.asList(ADDRESS, "photo2", "success"),
                Arrays.asList(answer.getString("deviceid"), answer.getString("clockname"), answer.getString("result")));
        assertEquals("extended_wallpaper_2.png", await(HMMessage.MGR_WATCH_GALLERY_IMG_SEND_REQ).getString("filename"));
    }

    @Test
    public void aWatchFaceInstalledOnTheWatchJoinsTheClockList() throws Exception {
        reportStatus();
        send(JSONUtil.toJSON(HMMessage.MGR_WATCHFACE_INSTALL_REQ, ADDRESS, "com.example.face",
                "<Result><ClockType>digital</ClockType></Result>", "Face", ""));
        assertEquals("com.example.face", await(HMMessage.MGR_WATCHFACE_INSTALL_RES).getString("result"));
        File list = new File(ManagerUtils.getSetupMgr(ADDRESS).getDataFullPath(), "clocklist.xml");
        assertTrue(new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8).contains("com.example.face"));
    }

    @Test
    public void watchFaceResourcesSentByTheWatchAreUnpacked() throws Exception {
        reportStatus();
        send(JSONUtil.toJSON(HMMessage.MGR_WATCH_FACE_RESOURCE_SEND_REQ, ADDRESS, "resource_01.zip"));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("face_preview.png"));
            out.write(new byte[]{1, 2, 3});
        }
        link.sendFile(watchFile("resource_01.zip", zip.toByteArray()));
        assertEquals("success", await(HMMessage.MGR_WATCH_FACE_RESOURCE_SEND_RES).getString("result"));
        assertTrue(new File(app.getFilesDir(), StatusUtils.getDeviceType(ADDRESS) + "/clock_preview/face_preview.png").exists());
    }

    @Test
    public void lockAndResetResultsOfFindMyWatchAreKeptAndPassedOn() throws Exception {
        listen();
        send(JSONUtil.toJSON(HMMessage.MGR_LOCK_DEVICE_RES, ADDRESS, "locked"));
        assertEquals("gearLock", PrefUtils.getPreferenceWithFilename(app, ADDRESS, "screenlock", "screenlock_key"));
        told.clear();
        send(JSONUtil.toJSON(HMMessage.MGR_RESET_DEVICE_RES, ADDRESS, "success"));
        Object[] args = toldArgs("sendWearableRequestToAppWithStringData");
        assertEquals(Arrays.asList(4035, "success"), Arrays.asList(args[1], args[2]));
    }

    @Test
    public void theWatchGetsThePhonesTimeZoneAndTime() throws Exception {
        TimeZone before = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        try {
            send(JSONUtil.toJSON(HMMessage.MGR_AUTO_SYNC_DATE_TIME_REQ, ADDRESS, ""));
            assertEquals("Asia/Seoul", await(HMMessage.MGR_SYNC_TIME_ZONE_REQ).getString("data"));
            send(JSONUtil.toJSON(HMMessage.MGR_TIME_REQ, ADDRESS, 1234L));
            JSONObject answer = await(HMMessage.MGR_TIME_RES);
            assertEquals(1234L, answer.getLong("t1"));
            // No NTP server is set, so the phone's time alone is given.
            assertEquals(0L, answer.getLong("ntp_t3"));
        } finally {
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void aConnectedGearCircleIsOfferedToTheWatchForPairing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice circle = adapter.getRemoteDevice("11:22:33:44:55:66");
        shadowOf(circle).setName("Gear Circle");
        shadowOf(adapter).setBondedDevices(Collections.singleton(circle));
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        send(JSONUtil.toJSON(HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES, ADDRESS));
        JSONObject offer = await(HMMessage.MGR_WEARABLE_AUTO_PAIRING_REQ);
        assertEquals("11:22:33:44:55:66", offer.getString("deviceAddress"));
        assertEquals("Gear Circle", offer.getString("deviceName"));
    }

    @Test
    public void theIssueTrackerGetsTheWatchLog() throws Exception {
        shadowOf(app).grantPermissions("samsung.permission.wearablelogrequest");
        IUHostManager.getInstance().registerGearLogs(ADDRESS);
        app.sendBroadcast(new Intent(SendLogConnectionSetting.WEARABLE_LOG_REQUEST));
        await(HMMessage.MSG_SEND_LOG);
        send(JSONUtil.toJSON(HMMessage.MGR_SEND_LOG_RES, "log_dump_01.gz", ADDRESS));
        link.sendFile(watchFile("log_dump_01.gz", new byte[]{31, -117}));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                "com.samsung.android.samsunggear.wearablelogresult".equals(i.getAction())
                        && new File(i.getStringExtra("filepath")).getName().equals("log_dump_01.gz")));
    }

    @Test
    public void theWatchsPushTokenAndServerAreKept() {
        send(JSONUtil.toJSON(HMMessage.MGR_PUSH_GEAR_SPPC_TOKEN_REQ, ADDRESS, "token-1"));
        send(JSONUtil.toJSON(HMMessage.MGR_PUSH_SPP_GPG_SERVER_REQ, ADDRESS, "http://127.0.0.1:8080/gpg"));
        assertEquals("token-1", PushServicePrefUtil.getPrefGenericValue(app, PushServicePrefUtil.KEY_SPPC_TOKEN, ""));
        assertEquals("http://127.0.0.1:8080/gpg", PushServicePrefUtil.getPrefGenericValue(app, PushServicePrefUtil.KEY_SPPGPG_URL, ""));
    }

    @Test
    public void theCallRejectTextsStartWithTheDefaultsAndAreSyncedToTheWatch() throws Exception {
        List<String> defaults = Arrays.asList(app.getResources().getStringArray(R.array.templates_wc));
        assertTrue(IUHostManager.getInstance().getTextinputNames(ADDRESS, 2).containsAll(defaults));
        IUHostManager.getInstance().sendMessageListToWMS(ADDRESS);
        JSONArray records = await(HMMessage.MGR_DB_SYNC_TABLE_REQ).getJSONArray("records_callreject");
        List<String> bodies = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            bodies.add(records.getJSONObject(i).getString("body"));
        }
        assertTrue(bodies.containsAll(defaults));
    }
}
