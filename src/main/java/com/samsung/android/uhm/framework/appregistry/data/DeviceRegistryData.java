package com.samsung.android.uhm.framework.appregistry.data;

/**
 * One watch in the app registry. isConnected is 0 when unpaired, 1 when disconnected and 2 when
 * connected; lastLaunch is 1 for the watch that was used last; reserved_a holds how it was last
 * connected ("BT", "SCS", ...).
 */
public class DeviceRegistryData {
    public String packagename;
    public String deviceName;
    public String deviceFixedName;
    public String deviceBtID;
    public int lastLaunch;
    public int isConnected;
    public String deviceModelName;
    public int deviceFeatureAutoSwitch;
    public String reserved_a;

    public DeviceRegistryData(String packagename, String deviceName, String deviceFixedName, String deviceBtID,
                              int lastLaunch, int isConnected, String deviceModelName, int deviceFeatureAutoSwitch) {
        this(packagename, deviceName, deviceFixedName, deviceBtID, lastLaunch, isConnected, null, deviceModelName,
                deviceFeatureAutoSwitch);
    }

    public DeviceRegistryData(String packagename, String deviceName, String deviceFixedName, String deviceBtID,
                              int lastLaunch, int isConnected, String reserved_a, String deviceModelName,
                              int deviceFeatureAutoSwitch) {
        this.packagename = packagename;
        this.deviceName = deviceName;
        this.deviceFixedName = deviceFixedName;
        this.deviceBtID = deviceBtID;
        this.lastLaunch = lastLaunch;
        this.isConnected = isConnected;
        this.reserved_a = reserved_a;
        this.deviceModelName = deviceModelName;
        this.deviceFeatureAutoSwitch = deviceFeatureAutoSwitch;
    }
}
