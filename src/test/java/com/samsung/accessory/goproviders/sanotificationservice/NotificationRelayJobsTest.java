package com.samsung.accessory.goproviders.sanotificationservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.text.SpannedString;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.samsung.accessory.goproviders.sanotificationservice.eventhandler.NotificationListener;
import com.samsung.accessory.goproviders.sanotificationservice.service.ChannelService;
import com.samsung.accessory.goproviders.sanotificationservice.service.NotiSAPService;
import com.samsung.accessory.goproviders.sanotificationservice.service.SideChannelService;
import com.samsung.accessory.goproviders.sanotificationserviceaidl.INotificationChannelService;
import com.samsung.android.hostmanager.aidl.NSHostManagerInterface;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.connectionmanager.ConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.SAAgentService;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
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
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The notification relay's jobs. The accessory stand-in plays the watch: paired with the phone's
 * Bluetooth, connected by the connection manager at the host manager's request, it reports its
 * status on /hostmanager and takes the notification packets on /notification (channel 104).
 * Robolectric binds and creates no service, so the test does Android's part: it builds the
 * services the code binds or Android binds (the listener, once the app has notification access;
 * ChannelService and SideChannelService for a partner app) and hands their binders on.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationRelayJobsTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:FF";
    private static final String NAME = "Gear Fit2 (SM-R360)";
    private static final String CHAT = "com.example.chat";
    private static final String PARTNER = "com.example.table";
    private static final String NS_BIND = "com.samsung.android.hostmanager.service.NSHostManager";
    /** The watch's first packet: nothing unread, nothing cleared, no app blocked. */
    private static final byte[] INIT = {(byte) 0xF0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final String[][] SINGLETONS = {
            {"com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData", "mInstance"},
            {"com.samsung.accessory.goproviders.sanotificationservice.util.HMinterface", "mInstance"},
            {"com.samsung.accessory.goproviders.sanotificationservice.eventhandler.EventHandler", "mInstance"},
            {"com.samsung.android.hostmanager.connectionmanager.WearableState", "mWearableState"},
            {"com.samsung.android.hostmanager.connectionmanager.ServiceLauncher", "isRunningthread"},
            {"com.samsung.android.hostmanager.connectionmanager.wakelock.WakeLockManager", "sInstance"},
            {"com.samsung.android.hostmanager.connectionmanager.ble.BLEManager", "mBLEManager"},
            {"com.samsung.android.hostmanager.connectionmanager.eventhandler.NotifyEventCallback", "mNotifyEventCallback"},
            {"com.samsung.android.sdk.accessorymanager.SamAccessoryManager", "sManagers"},
            {"com.samsung.android.sdk.accessorymanager.SamAccessoryManager", "sConnected"},
            {"com.samsung.android.sdk.accessory.SAAgentV2", "sAgents"},
    };

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> received = new ArrayList<>();
    private Watch watch;
    private Watch.Link link;
    private Watch.Link hostLink;
    private NSHostManagerInterface notifications;
    private NotificationListener listener;

    /**
     * A new app process with the watch connected to the phone, known to the host manager, and
     * linked to the notification service; the chat app is installed and on the watch's list.
     */
    @Before
    public void connect() throws Exception {
        freshProcess();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Parcel wristWatch = Parcel.obtain();
        wristWatch.writeInt(BluetoothClass.Device.WEARABLE_WRIST_WATCH);
        wristWatch.setDataPosition(0);
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(wristWatch));
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        watch = Watch.attach(app, ADDRESS, NAME);

        SAAgentService agentService = Robolectric.buildService(SAAgentService.class).create().get();
        handOn(new Intent(app, SAAgentService.class), agentService);
        ConnectionManager connectionManager = Robolectric.buildService(ConnectionManager.class).create().get();
        Intent cmBind = new Intent("com.samsung.android.hostmanager.connectionmanager.ConnectionManager.START_SERVICE")
                .setPackage(app.getPackageName());
        IBinder cm = handOn(cmBind, connectionManager);
        // The host manager's connection client bound the connection manager at the app's start,
        // before there was a service to answer; Android hands it the binder once the service is up.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            if (connection.getClass().getName().startsWith("com.samsung.android.hostmanager.connectionmanager.iface.ConnectionManagerConnector")) {
                connection.onServiceConnected(new ComponentName(app, ConnectionManager.class), cm);
            }
        }
        idle();
        // The request to connect the watch starts the host manager.
        Intent request = new Intent("com.samsung.android.hostmanager.service.IUHostManager")
                .putExtra("device_address_to_connect", ADDRESS);
        HostManager hostManager = Robolectric.buildService(HostManager.class, request).create().startCommand(0, 1).get();
        notifications = NSHostManagerInterface.Stub.asInterface(handOn(new Intent(NS_BIND).setPackage(app.getPackageName()), hostManager));
        // The connection manager asks the watch for its features; the watch answers with one record.
        waitFor(() -> watch.link("/hostmanager/connection") != null && watch.link("/hostmanager/connection").read(222) != null);
        byte[] feature = "AUTO_LOCK_SERVICE#FALSE".getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[feature.length + 2];
        record[0] = (byte) record.length;
        record[1] = 1;
        System.arraycopy(feature, 0, record, 2, feature.length);
        watch.link("/hostmanager/connection").send(222, record);
        waitFor(() -> !notifications.getConnectedWearableDeviceID().isEmpty());

        // The model name an earlier pairing left, which the host manager's device factory falls back to.
        app.getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE).edit().putString("MODEL_NAME", "Gear Fit2").commit();
        String status = "<DeviceStatus><deviceID>" + ADDRESS + "</deviceID><modelNumber>SM-R360</modelNumber>"
                + "<notification><item name=\"DeviceBTNotificationSize\">512</item></notification></DeviceStatus>";
        hostLink = watch.connect("/hostmanager");
        tellHostManager(JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_STATUS_RES, ADDRESS, status, "connect"));
        waitFor(() -> notifications.isListCreated(ADDRESS));
        install(CHAT, null);
        waitFor(() -> listed(CHAT) != null);

        // The phone lies unused, its screen off, so its notifications go to the watch.
        shadowOf(app.getSystemService(PowerManager.class)).turnScreenOn(false);
        link = watch.connect("/notification");
        link.send(104, INIT);
        listener = Robolectric.buildService(NotificationListener.class).create().get();
        idle();
    }

    @After
    public void detach() {
        watch.detach();
        SAAgentV2.requestAgent(app, NotiSAPService.class.getName(), new SAAgentV2.RequestAgentCallback() {
            @Override
            public void onAgentAvailable(SAAgentV2 agent) {
                agent.releaseAgent();
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    private void freshProcess() throws ReflectiveOperationException {
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else {
                field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
            }
        }
    }

    /** The watch sends the host manager a message, in one chunk (its 2-byte header all zero). */
    private void tellHostManager(JSONObject message) {
        byte[] json = message.toString().getBytes(StandardCharsets.UTF_8);
        byte[] chunk = new byte[json.length + 2];
        System.arraycopy(json, 0, chunk, 2, json.length);
        hostLink.send(103, chunk);
        idle();
    }

    /** What Android does for a bind to that intent: hands on the service's binder. */
    private IBinder handOn(Intent intent, android.app.Service service) {
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, service.getClass()), binder);
        return binder;
    }

    private void install(String packageName, Bundle metaData) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = packageName;
        info.applicationInfo.metaData = metaData;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    private NotificationApp listed(String packageName) throws Exception {
        for (NotificationApp listedApp : notifications.getNotificationList(ADDRESS, 2, false)) {
            if (packageName.equals(listedApp.getPackageName())) {
                return listedApp;
            }
        }
        return null;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, and lets its clock go on, until the condition holds; 20 s at most. */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The chat app posts a notification and Android hands it to the listener. */
    private void post(int id, Notification notification) {
        StatusBarNotification sbn = new StatusBarNotification(CHAT, CHAT, id, null, Process.myUid(), 0, 0,
                notification, Process.myUserHandle(), System.currentTimeMillis());
        shadowOf(listener).addActiveNotification(sbn);
        listener.onNotificationPosted(sbn);
        idle();
    }

    private static Notification message(String title, String text) {
        return new NotificationCompat.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setContentTitle(title).setContentText(text).build();
    }

    /** The packet's header type and its attributes, by type. */
    private static Map<Integer, byte[]> attributes(byte[] packet) {
        Map<Integer, byte[]> attributes = new HashMap<>();
        attributes.put(-1, new byte[]{(byte) (packet[0] & 0x0F)});
        for (int i = 8; i + 4 <= packet.length; ) {
            int length = ((packet[i + 1] & 0xFF) << 16) | ((packet[i + 2] & 0xFF) << 8) | (packet[i + 3] & 0xFF);
            attributes.put(packet[i] & 0xFF, java.util.Arrays.copyOfRange(packet, i + 4, i + 4 + length));
            i += 4 + length;
        }
        return attributes;
    }

    private static String text(Map<Integer, byte[]> attributes, int type) {
        byte[] value = attributes.get(type);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /** The next packet the phone sent the watch that carries that package; null after 10 s. */
    private Map<Integer, byte[]> awaitPacket(String packageName) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (byte[] packet = link.read(104); packet != null; packet = link.read(104)) {
                Map<Integer, byte[]> attributes = attributes(packet);
                if (packageName.equals(text(attributes, 0))) {
                    return attributes;
                }
            }
        }
        return null;
    }

    /** The next packet of that header type; null after 10 s. */
    private byte[] awaitType(int type) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (byte[] packet = link.read(104); packet != null; packet = link.read(104)) {
                if ((packet[0] & 0x0F) == type) {
                    return packet;
                }
            }
        }
        return null;
    }

    private static int sequenceNumber(byte[] packet) {
        return ((packet[1] & 3) << 16) | ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF);
    }

    /**
     * A request from the watch: protocol 2, its type, the notification's sequence number, then the
     * applied item id, the category and one attribute.
     */
    private void request(int type, int sequenceNumber, int category, int attributeType, String value) {
        byte[] data = value.getBytes(StandardCharsets.UTF_8);
        byte[] packet = new byte[12 + data.length];
        packet[0] = (byte) (0x20 | type);
        packet[1] = (byte) ((sequenceNumber >> 16) & 3);
        packet[2] = (byte) (sequenceNumber >> 8);
        packet[3] = (byte) sequenceNumber;
        packet[6] = (byte) category;
        packet[7] = 1;
        packet[8] = (byte) attributeType;
        packet[9] = (byte) (data.length >> 16);
        packet[10] = (byte) (data.length >> 8);
        packet[11] = (byte) data.length;
        System.arraycopy(data, 0, packet, 12, data.length);
        link.send(104, packet);
    }

    private void receive(String action) {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
    }

    @Test
    public void aPostedNotificationReachesTheWatch() throws Exception {
        post(7, message("Ann", "Lunch at noon?"));
        Map<Integer, byte[]> packet = awaitPacket(CHAT);
        assertNotNull(packet);
        assertEquals(0, packet.get(-1)[0]);
        assertEquals("Ann", text(packet, 26));
        assertEquals("Lunch at noon?", text(packet, 27));
    }

    @Test
    public void anAppWithAStyledNameStillReachesTheWatch() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(CHAT, 0);
        info.applicationInfo.nonLocalizedLabel = new SpannedString("Chat");
        shadowOf(app.getPackageManager()).installPackage(info);
        post(7, message("Ann", "Lunch at noon?"));
        assertNotNull(awaitPacket(CHAT));
    }

    /** A long ticker in two-byte letters is cut to what the watch takes, between two letters. */
    @Test
    public void aLongTickerIsCutBetweenLetters() throws Exception {
        String ticker = new String(new char[400]).replace('\0', '\u0436');
        post(17, new NotificationCompat.Builder(app, "chat").setContentTitle("Ann").setTicker(ticker).build());
        Map<Integer, byte[]> packet = awaitPacket(CHAT);
        assertNotNull(packet);
        String sent = text(packet, 2);
        assertTrue(sent, sent.length() > 100 && sent.length() < ticker.length() && ticker.startsWith(sent));
    }

    @Test
    public void aBlockedAppsNotificationIsNotSent() throws Exception {
        notifications.setNotificationAppMarked(ADDRESS, listed(CHAT).getAppId(), false, false);
        post(8, message("Ann", "Lunch at noon?"));
        assertNull(awaitPacket(CHAT));
    }

    @Test
    public void ongoingAndMediaNotificationsAreNotSent() throws Exception {
        post(13, new NotificationCompat.Builder(app, "chat").setContentTitle("Upload").setOngoing(true).build());
        post(14, new Notification.Builder(app, "chat").setContentTitle("Song")
                .setStyle(new Notification.MediaStyle()).build());
        post(15, message("Ann", "Lunch at noon?"));
        Map<Integer, byte[]> packet = awaitPacket(CHAT);
        assertNotNull(packet);
        assertEquals("Ann", text(packet, 26));
    }

    @Test
    public void aNotificationPostedWhileThePhoneIsInUseGoesOutWhenTheScreenGoesOff() throws Exception {
        tellHostManager(JSONUtil.toJSON(JSONUtil.HMMessage.MGR_NOTIFICATION_SHOW_WHILE_WEARING_GEAR_RES, 1));
        shadowOf(app.getSystemService(PowerManager.class)).turnScreenOn(true);
        post(16, message("Ann", "Lunch at noon?"));
        assertNull(awaitPacket(CHAT));
        shadowOf(app.getSystemService(PowerManager.class)).turnScreenOn(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Map<Integer, byte[]> packet = awaitPacket(CHAT);
        assertNotNull(packet);
        assertEquals("Ann", text(packet, 26));
    }

    @Test
    public void aReplyFromTheWatchRunsTheNotificationsReplyAction() throws Exception {
        receive("com.example.chat.REPLY");
        PendingIntent reply = PendingIntent.getBroadcast(app, 0, new Intent("com.example.chat.REPLY"),
                PendingIntent.FLAG_MUTABLE);
        Notification notification = new NotificationCompat.Builder(app, "chat").setContentTitle("Ann")
                .setContentText("Lunch at noon?")
                .addAction(new NotificationCompat.Action.Builder(0, "Reply", reply)
                        .addRemoteInput(new RemoteInput.Builder("answer").setLabel("Answer").build()).build())
                .build();
        post(9, notification);
        byte[] packet = awaitType(0);
        assertNotNull(packet);
        request(10, sequenceNumber(packet), 0, 17,
                "{\"action_id\":0,\"results\":[{\"key\":\"answer\",\"value\":\"Yes, see you\"}]}");
        waitFor(() -> !received.isEmpty());
        assertEquals("Yes, see you", RemoteInput.getResultsFromIntent(received.get(0)).getString("answer"));
    }

    @Test
    public void clearingOnTheWatchClearsThePhonesNotification() throws Exception {
        post(10, message("Ann", "Lunch at noon?"));
        byte[] packet = awaitType(0);
        assertNotNull(packet);
        link.send(104, new byte[]{0x21, packet[1], packet[2], packet[3]});
        waitFor(() -> listener.getActiveNotifications().length == 0);
    }

    @Test
    public void aPartnersRichNotificationReachesTheWatch() throws Exception {
        // On a Samsung phone an app that names its notification size in its manifest joins the
        // watch's list of apps whose own notifications (source 7, like a partner's) go to it.
        ShadowBuild.setManufacturer("samsung");
        Bundle metaData = new Bundle();
        metaData.putInt("com.samsung.android.hostmanager.notification.MAX_BYTE", 256);
        install(PARTNER, metaData);
        idle();
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), PARTNER);
        ChannelService channel = Robolectric.buildService(ChannelService.class).create().get();
        INotificationChannelService service = INotificationChannelService.Stub.asInterface(channel.onBind(
                new Intent("com.samsung.accessory.goproviders.sanotificationservice.BIND_NOTIFICATION_CHANNEL")));
        assertTrue(service.isConnected());
        Bundle rich = new Bundle();
        rich.putString("uuid", UUID.randomUUID().toString());
        rich.putString("title", "Table for two at eight");
        service.sendNotification(PARTNER, rich);
        Map<Integer, byte[]> packet = awaitPacket(PARTNER);
        assertNotNull(packet);
        assertTrue(text(packet, 21).contains("Table for two at eight"));
    }

    @Test
    public void aSideChannelNotificationReachesTheWatch() throws Exception {
        // androidx binds the side channel only up to API 19; its binder hands a notification to
        // notify as here.
        SideChannelService sideChannel = Robolectric.buildService(SideChannelService.class).create().get();
        sideChannel.notify(CHAT, 11, null, message("Bob", "On my way"));
        Map<Integer, byte[]> packet = awaitPacket(CHAT);
        assertNotNull(packet);
        assertEquals("Bob", text(packet, 26));
    }

    @Test
    public void notificationsHeldDuringDoNotDisturbGoOutWhenItEnds() throws Exception {
        // The watch is worn, so held notifications may go to it.
        tellHostManager(JSONUtil.toJSON(JSONUtil.HMMessage.MGR_NOTIFICATION_SHOW_WHILE_WEARING_GEAR_RES, 1));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        manager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        post(12, message("Ann", "Lunch at noon?"));
        assertNull(awaitPacket(CHAT));
        manager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
        app.sendBroadcast(new Intent(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED));
        Map<Integer, byte[]> packet = awaitPacket(CHAT);
        assertNotNull(packet);
        assertEquals("Ann", text(packet, 26));
    }
}
