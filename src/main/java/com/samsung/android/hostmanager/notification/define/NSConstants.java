/*
 * Shared constants for the notification host-manager code: the origins a list entry can be marked
 * from, list-type flags, setting key strings, message codes, and the asset and data XML file
 * names. The list types are single bits, so callers can combine several into one int mask and test
 * each with a bitwise AND.
 */
package com.samsung.android.hostmanager.notification.define;

public class NSConstants {

    /* Where a notification list entry was marked from */
    public final static int NS_MARKED_FROM_WHEARE_UI = 1;
    public final static int NS_MARKED_FROM_WHEARE_ADD = 2;
    public final static int NS_MARKED_FROM_WHEARE_CHANGED = 3;
    public final static int NS_MARKED_FROM_WHEARE_RECOVERY = 4;

    /* Notification List type */
    public final static int NOTI_ALERT = 0x01;    // bit mask
    public final static int NOTI_MORE = 0x02;     // bit mask
    public final static int NOTI_NORMAL = 0x04;   // bit mask
    public final static int NOTI_GEAR = 0x08;     // bit mask
    /**
     * Equals 0x01 | 0x02 | 0x04 | 0x08, the four list types only, so it leaves out NOTI_SETTINGS
     * (0x10).
     */
    public final static int NOTI_LIST_ALL = 0x0F; // Add all of above
    public final static int NOTI_SETTINGS = 0x10; // bit mask

    /* Setting keys */
    public final static String SETTING_SHOW_WHILE_WEARING_GEAR = "SHOW_WHILE_WEARING_GEAR";
    public final static String SETTING_SHOW_WHILE_USING_PHONE = "SHOW_WHILE_USING_PHONE";
    public final static String SETTING_SCREEN_ONOFF = "SCREEN_ONOFF";
    public final static String SETTING_DETAIL_GESTURE = "DETAIL_GESTURE";
    public final static String SETTING_NOTIFICATION_INDICATION = "NOTIFICATION_INDICATION";
    public final static String SETTING_LIMIT_NOTIFICATION = "LIMIT_NOTIFICATION";
    public final static String SETTING_SILENT_PHONE_ALERT = "SILENT_PHONE_ALERT";
    /**
     * The key string is "IS_ENABLED", not the constant's own name, so match against the value when
     * reading stored settings.
     */
    public final static String SETTING_IS_ON = "IS_ENABLED";

    /* Message codes */
    public final static int MSG_SAVE_APP_LIST = 100;
    /**
     * Each code is built from the one before: MSG_READ_APP_LIST is 101 and MSG_SET_SETTINGS is
     * 102.
     */
    public final static int MSG_READ_APP_LIST = MSG_SAVE_APP_LIST + 1;
    public final static int MSG_SET_SETTINGS = MSG_READ_APP_LIST + 1;
    /**
     * 102 + 8 gives 110, which leaves codes 103 to 109 free between the settings and dump
     * messages.
     */
    public final static int MSG_DUMP = MSG_SET_SETTINGS + 8;

    //ASSET XML FILEs
    public static final String ASSET_XML_ALERT_SAMSUNG = "noti_alert_samsung.xml";
    public static final String ASSET_XML_NORMAL_SAMSUNG = "noti_normal_samsung.xml";

    /**
     * Counterparts of the two Samsung asset files above, with the same alert and normal split.
     */
    public static final String ASSET_XML_ALERT_NON_SAMSUNG = "noti_alert_non_samsung.xml";
    public static final String ASSET_XML_NORMAL_NON_SAMSUNG = "noti_normal_non_samsung.xml";

    //DATA XML FILES
    public static final String DATA_XML_ALERT = "notification_alertnotifications.xml";
    /**
     * There is one data file for each of the four list types, plus one for settings
     * (DATA_XML_SETTINGS).
     */
    public static final String DATA_XML_MORE = "notification_morenotifications.xml";
    public static final String DATA_XML_NORMAL = "notification_normalnotifications.xml";
    public static final String DATA_XML_GEAR = "notification_gearnotifications.xml";
    public static final String DATA_XML_SETTINGS = "notification_settings.xml";

}
