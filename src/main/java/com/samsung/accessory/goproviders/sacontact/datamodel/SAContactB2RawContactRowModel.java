package com.samsung.accessory.goproviders.sacontact.datamodel;

import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2JSONDBMapping;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The raw contact node of a contact for the watch: its ids, favourite and emergency flags, display
 * name, whether it has a photo, and which raw contacts give the aggregate's name and photo.
 */
public class SAContactB2RawContactRowModel {
    private final int mRawContactId;
    private String mContactId;
    private int mStarred;
    private String mDisplayName;
    private boolean mIsEmergency;
    private int mPhotoId;
    private String mDisplayNameRawContactId;
    private String mImageRawContactId;

    /** A deleted raw contact, known by its id alone. */
    public SAContactB2RawContactRowModel(int rawContactId) {
        mRawContactId = rawContactId;
    }

    public SAContactB2RawContactRowModel(int rawContactId, String contactId, int starred, String displayName,
            boolean isEmergency, int photoId, String displayNameRawContactId, String imageRawContactId) {
        mRawContactId = rawContactId;
        mContactId = contactId;
        mStarred = starred;
        mDisplayName = displayName;
        mIsEmergency = isEmergency;
        mPhotoId = photoId;
        mDisplayNameRawContactId = displayNameRawContactId;
        mImageRawContactId = imageRawContactId;
    }

    public JSONObject toDeleteJSON() throws JSONException {
        return new JSONObject().put(SAContactB2JSONDBMapping.RAW_CONTACT_ID, mRawContactId);
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject obj = toDeleteJSON();
        obj.put(SAContactB2JSONDBMapping.CONTACT_ID, mContactId);
        obj.put(SAContactB2JSONDBMapping.IS_FAVOURITE, mStarred);
        obj.put(SAContactB2JSONDBMapping.DISPLAY_NAME, mDisplayName);
        obj.put(SAContactB2JSONDBMapping.IS_EMERGENCY, mIsEmergency);
        obj.put(SAContactB2JSONDBMapping.HAS_PHOTO, mPhotoId > 0);
        obj.put(SAContactB2JSONDBMapping.DISPLAYNAME_RAWCONTACTID, mDisplayNameRawContactId);
        obj.put(SAContactB2JSONDBMapping.IMAGE_RAWCONTACTID, mImageRawContactId);
        return obj;
    }
}
