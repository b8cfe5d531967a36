package com.samsung.accessory.saproviders.samessage.transaction;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.android.hostmanager.service.ServiceHelper;

/**
 * Hands the SMS queue's broadcasts (send the queue, a part was sent, boot, service state) to
 * SASmsReceiverService with the broadcast's result code as "result", holding a wake lock until the service
 * stops itself for its latest start.
 */
public class SASmsReceiver extends BroadcastReceiver {
    private static final String TAG = "GM/SmsReceiver";
    private static final Object sStartingServiceSync = new Object();
    private static PowerManager.WakeLock sStartingService;
    private static SASmsReceiver sInstance;

    /** The receiver the service registers for service state changes. */
    public static synchronized SASmsReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new SASmsReceiver();
        }
        return sInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive " + intent.getAction());
        intent.setClass(context, SASmsReceiverService.class);
        intent.putExtra("result", getResultCode());
        synchronized (sStartingServiceSync) {
            if (sStartingService == null) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                sStartingService = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                sStartingService.setReferenceCounted(false);
            }
            sStartingService.acquire();
            ServiceHelper.startService(context, intent);
        }
    }

    public static void finishStartingService(Service service, int startId) {
        synchronized (sStartingServiceSync) {
            if (sStartingService != null && service.stopSelfResult(startId)) {
                sStartingService.release();
            }
        }
    }
}
