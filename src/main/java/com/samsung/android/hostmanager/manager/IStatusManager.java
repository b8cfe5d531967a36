package com.samsung.android.hostmanager.manager;

import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.status.HostDevice;

/**
 * Status of the phone and of one watch, as StatusManager keeps it.
 */
public interface IStatusManager {

    DeviceInfo getHostStatus();

    boolean isChangedHostStatus();

    boolean refreshWearableDevices();

    DeviceInfo getWearableStatus();

    boolean syncWearableStatus();

    void clear();

    boolean hasWearableStatus();

    HostDevice getHostDevice();

    void setModelName(String modelName);

    String getTimeStamp();

    void setTimeStamp(String timeStamp);
}
