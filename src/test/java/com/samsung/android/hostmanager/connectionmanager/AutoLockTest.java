package com.samsung.android.hostmanager.connectionmanager;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Auto lock (J14), which runs on the maker's phones without Smart Lock (China models): when the
 * Bluetooth stack reports the watch out of range, the connection manager tells the lock screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLockTest {
    private static final String SMART_UNLOCK = "com.sec.android.permission.SMART_UNLOCK";
    private final CMTestBed bed = new CMTestBed();

    @Before
    public void setUp() {
        ShadowBuild.setManufacturer("samsung");
        ShadowSystemProperties.override("ro.csc.sales_code", "CHN");
        bed.freshProcess();
        bed.pairAndAttachWatch();
        bed.startConnectionManager();
    }

    @After
    public void tearDown() {
        bed.tearDown();
    }

    @Test
    public void aWatchOutOfRangeIsAnnouncedToTheLockScreen() {
        bed.connect(bed.createController());
        bed.waitFor(() -> WearableState.getInstance(bed.app).isRequestedDeviceList(CMTestBed.ADDRESS));

        shadowOf(bed.app).grantPermissions(SMART_UNLOCK);
        bed.app.sendBroadcast(new Intent("android.bluetooth.device.action.RSSI_OUT_OF_RANGE_ALERT")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, bed.device), SMART_UNLOCK);
        bed.waitFor(() -> shadowOf(bed.app).getBroadcastIntents().stream().anyMatch(intent ->
                "android.bluetooth.device.action.ACTION_OUT_OF_RANGE_ALERT".equals(intent.getAction())
                        && bed.device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))));
    }
}
