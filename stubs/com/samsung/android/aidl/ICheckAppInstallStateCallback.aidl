// Stand-in: the app store's install result callback.
package com.samsung.android.aidl;

interface ICheckAppInstallStateCallback {
    void packageInstalled(String packageName, int returnCode);
}
