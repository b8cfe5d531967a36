package com.samsung.android.hostmanager.aidl;

interface IAPPHostManagerListener {
    void onReceiveDeviceConnected(String deviceID);
    void onReceiveDeviceDisconnected(String deviceID);
    void getSOSSolutionInstallstate(String sosSolutionName, int sosSolutionInstall, int sosSolutionInstallAvailable);
    void onWearableStatusInfo(in WearableStatusInfo wearableStatusInfo);
    void onWearableBatteryUsageInfo(in WearableBatteryUsageInfo wearableBatteryUsageInfo);
    void onWearableRamUsageInfo(in WearableRamUsageInfo info);
    void onWearableRamCleanedInfo(in WearableRamCleanedInfo info);
    void onWearableSmartManagerInfo(in WearableSmartManagerInfo info);
}
