/*
 * Handles an update-result request from the consumer. getContent checks the message and the
 * sender, then writes the reported fields into the consumer record and calls setConsumerDB.
 * requestReport then forwards the reported resultCode and status. The reply always carries
 * resultCode 200, even when the request was rejected.
 */
package com.sec.accessory.fotaprovider.socket.response;

import com.welveza.XDMSecReceiverApiCall;
import com.sec.android.fotaprovider.common.Log;
import com.sec.android.fotaprovider.deviceinfo.ConsumerInfo;
import com.sec.android.fotaprovider.deviceinfo.ProviderInfo;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketResponseUpdateReport extends SocketResponse {

	private ConsumerInfo mConsumerInfo = null;
	private int mUpdateResult;
	
	public SocketResponseUpdateReport(String requestData) {
		this.mRequestData = requestData;
	}

	@Override
	protected void handleRequest() {
		if (getContent()) {
			requestReport();
		}
	}

	@Override
	protected byte[] setResponseData() {
		ProviderInfo providerInfo = new ProviderInfo();
		String responseBody = "";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("msgId", "fota-updateresult-rsp");
			jsonObject.put("from", providerInfo.getDeviceID());
			jsonObject.put("resultCode", 200);
			responseBody = jsonObject.toString();
		} catch (JSONException e) {
			Log.E("JSONException : " + e.toString());
		}
		return responseBody.getBytes(Charset.defaultCharset());
	}

	private boolean getContent() {
		mConsumerInfo = new ConsumerInfo();
		mConsumerInfo.getConsumerDB();
		try {
			JSONObject jsonObject = new JSONObject(mRequestData);
			if (!"fota-updateresult-req".equals(jsonObject.getString("msgId"))) {
				Log.W("receive wrong message ID:"+jsonObject.getString("msgId"));
				return false;
			}
			// Same device whose id type changed from IMEI to TWID is still accepted
			if (!mConsumerInfo.getDeviceID().equals(jsonObject.getString("from")) &&
					mConsumerInfo.getModelName().equals(jsonObject.getString("modelName")) &&
					mConsumerInfo.getCustomerCode().equals(jsonObject.getString("customerCode")) &&
					mConsumerInfo.getDeviceID().contains("IMEI") &&
					jsonObject.getString("from").contains("TWID")) {
				// Example: the stored ID contains IMEI, the incoming from contains TWID, and the
				// model name and customer code are equal. The IDs differ, so this branch runs and
				// the request goes on to be accepted instead of reaching the rejection below.
				Log.W("receive changed device info type");
				Log.H("device id:"+ jsonObject.getString("from"));
			} else if (!mConsumerInfo.getDeviceID().equals(jsonObject.getString("from")) ||
				!mConsumerInfo.getModelName().equals(jsonObject.getString("modelName")) ||
				!mConsumerInfo.getCustomerCode().equals(jsonObject.getString("customerCode"))) {
				// Reached when the IDs differ without the IMEI-to-TWID pattern, or when the model
				// name or customer code differs even with equal IDs. Any one mismatch rejects the
				// request.
				Log.W("receive different device info");
				Log.H("device id:"+ jsonObject.getString("from"));
				Log.H("model name:"+ jsonObject.getString("modelName"));
				Log.H("custmer code:"+ jsonObject.getString("customerCode"));
				return false;
			}

			// mUpdateResult takes the request's own resultCode, the value later forwarded by
			// requestReport. If any key below is missing, the JSONException is thrown before
			// setConsumerDB runs.
			mUpdateResult = jsonObject.getInt("resultCode");
			mConsumerInfo.setStatus(jsonObject.getInt("status"));
			mConsumerInfo.setModelName(jsonObject.getString("modelName"));
			mConsumerInfo.setCustomerCode(jsonObject.getString("customerCode"));
			mConsumerInfo.setFWVersion(jsonObject.getString("firmwareVersion"));
			mConsumerInfo.setConsumerDB();
			
			Log.I("Success to get content of request");
			return true;
		} catch (JSONException e) {
			Log.E("JSONException : " + e.toString());
			return false;
		}
	}
	
	/**
	 * Runs only after getContent returned true, so mUpdateResult and the status set from the
	 * request are both filled in.
	 */
	private void requestReport() {
		Log.I("Request Report");
		XDMSecReceiverApiCall.getInstance().xdmUpdateResults(
									mUpdateResult, mConsumerInfo.getStatus());
	}
	
	@Override
	protected String getSocketName() {
		return "fota-updateresult-rsp";
	}
}
