/*
 * Caches bitmaps in memory under string keys, shared by the whole process through one lazily
 * created instance. The map lives in the static holder class, so every caller of getMemoryCache
 * reads and writes the same ConcurrentHashMap.
 */
package com.samsung.android.gearfit2plugin.activity.notification;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationListMemoryCache {
    private static final String TAG = "NotificationListMemoryCache";

    /**
     * The holder is only initialised on first use, which creates both the instance and the map at
     * that point without explicit locking.
     */
    private static class InstanceHolder {
        private static final NotificationListMemoryCache memoryCacheInstance = new NotificationListMemoryCache();

        private static Map<String, Bitmap> cache = new ConcurrentHashMap<>();
    }

    private NotificationListMemoryCache() {
    }

    public static NotificationListMemoryCache getMemoryCache() {
        return InstanceHolder.memoryCacheInstance;
    }

    /**
     * ConcurrentHashMap rejects a null key with NullPointerException, so a null key is caught here
     * and answered with null instead of throwing.
     */
    public Bitmap get(String key) {
        try {
            if (!InstanceHolder.cache.containsKey(key)) {
                return null;
            }
            return InstanceHolder.cache.get(key);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * putIfAbsent keeps the first bitmap stored for a key, so a later put with the same key leaves
     * the old bitmap in place.
     */
    public void put(String key, Bitmap bitmap) {
        if(InstanceHolder.cache != null) {
            ((ConcurrentHashMap<String, Bitmap>) InstanceHolder.cache).putIfAbsent(key, bitmap);
        }
    }

    public void clear() {
        try {
            InstanceHolder.cache.clear();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike get, there is no catch here, so a null key throws NullPointerException to the caller.
     */
    public boolean containsKey(String key) {
        return InstanceHolder.cache.containsKey(key);
    }
}
