package com.sec.accessory.fotaprovider.socket.request;

import com.sec.android.fotaprovider.common.Log;
import com.sec.android.fotaprovider.deviceinfo.ProviderInfo;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the install-package command. The JSON holds just the message id and this device's ID, and
 * its id matches the socket name. A reply becomes a SocketResultInstallPackage. Because this is a
 * command, there is no file path and no file-transfer result.
 */
public class SocketActionInstallPackage extends SocketAction {

    @Override
    public String getSocketName() {
        return "fota-installpackage-req";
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

        JSONObject jsonObject = new JSONObject();
        String result = "";

        try {
            jsonObject.put("msgId", "fota-installpackage-req");
            jsonObject.put("from", info.getDeviceID());

            result = jsonObject.toString();
        } catch (JSONException e) {
            Log.E("JSONException : " + e.toString());
        }

        // If building the JSON fails, result stays the empty string and the method returns zero
        // bytes instead of throwing.
        return result.getBytes(Charset.defaultCharset());
    }

    @Override
    public SocketResult getCmdResult(String jsonString, String deviceName) {
        SocketResultInstallPackage result = new SocketResultInstallPackage();
        // Only the reply is kept; the device name is not passed on.
        result.setContent(jsonString);
        return result;
    }

    /**
     * Returns null because this is a command action; only file-transfer actions give a result
     * here.
     */
    @Override
    public SocketResult getFilTransResult(boolean bSuccess) {
        return null;
    }

}
