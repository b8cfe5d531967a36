/*
 * Turns the plugin launch-activity broadcast into a start of the root activity, marking which
 * screen the "dest" extra asked for with one string extra. The comparison is case-insensitive over
 * four known names. Anything else, including a missing dest, falls through to the TTS marker. The
 * device id extra is forwarded unchanged.
 */
package com.samsung.android.gearfit2plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.gearfit2plugin.activity.HMRootActivity;

public class QConnectReceiver extends BroadcastReceiver {

    private static final String TAG = QConnectReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Checking for null first keeps a broadcast without an action from throwing; other actions
        // are ignored.
        if (action != null && action.equals("com.samsung.android.plugin.launchactivity")) {
            String classToBeLaunched = intent.getStringExtra("dest");
            Log.d(TAG, "com.samsung.android.plugin.launchactivity" + " dest = " + classToBeLaunched
                    + " deviceid = "
                    + intent.getStringExtra("deviceid"));
            Intent launchIntent = new Intent(context.getApplicationContext(), HMRootActivity.class);
            // equalsIgnoreCase is called on the literals, so a null dest raises no exception and
            // simply matches none of them.
            if ("texttempate".equalsIgnoreCase(classToBeLaunched)) {
                Log.d(TAG, "Launch texttempate ");
                // Each marker is the string "true", not a boolean, and only one marker is set per
                // launch.
                launchIntent.putExtra("fromTextTemplateLauncherReceiver", "true");
            } else if ("callrejection".equalsIgnoreCase(classToBeLaunched)) {
                Log.d(TAG, "Launch callrejection ");
                launchIntent.putExtra("fromCallrejectionLauncherReceiver", "true");
            } else if ("updategm".equalsIgnoreCase(classToBeLaunched)) {
                Log.d(TAG, "Launch update ger manager ");
                launchIntent.putExtra("fromUpdateGMLauncherReceiver", "true");
            } else if ("findmygear".equalsIgnoreCase(classToBeLaunched)) {
                Log.d(TAG, "Launch find my gear ");
                launchIntent.putExtra("fromFindmygearLauncherReceiver", "true");
            } else {
                Log.d(TAG, "Launch TTS ");
                launchIntent.putExtra("fromTTSLauncherReceiver", "true");
            }
            // Forwarded even when absent, in which case the extra holds null.
            launchIntent.putExtra("deviceid", intent.getStringExtra("deviceid"));
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }
    }

}
