package com.samsung.android.gearfit2plugin.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.PluginTestBed;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.connection.ConnectionsGroupActivity;
import com.samsung.android.gearfit2plugin.activity.notification.NotificationListActivity;
import com.samsung.android.gearfit2plugin.activity.setting.HMAboutDeviceActivity;
import com.samsung.android.gearfit2plugin.util.PermissionHelper;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.PairedWatch;
import com.samsung.android.hostmanager.connectionmanager.CMTestBed;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil.HMMessage;
import com.samsung.android.hostmanager.service.SAPHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * The plug-in's main screen, opened for a watch as the companion app opens it: its header, its
 * two tabs and the second-level screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final PluginTestBed bed = new PluginTestBed();

    @Before
    public void noConnectingDialogOfAnEarlierTest() {
        // A new app process: the connecting dialog, a static field, is not left showing by an earlier test.
        ReflectionHelpers.setStaticField(ConnectionUtil.class, "connectDialog", null);
    }

    @After
    public void close() {
        bed.close();
    }

    @Test
    public void openingForAWatchShowsTheHeaderAndTheInfoAndSettingsTabs() {
        HMRootActivity screen = bed.openMainScreen().get();
        assertEquals(PluginTestBed.ADDRESS, HostManagerUtils.getCurrentDeviceID(screen));
        assertEquals(2, ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabCount());
        ViewPager pager = screen.findViewById(R.id.pager);
        assertTrue(((HMRootActivity.ViewPagerAdapter) pager.getAdapter()).getItem(0) instanceof HMInfoTab);
        assertTrue(((HMRootActivity.ViewPagerAdapter) pager.getAdapter()).getItem(1) instanceof HMSettingTab);
        assertNotNull(screen.findViewById(R.id.menu_connection_info));
    }

    /** The end-of-service notices shown so far. */
    private static long endOfServiceNotices(HMRootActivity screen) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && screen.getString(R.string.samsung_apps_notice).equals(shadowOf(d).getTitle().toString())).count();
    }

    @Test
    public void theEndOfServiceNoticeShowsUntilAcceptedAndTheScreenReopensOnTheTabLastChosen() {
        HMRootActivity screen = bed.openMainScreen().get();
        assertEquals(1, endOfServiceNotices(screen));
        AlertDialog notice = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog)
                .collect(Collectors.toList()).get(0);
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).select();
        bed.close();

        HMRootActivity again = bed.openMainScreen().get();
        assertEquals(1, endOfServiceNotices(again));
        assertEquals(1, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());
    }

    /** The user answers the permission prompt the screen shows, all granted but the one denied, and Android hands the answer back. */
    private void answerPrompt(HMRootActivity screen, String denied) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (asked.requestedPermissions[i].equals(denied)) {
                results[i] = PackageManager.PERMISSION_DENIED;
            } else {
                shadowOf(bed.app).grantPermissions(asked.requestedPermissions[i]);
            }
        }
        ReflectionHelpers.callInstanceMethod(screen, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, asked.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results)));
    }

    // On a phone where storage is no permission any more (Android 13 on), a permission denied once
    // is asked for again when the screen opens again, not sent to Settings.
    @Test
    public void aPermissionDeniedOnceIsAskedForAgainWhenTheScreenOpensAgain() {
        ReflectionHelpers.setStaticField(PermissionHelper.class, "mInstance", null);
        HMRootActivity screen = bed.openMainScreen().get();
        answerPrompt(screen, null);
        shadowOf(bed.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CALENDAR, true);
        answerPrompt(screen, Manifest.permission.READ_CALENDAR);
        assertTrue(screen.isFinishing());

        HMRootActivity again = bed.openMainScreen().get();
        assertArrayEquals(new String[] {Manifest.permission.READ_CALENDAR},
                shadowOf(again).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void tappingConnectInTheHeaderOfADisconnectedWatchStartsConnecting() {
        HMRootActivity screen = bed.openMainScreen().get();
        bed.app.sendBroadcast(new Intent("com.samsung.android.wearable.action.WEARABLE_DEVICE_DISCONNECTED"));
        PluginTestBed.idle();
        View connect = screen.findViewById(R.id.button_connect);
        assertEquals(View.VISIBLE, connect.getVisibility());
        connect.performClick();
        PluginTestBed.idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fullsync_progressbar).getVisibility());
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting.isShowing());
        assertEquals(screen.getString(R.string.title_activity_connect_popup),
                ((TextView) connecting.findViewById(R.id.textView_popuptitle)).getText().toString());
    }

    @Test
    public void aConnectTheWatchNeverAnswersEndsAfterTwoMinutes() {
        HMRootActivity screen = bed.openMainScreen().get();
        bed.app.sendBroadcast(new Intent("com.samsung.android.wearable.action.WEARABLE_DEVICE_DISCONNECTED"));
        PluginTestBed.idle();
        screen.findViewById(R.id.button_connect).performClick();
        PluginTestBed.idle();
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting.isShowing());
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        assertFalse(connecting.isShowing());
    }

    /** The connecting dialogs shown so far. */
    private static long connectDialogs(HMRootActivity screen) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.textView_popuptitle) != null
                && screen.getString(R.string.title_activity_connect_popup).equals(
                        ((TextView) d.findViewById(R.id.textView_popuptitle)).getText().toString())).count();
    }

    @Test
    public void anAutoSwitchNoticeNamingAWatchConnectsItWhenTheScreenComesBack() {
        ActivityController<HMRootActivity> controller = bed.openMainScreen();
        HMRootActivity screen = controller.get();
        long before = connectDialogs(screen);
        bed.app.sendBroadcast(new Intent("com.samsung.android.gearoplugin.NOTIFY_AUTO_SWITCH"));
        PluginTestBed.idle();
        controller.pause().resume();
        assertEquals(before, connectDialogs(screen));

        bed.app.sendBroadcast(new Intent("com.samsung.android.gearoplugin.NOTIFY_AUTO_SWITCH")
                .putExtra("device_address", "11:22:33:44:55:66"));
        PluginTestBed.idle();
        controller.pause().resume();
        PluginTestBed.idle();
        assertEquals("11:22:33:44:55:66", HostManagerUtils.getCurrentDeviceID(screen));
        assertTrue(connectDialogs(screen) > before);
    }

    @Test
    public void selectingTheInfoTabShowsTheWatchCards() {
        HMRootActivity screen = bed.openMainScreen().get();
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(0).select();
        ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
        assertNotNull(PluginTestBed.infoCard(screen, "Shealth Card"));
    }

    @Test
    public void tappingNotificationsInTheSettingsTabOpensTheNotificationList() {
        HMRootActivity screen = bed.openMainScreen().get();
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).select();
        PluginTestBed.idle();
        screen.findViewById(R.id.menu_notifications).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(HMSecondFragmentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(NotificationListActivity.class.getName(), opened.getStringExtra("class"));
    }

    @Test
    public void aSecondLevelScreenOpensByClassNameAndClosesWhenTheWatchDisconnects() {
        HMRootActivity screen = bed.openMainScreen().get();
        Navigator.startSecondLvlFragment(screen, MuseHelpFragmentActivity.class);
        HMSecondFragmentActivity second = bed.open(HMSecondFragmentActivity.class,
                shadowOf(screen).getNextStartedActivity()).get();
        assertTrue(second.getSupportFragmentManager().findFragmentById(R.id.general_layout)
                instanceof MuseHelpFragmentActivity);
        assertNotNull(second.findViewById(R.id.menu_faq));
        // The connections screen stays open: from there the user connects again.
        Navigator.startSecondLvlFragment(screen, ConnectionsGroupActivity.class);
        HMSecondFragmentActivity connections = bed.open(HMSecondFragmentActivity.class,
                shadowOf(screen).getNextStartedActivity()).get();

        bed.app.sendBroadcast(new Intent("com.samsung.android.wearable.action.WEARABLE_DEVICE_DISCONNECTED"));
        PluginTestBed.idle();
        assertTrue(second.isFinishing());
        assertFalse(connections.isFinishing());
    }

    // The header shows the watch connected both when it connected before the screen bound the host (a
    // phone's order: the watch reconnects, then the user opens the app) and when it connects while the screen is open.
    @Test
    public void theHeaderShowsAWatchConnectedBeforeOrAfterTheScreenOpens() throws Exception {
        PluginScreens screens = new PluginScreens();
        try {
            View info = screens.main.findViewById(R.id.menu_connection_info);
            assertEquals(View.GONE, info.getVisibility());
            screens.bed.app.sendBroadcast(new Intent("com.samsung.android.wearable.action.WEARABLE_DEVICE_DISCONNECTED"));
            PluginTestBed.idle();
            assertEquals(View.VISIBLE, info.getVisibility());
            screens.watch.send(JSONUtil.toJSON(HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES, PairedWatch.ADDRESS).toString());
            assertTrue(PairedWatch.waitFor(() -> info.getVisibility() == View.GONE));
        } finally {
            screens.close();
        }
    }

    // When the host says the watch must be reset, an open screen asks, and OK has the watch reset.
    @Test
    public void aResetNeededNoticeAsksAndOkHasTheWatchReset() throws Exception {
        PluginScreens screens = new PluginScreens();
        try {
            MuseHelpFragmentActivity help = screens.open(MuseHelpFragmentActivity.class);
            screens.bed.app.sendBroadcast(new Intent("android.intent.watchmanager.action.WEARABLE_RESET_NEEDED"));
            PluginTestBed.idle();
            Dialog ask = ShadowDialog.getLatestDialog();
            assertEquals(help.getString(R.string.bnr_reset_gear),
                    ((TextView) ask.findViewById(R.id.popup_message_textview)).getText().toString());
            ask.findViewById(R.id.ok_btn).performClick();
            assertNotNull(screens.watch.await(HMMessage.MGR_RESET_DEVICE_REQ.getMsgId()));
        } finally {
            screens.close();
        }
    }

    // The host reports a watch that was reset and connects again as before; Cancel on the main screen's
    // popup has the host disconnect it, OK opens the setup wizard and resets the host's connection type.
    @Test
    public void aWatchConnectingAgainAfterAResetIsDisconnectedOnCancelAndSetUpOnOk() throws Exception {
        PluginScreens screens = new PluginScreens();
        try {
            // The plug-in's process runs with the main screen open, as the host checks before it tells.
            ActivityManager activities = screens.bed.app.getSystemService(ActivityManager.class);
            shadowOf(activities).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
                    screens.bed.app.getPackageName() + ":plugin", Process.myPid(), null)));
            ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
            task.baseActivity = new ComponentName(screens.main, HMRootActivity.class);
            ActivityManager.AppTask appTask = ShadowAppTask.newInstance();
            shadowOf(appTask).setTaskInfo(task);
            shadowOf(activities).setAppTasks(Collections.singletonList(appTask));
            String resetWatch = JSONUtil.toJSON(HMMessage.MGR_WATCH_INFO_RES, PairedWatch.ADDRESS, PairedWatch.MODEL, "9",
                    "R360XXU1", PairedWatch.ADDRESS, "Gear Fit2", "XAR", true, "", "", "", "", "", "", "", false, "",
                    false, 0, 0, 0).toString();

            screens.watch.send(resetWatch);
            ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
            assertEquals(2, (int) ReflectionHelpers.getStaticField(SAPHolder.class, "mHMConnType"));

            screens.watch.send(resetWatch);
            ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
            assertTrue(shadowOf(screens.main).getNextStartedActivity().getBooleanExtra("isFromPlugin", false));
            assertEquals(-1, (int) ReflectionHelpers.getStaticField(SAPHolder.class, "mHMConnType"));
        } finally {
            screens.close();
        }
    }

    // About watch opens for a paired watch that has a Bluetooth name and no alias.
    @Test
    public void aboutWatchOpensForAWatchWithABluetoothNameAndNoAlias() {
        shadowOf(CMTestBed.pairWristWatch(PairedWatch.ADDRESS)).setName("Gear Fit2 (EEFF)");
        PluginScreens screens = new PluginScreens();
        try {
            assertTrue(screens.open(HMAboutDeviceActivity.class).isResumed());
        } finally {
            screens.close();
        }
    }

    // The battery card asks the connected watch for its status and shows the level it reports.
    @Test
    public void theBatteryCardShowsTheLevelTheWatchReports() throws Exception {
        PluginScreens screens = new PluginScreens();
        try {
            View card = PluginTestBed.infoCard(screens.main, "Battery Card").cardView;
            assertNotNull(screens.watch.await(HMMessage.MGR_WEARABLE_DEVICE_STATUS_REQ.getMsgId()));
            screens.watch.send(JSONUtil.toJSON(HMMessage.MGR_WEARABLE_DEVICE_STATUS_RES, PairedWatch.ADDRESS, "87", "1",
                    "0", "1000", "4000", "0", "0", "100", "2000", "100", "100", "100", "100", "3000", "0").toString());
            assertEquals("87", ((TextView) card.findViewById(R.id.tv_battery)).getText().toString());
            assertEquals(View.VISIBLE, card.findViewById(R.id.bolt).getVisibility());
        } finally {
            screens.close();
        }
    }

    // A watch that gives its battery card info has the smart-manager card instead of the battery card,
    // filled from the battery, storage and RAM it reports.
    @Test
    public void theSmartManagerCardShowsTheWatchsBatteryStorageAndRam() throws Exception {
        PluginScreens screens = new PluginScreens();
        try {
            screens.watch.send(JSONUtil.toJSON(HMMessage.MGR_WEARABLE_STATUS_RES, PairedWatch.ADDRESS,
                    "<DeviceStatus><deviceID>" + PairedWatch.ADDRESS + "</deviceID><modelNumber>" + PairedWatch.MODEL
                    + "</modelNumber><deviceFeature><item name=\"support.battery.cardinfo\">true</item></deviceFeature>"
                    + "</DeviceStatus>", "sync").toString());
            // The screen opens again, this time with the host's binder already handed to the plug-in when
            // its tabs make their cards.
            screens.bed.close();
            HostManagerInterface.getInstance().init(screens.bed.app);
            PluginTestBed.idle();
            HMRootActivity main = screens.bed.openMainScreen().get();
            assertNull(PluginTestBed.infoCard(main, "Battery Card"));
            View card = PluginTestBed.infoCard(main, "Smart Manager Card").cardView;
            assertNotNull(screens.watch.await(HMMessage.MGR_WEARABLE_SMART_MANAGER_REQ.getMsgId()));
            screens.watch.send(JSONUtil.toJSON(HMMessage.MGR_WEARABLE_SMART_MANAGER_RES, PairedWatch.ADDRESS, "64", 0, 125,
                    "4294967296", "3221225472", "1073741824", 1048576, 524288, 524288).toString());
            TextView ram = card.findViewById(R.id.ram_used_tv);
            assertTrue(PairedWatch.waitFor(() -> "512".equals(ram.getText().toString().replaceAll("[^0-9]", ""))));
            assertEquals("3GB", ((TextView) card.findViewById(R.id.storage_used_tv)).getText().toString());
            assertTrue(((TextView) card.findViewById(R.id.battery_value)).getText().toString().startsWith("64"));
        } finally {
            screens.close();
        }
    }
}
