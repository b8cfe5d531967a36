package com.samsung.android.hostmanager.connectionmanager.wakelock;

import android.content.Context;
import android.os.PowerManager;

import com.samsung.android.hostmanager.connectionmanager.util.DLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the CPU awake while the connection manager works: one partial wake lock per name, held
 * until it is released or its timeout runs out.
 */
public class WakeLockManager {
    private static final String TAG = "WakeLockManager";
    private static WakeLockManager sInstance;
    private final PowerManager mPowerManager;
    private final Map<String, PowerManager.WakeLock> mWakeLocks = new HashMap<>();

    private WakeLockManager(Context context) {
        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    public static synchronized WakeLockManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WakeLockManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Holds the named wake lock for timeout ms from now; a lock already held gets the new timeout.
     */
    public synchronized void acquireWakeLock(String name, long timeout) {
        PowerManager.WakeLock wakeLock = mWakeLocks.get(name);
        if (wakeLock == null) {
            wakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CM:" + name);
            wakeLock.setReferenceCounted(false);
            mWakeLocks.put(name, wakeLock);
        }
        wakeLock.acquire(timeout);
        DLog.d_service(TAG, "acquireWakeLock(" + name + ", " + timeout + ")");
    }

    public synchronized void releaseWakeLock(String name) {
        PowerManager.WakeLock wakeLock = mWakeLocks.get(name);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            DLog.d_service(TAG, "releaseWakeLock(" + name + ")");
        }
    }
}
