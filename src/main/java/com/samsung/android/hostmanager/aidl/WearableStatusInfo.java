package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable storage and status snapshot of a wearable, as reported by the watch. Sizes are
 * strings of byte counts.
 */
public class WearableStatusInfo implements Parcelable {
    private String deviceId;
    private String packageName;
    private String modelNumber;
    private String platformVersion;
    private String platform;
    private String deviceType;
    private int connectStatus;
    private int transportType;
    private String batteryLevel;
    private String memoryRemain;
    private String memoryTotal;
    private String externalMemoryRemain;
    private String externalMemoryTotal;
    private String appSize;
    private String imageSize;
    private String videoSize;
    private String audioSize;
    private String systemSize;
    private String otherSize;
    private String memoryUsed;
    private String cacheSize;

    public WearableStatusInfo(String deviceId, String packageName, String modelNumber, String platformVersion, String platform, String deviceType, int connectStatus, int transportType, String batteryLevel, String memoryRemain, String memoryTotal, String externalMemoryRemain, String externalMemoryTotal, String appSize, String imageSize, String videoSize, String audioSize, String systemSize, String otherSize, String memoryUsed, String cacheSize) {
        this.deviceId = deviceId;
        this.packageName = packageName;
        this.modelNumber = modelNumber;
        this.platformVersion = platformVersion;
        this.platform = platform;
        this.deviceType = deviceType;
        this.connectStatus = connectStatus;
        this.transportType = transportType;
        this.batteryLevel = batteryLevel;
        this.memoryRemain = memoryRemain;
        this.memoryTotal = memoryTotal;
        this.externalMemoryRemain = externalMemoryRemain;
        this.externalMemoryTotal = externalMemoryTotal;
        this.appSize = appSize;
        this.imageSize = imageSize;
        this.videoSize = videoSize;
        this.audioSize = audioSize;
        this.systemSize = systemSize;
        this.otherSize = otherSize;
        this.memoryUsed = memoryUsed;
        this.cacheSize = cacheSize;
    }

    protected WearableStatusInfo(Parcel in) {
        deviceId = in.readString();
        packageName = in.readString();
        modelNumber = in.readString();
        platformVersion = in.readString();
        platform = in.readString();
        deviceType = in.readString();
        connectStatus = in.readInt();
        transportType = in.readInt();
        batteryLevel = in.readString();
        memoryRemain = in.readString();
        memoryTotal = in.readString();
        externalMemoryRemain = in.readString();
        externalMemoryTotal = in.readString();
        appSize = in.readString();
        imageSize = in.readString();
        videoSize = in.readString();
        audioSize = in.readString();
        systemSize = in.readString();
        otherSize = in.readString();
        memoryUsed = in.readString();
        cacheSize = in.readString();
    }

    public static final Creator<WearableStatusInfo> CREATOR = new Creator<WearableStatusInfo>() {
        @Override
        public WearableStatusInfo createFromParcel(Parcel in) {
            return new WearableStatusInfo(in);
        }

        @Override
        public WearableStatusInfo[] newArray(int size) {
            return new WearableStatusInfo[size];
        }
    };

    public String getMemoryRemain() { return memoryRemain; }
    public String getMemoryTotal() { return memoryTotal; }
    public String getExternalMemoryRemain() { return externalMemoryRemain; }
    public String getExternalMemoryTotal() { return externalMemoryTotal; }
    public String getAppSize() { return appSize; }
    public String getImageSize() { return imageSize; }
    public String getAudioSize() { return audioSize; }
    public String getSystemSize() { return systemSize; }
    public String getOtherSize() { return otherSize; }
    public String getMemoryUsed() { return memoryUsed; }
    public String getCacheSize() { return cacheSize; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(packageName);
        dest.writeString(modelNumber);
        dest.writeString(platformVersion);
        dest.writeString(platform);
        dest.writeString(deviceType);
        dest.writeInt(connectStatus);
        dest.writeInt(transportType);
        dest.writeString(batteryLevel);
        dest.writeString(memoryRemain);
        dest.writeString(memoryTotal);
        dest.writeString(externalMemoryRemain);
        dest.writeString(externalMemoryTotal);
        dest.writeString(appSize);
        dest.writeString(imageSize);
        dest.writeString(videoSize);
        dest.writeString(audioSize);
        dest.writeString(systemSize);
        dest.writeString(otherSize);
        dest.writeString(memoryUsed);
        dest.writeString(cacheSize);
    }
}
