package com.samsung.accessory.goproviders;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The app's start hands its context to the providers and announces that they started. */
@RunWith(RobolectricTestRunner.class)
public class GoProviderApplicationTest {

    @Test
    public void startGivesTheProvidersTheAppAndAnnouncesThem() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, GoProviderApplication.getAppContext());
        assertSame(app, ShealthProvidersApplication.getAppContext());
        assertTrue(Shadows.shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                "com.sec.android.SAPROVIDERSERVICESTARTRECEIVER_START".equals(i.getAction())));
    }
}
