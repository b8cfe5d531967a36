package com.samsung.android.app.watchmanager.plugin.libfactory.pm;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class PackageManagerFactory {
    private static final PackageManagerFactory sInstance = new PackageManagerFactory();

    public static PackageManagerFactory get() {
        return sInstance;
    }

    public List<ResolveInfo> queryIntentActivitiesAsUser(PackageManager packageManager, Intent intent, int flags, int userId) {
        return packageManager.queryIntentActivitiesAsUser(intent, flags, userId);
    }
}
