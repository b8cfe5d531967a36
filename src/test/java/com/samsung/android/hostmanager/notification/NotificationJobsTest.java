package com.samsung.android.hostmanager.notification;

import static com.samsung.android.hostmanager.PairedWatch.ADDRESS;
import static com.samsung.android.hostmanager.PairedWatch.MODEL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.samsung.android.hostmanager.PairedWatch;
import com.samsung.android.hostmanager.aidl.NSHostManagerInterface;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The watch's notification lists: phone apps join them as they are installed, and the
 * notification options are kept in step with the watch both ways.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    private static final String CHAT = "com.example.chat";
    private final Application app = RuntimeEnvironment.getApplication();
    private NSHostManagerInterface notifications;
    private PairedWatch watch;

    @Before
    public void connect() throws Exception {
        // A new app process: no device manager of an earlier test's watch.
        ReflectionHelpers.setStaticField(WearableDeviceFactory.class, "mWearableDeviceFactory", null);
        notifications = NSHostManagerInterface.Stub.asInterface(
                PairedWatch.bind(app, "com.samsung.android.hostmanager.service.NSHostManager"));
        watch = new PairedWatch(app);
        assertTrue(PairedWatch.waitFor(() -> {
            try {
                return ManagerUtils.getNotificationManager(ADDRESS).isListCreated();
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @After
    public void detach() {
        watch.detach();
    }

    /** The watch's "more" list entry of the app, or null. */
    private NotificationApp listed(String packageName) throws Exception {
        for (NotificationApp app : notifications.getNotificationList(ADDRESS, 2, false)) {
            if (packageName.equals(app.getPackageName())) {
                return app;
            }
        }
        return null;
    }

    /** Installs a phone app, with a launcher activity or not, and tells the phone's receivers. */
    private void install(String packageName, String label, boolean launcher) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        if (launcher) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anInstalledPhoneAppJoinsTheWatchNotificationList() throws Exception {
        assertNull(listed(CHAT));
        install(CHAT, "Chat", true);
        NotificationApp listed = listed(CHAT);
        assertNotNull(listed);
        assertEquals("Chat", listed.getLabel());
        assertTrue(listed.getMark());
    }

    // Only apps the user can open join the list; an app leaves it when removed, but not while it is updated.
    @Test
    public void theListTakesLaunchableAppsAndDropsRemovedOnesButNotUpdatedOnes() throws Exception {
        install("com.example.service", "Service", false);
        assertNull(listed("com.example.service"));

        install(CHAT, "Chat", true);
        Uri chat = Uri.parse("package:" + CHAT);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, chat).putExtra(Intent.EXTRA_REPLACING, true));
        ShadowLooper.idleMainLooper();
        assertNotNull(listed(CHAT));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, chat));
        ShadowLooper.idleMainLooper();
        assertNull(listed(CHAT));
    }

    @Test
    public void notificationsOnOffFollowsTheWatchAndIsSentToIt() throws Exception {
        watch.send(JSONUtil.toJSON(JSONUtil.HMMessage.MGR_NOTI_ONOFF_REQ, ADDRESS, 0).toString());
        assertNotNull(watch.await(JSONUtil.HMMessage.MGR_NOTI_ONOFF_RES.getMsgId()));
        assertFalse(notifications.getNotificationSettings(ADDRESS).isOn());
        File stored = new File(app.getFilesDir(), MODEL + "/notification_settings.xml");
        assertTrue(PairedWatch.waitFor(() -> {
            try {
                return new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8)
                        .contains("<IS_ENABLED>false</IS_ENABLED>");
            } catch (Exception e) {
                return false;
            }
        }));

        notifications.setNotificationOnOff(ADDRESS, true);
        JSONObject request = watch.await(JSONUtil.HMMessage.MGR_NOTI_ONOFF_REQ.getMsgId());
        assertEquals(1, request.getInt("value"));
    }

    // Turning all notifications off is kept for the watch's own apps too.
    @Test
    public void markingAllAppsOffIsSavedForTheWatchsOwnApps() throws Exception {
        ManagerUtils.getNotificationManager(ADDRESS).addToList(8, new NotificationApp("com.example.watchapp", "Watch app", 25, true));
        assertTrue(storedGearListHas("<marked>true</marked>"));
        notifications.setNotificationMarkAll(ADDRESS, false);
        assertTrue(storedGearListHas("<marked>false</marked>"));
    }

    private boolean storedGearListHas(String text) throws Exception {
        File stored = new File(app.getFilesDir(), MODEL + "/notification_gearnotifications.xml");
        return PairedWatch.waitFor(() -> {
            try {
                return new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8).contains(text);
            } catch (Exception e) {
                return false;
            }
        });
    }
}
