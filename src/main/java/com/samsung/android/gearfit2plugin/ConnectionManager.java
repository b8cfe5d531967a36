/*
 * Process-wide singleton that turns host-manager messages and broadcasts into a connection state
 * for the wearable, then fans that state out. Connection changes are sent as empty messages to
 * registered `Handler`s and as callbacks to `IEvents` listeners. UPS-state messages are saved to
 * shared preferences and sent to `IUPSEvents` listeners. `init()` must run before any event
 * arrives, because it registers the handlers with `HostManagerInterface` and registers the
 * broadcast receiver. `destroy()` clears the two connect registrations and the receiver.
 * `isConnectedToGear`, `mLastChangedType` and `mLastConnState` are shared by all paths.
 */
package com.samsung.android.gearfit2plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;

import java.util.HashSet;
import java.util.Set;

public class ConnectionManager {
    private static final String TAG = ("GearFit2Plugin::" + "ConnectionManager");
    /**
     * These are hash sets, so adding the same handler or listener twice has no effect, and
     * iteration order is unspecified.
     */
    private final Set<Handler> mCMHandler = new HashSet<>();
    private final Set<IEvents> mListeners = new HashSet<>();
    private final Set<IUPSEvents> mUPSListeners = new HashSet<>();
    /**
     * Written by `sendAllCMHandler`, the `notify*` methods and `setConnectionStatus`. Only the
     * `notify*` methods write it while holding the instance lock.
     */
    private boolean isConnectedToGear = false;
    /**
     * One handler serves both the bond-state and the connect registrations made in `init()`.
     */
    private final Handler mCMBondStateChangedSetupListener = new Handler() {
        public void handleMessage(Message msg) {
            HostManagerInterface.getInstance().logging(ConnectionManager.TAG, "CM:: mCMBondStateChangedSetupListener = " + msg.what);
            if (msg.what == Constant.CONNECT_STATE_CHANGED_MESSAGE) {
                String btAddress = msg.getData().getString("BTAddress");
                // Type and state are stored before the device-id check, so `getLastChangedType`
                // and `getLastConnState` reflect the latest message even when it concerns another
                // device.
                ConnectionManager.this.mLastChangedType = msg.getData().getInt("type");
                ConnectionManager.this.mLastConnState = msg.getData().getInt("state");
                HostManagerInterface.getInstance().logging(ConnectionManager.TAG, "CM:: CONNECT_STATE_CHANGED_MESSAGE BTAddress = " + btAddress + "type = " + ConnectionManager.this.mLastChangedType + " state = " + ConnectionManager.this.mLastConnState);
                Context appContext = HostManagerApplication.getAppContext();
                // State 4, logged as unpaired, deletes the registry data for that address whether
                // or not it is the current device.
                if (ConnectionManager.this.mLastConnState == 4) {
                    HostManagerInterface.getInstance().logging(ConnectionManager.TAG, "CM:: BT is unpaired, remove data from uhmDB");
                    new RegistryDbManagerWithProvider().deleteDeviceRegistryDataDeviceID(btAddress, appContext);
                }
                if (TextUtils.equals(HostManagerUtils.getCurrentDeviceID(appContext), btAddress)) {
                    // Only change types 6 and 0 for the current device are forwarded. Any state
                    // other than 3 is logged as connected.
                    if (ConnectionManager.this.mLastChangedType == 6 || ConnectionManager.this.mLastChangedType == 0) {
                        HostManagerInterface.getInstance().logging(ConnectionManager.TAG, "CM:: Device is " + (ConnectionManager.this.mLastConnState == 3 ? "disconnected" : "connected") + " - sendAllCMHandler ");
                        // Handlers receive the raw state. For example, type 6 with state 3 sends
                        // what=3 to every handler, sets `isConnectedToGear` to false and then
                        // calls `onDisconnected` on each listener.
                        ConnectionManager.this.sendAllCMHandler(ConnectionManager.this.mLastConnState);
                        // Only type 0 with state 1 increments the app-rating count.
                        if (ConnectionManager.this.mLastChangedType == 0 && ConnectionManager.this.mLastConnState == 1) {
                            AppRatingSettings.addCount(HostManagerApplication.getAppContext(), 1, false);
                        }
                        if (ConnectionManager.this.mLastConnState == 3) {
                            ConnectionManager.this.notifyDisconnected();
                        }
                    }
                }
            } else if (msg.what == GlobalConst.JSON_MESSAGE_FINISH_SETUP_WIZARD_FROM_WEARABLE || msg.what == GlobalConst.JSON_MESSAGE_RESPONSE_READY_FOR_RESTORE_FROM_WEARABLE) {
                ConnectionManager.this.sendAllCMHandler(1);
                ConnectionManager.this.notifyConnected();
            }
        }
    };
    /**
     * Initial values before any message arrives: type -1 and state 4. The handler above reads
     * these fields only when a message arrives, so they are already set by then.
     */
    private int mLastChangedType = -1;
    private int mLastConnState = 4;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // A SAP connection marks the device connected and notifies both handlers and
            // listeners.
            if (GlobalConst.ACTION_SAP_CONNECTED.equals(intent.getAction())) {
                HostManagerInterface.getInstance().logging(ConnectionManager.TAG, "CM:: ACTION_SAP_CONNECTED");
                ConnectionManager.this.sendAllCMHandler(1);
                ConnectionManager.this.notifyConnected();
            } else if (GlobalConst.ACTION_WRONG_CONNECTION_RESET_GEAR_RECONNECT.equals(intent.getAction())) {
                HostManagerInterface.getInstance().logging(ConnectionManager.TAG, "CM:: ACTION_WRONG_CONNECTION_RESET_GEAR_RECONNECT");
                // This also sets `isConnectedToGear` to false inside `notifyReceived` before
                // passing the intent on.
                ConnectionManager.this.notifyReceived(intent);
            } else if ("com.samsung.android.wearable.action.WEARABLE_DEVICE_DISCONNECTED".equals(intent.getAction())) {
                HostManagerInterface.getInstance().logging(ConnectionManager.TAG, "CM:: ACTION_WEARABLE_DEVICE_DISCONNECTED");
                // This broadcast notifies only `IEvents` listeners. Registered handlers get no
                // message.
                ConnectionManager.this.notifyDisconnected();
            }
        }
    };
    private final Handler mUPSModeHandler = new Handler() {
        public void handleMessage(Message msg) {
            HostManagerInterface.getInstance().logging(ConnectionManager.TAG, "mUPSModeHandler ..");
            if (msg.what == GlobalConst.JSON_MESSAGE_CHANGE_UPS_STATE_FROM_WEARABLE) {
                HostManagerInterface.getInstance().logging(ConnectionManager.TAG, "JSON_MESSAGE_CHANGE_UPS_STATE_FROM_WEARABLE");
                int state = msg.getData().getInt("state");
                // The state is saved as a string under "ups_mode_status_pref". `apply()` writes it
                // asynchronously.
                SharedPreferences.Editor upsEdit = HostManagerApplication.getAppContext().getSharedPreferences(GlobalConst.HM_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit();
                upsEdit.putString("ups_mode_status_pref", String.valueOf(state));
                upsEdit.apply();
                // Listeners get true only for state 2.
                ConnectionManager.this.notifyStateChanged(state == 2);
            }
            // Reached for every message, including ones this handler does not recognise.
            super.handleMessage(msg);
        }
    };

    public interface IEvents {
        void onConnected();

        void onDisconnected();

        void onReceived(Intent intent);
    }

    public interface IUPSEvents {
        void onStateCanged(boolean status);
    }

    /**
     * Private constructor, so the only instance is the one the holder class creates.
     */
    private ConnectionManager() {
    }

    public void init() {
        HostManagerInterface.getInstance().logging(TAG, "CM:: init()");
        HostManagerInterface.getInstance().setCMBondStateChangedSetupListener(this.mCMBondStateChangedSetupListener);
        HostManagerInterface.getInstance().setConnectListener(this.mCMBondStateChangedSetupListener);
        HostManagerInterface.getInstance().setUPSHandlerListener(this.mUPSModeHandler);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GlobalConst.ACTION_SAP_CONNECTED);
        intentFilter.addAction(GlobalConst.ACTION_WRONG_CONNECTION_RESET_GEAR_RECONNECT);
        intentFilter.addAction("com.samsung.android.wearable.action.WEARABLE_DEVICE_DISCONNECTED");
        // Only broadcasts from senders holding `ACCESS_UNIFIED_HOST_MANAGER_PERM` reach
        // `mReceiver`.
        HostManagerApplication.getAppContext().registerReceiver(this.mReceiver, intentFilter, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);
    }

    public void destroy() {
        HostManagerInterface.getInstance().logging(TAG, "CM:: destroy()");
        HostManagerInterface.getInstance().logging(TAG, "***** event listeners before destroy() ***** ");
        for (IEvents iEvents : this.mListeners) {
            HostManagerInterface.getInstance().logging(TAG, "item [" + iEvents + "]");
        }
        // The UPS handler registration, the listener sets and the handler set are left as they
        // are. Only the two connect registrations and the receiver are cleared.
        HostManagerInterface.getInstance().setCMBondStateChangedSetupListener(null);
        HostManagerInterface.getInstance().setConnectListener(null);
        // `unregisterReceiver` throws `IllegalArgumentException` when the receiver is not
        // registered, for example if `destroy()` runs without a prior `init()` or runs twice. That
        // exception is caught here.
        try {
            HostManagerApplication.getAppContext().unregisterReceiver(this.mReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holder idiom: the instance is created when `getInstance()` first touches this class, and the
     * JVM's class initialisation makes that creation thread-safe.
     */
    private static class ConnectionManagerHolder {
        static ConnectionManager instance = new ConnectionManager();

        private ConnectionManagerHolder() {
        }
    }

    public static ConnectionManager getInstance() {
        return ConnectionManagerHolder.instance;
    }

    /**
     * Synchronized with the `notify*` methods, so listeners added from other threads wait until an
     * ongoing notification finishes. A null callback is ignored.
     */
    public synchronized void subscribe(IEvents cb) {
        Log.d(TAG, "subscribe [" + cb + "]");
        if (cb != null) {
            this.mListeners.add(cb);
        }
        Log.d(TAG, "subscribe, size [" + this.mListeners.size() + "]");
        debug();
    }

    public synchronized void unsubscribe(IEvents cb) {
        HostManagerInterface.getInstance().logging(TAG, "unsubscribe [" + cb + "]");
        if (cb != null) {
            this.mListeners.remove(cb);
        }
        Log.d(TAG, "unsubscribe, size [" + this.mListeners.size() + "]");
        debug();
    }

    private void debug() {
        Log.d(TAG, "***** debug start *****");
        for (IEvents iEvents : this.mListeners) {
            Log.d(TAG, "item [" + iEvents + "]");
        }
        Log.d(TAG, "***** debug end *****");
    }

    /**
     * Callbacks run while the lock is held. Because the lock is reentrant, a callback on the same
     * thread that subscribes or unsubscribes would change the set during this iteration.
     */
    private synchronized void notifyConnected() {
        HostManagerInterface.getInstance().logging(TAG, "CM:: notifyConnected()");
        this.isConnectedToGear = true;
        for (IEvents iEvents : this.mListeners) {
            iEvents.onConnected();
        }
    }

    private synchronized void notifyDisconnected() {
        HostManagerInterface.getInstance().logging(TAG, "CM:: notifyDisconnected()");
        this.isConnectedToGear = false;
        for (IEvents iEvents : this.mListeners) {
            iEvents.onDisconnected();
        }
    }

    private synchronized void notifyReceived(Intent intent) {
        HostManagerInterface.getInstance().logging(TAG, "notifyReceived()");
        // Delivering the wrong-connection intent also marks the device as disconnected.
        this.isConnectedToGear = false;
        for (IEvents iEvents : this.mListeners) {
            iEvents.onReceived(intent);
        }
    }

    public void setConnectionStatus(boolean status) {
        HostManagerInterface.getInstance().logging(TAG, "setConnectionStatus(), status [" + status + "]");
        this.isConnectedToGear = status;
    }

    public boolean getConnectionStatus() {
        return this.isConnectedToGear;
    }

    public void addCMHandler(Handler handler) {
        HostManagerInterface.getInstance().logging(TAG, "CM:: addCMHandler() handler = " + handler);
        // Not synchronized, unlike `subscribe`.
        this.mCMHandler.add(handler);
    }

    public void removeCMHandler(Handler handler) {
        HostManagerInterface.getInstance().logging(TAG, "CM:: removeCMHandler() handler = " + handler);
        // The logged result is false when the handler was not registered.
        HostManagerInterface.getInstance().logging(TAG, "remove CMHandler results : " + this.mCMHandler.remove(handler));
    }

    private void sendAllCMHandler(int msg) {
        HostManagerInterface.getInstance().logging(TAG, "CM:: sendAllCMHandler() = " + msg);
        // Only a value of 1 counts as connected. For example, 3 or 4 sets this to false.
        this.isConnectedToGear = msg == 1;
        for (Handler handler : this.mCMHandler) {
            // Each handler receives an empty message whose `what` is the state value.
            handler.sendEmptyMessage(msg);
        }
    }

    public int getLastChangedType() {
        return this.mLastChangedType;
    }

    public int getLastConnState() {
        return this.mLastConnState;
    }

    /**
     * Same add and ignore-null rules as `subscribe`, but for the UPS listener set.
     */
    public synchronized void subscribeupslistener(IUPSEvents cb) {
        Log.d(TAG, "subscribeupslistener [" + cb + "]");
        if (cb != null) {
            this.mUPSListeners.add(cb);
        }
        Log.d(TAG, "subscribeupslistener, size [" + this.mUPSListeners.size() + "]");
        debugUPS();
    }

    public synchronized void unsubscribeupslistener(IUPSEvents cb) {
        Log.d(TAG, "unsubscribeupslistener [" + cb + "]");
        if (cb != null) {
            this.mUPSListeners.remove(cb);
        }
        Log.d(TAG, "unsubscribeupslistener, size [" + this.mUPSListeners.size() + "]");
        debugUPS();
    }

    private void debugUPS() {
        Log.d(TAG, "debugUPS start");
        for (IUPSEvents iEvents : this.mUPSListeners) {
            Log.d(TAG, "item [" + iEvents + "]");
        }
        Log.d(TAG, "debugUPS end");
    }

    private synchronized void notifyStateChanged(boolean status) {
        HostManagerInterface.getInstance().logging(TAG, "notifyStateChanged()");
        Log.d(TAG, "notifyStateChanged, size [" + this.mUPSListeners.size() + "]");
        for (IUPSEvents iEvents : this.mUPSListeners) {
            // `status` is true when the wearable reported UPS state 2.
            iEvents.onStateCanged(status);
            Log.d(TAG, "notifyStateChanged, inside listener");
        }
    }
}
