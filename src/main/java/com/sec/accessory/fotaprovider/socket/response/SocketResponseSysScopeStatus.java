/*
 * Handles a sysscope status request: getContent checks the message ID and sender against the
 * stored consumer record, and only when both match is the reported status forwarded together with
 * the stored consumer status. The reply is built the same way and carries resultCode 200 whether
 * or not the request was accepted.
 */
package com.sec.accessory.fotaprovider.socket.response;

import com.welveza.XDMSecReceiverApiCall;
import com.sec.android.fotaprovider.common.Log;
import com.sec.android.fotaprovider.deviceinfo.ConsumerInfo;
import com.sec.android.fotaprovider.deviceinfo.ProviderInfo;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketResponseSysScopeStatus extends SocketResponse {

	private ConsumerInfo mConsumerInfo = null;
	private int mSysScopeStatus;
	
	public SocketResponseSysScopeStatus(String requestData) {
		this.mRequestData = requestData;
	}

	@Override
	protected void handleRequest() {
		if (getContent()) {
			updateSysScopeStatus();
		}
	}

	@Override
	protected byte[] setResponseData() {
		ProviderInfo providerInfo = new ProviderInfo();
		String responseBody = "";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("msgId", "fota-sysscopestatus-rsp");
			jsonObject.put("from", providerInfo.getDeviceID());
			jsonObject.put("resultCode", 200);
			responseBody = jsonObject.toString();
		} catch (JSONException e) {
			Log.E("JSONException : " + e.toString());
		}
		return responseBody.getBytes(Charset.defaultCharset());
	}

	/**
	 * Returns false on a wrong msgId, a sender that differs from the stored device ID, or any JSON
	 * error. mSysScopeStatus is set only on the true path, which is why handleRequest calls
	 * updateSysScopeStatus only after a true result.
	 */
	private boolean getContent() {
		// A new ConsumerInfo is made per request, and getConsumerDB runs before the sender check
		// so the comparison uses the stored record.
		mConsumerInfo = new ConsumerInfo();
		mConsumerInfo.getConsumerDB();
		try {
			JSONObject jsonObject = new JSONObject(mRequestData);
			if (!"fota-sysscopestatus-req".equals(jsonObject.getString("msgId"))) {
				Log.W("receive wrong message ID:"+jsonObject.getString("msgId"));
				return false;
			}
			if (!mConsumerInfo.getDeviceID().equals(jsonObject.getString("from"))) {
				Log.W("receive different device");
				Log.H("device id:"+ jsonObject.getString("from"));
				return false;
			}
			mSysScopeStatus = jsonObject.getInt("sysscopeStatus");
			Log.I("Success to get content of request");
			return true;
		} catch (JSONException e) {
			Log.E("JSONException : " + e.toString());
			return false;
		}
	}
	
	private void updateSysScopeStatus() {
		Log.I("Update SysScope status");
		XDMSecReceiverApiCall.getInstance().sysScopeCheckProcess(
									mSysScopeStatus, mConsumerInfo.getStatus());
	}

	@Override
	protected String getSocketName() {
		return "fota-sysscopestatus-rsp";
	}
}
