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
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.core.widget.NestedScrollView;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.PluginTestBed;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.HMRootActivity;
import com.samsung.android.gearfit2plugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearfit2plugin.activity.PluginScreens;
import com.samsung.android.gearfit2plugin.activity.connection.SAWebViewActivity;
import com.samsung.android.gearfit2plugin.activity.connection.SCSConnectionManager;
import com.samsung.android.gearfit2plugin.activity.notification.NotificationManageActivity;
import com.samsung.android.gearfit2plugin.commonui.SetupwizardBottomLayout;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil.HMMessage;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.hostmanager.utils.ProviderUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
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
    public void signingInForALockedWatchSendsItTheUnlockThatKeepsTheLockWithTheAccountsCode() throws Exception {
        // The phone's id, which a phone has from its first start, and the sign-in server setting.
        Settings.Secure.putString(screens.bed.app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ProviderUtils.putDBString(screens.bed.app, SCSConnectionManager.SERVER_URL_SETTING, "http://127.0.0.1:8080");
        SetupWizardSALoginWithReactivationLock page = screens.bed.open(SetupWizardSALoginWithReactivationLock.class,
                new Intent().putExtra("deviceId", ADDRESS).putExtra("isLockedGear", "true")).get();
        assertTrue(((CheckBox) page.findViewById(R.id.RL_checkbox)).isChecked());
        page.findViewById(R.id.next_button_items_layout).performClick();
        Intent signIn = started(page, SAWebViewActivity.class);
        assertEquals(SARequestAppInfo.REQUEST_MODE.GET_AUTH_FOR_RL_UNLOCK_KEEP_SETTING,
                signIn.getSerializableExtra(SAWebViewActivity.REQUEST_MODE_2));

        // The page the sign-in ends on, which the sign-in screen writes to the console.
        WebView web = screens.bed.open(SAWebViewActivity.class, signIn).get().findViewById(R.id.webv);
        Uri gate = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("127.0.0.1", gate.getHost());
        JSONObject token = new JSONObject().put("access_token", "token-1").put("token_type", "bearer")
                .put("access_token_expires_in", "3600").put("refresh_token", "refresh-1")
                .put("refresh_token_expires_in", "7200").put("userId", "user-1");
        JSONObject answer = new JSONObject().put("state", gate.getQueryParameter("state")).put("39kc4o8c10", token)
                .put("w3zf8m10dj", token).put("7crknw720g", new JSONObject().put("code", "unlock-code"))
                .put("inputEmailID", "owner@example.com").put("auth_server_url", "127.0.0.1")
                .put("api_server_url", "127.0.0.1");
        shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage(
                "<head></head><body>" + answer + "</body>", "", 0, ConsoleMessage.MessageLevel.LOG));
        JSONObject unlock = screens.watch.await(HMMessage.MGR_REACTIVATION_LOCK_UNLOCK_REQ.getMsgId());
        assertEquals("unlock-code", unlock.getString("authcode"));
        assertEquals("127.0.0.1", unlock.getString("authURL"));
        assertTrue(unlock.getBoolean("keep_setting"));

        // The sign-in screen closes; the watch answers that it is unlocked, and the setup goes on.
        shadowOf(page).receiveResult(signIn, Activity.RESULT_OK, null);
        assertFalse(page.isFinishing());
        screens.watch.send(JSONUtil.toJSON(HMMessage.MGR_REACTIVATION_LOCK_UNLOCK_RES, ADDRESS, "success", 0).toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void onASamsungPhoneTheAccountAppsAuthCodeUnlocksALockedWatch() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        // The account app's token service answers the auth code of the account the phone is signed in with.
        screens.bed.bindAccountApp();
        SetupWizardSALoginWithReactivationLock page = screens.bed.open(SetupWizardSALoginWithReactivationLock.class,
                new Intent().putExtra("deviceId", ADDRESS).putExtra("isLockedGear", "true")).get();
        page.findViewById(R.id.next_button_items_layout).performClick();
        // The account app's sign-in screen signs in.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK, null);
        JSONObject unlock = screens.watch.await(HMMessage.MGR_REACTIVATION_LOCK_UNLOCK_REQ.getMsgId());
        assertEquals("samsung-code", unlock.getString("authcode"));
        assertTrue(unlock.getBoolean("is_samsung_device"));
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
