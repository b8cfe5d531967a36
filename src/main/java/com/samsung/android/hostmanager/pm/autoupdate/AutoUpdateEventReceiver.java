package com.samsung.android.hostmanager.pm.autoupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.hostmanager.pm.log.Log;

/**
 * Receives AutoUpdateTimer's alarm: the auto update time has come, so the controller checks the
 * watch apps for updates.
 */
public class AutoUpdateEventReceiver extends BroadcastReceiver {
    private static final String TAG = "PM:" + AutoUpdateEventReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive " + intent);
        AutoUpdateControllerFactory.getInstance().checkUpdateApps();
    }
}
