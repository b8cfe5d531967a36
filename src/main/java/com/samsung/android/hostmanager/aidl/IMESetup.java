package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable description of one input method app of a wearable.
 */
public class IMESetup implements Parcelable {
    private String name;
    private String packageName;
    private String className;
    private String version;
    private String imageFileName;
    private String settingFileName;
    private boolean installed;
    private String appCategory;
    private boolean preloadState;

    public IMESetup(String name, String packageName, String className, String version, String imageFileName, String settingFileName, boolean installed, String appCategory, boolean preloadState) {
        this.name = name;
        this.packageName = packageName;
        this.className = className;
        this.version = version;
        this.imageFileName = imageFileName;
        this.settingFileName = settingFileName;
        this.installed = installed;
        this.appCategory = appCategory;
        this.preloadState = preloadState;
    }

    protected IMESetup(Parcel in) {
        name = in.readString();
        packageName = in.readString();
        className = in.readString();
        version = in.readString();
        imageFileName = in.readString();
        settingFileName = in.readString();
        installed = in.readByte() == 1;
        appCategory = in.readString();
        preloadState = in.readByte() == 1;
    }

    public static final Creator<IMESetup> CREATOR = new Creator<IMESetup>() {
        @Override
        public IMESetup createFromParcel(Parcel in) {
            return new IMESetup(in);
        }

        @Override
        public IMESetup[] newArray(int size) {
            return new IMESetup[size];
        }
    };

    public String getName() { return name; }
    public String getPackageName() { return packageName; }
    public String getClassName() { return className; }
    public String getVersion() { return version; }
    public String getImageFileName() { return imageFileName; }
    public String getSettingFileName() { return settingFileName; }
    public boolean getPreloadState() { return preloadState; }
    public String getAppCategory() { return appCategory; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeString(className);
        dest.writeString(version);
        dest.writeString(imageFileName);
        dest.writeString(settingFileName);
        dest.writeByte((byte) (installed ? 1 : 0));
        dest.writeString(appCategory);
        dest.writeByte((byte) (preloadState ? 1 : 0));
    }
}
