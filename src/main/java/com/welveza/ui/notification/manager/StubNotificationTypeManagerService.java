/*
 * Placeholder NotificationTypeManagerService that does no work. Binding returns null, and each
 * start request logs a warning and stops the service.
 */
package com.welveza.ui.notification.manager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sec.android.fotaprovider.common.Log;

public class StubNotificationTypeManagerService extends Service implements NotificationTypeManagerService {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.W("should not be called");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.W("should not be called");
        // Stops only if startId is the latest request, and START_NOT_STICKY keeps the system from
        // restarting it.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.I("");
    }
}
