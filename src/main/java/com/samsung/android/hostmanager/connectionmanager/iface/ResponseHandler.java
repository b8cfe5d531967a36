package com.samsung.android.hostmanager.connectionmanager.iface;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the replies to asynchronous requests (see CVMessage).
 */
abstract class ResponseHandler extends Handler {
    ResponseHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        data.setClassLoader(CVMessage.class.getClassLoader());
        handleResponseMessage((CVMessage) data.getParcelable(CVMessage.BUNDLE_KEY));
    }

    public abstract void handleResponseMessage(CVMessage msg);
}
