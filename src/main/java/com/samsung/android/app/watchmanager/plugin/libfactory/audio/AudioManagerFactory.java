package com.samsung.android.app.watchmanager.plugin.libfactory.audio;

import android.media.AudioManager;

/**
 * The music volume above which the ear-protection warning shows. Plain Android warns through its
 * own volume panel, so the full range is allowed here.
 */
public class AudioManagerFactory {
    private static final AudioManagerFactory sInstance = new AudioManagerFactory();

    public static AudioManagerFactory get() {
        return sInstance;
    }

    public int getEarProtectLimitIndex(AudioManager audioManager) {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
}
