/*
 * Watches the external images media store and turns each burst of changes into one delayed
 * auto-sync start. registerObserver attaches an observer that ignores null URIs, URIs that have a
 * query, and URIs without "image" in their lower-cased text. Every other change clears the pending
 * message on mHandler and posts a new one 3000 ms out. When that message fires, the handler calls
 * startAutoSync with the after-completion flag set.
 */
package com.samsung.accessory.goproviders.sagallery.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.samsung.accessory.goproviders.GoProviderApplication;

public class SAGalleryContentObserver {
    private static final String TAG = "SAGalleryContentObserver";
    private static ContentObserver mContentObserver;
    /**
     * Bound to the looper of the thread that first loads this class, so that thread must have a
     * looper. The delayed sync start runs on that thread.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Context appContext = GoProviderApplication.getAppContext();
            if (appContext !=  null) { 
                SAGalleryAppFeatures.startAutoSync(appContext, true);
            }
        }
    };
    
    private SAGalleryContentObserver() {};
    
    
    public static void registerObserver() {
        Context appContext = GoProviderApplication.getAppContext();
        if (appContext !=  null) {
            // This Handler binds to the looper of the thread calling registerObserver, and
            // onChange is delivered on that thread.
            mContentObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    if (uri == null) {
                        Log.d(TAG, "Uri is null - return");
                        return;
                    }
                    
                    Log.d(TAG, "onChanged - uri : " + uri);
                    if (uri != null && uri.getQuery() != null) {
                        Log.d(TAG, "uri.getQuery() is not null - return");
                        return;
                    }
                    
                    if (!uri.toString().toLowerCase().contains("image")) {
                        Log.d(TAG, "uri not contain image - return");
                        return;
                    }
                    
                    // Debounce bursts of changes before starting the auto sync
                    mHandler.removeCallbacksAndMessages(null);
                    // Example: changes at 0 s, 1 s and 2 s leave a single message, which fires at
                    // 5 s.
                    mHandler.sendEmptyMessageDelayed(0, 3000);
                }
            };
            
            // notifyForDescendants is false, so changes reported for URIs below this one, such as
            // a single image's URI, are not delivered to the observer.
            appContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mContentObserver);
        }
        
       }

}
