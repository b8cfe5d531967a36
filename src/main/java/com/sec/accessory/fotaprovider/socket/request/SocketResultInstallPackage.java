/*
 * Parses an install-package reply through the single-argument setContent overload. It requires
 * msgId "fota-installpackage-rsp" and resultCode 200, then records only the status field. Failures
 * give 220, 240 or 230 as in the other parsers.
 */
package com.sec.accessory.fotaprovider.socket.request;

import com.sec.android.fotaprovider.common.Log;
import com.sec.android.fotaprovider.deviceinfo.ConsumerInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketResultInstallPackage extends SocketResult {
	@Override
	public void setContent(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);

			if (!"fota-installpackage-rsp".equals(jsonObject.getString("msgId"))) {
				Log.W("receive wrong message ID:" + jsonObject.getString("msgId"));
				mSocketError = SocketError.createSocketError(SocketError.ERROR_WRONG_MSGID);
				return;
			}

			// result check
			int result = jsonObject.getInt("resultCode");
			if (200 != result) {
				Log.W("receive fail result :" + jsonObject.getInt("resultCode"));
				mSocketError = SocketError.createSocketError(SocketError.ERROR_CONSUMER_RESULT);
				return;
			}

			// get data
			mConsumerInfo = new ConsumerInfo();
			mConsumerInfo.getConsumerDB();
			// Only status comes from the reply; every other field keeps what getConsumerDB left.
			mConsumerInfo.setStatus(jsonObject.getInt("status"));

			bSuccess = true;

		} catch (JSONException e) {
			Log.E("JSONException : " + e.toString());
			mSocketError = SocketError.createSocketError(SocketError.ERROR_JSON_EXCEPTION);
		}

	}
}
