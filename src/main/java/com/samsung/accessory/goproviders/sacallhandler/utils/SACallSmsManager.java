package com.samsung.accessory.goproviders.sacallhandler.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import java.util.concurrent.atomic.AtomicInteger;

import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerService;

/**
 * Sends the message a call is rejected with, as one text. The call handler hears the result as
 * ACTION_SENT_SMS_ACTION, which names the number and the message.
 */
public class SACallSmsManager {

    private static final AtomicInteger sRequestCode = new AtomicInteger();

    /** subId is the subscription the call came in on, or WRONG_SUBSCRIPTIONID for the default one. */
    public static void sendSms(Context context, String number, String message, int subId) {
        SmsManager smsManager = subId == SACallHandlerService.WRONG_SUBSCRIPTIONID ? SmsManager.getDefault()
                : SmsManager.getSmsManagerForSubscriptionId(subId);
        Intent sent = new Intent(SACallHandlerService.ACTION_SENT_SMS_ACTION)
                .setPackage(context.getPackageName())
                .putExtra(SACallHandlerService.SENT_SMS_NUMBER, number)
                .putExtra(SACallHandlerService.SENT_SMS_MESSAGE, message);
        PendingIntent sentIntent = PendingIntent.getBroadcast(context, sRequestCode.getAndIncrement(), sent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        smsManager.sendTextMessage(number, null, message, sentIntent, null);
    }
}
