/*
 * Relays one system broadcast under the provider's own action: when the received intent's action
 * equals ACTION_RAD_POPUP, a fresh ACTION_PROVIDER_RAD_POPUP intent with no extras is sent through
 * BroadcastHelper, and any other action is ignored.
 */
package com.samsung.accessory.goproviders.sacallhandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

public class SACallHandlerPermissionedEventReceiver extends BroadcastReceiver {
    private static final String TAG = "SACallHandlerPermissionedEventReceiver";
    public static final String ACTION_PROVIDER_RAD_POPUP = "com.samsung.appcessory.callhandlerprovider.ACTION_RAD_POPUP";
    public static final String ACTION_RAD_POPUP = "com.android.phone.ACTION_RAD_POPUP";

    @Override
    public void onReceive(Context context, Intent intent) {
        // equals is called on the constant, so an intent with a null action is ignored rather than
        // throwing.
        if (ACTION_RAD_POPUP.equals(intent.getAction())) {
            Log.d(TAG, "CallBroadcastReceiver ACTION_RAD_POPUP");
            Intent rad_intent = new Intent(ACTION_PROVIDER_RAD_POPUP);
            BroadcastHelper.sendBroadcast(context, rad_intent);
        }
    }
}
