package com.samsung.android.hostmanager.connectionmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.samsung.android.hostmanager.connectionmanager.iface.ScmConnector;
import com.samsung.android.hostmanager.connectionmanager.iface.ScmController;
import com.samsung.android.hostmanager.connectionmanager.iface.ScmWearableDevice;
import com.samsung.android.sdk.accessory.Watch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the connection manager's tests share: a watch paired with the phone's Bluetooth (Robolectric's
 * shadows) and present on the accessory stand-in, and Android's part in starting the services the
 * code binds (Robolectric creates none).
 */
public class CMTestBed {
    static final String ADDRESS = "AA:BB:CC:DD:EE:FF";
    static final String NAME = "Gear Fit2 (SM-R360)";
    public static final String START_SERVICE = "com.samsung.android.hostmanager.connectionmanager.ConnectionManager.START_SERVICE";

    final Application app = RuntimeEnvironment.getApplication();
    Watch watch;
    BluetoothDevice device;
    public ServiceController<ConnectionManager> connectionManager;
    public ServiceController<SAAgentService> agentService;

    /**
     * A new app process: the connection manager's singletons, its worker looper and the accessory
     * stand-in's agents and links from an earlier test are gone.
     */
    public void freshProcess() {
        try {
            Field looper = ConnectionManager.class.getDeclaredField("mLooperForCM");
            looper.setAccessible(true);
            if (looper.get(null) != null) {
                ((Looper) looper.get(null)).quit();
                looper.set(null, null);
            }
            forget(SINGLETONS);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A new app process has none of these static fields' values: maps and lists are emptied, the rest unset. */
    public static void forget(String[][] singletons) throws ReflectiveOperationException {
        for (String[] singleton : singletons) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else {
                field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
            }
        }
    }

    private static final String[][] SINGLETONS = {
            {"com.samsung.android.hostmanager.connectionmanager.WearableState", "mWearableState"},
            {"com.samsung.android.hostmanager.connectionmanager.ServiceLauncher", "isRunningthread"},
            {"com.samsung.android.hostmanager.connectionmanager.wakelock.WakeLockManager", "sInstance"},
            {"com.samsung.android.hostmanager.connectionmanager.ble.BLEManager", "mBLEManager"},
            {"com.samsung.android.hostmanager.connectionmanager.recovery.GSIMManager", "pInstance"},
            {"com.samsung.android.hostmanager.connectionmanager.recovery.ReConnectHandler", "pInstance"},
            {"com.samsung.android.hostmanager.connectionmanager.recovery.StandardAutoConnectHandler", "pInstance"},
            {"com.samsung.android.hostmanager.connectionmanager.recovery.PrevAutoConnectHandler", "pInstance"},
            {"com.samsung.android.hostmanager.connectionmanager.recovery.SCSLEAutoConnectHandler", "pInstance"},
            {"com.samsung.android.hostmanager.connectionmanager.eventhandler.NotifyEventCallback", "mNotifyEventCallback"},
            {"com.samsung.android.sdk.accessorymanager.SamAccessoryManager", "sManagers"},
            {"com.samsung.android.sdk.accessorymanager.SamAccessoryManager", "sConnected"},
            {"com.samsung.android.sdk.accessory.SAAgentV2", "sAgents"},
    };

    void pairAndAttachWatch() {
        device = pairWristWatch(ADDRESS);
        shadowOf(device).setName(NAME);
        watch = Watch.attach(app, ADDRESS, NAME);
    }

    /** The phone's Bluetooth is on and has the watch at this address paired, as a wrist watch. */
    public static BluetoothDevice pairWristWatch(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Parcel wristWatch = Parcel.obtain();
        wristWatch.writeInt(BluetoothClass.Device.WEARABLE_WRIST_WATCH);
        wristWatch.setDataPosition(0);
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(wristWatch));
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return device;
    }

    /** Android's part: the connection manager's binder reaches the client that the app's start bound to it. */
    public void handConnectionManagerToClients() {
        IBinder binder = connectionManager.get().onBind(new Intent(START_SERVICE));
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            if (connection.getClass().getName().startsWith(ConnectionManager.class.getPackage().getName() + ".iface.")) {
                connection.onServiceConnected(new ComponentName(app, ConnectionManager.class), binder);
            }
        }
    }

    /**
     * Creates the connection manager (and the agent service it binds) as Android would, and hands
     * their binders to whoever binds them.
     */
    public void startConnectionManager() {
        agentService = Robolectric.buildService(SAAgentService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, SAAgentService.class), new ComponentName(app, SAAgentService.class),
                agentService.get().onBind(new Intent(app, SAAgentService.class)));
        connectionManager = Robolectric.buildService(ConnectionManager.class).create();
        Intent bind = new Intent(START_SERVICE).setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, ConnectionManager.class), connectionManager.get().onBind(bind));
        idle();
    }

    ScmController createController() {
        ScmController[] created = new ScmController[1];
        ScmConnector.createController(app, new ScmConnector.ConnectorListener() {
            @Override
            public void onCreated(ScmController controller) {
                created[0] = controller;
            }

            @Override
            public void onDeleted(ScmController controller) {
            }
        });
        waitFor(() -> created[0] != null);
        return created[0];
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, and lets the clock go on, until the condition holds; the connection
     * manager's own threads run meanwhile.
     */
    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper, and lets the clock go on, for a second: time for what should not happen. */
    void settle() {
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    void connect(ScmController controller) {
        controller.connect(new ScmWearableDevice.Builder().setBTAddress(ADDRESS).build());
    }

    void tearDown() {
        watch.detach();
        idle();
        if (connectionManager != null) {
            connectionManager.destroy();
            agentService.destroy();
        }
    }
}
