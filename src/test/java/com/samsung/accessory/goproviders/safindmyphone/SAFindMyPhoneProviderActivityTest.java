package com.samsung.accessory.goproviders.safindmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The ringing screen rings until its handle is dragged out to the target circle. */
@RunWith(RobolectricTestRunner.class)
public class SAFindMyPhoneProviderActivityTest {
    private SAFindMyPhoneProviderActivity mActivity;
    private MediaPlayer mPlayer;
    private View mTab;
    private float mX;
    private float mY;

    private static View find(View view, String simpleName) {
        if (view.getClass().getSimpleName().equals(simpleName)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), simpleName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        mTab.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, mY, 0));
    }

    /** Opens the screen and finds the centre of the slider's handle, in the slider's coordinates. */
    @Before
    public void ring() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        mActivity = Robolectric.buildActivity(SAFindMyPhoneProviderActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        mPlayer = players.get(0);
        mTab = ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);
        View handle = find(mTab, "TabCircle");
        int[] tabAt = new int[2];
        int[] handleAt = new int[2];
        mTab.getLocationOnScreen(tabAt);
        handle.getLocationOnScreen(handleAt);
        mX = handleAt[0] - tabAt[0] + handle.getWidth() / 2f;
        mY = handleAt[1] - tabAt[1] + handle.getHeight() / 2f;
    }

    @Test
    public void draggingTheHandleStopsTheRinging() {
        assertTrue(mPlayer.isPlaying());

        touch(MotionEvent.ACTION_DOWN, mX);
        touch(MotionEvent.ACTION_MOVE, mX + mTab.getWidth());

        assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(mPlayer).getState());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void lettingGoShortOfTheTargetKeepsRinging() {
        touch(MotionEvent.ACTION_DOWN, mX);
        touch(MotionEvent.ACTION_MOVE, mX + 1);
        touch(MotionEvent.ACTION_UP, mX + 1);

        assertTrue(mPlayer.isPlaying());
        assertFalse(mActivity.isFinishing());
    }
}
