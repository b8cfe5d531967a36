package com.samsung.android.hostmanager.connectionmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;

import com.samsung.android.hostmanager.connectionmanager.iface.ScmController;
import com.samsung.android.sdk.accessory.Watch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Keeping the watch connected: Bluetooth coming on starts the connection manager, once (other
 * Bluetooth states are let go), and the watch it last connected is connected again when Bluetooth
 * is back.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepConnectedTest {
    private final CMTestBed bed = new CMTestBed();

    @Before
    public void setUp() {
        bed.freshProcess();
        bed.pairAndAttachWatch();
    }

    @After
    public void tearDown() {
        bed.tearDown();
    }

    private void bluetoothTurns(int state) {
        bed.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_TURNING_ON)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state));
    }

    private void bluetoothTurnsOn() {
        bluetoothTurns(BluetoothAdapter.STATE_ON);
    }

    /** How often the connection manager was started until now, waiting a second for the launcher's task. */
    private int startsOfTheConnectionManager() {
        bed.settle();
        ComponentName connectionManager = new ComponentName(bed.app, ConnectionManager.class);
        return (int) shadowOf(bed.app).getAllStartedServices().stream()
                .filter(started -> connectionManager.equals(started.getComponent())).count();
    }

    @Test
    public void bluetoothTurningOnStartsTheConnectionManagerOnce() {
        shadowOf(bed.app).clearStartedServices();
        bluetoothTurns(BluetoothAdapter.STATE_TURNING_OFF);
        assertEquals(0, startsOfTheConnectionManager());
        bluetoothTurnsOn();
        assertEquals(1, startsOfTheConnectionManager());
        bluetoothTurns(BluetoothAdapter.STATE_OFF);
        bluetoothTurnsOn();
        assertEquals(1, startsOfTheConnectionManager());
    }

    @Test
    public void theConnectionManagerStopsCleanlyWhenBluetoothWasNeverAvailable() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Robolectric.buildService(ConnectionManager.class).create().destroy();
    }

    @Test
    public void theLastWatchIsConnectedAgainWhenBluetoothComesBack() {
        bed.startConnectionManager();
        ScmController controller = bed.createController();
        bed.connect(controller);
        bed.waitFor(() -> !controller.getConnectedDeviceList(ScmController.ServiceType.SPP.value()).isEmpty());

        bed.watch.detach();
        bed.waitFor(() -> controller.getConnectedDeviceList(ScmController.ServiceType.SPP.value()).isEmpty());
        bed.watch = Watch.attach(bed.app, CMTestBed.ADDRESS, CMTestBed.NAME);
        bluetoothTurnsOn();
        bed.waitFor(() -> !controller.getConnectedDeviceList(ScmController.ServiceType.SPP.value()).isEmpty());
    }
}
