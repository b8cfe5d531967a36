package com.samsung.accessory.goproviders.sanotificationserviceaidl;

// The channel through which partner apps send rich notifications to the watch (ChannelService).
interface INotificationChannelService {
    void sendNotification(String pkgName, in Bundle notification);
    void dismissNotification(String pkgName, String notificationid);
    void removeNotification(String notificationId);
    void showErrorToast(in Bundle errorBundle);
    boolean isConnected();
}
