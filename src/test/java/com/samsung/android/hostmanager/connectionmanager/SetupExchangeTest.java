package com.samsung.android.hostmanager.connectionmanager;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.samsung.android.hostmanager.connectionmanager.iface.ScmController;
import com.samsung.android.sdk.accessory.Watch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/**
 * The connection-setup exchange: once the watch's link is up, the connection manager's agent
 * asks the watch for its features and keeps what it answers, the Wi-Fi Direct address included; a
 * watch that gives no readable answer within 4 s is let go.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupExchangeTest {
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

    /** One setup record as the watch sends it: length, type, text. */
    private static byte[] records(int type, String... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String value : values) {
            byte[] text = value.getBytes(UTF_8);
            out.write(text.length + 2);
            out.write(type);
            out.write(text, 0, text.length);
        }
        return out.toByteArray();
    }

    @Test
    public void theWatchFeaturesAreAskedForAndKept() {
        bed.connect(bed.createController());
        Watch.Link[] link = new Watch.Link[1];
        bed.waitFor(() -> (link[0] = bed.watch.link("/hostmanager/connection")) != null && link[0].isConnected());
        byte[][] request = new byte[1][];
        bed.waitFor(() -> (request[0] = link[0].read(DataExchanger.CHANNEL_ID)) != null);
        assertTrue(new String(request[0], UTF_8).contains("PROFILE_VERSION#"));

        link[0].send(DataExchanger.CHANNEL_ID, records(1, "WIFIP2P_MAC#02:11:22:33:44:55", "AUTO_LOCK_SERVICE#TRUE"));
        WearableState state = WearableState.getInstance(bed.app);
        bed.waitFor(() -> state.isFeatureExchangeItemValid(CMTestBed.ADDRESS));
        assertEquals("02:11:22:33:44:55", state.getWifiP2pMacAddress(CMTestBed.ADDRESS));
        assertTrue(state.getAutoLockService(CMTestBed.ADDRESS));
    }

    @Test
    public void aWatchThatSendsNoReadableFeaturesIsLetGoAfter4s() {
        ScmController controller = bed.createController();
        bed.connect(controller);
        Watch.Link[] link = new Watch.Link[1];
        bed.waitFor(() -> (link[0] = bed.watch.link("/hostmanager/connection")) != null && link[0].isConnected());
        bed.waitFor(() -> link[0].read(DataExchanger.CHANNEL_ID) != null);
        assertFalse(controller.getConnectedDeviceList(ScmController.ServiceType.SPP.value()).isEmpty());

        // A record cut short: it claims more bytes than came.
        byte[] cut = records(1, "WIFIP2P_MAC#02:11:22:33:44:55");
        link[0].send(DataExchanger.CHANNEL_ID, java.util.Arrays.copyOf(cut, cut.length - 5));
        bed.waitFor(() -> controller.getConnectedDeviceList(ScmController.ServiceType.SPP.value()).isEmpty());
        assertFalse(WearableState.getInstance(bed.app).isFeatureExchangeItemValid(CMTestBed.ADDRESS));
    }
}
