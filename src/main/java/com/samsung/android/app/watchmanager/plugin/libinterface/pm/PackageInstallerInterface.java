package com.samsung.android.app.watchmanager.plugin.libinterface.pm;

import java.lang.reflect.InvocationTargetException;

/**
 * Uninstalls a package and reports the result to the listener set before. An implementation may
 * reach the platform's installer by reflection, so uninstallPackage declares what its caller
 * catches.
 */
public interface PackageInstallerInterface {
    void SetOnStatusReturned(OnstatusReturned listener);

    void uninstallPackage(String packageName)
            throws IllegalAccessException, InvocationTargetException, NoSuchMethodException;
}
