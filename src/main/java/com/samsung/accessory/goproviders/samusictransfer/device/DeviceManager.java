package com.samsung.accessory.goproviders.samusictransfer.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * What the phone offers the music transfer: whether the phone's own music player is installed
 * (it keeps playlists and the favourites), and whether the phone is a Samsung one.
 */
public class DeviceManager {
    private static final String[] SAMSUNG_MUSIC_PACKAGES = {"com.sec.android.app.music", "com.samsung.android.app.music"};
    private static DeviceManager sInstance;

    private final Context mContext;
    private boolean mHasSamsungMusic;
    private boolean mIsSamsungDevice;

    private DeviceManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DeviceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceManager(context);
            sInstance.init();
        }
        return sInstance;
    }

    /**
     * Looks again for the music player, which may have been installed or removed meanwhile.
     */
    public void init() {
        mHasSamsungMusic = false;
        for (String packageName : SAMSUNG_MUSIC_PACKAGES) {
            try {
                mContext.getPackageManager().getPackageInfo(packageName, 0);
                mHasSamsungMusic = true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        mIsSamsungDevice = "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public boolean hasSamsungMusic() {
        return mHasSamsungMusic;
    }

    public boolean isSamsungDevice() {
        return mIsSamsungDevice;
    }
}
