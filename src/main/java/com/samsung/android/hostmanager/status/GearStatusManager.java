package com.samsung.android.hostmanager.status;

/**
 * Status manager of one Gear watch; StatusManager does the work.
 */
public class GearStatusManager extends StatusManager {

    public GearStatusManager(String deviceId) {
        super(deviceId);
    }
}
