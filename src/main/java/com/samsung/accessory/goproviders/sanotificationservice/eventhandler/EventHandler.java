package com.samsung.accessory.goproviders.sanotificationservice.eventhandler;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.samsung.accessory.goproviders.sanotificationservice.define.EventHandlerType;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.android.hostmanager.constant.GlobalConst;

/**
 * Receives the phone's and the host manager's broadcasts for the notification service and hands
 * them, like the listener's own events, to the *EventHandler of their kind through
 * NotifyEventCallback.
 */
public class EventHandler {
    private static final String TAG = "EventHandler";

    private static EventHandler mInstance = null;

    private final Context mContext;

    private EventHandler(Context context) {
        mContext = context.getApplicationContext();

        IntentFilter normal = new IntentFilter();
        normal.addAction(Intent.ACTION_SCREEN_ON);
        normal.addAction(Intent.ACTION_SCREEN_OFF);
        normal.addAction("com.samsung.android.hostmanager.service.START");
        normal.addAction(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED);
        normal.addAction(GlobalConst.ACTION_NOTIFICATION_SILENT_PHONE_ALERT_OPTION);
        normal.addAction("com.samsung.android.hostmanager.notification.ACTION_DUMP_NOTI");
        register(EventHandlerType.Event.NORMAL, normal);

        IntentFilter packages = new IntentFilter();
        packages.addAction(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packages.addDataScheme("package");
        register(EventHandlerType.Event.NORMAL, packages);

        IntentFilter hmsap = new IntentFilter();
        hmsap.addAction("android.intent.action.GEAR_APP_BLOCKED_FROM_GM");
        hmsap.addAction("android.intent.action.GEAR_APP_UNBLOCKED_FROM_GM");
        hmsap.addAction("android.intent.action.GEAR_APP_BLOCKED_FROM_GEAR");
        hmsap.addAction(GlobalConst.ACTION_GEAR_WEAR_ONOFF_SETTING_UPDATE);
        hmsap.addAction("com.sec.android.app.MGR_B_SETUPWIZARD_FINISHED_MESSAGAE_REQ");
        hmsap.addAction("android.intent.hostmanager.action.NOTIFICATION_APP_NAME_UPDATE");
        register(EventHandlerType.Event.HMSAP, hmsap);

        IntentFilter intentNoti = new IntentFilter();
        intentNoti.addAction("com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM");
        intentNoti.addAction("com.samsung.accessory.intent.action.CHECK_NOTIFICATION_ITEM");
        intentNoti.addAction("com.samsung.accessory.goproviders.sanotificationservice.ACTION_CLEAR_NOTIFICATION_FROM_GEAR");
        register(EventHandlerType.Event.INTENT_NOTI, intentNoti);

        register(EventHandlerType.Event.KNOX, new IntentFilter("samsung.knox.intent.action.NOTIFICATION_POLICY_CHANGED"));
    }

    /**
     * handler is the listener's, which some events report back to; each call registers the
     * callbacks again with the listener that asks.
     */
    public static synchronized EventHandler getInstance(Context context, Handler handler) {
        if (mInstance == null) {
            mInstance = new EventHandler(context);
        }
        mInstance.registerCallbacks(handler);
        return mInstance;
    }

    private void registerCallbacks(Handler handler) {
        NotifyEventCallback callbacks = NotifyEventCallback.getInstance();
        callbacks.registerCallback(new NormalEventHandler(mContext, handler), EventHandlerType.Event.NORMAL.ordinal());
        callbacks.registerCallback(new HMSAPEventHandler(handler), EventHandlerType.Event.HMSAP.ordinal());
        callbacks.registerCallback(new IntentNotiEventHandler(), EventHandlerType.Event.INTENT_NOTI.ordinal());
        callbacks.registerCallback(new KnoxEventHandler(), EventHandlerType.Event.KNOX.ordinal());
        callbacks.registerCallback(new MusicEventHandler(mContext), EventHandlerType.Event.MUSIC.ordinal());
    }

    private void register(final EventHandlerType.Event event, IntentFilter filter) {
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NSLog.i(TAG, "onReceive : " + intent.getAction());
                notifyEvent(event.ordinal(), intent, 0, 0);
            }
        }, filter);
    }

    /**
     * Runs the event's handler on the calling thread; msg.what is the event kind.
     */
    public void notifyEvent(int event, Object obj, int arg1, int arg2) {
        NotifyEventCallback.getInstance().notifyEvent(Message.obtain(null, event, arg1, arg2, obj));
    }
}
