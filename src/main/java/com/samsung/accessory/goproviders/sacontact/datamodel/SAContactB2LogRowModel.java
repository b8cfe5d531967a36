/*
 * Holds one call-log row as strings and converts it to and from JSON. The full constructor sets
 * isSamsungDevice to true, so toJSON adds the contact, CNAP, name-part and SIM keys. The short and
 * id-only constructors leave it false. fromJSON never changes that flag, so which keys it reads
 * depends on the constructor that built the object. toDeleteJSON carries only the id.
 */
package com.samsung.accessory.goproviders.sacontact.datamodel;

import android.text.TextUtils;

import com.samsung.accessory.goproviders.sacontact.backend.SAContactB2LogsModelLoader;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SAContactB2LogRowModel implements SAContactB2JsonSerializable {

	private String mId;
	private String mDate;
	private String mType;
	private String mNumber;
	private String mCachedName;
	private String mDuration;
	private String mLogType;
	private String mContactId;
	private String mRawContactId;
	private String mLookupUri;
	private String mIsEmergency;
	/**
	 * True only when the full constructor built the row; it gates the extra keys in both toJSON
	 * and fromJSON.
	 */
	private boolean isSamsungDevice;
	private String mCnapName;
	private String mFName;
	private String mLName;
	private String mBName;
	private String mSimId;
	private String mPresentation;

	/**
	 * Log type given to rows from the short constructor, and the default in fromJSON before any
	 * extended fields are read.
	 */
	public static final String CALL_TYPE = "100";

	public static final String NUM_T_ROAMING_CUSTOMER_CENTER = "+82263439000";
	public static final String NUM_LGT_ROAMING_CUSTOMER_CENTER = "+82234167010";
	public static final String NUM_MOFAT_CALL_CENTER = "+82232100404";

	public SAContactB2LogRowModel(String id, String date, String type, String number, String cachedName, String logType, String duration, String contactId, String rawContactId,
			String lookupUri, String isEmergency, String cnapName, String fName, String lName, String bName, String simId, String presentation) {
		mId = id;
		mDate = date;
		mType = type;
		mNumber = number;
		mCachedName = cachedName;
		mLogType = logType;
		mDuration = duration;
		mContactId = contactId;
		mRawContactId = rawContactId;
		mLookupUri = lookupUri;
		mIsEmergency = isEmergency;
		mCnapName = cnapName;
		mFName = fName;
		mLName = lName;
		mBName = bName;
		mSimId = simId;
		isSamsungDevice = true;
		mPresentation = presentation;
		// Only the language code of the default locale is compared, so any Korean-language locale
		// matches whatever its region.
		boolean isKorea = Locale.KOREAN.getLanguage().equals(Locale.getDefault().getLanguage());
		// Matches either the international form or the domestic form, made by swapping "+82" for
		// "0" (e.g. "+82263439000" or "0263439000"). It applies only when no CNAP name came in;
		// the row then gets a fixed label and presentation "6".
		if (TextUtils.isEmpty(mCnapName) && isKorea && (NUM_T_ROAMING_CUSTOMER_CENTER.equals(mNumber) || NUM_T_ROAMING_CUSTOMER_CENTER.replace("+82", "0").equals(mNumber))) {
			mCnapName = "T 로밍고객센터";
			mPresentation = "6";
		} else if (TextUtils.isEmpty(mCnapName) && isKorea && (NUM_MOFAT_CALL_CENTER.equals(mNumber) || NUM_MOFAT_CALL_CENTER.replace("+82", "0").equals(mNumber))) {
			mCnapName = "외교통상부 콜센터";
			mPresentation = "6";
		}
	}

	public SAContactB2LogRowModel(String id, String date, String type, String number, String cachedName, String duration, String isEmergency, String presentation) {
		mId = id;
		mDate = date;
		mType = type;
		mNumber = number;
		mCachedName = cachedName;
		mDuration = duration;
		// Extended fields stay null and the flag stays false, so toJSON emits only the base keys
		// for this row.
		mLogType = CALL_TYPE;
		mIsEmergency = isEmergency;
		isSamsungDevice = false;
		mPresentation = presentation;
	}

	/**
	 * Id-only row for toDeleteJSON; every other field is null and the flag is false.
	 */
	public SAContactB2LogRowModel(String id) {
		mId = id;
	}

	public JSONObject toDeleteJSON() throws JSONException {

		JSONObject obj = new JSONObject();
		obj.put("_id", mId);

		return obj;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject obj = new JSONObject();

		obj.put("_id", mId);
		obj.put("date", mDate);
		obj.put("type", mType);
		obj.put("number", mNumber);
		obj.put("name", mCachedName);
		obj.put("duration", mDuration);
		obj.put("logtype", mLogType);
		obj.put("is_emergency", mIsEmergency);
		obj.put("presentation", mPresentation);

		// Extended keys are written only for rows from the full constructor, mirroring the gate in
		// fromJSON.
		if (isSamsungDevice) {
			obj.put("contactid", mContactId);
			obj.put("raw_contact_id", mRawContactId);
			obj.put("lookup_uri", mLookupUri);
			obj.put("cnap_name", mCnapName);
			obj.put("fname", mFName);
			obj.put("lname", mLName);
			obj.put("bname", mBName);
			obj.put("sim_id", mSimId);
		}
		return obj;

	}

	@Override
	public void fromJSON(JSONObject json) throws JSONException {

		// getString throws JSONException when a key is missing, so every base key must be present
		// in the input.
		mId = json.getString("_id");
		mDate = json.getString("date");
		mType = json.getString("type");
		mNumber = json.getString("number");
		mCachedName = json.getString("name");
		mDuration = json.getString("duration");
		mLogType = CALL_TYPE;
		// Non-flagged rows derive the emergency value from the number instead of reading it;
		// flagged rows overwrite it with the JSON value below.
		mIsEmergency = SAContactB2LogsModelLoader.getEmergencyNumber(mNumber);
		mPresentation = json.getString("presentation");

		if (isSamsungDevice) {
			mLogType = json.getString("logtype");
			mContactId = json.getString("contactid");
			mRawContactId = json.getString("raw_contact_id");
			mLookupUri = json.getString("lookup_uri");
			mIsEmergency = json.getString("is_emergency");
			mCnapName = json.getString("cnap_name");
			mFName = json.getString("fname");
			mLName = json.getString("lname");
			mBName = json.getString("bname");
			mSimId = json.getString("sim_id");
		}
	}
}
