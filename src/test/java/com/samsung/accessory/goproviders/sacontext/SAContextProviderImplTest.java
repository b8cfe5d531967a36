package com.samsung.accessory.goproviders.sacontext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

/** The watch asks the context agent (profile /context, channel 100) to open an app on the phone. */
@RunWith(RobolectricTestRunner.class)
public class SAContextProviderImplTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Watch watch;
    private Watch.Link link;

    @Before
    public void connect() {
        watch = Watch.attach(app, "AA:BB:CC:DD:EE:FF", "Gear Fit2");
        link = watch.connect("/context");
        ShadowLooper.idleMainLooper();
    }

    @After
    public void detach() {
        watch.detach();
        SAAgentV2.requestAgent(app, SAContextProviderImpl.class.getName(), new SAAgentV2.RequestAgentCallback() {
            @Override
            public void onAgentAvailable(SAAgentV2 agent) {
                agent.releaseAgent();
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    private JSONObject ask(String request) throws Exception {
        link.send(100, request.getBytes(StandardCharsets.UTF_8));
        ShadowLooper.idleMainLooper();
        byte[] answer = link.read(100);
        assertNotNull(answer);
        return new JSONObject(new String(answer, StandardCharsets.UTF_8));
    }

    private void installFacebook() throws Exception {
        ComponentName main = new ComponentName("com.facebook.katana", "com.facebook.katana.Main");
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void launchRequestOpensTheNamedApp() throws Exception {
        installFacebook();

        JSONObject answer = ask("{\"msgId\":\"context-launchapplication-req\",\"name\":\"facebook\"}");

        assertEquals("context-launchapplication-rsp", answer.getString("msgId"));
        assertEquals("success", answer.getString("code"));
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("com.facebook.katana", started.getComponent().getPackageName());
    }

    @Test
    public void webSearchOpensTheAddressInABrowser() throws Exception {
        JSONObject answer = ask("{\"msgId\":\"context-websearch-req\",\"url\":\"https://example.org/?q=watch\"}");

        assertEquals("context-websearch-rsp", answer.getString("msgId"));
        assertEquals("success", answer.getString("code"));
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/?q=watch", started.getDataString());
    }

    @Test
    public void appThePhoneLacksIsNoMatch() throws Exception {
        JSONObject answer = ask("{\"msgId\":\"context-launchapplication-req\",\"name\":\"com.example.absent\"}");

        assertEquals("error-no-matching", answer.getString("code"));
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void launchOnALockedPhoneWaitsForTheUnlock() throws Exception {
        installFacebook();
        ShadowKeyguardManager keyguard = Shadows.shadowOf(app.getSystemService(KeyguardManager.class));
        keyguard.setinRestrictedInputMode(true);

        assertEquals("success", ask("{\"msgId\":\"context-launchapplication-req\",\"name\":\"facebook\"}").getString("code"));
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());

        keyguard.setinRestrictedInputMode(false);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        assertEquals("com.facebook.katana", Shadows.shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void twoLaunchesOnALockedPhoneBothOpenAtTheUnlockTheLastOnTop() throws Exception {
        installFacebook();
        ShadowKeyguardManager keyguard = Shadows.shadowOf(app.getSystemService(KeyguardManager.class));
        keyguard.setinRestrictedInputMode(true);
        ask("{\"msgId\":\"context-launchapplication-req\",\"name\":\"facebook\"}");
        ask("{\"msgId\":\"context-websearch-req\",\"url\":\"https://example.org/?q=watch\"}");

        keyguard.setinRestrictedInputMode(false);
        for (int unlock = 0; unlock < 2; unlock++) {
            app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            ShadowLooper.idleMainLooper();
        }
        assertEquals("https://example.org/?q=watch", Shadows.shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("com.facebook.katana", Shadows.shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aTypeNoAppOpensIsNoMatchOnAnOpenPhoneAndNothingAtTheUnlock() throws Exception {
        Shadows.shadowOf(app).checkActivities(true);
        String request = "{\"msgId\":\"context-launchapplication-req\",\"name\":\"com.example.viewer\",\"type\":\"audio/x-test\"}";
        assertEquals("error-no-matching", ask(request).getString("code"));

        ShadowKeyguardManager keyguard = Shadows.shadowOf(app.getSystemService(KeyguardManager.class));
        keyguard.setinRestrictedInputMode(true);
        assertEquals("success", ask(request).getString("code"));
        keyguard.setinRestrictedInputMode(false);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void launchFlaggedForScreenOffWaitsForTheScreenOff() throws Exception {
        installFacebook();
        String request = "{\"msgId\":\"context-launchapplication-req\",\"name\":\"facebook\","
                + "\"flags\":[\"flag-launch-when-screen-off\"]}";

        assertEquals("error-unknown", ask(request).getString("code"));
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());

        Shadows.shadowOf(app.getSystemService(PowerManager.class)).turnScreenOn(false);
        assertEquals("success", ask(request).getString("code"));
        assertEquals("com.facebook.katana", Shadows.shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }
}
