/*
 * Lazily created singleton that routes each Message to one EventCallback, chosen by its what code.
 * registerCallback stores a callback under an int code. notifyEvent looks up msg.what and calls
 * onReceivedEvent on the match, or logs a warning when none is registered.
 */
package com.samsung.accessory.goproviders.sanotificationservice.eventhandler;

import android.os.Message;

import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;

import java.util.HashMap;

public class NotifyEventCallback {

    private static final String TAG = "NotifyEventCallback";

    /**
     * Holds one callback per message code, so registering a code again replaces the earlier
     * callback.
     */
    private HashMap<Integer, EventCallback> mControlCallbackListeners = null;

    private static NotifyEventCallback mNotifyEventCallback;

    public NotifyEventCallback() {
        mControlCallbackListeners = new HashMap<Integer, EventCallback>();
    }

    /**
     * Creates the shared instance on first call and returns the same one afterwards.
     */
    public static NotifyEventCallback getInstance() {
        if (mNotifyEventCallback == null) {
            mNotifyEventCallback = new NotifyEventCallback();
            NSLog.i(TAG, "getInstance - no instance. create object");
        }

        return mNotifyEventCallback;
    }

    public void registerCallback(EventCallback callback, int msg) {
        if (mControlCallbackListeners == null) {
            NSLog.i(TAG, "registerCallback - no instance. return");
            return;
        }

        NSLog.i(TAG, "registerCallback : " + callback.toString());
        // Example: registering A and then B for code 5 leaves only B to receive what=5 messages.
        mControlCallbackListeners.put(msg, callback);
    }

    public void notifyEvent(Message msg) {
        if (mControlCallbackListeners == null) {
            NSLog.i(TAG, "notifyEvent - no instance. return");
            return;
        }

        // Looks up the callback only by what. arg1, arg2 and obj travel unchanged to the callback.
        EventCallback callback = mControlCallbackListeners.get(msg.what);
        
        if (callback != null)
            callback.onReceivedEvent(msg);
        else 
        	NSLog.w(TAG, "ControlCallback listener is null");
    }
}
