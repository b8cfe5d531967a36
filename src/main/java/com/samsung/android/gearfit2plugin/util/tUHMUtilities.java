/*
 * Starts activities in the package returned by HostManagerApplication.getTuhmPackageName(). The
 * device and update launchers both build their intent through getstartUHMIntent, which carries the
 * connection status and a from-plugin marker, and they catch and log ActivityNotFoundException
 * themselves. The contact-us launcher instead names an explicit action and component and lets that
 * exception reach its caller.
 */
package com.samsung.android.gearfit2plugin.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.gearfit2plugin.HostManagerApplication;

public abstract class tUHMUtilities {
    private static String TAG = "tUHMUtilities";

    public static void startNewDeviceActivity(Context context, boolean connStatus) {
        Log.i(TAG, "startNewDeviceActivity(" + connStatus + ")");
        // Shared builder, so this launch and the update launch carry identical package, extras and
        // flags.
        Intent intent = getstartUHMIntent(connStatus);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "can not find activity, intent[" + intent + "]");
        }
    }


    /**
     * Unlike the two other launchers, a missing activity is not caught here, so callers must
     * handle ActivityNotFoundException.
     */
    public static void startTuhmContactUs(Context context) throws ActivityNotFoundException {
        final String tuhmPackageName = HostManagerApplication.getTuhmPackageName();
        Intent intent = new Intent("android.intent.action.CONTACT_US");

        intent.setComponent(new ComponentName(tuhmPackageName,
                "com.samsung.android.app.watchmanager.setupwizard.contactus.ContactUsActivity"));
        intent.setPackage(tuhmPackageName);
        intent.putExtra("pluginName", "Gear Fit2 Plugin");
        intent.putExtra("isFromPlugin", true);
        // setFlags replaces every existing flag, so it must come before addFlags, or NEW_TASK
        // would be wiped.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Needed because the context may not be an Activity, and Android rejects startActivity
        // from a non-Activity context without NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startUpdateModuleActivity(Context context, boolean connStatus) {
        Log.i(TAG, "startUpdateModuleActivity(" + connStatus + ")");
        Intent intent = getstartUHMIntent(connStatus);
        // Added after the shared builder, so only this path marks the launch as coming from an
        // update notification.
        intent.putExtra("isFromUpdateNotification", true);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "can not find activity, intent[" + intent + "]");
        }
    }


    private static Intent getstartUHMIntent(boolean connStatus) {
        // Only the package is set; no action or component is given, so the system decides which
        // activity in that package resolves.
        Intent intent = new Intent();
        intent.setPackage(HostManagerApplication.getTuhmPackageName());
        intent.putExtra("connstatus", connStatus);
        intent.putExtra("isFromPlugin", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
