package com.samsung.accessory.goproviders.safindmyphone;

import android.app.Activity;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.samsung.android.sdk.cover.ScoverManager;
import com.samsung.android.sdk.cover.ScoverState;

import java.io.IOException;

/**
 * The find-my-phone ringing screen: it rings the phone's ringtone over the lock screen until the
 * handle of its slider is dragged out to the target circle. A closed S View cover gets the alert
 * slider sized for the cover window.
 */
public class SAFindMyPhoneProviderActivity extends Activity {
    private static final String TAG = "SAFindMyPhoneProviderActivity";
    private static final int SVIEW_COVER = 3;

    private MediaPlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowWhenLocked(true);
        setTurnScreenOn(true);

        ScoverState coverState = new ScoverManager(this).getCoverState();
        if (coverState != null && !coverState.getSwitchState()) {
            AlertSlidingTab tab = new AlertSlidingTab(this, SVIEW_COVER);
            tab.setOnTriggerListener(new AlertSlidingTab.OnTriggerListener() {
                @Override
                public void onTrigger(View v, int whichHandle) {
                    stopRinging();
                }

                @Override
                public void onGrabbedStateChange(View v, int grabbedState) {
                }
            });
            setContentView(tab);
        } else {
            SAFindMyPhoneSlidingTab tab = new SAFindMyPhoneSlidingTab(this);
            tab.setOnTriggerListener(new SAFindMyPhoneSlidingTab.OnTriggerListener() {
                @Override
                public void onTrigger(View v, int whichHandle) {
                    stopRinging();
                }

                @Override
                public void onGrabbedStateChange(View v, int grabbedState) {
                }
            });
            setContentView(tab);
        }
        startRinging();
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    private void startRinging() {
        mPlayer = new MediaPlayer();
        mPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
        try {
            mPlayer.setDataSource(this, Settings.System.DEFAULT_RINGTONE_URI);
            mPlayer.setLooping(true);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException | IllegalStateException e) {
            Log.e(TAG, "cannot ring", e);
        }
    }

    private void stopRinging() {
        Log.d(TAG, "stopRinging");
        releasePlayer();
        finish();
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
