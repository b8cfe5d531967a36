package com.samsung.android.hostmanager.aidl;

interface ICHostManagerInterface {
    boolean registerListener(ICHostManagerListener listener);
    DeviceInfo getHostStatus();
    List<DeviceInfo> getAllWearableStatus();
    DeviceInfo getWearableStatus(String trId);
    void installApkToWearable(String deviceId, String hostFileFullPath, String packageName, String activityClassName, int from);
    int executeAppInwearable(String deviceId, String packageName, String activityClassName);
    void connectMarket();
    void uninstallAppToWearable(String deviceId, String hostFileFullPath, int from, boolean appStore);
    boolean manageConnectionInfo(String action, int flag);
    void cancelFileonSending(int transferId, String deviceId);
    boolean isListCreated(String deviceId);
    List<NotificationInfo> getNotificationInfo(int startIndex, String deviceId, int size);
    boolean getShowWhileWearingGear(String deviceId);
    NotificationSettings getNotificationSettings(String deviceId);
    String getPackageName(String deviceID, int key);
    List<String> getConnectedWearableDeviceID();
    int getConnectedType(String deviceId);
    boolean isUltraPowerSavingMode(String param);
    boolean isGearInitialed(String deviceId);
    void sendCompanionAppInfoToWearable(String deviceId, String packageName, String uniqueID, String manifestVersionName, String installPhase, String installResult, boolean placeOnTop);
}
