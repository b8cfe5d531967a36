package com.samsung.accessory.goproviders.sacallhandler;

import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerModel.CallTAG;
import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerModel.CnapTAG;
import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerModel.ContactNameTAG;
import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerModel.GeneralCommandTAG;
import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerModel.MissedCallLisstTAG;
import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerModel.PhoneTAG;
import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerModel.RejectMessageListTAG;
import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerModel.RejectMessageTAG;
import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerModel.TAGRequestCall;
import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerModel.VoicemailTAG;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The call handler's messages to and from the watch. Each message is one flat JSON object: its
 * SACallHandlerModel.MSG_ID key, written first, names the message, and the other keys are the
 * SACallHandlerModel tags.
 */
public class SACallHandlerCallModelImpl {

    /**
     * A message kept as the JSON object itself: the setters write its keys, the getters read them,
     * fromJSON takes the object (or its text) as it came.
     */
    private abstract static class JsonMessage implements SACallHandlerModel.JsonSerializable {
        JSONObject mJson = new JSONObject();

        /** A null id makes a part of another message. */
        JsonMessage(String id) {
            put(SACallHandlerModel.MSG_ID, id);
        }

        void put(String key, Object value) {
            try {
                mJson.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(key, e);
            }
        }

        @Override
        public void fromJSON(Object jsonObj) throws JSONException {
            mJson = jsonObj instanceof JSONObject ? (JSONObject) jsonObj : new JSONObject(String.valueOf(jsonObj));
        }

        @Override
        public Object toJSON() throws JSONException {
            return mJson;
        }
    }

    public static class GeneralCommandJson extends JsonMessage {
        public GeneralCommandJson() {
            super(SACallHandlerModel.GENERAL_COMMAND_ID);
        }

        public void setCommand(String command) {
            put(GeneralCommandTAG.GENERAL_COMMAND, command);
        }

        public void setExtra(String extra) {
            put(GeneralCommandTAG.GENERAL_COMMAND_EXTRA, extra);
        }

        public String getCommand() {
            return mJson.optString(GeneralCommandTAG.GENERAL_COMMAND);
        }

        public String getExtra() {
            return mJson.optString(GeneralCommandTAG.GENERAL_COMMAND_EXTRA);
        }
    }

    public static class ContactNameJson extends JsonMessage {
        public ContactNameJson() {
            super(SACallHandlerModel.CHECK_CONTACT_NAME);
        }

        public void setNumber(String number) {
            put(ContactNameTAG.CONTACT_NAME_PHONE_NUMBER, number);
        }

        public void setContactName(String name) {
            put(ContactNameTAG.CONTACT_NAME, name);
        }

        public String getNumber() {
            return mJson.optString(ContactNameTAG.CONTACT_NAME_PHONE_NUMBER, null);
        }
    }

    /** The watch's request to reject the call with a message sent to the caller. */
    public static class RejectMessageDataJson extends JsonMessage {
        public RejectMessageDataJson() {
            super(SACallHandlerModel.SEND_REJECT_MESSAGE_RQST);
        }

        public String getRejectNumber() {
            return mJson.optString(RejectMessageTAG.REJECT_MESSAGE_NUMBER, null);
        }

        public String getRejectMessage() {
            return mJson.optString(RejectMessageTAG.REJECT_MESSAGE, null);
        }
    }

    public static class RejectMessageListJson extends JsonMessage {
        public RejectMessageListJson() {
            super(SACallHandlerModel.REJECT_MESSAGE_LIST_RESP);
        }

        public void setList(ArrayList<String> list) {
            put(RejectMessageListTAG.REJECT_MESSAGE_LIST_SIZE, list == null ? 0 : list.size());
            put(RejectMessageListTAG.REJECT_MESSAGE_LIST, list == null ? null : new JSONArray(list));
        }
    }

    /** The caller's photo: JPEG as Base64, its size, and whether the caller is a contact. */
    public static class ImageStructureJson extends JsonMessage {
        private static final String NUMBER = "caller_id_number";
        private static final String WIDTH = "caller_id_width";
        private static final String HEIGHT = "caller_id_height";
        private static final String IMAGE = "caller_id_image";
        private static final String EXISTS = "caller_id_image_exists";

        public ImageStructureJson(String number, int width, int height, String data, boolean exists) {
            super(SACallHandlerModel.CALLER_ID_INFO_RESP);
            put(NUMBER, number);
            put(WIDTH, width);
            put(HEIGHT, height);
            put(IMAGE, data);
            put(EXISTS, exists);
        }
    }

    public static class PhoneInfoJson extends JsonMessage {
        public PhoneInfoJson() {
            super(null);
        }

        public void setPhoneType(int type) {
            put(PhoneTAG.PHONE_TYPE, type);
        }

        public void setPhoneState(int state) {
            put(PhoneTAG.PHONE_STATE, state);
        }
    }

    /** One call of the phone, as the watch lists it. */
    public static class CallDataJson extends JsonMessage {
        public int mCallState;
        public int mCallType;
        public int mCallPosition;
        public boolean mIsConference;
        public String mNumber;
        public String mName;

        public CallDataJson() {
            super(null);
        }

        @Override
        public JSONObject toJSON() {
            put(CallTAG.CALL_STATE, mCallState);
            put(CallTAG.CALL_TYPE, mCallType);
            put(CallTAG.CALL_POSITION, mCallPosition);
            put(CallTAG.CALL_IS_CONFERENCE, mIsConference);
            put(CallTAG.CALL_NUMBER, mNumber);
            put(CallTAG.CALL_NAME, mName);
            return mJson;
        }
    }

    public static class CallInfoJson extends JsonMessage {
        public CallInfoJson() {
            super(SACallHandlerModel.CALL_INFO_RESP);
        }

        public void setPhoneInfoJson(PhoneInfoJson phoneInfo) {
            put(PhoneTAG.PHONE_INFO, phoneInfo.mJson);
        }

        public void setCallDataJson(CallDataJson callData) {
            put(CallTAG.CALL_DATA, callData.toJSON());
        }
    }

    public static class CnapJson extends JsonMessage {
        public CnapJson() {
            super(SACallHandlerModel.CNAP_RESP);
        }

        public void setIncomingName(String name) {
            put(CnapTAG.CNAP_INCOMING, name);
        }

        public void setActiveName(String name) {
            put(CnapTAG.CNAP_ACTIVE, name);
        }

        public void setBackgroundName(String name) {
            put(CnapTAG.CNAP_BACKGROUND, name);
        }
    }

    public static class MissedCallJson extends JsonMessage {
        public MissedCallJson() {
            super(SACallHandlerModel.MISSED_CALL_RQST);
        }

        public void setList(ArrayList<String> numbers) {
            put(MissedCallLisstTAG.MISSED_CALL_LIST_SIZE, numbers == null ? 0 : numbers.size());
            put(MissedCallLisstTAG.MISSED_CALL_LIST, numbers == null ? null : new JSONArray(numbers));
        }

        public void setNameList(ArrayList<String> names) {
            put(MissedCallLisstTAG.MISSED_CALL_NAMELIST, names == null ? null : new JSONArray(names));
        }

        public void setTimeList(ArrayList<Long> times) {
            put(MissedCallLisstTAG.MISSED_CALL_TIMELIST, times == null ? null : new JSONArray(times));
        }

        public void setIDList(ArrayList<Long> ids) {
            put(MissedCallLisstTAG.MISSED_CALL_IDLIST, ids == null ? null : new JSONArray(ids));
        }

        public void setTime(long time) {
            put(MissedCallLisstTAG.MISSED_CALL_TIME, time);
        }

        public void setBlock(boolean block) {
            put(MissedCallLisstTAG.MISSED_CALL_BLOCKED, block);
        }
    }

    public static class VoicemailJson extends JsonMessage {
        public VoicemailJson() {
            super(SACallHandlerModel.VOICEMAIL_RQST);
        }

        public void setNumber(String number) {
            put(VoicemailTAG.VOICEMAIL_NUMBER, number);
        }

        public void setCount(int count) {
            put(VoicemailTAG.VOICEMAIL_COUNT, count);
        }

        public void setTime(long time) {
            put(VoicemailTAG.VOICEMAIL_TIME, time);
        }
    }

    /** The watch's request to call a number. */
    public static class JsonRequestCall extends JsonMessage {
        public JsonRequestCall() {
            super(TAGRequestCall.IDENTIFIER);
        }

        public String getNumber() {
            return mJson.optString(TAGRequestCall.REQUEST_CALL_NUMBER, null);
        }
    }
}
