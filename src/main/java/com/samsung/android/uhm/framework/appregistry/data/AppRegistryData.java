package com.samsung.android.uhm.framework.appregistry.data;

import android.graphics.drawable.Drawable;

/**
 * One plug-in registered for a watch in the app registry. The icon is not stored: nothing reads
 * it back.
 */
public class AppRegistryData {
    public String packagename;
    public String appName;
    public String versionName;
    public String deviceId;

    public AppRegistryData(String packagename, String appName, String versionName, String deviceId, Drawable icon) {
        this.packagename = packagename;
        this.appName = appName;
        this.versionName = versionName;
        this.deviceId = deviceId;
    }
}
