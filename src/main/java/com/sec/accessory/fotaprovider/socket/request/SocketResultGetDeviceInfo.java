/*
 * Parses a device-info reply and accepts it only for the device already known locally. It requires
 * msgId "fota-deviceinfo-rsp" and resultCode 200, compares the reply's identity with the stored
 * one, and rejects a device that is scanning or modified. It then overwrites the stored fields
 * with the reply and sets bSuccess. Each rejection sets one SocketError and returns; a missing key
 * or malformed JSON gives ERROR_JSON_EXCEPTION (230).
 */
package com.sec.accessory.fotaprovider.socket.request;

import com.sec.android.fotaprovider.common.Log;
import com.sec.android.fotaprovider.deviceinfo.ConsumerInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketResultGetDeviceInfo extends SocketResult {

	@Override
	public void setContent(String jsonString, String deviceName) {

		try {
			JSONObject jsonObject = new JSONObject(jsonString);

			if (!"fota-deviceinfo-rsp".equals(jsonObject.getString("msgId"))) {
				Log.W("receive wrong message ID:" + jsonObject.getString("msgId"));
				mSocketError = SocketError.createSocketError(SocketError.ERROR_WRONG_MSGID);

			} else {
				int result = jsonObject.getInt("resultCode");
				if (result != 200) {

					// 900 gives ERROR_CONSUMER_MDM_BLOCKED (270); any other code except 200 gives
					// ERROR_CONSUMER_RESULT (240).
					if (result == 900) {
						mSocketError = SocketError.createSocketError(SocketError.ERROR_CONSUMER_MDM_BLOCKED);
					} else {
						mSocketError = SocketError.createSocketError(SocketError.ERROR_CONSUMER_RESULT);
					}

					return;
				}

				Log.I("[GEARINFO]" + jsonObject.getString("modelName"));
				Log.I("[GEARINFO]" + jsonObject.getString("customerCode"));
				Log.I("[GEARINFO]" + jsonObject.getString("firmwareVersion"));
				Log.H("[GEARINFO]" + jsonObject.getString("from"));

				// The values read after getConsumerDB are the baseline that the reply's from,
				// modelName and customerCode are compared against.
				mConsumerInfo = new ConsumerInfo();
				mConsumerInfo.getConsumerDB();

				// changed device id type check for same device
				if (!mConsumerInfo.getDeviceID().equals(jsonObject.getString("from"))
						&& mConsumerInfo.getModelName().equals(jsonObject.getString("modelName"))
						&& mConsumerInfo.getCustomerCode().equals(jsonObject.getString("customerCode"))
						&& mConsumerInfo.getDeviceID().contains("IMEI")
						&& jsonObject.getString("from").contains("TWID")) {

					// Reached when only the id differs, the stored id contains "IMEI" and the
					// reply's contains "TWID"; this is reported as 215 instead of 210.
					Log.W("receive changed device info for same device");
					mSocketError = SocketError.createSocketError(SocketError.ERROR_CHANGED_DEVICE_ID_TYPE);
					return;
				} else if (!mConsumerInfo.getDeviceID().equals(jsonObject.getString("from"))
						|| !mConsumerInfo.getModelName().equals(jsonObject.getString("modelName"))
						|| !mConsumerInfo.getCustomerCode().equals(jsonObject.getString("customerCode"))) {

					// Any other mismatch in id, model or customer code rejects the reply as
					// another device.
					Log.W("receive different device info");
					mSocketError = SocketError.createSocketError(SocketError.ERROR_DIFFERENT_DEVICE);
					return;
				}

				// The key is found by searching the raw text before getInt reads it; statuses
				// other than scanning and modified let the reply through.
				if (jsonString.contains("sysscopeStatus")) { // modified device check
					int cmResult = jsonObject.getInt("sysscopeStatus");
					if (cmResult == ConsumerInfo.SYSTEM_SYSSCOPE_SCANNING) { // device is scanning
						Log.W("not yet finish device scanning");
						mSocketError = SocketError.createSocketError(SocketError.ERROR_CONSUMER_SCANNING);
						return;
					} else if (ConsumerInfo.SYSTEM_SYSSCOPE_MODIFIED == jsonObject.getInt("sysscopeStatus")) {
						Log.W("modified device");
						mSocketError = SocketError.createSocketError(SocketError.ERROR_CONSUMER_MODIFIED);
						return;
					}
				}

				// Fields are written only after every check has passed, and deviceName comes from
				// the caller rather than the JSON.
				mConsumerInfo.setDeviceID(jsonObject.getString("from"));
				mConsumerInfo.setModelName(jsonObject.getString("modelName"));
				mConsumerInfo.setCustomerCode(jsonObject.getString("customerCode"));
				mConsumerInfo.setFWVersion(jsonObject.getString("firmwareVersion"));
				mConsumerInfo.setStatus(jsonObject.getInt("status"));
				mConsumerInfo.setMemorySize(jsonObject.getLong("remainedInternalMemory"));
				mConsumerInfo.setCacheSize(jsonObject.getLong("remainedCacheMemory"));
				mConsumerInfo.setBatteryLevel(jsonObject.getInt("batterylevel"));
				mConsumerInfo.setDeviceName(deviceName);
				
				// org.json's isNull is true for a missing key or a JSON null, and both cases store
				// RUNBGUPDATE_NO_UPDATE.
				if (!jsonObject.isNull("runBgUpdate")) {
					mConsumerInfo.setRunBgUpdate(jsonObject.getInt("runBgUpdate"));
					Log.D("runBgUpdate: " + mConsumerInfo.getRunBgUpdate());
				} else {
					mConsumerInfo.setRunBgUpdate(ConsumerInfo.RUNBGUPDATE_NO_UPDATE);
				}

				// Set last, so any early return or exception leaves the result unsuccessful.
				bSuccess = true;
			}

		} catch (JSONException e) {
			Log.E("JSONException : " + e.toString());
			mSocketError = SocketError.createSocketError(SocketError.ERROR_JSON_EXCEPTION);
		}

	}

}
