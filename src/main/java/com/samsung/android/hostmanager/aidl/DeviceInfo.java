package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Parcelable status of a device (the phone or a wearable): identity, platform, region, features,
 * apps, and the notification and connectivity capabilities it reported.
 */
public class DeviceInfo implements Parcelable {
    private String deviceID;
    private String deviceName;
    private String deviceType;
    private String devicePlatform;
    private String devicePlatformVersion;
    private String modelNumber;
    private String swVersion;
    private String salesCode;
    private String countryCode;
    private String mcc;
    private String mnc;
    private String serialNumber;
    private String sdkVersion;
    private String resolution;
    private HashMap<String, String> deviceFeature;
    private ArrayList<AppInfo> appInfoList;
    private HashMap<String, String> notification;
    private HashMap<String, String> connectivity;

    public DeviceInfo() {
    }

    protected DeviceInfo(Parcel in) {
        deviceID = in.readString();
        deviceName = in.readString();
        deviceType = in.readString();
        devicePlatform = in.readString();
        devicePlatformVersion = in.readString();
        modelNumber = in.readString();
        swVersion = in.readString();
        salesCode = in.readString();
        countryCode = in.readString();
        mcc = in.readString();
        mnc = in.readString();
        serialNumber = in.readString();
        sdkVersion = in.readString();
        resolution = in.readString();
        deviceFeature = in.readHashMap(getClass().getClassLoader());
        appInfoList = in.createTypedArrayList(AppInfo.CREATOR);
        notification = in.readHashMap(getClass().getClassLoader());
        connectivity = in.readHashMap(getClass().getClassLoader());
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    public String getDeviceID() { return deviceID; }
    public String getDeviceName() { return deviceName; }
    public String getDeviceType() { return deviceType; }
    public String getDevicePlatform() { return devicePlatform; }
    public String getDevicePlatformVersion() { return devicePlatformVersion; }
    public String getModelNumber() { return modelNumber; }
    public String getSwVersion() { return swVersion; }
    public String getSalesCode() { return salesCode; }
    public String getCountryCode() { return countryCode; }
    public String getMCC() { return mcc; }
    public String getMNC() { return mnc; }
    public String getSerialNumber() { return serialNumber; }
    public String getSDKVersion() { return sdkVersion; }
    public String getResolution() { return resolution; }
    public HashMap<String, String> getDeviceFeature() { return deviceFeature; }
    public ArrayList<AppInfo> getAppInfoList() { return appInfoList; }
    public HashMap<String, String> getNotification() { return notification; }
    public HashMap<String, String> getConnectivity() { return connectivity; }
    public void setDeviceID(String deviceID) { this.deviceID = deviceID; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
    public void setDevicePlatform(String devicePlatform) { this.devicePlatform = devicePlatform; }
    public void setDevicePlatformVersion(String devicePlatformVersion) { this.devicePlatformVersion = devicePlatformVersion; }
    public void setModelNumber(String modelNumber) { this.modelNumber = modelNumber; }
    public void setSwVersion(String swVersion) { this.swVersion = swVersion; }
    public void setSalesCode(String salesCode) { this.salesCode = salesCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
    public void setMCC(String mcc) { this.mcc = mcc; }
    public void setMNC(String mnc) { this.mnc = mnc; }
    public void setSDKVersion(String sdkVersion) { this.sdkVersion = sdkVersion; }
    public void setResolution(String resolution) { this.resolution = resolution; }
    public void setDeviceFeature(HashMap<String, String> deviceFeature) { this.deviceFeature = deviceFeature; }
    public void setAppInfoList(ArrayList<AppInfo> appInfoList) { this.appInfoList = appInfoList; }
    public void setNotification(HashMap<String, String> notification) { this.notification = notification; }
    public void setConnectivity(HashMap<String, String> connectivity) { this.connectivity = connectivity; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceID);
        dest.writeString(deviceName);
        dest.writeString(deviceType);
        dest.writeString(devicePlatform);
        dest.writeString(devicePlatformVersion);
        dest.writeString(modelNumber);
        dest.writeString(swVersion);
        dest.writeString(salesCode);
        dest.writeString(countryCode);
        dest.writeString(mcc);
        dest.writeString(mnc);
        dest.writeString(serialNumber);
        dest.writeString(sdkVersion);
        dest.writeString(resolution);
        dest.writeMap(deviceFeature);
        dest.writeTypedList(appInfoList);
        dest.writeMap(notification);
        dest.writeMap(connectivity);
    }
}
