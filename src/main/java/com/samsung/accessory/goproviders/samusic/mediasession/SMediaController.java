package com.samsung.accessory.goproviders.samusic.mediasession;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.samsung.accessory.goproviders.samusic.message.SAPMessageSocket;
import com.samsung.accessory.goproviders.samusic.util.SAMusicAudioManager;
import com.samsung.accessory.goproviders.samusic.util.SAMusicImageHelper;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Remote control of the phone's media players from the watch. The watch's requests (JSON with a
 * msgId, on the music agent's socket):
 * "smedia-control-req" {command: play, pause, playpause, next, prev} runs on the active player;
 * "smedia-volume-req" {mute: on/off, volume: up/down} and "smedia-soundpath-req" {soundpath};
 * "smedia-repeatshuffle-req" {repeat, shuffle} and "smedia-queue-req" {id};
 * "smedia-mediachanged-req" {mediachanged, expire} asks to be told of changes for a while;
 * "smedia-playbackstate-req" {isplaying, albumart, option} asks for the state now.
 * The phone answers with "smedia-playbackstate-ind": the active player, its state and metadata,
 * repeat and shuffle, volume and sound path.
 */
public class SMediaController implements SAPMessageSocket.SASocketListener,
        SAMediaSessionHelper.SAMediaSessionsChangedListener {
    private static final String TAG = "smedia";
    /** The socket's send conditions. */
    private static final int ON_COMMON = 0;
    private static final int PLAYBACKSTATE_ONCE = 3;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SAMediaSessionHelper mSessionHelper;
    private SAMusicAudioManager mAudioManager;
    private SAPMessageSocket mSocket;
    private MediaController mActiveController;

    private final MediaController.Callback mControllerCallback = new MediaController.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            sendPlaybackState(ON_COMMON);
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            sendPlaybackState(ON_COMMON);
        }
    };

    public SMediaController(Context context) {
        mContext = context.getApplicationContext();
    }

    public void start() {
        mSessionHelper = new SAMediaSessionHelper(mContext, mHandler);
        mSessionHelper.addActiveSessionsChangedListener(this, mControllerCallback);
        mAudioManager = new SAMusicAudioManager(mContext);
        mAudioManager.start();
        mSessionHelper.handleMediaSessionInitialization();
    }

    public void stop() {
        if (mSocket != null) {
            mSocket.closeAllowedHandler();
            mSocket = null;
        }
        mSessionHelper.closeHelper();
        mAudioManager.close();
    }

    /**
     * A watch connected: its requests come through this socket from now on.
     */
    public void onDeviceConnectionStateChanged(SAPeerAgent peerAgent, SASocket socket) {
        mSocket = (SAPMessageSocket) socket;
        mSocket.setSASocketListener(mContext, mHandler, this, peerAgent);
        mSessionHelper.handleMediaSessionInitialization();
    }

    @Override
    public void onReceiveSAPMessage(String peerId, byte[] data) {
        try {
            handleMessage(new JSONObject(new String(data)));
        } catch (JSONException e) {
            Log.e(TAG, "onReceiveSAPMessage(" + peerId + "): " + e);
        }
    }

    private void handleMessage(JSONObject message) {
        String msgId = message.optString("msgId");
        Log.i(TAG, "handleMessage(" + msgId + ")");
        mSessionHelper.handleMediaSessionInitialization();
        switch (msgId) {
            case "smedia-control-req":
                control(message.optString("command"));
                break;
            case "smedia-volume-req":
                mAudioManager.setMuteAndVolume(message.optString("mute"), message.optString("volume"));
                sendPlaybackState(ON_COMMON);
                break;
            case "smedia-soundpath-req":
                mAudioManager.setSoundPath(message.optString("soundpath"));
                sendPlaybackState(ON_COMMON);
                break;
            case "smedia-repeatshuffle-req":
                mSessionHelper.setRepeatAndShuffle(message.optString("repeat"), message.optString("shuffle"));
                break;
            case "smedia-queue-req":
                mSessionHelper.skipToSelectedQueueItem(message.optString("id"));
                break;
            case "smedia-mediachanged-req":
                mSocket.setMediaChangedRequestMessage(message.optBoolean("mediachanged"), message.optInt("expire"));
                break;
            case "smedia-playbackstate-req":
                mSocket.setPlaybackStateRequestMessage(message.optBoolean("isplaying"), message.optString("albumart"),
                        message.optInt("option"));
                break;
            default:
                Log.i(TAG, "handleMessage(): unknown " + msgId);
                break;
        }
    }

    private void control(String command) {
        if (mActiveController == null) {
            Log.i(TAG, "control(" + command + "): no active player");
            return;
        }
        MediaController.TransportControls controls = mActiveController.getTransportControls();
        boolean playing = mSessionHelper.getActivePlaybackState().getState() == PlaybackState.STATE_PLAYING;
        switch (command) {
            case "play":
                controls.play();
                break;
            case "pause":
                controls.pause();
                break;
            case "playpause":
                if (playing) {
                    controls.pause();
                } else {
                    controls.play();
                }
                break;
            case "next":
                controls.skipToNext();
                break;
            case "prev":
                controls.skipToPrevious();
                break;
            default:
                Log.i(TAG, "control(): unknown " + command);
                break;
        }
    }

    private void sendPlaybackState(int condition) {
        if (mSocket == null) {
            return;
        }
        MediaMetadata metadata = mSessionHelper.getActiveMediaMetadata();
        Bitmap albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
        try {
            JSONObject message = new JSONObject()
                    .put("msgId", "smedia-playbackstate-ind")
                    .put("package", mActiveController == null ? "" : mActiveController.getPackageName())
                    .put("isplaying", mSessionHelper.getActivePlaybackState().getState() == PlaybackState.STATE_PLAYING)
                    .put("title", metadata.getString(MediaMetadata.METADATA_KEY_TITLE))
                    .put("artist", metadata.getString(MediaMetadata.METADATA_KEY_ARTIST))
                    .put("album", metadata.getString(MediaMetadata.METADATA_KEY_ALBUM))
                    .put("albumart", SAMusicImageHelper.getAlbumArtString(albumArt))
                    .put("repeat", mSessionHelper.getRepeatMode(null))
                    .put("shuffle", mSessionHelper.getShuffleMode(null))
                    .put("volume", mAudioManager.getStreamVolume())
                    .put("maxvolume", mAudioManager.getStreamMaxVolume())
                    .put("mute", mAudioManager.isStreamMuted())
                    .put("soundpath", mAudioManager.getSoundPath());
            mSocket.sendMessageData(message.toString(), condition);
        } catch (JSONException e) {
            Log.e(TAG, "sendPlaybackState(): " + e);
        }
    }

    @Override
    public void onPlaybackStateRequested(String peerId) {
        sendPlaybackState(PLAYBACKSTATE_ONCE);
    }

    @Override
    public void onAllowedOnMediaChanged(String peerId) {
        sendPlaybackState(ON_COMMON);
    }

    @Override
    public void onConnectionLost(String peerId) {
        if (mSocket != null) {
            mSocket.closeAllowedHandler();
            mSocket = null;
        }
    }

    @Override
    public void onSetMediaSessionCallbacks(MediaController mediaController, List<MediaController> mediaControllers) {
        mActiveController = mediaController;
        sendPlaybackState(ON_COMMON);
    }

    @Override
    public void onActiveSessionsChanged(MediaController mediaController, List<MediaController> mediaControllers) {
        mActiveController = mediaController;
    }

    @Override
    public void onActiveMediaControllerChanged(MediaController mediaController, boolean newActive) {
        mActiveController = mediaController;
        if (newActive) {
            sendPlaybackState(ON_COMMON);
        }
    }
}
