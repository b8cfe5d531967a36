package com.samsung.android.hostmanager.notification.util;

import com.samsung.android.hostmanager.notification.define.NSConstants;

/**
 * Names the notification list types (the NSConstants bits) for the log.
 */
public class TypeUtil {
    public static String getString(int listType) {
        switch (listType) {
            case NSConstants.NOTI_ALERT:
                return "NOTI_ALERT";
            case NSConstants.NOTI_MORE:
                return "NOTI_MORE";
            case NSConstants.NOTI_NORMAL:
                return "NOTI_NORMAL";
            case NSConstants.NOTI_GEAR:
                return "NOTI_GEAR";
            case NSConstants.NOTI_SETTINGS:
                return "NOTI_SETTINGS";
            default:
                return "UNKNOWN(" + listType + ")";
        }
    }
}
