package com.samsung.accessory.goproviders.samusictransfer;

import android.app.Application;

import com.samsung.accessory.goproviders.samusictransfer.device.DeviceManager;

/**
 * Start of the music transfer in the app's main process: what the phone offers (its music player)
 * is looked up before a screen or the watch asks.
 */
public class SAMusicTransferApplication {

    public static void init(Application app) {
        DeviceManager.getInstance(app);
    }
}
