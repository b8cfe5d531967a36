/*
 * Builds BLE scan filters for registered devices that support auto-switch, then starts or stops a
 * low-power scan that reports matches to a callback supplied by the caller. Each startLEScan call
 * rebuilds the filter list. checkAndAddFilters clears it, adds registry entries that pass its
 * checks, and on supported SDK levels also adds every entry from the auto-switch table.
 * setScanSettings must be called before startLEScan, or the scan is skipped. start and stop are
 * synchronized on the instance and update mIsRunning.
 */
package com.samsung.android.hostmanager.connectionmanager.autoswitch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;

import com.samsung.android.hostmanager.aidl.AutoSwitchData;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BLEAutoSwitchManager {

    private static final String TAG = "BLEAutoSwitchManager";
    /**
     * Value of deviceFeatureAutoSwitch that makes a registry entry eligible for a filter.
     */
    private static final int SUPPORT_AUTO_SWITCH = 1;

    private final int COMPANY_ID = 0x75;
    /**
     * Default 7-byte payload matched under COMPANY_ID for devices without their own scanFilter
     * bytes. The 7-byte all-0xFF mask below requires every byte to match exactly.
     */
    private static final byte MANUFACTURE_DATA[] = { 0x01, 0, 0x02, 0, 0x01, 0x04, 0 };
    private static final byte MANUFACTURE_MASK[] = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, };

    /**
     * Replaced wholesale on each startLEScan and passed as-is to startScan.
     */
    private List<ScanFilter> mScanFilters = null;
    private ScanSettings mScanSettings = null;
    private BluetoothLeScanner mLeScanner = null;
    private ScanCallback mScanCallback;
    private Context mContext = null;
    /**
     * Set to true before startScan is issued, so it records that a start was requested, not that
     * the scan began.
     */
    private boolean mIsRunning = false;

    public BLEAutoSwitchManager(Context ctx, ScanCallback scanCallback) {
        mScanCallback = scanCallback;
        mScanFilters = new ArrayList<ScanFilter>();
        mContext = ctx;
    }

    public void clearFilter() {
        DLog.d_service(TAG, "clearFilter");
        if (null == mScanFilters) {
            DLog.w_service(TAG, "clearFilter : mScanFilters is NULL");
            return;
        }
        mScanFilters.clear();
    }

    /**
     * Queries the registry on every call, so filters reflect the current database. The auto-switch
     * table is still consulted when the registry list is null or empty.
     */
    private void checkAndAddFilters() {
        RegistryDbManagerWithProvider registryDbManager = new RegistryDbManagerWithProvider();
        List<DeviceRegistryData> deviceRegistryDataList = registryDbManager
                .queryAllDeviceRegistryData(mContext);
        clearFilter();
        if (deviceRegistryDataList != null && !deviceRegistryDataList.isEmpty()) {
            for (DeviceRegistryData deviceRegistryData : deviceRegistryDataList) {
                DLog.v_service(TAG, "checkAndAddFilters : " + deviceRegistryData.deviceFixedName);
                // All four conditions must hold. A null BtID or reserved_a skips the entry, and
                // reserved_a is compared case-sensitively. Passing null as manufactures selects
                // the default payload and mask.
                if( deviceRegistryData.deviceBtID != null && deviceRegistryData.reserved_a != null &&
                    deviceRegistryData.deviceFeatureAutoSwitch == SUPPORT_AUTO_SWITCH && deviceRegistryData.reserved_a.equals("BLE") ){
                    addFilters(deviceRegistryData.deviceBtID, deviceRegistryData.deviceFixedName, null);
                }
            }
        }

        addGWDataBaseFilters();
    }

    /**
     * For user builds, true only above TIRAMISU; for any other build type, true at TIRAMISU or
     * above. For example, SDK 33 gives false on a user build and true on an eng build.
     */
    private boolean isPhoneBLESupportedSDKVersion() {
        boolean isSupportedSDKVersion= true;
        if ("user".equals(Build.TYPE)) {
            isSupportedSDKVersion = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) ? false : true;
        } else{
            isSupportedSDKVersion = (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) ? false : true;
        }

        return isSupportedSDKVersion;
    }


    private void addGWDataBaseFilters() {
        if(isPhoneBLESupportedSDKVersion()){
            DLog.d_service(TAG, "addGWDataBaseFilters() : support");
            // isEmpty is called without a null check, so this relies on the query returning a
            // list, possibly empty.
            List<AutoSwitchData> devices = RegistryDbManagerWithProvider.queryAllAutoSwitchData(mContext);
            if (!devices.isEmpty()) {
                for (AutoSwitchData device :devices) {
                    // Each entry's own scanFilter bytes replace the default payload.
                    addFilters(device.deviceId, device.deviceFixedName, device.scanFilter);
                }
            } else {
                DLog.w_service(TAG, "checkAndAddFilters() : devices from tUHM is empty");
            }
        }
    }



    /**
     * Adds one filter keyed by address and, on SDK 33 or lower, a second keyed by name with the
     * same manufacturer data. Android accepts a result matching any filter in the list, so three
     * eligible devices yield six filters on SDK 33 but three on SDK 34.
     */
    private void addFilters(String deviceAddress, String deviceName, byte[] manufactures) {
        DLog.d_service(TAG, "addFilters : " + deviceName);
        if (null == mScanFilters) {
            DLog.w_service(TAG, "addFilters : mScanFilters is NULL");
            return;
        }
        byte[] BLE_DATA = MANUFACTURE_DATA;
        byte[] BLE_MASK = MANUFACTURE_MASK;
        if(manufactures != null){
            BLE_DATA = manufactures;
            // setManufacturerData requires the mask to be the same length as the data. A 5-byte
            // scanFilter therefore gets a 5-byte all-0xFF mask, forcing an exact match.
            BLE_MASK = new byte[manufactures.length];
            Arrays.fill(BLE_MASK, (byte) 0xFF);
        }

        ScanFilter.Builder builder = new ScanFilter.Builder();
        builder.setDeviceAddress(deviceAddress);
        builder.setManufacturerData(COMPANY_ID, BLE_DATA, BLE_MASK);
        mScanFilters.add(builder.build());

        if (Build.VERSION_CODES.TIRAMISU >= Build.VERSION.SDK_INT) {
            ScanFilter.Builder builder2 = new ScanFilter.Builder();
            builder2.setDeviceName(deviceName);
            builder2.setManufacturerData(COMPANY_ID, BLE_DATA, BLE_MASK);
            mScanFilters.add(builder2.build());
        }
    }

    /**
     * Must run before startLEScan; the scan mode is fixed at low power.
     */
    public void setScanSettings() {
        DLog.d_service(TAG, "setScanSettings");
        ScanSettings.Builder builderScanSettings = new ScanSettings.Builder();
        builderScanSettings.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
        mScanSettings = builderScanSettings.build();
    }

    public synchronized void startLEScan() {
        DLog.d_service(TAG, "startLEScan was called");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // No scan is attempted unless Bluetooth is on and the controller supports offloaded
        // filtering.
        if(adapter.isEnabled()) {
            if(adapter.isOffloadedFilteringSupported()) {
                mLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
                if (null == mScanFilters) {
                    DLog.w_service(TAG, "startLEScan : mScanFilters is NULL");
                    return;
                }
                checkAndAddFilters();

                // Android treats an empty filter list as match-all, so returning here avoids an
                // unfiltered scan when no device qualified.
                if (mScanFilters.isEmpty()) {
                    DLog.w_service(TAG, "startLEScan : mScanFilters.isEmpty()");
                    return;
                }

                if (null == mScanSettings) {
                    DLog.w_service(TAG, "startLEScan : mScanSettings is NULL");
                    return;
                }
                if (null == mScanCallback) {
                    DLog.w_service(TAG, "startLEScan : mScanCallback is NULL");
                    return;
                }
                if (null != mLeScanner) {
                    setLEScanRunning(true);
                    mLeScanner.startScan(mScanFilters, mScanSettings, mScanCallback);
                    DLog.d_service(TAG, "Run startLEScan");
                }
            } else {
                DLog.w_service(TAG, "startLEScan : This device does not support offloadingfiltering.");
            }
        }
    }

    public synchronized void stopLEScan() {
        DLog.d_service(TAG, "stopLEScan was called");
        // mLeScanner is set only inside startLEScan, so stopping before any start does nothing.
        // The same callback identifies which scan to stop.
        if (null != mLeScanner) {
            setLEScanRunning(false);
            mLeScanner.stopScan(mScanCallback);
            DLog.d_service(TAG, "Run stopLEScan");
        }
    }

    public boolean isLEScanRunning() {
        return mIsRunning;
    }

    private void setLEScanRunning(boolean isRunning) {
        mIsRunning = isRunning;
    }
}
