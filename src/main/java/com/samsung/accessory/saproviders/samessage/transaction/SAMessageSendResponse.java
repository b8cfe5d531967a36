/*
 * Turns the outcome of an outgoing SMS into a status report for the accessory. handleSendResponse
 * accepts only SMS content URIs and passes them to sendSmsResponse. That method finds the pending
 * send by the action string, reads the sent message from the telephony provider, records status
 * and SIM in the local provider and sends a RespondMessageStatusModel through SASapServiceManager.
 * Status 2 is reported when the telephony row is found; 5 when the send failed or the row is
 * missing.
 */
package com.samsung.accessory.saproviders.samessage.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.provider.Telephony.Sms;

import com.samsung.accessory.saproviders.SAProvidersApp;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageTransactionDataModel;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.providers.SASmsProvider;
import com.samsung.accessory.saproviders.samessage.sync.SASapServiceManager;

public class SAMessageSendResponse {
    private static final String TAG = "GM/SAMessageSendResponse";
    private static final String TYPE_SMS = "sms";
    private static final String URI_SMS = Sms.CONTENT_URI.toString();
    private static final String[] SMS_PROJECTION = new String[]{
            Sms._ID,
            Sms.ADDRESS,
            Sms.DATE,
            Sms.BODY,
            Sms.SUBSCRIPTION_ID
    };

    public static void handleSendResponse(String action, String uriString, int result){
        // A null URI is dropped without any report.
        if(uriString == null){
            return;
        }

        if(uriString.startsWith(URI_SMS)) {
            sendSmsResponse(action, uriString, result);
        }
        else {
            Log.e(TAG, "handleSendResponse uri : " + uriString);
        }
    }

    public static void sendSmsResponse(String action, String uriString, int result){
        Log.i(TAG, "sendSmsResponse");
        Context context =  SAProvidersApp.getContext();
        SASmsProvider provider = new SASmsProvider(context);
        // The action string serves as the key of the pending send row.
        ContentValues values = provider.getSendDataInfoByDraftId(action);
        if(values == null){
            Log.e(TAG, "sendSmsResponse values is null");
            return;
        }

        // Missing keys leave both ids at -1 and the SIM at 0; a report is sent only when both ids
        // are above zero.
        int msgId = -1;
        if(values.containsKey("_id")){
            msgId = values.getAsInteger("_id");
        }

        int accMsgId = -1;
        if(values.containsKey("accMsgId")){
            accMsgId = values.getAsInteger("accMsgId");
        }

        int simId = 0;
        if(values.containsKey("simId")){
            simId = values.getAsInteger("simId");
        }

        if(accMsgId > 0 && msgId > 0){
            Uri uri = Uri.parse(uriString);
            // Stays -1 when the URI has no path segment.
            long id = -1;
            String path = uri.getLastPathSegment();
            if(path != null){
                id = Long.parseLong(path);
            }

            // A failed send is reported with status 5, the current time and the locally stored
            // body; the local row's status is not updated in this branch.
            if(result == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_FAILED){
                Log.e(TAG, "sms outgoing failed");
                long ts = System.currentTimeMillis();
                String msg = "";
                if(values.containsKey("msgbody")){
                    msg = values.getAsString("msgbody");
                }

                sendSmsRespondMessageStatus(accMsgId, 5, msg,
                        id, TYPE_SMS, ts, simId);
                return;
            }

            // Gets an empty ContentValues when the telephony row can't be read, which selects
            // status 5 below.
            ContentValues smsValue = getTelephonySmsData(context, uri);

            String message = "";
            int status = 2;
            long ts = System.currentTimeMillis();
            // Found: status 2 with the telephony date and body. Not found: status 5 with the
            // current time and the locally stored body.
            if(smsValue.size() > 0) {
                ts = smsValue.getAsLong(Sms.DATE);
                message = smsValue.getAsString(Sms.BODY);
            }
            else{
                status = 5;
                if(values.containsKey("msgbody")){
                    message = values.getAsString("msgbody");
                }
            }

            // The local row is updated before the report is sent.
            updateMessageProvider(context, msgId, status, simId);

            sendSmsRespondMessageStatus(accMsgId, status, message,
                    id, TYPE_SMS, ts, simId);
        }
        else{
            Log.e(TAG, "skip sendResponse, accMsgId: " + accMsgId + ", msgId: " + msgId);
        }
    }

    private static void sendSmsRespondMessageStatus(int accMsgId, int status, String message,
                                                    long uriId, String type, long ts, int simId) {
        SAMessageTransactionDataModel.RespondMessageStatusModel model =
                new SAMessageTransactionDataModel.RespondMessageStatusModel(accMsgId, status, message,
                        uriId, type, ts, simId);

        SASapServiceManager.getInstance().sendData(model);
    }

    /**
     * Reads only the first matching row; the result stays empty when the cursor is null or has no
     * rows. try-with-resources skips close on a null cursor.
     */
    private static ContentValues getTelephonySmsData(Context context, Uri uri){

        ContentValues values = new ContentValues();
        try(Cursor cursor =
                    context.getContentResolver().query(uri, SMS_PROJECTION, null, null, null);){
            if(cursor != null){
                if(cursor.moveToNext()){
                    values.put(Sms.BODY,
                            cursor.getString(cursor.getColumnIndex(Sms.BODY)));
                    values.put(Sms.DATE,
                            cursor.getLong(cursor.getColumnIndex(Sms.DATE)));
                    values.put(Sms.ADDRESS,
                            cursor.getString(cursor.getColumnIndex(Sms.ADDRESS)));
                    values.put(Sms.SUBSCRIPTION_ID,
                            cursor.getInt(cursor.getColumnIndex(Sms.SUBSCRIPTION_ID)));
                }
            }
        }

        return values;
    }

    /**
     * Writes status and SIM to the local row whose _id equals msgId.
     */
    private static void updateMessageProvider(Context context ,int msgId, int status, int simId){
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("simId", simId);
        String selection = "_id=" + msgId;
        SASmsProvider provider = new SASmsProvider(context);
        provider.update(values, selection, null);
    }
}
