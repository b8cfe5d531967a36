/*
 * Receives the background data settings action and opens the root activity with extras asking it
 * to show the HMBackgroundData settings fragment for a given device. Any other action is ignored.
 * A missing device id stops the launch. In debuggable builds, short toasts report both the stop
 * and the launch.
 */
package com.samsung.android.gearfit2plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.samsung.android.gearfit2plugin.activity.HMRootActivity;
import com.samsung.android.gearfit2plugin.activity.setting.HMBackgroundData;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.log.Log;

public class PushServiceUIReceiver extends BroadcastReceiver {

    public static String TAG = "[PUSH]" + PushServiceUIReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onReceive() starts, action : " + action);

        // Only one action is handled; unmatched actions fall out of the switch with no effect.
        switch (action) {
            case "com.samsung.android.gearoplugin.ACTION_BACKGROUND_DATA_SETTINGS":
                showBackgroundDataSettingFragment(context, intent);
                break;
        }
    }

    private void showBackgroundDataSettingFragment(Context context, Intent intent) {

        String deviceId = intent.getStringExtra("deviceid");

        // TextUtils.isEmpty treats both a null and an empty device id as missing.
        if (TextUtils.isEmpty(deviceId)) {
            Log.d(TAG, "onReceive() deviceId is empty, can't go through");
            if (HostManagerUtils.DEBUGGABLE()) {
                Toast.makeText(context, "[PUSH] device id is empty", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (HostManagerUtils.DEBUGGABLE()) {
            Toast.makeText(context, "[PUSH] show fragment", Toast.LENGTH_SHORT).show();
        }

        Intent launchIntent = new Intent(context, HMRootActivity.class);
        // The fragment is named by its fully qualified class name, and the device id is forwarded
        // under the same "deviceid" key it arrived with.
        launchIntent.putExtra("showFragmentInSetting", HMBackgroundData.class.getName());
        launchIntent.putExtra("deviceid", deviceId);
        // NEW_TASK is needed because the activity is started from a receiver context.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);
    }
}
