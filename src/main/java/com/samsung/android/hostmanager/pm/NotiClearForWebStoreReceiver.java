package com.samsung.android.hostmanager.pm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateNotificationUtil;
import com.samsung.android.hostmanager.pm.log.Log;

/**
 * The web store page was opened from an install notification: the names gathered for the web
 * store's install notifications are cleared.
 */
public class NotiClearForWebStoreReceiver extends BroadcastReceiver {
    private static final String TAG = "PM:" + NotiClearForWebStoreReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive " + intent);
        AutoUpdateNotificationUtil.clearWebStoreInstalledAppNames();
    }
}
