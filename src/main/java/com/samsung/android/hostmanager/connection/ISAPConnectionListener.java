package com.samsung.android.hostmanager.connection;

/**
 * Told when the accessory link to a watch comes up or goes down.
 */
public interface ISAPConnectionListener {
    void onSAPConnected(String deviceId);

    void onSAPDisconnected(String deviceId);
}
