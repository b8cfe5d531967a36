package com.samsung.android.hostmanager.connectionmanager;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.hostmanager.connectionmanager.iface.CVMessage;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sends the connection manager's messages to its clients, in order, on its own thread: a reply
 * (type 3) to the messenger of its request, an event (type 4) to every subscriber. Each goes as a
 * Message whose data holds the CVMessage under CVMessage.BUNDLE_KEY.
 */
public class MessagePublisher extends Thread {
    private static String TAG = MessagePublisher.class.getSimpleName();

    private final ConnectionManager mConnectionManager;
    private final LinkedBlockingQueue<CVMessage> mQueue = new LinkedBlockingQueue<CVMessage>();
    private volatile boolean mStopFlag = false;

    public MessagePublisher(ConnectionManager connectionManager) {
        super("THR:MessagePublisher");
        mConnectionManager = connectionManager;
    }

    public boolean putQ(CVMessage msg) {
        return mQueue.offer(msg);
    }

    public void setStopFlag() {
        mStopFlag = true;
        interrupt();
    }

    @Override
    public void run() {
        while (!mStopFlag) {
            CVMessage msg;
            try {
                msg = mQueue.take();
            } catch (InterruptedException e) {
                continue;
            }
            if (msg.getMsgType() != 4) {
                // A reply to a request the connection manager made itself has no messenger.
                if (msg.getMessenger() != null) {
                    send(msg.getMessenger(), msg);
                }
            } else if (mConnectionManager.getSubscriberManager() != null) {
                for (Messenger subscriber : mConnectionManager.getSubscriberManager().getEventSubscribers()) {
                    send(subscriber, msg);
                }
            }
        }
    }

    private void send(Messenger messenger, CVMessage msg) {
        Message message = Message.obtain();
        Bundle data = new Bundle();
        data.putParcelable(CVMessage.BUNDLE_KEY, msg);
        message.setData(data);
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            DLog.w_service(TAG, "send failed : " + e);
        }
    }
}
