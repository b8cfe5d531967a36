/*
 * Collects notification channel ID strings as interface constants, so any class can refer to them
 * by name through the interface without an instance.
 */
package com.samsung.android.hostmanager.constant;

/**
 * Notification channel IDs.
 * <p>
 * "Please use the same naming convention for channel string format: <b>[The alphabet attached to the current
 * index].channelName</b>
 * <p>
 * e.g., CONTENT_TRANSFERRED_CHANNEL_ID = "c.CONTENT_TRANSFERRED_CHANNEL_ID"
 *
 */
public interface ChannelConstant {
    /**
     * Does not follow the letter-dot-name format that the channel IDs below use.
     */
    String SAP_TEMP_CHANNEL_ID = "SAService";

    // Previous channel IDs
    String OLD_CONTENT_TRANSFERRED_CHANNEL_ID = "com.samsung.android.hostmanager.channelid.c.CONTENT_TRANSFERRED_CHANNEL_ID";
    /**
     * Previous IDs put the full package prefix and ".channelid." in front of the same
     * letter-dot-name form, and each previous ID uses the same letter as the current ID of the
     * same position: c, d, e, f, b and a.
     */
    String OLD_BNR_CHANNEL_ID = "com.samsung.android.hostmanager.channelid.d.BNR_CHANNEL_ID";
    String OLD_DEVICE_CONNECTED_CHANNEL_ID = "com.samsung.android.hostmanager.channelid.e.DEVICE_CONNECTED_CHANNEL_ID";
    String OLD_NOTIFCATION_DELAYS_CHANNEL_ID = "com.samsung.android.hostmanager.channelid.f.NOTIFCATION_DELAYS_CHANNEL_ID";
    /**
     * Sits among the previous IDs with letter g, but has no OLD_ prefix and no matching entry in
     * the current list.
     */
    String RUNTIME_PERMISSION_NOTIFICATION_CHANNEL_ID = "com.samsung.android.hostmanager.channelid.g.RUNTIME_PERMISSION_CHANNEL_ID";
    String OLD_SOFTWARE_UPDATES_CHANNEL_ID = "com.samsung.android.hostmanager.channelid.b.SOFTWARE_UPDATES_CHANNEL_ID";
    String OLD_GENERAL_NOTIFICATION_CHANNEL_ID = "com.samsung.android.hostmanager.channelid.a.GENERAL_NOTIFICATION_CHANNEL_ID";

    // Notification channels
    String GENERAL_NOTIFICATION_CHANNEL_ID = "a.GENERAL_NOTIFICATION_CHANNEL_ID";
    String SOFTWARE_UPDATES_CHANNEL_ID = "b.SOFTWARE_UPDATES_CHANNEL_ID";
    String CONTENT_TRANSFERRED_CHANNEL_ID = "c.CONTENT_TRANSFERRED_CHANNEL_ID";
    String BNR_CHANNEL_ID = "d.BNR_CHANNEL_ID";
    String DEVICE_DISCONNECTED_CHANNEL_ID = "e.DEVICE_DISCONNECTED_CHANNEL_ID";
    String NOTIFCATION_DELAYS_CHANNEL_ID = "f.NOTIFCATION_DELAYS_CHANNEL_ID";

    /**
     * Uses letter r, so no current ID takes a letter between f and r.
     */
    String OTHER_NOTIFICATIONS = "r.OTHER_NOTIFICATIONS";
}
