/*
 * Bridges the phone's calendar provider and a connected wearable peer over accessory-SDK sockets.
 * It pushes alerts, action updates, week-start changes and event deltas, and answers the peer's
 * list, sequence, launch and dismiss requests. Intents enter through onStartCommand, which builds
 * a JSON payload and either sends it on an open socket or sets a pending flag and binds the
 * host-manager services, whose callbacks decide whether to look for the peer. findPeer,
 * onFindPeerAgentsResponse and onServiceConnectionResponse set up the socket, after which
 * sendMsgRetry flushes the pending flags. Peer messages arrive through the socket's onReceive,
 * every push is retried on mRetryHandler until acknowledged, and mSelfStopHandler releases the
 * idle agent.
 */
package com.samsung.accessory.saproviders.sacalendar;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.text.format.Time;
import android.util.Log;

import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.android.hostmanager.aidl.ICHostManagerInterface;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Holds all sync, connection and retry state in instance fields that the intent handlers, the
 * binder callbacks and the socket callbacks read and write directly. Both handlers are created
 * with the no-argument Handler constructor, so they deliver on the looper of the thread that
 * constructed the agent.
 */
public class SACalendarProviderImpl extends SAAgentV2 {
    /**
     * Lets a local client bound through onBind reach this agent instance directly.
     */
    public class LocalBinder extends Binder {
        public SACalendarProviderImpl getService() {
            return SACalendarProviderImpl.this;
        }
    }

    /**
     * One instance per accepted socket. onServiceConnectionResponse gives it the next
     * mSocketCounter value as mSocketId and stores it in mConnectionsMap under that id's decimal
     * string, which is also the peer id passed along with every message it receives.
     */
    public class SACalendarProviderConnection extends SASocket {
        private int mSocketId;
        private final String TAG = SACalendarProviderConnection.class.getSimpleName();

        /**
         * Only logs; the connection stays in mConnectionsMap and mClientsConnected is unchanged,
         * so cleanup waits for onServiceConnectionLost.
         */
        @Override
        public void onError(int channelId, String errorString, int error) {
            Log.e(TAG, mSocketId + ", Connection is not alive ERROR: " + errorString + "  " + error);
        }

        @Override
        public void onReceive(int channelId, byte[] pBuffer) {
            // The bytes are decoded with the platform default charset. The socket id string
            // becomes the reply address, so responses built from this message go back through
            // mConnectionsMap to this same socket.
            String command = new String(pBuffer);
            String uConnectedPeerId = String.valueOf(mSocketId);
            onDataAvailableonChannel(uConnectedPeerId, channelId, command);
        }

        @Override
        protected void onServiceConnectionLost(int errorcode) {
            Log.e(TAG, mSocketId + ", Service Connection Terminated");
            // Losing one socket closes every socket in mConnectionsMap and sets the status to NONE
            // through closeConnection. stopService(1) then schedules releaseAgent 15 s later,
            // unless new activity cancels it first.
            mClientsConnected--;
            if (mConnectionsMap != null) {
                closeConnection();
            }
            stopService(1);
        }

        public SACalendarProviderConnection() {
            super(SACalendarProviderConnection.class.getName());
        }
    }

    /**
     * The values are ordered so that findPeer's test against CONNECT_STATUS_FINDINGPEER passes
     * only for NONE (-1). Searching, found, connecting and connected (1 to 4) all block a new
     * search.
     */
    public interface ConnectStatus {
        public static final int CONNECT_STATUS_FINDINGPEER = 1;
        public static final int CONNECT_STATUS_FOUNDPEER = 2;
        public static final int CONNECT_STATUS_NONE = -1;
        public static final int CONNECT_STATUS_SERVICECONNECTED = 4;
        public static final int CONNECT_STATUS_SERVICECONNECTING = 3;
    }

    /**
     * Compared with the result of getGearConnectionType. Any other result, including the -1
     * returned when the host-manager binder or the device id is missing, counts as not connected.
     */
    public interface ConnectType {
        public static final int CONNECT_TYPE_BT = 1;
    }

    /**
     * Column positions within ALERT_PROJECTION that getCalendarAlertTime reads, for example 9 is
     * begin and 10 is end. They must change together with that array.
     */
    private static final int ALERT_INDEX_ALL_DAY = 6;
    private static final int ALERT_INDEX_BEGIN = 9;
    private static final int ALERT_INDEX_END = 10;
    private static final int ALERT_INDEX_ID = 0;
    private static final int ALERT_INDEX_SELF_ATTENDEE_STATUS = 5;
    private static final int ALERT_INDEX_STATE = 2;
    private static final int ALERT_INDEX_TITLE = 3;
    /**
     * Begins with a space and AND, so it can be appended directly to the end of any instances
     * selection when mDeclineHide is set.
     */
    private static final String DECLINEHIDE = " AND selfAttendeeStatus != 2";
    /**
     * getCalendarEventWithTime clamps a non-positive text limit to this value, and getEventInfo
     * treats 0 as no truncation.
     */
    private static final int EMPTY_VALUE = 0;
    /**
     * MSG_STOP_SELF goes to mSelfStopHandler, where any message restarts the idle countdown. The
     * other codes are handled by mRetryHandler.
     */
    private static final int MSG_ACTION = 6;
    private static final int MSG_ACTIONUPDATE_SET = 9;
    private static final int MSG_FIND_PEER = 2;
    private static final int MSG_FIRSTDAYOFWEEK = 7;
    private static final int MSG_NOTIFICATION = 4;
    private static final int MSG_REQUEST_SERVICE = 1;
    private static final int MSG_STOP_SELF = 3;
    private static final int MSG_UPDATE = 5;
    /**
     * Selects a single event row by _id; getEventInfo fills it with the event id taken from an
     * instances row.
     */
    private static final String SCHEDULE_WHERE_CLAUSE = "_id=?";
    /**
     * Passed to the SAAgentV2 constructor so that each accepted socket is created as
     * SACalendarProviderConnection, which onServiceConnectionResponse then casts to.
     */
    private static final Class<SACalendarProviderConnection> SASOCKET_CLASS;
    static final String[] ALERT_PROJECTION;
    /**
     * EVENT_PROJECTION_GED holds the first 16 columns of EVENT_PROJECTION in the same order. This
     * lets getEventInfo look up column names through EVENT_PROJECTION for either query. Indices 16
     * to 18 exist only in the full projection, and getEventInfo reads them only when the brand
     * check passed.
     */
    private static final String[] EVENT_PROJECTION;
    private static final String[] EVENT_PROJECTION_GED;
    private static final String[] INSTANCES_PROJECTIONS;
    private static final String TAG;
    /**
     * Latest instance first, so in getCalendarAlertTime the first row for an event is its most
     * recent occurrence.
     */
    private static final String ACTIVE_ALERTS_SORT = "begin DESC, end DESC";
    private static final Uri SCHEDULE_CONTENT_URI = CalendarContract.Events.CONTENT_URI;
    /**
     * The first two actions are handled by onStartCommand. The two dismiss actions are the ones
     * sendEventActionResponse broadcasts, chosen by SDK level.
     */
    private static final String CALENDAR_ACTION_ALERT = "com.android.calendar.SEND_ALERTINFO_ACTION";
    private static final String CALENDAR_ACTION_RESPONSE = "com.android.calendar.NEED_UPDATE_ACTION";
    private static final String CALENDAR_ACTION_DISMISS_SNOOZE = "com.android.calendar.DISMISS_SNOOZE";
    private static final String CALENDAR_ACTION_DISMISS_SNOOZE_NOBLE = "com.samsung.accessory.saproviders.sacalendar.DISMISS_SNOOZE";
    private static final String CALENDAR_ISEVENT = "isEventAlert";
    private static final String CALENDAR_EVENTID_EXTRA = "eventid";
    private static final String CALENDAR_NOTIFICATION_EXTRA = "notificationid";
    /**
     * onStartCommand matches these with branches that have empty bodies, so these intents are
     * consumed without any effect.
     */
    private static final String CALENDAR_HOSTMANAGER_CONNECT = "com.samsung.android.hostmanager.DEVICEINFO_CONNECTED";
    private static final String CALENDAR_HOSTMANAGER_RECONNECT = "com.samsung.android.hostmanager.service.START";
    private static final Uri INSTANCES_CONTENT_URI = CalendarContract.Instances.CONTENT_URI;
    /**
     * Every send in this agent uses this channel.
     */
    private static final int CALENDAR_DATA_CHANNEL_ID = 101;
    /**
     * getDateTimeStr formats with this pattern and splits on the comma to build a yyyyMMddTHHmmssZ
     * string.
     */
    private static final String DATE_TIME_FORMAT = "yyyyMMdd,HHmmss";

    public static boolean DBG = true;
    public static boolean DBG_ENG = true;
    /**
     * Static filters copied from the calendar preference provider in onCreate and updated by share
     * intents. mContactHide narrows only the all-day queries; mDeclineHide narrows both timed and
     * all-day queries.
     */
    private static boolean mContactHide = false;
    private static boolean mDeclineHide = false;
    /**
     * mFirstDayOfWeek is the phone's week start, and mFirstDayOfWeekGear is the last value sent to
     * the peer, persisted under preferences_week_start_day_in_gear. sendSequenceRespose resends
     * when they differ, and onCreate overwrites both initial values.
     */
    private static int mFirstDayOfWeek = 100;
    private static int mFirstDayOfWeekGear = 100;
    static {
        TAG = SACalendarProviderImpl.class.getSimpleName();
        // getEventInfo reads event_id, begin and end from rows of this projection by column name.
        INSTANCES_PROJECTIONS = new String[] {
                "event_id", "begin", "end"
        };
        // Columns from the events table. Code reads them by index into this array, so reordering
        // changes which column each index reads.
        EVENT_PROJECTION = new String[] {
                "title", "dtstart", "dtend", "description",
                "duration", "lastDate", "eventLocation", "eventTimezone",
                "deleted", "allDay", "calendar_color", "eventColor",
                "_id", "hasAlarm", "selfAttendeeStatus", "calendar_id",
                "facebook_schedule_id", "latitude", "longitude"
        };
        EVENT_PROJECTION_GED = new String[] {
                "title", "dtstart", "dtend", "description",
                "duration", "lastDate", "eventLocation", "eventTimezone",
                "deleted", "allDay", "calendar_color", "eventColor",
                "_id", "hasAlarm", "selfAttendeeStatus", "calendar_id"
        };
        
        // Alert columns, read by index through the ALERT_INDEX constants.
        ALERT_PROJECTION = new String[] {
                "_id", "event_id", "state", "title",
                "eventLocation", "selfAttendeeStatus", "allDay", "alarmTime",
                "minutes", "begin", "end", "description",
                "eventTimezone", "calendar_id", "lastDate",
                "deleted", "duration", "facebook_schedule_id"
        };
        SASOCKET_CLASS = SACalendarProviderConnection.class;
    }

    /**
     * Set in onServiceConnected of mConnetionHMServiceConn and cleared again at the end of that
     * same callback or on disconnect. While it is null, the intent handlers store their payload,
     * set a pending flag and bind instead of sending.
     */
    private ICHostManagerInterface mICHostManager;
    /**
     * Set only while mHMServiceConn's onServiceConnected runs, long enough for
     * notificationFromHostManager to query the device list.
     */
    private IUHostManagerInterface mIUHostManager;
    /**
     * Event id of the most recent alert intent.
     */
    private long mEventId;
    private final IBinder mBinder = new LocalBinder();
    /**
     * Created in onCreate, which the constructor calls, so every later preference write goes
     * through this one editor.
     */
    private SharedPreferences.Editor mPrefEditor;
    /**
     * Keyed by socket id string. Responses go to the requester's key, while pushed notification,
     * update, action and week-start messages go to mPeerId, the most recently connected socket.
     */
    HashMap<String, SACalendarProviderConnection> mConnectionsMap;

    /**
     * Maps calendar id to account name for calendars of the two account types queried in
     * getEASAccountList whose email account has a non-zero PasswordMode policy. Events from these
     * calendars lose their description and carry the account name instead.
     */
    private HashMap<Integer, String> EASAccountList;
    /**
     * Set in onCreate from isSamsungMobile. It selects the wider projections, the
     * preference-provider lookups and the extra column reads.
     */
    private static boolean isSamsungDevice = false;
    /**
     * Mirrors the persisted isChangeAlertEnabled value set by the peer's enable-alert request.
     */
    private boolean mShouldSendAlert;
    /**
     * Set by notificationFromHostManager. It gates pending notification and action messages, but
     * not update or week-start messages.
     */
    private boolean mShouldSendNotificationHostManager;
    private Context mContext;
    private SharedPreferences mPreference;
    /**
     * Shared by the peer-search retries and the connection-request retries. Each gives up when it
     * reaches 5 and resets it to 0, as does any success.
     */
    private int retryCount;
    /**
     * Holds one of the ConnectStatus values. Besides the connection callbacks, closeConnection
     * resets it to NONE and any incoming data sets it to SERVICECONNECTED.
     */
    private int mConnectionStatus;
    /**
     * Delay in milliseconds between a push and its retry when no ACK arrives.
     */
    private int mAckTimer;
    /**
     * Sync window in milliseconds; Long.MAX_VALUE and 0 mean no window, and checkCalendarSyncData
     * computes nothing until both ends are set. List requests widen it, date-changed requests
     * replace it, and enable-alert resets it.
     */
    private long startEvent;
    private long endEvent;
    /**
     * Either the default on from onCreate or the peer's value. When it equals SACalendarModel.OFF
     * ignoring case, getEventInfo leaves out alarm and reminder data.
     */
    private String reminder;


    /**
     * Limits sent by the peer in its list request and persisted; checkCalendarSyncData reuses them
     * for later deltas.
     */
    int max_text;
    int max_event;
    int max_allday_event;
    /**
     * Debounce for CALENDAR_ACTION_RESPONSE. The first intent sets it and schedules
     * MSG_ACTIONUPDATE_SET 500 ms later to clear it, so further response intents within that half
     * second are dropped. An alert intent clears it at once.
     */
    boolean mIsSkipResponse;
    /**
     * Counts list responses sent since the last enable-alert reset. waitForDataSyncComplete delays
     * while it is below 3, the value is persisted when it reaches 3, and the default of 99 means
     * no delay.
     */
    int mListWithOptionRspCount;
    /**
     * Send counts for the four pushed message types. Each send increments its count and
     * mRetryHandler resends only while the count is below 3, so a message goes out at most three
     * times, about 1 s apart, unless its ACK arrives first.
     */
    int mNotificationCnt;
    int mUpdateCnt;
    int mActionCnt;
    int mActionUpdateCnt;


    int mFirstDayOfWeekCnt;

    /**
     * Flags for messages that could not be sent yet. sendMsgRetry sends and clears them once a
     * socket exists, and the host-manager callback uses them to decide whether to connect at all.
     */
    private boolean mNeedToSendUpdateMsg;
    private boolean mNeedToSendNotificationMsg;
    private boolean mNeedToSendActionMsg;
    private boolean mNeedToSendFirstDayOfWeekMsg;
    /**
     * Delta sequence number. A list request resets it to 0, each non-empty delta adds one, and it
     * is persisted so numbering survives a restart; the peer reads it with a sequence request.
     */
    private long mSequence;
    /**
     * Never decremented, so socket ids stay unique for the life of the agent.
     */
    private int mSocketCounter;
    /**
     * Incremented per successful connection response and decremented on connection loss. Every
     * send path requires it to be above 0.
     */
    private int mClientsConnected;
    /**
     * Key of the most recently connected socket and target of all pushed messages.
     */
    private String mPeerId;
    /**
     * Last payload of each pushed type, kept so retries and sendMsgRetry can resend it. An
     * enable-alert request sets all four to null.
     */
    private String mNotificationString;
    private String mActionString;
    private String mUpdateString;
    private String mFirstDayOfWeekString;

    /**
     * One-shot binding: each connection runs the decision logic once and then unbinds, so a later
     * need binds again.
     */
    private final ServiceConnection mConnetionHMServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "ICHM::onServiceDisconnected()");
            mICHostManager = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "ICHM::onServiceConnected()");
            mICHostManager = ICHostManagerInterface.Stub.asInterface(service);
            // Without a CONNECT_TYPE_BT link, pending notification and action messages are dropped
            // and the idle countdown starts. Pending update and week-start flags stay set.
            if (getGearConnectionType(getGearDeviceId()) == ConnectType.CONNECT_TYPE_BT) {
                Log.d(TAG, "mNeedToSendFirstDayOfWeekMsg = " + mNeedToSendFirstDayOfWeekMsg +
                        ", mNeedToSendUpdateMsg=" + mNeedToSendUpdateMsg);

                Log.d(TAG, "mShouldSendNotificationHostManager=" + mShouldSendNotificationHostManager
                        + " mNeedToSendNotificationMsg = " + mNeedToSendNotificationMsg
                        + ", mNeedToSendActionMsg=" + mNeedToSendActionMsg);
                // mShouldSendNotificationHostManager comes from the other binding's callback; if
                // this callback runs first, the flag still holds its previous value. When
                // notifications are not allowed, pending notification and action messages are
                // discarded here, before the connect decision below.
                if (mNeedToSendNotificationMsg || mNeedToSendActionMsg) {
                    if (!mShouldSendNotificationHostManager) {
                        mNeedToSendNotificationMsg = false;
                        mNeedToSendActionMsg = false;
                        Log.d(TAG, "-> mShouldSendNotificationHostManager=" + mShouldSendNotificationHostManager
                                + " mNeedToSendNotificationMsg = " + mNeedToSendNotificationMsg
                                + ", mNeedToSendActionMsg=" + mNeedToSendActionMsg);
                    }
                }
                // With status NONE a search is started. findPeer returns false when sockets are
                // already counted, and then those sockets are treated as connected and the
                // messages are flushed at once. With SERVICECONNECTED the flags are flushed
                // directly; in the searching or connecting states they wait for
                // onServiceConnectionResponse to call sendMsgRetry.
                if (mNeedToSendFirstDayOfWeekMsg || mNeedToSendUpdateMsg || (mShouldSendNotificationHostManager && (mNeedToSendNotificationMsg || mNeedToSendActionMsg))) {
                    if (mConnectionStatus == ConnectStatus.CONNECT_STATUS_NONE) {
                        if (!findPeer() && mClientsConnected > 0) {
                            mConnectionStatus = ConnectStatus.CONNECT_STATUS_SERVICECONNECTED;
                            sendMsgRetry();
                        }
                    } else if (mConnectionStatus == ConnectStatus.CONNECT_STATUS_SERVICECONNECTED) {
                        Log.d(TAG, "Send msg by using already connected channel");
                        sendMsgRetry();
                    } else {
                        Log.d(TAG, "Check here mConnectionStatus=" + mConnectionStatus);
                    }
                } else if (mConnectionStatus == ConnectStatus.CONNECT_STATUS_NONE) {
                    Log.d(TAG, "Do not need to connect consumer");
                    if (mSelfStopHandler != null) {
                        mSelfStopHandler.sendEmptyMessageDelayed(MSG_STOP_SELF,0);
                    }
                } else {
                    Log.d(TAG, "Do not anything. There are already service connection " + mConnectionStatus);
                }
            } else {
                Log.d(TAG, "Not bt connection, it will be finished");
                mNeedToSendNotificationMsg = false;
                mNeedToSendActionMsg = false;
                if (mSelfStopHandler != null) {
                    mSelfStopHandler.sendEmptyMessageDelayed(MSG_STOP_SELF,0);
                }
            }
            // Unbinding right after the work means the binder is never kept. mICHostManager is
            // nulled so later intents take the bind path again.
            mContext.unbindService(mConnetionHMServiceConn);
            mICHostManager = null;
        }
    };

    /**
     * One-shot binding used only to refresh mShouldSendNotificationHostManager before unbinding.
     */
    private final ServiceConnection mHMServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "IUHM::onServiceDisconnected()");
            mIUHostManager = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "IUHM::onServiceConnected()");
            mIUHostManager = IUHostManagerInterface.Stub.asInterface(service);
            notificationFromHostManager();
            mContext.unbindService(mHMServiceConn);
            mIUHostManager = null;
        }
    };

    /**
     * Last peer of transport type 2 found by onFindPeerAgentsResponse; MSG_REQUEST_SERVICE retries
     * the connection to it.
     */
    SAPeerAgent mPeerAgent;
    /**
     * Any message it receives restarts a 60 s countdown to releaseAgent. onDestroy sets it to
     * null, after which every guarded use becomes a no-op.
     */
    private Handler mSelfStopHandler;

    /**
     * Most field defaults set here are replaced by the persisted values that onCreate loads at the
     * end of the constructor.
     */
    public SACalendarProviderImpl(Context context) {
        super("CalendarProviderImplService", context, SASOCKET_CLASS);
        try {
            EASAccountList = new HashMap<Integer, String>();
            mShouldSendAlert = false;
            mConnectionStatus = ConnectStatus.CONNECT_STATUS_NONE;
            mIsSkipResponse = false;
            mListWithOptionRspCount = 99;
            mNotificationCnt = 0;
            mUpdateCnt = 0;
            mActionCnt = 0;
            mActionUpdateCnt = 0;
            mFirstDayOfWeekCnt = 0;
            mAckTimer = 1000;
            startEvent = Long.MAX_VALUE;
            endEvent = 0;
            max_text = 0;
            max_event = 0;
            max_allday_event = 0;
            reminder = SACalendarModel.OFF;
            mSequence = -1;
            retryCount = 0;
            mPeerAgent = null;
            mClientsConnected = 0;
            mConnectionsMap = new HashMap<String, SACalendarProviderConnection>();

            mNotificationString = "";
            mActionString = "";
            mUpdateString = "";
            mFirstDayOfWeekString = "";
            mNeedToSendNotificationMsg = false;
            mNeedToSendActionMsg = false;
            mNeedToSendUpdateMsg = false;
            mNeedToSendFirstDayOfWeekMsg = false;
            mEventId = -1;
            mShouldSendNotificationHostManager = false;
            // The message code and delay only decide when the countdown restarts. MSG_STOP_SELF
            // with delay 0 releases the agent after 60 s, with delay 500 after 60.5 s, and every
            // later message pushes the deadline back again.
            mSelfStopHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Log.d(TAG, "!!! mSelfStopHandler");
                    if (mSelfStopHandler != null) {
                        mSelfStopHandler.removeCallbacks(stopSelfServiceByTime);
                        mSelfStopHandler.postDelayed(stopSelfServiceByTime, 60000);
                    } else{
                        Log.d(TAG, "*** mSelfStopHandler");
                    }
                }
            };
            // mContext has to be set before onCreate, which passes it to the SQLite manager.
            this.mContext = context;
            onCreate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Computes the delta between the events now in the sync window and the snapshot stored by the
     * previous call, and replaces the stored snapshot with the current events. On any change it
     * stores an update JSON in mUpdateString and returns true; callers then send mUpdateString.
     */
    public boolean checkCalendarSyncData() {
        Log.d(TAG, "-----------Start sync--------- " + mSequence); 
        List<SACalendarFetchModel.CalendarModelJson> mCalendarDataModelList = null;
        List<SACalendarFetchModel.CalendarModelJson> mCalendarOldDataModelList = null;
        List<SACalendarFetchModel.CalendarModelJson> mCalendarCompareDataModelList = null;
        List<SACalendarFetchModel.CalendarModelJson> mCalendarDeletedDataModelList = null;
        SACalendarFetchModel.CalendarSyncResponse CalendarSyncResponse = null;
        String uJSONToSend = "";
        // A negative sequence is only logged; the computation continues.
        if (mSequence < 0) {
            Log.e(TAG, "There is no request for calendar data.\nError");
        }
        // Both ends must have been set, by a list or date-changed request, before any delta is
        // computed.
        if (startEvent != Long.MAX_VALUE && endEvent !=0) {
            mCalendarDataModelList = getCalendarEventWithTime(startEvent, endEvent, max_text, max_event, max_allday_event, reminder, false);

            mCalendarOldDataModelList = SACalendarSQLiteManager.getInstance().getAllOldData();
            // The snapshot is rewritten before the comparison because getCompareEventData removes
            // unchanged entries from mCalendarDataModelList. Inserting afterwards would store only
            // the changed events.
            SACalendarSQLiteManager.getInstance().deleteAllData();

            for (int i=0; i<mCalendarDataModelList.size(); i++) {
                SACalendarSQLiteManager.getInstance().insertOldData(mCalendarDataModelList.get(i).get_uid(), mCalendarDataModelList.get(i).get_vcs());
            }

            mCalendarDeletedDataModelList = new ArrayList<SACalendarFetchModel.CalendarModelJson>();
            mCalendarCompareDataModelList =  getCompareEventData(mCalendarDataModelList, mCalendarOldDataModelList, mCalendarDeletedDataModelList);
            // Example: the stored snapshot has 6 entries and there are 5 current events, 4 of them
            // with vCal text identical to stored entries. The compare list then holds the 1 new or
            // edited event, the deleted list holds the 2 stored entries without a match, and the
            // sequence goes up by one.
            if (mCalendarCompareDataModelList.size() > 0 || mCalendarDeletedDataModelList.size() > 0) {
                mSequence = mSequence + 1;
                // The message count is the number of changed events; deletions travel in their own
                // list and are not counted.
                CalendarSyncResponse = new SACalendarFetchModel.CalendarSyncResponse(SACalendarModel.CALENDARS_UPDATE_IND, "SUCCESS", 0, mCalendarCompareDataModelList.size(), mCalendarCompareDataModelList, mCalendarDeletedDataModelList, mSequence);
                try {
                    uJSONToSend = CalendarSyncResponse.toJSON().toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    uJSONToSend = "";
                }
                if (uJSONToSend != null) {
                    mUpdateString = uJSONToSend;
                    if (DBG) {
                        Log.d(TAG, "Sequence=" + mSequence+" count="+CalendarSyncResponse.getMessageCount());
                    }
                    Log.d(TAG, "Sequence " +  mSequence); 
                    // The sequence is persisted as soon as a delta exists, before any send
                    // attempt.
                    mPrefEditor.putLong("Sequence",  mSequence);
                    mPrefEditor.apply();
                    mPrefEditor.commit();
                    return true;
                }
            } else {
                Log.d(TAG, "not changed event");
            }
        }

        return false;
    }

    /**
     * Matches entries by full vCal text, not by uid, so an edited event appears once in the result
     * as new and once in deletedsource as its old version. Matched entries are removed from both
     * input lists, and the result is a copy of what remains in newsource. Example: new A, B, C'
     * and old A, C, D, with only A matching, give result B, C' and deleted C, D.
     */
    public List<SACalendarFetchModel.CalendarModelJson> getCompareEventData(List<SACalendarFetchModel.CalendarModelJson> newsource, List<SACalendarFetchModel.CalendarModelJson> oldsource, List<SACalendarFetchModel.CalendarModelJson> deletedsource) {
        int i = 0;
        List<SACalendarFetchModel.CalendarModelJson> result = new ArrayList<SACalendarFetchModel.CalendarModelJson>();
        List<SACalendarFetchModel.CalendarModelJson> compare_new = new ArrayList<SACalendarFetchModel.CalendarModelJson>();
        List<SACalendarFetchModel.CalendarModelJson> compare_old = new ArrayList<SACalendarFetchModel.CalendarModelJson>();

        // Every pair is compared, so the cost grows with the product of both list sizes.
        for (int new_index = 0; newsource != null && new_index < newsource.size(); new_index++) {
            for (int old_index = 0; oldsource != null && old_index < oldsource.size(); old_index++) {
                if (newsource.get(new_index).get_vcs().equals(oldsource.get(old_index).get_vcs())) {
                    compare_new.add(newsource.get(new_index));
                    compare_old.add(oldsource.get(old_index));
                }
            }
        }

        // List.remove(Object) removes the first element equal to each matched entry, as decided by
        // the element class's equals.
        for (i = 0; i < compare_new.size(); i++) {
            newsource.remove(compare_new.get(i));
        }
        for (i = 0; i < compare_old.size(); i++) {
            oldsource.remove(compare_old.get(i));
        }

        // Whatever remains of oldsource had no identical text among the current events and is
        // reported as deleted.
        for (i = 0; oldsource != null && i < oldsource.size(); i++) {
            deletedsource.add(oldsource.get(i));
            try {
                // The log index i lines up with deletedsource only because the caller passes an
                // empty list. The title is cut between SUMMARY: and COLOR:, and a missing marker
                // makes substring throw the index exception caught below.
                Log.d(TAG, "deleted event [" + deletedsource.get(i).get_uid() + "] title = " + deletedsource.get(i).get_vcs().substring(deletedsource.get(i).get_vcs().indexOf("SUMMARY:") + 8, deletedsource.get(i).get_vcs().indexOf("COLOR:")));
            } catch (StringIndexOutOfBoundsException se) {
                Log.d(TAG, "deleted event : StringIndexOutOfBoundsException");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (deletedsource.size() > 0)
            Log.d(TAG, "deleted size =" + deletedsource.size());  
        result.addAll(newsource);

        return result;        
    }


    /**
     * Handles delayed retries and timers on the constructing thread's looper; onDestroy clears its
     * queue and sets it to null.
     */
    private Handler mRetryHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQUEST_SERVICE:
                    if (mPeerAgent != null) {
                        // Only a peer of transport type 2 is asked again; any other transport is
                        // skipped without a log.
                        if (mPeerAgent.getAccessory().getTransportType() == 2) {
                            Log.i(TAG, "requestServiceConnection() " + retryCount + " " + mPeerAgent);
                            requestServiceConnection(mPeerAgent);
                        }
                    } else {
                        Log.d(TAG, "mPeerAgent is null");
                    }
                    break;
                case MSG_FIND_PEER:
                    findPeerAgents();
                    break;
                case MSG_NOTIFICATION:
                    Log.d(TAG, "mRetryHandler MSG_NOTIFICATION " + mNotificationCnt);
                    // A null payload, as left by an enable-alert request, also stops the retries.
                    if (mNotificationCnt < 3 && mNotificationString != null) {
                        sendNotification(mNotificationString);
                    } else {
                        Log.d(TAG, "Fail to send msg, alreday try 3 times.");
                    }
                    break;
                case MSG_ACTION:
                    Log.d(TAG, "mRetryHandler MSG_ACTION " + mActionCnt);
                    if (mActionCnt < 3 && mActionString != null) {
                        // sendAction reads mActionString itself.
                        sendAction();
                    } else {
                        Log.d(TAG, "Fail to send msg, alreday try 3 times.");
                    }
                    break;
                case MSG_UPDATE:
                    Log.d(TAG, "mRetryHandler MSG_UPDATE " + mUpdateCnt);
                    if (mUpdateCnt < 3 && mUpdateString != null) {
                        sendUpdate(mUpdateString);
                    } else {
                        Log.d(TAG, "Fail to send msg, alreday try 3 times.");
                    }
                    break;

                case MSG_FIRSTDAYOFWEEK:
                    Log.d(TAG, "mRetryHandler MSG_FIRSTDAYOFWEEK " + mFirstDayOfWeekCnt);
                    if (mFirstDayOfWeekCnt < 3 && mFirstDayOfWeekString != null) {
                        sendFirstDayOfWeek(mFirstDayOfWeekString);
                    } else {
                        Log.d(TAG, "Fail to send msg, alreday try 3 times.");
                    }
                    break;

                case MSG_ACTIONUPDATE_SET:
                    // Ends the 500 ms window in which CALENDAR_ACTION_RESPONSE intents are
                    // skipped.
                    mIsSkipResponse = false;
                    Log.d(TAG, "MSG_ACTIONUPDATE_SET" + mIsSkipResponse);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Returns -1 when the binder is null, the device id is empty or the remote call fails, so
     * callers comparing with CONNECT_TYPE_BT see not connected.
     */
    private int getGearConnectionType(String deviceId) {
        int nConnectionType = -1;

        if (mICHostManager != null) {
            if (!deviceId.isEmpty()) {
                try {
                    nConnectionType = mICHostManager.getConnectedType(deviceId);
                    Log.d(TAG, "getConnectedType->" + nConnectionType);
                } catch (RemoteException e) {
                    Log.d(TAG, "getConnectedType, RemoteException");
                }
            }
        }

        return nConnectionType;
    }

    /**
     * Uses only the first connected device id. It returns an empty string when the binder is null,
     * the call fails, the list is empty or the first entry is null; callers test for that with
     * isEmpty.
     */
    private String getGearDeviceId() {
        if (mICHostManager == null) {
            return "";
        }
        List<String> ids = null;
        try {
            ids = mICHostManager.getConnectedWearableDeviceID();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        String deviceId = "";
        if (ids != null && !ids.isEmpty()) {
            deviceId = ids.get(0);
        }
        if (deviceId == null) {
            deviceId = "";
        }
        Log.d(TAG, "getDeviceId->" + deviceId);


        return deviceId;
    }

    /**
     * Posted on mRetryHandler by stopService(1) to release the agent 15 s after a socket is lost.
     */
    private final Runnable stopSelfService = new Runnable() {
        public void run() {
            Log.d(TAG, "call stopself in runnable");
            releaseAgent();
        }
    };

    /**
     * Posted by mSelfStopHandler 60 s after its latest message; activity paths remove it to keep
     * the agent alive.
     */
    private final Runnable stopSelfServiceByTime = new Runnable() {
        public void run() {
            Log.d(TAG, "!!! call stopself in runnable 2");
            releaseAgent();
        }
    };

    /**
     * Runs onDestroy first, so the agent's own handlers, bindings, sockets and database are torn
     * down before the SDK releases the agent.
     */
    @Override
    public void releaseAgent()
    {
        Log.d(TAG, "releaseAgent()");
        onDestroy();
        super.releaseAgent();
    }

    /**
     * Loads the persisted sync state. The keys must keep their exact spelling, including MaxEvet,
     * or existing stored values are no longer read. First-run defaults are 101 characters, 1500
     * events, 750 all-day events, reminders on, and a list count of 99, which disables the wait in
     * waitForDataSyncComplete.
     */
    public void onCreate() {
        Log.i(TAG, "onCreate of Provider Service, OJ15");
        SACalendarSQLiteManager.getInstance().connect(mContext);
        mPreference = getApplicationContext().getSharedPreferences("shared_pref_calendar", Context.MODE_PRIVATE);
        mPrefEditor = mPreference.edit();
        mShouldSendAlert = mPreference.getBoolean("isChangeAlertEnabled", false);
        startEvent = mPreference.getLong("SyncStartTime", Long.MAX_VALUE);
        endEvent = mPreference.getLong("SyncEndTime",0);
        mSequence = mPreference.getLong("Sequence",0);
        max_text = mPreference.getInt("MaxText",101);
        max_event = mPreference.getInt("MaxEvet",1500);
        max_allday_event = mPreference.getInt("MaxAlldayEvent",750);
        reminder = mPreference.getString("Reminder","on");
        mListWithOptionRspCount = mPreference.getInt("ListWithOptionCount",99);
        mFirstDayOfWeekGear = mPreference.getInt("preferences_week_start_day_in_gear", 0);
        Log.d(TAG, "Time = " + startEvent + "," + endEvent + ", Sequence " + mSequence);
        // The brand check decides where the week start and the hide filters come from. Other
        // devices use the locale's first day of week and keep both filters at their current
        // values.
        isSamsungDevice = isSamsungMobile();
        if (isSamsungDevice) {
            checkHideContact();
            checkHideDecline();
            checkWeekStartDay();
        } else {
            mFirstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
        }
        // Starts the idle countdown: after 1 s the handler posts the 60 s release, so an agent
        // that gets no work releases itself about 61 s after creation.
        if (mSelfStopHandler != null) {
            mSelfStopHandler.sendEmptyMessageDelayed(MSG_STOP_SELF,1000);
        }
    }

    /**
     * Bindings are dropped before the sockets are closed, and both handlers are emptied and nulled
     * last, so no queued retry or stop runs on a torn-down agent.
     */
    public void onDestroy() {
        Log.d(TAG, "SACalendar Destroy " + mSequence);
        if(mIUHostManager != null){
            Log.d(TAG, "mIUHostManager != null");
        }

        if(mICHostManager != null){
            Log.d(TAG, "mICHostManager != null");
        }
        // A binding made while the host manager was not running never connected, so its callback
        // never unbound it.
        for (ServiceConnection connection : new ServiceConnection[] {mHMServiceConn, mConnetionHMServiceConn}) {
            // unbindService also throws IllegalArgumentException for a connection that its own
            // callback has already unbound, which is the usual state after a successful bind.
            try {
                mContext.unbindService(connection);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "HostManager is not bound");
            }
        }

        closeConnection();
        SACalendarSQLiteManager.getInstance().disconnect(mContext);
        if (mRetryHandler != null) {
            mRetryHandler.removeCallbacksAndMessages(null);
            mRetryHandler = null;
        }
        if (mSelfStopHandler != null) {
            mSelfStopHandler.removeCallbacksAndMessages(null);
            mSelfStopHandler = null;
        }
    }

    /**
     * Blocks the calling thread for 3 minus mListWithOptionRspCount seconds while fewer than 3
     * list responses have been sent since the last reset. A count of 0 waits 3 s, a count of 2
     * waits 1 s, and 3 or the default 99 does not wait.
     */
    void waitForDataSyncComplete() {
        Log.e(TAG, "***** mListWithOptionRspCount " + mListWithOptionRspCount);
        if (mListWithOptionRspCount < 3) {
            Log.d(TAG, "Need to wait for sync " + mListWithOptionRspCount);
            int time_to_sleep = 3 - mListWithOptionRspCount;
            try {
                Thread.sleep(time_to_sleep * 1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e(TAG, "Sleep InterruptedException");
            }
        }
    }

    /**
     * Dispatches on the intent action and ignores a null intent. Each branch that does work first
     * removes the pending delayed release and the idle countdown so the agent stays alive while it
     * sends, and schedules MSG_STOP_SELF again when there is nothing to send.
     */
    public void onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return;
        }
        // Only this action is matched ignoring case; the others need an exact match.
        if (intent.getAction().equalsIgnoreCase(CALENDAR_ACTION_ALERT)) {
            if (mRetryHandler != null) {
                mRetryHandler.removeCallbacks(stopSelfService);
            }
            if (mSelfStopHandler != null) {
                mSelfStopHandler.removeCallbacks(stopSelfServiceByTime);
                mSelfStopHandler.removeMessages(MSG_STOP_SELF);
            }
            // Clearing the debounce lets the action response that follows this alert through at
            // once.
            mIsSkipResponse = false;
            Log.i(TAG, "Calendar event notification received: EventID" + intent.getLongExtra(CALENDAR_EVENTID_EXTRA, 0L) + " isEventAlert " +
                    intent.getBooleanExtra(CALENDAR_ISEVENT, false) + " notificationID " + intent.getIntExtra(CALENDAR_NOTIFICATION_EXTRA, 0));
            mEventId = intent.getLongExtra(CALENDAR_EVENTID_EXTRA, 0L);
            int uNotificationId = intent.getIntExtra(CALENDAR_NOTIFICATION_EXTRA, 0);
            String uJSONToSend = null;
            String calendar_alert = null;
            // A missing extra counts as an event here.
            boolean isEvent = intent.getBooleanExtra(CALENDAR_ISEVENT, true);
            if (isEvent) {
                // Null when the event row is not found or the vCal cannot be composed; then
                // nothing is sent and the idle countdown starts.
                calendar_alert = getEventAlert(mEventId);
                if (calendar_alert != null) {
                    uJSONToSend = calendar_alert;
                    SACalendarActionModel.CalendarNotificationModel mCalendarNotificationDataModel = new SACalendarActionModel.CalendarNotificationModel(SACalendarModel.CALENDARS_ACTION_IND, mEventId, uNotificationId, calendar_alert);
                    try {
                        uJSONToSend = mCalendarNotificationDataModel.toJSON().toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (uJSONToSend != null) {
                if (mICHostManager != null) {
                    // With the binder at hand, the notification is sent only if a device is
                    // connected, host manager allowed calendar notifications, and the link type is
                    // CONNECT_TYPE_BT.
                    String deviceId = getGearDeviceId();
                    if (!deviceId.isEmpty()) {
                        if (mShouldSendNotificationHostManager) {
                            if (getGearConnectionType(deviceId) == ConnectType.CONNECT_TYPE_BT) {
                                mNotificationString = uJSONToSend;
                                mNotificationCnt = 0;
                                sendNotification(mNotificationString);
                            } else {
                                Log.d(TAG, "Not bt connection");
                                if (mSelfStopHandler != null) {
                                    mSelfStopHandler.sendEmptyMessageDelayed(MSG_STOP_SELF,0);
                                }
                            }
                        } else {
                            // When notifications are not allowed, the agent schedules its stop
                            // only if no connection exists; otherwise it stays up for the open
                            // socket.
                            if (mConnectionStatus == ConnectStatus.CONNECT_STATUS_NONE) {
                                Log.d(TAG, " Notification off, no service connection, stop " + mConnectionStatus);
                                if (mSelfStopHandler != null) {
                                    mSelfStopHandler.sendEmptyMessageDelayed(MSG_STOP_SELF,0);
                                }
                            }
                        }
                    } else {
                        Log.d(TAG, "No connected device");
                        if (mSelfStopHandler != null) {
                            mSelfStopHandler.sendEmptyMessageDelayed(MSG_STOP_SELF,0);
                        }
                    }
                } else {
                    Log.d(TAG, "mICHostManager || mIUHostManager == null");
                    // Without the binder, the payload is queued and both host-manager services are
                    // bound. The notification decision needs the device-list result from one
                    // binding and the link type from the other.
                    mNeedToSendNotificationMsg = true;
                    mNotificationString = uJSONToSend;
                    bindHMService();
                }
            } else if (mSelfStopHandler != null) {
                mSelfStopHandler.sendEmptyMessageDelayed(MSG_STOP_SELF,0);
            }
        } else if (intent.getAction().equals(CALENDAR_ACTION_RESPONSE)) {
            if (mRetryHandler != null) {
                mRetryHandler.removeCallbacks(stopSelfService);
            }            
            if (mSelfStopHandler != null) {
                mSelfStopHandler.removeCallbacks(stopSelfServiceByTime);
                mSelfStopHandler.removeMessages(MSG_STOP_SELF);
            }
            String uMessage = "EVENT_NOTIFICATION with " + intent.getIntExtra(CALENDAR_NOTIFICATION_EXTRA, 0) +
                    " eventId is " + intent.getLongExtra(CALENDAR_EVENTID_EXTRA, 0L);
            Log.i(TAG, "CALENDAR_ACTION_RESPONSE" + uMessage);
            // Within 500 ms of the previous response intent nothing is sent; the first intent sets
            // the flag and the retry handler clears it.
            if (mIsSkipResponse) {
                Log.d(TAG, "skip actionupdate msg");
            } else {
                if (mRetryHandler != null) {
                    mRetryHandler.sendEmptyMessageDelayed(MSG_ACTIONUPDATE_SET, 500);
                }
                mIsSkipResponse = true;
                String uJSONToSend = uMessage;
                SACalendarActionModel.EventActionResponse mEventActionResponseMessage = new SACalendarActionModel.EventActionResponse(SACalendarModel.CALENDARS_ACTIONUPDATE_IND, SACalendarModel.RESULT_SUCESS, 100);
                try {
                    uJSONToSend = mEventActionResponseMessage.toJSON().toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (uJSONToSend != null) {
                    if (mICHostManager != null) {
                        String deviceId = getGearDeviceId();
                        if (!deviceId.isEmpty()) {
                            if (mShouldSendNotificationHostManager) {
                                if (getGearConnectionType(deviceId) == ConnectType.CONNECT_TYPE_BT) {
                                    mActionString = uJSONToSend;
                                    mActionCnt = 0;
                                    sendAction();
                                } else {
                                    Log.d(TAG, "Not bt connection");
                                    if (mSelfStopHandler != null) {
                                        mSelfStopHandler.sendEmptyMessageDelayed(MSG_STOP_SELF,0);
                                    }
                                }
                            } else {
                                if (mConnectionStatus == ConnectStatus.CONNECT_STATUS_NONE) {
                                    Log.d(TAG, " Notification off, no service connection, stop " + mConnectionStatus);
                                    if (mSelfStopHandler != null) {
                                        mSelfStopHandler.sendEmptyMessageDelayed(MSG_STOP_SELF,0);
                                    }
                                }
                            }
                        } else {
                            Log.d(TAG, "Not connected gear");
                            if (mSelfStopHandler != null) {
                                mSelfStopHandler.sendEmptyMessageDelayed(MSG_STOP_SELF,0);
                            }
                        }
                    } else {
                        Log.d(TAG, "mICHostManager || mIUHostManager == null");
                        // Same queue-and-bind path as for alerts, using the action payload.
                        mNeedToSendActionMsg = true;
                        mActionString = uJSONToSend;
                        bindHMService();
                    }
                }
            }
        } else if (intent.getAction().equals(CALENDAR_HOSTMANAGER_CONNECT)) {
        } else if (intent.getAction().equals(CALENDAR_HOSTMANAGER_RECONNECT)) {
        } else if (intent.getAction().equals(Intent.ACTION_PROVIDER_CHANGED) || intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
            // Calendar data or time zone changes: after the optional wait, the delta is computed
            // and, if it is non-empty, pushed as an update.
            if (mRetryHandler != null) {
                mRetryHandler.removeCallbacks(stopSelfService);
            }            
            if (mSelfStopHandler != null) {
                mSelfStopHandler.removeCallbacks(stopSelfServiceByTime);
                mSelfStopHandler.removeMessages(MSG_STOP_SELF);
            }
            if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                Log.d(TAG, "android.intent.action.TIMEZONE_CHANGED");
            }
            waitForDataSyncComplete();

            Log.d(TAG, "PROVIDER_CHANGED, startEvent = " +startEvent +  ", endEvent = " + endEvent + " " + mConnectionStatus); 
            if (mICHostManager != null) {
                if (checkCalendarSyncData()) {
                    String deviceId = getGearDeviceId();
                    // Sending needs a CONNECT_TYPE_BT link; the retry count restarts for the new
                    // payload.
                    if (getGearConnectionType(deviceId) == ConnectType.CONNECT_TYPE_BT) {
                        mUpdateCnt = 0;
                        if (mUpdateString != null)
                            sendUpdate(mUpdateString);
                    }
                } else {
                    Log.d(TAG, " No delta, stop "+mConnectionStatus);
                    if (mSelfStopHandler != null) {
                        mSelfStopHandler.sendEmptyMessageDelayed(MSG_STOP_SELF,0);
                    }
                }
            } else {
                Log.d(TAG, "mICHostManager == null");
                // Without the binder, the delta is computed now and only the connection-type
                // service is bound, since update messages do not depend on the device-list check.
                // The binding's callback then sends mUpdateString.
                if (checkCalendarSyncData()) {
                    mNeedToSendUpdateMsg = true;
                    bindICHMService();
                } else {
                    Log.d(TAG, "No delta, " + mConnectionStatus);
                    if (mSelfStopHandler != null) {
                        mSelfStopHandler.sendEmptyMessageDelayed(MSG_STOP_SELF,0);
                    }
                }
            }
        } else if (intent.getAction().equals("com.sec.android.intent.CHANGE_SHARE")) {
            // Share intents carry a key and a string value. The week-start key sends a week-start
            // update; any other key updates whichever hide filter it names and recomputes the
            // delta.
            if (mRetryHandler != null) {
                mRetryHandler.removeCallbacks(stopSelfService);
            }            
            if (mSelfStopHandler != null) {
                mSelfStopHandler.removeCallbacks(stopSelfServiceByTime);
                mSelfStopHandler.removeMessages(MSG_STOP_SELF);
            }
            String key = intent.getStringExtra("key");
            Log.d(TAG, "com.sec.android.intent.CHANGE_SHARE : key='"+key+"', value='"+intent.getStringExtra("value")+"'");
            // A missing key returns here, after the timers have already been removed.
            if (key == null){
                return;
            }
            if (key.equalsIgnoreCase("preferences_week_start_day")) {
                int mCurrFirstDayOfWeek = mFirstDayOfWeek;

                // The value is parsed as a decimal integer, and -1 means follow the locale. For
                // example, a locale whose first day is Calendar.SUNDAY yields 1, and a Monday
                // locale yields 2.
                Integer tmp = Integer.valueOf(intent.getStringExtra("value"));
                if (tmp == -1) {
                    tmp = Calendar.getInstance().getFirstDayOfWeek();
                }
                tmp = Integer.valueOf(tmp);
                mCurrFirstDayOfWeek = tmp;
                mFirstDayOfWeek = tmp;

                // Persisted under preferences_week_start_day, a different key from the peer-side
                // value that sendSequenceRespose compares against.
                mPrefEditor.putInt("preferences_week_start_day", mFirstDayOfWeek);
                mPrefEditor.apply();
                mPrefEditor.commit();

                waitForDataSyncComplete();
                // The request carries the day as a decimal string, the same number the phone now
                // uses.
                SACalendarActionModel.EventFirstDayOfWeekUpdateRequest mEventFirstDayOfWeekUpdateRequest = new SACalendarActionModel.EventFirstDayOfWeekUpdateRequest(Integer.toString(mCurrFirstDayOfWeek));
                String uJSONToSend = null;
                try {
                    uJSONToSend = mEventFirstDayOfWeekUpdateRequest.toJSON().toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (uJSONToSend != null) {
                    mFirstDayOfWeekString = uJSONToSend;

                    Log.d(TAG, "mFirstDayOfWeekString = " + mFirstDayOfWeekString);

                    if (mICHostManager != null) {
                        if (getGearConnectionType(getGearDeviceId()) == ConnectType.CONNECT_TYPE_BT) {
                            mFirstDayOfWeekCnt = 0;
                            sendFirstDayOfWeek(mFirstDayOfWeekString);
                        } else {
                            Log.d(TAG, "Not bt connection");
                            if (mSelfStopHandler != null) {
                                mSelfStopHandler.sendEmptyMessageDelayed(MSG_STOP_SELF,0);
                            }
                        }
                    } else {
                        Log.d(TAG, "Try to bind service");
                        mNeedToSendFirstDayOfWeekMsg = true;
                        bindICHMService();
                    }
                }
            } else {
                // The two hide flags change the query selections, so the delta below can add or
                // remove all-day or declined events without any event being edited. A key matching
                // neither flag still recomputes the delta.
                boolean mCurrContactHide;
                boolean mPrevContactHide;
                if (key.equalsIgnoreCase("preferences_hide_contacts_events")) {
                    mPrevContactHide = mContactHide;
                    String value = intent.getStringExtra("value");
                    // Any value other than true, ignoring case, turns the filter off.
                    boolean mHide = value.equalsIgnoreCase("true");
                    mContactHide = mHide;
                    mCurrContactHide = mHide;
                    Log.d(TAG, intent.getAction() + ",currContactHide=" + mCurrContactHide + " mPrevContactHide=" + mPrevContactHide);
                    mPrefEditor.putBoolean("preferences_hide_contacts_events", mContactHide);
                    mPrefEditor.apply();
                    mPrefEditor.commit();
                }
                boolean mCurrDeclineHide;
                boolean mPrevDeclineHide;
                if (key.equalsIgnoreCase("preferences_hide_declined")) {
                    mPrevDeclineHide = mDeclineHide;
                    String value = intent.getStringExtra("value");
                    boolean mHide = value.equalsIgnoreCase("true");
                    mDeclineHide = mHide;
                    mCurrDeclineHide = mHide;
                    Log.d(TAG, intent.getAction() + ", currDeclineHide=" + mCurrDeclineHide + " mPrevDeclineHide=" +mPrevDeclineHide);
                    mPrefEditor.putBoolean("preferences_hide_declined", mDeclineHide);
                    mPrefEditor.apply();
                    mPrefEditor.commit();
                }

                waitForDataSyncComplete();
                if (mICHostManager != null) {
                    if (checkCalendarSyncData()) {
                        String deviceId = getGearDeviceId();
                        if (getGearConnectionType(deviceId) == ConnectType.CONNECT_TYPE_BT) {
                            mUpdateCnt = 0;
                            sendUpdate(mUpdateString);
                        }
                    } else {
                        Log.d(TAG, " No delta, stop "+mConnectionStatus);
                        if (mSelfStopHandler != null) {
                            mSelfStopHandler.sendEmptyMessageDelayed(MSG_STOP_SELF,0);
                        }
                    }
                } else {
                    Log.d(TAG, "mICHostManager == null");
                    if (checkCalendarSyncData()) {
                        mNeedToSendUpdateMsg = true;
                        bindICHMService();
                    } else {
                        Log.d(TAG, "No delta, " + mConnectionStatus);
                        if (mSelfStopHandler != null) {
                            mSelfStopHandler.sendEmptyMessageDelayed(MSG_STOP_SELF,0);
                        }
                    }
                }
            }
            Log.d(TAG, "key=" + key + ", value=" + intent.getStringExtra("value"));
        } else if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
            int tempFirstDayOfWeek = 0;
            if (isSamsungDevice) {
                tempFirstDayOfWeek = checkSPlannerPreferenceString("preferences_week_start_day");
                if (tempFirstDayOfWeek == -1 ) {
                    tempFirstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
                }
            } else {
                tempFirstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
            }
            Log.d(TAG, "LOCALE_CHANGED samsung?" + isSamsungDevice+" cur="+mFirstDayOfWeek+" next="+tempFirstDayOfWeek);

            if (tempFirstDayOfWeek != mFirstDayOfWeek) {
                mFirstDayOfWeek = tempFirstDayOfWeek;
                mPrefEditor.putInt("preferences_week_start_day", mFirstDayOfWeek);
                mPrefEditor.apply();
                mPrefEditor.commit();

                waitForDataSyncComplete();
                SACalendarActionModel.EventFirstDayOfWeekUpdateRequest mEventFirstDayOfWeekUpdateRequest = new SACalendarActionModel.EventFirstDayOfWeekUpdateRequest(Integer.toString(tempFirstDayOfWeek));
                String uJSONToSend = null;
                try {
                    uJSONToSend = mEventFirstDayOfWeekUpdateRequest.toJSON().toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (uJSONToSend != null) {
                    mFirstDayOfWeekString = uJSONToSend;

                    Log.d(TAG, "mFirstDayOfWeekString = " + mFirstDayOfWeekString);

                    if (mICHostManager != null) {
                        if (getGearConnectionType(getGearDeviceId()) == ConnectType.CONNECT_TYPE_BT) {
                            mFirstDayOfWeekCnt = 0;
                            sendFirstDayOfWeek(mFirstDayOfWeekString);
                        } else {
                            Log.d(TAG, "Not bt connection");
                            if (mSelfStopHandler != null) {
                                mSelfStopHandler.sendEmptyMessageDelayed(MSG_STOP_SELF,0);
                            }
                        }
                    } else {
                        Log.d(TAG, "Try to bind service");
                        mNeedToSendFirstDayOfWeekMsg = true;
                        bindICHMService();
                    }
                }
            }
        }
    }

    // START OF INITIALIZATIONS
    void initializeSyncPrerences() {
        // Resets the window to its unset values, so checkCalendarSyncData returns false and
        // sendDateChangedRespose answers with an error until a list request sets a new window. The
        // list count drops to 0, so waitForDataSyncComplete waits again.
        Log.d(TAG, "initializeSyncPrerences");
        startEvent = Long.MAX_VALUE;
        endEvent = 0;
        mListWithOptionRspCount =0;
        mPrefEditor.putInt("ListWithOptionCount", 0);
        mPrefEditor.putLong("SyncStartTime", startEvent);
        mPrefEditor.putLong("SyncEndTime", endEvent);
        mPrefEditor.apply();
        mPrefEditor.commit();
    }

    /**
     * Delegates to SACalendarSQLiteManager.connectAndReset with the agent's context. It is called
     * on enable-alert and on the first list request after a reset.
     */
    void initializeSyncDB() {
        Log.d(TAG, "initializeSyncDB");
        SACalendarSQLiteManager.getInstance().connectAndReset(mContext);
    }

    /**
     * Binds each host-manager service whose field is null. The first binding uses flags 0, so it
     * connects only when that service is already running; the second adds BIND_AUTO_CREATE with
     * BIND_WAIVE_PRIORITY. Both intents are limited to this app's package.
     */
    void bindHMService() {
        Log.d(TAG, "bindHMService");

        if(mIUHostManager == null){
            Log.d(TAG, "mIUHostManager  == null ");
            Intent mHMServiceIntent = new Intent("com.samsung.android.hostmanager.service.IUHostManager");
            mHMServiceIntent.setPackage(mContext.getPackageName());
            mContext.bindService(mHMServiceIntent, mHMServiceConn, 0);
        }

        if(mICHostManager == null) { 
            Log.d(TAG, "mICHostManager  == null ");
            Intent intent = new Intent("com.samsung.android.hostmanager.service.ICHostManager");
            intent.putExtra("binderName", "com.samsung.android.hostmanager.service.ICHostManager");
            intent.setPackage(mContext.getPackageName());
            mContext.bindService(intent, mConnetionHMServiceConn, Context.BIND_WAIVE_PRIORITY | Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Binds only the connection-type service, with flags 0, so onServiceConnected fires only once
     * that service is running, started by someone else if need be.
     */
    void bindICHMService() {
        Log.d(TAG, "bindICHMService");
        if(mICHostManager == null) {
            Log.d(TAG, "mICHostManager  == null ");
            Intent intent = new Intent("com.samsung.android.hostmanager.service.ICHostManager");
            intent.setPackage(mContext.getPackageName());
            mContext.bindService(intent, mConnetionHMServiceConn, 0);
        }
    }

    /**
     * Queries the calendar preference provider, passing the key as the selection, and returns true
     * when the first column of the first row is non-zero. A missing provider, an empty result or
     * any exception gives false.
     */
    private boolean checkSPlannerPreference(String key) {
        boolean result = false;
        Cursor sPlannerCursor = null;

        Uri sPlannerUri = Uri.parse("content://com.sec.android.calendar.preference/PreferenceBoolean");
        try {
            sPlannerCursor = getApplicationContext().getContentResolver().query(
                    sPlannerUri, null, key, null, null);

            if (sPlannerCursor != null && sPlannerCursor.getCount() > 0) {
                int selection = 0;
                sPlannerCursor.moveToFirst();
                selection = sPlannerCursor.getInt(0);
                result = (selection != 0);
            }
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "IllegalArgumentException, Device does not support " + key);
        } catch (Exception e2) {
            Log.d(TAG, "Exception, not support " + key);
        } finally {
            if (sPlannerCursor != null) {
                sPlannerCursor.close();
            }
        }
        return result;
    }

    /**
     * Same lookup on the string table, returning the first column of the first row as an int. A
     * missing provider, an empty result or any exception gives 0, which checkWeekStartDay stores
     * as is, since only -1 falls back to the locale.
     */
    private int checkSPlannerPreferenceString(String key) {
        int result = 0;
        Cursor sPlannerCursor = null;

        Uri sPlannerUri = Uri.parse("content://com.sec.android.calendar.preference/PreferenceString");
        try {
            sPlannerCursor = getApplicationContext().getContentResolver().query(
                    sPlannerUri, null, key, null, null);

            if (sPlannerCursor != null && sPlannerCursor.getCount() > 0) {
                int selection = 0;
                sPlannerCursor.moveToFirst();
                selection = sPlannerCursor.getInt(0);
                result = selection;
            }
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "IllegalArgumentException, Device does not support " + key);
        } catch (Exception e2) {
            Log.d(TAG, "Exception, not support " + key); 
        } finally {
            if (sPlannerCursor != null) {
                sPlannerCursor.close();
            }
        }
        return result;
    }

    /**
     * Copies the provider value into the static filter and into the agent's preferences.
     */
    private void checkHideContact() {
        boolean result = checkSPlannerPreference("preferences_hide_contacts_events");
        Log.d(TAG, "preferences_hide_contacts_events result=" + result);
        mContactHide = result;
        mPrefEditor.putBoolean("preferences_hide_contacts_events", mContactHide);
        mPrefEditor.apply();
        mPrefEditor.commit();
    }

    private void checkHideDecline() {
        boolean result = checkSPlannerPreference("preferences_hide_declined");
        Log.d(TAG, "preferences_hide_declined result=" + result);
        mDeclineHide = result;
        mPrefEditor.putBoolean("preferences_hide_declined", mDeclineHide);
        mPrefEditor.apply();
        mPrefEditor.commit();
    }

    /**
     * A provider value of -1 means use the locale's first day of week.
     */
    private void checkWeekStartDay() {
        int result = checkSPlannerPreferenceString("preferences_week_start_day");
        Log.d(TAG, "checkWeekStartDay result=" + result);
        if (result == -1) {
            mFirstDayOfWeek =Calendar.getInstance().getFirstDayOfWeek();
        } else {
            mFirstDayOfWeek = result;
        }
        mPrefEditor.putInt("preferences_week_start_day", mFirstDayOfWeek);
        mPrefEditor.apply();
        mPrefEditor.commit();
    }

    // END OF INITIALIZATIONS

    private void getEASAccountList() {
        // Rebuilt before every event read, so a changed password policy takes effect on the next
        // alert or sync. Only calendars of the two account types in the selection are checked, and
        // a failure leaves the list as filled so far.
        EASAccountList.clear();
        Cursor account_cursor = null;

        try {
            Uri uri = Uri.parse("content://com.android.calendar/calendars");
            String[] projection = { "_id", "account_name", "account_type" };
            String selection = "account_type = 'com.samsung.android.exchange' or account_type = 'com.android.exchange'";

            account_cursor = mContext.getContentResolver().query(uri, projection, selection, null, null);
            if (account_cursor != null && account_cursor.moveToFirst()) {
                final int emailIdCol = account_cursor.getColumnIndex(projection[0]);
                final int mailCol = account_cursor.getColumnIndex(projection[1]);

                do {
                    int tmpAccountid = account_cursor.getInt(emailIdCol);
                    String tmpAccount = account_cursor.getString(mailCol);
                    if (isAppliedScreenLockPolicy(mContext, tmpAccount)) {
                        EASAccountList.put(tmpAccountid, tmpAccount);
                    }
                } while (account_cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (account_cursor != null) {
                account_cursor.close();
            }
        }
        Log.d(TAG, "EAS size() : " + EASAccountList.size());
    }

    /**
     * Looks up the email account id by address, then scans that account's policy rows; the value
     * of the last row named PasswordMode decides, and non-zero means true. No account row returns
     * false at once. Example: policy rows PasswordMode 1 then PasswordMode 0 give false.
     */
    public static boolean isAppliedScreenLockPolicy(final Context context, final String emailAddress) {
        boolean isAppliedScreenLock = false;
        Cursor emailCursor = null;
        Cursor policyCursor = null;

        long accountKey = -1;
        try {
            Uri emailUri = SAEmailConfig.getAccountUri();
            emailCursor = context.getContentResolver().query(emailUri,
                    new String[] {"_id"}, "emailAddress=?", new String[] { emailAddress }, null);
            if (emailCursor != null && emailCursor.getCount() != 0) {
                emailCursor.moveToFirst();
                accountKey = emailCursor.getLong(0);
            } else {
                // The finally block still closes the cursor on this early return.
                return false;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (null != emailCursor && !emailCursor.isClosed()) {
                emailCursor.close();
            }
        }

        try {
            Uri policyUri = SAEmailConfig.getPolicyUri();
            // If the first query threw SQLiteException, accountKey stays -1 and this query filters
            // on account_id = -1.
            policyCursor = context.getContentResolver().query(policyUri, null,
                    "account_id" + " = " + accountKey, null, null);

            int count = policyCursor.getCount();

            if (count > 0) {
                policyCursor.moveToFirst();

                do {
                    String name = policyCursor.getString(
                            policyCursor.getColumnIndex("name"));
                    if (name.equals("PasswordMode")) {
                        int value = policyCursor.getInt(
                                policyCursor.getColumnIndex("value"));

                        if (value != 0) {
                            isAppliedScreenLock = true;
                        } else {
                            isAppliedScreenLock = false;
                        }
                    }
                } while (policyCursor.moveToNext());
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (null != policyCursor && !policyCursor.isClosed()) {
                policyCursor.close();
            }
        }

        return isAppliedScreenLock;
    }

    /**
     * Sets mShouldSendNotificationHostManager from the device list host manager returns for
     * calendar. Any non-null list, even an empty one, enables notifications; a null list, a failed
     * call or a null binder disables them.
     */
    private void notificationFromHostManager() {
        if (mIUHostManager == null) {
            Log.d(TAG, "HostManager  == null ");
            mShouldSendNotificationHostManager = false;
            return;
        }
        List<String> deviceIds = null;

        try {
            deviceIds = mIUHostManager.getDevicesToSend("calendar");
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) { 
            Log.e(TAG, "HostManager exception in calendar");
        }

        if (deviceIds != null) {
            Iterator<String> deviceIterator = deviceIds.iterator();
            while (deviceIterator.hasNext()) {
                Log.d(TAG, "deviceId [ " + deviceIterator.next() + "]");
            }
            mShouldSendNotificationHostManager = true;
        } else {
            Log.d(TAG, "deviceId [ " + "no" + "]");
            mShouldSendNotificationHostManager = false;
        }
    }

    /**
     * Returns the formatted begin and end of an event's alert occurrence, or two nulls. Only
     * alerts that are fired or scheduled, already due and visible are considered, newest begin
     * first.
     */
    private String[] getCalendarAlertTime(long eventId) {
        Cursor alertCursor = null;
        long currentTime = System.currentTimeMillis();
        String skip[] = {Integer.toString(CalendarContract.CalendarAlerts.STATE_FIRED), Integer.toString(CalendarContract.CalendarAlerts.STATE_SCHEDULED), String.valueOf(eventId)};
        String mode = "(state=? OR state=?) AND event_id=? AND alarmTime<=" +currentTime + " AND visible = 1";
        final String sortOrder = ACTIVE_ALERTS_SORT;
        String []alertTime = new String[2];
        alertTime[0] = null;
        alertTime[1] = null;
        try {
            alertCursor =
                    mContext.getContentResolver().query(CalendarContract.CalendarAlerts.CONTENT_URI, ALERT_PROJECTION,
                            mode, skip, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (alertCursor == null) {
            Log.d(TAG, "alertCursor is null");
            return alertTime;
        } else if ( alertCursor.getCount() == 0){
            Log.d(TAG, "alertCursor.getCount() is 0");
            if (alertCursor != null ) {
                alertCursor.close();
            }
            return alertTime;
        } else {
            Log.d(TAG, "currentTime="+currentTime+"alertCursor.getCount() is "+ alertCursor.getCount());
        }
        String title = null;
        long alertId = 0;
        String actualTime = null;
        long actualBeginTime = 0;
        long actuallEndTime = 0;
        HashMap<Long, Long> eventsBeginTime = new HashMap<Long, Long>();
        int selfAttendeeStatus = 0;
        int alDay = 0;
        int calStatus = 0;
        // A single matching alert is used whatever its state among the two queried and however
        // long ago it began.
        if (alertCursor.getCount() == 1) {
            try {
                while (alertCursor.moveToNext()) {
                    alertId = alertCursor.getLong(ALERT_INDEX_ID);
                    title = alertCursor.getString(ALERT_INDEX_TITLE);
                    selfAttendeeStatus = alertCursor.getInt(ALERT_INDEX_SELF_ATTENDEE_STATUS);
                    actualBeginTime = alertCursor.getLong(ALERT_INDEX_BEGIN);
                    actuallEndTime = alertCursor.getLong(ALERT_INDEX_END);
                    calStatus = alertCursor.getInt(ALERT_INDEX_STATE);
                    alDay = alertCursor.getInt(ALERT_INDEX_ALL_DAY);
                    Log.d(TAG, "beginTime "+actualBeginTime + ">=" + (currentTime -60000));
                    Log.d(TAG, "Id: " + alertId + " Event id(" + alDay + ") : " + eventId + ", title : " + title + ",time: " + getDateTimeStr(String.valueOf(actualBeginTime)) + ", status : " +
                            selfAttendeeStatus + ", beginTime :  " + actualBeginTime + ", state : " +calStatus);
                    actualTime = getDateTimeStr(String.valueOf(actualBeginTime));
                    alertTime[0] = actualTime;

                    actualTime = getDateTimeStr(String.valueOf(actuallEndTime));
                    alertTime[1] = actualTime;
                }
            }catch(Throwable e) {
                if (alertCursor != null)
                    alertCursor.close();
                return alertTime;            	
            }
        } else {
            try {
                while (alertCursor.moveToNext()) {
                    alertId = alertCursor.getLong(ALERT_INDEX_ID);
                    title = alertCursor.getString(ALERT_INDEX_TITLE);
                    selfAttendeeStatus = alertCursor.getInt(ALERT_INDEX_SELF_ATTENDEE_STATUS);
                    actualBeginTime = alertCursor.getLong(ALERT_INDEX_BEGIN);
                    actuallEndTime = alertCursor.getLong(ALERT_INDEX_END);
                    calStatus = alertCursor.getInt(ALERT_INDEX_STATE);
                    alDay = alertCursor.getInt(ALERT_INDEX_ALL_DAY);
                    Log.d(TAG, "beginTime "+actualBeginTime + ">=" + (currentTime -60000));
                    // Every row uses the same eventId key, so put returns null only for the first
                    // row. Only that newest row can be used, and only if it fired and began no
                    // earlier than 60 s before now. Example: at 10:30:20 a fired 10:30 row
                    // qualifies, but if the newest row began at 09:00 no row does and both entries
                    // stay null.
                    if (eventsBeginTime.put(eventId, actualBeginTime) == null && (calStatus == CalendarContract.CalendarAlerts.STATE_FIRED) && (actualBeginTime >= (currentTime -60000))) {
                        Log.d(TAG, "Id: " + alertId + " Event id(" + alDay + ") : " + eventId + ", title : " + title + ",time: " + getDateTimeStr(String.valueOf(actualBeginTime)) + ", status : " +
                                selfAttendeeStatus + ", beginTime :  " + actualBeginTime + ", state : " +calStatus);
                        actualTime = getDateTimeStr(String.valueOf(actualBeginTime));
                        alertTime[0] = actualTime;

                        actualTime = getDateTimeStr(String.valueOf(actuallEndTime));
                        alertTime[1] = actualTime;
                    } else {
                        Log.d(TAG, " - Id: " + alertId + " Event id(" + alDay + ") : " + eventId + ", title : " + title + ",time: " + getDateTimeStr(String.valueOf(actualBeginTime)) + ", status : " +
                                selfAttendeeStatus + ", beginTime :  " + actualBeginTime + ", state : " +calStatus);
                    }
                }
            }catch(Throwable e) {
                if (alertCursor != null)
                    alertCursor.close();
                return alertTime;            	
            }
        }
        if (alertCursor != null)
            alertCursor.close();
        return alertTime;
    }

    @SuppressWarnings("deprecation")
    private String getEventAlert(long eventId) {
        String alertStr = null;
        if (DBG_ENG) {
            Log.i(TAG, "getEvent: for eventId = " + eventId);
        }
        SACalendarVCalComposer mCalendarVCalComposer = null;

        // Refreshes the restricted-account list before the description decision below.
        getEASAccountList();

        Cursor mEventCursor = null;
        try {
            Uri uri = Uri.parse("content://com.android.calendar/events");
            String[] projection = isSamsungDevice ? new String[] {
                    "title", "dtstart", "dtend", "description",
                    "duration", "lastDate", "eventLocation", "eventTimezone",
                    "deleted", "_id", "allDay", "calendar_id",
                    "facebook_schedule_id", "calendar_color", "eventColor"
            } : new String[] {
                    "title", "dtstart", "dtend", "description",
                    "duration", "lastDate", "eventLocation", "eventTimezone",
                    "deleted", "_id", "allDay", "calendar_id",
                    "calendar_color", "eventColor"
            };
            // The id is concatenated into the selection, and visible = 1 leaves out events that
            // are not visible.
            String selection = " _id = " + eventId + " AND visible = 1";

            mEventCursor = mContext.getContentResolver().query(uri, projection, selection, null, null);
            if (mEventCursor != null) {
                Log.i(TAG, "getEvents Number of vCalenders found : " + mEventCursor.getCount());
                if (mEventCursor.moveToFirst()) {
                    final int titleCol = mEventCursor.getColumnIndex(projection[0]);
                    final int dtstartCol = mEventCursor.getColumnIndex(projection[1]);
                    final int dtendCol = mEventCursor.getColumnIndex(projection[2]);
                    final int descCol = mEventCursor.getColumnIndex(projection[3]);
                    final int durationCol = mEventCursor.getColumnIndex(projection[4]);
                    final int lastDateCol = mEventCursor.getColumnIndex(projection[5]);
                    final int locationCol = mEventCursor.getColumnIndex(projection[6]);
                    final int timezoneCol = mEventCursor.getColumnIndex(projection[7]);
                    final int statusCol = mEventCursor.getColumnIndex(projection[8]);
                    final int uidCol = mEventCursor.getColumnIndex(projection[9]);
                    final int allDayCol = mEventCursor.getColumnIndex(projection[10]);
                    final int emailIdCol = mEventCursor.getColumnIndex(projection[11]);

                    do {
                        SACalendarStructure mCalendarStructure = new SACalendarStructure();
                        SACalendarStructure.EventStruct mCalendarEvent = new SACalendarStructure.EventStruct();

                        mCalendarEvent.uid = mEventCursor.getString(uidCol);	
                        mCalendarEvent.title = mEventCursor.getString(titleCol);

                        if (isSamsungDevice) {
                            String tmpFacebook = mEventCursor.getString(mEventCursor
                                    .getColumnIndex(projection[12]));
                            // Prevent Facebook event
                            if (tmpFacebook != null && tmpFacebook.equals("0")) {
                                mCalendarEvent.description = null;
                            } else {
                                mCalendarEvent.description = mEventCursor.getString(descCol);
                            }
                            mCalendarEvent.color = mEventCursor.getString(mEventCursor
                                    .getColumnIndex(projection[13]));
                            // A non-null event color overrides the calendar color.
                            if (mEventCursor.getString(mEventCursor.getColumnIndex(projection[14])) != null) {
                                mCalendarEvent.color = mEventCursor.getString(mEventCursor.getColumnIndex(projection[14]));
                            }
                        } else {
                            mCalendarEvent.description = mEventCursor.getString(descCol);
                            mCalendarEvent.color = mEventCursor.getString(mEventCursor
                                    .getColumnIndex(projection[12]));
                            if(mEventCursor.getString(mEventCursor.getColumnIndex(projection[13])) != null) {
                                mCalendarEvent.color = mEventCursor.getString(mEventCursor.getColumnIndex(projection[13]));
                            }
                        }
                        // Event start and end are formatted here and replaced below by the alert
                        // occurrence's times when one is found, so a recurring event reports the
                        // occurrence that fired rather than its first one.
                        mCalendarEvent.dtstart = getDateTimeStr(mEventCursor.getString(dtstartCol));
                        mCalendarEvent.dtend = getDateTimeStr(mEventCursor.getString(dtendCol));
                        mCalendarEvent.duration = mEventCursor.getString(durationCol);
                        mCalendarEvent.last_date = getDateTimeStr(mEventCursor.getString(lastDateCol));
                        mCalendarEvent.event_location = mEventCursor.getString(locationCol);
                        mCalendarEvent.timezone = mEventCursor.getString(timezoneCol);
                        mCalendarEvent.allDay = mEventCursor.getString(allDayCol);

                        Log.d(TAG, "title=" + mCalendarEvent.title + " dtstart=" + mCalendarEvent.dtstart + "(" +mEventCursor.getString(dtstartCol)+")"+ " dtend="+mCalendarEvent.dtend + "("+mEventCursor.getString(dtendCol)+") " + mCalendarEvent.timezone); 
                        String alertTime[] = getCalendarAlertTime(eventId);

                        Log.d(TAG, "dtstart="+alertTime[0] +" dtend="+alertTime[1]); 
                        if (alertTime[0] != null && alertTime[1] != null ) {
                            mCalendarEvent.dtstart = alertTime[0];
                            mCalendarEvent.dtend = alertTime[1];


                            Log.d(TAG, "dtstart="+mCalendarEvent.dtstart +" dtend="+mCalendarEvent.dtend); 
                        }
                        // Events of restricted accounts lose their description and carry the
                        // account name, even when the description was set above.
                        if(EASAccountList.containsKey(mEventCursor.getInt(emailIdCol))) {
                            mCalendarEvent.description = null;
                            mCalendarEvent.EASAccount = EASAccountList.get(mEventCursor.getInt(emailIdCol));
                        }
                        mCalendarStructure.addEventList(mCalendarEvent);
                        mCalendarStructure.timezone = mCalendarEvent.timezone;
                        mCalendarVCalComposer = new SACalendarVCalComposer();
                        try {
                            // The loop keeps only the last composed text; the _id selection
                            // normally yields a single row.
                            alertStr = (String)mCalendarVCalComposer.createVCal(mCalendarStructure, 2, 0, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (mEventCursor.moveToNext());
                }
            } else {
                Log.e(TAG, "getEvenAlert is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(mEventCursor != null) {
                mEventCursor.close();
            }
        }
        return alertStr;
    }

    /**
     * Turns one instances row into an event structure by looking up the event row through the
     * instance's event_id. Texts are cut to max_text when it is positive, begin and end come from
     * the instance so each recurrence keeps its own times, and alarm data is added only when
     * reminders are on.
     */
    private SACalendarStructure.EventStruct getEventInfo(Cursor eventCursor, int max_text, String reminder) {
        SACalendarStructure.EventStruct mCalendarEvent = new SACalendarStructure.EventStruct();
        if (eventCursor != null) {
            int eventId = eventCursor.getInt(eventCursor.getColumnIndex("event_id"));
            String mEvent_begin = eventCursor.getString(eventCursor.getColumnIndex("begin"));
            String mEvent_end = eventCursor.getString(eventCursor.getColumnIndex("end"));
            Cursor mEventCursor = null;
            Cursor mAlertCursor = null;
            Cursor mRemindersCursor = null;

            try {
                if (isSamsungDevice) {
                    mEventCursor = mContext.getContentResolver().query(SCHEDULE_CONTENT_URI, EVENT_PROJECTION, SCHEDULE_WHERE_CLAUSE, new String[] { String.valueOf(eventId) }, null);
                } else {
                    mEventCursor = mContext.getContentResolver().query(SCHEDULE_CONTENT_URI, EVENT_PROJECTION_GED, SCHEDULE_WHERE_CLAUSE, new String[] { String.valueOf(eventId) }, null);
                }
                // A null events cursor returns the empty structure, which the caller still passes
                // to the composer.
                if (mEventCursor == null) {
                    return mCalendarEvent;
                }

                if (mEventCursor.moveToFirst()) {
                    String tmpTitle = null;
                    String tmpDesc = null;
                    if (max_text > 0) {
                        tmpTitle = mEventCursor.getString(mEventCursor
                                .getColumnIndex(EVENT_PROJECTION[0]));
                        if (null != tmpTitle) {
                            // Titles are cut when their length reaches max_text, so a title of
                            // exactly max_text characters keeps its content.
                            if (tmpTitle.length() >= max_text) {
                                tmpTitle = tmpTitle.substring(0, max_text);
                            }
                            mCalendarEvent.title = tmpTitle;
                        }

                        tmpDesc = mEventCursor.getString(mEventCursor
                                .getColumnIndex(EVENT_PROJECTION[3]));
                        if (isSamsungDevice) {
                            if (tmpDesc != null) {
                                String tmpFacebook = mEventCursor.getString(mEventCursor
                                        .getColumnIndex(EVENT_PROJECTION[16]));
                                // Prevent Facebook event
                                if (tmpFacebook != null && tmpFacebook.equals("0")) {
                                    mCalendarEvent.description = null;
                                } else {
                                    // Cutting just after a high surrogate would split a pair, so
                                    // the cut moves back one char. With max_text 5 and a
                                    // description whose fifth char is the first half of an emoji,
                                    // the result keeps 4 chars.
                                    if (tmpDesc.length() >= max_text) {
                                        if (Character.isHighSurrogate(tmpDesc.charAt(max_text - 1))) {
                                            tmpDesc = tmpDesc.substring(0, max_text -1);
                                        } else {
                                            tmpDesc = tmpDesc.substring(0, max_text);
                                        }
                                    }
                                    mCalendarEvent.description = tmpDesc;
                                }
                            }

                            String latitude = mEventCursor.getString(mEventCursor
                                    .getColumnIndex(EVENT_PROJECTION[17]));
                            String longitude = mEventCursor.getString(mEventCursor
                                    .getColumnIndex(EVENT_PROJECTION[18]));
                            mCalendarEvent.latitude = latitude;
                            mCalendarEvent.longitude = longitude;
                        } else {
                            if (tmpDesc != null) {
                                if (tmpDesc.length() >= max_text) {
                                    if (Character.isHighSurrogate(tmpDesc.charAt(max_text - 1))) {
                                        tmpDesc = tmpDesc.substring(0, max_text -1);
                                    } else {
                                        tmpDesc = tmpDesc.substring(0, max_text);
                                    }
                                }
                                mCalendarEvent.description = tmpDesc;
                            }
                        }

                        tmpDesc = null;
                        tmpDesc = mEventCursor.getString(mEventCursor
                                .getColumnIndex(EVENT_PROJECTION[6]));
                        if (null != tmpDesc) {
                            // Locations are cut only when they are strictly longer than max_text.
                            if (tmpDesc.length() > max_text) {
                                tmpDesc = tmpDesc.substring(0, max_text);
                            }
                            mCalendarEvent.event_location = tmpDesc;
                        }
                    } else {
                        mCalendarEvent.title = mEventCursor.getString(mEventCursor
                                .getColumnIndex(EVENT_PROJECTION[0]));
                        if (isSamsungDevice) {
                            String tmpFacebook = mEventCursor.getString(mEventCursor
                                    .getColumnIndex(EVENT_PROJECTION[16]));
                            // Prevent Facebook event
                            if (tmpFacebook != null && tmpFacebook.equals("0")) {
                                mCalendarEvent.description = null;
                            } else {
                                mCalendarEvent.description = mEventCursor.getString(mEventCursor
                                        .getColumnIndex(EVENT_PROJECTION[3]));
                            }
                        } else {
                            mCalendarEvent.description = mEventCursor.getString(mEventCursor
                                    .getColumnIndex(EVENT_PROJECTION[3]));
                        }
                        mCalendarEvent.event_location = mEventCursor.getString(mEventCursor
                                .getColumnIndex(EVENT_PROJECTION[6]));
                    }
                    mCalendarEvent.dtstart = getDateTimeStr(mEvent_begin);
                    mCalendarEvent.dtend = getDateTimeStr(mEvent_end);
                    mCalendarEvent.duration = mEventCursor.getString(mEventCursor
                            .getColumnIndex(EVENT_PROJECTION[4]));
                    mCalendarEvent.last_date = getDateTimeStr(mEventCursor.getString(mEventCursor
                            .getColumnIndex(EVENT_PROJECTION[5])));
                    mCalendarEvent.timezone = mEventCursor.getString(mEventCursor
                            .getColumnIndex(EVENT_PROJECTION[7]));
                    mCalendarEvent.allDay = mEventCursor.getString(mEventCursor
                            .getColumnIndex(EVENT_PROJECTION[9]));
                    mCalendarEvent.color = mEventCursor.getString(mEventCursor
                            .getColumnIndex(EVENT_PROJECTION[10]));
                    // Restricted accounts override any description set above.
                    if(EASAccountList.containsKey(mEventCursor.getInt(mEventCursor
                                    .getColumnIndex(EVENT_PROJECTION[15])))) {
                        mCalendarEvent.description = null;
                        mCalendarEvent.EASAccount = EASAccountList.get(mEventCursor
                                .getInt(mEventCursor.getColumnIndex(EVENT_PROJECTION[15])));
                    }
                    if(mEventCursor.getString(mEventCursor.getColumnIndex(EVENT_PROJECTION[11])) != null) {
                        mCalendarEvent.color = mEventCursor.getString(mEventCursor.getColumnIndex(EVENT_PROJECTION[11])) ;
                    }
                    mCalendarEvent.uid = mEventCursor.getString(mEventCursor
                            .getColumnIndex(EVENT_PROJECTION[12]));
                    mCalendarEvent.status = mEventCursor.getString(mEventCursor.getColumnIndex(EVENT_PROJECTION[14]));
                    // Uses the reminder argument; the early return skips both the alarm flag and
                    // the reminder list.
                    if (reminder.equalsIgnoreCase(SACalendarModel.OFF)) {
                        mCalendarEvent.has_alarm = null;
                        return mCalendarEvent;
                    }                    
                    mCalendarEvent.has_alarm = mEventCursor.getString(mEventCursor
                            .getColumnIndex(EVENT_PROJECTION[13]));

                    // The reminder list is read only when hasAlarm is 1 and the alerts-by-instance
                    // query returns a cursor. The cursor's rows are not inspected; only whether it
                    // is non-null matters.
                    if (mCalendarEvent.has_alarm != null && mCalendarEvent.has_alarm.equals("1")) {
                        String mStateWhere = CalendarContract.CalendarAlerts.STATE + "=? AND "+CalendarContract.CalendarAlerts.EVENT_ID +"=?";
                        String mStateValue[] = new String[2];
                        mStateValue[0] = Integer.toString(CalendarContract.CalendarAlerts.STATE_SCHEDULED);
                        mStateValue[1] = mCalendarEvent.uid;
                        try {
                            mAlertCursor = mContext.getContentResolver().query(CalendarContract.CalendarAlerts.CONTENT_URI_BY_INSTANCE, new String[] {
                                    "state", "event_id"
                            }, mStateWhere, mStateValue, null);

                            if (mAlertCursor == null) {
                                Log.d(TAG, "mStateCursor is empty");
                                return mCalendarEvent;
                            }

                            // One reminder entry is added per reminders row of the event, holding
                            // its minutes value.
                            String mRemindersWhere = CalendarContract.Reminders.EVENT_ID + "=?";
                            String mRemindersValue[] = new String[1];
                            mRemindersValue[0] = mCalendarEvent.uid;

                            try {
                                mRemindersCursor = mContext.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI, new String[] {
                                        "minutes", "method"
                                }, mRemindersWhere, mRemindersValue, null);
                                if (mRemindersCursor != null) {
                                    mRemindersCursor.moveToFirst();
                                    do {
                                        if (mRemindersCursor != null) {
                                            mCalendarEvent.addReminderList(Integer.toString(mRemindersCursor.getInt(mRemindersCursor.getColumnIndexOrThrow("minutes"))));
                                        }
                                    } while (mRemindersCursor.moveToNext());
                                } else {
                                    Log.d(TAG, "mRemindersCursor is empty");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (mRemindersCursor != null) {
                                    mRemindersCursor.close();
                                    mRemindersCursor = null;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (mAlertCursor != null) {
                                mAlertCursor.close();
                                mAlertCursor = null;
                            }
                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                // The inner blocks already close and null their cursors; these checks cover an
                // exception thrown before those blocks ran.
                if (mRemindersCursor != null) {
                    mRemindersCursor.close();
                    mRemindersCursor = null;
                }
                if (mEventCursor != null) {
                    mEventCursor.close();
                    mEventCursor = null;
                }
                if (mAlertCursor != null) {
                    mAlertCursor.close();
                    mAlertCursor = null;
                }
            }
        }

        return mCalendarEvent;
    }

    /**
     * Queries the instances URI with the window appended as begin and end, then keeps timed,
     * undeleted, visible instances that start in the window, end in it, or span it. Example: for a
     * window of 10:00 to 12:00, 09:00 to 10:30 matches by its end, 09:00 to 13:00 matches by
     * spanning, and 12:00 to 13:00 does not match.
     */
    private Cursor getEventInstancesWithTime(long startMillis, long endMillis) {
        String[] selectionArgs;
        Cursor mCursor = null;
        ContentResolver mResolver = mContext.getContentResolver();
        Uri.Builder builder = INSTANCES_CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, startMillis);
        ContentUris.appendId(builder, endMillis);
        Uri uri = builder.build();
        String selection = "";
        if (mDeclineHide) {
            selection = "( ( (begin >= ? AND begin < ? ) OR ( end > ? AND end <= ? ) OR ( begin <= ? AND end >= ? ) ) AND allDay = 0 AND DELETED = 0 ) AND visible= 1";
            selection += DECLINEHIDE;
        } else {
            selection = "( ( (begin >= ? AND begin < ? ) OR ( end > ? AND end <= ? ) OR ( begin <= ? AND end >= ? ) ) AND allDay = 0 AND DELETED = 0 ) AND visible= 1";
        }

        // Six arguments: start and end repeated for the three clauses in order.
        selectionArgs = new String[] {
                Long.toString(startMillis), Long.toString(endMillis),
                Long.toString(startMillis), Long.toString(endMillis),
                Long.toString(startMillis), Long.toString(endMillis)
        };

        mCursor = mResolver.query(uri, INSTANCES_PROJECTIONS, selection, selectionArgs, "begin DESC");
        return mCursor;
    }

    /**
     * Shifts the window by the local offset from UTC at today's midnight and keeps all-day
     * instances that cover the whole shifted window.
     */
    private Cursor getEventAlldayInstancesWithTime(long startMillis, long endMillis) {
        long mUTCMillis = 0, mLocalMillis = 0, gap = 0;
        Cursor mCursor = null;
        Time time = new Time();
        String mZone = Time.getCurrentTimezone();
        time.setToNow();
        time.hour = 0;
        time.minute = 0;
        time.second = 0;
        time.timezone = "UTC";
        mUTCMillis = time.normalize(true);
        time.timezone = mZone;
        mLocalMillis = time.normalize(true);
        // gap is local midnight minus UTC midnight of the same wall-clock day. In a UTC+9 zone it
        // is -32,400,000 ms, so the window moves 9 hours later to line up with all-day instances,
        // which are kept at UTC midnight.
        gap = mLocalMillis - mUTCMillis;
        startMillis -= gap;
        endMillis -= gap;
        ContentResolver mResolver = mContext.getContentResolver();
        Uri.Builder builder = INSTANCES_CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, startMillis);
        ContentUris.appendId(builder, endMillis);
        Uri uri = builder.build();
        // Only instances beginning at or before the window start and ending at or after its end
        // match.
        String selection = "(  (  begin <= ? AND end >= ? ) AND allDay = 1  AND DELETED = 0) AND visible = 1";
        if (mContactHide) {
            selection = "(  (  begin <= ? AND end >= ? ) AND allDay = 1  AND DELETED = 0) AND contact_id IS NULL  AND visible = 1";
        }
        if (mDeclineHide) {
            selection += DECLINEHIDE;
        }
        if (DBG_ENG) {
            Log.d(TAG, "getEventAlldayInstancesWithTime, selection=" + selection);
        }

        String[] selectionArgs = {
                Long.toString(startMillis), Long.toString(endMillis)
        };
        mCursor = mResolver.query(uri, INSTANCES_PROJECTIONS, selection, selectionArgs, "begin DESC");

        return mCursor;
    }

    /**
     * Shifts the window as getEventAlldayInstancesWithTime does, then keeps all-day instances that
     * span the window, lie inside it, end inside it or start inside it, ordered by event id.
     */
    private Cursor getEventAlldayInstancesWithOption(long startMillis, long endMillis) {

        long mUTCMillis = 0, mLocalMillis = 0, gap = 0;
        Cursor mCursor = null;
        Time time = new Time();
        String mZone = Time.getCurrentTimezone();
        time.setToNow();
        time.hour = 0;
        time.minute = 0;
        time.second = 0;
        time.timezone = "UTC";
        mUTCMillis = time.normalize(true);
        time.timezone = mZone;
        mLocalMillis = time.normalize(true);
        gap = mLocalMillis - mUTCMillis;
        if (DBG_ENG) {
            Log.d(TAG, "getEventAlldayInstancesWithOption, mUTCMillis="+mUTCMillis +
                    ", mLocalMillis="+mLocalMillis +", gap="+gap);
        }
        startMillis -= gap;
        endMillis -= gap;
        ContentResolver mResolver = mContext.getContentResolver();
        Uri.Builder builder = INSTANCES_CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, startMillis);
        ContentUris.appendId(builder, endMillis);
        Uri uri = builder.build();
        // The ten arguments fill the four clauses in order: start and end; start and end; start,
        // start and end; then start, end and end. An instance ending exactly at the window start
        // fails the third clause's end > start, so the day before the window does not match.
        String selection = "(  (  begin <= ? AND end >= ? ) OR  (  begin >= ? AND end <= ? ) " +
                "OR  (  begin < ? AND end > ? AND end < ? ) OR  (  begin > ? " +
                "AND begin < ? AND end >= ? ) ) AND DELETED = 0 AND allDay = 1  AND visible = 1 ";
        String[] selectionArgs = {
                Long.toString(startMillis), Long.toString(endMillis),
                Long.toString(startMillis), Long.toString(endMillis),
                Long.toString(startMillis), Long.toString(startMillis),
                Long.toString(endMillis), Long.toString(startMillis),
                Long.toString(endMillis), Long.toString(endMillis)
        };

        // The contact filter rebuilds the same selection and appends contact_id IS NULL.
        if (mContactHide) {
            selection = "(  (  begin <= ? AND end >= ? ) OR  (  begin >= ? AND end <= ? ) " +
                    "OR  (  begin < ? AND end > ? AND end < ? ) OR  (  begin > ? " +
                    "AND begin < ? AND end >= ? ) ) AND DELETED = 0 AND allDay = 1  AND visible = 1 ";
            selection += " AND contact_id IS NULL";
        }
        if (mDeclineHide) {
            selection += DECLINEHIDE;
        }
        if (DBG_ENG) {
            Log.d(TAG, "getEventAlldayInstancesWithOption, selection=" + selection);
        }
        mCursor = mResolver.query(uri, INSTANCES_PROJECTIONS, selection, selectionArgs, "event_id" +" DESC");

        return mCursor;
    }

    /**
     * Total used when the peer gives no positive event limit.
     */
    private static final int MAX_TODAY_EVENT_COUNT = 100;
    /**
     * Collects vCal entries for all-day instances first, then timed instances, capped by the
     * limits below. listwithoption is passed to the composer: true for list responses and false
     * for deltas.
     */
    private List<SACalendarFetchModel.CalendarModelJson> getCalendarEventWithTime(long startMillis, long endMillis, int max_text, int max_event, int max_allday_event, String reminder, boolean listwithoption) {
        List<SACalendarFetchModel.CalendarModelJson> mCalendarModelList = null;
        Cursor mCursor = null;
        Cursor mAllDayCursor = null;
        int count = 0;
        int countallday = 0;
        int totalEvent = MAX_TODAY_EVENT_COUNT;

        if (max_text <= 0) {
            max_text = EMPTY_VALUE;
        }
        getEASAccountList();

        try{
            Log.i(TAG, "getEvents(" + startMillis + ", " + endMillis + ")," + max_event + "," + max_allday_event +"," + reminder );
            mCalendarModelList = new ArrayList<SACalendarFetchModel.CalendarModelJson>();
            mCursor = getEventInstancesWithTime(startMillis, endMillis);
            mAllDayCursor = getEventAlldayInstancesWithOption(startMillis, endMillis);
            if(mAllDayCursor != null) {
                countallday = mAllDayCursor.getCount();
            }
            if ( mCursor != null) {
                count = mCursor.getCount();
            }
            if (DBG_ENG) {
                Log.d(TAG, "countAllday="+countallday +", count="+count);
            }
            // With no limit from the peer, the total is held at 100: both sides over 50 give 50
            // each, and otherwise the larger side gets what the other leaves. Example: 80 all-day
            // and 30 timed give 70 and 30; 20 all-day and 120 timed give 20 and 80.
            if (max_event <= 0) {
                if (countallday + count > MAX_TODAY_EVENT_COUNT) {
                    if (countallday > 50 && count > 50 ) {
                        countallday = 50;
                        count = 50;
                    } else if (countallday > 50) {
                        countallday = MAX_TODAY_EVENT_COUNT - count;
                    } else {
                        count = MAX_TODAY_EVENT_COUNT - countallday;
                    }
                }
            } else {
                // With a limit, all-day events are taken first, up to max_allday_event when that
                // is non-zero, and timed events fill the rest. Example: a limit of 1500 with an
                // all-day cap of 750, and 900 all-day plus 1000 timed instances, gives 750 all-day
                // and 750 timed.
                if (countallday + count > max_event) {
                    if (max_allday_event == 0) {
                        if (countallday >= max_event) {
                            countallday = max_event;
                            count = 0;
                        } else {
                            count = max_event - countallday;
                        }
                        totalEvent = max_event;
                    } else {
                        if (countallday >= max_allday_event) {
                            count = max_event - max_allday_event;
                            totalEvent = max_event;
                            countallday = max_allday_event;
                        } else {
                            count = max_event - countallday;
                            totalEvent = max_event;
                        }
                    }
                } else {
                    totalEvent = max_event;
                }
            }

            if (DBG_ENG) {
                Log.d(TAG, "maxCountAllday="+countallday +", maxCount="+count+ ", totalEvent=" +totalEvent);
            }

            // Shared by both loops, so timed events are counted on top of the all-day ones
            int i = 0;
            // The do-while handles a row before testing, so with a positive count at least one row
            // is read. The loop stops when i reaches countallday or totalEvent.
            if (countallday > 0 && mAllDayCursor != null) {
                if (mAllDayCursor.moveToFirst()) {
                    do {
                        SACalendarStructure mCalendarStructure = new SACalendarStructure();
                        SACalendarStructure.EventStruct mCalendarEvent = getEventInfo(mAllDayCursor, max_text, reminder);
                        mCalendarStructure.addEventList(mCalendarEvent);
                        mCalendarStructure.timezone = mCalendarEvent.timezone;
                        i++;
                        SACalendarVCalComposer mCalendarVCalComposer = new SACalendarVCalComposer();
                        try {
                            String tmpString = (String)mCalendarVCalComposer.createVCal(mCalendarStructure, 2, 0, listwithoption);
                            mCalendarModelList.add(new SACalendarFetchModel.CalendarModelJson(mCalendarEvent.uid, tmpString));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (mAllDayCursor.moveToNext() && (i < countallday && i < totalEvent));
                }
            }
            // count only gates entry; the loop itself stops when the shared i reaches totalEvent.
            // Example: after 750 all-day rows, a total of 1500 leaves room for 750 timed rows.
            if (count > 0 && mCursor != null) {
                if (mCursor.moveToFirst()) {
                    do {
                        SACalendarStructure mCalendarStructure = new SACalendarStructure();
                        SACalendarStructure.EventStruct mCalendarEvent = getEventInfo(mCursor, max_text, reminder);
                        mCalendarStructure.addEventList(mCalendarEvent);
                        mCalendarStructure.timezone = mCalendarEvent.timezone;
                        i++;
                        SACalendarVCalComposer mCalendarVCalComposer = new SACalendarVCalComposer();
                        try {
                            String tmpString = (String)mCalendarVCalComposer.createVCal(mCalendarStructure, 2, 0, listwithoption);
                            mCalendarModelList.add(new SACalendarFetchModel.CalendarModelJson(mCalendarEvent.uid, tmpString));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (mCursor.moveToNext() && i < totalEvent);
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(mCursor != null) {
                mCursor.close();
            }
            if(mAllDayCursor != null) {
                mAllDayCursor.close();
            }
        }

        return mCalendarModelList;
    }

    /**
     * Replaces the sync window with the peer's new range, acknowledging before applying it, and
     * pushes a delta if one results. If no window was ever set, the peer gets an error response
     * instead.
     */
    private void sendDateChangedRespose(String uRequestString, String uConnectedPeerId) {
        try{
            if (endEvent == 0) {
                sendErrorMsg(SACalendarModel.CALENDARS_DATECHANGED_RSP,uConnectedPeerId);
                return;
            }
            String uJSONToSend = null;
            SACalendarFetchModel.CalendarDateChangedRequest mCalendarDateChangedRequest = new SACalendarFetchModel.CalendarDateChangedRequest();
            try {
                mCalendarDateChangedRequest.fromJSON(uRequestString);
            } catch (JSONException e) {
                e.printStackTrace();
                sendErrorMsg(SACalendarModel.CALENDARS_DATECHANGED_RSP,uConnectedPeerId);
                return;
            }
            SACalendarActionModel.EventActionResponse mEventDateTimeChagnedResponse = new SACalendarActionModel.EventActionResponse(SACalendarModel.CALENDARS_DATECHANGED_RSP, "SUCCESS", 0);
            try {
                uJSONToSend = mEventDateTimeChagnedResponse.toJSON().toString();
                sendMsg(uJSONToSend, uConnectedPeerId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The window is replaced, not widened as list requests do, and persisted before the
            // delta so a restart keeps it.
            startEvent = mCalendarDateChangedRequest.getStartTime();
            endEvent = mCalendarDateChangedRequest.getEndTime();
            mPrefEditor.putLong("SyncStartTime", startEvent);
            mPrefEditor.putLong("SyncEndTime", endEvent);
            mPrefEditor.apply();
            mPrefEditor.commit();

            // The resulting update goes to mPeerId, which need not be the requesting socket.
            if (checkCalendarSyncData()) {
                if (mUpdateString != null) {
                    sendUpdate(mUpdateString);
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies with the current delta sequence, and resends the week start when the phone's value
     * differs from the last one sent to the peer.
     */
    private void sendSequenceRespose(String uConnectedPeerId) {
        SACalendarActionModel.EventSequenceResponse mEventSequenceResponse = new SACalendarActionModel.EventSequenceResponse(mSequence);
        try {
            sendMsg(mEventSequenceResponse.toJSON().toString(), uConnectedPeerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mFirstDayOfWeek != mFirstDayOfWeekGear) {
            Log.d(TAG, mFirstDayOfWeek + " " + mFirstDayOfWeekGear);
            sendFirstDayOfWeekUpdateResponse(uConnectedPeerId);
        }
    }

    /**
     * Answers a list request with the events in the requested range, records the peer's limits and
     * resets the sequence to 0.
     */
    private void sendEventListWithOptionRespose(String uRequestString, String uConnectedPeerId) {

        try{
            SACalendarFetchModel.CalendarFetchWithOptionRequest mCalendarFetchWithOptionRequest = new SACalendarFetchModel.CalendarFetchWithOptionRequest();
            try {
                mCalendarFetchWithOptionRequest.fromJSON(uRequestString);
            } catch (JSONException e) {
                e.printStackTrace();
                sendErrorMsg(SACalendarModel.CALENDARS_LIST_WITHOPTION_RES,uConnectedPeerId);
            }

            // A count of 0 with an unset window is the state enable-alert leaves behind, so the
            // first list request after it calls initializeSyncDB again.
            if (mListWithOptionRspCount == 0 && startEvent == Long.MAX_VALUE && endEvent == 0) {
                initializeSyncDB();
            }
            List<SACalendarFetchModel.CalendarModelJson> mCalendarModelList = null;
            SACalendarFetchModel.CalendarFetchResponse mCalendarFetchResponse = null;

            max_text = mCalendarFetchWithOptionRequest.getMaxTextLength();
            max_event = mCalendarFetchWithOptionRequest.getMaxEventCnt();
            max_allday_event = mCalendarFetchWithOptionRequest.getMaxAlldayEventCnt();
            reminder = mCalendarFetchWithOptionRequest.getReminder();

            // Requests with no positive event limit, or with an all-day limit above the total, get
            // no response at all, though their limits are already stored in the fields.
            if (max_event <= 0 || (max_event < max_allday_event)){
                if (DBG_ENG) {
                    Log.d(TAG, "message_request rcvd: " + max_event +", " + max_allday_event +", " + reminder);
                }
                return;
            }

            Log.d(TAG, "Time = " + startEvent + "," + endEvent); 
            // The stored window only grows: a stored 100 to 200 and a request for 150 to 300 give
            // 100 to 300, while the events sent are still those of 150 to 300.
            if (startEvent >  mCalendarFetchWithOptionRequest.getStartTime()) {
                startEvent = mCalendarFetchWithOptionRequest.getStartTime();
            }
            if (endEvent < mCalendarFetchWithOptionRequest.getEndTime()) {
                endEvent = mCalendarFetchWithOptionRequest.getEndTime();
            }
            mSequence = 0;
            mPrefEditor.putInt("MaxText", max_text);
            mPrefEditor.putInt("MaxEvet", max_event);
            mPrefEditor.putInt("MaxAlldayEvent", max_allday_event);
            mPrefEditor.putString("Reminder", reminder);
            mPrefEditor.putLong("Sequence", mSequence);
            mPrefEditor.putLong("SyncStartTime", startEvent);
            mPrefEditor.putLong("SyncEndTime", endEvent);
            mPrefEditor.apply();
            mPrefEditor.commit();


            Log.d(TAG, "Time = " + startEvent + "," + endEvent); 
            mCalendarModelList = getCalendarEventWithTime(mCalendarFetchWithOptionRequest.getStartTime(), mCalendarFetchWithOptionRequest.getEndTime(), max_text, max_event, max_allday_event, reminder, true);

            mCalendarFetchResponse = new SACalendarFetchModel.CalendarFetchResponse(SACalendarModel.CALENDARS_LIST_WITHOPTION_RES, "SUCCESS", 0, mCalendarModelList.size(), mCalendarModelList);

            String uJSONToSend = null;
            try {
                uJSONToSend = mCalendarFetchResponse.toJSON().toString();
                if (DBG) {
                    Log.d(TAG, "count=" + mCalendarFetchResponse.getMessageCount());
                }                
                // Sent directly rather than through sendMsg, so no idle countdown is scheduled.
                // The count reaching 3 is what ends the delays in waitForDataSyncComplete.
                if (mConnectionsMap != null && mClientsConnected > 0) {
                    SACalendarProviderConnection mSACalendarProviderConnection = mConnectionsMap.get(uConnectedPeerId);
                    if (mSACalendarProviderConnection != null) {
                        try {
                            mSACalendarProviderConnection.send(CALENDAR_DATA_CHANNEL_ID, uJSONToSend.getBytes());
                            mListWithOptionRspCount++;
                            if (mListWithOptionRspCount == 3) {
                                Log.e(TAG, "---- mListWithOptionRspCount "+mListWithOptionRspCount );
                                mPrefEditor.putInt("ListWithOptionCount", mListWithOptionRspCount);
                                mPrefEditor.apply();
                                mPrefEditor.commit();
                            }
                        } catch (IOException e) {
                            Log.e(TAG, "Channel IO error while send");
                            e.printStackTrace();
                        }    
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets all sync and pending state and cancels week-start and update retries, but not
     * notification or action retries. It then resets the database and the window, stores the on or
     * off value, and answers success either way.
     */
    private void sendEnableAlertResponse(String uRequestString, String uConnectedPeerId) {
        String uJSONStringToSend = null;
        SACalendarActionModel.EventAlertRequestModel mEventAlertRequestModel = new SACalendarActionModel.EventAlertRequestModel(null);

        mNeedToSendFirstDayOfWeekMsg = false;	
        mNeedToSendUpdateMsg = false;
        mNeedToSendNotificationMsg = false;
        mNeedToSendActionMsg = false;
        mNotificationString = null;
        mUpdateString = null;
        mActionString = null;
        mFirstDayOfWeekString = null;
        mListWithOptionRspCount = 0;

        if (mRetryHandler != null) {
            mRetryHandler.removeMessages(MSG_FIRSTDAYOFWEEK);
            mRetryHandler.removeMessages(MSG_UPDATE);
        }
        initializeSyncDB();
        initializeSyncPrerences();

        try {
            mEventAlertRequestModel.fromJSON(uRequestString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Any value other than on, ignoring case, turns alerts off.
        if (mEventAlertRequestModel.getValue().equalsIgnoreCase("on")) {
            mPrefEditor.putBoolean("isChangeAlertEnabled", true);
            mPrefEditor.apply();
            mPrefEditor.commit();
            mShouldSendAlert = true;
            SACalendarActionModel.EventAlertResponseModel mEventAlertResponseModel = new SACalendarActionModel.EventAlertResponseModel(SACalendarModel.CALENDARS_ENABLE_ALERT_RES, SACalendarModel.RESULT_SUCESS);
            try {
                uJSONStringToSend = mEventAlertResponseModel.toJSON().toString();
                if (mConnectionsMap != null && mClientsConnected > 0) {
                    SACalendarProviderConnection mSACalendarProviderConnection = mConnectionsMap.get(uConnectedPeerId);
                    if (mSACalendarProviderConnection != null) {
                        try {
                            mSACalendarProviderConnection.send(CALENDAR_DATA_CHANNEL_ID, uJSONStringToSend.getBytes());       
                        } catch (IOException e) {
                            Log.e(TAG, "Channel IO error while send");
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mPrefEditor.putBoolean("isChangeAlertEnabled", false);
            mPrefEditor.apply();
            mPrefEditor.commit();
            mShouldSendAlert = false;
            SACalendarActionModel.EventAlertResponseModel mEventAlertResponseModel = new SACalendarActionModel.EventAlertResponseModel(SACalendarModel.CALENDARS_ENABLE_ALERT_RES, SACalendarModel.RESULT_SUCESS);
            try {
                uJSONStringToSend = mEventAlertResponseModel.toJSON().toString();
                if (mConnectionsMap != null && mClientsConnected > 0) {
                    SACalendarProviderConnection mSACalendarProviderConnection = mConnectionsMap.get(uConnectedPeerId);
                    if (mSACalendarProviderConnection != null) {
                        try {
                            mSACalendarProviderConnection.send(CALENDAR_DATA_CHANNEL_ID, uJSONStringToSend.getBytes());       
                        } catch (IOException e) {
                            Log.e(TAG, "Channel IO error while send");
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acknowledges the request, then forwards the dismiss or snooze choice to the calendar as a
     * broadcast carrying the event and notification ids.
     */
    private void sendEventActionResponse(String uRequestString, String uConnectedPeerId) {
        SACalendarActionModel.EventActionRequstModel mEventActionRequestMessage = new SACalendarActionModel.EventActionRequstModel();

        try {
            mEventActionRequestMessage.fromJSON(uRequestString);
        } catch (JSONException e) {
            e.printStackTrace();
            sendErrorMsg(SACalendarModel.CALENDARS_ACTION_RES,uConnectedPeerId);
            return;
        }

        // Send response to client
        SACalendarActionModel.EventLaunchResponse mEventActionResponseMessage = new SACalendarActionModel.EventLaunchResponse(SACalendarModel.CALENDARS_ACTION_RES, SACalendarModel.RESULT_SUCESS);
        try {
            sendMsg(mEventActionResponseMessage.toJSON().toString(), uConnectedPeerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final long eventId = mEventActionRequestMessage.getEventId();
        final int notify = mEventActionRequestMessage.getNotifyId();
        final boolean bisEvent = mEventActionRequestMessage.isEvent();
        final long[] startNend = new long[2];


        // Any action string containing dis counts as a dismiss; every other action is passed with
        // bDismiss false.
        final boolean bDismiss = mEventActionRequestMessage.getMessageAction().contains("dis");

        // Send the dismiss request
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            // Before SDK M the older action is sent; both variants carry the same extras.
            Intent intent = new Intent();
            intent.setAction(CALENDAR_ACTION_DISMISS_SNOOZE);
            intent.putExtra(CALENDAR_EVENTID_EXTRA, eventId);
            intent.putExtra(CALENDAR_ISEVENT, bisEvent);
            intent.putExtra(CALENDAR_NOTIFICATION_EXTRA, notify);
            intent.putExtra("bDismiss", bDismiss);
            // For an event with a positive id, its stored start and end are added; they stay 0 if
            // the event row is not found.
            if(bisEvent && eventId > 0) {
                retrieveStartEndTimeByQuery(eventId, startNend);
                long eventstart = startNend[0];
                long eventend = startNend[1];
                intent.putExtra("eventstart", eventstart);
                intent.putExtra("eventend", eventend);
            }
            BroadcastHelper.sendBroadcast(getApplicationContext(), intent);
        } else {
            Intent intent = new Intent();
            intent.setAction(CALENDAR_ACTION_DISMISS_SNOOZE_NOBLE);
            // From SDK O an explicit package is set, since implicit broadcasts no longer reach
            // most manifest-declared receivers there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setPackage("com.samsung.android.calendar");
            }
            intent.putExtra(CALENDAR_EVENTID_EXTRA, eventId);
            intent.putExtra(CALENDAR_ISEVENT, bisEvent);
            intent.putExtra(CALENDAR_NOTIFICATION_EXTRA, notify);
            intent.putExtra("bDismiss", bDismiss);
            if(bisEvent && eventId > 0) {
                retrieveStartEndTimeByQuery(eventId, startNend);
                long eventstart = startNend[0];
                long eventend = startNend[1];
                intent.putExtra("eventstart", eventstart);
                intent.putExtra("eventend", eventend);
            }
            BroadcastHelper.sendBroadcast(getApplicationContext(), intent);
        }
    }


    /**
     * Sends the phone's week start to the given socket and records it as the peer's value in
     * memory and in preferences, which is what sendSequenceRespose compares against.
     */
    private void sendFirstDayOfWeekUpdateResponse(String uConnectedPeerId) {
        String uJSONToSend = null;
        SACalendarActionModel.EventFirstDayOfWeekResponse mEventFirstDayOfWeekUpdateResponse = new SACalendarActionModel.EventFirstDayOfWeekResponse(Integer.toString(mFirstDayOfWeek));
        try {
            uJSONToSend = mEventFirstDayOfWeekUpdateResponse.toJSON().toString();
            sendMsg(uJSONToSend, uConnectedPeerId);
            mPrefEditor.putInt("preferences_week_start_day_in_gear", mFirstDayOfWeek);
            mPrefEditor.apply();
            mPrefEditor.commit();
            mFirstDayOfWeekGear = mFirstDayOfWeek;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the event id, opens that event on the phone, then replies success to the requester.
     */
    private void sendEventLaunchReponse(String uRequestString, String uConnectedPeerId) {
        SACalendarActionModel.EventLaunchRequstModel mEventLaunchRequstModel = new SACalendarActionModel.EventLaunchRequstModel();
        try {
            mEventLaunchRequstModel.fromJSON(uRequestString);
        } catch (JSONException e) {
            e.printStackTrace();
            sendErrorMsg(SACalendarModel.CALENDARS_LAUNCH_RSP,uConnectedPeerId);
            return;
        }
        launchApplication(mEventLaunchRequstModel.getEventId());
        SACalendarActionModel.EventLaunchResponse mEventLaunchReponse = new SACalendarActionModel.EventLaunchResponse(SACalendarModel.CALENDARS_LAUNCH_RSP, SACalendarModel.RESULT_SUCESS);
        try {
            String uJSONToSend = null;
            uJSONToSend = mEventLaunchReponse.toJSON().toString();
            if (mClientsConnected > 0) {
                if ((mConnectionsMap != null) && (mConnectionsMap.get(uConnectedPeerId) != null)) {
                    SACalendarProviderConnection mSACalendarProviderConnection = mConnectionsMap.get(uConnectedPeerId);
                    if (mSACalendarProviderConnection != null) {
                        try {
                            mSACalendarProviderConnection.send(CALENDAR_DATA_CHANNEL_ID, uJSONToSend.getBytes());
                            Log.i(TAG, "Message sent to air, via framework");
                            if (DBG) {
                                Log.i(TAG, uJSONToSend);
                            }
                        } catch (IOException e) {
                            Log.e(TAG, "Channel IO error while send");
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            Log.d(TAG, "IllegalArgumentException, Connection is empty "+mClientsConnected);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The brand is checked first, and a brand matching the second literal returns false even when
     * the manufacturer would match. Only other brands fall through to the manufacturer check.
     */
    public static boolean isSamsungMobile() {
        String mBrand = Build.BRAND.toLowerCase();
        String mManufacturer = Build.MANUFACTURER.toLowerCase();
        Log.d(TAG, "isSamsungMobile() : " + mBrand +" , " + mManufacturer);

        if (mBrand.equals("samsung")) {
            return true;
        } else if (mBrand.equals("google")) {
            return false;
        } else if (mManufacturer.equals("samsung")) {
            return true;
        }
        return false;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context, and
     * FLAG_ACTIVITY_CLEAR_TASK clears the task the activity would join before starting it.
     */
    private void launchApplication(long eventId) {
        Log.d(TAG, "launch application, " + eventId);

        Intent calenderEvent = new Intent();
        calenderEvent.setAction(Intent.ACTION_VIEW);
        calenderEvent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
        calenderEvent.setData(uri);
        mContext.startActivity(calenderEvent);
    }

    /**
     * Fills startNend in place with the event's dtstart and dtend in milliseconds. If the event is
     * missing or the query fails, the array keeps the zeros it was created with.
     */
    private void retrieveStartEndTimeByQuery(long eventId, long[] startNend) {
        Cursor mEventCursor = null;
        try {
            Uri uri = Uri.parse("content://com.android.calendar/events");
            String[] projection = new String[] {
                    "dtstart", "dtend"
            };
            String selection = " _id = " + eventId;

            mEventCursor = mContext.getContentResolver().query(uri, projection, selection, null, null);
            if (mEventCursor != null) {
                if (mEventCursor.moveToFirst()) {
                    final int dtstartCol = mEventCursor.getColumnIndex(projection[0]);
                    final int dtendCol = mEventCursor.getColumnIndex(projection[1]);

                    startNend[0] = mEventCursor.getLong(dtstartCol);
                    startNend[1] = mEventCursor.getLong(dtendCol);
                }
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mEventCursor != null) {
                mEventCursor.close();
                mEventCursor = null;
            }
        }
    }

    /**
     * Formats milliseconds in the default time zone as yyyyMMdd, then T, then HHmmss, then a
     * trailing Z. Null or empty input and non-numeric text give null. Example: 0 with a UTC
     * default zone gives 19700101T000000Z.
     */
    public static String getDateTimeStr(String timeInMillis) {
        if (timeInMillis == null || timeInMillis.isEmpty()) {
            return null;
        }

        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.ENGLISH);
            Date date = new Date(Long.parseLong(timeInMillis));
            String[] result = format.format(date).split(",");
            return result[0] + "T" + result[1] + "Z";
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends to mPeerId, then counts the attempt, replaces any pending notification retry with one
     * due mAckTimer later, and restarts the idle countdown; the attempt counts even if send threw.
     * Without a usable socket, it marks the notification pending and starts a peer search.
     */
    private synchronized void sendNotification(String uMessage) {        
        if (DBG) {
            Log.i(TAG, "Sending notification message");
        }
        if (mClientsConnected > 0) {
            if (mConnectionsMap != null && mConnectionsMap.get(mPeerId) != null) {
                SACalendarProviderConnection mSACalendarProviderConnection = mConnectionsMap.get(mPeerId);            
                Log.d(TAG, "Sending message: " + uMessage);
                if (mSACalendarProviderConnection != null) {
                    try {
                        mSACalendarProviderConnection.send(CALENDAR_DATA_CHANNEL_ID, uMessage.getBytes());
                        Log.i(TAG, "Message sent to air, via framework");
                    } catch (IOException e) {
                        Log.e(TAG, "Channel IO error while send");
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        Log.d(TAG, "IllegalArgumentException, Connection is empty "+mClientsConnected);
                    }
                }

                mNotificationCnt++;
                if (mRetryHandler != null) {
                    mRetryHandler.removeMessages(MSG_NOTIFICATION);
                    mRetryHandler.sendEmptyMessageDelayed(MSG_NOTIFICATION,mAckTimer);
                }
                if (mSelfStopHandler != null) {
                    mSelfStopHandler.sendEmptyMessageDelayed(MSG_STOP_SELF,500);
                }                
                return;
            }
        }
        mNeedToSendNotificationMsg = true; 
        findPeer();
    }

    /**
     * Same send, retry and pending pattern as sendNotification, for the delta update under
     * MSG_UPDATE.
     */
    private synchronized void sendUpdate(String uMessage) {        
        Log.i(TAG, "JSON Message to sendUpdate: " + uMessage);    		
        if (mClientsConnected > 0) {
            if (mConnectionsMap != null && mConnectionsMap.get(mPeerId) != null) {
                SACalendarProviderConnection mSACalendarProviderConnection = mConnectionsMap.get(mPeerId);
                Log.d(TAG, "Sending message: " + uMessage);            
                if (mSACalendarProviderConnection != null) {
                    try {
                        mSACalendarProviderConnection.send(CALENDAR_DATA_CHANNEL_ID, uMessage.getBytes());
                        Log.i(TAG, "Message sent to air, via framework");
                    } catch (IOException e) {
                        Log.e(TAG, "Channel IO error while send");
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {                    
                        Log.d(TAG, "IllegalArgumentException, Connection is empty "+mClientsConnected);
                    }
                }

                mUpdateCnt++;
                if (mRetryHandler != null) {
                    mRetryHandler.removeMessages(MSG_UPDATE);
                    mRetryHandler.sendEmptyMessageDelayed(MSG_UPDATE,mAckTimer);
                }
                if (mSelfStopHandler != null) {
                    mSelfStopHandler.sendEmptyMessageDelayed(MSG_STOP_SELF,500);
                }                
                return;
            }
        } 
        mNeedToSendUpdateMsg = true; 
        findPeer();
    }

    /**
     * Sends mActionString rather than an argument. A null string, as left by enable-alert, returns
     * without sending or retrying.
     */
    private synchronized void sendAction() {
        if (mActionString == null) {
            Log.e(TAG, "sendAction is empty ");
            return;            
        }
        Log.i(TAG, "JSON Message to sendAction: " + mActionString);
        if (mClientsConnected > 0) {
            if (mConnectionsMap != null && mConnectionsMap.get(mPeerId) != null) {
                SACalendarProviderConnection mSACalendarProviderConnection = mConnectionsMap.get(mPeerId);
                Log.d(TAG, "Sending message: " + mActionString);            
                if (mSACalendarProviderConnection != null) {
                    try {
                        mSACalendarProviderConnection.send(CALENDAR_DATA_CHANNEL_ID, mActionString.getBytes());
                        Log.i(TAG, "Message sent to air, via framework");
                    } catch (IOException e) {
                        Log.e(TAG, "Channel IO error while send");
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {                   
                        Log.d(TAG, "IllegalArgumentException, Connection is empty "+mClientsConnected);
                    }
                }

                mActionCnt++;
                if (mRetryHandler != null) {
                    mRetryHandler.removeMessages(MSG_ACTION);
                    mRetryHandler.sendEmptyMessageDelayed(MSG_ACTION,mAckTimer);
                }            
                if (mSelfStopHandler != null) {
                    mSelfStopHandler.sendEmptyMessageDelayed(MSG_STOP_SELF,500);
                }                
                return;
            }
        } 
        mNeedToSendActionMsg = true;
        findPeer();
    }

    /**
     * Same pattern for the week-start update under MSG_FIRSTDAYOFWEEK.
     */
    private synchronized void sendFirstDayOfWeek(String uMessage) {
        Log.i(TAG, "JSON Message to sendFirstDayOfWeek: " + uMessage);   
        if (mClientsConnected > 0) {
            if (mConnectionsMap != null && mConnectionsMap.get(mPeerId) != null) {
                SACalendarProviderConnection mSACalendarProviderConnection = mConnectionsMap.get(mPeerId);
                Log.d(TAG, "Sending message: " + uMessage);            
                if (mSACalendarProviderConnection != null) {
                    try {
                        mSACalendarProviderConnection.send(CALENDAR_DATA_CHANNEL_ID, uMessage.getBytes());
                        Log.i(TAG, "Message sent to air, via framework");
                    } catch (IOException e) {
                        Log.e(TAG, "Channel IO error while send");
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {                    
                        Log.d(TAG, "IllegalArgumentException, Connection is empty "+mClientsConnected);
                    }
                }           
                mFirstDayOfWeekCnt++;
                if (mRetryHandler != null) {
                    mRetryHandler.removeMessages(MSG_FIRSTDAYOFWEEK);
                    mRetryHandler.sendEmptyMessageDelayed(MSG_FIRSTDAYOFWEEK,mAckTimer);
                }            
                if (mSelfStopHandler != null) {
                    mSelfStopHandler.sendEmptyMessageDelayed(MSG_STOP_SELF,500);
                }                
                return;
            }
        } 
        mNeedToSendFirstDayOfWeekMsg = true;
        findPeer();
    }

    /**
     * Builds a failure response of the given type and sends it once to the requester, with no
     * retry and no idle countdown.
     */
    private synchronized void sendErrorMsg(String msgType, String uConnectedPeerId) {
        String uJSONToSend = null;
        SACalendarActionModel.EventActionResponse mEventActionResponseMessage = new SACalendarActionModel.EventActionResponse(msgType, SACalendarModel.RESULT_FAILURE, 0);
        try {
            uJSONToSend = mEventActionResponseMessage.toJSON().toString();
            if (mClientsConnected > 0) {
                if ((mConnectionsMap != null) && (mConnectionsMap.get(uConnectedPeerId) != null)) {
                    SACalendarProviderConnection mSACalendarProviderConnection = mConnectionsMap.get(uConnectedPeerId);
                    if (mSACalendarProviderConnection != null) {
                        try {
                            mSACalendarProviderConnection.send(CALENDAR_DATA_CHANNEL_ID, uJSONToSend.getBytes());
                            Log.i(TAG, "Message sent to air, via framework");
                            if (DBG) {
                                Log.i(TAG, uJSONToSend);
                            }
                        } catch (IOException e) {
                            Log.e(TAG, "Channel IO error while send");
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            Log.d(TAG, "IllegalArgumentException, Connection is empty "+mClientsConnected);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends once to the requesting socket with no retry; an empty string is still sent. The idle
     * countdown restarts whether or not a socket was found.
     */
    private synchronized void sendMsg(String uStringToSend, String uConnectedPeerId) {
        Log.i(TAG, "JSON Message to sent: " + uStringToSend);
        if(uStringToSend.isEmpty()) {
            Log.d(TAG, "uJsonStringToSend is empty");
        }    		
        if (mClientsConnected > 0) {
            if ((mConnectionsMap != null) && (mConnectionsMap.get(uConnectedPeerId) != null)) {
                SACalendarProviderConnection mSACalendarProviderConnection = mConnectionsMap.get(uConnectedPeerId);
                if (mSACalendarProviderConnection != null) {
                    try {
                        mSACalendarProviderConnection.send(CALENDAR_DATA_CHANNEL_ID, uStringToSend.getBytes());
                        Log.i(TAG, "Message sent to air, via framework");
                    } catch (IOException e) {
                        Log.e(TAG, "Channel IO error while send");
                        e.printStackTrace();
                    }  catch (IllegalArgumentException e) {
                        Log.d(TAG, "IllegalArgumentException, Connection is empty "+mClientsConnected);
                    }
                }
            }
        }
        if (mSelfStopHandler != null) {
            mSelfStopHandler.sendEmptyMessageDelayed(MSG_STOP_SELF,500);
        }                        
    }

    /**
     * Starts a peer search only when no socket is counted and the status is NONE, the only value
     * below FINDINGPEER, and returns true only in that case.
     */
    public boolean findPeer() {
        Log.d(TAG, " findPeer  " + mClientsConnected);

        if (mClientsConnected == 0) {
            if (mConnectionStatus < ConnectStatus.CONNECT_STATUS_FINDINGPEER) {
                mConnectionStatus = ConnectStatus.CONNECT_STATUS_FINDINGPEER;
                Log.d(TAG, " findPeerAgents  " + mClientsConnected);
                findPeerAgents();
                return true;
            } else {
                Log.d(TAG, "already try to find peer , mConnectionStatus=" + mConnectionStatus);
            }
        } else {
            Log.e(TAG, "ERROR !!  Already connected " + mClientsConnected);
        }

        return false;
    }

    /**
     * Accepts every incoming connection request from a peer. It stops the idle timers and marks
     * the status connecting until onServiceConnectionResponse arrives.
     */
    @Override
    protected void onServiceConnectionRequested(SAPeerAgent uPeerAgent) {
        Log.i(TAG, "onServiceConnectionRequested : " + uPeerAgent+" mConnectionStatus"+mConnectionStatus);
        if (mRetryHandler != null) {
            mRetryHandler.removeCallbacks(stopSelfService);
        }        
        if (mSelfStopHandler != null) {
            mSelfStopHandler.removeCallbacks(stopSelfServiceByTime);
            mSelfStopHandler.removeMessages(MSG_STOP_SELF);
        }
        mConnectionStatus = ConnectStatus.CONNECT_STATUS_SERVICECONNECTING;
        super.acceptServiceConnectionRequest(uPeerAgent);
    }

    /**
     * Every found peer of transport type 2 gets a connection request and becomes mPeerAgent, so
     * with several peers the last one is kept. Other transports set the status back to NONE.
     */
    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] uPeerAgents, int uResult) {
        Log.d(TAG, "onFindPeerAgentResponse : " + uResult);
        if (uResult == PEER_AGENT_FOUND) {         
            for (SAPeerAgent uPeerAgent : uPeerAgents) {
                Log.i(TAG, "SAPeerAgent found");
                mConnectionStatus = ConnectStatus.CONNECT_STATUS_FOUNDPEER;
                int type = uPeerAgent.getAccessory().getTransportType();
                retryCount = 0;
                if (type == 2) {
                    Log.d(TAG, "BT connected");
                    requestServiceConnection(uPeerAgent);
                    mPeerAgent = uPeerAgent;
                } else {
                    Log.d(TAG, "Support only BT " +uPeerAgent.getAccessory().getTransportType());
                    mConnectionStatus = ConnectStatus.CONNECT_STATUS_NONE;
                }
            }
        } else if (uResult == 1793) {
            // For this result code the search repeats every 3 s: retryCount values 1 to 4 schedule
            // MSG_FIND_PEER. When it reaches 5 the search gives up, clearing only the pending
            // week-start flag.
            retryCount++;
            mPeerAgent = null;

            if (retryCount < 5) {
                Log.i(TAG, "Peer Agents are not found, retry = " + retryCount);

                if (mRetryHandler != null) {
                    mConnectionStatus = ConnectStatus.CONNECT_STATUS_FINDINGPEER;
                    mRetryHandler.sendEmptyMessageDelayed(MSG_FIND_PEER, 3000);
                }
            } else {
                Log.i(TAG, "Peer Agents are not found, no accessory device connected.");
                mConnectionStatus = ConnectStatus.CONNECT_STATUS_NONE;
                retryCount = 0;
                mNeedToSendFirstDayOfWeekMsg = false;
            }
        } else {
            // Any other result ends the search and clears only the pending week-start flag.
            Log.d(TAG, "No Peer Agent Found, Reason: " + uResult);
            mConnectionStatus = ConnectStatus.CONNECT_STATUS_NONE;
            retryCount = 0;
            mNeedToSendFirstDayOfWeekMsg = false;
        }
    }

    /**
     * Zero releases the agent now; any other value schedules stopSelfService 15 s later, replacing
     * an earlier one.
     */
    void stopService(int timeout) {
        Log.d(TAG, "Stop Service " + timeout);
        if (timeout == 0) {
            Log.d(TAG, "call stopself");
            releaseAgent();
        } else {
            Log.d(TAG, "call stopself after 15 seconds");
            if (mRetryHandler != null) {
                mRetryHandler.removeCallbacks(stopSelfService);
                mRetryHandler.postDelayed(stopSelfService, 15000);
            }
        }
    }

    /**
     * Sends the pending messages in a fixed order (notification, action, update, week start), each
     * with a fresh retry count. Notification and action also need host-manager permission.
     */
    void sendMsgRetry() {
        if (mShouldSendNotificationHostManager && mNeedToSendNotificationMsg) {
            mNotificationCnt = 0;
            sendNotification(mNotificationString);
            mNeedToSendNotificationMsg = false;
            Log.d(TAG, "try to send notification after connection");            
        }
        if (mShouldSendNotificationHostManager && mNeedToSendActionMsg) {
            mActionCnt = 0;
            sendAction();
            mNeedToSendActionMsg = false;
            Log.d(TAG, "try to send action after connection");                        
        }
        if (mNeedToSendUpdateMsg) {
            mUpdateCnt = 0;
            sendUpdate(mUpdateString);
            mNeedToSendUpdateMsg = false;
            Log.d(TAG, "try to send update after connection");                        
        }
        if (mNeedToSendFirstDayOfWeekMsg) {
            mFirstDayOfWeekCnt = 0;
            sendFirstDayOfWeek(mFirstDayOfWeekString);
            mNeedToSendFirstDayOfWeekMsg = false;
            Log.d(TAG, "try to send first day of week after connection");                                    
        }    
    }
    /**
     * On success or an existing connection, the socket gets the next id, becomes mPeerId, is
     * counted, and triggers sendMsgRetry. While no socket is counted, a failure retries the
     * request 1 s later; the fifth failure gives up, clears all pending flags and starts the idle
     * countdown.
     */
    @Override
    protected void onServiceConnectionResponse(SAPeerAgent uPeerAgent, SASocket socket, int uResult) {
        if (mRetryHandler != null) {
            mRetryHandler.removeCallbacks(stopSelfService);
        }        
        if ((uResult == CONNECTION_SUCCESS) ||(uResult == CONNECTION_ALREADY_EXIST)) {
            if (mRetryHandler != null) {
                mRetryHandler.removeMessages(MSG_REQUEST_SERVICE);
            }
            Log.d(TAG, "onServiceConnectionResponse() " + uResult);
            if (socket != null) {
                if (mConnectionsMap == null) {
                    mConnectionsMap = new HashMap<String, SACalendarProviderConnection>();
                }   
                mConnectionStatus = ConnectStatus.CONNECT_STATUS_SERVICECONNECTED;
                retryCount = 0;
                if (uResult == CONNECTION_ALREADY_EXIST) {
                    Log.d(TAG, mSocketCounter + ", " + mClientsConnected + ", size=" + mConnectionsMap.size());
                }

                SACalendarProviderConnection mSACalendarProviderConnection = (SACalendarProviderConnection)socket;
                // The post-increment gives the first socket id 0, the next 1, and so on.
                mSACalendarProviderConnection.mSocketId = mSocketCounter++;
                mPeerId = String.valueOf(mSACalendarProviderConnection.mSocketId) ; 	
                mConnectionsMap.put(String.valueOf(mSACalendarProviderConnection.mSocketId), mSACalendarProviderConnection);
                Log.d(TAG, "getConnectedPeerAgent.AppName="+socket.getConnectedPeerAgent().getAppName());

                mClientsConnected++;
                Log.d(TAG, "Connected clients are now " + mClientsConnected);          
                sendMsgRetry();
            }
        } else {
            retryCount++;
            if (retryCount < 5) {
                Log.i(TAG, "onServiceConnectionResponse() Error = " + uResult+" retry = "+retryCount);
                if (mClientsConnected == 0) {
                    if (mRetryHandler != null) {
                        mRetryHandler.sendEmptyMessageDelayed(MSG_REQUEST_SERVICE, 1000);
                    }
                    mConnectionStatus = ConnectStatus.CONNECT_STATUS_SERVICECONNECTING;
                } else {
                    Log.d(TAG, "Connection was already connected, do not try to connect");
                }
            } else {
                Log.i(TAG, "Service is not connected.");

                mConnectionStatus = ConnectStatus.CONNECT_STATUS_NONE;
                retryCount = 0;
                if (mRetryHandler != null) {
                    mRetryHandler.removeMessages(0);
                }
                mNeedToSendFirstDayOfWeekMsg = false;
                mNeedToSendUpdateMsg = false;
                mNeedToSendActionMsg = false;
                mNeedToSendNotificationMsg = false;
                if (mSelfStopHandler != null) {
                    mSelfStopHandler.sendEmptyMessageDelayed(MSG_STOP_SELF, 0);
                }                
            }
        }
        Log.d(TAG, "mClientsConnected=" + mClientsConnected + ",mPeerId=" + mPeerId);
    }

    /**
     * Closes and removes every socket, iterating over a copy of the keys so removal does not
     * disturb the iteration. mClientsConnected is not changed here.
     */
    public synchronized void closeConnection() {
        Log.d(TAG, "closeConnection" + mSocketCounter + " mConnectionStatus" +mConnectionStatus);

        mConnectionStatus = ConnectStatus.CONNECT_STATUS_NONE;
        if (mConnectionsMap != null) {
            ArrayList<String> mConnection_list = new ArrayList<String>(mConnectionsMap.keySet());
            for (String key : mConnection_list) {
                Log.i(TAG, "Closing connections with KEYS " + key);
                SACalendarProviderConnection uSoc = mConnectionsMap.get(key);
                uSoc.close();
                mConnectionsMap.remove(key);
            }
        } else if (DBG) {
            Log.d(TAG, "mConnectionsMap == null");
        }
    }

    /**
     * Any incoming data marks the link connected and stops the idle timers. The message is then
     * routed by the first type string it contains, in the order below; ACK types only cancel the
     * pending retry of their message.
     */
    private void onDataAvailableonChannel(String mConnectedPeerAgent, final long channelId, final String command_type) {    
        mConnectionStatus = ConnectStatus.CONNECT_STATUS_SERVICECONNECTED;
        if (mRetryHandler != null) {
            mRetryHandler.removeCallbacks(stopSelfService);
        }        
        if (mSelfStopHandler != null) {
            mSelfStopHandler.removeCallbacks(stopSelfServiceByTime);
            mSelfStopHandler.removeMessages(MSG_STOP_SELF);
        }
        Log.i(TAG, " This is response received, uConnectedPeerId=" + mConnectedPeerAgent + " " + channelId+", mPeerId="+mPeerId+","+command_type);

        // Action requests are served only on devices passing the brand check; elsewhere they get
        // no reply.
        if (command_type.contains(SACalendarModel.CALENDARS_ACTION_REQ)) {
            if (isSamsungMobile()) {
                sendEventActionResponse(command_type, mConnectedPeerAgent);
            }
        } else if (command_type.contains(SACalendarModel.CALENDARS_ENABLE_ALERT_REQ)) {
            sendEnableAlertResponse(command_type, mConnectedPeerAgent);
        } else if (command_type.contains(SACalendarModel.CALENDARS_LIST_WITHOPTION_REQ)) {
            sendEventListWithOptionRespose(command_type, mConnectedPeerAgent);
        } else if (command_type.contains(SACalendarModel.CALENDARS_LAUNCH_REQ)) {
            sendEventLaunchReponse(command_type, mConnectedPeerAgent);
        } else if (command_type.contains(SACalendarModel.CALENDARS_FIRSTDAYOFWEEK_REQ)) {
            sendFirstDayOfWeekUpdateResponse(mConnectedPeerAgent);
        } else if (command_type.contains(SACalendarModel.CALENDARS_DATECHANGED_REQ)) {
            sendDateChangedRespose(command_type, mConnectedPeerAgent);
        } else if (command_type.contains(SACalendarModel.CALENDARS_SEQUENCE_REQ)) {
            sendSequenceRespose(mConnectedPeerAgent);
        } else if (command_type.contains(SACalendarModel.CALENDARS_NOTIFICATION_ACK)) {
            if(mRetryHandler != null) {
                mRetryHandler.removeMessages(MSG_NOTIFICATION);
            }
        } else if (command_type.contains(SACalendarModel.CALENDARS_UPDATE_ACK)) {
            if(mRetryHandler != null) {
                mRetryHandler.removeMessages(MSG_UPDATE);
            }
        } else if (command_type.contains(SACalendarModel.CALENDARS_ACTIONUPDATE_ACK)) {
            if(mRetryHandler != null) {
                mRetryHandler.removeMessages(MSG_ACTION);
            }
        } else if (command_type.contains(SACalendarModel.CALENDARS_FIRSTDAYOFWEEK_ACK)) {
            if(mRetryHandler != null) {
                mRetryHandler.removeMessages(MSG_FIRSTDAYOFWEEK);
            }
        }
    }
}
