/*
 * Parses the consumer device's reset-status reply and records either success or a SocketError in
 * the inherited result fields. The message ID is checked before the result code, so a reply with
 * the wrong ID is rejected even when it reports 200.
 */
package com.sec.accessory.fotaprovider.socket.request;

import com.sec.android.fotaprovider.common.Log;
import com.sec.android.fotaprovider.deviceinfo.ConsumerInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketResultResetDevice extends SocketResult {

    @Override
    public void setContent(String messageBody) {
        try {
            JSONObject jsonObject = new JSONObject(messageBody);

            if (!"fota-resetstatus-rsp".equals(jsonObject.getString("msgId"))) {
                Log.W("receive wrong message ID:"+jsonObject.getString("msgId"));
                mSocketError = SocketError.createSocketError(SocketError.ERROR_WRONG_MSGID);
                return;
            }

            if (200 != jsonObject.getInt("resultCode")) {
                Log.W("receive fail result :"+jsonObject.getInt("resultCode"));
                mSocketError = SocketError.createSocketError(SocketError.ERROR_CONSUMER_RESULT);
                return;
            }

            // getConsumerDB is called on a fresh ConsumerInfo before its device ID and status are
            // replaced with the reply's from and status values.
            mConsumerInfo = new ConsumerInfo();
            mConsumerInfo.getConsumerDB();
            mConsumerInfo.setDeviceID(jsonObject.getString("from"));
            mConsumerInfo.setStatus(jsonObject.getInt("status"));

            bSuccess = true;

        } catch (JSONException e) {
            Log.E("JSONException : " + e.toString());
            mSocketError = SocketError.createSocketError(SocketError.ERROR_JSON_EXCEPTION);
        }
    }
}
