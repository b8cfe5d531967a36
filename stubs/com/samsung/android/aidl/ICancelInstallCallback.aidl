// Stand-in: the app store's cancel result callback.
package com.samsung.android.aidl;

interface ICancelInstallCallback {
    void cancelInstallResult(String packageName, int result);
}
