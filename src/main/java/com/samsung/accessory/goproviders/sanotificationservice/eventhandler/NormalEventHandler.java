/*
 * Dispatches broadcast intents delivered as handler messages to small per-action routines that
 * update shared notification state or trigger work elsewhere. Each message's obj carries an Intent
 * whose action selects the routine. Screen and package events change the singleton
 * NotificationData. Screen-off, and Do Not Disturb turning off, both feed the same
 * pending-notification forward through ForwardScheduler. Host manager start, the silent alert
 * option and dump requests call out to HMinterface, NotiUtil and the DB provider.
 */
package com.samsung.accessory.goproviders.sanotificationservice.eventhandler;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.samsung.accessory.goproviders.sanotificationservice.data.DBProvider;
import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.sap.ForwardScheduler;
import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.HMinterface;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.accessory.goproviders.sanotificationservice.util.NotiUtil;
import com.samsung.android.hostmanager.constant.GlobalConst;

public class NormalEventHandler implements EventCallback {
    private static final String TAG = "NormalEventHandler";
    /**
     * Singleton shared with the rest of the service, so screen and wake-up flags written here are
     * seen by other components; several handlers return early if it is null.
     */
    private NotificationData mNotiData = null;
    private Handler mHandler = null;
    private Context mContext = null;

    public NormalEventHandler(Context context, Handler handler) {
        mNotiData = NotificationData.getInstance();
        mHandler = handler;
        mContext = context;
    }

    @Override
    public void onReceivedEvent(Message msg) {
        // Assumes msg.obj is an Intent; any other object type throws ClassCastException here.
        Intent intent = (Intent) msg.obj;
        String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) ||
                Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            processPackageChanged(intent);
        /* screen on intent */
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            processScreenOn(intent);
        /* screen off intent : notification forward */
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            processScreenOff(intent);
        } else if ("com.samsung.android.hostmanager.service.START".equals(action)) {
            processHostManagerStarted();
        } else if (NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED.equals(action)) {
            // DND Mode change
            handleDNDModeChange();
        } else if (GlobalConst.ACTION_NOTIFICATION_SILENT_PHONE_ALERT_OPTION.equals(action)) {
            processSilentPhoneAlertOption();
        } else if ("com.samsung.android.hostmanager.notification.ACTION_DUMP_NOTI".equals(action)) {
            processDump();
        } else {
            // Unrecognized actions are only logged, with no state change.
            NSLog.e(TAG, "must not enter here. Intent api is not defined: " + action);
        }
    }

    private void processHostManagerStarted() {
        NSLog.i(TAG, "[Intent] processHostManagerStarted");
        // Binds only when not already connected, so repeated start broadcasts do not bind twice.
        if (!HMinterface.getInstance().isServiceConnected()) {
            NSLog.i(TAG, "processHostManagerStarted - need bind");
            HMinterface.getInstance().bindHostManager();
        }
    }

    private void processScreenOn(Intent intent) {
        NSLog.i(TAG, "[Intent] processScreenOn");
        if (null == mNotiData) {
            NSLog.i(TAG, "processScreenOn - mNotiData is null");
            return;
        }
        // Marks the screen on before the wake-up check below.
        mNotiData.setScreenOn(true);

        /* dismiss keyguard when the screen was woken up by the notification service */
        if (true == mNotiData.isWakeUpFromNS()) {
            CommonUtil.dismissKeyguard();
            // Clears the flag after one dismissal, so a later screen-on the user triggers does not
            // dismiss the keyguard again.
            mNotiData.setWakeUpFromNS(false);
            NSLog.i(TAG, "isWakeUpFromNS - dismissKeyguard");
        }
    }

    private void processScreenOff(Intent intent) {
        if (null == mNotiData) {
            NSLog.i(TAG, "[Intent] processScreenOff - mNotiData is null");
            return;
        }
        NSLog.i(TAG, "processScreenOff");
        // Screen state is updated before forwarding, so the forward step sees the screen as off.
        mNotiData.setScreenOn(false);
        /* screen off intent : notification forward */
        forwardPendingNotifications();
    }

    private void forwardPendingNotifications() {
        NSLog.i(TAG, "forwardPendingNotifications");

        /* when only showing while wearing the gear, forward only if the gear is on hand */
        if (HMinterface.getInstance().isServiceConnected() &&
                HMinterface.getInstance().getShowWhileWearingGear() ?
                mNotiData.isGearOnHand() : true) {
            // The condition parses as (connected && show-while-wearing) ? gear-on-hand : true, so
            // forwarding is skipped only when the host manager is connected, the wearing option is
            // on and the gear is not on hand. Two requests, 19 then 3, are pushed in that order
            // with no other arguments.
            ForwardScheduler.getInstance().pushScheduler(19, null, null, null, -1, -1, null);
            ForwardScheduler.getInstance().pushScheduler(3, null, null, null, -1, -1, null);
        }
    }

    private void processPackageChanged(Intent intent) {
        NSLog.i(TAG, "[Intent] processPackageChanged");
        /* extracts package name */
        String pkgName = intent.getData().toString();
        // Guards against an empty data string before stripping the scheme.
        if (pkgName != null && pkgName.length() > 0) {
            if (pkgName.startsWith("package:")) {
                // Removes the 8-character "package:" prefix, e.g. "package:a.b" becomes "a.b",
                // which is the key used for the delete.
                pkgName = pkgName.substring(8);
            }

            /* delete package info in db */
            DBProvider dbProvider = mNotiData.getDBProvider();
            // Added and removed packages both delete stored app data for that package; if no
            // provider exists, nothing happens.
            if (dbProvider != null) {
                dbProvider.deleteAppDatabyPackageName(pkgName);
            }
        } else {
            NSLog.i(TAG, "Package Changed but package name is null or length == 0");
        }
    }

    private void handleDNDModeChange() {
        // DND state is read and logged even when the shared data turns out to be null.
        boolean isDNDEnabled = NotiUtil.isDNDEnabled(mContext);
        NSLog.i(TAG, "handleDNDModeChange: isDNDEnabled: " + isDNDEnabled);

        // Forwarding happens only when DND has just turned off; turning it on does nothing here.
        if (null == mNotiData) {
            NSLog.i(TAG, "handleDNDModeChange - mNotiData is null");
            return;
        }
        if (!isDNDEnabled) {
            /* NOTI forward for saved records when DND mode change */
            forwardPendingNotifications();
        }
    }

    private void processSilentPhoneAlertOption() {
        NSLog.i(TAG, "[Intent] processSilentPhoneAlertOption");
        // Delegates to NotiUtil, tagged as coming from the UI settings.
        NotiUtil.requestDisableNotiEffect(NotiUtil.FROM_UI_SETTINGS);
    }

    private void processDump() {
        NSLog.i(TAG, "[Intent] processDump");
        if (null == mNotiData) {
            NSLog.i(TAG, "processDump - mNotiData is null");
            return;
        }
        /* Dump command supports
        adb shell am broadcast -a com.samsung.android.hostmanager.notification.ACTION_DUMP_NOTI */

        try {
            NSLog.i(TAG, "processDump - run dump");
            // Prints every record, with null as the filter; any exception, including from a
            // missing provider, is logged and not rethrown.
            mNotiData.getDBProvider().printRecords(null);
        } catch (Exception e) {
            NSLog.i(TAG, "processDump - " + e.toString());
        }
    }
}
