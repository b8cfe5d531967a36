package com.samsung.android.sdk.ppmt.network.request;

import android.content.Context;

import com.samsung.android.sdk.ppmt.exception.PpmtInternalException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends collected data (location, IAP, app usage). Like UploadRequest, but its ids need no push
 * id.
 */
public class TrackingRequest extends NetworkJSonRequest {
	private JSONObject mBody;

	public TrackingRequest(Context context, JSONObject jo) {
		super(context);
		mBody = jo;
	}

	@Override
	public String getServerUrl() {
		return "https://api.vendor.example/v2/app/tracking";
	}

	@Override
	public int getRequestMethod() {
		return 1;
	}

	@Override
	public boolean isGzipEnabled() {
		return false;
	}

	@Override
	public JSONObject getJsonRequestBody() throws PpmtInternalException.InvalidDataException {
		try {
			appendIdsBody(mBody);
			appendBasicBody(mBody);
		} catch (JSONException e) {
			throw new PpmtInternalException.InvalidDataException();
		}

		return mBody;
	}
}
