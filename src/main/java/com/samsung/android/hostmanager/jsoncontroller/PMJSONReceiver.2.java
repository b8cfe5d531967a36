package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.br.RestoreInstallManager;
import com.samsung.android.hostmanager.br.RestoreManager;
import com.samsung.android.hostmanager.br.WatchAppsInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.homestyler.FontsInfo;
import com.samsung.android.hostmanager.homestyler.TTSAppsInfo;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateControllerFactory;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.CompanionApplication;
import com.samsung.android.hostmanager.pushService.PushService;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.io.File;
import java.util.ArrayList;
import org.json.JSONObject;

public class PMJSONReceiver implements JSONReceiver {
    private static final String TAG = "PM:" + PMJSONReceiver.class.getSimpleName();
    /**
     * This handler is set by setCheckInstallStatusHandler and returned as-is by getHandler.
     */
    private Handler mInstallHandler;
    private Handler mICHMHandler;
    private Handler mHMHandlerBR;
    private WappsInstallResultReceiver mWappsInstallResultReceiver;
    private ClockInstallResultReceiver mClockInstallResultReceiver;
    private FontInstallResultReceiver mFontInstallResultReceiver;
    private TTSInstallResultReceiver mTTSInstallResultReceiver;
    private Handler mRestoreAppDataHandler;
    /**
     * This flag is static, so one value is shared across all instances and devices.
     */
    private static boolean mSkipDeepLink = false;
    private String mDeviceId;
    private int mFromForAppInstall;
    private String mInstallFilePath;
    private String mInstallationRequestId;

    /**
     * This list is static, so it is shared by every instance. The package update branch guards it
     * by locking the list itself.
     */
    private static ArrayList<CompanionApplication> companionAppList = null;
    private SendPingMassgeHandler mPingHandler = null;
    private PingCoundThread mPingCountThread = null;

    @Override
    public boolean onDataAvailable(String f_deviceId, String f_data) {
        String msgId = JSONUtil.getMsgId(f_data);

        if (msgId.equals(JSONUtil.HMMessage.MSG_INITIAL_DONE.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MSG_INITIAL_DONE");
            try {
                IBackupRestoreManager backupRestoreManager = ManagerUtils.getBackupRestoreManager(f_deviceId);
                RestoreManager restoreManager = null;
                if (backupRestoreManager != null) {
                    restoreManager = backupRestoreManager.getRestoreManager();
                } else {
                    Log.d(TAG, "onDataAvailable() MSG_INITIAL_DONE backupRestoreManager is null");
                }// End if
                // Reserved installs are deferred only when a restore manager exists and reports
                // running. A null backup or restore manager lets the install go ahead.
                if (restoreManager != null && restoreManager.isRunning()) {
                    Log.d(TAG, "onDataAvailable() Backup and restore is running");
                }else {
                    handleReservedAppInstallation(f_deviceId);
                }// End if
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (DeviceNotSupportedException e) {
                e.printStackTrace();
            }// End try
            handleReservedAppUninstallation(f_deviceId);
            handleCompanionAppConnectionReset(f_deviceId, true);
            // This handled message returns false, like unmatched ones, while the other handled
            // cases return true.
            return false;
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_WAPPS_INSTALL_RES.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_WAPPS_INSTALL_RES");
            Log.d(TAG, "GearAppsForYouResponse()::A4U : " + "onDataavvailable");

            // The stop request goes through the handler as message what = 1, and only when both
            // the thread and the handler exist.
            if (mPingCountThread != null && mPingHandler != null) {
                Log.d(TAG, "Installation is done. Stop thread");
                Message sendMassage = mPingHandler.obtainMessage();
                sendMassage.what = 1;
                mPingHandler.sendMessage(sendMassage);
            }

            // Both steps share one catch. If building or sending the order request throws, the
            // install result is not handled either.
            try {
                JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APPS_ORDER_REQ, f_deviceId);
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
                Log.d(TAG,"JSONSender.getInstance().sendNotSecureMessage(json.toString()) = " + json);
                
                handleWappsInstallResultResponse(f_data, f_deviceId);
            } catch (Exception e) {
                Log.d(TAG, "consumer app installation response couldn't be handled.");
                e.printStackTrace();
            }// End try
            
            return true;
        } else if(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES.getMsgId().equals(msgId)){
            Log.d(TAG, "onDataAvailable() MGR_WEARABLE_READY_FOR_RESTORE_RES");
            
            // Read install intial done from preference
            boolean isInitial = PrefUtils.getPreferenceBoolean(HMApplication.getAppContext(), "apps_for_you_initial_done");
            Log.d(TAG, "initial done ckeck value :: "  + isInitial);

            SharedPreferences prevHashFile = HMApplication.getAppContext().getSharedPreferences("Previous_hashValue", Context.MODE_PRIVATE);
            String entryHashValue = prevHashFile.getString("hash_value", "");
            Log.d(TAG, "GearAppsForYouResponse()::A4U :: IsInitial : " + isInitial + " / hash : " + entryHashValue);
            
            // A fetch runs on first use or when no hash was ever stored. The empty string is the
            // default getString returns for a missing key.
            if (!isInitial || entryHashValue.equals("")){
                Log.d(TAG, "GearAppsForYouResponse()::A4U : get into  IsInitial : " + isInitial + " / hash : " + entryHashValue);
                IPackageManager packageManager = CommonUtils.getPackageManager(f_deviceId);
                if (packageManager != null) {
                    
                    // The start and end indexes are reset to 1 and 16 before every fetch, on both
                    // branches.
                    PrefUtils.updateLastAppForYouPreference(HMApplication.getAppContext(), "afy_start_index", Integer.toString(1));
                    PrefUtils.updateLastAppForYouPreference(HMApplication.getAppContext(), "afy_end_index", Integer.toString(16));
                    
                    packageManager.startAppsForYou(false);
                    packageManager.startWatchFacesForYou(false);
                    PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(), mDeviceId, "apps_for_you_initial_done", true);
                }
            } else {
                IPackageManager packageManager = CommonUtils.getPackageManager(f_deviceId);
                Log.d(TAG, "GearAppsForYouResponse()::A4U : Check Cache context : "+HMApplication.getAppContext()+" / deviceid : "+f_deviceId );
                if(packageManager != null){
                    // When initial setup is done, a fetch runs only if the recommended-app manager
                    // holds no message.
                    boolean isMessageExist = packageManager.getRecAppManager().isMessageExists();
                    if(!isMessageExist) {
                        Log.d(TAG, "GearAppsForYouResponse()::A4U : isMessageExist  : " + isMessageExist );

                        PrefUtils.updateLastAppForYouPreference(HMApplication.getAppContext(), "afy_start_index", Integer.toString(1));
                        PrefUtils.updateLastAppForYouPreference(HMApplication.getAppContext(), "afy_end_index", Integer.toString(16));

                        packageManager.startAppsForYou(false);
                        packageManager.startWatchFacesForYou(false);
                        PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(), mDeviceId, "apps_for_you_initial_done", true);
                    }else{
                        Log.d(TAG, "GearAppsForYouResponse()::A4U : isMessageExist  : " + isMessageExist );
                        Log.d(TAG, "GearAppsForYouResponse()::A4U : no need to fetch the apps from server Handler will take care");
                    }
                }
            }
            // These steps run whichever branch was taken above, even when no package manager was
            // found.
            deleteBackupFile(HMApplication.getAppContext().getFilesDir().getAbsolutePath()+ File.separator + "PM_backup");
            checkGearManagerUpdated(f_deviceId);
            checkGearUpdated(f_deviceId);
            saveGearOSVersion(f_deviceId);
            AutoUpdateControllerFactory.getInstance().checkUpdateApps();
            sendConnectionInfoToAppstore(HMApplication.getAppContext(), f_deviceId, "connected");
            sendConnectionInfoToExternal(HMApplication.getAppContext(), f_deviceId, "connected");
            // The GM state broadcast is sent only when CommonUtils reports a non-Samsung device.
            if (!CommonUtils.isSamsungDevice()) {
                Intent getGMStateintent = new Intent("com.samsung.android.gearfit2plugin.WebViewUIControl.getGMState");
                getGMStateintent.putExtra("GMState", "0");
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), getGMStateintent);
            }

        } else if(msgId.equals(JSONUtil.HMMessage.MGR_WAPPS_INSTALL_DATA_REQ.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_WAPPS_INSTALL_DATA_REQ");

            try {
                sendFileForAppInstall(f_data, f_deviceId);
            } catch (Exception e) {
                Log.d(TAG, "app installation data request couldn't be handled.");
                e.printStackTrace();
            }// End try
            return true;
        } else if(msgId.equals(JSONUtil.HMMessage.MGR_WAPPS_UNINSTALL_RES.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_WAPPS_UNINSTALL_RES");
            
            try {
                HandleWappsUninstallResultResponse(f_data, f_deviceId);
            } catch (Exception e) {
                Log.d(TAG, "consumer app uninstall response couldn't be handled.");
                e.printStackTrace();
            }// End try
            return true;
        }else if(msgId.equals(JSONUtil.HMMessage.MGR_INSTALL_HOST_APP_REQ.getMsgId())){
            Log.i(TAG, "onDataAvailable() MGR_INSTALL_HOST_APP_REQ");
            if (!CommonUtils.isSamsungDevice()) {
                // On non-Samsung devices the OS version is saved before the host app request is
                // processed.
                saveGearOSVersion(f_deviceId);
            }
            handleInstallHostAppRequest(f_data, f_deviceId);
            return true;
        }else if(msgId.equals(JSONUtil.HMMessage.MGR_WAPPS_UNINSTALL_REQ.getMsgId())){
            Log.i(TAG, "onDataAvailable() MGR_WAPPS_UNINSTALL_REQ");
            handleUninstallHostAppRequest(f_data, f_deviceId);
            try {
                HandleWappsUninstallResultResponse(f_data, f_deviceId);
            } catch (Exception e) {
                Log.d(TAG, "consumer app uninstall response couldn't be handled.");
                e.printStackTrace();
            }// End try
            // This send is outside any try, so an exception here leaves onDataAvailable. The
            // uninstall steps above have already run by then.
            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APPS_ORDER_REQ, f_deviceId);
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
            return true;
        }else if(msgId.equals(JSONUtil.HMMessage.MGR_MASTER_APP_DEEPLINK_REQ.getMsgId())){
            Log.i(TAG, "onDataAvailable() MGR_MASTER_APP_DEEPLINK_REQ");
            // Deep link requests are dropped while a restore install is in progress, yet still
            // reported as handled.
            if (!RestoreInstallManager.mRestoreInstallProgress) {
                Log.d(TAG, "Restore in process" + RestoreInstallManager.mRestoreInstallProgress);
                handleDeepLinkAppRequest(f_data, f_deviceId);
            }
            return true;
        }else if(msgId.equals(JSONUtil.HMMessage.MGR_GEAR_PACKAGE_UPDATE_RES.getMsgId())){
            Log.i(TAG, "onDataAvailable() MGR_GEAR_PACKAGE_UPDATE_RES");
            IPackageManager packageManager = CommonUtils.getPackageManager(f_deviceId);
            if (packageManager != null) {
                boolean isInitialCompanionAppSyncOver = false;
                // Devices that support "support.companionapplist.syncall" skip the one-at-a-time
                // sync. The initial sync is marked done and the list is dropped.
                if (StatusUtils.isSupportFeatureWearable(f_deviceId, "support.companionapplist.syncall")) {
                    Log.d(TAG, "initial companion app sync is done and clearing the commpanion app intial app list");
                    PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(), mDeviceId, "companion_app_initial_sync", true);        
                    companionAppList = null;
                } else {
                    isInitialCompanionAppSyncOver = PrefUtils.getPreferenceBoolean(HMApplication.getAppContext(), "companion_app_initial_sync");
                    Log.d(TAG, "initial companion app sync ckeck value :: "  + isInitialCompanionAppSyncOver);
                    // During the initial sync, each package update response pops the list head and
                    // starts the sync for the next entry, so only one app is in flight at a time.
                    // With three entries, three responses empty the list, and the third marks the
                    // sync done. Once the flag is set, responses go to
                    // handleCompanionAppInfoResult instead.
                    if(!isInitialCompanionAppSyncOver){
                        if(companionAppList != null){
                            // The lock is the list object itself. Setting the field to null inside
                            // the block does not release it early, but later callers then take the
                            // null branch.
                            synchronized (companionAppList){ 
                                if(companionAppList.size() != 0){
                                    companionAppList.remove(0);
                                    doVersionSyncForInitComapnionAppLst(f_deviceId);
                                }
                                if(companionAppList.size() == 0) {
                                    Log.d(TAG, "initial companion app sync is done and clearing the commpanion app intial app list");
                                    PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(), mDeviceId, "companion_app_initial_sync", true);        
                                    companionAppList = null;
                                }
                            }
                        } else {
                            // A null list before the flag is set means there is nothing left to
                            // sync, so the initial sync is marked done directly.
                            Log.d(TAG, "companionAppList is null.");
                            PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(), mDeviceId, "companion_app_initial_sync", true);
                        }
                    } else {
                        handleCompanionAppInfoResult(f_data, f_deviceId);
                    }
                }
            }
            return true;
        }else if(msgId.equals(JSONUtil.HMMessage.PRIVILEGE_INFO_LIST_RES.getMsgId())){
            Log.i(TAG, "onDataAvailable() PRIVILEGE_INFO_LIST_RES");
            handlePermissionForWebstore(f_data, f_deviceId);
            return true;
        }else if(msgId.equals(JSONUtil.HMMessage.MGR_SYNC_INIT_SETTING_RES.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_SYNC_INIT_SETTING_RES");
            // initPM runs off the caller's thread, so this returns true at once. Because initPM is
            // synchronized, two setting responses run one after the other.
            new Thread(new Runnable() {
                public void run() {
                    initPM(f_deviceId, f_data);
                }
            }).start();
            return true;
        }

        return false;
    }

    /**
     * Preferences are restored before the companion list is built and its first sync is started.
     * Only after that are app sync and push registration triggered.
     */
    private synchronized void initPM(String f_deviceId,String f_data) {
        Log.d(TAG, "initPM thread id :" + Thread.currentThread().getId());
        restorePMPrefsDuringSetup(f_deviceId);
        getCompanionInitList();
        doVersionSyncForInitComapnionAppLst(f_deviceId);

        IUHostManager.getInstance().onAppSyncInfo(true);
        PushJSONReceiver.getInstance().setDeviceIdToPushCallback(f_deviceId);
        PushService.RegisterAtThePushServiceIfRequired(false);
    }
    
    private void checkGearManagerUpdated(String f_deviceId) {
        IPackageManager packageManager = CommonUtils.getPackageManager(f_deviceId);
        if(isGearManagerUpdated()){
            Log.d(TAG, "call updateBnrList!!");
            
            // login_condition is set only when an access token is stored for this device.
            String token = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), mDeviceId, "bnr_scs_pref_HM", "access_token");
            if(token != null) {
                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), mDeviceId, "bnr_scs_pref_HM", "login_condition", true);
            }
            updateBnrList();
            if(packageManager != null){
                packageManager.addEntriesInInstalledWgtOnly(false);
            }
        }
    }
    
    /**
     * On an upgrade by FOTA, the temporary update list is cleared and the tip count is reset to
     * the string "0". Two setup messages are then posted, each with isInstalled "true".
     */
    private void checkGearUpdated(String f_deviceId) {
        if (isWearableUpgradedByFOTA(f_deviceId)) {
            Log.d(TAG, "setup:: Restore PM Preferences, FOTA Upgrade case");
            
            SharedPreferences file = HMApplication.getAppContext().getSharedPreferences("updateAppList_tempfile", Context.MODE_PRIVATE);
            file.edit().clear().apply();
            
            SharedPreferences updateCountStorage = HMApplication.getAppContext().getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
            SharedPreferences.Editor updateCountStorageEditor = updateCountStorage.edit();
            updateCountStorageEditor.putString("app_update_tip_app_count_show", "0");
            updateCountStorageEditor.apply();
            
            Message message = HMSetupHandler.getInstance().obtainMessage(9001);
            Bundle data = new Bundle();
            data.putString("isInstalled", "true");
            message.setData(data);
            message.sendToTarget();
            
            message = HMSetupHandler.getInstance().obtainMessage(9002);
            data = new Bundle();
            data.putString("isInstalled", "true");
            message.setData(data);
            message.sendToTarget();
            
            IPackageManager packageManager = CommonUtils.getPackageManager(f_deviceId);
            if (packageManager != null) {
                packageManager.addEntriesInInstalledWgtOnly(false);
            } else {
                Log.d(TAG, "PackageManager instance is null.");
            }
        }
    }
    
    /**
     * The skip flag is read once and then removed, so it affects one read only. The preference
     * file name comes from the model name stored for the connected "Gear" device, and the key is
     * per device id.
     */
    private void setmSkipDeepLink(String f_deviceId){
        String connectedWearable = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String modelName = PrefUtils.getPreferenceWithFilename(
                HMApplication.getAppContext(),
                connectedWearable, 
                "bnr_wearableinfoforsamsungapps",
                "MODELNAME");
        SharedPreferences sp = HMApplication.getAppContext().getSharedPreferences(modelName
                + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
        mSkipDeepLink = sp.getBoolean(f_deviceId + "_skipDeepLink", false);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(f_deviceId + "_skipDeepLink");
        editor.apply();
    }

    /**
     * The companion reset runs only for a non-null device id. The current app version name is
     * stored on every disconnect, and a lookup failure is only logged.
     */
    @Override
    public void onWearableDisconnected(String f_deviceId, int cause) {
        processDisconnected(f_deviceId);
        if(f_deviceId!=null)
            handleCompanionAppConnectionReset(f_deviceId, false);
        AutoUpdateControllerFactory.getInstance().stopAutoUpdate();
        try {
            String versionName = HMApplication.getAppContext().getPackageManager().getPackageInfo(HMApplication.getAppContext().getPackageName(), 0).versionName;
            SharedPreferences preferences = HMApplication.getAppContext().getSharedPreferences("bnr_gearManager_versionInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("version", versionName);
            editor.apply();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setRestoreAppDataHandler(Handler handler) {
        mRestoreAppDataHandler = handler;
    }
    public void setListenerBR(Handler handler) {
        Log.i(TAG, "setListener");
        mHMHandlerBR = handler;
    }

    public void setListenerICHM(Handler handler) {
        Log.i(TAG, "setListener");
        mICHMHandler = handler;
    }

    public void setCheckInstallStatusHandler(Handler handler){
        mInstallHandler = handler;
    }

    public Handler getHandler(){
        return mInstallHandler;
    }

    /**
     * Only one receiver of each kind is held at a time. Registering a new one drops the old one.
     */
    public interface WappsInstallResultReceiver {
        public void onWappsInstallResultReceived(boolean success, WatchAppsInfo watchAppsInfo);
        public void onWappsInstallFailed(String requestId, String error);
    }

    public interface ClockInstallResultReceiver {
        public void onClockInstallResultReceived(boolean success, ClocksSetup clocksSetup);

    }

    public interface FontInstallResultReceiver {
        public void onFontInstallResultReceived(boolean success, FontsInfo fontInfo);
    }
    public interface TTSInstallResultReceiver {
        public void onTTSInstallResultReceived(boolean success, TTSAppsInfo ttsAppsInfo);
    }

    /**
     * Each register call replaces the previous receiver. Passing null clears it and returns false.
     */
    public boolean registerClockInstallResultReceiver(ClockInstallResultReceiver receiver) {
        mClockInstallResultReceiver = receiver;
        return (mClockInstallResultReceiver != null);
    }

    public boolean registerWappsInstallResultReceiver(WappsInstallResultReceiver receiver) {
        mWappsInstallResultReceiver = receiver;
        return (mWappsInstallResultReceiver != null);
    }

    public boolean registerFontInstallResultReceiver(FontInstallResultReceiver receiver) {
        mFontInstallResultReceiver = receiver;
        return (mFontInstallResultReceiver != null);
    }
    public boolean registerTTSInstallResultReceiver(TTSInstallResultReceiver receiver) {
        mTTSInstallResultReceiver = receiver;
        return (mTTSInstallResultReceiver != null);
    }

    public String getLastDeviceId() {
        return mDeviceId;
    }

    /**
     * Resends the last prepared file over WiFi, using the stored path and device id.
     */
    public void sendLastFileToRemotePeer() {
        sendFileToRemotePeer(mInstallFilePath, mDeviceId, true);
    }

    /**
     * A missing file is reported as an install failure with code -1000, using the stored request
     * id and origin. The request JSON carries the same request id.
     */
    void sendFileToRemotePeer(String filePath, String deviceId, boolean viaWiFi) {
        Log.d(TAG, "sendFileToRemotePeer("+filePath+","+deviceId+")");
        File f = new File(filePath);
        if (f.exists()) {
            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_INSTALL_APP_REQ, deviceId, "",
                    "null", 0, filePath, mInstallationRequestId);
            if(viaWiFi) {
                JSONSender.getInstance().sendFileViaWiFi(json.toString(), filePath, deviceId);
            }
            else {
                JSONSender.getInstance().sendFileViaBT(json.toString(), filePath, deviceId);
            }
        } else {
            Log.d(TAG, "sendFileToRemotePeer(), file is not existed");
            handleWappsInstallFailure(mInstallationRequestId, null, deviceId, -1000, mFromForAppInstall, 0);
        }
    }

}
