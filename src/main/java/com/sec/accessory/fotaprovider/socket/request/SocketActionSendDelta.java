package com.sec.accessory.fotaprovider.socket.request;

import com.welveza.db.file.XDBFumoAdp;
import com.sec.android.fotaprovider.common.Log;
import com.sec.android.fotaprovider.deviceinfo.ProviderInfo;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the file-transfer request for the update package. The JSON carries the message id, this
 * device's ID and the stored delta hash under "md5". The file itself is named through setFilePath.
 * Two kinds of result are possible: the JSON reply becomes a SocketResultSendDelta, and the
 * transfer outcome becomes a plain SocketResult.
 */
public class SocketActionSendDelta extends SocketAction {
    /**
     * Null until setFilePath is called, and getRequestFilePath returns it unchanged. Reading it
     * before setFilePath therefore gives null.
     */
    private String mFilePath = null;

    @Override
    public String getSocketName() {
        return "fota-sendpackage-req";
    }

    @Override
    public int getType() {
        return TYPE_FILE_TRANSFER;
    }

    @Override
    public String getRequestFilePath() {
        return mFilePath;
    }

    @Override
    public byte[] getRequestData() {
        ProviderInfo info = new ProviderInfo();

        JSONObject jsonObject = new JSONObject();
        String result = "";

        try {
            jsonObject.put("msgId", "fota-sendpackage-req");
            jsonObject.put("from", info.getDeviceID());
            jsonObject.put("md5", XDBFumoAdp.xdbGetFUMODeltaHash());

            result = jsonObject.toString();
        } catch (JSONException e) {
            Log.E("JSONException : " + e.toString());
        }

        // A JSONException leaves result empty, so zero bytes are returned.
        return result.getBytes(Charset.defaultCharset());
    }

    @Override
    public SocketResult getCmdResult(String jsonString, String deviceName) {
        SocketResultSendDelta result = new SocketResultSendDelta();
        // Only the reply is kept; the device name is not passed on.
        result.setContent(jsonString);
        return result;
    }

    @Override
    public SocketResult getFilTransResult(boolean bSuccess) {
        SocketResult result = new SocketResult();
        // Only the success flag is set; all other fields keep their defaults.
        result.bSuccess = bSuccess;
        return result;
    }


    public void setFilePath(String path) {
        mFilePath = path;
    }
}
