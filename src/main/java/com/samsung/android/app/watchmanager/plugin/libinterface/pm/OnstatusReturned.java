package com.samsung.android.app.watchmanager.plugin.libinterface.pm;

/**
 * Result of a package install or uninstall; returnCode 1 means success.
 */
public interface OnstatusReturned {
    void packageInstalled(String packageName, int returnCode);

    void packageUninstalled(String packageName, int returnCode);
}
