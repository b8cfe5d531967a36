/*
 * Static helpers that read and update the telephony provider's SMS, MMS, WAP-push and IM tables
 * through a ContentResolver, and this app's own sms table through SASmsProvider. IDs above
 * TELEPHONY_DB_ID_LIMIT carry an offset: convertMsgIdIfNeeded strips it, and isMessageChat,
 * isMessageFt and needToUpdateMsgId compare a raw ID with its converted form, so only offset IDs
 * reach the IM tables. getMsgUri builds a row URI per message type, and getThreadId reads
 * thread_id back from such a URI. The mute, group-chat and chatbot checks fall back to false when
 * rows, columns or metadata are missing.
 */
package com.samsung.accessory.saproviders.samessage.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony.Mms;
import android.provider.Telephony.MmsSms;
import android.provider.Telephony.Sms;
import android.text.TextUtils;

import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageTransactionDataModel;
import com.samsung.accessory.saproviders.samessage.datamodel.SAModel;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.event.SAEventType;
import com.google.android.mms.pdu.DeliveryInd;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.ReadOrigInd;
import com.samsung.accessory.saproviders.samessage.providers.SASmsProvider;
import com.samsung.accessory.saproviders.samessage.sync.SASapServiceManager;

import java.util.ArrayList;

public class SATelephonyDbUtils {

    private static final String TAG = "GM/TelephonyDBUtils";

    /**
     * Single-column projection used by every query in getThreadId.
     */
    private static final String[] THREAD_ID_PROJECTION = { "thread_id" };

    /**
     * Sentinel from getThreadId when no cursor or no row is found. It differs from the -1 used by
     * findMmsThreadId and addMessageToUri.
     */
    public static final long THREAD_NONE = -2;

    private static final String THREAD_ID = "thread_id";

    /**
     * Joined with an _id condition so each mark-as-read update touches only rows that are still
     * unread. Already-read rows are left alone and do not count toward the update result.
     */
    private static final String UNREAD_SELECTION = "(read=0)";

    /**
     * Threshold and offset for message IDs, 1073741823 in decimal. Only IDs strictly greater than
     * this are converted by convertMsgIdIfNeeded.
     */
    private static final long TELEPHONY_DB_ID_LIMIT = 0x3fffffff;

    /**
     * Set only inside deletePendingQueueMessagesFromDB, which creates it and resets it to null
     * when done.
     */
    private static SASmsProvider mSmsProvider;

    /**
     * Minimum TP_DBVer per OS release at which isChatBotExist reports support. The two constants
     * below cover O_MR1 and P.
     */
    private static final int SUPPORT_IS_BOT_DATABASE_VERSION_O_OS = 210;

    private static final int SUPPORT_IS_BOT_DATABASE_VERSION_O_MR1 = 254;

    private static final int SUPPORT_IS_BOT_DATABASE_VERSION_P_OS = 305;

    /**
     * IM thread table. isMuteThread matches it on normal_thread_id and isCheckEMGroupChat on
     * session_id.
     */
    private static final Uri IMThreadsUri = Uri.parse("content://mms-sms/im-threads");

    /**
     * Sets read=1 on the SMS inbox row with this _id if it is still unread. The ID goes into the
     * selection as given, with no conversion.
     */
    public static void markSmsAsRead(Context context, long msgId) {
        Log.d(TAG, "markSmsAsRead()");
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues(1);
        values.put(Sms.READ, 1);
        resolver.update(Sms.Inbox.CONTENT_URI, values, UNREAD_SELECTION + " AND _id " + "="
                + msgId, null);
    }
    
    /**
     * Returns true only when msgId exceeds TELEPHONY_DB_ID_LIMIT and the im chat table has a row
     * whose _id is the converted ID. For example, 1073741830 is looked up as _id=7, while 7 itself
     * returns false without any query. A null or empty cursor also gives false, and the finally
     * block closes the cursor on every path.
     */
    public static boolean isMessageChat(Context context, long msgId){
        Log.d(TAG, "isMessageChat()");
        if (msgId != convertMsgIdIfNeeded(msgId)) {
            ContentResolver resolver = context.getContentResolver();
        
            Uri uri = Uri.parse("content://im/chat/");
            Cursor c = null;
            String selection = "_id" + " =" + convertMsgIdIfNeeded(msgId);        
            try {
                c = resolver.query(uri, null, selection, null, null);

                if (c != null) {
                    if (c.getCount() > 0) {
                        if (c.moveToFirst() == false)
                            return false;
                        return true;
                    } else {
                        return false;
                    }        
                } else {
                    return false;
                }
        
            } finally {
               if (c != null) {
                   c.close();
               }
            }
        } else {
            return false;
        }
    }
    /**
     * Same test as isMessageChat, run against the im ft table instead.
     */
    public static boolean isMessageFt(Context context, long msgId){
        Log.d(TAG, "isMessageFt()");
        if (msgId != convertMsgIdIfNeeded(msgId)) {
            ContentResolver resolver = context.getContentResolver();
    
            Uri uri = Uri.parse("content://im/ft/");
            Cursor c = null;
            String selection = "_id" + " =" + convertMsgIdIfNeeded(msgId);
    
            try {
                c = resolver.query(uri, null, selection, null, null);
    
                if (c != null) {
                    if (c.getCount() > 0) {
                        if (c.moveToFirst() == false)
                            return false;
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
    
            } finally {
               if (c != null) {
                   c.close();
               }
            }
        } else {
            return false;
        }
    }
    /**
     * True exactly when msgId exceeds TELEPHONY_DB_ID_LIMIT and so carries the offset.
     */
    public static boolean needToUpdateMsgId(long msgId) {
        return msgId != convertMsgIdIfNeeded(msgId);
    }
    /**
     * Same update as markSmsAsRead, applied to the MMS inbox. The SMS read column name is reused
     * because both tables name the column "read".
     */
    public static void markMmsAsRead(Context context, long msgId) {
        Log.d(TAG, "markMmsAsRead()");
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues(1);
        values.put(Sms.READ, 1);
        resolver.update(Mms.Inbox.CONTENT_URI, values, UNREAD_SELECTION + " AND _id " + "="
                + msgId, null);
    }

    public static void markWpmAsRead(Context context, long msgId) {
        Log.d(TAG, "markMmsAsRead()");
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues(1);
        values.put(Sms.READ, 1);
        // The WAP-push table is addressed as a path under the MmsSms content URI.
        Uri wpmUri = Uri.withAppendedPath(MmsSms.CONTENT_URI, "wap-push-messages");
        resolver.update(wpmUri, values, UNREAD_SELECTION + " AND _id " + "="
                + msgId, null);
    }


    /**
     * msgId enters the selection with no convertMsgIdIfNeeded step, so it must already be an _id
     * in the im chat table. The same holds for markFtAsRead.
     */
    public static void markChatAsRead(Context context, long msgId) {
        Log.d(TAG, "markChatAsRead()");
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues(1);
        values.put(Sms.READ, 1);
        Uri uri = Uri.parse("content://im/chat/");
        resolver.update(uri, values, UNREAD_SELECTION + " AND _id " + "="
                + msgId, null);
    }

    public static void markFtAsRead(Context context, long msgId) {
        Log.d(TAG, "markFtAsRead()");
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues(1);
        values.put(Sms.READ, 1);
        Uri uri = Uri.parse("content://im/ft/");
        resolver.update(uri, values, UNREAD_SELECTION + " AND _id " + "="
                + msgId, null);
    }

    /**
     * Find the MMS thread ID for a DeliveryInd or ReadOrigInd.
     *
     * @param context
     * @param pdu
     * @param type
     * @return the thread ID or -1 if we can't find it.
     */
    public static long findMmsThreadId(Context context, Object pdu, int type) {
        // messageId stays null only when type is neither a delivery nor a read-orig indication.
        // That case returns -1 before any query runs.
        String messageId = null;
        if (type == PduHeaders.MESSAGE_TYPE_DELIVERY_IND) {
            messageId = new String(((DeliveryInd)pdu).getMessageId());
        } else if (type == PduHeaders.MESSAGE_TYPE_READ_ORIG_IND) {
            messageId = new String(((ReadOrigInd)pdu).getMessageId());
        }
        if (messageId == null) {
            return -1;
        }

        StringBuilder sb = new StringBuilder(40);
        sb.append(Mms.MESSAGE_ID);
        sb.append('=');
        // Quotes and escapes the message ID so that characters inside it cannot break the
        // selection string.
        DatabaseUtils.appendEscapedSQLString(sb, messageId);
        sb.append(" AND ");
        sb.append(Mms.MESSAGE_TYPE);
        sb.append('=');
        // send request
        sb.append(128);

        // The resulting selection has the form m_id='<id>' AND m_type=128.
        Cursor cursor = context.getContentResolver().query(
                Mms.CONTENT_URI, new String[] { Mms.THREAD_ID }, sb.toString(), null, null);

        if(cursor != null) {

            Log.d(TAG, "cursor count " + cursor.getCount());

            try {
                // Exactly one match is required. Zero or several matches both fall through to -1,
                // and the finally block still closes the cursor.
                if ((cursor.getCount() == 1) && cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }

        Log.d(TAG,"cursor is null");

        return -1;
    }

    /**
     * Collects the IDs from pending-queue entries whose action is respond-message-status. It then
     * deletes synced rows with status 5 or 2 from this app's sms table, sparing rows whose
     * accMsgId is in that list. For example, IDs 4 and 9 produce "status=5 AND sync=1 AND accMsgId
     * NOT IN(4,9)". When no such entries exist, every synced row with either status is deleted.
     */
    private static void deletePendingQueueMessagesFromDB(Context context) {
        ArrayList<SASapServiceManager.RetryDetails> pendingQueueMessages = new ArrayList<SASapServiceManager.RetryDetails>();
        // The empty list created above is replaced at once by the manager's result.
        pendingQueueMessages = SASapServiceManager.getInstance().fillFromPendingQueueTable();

        ArrayList<Integer> respondIds = new ArrayList<>();

        for(SASapServiceManager.RetryDetails details: pendingQueueMessages) {
            if (SAModel.ACTION_RESPOND_MESSAGE_STATUS.equals(details.getModelAction())) {
                SAMessageTransactionDataModel.RespondMessageStatusModel data =
                        new SAMessageTransactionDataModel.RespondMessageStatusModel(details.getJsonString());
                respondIds.add(data.getId());
            }
        }

        int respondIdsSize = respondIds.size();
        String stringIds = null;
        // With no collected IDs, stringIds stays null, and the unfiltered branch below is chosen.
        if (respondIdsSize > 0) {
            StringBuilder registerId = new StringBuilder();
            registerId.append("(");
            for (int i = 0; i < respondIdsSize; i++) {
                registerId.append(respondIds.get(i));
                if (i != respondIdsSize -1) {
                    registerId.append(",");
                }
            }
            registerId.append(")");
            stringIds = registerId.toString();
            Log.d(TAG,"stringIds = " + stringIds);
        }

        mSmsProvider = new SASmsProvider(context);
        String whereClause;

        if (stringIds != null) {
            whereClause = "status=5 AND sync=1 AND accMsgId NOT IN" + stringIds;
            mSmsProvider.delete("sms", whereClause);

            whereClause = "status=2 AND sync=1 AND accMsgId NOT IN" + stringIds;
            mSmsProvider.delete("sms", whereClause);


        } else {
            whereClause = "status=5 AND sync=1";
            mSmsProvider.delete("sms", whereClause);


            whereClause = "status=2 AND sync=1";
            mSmsProvider.delete("sms", whereClause);
        }

        mSmsProvider = null;
    }

   public static void initializeMessageDb(Context context) {
        // soft reset !!
        deletePendingQueueMessagesFromDB(context);
   }
   /**
    * Inserts an SMS row at uri and returns the URI the provider reports for it. A null date leaves
    * DATE unset, error=true stores STATUS 32, and threadId -1 leaves THREAD_ID out so the provider
    * decides it.
    */
   public static Uri addMessageToUri(ContentResolver resolver,
            Uri uri, String address, String body, String subject,
            Long date, boolean read, boolean error, long threadId) {
        ContentValues values = new ContentValues(7);

        values.put(Sms.ADDRESS, address);
        if (date != null) {
            values.put(Sms.DATE, date);
        }
        values.put(Sms.READ, read ? Integer.valueOf(1) : Integer.valueOf(0));
        values.put(Sms.SUBJECT, subject);
        values.put(Sms.BODY, body);
        if (error) {
            values.put(Sms.STATUS, 32);
        }
        if (threadId != -1L) {
            values.put(Sms.THREAD_ID, threadId);
        }
        return resolver.insert(uri, values);
    }

    /**
     * Sets status on the row of this app's sms table whose _id equals accId. Returns the number of
     * rows the provider reports as changed.
     */
    public static int updateSmsStatus(Context context, int accId, int status) {
        SASmsProvider smsProvider = new SASmsProvider(context);
        ContentValues values = new ContentValues();
        int ret = 0;
        values.put(Sms.STATUS, status);
        ret = smsProvider.update(values, Sms._ID + "=" + accId,
                null);

        return ret;
    }

    /**
     * Same as the overload above, but also stores slot_id in the simId column.
     */
    public static int updateSmsStatus(Context context, int accId, int status,
                                      int slot_id) {
        SASmsProvider smsProvider = new SASmsProvider(context);
        ContentValues values = new ContentValues();
        int ret = 0;
        values.put(Sms.STATUS, status);
        values.put("simId", slot_id);
        ret = smsProvider.update(values, Sms._ID + "=" + accId,
                null);

        return ret;
    }

    /**
     * Maps msgType, ignoring case, to a content URI with msgId appended. "sms", "cb" and "cmas"
     * all map to the SMS table. Chat and ft choose a SAEventType.URI entry depending on
     * SAPackageInfo.isAmPreloaded(). Any other type, including null, returns null.
     */
    public static Uri getMsgUri(long msgId, String msgType) {
        if ("sms".equalsIgnoreCase(msgType)
                || "cb".equalsIgnoreCase(msgType)) {
            return ContentUris.withAppendedId(Sms.CONTENT_URI, msgId);
        } else if ("mms".equalsIgnoreCase(msgType)) {
            return ContentUris.withAppendedId(Mms.CONTENT_URI, msgId);
        } else if ("wap".equalsIgnoreCase(msgType)) {
            return ContentUris.withAppendedId(Uri.withAppendedPath(MmsSms.CONTENT_URI,
                        "wap-push-messages"), msgId);
        } else if ("cmas".equalsIgnoreCase(msgType)){
            return ContentUris.withAppendedId(Sms.CONTENT_URI, msgId);
        } else if ("chat".equalsIgnoreCase(msgType)) {
            if(SAPackageInfo.isAmPreloaded()) {
                return ContentUris.withAppendedId(SAEventType.URI[9], msgId);
            } else {
                return ContentUris.withAppendedId(SAEventType.URI[7], msgId);
            }
        } else if ("ft".equalsIgnoreCase(msgType)) {
            if(SAPackageInfo.isAmPreloaded()) {
                return ContentUris.withAppendedId(SAEventType.URI[10], msgId);
            } else {
                return ContentUris.withAppendedId(SAEventType.URI[8], msgId);
            }
        }
        return null;
    }

    /**
     * Every recognised type runs the same query on msgUri, so msgType only decides whether a query
     * runs at all. An unknown type leaves the cursor null and returns THREAD_NONE, as does an
     * empty cursor.
     */
    public static long getThreadId(Context context, Uri msgUri, String msgType) {

        Cursor c = null;
        Log.d(TAG, "getThreadId uri = " + msgUri + " msgType = " + msgType);
        if ("sms".equalsIgnoreCase(msgType) || "cb".equalsIgnoreCase(msgType)) {
            c = context.getContentResolver().query(msgUri, THREAD_ID_PROJECTION,
                    null, null, null);

        } else if ("mms".equalsIgnoreCase(msgType)) {
            c = context.getContentResolver().query(msgUri, THREAD_ID_PROJECTION,
                    null, null, null);
        } else if ("wap".equalsIgnoreCase(msgType)) {
            c = context.getContentResolver().query(msgUri, THREAD_ID_PROJECTION,
                    null, null, null);
        } else if ("cmas".equalsIgnoreCase(msgType)){
            c = context.getContentResolver().query(msgUri, THREAD_ID_PROJECTION,
                    null, null, null);

        } else if ("chat".equalsIgnoreCase(msgType)) {
            c = context.getContentResolver().query(msgUri, THREAD_ID_PROJECTION,
                    null, null, null);
        } else if ("ft".equalsIgnoreCase(msgType)) {
            c = context.getContentResolver().query(msgUri, THREAD_ID_PROJECTION,
                    null, null, null);
        }

        if (c == null) {
            return THREAD_NONE;
        }

        long threadId = THREAD_NONE;
        try {
            if (c.moveToFirst()) {
                threadId = c.getLong(c.getColumnIndex(THREAD_ID));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        Log.d(TAG, "threadId = " + threadId);
        return threadId;
    }

    /**
     * Reads is_mute from the threads row with this _id and from the first IM thread row whose
     * normal_thread_id matches. The result is true if either value is above 0. A null context
     * returns false. After a caught exception, only an inbox value that was already read can make
     * the result true.
     */
    public static boolean isMuteThread(Context context, long threadId) {

        if(context == null)
            return false;

        String[] columns = new String[]{"is_mute"};
        String where = "_id=" + threadId;

        Cursor cursorInbox = null;
        Cursor cursorIm = null;

        int isInboxMute = 0;
        try {
            cursorInbox = context.getContentResolver().query(Uri.withAppendedPath(MmsSms.CONTENT_URI, "threads"), columns, where, null, null);

            cursorIm = context.getContentResolver().query(IMThreadsUri, columns, "normal_thread_id=" + threadId, null, null);

            if (cursorInbox != null && cursorInbox.moveToFirst()) {
                isInboxMute = cursorInbox.getInt(cursorInbox.getColumnIndex("is_mute"));
            }

            int isImMute = 0;
            if (cursorIm != null && cursorIm.moveToFirst()) {
                isImMute = cursorIm.getInt(cursorIm.getColumnIndex("is_mute"));
            }

            if( isInboxMute > 0 || isImMute > 0 )
                return true;

        }catch(SQLiteException | IllegalStateException e) {
            Log.e(TAG, "isMuteThread thread_id=" + threadId, e);
        }catch (Exception e){
            Log.e(TAG, "isMuteThread exception e : " + e.getMessage());
        } finally {
            if( cursorInbox != null && !cursorInbox.isClosed() ) {
                cursorInbox.close();
            }

            if( cursorIm != null && !cursorIm.isClosed() ) {
                cursorIm.close();
            }

        }

        // the inbox mute state still counts when reading the IM thread failed
        return isInboxMute > 0;

    }

    /**
     * Looks up the first IM thread row whose session_id matches, with the value bound as an
     * argument. Returns true when im_type is 2 or 3. A null context, no row or any exception gives
     * false.
     */
    public static boolean isCheckEMGroupChat(Context context, String session_id) {
        if(context == null) {
            return false;
        }
        String[] columns = new String[]{"im_type"};

        Cursor cursor = null;
        boolean isChat = false;

        try {

            cursor = context.getContentResolver().query(IMThreadsUri, columns, "session_id=?",
                    new String[]{session_id}, null);

            int imType = 0;
            if (cursor != null && cursor.moveToFirst()) {
                imType = cursor.getInt(cursor.getColumnIndex("im_type"));
            }

            if( imType == 2 ||
                    imType == 3) {
                isChat = true;
            }

        }catch(Exception e){
            Log.e(TAG, "isCheckEMGroupChat error =" + e.getMessage());
        } finally {
            if( cursor != null && !cursor.isClosed() ) {
                cursor.close();
            }

        }

        Log.d(TAG,"isEMGroupChat =" + isChat);

        return isChat;
    }

    /**
     * Reads the integer meta-data TP_DBVer of the telephony provider package. Returns 0 when the
     * package is not found, has no meta-data, or lacks the key, since Bundle.getInt defaults to 0.
     */
    private static int queryTPDbVersion(Context context) {
        int version = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo("com.android.providers.telephony", PackageManager.GET_META_DATA);
            if(appInfo != null && appInfo.metaData != null) {
                version = appInfo.metaData.getInt("TP_DBVer");
            }
            Log.d(TAG,"version = " + version);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "queryDbVersion : " + e.getMessage());
        }

        return version;
    }

    /**
     * Picks the threshold for the newest release the device reaches: 305 from P, 254 on O_MR1 and
     * 210 on O. Below O the result is always false. For example, version 260 gives true on O_MR1
     * but false on P.
     */
    public static boolean isChatBotExist(Context context) {
        int dbVersion = queryTPDbVersion(context);
        boolean result = false;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if(dbVersion >= SUPPORT_IS_BOT_DATABASE_VERSION_P_OS) {
                result = true;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if(dbVersion >= SUPPORT_IS_BOT_DATABASE_VERSION_O_MR1) {
                result = true;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(dbVersion >= SUPPORT_IS_BOT_DATABASE_VERSION_O_OS) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Returns the _id of the first MMS row whose m_id equals imdnId, with imdnId bound as an
     * argument. A null or empty imdnId, a null cursor or no match gives -1.
     */
    public static long getMmsIdWithImdnId(Context context, String imdnId) {
        long result = -1;

        if(!TextUtils.isEmpty(imdnId)) {
            Cursor c = context.getContentResolver().query(Mms.CONTENT_URI, new String[]{Mms._ID}, Mms.MESSAGE_ID + "=?",
                    new String[]{imdnId}, null);
            if (null != c) {
                try {
                    if (c.moveToNext()) {
                        result = c.getLong(0);
                    }
                } finally {
                    if(c != null) {
                        c.close();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Subtracts the offset only above the limit. For example, 1073741823 is returned unchanged and
     * 1073741824 becomes 1.
     */
    public static long convertMsgIdIfNeeded(long msgId){
        if (msgId > TELEPHONY_DB_ID_LIMIT) {
            return msgId - TELEPHONY_DB_ID_LIMIT;
        } else {
            return msgId;
        }
    }
}
