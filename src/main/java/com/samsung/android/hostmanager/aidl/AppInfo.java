package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Parcelable description of one app of a device and its features: feature name to its key/value
 * map.
 */
public class AppInfo implements Parcelable {
    private String name;
    private String packageName;
    private String version;
    private String preloaded;
    private String appFeatureFileName;
    private HashMap<String, HashMap<String, String>> features = new HashMap<>();

    public AppInfo() {
    }

    protected AppInfo(Parcel in) {
        name = in.readString();
        packageName = in.readString();
        version = in.readString();
        preloaded = in.readString();
        appFeatureFileName = in.readString();
        features = in.readHashMap(getClass().getClassLoader());
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    public String getName() { return name; }
    public String getPackageName() { return packageName; }
    public String getPreloaded() { return preloaded; }
    public String getAppFeatureFileName() { return appFeatureFileName; }
    public HashMap<String, HashMap<String, String>> getFeatures() { return features; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public void setVersion(String version) { this.version = version; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeString(version);
        dest.writeString(preloaded);
        dest.writeString(appFeatureFileName);
        dest.writeMap(features);
    }
}
