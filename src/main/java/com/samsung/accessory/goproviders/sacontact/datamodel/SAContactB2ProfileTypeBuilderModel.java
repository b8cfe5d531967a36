/*
 * Bundles a profile's display name, name id and photo id with a contact data array into one JSON
 * object with "profile" and "data_list" keys, and reads that same shape back.
 */
package com.samsung.accessory.goproviders.sacontact.datamodel;

import com.samsung.accessory.contactsdk.constants.ProfileData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAContactB2ProfileTypeBuilderModel implements SAContactB2JsonSerializable {

	private final String DISPLAY_NAME = "display_name";
	private final String DISPLAY_NAME_ID = "diaplay_name_id";
	private final String DISPLAY_PHOTO_ID = "display_photo_id";
	private final String DATA_LIST = "data_list";
	private final String PROFILE = "profile";

	private String mDisplayName;
	private String mDisplayId;
	private String mDisplayPhotoId;
	private JSONArray mContactListJSONArray;

	public SAContactB2ProfileTypeBuilderModel(ProfileData profileData, JSONArray contactList) {
		mDisplayName = profileData.getDisplayName();
		mDisplayId = profileData.getDisplayName_id();
		mDisplayPhotoId = profileData.getDisplayPhoto_id();
		// The array is kept as the same reference and placed directly into the output of toJSON.
		mContactListJSONArray = contactList;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject obj = new JSONObject();

		obj.put(DISPLAY_NAME, mDisplayName);
		obj.put(DISPLAY_NAME_ID, mDisplayId);
		obj.put(DISPLAY_PHOTO_ID, mDisplayPhotoId);

		// The three profile fields go in a nested object under PROFILE, with the contact array
		// beside it under DATA_LIST.
		JSONObject resultObj = new JSONObject();
		resultObj.put(PROFILE, obj);
		resultObj.put(DATA_LIST, mContactListJSONArray);

		return resultObj;
	}

	@Override
	public void fromJSON(JSONObject obj) throws JSONException {
		// The display name and data list are required and throw if absent; the two ids are
		// optional and become null when missing.
		JSONObject profileObj = obj.getJSONObject(PROFILE);
		mDisplayName = profileObj.getString(DISPLAY_NAME);
		mDisplayId = profileObj.optString(DISPLAY_NAME_ID, null);
		mDisplayPhotoId = profileObj.optString(DISPLAY_PHOTO_ID, null);
		mContactListJSONArray = obj.getJSONArray(DATA_LIST);
	}
}
