package com.samsung.accessory.goproviders.sacontact.datamodel;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.util.Base64;

import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Constants;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2JSONDBMapping;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One data row of a raw contact for the watch: {"type": kind, "raw_contact_id": id, "is_default":
 * primary, "data": values}. The kind is a SAContactB2JSONDBMapping name (name, number, email,
 * organization, esu, photo) and the values are keyed as in SAContactB2JSONDBMapping.
 */
public class SAContactB2DataRowModel {
    private final String mMimeType;
    private final int mRawContactId;
    private boolean mIsDefault;
    /** data1 to data9 at their own index. */
    private final String[] mData;
    private final byte[] mData15;

    /** A row of the Data table; rawContactId must be a number. */
    public SAContactB2DataRowModel(String mimeType, String rawContactId, int isPrimary, int isSuperPrimary,
            String data1, String data2, String data3, String data4, String data5, String data6, String data7,
            String data8, String data9, byte[] data15) {
        mMimeType = mimeType;
        mRawContactId = Integer.parseInt(rawContactId);
        mIsDefault = isPrimary > 0 || isSuperPrimary > 0;
        mData = new String[] { null, data1, data2, data3, data4, data5, data6, data7, data8, data9 };
        mData15 = data15;
    }

    /** A photo row. */
    public SAContactB2DataRowModel(String rawContactId, String mimeType, byte[] data15) {
        this(mimeType, rawContactId, 0, 0, null, null, null, null, null, null, null, null, null, data15);
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject data = new JSONObject();
        String kind;
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mMimeType)) {
            kind = SAContactB2JSONDBMapping.NAME_DATA_TYPE;
            data.put(SAContactB2JSONDBMapping.DISPLAY_NAME, mData[1]);
            data.put(SAContactB2JSONDBMapping.FIRST_NAME, mData[2]);
            data.put(SAContactB2JSONDBMapping.LAST_NAME, mData[3]);
            data.put(SAContactB2JSONDBMapping.PREFIX_NAME, mData[4]);
            data.put(SAContactB2JSONDBMapping.MIDDLE_NAME, mData[5]);
            data.put(SAContactB2JSONDBMapping.SUFFIX_NAME, mData[6]);
            data.put(SAContactB2JSONDBMapping.PHONETIC_FIRST_NAME, mData[7]);
            data.put(SAContactB2JSONDBMapping.PHONETIC_MIDDLE_NAME, mData[8]);
            data.put(SAContactB2JSONDBMapping.PHONETIC_LAST_NAME, mData[9]);
        } else if (Phone.CONTENT_ITEM_TYPE.equals(mMimeType)) {
            kind = SAContactB2JSONDBMapping.PHONE_NUMBER;
            data.put(SAContactB2JSONDBMapping.PHONE_NUMBER, mData[1]);
            putTypeAndLabel(data);
            data.put(SAContactB2JSONDBMapping.NORMALIZED_NUMBER, mData[4]);
        } else if (Email.CONTENT_ITEM_TYPE.equals(mMimeType)) {
            kind = SAContactB2JSONDBMapping.EMAIL_DATA;
            data.put(SAContactB2JSONDBMapping.EMAIL_DATA, mData[1]);
            putTypeAndLabel(data);
        } else if (Organization.CONTENT_ITEM_TYPE.equals(mMimeType)) {
            kind = (String) SAContactB2JSONDBMapping.ORGANIZATION_DATA;
            data.put(SAContactB2JSONDBMapping.COMPANY_NAME, mData[1]);
            putTypeAndLabel(data);
            data.put(SAContactB2JSONDBMapping.JOB_TITLE, mData[4]);
        } else if (SAContactB2JSONDBMapping.ESAYSIGNUP_MINETYPE.equals(mMimeType)) {
            kind = SAContactB2JSONDBMapping.ESAYSIGNUP_DATA;
            data.put(SAContactB2JSONDBMapping.ESAYSIGNUP_DATA, mData[1]);
            data.put(SAContactB2JSONDBMapping.ESAYSIGNUP_SERVICEID, mData[2]);
        } else if (Photo.CONTENT_ITEM_TYPE.equals(mMimeType)) {
            return toPhotoJSON();
        } else {
            kind = mMimeType;
        }
        return row(kind, data);
    }

    public JSONObject toPhotoJSON() throws JSONException {
        JSONObject data = new JSONObject();
        data.put(SAContactB2JSONDBMapping.PHOTO_DATA, mData15 == null ? null : Base64.encodeToString(mData15, Base64.NO_WRAP));
        return row(SAContactB2JSONDBMapping.PHOTO_DATA, data);
    }

    private void putTypeAndLabel(JSONObject data) throws JSONException {
        data.put(SAContactB2JSONDBMapping.DATA_TYPE, mData[2] == null ? null : Integer.valueOf(mData[2]));
        data.put(SAContactB2JSONDBMapping.CUSTOM_DATA_LABEL, mData[3]);
    }

    private JSONObject row(String kind, JSONObject data) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(SAContactB2JSONDBMapping.DATA_TYPE, kind);
        obj.put(SAContactB2JSONDBMapping.DATA_RAW_CONTACT_ID, mRawContactId);
        obj.put(SAContactB2JSONDBMapping.IS_DEFAULT, mIsDefault);
        obj.put(SAContactB2Constants.DATA_TABLE, data);
        return obj;
    }
}
