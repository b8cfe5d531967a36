/*
 * Parses the consumer's reply to a package send and sets the inherited bSuccess only when msgId is
 * fota-sendpackage-rsp and resultCode is 200.
 */
package com.sec.accessory.fotaprovider.socket.request;

import com.sec.android.fotaprovider.common.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketResultSendDelta extends SocketResult  {

    @Override
    public void setContent(String messageBody) {
        try {
            JSONObject jsonObject = new JSONObject(messageBody);

            if (!"fota-sendpackage-rsp".equals(jsonObject.getString("msgId"))) {
                Log.W("receive wrong message ID:" + jsonObject.getString("msgId"));
                mSocketError = SocketError.createSocketError(SocketError.ERROR_WRONG_MSGID);
                return;
            }

            if (200 != jsonObject.getInt("resultCode")) {
                Log.W("receive fail result :" + jsonObject.getInt("resultCode"));
                mSocketError = SocketError.createSocketError(SocketError.ERROR_CONSUMER_RESULT);
                return;
            }

            bSuccess = true;

        } catch (JSONException e) {
            Log.E("JSONException : " + e.toString());
            mSocketError = SocketError.createSocketError(SocketError.ERROR_JSON_EXCEPTION);
        }
    }
}
