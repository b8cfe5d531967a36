package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable RAM snapshot of a wearable with the per-app usage list.
 */
public class WearableRamUsageInfo implements Parcelable {
    private String deviceId;
    private int ramTotal;
    private int ramUsed;
    private int ramRemain;
    private int ramReserved;
    private ArrayList<WearableRamUsageAppInfo> appInfo;

    public WearableRamUsageInfo(String deviceId, int ramTotal, int ramUsed, int ramRemain, int ramReserved, ArrayList<WearableRamUsageAppInfo> appInfo) {
        this.deviceId = deviceId;
        this.ramTotal = ramTotal;
        this.ramUsed = ramUsed;
        this.ramRemain = ramRemain;
        this.ramReserved = ramReserved;
        this.appInfo = appInfo;
    }

    protected WearableRamUsageInfo(Parcel in) {
        deviceId = in.readString();
        ramTotal = in.readInt();
        ramUsed = in.readInt();
        ramRemain = in.readInt();
        ramReserved = in.readInt();
        appInfo = in.createTypedArrayList(WearableRamUsageAppInfo.CREATOR);
    }

    public static final Creator<WearableRamUsageInfo> CREATOR = new Creator<WearableRamUsageInfo>() {
        @Override
        public WearableRamUsageInfo createFromParcel(Parcel in) {
            return new WearableRamUsageInfo(in);
        }

        @Override
        public WearableRamUsageInfo[] newArray(int size) {
            return new WearableRamUsageInfo[size];
        }
    };

    public int getRamTotal() { return ramTotal; }
    public int getRamUsed() { return ramUsed; }
    public int getRamRemain() { return ramRemain; }
    public int getRamReserved() { return ramReserved; }
    public ArrayList<WearableRamUsageAppInfo> getAppInfo() { return appInfo; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeInt(ramTotal);
        dest.writeInt(ramUsed);
        dest.writeInt(ramRemain);
        dest.writeInt(ramReserved);
        dest.writeTypedList(appInfo);
    }
}
