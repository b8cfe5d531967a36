// Stand-in: the app store's uninstall result callback.
package com.samsung.android.aidl;

interface ICheckAppUnInstallStateCallback {
    void packageUnInstalled(String packageName, int returnCode);
}
