/*
 * Holds the shared recovery state for connection handlers: per-address SPP and SCS try counters
 * and an SCS back-off delay. It also provides helpers that read auto-connect data and wearable
 * state from WearableState and send commands through the ConnectionManager. Subclasses implement
 * sendCommandMessage and close, and they must create the three maps before any counter method
 * runs, since the fields start null. An address with no map entry counts as zero, and each init
 * method just removes the entry.
 */
package com.samsung.android.hostmanager.connectionmanager.recovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.samsung.android.hostmanager.connectionmanager.ConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.Event.ServiceType;
import com.samsung.android.hostmanager.connectionmanager.WearableState;
import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMCommand;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMKey;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.util.HashMap;

// Base class for Recovery
public abstract class RecoveryHandler {
    private final static String TAG = "RecoveryHandler";
    // Connection Manager Context
    protected ConnectionManager mConnectionManager = null;
    // Application Context
    protected Context mContext = null;

    /**
     * With SCS delays of 15, 30, 60, 120, 240, 480 and 960 s and then 1200 s, 74 tries add up to
     * 1905 + 67 × 1200 = 82,305 s of waiting if every retry ends in another SCS error.
     */
    protected static int SCS_MAX_RECOVERY_TRY_COUNT = 74;
    /**
     * SPP retries at counts 0 and 1; a count of 2 stops the retries.
     */
    protected static int SPP_MAX_RECOVERY_TRY_COUNT = 2;

    protected BluetoothAdapter mBluetoothAdapter;
    protected HashMap<String, Integer> mSPPRecoveryTryCount = null;
    protected HashMap<String, Integer> mSCSRecoveryTryCount = null;
    protected HashMap<String, Integer> mSCSDelay = null;

    protected GSIMManager mGSIMManager = null;

    protected static final int AUTH_FAIL = 5;
    protected static final int BREDR_LINK_TYPE = 1;
    protected static final int LE_LINK_TYPE = 2;
    protected static final int LOCAL_USER_DISCONNECTION = 22;
    protected static final int REASON_LINK_LOSS = 8;
    protected static final int GATT_SUCCESS = 0;
    protected static final int CONNECTION_ACCEPT_TIME_OUT_EXCEEDED = 16;
    protected static final int CONN_FAILED_TO_BE_EASTABLISHED = 62;
    protected static final int USER_REMOVED_BOND = 68;
    protected static final int REMOTE_USER_DISCONNECTION = 19;
    protected WearableState mWearableState = null;

    /**
     * Sets mWearableState from the static ConnectionManager context before any subclass
     * constructor body runs.
     */
    public RecoveryHandler() {
        mWearableState = WearableState.getInstance(ConnectionManager.getContext());
        DLog.d_service(TAG, "initialize");
    }

    // Handles a command for the given device - Mandatory
    public abstract void sendCommandMessage(BluetoothDevice device, Bundle data);

    // Release resources over here
    public abstract void close();

    /**
     * Get Auto Connection Device Set
     *
     * @return AutoConnectSet
     */
    protected AutoConnectSet getDeviceSet(String address) {
        // A null address yields null without querying WearableState.
        if(address == null) return null;
        return mWearableState.getACDeviceSet(address);
    }

    /**
     * Update or put the device set for the address
     */
    protected void updateDataSet(String address, AutoConnectSet set) {
        DLog.d_service(TAG,"updateDataSet : Address is " + address);

        if (address == null){
            return;
        }

        mWearableState.updateACdeviceSet(address, set);
    }

    /**
     * Static, so callers can read REMOTE_USER_DISCONNECTION without a handler instance.
     */
    public static int getRemoteDisconnectReasonCode() {
        return REMOTE_USER_DISCONNECTION;
    }

    /**
     * The device must be non-null; a missing auto-connect set is reported as not running.
     */
    public boolean isAutoConnectionRunning(BluetoothDevice device) {
        AutoConnectSet set = getDeviceSet(device.getAddress());

        if (set == null) {
            DLog.w_service(TAG, "isAutoConnectionRunning : deviceSet is null");
            return false;
        }

        return set.getAutoConnectionFlag();
    }

    protected void initSppRecoveryTryCnt(String addr) {
        mSPPRecoveryTryCount.remove(addr);
    }

    /**
     * A missing entry becomes 1, otherwise the stored value plus one, for example 2 becomes 3; the
     * SCS counter below works the same way.
     */
    protected void increaseSppRecoveryTryCnt(String addr) {
        int tryCnt = 1;
        if (mSPPRecoveryTryCount.containsKey(addr)) {
            tryCnt += mSPPRecoveryTryCount.get(addr);
        }
        mSPPRecoveryTryCount.put(addr,tryCnt);
    }

    protected int getSppRecoveryTryCnt(String addr) {
        int retryCount = 0;

        if (mSPPRecoveryTryCount.containsKey(addr)) {
            retryCount = mSPPRecoveryTryCount.get(addr);
        }

        return retryCount;
    }

    protected void initScsRecoveryTryCnt(String addr) {
        mSCSRecoveryTryCount.remove(addr);
    }

    protected void increaseScsRecoveryTryCnt(String addr) {
        int tryCnt = 1;
        if (mSCSRecoveryTryCount.containsKey(addr)) {
            tryCnt += mSCSRecoveryTryCount.get(addr);
        }
        mSCSRecoveryTryCount.put(addr,tryCnt);
    }

    protected int getScsRecoveryTryCnt(String addr) {
        int retryCount = 0;

        if (mSCSRecoveryTryCount.containsKey(addr)) {
            retryCount = mSCSRecoveryTryCount.get(addr);
        }
        return retryCount;
    }

    protected void initSCSdelay(String addr) {
        mSCSDelay.remove(addr);
    }

    /**
     * The delay doubles up to a cap of 1200: 0 becomes 15, then 15, 30, 60 and so on up to 960,
     * whose double 1920 is capped to 1200, and 1200 stays 1200.
     */
    protected void increaseSCSdelay(String addr) {
        int SCSDelay = getSCSdelay(addr);
        if (SCSDelay == 0) {
            SCSDelay = 15;
        } else {
            SCSDelay *= 2;
            if(SCSDelay >= 1200) {
                SCSDelay = 1200;
            }
        }
        mSCSDelay.put(addr,SCSDelay);
    }

    protected int getSCSdelay(String addr) {
        int SCSDelay = 0;

        if (mSCSDelay.containsKey(addr)) {
            SCSDelay = mSCSDelay.get(addr);
        }
        return SCSDelay;
    }

    /**
     * Any type other than SPP or SCS, such as ALL, counts as already at the maximum.
     */
    protected boolean isMaxRecovertTryCnt(String addr, ServiceType sType) {
        if (sType.equals(ServiceType.SPP)) {
            return (getSppRecoveryTryCnt(addr) >= SPP_MAX_RECOVERY_TRY_COUNT) ? true : false;
        } else if (sType.equals(ServiceType.SCS)) {
            return (getScsRecoveryTryCnt(addr) >= SCS_MAX_RECOVERY_TRY_COUNT) ? true : false;
        } else {
            return true;
        }
    }

    /**
     * True once an SPP retry has been counted for the address and not yet cleared.
     */
    public boolean isSppRetryRecoveried(String addr) {
        return getSppRecoveryTryCnt(addr) != 0 ? true : false;
    }

    public boolean isScsRetryRecoveried(String addr) {
        return getScsRecoveryTryCnt(addr) != 0 ? true : false;
    }

    /**
     * Sends CMD_CANCEL for ServiceType ALL on the device.
     */
    protected void disconnectAllProfile(BluetoothDevice device) {
        if (device == null) {
            DLog.w_service(TAG, "disconnectAllProfile device is null");
            return;
        }

        Bundle scsBundle = new Bundle();
        Bundle inputBundle = DeviceConverter.convertToItemBundle(device);
        scsBundle.putParcelable(CMKey.BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, inputBundle);
        scsBundle.putString(CMKey.BUNDLE_CMKEY_STRING_SERVICETYPE, ServiceType.ALL.name());

        DLog.d_service(TAG, "request disconnect ALL profile");
        mConnectionManager.requestCommand(CMCommand.CMD_CANCEL, scsBundle);
    }

    protected void removeAutoFlag(BluetoothDevice device) {
        // Returns for bonded devices, so only an unbonded device loses its auto-connect address
        // and, when the CommonUtils device check passes, its stored wearable profile version.
        if (device == null || mWearableState.isBonded(device)) {
            return;
        }

        DLog.v_service(TAG, "removeAutoFlag");
        mConnectionManager.getConnectionController().removeACAddress(device.getAddress());

        if (CommonUtils.isSamsungDevice() && mWearableState.removeWearableProfileVersion(device.getAddress())) {
            DLog.d_service(TAG,"SUCCESS: removeWearableProfileVersion");
        }
    }

    public boolean isAndroidVersionLpOrMore(){
        // True for API level 20 and above, since KITKAT is 19.
        return Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT;
    }
}
