package com.samsung.android.hostmanager;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.service.HostManager;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Plays a paired watch through the accessory stand-in: it connects to the host manager's profile,
 * tells the phone its status as a watch does on connecting, sends JSON messages and reads the
 * phone's. Also builds the host manager service and hands out its binders, as Android would.
 */
public class PairedWatch {
    public static final String ADDRESS = "AA:BB:CC:DD:EE:FF";
    public static final String MODEL = "SM-R360";
    private final Watch watch;
    private final Watch.Link link;

    public PairedWatch(Context context) {
        // The model name an earlier pairing left, which the device factory falls back to.
        context.getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE).edit().putString("MODEL_NAME", "Gear Fit2").commit();
        watch = Watch.attach(context, ADDRESS, "Gear Fit2");
        link = watch.connect("/hostmanager");
        String status = "<DeviceStatus><deviceID>" + ADDRESS + "</deviceID><modelNumber>" + MODEL
                + "</modelNumber><notification><item name=\"DeviceBTNotificationSize\">512</item></notification>"
                + "</DeviceStatus>";
        send(JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_STATUS_RES, ADDRESS, status, "connect").toString());
    }

    public static IBinder bind(Context context, String action) {
        HostManager service = Robolectric.buildService(HostManager.class, new Intent(action)).create().get();
        return service.onBind(new Intent(action).setPackage(context.getPackageName()));
    }

    /** One JSON message, in a single chunk (its 2-byte header all zero). */
    public void send(String json) {
        byte[] text = json.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[text.length + 2];
        System.arraycopy(text, 0, data, 2, text.length);
        link.send(103, data);
        ShadowLooper.idleMainLooper();
    }

    /** The next message with that id the phone sends, skipping others; null after 10 s. */
    public JSONObject await(String msgId) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            byte[] data = link.read(103);
            if (data == null) {
                Thread.sleep(50);
            } else {
                String json = new String(data, 2, data.length - 2, StandardCharsets.UTF_8);
                if (msgId.equals(JSONUtil.getMsgId(json))) {
                    return new JSONObject(json);
                }
            }
        }
        return null;
    }

    public void detach() {
        watch.detach();
    }

    /** Lets the main looper run while the work goes on in other threads; false after 20 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
