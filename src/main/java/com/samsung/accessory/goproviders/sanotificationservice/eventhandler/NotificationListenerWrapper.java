/*
 * Base notification listener that logs listener hint changes and gives empty default bodies for
 * the init-data and panel-clearing hooks. Code holding this type can call those hooks on any
 * listener, and NotificationListenerLegacy supplies the real behaviour.
 */
package com.samsung.accessory.goproviders.sanotificationservice.eventhandler;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;

public class NotificationListenerWrapper extends NotificationListenerService {

    private static final String TAG = "NotificationListenerWrapper";

    @Override
    public void onListenerHintsChanged(int hints) {
        String hint = "";
        // A value not listed below, such as 3, keeps the empty label. It logs as "(3)" with no
        // name.
        switch(hints) {
            case 0:
                hint = "HINT_RECOVER_NORMAL";
                break;
            // Every host disable hint is logged under the same label
            case 1:
            case 2:
            case 4:
                hint = "HINT_HOST_DISABLE_EFFECTS";
                break;
        }
        NSLog.i(TAG, "onListenerHintsChanged : " + hint + "(" + hints + ")");
        super.onListenerHintsChanged(hints);
    }

    /**
     * Does nothing here, so calls on the base type are safely ignored.
     */
    public void sendReceivedInitData(Object _data) {

    }

    public void clearNotificationFromPanel(int notificaitonID,
                                             NotificationUnit notificationUnit) {

    }
    public void clearNotificationFromPanel(int notificaitonID, String packagename,String tagName) {

    }
    public void clearNotificationFromPanel(
            StatusBarNotification sbn) {

    }

}
