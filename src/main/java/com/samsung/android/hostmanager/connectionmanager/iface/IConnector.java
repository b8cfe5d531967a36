package com.samsung.android.hostmanager.connectionmanager.iface;

import android.os.Bundle;

/**
 * A client's link to the connection manager service: requests, replies and event subscriptions.
 */
interface IConnector {
    void connect();

    void disconnect();

    long requestAsync(CVMessage cvMsg, ResponseHandler handler);

    CVMessage requestSync(CVMessage cvMsg);

    boolean subscribeEvent(int eventId, Bundle paraBundle, EventHandler handler);

    void unsubscribeEvent(int eventId, Bundle paraBundle, EventHandler handler);

    void destroyInstance();

    boolean isServiceConnected();
}
