package com.samsung.android.app.watchmanager.plugin.libinterface.pm;

/**
 * Uninstalls a package and reports the result to the listener set before.
 */
public interface PackageInstallerInterface {
    void SetOnStatusReturned(OnstatusReturned listener);

    void uninstallPackage(String packageName);
}
