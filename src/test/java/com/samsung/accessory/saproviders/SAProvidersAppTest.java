package com.samsung.accessory.saproviders;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The main process's start hands the Application to the providers and watches the default SMS app. */
@RunWith(RobolectricTestRunner.class)
public class SAProvidersAppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mainProcessStartKeepsTheApplicationAndWatchesTheDefaultSmsApp() {
        assertSame(app, SAProvidersApp.getApplication());
        assertSame(app, SAProvidersApp.getContext());
        assertFalse(Shadows.shadowOf(app.getContentResolver())
                .getContentObservers(Settings.Secure.getUriFor("sms_default_application")).isEmpty());
    }
}
