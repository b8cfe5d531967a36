package com.samsung.accessory.saproviders.samessage.sync;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.apps.messaging.externalapi.sdk.MessagingServiceClient;
import com.google.common.collect.ImmutableList;
import com.samsung.accessory.saproviders.SAProvidersApp;
import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.SAFTService;
import com.samsung.accessory.saproviders.samessage.SASyncStateManager;
import com.samsung.accessory.saproviders.samessage.SATelephonyChangedService;
import com.samsung.accessory.saproviders.samessage.datamodel.SAGearMessageSettingModel.MssiChannel;
import com.samsung.accessory.saproviders.samessage.datamodel.SAGearMessageSettingModel.MssiChannelList;
import com.samsung.accessory.saproviders.samessage.datamodel.SAGearMessageSettingModel.attachEventRequest;
import com.samsung.accessory.saproviders.samessage.datamodel.SAGearMessageSettingModel.defaultSmsApplicationResponse;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel.AlertNotificationItemList;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel.AlertNotificationItemMessage;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel.FileTransferRequest;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel.NotiClearUpdate;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel.NotiReceiveAck;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel.NotificationUpdateMessage;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel.NotificationUpdateParam;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel.NotificationUpdatedList;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel.NotificationUpdatedListMessageRequest;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel.PhoneNumberList;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel.SendMultiSimInfo;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel.ShowOnDeviceRequest;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel.SmsSendAck;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel.SyncGroupChatInfo;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageStoreItemModel.NotiStoreMessageItemAck;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageStoreItemModel.NotificationFileTransfer;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageStoreItemModel.NotificationFileTransferReady;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageStoreItemModel.RespondStoreMessageItem;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageStoreItemModel.ResultRespondList;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageStoreItemModel.StoreMessageItemList;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageStoreItemModel.StoreMessageItemModel;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageTransactionDataModel.RespondMessageStatusModel;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageTransactionDataModel.SendMessageRequestModel;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageTransactionDataModel.SendRetryMessageRequestModel;
import com.samsung.accessory.saproviders.samessage.datamodel.SAModel;
import com.samsung.accessory.saproviders.samessage.db.SAAccessoryDbHelper;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.event.SAEventType;
import com.samsung.accessory.saproviders.samessage.providers.SAPendingQueueProvider;
import com.samsung.accessory.saproviders.samessage.providers.SASmsProvider;
import com.samsung.accessory.saproviders.samessage.receiver.SARetryAlarmReceiver;
import com.samsung.accessory.saproviders.samessage.transaction.SAFreeMessageSender;
import com.samsung.accessory.saproviders.samessage.transaction.SASmsMessageSender;
import com.samsung.accessory.saproviders.samessage.transaction.SASmsReceiver;
import com.samsung.accessory.saproviders.samessage.transaction.SASmsReceiverService;
import com.samsung.accessory.saproviders.samessage.utils.SAMessageDefaultChecker;
import com.samsung.accessory.saproviders.samessage.utils.SAMessagePermissionCheck;
import com.samsung.accessory.saproviders.samessage.utils.SAMiniMsgUtils;
import com.samsung.accessory.saproviders.samessage.utils.SAOsUtil;
import com.samsung.accessory.saproviders.samessage.utils.SAPackageInfo;
import com.samsung.accessory.saproviders.samessage.utils.SAStoreMessageToPhone;
import com.samsung.accessory.saproviders.samessage.utils.SATelephonyDbUtils;
import com.samsung.android.app.watchmanager.plugin.libfactory.connectivitymanager.ConnectivityManagerFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager.WindowManagerFactory;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.service.ServiceHelper;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;

public class SASapServiceManager implements SASapServiceSocket.IncomingDataReader, SASapStatusManager.SAPStateListener {

    /**
     * Result codes read from msg.arg1 in mEnhancedMessageBearerHandler; RESULT_CODE_SUCCESS is the
     * only value that can mark a UID request successful, and RESULT_CODE_NO_DATA only selects a
     * different log line.
     */
    public static final int RESULT_CODE_NO_DATA  = -5;
    public static final int RESULT_CODE_SUCCESS = 1000;

    private static final String TAG = "GM/SapServiceManager";
    /**
     * Step added to a RetryDetails' scheduled time before each resend; with three chances an item
     * created at time T is sent at T, T+40 s and T+80 s, and its retries are found exhausted at
     * the alarm for T+120 s.
     */
    private static final int ACKNOLEDGEMENT_WAIT_TIME = 40 * 1000; //milliseconds
    /**
     * Longer step used only when multi-SIM info runs out of retries while the link state is still
     * 1; its count is refilled and the next alarm is set 60 s after the previous scheduled time.
     */
    private static final int NEXT_RETRY_WAIT_TIME = 60 * 1000;
    /**
     * Starting retry count of a new RetryDetails; each transmission takes one off, and
     * handleRetryAlarm treats a count of 0 as exhausted.
     */
    private static final int RETRY_SENDING_CHANCES = 3;
    /**
     * Intent extra keys carrying the send id and model action on retry alarms; handleRetryAlarm
     * reads them back to find the tracked item.
     */
    private static final String RETRY_ITEM_SEND_ID = "item_send_id";
    private static final String RETRY_ITEM_ACTION = "item_action";

    public static final int NOTIFICATION_ID_INVALID = -1;
    /**
     * Item currently being handled by the incoming and outgoing flush loops; both are static and
     * are reset to null when their loop ends.
     */
    private static String mProcessingIncominggWork;
    private static SAModel mProcessingSendingWork;

    /**
     * Capability key passed with PONTE_PROTOCOL_VER or WC1_PROTOCOL_VER to
     * SASapNotificationCheckManager.isSupport in handleAttachEvent to choose which attach-time
     * steps run.
     */
    public static final String MESSAGING_PROTOCOL_VER = "Messaging/ProtocolVer";
    public static final int PONTE_PROTOCOL_VER = 2;
    public static final int WC1_PROTOCOL_VER = 3;

    /**
     * Action of the intent given to SATelephonyChangedService when the MSSI status leaves the
     * disabled state in parseMssiChannelInformation.
     */
    public static final String ACTION_CHANGE_MMSI_CHANNEL =
            "com.samsung.accessory.saproviders.MMSI_CHANNEL_CHANGED";

    /**
     * Android API levels compared with Build.VERSION.SDK_INT; KITKAT gates show-on-device, attach
     * handling and the read-update filter.
     */
    public static final int KITKAT = 19;
    public static final int L = 21;
    public static final int LOLLIPOP_MR1 = 22;
    public static final int M = 23;
    public static final int OREO = 26;
    public static final int O_MR1 = 27;
    public static final int PEACE = 28;

    /**
     * Created lazily by getInstance; the private constructor registers it as a SASapStatusManager
     * listener, so the process has one listener from this class.
     */
    private static SASapServiceManager instance = null;
    /**
     * Agent handed back by mAgentCallback; null until the first successful request and reset to
     * null on agent error. mIsBound tracks whether it is usable, and doReleaseSapConnService
     * clears mIsBound while keeping the reference.
     */
    private SAMessageProviderImpl mSAPConnService = null;
    boolean mIsBound = false;

    /**
     * FIFO lists of outgoing models that are not persisted for retry and of raw incoming JSON
     * strings; both are drained by doProcessPendingWork.
     */
    private final ArrayList<SAModel> mPendingSendingWork = new ArrayList<>();
    private final ArrayList<String> mPendingIncomingWork = new ArrayList<>();

    /**
     * Thread id of the latest send request, paired with mPayload; used as a fallback when a UID
     * reply carries a request id not found in mFreeMsgRequests.
     */
    private static long mThreadId =-1;
    /**
     * msg.what value of the UID reply from the free message service, and the bundle key holding
     * the recipients it resolved.
     */
    public static final int TOKEN_REQ_DUID = 1012;
    public static final String EXTRA_RECIPIENTS = "extra_recipients";

    /**
     * Query parameter and im_type values used by isGroupChat; only GROUPCHAT counts as a group
     * chat there.
     */
    public static final String NORMAL_THREAD_ID = "normal_thread_id";
    public static final int GROUPCHAT = 3;
    public static final int CLOSED_GROUPCHAT = 2;
    private static final Uri THREAD_ID_CONTENT_URI = Uri.parse(
            "content://mms-sms/threadID");
    /**
     * Projection for getThread, which reads only column 0, the thread _id.
     */
    private static final String[] ID_PROJECTION = {
        "_id"
    };
    /** uri for querying im information by thread id */
    public static final Uri URI_IM_THREAD_INFO_BY_THREAD_ID = Uri
            .parse("content://mms-sms/im-info-by-thread/");

    /**
     * SharedPreferences file and keys used by initSentMsgId to keep the newest sent ids per
     * message kind, the install time and the attach flags.
     */
    public static final String ACCESSORY_PREFERENCES = "AccessoryPreferences";
    public static final String PREF_AM_CHAT_ID           = "am_chat_id";
    public static final String PREF_AM_FT_ID             = "am_ft_id";

    //S M S
    public static final String PREF_SMS_ID               = "sms_id"; //last sent sms id
    //M M S
    public static final String PREF_MMS_ID               = "mms_id"; //last sent mms id
    //C H A T
    public static final String PREF_CHAT_ID              = "chat_id";
    //F I L E T R A N S F E R
    public static final String PREF_FT_ID                = "ft_id";

    public static final String PREF_SMS_DATE             = "sms_date";
    public static final String PREF_MMS_DATE             = "mms_date";
    public static final String PREF_CHAT_DATE            = "chat_date";
    public static final String PREF_FT_DATE              = "ft_date";
    public static final String PREF_SMS_DELIVERYREPORT_LASTID
                                                         = "sms_deliveryReport_lastid";
    /**
     * When PREF_FIRST_ATTACH is true, the next initSentMsgId clears the four stored dates; once
     * PREF_INSTALL_ATTACH is true, the newest-id snapshot is not taken again.
     */
    public static final String PREF_FIRST_ATTACH   = "first_attach";
    public static final String PREF_INSTALL_ATTACH = "install_attach";

    /**
     * Created on demand by RetrySendSms and checkDuplicateSendId; checkDuplicateSendId sets it
     * back to null when done.
     */
    private SASmsProvider mSmsProvider;
    /**
     * Retry items currently being resent, keyed by send id only; entries are added in
     * doProcessingSendingScsWork and removed on ack, on exhaustion or when multi-SIM info is
     * replaced. Writes lock the map itself, while several readers hold only the manager lock or
     * none.
     */
    private HashMap<Long, RetryDetails> mPendingRetryItems = new HashMap<>();
    /**
     * Raw ack-status JSON strings waiting to be matched against mPendingRetryItems by
     * handleAcknowledge; unmatched strings stay until the map becomes empty.
     */
    private final ArrayList<String> mRetryAcknowledge = new ArrayList<>();

    /**
     * Number of alarm works taken and not yet released; guarded by mPendingAlarmWork's monitor and
     * never driven below 0.
     */
    private int mPendingAlarmCount = 0;

    /**
     * Works parked once mPendingAlarmCount exceeds MAX_ALARM_COUNT; releaseAlarmWork resumes at
     * most one per release.
     */
    private final java.util.Queue<Runnable> mPendingAlarmWork = new LinkedList<>();
    private static final int MAX_ALARM_COUNT = 300;
    private Context mContext;

    /**
     * One persisted outgoing item under retry: its JSON, send id, action, remaining count and next
     * alarm time. It arms its own alarm and sends through the manager that owns the pending table.
     */
    public static class RetryDetails {
        /**
         * Used to build the alarm intents and to reach AlarmManager.
         */
        Context context;

        public long getTimerToRetryAt(){
            return mRetryAt;
        }

        public long getSendId() {
            return mSendId;
        }

        public int getRetryCount() {
            return mRetryCount;
        }

        public String getModelAction() { return mModelAction; }

        public String getJsonString() { return mJsonString; }

        public void setTimerToRetryAt(long mRetryAt) {
            this.mRetryAt = mRetryAt;
        }

        public void setRetryCount(int mRetryCount) {
            this.mRetryCount = mRetryCount;
        }

        /**
         * Next alarm time, starting at construction; each send moves it forward from its previous
         * value rather than from the current time, so a reloaded item can get a time already past,
         * which AlarmManager delivers at once.
         */
        long mRetryAt = System.currentTimeMillis();
        int  mRetryCount = RETRY_SENDING_CHANCES;
        String mModelAction;
        String mJsonString;
        long   mSendId;
        /**
         * Manager used to send and to persist the decremented count; sendMessage returns early
         * when it is null.
         */
        SASapServiceManager mServiceManager;

        public RetryDetails(Context context, SASapServiceManager manager, String jsonString,
                long sendId, String action) {
            super();
            mServiceManager =manager;
            this.context = context;
            this.mJsonString = jsonString;
            this.mSendId = sendId;
            this.mModelAction =action;
        }
        /**
         * Used when rebuilding rows from the pending table, so an item resumes with the count
         * stored in its row.
         */
        public RetryDetails(Context context, SASapServiceManager manager, String jsonString,
                long sendId, String action, int retryCount) {
            this(context, manager, jsonString, sendId, action);
            this.mRetryCount = retryCount;
        }

        /**
         * First transmission of a newly tracked item. It runs through takeAlarmWork, so it holds
         * an alarm-work slot until the next retry alarm or a matching ack releases it. The work
         * sends the JSON if an agent exists, pushes the alarm time 40 s further, arms the alarm,
         * takes one off the count and writes that count back to the pending table; a count of 3
         * becomes 2 here.
         */
        public void sendMessage() {
            if(SAAccessoryConfig.isEngBuild()) {
                Log.v(TAG, "send retry first Send JSON : " + getJsonString());
            } else {
                Log.v(TAG, "send retry first Send action : " + getModelAction()
                        + ", sendId : " + getSendId());
            }
            if(mServiceManager == null){
                Log.e(TAG, "sendMessage(), mServiceManager is null so return");
                return;
            }
            Log.v(TAG, "RetryDetails.sendMessage(): takeAlarmWork for send");
            mServiceManager.takeAlarmWork(new Runnable() {
                @Override
                public void run() {
                    if(mServiceManager.getSapService() != null){
                        mServiceManager.getSapService().sendMessageToProvider(getJsonString());
                    }
                    // The time is advanced and the count decremented and persisted even when no
                    // agent exists and nothing was sent.
                    setTimerToRetryAt(getTimerToRetryAt() + ACKNOLEDGEMENT_WAIT_TIME);
                    startAlarmService();
                    setRetryCount(getRetryCount() - 1);
                    mServiceManager.updateRetryCountForPendingQueue(getSendId(),
                            getRetryCount(), getModelAction());
                }
            });
        }

        /**
         * Arms a one-shot broadcast to SARetryAlarmReceiver at mRetryAt using RTC, which does not
         * wake a sleeping device, so delivery can be later than mRetryAt.
         */
        public void startAlarmService() {
            Log.d(TAG, "startAlarmService");
            Intent intent;
            PendingIntent sender;
            intent = new Intent(SARetryAlarmReceiver.RETRY_ALGORITHM_ACTION);
            intent.setClass(context, SARetryAlarmReceiver.class);
            intent.putExtra(RETRY_ITEM_SEND_ID, mSendId);
            intent.putExtra(RETRY_ITEM_ACTION, mModelAction);

            // PendingIntent matching ignores extras, so the request code, the send id cast to int,
            // is what identifies each item's alarm.
            sender = PendingIntent.getBroadcast(context, (int) mSendId, intent,
                    PendingIntent.FLAG_ONE_SHOT
            | PendingIntent.FLAG_IMMUTABLE
            );
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC, mRetryAt, sender);
        }

        /**
         * Rebuilds the same action, component and request code as startAlarmService so the
         * PendingIntent matches and the scheduled alarm is removed; called from handleAcknowledge.
         */
        public void cancelAlarm() {
            Log.d(TAG, "clear alarm for " + mSendId + " " + mModelAction);
            Intent intent;
            PendingIntent sender;
            intent = new Intent(SARetryAlarmReceiver.RETRY_ALGORITHM_ACTION);
            intent.setClass(context, SARetryAlarmReceiver.class);
            intent.putExtra(RETRY_ITEM_SEND_ID, mSendId);
            intent.putExtra(RETRY_ITEM_ACTION, mModelAction);

            sender = PendingIntent.getBroadcast(context, (int) mSendId, intent,
                    PendingIntent.FLAG_ONE_SHOT
                                | PendingIntent.FLAG_IMMUTABLE
            );
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(sender);
        }
    }

    /**
     * Receives the agent from SAAgentV2.requestAgent. onAgentAvailable stores it and registers
     * this manager for incoming data. When the agent is already connected, it calls onConnected to
     * flush queued work.
     */
    private SAAgentV2.RequestAgentCallback mAgentCallback = new SAAgentV2.RequestAgentCallback() {
        @Override
        public void onAgentAvailable(SAAgentV2 agent) {
            Log.d(TAG, "onAgentAvailable() ");
            mIsBound = true;
            try {
                mSAPConnService = (SAMessageProviderImpl) agent;
                mSAPConnService.registerDataListener(SASapServiceManager.this);
            } catch (Exception e) {
                Log.e(TAG, "mAgentCallback e : " + e.getMessage());
            }
            // When the agent already holds a connection, onConnected runs here, so queued work is
            // flushed without waiting for another connect callback.
            if(mSAPConnService != null && mSAPConnService.isAlreadyConnected()) {
                onConnected();
            }
        }

        @Override
        public void onError(int i, String msg) {
            Log.e(TAG, "Agent init onError() errorCode : " + i + ", message : " + msg);
            mIsBound = false;
            mSAPConnService = null;
        }
    };

    /**
     * Synchronized on the class, so concurrent first callers create only one manager.
     */
    public static synchronized SASapServiceManager getInstance()  {
        if (instance == null) {
            instance = new SASapServiceManager();
        }
        return instance;
    }

    /**
     * Holds the application context, which is why the activity starts further down add
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private SASapServiceManager() {
        Log.d(TAG, "SASapServiceManager created");
        mContext = SAProvidersApp.getApplication();
        SASapStatusManager.registerStateListener(this);
    }

    /**
     * True only when an agent exists and reports an existing connection; mIsBound is not checked.
     */
    public boolean isConnectedServiceAndConsumer(){
        Log.d(TAG, "isConnectedServiceAndConsumer");
        return mSAPConnService != null && mSAPConnService.isAlreadyConnected();
    }

    /**
     * Requests a new agent asynchronously when none is held or the held one was released, and the
     * result arrives in mAgentCallback. With a bound agent it only registers this manager again as
     * the data listener, whether or not the agent is connected.
     */
    public void doBindServiceToAccessoryService() {
        Log.d(TAG, "doBindServiceToAccessoryService");

        if (mSAPConnService == null || !mIsBound) {
            Log.d(TAG, "doBindServiceToAccessoryService make service ");
            SAAgentV2.requestAgent(mContext, SAMessageProviderImpl.class.getName(), mAgentCallback);
        } else {
            if (mSAPConnService != null) {
                if(!mSAPConnService.isAlreadyConnected()) {
                    Log.d(TAG, "doBindServiceToAccessoryService make new connect");
                } else {
                    Log.d(TAG, "doBindServiceToAccessoryService already connected");
                }
                mSAPConnService.registerDataListener(this);
            }
        }
    }

    /**
     * Called when the connection is lost on channel 521; clearing mIsBound makes the next bind
     * request a fresh agent even though the old reference stays in mSAPConnService.
     */
    private void doReleaseSapConnService() {
        Log.d(TAG, "doReleaseAgent");
        if(mSAPConnService != null){
            mSAPConnService.unRegisterDataListener();
            mSAPConnService.releaseAgent();
        }
        mIsBound = false;
    }

    /**
     * Queues a model and, when possible, flushes at once. With SCS retry supported, alert
     * notifications, message-status responses, multi-SIM info and store-item responses are
     * serialized to the pending table; every other model goes to mPendingSendingWork. Returns
     * false when the agent is missing or disconnected (a bind is started) or the link state is not
     * 1, and the work then waits for onConnected. True only means a flush ran, not that the peer
     * received anything.
     */
    public boolean sendData(SAModel model) {
        Log.d(TAG, "***************** sendData *********************");
        if (model == null)
            return false;
        Log.d(TAG, "action = " + model.getAction());
        if(SAAccessoryConfig.isScsRetrySupported()) {
            if((model instanceof AlertNotificationItemMessage) ||
                    (model instanceof RespondMessageStatusModel) ||
                    (model instanceof SendMultiSimInfo) ||
                    (model instanceof RespondStoreMessageItem)) {
                // scs retry
                String json = null;
                try {
                    json = model.toJSON().toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Each persisted kind carries its own send id, and the row's send id plus its
                // action is the key that acks, alarms and deletions later match on.
                long scsModelId = 0;
                if(model instanceof AlertNotificationItemMessage) {
                    scsModelId = ((AlertNotificationItemMessage) model).getSendId();
                } else if (model instanceof SendMultiSimInfo) {
                    scsModelId = ((SendMultiSimInfo) model).getSendId();
                } else if(model instanceof RespondMessageStatusModel) {
                    RespondMessageStatusModel respondMessageStatusModel = (RespondMessageStatusModel)model;
                    scsModelId = respondMessageStatusModel.getSendId();
                    // The status is marked synced before it is sent; handleRetryAlarm sets it back
                    // to false if its retries run out.
                    SAMiniMsgUtils.updateSyncState(mContext, respondMessageStatusModel.getId(), true);
                } else if(model instanceof RespondStoreMessageItem) {
                    scsModelId = ((RespondStoreMessageItem) model).getSendId();
                }

                insertToPendingQueue(new RetryDetails(mContext, this, json,
                        scsModelId, model.getAction()));
            } else {
                //other data, like response...
                synchronized (this) {
                    mPendingSendingWork.add(model);
                }
                Log.d(TAG, "**first** add pending work. pending size = " +
                        mPendingSendingWork.size());
            }
        } else {
            synchronized (this) {
                mPendingSendingWork.add(model);
            }
            Log.d(TAG, "**first** add pending work. pending size = " + mPendingSendingWork.size());
        }
        // Amounts to: no agent, or an agent that is not connected.
        if(mSAPConnService == null ||
                !(mSAPConnService == null || mSAPConnService.isAlreadyConnected())) {
            Log.d(TAG, "sendMessageReq mSAPConnService is null or is not "
                    + "connected. Do binding service..");
            doBindServiceToAccessoryService();
            return false;
        } else {
            final int wcCurrentState = SASapStatusManager.getCurrentState();
            // Any state other than 1 keeps the work queued and reports false.
            if(wcCurrentState != 1){
                return false;
            }

            // Only the queue the model was put in is flushed here; the other queue waits for its
            // next trigger.
            if(SAAccessoryConfig.isScsRetrySupported()) {
                if ((model instanceof AlertNotificationItemMessage) ||
                        (model instanceof SendMultiSimInfo) ||
                        (model instanceof RespondMessageStatusModel) ||
                        (model instanceof RespondStoreMessageItem)) {
                    // scs retry
                    doProcessingPendingScsWork();
                } else {
                    //other data, like response...
                    doProcessPendingWork();
                }
            } else {
                doProcessPendingWork();
            }
            return true;
        }
    }

    /**
     * Runs a work inline unless more than MAX_ALARM_COUNT are outstanding, in which case it is
     * parked. With the count at 300 the work still runs and the count becomes 301; at 301 the next
     * work is queued. The slot is given back only by releaseAlarmWork.
     */
    private void takeAlarmWork(Runnable work) {
        /* Caps the number of running alarm works; extra work waits in
         * mPendingAlarmWork until releaseAlarmWork() frees a slot.
         */
        synchronized (mPendingAlarmWork){
            Log.d(TAG, "takeAlarmWork(): alarmCount=" + mPendingAlarmCount + "/" + MAX_ALARM_COUNT);
            if(mPendingAlarmCount > MAX_ALARM_COUNT){
                mPendingAlarmWork.add(work);
                return;
            }
            mPendingAlarmCount++;
        }
        Log.d(TAG, "takeAlarmWork(): Run the work");
        work.run();
    }

    /**
     * Frees one slot, never going below 0, and passes at most one parked work to takeAlarmWork,
     * which checks the cap again; the work then runs outside the lock on the caller's thread.
     */
    private void releaseAlarmWork() {
        Runnable freshWork = null;
        synchronized (mPendingAlarmWork){
            Log.d(TAG, "releaseAlarmWork(): alarmCount=" + mPendingAlarmCount + "/" + MAX_ALARM_COUNT
                    + ", mPendingAlarmWork.size()=" + mPendingAlarmWork.size());
            mPendingAlarmCount = Math.max(0, mPendingAlarmCount-1);
            if(mPendingAlarmWork.size() > 0){
                freshWork = mPendingAlarmWork.poll();
            }
        }
        if(freshWork != null)
            takeAlarmWork(freshWork);
    }

    /**
     * Starts retrying each loaded row whose send id is not yet tracked, and only while the state
     * is 1. Rows already in mPendingRetryItems are skipped, so reloading the table does not start
     * a second alarm chain. Because the map is keyed by send id alone, a row sharing a tracked
     * send id under another action waits until that entry is removed.
     */
    private void doProcessingSendingScsWork(ArrayList<RetryDetails> al){
        Log.d(TAG, "doProcessingSendingScsWork // SAPStatusManager.getCurrentState() = "
                + SASapStatusManager.getCurrentState());

        if((SASapStatusManager.getCurrentState() == 1)
                && (al.size() > 0)) {
            int listSize = al.size();
            for(int i=0; i< listSize; i++) {
                RetryDetails retryDetail = al.get(i);
                RetryDetails curRetryingItem = mPendingRetryItems.get(retryDetail.getSendId());
                if(curRetryingItem == null) {
                    synchronized (mPendingRetryItems) {
                        mPendingRetryItems.put(retryDetail.getSendId(), retryDetail);
                    }
                    // sendMessage sends once, arms the first alarm and takes one retry off the
                    // count.
                    mPendingRetryItems.get(retryDetail.getSendId()).sendMessage();
                }
            }
        }
    }

    /**
     * Reloads the whole pending table on every call, so rows persisted while disconnected are
     * picked up on connect. Returns false only when the table is empty or cannot be read.
     */
    synchronized private boolean doProcessingPendingScsWork() {
        ArrayList<RetryDetails> al = new ArrayList<>();
        al = (ArrayList<RetryDetails>)fillFromPendingQueueTable().clone();

        if(al.size() == 0) {
            Log.d(TAG, "There is no scs pending work just return.");
            if ((mSAPConnService != null) && mIsBound) {
                Log.d(TAG, "finish pending work call stop service");
            }
            return false;
        }

        doProcessingSendingScsWork(al);

        if((mPendingRetryItems.size() == 0) &&
                (mSAPConnService != null) && mIsBound) {
            Log.d(TAG, "finish scs pending work call stop service");
        }
        return true;
    }

    /**
     * Flushes the outgoing list and then the incoming list under the manager lock; returns false
     * only when both were empty at entry.
     */
    synchronized private boolean doProcessPendingWork(){
        Log.d(TAG, "doProcessPendingWork // SAPStatusManager.getCurrentState() = "
                + SASapStatusManager.getCurrentState());

        if(mPendingSendingWork.size() == 0 && mPendingIncomingWork.size() == 0) {
            Log.d(TAG, "There is no pending work just return.");
            if ((mSAPConnService != null) && mIsBound) {
                Log.d(TAG, "finish pending work call stop service");
            }
            return false;
        }

        // Outgoing work is sent before incoming requests are dispatched. Handlers that reply go
        // through sendData, which can call back into this synchronized method on the same thread;
        // the monitor is reentrant, so that does not block.
        doProcessingSendingWork();
        doProcessingIncomingwork();

        if((mPendingSendingWork.size() == 0) &&
                (mSAPConnService != null) && mIsBound) {
            Log.d(TAG, "finish pending work call stop service");
        }
        return true;
    }

    /**
     * Handles one retry alarm, identified by send id and action, and processes only the first
     * matching tracked item. With retries left, the item is resent, its alarm moved 40 s on and
     * its count decremented. With none left, the per-action exhaustion handling runs and the item
     * normally leaves the table and the map. releaseAlarmWork runs on every call, even with no
     * match, returning the slot held by the send that armed this alarm.
     */
    public void handleRetryAlarm(Intent i) {
        long sendId = i.getLongExtra(RETRY_ITEM_SEND_ID, 0);
        String action = i.getStringExtra(RETRY_ITEM_ACTION);
        Log.d(TAG, "onReceive send_id = " + sendId);

        final Iterator<Long> it = mPendingRetryItems.keySet().iterator();
        while(it.hasNext()) {
            long sessionId =  it.next();

            final RetryDetails item = mPendingRetryItems.get(sessionId);
            if(sendId == item.getSendId() && action.equals(item.getModelAction())){
                Log.d(TAG, "SCS retry remain count = " + item.getRetryCount());

                // The count reaches 0 after three sends: 3 to 2 at the first send, then 2 to 1 and
                // 1 to 0 on the next two alarms, so the third alarm lands in the else branch.
                if(item.getRetryCount() > 0) {
                    Log.d(TAG, "takeAlarmWork for send retry JSON");
                    // The resend takes a new slot in takeAlarmWork, balancing the one released at
                    // the end of this method.
                    takeAlarmWork(new Runnable() {
                        @Override
                        public void run() {
                            if(SAAccessoryConfig.isEngBuild()) {
                                Log.v(TAG, "send retry JSON : " + item.getJsonString());
                            } else {
                                Log.v(TAG, "send retry action : " + item.getModelAction()
                                        + ", sendId : " + item.getSendId());
                            }
                            if(mSAPConnService != null) {
                                mSAPConnService.sendMessageToProvider(item.getJsonString());
                            }
                            item.setTimerToRetryAt(item.getTimerToRetryAt() + ACKNOLEDGEMENT_WAIT_TIME);
                            item.startAlarmService();
                            item.setRetryCount(item.getRetryCount() - 1);
                            updateRetryCountForPendingQueue(item.getSendId(),
                                    item.getRetryCount(), item.getModelAction());
                        }
                    });
                } else {
                    // An alert notification that was never acknowledged is turned into an
                    // UPDATE_NOTI_ACK broadcast through handleUpdateNotiAck.
                    if (SAModel.ACTION_ALERTNOTIFICATION_ITEM_MESSAGE.equals(item.getModelAction())) {
                        try {
                            handleUpdateNotiAck(item.getJsonString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if(SAModel.ACTION_RESPOND_MESSAGE_STATUS.equals(item.getModelAction())) {
                        RespondMessageStatusModel rm = new RespondMessageStatusModel(item.getJsonString());
                        // Reverses the synced flag set in sendData for this status response.
                        SAMiniMsgUtils.updateSyncState(mContext, rm.getId(), false);
                    } else if(SAModel.ACTION_SEND_MULTISIM_INFO.equals(item.getModelAction())) {
                        // Multi-SIM info is kept while the state is 1: it is resent with a
                        // refilled count and a 60 s step. Otherwise every row and tracked item
                        // with this action is removed.
                        final int currentState = SASapStatusManager.getCurrentState();
                        if(currentState == 1) {
                            Log.d(TAG, "takeAlarmWork for send_multisim_info");
                            takeAlarmWork(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "reset retry " + RETRY_SENDING_CHANCES + " times send_multisim_info, will restart after " + NEXT_RETRY_WAIT_TIME);
                                    if(mSAPConnService != null) {
                                        mSAPConnService.sendMessageToProvider(item.getJsonString());
                                    }
                                    item.setTimerToRetryAt(item.getTimerToRetryAt() + NEXT_RETRY_WAIT_TIME);
                                    item.startAlarmService();
                                    item.setRetryCount(RETRY_SENDING_CHANCES);
                                    updateRetryCountForPendingQueue(item.getSendId(),
                                            item.getRetryCount(), item.getModelAction());
                                }
                            });
                        } else {
                            Log.d(TAG, "remove retry action : " + "send_multisim_info");
                            deleteFromPendingRetryItemAndPendingQueueTable(item.getModelAction());
                        }
                        // Leaves the loop before the common deletion below, so a rescheduled
                        // multi-SIM item keeps its row and its map entry.
                        break; //out of while loop
                    }
                    // For the other actions, exhaustion removes the row and the tracked entry; the
                    // alarm that brought us here was one-shot, so nothing stays scheduled for it.
                    deleteFromPendingQueueTable(item.getSendId(), item.getModelAction());
                    synchronized (mPendingRetryItems) {
                        mPendingRetryItems.remove(sessionId);
                    }
                }
                //Do not send one more message in a row
                break; //out of while loop
            }

        }
        releaseAlarmWork();
    }

    /**
     * Matches queued ack-status strings against tracked items by send id and action. A matched
     * item has its alarm canceled and is removed from the map, the table and the ack list, and
     * each ack removes at most one item. One slot is released per removed item, after the loop,
     * returning the slot that item's last send held. With nothing tracked, all queued acks are
     * discarded.
     */
    private void handleAcknowledge() {
        if(mPendingRetryItems.size() == 0){
            synchronized (mRetryAcknowledge) {
                mRetryAcknowledge.clear();
            }
            return;
        }

        if(mRetryAcknowledge.size() == 0)
            return;

        int remainItem, removedCount = 0;
        int length = mRetryAcknowledge.size();
        // Iterates over a copy because matched strings are removed from mRetryAcknowledge inside
        // the loop.
        ArrayList<String> copied = (ArrayList<String>)mRetryAcknowledge.clone();
        //Receive part
        for(remainItem = 0; remainItem < length; remainItem++) {
            NotiReceiveAck ack = new NotiReceiveAck();
            try{
                ack.fromJSON(copied.get(remainItem));
            }catch (JSONException e){
                e.printStackTrace();
            }
            long receivedSendId = ack.getNotiAckSendId();
            String action = ack.getModelAction();

            Log.d(TAG, "handleAcknowledge receivedSendId = " + receivedSendId + " action = " + action);

            final Iterator<Long> it = mPendingRetryItems.keySet().iterator();
            while(it.hasNext()) {
                long itKey = it.next();
                RetryDetails item = mPendingRetryItems.get(itKey);
                if(receivedSendId == item.getSendId() && action.equals(item.getModelAction())) {
                    Log.d(TAG, "matched remove item");
                    item.cancelAlarm();
                    removedCount++;

                    synchronized (mPendingRetryItems) {
                        mPendingRetryItems.remove(itKey);
                    }
                    deleteFromPendingQueueTable(receivedSendId, action);
                    synchronized (mRetryAcknowledge){
                        mRetryAcknowledge.remove(copied.get(remainItem));
                    }
                    break;
                }
            }
        }

        for(remainItem = 0; remainItem < removedCount; remainItem++){
            releaseAlarmWork();
        }
    }

    /**
     * Returns the index of the first item's package among the first nine SAEventType.NAME entries,
     * or -1 if none matches. When isAmPreloaded() holds, the index is 7 or 8 and an IMDN id is
     * present, the accessory DB may replace it.
     */
    private int getDetailType(List<AlertNotificationItemList> itemlist) {
        AlertNotificationItemList alertNotificationItemList = itemlist.get(0);
        String pkgName = alertNotificationItemList.getPackage();
        int type = -1;

        for(int i = 0; i < 9; i++) {
            if ((SAEventType.NAME[i]).equals(pkgName)) {
                type = i;
                break;
            }
        }

        if(SAPackageInfo.isAmPreloaded()
                && isRcsType(type) && !TextUtils.isEmpty(alertNotificationItemList.getImdnMessageId())) {
            type = SAAccessoryDbHelper.getTypeWithImdnId(mContext, type, alertNotificationItemList.getImdnMessageId());
            Log.i(TAG, "getTypeWithImdnId type : " + type);
        }
        return type;
    }

    /**
     * Rebuilds an exhausted alert notification from its stored JSON and broadcasts UPDATE_NOTI_ACK
     * with the detail type and the DB ids of all its items; null JSON or an empty list sends
     * nothing.
     */
    private void handleUpdateNotiAck(String jsonString) throws JSONException {
        if (jsonString == null) return;

        AlertNotificationItemMessage total = new AlertNotificationItemMessage();
        total.fromJSON(jsonString);
        List<AlertNotificationItemList> itemlist = total.getMsgAlertList();

        if (!itemlist.isEmpty()) {
                int type = getDetailType(itemlist);

                int itemlistSize = itemlist.size();
                long[] itemID = new long[itemlistSize];
                for (int i = 0; i < itemlist.size(); i++) {
                    AlertNotificationItemList item = itemlist.get(i);
                    itemID[i] = item.getItem_DB_ID();
                }
                if (itemlistSize > 0) {
                    Intent intent = new Intent("com.samsung.accessory.intent.action.UPDATE_NOTI_ACK");
                    intent.putExtra("EXTRA_MESSAGE_TYPE", type);
                    intent.putExtra("NOTIFICATION_ITEM_ID", itemID);
                    BroadcastHelper.sendBroadcast(mContext, intent);
                }

        }
    }

    /**
     * Sends each model that was queued at entry, oldest first. The loop bound is fixed at entry,
     * so a model re-queued after a failed send is not tried again in the same pass. The loop stops
     * early, leaving the rest queued, if the agent goes away. A model whose JSON cannot be built
     * is dropped, because it was already removed from the list.
     */
    private void doProcessingSendingWork(){
        int loopCount;

        if(SASapStatusManager.getCurrentState() != 1){
            return;
        }

        int listSize = mPendingSendingWork.size();
        for(loopCount = 0; loopCount < listSize; loopCount++) {
            if((mSAPConnService == null) || !mIsBound){
                break;
            }
            mProcessingSendingWork = mPendingSendingWork.remove(0);
            if(mProcessingSendingWork == null) {
                Log.d(TAG, "doProcessingSendingWork mProcessingSendingWork is null");
                continue;
            }
            try {
                if(mProcessingSendingWork instanceof AlertNotificationItemMessage){
                    AlertNotificationItemMessage aNItemMsg =
                            (AlertNotificationItemMessage)mProcessingSendingWork;
                    String action = mProcessingSendingWork.getAction();
                    Log.d(TAG, "doProcessingSendingWork JSON : " + action
                            + " msgId : " + aNItemMsg.getMsgId()
                            + " msgcount : " + aNItemMsg.getMsgCount()
                            + " syncReason : " + aNItemMsg.getSyncReason()
                            + " notiStatus : " + aNItemMsg.getNotificationStatus()
                            + " aquainted : " + aNItemMsg.getAcquainted());

                } else if(mProcessingSendingWork instanceof RespondMessageStatusModel) {
                    String action = mProcessingSendingWork.getAction();
                    RespondMessageStatusModel respondMsgStatus =
                            (RespondMessageStatusModel)mProcessingSendingWork;
                    Log.d(TAG, "doProcessingSendingWork JSON : " + action
                            + " id : " + respondMsgStatus.getId()
                            + " sendId : " + respondMsgStatus.getSendId()
                            + " status : " + respondMsgStatus.getStatus()
                            + " itemId : " + respondMsgStatus.getItemId()
                            + " msgType : " + respondMsgStatus.getMsgType());
                } else {
                    Log.v(TAG, "doProcessingSendingWork JSON : "
                            + mProcessingSendingWork.toJSON().toString());
                }
                // A false return re-appends the model at the tail, behind the models not yet
                // tried.
                if(!mSAPConnService.sendMessageToProvider(mProcessingSendingWork.toJSON().toString())) {
                    Log.d(TAG, "**sending fail** add pending work. pending size = "
                            + mPendingSendingWork.size());
                    //add again!
                    mPendingSendingWork.add(mProcessingSendingWork);
                } else {
                    // Status responses sent this way are marked synced only after a successful
                    // send, unlike the persisted path in sendData, which marks them before
                    // sending.
                    if(mProcessingSendingWork instanceof RespondMessageStatusModel){
                        SAMiniMsgUtils.updateSyncState(mContext, ((RespondMessageStatusModel)mProcessingSendingWork).getId(), true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mProcessingSendingWork = null;
    }

    /**
     * Same fixed-bound FIFO drain as the outgoing work. processsingIncommingWork returns true on
     * every path, so each string is handled once.
     */
    private void doProcessingIncomingwork() {
        int loopCount, listSize = mPendingIncomingWork.size();

        for(loopCount = 0; loopCount < listSize; loopCount++) {
            mProcessingIncominggWork = mPendingIncomingWork.remove(0);
            if(!processsingIncommingWork(mProcessingIncominggWork)) {
                Log.d(TAG, "**incoming data handle fail** add pending work. pending size = "
                        + mPendingIncomingWork.size());
                //add again!
                mPendingIncomingWork.add(mProcessingIncominggWork);
            }
        }
        mProcessingIncominggWork = null;
    }

    /**
     * Dispatches on the text after the last "action": key, or on the whole string if the key is
     * absent; for a body ending in "action":"x"} the tail is "x"}. The first action constant found
     * in that tail wins, so the order of the tests decides between constants that contain one
     * another. Unknown actions are only logged.
     */
    private boolean processsingIncommingWork(String data) {
        String[] dataSplit = data.split("\"action\":");
        String action = dataSplit[dataSplit.length - 1];
        if (action.contains(SAModel.ACTION_SEND_MESSAGE)) {
            parseJsonDataAndSend(data);
        } else if (action.contains(SAModel.ACTION_SHOW_ON_DEVICE_REQUEST)) {
            Log.d(TAG, "Gear Request - Show on Device");
            // Show-on-device needs API 19 or later; on older releases the request is dropped.
            if(Build.VERSION.SDK_INT >= KITKAT) {
                showOnDevice(data);
            }
        } else if (action.contains(SAModel.ACTION_NOTIFICATION_UPDATE_PARAM)) {
            Log.i(TAG, "Gear Request - NOTIFICATION_CHECKED_IND");
            NotificationUpdateMessage total = new NotificationUpdateMessage();
            try{
                total.fromJSON(data);
            }catch (JSONException e){
                e.printStackTrace();
            }
            // The single update parameter is wrapped in a list so handleUpdateNoti can be reused.
            NotificationUpdateParam Notification =
                    (NotificationUpdateParam) total.getMsgNotiUpdateParam();
            List<NotificationUpdateParam> notificationlist = new ArrayList<> ();
            notificationlist.add(Notification);
            handleUpdateNoti(notificationlist);
        } else if (action.contains(SAModel.ACTION_SEND_RETRY_MESSAGE)) {
            Log.d(TAG, "Gear Request - send retry message");
            parseJsonDataAndRetrySend(data);
        } else if (action.contains(SAModel.ACTION_NOTIFICATION_UPDATE_LIST_REQUEST)) {
            Log.d(TAG, "Gear Request - NotificationUpdatedListMessageRequest");
            parseResyncDBFromGear(data);
        } else if (action.contains(SAModel.ACTION_ATTACH_EVENT_REQUEST)) {
            Log.d(TAG, "Gear Request - get attach event from Gear");
            parseAttachedEventRequest(data);
        } else if (action.contains(SAModel.ACTION_NOTIFICATION_ACK_STATUS)) {
            Log.d(TAG, "Gear Request - got notification ack status from Gear");
            // The ack is queued before matching, so handleAcknowledge also gets another chance at
            // earlier acks that are still unmatched.
            synchronized (mRetryAcknowledge) {
                mRetryAcknowledge.add(data);
            }
            handleAcknowledge();
        } else if (action.contains(SAModel.ACTION_FILE_TRANSFER_REQUEST)) {
            Log.d(TAG, "Gear Request - File Transfer Request");
            processFileTransfer(data);
        } else if (action.contains(SAModel.ACTION_NOTIFY_NOTI_CLEAR_UPDATE)) {
            Log.d(TAG, "Gear Request - Notification clear request received");
            notificationClearRequest(data);
        }else if (action.contains(SAModel.ACTION_REQUEST_GROUPCHAT_RECIPIENTS)) {
            Log.d(TAG, "Gear Request - Request Groupchat recipient list");
            getAddressFromThreadId(data);
        }else if (action.contains(SAModel.ACTION_STORE_GEAR_ITEM_MESSAGE)) {
            Log.d(TAG, "Gear Request - Store Gear Message");
            storeGearItemMessage(data);
        }else if (action.contains(SAModel.ACTION_FILE_TRANSFER_NOTI)) {
            Log.d(TAG, "Gear Request - Notification File Transfer");
            getNotificationFileTransfer(data);
        }else if (action.contains(SAModel.ACTION_ENABLE_CHANNEL_MSSI)) {
            Log.d(TAG, "Gear request - change MSSI channel");
            parseMssiChannelInformation(data);
        }else {
            Log.e(TAG, "***********************");
            Log.e(TAG, "received invalid action");
            Log.e(TAG, "***********************");
        }
        return true;
    }

    /**
     * Maps the clear type to a notification id. Only REAL_NAME entries 1, 3 and 5 map, each to the
     * NOTIFICATION_ID of the same index, and any other type cancels nothing. The id is canceled in
     * the current message package and, for one sales code, in a second package too.
     */
    private void notificationClearRequest(String jsonString) {
        NotiClearUpdate notiClearUpdate = new NotiClearUpdate();
        try {
            notiClearUpdate.fromJSON(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int notificationId = NOTIFICATION_ID_INVALID;
        String notiClearType = notiClearUpdate.getNotiClearType();
        if(SAEventType.REAL_NAME[1].equals(notiClearType)) {
            notificationId = SAEventType.NOTIFICATION_ID[1];
        } else if(SAEventType.REAL_NAME[3].equals(notiClearType)) {
            notificationId = SAEventType.NOTIFICATION_ID[3];
        } else if(SAEventType.REAL_NAME[5].equals(notiClearType)) {
            notificationId = SAEventType.NOTIFICATION_ID[5];
        }
        if(notificationId != NOTIFICATION_ID_INVALID) {
            SAMiniMsgUtils.cancelNotification(mContext, SAPackageInfo.getMessagePackageName(), notificationId);
            if ("VZW".equals(SAMiniMsgUtils.getSalesCodeProperty())) {
                SAMiniMsgUtils.cancelNotification(mContext, SAPackageInfo.VZW_MESSAGE_PLUS_PACKAGE, notificationId);
            }
        }
        Log.d(TAG, "notificationClearRequest, notificationId = " + notificationId);
    }

    /**
     * Runs the attach handling only when the request carries status 1 and the API level is at
     * least 19.
     */
    private void parseAttachedEventRequest(String jsonString) {
        attachEventRequest total = new attachEventRequest();
        try{
            total.fromJSON(jsonString);
        }catch (JSONException e) {
            e.printStackTrace();
        }catch(SQLiteException sqlite){
            sqlite.printStackTrace();
        }

        if(total.getAttachStatus() == 1) {
            Log.d(TAG, "handle attach event");
            if(Build.VERSION.SDK_INT >= KITKAT) {
                handleAttachEvent();
            }
        }
    }

    /**
     * Passes the read-update list to handleUpdateRead only when the request reports a positive
     * count.
     */
    private void parseResyncDBFromGear(String jsonString) {
        NotificationUpdatedListMessageRequest total = new NotificationUpdatedListMessageRequest();
        try{
            total.fromJSON(jsonString);
        }catch (JSONException e){
            e.printStackTrace();
        }catch(SQLiteException sqlite){
            sqlite.printStackTrace();
        }

        if(total.getMsgCount()>0){
            List<NotificationUpdatedList> notificationlist = total.getMsgUpdatedList();
            handleUpdateRead(notificationlist);
        }
    }

    /**
     * Normalises a type index and item id before bucketing. When isPreloadAndroidMessageDefault()
     * holds, types 7 and 8 become 0. Otherwise, when isAmPreloaded() holds, the accessory DB may
     * supply a replacement type and id. Finally, with isAmPreloaded(), types 9 and 10 become 0.
     * Example: type 7 and a DB pair (9, 55) give (9, 55), then (0, 55).
     */
    private Pair<Integer, Integer> getMsgTypeAndId(int type, int itemId) {
        int msgType = type;
        int msgId = itemId;

        if(SAMessageDefaultChecker.getInstance(mContext).isPreloadAndroidMessageDefault()
                && isRcsType(msgType)){
                msgType = 0;
        } else if(SAPackageInfo.isAmPreloaded() && isRcsType(msgType)) {
            Pair<Integer, Integer> pair =
                    SAAccessoryDbHelper.getMsgTypeAndId(mContext, msgId);
            if(pair != null && pair.first != null) {
                msgType = pair.first;
            }
            if(pair != null && pair.second != null) {
                msgId = pair.second;
            }
        }

        if(SAPackageInfo.isAmPreloaded()) {
            msgType = isAmRcsType(msgType)?0:msgType;
        }

        return Pair.create(msgType, msgId);
    }

    /**
     * Turns read updates from the peer into mark-as-read requests. Items are sorted by the index
     * of their package in SAEventType.NAME, passed through getMsgTypeAndId, and bucketed into nine
     * lists. Each list goes to the messaging client or to a broadcast, depending on
     * isPreloadAndroidMessageDefault(). Skipped when isSecDevice() is false at API 19 or later.
     */
    public void handleUpdateRead(List<NotificationUpdatedList> updateItemlist){
        Log.i(TAG, "handleUpdateRead");

        if(!SAAccessoryConfig.isSecDevice()
                && Build.VERSION.SDK_INT >= KITKAT){
            Log.e(TAG, "this is not sec device. ignore read update");
            return;
        }

        if (updateItemlist.size() > 0) {

            ArrayList<ArrayList<Integer>> itemAll = new ArrayList<> ();
            for(int i = 0; i < 9; i++) {
                itemAll.add(new ArrayList<Integer>());
            }

            for(int i = 0; i < updateItemlist.size(); i++) {
                String pkgName = updateItemlist.get(i).getPkgName();
                int j = 0;
                for(; j < 9; j++) {
                    if ((SAEventType.NAME[j]).equalsIgnoreCase(pkgName)) {
                        long[] itemID;
                        itemID = updateItemlist.get(i).getItemID();
                        for(int k = 0; k < itemID.length; k++) {
                            // For types 0 and 1, an id above 1073741823 is also added, minus
                            // 1073741823, to list 8 or list 7. Type 0 with id 1073741900 adds 77
                            // to list 8, and getMsgTypeAndId below still adds 1073741900 under
                            // type 0.
                            if (j == 0) {
                                int MMS_ID = (int) itemID[k];
                                if (MMS_ID > 1073741823) {
                                    itemAll.get(8).add(MMS_ID - 1073741823);
                                }
                            }
                            if (j == 1) {
                                int CHAT_ID = (int) itemID[k];
                                if (CHAT_ID > 1073741823) {
                                    itemAll.get(7).add(CHAT_ID - 1073741823);
                                }
                            }

                            Pair<Integer, Integer> pair = getMsgTypeAndId(j, (int) itemID[k]);

                            if(pair != null && pair.first != null && pair.second != null) {
                                itemAll.get(pair.first).add(pair.second);
                            }
                        }
                    }
                }
            }

            // Every one of the nine lists is passed on, including empty ones; the broadcast path
            // skips empty lists, while the client path still calls markMessagesAsRead with an
            // empty list.
            for(int i = 0; i < 9; i++) {
                ArrayList<Integer> itemlist = itemAll.get(i);
                if(SAMessageDefaultChecker.getInstance(mContext).isPreloadAndroidMessageDefault()) {
                    sendRequestMarkAsReadAm(itemlist, SAEventType.TYPE[i]);
                } else {
                    sendRequestMarkAsReadSm(itemlist, SAEventType.TYPE[i].toString());
                }
            }
        }
    }

    /**
     * Copies the ids into an int array and broadcasts UPDATE_NOTIFICATION_ITEM_GEAR with the
     * message package, the ids and the type's URI string; nothing is sent for an empty list.
     */
    private void sendRequestMarkAsReadSm(ArrayList<Integer> itemlist, String uri) {
        int itemlistSize = itemlist.size();
        int[] itemID = new int[itemlistSize];
        for (int k = 0; k < itemlist.size(); k++) {
            itemID[k] = itemlist.get(k);
        }
        if (itemlistSize > 0) {
            Intent intent = new Intent("com.samsung.accessory.intent.action.UPDATE_NOTIFICATION_ITEM_GEAR");
            intent.putExtra("NOTIFICATION_PACKAGE_NAME", SAPackageInfo.getMessagePackageName());
            intent.putExtra("NOTIFICATION_ITEM_ID", itemID);
            intent.putExtra("NOTIFICATION_ITEM_URI", uri);
            BroadcastHelper.sendBroadcast(SAProvidersApp.getContext(), intent);
        }
    }

    /**
     * Needs the external messaging API permission. It builds one URI per id by appending it to the
     * type URI (the type URI followed by /12 for id 12) and asks MessagingServiceClient to mark
     * them read. Client errors are only logged.
     */
    private void sendRequestMarkAsReadAm(ArrayList<Integer> itemlist, Uri uri) {
        if(!SAMessagePermissionCheck.hasExternalMessagingApiPermissionCheck()){
            return;
        }
        List<Uri> uriList = new ArrayList<>();
        for (Integer id : itemlist) {
            Uri msgUri = Uri.withAppendedPath(uri, String.valueOf(id));
            uriList.add(msgUri);
        }

        MessagingServiceClient messagingServiceClient =
                MessagingServiceClient.get(SAProvidersApp.getApplication());
        try {
            ImmutableList<Uri> list = ImmutableList.copyOf(uriList);
            messagingServiceClient.markMessagesAsRead(list);
            Log.i(TAG, "read UriList size : " + list.size());
        } catch (Exception e) {
            Log.e(TAG, "am sendReadRequest e : "+e.getMessage());
        }
    }

    /**
     * Same bucketing as handleUpdateRead but for notification-checked updates. It has no high-id
     * offset handling and is skipped whenever isSecDevice() is false, whatever the API level.
     */
    public void handleUpdateNoti(List<NotificationUpdateParam> updateItemlist) {
        Log.i(TAG, "handleUpdateNoti");

        if(!SAAccessoryConfig.isSecDevice()){
            Log.e(TAG, "this is not sec device. ignore read update");
            return;
        }

        if (updateItemlist.size() > 0) {

            ArrayList<ArrayList<Integer>> itemAll = new ArrayList<> ();
            for(int i = 0; i < 9; i++) {
                itemAll.add(new ArrayList<Integer>());
            }


            for(int i=0; i < updateItemlist.size(); i++) {
                String pkgName = updateItemlist.get(i).getPkgName();
                int j = 0;
                for(; j < 9; j++) {
                    if ((SAEventType.NAME[j]).equalsIgnoreCase(pkgName)) {
                        long[] itemID;
                        itemID = updateItemlist.get(i).getItemID();
                        for(int k = 0; k < itemID.length; k++) {
                            Pair<Integer, Integer> pair = getMsgTypeAndId(j, (int)itemID[k]);
                            if(pair != null && pair.first != null && pair.second != null) {
                                itemAll.get(pair.first).add(pair.second);
                            }
                        }
                    }
                }
            }

            for(int i = 0; i < 9; i++) {
                ArrayList<Integer> itemlist = itemAll.get(i);
                if(SAMessageDefaultChecker.getInstance(mContext).isPreloadAndroidMessageDefault()) {
                    sendRequestMarkAsReadAm(itemlist, SAEventType.TYPE[i]);
                } else {
                    sendRequestMarkAsReadSm(itemlist, SAEventType.TYPE[i].toString());
                }
            }
        }
    }

    /**
     * Every incoming string is queued, and a full flush then runs, which also sends pending
     * outgoing models. The full payload is logged for every action except send-message.
     */
    @Override
    public void onDataAvailableonChannel(String data, String channel,
            SASapServiceSocket sapServiceSocket) {
        String[] dataSplit = data.split("\"action\":");
        if (dataSplit[dataSplit.length - 1].contains(SAModel.ACTION_SEND_MESSAGE)) {
             Log.d(TAG, "onDataAvailableonChannel Action : SEND_MESSAGE");
        } else {
            Log.v(TAG, "onDataAvailableonChannel onData(" + data + ") ("+data.length()+")");
        }
        mPendingIncomingWork.add(data);
        doProcessPendingWork();
    }

    /**
     * Resends an existing stored SMS row by setting its status column to 6 and broadcasting the
     * send action to SASmsReceiver; ids of 0 or less are ignored.
     */
    private void RetrySendSms(int id) {
        Log.d(TAG, "RetrySendSms, id = " + id);
        if(id <= 0) {
            return;
        }
        mSmsProvider = new SASmsProvider(mContext);
        ContentValues values = new ContentValues(1);
        values.put("status", 6);
        mSmsProvider.update(values, "_id" + "=" + id, null);
        BroadcastHelper.sendBroadcast(mContext, new Intent(SASmsReceiverService.ACTION_SEND_MESSAGE, null,
                mContext, SASmsReceiver.class));
    }

    /**
     * Runs the retry on a new thread named retry_send_sms, so the provider update is off the
     * caller's thread.
     */
    private void parseJsonDataAndRetrySend(String jsonData) {
        Log.d(TAG, "parseJsonDataAndRetrySend");
        final SendRetryMessageRequestModel payload =
                new SendRetryMessageRequestModel(jsonData);

        Thread sendSmsThread = new Thread( new Runnable() {
            @Override
            public void run() {
                RetrySendSms(payload.getId());
            }
        }, "retry_send_sms");
        sendSmsThread.start();
    }

    /**
     * A request counts as a group reply when it names a positive thread id and a non-null session
     * id.
     */
    private boolean isGroupReply(final SendMessageRequestModel payload) {
        Log.d(TAG, "isGroupReply() - threadId = " + payload.getThreadId()
                + ", sessionId = " + payload.getSessionId());
        return (payload.getThreadId() > 0 && payload.getSessionId() != null);
    }

    private static SendMessageRequestModel mPayload;
    /**
     * UID requests waiting for a reply from the free message service, keyed by the
     * System.nanoTime() request id sent with the request; mEnhancedMessageBearerHandler removes
     * entries as replies come in.
     */
    private final HashMap<Long, Pair<SendMessageRequestModel, Long>> mFreeMsgRequests = new HashMap<>();

    /**
     * Handles a send request from the peer. It is dropped when the recipient is empty, when
     * isScsConnected() holds and the send id is already stored, or without SMS read permission.
     * Once a thread id is resolved, it goes as chat when a session exists, a network is up and
     * isCheckEMGroupChat accepts the session. Other sessions with a network trigger a UID request,
     * decided in the reply handler; everything else is sent as SMS.
     */
    private void parseJsonDataAndSend(String jsonData) {
        Log.i(TAG, "parseJsonDataAndSend");
        final SendMessageRequestModel payload = new SendMessageRequestModel(jsonData);

        if(TextUtils.isEmpty(payload.getRecipient())) {
            return;
        }

        boolean isDuplicity = false;

        if(SAAccessoryConfig.isScsConnected()) {
            isDuplicity = checkDuplicateSendId(payload.getSendId());
        }

        if (!SAMessagePermissionCheck.hasSMSReadPermissionCheck()) {
            Log.i(TAG, "parseJsonDataAndSend hasSMSReadPermission false");
            return;
        }

        if (isDuplicity) {
            return;
        }

        long threadId = -1;
        // With free messaging enabled and isSecDevice(), a group reply resolves an im thread from
        // its session, while a normal send must have exactly one recipient: "a;b" splits into two
        // and the request is dropped.
        if (SAAccessoryConfig.isSecDevice() && SAAccessoryConfig.getEnableFreeMessage(mContext)) {
            if (isGroupReply(payload)) {
                threadId = SAMiniMsgUtils.getOrCreateThreadId(mContext, payload.getRecipient(),
                    payload.getSessionId(), null, false, false, "im");
            } else {
                String[] recipientAddIds = TextUtils.split(payload.getRecipient(), ";");
                if(recipientAddIds != null && recipientAddIds.length > 1) {
                    Log.d(TAG, "multiple recipients found even though it is not a group reply, so return");
                    return;
                }
                threadId = SAMiniMsgUtils.getOrCreateThreadId(mContext, payload.getRecipient(),
                        null, null, true, false, "normal");
            }
        } else {
            // Otherwise only an existing thread is looked up, with createthread=false; no match
            // leaves -1.
            String[] recipientAddIds = TextUtils.split(payload.getRecipient(), ";");
            threadId = SASapServiceManager.getOrCreateThreadId(mContext, recipientAddIds);
        }

        String sessionId = null;
        boolean isMobileDataEnabled = false;
        boolean isWifiConnected = false;
        if(SAAccessoryConfig.getEnableFreeMessage(mContext)) {
            // A positive thread id replaces the payload's session with the one stored for that
            // thread. Without a thread, a group reply keeps its own session only when it equals
            // the one stored for its thread id; otherwise sessionId stays null and the message
            // goes as SMS.
            if(threadId > 0) {
                sessionId = SAMiniMsgUtils.getSessionIdByThreadId(mContext, threadId);
                payload.setSessionId(sessionId);
                payload.setThreadId(threadId);
            } else if (isGroupReply(payload)) {
                if(payload.getSessionId().equals(
                        SAMiniMsgUtils.getSessionIdByThreadId(mContext, payload.getThreadId()))) {
                    Log.d(TAG, "valid sessionId");
                    sessionId = payload.getSessionId();
                }
            }

            final ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            isMobileDataEnabled = ConnectivityManagerFactory.get().isMobileDataEnabled(mContext);
            // A null Wi-Fi NetworkInfo counts as not connected.
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null) isWifiConnected = wifiInfo.isConnected();
        }
        // Kept as the fallback for a UID reply whose request id is not found.
        mPayload = payload;
        mThreadId = threadId;
        Log.d(TAG, "getEnableFreeMessage() = " +
                SAAccessoryConfig.getEnableFreeMessage(mContext)
                + ", sessionId = " + sessionId
                + ", isMobileDataEnabled = " + isMobileDataEnabled
                + ", isWifiConnected = " + isWifiConnected
                + ", threadId = " + threadId
        );

        if( !TextUtils.isEmpty(sessionId) && ( isMobileDataEnabled || isWifiConnected)) {
            if(SATelephonyDbUtils.isCheckEMGroupChat(mContext, sessionId)) {
                sendChatOrSms(payload, threadId, true);
            } else {
                ArrayList<String> number = new ArrayList<> ();
                number.add(payload.getRecipient());

                // The nanoTime id lets the reply handler pair each reply with its own payload when
                // several requests overlap.
                long requestId = System.nanoTime();
                synchronized (mFreeMsgRequests) {
                    mFreeMsgRequests.put(requestId, Pair.create(payload, threadId));
                }
                Intent freeMsgIntent = new Intent(
                        "com.samsung.android.coreapps.chat.intent.ACTION_REQUEST_UID");
                freeMsgIntent.setComponent(new ComponentName(
                        "com.samsung.android.coreapps",
                        "com.samsung.android.coreapps.chat.transaction.FreeMessageService"));
                freeMsgIntent.putExtra("extra_phone_number", number);
                // The Messenger lets the service reply into mEnhancedMessageBearerHandler.
                freeMsgIntent.putExtra("extra_client_callback", mClientMessenger);
                freeMsgIntent.putExtra("service_id", 1);
                freeMsgIntent.putExtra("extra_req_id", requestId);

                ServiceHelper.startService(mContext, freeMsgIntent);
            }
        } else {
            sendChatOrSms(payload, threadId, false);
        }
    }

    /**
     * Each send runs on a new thread, and the send ack to the peer goes out before the message
     * itself. Chat uses the payload's thread and session. SMS uses the resolved thread id tId and,
     * on multi-SIM devices, the payload's SIM id.
     */
    public void sendChatOrSms(final SendMessageRequestModel payload, final long tId, final boolean isFreeMsg) {
        if(isFreeMsg){
            Log.d(TAG, "Send chat");
            Thread sendSmsThread = new Thread( new Runnable() {
                @Override
                public void run() {
                    sendAck(payload.getSendId());
                    sendChat(payload.getRecipient(), payload.getMessage(), payload.getSendId(),
                            payload.getMsgId(), payload.getThreadId(), payload.getSessionId());
                }
            }, "send_chat");
            sendSmsThread.start();
        } else {
            Log.i(TAG, "Send SMS");
            Thread sendSmsThread = new Thread( new Runnable() {
                @Override
                public void run() {
                    sendAck(payload.getSendId());
                    if(SAAccessoryConfig.isMultiSimDevice()) {
                        sendSms(payload.getRecipient(), payload.getMessage(), payload.getSendId(),
                                payload.getMsgId(), payload.getSimId(), tId);
                    } else {
                        sendSms(payload.getRecipient(), payload.getMessage(), payload.getSendId(),
                                payload.getMsgId(), tId);
                    }
                }
            }, "send_sms");
            sendSmsThread.start();
        }
    }

    /**
     * Splits the recipient string on ';' and sends through a new SASmsMessageSender; the third
     * argument receives the payload's send id at the call sites. Exceptions are logged and nothing
     * is retried here.
     */
    public void sendSms(String recipient, String message, long tiemStamp, int msgId, long threadId) {
        String[] recipientAddIds = TextUtils.split(recipient, ";");
        SASmsMessageSender smsMessageSender =
                new SASmsMessageSender(mContext, recipientAddIds, message, threadId, tiemStamp,
                        msgId);
        try {
            smsMessageSender.sendMessage(threadId);
        } catch (Exception e) {
            Log.e(TAG, "Failed to send SMS message, threadId=" + threadId, e);
        }
    }

    /**
     * Multi-SIM variant: the same steps, with the SIM id also passed to the sender.
     */
    public void sendSms(String recipient, String message, long tiemStamp, int msgId, int simId, long threadId) {
        String[] recipientAddIds = TextUtils.split(recipient, ";");
        SASmsMessageSender smsMessageSender =
                new SASmsMessageSender(mContext, recipientAddIds, message, threadId, tiemStamp,
                        msgId, simId);
        try {
            smsMessageSender.sendMessage(threadId);
        } catch (Exception e) {
            Log.e(TAG, "Failed to send SMS message, threadId=" + threadId, e);
        }
    }

    /**
     * Uses the shared SAFreeMessageSender instance, initialised again with this message before
     * each send.
     */
    private void sendChat(final String recipient, String message, long tiemStamp, int msgid,
                          long threadId, String sessionId) {
        SAFreeMessageSender freeMessageSender = SAFreeMessageSender.getInstance();
        freeMessageSender.init(mContext, recipient, message, tiemStamp, msgid, threadId, sessionId);
        freeMessageSender.sendMessage();
    }

    /**
     * Drops null and duplicate recipients through a HashSet before the lookup, so the original
     * recipient order is not kept.
     */
    public static long getOrCreateThreadId(Context context, String[] recipientAddIds) {
        HashSet<String> recipients = new HashSet<String>();

        for (String recipient : recipientAddIds) {
            if (recipient != null) {
                recipients.add(recipient);
            }
        }
        return getThread(context, recipients);
    }

    /**
     * Receives UID replies; a Handler built with the no-argument constructor runs on the looper of
     * the thread that created the manager. Success needs RESULT_CODE_SUCCESS and a non-empty
     * recipient list. The pending request is found by extra_req_id (-1 when missing) and sent as
     * chat on success or as SMS otherwise; when no entry is found, mPayload and mThreadId are
     * used.
     */
    public Handler mEnhancedMessageBearerHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "handleMessage");
            Bundle bundle = msg.getData();
            boolean bSuccess = false;
            int code = msg.arg1;
            // Only TOKEN_REQ_DUID replies are handled; other message codes are ignored.
            if ( msg.what == TOKEN_REQ_DUID ) {
                Log.d(TAG, "EnhancedMessageIntents.TOKEN_REQ_DUID" + " code="
                        + code + " transactionId="
                        + bundle.getLong("extra_req_id", -1));
                if (code == RESULT_CODE_SUCCESS) {
                    ArrayList<String> recipient = bundle
                            .getStringArrayList(EXTRA_RECIPIENTS);
                    if (recipient != null) {
                        if (!recipient.isEmpty()) {
                            bSuccess = true;
                            Log.d(TAG, "uid get success");
                        } else {
                            Log.d(TAG, "isEmpty");
                        }
                    }
                } else {
                    if (code == RESULT_CODE_NO_DATA) {
                        Log.d(TAG, "no data");
                    } else {
                        ArrayList<String> recipient = bundle
                                .getStringArrayList(EXTRA_RECIPIENTS);
                        if (recipient != null) {
                            Log.d(TAG,
                                    "uid get fail. the subscribers are "
                                            + recipient.toString());
                        } else {
                            Log.d(TAG, "uid get fail. no subscriber");
                        }
                    }
                }

                Pair<SendMessageRequestModel, Long> pending;
                synchronized (mFreeMsgRequests) {
                    // Removing the entry means a second reply with the same id falls back to
                    // mPayload.
                    pending = mFreeMsgRequests.remove(bundle.getLong("extra_req_id", -1));
                }
                if (pending != null) {
                    sendChatOrSms(pending.first, pending.second, bSuccess);
                } else {
                    sendChatOrSms(mPayload, mThreadId, bSuccess);
                }
            }
        }
    };

    private Messenger mClientMessenger = new Messenger(mEnhancedMessageBearerHandler);

    /**
     * Queries the thread-id provider with createthread=false and each recipient as a repeated
     * recipient parameter, reducing email addresses to their address part. Returns the first row's
     * id, or -1 when there is no cursor, no row, or a SecurityException.
     */
    public static long getThread(Context context, HashSet<String> recipients) {
        Uri.Builder uriBuilder = THREAD_ID_CONTENT_URI.buildUpon();
        uriBuilder.appendQueryParameter("createthread", "false");

        for (String recipient : recipients) {
            if (SAMiniMsgUtils.isEmailAddress(recipient)) {
                recipient = SAMiniMsgUtils.extractAddrSpec(recipient);
            }

            uriBuilder.appendQueryParameter("recipient", recipient);
        }

        Uri uri = uriBuilder.build();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, ID_PROJECTION, null,
                    null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                } else {
                    Log.d(TAG, "getOrCreateThreadId returned no rows!");
                }
            }
        } catch (SecurityException e) {
            Log.d(TAG, "SAMsgDdHelper getThread fail. permission issue");
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return -1;
    }

    @Override
    public void onError(int channelId, String errorString, int error, SASapServiceSocket sapServiceSocket) {
        Log.d(TAG, "onError");
    }

    /**
     * Only channel id 521 releases the agent; other losses are logged and the agent is kept.
     */
    @Override
    public void onServiceConnectionLost(int channelId, SASapServiceSocket sapServiceSocket) {
        Log.d(TAG, "onServiceConnectionLost errorCode = " + channelId);
        /* Device has been detached. */
        if(521 == channelId) {
            Log.d(TAG, "device detached kill service");
            doReleaseSapConnService();
        }
    }

    /**
     * When the agent is connected, it flushes persisted retry rows first and then the in-memory
     * queues; otherwise it requests a new agent. When isScsConnected() holds, it also resends
     * unsynced responses and starts SATelephonyChangedService with ACTION_ATTACHED;
     * handleAttachEvent does the same when it does not hold.
     */
    @Override
    public void onConnected() {
        Log.d(TAG, "onConnected");
        if( mSAPConnService != null &&
                (mSAPConnService == null || mSAPConnService.isAlreadyConnected())){
            doProcessingPendingScsWork();

            doProcessPendingWork();
            if(SAAccessoryConfig.isScsConnected()) {
                SAMiniMsgUtils.getUnsyncResponseAndSend(SAProvidersApp.getContext());
                Intent intent = new Intent(SAMessageProviderImpl.ACTION_ATTACHED);
                intent.setClass(SAProvidersApp.getContext(), SATelephonyChangedService.class);
                SATelephonyChangedServiceHandler.beginStartingService(SAProvidersApp.getContext(), intent);
            }
        } else {
            Log.d(TAG, "get connect event but no binding service, try new binding..");
            doBindServiceToAccessoryService();
        }
    }

    /**
     * Stops the free message sender's looper if a sender already exists; getInstanceIfExist keeps
     * this from creating one.
     */
    @Override
    public void onDisconnected() {
        Log.d(TAG, "onDisconnected");
        SAFreeMessageSender freeMessageSender = SAFreeMessageSender.getInstanceIfExist();
        if(freeMessageSender != null){
            freeMessageSender.quitThreadHanderLooper();
        }
    }

    @Override
    public void onConnectionFailed() {
        Log.d(TAG, "onConnectionFailed");
    }

    /**
     * Turns the screen on at full brightness for up to 5000 ms before an activity is shown; the
     * timed acquire releases the lock by itself.
     */
    private void acquireWakeLock() {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "message provider show on device LCD on");
        wl.acquire(5000);
    }

    /**
     * Dismisses the keyguard through the window manager factory.
     */
    private void dismissKeyguard() {
        Log.d(TAG, "dismissKeyguard");
        KeyguardManager km = (KeyguardManager) mContext.getSystemService(
                Context.KEYGUARD_SERVICE);
        WindowManagerFactory.get().dismissKeyguard(km);
    }

    /**
     * Opens the messaging app directly: a conversation through an sms: URI and the address for a
     * positive thread, otherwise the app's main screen. The intent is limited to
     * ANDROID_MESSAGE_PKG when isPreloadAndroidMessageDefault() holds. FLAG_ACTIVITY_NEW_TASK is
     * required because mContext is not an Activity, and failures are only logged.
     */
    private void showonDeviceDefault(long threadId) {
        dismissKeyguard();

        try {
            String address = null;
            Intent i = new Intent();

            if(SAMessageDefaultChecker.getInstance(mContext).isPreloadAndroidMessageDefault()) {
                i.setPackage(SAPackageInfo.ANDROID_MESSAGE_PKG);
            }
            if (threadId > 0) {
                address = SAMiniMsgUtils.getAddressByThreadId(mContext, threadId);
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.fromParts("sms", address, null));
                i.putExtra("address", address);
            } else {
                i.setAction(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_APP_MESSAGING);
            }
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            mContext.startActivity(i);

        } catch (Exception e) {
            Log.d(TAG, "showOnDevice exception : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Opens on the phone the message the peer named, waking the screen before the permission
     * check. Ids that need conversion are converted, and their type changes from sms to chat and
     * from mms to ft. The thread comes from the message URI, or from a number lookup when the id
     * is 0 or less and a number is given. ANDROID_MESSAGE_PKG as default goes to
     * showonDeviceDefault. With the cover closed and the missed-message activity installed, that
     * activity opens; otherwise the current message app opens and the keyguard is dismissed.
     */
    private void showOnDevice(String jsonString) {
        Log.d(TAG, "showOnDevice");
        acquireWakeLock();
        if (!SAMessagePermissionCheck.hasSMSReadPermissionCheck()) {
            Log.d(TAG, "showOnDevice fail");
            return;
        }

        long msgId = -1;
        String msgType = null, number = null;

        ShowOnDeviceRequest total = new ShowOnDeviceRequest();
        try{
            total.fromJSON(jsonString);
        }catch (JSONException e) {
            e.printStackTrace();
        }catch(SQLiteException sqlite){
            sqlite.printStackTrace();
        }

        msgId = total.getShowOnDeviceMessgeId();
        msgType = total.getShowOnDeviceMessageType();

        if(SATelephonyDbUtils.needToUpdateMsgId(msgId)) {
            msgId = SATelephonyDbUtils.convertMsgIdIfNeeded(msgId);
            if("sms".equalsIgnoreCase(msgType)){
                msgType = "chat";
            } else if("mms".equalsIgnoreCase(msgType)) {
                msgType = "ft";
            }
        }

        Uri msgUri = SATelephonyDbUtils.getMsgUri(msgId, msgType);

        long threadId = 0;

        if(msgUri == null) {
            Log.d(TAG, "showOnDevice(): msgUri is null, open list");
        } else {
            threadId = SATelephonyDbUtils.getThreadId(mContext, msgUri, msgType);
        }
        number = total.getShowOnDeviceNumber();

        // The number-based lookup replaces the URI-based thread id whenever the message id is not
        // positive.
        if (msgId <= 0 && !TextUtils.isEmpty(number)) {
            threadId = getOrCreateThreadId(mContext, new String[]{number});
        }

        String currentDefaultSmsApp =
                SAMessageDefaultChecker.getInstance(mContext).getDefaultSmsPackage();
        if(SAPackageInfo.ANDROID_MESSAGE_PKG.equals(currentDefaultSmsApp)) {
            showonDeviceDefault(threadId);
            return;
        }
        Intent mIntent = new Intent();
        if (SASyncStateManager.isSupportSViewCoverMode()
                && SASyncStateManager.isSCoverClosed()
                && SAPackageInfo.isInstalledActivity(mContext,
                SAPackageInfo.getMessagePackageName(), SAPackageInfo.ACTIVITY_MISSED_MESSAGE)) {
            String uri = msgUri != null ? msgUri.toString() : null;
            Log.d(TAG, "dismissKeyguardOnNextActivity not called");
            if(uri == null || uri.length() < 1){
                Log.d(TAG, "Invalid uri return");
                return;
            }

            // Trims the message URI back to its collection by cutting at the last '/', so
            // .../sms/42 becomes .../sms.
            uri = uri.substring(0, uri.lastIndexOf('/'));
            mIntent.setAction("com.android.mms.cover.MissedMsgActivity"); //MissedMsgActivity

            if (threadId > 0) {
                mIntent.putExtra("thread_id", threadId);
            }

            mIntent.putExtra("msg_id", msgId);
            mIntent.putExtra("NOTIFICATION_ITEM_URI", uri);
        } else {
            String pkgName = SAPackageInfo.getMessagePackageName();
            if(threadId > 0) {
                String address = SAMiniMsgUtils.getAddressByThreadId(mContext, threadId);
                mIntent.setAction(Intent.ACTION_VIEW);
                mIntent.setData(Uri.parse("sms:" + address));
                // The thread_id extra is left out when the default app is the second message
                // package also handled in notificationClearRequest.
                if (!SAPackageInfo.VZW_MESSAGE_PLUS_PACKAGE.equals(currentDefaultSmsApp)) {
                    mIntent.putExtra("thread_id", threadId);
                }
            } else {
                mIntent.setData(ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, 0));
                mIntent.setAction(Intent.ACTION_MAIN);
            }

            // The composer activity is targeted explicitly only when the current message package
            // is also the default SMS app and isSecDevice() holds.
            if(pkgName != null && pkgName.equals(currentDefaultSmsApp) && SAAccessoryConfig.isSecDevice()){
                mIntent.setClassName(pkgName, SAPackageInfo.ACTIVITY_CONVERSATION_COMPOSER);
            }
            dismissKeyguard();
        }

        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            mContext.startActivity(mIntent);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "showOnDevice ActivityNotFoundException");
            showonDeviceDefault(threadId);
        } catch (Exception e) {
            Log.d(TAG, "showOnDevice exception : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Runs the attach-time setup. Newest sent ids are recorded when the peer supports version 3,
     * and whether this app is the default SMS app is always reported. Multi-SIM info is sent on
     * enabled multi-SIM devices when version 2 is supported. When isScsConnected() is false,
     * unsynced responses are resent and SATelephonyChangedService is started. The address cache is
     * initialised last.
     */
    private void handleAttachEvent() {
        Log.d(TAG, "do handle attach event");
        boolean u1Support = SASapNotificationCheckManager.getInstance().isSupport(MESSAGING_PROTOCOL_VER, PONTE_PROTOCOL_VER);
        boolean u2Support = SASapNotificationCheckManager.getInstance().isSupport(MESSAGING_PROTOCOL_VER, WC1_PROTOCOL_VER);

        if(u2Support && Build.VERSION.SDK_INT >= KITKAT) {
            initSentMsgId();
        }

        sendDefaultSmsApplication();
        if(SAAccessoryConfig.isMultiSimDevice()
                && SAAccessoryConfig.getEnableSendMultiSimInfo()) {
            if(u1Support) {
                sendMultiSimInfo();
            }
        }

        if(!SAAccessoryConfig.isScsConnected()){
            SAMiniMsgUtils.getUnsyncResponseAndSend(SAProvidersApp.getContext());
            Intent intent = new Intent(SAMessageProviderImpl.ACTION_ATTACHED);
            intent.setClass(SAProvidersApp.getContext(), SATelephonyChangedService.class);
            SATelephonyChangedServiceHandler.beginStartingService(SAProvidersApp.getContext(), intent);
        }
        SAAddressCache.init(true);
    }

    /**
     * Snapshots the newest sent SMS, MMS, chat and file-transfer ids once, guarded by
     * PREF_INSTALL_ATTACH, and stamps the SMS date. With PREF_FIRST_ATTACH set, the four dates and
     * that flag are cleared first, and the final check restores the SMS date. Example:
     * first-attach flag set and install flag already true, so the dates are removed, the snapshot
     * is skipped and the SMS date is reset to now.
     */
    private void initSentMsgId() {
        if (!SAMessagePermissionCheck.hasSMSReadPermissionCheck()) {
            Log.d(TAG, "initSentMsgId hasSMSReadPermission false");
            return;
        }
        SharedPreferences pref  = mContext.getApplicationContext().getSharedPreferences(
                ACCESSORY_PREFERENCES, Context.MODE_PRIVATE);
        if(pref.getBoolean(PREF_FIRST_ATTACH, false)){
             SharedPreferences.Editor prefEditor = pref.edit();
            prefEditor.remove(PREF_SMS_DATE);
            prefEditor.remove(PREF_MMS_DATE);
            prefEditor.remove(PREF_CHAT_DATE);
            prefEditor.remove(PREF_FT_DATE);
            prefEditor.remove(PREF_FIRST_ATTACH);
            prefEditor.commit();
        }

        if (!pref.getBoolean(PREF_INSTALL_ATTACH, false)) {
            Cursor cursor = null;
            SharedPreferences.Editor prefEditor = pref.edit();

            try {
                // Sorting by _id descending with LIMIT 1 returns only the newest row; a
                // SecurityException leaves that key unset while the later queries still run.
                cursor = mContext.getContentResolver().query(
                                    Uri.parse("content://sms/sent"),
                                    new String[]{"_id"}, null, null, "_id DESC LIMIT 1");
                if (cursor != null && cursor.moveToFirst()) {
                        Log.d(TAG, "Sms id = " + cursor.getInt(0));
                        prefEditor.putLong(PREF_SMS_ID, cursor.getInt(0));
                        if(SAOsUtil.isAtLeastM()) {
                            // The delivery-report marker starts from the same newest SMS id, on
                            // Android M and later only.
                            prefEditor.putLong(PREF_SMS_DELIVERYREPORT_LASTID, cursor.getInt(0));
                        }
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }

            try {
                cursor = mContext.getContentResolver().query(
                                    Uri.parse("content://mms/sent"),
                                    new String[]{"_id"}, null, null, "_id DESC LIMIT 1");
                if (cursor != null && cursor.moveToFirst()) {
                        Log.d(TAG, "Mms id = " + cursor.getInt(0));
                        prefEditor.putLong(PREF_MMS_ID, cursor.getInt(0));
                }
            } catch (SecurityException e) {
                    e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }

            try {
                cursor = mContext.getContentResolver().query(
                                    Uri.parse("content://im/chat/"),
                                    new String[]{"_id"}, "type = 2",
                                    null, "_id DESC LIMIT 1");
                if (cursor != null && cursor.moveToFirst()) {
                        Log.d(TAG, "chat id = " + cursor.getInt(0));
                        prefEditor.putLong(PREF_CHAT_ID, cursor.getInt(0));
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }


            try {
                cursor = mContext.getContentResolver().query(
                                    Uri.parse("content://im/ft/"),
                                    new String[]{"_id"}, "type = 2",
                                    null, "_id DESC LIMIT 1");
                if (cursor != null && cursor.moveToFirst()) {
                        Log.d(TAG, "ft id = " + cursor.getInt(0));
                        prefEditor.putLong(PREF_FT_ID, cursor.getInt(0));
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }

            // The install flag is set even when some queries returned nothing, so the snapshot is
            // not taken again.
            prefEditor.putLong(PREF_SMS_DATE, System.currentTimeMillis());
            prefEditor.putBoolean(PREF_INSTALL_ATTACH, true);
            prefEditor.commit();
        }

        Log.d(TAG, "install time = " + pref.getLong(PREF_SMS_DATE, 0));
        if (pref.getLong(PREF_SMS_DATE, 0) == 0) {
            Log.d(TAG, "update install time");
            SharedPreferences.Editor prefEditor = pref.edit();
            prefEditor.putLong(PREF_SMS_DATE, System.currentTimeMillis());
            prefEditor.commit();
        }
    }

    /**
     * Reports true when this app is the default SMS app or the device cannot send SMS; sent only
     * when isSecDevice() holds, through sendData's in-memory queue.
     */
    private void sendDefaultSmsApplication() {

        boolean defaultSmsset = SAMessageDefaultChecker.getInstance(SAProvidersApp.getContext()).isDefaultSmsApp(true);

        boolean defaultSmsApplication = defaultSmsset || !SAMiniMsgUtils.isSmsCapable(mContext);
        boolean isSecDevice = SAAccessoryConfig.isSecDevice();

        Log.d(TAG, "isDefaultSmsApplication = " + defaultSmsApplication +
                        " isSecDevice = " + isSecDevice);

        if(isSecDevice) {
            getInstance().sendData(new defaultSmsApplicationResponse(defaultSmsApplication));
        }
    }

    /**
     * When isSecDevice() holds, it queues multi-SIM info, one of the persisted retry kinds;
     * insertToPendingQueue removes any older multi-SIM row first.
     */
    private void sendMultiSimInfo() {
        boolean isSecDevice = SAAccessoryConfig.isSecDevice();

        Log.d(TAG, "sendMultiSimInfo, isSecDevice = " + isSecDevice);

        if(isSecDevice) {
            getInstance().sendData(new SendMultiSimInfo());
        }
    }

    /**
     * Tells the peer its send request arrived; SmsSendAck is not a persisted kind, so it goes
     * through the in-memory queue.
     */
    private void sendAck(long sendId) {
        Log.d(TAG, "Retry: sendAck sendID" + sendId);
        getInstance().sendData(new SmsSendAck(sendId));
    }

    /**
     * True when SASmsProvider already holds a row with this send_id; the provider is created for
     * the call and released in the finally block.
     */
    private boolean checkDuplicateSendId(long send_id) {
        Cursor cursor = null;
        mSmsProvider = new SASmsProvider(mContext);
        try {
            cursor = mSmsProvider.query(SASmsProvider.PROJECTION, "send_id=" + send_id, null, null);
            if (cursor != null && (cursor.getCount() > 0)) {
                return true;
            }
        } finally {
            if(cursor != null) {
                cursor.close();
                cursor = null;
            }
            mSmsProvider = null;
        }
        return false;
    }

    /**
     * Persists one retry item as a row of data, send id, retry count and action. For multi-SIM
     * info, earlier rows and tracked items with that action are removed first, so at most one is
     * kept.
     */
    synchronized private void insertToPendingQueue(RetryDetails item) {
        Log.v(TAG, "insertToPendingQueue()");
        ContentValues values = new ContentValues();
        values.put("data", item.getJsonString());
        values.put("send_id", item.getSendId());
        values.put("retry_count", item.getRetryCount());
        values.put("action", item.getModelAction());

        if(SAModel.ACTION_SEND_MULTISIM_INFO.equals(item.getModelAction())) {
            deleteFromPendingRetryItemAndPendingQueueTable(item.getModelAction());
        }
        mContext.getContentResolver().insert(SAPendingQueueProvider.CONTENT_URI, values);
    }

    /**
     * Builds fresh RetryDetails from every row, reading columns by position (1 data, 2 send id, 3
     * retry count, 5 action), which must follow SAPendingQueueProvider.PROJECTION. Any exception
     * ends the read and returns the items gathered so far.
     */
    synchronized public ArrayList<RetryDetails> fillFromPendingQueueTable() {
        Log.v(TAG, "fillFromPendingQueueTable()");
        ArrayList<RetryDetails> items = new ArrayList<RetryDetails>();
        Cursor cursor = null;
        try{
            cursor = mContext.getContentResolver().query(SAPendingQueueProvider.CONTENT_URI,
                    SAPendingQueueProvider.PROJECTION, null, null, null);
            RetryDetails item = null;
            String data;
            long sendId;
            int retryCount;
            String action;
            if(cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        data = cursor.getString(1);
                        if(SAAccessoryConfig.isEngBuild()) {
                            Log.v(TAG, "fillFromPendingQueueTable data : " + data);
                        } else {
                            Log.v(TAG, "fillFromPendingQueueTable data");
                        }

                        sendId = cursor.getLong(2);
                        retryCount = cursor.getInt(3);
                        action = cursor.getString(5);

                        item = new RetryDetails(mContext, this, data, sendId, action, retryCount);
                        items.add(item);
                    } while (cursor.moveToNext() && (cursor.getPosition() < cursor.getCount()));
                }
            }
        }catch (Exception e){
            Log.d(TAG, "fillFromPendingQueueTable exception  : " + e.getMessage());
        } finally
        {
            if(cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return items;
    }

    /**
     * Deletes every row with this action, whatever its send id.
     */
    synchronized private void deleteFromPendingQueueTable(String action) {
        int affectCount = mContext.getContentResolver().delete(
                SAPendingQueueProvider.CONTENT_URI, "action" +
                        "='" + action + "'", null);
        Log.d(TAG, "delete Pending Queue action = " + action + ", affectCount = " + affectCount);
        if(affectCount <= 0) {
            Log.d(TAG, "do not have action (" + action + ") item in the PendingQueueTable, " +
                    "deleteFromPendingQueueTable failed");
        }
    }

    /**
     * Deletes the row matching both send id and action, the same key used to match acks and
     * alarms.
     */
    synchronized private void deleteFromPendingQueueTable(long sendId, String action) {
        Log.d(TAG, "delete SCS Pending Queue id = " + sendId + " action = " + action);
        int affectCount = mContext.getContentResolver().delete(
                SAPendingQueueProvider.CONTENT_URI, "send_id" +
                        "=" + sendId + " AND " +
                        "action" + "='" + action + "'", null);
        if(affectCount <= 0) {
            Log.d(TAG, "deleteFromPendingQueueTable failed");
        }
    }

    /**
     * Persists the remaining count, so a reload through fillFromPendingQueueTable resumes from it.
     */
    synchronized private void updateRetryCountForPendingQueue(long sendId, int counts, String action) {
        Log.d(TAG, "update SCS retry count id = " + sendId + " count = " + counts +
                " action = " + action);
        ContentValues newValues = new ContentValues();
        newValues.put("retry_count", counts);
        int affectCount = mContext.getContentResolver().update(
                SAPendingQueueProvider.CONTENT_URI, newValues, "send_id" +
                        "=" + sendId + " AND " + "action" +
                        "='" + action + "'", null);
        if (affectCount <= 0) {
            Log.d(TAG, "update fail");
        }
    }

    /**
     * Reads the message id, file path and file name from the request and hands them to sendFiles;
     * a parse failure still calls sendFiles with whatever fields were set.
     */
    public void processFileTransfer(String jsonString) {
        Log.v(TAG, "processFileTransfer");

        String filePath = null;
        String fileName = null;
        long msgId = -1;

        FileTransferRequest total = new FileTransferRequest();
        try{
            total.fromJSON(jsonString);
        }catch (JSONException e){
           e.printStackTrace();
        }catch(SQLiteException sqlite){
            sqlite.printStackTrace();
        }
        msgId = total.getMsgId();
        filePath = total.getFilePath();
        fileName = total.getFileName();

        Log.d(TAG, "msgid and Path is " + msgId+" "+filePath);
        Log.d(TAG, "file name = " + fileName);
        sendFiles(filePath, fileName, msgId);
    }

    /**
     * Starts SAFTService with the path, name and message id when the agent is connected; otherwise
     * it requests binding and returns false without queuing the request.
     */
    public boolean sendFiles(String filepath, String filename, long msgId) {
        Log.v(TAG, "sendFiles");

        if(mSAPConnService == null ||
                !(mSAPConnService == null || mSAPConnService.isAlreadyConnected())) {
            Log.d(TAG, "sendMessageReq mSAPConnService is null or is not "
                    + "connected. Do binding service..");
            doBindServiceToAccessoryService();
            return false;
        } else {
            Intent intent = new Intent(mContext, SAFTService.class);
            intent.putExtra(SAFTService.INTENT_EXTRA_PATH, filepath);
            intent.putExtra(SAFTService.INTENT_EXTRA_NAME, filename);
            intent.putExtra(SAFTService.INTENT_EXTRA_MSG_ID, msgId);
            ServiceHelper.startService(mContext, intent);
            return true;
        }
    }

    /**
     * Dereferences mSAPConnService directly, so callers must first make sure an agent exists, for
     * example through getSAAgent or isConnectedServiceAndConsumer.
     */
    public SAPeerAgent getPeerAgentFromService() {
        Log.v(TAG, "getPeerAgentFromService()");
        return mSAPConnService.getPeerAgent();
    }

    public SAAgentV2 getSAAgent() {
        Log.v(TAG, "getSAAgent()");
        return mSAPConnService;
    }

    /**
     * Types 7 and 8 are the ones that get the IMDN and DB remapping in getDetailType and
     * getMsgTypeAndId.
     */
    private boolean isRcsType(int type) {
        if(type == 7
                || type == 8) {
            return true;
        }
        return false;
    }

    /**
     * Types 9 and 10 become 0 in getMsgTypeAndId when isAmPreloaded() holds.
     */
    private boolean isAmRcsType(int type) {
        if(type == 9
                || type == 10) {
            return true;
        }
        return false;
    }

    /**
     * Removes every row and tracked item with this action, using iterator removal to avoid
     * ConcurrentModificationException. Alarms of the removed items are not canceled; when they
     * fire, handleRetryAlarm finds no match and only releases a slot.
     */
    synchronized private void deleteFromPendingRetryItemAndPendingQueueTable(String action) {
        Log.d(TAG, "mPendingRetryItems.size = " + mPendingRetryItems.size());
        deleteFromPendingQueueTable(action);
        if(mPendingRetryItems.size() > 0) {
            synchronized (mPendingRetryItems) {
                final Iterator<Long> it = mPendingRetryItems.keySet().iterator();
                while (it.hasNext()) {
                    long itKey = it.next();
                    if (action.equals(mPendingRetryItems.get(itKey).getModelAction())) {
                        it.remove();
                    }
                }
            }
        }
    }

    public SAMessageProviderImpl getSapService() {
        return mSAPConnService;
    }

    /**
     * Answers a recipient-list request for a thread from SAAddressCache. With no cached addresses,
     * the reply has an empty number list and chat unavailable. Otherwise every address is included
     * and chat availability comes from isGroupChat. The thread id is echoed back.
     */
    private void getAddressFromThreadId(String jsonString){
        Log.d(TAG, "getAddressFromThreadId");
        long threadId;
        SyncGroupChatInfo total = new SyncGroupChatInfo();
        try{
            total.fromJSON(jsonString);
        }catch (JSONException e){
            e.printStackTrace();
        }catch(SQLiteException sqlite){
            sqlite.printStackTrace();
        }
        threadId = total.getThreadId();
        List<String> addressList = SAAddressCache.get(threadId);

        if(addressList == null) {
            total.setNumberList();
            total.setChatAvailable(false);
        } else {
            List<PhoneNumberList> convertedNumberList = convertAddressesToNumberList(addressList);
            total.setNumberList(convertedNumberList);
            total.setChatAvailable(isGroupChat(mContext, threadId));
        }
        total.setThreadId(threadId);

        getInstance().sendData(total);
    }

    /**
     * Wraps each address in a PhoneNumberList labelled "number", keeping the list order.
     */
    public static List<PhoneNumberList> convertAddressesToNumberList(List<String> addressList){
        List<PhoneNumberList> numberList = new ArrayList<>();

        for(String address : addressList){
            PhoneNumberList list = new PhoneNumberList(address, "number");
            numberList.add(list);
        }
        return numberList;
    }

    /**
     * True only when free messaging is enabled and the thread's im_type equals GROUPCHAT; no row,
     * or CLOSED_GROUPCHAT, gives false.
     */
    public static boolean isGroupChat(final Context context, final long threadId) {

        Uri.Builder uriBuilder = URI_IM_THREAD_INFO_BY_THREAD_ID.buildUpon();
        uriBuilder.appendQueryParameter(NORMAL_THREAD_ID, Long.toString(threadId));
        Uri uri = uriBuilder.build();
        Cursor cursor = null;
        boolean isGroupChat = false;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int type = cursor.getInt(cursor
                        .getColumnIndex("im_type"));
                if (SAAccessoryConfig.getEnableFreeMessage(context) && (type == GROUPCHAT)) {
                    isGroupChat = true;
                }
                Log.d(TAG, "isGroupChat() normal_thread_id = " + threadId
                        + ", getEnableFreeMessage = " + SAAccessoryConfig.getEnableFreeMessage(context)
                        + ", threadType = " + type + ", isGroupChat = " + isGroupChat);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return isGroupChat;
    }

    /**
     * Acks the store request to the peer first. Then, given SMS read permission and
     * isPreloadAndroidMessageDefault() false, it stores each SMS item on the phone and replies
     * with peer-to-phone id pairs. Other types get an empty result list. The store notification
     * uses the last stored id, or -1 when nothing was stored.
     */
    private void storeGearItemMessage(String jsonString){
        Log.v(TAG, "storeGearItemMessage");
        StoreMessageItemModel storeMsg = new StoreMessageItemModel();
        try {
            storeMsg.fromJSON(jsonString);
            Log.v(TAG, "storeGearItemMessage storeMsg = " + storeMsg.toJSON().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getInstance().sendData(new NotiStoreMessageItemAck(storeMsg.getStoreItemSendId()));

        if (!SAMessagePermissionCheck.hasSMSReadPermissionCheck()) {
            Log.i(TAG, "storeGearItemMessage hasSMSReadPermission false");
            return;
        }

        if(SAMessageDefaultChecker.getInstance(mContext).isPreloadAndroidMessageDefault()) {
            Log.i(TAG, "storeGearItemMessage : Am not Supported");
            return;
        }

        long resultId = -1;
        List<ResultRespondList> respondItemList = new ArrayList<>();
        String msgType = storeMsg.getStoreItemMsgType();
        Log.v(TAG, "storeGearItemMessage msgType = " + msgType);
        if(msgType.equalsIgnoreCase("sms")) {
            List<StoreMessageItemList> itemList = new ArrayList<>();
            itemList = storeMsg.getStoreGearItemList();

            try {
                Log.v(TAG, "storeGearItemMessage itemList = "
                        + (itemList.size() > 0 ? itemList.get(0).toJSON().toString() : "") + "itemListSize = "
                        + itemList.size());
            } catch (JSONException e) {
                Log.v(TAG, "storeGearItemMessage itemList toJSON error");
            }

            if(itemList.size() > 0) {
                for(int i = 0; i < itemList.size(); i++) {
                    StoreMessageItemList item = itemList.get(i);
                    resultId = SAStoreMessageToPhone.StoreSmsMessage(mContext, item);
                    ResultRespondList result = new ResultRespondList(item.getGearMsgId(),
                            resultId, "sms");
                    try {
                        Log.v(TAG, "storeGearItemMessage ResultRespondList = "
                                + result.toJSON().toString());
                    } catch (JSONException e) {
                        Log.v(TAG, "storeGearItemMessage ResultRespondList toJSON error");
                    }
                    respondItemList.add(result);

                }
            }
        }

        RespondStoreMessageItem respondStoreMsgItem = new RespondStoreMessageItem();
        respondStoreMsgItem.setResultStoreMessageItemList(respondItemList);
        try {
            Log.v(TAG, "storeGearItemMessage RespondStoreMessageItem = "
                    + respondStoreMsgItem.toJSON().toString());
        } catch (JSONException e) {
            Log.v(TAG, "storeGearItemMessage RespondStoreMessageItem toJSON error");
        }
        // RespondStoreMessageItem is a persisted retry kind, so this reply is resent until the
        // peer acknowledges it or its retries run out.
        getInstance().sendData(respondStoreMsgItem);

        SAStoreMessageToPhone.sendStoreMessageNotification(mContext, "sms", resultId);
    }

    /**
     * Needs a connected agent, link state 1 and SMS read permission; otherwise it binds or returns
     * without replying. It recreates the agent's file transfer and requests a new agent if the
     * current one is no longer connected and bound. It then replies ready with the request's type
     * and message id.
     */
    private void getNotificationFileTransfer(String jsonString){

        if(!isConnectedServiceAndConsumer()){
            Log.d(TAG, "getNotificationFileTransfer mSAPConnService is null or is not "
                    + "connected. Do binding service..");
            doBindServiceToAccessoryService();
            return;
        } else {
            final int wcCurrentState = SASapStatusManager.getCurrentState();
            if (wcCurrentState != 1) {
                return;
            }

            if (!SAMessagePermissionCheck.hasSMSReadPermissionCheck()) {
                Log.d(TAG, "getNotificationFileTransfer for save mms hasSMSReadPermission false");
                return;
            }

            mSAPConnService.recreateFileTransfer();
            if(mSAPConnService == null ||
                    !(mSAPConnService.isAlreadyConnected() && mIsBound )) {
                Log.d(TAG, "getNotificationFileTransfer requestAgent");
                SAAgentV2.requestAgent(mContext, SAMessageProviderImpl.class.getName(), mAgentCallback);
            }
        }

        NotificationFileTransfer fileTransfer = new NotificationFileTransfer();
        try {
            fileTransfer.fromJSON(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NotificationFileTransferReady fileTransferReady =
                new NotificationFileTransferReady(fileTransfer.getType(), fileTransfer.getMsgId());

        try {
            Log.v(TAG, "NotificationFileTransferReady = " + fileTransferReady.toJSON().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        getInstance().sendData(fileTransferReady);
    }

    /**
     * Needs a connected agent and state 1. It applies the BT and SCS channel flags sent by the
     * peer and ignores other channel names. When the MSSI status moves from DISABLESYNC to
     * ENABLESYNC or NONE, SATelephonyChangedService is started with ACTION_CHANGE_MMSI_CHANNEL.
     */
    private void parseMssiChannelInformation(String jsonString){
        if(!isConnectedServiceAndConsumer()){
            Log.d(TAG, "parseMssiChannelInformation "
                    + "mSAPConnService is null or is not connected. Do binding service..");
            doBindServiceToAccessoryService();
            return;
        } else {
            final int wcCurrentState = SASapStatusManager.getCurrentState();
            if (wcCurrentState != 1) {
                return;
            }

            int oldSatus = SASyncStateManager.MssiChannel.getMssiStatus();
            ArrayList<MssiChannel> channelList = new ArrayList<>();
            MssiChannelList mssiChannelList = new MssiChannelList();
            try {
                mssiChannelList.fromJSON(jsonString);
                channelList = mssiChannelList.getChannelList();
            } catch (JSONException e){
                e.printStackTrace();
            }

            for (MssiChannel channel : channelList) {
                if("BT".equals(channel.getChannelName())){
                    boolean btConnection = channel.getConnection();
                    Log.d(TAG, "MSSI btConnection = " + btConnection);
                    SASyncStateManager.MssiChannel.setBtChannelEnabled(btConnection);
                } else if ("SCS".equals(channel.getChannelName())){
                    boolean scsConnection = channel.getConnection();
                    Log.d(TAG, "MSSI scsConnection = " + scsConnection);
                    SASyncStateManager.MssiChannel.setScsChannelEnabled(scsConnection);
                }
            }
            int newStatus = SASyncStateManager.MssiChannel.getMssiStatus();
            Log.d(TAG, "old status = " + oldSatus + " new status = " + newStatus);
            if(((newStatus == SASyncStateManager.MssiChannel.MSSI_ENABLESYNC)
                    || (newStatus == SASyncStateManager.MssiChannel.MSSI_NONE))
                && (oldSatus == SASyncStateManager.MssiChannel.MSSI_DISABLESYNC)) {
                Intent intent = new Intent(ACTION_CHANGE_MMSI_CHANNEL);
                intent.setClass(mContext, SATelephonyChangedService.class);
                SATelephonyChangedServiceHandler.beginStartingService(mContext, intent);
            }
        }
    }
}
