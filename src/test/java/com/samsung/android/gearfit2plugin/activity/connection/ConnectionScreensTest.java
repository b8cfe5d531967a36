package com.samsung.android.gearfit2plugin.activity.connection;

import static com.samsung.android.hostmanager.PairedWatch.ADDRESS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.gearfit2plugin.PluginTestBed;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.HMConnectionStatusTab;
import com.samsung.android.gearfit2plugin.activity.HMSALoginActivity;
import com.samsung.android.gearfit2plugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearfit2plugin.activity.PluginScreens;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.hostmanager.PairedWatch;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil.HMMessage;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.hostmanager.service.wifiapcollector.WifiAPCollectorBase;
import com.samsung.android.hostmanager.utils.ProviderUtils;
import com.samsung.android.uhm.framework.appregistry.SettingsDBProvider;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The connection screens and the account sign-in for watch services. The sign-in service is a
 * plain stand-in on 127.0.0.1 that the sign-in server setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionScreensTest {
    private final PluginScreens screens = new PluginScreens();
    private final AtomicReference<String> refreshRequest = new AtomicReference<>();
    private HttpServer signIn;

    @Before
    public void startSignInStandIn() throws Exception {
        signIn = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The token refresh answers the refresh token it was sent with new tokens.
        signIn.createContext("/auth/oauth2/token", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                refreshRequest.set(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] answer = ("{\"access_token\":\"token-2\",\"token_type\":\"bearer\",\"access_token_expires_in\":\"3600\","
                    + "\"refresh_token\":\"refresh-2\",\"refresh_token_expires_in\":\"7200\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        signIn.start();
        ProviderUtils.putDBString(screens.bed.app, SCSConnectionManager.SERVER_URL_SETTING,
                "http://127.0.0.1:" + signIn.getAddress().getPort());
    }

    @After
    public void close() {
        signIn.stop(0);
        screens.close();
    }

    @Test
    public void autoSwitchOnTheConnectionsScreenIsSentToTheWatch() throws Exception {
        ConnectionsGroupActivity screen = screens.open(ConnectionsGroupActivity.class);
        screen.getActivity().findViewById(R.id.auto_switch_Linear).performClick();
        JSONObject request = screens.watch.await(HMMessage.MGR_AUTO_SWITCH_CONNECTION_REQ.getMsgId());
        assertTrue(request.getBoolean("value"));
    }

    @Test
    public void turningWifiSyncOnSendsTheSavedNetworksFromAPhoneThatIsNotASamsungOne() throws Exception {
        // A phone of another maker, as the app's start finds it, with two saved networks.
        FeatureUtil.init(screens.bed.app);
        ReflectionHelpers.setStaticField(WifiAPCollectorBase.class, "INSTANCE", null);
        WifiManager wifi = (WifiManager) screens.bed.app.getSystemService(Context.WIFI_SERVICE);
        for (String ssid : new String[]{"HomeNet", "OfficeNet"}) {
            WifiConfiguration network = new WifiConfiguration();
            network.SSID = "\"" + ssid + "\"";
            network.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifi.addNetwork(network);
        }
        ConnectionsGroupActivity screen = screens.open(ConnectionsGroupActivity.class);
        View sync = screen.getActivity().findViewById(R.id.syncWifiProfilesLinear);
        // On by default: off, then on again.
        sync.performClick();
        sync.performClick();
        String networks = screens.watch.await(HMMessage.MGR_WIFI_NETWORKS_INFO_IND.getMsgId()).toString();
        assertTrue(networks, networks.contains("HomeNet") && networks.contains("OfficeNet"));
    }

    @Test
    public void theHeadersAutoSwitchScreenKeepsTheChoiceWhereTheConnectionManagerReadsIt() {
        HMConnectionStatusTab header = (HMConnectionStatusTab) screens.main.getSupportFragmentManager()
                .findFragmentById(R.id.connection_status);
        header.onOptionsItemSelected(new RoboMenuItem(R.id.menu_auto_switch));
        AutoSwitchSettingActivity screen = PluginScreens.shown(screens.next(screens.main, HMSecondFragmentActivity.class));
        boolean before = Boolean.parseBoolean(SettingsDBProvider.Helper.getString(
                screens.bed.app.getContentResolver(), "auto_switch", "false"));

        screen.getActivity().findViewById(R.id.auto_switch_setting).performClick();
        assertEquals(String.valueOf(!before), SettingsDBProvider.Helper.getString(
                screens.bed.app.getContentResolver(), "auto_switch", "false"));
    }

    /** The sign-in page the login screen opens for the watch, ended on the page's answer with that code. */
    private void signIn(SARequestAppInfo.REQUEST_MODE mode, String code) throws Exception {
        // The phone's id, which a phone has from its first start.
        Settings.Secure.putString(screens.bed.app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        HMSALoginActivity login = screens.bed.open(HMSALoginActivity.class, new Intent()
                .putExtra("requestCode", SARequestAppInfo.requestModeToCode(mode)).putExtra("deviceId", ADDRESS)).get();
        endSignIn(screens.next(login, SAWebViewActivity.class), code);
    }

    /** The sign-in page, ended on the page's answer with that code. */
    private void endSignIn(SAWebViewActivity page, String code) throws Exception {
        WebView web = page.findViewById(R.id.webv);
        Uri gate = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("127.0.0.1", gate.getHost());
        assertEquals("/accounts/wmanager/signInGate", gate.getPath());

        // The page the sign-in ends on, which the screen writes to the console.
        JSONObject hm = token("hm-token", "user-1");
        JSONObject wms = token("wms-token", "user-1");
        JSONObject answer = new JSONObject().put("state", gate.getQueryParameter("state")).put("39kc4o8c10", hm)
                .put("w3zf8m10dj", wms).put("7crknw720g", new JSONObject().put("code", code))
                .put("inputEmailID", "owner@example.com").put("auth_server_url", "127.0.0.1")
                .put("api_server_url", "127.0.0.1");
        shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage(
                "<head></head><body>" + answer + "</body>", "", 0, ConsoleMessage.MessageLevel.LOG));
        PluginTestBed.idle();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void signingInFromTheRemoteConnectionRowSendsTheWatchTheSettingAndItsAnswerTurnsTheRowOn() throws Exception {
        Settings.Secure.putString(screens.bed.app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ConnectionsGroupActivity screen = screens.open(ConnectionsGroupActivity.class);
        SettingDoubleTextWithSwitchItem row = screen.getActivity().findViewById(R.id.threeGSettingLinear);
        row.performClick();
        // No account yet: the screen asks to sign in, and its OK opens the sign-in page.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        PluginTestBed.idle();
        SAWebViewActivity page = screens.next(screen.getActivity(), SAWebViewActivity.class);
        endSignIn(page, "code-1");
        JSONObject setting = screens.watch.await(HMMessage.MGR_3G_CONNECTION_SETTING_REQ.getMsgId());
        assertTrue(setting.getBoolean("3gConnectionEnabled"));
        assertEquals("hm-token", setting.getString("host_AccessToken"));
        assertEquals("wms-token", setting.getString("wearable_AccessToken"));

        shadowOf(screen.getActivity()).receiveResult(page.getIntent(), Activity.RESULT_OK, null);
        assertFalse(row.isChecked());
        screens.watch.send(JSONUtil.toJSON(HMMessage.MGR_3G_CONNECTION_SETTING_RES, ADDRESS, "wms-token").toString());
        // The answer ends the screen's progress, so its timeout no longer turns the row off.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(row.isChecked());
    }

    @Test
    public void onASamsungPhoneTheWatchsTokenFromTheAccountAppIsSentAndItsAccountInfoAnsweredSuccess() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        // The phone is signed in, and the account app's token service answers its token.
        shadowOf(AccountManager.get(screens.bed.app)).addAccount(new Account("owner@example.com", "com.osp.app.signin"));
        screens.bed.bindAccountApp();
        screens.bed.open(HMSALoginActivity.class, new Intent().putExtra("requestCode",
                SARequestAppInfo.requestModeToCode(SARequestAppInfo.REQUEST_MODE.GET_WMS_TOKEN_FOR_GEAR_STORE))
                .putExtra("deviceId", ADDRESS));
        JSONObject setting = screens.watch.await(HMMessage.MGR_3G_CONNECTION_SETTING_REQ.getMsgId());
        assertEquals("samsung-token", setting.getString("wearable_AccessToken"));
        JSONObject info = screens.watch.await(HMMessage.MGR_ACCOUNT_INFO_RES.getMsgId());
        assertEquals("success", info.getString("result"));
        assertEquals(0, info.getInt("errorcode"));
    }

    private JSONObject askAccountInfo() throws Exception {
        screens.watch.send(JSONUtil.toJSON(HMMessage.MGR_ACCOUNT_INFO_REQ, ADDRESS).toString());
        return screens.watch.await(HMMessage.MGR_ACCOUNT_INFO_RES.getMsgId());
    }

    @Test
    public void theWatchsAccountInfoIsRefusedBeforeTheStoreSignInAndAnsweredAfterIt() throws Exception {
        assertEquals("failure", askAccountInfo().getString("result"));
        signIn(SARequestAppInfo.REQUEST_MODE.GET_WMS_TOKEN_FOR_GEAR_STORE, "code-1");
        assertTrue(PairedWatch.waitFor(() -> "wms-token".equals(screens.bed.app.getSharedPreferences(
                "bnr_scs_pref_WMS", Context.MODE_PRIVATE).getString("access_token", null))));
        assertEquals("success", askAccountInfo().getString("result"));
    }

    @Test
    public void theStoreSignInScreenCoveredByTheSignInPageWaitsForThePagesAnswer() throws Exception {
        Settings.Secure.putString(screens.bed.app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ActivityController<HMSALoginActivity> login = screens.bed.open(HMSALoginActivity.class, new Intent().putExtra(
                "requestCode", SARequestAppInfo.requestModeToCode(SARequestAppInfo.REQUEST_MODE.GET_WMS_TOKEN_FOR_GEAR_STORE))
                .putExtra("deviceId", ADDRESS));
        SAWebViewActivity page = screens.next(login.get(), SAWebViewActivity.class);
        // Android's part: the page covers the sign-in screen, which stops.
        login.pause().stop();
        assertFalse(login.get().isFinishing());
        endSignIn(page, "code-1");
        shadowOf(login.get()).receiveResult(page.getIntent(), Activity.RESULT_OK, null);
        assertTrue(login.get().isFinishing());
    }

    @Test
    public void signingInForTheWatchsOwnAccountSendsItTheLoginWithTheCode() throws Exception {
        signIn(SARequestAppInfo.REQUEST_MODE.GET_AUTH_FOR_GEAR_SA_LOGIN, "login-code");
        JSONObject login = screens.watch.await(HMMessage.MGR_SAMSUNG_ACCOUNT_LOGIN_REQ.getMsgId());
        assertEquals("login-code", login.getString("authcode"));
        assertEquals("127.0.0.1", login.getString("apiURL"));
        assertEquals("owner@example.com", login.getString("userid"));
        assertFalse(login.getString("dsc").isEmpty());
    }

    private static JSONObject token(String accessToken, String userId) throws Exception {
        return new JSONObject().put("access_token", accessToken).put("token_type", "bearer")
                .put("access_token_expires_in", "3600").put("refresh_token", "refresh-1")
                .put("refresh_token_expires_in", "7200").put("userId", userId);
    }

    @Test
    public void aTokenRefreshSendsTheRefreshTokenToTheSignInServerAndKeepsTheNewToken() {
        Context app = screens.bed.app;
        app.getSharedPreferences("bnr_scs_pref_HM", Context.MODE_PRIVATE).edit().putString("refresh_token", "refresh-1").commit();
        new SCSConnectionManager(app).refreshToken("client", "secret", "bnr_scs_pref_HM");
        assertTrue(refreshRequest.get(), refreshRequest.get().contains("refresh_token=refresh-1"));
        assertEquals("token-2", app.getSharedPreferences("bnr_scs_pref_HM", Context.MODE_PRIVATE).getString("access_token", null));
    }

    @Test
    public void withoutASignInServerTheSignInPageEndsAsALoadError() throws Exception {
        ProviderUtils.putDBString(screens.bed.app, SCSConnectionManager.SERVER_URL_SETTING, "");
        SAWebViewActivity page = screens.bed.open(SAWebViewActivity.class, new Intent().putExtra(
                SAWebViewActivity.REQUEST_MODE_2, SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL)).get();
        assertTrue(page.isFinishing());
        assertEquals(-3, shadowOf(page).getResultCode());
    }
}
