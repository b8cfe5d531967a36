package com.samsung.android.gearfit2plugin.activity.findwearable;

import static com.samsung.android.hostmanager.PairedWatch.ADDRESS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Switch;

import com.samsung.android.gearfit2plugin.PluginTestBed;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.PluginScreens;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil.HMMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * Find my watch on the connected watch: ringing it and stopping, its remote controls and lock.
 */
@RunWith(RobolectricTestRunner.class)
public class FindMyWatchScreensTest {
    private final PluginScreens screens = new PluginScreens();

    @After
    public void close() {
        screens.close();
    }

    @Test
    public void startRingsTheWatchAndStopSendsTheStop() throws Exception {
        HMFindMyWearableActivity screen = screens.open(HMFindMyWearableActivity.class);
        screen.getActivity().findViewById(R.id.newStartButton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        JSONObject ring = screens.watch.await(HMMessage.MGR_FIND_MY_WATCH_START_ALERT_REQ.getMsgId());
        assertEquals("180", ring.getString("alertTime"));
        assertEquals(View.VISIBLE, screen.getActivity().findViewById(R.id.rl_stop).getVisibility());

        screen.getActivity().findViewById(R.id.newStopButton).performClick();
        assertNotNull(screens.watch.await(HMMessage.MGR_FIND_MY_WATCH_STOP_ALERT_REQ.getMsgId()));
        assertEquals(View.VISIBLE, screen.getActivity().findViewById(R.id.rl_start).getVisibility());
    }

    @Test
    public void leavingFindMyWatchForTheHomeScreenStopsTheRinging() throws Exception {
        HMFindMyWearableActivity screen = screens.open(HMFindMyWearableActivity.class);
        screen.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
        assertNotNull(screens.watch.await(HMMessage.MGR_FIND_MY_WATCH_STOP_ALERT_REQ.getMsgId()));
    }

    @Test
    public void theRemoteControlsOfferNoLocatingAfterItsEndDate() {
        HMRemoteContolActivity screen = screens.open(HMRemoteContolActivity.class);
        // Locating the watch from the phone ended on the date the screen holds (15 March 2021).
        assertEquals(View.GONE, screen.getActivity().findViewById(R.id.remote_control_locate_gear).getVisibility());
    }

    @Test
    public void lockingAsksTheWatchAndItsAnswerLocksTheScreenSwitch() throws Exception {
        HMLockGearFromFMG screen = screens.open(HMLockGearFromFMG.class);
        screen.getActivity().findViewById(R.id.lock_on_off_layout).performClick();
        JSONObject request = screens.watch.await(HMMessage.MGR_LOCK_DEVICE_REQ.getMsgId());
        assertEquals("lock", request.getString("type"));

        screens.watch.send(JSONUtil.toJSON(HMMessage.MGR_LOCK_DEVICE_RES, ADDRESS, "success").toString());
        PluginTestBed.idle();
        assertEquals(screen.getString(R.string.gear_locked_text1), ShadowToast.getTextOfLatestToast());
        assertTrue(((Switch) screen.getActivity().findViewById(R.id.lock_on_off_switch)).isChecked());
    }

    @Test
    public void aResetAfterOneTheWatchLeftUnansweredResetsTheWatch() throws Exception {
        HMResetGearFromFMG screen = screens.open(HMResetGearFromFMG.class);
        View reset = ReflectionHelpers.getField(screen.getActivity().findViewById(R.id.layout_bottom_button), "mNextTouchLayout");
        for (int attempt = 1; attempt <= 2; attempt++) {
            if (attempt == 2) {
                // The first request got no answer, and its time ran out.
                ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
            }
            reset.performClick();
            // The account sign-in page, which ends signed in.
            Intent signIn = shadowOf(screen.getActivity()).getNextStartedActivity();
            shadowOf(screen.getActivity()).receiveResult(signIn, Activity.RESULT_OK, null);
            assertNotNull(screens.watch.await(HMMessage.MGR_HANDLE_FACTORY_RESET_REQ.getMsgId()));
        }
        screens.watch.send(JSONUtil.toJSON(HMMessage.MGR_RESET_DEVICE_RES, ADDRESS, "success").toString());
        PluginTestBed.idle();
        assertEquals(screen.getString(R.string.gear_reset_done_popup_content), ShadowToast.getTextOfLatestToast());
    }
}
