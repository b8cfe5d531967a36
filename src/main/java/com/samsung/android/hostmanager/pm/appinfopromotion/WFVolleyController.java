package com.samsung.android.hostmanager.pm.appinfopromotion;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.samsung.android.hostmanager.HMApplication;

/**
 * The request queue and image loader of the watch-faces-for-you requests, made once for the app.
 * Loaded images stay in a small memory cache.
 */
public final class WFVolleyController {
    private static final int IMAGE_CACHE_ENTRIES = 20;
    private static WFVolleyController sInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private WFVolleyController() {
    }

    public static synchronized WFVolleyController getInstance() {
        if (sInstance == null) {
            sInstance = new WFVolleyController();
        }
        return sInstance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(HMApplication.getAppContext());
        }
        return mRequestQueue;
    }

    public synchronized ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                private final LruCache<String, Bitmap> mCache = new LruCache<>(IMAGE_CACHE_ENTRIES);

                @Override
                public Bitmap getBitmap(String url) {
                    return mCache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    mCache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }
}
