package com.samsung.android.hostmanager.pm;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateControllerFactory;
import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateSettings;
import com.samsung.android.hostmanager.pm.autoupdate.InstallationQueue;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;
import com.samsung.android.hostmanager.pm.model.IWearableAppsCollection;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.SAPHolder;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Package manager for the device connected as type "Gear". Most lookups resolve the device ID at
 * call time, so results follow whichever Gear is connected now.
 */
public class GearPackageManager extends PackageManager {

    private static final String TAG = "PM:" + GearPackageManager.class.getSimpleName();

    private Context mContext;
    private Handler mInstallHandler;
    private Handler mGearStateHandler;
    private InstallationQueue mInstallationQueue;
    private Handler mTimeoutHandler;

    /**
     * Cached setup list: null means not loaded. It is one list for all devices, since the deviceId
     * arguments below never select between lists.
     */
    private ArrayList<MyAppsSetup> wappsSetupList = null;

    @Override
    public void setWappsSetUpListToNull(String deviceId) {
        Log.d(TAG, "setWappsSetUpListToNull");
        wappsSetupList = null;
    }

    @Override
    public boolean checkWappPackageExistInSetup(String deviceId, String packageName) {
        Log.d(TAG, "checkWappPackageExistInSetup() deviceId:" + deviceId + "packageName:" + packageName);
        if(wappsSetupList != null) {
            int wappsSetupListSize = wappsSetupList.size();
            Log.d(TAG, "checkWappPackageExistInSetup wappsSetupListSize:" + wappsSetupListSize);
            for (int i=0; i<wappsSetupListSize; i++) {
                if(wappsSetupList.get(i).getPackageName().equals(packageName)) {
                    Log.d(TAG, "checkWappPackageExistInSetup is existed");
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String checkWappVersionExistInSetup(String deviceId, String packageName) {
        String appVersion = null;
        if(wappsSetupList == null) {
            getWappsSetUpList(deviceId);
        }
        if(wappsSetupList != null) {
            int wappsSetupListSize = wappsSetupList.size();
            for (int i=0; i<wappsSetupListSize; i++) {
                MyAppsSetup myApp = wappsSetupList.get(i);
                if(myApp != null && myApp.getPackageName().equals(packageName)) {
                    appVersion = myApp.getVersion();
                    return appVersion;
                }
            }
        }
        return appVersion;
    }

    @Override
    public int checkGMState() {
        String deviceID;
        Log.d(TAG, "checkGMState()");

        deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        Log.d(TAG, "checkGMState() deviceID="+deviceID);
        // connectedType is only logged; the result depends on SAPHolder.getCMConnectType alone.
        int connectedType = 0;
        try {
            IUHostManager mUhm = IUHostManager.getInstance();
            connectedType = (mUhm!= null) ? mUhm.getConnectedType(deviceID) : 0;
        } catch (RemoteException e) {
            Log.d(TAG, "checkGMState(), Exception in getting the connected state or deviceID.");
            e.printStackTrace();
            return -1002;
        }
        Log.d(TAG, "checkGMState() connectedType="+connectedType);

        // connect type 2: Bluetooth, 16: remote
        if (2 == SAPHolder.getCMConnectType(deviceID)) {
            Log.d(TAG, "checkGMState() CONNECT_TYPE_BT");
            // The power-saving check applies only on the Bluetooth path.
            if(CommonUtils.isUltraPowerSavingMode()) {
                Log.d(TAG, "checkGMState() INSTALL_FAIL_STATUS_UPSMODE");
                return -401;
            }
            return 0;
        } else if (16 == SAPHolder.getCMConnectType(deviceID)) {
            Log.d(TAG, "checkGMState() INSTALL_FAIL_STATUS_REMOTE");
            return -402;
        } else{
            Log.d(TAG, "checkGMState() Not Connected via BT");
            return -1002;
        }
    }

    /**
     * Checks the five per-category files in the order ime, tts, font, wapp, clock. The first file
     * holding the key wins, and null means none does.
     */
    private String getbPackageName(String hPackageName) {
        String ret = null;
        Log.d(TAG, "getbPackageName hPcakageName :" + hPackageName);
        String deviceID;
        deviceID = com.samsung.android.hostmanager.manager.WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        // The file prefix comes from the model name stored for the connected device, so every
        // category file is per model.
        String getFileName = PrefUtils.getPreferenceWithFilename(mContext, deviceID, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        SharedPreferences sp_clock = mContext.getSharedPreferences(getFileName + "_bnr_installed_clock_app", 0);
        SharedPreferences sp_wapp = mContext.getSharedPreferences(getFileName + "_bnr_installed_wapp_app", 0);
        SharedPreferences sp_font = mContext.getSharedPreferences(getFileName + "_bnr_installed_font_app", 0);
        SharedPreferences sp_tts  = mContext.getSharedPreferences(getFileName + "_bnr_installed_tts_app", 0);
        SharedPreferences sp_ime  = mContext.getSharedPreferences(getFileName + "_bnr_installed_ime_app", 0);

        String str_clock = sp_clock.getString(hPackageName, "empty");
        String str_wapp = sp_wapp.getString(hPackageName, "empty");
        String str_font = sp_font.getString(hPackageName, "empty");
        String str_tts = sp_tts.getString(hPackageName, "empty");
        String str_ime = sp_ime.getString(hPackageName, "empty");

        if ( str_ime == "empty" ) {
            if ( str_tts == "empty" ) {
                if ( str_font == "empty" ) {
                    if ( str_wapp == "empty" ) {
                        if( str_clock == "empty" )
                        {
                            ret = null;
                        }
                        else
                            ret = str_clock;
                    } else ret = str_wapp;
                } else ret = str_font;
            } else ret = str_tts;
        } else ret = str_ime;

        return ret;
    }

    /**
     * True if any of the five category files has a value for the package. The stored value itself
     * is ignored, so the lookup order cannot change the result.
     */
    boolean checkInstalledAppPref(String packageName) {

        Log.d(TAG, "checkInstalledAppPref packeageName:" + packageName);
        boolean isInstalled = false;
        String deviceID;
        deviceID = com.samsung.android.hostmanager.manager.WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String getFileName = PrefUtils.getPreferenceWithFilename(mContext, deviceID, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        SharedPreferences sp_clock = mContext.getSharedPreferences(getFileName + "_bnr_installed_clock_app", 0);
        SharedPreferences sp_wapp = mContext.getSharedPreferences(getFileName + "_bnr_installed_wapp_app", 0);
        SharedPreferences sp_font = mContext.getSharedPreferences(getFileName + "_bnr_installed_font_app", 0);
        SharedPreferences sp_tts  = mContext.getSharedPreferences(getFileName + "_bnr_installed_tts_app", 0);
        SharedPreferences sp_ime  = mContext.getSharedPreferences(getFileName + "_bnr_installed_ime_app", 0);

        String deepLinkStatus = null;
        if (sp_clock != null) {
            deepLinkStatus = sp_clock.getString(packageName, null);
        }
        if ((deepLinkStatus == null) && (sp_wapp != null)) {
            deepLinkStatus = sp_wapp.getString(packageName, null);
        }
        if ((deepLinkStatus == null) && (sp_font != null)) {
            deepLinkStatus = sp_font.getString(packageName, null);
        }
        if ((deepLinkStatus == null) && (sp_tts != null)) {
            deepLinkStatus = sp_tts.getString(packageName, null);
        }
        if ((deepLinkStatus == null) && (sp_ime != null)) {
            deepLinkStatus = sp_ime.getString(packageName, null);
        }
        isInstalled = (deepLinkStatus != null);

        return isInstalled;
    }

    @Override
    public void addApplicationsToInstallQueue(IWearableAppsCollection app) {
        Log.d(TAG, "addApplicationsToInstallQueue starts");
        if (mInstallationQueue == null) {
            mInstallationQueue = InstallationQueue.getInstance(HMApplication.getAppContext());
        }

        mInstallationQueue.addApps(app);

        Log.d(TAG, "addApplicationsToInstallQueue ends");

    }

    @Override
    public void autoUpdateInstallResponse(String PackageName, int mResult, int mInstallstatus) {
        Log.d(TAG, "autoUpdateInstallResponse starts, packagename [" + PackageName + "]");
        if (mInstallationQueue == null) {
            mInstallationQueue = InstallationQueue.getInstance(HMApplication.getAppContext());
        }

        mInstallationQueue.installResponse(PackageName, mResult,
                mInstallstatus);
        Log.d(TAG, "autoUpdateInstallResponse ends");
    }

    @Override
    public byte[] getImageByteArray(String fileName, String installedImageFileName) {
        Log.d(TAG, "getImageByteArray installedImageFileName:" + installedImageFileName);
        IUHostManager mUhm = IUHostManager.getInstance();
        installedImageFileName = getImageNameByPackagename(this, installedImageFileName);//get imageFileName for packagename
        byte[] imageByte = null;
        try {
            if (mUhm != null) {
                imageByte = mUhm.getImageByteArray(fileName, installedImageFileName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return imageByte;
    }

    @Override
    public String getAppIcon(String packageName, String deviceId) {

        IPackageManager pm = CommonUtils.getPackageManager(deviceId);
        String installedImageFileName = getImageNameByPackagename(pm, packageName);//get imageFileName for packagename
        installedImageFileName = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), installedImageFileName, deviceId);
        Log.d(TAG, "getAppIcon installedImageFileName [" + installedImageFileName + "]");
        return installedImageFileName;
    }

    /**
     * Returns null if pm is null, its map is null, or the package is not a key.
     */
    private String getImageNameByPackagename(IPackageManager pm, String packageName) {
        Log.d(TAG, "getImageNameByPackagename starts, packageName [" + packageName + "]");
        String imageName = null;
        if (pm != null) {
            Map<String, WatchAppInfo> watchAppInfoMap = pm.getInstalledAppInfo();
            if (watchAppInfoMap != null) {
                Set<String> keySet = watchAppInfoMap.keySet();
                Iterator<String> itr = keySet.iterator();
                while (itr.hasNext()) {
                    String key = itr.next();
                    if (key.equals(packageName)) {
                        imageName = watchAppInfoMap.get(key).getImageFileName();
                        return imageName;
                    }
                }
            } else {
                Log.e(TAG, "there is no installed apps");
            }
        } else {
            Log.e(TAG, "PackageManage instance is null");
        }

        return imageName;
    }

    @Override
    public void sendDisconnectedResToAppStore(String p2p_data_key, int result) {
        Log.d(TAG, "sendDisconnectedResToAppStore");
        if (mInstallHandler != null && (result == 1)) {
            Message msg = mInstallHandler.obtainMessage(1986);
            Bundle data = new Bundle();
            data.putString("hPackageName", null);
            data.putString("filePath", p2p_data_key);
            msg.setData(data);
            msg.sendToTarget();
            Message msg1 = mInstallHandler.obtainMessage(1983,
                    -1002, -1);
            msg1.sendToTarget();
        } else {
            Log.d(TAG, "MESSAGE_CREATE_INSTALL_STATE_OBJECT-->mInstallHandler is null.");
        }
    }

    private void restoreAutoUpdateGearAppsSetting() {
        Log.d(TAG, "restoreAutoUpdateGearAppsSetting");
        AutoUpdateControllerFactory.getInstance().notifyAutoUpdateSettingChanged();
    }

    /**
     * Both settings are written before notifying, so listeners read the reset values.
     */
    private void resetAutoUpdateGearAppsSetting() {
        Log.d(TAG, "resetAutoUpdateGearAppsSetting");
        AutoUpdateSettings.changeAutoUpdateConnectionSetting(mContext, 1);
        AutoUpdateSettings.changeAutoUpdateNotificationSetting(mContext, 0);

        AutoUpdateControllerFactory.getInstance().notifyAutoUpdateSettingChanged();
    }

    @Override
    public String getAppNameFromPcakgeName(String packageName) {
        String appName = null;
        Log.d(TAG, "getAppNameFromPcakgeName packageName:" + packageName);
        Map<String, WatchAppInfo> watchAppInfoMap = getInstalledAppInfo();

        if (watchAppInfoMap != null) {
            Set<String> keySet = watchAppInfoMap.keySet();
            Iterator<String> itr = keySet.iterator();
            while (itr.hasNext()) {
                String key = itr.next();
                WatchAppInfo watchAppInfo = watchAppInfoMap.get(key);
                if (key.equals(packageName)) {
                    appName = watchAppInfo.getAppName();
                    Log.d(TAG, "getAppNameFromPcakgeName appName:" + appName);
                    return appName;
                }
            }
        }
        return null;
    }

    @Override
    public void skipCompanionDeeplinkPopup(String packageName, boolean skipStartActivity) {
        String deviceID;
        SharedPreferences sp_wgt_only;
        deviceID = com.samsung.android.hostmanager.manager.WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String getFileName = PrefUtils.getPreferenceWithFilename(mContext, deviceID, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        if (mContext != null) {
            sp_wgt_only = mContext.getSharedPreferences(getFileName  + "_bnr_installed_wgt_only_app", 0);
            SharedPreferences.Editor editor = sp_wgt_only.edit();
            editor.putBoolean(packageName + "_skipDeepLink", skipStartActivity);
            editor.apply();
        }
    }

    @Override
    public String getBackUpFilePath(String fromWhere, String fromWhat, String fileName) {
        Log.d(TAG, "getBackUpFilePath(" + fromWhere + ", " + fromWhat + ", " + fileName + ")");

        if (fromWhat == null) {
            fromWhat = "";
        }

        String resultStr = null;

        if (fileName == null) {
            Log.d(TAG, "fileName is null.");
        } else {
            String fileExt = "wgt";
            String workingFileName = fileName.toLowerCase();

            // The match ignores case and has no dot, so any name ending in "wgt" counts. Every
            // other name, even one with no extension, goes under "tpk".
            if (workingFileName.endsWith(fileExt) == false) {
                fileExt = "tpk";
            }

            String parentDirName = fromWhere;
            if (parentDirName == null) {
                parentDirName = "FromGear";
            }

            if (parentDirName != null) {
                parentDirName = parentDirName.trim();
                fromWhat = fromWhat.trim();

                if (parentDirName.isEmpty() == true || fileExt.isEmpty() == true) {
                    return resultStr;
                }
            }

            String parentDir = null;
            // A null or blank fromWhat means no subdirectory.
            if (fromWhat.isEmpty() == true) {
                parentDir = getInternalPathToDataDir(fileExt);
            } else {
                parentDir = getInternalPathToDataDir(fileExt + File.separator + fromWhat);
            }
            if (parentDir == null) {
                Log.d(TAG, "parentDir is null.");
            } else {
                boolean success = false;
                File parentFile = new File(parentDir);
                // An existing directory is reused as is.
                if (parentFile.exists() == true) {
                    success = true;
                } else {
                    success = parentFile.mkdirs();
                    if (success == false) {
                        Log.d(TAG, "Unable to create directory: " + parentDir);
                    }
                }
                if (success == true) {
                    resultStr = parentDir + File.separator + parentDirName + "_" + fileName;
                }
            }
        }

        return resultStr;
    }

    private String getFileNameFromUri(Uri mUri) {
        // split drops trailing empty strings, so "/a/b/" yields "b" rather than "".
        String[] arr = mUri.getPath().split("/");
        String fileNameFromUri = arr[arr.length - 1];
        Log.d(TAG, "getFileNameFromUri : fileName :" + fileNameFromUri);
        return fileNameFromUri;
    }

    /**
     * Runs only when the package is listed in the update list. It removes the package, then lowers
     * the tip count, which is stored as a string and never goes below 0.
     */
    private void refreshAppUpdatePref(String packageName, String address) {
        PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), address, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        SharedPreferences appUpdateIndicatePref = HMApplication.getAppContext().getSharedPreferences("updateAppList_tempfile", 0);
        SharedPreferences.Editor updateIndicateEdit = appUpdateIndicatePref.edit();
        SharedPreferences appUpdateTipPref = HMApplication.getAppContext().getSharedPreferences("bnr_hm_shared_preference", 0);
        SharedPreferences.Editor tipCountEdit = appUpdateTipPref.edit();
        if (appUpdateIndicatePref.contains(packageName)) {
            updateIndicateEdit.remove(packageName);
            updateIndicateEdit.apply();
            String appCount = appUpdateTipPref.getString("app_update_tip_app_count_show", "0");
            int tipAppCount = 0;
            if (appCount != null) {
                tipAppCount = Integer.parseInt(appCount);
                if (tipAppCount > 0) {
                    tipAppCount = tipAppCount - 1;
                    tipCountEdit.putString("app_update_tip_app_count_show",
                            String.valueOf(tipAppCount));
                    tipCountEdit.apply();
                }
            }
        }
    }

    /**
     * Drops update-list entries whose package has no "<pkg>_appId" in the connected model's
     * wgt-only file. Each drop lowers the tip count by one, stopping at 0.
     */
    private void deleteUpdateAppListForSync() {
        Log.d(TAG, "deleteUpdateAppListForSync");
        String address = com.samsung.android.hostmanager.manager.WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String getFileName = PrefUtils.getPreferenceWithFilename(mContext, address, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        if (mContext == null ) {
            mContext = HMApplication.getAppContext();
        }
        if (mContext != null) {
            SharedPreferences packages_update_app_list = mContext.getSharedPreferences("updateAppList_tempfile", 0);
            SharedPreferences.Editor editor = packages_update_app_list.edit();

            SharedPreferences hostmanager_shared_preference = mContext.getSharedPreferences("bnr_hm_shared_preference", 0);
            SharedPreferences.Editor tipCountEditor = hostmanager_shared_preference.edit();

            SharedPreferences sp = mContext.getSharedPreferences(getFileName + "_bnr_installed_wgt_only_app", 0);
            Map<String, ?> allEntries = packages_update_app_list.getAll();
            Iterator<String> keys = allEntries.keySet().iterator();
            ArrayList<String> packageNames = new ArrayList<String>();
            Log.d(TAG, "deleteUpdateAppListForSync , update list file app size : " + allEntries.size());
            while (keys.hasNext()) {
                String key = keys.next();
                packageNames.add(key);
                Log.d(TAG, "deleteUpdateAppListForSync, package: " + key);

                if (!sp.contains(key + "_appId")) {
                    Log.d(TAG, "deleteUpdateAppListForSync, delete package: " + key + " to packages update app list pref.");
                    editor.remove(key);
                    editor.apply();
                    // apply() updates the in-memory values at once, so each pass reads the count
                    // left by the previous one. Example: count "5" with three dropped entries ends
                    // at "2".
                    String appCount = hostmanager_shared_preference.getString("app_update_tip_app_count_show", "0");
                    int tipAppCount = 0;
                    if (appCount != null) {
                        tipAppCount = Integer.parseInt(appCount);
                        if (tipAppCount > 0) {
                            tipAppCount = tipAppCount - 1;
                            tipCountEditor.putString("app_update_tip_app_count_show",
                                    String.valueOf(tipAppCount));
                            tipCountEditor.apply();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void sendGearTransInfo(IWearableApplication mApplication) {
        String notiName = "";
        com.samsung.android.hostmanager.pm.log.Log.d(TAG, "Request form Samsung App Store app info:" + "/ AppsFromWhere: " + mApplication.getFromWhere()
                + "/ AppsDownloadPath : " + mApplication.getDownloadedPath() + "/ AppsURI : " + mApplication.getDownloadedUri()
        );

        try {
            if (mApplication.getDownloadedUri() != null) {
                notiName = mApplication.getDownloadedUri().toString();
            } else {
                notiName = mApplication.getDownloadedPath().toString();
            }
            notiName = notiName.substring(notiName.lastIndexOf("/") + 1, notiName.length());
            // With no '-', indexOf gives -1, so this keeps the whole segment.
            notiName = notiName.substring(notiName.indexOf("-") + 1, notiName.length());
            // With no further '-', substring(0, -1) throws. The catch below then leaves notiName
            // partly trimmed, and that value is what gets logged.
            notiName = notiName.substring(0, notiName.indexOf("-"));
            if (CommonUtils.isAvailableSamsungAppsVersion(mContext, 421000000)) {

                if (notiName != null && !"".equals(notiName)) {
                    GearTransferNoti.getInstance().bindToSamsungStoreClient(notiName);
                }
            } else {
                Log.d(TAG, "GalaxyApps Version is not available");
            }
        } catch (IndexOutOfBoundsException e) {
            Log.d(TAG, "IndexOutOfBoundsException : " + e);
        }catch (Exception e){
            Log.d(TAG, "Exception : " + e);
        }
        Log.d(TAG, " notiName : " + notiName);
    }

    @Override
    public void checkGearStorageState() {
        sendResultForStorage(0, "10000");
    }

    @Override
    public void sendResultForStorage(int Result, String SearchedStorage) {
        if (mGearStateHandler != null) {
            Message mMsg = mGearStateHandler.obtainMessage(1989);
            Bundle returnValues = new Bundle();
            returnValues.putInt("returnCode", Result);
            // A null storage value, as the timeout sends, leaves "remainStorage" out of the
            // bundle.
            if (SearchedStorage != null) {
                returnValues.putString("remainStorage", SearchedStorage);
            }
            mMsg.setData(returnValues);
            mMsg.sendToTarget();
        } else {
            Log.d(TAG, "sendResultForStorage(), mGearStateHandler is null.");
        }
    }

    /**
     * Reports -1008 with no storage value after 10 seconds on the main thread. Each call replaces
     * mTimeoutHandler, so removeTimer reaches only the most recent handler.
     */
    private void setTimer() {
        Log.d(TAG, "setTimer()");

        mTimeoutHandler = new Handler(Looper.getMainLooper());
        mTimeoutHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "time out!!");
                sendResultForStorage(-1008, null);
            }
        }, 10000L);

    }

    private void removeTimer() {
        Log.d(TAG, "removeTimer()");
        if (mTimeoutHandler != null) {
            // A null token removes every pending callback and message on this handler.
            mTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }
}
