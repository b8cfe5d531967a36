/*
 * Upload request whose body is the JSONObject given at construction, completed with the upload
 * identifiers and the basic device fields each time the body is requested.
 */
package com.samsung.android.sdk.ppmt.network.request;

import android.content.Context;

import com.samsung.android.sdk.ppmt.exception.PpmtInternalException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadRequest extends NetworkJSonRequest{
	private JSONObject mBody;

	public UploadRequest(Context context, JSONObject jo) {
		super(context);
		mBody = jo;
	}

	@Override
	public String getServerUrl() {
		return "https://api.vendor.example/v2/app/data";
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
			// Both helpers change mBody, the caller's own object, in place. A JSONException
			// becomes InvalidDataException, and an InvalidDataException for missing identifiers
			// passes straight through.
			appendUploadIdsBody(mBody);
			appendBasicBody(mBody);
		} catch (JSONException e) {
			throw new PpmtInternalException.InvalidDataException();
		}
		
		return mBody;
	}
}
