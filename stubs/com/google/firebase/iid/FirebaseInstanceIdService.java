// Stand-in for Firebase's token-refresh service (firebase-iid is served, but it runs only with a Firebase project
// configuration that this app does not have). Each start (action com.google.firebase.INSTANCE_ID_EVENT) tells it
// that the token was refreshed.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
