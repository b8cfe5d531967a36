/*
 * Defines three JSON message models, each implementing SAModel: a send request and a retry request
 * read from incoming JSON, and a message-status response built either from JSON or from
 * constructor arguments. Every string constructor calls fromJSON and, on a JSONException, only
 * prints the stack trace, so the caller still gets an object holding default field values. Each
 * toJSON writes the action from getAction plus the model's fields. The send request and status
 * response add simId only when the device is multi-SIM and SASapNotificationCheckManager reports
 * support for the messaging protocol version. fromJSON uses get methods for required keys, which
 * throw when a key is missing, and has checks or opt methods for optional keys.
 */
package com.samsung.accessory.saproviders.samessage.datamodel;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.sync.SASapNotificationCheckManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class SAMessageTransactionDataModel is a collection of inner classes that
 * define various message structures.
 */
public class SAMessageTransactionDataModel {

    /**
     * The Class SendMessageRequestModel.
     */
    public static class SendMessageRequestModel implements SAModel {
        private static final String KEY_RECIPIENTS = "recipients";
        private static final String KEY_BODY_TEXT = "body";
        private static final String MSG_ID = "msgid";
        private static final String SEND_ID = "sendId";
        private static final String SIM_ID = "simId";
        private String mRecipient;
        private String mBody;
        private long mSendId;
        private int mMsgId;
        /**
         * Holds -1 when the JSON carried no usable slot, otherwise 0 or 1; if parsing failed in
         * the constructor it stays at the int default 0 instead.
         */
        private int mSimId;
        /**
         * -1 when the incoming JSON has no threadId; toJSON never writes this field or mSessionId,
         * so they only travel inward.
         */
        private long mThreadId;
        private String mSessionId;
        private static final String KEY_THREAD_ID = "threadId";
        private static final String KEY_SESSION_ID = "sessionId";

        /**
         * Instantiates a new send message request model.
         *
         * @param jsonString the json string
         */
        public SendMessageRequestModel(String jsonString) {
            try {
                // If recipients or body is missing, fromJSON throws before assigning anything, so
                // every field keeps its Java default (null, 0) rather than the -1 defaults
                // fromJSON would set.
                fromJSON(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * convert java object to JSON object
         *
         * @return the java json object
         */
        @Override
        public JSONObject toJSON() throws JSONException {
            SASapNotificationCheckManager notificationManager = SASapNotificationCheckManager.getInstance();
            // Support is queried from the singleton on every call, so the output can change if the
            // negotiated protocol version changes between calls.
            boolean isSupportSimId = notificationManager.isSupport(SASapNotificationCheckManager.MESSAGING_PROTOCOL_VER, SASapNotificationCheckManager.PONTE_PROTOCOL_VER);

            JSONObject object =  new JSONObject();
            object.put(KEY_ACTION, getAction());
            object.put(KEY_RECIPIENTS, this.mRecipient);
            object.put(KEY_BODY_TEXT, this.mBody);
            object.put(MSG_ID, this.mMsgId);
            object.put(SEND_ID, this.mSendId);

            // Both conditions must hold; on a single-SIM device or with an older peer protocol the
            // simId key is omitted entirely rather than sent as -1.
            if (SAAccessoryConfig.isMultiSimDevice() && isSupportSimId) {
                object.put(SIM_ID, this.mSimId);
            }

            return object;
        }

        /**
         * Filled json string to java object
         *
         * @param jsonString the json string
         */
        @Override
        public void fromJSON(String jsonString) throws JSONException {

            // A malformed string throws JSONException here and is handled only by the caller.
            JSONObject jsonObject = new JSONObject(jsonString);

            // Recipients and body are required: getString throws if either key is absent.
            String recipient = jsonObject.getString(KEY_RECIPIENTS);
            String body = jsonObject.getString(KEY_BODY_TEXT);
            // msgId and sendId default to 0 when their keys are absent.
            int msgId = 0;
            long sendId = 0L;

            if (jsonObject.has(MSG_ID)) {
                msgId = jsonObject.getInt(MSG_ID);
            }

            if (jsonObject.has(SEND_ID)) {
                sendId =  jsonObject.getLong(SEND_ID);
            }

            // -1 means no usable SIM slot; only slots 0 and 1 are accepted
            int simId = -1;
            if (jsonObject.has(SIM_ID)) {
                simId = jsonObject.getInt(SIM_ID);
                // A slot is kept only on a multi-SIM device and only if it is 0 or 1 and has a SIM
                // inserted. For example, simId 2 on a multi-SIM device becomes -1, simId 0 on a
                // single-SIM device becomes -1, and simId 1 with slot 1 empty is logged and
                // becomes -1.
                if (!SAAccessoryConfig.isMultiSimDevice() || !(simId == 0
                        || simId == 1)) {
                    simId = -1;
                } else if (SAAccessoryConfig.getSimSlotInserted(simId) == false) {
                    Log.d("GM/SendMessageRequestModel", "simId = " + simId + " is not inserted");
                    simId = -1;
                }
            }

            // Fields are assigned only after every required read has succeeded, so a failed parse
            // never leaves the object half-updated.
            this.mRecipient = recipient;
            this.mBody = body;
            this.mSendId = sendId;
            this.mMsgId = msgId;
            this.mSimId = simId;
            this.mThreadId = jsonObject.optLong(KEY_THREAD_ID, -1L);
            // Absent keys give -1 for the thread id and null for the session id.
            this.mSessionId = jsonObject.optString(KEY_SESSION_ID, null);
        }

        /**
         * Gets the recipient.
         *
         * @return the recipient
         */
        public String getRecipient() {
            return this.mRecipient;
        }

        /**
         * Gets the body message.
         *
         * @return the message
         */
        public String getMessage() {
            return this.mBody;
        }

        /**
         * Gets the send id.
         *
         * @return the send id
         */
        public long getSendId() {
            return this.mSendId;
        }

        /**
         * Gets the msg id.
         *
         * @return the msg id
         */
        public int getMsgId() {
            return this.mMsgId;
        }

        /**
         * Gets the sim id.
         *
         * @return the sim id
         */
        public int getSimId() {
            return this.mSimId;
        }

        /**
         * Get Thread id
         * @return Thread id
         */
        public long getThreadId() {
            return mThreadId;
        }

        /**
         * Set Thread id
         * @param id Thread id
         */
        public void setThreadId(long id) {
            // The setters let the caller replace the thread and session values parsed from JSON.
            mThreadId = id;
        }

        /**
         * Get session id
         * @return session id
         */
        public String getSessionId() {
            return mSessionId;
        }

        /**
         * Set session id
         * @param sessionId session id
         */
        public void setSessionId(String sessionId) {
            mSessionId = sessionId;
        }

        @Override
        public String getAction() {
            return ACTION_SEND_MESSAGE;
        }
    }

    /**
     *  To inform Accessory of a message's status
     */
    public static class RespondMessageStatusModel implements SAModel {
        private static final String KEY_BODY_TEXT = "body";
        public static final String KEY_APPLICATION = "application";
        public static final String KEY_STATUS = "status";
        public static final String KEY_ID = "id";
        public static final String KEY_ITEM_ID = "itemId";
        private static final String KEY_DATE_TIME = "dateTime";
        private static final String KEY_SEND_ID = "sendId";
        private static final String KEY_SIM_ID = "simId";
        /**
         * Fields are filled either by fromJSON (id, status, body, send id, sim id only) or by one
         * of the three value constructors, and each route leaves the others at their defaults.
         */
        private int mId;
        private int mStatus;
        private String mBody;
        private long m_sendId;
        private long mItemId;
        private String mMsgType;
        private long mDateTime;
        private int mSimId;
        private long mThreadId;
        private String mSessionId;
        private static final String KEY_THREAD_ID = "threadId";
        private static final String KEY_SESSION_ID = "sessionId";
        private static final String KEY_IS_CHAT_AVAILABLE = "chatAvailable";
        private static final String APPLICATION_MSG_TYPE_CHAT = "chat";
        private boolean mIsChatAvailable;

        public RespondMessageStatusModel(String jsonString) {
            // Only id, status, body, sendId and simId come from JSON; item id, message type, date
            // time and the chat fields stay at their defaults.
            try {
                fromJSON(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public RespondMessageStatusModel(int mId, int status, String body, long itemId, String msgType, long lastTime) {
            this.mId = mId;
            // System.nanoTime gives a monotonic clock reading, not a wall-clock time, so the send
            // id orders responses by creation but carries no date.
            this.m_sendId = System.nanoTime();
            this.mStatus = status;
            this.mBody = body;
            this.mItemId = itemId;
            this.mMsgType = msgType;
            this.mDateTime = lastTime;
        }

        /**
         * Same as the six-argument constructor but also records the SIM slot, which toJSON emits
         * on multi-SIM devices with a supporting peer.
         */
        public RespondMessageStatusModel(int mId, int status, String body, long itemId, String msgType, long lastTime, int simId) {
            this.mId = mId;
            this.m_sendId = System.nanoTime();
            this.mStatus = status;
            this.mBody = body;
            this.mItemId = itemId;
            this.mMsgType = msgType;
            this.mDateTime = lastTime;
            this.mSimId = simId;
        }

        /**
         * No date time is taken here, so mDateTime stays 0. The thread id, session id and chat
         * flag reach the output only when msgType is "chat".
         */
        public RespondMessageStatusModel(int mId, int status, String body, long itemId, String msgType, long samsungChatsThreadId, String samsungChatsMsgId,
                                         boolean isChatAvailable) {
            this.mId = mId;
            this.m_sendId = System.nanoTime();
            this.mStatus = status;
            this.mBody = body;
            this.mItemId = itemId;
            this.mMsgType = msgType;
            this.mThreadId = samsungChatsThreadId;
            this.mSessionId = samsungChatsMsgId;
            this.mIsChatAvailable = isChatAvailable;
        }

        /**
         * convert java object to JSON object
         *
         * @return the java json object
         */
        @Override
        public JSONObject toJSON() throws JSONException {

            SASapNotificationCheckManager manager = SASapNotificationCheckManager.getInstance();
            boolean isSupportSimId = manager.isSupport(SASapNotificationCheckManager.MESSAGING_PROTOCOL_VER, SASapNotificationCheckManager.PONTE_PROTOCOL_VER);

            JSONObject object = new JSONObject();
            object.put(KEY_ACTION, getAction());
            object.put(KEY_ID, mId);
            object.put(KEY_SEND_ID, m_sendId);
            object.put(KEY_STATUS, mStatus);
            object.put(KEY_BODY_TEXT, mBody);
            object.put(KEY_ITEM_ID, mItemId);
            object.put(KEY_APPLICATION, mMsgType);
            // Chat responses carry thread, session and availability instead of dateTime; any other
            // type, including a null mMsgType, takes the else branch and sends dateTime.
            if (APPLICATION_MSG_TYPE_CHAT.equals(mMsgType)) {
                object.put(KEY_THREAD_ID, mThreadId);
                object.put(KEY_SESSION_ID, mSessionId);
                object.put(KEY_IS_CHAT_AVAILABLE, mIsChatAvailable);
            } else {
                object.put(KEY_DATE_TIME, mDateTime);
            }

            // With the six-argument or chat constructors mSimId is 0, so simId 0 is sent when this
            // condition holds.
            if (SAAccessoryConfig.isMultiSimDevice() && isSupportSimId) {
                object.put(KEY_SIM_ID, mSimId);
            }
            return object;
        }

        /**
         * Filled json string to java object
         *
         * @param jsonString the json to be deserialized.
         */
        @Override
        public void fromJSON(String jsonString) throws JSONException {

            JSONObject jsonObject = new JSONObject(jsonString);

            // id, status, body and sendId are all required; any missing key throws before fields
            // are assigned.
            int id = jsonObject.getInt(KEY_ID);
            int status = jsonObject.getInt(KEY_STATUS);
            String body = jsonObject.getString(KEY_BODY_TEXT);
            long sendId = jsonObject.getLong(KEY_SEND_ID);

            // Unlike the send request, the SIM slot is stored as received with no range or
            // inserted-slot check; -1 means the key was absent.
            int simId = -1;
            if (jsonObject.has(KEY_SIM_ID)) {
                simId = jsonObject.getInt(KEY_SIM_ID);
            }

            this.mId = id;
            this.mStatus = status;
            this.mBody = body;
            this.m_sendId = sendId;
            this.mSimId = simId;
        }

        /**
         * Gets the id.
         *
         * @return the id
         */
        public int getId() {
            return this.mId;
        }

        /**
         * Gets the send id.
         *
         * @return the send id
         */
        public long getSendId() {
            // Returns the value set by whichever constructor ran: a nanoTime reading or the sendId
            // parsed from JSON.
            return m_sendId;
        }

        /**
         * Gets the status.
         *
         * @return the status
         */
        public int getStatus() {
            return this.mStatus;
        }

        public long getItemId() {
            return this.mItemId;
        }

        public String getMsgType() {
            return this.mMsgType;
        }

        @Override
        public String getAction() {
            return ACTION_RESPOND_MESSAGE_STATUS;
        }
    }

    /**
     * The Class SendRetryMessageRequestModel.
     */
    public static class SendRetryMessageRequestModel implements SAModel {

        /** The key key_id. */
        public static final String KEY_ID = "id";
        /* ID of the message to send again */
        int mId;

        /**
         * Instantiates a new send retry message request model.
         *
         * @param jsonString the json string to be deserialized.
         */
        public SendRetryMessageRequestModel(String jsonString) {
            try {
                // On a parse failure mId keeps its default 0.
                fromJSON(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * convert java object to JSON object
         *
         * @return the java json object
         */
        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject object =  new JSONObject();
            object.put(KEY_ACTION, getAction());
            // Only the action and the id are serialized, matching what fromJSON reads.
            object.put(KEY_ID, mId);
            return object;
        }

        /**
         * Filled json string to java object
         *
         * @param jsonString the json to be deserialized.
         */
        @Override
        public void fromJSON(String jsonString) throws JSONException {

            JSONObject jsonObject = new JSONObject(jsonString);

            // id is required: getInt throws if the key is absent or its value cannot be read as an
            // int.
            int id = jsonObject.getInt(KEY_ID);

            this.mId = id;
        }

        /**
         * Gets the id.
         *
         * @return the id
         */
        public int getId() {
            return this.mId;
        }

        @Override
        public String getAction() {
            // Receivers tell the three models apart by this action value, written as the action
            // key in every toJSON.
            return ACTION_SEND_RETRY_MESSAGE;
        }
    }
}
