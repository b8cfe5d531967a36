/*
 * Defines a catalogue of JSON message layouts and the static helpers that build and read them.
 * Each HMMessage constant pairs a wire id, written under the msgId key, with an ordered list of
 * "type name" descriptors. toJSON and toJSONForGeneral walk that list and store each positional
 * argument under the name half of the descriptor at the same index. The typed fromJSON uses the
 * type half to choose which JSONObject getter reads a key back. toJSONForGeneral serializes a
 * complete inner message to a string under the data key of an outer message, and
 * fromJSONForGeneral undoes exactly that nesting. JUnit assertions check arguments and escape the
 * JSONException handlers, while parse and lookup problems are logged and turned into null or an
 * empty id.
 */
package com.samsung.android.hostmanager.jsonmodel;

import android.util.Log;

import com.samsung.android.hostmanager.utils.CommonUtils;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static or a nested enum, so the only state that outlives a call is the enum's
 * descriptor arrays, which getParams hands out directly rather than as copies.
 */
public class JSONUtil {

    // inner message format is defined
    public enum HMMessage {
        // status
        MGR_WEARABLE_STATUS_REQ("mgr_wearable_status_req", "String deviceid",
                "String type", "String timestamp"), MGR_WEARABLE_STATUS_RES(
                "mgr_wearable_status_res", "String deviceid", "String data",
                "String type"),

        // applist
        MGR_HOST_STATUS_REQ("mgr_host_status_req", "String deviceid"), MGR_HOST_STATUS_RES(
                "mgr_host_status_res", "String deviceid", "String data",
                "String type","String preinstalled"),

                //installapp
        MGR_WEARABLE_INSTALL_APP_REQ("mgr_wapps_install_req", "String deviceid", "String packageName",
                        "String appData", "int from_where","String filePath","String reqID"),
        /**
         * toJSON needs exactly 23 arguments for this constant, in descriptor order. The install
         * request above spells its id key reqID while this response uses reqId, and names are
         * compared with equals, so each constant's spelling has to be used as written.
         */
        MGR_WAPPS_INSTALL_RES("mgr_wapps_install_res", "String deviceid", "int returncode",
                "String reqId","String packagename","boolean isclock","String group","String appcategory","String appname","String classname","String apptype","String imagedata","int from_where","boolean ismultifavorite","String settingfilename","String settingfiledata","String familyname","String voicetype","String version","JSONArray imagenamearray","JSONArray imagedataarray","int errorcode", "String pushprivilege", "String nodisplay"),

        // watch info
        MGR_WATCH_INFO_REQ("mgr_watch_info_req", "String deviceid",
                "String btMac", "String hmVer","int dp_lastapp","String locale"), MGR_WATCH_INFO_RES("mgr_watch_info_res",
                "String deviceid", "String model_number", "String android_version",
                "String software_version", "String bt_mac_address", "String model_name", "String sales_code",
                "boolean is_initialed_watch", "String watchface","String default_pd_classname", "String default_clock_pkgname",
                "String serial","String peer_id","String default_font_familyname","String default_ime_classname",
                "boolean isReactivationlocked", "String accountReactivationlock", "boolean sim_attached",
                "int sync_required", "int standalone_mode","int device_contact_count"),

        // app install
        MGR_APPINFO_LIST_REQ("mgr_appinfo_list_req", "String deviceid", "String locale"),
        /**
         * Carries the same two keys as the preceding list request; only the msgId value tells a
         * receiver which of the two it got.
         */
        MGR_FORCE_APPINFO_LIST_REQ("mgr_force_appinfo_list_req", "String deviceid", "String locale"),

        // initial sync setting Info
        MGR_SYNC_INIT_SETTING_REQ("mgr_sync_init_setting_req",
                "String deviceid", "String timezone", "String dateformat",
                "String date1224", "String datetime", "int autotimesync","boolean isfrominitial",
                "String locale","String tablet", "String datetimeepoch",
                "String safety", "String safety_cam", "String safety_voice", "String safety_declared",
                "String usingCamera","int safetyVersion", "String gmt","boolean screenOnOff",
                "boolean gestureDetail", "String circle_address", "boolean is_circle_connected", "boolean dualModel",
                "String PhoneTypeSim1", "String PhoneTypeSim2", "String PhoneNumberSim1", "String PhoneNumberSim2",
                "boolean show_noti_while_wearing_gear"),

        /**
         * Types differ by key: noti_onoff, wakeup and ups_status are int and come back from
         * fromJSON as Integer, modem_state and noti_indicator come back as Boolean, and the rest
         * as String. Callers must cast to the boxed type of the descriptor.
         */
        MGR_SYNC_INIT_SETTING_RES("mgr_sync_init_setting_res",
                "String deviceid", "boolean sim_attached", "int noti_onoff",
                "int wakeup", "int smart", "String powerkeydoublepressing", "String idle_clock",
                "String orderType","String usingcamera","String idle_font_familyname", "String shakeGesture",
                "String palmOver","String swipeCapture", "int mobile_network","int wear_onoff",
                "boolean modem_state", "boolean noti_indicator", "int ups_status"),

		// restore process
		MGR_WEARABLE_READY_FOR_RESTORE_REQ("mgr_wearable_ready_for_restore_req", "String deviceid"),
		/**
		 * Request and response both carry only deviceid, so the pair is told apart solely by
		 * msgId, and toJSON takes exactly one argument for either.
		 */
		MGR_WEARABLE_READY_FOR_RESTORE_RES("mgr_wearable_ready_for_restore_res", "String deviceid"),

		// NS primary contact's List
		MGR_NS_PRIMARY_CONTACTLIST_REQ("mgr_ns_primary_contactlist_req", "String deviceid", "JSONArray pri_contact_list", "JSONArray pri_contact_name"),
		/**
		 * pri_contact_list is typed JSONArray, so fromJSON returns it through getJSONArray. The
		 * request's pri_contact_name is not declared here, so asking this constant for that key
		 * returns null.
		 */
		MGR_NS_PRIMARY_CONTACTLIST_RES("mgr_ns_primary_contactlist_res", "String deviceid", "JSONArray pri_contact_list"),

		/**
		 * The response has no deviceid descriptor, so fromJSON with this constant and key deviceid
		 * returns null even if the JSON holds one. Its key settinganmearray only matches when
		 * spelled exactly this way.
		 */
		MGR_WAPPSLIST_REQ("mgr_wappslist_req", "String deviceid"), MGR_WAPPSLIST_RES(
		        "mgr_wappslist_res", "String clocklist", "String wapplistname",
		        "JSONArray settinganmearray", "JSONArray settingdataarray",
		        "JSONArray imagenamearray", "JSONArray imagedataarray",
		        "String appsxml", "String appsimagename", "String appsimagedata"),

		// Apps Order
		MGR_APPS_ORDER_REQ("mgr_apps_order_req", "String deviceid"),
		/**
		 * data is declared String, so an order list must travel as text; fromJSON reads it with
		 * getString.
		 */
		MGR_APPS_ORDER_RES("mgr_apps_order_res", "String deviceid", "String data"),

		// Gear mgr (MGW_ apps request )
		MGR_APPS_INFO_REQ("mgr_apps_info_req", "String deviceid", "String locale"), MGR_APPS_INFO_RES(
		        "mgr_apps_info_res", "String clocklist", "String wapplist",
		        "String fontlist", "JSONArray settingnamearray",
		        "JSONArray settingdataarray", "JSONArray resultnamearray",
		        "JSONArray resultdataarray"),

		// Gear mgr (MGW_ ICON ITEMLIST )
		MGR_APPS_ICON_REQ("mgr_apps_icon_req", "String deviceid", "String sync"), MGR_APPS_ICON_RES(
		        "mgr_apps_icon_res", "JSONArray imagenamearray",
		        "JSONArray imagedataarray"),

		// factory reset
		MGR_HANDLE_FACTORY_RESET_REQ("mgr_factory_reset_device_req", "String deviceid"),
		/**
		 * Both factory-reset constants use ids built on mgr_factory_reset_device, while
		 * MGR_RESET_DEVICE_REQ further down uses mgr_reset_device_req, so the two reset flows are
		 * distinct messages on the wire.
		 */
		MGR_RESET_DEVICE_RES("mgr_factory_reset_device_res", "String deviceid", "String result"),

		// Lock Device
		MGR_LOCK_DEVICE_REQ_CONTACT_INFO("mgr_lock_device_req", "String deviceid", "String type", "String ownerInfo"),
		/**
		 * Shares its wire id with the contact-info variant just above, which adds ownerInfo. msgId
		 * alone cannot say which constant built a message; testing for the ownerInfo key, for
		 * example with the untyped fromJSON, which returns null when the key is absent, separates
		 * them.
		 */
		MGR_LOCK_DEVICE_REQ("mgr_lock_device_req", "String deviceid", "String type"), MGR_LOCK_DEVICE_RES(
		        "mgr_lock_device_res", "String deviceid", "String result"),

		// set mobile network state
		MGR_SETTING_MOBILE_NETWORK_STATE_REQ("mgr_setting_mobile_network_state_req", "String deviceid", "int mobile_network"), MGR_SETTING_MOBILE_NETWORK_STATE_RES(
		        "mgr_setting_mobile_network_state_res", "String deviceid"),

		// set FMD&FMG user agreement
		MGR_APP_USER_AGREEMENT_REQ("mgr_app_user_agreement_req", "String deviceid","boolean FMD&FMG","boolean ErrorLog"),
		/**
		 * Shares mgr_app_user_agreement_req with the constant above but omits ErrorLog, so one id
		 * has two layouts. Reading ErrorLog through this constant returns null because the key is
		 * not among its descriptors.
		 */
		MGR_APP_USER_AGREEMENT_FMDFMG_REQ("mgr_app_user_agreement_req", "String deviceid","boolean FMD&FMG"),
		/**
		 * The response carries only deviceid, so toJSON takes a single argument for it.
		 */
		MGR_APP_USER_AGREEMENT_RES("mgr_app_user_agreement_res", "String deviceid"),

		// Show on device
        MGR_SHOW_ON_DEVICE_REQ("mgr_show_on_device_req", "String deviceid", "String data"), MGR_SHOW_ON_DEVICE_RES("mgr_show_on_device_res",
                "String deviceid", "String data", "String result", "String reason"),

        // Tts setting show on device
        MGR_TTS_SETTING_SHOW_ON_DEVICE_REQ("mgr_tts_show_on_device_req",
                "String deviceid"), MGR_TTS_SETTING_SHOW_ON_DEVICE_RES("mgr_tts_show_on_device_res", "String deviceid",
                "String result"),

		/**
		 *  Wearable location
		 */
		MGR_LOCATION_SET_REQ("mgr_location_set_req", "int state"),
		/**
		 * Unlike the set request above, which has only an int state, the response adds deviceid
		 * and a String result.
		 */
		MGR_LOCATION_SET_RES("mgr_location_set_res", "String deviceid", "String result"),
        /**
         * The location request and response below use different keys, reason and result, so each
         * must be read through its own constant.
         */
        MGR_WEARABLE_LOCATION_REQ("mgr_wearable_location_req", "String deviceid", "String reason"),
        /**
         * Latitude, longitude and time are declared String, so fromJSON returns them through
         * getString and any numeric use needs parsing by the caller. The response has no deviceid
         * descriptor.
         */
        MGR_WEARABLE_LOCATION_RES("mgr_wearable_location_res", "String result", "String latitude",
                "String longitude", "String time"),

        /**
         * Find my watch related proto
         */
        MGR_FIND_MY_WATCH_ACTIVITY_START_ALERT_RES("mgr-startactivityalert-res", "String result","int reason"),
        /**
         * Ids in this group use hyphens instead of underscores. Ids and keys are compared as exact
         * strings, so these forms have to be matched as written.
         */
        MGR_SCREENLOCK_RSP("mgr_screenlock-rsp","String result"),
        /**
         * toJSON takes the int reason first and deviceid second, following this descriptor order
         * rather than the deviceid-first order of many other constants; swapping them would store
         * each value under the other key.
         */
        MGR_FIND_MY_WATCH_STOP_ALERT_REQ("mgr-stopalert-rsq", "int reason","String deviceid"),
        /**
         * Three String arguments in the order alertTime, callstate, deviceid.
         */
        MGR_FIND_MY_WATCH_START_ALERT_REQ("mgr-startalert-rsq", "String alertTime", "String callstate", "String deviceid"),
        /**
         * The start-alert response carries only callstate, with no deviceid or result key.
         */
        MGR_FIND_MY_WATCH_START_ALERT_RES("mgr-startalert-res","String callstate"),

        /**
         * Smart relay proto
         */
        MGR_WAKEUPBYGESTURE_REQ("mgr-wakeupbygesture-req", "String value", "String deviceid"),
        /**
         * reason is int, so fromJSON returns an Integer for it while result stays a String.
         */
        MGR_WAKEUPBYGESTURE_RES("mgr-wakeupbygesture-res", "String deviceid", "String result", "int reason"),
        /**
         * deviceid comes first and value second here, the reverse of the gesture and relay
         * requests beside it, so argument order has to follow each constant.
         */
        MGR_SETTING_SMARTREPLY_REQ("mgr_setting_smartreply_req", "String deviceid", "String value"),
        /**
         * value precedes deviceid, so toJSON(MGR_SMARTRELAY_REQ, "on", "dev1") yields value "on"
         * and deviceid "dev1".
         */
        MGR_SMARTRELAY_REQ("mgr-smartrelay-req", "String value", "String deviceid"),
        MGR_SMARTRELAY_RES("mgr-smartrelay-res","String deviceid","String result", "int reason"),

        /**
         * Wearble weather and clock proto
         */
        MGR_NEWS_REQ("mgr-news-req", "int status"),
        /**
         * Declares no parameters, so toJSON must be called with no extra arguments and yields an
         * object holding only msgId; any other count trips the length assertion.
         */
        MGR_NEWS_RES("mgr-news-res"),
        /**
         * Also parameterless, so its JSON holds only the msgId key.
         */
        MGR_WEATHER_RES("mgr-weather-res"),
        /**
         * reason is int while result is a String, as in several other responses.
         */
        MGR_SEND_IDLE_CLOCK_TO_PROVIDER_REQ("mgr_send_idle_clock_to_provider_req", "String deviceid", "String result", "int reason"),

        /**
         * Noti screenOnOff
         */
        MGR_NOTI_SCREEN_ONOFF_REQ("mgr_noti_screen_onoff_req", "String deviceid", "int value"),
        /**
         * Carries only deviceid, so the JSON holds just msgId and deviceid.
         */
        MGR_NOTI_SCREEN_ONOFF_RES("mgr_noti_screen_onoff_res", "String deviceid"),

        /**
         * Noti detail gesture
         */
        MGR_NOTI_DETAIL_GESTURE_REQ("mgr_noti_detail_gesture_req", "String deviceid", "int value"),
        /**
         * As with the screen on/off pair, the request's int value has no counterpart in the
         * response.
         */
        MGR_NOTI_DETAIL_GESTURE_RES("mgr_noti_detail_gesture_res", "String deviceid"),

        /**
         * Noti Indication
         */
        MGR_NOTI_INDICATION_REQ("mgr_noti_indicator_req", "String deviceid", "boolean state"),
        /**
         * result is declared boolean here, so fromJSON returns a Boolean through getBoolean rather
         * than the String result many other responses use.
         */
        MGR_NOTI_INDICATION_RES("mgr_noti_indicator_res", "String deviceid", "boolean result"),

        /**
         * Noti onoff
         */
        MGR_NOTI_ONOFF_REQ("mgr_noti_onoff_req", "String deviceid", "int value"),
        /**
         * The on/off request sends an int value, and the response acknowledges it with deviceid
         * only.
         */
        MGR_NOTI_ONOFF_RES("mgr_noti_onoff_res", "String deviceid"),

        /**
         * Noti marked app
         */
        MGR_NOTI_MARKEDAPP_LIST("mgr_noti_markedapp_list", "String deviceid", "String packagelist"),
        /**
         * applabel is a String and state a boolean, so toJSON expects deviceid, a label and a
         * Boolean in that order.
         */
        MGR_NOTI_MARKEDAPP_STATUS("mgr_noti_markedapp_status", "String deviceid", "String applabel", "boolean state"),


        /**
         * send date time setting request
         */

        MGR_ONLY_SYNC_DATE_TIME_REQ("mgr_only_sync_date_time_req", "String deviceid", "String datetime", "String datetimeepoch"),

        /**
         * send locale info to gear
         */
        MGR_ONLY_SYNC_LOCALE_REQ("mgr_only_sync_locale_req", "String deviceid", "String data"),

        /**
         * auto sync date and time with network
         */
        MGR_AUTO_SYNC_DATE_TIME_REQ("mgr_auto_sync_date_time", "String deviceid", "String data"),
        /**
         * NTP for Time synchoronization
         */
        MGR_TIME_REQ("mgr_time_req", "String deviceid", "long t1"),
        /**
         * All five timestamps are declared long, so fromJSON returns each as a Long through
         * getLong. An Integer passed to toJSON is still read back as Long, because getLong
         * converts numeric values.
         */
        MGR_TIME_RES("mgr_time_res", "String deviceid", "long t1", "long t2", "long t3", "long ntp_t2", "long ntp_t3"),
		/**
		 * Same request layout as mgr_time_req under a different id.
		 */
		MGR_SYSTEMTIME_REQ("mgr_systemtime_req", "String deviceid", "long t1"),
		/**
		 * Its response has only the three t fields, so asking this constant for ntp_t2 or ntp_t3
		 * returns null.
		 */
		MGR_SYSTEMTIME_RES("mgr_systemtime_res", "String deviceid", "long t1", "long t2", "long t3"),

        // update appinfo after sync locale request
        MGR_UPDATE_APPINFO_AFTER_SYNC_LOCALE_REQ("mgr_update_appinfo_after_sync_locale_req",
                "String deviceid", "JSONArray appinfolist", "JSONArray settingfilenamearray",
                "JSONArray settingfiledataarray", "String appsxml"),
        /**
         * locale is a single String; the request above carries whole JSONArrays plus appsxml.
         */
        MGR_UPDATE_APPINFO_AFTER_SYNC_LOCALE_RES("mgr_update_appinfo_after_sync_locale_res",
                "String deviceid", "String locale"),

        // Setup wizard EULA finished
        MGR_SETUPWIZARD_EULA_FINISHED_RES("mgr_setupwizard_eula_finished_res", "String deviceid", "int isOld"),

        // Wearable device sync to host API
        MGR_SYNC_TIME_1224_REQ("mgr_sync_time_1224_time", "String deviceid", "String data"),

        // initialize or restore process
        MSG_INITIAL_DONE("mgr_initial_done", "String deviceid"),
        /**
         * Carries only deviceid, like the initial-done message above it.
         */
        MSG_RESTORE_START("mgr_restore_start", "String deviceid"),

        // Zone Setting sync
        MGR_SYNC_TIME_ZONE_REQ("mgr_sync_time_zone_req", "String deviceid", "String data", "String gmt"),

        // sending wearable log
        MSG_SEND_LOG("mgr_wearable_dumpfile_req", "String deviceid"),
        // sending wearable log
        MGR_SEND_LOG_RES("mgr_wearable_dumpfile_res", "String filename", "String deviceid"),
        // sending SamsungMembers Dump File
        MGR_SAMSUNGMEMBERS_DUMPFILE_REQ("mgr_samsungmembers_dumpfile_req", "String deviceid"),
        /**
         * returncode is declared String here but int in the install response, so the same key is
         * read with getString or getInt depending on which constant is passed to fromJSON.
         */
        MGR_SAMSUNGMEMBERS_DUMPFILE_RES("mgr_samsungmembers_dumpfile_res", "String filename", "String returncode",
                "int reason"),

        // settings power keying button settings
        MGR_SETTINGS_POWERKEYDOUBLEPRESSING_REQ("mgr_powerkeydoublepressing_req", "String deviceid", "String data"),
        /**
         * Request and response have the same two String keys, deviceid and data.
         */
        MGR_SETTINGS_POWERKEYDOUBLEPRESSING_RES("mgr_powerkeydoublepressing_res", "String deviceid", "String data"),

        // settings safety settings
        MGR_SETTINGS_SAFETY_ONOFF_REQ("mgr_setting_safety_req", "String deviceid",
                "String safety", "String safety_cam", "String safety_voice",
                "String safety_location", "String safety_silent_call",
                "String safety_silent_call_number", "String safety_silent_call_appid",
                "String delay_timer"),
        /**
         * Carries only deviceid, while the request above it carries nine String settings.
         */
        MGR_SETTINGS_SAFETY_ONOFF_RES("mgr_setting_safety_res", "String deviceid"),

        // settings safety message settings
        MGR_SETTINGS_SAFETY_MESSAGE_REQ("mgr_setting_safety_message_req", "String deviceid",
                "String cameraData", "String voiceData"),

        // settings safety partner app install req.
        MGR_SETTINGS_SAFETY_PARTNER_APP_INSTALL_REQ("mgr_setting_safety_partner_app_info_req", "String deviceid",
                "String app_name"),
        /**
         * No deviceid descriptor: app_name comes first and install and available are ints, so
         * fromJSON returns Integer for those two.
         */
        MGR_SETTINGS_SAFETY_PARTNER_APP_INSTALL_RES("mgr_setting_safety_partner_app_info_res", "String app_name",
                "int install", "int available"),

        // inform if this is first connection attempt or not
        MGR_FIRST_CONNECTION_RES("mgr_first_connection_res", "String deviceid", "boolean data"),

        // settings time format
        MGR_SETTINGS_TIME_FORMAT_REQ("mgr_setting_time_format_req", "String deviceid", "String data"),

        //mgr_sync_all_res
        MGR_SYNC_ALL_RES("mgr_sync_all_res", "String deviceid"),
        //mgr factory reset from wearable
        MGR_RESET_DEVICE_REQ("mgr_reset_device_req", "String deviceid"),

        //setupwizard EULA finish request
        MGR_SETUPWIZARD_EULA_FINISHED_REQ("mgr_setupwizard_eula_finished_req", "String deviceid", "int isOld", "String btMac"),

        // start syncapps (general format for clockapps and watchapps)
        MGR_CLOCKAPPS_LIST_SEND("mgr_clockapps_list_send","String deviceid","String data"),
        /**
         * Same layout as the clock-apps message above; only the id differs.
         */
        MGR_WATCHAPPS_LIST_SEND("mgr_watchapps_list_send","String deviceid","String data"),

        // final status exchange done message
        MGR_STATUS_EXCHANGE_DONE("mgr_status_exchange_done","String deviceid"),
        /**
         * filename and data are plain Strings in this add request.
         */
        MGR_WATCH_GALLERY_ADD_REQ("mgr_watch_gallery_add_req","String deviceid","String clockname","String filename","String data"),
        /**
         * reason is int and result a String, as in the delete response below.
         */
        MGR_WATCH_GALLERY_ADD_RES("mgr_watch_gallery_add_res","String deviceid","String result","int reason"),
        /**
         * filename is a JSONArray here, unlike the single String in the add request, so a list of
         * names is passed, for example built with getJSONArray.
         */
        MGR_WATCH_GALLERY_DEL_REQ("mgr_watch_gallery_del_req","String deviceid","String clockname","JSONArray filename"),
        /**
         * Same layout as the add response.
         */
        MGR_WATCH_GALLERY_DEL_RES("mgr_watch_gallery_del_res","String deviceid","String result","int reason"),
        /**
         * data is a JSONArray in the sync request but a String in the add request, so the getter
         * fromJSON picks depends on which constant is given.
         */
        MGR_WATCH_GALLERY_SYNC_REQ("mgr_watch_gallery_sync_req","String deviceid","String clockname","JSONArray data"),
        /**
         * The sync response echoes clockname in place of a reason code.
         */
        MGR_WATCH_GALLERY_SYNC_RES("mgr_watch_gallery_sync_res","String deviceid","String clockname","String result"),
        /**
         * Names one file per request by clockname and filename.
         */
        MGR_WATCH_GALLERY_IMG_SEND_REQ("mgr_watch_gallery_img_send_req", "String deviceid", "String clockname", "String filename"),
        /**
         * Six arguments: three Strings naming the image, then data, result and an int reason.
         */
        MGR_WATCH_GALLERY_IMG_SEND_RES("mgr_watch_gallery_img_send_res", "String deviceid","String clockname","String filename","String data", "String result","int reason"),

        /**
         * Message for FMD(Find my device)
         */
        //connection setting Info between gear, S server ,Auth server for FMD
        MGR_3G_CONNECTION_SETTING_REQ("mgr_3g_connection_setting_req", "String deviceid"
                ,"boolean 3gConnectionEnabled", "String host_guid", "String host_appid"
                ,"String host_email", "String host_AccessToken", "String host_cc", "String host_mcc", "String host_mnc", "String host_refresh_token",
                "String host_app_secret"
                ,"String wearable_guid"
                ,"String wearable_appid", "String wearable_email", "String wearable_AccessToken", "String wearable_cc", "String wearable_mcc",
                "String wearable_refresh_token", "String wearable_app_secret", "String wearable_api_server_url","String wearable_auth_server_url"),
        /**
         * Returns only deviceid and wearable_AccessToken; the capitalised key has to be matched
         * with its exact case.
         */
        MGR_3G_CONNECTION_SETTING_RES("mgr_3g_connection_setting_res", "String deviceid", "String wearable_AccessToken"),
        //ACCOUNT INFO FOR SMC
        MGR_ACCOUNT_INFO_REQ("mgr_account_info_req","String deviceid"),
        /**
         * errorcode is int and sits between two Strings, so toJSON takes result, an Integer code,
         * then deviceid.
         */
        MGR_ACCOUNT_INFO_RES("mgr_account_info_res","String result","int errorcode","String deviceid"),
        //token deliver for smc
        MGR_GENERIC_APPS_TOKEN_DELIVERY_REQ("mgr_generic_apps_token_deliver_req", "String deviceid", "String cc", "String access_token",
                "String api_server_url", "String device_physical_address_text","String login_id", "String mcc", "String auth_server_url",
                "String user_id", "String refresh_token","String app_id", "String app_secret", "String app_name"),

        /**
         * Safety declared status message
         */
        MGR_SAFETY_DECLARED_STATUS_REQ("mgr_safety_declared_status_req", "String deviceid", "int safety_declared"),

        /**
         * Message for Palm Motion
         */
        MGR_SETTING_PALM_MOTION_REQ("mgr_setting_palm_motion_req", "String deviceid",
                "String palmOver", "String swipeCapture"),
        /**
         * The palm-motion response carries only deviceid.
         */
        MGR_SETTING_PALM_MOTION_RES("mgr_setting_palm_motion_res", "String deviceid"),


        // EULA screen launced Request
        MGR_EULA_SCREEN_LAUNCHED_REQ("mgr_eula_screen_launched_req", "String deviceid"),
        /**
         * Request and response both carry only deviceid.
         */
        MGR_EULA_SCREEN_LAUNCHED_RES("mgr_eula_screen_launched_res", "String deviceid"),

        // Pairing request
        MGR_WEARABLE_AUTO_PAIRING_REQ("mgr_wearable_auto_pairing_req", "String deviceid", "String deviceAddress", "String deviceName"),
        /**
         * result is a String here.
         */
        MGR_WEARABLE_AUTO_PAIRING_RES("mgr_wearable_auto_pairing_res", "String deviceid", "String result"),

        // device status request for smart manager
        MGR_WEARABLE_DEVICE_STATUS_REQ("mgr_wearable_device_status_req", "String deviceid"),
        /**
         * Every level and size is declared String, so fromJSON reads them with getString; numeric
         * values from a sender come back in string form and need parsing for arithmetic.
         */
        MGR_WEARABLE_DEVICE_STATUS_RES("mgr_wearable_device_status_res", "String deviceid","String battery_level",
                "String charging_mode","String lock_status",
                "String memory_remain","String memory_total",
                "String external_memory_remain","String external_memory_total",
                "String app_size","String sys_size","String image_size",
                "String video_size","String audio_size","String other_size",
                "String memory_used","String cache_size"),

        // battery status request for smart manager
        MGR_WEARABLE_BATTERY_USAGE_REQ("mgr_battery_status_req", "String deviceid"),
        /**
         * Keys here are batterylevel and chargingmode without underscores, unlike battery_level in
         * the neighbouring constants, so the key passed to fromJSON must match the constant used.
         * apps is a JSONArray.
         */
        MGR_WEARABLE_BATTERY_USAGE_RES("mgr_battery_status_res", "String deviceid","String batterylevel",
                "String chargingmode","int remainingtime","int usedtime","JSONArray apps"),
        // About Gear battery, storage, ram info for S-manager
        MGR_WEARABLE_SMART_MANAGER_REQ("mgr_about_gear_battery_storage_ram_info_req","String deviceid"),
        /**
         * Battery level and storage figures are Strings while battery_charge, remaining_time and
         * the ram values are ints, so one message mixes getString and getInt reads.
         */
        MGR_WEARABLE_SMART_MANAGER_RES("mgr_about_gear_battery_storage_ram_info_res","String deviceid",
                                       "String battery_level","int battery_charge","int remaining_time",
                                       "String storage_total","String storage_used","String storage_remain",
                                       "int ram_total","int ram_used","int ram_remain"),
        //RAM Usage For S-Manager
        MGR_WEARABLE_RAM_USAGE_REQ("mgr_ram_usage_info_req","String deviceid"),
        /**
         * Four int ram figures are followed by two JSONArrays, apps and services.
         */
        MGR_WEARABLE_RAM_USAGE_RES("mgr_ram_usage_info_res","String deviceid",
                                    "int ram_total","int ram_reserved","int ram_used",
                                    "int ram_remain","JSONArray apps","JSONArray services"),
        // Battery card Info for S-Manager
        MGR_WEARABLE_CARD_BATTERY_REQ("mgr_battery_card_info_req","String deviceid"),
        /**
         * Same battery keys and types as the larger response above, without storage or ram.
         */
        MGR_WEARABLE_CARD_BATTERY_RES("mgr_battery_card_info_res","String deviceid","String battery_level","int battery_charge","int remaining_time"),
        //Storage clean now for S-Manager
        MGR_WEARABLE_STORAGE_CAEAN_NOW_REQ("mgr_storage_clean_now_req","String deviceid"),
        /**
         * The response carries only deviceid.
         */
        MGR_WEARABLE_STORAGE_CAEAN_NOW_RES("mgr_storage_clean_now_res","String deviceid"),
        //Ram Clean Now for S-Manager
        MGR_WEARABLE_RAM_CAEAN_NOW_REQ("mgr_ram_clean_now_req","String deviceid","JSONArray applist"),
        /**
         * cleaned is int, so fromJSON returns an Integer.
         */
        MGR_WEARABLE_RAM_CAEAN_NOW_RES("mgr_ram_clean_now_res","String deviceid","int cleaned"),
        //Clock Set Clock Widget
        MGR_CLOCK_SET_CLOCK_WIDGET_REQ("mgr_clock_set_widget_req","String deviceid","String pkgName"),
        /**
         * Same two-key layout as the widget request above.
         */
        MGR_CLOCK_SET_IDLE_REQ("mgr_clock_set_idle_req","String deviceid","String pkgName"),
        /**
         * Echoes pkgName in the response.
         */
        MGR_CLOCK_SET_IDLE_RES("mgr_clock_set_idle_res","String deviceid","String pkgName"),
        //clock Get Datestring
        MGR_CLOCKS_GET_DATESTRING_REQ("mgr_clocks_get_datestring_req","String deviceid","String skeleton","String bestpattern","String timestamp"),
        /**
         * The response returns a single String, formattedstring.
         */
        MGR_CLOCKS_GET_DATESTRING_RES("mgr_clocks_get_datestring_res","String deviceid","String formattedstring"),
        //clock list and on idle list
        MGR_CLOCKS_LIST_REQ("mgr_clocks_list_req","String deviceid","String clocklist","String clocklistname","String favoritexmldata","JSONArray settinganmearray","JSONArray settingdataarray","JSONArray imagenamearray","JSONArray imagedataarray","JSONArray resultnamearray","JSONArray resultdataarray"),
        /**
         * result and reason are both Strings here.
         */
        MGR_CLOCKS_LIST_RES("mgr_clocks_list_res","String deviceid","String result","String reason"),
        /**
         * Same descriptors as the clocks-list request above under a different id, so the same
         * argument list builds either.
         */
        MGR_CREATE_CLOCKS_LIST_REQ("mgr_create_clocks_list_req","String deviceid","String clocklist","String clocklistname","String favoritexmldata","JSONArray settinganmearray","JSONArray settingdataarray","JSONArray imagenamearray","JSONArray imagedataarray","JSONArray resultnamearray","JSONArray resultdataarray"),
        /**
         * Same layout as the clocks-list response.
         */
        MGR_CREATE_CLOCKS_LIST_RES("mgr_create_clocks_list_res","String deviceid","String result","String reason"),
        //S-Manager Watchface Install,uninstall and modify
        MGR_WATCHFACE_INSTALL_REQ("mgr_watchface_install_req","String deviceid","String PackageName","String data","String label","String imagedata"),
        /**
         * reason is a String in the install response.
         */
        MGR_WATCHFACE_INSTALL_RES("mgr_watchface_install_res","String deviceid","String result","String reason"),
        MGR_WATCHFACE_UNINSTALL_REQ("mgr_watchface_uninstall_req","String deviceid","String PackageName"),
        /**
         * reason is int in the uninstall response but String in the install and modify responses,
         * so fromJSON returns Integer here and String there for the same key.
         */
        MGR_WATCHFACE_UNINSTALL_RES("mgr_watchface_uninstall_res","String deviceid","String result","int reason"),
        /**
         * Same five descriptors as the install request, including the capitalised PackageName key.
         */
        MGR_WATCHFACE_MODIFY_REQ("mgr_watchface_modify_req","String deviceid","String PackageName","String data","String label","String imagedata"),
        /**
         * Same layout as the install response.
         */
        MGR_WATCHFACE_MODIFY_RES("mgr_watchface_modify_res","String deviceid","String result","String reason"),
        // unique clock related
        MGR_UNIQUE_CLOCK_ADD_REQ("mgr_unique_clock_add_req", "String deviceid", "String packageName"),
        /**
         * Uses packageName with a lower-case p, like the add request above.
         */
        MGR_UNIQUE_CLOCK_DEL_REQ("mgr_unique_clock_del_req", "String deviceid", "String packageName"),
        /**
         * Uses PackageName with a capital P, unlike the add and delete requests just above; keys
         * are case-sensitive, so each constant's form must be used.
         */
        MGR_UNIQUE_CLOCK_SETTING_REQ("mgr_unique_clock_setting_req", "String deviceid","String PackageName","String label","String xml_data","String imagedata"),
        /**
         * The preview key is clockPkgName, not pkgName or PackageName.
         */
        MGR_CLOCK_PREVIEW_CAPTURE_REQ("mgr_clock_preview_capture_req", "String deviceid","String clockPkgName"),
        /**
         * The captured preview is returned as a String under data.
         */
        MGR_CLOCK_PREVIEW_CAPTURE_RES("mgr_clock_preview_capture_res", "String deviceid","String clockPkgName", "String data"),
        /**
         * Uses the capitalised PackageName key with imagedata.
         */
        MGR_WATCHFACE_ICON_UPDATE_REQ("mgr_watchface_icon_update_req", "String deviceid", "String PackageName","String imagedata"),
        /**
         * Uses clockPkgName, like the preview-capture pair above.
         */
        MGR_CLOCK_PACKAGE_SETTING_FINISH_REQ("mgr_clock_package_setting_finish_req", "String deviceid", "String clockPkgName"),
        //GearManager Clockslist request and response
        MGR_CLOCKSLIST_REQ("mgr_clockslist_req", "String deviceid"),
        /**
         * No deviceid descriptor; clocklistname comes before clocklist.
         */
        MGR_CLOCKSLIST_RES("mgr_clockslist_res","String clocklistname","String clocklist"),
        //clocks order response request
        MGR_CLOCKS_ORDER_REQ("mgr_clocks_order_req","String deviceid"),
        /**
         * The order arrives as one String under data.
         */
        MGR_CLOCKS_ORDER_RES("mgr_clocks_order_res","String deviceid","String data"),
        //enterd Setting detail
        MGR_WATCHFACE_ENTERED_DETAILSETTING_REQ("mgr_watchface_entered_detailsetting_req","String deviceid"),
        //data from host to gear for install
        MGR_WAPPS_INSTALL_DATA_REQ("mgr_wapps_install_data_req","String deviceid","String result","int reason"),
        //uninstall Api
        MGR_WAPPS_UNINSTALL_REQ("mgr_wapps_uninstall_req", "String deviceid","String packageName","String companion_packageName"),
        /**
         * Five arguments: deviceid, result, an int reason, companion_packageName and an int
         * errorcode.
         */
        MGR_WAPPS_UNINSTALL_RES("mgr_wapps_uninstall_res", "String deviceid","String result", "int reason", "String companion_packageName", "int errorcode"),
        //Gear check status Api
        MGR_GEAR_AWAKE_PING_IND("mgr_gear_awake_ping_ind", "String deviceid"),
        //wapps List request
        MGR_WAPPS_LIST_REQ("mgr_wapps_list_req","String deviceid","String clocklist","String wapplistname","JSONArray settinganmearray","JSONArray settingdataarray","JSONArray imagenamearray","JSONArray imagedataarray","String appsxml","String appsimagename","String appsimagedata"),
        /**
         * result and reason are both Strings.
         */
        MGR_WAPPS_LIST_RES("mgr_wapps_list_res", "String deviceid", "String result", "String reason"),
        //font set
        MGR_FONT_SET_REQ("mgr_font_set_req", "String deviceid", "String FamilyName"),
        //UPS  Mode
        MGR_UPS_MODE_IND("mgr_ups_mode_ind"),
        /**
         * The indication above declares no parameters, while this request carries deviceid and a
         * String status.
         */
        MGR_UPS_MODE_REQ("mgr_ups_mode_req", "String deviceid", "String status"),
        /**
         * gps is boolean, so fromJSON returns a Boolean.
         */
        MGR_GPS_CHANGED_REQ("mgr_gps_changed_req", "String deviceid", "boolean gps"),
        /**
         * result is a String here.
         */
        MGR_GPS_CHANGED_RES("mgr_gps_changed_res", "String deviceid", "String result"),
        /**
         * wps is boolean, like gps above.
         */
        MGR_WPS_CHANGED_REQ("mgr_wps_changed_req", "String deviceid", "boolean wps"),
        /**
         * Same layout as the gps response.
         */
        MGR_WPS_CHANGED_RES("mgr_wps_changed_res", "String deviceid", "String result"),
        //Font List request
        MGR_FONT_LIST_REQ("mgr_font_list_req","String deviceid","String fontlist","String fontlistname","JSONArray settinganmearray","JSONArray settingdataarray","JSONArray imagenamearray","JSONArray imagedataarray","JSONArray resultnamearray","JSONArray resultdataarray"),
        /**
         * Same three-String layout as the other list responses.
         */
        MGR_FONT_LIST_RES("mgr_font_list_res", "String deviceid", "String result", "String reason"),
        //TTS List request
        MGR_TTS_LIST_REQ("mgr_tts_list_req","String deviceid","String ttslist","String ttslistname","JSONArray settinganmearray","JSONArray settingdataarray","JSONArray imagenamearray","JSONArray imagedataarray","JSONArray resultnamearray","JSONArray resultdataarray"),
        /**
         * Same layout as the font-list response.
         */
        MGR_TTS_LIST_RES("mgr_tts_list_res", "String deviceid", "String result", "String reason"),
        //Time autoSync Indicator onreplies
        MGR_AUTOTIMESYNC_IND("mgr_autotimesync_ind","String deviceid","int autotimesync"),
        //Ime List request
        MGR_IME_LIST_REQ("mgr_ime_list_req","String deviceid","String imelist","String imelistname","JSONArray settinganmearray","JSONArray settingdataarray","JSONArray imagenamearray","JSONArray imagedataarray","JSONArray resultnamearray","JSONArray resultdataarray"),
        /**
         * Same layout as the font and tts list responses.
         */
        MGR_IME_LIST_RES("mgr_ime_list_res", "String deviceid", "String result", "String reason"),
        /**
         * className selects the input method to set.
         */
        MGR_IME_SET_REQ("mgr_ime_set_req","String deviceid","String className"),
        /**
         * Carries only deviceid.
         */
        MGR_IME_SWIFT_FILES_REQ("mgr_ime_swift_files_req","String deviceid"),
        /**
         * result and reason are Strings.
         */
        MGR_IME_SWIFT_FILES_RES("mgr_ime_swift_files_res","String deviceid","String result","String reason"),
        /**
         * filename names the requested file.
         */
        MGR_IME_LM_FILE_REQ("mgr_ime_lm_file_req","String deviceid","String filename"),
        /**
         * The confirm messages here carry only deviceid, so the id alone conveys them.
         */
        MGR_IME_LM_FILE_REQ_WMS_CONFIRM("mgr_ime_lm_file_req_wms_confirm", "String deviceid"),
        /**
         * Carries only deviceid.
         */
        MGR_IME_LM_FILE_RES("mgr_ime_lm_file_res", "String deviceid"),
        /**
         * Same single-key layout as the lm confirm.
         */
        MGR_IME_JSON_FILE_REQ_WMS_CONFIRM("mgr_ime_json_file_req_wms_confirm","String deviceid"),
        /**
         * Carries only deviceid.
         */
        MGR_IME_JSON_FILE_RES("mgr_ime_json_file_res", "String deviceid"),
        //Tizen App Install request
        MGR_INSTALL_HOST_APP_REQ("mgr_install_host_app_req","String deviceid","String pkg_name","String deeplink_url","String download_type"),
        /**
         * result is a String.
         */
        MGR_INSTALL_HOST_APP_RES("mgr_install_host_app_res","String deviceid","String result"),
        //Circle Related Info
        // circle state information (connected/disconnected), from Host
        MGR_CIRCLE_STATE_INFO_MSG("mgr_circle_connected_state", "String deviceid", "String circle_address", "boolean is_circle_connected"),
        // Circle wearing detection states and BT address of the wearing Circle which has changed state, from Host
        MGR_CIRCLE_WEARING_STATE_INFO("mgr_circle_wearing_detection_state", "String deviceid","String circle_address","int circle_wearing_state"),
        // Circle auto-connection requested for the Circle address received, from Host
        MGR_CIRCLE_AUTOCONNECTION_REQ("mgr_circle_autoconnection_req",  "String deviceid","String circle_address"),
        // Start/Execute App
        MGR_WEARABLE_EXEC_APP_REQ("mgr_application_launch_req", "String deviceid", "String packageName", "String className"),
        /**
         * Both record sets are JSONArrays, so toJSON takes deviceid and two arrays.
         */
        MGR_DB_SYNC_TABLE_REQ("mgr_text_template_db_sync_req","String deviceid", "JSONArray records", "JSONArray records_callreject"),
        /**
         * filePath is passed as a String.
         */
        MGR_WATCH_FACE_RESOURCE_SEND_REQ("mgr_watch_face_resource_send_req","String deviceid", "String filePath"),
        /**
         * result is a String.
         */
        MGR_WATCH_FACE_RESOURCE_SEND_RES("mgr_watch_face_resource_send_res","String deviceid", "String result"),
        /**
         * Same layout as the send response under its own id.
         */
        MGR_WATCH_FACE_RESOURCE_SEND_RECOVERY_NOTIFY("mgr_watch_face_resource_send_recovery_notify","String deviceid", "String result"),

        /**
         * toJSON needs nine arguments for this constant, ending with a Boolean for version_sync
         * and a JSONArray for urls. Keys such as 3rd_url_deeplink start with a digit, which JSON
         * keys allow.
         */
        MGR_MASTER_APP_DEEPLINK_REQ("mgr_master_app_deeplink_req", "String deviceid", "String packageName", "String tizenapp_name", "String samsungapps_deeplink", "String playstore_deeplink", "String 3rd_url_deeplink", "String 3rd_store_packagename", "boolean version_sync", "JSONArray urls" ),
        /**
         * result is a String.
         */
        MGR_MASTER_APP_DEEPLINK_RES("mgr_master_app_deeplink_res", "String deviceid", "String result"),

        /**
         * Describes one package with scalar Strings and a boolean preloaded.
         */
        MGR_GEAR_PACKAGE_UPDATE_REQ("mgr_gear_package_status_update_req", "String deviceid", "String name", "String packagename", "String version" ,"String minVer", "String status", "boolean preloaded"),
        /**
         * result is a String.
         */
        MGR_GEAR_PACKAGE_UPDATE_RES("mgr_gear_package_status_update_res", "String deviceid", "String result"),
		/**
		 * Shares its wire id with the single-package request above but carries type plus parallel
		 * JSONArrays, with preloaded as a JSONArray instead of a boolean. msgId cannot tell the
		 * two apart; the presence of the type key can.
		 */
		MGR_GEAR_PACKAGE_UPDATE_REQ_ALL("mgr_gear_package_status_update_req", "String deviceid", "String type", "JSONArray name", "JSONArray packagename", "JSONArray version", "JSONArray minVer","JSONArray status","JSONArray preloaded"),

        /**
         * data is int here, so fromJSON returns an Integer.
         */
        MGR_DATANETWORK_MONITOR_REQ("mgr_datanetwork_monitor_req","String deviceid","int data"),
        /**
         * reason is int and result a String.
         */
        MGR_DATANETWORK_MONITOR_RES("mgr_datanetwork_monitor_res","String deviceid","String result","int reason"),
        /**
         * Same layout as the monitor request under an indication id.
         */
        MGR_DATANETWORK_IND("mgr_datanetwork_ind","String deviceid","int data"),
        /**
         * Carries only deviceid.
         */
        MGR_DATANETWORK_REQ("mgr_datanetwork_req","String deviceid"),
        /**
         * The current state returns as an int under data.
         */
        MGR_DATANETWORK_RES("mgr_datanetwork_res","String deviceid","int data"),

        // FMD App
        MGR_STARTACTIVITY_REQ("mgr_startactivity_req", "String deviceid", "String package", "String class", "String extra", "String value"),
        /**
         * reason is int.
         */
        MGR_STARTACTIVITY_RES("mgr_startactivity_res", "String deviceid", "String result", "int reason"),

        // Provision App
        MGR_WIFI_NETWORKS_INFO_IND("mgr_wifi_networks_info_ind", "String deviceid", "String WifiData"),

        //Privilege Info
        PRIVILEGE_INFO_LIST_REQ("mgr_privilege_info_list_req", "String deviceid","String param_locale_code","JSONArray param_privilege_list"),
        /**
         * reason is int and privilege_list a JSONArray.
         */
        PRIVILEGE_INFO_LIST_RES("mgr_privilege_info_list_res", "String deviceid","int reason", "JSONArray privilege_list"),
		// AuthToken and DSC info
		MGR_REACTIVATION_LOCK_SET_REQ("mgr_reactivationlock_set_req", "String deviceid","String authcode","String authURL", "boolean is_samsung_device"),
		/**
		 * Shares its id with the set response further down that lacks deviceid, and there reason
		 * is a String rather than an int, so the constant used for reading decides the getter.
		 */
		MGR_REACTIVATION_LOCK_SET_RES("mgr_reactivationlock_set_res", "String deviceid","String result", "int reason"),
		/**
		 * keep_setting is boolean here but a String in the unlock variant further down that shares
		 * this id.
		 */
		MGR_REACTIVATION_LOCK_UNLOCK_REQ("mgr_reactivationlock_unlock_req", "String deviceid", "String authcode","String authURL", "boolean keep_setting", "boolean is_samsung_device"),
		/**
		 * Same layout as the set response.
		 */
		MGR_REACTIVATION_LOCK_UNLOCK_RES("mgr_reactivationlock_unlock_res", "String deviceid","String result", "int reason"),

		//AuthToken and DSC info without deviceid
        MGR_NEW_GEAR_SA_RL_SET_REQ("mgr_reactivationlock_set_req","String authcode","String authURL","String apiURL","String dsc","String userid"),
        /**
         * reason is a String, unlike the int reason in the deviceid-bearing response with the same
         * id above.
         */
        MGR_NEW_GEAR_SA_RL_SET_RES("mgr_reactivationlock_set_res","String result","String reason"),
        /**
         * keep_setting is declared String here, so a boolean sent under this id reads back through
         * getString rather than getBoolean.
         */
        MGR_NEW_GEAR_SA_RL_UNLOCK_REQ("mgr_reactivationlock_unlock_req","String authcode","String authURL","String keep_setting","String apiURL","String dsc","String userid"),
        /**
         * Same layout as the set response just above.
         */
        MGR_NEW_GEAR_SA_RL_UNLOCK_RES("mgr_reactivationlock_unlock_res","String result","String reason"),

        //Gear Wear Onoff
        MGR_GEAR_WEAR_ONOFF_REQ("mgr_gear_wear_onoff_req","String deviceid","int value"),
        /**
         * result is a String.
         */
        MGR_GEAR_WEAR_ONOFF_RES("mgr_gear_wear_onoff_res","String deviceid","String result"),

        // Gear Modem State
        MGR_GEAR_MODEM_STATE_REQ("mgr_gear_modem_state_req","String deviceid","boolean state"),

        /**
         * Push Message
         */
        //Push infomation and GM credential Id from Gear
        MGR_PUSH_SERVICE_TYPE_REQ("mgr_push_service_type_req","String deviceid","int pushServiceType","String gmCredentialId"),
        //Push GM Registration ID from Gear
        MGR_PUSH_GM_REG_ID_REQ("mgr_push_gm_reg_id_req","String deviceid","String gmRegistrationId"),
        /**
         * result is a String.
         */
        MGR_PUSH_GM_REG_ID_RES("mgr_push_gm_reg_id_res","String deviceid","String result"),
        //Push SPP GPG SERVER URL from Gear
        MGR_PUSH_SPP_GPG_SERVER_REQ("mgr_push_spp_gpg_server_req","String deviceid","String spp_gpg_server"),
        //GEAR SPPC TOKEN from Gear
        MGR_PUSH_GEAR_SPPC_TOKEN_REQ("mgr_push_gear_sppc_token_req","String deviceid","String gearSPPCDeviceToken"),
        //MGR from Host to Gear
        MGR_PUSH_MESSAGE_TIMESTAMP_REQ("mgr_push_message_timestamp_req", "String deviceid","String pushTimestamp"),
        //MGR from Gear to Host
        MGR_PUSH_APPS_LIST_REQ("mgr_push_apps_list_req", "String deviceid"),
        /**
         * The list travels as one String under pushAppsList.
         */
        MGR_PUSH_APPS_LIST_RES("mgr_push_apps_list_res" , "String deviceid", "String pushAppsList"),
        /**
         * data is a String.
         */
        MGR_SHOW_ON_GEAR_REQ("mgr_show_on_gear_req", "String deviceid", "String data"),

        /**
         * The disabled list also travels as one String.
         */
        MGR_PUSH_APPS_LIST_DISABLED_REQ("mgr_push_apps_list_disabled_req", "String deviceid", "String pushAppsListDisabled"),
        // session request for switching data transfer connection
        MGR_AUTO_SWITCH_CONNECTION_REQ("mgr_auto_switch_connection_req", "String deviceid", "boolean value"),
        // downloaded package file send
        MGR_DOWNLOADED_PACKAGE_FILE_SEND_REQ("mgr_downloaded_package_file_send_req","String packagename","String filename"),
        /**
         * No deviceid descriptor; result comes before filename.
         */
        MGR_DOWNLOADED_PACKAGE_FILE_SEND_RES("mgr_downloaded_package_file_send_res","String result","String filename"),

        /**
         * Companion App Messages
         */
        MGR_ANDROID_INTENT_REQ("mgr_android_intent_req", "String deviceid", "String remote_app_id",
                "String host_package_name", "String host_class_name", "String extra_data", "boolean reply_requested", "String request_type"),
        /**
         * The key here is error_code with an underscore, unlike errorcode elsewhere, so reads must
         * use this spelling.
         */
        MGR_ANDROID_INTENT_RES("mgr_android_intent_res", "String deviceid", "String remote_app_id",
                "String remote_extra_data", "String result", "int error_code"),
        /**
         * url is passed as a String.
         */
        MGR_ANDROID_LAUNCH_REMOTE_BROWSER_REQ("mgr_launch_remote_browser_req", "String deviceid", "String url"),

        // Gear App Notification Block/Unblock
        MGR_NOTIFICATION_GEAR_APP_BLOCK_REQ("mgr_notification_gear_app_block_req", "String package_name"),
        /**
         * result is int here, so fromJSON returns an Integer.
         */
        MGR_NOTIFICATION_GEAR_APP_BLOCK_RES("mgr_notification_gear_app_block_res", "String package_name","int result"),
        /**
         * Carries only package_name.
         */
        MGR_NOTIFICATION_GEAR_APP_UNBLOCK_REQ("mgr_notification_gear_app_unblock_req", "String package_name"),
        /**
         * Same layout as the block response.
         */
        MGR_NOTIFICATION_GEAR_APP_UNBLOCK_RES("mgr_notification_gear_app_unblock_res", "String package_name","int result"),

        //Show notifications while wearing gear
        MGR_NOTIFICATION_SHOW_WHILE_WEARING_GEAR_REQ("mgr_show_noti_while_wearing_gear_req", "String deviceid", "boolean value"),
        /**
         * Only wear_status, an int, with no deviceid.
         */
        MGR_NOTIFICATION_SHOW_WHILE_WEARING_GEAR_RES("mgr_show_noti_while_wearing_gear_res", "int wear_status"),

        /**
         * General message Deliver between Gear App and Host App
         */

        MGR_APP_MESSAGE_DELIVERY_REQ("mgr_app_message_delivery_req","String from", "String data"),
        /**
         * The descriptor names from, to and data coincide with MSG_FROM, MSG_TO and MSG_DATA, so
         * JSON built from these constants uses the same keys toJSONForGeneral writes and
         * fromJSONForGeneral reads.
         */
        MGR_APP_MESSAGE_DELIVERY_RES("mgr_app_message_delivery_res","String to","String data"),
        /**
         * The only key is data, a String.
         */
        MGR_HOST_MESSAGE_DELIVERY_REQ("mgr_host_message_delivery_req","String data"),
        /**
         * Same layout as the request.
         */
        MGR_HOST_MESSAGE_DELIVERY_RES("mgr_host_message_delivery_res","String data"),

        /**
         * Samsung account login information
         */
        MGR_SAMSUNG_ACCOUNT_LOGIN_REQ("mgr_samsung_account_login_req", "String authcode","String authURL","String apiURL","String dsc","String userid"),
        /**
         * result and reason are both Strings.
         */
        MGR_SAMSUNG_ACCOUNT_LOGIN_RES("mgr_samsung_account_login_res", "String result","String reason"),


        /*
        * General Message involking API's
        */

        //Samsung Accout login Or Sync for Gear
        MGR_GENERAL_MESSAGE_SAMSUNG_ACCOUNT_LOGIN("samsung_account_login", "String dsc", "boolean check_mobile_account_exist"),
        /**
         * Ids in this group have no mgr_ prefix; since ids are compared as exact strings, the
         * prefix-less form is the whole id.
         */
        MGR_GENERAL_MESSAGE_SAMSUNG_ACCOUNT_LOGIN_INFO("samsung_account_login_info", "String userid"),

        //Samsung Accout logout for Gear
        MGR_GENERAL_MESSAGE_SAMSUNG_ACCOUNT_LOGOUT("samsung_account_logout"),
        //EULA status for Gear
        MGR_GENERAL_MESSAGE_SAMSUNG_CONNECT_EULA_STATE_REQ("samsung_connect_eula_state_req"),
        /**
         * result is int here, so fromJSON returns an Integer.
         */
        MGR_GENERAL_MESSAGE_SAMSUNG_CONNECT_EULA_STATE_RES("samsung_connect_eula_state_res", "int result"),
        // Fetching the access token information
        MGR_IOT_DEVICE_ACCESSTOKEN_INFO_REQ("mgr_iot_device_accesstoken_info_req", "String service_id", "String service_key"),
        /**
         * No deviceid descriptor; all five values are Strings.
         */
        MGR_IOT_DEVICE_ACCESSTOKEN_INFO_RES("mgr_iot_device_accesstoken_info_res", "String result", "String errorMessage", "String accessToken", "String user_id", "String auth_server_uri");

        /**
         * Ordered descriptors such as "String deviceid"; array index matches the positional
         * argument index in toJSON and toJSONForGeneral.
         */
        private String[] params;
        /**
         * The wire id written under msgId; several constants share one id, so it does not identify
         * a constant uniquely.
         */
        private final String mMsg;

        /**
         * The varargs collect the descriptors; a constant with none gets an empty array, which the
         * length checks match only with an empty argument list.
         */
        HMMessage(String msg, String... params) {
            mMsg = msg;
            this.params = params;
        }

        /**
         * Returns the id the builders write under msgId.
         */
        public String getMsgId() {
            return mMsg;
        }

        /**
         * Returns the enum's own array, so writing into it changes the descriptors for every later
         * toJSON and fromJSON call.
         */
        public String[] getParams() {
            return params;
        }
    }

    /**
     * Key of the message id in both inner and outer objects.
     */
    public static final String MSG_ID = "msgId";
    public static final String MSG_FROM = "from";
    /**
     * Written to the outer object by toJSONForGeneral only when a target is given.
     */
    public static final String MSG_TO = "to";
    /**
     * Outer key whose value is the inner message serialized to a string.
     */
    public static final String MSG_DATA = "data";
    /**
     * Positions inside a descriptor after splitting on a single space: "int reason" becomes
     * ["int", "reason"], so index 0 is the type tag and index 1 the JSON key.
     */
    private static final int MESSAGE_PARAM_TYPE = 0;
    private static final int MESSAGE_PARAM_NAME = 1;
    private static final String TAG = JSONUtil.class.getSimpleName();

    /**
     * Reads only the msgId key. Example: {"msgId":"mgr_time_req"} gives "mgr_time_req", while "{}"
     * or unparsable text gives "". Because ids can be shared, the result may match more than one
     * constant.
     */
    public static String getMsgId(String data) {
        String msgId = "";
        try {
            JSONObject jsonData = new JSONObject(data);
            // getString throws JSONException when msgId is absent, which the catch turns into the
            // empty default.
            msgId = jsonData.getString(MSG_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msgId;
    }

    /**
     * Builds a flat message. Example: toJSON(MGR_TIME_REQ, "dev1", 5L) yields
     * {"msgId":"mgr_time_req","deviceid":"dev1","t1":5}. Values are not checked against the type
     * tags; the tags matter only when reading back.
     */
    public static JSONObject toJSON(final HMMessage message, final Object... parameters) {
        // A null message throws an assertion error, which is an Error and not caught below.
        Assert.assertNotNull(message);

        String[] params = message.getParams();
        JSONObject json = new JSONObject();
        try {
            // The count check sits inside the try, but its failure is not a JSONException and
            // leaves toJSON. Example: MGR_TIME_REQ with only "dev1" compares 2 with 1 and throws.
            Assert.assertEquals("Parameter length is not correct", params.length,
                    parameters.length);
            json.put(MSG_ID, message.getMsgId());
            for (int i = 0; i < params.length; i++) {
                // The key is the text after the space, and the value is the argument at the same
                // index.
                json.put(params[i].split(" ")[MESSAGE_PARAM_NAME],
                        parameters[i]);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Exception at prepareJSON [" + message.getMsgId() + "]");
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Builds the outer message and puts the inner message, as a string, under the data key.
     */
    public static JSONObject toJSONForGeneral(final HMMessage outMessage,
                                              final HMMessage message, String to, final Object... parameters) {
        // Both messages are required; the outer one contributes only its id.
        Assert.assertNotNull(outMessage);
        Assert.assertNotNull(message);

        // Descriptors and the count check come from the inner message; the outer constant's own
        // descriptors are never consulted.
        String[] params = message.getParams();
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            Assert.assertEquals("Parameter length is not correct", params.length,
                    parameters.length);
            json.put(MSG_ID, outMessage.getMsgId());

            // With a null target the outer object has only msgId and data.
            if (to != null)
                json.put(MSG_TO, to);

            // The inner object repeats toJSON's layout, its own msgId included.
            data.put(MSG_ID, message.getMsgId());
            for (int i = 0; i < params.length; i++) {
                data.put(params[i].split(" ")[MESSAGE_PARAM_NAME], parameters[i]);
            }

            // Stored as a string, not a nested object, so on the wire the inner JSON is an escaped
            // string value, which fromJSONForGeneral casts back to String. Example:
            // {"msgId":"outer","data":"{\"msgId\":\"inner\",\"userid\":\"u\"}"}.
            json.put(MSG_DATA, data.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Exception at prepareJSON [" + message.getMsgId() + "]");
            e.printStackTrace();
        }
        // In debuggable builds the whole object is logged, every parameter value included.
        if (CommonUtils.DEBUGGABLE()) Log.d(TAG, "toJSONForGeneral() returns : " + json);
        return json;
    }

    /**
     * Reverses toJSONForGeneral: with the example outer message, fromJSONForGeneral(text,
     * "userid") returns "u". The lookup is untyped, so it needs no HMMessage.
     */
    public static Object fromJSONForGeneral(String data, String key) {
        // Null when the outer text cannot be parsed or has no data key.
        Object result = fromJSON(data, JSONUtil.MSG_DATA);
        // The cast needs data to hold a string as toJSONForGeneral writes it; a nested JSONObject
        // throws ClassCastException, which is not caught here.
        return fromJSON((String) result, key);
    }

    /**
     * Untyped read: returns the value as the parser stored it, so a number may come back as
     * Integer, Long or Double depending on its text. Returns null when the key is absent or the
     * text cannot be parsed.
     */
    public static Object fromJSON(String data, String key) {
        try {
            JSONObject json = new JSONObject(data);
            Assert.assertNotNull(json);
            // A null key fails this assertion with an Error that the JSONException handler does
            // not catch.
            Assert.assertNotNull(key);

            // has() lets an absent key return null without an exception.
            if (json.has(key)) {
                return json.get(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Parses the text and delegates to the typed overload below; parse errors are logged and give
     * null.
     */
    public static Object fromJSON(final HMMessage message, final String data, final String key) {

        try {
            JSONObject json = new JSONObject(data);
            return fromJSON(message, json, key);
        } catch (JSONException e) {
            e.printStackTrace();
            // The null guard covers only this log; a null message with parsable data reaches the
            // assertion in the overload below and throws.
            String msgId = message != null ? message.getMsgId() : "";
            Log.e(TAG, "Json [" + msgId + "] does not have [" + key + "] inside [" + data + "]");
        }

        return null;
    }

    /**
     * Typed read: finds the key among the message's descriptors and uses its type tag to pick the
     * getter, returning a boxed Integer, Long, Boolean, Double, String or a JSONArray. A key the
     * constant does not declare yields null even when the JSON holds it, msgId included.
     */
    public static Object fromJSON(final HMMessage message, final JSONObject json, final String key) {
        try {
            Assert.assertNotNull(message);
            Assert.assertNotNull(json);
            Assert.assertNotNull(key);

            String[] params = message.getParams();

            // Scans in order and stops at the first descriptor whose name matches the key.
            for (int i = 0; i < params.length; i++) {
                String[] p = params[i].split(" ");
                if (p[MESSAGE_PARAM_NAME].equals(key)) {
                    String type = p[MESSAGE_PARAM_TYPE];
                    if (type.equals("String")) {
                        // getString converts non-string values to their text.
                        return json.getString(key);
                    } else if (type.equals("int")) {
                        // Returns an Integer; callers that unbox must check for null first.
                        return json.getInt(key);
                    } else if (type.equals("boolean")) {
                        return json.getBoolean(key);
                    } else if (type.equals("long")) {
                        return json.getLong(key);
                    } else if (type.equals("double")) {
                        return json.getDouble(key);
                    } else if (type.equals("JSONArray")) {
                        return json.getJSONArray(key);
                    } else {
                        Log.e(TAG, "Json [" + message.getMsgId() + "] does not have [" + key + "]");
                        return null;
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Exception at fromJSON [" + message.getMsgId() + "]");
            e.printStackTrace();
        }
        // Also reached when no descriptor name equals the key.
        Log.e(TAG, "Json [" + message.getMsgId() + "] does not have [" + key + "]");
        return null;
    }

    /**
     * Copies the strings in order into a new array; an empty input gives an empty JSONArray, and a
     * null input throws NullPointerException in the loop. getStringArray reverses it.
     */
    public static JSONArray getJSONArray(String[] array){
        JSONArray jsonArray = new JSONArray();
        for(String string : array){
            jsonArray.put(string);
        }
        return jsonArray;
    }

    /**
     * Null in, null out; otherwise the result has one slot per element.
     */
    public static String[] getStringArray(JSONArray jsonArray){
        if(jsonArray ==null){
            return null;
        }
        // Allocated before the try, so a JSONException part way returns the array with the
        // remaining slots left null.
        String[] stringArray = new String[jsonArray.length()];
        try {
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                // The cast throws ClassCastException, which is not caught, for any non-string
                // element such as a number.
                stringArray[i] = (String) jsonArray.get(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stringArray;
    }

}
