package com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager;

import android.app.KeyguardManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.Window;
import android.view.WindowManagerGlobal;

/**
 * Dismisses the keyguard before an activity is opened for the watch.
 */
public class WindowManagerFactory {
    private static final String TAG = "WindowManagerFactory";
    private static final WindowManagerFactory sInstance = new WindowManagerFactory();

    public static WindowManagerFactory get() {
        return sInstance;
    }

    public void dismissKeyguard(KeyguardManager keyguardManager) {
        dismissKeyguard();
    }

    public void dismissKeyguard() {
        try {
            WindowManagerGlobal.getWindowManagerService().dismissKeyguard(null, null);
        } catch (RemoteException | RuntimeException e) {
            Log.w(TAG, "dismissKeyguard : " + e);
        }
    }

    /**
     * Vendor window flag; plain Android has none, so the window is left as it is.
     */
    public void enableStatusBarOpenByNotification(Window window) {
    }
}
