package com.samsung.android.hostmanager.notification;

/**
 * Notification manager of one Gear watch; NotificationManager does the work.
 */
public class GearNotificationManager extends NotificationManager {

    public GearNotificationManager(String deviceId) {
        super(deviceId);
    }
}
