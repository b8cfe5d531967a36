// Stand-in: the app store's service that shows a watch app's transfer progress.
package com.sec.android.app.samsungapps.updateCheck.aidl;

interface IUpdateCheck {
    void gearFileTransferInfo(String packageName, int progress, int flag);
}
