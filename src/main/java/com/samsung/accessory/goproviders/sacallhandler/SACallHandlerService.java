/*
 * Relays the phone's call state, caller details and missed-call and voicemail notices to accessory
 * peers connected through the SAAgentV2 framework. It also carries out commands that those peers
 * send back. Events arrive from a PhoneStateListener, a BroadcastReceiver, a call-log
 * ContentObserver and a cover listener. Each event becomes a JSON string that sendString writes to
 * every socket in mConnectionsMap on channel 104. When no socket exists, the string is queued in
 * mPendingString, and onServiceConnectionResponse flushes that queue when a peer connects. Work
 * that depends on host-manager settings is wrapped in a Task: it runs at once if the IUHostManager
 * binding already exists, otherwise it waits for mHMServiceConn.onServiceConnected. Peer data
 * comes in through SecCallHandlerProviderConnectionHandler.onReceive and is routed by
 * onDataAvailableonChannel.
 */
package com.samsung.accessory.goproviders.sacallhandler;

import android.Manifest;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerCallModelImpl.CallDataJson;
import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerCallModelImpl.CallInfoJson;
import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerCallModelImpl.CnapJson;
import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerCallModelImpl.ContactNameJson;
import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerCallModelImpl.GeneralCommandJson;
import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerCallModelImpl.ImageStructureJson;
import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerCallModelImpl.JsonRequestCall;
import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerCallModelImpl.MissedCallJson;
import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerCallModelImpl.PhoneInfoJson;
import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerCallModelImpl.RejectMessageDataJson;
import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerCallModelImpl.RejectMessageListJson;
import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerCallModelImpl.VoicemailJson;
import com.samsung.accessory.goproviders.sacallhandler.utils.SACallBluetoothManager;
import com.samsung.accessory.goproviders.sacallhandler.utils.SACallJSONForNoModem;
import com.samsung.accessory.goproviders.sacallhandler.utils.SACallSmsManager;
import com.samsung.android.app.watchmanager.plugin.libfactory.emergencymode.EmergencyFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager.WindowManagerFactory;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.aidl.ICHostManagerInterface;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.samsung.android.sdk.cover.Scover;
import com.samsung.android.sdk.cover.ScoverManager;
import com.samsung.android.sdk.cover.ScoverState;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

/**
 * The constructor calls onCreate itself, and releaseAgent calls onDestroy, so the agent's lifetime
 * follows construction and release rather than a platform service lifecycle; onBind only hands out
 * a LocalBinder.
 */
public class SACallHandlerService extends SAAgentV2 {

    /**
     * Filled in onCreate from the platform resource config_lowBatteryWarningLevel; the
     * ACTION_BATTERY_CHANGED branch compares the raw EXTRA_LEVEL against it.
     */
    public int mLowBatteryWarningLevel;
    private TelephonyManager mTelephonyManager;
    /**
     * Comes from the "phone2" system service and stays null when that service does not exist; it
     * listens only for call state, while the primary manager also listens for the message-waiting
     * indicator.
     */
    private TelephonyManager mTelephonyManager2;
    /**
     * Counts flush attempts of a non-empty mPendingString across connections; the fourth attempt
     * in a row (count above MAX_PENDING_RETRY) discards the whole queue instead of sending it.
     */
    private static int mPendingRetryCount = 0;

    /**
     * Maps a connection id to its open socket. closeConnection sets the field to null once the
     * last entry is removed, so senders treat both null and empty as "no peer connected".
     */
    private HashMap<Integer, SecCallHandlerProviderConnectionHandler> mConnectionsMap = null;
    private static final String updateDate = "_GearFit@230104_1";
    private static final String TAG = "SACallHandlerService" + updateDate;
    /**
     * Passed to the SAAgentV2 constructor as the socket type, which is why
     * onServiceConnectionResponse can cast the SASocket it receives to
     * SecCallHandlerProviderConnectionHandler.
     */
    private static final Class<SecCallHandlerProviderConnectionHandler> SASOCKET_CLASS =
            SecCallHandlerProviderConnectionHandler.class;
    /**
     * Holds the accessory address of the most recently connected peer; it is overwritten on each
     * successful connection and is not cleared when connections close.
     */
    private static String currentDeviceName = "";

    public static final String ACTION_ADD_DEVICE = "android.appcessory.device.ADD_DEVICE";
    public static final String ACTION_CALLHANDLER_TEST = "com.call.test.callhandler.ACTION_CALLHANDLER_TEST";

    public static final String ACTION_RAD_POPUP = "com.android.phone.ACTION_RAD_POPUP";
    public static final String ACTION_ADD_VOICEMAIL = "com.android.phone.CallFeaturesSetting.ADD_VOICEMAIL";
    public static final String ACTION_RAD_SELECT = "com.android.phone.ACTION_RAD_SELECT";
    public static final String ACTION_NEW_NAME_RAD_SELECT = "com.samsung.phone.ACTION_RAD_SELECT";
    public static final String EXTRA_RAD_POPUP_SELECT = "android.phone.extra.RAD_POPUP_SELECT";
    public static final String ACTION_PROVIDER_RAD_POPUP = "com.samsung.appcessory.callhandlerprovider.ACTION_RAD_POPUP";

    public static final String ACTION_SENT_SMS_ACTION = "com.samsung.appcessory.callhandlerprovider.ACTION.SENT_SMS_ACTION";
    public static final String SENT_SMS_NUMBER = "NUMBER";
    public static final String SENT_SMS_MESSAGE = "MESSAGE";

    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
    public static final String NOTIFICATION_VM_COUNT = "NOTIFICATION_VM_COUNT";
    public static final String NOTIFICATION_VM_NUMBER = "NOTIFICATION_VM_NUMBER";
    public static final String ACTION_ALERT_NOTIFICATION_ITEM = "com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM";
    public static final String ACTION_REMOVED_NOTIFICATION = "com.samsung.accessory.goproviders.sanotificationservice.ACTION_REMOVED_NOTIFICATION";
    public static final String ACTION_CHECK_NOTIFICATION_ITEM = "com.samsung.accessory.intent.action.CHECK_NOTIFICATION_ITEM";
    public static final String ACTION_UPDATE_NOTIFICATION_ITEM = "com.samsung.accessory.intent.action.UPDATE_NOTIFICATION_ITEM";

    public static final int MISSED_CALL_NOTIFICATION = 1;
    /**
     * Not final: onCreate sets it to 3 on Lollipop and later and to 5 before that, and the
     * receiver compares incoming notification ids against the chosen value.
     */
    public static int VOICEMAIL_NOTIFICATION = 3;
    public static final int VOICEMAIL_NOTIFICATION_NUM_FOR_K = 5;
    public static final int VOICEMAIL_NOTIFICATION_NUM_FOR_L = 3;
    public static final String NOTIFICATION_TIME = "NOTIFICATION_TIME";
    public static final String GEAR_WEAR_ONOFF_SETTING_UPDATE = "android.intent.hostmanager.action.GEAR_WEAR_ONOFF_SETTING_UPDATE";
    public static final String ACTION_SEND_MISSEDCALL_ACTION = "com.samsung.appcessory.callhandlerprovider.ACTION_SEND_MISSEDCALL_ACTION";
    public static final String ACTION_CALL_PERMISSION_ACCEPTED = "com.samsung.android.gearplugin.permission_result";
    /**
     * Reassigned by setMuteButtonStatus to the M or L action string just before each mute
     * broadcast.
     */
    public static String ACTION_CALL_MUTE = "com.samsung.incallui.ACTION_CALL_MUTE_EXPORTED";
    public static final String ACTION_CALL_MUTE_FOR_M = "com.samsung.incallui.ACTION_CALL_MUTE_EXPORTED";
    public static final String ACTION_CALL_MUTE_FOR_L = "com.android.incallui.ACTION_CALL_MUTE_EXPORTED";
    public static final String EXTRA_CALL_MUTE = "EXTRA_CALL_MUTE";

    private static final String ACTION_CHECK_MUTE_ITEM =
            "com.samsung.accessory.intent.action.ACTION_CHECK_MUTE_ITEM";

    /*for HD voice*/
    public static final String ACTION_HD_VOICE_CALL = "com.android.phone.ACTION_HD_VOICE_CALL";


    public static final String ACTION_TELECOM_UPDATE = "com.samsung.server.telecom.action.TELECOM_UPDATE";
    public static final String EXTRA_EVENT = "event";
    public static final String EXTRA_VALUE = "value";


    /* For CNAP */
    public String ACTION_REQ_CNAP_INFO = "com.samsung.phone.GET_CALLER_NAME";
    public static final String ACTION_REQ_CNAP_INFO_FOR_M = "com.samsung.phone.GET_CALLER_NAME";
    public static final String ACTION_REQ_CNAP_INFO_FOR_L = "com.android.phone.GET_CALLER_NAME";
    public static final String ACTION_CNAP_INFO = "com.android.phone.CALLER_NAME";
    public static final String EXTRA_CANP_BACKGROUND = "background";
    public static final String EXTRA_CANP_ACTIVE = "active";
    public static final String EXTRA_CANP_INCOM = "incoming";

    public static String ACTION_CONTACT_ORIGINAL_IMAGE_RESULT = "com.samsung.android.coreapps.contact.ACTION_CONTACT_ORIGINAL_IMAGE_RESULT";
    public static final String ACTION_CLEAR_MISSED_CALLS = "com.android.phone.intent.CLEAR_MISSED_CALLS";

    /**
     * Message codes handled by mHandler; the *_DELAY values beside them are milliseconds.
     */
    private static final int GET_RINING_INFO = 100;
    private static final int SEND_MISSEDCALL_INFO = 105;
    private static final int SEND_COREAPPS_INFO = 110;
    public static final int WRONG_SUBSCRIPTIONID = -99;

    /**
     * Debounce window for missed-call checks: sendMissedCallInfo drops any queued
     * SEND_MISSEDCALL_INFO and reposts it, so a burst of call-log changes within 1000 ms results
     * in one query.
     */
    private static final int SEND_MISSEDCALL_INFO_DELAY = 1000;
    private static final int REQUEST_FIND_PEERS = 115;
    private static final int REQUEST_FIND_PEERS_DELAY = 5000;
    /**
     * Interval between peer searches while no connection exists; mFindPeersRepeatCnt bounds how
     * many rescheduled searches follow.
     */
    private static final int REQUEST_FIND_PEERS_REPEATE_DELAY = 20000;
	private static final int GET_RINING_INFO_DELAY = 100;
    /**
     * Every outgoing message, whether from sendString or sendPendingJson, is written on this
     * channel.
     */
    private static final int CALL_HANDLER_CHANNEL_ID = 104;
    private static final int MAX_PENDING_RETRY = 3;
    public static final int WAIT_FACTOR = 2;
    /**
     * Snapshot of the last missed-call list sent: the id of the newest new missed call and the
     * number of such rows. sendMissedCallInfoDelay resends only when either differs from the
     * current query; 0 means nothing has been sent since the last clear.
     */
    private static long mLastMisssedCallId = 0;
    private static int mMisssedCallCount = 0;

    /**
     * Queue of JSON strings waiting for a peer. New strings go to index 0, and a queued string
     * starting with {"missed_call_ replaces any older one with that prefix, so at most one such
     * entry is kept.
     */
    private static ArrayList<String> mPendingString = null;


    /**
     * The GED_* URIs are the standard CallLog provider and the SAM_* URIs are the "logs" provider;
     * onCreate picks one URI to observe and one to query depending on the manufacturer and API
     * level.
     */
    private static Uri GED_CALL_LOG_URI = CallLog.Calls.CONTENT_URI;
    private static Uri SAM_CALL_LOG_URI = Uri.parse("content://logs/allcalls");
    private static Uri GED_CALL_LOG_QUERY_URI = CallLog.Calls.CONTENT_URI;
    private static Uri SAM_CALL_LOG_QUERY_URI = Uri.parse("content://logs/call");
    /**
     * Set on RINGING and cleared after IDLE has been handled, so the no-modem JSON for the IDLE
     * transition of an incoming call is still sent.
     */
    private static boolean mStartedByIncominCall = false;

    private final IBinder mBinder = new LocalBinder();
    private ScoverManager mCoverManager;
    private int mFindPeersRepeatCnt = 0;
    private boolean mIsOutgoingHDVoice = false;
    private boolean mIsHDVoice = false;
    private boolean mIsScreenOn = true;
    private boolean mIsDocked = false;
    /**
     * Created by initScoverState only when Scover.initialize succeeds; onDestroy unregisters it
     * only if both it and mCoverManager exist.
     */
    private ScoverManager.ScoverStateListener mCoverStateListener;
    private KeyguardManager mKeyguardManager = null;
    /**
     * Single held missed-call message that sendPendingJson delivers later; a newer held message
     * overwrites it, and sendMissedCallNotificationClear drops it.
     */
    private String mPendingMissedcall = null;
    /**
     * Single held voicemail message, managed the same way as mPendingMissedcall.
     */
    private String mPendingVoicemail = null;
    private boolean mIsSupportScover = false;
    private ScoverState mScoverState;
    private Scover mScover;
    /**
     * Starts as open, so isCoverClosed reports false on devices where the cover feature never
     * initialises.
     */
    private boolean sIsSCoverOpened = true;
    private boolean mMuteStatus = false;
    /**
     * Static wear flag driven by GEAR_WEAR_ONOFF_SETTING_UPDATE. While it is false and
     * getShowWhileWearingGear is true, notifications are held and sendPendingJson does nothing.
     */
    public static boolean mIsWearOn = true;
    /**
     * Previous TelephonyManager call state, 0 (CALL_STATE_IDLE) until the first callback; it is
     * used to detect a second incoming call and whether a call is in progress.
     */
    private int mPrevCallState = 0;
    /**
     * Set when the battery turns low during a video call; the next IDLE after RINGING or OFFHOOK
     * consumes it and sends REQ_CALL_END_BY_LOW_BAT.
     */
    private boolean mIsEndByLow = false;
    public boolean mIsBatteryLow = false;
    /**
     * True when Build.MANUFACTURER matches the string tested in onCreate; it selects the call-log
     * URIs, the subscription and silence behaviour, and whether missed calls are sent at all.
     */
    private boolean mIsSamsungDevice = true;
    private Uri mCurrentCallUri = null;
    private Uri mCurrentCallQueryUri = GED_CALL_LOG_QUERY_URI;

    /* properties for Bluetooth for Gear */
    private SACallBluetoothManager mSACallBluetoothManager;

    /* proeprties for CNAP */
    private boolean mIsCNAPRequested = false;

    /* properties for MultiSIM */
    private int mLastSubscriptionId = WRONG_SUBSCRIPTIONID;

    /* ICHostManager */
    private ICHostManagerInterface mICHostManager;
    /**
     * Holds the boolean result of the last bindService call for ICHostManager; it is cleared on
     * disconnect and whenever getShowWhileWearingGear finds no interface.
     */
    private boolean mIsCHMBound = false;

    /**
     * Cached host-manager settings. They are refreshed in mHMServiceConn.onServiceConnected and
     * again just before a Task runs while the binding already exists; until then they keep these
     * defaults.
     */
    private boolean isCallEnabled = true;
    private boolean isNotiVoicemailEnabled = true;
    private boolean isNotiMissedcallEnabled = true;
    private boolean isNotiLimitationEnabled = false;

    /**
     * Handler created without an explicit Looper, so it runs on the looper of the thread that
     * constructed the agent; it serves the debounced missed-call check, the contact-image relay
     * and the peer-search retries.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "Handler : " + msg.what);
            switch (msg.what) {
            case SEND_MISSEDCALL_INFO:
                sendMissedCallInfoDelay();
                break;
            case SEND_COREAPPS_INFO:
                sendCoreAppsInfo();
                break;
            case REQUEST_FIND_PEERS:
                // A peer is connected, so the retry sequence stops and its counter resets.
                if (mConnectionsMap != null && mConnectionsMap.size() != 0) {
                    mFindPeersRepeatCnt = 0;
                    mHandler.removeMessages(REQUEST_FIND_PEERS);
                    break;
                }
                Log.d(TAG,"REQUEST_FIND_PEERS cnt ="+mFindPeersRepeatCnt);
                // Countdown retry: on a RINGING start with count 2, findPeers runs at once, then
                // at 20 s (count 1) and 40 s (count 0); the tick at 60 s finds 0 and stops, giving
                // three searches in all.
                if(mFindPeersRepeatCnt > 0) {
                    mFindPeersRepeatCnt -= 1;
                    findPeers();
                    mHandler.removeMessages(REQUEST_FIND_PEERS);
                    mHandler.sendEmptyMessageDelayed(REQUEST_FIND_PEERS,REQUEST_FIND_PEERS_REPEATE_DELAY);
                }
                break;
            }
        }
    };

    /**
     * Registered on both telephony managers, so calls on either SIM drive the same state machine
     * and share mPrevCallState.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String number) {
            Log.i(TAG, "onCallStateChanged " + state);
            // Only the length of the number is logged, never its digits.
            int num = 0;
            if (number != null) {
                num = number.length();
            }
            Log.i(TAG, "onCallStateChanged number: " + num);
            switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                mStartedByIncominCall = true;
                Log.d(TAG, "state CALL_STATE_RINGING");
                // The literal "PRIVATE NUMBER" becomes an empty string before the contact, image
                // and emergency lookups.
                if (number != null && number.equals("PRIVATE NUMBER")) {
                    number = "";
                }
                // An incoming call with no peer connected starts a short search burst so a peer
                // can attach while the phone is still ringing.
                if (mConnectionsMap == null || mConnectionsMap.size() == 0) {
                    Log.i(TAG, "Incoming REQUEST_FIND_PEERS");
                    mFindPeersRepeatCnt = 2;
                    findPeers();
                    if(mHandler != null) {
                        mHandler.removeMessages(REQUEST_FIND_PEERS);
                        mHandler.sendEmptyMessageDelayed(REQUEST_FIND_PEERS, REQUEST_FIND_PEERS_REPEATE_DELAY);
                    }
                }
                // Sends the full caller package first; the subscription id is read afterwards, so
                // a reject SMS for this call goes out on this call's SIM.
                sendAllCallInformation(number);
                updateLastSubscriptionId(mTelephonyManager);
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                Log.d(TAG, "state CALL_STATE_IDLE");
                // Resets the per-call HD and mute flags, and restores the ringer mode if a
                // SILENCE_RINGER command changed it.
                wakeupLogsDB();
                if (mMuteRequest) {
                    SACallHandlerUtils.returnToOriginalRingerMode(getApplicationContext());
                    mMuteRequest = false;
                }
                mIsOutgoingHDVoice = false;
                mIsHDVoice = false;
                mMuteStatus = false;
                // The low-battery video-call flag is consumed only when the call was ringing or
                // active; an IDLE-to-IDLE callback leaves it set.
                if ((mPrevCallState == TelephonyManager.CALL_STATE_RINGING || mPrevCallState == TelephonyManager.CALL_STATE_OFFHOOK)
                        &&mIsEndByLow) {
                    Log.i(TAG, "onCallStateChanged mIsEndByLow = false;");
                    mIsEndByLow = false;
                    sendVideoEndByLowBattery();
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.d(TAG, "state CALL_STATE_OFFHOOK");
                wakeupLogsDB();
                if (mMuteRequest) {
                    SACallHandlerUtils.returnToOriginalRingerMode(getApplicationContext());
                    mMuteRequest = false;
                }
                break;
            default:
                break;
            }
            if (mSACallBluetoothManager != null && mStartedByIncominCall &&
                    !mSACallBluetoothManager.isBluetoothConnectedGear()) {
                // Bluetooth를 통해 현재 연결된 디바이스가 없고, Ringing되어있는 상태인 경우
                boolean callWaitingStatus = false;
                // A ring arriving while the previous state was OFFHOOK is reported to the peer as
                // a waiting call.
                if (mPrevCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    Log.i(TAG, "2nd Incoming call");
                    callWaitingStatus = true;
                }
                String sendingJson = SACallJSONForNoModem.makeJsonforCallStateChange(state, number, callWaitingStatus);

                if(sendingJson != null) {
                    // Sent with backup false, so this state change is dropped rather than queued
                    // when no peer is connected.
                    sendJsonString(sendingJson, false);
                }
            }
            // Cleared only after the no-modem branch above has run, so the IDLE message of an
            // incoming call is still sent.
            if(state == TelephonyManager.CALL_STATE_IDLE) {
                mStartedByIncominCall = false;
            }
            // Recorded last, so every check above compares against the state before this callback.
            mPrevCallState = state;
        }

        @Override
        public void onMessageWaitingIndicatorChanged(boolean mwi) {
            Log.i(TAG, "onMessageWaitingIndicatorChanged");
        }
    };

    private Context mContext;

    byte[] coreAppsImage;
    String coreAppsName;
    String coreAppsNumber;

    private IUHostManagerInterface mIUHostManager;
    /**
     * Connection to IUHostManager. On connect it refreshes the four cached settings first and then
     * runs each waiting Task once, so the tasks see current settings. On disconnect it unbinds, so
     * the next bindHMService starts a new bind.
     */
    private final ServiceConnection mHMServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "IU::onServiceDisconnected()");
            mIUHostManager = null;
            mContext.unbindService(mHMServiceConn);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "IU::onServiceConnected()");
            mIUHostManager = IUHostManagerInterface.Stub.asInterface(service);
            isCallEnabled = isCallEnabled();
            isNotiVoicemailEnabled = isNotiVoicemailEnabled();
            isNotiMissedcallEnabled = isNotiMissedcallEnabled();
            isNotiLimitationEnabled = isNotiLimitationEnabled();
            if (mCallEnabledTask != null) {
                mCallEnabledTask.action();
                mCallEnabledTask = null;
            }
            if (mVoicemailEnabledTask != null) {
                mVoicemailEnabledTask.action();
                mVoicemailEnabledTask = null;
            }
            if (mMissedcallEnabledTask != null) {
                mMissedcallEnabledTask.action();
                mMissedcallEnabledTask = null;
            }
            if (mServiceConnectionResponseTask != null) {
                mServiceConnectionResponseTask.action();
                mServiceConnectionResponseTask = null;
            }
        }
    };

    /**
     * Connection to ICHostManager, used only by getShowWhileWearingGear and getConnectedDeviceID;
     * it unbinds and clears the bound flag on disconnect.
     */
    private final ServiceConnection mConnetionHMServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "ICHM::onServiceDisconnected()");
            mICHostManager = null;
            mContext.unbindService(mConnetionHMServiceConn);
            mIsCHMBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "ICHM::onServiceConnected()");
            mICHostManager = ICHostManagerInterface.Stub.asInterface(service);
        }
    };

    /**
     * Observes the chosen call-log URI including descendants; each change only schedules the
     * debounced missed-call check instead of querying at once.
     */
    private ContentObserver mCallLogContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.i(TAG, "mCallLogContentObserver onChange:");
            sendMissedCallInfo();
        }
    };

    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive action " + action);
            // Outgoing-call broadcasts are only logged, by number length.
            if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
                String outnumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                if (outnumber != null) {
                    Log.i(TAG, "out="+outnumber.length());
                }
            } else if (ACTION_TELECOM_UPDATE.equals(intent.getAction())) {
                String event = intent.getStringExtra(EXTRA_EVENT);
                String value = intent.getStringExtra(EXTRA_VALUE);
                Log.i(TAG, "event= " + event + " value= " + value);
                // A telecom "silenceRinger" event is forwarded to the peer; other events are only
                // logged.
                if ("silenceRinger".equals(event)) {
                    sendSilenceRingerToGear();
                }
            } else if(ACTION_CALL_PERMISSION_ACCEPTED.equals(intent.getAction())) {
                // Registers the phone-state listener that onCreate skipped because
                // READ_PHONE_STATE was missing at the time.
                Context ctx = getApplicationContext();
                if(SACallHandlerUtils.overMos()) {
                    if (ctx.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) ==
                            PackageManager.PERMISSION_GRANTED) {
                        registerPhoneStateListener();
                    } else {
                        Log.i(TAG, "no permission for READ_PHONE_STATE");
                    }
                }
            } else if (ACTION_CONTACT_ORIGINAL_IMAGE_RESULT.equals(intent.getAction())) {
                // A reply without a number is discarded. Otherwise the image and name are stored,
                // and SEND_COREAPPS_INFO is re-posted so only one relay is pending;
                // sendCoreAppsInfo clears the fields afterwards.
                coreAppsNumber = intent.getStringExtra("PHONENUMBER");
                if (TextUtils.isEmpty(coreAppsNumber)) {
                    Log.i(TAG, "ContactAgentReceiver number is empty ");
                    coreAppsNumber = null;
                } else {
                    coreAppsImage = intent.getByteArrayExtra("extra_contact_image");
                    coreAppsName = intent.getStringExtra("extra_contact_name");
                    mHandler.removeMessages(SEND_COREAPPS_INFO);
                    mHandler.sendEmptyMessage(SEND_COREAPPS_INFO);

                }
            } else if (ACTION_SENT_SMS_ACTION.equals(intent.getAction())) {
                // The result of a reject SMS is only logged.
                int result = getResultCode();
                Log.d(TAG, "onReceive result " + result);

            } else if(ACTION_PROVIDER_RAD_POPUP.equals(intent.getAction())) {
                Log.d(TAG, "ACTION_PROVIDER_RAD_POPUP");
                sendLauchRADPopup();
            } else if(action.equals(ACTION_SEND_MISSEDCALL_ACTION)) {
                Log.d(TAG,"ACTION_SEND_MISSEDCALL_ACTION");
                Intent callMsg = new Intent(ACTION_SEND_MISSEDCALL_ACTION);
                mContext.removeStickyBroadcast(callMsg);
                sendMissedCallInfo();
            } else if (action.equals(ACTION_ALERT_NOTIFICATION_ITEM)) {
                // Only the voicemail id is handled here; a missing time defaults to 0, and
                // sendVoicemailInformation raises a count of 0 to 1 because check is false.
                int notiId = intent.getIntExtra(NOTIFICATION_ID, 0);
                if (notiId == VOICEMAIL_NOTIFICATION) {
                    Log.d(TAG,"ACTION_ALERT_NOTIFICATION_ITEM voice mail");
                    int count = intent.getIntExtra(NOTIFICATION_VM_COUNT, 0);
                    long time = intent.getLongExtra(NOTIFICATION_TIME,0);
                    String number = intent.getStringExtra(NOTIFICATION_VM_NUMBER);
                    sendVoicemailInformation(number, count, time, false);
                }
            } else if (action.equals(ACTION_REMOVED_NOTIFICATION)) {
                // Notification removals are acted on only for package names containing "phone" or
                // "telecom"; other packages return early.
                String pkgName = intent.getStringExtra("packageName");
                if (TextUtils.isEmpty(pkgName)) {
                    return;
                }
                boolean dialerCheck = pkgName.contains("phone") || pkgName.contains("telecom");
                if (!dialerCheck) {
                    return;
                }
                Log.d(TAG,"ACTION_REMOVED_NOTIFICATION for " + pkgName);
                if (intent.getIntExtra("notificationId", 0) == MISSED_CALL_NOTIFICATION) {
                    // Id 1 clears missed calls on the peer; the voicemail id sends a clear message
                    // with count 0 and time 0.
                    sendMissedCallNotificationClear();
                } else if (intent.getIntExtra("notificationId", 0) == VOICEMAIL_NOTIFICATION) {
                    sendVoicemailInformation("", 0, 0,true);
                }
            } else if (action.equals(ACTION_CHECK_NOTIFICATION_ITEM)) {
                String pkgName = intent.getStringExtra("NOTIFICATION_PACKAGE_NAME");
                if (TextUtils.isEmpty(pkgName)) {
                    return;
                }
                boolean dialerCheck = pkgName.contains("phone") || pkgName.contains("telecom");
                if (!dialerCheck) {
                    return;
                }
                if (intent.getIntExtra(NOTIFICATION_ID, 0) == MISSED_CALL_NOTIFICATION){
                    // A missed-call check clears the peer's missed calls only when
                    // hasLogInProcessHistory does not find the contacts package in front.
                    if(!hasLogInProcessHistory(context)) {
                        sendMissedCallNotificationClear();
                    }
                } else if(intent.getIntExtra(NOTIFICATION_ID, 0) == VOICEMAIL_NOTIFICATION) {
                    sendVoicemailInformation("", 0 , 0, true);
                }
            } else if(action.equals(Intent.ACTION_SCREEN_OFF)) {

                Log.d(TAG, "ACTION_SCREEN_OFF");
                // Screen off can make the device inactive, so held missed-call and voicemail
                // messages are flushed, subject to isDeviceActive.
                mIsScreenOn = false;
                sendPendingJson(true);

        // Check if the screen is being turned ON

            } else if(action.equals(Intent.ACTION_SCREEN_ON)) {
                mIsScreenOn = true;

            } else if(Intent.ACTION_DOCK_EVENT.equals(action)) {
                Log.d(TAG, "ACTION_DOCK_EVENT");
                // Any dock state other than EXTRA_DOCK_STATE_UNDOCKED, including the -1 default,
                // counts as docked, and a docked device is always treated as inactive.
                int state = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, -1);
                if(state == Intent.EXTRA_DOCK_STATE_UNDOCKED) {
                    mIsDocked = false;
                } else {
                    mIsDocked = true;
                }
                sendPendingJson(true);
            } else if(ACTION_CHECK_MUTE_ITEM.equals(action)) {
                boolean isMute = intent.getBooleanExtra("BUTTON_STATUS",false);
                // Stored so a later MUTE_BUTTON_STATUS request without a forced value can answer
                // with it.
                mMuteStatus = isMute;
                sendMuteButtonStatus(isMute,null);
            } else if(ACTION_HD_VOICE_CALL.equals(action)) {
                // Vz Model일 경우 HD음성 모드 수신 처리
                if (isNAVender()) {
                    mIsHDVoice = intent.getBooleanExtra("HD_STATUS",false);
                    sendHDVoiceStatusVZW();
                } else {
                    // Kor Model 경우 HD음성 전송
                    mIsOutgoingHDVoice = true;
                    sendHDVoiceStatus();
                }
            } else if(ACTION_CNAP_INFO.equals(action)) {
                // Caller-name replies are used only once per REQ_CNAP_INFO request; the flag is
                // cleared so unsolicited replies are ignored.
                if(mIsCNAPRequested){
                    mIsCNAPRequested = false;
                    String incomingName = intent.getStringExtra(EXTRA_CANP_INCOM);
                    String activeName = intent.getStringExtra(EXTRA_CANP_ACTIVE);
                    String bkName = intent.getStringExtra(EXTRA_CANP_BACKGROUND);
                    sendCNAPInfo(incomingName, activeName, bkName);
                }
            } else if (action.equals(Intent.ACTION_BATTERY_LOW)) {
                // The flag turns on once per low period; a video call that is ringing or active at
                // that moment is marked so its end is reported.
                if(!mIsBatteryLow) {
                    mIsBatteryLow = true;
                    if((mPrevCallState == TelephonyManager.CALL_STATE_RINGING || mPrevCallState == TelephonyManager.CALL_STATE_OFFHOOK)&&
                        isVideoCall()) {
                        Log.i(TAG, "onCallStateChanged mIsEndByLow = true;");
                        mIsEndByLow = true;
                    }
                }
            } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                // The level defaults to EXTRA_SCALE (or 100) when absent and is compared raw
                // against the warning level. With a warning level of 15, a level of 12 while
                // discharging marks the battery low, while charging or a level of 16 clears the
                // flag.
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
                if(level <= mLowBatteryWarningLevel && status != BatteryManager.BATTERY_STATUS_CHARGING) {
                    if(!mIsBatteryLow) {
                        mIsBatteryLow = true;
                        if((mPrevCallState == TelephonyManager.CALL_STATE_RINGING || mPrevCallState == TelephonyManager.CALL_STATE_OFFHOOK)&&
                                isVideoCall()) {
                            Log.i(TAG, "onCallStateChanged mIsEndByLow = true2;");
                            mIsEndByLow = true;
                        }
                    }
                } else {
                    mIsBatteryLow = false;
                }
            } else if (action.equals(GEAR_WEAR_ONOFF_SETTING_UPDATE)) {
                int isOnOff = 0;
                // Values 0 and 1 set the wear flag and flush held messages without the
                // device-active check; any other value, including a missing extra read as 0,
                // follows the same rule, so only values outside 0 and 1 clear the flag.
                isOnOff = intent.getIntExtra("value", 0);
                if(isOnOff == 0 || isOnOff == 1) {
                    mIsWearOn = true;
                    sendPendingJson(false);
                } else {
                    mIsWearOn = false;
                }
            } else if (action.equals(ACTION_CALLHANDLER_TEST)) {
                    SACallJSONForNoModem.getJsonForRequestCall(context,"test");
                }
            }
    };

    /**
     * Calls the hidden TelephonyManager.from(Context) and isVideoCall() through reflection; any
     * reflection failure is logged and treated as a voice call.
     */
    private boolean isVideoCall() {
        boolean isVideoCall = false;
        try {
            String className = "android.telephony.TelephonyManager";
            Class<?> TelephonyManagerClass = Class.forName(className);
            Method from = TelephonyManagerClass.getDeclaredMethod("from", Context.class);
            Method isVideoCallMethod = TelephonyManagerClass.getDeclaredMethod("isVideoCall");
            from.setAccessible(true);
            isVideoCallMethod.setAccessible(true);
            Object telephonyManagerObj = from.invoke(TelephonyManagerClass, getApplicationContext());
            isVideoCall = (boolean) isVideoCallMethod.invoke(telephonyManagerObj);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "ClassNotFoundException");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "NoSuchMethodException");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.d(TAG, "IllegalAccessException");
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "IllegalArgumentException");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.d(TAG, "InvocationTargetException");
            e.printStackTrace();
        }
        Log.i(TAG, "isVideoCall : " + isVideoCall);
        return isVideoCall;
    }

    /**
     * mContext must be assigned before onCreate because onCreate uses it for listeners, receivers
     * and bindings; any exception from onCreate is swallowed, so construction succeeds even when
     * setup stopped part way.
     */
    public SACallHandlerService(Context context) {

        super(TAG, context, SASOCKET_CLASS);
        try {
            mContext = context;
            onCreate();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    public int getLastSubscriptionId() {
        return mLastSubscriptionId;
    }

    /**
     * Only on builds above Lollipop, per SACallHandlerUtils.overLos, it calls the hidden getSubId
     * on the manager's runtime class; on failure the previous id is kept.
     */
    private void updateLastSubscriptionId(TelephonyManager phoneManager) {
        if(phoneManager == null) {
            return;
        }
        if(!SACallHandlerUtils.overLos()) {
            return;
        }

        Object telephonyManagerObj = phoneManager;
        String _className_telephony = telephonyManagerObj.getClass().getName();
        try {
            Class<?>  TelephonyManagerClass= Class.forName(_className_telephony);
            Method subIdMethod = TelephonyManagerClass.getDeclaredMethod("getSubId");
            subIdMethod.setAccessible(true);
            mLastSubscriptionId = (Integer) subIdMethod.invoke(telephonyManagerObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG,"getSubId "+mLastSubscriptionId);
    }

    /**
     * The primary manager also listens for the message-waiting indicator, while the optional
     * "phone2" manager listens only for call state; both deliver to the same listener.
     */
    private void registerPhoneStateListener() {
        Log.i(TAG, "registerPhoneStateListener");
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager2 = null;
        try {
            mTelephonyManager2 = (TelephonyManager)mContext.getSystemService ("phone2");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_MESSAGE_WAITING_INDICATOR);
        if(mTelephonyManager2 != null) {
            mTelephonyManager2.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Setup order: phone listener (permission permitting), broadcast receiver, call-log URIs and
     * observer, host-manager bindings, cover listener, battery threshold, Bluetooth helper, and
     * finally the first peer-search schedule.
     */
    public void onCreate() {
        Log.i(TAG, "onCreate of SecCallHandlerProviderService");

        Context ctx = getApplicationContext();
        if(SACallHandlerUtils.overMos()) {
            if (ctx.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) ==
                    PackageManager.PERMISSION_GRANTED) {
                registerPhoneStateListener();
            } else {
                Log.i(TAG, "no permission for READ_PHONE_STATE");
                // Without READ_PHONE_STATE both managers stay null, so onDestroy skips
                // unregistering them; registration happens later when
                // ACTION_CALL_PERMISSION_ACCEPTED arrives.
                mTelephonyManager = null;
                mTelephonyManager2 = null;
                SACallPermissionsNoti.isShowNotification(ctx,Manifest.permission.READ_PHONE_STATE);

            }
        } else {
            registerPhoneStateListener();
        }

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        mIntentFilter.addAction(ACTION_SENT_SMS_ACTION);
        mIntentFilter.addAction(ACTION_PROVIDER_RAD_POPUP);
        mIntentFilter.addAction(ACTION_SEND_MISSEDCALL_ACTION);
        mIntentFilter.addAction(ACTION_ALERT_NOTIFICATION_ITEM);
        mIntentFilter.addAction(ACTION_CHECK_NOTIFICATION_ITEM);
        mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mIntentFilter.addAction(Intent.ACTION_DOCK_EVENT);
        mIntentFilter.addAction(ACTION_CHECK_MUTE_ITEM);
        mIntentFilter.addAction(ACTION_HD_VOICE_CALL);
        mIntentFilter.addAction(ACTION_CNAP_INFO);
        mIntentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        mIntentFilter.addAction(ACTION_CONTACT_ORIGINAL_IMAGE_RESULT);
        mIntentFilter.addAction(ACTION_TELECOM_UPDATE);
        mIntentFilter.addAction(GEAR_WEAR_ONOFF_SETTING_UPDATE);
        mIntentFilter.addAction(ACTION_REMOVED_NOTIFICATION);
        mIntentFilter.addAction(ACTION_CALL_PERMISSION_ACCEPTED);
        mContext.registerReceiver(mIntentReceiver, mIntentFilter);

        // When the manufacturer matches, changes are watched on logs/allcalls, and queries go to
        // the CallLog provider below Lollipop-plus and to logs/call above it; other devices use
        // the CallLog provider for both.
        if (Build.MANUFACTURER.equals("samsung")) {
            mIsSamsungDevice = true;
            mCurrentCallUri = SAM_CALL_LOG_URI;
            mCurrentCallQueryUri = GED_CALL_LOG_QUERY_URI;
            if (SACallHandlerUtils.overLos()) {
                mCurrentCallQueryUri = SAM_CALL_LOG_QUERY_URI;
            }

        } else {
            mIsSamsungDevice = false;
            mCurrentCallUri = GED_CALL_LOG_URI;
            mCurrentCallQueryUri = GED_CALL_LOG_QUERY_URI;
        }
        Log.d(TAG, "current uri :" + mCurrentCallUri + ", " + mCurrentCallQueryUri);
        // Observer registration, both bindings and cover setup share one try block, so an
        // exception in any of them skips the remaining steps of the block, but the battery and
        // Bluetooth setup below still run.
        try {
            getApplicationContext().getContentResolver().registerContentObserver(
                    mCurrentCallUri, true,
                    mCallLogContentObserver);
            bindHMService();

            bindCHMService();
            mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
            mScover = new Scover();
            // An IllegalArgumentException leaves mIsSupportScover at its false default.
            // initScoverState must run before registerListener because it creates both
            // mCoverManager and the listener.
            try {
                mScover.initialize(mContext);
                mIsSupportScover = true;
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "IllegalArgumentException occur!!! just return!!!!");

            } catch (SsdkUnsupportedException e) {
                Log.w(TAG, "This device does not support S cover feature!!! just return!!!!");
                mIsSupportScover = false;
            }
            if (mIsSupportScover) {
                initScoverState();
                mCoverManager.registerListener(mCoverStateListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int batteryWarningLevelId = Resources.getSystem().getIdentifier("config_lowBatteryWarningLevel",
                "integer", "android");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            VOICEMAIL_NOTIFICATION = VOICEMAIL_NOTIFICATION_NUM_FOR_L;
        } else {
            VOICEMAIL_NOTIFICATION = VOICEMAIL_NOTIFICATION_NUM_FOR_K;
        }
        getApplicationContext().getResources();
        mLowBatteryWarningLevel = Resources.getSystem().getInteger(
                batteryWarningLevelId);
        mSACallBluetoothManager = new SACallBluetoothManager(getApplicationContext());
        Log.d(TAG, "mLowBatteryWarningLevel = "+mLowBatteryWarningLevel);
        // The map is normally still null here, so the first search runs 20 s after creation; with
        // a count of 5 the ticks at 20 s through 100 s each search once, and the tick at 120 s
        // stops.
        if (mConnectionsMap == null || mConnectionsMap.size() == 0) {
            Log.i(TAG, "REQUEST_FIND_PEERS");
            mFindPeersRepeatCnt = 5;
            if(mHandler != null) {
                mHandler.sendEmptyMessageDelayed(REQUEST_FIND_PEERS, REQUEST_FIND_PEERS_REPEATE_DELAY);
            }
        }
    }

    /**
     * Debounce entry point: it cancels any pending check and reposts one for 1000 ms later, and it
     * returns true whether or not anything is eventually sent.
     */
    public boolean sendMissedCallInfo() {
        Log.i(TAG, "message sendMissedCallInfo");
        mHandler.removeMessages(SEND_MISSEDCALL_INFO);
        mHandler.sendEmptyMessageDelayed(SEND_MISSEDCALL_INFO, SEND_MISSEDCALL_INFO_DELAY);
        return true;
    }

    /**
     * Pending missed-call query kept until IUHostManager connects; each call to
     * sendMissedCallInfoDelay replaces it.
     */
    private Task mMissedcallEnabledTask = null;

    /**
     * Runs on mHandler after the debounce. Without READ_CALL_LOG on M or later it shows the
     * permission notice and stops. Otherwise it binds or reuses IUHostManager and either runs the
     * query now or leaves it as a Task for onServiceConnected.
     */
    public void sendMissedCallInfoDelay() {

        Context ctx = getApplicationContext();
        if(SACallHandlerUtils.overMos()) {
            if (ctx.checkSelfPermission(Manifest.permission.READ_CALL_LOG) !=
                    PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "no permission for READ_CALL_LOG");
                SACallPermissionsNoti.isShowNotification(ctx,Manifest.permission.READ_CALL_LOG);
                return;
            }
        }

        boolean missedCallNotiEnabled = bindHMService();
        mMissedcallEnabledTask = new Task() {

            @Override
            public void action() {
        Log.i(TAG,"sendMissedCallInfoDelay"+mCurrentCallQueryUri.toString());
        // Selects missed calls still flagged new, newest first, so row 0 is the most recent one.
        String where = android.provider.CallLog.Calls.NEW + " = 1 ";
                where += " AND ";
        where += android.provider.CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE;
        Cursor cursor = mContext.getContentResolver().query(
                    mCurrentCallQueryUri,
                    new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME}, where,
                    null, CallLog.Calls.DATE + " DESC ");

        if (cursor == null) {
            Log.i(TAG, "cursor = null");
            return;
        }
        ArrayList<String> missedCallNumber = new ArrayList<String>();
        ArrayList<String> missedCallNumberName = new ArrayList<String>();
        ArrayList<Long> missedCallNumberTime = new ArrayList<Long>();
        ArrayList<Long> missedCallNumberId = new ArrayList<Long>();
        try {
            // No new missed calls while a previous list was sent means the user has seen them:
            // queued missed-call JSON is dropped, the peer is told to clear, and the snapshot
            // resets. With nothing sent before (id 0), an empty result just falls through to
            // moveToFirst and returns.
            if (cursor.getCount() < 1 && mLastMisssedCallId != 0) {
                if (mPendingString != null && !mPendingString.isEmpty() ) {

                    for(int i = mPendingString.size()-1; i > -1 ;i--) {
                        if(mPendingString.get(i) != null &&
                                mPendingString.get(i).startsWith("{\"missed_call_")) {
                            Log.i(TAG, "mPendingString remove exist missed call message");
                            mPendingString.remove(i);
                        }
                    }

                }
                sendMissedCallNotificationClear();
                mLastMisssedCallId = 0;
                mMisssedCallCount = 0;
                Log.i(TAG, "cursor = 0");
                return;
            }
            if (!cursor.moveToFirst()) {
                Log.i(TAG, "moveToFirst failed");
                return;
            }

            // The newest row's id and date are read before the loop; the date becomes the
            // message's overall time, and the loop collects every row into parallel lists.
            long curMissedCallNumberId = cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls._ID));
            long curMissedCallNumberTime = cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE));
            do {
                missedCallNumberName.add(cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME)));
                missedCallNumber.add(cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER)));
                missedCallNumberTime.add(cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE)));
                missedCallNumberId.add(cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls._ID)));
            } while (cursor.moveToNext());
            Log.i(TAG, "mLastMisssedCallId " + mLastMisssedCallId);
            Log.i(TAG, "curMissedCallNumberId " + curMissedCallNumberId);
            Log.i(TAG, "cursor.getCount() " + cursor.getCount());
            Log.i(TAG, "mMisssedCallCount " + mMisssedCallCount);
            // Sends only on change. After a previous send with newest id 42 and count 2, a new
            // missed call (newest id 43) triggers a send, and so does reading one call (count 1);
            // an unchanged result sends nothing.
            if (mLastMisssedCallId != curMissedCallNumberId ||
                    mMisssedCallCount != cursor.getCount()) {
                Log.i(TAG, "missedCallNumber " + missedCallNumber.size());
                sendMissedCallInformation(missedCallNumber,missedCallNumberName, curMissedCallNumberTime,missedCallNumberTime,missedCallNumberId);
                mLastMisssedCallId = curMissedCallNumberId;
                mMisssedCallCount = cursor.getCount();
            }
        } finally {
            cursor.close();
            }
            }
        };
        // Flags are refreshed here only when the binding already existed; otherwise
        // onServiceConnected refreshes them before running the task.
        if (missedCallNotiEnabled) {
            isNotiMissedcallEnabled = isNotiMissedcallEnabled();
            isNotiLimitationEnabled = isNotiLimitationEnabled();
            mMissedcallEnabledTask.action();
            mMissedcallEnabledTask = null;
        }
    }

    /**
     * Records the newest new missed-call id without sending or changing mMisssedCallCount, so a
     * later check with the same count and id stays silent.
     */
    public void setLastMissedCallId() {
        Log.i(TAG, "setLastMissedCallId");
        String where = android.provider.CallLog.Calls.NEW + " = 1 ";
        where += " AND ";
        where += android.provider.CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE;
        Cursor cursor = mContext.getContentResolver().query(
                mCurrentCallQueryUri,
                new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME}, where,
                null, CallLog.Calls.DATE + " DESC ");
        if (cursor == null) {
            Log.i(TAG, "cursor = null");
            return;
        }
        try {
            if (cursor.moveToFirst() && cursor.getCount() >= 1) {
                long curMissedCallNumberId = cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls._ID));
                Log.i(TAG, "mLastMisssedCallId " + mLastMisssedCallId);
                Log.i(TAG, "curMissedCallNumberId " + curMissedCallNumberId);
                mLastMisssedCallId = curMissedCallNumberId;
            } else {
                Log.i(TAG, "moveToFirst failed");
            }
        } finally {
            cursor.close();
        }

    }

    private boolean mMuteRequest;

    /**
     * Runs the same missed-call query as sendMissedCallInfoDelay and closes the cursor at once;
     * the result is false on every path, including the permission-denied one.
     */
    public boolean wakeupLogsDB() {
        Log.i(TAG, "wakeupLogsDB");
        Context ctx = getApplicationContext();
        if(SACallHandlerUtils.overMos()) {
            if (ctx.checkSelfPermission(Manifest.permission.READ_CALL_LOG) !=
                    PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "no permission for READ_CALL_LOG");
                SACallPermissionsNoti.isShowNotification(ctx,Manifest.permission.READ_CALL_LOG);
                return false;
            }
        }
        String where = android.provider.CallLog.Calls.NEW + " = 1 ";
        where += " AND ";
        where += android.provider.CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE;
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(mCurrentCallQueryUri,
                    new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME}, where,
                    null, CallLog.Calls.DATE + " DESC ");

            if (c == null) {
                return false;
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "Error mCurrentCallQueryUri", e);

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Message order to the peer: notification enable flag, caller image, contact name, emergency
     * or voicemail tag, reject list, phone type, SIM slot (multi-SIM only), then call type. Most
     * are queued when no peer is connected, but sendNotificationInfo is not.
     */
    public void sendAllCallInformation(String number) {
        sendNotificationInfo();
        sendCallerImage(SACallHandlerUtils.getImageFromContact(getApplicationContext(),number));
        sendContactName(number, SACallHandlerUtils.getContactName(getApplicationContext(),number));
        sendPreDefinedName(number);
        sendRejectMessageList(SACallHandlerUtils.getRejectMsgList(getApplicationContext()));
        sendPhoneType();
        sendPhoneID();
        sendCallType();
    }

    @Override
    public void onLowMemory() {
        Log.e(TAG, "onLowMemory  has been hit better to do  graceful  exit now");
    }

    @Override
    public void releaseAgent() {
        Log.i(TAG, "releaseAgent");
        onDestroy();
        super.releaseAgent();
    }

    public void onDestroy() {
        Log.i(TAG, "Service Stopped.");
        if(mTelephonyManager != null) {
            mTelephonyManager.listen(mPhoneStateListener,
                    PhoneStateListener.LISTEN_NONE);
        }
        if(mTelephonyManager2 != null) {
            mTelephonyManager2.listen(mPhoneStateListener,
                    PhoneStateListener.LISTEN_NONE);
        }
        // The receiver is unregistered unconditionally, so onDestroy relies on onCreate having
        // registered it.
        mContext.unregisterReceiver(mIntentReceiver);
        getApplicationContext().getContentResolver().unregisterContentObserver(
                mCallLogContentObserver);
        if(mHandler != null && mHandler.hasMessages(REQUEST_FIND_PEERS)) {
            mHandler.removeMessages(REQUEST_FIND_PEERS);
        }
        if (mCoverManager != null && mCoverStateListener != null) {
            mCoverManager.unregisterListener(mCoverStateListener);
        }
        // unbindService throws IllegalArgumentException when the connection is not bound, which
        // the disconnect callbacks may already have done; each unbind is therefore guarded
        // separately.
        try {
            mContext.unbindService(mHMServiceConn);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "IU service not bound");
        }
        mIUHostManager = null;
        try {
            mContext.unbindService(mConnetionHMServiceConn);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "ICHM service not bound");
        }
        mICHostManager = null;
        mIsCHMBound = false;
    }

    /**
     * Iterates over a copy of the key set so entries can be removed from the map inside the loop;
     * an emptied map becomes null, which senders read as disconnected.
     */
    public boolean closeConnection() {
        if (mConnectionsMap != null) {
            ArrayList<Integer> cList = new ArrayList<Integer>(mConnectionsMap.keySet());
            Iterator<Integer> i = cList.iterator();
            while (i.hasNext()) {
                Integer key = i.next();
                Log.i(TAG, "KEYS found are" + key);
                SecCallHandlerProviderConnectionHandler entry = mConnectionsMap.get(key);
                entry.close();
                mConnectionsMap.remove(key);
            }
            if (mConnectionsMap.size() == 0) {
                mConnectionsMap = null;
            }
        } else {
            Log.e(TAG, "mConnectionsMap is null");
        }
        return true;
    }

    /**
     * Closes and removes one connection by id; removing the last one sets the map to null.
     */
    public boolean closeConnection(int uHandler) {
        if (mConnectionsMap != null) {
            Log.i(TAG, "KEYS found are" + uHandler);
            SecCallHandlerProviderConnectionHandler entry = mConnectionsMap.get(uHandler);
            entry.close();
            mConnectionsMap.remove(uHandler);
            if (mConnectionsMap.size() == 0) {
                mConnectionsMap = null;
            }
        } else {
            Log.e(TAG, "mConnectionsMap is null");
        }
        return true;
    }

    /**
     * Flush-and-resync work for a newly connected peer, kept until IUHostManager is connected if
     * it is not already.
     */
    private Task mServiceConnectionResponseTask = null;
    @Override
    protected void onServiceConnectionResponse(SAPeerAgent uPeerAgent, SASocket uSocket, int uResult) {
        if (uResult == SAAgentV2.CONNECTION_SUCCESS) {
            if (uSocket != null) {
                boolean connected = bindHMService();
                SecCallHandlerProviderConnectionHandler vUHandler = (SecCallHandlerProviderConnectionHandler) uSocket;
                if (mConnectionsMap == null) {
                    mConnectionsMap = new HashMap<Integer, SecCallHandlerProviderConnectionHandler>();
                }
                // The id starts from the low 8 bits of the clock and counts up past any id already
                // in use. For 1234567 ms, 1234567 & 255 = 135; if 135 is taken the id becomes 136.
                int connectionId = (int) (System.currentTimeMillis() & 255);
                while (mConnectionsMap.containsKey(connectionId)) {
                    connectionId++;
                }
                vUHandler.mConnectionId = connectionId;
                Log.d(TAG, "onServiceConnection connectionID = " + vUHandler.mConnectionId);
                mConnectionsMap.put(vUHandler.mConnectionId, vUHandler);
                currentDeviceName = uSocket.getConnectedPeerAgent().getAccessory().getAddress();
                Log.d(TAG, "onServiceConnection currentDeviceName = " + currentDeviceName);
                // The reject list is sent before the deferred Task; while the connection is new
                // and not SCS it goes straight out.
                sendRejectMessageList(SACallHandlerUtils.getRejectMsgList(getApplicationContext()));

                mServiceConnectionResponseTask = new Task() {
                    @Override
                    public void action(){
                        // a call is in progress
                        if (mPrevCallState != 0 && !isSCSconnection()) {

                            // A non-zero previous state means a call is ringing or active, so the
                            // new peer gets the enable flag and HD status; an SCS connection skips
                            // this.
                            sendNotificationInfo();
                            sendHDVoiceIncomingStatus();
                        }
                        if (mPendingString != null && !mPendingString.isEmpty()) {
                            Log.d(TAG,"onServiceConnectionResponse mPendingString "+mPendingString.size());
                            // The counter rises on each connect that finds queued strings and
                            // resets only after a loop completes, so three consecutive failed
                            // flushes let the fourth discard the queue.
                            if(++mPendingRetryCount > MAX_PENDING_RETRY){
                                mPendingString.clear();
                                mPendingString = null;
                                mPendingRetryCount = 0;
                                Log.d(TAG,"retry MAX");
                                return;
                            }
                            // Walks from the end to index 0 so removals do not shift unvisited
                            // entries; because new strings are inserted at index 0, the oldest is
                            // sent first.
                            for(int i = mPendingString.size()-1; i > -1 ;i--) {
                                if(mPendingString.get(i) != null &&
                                        mPendingString.get(i).startsWith("{\"voicemail_request")) {
                                    Log.i(TAG, "mPendingString isVoicemail");
                                    if (isNotiVoicemailEnabled) {
                                        sendString(mPendingString.get(i),false);
                                    }
                                    // Voicemail and missed-call entries are removed even when the
                                    // host setting suppresses them, so a disabled type never
                                    // lingers in the queue.
                                    mPendingString.remove(i);
                                } else if(mPendingString.get(i) != null &&
                                        mPendingString.get(i).startsWith("{\"identifier\":\"missed_call_")) {
                                    Log.i(TAG, "mPendingString isMissedCall");
                                    if (isNotiMissedcallEnabled) {
                                        sendString(mPendingString.get(i),false);
                                    }
                                    mPendingString.remove(i);
                                } else {
                                    // Other entries are removed only if sendString started a send,
                                    // which happens whenever the map is non-empty, not when
                                    // delivery succeeds.
                                    if (sendString(mPendingString.get(i),false)) {
                                        mPendingString.remove(i);
                                    }
                                }
                            }
                             mPendingRetryCount = 0;
                        }
                        // Runs a fresh missed-call check after every connect so the peer receives
                        // the current list, even when the queue was empty.
                        sendMissedCallInfo();
                    }
                };
                // Runs now only if IUHostManager was already bound; exceptions are caught so a
                // failing resync does not undo the registration above.
                if (connected) {
                    isNotiVoicemailEnabled = isNotiVoicemailEnabled();
                    isNotiMissedcallEnabled = isNotiMissedcallEnabled();
                    try {
                        mServiceConnectionResponseTask.action();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mServiceConnectionResponseTask = null;
                }
            } else {
                Log.e(TAG, "SASocket object is null");
            }
        } else if (uResult == SAAgentV2.CONNECTION_FAILURE_PEERAGENT_REJECTED
                || uResult == SAAgentV2.CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE) {
            Log.e(TAG,
                    "CONNECTION_FAILURE_PEERAGENT_REJECTED, CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE");
        } else if (uResult == SAAgentV2.CONNECTION_ALREADY_EXIST) {
            Log.w(TAG, "CONNECTION_ALREADY_EXIST");
        } else {
            Log.e(TAG,
                    "onServiceConnectionResponse result error =" + uResult);
        }
    }

    /**
     * Routes by plain substring containment, so the first matching branch wins when a payload
     * contains several identifiers. General commands are handled only on Lollipop and later.
     */
    private void onDataAvailableonChannel(String peerAgentId, long channelId, String inputData) {
        Log.i(TAG, "incoming data on channel = " + channelId + ": from peer =" + peerAgentId);
        if(inputData.contains(SACallHandlerModel.SEND_REJECT_MESSAGE_RQST)) {
            getRejectMessage(inputData);
        } else if(inputData.contains(SACallHandlerModel.CHECK_CONTACT_NAME)){
            checkContactName(inputData);
        } else if(inputData.contains(SACallHandlerModel.TAGRejectCall.IDENTIFIER)) {
            SACallJSONForNoModem.getJsonForRejectCall(mContext,inputData,mTelephonyManager,mIsSamsungDevice);
        } else if(inputData.contains(SACallHandlerModel.TAGRequestCall.IDENTIFIER)) {
            // The emergency check replies to the peer before the call request is handed to
            // SACallJSONForNoModem.
            sendIsEmergency(inputData);
            SACallJSONForNoModem.getJsonForRequestCall(mContext,inputData);
        } else if(inputData.contains(SACallHandlerModel.TAGCallControlCommand.IDENTIFIER)) {
            SACallJSONForNoModem.getJsonForCallControlCommand(mContext,inputData,mTelephonyManager);
        } else if(inputData.contains(SACallHandlerModel.GENERAL_COMMAND_ID)&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            runGeneralCommand(inputData);
        }
    }

    /**
     * A parse failure is only logged and leaves the structure with whatever defaults
     * GeneralCommandJson has; commands are matched by exact string equality, and unknown commands
     * do nothing.
     */
    private void runGeneralCommand(String inputData){
        GeneralCommandJson structure = new GeneralCommandJson();
        Log.i(TAG, "runGeneralCommand");
        try {
            structure.fromJSON(inputData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final SACallHandlerGeneralCommand generalCommand = new SACallHandlerGeneralCommand();
        generalCommand.command = structure.getCommand();
        generalCommand.extra = structure.getExtra();
        // Ignored while an earlier silence request is still outstanding. mMuteRequest is set,
        // which makes the next OFFHOOK or IDLE restore the ringer mode, except above Lollipop on a
        // manufacturer-matched device.
        if(("SILENCE_RINGER").equals(generalCommand.command) && !mMuteRequest) {
            if(!(SACallHandlerUtils.overLos() && mIsSamsungDevice)) {
                mMuteRequest = true;
            }
            SACallHandlerUtils.runSilenceRinger(getApplicationContext(),mPrevCallState,mIsSamsungDevice);
        } else if(("CLS_MISSED_NOTI_WITHOUT_DB").equals(generalCommand.command)) {
            // Below Lollipop the notification is cleared by broadcast; above it TelecomManager is
            // tried first, and the broadcast is used if that throws.
            if(!SACallHandlerUtils.overLos()) {
                removeMissedCallNotiWithoutUpdatingDB();
            } else {
                try {
                    TelecomManager tm = (TelecomManager)mContext.getSystemService(Context.TELECOM_SERVICE);
                    tm.cancelMissedCallsNotification();
                } catch(Exception e) {
                    e.printStackTrace();
                    removeMissedCallNotiWithoutUpdatingDB();
                }
            }
        } else if(("GET_INFO_DURING_CALL").equals(generalCommand.command)) {
            String number = generalCommand.extra;
            sendContactName(number, SACallHandlerUtils.getContactName(getApplicationContext(),number));
            sendPreDefinedName(number);
            sendPhoneType();
        } else if(("GET_CALL_IMAGE").equals(generalCommand.command)) {
            String number = generalCommand.extra;
            sendCallerImage(SACallHandlerUtils.getImageFromContact(getApplicationContext(),number));
        } else if(("GET_INFO_MAKE_CALL").equals(generalCommand.command)) {
            String number = generalCommand.extra;
            sendContactName(number, SACallHandlerUtils.getContactName(getApplicationContext(),number));
            sendPreDefinedName(number);
            sendCallerImage(SACallHandlerUtils.getImageFromContact(getApplicationContext(),number));
            sendPhoneType();
        } else if(("RSP_RAD_POPUP").equals(generalCommand.command)) {
            responseRADPopup(generalCommand.extra);
        } else if(("RSP_VOICEMAIL").equals(generalCommand.command)) {
            responseVoicemail(generalCommand.extra);
        } else if(("RSP_MISSEDCALL").equals(generalCommand.command)) {
            updateMissedCallInfo();
        } else if(("MUTE_BUTTON_STATUS").equals(generalCommand.command)) {
            sendMuteButtonStatus(mMuteStatus,generalCommand.extra);
        } else if (("REQ_EMERGENCY_NUMBER").equals(generalCommand.command)) {
            sendEmergencyModeNumber();
        } else if (("REQ_HDVOICE_INCOMING_STATUS").equals(generalCommand.command)) {
            sendHDVoiceIncomingStatus();
            if(isNAVender()) {
                sendHDVoiceStatusVZW();
            }
        } else if (("REQ_HDVOICE_OUTGOING_STATUS").equals(generalCommand.command)) {
            sendHDVoiceStatus();
            if(isNAVender()) {
                sendHDVoiceStatusVZW();
            }
        }else if (("REQ_CNAP_INFO").equals(generalCommand.command)) {
            mIsCNAPRequested = true;
            requestCNAPInfo();
        } else if(("REQ_REJECT_MSG_LIST").equals(generalCommand.command)) {
            Log.d(TAG,"Try to sendRejectMessageList by Request");
            sendRejectMessageList(SACallHandlerUtils.getRejectMsgList(getApplicationContext()));
        } else if(("CALLLOG_LAUNCH").equals(generalCommand.command)) {
            requestCallLogLaunch();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a non-activity
     * context.
     */
    private void requestCallLogLaunch() {
        Log.d(TAG,"requestCallLogLaunch ");
        Intent CallLog = new Intent();
        CallLog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CallLog.setAction("com.android.phone.action.RECENT_CALLS");
        launchActivity(CallLog);
    }

    /**
     * Wakes the screen and dismisses the keyguard before starting the activity. The posted release
     * drops the lock after 3 s, and the lock's own 5 s timeout covers the case where that release
     * never runs.
     */
    private void launchActivity(Intent intent) {
        WakeLock.acquire(mContext);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                WakeLock.release();
            }
        }, 3000);

        dismissKeyguard();
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "startActivity : ActivityNotFoundException");
        }
    }
    private void dismissKeyguard() {
        Log.i(TAG, "dismissKeyguard()");
        KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);

        WindowManagerFactory.get().dismissKeyguard(keyguardManager);
    }

    /**
     * Parses the number from the peer's request and answers through sendContactName, which sends
     * nothing when no contact name is found.
     */
    private void checkContactName(String inputData) {
        ContactNameJson structure = new ContactNameJson();
        Log.i(TAG,"checkContactName");
        {
            try {
                structure.fromJSON(inputData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SACallHandlerContactName name = new SACallHandlerContactName();
        name.mPhoneNumber = structure.getNumber();

        sendContactName(name.mPhoneNumber,
                SACallHandlerUtils.getContactName(getApplicationContext(),name.mPhoneNumber));
    }

    /**
     * Broadcasts an update for the phone package's notification with a one-element int array whose
     * value is 0.
     */
    private void updateMissedCallInfo() {

        Intent intent = new Intent();
        int[] isClear = new int[1];
        intent.setAction(ACTION_UPDATE_NOTIFICATION_ITEM);
        intent.putExtra("NOTIFICATION_PACKAGE_NAME", "com.android.phone");
        intent.putExtra("NOTIFICATION_ITEM_ID", isClear);

        BroadcastHelper.sendBroadcast(mContext, intent);
    }

    /**
     * Sends the peer's chosen reject text as an SMS using the subscription id captured at the last
     * ringing call.
     */
    private void getRejectMessage(String inputData) {
        RejectMessageDataJson structure = new RejectMessageDataJson();
        Log.i(TAG, "getRejectMessage");
        {
            try {
                structure.fromJSON(inputData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        final SACallHandlerRejectMessageData data = new SACallHandlerRejectMessageData();
        data.mPhoneNumber = structure.getRejectNumber();
        data.mRejectMessage = structure.getRejectMessage();
        SACallSmsManager.sendSms(getApplicationContext(), data.mPhoneNumber, data.mRejectMessage,mLastSubscriptionId);
    }

    /**
     * Returns true as soon as a send thread is started; I/O failures inside the thread are only
     * logged. With no peer, the string is queued only when isBackup is true, and false is returned
     * either way.
     */
    private boolean sendString(final String aString, final boolean isBackup) {
        // Each connected socket receives the same bytes, encoded with the platform default
        // charset, on channel 104.
        if (mConnectionsMap != null && mConnectionsMap.size() != 0) {
            //간혹 mConnectionsMap가 null이 나올 수 있음을 장담할 수 없음.
            new Thread("THR:SACallHandlerService_2") {
                public void run() {
                    if(mConnectionsMap != null) {
                        try {
                            ArrayList<Integer> cList = new ArrayList<Integer>(mConnectionsMap.keySet());
                            Iterator<Integer> i = cList.iterator();
                            while (i.hasNext()) {
                                Integer key = i.next();
                                Log.i(TAG, "mConnectionsMap found are" + key);
                                SecCallHandlerProviderConnectionHandler conn = mConnectionsMap.get(key);
                                conn.send(CALL_HANDLER_CHANNEL_ID, aString.getBytes());
                            }
                        } catch (IOException e) {
                            Log.e(TAG,"I/O Error occured while send");
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            }.start();
            return true;
        }
        Log.i(TAG, "mConnectionsMap is null");
        if(isBackup) {
            Log.i(TAG, "mConnectionsMap is null and pending true");
            putJsonStringToQue(aString);
        }
        return false;
    }

    /**
     * A null list sends nothing. Like most senders below, it skips an SCS connection and queues
     * the JSON when no peer is connected.
     */
    public void sendRejectMessageList(SACallHandlerRejectMessageList tb1) {
        String sendingMsg = "";
        Log.d(TAG,"sendRejectMessageList start ");
        if(tb1 == null) {
            Log.d(TAG,"rejectList is null ");
            return;
        }
        RejectMessageListJson structure = new RejectMessageListJson();
        structure.setList(tb1.getList());
        try {
            sendingMsg = structure.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"sendRejectMessageList tb response  message  size = " + sendingMsg.length());
        if(!isSCSconnection()) {
            sendString(sendingMsg,true);
        }
    }

    /**
     * An empty extra tells the peer the requested number is not an emergency number;
     * sendIsEmergency relies on this.
     */
    public void sendEmergencyNumber(String number) {
        String sendingMsg = "";
        GeneralCommandJson structure = new GeneralCommandJson();
        structure.setCommand("EMERGECY_NUMBER");
        structure.setExtra(number);
        Log.d(TAG,"sendEmergencyNumber start ");

        try {
            sendingMsg = structure.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"sendEmergencyNumber tb response  message  size = " + sendingMsg.length());
        if(!isSCSconnection()) {
            sendString(sendingMsg,true);
        }
    }
    /**
     * Triggered by the telecom "silenceRinger" event, so the peer can silence its own ringing too.
     */
    public void sendSilenceRingerToGear() {
        String sendingMsg = "";
        GeneralCommandJson structure = new GeneralCommandJson();
        structure.setCommand("SILENCE_RINGER_TO_GEAR");
        try {
            sendingMsg = structure.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"sendSilenceRingerToGear tb response  message  size = " + sendingMsg.length());
        if(!isSCSconnection()) {
            sendString(sendingMsg,true);
        }
    }
    public void sendVoicemailNumber(String number) {
        String sendingMsg = "";
        GeneralCommandJson structure = new GeneralCommandJson();
        structure.setCommand("VOICEMAIL_NUMBER");
        structure.setExtra(number);

        Log.d(TAG,"sendVoicemailNumber start ");
        try {
            sendingMsg = structure.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"sendVoicemailNumber tb response  message  size = " + sendingMsg.length());
        if(!isSCSconnection()) {
            sendString(sendingMsg,true);
        }
    }

    /**
     * On multi-SIM builds, the phone type of the active slot is read through
     * MultiSimManager.getCurrentPhoneType(phoneId) before M and through the hidden
     * TelephonyManager.getCurrentPhoneType(subId) from M on; any reflection failure falls back to
     * getPhoneType.
     */
    public void sendPhoneType() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        int currentPhoneType = tm.getPhoneType();
        int id = 0;

        if (SACallHandlerUtils.isMultiSimConfigEnabled()) {
            if(!SACallHandlerUtils.overMos()) {
            try{
                id = SACallHandlerUtils.getPhoneId();
                String multiSimManagerClassName = "com.samsung.android.telephony.MultiSimManager";
                Class<?> multiSimManagerClass = Class.forName(multiSimManagerClassName);
                Method method = multiSimManagerClass.getDeclaredMethod("getCurrentPhoneType",int.class);
                method.setAccessible(true);
                currentPhoneType = (Integer) method.invoke(multiSimManagerClass, id);
                Log.d(TAG, "getMultiSimPhoneId, mPhoneId : " + id);
            } catch(Exception e) {
                Log.d(TAG,"Get correct phone type Exception happen:"+ e);
                currentPhoneType = tm.getPhoneType();
            }
            } else {
            try{
                int mSubId = Integer.valueOf(SACallHandlerUtils.getSubId(getApplicationContext(),mIsSamsungDevice));
                Object telephonyObject = tm;
                String _className = telephonyObject.getClass().getName();

                Class<?>  TelephonyManagerClass= Class.forName(_className);
                Method method = TelephonyManagerClass.getDeclaredMethod("getCurrentPhoneType",int.class);
                method.setAccessible(true);   //private를 사용하기 위한 코드 접근제한자를 임시로 해제
                currentPhoneType = (Integer) method.invoke(telephonyObject, mSubId);
                Log.d(TAG, "getSubId, mSubId : " + mSubId);
            } catch(Exception e) {
                Log.d(TAG,"Get correct phone type Exception happen:"+ e);
                currentPhoneType = tm.getPhoneType();
            }
            }
            Log.d(TAG, "getCurrentPhoneType, phoneType : " + currentPhoneType);
        }
        // Types outside the four listed constants are reported as PHONE_TYPE_UNKNOWN.
        String state = "PHONE_TYPE_UNKNOWN";

        switch (currentPhoneType) {
            case TelephonyManager.PHONE_TYPE_NONE:
                state = "PHONE_TYPE_NONE";
                break;
            case TelephonyManager.PHONE_TYPE_GSM:
                state = "PHONE_TYPE_GSM";
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                state = "PHONE_TYPE_CDMA";
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
                state = "PHONE_TYPE_SIP";
                break;
        }
        String sendingMsg = "";
        GeneralCommandJson structure = new GeneralCommandJson();
        structure.setCommand("PHONE_TYPE");
        structure.setExtra(state);

        Log.d(TAG,"sendPhoneType start ");
        try {
            sendingMsg = structure.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"sendPhoneType tb response  message  size = " + sendingMsg.length());
        if(!isSCSconnection()) {
            sendString(sendingMsg,true);
        }
    }

    /**
     * Single-SIM builds send nothing; on multi-SIM builds only slot id 1 is reported as "1", and
     * any other value, including negative ids, as "0".
     */
    private void sendPhoneID() {
        if (!SACallHandlerUtils.isMultiSimConfigEnabled()) {
            return;
        }
        int id = SACallHandlerUtils.getPhoneId();
        String phoneId = "0";
        if(id == 1) {
            phoneId = "1";
        }

        String sendingMsg = "";
        GeneralCommandJson structure = new GeneralCommandJson();
        structure.setCommand("PHONE_ID");
        structure.setExtra(phoneId);

        Log.d(TAG,"sendPhoneID start ="+id);
        try {
            sendingMsg = structure.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(!isSCSconnection()) {
            sendString(sendingMsg,true);
        }
    }

    /**
     * Drops the held missed-call message so it cannot reach the peer after the clear; unlike most
     * senders it has no SCS check and queues when disconnected.
     */
    public void sendMissedCallNotificationClear() {
        mPendingMissedcall = null;
        GeneralCommandJson structure = new GeneralCommandJson();
        structure.setCommand("CLEAR_MISSED_CALL_NOTIFICATION");
        String sendingMsg = "";
        try {
            sendingMsg = structure.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG,"sendNotificationClearInformation");
        sendString(sendingMsg,true);
    }

    /**
     * Sent with backup false, so the prompt is lost when no peer is connected.
     */
    public void sendLauchRADPopup() {
        GeneralCommandJson structure = new GeneralCommandJson();
        structure.setCommand("LAUNCH_RAD_POPUP");
        structure.setExtra("1");
        Log.d(TAG,"sendLauchRADPopup");
        String sendingMsg = "";
        try {
            sendingMsg = structure.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"sendLauchRADPopup tb response  message  size = " + sendingMsg.length());
        if(!isSCSconnection()) {
            sendString(sendingMsg,false);
        }
    }

    /**
     * Pending enable-flag message kept until IUHostManager connects; onServiceConnected refreshes
     * isCallEnabled before running it.
     */
    private Task mCallEnabledTask = null;
    /**
     * Sends "1" or "0" from isCallEnabled; an SCS connection returns before any binding is
     * attempted.
     */
    public void sendNotificationInfo() {
        if(isSCSconnection()) {
            return;
        }
        boolean callNotiEnabled = bindHMService();
        mCallEnabledTask = new Task() {
            @Override
            public void action() {
                GeneralCommandJson structure = new GeneralCommandJson();
                structure.setCommand("ENABLE_NOTIFICATION");
                if(isCallEnabled) {
                    structure.setExtra("1");
                } else {
                    structure.setExtra("0");
                }
        String sendingMsg = "";
        try {
            sendingMsg = structure.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendString(sendingMsg,false);
            }
        };

        if (callNotiEnabled) {
            isCallEnabled = isCallEnabled();
            mCallEnabledTask.action();
            mCallEnabledTask = null;
        }
    }

    /**
     * Decides voice or video through the reflective isVideoCall, so a reflection failure reports
     * VOICE.
     */
    public void sendCallType() {
        Log.d(TAG, "sendCallType");
        String type = "VOICE";

        if(isVideoCall()) {
            type = "VIDEO";
        }
        GeneralCommandJson structure = new GeneralCommandJson();
        structure.setCommand("CALL_TYPE");
        structure.setExtra(type);
        String sendingMsg = "";
        try {
            sendingMsg = structure.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(!isSCSconnection()) {
            sendString(sendingMsg,true);
        }
    }

    /**
     * The same selection is broadcast under both action names, so receivers listening for either
     * name get it.
     */
    public void responseRADPopup(String select) {
        Log.d(TAG,"responseRADPopup "+select);

        Intent intent = new Intent(ACTION_RAD_SELECT);
        intent.putExtra(EXTRA_RAD_POPUP_SELECT, select);

        BroadcastHelper.sendBroadcast(mContext, intent);

        intent = new Intent(ACTION_NEW_NAME_RAD_SELECT);
        intent.putExtra(EXTRA_RAD_POPUP_SELECT, select);

        BroadcastHelper.sendBroadcast(mContext, intent);
    }

    /**
     * Asks the notification service to remove notification id 1 of the dialer package, which is
     * com.android.server.telecom above Lollipop, without touching the call-log new flags.
     */
    public void removeMissedCallNotiWithoutUpdatingDB() {
        String packName = "com.android.phone";
        if(SACallHandlerUtils.overLos()) {
            packName = "com.android.server.telecom";
        }
        Intent intent = new Intent("com.samsung.accessory.goproviders.sanotificationservice.ACTION_CLEAR_NOTIFICATION_FROM_GEAR");
        intent.putExtra("packageName",packName);
        intent.putExtra("notificationId",1);
        Log.d(TAG,"removeMissedCallNotiWithoutUpdatingDB for "+packName);
        BroadcastHelper.sendBroadcast(mContext, intent,
                "com.samsung.accessory.permission.TRANSPORTING_NOTIFICATION_ITEM");

    }

    /**
     * Only the value "1" opens the voicemail number settings; any other answer is just logged.
     */
    public void responseVoicemail(String select) {
        Log.d(TAG,"responseVoicemail "+select);
        if(select.equals("1")) {
            addVoiceMailNumberPanel();
        }
    }

    /**
     * Explicitly targets the phone package's call settings activity in a new task.
     */
    private void addVoiceMailNumberPanel() {
        Log.d(TAG,"addVoiceMailNumberPanel ");
        Intent CallLog = new Intent(ACTION_ADD_VOICEMAIL);
        CallLog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CallLog.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        CallLog.setClassName("com.android.phone", "com.android.phone.callsettings.CallSettingsActivity");
        mContext.startActivity(CallLog);
    }

    /**
     * Parses the number from the peer's call-request JSON. On multi-SIM builds the emergency test
     * uses the slot-0 phone id from MultiSimManager, and the voicemail number read there is only
     * logged. A reply is sent on every path: the number if it is an emergency number, otherwise
     * "".
     */
    public void sendIsEmergency(String number) {

        JsonRequestCall json = new JsonRequestCall();
        try {
            json.fromJSON(number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String vNumber = json.getNumber();
        Log.i(TAG,"sendIsEmergency : ");
        if(SACallHandlerUtils.isMultiSimConfigEnabled()) {
            try {
                String multiSimManagerClassName = "com.samsung.android.telephony.MultiSimManager";
                Class<?>multiSimManagerClass = Class.forName(multiSimManagerClassName);

                Method method = multiSimManagerClass.getDeclaredMethod("getMultiSimPhoneId",int.class);

                method.setAccessible(true);
                int mPhoneId = (Integer)method.invoke(multiSimManagerClass, 0);
                Log.i(TAG, "getMultiSimPhoneId, mPhoneId : " + mPhoneId);

                Method method1 = multiSimManagerClass.getDeclaredMethod("getVoiceMailNumber", int.class);
                method1.setAccessible(true);
                String isVoiceMailNumber = (String)method1.invoke(multiSimManagerClass, mPhoneId);
                Log.i(TAG, "getVoiceMailNumber, isVoiceMailNumber : " + isVoiceMailNumber);

                if (isEmergencyNumber(mPhoneId, vNumber) == true ) {
                    sendEmergencyNumber(vNumber);
                } else {
                    sendEmergencyNumber("");
                }
            } catch(Exception e) {
                Log.d(TAG,e.toString());
                if(PhoneNumberUtils.isEmergencyNumber(vNumber)) {
                    sendEmergencyNumber(vNumber);
                } else {
                    sendEmergencyNumber("");
                }
            }
        } else {
            if(PhoneNumberUtils.isEmergencyNumber(vNumber)) {
                sendEmergencyNumber(vNumber);
            } else {
                sendEmergencyNumber("");
            }
        }
    }

    /**
     * The emergency check takes precedence over the voicemail check. The multi-SIM path compares
     * the number by plain string equality with the slot's voicemail number, and if neither matches
     * nothing is sent.
     */
    public void sendPreDefinedName(String number) {
        if(SACallHandlerUtils.isMultiSimConfigEnabled()) {
            try {
                String multiSimManagerClassName = "com.samsung.android.telephony.MultiSimManager";
                Class<?> multiSimManagerClass = Class.forName(multiSimManagerClassName);

                Method method = multiSimManagerClass.getDeclaredMethod("getMultiSimPhoneId",int.class);

                method.setAccessible(true);
                int mPhoneId = (Integer)method.invoke(multiSimManagerClass, 0);
                Log.i(TAG, "getMultiSimPhoneId, mPhoneId : " + mPhoneId);

                Method method1 = multiSimManagerClass.getDeclaredMethod("getVoiceMailNumber", int.class);
                method1.setAccessible(true);
                String isVoiceMailNumber = (String)method1.invoke(multiSimManagerClass, mPhoneId);
                Log.i(TAG, "getVoiceMailNumber, isVoiceMailNumber : " + isVoiceMailNumber);

                if (isEmergencyNumber(mPhoneId, number) == true ) {
                    sendEmergencyNumber(number);
                } else if (number != null && number.equals(isVoiceMailNumber)){
                    sendVoicemailNumber(number);
                }
            } catch(Exception e) {
                Log.d(TAG,e.toString());
                if(PhoneNumberUtils.isEmergencyNumber(number)) {
                    sendEmergencyNumber(number);
                } else if(PhoneNumberUtils.isVoiceMailNumber(number)) {
                    sendVoicemailNumber(number);
                }
            }
        } else {
            if(PhoneNumberUtils.isEmergencyNumber(number)) {
                sendEmergencyNumber(number);
            } else if(PhoneNumberUtils.isVoiceMailNumber(number)) {
                sendVoicemailNumber(number);
            }
        }
    }

    /**
     * Sends nothing when the lookup found no name, whether null or empty, so the peer keeps
     * showing the number.
     */
    public void sendContactName(String number, String ContactName) {
        String sendingMsg = "";
        Log.d(TAG,"sendContactName start ");
        if(ContactName == null) {
            Log.d(TAG,"contactName is null ");
            return;
        }
        if(ContactName.equals("")) {
            Log.d(TAG, "contactName is none ");
            return;
        }
        ContactNameJson structure = new ContactNameJson();
        structure.setNumber(number);
        structure.setContactName(ContactName);
        try {
            sendingMsg = structure.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"sendContactName tb  response  message  size = " + sendingMsg.length());
        if(!isSCSconnection()) {
            sendString(sendingMsg,true);
        }
    }

    /**
     * A null structure means no image source was found, and nothing is sent.
     */
    public void sendCallerImage(SACallHandlerImageStructure imageStructure) {
        String sendingMsg = "";
        Log.d(TAG,"sendCallerImage start ");
        if(imageStructure == null) {
            Log.d(TAG,"ImageStructure is null ");
            return;
        }
        ImageStructureJson structure = new ImageStructureJson(imageStructure.getPhoneNumber(),
                imageStructure.getWidth(),imageStructure.getHeight(),imageStructure.getData(),
                imageStructure.getCallerImageExists());
        try {
            sendingMsg = structure.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"sendCallerImage tb  response  message  size = " + sendingMsg.length());
        if(!isSCSconnection()) {
            sendString(sendingMsg,true);
        }
    }

    /**
     * Copies the call data fields one by one into CallDataJson and wraps them with the phone type
     * and state into one CallInfoJson message.
     */
    public void sendCallInfo(SACallHandlerCallData callData, SACallHandlerPhoneInfo phoneInfo) {
        CallInfoJson structure = new CallInfoJson();
        PhoneInfoJson phoneInfoJson = new PhoneInfoJson();
        phoneInfoJson.setPhoneType(phoneInfo.getPhoneType());
        phoneInfoJson.setPhoneState(phoneInfo.getPhoneState());
        structure.setPhoneInfoJson(phoneInfoJson);
        CallDataJson callDataJson = new CallDataJson();
        callDataJson.mCallState = callData.mCallState;
        callDataJson.mCallType = callData.mCallType;
        callDataJson.mCallPosition = callData.mCallPosition;
        callDataJson.mIsConference = callData.mIsConference;
        callDataJson.mNumber = callData.mNumber;
        callDataJson.mName = callData.mName;
        structure.setCallDataJson(callDataJson);
        String sendingMsg = "";
        try {
            sendingMsg = structure.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"sendPhoneInfo tb  response  message  size = " + sendingMsg.length());
        if(!isSCSconnection()) {
            sendString(sendingMsg,true);
        }
    }

    /**
     * A null agent is ignored; otherwise the framework answers asynchronously in
     * onServiceConnectionResponse.
     */
    public void establishConnection(SAPeerAgent mSelectedPeerAgent) {
        if (mSelectedPeerAgent != null) {
            Log.d(TAG, "Making peer connection");
            requestServiceConnection(mSelectedPeerAgent);
        }
    }

    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
        for (SAPeerAgent peerAgent : peerAgents == null ? new SAPeerAgent[1] : peerAgents) {
            onFindPeerAgentResponse(peerAgent, result);
        }
    }

    /**
     * Connects only to a found peer whose peer id matches no existing connection; entries with
     * null ids are skipped and cannot block a new connection.
     */
    protected void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result) {
        if ((peerAgent != null)) {
            if (result == PEER_AGENT_FOUND) {
                Log.d(TAG, "onFindPeerAgentResponse : PEER_AGENT_FOUND \n appName = "
                        + peerAgent.getAppName() + " deviceName = "
                        + peerAgent.getAccessory().getName() + " productId = "
                        + peerAgent.getAccessory().getProductId() + " profileVersion = "
                        + peerAgent.getProfileVersion() + " vendorId = "
                        + peerAgent.getAccessory().getVendorId());
                boolean isFoundReady = false;
                if (mConnectionsMap != null && mConnectionsMap.size() > 0) {
                    ArrayList<Integer> cList = new ArrayList<Integer>(mConnectionsMap.keySet());
                    Iterator<Integer> i = cList.iterator();

                    findReqPeerLoop:
                    while (i.hasNext()) {
                        Integer key = i.next();
                        Log.i(TAG, "onFindPeerAgentResponse mConnectionsMap found are " + key);
                        SecCallHandlerProviderConnectionHandler vUHandler = mConnectionsMap.get(key);
                        if(peerAgent.getPeerId() == null || vUHandler == null
                                || vUHandler.getConnectedPeerAgent() == null
                                || vUHandler.getConnectedPeerAgent().getPeerId() == null){
                            continue findReqPeerLoop;
                        } else if(peerAgent.getPeerId().equals(vUHandler.getConnectedPeerAgent().getPeerId())){
                            isFoundReady = true;
                            break findReqPeerLoop;
                        }
                    }
                }
                if(!isFoundReady) {
                    establishConnection(peerAgent);
                }
                Log.d(TAG, "PEER_AGENT_FOUND "+isFoundReady);
            }
        } else {
            Log.e(TAG, "onFindPeerAgentResponse error");
        }
    }

    protected void onError(String errorMessage, int errorCode) {
        Log.e(TAG, "ERROR: " + errorCode + ": " + errorMessage);
    }
    private IntentFilter mIntentFilter;

    /**
     * Only the first recent task is examined, since the loop bound is 1; it reports whether that
     * task's base activity is one of the two named contacts or dialer activities.
     */
    private boolean hasLogInTaskHistory(final Context context) {
        Log.d(TAG, "checkTaskHistory");
        boolean result = false;
        if (context != null) {

            final ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {

                final List<ActivityManager.RecentTaskInfo> recentTasks = activityManager.getRecentTasks(
                        Integer.MAX_VALUE, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
                if (recentTasks != null && !recentTasks.isEmpty()) {
                    Log.d(TAG, "check top activity");
                    for (int i = 0; i < 1; i++) {
                        final ActivityManager.RecentTaskInfo recentInfo = recentTasks.get(i);

                        final String className = recentInfo.baseIntent.getComponent().getClassName();

                        Log.d(TAG, "getClassName = " + className);

                        result = "com.android.contacts.activities.PeopleActivity".equals(className)
                                || "com.android.dialer.DialtactsActivity".equals(className);
                        if (result) {
                            Log.d(TAG, "result = " + result);
                            return result;
                        }
                    }

                }
            } else {
                Log.d(TAG, "Task / Context was not provided correctly.");
            }
        }
        return result;
    }

    /**
     * Above Lollipop this looks at the first running app process name, below it at the top task's
     * package; true only when that equals the contacts package.
     */
    private boolean hasLogInProcessHistory(final Context context) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String currentActivityName = "";
        if(SACallHandlerUtils.overLos()) {
            if (am.getRunningAppProcesses() != null) {
                currentActivityName = am.getRunningAppProcesses().get(0).processName;
            }
        } else {
            currentActivityName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
        }
        Log.d(TAG,"hasLogInProcessHistory "+currentActivityName);

        return "com.android.contacts".equals(currentActivityName);

    }

    /**
     * Docking overrides everything and makes the device inactive. Otherwise it is active only when
     * the cover is open, the screen is on and the keyguard is unlocked; for example, screen on but
     * locked counts as inactive, so held notifications can be flushed.
     */
    public boolean isDeviceActive() {
        boolean isScreenLocked = false;
        if (mKeyguardManager != null) {
            isScreenLocked = mKeyguardManager.isKeyguardLocked();
        }

        if(mIsDocked) {
            Log.d(TAG,"DOCKED is ACTIVE");
            return false;
        }

        if (!isCoverClosed() &&  mIsScreenOn && !isScreenLocked) {
            Log.d(TAG,"DEVICE IS AWAKE AND UNLOCKED AND UNCOVER :: ACTIVE");
            return true;
        }
        Log.d(TAG,"INACTIVE");
        return false;
    }

    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        Log.i(TAG, "onServiceConnectionRequested");

        super.onServiceConnectionRequested(peerAgent);
    }

    public void findPeers() {
        Log.d(TAG, "findPeers");
        findPeerAgents();
    }

    /**
     * On devices without the manufacturer match it returns true without sending. The block flag
     * comes from isAutoReject on the newest number.
     */
    public boolean sendMissedCallInformation(ArrayList<String> missedCallNumber ,
                                             ArrayList<String> missedCallNumberName, final long checkSend,
                                             ArrayList<Long> missedCallNumbertime, ArrayList<Long> missedCallNumberId) {
        boolean result = true;
        if(!mIsSamsungDevice) {
            Log.i(TAG,"not SamsungDevice, not missednoti");
            return result;
        }
        MissedCallJson structure = new MissedCallJson();
        structure.setList(missedCallNumber);
        structure.setTime(checkSend);
        structure.setNameList(missedCallNumberName);
        structure.setTimeList(missedCallNumbertime);
        structure.setIDList(missedCallNumberId);
        boolean connected = false;
        if (missedCallNumber != null && missedCallNumber.size() > 0) {
            structure.setBlock(isAutoReject(missedCallNumber.get(0)));
        } else {
            structure.setBlock(false);
        }

        Log.d(TAG,"sendMissedCallInformation start ");

        String sendingMsg = "";
        try {
            sendingMsg = structure.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"sendMissedCallInformation size = " + sendingMsg.length());
        mPendingMissedcall = null;
        if ((mConnectionsMap != null) && (mConnectionsMap.size() != 0)) {
            connected = true;
        }
        // The checks run in order. A connected peer with missed-call notices disabled gets nothing
        // and the method still returns true. A peer not being worn while getShowWhileWearingGear
        // is true, or limitation on while the phone is active, gets the message held. Everything
        // else goes to sendString, which queues it when disconnected.
        if(connected && !isNotiMissedcallEnabled) {
            Log.d(TAG,"isNotiMissedcallEnabled = "+isNotiMissedcallEnabled);
        } else if (connected && !mIsWearOn && getShowWhileWearingGear()) {
            mPendingMissedcall = sendingMsg;
            Log.d(TAG,"pend missed for mIsWearOn");
        } else if (connected && isNotiLimitationEnabled && isDeviceActive()) {
            mPendingMissedcall = sendingMsg;
            Log.d(TAG,"isNotiLimitationEnabled = "+isNotiLimitationEnabled);
        } else {
            result = sendString(sendingMsg,true);
        }
        return result;
    }


    /**
     * The voicemail parameters are copied into fields because the Task may run later from
     * onServiceConnected; a later call overwrites them and the Task, so only the newest pending
     * voicemail is sent.
     */
    private Task mVoicemailEnabledTask = null;
    String mVoicemailEnabledTaskNumber;
    int mVoicemailEnabledTaskCount;
    long mVoicemailEnabledTaskTime;

    public void sendVoicemailInformation(String number, int count, long checkSend, boolean check) {

        Log.d(TAG,"sendVoicemailInformation count = "+count+" isClear = "+check);
        // Count normalisation: 255 or more and negative values become 1, and 0 becomes 1 unless
        // this is a clear (check true). For example, 300 is sent as 1, while a clear keeps 0.
        if(count >= 255) {
            count = 1;
        }
        if(count < 0) {
            count = 1;
        }
        if((!check) && (count == 0)) {
            count = 1;
        }
        mVoicemailEnabledTaskNumber = number;
        mVoicemailEnabledTaskCount = count;
        mVoicemailEnabledTaskTime = checkSend;

        boolean voiceNotiEnabled = bindHMService();
        mVoicemailEnabledTask = new Task() {
            @Override
            public void action() {
        VoicemailJson structure = new VoicemailJson();
                structure.setNumber(mVoicemailEnabledTaskNumber);
                structure.setCount(mVoicemailEnabledTaskCount);
                structure.setTime(mVoicemailEnabledTaskTime);
        String sendingMsg = "";
        try {
            sendingMsg = structure.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"sendVoicemailInformation size = " + sendingMsg.length());

        mPendingVoicemail = null;
        boolean connected = false;
        if ((mConnectionsMap != null) && (mConnectionsMap.size() != 0)) {
            connected = true;
        }
        // Same order of checks as for missed calls: disabled drops the message, not worn or active
        // phone holds it, and anything else sends or queues it.
        if(connected && !isNotiVoicemailEnabled) {
            Log.d(TAG,"isNotiVoicemailEnabled = "+isNotiVoicemailEnabled);
        } else if (connected && !mIsWearOn && getShowWhileWearingGear()) {
            mPendingVoicemail = sendingMsg;
            Log.d(TAG,"pend voicemail for mIsWearOn");

        } else if (connected && isNotiLimitationEnabled && isDeviceActive()) {
            mPendingVoicemail = sendingMsg;
            Log.d(TAG,"isNotiLimitationEnabled = "+isNotiLimitationEnabled);
        } else {
            sendString(sendingMsg,true);
        }
        }
        };
        if (voiceNotiEnabled) {
            isNotiVoicemailEnabled = isNotiVoicemailEnabled();
            isNotiLimitationEnabled = isNotiLimitationEnabled();
            mVoicemailEnabledTask.action();
            mVoicemailEnabledTask = null;
        }
    }

    /**
     * Returns the negation of getShowWhileUsingPhoneSetting(null). It is false while IUHostManager
     * is unbound and stays true if the remote call throws.
     */
    public boolean isNotiLimitationEnabled() {
        boolean connect = true;
        try {
            if (mIUHostManager != null) {
                boolean notShowWhileUsingPhoneSetting = mIUHostManager
                        .getShowWhileUsingPhoneSetting(null);
                connect = !notShowWhileUsingPhoneSetting;
            } else {
                connect = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "LimitNotification [" + connect + "]");
        return connect;
    }

    /**
     * False on devices without the manufacturer match. Otherwise it is true unless the bound host
     * manager returns no target devices for "missedcall"; while unbound it reports true.
     */
    public boolean isNotiMissedcallEnabled() {

        if (!mIsSamsungDevice) {
            return false;
        }
        boolean connect = true;
        try {
            if (mIUHostManager != null) {
                if (mIUHostManager.getDevicesToSend("missedcall") == null) {
                    connect = false;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isNotiLimitationEnabled Error");
            e.printStackTrace();
        }
        Log.d(TAG, "isNotiMissedcallEnabled [" + connect + "]");
        return connect;
    }

    /**
     * True unless the bound host manager returns no target devices for "voicemail"; while unbound,
     * or if the call throws, it reports true.
     */
    public boolean isNotiVoicemailEnabled() {
        boolean connect = true;
        try {
            if (mIUHostManager != null) {
                if (mIUHostManager.getDevicesToSend("voicemail") == null) {
                    connect = false;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isNotiVoicemailEnabled Error");
            e.printStackTrace();
        }
        Log.d(TAG, "isNotiVoicemailEnabled [" + connect + "]");
        return connect;
    }

    /**
     * Manufacturer-matched devices ask about "call"; others accept a target for either the phone
     * or the dialer package. While unbound it reports true.
     */
    public boolean isCallEnabled() {
        boolean connect = true;
        try {
            if (mIUHostManager != null) {
                boolean isSend = false;

                if(mIsSamsungDevice) {
                    isSend = (mIUHostManager.getDevicesToSend("call") != null) ?
                            true : false;
                } else {
                    isSend = (mIUHostManager.getDevicesToSend("com.android.phone") != null) ?
                            true : false;
                    if(!isSend) {
                        isSend = (mIUHostManager.getDevicesToSend("com.android.dialer") != null) ?
                                true : false;
                    }
                }

                if (!isSend) {
                    connect = false;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isCallEnabled Error");
            e.printStackTrace();
        }
        Log.i(TAG, "isCallEnabled [" + connect + "]");
        return connect;
    }

    /**
     * Creates the queue on first use. A string starting with {"missed_call_ first removes every
     * queued string with that prefix, and each new string is inserted at index 0. The queue has no
     * size limit.
     */
    private boolean putJsonStringToQue(String val) {
        if (mPendingString == null) {
            mPendingString = new ArrayList<String>();
        }
        if (mPendingString != null && !mPendingString.isEmpty() && val.startsWith("{\"missed_call_")) {

            for(int i = mPendingString.size()-1; i > -1 ;i--) {
                if(mPendingString.get(i) != null &&
                        mPendingString.get(i).startsWith("{\"missed_call_")) {
                    Log.i(TAG, "putJsonStringToQue remove exist missed call message");
                    mPendingString.remove(i);
                }
            }

        }
        mPendingString.add(0, val);
        if (mPendingString != null) {
            Log.d(TAG, "putJsonStringToQue "+mPendingString.size());
        }
        return true;
    }

    public boolean sendPendingJson(boolean needCheck) {
        // Nothing is flushed while the peer is marked not worn and getShowWhileWearingGear is
        // true, or, when needCheck is set, while the phone is active; both held fields are then
        // kept.
        Log.d(TAG, "sendPendingJson");
        // Check Gear wear status
        if(!mIsWearOn && getShowWhileWearingGear()) {
            return false;
        }

        if(needCheck && isDeviceActive()) {
            return false;
        }
        if (mConnectionsMap != null && mConnectionsMap.size() != 0) {
            // The held messages are copied and cleared before the thread starts, so a message held
            // while the send runs is kept for the next flush; without a connection the method
            // returns false and both stay held.
            final String pendingMissedcall = mPendingMissedcall;
            final String pendingVoicemail = mPendingVoicemail;
            mPendingMissedcall = null;
            mPendingVoicemail = null;
            new Thread("THR:SACallHandlerService") {
                public void run() {
                    if(mConnectionsMap != null) {
                        try {
                            ArrayList<Integer> cList = new ArrayList<Integer>(mConnectionsMap
                                    .keySet());
                            Iterator<Integer> i = cList.iterator();
                            while (i.hasNext()) {
                                Integer key = i.next();
                                Log.i(TAG, "mConnectionsMap found are" + key);
                                SecCallHandlerProviderConnectionHandler conn = mConnectionsMap.get(key);
                                // Each connection receives the held missed-call message first and
                                // then the held voicemail message, whichever of the two exist.
                                if(pendingMissedcall != null) {
                                    conn.send(CALL_HANDLER_CHANNEL_ID, pendingMissedcall.getBytes());
                                } else {
                                    Log.i(TAG, "mPendingMissedcall is null");
                                }
                                if(pendingVoicemail != null) {
                                    conn.send(CALL_HANDLER_CHANNEL_ID,pendingVoicemail.getBytes());
                                } else {
                                    Log.i(TAG, "mPendingVoicemail is null");
                                }
                            }

                        } catch (IOException e) {
                            // Before sending the problem occured (Channel was closed before SEND was started)
                            Log.e(TAG,"I/O Error occured while send");
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.i(TAG, "sendPendingJson error,  mConnectionsMap null");
                    }
                };
            }.start();

            return true;
        }
        Log.i(TAG, "mConnectionsMap is null");
        return false;
    }


    private boolean isCoverClosed() {
        return !sIsSCoverOpened;
    }

    /**
     * A switch state of true means open. A closed cover makes the device inactive, so held
     * messages are flushed right away, subject to the other isDeviceActive conditions.
     */
    private void initScoverState() {
        mCoverManager = new ScoverManager(mContext);
        mCoverStateListener = new ScoverManager.ScoverStateListener() {
            @Override
            public void onCoverStateChanged(ScoverState state) {
                mScoverState = state;
                if (mScoverState.getSwitchState()) {
                    sIsSCoverOpened = true;
                } else {
                    sIsSCoverOpened = false;
                    sendPendingJson(true);
                }
                Log.d(TAG, "mScoverState " + mScoverState);
            }
        };
    }

    /**
     * A non-empty force value makes this apply the state to the phone instead of reporting it:
     * "true" in any letter case mutes, and anything else unmutes. Without force, the given status
     * is sent to the peer, unqueued.
     */
    public void sendMuteButtonStatus(boolean status,String force) {
        if(force != null && !force.isEmpty()) {
            mMuteStatus = force.toLowerCase().equals("true") ? true : false;
            setMuteButtonStatus(mMuteStatus);
        } else {
            GeneralCommandJson commandJson = new GeneralCommandJson();
            commandJson.setCommand("MUTE_BUTTON_STATUS");
            commandJson.setExtra(status==true? "true":"false");
            Log.d(TAG, "sendMuteButtonStatus");
            String sendingMsg = "";
            try {
                sendingMsg = commandJson.toJSON().toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "sendMuteButtonStatus tb response  message  size = " + sendingMsg.length());
            if(!isSCSconnection()) {
                sendString(sendingMsg,false);
            }
        }
    }


    /**
     * Picks the action name for the API level and sends 1 to mute or 2 to unmute, restricted to
     * receivers that hold the named permission.
     */
    private void setMuteButtonStatus(boolean mute) {
        Log.e(TAG, "sendMuteButtonStatus");
        Intent intent = new Intent();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ACTION_CALL_MUTE = ACTION_CALL_MUTE_FOR_M;
        } else {
            ACTION_CALL_MUTE = ACTION_CALL_MUTE_FOR_L;
        }
        intent.setAction(ACTION_CALL_MUTE);
        intent.putExtra(EXTRA_CALL_MUTE, mute==true? 1/*MUTE*/ : 2/*UNMUTE*/);
        BroadcastHelper.sendBroadcast(mContext,
                intent,
                "com.sec.android.phone.permission.UPDATE_MUTE_STATUS");
    }

    /**
     * Looks up public methods only, including inherited ones, and returns null instead of throwing
     * when the method does not exist.
     */
    public static <T> Method getMethod(Class<T> klass, String method, Class<?>... types) {
        Method methodObj;
        try {
            methodObj = klass.getMethod(method, types);
        } catch (NoSuchMethodException e) {
            methodObj = null;
            Log.d(TAG, method + " NoSuchMethodException");
        }
        return methodObj;
    }

    /**
     * Returns null instead of throwing when the class cannot be loaded.
     */
    public static Class<?> getClass(String clz){
        Class<?> klass;
        try {
            klass = Class.forName(clz);
        } catch (ClassNotFoundException e) {
            klass = null;
            Log.d(TAG, "No such class " + clz);
        }
        return klass;
    }

    /**
     * Socket type that the framework creates for each accepted connection; mConnectionId is
     * assigned in onServiceConnectionResponse and identifies this socket in mConnectionsMap.
     */
    public class SecCallHandlerProviderConnectionHandler extends SASocket {

        private int mConnectionId;
        public final String TAG = SACallHandlerService.TAG;

        public SecCallHandlerProviderConnectionHandler() {
            super(SecCallHandlerProviderConnectionHandler.class.getName());
        }

        @Override
        public void onError(int channelId, String errorString, int error) {
            Log.e(TAG, "Connection is not alive ERROR: " + errorString + "  " + error);
        }

        @Override
        public void onReceive(int toCH, byte[] rdata) {
            Log.i(TAG, "onReceive ENTER channel = " + toCH);

            // Bytes are decoded with the platform default charset, matching the encoding used by
            // sendString.
            final String fnsendVal = new String(rdata);
            onDataAvailableonChannel(String.valueOf(mConnectionId), toCH, fnsendVal);
        }

        @Override
        public void onServiceConnectionLost(int reason) {
            Log.e(TAG, "onServiceConectionLost  for peer = " + mConnectionId + "error code =" + reason);
            // Both branches close and remove this connection; they differ only in the log line.
            if ((reason == 512) || (reason == SASocket.CONNECTION_LOST_PEER_DISCONNECTED)) {
                Log.e(TAG, "onServiceConectionLost");
                closeConnection(mConnectionId);
            } else {
                Log.e(TAG, "onServiceConnectionLostdefault case(errorCode) : " + reason);
                closeConnection(mConnectionId);
            }
        }
    }

    public class LocalBinder extends Binder {
        public SACallHandlerService getService() {
            return SACallHandlerService.this;
        }

    }

    /**
     * Answers REQ_EMERGENCY_NUMBER with the number reported by EmergencyFactory; it is not queued
     * when no peer is connected.
     */
    public void sendEmergencyModeNumber() {
        GeneralCommandJson commandJson = new GeneralCommandJson();
        commandJson.setCommand("REQ_EMERGENCY_NUMBER");
        String statusStr = EmergencyFactory.get().getEmergencyModeNumber(mContext);

        commandJson.setExtra(statusStr);
        Log.d(TAG, "sendEmergencyModeNumber "+statusStr);
        String sendingMsg = "";
        try {
            sendingMsg = commandJson.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendEmergencyModeNumber tb response  message  size = " + sendingMsg.length());
        if(!isSCSconnection()) {
            sendString(sendingMsg,false);
        }

    }

    /**
     * Tells the peer a video call ended because of low battery; the phone-state listener calls it
     * once per marked call.
     */
    public void sendVideoEndByLowBattery() {
        GeneralCommandJson commandJson = new GeneralCommandJson();
        commandJson.setCommand("REQ_CALL_END_BY_LOW_BAT");
        Log.d(TAG, "sendVideoEndByLowBattery ");
        String sendingMsg = "";
        try {
            sendingMsg = commandJson.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendEmergencyModeNumber tb response  message  size = " + sendingMsg.length());
        if(!isSCSconnection()) {
            sendString(sendingMsg,false);
        }
    }

    /**
     * Sends the same value under both the outgoing and the incoming HD command: "0" when
     * mIsHDVoice is true and "1" otherwise.
     */
    public void sendHDVoiceStatusVZW() {
        String sendingMsg = "";
        String sendingMsg1 = "";
        GeneralCommandJson commandJson = new GeneralCommandJson();
        commandJson.setCommand("RSP_HDVOICE_OUTGOING_STATUS");
        commandJson.setExtra(String.valueOf(mIsHDVoice==true? 0 : 1));
        Log.d(TAG, "sendHDVoiceStatusVZW " + mIsHDVoice);
        try {
            sendingMsg = commandJson.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendHDVoiceStatusVZW tb response  message  size = " + sendingMsg.length());
        if (!isSCSconnection()) {
            sendString(sendingMsg, false);
        }
        GeneralCommandJson commandJson1 = new GeneralCommandJson();
        commandJson1.setCommand("RSP_HDVOICE_INCOMING_STATUS");
        commandJson1.setExtra(String.valueOf(mIsHDVoice==true? 0 : 1));
        Log.d(TAG, "sendHDVoiceStatusVZW2 " + mIsHDVoice);
        try {
            sendingMsg1 = commandJson1.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendHDVoiceStatusVZW2 tb response  message  size = " + sendingMsg1.length());
        if (!isSCSconnection()) {
            sendString(sendingMsg1, false);
        }
    }

    /**
     * The stored contact fields are cleared after sending so a later relay cannot resend a stale
     * image or name.
     */
    public void sendCoreAppsInfo() {
        sendContactName(coreAppsNumber, coreAppsName);
        sendCallerImage(SACallHandlerUtils.getImageFromCoreApps(coreAppsNumber,coreAppsImage));
        coreAppsName = null;
        coreAppsNumber = null;
        coreAppsImage = null;
    }

    /**
     * Does nothing on isNAVender builds or when isKorVender is false; otherwise it sends the
     * outgoing HD command with the fixed extra "1".
     */
    public void sendHDVoiceStatus() {
        if(isNAVender()) return;
        if(!isKorVender()) {
            Log.d(TAG,"sendHDVoiceStatus : isKorVender == false");
            return;
        }
        GeneralCommandJson commandJson = new GeneralCommandJson();
        commandJson.setCommand("RSP_HDVOICE_OUTGOING_STATUS");
        commandJson.setExtra(String.valueOf(1));
        Log.d(TAG,"sendHDVoiceStatus " + mIsOutgoingHDVoice);
        String sendingMsg = "";
        try {
            sendingMsg = commandJson.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"sendHDVoiceStatus tb response  message  size = " + sendingMsg.length());
        if(!isSCSconnection()) {
            sendString(sendingMsg,false);
        }
    }

    public void sendCNAPInfo(String incomingName, String activeName, String backgroundName) {
        CnapJson commandJson = new CnapJson();
        commandJson.setIncomingName(incomingName);
        commandJson.setActiveName(activeName);
        commandJson.setBackgroundName(backgroundName);
        Log.d(TAG,"sendCNAPInfo start " );
        String sendingMsg = "";
        try {
            sendingMsg = commandJson.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"sendCNAPInfo tb response  message  size = " + sendingMsg.length());
        if(!isSCSconnection()) {
            sendString(sendingMsg,false);
        }
    }

    /**
     * The reply arrives as ACTION_CNAP_INFO and is used only because mIsCNAPRequested was set just
     * before.
     */
    public void requestCNAPInfo() {
        Log.d(TAG,"requestCNAPInfo ");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ACTION_REQ_CNAP_INFO = ACTION_REQ_CNAP_INFO_FOR_M;
        }
        else {
            ACTION_REQ_CNAP_INFO = ACTION_REQ_CNAP_INFO_FOR_L;
        }
        Intent intent = new Intent(ACTION_REQ_CNAP_INFO);
        BroadcastHelper.sendBroadcast(mContext, intent);
    }

    /**
     * Reports true when the audio parameter string for "wb_amr" contains "on" anywhere.
     */
    private boolean isWBMode() {
        AudioManager mAm = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        String result = mAm.getParameters("wb_amr");
        Log.d(TAG,"isWBMode: "+result);

        if(result.contains("on")) return true;
        return false;
    }

    public void sendHDVoiceIncomingStatus() {
        int isHDVoice = 0;
        if(isNAVender()) return;
        if(!isKorVender()) {
            Log.d(TAG,"sendHDVoiceIncomingStatus : isKorVender == false");
            return;
        }
        String salesCode = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");
        GeneralCommandJson commandJson = new GeneralCommandJson();
        commandJson.setCommand("RSP_HDVOICE_INCOMING_STATUS");
        Boolean tempSKT = false;
        Boolean tempKTT = false;
        Boolean tempLGT = false;
        // Sorts the sales code into three fixed groups; the third group uses a settings default of
        // 0 instead of 1.
        if ("SKT".equals(salesCode) || "SKC".equals(salesCode) || "SKO".equals(salesCode)) {
            tempSKT = true;
        } else if ("KTT".equals(salesCode) || "KTC".equals(salesCode) || "KTO".equals(salesCode)) {
            tempKTT = true;
        } else if ("LGT".equals(salesCode) || "LUC".equals(salesCode) || "LUO".equals(salesCode)) {
            tempLGT = true;
        }

        int defaultSetting = 1;
        if(tempLGT)
        {
            defaultSetting = 0;
        }

        if(tempSKT || tempKTT || tempLGT)
        {
            Log.d(TAG,"isKor");
            isHDVoice = Settings.System.getInt(mContext.getContentResolver(), "voicecall_type", defaultSetting);
        }

        /*WBMode check for LGT*/
        if(tempLGT) {
            boolean result = isWBMode();
        }



        isHDVoice=1;
        commandJson.setExtra(String.valueOf(isHDVoice));
        Log.d(TAG,"sendHDVoiceIncomingStatus " + isHDVoice);

        String sendingMsg = "";
        try {
            sendingMsg = commandJson.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"sendHDVoiceIncomingStatus tb response  message  size = " + sendingMsg.length());
        if(!isSCSconnection()) {
            sendString(sendingMsg,false);
        }
    }

    /**
     * Returns true only when IUHostManager is already connected. Otherwise it starts an
     * asynchronous bind without BIND_AUTO_CREATE and returns false, and callers leave their work
     * as a Task for onServiceConnected.
     */
    private boolean bindHMService() {
        boolean connected = false;

        if (mIUHostManager == null) {
            Log.i(TAG, "bindHMService == null");
            Intent hostIntent = new Intent(Constant.INTERFACE_IUHOSTMANAGER);
            hostIntent.setPackage(getApplicationContext().getPackageName());

            mContext.bindService(hostIntent, mHMServiceConn, 0);
        } else {
            connected = true;
        }
        Log.d(TAG, "bindHMService connect=" + connected);
        return connected;
    }

    /**
     * Binds when not marked bound or when the interface is missing, and records whether
     * bindService accepted the request.
     */
    private void bindCHMService() {
        Log.d(TAG, "mIsCHMBound = " + mIsCHMBound);
        if (!mIsCHMBound || mICHostManager == null) {
            Log.i(TAG, "do ICHostManager bind service");
            Intent hostIntent = new Intent(Constant.INTERFACE_ICHOSTMANAGER);
            hostIntent.setPackage(mContext.getPackageName());
            mIsCHMBound = mContext.bindService(hostIntent, mConnetionHMServiceConn, 0);
        }
    }

    /**
     * The number is not consulted; the result depends only on isPrayModeOn.
     */
    private boolean isAutoReject(String vnumber) {
        boolean result = false;

        if(isPrayModeOn()) {
            result = true;
        }
        return result;
    }

    /**
     * Reads a flag from another package's shared preferences through a restricted package context;
     * if that package is not installed the result is false.
     */
    boolean isPrayModeOn() {
        Context context = mContext;
        try {
            Context ctx = context.createPackageContext(
                    "com.sec.android.settings.praymodewidget",
                    Context.CONTEXT_RESTRICTED);
            SharedPreferences remotePrefs = ctx.getSharedPreferences(
                    "PraymodePreference",
                    Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
            boolean isPrayModeOn = remotePrefs.getBoolean("isPrayCallModeOn", false);
            Log.d(TAG,"Pray mode is "+isPrayModeOn);
            return isPrayModeOn;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(TAG,ex.toString());
        }
        return false;
    }

    public static String getCurrentDeviceName() {
        return currentDeviceName;
    }

    /**
     * True only for four fixed sales codes read from the system property.
     */
    private boolean isNAVender() {
        boolean result = false;
        String salesCode = SystemPropertyFactory.getAndroidSystemProperty()
                .get("ro.csc.sales_code");
        if ("VZW".equals(salesCode) || "TMB".equals(salesCode) || "SPR".equals(salesCode)
                || "ATT".equals(salesCode)) {
            return true;
        }
        return result;
    }

    /**
     * True when the sales code is in any of the four fixed groups, eleven codes in all.
     */
    private boolean isKorVender() {
        String salesCode = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");
        Boolean tempSKT = false;
        Boolean tempKTT = false;
        Boolean tempLGT = false;
        Boolean tempANY = false;
        if ("SKT".equals(salesCode) || "SKC".equals(salesCode) || "SKO".equals(salesCode)) {
            tempSKT = true;
        } else if ("KTT".equals(salesCode) || "KTC".equals(salesCode) || "KTO".equals(salesCode)) {
            tempKTT = true;
        } else if ("LGT".equals(salesCode) || "LUC".equals(salesCode) || "LUO".equals(salesCode)) {
            tempLGT = true;
        } else if ("ANY".equals(salesCode) || "KOO".equals(salesCode)) {
            tempANY = true;
        }

        return (tempSKT || tempKTT || tempLGT || tempANY) ? true : false; /* KOR MODEL = true */
    }

    /**
     * Deferred work that runs once the IUHostManager binding exists; each field holding a Task is
     * set to null after it runs.
     */
    interface Task {
        public void action();
    }

    /**
     * True if any connected socket's accessory reports the SCS transport; most senders then skip
     * sending, so the peer gets no call details over that transport.
     */
    private boolean isSCSconnection() {
        boolean subMode = false;
        if (mConnectionsMap != null && mConnectionsMap.size() > 0) {
            ArrayList<Integer> cList = new ArrayList<Integer>(mConnectionsMap.keySet());
            Iterator<Integer> i = cList.iterator();
            while (i.hasNext()) {
                Integer key = i.next();
                SecCallHandlerProviderConnectionHandler vUHandler = mConnectionsMap.get(key);
                if(vUHandler.isConnected()) {
                    // transport type 16 marks an SCS connection
                    if (vUHandler.getConnectedPeerAgent().getAccessory().getTransportType() == Constant.TRANSPORT_SCS) {
                        subMode = true;
                    }
                }
                Log.i(TAG, "isSCSconnection getTransportType "+subMode);
            }
        }
        return subMode;
    }

    /**
     * Asks MultiSimManager for the given slot through reflection and falls back to
     * PhoneNumberUtils.isEmergencyNumber when any step fails.
     */
    private boolean isEmergencyNumber(int id, String number) {
        boolean isEmergencyNumber;

        try {
            String multiSimManagerClassName = "com.samsung.android.telephony.MultiSimManager";
            Class<?> multiSimManagerClass = Class.forName(multiSimManagerClassName);
            Method method1 = multiSimManagerClass.getDeclaredMethod("isEmergencyNumber", int.class, String.class);
            method1.setAccessible(true);
            isEmergencyNumber = (Boolean)method1.invoke(multiSimManagerClass, id, number);

        } catch (Exception ex) {
            Log.d(TAG,"isEmergencyNumber Exception happen:"+ ex);
            isEmergencyNumber = PhoneNumberUtils.isEmergencyNumber(number);
        }
        return isEmergencyNumber;

    }

    /**
     * Entry point for JSON built outside this class; it applies the same SCS check as the built-in
     * senders and queues only when need is true.
     */
    public void sendJsonString(String jsonString, boolean need) {
        Log.d(TAG,"sendJsonString  message  size = " + jsonString.length());
        if(!isSCSconnection()) {
            sendString(jsonString,need);
        }
    }

    /**
     * Defaults to true when ICHostManager is missing and also marks it unbound; a RemoteException
     * keeps the true default.
     */
    private boolean getShowWhileWearingGear() {
        boolean bShowWhileWearingGear = true;
        if (mICHostManager == null) {
            Log.e(TAG, "mICHostManager IS NULL");
            mIsCHMBound = false;
            return bShowWhileWearingGear;
        }

        try {
            String deviceId = getConnectedDeviceID();
            bShowWhileWearingGear = mICHostManager.getShowWhileWearingGear(deviceId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "bShowWhileWearingGear = " + bShowWhileWearingGear);
        return bShowWhileWearingGear;
    }

    /**
     * Uses the first connected wearable id and returns "" instead of null when there is none or
     * the remote call fails.
     */
    private String getConnectedDeviceID() {
        String deviceId = null;

        List<String> connectedDeviceIds = null;
        try {
            if (mICHostManager != null) {
                connectedDeviceIds = mICHostManager.getConnectedWearableDeviceID();
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        if ((connectedDeviceIds != null) && (!connectedDeviceIds.isEmpty())) {
            deviceId = connectedDeviceIds.get(0);
        }

        if (deviceId == null) {
            deviceId = "";
        }
        Log.i(TAG, "getDeviceId = " + deviceId);
        return deviceId;
    }

    /**
     * A single process-wide lock: acquire releases any held lock first, then takes a new
     * screen-waking lock that expires on its own after 5000 ms; both methods are synchronized on
     * the class.
     */
    private static class WakeLock {
        private static PowerManager.WakeLock sWakeLock;

        static synchronized void acquire(Context context) {
            if (sWakeLock != null) {
                sWakeLock.release();
            }

            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            sWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
            sWakeLock.acquire(5000);
            Log.i(TAG, "wake lock");
        }

        static synchronized void release() {
            if (sWakeLock != null) {
                sWakeLock.release();
                sWakeLock = null;
            }
        }
    }
}
