package com.samsung.accessory.goproviders.sanotificationservice.others;

import com.samsung.accessory.goproviders.sanotificationservice.define.NotiHeaderComponent;
import com.samsung.android.hostmanager.aidl.NotificationInfo;

/**
 * A packet to build: its header and the host manager's attribute list for the app.
 */
public class NotiComponent {
    private NotiHeaderComponent mHeaderComponent = new NotiHeaderComponent();
    private NotificationInfo mNotificationInfo;

    public NotiHeaderComponent getHeaderComponent() {
        return mHeaderComponent;
    }

    public void setHeaderComponent(NotiHeaderComponent headerComponent) {
        mHeaderComponent = headerComponent;
    }

    public NotificationInfo getNotificationInfo() {
        return mNotificationInfo;
    }

    public void setNotificationInfo(NotificationInfo notificationInfo) {
        mNotificationInfo = notificationInfo;
    }
}
