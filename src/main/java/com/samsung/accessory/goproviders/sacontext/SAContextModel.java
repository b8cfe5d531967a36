package com.samsung.accessory.goproviders.sacontext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The messages of the context profile: every message is a JSON object whose "msgId" names it.
 */
public class SAContextModel {
    public static final String MSG_ID = "msgId";
    public static final String CODE = "code";

    /** Hands a message the agent should send to a connected peer. */
    public interface ResponseCallbackListner {
        void onResponse(String peerId, String msg);
    }

    /** One message on its way through the agent: the peer, the raw message, its id and the result code. */
    public static class MessageStruct {
        public String mPeerId;
        public String mMsg;
        public String mPfMsg;
        public String mCode;

        public MessageStruct() {
        }

        public MessageStruct(String peerId, String msg, String pfMsg, String code) {
            mPeerId = peerId;
            mMsg = msg;
            mPfMsg = pfMsg;
            mCode = code;
        }
    }

    /** The message ids of the motion requests, which the motion listener serves. */
    public static class ProfileMessage {
        public static final String MOTION_START_REQ = "context-motion-start-req";
        public static final String MOTION_STOP_REQ = "context-motion-stop-req";
        public static final String MOTION_RSP = "context-motion-rsp";

        public static boolean isMotionReqType(String pfMsg) {
            return MOTION_START_REQ.equals(pfMsg) || MOTION_STOP_REQ.equals(pfMsg);
        }
    }

    /** The apps the agent treats apart from the others. */
    public static class Applications {
        private static final String[] NAMES = {"facebook", "svoice"};

        /** The name of a special app, or "unknown". */
        public static String getName(String app) {
            for (String name : NAMES) {
                if (name.equals(app)) {
                    return name;
                }
            }
            return "unknown";
        }
    }

    /** context-launchapplication-req: the app's name, and optionally launch flags, a data type and data. */
    public static class AppInfo {
        private String mName;
        private String[] mFlags;
        private String mType;
        private String mExtraData;

        public void fromJSON(String json) throws JSONException {
            JSONObject object = new JSONObject(json);
            mName = object.getString("name");
            JSONArray flags = object.optJSONArray("flags");
            if (flags != null) {
                mFlags = new String[flags.length()];
                for (int i = 0; i < mFlags.length; i++) {
                    mFlags[i] = flags.getString(i);
                }
            }
            mType = object.optString("type", null);
            mExtraData = object.optString("extra", null);
        }

        public String getName() {
            return mName;
        }

        public String[] getFlags() {
            return mFlags;
        }

        public boolean hasType() {
            return mType != null;
        }

        public String getType() {
            return mType;
        }

        public boolean hasExtra() {
            return mExtraData != null;
        }

        public String getExtraData() {
            return mExtraData;
        }
    }

    /** context-websearch-req: the address to open. */
    public static class WebSearchInfo {
        private String mUrl;

        public void fromJSON(String json) throws JSONException {
            mUrl = new JSONObject(json).optString("url", null);
        }

        public String getUrl() {
            return mUrl;
        }
    }

    /** The answer to a request: its message id and the result code. */
    public static class ResponseMessage {
        private final String mMsgId;
        private String mCode;

        public ResponseMessage(String msgId) {
            mMsgId = msgId;
        }

        public void setCode(String code) {
            mCode = code;
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject object = new JSONObject();
            object.put(MSG_ID, mMsgId);
            object.put(CODE, mCode);
            return object;
        }
    }
}
