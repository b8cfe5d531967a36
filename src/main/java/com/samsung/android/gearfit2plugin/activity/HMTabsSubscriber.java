/*
 * Process-wide singleton that keeps three listener lists, one each for tab select, unselect and
 * connect events. Overloaded subscribe and unsubscribe pick the list from the listener's declared
 * interface type and ignore null. Each notify method calls action(tab) on that list's listeners in
 * subscription order. Every public method is synchronized on the single instance.
 */
package com.samsung.android.gearfit2plugin.activity;

import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class HMTabsSubscriber {
    private static final String TAG = HMTabsSubscriber.class.getSimpleName();

    /**
     * LinkedList allows duplicates: a listener subscribed twice is called twice, and each
     * unsubscribe removes only one occurrence.
     */
    private List<ITabs.ISelectTabListener> selectedList = new LinkedList<>();
    private List<ITabs.IUnSelectTabListener> unselectedList = new LinkedList<>();
    private List<ITabs.IConnectTabListener> connectedList = new LinkedList<>();

    /**
     * The Holder class is initialized on the first call, and JVM class initialization makes the
     * single instance safe to create across threads.
     */
    public static HMTabsSubscriber getInstance() {
        return HMTabsSubscriber.Holder.instance;
    }

    /**
     * The overload is chosen at compile time from the argument's declared type, not its runtime
     * class.
     */
    public synchronized void subscribe(ITabs.ISelectTabListener listener) {
        if (!verify(listener)) return;

        selectedList.add(listener);
    }

    public synchronized void unsubscribe(ITabs.ISelectTabListener listener) {
        if (!verify(listener)) return;

        selectedList.remove(listener);
    }

    public synchronized void subscribe(ITabs.IUnSelectTabListener listener) {
        if (!verify(listener)) return;

        unselectedList.add(listener);
    }

    public synchronized void unsubscribe(ITabs.IUnSelectTabListener listener) {
        if (!verify(listener)) return;

        unselectedList.remove(listener);
    }

    public synchronized void subscribe(ITabs.IConnectTabListener listener) {
        if (!verify(listener)) return;

        connectedList.add(listener);
    }

    public synchronized void unsubscribe(ITabs.IConnectTabListener listener) {
        if (!verify(listener)) return;

        connectedList.remove(listener);
    }

    /**
     * Listeners run while the lock is held. Iteration runs over a copy, so a listener may subscribe
     * or unsubscribe from action(); the change takes effect from the next notification.
     */
    public synchronized void notifySelected(int tab) {
        Log.d(TAG, "notifySelected [" + tab + "]");

        for (ITabs.ISelectTabListener listener : new LinkedList<>(selectedList)) {
            listener.action(tab);
        }
    }

    public synchronized void notifyUnSelected(int tab) {
        Log.d(TAG, "notifyUnSelected [" + tab + "]");

        for (ITabs.IUnSelectTabListener listener : new LinkedList<>(unselectedList)) {
            listener.action(tab);
        }
    }

    public synchronized void notifyConnected(int tab) {
        Log.d(TAG, "notifyConnected [" + tab + "]");

        for (ITabs.IConnectTabListener listener : new LinkedList<>(connectedList)) {
            listener.action(tab);
        }
    }

    /**
     * The null check is the only validation, so the same listener can be added more than once.
     */
    private boolean verify(ITabs.TabListener listener) {
        return listener != null;
    }

    private static class Holder {
        private static final HMTabsSubscriber instance = new HMTabsSubscriber();
    }
}
