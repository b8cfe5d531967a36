package com.sec.accessory.fotaprovider.socket.request;

import com.sec.android.fotaprovider.common.Log;
import com.sec.android.fotaprovider.deviceinfo.ProviderInfo;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the reset-status command. The JSON contains the message id and this device's ID, using
 * the same string as getSocketName. A reply is wrapped in a SocketResultResetDevice. Being a
 * command, it needs no file and has no file-transfer result.
 */
public class SocketActionResetDevice extends SocketAction {
    @Override
    public String getSocketName() {
        return "fota-resetstatus-req";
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
            jsonObject.put("msgId", "fota-resetstatus-req");
            jsonObject.put("from", info.getDeviceID());

            result = jsonObject.toString();
        } catch (JSONException e) {
            Log.E("JSONException : " + e.toString());
        }

        // When a JSONException is caught, the empty result string gives a zero-length array.
        return result.getBytes(Charset.defaultCharset());
    }

    @Override
    public SocketResult getCmdResult(String jsonString, String deviceName) {
        SocketResultResetDevice result = new SocketResultResetDevice();
        // Only the reply is kept; the device name is not passed on.
        result.setContent(jsonString);
        return result;
    }

    /**
     * Returns null because getType reports TYPE_COMMAND, so no transfer result is built.
     */
    @Override
    public SocketResult getFilTransResult(boolean bSuccess) {
        return null;
    }

}
