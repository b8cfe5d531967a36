package com.samsung.accessory.goproviders.savoicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.samsung.accessory.goproviders.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Auto transfer of voice memos is chosen on its own screen and kept in the voice recorder's settings. */
@RunWith(RobolectricTestRunner.class)
public class SAVoiceRecorderSettingActivityTest {

    @Test
    public void turningAutoTransferOffStoresItAndFreesTransferNow() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        ActivityController<SAVoiceRecorderSettingActivity> settings =
                Robolectric.buildActivity(SAVoiceRecorderSettingActivity.class).setup();
        ShadowLooper.idleMainLooper();
        PreferenceFragment fragment = (PreferenceFragment) settings.get().getFragmentManager()
                .findFragmentById(R.id.setting_view_fragment);
        ListView rows = settings.get().findViewById(android.R.id.list);
        int position = 0;
        while (rows.getItemAtPosition(position) != fragment.findPreference(SAVoiceRecorderSettings.KEY_AUTO_TRANSFER)) {
            position++;
        }
        rows.performItemClick(null, position, position);

        Intent choice = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(SAVoiceRecorderSubSettingActivity.class.getName(), choice.getComponent().getClassName());
        SAVoiceRecorderSubSettingActivity sub = Robolectric.buildActivity(SAVoiceRecorderSubSettingActivity.class, choice).setup().get();
        ListView choices = (ListView) ((ViewGroup) sub.findViewById(android.R.id.content)).getChildAt(0);
        choices.performItemClick(null, SAVoiceRecorderSettings.AUTO_TRANSFER_OFF, SAVoiceRecorderSettings.AUTO_TRANSFER_OFF);
        assertTrue(sub.isFinishing());
        assertEquals(SAVoiceRecorderSettings.AUTO_TRANSFER_OFF, SAVoiceRecorderSettings.getSettings(
                SAVoiceRecorderSettings.KEY_AUTO_TRANSFER, SAVoiceRecorderSettings.AUTO_TRANSFER_ALWAYS));

        settings.pause().resume();
        assertTrue(fragment.findPreference(SAVoiceRecorderSettings.KEY_TRANSFER_NOW).isEnabled());
    }

    @Test
    public void withoutTheStoragePermissionResumingAgainShowsNoSecondSettingsDialog() {
        ActivityController<SAVoiceRecorderSettingActivity> settings =
                Robolectric.buildActivity(SAVoiceRecorderSettingActivity.class).setup();
        settings.pause().resume();
        ShadowLooper.idleMainLooper();

        int dialogs = 0;
        for (Fragment fragment : settings.get().getFragmentManager().getFragments()) {
            dialogs += fragment instanceof SAVoiceRecorderPermissionDialogFragment ? 1 : 0;
        }
        assertEquals(1, dialogs);
    }
}
