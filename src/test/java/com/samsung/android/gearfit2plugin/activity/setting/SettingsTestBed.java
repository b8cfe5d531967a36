package com.samsung.android.gearfit2plugin.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.samsung.android.gearfit2plugin.PluginTestBed;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.HMRootActivity;
import com.samsung.android.gearfit2plugin.activity.HMSecondFragmentActivity;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil.HMMessage;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the settings screens' tests share: the watch the accessory stand-in plays, connected to the
 * host manager's JSON profile; the main screen opened for it; and the second-level screens opened
 * as Android opens what a screen starts.
 */
public class SettingsTestBed {
    public static final String ADDRESS = PluginTestBed.ADDRESS;
    public final PluginTestBed bed;
    public final Watch watch;
    public final Watch.Link link;

    public SettingsTestBed() {
        // Each test is a new start of the app's processes: no watch managers, and so no app lists,
        // of an earlier test.
        ((Map<?, ?>) ReflectionHelpers.getField(WearableDeviceFactory.getInstance(), "mDeviceManagerList")).clear();
        // The model an earlier pairing left, which the host's device factory falls back to.
        RuntimeEnvironment.getApplication().getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE).edit()
                .putString("MODEL_NAME", "Gear Fit2").commit();
        bed = new PluginTestBed();
        watch = Watch.attach(bed.app, ADDRESS, "Gear Fit2");
        link = watch.connect("/hostmanager");
        PluginTestBed.idle();
        String status = "<DeviceStatus><deviceID>" + ADDRESS + "</deviceID><modelNumber>SM-R365</modelNumber>"
                + "<deviceFeature><item name=\"scs\">false</item></deviceFeature></DeviceStatus>";
        send(JSONUtil.toJSON(HMMessage.MGR_WEARABLE_STATUS_RES, ADDRESS, status, "connect"));
    }

    public void close() {
        bed.close();
        watch.detach();
    }

    /** The main screen, with the extras a launcher receiver adds; its settings tab selected. */
    public HMRootActivity openMain(Intent extras) {
        HMRootActivity main = bed.open(HMRootActivity.class, extras.putExtra("deviceid", ADDRESS)).get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        PluginTestBed.idle();
        return main;
    }

    public HMRootActivity openMain() {
        return openMain(new Intent());
    }

    /** The second-level screen last started for that fragment class, opened; its fragment. */
    public <T extends Fragment> T follow(Class<T> screen) {
        for (Intent intent = shadowOf(bed.app).getNextStartedActivity(); intent != null;
                intent = shadowOf(bed.app).getNextStartedActivity()) {
            if (screen.getName().equals(intent.getStringExtra("class"))) {
                assertEquals(HMSecondFragmentActivity.class.getName(), intent.getComponent().getClassName());
                HMSecondFragmentActivity second = bed.open(HMSecondFragmentActivity.class, intent).get();
                return screen.cast(second.getSupportFragmentManager().findFragmentById(R.id.general_layout));
            }
        }
        fail(screen.getSimpleName() + " was not started");
        return null;
    }

    /** What the watch sends: a 2-byte header (all zero for a single chunk) and the JSON. */
    public void send(JSONObject json) {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[body.length + 2];
        System.arraycopy(body, 0, data, 2, body.length);
        link.send(103, data);
        PluginTestBed.idle();
    }

    /**
     * Waits, up to five seconds, for the watch's answer to reach the screen. The clock moves on in
     * steps, so that frames drawn only as it moves (and what waits for them) come too.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The next message of that kind with that value the phone sent the watch: a screen may have sent
     * the setting as it was when it opened.
     */
    public JSONObject await(HMMessage message, String key, String value) throws Exception {
        JSONObject sent = await(message);
        while (!value.equals(JSONUtil.fromJSON(message, sent, key))) {
            sent = await(message);
        }
        return sent;
    }

    /** The next message of that kind the phone sent the watch, waiting for the sender's thread. */
    public JSONObject await(HMMessage message) throws Exception {
        for (int i = 0; i < 100; i++) {
            PluginTestBed.idle();
            for (byte[] data = link.read(103); data != null; data = link.read(103)) {
                JSONObject json = new JSONObject(new String(data, 2, data.length - 2, StandardCharsets.UTF_8));
                if (message.getMsgId().equals(json.optString("msgId"))) {
                    return json;
                }
            }
            Thread.sleep(50);
        }
        fail("the phone sent the watch no " + message.getMsgId());
        return null;
    }
}
