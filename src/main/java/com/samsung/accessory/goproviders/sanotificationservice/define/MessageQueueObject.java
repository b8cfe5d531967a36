package com.samsung.accessory.goproviders.sanotificationservice.define;

import android.app.Notification;

import com.samsung.accessory.goproviders.sanotificationservice.others.NotiComponent;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;

/**
 * The payload of a ForwardScheduler task.
 */
public class MessageQueueObject {
    public NotificationUnit notification;
    public NotiComponent component;
    public Notification barNoti;
    public int categoryID;
    public String _destDevID;
}
