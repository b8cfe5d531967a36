package com.samsung.android.gearfit2plugin.activity.setupwizard;

import static com.samsung.android.hostmanager.PairedWatch.ADDRESS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.PowerManager;
import android.widget.CheckBox;

import androidx.core.widget.NestedScrollView;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.PluginTestBed;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.HMRootActivity;
import com.samsung.android.gearfit2plugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearfit2plugin.activity.PluginScreens;
import com.samsung.android.gearfit2plugin.activity.connection.SAWebViewActivity;
import com.samsung.android.gearfit2plugin.activity.notification.NotificationManageActivity;
import com.samsung.android.gearfit2plugin.commonui.SetupwizardBottomLayout;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * The plug-in's setup wizard pages for the connected watch: the agreements, the sign-in that
 * unlocks a locked watch, and the last page.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardScreensTest {
    private final PluginScreens screens = new PluginScreens();

    @After
    public void close() {
        screens.close();
    }

    /** The next activity the page started, skipping the plug-in start it may have asked for first. */
    private static Intent started(Activity page, Class<?> screen) {
        for (Intent intent = shadowOf(page).getNextStartedActivity(); intent != null;
                intent = shadowOf(page).getNextStartedActivity()) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    // A phone tall enough to show all the agreements, so the button moves on rather than scrolls.
    @Config(qualifiers = "h1000dp")
    @Test
    public void theAgreementsPageMovesOnOnlyOnceTheLicenceIsTicked() {
        SetupWizardPrivacyPolicyActivity page = screens.bed.open(SetupWizardPrivacyPolicyActivity.class,
                new Intent().putExtra("device_address", ADDRESS)).get();
        assertFalse(((SetupwizardBottomLayout) page.findViewById(R.id.layout_bottom_button)).getOpenButtonVisible());
        page.findViewById(R.id.fmd_checkbox_layout).findViewById(R.id.item_title_layout).performClick();
        page.findViewById(R.id.next_button_items_layout).performClick();
        assertNull(started(page, SetupWizardSALoginWithReactivationLock.class));

        page.findViewById(R.id.eula_checkbox_layout).findViewById(R.id.item_title_layout).performClick();
        page.findViewById(R.id.next_button_items_layout).performClick();
        PluginTestBed.idle();
        Intent next = started(page, SetupWizardSALoginWithReactivationLock.class);
        assertNotNull(next);
        assertEquals("false", next.getStringExtra("isLockedGear"));
        assertEquals("false", HostManagerInterface.getInstance().getPreference(ADDRESS, "isEulaNeeded"));
    }

    @Test
    public void signingInForALockedWatchAsksTheAccountForTheUnlockThatKeepsTheLock() {
        SetupWizardSALoginWithReactivationLock page = screens.bed.open(SetupWizardSALoginWithReactivationLock.class,
                new Intent().putExtra("deviceId", ADDRESS).putExtra("isLockedGear", "true")).get();
        assertTrue(((CheckBox) page.findViewById(R.id.RL_checkbox)).isChecked());
        page.findViewById(R.id.next_button_items_layout).performClick();
        Intent signIn = started(page, SAWebViewActivity.class);
        assertEquals(SARequestAppInfo.REQUEST_MODE.GET_AUTH_FOR_RL_UNLOCK_KEEP_SETTING,
                signIn.getSerializableExtra(SAWebViewActivity.REQUEST_MODE_2));
    }

    @Test
    public void theLastPageOpensTheMainScreenOnceItsAnimationEnds() {
        SetupWizardCompleteActivity page = screens.bed.open(SetupWizardCompleteActivity.class,
                new Intent().putExtra("deviceid", ADDRESS)).get();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Intent main = started(page, HMRootActivity.class);
        assertEquals(ADDRESS, main.getStringExtra("deviceid"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void theLastStepOpensTheNotificationsPageInSetupModeAndItsNextFinishesSetup() {
        shadowOf(screens.bed.app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations("com.samsung.accessory", true);
        screens.bed.open(SetupWizardBatteryOptimizingActivity.class, new Intent().putExtra("deviceId", ADDRESS)).get()
                .findViewById(R.id.next_button_items_layout).performClick();

        // Android opens the plug-in's page that takes the wizard's action.
        Intent plugin = shadowOf(screens.bed.app).getNextStartedActivity();
        ActivityInfo page = screens.bed.app.getPackageManager().resolveActivity(plugin, 0).activityInfo;
        HMSecondFragmentActivity host = screens.bed.open(HMSecondFragmentActivity.class,
                plugin.setClassName(page.packageName, page.name)).get();
        assertTrue(PluginScreens.shown(host) instanceof NotificationManageActivity);

        // The user scrolls to the end, and Android's next drawing tells the page so.
        NestedScrollView scroll = host.findViewById(R.id.scroll);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        host.findViewById(R.id.next_button_items_layout).performClick();
        Intent complete = started(host, SetupWizardCompleteActivity.class);
        assertEquals(ADDRESS, complete.getStringExtra("deviceid"));
        assertTrue(host.isFinishing());
    }
}
