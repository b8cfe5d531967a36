/*
 * Builds and parses the JSON for several email responses: recipients, multi-message state, IRM
 * flag, reply, original-message state and send result. Each response is an envelope class paired
 * with a param class. The envelope holds a fixed msgId, a caller-supplied seqId and its param. Its
 * toJSON nests the param's JSONObject under "param". Its fromJSON takes raw text, reads msgId and
 * seqId with lenient opt getters, then builds a fresh param and fills it through the param's
 * fromJSON, which uses strict getters. The classes share no state; each envelope keeps the param
 * reference it was given.
 */
package com.samsung.accessory.saproviders.saemail.datamodel;

import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailModel.Accessory_AckMessage;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailModel.JsonSerializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields of its own; every nested class is static, so each one can be built without an
 * outer instance.
 */
public class SAEmailComposeJsonDataModel {

	//----------------------------------------------------------------------------------------------
    // Recipients, multi message and IRM responses.

	public static final class RecipientsResponseMessageParam implements JsonSerializable {
		/**
		 * These key strings are the wire format; renaming one changes the emitted JSON and breaks
		 * parsing wherever the old key is still expected.
		 */
		private static final String TO_LIST_ARRAY = "toList";
        private static final String CC_LIST_ARRAY = "ccList";
		private static final String ORIGINAL_MSG_ID = "originalMsgId";

		/**
		 * The lists are kept as ready-made JSONArray references; this class neither copies them
		 * nor looks at their elements.
		 */
		JSONArray m_to_list_array;
        JSONArray m_cc_list_array;
		long m_original_msg_id;

		/**
		 * The no-argument form lets the envelope's fromJSON create an empty param and then fill
		 * it; fields stay null or 0 until fromJSON runs.
		 */
		public RecipientsResponseMessageParam() {
		}
		public RecipientsResponseMessageParam(JSONArray toListArray, JSONArray ccListArray, long originalMsgId){
			m_to_list_array = toListArray;
            m_cc_list_array = ccListArray;
			m_original_msg_id = originalMsgId;
		}

		@Override
		public Object toJSON() throws JSONException {
			JSONObject obj = new JSONObject();
			obj.put(ORIGINAL_MSG_ID, m_original_msg_id);
			// With org.json, putting a null value removes the key, so a null to or cc list is left
			// out of the output, and fromJSON below then throws on getJSONArray.
			obj.put(TO_LIST_ARRAY, m_to_list_array);
            obj.put(CC_LIST_ARRAY, m_cc_list_array);
			return obj;
		}
		
		@Override
		public void fromJSON(Object obj) throws JSONException {
			// The cast means this method takes an already parsed JSONObject, unlike the envelope's
			// fromJSON, which takes a String; a null argument fails on the first getter.
			JSONObject json = (JSONObject)obj;
			m_original_msg_id = json.getLong(ORIGINAL_MSG_ID);
            m_to_list_array = json.getJSONArray(TO_LIST_ARRAY);
            m_cc_list_array = json.getJSONArray(CC_LIST_ARRAY);
		}

	}

	public static final class RecipientsResponseMessage implements Accessory_AckMessage, JsonSerializable {

		private static final String MSG_PARAM = "param";
		/**
		 * The field is not final: it starts with the fixed identifier, but fromJSON overwrites it
		 * with the incoming value, or with an empty string when "msgId" is absent.
		 */
		String m_msgId = "email-recipients-res";
		int m_seqId;
		RecipientsResponseMessageParam m_recipients_res_param;
		
		/**
		 * The param is stored as given, and toJSON calls its toJSON, so a null param makes toJSON
		 * throw NullPointerException.
		 */
		public RecipientsResponseMessage(RecipientsResponseMessageParam recipients_res_param, int seqId) {
			m_recipients_res_param = recipients_res_param;
			m_seqId = seqId;
		}

		@Override
		public int getSeqId() {
			return m_seqId;
		}

		@Override
		public String getMsgId() {
			return m_msgId;
		}

		/**
		 * Returns a JSONObject, not text; a caller must call toString() before handing the result
		 * to an envelope fromJSON, which casts its argument to String.
		 */
		@Override
		public Object toJSON() throws JSONException {
			JSONObject obj = new JSONObject();
			obj.put("msgId", m_msgId);
			obj.put("seqId", m_seqId);
			obj.put(MSG_PARAM, m_recipients_res_param.toJSON());
			return obj;
		}

		@Override
		public void fromJSON(Object obj) throws JSONException {
			// Parsing happens here, so callers pass the received text directly; malformed text
			// throws JSONException before any field changes.
			JSONObject json = new JSONObject((String)obj);
			m_msgId = json.optString("msgId", "");
			// optInt yields 0 when seqId is missing or not numeric, so a zero sequence id cannot
			// be told apart from an absent one.
			m_seqId = json.optInt("seqId");
			// optJSONObject gives null if "param" is missing or not an object, and that null goes
			// straight into the param's fromJSON, so a missing payload ends in an exception rather
			// than an empty param.
			JSONObject msgParam = json.optJSONObject(MSG_PARAM);
			m_recipients_res_param = new RecipientsResponseMessageParam();
			m_recipients_res_param.fromJSON(msgParam);
		}
	}

    public static final class MultiMsgResponseParam implements JsonSerializable {
        private static final String IS_DELETED = "isDeleted";
        private static final String IRM_FLAG ="irm";
        private static final String ORIGINAL_MSG_ID = "originalMsgId";

        boolean m_is_deleted;
        /**
         * The irm value is an integer copied through unchanged; nothing here gives its values a
         * meaning.
         */
        int m_irm;
        long m_original_msg_id;

        public MultiMsgResponseParam() {
        }
        /**
         * Argument order here is (isDeleted, irmFlag, originalMsgId), while IRMMessageParam takes
         * (irmFlag, originalMsgId); swapped int and long arguments would still compile.
         */
        public MultiMsgResponseParam(boolean isDeleted, int irmFlag, long originalMsgId){
            m_is_deleted = isDeleted;
            m_original_msg_id = originalMsgId;
            m_irm = irmFlag;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(ORIGINAL_MSG_ID, m_original_msg_id);
            obj.put(IS_DELETED, m_is_deleted);
            obj.put(IRM_FLAG, m_irm);
            return obj;
        }
        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = (JSONObject)obj;
            m_original_msg_id = json.getLong(ORIGINAL_MSG_ID);
            // The getters differ in strictness: isDeleted falls back to false when absent or
            // unparseable, but originalMsgId and irm must be present and numeric or a
            // JSONException is thrown.
            m_is_deleted = json.optBoolean(IS_DELETED);
            m_irm = json.getInt(IRM_FLAG);
        }

    }

    public static final class MultiMsgResponseMessage implements Accessory_AckMessage, JsonSerializable {

        private static final String MSG_PARAM = "param";
        String m_msgId = "email-multi-res";
        int m_seqId;
        MultiMsgResponseParam m_multi_msg_res_param;

        public MultiMsgResponseMessage(MultiMsgResponseParam multi_msg_res_param, int seqId) {
            m_multi_msg_res_param = multi_msg_res_param;
            m_seqId = seqId;
        }

        @Override
        public int getSeqId() {
            return m_seqId;
        }

        @Override
        public String getMsgId() {
            return m_msgId;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put("msgId", m_msgId);
            obj.put("seqId", m_seqId);
            obj.put(MSG_PARAM, m_multi_msg_res_param.toJSON());
            return obj;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            // Takes the same path as RecipientsResponseMessage.fromJSON: lenient opt getters on
            // the envelope, strict getters inside the param.
            JSONObject json = new JSONObject((String)obj);
            m_msgId = json.optString("msgId", "");
            m_seqId = json.optInt("seqId");
            JSONObject msgParam = json.optJSONObject(MSG_PARAM);
            m_multi_msg_res_param = new MultiMsgResponseParam();
            m_multi_msg_res_param.fromJSON(msgParam);
        }
    }

    public static final class  IRMMessageParam implements JsonSerializable {
        private static final String ORIGINAL_MSG_ID = "originalMsgId";
        private static final String IRM_FLAG = "irm";
        /**
         * Carries the same id and irm keys as MultiMsgResponseParam, without the deleted state.
         */
        long m_original_msg_id;
        int m_irm;

        public IRMMessageParam() {
        }

        public IRMMessageParam(int irmFlag, long originalMsgId){
            m_irm = irmFlag;
            m_original_msg_id = originalMsgId;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(ORIGINAL_MSG_ID, m_original_msg_id);
            obj.put(IRM_FLAG, m_irm);
            return obj;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = (JSONObject)obj;
            // Both keys are required; org.json's getLong and getInt also accept numeric strings,
            // so "42" reads as 42.
            m_original_msg_id = json.getLong(ORIGINAL_MSG_ID);
            m_irm = json.getInt(IRM_FLAG);
        }
    }

    public static final class IRMMessage implements Accessory_AckMessage, JsonSerializable {
        private static final String MSG_PARAM = "param";
        String m_msgId = "email-irm-res";
        int m_seqId;
        IRMMessageParam m_irm_res_param;

        public IRMMessage(IRMMessageParam irm_res_param, int seqId) {
            m_irm_res_param = irm_res_param;
            m_seqId = seqId;
        }

        @Override
        public int getSeqId() {
            return m_seqId;
        }

        @Override
        public String getMsgId() {
            return m_msgId;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put("msgId", m_msgId);
            obj.put("seqId", m_seqId);
            obj.put(MSG_PARAM, m_irm_res_param.toJSON());
            return obj;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = new JSONObject((String)obj);
            m_msgId = json.optString("msgId", "");
            m_seqId = json.optInt("seqId");
            JSONObject msgParam = json.optJSONObject(MSG_PARAM);
            m_irm_res_param = new IRMMessageParam();
            m_irm_res_param.fromJSON(msgParam);
        }
    }

	//---------------------------------
	// REPLY RESPONSE
	
	public static final class ReplyResponseMessageParam implements JsonSerializable {
		/**
		 * These keys use snake_case, while the other params use camelCase, such as
		 * SendResponseMessageParam's "accountAddress"; the receiver must match each exact
		 * spelling.
		 */
		private static final String ACCOUNT_ADDRESS = "account_address";
		private static final String ORIGINAL_MSG_ID = "original_msg_id";

		String m_account_address;
		long m_original_msg_id;
		
		public ReplyResponseMessageParam() {
		}
	
		public ReplyResponseMessageParam(String Address, long originalMsgId){
			m_account_address = Address;
			m_original_msg_id = originalMsgId;
		}
		
		@Override
		public Object toJSON() throws JSONException {
			JSONObject obj = new JSONObject();
			obj.put(ACCOUNT_ADDRESS, m_account_address);
			obj.put(ORIGINAL_MSG_ID, m_original_msg_id);
			return obj;
		}
		@Override
		public void fromJSON(Object obj) throws JSONException {
			JSONObject json = (JSONObject)obj;
			// getString throws when account_address is absent, and toJSON drops the key when
			// m_account_address is null, so a null address does not read back.
			m_account_address = json.getString(ACCOUNT_ADDRESS);
			m_original_msg_id = json.getLong(ORIGINAL_MSG_ID);
		}

	}

	public static final class ReplyResponseMessage implements Accessory_AckMessage, JsonSerializable {

		private static final String MSG_PARAM = "param";
		String m_msgId = "email-reply-res";
		int m_seqId;
		ReplyResponseMessageParam m_reply_res_param;
		
		/**
		 * Like the other envelopes, the msgId is fixed by the class, not by the caller; only the
		 * param and seqId vary.
		 */
		public ReplyResponseMessage(ReplyResponseMessageParam Reply_param, int seqId) {
			m_reply_res_param = Reply_param;
			m_seqId = seqId;
		}

		@Override
		public int getSeqId() {
			return m_seqId;
		}

		@Override
		public String getMsgId() {
			return m_msgId;
		}

		@Override
		public Object toJSON() throws JSONException {
			JSONObject obj = new JSONObject();
			obj.put("msgId", m_msgId);
			obj.put("seqId", m_seqId);
			obj.put(MSG_PARAM, m_reply_res_param.toJSON());
			return obj;
		}

		@Override
		public void fromJSON(Object obj) throws JSONException {
			JSONObject json = new JSONObject((String)obj);
			m_msgId = json.optString("msgId", "");
			m_seqId = json.optInt("seqId");
			JSONObject msgParam = json.optJSONObject(MSG_PARAM);
			m_reply_res_param = new ReplyResponseMessageParam();
			m_reply_res_param.fromJSON(msgParam);
		}
	}
	
	// Original Message Response
	
	public static final class OriginalMsgResponseParam implements JsonSerializable {
		/**
		 * Uses the same two keys as MultiMsgResponseParam, minus "irm", so a receiver can share
		 * parsing for the common part.
		 */
		private static final String IS_DELETED = "isDeleted";
		private static final String ORIGINAL_MSG_ID = "originalMsgId";

		boolean m_is_deleted;
		long m_original_msg_id;
		
		public OriginalMsgResponseParam() {
		}
	
		public OriginalMsgResponseParam(boolean isDeleted, long originalMsgId){
			m_is_deleted = isDeleted;
			m_original_msg_id = originalMsgId;
		}
		
		@Override
		public Object toJSON() throws JSONException {
			JSONObject obj = new JSONObject();
			obj.put(ORIGINAL_MSG_ID, m_original_msg_id);
			obj.put(IS_DELETED, m_is_deleted);
			return obj;
		}

		@Override
		public void fromJSON(Object obj) throws JSONException {
			JSONObject json = (JSONObject)obj;
			m_original_msg_id = json.getLong(ORIGINAL_MSG_ID);
			// An absent or non-boolean isDeleted reads as false, so a payload with only
			// originalMsgId still parses.
			m_is_deleted = json.optBoolean(IS_DELETED);
		}

	}

	public static final class OriginalMsgResponseMessage implements Accessory_AckMessage, JsonSerializable {

		private static final String MSG_PARAM = "param";
		String m_msgId = "email-originalmsg-res";
		int m_seqId;
		OriginalMsgResponseParam m_orig_msg_res_param;
		
		/**
		 * The sequence id is taken from the caller; these classes never assign or check one.
		 */
		public OriginalMsgResponseMessage(OriginalMsgResponseParam original_message_res, int seqId) {
			m_orig_msg_res_param = original_message_res;
			m_seqId = seqId;
		}

		@Override
		public int getSeqId() {
			return m_seqId;
		}

		@Override
		public String getMsgId() {
			return m_msgId;
		}

		@Override
		public Object toJSON() throws JSONException {
			JSONObject obj = new JSONObject();
			obj.put("msgId", m_msgId);
			obj.put("seqId", m_seqId);
			obj.put(MSG_PARAM, m_orig_msg_res_param.toJSON());
			return obj;
		}

		@Override
		public void fromJSON(Object obj) throws JSONException {
			JSONObject json = new JSONObject((String)obj);
			m_msgId = json.optString("msgId", "");
			m_seqId = json.optInt("seqId");
			JSONObject msgParam = json.optJSONObject(MSG_PARAM);
			m_orig_msg_res_param = new OriginalMsgResponseParam();
			m_orig_msg_res_param.fromJSON(msgParam);
		}
	}
	
	// Send Response
	
	public static final class SendResponseMessageParam implements JsonSerializable {
		/**
		 * Here the id key is camelCase "originalMsgId", while ReplyResponseMessageParam writes
		 * "original_msg_id".
		 */
		private static final String ACTION = "action";
		private static final String RESULT = "result";
		private static final String ACCOUNT_ADDRESS = "accountAddress";
		private static final String ORIGINAL_MSG_ID = "originalMsgId";

		String m_action;
		boolean m_result;
		String m_account_address;
		long m_original_msg_id;
		
		public SendResponseMessageParam() {
		}
	
		public SendResponseMessageParam(String mAction, boolean mResult, String mAccountAddress, long originalMsgId){
			m_action = mAction;
			m_result = mResult;
			m_account_address = mAccountAddress;
			m_original_msg_id = originalMsgId;
		}
		
		@Override
		public Object toJSON() throws JSONException {
			JSONObject obj = new JSONObject();
			// Example: new SendResponseMessageParam("send", true, "acct", 42L).toJSON() gives
			// {"action":"send","result":true,"accountAddress":"acct","originalMsgId":42}; a null
			// action or address would drop that key.
			obj.put(ACTION, m_action);
			obj.put(RESULT, m_result);
			obj.put(ACCOUNT_ADDRESS, m_account_address);
			obj.put(ORIGINAL_MSG_ID, m_original_msg_id);
			return obj;
		}
		
		@Override
		public void fromJSON(Object obj) throws JSONException {
			JSONObject json = (JSONObject)obj;
			m_action = json.getString(ACTION);
			// Unlike the isDeleted flags elsewhere, result uses getBoolean, so it must be present;
			// org.json also accepts the strings "true" and "false" here.
			m_result = json.getBoolean(RESULT);
			m_account_address = json.getString(ACCOUNT_ADDRESS);
			m_original_msg_id = json.getLong(ORIGINAL_MSG_ID);
		}

	}

	public static final class SendResponseMessage implements Accessory_AckMessage, JsonSerializable {

		private static final String MSG_PARAM = "param";
		String m_msgId = "email-send-res";
		int m_seqId;
		SendResponseMessageParam m_send_res_param;
		
		public SendResponseMessage(SendResponseMessageParam send_res_param, int seqId) {
			m_send_res_param = send_res_param;
			m_seqId = seqId;
		}

		@Override
		public int getSeqId() {
			return m_seqId;
		}

		@Override
		public String getMsgId() {
			return m_msgId;
		}

		@Override
		public Object toJSON() throws JSONException {
			JSONObject obj = new JSONObject();
			// Example: wrapping the param above with seqId 7 gives
			// {"msgId":"email-send-res","seqId":7,"param":{...}}; its toString() can be fed back
			// to fromJSON.
			obj.put("msgId", m_msgId);
			obj.put("seqId", m_seqId);
			obj.put(MSG_PARAM, m_send_res_param.toJSON());
			return obj;
		}

		@Override
		public void fromJSON(Object obj) throws JSONException {
			// Every required key inside the param must be present, so a partial send payload
			// throws here instead of leaving defaults.
			JSONObject json = new JSONObject((String)obj);
			m_msgId = json.optString("msgId", "");
			m_seqId = json.optInt("seqId");
			JSONObject msgParam = json.optJSONObject(MSG_PARAM);
			m_send_res_param = new SendResponseMessageParam();
			m_send_res_param.fromJSON(msgParam);
		}
	}
}
