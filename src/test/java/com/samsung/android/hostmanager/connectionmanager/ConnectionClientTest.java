package com.samsung.android.hostmanager.connectionmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.samsung.android.hostmanager.connectionmanager.iface.ScmController;
import com.samsung.android.hostmanager.connectionmanager.iface.ScmWearableDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The host side's connection client: the controller ScmConnector makes binds the connection
 * manager, which connects a paired watch present on the accessory stand-in and names it among
 * the connected watches.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionClientTest {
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

    @Test
    public void aPairedWatchGetsConnectedAndIsListed() {
        ScmController controller = bed.createController();
        bed.connect(controller);
        bed.waitFor(() -> !controller.getConnectedDeviceList(ScmController.ServiceType.SPP.value()).isEmpty());
        ArrayList<ScmWearableDevice> connected = controller.getConnectedDeviceList(ScmController.ServiceType.SPP.value());
        assertEquals(CMTestBed.ADDRESS, connected.get(0).getBTAddress());
        assertTrue(controller.getBondedDeviceList().stream().anyMatch(d -> CMTestBed.ADDRESS.equals(d.getBTAddress())));
    }
}
