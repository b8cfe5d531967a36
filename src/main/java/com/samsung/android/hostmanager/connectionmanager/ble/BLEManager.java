/*
 * Singleton that starts and binds BLEService, passes it a command once bound, and later
 * disconnects and stops it. startBLEService runs once until the guard is reset by
 * stopBLEService(true) or setIsAlreadyTried(false). It then blocks for one second under a wake
 * lock while the service comes up. The ServiceConnection stores the bound service. The handler
 * records the remote device reported by PROFILE_CONNECT_MSG, and stopBLEService disconnects that
 * device. Every start and stop path returns early on API 22 and below.
 */
package com.samsung.android.hostmanager.connectionmanager.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.samsung.android.hostmanager.connectionmanager.ConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.hostmanager.connectionmanager.wakelock.WakeLockManager;
import com.samsung.android.hostmanager.service.ServiceHelper;

public class BLEManager {
    private static final String TAG = "BLEManager";

    /**
     * Command codes given to startBLEService and forwarded to the service through setMessage after
     * binding.
     */
    public static final int LOG_COMMAND_MSG = 0;
    public static final int BT_RESET_COMMAND_MSG = 1;
    /**
     * Milliseconds, used both as the wake-lock timeout and as the sleep length.
     */
    private static final int BLE_SERVER_CREATE_WAIT_TIMER = 1000;

    private Context mContext = null;
    private static BLEManager mBLEManager = null;
    private BLEService mBLEService = null;
    private BluetoothDevice mBLEdevice = null;
    private ConnectionManager mConnectionManager = null;
    private WakeLockManager mWakeLockManager = null;

    /**
     * Result of bindService; unbindService is attempted only while this is true.
     */
    private boolean mIsBindService = false;
    private boolean mIsAlreadyTried = false;

    /**
     * Read asynchronously in onServiceConnected, so it is assigned before bindService is called.
     */
    private int mCheckCommandMsg = 0;

    private BLEManager(Context context, ConnectionManager manager) {
        mConnectionManager = manager;
        mContext = context;
        mIsAlreadyTried = false;
        mWakeLockManager = WakeLockManager.getInstance(mContext);
    }

    /**
     * The first caller's context and manager are kept; later calls return the same object and
     * ignore their arguments.
     */
    public static BLEManager getInstance(Context context, ConnectionManager manager) {
        synchronized (BLEManager.class) {
            if (mBLEManager == null) {
                mBLEManager = new BLEManager(context, manager);
                DLog.d_service(TAG, "getInstance - no instance. create object");
            }
        }

        return mBLEManager;
    }

    public void setIsAlreadyTried(boolean isAlreadyTried) {
        mIsAlreadyTried = isAlreadyTried;
    }


    /**
     * The guard is set before starting, so even a failed bind blocks retries until reset. The
     * caller's thread is blocked about 1000 ms, with a wake lock of the same length keeping the
     * device awake meanwhile.
     */
    public synchronized void startBLEService(int command) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
        if (mIsAlreadyTried) {
            DLog.d_service(TAG, "startBLEService - we already run LE service with Gear. so return");
            return;
        }

        mCheckCommandMsg = command;
        mIsAlreadyTried = true;
        Intent i = new Intent(mContext, BLEService.class);
        ServiceHelper.startService(mContext, i);
        // The service is both started and bound. A started service keeps running after unbind
        // until stopService is called, which stopBLEService does.
        mIsBindService = mContext.bindService(i, mBLEServiceConnection, Context.BIND_AUTO_CREATE);
        DLog.d_service(TAG, "startBLELogging : " + mIsBindService);
        try {
            mWakeLockManager.acquireWakeLock("BLE_CONN", BLE_SERVER_CREATE_WAIT_TIMER);
            Thread.sleep(BLE_SERVER_CREATE_WAIT_TIMER);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the caller for time ms and then stops with stopByCM false. The guard stays set, so
     * later startBLEService calls still return early; for example, 3000 sleeps three seconds
     * first.
     */
    public void stopBLEServiceDelayed(int time) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }

        try {
            DLog.d_service(TAG, "stopBLEServiceDelayed - service stop and wait for " + time);
            Thread.sleep(time);
            if(stopBLEService(false))
                DLog.d_service(TAG, "stopBLEServiceDelayed - finish to stop service");
            else
                DLog.d_service(TAG, "stopBLEServiceDelayed - do not enter here!!");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * With stopByCM true, the start guard is cleared. Returns false on old APIs or when no service
     * instance is held, still unbinding if bound. Returns true after disconnecting the recorded
     * device, unbinding, stopping the service and clearing both references.
     */
    public synchronized boolean stopBLEService(boolean stopByCM) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            DLog.d_service(TAG, "stopBLEService null!");
            return false;
        }

        if(stopByCM) {
            setIsAlreadyTried(false);
            DLog.d_service(TAG, "call setIsAlreadyTried - false");
        }

        if (mBLEService == null) {
            DLog.d_service(TAG, "stopBLEService already stoped!");
            if (mIsBindService) {
                try {
                    // unbindService throws IllegalArgumentException for an unregistered
                    // connection. The exception is caught so the bind flag is still cleared.
                    mContext.unbindService(mBLEServiceConnection);
                } catch (IllegalArgumentException e) {
                    DLog.d_service(TAG, "stopBLEService - IllegalArgumentException " + e.toString());
                }
                mIsBindService = false;
            }
            return false;
        }

        if(mBLEdevice != null) {
            mBLEService.disconnect(mBLEdevice);
            DLog.d_service(TAG, "stopBLEService - remove Server");
        }

        if (mIsBindService) {
            try {
                mContext.unbindService(mBLEServiceConnection);
                DLog.d_service(TAG, "stopBLEService - unbind service");
            } catch (IllegalArgumentException e) {
                DLog.d_service(TAG, "stopBLEService - IllegalArgumentException " + e.toString());
            }
            mIsBindService = false;
        } else {
            DLog.d_service(TAG, "stopBLEService - already unbind service");
        }

        // Clearing both fields sends the next stop call down the early-return branch.
        mBLEService.stopService();
        mBLEService = null;
        mBLEdevice = null;

        DLog.d_service(TAG, "stopBLEService- finish stopBLELogging");
        return true;
    }

    /**
     * Runs on the ConnectionManager main looper, and is handed to the service only for the two
     * known commands.
     */
    private Handler mHandler = new Handler(ConnectionManager.getCMMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int message = msg.what;
            Bundle bundle = msg.getData();
            switch (message) {
                case BLEService.PROFILE_CONNECT_MSG:
                    DLog.d_service(TAG, "PROFILE_CONNECT_MSG");
                    // Resolves the address in EXTRA_ADDR to a BluetoothDevice, which
                    // stopBLEService later disconnects.
                    mBLEdevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bundle.getString(BLEService.EXTRA_ADDR));// get bluetooth device by address
                    break;
                case BLEService.PROFILE_DISCONNECT_MSG:
                    DLog.d_service(TAG, "PROFILE_DISCONNECT_MSG");
                    break;
                default:
                    break;
            }
        }
    };

    private ServiceConnection mBLEServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName classname, IBinder service) {
            try {
                mBLEService = ((BLEService.LocalBinder) service).getService();
                DLog.d_service(TAG, "onServiceConnected mBLEService= " + mBLEService);

                // Any other command value leaves the service without a handler or message.
                if(mCheckCommandMsg == LOG_COMMAND_MSG) {
                    mBLEService.setActivityHandler(mHandler);
                    mBLEService.setMessage(LOG_COMMAND_MSG);
                } else if (mCheckCommandMsg == BT_RESET_COMMAND_MSG) {
                    mBLEService.setActivityHandler(mHandler);
                    mBLEService.setMessage(BT_RESET_COMMAND_MSG);
                }
            } catch (NullPointerException e) {
                DLog.w_service(TAG, "NullPointerException : " + e);
            } catch (ClassCastException e) {
                DLog.w_service(TAG, "ClassCastException : " + e);
            }
        }
        public void onServiceDisconnected(ComponentName classname) {
            mBLEService.disconnect(mBLEdevice);
            mBLEService.stopService();
            mBLEService = null;
        }
    };
}
