package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable result of a RAM clean on a wearable: how much was freed.
 */
public class WearableRamCleanedInfo implements Parcelable {
    private String deviceId;
    private int ramCleanedSize;

    public WearableRamCleanedInfo(String deviceId, int ramCleanedSize) {
        this.deviceId = deviceId;
        this.ramCleanedSize = ramCleanedSize;
    }

    protected WearableRamCleanedInfo(Parcel in) {
        deviceId = in.readString();
        ramCleanedSize = in.readInt();
    }

    public static final Creator<WearableRamCleanedInfo> CREATOR = new Creator<WearableRamCleanedInfo>() {
        @Override
        public WearableRamCleanedInfo createFromParcel(Parcel in) {
            return new WearableRamCleanedInfo(in);
        }

        @Override
        public WearableRamCleanedInfo[] newArray(int size) {
            return new WearableRamCleanedInfo[size];
        }
    };

    public int getRamCleanedSize() { return ramCleanedSize; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeInt(ramCleanedSize);
    }
}
