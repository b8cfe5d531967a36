/*
 * Opens the unknown-source install dialog when it receives the unknown-source request action,
 * passing the broadcast's extras on to it. Before launching, it looks up the package named in the
 * extras. It returns without a dialog when that package is not installed or shares the user id
 * checked in the code. Missing extras start nothing, and a null action, another action, or a null
 * intent or context only produce a log line.
 */
package com.samsung.android.gearfit2plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.gearfit2plugin.commonui.UnknownSourceInstallDialog;
import com.samsung.android.hostmanager.constant.GlobalConst;

public class HMUnknownSourceShowAlertReceiver extends BroadcastReceiver {

    private static final String TAG = "PM:" + "HMUnknownSourceShowAlertReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Unknown source show alert dialog request received");
        if (intent != null && context != null) {

            String action = intent.getAction();
            if (action != null) {
                if (action.equals(GlobalConst.UNKNOWN_SOURCE_REQUEST_ACTION)) {
                    Log.d(TAG, "Showing Unknown source show alert dialog...");
                    Intent activity =
                            new Intent(context.getApplicationContext(),
                                    UnknownSourceInstallDialog.class);

                    // The whole extras bundle is later copied into the dialog intent, so the
                    // dialog sees the same keys as the broadcast.
                    Bundle bundle = intent.getExtras();

                    PackageManager manager = context.getPackageManager();
                    // Without extras no dialog is started.
                    if (bundle != null) {
                        try {
                            String packageName = bundle.getString(GlobalConst.PENDING_H_PACKAGE_NAME);
                            PackageInfo packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                            // A package that shares this user id ends the handling here, so no
                            // dialog appears for it.
                            if (packageInfo != null && "com.samsung.accessory.wmanager".equalsIgnoreCase(packageInfo.sharedUserId)) {
                                Log.d(TAG, "HMUnknownSourceShowAlertReceiver : this packaged is a plugin or another manager app. don't remove!");
                                return;
                            }

                        } catch (PackageManager.NameNotFoundException e) {
                            Log.d(TAG, "HMUnknownSourceShowAlertReceiver : app not found!");
                            return;
                        }

                        activity.putExtras(bundle);
                        // NEW_TASK is needed to start an activity from the application context.
                        // EXCLUDE_FROM_RECENTS keeps the dialog out of the recent apps list.
                        activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        context.getApplicationContext().startActivity(activity);
                    }
                }
                else {
                    Log.d(TAG, "Invalid action.");
                }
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
