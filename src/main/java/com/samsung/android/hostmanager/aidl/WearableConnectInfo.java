/*
 * Describes a wearable connection for IPC: package name, an int connect status, device ID,
 * Bluetooth name and a support flag. The flag is sent as the string "TRUE" or "FALSE" rather than
 * as a number. readFromParcel turns it back, so both sides must keep the order package, status,
 * ID, name, flag.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class WearableConnectInfo implements Parcelable
{
    private String packageName;
    private int connectStatus;
    private String deviceId;
    private String btName;
    private boolean isSupportWearableStatus;

    public WearableConnectInfo(String connectPackageName, int status, String connectDeviceId, String connectBtName, boolean WearableStatus)
    {
        this.packageName = connectPackageName;
        this.connectStatus = status;
        this.deviceId = connectDeviceId;
        this.btName = connectBtName;
        this.isSupportWearableStatus = WearableStatus;
    }

    public WearableConnectInfo() {}

    /**
     * CREATOR uses this; fields hold defaults until readFromParcel fills them.
     */
    public WearableConnectInfo(Parcel in)
    {
        readFromParcel(in);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.packageName);
        dest.writeInt(this.connectStatus);
        dest.writeString(this.deviceId);
        dest.writeString(this.btName);

        // Encodes the boolean as text; readFromParcel compares against the same literal.
        if(this.isSupportWearableStatus)
            dest.writeString("TRUE");
        else
            dest.writeString("FALSE");
    }

    public void readFromParcel(Parcel in)
    {
        this.packageName = in.readString();
        this.connectStatus = in.readInt();
        this.deviceId = in.readString();
        this.btName = in.readString();

        String val = in.readString();
        // Anything other than exactly "TRUE" (for example "true") yields false. The string must be
        // non-null because equals is called on it; writeToParcel always writes one.
        if(val.equals("TRUE"))
            this.isSupportWearableStatus = true;
        else
            this.isSupportWearableStatus = false;
    }

    public static final Creator<WearableConnectInfo> CREATOR = new Creator<WearableConnectInfo>()
    {
        @Override
        public WearableConnectInfo createFromParcel(Parcel in)
        {
            return new WearableConnectInfo(in);
        }

        @Override
        public WearableConnectInfo[] newArray(int size)
        {
            return new WearableConnectInfo[size];
        }
    };

    public String getPackageName() { return this.packageName; } protected void setPackageName(String str) { this.packageName = str; }
    public int getConnectStatus() { return this.connectStatus; } protected void setConnectStatus(int c) { this.connectStatus = c; }
    public String getDeviceId() { return this.deviceId; } protected void setDeviceId(String str) { this.deviceId = str; }
    public String getBtName() { return this.btName; } protected void setBtName(String str) { this.btName = str; }
    public boolean isSupportWearableStatus() { return this.isSupportWearableStatus; } protected void setSupportWearableStatus(boolean status) { this.isSupportWearableStatus = status; }
}
