/*
 * Builds the device-info command as a JSON object. It carries the message id, this device's ID,
 * and the version-info URL and file name taken from stored polling data. A reply is wrapped
 * together with the device name. As a command, it has no file path and no file-transfer result.
 */
package com.sec.accessory.fotaprovider.socket.request;

import android.text.TextUtils;

import com.sec.android.fotaagent.polling.PollingInfo;
import com.sec.android.fotaprovider.common.Log;
import com.sec.android.fotaprovider.deviceinfo.ProviderInfo;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketActionGetDeviceInfo extends SocketAction {
    @Override
    public String getSocketName() {
        return "fota-deviceinfo-req";
    }

    @Override
    public int getType() {
        return TYPE_COMMAND;
    }

    @Override
    public String getRequestFilePath() {
        return null;
    }

    @Override
    public byte[] getRequestData() {
        ProviderInfo info = new ProviderInfo();
        PollingInfo poll = new PollingInfo();
        // This runs before getPreUrl and getVersionFileName are read.
        poll.getPollingDB();

        JSONObject jsonObject = new JSONObject();
        String result = "";

        try {
            jsonObject.put("msgId", "fota-deviceinfo-req");
            jsonObject.put("from", info.getDeviceID());

			String versionInfoUrl = poll.getPreUrl();
			String versionFileName = poll.getVersionFileName();

			// Null or empty values are replaced with "Unknown", so both keys always appear in the
			// JSON that is sent.
			if (TextUtils.isEmpty(versionInfoUrl)) {
				versionInfoUrl = "Unknown";
			}
			if (TextUtils.isEmpty(versionFileName)) {
				versionFileName = "Unknown";
			}
			Log.H("versionInfoUrl: " + versionInfoUrl);
			Log.H("versionInfoFileName: " + versionFileName);

			jsonObject.put("versionInfoUrl", versionInfoUrl);
			jsonObject.put("versionInfoFileName", versionFileName);

            result = jsonObject.toString();
        } catch (JSONException e) {
            Log.E("JSONException : " + e.toString());
        }

        // If a put throws, result is still the empty string and a zero-length array is returned.
        // Encoding uses the default charset, which is also how FotaSASocket decodes incoming data.
        return result.getBytes(Charset.defaultCharset());
    }

    @Override
    public SocketResult getCmdResult(String jsonString, String deviceName) {
        SocketResultGetDeviceInfo result = new SocketResultGetDeviceInfo();
        result.setContent(jsonString, deviceName);
        return result;
    }

    @Override
    public SocketResult getFilTransResult(boolean bSuccess) {
        return null;
    }


}
