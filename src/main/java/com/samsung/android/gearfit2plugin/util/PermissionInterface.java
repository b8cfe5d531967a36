package com.samsung.android.gearfit2plugin.util;

/**
 * Told by PermissionHelper whether the runtime permissions were granted.
 */
public interface PermissionInterface {
    void permissionGranted();

    void permissionDenied();
}
