package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable battery share of one wearable app, in percent.
 */
public class WearableBatteryUsageAppInfo implements Parcelable {
    public String appName;
    public String packageName;
    public String appIcon;
    public int appRatio;

    public WearableBatteryUsageAppInfo() {
    }

    protected WearableBatteryUsageAppInfo(Parcel in) {
        appName = in.readString();
        packageName = in.readString();
        appIcon = in.readString();
        appRatio = in.readInt();
    }

    public static final Creator<WearableBatteryUsageAppInfo> CREATOR = new Creator<WearableBatteryUsageAppInfo>() {
        @Override
        public WearableBatteryUsageAppInfo createFromParcel(Parcel in) {
            return new WearableBatteryUsageAppInfo(in);
        }

        @Override
        public WearableBatteryUsageAppInfo[] newArray(int size) {
            return new WearableBatteryUsageAppInfo[size];
        }
    };

    public String getAppName() { return appName; }
    public String getPackageName() { return packageName; }
    public String getAppIcon() { return appIcon; }
    public int getAppRatio() { return appRatio; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(packageName);
        dest.writeString(appIcon);
        dest.writeInt(appRatio);
    }
}
