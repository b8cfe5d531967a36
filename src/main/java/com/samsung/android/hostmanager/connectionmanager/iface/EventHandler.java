package com.samsung.android.hostmanager.connectionmanager.iface;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the events a client subscribed to (see CVMessage).
 */
abstract class EventHandler extends Handler {
    EventHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        data.setClassLoader(CVMessage.class.getClassLoader());
        handleEventMessage((CVMessage) data.getParcelable(CVMessage.BUNDLE_KEY));
    }

    public abstract void handleEventMessage(CVMessage msg);
}
