package com.samsung.android.gearfit2plugin.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.internal.widget.ILockSettings;
import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.gearfit2plugin.PluginTestBed;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.util.PermissionHelper;
import com.samsung.android.hostmanager.PairedWatch;
import com.samsung.android.hostmanager.connectionmanager.CMTestBed;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.IUHostManager;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * The plug-in's screens with a watch paired over Bluetooth and connected: the connection manager
 * and the host manager service built as Android would, the watch played through the accessory
 * stand-in, the main screen opened for it, and the screens it leads to opened from the intents
 * the program starts.
 */
public class PluginScreens {
    private final CMTestBed connections = new CMTestBed();
    public final PluginTestBed bed;
    public final PairedWatch watch;
    public final HMRootActivity main;

    public PluginScreens() {
        // Each test is a new start of the app's processes: no connection, watch managers, files,
        // local broadcast receivers or pending permission request of an earlier test.
        connections.freshProcess();
        ((Map<?, ?>) ReflectionHelpers.getField(WearableDeviceFactory.getInstance(), "mDeviceManagerList")).clear();
        ReflectionHelpers.setStaticField(PermissionHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Android's part: the phone's lock settings service, which Robolectric lacks; it answers
        // as a phone with a screen lock.
        ShadowServiceManager.addBinderService("lock_settings", ILockSettings.class,
                ReflectionHelpers.createNullProxy(ILockSettings.class));
        // The phone's Bluetooth has the watch paired.
        CMTestBed.pairWristWatch(PairedWatch.ADDRESS);

        // The connection manager, whose binder the app's start bound gets, and the host manager
        // service, which connects the watch over Bluetooth; the watch says it is ready, as it does
        // when a connection's exchange is done.
        connections.startConnectionManager();
        connections.handConnectionManagerToClients();
        bed = new PluginTestBed();
        watch = new PairedWatch(bed.app);
        try {
            IUHostManager.getInstance().manageConnectionInfo(PairedWatch.ADDRESS, 1);
            watch.send(JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES, PairedWatch.ADDRESS).toString());
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
        connections.waitFor(() -> {
            try {
                return IUHostManager.getInstance().isConnected(PairedWatch.ADDRESS);
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        });

        // The plug-in's own process starts as its Application starts it there, which binds the
        // host's notification service too; the user has granted the app what it asks for, with
        // the permission guide's own list.
        HostManagerApplication.init(bed.app);
        try {
            shadowOf(bed.app).grantPermissions(bed.app.getPackageManager().getPackageInfo(
                    bed.app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        shadowOf(bed.app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_WAP_PUSH, Manifest.permission.RECEIVE_MMS,
                "android.permission.READ_PROFILE", Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        main = bed.openMainScreen().get();
    }

    /** A second-level screen, opened by the navigator as the settings tab and the screens do. */
    public <T extends Fragment> T open(Class<T> screen) {
        Navigator.startSecondLvlFragment(main, screen);
        return shown(next(main, HMSecondFragmentActivity.class));
    }

    /** The activity the screen started last, opened as Android would open it. */
    public <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent started = shadowOf(from).getNextStartedActivity();
        if (started == null || !expected.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", started " + started);
        }
        return bed.open(expected, started).get();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(FragmentActivity screen) {
        return (T) screen.getSupportFragmentManager().findFragmentById(R.id.general_layout);
    }

    /** The test's processes end: no watch stays connected, no screen stays registered with the host. */
    public void close() {
        bed.close();
        watch.detach();
        PluginTestBed.idle();
        connections.connectionManager.destroy();
        connections.agentService.destroy();
        ((Map<?, ?>) ReflectionHelpers.getField(IUHostManager.getInstance(), "mIHostManagerListener")).clear();
    }
}
