package com.samsung.android.hostmanager.br;

import static com.samsung.android.hostmanager.PairedWatch.ADDRESS;
import static com.samsung.android.hostmanager.PairedWatch.MODEL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.PowerManager;

import com.samsung.android.hostmanager.PairedWatch;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.hostmanager.br.scloud.SCloudBNRManager;
import com.samsung.android.hostmanager.br.scloud.autobackup.AutoBackupTriggerService;
import com.samsung.android.hostmanager.br.scloud.util.HTTPRequest;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.hostmanager.utils.ProviderUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/**
 * The watch's backup and restore: to the phone and back after a reset, through the cloud server
 * (its local stand-in) with the account token the sign-in left, and the daily automatic backup.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private IUHostManagerInterface hostManager;
    private PairedWatch watch;
    private File alarms;

    @Before
    public void connect() throws Exception {
        // What an earlier test's restore left for the main thread ends with that test's watch.
        ShadowLooper.idleMainLooper();
        // A new app process: no device manager of an earlier test's watch, and no cloud task that an earlier test
        // left unfinished.
        ReflectionHelpers.setStaticField(WearableDeviceFactory.class, "mWearableDeviceFactory", null);
        SCloudBNRManager.getInstance().setCurrentState(0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        hostManager = IUHostManagerInterface.Stub.asInterface(
                PairedWatch.bind(app, "com.samsung.android.hostmanager.service.IUHostManager"));
        watch = new PairedWatch(app);
        // What the phone keeps of the watch: its clock and app lists and a settings file.
        File live = new File(app.getFilesDir(), MODEL);
        write(new File(live, "clocklist.xml"), "<clocks/>");
        write(new File(live, "wapplist.xml"), "<apps/>");
        alarms = new File(live, "alarm.xml");
        write(alarms, "<alarm>7:00</alarm>");
    }

    @After
    public void detach() {
        watch.detach();
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private boolean sent(String action, String extra) {
        return shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> action.equals(i.getAction()) && (extra == null || i.hasExtra(extra)));
    }

    private void backUp() throws Exception {
        assertTrue(hostManager.backupWearable(ADDRESS, "", 2));
        assertTrue(PairedWatch.waitFor(() ->
                sent("com.samsung.android.hostmanager.SYSTEM_BACKUP_COMPLETE", "EXTRAS_SYSTEM_BACKUP_LOCATION")));
    }

    @Test
    public void aLocalBackupCopiesTheWatchFilesAndSettings() throws Exception {
        backUp();
        File backup = new File(app.getFilesDir(), "hmBackup/" + MODEL);
        assertEquals("<alarm>7:00</alarm>", new String(Files.readAllBytes(new File(backup, "files/alarm.xml").toPath())));
        assertTrue(new File(backup, "shared_prefs/bnr_hm_shared_preference.xml").exists());
    }

    @Test
    public void aRestoreAfterReadyForRestoreBringsTheBackupBack() throws Exception {
        backUp();
        write(alarms, "<alarm>9:00</alarm>");
        watch.send(JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES, ADDRESS).toString());
        hostManager.startSytemRestore(ADDRESS, 99);
        assertNotNull(watch.await(JSONUtil.HMMessage.MSG_RESTORE_START.getMsgId()));
        assertEquals("<alarm>7:00</alarm>", new String(Files.readAllBytes(alarms.toPath())));
    }

    @Test
    public void aRestoreWithoutABackupFails() throws Exception {
        watch.send(JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES, ADDRESS).toString());
        hostManager.startSytemRestore(ADDRESS, 99);
        assertTrue(sent(BackupRestoreManager.ACTION_SYSTEM_RESTORE_FAILED, null));
    }

    /** Points the cloud at its stand-in, with what the watch's info and the account sign-in leave: the serial, the token. */
    private CloudStandIn signedInCloud() throws Exception {
        CloudStandIn cloud = new CloudStandIn();
        ProviderUtils.putDBString(app, HTTPRequest.SERVER_URL_SETTING, cloud.url());
        ProviderUtils.putDBString(app, "wmanager_connected_gear_serial", "R36000001");
        PrefUtils.setPreferenceWithFilename(app, ADDRESS, "bnr_scs_pref_HM", "access_token", "token-1");
        PrefUtils.setPreferenceWithFilename(app, ADDRESS, "bnr_scs_pref_HM", "refresh_token", "refresh-1");
        PrefUtils.setPreferenceWithFilename(app, ADDRESS, "bnr_scs_pref_HM", "user_id", "user-1");
        return cloud;
    }

    private boolean cloudBackupDone(boolean success) {
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                "com.samsung.android.hostmanager.SYSTEM_SCLOUD_GM_BACKUP_COMPLETE".equals(i.getAction())
                        && i.getBooleanExtra("isSuccess", !success) == success);
    }

    @Test
    public void aCloudBackupIsUploadedAndRestoredFromTheServer() throws Exception {
        CloudStandIn cloud = signedInCloud();
        try {
            hostManager.doCloudBNRBackup();
            assertTrue(PairedWatch.waitFor(() -> cloudBackupDone(true)));

            BackupRestoreUtils.recursiveDelete(new File(app.getFilesDir(), "hmBackup"), true);
            write(alarms, "<alarm>9:00</alarm>");
            hostManager.doCloudBNRRestore(ADDRESS, false);
            assertNotNull(watch.await(JSONUtil.HMMessage.MSG_RESTORE_START.getMsgId()));
            assertEquals(1, cloud.downloads);
            assertEquals("<alarm>7:00</alarm>", new String(Files.readAllBytes(alarms.toPath())));
        } finally {
            cloud.stop();
        }
    }

    private boolean cloudIdle() {
        return SCloudBNRManager.getInstance().getCurrentState() == 0;
    }

    @Test
    public void aCloudRestoreOfACutFileKeepsTheLocalBackup() throws Exception {
        CloudStandIn cloud = signedInCloud();
        try {
            hostManager.doCloudBNRBackup();
            assertTrue(PairedWatch.waitFor(() -> cloudBackupDone(true) && cloudIdle()));
            Map<String, byte[]> files = ReflectionHelpers.getField(cloud, "files");
            files.replaceAll((id, data) -> Arrays.copyOf(data, 40));

            hostManager.doCloudBNRRestore(ADDRESS, false);
            assertTrue(PairedWatch.waitFor(() -> cloud.downloads == 1 && cloudIdle()));
            File alarmBackup = new File(app.getFilesDir(), "hmBackup/" + MODEL + "/files/alarm.xml");
            assertEquals("<alarm>7:00</alarm>", new String(Files.readAllBytes(alarmBackup.toPath())));
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void aCloudBackupAfterARestoreThatFoundNoBackupRestoresNothing() throws Exception {
        CloudStandIn cloud = signedInCloud();
        try {
            hostManager.doCloudBNRRestore(ADDRESS, false);
            assertTrue(PairedWatch.waitFor(this::cloudIdle));
            hostManager.doCloudBNRBackup();
            assertTrue(PairedWatch.waitFor(() -> cloudBackupDone(true) && (cloud.downloads > 0 || cloudIdle())));
            assertEquals(0, cloud.downloads);
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void aCloudBackupWithoutANetworkStopsAndFails() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        CloudStandIn cloud = signedInCloud();
        try {
            hostManager.doCloudBNRBackup();
            assertTrue(PairedWatch.waitFor(() -> cloudBackupDone(false)));
        } finally {
            cloud.stop();
        }
    }

    /** Android's part: the service the program asked to start is built and handed the intent. */
    private AutoBackupTriggerService runStartedService() {
        for (Intent start = shadowOf(app).getNextStartedService(); start != null; start = shadowOf(app).getNextStartedService()) {
            if (start.getComponent() != null
                    && AutoBackupTriggerService.class.getName().equals(start.getComponent().getClassName())) {
                return Robolectric.buildService(AutoBackupTriggerService.class, start).create().startCommand(0, 1).get();
            }
        }
        throw new AssertionError("AutoBackupTriggerService was not started");
    }

    @Test
    public void autoBackupRunsAfterAnIdleHourThenDailyUntilSwitchedOff() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        hostManager.setCloudBNRAutobackup(true);
        runStartedService();
        ShadowAlarmManager.ScheduledAlarm hour = alarmManager.peekNextScheduledAlarm();
        assertEquals(AutoBackupTriggerService.ACTION_INACTIVITY_CHECK, shadowOf(hour.operation).getSavedIntent().getAction());

        alarmManager.fireAlarm(hour);
        runStartedService();
        ShadowAlarmManager.ScheduledAlarm day = alarmManager.peekNextScheduledAlarm();
        assertEquals(AutoBackupTriggerService.ACTION_WAITING_INTERVAL, shadowOf(day.operation).getSavedIntent().getAction());
        assertEquals(1, alarmManager.getScheduledAlarms().size());

        hostManager.setCloudBNRAutobackup(false);
        runStartedService();
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
    }

    @Test
    public void autoBackupListensInTheForegroundWhileThePhoneIsInUseUntilItIsIdle() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Android's part: the battery's sticky broadcast, here unplugged.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        hostManager.setCloudBNRAutobackup(true);
        Service service = runStartedService();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // Each change is joined with the others it kept: charging alone is not enough, the screen going off is.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ShadowLooper.idleMainLooper();
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager.ScheduledAlarm hour = alarmManager.peekNextScheduledAlarm();
        assertEquals(AutoBackupTriggerService.ACTION_INACTIVITY_CHECK, shadowOf(hour.operation).getSavedIntent().getAction());
    }
}
