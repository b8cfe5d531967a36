package com.samsung.accessory.saproviders.samessage.sync;

import com.samsung.accessory.saproviders.samessage.debug.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of the message agent's link to the watch: 0 disconnected, 1 connected, 2 connection failed, 3 no
 * watch found. Listeners hear of each change of state.
 */
public class SASapStatusManager {
    private static final String TAG = "GM/SapStatusManager";
    private static final List<SAPStateListener> sListeners = new ArrayList<>();
    private static int sCurrentState = 0;

    public interface SAPStateListener {
        void onConnected();

        void onDisconnected();

        void onConnectionFailed();
    }

    public static synchronized int getCurrentState() {
        return sCurrentState;
    }

    public static void registerStateListener(SAPStateListener listener) {
        synchronized (sListeners) {
            if (!sListeners.contains(listener)) {
                sListeners.add(listener);
            }
        }
    }

    public static void updateState(int state) {
        synchronized (SASapStatusManager.class) {
            if (sCurrentState == state) {
                return;
            }
            Log.d(TAG, "state " + sCurrentState + " -> " + state);
            sCurrentState = state;
        }
        List<SAPStateListener> listeners;
        synchronized (sListeners) {
            listeners = new ArrayList<>(sListeners);
        }
        for (SAPStateListener listener : listeners) {
            if (state == 1) {
                listener.onConnected();
            } else if (state == 0) {
                listener.onDisconnected();
            } else {
                listener.onConnectionFailed();
            }
        }
    }
}
