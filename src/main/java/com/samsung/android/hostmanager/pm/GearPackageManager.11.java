package com.samsung.android.hostmanager.pm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.aidl.AppInfoPromotion;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.WatchFacePromotion;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.appinfopromotion.IRecommendationManager;
import com.samsung.android.hostmanager.pm.appinfopromotion.ParseXML;
import com.samsung.android.hostmanager.pm.appinfopromotion.ParseXML_WatchFace;
import com.samsung.android.hostmanager.pm.appinfopromotion.WatchFaceRecommendation;
import com.samsung.android.hostmanager.pm.model.CompanionApplication;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GearPackageManager extends PackageManager {
    private static final String TAG = "PM:GearPackageManager";

    /**
     * These three fields are static, so the send position, retry count and in-progress flag are
     * shared by every instance of this class.
     */
    private static int mCompanionAppRetryCount = 5;
    private static int curIndexOfUpdateSet = 0;
    private static boolean mIsCompanionAppSendingInProgress = false;

    private IRecommendationManager mRecAppManager = null;
    private WatchFaceRecommendation mWatchFaceRecommendation = null;
    boolean isInstalling = false;
    private List<String> mAllInstalledGearHostPackages;
    private Context mContext;
    private AppInstaller mAppInstaller;
    private ArrayList<MyAppsSetup> wappsSetupList = null;
    private ArrayList<ClocksSetup> clocksSetupList = null;


    /**
     * Only the first entry with a matching package name decides, and its shown state is returned.
     * Returns false when the list is not loaded or has no match. device_id is not used.
     */
    public boolean isIdleClock(String device_id,String packageName) {
       if (clocksSetupList != null){
        	int clocksSetupListSize = clocksSetupList.size();
        	Log.d(TAG, "Checking whether current clock is showing or not");
        	for (int i = 0; i < clocksSetupListSize; i++) {
        		ClocksSetup clocks = clocksSetupList.get(i);
        		if(clocks.getPackageName().equals(packageName)){
        			Log.d(TAG, "clock is shown "+clocks.getShownState()+" or preloaded "+clocks.getPreloadedState());
					if(clocks.getShownState())
						return true;
					else
						return false;

        		}
        	}

        }
        return false;
    }

    /**
     * Rebuilds mAllInstalledGearHostPackages from scratch, so packages from an earlier call are
     * dropped.
     */
    private void getHostPackageNames(List<String> pkgNameList) {
        Log.d(TAG, "inside getHostPackageNames");
        mAllInstalledGearHostPackages = new ArrayList<String>();
        for (String pkgName : pkgNameList) {
            checkAndAddInstalledGearHostPackagesFromSP(pkgName);
        }
        Log.d(TAG, "mAllInstalledGearHostPackages values are :: " + mAllInstalledGearHostPackages);
    }

    /**
     * Looks the package up in the "<model name>_bnr_installed_wapp_app" preference file of the
     * connected Gear. An empty stored value counts as not present. The device id and model name
     * are read again for every package.
     */
    private void checkAndAddInstalledGearHostPackagesFromSP(String pkgName) {
        Log.d(TAG, "checkAndAddInstalledGearHostPackagesFromSP package name :: " + pkgName);
        String mDeviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String mModelName = PrefUtils.getPreferenceWithFilename(mContext,
                mDeviceID,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");
        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }
        SharedPreferences wearableInfoforSamsungAppsSP1 = mContext.getSharedPreferences(mModelName
                + "_bnr_installed_wapp_app", 0);
        String mapName = wearableInfoforSamsungAppsSP1.getString(pkgName, "");
        if (!mapName.equals("")) {
            mAllInstalledGearHostPackages.add(mapName);
        } else {
            Log.d(TAG, "This package is not present in the shared preference file package name:: " + pkgName);
        }
    }

    @Override
    public void sendCompanionAppInfoToWearable(CompanionApplication app) {
        if (app != null) {
            Log.d(TAG, "sendCompanionAppInfoToWearable: hPackageName = " + app.getHPackageName());
            Log.d(TAG, "sendCompanionAppInfoToWearable : attempt to add to PENDING_COMPANION_APP_LIST");

            SharedPreferences pref = mContext.getSharedPreferences("PENDING_COMPANION_APP_LIST", 0);

            // The set returned by getStringSet must not be modified in place, so it is copied into
            // set_update before adding. A package already in the set is not duplicated; its stored
            // fields are overwritten.
            Set<String> set_origin = pref.getStringSet("UpdatedPackageName",new HashSet<String>());

            Set<String> set_update = new HashSet<String>();
            for (String name : set_origin) {
                Log.d(TAG, "sendCompanionAppInfoToWearable: name - " + name + " in [set_origin] updating to [set_update]");
                set_update.add(name);
            }
            String packageName = app.getHPackageName();
            String appName     = app.getAppName();
            String minVersion  = app.getMinVersion();
            String appVersion  = app.getAppVersion();
            String status      = app.getStatus();
            boolean isPreloaded = app.getIsPreloaded();

            set_update.add(app.getHPackageName());
            int count  = set_update.size();
            Log.d(TAG, "sendCompanionAppInfoToWearable: Companion App List Size = " + count);

            // Per-package fields are keyed as the package name plus a suffix.
            // handleCompanionAppInfoResult removes the same five keys, so the suffixes in both
            // places must stay in step.
            SharedPreferences.Editor editor = pref.edit();
            editor.putStringSet("UpdatedPackageName", set_update);
            editor.putString(packageName + "_appName", appName);
            editor.putString(packageName + "_minVersion", minVersion);
            editor.putString(packageName + "_appVersion", appVersion);
            editor.putString(packageName + "_status", status);
            editor.putBoolean(packageName + "_isPreloaded",isPreloaded);
            editor.apply();

            // The entry is stored before sending, so it stays pending until a "success" result
            // removes it. Message 1, posted 500 ms later on the main looper, drives sending of the
            // stored list.
            ICHostManager.getInstance().sendCompanionAppInfoToWearable(getConnectedMACAddress(), app);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    Message msg = companionAppsInfoHandler.obtainMessage(1);
                    companionAppsInfoHandler.sendMessage(msg);
                }
            }, 500);
            Log.d(TAG, "sendCompanionInfoToWearable: exit");
        }
    }

    /**
     * Sends the whole list in one call. Unlike the single-app overload it neither records entries
     * in PENDING_COMPANION_APP_LIST nor posts message 1.
     */
    public void sendCompanionAppInfoToWearable(ArrayList<CompanionApplication> app) {
        if (app != null){
            ICHostManager.getInstance().sendCompanionAppInfoToWearable(getConnectedMACAddress(),app);
            Log.d(TAG, "sendCompanionInfoToWearable: exit");
        }
    }

    @Override
    public void handleCompanionAppInfoResult(String result) {
        // Cleared before any other check so the next send is not blocked, even on disconnect. A
        // result other than "success" or "failure" only clears this flag and posts no message.
        mIsCompanionAppSendingInProgress = false;
        Log.d(TAG, "handleCompanionAppInfoResult: result = " + result +
                ", mIsCompanionAppSendingInProgress set to " + mIsCompanionAppSendingInProgress);

        // With no connected device the queue state is reset and no send is scheduled. The stored
        // pending entries stay for a later connection.
        if(getConnectedMACAddress() == null){
            Log.d(TAG, "handleCompanionAppInfoResult: device disconnected");
            handleCompanionAppConnectionReset(false);
            return;
        }

        if ("success".equalsIgnoreCase(result)) {
            Log.d(TAG, "handleCompanionAppInfoResult: success");
            SharedPreferences pref = mContext.getSharedPreferences("PENDING_COMPANION_APP_LIST",0);
            Set<String> set_origin = pref.getStringSet("UpdatedPackageName",new HashSet<String>());

            Set<String> set_update = new HashSet<String>();
            for (String name : set_origin) {
                set_update.add(name);
            }

            // Picks the entry at position curIndexOfUpdateSet in the set's iteration order. Lower
            // positions belong to entries given up on after their retries ran out, so those stay
            // in the preference file. If the index is at or past the set size, nothing is removed
            // and message 1 is still sent.
            int i = 0;
            String packageTobeRemoved = null;
            for (String name : set_update) {
                if ( i == curIndexOfUpdateSet ) {
                    packageTobeRemoved = name;
                    break;
                }
                i++;
            }

            Log.d(TAG, "handleCompanionAppInfoResult: packageTobeRemoved = " + packageTobeRemoved);

            if ( packageTobeRemoved != null ) {
                SharedPreferences.Editor editor = pref.edit();
                set_update.remove(packageTobeRemoved);
                editor.putStringSet("UpdatedPackageName",set_update);
                editor.remove(packageTobeRemoved + "_appName");
                editor.remove(packageTobeRemoved + "_minVersion");
                editor.remove(packageTobeRemoved + "_appVersion");
                editor.remove(packageTobeRemoved + "_status");
                editor.remove(packageTobeRemoved + "_isPreloaded");
                editor.apply();

                Log.d(TAG, "handleCompanionAppInfoResult: After remove, Companion App list size = " + set_update.size());
            }

            // Reset retry count when result is success
            mCompanionAppRetryCount = 5;

            // Reset message handling
            Message msg = companionAppsInfoHandler.obtainMessage(1);
            companionAppsInfoHandler.sendMessage(msg);
            Log.d(TAG, "handleCompanionAppInfoResult: Send Companion App details for next available element.");
        } else if ("failure".equalsIgnoreCase(result)) {

            // Each failure uses up one retry and resends the same entry after 3 s. Starting from
            // 5, five failures in a row are retried. The sixth skips the entry by moving
            // curIndexOfUpdateSet forward and restores the count for the next entry.
            if (mCompanionAppRetryCount > 0) {
                Log.d(TAG, "handleCompanionAppInfoResult: mCompanionAppRetryCount = " + mCompanionAppRetryCount);

                --mCompanionAppRetryCount;
                // Reset message handling with delay 3 sec.
                Message msg = companionAppsInfoHandler.obtainMessage(1);
                companionAppsInfoHandler.sendMessageDelayed(msg, 3000);
                Log.d(TAG, "handleCompanionAppInfoResult: ResultRetrying, send same companion app details again after 3 seconds.");
            } else {
                Log.d(TAG, "handleCompanionAppInfoResult: mCompanionAppRetryCount = " + mCompanionAppRetryCount);
                ++curIndexOfUpdateSet; // increment to send next element if any
                mCompanionAppRetryCount = 5; // Reset to default
                // Reset message handling
                Message msg = companionAppsInfoHandler.obtainMessage(1);
                companionAppsInfoHandler.sendMessage(msg);
                Log.d(TAG, "handleCompanionAppInfoResult: Retry Over, send Companion App details for next available element.");
            }
        }
        Log.d(TAG, "handleCompanionAppInfoResult: exit");
    }

    @Override
    public void handleCompanionAppConnectionReset(boolean btConnection) {
        Log.d(TAG, "handleCompanionAppConnectionReset: isConnected = " + btConnection);
        // Any queued or delayed message 1 is dropped first, so a pending 3 s retry cannot fire
        // against the reset state. Index 0 makes the next pass start from the first stored entry.
        companionAppsInfoHandler.removeMessages(1);
        curIndexOfUpdateSet = 0;
        mCompanionAppRetryCount = 5;
        mIsCompanionAppSendingInProgress = false;

        Log.d(TAG, "handleCompanionAppConnectionReset: curIndexOfUpdateSet = " + curIndexOfUpdateSet +
                ", mCompanionAppRetryCount =  " + mCompanionAppRetryCount);

        if (btConnection) {
            // Reset message handling
            Message msg = companionAppsInfoHandler.obtainMessage(1);
            companionAppsInfoHandler.sendMessage(msg);
            Log.d(TAG, "handleCompanionAppConnectionReset: send full companion app list.");
        }

    }

	@Override
	public void sendPermissionForJSONRequest(String deviceId, String permissionName, String packageName, boolean granted) {
        Log.d(TAG, "inside sendPermissionForJSONRequest String permissionString:: " + permissionName);
        if(mAppInstaller!=null){
            mAppInstaller.sendPermissionForJSONRequest(deviceId, permissionName, packageName, granted);
        }
	}

	@Override
    public void startAppsForYou(boolean dialogShow) {
        Log.d(TAG, "startAppsForYou() force [" + dialogShow + "]");
        if (mRecAppManager != null) {
            mRecAppManager.getRecommendation(dialogShow);
        } else {
            Log.e(TAG, "mRecAppManager is not instantiated yet");
        }
    }

    @Override
    public boolean isappInstalled(String pName){
        Log.d(TAG, "isappInstalled() packageName [" + pName + "]");
        if (mRecAppManager != null) {
          return mRecAppManager.isInstalledApplication(pName);
        } else {
            Log.e(TAG, "mRecAppManager is not instantiated yet");
        }
        return false;


    }
    @Override
    public ArrayList<AppInfoPromotion> getParseInfo(String filterName){
        Log.d(TAG, "getParseInfo()");
        ArrayList<AppInfoPromotion> appInfoArrayList = null;
        // Parsing does not use mRecAppManager; it only gates the call, and null is returned while
        // it is unset.
        if (mRecAppManager != null) {
            appInfoArrayList = ParseXML.parseAppInfoList(mContext, filterName);
            return appInfoArrayList;
        } else {
            Log.e(TAG, "mRecAppManager is not instantiated yet");
        }

        return null;
    }
    @Override
    public ArrayList<WatchFacePromotion> getWatchFaceParseInfo(String filterName){
        Log.d(TAG, "getWatchFaceParseInfo()");
        ArrayList<WatchFacePromotion> watchFaceArrayList = null;

        // As in getParseInfo, mRecAppManager only gates the parse; null is returned while it is
        // unset.
        if (mRecAppManager != null) {
            watchFaceArrayList = ParseXML_WatchFace.parseAppInfoList(mContext, filterName);

            return watchFaceArrayList;
        } else {
            Log.e(TAG, "mRecAppManager is not instantiated yet");
        }

        return null;
    }
    @Override
    public void startWatchFacesForYou(boolean dialogShow) {
        Log.d(TAG, "startWatchFacesForYou() force [" + dialogShow + "]");
        if (mWatchFaceRecommendation != null) {
            mWatchFaceRecommendation.getRecommendation(dialogShow);
        } else {
            Log.e(TAG, "mWatchFaceRecommendation is not instantiated yet");
        }
    }
    @Override
    public void unregisterNetworkReceiver() {
        if (mRecAppManager!= null){
            mRecAppManager.clear();
        }

        if(mWatchFaceRecommendation!=null){
            mWatchFaceRecommendation.clear();
        }
    }


    @Override
    public void setAppnameForWebstore(String apnames) {
        Log.d(TAG, "setAppnameForWebstore appName = " + apnames);
        if(mAppInstaller!=null){
            mAppInstaller.setAppnameForWebstore(apnames);
        }else{
            Log.d(TAG, "setAppnameForWebstore mAppInstaller is null");
        }
    }


    @Override
    public void clearWebStoreInstalledAppNames() {
        Log.d(TAG, "clearWebStoreInstalledAppNames" );

        if(mAppInstaller!=null){
            mAppInstaller.clearWebStoreInstalledAppNames();
        }else{
            Log.d(TAG, "clearWebStoreInstalledAppNames mAppInstaller is null");
        }
    }

	@Override
	public DeviceInfo getWearableStatus(String address){
		Log.d(TAG,"getWearableStatus="+address);
		if(mAppInstaller!=null){
			return mAppInstaller.getWearableStatus(address);
		}else{
			Log.e(TAG,"getWearableStatus()::mAppInstaller is null");
		}
		return null;
	}

    @Override
    public void doVersionSync(CompanionApplication app){
        if(app == null){
            Log.d(TAG,"doVersionSync - app is null");
            return;
        }
        String packageName = app.getHPackageName();
        String status = app.getStatus();
        Log.d(TAG,"doVersionSync("+packageName+","+status+")");
        // The package is recorded as installed and then passed to sendCompanionAppInfoToWearable,
        // which also queues it in PENDING_COMPANION_APP_LIST. A null package name skips both
        // steps.
        if(packageName != null){
            SharedPreferences prefInstalled =
                    mContext.getSharedPreferences("installed_companion_applist",0);

            Set<String> set_origin = prefInstalled.getStringSet("InstalledPackageName",
                    new HashSet<String>());

            Set<String> set_update = new HashSet<String>();
            for (String name : set_origin) {
                Log.d(TAG, "doVersionSync: name - " + name +
                        " in [set_origin] updating to [set_update]");
                set_update.add(name);
            }

            set_update.add(packageName);
            int count  = set_update.size();
            Log.d(TAG, "doVersionSync: Companion App List Size = " + count);

            SharedPreferences.Editor editor = prefInstalled.edit();
            editor.putStringSet("InstalledPackageName", set_update);
            editor.apply();
            Log.d(TAG, "doVersionSync: " + packageName + " added to INSTALLED_COMPANION_APP_LIST");

            // send updated list to wearable
            sendCompanionAppInfoToWearable(app);
        }

    }
	@Override
	public void doVersionSync(ArrayList<CompanionApplication> app){
        if(app == null){
            return;
        }

        // The full list is sent once after this loop, including entries skipped for a null package
        // name, and even when every entry was skipped.
        for(CompanionApplication companionapplication:app) {
            String packageName = companionapplication.getHPackageName();
            String status = companionapplication.getStatus();
            Log.d(TAG, "doVersionSync(" + packageName + "," + status + ")");
            if(packageName == null){
                continue;
            }

            // Reread on each pass. apply() updates the in-memory preferences at once, so each
            // iteration sees the packages added by earlier ones.
            SharedPreferences prefInstalled =
                    mContext.getSharedPreferences("installed_companion_applist", 0);

            Set<String> set_origin = prefInstalled.getStringSet("InstalledPackageName",
                    new HashSet<String>());

            Set<String> set_update = new HashSet<String>();
            for (String name : set_origin) {
                Log.d(TAG, "doVersionSync: name - " + name +
                        " in [set_origin] updating to [set_update]");
                set_update.add(name);
            }

            set_update.add(packageName);
            int count = set_update.size();
            Log.d(TAG, "doVersionSync: Companion App List Size = " + count);

            SharedPreferences.Editor editor = prefInstalled.edit();
            editor.putStringSet("InstalledPackageName", set_update);
            editor.apply();
            Log.d(TAG, "doVersionSync: " + packageName + " added to INSTALLED_COMPANION_APP_LIST");
        }
            // send updated list to wearable
            sendCompanionAppInfoToWearable(app);

    }
	
	@Override
	public void getClocksSetupList(String address){		
		IUHostManager manager = IUHostManager.getInstance();		
		if(manager != null){			
			try {
				// Fetched only when the list is not loaded or is empty, so later calls reuse the
				// cached copy until setClocksSetupListToNull forces a new fetch. On a
				// RemoteException or NullPointerException the list keeps its previous value.
				if(clocksSetupList == null || (clocksSetupList!= null && clocksSetupList.size() == 0)){					
					clocksSetupList = manager.getClocksSetup(address);					
				}
			} catch (RemoteException e) {				
				e.printStackTrace();								
			} catch(NullPointerException e){				
				e.printStackTrace();			
			}
		}
		else{			
			Log.d(TAG, "getClocksSetupList() IUHOstManage is null");
		}		
		
	}

    @Override
    public void setClocksSetupListToNull(String address) {
        Log.d(TAG,"setClocksSetupListToNull");

        clocksSetupList = null;
    }

    @Override
	public boolean checkClockPackageExistInSetup(String address,String packageName)	{
		Log.d(TAG, "checkClockPackageExistInSetup() deviceId:"+address+"packageName:"+packageName);
		if (clocksSetupList != null){
		int clocksSetupListSize = clocksSetupList.size();		

		Log.d(TAG, "checkClockPackageExistInSetup clocksSetupListSize:"+clocksSetupListSize);

			for (int i = 0; i < clocksSetupListSize; i++) {
				ClocksSetup clocks = clocksSetupList.get(i);
				if(clocks.getPackageName().equals(packageName)){
					Log.d(TAG, "checkClockPackageExistInSetup is existed");
					return true;
				}
			}
		}
		return false;
	}

	@Override
    public void installRetailMode(String address, String name) {
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        // Installation proceeds only when checkGMState returns 0, a Gear is connected, and its
        // Bluetooth name equals the requested name ignoring case.
        int retailMode = checkGMState();

        if (deviceId == null || retailMode != 0) {
            showToast("Disconnect Case or Connection Status is bad. Please re-connect to gear.");
            return;
        }

        String connectedGearName = CommonUtils.getBTName(deviceId);
        if (connectedGearName == null) {
            showToast("BT off case. Please connect to gear.");
            return;
        } else {
            Log.d(TAG, "installRetailMode() btName : " + connectedGearName);
            if (connectedGearName.equalsIgnoreCase(name) == false) {
                showToast("Requested Gear(" + name + ") is different with connected Gear(" + connectedGearName + ").");
                return;
            }
        }
        // isInstalling blocks a second install until setInstalling(false) is called; nothing in
        // this method clears it.
        if (isInstalling == false) {
            isInstalling = true;
            showToast("Start retailMode installation.");
            setRetailModeNotification(false);
            installApp(deviceId, "com.samsung.android.ecomanager", address, 5);
        } else {
            showToast("Installing...");
        }
    }

    @Override
    public void setInstalling(boolean installing) {
        isInstalling = installing;
    }

    @Override
    public void setRetailModeNotification(boolean isDismiss) {
        Log.d(TAG, "setRetailModeNotification : " + isDismiss);
        if (isDismiss) {
            NotificationManager notificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Tag "RetailMode" and id 5572 must match the notify call below, or the ongoing
            // notification is not cancelled.
            notificationManager.cancel("RetailMode", 5572);
        } else {
            // The flag value passed to getAppNameToShow depends on whether the SDK level is at
            // least N.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? 16 : 23;
            String contentText = mContext.getString(R.string.installing_app);
            Bitmap iconBitmap = CommonUtils.decodeFile(R.drawable.samsung_gear);

            // Ongoing, with indeterminate progress, so it stays until
            // setRetailModeNotification(true) cancels it.
            Notification.Builder b = new Notification.Builder(mContext);
            b.setContentTitle(CommonUtils.getAppNameToShow("RetailMode", flags))
                    .setContentText(contentText)
                    .setSmallIcon(R.drawable.stat_sys_download_anim0)
                    .setOngoing(true)
                    .setShowWhen(true)
                    .setWhen(System.currentTimeMillis())
                    .setProgress(100, 0, true)
                    .setLargeIcon(iconBitmap)
                    .setOnlyAlertOnce(true);

            NotificationManager notificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify("RetailMode", 5572, b.build());
        }
    }

    private void showToast(final String message) {
        // Posted to the main looper because a Toast needs a thread with a Looper, and callers may
        // run on other threads.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HMApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns the version of the first matching package, or null when the list is not loaded or
     * has no match.
     */
    public String checkClockVersionExistInSetup(String address,String packageName)	{
		if (clocksSetupList != null){
		int clocksSetupListSize = clocksSetupList.size();		
		for (int i = 0; i < clocksSetupListSize; i++) {
			ClocksSetup clocks = clocksSetupList.get(i);
			if(clocks.getPackageName().equals(packageName)){
				return clocks.getVersion();
			}
		}
	}
		return null;
	}

    @Override
    public void getWappsSetUpList(String address) {
        IUHostManager manager = IUHostManager.getInstance();
        if (manager != null) {
            try {
                // Same caching as the clocks list: once non-empty, the list is not fetched again.
                // On an exception the previous value is kept.
                if (wappsSetupList == null || (wappsSetupList != null && wappsSetupList.size() == 0)) {
                    wappsSetupList = manager.getMyAppsSetup(address);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "getWappsSetUpList() IUHOstManage is null");
        }

    }

}
