package com.samsung.android.hostmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;

import com.samsung.android.hostmanager.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host manager core as the application's start leaves it in the main process.
 */
@RunWith(RobolectricTestRunner.class)
public class HMApplicationTest {

    @Test
    public void screenOffIsPassedToTheProviders() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, HMApplication.getAppContext());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertTrue(Shadows.shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                "com.samsung.accessory.saproviders.SCREEN_OFF".equals(i.getAction())));
    }

    @Test
    public void theFirstStartResetsTheEulaAndAPhoneOfAnotherMakerCopiesItsFotaSettingsOnce() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // The start before this test was the app's first, on a phone of another maker.
        assertEquals(0, Settings.System.getInt(resolver, "wmanager_eula_agree", -1));
        assertEquals(1, Settings.System.getInt(resolver, "isDBRestoredUnderMOS", -1));

        // The user agrees, the phone's own settings hold an auto-update choice, and the app starts again.
        Settings.System.putInt(resolver, "wmanager_eula_agree", 1);
        android.provider.Settings.System.putInt(resolver, "FOTAPROVIDER_UPDATE_AUTO_UPDATE", 1);
        HMApplication.init(app);
        assertEquals(1, Settings.System.getInt(resolver, "wmanager_eula_agree", -1));
        assertEquals(-1, Settings.System.getInt(resolver, "FOTAPROVIDER_UPDATE_AUTO_UPDATE", -1));

        // Settings not yet copied are copied on the next start.
        Settings.System.putInt(resolver, "isDBRestoredUnderMOS", -1);
        HMApplication.init(app);
        assertEquals(1, Settings.System.getInt(resolver, "FOTAPROVIDER_UPDATE_AUTO_UPDATE", -1));
    }
}
