/*
 * Computes RSSI thresholds for a paired wearable and broadcasts auto-lock intents that only
 * holders of the SMART_UNLOCK permission can receive. Every public entry point first calls
 * isSupportAutoLock and does nothing when it is false. getTunningRssiValue combines the model RSSI
 * values from BluetoothDeviceFactory, a random jitter of -1 to +1 on the low value, and per-device
 * offsets from WearableState. When the service is turned off, the thresholds go into the intent
 * extras. When the service is on, or after an out-of-range alert, they go to monitorRawRssi
 * instead. setManualRssi applies the same validation to caller-supplied criteria.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothDeviceFactory;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connectionmanager.util.BluetoothUtil;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.util.Random;

/**
 * This Class includes the method and the intent actions for 'Auto Lock mode'
 * of Connection Manager
 *
 */
public class AutoLockManager {
    private static String TAG = "AutoLockManager";
    /**
     * The in and out margins are sent only as intent extras and never change the computed
     * thresholds.
     */
    private static final int OFFSET_IN_MARGIN = 3;
    private static final int OFFSET_OUT_MARGIN = 0;
    private static final boolean IS_VALID = true;

    /**
     * mMid is sent as the "in" criterion and mLow as the "out" criterion. All three values go to
     * monitorRawRssi in low, mid, high order.
     */
    private static class RssiInform {
        int mLow;
        int mMid;
        int mHigh;
    }

    /**
     * Auto lock needs a live ConnectionManager, BLE support, an admin user, and no smart lock
     * support. If any of these is missing, every public method returns without acting.
     */
    private static boolean isSupportAutoLock() {
        ConnectionManager connectionManager = ConnectionManager.getInstance();
        if (connectionManager == null) {
            DLog.d_service(TAG, "connectionManager = " + (connectionManager != null));
            return false;
        }

        boolean autoLock = BluetoothUtil.isSupportBLEDevice()
                && CommonUtils.isAdminUser(ConnectionManager.getContext()) && !CommonUtils
                .isSmartLockSupport(ConnectionManager.getContext());
        DLog.d_service(TAG, "isSupportAutoLock = " + autoLock);
        return autoLock;
    }

    private static RssiInform getTunningRssiValue(ConnectionManager connectionManager,
                                                  BluetoothDevice bluetoothDevice) {
        if (connectionManager == null || bluetoothDevice == null) {
            DLog.w_service(TAG, "getTunningRssiValue - have null param");
            return null;
        }

        // A non-null offset array is read as index 0 for low, 1 for mid and 2 for high, so it must
        // hold at least three elements.
        int[] offset = WearableState.getInstance(connectionManager.getApplicationContext())
                .getRssiOffset(bluetoothDevice.getAddress());
        int highOffset = 0;
        int midOffset = 0;
        int lowOffset = 0;
        if (offset != null) {
            highOffset = offset[2];
            midOffset = offset[1];
            lowOffset = offset[0];
            DLog.d_service(TAG, "getTunningRssiValue, rssi offset: " + offset[0] + ", " + offset[1] + ", " + offset[2]);
        }

        int rssiLow = -1;
        int rssiMid = -1;
        int rssiHigh = -1;

        // NoSuchMethodError is an Error rather than an Exception, so it needs its own catch. In
        // either failure case the values stay at -1 and trigger the fallback below.
        try {
            rssiLow = BluetoothDeviceFactory.get().getModelLowRssi();
            rssiMid = BluetoothDeviceFactory.get().getModelMidRssi();
            rssiHigh = BluetoothDeviceFactory.get().getModelHighRssi();
            DLog.d_service(TAG, "read rssi value: " + rssiLow + ", " + rssiMid + ", " + rssiHigh);
        } catch (NoSuchMethodError e) {
            DLog.w_service(TAG, "NoSuchMethodError: " + e.toString());
        } catch (Exception e) {
            DLog.w_service(TAG, "Exception: " + e.toString());
        }


        RssiInform rssiInform;
        boolean readFromDevice = true;

        Random random = new Random();
        random.setSeed(System.currentTimeMillis());
        // nextInt(3) returns 0, 1 or 2, so after subtracting one the jitter is -1, 0 or +1.
        int randomNumber = random.nextInt(3);
        randomNumber -= 1;

        // A single value that is -1 or above 127 replaces all three. For example, with a jitter of
        // -1 the fallback gives low -71, mid -63 and high 127. With valid model values -75, -60
        // and -50 and a jitter of +1, the result is -74, -60 and -50.
        if (rssiLow == -1 || rssiLow > 127 || rssiMid == -1 || rssiMid > 127
                || rssiHigh == -1 || rssiHigh > 127) {
            // Fall back to default values when the device values are unusable
            readFromDevice = false;
            rssiLow = 0 + randomNumber - 70;
            rssiMid = -63;
            rssiHigh = 127;
        } else {
            rssiLow = rssiLow + randomNumber;
        }

        // Offsets apply on both paths. With offsets [2, 1, 0], the -74, -60, -50 example becomes
        // -72, -59, -50.
        if (offset != null) {
            rssiLow += lowOffset;
            rssiMid += midOffset;
            rssiHigh += highOffset;
        }

        rssiInform = new RssiInform();
        rssiInform.mHigh = rssiHigh;
        rssiInform.mMid = rssiMid;
        rssiInform.mLow = rssiLow;
        DLog.d_service(TAG, "getTunningRssiValue result = " + rssiInform.mLow + ", " +
                rssiInform.mMid + ", " + rssiInform.mHigh + "), from device : " + readFromDevice);
        return rssiInform;
    }

    /**
     * If the device or manager is null, getTunningRssiValue returns null and no monitoring is
     * requested.
     */
    private static void requestMonitorRawRssi(ConnectionManager connectionManager,
                                              BluetoothDevice bluetoothDevice) {
        if (!isSupportAutoLock()) {
            return;
        }

        DLog.d_service(TAG, "requestMonitorRawRssi");

        RssiInform rssiInform = getTunningRssiValue(connectionManager, bluetoothDevice);
        if (rssiInform != null) {
            try {
                BluetoothDeviceFactory.get().monitorRawRssi(bluetoothDevice, rssiInform.mLow,
                        rssiInform.mMid, rssiInform.mHigh);
                DLog.d_service(TAG, "monitorRawRssi is called");
            } catch (NoSuchMethodError e) {
                DLog.w_service(TAG, "NoSuchMethodError: " + e.toString());
            } catch (Exception e) {
                DLog.w_service(TAG, "Exception: " + e.toString());
            }
        }
    }

    /**
     * Send an intent that indicates the auto lock service state. The extras
     * of the intent are the device and the on/off state; when the service is
     * off, the validity flag, the in/out criteria and the in/out margins are
     * added as well.
     *
     * @param connectionManager     service of connectionmanager
     * @param bluetoothDevice       the wearable bluetooth device
     * @param autoLockService       true if the auto lock service is on, false otherwise
     */
    public static void SendAutoLockServiceIntent(ConnectionManager connectionManager,
                                                 BluetoothDevice bluetoothDevice, boolean autoLockService) {


        if (!isSupportAutoLock())
            return;

        DLog.d_service(TAG, "SendAutoLockServiceIntent : autoLockService - " + autoLockService);

        RssiInform rssiInform = null;
        // Thresholds are computed only when the service turns off. When it turns on, the extras
        // are left out and monitoring is requested after the broadcast instead.
        if (!autoLockService) {
            rssiInform = getTunningRssiValue(connectionManager, bluetoothDevice);
        }

        Intent intent = new Intent(BluetoothDeviceFactory.get().getActionAutoLockService());
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, bluetoothDevice);
        intent.putExtra("com.sec.android.service.connectionmanager.extra.AUTO_LOCK_SERVICE", autoLockService);
        if (rssiInform != null) {
            intent.putExtra("extra.AUTO_LOCK_SERVICE_VALID", IS_VALID);
            intent.putExtra("extra.AUTO_LOCK_SERVICE_IN_CRITERIA", rssiInform.mMid);
            intent.putExtra("extra.AUTO_LOCK_SERVICE_OUT_CRITERIA", rssiInform.mLow);
            intent.putExtra("extra.AUTO_LOCK_SERVICE_IN_MARGIN",
                    OFFSET_IN_MARGIN);
            intent.putExtra("extra.AUTO_LOCK_SERVICE_OUT_MARGIN",
                    OFFSET_OUT_MARGIN);
            DLog.d_service(TAG, "SendAutoLockServiceIntent extra Values in order (1 bolean & 4 int): "
                    + IS_VALID + "," + rssiInform.mMid + "," + rssiInform.mLow + ","
                    + OFFSET_IN_MARGIN + "," + OFFSET_OUT_MARGIN + ";");
        }

        BroadcastHelper.sendBroadcast(ConnectionManager.getContext(), intent,
                "com.sec.android.permission.SMART_UNLOCK");

        // Monitoring starts only after the on-state broadcast has been sent.
        if (autoLockService)
            requestMonitorRawRssi(connectionManager, bluetoothDevice);
    }

    /**
     * Send an intent that indicates the paired wearable is out of range.
     * The parameter of intent is as follows: BluetoothDevice EXTRA_DEVICE.
     *
     * @param connectionManager     service of connectionmanager
     * @param bluetoothDevice       the wearable bluetooth device
     */
    public static void SendOutOfRangeAlert(ConnectionManager connectionManager,
                                           BluetoothDevice bluetoothDevice) {

        if (!isSupportAutoLock())
            return;

        // With a null manager or device, the method only logs a warning. Nothing is broadcast and
        // monitoring is not re-armed.
        if (!(connectionManager == null || bluetoothDevice == null)) {

            DLog.d_service(TAG, "send Weak RSSI alert");

            try {
                Intent intent = new Intent(BluetoothDeviceFactory.get()
                        .getActionOutOfRangeAlert());
                intent.putExtra(BluetoothDevice.EXTRA_DEVICE, bluetoothDevice);
                ConnectionManager.getContext().sendBroadcast(intent,
                        "com.sec.android.permission.SMART_UNLOCK");
            } catch (Exception e) {
                DLog.d_service(TAG, "send intent fail - " + e.toString());
            }

            // Monitoring is re-armed even if building or sending the broadcast threw, because that
            // exception is caught above.
            requestMonitorRawRssi(connectionManager, bluetoothDevice);
        } else {
            DLog.w_service(TAG, "Fail - send Weak RSSI alert - param is null");
        }
    }

    /**
     * Send an intent that indicates the paired wearable is in range.
     * The parameter of intent is as follows: BluetoothDevice EXTRA_DEVICE.
     *
     * @param bluetoothDevice        the wearable bluetooth device
     */
    public static void SendInRangeAlert(BluetoothDevice bluetoothDevice) {

        if (!isSupportAutoLock())
            return;

        if (bluetoothDevice == null) {
            DLog.w_service(TAG, "Fail - send Weak Strong alert - device is null");
            return;
        }

        DLog.d_service(TAG, "send Strong RSSI alert");

        try {
            Intent intent = new Intent(BluetoothDeviceFactory.get().getActionInRangeAlert());
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, bluetoothDevice);
            BroadcastHelper.sendBroadcast(ConnectionManager.getContext(),
                    intent, "com.sec.android.permission.SMART_UNLOCK");
        } catch (Exception e) {
            DLog.d_service(TAG, "send intent fail - " + e.toString());
        }
    }

    /**
     * Unlike the other entry points, this logs before the support check. The out criterion fills
     * the low slot of monitorRawRssi and the in criterion fills the mid slot.
     */
    public static void setManualRssi(ConnectionManager connectionManager, BluetoothDevice bluetoothDevice,
                                     int outCriteria, int inCriteria) {

        DLog.d_service(TAG, "setManualRssi");

        if (!isSupportAutoLock())
            return;

        int newIn = inCriteria;
        int newOut = outCriteria;
        int newHigh = -1;

        try {
            newHigh = BluetoothDeviceFactory.get().getModelHighRssi();
        } catch (NoSuchMethodError e) {
            DLog.w_service(TAG, "NoSuchMethodError: " + e.toString());
        } catch (Exception e) {
            DLog.w_service(TAG, "Exception: " + e.toString());
        }

        boolean isNormalValue = true;

        Random random = new Random();
        random.setSeed(System.currentTimeMillis());
        int randomNumber = random.nextInt(3);
        randomNumber -= 1;

        // The caller's criteria count only if both they and the model high value are valid.
        // Otherwise all three are replaced by the same defaults as in getTunningRssiValue, such as
        // -70 plus jitter, -63 and 127.
        if (outCriteria == -1 || outCriteria > 127 || inCriteria == -1 || inCriteria > 127
                || newHigh == -1 || newHigh > 127) {
            isNormalValue = false;
            newHigh = 127;
            newOut = 0 + randomNumber - 70;
            newIn = -63;
        } else {
            // Jitter is applied only to the out value, and no per-device offsets are added here.
            newOut = outCriteria + randomNumber;
        }

        // connectionManager is dereferenced here without a null check, so callers must pass a
        // non-null manager.
        connectionManager.getConnectionController().showToast("monitorRawRssi(" + newOut + ", " +
                newIn + ", " + newHigh + ")");

        try {
            BluetoothDeviceFactory.get().monitorRawRssi(bluetoothDevice, newOut, newIn, newHigh);
            DLog.d_service(TAG, "monitorRawRssi(" + newOut + ", " + newIn + ", "
                    + newHigh + "), from device : " + isNormalValue);
        } catch (NoSuchMethodError e) {
            DLog.w_service(TAG, "NoSuchMethodError: " + e.toString());
        } catch (Exception e) {
            DLog.w_service(TAG, "Exception: " + e.toString());
        }
    }
}
