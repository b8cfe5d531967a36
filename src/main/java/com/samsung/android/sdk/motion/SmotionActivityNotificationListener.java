/*
 * Forwards activity notification events from the context sensor service to a
 * SmotionActivityNotification change listener. Only events of context type 27 are handled. Their
 * status, accuracy and timestamp become one Info built by SmotionActivityNotification.createInfo,
 * which is passed to onChanged. Other types produce no callback.
 */
package com.samsung.android.sdk.motion;

import android.hardware.scontext.SContextActivityNotification;
import android.hardware.scontext.SContextEvent;
import android.hardware.scontext.SContextListener;

final class SmotionActivityNotificationListener implements SContextListener {
    private final SmotionActivityNotification.ChangeListener listener;
    private SmotionActivityNotification notification;

    SmotionActivityNotificationListener(SmotionActivityNotification notification, SmotionActivityNotification.ChangeListener listener) {
        this.notification = notification;
        this.listener = listener;
    }

    public final void onSContextChanged(SContextEvent event) {
        if(event.scontext.getType() == 27) {
            SContextActivityNotification activityNotification = event.getActivityNotificationContext();

            int status;
            int accuracy;
            long timeStamp;
            status = activityNotification.getStatus();
            accuracy = activityNotification.getAccuracy();
            timeStamp = activityNotification.getTimeStamp();

            // The listener gets a single Info per event rather than an array, and the notification
            // object is only passed through to createInfo.
            SmotionActivityNotification.Info info = SmotionActivityNotification.createInfo(this.notification, timeStamp, status, accuracy);
            this.listener.onChanged(info);
        }
    }
}
