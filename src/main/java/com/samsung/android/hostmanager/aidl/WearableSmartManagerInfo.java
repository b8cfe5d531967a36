package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable battery, storage and RAM summary of a wearable. Storage sizes are strings of byte
 * counts.
 */
public class WearableSmartManagerInfo implements Parcelable {
    private String deviceId;
    private String batteryLevel;
    private int chargingMode;
    private int remainTime;
    private String storageTotal;
    private String storageUsed;
    private String storageRemain;
    private int ramTotal;
    private int ramUsed;
    private int ramRemain;

    public WearableSmartManagerInfo(String deviceId, String batteryLevel, int chargingMode, int remainTime, String storageTotal, String storageUsed, String storageRemain, int ramTotal, int ramUsed, int ramRemain) {
        this.deviceId = deviceId;
        this.batteryLevel = batteryLevel;
        this.chargingMode = chargingMode;
        this.remainTime = remainTime;
        this.storageTotal = storageTotal;
        this.storageUsed = storageUsed;
        this.storageRemain = storageRemain;
        this.ramTotal = ramTotal;
        this.ramUsed = ramUsed;
        this.ramRemain = ramRemain;
    }

    protected WearableSmartManagerInfo(Parcel in) {
        deviceId = in.readString();
        batteryLevel = in.readString();
        chargingMode = in.readInt();
        remainTime = in.readInt();
        storageTotal = in.readString();
        storageUsed = in.readString();
        storageRemain = in.readString();
        ramTotal = in.readInt();
        ramUsed = in.readInt();
        ramRemain = in.readInt();
    }

    public static final Creator<WearableSmartManagerInfo> CREATOR = new Creator<WearableSmartManagerInfo>() {
        @Override
        public WearableSmartManagerInfo createFromParcel(Parcel in) {
            return new WearableSmartManagerInfo(in);
        }

        @Override
        public WearableSmartManagerInfo[] newArray(int size) {
            return new WearableSmartManagerInfo[size];
        }
    };

    public String getBatteryLevel() { return batteryLevel; }
    public int getChargingMode() { return chargingMode; }
    public int getRemainTime() { return remainTime; }
    public String getStorageTotal() { return storageTotal; }
    public String getStorageUsed() { return storageUsed; }
    public String getStorageRemain() { return storageRemain; }
    public int getRamTotal() { return ramTotal; }
    public int getRamUsed() { return ramUsed; }
    public int getRamRemain() { return ramRemain; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(batteryLevel);
        dest.writeInt(chargingMode);
        dest.writeInt(remainTime);
        dest.writeString(storageTotal);
        dest.writeString(storageUsed);
        dest.writeString(storageRemain);
        dest.writeInt(ramTotal);
        dest.writeInt(ramUsed);
        dest.writeInt(ramRemain);
    }
}
