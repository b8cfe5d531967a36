/*
 * Parses an init-device reply: it checks msgId "fota-initdevice-rsp" and resultCode 200, then
 * fills ConsumerInfo from the reply plus the caller's deviceName and sets bSuccess. Unlike the
 * device-info parser, it does not compare the reply with the stored identity. A missing key aborts
 * with ERROR_JSON_EXCEPTION, possibly after some setters have already run.
 */
package com.sec.accessory.fotaprovider.socket.request;

import com.sec.android.fotaprovider.common.Log;
import com.sec.android.fotaprovider.deviceinfo.ConsumerInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketResultInitDevice extends SocketResult {
	@Override
	public void setContent(String jsonString, String deviceName) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);

			if (!"fota-initdevice-rsp".equals(jsonObject.getString("msgId"))) {
				Log.W("receive wrong message ID:" + jsonObject.getString("msgId"));
				mSocketError = SocketError.createSocketError(SocketError.ERROR_WRONG_MSGID);
				return;
			}

			// result check
			int result = jsonObject.getInt("resultCode");
			// Every code except 200 gives ERROR_CONSUMER_RESULT (240); there is no separate case
			// for 900 here.
			if (200 != result) {
				Log.W("receive fail result :" + jsonObject.getInt("resultCode"));
				mSocketError = SocketError.createSocketError(SocketError.ERROR_CONSUMER_RESULT);
				return;
			}

			// get data
			mConsumerInfo = new ConsumerInfo();
			// Fields the reply does not set keep whatever is present after getConsumerDB.
			mConsumerInfo.getConsumerDB();
			mConsumerInfo.setDeviceID(jsonObject.getString("from"));
			mConsumerInfo.setModelName(jsonObject.getString("modelName"));
			mConsumerInfo.setCustomerCode(jsonObject.getString("customerCode"));
			mConsumerInfo.setFWVersion(jsonObject.getString("firmwareVersion"));
			mConsumerInfo.setHWVersion(jsonObject.getString("HWRevision"));
			mConsumerInfo.setSN(jsonObject.getString("sn"));
			mConsumerInfo.setUN(jsonObject.getString("un"));
			mConsumerInfo.setStatus(jsonObject.getInt("status"));
			mConsumerInfo.setMCC(jsonObject.getString("mcc"));
			mConsumerInfo.setPushType(jsonObject.getString("pushType"));
			mConsumerInfo.setDeviceName(deviceName);

			bSuccess = true;

		} catch (JSONException e) {
			Log.E("JSONException : " + e.toString());
			mSocketError = SocketError.createSocketError(SocketError.ERROR_JSON_EXCEPTION);
		}

	}

}
