/*
 * Service subclass built with an explicit context that it keeps under a mutex. It is never bound
 * (onBind returns null), has an empty initialize hook and starts an event thread lazily.
 */
package com.samsung.accessory.goproviders.sanotificationservice.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;

public class NotificationManager extends Service 
{
    private static final String      TAG               = "NotificationManager";
    private Context                  mContext          = null;
    private final Object             mContextMutex     = new Object();
    private HandlerThread          mEventThread      = null;  

    public NotificationManager(Context context)
    {
        NSLog.i(TAG, "onCreate..");

        // The SDK level is read only for logging.
        int sdkVer = Build.VERSION.SDK_INT;
        NSLog.i(TAG, "[INFO] SDK version : " + sdkVer);

        // Writes to the context go through mContextMutex.
        synchronized (mContextMutex) 
        {
            mContext = context;
        }
    }    
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    void initialize()
    {
    }
    
    /**
     * Synchronized, so concurrent callers share one HandlerThread; the thread is started on first
     * use, and getLooper blocks until its looper is ready.
     */
    private synchronized Looper getNSLooper() 
    {
        NSLog.i(TAG, "mLooperForCM looper - no instance. create object");

        if (mEventThread == null) {
            mEventThread = new HandlerThread("THR:NSEvent");
            mEventThread.start();
        }
        return mEventThread.getLooper();
    }    
    
    
       
}
