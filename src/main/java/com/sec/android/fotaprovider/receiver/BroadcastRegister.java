package com.sec.android.fotaprovider.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sec.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.common.Log;

/**
 * Receivers of system events that the FOTA provider registers at run time: the user unlock, after
 * which the setup that waited for it (FotaProviderApplication.appInitialize) runs.
 */
public class BroadcastRegister {
    private static BroadcastRegister sInstance = null;

    private BroadcastReceiver mSystemEventReceiver = null;

    public static synchronized BroadcastRegister getInstance() {
        if (sInstance == null) {
            sInstance = new BroadcastRegister();
        }
        return sInstance;
    }

    public synchronized void registerSystemEventReceiverForUserUnlockedFilter(Context context) {
        if (mSystemEventReceiver != null) {
            return;
        }
        mSystemEventReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.I("Receive broadcast message:" + intent.getAction());
                FotaProviderApplication.appInitialize();
            }
        };
        context.registerReceiver(mSystemEventReceiver, new IntentFilter(Intent.ACTION_USER_UNLOCKED));
    }

    public synchronized void unregisterSystemEventReceiverWithAllFilters(Context context) {
        if (mSystemEventReceiver != null) {
            context.unregisterReceiver(mSystemEventReceiver);
            mSystemEventReceiver = null;
        }
    }
}
