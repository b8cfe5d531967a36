package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable RAM and CPU use of one wearable app; checked marks it for cleaning in the list.
 */
public class WearableRamUsageAppInfo implements Parcelable {
    public String appName;
    public String className;
    public String appIcon;
    public int ramUsed;
    public int cpuUsageRatio;
    public boolean checked;

    public WearableRamUsageAppInfo() {
    }

    protected WearableRamUsageAppInfo(Parcel in) {
        appName = in.readString();
        className = in.readString();
        appIcon = in.readString();
        ramUsed = in.readInt();
        cpuUsageRatio = in.readInt();
        checked = in.readByte() == 1;
    }

    public static final Creator<WearableRamUsageAppInfo> CREATOR = new Creator<WearableRamUsageAppInfo>() {
        @Override
        public WearableRamUsageAppInfo createFromParcel(Parcel in) {
            return new WearableRamUsageAppInfo(in);
        }

        @Override
        public WearableRamUsageAppInfo[] newArray(int size) {
            return new WearableRamUsageAppInfo[size];
        }
    };

    public String getAppName() { return appName; }
    public String getClassName() { return className; }
    public String getAppIcon() { return appIcon; }
    public int getRamUsed() { return ramUsed; }
    public int getCpuUsageRatio() { return cpuUsageRatio; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(className);
        dest.writeString(appIcon);
        dest.writeInt(ramUsed);
        dest.writeInt(cpuUsageRatio);
        dest.writeByte((byte) (checked ? 1 : 0));
    }
}
