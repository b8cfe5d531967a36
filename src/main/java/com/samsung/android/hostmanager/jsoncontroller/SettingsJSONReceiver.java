/*
 * Handles settings traffic between the phone and a connected wearable. Incoming JSON messages are
 * routed by message id in onDataAvailable to handlers that update notification settings,
 * SetupManager state, shared preferences or system settings. Most handlers answer through
 * JSONSender, and many hand the change to the UI side by posting a Message with a Bundle carrying
 * deviceId to HMSetupHandler. In the other direction, public send methods and four content
 * observers registered in onCreate push phone-side state to the wearable: safety options,
 * emergency contacts, date format, automatic time and network type. The class is a lazily created
 * singleton, and the static prevJson and prevSendSafetyOnOffJson strings let an unchanged payload
 * be skipped unless a send is forced. onDestroy undoes the observer and SMS receiver registrations
 * made by onCreate and sendingEmergencyMessage.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.samsung.android.app.watchmanager.plugin.libfactory.settings.SystemSettingsFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.aidl.ConnectionManagerDeviceInfo;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.notification.util.Utils;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Only getInstance creates instances, because the constructor is private. All observers, receivers
 * and cached payloads therefore belong to one shared object.
 */
public class SettingsJSONReceiver implements JSONReceiver {
    private static final String TAG = "SettingsJSONReceiver";
    private static final String LANGUAGE_KOR = "ko";
    /**
     * Set by updateQueryCursor to the display name and number of the last matching row of the most
     * recent contact lookup. A lookup that finds no row leaves the earlier values in place. For
     * that reason, Query and both primary-contact senders read name and num only when
     * getUpdatedDataFromContact has just returned true.
     */
    public static String name;
    public static String num;
    /**
     * Latest fix delivered through locationResult. The delayed runnable in sendingEmergencyMessage
     * reads it, and null there means the SMS carries the no-location text instead of a map link.
     */
    private Location mlocation;
    LocationHelper.LocationResult locationResult;
    LocationHelper locationHelper;
    /**
     * Sentinel used when JSONUtil.fromJSON returns null for an integer key. Handlers compare
     * against positive values, so -99 falls into their off or default branch. In
     * handleNotiOnOffSetting, for example, -99 > 0 is false and notifications are switched off.
     */
    private static final int VALUE_NULL = -99;
    public static String numList;
    private static final String MOBILENETWORK_ALWAYSOFF = "alwaysoff";
    private static final String MOBILENETWORK_AUTO = "auto";
    private static final String MOBILENETWORK_ALWAYSON = "alwayson";

    /**
     * Phone numbers of the emergency contacts. Query clears and refills the list before each
     * safety message, and the delayed SMS runnable texts each entry.
     */
    ArrayList<String> sContactNumber = new ArrayList<String>();
    /**
     * JSON of the last primary-contact list sent by sendPrimaryContactsToGear, used to drop
     * identical unforced resends. It is static, so the cache lives as long as the class.
     * jsonSendSafetyOnOff resets it to empty after a safety update.
     */
    static String prevJson = "";
    /**
     * Wall-clock time in milliseconds of the last show-on-device request, kept for the 500 ms
     * repeat guard in handleHostShowOnReq.
     */
    long nExeTime = 0;
    /**
     * JSON of the last safety on/off request sent. jsonSendSafetyOnOff skips an identical payload
     * unless forceSend is true.
     */
    static String prevSendSafetyOnOffJson = "";
    /**
     * Declared as the JSONReceiver interface, which is why getInstance casts it back to this
     * class.
     */
    private static JSONReceiver instance = null;
    private LocationManager mLocationManager;
    /**
     * Created and registered at most once, by the delayed runnable in sendingEmergencyMessage.
     * They stay registered across later emergency sends until onDestroy unregisters them and sets
     * them to null.
     */
    private BroadcastReceiver mSmsSentReceiver = null;
    private BroadcastReceiver mSmsDeliveredReceiver = null;

    private Location mGPSLocation;
    private Location mNetworkLocation;
    private boolean mIsActiveLocationListener;
    /**
     * Codes returned by getInternetAvailability and sent unchanged in MGR_DATANETWORK_RES and
     * MGR_DATANETWORK_IND. Changing these values changes what the wearable receives.
     */
    public static int network_none = 0;
    public static int network_mobile = 1;
    public static int network_wifi = 2;
    public static int network_other = 3;

    /**
     * Lazy singleton with no locking. The first call runs the constructor and the field
     * initializers, which create the ContentObservers with new Handler(). That Handler constructor
     * needs a Looper on the calling thread, so the first call must come from a thread that has
     * one, such as the main thread.
     */
    public static SettingsJSONReceiver getInstance() {
        if (instance == null) {
            instance = new SettingsJSONReceiver();
        }
        return (SettingsJSONReceiver) instance;
    }

    @Override
    public void onCreate() {
        // Kept for the listener helpers. The emergency SMS path gets its fix through
        // LocationHelper and locationResult instead.
        mLocationManager = (LocationManager) HMApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        // Callback passed to LocationHelper.getLocation. It stores each non-null fix in mlocation,
        // so the SMS runnable uses whatever fix arrived last before its 25 second delay runs out.
        locationResult = new LocationHelper.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                // Got Location

                if (location != null) {

                    mlocation = location;
                    double Lat = location.getLatitude();
                    double Long = location.getLongitude();
                    Log.e(TAG, "lat: " + Lat + ", long: " + Long);
                }
            }
        };

        locationHelper = new LocationHelper();
        mGPSLocation = null;
        mNetworkLocation = null;
        mIsActiveLocationListener = false;

        // Each observer is registered with notifyForDescendants set to true. A change to any URI
        // below the watched setting URI also triggers onChange.
        HMApplication.getAppContext().getContentResolver().registerContentObserver(
                android.provider.Settings.System.getUriFor(android.provider.Settings.System.DATE_FORMAT), true,
                dateFormatContentObserver);
        HMApplication.getAppContext().getContentResolver().registerContentObserver(
                android.provider.Settings.System.getUriFor("block_emergency_message"), true,
                safetyDeclaredObserver);
        // On M and later, safety_enable is watched in the app's own provider Settings rather than
        // the platform one. jsonSendSafetyOnOff reads the value from the same store on the same
        // version split, so the observer and the reader stay in step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            HMApplication.getAppContext().getContentResolver().registerContentObserver(
                com.samsung.android.hostmanager.provider.Settings.System.getUriFor("safety_enable"), true,
                safetyEnableObserver);
        }
        else
        {
            HMApplication.getAppContext().getContentResolver().registerContentObserver(
                android.provider.Settings.System.getUriFor("safety_enable"), true,
                safetyEnableObserver);
        }
        Log.d(TAG, "onCreate() safetyEnableObserver registered");
        // The automatic-time observer forwards every AUTO_TIME change to the wearable, except over
        // an SCS connection.
        HMApplication.getAppContext().getContentResolver().registerContentObserver(
                android.provider.Settings.System.getUriFor(android.provider.Settings.System.AUTO_TIME), true,
                autoMaticDateTimeObserver);
    }

    @Override
    public boolean onDataAvailable(String deviceID, String message) {
        String msgId = JSONUtil.getMsgId(message);

        // Full settings snapshot from the wearable. After applying it, an unforced primary-contact
        // send runs, so the wearable only gets the contact list when it differs from prevJson.
        // This branch does not return early and so reaches the final return false.
        if (msgId.equals(JSONUtil.HMMessage.MGR_SYNC_INIT_SETTING_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_SYNC_INIT_SETTING_RES::needToGetAppInfo = "
                    + ConnectionExchangeJSONReceiver.needToGetAppInfo);
            handleInitSyncSettingvalue(message, deviceID);
            sendPrimaryContactsToGear(deviceID, false);
        }
        else if (msgId.equals(JSONUtil.HMMessage.MGR_WEATHER_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_WEATHER_RES or MGR_NEWS_RES");
            return true;
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_NEWS_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_WEATHER_RES or MGR_NEWS_RES");
            return true;
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_SETTING_MOBILE_NETWORK_STATE_REQ.getMsgId())) {

            Log.d(TAG, "onDataAvailable() MGR_SETTING_MOBILE_NETWORK_STATE_REQ");
            handleMobileNetworkReq(message, deviceID);
            return true;

        } else if (msgId.equals(JSONUtil.HMMessage.MGR_NOTI_ONOFF_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_NOTI_ONOFF_REQ");
            handleNotiOnOffSetting(message, deviceID);
            return true;
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_NOTI_ONOFF_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_NOTI_ONOFF_RES");
            return true;
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_NOTI_SCREEN_ONOFF_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_NOTI_SCREEN_ONOFF_RES");
            return true;
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_NOTI_DETAIL_GESTURE_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_NOTI_DETAIL_GESTURE_RES");
            return true;
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_SMARTRELAY_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_SMARTRELAY_RES");
            HandleSmartRelayMessage(message, deviceID);
            return true;
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_NOTI_INDICATION_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_NOTI_INDICATION_RES");
            return true;
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_NOTI_INDICATION_REQ.getMsgId())) {
            android.util.Log.d(TAG, "onDataAvailable() MGR_NOTI_INDICATION_REQ");
            HandleIndicatorResMessage(message, deviceID);
            return true;
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_WAKEUPBYGESTURE_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_WAKEUPBYGESTURE_RES");
            HandleWakeupMessage(message, deviceID);
            return true;
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_SETTINGS_POWERKEYDOUBLEPRESSING_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_SETTINGS_POWERKEYDOUBLEPRESSING_RES");
            HandleDoublePressingRes(message, deviceID);
            return true;
        }

        else if (msgId.equals(JSONUtil.HMMessage.MGR_TTS_SETTING_SHOW_ON_DEVICE_REQ.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_TTS_SETTING_SHOW_ON_DEVICE_REQ");
            handleHostTTSSettingsReq(message, deviceID);
            return true;
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_SHOW_ON_DEVICE_REQ.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_SHOW_ON_DEVICE_REQ");
            handleHostShowOnReq(message, deviceID);
            return true;
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_SETTINGS_SAFETY_MESSAGE_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_SETTINGS_SAFETY_MESSAGE_REQ");
            HandleSafetyMessage(message, deviceID);
            return true;

        } else if (msgId.equals(JSONUtil.HMMessage.MGR_WEARABLE_AUTO_PAIRING_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_WEARABLE_AUTO_PAIRING_REQ");
            handleAutoPairingRequest(message, deviceID);
            return true;

        } else if (msgId.equals(JSONUtil.HMMessage.MGR_WEARABLE_AUTO_PAIRING_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_WEARABLE_AUTO_PAIRING_RES");
            handleAutoPairingResponse(message, deviceID);
            return true;

        } else if (msgId.equals(JSONUtil.HMMessage.MGR_SETTING_PALM_MOTION_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_SETTING_PALM_MOTION_REQ");
            handlePalmMotionCallResponse(message, deviceID);
            return true;
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_UPS_MODE_IND.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_UPS_MODE_IND");
            handleUPSModeStatusRequest(message, deviceID);
            return true;
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_APP_USER_AGREEMENT_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_APP_USER_AGREEMENT_RES");
            return true;
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_APP_USER_AGREEMENT_REQ.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_APP_USER_AGREEMENT_REQ");
            handleUserAgreementRequest(message, deviceID);
            return true;
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_DATANETWORK_REQ.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_DATANETWORK_REQ");
            handleDataNetworkStateRequest(message, deviceID);
            return true;
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_DATANETWORK_MONITOR_REQ.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_DATANETWORK_MONITOR_REQ");
            handleDataNetworkMonitorRequest(message, deviceID);
            return true;
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_STARTACTIVITY_REQ.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_STARTACTIVITY_REQ");
            handleStartActivityRequest(message, deviceID);
            return true;
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_GEAR_WEAR_ONOFF_REQ.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_GEAR_WEAR_ONOFF_REQ");
            handleGearWearOnOffRequest(message, deviceID);
            return true;
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_NS_PRIMARY_CONTACTLIST_RES.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_NS_PRIMARY_CONTACTLIST_RES");

             // The wearable's reply to a contact list leads to a forced resend when it supports
             // the safety response feature. forceSend bypasses the prevJson check, so the list is
             // sent again even if unchanged.
             if (StatusUtils.isSupportFeatureWearable(deviceID, "support.safety.response")) {
                 sendPrimaryContactsToGear(deviceID, true);
            }
            return true;
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_SETTINGS_SAFETY_ONOFF_RES.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_SETTINGS_SAFETY_ONOFF_RES");

            // Forces a resend of all safety options with voice flag "0". jsonSendSafetyOnOff then
            // also forces a contact-list send.
            if (StatusUtils.isSupportFeatureWearable(deviceID, "support.safety.response")) {
                jsonSendSafetyOnOff("0", deviceID, true);
            }

            return true;
        } else {
            return false;
        }

        // Reached only by the initial-sync branch, since every other branch returns directly.
        return false;
    }

    @Override
    public void onWearableConnected(String deviceID) {
        Log.d(TAG, "onWearableConnected");
        sendPrimaryContactsWithoutCheck(deviceID);

    }

    @Override
    public void onWearableDisconnected(String deviceID, int profile) {
        unregisterNetworkReceiver();

    }

    @Override
    public void onDestroy() {
        if (dateFormatContentObserver != null) {
            HMApplication.getAppContext().getContentResolver().unregisterContentObserver(dateFormatContentObserver);
            dateFormatContentObserver = null;
        }

        if (safetyDeclaredObserver != null) {
            HMApplication.getAppContext().getContentResolver().unregisterContentObserver(safetyDeclaredObserver);
            safetyDeclaredObserver = null;
        }

        if (safetyEnableObserver != null) {
            HMApplication.getAppContext().getContentResolver().unregisterContentObserver(safetyEnableObserver);
            safetyEnableObserver = null;
        }
        if (autoMaticDateTimeObserver != null) {
            HMApplication.getAppContext().getContentResolver().unregisterContentObserver(autoMaticDateTimeObserver);
            autoMaticDateTimeObserver = null;
        }
        if (mSmsSentReceiver != null) {
            HMApplication.getAppContext().unregisterReceiver(mSmsSentReceiver);
            mSmsSentReceiver = null;
        }
        if (mSmsDeliveredReceiver != null) {
            HMApplication.getAppContext().unregisterReceiver(mSmsDeliveredReceiver);
            mSmsDeliveredReceiver = null;
        }

    }

    private SettingsJSONReceiver() {

    }

    /**
     * Hands a mobile-network change to HMSetupHandler with the device id. It then acknowledges
     * with MGR_SETTING_MOBILE_NETWORK_STATE_RES through sendSecureMessage; every other send in
     * this class uses sendNotSecureMessage.
     */
    private void handleMobileNetworkReq(String msg, String deviceID) {
        Log.d(TAG, "handleMobileNetworkReq()  deviceid = " + deviceID);
        JSONUtil.HMMessage hmMsg = JSONUtil.HMMessage.MGR_SETTING_MOBILE_NETWORK_STATE_REQ;
        Object obj = JSONUtil.fromJSON(hmMsg, msg, "mobile_network");
        int mMobileNetwork = (obj != null) ? (Integer) obj : VALUE_NULL;
        Log.d(TAG, "handleMobileNetworkReq()  mobilenetwork = " + mMobileNetwork);
        Bundle bundle = new Bundle();
        bundle.putInt("mobileNetwork", 99);
        bundle.putString("deviceId", deviceID);
        Message message = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_CHANGE_SETTING_MOBILE_NETWORK_FROM_WEARABLE);
        message.setData(bundle);
        HMSetupHandler.getInstance().sendMessage(message);

        // send response
        JSONObject value = null;
        value = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SETTING_MOBILE_NETWORK_STATE_RES, deviceID);
        JSONSender.getInstance().sendSecureMessage(value.toString());

    }

    /**
     * Applies the wearable's initial settings snapshot in a fixed order: notification on/off and
     * indicator, UPS mode, SettingsSetup values, idle clock, preferences, and finally wear state.
     * Most steps are wrapped in their own try, so a bad or missing field in one step does not stop
     * the later ones.
     */
    public void handleInitSyncSettingvalue(String msg, String deviceID) {
        Log.i(TAG, "handleInitSyncSetting()");
        JSONUtil.HMMessage hmMessage = JSONUtil.HMMessage.MGR_SYNC_INIT_SETTING_RES;
        String mIncomingCall = null, mUsingCamera = null, mShakeGesture = null, mPalmOver = null,
                mSwipeCapture = null;

        // smart and wakeup fall back to VALUE_NULL when absent. The mappings below then turn -99
        // into smart off and wakeup "off".
        Object result = JSONUtil.fromJSON(hmMessage, msg, "smart");
        int getSmart = (result != null) ? (Integer) result : VALUE_NULL;
        result = JSONUtil.fromJSON(hmMessage, msg, "wakeup");
        int getWakeupGesture = (result != null) ? (Integer) result : VALUE_NULL;
        JSONObject value = null;
        // A lock-device request with "state" goes to the wearable as soon as the snapshot arrives,
        // before the rest of the message is applied and whatever it contains.
        value = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_LOCK_DEVICE_REQ, deviceID, "state");
        JSONSender.getInstance().sendNotSecureMessage(value.toString());


        // noti_onoff has no VALUE_NULL fallback. If fromJSON yields null here, the Integer
        // unboxing throws and no later step of this method runs.
        result = JSONUtil.fromJSON(hmMessage, msg, "noti_onoff");
        int notiOnoff = (Integer) result;
        // HomekeyDouble may be null. It is passed unchanged to createInitialSyncSettings and
        // setPDPressing.
        result = JSONUtil.fromJSON(hmMessage, msg, "powerkeydoublepressing");
        String HomekeyDouble = (String) result;

        String idleClockPackageName = (String) JSONUtil.fromJSON(hmMessage, msg,
                "idle_clock");
        String favoriteOrderType = (String) JSONUtil.fromJSON(hmMessage, msg,
                "orderType");

        // The indicator flag is unboxed inside the try. A missing key or absent notification
        // settings is only printed, and the indicator keeps its previous value.
        try {
            boolean notiIndicator = (Boolean) JSONUtil
                    .fromJSON(hmMessage, msg, "noti_indicator");
            Log.d(TAG, "is notiIndicator : " + notiIndicator);
            NotificationSettings notificationSettings = ManagerUtils.getNotificationManager(
                    deviceID).getNotificationSettings();
            if (notificationSettings != null) {
                notificationSettings.setIndicationOnoff(notiIndicator);
                ManagerUtils.getNotificationManager(deviceID).setNotificationSettings(
                        notificationSettings);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These voice-call values are read only for logging. None of them is stored by this
        // method.
        if (StatusUtils.isSupportFeatureWearable(deviceID, "voicecall")) {
            mIncomingCall = (String) JSONUtil.fromJSON(hmMessage, msg, "incomingcall");
            mUsingCamera = (String) JSONUtil.fromJSON(hmMessage, msg, "usingcamera");
            int mMobileNetwork = (Integer) JSONUtil.fromJSON(hmMessage, msg, "mobile_network");
            Log.d(TAG, "Gear3 handleInitSyncSetting() : mIncomingCall = " + mIncomingCall + ", mUsingCamera = " + mUsingCamera);
        }
        // Palm values are read only when the wearable reports the palm-motion feature. They are
        // written to preferences further down under the same check, so otherwise the stored values
        // stay as they were.
        if (StatusUtils.isSupportFeatureWearable(deviceID, "support.gesture.palmmotion")) {
            mShakeGesture = (String) JSONUtil.fromJSON(hmMessage, msg, "shakeGesture");
            mPalmOver = (String) JSONUtil.fromJSON(hmMessage, msg, "palmOver");
            mSwipeCapture = (String) JSONUtil.fromJSON(hmMessage, msg, "swipeCapture");
            Log.d(TAG, "Gear3 handleInitSyncSetting() : mShakeGesture = " + mShakeGesture + ", mPalmOver = " + mPalmOver + ", mSwipeCapture = " + mSwipeCapture);
        }

        Log.d(TAG, "handleInitSyncSetting() notiOnoff: " + notiOnoff + ", getSmart: " + getSmart
                + ", getWakeupGesture: " + getWakeupGesture + ", HomekeyDouble: "
                + HomekeyDouble + ", favoriteOrderType = " + favoriteOrderType);


        try {
            NotificationSettings notificationSettings = ManagerUtils.getNotificationManager(
                    deviceID).getNotificationSettings();
            // Any positive noti_onoff turns notifications on; 0 or a negative value turns them
            // off. If getNotificationSettings returns null, the exception is caught and the
            // setting is left unchanged.
            notificationSettings.setOn(notiOnoff > 0);
            ManagerUtils.getNotificationManager(deviceID).setNotificationSettings(
                    notificationSettings);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Receive ups_status value
        try {
            // ups_status falls back to VALUE_NULL, so a snapshot without it stores "-99" as the
            // UPS state.
            result = JSONUtil.fromJSON(hmMessage, msg, "ups_status");
            int mUPSModeStatus = (result != null) ? (Integer) result : VALUE_NULL;

            SharedPreferences sharedPref = HMApplication.getAppContext().getSharedPreferences(
                    GlobalConst.PREF_GEAR_WEAR_STATUS,
                    Context.MODE_PRIVATE);

            String savedValue = sharedPref.getString(GlobalConst.UPS_MODE_STATUS_PREF, "");

            Log.d(TAG, "savedValue : " + savedValue);
            Log.d(TAG, "mUPSModeStatus : " + mUPSModeStatus);

            // The stored value is a string compared with the decimal form of the int, ignoring
            // case. For example, saved "1" and received 1 produce no update. Received 2 stores "2"
            // and posts JSON_MESSAGE_CHANGE_UPS_STATE_FROM_WEARABLE with state 2.
            if (!savedValue.equalsIgnoreCase(String.valueOf(mUPSModeStatus)))
            {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(GlobalConst.UPS_MODE_STATUS_PREF, String.valueOf(mUPSModeStatus));
                editor.apply();
                Bundle bun_upsmode = new Bundle();
                bun_upsmode.putInt("state", mUPSModeStatus);
                Message msg_upsmode = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_CHANGE_UPS_STATE_FROM_WEARABLE);
                msg_upsmode.setData(bun_upsmode);
                HMSetupHandler.getInstance().sendMessage(msg_upsmode);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        SettingsSetup settingsSetup = setupMgr.getSettingsSetup();
        // With no SettingsSetup yet, one is created from the snapshot and manageSetupInfo(4) is
        // called before reading it again. If it is still null, the setters below are skipped and
        // the wear state step logs an error.
        if (settingsSetup == null) {
            Log.d(TAG, "handleInitSyncSetting()::settingsSetup = null");
            // Wakeup code mapping: 1 gives "on", 2 gives "on1", and anything else, including -99,
            // gives "off". HandleWakeupMessage and the block below use the same mapping.
            String wakeUpStr = ""
                    + ((getWakeupGesture == 1) ? "on"
                    : (getWakeupGesture == 2) ? "on1"
                    : "off");
            setupMgr.createInitialSyncSettings(String.valueOf(getSmart), wakeUpStr, HomekeyDouble);
            setupMgr.manageSetupInfo(4);
            settingsSetup = setupMgr.getSettingsSetup();
        }
        if (settingsSetup != null) {
            // Runs for both an existing and a just-created SettingsSetup, so the object always
            // ends up holding the snapshot's smart, wakeup and double-press values.
            if (getSmart == 1)
                settingsSetup.setSmart(true);
            else
                settingsSetup.setSmart(false);

            if (getWakeupGesture == 1)
                settingsSetup.setWakeup("on");
            else if (getWakeupGesture == 2)
                settingsSetup.setWakeup("on1");
            else
                settingsSetup.setWakeup("off");
            settingsSetup.setPDPressing(HomekeyDouble);
        }

        // Each idle-clock failure is printed and swallowed, so preferences and wear state below
        // are still updated when the clock change throws.
        try {
            changeIdleClockBySyncAll(idleClockPackageName, deviceID);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TransformerFactoryConfigurationError e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        // favoritesOrderType and idle_clock are written even when null, which
        // SharedPreferences.Editor.putString treats as removing the key.
        SharedPreferences.Editor editor = HMApplication.getAppContext()
                .getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE).edit();
        editor.putString("favoritesOrderType", favoriteOrderType);
        editor.putString("idle_clock", idleClockPackageName);
        if (StatusUtils.isSupportFeatureWearable(deviceID, "support.gesture.palmmotion")) {
            editor.putString("palm_over_pref", mPalmOver);
            editor.putString("palm_swipe_capture_pref", mSwipeCapture);
        }
        editor.apply();
        try {
            // The wear value -1 is stored as 0. If the key is missing or the cast fails, the catch
            // notifies listeners with 0 but leaves the stored preference and SettingsSetup
            // untouched.
            int mGearWear = (Integer) JSONUtil.fromJSON(hmMessage, msg, "wear_onoff");
            Log.d(TAG, "handleInitSyncSetting() - wear_onoff : " + mGearWear);
            if (mGearWear == -1) {
                Log.d(TAG, "wear_onoff : -1 => treat as 0 (unknown)");
                mGearWear = 0;
            }
            if (settingsSetup != null) {
                settingsSetup.setGearWearOnOff(mGearWear);
            } else {
                Log.e(TAG, "settingsSetup is null!");
            }
            PrefUtils.updateGearWearOnOffPref(HMApplication.getAppContext(), "value", mGearWear);
            Utils.notifyGearWearOnOffChanged(HMApplication.getAppContext(), mGearWear);

            Log.d(TAG, "handleInitSyncSetting send broadcast() " + mGearWear);
        } catch (Exception e) {
            Log.e(TAG, "handleInitSyncSetting() - wear_onoff is not existed");

            Utils.notifyGearWearOnOffChanged(HMApplication.getAppContext(), 0);
        }

    }

    /**
     * Passes the package name to SetupManager.changeIdleClock, runs manageSetupInfo(6), then asks
     * HMSetupHandler to refresh the idle clock for this device. Exceptions from the SetupManager
     * calls propagate to the caller, and the handler message is not posted when one occurs.
     */
    private void changeIdleClockBySyncAll(String idleClockPackageName, String deviceID)
            throws ParserConfigurationException, SAXException, IOException,
            TransformerFactoryConfigurationError, TransformerException {
        Log.i(TAG, "changeIdleClockBySyncAll() - idleClockPackageName = " + idleClockPackageName);
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        setupMgr.changeIdleClock(idleClockPackageName);
        setupMgr.manageSetupInfo(6);

        Message msg = HMSetupHandler.getInstance()
                .obtainMessage(GlobalConst.JSON_MESSAGE_CHANGE_IDLE_CLOCK_FROM_WEARABLE);
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceID);
        msg.setData(bundle);
        HMSetupHandler.getInstance().sendMessage(msg);
    }

    private void changeIdleFontBySyncAll(String idleFontFamilyname, String deviceID)
            throws ParserConfigurationException, SAXException, IOException,
            TransformerFactoryConfigurationError, TransformerException {
        Log.d(TAG, "changeIdleFontBySyncAll() idleFontFamilyname = " + idleFontFamilyname);
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        setupMgr.changeIdleFont(idleFontFamilyname);
        setupMgr.manageSetupInfo(8);

        Message msg = HMSetupHandler.getInstance()
                .obtainMessage(4000);
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceID);
        msg.setData(bundle);
        HMSetupHandler.getInstance().sendMessage(msg);
    }



    /**
     * Turns notifications on for any positive value and off otherwise, including a missing value
     * (-99). It notifies listeners through Utils.notifySettingChanged only when the update
     * succeeds. MGR_NOTI_ONOFF_RES is sent in every case, even after a failure.
     */
    private void handleNotiOnOffSetting(String msg, String deviceID) {
        Log.i(TAG, "handleNotiOnOffSetting()");
        JSONUtil.HMMessage hmMessage = JSONUtil.HMMessage.MGR_NOTI_ONOFF_REQ;

        Object response = null;
        response = JSONUtil.fromJSON(hmMessage, msg, "value");
        int value = (response != null) ? (Integer) response : VALUE_NULL;

        try {
            NotificationSettings notificationSettings = ManagerUtils.getNotificationManager(
                    deviceID).getNotificationSettings();
            notificationSettings.setOn(value > 0);

            ManagerUtils.getNotificationManager(deviceID).setNotificationSettings(
                    notificationSettings);
            Utils.notifySettingChanged(HMApplication.getAppContext());
        } catch (Exception e) {

            e.printStackTrace();
        }

        JSONObject obj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_NOTI_ONOFF_RES, deviceID);
        JSONSender.getInstance().sendNotSecureMessage(obj.toString());

    }

    /**
     * Applies the wearable's smart relay result on the phone: SetupManager, SettingsSetup, the UI
     * through HMSetupHandler, and the wmanager_smart_relay system setting, which can also switch
     * on the motion master settings.
     */
    private void HandleSmartRelayMessage(String message, String deviceID) {
        Log.d(TAG,"HandleSmartRelayMessage entered.");
        Object value = JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_SMARTRELAY_RES, message, "reason");
        int returnCode = (value != null) ? (Integer) value : VALUE_NULL;
        String forSave = null;

        // Only reason 1 counts as enabled. Any other code, or a missing one (-99), is saved as
        // "false".
        if( returnCode == 1) {
            forSave = "true";
        } else {
            forSave = "false";
        }

        Log.d(TAG,"forSave = "+forSave+" returnCode = "+ returnCode);
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        setupMgr.saveSetting("smartrelay", forSave);
        SettingsSetup settingsSetup = setupMgr.getSettingsSetup();
        if (settingsSetup != null) {
            settingsSetup.setSmart(Boolean.valueOf(forSave));
        }
        else
        {
            Log.e(TAG,"settingsSetup is null!");
        }

        Bundle bundle = new Bundle();
        bundle.putInt("smartrelayvalue", returnCode);

        Log.d(TAG," returnCode = "+ returnCode);

        // obtainMessage on HMSetupHandler sets it as the target, so sendToTarget delivers to the
        // same handler that sendMessage would.
        Message msg = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_CHANGE_SETTING_SMART_RELAY_FROM_WEARABLE);
        bundle.putString("deviceId", deviceID);
        msg.setData(bundle);
        msg.sendToTarget();


        // Enabling smart relay while the motion master setting is not 1 turns motion on first.
        // Absent counts as not 1, because getMotionValue returns -1 then. In every other case only
        // wmanager_smart_relay is written to match the code.
        if (getMotionValue() != 1 && returnCode == 1)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                com.samsung.android.hostmanager.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(),
                        SystemSettingsFactory.get().MASTER_MOTION(), 1);
            } else {
                android.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(),
                        SystemSettingsFactory.get().MASTER_MOTION(), 1);
            }

            // MOTION_ENGINE, the motion-settings broadcast and wmanager_smart_relay=1 run in one
            // try. A failure part way through writes wmanager_smart_relay=0, while MASTER_MOTION
            // stays at the 1 written above.
            try
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    com.samsung.android.hostmanager.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(),
                            SystemSettingsFactory.get().MOTION_ENGINE(), 1);
                } else {
                    android.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(),
                            SystemSettingsFactory.get().MOTION_ENGINE(), 1);
                }

                Intent intent = new Intent("com.sec.motions.MOTIONS_SETTINGS_CHANGED");
                intent.putExtra("isEnable", true);
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    com.samsung.android.hostmanager.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(),
                            "wmanager_smart_relay", 1);
                } else {
                    android.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(),
                            "wmanager_smart_relay", 1);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e(TAG, "onCheckedChanged :: err - "+e);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    com.samsung.android.hostmanager.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(),
                            "wmanager_smart_relay", 0);
                } else {
                    android.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(),
                            "wmanager_smart_relay", 0);
                }
            }
        }
        else
        {
            // Reached when motion is already on or the relay is off. The relay setting simply
            // mirrors returnCode, for example 1 gives 1 and 0 or -99 gives 0.
            if( returnCode == 1)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    com.samsung.android.hostmanager.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(),
                            "wmanager_smart_relay", 1);
                } else {
                    android.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(),
                            "wmanager_smart_relay", 1);
                }
            }
            else
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    com.samsung.android.hostmanager.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(),
                            "wmanager_smart_relay", 0);
                } else {
                    android.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(),
                            "wmanager_smart_relay", 0);
                }
            }
        }
    }
    /**
     * Applies the notification indicator flag from the wearable, forwards it to HMSetupHandler as
     * 1 or 0, and always answers MGR_NOTI_INDICATION_RES with "success", even when saving the
     * settings failed.
     */
    private void HandleIndicatorResMessage(String message, String deviceID) {
        android.util.Log.d(TAG, "HandleIndicatorResMessage [" + message + "]");

        JSONUtil.HMMessage hmMessage = JSONUtil.HMMessage.MGR_NOTI_INDICATION_REQ;
        // state must be a boolean. A null result would throw on unboxing here, outside the try,
        // before any settings or response are touched.
        Boolean value = (Boolean) JSONUtil.fromJSON(hmMessage, message, "state");
        int val = value ? 1 : 0;
        android.util.Log.d(TAG, "HandleIndicatorResMessage, result [" + (val != 0) + "]");
        try {
            NotificationSettings notificationSettings = ManagerUtils.getNotificationManager(
                    deviceID).getNotificationSettings();
            if (notificationSettings != null) {
                notificationSettings.setIndicationOnoff(val != 0);
                ManagerUtils.getNotificationManager(deviceID).setNotificationSettings(
                        notificationSettings);
            }

        } catch (Exception e) {
            android.util.Log.e(TAG, "Exception while setNotificationSettings");
            e.printStackTrace();
        }

        // update Notify Indicator
        Bundle bundle = new Bundle();
        bundle.putInt("state", val);

        Message msg = HMSetupHandler.getInstance().obtainMessage(
                GlobalConst.JSON_MESSAGE_CHANGE_SETTING_NOTI_INDICATOR_FROM_WEARABLE);
        bundle.putString("deviceId", deviceID);
        msg.setData(bundle);
        msg.sendToTarget();

        JSONUtil.HMMessage hmRes = JSONUtil.HMMessage.MGR_NOTI_INDICATION_RES;
        JSONObject resMsg = null;
        resMsg = JSONUtil.toJSON(hmRes, deviceID, "success");
        JSONSender.getInstance().sendNotSecureMessage(resMsg.toString());

    }

    /**
     * Reads the motion master setting from the app's provider Settings on M and later, and from
     * the platform Settings below. If the setting does not exist, it returns -1 rather than
     * throwing.
     */
    private int getMotionValue()
    {
        int value = -1;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                value = com.samsung.android.hostmanager.provider.Settings.System.getInt(HMApplication.getAppContext().getContentResolver(),
                        SystemSettingsFactory.get().MASTER_MOTION());
            } else {
                value = android.provider.Settings.System.getInt(HMApplication.getAppContext().getContentResolver(),
                        SystemSettingsFactory.get().MASTER_MOTION());
            }
        }
        catch(Settings.SettingNotFoundException e)
        {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Maps the wearable's wakeup result to the stored wakeup mode and the per-device
     * WHEN_SCREEN_ON preference. It then forwards the raw code to HMSetupHandler.
     */
    private void HandleWakeupMessage(String message, String deviceID) {
        Log.d(TAG,"HandleWakeupMessage entered.");
        Object value = JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WAKEUPBYGESTURE_RES, message, "reason");
        int returnCode = (value != null) ? (Integer) value : VALUE_NULL;
        String forSave = null;

        // Code 1 saves "on" and WHEN_SCREEN_ON "0". Code 2 saves "on1" and WHEN_SCREEN_ON "1". Any
        // other code saves "off" and leaves WHEN_SCREEN_ON unchanged.
        if( returnCode == 1) {
            forSave = "on";
            PrefUtils.updatePreference(HMApplication.getAppContext(), deviceID, "WHEN_SCREEN_ON", String.valueOf(0));
        } else if( returnCode == 2) {
            forSave = "on1";
            PrefUtils.updatePreference(HMApplication.getAppContext(), deviceID, "WHEN_SCREEN_ON", String.valueOf(1));
        }else {
            forSave = "off";
        }

        Log.d(TAG,"forSave = "+forSave+" returnCode = "+ returnCode);
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        setupMgr.saveSetting("wakeupbygesture", forSave);
        SettingsSetup settingsSetup = setupMgr.getSettingsSetup();
        if (settingsSetup != null) {
            settingsSetup.setWakeup(forSave);
        }
        else
        {
            Log.e(TAG,"settingsSetup is null!");
        }
        Bundle bundle = new Bundle();
        bundle.putInt("wakeupvalue", returnCode);

        Message msg = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_CHANGE_SETTING_GESTURE_FROM_WEARABLE);
        bundle.putString("deviceId", deviceID);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Records the app chosen on the wearable for a power key double press. The raw value goes into
     * the double_click_app setting, the class part goes into the per-device settings_result.xml,
     * and a display name goes to HMSetupHandler.
     */
    public void HandleDoublePressingRes(String message, String deviceID) {
        Log.d(TAG,"HandleDoublePressingRes entered.");
        Object value = JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_SETTINGS_POWERKEYDOUBLEPRESSING_RES, message, "data");
        // A missing data field becomes the empty string, so the equalsIgnoreCase and substring
        // calls below never see null.
        String mReceived = (value != null) ? (String) value : "";
        String forSave = null;

        // The unmodified value from the wearable is stored here; only the XML file gets the
        // shortened form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            com.samsung.android.hostmanager.provider.Settings.System.putString(HMApplication.getAppContext().getContentResolver(), "double_click_app", mReceived);
        } else {
            android.provider.Settings.System.putString(HMApplication.getAppContext().getContentResolver(), "double_click_app", mReceived);
        }

        // Except for "none" and "lastworkout", the part after the first separator is kept. For
        // example "pkg/pkg.Main" becomes "pkg.Main" if File.separator is "/". A value without a
        // separator gives indexOf -1, so substring(0) keeps it whole.
        if (mReceived.equalsIgnoreCase("none")) {
            forSave = "none";
        } else if (mReceived.equalsIgnoreCase("lastworkout")){
            forSave = "lastworkout";
        } else {
            forSave = mReceived.substring(
                    mReceived.indexOf(File.separator) + 1);
        }

        Log.d(TAG,"mReceived = "+mReceived+", forSave = " + forSave);
        BufferedInputStream bis = null;
        String className = null;
        try {
            File wapp_integrated_result_file = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(),
                    "settings_result.xml", deviceID));
            // The XML rewrite happens only if the settings_result file already exists; otherwise
            // only the system setting and the UI update below take effect.
            if (wapp_integrated_result_file.exists()) {

                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = null;

                dBuilder = dbFactory.newDocumentBuilder();

                bis = new BufferedInputStream(new FileInputStream(wapp_integrated_result_file));

                Document doc = dBuilder.parse(bis, null);
                // Only the first powerkeydoublepressing element is rewritten, and the whole
                // document is written back over the same file with UTF-8 and indentation.
                Element item = (Element) doc.getElementsByTagName("powerkeydoublepressing").item(0);
                item.setTextContent(forSave);

                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperty("encoding", "utf-8");
                transformer.setOutputProperty("indent", "yes");
                DOMSource finalSource = new DOMSource(doc);
                File result_file = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(),
                        "settings_result.xml", deviceID));
                FileOutputStream fos = null;
                StreamResult resultStream = null;
                try {
                    fos = new FileOutputStream(result_file);
                    resultStream = new StreamResult(fos);
                    transformer.transform(finalSource, resultStream);
                } finally {
                    if (resultStream != null)
                        resultStream.getOutputStream().close();
                    if (fos != null)
                        fos.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // manageSetupInfo(4) runs before the display-name lookup. The same call follows initial
        // sync when SettingsSetup is created.
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        setupMgr.manageSetupInfo(4);
        try {
            // The UI gets a localized "none" or "last app" string for the two fixed values.
            // Otherwise it gets the wapp list name for the class, or the default double-press
            // class name if the list has none. An IOException leaves AppName null.
            if (mReceived.equalsIgnoreCase("none")) {
                className = HMApplication.getAppContext().getString(R.string.common_none);
            } else if (mReceived.equalsIgnoreCase("lastworkout")){
                className = HMApplication.getAppContext().getString(R.string.common_last_app);
            } else {
                className = setupMgr.getWappListDisplayName(forSave);
                if (className == null)
                    className = StatusUtils.getDefaultPDPressingClassName(HMApplication.getAppContext());
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putString("AppName", className);

        Message msg = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_CHANGE_SETTING_PDPRESSING_FROM_WEARABLE);
        bundle.putString("deviceId", deviceID);
        msg.setData(bundle);
        msg.sendToTarget();
    }


    /**
     * Asks the companion plugin to open its text-to-speech settings for this device through a
     * broadcast, and reports "success" right away without waiting for the screen to open.
     */
    private void handleHostTTSSettingsReq(String message, String deviceID) {

        Log.d(TAG, "handleHostTTSSettingsReq Request!!");
        Bundle b = new Bundle();
        b.putString("deviceid", deviceID);
        Intent intent = new Intent("com.samsung.android.gearfit2plugin.ACTION_LAUNCH_TTS");
        intent.putExtras(b);
        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
        sendJsonResponseShowTTSSettings(deviceID, "success");

    }

    /**
     * Opens a phone-side settings screen named by the wearable's keyword, using the same launch
     * broadcast with a different dest extra per keyword.
     */
    private void handleHostShowOnReq(String message, String deviceID) {
        Log.d(TAG, "handleHostShowOnReq Request!!");
        String search_keyword = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_SHOW_ON_DEVICE_REQ, message,
                "data");
        String search_filter = "";

        // Repeat guard. A request less than 500 ms after the previous one gets a "success" reply
        // without a broadcast, and the timer restarts. For example, requests at 1000, 1300 and
        // 1700 ms open only the first screen, because each gap is under 500 ms from the last
        // request.
        if ((System.currentTimeMillis() - nExeTime) < 500) {
            Log.d(TAG, "handleHostShowOnReq blocked doulbe execution:" + search_keyword);
            Log.d(TAG, "System.currentTimeMillis() - nExeTime = " + (System.currentTimeMillis() - nExeTime));
            nExeTime = System.currentTimeMillis();
            // search_filter is always empty, so every response reports size 0.
            sendJsonResponseShowOnDevice(deviceID, search_keyword, "success", search_filter.length());
            return;
        } else {
            nExeTime = System.currentTimeMillis();
        }
        // Keywords are compared with the literal on the left, so a null keyword matches nothing. A
        // keyword that matches none of the four cases gets no response at all.
        if ("tts_setting".equals(search_keyword)) {
            Log.d(TAG, "handleHostTTSSettingsReq Request!!");
            Bundle b = new Bundle();
            b.putString("deviceid", deviceID);
            Intent intent = new Intent("com.samsung.android.gearfit2plugin.ACTION_LAUNCH_TTS");
            intent.putExtras(b);
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
            sendJsonResponseShowOnDevice(deviceID, search_keyword, "success", search_filter.length());

        }
        // This and the following branches differ from the text-to-speech one only by the dest
        // extra, which tells the receiver which screen to open.
        if ("texttemplate_setting".equals(search_keyword)) {
            Log.d(TAG, "handleHostSettingsReq text template Request!!");
            Bundle b = new Bundle();
            b.putString("deviceid", deviceID);
            b.putString("dest", "texttempate");
            Intent intent = new Intent("com.samsung.android.gearfit2plugin.ACTION_LAUNCH_TTS");
            intent.putExtras(b);
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
            sendJsonResponseShowOnDevice(deviceID, search_keyword, "success", search_filter.length());

        }
        if ("callrejection_setting".equals(search_keyword)) {
            Log.d(TAG, "handleHostSettingsReq  call rejection Request!!");
            Bundle b = new Bundle();
            b.putString("deviceid", deviceID);
            b.putString("dest", "callrejection");
            Intent intent = new Intent("com.samsung.android.gearfit2plugin.ACTION_LAUNCH_TTS");
            intent.putExtras(b);
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
            sendJsonResponseShowOnDevice(deviceID, search_keyword, "success", search_filter.length());

        }
        if ("updategm_setting".equals(search_keyword)) {
            Log.d(TAG, "handleHostSettingsReq update gear manager Request!!");
            Bundle b = new Bundle();
            b.putString("deviceid", deviceID);
            b.putString("dest", "updategm");
            Intent intent = new Intent("com.samsung.android.gearfit2plugin.ACTION_LAUNCH_TTS");
            intent.putExtras(b);
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
            sendJsonResponseShowOnDevice(deviceID, search_keyword, "success", search_filter.length());
        }
    }

    private void sendJsonResponseShowTTSSettings(String deviceID, String result) {
        JSONObject value = JSONUtil.toJSON(
                JSONUtil.HMMessage.MGR_TTS_SETTING_SHOW_ON_DEVICE_RES,
                deviceID, result);
        // Send a message
        JSONSender.getInstance().sendNotSecureMessage(value.toString());

    }

    /**
     * Sends the keyword, result and size back so the wearable can match the reply to its request.
     */
    private void sendJsonResponseShowOnDevice(String deviceID, String keyword, String result, int size) {

        JSONObject value = JSONUtil.toJSON(
                JSONUtil.HMMessage.MGR_SHOW_ON_DEVICE_RES,
                deviceID, keyword, result, size);
        // Send a message
        JSONSender.getInstance().sendNotSecureMessage(value.toString());

    }


    /**
     * Returns a time suffix with a leading space, for example " (14:03:22)" for a time of
     * 14:03:22. With localeBased false, Locale.US fixes the digits regardless of the phone's
     * language.
     */
    private String getCurrentTime(long millis, boolean localeBased) {
        SimpleDateFormat sf = localeBased ? new SimpleDateFormat(" (HH:mm:ss)")
                : new SimpleDateFormat(" (HH:mm:ss)",
                Locale.US);
        return sf.format(millis);
    }

    /**
     * Returns true only when the ro.csc.sales_code system property equals one of the six codes
     * listed. A missing property never matches.
     */
    public static boolean isJapanModel() {
        String cell = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");
        android.util.Log.d(TAG, "Sales code = " + cell);
        // ro.csc.sales_code
        if ("DCM".equals(cell) || "KDI".equals(cell) || "XJP".equals(cell) || "SBM".equals(cell)
                || "PNG".equals(cell) || "VFJ".equals(cell)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the map link added to the SOS text. When CommonUtils.getMCC returns "460", one map
     * service format is used; otherwise another. Both print six decimals, so latitude 12.5 and
     * longitude -3.25 appear as "12.500000,-3.250000".
     */
    private String getURL(Location loc) {
        String url = "";

        if (CommonUtils.getMCC(HMApplication.getAppContext()).equals("460")) {
            url = String.format("http://mo.amap.com/?q=%.6f,%.6f&name=Emergency_declared&dev=1",
                    loc.getLatitude(), loc.getLongitude());
        } else {
            url = String.format(Locale.ENGLISH, "http://maps.google.com/maps?f=q&q=(%.6f,%.6f)",
                    loc.getLatitude(), loc.getLongitude());
        }
        Log.d(TAG, "sendingEmergencyMessage  getURL - " + url);
        return url;
    }

    /**
     * Starts a location request and sends the SOS texts 25 seconds later on the main thread. This
     * gives locationResult time to set mlocation. The recipients come from sContactNumber as it
     * stands when the runnable runs.
     */
    private void sendingEmergencyMessage() {
        locationHelper.getLocation(HMApplication.getAppContext(), locationResult);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long millis = System.currentTimeMillis();
                String mTime = getCurrentTime(millis, false);

                String SENT = "SMS_SENT";
                String DELIVERED = "SMS_DELIVERED";

                // Both PendingIntents use request code 0 and fixed actions.
                // PendingIntent.getBroadcast therefore returns the same pair on every call, and
                // every message of a run shares them.
                PendingIntent sentPI = PendingIntent.getBroadcast(HMApplication.getAppContext(), 0,
                        new Intent(SENT), PendingIntent.FLAG_IMMUTABLE);

                PendingIntent deliveredPI = PendingIntent.getBroadcast(HMApplication.getAppContext(),
                        0, new Intent(DELIVERED), PendingIntent.FLAG_IMMUTABLE);

                // Each receiver is registered only on its first use. Later emergency runs reuse
                // it, and onDestroy removes it.
                if (mSmsSentReceiver == null) {
                mSmsSentReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        switch (getResultCode()) {
                            case Activity.RESULT_OK:
                                Log.d(TAG, "SMS sent");
                                break;
                            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                                Log.d(TAG, "Generic failure");
                                break;
                            case SmsManager.RESULT_ERROR_NO_SERVICE:
                                Log.d(TAG, "No service");
                                break;
                            case SmsManager.RESULT_ERROR_NULL_PDU:
                                Log.d(TAG, "Null PD");
                                break;
                            case SmsManager.RESULT_ERROR_RADIO_OFF:
                                Log.d(TAG, "Radio off\"");
                                break;
                        }
                    }
                };
                HMApplication.getAppContext().registerReceiver(mSmsSentReceiver, new IntentFilter(SENT));
                }

                if (mSmsDeliveredReceiver == null) {
                mSmsDeliveredReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        switch (getResultCode()) {
                            case Activity.RESULT_OK:
                                Log.d(TAG, "SMS delivered");
                                break;
                            case Activity.RESULT_CANCELED:
                                Log.d(TAG, "SMS not delivered");
                                break;
                        }
                    }
                };
                HMApplication.getAppContext().registerReceiver(mSmsDeliveredReceiver, new IntentFilter(DELIVERED));
                }

                SmsManager sm = SmsManager.getDefault();
                Log.d(TAG, "sendingEmergencyMessage in handler");

                // Without a location fix, every contact gets the localized "unable to find
                // location" text; with one, every contact gets the map link. Both texts start with
                // "SOS!" and end with the time suffix.
                if (mlocation == null) {
                    for (int i = 0; i < sContactNumber.size(); i++) {
                        sm.sendTextMessage(
                                "" + sContactNumber.get(i),
                                null,
                                "SOS!\n" + HMApplication.getAppContext().getString(
                                        R.string.unable_to_find_location) + mTime,
                                sentPI, deliveredPI);
                        Log.d(TAG, "sendingEmergencyMessage  without location!!");
                    }

                } else {
                    for (int i = 0; i < sContactNumber.size(); i++) {
                        sm.sendTextMessage("" + sContactNumber.get(i), null,
                                "SOS!\n" + getURL(mlocation) + mTime, sentPI, deliveredPI);
                        Log.d(TAG, "sendingEmergencyMessage  with location!!");
                    }

                }
            }

        }, 25000);

    }

    private Location getMyLocation() {
        Location myLocation = null;
        int retryCount = 0;
        while (true) {
            if (mGPSLocation != null) {
                Log.d("", "GPS location is used : " + retryCount);
                myLocation = mGPSLocation;
            } else if (mNetworkLocation != null) {
                Log.d("", "Network location is used : " + retryCount);
                myLocation = mNetworkLocation;
            }

            if (myLocation == null) {
                if (retryCount >= 60) {
                    Log.d("", "getMyLocation retry timeout");
                    break;
                }
                retryCount++;
                Log.d("", "getMyLocation retry [" + retryCount + "]");
            } else
                break;
        }

        if (myLocation != null) {
            Log.d("I got my location", "");
        } else {
            Log.d("I couldn't get my location", "");
        }
        return myLocation;
    }

    LocationListener mGPSLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location loc) {
            if (loc != null) {
                if (mGPSLocation == null)
                    Log.d("onLocationChanged GPS", "");
                mGPSLocation = loc;
            } else {
                Log.d("onLocationChanged GPS [Location is null]", "");
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    };

    LocationListener mNetworkLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location loc) {
            if (loc != null) {
                mNetworkLocation = loc;
            } else {
                Log.d("onLocationChanged Network [Location is null]", "");
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d("onProviderDisabled Network", "");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d("", "onProviderEnabled Network");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d("onStatusChanged Network", "");
        }

    };

    private void startLocationListener() {
        if (!mIsActiveLocationListener) {
            try {
                Log.d("",
                        "mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) = "
                                + mLocationManager
                                .isProviderEnabled(LocationManager.GPS_PROVIDER));
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                        mGPSLocationListener);

            } catch (Exception e) {
                Log.d("", "locationProvider request e : " + e);
            }

            try {

                Log.d("",
                        "mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) = "
                                + mLocationManager
                                .isProviderEnabled(LocationManager.NETWORK_PROVIDER));
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
                        mNetworkLocationListener);
            } catch (Exception e) {
                Log.d("", "locationProvider request e : " + e);
            }
            mIsActiveLocationListener = true;
        }
    }

    private synchronized void stopLocationListener() {
        if (mIsActiveLocationListener) {
            mLocationManager.removeUpdates(mGPSLocationListener);
            mLocationManager.removeUpdates(mNetworkLocationListener);
            mIsActiveLocationListener = false;
        }
    }

    /**
     * Rebuilds sContactNumber from the IDs stored as keys in the EMERGENCY_CONTACT_ID_SEETINGS
     * preferences. Each ID is resolved through getUpdatedDataFromContact, and num is added only
     * when the lookup reports a match.
     */
    public void Query() {

        Log.d(TAG, "query()");
        sContactNumber.clear();
        String ContactIDstring;
        SharedPreferences prefs = HMApplication.getAppContext().getSharedPreferences("EMERGENCY_CONTACT_ID_SEETINGS",
                Context.MODE_PRIVATE);
        Map<String, ?> keys = prefs.getAll();

        if (keys != null) {
            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                Log.d(TAG, "Shared preference data: " + entry.getKey() + ": " + entry.getValue().toString());
                ContactIDstring = entry.getKey();
                if (getUpdatedDataFromContact(ContactIDstring)) {
                    sContactNumber.add(num);
                }
            }
        }
    }

    /**
     * Looks up a phone-number row of the contacts Data table by its _ID and sets the static name
     * and num from it. When several rows match, the last one wins. The incoming dbExist is
     * returned unchanged unless at least one row is read, and the cursor is closed when the query
     * returns one.
     */
    public static boolean updateQueryCursor(boolean dbExist, String idstring) {
        ContentResolver cr = HMApplication.getAppContext().getContentResolver();
        Cursor cursor =
                cr.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data._ID
                        + " = ? AND " + ContactsContract.Data.MIMETYPE + "=?", new String[]{
                        idstring, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
        if (cursor != null) {
            Log.d(TAG, "RAW_CONTACT_ID - getCount() " + cursor.getCount());
            while (cursor.moveToNext()) {
                Log.d(TAG, "cursor.moveToNext()");
                dbExist = true;
                name = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                num = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                Log.d(TAG, "index : " + name + "/" + num);
            }
            cursor.close();
        }
        return dbExist;
    }

    /**
     * On M and later, returns false without querying unless READ_CONTACTS is already granted. On
     * older versions it always queries. An IllegalArgumentException from the query is printed and
     * yields false.
     */
    public static boolean getUpdatedDataFromContact(String ContactIDstring) {
        boolean dbExist = false;
        Log.d(TAG, "id " + ContactIDstring);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.d(TAG, " It's a >= M os device ");
                if (ContextCompat.checkSelfPermission(HMApplication.getAppContext(),
                        Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, " Permission already granted ");
                    dbExist = updateQueryCursor(dbExist, ContactIDstring);
                }
            } else {
                Log.d(TAG, " It's a Lollipop device ");
                dbExist = updateQueryCursor(dbExist, ContactIDstring);
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "contact does not exist");
        return dbExist;
    }

    /**
     * Refreshes the emergency numbers first, so the SMS path texts the current contacts. Texts are
     * sent from the phone only when the wearable does not report the support.safety.solis feature.
     */
    private void HandleSafetyMessage(String message, String deviceID) {
        Query();
        if (!StatusUtils.isSupportFeatureWearable(deviceID,
                "support.safety.solis")) {
            Log.d(TAG,
                    "StatusUtils.isSupportFeatureWearable(deviceId, GlobalConst.DEVICE_FEATURE_WEARABLE_SAFETY_SOLIS) :: false");
            sendingEmergencyMessage();
            locationHelper.stopGettingLocationUpdates();
        } else {
            Log.d(TAG,
                    "StatusUtils.isSupportFeatureWearable(deviceId, GlobalConst.DEVICE_FEATURE_WEARABLE_SAFETY_SOLIS) :: true");
        }
    }

    private void makeSafetyCall(String safeNumList) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + safeNumList));
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            intent.setPackage("com.android.phone");
        else
            intent.setPackage("com.android.server.telecom");

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("origin", "us_cdma_call_fowarding_setting");
        intent.putExtra("extra_by_pass", true);

        try {
            HMApplication.getAppContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "can not find activity, intent[" + intent + "]");
        }
    }

    private String GetEmergencyAudioContentUriByFileUri(String SrcFileUri) {
        Log.d(TAG, "GetEmergencyAudioContentUriByFileUri()  fileName = " + SrcFileUri);
        String UriString = null;
        String filepath = "/storage/emulated/0/Emergency" + "/" + SrcFileUri;
        ContentResolver cResolver = HMApplication.getAppContext().getContentResolver();
        String strId = null;
        String strMimeType = null;
        int id = -1;

        Log.d(TAG, "GetEmergencyAudioContentUriByFileUri()  filePath = " + filepath);

        if (filepath != null) {
            File target = new File(filepath);
            Log.d(TAG, "GetEmergencyAudioContentUriByFileUri()  target = " + target
                    + ", target.exists() = " + target.exists() + ", target.isFile() = "
                    + target.isFile());

            Log.d(TAG, "GetEmergencyAudioContentUriByFileUri()  target = " + target
                    + ", target.exists() = " + target.exists() + ", target.isFile() = "
                    + target.isFile());

            if (target.exists() == true && target.isFile() == true) {
                String selection = MediaStore.Audio.Media.DATA + " = ?";
                String[] path = {};
                path = new String[]{filepath};
                Cursor cursor = null;

                String[] projection = {MediaStore.Audio.AudioColumns._ID,
                        MediaStore.Audio.Media.MIME_TYPE};
                Log.d(TAG, "GetEmergencyAudioContentUriByFileUri()  before query");
                cursor = cResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                        selection, path, null);
                Log.d(TAG, "GetEmergencyAudioContentUriByFileUri()  after query. cursor = " + cursor);
                if (null != cursor) {
                    Log.d(TAG, "GetEmergencyAudioContentUriByFileUri()  after query. cursor.getCount() = " + cursor.getCount());
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        id = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.Audio.Media._ID));

                        Log.d(TAG, "GetEmergencyAudioContentUriByFileUri()  id = " + id);
                        if (id != -1) {
                            strId = String.valueOf(id);
                            strMimeType = cursor.getString(cursor
                                    .getColumnIndex(MediaStore.Audio.AudioColumns.MIME_TYPE));

                            Log.d(TAG, "GetEmergencyAudioContentUriByFileUri()  strId = " + strId + ", strMimeType = " + strMimeType);
                        }

                    }
                    cursor.close();
                    cursor = null;
                }
            }
        }

        if (null == strId) {
            Log.w(TAG, "getSaftyVoiceUriString() : this file is not updated to db");
            return UriString;
        }

        if (!"audio/amr".equals(strMimeType)) {
            Log.w(TAG, "getSaftyVoiceUriString() : this file is not valid mime type to send safty voice camera : ");
            return UriString;
        }
        UriString = "content://media" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.getPath() + "/" + strId;

        Log.d(TAG, "GetEmergencyAudioContentUriByFileUri()  UriString = " + UriString);
        return UriString;
    }

    /**
     * Replies whether the address named by the wearable is in the phone's bonded list, as the
     * string "true" or "false". The name field is only logged.
     */
    private void handleAutoPairingRequest(String message, String deviceID) {
        Log.d(TAG, "handleAutoPairingRequest()");
        JSONUtil.HMMessage hmMessage = JSONUtil.HMMessage.MGR_WEARABLE_AUTO_PAIRING_REQ;
        String address = (String) JSONUtil.fromJSON(hmMessage, message, "deviceAddress");
        String deviceName = (String) JSONUtil.fromJSON(hmMessage, message, "name");
        Log.d(TAG, "handleAutoPairingRequest()::address = " + address + ", name = " + deviceName);
        String result = (HMApplication.getWearableConnectionMgr().checkBondedList(address)) ? "true" : "false";
        sendAutoPairingResponse(result, deviceID);
    }

    /**
     * Sends the wearable a request carrying the given name and address.
     */
    public void sendAutoPairingRequest(String name, String address, String deviceID) {
        JSONObject value = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_AUTO_PAIRING_REQ, deviceID, name, address);
        JSONSender.getInstance().sendNotSecureMessage(value.toString());
        Log.d(TAG, "sendAutoPairingRequest start");
    }

    private void sendAutoPairingResponse(String result, String deviceID) {
        JSONObject value = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_AUTO_PAIRING_RES, deviceID, result);
        JSONSender.getInstance().sendNotSecureMessage(value.toString());
        Log.d(TAG, "sendAutoPairingResponse start");
    }

    /**
     * A "true" result announces a connected device through a broadcast. Otherwise, only when
     * checkNeckletConnected returns non-null, the needToShowAutoConnectionPopup preference is set
     * and a broadcast asks for the auto-connection popup. In every other case nothing happens.
     */
    private void handleAutoPairingResponse(String message, String deviceID) {
        Log.d(TAG, "handleAutoPairingResponse()");
        JSONUtil.HMMessage hmMessage = JSONUtil.HMMessage.MGR_WEARABLE_AUTO_PAIRING_RES;
        String state = (String) JSONUtil.fromJSON(hmMessage, message, "result");
        Log.d(TAG, "handleAutoPairingResponse()::bondedState = " + state);
        if ("true".equals(state)) {
            sendGearConnectedBroadcast();
        } else if (CommonUtils.checkNeckletConnected(HMApplication.getAppContext()) != null) {
            IUHostManager.getInstance().updatePreference(deviceID, "needToShowAutoConnectionPopup", "true");
            Intent intent = new Intent();
            intent.setAction("com.samsung.android.hostmanager.action.CIRCLE_AUTOCONNECTION_POPUP");
            Log.d(TAG, "sendCircleAutoConnectionPopupBR()::com.samsung.android.hostmanager.action.CIRCLE_AUTOCONNECTION_POPUP");
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
        }
    }

    private void sendCircleAutoConnectionRequest(String deviceName) {
        String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        JSONObject value = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_CIRCLE_AUTOCONNECTION_REQ, deviceID, deviceName);
        JSONSender.getInstance().sendNotSecureMessage(value.toString());
        Log.d(TAG, "sendCircleAutoConnectionRequest start");
    }


    private void sendGearConnectedBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.samsung.android.hostmanager.action.GEAR_DEVICE_CONNECTED");
        Log.d(TAG, "sendGearConnectedBroadcast()::com.samsung.android.hostmanager.action.GEAR_DEVICE_CONNECTED");
        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
    }

    /**
     * Stores the wearable's palm-over and swipe-capture values in preferences, where
     * sendJsonSettingPalmMotionReqMessage reads them back. It sends each value to HMSetupHandler
     * in its own message and then acknowledges. A missing value is stored as the empty string.
     */
    private void handlePalmMotionCallResponse(String message, String deviceID) {
        Log.d(TAG, "handlePalmMotionCallResponse()");
        JSONUtil.HMMessage hmMessage = JSONUtil.HMMessage.MGR_SETTING_PALM_MOTION_REQ;
        Object obj = JSONUtil.fromJSON(hmMessage, message, "palmOver");
        String mPalmOver = (obj != null) ? (String) obj : "";
        obj = JSONUtil.fromJSON(hmMessage, message, "swipeCapture");
        String mSwipeCapture = (obj != null) ? (String) obj : "";
        Log.d(TAG, "gw::handlePalmMotionCallResponse() Response from WMS : mPalmOver = " + mPalmOver + ", mSwipeCapture = " + mSwipeCapture);
        SharedPreferences.Editor editor = HMApplication.getAppContext()
                .getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE).edit();
        editor.putString("palm_over_pref", mPalmOver);
        editor.putString("palm_swipe_capture_pref", mSwipeCapture);
        editor.apply();

        Bundle bundle = new Bundle();
        bundle.putString("palmOver", mPalmOver);
        Message msg = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_PALM_OVER_FROM_WEARABLE);
        bundle.putString("deviceId", deviceID);
        msg.setData(bundle);
        msg.sendToTarget();

        Bundle bundle1 = new Bundle();
        bundle1.putString("palmSwipe", mSwipeCapture);
        Message msg1 = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_SWIPE_CAPTURE_FROM_WEARABLE);
        bundle1.putString("deviceId", deviceID);
        msg1.setData(bundle1);
        msg1.sendToTarget();

        Log.d(TAG, "gw::init saved motion value mPalmOver = " + mPalmOver + ", mSwipeCapture = " + mSwipeCapture);
        JSONObject value = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SETTING_PALM_MOTION_RES, deviceID);
        JSONSender.getInstance().sendNotSecureMessage(value.toString());
    }

    /**
     * Reacts to the wearable's UPS mode state: it broadcasts the matching UI state and saves the
     * state, posting a handler message only when the saved value changes.
     */
    private void handleUPSModeStatusRequest(String message, String deviceID) {
        Log.d(TAG, "handleUPSModeStatusRequest()");
        JSONUtil.HMMessage hmMessage = JSONUtil.HMMessage.MGR_NEWS_REQ;
        Object obj = JSONUtil.fromJSON(hmMessage, message, "status");
        int mUPSModeStatus = (obj != null) ? (Integer) obj : VALUE_NULL;
        // Only a status above 1 counts as UPS mode and is broadcast as GMState "-401". 0, 1 and a
        // missing status (-99) take the off branch with GMState "0".
        if (mUPSModeStatus > 1) {
            Intent intentGM = new Intent("com.samsung.android.gearfit2plugin.WebViewUIControl.getGMState");
            intentGM.putExtra("GMState", "-401");
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intentGM);

            Intent intent = new Intent("com.samsung.android.gearfit2plugin.wearable.upsmode");
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
            Log.d(TAG, "handleUPSModeStatusRequest broadcast upsmode;");
        } else {
            Intent intentGM = new Intent("com.samsung.android.gearfit2plugin.WebViewUIControl.getGMState");
            intentGM.putExtra("GMState", "0");
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intentGM);

            Intent intent = new Intent("com.samsung.android.gearfit2plugin.wearable.upsmode_off");
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
            Log.d(TAG, "handleUPSModeStatusRequest broadcast upsmode off");
        }
        // Save ups_status value to Preference manager
        SharedPreferences sharedPref = HMApplication.getAppContext().getSharedPreferences(
                GlobalConst.PREF_GEAR_WEAR_STATUS,
                Context.MODE_PRIVATE);

        // Same change check as in initial sync: the handler is notified only when the decimal
        // string differs from the stored one, so a repeated status posts nothing.
        if (!sharedPref.getString(GlobalConst.UPS_MODE_STATUS_PREF, "")
                .equalsIgnoreCase(String.valueOf(mUPSModeStatus)))
        {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(GlobalConst.UPS_MODE_STATUS_PREF, String.valueOf(mUPSModeStatus));
            editor.apply();
            Bundle bundle = new Bundle();
            bundle.putInt("state", mUPSModeStatus);
            Message msg1 = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_CHANGE_UPS_STATE_FROM_WEARABLE);
            msg1.setData(bundle);
            HMSetupHandler.getInstance().sendMessage(msg1);
        }
    }

    /**
     * Ignores the incoming message and always asks the wearable to turn UPS mode off.
     */
    public void handleUPSModeOffRequest(String message, String deviceID) {
        Log.d(TAG, "handleUPSModeOffRequest()");
        JSONObject value = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_UPS_MODE_REQ, deviceID, "off");
        JSONSender.getInstance().sendNotSecureMessage(value.toString());
    }

    /**
     * Resolves the stored emergency contact IDs to names and numbers and sends up to four to the
     * wearable. It also passes the same JSON to a fixed package through a broadcast. Unless
     * forceSend is true, nothing is sent when the JSON equals prevJson.
     */
    public void sendPrimaryContactsToGear(String deviceID, boolean forceSend) {
        Log.d(TAG, "sendPrimaryContactsToGear()");
        ArrayList<String> numbers = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        String[] contactsNumbers;
        String[] contactsNames;

        SharedPreferences prefs = HMApplication.getAppContext().getSharedPreferences("EMERGENCY_CONTACT_ID_SEETINGS",
                Context.MODE_PRIVATE);
        Map<String, ?> keys = prefs.getAll();
        if (keys == null) {
            Log.d(TAG, "keys==null");
        }

        if (keys != null) {
            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                Log.d(TAG, "Shared preference data: " + entry.getKey() + ": " + entry.getValue().toString());
                // Contacts that no longer resolve, or that lack a name or number, are skipped.
                // Skipped contacts don't count toward the limit of four.
                boolean exists = getUpdatedDataFromContact(entry.getKey());

                if (exists && num != null && name != null) {
                    numbers.add(num);
                    names.add(name);
                }
            }
        }
        int tempCount = numbers.size();
        // The list is capped at four in the order the preference map yields entries. For example,
        // six stored IDs of which five resolve give five candidates, and the first four are sent.
        int count = (tempCount > 4) ? 4 : tempCount;
        android.util.Log.d(TAG, "sending " + count + " contacts to gear ");
        contactsNumbers = new String[count];
        contactsNames = new String[count];
        // Both lists only ever receive non-null values, so each of the count slots in the arrays
        // is filled.
        for (int i = 0; i < count; i++) {
            if (numbers.get(i) != null && names.get(i) != null) {
                contactsNumbers[i] = numbers.get(i).toString();
                contactsNames[i] = names.get(i).toString();
            }
        }

        JSONObject value = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_NS_PRIMARY_CONTACTLIST_REQ, deviceID,
                JSONUtil.getJSONArray(contactsNumbers),
                JSONUtil.getJSONArray(contactsNames));

        if (value != null) {
            // An unforced send of the same JSON as last time returns here, before both the
            // wearable send and the broadcast.
            if (value.toString().equals(prevJson) && !forceSend)
                return;
            JSONSender.getInstance().sendNotSecureMessage(value.toString());

            Log.d(TAG, "dPrimarysenContactsNS;" + value.toString());

            Intent intentSos = new Intent("com.android.samsung.gearmanager.safety.sendto");
            intentSos.setPackage("kr.co.s1.safeservice.gear");
            intentSos.putExtra("contactlist", value.toString());
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intentSos);
            // Updated only after a real send, so a skipped send keeps the earlier cache.
            prevJson = value.toString();
        }

    }

    /**
     * Same contact collection and cap of four as sendPrimaryContactsToGear, but without the
     * prevJson check and without updating prevJson. It returns without sending unless both
     * READ_CONTACTS and WRITE_CONTACTS are granted.
     */
    public void sendPrimaryContactsWithoutCheck(String deviceID) {
        Log.d(TAG, "sendPrimaryContactsWithoutCheck()");
        ArrayList<String> numbers = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        String[] contactsNumbers;
        String[] contactsNames;

        int resReadContact = HMApplication.getAppContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS);
        int resWriteContact = HMApplication.getAppContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_CONTACTS);
        Log.d(TAG, "resREAD_CONTACTS: " + resReadContact + " resWRITE_CONTACTS: " + resWriteContact);
        if ((resReadContact != PackageManager.PERMISSION_GRANTED) || (resWriteContact != PackageManager.PERMISSION_GRANTED)) {
            return;
        }

        SharedPreferences prefs = HMApplication.getAppContext().getSharedPreferences("EMERGENCY_CONTACT_ID_SEETINGS",
                Context.MODE_PRIVATE);
        Map<String, ?> keys = prefs.getAll();
        if (keys == null) {
            Log.d(TAG, "keys==null");
        }

        if (keys != null) {
            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                Log.d(TAG, "Shared preference data: " + entry.getKey() + ": " + entry.getValue().toString());
                if (getUpdatedDataFromContact(entry.getKey())) {
                    if (num != null && name != null) {
                        numbers.add(num);
                        names.add(name);
                    }
                }
            }
        }
        int tempCount = numbers.size();
        int count = (tempCount > 4) ? 4 : tempCount;
        Log.d(TAG, "sending " + count + " contacts to gear ");
        contactsNumbers = new String[count];
        contactsNames = new String[count];
        for (int i = 0; i < count; i++) {
            if (numbers.get(i) != null && names.get(i) != null) {
                contactsNumbers[i] = numbers.get(i).toString();
                contactsNames[i] = names.get(i).toString();
            }
        }

        JSONObject value = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_NS_PRIMARY_CONTACTLIST_REQ, deviceID,
                JSONUtil.getJSONArray(contactsNumbers),
                JSONUtil.getJSONArray(contactsNames));

        if (value != null) {
            JSONSender.getInstance().sendNotSecureMessage(value.toString());

            Log.d(TAG, "dPrimarysenContactsNS;" + value.toString());

            Intent intentSos = new Intent("com.android.samsung.gearmanager.safety.sendto");
            intentSos.setPackage("kr.co.s1.safeservice.gear");
            intentSos.putExtra("contactlist", value.toString());
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intentSos);

        }

    }

    /**
     * Turns the display name picked on the phone back into the package/class form the wearable
     * expects. "none" and "lastworkout" pass through, and unknown names fall back to the default
     * double-press class. data must not be null, since equalsIgnoreCase is called on it.
     */
    public void sendPowerKeyDoublePressing(String deviceID, String data) {

        Log.i(TAG, "sendPowerKeyDoublePressing - data : " + data);

        String packageNameAndClassName = data;
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        try {
            if (data.equalsIgnoreCase("none")) {
                packageNameAndClassName = "none";
            }
            else if (data.equalsIgnoreCase("lastworkout")) {
                packageNameAndClassName = "lastworkout";
            } else {
                // An IOException from the wapp list lookup is printed, and the original data
                // string is then sent unchanged.
                packageNameAndClassName = setupMgr.getWappListPackageName(data);

                if (packageNameAndClassName == null) {
                    packageNameAndClassName = StatusUtils.getDefaultPDPressingClassName(HMApplication.getAppContext());
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        Log.d(TAG, "sendPowerKeyDoublePressing() packageNameAndClassName = " + packageNameAndClassName + "....Double_click_app");
        JSONObject resMsg = null;
        JSONUtil.HMMessage hmRes = JSONUtil.HMMessage.MGR_SETTINGS_POWERKEYDOUBLEPRESSING_REQ;
        resMsg = JSONUtil.toJSON(hmRes, deviceID, packageNameAndClassName);

        JSONSender.getInstance().sendNotSecureMessage(resMsg.toString());

    }

    /**
     * Sends the wakeup mode to the wearable and records WHEN_SCREEN_ON locally. "on" and "true"
     * are passed through as given with WHEN_SCREEN_ON "0". "on1" passes with "1". Anything else
     * sends "off" and leaves the preference alone. Always returns true.
     */
    public boolean updateWakeupByGesture(String deviceID, String status) {
        Log.i(TAG, "updateWakeupByGesture()");
        String wakeUpStatus = "off";

        if ("on".equalsIgnoreCase(status) || "true".equalsIgnoreCase(status)) {
            wakeUpStatus = status;
            PrefUtils.updatePreference(HMApplication.getAppContext(), deviceID,
                    "WHEN_SCREEN_ON", String.valueOf(0));
        } else if ("on1".equalsIgnoreCase(status)) {

            wakeUpStatus = status;
            PrefUtils.updatePreference(HMApplication.getAppContext(), deviceID,
                    "WHEN_SCREEN_ON", String.valueOf(1));
        }

        JSONObject resMsg = null;
        JSONUtil.HMMessage hmRes = JSONUtil.HMMessage.MGR_WAKEUPBYGESTURE_REQ;
        resMsg = JSONUtil.toJSON(hmRes, wakeUpStatus, deviceID);

        JSONSender.getInstance().sendNotSecureMessage(resMsg.toString());

        return true;
    }

    public void sendJsonSettingSmartReply(String deviceID, String smartreply) {

        JSONObject resMsg = null;
        JSONUtil.HMMessage hmRes = JSONUtil.HMMessage.MGR_SETTING_SMARTREPLY_REQ;
        resMsg = JSONUtil.toJSON(hmRes, deviceID, smartreply);
        JSONSender.getInstance().sendNotSecureMessage(resMsg.toString());
    }

    /**
     * Turns the phone's setting string into the wearable's network code: "2" becomes 0, "1"
     * becomes 1, and anything else, including null, becomes 2.
     */
    public void sendJsonMobileNetworkReqMessage(String value, String deviceID) {
        int network = 2;
        if ("2".equals(value)) {
            network = 0;
        } else if ("1".equals(value)) {
            network = 1;
        }

        JSONObject resMsg = null;
        JSONUtil.HMMessage hmRes = JSONUtil.HMMessage.MGR_SETTING_MOBILE_NETWORK_STATE_REQ;
        resMsg = JSONUtil.toJSON(hmRes, deviceID, network);
        JSONSender.getInstance().sendNotSecureMessage(resMsg.toString());
    }

    /**
     * Sends the palm-over and swipe-capture values last stored by handlePalmMotionCallResponse or
     * initial sync. Each defaults to "false" if never stored.
     */
    public void sendJsonSettingPalmMotionReqMessage(String smartreply, String deviceID) {

        SharedPreferences prefs = HMApplication.getAppContext().getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
        String mPalmOver = prefs.getString("palm_over_pref", "false");
        String mSwipeCapture = prefs.getString("palm_swipe_capture_pref", "false");

        Log.d(TAG, "PalmMotionReqMessage shrpref_onoff - palmOver : " + mPalmOver + "- swipeCaptureValue : " + mSwipeCapture);
        JSONObject resMsg = null;
        JSONUtil.HMMessage hmRes = JSONUtil.HMMessage.MGR_SETTING_PALM_MOTION_REQ;
        resMsg = JSONUtil.toJSON(hmRes, deviceID, mPalmOver, mSwipeCapture);
        JSONSender.getInstance().sendNotSecureMessage(resMsg.toString());
    }


    /**
     * Collects every safety option from system settings and preferences and sends them to the
     * wearable in one request. An identical unforced payload is skipped. After a real send it
     * forces a fresh primary-contact send.
     */
    public void jsonSendSafetyOnOff(String strsafety_voice, String deviceID, boolean forceSend) {

        String safety_str = null;
        String safety_cam_str = null;

        Boolean mHasCamera = StatusUtils.isSupportFeatureWearable(deviceID, "camera");

        int nSafetyOnOff = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            nSafetyOnOff = com.samsung.android.hostmanager.provider.Settings.System.getInt(HMApplication.getAppContext().getContentResolver(),
                    "safety_enable", 0);
        } else {
            nSafetyOnOff = android.provider.Settings.System.getInt(
                    HMApplication.getAppContext().getContentResolver(),
                    "safety_enable", 0);
        }

        // safety_str is "true" only when safety_enable is exactly 1. A missing setting reads as 0
        // and gives "false".
        if (nSafetyOnOff == 1) {
            safety_str = "true";
        } else {
            safety_str = "false";
        }
        // nSafetyOnOff is reused for the camera flag. A wearable without the camera feature always
        // gets "1". Otherwise it gets safety_cam_disable, for example "0" when the setting is
        // missing.
        if (!mHasCamera) {
            nSafetyOnOff = 1;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                nSafetyOnOff = com.samsung.android.hostmanager.provider.Settings.System.getInt(HMApplication.getAppContext()
                                .getContentResolver(),
                        "safety_cam_disable", 0);
            } else {
                nSafetyOnOff = android.provider.Settings.System.getInt(
                        HMApplication.getAppContext().getContentResolver(),
                        "safety_cam_disable", 0);
            }
        }

        safety_cam_str = Integer.toString(nSafetyOnOff);

        SharedPreferences prefs = HMApplication.getAppContext().getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
        String safety_location = prefs.getString("send_help_location_pref", "0");

        String safety_silent_call;
        // On M and later, missing silent-call settings read as "none". The platform getString used
        // below M returns null instead, and null is sent as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            safety_silent_call = com.samsung.android.hostmanager.provider.Settings.System.getString(HMApplication.getAppContext()
                    .getContentResolver(), "send_help_silent_call_pref", "none");
        } else {
            safety_silent_call = android.provider.Settings.System.getString(
                    HMApplication.getAppContext().getContentResolver(),
                    "send_help_silent_call_pref");
        }

        String safety_silent_call_number;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            safety_silent_call_number = com.samsung.android.hostmanager.provider.Settings.System.getString(HMApplication.getAppContext()
                    .getContentResolver(), "send_help_emergency_contact_number_pref", "none");
        } else {
            safety_silent_call_number = android.provider.Settings.System.getString(
                    HMApplication.getAppContext().getContentResolver(),
                    "send_help_emergency_contact_number_pref");
        }

        String safety_silent_call_appid = prefs.getString("send_help_emergency_partner_appid_pref", "");

        String safety_adt_mode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            safety_adt_mode = String.valueOf(com.samsung.android.hostmanager.provider.Settings.System.getInt(HMApplication.getAppContext()
                    .getContentResolver(), "send_help_adt_mode_pref", 0));
        } else {
            safety_adt_mode = String.valueOf(android.provider.Settings.System.getInt(
                    HMApplication.getAppContext().getContentResolver(),
                    "send_help_adt_mode_pref", 0));
        }

        String safety_auto_start;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            safety_auto_start = String.valueOf(com.samsung.android.hostmanager.provider.Settings.System.getInt(HMApplication.getAppContext()
                    .getContentResolver(), "send_help_delay_timer_pref", 0));
        } else {
            safety_auto_start = String.valueOf(android.provider.Settings.System.getInt(
                    HMApplication.getAppContext().getContentResolver(),
                    "send_help_delay_timer_pref", 0));
        }

        Log.d(TAG, "jsonSendSafetyOnOff safety_str : " + safety_str);
        Log.d(TAG, "jsonSendSafetyOnOff safety_cam_str : " + safety_cam_str);
        Log.d(TAG, "jsonSendSafetyOnOff nSafety_voice : " + strsafety_voice);
        Log.d(TAG, "jsonSendSafetyOnOff safety_location : " + safety_location);
        Log.d(TAG, "jsonSendSafetyOnOff safety_silentcall : " + safety_silent_call);
        // When the silent-call option equals the fixed value checked here, ignoring case, the
        // stored partner app id is replaced by a fixed package name.
        if (null != safety_silent_call) {
            if (safety_silent_call.equalsIgnoreCase("s1")) {
                safety_silent_call_appid = "kr.co.s1.safeservice.gear";
            }
        }
        Log.d(TAG, "jsonSendSafetyOnOff safety_silent_call_number : " + safety_silent_call_number);
        Log.d(TAG, "jsonSendSafetyOnOff safety_adt_mode : " + safety_adt_mode);
        Log.d(TAG, "jsonSendSafetyOnOff safety_silent_call_appid : " + safety_silent_call_appid);
        Log.d(TAG, "jsonSendSafetyOnOff safety_auto_start : " + safety_auto_start);

        JSONObject value = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SETTINGS_SAFETY_ONOFF_REQ, deviceID, safety_str,
                safety_cam_str, strsafety_voice,
                safety_location, safety_silent_call,
                safety_silent_call_number, safety_silent_call_appid, safety_auto_start);
        // The payload compared and cached is the whole JSON string, so a change in any single
        // option makes the next unforced send go through.
        if (value != null) {
            if (value.toString().equals(prevSendSafetyOnOffJson) && !forceSend)
                return;
            Log.d(TAG, "send MGR_SETTINGS_SAFETY_ONOFF_REQ msg");
            JSONSender.getInstance().sendNotSecureMessage(value.toString());
            prevSendSafetyOnOffJson = value.toString();
            // Clearing prevJson means the next unforced contact send will not match the cache. The
            // forced send just after it already sends anyway and stores the new contact JSON.
            prevJson = "";
            sendPrimaryContactsToGear(deviceID, true);

        }
    }

    /**
     * Only "true", ignoring case, becomes "on". Any other status, including null, sends "off".
     * Always returns true.
     */
    public boolean updateSmartRelay(String deviceID, String status) {
        Log.i(TAG, "updateSmartRelay()");
        String smartRelayStatus = "off";

        if ("true".equalsIgnoreCase(status)) {
            smartRelayStatus = "on";

        }

        JSONObject resMsg = null;
        JSONUtil.HMMessage hmRes = JSONUtil.HMMessage.MGR_SMARTRELAY_REQ;
        resMsg = JSONUtil.toJSON(hmRes, smartRelayStatus, deviceID);

        JSONSender.getInstance().sendNotSecureMessage(resMsg.toString());

        return true;
    }

    /**
     * Stores the wearable's FMD&FMG agreement as the per-device string "true" or "false", with a
     * missing value counting as false, and then acknowledges.
     */
    private void handleUserAgreementRequest(String message, String deviceID) {
        Log.d(TAG, "inside handleUserAgreementRequest()");
        JSONUtil.HMMessage hmMsg = JSONUtil.HMMessage.MGR_APP_USER_AGREEMENT_REQ;
        Object obj = JSONUtil.fromJSON(hmMsg, message, "FMD&FMG");
        boolean pp_agreement_fmgfmd = (obj != null) ? ((Boolean) obj).booleanValue() : false;
        PrefUtils.updatePreference(HMApplication.getAppContext(), deviceID, "pp_agreement_fmgfmd", pp_agreement_fmgfmd?"true":"false");
        JSONObject value = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APP_USER_AGREEMENT_RES, deviceID);
        JSONSender.getInstance().sendNotSecureMessage(value.toString());
    }

    /**
     * Replies with the current network type code from getInternetAvailability: 0 none, 1 mobile, 2
     * wifi, 3 other.
     */
    private void handleDataNetworkStateRequest(String message, String deviceID) {
        Log.d(TAG, "inside handleDataNetworkStateRequest()");
        JSONObject value = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_DATANETWORK_RES, deviceID,
                getInternetAvailability(HMApplication.getAppContext()));
        JSONSender.getInstance().sendNotSecureMessage(value.toString());
    }

    /**
     * data 1 starts connectivity monitoring and records whether the phone is on wifi right now, as
     * the baseline for change detection. Any other value, including a missing one, stops
     * monitoring. The reply is "true" with code 0 either way.
     */
    private void handleDataNetworkMonitorRequest(String message, String deviceID) {
        Log.d(TAG, "inside handleDataNetworkMonitorRequest()");
        JSONUtil.HMMessage hmMsg = JSONUtil.HMMessage.MGR_DATANETWORK_MONITOR_REQ;
        Object obj = JSONUtil.fromJSON(hmMsg, message, "data");
        int data = (obj != null) ? (Integer) obj : VALUE_NULL;
        if (data == 1) {
            isDataNetwork = getInternetAvailability(HMApplication.getAppContext()) == network_wifi ? true
                    : false;
            registerNetworkReceiver();
        } else {
            unregisterNetworkReceiver();
        }
        JSONObject value = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_DATANETWORK_MONITOR_RES,
                deviceID, "true", 0);
        JSONSender.getInstance().sendNotSecureMessage(value.toString());
    }

    /**
     * Launches a launcher activity named by the wearable, with at most one string extra. It
     * answers "success"/0, or "fail"/1 when the activity is not exported or cannot be found.
     */
    private void handleStartActivityRequest(String message, String deviceID) {
        Log.d(TAG, "inside handleStartActivityRequest()");
        JSONUtil.HMMessage hmMessage = JSONUtil.HMMessage.MGR_STARTACTIVITY_REQ;
        String packageName = (String) JSONUtil.fromJSON(hmMessage, message, "package");
        String className = (String) JSONUtil.fromJSON(hmMessage, message, "class");
        String key = (String) JSONUtil.fromJSON(hmMessage, message, "extra");
        String value = (String) JSONUtil.fromJSON(hmMessage, message, "value");

        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Both package and class must be present, since ComponentName rejects a null package or
        // class name.
        ComponentName component = new ComponentName(packageName, className);
        launchIntent.setComponent(component);
        // The extra is added only when both key and value are non-empty.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            launchIntent.putExtra(key, value);
        }

        // Only activities declared as exported may be started this way. The check runs before the
        // start attempt, so a non-exported component is refused without trying.
        if (!isExportedActivity(component)) {
            Log.e(TAG, "handleStartActivityRequest() activity is not exported : " + component);
            JSONObject obj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_STARTACTIVITY_RES, deviceID,
                    "fail", 1);
            JSONSender.getInstance().sendNotSecureMessage(obj.toString());
            return;
        }

        try {
            HMApplication.getAppContext().startActivity(launchIntent);
            JSONObject obj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_STARTACTIVITY_RES, deviceID,
                    "success", 0);
            JSONSender.getInstance().sendNotSecureMessage(obj.toString());
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            JSONObject obj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_STARTACTIVITY_RES, deviceID,
                    "fail", 1);
            JSONSender.getInstance().sendNotSecureMessage(obj.toString());
        }
    }

    /**
     * Returns false when the component's package or activity is not installed, instead of
     * throwing.
     */
    private static boolean isExportedActivity(ComponentName component) {
        try {
            ActivityInfo info = HMApplication.getAppContext().getPackageManager()
                    .getActivityInfo(component, 0);
            return info != null && info.exported;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Stores the wearable's wear state in SettingsSetup and the preference and notifies listeners.
     * -1 is stored as 0, while a missing value is stored as -99. Any exception is printed and
     * stops the remaining steps.
     */
    private void handleGearWearOnOffRequest(String message, String deviceID) {

        Log.d(TAG, "inside handleGearWearOnOffRequest()");
        JSONUtil.HMMessage hmMessage = JSONUtil.HMMessage.MGR_GEAR_WEAR_ONOFF_REQ;
        Object obj = JSONUtil.fromJSON(hmMessage, message, "value");
        int mGearWear = (obj != null) ? (Integer) obj : VALUE_NULL;
        Log.v(TAG, "mGearWear : " + mGearWear);

        if (mGearWear == -1) {
            Log.v(TAG, "mGearWear : -1 => treat as 0 (unknown)");
            mGearWear = 0;
        }

        try {
            SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
            SettingsSetup settingsSetup = setupMgr.getSettingsSetup();
            if (settingsSetup != null) {
                settingsSetup.setGearWearOnOff(mGearWear);
                Log.d(TAG, "handleGearWearOnOffRequest getGearWearOnOff() " + settingsSetup.getGearWearOnOff());
            } else {
                Log.e(TAG, "settingsSetup is null!");
            }

            PrefUtils.updateGearWearOnOffPref(HMApplication.getAppContext(), "value", mGearWear);
            Utils.notifyGearWearOnOffChanged(HMApplication.getAppContext(), mGearWear);

            Log.d(TAG, "handleGearWearOnOffRequest send broadcast() " + mGearWear);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first two characters as agreement flags, where '1' means agreed and anything else
     * means not agreed. For example "10" sends distribution true and FMD/FMG false. The string
     * must have at least two characters, or charAt throws.
     */
    public void sendJsonUserAgreementRequestToGear(String userAgreement, String deviceID) {

        boolean distribution_agreement = false;
        boolean pp_agreement_fmgfmd = false;

        if (userAgreement.charAt(0) == '1') {
            distribution_agreement = true;
        }
        if (userAgreement.charAt(1) == '1') {
            pp_agreement_fmgfmd = true;
        }

        JSONObject value = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APP_USER_AGREEMENT_REQ, deviceID,
                distribution_agreement, pp_agreement_fmgfmd);

        JSONSender.getInstance().sendNotSecureMessage(value.toString());
    }

    /**
     * Only the first character matters: '1' sends true, anything else false. An empty string
     * throws at charAt(0).
     */
    public void sendJsonUserAgreementFMDFMGRequestToGear(String userAgreement, String deviceID) {

        boolean pp_agreement_fmgfmd = false;

        if (userAgreement.charAt(0) == '1') {
            pp_agreement_fmgfmd = true;
        }

        JSONObject value = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APP_USER_AGREEMENT_FMDFMG_REQ, deviceID,
                pp_agreement_fmgfmd);

        JSONSender.getInstance().sendNotSecureMessage(value.toString());
    }

    /**
     * Holds whether the last check found wifi, not just any network. ConnectivityActionReceiver
     * compares against it to send only real changes.
     */
    private boolean isDataNetwork = false;
    private ConnectivityActionReceiver mConnectivityActionReceiver = null;

    /**
     * Idempotent. A second call while a receiver exists registers nothing, so at most one
     * connectivity receiver is active.
     */
    public void registerNetworkReceiver() {
        if (mConnectivityActionReceiver == null) {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mConnectivityActionReceiver = new ConnectivityActionReceiver();
            HMApplication.getAppContext().registerReceiver(mConnectivityActionReceiver, iFilter);
        }
    }

    /**
     * Safe to call when monitoring never started, because a null receiver is skipped.
     */
    public void unregisterNetworkReceiver() {
        if (mConnectivityActionReceiver != null) {
            HMApplication.getAppContext().unregisterReceiver(mConnectivityActionReceiver);
            mConnectivityActionReceiver = null;
        }
    }

    /**
     * On every connectivity broadcast, sends MGR_DATANETWORK_IND with the current network code to
     * the wearable found by getConnectedDeviceIdByType. It does so only when the phone moves onto
     * or off wifi.
     */
    class ConnectivityActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.d(TAG, "inside ConnectivityActionReceiver onReceive()");
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                Log.d(TAG, "inside if Action :: " + intent.getAction());

                boolean isWifi = (getInternetAvailability(HMApplication.getAppContext()) == network_wifi ? true
                        : false);

                // Only the wifi/not-wifi state is compared. Moving from wifi to mobile sends code
                // 1, but moving from mobile to no network sends nothing, because both count as not
                // wifi.
                if (isWifi != isDataNetwork) {
                    isDataNetwork = isWifi;
                    String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                    JSONObject value = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_DATANETWORK_IND,
                            deviceID, getInternetAvailability(context));
                    JSONSender.getInstance().sendNotSecureMessage(value.toString());
                }
            }
        }
    }

    /**
     * Without ACCESS_NETWORK_STATE, getActiveNetworkInfo throws SecurityException, and this method
     * reports network_none instead of failing.
     */
    public static int getInternetAvailability(Context context) {
        try {
            return isConnected(getNetworkInfo(context));
        } catch (SecurityException ex) {
            Log.e(TAG, "Permission ACCESS_NETWORK_STATE to read network state is denied.");
        }
        return network_none;
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo;
    }

    /**
     * A null or disconnected network gives network_none. Mobile and wifi types map to their codes,
     * and every other connected type, such as ethernet, gives network_other.
     */
    private static int isConnected(NetworkInfo networkInfo) {
        if (networkInfo != null && networkInfo.isConnected()) {
            Log.d(TAG, "networkInfo.getType() :: " + networkInfo.getType());
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    return network_mobile;
                case ConnectivityManager.TYPE_WIFI:
                    return network_wifi;
                default:
                    return network_other;
            }
        }
        return network_none;
    }

    /**
     * Sends the date format to every connected wearable through TimeJSONReceiver whenever the
     * phone's DATE_FORMAT setting changes.
     */
    private ContentObserver dateFormatContentObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {

            String dateFormat = android.provider.Settings.System.getString(HMApplication.getAppContext().getContentResolver(),
                    android.provider.Settings.System.DATE_FORMAT);
            ArrayList<ConnectionManagerDeviceInfo> connectedWearables = null;
            try {
                if (IUHostManager.getInstance() != null) {
                    connectedWearables = IUHostManager.getInstance().getConnectedWearableDevices();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // When IUHostManager is unavailable or the call fails, the list stays null. The
            // observer then returns early without notifying any wearable.
            if (connectedWearables == null) {
                Log.e(TAG, "dateFormatContentObserver  connectedWearables is Null");
                return;
            }

            Log.d(TAG, "dateFormatContentObserver... Date format changed. => " + dateFormat + " , connectedWearables.size() = " + connectedWearables.size());

            for (ConnectionManagerDeviceInfo info : connectedWearables) {
                String deviceID = info.getDeviceAddress();
                Log.d(TAG, "dateFormatContentObserver deviceID=" + deviceID);
                TimeJSONReceiver.getInstance().sendDateFormat(deviceID);
            }
            super.onChange(selfChange);
        }

    };




    /**
     * Resends all safety options, without forcing, when safety_enable changes. The voice flag is
     * inverted from send_vocrec: 1 sends "0", and 0 or missing sends "1".
     */
    private ContentObserver safetyEnableObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            int nSafety_voice = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                nSafety_voice = com.samsung.android.hostmanager.provider.Settings.System.getInt(HMApplication.getAppContext()
                        .getContentResolver(), "send_vocrec", 0);
            } else {
                nSafety_voice = android.provider.Settings.System.getInt(HMApplication.getAppContext().getContentResolver(),
                        "send_vocrec", 0);
            }
            Log.d(TAG, "safetyEnableObserver onChange() deviceID = " + deviceID + ", nSafety_voice = " + nSafety_voice);
            if (nSafety_voice == 1)
                jsonSendSafetyOnOff("0", deviceID, false);
            else
                jsonSendSafetyOnOff("1", deviceID, false);
            super.onChange(selfChange);
        }
    };
    /**
     * Tells the wearable whether emergency messages are blocked. block_emergency_message equal to
     * 1 sends 1; any other value sends 0, including the -1 left by a failed read.
     */
    private ContentObserver safetyDeclaredObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {

            int contentSafetyDeclaredObserver = -1;
            try {
                contentSafetyDeclaredObserver = android.provider.Settings.System.getInt(HMApplication.getAppContext()
                        .getApplicationContext().getContentResolver(), "block_emergency_message", 0);
                Log.d(TAG, "safetyDeclaredObserver Observed SafetyDeclared status : " + contentSafetyDeclaredObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "safetyDeclaredObserver contentSafetyDeclaredObserver ::  " + contentSafetyDeclaredObserver);




            String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            Log.d(TAG, "safetyDeclaredObserver deviceID=" + deviceID);

            int param_declaredStatus = (contentSafetyDeclaredObserver == 1) ? 1 : 0;

            JSONObject value = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SAFETY_DECLARED_STATUS_REQ, deviceID, param_declaredStatus);

            JSONSender.getInstance().sendNotSecureMessage(value.toString());
            super.onChange(selfChange);
        }
    };

    /**
     * Forwards the AUTO_TIME value to the wearable on each change. A failed read sends -1, because
     * the initial value is kept.
     */
    private ContentObserver autoMaticDateTimeObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {

            int contentAutoTimeSync = -1;
            try {
                contentAutoTimeSync = android.provider.Settings.System.getInt(HMApplication.getAppContext()
                        .getApplicationContext().getContentResolver(), Settings.System.AUTO_TIME, 0);
                Log.d(TAG, "autoMaticDateTimeObserver Observed autotimesync status : " + contentAutoTimeSync);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "autoMaticDateTimeObserver  ::  " + contentAutoTimeSync);
            String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            Log.d(TAG, "autoMaticDateTimeObserver deviceID=" + deviceID);
            // Over an SCS connection nothing is sent and the method returns before super.onChange.
            if (ICHostManager.getInstance().isSCSConnection(deviceID)) {
                Log.d(TAG, "SCS::MGR_AUTOTIMESYNC_IND()::SAP:: TransportType is TRANSPORT_SCS");
                return;
            } else {
                JSONObject value = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_AUTOTIMESYNC_IND, deviceID, contentAutoTimeSync);
                JSONSender.getInstance().sendNotSecureMessage(value.toString());
            }
            super.onChange(selfChange);
        }
    };
}
