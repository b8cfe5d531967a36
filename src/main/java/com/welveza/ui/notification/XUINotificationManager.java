package com.welveza.ui.notification;

import android.app.NotificationManager;

import com.welveza.XDMDmUtils;
import com.welveza.ui.notification.manager.NotificationType;

/**
 * Shows the update's one notification. Indicators come as a NotificationType or as an
 * XUIInterface.XUI_INDICATOR_* value; one with no type (XUI_INDICATOR_OFF, XUI_INDICATOR_ALL_OFF) removes it.
 */
public class XUINotificationManager {
    private static final int NOTIFICATION_ID = 1;
    private static final XUINotificationManager m_Instance = new XUINotificationManager();

    private NotificationType m_CurrentType = null;

    public static XUINotificationManager getInstance() {
        return m_Instance;
    }

    public static void xuiSetIndicator(int nIndicator) {
        for (NotificationType type : NotificationType.values()) {
            if (type.xuiGetIndicator() == nIndicator) {
                m_Instance.xuiSetIndicator(type);
                return;
            }
        }
        m_Instance.xuiRemoveNotification(m_Instance.m_CurrentType);
    }

    public synchronized void xuiSetIndicator(NotificationType type) {
        XDMDmUtils.getContext().getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, type.xdmGetNotification());
        m_CurrentType = type;
    }

    public synchronized void xuiRemoveNotification(NotificationType type) {
        if (type != null && type == m_CurrentType) {
            XDMDmUtils.getContext().getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
            m_CurrentType = null;
        }
    }

    public NotificationType xuiGetNotificationType() {
        return m_CurrentType;
    }
}
