/*
 * Routes broadcasts to UseGearAgainManager. A wearable disconnect starts the reminder countdown,
 * and a reconnect tears it all down. The re-arm action restores the saved alarm. Any other intent,
 * including the manager's alarm, which has no action, posts the next reminder and schedules the
 * one after.
 */
package com.samsung.android.gearfit2plugin.pm.usegearagain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import com.samsung.android.hostmanager.constant.PMConstant;

public class UseGearAgainReceiver extends BroadcastReceiver {
    private static final String CONNECT_ACTION = "com.samsung.android.wearable.action.WEARABLE_DEVICE_CONNECTED";
    private static final String DISCONNECT_ACTION = "com.samsung.android.wearable.action.WEARABLE_DEVICE_DISCONNECTED";
    private static final String TAG = ("PM:" + "UseGearAgainReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        UseGearAgainManager uGAManager = new UseGearAgainManager();
        if (intent != null) {
            Log.d(TAG, "action : " + intent.getAction());
            if (PMConstant.USE_GEAR_AGAIN_ACTION.equals(intent.getAction())) {
                uGAManager.setTimerAfterBootCompleted(context);
            } else if (CONNECT_ACTION.equals(intent.getAction())) {
                // Reconnecting clears the notification and the welcome flag, cancels the alarm,
                // resets to stage 1 and forgets the device, so the next disconnect starts again at
                // 15 days.
                uGAManager.cancelNotification(context);
                uGAManager.cancelTimer(context);
                uGAManager.setType(context, 1);
                uGAManager.setDisconnectedDeviceId(context, null);
            } else if (DISCONNECT_ACTION.equals(intent.getAction())) {
                uGAManager.setTimer(context);
                // The timer is armed from whatever stage is stored, which is 1 after a reconnect
                // or on a fresh install.
                uGAManager.setDisconnectedDeviceId(context, intent.getStringExtra("device_address"));
            } else {
                Log.d(TAG, "alarm~!alarm~!!");
                // The notification must be shown before setTimer runs: showing advances the stage,
                // so the next alarm uses the following delay.
                uGAManager.showNotification(context);
                uGAManager.setTimer(context);
            }
        } else {
            Log.d(TAG, "intent is null");
        }
    }
}
