// Stand-in: the interface the retail demo app binds on the host manager.
package com.samsung.gearplugin.retailmode;

interface IRetailModeApi {
    void InstallRetailMode(String apkPath, String packageName);
    String getRetailModeVersion(String packageName);
    String getRegisteredDeviceList();
    String getConnectedDeviceInfo();
}
