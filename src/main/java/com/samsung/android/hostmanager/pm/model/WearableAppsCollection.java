/*
 * Keeps an ordered list of wearable applications and supports lookup and removal by package name,
 * by position or by equals. Lookups scan from the front and stop at the first match, so when
 * package names are duplicated only the earliest entry is found or removed. The list is either the
 * caller's own list, stored without copying, or a new LinkedList, and the iterator indexes
 * directly into it.
 */
package com.samsung.android.hostmanager.pm.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class WearableAppsCollection implements IWearableAppsCollection {
    
    private static final String TAG = new StringBuilder().append("PM").append(":")
            .append(WearableAppsCollection.class.getSimpleName()).toString();
    
    protected List<IWearableApplication> mCollection;
    
    /**
     * A null list is refused with an exception, so both constructors leave a non-null list.
     */
    public WearableAppsCollection(List<IWearableApplication> collection) {
        
        if (collection == null) {
            throw new UnsupportedOperationException("Can not accept null object");
        }
        
        this.mCollection = collection;
    }
    
    public WearableAppsCollection() {
        mCollection = new LinkedList<IWearableApplication>();
    }
    
    @Override
    public void add(IWearableApplication object) {
        this.mCollection.add(object);
    }
    
    @Override
    public int size() {
        
        // Returns -1 instead of a size when the list is null, which callers can tell apart from an
        // empty collection's 0.
        return (mCollection == null) ? -1 : mCollection.size();
    }
    
    @Override
    public IWearableApplication get(String packageName) {
        Log.d(TAG, "get by packagename [" + packageName + "]");
        IWearableApplication res = null;
        
        // A null or empty package name returns null without scanning, even though the logged
        // message mentions only the collection.
        if (mCollection == null || TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "collection is null");
        } else {
            for (IWearableApplication app : mCollection) {
                
                if (packageName.equals(app.getPackageName())) {
                    res = app;
                    break;
                }
            }
        }
        
        Log.d(TAG, "get, res [" + res + "]");
        return res;
    }
    
    @Override
    public IWearableApplication get(int index) {
        Log.d(TAG, "get by index [" + index + "]");
        IWearableApplication res = null;
        
        // An index at or past the end yields null instead of an exception: with three entries,
        // index 3 returns null.
        if (mCollection == null || index >= mCollection.size()) {
            Log.e(TAG, "collection is null");
        } else {
            res = mCollection.get(index);
        }
        
        Log.d(TAG, "get, res [" + res + "]");
        return res;
    }
    
    @Override
    public boolean remove(String packageName) {
        Log.d(TAG, "remove by packagename [" + packageName + "]");
        boolean res = false;
        
        if (mCollection == null || TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "collection is null");
        } else {
            for (IWearableApplication app : mCollection) {
                
                if (packageName.equals(app.getPackageName())) {
                    // The removal inside the for-each is followed at once by break, so iteration
                    // never continues over the changed list.
                    mCollection.remove(app);
                    res = true;
                    break;
                }
            }
        }
        
        return res;
    }
    
    @Override
    public boolean remove(IWearableApplication object) {
        Log.d(TAG, "remove by IWearableApplication [" + object + "]");
        boolean res = false;
        
        if (mCollection == null) {
            Log.e(TAG, "collection is null");
        } else {
            if (mCollection.contains(object)) {
                mCollection.remove(object);
                res = true;
            }
        }
        
        Log.d(TAG, "remove, res [" + res + "]");
        return res;
    }
    
    @Override
    public Iterator<IWearableApplication> iterator() {
        return new WearableIterator();
    }
    
    private final class WearableIterator implements Iterator<IWearableApplication> {
        /**
         * Points at the next element to return. next reads at the index and then increments it,
         * and remove steps it back one, so the element just returned is deleted and the following
         * one is not skipped.
         */
        private int index = 0;
        
        @Override
        public boolean hasNext() {
            return index < mCollection.size();
        }
        
        @Override
        public IWearableApplication next() {
            return mCollection.get(index++);
        }
        
        @Override
        public void remove() {
            index--;
            mCollection.remove(index);
        }
    }
    
}
