/*
 * Takes data arriving on an accessory socket channel and routes it by its text. Payloads
 * containing "rsp" go to the registered SACommandReceiver as replies. Payloads containing "req"
 * become a SocketResponse, which answers through this same socket. Lost connections are also
 * passed to the receiver, while errors are only logged.
 */
package com.sec.accessory.fotaprovider.backend;

import com.samsung.android.sdk.accessory.SASocket;
import com.sec.accessory.fotaprovider.socket.response.SocketResponse;
import com.sec.android.fotaprovider.common.Log;

import java.nio.charset.Charset;

public class FotaSASocket extends SASocket {

    /**
     * Stays null until setCommandReceiver is called, and every use checks for null first. Until
     * then, replies and connection losses are only logged.
     */
    private SACommandReceiver mSACmdReceiver = null;

    public FotaSASocket() {
        super(FotaSASocket.class.getName());
    }

    public FotaSASocket(String socketClassName) {
        super(socketClassName);
    }

    public void setCommandReceiver(SACommandReceiver _cmdReceiver) {
        mSACmdReceiver = _cmdReceiver;
    }

    @Override
    public void onReceive(final int channelId, final byte[] data) {
        final String strData = new String(data, Charset.defaultCharset());

        Log.H("Socket: Receive socket data on channel = " + channelId + "\ndata =" + strData);

        // These are plain substring tests, not JSON parsing, and the two checks are independent. A
        // payload containing both "rsp" and "req" runs both branches.
        if (strData.contains("rsp")) {
            Log.I("Receive response result");
            if (mSACmdReceiver == null)
                Log.H("Unknown request json PDU received:" + strData);
            else
                mSACmdReceiver.onReceiveResult(strData);
        }


        if (strData.contains("req")) {
            Log.I("Receive request command");
            // A null return means no handler matched the request, so it is only logged.
            SocketResponse socketResult = SocketResponse.createSocketResponse(strData);
            if (socketResult == null)
                Log.H("Unknown request json PDU received:" + strData);
            else
                socketResult.onRequest(this);
        }


    }

    @Override
    public void onError(final int channelId, final String errorString, final int error) {
        Log.E("Socket: Error occurred on channel = " + channelId + " error message: " + errorString + " error code =" + error);
    }

    @Override
    public void onServiceConnectionLost(final int reason) {
        Log.D("Socket: Connection lost error code = " + reason);
        // 513 marks a regular, finished disconnection
        if (mSACmdReceiver != null)
            mSACmdReceiver.onConnectionLost(reason, reason == CONNECTION_LOST_PEER_DISCONNECTED);

        // This switch only logs a message, and reasons not listed here produce no message.
        switch (reason) {
            case 512:
                Log.W("Connection lost");
                break;
            case CONNECTION_LOST_PEER_DISCONNECTED:
                Log.W("Success to disconnect");
                break;
            case 521:
                Log.W("Device detached");
                break;
            case 522:
                Log.W("Retransmission failed");
                break;
            case 523:
                Log.W("Receive limit violated");
                break;
        }
    }
}
