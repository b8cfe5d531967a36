package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable entry of the connection manager's device lists: a watch's address, name and class,
 * and whether it is bonded and connected.
 */
public class ConnectionManagerDeviceInfo implements Parcelable {
    private String deviceAddress;
    private String deviceName;
    private int deviceClass;
    private boolean isBonded;
    private boolean isConnected;

    public ConnectionManagerDeviceInfo() {
    }

    protected ConnectionManagerDeviceInfo(Parcel in) {
        deviceAddress = in.readString();
        deviceName = in.readString();
        deviceClass = in.readInt();
        isBonded = in.readByte() == 1;
        isConnected = in.readByte() == 1;
    }

    public static final Creator<ConnectionManagerDeviceInfo> CREATOR = new Creator<ConnectionManagerDeviceInfo>() {
        @Override
        public ConnectionManagerDeviceInfo createFromParcel(Parcel in) {
            return new ConnectionManagerDeviceInfo(in);
        }

        @Override
        public ConnectionManagerDeviceInfo[] newArray(int size) {
            return new ConnectionManagerDeviceInfo[size];
        }
    };

    public void setConnectionManagerDeviceInfo(String deviceAddress, String deviceName, int deviceClass,
            boolean isBonded, boolean isConnected) {
        this.deviceAddress = deviceAddress;
        this.deviceName = deviceName;
        this.deviceClass = deviceClass;
        this.isBonded = isBonded;
        this.isConnected = isConnected;
    }

    public String getDeviceAddress() { return deviceAddress; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceAddress);
        dest.writeString(deviceName);
        dest.writeInt(deviceClass);
        dest.writeByte((byte) (isBonded ? 1 : 0));
        dest.writeByte((byte) (isConnected ? 1 : 0));
    }
}
