package com.samsung.android.hostmanager.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

    private static ClocksSetup clock(String packageName, boolean shown) {
        return new ClocksSetup("Clock", packageName, packageName + ".Face", "clock.png",
                "clock_setting.xml", true, "1.0", shown, "WATCH_CLOCK", "digital", false);
    }

    /** The device's setup manager, as a new app process makes it, with the watch's own clock list saved. */
    private static SetupManager setupWithClocks(ClocksSetup... clocks) throws Exception {
        // A new app process: no device manager of an earlier test's watch.
        ReflectionHelpers.setStaticField(WearableDeviceFactory.class, "mWearableDeviceFactory", null);
        WearableDeviceFactory.getInstance().addDevice(ADDRESS, "Gear Fit2");
        SetupManager setup = (SetupManager) WearableDeviceFactory.getInstance().getDeviceManager(ADDRESS).getSetupManager();
        setup.setDeviceType("Gear");
        // The watch's own clock list came first, as the watch sends it on connecting.
        setup.writeFileToDeviceDataFolder("clocklist.xml", "<Clock/>");
        for (ClocksSetup clock : clocks) {
            setup.getDeviceSetup().getClockList().add(clock);
        }
        setup.saveClockXML();
        return setup;
    }

    /** The clock list as another setup manager of the same watch reads it from the file. */
    private static java.util.List<ClocksSetup> readBack() {
        GearSetupManager other = new GearSetupManager(ADDRESS);
        other.setDeviceType("Gear");
        other.getDeviceSetup().setSetupDataFromFile("clocklist.xml");
        return other.getClockSetupList();
    }

    @Test
    public void theClockListIsWrittenAndReadBack() throws Exception {
        setupWithClocks(clock("com.example.clock", true));
        assertEquals("com.example.clock", readBack().get(0).getPackageName());
    }

    @Test
    public void anotherIdleClockIsTheOnlyOneShownAndAFaceListedTwiceIsReadOnce() throws Exception {
        setupWithClocks(clock("com.example.a", true), clock("com.example.b", false), clock("com.example.a", true))
                .changeIdleClock("com.example.b");
        java.util.List<ClocksSetup> clocks = readBack();
        assertEquals(2, clocks.size());
        assertFalse(clocks.get(0).getShownState());
        assertTrue(clocks.get(1).getShownState());
    }

    @Test
    public void aClockTheWatchListsWithoutAClockTypeIsRead() throws Exception {
        setupWithClocks().writeFileToDeviceDataFolder("clocklist.xml", "<Clock><item><AppName>Clock</AppName>"
                + "<PackageName>com.example.clock</PackageName><ClassName>Face</ClassName><ImageFileName>c.png</ImageFileName>"
                + "<SettingFileName>s.xml</SettingFileName><PreLoad>true</PreLoad><IsShown>true</IsShown></item></Clock>");
        assertEquals("com.example.clock", readBack().get(0).getPackageName());
    }
}
