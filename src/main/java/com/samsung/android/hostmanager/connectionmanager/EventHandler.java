/*
 * Owns the broadcast receivers that pass Bluetooth and related intents to the connection manager's
 * message handlers. A general receiver, registered at construction, forwards every intent to
 * IntentEventHandler as a Message while holding a short wake lock. An auto-unlock receiver is
 * added only when a device check passes and forwards to AutoLockEventHandler. A discovery receiver
 * is added and removed on request and posts to the same IntentEventHandler. The class also holds
 * the accessory event listener and, for BLE firmware, a BLE handler whose GATT and scan callbacks
 * it hands out. terminate unregisters the receivers.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothGattCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import com.samsung.android.hostmanager.connectionmanager.eventhandler.AutoLockEventHandler;
import com.samsung.android.hostmanager.connectionmanager.eventhandler.BLEEventHandler;
import com.samsung.android.hostmanager.connectionmanager.eventhandler.BaseEventHandler;
import com.samsung.android.hostmanager.connectionmanager.eventhandler.GearScanCallback;
import com.samsung.android.hostmanager.connectionmanager.eventhandler.IntentEventHandler;
import com.samsung.android.hostmanager.connectionmanager.eventhandler.SAPEventHandler;
import com.samsung.android.hostmanager.connectionmanager.util.BluetoothUtil;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.hostmanager.connectionmanager.wakelock.WakeLockManager;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.sdk.accessorymanager.SamAccessoryManager;

public class EventHandler extends BaseEventHandler {

    private static String TAG = "EventHandler";

    /**
     * Wake-lock duration requested for each forwarded intent, so the device can stay awake until
     * the handler thread picks up the message.
     */
    private static final int PROCESS_INTENT_TIMER = 200;

    private ConnectionManager mConnectionManager = null;
    /**
     * Null unless the constructor gets isBLEFirmware true. In that case getGattCallback and
     * getScanCallback return null.
     */
    private BLEEventHandler mBleEventHandler = null;  // for BLE GATT.
    private IntentEventHandler mIntentEventHandler = null;
    private SamAccessoryManager.AccessoryEventListener mAccessoryEventCallbackListener;
    private WakeLockManager mWakeLockManager;
    private AutoLockEventHandler mAutoLockHandler = null;
    private DiscoveryBroadcastReceiver mDiscoveryBroadcastReceiver = null;

    public EventHandler(ConnectionManager cm, boolean isBLEFirmware) {
        this.mConnectionManager = cm;
        if (isBLEFirmware) {
            mBleEventHandler = new BLEEventHandler();
        }
        mAccessoryEventCallbackListener = new SAPEventHandler(cm);
        mIntentEventHandler = new IntentEventHandler();
        mAutoLockHandler = new AutoLockEventHandler();
        // registerReceiver reads mIntentEventHandler and mAutoLockHandler, so it must run after
        // both are created.
        registerReceiver();
        mWakeLockManager = WakeLockManager.getInstance(mConnectionManager.getApplicationContext());
        BluetoothUtil.configHciSnoopLogForExternal(false, mConnectionManager.getApplicationContext());
    }

    public void terminate() {
        unregisterReceiver();
    }

    public SamAccessoryManager.AccessoryEventListener getAccessoryEventCallback() {
        return mAccessoryEventCallbackListener;
    }

    private void registerReceiver() {
        IntentFilter intentFilter = mIntentEventHandler.getIntentFilter();
        mConnectionManager.registerReceiver(mBluetoothEventBroadcastReceiver, intentFilter);
        // The auto-unlock receiver is registered only when BLE is supported, the current user is
        // an admin, and smart lock is not supported. Its broadcasts must come from senders holding
        // the SMART_UNLOCK permission.
        if (BluetoothUtil.isSupportBLEDevice() && CommonUtils.isAdminUser(ConnectionManager.getContext()) && !CommonUtils.isSmartLockSupport(ConnectionManager.getContext())) {
            DLog.d_service(TAG, " kitkat or less Version OR china model. Enable auto lock feature !");
            IntentFilter autoUnlockFilter = mAutoLockHandler.getIntentFilter();
            mConnectionManager.registerReceiver(mAutoUnlockBroadcastReceiver, autoUnlockFilter, "com.sec.android.permission.SMART_UNLOCK", null);
        } else {
            DLog.d_service(TAG, "lollipop or more Version. Disable auto lock feature !");
        }
    }

    /**
     * Any earlier discovery receiver is unregistered first, so at most one is registered at a time
     * and repeated scan requests do not stack receivers.
     */
    public void registerDiscoveryReceiver() {
        if (mIntentEventHandler == null || mConnectionManager == null) {
            DLog.w_service(TAG, "registerDiscoveryReceiver -  object was null!");
            return;
        }
        if (mDiscoveryBroadcastReceiver != null) {
            unregisterDiscoveryReceiver();
        }
        mDiscoveryBroadcastReceiver = new DiscoveryBroadcastReceiver();
        IntentFilter intentFilter = mIntentEventHandler.getDiscoveryIntentFilter();
        mConnectionManager.registerReceiver(mDiscoveryBroadcastReceiver, intentFilter);
    }

    /**
     * Returns early when no discovery receiver exists, so repeated calls only log. The field is
     * cleared only after a successful unregister; when the platform throws
     * IllegalArgumentException, the reference is kept.
     */
    public void unregisterDiscoveryReceiver() {
        if (mDiscoveryBroadcastReceiver == null) {
            DLog.w_service(TAG, "unregisterDiscoveryReceiver - mConnectionManager is null!");
            return;
        }
        try {
            mConnectionManager.unregisterReceiver(mDiscoveryBroadcastReceiver);
            mDiscoveryBroadcastReceiver = null;
        } catch (IllegalArgumentException e) {
            DLog.w_service(TAG, "IllegalArgumentException : " + e);
        }
    }

    public BluetoothGattCallback getGattCallback() {
        if (mBleEventHandler == null) {
            DLog.w_service(TAG, "getGattCallback is null!");
            return null;
        }
        return mBleEventHandler.getGattCallback();
    }

    public GearScanCallback getScanCallback() {
        if (mBleEventHandler == null) {
            DLog.w_service(TAG, "ScanCallback is null!");
            return null;
        }
        return mBleEventHandler.getScanCallback();
    }

    /**
     * The receivers are unregistered one after another in a single try block. If the auto-unlock
     * receiver was never registered, its unregister throws IllegalArgumentException, and the catch
     * skips the field assignments after it.
     */
    private void unregisterReceiver() {
        if (mConnectionManager == null) {
            DLog.d_service(TAG, "mConnectionManager is null");
            return;
        }
        try {
            mConnectionManager.unregisterReceiver(mBluetoothEventBroadcastReceiver);
            unregisterDiscoveryReceiver();
            mConnectionManager.unregisterReceiver(mAutoUnlockBroadcastReceiver);
            mBluetoothEventBroadcastReceiver = null;
            mAutoUnlockBroadcastReceiver = null;
            mDiscoveryBroadcastReceiver = null;
        } catch (IllegalArgumentException e) {
            DLog.w_service(TAG, "IllegalArgumentException : " + e);
        }
    }

    /**
     * Every intent is forwarded, null included, after a wake lock is taken. The lock covers the
     * gap until the handler thread runs the message.
     */
    BroadcastReceiver mBluetoothEventBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String intentMsg = intent.getAction();
                DLog.d_service(TAG, "onReceive, intent msg : " + intentMsg);
            } else {
                DLog.w_service(TAG, "onReceive, intent is null");
            }
            mWakeLockManager.acquireWakeLock("COMMON", PROCESS_INTENT_TIMER);
            Message msg = Message.obtain();
            msg.obj = intent;
            mIntentEventHandler.sendMessage(msg);
        }
    };

    /**
     * Drops null intents and takes no wake lock before posting to the auto-lock handler.
     */
    private BroadcastReceiver mAutoUnlockBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Message msg = Message.obtain();
                msg.obj = intent;
                mAutoLockHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Same forwarding as the general receiver. It is a separate instance so that it can be
     * registered and unregistered for each scan.
     */
    private class DiscoveryBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String intentMsg = intent.getAction();
                DLog.d_service(TAG, "onReceive, intent msg : " + intentMsg);
            } else {
                DLog.w_service(TAG, "onReceive, intent is null");
            }
            mWakeLockManager.acquireWakeLock("COMMON", PROCESS_INTENT_TIMER);
            Message msg = Message.obtain();
            msg.obj = intent;
            mIntentEventHandler.sendMessage(msg);
        }
    }
}
