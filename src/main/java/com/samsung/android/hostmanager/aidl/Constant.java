/*
 * Shared constant pool for service interface names, result and error codes, connection and update
 * states, backup and restore modes, preference and extra keys, and broadcast action strings. No
 * logic lives here; callers compare against these values. Some groups are bit flags meant to be
 * combined with OR, while others are plain enumerations compared by equality.
 */
package com.samsung.android.hostmanager.aidl;

public class Constant {
    /**
     * Fully qualified interface names, used as identifiers for the host manager services.
     */
    public static final String INTERFACE_ICHOSTMANAGER          = "com.samsung.android.hostmanager.service.ICHostManager";
    public static final String INTERFACE_IUHOSTMANAGER          = "com.samsung.android.hostmanager.service.IUHostManager";
    public static final String INTERFACE_NSHOSTMANAGER          = "com.samsung.android.hostmanager.service.NSHostManager";

    /**
     * Generic result codes: zero means success, a negative value means failure.
     */
    public static final int NO_ERROR                            = 0;
    public static final int UNKNOWN_ERROR                       = -1;

    /**
     * Reasons for a disconnection, numbered from 1 so they never collide with NO_ERROR.
     */
    public static final int GEAR_DISCONNECTED                   = 1;
    public static final int WIFI_DISCONNECTED                   = 2;
    /**
     * Boolean aliases for call outcomes.
     */
    public static final boolean SUCCESS                         = true;
    public static final boolean FAIL                            = false;
    /**
     * -1 marks no service, 0 selects all services.
     */
    public static final int SERVICE_TYPE_NONE                   = -1;
    public static final int SCS_SERVICE_TYPE_ALL                = 0;

    /**
     * Transport bit flags that can be ORed together, for example WIFI | BT gives 0x0003.
     * TRANSPORT_SCS and TRANSPORT_MOBILE share 0x0010, so a mask test for one also matches the
     * other.
     */
    public static final int TRANSPORT_WIFI                      = 0x0001;
    public static final int TRANSPORT_BT                        = 0x0002;
    public static final int TRANSPORT_BLE                       = 0x0004;
    public static final int TRANSPORT_USB                       = 0x0008;
    public static final int TRANSPORT_SCS                       = 0x0010;
    public static final int TRANSPORT_MOBILE                    = 0x0010;

    // Connection states
    public static final int STATE_CONNECTING                    = 0;
    /**
     * Sequential values from 0 to 4, compared by equality rather than as bits.
     */
    public static final int STATE_CONNECTED                     = 1;
    public static final int STATE_DISCONNECTING                 = 2;
    public static final int STATE_DISCONNECTED                  = 3;
    public static final int STATE_NONE                          = 4;

    /**
     * Message identifier for a connection state change.
     */
    public static final int CONNECT_STATE_CHANGED_MESSAGE       = 100;

    /**
     * Non-negative connect results mean the link is up: 0 for a new connection, 1 for one already
     * in place.
     */
    public static final int CONNECT_RESULT_SUCCESS              = 0;
    public static final int CONNECT_RESULT_ALREADY_CONNECT      = 1;

    /**
     * Negative connect results are failures, each value naming the component that failed.
     */
    public static final int CONNECT_RESULT_FAIL                 = -1;
    public static final int CONNECT_RESULT_FAIL_BY_DEVICEID     = -2;
    public static final int CONNECT_RESULT_FAIL_BY_HOSTMANAGER  = -3;
    public static final int CONNECT_RESULT_FAIL_BY_CM           = -4;
    public static final int CONNECT_RESULT_FAIL_BY_SAP          = -5;
    public static final int CONNECT_RESULT_FAIL_BY_SETUPMANAGER = -6;

    /**
     * Wi-Fi P2P connect errors, numbered 6 to 9.
     */
    public static final int ERROR_WIFIP2P_CONNECT_ERROR         = 6;
    public static final int ERROR_WIFIP2P_CONNECT_TIMEOUT       = 7;
    public static final int ERROR_WIFIP2P_CONNECT_BUSY          = 8;
    public static final int ERROR_WIFIP2P_CONNECT_NOT_SUPPORTED = 9;

    /**
     * Preference key for incoming call settings.
     */
    public static final String INCOMING_CALL_PREF               = "INCOMING_CALL_PREF";

    /**
     * Key names for per-transport notification priority and size values.
     */
    public static final String DEVICE_BLE_NOTIFICATION_ATTRIBUTE_PRIORITY = "DeviceBLENotificationAttributePriority";
    public static final String DEVICE_BLE_NOTIFICATION_SIZE     = "DeviceBLENotificationSize";
    public static final String DEVICE_BT_NOTIFICATION_ATTRIBUTE_PRIORITY  = "DeviceBTNotificationAttributePriority";
    public static final String DEVICE_BT_NOTIFICATION_SIZE      = "DeviceBTNotificationSize";

    /**
     * Numeric code reported for a network failure.
     */
    public static final int NETWORK_ERROR                       = 33000;

    // SCLOUD service provisioning denied error
    public static final int SCLOUD_USER_DATA_RESTRICTED_ERROR   = 101902;

    // Device was in Dormant mode error
    public static final int DORMANT_MODE_ERROR                  = 19012;

    // used for selecting bluetooth services
    public static final int BLUETOOTH_SERVICE_TYPE_GATT         = 0x1;
    /**
     * Only GATT, PAN and HFP are single bits. SPP (0x5) equals GATT | HFP and ALL (0x6) equals PAN
     * | HFP, so a test such as (type & 0x1) != 0 is also true for SPP, and these values need an
     * exact comparison.
     */
    public static final int BLUETOOTH_SERVICE_TYPE_PAN          = 0x2;
    public static final int BLUETOOTH_SERVICE_TYPE_HFP          = 0x4;
    public static final int BLUETOOTH_SERVICE_TYPE_SPP          = 0x5;
    public static final int BLUETOOTH_SERVICE_TYPE_ALL          = 0x6;

    /**
     * Message type strings for link state changes and errors.
     */
    public static final String CONNECTION_MANAGER_MESSAGE_TYPE_LINK_STATE_CHANGED = "connection_manager_message_type_link_state_changed";
    public static final String CONNECTION_MANAGER_MESSAGE_TYPE_ONERROR = "connection_manager_message_type_onerror";

    /**
     * Key marking that a restore is in progress.
     */
    public static final String KEY_RESTORE_STATUS_ONGOING = "restore_ongoing";

    /**
     * Update and download progress statuses, numbered 1 to 16 with no gaps; start, failed and
     * success come in groups of three for the update and essential downloads.
     */
    public static final int STATUS_UPDATE_CHECK_START = 1;
    public static final int STATUS_UPDATE_CHECK_FAILED = 2;
    public static final int STATUS_UPDATE_NOT_AVAILABLE = 3;
    public static final int STATUS_UPDATE_DOWNLOAD_START = 4;
    public static final int STATUS_UPDATE_DOWNLOAD_FAILED = 5;
    public static final int STATUS_UPDATE_DOWNLOAD_SUCCESS = 6;
    public static final int STATUS_ESSENTIAL_DOWNLOAD_START = 7;
    public static final int STATUS_ESSENTIAL_DOWNLOAD_FAILED = 8;
    public static final int STATUS_ESSENTIAL_DOWNLOAD_SUCCESS = 9;
    public static final int STATUS_DOWNLOAD_PROGRESS = 10;
    public static final int STATUS_NO_NETWORK = 11;
    public static final int STATUS_UPDATE_DOWNLOAD_URL_NOT_AVAILABLE = 12;
    public static final int STATUS_ESSENIAL_DOWNLOAD_URL_NOT_AVAILABLE = 13;
    public static final int STATUS_DOWNLOAD_NOT_REQUIRED = 14;
    public static final int STATUS_INSTALL_SUCCEED = 15;
    public static final int STATUS_INSTALL_FAILED = 16;

    // Network Status
    public static final int BT_UNPAIRED                 = 0;
    /**
     * Bluetooth status rising from unpaired (0) to connected (2).
     */
    public static final int BT_DISCONNECTED             = 1;
    public static final int BT_CONNECTED                = 2;


    /**
     * Backup and restore modes 1 to 6, covering cloud, local and the SCLOUD variants.
     */
    public static final int  SYSTEM_BACKUP_CLOUD                = 1;
    public static final int  SYSTEM_BACKUP_LOCAL                = 2;
    public static final int  SYSTEM_BACKUP_SCLOUD               = 3;
    public static final int  SYSTEM_BACKUP_SCLOUD_GM            = 4;
    public static final int  SYSTEM_RESTORE_SCLOUD_GM           = 5;
    public static final int  SYSTEM_RESTORE_AFTER_RESET_SCLOUD_GM      = 6;

    /**
     * 99 lies outside the 1 to 6 mode range, so it cannot collide with those modes.
     */
    public static final int RESTORE_AFTER_RESET                 = 99;

    // progress value
    public static final String PROGRESS = "progress";
    /**
     * Key names for progress, status, error and backup location extras.
     */
    public static final String STATUS = "status";
    public static final String BNR_ERROR = "bnr_error";
    public static final String BACKUP_TYPE = "BACKUP_LOCAL_OR_CLOUD";
    public static final String EXTRAS_SYSTEM_BACKUP_LOCATION = "EXTRAS_SYSTEM_BACKUP_LOCATION";

    /**
     * Preference keys for the last backup and restore times.
     */
    public final static String LAST_BACKUP_TIME = "LAST_BACKUP_TIME";

    public final static String LAST_RESTORE_TIME = "LAST_RESTORE_TIME";
    /**
     * Preference file name that holds the restore status.
     */
    public final static String RESTORE_STATUS_PREF_NAME = "RESTORE_STATUS";

    /**
     * Broadcast action strings for backup, restore and reset completion.
     */
    public static final String ACTION_APP_BACKUP_COMPLETE                   = "com.samsung.android.app.watchmanager_BACKUP_COMPLETE";
    public static final String ACTION_WATCHMANAGER_BACKUP                   = "android.intent.watchmanager.action.BACKUP";
    public static final String ACTION_SYSTEM_RESTORE_COMPLETE               = "com.samsung.android.hostmanager.SYSTEM_RESTORE_COMPLETE";
    public static final String ACTION_SYSTEM_RESET_COMPLETE                 = "com.samsung.android.hostmanager.SYSTEM_RESET_COMPLETE";
    public static final String ACTION_SYSTEM_BACKUP_COMPLETE                = "com.samsung.android.hostmanager.SYSTEM_BACKUP_COMPLETE";

    // S-Cloud
    public static final String ACTION_SYSTEM_BACKUP_FOR_SCLOUD_COMPLETE     = "com.samsung.android.hostmanager.SYSTEM_BACKUP_FOR_SCLOUD_COMPLETE";
    /**
     * Completion actions for restore and GM backup through SCLOUD.
     */
    public static final String ACTION_SYSTEM_RESTORE_FOR_SCLOUD_COMPLETE    = "com.samsung.android.hostmanager.SYSTEM_RESTORE_FOR_SCLOUD_COMPLETE";
    public static final String ACTION_SYSTEM_SCLOUD_GM_BACKUP_COMPLETE      = "com.samsung.android.hostmanager.SYSTEM_SCLOUD_GM_BACKUP_COMPLETE";

    /**
     * Codes for where a marking came from: UI, add, change or recovery, numbered 1 to 4.
     */
    public static final int NS_MARKED_FROM_WHEARE_UI = 1;
    public static final int NS_MARKED_FROM_WHEARE_ADD = 2;
    public static final int NS_MARKED_FROM_WHEARE_CHANGED = 3;
    public static final int NS_MARKED_FROM_WHEARE_RECOVERY = 4;
}
