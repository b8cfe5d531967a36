/*
 * Declares the contracts shared by accessory messages: a message id, an optional sequence number,
 * JSON conversion and a callback for the send result. It also defines two plain holders that pair
 * a peer id and a channel id with message text.
 */
package com.samsung.accessory.saproviders.saemail.datamodel;

import org.json.JSONException;

public class SAEmailModel {

    public interface Accessory_Message {
        public static final String MSG_ID = "msgId";

        public String getMsgId();
    }

    public interface Accessory_AckMessage {
        /**
         * Repeats the msgId key from Accessory_Message, so both interfaces use the same key name,
         * and adds seqId for messages that carry a sequence number.
         */
        public static final String MSG_ID = "msgId";
        public static final String MSG_SEQID = "seqId";

        public String getMsgId();

        public int getSeqId();
    }

    /**
     * Both methods take or return Object, so each implementation decides what it accepts. In this
     * package, some fromJSON methods take a raw String, some a JSONObject, and some either one.
     */
    public interface JsonSerializable {

        // function Convert from real data to JSON
        public Object toJSON() throws JSONException;

        // function to Convert from JSON to real data
        public void fromJSON(Object jsonObject) throws JSONException;
    }

    public interface SendFinishedListener {
        public void onFinished(boolean isSuccess);
    }

    public static class MessageStruct {
        public String mConnectedPeerId;
        public long mChannelId;
        public String mData;

        public MessageStruct(String connectedPeerId, long channelId, String data) {
            mConnectedPeerId = connectedPeerId;
            mChannelId = channelId;
            mData = data;
        }
    }

    // Send message structure
    public static class SendMessageStruct {
        public String mConnectedPeerId;
        public long mChannelId;
        public String mData;
        public SendFinishedListener mSendFinishedListener;

        /**
         * Same fields as MessageStruct plus a listener for the send outcome; the constructor
         * stores the listener as given without checking it.
         */
        public SendMessageStruct(String connectedPeerId, long channelId, String data,
                SendFinishedListener listener) {
            mConnectedPeerId = connectedPeerId;
            mChannelId = channelId;
            mData = data;
            mSendFinishedListener = listener;
        }
    }
}
