/*
 * Sends queued SMS messages one at a time and reports each outcome back through
 * SASapServiceManager. onStartCommand hands every start intent to a background HandlerThread,
 * where ServiceHandler routes it by action to the sent-result, boot, service-state, send and
 * inactive-send handlers. sendFirstQueuedMessage takes the oldest row with status 6, passes it to
 * a single-recipient sender and sets mSending. The later MESSAGE_SENT_ACTION start reaches
 * handleSmsSent, which clears mSending, updates the row's status, reports to the consumer and,
 * when asked, sends the next message. The fields mResultCode, mAddress, mTextBody, mAccMsgId and
 * mSentSimId carry state between these steps, so getMsgInfo must run before any status report
 * reads them.
 */
package com.samsung.accessory.saproviders.samessage.transaction;

import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Telephony;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageTransactionDataModel;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.providers.SASmsProvider;
import com.samsung.accessory.saproviders.samessage.reflector.SASmsManagerReflector;
import com.samsung.accessory.saproviders.samessage.sync.SASapServiceManager;
import com.samsung.accessory.saproviders.samessage.utils.SAMessagePermissionCheck;
import com.samsung.accessory.saproviders.samessage.utils.SAMethodReflector;
import com.samsung.accessory.saproviders.samessage.utils.SAMiniMsgUtils;
import com.samsung.accessory.saproviders.samessage.utils.SAPackageInfo;
import com.samsung.accessory.saproviders.samessage.utils.SATelephonyDbUtils;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

public class SASmsReceiverService extends Service {
    private static final String TAG = "GM/SmsReceiverService";
    
    /**
     * Message type tag placed in every status model sent to the consumer.
     */
    private static final String MSG_TYPE_SMS = "sms";

    /**
     * Permission that receivers must hold when the sync notice goes out with the older action; the
     * newer action is broadcast without it.
     */
    private static final String BROADCAST_NOTIFICATION_PERMISSION =
            "com.samsung.android.communicationservice.permission.BROADCAST_NOTIFICATION";
    private static final String NEW_MESSENGER_ACTION_MSG_SEND_NOTI =
            "com.samsung.android.messaging.ACTION_MSG_SEND_NOTIFY";
    private static final String AMBS_ACTION_CS_RESPONSE =
            "com.samsung.android.communicationservice.ACTION_RESPONSE_INDICATION";
    private static final String EXTRA_NOTIFICATION_TYPE = "extra_notification_type";
    private static final String EXTRA_MESSAGE_URI = "extra_msg_uri";
    private static final String EXTRA_ADDRESS = "extra_address";
    private static final String EXTRA_BODY = "extra_body";
    private static final String EXTRA_AMBS_TYPE = "extra_ambs_type";
    /**
     * Notification type placed in the sync broadcast extras under EXTRA_NOTIFICATION_TYPE.
     */
    private static final int MESSAGE_AMBS_EVENT_NOTI = 47;
    
    /**
     * ServiceHandler matches this action, and it is the only action in the filter registered while
     * a message waits for service.
     */
    private static final String ACTION_SERVICE_STATE_CHANGED = "android.intent.action.SERVICE_STATE";
    
    /**
     * Start action that requeues rows left in the outbox and then sends the first queued one.
     */
    public static final String ACTION_SEND_INACTIVE_MESSAGE = "com.android.mms.transaction.SEND_INACTIVE_MESSAGE";
    /**
     * Start action that triggers a send of the first queued message; it is also broadcast to
     * SASmsReceiver after a send throws.
     */
    public static final String ACTION_SEND_MESSAGE = "com.android.mms.transaction.SEND_MESSAGE";

    // Indicates next message can be picked up and sent out.
    public static final String EXTRA_MESSAGE_SENT_SEND_NEXT ="SendNextMsg";

    /**
     * Column order matters: sendStatusToConsumer reads the id at index 0 and the date at index 1.
     */
    private static final String[] SMS_PROJECTION = new String[] {
        "_id",
        "date",
    };

    /**
     * Action of the start intent that carries a send result; onStartCommand copies its "result"
     * extra into mResultCode.
     */
    public static final String MESSAGE_SENT_ACTION =
        "com.android.mms.transaction.MESSAGE_SENT";

    /**
     * Status codes sent to the consumer in RespondMessageStatusModel; handleSmsSent and
     * messageFailedToSend pick one per send outcome.
     */
    public static final int SENT_RESULT_MESSAGE_TYPE_SENT = 2;
    public static final int SENT_RESULT_MESSAGE_TYPE_FAILED = 5;
    public static final int SENT_RESULT_ERROR_RADIO_OFF = 7;
    public static final int SENT_RESULT_ERROR_NO_SERVICE = 8;
    public static final int SENT_RESULT_ERROR_FDN_CHECK_FAILURE = 9;

    // Send message's pending result code.
    private int mResultCode;
    /**
     * Body, address and accessory message id of the row last loaded by getMsgInfo; they are reset
     * before each load and read by every status report.
     */
    private String mTextBody;
    private String mAddress;
    private int mAccMsgId;
    /**
     * SIM slot taken from the last send result; set only on multi-SIM devices and included in
     * multi-SIM status reports.
     */
    private int mSentSimId;

    // True while a message is being sent.
    private boolean mSending;

    /**
     * Looper of the background thread that runs ServiceHandler; onDestroy quits it.
     */
    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // All handled intents run on this one background thread, so handleMessage calls run one
        // after another in arrival order.
        HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
            // mResultCode is set here, on the calling thread, only for sent-result intents; for
            // other actions it keeps its last value, which the log below then shows. handleSmsSent
            // reads the field when the handler runs, not at this call.
            if (MESSAGE_SENT_ACTION.equals(action)) {
                mResultCode = intent.getIntExtra("result", 0);
            }
        }
        if (mResultCode != 0) {
            Log.i(TAG, "onStart: #" + startId + " mResultCode: " + mResultCode +
                            " = " + translateResultCode(mResultCode) +
                            ", action = " + action);
        }

        // The intent and startId are queued so the work runs off the main thread; startId travels
        // in arg1 so the handler can say which start finished.
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
        // START_NOT_STICKY means the system does not recreate the service after it is killed with
        // no pending starts; queued rows then wait for the next start intent.
        return Service.START_NOT_STICKY;
    }

    /**
     * Runs on mServiceLooper and dispatches each start intent by its action.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int serviceId = msg.arg1;
            Intent intent = (Intent) msg.obj;
            Log.d(TAG, "handleMessage serviceId: " + serviceId + " intent: " + intent);
            try {
                if (intent != null) {
                    String action = intent.getAction();
                    int error = intent.getIntExtra("errorCode", 0);
                    Log.i(TAG, "handleMessage action: " + action + " error: " + error);
                    // Without SMS read permission no action is handled, but the finally block
                    // still finishes the start.
                    if(!SAMessagePermissionCheck.hasSMSReadPermissionCheck()) {
                        Log.i(TAG, "handleMessage hasSMSReadPermission false");
                    } else if (MESSAGE_SENT_ACTION.equals(
                                intent.getAction())) {
                        handleSmsSent(intent, error);
                    } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                        handleBootCompleted();
                    } else if (ACTION_SERVICE_STATE_CHANGED.equals(action)) {
                        handleServiceStateChanged(intent);
                    } else if (ACTION_SEND_MESSAGE.endsWith(action)) {
                        handleSendMessage();
                    } else if (ACTION_SEND_INACTIVE_MESSAGE.equals(action)) {
                        handleSendInactiveMessage();
                    }
                }
            } finally {
                // Runs for every handled start, including null intents and handlers that throw.
                SASmsReceiver.finishStartingService(SASmsReceiverService.this, serviceId);
            }
        }
    }

    /**
     * Maps a send result code to a readable name, used only in logs; any code not listed gives
     * "Unknown error code". The last two constants are fetched at run time through
     * SASmsManagerReflector.
     */
    private static String translateResultCode(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            return "Activity.RESULT_OK";
        } else if (resultCode == SmsManager.RESULT_ERROR_GENERIC_FAILURE) {
            return "SmsManager.RESULT_ERROR_GENERIC_FAILURE";
        } else if (resultCode == SmsManager.RESULT_ERROR_RADIO_OFF) {
            return "SmsManager.RESULT_ERROR_RADIO_OFF";
        } else if (resultCode == SmsManager.RESULT_ERROR_NULL_PDU) {
            return "SmsManager.RESULT_ERROR_NULL_PDU";
        } else if (resultCode == SmsManager.RESULT_ERROR_NO_SERVICE) {
            return "SmsManager.RESULT_ERROR_NO_SERVICE";
        } else if (resultCode == SASmsManagerReflector.getInstance().RESULT_ERROR_LIMIT_EXCEEDED()) {
            return "SmsManager.RESULT_ERROR_LIMIT_EXCEEDED";
        } else if (resultCode == SASmsManagerReflector.getInstance().RESULT_ERROR_FDN_CHECK_FAILURE()) {
            return "SmsManager.RESULT_ERROR_FDN_CHECK_FAILURE";
        }
        return "Unknown error code";
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "stop sms receiver service");
        // Quitting the looper ends the handler thread, and any messages still queued on it are
        // discarded.
        mServiceLooper.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; work arrives only through start intents.
        return null;
    }

    private void handleServiceStateChanged(Intent intent) {
        // ServiceState.newFromBundle is hidden, so it is called via reflection.
        ServiceState serviceState = (ServiceState) SAMethodReflector.invoke(null,
                SAMethodReflector.getMethod(ServiceState.class, "newFromBundle", Bundle.class),
                intent.getExtras());
        // Only the in-service state resumes sending; other states leave the queue alone until the
        // next broadcast.
        if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
            sendFirstQueuedMessage();
        }
    }

    private void handleSendMessage() {
        Log.d(TAG, "handleSendMessage mSending =" + mSending);
        // mSending blocks a second send while a result is still outstanding; handleSmsSent clears
        // it.
        if (!mSending) {
            sendFirstQueuedMessage();
        }
    }

    private void handleSendInactiveMessage() {
        // Order matters: stuck outbox rows are requeued first so the send that follows can pick
        // them up.
        moveOutboxMessagesToQueuedBox();
        sendFirstQueuedMessage();
    }

    /**
     * Sends at most one message per call; synchronized so the mSending check and set happen under
     * the service's lock.
     */
    public synchronized void sendFirstQueuedMessage() {
        Log.i(TAG, "sendFirstQueuedMessage mSending = " + mSending);

        if(mSending){
            Log.i(TAG, "sendFirstQueuedMessage mSending True .just return.");
            return;
        }
        // Stays true when the cursor is null or empty, so an empty queue also ends service-state
        // listening.
        boolean success = true;

        // get the first queued message from the database
        Cursor c = new SASmsProvider(getApplicationContext()).
                query(null, "status=6", null, "_id ASC");
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    String msgText = c.getString(2);
                    String address = c.getString(1);
                    int msgId = c.getInt(0);
                    Uri msgUri = Uri.parse("content://sms/" + msgId);

                    SASmsMessageSender sender = null; 
                    // Divert to new sender creation if it is Multi SIM device.
                    if (SAAccessoryConfig.isMultiSimDevice()) {
                        // On multi-SIM devices the SIM id is read from column 7 of the queued row.
                        int simId = c.getInt(7);
                        Log.d(TAG, "sendFirstQueuedMessage simId = " + simId);
                        // Fall back to the default call SIM slot when no SIM is set.
                        if(SAAccessoryConfig.isOverLollipopDevice()
                           && (simId == -1)) {
                            // For example, a row with simId -1 on a Lollipop-or-later device is
                            // sent on whatever slot getCallDefaultSimSlot returns; any other value
                            // is used as stored.
                            simId = SAAccessoryConfig.getCallDefaultSimSlot();
                        }
                        sender = new SASmsSingleRecipientSender(this,address,msgText, 0, false,msgUri, simId);
                        Log.d(TAG, "sendFirstQueuedMessage " + msgUri + ", threadId: 0, simId "+simId);
                    } else {
                        sender = new SASmsSingleRecipientSender(this,address,msgText, 0, false,msgUri);
                        Log.i(TAG, "sendFirstQueuedMessage " + msgUri + ", threadId: 0");
                    }

                    try {
                        // mSending is set only after sendMessage returns, so a sender that throws
                        // leaves the flag false and the queue unblocked.
                        sender.sendMessage(-1L);
                        // Make sure we wait to send the next message only if the send was successful.
                        mSending = true;
                    } catch (Exception e) {
                        Log.e(TAG,
                                "sendFirstQueuedMessage: failed to send message " + msgUri + ", caught ",
                                e);
                        mSending = false;
                        // Loads the address, body and accessory id first, because
                        // messageFailedToSend reports them.
                        getMsgInfo(getApplicationContext(), msgId, false);
                        messageFailedToSend(msgId);
                        // The failed row has already left status 6, so a later send attempt picks
                        // the next queued row instead of this one.
                        BroadcastHelper.sendBroadcast(this,
                                new Intent(ACTION_SEND_MESSAGE, null, this, SASmsReceiver.class));
                        success = false;
                    }
                 }
             } finally {
                 c.close();
             }
        }
        // Service-state listening stops only after a send was handed off or nothing was queued.
        if(success){
            unRegisterForServiceStateChanges();
        }
    }

    /**
     * Handles the send result for one message, using the mResultCode saved by onStartCommand and
     * the row id carried in the intent's data URI.
     */
    private void handleSmsSent(Intent intent, int error) {
        Uri uri = intent.getData();
        String samsungProviderUri = null;
        if (uri == null) {
            // With no data URI there is no message id, so nothing is updated and mSending keeps
            // its value.
            return;
        }
        if (SAAccessoryConfig.isSecDevice()) {
            samsungProviderUri = intent.getStringExtra("uri");
            // On these devices the intent's "uri" extra names a provider row whose app_id is set
            // to -1.
            updateSmsAppId(samsungProviderUri);
        }
        // Cleared before any branch so the sendFirstQueuedMessage calls below are not blocked by
        // this finished send.
        mSending = false;
        boolean sendNextMsg = intent.getBooleanExtra(EXTRA_MESSAGE_SENT_SEND_NEXT, false);
        int msgId = Integer.parseInt(uri.getPathSegments().get(0));
        // Fills mAddress, mTextBody and mAccMsgId for the sync notice and the status reports
        // below.
        getMsgInfo(getApplicationContext(), msgId, false);
        // Notify Message Server to sync
        if (!TextUtils.isEmpty(samsungProviderUri) && SAAccessoryConfig.getmStoreEnabled()) {
            sendIntentForMsgServerSync(getApplicationContext(), samsungProviderUri, mAddress, mTextBody);
        }

        if (SAAccessoryConfig.isMultiSimDevice()) {
            // The SIM extra's name depends on the platform level; a missing extra gives -1.
            if (SAAccessoryConfig.isOverLollipopDevice()) {
                mSentSimId = intent.getIntExtra("phone", -1);
                Log.d(TAG, "handleSmsSent mSentSimid getIntExtra phone"+mSentSimId);
            } else {
                mSentSimId = intent.getIntExtra("simSlot", -1);
            }
            // Example: a result for slot 0 when slot 0 has no SIM inserted is recorded as slot 1;
            // -1 and 1 are kept as they are.
            if (mSentSimId == 0
                    && !SAAccessoryConfig.getSimSlotInserted(mSentSimId)) {
                Log.d(TAG, "mSentSimId = " + mSentSimId + " is not inserted");
                mSentSimId = 1;
            }
            Log.d(TAG, "mSentSimId: " + mSentSimId);
        }
        Log.i(TAG, "handleSmsSent uri: " + uri +
                " sendNextMsg: " + sendNextMsg +
                " mResultCode: " + mResultCode +
                " = " + translateResultCode(mResultCode) +
                " error: " + error);
        
        // Success path: the row moves to status 2, the next message may be sent, and the consumer
        // is told.
        if (mResultCode == Activity.RESULT_OK) {
            Log.i(TAG, "handleSmsSent move message to sent folder uri: " + uri);
            int messageCount = 0;
            if(SAAccessoryConfig.isMultiSimDevice()){
                messageCount = SATelephonyDbUtils.updateSmsStatus(getApplicationContext(), msgId,
                        2, mSentSimId);
            } else {
                messageCount = SATelephonyDbUtils.updateSmsStatus(getApplicationContext(), msgId,
                        2);
            }

            // Zero updated rows is only logged here; the consumer report below is skipped too,
            // since it needs exactly one.
            if (messageCount == 0) {
                Log.e(TAG, "handleSmsSent: failed to move message " + uri + " to sent folder");
            }

            // uri is already known to be non-null here, so the sendNextMsg extra alone decides
            // whether the queue continues.
            if (sendNextMsg && uri != null) {
                sendFirstQueuedMessage();
            }

            // Below KitKat, insert the sent message into the sent box explicitly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                forceInsertSentMsg(mAddress, mTextBody);
            }

            // The consumer is told only when exactly one row changed; zero or several rows are
            // logged instead.
            if (messageCount == 1) {
                Log.i(TAG, "need to send status to the consumer");
                sendStatusToConsumer(getApplicationContext(), SENT_RESULT_MESSAGE_TYPE_SENT);
            } else {
                Log.e(TAG, "invalid uri. cursor count is not 1.");
            }

            if (SAAccessoryConfig.isSecDevice() && SAAccessoryConfig.getEnableSupportCallLogs()) {
                SAMiniMsgUtils.updateHistoryForSms(this, mAddress, mTextBody);
            }
        } else if ((mResultCode == SmsManager.RESULT_ERROR_RADIO_OFF) ||
                (mResultCode == SmsManager.RESULT_ERROR_NO_SERVICE)) {
            Log.i(TAG, "handleSmsSent: no service, queuing message w/ uri: " + uri);
            // On Lollipop MR1 and later a radio-off or no-service result fails the message rather
            // than requeuing it.
            if (SAAccessoryConfig.isOverLollipopMR1Device()) {
                Log.d(TAG, "over LMR1 handle faile not queueing");
                if (SAAccessoryConfig.isMultiSimDevice()) {
                    messageFailedToSend(msgId, mSentSimId);
                } else {
                    messageFailedToSend(msgId);
                }
                if (sendNextMsg) {
                    sendFirstQueuedMessage();
                }
            } else {
                // Older platforms put the row back to status 6 so it is sent again later.
                if(SAAccessoryConfig.isMultiSimDevice()){
                    SATelephonyDbUtils.updateSmsStatus(getApplicationContext(), msgId,
                            6, mSentSimId);
                } else {
                    SATelephonyDbUtils.updateSmsStatus(getApplicationContext(), msgId,
                            6);
                }
                // With queueingMsg true, getMsgInfo loads the queued row with the highest _id when
                // one exists, which may differ from msgId.
                getMsgInfo(getApplicationContext(), msgId, true);
                // Radio-off is only reported; no-service is reported and also arms the
                // service-state receiver.
                if (mResultCode == SmsManager.RESULT_ERROR_RADIO_OFF) {
                    sendStatusToConsumer(getApplicationContext(), SENT_RESULT_ERROR_RADIO_OFF);
                } else if (mResultCode == SmsManager.RESULT_ERROR_NO_SERVICE) {
                    sendStatusToConsumer(getApplicationContext(), SENT_RESULT_ERROR_NO_SERVICE);
                    // Send the queued message once the service comes back.
                    registerForServiceStateChanges();
                }
            }
        } else if (mResultCode == SASmsManagerReflector.getInstance().RESULT_ERROR_FDN_CHECK_FAILURE()) {
            // An FDN failure is reported, but the row's status is left unchanged and the next
            // message is not started.
            Log.i(TAG, "handleSmsSent FDN Check Fail uri: " + uri + " error: " + error);
            sendStatusToConsumer(getApplicationContext(), SENT_RESULT_ERROR_FDN_CHECK_FAILURE);
        } else {
            // Now move the message to the FAILED state:
            Log.i(TAG,"messageFailedToSend msg failed uri: " + uri + " error: " + error);
            // Every other code marks the row failed with status 5, and the queue may continue.
            if (SAAccessoryConfig.isMultiSimDevice()) {
                messageFailedToSend(msgId, mSentSimId);
            } else {
                messageFailedToSend(msgId);
            }
            if (sendNextMsg) {
                sendFirstQueuedMessage();
            }
        }
    }

    /**
     * Writes a copy into the sent box stamped with the current time; the remaining arguments go to
     * SATelephonyDbUtils as given.
     */
    private void forceInsertSentMsg(String addr, String msgBody) {
        final ContentResolver resolver = getApplicationContext().getContentResolver();
        SATelephonyDbUtils.addMessageToUri(resolver, Telephony.Sms.Sent.CONTENT_URI, addr, msgBody, null,
                System.currentTimeMillis(), true, false, 0L);
    }

    /**
     * Sets the row to status 5 and reports SENT_RESULT_MESSAGE_TYPE_FAILED with content id -1 and
     * date 0; the report relies on fields already loaded by getMsgInfo.
     */
    private void messageFailedToSend(int msgId) {
        int messageCount = SATelephonyDbUtils.updateSmsStatus(getApplicationContext(), msgId,
                            5);
        if (messageCount == 1) {
            if (SAAccessoryConfig.isMultiSimDevice()) {
                SASapServiceManager.getInstance().sendData(
                        new SAMessageTransactionDataModel.RespondMessageStatusModel(mAccMsgId,
                        SENT_RESULT_MESSAGE_TYPE_FAILED, mTextBody, -1L, MSG_TYPE_SMS, 0L, mSentSimId));
            } else {
                SASapServiceManager.getInstance().sendData(
                        new SAMessageTransactionDataModel.RespondMessageStatusModel(mAccMsgId,
                        SENT_RESULT_MESSAGE_TYPE_FAILED, mTextBody, -1L, MSG_TYPE_SMS, 0L));
            }
        } else {
            Log.e(TAG, "invalid uri. cursor count is not 1.");
        }

    }

    /**
     * Same as the single-SIM overload, except that the status update carries subId; the report
     * still sends mSentSimId.
     */
    private void messageFailedToSend(int msgId, int subId) {
        int messageCount = SATelephonyDbUtils.updateSmsStatus(getApplicationContext(), msgId,
                5, subId);
        if (messageCount == 1) {
            if (SAAccessoryConfig.isMultiSimDevice()) {
                SASapServiceManager.getInstance().sendData(
                        new SAMessageTransactionDataModel.RespondMessageStatusModel(mAccMsgId,
                        SENT_RESULT_MESSAGE_TYPE_FAILED, mTextBody, -1L, MSG_TYPE_SMS, 0L, mSentSimId));
            } else {
                SASapServiceManager.getInstance().sendData(
                        new SAMessageTransactionDataModel.RespondMessageStatusModel(mAccMsgId,
                        SENT_RESULT_MESSAGE_TYPE_FAILED, mTextBody, -1L, MSG_TYPE_SMS, 0L));
            }
        } else {
            Log.e(TAG, "invalid uri. cursor count is not 1.");
        }
    }

    /**
     * Loads the address, body and accessory id of one row into the shared fields; when queueingMsg
     * is true the target becomes the highest queued _id.
     */
    private void getMsgInfo(Context context, int msgId, boolean queueingMsg) {
        Cursor c = null;
        // Reset first so that a missing row leaves null and 0 instead of the previous message's
        // data.
        mAccMsgId = 0;
        mTextBody = null;
        mAddress = null;
        SASmsProvider provider = new SASmsProvider(context);
        if (queueingMsg) {
            // Descending order makes the first row the newest queued message; if none is queued,
            // msgId stays as passed.
            c = provider.query(null, "status=6", null, "_id DESC");
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        msgId = c.getInt(0);
                    }
                } finally {
                    if (c != null) {
                        c.close();
                        c = null;
                    }
                }
            }
        }

        try {
            // Columns 1, 2 and 3 of PROJECTION_FOR_RESPOND are read into the address, body and
            // accessory id.
            c = provider.query(SASmsProvider.PROJECTION_FOR_RESPOND,
                    "_id=" + msgId, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    mAddress = c.getString(1);
                    mTextBody = c.getString(2);
                    mAccMsgId = c.getInt(3);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Looks up the telephony row matching mAddress and mTextBody to attach its id and date, then
     * sends the status through SASapServiceManager.
     */
    private void sendStatusToConsumer(Context context, int status) {
        Cursor quotoCur = null;
        // Defaults sent when no matching row is found or the query throws SQLiteException.
        long contentId = -1;
        long contentDate = 0;
        try {
            quotoCur = SAMiniMsgUtils.getTelephonyCursor(context, context.getContentResolver(),
                    SMS_PROJECTION, mAddress, mTextBody);
            // When several rows share the address and body, only the first one returned is used.
            if (null != quotoCur && quotoCur.moveToFirst()) {
                contentId = quotoCur.getLong(0);
                contentDate = quotoCur.getLong(1);
            }
        } catch (SQLiteException e) {
            // Fall back to the default id and date.
        } finally {
            if (null != quotoCur) {
                quotoCur.close();
            }
        }
        if (SAAccessoryConfig.isMultiSimDevice()) {
            SASapServiceManager.getInstance().sendData(
                    new SAMessageTransactionDataModel.RespondMessageStatusModel(mAccMsgId,
                    status, mTextBody, contentId, MSG_TYPE_SMS, contentDate, mSentSimId));
        } else {
            SASapServiceManager.getInstance().sendData(
                    new SAMessageTransactionDataModel.RespondMessageStatusModel(mAccMsgId,
                    status, mTextBody, contentId, MSG_TYPE_SMS, contentDate));
        }
    }

    /**
     * After boot, rows left in the outbox are marked failed rather than requeued, and then any
     * queued message is sent.
     */
    private void handleBootCompleted() {
        moveOutboxMessagesToFailedBox();
        sendFirstQueuedMessage();
    }

    // Put messages left in the outbox back into the queue.
    private int moveOutboxMessagesToQueuedBox() {
        SASmsProvider provider = new SASmsProvider(getApplicationContext());
        ContentValues values = new ContentValues();
        values.put("status", 6);
        // Returns how many rows moved from status 4 to 6, which is zero when the outbox is empty.
        int messageCount = provider.update(values,
                                            "status=4", null);
        Log.d(TAG, "moveOutboxMessagesToQueuedBox messageCount: " + messageCount);
        return messageCount;
    }

    // Mark messages left in the outbox as failed.
    private int moveOutboxMessagesToFailedBox() {
        SASmsProvider provider = new SASmsProvider(getApplicationContext());
        ContentValues values = new ContentValues();
        values.put("status", 5);
        // Returns how many rows moved from status 4 to 5.
        int messageCount = provider.update(values, "status=4", null);
        Log.d(TAG, "moveOutboxMessagesToFailedBox messageCount: " + messageCount);
        return messageCount;
    }

    private void registerForServiceStateChanges() {
        Context context = getApplicationContext();
        // Unregistering first keeps the singleton receiver from being registered twice.
        unRegisterForServiceStateChanges();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SERVICE_STATE_CHANGED);

        Log.d(TAG, "registerForServiceStateChanges");

        // The receiver is registered on the application context, which is also where it is
        // unregistered.
        context.registerReceiver(SASmsReceiver.getInstance(), intentFilter);
    }

    private void unRegisterForServiceStateChanges() {
        Log.d(TAG, "unRegisterForServiceStateChanges");
        // Runs after every sendFirstQueuedMessage that ends with success still true, often when
        // nothing is registered.
        try {
            Context context = getApplicationContext();
            context.unregisterReceiver(SASmsReceiver.getInstance());
        } catch (IllegalArgumentException e) {
            // Allow un-matched register-unregister calls.
        }
    }
    
    /**
     * Sets app_id to -1 on the given row; returns true only when the update reports more than one
     * changed row, and false for a null uri.
     */
    private boolean updateSmsAppId(String uri) {
        int result = -1;
        ContentValues values = new ContentValues();
        boolean isUpdated = false;

        if (uri == null) {
            Log.d(TAG, "updateSmsAppId uri is null");
            return false;
        }
        values.put("app_id",-1);

        result = getContentResolver().update(Uri.parse(uri), values, null,null);
        Log.i(TAG, "updateSmsAppId: " + result);
        if (result > 1) {
            isUpdated = true;
        }
        return isUpdated;
    }

    /**
     * Tells the messaging app about the sent message; handleSmsSent passes mAddress and mTextBody
     * as addressList and subject.
     */
    private void sendIntentForMsgServerSync(Context context, String uri,
            String addressList, String subject) {

        Log.d(TAG, "sendIntentForMsgServerSync uri : " + uri);
        Intent intent = null;
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_NOTIFICATION_TYPE, MESSAGE_AMBS_EVENT_NOTI);
        extras.putInt(EXTRA_AMBS_TYPE, 1);
        extras.putString(EXTRA_MESSAGE_URI, uri);
        extras.putString(EXTRA_ADDRESS, addressList);
        extras.putString(EXTRA_BODY, subject);

        // Check if new messenger client is installed or not
        if (isNewMessageClientInstalled(context)) {
            intent = new Intent(NEW_MESSENGER_ACTION_MSG_SEND_NOTI);
        } else {
            intent = new Intent(AMBS_ACTION_CS_RESPONSE);
        }
        // setPackage limits delivery to the messaging package.
        intent.setPackage(SAPackageInfo.getMessagePackageName());
        intent.putExtras(extras);
        // The installation check runs a second time here; with the older action, receivers must
        // hold BROADCAST_NOTIFICATION_PERMISSION.
        if (!isNewMessageClientInstalled(context)) {
            context.sendBroadcast(intent, BROADCAST_NOTIFICATION_PERMISSION);
        } else {
            context.sendBroadcast(intent);
        }
    }

    /**
     * Returns true only on Android M or later when the messaging package is installed with a
     * versionCode of at least 500000000; any lookup failure gives false.
     */
    private boolean isNewMessageClientInstalled(Context context) {
        boolean isInstalled = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return isInstalled;
        }

        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            Log.e(TAG, "isNewMessageClientInstalled : pm = null");
            return isInstalled;
        }

        try {
            PackageInfo packageInfo = pm.getPackageInfo(SAPackageInfo.getMessagePackageName(), 0);
            if (packageInfo != null && packageInfo.versionCode >= 500000000) {
                Log.d(TAG, "isNewMessageClientInstalled : " + packageInfo.versionCode);
                isInstalled = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "isNewMessageClientInstalled : can't get package info of message");
        }
        Log.d(TAG, "isNewMessageClientInstalled : " + isInstalled);

        return isInstalled;
    }
}
