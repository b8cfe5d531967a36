/*
 * Runs a BLE scan filtered to a single device's address or name. It uses custom interval and
 * window values through the plugin builder factory, falling back to low power when they are
 * rejected. setFilters replaces the filters and rebuilds the settings; startLEScan then starts the
 * scan. When custom settings are active and a slow scan is requested, a main-looper timer restarts
 * the scan with slow parameters after one minute.
 */
package com.samsung.android.hostmanager.connectionmanager.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.ScanSettingsBuilderFactory;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

import java.util.ArrayList;
import java.util.List;

public class BLEScanManager {
    private static final String TAG = "BLEScanManager";
    /**
     * Passed to setScanMode; if it or the factory throws, the settings fall back to low power.
     */
    private final int SCAN_MODE_CUSTOM =100;
    /**
     * The fast pair listens 30 of every 60 units (50%); the slow pair listens 80 of every 1280
     * (6.25%).
     */
    private final int FAST_SCAN_INTERVAL = 60;
    private final int FAST_SCAN_WINDOW = 30;
    private final int SLOW_SCAN_INTERVAL = 1280;
    private final int SLOW_SCAN_WINDOW = 80;
    /**
     * Message code for the timer handler, not a duration.
     */
    private final int CHANGE_TO_SLOW_SCAN = 1000;
    private final int SCAN_DELAY_TIME = 1 * 60 * 1000;
    /**
     * Milliseconds between stopping and restarting when switching to slow scan.
     */
    private final int SCAN_SETTING_CHANGE_DELAY = 50;

    private ScanCallback mScanCallback = null;
    private List<ScanFilter> mScanFilters = null;
    private ScanSettings mScanSettings = null;
    private BluetoothLeScanner mLeScanner = null;
    private boolean mIsRunning = false;
    /**
     * True only if the last setScanSettings applied custom parameters, and the slow-scan timer is
     * armed only then.
     */
    private boolean mIsSupportCustomSettings = false;

    public BLEScanManager(ScanCallback scanCallback) {
        mScanCallback = scanCallback;
        mScanFilters = new ArrayList<ScanFilter>();
    }

    /**
     * Replaces earlier filters with one for the address and one for the name, either of which can
     * match. It also rebuilds settings, so startLEScan is ready afterwards.
     */
    public void setFilters(String deviceAddress, String deviceName, boolean needFastScan) {
        DLog.d_service(TAG, "setFilters");
        if (null == mScanFilters) {
            DLog.w_service(TAG, "setFilters : mScanFilters is NULL");
            return;
        }
        mScanFilters.clear();
        ScanFilter.Builder builder = new ScanFilter.Builder();
        builder.setDeviceAddress(deviceAddress);
        ScanFilter.Builder builder2 = new ScanFilter.Builder();
        builder2.setDeviceName(deviceName);
        mScanFilters.add(builder.build());
        mScanFilters.add(builder2.build());
        setScanSettings(needFastScan);
    }

    public void setScanSettings(boolean needFastScan) {
        DLog.d_service(TAG, "setScanSettings : isFastScan - " + needFastScan);
        ScanSettings.Builder builderScanSettings = new ScanSettings.Builder();
        try {
            builderScanSettings.setScanMode(SCAN_MODE_CUSTOM);
            if (needFastScan)
                ScanSettingsBuilderFactory.get().setCustomScanParams(builderScanSettings, FAST_SCAN_INTERVAL, FAST_SCAN_WINDOW);
            else
                ScanSettingsBuilderFactory.get().setCustomScanParams(builderScanSettings, SLOW_SCAN_INTERVAL, SLOW_SCAN_WINDOW);
            mIsSupportCustomSettings = true;
        } catch (Exception e) {
            DLog.w_service( TAG, "SCAN_MODE_CUSTOM is not supported : set again SCAN_MODE_LOW_POWER");
            builderScanSettings.setScanMode( ScanSettings.SCAN_MODE_LOW_POWER );
            mIsSupportCustomSettings = false;
        }
        mScanSettings = builderScanSettings.build();
    }

    /**
     * Returns a new builder with the RSSI threshold applied, or null when the factory throws.
     * mScanSettings is not touched.
     */
    public ScanSettings.Builder setDeviceRSSI(int defaultRSSI) {
        DLog.d_service(TAG, "[CMAC] setDeviceRSSI : Default RSSI - " + defaultRSSI);
        ScanSettings.Builder builderScanSettings = new ScanSettings.Builder();
        try {
            builderScanSettings = ScanSettingsBuilderFactory.get().setScanFilterRssiThreshold(builderScanSettings, defaultRSSI);
        } catch (Exception e) {
            DLog.w_service(TAG,  "[CMAC] setDeviceRSSI FAIL :  RSSI - null");
            builderScanSettings = null;
        }
        return builderScanSettings;
    }

    public synchronized void startLEScan(boolean needSlowScan) {
        DLog.d_service(TAG, "startLEScan was called");
        mLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (null == mScanFilters) {
            DLog.w_service(TAG, "startLEScan : mScanFilters is NULL");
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
        // Armed only when custom settings are in effect and the caller requested it.
        if(mIsSupportCustomSettings && needSlowScan)
            startScantimer();
    }

    /**
     * Clears any pending switch before posting one, so a repeated start pushes the switch a full
     * 60,000 ms later instead of queuing two.
     */
    private void startScantimer(){
        stopScantimer();
        if (null != mScanTimerHandler) {
            DLog.d_service(TAG, "start Scantimer");
            mScanTimerHandler.sendEmptyMessageDelayed(CHANGE_TO_SLOW_SCAN,SCAN_DELAY_TIME);
        }

    }
    private void stopScantimer(){
        if (null != mScanTimerHandler) {
            DLog.d_service(TAG, "stop Scantimer");
            mScanTimerHandler.removeMessages(CHANGE_TO_SLOW_SCAN);
        }
    }

    public synchronized void stopLEScan() {
        DLog.d_service(TAG, "stopLEScan was called");
        // The timer is cancelled first so a pending switch cannot restart a scan the caller just
        // stopped.
        stopScantimer();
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

    /**
     * Stops the scan, rebuilds the slow settings, sleeps 50 ms on the main thread and restarts.
     * The restart passes false, so the timer is not re-armed and each fast start switches at most
     * once.
     */
    public Handler mScanTimerHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if( msg.what == CHANGE_TO_SLOW_SCAN ) {
                DLog.d_service(TAG, "CHANGE_TO_SLOW_SCAN : stop & start again with changed settings");
                stopLEScan();
                setScanSettings(false);
                try{
                    Thread.sleep(SCAN_SETTING_CHANGE_DELAY);
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
                startLEScan(false);
            }
            super.handleMessage(msg);
        }
    };
}
