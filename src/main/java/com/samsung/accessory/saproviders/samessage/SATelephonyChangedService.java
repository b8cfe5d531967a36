/*
 * Turns start intents into handler messages processed on a background HandlerThread. Each
 * recognised action maps to a SASyncMsg reason and is sent after UPDATE_BADGE_DELAY_MS, or at once
 * when the "no_delay" extra is true. The handler builds a SASyncMsg, binds the notification check
 * service, runs dbSync or dbReSync for the reason, then unbinds and calls finishStartingService
 * with the startId carried in arg1. Unrecognised actions queue REASON_STOP_SERVICE, so that start
 * is still finished without a sync.
 */
package com.samsung.accessory.saproviders.samessage;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.receiver.SAOtherIntentReceiver;
import com.samsung.accessory.saproviders.samessage.sync.SAMessageProviderImpl;
import com.samsung.accessory.saproviders.samessage.sync.SASapNotificationCheckManager;
import com.samsung.accessory.saproviders.samessage.sync.SASapServiceManager;
import com.samsung.accessory.saproviders.samessage.sync.SATelephonyChangedServiceHandler;
import com.samsung.accessory.saproviders.samessage.utils.SAMessageDefaultChecker;
import com.samsung.accessory.saproviders.samessage.utils.SAMessagePermissionCheck;

/**
 * Turns message/state change broadcasts into delayed sync requests handled on a
 * background looper thread.
 */
public class SATelephonyChangedService extends Service {
    private static final String TAG = "GM/TelephonyChangedService";
    private static final long UPDATE_BADGE_DELAY_MS = 3000; // delay before a change broadcast is synced
    private static final int SYNC_ALL = 1;
    private static final int SYNC_AM = 2;
    /**
     * Static and assigned in onCreate, which runs before onStartCommand, so start commands post to
     * the looper of the current service instance.
     */
    private static TelephonyHandler sTelephonyHandler;

    Context mContext;
    private Looper mServiceLooper;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        mContext = getApplicationContext();

        // Background thread on which the sync messages are handled
        HandlerThread thread = new HandlerThread("TelephonyChangedService",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        // HandlerThread.getLooper blocks until the thread has prepared its looper, so the handler
        // below always gets a live looper.
        mServiceLooper = thread.getLooper();

        sTelephonyHandler = new TelephonyHandler(this, mServiceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent queues nothing at all, not even the stop message.
        if (intent == null) {
            Log.d(TAG,"onStartCommand(), intent is null");
            return START_NOT_STICKY;
        }

        if (sTelephonyHandler == null) {
            Log.d(TAG,"onStartCommand(), sTelephonyHandler is null");
            return START_NOT_STICKY;
        }

        boolean amChanged = false;
        Message msg = null;
        String action = intent.getAction();

        // This branch leaves earlier pending REASON_DATACHANGED messages in place, so several may
        // queue; amChanged marks them SYNC_AM in arg2.
        if ("com.samsung.accessory.saproviders.samessage.mde.MESSAGE_STATUS_CHANGED".equals(action)) {
            // Don't clean out the previous action !!! Just bypass it for optimization.
            msg = sTelephonyHandler.obtainMessage(SASyncMsg.REASON_DATACHANGED);
            amChanged = true;
        } else if (SAOtherIntentReceiver.ACTION_DATA_CHANGED.equals(action)
                && SAMessageDefaultChecker.getInstance(mContext).isSupportedDataChangeSync()) {
            sTelephonyHandler.removeMessages(SASyncMsg.REASON_DATACHANGED);
            msg = sTelephonyHandler.obtainMessage(SASyncMsg.REASON_DATACHANGED);
        } else if (SAOtherIntentReceiver.ACTION_SCREEN_OFF.equals(action)) {
            // Removing the pending message first collapses bursts: two screen-off intents within
            // 3000 ms leave only the second message, carrying the second startId.
            sTelephonyHandler.removeMessages(SASyncMsg.REASON_SCREEN_OFF);
            msg = sTelephonyHandler.obtainMessage(SASyncMsg.REASON_SCREEN_OFF);
        } else if (SAMessageProviderImpl.ACTION_ATTACHED.equals(action)) {
            sTelephonyHandler.removeMessages(SASyncMsg.REASON_ATTACH);
            msg = sTelephonyHandler.obtainMessage(SASyncMsg.REASON_ATTACH);
        } else if (SASapServiceManager.ACTION_CHANGE_MMSI_CHANNEL.equals(action)) {
            sTelephonyHandler.removeMessages(SASyncMsg.REASON_MSSI_CHANNEL_CHANGED);
            msg = sTelephonyHandler.obtainMessage(SASyncMsg.REASON_MSSI_CHANNEL_CHANGED);
        } else if (SAOtherIntentReceiver.GEAR_WEAR_ONOFF_UPDATE.equals(action)) {
            sTelephonyHandler.removeMessages(SASyncMsg.REASON_GEAR_WEAR_ON);
            msg = sTelephonyHandler.obtainMessage(SASyncMsg.REASON_GEAR_WEAR_ON);
        } else if (SAOtherIntentReceiver.GEAR_USP_MODE_OFF.equals(action)) {
            sTelephonyHandler.removeMessages(SASyncMsg.REASON_GEAR_USP_OFF);
            msg = sTelephonyHandler.obtainMessage(SASyncMsg.REASON_GEAR_USP_OFF);
        } else {
            msg = null;
        }

        if (msg != null) {
            // arg1 carries the startId the handler must finish; arg2 carries SYNC_AM or SYNC_ALL
            // for isAmChanged.
            msg.arg1 = startId;
            msg.arg2 = getArgs2(amChanged);

            boolean bSendMessage = true;
            boolean noDelay = intent.getBooleanExtra("no_delay", false);
            if (noDelay) {
                bSendMessage = sTelephonyHandler.sendMessageDelayed(msg, 0);
            } else {
                bSendMessage = sTelephonyHandler.sendMessageDelayed(msg, UPDATE_BADGE_DELAY_MS);
            }
            if (!bSendMessage) {
                Log.e(TAG,"******** fail **************");
                Log.e(TAG,"insert handler event into the handler queue ");
            }
        } else {
            Log.d(TAG,"onStartCommand msg is null");
            // 10: finish the service without syncing
            sTelephonyHandler.removeMessages(SASyncMsg.REASON_STOP_SERVICE);
            Message msgFinish = sTelephonyHandler.obtainMessage(SASyncMsg.REASON_STOP_SERVICE);
            msgFinish.arg1 = startId;
            boolean bSendMsgFinish = sTelephonyHandler.sendMessageDelayed(msgFinish, 0);
            if (!bSendMsgFinish) {
                Log.e(TAG,"******** fail **************");
                Log.e(TAG,"insert handler event into the handler queue ");
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mServiceLooper != null) {
            // Quitting the looper ends the background thread and drops any messages still pending.
            mServiceLooper.quit();
            mServiceLooper = null;
        }
        super.onDestroy();
    }

    private int getArgs2(boolean amChanged) {
        if (amChanged) {
            return SATelephonyChangedService.SYNC_AM;
        } else {
            return SATelephonyChangedService.SYNC_ALL;
        }
    }

    public class TelephonyHandler extends Handler {
        private SASyncMsg mSyncMsg;
        private Context mContext;

        private TelephonyHandler(Context context, Looper looper) {
            super(looper);
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage " + msg.what);

            int noti = msg.arg1;
            if (!SAMessagePermissionCheck.hasSMSReadPermissionCheck()
                    || msg.what == SASyncMsg.REASON_STOP_SERVICE) {
                SATelephonyChangedServiceHandler.finishStartingService(SATelephonyChangedService.this, noti);
                return;
            }

            // A new SASyncMsg is built per message, flagged for AM changes when arg2 is SYNC_AM.
            mSyncMsg = new SASyncMsg(mContext, isAmChanged(msg));
            // The finally block unbinds and finishes the start even when a sync step throws.
            try {
                SASapNotificationCheckManager.getInstance().doBindService();

                // SCREEN_OFF, GEAR_WEAR_ON and GEAR_USP_OFF call dbReSync with true as the second
                // argument; ATTACH and MSSI_CHANNEL_CHANGED call it with false; DATACHANGED and
                // any other reason call dbSync.
                switch (msg.what) {
                case SASyncMsg.REASON_SCREEN_OFF: // screen off
                    mSyncMsg.dbReSync(mContext, true, msg.what, true);
                    break;
                case SASyncMsg.REASON_DATACHANGED: // message status / data changed
                    mSyncMsg.dbSync(mContext, false, msg.what);
                    break;
                case SASyncMsg.REASON_ATTACH: // attached
                case SASyncMsg.REASON_MSSI_CHANNEL_CHANGED: // MSSI channel changed
                    mSyncMsg.dbReSync(mContext, false, msg.what, true);
                    break;
                case SASyncMsg.REASON_GEAR_WEAR_ON: // gear wear on/off setting update
                case SASyncMsg.REASON_GEAR_USP_OFF: // UPS mode off
                    mSyncMsg.dbReSync(mContext, true, msg.what, true);
                    break;
                default:
                    mSyncMsg.dbSync(mContext, false, msg.what);
                    break;
                }
                Log.d(TAG, "handleMessage : operation completed.");
            } finally {
                SASapNotificationCheckManager.getInstance().doUnbindService();
                SATelephonyChangedServiceHandler.finishStartingService(SATelephonyChangedService.this, noti);
            }
        }

        private boolean isAmChanged(Message msg) {
            return msg.arg2 == SATelephonyChangedService.SYNC_AM;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
