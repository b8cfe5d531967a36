package com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth;

import android.bluetooth.le.ScanSettings;

/**
 * Vendor BLE scan settings. Plain Android has no custom scan window (the caller then falls back
 * to low-power scanning) and no RSSI threshold, so the builder is returned as it is.
 */
public class ScanSettingsBuilderFactory {
    private static final ScanSettingsBuilderFactory sInstance = new ScanSettingsBuilderFactory();

    public static ScanSettingsBuilderFactory get() {
        return sInstance;
    }

    public ScanSettings.Builder setCustomScanParams(ScanSettings.Builder builder, int interval, int window) {
        throw new UnsupportedOperationException("custom scan parameters");
    }

    public ScanSettings.Builder setScanFilterRssiThreshold(ScanSettings.Builder builder, int rssi) {
        return builder;
    }
}
