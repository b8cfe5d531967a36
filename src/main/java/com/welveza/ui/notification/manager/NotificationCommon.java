/*
 * Builds the system notification for a NotificationType and composes its expanded text.
 * getNotificationFromType takes the builder the type supplies, attaches the PendingIntent picked
 * by getPendingIntent, builds it and then sets its flags. On API 26 and above the builder is cast
 * to Notification.Builder, and below that to NotificationCompat.Builder, so each type's builder
 * must match the running API level or the cast throws. xdmGetBigText is separate and joins a
 * default text, a size line and an optional description.
 */
package com.welveza.ui.notification.manager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.welveza.XDMDmUtils;
import com.welveza.XDMService;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.db.file.XDBFumoInfo;
import com.welveza.service.XDMJobService;
import com.welveza.ui.XUINotificationConnectActivity;
import com.sec.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.R;

import java.util.Locale;

class NotificationCommon {

    static Notification getNotificationFromType(NotificationType type) {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = ((Notification.Builder) type.xdmGetBuilder()).setContentIntent(getPendingIntent(type)).build();
        } else {
            notification = ((NotificationCompat.Builder) type.xdmGetBuilder()).setContentIntent(getPendingIntent(type)).build();
        }
        // Flags are assigned, not OR-ed, so any flags the builder set are replaced. Every type
        // gets FLAG_NO_CLEAR, so the user cannot swipe it away. The DM sync and progress types
        // also get FLAG_ONLY_ALERT_ONCE, so repeated updates of the same notification do not alert
        // again.
        switch (type) {
            case XUI_INDICATOR_SYNC_DM:
            case XUI_INDICATOR_DOWNLOAD_PROGRESS:
            case XUI_INDICATOR_COPY_PROGRESS:
                notification.flags = Notification.FLAG_ONLY_ALERT_ONCE |
                        Notification.FLAG_NO_CLEAR;
                break;
            default:
                notification.flags = Notification.FLAG_NO_CLEAR;
                break;
        }
        return notification;
    }

    private static PendingIntent getPendingIntent(NotificationType type) {
        PendingIntent pendingIntent;
        // The listed types open XUINotificationConnectActivity with the type as an extra. All
        // other types start a service instead.
        switch (type) {
            case XUI_INDICATOR_DOWNLOAD_PROGRESS:
            case XUI_INDICATOR_COPY_PROGRESS:
            case XUI_INDICATOR_UPDATE_POSTPONE:
            case XUI_INDICATOR_FOTA_UPDATE:
            case XUI_INDICATOR_DOWNLOAD_START_CONFIRM:
            case XUI_INDICATOR_DOWNLOAD_FAIL_RETRY_CONFIRM:
            case XUI_INDICATOR_DOWNLOAD_FAIL_NETWORK_DISCONNECTED:
            case XUI_INDICATOR_DOWNLOAD_FAIL_WIFI_DISCONNECTED:
            case XUI_INDICATOR_COPY_FAIL:
            case XUI_INDICATOR_DELTA_SIZE_OVER_WIFI_DOWNLOAD:
                Intent intent = new Intent(XDMDmUtils.getContext(), XUINotificationConnectActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("com.sec.android.fotaprovider.NOTIFICATION_TYPE_KEY", type);
                // Every call uses request code 0 and the same activity, so the system matches the
                // existing PendingIntent and FLAG_UPDATE_CURRENT replaces its extra with the
                // latest type.
                pendingIntent = PendingIntent.getActivity(XDMDmUtils.getContext(), 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                break;
            default:
                // API 26 and above target XDMJobService, and older versions target XDMService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    pendingIntent = PendingIntent.getService(
                            XDMDmUtils.getContext(),
                            0,
                            new Intent(XDMDmUtils.getContext(), XDMJobService.class),
                            PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getService(
                            XDMDmUtils.getContext(),
                            0,
                            new Intent(XDMDmUtils.getContext(), XDMService.class),
                            PendingIntent.FLAG_IMMUTABLE);
                }
                break;
        }
        return pendingIntent;
    }

    static String xdmGetBigText(CharSequence defaultText, XDBFumoInfo fumoInfo) {
        // Divides the size from XDBFumoAdp by 1,048,576 for the MB line. For example, 3,145,728
        // gives 3.00, formatted to two decimals in the default locale.
        double size = XDBFumoAdp.xdbGetObjectSizeFUMO() / (1024 * 1024.0);
        StringBuilder notificationText = new StringBuilder();
        String text = FotaProviderApplication.getContext().getString(R.string.STR_NOTIFICATION_UPDATE_DETAILS_MB,
                String.format(Locale.getDefault(), "%.2f", size));
        notificationText.append(defaultText).append("\n").append(text);
        // The description line is added only when it is non-empty. fumoInfo itself must not be
        // null.
        if (!TextUtils.isEmpty(fumoInfo.szDescription)) {
            notificationText.append("\n").append(fumoInfo.szDescription);
        }
        return notificationText.toString();
    }
}
