/*
 * Gathers the shared vocabulary that the provider code exchanges: intent action strings, extra and
 * preference keys, message data-type tags, connector ids, unit and exercise codes, version
 * thresholds and device descriptors. No logic runs here except class initialization. Every
 * primitive and String field is a compile-time constant, and javac copies its value into each
 * class that reads it, so a changed value reaches callers only after they are recompiled. The
 * nested TYPE_TOKENIZER classes each build their Gson Type objects once, when that nested class is
 * first used. The two device enums tie each wearable to its device-type numbers, model name,
 * minimum version, protocol version and sync start code.
 */
package com.samsung.accessory.goproviders.shealthproviders.constants;

import com.google.gson.reflect.TypeToken;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.ActionMessage;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SACapability;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SADeviceInfo;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableRequestData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.gear1data.Gear1Message;
import com.samsung.accessory.goproviders.shealthproviders.wearablemessage.WearableMessageHeader;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Has only static members and nested types, so callers reach values by qualified name or static
 * import. Because the fields are compile-time constants, a switch may use them directly as case
 * labels.
 */
public class Constants {
    public static final String CONNECTED_WEARABLE = "connected_wearable";
    public static final String WMANAGER_CONNECTED = "wmanager_connected";
    public static final String REQUEST_DEVICE_MODE = "com.samsung.mobile.app.shealth.intent.action.REQUEST_DEVICE_MODE";
    public static final String DEVICE_MODE_CHANGE = "com.samsung.wearable.app.shealth.intent.action.DEVICE_MODE_CHANGE";
    public static final String APPLICATION_NAME = "Gear Fit Plugin";
    public static final int APPLICATION_TYPE = 50003;
    public static final String WEARABLE_SIGNATURE = "com.samsung.android.health.wearable.Signature";
    public static final String ACTION_SHEALTH_SERVICE_STATUS = "com.samsung.android.shealth.GEAR2.SERVICE_STATUS";
    public static final String ACTION_SHEALTH_SERVICE_STATUS_INTERNAL = "com.samsung.android.shealth.SERVICE_STATUS_INTERNAL";
    public static final String ACTION_SHEALTH_SERVICE_SYNC_DONE = "com.samsung.android.shealth.GEAR2.SYNC_DONE";
    public static final String ACTION_SHEALTH_START_SERVICE = "com.samsung.android.shealth.GEAR2.START_SERVICE";
    public static final String PROVIDER_RESPONSE_MESSAGE_SYNC = "shealth-get-req";
    public static final String PROVIDER_RESPONSE_MESSAGE_REPLACE = "shealth-replacesynceddata-cmd";
    public static final String BNR_HM_SHARED_PREFERENCE = "bnr_hm_shared_preference";
    public static final String SHARED_KEY_HEALTH_STATUS = "health_status";
    public static final String OS_ANDROID = "android";
    /**
     * The connector ids in this block are distinct ints between 0 and 14, so a switch over them
     * never has duplicate labels. DEFAULT_CONNECTOR is 0, the value an unassigned int field
     * already holds.
     */
    public static final int PEDOCOUNT_CONNECTOR = 1;
    public static final String GEAR_SHEALTH_SYNC = "Gear2_SHealth_Sync";
    public static final String GEAR_TYPE_NOTIFICATIONS = "com.samsung.android.uhm.db.CONNECTION_UPDATED";
    public static final String EXTRA_PEDOMETER_GOAL = "EXTRA_PEDOMETER_GOAL";
    public static final String EXTRA_PEDOMETER_GOAL_HISTORY = "EXTRA_PEDOMETER_GOAL_HISTORY";
    public static final int ACTION_MESSAGE_CONNECTOR = 14;
    public static final int BAROMETER_CONNECTOR = 10;
    public static final int DASHBOARD_CONNECTOR = 9;
    public static final int MANAGER_CAPABILITY_CONNECTOR = 13;
    public static final int CAPABILITY_CONNECTOR = 12;
    public static final int WEARABLE_MESSAGE_CONNECTOR = 11;
    public static final int GPS_CONNECTOR = 7;
    /**
     * ALL_CONNECTOR is an ordinary id like its neighbours. The ids are not powers of two, so they
     * cannot be OR-ed into a mask: for example, 7 | 1 is still 7.
     */
    public static final int ALL_CONNECTOR = 8;
    public static final int DEFAULT_CONNECTOR = 0;

    /**
     * ACTION_MESSAGE_TYPE is a key, and the five ACTION_MESSAGE_TYPE_* strings below are distinct
     * from one another. They must be matched with String.equals, which is case-sensitive.
     */
    public static final String ACTION_MESSAGE_TYPE = "action_message_type";
    public static final String ACTION_MESSAGE_TYPE_STORE = "storeLink";
    public static final String ACTION_MESSAGE_TYPE_TILE = "tileViewer";
    public static final String ACTION_MESSAGE_TYPE_NOTIFICATION = "notification";
    public static final String ACTION_MESSAGE_TYPE_UNDEFINED = "undefined";
    public static final String ACTION_MESSAGE_TYPE_LAUNCH_SAMSUNG_HEALTH = "launchSamsungHealth";
    public static final String ACTION_MESSAGE_REQUEST_DATA = "REQUEST_DATA";
    public static final String ACTION_MESSAGE_RESULT = "action_message_result";
    public static final String ACTION_MESSAGE_DATA = "data";
    public static final String STATUS_INSTALLED = "installed";
    public static final String STATUS_UNINSTALLED = "uninstalled";
    public static final String MESSAGE_PEDO_TIME_SLOT = "EXTRA_PEDO_TIMESLOT";
    public static final String MESSAGE_SLEEP_TIME_SLOT = "EXTRA_SLEEP_TIMESLOT";
    /**
     * The unit codes overlap across categories: CM_VALUE, METERS_VALUE and KG_VALUE are all 0, and
     * FEET_VALUE, MILE_VALUE and LBS_VALUE are all 1. A bare int therefore means something only
     * when the caller already knows whether it is a height, distance or weight unit.
     */
    public static final int CM_VALUE = 0;
    public static final int FEET_VALUE = 1;
    public static final int YARD_VALUE = 2;
    public static final int METERS_VALUE = 0;
    public static final int KG_VALUE = 0;
    public static final int MILE_VALUE = 1;
    public static final int LBS_VALUE = 1;
    /**
     * A single flag value. A field compared against it reads as not activated for 0 or any value
     * other than 1.
     */
    public static final int IS_COACH_ACTIVATED = 1;
    /**
     * MALE_VALUE is 0, the default of an unassigned int field, so a profile whose gender was never
     * set compares equal to MALE_VALUE.
     */
    public static final int MALE_VALUE = 0;
    public static final int FEMALE_VALUE = 1;
    public static final String RES_ACTION_DATA = "RES_ACTION_DATA";
    public static final String EXTRA_COACHING_PROFILE = "EXTRA_COACHING_PROFILE";
    public static final String EXTRA_COACHING_VAR = "EXTRA_COACHING_VAR";
    public static final String EXTRA_COACHING_ENERGY = "EXTRA_COACHING_ENERGY";
    public static final String EXTRA_COACHING_RUN = "EXTRA_COACHING_RUN";
    public static final String EXTRA_COACHING_RESULT = "EXTRA_COACHING_RESULT";
    public static final String EXTRA_ERROR_CODE = "EXTRA_ERROR_CODE";
    public static final String EXTRA_FLOW_ERROR_CODE = "EXTRA_FLOW_ERROR_CODE";
    public static final String EXTRA_DEVICE_ID = "device_id";
    public static final String EXTRA_DEVICE_TYPE = "EXTRA_DEVICE_TYPE";
    public static final String EXTRA_POWER_SAVING_MODE = "power_saving_mode";
    public static final String EXTRA_RESET_TIME = "EXTRA_RESET_TIME";
    public static final String EXTRA_CRYPTOGRAPHIC_NONCE = "EXTRA_CRYPTOGRAPHIC_NONCE";
    public static final String EXTRA_USER_PROFILE = "EXTRA_USER_PROFILE";
    /**
     * REQ_ACTION_MESSAGE and RES_ACTION_MESSAGE differ only in their REQ or RES segment, so a
     * receiver that tests for one will not match the other.
     */
    public static final String REQ_ACTION_MESSAGE = "com.samsung.health.REQ_ACTION_MESSAGE";
    public static final String RES_ACTION_MESSAGE = "com.samsung.health.RES_ACTION_MESSAGE";
    public static final String EXTRA_LAST_RECEIVE_TIME = "EXTRA_LASTRECEIVE_TIME";
    public static final String EXTRA_START_TIME = "EXTRA_START_TIME";
    public static final String EXTRA_ERROR = "EXTRA_ERROR";
    public static final String EXTRA_RESULT = "EXTRA_RESULT";
    public static final String UI_RESULT_COMPLETED = "completed";
    public static final String UI_RESULT_BAD_REQUEST = "bad_request";
    public static final int CONNECTION_FAILURE_NETWORK_CODE = 1280;
    /**
     * A fixed marker compared with String.equals, so a payload tagged "compressed" in lower case
     * would not match.
     */
    public static final String RESPONSE_DATA_COMPRESS = "COMPRESSED";
    public static final String ACTION_GEAR2_SYNC = "com.samsung.android.shealth.ACTION_GEAR2_SYNC";
    public static final String ACTION_REQUEST_SYNC = "com.samsung.android.shealth.ACTION_GEAR2_REQUEST_SYNC";
    public static final String ACTION_DATA_SEND = "com.samsung.android.shealth.ACTION_GEAR2_DATA_SEND";
    public static final String ACTION_COACHING_RESPONSE_SHEALTH = "com.samsung.android.shealth.ACTION_GEAR2_COACHING_RESPONSE";
    /**
     * Several actions here have an _INTERNAL twin made by appending _INTERNAL to the public name,
     * as with this pair, 102/103 and 104/105. Intent action matching is exact, so the twins are
     * separate channels.
     */
    public static final String ACTION_COACHING_RESPONSE_SHEALTH_INTERNAL = "com.samsung.android.shealth.ACTION_GEAR2_COACHING_RESPONSE_INTERNAL";
    public static final String ACTION_GEAR_SYNC_ERROR = "com.samsung.android.shealth.GEAR_SYNC_ERROR";
    public static final String ACTION_PROFILE_UPDATE = "com.samsung.android.shealth.ACTION_PROFILE_UPDATE";
    public static final String DASHBOARD_ACTION_USER_RESPONSE = "com.samsung.android.litehealth.GEAR2.DASHBOARD_ACTION_USER_RESPONSE";
    public static final String DASHBOARD_ACTION_USER_RESPONSE_INTERNAL = "com.samsung.android.litehealth.GEAR2.DASHBOARD_ACTION_USER_RESPONSE_INTERNAL";
    public static final String DASHBOARD_ACTION_REQUEST_SYNC = "com.samsung.android.litehealth.GEAR2.DASHBOARD_ACTION_REQUEST_SYNC";
    public static final String DASHBOARD_ACTION_REQUEST_SYNC_INTERNAL = "com.samsung.android.litehealth.GEAR2.DASHBOARD_ACTION_REQUEST_SYNC_INTERNAL";
    public static final String DASHBOARD_ACTION_DATA_SEND = "com.samsung.android.litehealth.GEAR2.DASHBOARD_ACTION_DATA_SEND";
    /**
     * The GEAR_TO_HOST pair and the HOST_TO_GEAR pair use different package prefixes. Request and
     * response in each direction are therefore four distinct strings, and each must be matched on
     * its own.
     */
    public static final String DATA_TYPE_GEAR_TO_HOST_REQUEST_CAPABILITY = "com.samsung.wearable.app.shealth.REQUEST_CAPABILITY";
    public static final String DATA_TYPE_HOST_TO_GEAR_RESPONSE_CAPABILITY = "com.samsung.android.app.shealth.RESPONSE_CAPABILITY";
    public static final String DATA_TYPE_HOST_TO_GEAR_REQUEST_CAPABILITY = "com.samsung.android.app.shealth.REQUEST_CAPABILITY";
    public static final String DATA_TYPE_GEAR_TO_HOST_RESPONSE_CAPABILITY = "com.samsung.wearable.app.shealth.RESPONSE_CAPABILITY";
    /**
     * Differs from RECEIVER_ACTION_CMD_SYNC_FROM_PEDOMETER only by a digit 2 after the first word,
     * so each command needs its own equals test.
     */
    public static final String DATA_TYPE_GEAR_TO_HOST_GEAR_SYNC_CMD = "Gear_Sync_Cmd";
    public static final String DATA_TYPE_GEAR_TO_HOST_GEAR_SYNC_DONE = "com.samsung.android.shealth.GEAR.SYNC_DONE";
    /**
     * Each of these dashboard tags has a value equal to its own constant name, so a logged value
     * points straight to the constant.
     */
    public static final String DATA_TYPE_GEAR2_TO_HOST_DASHBOARD_SYNC_DONE = "DATA_TYPE_GEAR2_TO_HOST_DASHBOARD_SYNC_DONE";
    public static final String DATA_TYPE_GEAR2_TO_HOST_DASHBOARD_SYNC_DATA = "DATA_TYPE_GEAR2_TO_HOST_DASHBOARD_SYNC_DATA";
    public static final String DATA_TYPE_HOST_TO_GEAR2_DASHBOARD_SYNC_REQUEST = "DATA_TYPE_HOST_TO_GEAR2_DASHBOARD_SYNC_REQUEST";
    public static final String DATA_TYPE_HOST_TO_GEAR2_DASHBOARD_SYNC_DATA = "DATA_TYPE_HOST_TO_GEAR2_DASHBOARD_SYNC_DATA";
    public static final String DATA_TYPE_GEAR2_TO_HOST_BAROMETER_STATUS_REQUEST = "DATA_TYPE_GEAR2_TO_HOST_BAROMETER_STATUS_REQUEST";
    /**
     * The barometer status is carried as one of two message types rather than as a boolean
     * payload. A receiver checks which tag arrived;
     * DATA_TYPE_HOST_TO_GEAR2_BAROMETER_STATUS_INTERNAL is a third, separate tag.
     */
    public static final String DATA_TYPE_HOST_TO_GEAR2_BAROMETER_STATUS_TRUE = "DATA_TYPE_HOST_TO_GEAR2_BAROMETER_STATUS_TRUE";
    public static final String DATA_TYPE_HOST_TO_GEAR2_BAROMETER_STATUS_FALSE = "DATA_TYPE_HOST_TO_GEAR2_BAROMETER_STATUS_FALSE";
    public static final String DATA_TYPE_HOST_TO_GEAR2_BAROMETER_EXTRA_DATA = "DATA_TYPE_HOST_TO_GEAR2_BAROMETER_EXTRA_DATA";
    /**
     * The gear-to-host GPS tags come in a GEAR_ form and a GEAR2_ form with different strings, so
     * code that accepts both must test both. Only the GEAR2_ set has NO_EXERCISE, and only the
     * GEAR_ set has host-to-gear READY, DATA and EXTRA_DATA tags.
     */
    public static final String DATA_TYPE_GEAR_TO_HOST_GPS_REQUEST = "DATA_TYPE_GEAR_TO_HOST_GPS_REQUEST";
    public static final String DATA_TYPE_HOST_TO_GEAR_GPS_RESPONSE = "DATA_TYPE_HOST_TO_GEAR_GPS_RESPONSE";
    public static final String DATA_TYPE_GEAR_TO_HOST_GPS_EXERCISE_START = "DATA_TYPE_GEAR_TO_HOST_GPS_EXERCISE_START";
    public static final String DATA_TYPE_GEAR_TO_HOST_GPS_PAUSE = "DATA_TYPE_GEAR_TO_HOST_GPS_PAUSE";
    public static final String DATA_TYPE_GEAR_TO_HOST_GPS_RESUME = "DATA_TYPE_GEAR_TO_HOST_GPS_RESUME";
    public static final String DATA_TYPE_GEAR_TO_HOST_GPS_END = "DATA_TYPE_GEAR_TO_HOST_GPS_END";
    public static final String DATA_TYPE_GEAR_TO_HOST_GPS_CHECK_STATUS = "DATA_TYPE_GEAR_TO_HOST_GPS_CHECK_STATUS";
    public static final String DATA_TYPE_HOST_TO_GEAR_GPS_READY = "DATA_TYPE_HOST_TO_GEAR_GPS_READY";
    public static final String DATA_TYPE_HOST_TO_GEAR_GPS_DATA = "DATA_TYPE_HOST_TO_GEAR_GPS_DATA";
    public static final String DATA_TYPE_HOST_TO_GEAR_GPS_EXTRA_DATA = "DATA_TYPE_HOST_TO_GEAR_GPS_EXTRA_DATA";
    public static final String DATA_TYPE_GEAR_TO_HOST_GPS_CANCEL_REQUEST = "DATA_TYPE_GEAR_TO_HOST_GPS_CANCEL_REQUEST";
    public static final String DATA_TYPE_GEAR2_TO_HOST_GPS_REQUEST = "DATA_TYPE_GEAR2_TO_HOST_GPS_REQUEST";
    public static final String DATA_TYPE_GEAR2_TO_HOST_GPS_EXERCISE_START = "DATA_TYPE_GEAR2_TO_HOST_GPS_EXERCISE_START";
    public static final String DATA_TYPE_GEAR2_TO_HOST_GPS_PAUSE = "DATA_TYPE_GEAR2_TO_HOST_GPS_PAUSE";
    public static final String DATA_TYPE_GEAR2_TO_HOST_GPS_RESUME = "DATA_TYPE_GEAR2_TO_HOST_GPS_RESUME";
    public static final String DATA_TYPE_GEAR2_TO_HOST_GPS_END = "DATA_TYPE_GEAR2_TO_HOST_GPS_END";
    public static final String DATA_TYPE_GEAR2_TO_HOST_GPS_CHECK_STATUS = "DATA_TYPE_GEAR2_TO_HOST_GPS_CHECK_STATUS";
    public static final String DATA_TYPE_GEAR2_TO_HOST_GPS_NO_EXERCISE = "DATA_TYPE_GEAR2_TO_HOST_GPS_NO_EXERCISE";
    public static final String DATA_TYPE_GEAR2_TO_HOST_GPS_CANCEL_REQUEST = "DATA_TYPE_GEAR2_TO_HOST_GPS_CANCEL_REQUEST";
    public static final String DATA_TYPE_SHEALTH_TO_PROVIDER_ACTION_SHEALTH_RESPONSE = "com.samsung.android.shealth.ACTION_SHEALTH_RESPONSE";
    public static final String DATA_TYPE_PROVIDER_TO_SHEALTH_ACTION_GEAR_SYNC = "com.samsung.android.shealth.ACTION_GEAR_SYNC";
    public static final String DATA_TYPE_SHEALTH_TO_PROVIDER_ACTION_GEAR_REQUEST_SYNC = "com.samsung.android.shealth.ACTION_GEAR_REQUEST_SYNC";
    public static final String DATA_TYPE_PROVIDER_TO_SHEALTH_GEAR_START_SERVICE = "com.samsung.android.shealth.GEAR_START_SERVICE";
    public static final String DATA_TYPE_SHEALTH_TO_PROVIDER_GEAR_SERVICE_STATUS = "com.samsung.android.shealth.GEAR_SERVICE_STATUS";
    public static final String DATA_TYPE_SHEALTH_TO_PROVIDER_GEAR_SERVICE_STATUS_INTERNAL = "com.samsung.android.shealth.GEAR_SERVICE_STATUS_INTERNAL";
    /**
     * Differs from GEAR_SHEALTH_SYNC only by the 2 after the first word, so the two are distinct
     * keys.
     */
    public static final String DATA_TYPE_ACTION_GEAR_SHEALTH_SYNC = "Gear_SHealth_Sync";
    /**
     * The LCD ON/OFF tags repeat the GEAR_ and GEAR2_ split used for GPS, so handling both device
     * families takes four comparisons.
     */
    public static final String DATA_TYPE_GEAR_TO_HOST_LCD_OFF = "DATA_TYPE_GEAR_TO_HOST_LCD_OFF";
    public static final String DATA_TYPE_GEAR_TO_HOST_LCD_ON = "DATA_TYPE_GEAR_TO_HOST_LCD_ON";
    public static final String DATA_TYPE_GEAR2_TO_HOST_LCD_OFF = "DATA_TYPE_GEAR2_TO_HOST_LCD_OFF";
    public static final String DATA_TYPE_GEAR2_TO_HOST_LCD_ON = "DATA_TYPE_GEAR2_TO_HOST_LCD_ON";
    /**
     * Concatenating two constants is still a constant expression, so this is inlined like the
     * others. Its value is the response action followed by _INTERNAL, and the next lines apply the
     * same rule with other suffixes.
     */
    public static final String DATA_TYPE_SHEALTH_TO_PROVIDER_ACTION_SHEALTH_RESPONSE_INTERNAL = DATA_TYPE_SHEALTH_TO_PROVIDER_ACTION_SHEALTH_RESPONSE + "_INTERNAL";
    public static final String DATA_TYPE_SHEALTH_TO_PROVIDER_ACTION_GEAR_REQUEST_SYNC_INTERNAL = DATA_TYPE_SHEALTH_TO_PROVIDER_ACTION_GEAR_REQUEST_SYNC + "_INTERNAL";
    public static final String DATA_TYPE_SHEALTH_TO_PROVIDER_ACTION_SHEALTH_RESPONSE_INTERNAL_SOCKET = DATA_TYPE_SHEALTH_TO_PROVIDER_ACTION_SHEALTH_RESPONSE + "_INTERNAL_SOCKET";
    public static final String DATA_TYPE_SHEALTH_TO_PROVIDER_SYNC_ERROR = "com.samsung.android.shealth.HEALTH_SYNC_ERROR";
    public static final String DATA_TYPE_SHEALTH_TO_PROVIDER_SYNC_ERROR_INTERNAL = DATA_TYPE_SHEALTH_TO_PROVIDER_SYNC_ERROR + "_INTERNAL";
    public static final String DATA_TYPE_CAPABILITY_INFO = "CAPABILITY_INFO";
    public static final String DATA_TYPE_EXTRA_COACHING_RESPONSE = "EXTRA_COACHING_RESPONSE";
    public static final String MESSAGE_DEVICE_TYPE = "DEVICETYPE";
    public static final String MESSAGE_DEVICE = "DEVICE";
    public static final String MESSAGE_VERSION = "VERSION";
    public static final String CAPABILITY_FOR_SHEALTH = "shealth";
    public static final String CAPABILITY_FOR_WEARABLE = "wearable";
    public static final String CAPABILITY_FOR_WEARABLE_MANAGER = "wearable_manager";
    /**
     * RECEIVER_ACTION_REQUEST_BACKWARD uses the same trailing action name with a different prefix.
     * A receiver that must accept both forms has to register both strings.
     */
    public static final String RECEIVER_ACTION_REQUEST = "com.samsung.android.intent.action.PEDOMETER_SETTING_SYNC";
    public static final String RECEIVER_ACTION_REQUEST_INTERNAL = "com.samsung.android.intent.action.PEDOMETER_SETTING_SYNC_INTERNAL";
    public static final String RECEIVER_ACTION_RSP_SYNC = "com.sec.android.app.shealth.RSP_SYNC";
    /**
     * Ends in lowercase _internal, unlike the other twins. Since String.equals and intent action
     * matching are case-sensitive, appending "_INTERNAL" to RECEIVER_ACTION_RSP_SYNC would produce
     * a different string from this one.
     */
    public static final String RECEIVER_ACTION_RSP_SYNC_INTERNAL = "com.sec.android.app.shealth.RSP_SYNC_internal";
    public static final String RECEIVER_ACTION_ACK_REPLACE_SYNCED_DATA = "com.sec.android.app.shealth.ACK_REPLACE_SYNCED_DATA";
    public static final String RECEIVER_ACTION_GEAR_DISCONNECTED = "com.samsung.android.wearable.action.WEARABLE_DEVICE_DISCONNECTED";
    /**
     * This internal twin is not the public name plus a suffix: its prefix differs from
     * RECEIVER_ACTION_GEAR_DISCONNECTED, so neither can be derived from the other.
     */
    public static final String RECEIVER_ACTION_GEAR_DISCONNECTED_INTERNAL = "com.samsung.android.hostmanager.action.GEAR_DEVICE_DISCONNECTED_INTERNAL";
    public static final String RECEIVER_ACTION_NEW_GEAR_FIT_VIEWER = "com.samsung.android.gearoplugin.launchnewgearfitviewer";
    public static final String RECEIVER_ACTION_REQUEST_BACKWARD = "android.intent.action.PEDOMETER_SETTING_SYNC";
    public static final String RECEIVER_ACTION_REQ_SYNC = "com.sec.android.app.pedometer.REQ_SYNC";
    public static final String RECEIVER_ACTION_SHEALTH_WATER_ACK_RESPONSE = "shealth-water-sycn-response";
    /**
     * Two separate pedometer sync command strings. A receiver that handles both must compare
     * against each one.
     */
    public static final String RECEIVER_ACTION_CMD_SYNC_FROM_PEDOMETER = "Gear2_Sync_Cmd";
    public static final String RECEIVER_ACTION_CMD_SYNC_FROM_PEDOMETER1 = "pedometer-sync-cmd";
    public static final String RECEIVER_ACTION_REQUEST_DATA = "sec.intent.action.RECEIVER_ACTION_REQUEST_DATA";
    public static final String RECEIVER_ACTION_CLICK_DATA = "sec.intent.action.RECEIVER_ACTION_CLICK_DATA";
    public static final String RECEIVER_ACTION_DIRECT_SHARE = "com.samsung.android.gearoplugin.launchhealthdirectshare";
    public static final String RECEIVER_ACTION_RSP_SYNC_FAIL = "com.sec.android.app.shealth.RSP_SYNC_FAIL";
    public static final String ACTION_CALL_SHEALTH_DIRECT_SHARE = "com.samsung.android.app.shealth.intent.action.SETTINGS_DIRECT_SHARE";
    /**
     * These two are distinct from the four DATA_TYPE_*_CAPABILITY strings above, even though all
     * of them end in REQUEST_CAPABILITY or RESPONSE_CAPABILITY.
     */
    public static final String REQUEST_CAPABILITY = "com.samsung.shealth.REQUEST_CAPABILITY";
    public static final String RESPONSE_CAPABILITY = "com.samsung.shealth.RESPONSE_CAPABILITY";
    public static final String COMMON_MODEL_NAME = "Gear";
    public static final String CODE_CMD_REMOTE_SETTING_SYNC = "pedometer-remote-setting-sync";
    public static final String SYNC_ALARM_CMD = "com.samsung.accessory.goproviders.sapedometersetting.intent.pedoAlarm";
    public static final String AVERAGE_SPEED = "AVERAGE_SPEED";
    public static final String MAX_SPEED = "MAX_SPEED";
    public static final String MIN_ALTITUDE = "MIN_ALTITUDE";
    public static final String MAX_ALTITUDE = "MAX_ALTITUDE";
    public static final String INTENT_EXTRA_NAME_SHOW_DATE = "show_date";
    public static final String INTENT_EXTRA_NAME_TEXT_COLOR = "text_color";
    /**
     * Shares its "android.accessory.device" prefix with SAP_DETACHED. One is an extra key and the
     * other an action name, so they are not interchangeable.
     */
    public static final String INTENT_EXTRA_NAME_ACCESSORY_DETACHED = "android.accessory.device.extra.Accessory";
    public static final String MAX_HEARTRATE = "MAX_HEARTRATE";
    public static final String EXTRA_HEART_MONITOR = "EXTRA_HEART_MONITOR";
    public static final String SHEALTH_PACKAGE_NAME = "com.sec.android.app.shealth";
    public static final String ACTIVATE_TIMER_INTERNAL = "ACTIVATE_TIMER_INTERNAL";
    public static final String DEACTIVATE_TIMER_INTERNAL = "DEACTIVATE_TIMER_INTERNAL";
    /**
     * Equals 4, the number of EXERCISE_TYPE entries and of GEAR_EXERCISE_TYPE values 0 to 3.
     */
    public static final int TOTAL_EXERCISE = 4;
    public static final String EXTRA_DEVICE_INFORMATION = "DEVICE_INFORMATION";
    public static final String UPS_MODE_ON = "com.samsung.android.gearoplugin.wearable.upsmode";
    /**
     * UPS_MODE_OFF is UPS_MODE_ON followed by a lowercase _off, so a startsWith test on
     * UPS_MODE_ON would match both actions. Use equals to tell them apart.
     */
    public static final String UPS_MODE_OFF = "com.samsung.android.gearoplugin.wearable.upsmode_off";
    public static final String UPS_MODE_STATUS_PREF = "ups_mode_status_pref";
    public static final String PLUGIN_PACKAGE_NAME = "com.samsung.android.gearfit2plugin";
    public static final String GEAR_BOUND_INTENT_IDENTIFIER = "gear_bound_intent_identifier";
	public static final String INTENT_EXTRA_PARAM = "param";
    public static final String INTENT_EXTRA_PARAM_INTERNAL = "param_INTERNAL";

    public static final String RECEIVER_ACTION_SAP_CHANNEL_CONNECTED = "com.samsung.wmanager.SAP_CHANNEL_CONNECTED";
    /**
     * The 999 inside this string is literal text and is not built from
     * DEFAULT_SAP_PROVIDER_CHANNEL_ID. Changing that id leaves this action name as it is.
     */
    public static final String RECEIVER_ACTION_SAP_999_CHANNEL_LOST_INTERNAL = "com.samsung.android.shealth_RECEIVER_ACTION_SAP_999_CHANNEL_LOST";
    public static final String INTENT_EXTRA_PARAM_GPS_INTERNAL = "param_gps_INTERNAL";
    public static final String DATA_TYPE_HOST_TO_GEAR_GPS_MSG_INTERNAL = "com.samsung.android.shealth.DATA_TYPE_HOST_TO_GEAR_GPS_MSG_INTERNAL";
    public static final String ACTION_REQUEST_SYNC_INTERNAL = "com.samsung.android.shealth.ACTION_REQUEST_SYNC_INTERNAL";
    /**
     * Unlike its neighbours, this internal action has no package prefix.
     */
    public static final String ACTION_SYNC_DONE_INTERNAL = "ACTION_SYNC_DONE_INTERNAL";
    public static final String ACTION_SYNC_FAILURE_AFTER_RETRY_INTERNAL = "com.samsung.android.shealth.ACTION_SYNC_FAILURE_AFTER_RETRY_INTERNAL";
    public static final String DATA_TYPE_HOST_TO_GEAR2_BAROMETER_STATUS_INTERNAL = "DATA_TYPE_HOST_TO_GEAR2_BAROMETER_STATUS_INTERNAL";
    /**
     * Holds the same digits as SHEALTH_4_5_VERSION but as a String. A numeric comparison needs
     * Integer.parseInt first, because a String comparison orders by characters: "10000000" sorts
     * before "4500000".
     */
    public static final String CHECK_UPGRADE_VER_45 = "4500000";//For check the version info from SHealth
	/**
	 * Generic Deivcetype,Modelname,MinShealthVersion,Protocol Start Code,Connected Wearable registered with SAP
	 */
    @Deprecated
    public static final int GEARS2_DEVICE_TYPE = 10032;
    /**
     * These deprecated ints equal the health device types in DeviceInformationBackward: 10032 for
     * GearS2, 10035 for GearFit2 and 10038 for GearS3.
     */
    @Deprecated
    public static final int GEAR_FIT2_DEVICE_TYPE = 10035;
    @Deprecated
    public static final int GEAR_S3_DEVICE_TYPE = 10038;
    @Deprecated
    public static final String MODEL_NAME_GEAR1 = "GALAXY Gear";
    /**
     * MODEL_NAME_GEAR1_TIZEN equals COMMON_MODEL_NAME, and MODEL_NAME_GEAR1 equals
     * ACCESSORY_DEVICE_NAME_GEAR. A model-name comparison cannot tell those members apart.
     */
    @Deprecated
    public static final String MODEL_NAME_GEAR1_TIZEN = "Gear";
    /**
     * MODEL_NAME_GEAR2 is a prefix of the Lite and Neo names, so a startsWith check on it matches
     * all three. Use equals for an exact model.
     */
    @Deprecated
    public static final String MODEL_NAME_GEAR2 = "Gear 2";
    @Deprecated
    public static final String MODEL_NAME_GEAR2_LITE = "Gear 2 Lite";
    @Deprecated
    public static final String MODEL_NAME_GEAR2_NEO = "Gear 2 Neo";
    /**
     * MODEL_NAME_GEARS is likewise a prefix of MODEL_NAME_GEARS2 and MODEL_NAME_GEAR_S3.
     */
    @Deprecated
    public static final String MODEL_NAME_GEARS = "Gear S";
    @Deprecated
    public static final String MODEL_NAME_GEARS2 = "Gear S2";
    @Deprecated
    public static final String MODEL_NAME_GEAR_FIT2 = "Gear Fit2";
    @Deprecated
    public static final String MODEL_NAME_GEAR_S3 = "Gear S3";
    @Deprecated
    public static final String MODEL_NAME_UNKNOWN = "Unknown";
    /**
     * Same string as MODEL_NAME_GEAR1, but not deprecated.
     */
    public static final String ACCESSORY_DEVICE_NAME_GEAR = "GALAXY Gear";
    public static final String GEAR1MODULE_TAG = "Gear1-";
    public static final String GEARSMODULE_TAG = "GearS-";
    public static final String PERFORMANCE_TAG = "Performance";
    public static final int PERFORM_INIT_INDEX = 2;
    public static final int PERFORM_END_INDEX = 17;
    /**
     * These follow the sign convention of compareTo. A result from a comparator that returns other
     * magnitudes, such as -5, equals none of them, so test the sign instead.
     */
    public static final int VERSION_COMPARE_LESSER = -1;
    public static final int VERSION_COMPARE_GREATER = 1;
    public static final int VERSION_COMPARE_EQUAL = 0;
    /**
     * These protocol versions are doubles, so 4.51 is stored as the nearest binary value. Equality
     * holds against the same literal, and ordering with < or > is consistent; VERSION_4_51 equals
     * the protocol value of every device enum entry below.
     */
    public static final double VERSION_0 = 0;
    public static final double VERSION_3_01 = 3.01d;
    public static final double VERSION_4_01 = 4.01d;
    public static final double VERSION_4_51 = 4.51d;
    /**
     * The two default channel ids are distinct, so one int parameter cannot stand for both.
     */
    public static final int DEFAULT_SAP_CHANNEL_ID = 4562;
    public static final int DEFAULT_SAP_PROVIDER_CHANNEL_ID = 999;
    public static final int SAP_SYNC_DELAY_TIME = 5000;
    /**
     * The -1 sentinels sit below every version threshold in this block, so a missing version fails
     * any "at least" check.
     */
    public static final int SHEALTH_VERSION_NAME_EMPTY = -1;
    public static final int SHEALTH_LITE_VERSION_NAME_EMPTY = -1;
    /**
     * The version ints rise in step with release order. 25000 and 25337 use a shorter scale but
     * still sort below 3000000. Example: a code of 4550000 lies between SHEALTH_4_5_VERSION and
     * SHEALTH_4_7_VERSION.
     */
    public static final int SHEALTH_2_5_VERSION = 25000;
    public static final int SHEALTH_BR_SYNC_VERSION = 25337;
    public static final int SHEALTH_3_0_VERSION = 3000000;
    public static final int SHEALTH_3_4_VERSION = 3400000;
    public static final int SHEALTH_3_5_VERSION = 3500000;
    public static final int SHEALTH_3_5_5_VERSION = 3550000;
    /**
     * 3899999 is one below 3900000. It lies between SHEALTH_3_5_5_VERSION and SHEALTH_4_0_VERSION,
     * so a strict greater-than test against it admits 3900000 and above.
     */
    public static final int SHEALTH_VERSION_NOT_SUPPORT_CAPABILITY = 3899999;
    public static final int SHEALTH_4_0_VERSION = 4000000;
    public static final int SHEALTH_4_5_VERSION = 4500000;
    public static final int SHEALTH_VERSION_FOR_GEAR2LITE = 4600035;
    public static final int SHEALTH_4_7_VERSION = 4700000;
    public static final int SHEALTH_4_8_VERSION = 4800000;
    /**
     * Has the same value as SHEALTH_4_8_VERSION and as the minimum version in every device enum
     * entry. Changing one of these does not change the others.
     */
    public static final int VOLT_SUPPORT_VERSION = 4800000;
    public static final String SAP_DETACHED = "android.accessory.device.action.DETACHED";

    public static final String SAPROVIDERSERVICESTARTRECEIVER_START = "com.sec.android.SAPROVIDERSERVICESTARTRECEIVER_START";
    public static final String SHEALTH_REPLACED = "com.sec.android.SHEALTH_REPLACED";
    /**
     * Built from SHEALTH_REPLACED plus _INTERNAL, so it follows any edit to SHEALTH_REPLACED after
     * recompilation.
     */
    public static final String SHEALTH_REPLACED_INTERNAL = SHEALTH_REPLACED + "_INTERNAL";
    /**
     * These compile-time boolean constants let javac drop code guarded by if (ACTIVATE_...) when
     * the value is false. Flipping one requires recompiling every reader.
     */
    public static final boolean ACTIVATE_DEVICE_INFO_LOG = true;
    public static final boolean ACTIVATE_FIRST_BEAT_SERVER_LOG = true;

    /**
     * Step ids 1 to 4 follow one round trip: data received from the wearable, data passed on,
     * coaching response received, and coaching response sent back.
     */
    public static class PERFORMANCE {
        public static final int GEAR_DATA_RECEIVED = 1;
        public static final int GEAR_DATA_TO_SHEALTH = 2;
        public static final int COACHING_RESPONSE_FROM_SHEALTH = 3;
        public static final int COACHING_RESPONSE_TO_GEAR = 4;
    }

    public static final class TIMER {
        /**
         * In the milliseconds unit that makes 300000 five minutes, 7000 is seven seconds.
         */
        public static final int START_TRANSFER_NOW_GEAR1 = 7000;
        // 5 mins
        public static final int START_TRANSFER_NOW = 300000;
    }

    /**
     * Each TypeToken is an anonymous subclass whose generic superclass keeps the full type at
     * runtime. Gson's fromJson needs that Type to rebuild typed objects. Each nested class
     * initializes its fields only when it is first used.
     */
    public static class TYPE_TOKENIZER {
        public static class JSON_ARRAY_TYPE {
            /**
             * Passing this Type makes Gson build SADeviceInfo elements. With a plain
             * ArrayList.class, erasure would leave Gson to fill the list with generic map objects.
             */
            public static final Type GEARAMESSAGE_TYPE = new TypeToken<ArrayList<SADeviceInfo>>() {
            }.getType();
        }

        public static class JSON_OBJECT_TYPE {
            //Response type
            public static final Type RESPONSE_TYPE = new TypeToken<WearableResponseData>() {
            }.getType();
            /**
             * Single-object Types such as this could equally be the class literals, since none of
             * these classes are generic. Keeping them as TypeTokens gives every call site the same
             * Type-based form.
             */
            public static final Type REQUEST_TYPE = new TypeToken<WearableRequestData>() {
            }.getType();
            public static final Type WEARABLEMESSAGE_TYPE = new TypeToken<WearableMessageHeader>() {
            }.getType();
            public static final Type CAPABILITY_TYPE = new TypeToken<SACapability>() {
            }.getType();
            public static final Type GEAR1ANDROIDMESSAGE_TYPE = new TypeToken<Gear1Message>() {
            }.getType();
            public static final Type ACTION_MESSAGE = new TypeToken<ActionMessage>() {
            }.getType();
        }
    }

    /**
     * Three distinct binding names. They are compared as strings, so their exact spelling matters.
     */
    public static class MOBILE_CONNECTION_MANAGER {
        public static final String GEAR_BOUND = "GearBound";
        public static final String SHEALTH_BOUND = "ShealthBound";
        public static final String SHEALTH_PROVIDER_BOUND = "ShealthProviderBound";
    }

    public static class WManagerConnected {
        /**
         * The connected flag is the string "1", not an int or boolean, so a check must use
         * "1".equals(value).
         */
        public static final String CONNECTED = "1";
    }

    //for sync events
    public static class SYNC_LOG {
		/**
		 * Any Logs related to Wearable Messages.
		 */
        public static final String MSG_FLOW = "[WEARABLEMSG_FLOW]";
        /**
         * Any Logs related to Capability Flows.
         */
        public static final String CAPA_FLOW = "[CAPA_FLOW]";
        /**
         * Any Logs related to Sync Flow
         */
        public static final String SYNC_FLOW = "[WEARABLE_FLOW]";
    }

    /**
     * SOCKET_ERROR codes are 1 to 3. The default int 0 matches none of them, so an unassigned code
     * falls through any switch over these values.
     */
    public static class SOCKET_ERROR {
        /**
         * Common Operation
         * Send Timer Messages to stop..
         */
        public static final int COMMON_OPERATION = 1;
        /**
         * Send Timer Messages to stop
         * Send Error Message to Request Sync from UI.
         */
        public static final int SEND_ERROR_MESSAGE_AND_STOP_TIMER = 2;
        /**
         * Just Stop timer;Not send Error Messages to UI
         */
        public static final int STOP_TIMER = 3;
    }
	/**
	 * DO NOT ADD ANY NEW WEARABLE ENUM VALUES.
	 * DONOT CHNAGE ANY EXISTING VALUES & its string.
	 *
	 * Please add new Wearable value to {@link Constants.DeviceInformation}
	 */
    public enum DeviceInformationBackward {
        /**
         * Argument order is health type, manager type, model name, connected-wearable name,
         * minimum version, protocol version and sync start code. The manager types 1003, 1005 and
         * 1006 equal DEVICE_TYPE.GEAR_S2, GEAR_FIT2 and GEAR_S3.
         */
        GearS2(10032, 1003, "Gear S2", "Gear S2", 4800000/*4.8*/, 4.51d, 3006),
        GearFit2(10035, 1005, "Gear Fit2", "Gear Fit2", 4800000/*4.8*/, 4.51d, 3006),
        GearS3(10038, 1006, "Gear S3", "Gear S3", 4800000/*4.8*/, 4.51d, 3006);
        //HW Device type given by Samsung Health
        private int mHealthDeviceType;
        //Device type given by Wearable manager(SAP)
        private int mManagerDeviceType;
        /**
         * Stores all seven constructor values, but this enum has getters for only the health type,
         * manager type and model name.
         */
        private String mModelName;
        private int mMinimumSupportedSamsungHealthVersion;
        private double mSupportedProtocolVersion;
        private int mSapSyncStartCode;
        @Deprecated
        private String mConnectedWearable;

        /**
         * The constructor assigns fields in a different order from its parameter list. Both name
         * arguments are Strings and both leading type arguments are ints, so swapping either pair
         * still compiles and silently mixes up the values.
         */
        DeviceInformationBackward(int healthDeviceType, int managerDeviceType, String modelName,
                                  String connectedWearable, int minimumSupportedSamsungHealthVersion,
                                  double supportedProtocolVersion, int sapSyncStartCode) {
            this.mHealthDeviceType = healthDeviceType;
            this.mManagerDeviceType = managerDeviceType;
            this.mModelName = modelName;
            this.mMinimumSupportedSamsungHealthVersion = minimumSupportedSamsungHealthVersion;
            this.mSupportedProtocolVersion = supportedProtocolVersion;
            this.mSapSyncStartCode = sapSyncStartCode;
            this.mConnectedWearable = connectedWearable;
        }

        /**
         * Plain accessors. Finding an entry by device type means scanning values(), because no
         * lookup map is built here.
         */
        public int getHealthDeviceType() {
            return mHealthDeviceType;
        }

        public int getManagerDeviceType() {
            return mManagerDeviceType;
        }

        public String getModelName() {
            return mModelName;
        }
    }
    /**
     * DO NOT ADD ANY NEW WEARABLE ENUM VALUES.
     * DONOT CHNAGE ANY EXISTING VALUES & its string.
     */
    public enum DeviceInformation {
        /**
         * Unlike the backward entries, its health and manager device types are both 10040, which
         * lies outside the DEVICE_TYPE range 1000 to 1006. Its minimum version, protocol version
         * and sync start code match those of the older entries.
         */
        GearFit2Pro(10040, 10040, "Gear Fit2 Pro", "Gear Fit2 Pro", 4800000/*4.8*/, 4.51d, 3006);
        //HW Device type given by Samsung Health
        private int mHealthDeviceType;
        //Device type given by Wearable manager(SAP)
        private int mManagerDeviceType;
        private String mModelName;
        private int mMinimumSupportedSamsungHealthVersion;
        private double mSupportedProtocolVersion;
        private int mSapSyncStartCode;
        @Deprecated
        private String mConnectedWearable;

        /**
         * Same parameter order, and the same risk from swapped arguments of the same type, as in
         * DeviceInformationBackward.
         */
        DeviceInformation(int healthDeviceType, int managerDeviceType, String modelName,
                          String connectedWearable,
                          int minimumSupportedSamsungHealthVersion,
                          double supportedProtocolVersion, int sapSyncStartCode) {
            this.mHealthDeviceType = healthDeviceType;
            this.mManagerDeviceType = managerDeviceType;
            this.mModelName = modelName;
            this.mMinimumSupportedSamsungHealthVersion = minimumSupportedSamsungHealthVersion;
            this.mSupportedProtocolVersion = supportedProtocolVersion;
            this.mSapSyncStartCode = sapSyncStartCode;
            this.mConnectedWearable = connectedWearable;
        }

        public int getHealthDeviceType() {
            return mHealthDeviceType;
        }

        public int getManagerDeviceType() {
            return mManagerDeviceType;
        }

        public String getModelName() {
            return mModelName;
        }

        /**
         * Returns an int in the same scale as the SHEALTH_*_VERSION constants, so it can be
         * compared with them directly.
         */
        public int getMinimumSupportedSamsungHealthVersion() {
            return mMinimumSupportedSamsungHealthVersion;
        }

        public double getSupportedProtocolVersion() {
            return mSupportedProtocolVersion;
        }

        /**
         * Returns 3006 for the only entry, the same value every DeviceInformationBackward entry
         * passes in.
         */
        public int getSapSyncStartCode() {
            return mSapSyncStartCode;
        }

        /**
         * Returns the fourth constructor argument, which for GearFit2Pro is the same string as its
         * model name.
         */
        @Deprecated
        public String getConnectedWearable() {
            return mConnectedWearable;
        }
    }

    /**
     * DO NOT ADD ANY NEW WEARABLE ENUM VALUES.
     * DONOT CHNAGE ANY EXISTING VALUES & its string.
     */
    @Deprecated
    public static final class DEVICE_TYPE {
        /**
         * The DEVICE_TYPE ids run consecutively from 1000 to 1006. GEAR_NONE is 0, the default of
         * an unassigned int field.
         */
        public static final int GEAR_NONE = 0;
        public static final int GEAR_1=1000;
        public static final int GEAR_2=1001;
        public static final int GEAR_S=1002;
        public static final int GEAR_S2=1003;
        public static final int GEAR_2LITE=1004;
        public static final int GEAR_FIT2=1005;
        public static final int GEAR_S3=1006;
    }
    /**
     * DO NOT ADD ANY NEW WEARABLE ENUM VALUES.
     * DONOT CHNAGE ANY EXISTING VALUES & its string.
     */
    public static final class GEAR_MANAGER_STATUS {
        /**
         * The statuses run from 1 to 4, so 0 matches none of them and can signal that no status
         * was received.
         */
        public static final int INACTIVE=1;
        public static final int NO_ORDERING=2;
        public static final int ORDERING=3;
        public static final int ACTIVE=4;
    }
    /**
     * GEAR2LITE, GEARS, GEARS2, GEAR_FIT2 and GEAR_S3 hold the same strings as the matching
     * MODEL_NAME_* constants. GEAR1 and GEAR2 do not: "Gear2" lacks the space found in
     * MODEL_NAME_GEAR2.
     */
    @Deprecated
    public static class ConnectedWearable {
        public static final String GEAR1 = "Gear1";
        public static final String GEAR2 = "Gear2";
        public static final String GEAR2LITE = "Gear 2 Lite";
        public static final String GEARS="Gear S";
        public static final String GEARS2="Gear S2";
        public static final String GEAR_FIT2 = "Gear Fit2";
        public static final String GEAR_S3 = "Gear S3";
    }
    /**
     * DO NOT ADD ANY NEW WEARABLE ENUM VALUES.
     * DONOT CHNAGE ANY EXISTING VALUES & its string.
     */
    public static final class EXERCISE_TYPE {
        /**
         * Each wearable code in GEAR_EXERCISE_TYPE for these four activities is this code minus
         * 18002. For example, RUNNING maps 18003 to 1 and HIKING maps 18005 to 3.
         */
        public static final int WALKING = 18002;
        public static final int RUNNING = 18003;
        public static final int CYCLING = 18004;
        public static final int HIKING = 18005;
    }
    /**
     * DO NOT ADD ANY NEW WEARABLE  ENUM VALUES.
     * DONOT CHNAGE ANY EXISTING VALUES & its string.
     */
    public static final class GEAR_EXERCISE_TYPE {
        /**
         * Values 0 to 3 run consecutively and can index an array of four. The codes from 101
         * upward are sparse and have no EXERCISE_TYPE counterpart, so a mapping from them must be
         * an explicit table or switch.
         */
        public static final int WALKING = 0;
        public static final int RUNNING= 1;
        public static final int CYCLING = 2;
        public static final int HIKING = 3;
        public static final int AEROBIC = 101;
        public static final int BADMINTON = 102;
        public static final int BASKETBALL = 109;
        public static final int STRENGTHWORKOUTS = 108;
        public static final int INLINESKATE = 125;
        public static final int SOCCER = 115;
        public static final int TENNIS = 119;
        public static final int YOGA = 120;
        public static final int ICESKATING = 123;
        public static final int SKIING = 126;
        public static final int SNOWBOARDING = 127;
        public static final int TABLETENNIS = 128;
    }
    /**
     * DO NOT ADD ANY NEW WEARABLE  ENUM VALUES.
     * DONOT CHNAGE ANY EXISTING VALUES & its string.
     */
    public static final class FITNESS_LEVEL {
        /**
         * The levels run from 1 to 7 in ascending order, so level - 1 indexes an array of seven.
         * The value 0 matches no level.
         */
        public static final int WELL_BELOW_AVERAGE = 1;
        public static final int BELOW_AVERAGE = 2;
        public static final int FAIR = 3;
        public static final int AVERAGE = 4;
        public static final int GOOD = 5;
        public static final int VERY_GOOD = 6;
        public static final int EXCELLENT = 7;
    }
}
