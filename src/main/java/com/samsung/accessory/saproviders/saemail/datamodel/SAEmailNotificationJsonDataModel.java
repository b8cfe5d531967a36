/*
 * Defines the JSON messages for email notifications, exchanged between companion and accessory, as
 * nested classes that each pair toJSON, which builds a JSONObject from the fields, with fromJSON,
 * which fills the fields back from input. Top-level messages carry a "msgId" string and, for those
 * implementing Accessory_AckMessage, a "seqId" number; their payload sits in nested param and list
 * classes that serialize themselves and are embedded as objects or arrays. Messages meant to be
 * built and sent get their msgId from a field initializer or constructor, while those without such
 * a constructor are only filled through fromJSON. Most top-level fromJSON methods parse a raw JSON
 * string, while most nested parts cast their input to an already parsed JSONObject, so each caller
 * must pass the exact form that class casts to.
 */
package com.samsung.accessory.saproviders.saemail.datamodel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.samsung.accessory.saproviders.saemail.SAEmailConst;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailModel.Accessory_AckMessage;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailModel.Accessory_Message;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailModel.JsonSerializable;

/**
 * Holder for the nested message types only; it has no fields or methods of its own, and every type
 * below is a static nested class reached as SAEmailNotificationJsonDataModel.Name.
 */
public class SAEmailNotificationJsonDataModel {

    /************************************************************************************
     * Accessory <-> Companion Interface (JSON file)
     *************************************************************************************/

    enum ResultCode {
        /**
         * Maps a numeric outcome to the lowercase word written into a response's "result" key;
         * only the launch response below uses it, and getResult returns the stored word unchanged.
         */
        SUCCESS("success"), FAILURE("failure");
        private String type = null;

        private ResultCode(String type) {
            this.type = type;
        }

        public String getResult() {
            return this.type;
        }
    }

    /**
     * Response to a launch request, built from an int outcome and serialized as msgId
     * "email-launch-rsp", a result word and a numeric reason.
     */
    public static final class NotificationLaunchMessageResponse implements Accessory_Message, JsonSerializable {
        private static final String MSG_ID = "msgId";
        private static final String MSG_RESULT = "result";
        private static final String MSG_REASON = "reason";

        /**
         * Preset so a freshly constructed response already carries its id; fromJSON overwrites it
         * with whatever the input holds, or "" when the key is absent.
         */
        String m_msgId = "email-launch-rsp";
        String m_msgResult;
        int m_msgReason;

        /**
         * Only 1 and 0 map to enum words; any other value, for example 2 or -1, yields the literal
         * "Invalid" rather than an exception, so callers get a response either way.
         */
        public NotificationLaunchMessageResponse(int result) {
            switch (result) {
            case 1:
                m_msgResult = ResultCode.SUCCESS.getResult();
                break;
            case 0:
                m_msgResult = ResultCode.FAILURE.getResult();
                break;
            default:
                m_msgResult = "Invalid";
                break;
            }
            // Reason is always 0 after construction; nothing else in this class sets it except
            // fromJSON.
            m_msgReason = 0;
        }

        @Override
        public Object toJSON() throws JSONException {
            // For new NotificationLaunchMessageResponse(1) this produces
            // {"msgId":"email-launch-rsp","result":"success","reason":0}.
            JSONObject obj = new JSONObject();
            obj.put(MSG_ID, m_msgId);
            obj.put(MSG_RESULT, m_msgResult);
            obj.put(MSG_REASON, m_msgReason);
            return obj;
        }

        @Override
        public void fromJSON(Object data) throws JSONException {
            // Input must be a String holding a JSON object; the cast and the parse fail for other
            // types or malformed text.
            JSONObject message = new JSONObject((String) data);
            m_msgId = message.optString(MSG_ID, "");
            m_msgResult = message.optString(MSG_RESULT, "");
            // Unlike the two optional strings above, "reason" is required: getInt throws
            // JSONException when it is missing or not numeric, after msgId and result have already
            // been assigned.
            m_msgReason = message.getInt(MSG_REASON);
        }

        @Override
        public String getMsgId() {
            return m_msgId;
        }

    }

    /**
     * Acknowledgement carrying only a msgId and the sequence number being acknowledged.
     */
    public static final class EmailAckMessage implements Accessory_AckMessage, JsonSerializable {
        private static final String MSG_ID = "msgId";
        private static final String SEQ_ID = "seqId";
        
        String m_msgId;
        int m_seqId;

        /**
         * Leaves msgId null and seqId 0 so that fromJSON can fill the object; toJSON on such an
         * instance omits "msgId", because org.json drops a key put with a null value.
         */
        public EmailAckMessage() {
        }

        /**
         * The msgId is set here rather than at the field, so only this constructor produces
         * "email-ack"; for seqId 7, toJSON gives {"msgId":"email-ack","seqId":7}.
         */
        public EmailAckMessage(int seqId) {
            m_msgId = "email-ack";
            m_seqId = seqId;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(MSG_ID, m_msgId);
            obj.put(SEQ_ID, m_seqId);
            return obj;
        }

        @Override
        public void fromJSON(Object data) throws JSONException {
            JSONObject message = new JSONObject((String) data);
            m_msgId = message.optString(MSG_ID, "");
            // A missing or non-numeric "seqId" becomes -1, which distinguishes an absent sequence
            // number from a real one starting at 0.
            m_seqId = message.optInt(SEQ_ID, -1);
        }

        @Override
        public String getMsgId() {
            return m_msgId;
        }
        
        @Override
        public int getSeqId() {
            return m_seqId;
        }

    }

    /**
     * Launch request received as a JSON string; it has no building constructor, so fields are set
     * only by fromJSON and toJSON assumes that has run.
     */
    public static final class NotificationLaunchMessageRequest implements Accessory_Message, JsonSerializable {
        private static final String MSG_ID = "msgId";
        private static final String MSG_PARAM = "param";


            String m_msgId;
            NotificationLaunchParam m_msgLaunchParam;

            @Override
            public Object toJSON() throws JSONException {
                JSONObject obj = new JSONObject();
                obj.put(MSG_ID, m_msgId);
                // Delegates to the nested param, so m_msgLaunchParam must be non-null here; it is
                // only assigned by fromJSON.
                obj.put(MSG_PARAM, m_msgLaunchParam.toJSON());
                return obj;
            }

            @Override
            public void fromJSON(Object data) throws JSONException {
                JSONObject message = new JSONObject((String) data);
                m_msgId = message.optString(MSG_ID, "");
                // getJSONObject makes "param" mandatory: a missing key or a non-object value
                // throws JSONException before m_msgLaunchParam is created.
                JSONObject tempJSONObject = message.getJSONObject(MSG_PARAM);
                // A new param is created on every parse, so a second fromJSON call replaces the
                // previous param object rather than updating it.
                m_msgLaunchParam = new NotificationLaunchParam();
                m_msgLaunchParam.fromJSON(tempJSONObject);
            }

            @Override
            public String getMsgId() {
                return m_msgId;
            }

            /**
             * Returned as Object, so callers must cast to NotificationLaunchParam to reach
             * getPkgName.
             */
            public Object getMsgLaunchParam() {
                return m_msgLaunchParam;
            }

        }

    /**
     * Payload of a launch request naming the target package under the key "application".
     */
    public static final class NotificationLaunchParam implements JsonSerializable {
            private static final String PKG_NAME = "application";

            String m_Pkg;

            @Override
            public Object toJSON() throws JSONException {
                JSONObject obj = new JSONObject();
                obj.put(PKG_NAME, m_Pkg);
                return obj;
            }

            @Override
            public void fromJSON(Object data) throws JSONException {
                // Receives the already parsed object from the enclosing request, not a string;
                // passing a String here fails the cast.
                JSONObject message = (JSONObject) data;
                // An absent "application" key yields "" rather than null, so getPkgName never
                // returns null after a parse.
                m_Pkg = message.optString(PKG_NAME, "");
            }

            public String getPkgName() {
                return m_Pkg;
            }
        }

    /**
     * Update message that wraps a NotificationUpdateParam; like the launch request it has no
     * building constructor and is filled only by fromJSON.
     */
    public static final class NotificationUpdateMessage implements Accessory_Message, JsonSerializable {
            private static final String MSG_ID = "msgId";
            private static final String MSG_PARAM = "param";

            String m_msgId;
            NotificationUpdateParam m_msgCheckParam;

            @Override
            public Object toJSON() throws JSONException {
                JSONObject obj = new JSONObject();
                obj.put(MSG_ID, m_msgId);
                // Requires m_msgCheckParam to be set, which only fromJSON does in this class.
                obj.put(MSG_PARAM, m_msgCheckParam.toJSON());
                return obj;
            }

            @Override
            public void fromJSON(Object data) throws JSONException {
                JSONObject message = new JSONObject((String) data);
                m_msgId = message.optString(MSG_ID, "");
                // optJSONObject yields null instead of throwing when "param" is missing or not an
                // object, and that result is handed straight to the param parser, so the key is
                // expected to hold an object.
                JSONObject tempJSONObject = message.optJSONObject(MSG_PARAM);
                m_msgCheckParam = new NotificationUpdateParam();
                m_msgCheckParam.fromJSON(tempJSONObject);
            }

            @Override
            public String getMsgId() {
                return m_msgId;
            }

            /**
             * Returned as Object; callers cast to NotificationUpdateParam to read package, item
             * ids and notification id.
             */
            public Object getMsgNotiUpdateParam() {
                return m_msgCheckParam;
            }

        }

    /**
     * Identifies which notification and which item database ids an update refers to.
     */
    public static final class NotificationUpdateParam implements JsonSerializable {
            private static final String PACKAGE = "application";
            private static final String ITEM_ID = "itemId";
            private static final String NOTIFICATION_ID = "notificationId";

            private String m_package_name;
            private int[] m_item_db_id;
            private int m_notification_id;

            @Override
            public Object toJSON() throws JSONException {
                JSONObject obj = new JSONObject();
                obj.put(PACKAGE, m_package_name);
                JSONArray arr = new JSONArray();
                // Copies each id into a JSON array in order; m_item_db_id must be non-null, and an
                // empty array produces "itemId":[].
                for (int itemId : m_item_db_id) {
                    arr.put(itemId);
                }
                obj.put(ITEM_ID, arr);
                obj.put(NOTIFICATION_ID, m_notification_id);
                return obj;
            }

            @Override
            public void fromJSON(Object data) throws JSONException {
                JSONObject message = (JSONObject) data;
                m_package_name = message.optString(PACKAGE, "");
                // The "itemId" array is expected to be present, since its length sizes the int
                // array on the next line.
                JSONArray item = message.optJSONArray(ITEM_ID);
                m_item_db_id = new int[item.length()];
                for (int i = 0; i < item.length(); i++) {
                    // optInt coerces each element: a number or numeric string such as "7" becomes
                    // 7, anything else becomes 0, so {"itemId":[3,"7","x"]} parses to [3,7,0].
                    m_item_db_id[i] = item.optInt(i);
                }
                // "notificationId" is required; a missing key throws JSONException after package
                // and item ids were already stored.
                m_notification_id = message.getInt(NOTIFICATION_ID);
            }

            public String getPkgName() {
                return m_package_name;
            }

            /**
             * Hands out the internal array itself, so a caller's changes to it are seen by a later
             * toJSON.
             */
            public int[] getItemID() {
                return m_item_db_id;
            }

            public int getNotificationID() {
                return m_notification_id;
            }
        }

    /**
     * Indication that notifications were checked, sent with msgId "email-checked-ind", a sequence
     * number and one NotificationCheckedParam.
     */
    public static final class NotificationCheckedMessage implements Accessory_AckMessage, JsonSerializable {
        private static final String MSG_ID = "msgId";
        private static final String SEQ_ID = "seqId";
        private static final String MSG_PARAM = "param";

        String m_msgId = "email-checked-ind";
        int m_seqId;
        NotificationCheckedParam m_msgCheckParam;

        /**
         * Stores the caller's param reference, not a copy, so later changes to that param appear
         * in the next toJSON.
         */
        public NotificationCheckedMessage(NotificationCheckedParam msgCheckParam, int seqId) {
            m_msgCheckParam = msgCheckParam;
            m_seqId = seqId;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(MSG_ID, m_msgId);
            // The param is serialized before "seqId" is added; any JSONException from the param
            // aborts the whole message.
            obj.put(MSG_PARAM, m_msgCheckParam.toJSON());
            obj.put(SEQ_ID, m_seqId);

            return obj;
        }

        @Override
        public void fromJSON(Object data) throws JSONException {
            JSONObject message = new JSONObject((String) data);
            m_msgId = message.optString(MSG_ID, "");
            // optInt without a default turns a missing "seqId" into 0.
            m_seqId = message.optInt(SEQ_ID);
            // As with the update message, a missing "param" gives null to the param parser, so
            // callers must supply the key.
            JSONObject tempJSONObject = message.optJSONObject(MSG_PARAM);
            m_msgCheckParam = new NotificationCheckedParam();
            m_msgCheckParam.fromJSON(tempJSONObject);
        }

        @Override
        public String getMsgId() {
            return m_msgId;
        }
        

        @Override
        public int getSeqId() {
            return m_seqId;
        }
    }
    
    /**
     * Describes checked notification items: package, item ids, notification id and two flags, one
     * for deletion and one for launch.
     */
    public static final class NotificationCheckedParam implements JsonSerializable {
        private static final String PACKAGE = "application";
        private static final String ITEM_ID = "itemId";
        private static final String NOTIFICATION_ID = "notificationId";
        private static final String DELETE_ITEM = "deleteitem";
        private static final String IS_LAUNCHED = "islaunched";

        private String m_package_name;
        private int[] m_item_db_id;
        private int m_notification_id;
        private boolean m_delete_item;
        private boolean m_is_launched;

        /**
         * Empty constructor used by the parsers, which create the object first and fill it through
         * fromJSON.
         */
        public NotificationCheckedParam() {
        }

        /**
         * Keeps the given itemId array by reference; the same array is later iterated by toJSON.
         */
        public NotificationCheckedParam(String pkgName, int[] itemId, int notiId, boolean delete_item,
                boolean is_launched) {
            m_package_name = pkgName;
            m_item_db_id = itemId;
            m_notification_id = notiId;
            m_delete_item = delete_item;
            m_is_launched = is_launched;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(PACKAGE, m_package_name);
            JSONArray arr = new JSONArray();
            // For pkg "p", ids {4,9}, notification 2 and flags false and true, the result is
            // {"application":"p","itemId":[4,9],"notificationId":2,"deleteitem":false,"islaunched":true}.
            for (int itemId : m_item_db_id) {
                arr.put(itemId);
            }
            obj.put(ITEM_ID, arr);
            obj.put(NOTIFICATION_ID, m_notification_id);
            obj.put(DELETE_ITEM, m_delete_item);
            obj.put(IS_LAUNCHED, m_is_launched);

            return obj;
        }

        @Override
        public void fromJSON(Object data) throws JSONException {
            JSONObject message = (JSONObject) data;
            m_package_name = message.optString(PACKAGE, "");
            // The "itemId" array is expected to exist, because its length is read immediately.
            JSONArray item = message.optJSONArray(ITEM_ID);
            m_item_db_id = new int[item.length()];
            for (int i = 0; i < item.length(); i++) {
                // Unlike the optInt used by the sibling update and sync params, this cast needs
                // each element to already be held as an Integer; strings or other number types
                // fail here instead of being coerced.
                m_item_db_id[i] = (int) item.get(i);
            }
            m_notification_id = message.getInt(NOTIFICATION_ID);
            // Both flags are required through getBoolean, so a delete list entry lacking
            // "deleteitem" or "islaunched" stops the whole parse with JSONException.
            m_delete_item = message.getBoolean(DELETE_ITEM);
            m_is_launched = message.getBoolean(IS_LAUNCHED);
        }

    }
    
    /*
     * Alert Notification Item
     */
    public static final class AlertNotificationItemMessage implements Accessory_AckMessage, JsonSerializable {
        /**
         * Message carrying a batch of received-email alerts under "list" with a separately given
         * "count" and a sequence number; msgId is "email-received-ind".
         */
        private static final String MSG_ID = "msgId";
        private static final String SEQ_ID = "seqId";
        private static final String MSG_ALERT_ITEMLIST = "list";
        private static final String MSG_COUNT = "count";

        String m_msgId = "email-received-ind";
        int m_seqId;
        int m_msgCount;
        List<AlertNotificationItemList> m_msgalertList;

        /**
         * The list is copied into a new ArrayList, so later additions to the caller's list do not
         * change this message, though the item objects themselves are shared; Count is stored as
         * given and is not checked against the list size.
         */
        public AlertNotificationItemMessage(int Count, List<AlertNotificationItemList> AlertList, int seqId) {
            m_seqId = seqId;
            m_msgCount = Count;
            m_msgalertList = new ArrayList<AlertNotificationItemList>();
            m_msgalertList.addAll(AlertList);
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(MSG_ID, m_msgId);
            obj.put(SEQ_ID, m_seqId);
            obj.put(MSG_COUNT, m_msgCount);
            JSONArray arr = new JSONArray();
            // Each alert item serializes itself; items are written in list order, so a list of two
            // alerts with Count 2 gives "count":2 and a two-element "list" array.
            for (AlertNotificationItemList each : m_msgalertList) {
                arr.put(each.toJSON());
            }
            obj.put(MSG_ALERT_ITEMLIST, arr);
            return obj;
        }

        @Override
        public void fromJSON(Object data) throws JSONException {
            JSONObject message = new JSONObject((String) data);
            m_msgId = message.optString(MSG_ID, "");
            // "count", "seqId" and "list" are all required here through getInt and getJSONArray,
            // unlike the optional seqId in most other messages.
            m_msgCount = message.getInt(MSG_COUNT);
            m_seqId = message.getInt(SEQ_ID);
            JSONArray arr = message.getJSONArray(MSG_ALERT_ITEMLIST);
            m_msgalertList = new ArrayList<AlertNotificationItemList>();
            for (int i = 0; i < arr.length(); i++) {
                // Every element must be a JSON object; getJSONObject throws on a string or number
                // element and the list built so far is left partly filled.
                JSONObject alertObject = arr.getJSONObject(i);
                AlertNotificationItemList temp = new AlertNotificationItemList();
                temp.fromJSON(alertObject);
                m_msgalertList.add(temp);
            }
        }

        @Override
        public String getMsgId() {
            return m_msgId;
        }
        
        @Override
        public int getSeqId() {
            return m_seqId;
        }
    }

    /**
     * One email alert item with its sender, text, account and recipient details, and lists of
     * phone numbers, inline images and attachment descriptions.
     */
    public static final class AlertNotificationItemList implements JsonSerializable {
        private static final String PACKAGE = "application";
        private static final String ITEM_DB_ID = "itemId";
        private static final String NOTIFICATION_ID = "notificationId";
        private static final String DATE_TIME = "dateTime";
        private static final String CONTACT_NAME = "contactName";
        private static final String MAIN_TEXT = "mainText";
        private static final String NUMBER_LIST = "phoneNumber";
        private static final String TEXT_MESSAGE = "textMessage";
        private static final String URL = "url";
        private static final String EMAIL_ADDRESS = "emailAddress";
        private static final String ATTACHED_NUM = "attachedNum";
        private static final String PHOTO = "photo";
        private static final String DEVICE_LAUNCH = "deviceLaunch";
        private static final String ACCESSORY_LAUNCH = "accessoryLaunch";
        private static final String HASIMAGE = "hasImage";
        private static final String TYPE_DISTINGUISH = "typeDistinguish";
        private static final String ACCOUNT_ID = "accountId";
        private static final String IS_EAS_ACCOUNT = "isEASAccount";
        private static final String IS_ITPOLICY_ACCOUNT = "isITPolicyAccount";
        private static final String ACCOUNT_NAME = "accountName";
        private static final String IS_MULTIPLE_RECIPIENTS = "isMultipleRecipients";
        private static final String DISPLAY_NAME = "displayName";
        private static final String IS_SMS = "isSMS";
        private static final String ALERT_TYPE = "alertType";
        private static final String IS_READ = "isRead";
        private static final String IS_FAVORITE = "isFavorite";
        private static final String IRM = "irm";
        private static final String IMAGE_DATA = "ImageData";
        private static final String ATTACH_INFO = "attachInfo";
        private static final String TO_LIST_ARRAY = "toList";
        private static final String CC_LIST_ARRAY = "ccList";

        private String m_package_name;
        /**
         * Boxed types let a value be null, in which case toJSON leaves the key out entirely
         * instead of writing a default.
         */
        private Integer m_item_db_id;
        private Integer m_notification_id;
        private Long m_date_time;
        private String m_contact_name;
        private String m_main_text;
        private List<PhoneNumberList> m_numberlist;
        private String m_text_message;
        private String m_url;
        private String m_email_address;
        private Integer m_attached_num;
        private String m_photo;
        private String m_device_launch;
        private String m_accessory_launch;
        private Boolean m_has_image;
        private Boolean m_type_distinguish;
        /**
         * Primitive ints here, unlike the boxed fields around them, are always written, with 0
         * when never set.
         */
        private int m_account_id;
        private Boolean m_is_eas;
        private Boolean m_is_itpolicy;
        private String m_account_name;
        private Boolean m_is_multiple_recipients;
        private String m_display_name;
        private Boolean m_is_sms;
        private int m_alert_type;
        private Boolean m_is_read;
        private int m_favorite;
        private int m_irm;
        private List<ImageDataList> m_imagelist;
        private List<AttachDataList> m_attachslist;
        /**
         * Recipient lists are kept as raw JSON arrays and passed through unchanged in both
         * directions instead of being modelled as typed lists.
         */
        private JSONArray m_to_list_array;
        private JSONArray m_cc_list_array;

        /**
         * Empty constructor used when parsing; every field starts null or 0 until fromJSON fills
         * it.
         */
        public AlertNotificationItemList() {
        }

        /**
         * Positional constructor with many parameters of repeated types, so callers must keep
         * argument order exactly as declared; the three lists and both JSON arrays are stored by
         * reference, not copied.
         */
        public AlertNotificationItemList(String pkgName, int itemId, int notiId, long date, String name, String mName,
                List<PhoneNumberList> phoneNumber, String message, String url, String email, int attachNum,
                String photo, String dLaunch, String aLaunch, boolean hasImage, boolean case_D, int accountId,
                boolean isEAS, boolean isITPolicy, String accountName, boolean isMultipleRecipients,
                String displayName, boolean isSMS, int alertType, boolean isRead, int isFavorite, int irm,
                List<ImageDataList> imagelist, List<AttachDataList> attachlist, JSONArray toList, JSONArray ccList) {
            m_package_name = pkgName;
            m_item_db_id = itemId;
            m_notification_id = notiId;
            m_date_time = date;
            m_contact_name = name;
            m_main_text = mName;
            m_numberlist = phoneNumber;
            m_text_message = message;
            m_url = url;
            m_email_address = email;
            m_attached_num = attachNum;
            m_photo = photo;
            m_device_launch = dLaunch;
            m_accessory_launch = aLaunch;
            m_has_image = hasImage;
            m_type_distinguish = case_D;
            m_account_id = accountId;
            m_is_eas = isEAS;
            m_is_itpolicy = isITPolicy;
            m_account_name = accountName;
            m_is_multiple_recipients = isMultipleRecipients;
            m_display_name = displayName;
            m_is_sms = isSMS;
            m_alert_type = alertType;
            m_is_read = isRead;
            m_favorite = isFavorite;
            m_irm = irm;
            m_imagelist = imagelist;
            m_attachslist = attachlist;
            m_to_list_array = toList;
            m_cc_list_array = ccList;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            // Keys are added one by one; any String or boxed field that is null is dropped from
            // the output object, while primitive ints appear with their value.
            obj.put(PACKAGE, m_package_name);
            obj.put(ITEM_DB_ID, m_item_db_id);
            obj.put(NOTIFICATION_ID, m_notification_id);
            obj.put(DATE_TIME, m_date_time);
            obj.put(CONTACT_NAME, m_contact_name);
            obj.put(MAIN_TEXT, m_main_text);
            JSONArray numberarr = new JSONArray();
            // m_numberlist must be non-null; an empty list still writes "phoneNumber":[] so the
            // receiver's getJSONArray finds the key.
            for (PhoneNumberList each : m_numberlist) {
                numberarr.put(each.toJSON());
            }
            obj.put(NUMBER_LIST, numberarr);
            obj.put(TEXT_MESSAGE, m_text_message);
            obj.put(URL, m_url);
            obj.put(EMAIL_ADDRESS, m_email_address);
            obj.put(ATTACHED_NUM, m_attached_num);
            obj.put(PHOTO, m_photo);
            obj.put(DEVICE_LAUNCH, m_device_launch);
            obj.put(ACCESSORY_LAUNCH, m_accessory_launch);
            obj.put(HASIMAGE, m_has_image);
            obj.put(TYPE_DISTINGUISH, m_type_distinguish);
            obj.put(ACCOUNT_ID, m_account_id);
            obj.put(IS_EAS_ACCOUNT, m_is_eas);
            obj.put(IS_ITPOLICY_ACCOUNT, m_is_itpolicy);
            obj.put(ACCOUNT_NAME, m_account_name);
            obj.put(IS_MULTIPLE_RECIPIENTS, m_is_multiple_recipients);
            obj.put(DISPLAY_NAME, m_display_name);
            obj.put(IS_SMS, m_is_sms);
            obj.put(ALERT_TYPE, m_alert_type);
            obj.put(IS_READ, m_is_read);
            obj.put(IS_FAVORITE, m_favorite);
            obj.put(IRM, m_irm);
            JSONArray imagearr = new JSONArray();
            // The image and attachment lists follow the same rule as the phone list: non-null
            // required, an empty list writes an empty array.
            for (ImageDataList each : m_imagelist) {
                imagearr.put(each.toJSON());
            }
            obj.put(IMAGE_DATA, imagearr);
            JSONArray attacharr = new JSONArray();
            for (AttachDataList each : m_attachslist) {
                attacharr.put(each.toJSON());
            }
            obj.put(ATTACH_INFO, attacharr);
            // The stored arrays are embedded as is, so an instance holding null recipient arrays
            // omits "toList" and "ccList", which its own fromJSON would then reject.
            obj.put(TO_LIST_ARRAY, m_to_list_array);
            obj.put(CC_LIST_ARRAY, m_cc_list_array);

            return obj;
        }

        @Override
        public void fromJSON(Object data) throws JSONException {
            // Receives an already parsed JSONObject from the enclosing message, not a string.
            JSONObject message = (JSONObject) data;
            m_package_name = message.optString(PACKAGE, "");
            // Item id, notification id and dateTime are required; a missing or non-numeric value
            // throws before the rest of the item is read, leaving the fields assigned so far set.
            m_item_db_id = message.getInt(ITEM_DB_ID);
            m_notification_id = message.getInt(NOTIFICATION_ID);
            m_date_time = message.getLong(DATE_TIME);
            // optString without a fallback still yields "" for a missing key in org.json, matching
            // the explicit defaults used for the other strings.
            m_contact_name = message.optString(CONTACT_NAME);
            m_main_text = message.optString(MAIN_TEXT, "");

            // The "phoneNumber" array is mandatory even when empty; each element must be an object
            // and is parsed by a fresh PhoneNumberList.
            JSONArray phonearr = message.getJSONArray(NUMBER_LIST);
            m_numberlist = new ArrayList<PhoneNumberList>();
            for (int i = 0; i < phonearr.length(); i++) {
                JSONObject numberObject = phonearr.getJSONObject(i);
                PhoneNumberList temp = new PhoneNumberList();
                temp.fromJSON(numberObject);
                m_numberlist.add(temp);
            }

            m_text_message = message.optString(TEXT_MESSAGE, "");
            m_url = message.optString(URL, "");
            m_email_address = message.optString(EMAIL_ADDRESS, "");
            // Required integer; the remaining booleans and ints below are likewise read with get
            // methods, so a sender must include every one of them.
            m_attached_num = message.getInt(ATTACHED_NUM);
            m_photo = message.optString(PHOTO, "");
            m_device_launch = message.optString(DEVICE_LAUNCH, "");
            m_accessory_launch = message.optString(ACCESSORY_LAUNCH, "");
            // getBoolean accepts a JSON boolean and throws on absence, so hasImage,
            // typeDistinguish and the other flags cannot be left out by the sender.
            m_has_image = message.getBoolean(HASIMAGE);
            m_type_distinguish = message.getBoolean(TYPE_DISTINGUISH);
            m_account_id = message.getInt(ACCOUNT_ID);
            m_is_eas = message.getBoolean(IS_EAS_ACCOUNT);
            m_is_itpolicy = message.getBoolean(IS_ITPOLICY_ACCOUNT);
            m_account_name = message.optString(ACCOUNT_NAME, "");
            m_is_multiple_recipients = message.getBoolean(IS_MULTIPLE_RECIPIENTS);
            m_display_name = message.optString(DISPLAY_NAME, "");
            m_is_sms = message.getBoolean(IS_SMS);
            m_alert_type = message.getInt(ALERT_TYPE);
            m_is_read = message.getBoolean(IS_READ);
            m_favorite = message.getInt(IS_FAVORITE);
            m_irm = message.getInt(IRM);

            // Inline images and attachments are each rebuilt from their arrays in order, one new
            // object per element.
            JSONArray imagelist = message.getJSONArray(IMAGE_DATA);
            m_imagelist = new ArrayList<ImageDataList>();
            for (int i = 0; i < imagelist.length(); i++) {
                JSONObject imageObject = imagelist.getJSONObject(i);
                ImageDataList temp = new ImageDataList();
                temp.fromJSON(imageObject);
                m_imagelist.add(temp);
            }

            JSONArray attachlist = message.getJSONArray(ATTACH_INFO);
            m_attachslist = new ArrayList<AttachDataList>();
            for (int i = 0; i < attachlist.length(); i++) {
                JSONObject attachObject = attachlist.getJSONObject(i);
                AttachDataList temp = new AttachDataList();
                temp.fromJSON(attachObject);
                m_attachslist.add(temp);
            }
            
            // Both recipient arrays are required and stored as the same JSONArray objects held by
            // the parsed message.
            m_to_list_array = message.getJSONArray(TO_LIST_ARRAY);
            m_cc_list_array = message.getJSONArray(CC_LIST_ARRAY);
        }

        /**
         * Returns the boxed timestamp, which is null on an instance built by the empty constructor
         * and not yet parsed.
         */
        public Long getdateTime() {
            return m_date_time;
        }

        /**
         * Lets a caller change the typeDistinguish flag after construction, the only field of this
         * class with a setter.
         */
        public void setTypeDistinguish(boolean case_D) {
            m_type_distinguish = case_D;
        }
    }

    /**
     * One phone number with its type string, serialized as {"number":..., "type":...}.
     */
    public static final class PhoneNumberList implements JsonSerializable {
        private static final String NUMBER = "number";
        private static final String TYPE = "type";

        String m_number;
        String m_type;

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(NUMBER, m_number);
            obj.put(TYPE, m_type);
            return obj;
        }

        @Override
        public void fromJSON(Object data) throws JSONException {
            JSONObject message = (JSONObject) data;
            // Both keys are optional and default to "", so an empty object parses to two empty
            // strings.
            m_number = message.optString(NUMBER, "");
            m_type = message.optString(TYPE, "");
        }

        /**
         * Setters exist because this class has no constructor with arguments; instances are built
         * empty and filled field by field.
         */
        public void setMsgNumber(String number) {
            m_number = number;
        }

        public void setMsgType(String type) {
            m_type = type;
        }
        
    }

    /**
     * One inline image: content id, content type, name, size and the image data string under
     * "data".
     */
    public static final class ImageDataList implements JsonSerializable {
        private static final String CONTENT_ID = "cid";
        private static final String CONTENT_DATA = "data";
        private static final String CONTENT_TYPE = "contentType";
        private static final String CONTENT_NAME = "name";
        private static final String CONTENT_SIZE = "size";

        String m_cid;
        String m_type;
        String m_name;
        int m_size;
        String m_data;

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            // Keys are written in the order cid, contentType, name, size, data; a null string
            // field is left out of the object.
            obj.put(CONTENT_ID, m_cid);
            obj.put(CONTENT_TYPE, m_type);
            obj.put(CONTENT_NAME, m_name);
            obj.put(CONTENT_SIZE, m_size);
            obj.put(CONTENT_DATA, m_data);
            return obj;
        }

        @Override
        public void fromJSON(Object data) throws JSONException {
            JSONObject message = (JSONObject) data;
            m_cid = message.optString(CONTENT_ID, "");
            m_type = message.optString(CONTENT_TYPE, "");
            m_name = message.optString(CONTENT_NAME, "");
            // A missing or non-numeric size becomes 0.
            m_size = message.optInt(CONTENT_SIZE);
            // Missing data defaults to "", so a parsed image is never null-valued in any string
            // field.
            m_data = message.optString(CONTENT_DATA, "");
        }

        public void setContentId(String contentId) {
            m_cid = contentId;
        }

        public void setContentType(String contentType) {
            m_type = contentType;
        }

        public void setContentName(String contentName) {
            m_name = contentName;
        }

        public void setContentSize(int contentSize) {
            m_size = contentSize;
        }

        public void setContentData(String data) {
            m_data = data;
        }
    }

    /**
     * Describes one attachment without its content: numeric id, content type, name and size.
     */
    public static final class AttachDataList implements JsonSerializable {
        private static final String CONTENT_ID = "id";
        private static final String CONTENT_TYPE = "contentType";
        private static final String CONTENT_NAME = "name";
        private static final String CONTENT_SIZE = "size";

        int m_id;
        String m_type;
        String m_name;
        int m_size;

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(CONTENT_ID, m_id);
            obj.put(CONTENT_TYPE, m_type);
            obj.put(CONTENT_NAME, m_name);
            obj.put(CONTENT_SIZE, m_size);

            return obj;
        }

        @Override
        public void fromJSON(Object data) throws JSONException {
            JSONObject message = (JSONObject) data;
            // The numeric id is read with optInt, so a missing id becomes 0, unlike VipAddressList
            // and AccountIdList, which default to -1.
            m_id = message.optInt(CONTENT_ID);
            m_type = message.optString(CONTENT_TYPE, "");
            m_name = message.optString(CONTENT_NAME, "");
            m_size = message.optInt(CONTENT_SIZE);
        }

        public void setContentId(int contentId) {
            m_id = contentId;
        }

        public void setContentType(String contentType) {
            m_type = contentType;
        }

        public void setContentName(String contentName) {
            m_name = contentName;
        }

        public void setContentSize(int contentSize) {
            m_size = contentSize;
        }
    }

    /**
     * VIP address list message with msgId "email-viplist-ind", a sequence number and the entries
     * under "vipList".
     */
    public static final class AlertVIPListItemList implements Accessory_AckMessage, JsonSerializable {
            private static final String MSG_ID = "msgId";
            private static final String SEQ_ID = "seqId";
            private static final String VIP_LIST = "vipList";

            String m_msgId = "email-viplist-ind";
            int m_seqId;
            List<VipAddressList> m_vip_list;
            

            /**
             * Keeps the caller's list by reference, unlike the alert and sync messages that copy
             * their lists, so changes to the list before toJSON are included.
             */
            public AlertVIPListItemList(List<VipAddressList> vipList, int seqId) {
                m_vip_list = vipList;
                m_seqId = seqId;
            }

            @Override
            public Object toJSON() throws JSONException {
                JSONObject obj = new JSONObject();
                obj.put(MSG_ID, m_msgId);
                obj.put(SEQ_ID, m_seqId);
                JSONArray vipListArray = new JSONArray();
                // The list must be non-null; each entry writes id, address and display name.
                for (VipAddressList eachAddress : m_vip_list) {
                    vipListArray.put(eachAddress.toJSON());
                }
                obj.put(VIP_LIST, vipListArray);
                return obj;
            }

            @Override
            public void fromJSON(Object data) throws JSONException {
                // Casts to JSONObject, so unlike most top-level messages this one must be given an
                // already parsed object rather than a JSON string.
                JSONObject message = (JSONObject) data;
                m_msgId = message.optString(MSG_ID, "");
                m_seqId = message.optInt(SEQ_ID);
                // "vipList" is required; each element must be an object and becomes a new
                // VipAddressList.
                JSONArray arr = message.getJSONArray(VIP_LIST);
                m_vip_list = new ArrayList<VipAddressList>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject alertObject = arr.getJSONObject(i);
                    VipAddressList temp = new VipAddressList();
                    temp.fromJSON(alertObject);
                    m_vip_list.add(temp);
                }
            }

            @Override
            public String getMsgId() {
                return m_msgId;
            }

            @Override
            public int getSeqId() {
                return m_seqId;
            }
        }

    /**
     * One VIP entry: numeric id, account address and display name.
     */
    public static final class VipAddressList implements JsonSerializable {
        private static final String ID = "id";
        private static final String ACCOUNT_ADDRESS = "accountAddress";
        private static final String DISPLAY_NAME = "displayName";

        int m_id;
        String m_account_address;
        String m_display_name;

        public VipAddressList() {
        }

        public VipAddressList(int id, String accountAddress, String displayName) {
            m_id = id;
            m_account_address = accountAddress;
            m_display_name = displayName;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(ID, m_id);
            obj.put(ACCOUNT_ADDRESS, m_account_address);
            obj.put(DISPLAY_NAME, m_display_name);
            return obj;
        }

        @Override
        public void fromJSON(Object data) throws JSONException {
            JSONObject message = (JSONObject) data;
            // A missing id becomes -1 rather than 0, so an entry without an id can be told apart
            // from id 0.
            m_id = message.optInt(ID, -1);
            m_account_address = message.optString(ACCOUNT_ADDRESS, "");
            m_display_name = message.optString(DISPLAY_NAME, "");
        }

    }

    /**
     * Policy indication with msgId "email-itpolicy-ind", a sequence number and an array of
     * per-account policy params under "param".
     */
    public static final class AlertEASPolicyItemMessage implements Accessory_AckMessage, JsonSerializable {
        private static final String MSG_ID = "msgId";
        private static final String SEQ_ID = "seqId";
        private static final String MSG_PARAM = "param";

        String m_msgId = "email-itpolicy-ind";
        int m_seqId; 
        List<AlertEASPolicyItemMessageParam> m_param;
        

        /**
         * Argument order is seqId first, then the list, the reverse of most constructors in this
         * document; the list is stored by reference.
         */
        public AlertEASPolicyItemMessage(int seqId, List<AlertEASPolicyItemMessageParam> param) {
            m_seqId = seqId;
            m_param = param;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(MSG_ID, m_msgId);
            obj.put(SEQ_ID, m_seqId);
            JSONArray policyArray = new JSONArray();
            // Each param writes its account id, nested policy object and account name; the list
            // must be non-null.
            for (AlertEASPolicyItemMessageParam each : m_param) {
                policyArray.put(each.toJSON());
            }
            obj.put(MSG_PARAM, policyArray);
            return obj;
        }

        @Override
        public void fromJSON(Object data) throws JSONException {
            JSONObject message = new JSONObject((String) data);
            m_msgId = message.optString(MSG_ID, "");
            m_seqId = message.optInt(SEQ_ID);
            // "param" is required and must be an array; a missing array throws JSONException after
            // msgId and seqId were set.
            JSONArray policyArray = message.getJSONArray(MSG_PARAM);
            m_param = new ArrayList<AlertEASPolicyItemMessageParam>();
            for (int i = 0; i < policyArray.length(); i++) {
                JSONObject policy = policyArray.getJSONObject(i);
                AlertEASPolicyItemMessageParam temp = new AlertEASPolicyItemMessageParam();
                // the param parses its input from a JSON string
                temp.fromJSON(policy.toString());
                m_param.add(temp);
            }
        }

        @Override
        public String getMsgId() {
            return m_msgId;
        }

        @Override
        public int getSeqId() {
            return m_seqId;
        }

    }

    /**
     * Pairs an account id and account name with the PolicyDataSet that applies to it.
     */
    public static final class AlertEASPolicyItemMessageParam implements JsonSerializable {
        private static final String ACCOUNT_ID = "accountId";
        private static final String POLICY_DATA_SET = "policySet";
        private static final String ACCOUNT_NAME = "accountName";

        int m_account_id; // 1
        PolicyDataSet m_policy_set; // 2
        String m_account_name; // 3

        public AlertEASPolicyItemMessageParam() {
        }

        public AlertEASPolicyItemMessageParam(int accountId, PolicyDataSet policySet, String accountName) {
            m_account_id = accountId;
            m_policy_set = policySet;
            m_account_name = accountName;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(ACCOUNT_ID, m_account_id);
            // The policy set is serialized as a nested object and must be non-null.
            obj.put(POLICY_DATA_SET, m_policy_set.toJSON());
            obj.put(ACCOUNT_NAME, m_account_name);
            return obj;
        }

        @Override
        public void fromJSON(Object data) throws JSONException {
            // Parses from a JSON string, which is why the enclosing message converts each array
            // element back to text before calling it.
            JSONObject message = new JSONObject((String) data);
            m_account_name = message.optString(ACCOUNT_NAME, "");
            // A missing account id becomes 0 and a missing name becomes "".
            m_account_id = message.optInt(ACCOUNT_ID);
            // optJSONObject gives null for an absent "policySet", and that value is handed to
            // PolicyDataSet.fromJSON, so senders are expected to include it.
            JSONObject policySet = message.optJSONObject(POLICY_DATA_SET);
            m_policy_set = new PolicyDataSet();
            m_policy_set.fromJSON(policySet);
        }

    }

    /**
     * Flat set of twenty password and device-restriction settings; the key constants are public so
     * other code can reuse the same wire names.
     */
    public static final class PolicyDataSet implements JsonSerializable {

        public static final String POLICY_PASSWORD_MODE = "PasswordMode";
        public static final String POLICY_PASSWORD_MODE_ENABLED = "devicePasswordEnabled";
        public static final String POLICY_ALLOW_SIMPLE_PASSWORD = "allowSimplePassword";
        public static final String POLICY_MIN_PASSWORD_COMPLEX_CHARS = "minDevicePasswordComplexCharacters";
        public static final String POLICY_MIN_DEVICE_PASSWORD_LENGTH = "minDevicePasswordLength";
        public static final String POLICY_MAX_DEVICE_PASSWORD_FAILED_ATTEMPTS = "maxDevicePasswordFailedAttempts";
        public static final String POLICY_MAX_INACTIVITY_TIME = "maxInactivityTimeDeviceLock";
        public static final String POLICY_PASSWORD_RECOVERY_ENABLED = "passwordRecoveryEnabled";
        public static final String POLICY_DEVICE_PASSWORD_EXPIRATION = "devicePasswordExpiration";
        public static final String POLICY_DEVICE_PASSWORD_HISTORY = "devicePasswordHistory";
        public static final String POLICY_REQUIRE_DEVICE_ENCRYPTION = "requireDeviceEncryption";
        public static final String POLICY_ALLOW_BLUETOOTH = "allowBluetoothMode";
        public static final String POLICY_ALLOW_BROWSER = "allowBrowser";
        public static final String POLICY_ALLOW_CAMERA = "allowCamera";
        public static final String POLICY_ALLOW_POPIMAP_EMAIL = "allowPOPIMAPEmail";
        public static final String POLICY_ALLOW_DESKTOP_SYNC = "allowDesktopSync";
        public static final String POLICY_ALLOW_INTERNET_SHARING = "allowInternetSharing";
        public static final String POLICY_ALLOW_STORAGE_CARD = "allowStorageCard";
        public static final String POLICY_ALLOW_TEXT_MESSAGING = "allowTextMessaging";
        public static final String POLICY_ALLOW_WIFI = "allowWifi";
        /**
         * Fields are public and mutable, so callers may read or adjust individual settings
         * directly as well as through the constructor.
         */
        public int mPasswordMode;
        public boolean mDevicePasswordEnabled;
        public boolean mAllowSimpleDevicePassword;
        public int mMinPasswordComplexCharacters;
        public int mMinDevicePasswordLength;
        public int mMaxDevicePasswordFailedAttempts;
        public int mMaxInactivityTime;
        public boolean mPasswordRecoveryEnabled;
        public int mDevicePasswordExpiration;
        public int mDevicePasswordHistory;
        public boolean mRequireDeviceEncryption;
        public boolean mAllowBluetoothMode;
        public boolean mAllowBrowser;
        public boolean mAllowCamera;
        public boolean mAllowPOPIMAPEmail;
        public boolean mAllowDesktopSync;
        public boolean mAllowInternetSharing;
        public boolean mAllowStorageCard;
        public boolean mAllowTextMessaging;

        public boolean mAllowWifi;

        /**
         * Empty constructor used by parsers; all ints start at 0 and all booleans at false.
         */
        public PolicyDataSet() {
        }

        /**
         * Twenty positional parameters with many adjacent booleans; a swapped argument compiles
         * silently, so order must match the field list exactly.
         */
        public PolicyDataSet(int passwordMode, boolean passwordModeEnabled, boolean allowSimplePassword,
                int minPasswordComplexChars, int minDevicePasswordLength, int maxDevicePasswordFailedAttempts,
                int maxInactivityTime, boolean passwordRecoveryEnabled, int devicePasswordExpiration,
                int devicePasswordHistory, boolean requireDeviceEncryption, boolean allowBluetoothMode,
                boolean allowBrowser, boolean allowCamera, boolean allowPOPIMAPEmail, boolean allowDesktopSync,
                boolean allowInternetSharing, boolean allowStorageCard, boolean allowTextMessaging, boolean allowWifi) {
            mPasswordMode = passwordMode;
            mDevicePasswordEnabled = passwordModeEnabled;
            mAllowSimpleDevicePassword = allowSimplePassword;
            mMinPasswordComplexCharacters = minPasswordComplexChars;
            mMinDevicePasswordLength = minDevicePasswordLength;
            mMaxDevicePasswordFailedAttempts = maxDevicePasswordFailedAttempts;
            mMaxInactivityTime = maxInactivityTime;
            mPasswordRecoveryEnabled = passwordRecoveryEnabled;
            mDevicePasswordExpiration = devicePasswordExpiration;
            mDevicePasswordHistory = devicePasswordHistory;
            mRequireDeviceEncryption = requireDeviceEncryption;
            mAllowBluetoothMode = allowBluetoothMode;
            mAllowBrowser = allowBrowser;
            mAllowCamera = allowCamera;
            mAllowPOPIMAPEmail = allowPOPIMAPEmail;
            mAllowDesktopSync = allowDesktopSync;
            mAllowInternetSharing = allowInternetSharing;
            mAllowStorageCard = allowStorageCard;
            mAllowTextMessaging = allowTextMessaging;
            mAllowWifi = allowWifi;
        }

        @Override
        public void fromJSON(Object data) throws JSONException {
            // Receives an already parsed object; every key below is optional.
            JSONObject message = (JSONObject) data;
            // optInt and optBoolean turn any missing or unparseable key into 0 or false, so an
            // empty object {} yields a policy with every setting 0 or false instead of an error.
            mPasswordMode = message.optInt(POLICY_PASSWORD_MODE);
            mDevicePasswordEnabled = message.optBoolean(POLICY_PASSWORD_MODE_ENABLED);
            mAllowSimpleDevicePassword = message.optBoolean(POLICY_ALLOW_SIMPLE_PASSWORD);
            mMinPasswordComplexCharacters = message.optInt(POLICY_MIN_PASSWORD_COMPLEX_CHARS);
            mMinDevicePasswordLength = message.optInt(POLICY_MIN_DEVICE_PASSWORD_LENGTH);
            mMaxDevicePasswordFailedAttempts = message.optInt(POLICY_MAX_DEVICE_PASSWORD_FAILED_ATTEMPTS);
            mMaxInactivityTime = message.optInt(POLICY_MAX_INACTIVITY_TIME);
            mPasswordRecoveryEnabled = message.optBoolean(POLICY_PASSWORD_RECOVERY_ENABLED);
            mDevicePasswordExpiration = message.optInt(POLICY_DEVICE_PASSWORD_EXPIRATION);
            mDevicePasswordHistory = message.optInt(POLICY_DEVICE_PASSWORD_HISTORY);
            mRequireDeviceEncryption = message.optBoolean(POLICY_REQUIRE_DEVICE_ENCRYPTION);
            mAllowBluetoothMode = message.optBoolean(POLICY_ALLOW_BLUETOOTH);
            mAllowBrowser = message.optBoolean(POLICY_ALLOW_BROWSER);
            mAllowCamera = message.optBoolean(POLICY_ALLOW_CAMERA);
            mAllowPOPIMAPEmail = message.optBoolean(POLICY_ALLOW_POPIMAP_EMAIL);
            mAllowDesktopSync = message.optBoolean(POLICY_ALLOW_DESKTOP_SYNC);
            mAllowInternetSharing = message.optBoolean(POLICY_ALLOW_INTERNET_SHARING);
            mAllowStorageCard = message.optBoolean(POLICY_ALLOW_STORAGE_CARD);
            mAllowTextMessaging = message.optBoolean(POLICY_ALLOW_TEXT_MESSAGING);
            mAllowWifi = message.optBoolean(POLICY_ALLOW_WIFI);

        }

        @Override
        public Object toJSON() throws JSONException {
            // Writes the same twenty keys that fromJSON reads, only in a different sequence, so a
            // round trip through toJSON and fromJSON keeps every value.
            JSONObject policy = new JSONObject();
            policy.put(POLICY_PASSWORD_MODE, mPasswordMode);
            policy.put(POLICY_ALLOW_BLUETOOTH, mAllowBluetoothMode);
            policy.put(POLICY_ALLOW_BROWSER, mAllowBrowser);
            policy.put(POLICY_ALLOW_CAMERA, mAllowCamera);
            policy.put(POLICY_ALLOW_POPIMAP_EMAIL, mAllowPOPIMAPEmail);
            policy.put(POLICY_ALLOW_DESKTOP_SYNC, mAllowDesktopSync);
            policy.put(POLICY_ALLOW_INTERNET_SHARING, mAllowInternetSharing);
            policy.put(POLICY_ALLOW_STORAGE_CARD, mAllowStorageCard);
            policy.put(POLICY_ALLOW_TEXT_MESSAGING, mAllowTextMessaging);
            policy.put(POLICY_ALLOW_WIFI, mAllowWifi);
            policy.put(POLICY_PASSWORD_MODE_ENABLED, mDevicePasswordEnabled);
            policy.put(POLICY_ALLOW_SIMPLE_PASSWORD, mAllowSimpleDevicePassword);
            policy.put(POLICY_MIN_PASSWORD_COMPLEX_CHARS, mMinPasswordComplexCharacters);
            policy.put(POLICY_MIN_DEVICE_PASSWORD_LENGTH, mMinDevicePasswordLength);
            policy.put(POLICY_MAX_DEVICE_PASSWORD_FAILED_ATTEMPTS, mMaxDevicePasswordFailedAttempts);
            policy.put(POLICY_MAX_INACTIVITY_TIME, mMaxInactivityTime);
            policy.put(POLICY_PASSWORD_RECOVERY_ENABLED, mPasswordRecoveryEnabled);
            policy.put(POLICY_DEVICE_PASSWORD_EXPIRATION, mDevicePasswordExpiration);
            policy.put(POLICY_DEVICE_PASSWORD_HISTORY, mDevicePasswordHistory);
            policy.put(POLICY_REQUIRE_DEVICE_ENCRYPTION, mRequireDeviceEncryption);
            return policy;
        }
    }
    /**
     * Request message whose msgId comes from SAEmailConst.NOTIFICATION_MOREOVER_REQ, wrapping a
     * MoreoverReqMessageParam with a sequence number.
     */
    public static final class MoreoverReqMessage implements Accessory_AckMessage, JsonSerializable {
        private static final String MSG_ID = "msgId";
        private static final String SEQ_ID = "seqId";
        private static final String MSG_PARAM = "param";


            String m_msgId = SAEmailConst.NOTIFICATION_MOREOVER_REQ;
            int m_seqId;
            MoreoverReqMessageParam m_moreover_param;


            /**
             * Stores the caller's param by reference.
             */
            public MoreoverReqMessage(MoreoverReqMessageParam param, int seqId) {
                m_moreover_param= param;
                m_seqId = seqId;
            }
            @Override
            public Object toJSON() throws JSONException {
                JSONObject obj = new JSONObject();
                obj.put(MSG_ID, m_msgId);
                obj.put(SEQ_ID, m_seqId);
                // Param must be non-null; its JSONException propagates out of this call.
                obj.put(MSG_PARAM, m_moreover_param.toJSON());
                return obj;
            }

            @Override
            public void fromJSON(Object data) throws JSONException {
                JSONObject message = new JSONObject((String) data);
                m_msgId = message.optString(MSG_ID, "");
                m_seqId = message.optInt(SEQ_ID);
                // A missing "param" passes null into the param parser.
                JSONObject tempJSONObject = message.optJSONObject(MSG_PARAM);
                m_moreover_param = new MoreoverReqMessageParam();
                m_moreover_param.fromJSON(tempJSONObject);

            }

            @Override
            public String getMsgId() {
                return m_msgId;
            }

            @Override
            public int getSeqId() {
                return m_seqId;
            }

        }

    /**
     * Parameters for the request: account id as a string, a message string, the numeric id of the
     * referenced message and a list of inline images.
     */
    public static final class MoreoverReqMessageParam implements JsonSerializable {
        /**
         * Keys here are hyphenated, unlike the camel-case keys elsewhere, so both sides must use
         * these exact spellings.
         */
        private static final String ACCOUNT_ID = "account-id";
        private static final String MORE_MESSAGE = "more-message";
        private static final String ORIGINAL_MSG_ID = "original-msg-id";
        private static final String IMAGE_DATA = "ImageData";


        String m_account_id;
        String m_more_message;
        long m_original_msg_id;
        List<ImageDataList> m_imagelist;

        public MoreoverReqMessageParam() {
        }

        /**
         * Parameters are stored positionally: the second argument fills the "more-message" field
         * and the third the "original-msg-id" field; the image list is kept by reference.
         */
        public MoreoverReqMessageParam(String accountID, String chat_folder_name, long itemDbId, List<ImageDataList> imagelist) {
            m_account_id = accountID;
            m_more_message = chat_folder_name;
            m_original_msg_id = itemDbId;
            m_imagelist = imagelist;

        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(ACCOUNT_ID, m_account_id);
            obj.put(MORE_MESSAGE, m_more_message);
            obj.put(ORIGINAL_MSG_ID, m_original_msg_id);
                JSONArray imagearr = new JSONArray();
                // The image list must be non-null; an empty list writes "ImageData":[].
                for (ImageDataList each : m_imagelist) {
                    imagearr.put(each.toJSON());
                }
                obj.put(IMAGE_DATA, imagearr);
            return obj;
        }

        @Override
        public void fromJSON(Object data) throws JSONException {
            JSONObject message = (JSONObject) data;

            // All four keys are required; getString and getLong throw JSONException when any is
            // missing, stopping the parse partway.
            m_account_id = message.getString(ACCOUNT_ID);
            m_more_message = message.getString(MORE_MESSAGE);
            m_original_msg_id = message.getLong(ORIGINAL_MSG_ID);

            // Each image object is parsed by a fresh ImageDataList and appended in array order.
            JSONArray imagelist = message.getJSONArray(IMAGE_DATA);
            m_imagelist = new ArrayList<ImageDataList>();
            for (int i = 0; i < imagelist.length(); i++) {
                JSONObject imageObject = imagelist.getJSONObject(i);
                ImageDataList temp = new ImageDataList();
                temp.fromJSON(imageObject);
                m_imagelist.add(temp);
            }
        }

        }

    /**
     * Inline image download request, filled only by fromJSON since it has no building constructor.
     */
    public static final class InlineImageDownloadReqMessage implements Accessory_AckMessage, JsonSerializable {
            private static final String MSG_ID = "msgId";
            private static final String SEQ_ID = "seqId";
            private static final String MSG_PARAM = "param";

            String m_msgId;
            int m_seqId;
            InlineImageDownloadReqMessageParam m_inline_image_download_param;

            @Override
            public Object toJSON() throws JSONException {
                JSONObject obj = new JSONObject();
                obj.put(MSG_ID, m_msgId);
                obj.put(SEQ_ID, m_seqId);
                // The param is only created by fromJSON, so toJSON on an unparsed instance has no
                // param to serialize.
                obj.put(MSG_PARAM, m_inline_image_download_param.toJSON());
                return obj;
            }

            @Override
            public void fromJSON(Object data) throws JSONException {
                JSONObject message = new JSONObject((String) data);
                m_msgId = message.optString(MSG_ID, "");
                m_seqId = message.optInt(SEQ_ID);
                // A missing "param" yields null, which the param parser then receives.
                JSONObject tempJSONObject = message.optJSONObject(MSG_PARAM);
                m_inline_image_download_param = new InlineImageDownloadReqMessageParam();
                m_inline_image_download_param.fromJSON(tempJSONObject);
            }

            @Override
            public String getMsgId() {
                return m_msgId;
            }

            /**
             * Returned as Object; callers cast to InlineImageDownloadReqMessageParam to read the
             * message id.
             */
            public Object getInlineImageDownloadReqMessageParam() {
                return m_inline_image_download_param;
            }

            @Override
            public int getSeqId() {
                return m_seqId;
            }

        }

    /**
     * Lists the content ids of wanted inline images for one message.
     */
    public static final class InlineImageDownloadReqMessageParam implements JsonSerializable {
            private static final String IMAGE_CIDS = "imageCids";
            private static final String ORIGINAL_MSG_ID = "originalMsgId";

            /**
             * Content ids stay as the parsed JSON array and are not converted to Java strings.
             */
            JSONArray m_image_cids;
            long m_original_msg_id;

            @Override
            public Object toJSON() throws JSONException {
                JSONObject obj = new JSONObject();
                obj.put(IMAGE_CIDS, m_image_cids);
                obj.put(ORIGINAL_MSG_ID, m_original_msg_id);
                return obj;
            }

            @Override
            public void fromJSON(Object data) throws JSONException {
                JSONObject message = (JSONObject) data;
                // Both keys are required; a missing "imageCids" throws before the message id is
                // read.
                m_image_cids = message.getJSONArray(IMAGE_CIDS);
                m_original_msg_id = message.getLong(ORIGINAL_MSG_ID);
            }

            public long getOriginalMsgId() {
                return m_original_msg_id;
            }
        }

    /**
     * Reply to an inline image request with msgId "email-inline-image-download-res" and a sequence
     * number.
     */
    public static final class InlineImageDownloadResMessage implements Accessory_AckMessage, JsonSerializable {
        private static final String MSG_ID = "msgId";
        private static final String SEQ_ID = "seqId";
        private static final String MSG_PARAM = "param";

        String m_msgId = "email-inline-image-download-res";
        int m_seqId;
        InlineImageDownloadResMessageParam m_inline_image_download_param;

        public InlineImageDownloadResMessage(InlineImageDownloadResMessageParam inlineImageDownloadResMessageParam,
                int seqId) {
            // Stores the given param by reference; it must be non-null before toJSON.
            this.m_inline_image_download_param = inlineImageDownloadResMessageParam;
            this.m_seqId = seqId;
        }
        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(MSG_ID, m_msgId);
            obj.put(SEQ_ID, m_seqId);
            obj.put(MSG_PARAM, m_inline_image_download_param.toJSON());
            return obj;
        }

        @Override
        public void fromJSON(Object data) throws JSONException {
            JSONObject message = new JSONObject((String) data);
            m_msgId = message.optString(MSG_ID, "");
            m_seqId = message.optInt(SEQ_ID);
            // As with the other wrappers, a missing "param" reaches the param parser as null.
            JSONObject tempJSONObject = message.optJSONObject(MSG_PARAM);
            m_inline_image_download_param = new InlineImageDownloadResMessageParam();
            m_inline_image_download_param.fromJSON(tempJSONObject);
        }

        @Override
        public String getMsgId() {
            return m_msgId;
        }

        @Override
        public int getSeqId() {
            return m_seqId;
        }
    }

    /**
     * Carries the id of the message, a success flag and the images returned for it.
     */
    public static final class InlineImageDownloadResMessageParam implements JsonSerializable {
            private static final String ORIGINAL_MSG_ID = "originalMsgId";
            private static final String RESULT = "result";
            private static final String IMAGE_DATA = "ImageData";

            long m_original_msg_id;
            boolean m_result;
            /**
             * Private with no getter, so the image list is only reachable through toJSON.
             */
            private List<ImageDataList> m_imagelist;

            public InlineImageDownloadResMessageParam(){
            }
            public InlineImageDownloadResMessageParam(long original_msg_id, boolean result,
                    List<ImageDataList> imagelist) {
                m_original_msg_id = original_msg_id;
                m_result = result;
                m_imagelist = imagelist;
            }
            
            @Override
            public Object toJSON() throws JSONException {
                JSONObject obj = new JSONObject();
                obj.put(ORIGINAL_MSG_ID, m_original_msg_id);
                obj.put(RESULT, m_result);
                JSONArray arr = new JSONArray();
                // The image list must be non-null even when the result is false; send an empty
                // list to write "ImageData":[].
                for (ImageDataList each : m_imagelist) {
                    arr.put(each.toJSON());
                }
                obj.put(IMAGE_DATA, arr);
                return obj;
            }

            @Override
            public void fromJSON(Object data) throws JSONException {
                JSONObject message = (JSONObject) data;
                // Message id, result and image array are all required; the first missing key
                // throws JSONException.
                m_original_msg_id = message.getLong(ORIGINAL_MSG_ID);
                m_result = message.getBoolean(RESULT);
                JSONArray imagelist = message.getJSONArray(IMAGE_DATA);
                m_imagelist = new ArrayList<ImageDataList>();
                for (int i = 0; i < imagelist.length(); i++) {
                    JSONObject imageObject = imagelist.getJSONObject(i);
                    ImageDataList temp = new ImageDataList();
                    temp.fromJSON(imageObject);
                    m_imagelist.add(temp);
                }
            }

        }

    /**
     * Attachment download request, filled only by fromJSON because it has no building constructor.
     */
    public static final class AttachmentDownloadReqMessage implements Accessory_AckMessage, JsonSerializable {
            private static final String MSG_ID = "msgId";
            private static final String SEQ_ID = "seqId";
            private static final String MSG_PARAM = "param";

            String m_msgId;
            int m_seqId;
            AttachmentDownloadReqMessageParam m_attach_download_param;

            @Override
            public Object toJSON() throws JSONException {
                JSONObject obj = new JSONObject();
                obj.put(MSG_ID, m_msgId);
                obj.put(SEQ_ID, m_seqId);
                // The param exists only after fromJSON has run.
                obj.put(MSG_PARAM, m_attach_download_param.toJSON());
                return obj;
            }

            @Override
            public void fromJSON(Object data) throws JSONException {
                JSONObject message = new JSONObject((String) data);
                m_msgId = message.optString(MSG_ID, "");
                m_seqId = message.optInt(SEQ_ID);
                // A missing "param" gives null to the param parser.
                JSONObject tempJSONObject = message.optJSONObject(MSG_PARAM);
                m_attach_download_param = new AttachmentDownloadReqMessageParam();
                m_attach_download_param.fromJSON(tempJSONObject);
            }

            @Override
            public String getMsgId() {
                return m_msgId;
            }

            /**
             * Returned as Object; callers cast to AttachmentDownloadReqMessageParam for its ids.
             */
            public Object getAttachmentDownloadReqMessageParam() {
                return m_attach_download_param;
            }

            @Override
            public int getSeqId() {
                return m_seqId;
            }

        }

    /**
     * Identifies one attachment by its own id and the id of its message, both as longs.
     */
    public static final class AttachmentDownloadReqMessageParam implements JsonSerializable {
            private static final String ATTACHMENT_ID = "attachmentId";
            private static final String ORIGINAL_MSG_ID = "originalMsgId";

            long m_attachment_id;
            long m_original_msg_id;

            @Override
            public Object toJSON() throws JSONException {
                JSONObject obj = new JSONObject();
                obj.put(ATTACHMENT_ID, m_attachment_id);
                obj.put(ORIGINAL_MSG_ID, m_original_msg_id);
                return obj;
            }

            @Override
            public void fromJSON(Object data) throws JSONException {
                JSONObject message = (JSONObject) data;
                // Both ids are required and read as longs; a missing key throws JSONException.
                m_attachment_id = message.getLong(ATTACHMENT_ID);
                m_original_msg_id = message.getLong(ORIGINAL_MSG_ID);
            }

            public long getAttachmentId() {
                return m_attachment_id;
            }

            public long getOriginalMsgId() {
                return m_original_msg_id;
            }
        }

    /**
     * Reply to an attachment download request with msgId "email-attachment-download-res".
     */
    public static final class AttachmentDownloadResMessage implements Accessory_AckMessage, JsonSerializable {
        private static final String MSG_ID = "msgId";
        private static final String SEQ_ID = "seqId";
        private static final String MSG_PARAM = "param";

        String m_msgId = "email-attachment-download-res";
        int m_seqId;
        AttachmentDownloadResMessageParam m_attach_download_param;

        public AttachmentDownloadResMessage(AttachmentDownloadResMessageParam attachmentDownloadResMessageParam, int seqId) {
            // Stores the param by reference; it must be non-null for toJSON.
            this.m_attach_download_param = attachmentDownloadResMessageParam;
            this.m_seqId = seqId;
        }
        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(MSG_ID, m_msgId);
            obj.put(SEQ_ID, m_seqId);
            obj.put(MSG_PARAM, m_attach_download_param.toJSON());
            return obj;
        }

        @Override
        public void fromJSON(Object data) throws JSONException {
            JSONObject message = new JSONObject((String) data);

            m_msgId = message.optString(MSG_ID, "");
            m_seqId = message.optInt(SEQ_ID);
            // A missing "param" reaches the param parser as null.
            JSONObject tempJSONObject = message.optJSONObject(MSG_PARAM);
            m_attach_download_param = new AttachmentDownloadResMessageParam();
            m_attach_download_param.fromJSON(tempJSONObject);
        }

        @Override
        public String getMsgId() {
            return m_msgId;
        }

        @Override
        public int getSeqId() {
            return m_seqId;
        }

       }

    /**
     * Download result for one attachment: both ids, a device path string and a success flag.
     */
    public static final class AttachmentDownloadResMessageParam implements JsonSerializable {
            private static final String ATTACHMENT_ID = "attachmentId";
            private static final String ORIGINAL_MSG_ID = "originalMsgId";
            private static final String DEVICE_PATH = "devicePath";
            private static final String RESULT = "result";

            long m_attachment_id;
            long m_original_msg_id;
            String m_device_path;
            boolean m_result;

            public AttachmentDownloadResMessageParam(){
            }
            public AttachmentDownloadResMessageParam(long attachment_id, long original_msg_id, String device_path,
                    boolean result) {
                m_attachment_id = attachment_id;
                m_original_msg_id = original_msg_id;
                // A null path is kept as is and then left out of the JSON, since org.json drops
                // keys whose value is null.
                m_device_path = device_path;
                m_result = result;
            }
            
            @Override
            public Object toJSON() throws JSONException {
                JSONObject obj = new JSONObject();
                obj.put(ATTACHMENT_ID, m_attachment_id);
                obj.put(ORIGINAL_MSG_ID, m_original_msg_id);
                obj.put(DEVICE_PATH, m_device_path);
                obj.put(RESULT, m_result);
                return obj;
            }

            @Override
            public void fromJSON(Object data) throws JSONException {
                JSONObject message = (JSONObject) data;
                m_attachment_id = message.getLong(ATTACHMENT_ID);
                m_original_msg_id = message.getLong(ORIGINAL_MSG_ID);
                // All four keys are required, including "devicePath", so a reply that omits the
                // path, even on failure, cannot be parsed.
                m_device_path = message.getString(DEVICE_PATH);
                m_result = message.getBoolean(RESULT);
            }

        }

    /**
     * Attachment check request, filled only by fromJSON because it has no building constructor.
     */
    public static final class AttachmentCheckReqMessage implements Accessory_AckMessage, JsonSerializable {
            private static final String MSG_ID = "msgId";
            private static final String SEQ_ID = "seqId";
            private static final String MSG_PARAM = "param";

            String m_msgId;
            int m_seqId;
            AttachmentCheckReqMessageParam m_attach_check_param;

            @Override
            public Object toJSON() throws JSONException {
                JSONObject obj = new JSONObject();
                obj.put(MSG_ID, m_msgId);
                obj.put(SEQ_ID, m_seqId);
                // The param is only created by fromJSON.
                obj.put(MSG_PARAM, m_attach_check_param.toJSON());
                return obj;
            }

            @Override
            public void fromJSON(Object data) throws JSONException {
                JSONObject message = new JSONObject((String) data);
                m_msgId = message.optString(MSG_ID, "");
                m_seqId = message.optInt(SEQ_ID);
                // A missing "param" gives null to the param parser.
                JSONObject tempJSONObject = message.optJSONObject(MSG_PARAM);
                m_attach_check_param = new AttachmentCheckReqMessageParam();
                m_attach_check_param.fromJSON(tempJSONObject);
            }

            @Override
            public String getMsgId() {
                return m_msgId;
            }

            /**
             * Returned as Object; callers cast to AttachmentCheckReqMessageParam.
             */
            public Object getAttachmentCheckReqMessageParam() {
                return m_attach_check_param;
            }
            
            @Override
            public int getSeqId() {
                return m_seqId;
            }

        }

    /**
     * Same two ids as the download request param, under identical keys.
     */
    public static final class AttachmentCheckReqMessageParam implements JsonSerializable {
            private static final String ATTACHMENT_ID = "attachmentId";
            private static final String ORIGINAL_MSG_ID = "originalMsgId";

            long m_attachment_id;
            long m_original_msg_id;

            @Override
            public Object toJSON() throws JSONException {
                JSONObject obj = new JSONObject();
                obj.put(ATTACHMENT_ID, m_attachment_id);
                obj.put(ORIGINAL_MSG_ID, m_original_msg_id);
                return obj;
            }

            @Override
            public void fromJSON(Object data) throws JSONException {
                JSONObject message = (JSONObject) data;
                // Both ids are required longs; a missing key throws JSONException.
                m_attachment_id = message.getLong(ATTACHMENT_ID);
                m_original_msg_id = message.getLong(ORIGINAL_MSG_ID);
            }

            public long getAttachmentId() {
                return m_attachment_id;
            }

            public long getOriginalMsgId() {
                return m_original_msg_id;
            }
        }

    /**
     * Reply to an attachment check with msgId "email-attachment-check-res".
     */
    public static final class AttachmentCheckResMessage implements Accessory_AckMessage, JsonSerializable {
        private static final String MSG_ID = "msgId";
        private static final String SEQ_ID = "seqId";
        private static final String MSG_PARAM = "param";

        String m_msgId = "email-attachment-check-res";
        int m_seqId;
        AttachmentCheckResMessageParam m_attach_check_param;

        public AttachmentCheckResMessage(AttachmentCheckResMessageParam attachmentCheckResMessageParam, int seqId) {
            // Stores the param by reference; it must be non-null for toJSON.
            this.m_attach_check_param = attachmentCheckResMessageParam;
            this.m_seqId = seqId;
        }
        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(MSG_ID, m_msgId);
            obj.put(SEQ_ID, m_seqId);
            obj.put(MSG_PARAM, m_attach_check_param.toJSON());
            return obj;
        }

        @Override
        public void fromJSON(Object data) throws JSONException {
            JSONObject message = new JSONObject((String) data);

            m_msgId = message.optString(MSG_ID, "");
            m_seqId = message.optInt(SEQ_ID);
            // A missing "param" reaches the param parser as null.
            JSONObject tempJSONObject = message.optJSONObject(MSG_PARAM);
            m_attach_check_param = new AttachmentCheckResMessageParam();
            m_attach_check_param.fromJSON(tempJSONObject);
        }

        @Override
        public String getMsgId() {
            return m_msgId;
        }
        
        @Override
        public int getSeqId() {
            return m_seqId;
        }

       }

    /**
     * Check result for one attachment: both ids and a boolean result, with no path.
     */
    public static final class AttachmentCheckResMessageParam implements JsonSerializable {
            private static final String ATTACHMENT_ID = "attachmentId";
            private static final String ORIGINAL_MSG_ID = "originalMsgId";
            private static final String RESULT = "result";

            long m_attachment_id;
            long m_original_msg_id;
            boolean m_result;

            public AttachmentCheckResMessageParam(){
            }
            public AttachmentCheckResMessageParam(long attachment_id, long original_msg_id, boolean result) {
                m_attachment_id = attachment_id;
                m_original_msg_id = original_msg_id;
                m_result = result;
            }
            
            @Override
            public Object toJSON() throws JSONException {
                JSONObject obj = new JSONObject();
                obj.put(ATTACHMENT_ID, m_attachment_id);
                obj.put(ORIGINAL_MSG_ID, m_original_msg_id);
                obj.put(RESULT, m_result);
                return obj;
            }

            @Override
            public void fromJSON(Object data) throws JSONException {
                JSONObject message = (JSONObject) data;
                // All three keys are required; any missing one throws JSONException.
                m_attachment_id = message.getLong(ATTACHMENT_ID);
                m_original_msg_id = message.getLong(ORIGINAL_MSG_ID);
                m_result = message.getBoolean(RESULT);
            }

        }

    /**
     * Account list message with msgId "email-account-info", a sequence number and an array of
     * accounts under the key "accountId".
     */
    public static final class AccountItemList implements Accessory_AckMessage, JsonSerializable {
        private static final String MSG_ID = "msgId";
        private static final String SEQ_ID = "seqId";
        private static final String ACCOUNT_ID = "accountId";

        String m_msgId = "email-account-info";
        int m_seqId;
        List<AccountIdList> m_accountId;

        /**
         * Stores the caller's list by reference.
         */
        public AccountItemList(List<AccountIdList> accountID, int seqId) {
            m_accountId = accountID;
            m_seqId = seqId;
        }

        @Override
        public void fromJSON(Object data) throws JSONException {
            // Casts to JSONObject, so like the VIP list this message must be given a parsed
            // object, not a string.
            JSONObject message = (JSONObject) data;
            m_msgId = message.optString(MSG_ID, "");
            m_seqId = message.optInt(SEQ_ID);
            // The "accountId" key holds an array of account objects; it is required and each
            // element is parsed by a new AccountIdList.
            JSONArray arr = message.getJSONArray(ACCOUNT_ID);
            m_accountId = new ArrayList<AccountIdList>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject alertObject = arr.getJSONObject(i);
                AccountIdList temp = new AccountIdList();
                temp.fromJSON(alertObject);
                m_accountId.add(temp);
            }

        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(MSG_ID, m_msgId);
            obj.put(SEQ_ID, m_seqId);
            JSONArray accountIdArray = new JSONArray();
            // The account list must be non-null; each entry writes its nested policy object too.
            for (AccountIdList eachAccountId : m_accountId) {
                accountIdArray.put(eachAccountId.toJSON());
            }
            obj.put(ACCOUNT_ID, accountIdArray);
            return obj;

        }

        @Override
        public String getMsgId() {
            return m_msgId;
        }

        @Override
        public int getSeqId() {
            return m_seqId;
        }

    }

    /**
     * One account: id, display name, account name, colour, an EAS flag and its PolicyDataSet.
     */
    public static final class AccountIdList implements JsonSerializable {
        private static final String ID = "id";
        private static final String DISPLAY_NAME = "displayName";
        private static final String ACCOUNT_NAME = "accountName";
        private static final String POLICY_DATA_SET = "policySet";
        private static final String ACCOUNT_COLOR = "accountColor";
        private static final String IS_EAS_ACCOUNT = "isEASAccount";

        int m_id;
        String m_display_name;
        String m_account_name;
        PolicyDataSet m_policy_set;
        int m_account_color;
        /**
         * Boxed, so a null flag is omitted from toJSON; fromJSON always sets it, to false when the
         * key is absent.
         */
        Boolean m_is_eas_account;

        public AccountIdList() {
        }

        public AccountIdList(int AccountID, String name, String accountName, PolicyDataSet data, int color,
                boolean isEAS) {
            m_id = AccountID;
            m_display_name = name;
            m_account_name = accountName;
            m_policy_set = data;
            m_account_color = color;
            m_is_eas_account = isEAS;
        }

        @Override
        public void fromJSON(Object data) throws JSONException {
            JSONObject message = (JSONObject) data;
            // A missing id becomes -1, the same convention as VipAddressList.
            m_id = message.optInt(ID, -1);
            m_display_name = message.optString(DISPLAY_NAME, "");
            m_account_name = message.optString(ACCOUNT_NAME, "");
            // An absent "policySet" yields null, which is then passed into PolicyDataSet.fromJSON.
            JSONObject policy_data = message.optJSONObject(POLICY_DATA_SET);
            m_policy_set = new PolicyDataSet();
            m_policy_set.fromJSON(policy_data);
            m_account_color = message.optInt(ACCOUNT_COLOR);
            m_is_eas_account = message.optBoolean(IS_EAS_ACCOUNT);
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(ID, m_id);
            obj.put(DISPLAY_NAME, m_display_name);
            obj.put(ACCOUNT_NAME, m_account_name);
            // The policy set must be non-null when serializing.
            obj.put(POLICY_DATA_SET, m_policy_set.toJSON());
            obj.put(ACCOUNT_COLOR, m_account_color);
            obj.put(IS_EAS_ACCOUNT, m_is_eas_account);
            return obj;
        }

        /**
         * Only id and display name have setters; other fields are set through the constructor or
         * fromJSON.
         */
        public void setAccountId(int accountId) {
            m_id = accountId;
        }

        public int getAccountId() {
            return m_id;
        }

        public void setDisplayName(String displayName) {
            m_display_name = displayName;
        }

        public String getDisplayName() {
            return m_display_name;
        }
    }

    /**
     * Sync message listing updated notifications under "updatedList" with a separate "count"; it
     * has no building constructor and no seqId.
     */
    public static final class NotificationSyncMessage implements Accessory_Message, JsonSerializable {
        private static final String MSG_ID = "msgId";
        private static final String MSG_COUNT = "count";
        private static final String MSG_SYNC_LIST = "updatedList";

        String m_msgId;
        int m_msgCount;
        List<NotificationSyncList> m_msgSyncList;

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(MSG_ID, m_msgId);
            obj.put(MSG_COUNT, m_msgCount);
            JSONArray arr = new JSONArray();
            // m_msgSyncList must be non-null, which only fromJSON ensures for this class.
            for (NotificationSyncList each : m_msgSyncList) {
                arr.put(each.toJSON());
            }
            obj.put(MSG_SYNC_LIST, arr);
            return obj;
        }

        @Override
        public void fromJSON(Object data) throws JSONException {
            JSONObject message = new JSONObject((String) data);
            m_msgId = message.optString(MSG_ID, "");
            // "count" is required and read independently of the list length; it is not checked
            // against the number of entries.
            m_msgCount = message.getInt(MSG_COUNT);
            // The list is also required; each element must be an object.
            JSONArray arr = message.getJSONArray(MSG_SYNC_LIST);
            m_msgSyncList = new ArrayList<NotificationSyncList>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject syncObject = arr.getJSONObject(i);
                NotificationSyncList temp = new NotificationSyncList();
                temp.fromJSON(syncObject);
                m_msgSyncList.add(temp);
            }

        }

        @Override
        public String getMsgId() {
            return m_msgId;
        }

        public int getMsgCount() {
            return m_msgCount;
        }

        /**
         * Returns the internal list itself, so callers' changes are reflected in later toJSON
         * calls.
         */
        public List<NotificationSyncList> getMsgSyncList() {
            return m_msgSyncList;
        }

    }

    /**
     * Same fields and keys as NotificationUpdateParam, used as the entries of a sync message.
     */
    public static final class NotificationSyncList implements JsonSerializable {
            private static final String PACKAGE = "application";
            private static final String ITEM_ID = "itemId";
            private static final String NOTIFICATION_ID = "notificationId";

            private String m_package_name;
            private int[] m_item_db_id;
            private int m_notification_id;

            @Override
            public Object toJSON() throws JSONException {
                JSONObject obj = new JSONObject();
                obj.put(PACKAGE, m_package_name);
                JSONArray itemId = new JSONArray();
                // The id array must be non-null; its order is kept in the output.
                for (int each : m_item_db_id) {
                    itemId.put(each);
                }
                obj.put(ITEM_ID, itemId);
                obj.put(NOTIFICATION_ID, m_notification_id);
                return obj;
            }

            @Override
            public void fromJSON(Object data) throws JSONException {
                JSONObject message = (JSONObject) data;
                m_package_name = message.optString(PACKAGE, "");
                // "itemId" is expected to be present since its length is read next; elements are
                // coerced by optInt, with 0 for non-numeric values.
                JSONArray arr = message.optJSONArray(ITEM_ID);
                m_item_db_id = new int[arr.length()];
                for (int i = 0; i < arr.length(); i++) {
                    m_item_db_id[i] = arr.optInt(i);
                }
                // "notificationId" is required.
                m_notification_id = message.getInt(NOTIFICATION_ID);

            }

            public String getPkgName() {
                return m_package_name;
            }

            public int[] getItemID() {
                return m_item_db_id;
            }

            public int getNotificationID() {
                return m_notification_id;
            }

        }

    /**
     * Sync data indication with msgId "email-newsync-ind": status entries under "listInform",
     * alert items under "alertList" and checked items under "deleteList".
     */
    public static final class NotificationSyncDataMessage implements Accessory_AckMessage, JsonSerializable {
        private static final String MSG_ID = "msgId";
        private static final String SEQ_ID = "seqId";
        private static final String MSG_INFORM = "listInform";
        private static final String MSG_ALERT_LIST = "alertList";
        private static final String MSG_DELETE_LIST = "deleteList";

        String m_msgId = "email-newsync-ind";
        int m_seqId;
        List<NotificationSyncStatusParam> m_sync_status_param;
        List<AlertNotificationItemList> m_sync_alert_list;
        List<NotificationCheckedParam> m_sync_delete_list;

        /**
         * Each of the three lists is copied into its own ArrayList, so later changes to the
         * caller's lists are not seen; all three must be non-null.
         */
        public NotificationSyncDataMessage(List<NotificationSyncStatusParam> statusParam,
                List<AlertNotificationItemList> alertList, List<NotificationCheckedParam> deleteList, int seqId) {
            m_seqId = seqId;
            m_sync_status_param = new ArrayList<NotificationSyncStatusParam>();
            m_sync_status_param.addAll(statusParam);
            m_sync_alert_list = new ArrayList<AlertNotificationItemList>();
            m_sync_alert_list.addAll(alertList);
            m_sync_delete_list = new ArrayList<NotificationCheckedParam>();
            m_sync_delete_list.addAll(deleteList);

        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(MSG_ID, m_msgId);
            obj.put(SEQ_ID, m_seqId);
            // Status, alert and delete arrays are always written, even when empty, which matters
            // because fromJSON requires all three keys.
            JSONArray statusarr = new JSONArray();
            for (NotificationSyncStatusParam each : m_sync_status_param) {
                statusarr.put(each.toJSON());
            }
            obj.put(MSG_INFORM, statusarr);

            JSONArray alertarr = new JSONArray();
            for (AlertNotificationItemList each : m_sync_alert_list) {
                alertarr.put(each.toJSON());
            }
            obj.put(MSG_ALERT_LIST, alertarr);

            JSONArray deletearr = new JSONArray();
            for (NotificationCheckedParam each : m_sync_delete_list) {
                deletearr.put(each.toJSON());
            }
            obj.put(MSG_DELETE_LIST, deletearr);
            return obj;
        }

        @Override
        public void fromJSON(Object data) throws JSONException {
            JSONObject message = new JSONObject((String) data);
            m_msgId = message.optString(MSG_ID, "");
            m_seqId = message.optInt(SEQ_ID);
            // "listInform" is required and must be an array of objects.
            JSONArray statusArr = message.getJSONArray(MSG_INFORM);
            m_sync_status_param = new ArrayList<NotificationSyncStatusParam>();
            for (int i = 0; i < statusArr.length(); i++) {
                JSONObject informObject = statusArr.getJSONObject(i);
                NotificationSyncStatusParam temp = new NotificationSyncStatusParam();
                // the status param parses its input from a JSON string
                temp.fromJSON(informObject.toString());
                m_sync_status_param.add(temp);
            }

            // Alert items are parsed with the same rules as in AlertNotificationItemMessage, so
            // every required field of each item must be present.
            JSONArray alertArr = message.getJSONArray(MSG_ALERT_LIST);
            m_sync_alert_list = new ArrayList<AlertNotificationItemList>();
            for (int i = 0; i < alertArr.length(); i++) {
                JSONObject alertObject = alertArr.getJSONObject(i);
                AlertNotificationItemList temp = new AlertNotificationItemList();
                temp.fromJSON(alertObject);
                m_sync_alert_list.add(temp);
            }

            // Delete entries reuse NotificationCheckedParam, so each needs integer item ids and
            // both flags.
            JSONArray deleteArr = message.getJSONArray(MSG_DELETE_LIST);
            m_sync_delete_list = new ArrayList<NotificationCheckedParam>();
            for (int i = 0; i < deleteArr.length(); i++) {
                JSONObject deleteObject = deleteArr.getJSONObject(i);
                NotificationCheckedParam temp = new NotificationCheckedParam();
                temp.fromJSON(deleteObject);
                m_sync_delete_list.add(temp);
            }
        }

        @Override
        public String getMsgId() {
            return m_msgId;
        }
    

        @Override
        public int getSeqId() {
            return m_seqId;
        }

    }

    /**
     * Sync progress counters plus two long tokens; parsed from a JSON string rather than an
     * object, as the enclosing message notes.
     */
    public static final class NotificationSyncStatusParam implements JsonSerializable {
        private static final String SYNC_STATUS = "syncStatus";
        private static final String SYNC_WHAT = "syncWhat";
        private static final String SYNC_DELIVER_SIZE = "syncDeliverSize";
        private static final String SYNC_DELETE_SIZE = "syncDeleteSize";
        private static final String SYNC_DELIVER_TOKEN = "syncDeliveryToken";
        private static final String SYNC_DELETE_TOKEN = "syncDeleteToken";

        int m_sync_status;
        int m_sync_what;
        int m_sync_deliver_size;
        int m_sync_delete_size;
        /**
         * Boxed Longs, so a token never set stays null and toJSON leaves its key out.
         */
        Long m_sync_delivery_token;
        Long m_sync_delete_toekn;

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(SYNC_STATUS, m_sync_status);
            obj.put(SYNC_WHAT, m_sync_what);
            obj.put(SYNC_DELIVER_SIZE, m_sync_deliver_size);
            obj.put(SYNC_DELETE_SIZE, m_sync_delete_size);
            obj.put(SYNC_DELIVER_TOKEN, m_sync_delivery_token);
            obj.put(SYNC_DELETE_TOKEN, m_sync_delete_toekn);
            return obj;
        }

        @Override
        public void fromJSON(Object data) throws JSONException {
            // Parses text; a JSONObject passed here fails the String cast.
            JSONObject message = new JSONObject((String) data);
            m_sync_status = message.optInt(SYNC_STATUS);
            m_sync_what = message.optInt(SYNC_WHAT);
            m_sync_deliver_size = message.optInt(SYNC_DELIVER_SIZE);
            m_sync_delete_size = message.optInt(SYNC_DELETE_SIZE);
            // optLong makes both tokens 0 when missing, so a parsed instance always has non-null
            // tokens.
            m_sync_delivery_token = message.optLong(SYNC_DELIVER_TOKEN);
            m_sync_delete_toekn = message.optLong(SYNC_DELETE_TOKEN);
        }

        public void setStatus(int status) {
            m_sync_status = status;
        }

        public void setWhat(int what) {
            m_sync_what = what;
        }

        public void setDeliverSize(int deliverSize) {
            m_sync_deliver_size = deliverSize;
        }

        public void setDeleteSize(int deleteSize) {
            m_sync_delete_size = deleteSize;
        }

        /**
         * Accepts a null token, which then leaves "syncDeliveryToken" out of the serialized
         * object.
         */
        public void setDeliverToken(Long deliverToken) {
            m_sync_delivery_token = deliverToken;
        }

        public void setDeleteToken(Long deleteToken) {
            m_sync_delete_toekn = deleteToken;
        }
    }

}
