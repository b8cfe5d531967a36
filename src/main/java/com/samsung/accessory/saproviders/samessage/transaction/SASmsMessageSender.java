/*
 * Queues an outgoing SMS in the local provider, one row per recipient, then broadcasts a send
 * action to SASmsReceiver, which processes the queue. The constructor copies the recipients and
 * looks up the service center from the thread's inbox. sendMessage runs the queueing, throws when
 * there is no body or no recipient, and otherwise returns false.
 */
package com.samsung.accessory.saproviders.samessage.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Sms.Inbox;

import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.providers.SASmsProvider;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

public class SASmsMessageSender implements SAMessageSender {
    private static final String TAG = "GM/SmsMessageSender";
    /**
     * Indices into SERVICE_CENTER_PROJECTION; they must follow its column order.
     */
    private static final int COLUMN_REPLY_PATH_PRESENT = 0;
    private static final int COLUMN_SERVICE_CENTER = 1;

    protected final Context mContext;
    private final String[] mDests;
    protected final String mMessageText;
    protected final int mNumberOfDests;
    protected final long mThreadId;
    protected long mSendId;
    private int mAccMsgId;
    /**
     * Stays -1 unless the seven-argument constructor supplies a SIM; the value is passed to
     * createSms as is.
     */
    private int mSimId = -1;
    private SASmsProvider mSmsProvider;
    protected final String mServiceCenter;

    private final String[] SERVICE_CENTER_PROJECTION = new String[] {
            Inbox.REPLY_PATH_PRESENT,
            Inbox.SERVICE_CENTER,
    };

    public SASmsMessageSender(Context context, String[] dests,
            String messageText, long threadId) {
        mContext = context;
        mMessageText = messageText;

        // The array is copied, so later changes to the caller's array don't affect the queued
        // recipients; null gives zero recipients, which queueMessage rejects.
        if (dests != null) {
            mNumberOfDests = dests.length;
            mDests = new String[mNumberOfDests];
            System.arraycopy(dests, 0, mDests, 0, mNumberOfDests);
        } else {
            mNumberOfDests = 0;
            mDests = null;
        }
        mThreadId = threadId;
        // Looked up once, at construction, from the thread's inbox.
        mServiceCenter = getOutgoingServiceCenter(threadId);
    }

    /**
     * With the four-argument constructor, send id and accessory message id stay 0.
     */
    public SASmsMessageSender(Context context, String[] dests,
                              String messageText, long threadId, long sendId, int accMsgId) {
        this(context, dests, messageText, threadId);
        mSendId = sendId;
        mAccMsgId = accMsgId;
    }

    public SASmsMessageSender(Context context, String[] dests,
                              String messageText, long threadId, long sendId, int accMsgId, int simId) {
        this(context, dests, messageText, threadId);
        mSendId = sendId;
        mAccMsgId = accMsgId;
        mSimId = simId;
    }

    @Override
    public boolean sendMessage(long token) throws Exception {
        return queueMessage(token);
    }

    private boolean queueMessage(long token) throws Exception {
        // Only a null body is rejected; an empty string is still queued.
        if ((mMessageText == null) || (mNumberOfDests == 0)) {
            // Don't try to send an empty message, or one with no recipients
            throw new Exception("Null message body or dest.");
        }

        mSmsProvider = new SASmsProvider(mContext);
        // Each recipient gets its own row; an SQLiteException on one row is logged and the loop
        // goes on, so some recipients may be queued and others not.
        for(int i=0;i < mNumberOfDests;i++){
            try {
                Log.i(TAG, "queueMessage mThreadId: " + mThreadId + " mSimId: " + mSimId);
                ContentValues values = mSmsProvider.createSms(mDests[i], mMessageText, mSendId, mAccMsgId, mSimId);
                mSmsProvider.InsertSms(values);
            }catch(SQLiteException e) {
                Log.e(TAG, "queueMessage SQLiteException", e);
            }
        }

        // Explicit intent for SASmsReceiver; it is broadcast even when every insert failed.
        Intent intent = new Intent(SASmsReceiverService.ACTION_SEND_MESSAGE,
                null, mContext, SASmsReceiver.class);
        BroadcastHelper.sendBroadcast(mContext, intent);
        return false;
    }

    private String getOutgoingServiceCenter(long threadId) {
        String serviceCenter = null;
        Cursor cursor = null;
        try {
            // Rows come in the inbox's default order and only the first is used; its service
            // center is taken only when its reply-path flag is 1, otherwise, or after a
            // SecurityException, the result is null.
            cursor = mContext.getContentResolver().query(Inbox.CONTENT_URI,
                    SERVICE_CENTER_PROJECTION, Sms.Inbox.THREAD_ID + " = " + threadId, null,
                    Sms.Inbox.DEFAULT_SORT_ORDER);
            if (cursor != null && cursor.moveToFirst()) {
                boolean replyPathPresent = (1 == cursor.getInt(COLUMN_REPLY_PATH_PRESENT));
                if (replyPathPresent) {
                    serviceCenter = cursor.getString(COLUMN_SERVICE_CENTER);
                }
            }
        } catch (SecurityException ex) {
            Log.e(TAG, "getOutgoingServiceCenter SecurityException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return serviceCenter;
    }
}
