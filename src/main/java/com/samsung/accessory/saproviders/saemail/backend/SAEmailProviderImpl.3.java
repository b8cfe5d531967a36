package com.samsung.accessory.saproviders.saemail.backend;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;

import com.samsung.accessory.saproviders.saemail.IRMEnforcer;
import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailComposeJsonDataModel;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailModel;
import com.samsung.accessory.saproviders.saemail.datastructures.SAEmailNotificationDataStructure;
import com.samsung.accessory.saproviders.saemail.nsync.model.SAEmailNsyncAlertInfo;
import com.samsung.accessory.saproviders.saemail.nsync.model.SAEmailStateInfo;
import com.samsung.accessory.saproviders.saemail.setting.SAEmailAccountInfoXml;
import com.samsung.android.sdk.accessory.SAAgentV2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accessory agent that forwards email notifications to connected peers and answers their requests.
 * Most state is static, so it is shared by every instance of the agent.
 */
public class SAEmailProviderImpl extends SAAgentV2 {

    private static String TAG = SAEmailProviderImpl.class.getSimpleName();

    public static Boolean mIsReplySupport = false;
    private static Context sContext;
    private static boolean sIsAlerted = false;
    /**
     * Connections keyed by the peer id as an int. write and writeToEASConsumer parse the string
     * peer id with Integer.parseInt, so a non-numeric id throws NumberFormatException.
     */
    private static HashMap<Integer, SANotiProviderConnection> mConnectionsMap;
    public static SAEmailNotiUtils mNotiUtils;
    private static boolean isAckSupport = false;
    /**
     * Sequence number stamped on outgoing responses. Each response reads it first and then bumps
     * it, so the value sent is the one from before the increment.
     */
    private static int mSeqId;
    /**
     * Defaults to "0", which still parses as an int key if no peer has been recorded.
     */
    private static String mConnectedPeerId = "0";
    private Handler mSendHandler;

    /**
     * Opens the phone's composer with the recipients from param.toList. Any failure, including
     * malformed JSON, is only printed, and no composer is launched.
     */
    private void launchComposerActivity(String jsonStr) {
        SAEmailNotiLogs.LogD(TAG, "launchComposerActivity()");

        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            jsonobj = jsonobj.getJSONObject("param");

            JSONArray jsonArray = jsonobj.getJSONArray("toList");
            String[] toArgument;
            if (jsonArray != null) {
                toArgument = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    toArgument[i] = jsonArray.getString(i);
                }
            } else {
                toArgument = new String[0];
            }
            Intent intent = new Intent();

            // New email with one APK uses the provider package. New email split across APKs uses
            // the composer package. Anything else goes to the legacy email package.
            if(SAEmailConfig.isNewEmail()) {
                if(SAEmailConfig.isOneApkEmail()){
                    intent.setComponent(new ComponentName(
                            "com.samsung.android.email.provider",
                            "com.samsung.android.email.composer.activity.MessageCompose"));
                }
                else {
                    intent.setComponent(new ComponentName(
                            "com.samsung.android.email.composer",
                            "com.samsung.android.email.composer.activity.MessageCompose"));
                }
            }
            else {
                intent.setClassName("com.android.email", "com.android.email.activity.MessageCompose");
            }

            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, toArgument);
            addDefaultFlag(intent);

            PowerManager powerMan = (PowerManager) sContext.getSystemService(Context.POWER_SERVICE);
            // The 5000 ms timeout lets the wake lock release itself, so no release call is needed.
            // The screen is woken and the keyguard dismissed before startActivity so the composer
            // shows over the lock screen.
            PowerManager.WakeLock wakeLock = powerMan.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
            wakeLock.acquire(5000);

            dismissKeyguard();

            sContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the legacy, then the 5APK sync, then the one-APK provider package, and uses the first
     * one installed. If none is found, the code stays -1 and reply support is off.
     */
    public static boolean checkEmailVersion(final Context context) {
        int emailVersionCode = -1;

        try {
            final PackageInfo apkinfo = context.getPackageManager().getPackageInfo(
                    "com.android.email", PackageManager.GET_META_DATA);
            SAEmailNotiLogs.LogD(TAG, "Email is legacy type.");
            emailVersionCode = apkinfo.versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            try {
                final PackageInfo apkinfo = context.getPackageManager().getPackageInfo(
                        "com.samsung.android.email.sync", PackageManager.GET_META_DATA);
                SAEmailNotiLogs.LogD(TAG, "Email is 5APK type.");
                emailVersionCode = apkinfo.versionCode;
            } catch (final PackageManager.NameNotFoundException e1) {
                try {
                    final PackageInfo apkinfo = context.getPackageManager().getPackageInfo(
                            "com.samsung.android.email.provider",
                            PackageManager.GET_META_DATA);
                    SAEmailNotiLogs.LogD(TAG, "Email is one apk type.");
                    emailVersionCode = apkinfo.versionCode;
                } catch (final PackageManager.NameNotFoundException e2) {
                    e2.printStackTrace();
                    SAEmailNotiLogs.LogD(TAG, "Email type is ambiguous.");
                }
            }
        }

        // Reply is supported only above 4420000. For example, 4420000 gives false and 4420001
        // gives true.
        if (emailVersionCode <= 4420000) {
            mIsReplySupport = false;
        } else {
            mIsReplySupport = true;
        }

        SAEmailNotiLogs.LogD(TAG, "Email  ReplySupport :" + mIsReplySupport);
        return mIsReplySupport;
    }

    private boolean write(String connectedPeerId, String sendDatas) {
        return write(connectedPeerId, sendDatas, null);
    }

    /**
     * Only queues the payload on the send handler, and nothing is queued while mConnectionsMap is
     * null. The return value never reports delivery.
     */
    private boolean write(String connectedPeerId, String sendDatas, SAEmailModel.SendFinishedListener listener) {
        if (null != mConnectionsMap) {
            Message msg = mSendHandler.obtainMessage(0, Integer.parseInt(connectedPeerId));
            msg.obj = new SAEmailModel.SendMessageStruct(connectedPeerId, 0L, sendDatas, listener);

            mSendHandler.sendMessage(msg);
        }
        return false;
    }

    /**
     * Sends on channel 100 straight away. Returns true only when a connection exists for the peer
     * and secureSend does not throw IOException.
     */
    private static boolean writeToEASConsumer(String connectedPeerId, String sendDatas) {
        boolean ret = false;

        if (null != mConnectionsMap) {
            SAEmailNotiLogs.LogD(TAG, "writeToEASConsumer start -- ConnectedPeerId:" + connectedPeerId);
            SANotiProviderConnection uHandler = mConnectionsMap.get(Integer.parseInt(connectedPeerId));
            try {
                if (uHandler != null) {
                    SAEmailNotiLogs.LogD(TAG, "write");
                    uHandler.secureSend(100, sendDatas.getBytes());
                    ret = true;
                } else {
                    SAEmailNotiLogs.LogE(TAG, "Connection was not established yet.");
                }
            } catch (IOException e) {
                SAEmailNotiLogs.LogE(TAG, "Channel IO error while send");
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns true only when the query yields no cursor or no rows. If the query throws, the
     * account is treated as still present.
     */
    private boolean checkAccountDeleted(int accoutId) {

        SAEmailNotiLogs.LogD(TAG, "Check if there is account : " + accoutId);

        Uri accountUri = SAEmailConfig.getAccountUri();
        Cursor srCursor = null;
        try {
            srCursor = sContext.getContentResolver().query(
                    accountUri,
                    null,
                    "_id =" + accoutId,
                    null,
                    null);
            if (srCursor != null && srCursor.getCount() > 0) {
                srCursor.moveToFirst();
                int addrcolindex = srCursor.getColumnIndex("emailAddress");
                String emailAddr = srCursor.getString(addrcolindex);
                SAEmailNotiLogs.LogD(TAG, emailAddr);
                SAEmailNotiLogs.LogD(TAG, accoutId + " account checked");
                return false;
            } else {
                SAEmailNotiLogs.LogD(TAG, accoutId + " account deleted");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (srCursor != null && !srCursor.isClosed()) {
                srCursor.close();
                srCursor = null;
            }
        }
    }

    private void NotiComeIn(Intent intent){
        SAEmailNotiLogs.LogD(TAG, "NotiComeIn()");

        String item_id_str = intent.getStringExtra("NOTIFICATION_PACKAGE_NAME");
        int[] item_id = intent.getIntArrayExtra("NOTIFICATION_ITEM_ID");

        int notificationId = intent.getIntExtra("NOTIFICATION_ID", 0);
        // Mail notification ids start at 1073741824; the offset is the account id
        if(notificationId < 1073741824){
            return;
        }

        // The account id is the offset from the base. For example, notification id 1073741829
        // gives account 5.
        int accountId = notificationId - 1073741824;
        boolean isInit = intent.getBooleanExtra("NOTIFICATION_INIT_SYNC", false);
        // The preference is set before any of the checks below, so it is recorded even when
        // nothing is sent.
        SAEmailPreferences
                .getPreferences(sContext)
                .setNotificationPref(accountId, true);

        SAEmailDataEmail emailData = new SAEmailDataEmail(sContext);
        boolean isEasAccount = emailData.isITPolicyAccount(notificationId);
        boolean notiTypeDistinguish = intent.getBooleanExtra("NOTIFICATION_TYPE_DISTINGUISH", true);

        item_id_str = item_id_str != null ? item_id_str : "";
        // A missing id array becomes the single item 0, so it still passes through the
        // already-alerted filter.
        item_id = item_id != null ? item_id : new int[]{0};
        SAEmailNotiLogs.LogD(TAG, "Before check Item id: " + item_id_str + "-_-" + item_id.length + "-_-" + notiTypeDistinguish + "-_-" + notificationId + "-_-" + isEasAccount);
        // Drops ids already stored in the alert table. Returns before any gate if nothing new is
        // left.
        item_id = checkItemAlreadyAlerted(item_id);
        if (item_id.length == 0) return;

        SAEmailNotiLogs.LogD(TAG, "Send checked item id: " + item_id_str + "-_-" + item_id.length + "-_-" + notiTypeDistinguish + "-_-" + notificationId + "-_-" + isEasAccount);

        if (!getNotificationEnabled()) {
            SAEmailNotiLogs.LogD(TAG, "there are no device to send message");
            return;
        }

        if (!SAEmailAccountInfoXml.isXmlAccountChecked(accountId, sContext)) {
            SAEmailNotiLogs.LogD(TAG, "check is false, not allow to sendAlertData for this account");
            return;
        }

        // While the phone is in use, or the accessory is not worn, only sIsAlerted is set. The
        // items are not recorded, so a later intent with the same ids is not filtered out.
        if (!isInit && mNotiUtils.isDeviceActive() && !canSendMsgAlsoWhileUsingPhone()) {
            sIsAlerted = true;
            SAEmailNotiLogs.LogD(TAG, "ACTIVE so, sIsAlerted:" + sIsAlerted);
            return;
        }

        if (canSendMsgOnlyWearingGear() && !SAEmailConfig.isWearOn) {
            sIsAlerted = true;
            SAEmailNotiLogs.LogD(TAG, "wear off status, so sIsAlerted:" + sIsAlerted);
            return;
        }
        requestConnect();
        // Items are recorded before sending. A repeat intent for them is dropped even if this send
        // fails, until deleteAlertedItem clears the rows for this notification.
        updateAlertedItem(item_id, notificationId);
        sendAlertData(item_id_str, item_id, notificationId, accountId, isEasAccount, notiTypeDistinguish);
    }

    /**
     * Returns the input ids minus those present in the alert table, in their original order. Each
     * stored row removes only the first matching copy, so a duplicate input id can survive.
     */
    private int[] checkItemAlreadyAlerted(int[] item_ids) {
        int[] result;

        List<Integer> my_list = new ArrayList<Integer>();
        for (int i = 0; i < item_ids.length; i++) {
            my_list.add(item_ids[i]);
        }

        // Reads the whole alert table, not only rows for this notification.
        Cursor resultCount = sContext.getContentResolver().query(SAEmailNsyncAlertInfo.CONTENT_URI, null, null, null, null);

        if (resultCount != null && resultCount.getCount() > 0) {
            resultCount.moveToFirst();
            do {
                int item_id = resultCount.getInt(resultCount.getColumnIndex("item_id"));
                int id = my_list.indexOf(item_id);

                if (id != -1) {
                    // id is the position from indexOf, so remove(int) drops that position, not the
                    // value.
                    my_list.remove(id);
                }
            } while (resultCount.moveToNext());
        }

        result = new int[my_list.size()];
        for (int i = 0; i < my_list.size(); i++) {
            result[i] = my_list.get(i);
        }

        if (resultCount != null && !resultCount.isClosed()) {
            resultCount.close();
            resultCount = null;
        }

        return result;
    }

    /**
     * One insert per item, tagged with the notification id so deleteAlertedItem can clear them as
     * a group. Batch failures are only printed.
     */
    private void updateAlertedItem(int[] item_ids, int notificationId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (int i = 0; i < item_ids.length; i++) {
            ContentProviderOperation.Builder alertInfoBuilder =
                    ContentProviderOperation.newInsert(
                            SAEmailNsyncAlertInfo.CONTENT_URI);
            alertInfoBuilder.withValue("item_id", item_ids[i]);
            alertInfoBuilder.withValue("notification_id", notificationId);
            operations.add(alertInfoBuilder.build());
        }
        try {
            sContext.getContentResolver().applyBatch("com.samsung.accessory.saproviders.saemail.nsyncprovider.GearFit2", operations);
            SAEmailNotiLogs.LogD(TAG, "updateAlertedItem:" + notificationId);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        operations.clear();
    }

    /**
     * Rows are written with isNotDeleted = 1, which keeps them out of deleteEmailStateItem. That
     * method deletes only rows where the flag is 0.
     */
    private void insertMsgStateItem(ArrayList<SAEmailNotificationDataStructure> emailList, int notificationId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        for (SAEmailNotificationDataStructure emailNotification : emailList) {
            ContentProviderOperation.Builder stateListChangeBuilder =
                    ContentProviderOperation.newInsert(
                            SAEmailStateInfo.CONTENT_URI);
            stateListChangeBuilder.withValue("item_id", emailNotification.getItemId());
            stateListChangeBuilder.withValue("flagRead", (emailNotification.isRead() ? 1 : 0));
            stateListChangeBuilder.withValue("flagStatus", emailNotification.getFavorite());
            stateListChangeBuilder.withValue("irm", emailNotification.getIRM());
            stateListChangeBuilder.withValue("isNotDeleted", 1);   // Used for Delete operation
            operations.add(stateListChangeBuilder.build());
        }
        try {
            sContext.getContentResolver().applyBatch("com.samsung.accessory.saproviders.saemail.nsyncprovider.GearFit2", operations);
            SAEmailNotiLogs.LogD(TAG, "insertMsgStateItem:" + notificationId);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        operations.clear();
    }

    /**
     * Clearing these rows makes the items eligible for alerting again in checkItemAlreadyAlerted.
     */
    private void deleteAlertedItem(int notificationId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        String selection = "notification_id =? ";
        String[] selectionArgs = {String.valueOf(notificationId)};

        ContentProviderOperation.Builder alertInfoBuilder =
                ContentProviderOperation.newDelete(
                        SAEmailNsyncAlertInfo.CONTENT_URI);
        alertInfoBuilder.withSelection(selection, selectionArgs);

        operations.add(alertInfoBuilder.build());
        try {
            sContext.getContentResolver().applyBatch("com.samsung.accessory.saproviders.saemail.nsyncprovider.GearFit2", operations);
            SAEmailNotiLogs.LogD(TAG, "deleteAlertedItem:" + notificationId);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        operations.clear();
    }

    /**
     * Removes every state row for the account, whatever its isNotDeleted value.
     */
    private void deleteEmailStateItembyAccountDelete(int accountId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        String selection = "accountId =? ";
        String[] selectionArgs = {String.valueOf(accountId)};

        ContentProviderOperation.Builder stateListChangeBuilder =
                ContentProviderOperation.newDelete(
                        SAEmailStateInfo.CONTENT_URI);
        stateListChangeBuilder.withSelection(selection, selectionArgs);
        operations.add(stateListChangeBuilder.build());
        try {
            sContext.getContentResolver().applyBatch("com.samsung.accessory.saproviders.saemail.nsyncprovider.GearFit2", operations);
            SAEmailNotiLogs.LogD(TAG, "deleteAlertedItem:" + accountId);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        operations.clear();
    }

    /**
     * Deletes only state rows whose isNotDeleted is 0.
     */
    private void deleteEmailStateItem() {
        SAEmailNotiLogs.LogD(TAG, "deleteEmailStateItem()");
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        String selection = "isNotDeleted =? ";
        String[] selectionArgs = {String.valueOf(0)};

        ContentProviderOperation.Builder stateListChangeBuilder =
                ContentProviderOperation.newDelete(
                        SAEmailStateInfo.CONTENT_URI);
        stateListChangeBuilder.withSelection(selection, selectionArgs);
        operations.add(stateListChangeBuilder.build());

        try {
            sContext.getContentResolver().applyBatch("com.samsung.accessory.saproviders.saemail.nsyncprovider.GearFit2", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        operations.clear();
    }

    /**
     * Sets irm to -1 on each listed item's state row. An empty array applies an empty batch.
     */
    private void updateIrmStateItem(int[] itemIds) {
        SAEmailNotiLogs.LogD(TAG, "updateIrmStateItem()");
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        for (int itemId : itemIds) {
            String selection = "item_id =? ";
            String[] selectionArgs = {String.valueOf(itemId)};

            ContentProviderOperation.Builder stateListChangeBuilder =
                    ContentProviderOperation.newUpdate(
                            SAEmailStateInfo.CONTENT_URI);
            stateListChangeBuilder.withSelection(selection, selectionArgs);
            stateListChangeBuilder.withValue("irm", -1);
            operations.add(stateListChangeBuilder.build());
        }

        try {
            sContext.getContentResolver().applyBatch("com.samsung.accessory.saproviders.saemail.nsyncprovider.GearFit2", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        operations.clear();
    }

    /**
     * If the JSON cannot be parsed, originalMsgId stays 0, and both the message lookup and the IRM
     * flag use id 0.
     */
    private void sendEASmailInfoResponse(String jsonStr) {
        SAEmailNotiLogs.LogD(TAG, "sendEASmailInfoResponse()");

        int sn = SAEmailProviderImpl.mSeqId;
        long originalMsgId = 0;

        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            jsonobj = jsonobj.getJSONObject("param");
            originalMsgId = jsonobj.getLong("originalMsgId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean isDeleted = false;

        try {
            Cursor c  = sContext.getContentResolver().query(SAEmailConfig.getMessageUri(),
                    null,
                    "_id" + "=" + originalMsgId,
                    null,
                    null);
            // A null cursor counts as deleted. If the query throws, isDeleted stays false.
            if (c != null) {
                try {
                    isDeleted = c.getCount() <= 0;
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            } else {
                isDeleted = true;
            }

        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "Exeption = " + e.toString());
        }
        IRMEnforcer enforcer = IRMEnforcer.getInstance(sContext);
        int irmLicenseFlag = enforcer.getIRMLicenseFlag(originalMsgId);
        SAEmailComposeJsonDataModel.MultiMsgResponseParam param = new SAEmailComposeJsonDataModel.MultiMsgResponseParam(isDeleted, irmLicenseFlag, originalMsgId);
        SAEmailComposeJsonDataModel.MultiMsgResponseMessage message = new SAEmailComposeJsonDataModel.MultiMsgResponseMessage(param, sn);

        String sendDatas = null;
        try {
            sendDatas = message.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SAEmailNotiLogs.LogV(TAG, ">>> Text sendEASmailInfoResponse message: " + sendDatas);
        // The sequence number advances even when serialization failed and nothing is sent.
        SAEmailProviderImpl.mSeqId += 1;

        if(sendDatas != null) {
            // Peers with ack support get the model through sendEmailData. Otherwise the raw JSON
            // is queued to the recorded peer.
            if(isAckSupport){
                sendEmailData(message);
            } else {
                write(mConnectedPeerId, sendDatas);
            }
        }
    }

    /**
     * Same flow as sendEASmailInfoResponse, but without the message-exists lookup: only the IRM
     * flag is returned.
     */
    private void sendQueryIRMRespense(String jsonStr) {
        SAEmailNotiLogs.LogD(TAG, "sendQueryIRMRespense()");

        int sn = SAEmailProviderImpl.mSeqId;
        long originalMsgId = 0;
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            jsonobj = jsonobj.getJSONObject("param");
            originalMsgId = jsonobj.getLong("originalMsgId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        IRMEnforcer enforcer = IRMEnforcer.getInstance(sContext);
        int irmLicenseFlag = enforcer.getIRMLicenseFlag(originalMsgId);

        SAEmailComposeJsonDataModel.IRMMessageParam param = new SAEmailComposeJsonDataModel.IRMMessageParam(irmLicenseFlag, originalMsgId);
        SAEmailComposeJsonDataModel.IRMMessage message = new SAEmailComposeJsonDataModel.IRMMessage(param, sn);

        String sendDatas = null;
        try {
            sendDatas = message.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SAEmailNotiLogs.LogV(TAG, ">>> Text sendQueryIRMRespense message: " + sendDatas);
        // Bumped whether or not sendDatas was produced.
        SAEmailProviderImpl.mSeqId += 1;

        if(sendDatas != null) {
            if(isAckSupport){
                sendEmailData(message);
            } else {
                write(mConnectedPeerId, sendDatas);
            }
        }
    }

}
