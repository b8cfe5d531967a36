package com.samsung.accessory.goproviders.sanotificationservice.others;

/**
 * A row of the app data table: an app the watch holds data of, and that watch. Only the ids are
 * read back.
 */
public class AppData {
    private final String mAppId;
    private final String mDeviceID;

    public AppData(String appId, String packageName, int protoVersion, String deviceID) {
        mAppId = appId;
        mDeviceID = deviceID;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getDeviceID() {
        return mDeviceID;
    }
}
