/*
 * Sends events to controller callbacks by name. Controllers register a ControlCallback under a
 * target name, and notifyEvent looks that name up and calls onReceivedEvent on the caller's
 * thread. getInstance creates one shared instance the first time it is called, but the public
 * constructor also allows separate instances, each with its own map.
 */
package com.samsung.android.hostmanager.connectionmanager.eventhandler;

import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.hostmanager.connectionmanager.ControlCallback;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

import java.util.HashMap;

public class NotifyEventCallback {
    private static NotifyEventCallback mNotifyEventCallback;
    private static final String TAG = "NotifyEventCallback";
    private HashMap<String, ControlCallback> mControlCallbackListeners = null;

    public NotifyEventCallback() {
        mControlCallbackListeners = new HashMap<String, ControlCallback>();
    }

    public static NotifyEventCallback getInstance() {
        if (mNotifyEventCallback == null) {
            mNotifyEventCallback = new NotifyEventCallback();
            DLog.d_service(TAG, "getInstance - no instance. create object");
        }
        return mNotifyEventCallback;
    }

    public void registerCallback(ControlCallback callback, String targetControllerName) {
        DLog.d_service(TAG, "registerCallback : " + targetControllerName + " - " + callback.toString());
        if (mControlCallbackListeners == null) {
            DLog.d_service(TAG, "registerCallback - no instance. return");
            return;
        }
        // One callback per name: registering a second callback under the same name replaces the
        // first.
        mControlCallbackListeners.put(targetControllerName, callback);
    }

    public void notifyEvent(String targetControllerName, int event, Bundle data, Intent intent) {
        if (mControlCallbackListeners == null) {
            DLog.d_service(TAG, "notifyEvent - no instance. return");
            return;
        }
        // An unregistered name logs a warning and the event is dropped without any error to the
        // caller.
        ControlCallback mEventCallback = mControlCallbackListeners.get(targetControllerName);
        if (mEventCallback != null) {
            mEventCallback.onReceivedEvent(event, data, intent);
        } else {
            DLog.w_service(TAG, "ControlCallback listener is null");
        }
    }
}
