// Stand-in: the interface the app store binds on the host manager to install watch apps.
package com.samsung.android.aidl;

interface ICheckAppInstallState {
    void installViaPackageName(String packageName, ICheckAppInstallStateCallback iObserver);
    void installWGT(String filePath, ICheckAppInstallStateCallback iObserver);
    void skipCompanionDeeplinkPopup(String packageName, boolean skipPopup);
    void installWGTOverN(in Uri uriPath, ICheckAppInstallStateCallback iObserver);
    void installWGTinAPKOverN(String packageName, in Uri uriPath, ICheckAppInstallStateCallback iObserver);
    String checkInstalledWGTVersionName(String packageName);
    void checkGearState(String packageName, String fileSize, ICheckAppInstallStateCallback iObserver);
    void installWGTinAPK(String packageName, String filePath, ICheckAppInstallStateCallback iObserver);
    void installWGTinAPKFromGearStore(String packageName, String filePath, String gearOsVersion, ICheckAppInstallStateCallback iObserver);
    int getInstallingState(String packageName);
    int getInstalledResult(String packageName);
    void cancelInstall(String packageName, ICancelInstallCallback callback);
    void prepareInstall(String packageName);
    String checkInstalledWGTVersion(String packageName);
    List<String> getInstalledWGTPackageInfo();
    String getWearableInfo(int requestedInfo);
    int isAppRemovable(String packageName, String provider);
    void removeApp(String packageName, String provider, ICheckAppUnInstallStateCallback iObserver);
    boolean isAppExecutable(String appName, boolean isProvider);
    int executeApp(String packageName, boolean isProvider);
    int checkGMState();
    byte[] getImageByteArray(String packageName);
}
