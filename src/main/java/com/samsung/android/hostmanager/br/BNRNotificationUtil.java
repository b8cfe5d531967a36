/*
 * Posts and clears the backup-and-restore status notification. Every method uses notification ID
 * 9110, so each post replaces whatever BnR notification is showing, and removeNotification cancels
 * it whatever phase it is in. The restore post and the removal also set the "restore_ongoing" flag
 * in the private RESTORE_STATUS preferences, which marks a restore as in progress until the
 * notification is removed.
 */
package com.samsung.android.hostmanager.br;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.samsung.android.hostmanager.R;

/**
 * The helper class to generate notifications for BnR.
 */
public class BNRNotificationUtil {

    private static final String TAG = BNRNotificationUtil.class.getSimpleName();

    public static void postRestoringNotificationPhase1(Context context) {
        Log.i(TAG, "launchRestoringNotificationPhase1() called");

        // apply() writes to disk asynchronously, but readers in this process see the new value at
        // once.
        final SharedPreferences.Editor editor = context.getSharedPreferences("RESTORE_STATUS", Context.MODE_PRIVATE).edit();
        editor.putBoolean("restore_ongoing", true);
        editor.apply();

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder;
        // From API 26 a notification needs a channel, so the builder is bound to
        // "d.BNR_CHANNEL_ID"; older releases use the constructor without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, "d.BNR_CHANNEL_ID");
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        // Ongoing with an indeterminate progress bar (max 0, progress 0, indeterminate true), so
        // the user cannot swipe it away while the restore runs; setOnlyAlertOnce keeps reposts
        // silent.
        builder.setContentTitle(context.getString(R.string.setting_restoring))
               .setSmallIcon(R.drawable.quickpanel_ic_volt_conncected)
               .setOngoing(true)
               .setProgress(0,0,true)
               .setContentText("")
               .setOnlyAlertOnce(true);
        notificationManager.notify(9110, builder.build());
    }

    /**
     * Unlike the restore variant, it leaves the restore_ongoing flag unchanged.
     */
    public static void postBackupNotificationPhase1(Context context) {
        Log.i(TAG, "launchBackupNotificationPhase1() called");

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, "d.BNR_CHANNEL_ID");
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setContentTitle(context.getString(R.string.backing_up))
                .setContentText(context.getString(R.string.bnr_backup))
                .setSmallIcon(R.drawable.quickpanel_ic_volt_conncected)
                .setOngoing(true)
                .setProgress(0,0,true)
                .setOnlyAlertOnce(true);
        notificationManager.notify(9110, builder.build());
    }

    public static void removeNotification(Context context) {
        Log.i(TAG, "removeNotification() called");

        final SharedPreferences.Editor editor = context.getSharedPreferences("RESTORE_STATUS", Context.MODE_PRIVATE).edit();
        editor.putBoolean("restore_ongoing", false);
        editor.apply();

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels ID 9110, whichever method posted it.
        notificationManager.cancel(9110);
    }

    public static void postNotification(Context context, String title, String content) {
        Log.i(TAG, "postNotification() - ");

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Uses the framework builder instead of NotificationCompat, so the channel is set
        // separately on API 26 and above.
        final Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("d.BNR_CHANNEL_ID");
        }

        // Not ongoing, so the user can dismiss this message; BigTextStyle shows content longer
        // than one line when the notification is expanded.
        builder.setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.quickpanel_ic_volt_conncected)
                .setOngoing(false)
                .setOnlyAlertOnce(true)
                .setStyle(new Notification.BigTextStyle().bigText(content));

        notificationManager.notify(9110, builder.build());
    }
}
