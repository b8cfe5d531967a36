/*
 * Sends one SMS body to a single destination as a multipart message, through a SmsManager chosen
 * for the configured SIM slot. sendMessage first checks the body and picks the manager. It then
 * splits the text, strips separators from the number, and sets the status column of the stored row
 * named by mUri to 4 through SASmsProvider. Only after that does it hand the parts to the
 * platform. Each part carries a sent broadcast back to SASmsReceiver with mUri as its data, and
 * only the last part's broadcast carries EXTRA_MESSAGE_SENT_SEND_NEXT.
 */
package com.samsung.accessory.saproviders.samessage.transaction;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.providers.SASmsProvider;
import com.samsung.accessory.saproviders.samessage.utils.SATelephonyUtils;

import java.util.ArrayList;

public class SASmsSingleRecipientSender extends SASmsMessageSender {

    private static final String TAG = "GM/SmsSingleRecipientSender";
    /**
     * The six-argument constructor leaves this at 0, so on a multi-SIM device that constructor's
     * messages take the slot-0 path in sendMessage.
     */
    private int mSimId;
    private Uri mUri;

    public SASmsSingleRecipientSender(Context mContext, String dest, String msgText, long threadId,
            boolean requestDeliveryReport, Uri uri) {
        super(mContext, null, msgText, threadId);
        mRequestDeliveryReport = requestDeliveryReport;
        mDest = dest;
        mUri = uri;
    }

    public SASmsSingleRecipientSender(Context mContext, String dest, String msgText, long threadId,
            boolean requestDeliveryReport, Uri uri, int simId) {
        super(mContext, null, msgText, threadId);
        mRequestDeliveryReport = requestDeliveryReport;
        mDest = dest;
        mUri = uri;
        mSimId = simId;
    }

    private final boolean mRequestDeliveryReport;
    private String mDest;

    @Override
    public boolean sendMessage(long token) throws Exception {
        Log.i(TAG, "sendMessage token: " + token);
        if (mMessageText == null) {
            // Don't try to send an empty message, and destination should be just
            // one.
            throw new Exception("Null message body or have multiple destinations.");
        }
        SmsManager smsManager = null;
        // A specific manager is looked up only on multi-SIM devices with slot 0 or 1. From API 22
        // the slot is first mapped to a subscription id; otherwise slot-based helpers from
        // SAAccessoryConfig are used.
        if (SAAccessoryConfig.isMultiSimDevice() && (mSimId == 0 || mSimId == 1)) {
            if (SAAccessoryConfig.isOverLollipopDevice()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                  int subscriptionId = SATelephonyUtils.getSubscriptionId(mContext, mSimId);
                            smsManager = SAAccessoryConfig.getSmsManagerForSubscriptionId(subscriptionId);
                } else {
                            smsManager=SAAccessoryConfig.getSmsManagerGetDefault(mSimId);
                }
            } else {
                        smsManager=SAAccessoryConfig.getMultiSimSmsGetDefault(mSimId);
            }
                    // A helper that yields null falls back to the default manager, so smsManager
                    // is non-null before divideMessage is called.
                    if (smsManager == null) {
                            smsManager = SmsManager.getDefault();
                    }
        } else {
            smsManager = SmsManager.getDefault();
        }

        ArrayList<String> messages = smsManager.divideMessage(mMessageText);

        // Strip separators from the destination phone number
        mDest = PhoneNumberUtils.stripSeparators(mDest);
        int messageCount = messages.size();
        if (messageCount == 0) {
            // Don't try to send an empty message.
            throw new Exception(("SmsMessageSender.sendMessage: divideMessage " +
                    "returned empty messages. Original message is \"" +
                    mMessageText + "\""));
        }

        SASmsProvider provider = new SASmsProvider(mContext);
        ContentValues values = new ContentValues();
        values.put("status", 4);
        // The first path segment must be the numeric row id. A segment of "5" gives the selection
        // "_id=5", and a non-numeric segment throws NumberFormatException before anything is sent.
        int msgId = Integer.parseInt(mUri.getPathSegments().get(0));
        String selection = "_id=" + msgId;
        long status = provider.update(values, selection, null);
        // An update count of zero means no row matched the id, so the method throws before
        // sendMultipartTextMessage is called.
        if (status == 0) {
            throw new Exception(("SmsMessageSender.sendMessage: couldn't " +
                    "move message to outbox: " + mUri));
        }
        Log.d(TAG, "sendMessage mRequestDeliveryReport: " + mRequestDeliveryReport);
        ArrayList<PendingIntent> deliveryIntents =
                new ArrayList<PendingIntent>(messageCount);
        ArrayList<PendingIntent> sentIntents =
                new ArrayList<PendingIntent>(messageCount);
        for (int i = 0; i < messageCount; i++) {
            // Every delivery slot is null, so no part asks for a delivery-report broadcast.
            deliveryIntents.add(null);

            Intent sendIntent = new Intent("com.android.mms.transaction.MESSAGE_SENT",
                    mUri,
                    mContext,
                    SASmsReceiver.class);

            // PendingIntents that differ only in extras are treated as the same one. The last part
            // therefore uses request code 1 to get its own PendingIntent holding the send-next
            // extra, while earlier parts share the code-0 one. For three parts the codes are 0, 0,
            // 1.
            int code = 0;
            if (i == messageCount - 1) {       // the last part triggers the next queued message
                code = 1;
                sendIntent.putExtra(SASmsReceiverService.EXTRA_MESSAGE_SENT_SEND_NEXT, true);
            }
            Log.i(TAG, "sendMessage sendIntent: " + sendIntent);
            sentIntents.add(PendingIntent.getBroadcast(
                    mContext, code, sendIntent, PendingIntent.FLAG_IMMUTABLE));
        }
        try {
            // mServiceCenter comes from the superclass. A platform exception is logged and
            // rethrown wrapped, so callers get a plain Exception whose message embeds the
            // original.
            smsManager.sendMultipartTextMessage(mDest, mServiceCenter, messages,
                    sentIntents, deliveryIntents);
        } catch (Exception ex) {
            Log.e(TAG, "SmsMessageSender.sendMessage: caught", ex);
            throw new Exception("SmsMessageSender.sendMessage: caught " + ex +
                    " from MSimSmsManager.sendTextMessage()");
        }
        log("sendMessage: threadId=" + mThreadId +
                ", uri=" + mUri + ", msgs.count=" + messageCount);
        // Returns false on every path that completes; failures surface only as thrown exceptions.
        return false;
    }

    private void log(String msg) {
        Log.i(TAG, "[SmsSingleRecipientSender] " + msg);
    }
}
