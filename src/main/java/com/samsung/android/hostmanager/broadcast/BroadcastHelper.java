package com.samsung.android.hostmanager.broadcast;

import android.content.Context;
import android.content.Intent;

import android.util.Log;

/**
 * Sends the app's broadcasts, with or without a permission the receivers must hold.
 */
public class BroadcastHelper {
    private static final String TAG = "BroadcastHelper";

    public static void sendBroadcast(Context context, Intent intent) {
        Log.d(TAG, "sendBroadcast() " + intent.getAction());
        context.sendBroadcast(intent);
    }

    public static void sendBroadcast(Context context, Intent intent, String permission) {
        Log.d(TAG, "sendBroadcast() " + intent.getAction() + ", permission " + permission);
        context.sendBroadcast(intent, permission);
    }
}
