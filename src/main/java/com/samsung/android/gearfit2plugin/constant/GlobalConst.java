/*
 * Holds the plugin's shared constants: message codes, broadcast actions, preference, extra and
 * feature keys, XML tag and file names, and logging IDs, plus one static helper that resolves the
 * package name of the messaging app. The constants carry no mutable state and need no call order.
 * Each field set from a literal or constant expression is a compile-time constant, so Java copies
 * its value into every class that reads it, and changing one takes effect only after those classes
 * are recompiled. getMessagePackageName is the only method: it checks the device type, reads a
 * floating-feature setting, and confirms the configured package is installed before returning it,
 * falling back to "com.android.mms" on every other path.
 */
package com.samsung.android.gearfit2plugin.constant;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libfactory.floatingfeature.FloatingFeatureFactory;
import com.samsung.android.hostmanager.utils.CommonUtils;

/**
 * Every member is static and no field is reassigned, so callers use GlobalConst.NAME directly. The
 * only code that runs is TAG's initialiser, which runs when the class is initialised, and
 * getMessagePackageName when it is called.
 */
public class GlobalConst {

    /**
     * Computed by getSimpleName() when the class initialises, so its value is "GlobalConst".
     * Because a method call sets it, it is not a compile-time constant and is not copied into
     * other classes. It tags the Log.d calls in getMessagePackageName.
     */
    private static final String TAG = GlobalConst.class.getSimpleName();

    /**
     * Ten million, far below Integer.MAX_VALUE (2147483647), so comparing an int size or count
     * against it cannot overflow.
     */
    public static final int MAX_ARRAY_SIZE_LIMIT = 10000000;

    /**
     * Plain counts, so a loop bounded by them visits indices 0 to 2 for watch faces and 0 to 3 for
     * apps.
     */
    public static final int DISPLAYED_WATCHFACE_COUNT = 3;
    public static final int DISPLAYED_APP_COUNT = 4;

    /**
     * Lowercase "null" is the text String.valueOf gives for a null reference, while VALUE_NULL is
     * uppercase. String.equals is case-sensitive, so the two never match each other, and neither
     * is the Java null reference itself.
     */
    public static final String NULL = "null";

    public static final String VALUE_NULL = "NULL";

    /**
     * These match the output of String.valueOf(boolean), so a flag stored as text round-trips:
     * Boolean.parseBoolean(TRUE) is true and Boolean.parseBoolean(FALSE) is false. Any other text,
     * including null, also parses to false.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";

    /**
     * Screen and event IDs are digit strings rather than ints, so they are compared as text, and
     * "101" and "0101" would be different IDs.
     */
    public static final String SA_LOG_SCREEN_ID_INFO_TAB = "101";
    public static final String SA_LOG_SCREEN_ID_SETTINGS_TAB = "201";
    public static final String SA_LOG_EVENT_ID_INFO_PPMT = "1046";
    public static final String SA_LOG_EVENT_ID_INFO_PPMT_PREVIOUS = "1047";
    public static final String SA_LOG_EVENT_ID_INFO_PPMT_NEXT = "1048";

    /**
     * Only the string value of a key matters at run time. Renaming the Java constant is harmless,
     * but changing its text breaks any match with values already stored or sent under the old
     * text.
     */
    public static final String GEAR_FOTA_RECOMMENDATION_TIP_SHOW = "gear_fota_recommendation_tip_show";
    public static final String APP_RECOMMENDATION_TIP_SHOW = "app_recommendation_tip_show";
    public static final String INTENT_BACKUP_FILE_RECIEVED = "intent_backup_file_received";
    public static final String INTENT_RESTORE_FILE_RECIEVED = "intent_restore_file_received";

    /**
     * An absolute path ending in '/', so callers append a bare file name directly. For example,
     * "a.txt" gives the files directory plus "a.txt", with no extra separator.
     */
    public static final String LOG_SAVE_PATH = "/data/data/com.samsung.android.gearfit2plugin/files/";
    /**
     * If this text is passed to Context.getSharedPreferences, it names the backing file. Changing
     * it then opens a different, empty store, and values saved under the old name are no longer
     * read.
     */
    public static final String PM_SHARED_PREFERENCE = "pmsharedprefernece";

    /**
     * Broadcast actions are matched by exact string equality in an IntentFilter, so the sender and
     * the receiver must use identical text.
     */
    public static final String DATA_EXCHANGE_FINISHED_FOR_RESTORE = "com.samsung.android.hostmanager.DATA_EXCHANGE_FINISHED";

    public static final String UPDATE_AVAILABLE_APP_LIST_TEMP_FILE = "updateAppList_tempfile";
    /**
     * A fully qualified class name held as a plain string, so renaming or moving that class is not
     * caught by the compiler.
     */
    public static final String NOTIFICATION_SERVICE_NAME = "com.samsung.accessory.goproviders.sanotificationservice.eventhandler.NotificationListener";
    public static final String HM_SHARED_PREFERENCE = "bnr_hm_shared_preference";
    public static final String HM_CONNECTION_NOTI_KEY = "connection_noti_setting_value";
    public static final String HM_AUTO_SWITCH_PREFERENCE = "auto_switch_pref";
    public static final String HM_AUTO_SWITCH_KEY = "auto_switch_setting_value";

    public static final int FMG_LOCATION_TIME_OUT_PERIOD = 120000;
    public static final int FMG_RESET_CONNECTION_TIME_OUT_PERIOD = 10000;
    public static final int FMG_RESET_BUTTON_ENABLE_TIME_OUT = 300;
    public static final int RESTORE_AFTER_RESET = 99;
    public static final String SAP_PACKAGENAME = "com.samsung.accessory";
    public static final String ACTION_GEAR_PACKAGENAME = "packagename";
    public static final String APK = "apk";
    public static final String SYNC_WIFI_AP_SETTING = "sync_wifi_profiles_available";
    /**
     * Permission names are compared exactly. A component guarded by this string only accepts
     * callers holding a permission with the identical name.
     */
    public static final String ACCESS_UNIFIED_HOST_MANAGER_PERM = "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER";
    public static final String WEB_STORE_MCC = "web_store_mcc";
    public static final String WEB_STORE_DOMAIN = "web_store_Domain";

    /**
     * GEAR MESSAGE
     */
    public static final int CONNECTION_MANAGER_SCAN_DEVICE_FOUND_MESSAGE = 3000;
    /**
     * Continues from 3000 on the line above, so the two scan codes are consecutive.
     */
    public static final int CONNECTION_MANAGER_SCAN_FINISHED_MESSAGE = 3001;

    /**
     * NONE is -1 and the two real types are 1 and 2, so 0 matches no connection type here. A test
     * such as type > 0 separates a known type from NONE.
     */
    public static final int CONNECT_TYPE_NONE = -1;
    public static final int CONNECT_TYPE_BT = 1;
    public static final int CONNECT_TYPE_SCS = 2;

    /**
     * Only 1 and 3 are defined, so code comparing a state with these constants must handle 2 or
     * any other value on its own.
     */
    public static final int CONNECTED = 1;
    public static final int DISCONNECTED = 3;

    /**
     * Success is 0, so an int field that has not been assigned yet already holds the success
     * value, because Java zero-initialises int fields.
     */
    public static final int DISCONNECT_RESULT_SUCCESS = 0;
    public static final int DISCONNECT_RESULT_FAIL = 1;

    public static final int BT_FULL_SYNC = 3;

    /**
     * The file name and the four keys are distinct strings. For example, "screenlock" and
     * "screenlock_key" differ only by the suffix, so they address separate entries.
     */
    public static final String PREF_SETTING = "PrefSettings";
    public static final String PREF_SCREEN_LOCK = "screenlock";
    public static final String PREF_REMOTE_LOCK = "remotelock";
    public static final String PREF_SCREEN_LOCK_KEY = "screenlock_key";
    public static final String PREF_REMOTE_LOCK_KEY = "remotelock_key";
    public static final int GEAR_LOCK_TIMEOUT_DURATION = 10000;

    public static final String DEFAULT_MESSAGE_ITEM_NAME = "messages";
    public static final String DEFAULT_EMAIL_ITEM_NAME = "email";

    public static final String GEAR_NUMBER_PREF = "gear_number_pref";

    /**
     * The uninstall codes cover 1989 to 2002. Each failure code is its success code plus one:
     * 1990/1991, 1992/1993, 1994/1995, 1996/1997, 1999/2000 and 2001/2002. 1998 sits between these
     * pairs and 1989 lies below them all. When adding a kind, keep the pairing and pick numbers
     * outside 1980 to 2002, where the BAPP messages and reinstall request also live.
     */
    public final static int MSG_JUST_PROVIDER_UNINSTALLED = 1998;
    public final static int MSG_CLOCK_UNINSTALL_SUCCEEDED = 1990;
    public final static int MSG_CLOCK_UNINSTALL_FAILED = 1991;
    public final static int MSG_WAPP_UNINSTALL_SUCCEEDED = 1992;
    public final static int MSG_WAPP_UNINSTALL_FAILED = 1993;
    public final static int MSG_FONT_UNINSTALL_SUCCEEDED = 1994;
    public final static int MSG_FONT_UNINSTALL_FAILED = 1995;
    public final static int MSG_TTS_UNINSTALL_SUCCEEDED = 1996;
    public final static int MSG_TTS_UNINSTALL_FAILED = 1997;
    public final static int MSG_IME_UNINSTALL_SUCCEEDED = 1999;
    public final static int MSG_IME_UNINSTALL_FAILED = 2000;
    public final static int MSG_WATCHFACE_UNINSTALL_SUCCEEDED = 2001;
    public final static int MSG_WATCHFACE_UNINSTALL_FAILED = 2002;
    public final static int MSG_UNKNOWN_UNINSTALL_RESULT = 1989;
    public final static int MSG_FMG_WEARABLE_LOCATION_RES = 6000;

    /**
     * These are custom action strings. Matching is exact, so every broadcast and filter must spell
     * each one the same way.
     */
    public static final String ACTION_CONNECTION_STATUS_CHANGED = "android.intent.watchmanager.action.CONNECTION_STATUS_CHANGED";
    public static final String ACTION_ACTIVITY_STATE = "android.intent.action.ACTIVITY_STATE";
    /**
     * The literal continues on the next line, and the result is a single compile-time constant
     * string, not a concatenation done at run time.
     */
    public static final String ACTION_WRONG_CONNECTION_RESET_GEAR_RECONNECT =
            "android.intent.watchmanager.action.RESET_GEAR_RECONNECT";

    public static final String ACTION_NO_NOTIFICATION_INTRODUCE = "android.intent.action.NO_NOTIFICATION";
    /**
     * This text equals Intent.ACTION_LOCALE_CHANGED, so a filter built from this constant receives
     * the platform's locale-change broadcast.
     */
    public static final String ACTION_LOCALE_CHANGED = "android.intent.action.LOCALE_CHANGED";
    public static final String ACTION_SAP_CONNECTED = "com.samsung.android.app.watchmanager.widget.SAPCONNECT";
    public static final String ACTION_BANNERCARD_AUTOSCROLL =
            "com.samsung.gear_cards_sdk.fragments.BANNERCARD_AUTOSCROLL";
    public static final String APPS_FOR_YOU_PREF = "apps_for_you_pref";
    public static final String LAST_APPS_FOR_YOU_PREF = "last_apps_for_you_pref";

    /**
     * These are preference keys whose stored values persist across app updates. Changing the text
     * makes previously saved choices, such as a "do not show again" answer, read as unset.
     */
    public static final String PREF_AUTO_UPDATE = "apps_auto_update";
    public static final String PREF_BACKUP_DONE = "backup_was_done";
    public static final String PREF_ITEM_ENABLE_DIALOG_DO_NOT_AGAIN = "PrefEnalbeDialogDoNotAgain";
    public static final String PREF_ITEM_DISABLE_DIALOG_DO_NOT_AGAIN = "PrefDisableDialogDoNotAgain";
    public static final String PREF_ITEM_LOGIN_TO_SAMSUNG_ACCOUNT_DIALOG_DO_NOT_AGAIN =
            "PrefLoginToSamsungAccountDoNotAgain";

    public static final String PREF_KEY_IS_SETUPWIZARD_COMPLETE = "isSetupWizardComplete";
    public static final String PREF_KEY_IS_EULA_NEEDED = "isEulaNeeded";
    public static final String PREF_KEY_UHM_ESSENTIAL_VERSION = "UHMEssentialVersion";
    public static final String PREF_KEY_UHM_PROVIDER_VERSION = "UHMProviderVersion";
    public static final String VI_ANIMATION_STATE = "vi_animation_state";

    /**
     * Despite its name, this holds a key string. Code reading it gets "FileLoadedStatus" and
     * nothing else.
     */
    public static final String WATCH_FACE_PREF = "FileLoadedStatus";

    /**
     * These continue the sequence from DELAY_INSTALL_APP (4096) and START_UNINSTALL_APP (4097),
     * giving four consecutive codes, 4096 to 4099, split across this class.
     */
    public static final int RESTORE_SETTINGS_PROGRESS_UPDATE = 4098;
    public static final int RESTORE_APP_INSTALL_PROGRESS_UPDATE = 4099;

    /**
     * If this is passed to NotificationManager.notify, a second post with 9110 replaces the first
     * notification instead of adding another.
     */
    public static final int RESTORE_NOTIFICATION_ID = 9110;

    public static final String REQUESTED_TIME = "time";
    /**
     * A feature key, like the DEVICE_FEATURE_* strings further down, matched as exact dotted text.
     */
    public static final String DEVICE_FEATURE_BATTERY_CARDINFO = "support.battery.cardinfo";

    /**
     * @Msg
     */
    public static final int JSON_MESSAGE_SET_IDLE_CLOCK_FROM_APPSIDE = 5001;
    /**
     * Most ...FROM_APPSIDE codes are in the 5000s and most ...FROM_WEARABLE codes are in the
     * 4000s, but not all. For example, 4022 below is FROM_WEARABLE, and 5057 further down carries
     * a FROM_WEARABLE name. Direction therefore cannot be read from the range. The declarations
     * are not in numeric order either (5019, 5023, 5020, ...), so search the whole class for a
     * number before assigning it.
     */
    public static final int JSON_MESSAGE_REQ_DATESTR_CLOCK_FROM_APPSIDE = 5002;
    public static final int JSON_MESSAGE_SET_SETTING_GESTURE_FROM_APPSIDE = 5005;
    public static final int JSON_MESSAGE_SET_SETTING_POWERKEYDOUBLE_FROM_APPSIDE = 5006;
    public static final int JSON_MESSAGE_REQUEST_START_FIND_MY_WEARABLE_DEVICE_FROM_APPSIDE = 5007;
    public static final int JSON_MESSAGE_REQUEST_STOP_FIND_MY_WEARABLE_DEVICE_FROM_APPSIDE = 5008;
    public static final int JSON_MESSAGE_SEND_SETTING_RESULT_DATA = 5009;
    public static final int JSON_MESSAGE_SET_SETTING_SAFETY_ASSISTANCE_FROM_APPSIDE = 5010;
    public static final int JSON_MESSAGE_SET_SETTING_SAFETY_ASSISTANCE_FROM_APPSIDE_UNCONDITIONALLY = 5011;
    public static final int JSON_MESSAGE_REQUEST_EULA_SCREEN_LAUNCHED_FROM_APPSIDE = 5015;
    public static final int JSON_MESSAGE_REQUEST_WEARABLE_RESET_FROM_APPSIDE = 5016;
    public static final int JSON_MESSAGE_REQUEST_WEARABLE_LOCATION_FROM_APPSIDE = 5018;
    /**
     * Wearable codes 4022 and 4021 are interleaved with their app-side counterparts, 5019 and
     * 5023, so each setting's two directions sit together here rather than by number.
     */
    public static final int JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_SWIPE_CAPTURE_FROM_WEARABLE = 4022;
    public static final int JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_SWIPE_CAPTURE_FROM_APPSIDE = 5019;
    public static final int JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_PALM_OVER_FROM_WEARABLE = 4021;
    public static final int JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_PALM_OVER_FROM_APPSIDE = 5023;
    public static final int JSON_MESSAGE_SET_FONT_FROM_APPSIDE = 5020;
    public static final int JSON_MESSAGE_CHANGE_FONT_FROM_WEARABLE = 4018;
    public static final int JSON_MESSAGE_SET_IME_FROM_APPSIDE = 5024;
    public static final int JSON_MESSAGE_CHANGE_SETTING_MULTISIM_FROM_APPSIDE = 5022;
    public static final int JSON_MESSAGE_CHANGE_SETTING_MOBILE_NETWORK_FROM_WEARABLE = 4031;
    public static final int JSON_MESSAGE_CHANGE_SETTING_MOBILE_NETWORK_FROM_APPSIDE = 5028;
    public static final int JSON_MESSAGE_CHANGE_SETTING_NOTI_INDICATOR_FROM_WEARABLE = 4045;
    public static final int JSON_MESSAGE_CHANGE_UPS_STATE_FROM_WEARABLE = 4025;
    public static final int JSON_MESSAGE_CHANGE_HOST_LOCATION_FROM_WEARABLE = 4026;
    public static final int JSON_MESSAGE_SHOW_HOST_LOCATION_SETTING_FROM_WEARABLE = 4027;
    public static final int JSON_MESSAGE_LOCALE_CHANGED_FROM_WEARABLE = 4028;
    public static final int JSON_MESSAGE_CLOCK_SETTING_CHANGED_FROM_WEARABLE = 4030;
    public static final int JSON_MESSAGE_REQUEST_HANDLE_RESET_GEAR_FROM_APPSIDE = 5029;
    public static final int JSON_MESSAGE_CHANGE_SETTING_AUTO_CFD_FROM_APPSIDE = 5031;
    public static final int JSON_MESSAGE_CHANGE_CALLFORWARD_AGREE_FROM_APPSIDE = 5032;
    public static final int JSON_MESSAGE_SETTING_GEAR_STORAGE_GEAR_RESPONSE = 5035;
    public static final int JSON_MESSAGE_SETTING_CHANGE_HOSTNUMBER_FROM_APPSIDE = 5034;
    public static final int JSON_MESSAGE_EMAIL_LOGGING_SETTING = 5036;
    public static final int JSON_MESSAGE_SEND_SETTING_RESULT_DATA_FOR_INSTALL = 5037;
    public static final int JSON_MESSAGE_RESPONSE_CHANGE_HOST_LOCATION = 5027;
    public static final int JSON_MESSAGE_SEND_REQUEST_WATCHFACE_RESOURCE_FROM_APPSIDE = 5038;
    public static final int JSON_MESSAGE_SYNC_WIFI_AP_DATA_FROM_APPSIDE = 5039;
    /**
     * A wearable code, 4005, listed among the app-side block. It fills the gap between 4004 and
     * 4006 in the block that follows.
     */
    public static final int JSON_MESSAGE_FINISH_SETUP_WIZARD_FROM_WEARABLE = 4005;

    /**
     * Runs from 4000 to 4016 with some numbers skipped, then jumps to 4041 to 4047.
     */
    public static final int JSON_MESSAGE_CHANGE_IDLE_CLOCK_FROM_WEARABLE = 4000;
    public static final int JSON_MESSAGE_CHANGE_SETTING_SMART_RELAY_FROM_WEARABLE = 4001;
    public static final int JSON_MESSAGE_CHANGE_SETTING_GESTURE_FROM_WEARABLE = 4002;
    public static final int JSON_MESSAGE_REQUEST_STOP_FIND_MY_WEARABLE_DEVICE_FROM_WEARABLE = 4003;
    public static final int JSON_MESSAGE_RESPONSE_FIND_MY_WEARABLE_DEVICE_ACTIVITY_STARTED_FROM_WEARABLE = 4004;
    public static final int JSON_MESSAGE_RESPONSE_READY_FOR_RESTORE_FROM_WEARABLE = 4006;
    public static final int JSON_MESSAGE_CLOCK_SETTING_RESPONSE_FROM_WEARABLE = 4010;
    public static final int JSON_MESSAGE_WALLPAPER_CHANGE_RESPONSE_FROM_WEARABLE = 4011;
    public static final int JSON_MESSAGE_3G_CONNECTION_VALUE_SET_FROM_WEARABLE = 4014;
    public static final int JSON_MESSAGE_RESPONSE_WEARABLE_LOCATION_FROM_WEARABLE = 4015;
    public static final int JSON_MESSAGE_RESPONSE_FIND_MY_WEARABLE_ALERTSTART_FROM_WEARABLE = 4016;
    public static final int JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW__FROM_WEARABLE = 4041;
    public static final int JSON_MESSAGE_WATCHFACE_ICON_UPDATE_FROM_WEARABLE = 4042;
    public static final int JSON_MESSAGE_RES_DATESTR_CLOCK_FROM_WEARABLE = 4043;
    public static final int JSON_MESSAGE_RESPONSE_SCREENLOCK_FROM_WEARABLE = 4044;
    /**
     * Shares 4044 with JSON_MESSAGE_RESPONSE_SCREENLOCK_FROM_WEARABLE on the line above. Java
     * rejects two case labels with equal values in one switch, so only one of these names can
     * label a case there, and the number alone cannot tell them apart.
     */
    public static final int JSON_MESSAGE_WATCH_FACE_PROGESS_UPDATE_FROM_WEARABLE = 4044;
    public static final int JSON_MESSAGE_WATCHFACE_ENTERED_DETAILSETTING_FROM_WEARABLE = 4047;

    /**
     * Three consecutive numbersync codes, 6010 to 6012. MESSAGE_WATCHFACES_UNINSTALL_COMPLETE,
     * further down, is 6009, directly below them.
     */
    public static final int JSON_MESSAGE_SEND_REQUEST_NUMBERSYNC_SETUP_FROM_APPSIDE = 6010;
    public static final int JSON_MESSAGE_RESPONSE_NUMBERSYNC_REGISTER_FROM_WEARABLE = 6011;
    public static final int JSON_MESSAGE_UPDATE_NUMBERSYNC_REGISTER_FROM_WEARABLE = 6012;

    /**
     * Two codes, 9001 and 9002, differing only in which page receives the install or uninstall
     * result.
     */
    public static final int JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_MAINPAGE = 9001;
    public static final int JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_APPPAGE = 9002;

    /**
     * Covers 5040 to 5056, declared out of order: 5041, 5043, 5040, 5042, and so on. A new number
     * must be checked against every line, not just its neighbours.
     */
    public static final int JSON_MESSAGE_SET_MYAPSS_DATA_FROM_APPSIDE = 5041;
    public static final int JSON_MESSAGE_SETTING_SMART_REPLY_FROM_APPSIDE = 5043;
    public static final int JSON_MESSAGE_SEND_SETTING_RESULT_DATA_FOR_MODIFY = 5040;
    public static final int JSON_MESSAGE_SET_MYAPSS_REORDER_FROM_APPSIDE = 5042;
    public static final int JSON_MESSAGE_SET_PRIMARY_CONTACTS_FROM_APPSIDE_NS = 5044;
    public static final int JSON_MESSAGE_SETTING_GEAR_SMART_MANAGER_RESPONSE = 5052;
    public static final int JSON_MESSAGE_SETTING_GEAR_RAM_USAGE_RESPONSE = 5051;
    public static final int JSON_MESSAGE_SETTING_GEAR_RAM_CLEANED_RESPONSE = 5053;
    public static final int JSON_MESSAGE_SETTING_AUTO_UPDATE = 5045;
    public static final int JSON_MESSAGE_SETTING_AUTO_UPDATE_NOTIFICATION_SETTING = 5046;

    public static final int JSON_MESSAGE_LOGIN_STATE_TO_TSHARE = 5047;
    /**
     * Codes in the 7000s are also declared out of order, with 7001 after 7006. 7051 further down
     * belongs to the same range.
     */
    public static final int JSON_MESSAGE_APP_USER_AGREEMENT_REQ = 7004;
    public static final int JSON_MESSAGE_APP_USER_AGREEMENT_FMDFMG_REQ = 7005;
    public static final int JSON_MESSAGE_ESIM_ACTIVATION_REQ = 7006;
    public static final int JSON_MESSAGE_AUTO_SWITCH_CONNECTION = 7001;
    public static final int JSON_MESSAGE_PUSH_APPS_LIST_DISABLED_REQ = 7008;
    public static final int JSON_MESSAGE_SHOW_ON_GEAR_REQ = 7011;

    public static final int JSON_MESSAGE_SET_PSM_OFF = 5049;
    public static final int JSON_MESSAGE_CLOCK_SET_IDLE_RES_FROM_WEARABLE = 4032;

    public static final int JSON_MESSAGE_SETTING_GEAR_BATTERY_USAGE_RESPONSE = 5048;

    /**
     * The request is 4033, the lock response 4034 and the reset response 4035, though the reset
     * response is declared before the lock response.
     */
    public static final int JSON_MESSAGE_FMG_LOCK_GEAR_REQUEST = 4033;
    public static final int JSON_MESSAGE_FMG_RESET_GEAR_RESPONSE = 4035;
    public static final int JSON_MESSAGE_FMG_LOCK_GEAR_RESPONSE = 4034;

    public static final int JSON_MESSAGE_ACCOUNT_INFO_RES = 5054;
    public static final int JSON_MESSAGE_WATCHFACE_UPDATE_REORDER_FROM_APPSIDE = 5055;
    public static final int JSON_MESSAGE_WATCHFACE_UPDATE_REORDER_FROM_WEARABLE = 4048;
    public static final int JSON_MESSAGE_WATCHFACE_REORDER_INFO_REQ_FROM_APPSIDE = 5056;
    /**
     * Named FROM_WEARABLE but numbered 5057, inside the range that most app-side codes use.
     */
    public static final int JSON_MESSAGE_WATCHFACE_GET_CLOCKLIST_MISMATCH_REQ_FROM_WEARABLE = 5057;
    public static final int JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE = 4007;
    public static final int JSON_MESSAGE_CHANGE_SETTING_PDPRESSING_FROM_WEARABLE = 4008;

    public static final int JSON_MESSAGE_SAFETY_ADT_AVAILABLE_GEAR_RESPONSE = 7051;
    /**
     * @Misc
     */
    public static final String GEAR_APP_CATEGORY_APP = "WATCH_APP";
    /**
     * Category strings are uppercase and compared exactly, so "watch_app" would not match
     * GEAR_APP_CATEGORY_APP.
     */
    public static final String GEAR_APP_CATEGORY_CLOCK = "WATCH_CLOCK";
    public static final String GEAR_APP_CATEGORY_IME = "IME";
    public static final String GEAR_APP_CATEGORY_FONT = "FONT";
    public static final String GEAR_APP_CATEGORY_TTS = "TTS";

    /**
     * These are ten-character, zero-padded digit strings kept as String so the padding survives.
     * Parsing "0000004252" to an int would give 4252, and turning that back into text would not
     * reproduce the ID.
     */
    public static final String SAMSUNGAPPS_CATEGORY_ID_CLOCK = "0000004252";
    public static final String SAMSUNGAPPS_CATEGORY_ID_FONT = "0000004276";

    /**
     * All of these share the "afy_" prefix, which no other key in this class uses, so they cannot
     * collide with the keys elsewhere here.
     */
    public static final String AFY_HAPP_ID = "afy_happ_id";
    public static final String AFY_WAPP_ID = "afy_wapp_id";
    public static final String AFY_PRODUCT_ID = "afy_product_id";
    public static final String AFY_PRODUCT_NAME = "afy_product_name";
    public static final String AFY_AVERAGE_RATING = "afy_average_rating";
    public static final String AFY_PRODUCT_ICON = "afy_product_icon";
    public static final String AFY_SCREENSHOT_IMG = "afy_screenshot_img";
    public static final String AFY_PRICE = "afy_price";
    public static final String AFY_CURRENCY_UNIT = "afy_currency_unit";
    public static final String AFY_SELLER_NAME = "afy_seller_name";
    public static final String AFY_VERSION_CODE = "afy_version_code";
    public static final String AFY_VERSION_NAME = "afy_version_name";
    public static final String AFY_START_INDEX = "afy_start_index";
    public static final String AFY_DISCOUNT_FLAG = "afy_discount_flag";
    public static final String AFY_DISCOUNT_PRICE = "afy_discount_price";

    public static final String XML_WAPPLIST = "wapplist.xml";

    /**
     * The options run from 0 to 2 in order of increasing permissiveness. The default, 1, equals
     * AUTO_UPDATE_WIFI_ONLY.
     */
    public static final int AUTO_UPDATE_DISABLED = 0;
    public static final int AUTO_UPDATE_WIFI_ONLY = 1;
    public static final int AUTO_UPDATE_ALWAYS = 2;
    public static final int AUTO_UPDATE_DEFAULT_OPTION = 1;

    public static final String AUTO_UPDATE_LAST_UPDATE_TIME = "LastUpdateTime";
    public static final String AUTO_UPDATE_CONNECTION_SETTING = "ConnectionOption";
    public static final String AUTO_UPDATE_NOTIFICATION_SETTING = "AutoUpdateNotificationSetting";

    /**
     * Here 0 means enabled, the opposite of AUTO_UPDATE_DISABLED being 0 above. The default, 0, is
     * therefore "enabled", so the two settings must not be compared as if they used the same
     * scale.
     */
    public static final int AUTO_UPDATE_NOTIFICATION_ENABLED = 0;
    public static final int AUTO_UPDATE_NOTIFICATION_DISABLED = 1;
    public static final int AUTO_UPDATE_NOTIFICATION_DEFAULT_OPTION = 0;

    /**
     * @Request
     */
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 128;
    /**
     * onRequestPermissionsResult reports back the code passed to requestPermissions, so these
     * four, 127 to 130, must stay distinct to tell the results apart.
     * STATUS_REQUEST_PERMISSION_WRITE_CONTACTS, 127, is declared last but is the lowest.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 129;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 130;
    public static final int STATUS_REQUEST_PERMISSION_WRITE_CONTACTS = 127;
    /**
     * 1980 sits directly below MESSAGE_BAPP_INSTALL_RESULT (1981) and inside the span that the
     * uninstall message codes also use.
     */
    public static final int REQUEST_REINSTALL_APP = 1980;

    /**
     * 4096 is 0x1000. START_UNINSTALL_APP follows it at 4097.
     */
    public static final int DELAY_INSTALL_APP = 4096;
    public static final int START_UNINSTALL_APP = 4097;
    /**
     * Intent extra keys are matched by exact text, so the code that puts an extra and the code
     * that reads it must both use these constants.
     */
    public static final String EXTRA_APP_PACKAGE_NAME = "app_package_name";
    public static final String EXTRA_APP_NAME = "app_name";
    public static final String EXTRA_APP_ICON = "app_icon";
    public static final String EXTRA_BATTERY_RATIO = "battery_ratio";

    public static final String EXTRA_GEARMANAGER_UPDATE_AVAILABLE = "updateAvailableForApps";
    public static final String CALL_FORWARDING_MENU_HIDDEN = "call_forwarding_menu_hidden";
    public static final String CALL_FORWARDING_PREF = "call_forwarding_pref";

    /**
     * The SIM 1 key has no suffix, and the SIM 2 key appends "_sim2". Deactivated is stored as 0
     * and activated as 1.
     */
    public static final String CFWD_REQUESTED_PREF_SIM1 = "cfwd_requested_pref";
    public static final String CFWD_REQUESTED_PREF_SIM2 = "cfwd_requested_pref_sim2";
    public static final int CFWD_REQUESTED_PREF_DEACTIVATED = 0;
    public static final int CFWD_REQUESTED_PREF_ACTIVATED = 1;
    public static final String AUTO_CALL_FORWARDING_POPUP_DO_NOT_AGAIN =
            "prefAutoCallForwardingDialogDoNotAgain";
    public static final String AUTO_CF_PREF = "auto_cf_pref";
    public static final String CALLFORARD_AGREE_PREF = "callforward_agree_pref";
    public static final String AUTO_CALL_FORWARD_PREF = "auto_call_forward_pref";
    public static final String DUALSIM_SELECT_PREF = "dualsim_select_pref";
    public static final String MULTISIM_SELECT_PREF = "multisim_select_pref";
    /**
     * Compared as text, "Y" and "true" are case-sensitive, so "y" or "TRUE" would not equal these
     * values under String.equals.
     */
    public static final String ISVOLTMODEL = "Y";
    public static final String isVoltDevice = "true";
    public static final String NUMBER_SYNC_STATE = "number_sync_state";

    public static final String NUMBERSYNC_DO_NOT_AGAIN = "prefNumbersyncDoNotAgain";
    public static final String DUAL_MODEL_PREF = "host_dual_model";
    public static final String PHONENUMBER_SLOT1_PREF = "phone_number_slot1";
    public static final String PHONENUMBER_SLOT2_PREF = "phone_number_slot2";
    public static final String PHONETYPE_SLOT1_PREF = "phone_type_slot1";
    public static final String PHONETYPE_SLOT2_PREF = "phone_type_slot2";
    public static final String SIM_ATTACHED_PREF = "sim_attached_pref";
    public static final String WEARABLE_PHONENUMBER_PREF = "wearable_phoneNumber_pref";

    public static final String EXTRA_LAUNCH_DATA_LAUNCH_MODE = "launch_mode";
    public static final String EXTRA_LAUNCH_DATA_DEVICE_ADDRESS = "device_address";
    public static final String EXTRA_LAUNCH_DATA_UHM_VERSION = "device_address";
    public static final String EXTRA_LAUNCH_DATA_TARGET_PAGE = "target_page";
    public static final String EXTRA_LAUNCH_DATA_DEVICE_NAME = "device_name";

    /**
     * @Msg definition
     */
    public static final int MESSAGE_BAPP_INSTALL_RESULT = 1981;
    /**
     * Consecutive codes 1981 to 1986. Together with 1980 and the uninstall codes 1989 to 2002,
     * they leave only 1987 and 1988 unassigned in 1980 to 2002.
     */
    public static final int MESSAGE_BAPP_INSTALLING_STATE = 1982;
    public static final int MESSAGE_BAPP_CONNECTED_STATE = 1983;
    public static final int MESSAGE_FILE_TRANSFER_ID = 1984;
    public static final int MESSAGE_FILE_TRANSFER_COMPLETE = 1985;
    public static final int MESSAGE_CREATE_INSTALL_STATE_OBJECT = 1986;

    /**
     * 6009, directly below the numbersync codes that start at 6010.
     */
    public static final int MESSAGE_WATCHFACES_UNINSTALL_COMPLETE = 6009;
    /*
     * @ App Operation definition
     */
    public static final int UNINSTALL_SUCCEEDED = 1;
    /**
     * Results run from 1 to 3. UNINSTALL_SUCCEEDED shares the value 1 with
     * UNINSTALL_FROM_APPLICATION_MANAGER below, so a result and a source cannot be stored in the
     * same int and still be told apart.
     */
    public static final int UNINSTALL_FAILED = 2;
    public static final int UNINSTALL_FAIL_SAP_DICONNECTED = 3;

    /**
     * Sources 1 to 6 are consecutive, then jump to 9, so 7 and 8 are not assigned here.
     */
    public static final int UNINSTALL_FROM_APPLICATION_MANAGER = 1;
    public static final int UNINSTALL_FROM_CLOCKS = 2;
    public static final int UNINSTALL_FROM_WAPPS = 3;
    public static final int UNINSTALL_FROM_FONTS = 4;
    public static final int UNINSTALL_FROM_TTS = 5;
    public static final int UNINSTALL_FROM_IME = 6;
    public static final int UNINSTALL_FROM_WEBSTORE = 9;
    /**
     * The expression 3 * 60 * 60 is folded at compile time to 10800, so readers get the literal
     * 10800 just as for any other constant.
     */
    public static final int TIME_OUT_BADGE = 3 * 60 * 60;

    /**
     * Hex for 0, 1 and 2. "Existed but disabled" is 0, so a zero-initialised int reads as that
     * state, not as "not existed".
     */
    public static final int SAMSUNGAPPS_EXISTED_BUT_DISABLED = 0x00;
    public static final int SAMSUNGAPPS_EXISTED = 0x01;
    public static final int SAMSUNGAPPS_NOT_EXISTED = 0x02;

    /**
     * 45000 for app uninstalls and 20000 for watch face data, in the same unit as the timer that
     * consumes them.
     */
    public static final int UNINSTALL_APPS_TIMEOUT_DURATION = 45000;

    public static final int WATCHFACE_DATA_TIMEOUT_DURATION = 20000;

    /**
     * 0x65 is 101 in decimal, the same number as SCS_HM_WMS_SA_INFO_ARRIVED, though the two belong
     * to separate groups.
     */
    public static final int MANAGER_CHANNEL_ID = 0x65;
    /**
     * Logging codes are letter-and-digit strings compared as exact text. They are not sorted, so
     * check for reuse before adding one.
     */
    public static final String GSIM_GENERAL_CONNECT_FROM_MORE_OPTION = "C004";
    public static final String GSIM_GENERAL_CONNECT_NEWGEAR_FROM_MORE_OPTION = "G032";
    public static final String GSIM_GENERAL_DISCONNECT_FROM_MORE_OPTION = "C005";
    public static final String GSIM_GENERAL_ENTER_AUTOSWICH_MORE_MENU = "H011";
    public static final String GSIM_GENERAL_SPINNER_DEVICE_CHANGE = "H001";
    public static final String GSIM_STATUS_DEVICE_ALIASNAME_CHANGE = "G007";
    public static final String GSIM_GENERAL_SAMSUNG_LEGAL = "H005";
    public static final String GSIM_GENERAL_LEGAL_INFORMATION = "H004";
    public static final String GSIM_GENERAL_OPEN_SOURCE_LICENSES = "H006";
    public static final String GSIM_GENERAL_REMOTECONN_ON_OFF = "G009";
    public static final String GSIM_GENERAL_CONNECTION_ON_OFF = "S004";
    public static final String GSIM_GENERAL_AUTOSWITCH_ON_OFF = "H007";
    public static final String GSIM_GENERAL_MOVE_GEAR_CONTACTS = "H008";
    public static final String GSIM_GENERAL_CONNECT_FROM_MAINTAB = "H009";
    public static final String GSIM_GENERAL_KEEP_GEAR_CONNECTED = "H013";
    public static final String GSIM_GENERAL_OOBE_RESTORE_CHECK = "C002";
    public static final String GSIM_GENERAL_MOVE_GEAR_CONTACTS_TO_WHERE = "H012";
    public static final String GSIM_GENERAL_OOBE_RL_CHECK_IN_SALOGIN = "H014";
    public static final String GSIM_GENERAL_OOBE_LEGAL_NOTICE_CHECK = "H015";
    public static final String GSIM_GENERAL_OOBE_SA_SIGNIN = "G034";
    /**
     * -1 is the value of Activity.RESULT_OK, so a sign-in result equal to this constant is the
     * platform's standard OK result code.
     */
    public static final int SCS_RESULT_CODE_OK_SIGNIN = -1;

    /**
     * Request codes 1997 to 1999 are echoed back in onActivityResult. These same numbers also
     * appear among the uninstall message codes, so only the callback in which a number arrives
     * says which meaning applies.
     */
    public static final int SCS_REQUEST_CODE_SA_CONFIRMATION = 1997;
    public static final int SCS_REQUEST_CODE_SA_SIGNIN_WEBVIEW = 1998;
    public static final int SCS_REQUEST_CODE_SA_SIGNIN = 1999;
    /**
     * Three consecutive request IDs, 111 to 113.
     */
    public static final int SCS_REQUEST_ID_GET_HM_ACCESSTOKEN = 111;
    public static final int SCS_REQUEST_ID_GET_WMS_ACCESSTOKEN = 112;
    public static final int SCS_REQUEST_ID_GET_HM_ACCESSTOKEN_NOT_FIRST_TIME = 113;

    public static final String SCS_REQUEST_MODE_GET_ALL_TOKENS = "GET_ALL_TOKENS";

    /**
     * 101, the same number as MANAGER_CHANNEL_ID's 0x65.
     */
    public static final int SCS_HM_WMS_SA_INFO_ARRIVED = 101;

    public static final String SCS_CLIENT_ID_OF_HM = "YOUR_HM_CLIENT_ID";
    public static final String SCS_CLIENT_KEY_OF_HM = "YOUR_HM_CLIENT_KEY";
    public static final String SCS_CLIENT_ID_OF_WMS = "YOUR_WMS_CLIENT_ID";
    public static final String SCS_CLIENT_KEY_OF_WMS = "YOUR_WMS_CLIENT_KEY";
    public static final String SCS_CLIENT_ID_OF_WMS_AUTH = "YOUR_WMS_AUTH_CLIENT_ID";
    public static final String SCS_CLIENT_KEY_OF_WMS_AUTH = "YOUR_WMS_AUTH_CLIENT_KEY";

    /**
     * Negative values, -10 here and -3 for SCS_WEBVIEW_NETWORK_ERROR, stay clear of the positive
     * launch codes 1 and 2.
     */
    public static final int SCS_REMOTE_CONNECTION_UPDATE_UI = -10;

    public static final int SCS_LAUNCH_SAMSUNG_ACCOUNT = 1;
    public static final int SCS_LAUNCH_SAMSUNG_ACCOUNT_WEBVIEW = 2;
    public static final int SCS_WEBVIEW_NETWORK_ERROR = -3;

    public static final String WEBAPIVERSION = "5.0";

    /**
     * Exact-match action strings, like the other ACTION_* constants.
     */
    public static final String ACTION_WEARABLE_RESET_NEEDED = "android.intent.watchmanager.action.WEARABLE_RESET_NEEDED";
    public static final String ACTION_FIRST_CONNECTION_COMPLETED = "com.samsung.android.hostmanager.FIRST_CONNECTION_COMPLETED";
    public static final String ACTION_CIRCLEAUTOCONNECTION_POPUP = "com.samsung.android.hostmanager.action.CIRCLE_AUTOCONNECTION_POPUP";
    public static final String APP_SYNC_COMPLETED = "appsyncompleted";

    public static final String CMW_LOCATION_ADDRESS = "cmw_location_address";
    public static final String CMW_LOCATION_TIMESTAMP = "cmw_location_timestamp";
    /**
     * @CMW MSG_ID definition
     */
    public static final int CMW_LOCATION_SHARE_INFO = 3048;
    /**
     * Four consecutive codes, 3048 to 3051, placed near the scan codes 3000 and 3001.
     */
    public static final int CMW_LOCATION_REQ_START = 3049;
    public static final int CMW_LOCATION_SHARE_TIMEOUT = 3050;
    public static final int CMW_LOCATION_REQ_CANCEL = 3051;

    public static final String SETTINGS_KEY_LAST_CONNECTED_DEVICE_TYPE = "last_connnected_device_type";

    /**
     * Indices 0 to 2.
     */
    public static final int NUMBER_SETTING = 0;
    public static final int NUMBER_GEARS = 1;
    public static final int NUMBER_MOTILBE_DEVICE = 2;

    /**
     * @CallForward
     */
    public static final String FIELD_CF_TYPE_USSD = "USSD";
    /**
     * Uppercase type strings, matched exactly.
     */
    public static final String FIELD_CF_TYPE_SS = "SS";

    /**
     * 0 and 1, kept distinct from each other.
     */
    public static final int FEATURED_TYPE_WATCHFACE = 0;
    public static final int FEATURED_TYPE_APPS = 1;

    /**
     * Version thresholds in increasing order: 400000000 for renewal, then 420000000 for suggested
     * apps, then 420315000 for the apps API. All are below Integer.MAX_VALUE, so they fit in int
     * comparisons.
     */
    public static final int EXPECTED_VERSION_FOR_RENEWAL = 400000000;
    public static final int EXPECTED_VERSION_FOR_USING_SAMSUNGAPPSAPI = 420315000;
    public static final int EXPECTED_VERSION_FOR_USING_SUGGESTEDAPPS = 420000000;

    public static final String GSIM_GENERAL_LOGGING_APP_RATING_POP_UP = "PM13";

    public static final String GSIM_GENERAL_LOGGING_APP_SSETTING_CLICKED = "G001";
    public static final String GSIM_GENERAL_LOGGING_UNKNOWN_SOURCES = "P001";
    public static final String GSIM_GENERAL_LOGGING_UNINSTALL_WAPP = "P002";
    public static final String GSIM_GENERAL_LOGGING_NEW_VERSION_AVAILABLE_IN_DETAILS = "PM08";
    public static final String GSIM_GENERAL_LOGGING_AUTO_UPDATE_DESCRIPTION = "PM06";
    public static final String GSIM_GENERAL_LOGGING_APPLICATION_RECOMMENDATION_TIPS = "PM12";

    public static final String GSIM_GENERAL_LOGGING_USE_GEAR_AGAIN = "P022";

    /**
     * Logging Value Definition
     */
    public static final String SA_LOGGING_DEVICE_NAME_NO_SPINNER = "0";

    /*Infotab logging ID*/
    public static final String SA_LOGGING_INFOTAB_SWIPEUP = "1021";
    /**
     * Infotab IDs: swipes are 1021 to 1024, cards 1003 to 1010, and spinner events 1032, 1033 and
     * 1063. Like the other SA IDs, they are digit strings.
     */
    public static final String SA_LOGGING_INFOTAB_SWIPEDOWN = "1022";
    public static final String SA_LOGGING_INFOTAB_VIEWPAGER_SWIPERIGHT = "1023";
    public static final String SA_LOGGING_INFOTAB_VIEWPAGER_SWIPELEFT = "1024";
    public static final String SA_LOGGING_SMARTMANAGER_BATTERY = "1003";
    public static final String SA_LOGGING_SMARTMANAGER_STORAGE = "1004";
    public static final String SA_LOGGING_SMARTMANAGER_RAM = "1005";
    public static final String SA_LOGGING_BATTERY = "1006";
    public static final String SA_LOGGING_SHEALTH_CARD_1 = "1007";
    public static final String SA_LOGGING_SHEALTH_CARD_2 = "1008";
    public static final String SA_LOGGING_TRANSACTION_CARD_1 = "1009";
    public static final String SA_LOGGING_TRANSACTION_CARD_2 = "1010";
    public static final String SA_LOGGING_SPINNER_CURRENT_SELECTED = "1032";
    public static final String SA_LOGGING_SPINNER_OTHER_SELECTED = "1033";
    public static final String SA_LOGGING_SWITCH_DEVICE_SPINNER = "1063";

    /*Infotab reset button*/
    public static final String SA_LOGGING_CONNECT_GEAR = "1029";

    /*Setting tab logging ID*/
    public static final String SA_LOGGING_SETTINGSTAB_WATCHFACES = "2001";
    /**
     * Settings tab IDs run contiguously from 2001 to 2024. The on and off variants are not
     * adjacent: AUTOLOCK_ON is 2015 and AUTOLOCK_OFF is 2023, while MULTISIM_ON is 2017 and
     * MULTISIM_OFF is 2024.
     */
    public static final String SA_LOGGING_SETTINGSTAB_NOTIFICATIONS = "2002";
    public static final String SA_LOGGING_SETTINGSTAB_APPS = "2003";
    public static final String SA_LOGGING_SETTINGSTAB_TRANSFER_CONTENT = "2004";
    public static final String SA_LOGGING_SETTINGSTAB_SOS = "2005";
    public static final String SA_LOGGING_SETTINGSTAB_FMG = "2006";
    public static final String SA_LOGGING_SETTINGSTAB_GEAR_CONNECTION = "2007";
    public static final String SA_LOGGING_SETTINGSTAB_QUICK_MESSAGES = "2008";
    public static final String SA_LOGGING_SETTINGSTAB_GALAXY_APPS = "2009";
    public static final String SA_LOGGING_SETTINGSTAB_GALAXY_APPS_UPDATES = "2010";
    public static final String SA_LOGGING_SETTINGSTAB_SHEALTH = "2011";
    public static final String SA_LOGGING_SETTINGSTAB_SPAY = "2012";
    public static final String SA_LOGGING_SETTINGSTAB_ABOUT_GEAR = "2013";
    public static final String SA_LOGGING_SETTINGSTAB_ABOUT_GEAR_MANAGER = "2014";
    public static final String SA_LOGGING_SETTINGSTAB_AUTOLOCK_ON = "2015";
    public static final String SA_LOGGING_SETTINGSTAB_ESIM = "2016";
    public static final String SA_LOGGING_SETTINGSTAB_MULTISIM_ON = "2017";
    public static final String SA_LOGGING_SETTINGSTAB_CALL_FORWARD = "2018";
    public static final String SA_LOGGING_SETTINGSTAB_AUTO_CALL_FORWARD = "2019";
    public static final String SA_LOGGING_SETTINGSTAB_NUMBERSYNC = "2020";
    public static final String SA_LOGGING_SETTINGSTAB_EMAIL = "2021";
    public static final String SA_LOGGING_SETTINGSTAB_SOCIAL_NETWORKING = "2022";
    public static final String SA_LOGGING_SETTINGSTAB_AUTOLOCK_OFF = "2023";
    public static final String SA_LOGGING_SETTINGSTAB_MULTISIM_OFF = "2024";

    /*Initial setup*/
    public static final String SA_LOGGING_SACCOUNT_TIP_VIEW = "1058";
    /**
     * For each tip, the view ID is the close ID plus one: 1057/1058, 1055/1056, 1059/1060, and
     * 1053/1054 below. TURN_OFF_PSM, 1052, stands alone.
     */
    public static final String SA_LOGGING_SACCOUNT_TIP_CLOSE = "1057";
    public static final String SA_LOGGING_TURN_OFF_PSM = "1052";

    public static final String SA_LOGGING_AUTO_SWITCH_TIP_VIEW = "1056";
    public static final String SA_LOGGING_AUTO_SWITCH_TIP_CLOSE = "1055";
    public static final String SA_LOGGING_LEARN_MORE_TIP_VIEW = "1060";
    public static final String SA_LOGGING_LEARN_MORE_TIP_CLOSE = "1059";

    /*New Tip Pop-up*/
    public static final String SA_LOGGING_CLOSE_APP_UPDATE_TIP = "1034";
    /**
     * The same rule holds here: 1034/1035, 1036/1037 and 1038/1039, where the tap ID takes the
     * place of the view ID.
     */
    public static final String SA_LOGGING_VIEW_APP_UPDATE_TIP = "1035";
    public static final String SA_LOGGING_CLOSE_MY_APPS_TIP = "1036";
    public static final String SA_LOGGING_VIEW_MY_APPS_TIP = "1037";
    public static final String SA_LOGGING_CLOSE_SOFTWARE_UPDATE_TIP = "1038";
    public static final String SA_LOGGING_TAP_SOFTWARE_UPDATE = "1039";

    public static final String SA_LOGGING_GEARAPP_UPDATED_TIP_VIEW = "1054";
    public static final String SA_LOGGING_GEARAPP_UPDATED_TIP_CLOSE = "1053";

    public static final String GSIM_GENERAL_LOGGING_PPMT_ITEM_CLICK = "P020";
    public static final String GSIM_GENERAL_LOGGING_PPMT_ITEM_DISPLAY = "P021";

    /**
     * Battery codes begin "GB", and the RAM and storage codes below begin "GR" and "GS". In each
     * family, 00 is the base entry and 01 and 02 are actions.
     */
    public static final String GSIM_LOGGING_BATTERY = "GB01";
    public static final String GSIM_LOGGING_BATTERY_REFRESH = "GB02";
    public static final String GSIM_LOGGING_BATTERY_USAGE_DETAIL = "GB03";
    public static final String GSIM_LOGGING_BATTERY_CARD_OPEN = "M101";
    public static final String GSIM_LOGGING_SMART_MANAGER = "M102";
    /**
     * These card values are plain uppercase words, not coded IDs.
     */
    public static final String GSIM_LOGGING_SMART_MANAGER_CARD_BATTERY = "BATTERY";
    public static final String GSIM_LOGGING_SMART_MANAGER_CARD_RAM = "RAM";
    public static final String GSIM_LOGGING_SMART_MANAGER_CARD_STORAGE = "STORAGE";

    /**
     * This group mixes word values ("INFO", "SETTINGS", "swipe", "tab") with M-codes. The case
     * differs between them, and exact comparison respects it.
     */
    public static final String GSIM_LOGGING_ROOT_ACTIVITY_TABS_INFO = "INFO";
    public static final String GSIM_LOGGING_ROOT_ACTIVITY_TABS_HOME_LAUNCH = "M011";
    public static final String GSIM_LOGGING_ROOT_ACTIVITY_TABS_SETTINGS = "SETTINGS";
    public static final String GSIM_LOGGING_ROOT_ACTIVITY_TABS_NOT_HOME_LAUNCH = "M012";
    public static final String GSIM_LOGGING_ROOT_ACTIVITY_TABS_SWIPE = "swipe";
    public static final String GSIM_LOGGING_ROOT_ACTIVITY_TABS_TAB = "tab";
    public static final String GSIM_LOGGING_SHEALTH_CARD = "M103";
    public static final String GSIM_LOGGING_SHEALTH_CARD_OPEN = "OPEN";
    public static final String GSIM_LOGGING_SHEALTH_CARD_INSTALL = "INSTALL";

    public static final String GSIM_LOGGING_ROOT_ACTIVITY_TABS_SWIPE_TAB_ID = "M010";

    /**
     * Lowercase "m107", unlike the uppercase M-codes around it. String comparison is
     * case-sensitive, so it only matches when written exactly like this.
     */
    public static final String GSIM_LOGGING_SUGGESTED_APPS = "m107";
    public static final String GSIM_LOGGING_VIEWMOREAPPS = "M108";

    public static final String GSIM_LOGGING_SUGGESTED_WATCHFACES = "M109";
    public static final String GSIM_LOGGING_VIEWMOREWATCHFACES = "M110";
    public static final String GSIM_LOGGING_FEATURED_WATCHFACES = "M111";
    public static final String GSIM_LOGGING_VIEWMORE_FEATUREDWATCHFACES = "M112";

    public static final String GSIM_LOGGING_RAM_CLEAN_NOW = "GR01";
    public static final String GSIM_LOGGING_RAM_REFRESH = "GR02";
    public static final String GSIM_LOGGING_RAM = "GR00";
    public static final String GSIM_LOGGING_STORAGE_CLEAN_NOW = "GS01";
    public static final String GSIM_LOGGING_STORAGE_REFRESH = "GS02";
    public static final String GSIM_LOGGING_STORAGE = "GS00";

    public static final String GSIM_GENERAL_LOGGING_CANCEL_BUTTON_CLICK_TIPS = "PM19";
    public static final String GSIM_GENERAL_LOGGING_ON_BUTTON_CLICK_TIPS = "PM18";
    /**
     * These are compile-time constant booleans, so an if on one of them is decided when the
     * reading class is compiled. Flipping a value has no effect until that class is rebuilt.
     */
    public static final boolean FEATURE_3G_CONNECTION_SETTING_IN_SETTING_ACTIVITY = true;
    public static final boolean FEATURE_3G_CONNECTION_SETTING_IN_FMG_ACTIVITY = true;
    public static final boolean FEATURE_3G_CONNECTION_SETTING_IN_GROUPED_ACTIVITY = true;
    public static final boolean FEATURE_GEAR3MR_MYAPPS_IN_SETTING = true;

    public static final String FROM_INFO_TAB = "from_info_tab";

    /**
     * Four consecutive PM codes, PM14 to PM17.
     */
    public static final String GSIM_GENERAL_LOGGING_APP_RATING_STEP_1_0_POP_UP = "PM14";
    public static final String GSIM_GENERAL_LOGGING_APP_RATING_STEP_1_1_POP_UP = "PM15";
    public static final String GSIM_GENERAL_LOGGING_APP_RATING_STEP_1_2_POP_UP = "PM16";
    public static final String GSIM_GENERAL_LOGGING_APP_RATING_STEP_2_0_POP_UP = "PM17";

    /**
     * Feature keys are dotted lowercase strings matched exactly.
     */
    public static final String DEVICE_FEATURE_SUPPORT_PSM = "support.psm";
    public static final String DEVICE_FEATURE_HOST_CALLFWD = "support.callforward";
    public static final String DEVICE_FEATURE_WEARABLE_CALLFWD_NUMBERSYNC = "support.callforward.numbersync";
    public static final String DEVICE_FEATURE_WEARABLE_HFP = "support.hfp";
    public static final String DEVICE_FEATURE_HOST_PUSH = "support.push";
    /**
     * Holds the same text as DEVICE_FEATURE_HOST_PUSH above, so a lookup with either constant
     * reads the same entry.
     */
    public static final String DEVICE_FEATURE_WEARABLE_PUSH = "support.push";
    public static final String DEVICE_FEATURE_HOST_CALLFWD_PRIMARY = "support.callforward.primary";
    public static final String DEVICE_FEATURE_HOST_CALLFWD_MULTISIM = "support.callforward.multisim";
    public static final String DEVICE_FEATURE_HOST_CALLFWD_CARRIER = "support.callforward.carrier";
    public static final String DEVICE_FEATURE_HOST_DOUBLESPRESSKEY_LASTAPP = "support.doublepressing.lastapp";
    public static final String DEVICE_FEATURE_QUICK_MESSAGE_VERSION = "support.quickmessage.version";
    public static final String DEVICE_FEATURE_HOST_VENDOR = "vendor";
    public static final String DEVICE_FEATURE_WEARABLE_AUTOCONNECTION = "support.connection.autoconnection";
    public static final String DEVICE_FEATURE_WEARABLE_SCS = "scs";
    public static final String DEVICE_FEATURE_WEARABLE_SAMSUNG_ACCOUNT = "support.samsung.account";

    /**
     * Some keys, such as "camera", "speaker" and "phonenumber", are bare words without the
     * "support." prefix, so the prefix is not a rule.
     */
    public static final String DEVICE_FEATURE_WEARABLE_BACKUP_RESTORE = "support.backuprestore";
    public static final String DEVICE_FEATURE_WEARABLE_CAMERA = "camera";
    public static final String DEVICE_FEATURE_HOST_PHONE_NUMBER = "phonenumber";
    public static final String DEVICE_FEATURE_WEARABLE_VOICECALL = "voicecall";
    public static final String DEVICE_FEATURE_HOST_TELEPHONY = "telephony";
    public static final String DEVICE_FEATURE_WEARABLE_IME = "support.ime";
    public static final String DEVICE_FEATURE_WEARABLE_MORE_IMAGE_NUM = "support.moreimages.num";
    public static final String DEVICE_FEATURE_WEARABLE_SCREEN_WIDTH = "screen.width";
    public static final String DEVICE_FEATURE_WEARABLE_SCREEN_HEIGHT = "screen.height";
    public static final String DEVICE_FEATURE_WEARABLE_FONT = "support.font";
    public static final String DEVICE_FEATURE_WEARABLE_RELEASE_VERSION = "release.version";
    public static final String DEVICE_FEATURE_WEARABLE_HEALTH_SOCIAL_NETWORK_SHARING = "support.health.socialnetworksharing";
    public static final String DEVICE_FEATURE_WEARABLE_BATTERY_USAGE = "support.battery.usage";
    public static final String DEVICE_FEATURE_WEARABLE_CLOUDBACKUP_PHS1 = "support.scloudbackup.phase1";
    public static final String DEVICE_FEATURE_WEARABLE_SMARTMANAGER = "support.smartmanager";
    public static final String DEVICE_FEATURE_WEARABLE_SPEAKER = "speaker";
    public static final String DEVICE_FEATURE_WEARABLE_SAFETY = "support.safety.message";
    public static final String DEVICE_FEATURE_HOST_TABLET = "tablet";
    public static final String DEVICE_FEATURE_HOST_SAFETY_ASSISTANCE = "safetyassistance";
    public static final String DEVICE_FEATURE_WEARABLE_FMG_OWNERINFO = "support.fmg.ownerinfo";
    public static final String DEVICE_FEATURE_WEARABLE_PP_REPORTDIAGNOSTIC = "support.privacypolicy.reportdiagnostic";
    public static final String DEVICE_FEATURE_WEARABLE_ESIM_ACTIVATION = "support.esim.activation";

    public static final String DEVICE_FEATURE_HOST_AUTOLOCK = "autolock";
    public static final String DEVICE_FEATURE_HOST_SMART_RELAY = "smartrelay";
    public static final String DEVICE_FEATURE_HOST_MESSAGING = "messaging";

    public static final String PREF_ITEM_MULTISIM_DIALOG_DO_NOT_AGAIN = "PrefMultiSimDoNotAgain";

    /**
     * XML element names matched by exact text. The XML files named below must use these tags for
     * their content to be found.
     */
    public static final String TAG_SETTING_ROOT = "root";

    public static final String TAG_SIMPOLICY = "simpolicy";
    public static final String TAG_FREESRV = "freesrv";
    public static final String TAG_CARRIER = "carrier";
    public static final String TAG_FWDNUM = "fwdnum";
    public static final String TAG_DISABLENUM = "disable_num";
    public static final String TAG_SMARTRELAY = "smartrelay";
    public static final String TAG_PDPRESSING = "powerkeydoublepressing";
    public static final String TAG_CARRIER_REQ = "carrier_req";
    public static final String TAG_SAFETY = "safety";
    public static final String TAG_SMS_FWD = "sms_fwd";
    public static final String TAG_LOGS = "logs";
    public static final String TAG_CONTACTS = "contacts";
    public static final String TAG_WAKEUP = "wakeupbygesture";
    public static final String TAG_CLOCKCOLOR = "clockcolor";
    public static final String TAG_ALWAYSONCLOCK = "alwaysonclock";
    public static final String TAG_MUSICCONTROLLER = "musiccontroller";

    public static final String TAG_XML_ITEM = "item";

    /**
     * File names only, without a directory, so the caller decides where they live.
     */
    public static final String XML_WATCHAPPS_REORDER = "apps_order.xml";
    public static final String XML_CALLFWD_LIST = "callfwdlist.xml";

    /**
     * The two order types are distinct string values.
     */
    public static final String MYAPPS_ORDER_TYPE_APPS_ORDER_XML = "appsOrderXml";
    public static final String MYAPPS_ORDER_TYPE_ALPHABET = "alphabet";

    /**
     * Model names are matched as exact display text, including spaces and capitals.
     */
    public static final String MODEL_NAME_NECKLET = "Gear Circle";
    public static final String MODEL_NAME_ICONX = "Gear IconX";
    public static final String MODEL_NAME_FIT2_PRO = "Gear Fit2 Pro";

    /**
     * Hex for 0, 1 and 2, with auto as 0.
     */
    public static final int MOBILE_AUTO = 0x00;
    public static final int MOBILE_ON = 0x01;
    public static final int MOBILE_OFF = 0x02;

    /**
     * M401 to M403 here and M405 to M407 below, so M404 is not defined in this class.
     */
    public static final String GSIM_MAIN_USER_MANUAL = "M401";
    public static final String GSIM_MAIN_CONTACT_US = "M402";
    public static final String GSIM_MAIN_HELP = "M403";

    public static final String GSIM_MUSE_SELECT_FAQ = "M405";
    public static final String GSIM_MUSE_MY_QUESTION = "M406";
    public static final String GSIM_MUSE_CONTACT_US = "M407";

    /**
     * QUICK_MESSAGE_VERSION_FIT2_PRO equals QUICK_CALLREJECT (2), although the names belong to
     * separate meanings.
     */
    public static final int QUICK_TEXTTEMPLATE = 1;
    public static final int QUICK_CALLREJECT = 2;
    public static final int QUICK_MESSAGE_VERSION_FIT2_PRO = 2;

    public static final String FMG_EULA_AGREEMENT_PREF = "pp_agreement_fmgfmd";

    /**
     * Returns the package of the messaging app: the one configured in the floating feature
     * on Samsung devices if it is installed, "com.android.mms" otherwise.
     */
    public static String getMessagePackageName(Context context) {
        // When this is false, the floating-feature lookup is skipped entirely and the method
        // returns the default at the last line.
        boolean samsungDevice = CommonUtils.isSamsungDevice();
        // The fallback text. The variable is changed only after the installed-package check
        // succeeds.
        String packageName = "com.android.mms";
        if (samsungDevice) {
            // The outer try covers FloatingFeatureFactory.get() and getString as well as the
            // package check, so an exception from any of them ends in the catch that returns the
            // default.
            try {
                Log.d(TAG, "getMessagePackageName");
                // The second argument is the same text as the fallback. If getString hands that
                // text back, the early return below applies.
                String configuredPackageName = FloatingFeatureFactory.get()
                        .getString("SEC_FLOATING_FEATURE_MESSAGE_CONFIG_PACKAGE_NAME", "com.android.mms");
                // Calling equals on the literal means a null configuredPackageName gives false
                // here instead of a NullPointerException. The early return also avoids a
                // PackageManager query when the configured name is already the default.
                if ("com.android.mms".equals(configuredPackageName)) {
                    Log.d(TAG, "getMessagePackageName M OS ");
                    return "com.android.mms";
                }
                try {
                    Log.d(TAG, "getMessagePackageName N OS ");
                    // With flags 0, getPackageInfo serves only as an existence test, and its
                    // result is discarded. PackageManager throws NameNotFoundException when no
                    // package by that name is installed.
                    context.getPackageManager().getPackageInfo(configuredPackageName, 0);
                    // Reached only if getPackageInfo returned without throwing.
                    packageName = configuredPackageName;
                } catch (PackageManager.NameNotFoundException e) {
                    // configured package not installed: keep the default
                }
                // Returns the configured name if it is installed, or the default otherwise. For
                // example, a configured "x.y" that is installed gives "x.y", and one that is not
                // installed gives "com.android.mms".
                return packageName;
            } catch (Exception e) {
                e.printStackTrace();
                return "com.android.mms";
            }
        }
        // The path for non-Samsung devices: it returns the fallback without consulting any
        // configuration or the PackageManager.
        return "com.android.mms";
    }
}
