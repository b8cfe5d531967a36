/*
 * Receives Wi-Fi P2P system broadcasts and re-posts each intent to a handler on the connection
 * manager's main looper, so all processing runs on that thread instead of inside onReceive. The
 * handler dispatches by action: state changes become enabled or disabled events for the callback
 * registered under CMKey.SERVICE, while peer and connection changes trigger requestPeers and
 * requestGroupInfo, whose answers go to the WifiP2pHandler passed in. The receiver registers
 * itself in the constructor through the ConnectionManager, and terminate() must be called to
 * unregister it.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.hostmanager.connectionmanager.iface.message.CMCommand;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMKey;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

import java.util.HashMap;

public class WifiP2pEventHandler extends BroadcastReceiver {
    private static String TAG = "WifiP2pEventHandler";

    private ConnectionManager mConnectionManager = null;
    private WifiP2pManager mWifiP2pManager = null;
    private WifiP2pManager.Channel mChannel = null;
    private WifiP2pHandler mWifiP2pHandler = null;
    /**
     * Callbacks are keyed by name; this class only ever looks up the CMKey.SERVICE entry when
     * notifying.
     */
    private HashMap<String, ControlCallback> mControlCallbackListeners = null;


    public WifiP2pEventHandler(ConnectionManager connectionManager, WifiP2pManager wifiP2pManager, WifiP2pManager.Channel channel, WifiP2pHandler wifiP2pHandler) {
        mConnectionManager = connectionManager;
        mWifiP2pManager = wifiP2pManager;
        mChannel = channel;
        mWifiP2pHandler = wifiP2pHandler;
        mControlCallbackListeners = new HashMap<String, ControlCallback>();
        // Registration happens here, so broadcasts can arrive before any callback is registered;
        // those events are only logged by notifyEvent. EventHandler, a field initializer, already
        // exists at this point because initializers run before the constructor body.
        registerReceiver();
    }

    public void registerCallback(ControlCallback controlCallback, String name) {
        // HashMap.put replaces an earlier callback stored under the same name, so only the latest
        // registration per name receives events.
        mControlCallbackListeners.put(name, controlCallback);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);         //WifiP2p 정보 활성화 비활성화
        filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);         //peer 정보가 변경
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);    //연결정보가 변경
        filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);   //해당장치가 변경

        // Registration is routed through ConnectionManager rather than a Context; terminate() is
        // the only path that undoes it.
        mConnectionManager.registerReceiver(this, filter);
    }

    private void unregisterReceiver() {
        mConnectionManager.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            DLog.w_service(TAG, "onReceive : intent is null");
            return;
        }

        DLog.v_service(TAG, "onReceive : Received intent");
        // The intent is handed off rather than handled here so the work runs in arrival order on
        // the CM main looper thread.
        Message msg = Message.obtain();
        msg.obj = intent;
        EventHandler.sendMessage(msg);
    }

    private final Handler EventHandler = new Handler(ConnectionManager.getCMMainLooper()) {
        public void handleMessage(Message msg) {

            Intent intent = (Intent) msg.obj;

            if (intent == null) {
                DLog.w_service(TAG, "Intent is null");
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                DLog.w_service(TAG, "Intent action is null");
                return;
            }

            // A null manager drops every event, including state changes that would not need it.
            if (mWifiP2pManager == null) {
                DLog.w_service(TAG, "mWifiP2pManager is null");
                return;
            }

            DLog.v_service(TAG, "EventHandler : Received intent - " + action);
            switch (action) {
                case WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION:          //WifiP2p 정보 활성화 비활성화
                    WifiP2pStateChanged(intent);
                    break;

                case WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION:    //해당장치가 변경
                    DLog.v_service(TAG, "this device changed.");
                    // This action is only logged; no callback or request follows.
                    break;

                case WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION:          //peer 정보가 변경
                    WifiP2pPeersChanged();
                    break;

                case WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION:     //연결정보가 변경
                    WifiP2pConnectionChanged(intent);
                    break;
            }
        }
    };

    public void WifiP2pStateChanged(Intent intent) {
        // A missing extra yields -1, and any value other than WIFI_P2P_STATE_ENABLED, including
        // -1, is reported as disabled.
        int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
        if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
            DLog.d_service(TAG, "P2P state changed - Enabled");
            notifyEvent(CMKey.SERVICE, CMCommand.EVENT_WIFIP2P_ENABLED, null, null);
        }
        else {
            DLog.d_service(TAG, "P2P state changed - Disabled");
            notifyEvent(CMKey.SERVICE, CMCommand.EVENT_WIFIP2P_DISABLED, null, null);
        }
    }

    public void WifiP2pPeersChanged() {
        DLog.d_service(TAG, "P2P peers changed");
        // The peer list arrives asynchronously at mWifiP2pHandler, which serves as the peer-list
        // listener.
        mWifiP2pManager.requestPeers(mChannel, mWifiP2pHandler);
    }

    public void WifiP2pConnectionChanged(Intent intent) {
        NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
        if (networkInfo != null && networkInfo.isConnected()) {
            DLog.d_service(TAG, "P2P connection changed - connected with the other device");
        }
        else {
            DLog.d_service(TAG, "P2P connection changed - DISCONNECTED");
        }
        // Group info is requested whether connected or not, so the handler sees the current group
        // in both cases; the connected check itself only affects the log.
        mWifiP2pManager.requestGroupInfo(mChannel, mWifiP2pHandler);
    }

    public void terminate() {
        unregisterReceiver();
    }

    private void notifyEvent(String name, int eventType, Bundle extras, Intent intent) {
        // An unknown name returns null, and the event is then dropped with only a warning.
        ControlCallback controlCallback = mControlCallbackListeners.get(name);

        if (controlCallback != null) {
            controlCallback.onReceivedEvent(eventType, extras, intent);
        }
        else {
            DLog.w_service(TAG, "ControlCallback listener is null");
        }
    }
}
