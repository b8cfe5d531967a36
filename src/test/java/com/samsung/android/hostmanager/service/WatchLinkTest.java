package com.samsung.android.hostmanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.samsung.android.hostmanager.connection.HMSAPSASocket;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The JSON link to the watch: the accessory stand-in plays the watch, connects to the host
 * manager's profile and talks to HMSAPProviderService over channel 103.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:FF";
    private final Application app = RuntimeEnvironment.getApplication();
    private Watch watch;
    private Watch.Link link;

    @Before
    public void connect() {
        // The model name an earlier pairing left, which the device factory falls back to.
        app.getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE).edit().putString("MODEL_NAME", "Gear Fit2").commit();
        watch = Watch.attach(app, ADDRESS, "Gear Fit2");
        link = watch.connect("/hostmanager");
        ShadowLooper.idleMainLooper();
    }

    @After
    public void detach() {
        watch.detach();
    }

    /** What the watch sends: a 2-byte header (all zero for a single chunk) and the JSON. */
    private static byte[] chunk(byte[] header, byte[] json) {
        byte[] data = new byte[header.length + json.length];
        System.arraycopy(header, 0, data, 0, header.length);
        System.arraycopy(json, 0, data, header.length, json.length);
        return data;
    }

    /**
     * The next JSON with that id the phone sent, waiting for the sender's thread; what the phone
     * sends on its own on connecting (the watch info request) is passed over.
     */
    private String readJson(JSONUtil.HMMessage message) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            byte[] data = link.read(103);
            if (data == null) {
                Thread.sleep(50);
            } else {
                String json = new String(data, 2, data.length - 2, StandardCharsets.UTF_8);
                if (message.getMsgId().equals(JSONUtil.getMsgId(json))) {
                    return json;
                }
            }
        }
        return null;
    }

    @Test
    public void readyForRestoreMarksTheWatchConnected() throws Exception {
        assertTrue(link.isConnected());
        String json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES, ADDRESS).toString();
        link.send(103, chunk(new byte[2], json.getBytes(StandardCharsets.UTF_8)));
        ShadowLooper.idleMainLooper();
        assertTrue(Shadows.shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                "com.samsung.android.hostmanager.CONNECTION_STATUS_CHANGED".equals(i.getAction())
                        && i.getIntExtra("connectStatus", 0) == 2
                        && ADDRESS.equals(i.getStringExtra("deviceAddress"))));
    }

    @Test
    public void aFragmentedMessageIsJoinedAndAnswered() throws Exception {
        byte[] json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_ACCOUNT_INFO_REQ, ADDRESS).toString()
                .getBytes(StandardCharsets.UTF_8);
        int half = json.length / 2;
        byte[] first = java.util.Arrays.copyOfRange(json, 0, half);
        byte[] last = java.util.Arrays.copyOfRange(json, half, json.length);
        link.send(103, chunk(new HMSAPSASocket.FragmentHeader(true, false, 1).generateFragmentHeader(), first));
        link.send(103, chunk(new HMSAPSASocket.FragmentHeader(true, true, 2).generateFragmentHeader(), last));
        assertNotNull(readJson(JSONUtil.HMMessage.MGR_ACCOUNT_INFO_RES));
    }

    @Test
    public void theWatchReadsWhatJSONSenderSends() throws Exception {
        String json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SYSTEMTIME_RES, ADDRESS, 1L, 2L, 3L).toString();
        JSONSender.getInstance().sendNotSecureMessage(json);
        assertEquals(json, readJson(JSONUtil.HMMessage.MGR_SYSTEMTIME_RES));
    }

    @Test
    public void aMessageLongerThanOneBufferGoesInFragmentsTheWatchJoins() throws Exception {
        char[] pad = new char[70000];
        Arrays.fill(pad, 'x');
        String json = new JSONObject().put("msgId", JSONUtil.HMMessage.MGR_SYSTEMTIME_RES.getMsgId())
                .put("pad", new String(pad)).toString();
        JSONSender.getInstance().sendNotSecureMessage(json);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        List<Integer> indexes = new ArrayList<>();
        HMSAPSASocket.FragmentHeader header = new HMSAPSASocket.FragmentHeader();
        for (int i = 0; i < 100 && !(header.isFragment && header.isLast); i++) {
            ShadowLooper.idleMainLooper();
            byte[] data = link.read(103);
            if (data == null) {
                Thread.sleep(50);
            } else if ((data[0] & 1) != 0) {
                // The request the phone sends on connecting is one chunk; the long message comes in pieces.
                header.parseFragmentHeader(data);
                indexes.add(header.index);
                joined.write(data, 2, data.length - 2);
            }
        }
        assertEquals(Arrays.asList(1, 2), indexes);
        assertEquals(json, joined.toString(StandardCharsets.UTF_8.name()));
    }

    @Test
    public void aWatchThatNeverGetsReadyStopsCountingAsConnectingAfter180s() {
        HMSAPSASocket socket = SAPHolder.getSocketByDeviceId(ADDRESS);
        assertTrue(socket.isConnecting);
        ShadowLooper.idleMainLooper(179, TimeUnit.SECONDS);
        assertTrue(socket.isConnecting);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(socket.isConnecting);
        assertFalse(socket.isConnected);
    }
}
