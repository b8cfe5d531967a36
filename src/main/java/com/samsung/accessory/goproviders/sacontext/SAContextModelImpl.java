package com.samsung.accessory.goproviders.sacontext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the parts that every message of the context profile shares.
 */
public class SAContextModelImpl {

    /** The message id of a received message. */
    public static class MsgInfo {
        private String mMsgId;

        public void fromJSON(String json) throws JSONException {
            mMsgId = new JSONObject(json).getString(SAContextModel.MSG_ID);
        }

        public String getMsgID() {
            return mMsgId;
        }
    }
}
