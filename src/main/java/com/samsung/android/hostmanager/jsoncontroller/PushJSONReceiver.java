/*
 * Connects a push service to a connected wearable. onCreate registers a callbacks object with
 * PushService; that object stores the registration id and sends it to the wearable as two JSON
 * requests. Incoming push messages are forwarded only when their gearID contains the connected
 * device id. Connect and disconnect events keep that id and a disconnect timestamp current. With
 * no device connected and more than two minutes since the disconnect, a push message instead
 * starts a background HTTP POST to a GPG server URL the wearable sent earlier.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pushService.PushService;
import com.samsung.android.hostmanager.pushService.PushServiceCallbacks;
import com.samsung.android.hostmanager.pushService.PushServicePrefUtil;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PushJSONReceiver implements JSONReceiver {

	private static final String TAG = "[PUSH]" + "PushJSONReceiver";

	/**
	 * Single shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static PushJSONReceiver instance = null;
	/**
	 * The same object is registered with PushService in onCreate, so a device id set through
	 * setDeviceIdToPushCallback is the one the push callbacks read.
	 */
	private MyPushServiceCallbacks mPushCallbacks = new MyPushServiceCallbacks();

	public static PushJSONReceiver getInstance() {
		if (instance == null) {
			instance = new PushJSONReceiver();
		}
		return instance;
	}

	@Override
	public void onCreate() {
		// Registers whatever mPushCallbacks holds now; after onDestroy replaces that object,
		// onCreate has to run again before push events reach the new one.
		PushService.getServiceObject().registerCallbacks(HMApplication.getAppContext(), mPushCallbacks);
	}

	@Override
	public boolean onDataAvailable(String peerAgent, String data) {
		String msgID = JSONUtil.getMsgId(data);
		Context context = HMApplication.getAppContext();

		Log.d(TAG, "onDataAvailable() " + msgID);
		// Each recognised id returns true even when the message is only logged or ignored, as for
		// the registration-id response; any other id returns false to report it was not handled
		// here.
		if (msgID.equals(JSONUtil.HMMessage.MGR_PUSH_GM_REG_ID_RES.getMsgId())) {
			return true;
		} else if (msgID.equals(JSONUtil.HMMessage.MGR_PUSH_GEAR_SPPC_TOKEN_REQ.getMsgId())) {
			String sppc = (String) JSONUtil.fromJSON(data, PushServicePrefUtil.KEY_SPPC_TOKEN);
			// sendRequestToGPGServer reads this token back later; the URL stored in the last
			// branch is read there too.
			PushServicePrefUtil.setPrefGenericValue(context, PushServicePrefUtil.KEY_SPPC_TOKEN, sppc);
			return true;
		} else if (msgID.equals(JSONUtil.HMMessage.MGR_PUSH_APPS_LIST_RES.getMsgId())) {
			String appsList = (String) JSONUtil.fromJSON(data, "pushAppsList");
			Log.d(TAG, "pushAppsList count : " + ((appsList == null) ? "NULL" : appsList.length()));
			return true;
		} else if (msgID.equals(JSONUtil.HMMessage.MGR_PUSH_SPP_GPG_SERVER_REQ.getMsgId())) {
			String url = (String) JSONUtil.fromJSON(data, PushServicePrefUtil.KEY_SPPGPG_URL);
			PushServicePrefUtil.setPrefGenericValue(context, PushServicePrefUtil.KEY_SPPGPG_URL, url);
			return true;
		}
		return false;
	}

	public void setDeviceIdToPushCallback(String deviceId) {
		mPushCallbacks.setDeviceId(deviceId);
	}

	@Override
	public void onWearableConnected(String deviceId) {
		Log.d(TAG, "onWearableConnected() deviceId : " + deviceId);
		// Zero marks the wearable as connected; isRequiredToNotifyGPGServer treats a non-positive
		// time as no timeout.
		PushServicePrefUtil.setPrefGenericValue(HMApplication.getAppContext(), PushServicePrefUtil.KEY_DISCONN_TIME, 0);
		setDeviceIdToPushCallback(deviceId);
	}

	@Override
	public void onWearableDisconnected(String deviceId, int connType) {
		Log.d(TAG, "onWearableDisconnected() connType : " + connType);
		// An empty device id is how the callbacks tell that no wearable is connected.
		setDeviceIdToPushCallback("");
		long disconnTime = System.currentTimeMillis();
		PushServicePrefUtil.setPrefGenericValue(HMApplication.getAppContext(), PushServicePrefUtil.KEY_DISCONN_TIME, disconnTime);
		Log.d(TAG, "onWearableDisconnected() save disconnected time to pref " + disconnTime);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		PushService.getServiceObject().unregisterCallbacks(HMApplication.getAppContext());
		// The new callbacks object starts with an empty device id and is not registered with
		// PushService.
		mPushCallbacks = new MyPushServiceCallbacks();
	}

	public static boolean sendRegInfoToGear(String deviceID, int serviceType, String appKey, String regId) {
		// A null or empty id returns false with nothing sent; onRegisterationComplete does not
		// check this result.
		if (TextUtils.isEmpty(deviceID)) {
			Log.d(TAG, "sendRegInfoToGear() can't send because disconnected with gear");
			return false;
		}
		if (CommonUtils.DEBUGGABLE()) {
			Log.d(TAG, "sendRegInfoToGear() serviceType : " + serviceType + " regId : " + regId + "deviceId : " + deviceID);
			// A toast has to be shown on the main thread, so it is posted to the main looper.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(HMApplication.getAppContext(), "Send registration info to Gear", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			Log.d(TAG, "sendRegInfoToGear() starts");
		}

		// Service type and app key go first, then the registration id in a second message; both
		// use sendNotSecureMessage.
		JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_PUSH_SERVICE_TYPE_REQ, deviceID, serviceType, appKey);
		JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());

		JSONObject regIdObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_PUSH_GM_REG_ID_REQ, deviceID, regId);
		JSONSender.getInstance().sendNotSecureMessage(regIdObject.toString());
		return true;
	}

	private static class MyPushServiceCallbacks implements PushServiceCallbacks {
		/**
		 * An empty string means disconnected; onMessage branches on this.
		 */
		private String deviceId = "";

		@Override
		public void onRegisterationComplete(String regID) {
			if (CommonUtils.DEBUGGABLE()) {
				Log.d(TAG, "onRegisterationComplete() " + regID);
			}
			// The id is saved even when empty, replacing any earlier one, and
			// sendRequestToGPGServer skips its request while it is empty.
			PushServicePrefUtil.setPrefGenericValue(HMApplication.getAppContext(), PushServicePrefUtil.KEY_REG_ID, regID);
			if (!TextUtils.isEmpty(regID)) {
				int serviceType = PushService.getServiceType();
				String appKey = PushService.getServiceObject().getAppKey();
				// Falls back to a lookup when no connect event has set the id yet. The result
				// stays in the field, so later push messages also use it.
				if (TextUtils.isEmpty(deviceId)) {
					Log.d(TAG, "If deviceId is null, try to get deviceId from deviceManager");
					deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
				}
				sendRegInfoToGear(deviceId, serviceType, appKey, regID);
			} else {
				Log.d(TAG, "onRegisterationComplete() invalid token");
			}
		}

		@Override
		public void onUnregisterationComplete(boolean isSuccess) {
			Log.d(TAG, "onUnregisterationComplete() is success? " + isSuccess);
		}

		@Override
		public void onTokenChanged(String sFileName) {
			Log.d(TAG, "onTokenChanged()");
		}

		@Override
		public void onMessage(String data) {
			Log.d(TAG, "onMessage() starts");
			if (data == null) {
				Log.d(TAG, "onMessage() data is null, can't proceed");
				return;
			}
			if (CommonUtils.DEBUGGABLE()) {
				Log.d(TAG, "onMessage() received push message : " + data);
			} else {
				Log.d(TAG, "onMessage() received push message");
			}

			try {
				JSONObject json = new JSONObject(data);
				// Both keys are required: getString throws JSONException when either is missing,
				// and the catch below drops the message.
				String message = json.getString("message");
				String gearId = json.getString("gearID");
				if (TextUtils.isEmpty(deviceId)) {
					Log.d(TAG, "deviceId is empty(disconnected), gearId from Server : " + gearId);
					// For example, a disconnect at 1,000,000 ms and a message at 1,150,000 ms is
					// 150,000 ms apart, past the 120,000 ms limit, so the server is notified.
					if (isRequiredToNotifyGPGServer()) {
						sendRequestToGPGServer(gearId);
					}
				} else {
					// Uses containment rather than equality, so gearID "A1,B2" matches a connected
					// device "B2".
					if (gearId.contains(deviceId)) {
						sendMessageFromServerWithJSON(deviceId, message);
					} else {
						Log.d(TAG, "Other Gear device is connected wrong target message (target :" + gearId + ", connected :" + deviceId);
					}
				}
			} catch (JSONException e) {
				Log.d(TAG, "JSON parsing error, can't send Invalid message");
				e.printStackTrace();
			}
		}

		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}
	}

	/**
	 * A null message is dropped. Other messages are sent with sendSecureMessage, unlike the
	 * registration info, which uses sendNotSecureMessage.
	 */
	private static void sendMessageFromServerWithJSON(String deviceId, String message) {
		if (message == null) {
			Log.d(TAG, "sendMessageTimestampJSON() message is null, can't send it.");
			return;
		}
		if (CommonUtils.DEBUGGABLE()) {
			Log.d(TAG, "sendMessageTimestampJSON() message : " + message + " gearId : " + deviceId);
			Toast.makeText(HMApplication.getAppContext(), "Send push message to Gear", Toast.LENGTH_SHORT).show();
		} else {
			Log.d(TAG, "sendMessageTimestampJSON()");
		}
		JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_PUSH_MESSAGE_TIMESTAMP_REQ, deviceId, message);
		JSONSender.getInstance().sendSecureMessage(jsonObject.toString());
	}

	/**
	 * Has an empty body, so calling it does nothing.
	 */
	public void sendPushAppsRequestJSON(String appsJsonArrayString) {
	}

	public void sendPushAppsDisabledRequestJSON(String deviceID, String appsJsonArrayString) {
		if (CommonUtils.DEBUGGABLE()) {
			Log.d(TAG, "sendMessageTimestampJSON() appsJsonArrayString : " + appsJsonArrayString);
		} else {
			Log.d(TAG, "sendPushAppsDisabledRequestJSON()");
		}
		// The apps string is embedded unchanged; it is not parsed or checked here.
		JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_PUSH_APPS_LIST_DISABLED_REQ, deviceID, appsJsonArrayString);
		JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
	}

	private static boolean isRequiredToNotifyGPGServer() {
		long currentTime = System.currentTimeMillis();
		long disconnTime = PushServicePrefUtil.getPrefGenericValue(HMApplication.getAppContext(), PushServicePrefUtil.KEY_DISCONN_TIME, new Long(0));

		// The limit is 2 * 60 * 1000 = 120,000 ms. A stored time of 0, meaning connected or never
		// disconnected, always gives false.
		boolean isGear2UsibilityTimeout = ((disconnTime > 0) && (currentTime - disconnTime > 2 * 60 * 1000));
		Log.d(TAG, "isRequiredToNotifyGPGServer() " + isGear2UsibilityTimeout);

		return isGear2UsibilityTimeout;
	}

	private static void sendRequestToGPGServer(final String gearId) {
		Log.d(TAG, "sendRequestToGPGServer() starts ");
		Context context = HMApplication.getAppContext();

		String url = PushServicePrefUtil.getPrefGenericValue(context, PushServicePrefUtil.KEY_SPPGPG_URL, "");
		String sppToken = PushServicePrefUtil.getPrefGenericValue(context, PushServicePrefUtil.KEY_SPPC_TOKEN, "");
		String gmRegId = PushServicePrefUtil.getPrefGenericValue(context, PushServicePrefUtil.KEY_REG_ID, "");

		if (CommonUtils.DEBUGGABLE()) {
			Log.d(TAG, "sendRequestToGPGServer(), sppToken : " + sppToken + " gmRegID : " + gmRegId + " gearID : " + gearId);
			Log.d(TAG, "sendRequestToGPGServer(), url : " + url);
		}

		// All three values default to an empty string, so nothing is sent until the wearable has
		// supplied the URL and token and push registration has stored an id.
		if (!url.isEmpty() && !sppToken.isEmpty() && !gmRegId.isEmpty()) {
			// doInBackground reads the arguments by position (token, registration id, gear id,
			// URL), so this order has to match sendMessage's parameters.
			new GPGServerRequest().execute(sppToken, gmRegId, gearId, url);
		}
	}

	private static class GPGServerRequest extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... args) {
			// With fewer than four arguments nothing is sent; the task's result is always null.
			if (null != args && args.length >= 4) {
				sendMessage(args[0], args[1], args[2], args[3]);
			}
			return null;
		}

		private void sendMessage(String sppToken, String gmRegId, String gearId, String url) {
			Log.d(TAG, "GPGServerRequest.sendMessage() starts");
			HttpURLConnection urlConnection = null;
			OutputStream out = null;
			InputStream in = null;
			try {
				JSONObject json = new JSONObject();
				json.put("sppDevTk", sppToken);
				// pushType is always the string "0".
				json.put("pushType", "0");
				json.put("gmRegID", gmRegId);
				json.put("gearID", gearId);

				URL sendUrl = new URL(url);
				urlConnection = (HttpURLConnection) sendUrl.openConnection();
				urlConnection.setRequestProperty("Content-Type", "application/json");
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoOutput(true);

				out = urlConnection.getOutputStream();
				// getBytes() with no argument uses the platform default charset, which is UTF-8 on
				// Android.
				out.write(json.toString().getBytes());

				in = urlConnection.getInputStream();
				// For an HTTP error status, getInputStream throws IOException; the catch below
				// only logs it, and the response is never read.
				String line = getStringFromInputStream(in);
				if (CommonUtils.DEBUGGABLE()) {
					Log.d(TAG, "server response : " + line);
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Each stream is closed in its own try, so a failure closing one still lets the
				// other close.
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	// convert InputStream to String
	private static String getStringFromInputStream(InputStream is) {

		StringBuilder sb = new StringBuilder();
		String line = null;
		BufferedReader br = null;

		try {
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			// readLine removes line breaks, so a multi-line response is joined with no separator,
			// for example "a\nb" becomes "ab".
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// After an IOException, returns whatever lines were read before it; returns an empty
		// string if nothing was read.
		return sb.toString();
	}
}
