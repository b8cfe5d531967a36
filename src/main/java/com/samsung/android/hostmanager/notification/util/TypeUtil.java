package com.samsung.android.hostmanager.notification.util;

/**
 * Names the notification list types (the NSConstants bits) for the log.
 */
public class TypeUtil {
    public static String getString(int listType) {
        switch (listType) {
            case 1:
                return "NOTI_ALERT";
            case 2:
                return "NOTI_MORE";
            case 4:
                return "NOTI_NORMAL";
            case 8:
                return "NOTI_GEAR";
            case 16:
                return "NOTI_SETTINGS";
            default:
                return "UNKNOWN(" + listType + ")";
        }
    }
}
