/*
 * Turns a broadcast into an activity launch from the application context, choosing the target
 * class by the action's suffix before copying extras and flags. The action string is logged first.
 * A null action, intent or context stops with a log line only.
 */
package com.samsung.android.gearfit2plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.gearfit2plugin.pm.activity.MasterAppDialogActivity;
import com.samsung.android.gearfit2plugin.pm.activity.PMErrorNotiActivity;

/**
 * Any non-null action opens PMErrorNotiActivity, but the master and companion app notices open
 * MasterAppDialogActivity. The extras are forwarded whole when present.
 */
public class PMErrorNotiReceiver extends BroadcastReceiver {

    private static final String TAG = "PM:" + "PMErrorNotiReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "PM Error show alert dialog request received.");

        if (intent != null && context != null) {

            String action = intent.getAction();
            if (action != null) {
                Log.d(TAG, action);
                // PMErrorNotiActivity is the default target, and setClass below may replace it.
                // The extras and flags are applied afterwards, so they reach whichever class is
                // chosen.
                Intent activity =
                        new Intent(context.getApplicationContext(),
                                PMErrorNotiActivity.class);
                // The master and companion app notices go, with their action, to the dialog that
                // tells them apart.
                if (action.endsWith("_APP_INSTALL_NOTI") || action.endsWith("_APP_UNINSTALLED_NOTI")) {
                    activity.setClass(context.getApplicationContext(), MasterAppDialogActivity.class);
                    activity.setAction(action);
                }

                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    activity.putExtras(bundle);
                }

                // setFlags replaces any flags already on the intent; NEW_TASK is required when
                // starting from an application context.
                activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.getApplicationContext().startActivity(activity);
            }
            else {
                Log.d(TAG, "Action is null.");
            }
        }
        else {
            Log.d(TAG, "Received broadcast with invalid intent (null).");
        }
    }
}
