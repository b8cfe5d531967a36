/*
 * Process-wide relay for tokens. A received token is posted to the main thread and passed to each
 * subscribed observer, and a permission-guarded SCSTOKEN_UPDATED broadcast is sent whether or not
 * anyone is subscribed. Observers are kept in a copy-on-write list without duplicates, so
 * subscribe and unsubscribe can run while a delivery is iterating.
 */
package com.samsung.android.gearfit2plugin.activity.connection;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SCSSubscriber implements SCSObserver {

    private static final String TAG = SCSSubscriber.class.getSimpleName();
    /**
     * Copy-on-write, so a delivery loop walks a fixed snapshot even if an observer unsubscribes
     * inside its own callback.
     */
    private List<SCSObserver> mList = new CopyOnWriteArrayList<>();

    private final static int accesTokenMsg = 1;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class loading
     * guarantees that happens once.
     */
    private static class Holder {
        private static SCSSubscriber instance = new SCSSubscriber();
    }

    public static SCSSubscriber getInstance() {
        return Holder.instance;
    }

    public void subscribe(SCSObserver observer) {
        Log.d(TAG, "subscribe [" + observer + "]");
        if (observer != null) {
            add(observer);
        }
    }

    public void unsubscribe(SCSObserver observer) {
        Log.d(TAG, "unsubscribe [" + observer + "]");
        if (observer != null) {
            remove(observer);
        }
    }

    /**
     * The contains check keeps each observer at most once, so subscribing twice still gives one
     * callback per token.
     */
    private void add(SCSObserver observer) {
        if (!mList.contains(observer)) {
            mList.add(observer);
        }
    }

    private void remove(SCSObserver observer) {
        if (mList != null) {
            mList.remove(observer);
        }
    }

    @Override
    public void onReceivedToken(String token) {
        Log.d(TAG, "onReceivedToken");
        if (Utilities.DEBUGGABLE()) {
            // Logs only whether a token is present, with its value masked.
            Log.d(TAG, "onReceivedToken starts, token [" + (token != null ? "***" : null) + "]");
        }
        // Posts only when someone is subscribed at this moment. The list is read again when the
        // message runs, so an observer removed in between is not called.
        if (mList != null && mList.size() > 0 && accessTokenHandler != null) {
            accessTokenHandler.obtainMessage(accesTokenMsg, token).sendToTarget();
        }

        // The broadcast goes out even with no observers, and only to receivers holding
        // ACCESS_UNIFIED_HOST_MANAGER_PERM.
        sendBroadcastNotify();
        Log.d(TAG, "onReceivedToken ends");
    }

    /**
     * Bound to the main looper, so observers are always called on the main thread, whatever thread
     * called onReceivedToken.
     */
    private Handler accessTokenHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            Log.d(TAG, "accessTokenHandler msg:" + msg.what);
            super.handleMessage(msg);
            switch (msg.what) {
                case accesTokenMsg:
                    notifyReceivedToken((String)msg.obj);
                    break;
            }
        }
    };

    private void notifyReceivedToken(String token) {
        Log.d(TAG, "notifyReceivedToken");
        if (Utilities.DEBUGGABLE()) {
            Log.d(TAG, "notifyReceivedToken starts, token [" + (token != null ? "***" : null) + "]");
        }

        if (mList != null) {
            for (SCSObserver scsOb : mList) {
                scsOb.onReceivedToken(token);
            }
        }
        Log.d(TAG, "notifyReceivedToken ends");
    }

    private void sendBroadcastNotify() {
        Log.d(TAG, "sendBroadcastNotify");
        Intent intent = new Intent("com.samsung.android.hostmanager.SCSTOKEN_UPDATED");
        BroadcastHelper.sendBroadcast(HostManagerApplication.getAppContext(), intent, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM);
    }
}
