/*
 * Keeps a notification asking for notification listener access shown while that access is missing,
 * and starts services through one helper that raises that prompt first. Access is checked with
 * NotificationManager from O_MR1 on, and otherwise through the list of enabled listener packages.
 * On O and later the prompt belongs to ForegroundService, which showNotification and
 * cancelNotification start and stop. Before O, devices failing isSamsungDevice get the prompt
 * posted and cancelled directly under NOTIFICATION_ID. getNotification and startForeground build
 * the notification, and startForeground expects its context to be a Service.
 */
package com.samsung.android.hostmanager.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.samsung.android.hostmanager.constant.ChannelConstant;
import com.samsung.android.uhm.framework.R;

import java.util.Set;

public class ServiceHelper {
    private static final String TAG = "HM::" + ServiceHelper.class.getSimpleName();
    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    public static final String NOTIFICATION_LISTENER_CLASS_NAME = "com.samsung.accessory.goproviders.sanotificationservice.eventhandler.NotificationListener";
    /**
     * Shared id for startForeground and the pre-O notify and cancel calls, so
     * cancel(NOTIFICATION_ID) removes exactly what notify posted.
     */
    public static final int NOTIFICATION_ID = 2102;

    /**
     * On O and later, shows the access prompt before starting the service if access is missing; a
     * failed start is printed and swallowed. The return value is the component already set on the
     * intent, not what startService reports, so an intent built from only an action and a package
     * yields null.
     */
    public static ComponentName startService(Context context, Intent intent) {
        if(intent == null) {
            Log.d(TAG,"intent is null");
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isServiceEnabled(context)) {
            Log.d(TAG, "Notification Access Permission off");
            ServiceHelper.showNotification(context);
        }
        try {
            Log.i(TAG, "ComponentName.startService intent: " + intent);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent.getComponent();
    }

    /**
     * Check if the Notification access is allowed.
     *
     * @param context application context
     * @return true if Notification Listener is enabled,false otherwise.
     */
    public static boolean isServiceEnabled(Context context) {
        // The access check runs twice here, once for the log line and once for the result.
        Log.d(TAG, "isServiceEnabled: " + hasNotificationAccessPermission(context));
        return hasNotificationAccessPermission(context);
    }

    /**
     * Check if the Notification access is allowed.
     *
     * @param context application context
     * @return true if Notification Listener is enabled,false otherwise.
     */
    public static boolean hasNotificationAccessPermission(Context context) {
        Log.i(TAG, "hasNotificationAccessPermission");

        boolean enabled = false;
        try {
            ComponentName cn = new ComponentName(context.getPackageName(), NOTIFICATION_LISTENER_CLASS_NAME);
            NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // isNotificationListenerAccessGranted is only available from O_MR1. Earlier releases,
            // and any exception from the call, fall back to scanning the enabled listener
            // packages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                enabled = mNM.isNotificationListenerAccessGranted(cn);
                Log.d(TAG, "hasNotificationAccessPermission : " + enabled);
            } else {
                enabled = isEnabledListenerPackage(context);
            }
        } catch (Exception e) {
            Log.d(TAG, "hasNotificationAccessPermission() exception occurred " + e.getMessage());
            enabled = isEnabledListenerPackage(context);
        }
        return enabled;
    }

    /**
     * True when this app's package is among the packages with an enabled notification listener.
     * This checks the package, not the specific NOTIFICATION_LISTENER_CLASS_NAME component.
     */
    public static boolean isEnabledListenerPackage(Context context) {
        boolean result = false;
        Set enabledPackages = NotificationManagerCompat.getEnabledListenerPackages(context);
        String[] enabledPackageArray = (String[]) enabledPackages.toArray(new String[enabledPackages.size()]);

        for (String packageName : enabledPackageArray) {
            if (packageName.equals(context.getPackageName())) {
                result = true;
                Log.d(TAG, "isEnabledListenerPackage : true // " + context.getPackageName());
                return result;
            }
        }

        Log.d(TAG, "isEnabledListenerPackage : false");
        return result;
    }

    @SuppressLint("WrongConstant")
    public static Notification.Builder getNotification(Context context, String text, String subText) {
        Notification.Builder builder = new Notification.Builder(context);
        // Returns an empty builder, with no title, icon or intent, in two situations. On O and
        // later, when the channel importance is 0 (IMPORTANCE_NONE) or app notifications are off.
        // Before O, when the device passes isSamsungDevice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (getHostManagerNotificationImportance(context) == 0 || !areNotificationsEnabled(context)) ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O && isSamsungDevice()) {
            return builder;
        }

        Intent notiIntent = new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS);
        // Tapping the notification opens the listener settings. FLAG_IMMUTABLE is required for
        // PendingIntents from Android S on, and FLAG_UPDATE_CURRENT refreshes an existing one with
        // request code 1.
        PendingIntent pi = PendingIntent.getActivity(context, 1, notiIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Marked ongoing so the user cannot swipe it away; it stays until cancelled in code or
        // replaced.
        builder.setContentTitle(text)
                .setContentText(subText)
                .setSmallIcon(R.drawable.ic_gear_disconncected)
                .setContentIntent(pi)
                .setOngoing(true);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
            builder.setStyle(new Notification.BigTextStyle().bigText(subText));
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            builder.setChannelId(ChannelConstant.OTHER_NOTIFICATIONS);

        return builder;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static int getHostManagerNotificationImportance(Context context) {
        // Channels do not exist before O, so 0 is returned there, which makes canShowNotification
        // false on those releases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return 0;
        } else {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(ChannelConstant.OTHER_NOTIFICATIONS);
            int importance = notificationChannel.getImportance();
            Log.d(TAG, "Importance : " + importance);
            return importance;
        }
    }

    public static boolean canShowNotification(Context context) {
               // True only when listener access is missing, the channel importance is not 0 and
               // app notifications are on. Before O the importance is reported as 0, so this is
               // always false there.
               return !ServiceHelper.isServiceEnabled(context) && getHostManagerNotificationImportance(context) != 0 && areNotificationsEnabled(context);
    }

    public static boolean areNotificationsEnabled(Context context) {
        // There is no system-level query before N, so notifications are assumed to be enabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return true;
        } else {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            Log.d(TAG, "areNotificationsEnabled() :" + notificationManager.areNotificationsEnabled());
            return notificationManager.areNotificationsEnabled();
        }
    }

    /**
     * Promotes the calling Service to the foreground; the context is cast to Service, so it must
     * be one. When the prompt cannot be shown, a builder carrying only a channel id is used, so
     * the service still has a notification to run under.
     */
    public static void startForeground(Context context) {
        Notification.Builder builder = new Notification.Builder(context);
        Notification noti = new Notification();
        if(ServiceHelper.canShowNotification(context) && Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            builder = ServiceHelper.getNotification(context,
                    context.getString(R.string.sbn_notification_access),
                    String.format(context.getString(R.string.sbn_notification_access_desc), context.getString(R.string.samsung_gear)));
            Log.d(TAG, "startForeground()  canShowNotification" );
        }

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            builder.setChannelId(ChannelConstant.OTHER_NOTIFICATIONS);

        // Before JELLY_BEAN no notification is built and startForeground is not called.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            noti = builder.build();
            // SDK above TIRAMISU means Android 14 and later, where startForeground must name a
            // foreground service type; here that type is connected device.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) { // For Android U
                ((Service) context).startForeground(ServiceHelper.NOTIFICATION_ID, noti, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
                Log.d(TAG, "startForeground()  OS 14 or higher" );
            } else {
                ((Service) context).startForeground(ServiceHelper.NOTIFICATION_ID, noti);
                Log.d(TAG, "startForeground()  OS 13 or below" );
            }
        }
    }

    public static void startGearForegroundService(Context context) {
        Log.d(TAG, "startGearForegroundService");
        showNotification(context);
    }

    public static void stopGearForegroundService(Context context) {
        Log.d(TAG, "stopGearForegroundService");
        cancelNotification(context);
    }

    /**
     * On O and later the prompt comes from ForegroundService through startForegroundService.
     * Before O, devices passing isSamsungDevice get nothing, and all others get the prompt posted
     * directly under NOTIFICATION_ID.
     */
    private static void showNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent startIntent = new Intent(context, ForegroundService.class);
            context.startForegroundService(startIntent);
            Log.i(TAG, "showNotification");
        } else if(!isSamsungDevice()) {
            Notification.Builder builder = new Notification.Builder(context);
            Notification noti = new Notification();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                builder = getNotification(context,
                        context.getString(R.string.sbn_notification_access),
                        String.format(context.getString(R.string.sbn_notification_access_desc), context.getString(R.string.samsung_gear)));
                noti = builder.build();

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(ServiceHelper.NOTIFICATION_ID, noti);
                Log.i(TAG, "showNotification for non samsung");
            }
        }
    }

    private static void cancelNotification(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only stops ForegroundService when getRunningServices shows it in the foreground; an
            // absent or background instance is left alone.
            if (isServiceRunningInForeground(context, ForegroundService.class)) {
                Intent noti = new Intent(context, ForegroundService.class);
                context.stopService(noti);
                Log.i(TAG, "cancelNotification");
            }
        } else if(!isSamsungDevice()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(ServiceHelper.NOTIFICATION_ID);
            Log.i(TAG, "cancelNotification for non samsung");
        }
    }

    /**
     * Brings the prompt in line with the current access state: removed once access is granted,
     * shown while it is missing.
     */
    public static void startServiceAfterNotiPermission(Context context) {
        Log.d(TAG, "startServiceAfterNotiPermission");
        if(isServiceEnabled(context)){
            cancelNotification(context);
        } else{
            showNotification(context);
        }
    }

    /**
     * Scans running services for one whose class name equals serviceClass and that runs in the
     * foreground. Integer.MAX_VALUE lifts any cap on how many entries are returned.
     */
    public static boolean isServiceRunningInForeground(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                if (service.foreground) {
                    Log.d(TAG,"isServiceRunningInForeground() service :" + service.service.getClassName());
                    return true;
                }
            }
        }
        Log.d(TAG,"isServiceRunningInForeground() false");
        return false;
    }
    /**
     * Checks for the SM-G900FG and GT-I9505G models.
     */
    public static boolean isSamsungGEDModel() {
        boolean mRet = false;
        String mDeviceModel = Build.MODEL;
        if (mDeviceModel != null &&
                (mDeviceModel.contains("SM-G900FG") ||
                mDeviceModel.contains("GT-I9505G"))) {
            mRet = true;
            Log.d("JDOE","SamsungGEDModel : " + mDeviceModel);
        }
        return mRet;
    }
    /**
     * Compares the manufacturer case-insensitively, except that the two models in
     * isSamsungGEDModel always give false. A false result enables the direct pre-O notification
     * paths above.
     */
    public static boolean isSamsungDevice() {
        if(isSamsungGEDModel())
            return false;
        else
            return Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG");
    }

}
