package com.samsung.android.gearfit2plugin.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.connection.SAWebViewActivity;
import com.samsung.android.gearfit2plugin.pm.activity.AppRatingPopUpActivity;
import com.samsung.android.gearfit2plugin.pm.activity.DisabledSamsungAppsActivity;
import com.samsung.android.gearfit2plugin.pm.activity.InstallMarketAppNoticeActivity;
import com.samsung.android.gearfit2plugin.pm.service.OpenUpdatePageService;
import com.samsung.android.gearfit2plugin.pm.webstore.MobileWebStoreConfig;
import com.samsung.android.gearfit2plugin.pm.webstore.activity.WebStoreSamsungAccountLoginActivity;
import com.samsung.android.gearfit2plugin.pm.webstore.activity.WebStoreWebViewActivity;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.PairedWatch;
import com.samsung.android.hostmanager.connectionmanager.ConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.SAAgentService;
import com.samsung.android.hostmanager.connectionmanager.iface.ScmConnector;
import com.samsung.android.hostmanager.connectionmanager.iface.ScmController;
import com.samsung.android.hostmanager.connectionmanager.iface.ScmWearableDevice;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateNotificationUtil;
import com.samsung.android.hostmanager.service.HostManager;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.sdk.accessory.Watch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The store notices, the rating pop-up, the web store and the store pages. The
 * host service is bound as Android would bind it: the test builds the real HostManager and hands its
 * binder over.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:FF";
    private static final String STORE = "com.sec.android.app.samsungapps";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ServiceController<?>> services = new ArrayList<>();

    @After
    public void tearDown() {
        HostManagerInterface.getInstance().disconnect(app);
        HostManagerUtils.setCurrentDeviceID(null);
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    private Intent nextStarted(Class<?> activity) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(activity.getSimpleName() + " was not started", started);
        assertEquals(activity.getName(), started.getComponent().getClassName());
        return started;
    }

    private void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void bindHost() {
        Intent bind = new Intent("com.samsung.android.hostmanager.service.IUHostManager").setPackage(app.getPackageName());
        HostManager host = Robolectric.buildService(HostManager.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, HostManager.class),
                host.onBind(bind));
        HostManagerInterface.getInstance().init(app);
        idle();
        HostManagerUtils.setCurrentDeviceID(ADDRESS);
    }

    private String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.popup_message_textview)).getText().toString();
    }

    @Test
    public void aStorePageWithoutAStoreAppShowsTheNotice() {
        ShadowBuild.setManufacturer("samsung");
        new GalaxyApps(app, 9);
        idle();
        Robolectric.buildActivity(InstallMarketAppNoticeActivity.class, nextStarted(InstallMarketAppNoticeActivity.class)).setup();
        assertEquals(app.getString(R.string.nomarketapp_notice), dialogMessage());
    }

    // The categories page on a Samsung phone opens the store's categories tab for the watch that
    // told its platform version.
    @Test
    public void theCategoriesPageOnASamsungPhoneOpensTheStoresCategoriesTab() {
        ShadowBuild.setManufacturer("samsung");
        installApp(STORE);
        bindHost();
        PairedWatch watch = new PairedWatch(app);
        try {
            watch.send(JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_STATUS_RES, ADDRESS, "<DeviceStatus><deviceID>" + ADDRESS
                    + "</deviceID><modelNumber>" + PairedWatch.MODEL + "</modelNumber><devicePlatformVersion>2.3.2"
                    + "</devicePlatformVersion></DeviceStatus>", "sync").toString());
            new GalaxyApps(app, 2);
            assertEquals(Uri.parse("samsungapps://GearMain/6?source=gmapps"), shadowOf(app).getNextStartedActivity().getData());
        } finally {
            watch.detach();
        }
    }

    /**
     * The watch paired and connected through the connection manager, whose services are built as
     * Android would start them and handed to the binds; the host's link to it is then made ready.
     */
    private Watch connectWatch() {
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Gear Fit2 (0A1B)");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        Watch watch = Watch.attach(app, ADDRESS, "Gear Fit2 (0A1B)");

        Intent agent = new Intent(app, SAAgentService.class);
        ServiceController<SAAgentService> agentService = Robolectric.buildService(SAAgentService.class).create();
        services.add(agentService);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(agent, new ComponentName(app, SAAgentService.class),
                agentService.get().onBind(agent));
        Intent manager = new Intent("com.samsung.android.hostmanager.connectionmanager.ConnectionManager.START_SERVICE")
                .setPackage(app.getPackageName());
        ServiceController<ConnectionManager> connectionManager = Robolectric.buildService(ConnectionManager.class).create();
        services.add(connectionManager);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(manager, new ComponentName(app, ConnectionManager.class),
                connectionManager.get().onBind(manager));
        // The app's start found no connection manager to bind; as in a start that finds it, the
        // host makes its controller anew when its service is created.
        HMApplication.getWearableConnectionMgr().deleteController();
        bindHost();

        ScmController[] controller = new ScmController[1];
        ScmConnector.createController(app, new ScmConnector.ConnectorListener() {
            @Override
            public void onCreated(ScmController created) {
                controller[0] = created;
            }

            @Override
            public void onDeleted(ScmController deleted) {
            }
        });
        waitFor(() -> controller[0] != null);
        controller[0].connect(new ScmWearableDevice.Builder().setBTAddress(ADDRESS).build());
        waitFor(() -> !controller[0].getConnectedDeviceList(ScmController.ServiceType.SPP.value()).isEmpty());

        Watch.Link link = watch.connect("/hostmanager");
        idle();
        byte[] json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES, ADDRESS).toString()
                .getBytes(StandardCharsets.UTF_8);
        byte[] chunk = new byte[json.length + 2];
        System.arraycopy(json, 0, chunk, 2, json.length);
        link.send(103, chunk);
        idle();
        return watch;
    }

    /** Runs the main looper, the connection manager's threads going on meanwhile, until the condition holds. */
    private void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            SystemClock.sleep(20);
        }
    }

    // The rating pop-up, and the third "later" that ends the offers
    @Test
    public void theRatingPopUpShowsOnceTheCountReachesTwentyUntilTheThirdLater() {
        Watch watch = connectWatch();
        try {
            // The phone has the Play Store, a Google account and a network, and the plug-in is in front.
            installApp("com.android.vending");
            shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
            ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(app.getPackageName(), "com.samsung.android.gearfit2plugin.activity.HMRootActivity");
            shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));

            CommonUtils.increaseAppRatingCount(ADDRESS, 19, true);
            idle();
            assertNull(shadowOf(app).getNextStartedActivity());
            CommonUtils.increaseAppRatingCount(ADDRESS, 1, true);
            idle();
            Intent popUp = nextStarted(AppRatingPopUpActivity.class);

            // Two "later" answers were given before: this third one takes five off and ends the offers.
            app.getSharedPreferences("app_rating_pref", 0).edit().putInt("remind_me_later_count", 2).commit();
            Robolectric.buildActivity(AppRatingPopUpActivity.class, popUp).setup();
            ShadowDialog.getLatestDialog().findViewById(R.id.discard_btn).performClick();
            CommonUtils.increaseAppRatingCount(ADDRESS, 5, true);
            idle();
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            watch.detach();
        }
    }

    @Test
    public void theWebStoreSignInOpensTheAccountSignIn() {
        Bundle params = new Bundle();
        params.putString("cID", "c1");
        broadcast(new Intent("com.samsung.android.gearfit2plugin.LaunchWebStoreSamsungAccountLoginActivity")
                .putExtra("deviceId", ADDRESS).putExtra("bundle", params));
        Intent started = nextStarted(WebStoreSamsungAccountLoginActivity.class);
        assertEquals(ADDRESS, started.getStringExtra("deviceId"));

        WebStoreSamsungAccountLoginActivity login =
                Robolectric.buildActivity(WebStoreSamsungAccountLoginActivity.class, started).setup().get();
        assertEquals(SAWebViewActivity.class.getName(),
                shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    // Back from the account sign-in page, the sign-in screen ends and does not open the page again.
    @Test
    public void backFromTheAccountSignInTheSignInEndsWithoutOpeningItAgain() {
        broadcast(new Intent("com.samsung.android.gearfit2plugin.LaunchWebStoreSamsungAccountLoginActivity")
                .putExtra("deviceId", ADDRESS));
        ActivityController<WebStoreSamsungAccountLoginActivity> login = Robolectric.buildActivity(
                WebStoreSamsungAccountLoginActivity.class, nextStarted(WebStoreSamsungAccountLoginActivity.class)).setup();
        Intent signIn = shadowOf(login.get()).getNextStartedActivityForResult().intent;
        shadowOf(app).clearNextStartedActivities();
        // Android's part: the page covers the screen; the user backs out of it and the screen comes back.
        login.pause().stop().restart();
        shadowOf(login.get()).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(login.get()).getNextStartedActivityForResult());
        assertTrue(login.get().isFinishing());
    }

    @Test
    public void theWebStoreOpensTheAppPageOnTheSetHost() throws Exception {
        File config = new File(Environment.getExternalStorageDirectory(), "test_web_store/test_config.txt");
        config.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(config)) {
            writer.write("DomainUrl=127.0.0.1:8443\n");
        }
        bindHost();
        broadcast(new Intent("com.samsung.android.gearfit2plugin.Launch_WEBSTORE")
                .putExtra("appID", "000001234").putExtra("deviceId", ADDRESS));

        WebStoreWebViewActivity store = Robolectric.buildActivity(WebStoreWebViewActivity.class,
                nextStarted(WebStoreWebViewActivity.class)).setup().get();
        idle();
        Uri page = Uri.parse(shadowOf(store.Wv1).getLastLoadedUrl());
        assertEquals("https://127.0.0.1:8443/main", page.getScheme() + "://" + page.getEncodedAuthority() + page.getPath());
        assertEquals("000001234", page.getQueryParameter("appID"));
    }

    @Test
    public void theUpdateNotificationOpensTheWebStoreUpdatePage() {
        AutoUpdateNotificationUtil.showUpdateBadgeNotification(2);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(AutoUpdateNotificationUtil.AUTO_UPDATE_FINAL_NOTI_ID);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(OpenUpdatePageService.class.getName(), tap.getComponent().getClassName());

        Robolectric.buildService(OpenUpdatePageService.class, tap).create().startCommand(0, 1);
        MobileWebStoreConfig page = nextStarted(WebStoreWebViewActivity.class).getBundleExtra("bundle").getParcelable("config");
        assertEquals("myApps", page.getTarget());
    }

    // With a store that has its own update page
    @Test
    public void theUpdateNotificationOpensTheStoresUpdatePage() {
        PackageInfo store = new PackageInfo();
        store.packageName = STORE;
        store.setLongVersionCode(400000000L);
        shadowOf(app.getPackageManager()).installPackage(store);
        AutoUpdateNotificationUtil.showUpdateBadgeNotification(2);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(AutoUpdateNotificationUtil.AUTO_UPDATE_FINAL_NOTI_ID);
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        assertEquals(Uri.parse("samsungapps://GearMyUpdates/"), shadowOf(notification.contentIntent).getSavedIntent().getData());
    }

    @Test
    public void aDisabledStoreShowsHowToTurnItOn() {
        ShadowBuild.setManufacturer("samsung");
        installApp(STORE);
        app.getPackageManager().setApplicationEnabledSetting(STORE, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        new GalaxyApps(app, 9);

        DisabledSamsungAppsActivity notice = Robolectric.buildActivity(DisabledSamsungAppsActivity.class,
                nextStarted(DisabledSamsungAppsActivity.class)).setup().get();
        assertEquals(app.getString(R.string.disable_samsungapps), dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, shadowOf(notice).getNextStartedActivity().getAction());
    }
}
