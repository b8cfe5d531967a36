package com.samsung.android.hostmanager.jsoncontroller;

/**
 * A handler of the watch's JSON messages: JSONController hands each message to its receivers in
 * turn, and tells them when the link is created, destroyed, connected or disconnected.
 */
public interface JSONReceiver {
    void onCreate();

    /** Returns true when this receiver handled the message, so that no later receiver gets it. */
    boolean onDataAvailable(String deviceId, String data);

    void onDestroy();

    void onWearableConnected(String deviceId);

    void onWearableDisconnected(String deviceId, int reason);
}
