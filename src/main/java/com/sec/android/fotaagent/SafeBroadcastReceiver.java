package com.sec.android.fotaagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sec.android.fotaprovider.common.Log;

/**
 * A receiver whose handle() sees the intent and its action in fields. What handle() throws is
 * logged, so a failed update step cannot end the app's process.
 */
public abstract class SafeBroadcastReceiver extends BroadcastReceiver {
    protected String action = null;
    protected Intent intent = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.W("intent is null");
            return;
        }
        this.intent = intent;
        this.action = intent.getAction();

        try {
            handle();
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    protected abstract void handle();
}
