package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;

import com.samsung.android.hostmanager.homestyler.TTSAppsInfo;

/**
 * A text-to-speech app of a wearable's setup list: the same entry as TTSAppsInfo, built with its
 * app category.
 */
public class TTSSetup extends TTSAppsInfo {
    public TTSSetup(String name, String packageName, String className, String version, String imageFileName,
            String settingFileName, boolean installed, boolean preloadState, String voiceType, String appCategory) {
        super(name, packageName, className, version, imageFileName, settingFileName, installed, preloadState, voiceType);
        setAppCategory(appCategory);
    }

    protected TTSSetup(Parcel in) {
        super(in);
    }

    public static final Creator<TTSSetup> CREATOR = new Creator<TTSSetup>() {
        @Override
        public TTSSetup createFromParcel(Parcel in) {
            return new TTSSetup(in);
        }

        @Override
        public TTSSetup[] newArray(int size) {
            return new TTSSetup[size];
        }
    };
}
