package com.samsung.android.hostmanager.aidl;

/**
 * A watch registered for auto switch: its address, fixed name and the manufacturer data its
 * scan filter matches.
 */
public class AutoSwitchData {
    public final String deviceId;
    public final String deviceFixedName;
    public final byte[] scanFilter;

    public AutoSwitchData(String deviceId, String deviceFixedName, byte[] scanFilter) {
        this.deviceId = deviceId;
        this.deviceFixedName = deviceFixedName;
        this.scanFilter = scanFilter;
    }
}
