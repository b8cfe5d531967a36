package com.samsung.accessory.goproviders.sacontact.datamodel;

import android.util.Base64;

import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Constants;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2JSONDBMapping;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The watch's request for a contact's large photo ({"msgId", "requestId", "contact_id", "size"}),
 * the answer whether there is one, and the photo itself, sent as a file.
 */
public class SAContactB2HighPhotoModel implements SAContactB2JsonSerializable {
    private String mMsgId;
    private String mRequestId;
    private int mContactId;
    private int mPhotoSize;
    private boolean mResult;

    @Override
    public void fromJSON(JSONObject obj) throws JSONException {
        mMsgId = obj.optString(SAContactB2Constants.STRING_MSGID);
        mRequestId = obj.optString(SAContactB2Constants.STRING_REQUESTID, null);
        mContactId = obj.getInt(SAContactB2JSONDBMapping.CONTACT_ID);
        mPhotoSize = obj.getInt(SAContactB2Constants.PHOTO_SIZE);
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(SAContactB2Constants.STRING_MSGID, mMsgId);
        obj.put(SAContactB2Constants.STRING_REQUESTID, mRequestId);
        obj.put(SAContactB2JSONDBMapping.CONTACT_ID, mContactId);
        obj.put(SAContactB2Constants.PHOTO_SIZE, mPhotoSize);
        obj.put("result", mResult ? SAContactB2Constants.SUCCESS : SAContactB2Constants.FAILURE);
        return obj;
    }

    /** The photo file: the contact, the photo's size and the JPEG as Base64. */
    public JSONObject toSendFile(byte[] photo, int size, int contactId) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(SAContactB2JSONDBMapping.CONTACT_ID, contactId);
        obj.put(SAContactB2Constants.PHOTO_SIZE, size);
        obj.put(SAContactB2JSONDBMapping.PHOTO_DATA, Base64.encodeToString(photo, Base64.NO_WRAP));
        return obj;
    }

    public int getContactId() {
        return mContactId;
    }

    public int getPhotoSize() {
        return mPhotoSize;
    }

    public void setMsgId(String msgId) {
        mMsgId = msgId;
    }

    public void setResult(boolean result) {
        mResult = result;
    }
}
