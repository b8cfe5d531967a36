package com.samsung.android.gearfit2plugin.activity.notification;

import static com.samsung.android.hostmanager.PairedWatch.ADDRESS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.samsung.android.gearfit2plugin.NSHostManager;
import com.samsung.android.gearfit2plugin.PluginTestBed;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.PluginScreens;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.hostmanager.PairedWatch;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The notification screens of the plug-in, on the host's notification settings and app list of
 * the connected watch.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationScreensTest {
    private static final String CHAT = "com.example.chat";
    private final PluginScreens screens = new PluginScreens();
    private final NSHostManager host = NSHostManager.getInstance();

    @After
    public void close() {
        screens.close();
    }

    @Test
    public void showWhileWearingIsSentToTheWatchAndKeptByTheHost() throws Exception {
        assertTrue(PairedWatch.waitFor(() -> host.isListCreated(ADDRESS)));
        NotificationListActivity screen = screens.open(NotificationListActivity.class);
        SettingDoubleTextWithSwitchItem wearing = screen.getActivity().findViewById(R.id.ShowWhileWearingGearLinear);
        boolean before = host.getNotificationSettings(ADDRESS).getShowWhileWearingGear();
        assertEquals(before, wearing.isChecked());

        wearing.performClick();
        // The host told the watch the stored value when it connected; the new one follows.
        JSONObject request;
        do {
            request = screens.watch.await(JSONUtil.HMMessage.MGR_NOTIFICATION_SHOW_WHILE_WEARING_GEAR_REQ.getMsgId());
        } while (request != null && request.getBoolean("value") == before);
        assertNotNull(request);
        assertEquals(!before, host.getNotificationSettings(ADDRESS).getShowWhileWearingGear());
    }

    @Test
    public void turningNotificationsOffDisablesTheirOptionsAndTellsTheWatch() throws Exception {
        assertTrue(PairedWatch.waitFor(() -> host.isListCreated(ADDRESS)));
        host.setNotificationOnOff(ADDRESS, true);
        NotificationListActivity screen = screens.open(NotificationListActivity.class);
        View wearing = screen.getActivity().findViewById(R.id.ShowWhileWearingGearLinear);
        assertTrue(wearing.isEnabled());

        screen.getActivity().findViewById(R.id.Linear_MSwitch).performClick();
        assertFalse(wearing.isEnabled());
        JSONObject request;
        do {
            request = screens.watch.await(JSONUtil.HMMessage.MGR_NOTI_ONOFF_REQ.getMsgId());
        } while (request != null && request.getInt("value") != 0);
        assertNotNull(request);
        assertFalse(host.getNotificationSettings(ADDRESS).isOn());
    }

    /** A phone app that shows notifications, installed as the phone's package manager tells. */
    private void installChatApp() throws Exception {
        PackageInfo chat = new PackageInfo();
        chat.packageName = CHAT;
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = CHAT;
        chat.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(screens.bed.app.getPackageManager()).installPackage(chat);
        ComponentName main = new ComponentName(CHAT, CHAT + ".Main");
        shadowOf(screens.bed.app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(screens.bed.app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        screens.bed.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + CHAT)));
        PluginTestBed.idle();
    }

    /** The host's entry for the chat app, or null while it has none. */
    private NotificationApp chatApp() {
        for (int type : new int[] {1, 2, 4}) {
            for (NotificationApp app : host.getNotificationList(ADDRESS, type, false)) {
                if (CHAT.equals(app.getPackageName())) {
                    return app;
                }
            }
        }
        return null;
    }

    @Test
    public void theManageRowSaysHowManyAppsNotifyTheWatch() throws Exception {
        installChatApp();
        assertTrue(PairedWatch.waitFor(() -> host.isListCreated(ADDRESS) && chatApp() != null));
        host.setNotificationMarkAll(ADDRESS, false);
        host.setNotificationAppMarked(ADDRESS, chatApp().getAppId(), true, false);
        NotificationListActivity screen = screens.open(NotificationListActivity.class);
        SettingDoubleTextItem manage = screen.getActivity().findViewById(R.id.ManageLinear);
        assertEquals(screen.getString(R.string.one_application_selected), manage.getSubText());
    }

    @Test
    public void theManageScreenListsTheHostAppsAndTappingOneChangesItsMark() throws Exception {
        installChatApp();
        NotificationManageActivity screen = screens.open(NotificationManageActivity.class);
        ListView list = screen.getActivity().findViewById(R.id.NotificationsAppsList);
        assertTrue(PairedWatch.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        list.layout(0, 0, 1080, 4000);
        NotificationApp first = (NotificationApp) list.getAdapter().getItem(0);
        boolean marked = first.getMark();

        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        PluginTestBed.idle();
        NotificationApp stored = null;
        for (int type : new int[] {1, 2, 4}) {
            for (NotificationApp app : host.getNotificationList(ADDRESS, type, false)) {
                if (app.getAppId() == first.getAppId()) {
                    stored = app;
                }
            }
        }
        assertNotEquals(marked, stored.getMark());
    }
}
