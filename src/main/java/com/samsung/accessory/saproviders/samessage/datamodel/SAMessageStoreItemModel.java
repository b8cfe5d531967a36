package com.samsung.accessory.saproviders.samessage.datamodel;

import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel.PhoneNumberList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of storing what was written on the watch in the phone's message tables: the watch's request
 * (SMS in a StoreGearItemMessage, MMS in a .json file it sends), the phone's acknowledgement and result, and
 * the exchange that readies a file transfer for an MMS.
 */
public class SAMessageStoreItemModel {
    private static final String SEND_ID = "sendId";
    private static final String MSG_ID = "msgId";
    private static final String MSG_TYPE = "msgType";
    private static final String TYPE = "type";
    private static final String LIST = "list";
    private static final String SUBJECT = "subject";
    private static final String BODY = "body";
    private static final String NUMBER_LIST = "phoneNumber";

    private static List<PhoneNumberList> numbers(JSONObject json) throws JSONException {
        List<PhoneNumberList> numbers = new ArrayList<>();
        JSONArray array = json.optJSONArray(NUMBER_LIST);
        for (int i = 0; array != null && i < array.length(); i++) {
            PhoneNumberList number = new PhoneNumberList();
            number.fromJSON(array.getJSONObject(i).toString());
            numbers.add(number);
        }
        return numbers;
    }

    private static JSONArray toArray(List<? extends SAModel> models) throws JSONException {
        JSONArray array = new JSONArray();
        for (SAModel model : models) {
            array.put(model.toJSON());
        }
        return array;
    }

    private static List<FileListInSlide> files(JSONObject json) throws JSONException {
        List<FileListInSlide> files = new ArrayList<>();
        JSONArray array = json.optJSONArray(SAModel.ACTION_FILE_LIST_IN_SLIDE);
        for (int i = 0; array != null && i < array.length(); i++) {
            FileListInSlide file = new FileListInSlide();
            file.fromJSON(array.getJSONObject(i).toString());
            files.add(file);
        }
        return files;
    }

    /** The watch asks the phone to store SMS written on it. */
    public static class StoreMessageItemModel implements SAModel {
        private long mSendId;
        private String mMsgType;
        private List<StoreMessageItemList> mItems = new ArrayList<>();

        @Override
        public String getAction() {
            return ACTION_STORE_GEAR_ITEM_MESSAGE;
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(KEY_ACTION, getAction());
            json.put(SEND_ID, mSendId);
            json.put(MSG_TYPE, mMsgType);
            json.put(LIST, toArray(mItems));
            return json;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            JSONObject json = new JSONObject(jsonString);
            mSendId = json.optLong(SEND_ID);
            mMsgType = json.optString(MSG_TYPE, "sms");
            mItems = new ArrayList<>();
            JSONArray array = json.optJSONArray(LIST);
            for (int i = 0; array != null && i < array.length(); i++) {
                StoreMessageItemList item = new StoreMessageItemList();
                item.fromJSON(array.getJSONObject(i).toString());
                mItems.add(item);
            }
        }

        public List<StoreMessageItemList> getStoreGearItemList() {
            return mItems;
        }

        public String getStoreItemMsgType() {
            return mMsgType;
        }

        public long getStoreItemSendId() {
            return mSendId;
        }
    }

    /** One SMS to store: the watch's id for it, its subject, text and numbers. */
    public static class StoreMessageItemList implements SAModel {
        private long mGearMsgId;
        private String mSubject;
        private String mBody;
        private List<PhoneNumberList> mNumbers = new ArrayList<>();

        @Override
        public String getAction() {
            return ACTION_STORE_GEAR_ITEM_LIST;
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(MSG_ID, mGearMsgId);
            json.put(SUBJECT, mSubject);
            json.put(BODY, mBody);
            json.put(NUMBER_LIST, toArray(mNumbers));
            return json;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            JSONObject json = new JSONObject(jsonString);
            mGearMsgId = json.getLong(MSG_ID);
            mSubject = json.optString(SUBJECT, null);
            mBody = json.optString(BODY, "");
            mNumbers = numbers(json);
        }

        public long getGearMsgId() {
            return mGearMsgId;
        }

        public String getSubject() {
            return mSubject;
        }

        public String getBodyText() {
            return mBody;
        }

        public List<PhoneNumberList> getNumberList() {
            return mNumbers;
        }
    }

    /** The MMS the watch asks to store, read from the .json file it sent. */
    public static class StoreMMSMessageItemModel implements SAModel {
        private List<StoreMMSMessageItemList> mItems = new ArrayList<>();

        @Override
        public String getAction() {
            return ACTION_STORE_GEAR_ITEM_MESSAGE;
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(KEY_ACTION, getAction());
            json.put(MSG_TYPE, "mms");
            json.put(LIST, toArray(mItems));
            return json;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            JSONArray array = new JSONObject(jsonString).getJSONArray(LIST);
            mItems = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                StoreMMSMessageItemList item = new StoreMMSMessageItemList();
                item.fromJSON(array.getJSONObject(i).toString());
                mItems.add(item);
            }
        }

        public List<StoreMMSMessageItemList> getStoreGearItemList() {
            return mItems;
        }
    }

    /** One MMS to store: its ids, subject, numbers, slide layout, slides and attachments. */
    public static class StoreMMSMessageItemList implements SAModel {
        private static final String LAYOUT = "layout";
        private static final String SLIDE_NUM = "slideNum";
        private long mGearMsgId;
        private String mSubject;
        private int mLayoutOrder;
        private int mSlideNum;
        private List<PhoneNumberList> mNumbers = new ArrayList<>();
        private List<Slide> mSlides = new ArrayList<>();
        private AttachmentList mAttachments = new AttachmentList();

        @Override
        public String getAction() {
            return ACTION_STORE_GEAR_ITEM_LIST;
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(MSG_ID, mGearMsgId);
            json.put(SUBJECT, mSubject);
            json.put(LAYOUT, mLayoutOrder);
            json.put(SLIDE_NUM, mSlideNum);
            json.put(NUMBER_LIST, toArray(mNumbers));
            json.put(ACTION_SLIDE, toArray(mSlides));
            json.put(ACTION_ATTACHMENT, mAttachments.toJSON());
            return json;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            JSONObject json = new JSONObject(jsonString);
            mGearMsgId = json.getLong(MSG_ID);
            mSubject = json.optString(SUBJECT, null);
            mLayoutOrder = json.optInt(LAYOUT);
            mSlideNum = json.optInt(SLIDE_NUM);
            mNumbers = numbers(json);
            mSlides = new ArrayList<>();
            JSONArray slides = json.optJSONArray(ACTION_SLIDE);
            for (int i = 0; slides != null && i < slides.length(); i++) {
                Slide slide = new Slide();
                slide.fromJSON(slides.getJSONObject(i).toString());
                mSlides.add(slide);
            }
            mAttachments = new AttachmentList();
            if (json.has(ACTION_ATTACHMENT)) {
                mAttachments.fromJSON(json.getJSONObject(ACTION_ATTACHMENT).toString());
            }
        }

        public long getGearMsgId() {
            return mGearMsgId;
        }

        public String getSubject() {
            return mSubject;
        }

        public int getLayoutOrder() {
            return mLayoutOrder;
        }

        public int getSlideNum() {
            return mSlideNum;
        }

        public List<PhoneNumberList> getNumberList() {
            return mNumbers;
        }

        public List<Slide> getSlideList() {
            return mSlides;
        }

        public AttachmentList getAttachmentList() {
            return mAttachments;
        }
    }

    /** A slide of an MMS to store: how long it shows (ms), its text and its files. */
    public static class Slide implements SAModel {
        private static final String DURATION = "duration";
        private static final String TEXT = "text";
        private static final String FILE_NUM = "fileNum";
        private int mDuration;
        private String mText;
        private int mFileNum;
        private List<FileListInSlide> mFiles = new ArrayList<>();

        @Override
        public String getAction() {
            return ACTION_SLIDE;
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(DURATION, mDuration);
            json.put(TEXT, mText);
            json.put(FILE_NUM, mFileNum);
            json.put(ACTION_FILE_LIST_IN_SLIDE, toArray(mFiles));
            return json;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            JSONObject json = new JSONObject(jsonString);
            mDuration = json.optInt(DURATION);
            mText = json.optString(TEXT, null);
            mFileNum = json.optInt(FILE_NUM);
            mFiles = files(json);
        }

        public int getDuration() {
            return mDuration;
        }

        public String getText() {
            return mText;
        }

        public int getFileNum() {
            return mFileNum;
        }

        public List<FileListInSlide> getFileListInSlide() {
            return mFiles;
        }
    }

    /** The files of an MMS to store that belong to no slide. */
    public static class AttachmentList implements SAModel {
        private static final String FILE_NUMBER = "fileNum";
        private int mFileNumber;
        private List<FileListInSlide> mFiles = new ArrayList<>();

        @Override
        public String getAction() {
            return ACTION_ATTACHMENT;
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(FILE_NUMBER, mFileNumber);
            json.put(ACTION_FILE_LIST_IN_SLIDE, toArray(mFiles));
            return json;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            JSONObject json = new JSONObject(jsonString);
            mFileNumber = json.optInt(FILE_NUMBER);
            mFiles = files(json);
        }

        public int getFileNumber() {
            return mFileNumber;
        }

        public List<FileListInSlide> getFileList() {
            return mFiles;
        }
    }

    /** A file of an MMS to store: name, MIME type and its bytes in Base64. */
    public static class FileListInSlide implements SAModel {
        private static final String FILE_NAME = "fileName";
        private static final String FILE_TYPE = "fileType";
        private static final String FILE_DATA = "fileData";
        private String mFileName;
        private String mFileType;
        private String mFileData;

        @Override
        public String getAction() {
            return ACTION_FILE_LIST_IN_SLIDE;
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(FILE_NAME, mFileName);
            json.put(FILE_TYPE, mFileType);
            json.put(FILE_DATA, mFileData);
            return json;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            JSONObject json = new JSONObject(jsonString);
            mFileName = json.getString(FILE_NAME);
            mFileType = json.getString(FILE_TYPE);
            mFileData = json.getString(FILE_DATA);
        }

        public String getFileName() {
            return mFileName;
        }

        public String getFileType() {
            return mFileType;
        }

        public String getFileData() {
            return mFileData;
        }
    }

    /** The phone's result of a store request: for each message, the watch's id and the id it got on the phone. */
    public static class RespondStoreMessageItem implements SAModel {
        private long mSendId = System.nanoTime();
        private List<ResultRespondList> mResults = new ArrayList<>();

        @Override
        public String getAction() {
            return ACTION_RESPOND_STORE_MESSAGE_STATUS;
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(KEY_ACTION, getAction());
            json.put(SEND_ID, mSendId);
            json.put(LIST, toArray(mResults));
            return json;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            JSONObject json = new JSONObject(jsonString);
            mSendId = json.getLong(SEND_ID);
            mResults = new ArrayList<>();
            JSONArray array = json.getJSONArray(LIST);
            for (int i = 0; i < array.length(); i++) {
                ResultRespondList result = new ResultRespondList();
                result.fromJSON(array.getJSONObject(i).toString());
                mResults.add(result);
            }
        }

        public long getSendId() {
            return mSendId;
        }

        public List<ResultRespondList> getResultStoreMessageItemList() {
            return mResults;
        }

        public void setResultStoreMessageItemList(List<ResultRespondList> results) {
            mResults = results;
        }
    }

    /** One stored message: the watch's id, the phone's id (-1 or 0 when storing failed) and its type. */
    public static class ResultRespondList implements SAModel {
        private static final String ITEM_ID = "itemId";
        private long mGearMsgId;
        private long mResultId;
        private String mType;

        public ResultRespondList() {
        }

        public ResultRespondList(long gearMsgId, long resultId, String type) {
            mGearMsgId = gearMsgId;
            mResultId = resultId;
            mType = type;
        }

        @Override
        public String getAction() {
            return ACTION_STORE_MESSAGE_RESULT;
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(MSG_ID, mGearMsgId);
            json.put(ITEM_ID, mResultId);
            json.put(TYPE, mType);
            return json;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            JSONObject json = new JSONObject(jsonString);
            mGearMsgId = json.getLong(MSG_ID);
            mResultId = json.getLong(ITEM_ID);
            mType = json.optString(TYPE, null);
        }
    }

    /** The phone has the watch's store request of that send id. */
    public static class NotiStoreMessageItemAck implements SAModel {
        private long mSendId;

        public NotiStoreMessageItemAck(long sendId) {
            mSendId = sendId;
        }

        @Override
        public String getAction() {
            return ACTION_NOTIFICATION_ACK_STATUS;
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(KEY_ACTION, getAction());
            json.put(SEND_ID, mSendId);
            return json;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            mSendId = new JSONObject(jsonString).getLong(SEND_ID);
        }
    }

    /** The watch will send a file (an MMS to store) for the message msgId of that type. */
    public static class NotificationFileTransfer implements SAModel {
        private long mMsgId;
        private String mType;

        @Override
        public String getAction() {
            return ACTION_FILE_TRANSFER_NOTI;
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(KEY_ACTION, getAction());
            json.put(MSG_ID, mMsgId);
            json.put(TYPE, mType);
            return json;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            JSONObject json = new JSONObject(jsonString);
            mMsgId = json.getLong(MSG_ID);
            mType = json.optString(TYPE, null);
        }

        public long getMsgId() {
            return mMsgId;
        }

        public String getType() {
            return mType;
        }
    }

    /** The phone is ready to take the watch's file. */
    public static class NotificationFileTransferReady implements SAModel {
        private String mType;
        private long mMsgId;

        public NotificationFileTransferReady(String type, long msgId) {
            mType = type;
            mMsgId = msgId;
        }

        @Override
        public String getAction() {
            return ACTION_FILE_TRANSFER_READY;
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(KEY_ACTION, getAction());
            json.put(MSG_ID, mMsgId);
            json.put(TYPE, mType);
            return json;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            JSONObject json = new JSONObject(jsonString);
            mMsgId = json.getLong(MSG_ID);
            mType = json.optString(TYPE, null);
        }
    }
}
