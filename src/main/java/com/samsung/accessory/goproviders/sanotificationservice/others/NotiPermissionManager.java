/*
 * Manages whether this app's notification listener is enabled, and the ongoing notification that
 * asks the user to enable it. getInstance is synchronized and creates one instance lazily; that
 * instance keeps the first context it is given and a handler running on its own background thread.
 * requestNLSAccessPermission checks the secure setting that lists enabled listeners and, on older
 * qualifying devices, adds the listener component to it directly, returning one of three result
 * codes. sendMessage4Permission queues work on the background handler;
 * createOnGoingNoti4Permission posts the prompt and removeOnGoingNoti4Permission cancels it by the
 * same fixed id.
 */
package com.samsung.accessory.goproviders.sanotificationservice.others;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.android.app.watchmanager.plugin.libfactory.settings.SystemSettingsFactory;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.hostmanager.constant.ChannelConstant;

public class NotiPermissionManager
{
    public static final int MSG_CREATE_ON_GOING_NOTI = 0;
    public static final int MSG_REMOVE_ON_GOING_NOTI = 1;
    public static final int DELAYED_TIME = 5 * 1000;
    private static final String TAG = "NotiPermissionManager";
    /**
     * Fixed notification id shared by create and remove, so posting again replaces the prompt and
     * cancelling removes exactly that prompt.
     */
    private static final int NLS_NOTI_ID = 2102;
    private Context mContext;
    private Handler mNotiHandler;

    /**
     * Result codes of requestNLSAccessPermission: already enabled, enabled by writing the setting,
     * or could not be enabled.
     */
    public static final int REQUEST_ON_GOING_NOTI_TYPE_NORMAL = 0;
    public static final int REQUEST_ON_GOING_NOTI_TYPE_SUCCESS = 1;
    public static final int REQUEST_ON_GOING_NOTI_TYPE_FAIL = 2;

    private static NotiPermissionManager mNotiPermissionManager;

    private NotiPermissionManager(Context context)
    {
        this.mContext = context;
        // Handler work runs on this dedicated thread rather than on the caller's thread.
        HandlerThread th = new HandlerThread("NotiPermissionThread");
        th.start();
        mNotiHandler = new NotiHandler(th.getLooper());
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context passed on
     * any later call is ignored.
     */
    public static synchronized NotiPermissionManager getInstance(Context context)
    {
        DLog.i_service(TAG, "getInstance");

        if (mNotiPermissionManager == null)
        {
            DLog.i_service(TAG, "getInstance - no instance. create object");
            mNotiPermissionManager = new NotiPermissionManager(context);
        }

        return mNotiPermissionManager;
    }

    public int requestNLSAccessPermission()
    {
        String settingNotiListener = null;
        String nlsName =
            "com.samsung.android.gearfit2plugin/com.samsung.accessory.goproviders.sanotificationservice.eventhandler.NotificationListener";
        // The setting holds the enabled listener components joined by ':'. A null value is treated
        // as empty below so that the contains check and the append can still run.
        settingNotiListener = Settings.Secure.getString(mContext.getContentResolver(),
                SystemSettingsFactory.get().ENABLED_NOTIFICATION_LISTENERS());

        if (settingNotiListener == null)
        {
            NSLog.c(TAG, "recoveryNLS - ENABLED_NOTIFICATION_LISTENERS is null");
            settingNotiListener = "";
        }

        // Matching is by substring, so the component counts as enabled wherever it appears in the
        // list.
        if (settingNotiListener.contains(nlsName))
        {
            return REQUEST_ON_GOING_NOTI_TYPE_NORMAL;
        }
        else if (CommonUtil.isSamsungDevice() == false)
        {
            // Fails before any version check when the device check in CommonUtil returns false.
            NSLog.c(TAG, "recoveryNLS - non samsung device");
            return REQUEST_ON_GOING_NOTI_TYPE_FAIL;
        }
        else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O)
        {
            NSLog.c(TAG, "recoveryNLS - samsung device under 8.0");

            // This branch covers API levels up to and including Build.VERSION_CODES.O. The
            // component is appended with the ':' separator, so "a/b" becomes "a/b:" followed by
            // the component; an empty setting becomes just the component, with no leading
            // separator.
            if (settingNotiListener.length() > 0)
            {
                settingNotiListener += ":" + nlsName;
            }
            else
            {
                settingNotiListener = nlsName;
            }

            Settings.Secure.putString(mContext.getContentResolver(),
                                      SystemSettingsFactory.get().ENABLED_NOTIFICATION_LISTENERS(), settingNotiListener);

            return REQUEST_ON_GOING_NOTI_TYPE_SUCCESS;
        }
        else
        {
            NSLog.c(TAG, "recoveryNLS - samsung device upper 8.1");
            return REQUEST_ON_GOING_NOTI_TYPE_FAIL;
        }
    }

    public void sendMessage4Permission(final int msgType)
    {
        Message msg = new Message();
        msg.what = msgType;

        // Drops any still-queued message of the same type first, so a burst of requests leaves at
        // most one pending per type; the Message object is used only for its what value.
        mNotiHandler.removeMessages(msg.what);
        mNotiHandler.sendEmptyMessage(msg.what);
    }

    private void createOnGoingNoti4Permission()
    {
        NSLog.i(TAG, "createOnGoingNoti4Permission()");
        try
        {
            if (mContext == null)
            {
                NSLog.i(TAG, "makeNotification4Permission - context is null");
                return;
            }

            NotificationManager notiMgr = (NotificationManager) mContext.getSystemService(android.content.Context
                                              .NOTIFICATION_SERVICE);
            NotificationCompat.Builder nb = new NotificationCompat.Builder(mContext);
            String title = mContext.getString(R.string.sbn_notification_access);
            String desc =  mContext.getString(R.string.sbn_notification_access_desc,
                                              mContext.getString(R.string.samsung_gear));
            nb.setContentTitle(title);
            nb.setContentText(desc);

            nb.setSmallIcon(R.drawable.ic_gear_disconncected);

            nb.setStyle(new NotificationCompat.BigTextStyle().bigText(desc));
            nb.setOngoing(true);

            // Notification channels exist only from Android 8.0, so the channel id is set only
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                nb.setChannelId(ChannelConstant.OTHER_NOTIFICATIONS);
            }


            // Tapping the prompt opens the system screen where notification listeners are switched
            // on. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not
            // an activity.
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent targetIntent = PendingIntent.getActivity(mContext, 0,
                                         intent, PendingIntent.FLAG_IMMUTABLE);

            // DEFAULT_ALL applies the default sound, vibration and lights when the prompt is
            // posted.
            nb.setDefaults(Notification.DEFAULT_ALL);
            nb.setContentIntent(targetIntent);

            if (notiMgr != null)
            {
                notiMgr.notify(NLS_NOTI_ID, nb.build());
            }
            else
            {
                NSLog.w(TAG, "NotificationManager is null!!");
            }
        }
        catch (NullPointerException npe)
        {
            // Only NullPointerException is caught here; any other failure propagates to the
            // caller.
            NSLog.i(TAG, npe.toString());
        }
    }

    /**
     * Cancels by NLS_NOTI_ID, so it removes the prompt posted by createOnGoingNoti4Permission and
     * has no effect if that prompt is not showing.
     */
    private void removeOnGoingNoti4Permission()
    {
        NotificationManager notiMgr = (NotificationManager) mContext.getSystemService(
                                          android.content.Context.NOTIFICATION_SERVICE);

        if (notiMgr != null)
        {
            notiMgr.cancel(NLS_NOTI_ID);
        }
        else
        {
            NSLog.c(TAG, "NotificationManager is null!!");
        }
    }

    private class NotiHandler extends Handler
    {
        NotiHandler(Looper loop)
        {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what)
            {
                default:
                    break;
            }
        }
    }
}
