package com.samsung.android.hostmanager.pm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.samsung.android.aidl.ICheckAppInstallState;
import com.samsung.android.aidl.ICheckAppInstallStateCallback;
import com.samsung.android.gearfit2plugin.pm.webstore.activity.WebStoreSamsungAccountLoginActivity;
import com.samsung.android.hostmanager.PairedWatch;
import com.samsung.android.hostmanager.connectionmanager.CMTestBed;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil.HMMessage;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.service.HMSamsungAppStoreService;
import com.samsung.android.hostmanager.service.HostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.PMRetailModeService;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.sdk.accessory.Watch;
import com.samsung.gearplugin.retailmode.IRetailModeApi;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The package manager's jobs through the program's wiring: the accessory stand-in plays the watch,
 * the connection manager connects it, the host manager routes its messages to PMJSONReceiver and
 * GearPackageManager, and the store's binders are served as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageManagerJobsTest {
    private static final String ADDRESS = PairedWatch.ADDRESS;
    private static final String STORE = "com.sec.android.app.samsungapps";
    private final Application app = RuntimeEnvironment.getApplication();
    private final CMTestBed bed = new CMTestBed();
    private PairedWatch watch;
    private HttpServer store;

    private static final String[][] SINGLETONS = {
            {"com.samsung.android.hostmanager.manager.WearableDeviceFactory", "mWearableDeviceFactory"},
            {"com.samsung.android.hostmanager.pm.autoupdate.InstallationQueue", "mInstallationQueue"},
            {"com.samsung.android.hostmanager.service.BroadcastRegister", "isregistered"},
    };

    @Before
    public void connect() throws Exception {
        bed.freshProcess();
        // A new app process: no package manager of an earlier test's watch, no install queue, and
        // the phone's package changes not yet listened to.
        CMTestBed.forget(SINGLETONS);
        // The phone's Bluetooth has the watch paired.
        CMTestBed.pairWristWatch(ADDRESS);
        watch = new PairedWatch(app);
        bed.startConnectionManager();
        // Android's part: the connection manager the app's start bound gets to the host manager.
        bed.handConnectionManagerToClients();
        Robolectric.buildService(HostManager.class).create();
        IUHostManager.getInstance().manageConnectionInfo(ADDRESS, 1);
        watch.send(JSONUtil.toJSON(HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES, ADDRESS).toString());
        bed.waitFor(() -> {
            try {
                return IUHostManager.getInstance().isConnected(ADDRESS);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @After
    public void detach() {
        if (store != null) {
            store.stop(0);
        }
        watch.detach();
        shadowOf(Looper.getMainLooper()).idle();
        bed.connectionManager.destroy();
        bed.agentService.destroy();
    }

    private IPackageManager pm() {
        return CommonUtils.getPackageManager(ADDRESS);
    }

    /** The watch's answer to an install: success (1) or failure, for the app it installed. */
    private String installResult(int returnCode, String reqId, String packageName) {
        return JSONUtil.toJSON(HMMessage.MGR_WAPPS_INSTALL_RES, ADDRESS, returnCode, reqId, packageName, false, "",
                "WATCH_APP", "Clock", "Clock", "", "", 1, true, "null", "", "", "", "1.0.0", new JSONArray(),
                new JSONArray(), 0, "false", "false").toString();
    }

    /** A phone app with these permissions in its manifest. */
    private PackageInfo phoneApp(String packageName, String versionName, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    /** Sends the watch app file the phone asked to install, as the watch asks for it. */
    private JSONObject watchTakesTheInstallFile() throws Exception {
        JSONObject request = watch.await(HMMessage.MGR_WEARABLE_INSTALL_APP_REQ.getMsgId());
        assertNotNull(request);
        watch.send(JSONUtil.toJSON(HMMessage.MGR_WAPPS_INSTALL_DATA_REQ, ADDRESS, request.getString("reqID"), 0).toString());
        return request;
    }

    private File watchFile(JSONObject installRequest) throws Exception {
        return Watch.find(ADDRESS).file(new File(installRequest.getString("filePath")).getName());
    }

    @Test
    public void aWatchAppFileGoesToTheWatchAndItsSuccessJoinsTheInstalledApps() throws Exception {
        byte[] content = {'w', 'g', 't', 1, 2, 3};
        File wgt = new File(app.getCacheDir(), "clock.wgt");
        Files.write(wgt.toPath(), content);
        pm().installWGT(wgt.getPath(), 1);

        JSONObject request = watchTakesTheInstallFile();
        assertTrue(PairedWatch.waitFor(() -> {
            try {
                return watchFile(request).exists();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        assertArrayEquals(content, Files.readAllBytes(watchFile(request).toPath()));

        watch.send(installResult(1, request.getString("reqID"), "com.example.clock"));
        assertTrue(pm().isWgtOnlyAppInstalled("com.example.clock"));
    }

    // Installing from the web store asks the watch for the app's privileges, and their names and descriptions
    // go on to the web store (here to its sign-in, as the store asks for one).
    @Test
    public void theWebStoreAppsPrivilegesAreAskedOfTheWatchAndGoToTheWebStore() throws Exception {
        // The web store's domain, as its getDomain answer stored it.
        PrefUtils.updateWebStoreDomainPref(app, "web_store_Domain", "127.0.0.1:8443");
        shadowOf(app).grantPermissions("com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");
        app.sendBroadcast(new Intent("com.samsung.android.gearfit2plugin.ACTION_INSTALL_FROM_WEBSTORE")
                .putExtra("CID", "000001234").putExtra("code", "http://tizen.org/privilege/location||http://tizen.org/privilege/contact.read")
                .putExtra("loginRequired", true));
        JSONObject request = watch.await(HMMessage.PRIVILEGE_INFO_LIST_REQ.getMsgId());
        assertEquals("http://tizen.org/privilege/contact.read", request.getJSONArray("param_privilege_list").getString(1));

        watch.send(JSONUtil.toJSON(HMMessage.PRIVILEGE_INFO_LIST_RES, ADDRESS, 0, new JSONArray()
                .put(new JSONObject().put("name", "location").put("display", "Location").put("description", "Uses your location"))
                .put(new JSONObject().put("name", "contact.read").put("display", "Contacts").put("description", "Reads contacts")))
                .toString());
        Intent signIn = shadowOf(app).getNextStartedActivity();
        assertEquals(WebStoreSamsungAccountLoginActivity.class.getName(), signIn.getComponent().getClassName());
        Bundle store = signIn.getBundleExtra("bundle");
        assertEquals("000001234", store.getString("cID"));
        assertEquals("Location||Contacts", store.getString("PermissionGroupLabel"));
        assertEquals("Uses your location||Reads contacts", store.getString("PermissionLabel"));
    }

    @Test
    public void aWebStoreAppWithNoPrivilegeTheWatchDescribesStillGoesToTheWebStore() throws Exception {
        // The web store's domain, as its getDomain answer stored it.
        PrefUtils.updateWebStoreDomainPref(app, "web_store_Domain", "127.0.0.1:8443");
        shadowOf(app).grantPermissions("com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");
        app.sendBroadcast(new Intent("com.samsung.android.gearfit2plugin.ACTION_INSTALL_FROM_WEBSTORE")
                .putExtra("CID", "000001234").putExtra("code", "http://tizen.org/privilege/location").putExtra("loginRequired", true));
        watch.await(HMMessage.PRIVILEGE_INFO_LIST_REQ.getMsgId());

        watch.send(JSONUtil.toJSON(HMMessage.PRIVILEGE_INFO_LIST_RES, ADDRESS, 0, new JSONArray()).toString());
        Intent signIn = shadowOf(app).getNextStartedActivity();
        assertEquals(WebStoreSamsungAccountLoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("000001234", signIn.getBundleExtra("bundle").getString("cID"));
    }

    @Test
    public void anAppTheWatchUninstallsLeavesTheInstalledApps() {
        // An app installed from the watch's own store (no request of the phone's).
        watch.send(installResult(1, "requestId_0000000", "com.example.clock"));
        assertTrue(pm().isWgtOnlyAppInstalled("com.example.clock"));

        watch.send(JSONUtil.toJSON(HMMessage.MGR_WAPPS_UNINSTALL_REQ, ADDRESS, "com.example.clock", "null").toString());
        assertFalse(pm().isWgtOnlyAppInstalled("com.example.clock"));
    }

    @Test
    public void theCompanionAppTheWatchAsksForOpensInTheStore() {
        watch.send(JSONUtil.toJSON(HMMessage.MGR_INSTALL_HOST_APP_REQ, ADDRESS, "com.example.companion",
                "market://details?id=com.example.companion", "phone").toString());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.companion"), started.getData());
    }

    @Test
    public void theCompanionAppsVersionIsSyncedToTheWatch() throws Exception {
        phoneApp("com.example.companion", "2.1.0", "com.samsung.WATCH_APP_TYPE.Companion");
        watch.send(JSONUtil.toJSON(HMMessage.MGR_SYNC_INIT_SETTING_RES, ADDRESS, false, 1, 0, 0, "", "", "", "", "", "",
                "", "", 0, 0, false, false, 0).toString());
        JSONObject update = watch.await(HMMessage.MGR_GEAR_PACKAGE_UPDATE_REQ.getMsgId());
        assertNotNull(update);
        assertEquals("com.example.companion", update.getString("packagename"));
        assertEquals("2.1.0", update.getString("version"));
    }

    @Test
    public void removingAWatchAppsMasterAppFromThePhoneSendsTheMasterAppRemovedNotice() {
        // What the install of a watch app whose phone-side master app is com.example.master left.
        String model = PairedWatch.MODEL;
        app.getSharedPreferences(model + "_bnr_installed_wapp_app", Context.MODE_PRIVATE).edit()
                .putString("com.example.master_consumer_packagename", "com.example.watchapp")
                .putString("com.example.watchapp_master_app_name", "Master")
                .putString("com.example.watchapp_slave_app_name", "Watch app").commit();
        app.getSharedPreferences("bnr_wearableinfoforsamsungapps", Context.MODE_PRIVATE).edit()
                .putString("MODELNAME", model).commit();

        // An update of the master app removes it only to add it again: no notice.
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.master"));
        app.sendBroadcast(new Intent(removed).putExtra(Intent.EXTRA_REPLACING, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> MASTER_REMOVED.equals(i.getAction())));

        app.sendBroadcast(removed);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> MASTER_REMOVED.equals(i.getAction())
                && "Master".equals(i.getStringExtra("masterAppName"))
                && "Watch app".equals(i.getStringExtra("installedAppName"))));
    }

    private static final String MASTER_REMOVED = "com.samsung.android.gearfit2plugin.ACTION_MASTER_APP_UNINSTALLED_NOTI";

    /** The app store on the phone, signed with its certificate, as it calls the host manager. */
    private ICheckAppInstallState storeInstaller() throws Exception {
        PackageInfo storeApp = phoneApp(STORE, "4.2.1");
        storeApp.signatures = new Signature[]{signatureOfStore()};
        shadowOf(app.getPackageManager()).installPackage(storeApp);
        int storeUid = 10077;
        shadowOf(app.getPackageManager()).setPackagesForUid(storeUid, STORE);
        ShadowBinder.setCallingUid(storeUid);
        return ICheckAppInstallState.Stub.asInterface(
                Robolectric.buildService(HMSamsungAppStoreService.class).create().get().onBind(new Intent()));
    }

    @Test
    public void theAppStoreInstallsAWatchAppFileThroughTheQueue() throws Exception {
        ICheckAppInstallState installer = storeInstaller();

        File wgt = new File(app.getCacheDir(), "game.wgt");
        Files.write(wgt.toPath(), new byte[]{7, 7, 7});
        installer.installWGT(wgt.getPath(), new ICheckAppInstallStateCallback.Stub() {
            @Override
            public void packageInstalled(String packageName, int returnCode) {
            }
        });
        JSONObject request = watchTakesTheInstallFile();
        assertTrue(PairedWatch.waitFor(() -> {
            try {
                return watchFile(request).exists();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
    }

    // An install by package name still waits, with no file, while a watch app file the store installs after it
    // is answered and named by its path.
    @Test
    public void aWatchAppFileTheStoreInstallsBesideAnInstallByPackageNameIsAnswered() throws Exception {
        ICheckAppInstallState installer = storeInstaller();
        Map<String, Integer> results = new java.util.concurrent.ConcurrentHashMap<>();
        ICheckAppInstallStateCallback callback = new ICheckAppInstallStateCallback.Stub() {
            @Override
            public void packageInstalled(String packageName, int returnCode) {
                results.put(packageName, returnCode);
            }
        };
        installer.installViaPackageName("com.example.phoneonly", callback);
        bed.waitFor(() -> {
            try {
                return installer.getInstallingState("com.example.phoneonly") == HMSamsungAppStoreService.INSTALL_INSTALLING;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        File wgt = new File(app.getCacheDir(), "game.wgt");
        Files.write(wgt.toPath(), new byte[]{7, 7, 7});
        installer.installWGT(wgt.getPath(), callback);
        JSONObject request = watchTakesTheInstallFile();

        watch.send(installResult(1, request.getString("reqID"), "com.example.game"));
        bed.waitFor(() -> results.containsKey("com.example.game"));
        assertEquals(1, (int) results.get("com.example.game"));
    }

    // The store's binder serves the store alone, and a watch saving power takes no install.
    @Test
    public void theStoresInstallIsRefusedToAnotherAppAndWhileTheWatchSavesPower() throws Exception {
        ICheckAppInstallState installer = storeInstaller();
        watch.send(JSONUtil.toJSON(HMMessage.MGR_UPS_MODE_IND).put("status", 2).toString());
        Map<String, Integer> results = new java.util.concurrent.ConcurrentHashMap<>();
        ICheckAppInstallStateCallback callback = new ICheckAppInstallStateCallback.Stub() {
            @Override
            public void packageInstalled(String filePath, int returnCode) {
                results.put(filePath, returnCode);
            }
        };
        shadowOf(app.getPackageManager()).setPackagesForUid(10078, "com.example.other");
        ShadowBinder.setCallingUid(10078);
        installer.installWGT("/other.wgt", callback);
        ShadowBinder.setCallingUid(10077);
        installer.installWGT("/store.wgt", callback);
        assertTrue(PairedWatch.waitFor(() -> results.containsKey("/store.wgt")));
        assertEquals(HMSamsungAppStoreService.INSTALL_FAIL_STATUS_UPSMODE, (int) results.get("/store.wgt"));
        Thread.sleep(200);
        assertFalse(results.containsKey("/other.wgt"));
    }

    /** The store certificate HMSamsungAppStoreService accepts. */
    private static Signature signatureOfStore() throws Exception {
        java.lang.reflect.Field field = HMSamsungAppStoreService.class.getDeclaredField("SIGNATURES");
        field.setAccessible(true);
        return (Signature) field.get(null);
    }

    @Test
    public void theRetailDemoAppGetsTheConnectedWatch() throws Exception {
        IRetailModeApi retail = IRetailModeApi.Stub.asInterface(
                Robolectric.buildService(PMRetailModeService.class).create().get().onBind(new Intent()));
        assertEquals(ADDRESS, new JSONObject(retail.getConnectedDeviceInfo()).getString("deviceId"));
    }

    /**
     * The store's update check, in its local stand-in: it knows the newest version code of each
     * app and answers resultCode 2 for an installed app that has a newer one.
     */
    private void startStoreStandIn(Map<String, String> newestVersionCodes) throws Exception {
        store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        store.createContext("/stub/gearAppUpdateCheck.as", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = new HashMap<>();
            for (String pair : body.split("&")) {
                String[] nameValue = pair.split("=", 2);
                form.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
            StringBuilder answer = new StringBuilder("<result>");
            for (String installed : form.getOrDefault("appInfo", "").split(":")) {
                String[] app = installed.split("@");
                String newest = newestVersionCodes.get(app[0]);
                if (app.length == 2 && newest != null) {
                    boolean newer = Long.parseLong(newest) > Long.parseLong(app[1]);
                    answer.append("<appInfo><appId>").append(app[0]).append("</appId><resultCode>")
                            .append(newer ? 2 : 1).append("</resultCode><versionName>").append(newest)
                            .append("</versionName><versionCode>").append(newest).append("</versionCode></appInfo>");
                }
            }
            byte[] xml = answer.append("</result>").toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, xml.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(xml);
            }
        });
        store.start();
        // The setting that points the store's addresses at the stand-in.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File config = new File(Environment.getExternalStorageDirectory(), "test_web_store/test_config.txt");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), ("StoreUrl=http://127.0.0.1:" + store.getAddress().getPort() + "\n")
                .getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void anInitialisedWatchsAppsAreCheckedForUpdatesOnTheStoreServer() throws Exception {
        String code = pm().changeWGTVersionFormat("1.0.0");
        startStoreStandIn(Collections.singletonMap("com.example.clock", String.valueOf(Long.parseLong(code) + 1)));
        String apps = "<wapplist><item><AppName>Clock</AppName><PackageName>com.example.clock</PackageName>"
                + "<Version>1.0.0</Version><PreLoad>false</PreLoad></item></wapplist>";
        watch.send(JSONUtil.toJSON(HMMessage.MGR_WAPPSLIST_RES, apps, "wapplist.xml", new JSONArray(), new JSONArray(),
                new JSONArray(), new JSONArray(), "", "", "").put("data", apps).toString());

        watch.send(JSONUtil.toJSON(HMMessage.MGR_WATCH_INFO_RES, ADDRESS, PairedWatch.MODEL, "9", "R360XXU1", ADDRESS,
                "Gear Fit2", "XAR", true, "", "", "", "", "", "", "", false, "", false, 0, 0, 0).toString());
        assertTrue(PairedWatch.waitFor(() -> app.getSharedPreferences("updateAppList_tempfile", Context.MODE_PRIVATE)
                .contains("com.example.clock")));
        assertEquals("1", app.getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE)
                .getString("app_update_tip_app_count_show", null));
    }

    @Test
    public void afterTheWatchsSoftwareWasUpdatedItsPendingAppUpdatesAreCleared() {
        // What the phone kept from the watch's last connection: its software version and an update.
        String model = PairedWatch.MODEL;
        app.getSharedPreferences("connectedDevicesByType", Context.MODE_PRIVATE).edit().putString(model, ADDRESS).commit();
        File backup = new File(app.getFilesDir(), "hmBackup/" + model + "/shared_prefs/bnr_deviceinfo.xml");
        backup.getParentFile().mkdirs();
        try {
            Files.write(backup.toPath(), "<map><string name=\"SOFTWARE_VERSION\">R360XXU1AQA1</string></map>"
                    .getBytes(StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        app.getSharedPreferences("updateAppList_tempfile", Context.MODE_PRIVATE).edit().putString("com.example.clock", "2.0.0").commit();
        app.getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE).edit()
                .putString("app_update_tip_app_count_show", "1").commit();

        watch.send(JSONUtil.toJSON(HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES, ADDRESS).toString());
        assertTrue(app.getSharedPreferences("updateAppList_tempfile", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals("0", app.getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE)
                .getString("app_update_tip_app_count_show", null));
    }
}
