/*
 * Receives broadcasts and, for the UPDATE_NOTI_ACK action only, hands the intent to
 * SAWatchRelay.updateSyncState to update sync state.
 */
package com.samsung.accessory.saproviders.samessage.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.accessory.saproviders.samessage.SAWatchRelay;
import com.samsung.accessory.saproviders.samessage.debug.Log;

public class SASapNotiAckReceiver extends BroadcastReceiver {
    public static final String TAG = "GM/SASapNotiAckReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onReceive() : " + action);

        // A null or empty action is ignored, and so is any action other than the single one
        // compared below.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if ("com.samsung.accessory.intent.action.UPDATE_NOTI_ACK".equals(action)) {
            SAWatchRelay.updateSyncState(context, intent);
        }
    }
}
