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

    @Test
    public void anInstalledPhoneAppJoinsTheWatchNotificationList() throws Exception {
        assertNull(listed(CHAT));
        PackageInfo chat = new PackageInfo();
        chat.packageName = CHAT;
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = CHAT;
        chat.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(chat);
        ComponentName main = new ComponentName(CHAT, CHAT + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + CHAT)));
        ShadowLooper.idleMainLooper();
        NotificationApp listed = listed(CHAT);
        assertNotNull(listed);
        assertEquals("Chat", listed.getLabel());
        assertTrue(listed.getMark());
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
}
