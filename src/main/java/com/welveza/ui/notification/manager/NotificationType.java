package com.welveza.ui.notification.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.welveza.XDMDmUtils;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.interfaces.XUIInterface;
import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.util.StringChanger;

/**
 * The update's notifications, each with its XUIInterface.XUI_INDICATOR_* value and its text.
 */
public enum NotificationType {
    XUI_INDICATOR_SYNC_DM(XUIInterface.XUI_INDICATOR_SYNC_DM, R.string.STR_DM_CONNECTING_SERVER),
    XUI_INDICATOR_DOWNLOAD_PROGRESS(XUIInterface.XUI_INDICATOR_DOWNLOAD_PROGRESS, R.string.STR_NOTI_DOWNLOADING),
    XUI_INDICATOR_COPY_PROGRESS(XUIInterface.XUI_INDICATOR_COPY_PROGRESS, R.string.STR_NOTI_COPYING),
    XUI_INDICATOR_UPDATE_POSTPONE(XUIInterface.XUI_INDICATOR_UPDATE_POSTPONE, R.string.STR_NOTI_POSTPONED),
    XUI_INDICATOR_FOTA_UPDATE(XUIInterface.XUI_INDICATOR_FOTA_UPDATE, R.string.STR_NOTI_READY_TO_INSTALL),
    XUI_INDICATOR_DOWNLOAD_START_CONFIRM(XUIInterface.XUI_INDICATOR_DOWNLOAD_START_CONFIRM, R.string.STR_NOTI_UPDATE_AVAILABLE),
    XUI_INDICATOR_DOWNLOAD_FAIL_RETRY_CONFIRM(XUIInterface.XUI_INDICATOR_DOWNLOAD_FAIL_RETRY_CONFIRM, R.string.STR_NOTI_DOWNLOAD_FAILED),
    XUI_INDICATOR_DOWNLOAD_FAIL_NETWORK_DISCONNECTED(XUIInterface.XUI_INDICATOR_DOWNLOAD_FAIL_NETWORK_DISCONNECTED, R.string.STR_NOTI_DOWNLOAD_FAILED),
    XUI_INDICATOR_DOWNLOAD_FAIL_WIFI_DISCONNECTED(XUIInterface.XUI_INDICATOR_DOWNLOAD_FAIL_WIFI_DISCONNECTED, R.string.STR_NOTI_DOWNLOAD_FAILED),
    XUI_INDICATOR_COPY_FAIL(XUIInterface.XUI_INDICATOR_COPY_FAIL, R.string.STR_DM_ACCESSORY_COPY_FAIL),
    XUI_INDICATOR_DELTA_SIZE_OVER_WIFI_DOWNLOAD(XUIInterface.XUI_INDICATOR_DELTA_SIZE_OVER_WIFI_DOWNLOAD, R.string.STR_NOTI_WIFI_NEEDED);

    private static final String CHANNEL_ID = "fota";

    private final int m_nIndicator;
    private final int m_nTextId;

    NotificationType(int nIndicator, int nTextId) {
        m_nIndicator = nIndicator;
        m_nTextId = nTextId;
    }

    public int xuiGetIndicator() {
        return m_nIndicator;
    }

    /**
     * A Notification.Builder from Android O on (on the update's channel), a NotificationCompat.Builder below.
     */
    public Object xdmGetBuilder() {
        Context context = XDMDmUtils.getContext();
        String title = context.getString(StringChanger.STR_ACCESSORY_SWUPDATE_TITLE);
        String text = context.getString(m_nTextId);
        String bigText = this == XUI_INDICATOR_DOWNLOAD_START_CONFIRM || this == XUI_INDICATOR_FOTA_UPDATE
                ? NotificationCommon.xdmGetBigText(text, XDBFumoAdp.xdbGetObjectFUMO()) : text;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            return new Notification.Builder(context, CHANNEL_ID).setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(title).setContentText(text).setStyle(new Notification.BigTextStyle().bigText(bigText));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title).setContentText(text).setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));
    }

    /**
     * The notification with its tap action (NotificationCommon).
     */
    public Notification xdmGetNotification() {
        return NotificationCommon.getNotificationFromType(this);
    }
}
