/*
 * Controls the music stream for the companion app. It reads and changes volume, mutes with a later
 * restore, and routes audio between A2DP and the speaker. The constructor gets the AudioManager
 * and starts a background request for the A2DP profile proxy. The proxy arrives later through
 * mBluetoothHeadsetServiceListener, so Bluetooth checks report "not connected" until then. start()
 * opens the preferences holding the saved pre-mute volume under "Volume". Before start(),
 * getVolume returns -1 and setVolume does nothing. close() drops the AudioManager reference and
 * releases the proxy.
 */
package com.samsung.accessory.goproviders.samusic.util;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libfactory.audio.AudioManagerFactory;

import java.util.List;

public class SAMusicAudioManager {
    private static final String TAG = SAMusicAudioManager.class.getSimpleName();
    private AudioManager mAudioManager;
    private Context mContext;
    private SharedPreferences mSharedPreferences;
    /**
     * Set and cleared only by the service listener callbacks; null until the platform connects the
     * A2DP proxy.
     */
    private BluetoothA2dp mBluetoothA2dp;
    private final BluetoothProfile.ServiceListener mBluetoothHeadsetServiceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            Log.i(TAG, "onServiceConnected(BT)");
            mBluetoothA2dp = (BluetoothA2dp) proxy;
        }

        @Override
        public void onServiceDisconnected(int profile) {
            Log.i(TAG, "onServiceDisconnected(BT)");
            mBluetoothA2dp = null;
        }
    };

    /**
     * Must follow construction before mute restore can remember anything; without it a mute-off
     * from volume 0 always falls back to level 1.
     */
    public void start() {
        mSharedPreferences = mContext.getSharedPreferences("SAMusicPreference", Context.MODE_PRIVATE);
        Log.i(TAG, "start(): Done.");
    }

    /**
     * After this, mAudioManager is null, so the volume and routing methods would throw if called.
     */
    public void close() {
        if (mAudioManager != null) {
            mAudioManager = null;
        }
        if (mBluetoothA2dp != null) {
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
        }
    }

    public SAMusicAudioManager(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        initBtA2DP(mContext);

        Log.i(TAG, "SAMusicAudioManager()");
    }

    public boolean isStreamMuted() {
        return mAudioManager.isStreamMute(AudioManager.STREAM_MUSIC);
    }

    public int getStreamVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getStreamMaxVolume() {
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getEarjackWarningVolumeMax() {
        return AudioManagerFactory.get().getEarProtectLimitIndex(mAudioManager);
    }

    /**
     * The set uses no flags, and the follow-up adjust by 0 with FLAG_SHOW_UI shows the volume
     * panel without changing the level again.
     */
    public void setAndAdjustStreamVolume(int volume) {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
    }

    public void adjustStreamVolume(int volume) {
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
    }

    public boolean isAudioEarjack() {
        boolean iswire = mAudioManager.isWiredHeadsetOn();
        boolean iswireless = mAudioManager.isBluetoothA2dpOn();

        Log.i(TAG, "isAudioEarjack(): wire = " + iswire + ", wireless = " + iswireless);

        return iswire || iswireless;
    }

    public boolean isBluetoothScoOn() {
        return mAudioManager.isBluetoothScoOn();
    }

    /**
     * Reports "a2dp" only when the proxy lists a connected device and A2DP routing is on; any
     * other state or exception yields "speaker".
     */
    public String getSoundPath() {
        try {
            if (isBtConnected() && mAudioManager.isBluetoothA2dpOn()) {
                return "a2dp";
            } else {
                return "speaker";
            }
        } catch (Exception e) {
            Log.e(TAG, "getSoundPath(): Error changing Bluetooth A2DP state", e);
        }
        return "speaker";
    }

    /**
     * Fails when no A2DP device is connected, when the path is not exactly "a2dp" or "speaker"
     * (case-sensitive), or on any exception, including a null path.
     */
    public boolean setSoundPath(String soundpath) {
        try {
            if (isBtConnected() == false) {
                Log.i(TAG, "setSoundPath(): bluetooth headset is not connected");
                return false;
            }

            boolean isA2DPOn;
            if (soundpath.equals("a2dp")) {
                isA2DPOn = true;
            } else if (soundpath.equals("speaker")) {
                isA2DPOn = false;
            } else {
                Log.i(TAG, "Invalid sound path");
                return false;
            }

            mAudioManager.setBluetoothA2dpOn(isA2DPOn);
        } catch (Exception e) {
            Log.e(TAG, "setSoundPath(): Error changing Bluetooth A2DP state", e);
            return false;
        }

        return true;
    }

    /**
     * Returns 0 whenever ear protection is off; otherwise the limit comes from the factory lookup.
     */
    public int getWarningVolumeMax(boolean isEarProtectOn) {
        if (isEarProtectOn) {
            return getEarjackWarningVolumeMax();
        } else {
            return 0;
        }
    }

    /**
     * Example: at volume 7, mute "on" stores 7 and sets 0; a later "off" at 0 reads 7, stores -1
     * and restores 7. If nothing is stored (-1), "off" sets and stores 1. "off" at a nonzero
     * volume just clears the stored value. The up/down checks use the volume read before the mute
     * step. Unrecognised words are ignored and the result is always true; null arguments throw.
     */
    public boolean setMuteAndVolume(String mute, String volumeChange) {
        int currentVolume = getStreamVolume();
        Log.i(TAG, "setMuteAndVolume(" + mute + ", " + volumeChange + "): current Volume is " + currentVolume);

        if (mute.compareToIgnoreCase("on") == 0) {
            if (currentVolume == 0) {
                Log.i(TAG, "setMuteAndVolume(): current volume is 0, ignore 'mute on'");
            } else {
                setVolume(currentVolume);
                setAndAdjustStreamVolume(0);
            }
        } else if (mute.compareToIgnoreCase("off") == 0) {
            if (currentVolume != 0) {
                Log.i(TAG, "setMuteAndVolume(): current volume is not 0, ignore 'mute off'");
                setVolume(-1);
            } else {
                int lastVolume = getVolume();
                if (lastVolume != -1) {
                    setVolume(-1);
                    setAndAdjustStreamVolume(lastVolume);
                } else {
                    setVolume(1);
                    setAndAdjustStreamVolume(1);
                }
            }
        }

        if (volumeChange.compareToIgnoreCase("up") == 0) {
            int maxVolume = getStreamMaxVolume();
            if (maxVolume > currentVolume) {
                adjustStreamVolume(AudioManager.ADJUST_RAISE);
            }
        } else if (volumeChange.compareToIgnoreCase("down") == 0) {
            if (currentVolume > 0) {
                adjustStreamVolume(AudioManager.ADJUST_LOWER);
            }
        }

        return true;
    }

    /**
     * -1 means either no saved volume or start() has not run yet.
     */
    public int getVolume() {
        if (mSharedPreferences != null) {
            return mSharedPreferences.getInt("Volume", -1);
        } else {
            return -1;
        }
    }

    public void setVolume(int volume) {
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putInt("Volume", volume)
                    .apply();
        }
    }

    /**
     * The thread only issues the proxy request; the proxy itself is delivered later through the
     * service listener. The request is skipped if a proxy is already held.
     */
    private void initBtA2DP(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothA2dp == null) {
                    BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, mBluetoothHeadsetServiceListener, BluetoothProfile.A2DP);
                    Log.i(TAG, "initBtA2DP(): Thread is made.");
                }
            }
        }, "THR:SAMusicAudioManager").start();
    }

    /**
     * Stays false until the proxy callback has run, even when a headset is connected.
     */
    private boolean isBtConnected() {
        boolean connected = false;

        if (mBluetoothA2dp != null) {
            List<BluetoothDevice> btList = mBluetoothA2dp.getConnectedDevices();
            if (btList != null && !btList.isEmpty()) {
                connected = true;
            }
        }

        Log.i(TAG, "isBtConnected(): " + connected);

        return connected;
    }
}
