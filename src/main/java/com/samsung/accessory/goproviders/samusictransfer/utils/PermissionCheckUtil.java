package com.samsung.accessory.goproviders.samusictransfer.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The music transfer screens read the phone's tracks, so they need the storage permission.
 */
public class PermissionCheckUtil {
    public static final String REQUIRED_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
