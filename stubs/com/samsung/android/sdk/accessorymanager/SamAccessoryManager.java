// Stand-in for the accessory manager SDK's SamAccessoryManager (see README, "Stand-ins"): brings the link to a
// present watch (com.samsung.android.sdk.accessory.Watch) up and down. The result of connect and disconnect
// reaches the listeners later, on the main looper, as the link's events would.
package com.samsung.android.sdk.accessorymanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.Watch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public class SamAccessoryManager {
    static final int ERROR_SOCKET_CONNECT_FAILED = -1610612729;
    static final int ERROR_ACCESSORY_ALREADY_CONNECTED = -1879048177;
    static final int ERROR_ACCESSORY_NOT_CONNECTED = -1879048176;
    static final int DISCONNECTED = 0;

    private static final List<SamAccessoryManager> sManagers = new ArrayList<>();
    private static final List<SamDevice> sConnected = new ArrayList<>();

    private final AccessoryEventListener mListener;

    public interface AccessoryEventListener {
        void onAccessoryConnected(SamDevice device);

        void onAccessoryDisconnected(SamDevice device, int reason);

        void onAccountLoggedIn(SamDevice device);

        void onAccountLoggedOut(SamDevice device);

        void onError(SamDevice device, int errorCode);
    }

    private SamAccessoryManager(AccessoryEventListener listener) {
        mListener = listener;
    }

    public static SamAccessoryManager getInstance(Context context, AccessoryEventListener listener)
            throws SsdkUnsupportedException {
        SamAccessoryManager manager = new SamAccessoryManager(listener);
        synchronized (sManagers) {
            sManagers.add(manager);
        }
        return manager;
    }

    public void connect(String address, int transportType) throws IOException {
        checkLive();
        post(() -> {
            Watch watch = Watch.find(address);
            SamDevice device = connected(address);
            if (watch == null || watch.getTransportType() != transportType) {
                mListener.onError(new SamDevice(address, null, transportType, 0), ERROR_SOCKET_CONNECT_FAILED);
            } else if (device != null) {
                mListener.onError(device, ERROR_ACCESSORY_ALREADY_CONNECTED);
            } else {
                SamDevice added = new SamDevice(address, watch.getName(), transportType, watch.getAccessoryId());
                synchronized (sConnected) {
                    sConnected.add(added);
                }
                tellAll(listener -> listener.onAccessoryConnected(added));
            }
        });
    }

    public void disconnect(String address, int transportType) throws IOException {
        checkLive();
        post(() -> {
            SamDevice device = connected(address);
            if (device == null) {
                mListener.onError(new SamDevice(address, null, transportType, 0), ERROR_ACCESSORY_NOT_CONNECTED);
            } else {
                lose(device);
            }
        });
    }

    public List<SamDevice> getConnectedAccessories() {
        synchronized (sConnected) {
            return new ArrayList<>(sConnected);
        }
    }

    public void release() {
        synchronized (sManagers) {
            sManagers.remove(this);
        }
    }

    /** The watch side (Watch.detach): a watch that leaves is reported disconnected. */
    public static void detached(Watch watch) {
        post(() -> {
            SamDevice device = connected(watch.getAddress());
            if (device != null) {
                lose(device);
            }
        });
    }

    private static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    private void checkLive() throws IOException {
        synchronized (sManagers) {
            if (!sManagers.contains(this)) {
                throw new IOException("the accessory manager was released");
            }
        }
    }

    private static SamDevice connected(String address) {
        synchronized (sConnected) {
            for (SamDevice device : sConnected) {
                if (device.getAddress().equals(address)) {
                    return device;
                }
            }
        }
        return null;
    }

    private static void lose(SamDevice device) {
        synchronized (sConnected) {
            sConnected.remove(device);
        }
        tellAll(listener -> listener.onAccessoryDisconnected(device, DISCONNECTED));
    }

    /** Each listener once, though several managers may share it. */
    private static void tellAll(Consumer<AccessoryEventListener> event) {
        Set<AccessoryEventListener> listeners = new LinkedHashSet<>();
        synchronized (sManagers) {
            for (SamAccessoryManager manager : sManagers) {
                listeners.add(manager.mListener);
            }
        }
        for (AccessoryEventListener listener : listeners) {
            event.accept(listener);
        }
    }
}
