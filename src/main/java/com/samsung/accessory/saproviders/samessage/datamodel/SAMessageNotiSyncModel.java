/*
 * Defines the JSON models that carry message notifications between the phone and a paired
 * accessory. Each nested class implements SAModel: getAction names its protocol action, toJSON
 * writes its fields and fromJSON fills them from a received string. Outgoing models such as
 * AlertNotificationItemMessage are built from phone-side data (SANewMsgItem, SAAccessoryConfig,
 * SASyncStateManager), and their toJSON nests other models, for example item lists embedding
 * PhoneNumberList, AttachmentList and SlideList objects. Incoming models such as NotiReceiveAck,
 * ShowOnDeviceRequest and FileTransferRequest are filled by fromJSON and then read through
 * getters. Several models are one-way: their fromJSON reads only part of what toJSON writes, or
 * nothing at all.
 */
package com.samsung.accessory.saproviders.samessage.datamodel;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.samsung.accessory.saproviders.SAProvidersApp;
import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.SASyncStateManager;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.event.SAEvent;
import com.samsung.accessory.saproviders.samessage.event.SAEventType;
import com.samsung.accessory.saproviders.samessage.event.SANewMsgItem;
import com.samsung.accessory.saproviders.samessage.sync.SASapNotificationCheckManager;
import com.samsung.accessory.saproviders.samessage.utils.SAPackageInfo;
import com.samsung.accessory.saproviders.samessage.utils.SATelephonyDbUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAMessageNotiSyncModel {
    /**
     * Key for the message identifier string written by the message-level wrappers
     * (NotificationUpdatedListMessageRequest, NotificationCheckedMessage,
     * NotificationUpdateMessage, AlertNotificationItemMessage); ShowOnDeviceRequest and
     * FileTransferRequest declare their own MSG_ID that shadows this one inside their class.
     */
    public final static String MSG_ID = "msgId";
    private static final String TAG = "GM/SAMessageNotiSyncModel";


    /**
     * Response listing the recipients of a group-chat thread. Parsing a request yields only the
     * thread id; the recipient list and availability flag are filled through setters before
     * serializing.
     */
    public static final class SyncGroupChatInfo implements SAModel {

        private static final String THREAD_ID = "threadId";

        private static final String NUMBER_LIST = "phoneNumber";

        private static final String RECIPIENT_COUNT = "count";

        private static final String CHAT_AVAILABLE = "chatAvailable";

        /**
         * Must be set through one of the setNumberList overloads before toJSON, which iterates it
         * and reads its size; fromJSON never restores it.
         */
        private List<PhoneNumberList> mNumberList;

        /**
         * Stays -1 until setThreadId runs or a request is parsed.
         */
        long mThreadId = -1;

        boolean mChatAvailable = false;

        @Override
        public String getAction() {
            return SAModel.ACTION_RESPONSE_GROUPCHAT_RECIPIENTS;
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("action", getAction());
            json.put(THREAD_ID, mThreadId);
            JSONArray numberList = new JSONArray();
            for (PhoneNumberList number : mNumberList) {
                numberList.put(number.toJSON());
            }
            json.put(NUMBER_LIST, numberList);
            // The count is taken from the list itself, so it always equals the number of entries
            // written to the phoneNumber array above.
            json.put(RECIPIENT_COUNT, mNumberList.size());
            // a chat without recipients is never available
            if (mNumberList.size() == 0) {
                json.put(CHAT_AVAILABLE, false);
            } else {
                json.put(CHAT_AVAILABLE, mChatAvailable);
            }
            return json;
        }

        @Override
        public void fromJSON(String obj) throws JSONException {
            JSONObject json = new JSONObject(obj);
            mThreadId = json.getLong(THREAD_ID);
        }

        public long getThreadId() {
            return mThreadId;
        }

        public void setThreadId(long threadId) {
            mThreadId = threadId;
        }

        /**
         * Installs a fresh empty list. toJSON then writes count 0 and chatAvailable false,
         * whatever mChatAvailable holds.
         */
        public void setNumberList() {
            mNumberList = new ArrayList<PhoneNumberList>();
        }

        public void setNumberList(List<PhoneNumberList> numberList) {
            mNumberList = numberList;
        }

        public void setChatAvailable(boolean chatAvailable) {
            mChatAvailable = chatAvailable;
        }
    }

    /**
     * Acknowledgement parsed from the accessory for an item the phone sent earlier. It is matched
     * by the send id, read from the same sendId key that AlertNotificationItemMessage and
     * SendMultiSimInfo write.
     */
    public static final class NotiReceiveAck implements SAModel {

        private static final String SEND_ID = "sendId";
            private static final String TYPE = "type";

        long mSendId;

        /**
         * Stays null when the acknowledgement carries no type key.
         */
        String mType;

        @Override
        public String getAction() {
            return SAModel.ACTION_NOTIFICATION_ACK_STATUS;
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("action", getAction());
            json.put(SEND_ID, mSendId);
            json.put(TYPE, mType);
            return json;
        }

        @Override
        public void fromJSON(String obj) throws JSONException {
            JSONObject json = new JSONObject(obj);
            // sendId is mandatory and getLong throws JSONException if it is absent or not numeric.
            // type is read only when present.
            mSendId = json.getLong(SEND_ID);
            if(json.has(TYPE)) mType =json.getString(TYPE);
        }

        public long getNotiAckSendId() {
            return mSendId;
        }

        /**
         * Returns the acknowledged type string taken from the input, not the action constant of
         * this model.
         */
        public String getModelAction() {
            return mType;
        }


    }

    /**
     * Outgoing acknowledgement carrying only a send id. It uses the same notification-ack action
     * as NotiReceiveAck but writes no type key.
     */
    public static final class SmsSendAck implements SAModel {

        private static final String SEND_ID = "sendId";

        long sendId;

        @Override
        public String getAction() {
            return SAModel.ACTION_NOTIFICATION_ACK_STATUS;
        }

        public SmsSendAck(long sendId) {
            this.sendId = sendId;
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("action", getAction());
            json.put(SEND_ID, sendId);
            return json;
        }

        @Override
        public void fromJSON(String obj) throws JSONException {
            JSONObject json = new JSONObject(obj);
            sendId = json.getLong(SEND_ID);
        }

    }

    /**
     * Request from the accessory to open a message on the phone. The message is identified by id
     * and type, with an optional number.
     */
    public static final class ShowOnDeviceRequest implements SAModel {

        /**
         * Lower-case key msgid, which differs from the outer msgId constant that this declaration
         * shadows inside the class.
         */
        private static final String MSG_ID = "msgid";

        private static final String MSG_TYPE = "msgtype";

        private static final String NUMBER = "number";

        long messageId;

        String msgType;

        String number;

        @Override
        public String getAction() {
            return SAModel.ACTION_SHOW_ON_DEVICE_REQUEST;
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("action", getAction());
            json.put(MSG_ID, messageId);
            json.put(MSG_TYPE, msgType);
            json.put(NUMBER, number);
            return json;
        }

        @Override
        public void fromJSON(String obj) throws JSONException {
            JSONObject json = new JSONObject(obj);
            // msgid and msgtype are mandatory, so a missing one fails the whole parse with
            // JSONException.
            messageId = json.getLong(MSG_ID);
            msgType = json.getString(MSG_TYPE);
            // The number is optional. Any failure while reading it, such as a missing key, falls
            // back to an empty string instead of aborting the parse.
            try {
                number = json.getString(NUMBER);
            } catch(Exception e) {
                number = "";
            }

        }

        public long getShowOnDeviceMessgeId() {
            return messageId;
        }

        public String getShowOnDeviceMessageType() {
            return msgType;
        }

        public String getShowOnDeviceNumber() {
            return number;
        }
    }

    /**
     * Tells the accessory which notification items of an application were deleted, with
     * acquaintance and sync-reason flags.
     */
    public static final class NotiDeleteUpdate implements SAModel{
            private static final String PACKAGE = "application";
            private static final String ITEM_ID = "itemId";
            private static final String ACQUAINTED = "acquainted";
            private static final String SYNC_REASON = "sync_reason";
            private String m_package_name;
            private long[] m_item_db_id;
            private Boolean m_acquainted;
        private Integer m_sync_reason;

        /**
         * The id array is stored by reference, not copied. A null array is accepted and leads
         * toJSON to write no itemId key.
         */
        public NotiDeleteUpdate(String package_name, long[] item_db_id, boolean acquainted, int sync_reason)
            {
                m_package_name= package_name;
                m_item_db_id= item_db_id;
                m_acquainted = acquainted;
                m_sync_reason = sync_reason;
            }
            @Override
            public String getAction() {
                 return SAModel.ACTION_NOTIFY_NOTI_DELETE_UPDATE;
            }
            @Override
            public JSONObject toJSON() throws JSONException {
                JSONObject json = new JSONObject();
                json.put("action", getAction());
                json.put(PACKAGE, m_package_name);
                json.put(ACQUAINTED, m_acquainted);
                json.put(SYNC_REASON, m_sync_reason);
                // The array is built before the null check. When there are no ids, the early
                // return yields JSON with action, application, acquainted and sync_reason but no
                // itemId entry.
                JSONArray itemIdList = new JSONArray();
            if(m_item_db_id == null){
                return json;
            }
                for (long i : m_item_db_id) {
                    itemIdList.put(i);
                }
                json.put(ITEM_ID, itemIdList);
                return json;
            }
            @Override
            public void fromJSON(String obj) throws JSONException {
                JSONObject json = new JSONObject(obj);
               // application is not read. m_package_name keeps whatever value it already had.
               // A missing itemId leaves the id array null, matching what toJSON writes for it.
               JSONArray jsonarray = json.optJSONArray(ITEM_ID);
               m_item_db_id = null;
               if (jsonarray != null) {
               m_item_db_id = new long[jsonarray.length()];
               for(int i=0; i< m_item_db_id.length;i++){
                   m_item_db_id[i] = (int)jsonarray.get(i);
               }
               }
                // acquainted and sync_reason are mandatory. A missing one throws JSONException
                // after the id array has already been replaced.
                m_acquainted = json.getBoolean(ACQUAINTED);
                m_sync_reason = json.getInt(SYNC_REASON);
            }
        }

    /**
     * Notification-clear signal made of a boolean status and an optional clear-type string.
     */
    public static final class NotiClearUpdate implements SAModel{

        private static final String STATUS = "status";

        private static final String TYPE = "type";

        boolean mIsClear = false;

        String mClearType;


        /**
         * Used before parsing: the status stays false and the type stays null unless the JSON
         * provides them.
         */
        public NotiClearUpdate() {
        }

        public NotiClearUpdate(boolean noti_status) {
            mIsClear = noti_status;
        }


        public NotiClearUpdate(boolean noti_status,String type) {
            mIsClear = noti_status;
            mClearType = type;
        }

        @Override
        public String getAction() {
            return SAModel.ACTION_NOTIFY_NOTI_CLEAR_UPDATE;
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("action", getAction());
            json.put(STATUS, mIsClear);
            // When mClearType is null, org.json's put removes the key rather than storing null.
            // The output then has no type entry, and fromJSON treats that as absent.
            json.put(TYPE,mClearType);
            return json;
        }

        @Override
        public void fromJSON(String obj) throws JSONException {
            JSONObject json = new JSONObject(obj);
            // Both keys are optional, and absent ones keep the values set by the constructor.
            if(json.has(STATUS)) mIsClear = json.getBoolean(STATUS);

            if(json.has(TYPE)) mClearType = json.getString(TYPE);
        }

        public String getNotiClearType(){
            return mClearType;
        }
    }

    /**
     * Reports to the accessory whether a database resync has finished.
     */
    public static final class NotifyReSyncDone implements SAModel{

        private static final String STATUS = "status";

        boolean mIsDone = false;


        public NotifyReSyncDone(final boolean isdone) {
            mIsDone = isdone;
        }

        @Override
        public String getAction() {
            return SAModel.ACTION_NOTIFY_DB_SYNC_DONE;
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("action", getAction());
            json.put(STATUS, mIsDone);
            return json;
        }

        @Override
        public void fromJSON(String obj) throws JSONException {
            JSONObject json = new JSONObject(obj);
            // status is mandatory here, unlike in NotiClearUpdate, so input without it throws
            // JSONException.
            mIsDone = json.getBoolean(STATUS);
        }

    }

    /**
     * Package name plus the ids of checked items. NotificationCheckedMessage serializes it nested
     * under its param key.
     */
    public static final class NotificationCheckedParam implements SAModel{
            private static final String PACKAGE = "application";
            private static final String ITEM_ID = "itemId";
            private String m_package_name;
            private long[] m_item_db_id;
            @Override
            public String getAction() {
                 return SAModel.ACTION_NOTIFICATION_CHECKED_PARAM;
            }
            public NotificationCheckedParam()
            {

            }
            /**
             * The array is kept by reference and must be non-null before toJSON, which iterates it
             * without a check.
             */
            public NotificationCheckedParam(String package_name, long[] item_db_id)
            {
                m_package_name= package_name;
                m_item_db_id= item_db_id;
            }
            @Override
            public JSONObject toJSON() throws JSONException {
                JSONObject json = new JSONObject();
                json.put(PACKAGE, m_package_name);
                JSONArray itemIdList = new JSONArray();
                for (long i : m_item_db_id) {
                    itemIdList.put(i);
                }
                json.put(ITEM_ID, itemIdList);
                json.put("action", getAction());
                return json;
            }
            @Override
            public void fromJSON(String obj) throws JSONException {
                JSONObject json = new JSONObject(obj);
                // A missing application key gives an empty string instead of an exception.
                m_package_name = json.optString(PACKAGE, "");
               // itemId must be present, because optJSONArray returns null for a missing key and
               // the length is read straight away. An empty array gives a zero-length id array.
               JSONArray jsonarray = json.optJSONArray(ITEM_ID);
               m_item_db_id = new long[jsonarray.length()];
               for(int i=0; i< m_item_db_id.length;i++){
                   m_item_db_id[i] = (int)jsonarray.get(i);
               }
            }
        }

    /**
     * One entry of an updated-notification list: package, item ids and an optional notification
     * id.
     */
    public static final class NotificationUpdatedList implements SAModel{
            private static final String PACKAGE = "application";
            private static final String ITEM_ID = "itemId";
            private static final String NOTIFICATION_ID = "notificationId";

            private String m_package_name;
            private long[] m_item_db_id;
        /**
         * Stays 0 when the parsed JSON has no notificationId.
         */
        private int m_notification_id;

        @Override
            public String getAction() {
                 return SAModel.ACTION_NOTIFICATION_UPDATE_LIST;
            }
            public NotificationUpdatedList()
            {

            }
            public String getPkgName() {
                return m_package_name;
            }

            public long[] getItemID() {
                return m_item_db_id;
            }
            /**
             * Writes no action key, unlike most models here, and needs a non-null id array. Only
             * fromJSON sets that array in this class.
             */
            @Override
            public JSONObject toJSON() throws JSONException {
                JSONObject json = new JSONObject();
                json.put(PACKAGE, m_package_name);
                JSONArray itemIdList = new JSONArray();
                for (long i : m_item_db_id) {
                    itemIdList.put(i);
                }
                json.put(ITEM_ID, itemIdList);
            json.put(NOTIFICATION_ID, m_notification_id);
                return json;
            }
            @Override
            public void fromJSON(String obj) throws JSONException {
                JSONObject json = new JSONObject(obj);
                m_package_name = json.optString(PACKAGE, "");
               // itemId must be present for the same reason as in
               // NotificationCheckedParam.fromJSON.
               JSONArray jsonarray = json.optJSONArray(ITEM_ID);
               m_item_db_id = new long[jsonarray.length()];
               for(int i=0; i< m_item_db_id.length;i++){
                   m_item_db_id[i] = (int)jsonarray.get(i);
               }
            if(json.has(NOTIFICATION_ID)) m_notification_id =json.getInt(NOTIFICATION_ID);

            }

        }

    /**
     * Wrapper carrying a reported count and an updatedList array of NotificationUpdatedList
     * entries.
     */
    public static final class NotificationUpdatedListMessageRequest implements SAModel{
        private static final String MSG_COUNT = "count";
        private static final String MSG_UPDATEDLIST = "updatedList";
            String m_msgId;
            int m_msgCount;
            private List<NotificationUpdatedList> m_msgUpdatedgList;
            @Override
            public String getAction() {
                 return SAModel.ACTION_NOTIFICATION_UPDATE_LIST_REQUEST;
            }
            @Override
            public JSONObject toJSON() throws JSONException {
                JSONObject json = new JSONObject();
                json.put(MSG_ID, m_msgId);
                json.put(MSG_COUNT, m_msgCount);
                JSONArray updatedList = new JSONArray();
                // The list is created only by fromJSON, so toJSON needs a prior successful parse
                // to have entries to iterate.
                for(NotificationUpdatedList msgNotiItem : m_msgUpdatedgList) {
                    updatedList.put(msgNotiItem.toJSON());
                }
                json.put(MSG_UPDATEDLIST, updatedList);
                json.put("action", getAction());
                return json;
            }
            @Override
            public void fromJSON(String obj) throws JSONException {
                JSONObject json = new JSONObject(obj);
                JSONArray jsonUpdatedList = json.getJSONArray(MSG_UPDATEDLIST);
                // The loop bound comes from the array length, not from the count field, and both
                // are kept. For example, count 5 with three array entries gives a three-element
                // list while getMsgCount returns 5.
                int count = jsonUpdatedList.length();
                m_msgId = json.optString(MSG_ID, "");
                m_msgCount = json.getInt(MSG_COUNT);
                m_msgUpdatedgList = new ArrayList<NotificationUpdatedList>();
                for(int i=0; i<count; i++) {
                    JSONObject jsonItem = jsonUpdatedList.getJSONObject(i);
                    // Each element is turned back into a string and parsed by
                    // NotificationUpdatedList.fromJSON, so every entry must itself carry an itemId
                    // array.
                    NotificationUpdatedList _item = new NotificationUpdatedList();
                    _item.fromJSON(jsonItem.toString());
                    m_msgUpdatedgList.add(_item);
                }
            }
            public int getMsgCount() {
                return m_msgCount;
            }

            public List<NotificationUpdatedList> getMsgUpdatedList() {
                return m_msgUpdatedgList;
            }
        }

     /**
      * Reports checked items to the accessory. It carries a fixed noti-checked-ind id, a nested
      * NotificationCheckedParam and acquaintance and sync-reason flags.
      */
     public static final class NotificationCheckedMessage implements SAModel{
            private static final String MSG_PARAM = "param";
            private static final String ACQUAINTED = "acquainted";
        private static final String SYNC_REASON = "sync_reason";
            String m_msgId;
            NotificationCheckedParam m_msgCheckParam;
            private Boolean m_acquainted;
            private Integer m_sync_reason;

            @Override
            public String getAction() {
                 return SAModel.ACTION_NOTIFICATION_CHECKED_MESSAGE;
            }
            public NotificationCheckedMessage(NotificationCheckedParam MsgCheckParam, boolean acquainted, int sync_reason)
            {
            // Every instance built by this constructor gets the same id. fromJSON later replaces
            // it with whatever the input holds, or an empty string.
            this.m_msgId = "noti-checked-ind";
                m_msgCheckParam = MsgCheckParam;
                m_acquainted = acquainted;
            m_sync_reason = sync_reason;

            }
            @Override
            public JSONObject toJSON() throws JSONException {
                JSONObject json = new JSONObject();
                json.put(MSG_ID, m_msgId);
                // The param is nested as a full JSON object, including its own action key, so
                // m_msgCheckParam must be non-null and hold an id array.
                json.put(MSG_PARAM, m_msgCheckParam.toJSON());
                json.put(ACQUAINTED, m_acquainted);
            json.put(SYNC_REASON, m_sync_reason);
                json.put("action", getAction());
                return json;
            }
            @Override
            public void fromJSON(String obj) throws JSONException {
                JSONObject json = new JSONObject(obj);
                m_msgId = json.optString(MSG_ID, "");
                // acquainted and sync_reason are mandatory. The param object must also be present,
                // because the result of optJSONObject is turned into a string and parsed by
                // NotificationCheckedParam.fromJSON.
                m_acquainted = json.getBoolean(ACQUAINTED);
            m_sync_reason = json.getInt(SYNC_REASON);
                JSONObject jsonParams= json.optJSONObject(MSG_PARAM);
                m_msgCheckParam = new NotificationCheckedParam();
                m_msgCheckParam.fromJSON(jsonParams.toString());
            }

        }

    /**
     * Package, item ids and optional notification id of one update, nested inside
     * NotificationUpdateMessage under param.
     */
    public static final class NotificationUpdateParam implements SAModel{
        private static final String PACKAGE = "application";
        private static final String ITEM_ID = "itemId";
        private static final String NOTIFICATION_ID = "notificationId";

        private String m_package_name;
        private long[] m_item_db_id;
        private int m_notification_id;


            @Override
            public String getAction() {
                 return SAModel.ACTION_NOTIFICATION_UPDATE_PARAM;
            }

        public String getPkgName() {
            return m_package_name;
        }

        public long[] getItemID() {
            return m_item_db_id;
        }
            @Override
            public JSONObject toJSON() throws JSONException {
                JSONObject json = new JSONObject();
                json.put(PACKAGE, m_package_name);
                JSONArray itemIdList = new JSONArray();
                // Needs the id array, which this class sets only through fromJSON.
                for (long i : m_item_db_id) {
                    itemIdList.put(i);
                }
                json.put(ITEM_ID, itemIdList);
            json.put(NOTIFICATION_ID, m_notification_id);
                json.put("action", getAction());
                return json;
            }
            @Override
            public void fromJSON(String obj) throws JSONException {
                JSONObject json = new JSONObject(obj);
                m_package_name = json.optString(PACKAGE, "");
               JSONArray jsonarray = json.optJSONArray(ITEM_ID);
               m_item_db_id = new long[jsonarray.length()];
               for(int i=0; i< m_item_db_id.length;i++){
                   m_item_db_id[i] = (int)jsonarray.get(i);
               }
            // notificationId is optional and stays 0 when absent.
            if(json.has(NOTIFICATION_ID)) m_notification_id =json.getInt(NOTIFICATION_ID);

            }

        }

    /**
     * Wrapper that nests a NotificationUpdateParam under param, together with a message id.
     */
    public static final class NotificationUpdateMessage implements SAModel{
            private static final String MSG_PARAM = "param";
            String m_msgId;
            NotificationUpdateParam m_msgCheckParam;

            @Override
            public String getAction() {
                 return SAModel.ACTION_NOTIFICATION_UPDATE_MESSAGE;
            }

            @Override
            public JSONObject toJSON() throws JSONException {
                JSONObject json = new JSONObject();
                json.put(MSG_ID, m_msgId);
                json.put(MSG_PARAM, m_msgCheckParam.toJSON());
                json.put("action", getAction());
                return json;
            }
            @Override
            public void fromJSON(String obj) throws JSONException {
                JSONObject json = new JSONObject(obj);
                m_msgId = json.optString(MSG_ID, "");
                // param must be present, because the nested object is re-parsed from its string
                // form by NotificationUpdateParam.fromJSON, which in turn needs itemId.
                JSONObject jsonParams= json.optJSONObject(MSG_PARAM);
                m_msgCheckParam = new NotificationUpdateParam();
                m_msgCheckParam.fromJSON(jsonParams.toString());
            }

            /**
             * Typed as Object, so reading the package or ids needs a cast to
             * NotificationUpdateParam.
             */
            public Object getMsgNotiUpdateParam() {
                return m_msgCheckParam;
            }

        }

    /**
     * One recipient number with its type label, embedded in group-chat responses and alert items.
     */
    public static final class PhoneNumberList implements SAModel{
            private static final String NUMBER = "number";
            private static final String TYPE = "type";
            String m_number;
            String m_type;
            @Override
            public String getAction() {
                 return SAModel.ACTION_PHONE_NUMBER_LIST;
            }
            public PhoneNumberList()
            {

            }
            public PhoneNumberList(String number, String type)
            {
                // Logs only the length of the number, with 0 for null, never the number itself.
                Log.d(TAG, "number size = " + ((number == null) ?"0":number.length()));
                m_number= number;
                m_type=type;
            }

            @Override
            public void fromJSON(String obj) throws JSONException {
                JSONObject json = new JSONObject(obj);
                // Missing keys become empty strings rather than failing the parse.
                m_number = json.optString(NUMBER, "");
                m_type = json.optString(TYPE, "");
            }
            @Override
            public JSONObject toJSON() throws JSONException {
                JSONObject json = new JSONObject();
                json.put(NUMBER, m_number);
                json.put(TYPE, m_type);
                json.put("action", getAction());
                return json;
            }
            public String getMsgNumber() {
                return m_number;
            }
        }

     /**
      * Describes one attachment: its original name and path, the path its copy is placed under,
      * its slide index and its content type.
      */
     public static final class AttachmentList implements SAModel{

            private static final String NAME = "name";
            private static final String PATH = "filePath";
            private static final String COPY_PATH = "copiedPath";
            private static final String SLIDEINDEX = "slideIndex";
            private static final String CONTENT_TYPE = "contenttype";

            private String mFileName;
            private String mFilePath;
            private String mCopiedPath;
            int mSlideIndex;
            protected String mContentType;

            @Override
            public String getAction() {
                return SAModel.ACTION_ATTACH_INFO;
            }

            public AttachmentList() {
            }

            public AttachmentList(String fileName, String filePath, int slideIndex, String contentType, long msgId, int msgType) {
                // Root folder under external storage. Both copy-path forms below start from it.
                String STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/SAProviders";
                mFileName = fileName;
                mFilePath = filePath;
                // Default copy location, used when msgId is -1: <root>/FileTransfer/<fileName>.
                mCopiedPath = STORAGE_PATH + File.separatorChar
                        + "FileTransfer" + File.separatorChar + mFileName;

                // A known message id moves the copy into a per-message folder. For example, msgId
                // 42 gives <root>/FileTransfer/<SAEventType.NAME[msgType]>/42/<fileName>. msgType
                // indexes SAEventType.NAME directly, so it must be a valid index into that array.
                if (msgId != -1) {
                    mCopiedPath = STORAGE_PATH + File.separatorChar
                            + "FileTransfer" + File.separatorChar
                            + SAEventType.NAME[msgType] + File.separatorChar
                            + msgId + File.separatorChar + mFileName;
                }

                mSlideIndex = slideIndex;
                mContentType = contentType;
                Log.d(TAG, "copiedPath = " + mCopiedPath);
            }

            @Override
            public void fromJSON(String obj) throws JSONException {
                // Only the name, path and slide index are read back; the copied path and content
                // type stay unset after parsing. slideIndex is mandatory and throws JSONException
                // when missing.
                JSONObject json = new JSONObject(obj);
                mFileName = json.optString(NAME, "");
                mFilePath = json.optString(PATH, "");
                mSlideIndex = json.getInt(SLIDEINDEX);
            }

            @Override
            public JSONObject toJSON() throws JSONException {
                JSONObject json = new JSONObject();
                Log.d(TAG, "ACTION : " + getAction());
                Log.d(TAG, "NAME = " + mFileName + " PATH = " + mFilePath + " COPY_PATH = " + mCopiedPath
                        + " SLIDEINDEX = " + mSlideIndex + " CONTENT_TYPE = " + mContentType);
                json.put(NAME, mFileName);
                json.put(PATH, mFilePath);
                json.put(COPY_PATH, mCopiedPath);
                json.put(SLIDEINDEX, mSlideIndex);
                json.put(CONTENT_TYPE, mContentType);
                return json;
            }
        }


    /**
     * One MMS slide copied from SAEvent.SlideDeatils for sending. fromJSON reads nothing, so the
     * model works in the outgoing direction only.
     */
    public static final class SlideList implements SAModel{

        private static final String SLIDE_NUM = "slide_number";

        private static final String LAYOUT = "layout";

        private static final String TEXT = "text";

        private static final String TYPE = "type";

        private static final String NAME = "name";

        private static final String AUDIO_NAME = "audio_name";

        private static final String SIZE = "size";

        private static final String DATA = "data";


        private String mName;

        private String mAudioName;

        private String mType;

        private String mData;

        private int mSize;

        /**
         * Holds the slide's layout type, which toJSON writes under the layout key.
         */
        private int mType_Size;

        private String mText;

        private int mSlide;

        @Override
        public String getAction() {
            return SAModel.ACTION_SLIDE_INFO;
        }


            /**
             * Copies every value out of the slide once. The fields are strings and ints, so later
             * changes to the slide object do not reach this model.
             */
            public SlideList(SAEvent.SlideDeatils slide) {
                 mName = slide.getFileName();
                 mAudioName = slide.getAudioName();
                 mType = slide.getType();
                 mData = slide.getData();
                 mSize = slide.getDataSize();
                 mType_Size = slide.getLayoutType();
                 mText = slide.getText();
                 mSlide = slide.getSlideNumber();
            }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(SLIDE_NUM, mSlide);
            json.put(LAYOUT, mType_Size);
            json.put(TEXT, mText);
            json.put(TYPE, mType);
            json.put(NAME, mName);
            json.put(AUDIO_NAME, mAudioName);
            json.put(SIZE, mSize);
            json.put(DATA, mData);
            return json;
        }

        @Override
        public void fromJSON(String obj) throws JSONException {
        }
    }

    /**
     * Full description of one new message for an accessory notification: ids, texts, folder and
     * read state, SIM data, thread and group data, and the recipient, attachment and slide lists.
     */
    public static final class AlertNotificationItemList implements SAModel{

        private static final String ITEM_DB_ID = "itemId";
        private static final String DATE_TIME = "dateTime";
        private static final String CONTACT_NAME = "contactName";
        private static final String MAIN_TEXT = "mainText";
        private static final String TEXT_MESSAGE = "textMessage";
        private static final String ATTACHED_NUM = "attachedNum";
        private static final String DDM_TYPE = "ddmType";
        private static final String DDM_STATUS = "ddmStatus";
        private static final String RETRIEVING_NOTI = "retrieving_noti"; // "true" or "false"
        private static final String PROTOCOL = "protocol";
        private static final String SERVICE_CATEGORY = "service_category";
        private static final String EXPIRES = "expires";
        private static final String CALLBACK_NUMBER = "callbackNumber";
        private static final String PACKAGE = "application";
        private static final String FOLDER_TYPE = "folderType";
        private static final String READ = "read";
        private static final String HIDDEN = "hidden";
        private static final String GROUP_ID = "group_id";
        private static final String NUMBER_LIST = "phoneNumber";
        private static final String ATTACHMENT_LIST = "attachmentList";
        private static final String SLIDE_LIST = "slideList";
        private static final String SIM_ID = "simId";
        private static final String SIM_IMSI = "simImsi";
        private static final String THREAD_ID = "threadId";
        private static final String KEY_SESSION_ID = "sessionId";
        private static final String IS_GROUP_CHAT = "isGroupChat";
        private static final String STICKER = "sticker";
        private static final String TRANSACTION_ID = "tr_id";
        private static final String MESSAGEID = "message_id";
        private static final String THREAD_MUTE = "ThreadMute";
        private static final String DISPLAY_NOTISTATUS = "dnStatus";
        private static final String MMSTYPE = "mms_type";
        private static final String IMDN_MESSAGE_ID = "imdnMessageId";

        /**
         * Boxed, and null on a default-constructed instance until fromJSON runs; getItem_DB_ID
         * maps that null to 0.
         */
        private Long m_item_db_id;
        private Long m_date_time;
        private Integer m_attached_num;
        private String m_contact_name;
        private String m_main_text;
        private String m_text_message;
        private Integer m_ddm_type;
        private Integer m_ddm_status;
        private Boolean m_retrieving_noti;
        private List<PhoneNumberList> m_numberlist;
        private List<AttachmentList> m_attachmentList;
        private Integer m_protocol;
        private Integer m_service_category;
        private Long m_expires;
        private String m_callback_number;
        private String m_package_name;
        private int m_folder_type;
        private boolean m_read;
        private boolean m_isGroupChat = false;
        private long m_threadId = -1;
        private long mGroupId = -1;
        private boolean mHidden = false;
        private List<SlideList> mSlideList;
        private String m_stickerId;
        private String mSessionId;
        //MMS transaction ID
        private String mTransactionId;

        private String mMessageId = null;
        private Boolean mThreadMute;
        private int m_dnStatus;

        private int m_sim_id;

        private String m_sim_imsi;

        private int mMmsType;

        private String mImdnId;
        /**
         * When positive, replaces the message id as the itemId written by toJSON.
         */
        private long mRcsPduId = 0;

        public AlertNotificationItemList() {
        }

        /**
         * Most values come from the SANewMsgItem. The three lists are kept by reference and must
         * be non-null by the time toJSON runs.
         */
        public AlertNotificationItemList(String packageName, SANewMsgItem msg, int ddmType, int ddmstatus, boolean retr_noti, List<PhoneNumberList> numberlist,
                                  List<AttachmentList> attachmentList, List<SlideList> slideList, boolean isGroupChat, String sessionId, String stickerId) {

            m_package_name = packageName;
            m_item_db_id = msg.mMsgId;
            m_date_time = msg.mDateTime;
            m_contact_name = msg.mContactName;
            m_main_text = msg.mSubject;
            m_text_message = msg.mText;
            m_attached_num = msg.mAttachedCount;
            m_ddm_type = ddmType;
            m_ddm_status = ddmstatus;
            m_retrieving_noti = retr_noti;
            m_numberlist = numberlist;
            m_protocol = msg.mProtocol;
            m_service_category = msg.mServiceCategory;
            m_expires = msg.mExpires;
            m_callback_number = msg.mCallbackNumber;
            m_folder_type = msg.mBoxType;
            // The numeric read flag becomes a boolean, and only the value 1 counts as read.
            m_read = msg.mRead == 1;
            m_attachmentList = attachmentList;
            m_isGroupChat = isGroupChat;
            m_threadId = msg.mThreadId;
            mGroupId = msg.mGroupId;
            mHidden = msg.mHidden;
            mSlideList = slideList;
            m_sim_id = msg.mSimSlot;
            m_sim_imsi = msg.mSimImsi;
            mSessionId = sessionId;
            m_stickerId = stickerId;
            mMessageId = msg.mMessageId;
            mMmsType = msg.mMmsType;
            mTransactionId = msg.mTransactionId;
            // The mute state is looked up in the telephony database for the message's thread when
            // the model is built, not when it is serialized.
            mThreadMute = SATelephonyDbUtils.isMuteThread(SAProvidersApp.getContext(), msg.mThreadId);
            m_dnStatus = msg.mDNStatus;

            mImdnId = msg.mImdnId;
            mRcsPduId = msg.mRcsPduId;

        }

        @Override
        public String getAction() {
            return SAModel.ACTION_ALERTNOTIFICATION_ITEM_LIST;
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            // Multi-SIM keys are written only when the device has several SIM slots and the peer
            // supports the required messaging and protocol versions. The check runs on every call.
            boolean multiSimSupported = SASapNotificationCheckManager.getInstance().isSupport(
                    SASapNotificationCheckManager.MESSAGING_PROTOCOL_VER, SASapNotificationCheckManager.PONTE_PROTOCOL_VER);
            JSONObject json = new JSONObject();
            Log.d(TAG, "ACTION : " + getAction());
            Log.d(TAG, "FOLDER_TYPE = " + m_folder_type + " READ = " + m_read);
            Log.d(TAG, "GROUP_ID = " + mGroupId + " HIDDEN = " + mHidden);
            Log.d(TAG, "PACKAGE = " + m_package_name + " ITEM_DB_ID = " + m_item_db_id);
            Log.d(TAG, "DATE_TIME = " + m_date_time + " ATTACHED_NUM = " + m_attached_num + " DDM_TYPE = " + m_ddm_type);
            Log.d(TAG, "DDM_STATUS = " + m_ddm_status + " RETRIEVING_NOTI = " + m_retrieving_noti);
            Log.d(TAG, "PROTOCOL = " + m_protocol + " SERVICE_CATEGORY = " + m_service_category);
            Log.d(TAG, "EXPIRES = " + m_expires + " SIM_ID = " + m_sim_id);
            Log.d(TAG, "THREADID = " + m_threadId + " GROUPCHAT = " + m_isGroupChat
                    + " sessionId = " + mSessionId + " stickerId = " + m_stickerId);
            Log.d(TAG, "Mms Message ID = " + mMessageId + " Mms Type = " +mMmsType);
            Log.d(TAG, "TRANSACTION ID = " + mTransactionId);
            json.put(PACKAGE, m_package_name);

            // An RCS pdu id takes precedence over the message id. For example, mRcsPduId 17 writes
            // itemId 17, while mRcsPduId 0 writes m_item_db_id.
            if(mRcsPduId >0) {
                json.put(ITEM_DB_ID, mRcsPduId);
            }else{
                json.put(ITEM_DB_ID, m_item_db_id);
            }
            json.put(DATE_TIME, m_date_time);
            json.put(CONTACT_NAME, m_contact_name);
            json.put(MAIN_TEXT, m_main_text);
            json.put(TEXT_MESSAGE, m_text_message);
            json.put(ATTACHED_NUM, m_attached_num);
            json.put(DDM_TYPE, m_ddm_type);
            json.put(DDM_STATUS, m_ddm_status);
            json.put(RETRIEVING_NOTI, m_retrieving_noti);
            json.put(PROTOCOL, m_protocol);
            json.put(SERVICE_CATEGORY, m_service_category);
            json.put(EXPIRES, m_expires);
            json.put(CALLBACK_NUMBER, m_callback_number);
            json.put(FOLDER_TYPE, m_folder_type);
            json.put(READ, m_read);
            json.put(MMSTYPE, mMmsType);
            json.put(TRANSACTION_ID, mTransactionId);

            // message_id is written only when non-null and imdnMessageId only when non-empty, so a
            // receiver must treat both keys as optional.
            if (null != mMessageId) {
                json.put(MESSAGEID, mMessageId);
            }

            if(!TextUtils.isEmpty(mImdnId)) {
                json.put(IMDN_MESSAGE_ID, mImdnId);
            }

            if (SAAccessoryConfig.isMultiSimDevice() && multiSimSupported) {
                json.put(SIM_ID, m_sim_id);
                // In multi-SIM mode simImsi is always written, but it holds the IMSI only when the
                // config enables sending it, and an empty string otherwise.
                if(SAAccessoryConfig.getEnableSendImsiInfo()){
                    json.put(SIM_IMSI, m_sim_imsi);
                }else{
                    json.put(SIM_IMSI, "");
                }
            }

            json.put(THREAD_ID, m_threadId);
            json.put(THREAD_MUTE, mThreadMute);
            json.put(DISPLAY_NOTISTATUS, m_dnStatus);
            json.put(IS_GROUP_CHAT, m_isGroupChat);
            // sessionId appears only for group chats and is left out of one-to-one messages even
            // when set.
            if(m_isGroupChat){
                json.put(KEY_SESSION_ID, mSessionId);
            }
            json.put(STICKER, m_stickerId);
            json.put(GROUP_ID, mGroupId);
            json.put(HIDDEN, mHidden);
            json.put("action", getAction());

            // The lists are written in the order slides, numbers, attachments. Each must be
            // non-null; an empty list yields an empty array.
            JSONArray slide_json_list = new JSONArray();
            for(SlideList slide : mSlideList) {
                slide_json_list.put(slide.toJSON());
            }
            json.put(SLIDE_LIST, slide_json_list);

            JSONArray numberlist_json_list = new JSONArray();
            for(PhoneNumberList numberlist : m_numberlist) {
                numberlist_json_list.put(numberlist.toJSON());
            }
            json.put(NUMBER_LIST, numberlist_json_list);

            JSONArray attachlist_json_list = new JSONArray();
            for(AttachmentList attachmentList: m_attachmentList) {
                attachlist_json_list.put(attachmentList.toJSON());
            }
            json.put(ATTACHMENT_LIST, attachlist_json_list);
            return json;

        }
        @Override
        public void fromJSON(String obj) throws JSONException {
            // Applies the same multi-SIM gate as toJSON, so simId is required only when both
            // conditions hold when parsing.
            boolean multiSimSupported = SASapNotificationCheckManager.getInstance().isSupport(
                    SASapNotificationCheckManager.MESSAGING_PROTOCOL_VER, SASapNotificationCheckManager.PONTE_PROTOCOL_VER);
            JSONObject json = new JSONObject(obj);
            // Text-like keys such as application, contactName, mainText, textMessage and
            // callbackNumber fall back to empty strings. The getLong, getInt and getBoolean reads
            // are mandatory and throw JSONException, leaving earlier fields already overwritten.
            m_package_name = json.optString(PACKAGE, "");
            m_item_db_id = json.getLong(ITEM_DB_ID);
            m_date_time = json.getLong(DATE_TIME);
            m_contact_name = json.optString(CONTACT_NAME, "");
            m_main_text = json.optString(MAIN_TEXT, "");
            m_text_message = json.optString(TEXT_MESSAGE, "");
            m_attached_num = json.getInt(ATTACHED_NUM);
            m_ddm_type = json.getInt(DDM_TYPE);
            m_ddm_status = json.getInt(DDM_STATUS);
            m_retrieving_noti = json.getBoolean(RETRIEVING_NOTI);
            m_protocol = json.getInt(PROTOCOL);
            m_service_category = json.getInt(SERVICE_CATEGORY);
            m_expires = json.getLong(EXPIRES);
            m_callback_number = json.optString(CALLBACK_NUMBER, "");
            m_folder_type = json.getInt(FOLDER_TYPE);
            m_read = json.getBoolean(READ);
            mHidden = json.getBoolean(HIDDEN);
            mThreadMute = json.getBoolean(THREAD_MUTE);
            m_dnStatus = json.getInt(DISPLAY_NOTISTATUS);
            mGroupId = json.getLong(GROUP_ID);
            if (SAAccessoryConfig.isMultiSimDevice() && multiSimSupported) {
                m_sim_id = json.getInt(SIM_ID);
                m_sim_imsi = json.optString(SIM_IMSI, "");
            }

            // imdnMessageId is optional and mImdnId keeps its previous value when the key is
            // absent.
            if(json.has(IMDN_MESSAGE_ID)) {
                mImdnId = json.getString(IMDN_MESSAGE_ID);
            }

            json.put("action", getAction());
            // phoneNumber and attachmentList are mandatory arrays. The slide, thread id,
            // group-chat, session, sticker, message id, MMS type and transaction id values written
            // by toJSON are not restored here.
            JSONArray jsonphoneNumList = json.getJSONArray(NUMBER_LIST);

            m_numberlist = new ArrayList<PhoneNumberList>();
            int count = jsonphoneNumList.length();

            for(int i=0; i<count; i++) {
                JSONObject jsonItem = jsonphoneNumList.getJSONObject(i);
                PhoneNumberList item = new PhoneNumberList();
                // Each number entry is parsed by PhoneNumberList.fromJSON, which tolerates missing
                // keys.
                item.fromJSON(jsonItem.toString());
                m_numberlist.add(item);

            }
            JSONArray jsonAttachment = json.getJSONArray(ATTACHMENT_LIST);

            m_attachmentList = new ArrayList<AttachmentList>();
            int attachcount = jsonAttachment.length();

            for(int i=0; i<attachcount; i++) {
                JSONObject jsonItem = jsonAttachment.getJSONObject(i);
                AttachmentList item = new AttachmentList();
                // Each attachment is parsed by AttachmentList.fromJSON, which requires slideIndex.
                item.fromJSON(jsonItem.toString());
                m_attachmentList.add(item);

            }
        }
        /**
         * Returns 0 for an instance whose id was never set.
         */
        public Long getItem_DB_ID() {
            return (m_item_db_id !=null)? m_item_db_id : 0L;
        }

        public String getPackage() {
            return m_package_name;
        }

        public String getImdnMessageId() {
            return mImdnId;
        }


    }
    /**
     * Top-level alert message for the accessory. It carries the noti-received-ind id, a count,
     * flags, a send id, the notification sound and vibrate status, the enable state and the list
     * of AlertNotificationItemList entries.
     */
    public static final class AlertNotificationItemMessage implements SAModel{


        private static final String MSG_COUNT = "count";
        private static final String MSG_ALERT_ITEMLIST = "list";
        private static final String ACQUAINTED = "acquainted";
        private static final String SYNC_REASON = "sync_reason";
        private static final String SEND_ID = "sendId";
        private static final String NOTIFICATION_STATUS = "notification_status";
        private static final String NOTIFICATION_ENABLE = "noti_enable";

        /**
         * The status is either -1, meaning no status was requested, or a bit set starting from 0
         * (mute): bit 0 marks vibrate and bit 1 marks sound.
         */
        private static final int NOTI_STATUS_NONE = -1;
        private static final int NOTI_STATUS_MUTE = 0;
        private static final int NOTI_STATUS_DEFAULT_VIBRATE = (1 << 0);
        private static final int NOTI_STATUS_DEFAULT_SOUND = (1 << 1);

        private String m_msgId;
        private int m_msgCount;
        private List<AlertNotificationItemList> m_msgalertList;
        private Boolean m_acquainted;
        private Integer m_sync_reason;
        private long m_sendId;
        private int m_notification_status = NOTI_STATUS_MUTE;
        /**
         * Stays at MESSAGE_NOTI_OFF unless the constructor sees a package other than
         * SAPackageInfo.ANDROID_MESSAGE_PKG.
         */
        private int m_notification_enable = SASyncStateManager.MESSAGE_NOTI_OFF;

        @Override
        public String getAction() {
            return SAModel.ACTION_ALERTNOTIFICATION_ITEM_MESSAGE;
        }
        public AlertNotificationItemMessage()
        {

        }

        public AlertNotificationItemMessage(int msgCount, List<AlertNotificationItemList> msgalertItems, boolean acquainted, int sync_reason,
                boolean getNotiStatus, boolean isVibrate, String soundUri, String appPkg)
        {
            this.m_msgId = "noti-received-ind";
            this.m_msgCount = msgCount;
            // Items are copied into a new list, so later changes to the caller's list do not alter
            // this message; msgalertItems must be non-null.
            m_msgalertList = new ArrayList<AlertNotificationItemList>();
            m_msgalertList.addAll(msgalertItems);
            m_acquainted = acquainted;
            m_sync_reason = sync_reason;
            // System.nanoTime at construction, written under the same sendId key that
            // NotiReceiveAck parses.
            m_sendId = System.nanoTime();

            // notification status
            if (getNotiStatus) {
                if(!TextUtils.isEmpty(soundUri)) {
                    m_notification_status |= NOTI_STATUS_DEFAULT_SOUND;
                }
                if(isVibrate) {
                    m_notification_status |= NOTI_STATUS_DEFAULT_VIBRATE;
                }
            } else {
                m_notification_status = NOTI_STATUS_NONE;
            }
            Log.d(TAG, "notification status = " + m_notification_status);

            // notification enable
            if (!SAPackageInfo.ANDROID_MESSAGE_PKG.equals(appPkg)) {
                m_notification_enable = SASyncStateManager.getEnableMessageNotification();
            }
            Log.d(TAG, "notification enable = " + m_notification_enable);
        }
        
        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(MSG_ID, m_msgId);
            json.put(MSG_COUNT, m_msgCount);
            json.put(ACQUAINTED, m_acquainted);
            json.put(SYNC_REASON, m_sync_reason);
            json.put(SEND_ID, m_sendId);
            json.put("action", getAction());
            json.put(NOTIFICATION_STATUS, m_notification_status);
            json.put(NOTIFICATION_ENABLE, m_notification_enable);
            JSONArray updatedList = new JSONArray();
            // Each item goes through AlertNotificationItemList.toJSON, so the per-item multi-SIM
            // gate and non-null list rules apply here too.
            for(AlertNotificationItemList msgNotiAlertList : m_msgalertList) {
                updatedList.put(msgNotiAlertList.toJSON());
            }
            json.put(MSG_ALERT_ITEMLIST, updatedList);
            return json;
        }
        @Override
        public void fromJSON(String obj) throws JSONException {
            // Every top-level key is mandatory when parsing, and each list entry is parsed by
            // AlertNotificationItemList.fromJSON.
            JSONObject json = new JSONObject(obj);
            m_msgId = json.optString(MSG_ID, "");
            m_msgCount = json.getInt(MSG_COUNT);
            m_acquainted = json.getBoolean(ACQUAINTED);
            m_sync_reason = json.getInt(SYNC_REASON);
            m_sendId = json.getLong(SEND_ID);
            m_notification_status = json.getInt(NOTIFICATION_STATUS);
            m_notification_enable = json.getInt(NOTIFICATION_ENABLE);
            JSONArray jsonUpdatedList = json.getJSONArray(MSG_ALERT_ITEMLIST);
            m_msgalertList = new ArrayList<AlertNotificationItemList>();
            int count = jsonUpdatedList.length();
            for(int i=0; i<count; i++) {
                JSONObject jsonItem = jsonUpdatedList.getJSONObject(i);
                AlertNotificationItemList item = new AlertNotificationItemList();
                item.fromJSON(jsonItem.toString());
                m_msgalertList.add(item);

            }
        }

        public String getMsgId() {
            return m_msgId;
        }
        public int getMsgCount() {
            return m_msgCount;
        }
        public int getSyncReason() {
            // Needs a constructed or parsed message, because m_sync_reason is a boxed field that
            // stays unset otherwise.
            return m_sync_reason;
        }
        public boolean getAcquainted() {
             return m_acquainted;
        }
        public List<AlertNotificationItemList> getMsgAlertList() {
            return m_msgalertList;
        }
        public long getSendId() {
            return m_sendId;
        }
        public int getNotificationStatus() {
            return m_notification_status;
        }

    }
    /**
     * Outgoing description of the phone's SIM slots: the slot count, the inserted count and one
     * entry per inserted slot.
     */
    static final public class SendMultiSimInfo implements SAModel {
        private static final String SIMSLOT_COUNT = "simSlotCount";
        private static final String INSERTED_SIMNUM = "insertedSimNum";
        private static final String MULTISIM_INFO_LIST = "multisimInfoList";
        private static final String SEND_ID = "sendId";
        MultiSimInfoList mMultiSimInfo;
        /**
         * The send id and both counts are captured from System.nanoTime and SAAccessoryConfig when
         * the object is created. toJSON reuses these captured counts but reads the per-slot lists
         * fresh on each call.
         */
        private long mSendId = System.nanoTime();
        int mSimSlotCount =  SAAccessoryConfig.getSimSlotCount();
        int mInsertedSimNum = SAAccessoryConfig.getInsertedSimNum();

        @Override
        public String getAction() {
            return SAModel.ACTION_SEND_MULTISIM_INFO;
        }

        public long getSendId() {
            return mSendId;
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(SEND_ID, mSendId);
            json.put("action", getAction());
            json.put(SIMSLOT_COUNT, mSimSlotCount);
            json.put(INSERTED_SIMNUM, mInsertedSimNum);

            JSONArray mMultiSimInfoList = new JSONArray();

            // Without both per-slot lists, only the send id, action and counts are written.
            if( SAAccessoryConfig.getSimSlotInserted() != null && SAAccessoryConfig.getSimSlotImsi() != null) {

                // Walks every slot index below mSimSlotCount, so both config lists need at least
                // that many entries; only slots marked inserted are added. For example, two slots
                // with only slot 1 inserted give a single entry with simId 1.
                for(int i = 0; i< mSimSlotCount; i++) {

                     // Overwritten on every pass, so afterwards it holds only the entry for the
                     // last slot index.
                     mMultiSimInfo = new MultiSimInfoList(
                             SAAccessoryConfig.getSimSlotImsi().get(i),
                             i
                             );

                    if(SAAccessoryConfig.getSimSlotInserted().get(i)) {
                        mMultiSimInfoList.put(mMultiSimInfo.toJSON());
                    }
                }

                // The list key is omitted when the captured inserted count is 0, even if entries
                // were built.
                if(mInsertedSimNum > 0) {
                    json.put(MULTISIM_INFO_LIST, mMultiSimInfoList);
                }
            }
            Log.d(TAG,"SendMultiSimInfo json.toString() = " + json.toString());
            return json;
        }

        @Override
        public void fromJSON(String obj) throws JSONException {
            // Only checks that the input is valid JSON; no field is read.
            JSONObject json = new JSONObject(obj);
        }
    }

    /**
     * One SIM slot entry: the slot index as simId and the IMSI, which is sent only when the config
     * enables it.
     */
    public static final class MultiSimInfoList implements SAModel{
        private static final String SIM_ID = "simId";
        private static final String SIM_IMSI = "simImsi";
        private int mSimId;
        private String mSimImsi;


        @Override
        public String getAction() {
            return SAModel.ACTION_MULTISIM_INFO_LIST;
        }

        public MultiSimInfoList(String imsi, int slotId) {
            mSimId = slotId;
            mSimImsi = imsi;
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(SIM_ID, mSimId);
            // The simImsi key is always present; an empty string replaces the IMSI when sending it
            // is disabled.
            if(SAAccessoryConfig.getEnableSendImsiInfo()){
                json.put(SIM_IMSI, mSimImsi);
            }else{
                json.put(SIM_IMSI, "");
            }
            return json;
        }

        @Override
        public void fromJSON(String obj) throws JSONException {
            JSONObject json = new JSONObject(obj);
        }
    }
    /**
     * Accessory request for a file belonging to a message: the message id, the path and an
     * optional name.
     */
    public static final class FileTransferRequest implements SAModel{


        private static final String MSG_ID = "msgId";
        private static final String FPATH = "path";
        private static final String NAME = "name";

        long msgId;

        String mFilePath;

        String mFileName;




        @Override
        public String getAction() {
            return SAModel.ACTION_FILE_TRANSFER_REQUEST;
        }



        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("action", getAction());
            json.put(MSG_ID, msgId );
            json.put(FPATH, mFilePath);
            json.put(NAME, mFileName);
            return json;
        }
        @Override
        public void fromJSON(String obj) throws JSONException {
            JSONObject json = new JSONObject(obj);
            // msgId and path are mandatory and throw JSONException when missing; the name stays
            // null when absent.
            msgId = json.getLong(MSG_ID);
            mFilePath = json.getString(FPATH);
            if(json.has(NAME)) mFileName = json.getString(NAME);
        }

        public long getMsgId() {
            return msgId;
        }

        public String getFilePath() {
            return mFilePath;
        }

        public String getFileName() {
            return mFileName;
        }
    }

    /**
     * Carries a resized image for a message as Base64 text, or only its id and path when no bytes
     * are given.
     */
    public static final class syncResizedImage implements SAModel {


        private static final String ID = "msgId";

        private static final String PATH = "path";

        private static final String DATA = "data";

        private static final String LOCATION = "slide_location";

        private static final String SIZE = "size";

        private static final String CONTENT_TYPE = "contenttype";

        private static final String TAG = "GM/MessageNotiSyncModel/syncResizedImage";

        long mMsgId;

        String mPath;

        String mData = null;

        int mSlideLocation = 0;

        String mContentType = null;

        int mFilesize = 0;



        @Override
        public String getAction() {
            return SAModel.ACTION_RESIZE_IMAGE_UPDATE;
        }

        /**
         * With data, the image is encoded as single-line Base64 (NO_WRAP) and size records the raw
         * byte count. For example, 3000 bytes give size 3000 and a 4000-character string. The
         * content type is fixed to image/jpeg and the slide location to 0.
         */
        public syncResizedImage(long msgId, String filePath, byte[] data) {
            mMsgId = msgId;
            mPath = filePath;
            if(data != null) {
                mData = Base64.encodeToString(data, Base64.NO_WRAP);
                mFilesize = data.length;
                mContentType = "image/jpeg";
                mSlideLocation = 0;
                Log.d(TAG,"image data base 64 length = " + mData.length());
                Log.d(TAG,"mFilesize = " + mFilesize);
            } else {
                // Without data, mData and mContentType stay null and size stays 0.
                Log.d(TAG,"data is null. send only id and path");
            }
        }


        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("action", getAction());
            json.put(ID, mMsgId);
            json.put(PATH, mPath);
            // Null contenttype and data values are dropped by put, so a path-only update carries
            // just action, msgId, path, slide_location and size.
            json.put(CONTENT_TYPE, mContentType);
            json.put(DATA, mData);
            json.put(LOCATION, mSlideLocation);
            json.put(SIZE, mFilesize);
            return json;
        }

        /**
         * Outgoing only: parsing leaves every field untouched.
         */
        @Override
        public void fromJSON(String obj) throws JSONException {
        }

    }

}
