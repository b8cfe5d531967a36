package com.samsung.android.gearfit2plugin.activity.backuprestore;

import static com.samsung.android.hostmanager.PairedWatch.ADDRESS;
import static com.samsung.android.hostmanager.PairedWatch.MODEL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.PluginScreens;
import com.samsung.android.gearfit2plugin.activity.setupwizard.SetupWizardRestoreWatchSettingsActivity;
import com.samsung.android.hostmanager.PairedWatch;
import com.samsung.android.hostmanager.br.CloudStandIn;
import com.samsung.android.hostmanager.br.scloud.util.HTTPRequest;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil.HMMessage;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.hostmanager.utils.ProviderUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Backing the connected watch up and restoring it from the plug-in's screens: on the phone, from
 * the setup wizard's restore page and through the cloud server's local stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupScreensTest {
    private final PluginScreens screens = new PluginScreens();
    private final Context app = screens.bed.app;
    private final File alarms = new File(app.getFilesDir(), MODEL + "/alarm.xml");

    {
        // The phone's storage, and what it keeps of the watch: its clock and app lists and a
        // settings file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        write(new File(app.getFilesDir(), MODEL + "/clocklist.xml"), "<clocks/>");
        write(new File(app.getFilesDir(), MODEL + "/wapplist.xml"), "<apps/>");
        write(alarms, "<alarm>7:00</alarm>");
    }

    @After
    public void close() {
        screens.close();
    }

    private static void write(File file, String text) {
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String alarmsNow() throws Exception {
        return new String(Files.readAllBytes(alarms.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void theBackupScreenBacksTheWatchUpAndRestoresIt() throws Exception {
        HMBackupRestoreActivity screen = screens.open(HMBackupRestoreActivity.class);
        TextView backupTime = screen.getActivity().findViewById(R.id.tv_backup_time);
        // Without a backup there is nothing to restore.
        assertFalse(screen.getActivity().findViewById(R.id.BackupRestoreRestoreNowLayout).isEnabled());
        screen.getActivity().findViewById(R.id.BackupRestoreBackupNowLayout).performClick();
        assertTrue(PairedWatch.waitFor(() -> !screen.getString(R.string.bnr_backup_no_information)
                .equals(backupTime.getText().toString())));
        assertTrue(screen.getActivity().findViewById(R.id.BackupRestoreRestoreNowLayout).isEnabled());

        write(alarms, "<alarm>9:00</alarm>");
        screen.getActivity().findViewById(R.id.BackupRestoreRestoreNowLayout).performClick();
        assertNotNull(screens.watch.await(HMMessage.MSG_RESTORE_START.getMsgId()));
        assertEquals("<alarm>7:00</alarm>", alarmsNow());
    }

    @Test
    public void theSetupWizardsRestorePageBringsTheBackupBack() throws Exception {
        assertTrue(HostManagerInterface.getInstance().backupWearable(ADDRESS, "", 2));
        assertTrue(PairedWatch.waitFor(() -> new File(app.getFilesDir(), "hmBackup/" + MODEL + "/files/alarm.xml").exists()));
        write(alarms, "<alarm>9:00</alarm>");

        SetupWizardRestoreWatchSettingsActivity page = screens.bed.open(SetupWizardRestoreWatchSettingsActivity.class,
                new Intent().putExtra(SetupWizardRestoreWatchSettingsActivity.EXTRA_DEVICE_ADDRESS, ADDRESS)).get();
        page.findViewById(R.id.RestoreSkipButton).performClick();
        assertNotNull(screens.watch.await(HMMessage.MSG_RESTORE_START.getMsgId()));
        assertEquals("<alarm>7:00</alarm>", alarmsNow());
    }

    @Test
    public void backingUpToTheCloudFromItsScreenUploadsTheWatchBackup() throws Exception {
        CloudStandIn cloud = new CloudStandIn();
        try {
            ProviderUtils.putDBString(app, HTTPRequest.SERVER_URL_SETTING, cloud.url());
            // What the watch's info and the account sign-in leave: the watch's serial and the token.
            ProviderUtils.putDBString(app, "wmanager_connected_gear_serial", "R36000001");
            PrefUtils.setPreferenceWithFilename(app, ADDRESS, "bnr_scs_pref_HM", "access_token", "token-1");
            PrefUtils.setPreferenceWithFilename(app, ADDRESS, "bnr_scs_pref_HM", "refresh_token", "refresh-1");
            PrefUtils.setPreferenceWithFilename(app, ADDRESS, "bnr_scs_pref_HM", "user_id", "user-1");
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                            0, true, NetworkInfo.State.CONNECTED));

            HMBackupRestoreCloudActivity screen = screens.open(HMBackupRestoreCloudActivity.class);
            TextView backupTime = screen.getActivity().findViewById(R.id.tv_backup_time);
            String before = backupTime.getText().toString();
            // Backing up is offered once the screen has the cloud's backup list.
            View backupNow = screen.getActivity().findViewById(R.id.BackupRestoreBackupNowLayout);
            assertTrue(PairedWatch.waitFor(backupNow::isEnabled));
            backupNow.performClick();
            assertTrue(PairedWatch.waitFor(() -> shadowOf(screens.bed.app).getBroadcastIntents().stream().anyMatch(i ->
                    "com.samsung.android.hostmanager.SYSTEM_SCLOUD_GM_BACKUP_COMPLETE".equals(i.getAction())
                            && i.getBooleanExtra("isSuccess", false))));
            assertTrue(PairedWatch.waitFor(() -> !before.equals(backupTime.getText().toString())));
        } finally {
            cloud.stop();
        }
    }
}
