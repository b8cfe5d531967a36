/*
 * Sends one chat message at a time through a bound background-sender service and reports the
 * service's answer over the accessory connection. A caller runs init to store the message fields
 * and start a background HandlerThread, then calls sendMessage. If no service is bound yet,
 * sendMessage only binds, and onServiceConnected registers the callback and calls sendMessage
 * again. Each real send first stores a temporary "im" row whose id is the request id passed to the
 * service. The service's callback posts the result to the background handler, which reads and
 * deletes that row, looks up the conversation row id and hands a status model to
 * SASapServiceManager.
 */
package com.samsung.accessory.saproviders.samessage.transaction;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;

import com.android.mms.freemessage.IFreeMessageBackgroundSender;
import com.android.mms.freemessage.IFreeRemoteCallback;
import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageTransactionDataModel;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.providers.SASmsProvider;
import com.samsung.accessory.saproviders.samessage.sync.SASapServiceManager;

import java.util.List;

public class SAFreeMessageSender{
    private static final String TAG = "GM/FreeMessageSender";

    private static final String APPLICATION_MSG_TYPE_CHAT = "chat";
    /**
     * Queried with the thread id appended as the last path segment, to map a request id to the row
     * id the conversation list uses.
     */
    public static final Uri URI_INTEGRATED_CONVERSATIONS_IM_N_FT_ONLY =
            Uri.parse("content://mms-sms/integrated-conversations_imft");
    /**
     * Tags every request sent to the service; callbacks carrying any other app id are ignored, and
     * the same value filters the conversation lookup.
     */
    public static final int REQUEST_APP_ID = 130115;

    /**
     * Created lazily by getInstance under the class lock; getInstanceIfExist returns null until
     * then.
     */
    private static SAFreeMessageSender sInstance = null;

    private Context mContext;
    private String mDest;
    private String mBody;
    private String mSessionId;
    private long mSendId;
    private int mAccMsgId;
    private long mThreadId;
    private SASmsProvider mSmsProvider;

    private Looper mServiceLooper;
    private FreeSenderHandler mFreeSenderHandler;
    /**
     * The only message code FreeSenderHandler processes; any other code goes to the base Handler.
     */
    private static final int RECEIVE_MESSAGE = 100;
    private static final int RESULT_SENDING_SUCCESS = 1;
    private HandlerThread mThreadHandler;

    private static final String ACTION_FREE_MESSAGE_BACKGROUND_SENDER =
            "com.samsung.mms.freemessage.IFreeMessageBackgroundSender";
    /**
     * Tried first by bindSenderService; the other action is used only when this one resolves to no
     * service.
     */
    private static final String ACTION_FREE_MESSAGE_BACKGROUND_SENDER_ZERO =
            "com.android.mms.freemessage.IFreeMessageBackgroundSender";
    private IFreeMessageBackgroundSender mServiceBinder = null;
    private boolean mIsServiceConnected = false;

    public synchronized static SAFreeMessageSender getInstance() {
        if (sInstance == null) {
            sInstance = new SAFreeMessageSender();
        }
        return sInstance;
    }

    public synchronized static SAFreeMessageSender getInstanceIfExist() {
        return sInstance;
    }

    /**
     * Each call overwrites the per-message fields, which the next sendMessage sends. A response
     * reads its own message's fields back from the row that sendMessage kept for it.
     */
    public synchronized  void init(Context context, String dest, String body, long sendId, int accMsgId,
                                                long threadId, String sessionId) {
        mContext = context;
        mDest = dest;
        mBody = body;
        mSendId = sendId;
        mAccMsgId = accMsgId;
        mThreadId = threadId;
        mSessionId = sessionId;

        // A new thread is started only when none exists or the old one has died, so repeated init
        // calls share one thread; the handler is rebuilt each time but on that same looper.
        if( (null == mThreadHandler) || (!mThreadHandler.isAlive()) ) {
            mThreadHandler = new HandlerThread("SAFreeMessageSender", Process.THREAD_PRIORITY_BACKGROUND);
            mThreadHandler.start();
        }

        // HandlerThread.getLooper blocks until the started thread has prepared its looper, so the
        // handler below always gets a usable looper.
        mServiceLooper = mThreadHandler.getLooper();
        mFreeSenderHandler = new FreeSenderHandler(context, mServiceLooper);
    }

    private void bindSenderService() {
        Log.d(TAG, "bindSenderService()");
        String action = ACTION_FREE_MESSAGE_BACKGROUND_SENDER_ZERO;
        Intent zeroIntent = new Intent(ACTION_FREE_MESSAGE_BACKGROUND_SENDER_ZERO);
        Intent intent = new Intent(ACTION_FREE_MESSAGE_BACKGROUND_SENDER);
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> infoList = pm.queryIntentServices(zeroIntent, 0);
        List<ResolveInfo> infoList2 = pm.queryIntentServices(intent, 0);

        // Fallback: if the first action resolves nothing, both the service list and the action
        // switch to the second one, so the bind intent always carries the action that matched.
        if (infoList == null || infoList.size() == 0) {
            infoList = infoList2;
            action = ACTION_FREE_MESSAGE_BACKGROUND_SENDER;
        }

        if (infoList != null && infoList.size() > 0) {
            Log.d(TAG, "action : " + action);
            // Only the first matching service is used.
            ResolveInfo info = infoList.get(0);
            String pkgName = info.serviceInfo.packageName;
            String className = info.serviceInfo.name;
            Intent bindIntent = new Intent(action);
            ComponentName component = new ComponentName(pkgName, className);
            bindIntent.setComponent(component);
            // The connection result arrives asynchronously through mServiceConn; nothing is sent
            // here.
            mContext.bindService(bindIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } else {
            Log.d(TAG, "bindSenderService get ResolveInfo fail");
        }
    }

    /**
     * Completes the send that was deferred while the bind was pending, using the fields stored by
     * the last init.
     */
    private void onConnected() {
        Log.d(TAG, "onConnected()");
        sendMessage();
    }

    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected()");
            mServiceBinder = IFreeMessageBackgroundSender.Stub.asInterface(service);
            mIsServiceConnected = true;

            // Listening and callback registration come before the send so the answer to it reaches
            // mFreeRemoteCallback; a RemoteException here is logged and the send still goes ahead.
            try {
                if (mServiceBinder != null) {
                    mServiceBinder.startListening();
                    mServiceBinder.registerCallback(mFreeRemoteCallback);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            onConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected()");

            try {
                mServiceBinder.stopListening();
                mServiceBinder.unregisterCallback(mFreeRemoteCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Clearing both the binder and the flag makes the next sendMessage bind again instead
            // of sending.
            mServiceBinder = null;
            mIsServiceConnected = false;
        }
    };

    /**
     * Runs on the HandlerThread from init, so the provider work and the accessory report happen
     * off the binder thread.
     */
    public class FreeSenderHandler extends Handler {
        private Context mContext;

        private FreeSenderHandler(Context context, Looper looper) {
            super(looper);
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the service's result value and arg2 the request id, as packed by
            // onResponse.
            int result = msg.arg1;
            int msgId = msg.arg2;

            if (msg.what != RECEIVE_MESSAGE) {
                super.handleMessage(msg);
                return;
            }

            Log.d(TAG, "result = " + result + ", msgId = " + msgId);
            mSmsProvider = new SASmsProvider(mContext);
            // The temporary row created by sendMessage names the message this answer is for; it is
            // read, then removed once the service has answered. A repeated answer finds no row and
            // keeps the fields of the last init.
            ContentValues im = mSmsProvider.getImInfo(msgId);
            mSmsProvider.delete("im", "_id=" + msgId);
            // Falls back to the last init's thread id when the temporary row is gone.
            long threadId = im != null ? im.getAsLong("thread_id") : mThreadId;

            Cursor cursor = null;
            String[] projection = { "_id" };
            // If a conversation row matches this app id and request id, msgId is replaced by that
            // row's _id; e.g. request id 7 matched by row 42 is reported as 42. With no match or
            // an SQLiteException, the request id is reported unchanged.
            String selection = "app_id = " + REQUEST_APP_ID + " AND msg_id = " + msgId;
            Uri tableUri = ContentUris.withAppendedId(URI_INTEGRATED_CONVERSATIONS_IM_N_FT_ONLY,
                    threadId);

            try {
                cursor = mContext.getContentResolver().query(tableUri, projection, selection, null,
                        null);
                if (null != cursor && cursor.moveToFirst()) {
                    msgId = cursor.getInt(0);
                }
            } catch (SQLiteException e) {
                Log.d(TAG, "SQLiteException " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
            // Each field comes from the temporary row when it was found, otherwise from the fields
            // of the last init.
            SAMessageTransactionDataModel.RespondMessageStatusModel model = new
                    SAMessageTransactionDataModel.RespondMessageStatusModel(
                    im != null ? im.getAsInteger("accMsgId") : mAccMsgId, result,
                    im != null ? im.getAsString("msgbody") : mBody, (long) msgId, APPLICATION_MSG_TYPE_CHAT, threadId,
                    im != null ? im.getAsString("session_id") : mSessionId,
                    SAAccessoryConfig.getEnableFreeMessage(mContext));
            SASapServiceManager.getInstance().sendData(model);
        }
    }

    /**
     * Called on a binder thread; handing the answer to mFreeSenderHandler processes answers one at
     * a time on the background thread.
     */
    private IFreeRemoteCallback mFreeRemoteCallback = new IFreeRemoteCallback.Stub() {
        @Override
        public void onResponse(int appId, int msgId, int value) throws RemoteException {
            Log.d(TAG, "onResponse(), appId = " + appId + ", msgId = " + msgId + ", value = " + value);

            if (appId == REQUEST_APP_ID) {
                // The result value goes into arg1 and the request id into arg2.
                mFreeSenderHandler.sendMessage(mFreeSenderHandler.obtainMessage(RECEIVE_MESSAGE, value, msgId));
            }
        }
    };

    public void sendMessage() {
        Log.d(TAG, "sendMessage()");
        // When unbound, this call only starts the bind and returns; the send happens later from
        // onConnected. init must have run first, since mContext is used here.
        if (mServiceBinder == null && !mIsServiceConnected) {
            bindSenderService();
            return;
        }

        mSmsProvider = new SASmsProvider(mContext);
        // createIm returns the new row's Uri; its last segment, parsed as an int, becomes the
        // request id the service echoes back in onResponse.
        int msgId = Integer.valueOf(mSmsProvider.createIm(
                mDest, mBody, mSendId, mAccMsgId, mThreadId, mSessionId).getLastPathSegment());
        Intent intent = new Intent();
        intent.putExtra("threadId", mThreadId);
        intent.putExtra("message", mBody);
        try {
            if (mServiceBinder != null) {
                mServiceBinder.sendMessage(REQUEST_APP_ID, msgId, intent);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while the connected flag is set; the flags are cleared before unbinding so later
     * sends bind again, and any exception from unbindService is only logged.
     */
    public void doUnbindService() {
        Log.d(TAG, "unbind called");
        try {
            if (mIsServiceConnected && mContext != null) {
                mIsServiceConnected = false;
                mServiceBinder = null;
                Log.d(TAG, "do unbind");
                mContext.unbindService(mServiceConn);
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * After this the next init starts a fresh thread; until then the handler from the previous
     * init still points at the quit looper.
     */
    public void quitThreadHanderLooper() {
        if (mThreadHandler != null) {
            mThreadHandler.getLooper().quit();
            mThreadHandler = null;
        }
    }
}
