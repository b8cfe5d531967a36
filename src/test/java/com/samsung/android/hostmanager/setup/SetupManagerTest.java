package com.samsung.android.hostmanager.setup;

import static org.junit.Assert.assertEquals;

import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * A watch's setup state kept in XML files under the app's files folder.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupManagerTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:FF";

    @Test
    public void theClockListIsWrittenAndReadBack() throws Exception {
        // A new app process: no device manager of an earlier test's watch.
        ReflectionHelpers.setStaticField(WearableDeviceFactory.class, "mWearableDeviceFactory", null);
        WearableDeviceFactory.getInstance().addDevice(ADDRESS, "Gear Fit2");
        SetupManager setup = (SetupManager) WearableDeviceFactory.getInstance().getDeviceManager(ADDRESS).getSetupManager();
        setup.setDeviceType("Gear");
        // The watch's own clock list came first, as the watch sends it on connecting.
        setup.writeFileToDeviceDataFolder("clocklist.xml", "<Clock/>");
        ClocksSetup clock = new ClocksSetup("Clock", "com.example.clock", "com.example.clock.Face", "clock.png",
                "clock_setting.xml", true, "1.0", true, "WATCH_CLOCK", "digital", false);
        setup.getDeviceSetup().getClockList().add(clock);
        setup.saveClockXML();

        GearSetupManager other = new GearSetupManager(ADDRESS);
        other.setDeviceType("Gear");
        other.getDeviceSetup().setSetupDataFromFile("clocklist.xml");
        assertEquals("com.example.clock", other.getClockSetupList().get(0).getPackageName());
    }
}
