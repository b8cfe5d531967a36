/*
 * Handles notification-ticker messages for a window held only weakly, so this handler does not
 * keep the window from being collected. Each message logs whether the ticker starts or ends, read
 * from the bundle boolean data. In both cases it then passes the window, if it still exists, to
 * Utilities.enableStatusBarOpenByNotification.
 */
package com.samsung.android.gearfit2plugin.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;

import java.lang.ref.WeakReference;

public class NotiTickerListener extends Handler {
    private static final String TAG = NotiTickerListener.class.getSimpleName();
    private final WeakReference<Window> mWindow;

    public NotiTickerListener(Window window) {
        mWindow = new WeakReference<Window>(window);
    }

    @Override
    public void handleMessage(Message msg) {

        Log.d(TAG, "handleMessage() ");
        Bundle b = msg.getData();
        if (b != null && b.getBoolean("data")) {
            Log.d(TAG, "start show notification ticker - disable full screen");
        } else {
            Log.d(TAG, "end show notification ticker - enable full screen");
        }
        Window w = mWindow.get();
        if (w != null) {
            Utilities.enableStatusBarOpenByNotification(w);

        }
    }
}
