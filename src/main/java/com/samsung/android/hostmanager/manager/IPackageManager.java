/*
 * Defines the package-management contract for a wearable: installing, uninstalling and version
 * syncing of watch apps, records and file paths for WGT-only apps, and app-store and setup-list
 * lookups. It also covers app backup paths and restore, plus hooks for handlers and receivers.
 * GearDeviceManager builds a GearPackageManager for each device ID, and ManagerUtils hands
 * instances out through CommonUtils.
 */
package com.samsung.android.hostmanager.manager;

import android.net.Uri;

import com.samsung.android.hostmanager.aidl.AppInfoPromotion;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.WatchFacePromotion;
import com.samsung.android.hostmanager.homestyler.TTSAppsInfo;
import com.samsung.android.hostmanager.pm.WatchAppInfo;
import com.samsung.android.hostmanager.pm.appinfopromotion.IRecommendationManager;
import com.samsung.android.hostmanager.pm.model.CompanionApplication;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;
import com.samsung.android.hostmanager.pm.model.IWearableAppsCollection;
import com.samsung.android.hostmanager.service.HMSamsungAppStoreService;
import com.samsung.android.hostmanager.service.HMSetupHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface IPackageManager {

    void handleCompanionAppInfoResult(String data);

    /**
     * Both parsers take the same raw string input and return one list per promotion type.
     */
    ArrayList<AppInfoPromotion> getParseInfo(String data);

    ArrayList<WatchFacePromotion> getWatchFaceParseInfo(String data);

    void handleCompanionAppConnectionReset(boolean presetWatch);

    /**
     * Two overloads accept the package either as a file path string or as an android.net.Uri, each
     * with the same int type value.
     */
    void installWGT(String filePath, int assesType);

    void installWGT(Uri wgtPackage, int assesType);

    /**
     * Takes its own deviceId argument, which is separate from the ID the instance was constructed
     * with.
     */
    void onWearableAppUninstallResultReceived(String packageName, String deviceId, int result, int assesType);

    void sendPermissionForJSONRequest(String smdm_id, String data, String deviceId, boolean permission);

    String getWGTOnlyVersion(String pkgName);

    boolean isWgtOnlyApp(String packageName);

    DeviceInfo getWearableStatus(String deviceid);

    int executeApp(String packageName);

    int restoreTizenApp(String packageName, String filePath);

    /**
     * Overloaded to take either one companion app or a list of them.
     */
    void doVersionSync(CompanionApplication wearableApplication);

    void doVersionSync(ArrayList<CompanionApplication> appList);

    void sendCompanionAppInfoToWearable(CompanionApplication wearableApplication);

    void sendGearTransInfo(IWearableApplication wearableApplication);

    /**
     * Like uninstallApp below, this takes an explicit deviceId alongside an int assessment type.
     */
    boolean installApp(String applicationName, String fileName, String deviceId, int assessType);

    List<String> getAllInstalledGearPackages();

    boolean isRemovable(String applicationName,String deviceid);

    String getDeviceType(String deviceid);

    boolean uninstallApp(String applicationName, String deviceId, int assessType, boolean updateStatistics);

    boolean isappInstalled(String appName);

    void installRetailMode(String filePath, String identifier);

    void autoUpdateInstallResponse(String packageName, int result, int requestType);

    String saveCompressedConsumerApp(String appName, String byteString, int modelId);

    boolean removeWgtFromTizenData(String applicationName);

    boolean removeSignFromTizenData(String applicationName);

    boolean removeWgtOnlyAppData(String applicationName);

    /**
     * Six values are saved together for each WGT-only app: app name, file name, signature file
     * name, package name, version and an int status.
     */
    void saveWGTOnlyInstallPreferences(String appName, String fileName, String signatureFileName,
                                               String applicationPkgName, String applicationVersion, int status);

    int checkGMState();

    void startAppsForYou(boolean count);

    void startWatchFacesForYou(boolean i);

    Map<String, WatchAppInfo> getInstalledAppInfo();

    void addApplicationsToInstallQueue(IWearableAppsCollection appCollection);

    void clearWebStoreInstalledAppNames();

    String changeWGTVersionFormat(String contentVersion);

    void setAppnameForWebstore(String trim);

    void unregisterUnknownSourceReceiver();

    /**
     * Overloaded on the last parameter, which is either a String identifier or a Uri.
     */
    boolean installAppWithSignature(String applicationName, String fileName, int installingIdentity, String identifier);

    boolean installAppWithSignature(String applicationName, String fileName, int installingIdentity, Uri identifier);

    /**
     * The store variant adds an explicit signature path and a store mode string.
     */
    boolean installAppWithSignatureFromGearStore(String applicationName, String fileName, String signaturePath, int assesType,
                                                 String storeMode);

    void setRetailModeNotification(boolean retailModeStandAlone);

    String saveConsumerApp(String fileName, String destPath, String storeMode);

    String getWGTOnlyVersionName(String pkgName);

    void addEntriesInInstalledWgtOnly(boolean tizenAppinfoCacheData);

    /**
     * The overload taking an int returns the same String-to-WatchAppInfo map type as the one
     * without arguments.
     */
    Map<String, WatchAppInfo> getInstalledAppInfo(int appInfoArray);

    String getSignatureFilePath(String packageName, String destRootPath);

    String getWgtFilePath(String packageName,String destPath);

    /**
     * Returns a boolean, while the two path getters above return the path as a String.
     */
    boolean updateWgtFilePath(String packageName, String destRootPath,
                              String fileName);

    boolean isWgtOnlyAppInstalled(String appName);

    String getAppNameFromPcakgeName(String packageName);

    void updateEntriesInInstalledWgtOnly();

    void sendResultForStorage(int checkStorageForInstallation, String path);

    IRecommendationManager getRecAppManager();

    void unregisterNetworkReceiver();

    void setClocksSetupListToNull(String deviceType);

    void setWappsSetUpListToNull(String deviceType);

    boolean handleIfUninstallFromGearManager(String packageToUninstall);

    void sendDisconnectedResToAppStore(String packageName, int requestType);

    /**
     * Both handler types are nested classes of HMSamsungAppStoreService, so this interface depends
     * on that service's types.
     */
    void setCheckInstallStatusHandler(HMSamsungAppStoreService.HMInstallStateHandler handler);

    void setCheckGearStateHandler(HMSamsungAppStoreService.HMGearStateHandler handler);

    void checkGearStorageState();

    void setInstalling(boolean i);

    void skipCompanionDeeplinkPopup(String applicationName, boolean wearableConnectionState);

    /**
     * Both path builders take the same three inputs: package name, backup path and certificate
     * name.
     */
    String getBackUpFilePath(String packageName, String appBackupPath, String certificateName);

    String getTemporaryPath(String packageName, String appBackupPath,
                            String certificateName);

    boolean isEligibleForRestore(String packageName, String deviceId);

    void deletePMBackup(String path);

    void restorePMBackup();

    List<String> getInstalledWGTPackageInfo();

    void removeTTSAppEntry(List<TTSAppsInfo> ttsAppsInfoList);

    String getAppIcon(String appName1, String imageSize);

    /**
     * Returns raw image bytes, while getAppIcon above returns a String for a given image size.
     */
    byte[] getImageByteArray(String packageName, String id);

    void getClocksSetupList(String pkgName);

    void getWappsSetUpList(String pkgName);

    boolean checkClockPackageExistInSetup(String pkgName, String type);

    boolean checkWappPackageExistInSetup(String type, String pkgName);

    String checkWappVersionExistInSetup(String appName, String device);

    /**
     * Takes an HMSetupHandler, unlike IBackupRestoreManager.setListener, which takes an
     * android.os.Handler.
     */
    void setListener(HMSetupHandler setupHandler);

}
