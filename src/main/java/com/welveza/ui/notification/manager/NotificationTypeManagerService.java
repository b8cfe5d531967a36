package com.welveza.ui.notification.manager;

/**
 * Marks the notification-type manager's service.
 */
public interface NotificationTypeManagerService {
}
