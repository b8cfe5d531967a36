package com.samsung.android.hostmanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The ongoing foreground service that ServiceHelper starts while the watch link needs the app
 * kept alive; it shows ServiceHelper's notification until it is stopped.
 */
public class ForegroundService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ServiceHelper.startForeground(this);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
