package com.samsung.accessory.goproviders.samusic;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;

import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.Watch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Control of the phone's player from the watch: the accessory stand-in connects to the music
 * agent's profile, and the player is a media session of the test, found as Android finds the
 * active sessions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MusicControlTest.PlayerControls.class)
public class MusicControlTest {
    /** What the player's session is asked to do; Robolectric's sessions take no commands. */
    static final List<String> commands = new ArrayList<>();

    @Implements(MediaController.TransportControls.class)
    public static class PlayerControls {
        @Implementation
        protected void play() {
            commands.add("play");
        }

        @Implementation
        protected void pause() {
            commands.add("pause");
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private MediaSession player;
    private Watch watch;

    @Before
    public void setUp() {
        commands.clear();
        Shadows.shadowOf(app.getSystemService(NotificationManager.class)).setNotificationListenerAccessGranted(
                new ComponentName(app, "com.samsung.accessory.goproviders.sanotificationservice.eventhandler.NotificationListener"), true);
        player = new MediaSession(app, "player");
        MediaController controller = player.getController();
        Shadows.shadowOf(controller).setPlaybackState(
                new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1).build());
        Shadows.shadowOf(app.getSystemService(MediaSessionManager.class)).addController(controller);
        watch = Watch.attach(app, "AA:BB:CC:DD:EE:FF", "Gear Fit2");
    }

    @After
    public void tearDown() {
        watch.detach();
        player.release();
        SAAgentV2.requestAgent(app, SAMusicProviderImpl.class.getName(), new SAAgentV2.RequestAgentCallback() {
            @Override
            public void onAgentAvailable(SAAgentV2 agent) {
                agent.releaseAgent();
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    @Test
    public void playPauseFromTheWatchReachesThePlayer() {
        Watch.Link link = watch.connect("/music");
        ShadowLooper.idleMainLooper();
        link.send(100, "{\"msgId\":\"smedia-control-req\",\"command\":\"playpause\"}".getBytes());
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("pause"), commands);
    }

    @Test
    public void muteFromTheWatchSilencesTheMusicAndUnmuteRestoresItsLevel() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        Watch.Link link = watch.connect("/music");
        ShadowLooper.idleMainLooper();

        link.send(100, "{\"msgId\":\"smedia-volume-req\",\"mute\":\"on\",\"volume\":\"\"}".getBytes());
        ShadowLooper.idleMainLooper();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        link.send(100, "{\"msgId\":\"smedia-volume-req\",\"mute\":\"off\",\"volume\":\"\"}".getBytes());
        ShadowLooper.idleMainLooper();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
