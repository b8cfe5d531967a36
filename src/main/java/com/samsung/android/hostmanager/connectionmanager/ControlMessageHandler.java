/*
 * Base for command handlers that turn each incoming CVMessage into a fresh Worker from the
 * subclass's createWorker(). requestMessage wraps the message in an Android Message and hands it
 * to mWorkerHandler. mWorkerHandler copies the request's ids and reply messenger into the worker
 * and calls work(). The worker replies through response(), which queues the answer on the
 * connection manager's message publisher.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.samsung.android.hostmanager.connectionmanager.iface.CVMessage;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

public abstract class ControlMessageHandler {
    private static String TAG = ControlMessageHandler.class.getSimpleName();

    private ConnectionManager mConnectionManager = null;

    protected ConnectionManager getConnectionManager() {
        return mConnectionManager;
    }

    public ControlMessageHandler(ConnectionManager connectionManager) {
        mConnectionManager = connectionManager;
        // Shared wearable-state instance, obtained through the connection manager's static
        // context, so subclasses can consult it.
        mWearableState = WearableState.getInstance(ConnectionManager.getContext());
    }


    /**
     * mWorkerHandler fills these three fields from the request before work() runs, so response()
     * echoes that request's ids and messenger.
     */
    protected abstract class Worker {
        protected long mMsgId;
        protected int mCommandId;
        protected Messenger mReplyMessenger;

        public abstract void work(CVMessage requestMessage);

        protected void response(Bundle data) {
            CVMessage res = new CVMessage();
            // The reply reuses the request's command and message ids, and a null bundle becomes an
            // empty one.
            res.setMsgType(3);
            res.setCmdID(mCommandId);
            res.setMsgID(mMsgId);
            if (data == null) data = new Bundle();
            res.setBundle(data);
            res.setMessenger(mReplyMessenger);
            mConnectionManager.getMessagePublisher().putQ(res);
        }
    }

    protected abstract Worker createWorker();

    protected WearableState mWearableState = null;

    public void requestMessage(CVMessage message) {
        DLog.d_service(TAG, "requestMessage " + message.getCmdID());

        Message msg = mWorkerHandler.obtainMessage();
        if (msg == null) {
            DLog.w_service(TAG, "Message is null");
            msg = new Message();
            msg.setTarget(mWorkerHandler);
            msg = mWorkerHandler.obtainMessage();
        }
        if (msg != null) {
            Bundle b = new Bundle();
            b.putParcelable("REQUEST_MESSAGE_DATA", message);
            msg.setData(b);
            // dispatchMessage calls handleMessage directly on the calling thread instead of
            // queueing, so work() has returned before requestMessage does.
            mWorkerHandler.dispatchMessage(msg);
            DLog.d_service(TAG, "dispatchMessage: " + message.getMsgID());
        }
    }

    protected final Handler mWorkerHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            CVMessage cvMsg = data.getParcelable("REQUEST_MESSAGE_DATA");
            DLog.d_service(TAG, "msg id : " + cvMsg.getMsgID());
            // A new worker per request, so no worker state carries over between requests.
            Worker worker = createWorker();
            worker.mMsgId = cvMsg.getMsgID();
            worker.mCommandId = cvMsg.getCmdID();
            worker.mReplyMessenger = cvMsg.getMessenger();
            worker.work(cvMsg);
        }
    };
}
