package com.samsung.android.hostmanager.constant;

/**
 * Constants for preferences, intent actions, store deep links, request codes and version
 * thresholds used by the plugin.
 */
public interface PMConstant {

    /**
     * This string is the stored preference file name, so changing it, spelling included, leaves
     * existing saved values behind.
     */
    String PM_SHARED_PREFERENCE = "pmsharedprefernece";
    /**
     * Intent actions must match, character for character, what senders and receivers use.
     */
    String APP_UPDATE_REQUEST_ACTION = "com.samsung.android.gearfit2plugin.APP_UPDATE_REQUEST";
    String MARKETING_AGREE = "marketing_agree";
    String DO_NOT_SHOW_AGAIN = "do_not_show_again";
    String APP_CRASH_FLAG = "app_crash_flag";
    String USE_GEAR_AGAIN = "use_gear_again";
    String UPDATE_AVAILABLE_APP_LIST_TEMP_FILE = "updateAppList_tempfile";
    String USE_GEAR_AGAIN_ACTION = "com.samsung.gearplugin.action.ALARM_CHANGED";
    String APP_RATING_PREFERENCE = "app_rating_pref";
    String APP_RATING_FLAG = "app_rating_flag";
    String NO_THANKS_FLAG = "no_thanks_flag";
    String APP_RATING_COUNT_PREFERENCE = "app_rating_count_pref";
    String APP_RATING_LAST_COUNTING_DATE = "app_rating_last_counting_date";
    String APP_RATING_COUNT = "app_rating_count";
    String APP_RATING_IMPACT_ACTION_VALUE = "impact_action_value";
    String SAMSUNG_APPS_PACKAGENAME = "com.sec.android.app.samsungapps";
    /**
     * The trailing slash lets an ID be appended directly, as in SAMSUNG_APPS_SCHEME + contentId.
     */
    String SAMSUNG_APPS_SCHEME = "samsungapps://ProductDetail/";
    String NOMARKETAPP_EXIST_INTENT = "com.samsung.android.gearfit2plugin.nomarketapp_exists";
    String MOBILE_INATALL_WEBSTORE_ACTION = "com.samsung.android.gearfit2plugin.ACTION_INSTALL_FROM_WEBSTORE";
    String WEB_STORE_DOMAIN = "web_store_Domain";
    String WEB_STORE_MCC = "web_store_mcc";
    String TEMP_COMPANION_APP_APK_FILE_PATH_INFO = "tempFileForGearCompanionApp";
    String ISCHECK = "ischeck";
    String SAMSUNG_OLDER_OPEN_MAIN_TAB = "samsungapps://MainCategoryList/"; // for older samsung apps versions
    /**
     * Each source suffix starts with '?', so it is appended to a link that has no query string
     * yet.
     */
    String SAMSUNG_APPS_LOGGING_NORMAL = "?source=gmapps"; // when user open samsung apps from APPS tab
    String SAMSUNG_APPS_LOGGING_MYAPPSCARD_MORE = "?source=gmfromappscard"; // when user open samsung apps from 'Apps for you'
                                                                            // card's 'more apps' button
    String SAMSUNG_APPS_LOGGING_MYAPPSCARD_ITEM = "?source=gmfromappscard_item"; // when user open samsung apps from 'Apps for
                                                                                 // you' card's each item
    String SAMSUNG_APPS_LOGGING_WATCHFACE_MORE = "?source=gmfromwatchcard"; // when user open samsung apps from 'Watch faces' card's
                                                                            // 'Downlaod'/ 'More watchfaces' button
    String SAMSUNG_APPS_LOGGING_WATCHFACE_ITEM = "?source=gmfromwatchcard_item"; // when user open samsung apps from 'Watch faces'
                                                                                 // card's each item
    String SAMSUNG_APPS_LOGGING_BANNER = "?source=gmbanner"; // when user open samsung apps from 'Dot Collection' banner pinch
                                                             // up/down gesture
    String APPS_CARD_BUTTON_LOGGING = "appsforyou"; // 'Apps for you' card button
    /**
     * These labels carry no "?source=" prefix, unlike the suffixes above.
     */
    String APPS_CARD_ITEM_LOGGING = "appsforyou_item"; // item in the 'Apps for you' card
    String WATCH_CARD_BUTTON_LOGGING = "watchface"; // Watch face card button
    String WATCH_CARD_ITEM_LOGGING =  "watchface_item"; 			// item in the Watch face card

    String SHOWN_APP_RATING_POP_UP = "com.samsung.android.gearfit2plugin.APP_RATING_POP_UP"; // App Rating pop up Action
    String UNKNOWN_SOURCES_CHECK_RESULT_FOR_APK = "com.samsung.android.gearOplugin.nomarketapp_exists_device_result"; // Unknown
                                                                                                                      // Sources
                                                                                                                      // check
                                                                                                                      // result
                                                                                                                      // in
                                                                                                                      // 'Recommended
                                                                                                                      // page'
    String SHOWN_UNKNOWN_SOURCES_POP_UP_FOR_APK = "com.samsung.android.gearOplugin.nomarketapp_exists_device"; // Unknown Sources
                                                                                                               // popup ' for
                                                                                                               // Recommeded page'
    String RETAILMODE_EXPERIENCE_PACKAGENAME = "com.samsung.experiencegalaxywatch"; // Retail Mode Experience App
    String RETAILMODE_PACKAGENAME = "com.samsung.retailmodeplayer"; // Retail Mode presenttation App
    String RETAIL_MODE_3rd_PARTY_PACKAGENAME = "com.samsung.android.ecomanager";
    String NEW_EMAIL_PACKAGENAME = "com.samsung.android.email.provider";
    String OLD_EMAIL_PACKAGENAME = "com.android.email";
    String INSTALL_RESPONSE_ACTION = "com.samsung.android.hostmanager.INSTALL_RESPONSE";

    String WEBAPIVERSION = "5.0";
    String DEVICE_FEATURE_SUPPORT_COMPANIONAPPLIST_SYNCALL = "support.companionapplist.syncall";

    /**
     * Both flags are Strings, not booleans, so they must be compared with equals().
     */
    String isVoltDevice = "true";
    String ISVOLTMODEL = "Y";
    /**
     * The last number selects the store tab: 0 featured, 1 top free, 2 top paid, 3 watch faces, 4
     * essentials, 5 top for VOLT, 6 categories.
     */
    String SAMSUNG_RENEWAL_OPEN_TOP_FREE_TAB = "samsungapps://GearMain/1"; // get samsung app's total top free list for volt device
    String SAMSUNG_RENEWAL_OPEN_TOP_PAID_TAB = "samsungapps://GearMain/2"; // get samsung app's total top paid list for volt device
    String SAMSUNG_RENEWAL_OPEN_TOP_TAB_FOR_ONLY_VOLT = "samsungapps://GearMain/5"; // Need to inform samsung apps to open
                                                                                    // correct tab for supporting VOLT device
    String SAMSUNG_RENEWAL_OPEN_WATCHFACE_TAB_FOR_ONLY_VOLT = "samsungapps://GearMain/3"; // Need to inform samsung apps to open
                                                                                          // correct tab for supporting VOLT device
    String SAMSUNG_RENEWAL_OPEN_ESSENTIAL_TAB_FOR_ONLY_VOLT = "samsungapps://GearMain/4"; // Need to inform samsung apps to open
                                                                                          // correct tab for supporting VOLT device
    String SAMSUNG_RENEWAL_OPEN_MYAPPS_TAB = "samsungapps://GearMyApps/"; // Need to inform samsung apps to open correct tab for
                                                                          // supporting VOLT device
    String SAMSUNG_RENEWAL_OPEN_MYUPDATE_TAB = "samsungapps://GearMyUpdates/"; // Need to inform samsung apps to open correct tab for
                                                                                // supporting VOLT device. You can update from this
                                                                                // menu
    String SAMSUNG_RENEWAL_OPEN_FEATUERED_TAB = "samsungapps://GearMain/0"; // Need to inform samsung apps to open correct tab for
                                                                            // supporting VOLT device
    String SAMSUNG_RENEWAL_OPEN_PRODUCT_DETAIL = "samsungapps://GearProductDetail/"; // Product detail page contentId type
    String SAMSUNG_RENEWAL_OPEN_PRODUCT_SET_LIST = "samsungapps://GearProductSetList/"; // Product set id
    String SAMSUNG_RENEWAL_OPEN_TOP_CATEGORYTAB = "samsungapps://GearMain/6"; // get samsung app's total category for watch

    String NONSAMSUNG_RENEWAL_OPEN_TOP_TAB_FOR_ONLY_VOLT = "main/volt_top";
    String NONSAMSUNG_RENEWAL_OPEN_ESSENTIAL_TAB_FOR_ONLY_VOLT = "main/volt_essential";
    String NONSAMSUNG_RENEWAL_OPEN_WATCHFACE_TAB_FOR_ONLY_VOLT = "main/volt_watchface";
    String NONSAMSUNG_RENEWAL_OPEN_MYAPPS_TAB = "myApps";

    String NONSAMSUNG_RENEWAL_OPEN_TOP_TAB = "main/top";
    String NONSAMSUNG_RENEWAL_OPEN_CATEGORY_TAB = "main/category";
    String NONSAMSUNG_RENEWAL_OPEN_BESTPCIK_TAB = "main/Bestpcik";

    // request code, used as OnActivityResult
    int REQUEST_OPEN_MYAPPS_TAB = 1;
    int REQUEST_OPEN_CATEGORY_TAB = 2;
    int REQUEST_OPEN_BESTPCIK_TAB = 3;
    int REQUEST_OPEN_TOP_TAB = 4;
    int REQUEST_OPEN_FEATURED_TAB = 5;
    int REQUEST_OPEN_TOP_FREE_TAB = 6;
    int REQUEST_OPEN_TOP_PAID_TAB = 7;
    int REQUEST_OPEN_MYUPDATE_TAB = 8;
    int REQUEST_OPEN_WATCHFACE_TAB_FOR_ONLY_VOLT = 9;
    int REQUEST_OPEN_ESSENTIAL_TAB_FOR_ONLY_VOLT = 10;
    int REQUEST_OPEN_TOP_TAB_FOR_ONLY_VOLT = 11;
    int REQUEST_OPEN_SAMSUNGAPPS_FOR_OLDER_VERSION = 12;
    /**
     * 0x0D is 13, which continues the sequence after 12.
     */
    int REQUEST_OPEN_DETAIL_PAGE_USTING_APPID = 0x0D;
    /**
     * 0x0D + 1 evaluates to 14.
     */
    int REQUEST_OPEN_TOP_CATEGORY_WATCH = 0x0D + 1;
    int REQUEST_OPEN_GEAR_WATCH_TAB = 0x0D + 1;

    String PPMT_PREF = "ppmt_pref";
    String PPMT_APPLICATION_ID = "PPMT_APPLICATION_ID_PLACEHOLDER";

    /**
     * Auto update modes run from 0 to 2, from off to always.
     */
    int AUTO_UPDATE_DISABLED = 0;
    int AUTO_UPDATE_WIFI_ONLY = 1;
    int AUTO_UPDATE_ALWAYS = 2;

    /**
     * Here 0 means enabled and 1 means disabled, the reverse of a true/false flag.
     */
    int AUTO_UPDATE_NOTIFICATION_ENABLED = 0;
    int AUTO_UPDATE_NOTIFICATION_DISABLED = 1;
    /**
     * Version thresholds are plain ints, all well below Integer.MAX_VALUE (2147483647).
     */
    int EXPECTED_VERSION_FOR_RENEWAL = 400000000;
    /**
     * The default resolves to 1, which is Wi-Fi only.
     */
    int AUTO_UPDATE_DEFAULT_OPTION = AUTO_UPDATE_WIFI_ONLY;

    int HTTP_PROTOCOL_TIMEOUT = 40000;

    /**
     * The default resolves to 0, so notifications start enabled.
     */
    int AUTO_UPDATE_NOTIFICATION_DEFAULT_OPTION = AUTO_UPDATE_NOTIFICATION_ENABLED;

    // Samsung apps existence
    int SAMSUNGAPPS_EXISTED_BUT_DISABLED = 0;
    int SAMSUNGAPPS_EXISTED = 1;
    int SAMSUNGAPPS_NOT_EXISTED = 2;

    /**
     * Threshold ordering: 420000000 < 420301110 < 420315000 < 421000000.
     */
    int EXPECTED_VERSION_FOR_USING_SUGGESTEDCATEGORY = 420000000;
    int EXPECTED_VERSION_FOR_USING_GEARTRANSFERNOTI = 421000000;

    /**
     * This is the same threshold as EXPECTED_VERSION_FOR_USING_GEARTRANSFERNOTI.
     */
    int EXPECTED_VERSION_FOR_USING_MYAPPSALLAPI = 421000000;
    int EXPECTED_VERSION_FOR_USING_SAMSUNGAPPSAPI = 420315000;

    int EXPECTED_VERSION_FOR_USING_SAMSUNGMEMBERS = 420301110;
}
