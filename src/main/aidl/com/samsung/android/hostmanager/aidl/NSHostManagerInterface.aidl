package com.samsung.android.hostmanager.aidl;

interface NSHostManagerInterface {
    boolean isListCreated(String deviceId);
    boolean isNotificationEnabled(String deviceId, int appID, String pkgName, int type);
    List<NotificationInfo> getNotificationInfo(int id, String pkgName, int type);
    boolean getShowWhileWearingGear(String deviceId);
    boolean setNotificationAppMarked(String deviceId, int appId, boolean status, boolean allUnchecked);
    boolean setNotificationGearAppMarked(String deviceId, String apppkg, boolean enabled);
    void setNotificationMarkAll(String deviceId, boolean enabled);
    void setNotificationSettings(String deviceId, in NotificationSettings ns);
    NotificationSettings getNotificationSettings(String deviceId);
    String getPackageName(String deviceId, int appId);
    NotificationApp getNotificationAppByAppId(String deviceId, int mAppId);
    NotificationApp getNotificationApp(String deviceId, String mPackageName, int mType);
    boolean getSilentPhoneAlert(String deviceId);
    List<String> getConnectedWearableDeviceID();
    void setNotificationScreenOnOff(String deviceId, boolean enabled);
    void setDetailByGesture(String deviceId, boolean enabled);
    void setNotiIndication(String deviceId, boolean enabled);
    void setNotificationOnOff(String deviceId, boolean enabled);
    void setShowWhileWearingGear(String deviceId, boolean enabled);
    DeviceInfo getWearableStatus(String deviceId);
    boolean isNumbersyncOn(String deviceId);
    boolean isGearInitialed(String deviceId);
    void prepareAppList(String deviceId, boolean statusOn);
    void updateAppList(String deviceId, int id, boolean on, int type);
    void updateAppListAll(String deviceId);
    List<NotificationApp> getNotificationList(String deviceId, int type, boolean sorted);
}
