package com.samsung.android.gearfit2plugin.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.HMRootActivity;
import com.samsung.android.gearfit2plugin.commonui.UnknownSourceInstallDialog;
import com.samsung.android.gearfit2plugin.pm.activity.ForceWifiDirectInstallDialog;
import com.samsung.android.gearfit2plugin.pm.activity.MasterAppDialogActivity;
import com.samsung.android.gearfit2plugin.pm.activity.PMErrorNotiActivity;
import com.samsung.android.gearfit2plugin.provider.GearSettingsProvider;
import com.samsung.android.hostmanager.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The plug-in's settings provider and the receivers the manifest declares, reached by the
 * broadcasts their senders send.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginReceiverJobsTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:FF";
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted(Class<?> activity) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(activity.getSimpleName() + " was not started", started);
        assertEquals(activity.getName(), started.getComponent().getClassName());
        return started;
    }

    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        assertNotNull(action + " was not sent", found);
        return found;
    }

    private void installApp(String packageName, String sharedUserId) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.sharedUserId = sharedUserId;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void theSettingsProviderStoresAndReturnsAValue() {
        ContentValues values = new ContentValues();
        values.put("keyField", "wmanager_connected");
        values.put("keyValue", "1");
        resolver.insert(GearSettingsProvider.CONTENT_URI, values);
        values.put("keyValue", "0");
        resolver.update(GearSettingsProvider.CONTENT_URI, values, "keyField=?", new String[] {"wmanager_connected"});

        try (Cursor cursor = resolver.query(GearSettingsProvider.CONTENT_URI, new String[] {"keyValue"}, "keyField=?",
                new String[] {"wmanager_connected"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("0", cursor.getString(0));
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void theProviderServesFilesOfItsFolderOnly() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "clock.xml"))) {
            out.write(1);
        }
        Uri base = Uri.parse("content://" + GearSettingsProvider.AUTHORITY + "/");
        resolver.openFileDescriptor(Uri.withAppendedPath(base, "clock.xml"), "r").close();
        try {
            resolver.openFileDescriptor(Uri.withAppendedPath(base, Uri.encode("../shared_prefs/x.xml")), "r");
            fail("a path out of the files folder was served");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void theFirmwareCheckDateAndTheRefreshFlagAreKept() {
        long time = 1700000000000L;
        broadcast(new Intent("com.sec.android.fotaprovider.FOTA_CHECKED_DATE_UPDATE").putExtra("time", time));
        broadcast(new Intent("com.samsung.android.watchmanager.ACTION_FULL_SYNC_NEEDED"));

        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(time)),
                Settings.System.getString(resolver, "FOTAPROVIDER_LAST_UPDATE_CHECK", null));
        assertEquals("true", app.getSharedPreferences("smart_manager_pref", 0).getString("is_refresh_needed", null));
    }

    @Test
    public void anUnknownSourceAlertAsksAboutTheInstalledApp() {
        installApp("com.example.companion", null);
        broadcast(new Intent("com.samsung.android.gearfit2plugin.SHOW_UNKNOWN_SOURCE_ALERT")
                .putExtra("h_packageName", "com.example.companion"));
        assertEquals("com.example.companion", nextStarted(UnknownSourceInstallDialog.class).getStringExtra("h_packageName"));
    }

    @Test
    public void noUnknownSourceAlertForAnotherManagerApp() {
        installApp("com.example.plugin", "com.samsung.accessory.wmanager");
        broadcast(new Intent("com.samsung.android.gearfit2plugin.SHOW_UNKNOWN_SOURCE_ALERT")
                .putExtra("h_packageName", "com.example.plugin"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anInstallFailureOpensTheErrorScreen() {
        broadcast(new Intent("com.samsung.android.gearfit2plugin.ACTION_INSTALL_FAIL_B_SIDE")
                .putExtra("notiMessage", "Unable to install Maps."));
        PMErrorNotiActivity screen = Robolectric.buildActivity(PMErrorNotiActivity.class,
                nextStarted(PMErrorNotiActivity.class)).setup().get();
        assertEquals("Unable to install Maps.", ((TextView) screen.findViewById(R.id.contentView)).getText().toString());
    }

    @Test
    public void aRemovedMasterAppOpensItsNotice() {
        broadcast(new Intent("com.samsung.android.gearfit2plugin.ACTION_MASTER_APP_UNINSTALLED_NOTI")
                .putExtra("masterAppName", "Fitness").putExtra("installedAppName", "Fitness Watch"));
        MasterAppDialogActivity screen = Robolectric.buildActivity(MasterAppDialogActivity.class,
                nextStarted(MasterAppDialogActivity.class)).setup().get();
        assertEquals("Fitness", ((TextView) screen.findViewById(R.id.textTitle)).getText().toString());
        assertEquals(app.getString(R.string.masterapp_uninstalled, "Fitness"),
                ((TextView) screen.findViewById(R.id.contentView)).getText().toString());
    }

    @Test
    public void aQuickConnectRequestOpensTheAskedScreen() {
        broadcast(new Intent("com.samsung.android.plugin.launchactivity")
                .putExtra("dest", "callrejection").putExtra("deviceid", ADDRESS));
        Intent started = nextStarted(HMRootActivity.class);
        assertEquals("true", started.getStringExtra("fromCallrejectionLauncherReceiver"));
        assertEquals(ADDRESS, started.getStringExtra("deviceid"));

        broadcast(new Intent("com.samsung.android.gearfit2plugin.ACTION_LAUNCH_NOTIFICATION").putExtra("deviceid", ADDRESS));
        assertEquals("true", nextStarted(HMRootActivity.class).getStringExtra("fromNotificationListLauncherReceiver"));
    }

    @Test
    public void thePartnerAppGetsTheSosSettings() {
        Settings.System.putInt(resolver, "safety_enable", 1);
        Settings.System.putString(resolver, "send_help_silent_call_pref", "on");
        broadcast(new Intent("UHM.ACTION_SEND_S1_SETTING_INFO"));
        Intent reply = lastBroadcast("kr.co.s1.safeservice.sos.settinginfo.response");
        assertEquals(1, reply.getIntExtra("isEnableSOS", 0));
        assertEquals("on", reply.getStringExtra("isEnableS1"));
    }

    @Test
    public void theWifiDirectOfferAnswersTheHost() {
        broadcast(new Intent("com.samsung.android.gearfit2plugin.SHOW_FORCE_WIFI_DIRECT_INSTALL_DIALOG")
                .putExtra("consumer_package_name", "com.example.maps")
                .putExtra("force_wifi_install_deviceId", ADDRESS).putExtra("from", 3));
        ForceWifiDirectInstallDialog dialog = Robolectric.buildActivity(ForceWifiDirectInstallDialog.class,
                nextStarted(ForceWifiDirectInstallDialog.class)).setup().get();
        dialog.findViewById(R.id.btn_pm_install).performClick();

        Intent result = lastBroadcast("com.samsung.android.hostmanager.FORCE_WIFI_DIRECT_INSTALL_RESULT");
        assertEquals(1, result.getIntExtra("result", 0));
        assertEquals("com.example.maps", result.getStringExtra("consumer_package_name"));
        assertEquals(ADDRESS, result.getStringExtra("force_wifi_install_deviceId"));
        assertEquals(3, result.getIntExtra("from", 0));
        assertTrue(dialog.isFinishing());
    }

    /** The disconnected watch's Bluetooth name, which the reminders show. */
    private void nameTheWatch() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getRemoteDevice(ADDRESS)).setName("Gear Fit2 (0A1B)");
    }

    @Test
    public void theUseYourWatchAgainAlarmPostsItsReminder() {
        nameTheWatch();
        long now = System.currentTimeMillis();
        broadcast(new Intent("com.samsung.android.wearable.action.WEARABLE_DEVICE_DISCONNECTED")
                .putExtra("device_address", ADDRESS));

        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime >= now + 15 * DAY);
        broadcast(shadowOf(alarm.operation).getSavedIntent());

        Notification reminder = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(910);
        assertEquals(app.getString(R.string.use_gear_again_normal_content, "Gear Fit2 (0A1B)", 15),
                reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime >= now + 7 * DAY);
    }

    @Test
    public void theRemindersStopAfterTheThirdAndAConnectionStartsThemOver() {
        nameTheWatch();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        broadcast(new Intent("com.samsung.android.wearable.action.WEARABLE_DEVICE_DISCONNECTED")
                .putExtra("device_address", ADDRESS));
        for (int reminder = 0; reminder < 3; reminder++) {
            broadcast(shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
        }
        assertEquals(app.getString(R.string.use_gear_again_normal_content_month, "Gear Fit2 (0A1B)"),
                shadowOf(notifications).getNotification(910).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        broadcast(new Intent("com.samsung.android.wearable.action.WEARABLE_DEVICE_CONNECTED"));
        assertNull(shadowOf(notifications).getNotification(910));
        long now = System.currentTimeMillis();
        broadcast(new Intent("com.samsung.android.wearable.action.WEARABLE_DEVICE_DISCONNECTED")
                .putExtra("device_address", ADDRESS));
        assertTrue(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime >= now + 15 * DAY);
    }
}
