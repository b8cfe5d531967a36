package com.sec.accessory.fotaprovider.backend;

/**
 * What FotaSAAgent and FotaSASocket report to the running command: the socket connection, the
 * peer's reply and a lost connection.
 */
public interface SACommandReceiver {
    void onConnected(boolean result);

    void onReceiveResult(String jsonString);

    void onConnectionLost(int reason, boolean result);
}
