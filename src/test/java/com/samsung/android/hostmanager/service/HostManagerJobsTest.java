package com.samsung.android.hostmanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.gearfit2plugin.activity.TUHMUinstallActivity;
import com.samsung.android.hostmanager.PairedWatch;
import com.samsung.android.hostmanager.connectionmanager.CMTestBed;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil.HMMessage;
import com.samsung.android.hostmanager.provider.Settings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;


/**
 * The host manager's jobs that phone events start: the watch paired and connected through the
 * connection manager and the host manager service, both built as Android would, the watch played
 * by the accessory stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HostManagerJobsTest {
    private static final String ADDRESS = PairedWatch.ADDRESS;
    private final Application app = RuntimeEnvironment.getApplication();
    private final CMTestBed bed = new CMTestBed();
    private PairedWatch watch;

    private static final String[][] SINGLETONS = {
            {"com.samsung.android.hostmanager.manager.WearableDeviceFactory", "mWearableDeviceFactory"},
            {"com.samsung.android.hostmanager.service.BroadcastRegister", "isregistered"},
            {"com.samsung.android.hostmanager.service.wifiapcollector.WifiAPCollectorBase", "INSTANCE"},
    };

    @Before
    public void connect() throws Exception {
        // The phone is a Samsung one, as the app's start finds it.
        ShadowBuild.setManufacturer("samsung");
        FeatureUtil.init(app);
        // A new app process: no watch managers, Wi-Fi collector or phone receivers of an earlier test.
        bed.freshProcess();
        CMTestBed.forget(SINGLETONS);
        CMTestBed.pairWristWatch(ADDRESS);
        watch = new PairedWatch(app);
        bed.startConnectionManager();
        // Android's part: the connection manager the app's start bound gets to the host manager.
        bed.handConnectionManagerToClients();
        Robolectric.buildService(HostManager.class).create();
        IUHostManager.getInstance().manageConnectionInfo(ADDRESS, 1);
        watch.send(JSONUtil.toJSON(HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES, ADDRESS).toString());
        bed.waitFor(this::connected);
    }

    @After
    public void detach() {
        watch.detach();
        shadowOf(Looper.getMainLooper()).idle();
        bed.connectionManager.destroy();
        bed.agentService.destroy();
    }

    private boolean connected() {
        try {
            return IUHostManager.getInstance().isConnected(ADDRESS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // The connected branch (HostManagerServiceTest asks with no watch connected)
    @Test
    public void theConnectedWatchRecordedOnRequestIsNamedToOtherApps() {
        // The watch manager asks the host manager to record the connected watch in the device registry.
        app.sendBroadcast(new Intent("com.samsung.android.hostmanager.REQUEST_UPDATE_DB"));
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent("com.samsung.android.hostmanager.action.REQUEST_GEAR_CONNECTION_STATE"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent answer = shadowOf(app).getBroadcastIntents().stream().filter(i ->
                "com.samsung.android.hostmanager.action.RESPONSE_GEAR_CONNECTION_INFO".equals(i.getAction()))
                .findFirst().orElseThrow(AssertionError::new);
        assertEquals(ADDRESS + "#1", answer.getStringExtra("wearable_connect_type"));
    }

    @Test
    public void turningGpsOnOrOffTellsTheWatch() throws Exception {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        boolean on = !location.isProviderEnabled(LocationManager.GPS_PROVIDER);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        JSONObject message = watch.await(HMMessage.MGR_GPS_CHANGED_REQ.getMsgId());
        assertNotNull(message);
        assertEquals(on, message.getBoolean("gps"));
    }

    @Test
    public void aChangedWifiNetworkListGoesToTheWatch() throws Exception {
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"HomeNet\"";
        home.preSharedKey = "\"secret123\"";
        home.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        // The phone's saved network; its Wi-Fi service lets this app read the networks' keys.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDoesCallerHavePermissionForGetPrivilegedConfiguredNetworks(true);
        wifi.addNetwork(home);
        NetworkInfo connectedWifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent("android.net.wifi.CONFIGURED_NETWORKS_CHANGE")
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connectedWifi));
        JSONObject message = watch.await(HMMessage.MGR_WIFI_NETWORKS_INFO_IND.getMsgId());
        assertNotNull(message);
        String networks = message.toString();
        assertTrue(networks, networks.contains("HomeNet") && networks.contains("secret123"));
    }

    @Test
    public void removingTheWatchManagerForgetsTheLinkAndOffersToUninstall() throws Exception {
        // What the watch manager's link left in the settings.
        Settings.System.putString(app, "connected_wearable", "Gear Fit2");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:com.samsung.android.app.watchmanager")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", Settings.System.getString(app, "connected_wearable"));
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(TUHMUinstallActivity.class.getName(),
                app.getPackageManager().resolveActivity(offer, 0).activityInfo.name);
        bed.waitFor(() -> !connected());
    }
}
