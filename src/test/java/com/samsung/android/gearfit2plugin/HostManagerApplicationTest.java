package com.samsung.android.gearfit2plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;

import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.android.gearfit2plugin.activity.HMRootActivity;
import com.samsung.android.gearfit2plugin.pm.apprating.AppRatingSettings;
import com.samsung.android.hostmanager.service.ForegroundService;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.ui.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * The app's start as Android runs it: Robolectric builds HostManagerApplication from the manifest
 * in the main process before each test; a test that needs another start (a later one, another
 * process) runs onCreate again as that process's start would.
 */
@RunWith(RobolectricTestRunner.class)
public class HostManagerApplicationTest {
    private final HostManagerApplication app = (HostManagerApplication) RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Test
    public void startCreatesTheSixChannelsAndPutsTheCrashHandlerInFront() {
        Object[][] channels = {
                {"a.GENERAL_NOTIFICATION_CHANNEL_ID", R.string.notification_channel_general_notifications, NotificationManager.IMPORTANCE_DEFAULT},
                {"b.SOFTWARE_UPDATES_CHANNEL_ID", R.string.notification_channel_software_updates, NotificationManager.IMPORTANCE_LOW},
                {"c.CONTENT_TRANSFERRED_CHANNEL_ID", R.string.notification_channel_content_transferred, NotificationManager.IMPORTANCE_LOW},
                {"d.BNR_CHANNEL_ID", R.string.notification_channel_backup_and_restore, NotificationManager.IMPORTANCE_LOW},
                {"e.DEVICE_DISCONNECTED_CHANNEL_ID", R.string.notification_channel_device_disconnected, NotificationManager.IMPORTANCE_DEFAULT},
                {"r.OTHER_NOTIFICATIONS", R.string.notification_channel_other_notifications, NotificationManager.IMPORTANCE_LOW},
        };
        for (Object[] expected : channels) {
            NotificationChannel channel = notifications.getNotificationChannel((String) expected[0]);
            assertEquals(app.getString((Integer) expected[1]), channel.getName().toString());
            assertEquals(expected[2], channel.getImportance());
        }
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
    }

    @Test
    public void aDisabledPackageEndsItsProcess() {
        app.getPackageManager().setApplicationEnabledSetting(app.getPackageName(),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        app.onCreate();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aRecordedCrashHoldsBackTheRatingPromptUntilTheAppIsUpdated() throws Exception {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "1.0";
        app.onCreate();
        // What the crash handler records when the app crashes; the next start of the same version keeps it.
        AppRatingSettings.setAppCrashFlag(app, true);
        app.onCreate();
        assertTrue(AppRatingSettings.getAppCrashFlag(app));

        info.versionName = "1.1";
        app.onCreate();
        assertFalse(AppRatingSettings.getAppCrashFlag(app));
    }

    private static long logged(String message) {
        return ShadowLog.getLogsForTag("HostManagerApplication").stream().filter(l -> message.equals(l.msg)).count();
    }

    @Test
    public void aLaterStartChecksADeniedPermissionAgainEvery3sUntilTheUserGrantsIt() {
        String denied = "return from the application";
        String granted = "checkForWriteContactsPermission() permission has been granted";
        assertEquals(0, logged(denied));
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_WAP_PUSH, Manifest.permission.RECEIVE_MMS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, "android.permission.READ_PROFILE",
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.CALL_PHONE,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_CALENDAR);

        app.onCreate();
        assertEquals(1, logged(denied));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(2, logged(denied));

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(2, logged(denied));
        assertEquals(1, logged(granted));
    }

    private void startThePluginProcess() {
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":plugin", Process.myPid(), null)));
        shadowOf(app).clearStartedServices();
        app.onCreate();
    }

    private Optional<Intent> startedPrompt() {
        return shadowOf(app).getAllStartedServices().stream()
                .filter(i -> new ComponentName(app, ForegroundService.class).equals(i.getComponent())).findFirst();
    }

    @Test
    public void thePluginProcessAsksForNotificationAccessAndDropsTheOldChannels() {
        notifications.createNotificationChannel(new NotificationChannel("SAService", "SAService", NotificationManager.IMPORTANCE_LOW));
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                HostManagerApplication.NOTIFICATION_LISTENER_NAME);
        startThePluginProcess();
        assertTrue(shadowOf(notifications).isChannelDeleted("SAService"));
        Intent started = startedPrompt().orElseThrow(AssertionError::new);
        // Android's part: the service it was asked to start in the foreground.
        ForegroundService prompt = Robolectric.buildService(ForegroundService.class, started).create().startCommand(0, 1).get();
        Notification shown = shadowOf(prompt).getLastForegroundNotification();
        assertEquals(app.getString(R.string.sbn_notification_access), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("r.OTHER_NOTIFICATIONS", shown.getChannelId());
    }

    @Test
    public void aPluginProcessNotYetListedAsNotificationListenerStartsNoPrompt() {
        // A new process: no notification listener of an earlier test is connected (a static singleton).
        ReflectionHelpers.setStaticField(NotificationData.class, "mInstance", null);
        startThePluginProcess();
        assertFalse(startedPrompt().isPresent());
    }

    @Test
    public void theLaunchForAWatchRegistersItAndOpensTheMainScreen() {
        String watch = "AA:BB:CC:DD:EE:FF";
        assertTrue(BaseActivity.startPluginActivity(app, app.getPackageName(), watch, false, null, 0));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(HMRootActivity.class.getName(),
                app.getPackageManager().resolveActivity(launch, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        assertEquals(watch, launch.getStringExtra("deviceid"));
        assertEquals(1, new RegistryDbManagerWithProvider().queryDevicebyDeviceIdRegistryData(watch, app).size());
    }
}
