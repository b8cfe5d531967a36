package com.samsung.accessory.goproviders.shealthproviders.mobileconnection;

import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.android.sdk.accessory.SASocket;

import java.io.IOException;

/**
 * The connection to the watch over the health agent's socket: what goes to the watch is sent on
 * the sync channel, and closing it ends the watch's sync.
 */
public class SocketDataConnection {
    private static final String TAG = "SHealth_Provider - SocketDataConnection";
    private static final SocketDataConnection sInstance = new SocketDataConnection();

    private SASocket mSocket;

    public static SocketDataConnection getInstance() {
        return sInstance;
    }

    public synchronized void setSocket(SASocket socket) {
        mSocket = socket;
    }

    /** False when no watch is connected or the send fails. */
    public synchronized boolean send(byte[] data) {
        if (mSocket == null) {
            WLOG.e(TAG, "send() : not connected");
            return false;
        }
        try {
            mSocket.send(Constants.DEFAULT_SAP_CHANNEL_ID, data);
            return true;
        } catch (IOException e) {
            WLOG.logThrowable(TAG, e);
            return false;
        }
    }

    public synchronized void closeConnection(int reason) {
        WLOG.d(TAG, "closeConnection() : reason = " + reason);
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }
}
