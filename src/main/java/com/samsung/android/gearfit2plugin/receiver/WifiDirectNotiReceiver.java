/*
 * Opens ForceWifiDirectInstallDialog when the force Wi-Fi Direct install request action arrives,
 * passing along every extra from the broadcast. A null intent or context returns early, and any
 * other or null action is only logged.
 */
package com.samsung.android.gearfit2plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.gearfit2plugin.pm.activity.ForceWifiDirectInstallDialog;
import com.samsung.android.hostmanager.constant.GlobalConst;

public class WifiDirectNotiReceiver extends BroadcastReceiver {
    private static final String TAG = "PM:" + WifiDirectNotiReceiver.class.getSimpleName();
    @Override public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Force WIFI direct install show alert dialog request received");

        if ((intent == null) || (context == null)) {
            Log.d(TAG, "Received broadcast with invalid intent (null).");
            return;
        }

        String action = intent.getAction();
        if (action != null) {
            if (action.equals(GlobalConst.FORCE_WIFI_DIRECT_INSTALL_REQUEST_ACTION)) {
                Log.d(TAG, "Show WIFI direct app install alert dialog...");
                Intent i = new Intent(context.getApplicationContext(), ForceWifiDirectInstallDialog.class);

                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // Copying all extras hands the dialog whatever the sender included, without
                    // this receiver reading any key.
                    i.putExtras(extras);
                }

                // NEW_TASK is required when starting from a non-activity context;
                // EXCLUDE_FROM_RECENTS keeps the dialog out of the recent-tasks list.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.getApplicationContext().startActivity(i);
            } else {
                Log.d(TAG, "Invalid action.");
            }
        } else {
            Log.d(TAG, "Action is null.");
        }
    }
}
