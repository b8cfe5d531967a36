package com.samsung.android.hostmanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.samsung.android.hostmanager.aidl.ICHostManagerInterface;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.hostmanager.manager.DeviceManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The host manager service: its three binders, its start-up broadcasts and the connect request
 * other apps send it. Robolectric creates no service, so each test builds the real HostManager
 * as Android would and hands on what Android hands on.
 */
@RunWith(RobolectricTestRunner.class)
public class HostManagerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private IBinder bind(String action) {
        HostManager service = Robolectric.buildService(HostManager.class, new Intent(action)).create().get();
        return service.onBind(new Intent(action).setPackage(app.getPackageName()));
    }

    @Test
    public void bindingIUHostManagerGivesThePluginUIBinder() throws Exception {
        IBinder binder = bind("com.samsung.android.hostmanager.service.IUHostManager");
        assertEquals("com.samsung.android.hostmanager.aidl.IUHostManagerInterface", binder.getInterfaceDescriptor());
    }

    @Test
    public void bindingICHostManagerGivesTheProvidersBinderWithWatchStatus() throws Exception {
        // A new process: no watch is known yet (the device factory is a static singleton).
        WearableDeviceFactory.getInstance().getDeviceManagerList().clear();
        IBinder binder = bind("com.samsung.android.hostmanager.service.ICHostManager");
        assertEquals("com.samsung.android.hostmanager.aidl.ICHostManagerInterface", binder.getInterfaceDescriptor());
        assertTrue(ICHostManagerInterface.Stub.asInterface(binder).getAllWearableStatus().isEmpty());
    }

    @Test
    public void bindingNSHostManagerGivesTheNotificationSettingsBinder() throws Exception {
        IBinder binder = bind("com.samsung.android.hostmanager.service.NSHostManager");
        assertEquals("com.samsung.android.hostmanager.aidl.NSHostManagerInterface", binder.getInterfaceDescriptor());
    }

    @Test
    public void aWatchThePhoneHasNotMetHasNoBackupAndNoWatchFaceOrder() throws Exception {
        // A new process: no watch is known yet (the device factory is a static singleton).
        WearableDeviceFactory.getInstance().getDeviceManagerList().clear();
        IUHostManagerInterface host = IUHostManagerInterface.Stub.asInterface(bind("com.samsung.android.hostmanager.service.IUHostManager"));
        assertFalse(host.isBackupAvailable("AA:BB:CC:DD:EE:FF"));
        assertNull(host.getClocksOrderSetup("AA:BB:CC:DD:EE:FF"));
    }

    @Test
    public void twoThreadsAskingAtOnceForAWatchGetItsOneManager() throws Exception {
        // The model name an earlier pairing left, which the device factory falls back to.
        app.getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE).edit().putString("MODEL_NAME", "Gear Fit2").commit();
        ExecutorService pool = Executors.newFixedThreadPool(2);
        for (int round = 0; round < 5; round++) {
            // A new process: no watch is known yet.
            WearableDeviceFactory.getInstance().getDeviceManagerList().clear();
            CyclicBarrier together = new CyclicBarrier(2);
            Callable<DeviceManager> ask = () -> {
                together.await();
                return WearableDeviceFactory.getInstance().getDeviceManager("AA:BB:CC:DD:EE:FF");
            };
            Future<DeviceManager> first = pool.submit(ask);
            Future<DeviceManager> second = pool.submit(ask);
            assertSame(first.get(), second.get());
        }
        pool.shutdown();
    }

    @Test
    public void aStoppedHostManagerLeavesNoReceiverBehind() {
        Robolectric.buildService(HostManager.class).create().destroy();
        assertTrue(Shadows.shadowOf(app).getRegisteredReceivers().stream().noneMatch(wrapper ->
                wrapper.broadcastReceiver.getClass().getName().startsWith(HostManager.class.getName() + "$")));
    }

    @Test
    public void fotaUpdateInProgressIsPassedOn() {
        Robolectric.buildService(HostManager.class).create();
        app.sendBroadcast(new Intent("com.sec.android.fotaprovider.UPDATE_IN_PROGRESS"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(Shadows.shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.samsung.android.hostmanager.FOTA_UPDATE_IN_PROGRESS".equals(i.getAction())));
    }

    @Test
    public void aConnectRequestStartsTheHostManagerWithTheAddress() {
        // A new process: the host manager an earlier test built (a static singleton's field) is not running.
        IUHostManager.getInstance().setmHostManager(null);
        Intent request = new Intent(SAPHolder.ExternalDisconnectListener.ACTION_HM_REQUEST_CONNECT)
                .putExtra("device_address", "AA:BB:CC:DD:EE:FF");
        new SAPHolder.ExternalDisconnectListener().onReceive(app, request);
        // The services the app start and the missing notification access started come first.
        assertTrue(Shadows.shadowOf(app).getAllStartedServices().stream().anyMatch(started ->
                "com.samsung.android.hostmanager.service.IUHostManager".equals(started.getAction())
                        && "AA:BB:CC:DD:EE:FF".equals(started.getStringExtra("device_address_to_connect"))));
    }

    @Test
    public void aConnectionStateRequestIsAnswered() {
        // A new process: the receivers an earlier test's host manager registered (a static flag) let go.
        BroadcastRegister.unregisterReceivers(app);
        Robolectric.buildService(HostManager.class).create();
        app.sendBroadcast(new Intent("com.samsung.android.hostmanager.action.REQUEST_GEAR_CONNECTION_STATE"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(Shadows.shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                "com.samsung.android.hostmanager.action.RESPONSE_GEAR_DISCONNECTION_INFO".equals(i.getAction())));
    }

    @Test
    public void theForegroundServiceShowsTheOngoingNotification() {
        ServiceHelper.startGearForegroundService(app);
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());
        ForegroundService service = Robolectric.buildService(ForegroundService.class, started).create().startCommand(0, 1).get();
        assertEquals(ServiceHelper.NOTIFICATION_ID, Shadows.shadowOf(service).getLastForegroundNotificationId());
    }
}
