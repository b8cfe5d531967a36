/*
 * Drives the battery status view from broadcasts and connection events. The constructor binds
 * itself to the view, subscribes to connection and UPS events, and registers a receiver for the
 * wearable battery-level broadcast. start() refreshes the view and listens for screen-on to
 * refresh again. getBatteryStatus() posts a runnable that calls getWearableInfo and reads the UPS
 * flag, while battery levels arrive separately through BatteryLevelReceiver and are passed to
 * setBatteryIconImage. onDestroy() unregisters the receivers, unsubscribes the listeners and
 * cancels the pending runnable.
 */
package com.samsung.android.gearfit2plugin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.samsung.android.gearfit2plugin.ConnectionManager;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;

public class BatteryStatusPresenter implements BatteryStatus.Presenter {
    private static final String TAG = BatteryStatusPresenter.class.getSimpleName();

    private static final String ACTION_GET_WEARABLE_BATTERY_LEVEL =
            "com.samsung.android.app.watchmanager.widget.getwearablebatterystatus.LEVEL";

    private HostManagerInterface mHostManagerInterface;
    private BatteryStatus.View mView;
    private String mBTAddress;
    /**
     * Kept across broadcasts, so an intent without a usable level redraws with the previous value.
     * It starts at 0.
     */
    private int currentBatteryLevel = 0;
    private Handler mHandler;
    /**
     * Written only by mRunnable, so getUPSMode returns false until getBatteryStatus has posted it
     * and it has run.
     */
    private boolean UPSMode = false;
    private Context mContext;
    private PowerButtonReceiver mPowerButtonReceiver;
    private BatteryLevelReceiver mBatteryLevelReceiver;

    public BatteryStatusPresenter(BatteryStatus.View view, Context c) {
        mContext = c;
        mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);
        mView = view;
        mView.setPresenter(this);
        Log.d(TAG, "mBTAddress : " + mBTAddress);
        ConnectionManager.getInstance().subscribe(mConnectionManager);
        ConnectionManager.getInstance().subscribeupslistener(mUPSEvents);

        mHostManagerInterface = HostManagerInterface.getInstance();
        // The receiver is registered only when a host manager instance exists. Only broadcasters
        // holding the given permission can reach it. If it is not registered here,
        // getBatteryStatus retries.
        if (mHostManagerInterface != null) {
            try {
                mBatteryLevelReceiver = new BatteryLevelReceiver();
                IntentFilter i = new IntentFilter();
                i.addAction(ACTION_GET_WEARABLE_BATTERY_LEVEL);
                mContext.registerReceiver(mBatteryLevelReceiver, i, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // The no-argument Handler binds to the constructing thread's Looper, so the runnable later
        // runs on that thread.
        mHandler = new Handler();
    }

    @Override
    public void start() {
        mView.refreshBatteryStatus();
        // The field keeps the receiver registered here, and onDestroy unregisters whichever
        // receiver it holds; calling start again replaces it.
        registerPowerButton();
    }

    public void registerPowerButton() {
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        mPowerButtonReceiver = new PowerButtonReceiver();
        mContext.registerReceiver(mPowerButtonReceiver, screenFilter);
    }

    @Override
    public void getBatteryStatus() {
        // Re-reads the singleton and registers the battery receiver lazily if the constructor
        // could not.
        mHostManagerInterface = HostManagerInterface.getInstance();
        if (mHostManagerInterface != null) {
            try {
                if (mBatteryLevelReceiver == null) {
                    Log.d(TAG, "getBatteryStatus mBatteryLevelReceiver is NULL so making it again and registering");
                    mBatteryLevelReceiver = new BatteryLevelReceiver();
                    IntentFilter i = new IntentFilter();
                    i.addAction(ACTION_GET_WEARABLE_BATTERY_LEVEL);
                    mContext.registerReceiver(mBatteryLevelReceiver, i, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // Posting rather than running inline defers the host-manager call until after the current
        // message; onDisconnected and onDestroy can still cancel it before it runs.
        mHandler.post(mRunnable);
    }

    @Override
    public boolean getUPSMode() {
        return UPSMode;
    }

    @Override
    public int getConnectType() {
        return HostManagerUtils.getConnectedType(mBTAddress);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // The null check lets onDestroy run even when start() never registered the screen-on
        // receiver.
        if (mContext != null && mPowerButtonReceiver != null) {
            mContext.unregisterReceiver(mPowerButtonReceiver);
        }
        ConnectionManager.getInstance().unsubscribe(mConnectionManager);
        ConnectionManager.getInstance().unsubscribeupslistener(mUPSEvents);
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
        if (mBatteryLevelReceiver != null && mContext != null) {
            mContext.unregisterReceiver(mBatteryLevelReceiver);
        }
    }

    ConnectionManager.IEvents mConnectionManager = new ConnectionManager.IEvents() {

        @Override
        public void onConnected() {
            mView.deviceConnected();
        }

        @Override
        public void onDisconnected() {
            // Drops a queued runnable that has not run yet, so no wearable-info request goes out
            // after the link is lost.
            mHandler.removeCallbacks(mRunnable);
            mView.deviceDisconnected();
        }

        @Override
        public void onReceived(Intent intent) {

        }
    };

    private ConnectionManager.IUPSEvents mUPSEvents = new ConnectionManager.IUPSEvents() {

        @Override
        public void onStateCanged(boolean isConnected) {
            // The connection state argument is ignored; the view decides what to show.
            mView.showConnectedUPSStatus();
        }

    };

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mHostManagerInterface.getWearableInfo();

            // Uses the device id current at run time rather than the mBTAddress captured in the
            // constructor.
            UPSMode = Utilities.isUltraPowerSavingMode(HostManagerUtils.getCurrentDeviceID(mContext));
        }
    };

    class PowerButtonReceiver extends BroadcastReceiver {

        public PowerButtonReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.d(TAG, "ACTION_SCREEN_ON");
                mView.refreshBatteryStatus();
            }
        }
    }

    public class BatteryLevelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "BatteryLevelReceiver:" + action);
            if (ACTION_GET_WEARABLE_BATTERY_LEVEL.equals(intent.getAction())) {
                String sBatteryLevel = intent.getStringExtra("batterylevel");
                String sIsCharging = intent.getStringExtra("chargingmode");
                String sIsGearLocked = intent.getStringExtra("lockstatusgear");

                int nIsCharging = 0;
                try {
                    // The literal text "null" is treated like a missing extra, and the level keeps
                    // its old value. For example, "80" with a charging value of "null" calls
                    // setBatteryIconImage(80, 0).
                    if (sBatteryLevel != null && !sBatteryLevel.equals("null")) {
                        currentBatteryLevel = Integer.parseInt(sBatteryLevel);
                    }
                    if (sIsCharging != null && !sIsCharging.equals("null")) {
                        nIsCharging = Integer.parseInt(sIsCharging);
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, "BatteryLevelReceiver: invalid extras");
                    return;
                }
                Log.d(TAG, "currentBatteryLevel " + currentBatteryLevel + " isCharging " + nIsCharging + " isGearLocked " + sIsGearLocked);
                mView.setBatteryIconImage(currentBatteryLevel, nIsCharging);
            }
        }
    }
}
