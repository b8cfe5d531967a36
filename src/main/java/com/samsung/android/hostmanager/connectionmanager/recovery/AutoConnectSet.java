package com.samsung.android.hostmanager.connectionmanager.recovery;

import android.bluetooth.BluetoothGatt;

/**
 * The auto-connect state kept for one watch: the running recovery handler, its GATT object, LE
 * address, step and retry counters. Status and check-passed start unset (-1).
 */
public class AutoConnectSet {
    private boolean mAutoConnectionFlag;
    private RecoveryHandler mAutoConnector;
    private int mCheckPassed = -1;
    private boolean mRemoteFlag;
    private BluetoothGatt mBluetoothGatt;
    private int mRSSICheckerState;
    private int mGattObjectTryCnt;
    private String mStaticAddress;
    private int mCurrentStatus = -1;
    private boolean mIsFoundDevice;
    private int mBLEScanFailRetryCnt;
    private int mRecoveryTryCnt;

    public boolean getAutoConnectionFlag() { return mAutoConnectionFlag; }
    public void setAutoConnectionFlag(boolean flag) { mAutoConnectionFlag = flag; }
    public RecoveryHandler getAutoConnector() { return mAutoConnector; }
    public void setAutoConnector(RecoveryHandler autoConnector) { mAutoConnector = autoConnector; }
    public int getCheckPassed() { return mCheckPassed; }
    public void setCheckPassed(int checkPassed) { mCheckPassed = checkPassed; }
    public boolean getRemoteFlag() { return mRemoteFlag; }
    public void setRemoteFlag(boolean flag) { mRemoteFlag = flag; }
    public BluetoothGatt getBluetoothGatt() { return mBluetoothGatt; }
    public void setBluetoothGatt(BluetoothGatt gatt) { mBluetoothGatt = gatt; }
    public int getRSSICheckerState() { return mRSSICheckerState; }
    public void setRSSICheckerState(int state) { mRSSICheckerState = state; }
    public int getGattObjectTryCnt() { return mGattObjectTryCnt; }
    public void setGattObjectTryCnt(int count) { mGattObjectTryCnt = count; }
    public String getStaticAddress() { return mStaticAddress; }
    public void setStaticAddress(String address) { mStaticAddress = address; }
    public int getCurrentStatus() { return mCurrentStatus; }
    public void setCurrentStatus(int status) { mCurrentStatus = status; }
    public boolean isFoundDevice() { return mIsFoundDevice; }
    public void setIsFoundDevice(boolean found) { mIsFoundDevice = found; }
    public int getBLEScanFailRetryCnt() { return mBLEScanFailRetryCnt; }
    public void setBLEScanFailRetryCnt(int count) { mBLEScanFailRetryCnt = count; }
    public int getRecoveryTryCnt() { return mRecoveryTryCnt; }
    public void setRecoveryTryCnt(int count) { mRecoveryTryCnt = count; }
}
