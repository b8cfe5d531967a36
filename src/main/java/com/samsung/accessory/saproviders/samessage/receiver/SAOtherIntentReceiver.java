/*
 * Turns messaging and wearable broadcasts into sync work, chosen by intent action. DATA_CHANGED
 * broadcasts are coalesced through the shared static TelephonyHandler, which starts
 * SATelephonyChangedService three seconds after the last one. Screen-off and the two wearable
 * setting actions pass the incoming intent itself to that service. The notification-clear actions
 * send NotiClearUpdate models through SASapServiceManager, and the clear-all and sweep actions are
 * skipped when the newer protocol check (isSapS4) passes. A default-SMS change asks
 * SAMessageDefaultChecker to resend the default application.
 */
package com.samsung.accessory.saproviders.samessage.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.samsung.accessory.saproviders.samessage.SASyncStateManager;
import com.samsung.accessory.saproviders.samessage.SATelephonyChangedService;
import com.samsung.accessory.saproviders.samessage.SAWatchRelay;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.event.SAEventType;
import com.samsung.accessory.saproviders.samessage.sync.SASapNotificationCheckManager;
import com.samsung.accessory.saproviders.samessage.sync.SASapServiceManager;
import com.samsung.accessory.saproviders.samessage.sync.SATelephonyChangedServiceHandler;
import com.samsung.accessory.saproviders.samessage.utils.SAMessageDefaultChecker;
import com.samsung.accessory.saproviders.samessage.utils.SAPackageInfo;

public class SAOtherIntentReceiver extends BroadcastReceiver {
    private static final String TAG = "GM/OtherIntentReceiver";

    /**
     * Extra keys read from incoming intents; the package-name extra is compared with
     * SAPackageInfo.getMessagePackageName() so that only messaging-app notifications are acted on.
     */
    private static final String EXTRA_NOTIFICATION_ID = "NOTIFICATION_ID";
    private static final String EXTRA_NOTIFICATION_ITEM_ID = "NOTIFICATION_ITEM_ID";
    private static final String EXTRA_PACKAGE_NAME = "NOTIFICATION_PACKAGE_NAME";

    public static final String ACTION_DEFAULT_SMS_CHANGED = "com.samsung.accessory.saproviders.samessage.ACTION_DEFAULT_SMS_CHANGED";
    public static final String ACTION_CHECK_NOTIFICATION_ITEM = "com.samsung.accessory.intent.action.CHECK_NOTIFICATION_ITEM";
    public static final String ACTION_SCREEN_OFF = "com.samsung.accessory.saproviders.SCREEN_OFF";
    public static final String ACTION_DATA_CHANGED = "com.samsung.accessory.saproviders.samessage.DATA_CHANGED";
    public static final String ACTION_DELETE_MESSAGE_NOTIFICATION = "com.samsung.android.messaging.action.CLEAR_GROUP_NOTIFICATION";
    /**
     * Notification IDs that sendNotiClearUpdate maps to SAEventType.REAL_NAME entries; any other
     * ID except -1 falls back to the same entry as SMS.
     */
    private static final int NOTIFICATION_ID_SMS = 123;
    private static final int NOTIFICATION_ID_CMAS = 1052;
    private static final int NOTIFICATION_ID_DDM = 888;

    public static final String GEAR_WEAR_ONOFF_UPDATE = "android.intent.hostmanager.action.GEAR_WEAR_ONOFF_SETTING_UPDATE";
    public static final String GEAR_USP_MODE_OFF = "com.samsung.android.gearfit2plugin.wearable.upsmode_off";

    /**
     * Debounce window for DATA_CHANGED: each new broadcast pushes the pending service start back
     * by this amount.
     */
    private static final long UPDATE_BADGE_DELAY_MS = 3000; // 3 second

    /**
     * Shared by onReceive and TelephonyHandler.getInstance and kept for the process lifetime, so
     * the debounce works across receiver instances; it keeps the Context it was first created
     * with.
     */
    private static TelephonyHandler sInstance;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Computed for every action but read only by the clear-all and sweep branches, which send
        // nothing when it is true.
        boolean isSapS4 = SASapNotificationCheckManager.getInstance().isSupport(SASapNotificationCheckManager.MESSAGING_PROTOCOL_VER, SASapNotificationCheckManager.PONTE_PROTOCOL_VER);
        String action = intent.getAction();
        // May be null; each branch that compares against it checks for null first.
        String mMessagePackageName = SAPackageInfo.getMessagePackageName();

        if (ACTION_DATA_CHANGED.equals(action)) {
            if (sInstance == null) {
                sInstance = TelephonyHandler.getInstance(context);
            }

            // Clearing any pending what=0 message before posting a new one makes this a debounce.
            // For example, broadcasts at t=0 s, 1 s and 2 s produce a single service start at t=5
            // s.
            sInstance.removeMessages(0);
            Message message = sInstance.obtainMessage(0);
            sInstance.sendMessageDelayed(message, UPDATE_BADGE_DELAY_MS);
        } else if (ACTION_SCREEN_OFF.equals(action)) {
            Log.d(TAG, "ACTION_SCREEN_OFF");
            // The original intent is retargeted rather than copied, so the service receives the
            // screen-off action and any extras unchanged.
            intent.setClass(context, SATelephonyChangedService.class);
            SATelephonyChangedServiceHandler.beginStartingService(context, intent);
        } else if ("com.samsung.accessory.intent.action.UPDATE_NOTIFICATION_ITEM_GEAR".equals(action)) {
            Log.d(TAG, "UPDATE_READ_STATUS_FROM_GEAR");
            SAWatchRelay.markAsRead(context, intent);
        } else if (action.equals("com.samsung.sms.action.CLEAR_ALL")) {
            Log.d(TAG, "NOTIFICATION_CLEAR_ALL");
            if (isSapS4 == false) {
                // Clear-all carries no event type, unlike the per-ID clear sent by
                // sendNotiClearUpdate.
                SASapServiceManager.getInstance().sendData(new SAMessageNotiSyncModel.NotiClearUpdate(true));
            }
        } else if (action.equals("com.samsung.sms.action.SWEEP_NOTIFICATION")) {
            Log.d(TAG, "NOTIFICATION_CLEAR_MESSAGE");
            // A missing package extra makes equals return false, so nothing is sent.
            if (isSapS4 == false && mMessagePackageName != null &&
                    mMessagePackageName.equals(intent.getStringExtra(EXTRA_PACKAGE_NAME))) {
                SASapServiceManager.getInstance().sendData(new SAMessageNotiSyncModel.NotiClearUpdate(true));
            }
        } else if (action.equals("com.android.mms.NOTIFICATION_DELETED_ACTION")
                || action.equals(ACTION_DELETE_MESSAGE_NOTIFICATION)) {
            Log.d(TAG, "Quick Panel Clear");

            // Only below API 26 is the clear forwarded, and the send runs on a new thread rather
            // than the broadcast thread; from API 26 on this branch only logs.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SASapServiceManager.getInstance().sendData(new SAMessageNotiSyncModel.NotiClearUpdate(true));
                    }
                }, "THR:SAOhterIntentReceiver:NotiDeleted").start();
            }
        } else if (ACTION_DEFAULT_SMS_CHANGED.equals(action)) {
            Log.i(TAG, "Default SMS has been changed, " +
                    "sendDefaultSmsApplication()");
            SAMessageDefaultChecker.getInstance(context).sendDefaultSmsApplication();
        } else if (ACTION_CHECK_NOTIFICATION_ITEM.equals(action)) {
            Log.d(TAG, "ACTION_CHECK_NOTIFICATION_ITEM received");
            // Same package filter as the sweep branch, but applied whatever isSapS4 is.
            if (mMessagePackageName != null && mMessagePackageName.equals(intent.getStringExtra(EXTRA_PACKAGE_NAME))) {
                // An intent that carries EXTRA_NOTIFICATION_ITEM_ID is ignored; only
                // whole-notification removals are forwarded.
                if (!intent.hasExtra(EXTRA_NOTIFICATION_ITEM_ID)) {
                    Log.d(TAG, "NOTIFICATION_PACKAGE_NAME = "
                            + intent.getStringExtra(EXTRA_PACKAGE_NAME));
                    Log.d(TAG, "NOTIFICATION_ID = "
                            + intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1));
                    // A missing ID defaults to -1, which sendNotiClearUpdate treats as nothing to
                    // send.
                    sendNotiClearUpdate(intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1));
                }
            }
        } else if (GEAR_WEAR_ONOFF_UPDATE.equals(action)) {
            Log.d(TAG, "GEAR_WEAR_ONOFF_UPDATE");

            int wearPlayPrefValue = SASyncStateManager.getGearWearOnOffPref(context, "value");

            // Only stored values 0 and 1 start a sync; any other value leaves the broadcast
            // unhandled.
            if (wearPlayPrefValue == 0 || wearPlayPrefValue == 1) {
                Log.d(TAG, "gear wear status changed run sync");
                intent.setClass(context, SATelephonyChangedService.class);
                SATelephonyChangedServiceHandler.beginStartingService(context, intent);
            }
        } else if (GEAR_USP_MODE_OFF.equals(action)) {
            Log.d(TAG, "GEAR_USP_MODE_OFF");

            int uspPrefValue = SASyncStateManager.getGearPowerSavingModeOnOffPref(context);

            // Same 0-or-1 rule as the wear on/off branch, here applied to the power-saving
            // preference.
            if (uspPrefValue == 0 || uspPrefValue == 1) {
                Log.d(TAG, "gear power saving mode off.. run sync");
                intent.setClass(context, SATelephonyChangedService.class);
                SATelephonyChangedServiceHandler.beginStartingService(context, intent);
            }
        }
    }

    private void sendNotiClearUpdate(int id) {
        // The default keeps unknown IDs sending the SMS type. For example, id 1052 sends
        // REAL_NAME[3], id 42 sends REAL_NAME[1], and id -1 sends nothing.
        String type = SAEventType.REAL_NAME[1];
        Log.d(TAG, "message notification removed from quick panel, id = " + id);
        switch (id) {
            case NOTIFICATION_ID_SMS:
                type = SAEventType.REAL_NAME[1];
                break;
            case NOTIFICATION_ID_CMAS:
                type = SAEventType.REAL_NAME[3];
                break;
            case NOTIFICATION_ID_DDM:
                type = SAEventType.REAL_NAME[5];
                break;
            default:
                break;
        }

        if (id != -1) {
            SASapServiceManager.getInstance().sendData(new SAMessageNotiSyncModel.NotiClearUpdate(true, type));
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of whichever thread
     * first calls getInstance; from onReceive, that is the thread delivering the broadcast.
     */
    public static class TelephonyHandler extends Handler {
        private Context mContext;

        private TelephonyHandler(Context context) {
            this.mContext = context;
        }

        public static TelephonyHandler getInstance(Context context) {
            if (sInstance == null) {
                sInstance = new TelephonyHandler(context);
            }

            return sInstance;
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage " + msg.what);

            // The bind request is made before every message, including unknown what values.
            SASapNotificationCheckManager.getInstance().doBindService();
            switch (msg.what) {
                case 0:
                    Log.d(TAG, "REASON_DATACHANGED");

                    Intent changeIntent = new Intent(ACTION_DATA_CHANGED);
                    changeIntent.setClass(mContext, SATelephonyChangedService.class);
                    // Only this delayed path adds no_delay=true; the direct DATA_CHANGED start in
                    // SAWapMessagesReceiver does not.
                    changeIntent.putExtra("no_delay", true);
                    SATelephonyChangedServiceHandler.beginStartingService(mContext, changeIntent);
                    break;
                default:
                    Log.d(TAG, "handleMessage : default action.");
                    break;
            }
        }
    }
}
