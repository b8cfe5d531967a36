package com.sec.accessory.fotaprovider.socket.request;

import com.sec.android.fotaprovider.common.Log;
import com.sec.android.fotaprovider.deviceinfo.ProviderInfo;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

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

    /**
     * Builds the install-package JSON. On JSONException, result stays "" and a zero-length array
     * is returned.
     */
    @Override
    public byte[] getRequestData() {
        ProviderInfo info = new ProviderInfo();

        JSONObject jsonObject = new JSONObject();
        String result = "";

        try {
            // msgId must stay equal to getSocketName.
            jsonObject.put("msgId", "fota-installpackage-req");
            jsonObject.put("from", info.getDeviceID());

            result = jsonObject.toString();
        } catch (JSONException e) {
            Log.E("JSONException : " + e.toString());
        }

        return result.getBytes(Charset.defaultCharset());
    }

    @Override
    public SocketResult getCmdResult(String socketName, String data) {
        SocketResultInstallPackage result = new SocketResultInstallPackage();
        // Only the socket name is kept; the reply data is not passed on.
        result.setContent(socketName);
        return result;
    }

    @Override
    public SocketResult getFilTransResult(boolean bSuccess) {
        return null;
    }

}
