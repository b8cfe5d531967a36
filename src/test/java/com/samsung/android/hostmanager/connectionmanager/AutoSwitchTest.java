package com.samsung.android.hostmanager.connectionmanager;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothServerSocket;

import com.samsung.android.hostmanager.connectionmanager.iface.ScmController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Switching a watch between phones: with auto switch on, the connection manager listens on
 * its auto-switch Bluetooth service; a watch that connects there is handed to the host manager as
 * an auto-switch request. With auto switch off it listens no more.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoSwitchTest {
    private final CMTestBed bed = new CMTestBed();

    @Before
    public void setUp() {
        bed.freshProcess();
        bed.pairAndAttachWatch();
        bed.startConnectionManager();
    }

    @After
    public void tearDown() {
        bed.tearDown();
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The server socket the auto-switch listener waits on, as the Bluetooth stack holds it. */
    private BluetoothServerSocket listeningSocket() throws ReflectiveOperationException {
        Object thread = field(field(ConnectionManager.getInstance().getServiceController(), "mAutoSwitchManager"),
                "mSecureAcceptThread");
        return thread == null ? null : (BluetoothServerSocket) field(thread, "mmServerSocket");
    }

    @Test
    public void aWatchAskingToSwitchIsHandedToTheHostManagerUntilSwitchingIsOff() throws Exception {
        ScmController controller = bed.createController();
        controller.setAutoSwitchOffOn(true);
        bed.waitFor(() -> {
            try {
                return listeningSocket() != null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        shadowOf(listeningSocket()).deviceConnected(bed.device);
        bed.waitFor(() -> shadowOf(bed.app).getBroadcastIntents().stream().anyMatch(intent ->
                "com.samsung.android.hostmanager.ACTION_AUTO_SWITCH_REQUEST".equals(intent.getAction())
                        && CMTestBed.ADDRESS.equals(intent.getStringExtra("device_address"))));

        controller.setAutoSwitchOffOn(false);
        bed.waitFor(() -> {
            try {
                return listeningSocket() == null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }
}
