package com.samsung.android.hostmanager.status;

import com.samsung.android.hostmanager.aidl.DeviceInfo;

/**
 * The phone's own status: a DeviceInfo that takes over the values of another one.
 */
public class HostStatus extends DeviceInfo {

    public void setHostStatus(DeviceInfo info) {
        setDeviceID(info.getDeviceID());
        setDeviceName(info.getDeviceName());
        setDeviceType(info.getDeviceType());
        setDevicePlatform(info.getDevicePlatform());
        setDevicePlatformVersion(info.getDevicePlatformVersion());
        setModelNumber(info.getModelNumber());
        setSwVersion(info.getSwVersion());
        setSalesCode(info.getSalesCode());
        setCountryCode(info.getCountryCode());
        setMCC(info.getMCC());
        setMNC(info.getMNC());
        setSerialNumber(info.getSerialNumber());
        setSDKVersion(info.getSDKVersion());
        setResolution(info.getResolution());
        setDeviceFeature(info.getDeviceFeature());
        setAppInfoList(info.getAppInfoList());
        setNotification(info.getNotification());
        setConnectivity(info.getConnectivity());
    }
}
