package com.samsung.android.hostmanager.scshandler;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

public class SCSTokenNotifier {
    private static final String TAG = SCSTokenNotifier.class.getSimpleName();

    public void onReceivedToken(final Context context, String tokenInfo) {
        Log.d(TAG, "onReceivedToken");
        if (context != null) {
            BroadcastHelper.sendBroadcast(context,
                    new Intent("com.samsung.android.hostmanager.SCSTOKEN_UPDATED"),
                    "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");
        }
        Log.d(TAG, "notifyReceivedToken ends");
    }
}
