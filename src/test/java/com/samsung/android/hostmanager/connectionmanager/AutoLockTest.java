package com.samsung.android.hostmanager.connectionmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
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
 * Auto lock, which runs on the maker's phones without Smart Lock (China models): when the
 * Bluetooth stack reports the watch out of range, the connection manager tells the lock screen;
 * not for another device, nor where Smart Lock locks the phone.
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

    private void outOfRange(BluetoothDevice device) {
        bed.app.sendBroadcast(new Intent("android.bluetooth.device.action.RSSI_OUT_OF_RANGE_ALERT")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device), SMART_UNLOCK);
    }

    private long announced(BluetoothDevice device) {
        return shadowOf(bed.app).getBroadcastIntents().stream().filter(intent ->
                "android.bluetooth.device.action.ACTION_OUT_OF_RANGE_ALERT".equals(intent.getAction())
                        && device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))).count();
    }

    @Test
    public void aWatchOutOfRangeIsAnnouncedToTheLockScreen() {
        bed.connect(bed.createController());
        bed.waitFor(() -> WearableState.getInstance(bed.app).isRequestedDeviceList(CMTestBed.ADDRESS));

        shadowOf(bed.app).grantPermissions(SMART_UNLOCK);
        // A device the host manager did not ask for is no watch of this phone's.
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        outOfRange(other);
        outOfRange(bed.device);
        bed.waitFor(() -> announced(bed.device) == 1);
        assertEquals(0, announced(other));

        // Outside China Smart Lock locks the phone, and the app's own auto lock stays quiet.
        ShadowSystemProperties.override("ro.csc.sales_code", "XAR");
        outOfRange(bed.device);
        bed.settle();
        assertEquals(1, announced(bed.device));
    }
}
