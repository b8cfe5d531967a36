package com.samsung.android.hostmanager.connectionmanager.eventhandler;

import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.hostmanager.connectionmanager.ConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.ControlCallback;
import com.samsung.android.hostmanager.connectionmanager.WearableState;

/**
 * Common type of the connection manager's event handlers. The controllers register under their
 * names in the one shared NotifyEventCallback, so an event any handler notifies reaches them.
 */
public abstract class BaseEventHandler {
    protected WearableState mWearableState = WearableState.getInstance(ConnectionManager.getContext());

    public void registerCallback(ControlCallback callback, String name) {
        NotifyEventCallback.getInstance().registerCallback(callback, name);
    }

    protected void notifyEvent(String name, int eventId, Bundle data, Intent intent) {
        NotifyEventCallback.getInstance().notifyEvent(name, eventId, data, intent);
    }
}
