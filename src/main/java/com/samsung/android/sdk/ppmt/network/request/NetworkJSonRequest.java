/*
 * Builds JSON request bodies for network requests. Subclasses supply the whole body through
 * getJsonRequestBody, and getRequestBody turns it into a string. The helper methods read
 * identifiers from PrefManager and device values from DeviceInfo, then write them into a
 * caller-supplied JSONObject in place. The two identifier helpers throw InvalidDataException when
 * the context is null or a mandatory identifier is empty, and both add the test filter when test
 * mode is on.
 */
package com.samsung.android.sdk.ppmt.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.sdk.ppmt.common.Constants;
import com.samsung.android.sdk.ppmt.common.DeviceInfo;
import com.samsung.android.sdk.ppmt.common.Slog;
import com.samsung.android.sdk.ppmt.common.TestModeManager;
import com.samsung.android.sdk.ppmt.exception.PpmtInternalException.InvalidDataException;
import com.samsung.android.sdk.ppmt.storage.PrefManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetworkJSonRequest extends NetworkRequest {
	private static final String TAG = NetworkJSonRequest.class.getSimpleName();

	protected Context mContext;

	private final String KEY_IDS = "ids";
	private final String KEY_PID = "pid";
	private final String KEY_UID = "uid";
	private final String KEY_PPMTID = "ppmtid";

	public static final String KEY_TEST = "test";

	public NetworkJSonRequest(Context context) {
		mContext = context;
	}

	/**
	 * Fills "basics" with the SIM country code, network country code and stored country ISO,
	 * putting an empty string for a null value so all three keys are always written. An existing
	 * "basics" object is reused, so other fields a subclass put there stay and only these three
	 * keys are overwritten.
	 */
	public void appendBasicBody(JSONObject jo) throws JSONException {
		JSONObject basicData = jo.has("basics") ?
							  jo.getJSONObject("basics") : new JSONObject();

		String mcc = DeviceInfo.getSimMcc(mContext);
        String netMcc = DeviceInfo.getNetMcc(mContext);
		String countryIso = PrefManager.getInstance(mContext).getCountryIso();

		if (mcc == null) {
            mcc = "";
        }
		basicData.put("mcc", mcc);

		if (netMcc == null) {
            netMcc = "";
        }
		basicData.put("nmcc", netMcc);

		if (countryIso == null) {
            countryIso = "";
        }
		basicData.put("cc", countryIso);

		jo.put("basics", basicData);
	}

	/**
	 * Writes "ids" with ptype, aid, uid and ppmtid. Only uid is not checked, and a null uid leaves
	 * its key out because JSONObject.put with a null value removes the key.
	 */
	public void appendIdsBody(JSONObject jo) throws JSONException, InvalidDataException {
		if (mContext == null) {
			Slog.e(TAG, "fail to create network request. context null");
			throw new InvalidDataException();
		}

		PrefManager pref = PrefManager.getInstance(mContext);
		String pType = pref.getPType();
		String aid = pref.getAID();
		String uid = pref.getUID();
		String ppmtId = pref.getPpmtID();

		if (TextUtils.isEmpty(pType) || TextUtils.isEmpty(aid) || TextUtils.isEmpty(ppmtId)) {
			Slog.e(TAG, "Mandatory data is empty : " +
					"ptype(" + pType + "), aid(" + aid + "), ppmtId(" + ppmtId + ")");
			throw new InvalidDataException();
		}

		JSONObject ids = new JSONObject();
		ids.put(Constants.API_SPEC_KEY_PTYPE, pType);
		ids.put(Constants.API_SPEC_KEY_AID, aid);
		ids.put("uid", uid);
		ids.put("ppmtid", ppmtId);

		jo.put(KEY_IDS, ids);

		// In test mode the test filter object sits under "test", beside "ids".
		if (TestModeManager.isTestMode(mContext)) {
			jo.put(KEY_TEST, TestModeManager.getTestFilterJo());
		}
	}

	/**
	 * Same as appendIdsBody, but a non-empty pid is also mandatory and is put into "ids".
	 */
	public void appendUploadIdsBody(JSONObject jo) throws JSONException, InvalidDataException {
		if (mContext == null) {
			Slog.e(TAG, "fail to create network request. context null");
			throw new InvalidDataException();
		}

		PrefManager pref = PrefManager.getInstance(mContext);
		String pId = pref.getPID();
		String pType = pref.getPType();
		String aid = pref.getAID();
		String uid = pref.getUID();
		String ppmtId = pref.getPpmtID();

		if (TextUtils.isEmpty(pId) || TextUtils.isEmpty(pType) || TextUtils.isEmpty(aid) || TextUtils.isEmpty(ppmtId)) {
			Slog.e(TAG, "Mandatory data is empty : " +
					"pid(" + pId + "), ptype(" + pType + "), aid(" + aid + "), ppmtId(" + ppmtId + ")");
			throw new InvalidDataException();
		}

		JSONObject ids = new JSONObject();
		ids.put("pid", pId);
		ids.put(Constants.API_SPEC_KEY_PTYPE, pType);
		ids.put(Constants.API_SPEC_KEY_AID, aid);
		ids.put("uid", uid);
		ids.put("ppmtid", ppmtId);

		jo.put(KEY_IDS, ids);

		if (TestModeManager.isTestMode(mContext)) {
			jo.put(KEY_TEST, TestModeManager.getTestFilterJo());
		}
	}

	@Override
	public String getRequestBody() throws InvalidDataException {
		JSONObject jo = getJsonRequestBody();
		// A subclass may return null, and then no body string is produced.
		return jo == null ? null : jo.toString();
	}

	public abstract JSONObject getJsonRequestBody() throws InvalidDataException;

	public abstract boolean isGzipEnabled();
}
