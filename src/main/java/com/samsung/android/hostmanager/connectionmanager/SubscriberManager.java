/*
 * Keeps two registries for clients of the connection manager: Messengers subscribed to events, and
 * the Messenger waiting for the response to each request id. terminate clears both and sets them
 * to null, so no other method may be called after it.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.os.Messenger;

import com.samsung.android.hostmanager.connectionmanager.util.DLog;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SubscriberManager {
    private static String TAG = SubscriberManager.class.getSimpleName();

    /**
     * Copy-on-write so callers can iterate the live list that getEventSubscribers returns while
     * others register or unregister.
     */
    private CopyOnWriteArrayList<Messenger> mEventSubscriberList = null;
    /**
     * One Messenger per request id; a second put for the same id replaces the first.
     */
    private HashMap<Long, Messenger> mResponseMessengerMap = null;

    public SubscriberManager(ConnectionManager manager) {
        initialize();
    }

    private void initialize() {
        mEventSubscriberList = new CopyOnWriteArrayList<Messenger>();
        mResponseMessengerMap = new HashMap<Long, Messenger>();
    }

    public void terminate() {
        mEventSubscriberList.clear();
        mEventSubscriberList = null;
        mResponseMessengerMap.clear();
        mResponseMessengerMap = null;
    }

    /**
     * Register event subscriber
     */
    public boolean registerEventSubscriber(Messenger msgr) {
        DLog.d_service(TAG,"registerEventSubscriber : " + msgr);
        // Duplicates are appended, and unregisterEventSubscriber removes only one occurrence per
        // call.
        return mEventSubscriberList.add(msgr);
    }

    /**
     * Unregister event subscriber
     */
    public boolean unregisterEventSubscriber(Messenger msgr) {
        DLog.d_service(TAG,"unregisterEventSubscriber...");
        return mEventSubscriberList.remove(msgr);
    }

    /**
     * Get event subscribers
     */
    public CopyOnWriteArrayList<Messenger> getEventSubscribers() {
        DLog.d_service(TAG,"getEventSubscribers...");
        return mEventSubscriberList;
    }

    /**
     * Add response messenger
     */
    public void addResponseMessenger(long id, Messenger msgr) {
        // Null messengers are ignored, so no id maps to null.
        if (msgr != null)
            mResponseMessengerMap.put(id, msgr);
    }

    /**
     * Remove response messenger
     */
    public void removeResponseMessenger(long id) {
        mResponseMessengerMap.remove(id);
    }

    /**
     * Get response messenger
     */
    public Messenger getResponseMessenger(long id) {
        // Returns null for an id that was never added or was already removed.
        return mResponseMessengerMap.get(id);
    }
}
