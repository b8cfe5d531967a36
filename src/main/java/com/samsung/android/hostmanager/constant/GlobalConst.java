/*
 * Holds named int and String constants, grouped by prefix: JSON_MESSAGE_ message codes, uninstall,
 * install and setup codes, and string keys for preferences, XML file names, intent actions, extras
 * and device feature flags. Every field except providerPkgNames is a primitive or String with a
 * constant initializer. That makes each one a compile-time constant that javac copies into every
 * class that reads it, so changing a value means rebuilding those classes too. All codes are plain
 * ints and Strings, so no type ties a value to its family, and several families reuse the same
 * numbers.
 */
package com.samsung.android.hostmanager.constant;

/**
 * Fields of an interface are implicitly public, static and final, so the explicit modifiers below
 * change nothing. Other classes reach them by qualified name, by static import, or by implementing
 * this interface, which brings every name into the implementer's scope.
 */
public interface GlobalConst {

    public static final String HM_GLOBAL_PREF = "HOSTMANAGER_GLOBAL_PREFERENCE";
    /**
     * The literal is spelled with three n's, unlike the constant's name. Keys are compared as
     * exact strings, so code should refer to this constant rather than retype the text.
     */
    public static final String SETTINGS_KEY_LAST_CONNECTED_DEVICE_TYPE = "last_connnected_device_type";
    /**
     * Uninstall result codes run from 0 to 3, with 0 meaning an unknown result. They overlap the
     * UNINSTALL_FROM_ source codes below; for example UNINSTALL_SUCCEEDED and
     * UNINSTALL_FROM_APPLICATION_MANAGER are both 1. A bare int can only be read correctly once
     * you know which of the two families it belongs to.
     */
    public static final int UNINSTALL_FAILED = 2;
    public static final int UNINSTALL_SUCCEEDED = 1;
    public static final int UNINSTALL_FAIL_SAP_DICONNECTED = 3;
    public static final int UNINSTALL_UNKNOWN_RESULT = 0;
    /**
     * Source codes run from -1 to 9. Values 1 to 9 name the requesting screens, 0 is the finish
     * checker and -1 is an unknown requester. A new source needs a value outside -1..9 to stay
     * distinct.
     */
    public static final int UNINSTALL_FROM_APPLICATION_MANAGER = 1;
    public static final int UNINSTALL_FROM_CLOCKS = 2;
    public static final int UNINSTALL_FROM_WAPPS = 3;
    public static final int UNINSTALL_FROM_FONTS = 4;
    public static final int UNINSTALL_FROM_TTS = 5;
    public static final int UNINSTALL_FROM_IME = 6;
    public static final int UNINSTALL_FROM_RESTORE = 7;
    public static final int UNINSTALL_FROM_PRELOAD = 8;
    public static final int UNINSTALL_FROM_WEBSTORE = 9;
    public static final int UNINSTALL_FROM_FINISH_CHECKER = 0;
    public static final int UNINSTALL_FROM_UNKNOWN_REQUEST = -1;
    /**
     * Most codes in this block sit in the 4000s, but they are not in numeric order: 4048 comes
     * before 4043, 4042 and 4041. The block also contains 5036, 5047, 5054 to 5057, 6011, 6012,
     * 9001 and 9002. Search the whole interface for a number before assigning a new code.
     */
    public static final int JSON_MESSAGE_CHANGE_IDLE_CLOCK_FROM_WEARABLE = 4000;
    public static final int JSON_MESSAGE_CHANGE_SETTING_SMART_RELAY_FROM_WEARABLE = 4001;
    public static final int JSON_MESSAGE_CHANGE_SETTING_GESTURE_FROM_WEARABLE = 4002;
    public static final int JSON_MESSAGE_REQUEST_STOP_FIND_MY_WEARABLE_DEVICE_FROM_WEARABLE = 4003;
    public static final int JSON_MESSAGE_RESPONSE_FIND_MY_WEARABLE_DEVICE_ACTIVITY_STARTED_FROM_WEARABLE = 4004;
    public static final int JSON_MESSAGE_FINISH_SETUP_WIZARD_FROM_WEARABLE = 4005;
    public static final int JSON_MESSAGE_RESPONSE_READY_FOR_RESTORE_FROM_WEARABLE = 4006;
    public static final int JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE = 4007;
    public static final int JSON_MESSAGE_CHANGE_SETTING_PDPRESSING_FROM_WEARABLE = 4008;
    /**
     * Numbering skips 4009, and 4012 and 4013 are also unassigned in this interface.
     */
    public static final int JSON_MESSAGE_CLOCK_SETTING_RESPONSE_FROM_WEARABLE = 4010;
    public static final int JSON_MESSAGE_WALLPAPER_CHANGE_RESPONSE_FROM_WEARABLE = 4011;
    public static final int JSON_MESSAGE_3G_CONNECTION_VALUE_SET_FROM_WEARABLE = 4014;
    public static final int JSON_MESSAGE_RESPONSE_WEARABLE_LOCATION_FROM_WEARABLE = 4015;
    public static final int JSON_MESSAGE_RESPONSE_FIND_MY_WEARABLE_ALERTSTART_FROM_WEARABLE = 4016;
    /**
     * 4017, 4019, 4023, 4027 and 4029 have no constant here, although their neighbours 4016, 4018,
     * 4020, 4024 and 4028 do.
     */
    public static final int JSON_MESSAGE_CHANGE_FONT_FROM_WEARABLE = 4018;
    public static final int JSON_MESSAGE_CHANGE_SETTING_GEAR_NUMBER_FROM_WEARABLE = 4020;
    public static final int JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_PALM_OVER_FROM_WEARABLE = 4021;
    public static final int JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_SWIPE_CAPTURE_FROM_WEARABLE = 4022;
    public static final int JSON_MESSAGE_CHANGE_IME_FROM_WEARABLE = 4024;
    public static final int JSON_MESSAGE_CHANGE_UPS_STATE_FROM_WEARABLE = 4025;
    public static final int JSON_MESSAGE_CHANGE_HOST_LOCATION_FROM_WEARABLE = 4026;
    public static final int JSON_MESSAGE_LOCALE_CHANGED_FROM_WEARABLE = 4028;
    public static final int JSON_MESSAGE_CLOCK_SETTING_CHANGED_FROM_WEARABLE = 4030;
    public static final int JSON_MESSAGE_CHANGE_SETTING_MOBILE_NETWORK_FROM_WEARABLE = 4031;
    public static final int JSON_MESSAGE_CLOCK_SET_IDLE_RES_FROM_WEARABLE = 4032;
    public static final int JSON_MESSAGE_RESPONSE_SCREENLOCK_FROM_WEARABLE = 4044;
    public static final int JSON_MESSAGE_CHANGE_SETTING_NOTI_INDICATOR_FROM_WEARABLE =4045;
    public static final int JSON_MESSAGE_WATCHFACE_UPDATE_REORDER_FROM_WEARABLE = 4048;
    public static final int JSON_MESSAGE_RES_DATESTR_CLOCK_FROM_WEARABLE = 4043;
    public static final int JSON_MESSAGE_WATCHFACE_ICON_UPDATE_FROM_WEARABLE = 4042;
    public static final int JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW__FROM_WEARABLE = 4041;
    /**
     * These three codes, 4033 to 4035, share the 4000s range but do not carry the FROM_WEARABLE
     * suffix. The request (4033) and response (4034) codes are consecutive.
     */
    public static final int JSON_MESSAGE_FMG_LOCK_GEAR_REQUEST = 4033;
    public static final int JSON_MESSAGE_FMG_LOCK_GEAR_RESPONSE = 4034;
    public static final int JSON_MESSAGE_FMG_RESET_GEAR_RESPONSE = 4035;
    /**
     * 4036 and 4038 to 4040 are unassigned, so 4037 stands alone between 4035 and 4041.
     */
    public static final int JSON_MESSAGE_CHANGE_SETTING_AUTO_CFD_FROM_WEARABLE = 4037;
    public static final int JSON_MESSAGE_WATCHFACE_ENTERED_DETAILSETTING_FROM_WEARABLE = 4047;
    /**
     * This code is in the 5000s next to 5055 and 5056, even though its name ends in FROM_WEARABLE
     * like the 4000s codes.
     */
    public static final int JSON_MESSAGE_WATCHFACE_GET_CLOCKLIST_MISMATCH_REQ_FROM_WEARABLE = 5057;
    public static final int JSON_MESSAGE_WATCH_FACE_PROGESS_UPDATE_FROM_WEARABLE = 4044;
    public static final int JSON_MESSAGE_UPS_MODE_RESPONSE_FROM_WEARABLE = 4049;
    public static final int JSON_MESSAGE_EMAIL_LOGGING_SETTING = 5036;
    public static final int JSON_MESSAGE_ACCOUNT_INFO_RES = 5054;
    public static final int JSON_MESSAGE_LOGIN_STATE_TO_TSHARE = 5047;
    public static final int JSON_MESSAGE_WATCHFACE_UPDATE_REORDER_FROM_APPSIDE = 5055;
    public static final int JSON_MESSAGE_WATCHFACE_REORDER_INFO_REQ_FROM_APPSIDE = 5056;
    /**
     * 6011 and 6012 continue the 6010 code declared as
     * JSON_MESSAGE_SEND_REQUEST_NUMBERSYNC_SETUP_FROM_APPSIDE. Together they form the run 6010 to
     * 6012, and 6013 follows in the next block.
     */
    public static final int JSON_MESSAGE_RESPONSE_NUMBERSYNC_REGISTER_FROM_WEARABLE = 6011;
    public static final int JSON_MESSAGE_UPDATE_NUMBERSYNC_REGISTER_FROM_WEARABLE = 6012;
    /**
     * Two codes, 9001 and 9002, differ only by the page named in the constant. Because the values
     * are distinct, a handler can tell the two cases apart by the int alone.
     */
    public static final int JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_MAINPAGE = 9001;
    public static final int JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_APPPAGE = 9002;

    /**
     * 5000s codes, listed mostly in ascending order, though 5019 is declared after 5020. Values
     * 5003, 5012, 5014, 5017, 5021, 5022 and 5025 to 5027 are skipped here. 5028 (mobile network)
     * and 5049 (power saving off) are declared further down, outside this block.
     */
    public static final int    JSON_MESSAGE_SET_IDLE_CLOCK_FROM_APPSIDE = 5001;
    public static final int    JSON_MESSAGE_REQ_DATESTR_CLOCK_FROM_APPSIDE = 5002;
    public static final int    JSON_MESSAGE_SET_SETTING_SMART_RELAY_FROM_APPSIDE = 5004;
    public static final int    JSON_MESSAGE_SET_SETTING_GESTURE_FROM_APPSIDE = 5005;
    public static final int    JSON_MESSAGE_SET_SETTING_POWERKEYDOUBLE_FROM_APPSIDE = 5006;
    public static final int    JSON_MESSAGE_REQUEST_START_FIND_MY_WEARABLE_DEVICE_FROM_APPSIDE = 5007;
    public static final int    JSON_MESSAGE_REQUEST_STOP_FIND_MY_WEARABLE_DEVICE_FROM_APPSIDE = 5008;
    public static final int    JSON_MESSAGE_SEND_SETTING_RESULT_DATA = 5009;
    /**
     * 5010 and 5011 are consecutive. The second is the variant whose name ends in UNCONDITIONALLY.
     */
    public static final int    JSON_MESSAGE_SET_SETTING_SAFETY_ASSISTANCE_FROM_APPSIDE = 5010;
    public static final int    JSON_MESSAGE_SET_SETTING_SAFETY_ASSISTANCE_FROM_APPSIDE_UNCONDITIONALLY = 5011;
    public static final int    JSON_MESSAGE_REQUEST_SEND_HELP_MSG_VOICE_RECORDING_FROM_APPSIDE = 5013;
    public static final int    JSON_MESSAGE_REQUEST_EULA_SCREEN_LAUNCHED_FROM_APPSIDE = 5015;
    public static final int    JSON_MESSAGE_REQUEST_WEARABLE_RESET_FROM_APPSIDE = 5016;
    public static final int    JSON_MESSAGE_REQUEST_WEARABLE_LOCATION_FROM_APPSIDE      = 5018;
    public static final int    JSON_MESSAGE_SET_FONT_FROM_APPSIDE                       = 5020;
    public static final int    JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_SWIPE_CAPTURE_FROM_APPSIDE = 5019;
    public static final int    JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_PALM_OVER_FROM_APPSIDE = 5023;
    public static final int    JSON_MESSAGE_SET_IME_FROM_APPSIDE                        = 5024;
    public static final int    JSON_MESSAGE_REQUEST_HANDLE_RESET_GEAR_FROM_APPSIDE      = 5029;
    public static final int    JSON_MESSAGE_SEND_REQUEST_WATCHFACE_RESOURCE_FROM_APPSIDE = 5038;
    public static final int    JSON_MESSAGE_SYNC_WIFI_AP_DATA_FROM_APPSIDE              = 5039;
    /**
     * 5037 and 5040 are the install and modify variants of JSON_MESSAGE_SEND_SETTING_RESULT_DATA
     * (5009). They are three distinct values, not flags to combine.
     */
    public static final int    JSON_MESSAGE_SEND_SETTING_RESULT_DATA_FOR_INSTALL = 5037;
    public static final int    JSON_MESSAGE_SEND_SETTING_RESULT_DATA_FOR_MODIFY = 5040;
    public static final int    JSON_MESSAGE_SET_MYAPSS_DATA_FROM_APPSIDE = 5041;
    public static final int    JSON_MESSAGE_SET_MYAPSS_REORDER_FROM_APPSIDE = 5042;
    public static final int    JSON_MESSAGE_SETTING_SMART_REPLY_FROM_APPSIDE  = 5043;
    public static final int    JSON_MESSAGE_SET_PRIMARY_CONTACTS_FROM_APPSIDE_NS = 5044;
    public static final int    JSON_MESSAGE_SETTING_AUTO_UPDATE = 5045;
    public static final int    JSON_MESSAGE_SETTING_AUTO_UPDATE_NOTIFICATION_SETTING = 5046;
    public static final int    JSON_MESSAGE_SEND_REQUEST_NUMBERSYNC_SETUP_FROM_APPSIDE = 6010;
    public static final int    JSON_MESSAGE_SHOW_WHILE_WEARING_GEAR_REQ = 6013;
    /**
     * The 7000s codes used here are 7001, 7004, 7005, 7008 and 7011. The gaps between them have no
     * constant in this interface.
     */
    public static final int    JSON_MESSAGE_AUTO_SWITCH_CONNECTION = 7001;
    public static final int    JSON_MESSAGE_APP_USER_AGREEMENT_REQ = 7004;
    public static final int    JSON_MESSAGE_APP_USER_AGREEMENT_FMDFMG_REQ = 7005;
    public static final int    JSON_MESSAGE_PUSH_APPS_LIST_DISABLED_REQ = 7008;
    public static final int    JSON_MESSAGE_SHOW_ON_GEAR_REQ = 7011;
    /**
     * XML tag and field names are matched as exact strings. String.equals is case-sensitive, so
     * "ARS" and "ars" would not match.
     */
    public static final String TAG_SETTING_ROOT = "root";
    public static final String TAG_XML_ITEM = "item";
    public static final String TAG_CF_SUPPORT = "cf_support";
    public static final String TAG_PRIMARY_NUMBER = "primary_num";
    public static final String TAG_CF_TYPE = "cf_type";
    public static final String TAG_FWDNUM = "fwdnum";
    public static final String TAG_DISABLENUM = "disable_num";
    public static final String TAG_MULTI_SIM = "multi_sim";
    public static final String TAG_MULTI_SIM_CATEGORY = "multi_sim_category";
    public static final String TAG_CARRIER = "carrier";
    public static final String TAG_CARRIER_REQ = "carrier_req";
    public static final String TAG_MCC = "mcc";
    public static final String TAG_MNC = "mnc";
    public static final String TAG_SUPPORT_PRIMARY = "support_primary";
    /**
     * Carrier request values are "unconditional", "conditional" and the four "conditional_"
     * variants declared just below. FIELD_CF_TYPE_ names the three forwarding types ARS, USSD and
     * SS.
     */
    public static final String FIELD_CARRIER_REQ_UNCONDITIONAL = "unconditional";
    public static final String FIELD_CARRIER_REQ_CONDITIONAL = "conditional";
    public static final String FIELD_CF_TYPE_ARS = "ARS";
    public static final String FIELD_CF_TYPE_USSD = "USSD";
    public static final String FIELD_CF_TYPE_SS = "SS";
    public static final String FIELD_CARRIER_REQ_CONDITIONAL_BUSY = "conditional_busy";
    public static final String FIELD_CARRIER_REQ_CONDITIONAL_UNANSWERED = "conditional_unanswered";
    public static final String FIELD_CARRIER_REQ_CONDITIONAL_ALL = "conditional_all";
    public static final String FIELD_CARRIER_REQ_CONDITIONAL_NOT_REACHABLE = "conditional_not_reachable";
    /**
     * These are lower-case text forms of the booleans. They equal Boolean.toString(true) and
     * Boolean.toString(false), and Boolean.parseBoolean(TRUE) returns true. When the other string
     * may not be a literal, compare with equals rather than ==.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    /**
     * This mobile network code, 5028, falls inside the 5000s range of the block above. It does not
     * collide with any value there.
     */
    public static final int    JSON_MESSAGE_CHANGE_SETTING_MOBILE_NETWORK_FROM_APPSIDE = 5028;
    public static final String XML_CALLFWD_LIST = "callfwdlist.xml";
    /**
     * FIELD_CF_PRIMARY_NUMBER_NONE and ABSENT_SIM_CARD_STATE are both the string "none". A stored
     * value therefore cannot show which of the two constants wrote it.
     */
    public static final String FIELD_CF_PRIMARY_NUMBER_NONE = "none";
    public static final String ABSENT_SIM_CARD_STATE = "none";
    /**
     * These three are plain key strings: "CrossConnection", "isGearResetNeeded" and "result". They
     * are camel-case or single words, unlike the snake-case preference keys further down.
     */
    public static final String CROSS_CONNECTION_TAG = "CrossConnection";
    public static final String IS_GEAR_RESET_NEEDED = "isGearResetNeeded";
    public static final String RESULT_VALUE = "result";

    public static final String REPLY_CHOICE_VALUE = "reply_choice_value";

    /**
     * The two quick response kinds are 1 and 2. No constant here takes 0.
     */
    public static final int    QUICK_TEXTTEMPLATE = 1;
    public static final int    QUICK_CALLREJECT = 2;

    /**
     * This package name is also the first entry of providerPkgNames. Changing it changes that
     * array as well.
     */
    public static final String PACKAGE_NAME_SAP_ACCESSORY = "com.samsung.accessory";
    public static final String THIN_UNIFIED_HOST_MANAGER = "com.samsung.android.app.twatchmanager";
    /**
     * This is a simple activity class name with no package prefix, so a caller must supply the
     * package separately to build a component.
     */
    public static final String ACTIVITY_NAME_UHM_CONNECT = "HMLaunchActivity";

    /**
     * These XML file names are bare, with no directory part. Whatever reads or writes them decides
     * the folder. XML_CALLFWD_LIST above and XML_CLOCKLIST below follow the same pattern.
     */
    public static final String XML_SETTINGS_RESULT = "settings_result.xml";
    public static final String XML_TTSLIST = "ttslist.xml";
    public static final String XML_WAPPLIST = "wapplist.xml";

    public static final String XML_FONTLIST = "fontlist.xml";
    public static final String XML_IMELIST = "imelist.xml";
    /**
     * Value 4 is not used by any of the setup category constants declared lower down, which use 1,
     * 2, 6, 7, 8, 9, 10 and 11.
     */
    public static final int    SETTING_SETUP = 4;
    /**
     * Three states, with the disabled case mapped to 0 rather than to a third positive number.
     */
    public static final int    SAMSUNGAPPS_EXISTED = 1;
    public static final int    SAMSUNGAPPS_NOT_EXISTED = 2;
    public static final int    SAMSUNGAPPS_EXISTED_BUT_DISABLED = 0;

    public static final String MODEL_NAME_GEAR = "GALAXY Gear";
    public static final String MODEL_NAME_NECKLET = "Gear Circle";

    /**
     * Both action strings share the "watchdualclock." prefix. Intent actions are matched exactly,
     * so sender and receiver must use the same constant.
     */
    public static final String ACTION_CITY_INFO_RESPONSE = "watchdualclock.response.CITYINFO";
    public static final String ACTION_DUALCLOCK_SETTING_INFO = "watchdualclock.WATCH_DUALCLOCK_SETTINGINFO";

    public static final String WEB_STORE_DOMAIN = "web_store_Domain";
    public static final String LAUNCH_WEB_STORE_INTENT = "com.samsung.android.gearfit2plugin.Launch_WEBSTORE";
    public static final String WEB_STORE_MCC = "web_store_mcc";

    /**
     * The two capability exchange type strings, "sync" and "connect", are distinct values.
     */
    public static final String CAPABILITY_EXCHANGE_TYPE_FORCESYNC = "sync";
    public static final String CAPABILITY_EXCHANGE_TYPE_CONNECT = "connect";
    public static final String BLOCK_EMERGENCY_MESSAGE= "block_emergency_message";
    
    /**
     * DIGITAL_CLOCK_NAME is "digital" and MY_PHOTO_CLOCK_NAME further down is "photo". Both are
     * short lower-case clock names.
     */
    public static final String DIGITAL_CLOCK_NAME = "digital";

    /**
     * SYNC_IDLE_CLOCK (6001) and SYNC_SETTING_LIST (6003) equal MESSAGE_RESTORE_READY and
     * MESSAGE_CLOCKS_UNINSTALL_COMPLETE. Only the surrounding context can separate these pairs.
     */
    public static final int SYNC_IDLE_CLOCK = 6001;
    public static final int SYNC_SETTING_LIST = 6003;

    public static final String APP_SYNC_COMPLETED = "appsyncompleted";
    /**
     * These are two different broadcast action strings for a connection change. A receiver
     * registered for one will not get intents sent with the other.
     */
    public static final String CONNECTION_CHANGE_INTENT_TO_APPSTORE = "com.samsung.android.pm.action.WEARABLE_DEVICE_CHANGED";
    public static final String CONNECTION_CHANGE_INTENT_TO_EXTERNAL = "com.samsung.android.action.WEARABLE_CONNECTION_STATUS_CHANGED";
    /**
     * The two "do not show again" preference keys below are distinct strings, so each dialog keeps
     * its own flag.
     */
    public static final String AUTO_CALL_FORWARDING_POPUP_DO_NOT_AGAIN = "prefAutoCallForwardingDialogDoNotAgain";
    public static final String NUMBERSYNC_DO_NOT_AGAIN = "prefNumbersyncDoNotAgain";
    /**
     * This is a two-state flag: 1 when activated, 0 when deactivated.
     */
    public static final int    CFWD_REQUESTED_PREF_ACTIVATED = 1;
    public static final int    CFWD_REQUESTED_PREF_DEACTIVATED = 0;

    /**
     * The attach and detach actions differ only in their last segment, ATTACHED versus DETACHED.
     */
    public static final String ACTION_DEVICE_ATTACHED = "android.accessory.device.action.ATTACHED";
    public static final String ACTION_DEVICE_DETACHED = "android.accessory.device.action.DETACHED";

    /**
     * Each preference key in this group is a distinct string. SEND_HELP_PREF and the SEND_HELP_
     * keys that follow use the same "send_help_" prefix as the PREF_EMERGENCY_ keys, but do not
     * collide with them.
     */
    public static final String PREF_EMERGENCY_ADT_MODE = "send_help_adt_mode_pref";
    public static final String PREF_EMERGENCY_PARTNER_APPID = "send_help_emergency_partner_appid_pref";
    public static final String PREF_EMERGENCY_CALL_NAME = "send_help_emergency_contact_name_pref";
    public static final String PREF_EMERGENCY_CALL_NUMBER = "send_help_emergency_contact_number_pref";
    public static final String PREF_SAFETY_ENABLE = "safety_enable";
    public static final String PREF_SEND_B_EMERGENCY_MESSAGE = "send_b_emergency_message";
    public static final String PREF_SCREEN_LOCK = "screenlock";
    public static final String PREF_GEAR_WEAR_STATUS = "pref_gear_wear_status";
    public static final String PREF_SCREEN_LOCK_KEY = "screenlock_key";
    public static final String PREF_REMOTE_LOCK = "remotelock";
    public static final String PREF_ITEM_SAFETY_AGREEMENT_DIALOG_DO_NOT_AGAIN = "PrefSafetyAgreementsDoNotAgain";
    public static final String PREF_SETTING = "PrefSettings";
    public static final String SEND_VOCREC = "send_vocrec";
    /**
     * Both values start with an underscore, so they read as suffixes. For example, appending
     * BACKUP_TIME to a key "x" gives "x_backup_time". That is a different string from
     * SHARED_PREF_BACKUP_TIME, "last_backup_time".
     */
    public static final String BACKUP_TIME = "_backup_time";
    public static final String RESTORE_TIME = "_restore_time";
    public static final String SHARED_PREF_BACKUP_TIME = "last_backup_time";
    public static final String ACTION_BACKUP_LOG = "com.samsung.android.plugin.BACKUP_LOG";
    public static final String SEND_HELP_PREF = "send_help_pref";
    public static final String SEND_HELP_LOCATION_PREF = "send_help_location_pref";
    public static final String SEND_HELP_AUTO_START_PREF = "send_help_auto_start_pref";
    public static final String SEND_HELP_DELAY_TIMER_PREF = "send_help_delay_timer_pref";
    public static final String SEND_HELP_SILENT_CALL_PREF = "send_help_silent_call_pref";
    public static final String SHARE_LOCATION_PREF = "share_location_pref";
    public static final String EMERGENCY_GEAR_ONS = "EmergencyGearONS";
    /**
     * This provider name is also the second entry of providerPkgNames. Changing it changes that
     * array.
     */
    public static final String FILE_TRANS_PROVIDER = "com.samsung.accessory.safiletransfer";
    public static final String INTENT_SCSTOKEN_UPDATED = "com.samsung.android.hostmanager.SCSTOKEN_UPDATED";
    /**
     * 10,000,000 fits in an int, whose maximum is 2,147,483,647, with room to spare. Even ten
     * times this value stays in range.
     */
    public static final int    MAX_ARRAY_SIZE_LIMIT = 10000000;

    /**
     * 5049 is declared apart from the 5000s block above. No other constant in this interface uses
     * it, although 4049 exists in the 4000s block.
     */
    public static final int    JSON_MESSAGE_SET_PSM_OFF = 5049;

    /**
     * The setup category values below range from 1 to 11, all under MAX_SETUP_CATEGORY (12). An
     * array of length 12 would have indices 0 to 11 and so cover the largest value,
     * CLOCKS_ORDER_SETUP. MYAPPS_SETUP and GALLERY are both 2, and WALLPAPERS and CLOCKS_SETUP are
     * both 1, so those pairs cannot be told apart by value.
     */
    public static final int    MAX_SETUP_CATEGORY= 12;
    public static final int    WALLPAPERS = 1;
    public static final int    MYAPPS_SETUP = 2;
    public static final int    GALLERY = 2;
    public static final int    FONTS_SETUP = 8;
    public static final int    CLOCKS_SETUP = 1;
    public static final int    CLOCK_SETUP_WITHOUT_IDLE_CLOCK_SYNC = 6;
    public static final int    TTS_SETUP = 9;
    public static final int    IME_SETUP = 10;
    public static final int    APPS_ORDER_SETUP = 7;
    public static final int    CLOCKS_ORDER_SETUP = 11;

    /**
     * This device setup type family matches the setup categories for clocks (1) and my apps (2)
     * but diverges after that. Fonts are 6 here but 8 as FONTS_SETUP, and 6 is
     * CLOCK_SETUP_WITHOUT_IDLE_CLOCK_SYNC in the other family, so values must not be passed
     * between the two families.
     */
    public static final int    DEVICE_SETUP_TYPE_CLOCKS = 1;
    public static final int    DEVICE_SETUP_TYPE_MYAPPS = 2;
    public static final int    DEVICE_SETUP_TYPE_SETTINGS = 5;
    public static final int    DEVICE_SETUP_TYPE_FONTS = 6;

    public static final String ACTION_LANGUAGE_CHANGING = "android.intent.watchmanager.action.LANGUAGE_CHANGING";

    /**
     * TAG_SMARTRELAY is the same string, "smartrelay", as DEVICE_FEATURE_HOST_SMART_RELAY further
     * down.
     */
    public static final String TAG_SIMPOLICY = "simpolicy";
    public static final String TAG_SMARTRELAY = "smartrelay";
    public static final String TAG_ALWAYSONCLOCK = "alwaysonclock";
    public static final String TAG_CLOCKCOLOR = "clockcolor";
    public static final String TAG_FREESRV = "freesrv";
    public static final String TAG_PDPRESSING = "powerkeydoublepressing";
    public static final String TAG_CONTACTS = "contacts";
    public static final String TAG_LOGS = "logs";
    public static final String TAG_MUSICCONTROLLER = "musiccontroller";
    public static final String TAG_SAFETY = "safety";
    public static final String TAG_SMS_FWD = "sms_fwd";
    public static final String TAG_WAKEUP = "wakeupbygesture";
    /**
     * XML_APPS_ORDER and XML_WATCHAPPS_REORDER are both "apps_order.xml", so they refer to the
     * same file name.
     */
    public static final String XML_CLOCKLIST = "clocklist.xml";
    public static final String XML_CLOCKS_ORDER = "clocklist_order.xml";
    public static final String XML_APPS_ORDER = "apps_order.xml";
    public static final String XML_WATCHAPPS_REORDER = "apps_order.xml";

    /**
     * Each of these four keys has a value equal to its own constant name.
     */
    public static final String DEFAULT_FONT_FAMILYNAME = "DEFAULT_FONT_FAMILYNAME";
    public static final String DEFAULT_CLOCK_PKGNAME = "DEFAULT_CLOCK_PKGNAME";
    public static final String DEFAULT_IME_CLASSNAME = "DEFAULT_IME_CLASSNAME";
    public static final String DEFAULT_PD_CLASSNAME = "DEFAULT_PD_CLASSNAME";

    /**
     * GALLERY_FOLDER begins and ends with a slash, so it can sit between a base path and a file
     * name without extra separators. GALLERY_EXTENSION includes its leading dot.
     */
    public static final String HISTORYBG_LIST_FILENAME = "HomeBackground_Gallery.xml";
    public static final String GALLERY_FOLDER = "/Gallery/";
    public static final String GALLERY_EXTENSION = ".png";
    public static final String GALLERY_PREFIX_FILE_NAME = "extended_wallpaper_";

    public static final String MY_PHOTO_CLOCK_NAME = "photo";

    /**
     * The force Wi-Fi Direct install group is a request action, a result action and four extra key
     * names. The provider package key is "hPackageName", which differs from PENDING_H_PACKAGE_NAME
     * ("h_packageName"), so the two cannot be swapped.
     */
    public static final String FORCE_WIFI_DIRECT_INSTALL_REQUEST_ACTION = "com.samsung.android.gearfit2plugin.SHOW_FORCE_WIFI_DIRECT_INSTALL_DIALOG";
    public static final String FORCE_WIFI_DIRECT_INSTALL_RESULT_ACTION = "com.samsung.android.hostmanager.FORCE_WIFI_DIRECT_INSTALL_RESULT";
    public static final String FORCE_WIFI_DIRECT_INSTALL_DEVICE_ID = "force_wifi_install_deviceId";
    public static final String FORCE_WIFI_DIRECT_INSTALL_APP_PROVIDER_PACKAGE_NAME = "hPackageName";
    public static final String FORCE_WIFI_DIRECT_INSTALL_APP_CONSUMER_PACKAGE_NAME = "consumer_package_name";
    public static final String FORCE_WIFI_DIRECT_INSTALL_FROM = "from";
    public static final String ACTION_PLUGIN_CHANGE_NOTI = "com.samsung.android.plugin.ACTION_PLUGIN_CHANGE_NOTI";
    public static final String PP_AGREEMENT_FMGFMD = "pp_agreement_fmgfmd";
    /**
     * App category codes run from -1 (unknown) to 7. Each value 0 to 7 combines the downloaded or
     * preloaded origin with whether the app is first installed, updated or converted.
     */
    public static final int    GEAR_APP_CATEGORY_UNKNOWN = -1;
    public static final int    GEAR_APP_CATEGORY_DOWNLOADED_STANDALONE_FIRST_INSTALL = 0;
    public static final int    GEAR_APP_CATEGORY_PRELOAD_STANDALONE_FIRST_INSTALL = 1;
    public static final int    GEAR_APP_CATEGORY_PRELOAD_STANDALONE_UPDATED = 2;
    public static final int    GEAR_APP_CATEGORY_PRELOAD_COMBO_APP_UPDATED = 3;
    public static final int    GEAR_APP_CATEGORY_DOWNLOADED_STANDALONE_UPDATED = 4;
    public static final int    GEAR_APP_CATEGORY_PRELOAD_STANDALONE_CONVERTED_TO_COMBO = 5;
    public static final int    GEAR_APP_CATEGORY_DOWNLOADED_STANDALONE_CONVERTED_TO_COMBO = 6;
    public static final int    GEAR_APP_CATEGORY_DOWNLOADED_COMBO_CONVERTED_TO_STANDALONE = 7;

    /**
     * These category labels are Strings, even though they share the GEAR_APP_CATEGORY_ prefix with
     * the int codes above. Both kinds can be used in the same code without a compile error.
     */
    public static final String GEAR_APP_CATEGORY_APP = "WATCH_APP";
    public static final String GEAR_APP_CATEGORY_CLOCK = "WATCH_CLOCK";
    public static final String GEAR_APP_CATEGORY_IME = "IME";
    public static final String GEAR_APP_CATEGORY_TTS = "TTS";
    public static final String GEAR_APP_CATEGORY_FONT = "FONT";

    /**
     * Install source codes run from 1 to 6.
     */
    public static final int    INSTALL_FROM_SAMSUNGAPPS = 1;
    public static final int    INSTALL_FROM_OTHER = 2;
    public static final int    INSTALL_FROM_OTHER_RESERVE = 3;
    public static final int    INSTALL_FROM_RESTORE = 4;
    public static final int    INSTALL_FROM_SPECIAL_REQUEST = 5;
    public static final int    INSTALL_FROM_AUTO_UPDATE = 6;

    /**
     * PENDING_INSTALL_FROM_OTHER equals INSTALL_FROM_OTHER (2), so the two compare equal wherever
     * they meet.
     */
    public static final int    PENDING_INSTALL_FROM_OTHER = 2;
    public static final String PENDING_H_PACKAGE_NAME = "h_packageName";
    public static final String PENDING_APP_INSTALL_DEVICE_ID = "deviceID";

    /**
     * The package list of sap providers.
     */
    public static final String[] providerPkgNames = new String[] {
            PACKAGE_NAME_SAP_ACCESSORY,
            FILE_TRANS_PROVIDER
    };

    /**
     * The three thresholds ascend: 400000000 < 420000000 < 420315000, all within int range. Under
     * a greater-or-equal test, any version that passes the largest also passes the other two.
     */
    public static final int    EXPECTED_VERSION_FOR_RENEWAL = 400000000;
    public static final int    EXPECTED_VERSION_FOR_USING_SUGGESTEDCATEGORY = 420000000;
    public static final int    EXPECTED_VERSION_FOR_USING_SAMSUNGAPPSAPI = 420315000;

    /**
     * The auto switch and connection notification setting keys are two distinct strings.
     */
    public static final String HM_AUTO_SWITCH_KEY = "auto_switch_setting_value";
    public static final String HM_CONNECTION_NOTI_KEY = "connection_noti_setting_value";

    /**
     * Notification kinds run from 0 to 3, with disconnection as 0.
     */
    public static final int NOTI_DISCONNECTION = 0;
    public static final int NOTI_UNPAIRED = 1;
    public static final int NOTI_CONNECTION = 2;
    public static final int NOTI_CONNECTION_NAME_CHANGED = 3;

    /**
     * Connection types are 1 and 2. None is -1, which keeps it apart from every real type.
     */
    public static final int CONNECT_TYPE_BT = 1;
    public static final int CONNECT_TYPE_SCS = 2;
    public static final int CONNECT_TYPE_NONE = -1;

    /**
     * Restore and uninstall message codes run from 6001 to 6009, with 6006 unassigned. 6001 and
     * 6003 are also used by SYNC_IDLE_CLOCK and SYNC_SETTING_LIST.
     */
    public static final int MESSAGE_RESTORE_READY = 6001;
    public static final int MESSAGE_RESTORE_COMPLETE = 6002;
    public static final int MESSAGE_CLOCKS_UNINSTALL_COMPLETE = 6003;
    public static final int RESTORE_PROGRESS_UPDATE = 6004;
    public static final int RESTORE_NOW_COMPLETE = 6005;
    public static final int MESSAGE_WAPPS_UNINSTALL_COMPLETE = 6007;
    public static final int MESSAGE_WEARABLE_APP_UNINSTALL_COMPLETE = 6008;
    public static final int MESSAGE_WATCHFACES_UNINSTALL_COMPLETE = 6009;
    public static final String INSTALLED_COMPANION_APP_LIST = "installed_companion_applist";
    /**
     * The two my-apps order types, "appsOrderXml" and "alphabet", are distinct strings.
     */
    public static final String MYAPPS_ORDER_TYPE_APPS_ORDER_XML = "appsOrderXml";
    public static final String MYAPPS_ORDER_TYPE_ALPHABET = "alphabet";
    public static final String IS_FIRST_CONNECTION = "isFirstConnection";
    public static final String ACTION_WEARABLE_RESET_NEEDED = "android.intent.watchmanager.action.WEARABLE_RESET_NEEDED";
    public static final String ACTION_WRONG_CONNECTION_RESET_GEAR_RECONNECT = "android.intent.watchmanager.action.RESET_GEAR_RECONNECT";
    public static final String ACTION_FULL_SYNC_NEEDED = "com.samsung.android.watchmanager.ACTION_FULL_SYNC_NEEDED";
    public static final String ACTION_NUMBERSYNC_REGISTER = "com.samsung.android.watchmanager.ACTION_NUMBERSYNC_REGISTER";
    public static final String ACTION_NUMBERSYNC_STATE = "com.samsung.android.watchmanager.ACTION_NUMBERSYNC_STATE";
    public static final String INTENT_BACKUP_FILE_RECIEVED = "intent_backup_file_received";
    /**
     * The two app permission names differ, and the companion one ends in ".Companion".
     */
    public static final String WAPP_COMPANION_PERMISSION_NAME = "com.samsung.WATCH_APP_TYPE.Companion";
    public static final String WAPP_PERMISSION_NAME = "com.samsung.wmanager.APP";
    public static final String ACCESS_UNIFIED_HOST_MANAGER_PERM = "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER";
    public static final int RESTORE_NOTIFICATION_ID = 9110;

    public static final String PREF_USER_AGREE_TO_USE_LOCATION = "user_agree_to_use_location_service";
    public static final String ACTION_GEAR_WEAR_ONOFF_SETTING_UPDATE = "android.intent.hostmanager.action.GEAR_WEAR_ONOFF_SETTING_UPDATE";
    public static final String ACTION_NOTIFICATION_SILENT_PHONE_ALERT_OPTION = "android.intent.hostmanager.action.NOTIFICATION_SILENT_PHONE_ALERT_OPTION";
    public static final String DATA_EXCHANGE_FINISHED_FOR_RESTORE = "com.samsung.android.hostmanager.DATA_EXCHANGE_FINISHED";
    /**
     * This string is the same as the Android platform's Intent.ACTION_LOCALE_CHANGED value.
     */
    public static final String ACTION_LOCALE_CHANGED = "android.intent.action.LOCALE_CHANGED";
    public static final String PREF_KEY_BNR_MODE = "backup_restore_mode";
    public static final String PREF_BACKUP_DONE = "backup_was_done";
    public static final String APP_RECOMMENDATION_TIP_APPS_COUNT_SHOW = "app_recommendation_tip_app_count_show";
    public static final String APP_RECOMMENDATION_TIP_SHOW = "app_recommendation_tip_show";
    public static final String LAST_APPS_FOR_YOU_PREF = "last_apps_for_you_pref";
    /**
     * The backup and restore mode is -1 for none and 1 for the cloud mode. The SCLOUD_ stage codes
     * that follow run from 1 to 4.
     */
    public static final int PREF_KEY_BNR_MODE_NONE = -1;
    public static final int PREF_KEY_BNR_MODE_SCLOUD = 1;
    public static final int SCLOUD_DOWNLOAD_BACKUP = 1;
    public static final int SCLOUD_LOCAL_RESTORE = 2;
    public static final int SCLOUD_PKG_RESTORE = 3;
    public static final int SCLOUD_EXTRACTING_DATA = 4;
    public static final String DEVICEINFO_CONNECTED = "com.samsung.android.hostmanager.DEVICEINFO_CONNECTED";
    /**
     * Feature keys are dotted lower-case strings. DEVICE_FEATURE_WEARABLE_PUSH and
     * DEVICE_FEATURE_HOST_PUSH are both "support.push", and DEVICE_FEATURE_HOST_SMART_RELAY equals
     * TAG_SMARTRELAY. Equal strings cannot be told apart by value.
     */
    public static final String DEVICE_FEATURE_WEARABLE_AUTOCONNECTION = "support.connection.autoconnection";
    public static final String DEVICE_FEATURE_WEARABLE_CONNECTION_AUTO_NECKLET = "support.connection.auto.necklet";
    public static final String DEVICE_FEATURE_WEARABLE_BACKUP_RESTORE = "support.backuprestore";
    public static final String DEVICE_FEATURE_WEARABLE_INSTALL_MUSIC = "install.music";
    public static final String DEVICE_FEATURE_WEARABLE_INSTALL_SVOICE = "install.svoice";
    public static final String DEVICE_FEATURE_WEARABLE_DEVICE_STATUS = "support.devicestatus";
    public static final String DEVICE_FEATURE_WEARABLE_MORE_IMAGE_NUM = "support.moreimages.num";
    public static final String DEVICE_FEATURE_WEARABLE_WPS = "wps";
    public static final String DEVICE_FEATURE_WEARABLE_VOICECALL = "voicecall";
    public static final String DEVICE_FEATURE_WEARABLE_WIFI_DIRECT = "wifidirect";
    public static final String DEVICE_FEATURE_WEARABLE_SENSOR_PHOTOMETER = "sensor.photometer";
    public static final String DEVICE_FEATURE_WEARABLE_BATTERY_USAGE = "support.battery.usage";
    public static final String DEVICE_FEATURE_WEARABLE_FONT = "support.font";
    public static final String DEVICE_FEATURE_WEARABLE_ONCIRCLE = "support.oncircle";
    public static final String DEVICE_FEATURE_WEARABLE_CLOUDBACKUP_PHS1 = "support.scloudbackup.phase1";
    public static final String DEVICE_FEATURE_WEARABLE_CAMERA = "camera";
    public static final String DEVICE_FEATURE_WEARABLE_SPEAKER = "speaker";
    public static final String DEVICE_FEATURE_WEARABLE_SMARTMANAGER = "support.smartmanager";
    public static final String DEVICE_FEATURE_WEARABLE_PACKAGE_MANAGER = "support.packagemanager";
    public static final String DEVICE_FEATURE_WEARABLE_GPS = "gps";
    public static final String DEVICE_FEATURE_WEARABLE_MASS_SUPPORT = "support.mass";
    public static final String DEVICE_FEATURE_WEARABLE_FMG_OWNERINFO = "support.fmg.ownerinfo";
    public static final String DEVICE_FEATURE_WEARABLE_GESTURE_PALM_MOTION = "support.gesture.palmmotion";
    public static final String DEVICE_FEATURE_WEARABLE_SENSOR_BAROMETER= "sensor.barometer";
    public static final String DEVICE_FEATURE_WEARABLE_SENSOR_MAGNETOMETER = "sensor.magnetometer";
    public static final String DEVICE_FEATURE_WEARABLE_SENSOR_HRM = "sensor.heartrate";
    public static final String DEVICE_FEATURE_WEARABLE_SENSOR_UV = "sensor.ultraviolet";
    public static final String DEVICE_FEATURE_WEARABLE_SENSOR_IRLED = "sensor.irled";
    public static final String DEVICE_FEATURE_WEARABLE_IME = "support.ime";
    public static final String DEVICE_FEATURE_WEARABLE_SAMSUNG_ACCOUNT = "support.samsung.account";
    public static final String DEVICE_FEATURE_WEARABLE_SAFETY_SOLIS = "support.safety.solis";
    public static final String DEVICE_FEATURE_WEARABLE_SCS = "scs";
    public static final String DEVICE_FEATURE_WEARABLE_SAFETY_RESPONSE = "support.safety.response";
    public static final String DEVICE_FEATURE_WEARABLE_PUSH = "support.push";
    public static final String DEVICE_FEATURE_WEARABLE_NOTIFICATION = "support.notification";
    /**
     * These are the screen height and width keys, "screen.height" and "screen.width". They carry
     * no "support." prefix.
     */
    public static final String DEVICE_FEATURE_WEARABLE_SCREEN_HEIGHT = "screen.height";
    public static final String DEVICE_FEATURE_WEARABLE_SCREEN_WIDTH = "screen.width";
    public static final String DEVICE_FEATURE_WEARABLE_PP_NEWSBRIEFING = "support.privacypolicy.newsbriefing";
    public static final String DEVICE_FEATURE_WEARABLE_PP_REPORTDIAGNOSTIC = "support.privacypolicy.reportdiagnostic";
    public static final String DEVICE_FEATURE_WEARABLE_CALLFWD_NUMBERSYNC = "support.callforward.numbersync";
    /**
     * Host feature keys are single words, apart from the "support." entries.
     */
    public static final String DEVICE_FEATURE_HOST_AUTOLOCK = "autolock";
    public static final String DEVICE_FEATURE_HOST_MESSAGING = "messaging";
    public static final String DEVICE_FEATURE_HOST_PHONE_NUMBER = "phonenumber";
    public static final String DEVICE_FEATURE_HOST_SMART_RELAY = "smartrelay";
    public static final String DEVICE_FEATURE_HOST_TELEPHONY = "telephony";
    public static final String DEVICE_FEATURE_HOST_TABLET = "tablet";
    public static final String DEVICE_FEATURE_HOST_PUSH = "support.push";
    public static final String DEVICE_FEATURE_HOST_IME_WORDSTRANFER = "support.ime.wordstransfer";
    public static final String DEVICE_FEATURE_HOST_VENDOR = "vendor";
    public static final String DEVICE_FEATURE_HOST_SAFETY_ASSISTANCE = "safetyassistance";
    /**
     * These are simple activity class names without a package, like ACTIVITY_NAME_UHM_CONNECT
     * above.
     */
    public static final String ACTIVITY_NAME_GEARPLUGIN_MAIN = "HMRootActivity";
    public static final String ACTIVITY_NAME_GEARPLUGIN_SECOND = "HMSecondFragmentActivity";
    public static final String SAMSUNGAPPS_DISABLED_STATUS = "com.samsung.android.gearfit2plugin.samsungApps_disabled";
    public static final String LATEST_RETAIL_MODE = "com.samsung.retailmode_fit2pro";

    /**
     * PREF_REMOTE_LOCK_KEY ("remotelock_key") differs from PREF_REMOTE_LOCK ("remotelock").
     * PREF_SCREEN_LOCK and PREF_SCREEN_LOCK_KEY differ the same way.
     */
    public static final String PREF_REMOTE_LOCK_KEY = "remotelock_key";

    /**
     * The value is upper case, unlike most keys in this interface. Matching with equals is
     * case-sensitive.
     */
    public static final String SETTING_SHARED_PREFERENCES_WAKEUP_GESTURE_KEY ="WHEN_SCREEN_ON";

    /**
     * These are the two metadata key names for the companion app's package name and minimum
     * version.
     */
    public static final String METADATA_FOR_COMPANION_APP_WGT_PACKAGENAME = "gear_app_packagename";
    public static final String METADATA_FOR_COMPANION_APP_GEAR_VERSION = "gear_app_min_version";

    public static final String SETTING_AUTO_CLOUD_BACKUP = "auto_cloud_backup";
    public static final String NUMBER_SYNC_REGISTER = "number_sync_register";
    public static final String PREF_SOS_CONTACT_INFOS = "pref_sos_contact_infos";
    public static final String GEAR_MODEM_STATE = "gear_modem_state";
    public static final String NUMBER_SYNC_STATE = "number_sync_state";

    /**
     * There are two phone number keys, one for each of slot 1 and slot 2.
     */
    public static final String PHONENUMBER_SLOT1_PREF = "phone_number_slot1";
    public static final String PHONENUMBER_SLOT2_PREF = "phone_number_slot2";
    public static final String ACTION_WAPPLIST_LOCALE_UPDATE_FINISHED = "android.intent.watchmanager.wapplist_locale_update_finished";
    public static final String WEARABLE_PHONENUMBER_INIT_PREF = "wearable_phoneNumber_init_pref";
    public static final String MOBILE_NETWORK_PREF = "mobile_network_pref";
    public static final String MOBILE_NETWORK_SELECT_PREF = "mobile_network_select_pref";
    public static final String SETTING_SMART_REPLY_PREF = "setting_smart_reply_pref";
    public static final String UPS_MODE_STATUS_PREF = "ups_mode_status_pref";
    public static final String PALM_OVER_PREF = "palm_over_pref";
    public static final String PALM_SWIPE_CAPTURE_PREF = "palm_swipe_capture_pref";
    public static final String ACTION_CM_BONDSTATE_CHANGE = "com.samsung.android.watchmanager.ACTION_HM_CM_BONDSTATE_CHANGE";
    public static final String SYNC_WIFI_AP_SETTING = "sync_wifi_profiles_available";

    /**
     * The two SOS sync keys differ only by the trailing "Data".
     */
    public static final String SYNC_SOS_CONTACT = "SyncSosContact";
    public static final String SYNC_SOS_CONTACT_DATA = "SyncSosContactData";

    public static final int    MANAGER_CHANNEL_ID = 103;

    /**
     * The unknown sources group is a preference key, a request action and a result action.
     */
    public static final String SETTING_UNKNOWN_PREF = "unknown_sources";
    public static final String UNKNOWN_SOURCE_REQUEST_ACTION = "com.samsung.android.gearfit2plugin.SHOW_UNKNOWN_SOURCE_ALERT";
    public static final String UNKNOWN_SOURCE_RESULT_ACTION = "com.samsung.android.hostmanager.UNKNOWN_SOURCE_RESULT";

    public static final String ACTION_START_FOTA_UPDATE = "com.sec.android.fotaprovider.UPDATE_IN_PROGRESS";
    public static final String ACTION_FOTA_UPDATE_BADGE_COUNT = "com.sec.android.fotaprovider.FOTA_BADGECOUNT";

    /**
     * These are the three auto update preference keys. Their values are the option codes declared
     * below.
     */
    public static final String AUTO_UPDATE_CONNECTION_SETTING = "ConnectionOption";
    public static final String AUTO_UPDATE_LAST_UPDATE_TIME = "LastUpdateTime";
    public static final String AUTO_UPDATE_NOTIFICATION_SETTING = "AutoUpdateNotificationSetting";
    /**
     * Auto update options are 0, 1 and 2. The default, 1, equals AUTO_UPDATE_WIFI_ONLY.
     */
    public static final int    AUTO_UPDATE_DISABLED = 0;
    public static final int    AUTO_UPDATE_WIFI_ONLY = 1;
    public static final int    AUTO_UPDATE_ALWAYS = 2;
    public static final int    AUTO_UPDATE_DEFAULT_OPTION = 1;
    /**
     * Notification settings use 0 for enabled and 1 for disabled. The default, 0, equals
     * AUTO_UPDATE_NOTIFICATION_ENABLED.
     */
    public static final int    AUTO_UPDATE_NOTIFICATION_ENABLED = 0;
    public static final int    AUTO_UPDATE_NOTIFICATION_DISABLED = 1;
    public static final int    AUTO_UPDATE_NOTIFICATION_DEFAULT_OPTION = 0;

    /**
     * There are fourteen keys here, each starting with "afy_". They include a start index and an
     * end index.
     */
    public static final String AFY_PRODUCT_ID = "afy_product_id";
    public static final String AFY_PRODUCT_NAME = "afy_product_name";
    public static final String AFY_PRODUCT_ICON = "afy_product_icon";
    public static final String AFY_PRICE = "afy_price";
    public static final String AFY_AVERAGE_RATING = "afy_average_rating";
    public static final String AFY_SELLER_NAME = "afy_seller_name";
    public static final String AFY_CURRENCY_UNIT = "afy_currency_unit";
    public static final String AFY_SCREENSHOT_IMG = "afy_screenshot_img";
    public static final String AFY_HAPP_ID = "afy_happ_id";
    public static final String AFY_WAPP_ID = "afy_wapp_id";
    public static final String AFY_DISCOUNT_PRICE = "afy_discount_price";
    public static final String AFY_DISCOUNT_FLAG = "afy_discount_flag";
    public static final String AFY_START_INDEX = "afy_start_index";
    public static final String AFY_END_INDEX = "afy_end_index";

    /**
     * This is a String, not a boolean, and it equals TRUE. Test it with TRUE.equals(isVoltDevice)
     * or Boolean.parseBoolean rather than treating it as a flag.
     */
    public static final String isVoltDevice = "true";

}
