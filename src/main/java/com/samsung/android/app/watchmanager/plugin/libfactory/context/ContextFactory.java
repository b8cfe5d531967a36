package com.samsung.android.app.watchmanager.plugin.libfactory.context;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.UserHandle;

public class ContextFactory {
    private static final ContextFactory sInstance = new ContextFactory();

    public static ContextFactory get() {
        return sInstance;
    }

    /**
     * Name of the vendor motion service; a plain phone has no such service.
     */
    public String MOTION_RECOGNITION_SERVICE() {
        return "motion_recognition";
    }

    public Intent registerReceiverAsUser(Context context, BroadcastReceiver receiver, UserHandle user, IntentFilter filter,
                                         String permission, Handler handler) throws NoSuchMethodException {
        return context.registerReceiverAsUser(receiver, user, filter, permission, handler);
    }
}
