package com.samsung.accessory.saproviders.saemail.backend;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.PowerManager;
import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.SAEmailResourceHelper;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailNotificationJsonDataModel;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailSyncJsonDataModel;
import com.samsung.accessory.saproviders.saemail.nsync.model.SAEmailStateInfo;
import com.samsung.accessory.saproviders.saemail.setting.SAEmailAccountInfoXml;
import com.samsung.android.sdk.accessory.SAAgentV2;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accessory agent that answers peer requests with JSON messages. Context, sequence number, ack
 * mode, peer id and the last state snapshot are static, so they are shared by every instance.
 */
public class SAEmailProviderImpl extends SAAgentV2 {
    private static Context sContext = null;

    private static final String TAG = SAEmailProviderImpl.class.getSimpleName();

    /**
     * Serialized state param from the last compare, used to skip sends when nothing changed. It is
     * null until the first state request.
     */
    private static String mPreviousStateItem = null;
    /**
     * Sequence number stamped on outgoing messages. The moreover and init responses advance it by
     * one.
     */
    private static int mSeqId;
    private static boolean isAckSupport = false;
    /**
     * Peer id used for raw writes when acks are not supported.
     */
    private static String mConnectedPeerId = "0";

    /* packaging json data for moreover event and write it
     * @param jsonArray, it holds json data
     */
    private void sendMoreoverResponse(String jsonArray) {

        // Reads the requested message id, account, cut range and already-known image content IDs
        // from the request. It then returns that slice of the body plus the images still missing.
        SAEmailNotiLogs.LogD(TAG, "sendMoreoverResponse()");

        // These defaults stand when parsing fails. Fields read before the failing key keep their
        // parsed values.
        long original_index = 0;
        String account_id = "";
        int last_index = 0, start_index = -1;
        String[] imageCampId = null;
        ArrayList<SAEmailNotificationJsonDataModel.ImageDataList> list = new ArrayList<SAEmailNotificationJsonDataModel.ImageDataList>();

        try {
            JSONObject jsonObject = new JSONObject(jsonArray);
            JSONObject paramJsonObject = jsonObject.getJSONObject("param");

            original_index = paramJsonObject.getLong("original-msg-id");
            account_id = paramJsonObject.getString("account-id");
            last_index = paramJsonObject.getInt("last-index");

            start_index = paramJsonObject.getInt("start-index");

            JSONArray tempJsonArray = paramJsonObject.getJSONArray("imageCids");
            if (null != tempJsonArray) {
                imageCampId = new String[tempJsonArray.length()];
                for (int i = 0; i < tempJsonArray.length(); i++) {
                    String temp = tempJsonArray.getString(i);
                    imageCampId[i] = temp;
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        String moreoverMessage = "";
        String htmlBodyText = null;

        // ----------------------------------------------------------------------------------------------------------- DB SET
        final ContentResolver resolver = sContext.getContentResolver();
        Cursor bodyCursor = null;

        try {
            bodyCursor = resolver.query(SAEmailConfig.getBodyUri(), null, "messageKey=" + original_index, null, null);

            if (bodyCursor != null && bodyCursor.moveToFirst()) {
                moreoverMessage = bodyCursor.getString(bodyCursor.getColumnIndex("textContent"));
                htmlBodyText = bodyCursor.getString(bodyCursor.getColumnIndex("htmlContent"));

                if ((htmlBodyText != null) && (!htmlBodyText.equals(""))) {

                    SAEmailNotiLogs.LogV(TAG, ">>> has htmlMsg");
                    moreoverMessage = SAEmailDataEmailSnippet.fromHtmlTextWithImage(htmlBodyText, htmlBodyText.length());

                    if (SAEmailDataEmail.parseHtmlATag(htmlBodyText.toUpperCase())) {
                        SAEmailNotiLogs.LogD(TAG, "body has image");
                    } else {
                        SAEmailNotiLogs.LogD(TAG, "body does not contain image");
                    }
                }
            } else {
                moreoverMessage = "";
            }
            SAEmailDataEmail emailDataJson = new SAEmailDataEmail(sContext);
            List<String> imgscidList = SAEmailDataEmail.parseImageDatafromCid(moreoverMessage);
            // Content IDs the peer already holds are removed, so only images it still lacks are
            // fetched.
            if (null != imageCampId) {
                for (int j = 0; j < imageCampId.length; j++) {
                    if (imgscidList.contains(imageCampId[j]))
                        imgscidList.remove(imageCampId[j]);
                }
            }

            // With no images left, a single placeholder entry with empty fields and size 0 is
            // sent, so the list is never empty.
            if (imgscidList.size() > 0) {
                list = emailDataJson.getImageData(imgscidList, original_index);
            } else {
                final SAEmailNotificationJsonDataModel.ImageDataList imageDataList = new SAEmailNotificationJsonDataModel.ImageDataList();
                imageDataList.setContentData("");
                imageDataList.setContentId("");
                imageDataList.setContentName("");
                imageDataList.setContentSize(0);
                imageDataList.setContentType("");
                list.add(imageDataList);
            }

            char[] tempString = moreoverMessage.toCharArray();
            SAEmailNotiLogs.LogV(TAG, ">>> tempString.length =  " + tempString.length + " last_index  = " + last_index);

            // a body shorter than the requested index is sent whole and marked with -1
            int tag_index = last_index;
            // Worked numbers: a 1000-char body with last_index 500 keeps chars 0..499 and ends in
            // "<tag:thisisover500>". A 300-char body with the same request keeps all 300 chars and
            // ends in "<tag:thisisover-1>".
            if (tempString.length < last_index) {
                tag_index = tempString.length;
                last_index = -1;
            }
            SAEmailNotiLogs.LogV(TAG, ">>> tag_index" + last_index);

            char[] smallString = new char[tag_index];
            for (int ii = 0; ii < tag_index; ii++) {
                smallString[ii] = tempString[ii];
            }

            SAEmailNotiLogs.LogV(TAG, ">>> start_index" + start_index);
            // A start_index of -1 means "from the beginning". For example, start 200 with the
            // 500-char cut sends chars 200..499, which is 300 chars. Any other negative start
            // makes the String constructor throw, and the catch below then sends the -2 marker.
            if (start_index != -1) {
                SAEmailNotiLogs.LogV(TAG, ">>> start_index = " + start_index + " smallMsg.length = " + smallString.length);
                // A start at or past the cut gives an empty body, but the end tag is still
                // appended so the peer can see where the body stops.
                if (start_index < smallString.length) {
                    moreoverMessage = new String(smallString, start_index, smallString.length - start_index);
                } else {
                    moreoverMessage = "";
                }
                moreoverMessage += "<tag:thisisover" + last_index + ">";
            } else {
                String smallMegs = new String(smallString, 0, smallString.length);
                moreoverMessage = smallMegs + "<tag:thisisover" + last_index + ">";
            }
            SAEmailNotiLogs.LogV(TAG, ">>> textContent " + moreoverMessage);
            if (bodyCursor != null) {
                bodyCursor.close();
            }
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "Exeption = " + e.toString());
            if (bodyCursor != null) {
                try {
                    bodyCursor.close();
                } catch (Exception ignored) {
                    SAEmailNotiLogs.LogE(TAG, "Exception = " + e.toString());
                }
            }
            // Any failure while reading or cutting the body replaces it with the -2 end tag alone.
            // The image list keeps whatever it held at that point.
            moreoverMessage = "<tag:thisisover" + -2 + ">";
        }

        // ----------------------------------------------------------------------------------------------------------- DB END
        SAEmailNotificationJsonDataModel.MoreoverReqMessageParam paramObject = new SAEmailNotificationJsonDataModel.MoreoverReqMessageParam(account_id, moreoverMessage, original_index, list);

        SAEmailNotificationJsonDataModel.MoreoverReqMessage reqMoreoverMessage = new SAEmailNotificationJsonDataModel.MoreoverReqMessage(paramObject, mSeqId);
        String jsonString = null;

        try {
            JSONObject rst = reqMoreoverMessage.toJSON();
            jsonString = rst.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SAEmailNotiLogs.LogV(TAG, ">>> Text " + "sendMoreoverResponse" + " message: " + jsonString);
        // The sequence number advances even when serialization failed and nothing is sent.
        mSeqId = mSeqId + 1;

        if (null != jsonString) {
            // With ack support the model object goes through sendEmailData. Otherwise the raw JSON
            // text is written to the connected peer.
            if (isAckSupport) {
                sendEmailData(reqMoreoverMessage);
            } else {
                write(mConnectedPeerId, jsonString);
            }
        }
    }

    /* packaging json data for email state request event
     * @param forceSync, it holds whether email state need to be handled forcefully even though state is not changed.
     */

    private void sendEmailStateResponse(boolean forceSync) {
        SAEmailNotiLogs.LogD(TAG, "sendEmailStateResponse()");
        JSONArray unreadJsonArray = new JSONArray();
        JSONArray readJsonArray = new JSONArray();
        JSONArray flaggedJsonArray = new JSONArray();
        JSONArray unflaggedJsonArray = new JSONArray();
        JSONArray statusJsonArray = new JSONArray();
        JSONArray notDeletedArray = new JSONArray();
        JSONArray irmDataArray = new JSONArray();

        SAEmailSyncJsonDataModel.MessageItemParam messageItemParamUnread = null;
        SAEmailSyncJsonDataModel.MessageItemParam messageItemParamRead = null;
        SAEmailSyncJsonDataModel.MessageItemParam messageItemParamFlagged = null;
        SAEmailSyncJsonDataModel.MessageItemParam messageItemParamUnflagged = null;
        SAEmailSyncJsonDataModel.MessageItemParam messageItemParamStatus = null;
        SAEmailSyncJsonDataModel.MessageItemParam messageItemParamInotDeleted = null;
        SAEmailSyncJsonDataModel.MessageItemParam messageItemParamIrmData = null;

        SAEmailSyncJsonDataModel.StateSyncMessageParam stateItemParam = null;
        int[] deleteMsgID = null;
        int[] irmIsNotEnabledMsgID = null;

        ContentResolver resolver = sContext.getContentResolver();
        Cursor curState = resolver.query(SAEmailStateInfo.CONTENT_URI, null, null, null, null);
        int itemID;
        long unRead = -1;
        long flagged = -1;
        long isNotDeleted = -1;
        long isEAS = 0;
        long irmDataOfMessageKey = -1;
        long irmDeleteFlag = -1;

        if (curState != null && curState.getCount() > 0) {
            int itemDeleted = 0;
            int irmIsNotEnabled = 0;
            curState.moveToFirst();
            // Both ID arrays are sized to the full row count, and slots past the last match stay
            // 0. Their length checks below therefore hold whenever the cursor returned rows.
            deleteMsgID = new int[curState.getCount()];
            irmIsNotEnabledMsgID = new int[curState.getCount()];

            do {
                itemID = curState.getInt(curState.getColumnIndex("item_id"));
                unRead = curState.getLong(curState.getColumnIndex("flagRead"));
                flagged = curState.getLong(curState.getColumnIndex("flagStatus"));
                isNotDeleted = curState.getLong(curState.getColumnIndex("isNotDeleted"));
                isEAS = curState.getLong(curState.getColumnIndex("isEAS"));
                irmDataOfMessageKey = curState.getLong(curState.getColumnIndex("irm"));
                irmDeleteFlag = curState.getLong(curState.getColumnIndex("irmDeleted"));
                // flagRead 0 marks unread, and every other value is treated as read.
                if (unRead == 0) {
                    unreadJsonArray.put(itemID);
                } else {
                    readJsonArray.put(itemID);
                }

                // For EAS accounts only flagStatus 2 counts as flagged, and values other than 0
                // and 2 go to the status list. For other accounts any nonzero value is flagged.
                if (isEAS == 0) {
                    if (flagged == 0) {
                        unflaggedJsonArray.put(itemID);
                    } else {
                        flaggedJsonArray.put(itemID);
                    }
                } else {
                    if (flagged == 0) {
                        unflaggedJsonArray.put(itemID);
                    } else if (flagged == 2) {
                        flaggedJsonArray.put(itemID);
                    } else {
                        statusJsonArray.put(itemID);

                    }
                }

                // Rows with isNotDeleted 0 go to notDeletedArray and deleteMsgID. Only rows with
                // isNotDeleted 1 are checked for irm changes.
                if (isNotDeleted == 0) {
                    notDeletedArray.put(itemID);
                    deleteMsgID[itemDeleted++] = itemID;
                }
                //irm
                if ((irmDataOfMessageKey != irmDeleteFlag) && (isNotDeleted == 1)) {
                    irmDataArray.put(itemID);
                    irmIsNotEnabledMsgID[irmIsNotEnabled++] = itemID;
                }

            } while (curState.moveToNext());
        }

        if (null != curState && !curState.isClosed()) {
            curState.close();
        }
        messageItemParamUnread = new SAEmailSyncJsonDataModel.MessageItemParam(unreadJsonArray);
        messageItemParamRead = new SAEmailSyncJsonDataModel.MessageItemParam(readJsonArray);
        messageItemParamFlagged = new SAEmailSyncJsonDataModel.MessageItemParam(flaggedJsonArray);
        messageItemParamUnflagged = new SAEmailSyncJsonDataModel.MessageItemParam(unflaggedJsonArray);
        messageItemParamStatus = new SAEmailSyncJsonDataModel.MessageItemParam(statusJsonArray);
        messageItemParamInotDeleted = new SAEmailSyncJsonDataModel.MessageItemParam(notDeletedArray);
        messageItemParamIrmData = new SAEmailSyncJsonDataModel.MessageItemParam(irmDataArray);
        stateItemParam = new SAEmailSyncJsonDataModel.StateSyncMessageParam(messageItemParamRead, messageItemParamUnread, messageItemParamFlagged, messageItemParamUnflagged,
                messageItemParamStatus, messageItemParamInotDeleted, messageItemParamIrmData);

        SAEmailSyncJsonDataModel.StateSyncMessage reqStateSyncMessage = new SAEmailSyncJsonDataModel.StateSyncMessage(stateItemParam, mSeqId);
        String jsonString = null;
        boolean isSend = false;
        try {
            // The state is sent only when the serialized param differs from the previous snapshot,
            // compared ignoring case. An unforced first call just stores the baseline and sends
            // nothing. A forced call always refreshes the baseline and proceeds.
            if (!forceSync) {
                if (mPreviousStateItem != null) {
                    if (!mPreviousStateItem.equalsIgnoreCase(stateItemParam.toJSON().toString())) {
                        mPreviousStateItem = stateItemParam.toJSON().toString();
                        isSend = true;
                    }
                } else {
                    mPreviousStateItem = stateItemParam.toJSON().toString();
                }
            } else {
                mPreviousStateItem = stateItemParam.toJSON().toString();
            }
            JSONObject rst = reqStateSyncMessage.toJSON();
            jsonString = rst.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cleanup of deleted and irm rows runs only after a detected change or a forced sync.
        // Otherwise those rows stay and are reported again next time.
        if ((isSend || forceSync) && (null != jsonString)) {
            if (null != deleteMsgID && deleteMsgID.length > 0) {
                deleteEmailStateItem();
            }
            if ((null != irmIsNotEnabledMsgID) && (irmIsNotEnabledMsgID.length > 0)) {
                updateIrmStateItem(irmIsNotEnabledMsgID);
            }

        }
    }

    /**
     * Builds the init reply: ack and version support, the account list, and the email app's
     * "support" package list. It uses the current sequence number and then advances it by one.
     */
    private void sendInitResponse() {
        SAEmailNotiLogs.LogD(TAG, "sendInitResponse()");
        List<SAEmailNotificationJsonDataModel.AccountIdList> mAccountIdList;

        boolean isSupportPpp = checkEmailVersion(sContext);
        int seq_ID = mSeqId;

        SAEmailNotiLogs.LogD(TAG, "LOGIN_ACCOUNTS_CHANGED_ACTION");
        // Passing true here and false in sendInitAccount is the only difference in how the two
        // paths reconcile the account XML.
        SAEmailAccountInfoXml.reconcileAccountInfoXml(sContext, true);
        SAEmailAccountInfoXml newXml = new SAEmailAccountInfoXml();
        // When no account XML can be loaded a new one is created, so the account list below may be
        // empty.
        if (!newXml.loadXml(sContext))
            newXml.createXml(sContext);

        mAccountIdList = new ArrayList<SAEmailNotificationJsonDataModel.AccountIdList>();
        SAEmailDataEmail ed = new SAEmailDataEmail(sContext);

        if (newXml.getAccountIds().size() > 0) {
            for (int i = 0; i < newXml.getAccountIds().size(); i++) {
                // EAS accounts carry their EAS policy and a true flag. Other accounts get an empty
                // PolicyDataSet and false.
                if (ed.isEasAccount(newXml.getAccountIds().get(i).getAccountId())) {
                    mAccountIdList.add(new SAEmailNotificationJsonDataModel.AccountIdList(newXml.getAccountIds().get(i).getAccountId(),
                            newXml.getAccountIds().get(i).getDisplayName(),
                            ed.getAccountNamebyId(newXml.getAccountIds().get(i).getAccountId()),
                            ed.getAccountEASpolicy(newXml.getAccountIds().get(i).getAccountId()),
                            SAEmailResourceHelper.getInstance(sContext).getAccountColorInt(newXml.getAccountIds().get(i).getAccountId()), true));

                } else {
                    mAccountIdList.add(new SAEmailNotificationJsonDataModel.AccountIdList(newXml.getAccountIds().get(i).getAccountId(),
                            newXml.getAccountIds().get(i).getDisplayName(),
                            ed.getAccountNamebyId(newXml.getAccountIds().get(i).getAccountId()), new SAEmailNotificationJsonDataModel.PolicyDataSet(),
                            SAEmailResourceHelper.getInstance(sContext).getAccountColorInt(newXml.getAccountIds().get(i).getAccountId()), false));

                }
            }
        }

        JSONArray account_ids = new JSONArray();
        // A JSONException stops the loop, leaving only the accounts added before it.
        try {
            for (SAEmailNotificationJsonDataModel.AccountIdList element : mAccountIdList) {
                account_ids.put(element.toJSON());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String Package = "";
        // The sync package is read first, and the provider package only when sync is not
        // installed. The composer package, when installed, overrides either result.
        if (SAEmailConfig.isNewEmail()) {
            try {
                Bundle metaData = sContext.getPackageManager().getApplicationInfo("com.samsung.android.email.sync", PackageManager.GET_META_DATA).metaData;
                if (null != metaData) {
                    // Concatenating with "" turns a missing "support" value into the text "null".
                    // The composer and legacy lookups do not do this, so a missing value there
                    // leaves Package null.
                    Package = metaData.getString("support") + "";

                }
            } catch (PackageManager.NameNotFoundException e) {
                try {
                    Bundle metaData = sContext.getPackageManager().getApplicationInfo("com.samsung.android.email.provider", PackageManager.GET_META_DATA).metaData;
                    if (null != metaData) {
                        Package = metaData.getString("support") + "";
                    }
                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                }
            }
            try {
                Bundle metaData = sContext.getPackageManager().getApplicationInfo("com.samsung.android.email.composer", PackageManager.GET_META_DATA).metaData;
                if (null != metaData) {
                    Package = metaData.getString("support");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Bundle metaData = sContext.getPackageManager().getApplicationInfo("com.android.email", PackageManager.GET_META_DATA).metaData;
                if (null != metaData) {
                    Package = metaData.getString("support");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        JSONArray packageJson = null;
        if (Package != null) {
            // "support" holds a semicolon-separated list, so "a;b" becomes ["a","b"]. An empty
            // string still yields one empty element, so the longer constructor is used whenever
            // Package is non-null.
            String[] packageArray = Package.split(";");
            packageJson = new JSONArray();
            for (int i = 0; i < packageArray.length; i++) {
                packageJson.put(packageArray[i]);
            }
        }

        SAEmailSyncJsonDataModel.InitSyncMessageParam messageParam;
        // The shorter constructor is used only when Package ended up null.
        if (null != packageJson && packageJson.length() > 0) {
            messageParam = new SAEmailSyncJsonDataModel.InitSyncMessageParam(isAckSupport, isSupportPpp, account_ids, packageJson);
        } else {
            messageParam = new SAEmailSyncJsonDataModel.InitSyncMessageParam(isAckSupport, isSupportPpp, account_ids);
        }

        SAEmailSyncJsonDataModel.InitSyncMessage reqAccountInfoMessage = new SAEmailSyncJsonDataModel.InitSyncMessage(messageParam, seq_ID);

        String jsonString = null;
        try {
            JSONObject rst = reqAccountInfoMessage.toJSON();
            jsonString = rst.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SAEmailNotiLogs.LogV(TAG, ">>> Text " + "sendReplyInitResponse" + " message: " + jsonString);

        seq_ID = seq_ID + 1;
        mSeqId = seq_ID;
        if (null != jsonString) {
            if (isAckSupport) {
                sendEmailData(reqAccountInfoMessage);
            } else {
                write(mConnectedPeerId, jsonString);
            }

        }
    }

    /**
     * Sends the current account list. Then, if notifications are enabled, it sends an empty sync
     * request with 1 to mark the start of email sync.
     */
    private void sendInitAccount() {
        SAEmailAccountInfoXml.reconcileAccountInfoXml(sContext, false);
        SAEmailAccountInfoXml newXml = new SAEmailAccountInfoXml();
        if (!newXml.loadXml(sContext))
            newXml.createXml(sContext);

        List<SAEmailNotificationJsonDataModel.AccountIdList> mAccountIdList = new ArrayList<SAEmailNotificationJsonDataModel.AccountIdList>();
        SAEmailDataEmail ed = new SAEmailDataEmail(sContext);

        if (newXml.getAccountIds().size() > 0) {
            for (int i = 0; i < newXml.getAccountIds().size(); i++) {
                if (ed.isEasAccount(newXml.getAccountIds().get(i).getAccountId())) {

                    mAccountIdList.add(new SAEmailNotificationJsonDataModel.AccountIdList(newXml.getAccountIds().get(i).getAccountId(), newXml
                            .getAccountIds().get(i).getDisplayName(), ed.getAccountNamebyId(newXml.getAccountIds().get(i).getAccountId()), ed
                            .getAccountEASpolicy(newXml.getAccountIds().get(i).getAccountId()), SAEmailResourceHelper.getInstance(sContext)
                            .getAccountColorInt(newXml.getAccountIds().get(i).getAccountId()), true));

                } else {
                    mAccountIdList.add(new SAEmailNotificationJsonDataModel.AccountIdList(newXml.getAccountIds().get(i).getAccountId(), newXml
                            .getAccountIds().get(i).getDisplayName(), ed.getAccountNamebyId(newXml.getAccountIds().get(i).getAccountId()),
                            new SAEmailNotificationJsonDataModel.PolicyDataSet(), SAEmailResourceHelper.getInstance(sContext).getAccountColorInt(
                            newXml.getAccountIds().get(i).getAccountId()), false));

                }
            }
        }

        sendAccountData(mAccountIdList);

        // indicate email sync start to the accessory
        if (getNotificationEnabled()) {
            sendSyncRequestToNs(new ArrayList<SAEmailSyncDataStructure>(), 1);
        }
    }

    /**
     * Opens the email app on the phone at the message id sent by the peer. The id defaults to -1
     * when the request cannot be parsed.
     */
    private void showOnDevice(String data) {
        SAEmailNotiLogs.LogD(TAG, "showOnDevice()");
        long file_no = 0;
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject paramJsonObject = jsonObject.getJSONObject("param");
            file_no = paramJsonObject.getLong("originalMsgId");
        } catch (JSONException e1) {
            e1.printStackTrace();
            file_no = -1;
        }

        Intent viewIntent = new Intent();
        viewIntent.setAction(Intent.ACTION_VIEW);
        if (SAEmailConfig.isNewEmail()) {
            if (SAEmailConfig.isOneApkEmail()) {
                viewIntent.setComponent(new ComponentName("com.samsung.android.email.provider", "com.samsung.android.email.ui.activity.MessageListXL"));
            } else {
                viewIntent.setComponent(new ComponentName("com.samsung.android.email.ui", "com.samsung.android.email.ui.activity.MessageListXL"));
            }
            addDefaultFlag(viewIntent);
            viewIntent.putExtra("MESSAGE_ID", file_no);
            sContext.startActivity(viewIntent);

        } else {
            viewIntent.setClassName("com.android.email", "com.android.email.activity.Welcome");
        }

        viewIntent.setType("vnd.android.cursor.item/email");
        viewIntent.putExtra("com.android.email.MessageView_message_id", file_no);
        viewIntent.putExtra("com.android.email.LogProvider", "com.android.email.LogProvider");

        // The 5000 ms timeout lets the wake lock release itself. The screen is woken and the
        // keyguard dismissed before launch so the activity is visible.
        PowerManager.WakeLock mWakeLock = ((PowerManager) sContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
        mWakeLock.acquire(5000);
        dismissKeyguard();

        try {
            addDefaultFlag(viewIntent);
            sContext.startActivity(viewIntent);
        } catch (Exception activityNotFoundException) {
            SAEmailNotiLogs.LogE(TAG, "startActivity : ActivityNotFoundException");
        }
    }
}
