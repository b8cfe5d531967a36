package com.samsung.android.hostmanager;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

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
}
