package com.samsung.android.hostmanager.pm.model;

import android.net.Uri;

/**
 * A watch app as the auto update and the install queue see it: its names and versions, where it is
 * downloaded from and to, and where the install came from.
 */
public interface IWearableApplication {
    String getName();

    String getPackageName();

    String getVersionName();

    String getVersionCode();

    void setDownloadURL(String url);

    String getDownloadURL();

    void setSize(long size);

    long getSize();

    void setDownloadedPath(String path);

    void setDownloadedPath(Uri uri);

    String getDownloadedPath();

    Uri getDownloadedUri();

    void setFromWhere(int from);

    void setWgtInApk(boolean isWgt);

    void setPackageName(String pkgName);

    boolean getWgtInAPk();

    int getFromWhere();

    void setAppName(String appName);

    String getImagePath();

    void setImagePath(String imagePath);

    void setappID(String appID);

    String getappID();
}
