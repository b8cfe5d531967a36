package com.samsung.accessory.saproviders.saemail.backend;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.SAEmailFTService;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailModel;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailNotificationJsonDataModel;
import com.samsung.accessory.saproviders.saemail.datastructures.SAEmailNotificationDataStructure;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Peer-side agent that answers attachment, inline-image and item-state requests arriving as JSON,
 * and pushes alert, account and EAS policy messages to the connected peer.
 */
public class SAEmailProviderImpl extends SAAgentV2 {
    private static Context sContext = null;

    private static String TAG = "SAEmailProviderImpl";
    /**
     * Every raw write() targets this peer id; it starts as "0".
     */
    private static String mConnectedPeerId = "0";

    /**
     * False sends each outgoing message as a raw JSON string through write(); true passes the
     * message object to sendEmailData instead.
     */
    private static boolean isAckSupport = false;

    /*
     *  Incremental sequence number of a message
     */
    private static int mSeqId = 0;
    private IUHostManagerInterface mIUHostManager = null;

    public static SAEmailNotiNsSync mNsSync = null;
    public SAEmailFTService mSAEmailFTService = null;

    private SAPeerAgent mPeerAgent = null;

    /**
     * Looks up one attachment by id and replies whether it has a content URI, echoing the
     * attachment and original message ids.
     */
    private void sendAttachmentCheckReq(String jsonDoc) {
        SAEmailNotiLogs.LogD(TAG, "sendAttachmentCheckReq :: " + jsonDoc);
        // These stay 0 if the request fails to parse, so the query then runs with "_id = 0".
        long attachmentId = 0, originalMsgId = 0;
        boolean flag = false;
        SAEmailNotificationJsonDataModel.AttachmentCheckReqMessage check = new SAEmailNotificationJsonDataModel.AttachmentCheckReqMessage();
        try {
            check.fromJSON(jsonDoc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SAEmailNotificationJsonDataModel.AttachmentCheckReqMessageParam param = (SAEmailNotificationJsonDataModel.AttachmentCheckReqMessageParam) check.getAttachmentCheckReqMessageParam();
            attachmentId = param.getAttachmentId();
            originalMsgId = param.getOriginalMsgId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] PROJECTION = null;
        String selection = null;
        String sortOrder = null;
        String contentUri = "";
        Cursor cursor = null;
        // Index into PROJECTION; it must follow any reordering of that array.
        final int CONTENT_URI = 1;
        PROJECTION = new String[]{ "_id", "contentUri", "messageKey", };
        selection = "_id = " + attachmentId;
        try {
            cursor = sContext.getContentResolver().query(
                    SAEmailConfig.getAttachmentUri(), PROJECTION, selection,
                    null, sortOrder);
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "Exeption = " + e.toString());
        }
        if ((cursor != null) && (cursor.getCount() > 0)) {
            if (cursor.moveToFirst()) {
                // If several rows match, the values from the last row are kept.
                do {
                    contentUri = cursor.getString(cursor.getColumnIndex(PROJECTION[CONTENT_URI]));
                    SAEmailNotiLogs.LogE(TAG, "sendAttachmentCheckReq contentUri :: " + contentUri);
                } while (cursor.moveToNext());
            } else {
                contentUri = "";
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // The flag is false only when the row's contentUri column is null; when no row matched,
        // contentUri is still "" and the flag is true.
        if (null != contentUri) {
            flag = true;
        } else {
            contentUri = "";
        }

        SAEmailNotiLogs.LogD(TAG, "sendAttachmentCheckRes :: ");
        // Post-increment: this reply uses the current counter value and the next message gets one
        // more, e.g. 7 here, then 8.
        final int seqId = mSeqId++;
        SAEmailNotificationJsonDataModel.AttachmentCheckResMessageParam param = new SAEmailNotificationJsonDataModel.AttachmentCheckResMessageParam(attachmentId, originalMsgId, flag);
        SAEmailNotificationJsonDataModel.AttachmentCheckResMessage res = new SAEmailNotificationJsonDataModel.AttachmentCheckResMessage(param, seqId);
        String jsonDocRes = null;
        try {

            JSONObject jsonDoc1 = res.toJSON();
            jsonDocRes = jsonDoc1.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SAEmailNotiLogs.LogV(TAG, ">>> Text sendAttachmentCheckRes message: " + jsonDocRes);

        // If serialization failed, nothing is sent in either mode.
        if(jsonDocRes != null){
            if(isAckSupport){
                sendEmailData(res);
            } else {
                write(mConnectedPeerId, jsonDocRes);
            }
        }
    }

    /**
     * Either queues the attachment file for transfer to the peer or, when the attachment has no
     * content URI yet, broadcasts a download request to the email app.
     */
    private void sendAttachmentDownloadReq(String jsonDoc) {
        SAEmailNotiLogs.LogD(TAG, "sendAttachmentDownloadReq :: " + jsonDoc);
        long attachmentId = 0, originalMsgId = 0;
        SAEmailNotificationJsonDataModel.AttachmentDownloadReqMessage req = new SAEmailNotificationJsonDataModel.AttachmentDownloadReqMessage();
        try {
            req.fromJSON(jsonDoc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SAEmailNotificationJsonDataModel.AttachmentDownloadReqMessageParam param = (SAEmailNotificationJsonDataModel.AttachmentDownloadReqMessageParam) req.getAttachmentDownloadReqMessageParam();
            attachmentId = param.getAttachmentId();
            originalMsgId = param.getOriginalMsgId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] PROJECTION = null;
        String selection = null;
        String sortOrder = null;
        String contentUri = "";
        String fileName = "";
        String mimeType = "";
        // Stays -1 when no row matched.
        long fileSize = -1;
        Cursor cursor = null;
        // Indices into PROJECTION; MIME_TYPE and SIZE skip index 3 (messageKey), so all four must
        // change together with the array.
        final int FILENAME_COLUMN = 1;
        final int CONTENT_URI = 2;
        final int MIME_TYPE = 4;
        final int SIZE = 5;
        PROJECTION = new String[]{ "_id", "fileName",
                "contentUri", "messageKey",
                "mimeType", "size", };
        selection = "_id = " + attachmentId;
        try {
            cursor = sContext.getContentResolver().query(
                    SAEmailConfig.getAttachmentUri(), PROJECTION, selection,
                    null, sortOrder);
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "Exeption = " + e.toString());
        }
        if ((cursor != null) && (cursor.getCount() > 0)) {
            if (cursor.moveToFirst()) {
                do {
                    contentUri = cursor.getString(cursor.getColumnIndex(PROJECTION[CONTENT_URI]));
                    fileName =  cursor.getString(cursor.getColumnIndex(PROJECTION[FILENAME_COLUMN]));
                    mimeType = cursor.getString(cursor.getColumnIndex(PROJECTION[MIME_TYPE]));
                    fileSize = cursor.getLong(cursor.getColumnIndex(PROJECTION[SIZE]));
                    SAEmailNotiLogs.LogE(TAG, "sendAttachmentDownloadRes contentUri :: "
                            + contentUri);
                } while (cursor.moveToNext());
            } else {
                contentUri = "";
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // Only a null column value triggers the broadcast; when no row matched, contentUri is ""
        // and the transfer path is taken with empty file details.
        if(null == contentUri) {
            SAEmailNotiLogs.LogE(TAG, "sendAttachmentDownloadReq :: " + attachmentId
                    + "-_-" + originalMsgId);
            Intent intent = new Intent("com.samsung.android.email.intent.action.DOWNLOAD_ATTACHMENT_FROM_OTHER_DEVICE", null);
            intent.putExtra("EXTRA_ATTACHMENT_ID", attachmentId);
            intent.putExtra("EXTRA_MESSAGE_ITEM_ID", originalMsgId);
            BroadcastHelper.sendBroadcast(sContext, intent);
        } else {
            // Binding is requested when no host manager interface is held, but the file is queued
            // either way.
            if (mIUHostManager == null) {
                SAEmailNotiLogs.LogD(TAG, "HostManager  == null ");
                bindHMService();
            }
            mSAEmailFTService.addFilestoSend(mPeerAgent, contentUri, fileName, originalMsgId, attachmentId, mimeType, fileSize);
        }
    }

    /**
     * Sends the inline-image reply for a message unless one of its inline attachments has no
     * content URI, in which case a download broadcast goes out instead.
     */
    private void sendInlineImageDownloadReq(String jsonDoc) {
        SAEmailNotiLogs.LogD(TAG, "sendInlineImageDownloadReq :: " + jsonDoc);
        long originalMsgId = 0;
        SAEmailNotificationJsonDataModel.InlineImageDownloadReqMessage req = new SAEmailNotificationJsonDataModel.InlineImageDownloadReqMessage();
        try {
            req.fromJSON(jsonDoc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SAEmailNotificationJsonDataModel.InlineImageDownloadReqMessageParam param = (SAEmailNotificationJsonDataModel.InlineImageDownloadReqMessageParam) req.getInlineImageDownloadReqMessageParam();

            originalMsgId = param.getOriginalMsgId();

        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] PROJECTION = null;
        String selection = null;
        String sortOrder = null;
        String contentUri = "";
        Cursor cursor = null;
        final int CONTENT_URI = 2;
        PROJECTION = new String[]{ "_id",
                "fileName", "contentUri",
                "messageKey", };
        // Limits the query to inline attachments of the original message.
        selection = "isInline == 1 AND messageKey = " + originalMsgId;
        try {
            cursor = sContext.getContentResolver().query(
                    SAEmailConfig.getAttachmentUri(), PROJECTION, selection,
                    null, sortOrder);
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "Exeption = " + e.toString());
        }
        if ((cursor != null) && (cursor.getCount() > 0)) {
            if (cursor.moveToFirst()) {
                do {
                    contentUri = cursor.getString(cursor
                            .getColumnIndex(PROJECTION[CONTENT_URI]));
                    // One null URI is enough: a single broadcast carries only the message id, the
                    // loop stops, and contentUri stays null so no reply is sent.
                    if(null == contentUri) {
                        SAEmailNotiLogs.LogE(TAG, "sendInlineImageDownloadReq :: "
                                + originalMsgId);
                        Intent intent = new Intent("com.samsung.android.email.intent.action.DOWNLOAD_ATTACHMENT_FROM_OTHER_DEVICE", null);
                        intent.putExtra("EXTRA_MESSAGE_ITEM_ID", originalMsgId);
                        BroadcastHelper.sendBroadcast(sContext, intent);
                        break;
                    }

                    SAEmailNotiLogs.LogE(TAG, "sendInlineImageDownloadReq contentUri :: "
                            + contentUri);
                } while (cursor.moveToNext());
            } else {
                contentUri = "";
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // Also true when the message has no inline rows, because contentUri is still "".
        if(null != contentUri) {
            sendInlineImageDownloadRes(originalMsgId);
        }
    }

    /**
     * Builds the inline-image reply from the content ids of the message's attachments.
     */
    private void sendInlineImageDownloadRes(long originalMsgId) {
        SAEmailNotiLogs.LogD(TAG, "sendInlineImageDownloadRes :: ");

        // The sequence number is taken before the query, so it advances even if the reply is never
        // sent.
        final int seqId = mSeqId++;
        ArrayList<SAEmailNotificationJsonDataModel.ImageDataList> alImageData = new ArrayList<SAEmailNotificationJsonDataModel.ImageDataList>();
        String[] PROJECTION = null;
        String selection = null;
        String sortOrder = null;
        List<String> contentIdList = new ArrayList<String>();
        Cursor cursor = null;
        final int CONTENT_ID = 1;
        PROJECTION = new String[]{ "_id",
                "contentId", "messageKey", };
        // No isInline filter here, so content ids of every attachment of the message are
        // collected.
        selection = "messageKey= "+  originalMsgId ;
        try {
            cursor = sContext.getContentResolver().query(
                    SAEmailConfig.getAttachmentUri(), PROJECTION, selection, null, sortOrder);
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "Exeption = " + e.toString());
        }
        if ((cursor != null) && (cursor.getCount() > 0)) {
            if (cursor.moveToFirst()) {
                do {
                    String contentId = cursor.getString(cursor
                            .getColumnIndex(PROJECTION[CONTENT_ID]));
                    contentIdList.add(contentId);
                    SAEmailNotiLogs.LogE(TAG, "sendInlineImageDownloadRes contentId :: " + contentId);
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        SAEmailDataEmail dataEmail = new SAEmailDataEmail(sContext);
        // With no content ids, a single placeholder entry with empty fields and size 0 is sent, so
        // the image list is never empty.
        if((contentIdList != null) && (contentIdList.size() > 0)){
            alImageData = dataEmail.getImageData(contentIdList, originalMsgId);
        } else {

            SAEmailNotificationJsonDataModel.ImageDataList imageData = new SAEmailNotificationJsonDataModel.ImageDataList();
            imageData.setContentData("");
            imageData.setContentId("");
            imageData.setContentName("");
            imageData.setContentSize(0);
            imageData.setContentType("");
            alImageData.add(imageData);
        }

        // The success flag is always true, including for the placeholder reply.
        SAEmailNotificationJsonDataModel.InlineImageDownloadResMessageParam param = new SAEmailNotificationJsonDataModel.InlineImageDownloadResMessageParam(originalMsgId, true, alImageData);
        SAEmailNotificationJsonDataModel.InlineImageDownloadResMessage res = new SAEmailNotificationJsonDataModel.InlineImageDownloadResMessage(param, seqId);
        String jsonDocRes = null;
        try {
            JSONObject jsonDoc = res.toJSON();
            jsonDocRes = jsonDoc.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SAEmailNotiLogs.LogV(TAG, ">>> Text sendInlineImageDownloadRes message: " + jsonDocRes);

        if(jsonDocRes != null){
            if(isAckSupport){
                sendEmailData(res);
            } else {
                write(mConnectedPeerId, jsonDocRes);
            }
        }
    }

    /**
     * Reads the "param" object and broadcasts one item-state action to the email app; only the
     * first matching key is handled, and any JSON error is logged and dropped.
     */
    private void sendItemState(String jsonDoc) {
        SAEmailNotiLogs.LogI(TAG, "sendItemState :: " + jsonDoc.toString());
        try {
            JSONObject jsonResponse = new JSONObject(jsonDoc);
            JSONObject paramObj = jsonResponse.getJSONObject("param");
            // "unreadItems" contains "readItems", so the read branch checks for the key itself
            if (paramObj.has("readItems")) {
                JSONObject idObject = paramObj.getJSONObject("readItems");
                Intent intent = new Intent("com.samsung.android.email.intent.action.READ_EMAIL_ITEM_FROM_OHTER_DEVICE", null);
                JSONArray idArray = idObject.getJSONArray("itemId");
                long[] item_id = null;
                if (idArray != null) {
                    item_id = new long[idArray.length()];
                    for (int j = 0; j < idArray.length(); j++) {
                        // Each id is read with getInt and widened, because the intent extra is a
                        // long array.
                        item_id[j] = (long) idArray.getInt(j);
                    }
                } else {
                    item_id = new long[0];
                }
                intent.putExtra("MESSAGE_ITEM_ID", item_id);
                BroadcastHelper.sendBroadcast(sContext, intent);
            } else if (paramObj.toString().contains("unreadItems")) {
                JSONObject idObject = paramObj.getJSONObject("unreadItems");
                Intent intent = new Intent("com.samsung.android.email.intent.action.UNREAD_EMAIL_ITEM_FROM_OHTER_DEVICE", null);
                JSONArray idArray = idObject.getJSONArray("itemId");
                long[] item_id = null;
                if (idArray != null) {
                    item_id = new long[idArray.length()];
                    for (int j = 0; j < idArray.length(); j++) {
                        item_id[j] = idArray.getInt(j);
                    }
                } else {
                    item_id = new long[0];
                }
                intent.putExtra("MESSAGE_ITEM_ID", item_id);
                BroadcastHelper.sendBroadcast(sContext, intent);
            } else if (paramObj.toString().contains("unflagItems")) {
                // "unflagItems" is checked before "flagItems", whose text it contains
                JSONObject idObject = paramObj.getJSONObject("unflagItems");
                Intent intent = new Intent("com.samsung.android.email.intent.action.FAVORITE_EMAIL_ITEM_FROM_OHTER_DEVICE", null);
                // All three favorite actions share one intent action: unflag sends 0, complete
                // sends 1, flag sends 2.
                intent.putExtra("FAVORITE_STATUS", 0);
                JSONArray idArray = idObject.getJSONArray("itemId");
                long[] item_id = null;
                if (idArray != null) {
                    item_id = new long[idArray.length()];
                    for (int j = 0; j < idArray.length(); j++) {
                        item_id[j] = idArray.getInt(j);
                    }
                } else {
                    item_id = new long[0];
                }
                intent.putExtra("MESSAGE_ITEM_ID", item_id);
                BroadcastHelper.sendBroadcast(sContext, intent);
            } else if (paramObj.toString().contains("flagItems")) {
                JSONObject idObject = paramObj.getJSONObject("flagItems");
                Intent intent = new Intent("com.samsung.android.email.intent.action.FAVORITE_EMAIL_ITEM_FROM_OHTER_DEVICE", null);
                intent.putExtra("FAVORITE_STATUS", 2);
                JSONArray idArray = idObject.getJSONArray("itemId");
                long[] item_id = null;
                if (idArray != null) {
                    item_id = new long[idArray.length()];
                    for (int j = 0; j < idArray.length(); j++) {
                        item_id[j] = idArray.getInt(j);
                    }
                } else {
                    item_id = new long[0];
                }
                intent.putExtra("MESSAGE_ITEM_ID", item_id);
                BroadcastHelper.sendBroadcast(sContext, intent);
            } else if (paramObj.toString().contains("completeItems")) {
                JSONObject idObject = paramObj.getJSONObject("completeItems");
                Intent intent = new Intent("com.samsung.android.email.intent.action.FAVORITE_EMAIL_ITEM_FROM_OHTER_DEVICE", null);
                intent.putExtra("FAVORITE_STATUS", 1);
                JSONArray idArray = idObject.getJSONArray("itemId");
                long[] item_id = null;
                if (idArray != null) {
                    item_id = new long[idArray.length()];
                    for (int j = 0; j < idArray.length(); j++) {
                        item_id[j] = idArray.getInt(j);
                    }
                } else {
                    item_id = new long[0];
                }
                intent.putExtra("MESSAGE_ITEM_ID", item_id);
                BroadcastHelper.sendBroadcast(sContext, intent);
            } else if (paramObj.toString().contains("deleteItems")) {
                JSONObject idObject = paramObj.getJSONObject("deleteItems");
                Intent intent = new Intent("com.samsung.android.email.intent.action.DELETE_EMAIL_ITEM_FROM_OHTER_DEVICE", null);
                JSONArray idArray = idObject.getJSONArray("itemId");
                long[] item_id = null;
                if (idArray != null) {
                    item_id = new long[idArray.length()];
                    for (int j = 0; j < idArray.length(); j++) {
                        item_id[j] = idArray.getInt(j);
                    }
                } else {
                    item_id = new long[0];
                }
                intent.putExtra("MESSAGE_ITEM_ID", item_id);
                BroadcastHelper.sendBroadcast(sContext, intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards new-mail alerts to the peer and, after a successful send, to mNsSync.
     */
    private boolean sendAlertData(final String notiPkg, final int[] itemId,
                                  final int NotiId, final int alertType, final boolean isITPolicy, final boolean notiTypeDistinguish) {
        SAEmailNotiLogs.LogD(TAG, "sendAlertData");

        // notiPkg must not be null; other packages are ignored, yet the method still returns true.
        if (notiPkg.equals("com.android.email") == true
                || notiPkg.equals("com.samsung.android.email.sync")
                || notiPkg.equals("com.samsung.android.email.provider")) { // for SAMSUNG Email
            SAEmailNotiLogs.LogD(TAG, "incoming Email");

            final List<SAEmailNotificationJsonDataModel.AlertNotificationItemList> alAlertData = getDataEmail(
                    itemId, notiPkg, NotiId, notiTypeDistinguish);
            // mNsSync hears about the alert only after the send reports success and only if it is
            // set.
            sendData(alAlertData.size(), alAlertData, new SAEmailModel.SendFinishedListener() {
                @Override
                public void onFinished(boolean isSuccess) {
                    if (isSuccess && mNsSync!= null) {
                        mNsSync.sendAlertToNs(notiPkg, NotiId, notiTypeDistinguish, itemId, isITPolicy);
                    }
                }
            });
        }
        return true;
    }

    /**
     * Converts the mail details for the given item ids into alert list entries and records their
     * message state.
     */
    private List<SAEmailNotificationJsonDataModel.AlertNotificationItemList> getDataEmail(
            int[] itemId, String notiPkg, int NotiId, boolean notiTypeDistinguish) {
        SAEmailNotiLogs.LogD(TAG, "getDataEmail");

        final List<SAEmailNotificationJsonDataModel.AlertNotificationItemList> alAlertData = new ArrayList<SAEmailNotificationJsonDataModel.AlertNotificationItemList>();
        SAEmailNotificationJsonDataModel.AlertNotificationItemList alertItem = null;
        ArrayList<SAEmailNotificationDataStructure> alData = new ArrayList<SAEmailNotificationDataStructure>();
        SAEmailDataEmail dataEmail = new SAEmailDataEmail(sContext);
        ArrayList<SAEmailNotificationDataStructure> detail = dataEmail.getDetails(itemId, notiPkg, NotiId);
        // A null result leaves the list empty.
        if (detail != null) {
            alData.addAll(detail);
        }

        for (SAEmailNotificationDataStructure item : alData) {
            alertItem = new SAEmailNotificationJsonDataModel.AlertNotificationItemList(
                    item.getPkgName(),
                    item.getItemId(),
                    item.getNotificationId(),
                    item.getTime(),
                    item.getContactName(),
                    item.getMainText(),
                    item.getPhoneNumber(),
                    item.getTextMessage(),
                    item.getUrl(),
                    item.getEmailAddr(),
                    item.getAttachedNum(),
                    item.getPhoto(),
                    item.getLaunchIntent(),
                    item.getLaunchToAccIntent(),
                    item.getHasImage(),
                    item.getTypeDistinguish(),
                    item.getAccountId(),
                    item.isEASAccount(),
                    item.isITPolicyAccount(),
                    item.getAccountName(),
                    item.isMultipleRecipients(),
                    item.getDisplayName(),
                    item.isSMS(),
                    item.getAlertType(),
                    item.isRead(),
                    item.getFavorite(),
                    item.getIRM(),
                    item.getImageData(),
                    item.getAttachInfo(),
                    item.getToList(),
                    item.getCCList());
            alAlertData.add(alertItem);
        }

        // Runs even when no details were found.
        insertMsgStateItem(alData, NotiId);

        // Only the first entry is overridden and only to true; the others keep their own
        // typeDistinguish.
        if (notiTypeDistinguish) {
            SAEmailNotiLogs.LogD(TAG, "change on the first typeDistinguish to true!!");
            if (alAlertData.size() > 0) {
                alAlertData.get(0).setTypeDistinguish(notiTypeDistinguish);
            }
        }

        return alAlertData;
    }

    /**
     * Sends the account id list to the peer with a fresh sequence number; always returns true.
     */
    private boolean sendAccountData(List<SAEmailNotificationJsonDataModel.AccountIdList> accountidList) {
        SAEmailNotiLogs.LogD(TAG, "sendAccountData");

        final int seqId = mSeqId++;
        final SAEmailNotificationJsonDataModel.AccountItemList accountItem = new SAEmailNotificationJsonDataModel.AccountItemList(
                accountidList, seqId);
        String jsonDoc = null;

        try {
            JSONObject jsonDoc1 = accountItem.toJSON();
            jsonDoc = jsonDoc1.toString();
            SAEmailNotiLogs.LogV(TAG, ">>> Text AccountInfo message: " + jsonDoc);
            byte[] accountarray;
            // The UTF-8 byte count is only logged; the string itself is what gets sent.
            accountarray = jsonDoc.getBytes("UTF8");
            int bytearrayNum = accountarray.length;
            SAEmailNotiLogs.LogI(TAG, "Data__chunkSize : " + bytearrayNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch(UnsupportedEncodingException ue) {
            SAEmailNotiLogs.LogE(TAG, ue.toString());
        }

        if(jsonDoc != null){
            if(isAckSupport){
                sendEmailData(accountItem);
            } else {
                write(mConnectedPeerId, jsonDoc);
            }
        }
        return true;
    }

    /**
     * Asks for a connection, then sends the EAS policy items; returns false when serialization
     * failed or the raw EAS write fails.
     */
    public boolean sendEASPolicyData(final List<SAEmailNotificationJsonDataModel.AlertEASPolicyItemMessageParam> alParam) {
        SAEmailNotiLogs.LogD(TAG, "sendEASPolicyData");
        requestConnect();

        // The counter is read here and advanced only after serialization, so the value used is the
        // same as with a post-increment, and it advances even when nothing is sent.
        final int seqId = mSeqId;
        final SAEmailNotificationJsonDataModel.AlertEASPolicyItemMessage easPolicyItem = new SAEmailNotificationJsonDataModel.AlertEASPolicyItemMessage(
                seqId, alParam);
        String jsonDoc = null;
        try {
            JSONObject jsonDoc1 = easPolicyItem.toJSON();
            jsonDoc = jsonDoc1.toString();
            SAEmailNotiLogs.LogV(TAG, ">>> Text sendEASPolicyData message: " + jsonDoc);
            byte[] easPolicyItemarray;
            easPolicyItemarray = jsonDoc.getBytes("UTF8");
            int bytearrayNum = easPolicyItemarray.length;
            SAEmailNotiLogs.LogI(TAG, "Data__chunkSize : " + bytearrayNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch(UnsupportedEncodingException ue) {
            ue.printStackTrace();
        }

        mSeqId++;

        if(jsonDoc != null){
            // In ack mode, true is returned without checking the outcome of sendEmailData.
            if(isAckSupport){
                sendEmailData(easPolicyItem);
                return true;
            } else {
                if(writeToEASConsumer(mConnectedPeerId, jsonDoc)){
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }
}
