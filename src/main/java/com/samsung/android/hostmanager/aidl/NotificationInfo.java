package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable description of how one app's notifications go to one wearable: the attribute
 * components in priority order, the byte limit and the show conditions.
 */
public class NotificationInfo implements Parcelable {
    private String deviceId;
    private String deviceType;
    private int appId;
    private int maxByte;
    private int[] component;
    private boolean showWhileUsingPhone;
    private boolean isGearOnHand;

    public NotificationInfo() {
    }

    public NotificationInfo(String deviceId, String deviceType, int appId, int maxByte, int[] component, boolean showWhileUsingPhone, boolean isGearOnHand) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.appId = appId;
        this.maxByte = maxByte;
        this.component = component;
        this.showWhileUsingPhone = showWhileUsingPhone;
        this.isGearOnHand = isGearOnHand;
    }

    protected NotificationInfo(Parcel in) {
        deviceId = in.readString();
        deviceType = in.readString();
        appId = in.readInt();
        maxByte = in.readInt();
        component = in.createIntArray();
        showWhileUsingPhone = in.readByte() == 1;
        isGearOnHand = in.readByte() == 1;
    }

    public static final Creator<NotificationInfo> CREATOR = new Creator<NotificationInfo>() {
        @Override
        public NotificationInfo createFromParcel(Parcel in) {
            return new NotificationInfo(in);
        }

        @Override
        public NotificationInfo[] newArray(int size) {
            return new NotificationInfo[size];
        }
    };

    public String getDeviceId() { return deviceId; }
    public int getAppId() { return appId; }
    public int getMaxByte() { return maxByte; }
    public int[] getComponent() { return component; }
    public boolean getShowWhileUsingPhone() { return showWhileUsingPhone; }
    public boolean getIsGearOnHand() { return isGearOnHand; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public void setAppId(int appId) { this.appId = appId; }
    public void setMaxByte(int maxByte) { this.maxByte = maxByte; }
    public void setComponent(int[] component) { this.component = component; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(deviceType);
        dest.writeInt(appId);
        dest.writeInt(maxByte);
        dest.writeIntArray(component);
        dest.writeByte((byte) (showWhileUsingPhone ? 1 : 0));
        dest.writeByte((byte) (isGearOnHand ? 1 : 0));
    }
}
