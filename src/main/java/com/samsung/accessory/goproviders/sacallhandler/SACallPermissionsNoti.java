package com.samsung.accessory.goproviders.sacallhandler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.samsung.accessory.goproviders.R;
import com.samsung.android.hostmanager.constant.ChannelConstant;

/**
 * Tells the user that the call handler lacks a runtime permission: a notification, named after the
 * permission, that opens this app's settings page. One notification stands for all, so a newer
 * one replaces the older.
 */
public class SACallPermissionsNoti {
    private static final int NOTIFICATION_ID = 1040;

    public static void isShowNotification(Context context, String permission) {
        PackageManager pm = context.getPackageManager();
        CharSequence label = permission;
        try {
            label = pm.getPermissionInfo(permission, 0).loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
            // the permission's own name stands for it
        }
        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, settings,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context, ChannelConstant.GENERAL_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.indicator_gear2)
                .setContentTitle(context.getString(R.string.calls_permission_needed))
                .setContentText(label)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
    }
}
