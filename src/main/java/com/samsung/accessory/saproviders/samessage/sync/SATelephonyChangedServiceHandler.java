/*
 * Holds a partial wake lock from the moment a service start is requested until that service stops
 * itself, so the CPU stays awake in between. beginStartingService refreshes device state, creates
 * the lock once, acquires it and starts the service. finishStartingService marks device state for
 * refresh and releases the lock only when stopSelfResult accepts the startId. Both methods hold
 * mStartingServiceSync, so lock creation, acquire and release never interleave.
 */
package com.samsung.accessory.saproviders.samessage.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.SASyncStateManager;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.android.hostmanager.service.ServiceHelper;

public class SATelephonyChangedServiceHandler {
    private static final String TAG = "GM/ServiceHandler";
    static final Object mStartingServiceSync = new Object();
    static PowerManager.WakeLock mStartingService;

    public static void beginStartingService(Context context, Intent intent) {

        // On other devices, neither the wake lock nor the service start happens.
        if (!SAAccessoryConfig.isSecDevice()) {
            Log.d(TAG, "SATelephonyChangedServiceHandler just return. it is not a sec device");
            return;
        }

        synchronized (mStartingServiceSync) {
            SASyncStateManager.refreshUsingDeviceState(context);

            if (mStartingService == null) {
                PowerManager powerManager = (PowerManager) context
                        .getSystemService(Context.POWER_SERVICE);
                // PARTIAL_WAKE_LOCK keeps the CPU running. Because it is not
                // reference counted, repeated acquires are undone by a single release.
                mStartingService = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SATelephonyChangedServiceHandler");
                mStartingService.setReferenceCounted(false);
            }
            if (mStartingService != null)
                mStartingService.acquire();

            ServiceHelper.startService(context, intent);
        }
    }

    public static void finishStartingService(Service service, int startId) {
        synchronized (mStartingServiceSync) {
            SASyncStateManager.setNeedRefreshDeviceState(true);
            if (mStartingService != null) {
                // stopSelfResult returns true only for the latest startId. For example, after
                // starts 1 and 2, finishing 1 keeps the lock, while finishing 2 releases it with
                // one call.
                if (service.stopSelfResult(startId)) {
                    Log.d(TAG, "finishStartingService() - The service is done! : " + startId);
                    mStartingService.release();

                } else {
                    Log.d(TAG,
                            "finishStartingService() - The service is still in operation : "
                                    + startId);
                }
            }
        }
    }
}
