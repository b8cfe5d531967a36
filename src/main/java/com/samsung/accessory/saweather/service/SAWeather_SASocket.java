/*
 * Accessory socket that decodes incoming bytes to a string and passes them, with the channel id,
 * to a single registered listener, which is also told of lost connections. When the peer
 * disconnects, it clears the SAP running flag, cancels the pending close timer and closes every
 * connection in SAWeather_ConnectionManager.
 */
package com.samsung.accessory.saweather.service;

import com.samsung.accessory.saweather.common.SAWeather_Util;
import com.samsung.android.sdk.accessory.SASocket;
import com.samsung.android.weather.common.base.utils.SLog;

class SAWeather_SASocket extends SASocket {
    private SASocketListener mSocketListener = null;

    interface SASocketListener {
        void onReceive(int id, String receiveData);

        void onConnectionLost();
    }

    public SAWeather_SASocket() {
        super(SAWeather_SASocket.class.getName());
    }

    /**
     * Replaces any earlier listener; until one is set, received data is only logged.
     */
    void setSocketListener(SASocketListener listener) {
        mSocketListener = listener;
        SLog.d("", "setSocketListener] ConnectionEventListener registered");
    }

    @Override
    public void onReceive(int channelId, byte[] data) {
        // Decoded with the platform's default charset.
        String stringData = new String(data);

        SLog.d("", "onReceive] This is response received" + stringData);

        if (mSocketListener != null) {
            mSocketListener.onReceive(channelId, stringData);
        } else {
            SLog.d("", "onReceive] ConnectionEventListener not registered.");
        }
    }

    @Override
    public void onError(int channelId, String errorString, int error) {
        SLog.e("", "onError] Connection is not alive ERROR: " + errorString + "  " + error);
    }

    @Override public void onServiceConnectionLost(int reason) {
        SLog.d("", "onServiceConnectionLost] disconected service, errorCode = " + reason);

        if (mSocketListener != null) {
            mSocketListener.onConnectionLost();
        } else {
            SLog.d("", "onServiceConnectionLost] mSocketListener is null");
        }

        // Other loss reasons only notify the listener and leave the connections and the timer as
        // they are.
        if (reason == SASocket.CONNECTION_LOST_PEER_DISCONNECTED) {
            SLog.d("", "onServiceConnectionLost] CONNECTION_LOST_PEER_DISCONNECTED");
            SAWeather_Util.setIsRunningSAP(false);
            SAWeather_ConnectionManager.cancelTimer();
            SAWeather_ConnectionManager.closeConnection();
        }
    }
}
