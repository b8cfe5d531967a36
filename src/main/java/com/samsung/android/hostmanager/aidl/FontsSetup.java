package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;

import com.samsung.android.hostmanager.homestyler.FontsInfo;

/**
 * A font app of a wearable's setup list: the same entry as FontsInfo, built with its app category.
 */
public class FontsSetup extends FontsInfo {
    public FontsSetup(String name, String packageName, String className, String imageName, String settingFileName,
            boolean preloadState, String version, boolean shownState, String familyName, String appCategory) {
        super(name, packageName, className, imageName, settingFileName, preloadState, version, shownState, familyName);
        setAppCategory(appCategory);
    }

    protected FontsSetup(Parcel in) {
        super(in);
    }

    public static final Creator<FontsSetup> CREATOR = new Creator<FontsSetup>() {
        @Override
        public FontsSetup createFromParcel(Parcel in) {
            return new FontsSetup(in);
        }

        @Override
        public FontsSetup[] newArray(int size) {
            return new FontsSetup[size];
        }
    };
}
