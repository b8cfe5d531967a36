package com.samsung.android.hostmanager.log;

/**
 * Each value is an opaque code handed to LoggerUtil.Builder as the log type. The letter prefix
 * does not follow the section headings here, so codes cannot be grouped by prefix.
 */
public
class GSIMLogType {
    // Setting - Connection status
    public static final String GSIM_STATUS_CONNECTION_ON_OFF       = "C003";  // connection
    /**
     * Listed under connection status, but it has a different prefix from the connection code above
     * it.
     */
    public static final String GSIM_STATUS_AUTOSWITCH_ON_OFF       = "H010";  // auto switch
    public static final String GSIM_STATUS_PAIRED_GEAR_DEVICES     = "G006";  // paired connectivity devices
    public static final String GSIM_STATUS_REMOTECONN_ON_OFF       = "S009";  // remote access
    public static final String GSIM_STATUS_RL_ON_OFF               = "H002";  // reactivation lock


    // Setting - Notifications
    public static final String GSIM_STATUS_MASTER_SWITCH_ON        = "N009";  // master switch
    public static final String GSIM_STATUS_AUTO_SHOW_DETAILS       = "N010";  // auto show details
    public static final String GSIM_STATUS_SHOW_WHILE_WEARING_GEAR = "N011";  // auto show details when you are wearing your Gear
    public static final String GSIM_STATUS_SHOW_WHILE_USING_PHONE  = "N006";  // show while using phone
    public static final String GSIM_STATUS_SCREEN_ON_OFF           = "N007";  // screen on/off
    public static final String GSIM_STATUS_INDICATOR_ON_OFF        = "N008";  // indicator
    public static final String GSIM_STATUS_SMART_RELAY_ON_OFF      = "N005";  // smart relay

    // Setting - General
    public static final String GSIM_STATUS_CONTROL_REMOTELY_FIND_MY_GEAR = "C010"; // control remotely Find my gear
    public static final String GSIM_STATUS_LOCK_GEAR_CONTACT_INFO        = "C025"; // screenlock contact info
    public static final String GSIM_STATUS_GEARLOCK_ON_OFF_STATUS        = "C026"; // screenlock on/off
    /**
     * Sits under General next to the C0xx codes, though its prefix differs.
     */
    public static final String GSIM_STATUS_NUMBER_OF_GENERAL_MESSAGES    = "G027"; // quick replies count
    public static final String GSIM_STATUS_NUMBER_OF_CALL_REJECT_MESSAGES= "G003"; // call reject messages
    public static final String GSIM_STATUS_DEVICE_ALIASNAME              = "G007"; // device alias name

    // Setting - Auto backup
    public static final String GSIM_STATUS_AUTO_BACKUP_ON_OFF      = "G025"; // auto backup settings

    // Setting - Auto update
    public static final String GSIM_STATUS_AUTO_CHECK_UPDATE = "S711"; // auto update checkbox state

    // Logging service
    public static final String GSIM_STATUS_LOGGING_AUTO_UPDATE_NOTIFICATION  = "PM07"; // App status: Auto update notifications
    /**
     * PM11 and PM07 are sent at once by sendlogForApps, while PM10 is queued by sendlogForGeneral
     * with the other status entries.
     */
    public static final String GSIM_STATUS_LOGGING_AUTO_UPDATE_DESCRIPTION   = "PM11";// App status: Install updates automatically
    public static final String GSIM_STATUS_LOGGING_UNKNOWN_SOURCES           = "PM10";  // App status: Unknown sources
}
