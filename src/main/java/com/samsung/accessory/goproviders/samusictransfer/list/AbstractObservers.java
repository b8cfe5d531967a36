package com.samsung.accessory.goproviders.samusictransfer.list;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners of one kind, told in the order they were added; a listener is added once.
 */
public abstract class AbstractObservers<T> {
    protected final CopyOnWriteArrayList<T> mObserver = new CopyOnWriteArrayList<>();

    public void add(T observer) {
        mObserver.addIfAbsent(observer);
    }

    public void remove(T observer) {
        mObserver.remove(observer);
    }
}
