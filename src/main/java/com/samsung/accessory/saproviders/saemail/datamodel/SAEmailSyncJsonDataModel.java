/*
 * Builds and parses two sync messages that share one envelope of msgId, seqId and param. In
 * InitSyncMessage the param carries two flags and two arrays; in StateSyncMessage it groups item
 * ids into seven lists, such as read, flagged and deleted. Each envelope parses the raw string and
 * hands its param object to a fresh param instance; for state sync, that instance in turn hands
 * each group object to a MessageItemParam. Envelope fields fall back to defaults when absent, but
 * the param classes read with get methods, so a missing or mistyped param key makes decoding fail.
 * The msgId of both envelopes comes from SAEmailConst constants.
 */
package com.samsung.accessory.saproviders.saemail.datamodel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.samsung.accessory.saproviders.saemail.SAEmailConst;

public class SAEmailSyncJsonDataModel {

    //////msg : email-init-req
    public static final class InitSyncMessageParam implements SAEmailModel.JsonSerializable {

        private static final String ACK_SUPPORT = "ack-support";
        private static final String SUPPORT_REPLY = "supportreply";
        private static final String ACCOUNT_ID = "accountId";
        private static final String SUPPORT = "support";

        boolean m_ackSupport;
        boolean m_supportReply;
        /**
         * Both arrays are stored and written by reference, so later edits to the caller's arrays
         * show up in the output.
         */
        JSONArray m_accountId;
        JSONArray m_support;

        public InitSyncMessageParam() {}

        public InitSyncMessageParam(boolean ackSupport, boolean supportReply, JSONArray accountId, JSONArray support) {
            m_ackSupport = ackSupport;
            m_supportReply = supportReply;
            m_accountId = accountId;
            m_support = support;
        }

        /**
         * Leaves m_support null, and JSONObject.put with a null value omits the key, so this param
         * encodes without a support entry, while fromJSON requires that key.
         */
        public InitSyncMessageParam(boolean ackSupport, boolean supportReply, JSONArray accountId) {
            m_ackSupport = ackSupport;
            m_supportReply = supportReply;
            m_accountId = accountId;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(ACK_SUPPORT, m_ackSupport);
            obj.put(SUPPORT_REPLY, m_supportReply);
            obj.put(ACCOUNT_ID, m_accountId);
            obj.put(SUPPORT, m_support);
            return obj;
        }

        @Override
        public void fromJSON(Object jsonObject) throws JSONException {
            // Needs an already parsed JSONObject. getBoolean and getJSONArray throw JSONException
            // when a key is missing or has another type, so all four keys must be present.
            JSONObject obj = (JSONObject) jsonObject;
            m_ackSupport = obj.getBoolean(ACK_SUPPORT);
            m_supportReply = obj.getBoolean(SUPPORT_REPLY);
            m_accountId = obj.getJSONArray(ACCOUNT_ID);
            m_support = obj.getJSONArray(SUPPORT);
        }

    }

    public static final class InitSyncMessage implements SAEmailModel.Accessory_AckMessage, SAEmailModel.JsonSerializable{

        String m_msgId;
        int m_seqId;
        InitSyncMessageParam m_msgInitParam;

        private static final String MSG_PARAM   = "param";

        /**
         * The only constructor. fromJSON overwrites msgId, seqId and the param, so on the decode
         * path the arguments given here are discarded.
         */
        public InitSyncMessage(InitSyncMessageParam msgInitParam, int seqId) {
            m_msgId = SAEmailConst.NOTIFICATION_INIT_REQ;
            m_msgInitParam = msgInitParam;
            m_seqId = seqId;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(MSG_ID, m_msgId);
            obj.put(MSG_SEQID, m_seqId);
            obj.put(MSG_PARAM, m_msgInitParam.toJSON());
            return obj;
        }

        @Override
        public void fromJSON(Object jsonObject) throws JSONException {
            // Expects the raw message text. A missing param yields null here, which
            // InitSyncMessageParam.fromJSON cannot read.
            JSONObject obj = new JSONObject((String) jsonObject);
            m_msgId = obj.optString(MSG_ID, "");
            m_seqId = obj.optInt(MSG_SEQID);
            JSONObject jaitmsg = obj.optJSONObject(MSG_PARAM);
            // A fresh param instance on each decode, so nothing carries over from an earlier
            // message.
            m_msgInitParam = new InitSyncMessageParam();
            m_msgInitParam.fromJSON(jaitmsg);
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

    //////msg : state sync
    public static final class MessageItemParam implements SAEmailModel.JsonSerializable {

        private static final String ITEM_ID = "itemId";
        /**
         * The itemId array of one state group; its elements are passed through as they are, with
         * no check of their type.
         */
        JSONArray m_item_id;

        public MessageItemParam() {}

        public MessageItemParam(JSONArray itemId) {
            m_item_id = itemId;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(ITEM_ID, m_item_id);
            return obj;
        }

        @Override
        public void fromJSON(Object jsonObject) throws JSONException {
            JSONObject obj = (JSONObject)jsonObject;
            // getJSONArray throws if itemId is absent or not an array, so every group object must
            // carry the key, even when its list is empty.
            m_item_id = obj.getJSONArray(ITEM_ID);
        }

    }

    /**
     * Seven item groups, each encoded as an object with its own itemId array; for example,
     * readItems maps to an object whose itemId is [3, 7].
     */
    public static final class StateSyncMessageParam implements SAEmailModel.JsonSerializable {

        private static final String READ_ITEMS          =   "readItems";
        private static final String UNREAD_ITEMS        =   "unreadItems";
        private static final String FLAG_ITEMS          =   "flagItems";
        private static final String UNFLAG_ITEMS        =   "unflagItems";
        private static final String COMPLETE_ITEMS      =   "completeItems";
        private static final String DELETE_ITEMS        =   "deleteItems";
        private static final String IRM_ITEMS           =   "irmRemovedItems";

        MessageItemParam m_read_items;
        MessageItemParam m_unread_items;
        MessageItemParam m_flag_items;
        MessageItemParam m_unflag_items;
        MessageItemParam m_complete_items;
        MessageItemParam m_delete_items;
        MessageItemParam m_irm_items;

        public StateSyncMessageParam() {}

        /**
         * All seven groups are required: toJSON calls toJSON on each one, so passing null for any
         * group makes encoding fail.
         */
        public StateSyncMessageParam(MessageItemParam readitems,
                                     MessageItemParam unreaditems,
                                     MessageItemParam flagitems,
                                     MessageItemParam unflagitems,
                                     MessageItemParam completeitems,
                                     MessageItemParam deleteitems,
                                     MessageItemParam irmitems) {
            m_read_items = readitems;
            m_unread_items = unreaditems;
            m_flag_items = flagitems;
            m_unflag_items = unflagitems;
            m_complete_items = completeitems;
            m_delete_items = deleteitems;
            m_irm_items = irmitems;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(READ_ITEMS, m_read_items.toJSON());
            obj.put(UNREAD_ITEMS, m_unread_items.toJSON());
            obj.put(FLAG_ITEMS, m_flag_items.toJSON());
            obj.put(UNFLAG_ITEMS, m_unflag_items.toJSON());
            obj.put(COMPLETE_ITEMS, m_complete_items.toJSON());
            obj.put(DELETE_ITEMS, m_delete_items.toJSON());
            obj.put(IRM_ITEMS, m_irm_items.toJSON());
            return obj;
        }

        @Override
        public void fromJSON(Object jsonObject) throws JSONException {
            JSONObject obj = (JSONObject)jsonObject;

            // Each group is read the same way. An absent or non-object group key gives null, and
            // MessageItemParam.fromJSON then fails, so a sender must include all seven groups.
            JSONObject jreaditems = obj.optJSONObject(READ_ITEMS);
            m_read_items = new MessageItemParam();
            m_read_items.fromJSON(jreaditems);

            JSONObject junreaditems = obj.optJSONObject(UNREAD_ITEMS);
            m_unread_items = new MessageItemParam();
            m_unread_items.fromJSON(junreaditems);

            JSONObject jflagitems = obj.optJSONObject(FLAG_ITEMS);
            m_flag_items = new MessageItemParam();
            m_flag_items.fromJSON(jflagitems);

            JSONObject junflagitems = obj.optJSONObject(UNFLAG_ITEMS);
            m_unflag_items = new MessageItemParam();
            m_unflag_items.fromJSON(junflagitems);

            JSONObject jcompleteitems = obj.optJSONObject(COMPLETE_ITEMS);
            m_complete_items = new MessageItemParam();
            m_complete_items.fromJSON(jcompleteitems);

            JSONObject jdeleteitems = obj.optJSONObject(DELETE_ITEMS);
            m_delete_items = new MessageItemParam();
            m_delete_items.fromJSON(jdeleteitems);

            JSONObject jirmitems = obj.optJSONObject(IRM_ITEMS);
            m_irm_items = new MessageItemParam();
            m_irm_items.fromJSON(jirmitems);
        }

    }

    public static final class StateSyncMessage implements SAEmailModel.Accessory_AckMessage, SAEmailModel.JsonSerializable{

        String m_msgId;
        int m_seqId;
        StateSyncMessageParam m_msgStateParam;

        private static final String MSG_PARAM = "param";

        /**
         * fromJSON replaces all three fields, so a decoder can construct this with any param and
         * seqId before calling it.
         */
        public StateSyncMessage(StateSyncMessageParam msgStateParam, int seqId) {
            m_msgId = SAEmailConst.EMAIL_MAIL_STATE_IND;
            m_msgStateParam = msgStateParam;
            m_seqId = seqId;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(MSG_ID, m_msgId);
            obj.put(MSG_SEQID, m_seqId);
            obj.put(MSG_PARAM, m_msgStateParam.toJSON());
            return obj;
        }

        @Override
        public void fromJSON(Object jsonObject) throws JSONException {
            // Expects raw text. A missing msgId or seqId decodes to the empty string or 0, while
            // the param object must be present.
            JSONObject obj = new JSONObject((String) jsonObject);
            m_msgId = obj.optString(MSG_ID, "");
            m_seqId = obj.optInt(MSG_SEQID);
            JSONObject jmsgstateparam = obj.optJSONObject(MSG_PARAM);
            m_msgStateParam = new StateSyncMessageParam();
            m_msgStateParam.fromJSON(jmsgstateparam);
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

}
