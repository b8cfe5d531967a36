/*
 * Connects the plugin's screens to a bound host manager service. Outgoing calls are thin wrappers
 * around the AIDL proxy mIUHostManager, which comes from the base class. Incoming service
 * callbacks land on the mIHMListener stub, which repacks them as Android Messages for the Handler
 * each screen registered. Most wrappers either test for a missing binding or tolerate one, and
 * turn a RemoteException into a printed stack trace plus a default result (null, false, -1 or the
 * empty string), so callers must read those defaults as "unknown". Screens fill one Handler slot
 * at a time through the set...Listener methods; a later registration replaces the earlier one, and
 * a callback whose slot is empty is dropped. getInstance gives the shared instance, and
 * sendJSONDataFromApp can bind on demand, send once connected, then unbind five seconds later.
 */
package com.samsung.android.gearfit2plugin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.gearfit2plugin.activity.ActivityStackManager;
import com.samsung.android.gearfit2plugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearfit2plugin.commonui.UnknownSourceInstallDialog;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearfit2plugin.util.DigitalDateStrPreference;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.AppInfoPromotion;
import com.samsung.android.hostmanager.aidl.AppsOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.CloudBackupInfo;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.FontsSetup;
import com.samsung.android.hostmanager.aidl.IHostManagerListener;
import com.samsung.android.hostmanager.aidl.IMESetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.aidl.TTSSetup;
import com.samsung.android.hostmanager.aidl.WatchFacePromotion;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableRamCleanedInfo;
import com.samsung.android.hostmanager.aidl.WearableRamUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableSmartManagerInfo;
import com.samsung.android.hostmanager.aidl.WearableStatusInfo;
import com.samsung.android.hostmanager.br.BackupRestoreManager;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.wallpaper.HMHomeBackgroundXML;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class extends base IU code and contains HM-Plugin specifics
 **/

public class HostManagerInterface extends com.samsung.android.uhm.framework.BaseHostManagerInterface {
	private static final String TAG = "HostManagerInterface";

	/**
	 * Handler slots filled by the matching set...Listener methods and read by mIHMListener when
	 * the service calls back. Each slot holds one Handler, and a callback that finds its slot null
	 * logs and drops the event.
	 */
	private Handler mSettingsSetupListener;
	private Handler mConnectSetupListener;
	private Handler mUPSHandlerListener;
	private Handler mMyAppsXMLSetupListener;
	private Handler mLocaleChangedSetupListener;
	private Handler mSetDateStringListener;
	private Handler mWatchFaceUninstallListener;
	private Handler mClockSetupListener;
	private Handler mMyAppsSetupListener;
	private Handler mMainPageListener;
	private Handler mAppsPageListener;
	private Handler mFontsSetupListener;
	private Handler mIMESetupListener;
	private Handler mADTCheckListener;

	private Handler mBatteryUsageSetupListener;
	private Handler mSmartManagerInfoListener;

	private Handler mClockSettingsMainListener;
	private Handler mWallpaperChangeListener;
	private Handler mFindMyWearableSetupListener;
	private Handler mControlRemotelyFMGSetupListener;
	private Handler mControlRemotelyLockListener;

	/**
	 * Connection-manager slots for scan hits, scan end and bond-state changes. A bond change is
	 * delivered to both bond slots with one shared Bundle.
	 */
	private Handler mCMDeviceScanResultSetupListener;
	private Handler mCMScanFinishedSetupListener;
	private Handler mCMBondStateChangedSetupListener;
	private Handler mCMBondStateChangedSetupListener2;
	private Handler mPairedDeviceSetupListener;
	private Handler mMainActivitySetupListener;

	/**
	 * Uninstall slots. mUninstallHandler receives the clock, watch face and wapp results and each
	 * categorised result. The wapp, font and IME slots also receive their own copy in
	 * onWearableAppUninstallResultReceived.
	 */
	private Handler mUninstallHandler;
	private Handler mUninstallWappHandler;
	private Handler mUninstallFontHandler;
	private Handler mUninstallIMEHandler;

	private Handler mLocationHandler;
	private Handler mUpdateBadgeHandler;
	private Handler mUpdateFOTABadgeCountHandler;
	/**
	 * Receives RESTORE_SETTINGS_PROGRESS_UPDATE, RESTORE_COMPLETE, SCLOUD_DATA_RECEIVED and the
	 * what-2 message from onCloudBNRFinished.
	 */
	private Handler mRestoreHandler;
	private Handler mNotiTickerListener;

	private Handler mConnectListener;
	/**
	 * Filled only by the sync request methods and only while the service is bound. The matching
	 * on...Info callbacks post a Boolean obj to them.
	 */
	private Handler syncGearAppsForYouInfoListener;
	private Handler syncGearWatchFaceInfoListener;
	private Handler syncAppsyncCompletedInfoListener;
	private Handler mSOSContactsListListener;
	private Handler mRamUsageSetupListener;
	private Handler mRamCleanedListener;
	private Handler mSmartManagerSetupListener;
	private Handler mSmartManagerBatteryListener;
	private Handler mSmartManagerBatteryDetailListener;

	/**
	 * Value HostManagerUtils.getConnectedByDeviceID reports for a connected device. isConnected
	 * compares against it whenever the service cannot answer.
	 */
	private static final int DB_CONNECTED = 2;

	private Handler mConnectionsGroupListener;
	/**
	 * what codes used only for messages the listener stub sends to mRestoreHandler.
	 */
	public static final int RESTORE_SETTINGS_PROGRESS_UPDATE = 4098;
	public static final int RESTORE_COMPLETE = 4099;
	public static final int SCLOUD_DATA_RECEIVED = 4100;

	/**
	 * what codes for the sync Handlers. APP_SYNC_WHAT comes from onAppSyncInfo; REFRESH_APPS_WHAT
	 * comes from both the apps-for-you and the watch face refresh callbacks.
	 */
	public static final int APP_SYNC_WHAT = 101;
	public static final int REFRESH_APPS_WHAT = 100;

	public static final int APP_INSTALL_WHAT = 102;

	/**
	 * Bound to the main looper, so the delayed disconnect scheduled in connectHostManager runs on
	 * the UI thread whichever thread asked for the send. Because it is static, all instances share
	 * it.
	 */
	public static Handler mDisconnectHandler = new Handler(Looper.getMainLooper());
	/**
	 * Result receiver slots filled by the register... methods. Each holds one receiver, and a new
	 * registration replaces the old one.
	 */
	public clockUninstallResultReceiver mClockUninstallResultReceiver;

	public wappsUninstallResultReceiver mWappsUninstallResultReceiver;

	public TTSUninstallResultReceiver mTtsUninstallResultReceiver;
	public FontUninstallResultReceiver mFontUninstallResultReceiver;

	public IMEUnistallResultReceiver imeUnistallResultReceiver;

	// Removes the background of an uninstalled watch face from the gallery XML
	private Handler mDeleteBackgroundHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "mDeleteBackgroundHandler()");
			// Builds the gallery folder from the current device's home background path (a path P
			// becomes P/Gallery/) and removes the entry keyed by the uninstalled package name.
			// msg.obj must be non-null because toString is called on it.
			String deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
			String packageName = msg.obj.toString();
			new HMHomeBackgroundXML(getHomeBGImagePath(deviceId) + File.separator
					+ "Gallery" + File.separator).removeBackground(packageName);
		}
	};

	/**
	 * Double-checked creation. The outer test skips locking on the common path; the inner test
	 * stops two threads that both saw no instance from each creating one. The instanceof test also
	 * replaces a shared instance of another base-class type with this subclass, so the final cast
	 * is to HostManagerInterface.
	 */
	public static HostManagerInterface getInstance(){
		if (mHostManagerInterface == null || !(mHostManagerInterface instanceof HostManagerInterface)) {
			synchronized (HostManagerInterface.class) {
				if (mHostManagerInterface == null || !(mHostManagerInterface instanceof HostManagerInterface)) {
					mHostManagerInterface = new HostManagerInterface();
				}
			}
		}
		return (HostManagerInterface) mHostManagerInterface;
	}

    /**
     * Returns the service's answer, or false when the remote call throws. It calls the proxy
     * directly, so the binding must already exist.
     */
    public boolean backupWearable(String deviceId, String filePath, int majorVersion){
        try {
            return mIUHostManager.backupWearable(deviceId, filePath, majorVersion);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * Returns true whether or not the request reached the service: an unbound service or a
	 * RemoteException is only logged. The result therefore says nothing about the install; install
	 * events such as packageInstalled arrive later on mIHMListener.
	 */
	public boolean installApp(String deviceID, String apppath, int from) {
		Log.d(TAG, ": installApp()" + deviceID + " ,apppath:" + apppath);
		try {
			if (mIUHostManager != null) {
				mIUHostManager.installApp(deviceID, apppath, from);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Also returns true unconditionally. The real outcome comes back later through the uninstall
	 * callbacks of mIHMListener, such as onWearableAppUninstallResultReceived. Expects a bound
	 * service.
	 */
	public boolean uninstallApp(String deviceID, String packageName, int from) {
		Log.d(TAG, ": uninstallApp()" + deviceID + " ,packageName" + packageName + ", from=" + from);
        try {
			mIUHostManager.uninstallApp(deviceID, packageName, from);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Unlike install and uninstall, reports the service's own answer. Returns false when unbound
	 * or when the call throws.
	 */
	public boolean reinstallApp(int index, String packageName) {

        Log.d(TAG, ": reinstallApp()");
		boolean reinstallRequestSentSuccessfully = false;
        try {
			if (mIUHostManager != null)
				reinstallRequestSentSuccessfully = mIUHostManager.reinstallApp(index, packageName);
		} catch (RemoteException e) {
			e.printStackTrace();
			Log.d(TAG, "Reinstall request coundn't be sent to HostManager");
        }
		return reinstallRequestSentSuccessfully;
    }
    /**
     * Returns true in every case. The outcome arrives through onWatchFacesUninstallResultReceived,
     * which posts success or failure to mUninstallHandler. Expects a bound service.
     */
    public boolean uninstallWatchFace(String deviceID, String packageName, String clockType) {
        Log.d(TAG, ": uninstallWatchFace() : " + deviceID + " ,packageName : " + packageName +
                " ,clockType : " + clockType);
        try {
            mIUHostManager.uninstallWatchFace(deviceID, packageName, clockType);
        } catch (RemoteException e) {
			e.printStackTrace();
        }
        return true;
    }

	/**
	 * The status queries below return null both when the service is unbound and when the call
	 * fails, so the result alone cannot tell those two cases apart.
	 */
	public DeviceInfo getHostStatus(){
		Log.i(TAG, "ST::getHostStatus()");
		try {
			if (mIUHostManager != null){
				return mIUHostManager.getHostStatus();
			} else {
				Log.e(TAG, "ST::getHostStatus::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Overrides the base query with the same null-on-failure rule as getHostStatus, for one
	 * device.
	 */
	@Override
	public DeviceInfo getWearableStatus(String deviceID){
		Log.i(TAG, "ST::getWearableStatus()::deviceID=" + deviceID);
		try {
			if (mIUHostManager != null){
				return mIUHostManager.getWearableStatus(deviceID);
			} else {
				Log.e(TAG, "ST::getWearableStatus::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<DeviceInfo> getAllWearableStatus(){
		Log.i(TAG, "ST::getAllWearableStatus()");
		try {
			if (mIUHostManager != null){
				return mIUHostManager.getAllWearableStatus();
			} else {
				Log.e(TAG, "ST::getAllWearableStatus::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

    public boolean getSOSInfo(String deviceID, String deviceBTAddress){
        Log.i(TAG, "ST::getSOSInfo()");
		try {
            if (mIUHostManager != null){
                return mIUHostManager.getSOSInfo(deviceID,deviceBTAddress);
            } else {
                Log.e(TAG, "ST::getSOSInfo::mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * The boolean getters from here on pass through the service's boolean and fall back to false
	 * when unbound or on failure. Info objects are delivered separately by callbacks such as
	 * onWearableRamUsageInfo, which post them to the registered listener Handlers.
	 */
	public boolean getWearableInfo() {
		Log.i(TAG, "ST::getWearableInfo()");
		try {
			if (mIUHostManager != null){
				return mIUHostManager.getWearableInfo();
			} else {
				Log.e(TAG, "ST::getWearableInfo::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean getWearableRamUsageInfo() {
		Log.i(TAG, "ST::getWearableRamUsageInfo()");
		try {
			if (mIUHostManager != null){
				return mIUHostManager.getWearableRamUsageInfo();
			} else {
				Log.e(TAG, "ST::getWearableRamUsageInfo::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}

    /**
     * pkgNameList goes to the service as given; this method does not check it for null or empty.
     */
    public boolean sendWearableRamCleanNow(List<String> pkgNameList) {
        Log.i(TAG, "ST::sendWearableRamCleanNow()");
        try {
            if (mIUHostManager != null){
                return mIUHostManager.sendWearableRamCleanNow(pkgNameList);
            } else {
                Log.e(TAG, "ST::sendWearableRamCleanNow::mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

	public boolean sendWearableStorageCleanNow() {
		Log.i(TAG, "ST::sendWearableStorageCleanNow()");
		try {
			if (mIUHostManager != null){
				return mIUHostManager.sendWearableStorageCleanNow();
			} else {
				Log.e(TAG, "ST::sendWearableStorageCleanNow::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean getWearableSmartManagerInfo() {
		Log.i(TAG, "ST::getWearableSmartManagerInfo()");
		try {
			if (mIUHostManager != null){
				return mIUHostManager.getWearableSmartManagerInfo();
			} else {
				Log.e(TAG, "ST::getWearableSmartManagerInfo::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean getWearableBatteryUsageInfo() {
		Log.i(TAG, "ST::getWearableBatteryUsageInfo()");
		try {
			if (mIUHostManager != null){
				return mIUHostManager.getWearableBatteryUsageInfo();
			} else {
				Log.e(TAG, "ST::getWearableBatteryUsageInfo::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Setup getters below return the service's data, or null when unbound or when the call throws.
	 */
	public SettingsSetup getSettingsSetup(String deviceID){
		try {
			if(mIUHostManager != null)
				return mIUHostManager.getSettingsSetup(deviceID);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The proxy returns a List, which is cast to ArrayList here. Only RemoteException and
	 * NullPointerException are absorbed.
	 */
	public ArrayList<ClocksSetup> getClocksSetup(String deviceID){
		 try {
			if(mIUHostManager != null)
				return (ArrayList<ClocksSetup>) mIUHostManager.getClocksSetup(deviceID);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	public ArrayList<ClocksOrderSetup> getClocksOrderSetup(String deviceID){
		try {
			if(mIUHostManager != null)
				return (ArrayList<ClocksOrderSetup>) mIUHostManager.getClocksOrderSetup(deviceID);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void recoveryClockslist(String deviceID){
		 try {
			if(mIUHostManager != null)
				mIUHostManager.recoveryClockslist(deviceID);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

  	/**
  	 * Calls the proxy without a null test, so an unbound service shows up as the caught
  	 * NullPointerException and the method returns null.
  	 */
  	public String getDefaultClockPkgName(String deviceID) {
		try {
			return mIUHostManager.getDefaultClockPkgName(deviceID);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Same pattern: an unbound service is caught as a NullPointerException and the method returns
	 * null.
	 */
	public String getDefaultPDgClassName() {
		try {
			return mIUHostManager.getDefaultPDClassName();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * An unbound service is absorbed by the NullPointerException catch. The setting is then not
	 * delivered and there is no retry.
	 */
	public void setSettingsSetup(String deviceID, String action, String jsonString){
		 try {
			mIUHostManager.setSettingsSetup(deviceID, action, jsonString);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	public ArrayList<MyAppsSetup> getMyAppsSetup(String deviceID){
		try {
			if(mIUHostManager != null)
				return (ArrayList<MyAppsSetup>) mIUHostManager.getMyAppsSetup(deviceID);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	public ArrayList<FontsSetup> getFontsSetup(String deviceID){
		try {
			if(mIUHostManager != null)
				return (ArrayList<FontsSetup>) mIUHostManager.getFontsSetup(deviceID);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public ArrayList<TTSSetup> getTTSSetup(String deviceID){
		try {
			if(mIUHostManager != null)
				return (ArrayList<TTSSetup>) mIUHostManager.getTTSSetup(deviceID);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public ArrayList<IMESetup> getIMESetup(String deviceID){
		try {
			if(mIUHostManager != null)
				return (ArrayList<IMESetup>) mIUHostManager.getIMESetup(deviceID);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public ArrayList<AppsOrderSetup> getAppsOrderSetup(String deviceID){
		try {
			if(mIUHostManager != null)
				return (ArrayList<AppsOrderSetup>) mIUHostManager.getAppsOrderSetup(deviceID);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends the request through sendJSONDataFromApp, so it may bind on demand. The listener stub
	 * handles JSON_MESSAGE_RES_DATESTR_CLOCK_FROM_WEARABLE by storing the string in
	 * DigitalDateStrPreference and notifying mSetDateStringListener.
	 */
	public void getClockDateString(String deviceID, String jsonString){
		Log.d(TAG, "(App)HostManagerInterface.java::getClockDateString()");
		sendJSONDataFromApp(deviceID, GlobalConst.JSON_MESSAGE_REQ_DATESTR_CLOCK_FROM_APPSIDE, jsonString);
	}

	/**
	 * Stores the clock list in the service first. Then, unless noIntent is true, it sends the same
	 * JSON to the wearable as an idle-clock message. Both steps share one try block, so if the
	 * store throws, the JSON is not sent.
	 */
	public void setClocksSetup(String deviceID, ArrayList<ClocksSetup> toSetList, String jsonString, boolean noIntent){
		try {
			Log.d(TAG, "(App)HostManagerInterface.java::setClocksSetup()");
			mIUHostManager.setClocksSetup(deviceID, (List<ClocksSetup>) toSetList, jsonString);
			if(noIntent == false){
				sendJSONDataFromApp(deviceID, GlobalConst.JSON_MESSAGE_SET_IDLE_CLOCK_FROM_APPSIDE, jsonString);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void setClocksOrderSetup(String deviceID, ArrayList<ClocksOrderSetup> orderlist){
		try {
			Log.d(TAG, "(App)HostManagerInterface.java::setClocksOrderSetup()");
			mIUHostManager.setClocksOrderSetup(deviceID, (List<ClocksOrderSetup>) orderlist);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	public void setMyAppsSetup(String deviceID, ArrayList<MyAppsSetup> deletedAppsList){
		try {
			Log.d(TAG, "(App)HostManagerInterface.java::setMyAppsSetup()");
			mIUHostManager.setMyAppsSetup(deviceID, (List<MyAppsSetup>) deletedAppsList);			
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}	
	}
	public void setAppsOrderSetup(String deviceID, ArrayList<AppsOrderSetup> orderlist){
		try {
			Log.d(TAG, "(App)HostManagerInterface.java::setAppsOrderSetup()");
			mIUHostManager.setAppsOrderSetup(deviceID, (List<AppsOrderSetup>) orderlist);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	public void setFontsSetup(String deviceID, ArrayList<FontsSetup> deletedFontsList){
		try {
			Log.d(TAG, "(App)HostManagerInterface.java::setFontsSetup()");
			mIUHostManager.setFontsSetup(deviceID, (List<FontsSetup>) deletedFontsList);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	public void setIMESetup(String deviceID, ArrayList<IMESetup> deletedIMEList){
		try {
			Log.d(TAG, "(App)HostManagerInterface.java::setIMESetup()");
			mIUHostManager.setIMESetup(deviceID, (List<IMESetup>) deletedIMEList);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each setter below overwrites one slot, and passing null clears it. None looks at the
	 * previous value, so the last caller to register wins.
	 */
	public void setConnectSetupListener(Handler ConnectSetupListener){
		Log.d(TAG, "mMainSetupListener");
		mConnectSetupListener = ConnectSetupListener;
	}
	
	public void setConnectListener(Handler ConnectSetupListener){
		Log.d(TAG, "mConnectListener = " + ConnectSetupListener);
		mConnectListener = ConnectSetupListener;
	}
	
	public void setUPSHandlerListener(Handler UPSHandler){
		Log.d(TAG, "setUPSHandlerListener = " + UPSHandler);
		mUPSHandlerListener = UPSHandler;
	}
	
	public void setMyAppsXMLSetupListener(Handler MyAppsXMLHandler){
		Log.d(TAG, "mMyAppsXMLSetupListener = " + MyAppsXMLHandler);
		mMyAppsXMLSetupListener = MyAppsXMLHandler;
	}

	public void setLocaleChagnedSetupListener(Handler setupListener) {
		Log.d(TAG, "mLocaleChangedSetupListener = " + setupListener);
		mLocaleChangedSetupListener = setupListener;
	}

	public void setDateStringListener(Handler setupListener) {
		Log.d(TAG, "setDateStringListener = " + setupListener);
		mSetDateStringListener = setupListener;
	}

	public void setWatchFaceUninstallListener(Handler setupListener) {
		Log.d(TAG, "setWatchFaceUninstallListener = " + setupListener);
		mWatchFaceUninstallListener = setupListener;
	}

	public void setClockSetupListener(Handler ClockSetupListener){
		Log.d(TAG, "mClockSetupListener = " + ClockSetupListener);
		mClockSetupListener = ClockSetupListener;
	}
	
	public void setMyAppsSetupListener(Handler MyAppsSetupListener){
		Log.d(TAG, "mMyAppsSetupListener = " + MyAppsSetupListener);
		mMyAppsSetupListener = MyAppsSetupListener;
	}

	public void setMainPageListener(Handler setupListener) {
		Log.d(TAG, "setMainPageListener = " + setupListener);
		mMainPageListener = setupListener;
	}
	
	public void setAppsPageListener(Handler setupListener) {
		Log.d(TAG, "setAppsPageListener = " + setupListener);
		mAppsPageListener = setupListener;
	}
	
	public void setFontsSetupListener(Handler FontsSetupListener){
		Log.d(TAG, "mFontsSetupListener = " + FontsSetupListener);
		mFontsSetupListener = FontsSetupListener;
	}
	
	public void setIMESetupListener(Handler IMESetupListener){
		Log.d(TAG, "mIMESetupListener = " + IMESetupListener);
		mIMESetupListener = IMESetupListener;
	}

	public void setSettingsSetupListener(Handler SettingsSetupListener){
		Log.d(TAG, "mSettingsSetupListener = " + SettingsSetupListener);
		mSettingsSetupListener = SettingsSetupListener;
	}

	public void setADTCheckListenerListener(Handler mADTSetupListener){
		Log.d(TAG, "mADTCheckListener = " + mADTSetupListener);
		mADTCheckListener = mADTSetupListener;
	}
	public void setBatteryUsageSetupListener(Handler mBatteryUsageSetupListener){
		Log.d(TAG, "setBatteryUsageSetupListener = " + mBatteryUsageSetupListener);
		this.mBatteryUsageSetupListener = mBatteryUsageSetupListener;
	}

	public void setSmartManagerCardInfoListener(Handler SmartManagerCardInfoListener){
		Log.d(TAG, "setRamUsageSetupListener = " + SmartManagerCardInfoListener);
		mSmartManagerInfoListener = SmartManagerCardInfoListener;
	}

	public void setSmartManagerSetupListener(Handler mSmartManagerSetupListener){
		Log.d(TAG, "setSmartManagerSetupListener = " + mSmartManagerSetupListener);
		this.mSmartManagerSetupListener = mSmartManagerSetupListener;
	}

	/**
	 * Clears the slot only if it still holds this exact Handler, so a closing screen cannot remove
	 * a Handler that another screen registered after it.
	 */
	public void removeSmartManagerSetupListener(Handler SmartManagerSetupListener){
		Log.d(TAG, "removeSmartManagerBatteryCardListener = " + SmartManagerSetupListener);
		if(mSmartManagerSetupListener == SmartManagerSetupListener){
			Log.d(TAG, "removeSmartManagerBatteryCardListener removing");
			mSmartManagerSetupListener = null;
		}
	}

	/**
	 * Same identity check as removeSmartManagerSetupListener, applied to the smart manager info
	 * slot.
	 */
	public void removeSmartManagerCardInfoListener(Handler SmartManagerCardInfoListener){
		Log.d(TAG, "removeSmartManagerRAMCardListener = " + SmartManagerCardInfoListener);
		if(mSmartManagerInfoListener == SmartManagerCardInfoListener){
			Log.d(TAG, "removeSmartManagerRAMCardListener removing");
			mSmartManagerInfoListener = null;
		}
	}
	public void setSmartManagerBatteryDetailListener(Handler SmartManagerBatteryDetailListener){
		Log.d(TAG, "setSmartManagerBatteryDetailListener = " + SmartManagerBatteryDetailListener);
		mSmartManagerBatteryDetailListener = SmartManagerBatteryDetailListener;
	}
	/**
	 * Same identity check, for the battery detail slot.
	 */
	public void removeSmartManagerBatteryDetailListener(Handler SmartManagerBatteryDeitlListener){
		Log.d(TAG, "removeSmartManagerBatteryCardListener = " + SmartManagerBatteryDeitlListener);
		if(mSmartManagerBatteryDetailListener == SmartManagerBatteryDeitlListener){
			Log.d(TAG, "removeSmartManagerBatteryCardListener removing");
			mSmartManagerBatteryDetailListener = null;
		}
	}
	public void setSmartManagerBatteryListener(Handler BattertUsageListener){
		Log.d(TAG, "setSmartManagerBatteryListener = " + BattertUsageListener);
		mSmartManagerBatteryListener = BattertUsageListener;
	}

	public void setRamUsageSetupListener(Handler setupListener){
		Log.d(TAG, "setRamUsageSetupListener = " + setupListener);
		mRamUsageSetupListener = setupListener;
	}

	public void setRamCleanedListener(Handler setupListener){
		Log.d(TAG, "setRamCleanedListener = " + setupListener);
		mRamCleanedListener = setupListener;
	}

	public void setConnectionsGroupListener(Handler ConnectionsGroupListener) {
			Log.d(TAG, "mConnectionsGroupListener = " + ConnectionsGroupListener);
			mConnectionsGroupListener = ConnectionsGroupListener;
	}

	public void setClockSettingsMainListener(Handler SetupListener) {
		Log.d(TAG, "mClockSettingsMainListener = " + SetupListener);
		mClockSettingsMainListener = SetupListener;
	}

	public void setWallpaperChangeListener(Handler SetupListener) {
		Log.d(TAG, "mWallpaperChangeListener = " + SetupListener);
		mWallpaperChangeListener = SetupListener;
	}

	public void setFindMyWearableSetupListener(Handler FindMyWearableSetupListener) {
		Log.d(TAG, "mFindMyWearableSetupListener = " + FindMyWearableSetupListener);
		mFindMyWearableSetupListener = FindMyWearableSetupListener;
	}

	public void setControlRemotelyFMGSetupListener(Handler SetupListener) {
		Log.d(TAG, "mControlRemotelyFMGSetupListener = " + SetupListener);
		mControlRemotelyFMGSetupListener = SetupListener;
	}

	public void setControlRemotelyLockListener(Handler SetupListener) {
		Log.d(TAG, "mControlRemotelyLockListener = " + SetupListener);
		mControlRemotelyLockListener = SetupListener;
	}

	public void setCMDeviceScanResultSetupListener(Handler CMDeviceScanResultSetupListener) {
		Log.d(TAG, "setCMDeviceScanResultSetupListener = " + CMDeviceScanResultSetupListener);
		mCMDeviceScanResultSetupListener = CMDeviceScanResultSetupListener;
	}

	public void setCMScanFinishedSetupListener(Handler CMScanFinishedSetupListener) {
		Log.d(TAG, "setCMScanFinishedSetupListener = " + CMScanFinishedSetupListener);
		mCMScanFinishedSetupListener = CMScanFinishedSetupListener;
	}

	public void setCMBondStateChangedSetupListener(Handler CMSetupListener) {
		Log.d(TAG, "setCMScanFinishedSetupListener = " + CMSetupListener);
		mCMBondStateChangedSetupListener = CMSetupListener;
	}

	public void setCMBondStateChangedSetupListener2(Handler CMSetupListener2) {
		Log.d(TAG, "setCMScanFinishedSetupListener2 = " + CMSetupListener2);
		mCMBondStateChangedSetupListener2 = CMSetupListener2;
	}

	public void setPairedDeviceSetupListener(Handler PairedDeviceSetupListener) {
		Log.d(TAG, "SCS::UI::setPairedDeviceSetupListener = " + PairedDeviceSetupListener);
		mPairedDeviceSetupListener = PairedDeviceSetupListener;
	}

	public void setMainActivitySetupListener(Handler MainActivitySetupListener) {
		Log.d(TAG, "mMainActivitySetupListener = " + MainActivitySetupListener);
		mMainActivitySetupListener = MainActivitySetupListener;
	}

	/**
	 * Binds on demand for one pending JSON message. It installs a one-shot onConnected callback in
	 * the base class's connectCallbackLocal slot, then calls init to start binding. A second call
	 * before the connection completes overwrites connectCallbackLocal, so only the latest pending
	 * message is sent.
	 */
	protected void connectHostManager(final String deviceID,
									  final int messageID,
									  final String data) {
		Log.d(TAG, "gearfit2plugin connectHostManager");
		connectCallbackLocal = new BaseHostManagerInterface.OnConnectedCbLocal() {
			@Override
			public void onConnected() {
				// Runs for this connection only, not again when a later init binds.
				connectCallbackLocal = null;
				Log.d(TAG, "onConnected()::mIUHostManager.sendJSONDataFromApp() - messageID : " + messageID);
				sendJSONDataFromApp(deviceID, messageID, data);

				// Unbinds five seconds after the send, through the main-looper mDisconnectHandler.
				// The delay counts from onConnected, not from delivery of the message on the
				// wearable side.
				mDisconnectHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "mDisconnectHandler - disconnect()");
						disconnect(HostManagerApplication.getAppContext());
					}
				}, 5000);
			}
		};
		init(HostManagerApplication.getAppContext());
	}

	/**
	 * The only outgoing JSON path that recovers from a missing binding. When mIUHostManager is
	 * null it goes through connectHostManager, which sends the same deviceID, messageID and data
	 * once bound. A RemoteException from a bound proxy is only printed; there is no retry.
	 */
	public void sendJSONDataFromApp(String deviceID, int messageID, String data) {
		Log.d(TAG, "(App)HostManagerInterface.java::sendJSONDataFromApp() deviceID = "+ deviceID
				+ " messageID = " + messageID + " data = " + data);
		try {
			if (mIUHostManager != null){
					mIUHostManager.sendJSONDataFromApp(deviceID, messageID, data);
			} else {
				Log.e(TAG, "mIUHostManager is null");
				connectHostManager(deviceID, messageID, data);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike sendJSONDataFromApp, drops the message when the service is unbound.
	 */
	public void sendSettingResultJSONDataFromAppForInstall(String deviceID, int messageID, String clockType, String packageName, String clockName, String path) {
		Log.d(TAG, "(App)HostManagerInterface.java::sendSettingResultJSONDataFromAppForInstall() deviceID = "+ deviceID
				+ " messageID = " + messageID + " clockType = " + clockType + " packageName = " + packageName
				+ " label = " + clockName + " fileName = " + path);
		try {
			if (mIUHostManager != null){
				mIUHostManager.sendSettingResultJSONDataFromAppForInstall(deviceID, messageID, clockType, packageName, clockName, path);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the message when unbound, like the install variant. The log reuses the install
	 * method's labels: clockType shows modifyType, packageName shows result, label shows errorCode
	 * and fileName shows errorString.
	 */
	public void sendSettingResultJSONDataFromAppForModify(String deviceID, int messageID, String modifyType, String result, String errorCode, String errorString) {
		Log.d(TAG, "(App)HostManagerInterface.java::sendSettingResultJSONDataFromAppForModify() deviceID = "+ deviceID
				+ " messageID = " + messageID + " clockType = " + modifyType + " packageName = " + result
				+ " label = " + errorCode + " fileName = " + errorString);
		try {
			if (mIUHostManager != null){
				mIUHostManager.sendSettingResultJSONDataFromAppForModify(deviceID, messageID, modifyType, result, errorCode, errorString);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restores the current device as read from HostManagerUtils. With no current device it
	 * broadcasts BackupRestoreManager.ACTION_SYSTEM_RESTORE_FAILED, limited to holders of
	 * GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM. The proxy's method is spelled
	 * startSytemRestore.
	 */
	public void startSystemRestore(int flag) {
		String deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
		Log.d(TAG, "startSystemRestore for deviceId = "+ deviceId);
		if (deviceId != null) {
			try {
				mIUHostManager.startSytemRestore(deviceId, flag);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "startSystemRestore BnR Manager NULL !!!!");
			Intent intent = new Intent(BackupRestoreManager.ACTION_SYSTEM_RESTORE_FAILED);
			BroadcastHelper.sendBroadcast(mContext, intent, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM);
		}
	}

	/**
	 * Registers mIHMListener under the string form of its hash code before starting, so restore
	 * callbacks such as onRestoreProgressUpdate have a registered listener. When unbound it only
	 * calls init; the restore is not queued, and the caller must call again after binding.
	 */
	public void startSystemRestore(String deviceId, int flag) {
		try{
			if(mIUHostManager != null){
				mIUHostManager.registerListener(String.valueOf(mIHMListener.hashCode()), mIHMListener);
				mIUHostManager.startSytemRestore(deviceId, flag);

			} else {
				Log.d(TAG, "startSystemRestore mIUHostManager is null- init() calling");
				init(mContext);
			}
		} catch (RemoteException e){
			e.printStackTrace();
		}
	}

	/**
	 * Same unbound rule as startSystemRestore(String, int): it calls init only and queues nothing.
	 */
	public void registerGearLogs(String deviceId){
		try{
			if(mIUHostManager != null){
				mIUHostManager.registerGearLogs(deviceId);

			} else {
				Log.d(TAG, "registerGearLogs mIUHostManager is null- init() calling");
				init(mContext);
			}
		} catch (RemoteException e){
			e.printStackTrace();
		}
	}

	public void startReset(String deviceId) {
		Log.d(TAG, "startReset()");
		try {
			if(mIUHostManager != null)
				mIUHostManager.startReset(deviceId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives RESTORE_SETTINGS_PROGRESS_UPDATE, RESTORE_COMPLETE, SCLOUD_DATA_RECEIVED and the
	 * what-2 message from onCloudBNRFinished.
	 */
	public void setRestoreListener(Handler setupListener){
		mRestoreHandler = setupListener;
	}

	/**
	 * Callback interfaces for uninstall results. Each is stored in one field by its register
	 * method.
	 */
	public interface clockUninstallResultReceiver {
		void onClockUninstallResultReceived(String packageName, int resultCode);
	}
	public interface wappsUninstallResultReceiver {
		void onWappsUninstallResultReceived(String packageName, int resultCode);
	}
	public interface TTSUninstallResultReceiver {
		void onTTSUninstallResultReceived(String packageName, int resultCode);
	}
	public interface FontUninstallResultReceiver {
		void onFontUninstallResultReceived(String packageName, int resultCode);
	}
	public interface IMEUnistallResultReceiver {
		void onIMEUninstallResultReceived(String packageName, int resultCode);
	}

	/**
	 * Overwrites the single slot and returns true in every case. There is no unregister for fonts,
	 * IME or TTS, so those slots are cleared by registering null.
	 */
	public boolean registerFontUninstallResultReceiver(FontUninstallResultReceiver TtsUninstallResultReceiver) {
		Log.d(TAG, "registerTtsUninstallResultReceiver() called");
		mFontUninstallResultReceiver = TtsUninstallResultReceiver;
		return true;
	}

	public boolean registerIMEUninstallResultReceiver(IMEUnistallResultReceiver imeUnistallResultReceiver) {
		Log.d(TAG, "registerTtsUninstallResultReceiver() called");
		this.imeUnistallResultReceiver = imeUnistallResultReceiver;
		return true;
	}

	public boolean registerTtsUninstallResultReceiver(TTSUninstallResultReceiver TtsUninstallResultReceiver) {
		Log.d(TAG, "registerTtsUninstallResultReceiver() called");
		mTtsUninstallResultReceiver = TtsUninstallResultReceiver;
		return true;
	}

	public boolean registerClockUninstallResultReceiver(clockUninstallResultReceiver ClockUninstallResultReceiver) {
		Log.d(TAG, "registerClockUninstallResultReceiver() called");
		mClockUninstallResultReceiver = ClockUninstallResultReceiver;
		return true;
	}

	/**
	 * Sets the slot to null whoever registered it, and returns true.
	 */
	public boolean unregisterClockUninstallResultReceiver(){
		Log.d(TAG, "unregisterClockUninstallResultReceiver() called");
		mClockUninstallResultReceiver = null;
		return true;
	}

	public boolean registerWappsUninstallResultReceiver(wappsUninstallResultReceiver WappsUninstallResultReceiver) {
		Log.d(TAG, "registerWappsUninstallResultReceiver() called");
		mWappsUninstallResultReceiver = WappsUninstallResultReceiver;
		return true;
	}

	public boolean unregisterWappsUninstallResultReceiver(){
		Log.d(TAG, "unregisterWappsUninstallResultReceiver() called");
		mWappsUninstallResultReceiver = null;
		return true;
	}

	/**
	 * Hands the base class this file's listener stub. The same object is registered explicitly in
	 * startSystemRestore(String, int).
	 */
	@Override
	protected IHostManagerListener getHMListener() {
		Log.d(TAG, "iu::gearfit2plugin getHMListener = "+ mIHMListener);
		return mIHMListener;
	}

	/**
	 * Returns null while mContext has not been set.
	 */
	@Override
	protected String getPackageName() {
		if( mContext != null){
			Log.d(TAG, "iu::mContext.getApplicationContext().getPackageName() = "+mContext.getApplicationContext().getPackageName());
			return mContext.getApplicationContext().getPackageName();
		}
		return null;
	}

	public void setUninstallHandler(Handler uninstallClockHandler) {
		mUninstallHandler = uninstallClockHandler;
	}

	public void setUninstallWappHandler(Handler uninstallWappHandler) {
		mUninstallWappHandler = uninstallWappHandler;
	}

	public void setUninstallFontHandler(Handler uninstallClockHandler) {
		mUninstallFontHandler = uninstallClockHandler;
	}

	public void setUninstallIMEHandler(Handler uninstallIMEHandler) {
		mUninstallIMEHandler = uninstallIMEHandler;
	}

	/**
	 * Reads lastRequestedConnType from the base class; this class does not write it.
	 */
	public int getLastRequestedConnectionType() {
		return lastRequestedConnType;
	}

	public void setUpdateBadgeHandler(Handler updateBadgeHandler) {

		mUpdateBadgeHandler = updateBadgeHandler;
	}
	public void setUpdateFOTABadgeCountHandler(Handler updateFOTABadgeCountHandler){
		mUpdateFOTABadgeCountHandler = updateFOTABadgeCountHandler;
	}

	public void setLocationHandler(Handler locationHandler) {
		mLocationHandler = locationHandler;
	}
	
	/**
	 * Unlike the other wrappers, lets RemoteException and the declared IOException reach the
	 * caller. Expects a bound service.
	 */
	public String getWappListPackageName(String deviceID, String  stubAppId) throws IOException, RemoteException{
		return mIUHostManager.getWappListPackageName(deviceID, stubAppId);	
	}
    /**
     * When unbound, the value is only logged and stored nowhere.
     */
    private void saveUnknownSourcesPermission(boolean status){
        Log.d(TAG, "saveUnknownSourcesPermission() called with isPermit="+status);
        if(mIUHostManager != null){
            try {
                mIUHostManager.saveUnknownSourcesPermission(status);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "saveUnknownSourcesPermission():: mIUHostManager is null, "
					+ "unknonwn source permission in backend will not be updated.");
        }
    }

	/**
	 * The two failure modes give opposite answers: unbound returns true, while a RemoteException
	 * during the call returns false.
	 */
	public boolean getIsRestoreEulaPassNeededDevice(String deviceId){
		Log.d(TAG, "getIsRestoreEulaPassNeededDevice() deviceId:"+deviceId);
		if (mIUHostManager == null) {
			return true; //if mIUHostManager is null assume eula is needed
		}
	try {
            return mIUHostManager.getIsRestoreEulaPassNeededDevice(deviceId);
        } catch (RemoteException e) {
			e.printStackTrace();
            return false;
        }
	}

	public void updatePreference(String deviceId, String key, String value) {
		if(mIUHostManager != null) {
            try {
                mIUHostManager.updatePreference(deviceId, key, value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * Returns the empty string rather than null when unbound or on failure.
	 */
	public String getPreference(String deviceId, String key) {
		if(mIUHostManager != null) {
			try {
				return mIUHostManager.getPreference(deviceId, key);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Expects a bound service. Only RemoteException is caught, and it yields false.
	 */
	public boolean getPreferenceBoolean(String key){
		try {
			return mIUHostManager.getPreferenceBoolean(key);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Catches any Exception from the proxy and returns null, the same result as when unbound.
	 */
	public byte[] getImageByteArray(String deviceId, String imageName) {
        Log.d(TAG, "getImageByteArray() imageFileName = " + imageName);
		try {
			if (mIUHostManager != null)
				return mIUHostManager.getImageByteArray(deviceId, imageName);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * isConnectedValue is never changed, so every failure path, including unbound, returns false.
	 */
	public boolean isConnectedWithBT(String deviceAddress) {
		boolean isConnectedValue = false;
		try {
			if (mIUHostManager != null)
				return mIUHostManager.isConnectedWithBT(deviceAddress);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return isConnectedValue;
	}

    /**
     * Checks in order. An empty or null id gives false. With no binding, the stored state decides:
     * true only when it equals DB_CONNECTED (2). With a binding, the service decides, and on
     * RemoteException the stored state is consulted again. For example, unbound with stored state
     * 2 gives true; any other stored value gives false.
     */
    public boolean isConnected(String deviceID){
        Log.d(TAG, "isConnected btAddress: " + deviceID);
        boolean isConnectedValue = false;
		if (!TextUtils.isEmpty(deviceID)) {
			if (mIUHostManager == null) {
				Log.e(TAG, "isConnected()    mIUHostManager is null...");
				return (HostManagerUtils.getConnectedByDeviceID(HostManagerApplication.getAppContext(),
						deviceID) == DB_CONNECTED);
			}
			try {
				if (deviceID != null && mIUHostManager != null){
					isConnectedValue = mIUHostManager.isConnected(deviceID);
				} else {
					Log.d(TAG, "Something is null!! btAddress: " + deviceID +
							" mIUHostManager: " + mIUHostManager);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				// The fallback returns true only for DB_CONNECTED; otherwise execution goes on and
				// returns the still-false isConnectedValue.
				int myConnectedState = HostManagerUtils.getConnectedByDeviceID(
						HostManagerApplication.getAppContext(), deviceID);
				if( myConnectedState == DB_CONNECTED){
					return true;
				}
			}
			// Goes through logging, which forwards to the service when bound and writes to logcat
			// when not.
			getInstance().logging(TAG, "isConnected()::isConnectedValue = " + isConnectedValue);
		} else {
			Log.d(TAG, "btAddress is null");
        }

    return isConnectedValue;
    }

	public String getAppSettingString(String deviceId, String appPackageName) {
		String appSetting = null;
		Log.d(TAG, "getAppSettingString() settingFileName = "+
				appPackageName + ", deviceID = " + deviceId);

		try {
			if (mIUHostManager != null)
				appSetting = mIUHostManager.getAppSettingString(deviceId, appPackageName);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return appSetting;
	}

	/**
	 * -1 means unbound or failed. Any count from the service, including 0, passes through.
	 */
	public int getNumberOfGearContacts(String deviceId){
		int gearContactCount = -1;
		Log.d(TAG, "getNumberOfContacts() deviceID = "+ deviceId);
		try {
			if (mIUHostManager != null)
				gearContactCount = mIUHostManager.getNumberOfGearContacts(deviceId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return gearContactCount;
	}

	/**
	 * The proxy takes its arguments in a different order from this method: package name, then
	 * path, then device id.
	 */
	public void pushResultFileToHM(String deviceId, String appPackageName, String path) {
		Log.d(TAG, "pushSettingFileToHM() settingFileName = "+
				appPackageName + ", data = " + path);
		try {
			if (mIUHostManager != null)
				mIUHostManager.pushResultFileToHM(appPackageName, path, deviceId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void unregisterPushService() {
		Log.d(TAG, "unregisterPushService()");

		try{
			if(mIUHostManager != null)
				mIUHostManager.unregisterPushService();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void registerPushService(boolean force){
		Log.d(TAG, "registerPushService()");
		try{
			if(mIUHostManager != null)
				mIUHostManager.registerPushService(force);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public String[] getHomeBGImageNames(String deviceId, String type){
		Log.d(TAG, "(APP)HostmanagerInterface.java::getHomeBGImageNames()");
		try {
			if(mIUHostManager != null)
				return mIUHostManager.getHomeBGImageNames(deviceId, type);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	
	/**
	 * The proxy's list is cast to ArrayList. Returns null when unbound or on failure.
	 */
	public ArrayList<String> getTextinputNames(String deviceId, int flag){
		Log.d(TAG, "(APP)HostmanagerInterface.java::getTextinputNames()");
		try {
			if(mIUHostManager != null)
				return (ArrayList<String>) mIUHostManager.getTextinputNames(deviceId, flag);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getTextinputString(String deviceId, String filePath, int flag){
		Log.d(TAG, "(APP)HostmanagerInterface.java::getTextinputString()");
		try {
			if(mIUHostManager != null)
				return mIUHostManager.getTextinputString(deviceId, filePath, flag);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Copies flagList into an int[] because the proxy takes a primitive array; for example [1, 0,
	 * 1] becomes {1, 0, 1}. flagList must be non-null with no null elements, since unboxing a null
	 * throws a NullPointerException that is not caught here.
	 */
	public void setTextInputStringFromList(String deviceId, List<String> list, List<Integer> flagList, int flag) {
		Log.d(TAG, "(APP)HostmanagerInterface.java::setTextInputStringFromList()");
		try {
			if (mIUHostManager != null) {
				int[] flags = new int[flagList.size()];
				for (int i = 0; i < flagList.size(); i++) {
					flags[i] = flagList.get(i);
				}
				mIUHostManager.setTextInputStringFromList(deviceId, list, flags, flag);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public String getTextinputStringCheckedValue(String deviceId, String filePath, int cnt, int size) {
		Log.d(TAG, "(APP)HostmanagerInterface.java::getTextinputString()");
		try {
			if(mIUHostManager != null)
				return mIUHostManager.getTextinputStringCheckedValue(deviceId, filePath, cnt, size);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * -1 stands for unbound or failed; the same holds for getTextinputCheckedIndex.
	 */
	public int getTextupdateCount(String deviceId, int flag) {
		Log.d(TAG, "(APP)HostmanagerInterface.java::getTextupdateCount()");
		try {
			if(mIUHostManager != null)
				return mIUHostManager.getTextupdateCount(deviceId, flag);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public int getTextinputCheckedIndex(String deviceId, int index, int flag) {
		Log.d(TAG, "(APP)HostmanagerInterface.java::getTextinputCheckedIndex()");
		try {
			if(mIUHostManager != null)
				return mIUHostManager.getTextinputCheckedIndex(deviceId, index, flag);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public String getTextinputBody(String deviceId, int index, int flag) {
		Log.d(TAG, "(APP)HostmanagerInterface.java::getTextinputBody()");
		try {
			if(mIUHostManager != null)
				return mIUHostManager.getTextinputBody(deviceId, index, flag);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void getTextinputDelete(String deviceId, int index, int flag) {
		Log.d(TAG, "(APP)HostmanagerInterface.java::getTextinputDelete()");
		try {
			if(mIUHostManager != null) 
				mIUHostManager.getTextinputDelete(deviceId, index, flag);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void getTextinputUpdate(String deviceId, int index, String body, int flag) {
		Log.d(TAG, "(APP)HostmanagerInterface.java::getTextinputUpdate()");
		try {
			if(mIUHostManager != null)
				mIUHostManager.getTextinputUpdate(deviceId, index, body, flag);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only deviceId is forwarded to the proxy.
	 */
	public void sendMessageListToWMS(String deviceId, int flag) {
		if(mIUHostManager != null)
		try {
			mIUHostManager.sendMessageListToWMS(deviceId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when unbound. mDeleteBackgroundHandler builds its gallery path from this value.
	 */
	public String getHomeBGImagePath(String deviceId) {
		Log.d(TAG, "(APP)HostmanagerInterface.java::getHomeBGImagePath()");
		try {
			if(mIUHostManager != null)
				return  mIUHostManager.getHomeBGImagePath(deviceId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setAddGalleryImage(String deviceId, String type, String from, String to) {
		Log.d(TAG, "(APP)HostmanagerInterface.java::setAddGalleryImage()");
		if(mIUHostManager != null){
			try {
				mIUHostManager.setAddGalleryImage(deviceId, type, from, to);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void setDeleteGalleryImage(String deviceId, String type, List<String> images) {
		if(mIUHostManager != null){
			try {
				mIUHostManager.setDeleteGalleryImage(deviceId, type, images);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Returns false when unbound or on failure, as well as when the service says false.
     */
    public boolean isExistedFile(String deviceId, String path) {
        if(mIUHostManager != null){
            try {
                return mIUHostManager.isExistedFile(deviceId, path);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

	public void setNotiTicker(Handler listener){
		Log.d(TAG, "mNotiTickerListener");
		mNotiTickerListener = listener;
	}
	
	public void setSOSContactsListener(Handler listener) {
		Log.d(TAG, "mSOSContactsListListener");
		mSOSContactsListListener = listener;
	}
	public void resumeConnect(String deviceId){
		Log.d(TAG, "resumeConnect()::deviceId = "+ deviceId);
		try {
			if(mIUHostManager!=null)
				mIUHostManager.resumeConnect(deviceId);
			else
				Log.e(TAG, "resumeConnect()::mIUHostManager is null");		
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

    /**
     * Expects a bound service; returns false on RemoteException.
     */
    public boolean getConnectedCMProxyState() {
		boolean value = false;
		try {
			value = mIUHostManager.getConnectedCMProxyState();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Returns false when unbound or on failure, the same as a real false from the service.
	 */
	public boolean getIsfirstConnection() {
		Log.d(TAG, "getIsfirstConnection()");
		boolean value = false;
		try {
			if(mIUHostManager != null)
				value = mIUHostManager.getIsfirstConnection();
			else
				Log.d(TAG, "getIsfirstConnection mIUHostManager is null");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "getIsfirstConnection is " + value);
		return value;
	}

    public void setIsFirstConnection(boolean value) {
		Log.d(TAG, "setIsFirstConnection is " + value);
		try {
			if(mIUHostManager != null)
				 mIUHostManager.setIsFirstConnection(value);
			else
				Log.d(TAG, "setIsFirstConnection mIUHostManager is null");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public boolean getIsGearResetNeeded() {
		Log.d(TAG, "RESET::getIsGearResetNeeded()");
		boolean value = false;
		if(mIUHostManager != null){
			try {
				value = mIUHostManager.getIsGearResetNeeded();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, "RESET::getIsgearResetNeeded is " + value);
		return value;
	}

	/**
	 * Expects a bound service; only RemoteException is caught.
	 */
	public void setIsGearResetNeeded(boolean value) {
		Log.d(TAG, "RESET::setIsGearResetNeeded is " + value);
		try {
			mIUHostManager.setIsGearResetNeeded(value);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An unbound service is absorbed by the NullPointerException catch, so the call has no effect
	 * then.
	 */
	public void initConnType() {
		Log.d(TAG, "initConnType()");
		try {
			mIUHostManager.initConnType();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public String[] getAppsData(String deviceID) {
		String[] appDataArray = null;
		Log.d(TAG, "getAppsData()");
		try {
			if(mIUHostManager != null)
				appDataArray = mIUHostManager.getAppsData(deviceID);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return appDataArray;

	}

	/**
	 * Returns the empty string when unbound or on failure, matching getPreference.
	 */
	public String getPreferenceWithFilename(String deviceId, String key, String filename) {
		if(mIUHostManager != null) {
			try {
				return mIUHostManager.getPreferenceWithFilename(deviceId, key, filename);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

		public boolean getPreBooleanWithFilename(String deviceId, String key, String filename) {
		if(mIUHostManager != null) {
			try {
				return mIUHostManager.getPreBooleanWithFilename(deviceId, key, filename);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

    /**
     * Uses the same proxy method as sendJSONDataFromApp but never binds on demand. With no binding
     * the NullPointerException is caught and the message is dropped.
     */
    public void sendJSONDataFromUHM(String deviceID, int messageID, String data) {
		Log.d(TAG, "(UHM)HostManagerInterface.java::sendJSONDataFromUHM() deviceID = "+ deviceID
				+ " messageID = " + messageID + " data = " + data);
		try {
			mIUHostManager.sendJSONDataFromApp(deviceID, messageID, data);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

    public boolean getIsEulaPassed() {
		boolean result = false;
		try {
			if (mIUHostManager != null){
				result = mIUHostManager.getIsEulaPassed();
			} else {
				Log.e(TAG, "getIsEulaPassed() : mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		Log.d(TAG ,"(UHM)HostManagerInterface.java::getIsEulaPassed() return result = "+result);
		return result;
	}

	/**
	 * When unbound it only starts binding. The finish message is not sent, so the caller must
	 * repeat the call once bound.
	 */
	public void sendEULAFinishMessage(String deviceId) {
		Log.d(TAG, "(UHM)HostManagerInterface.java::sendEULAFinishMessage()... mIUHostManager = " + mIUHostManager);
		try {
			if (mIUHostManager != null) {
				Log.d(TAG, "(UHM)HostManagerInterface::sendEULAFinishMessage() body");
				mIUHostManager.sendEULAFinishMessage(deviceId);
			} else {
				Log.d(TAG, "(UHM)HostManagerInterface::sendEULAFinishMessage() body - init() calling");
				init(mContext);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void requestToken(int appId, String packageName) {
		if (mIUHostManager!= null){
			try {
				mIUHostManager.requestTokenWithReqCode(appId, packageName);
			} catch (RemoteException e){
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "requestToken()::mHostManager is null.");
		}
	}

	public void request3GConnectionSetting(boolean enableOffload) {
		if (mIUHostManager!= null){
			try {
				mIUHostManager.request3GConnectionSettings(enableOffload);
			} catch (RemoteException e){
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "request3GConnectionSetting()::mHostManager is null.");
		}
	}

    public boolean getThreeGSettingValue(String deviceId){
        boolean value = false;
        if (mIUHostManager!= null){
            try {
                value = mIUHostManager.getThreeGSettingValue(deviceId);
            } catch (RemoteException e){
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "getThreeGSettingValue()::mHostManager is null.");
        }
        return value;
    }

    /**
     * true means the remote call returned without a RemoteException, not that the service reported
     * success. Returns false when unbound or failed.
     */
    public boolean setPreferenceWithFilename(String deviceId, String key, String value, String filename) {
        if(mIUHostManager != null) {
            try {
                    mIUHostManager.setPreferenceWithFilename(deviceId, key, value, filename);
                    return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

	public void setPreferenceBooleanWithFilename(String deviceId, String key, String filename, boolean value) {
		if(mIUHostManager != null) {
			try {
				mIUHostManager.setPreferenceBooleanWithFilename(deviceId, key, filename, value);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Unlike setPreferenceWithFilename, returns the service's own boolean.
     */
    public boolean setPreference(String deviceId, String key, String value, String path, String name) {
        if(mIUHostManager != null) {
            try {
                    return mIUHostManager.setPreference(deviceId, key, value, path, name);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

	/**
	 * The two overloads call different proxy methods. This one calls requestAuthCode; the overload
	 * with a request type calls requestAuthCodeWithReqCode.
	 */
	public void requestAuthCode(String deviceId) {
		if(mIUHostManager != null) {
			try {
				mIUHostManager.requestAuthCode(deviceId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void requestAuthCode(int requestType, String deviceId) {
		if(mIUHostManager != null) {
			try {
				mIUHostManager.requestAuthCodeWithReqCode(requestType, deviceId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns -1 when unbound or failed.
	 */
	public int getinstalledAppType(String deviceId, String packageName){
		if (mIUHostManager!= null){
			try {
				return mIUHostManager.getinstalledAppType(deviceId, packageName);
			} catch (RemoteException e){
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "getThreeGSettingValue()::mHostManager is null.");
		}
		return -1;
	}

	public List<String> getAllInstalledGearPackages(String deviceID) {
		Log.d(TAG, "getAllInstalledAppInfo()");
		try {
			if (mIUHostManager != null) {
				return  mIUHostManager.getAllInstalledGearPackages(deviceID);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Stores the Handler only while bound, and sends the request only when the Handler is
	 * non-null. Passing null while bound clears the slot without a request. onGearAppsForYouInfo
	 * later posts REFRESH_APPS_WHAT to the stored Handler, with a Boolean obj.
	 */
	public void syncGearAppsForYouInfo(Handler syncGearAppsForYouInfoListener) {
		Log.d(TAG, " syncGearAppsForYouInfo ");
		try {
			if(mIUHostManager != null) {
				this.syncGearAppsForYouInfoListener = syncGearAppsForYouInfoListener;
				if (syncGearAppsForYouInfoListener != null) {
					mIUHostManager.syncGearAppsForYouInfo();
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the Handler and calls the proxy's syncGearAppsForYouInfo even when the Handler is
	 * null. onGearWatchFaceInfo posts REFRESH_APPS_WHAT with a Boolean obj to the stored Handler.
	 */
	public void syncGearWatchFaceInfo(Handler syncGearWatchFaceInfoListener) {
		Log.d(TAG, " syncGearWatchFaceInfo ");
		try {
			if(mIUHostManager != null){
				this.syncGearWatchFaceInfoListener = syncGearWatchFaceInfoListener;
				mIUHostManager.syncGearAppsForYouInfo();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same storage rule as syncGearAppsForYouInfo. onAppSyncInfo delivers APP_SYNC_WHAT with
	 * openWebStore as a Boolean obj.
	 */
	public void syncAppsyncCompleted(Handler syncAppsyncCompletedInfoListener) {
		Log.d(TAG, " syncAppsyncCompleted ");
		try{
			if(mIUHostManager != null) {
				this.syncAppsyncCompletedInfoListener = syncAppsyncCompletedInfoListener;
				if (syncAppsyncCompletedInfoListener != null) {
					mIUHostManager.syncAppsyncCompleted();
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public boolean isDataExchanging(){
		Log.d(TAG, "isDataExchanging()");
		try{
			if(mIUHostManager != null)
				return mIUHostManager.isDataExchanging();

		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void sendPermissionForJSONRequest(String deviceID, String action) {
		Log.d(TAG, " sendPermissionForJSONRequest");

		try{
			if (mIUHostManager != null){
				Log.d(TAG, "mIUHostManager not null");
				mIUHostManager.sendPermissionForJSONRequest(deviceID, action);
			}
			else{
				Log.d(TAG, "mIUHostManager is null");
			}
		}
		catch (RemoteException e){
			e.printStackTrace();
		}
	}


	/**
	 * The JSON is parsed by the service, and the list it returns is cast to ArrayList. Returns
	 * null when unbound or on failure; getWatchFaceParseInfo follows the same rule.
	 */
	public ArrayList<AppInfoPromotion> getParseInfo(String  jsonString){
		Log.d(TAG, "getParseInfo()");

		try{
			if (mIUHostManager != null){
				return (ArrayList<AppInfoPromotion>) mIUHostManager.getParseInfo(jsonString);
			}
			else{
				Log.d(TAG, "mIUHostManager is null");
			}
		}
		catch (RemoteException e){
			e.printStackTrace();
		}
		return null;
	}

	public ArrayList<WatchFacePromotion> getWatchFaceParseInfo(String  jsonString){
		Log.d(TAG, "getParseInfo()");

		try{
			if (mIUHostManager != null){
				return (ArrayList<WatchFacePromotion>) mIUHostManager.getWatchFaceParseInfo(jsonString);
			}
			else{
				Log.d(TAG, "mIUHostManager is null");
			}
		}
		catch (RemoteException e){
			e.printStackTrace();
		}
		return null;
	}

	public void fetchAppsForYouFromVolleyForcefully(){
		Log.d(TAG, "fetchAppsForYouFromVolleyForcefully");
		try{
			if (mIUHostManager != null){
				Log.d(TAG, "mIUHostManager not null");
				mIUHostManager.fetchAppsForYouFromVolleyForcefully();
			}
			else{
				Log.d(TAG, "mIUHostManager is null");
			}
		}
		catch (RemoteException e){
			e.printStackTrace();

		}
	}
	public void fetchWatchFaceFromVolleyForcefully(){
		Log.d(TAG, "fetchWatchFaceFromVolleyForcefully");

		try{
			if (mIUHostManager != null){
				Log.d(TAG, "mIUHostManager not null");
				mIUHostManager.fetchWatchFaceFromVolleyForcefully();
			}
			else{
				Log.d(TAG, "mIUHostManager is null");
			}
		}
		catch (RemoteException e){
			e.printStackTrace();

		}
	}

	public void clearWebStoreInstalledAppNames(){
		Log.d(TAG, "clearWebStoreInstalledAppNames");

		try{
			if (mIUHostManager != null){
				Log.d(TAG, "mIUHostManager not null");
				mIUHostManager.clearWebStoreInstalledAppNames();
			}
			else{
				Log.d(TAG, "mIUHostManager is null");
			}
		}
		catch (RemoteException e){
			e.printStackTrace();

		}
	}

	public boolean isAppInstalled(String packageName){
		Log.d(TAG, "isappInstalled");

		try{
			if (mIUHostManager != null){
				Log.d(TAG, "mIUHostManager not null");
				return mIUHostManager.isappInstalled(packageName);
			}
			else{
				Log.d(TAG, "mIUHostManager is null");
			}
		}
		catch (RemoteException e){
			e.printStackTrace();

		}
		return false;
	}

	/**
	 * The reactivation lock and auth code calls below only log when unbound; nothing is queued.
	 */
	public void sendReactivationLockMessage(int requestId, String deviceId, String deviceBTAddress){
		Log.d(TAG, "sendReactivationLockMessage");

		try{
			if (mIUHostManager != null){
				mIUHostManager.sendReactivationLockMessage(requestId, deviceId, deviceBTAddress);
			}
			else{
				Log.d(TAG, "mIUHostManager is null");
			}
		}
		catch (RemoteException e){
			e.printStackTrace();

		}
	}
	public void procHandleReactivationLock(int state, String deviceId){
		Log.d(TAG, "sendReactivationLockMessage");

		try{
			if (mIUHostManager != null){
				mIUHostManager.procHandleReactivationLock(state,deviceId);
			}
			else{
				Log.d(TAG, "mIUHostManager is null");
			}
		}
		catch (RemoteException e){
			e.printStackTrace();

		}
	}
	public void procHandleGearAuthCode(int requestId, String deviceId){
		Log.d(TAG, "sendGearAuthCodeMessage");

		try{
			if (mIUHostManager != null){
				mIUHostManager.procHandleGearAuthCode(requestId,deviceId);
			}
			else{
				Log.d(TAG, "mIUHostManager is null");
			}
		}
		catch (RemoteException e){
			e.printStackTrace();

		}
	}
	public void doGSIMStatusLog(String stateStatus) {
		Log.d(TAG, "doGSIMStatusLog");
		try{
			if (mIUHostManager != null){
				mIUHostManager.doGSIMStatusLog(stateStatus);
			}
			else{
				Log.d(TAG, "mIUHostManager is null");
			}
		}
		catch (RemoteException e){
			e.printStackTrace();
		}
	}

	public void saveEmergencyContactsPreference(String name, String phNumber, boolean isSOSEnabled){
		Log.d(TAG, "saveEmergencyContactsPreference");

		try{
			if (mIUHostManager != null){
				mIUHostManager.saveEmergencyContactsPreference(name, phNumber, isSOSEnabled);
			}
			else{
				Log.d(TAG, "mIUHostManager is null");
			}
		}
		catch (RemoteException e){
			e.printStackTrace();

		}
	}

	public void removeEmergencyContactsPreference(){
		Log.d(TAG, "removeEmergencyContactsPreference");

		try{
			if (mIUHostManager != null){
				mIUHostManager.removeEmergencyContactsPreference();
			}
			else{
				Log.d(TAG, "mIUHostManager is null");
			}
		}
		catch (RemoteException e){
			e.printStackTrace();

		}
	}
    /**
     * The cloud backup calls below only pass the request to the service. Data the service sends
     * back arrives through callbacks such as onCloudBNRInfo, which post to mRestoreHandler.
     */
    public void getCloudBNRInfo() {
        Log.d(TAG, "getCloudBNRInfo");

        try {
            if (mIUHostManager != null) {
                mIUHostManager.getCloudBNRInfo();
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();

        }
    }

    public void doCloudBNRBackup() {
        Log.d(TAG, "doCloudBNRBackup");

        try {
            if (mIUHostManager != null) {
                mIUHostManager.doCloudBNRBackup();
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();

        }
    }
	public void doCloudBNRRestore(String deviceId, boolean isDelayedRestore) {
		Log.d(TAG, "doCloudBNRRestore");

		try {
			if (mIUHostManager != null) {
				mIUHostManager.doCloudBNRRestore(deviceId, isDelayedRestore);
			} else {
				Log.d(TAG, "mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();

		}
	}

	public void setCloudBNRAutobackup(boolean flag) {
		Log.d(TAG, "setCloudBNRAutobackup");
		try {
			if (mIUHostManager != null) {
				mIUHostManager.setCloudBNRAutobackup(flag);
			} else {
				Log.d(TAG, "mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends log lines to the service while bound and to logcat otherwise, so lines written before
	 * binding stay local.
	 */
	public void logging(String tag, String message){
        try {
            if(mIUHostManager == null)
                Log.d(tag ,message);
            else
                mIUHostManager.logging(tag ,message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
	public boolean isBackupAvailable(String deviceId){
		try {
			if (mIUHostManager != null)
				return mIUHostManager.isBackupAvailable(deviceId);
			else
				Log.e(TAG, "isBackupAvailable::mIUHostManager is null");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean checkClockPackageExistInSetup(String deviceId, String packageName){
		try {
			if (mIUHostManager != null)
				return mIUHostManager.checkClockPackageExistInSetup(deviceId, packageName);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void getUpdateBageCount() {
		Log.d(TAG, "getUpdateBageCount");
		try {
			if (mIUHostManager != null) {
				mIUHostManager.getUpdateBageCount();
			} else
				Log.d(TAG, "getUpdateBageCount IUHostManager is null");
		} catch (RemoteException e) {
			Log.d(TAG, "getUpdateBageCount exception:");
			e.printStackTrace();
		}
	}

	public void sendIntentRes(String deviceId, String action, String type, String extraType, int extraValue) {
		Log.d(TAG, "sendIntentRes()");
		try {
			if (mIUHostManager != null) {
				mIUHostManager.sendIntentRes(deviceId, action, type, extraType, extraValue);
			} else
				Log.d(TAG, "sendIntentRes IUHostManager is null");
		} catch (RemoteException e) {
			Log.d(TAG, "sendIntentRes exception:");
			e.printStackTrace();
		}
	}

	public void notifyWatchFaceSetting(String deviceId){
		Log.i(TAG, "notifyWatchFaceSetting()");
		try {
			if (mIUHostManager != null)
				mIUHostManager.notifyWatchFaceSetting(deviceId);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
    /**
     * Same routing as logging, through the proxy's PMlogging.
     */
    public void PMlogging(String tag, String message){
        try {
            if(mIUHostManager == null)
                Log.d(tag ,message);
            else
                mIUHostManager.PMlogging(tag ,message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

	public void setNextWatchface(String deviceID, String packageName){
		try {
			if(mIUHostManager != null)
				mIUHostManager.setNextWatchface(deviceID, packageName);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns -1 when unbound or when the call throws; any value from the service passes through.
	 */
	public int getCurrentBNRState(){
		Log.d(TAG, "HostManagerInterface.java::getCurrentBNRState()");
		int st = -1;
		if(mIUHostManager == null) return st;
		try {
			st =  mIUHostManager.getCurrentBNRState();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return st;
	}

	public void clearPreference(String prefName){
		try {
			mIUHostManager.clearPreference(prefName);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

        /**
         * isRemovable and executeApp expect a bound service. Only RemoteException is caught, after
         * which isRemovable returns false.
         */
        public boolean isRemovable(String pkgName){
                try {
                    return mIUHostManager.isRemovable(pkgName);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
        }
        public void executeApp(String pkgName){
            try {
                mIUHostManager.executeApp(pkgName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

		public void initObserver() {
			if(mIUHostManager != null){
				try {
					mIUHostManager.initObserver();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		public void cmdSATokenTestMode(String deviceID, int command) {
		Log.d(TAG, "cmdSATokenTestMode() command : " + command);
		try {
			if (mIUHostManager != null){
				mIUHostManager.cmdSATokenTestMode(deviceID, command);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public boolean getIsRestoreInProgress() {
		try {
			if (mIUHostManager != null){
				return mIUHostManager.getIsRestoreInProgress();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Catches any Exception, not only RemoteException, and logs only its message.
	 */
	public void requestGearLog(){
		try {
			if (mIUHostManager != null) {
				mIUHostManager.requestGearLog();
			} else {
				Log.e(TAG, "requestGearLog() - mIUHostManager == null");
			}
		} catch (Exception e) {
			Log.e(TAG, "exception in requestGearLog() - " + e.getMessage());
		}
	}

		/**
		 * Callback object given to the service through getHMListener and
		 * startSystemRestore(String, int). Each method turns a service event into a Message for
		 * the matching Handler slot. sendToTarget or sendMessage queues the work on that Handler's
		 * looper, so receivers run on their Handler's thread rather than the caller's.
		 */
		private final IHostManagerListener mIHMListener = new IHostManagerListener.Stub() {

		// The install callbacks below forward only while this is non-null; otherwise they log and
		// drop the event.
		private Handler mInstallHandler;

		  // Posts MESSAGE_BAPP_INSTALL_RESULT with the package under hPackageName and the status
		  // under returnCode.
		  @Override
        public void packageInstalled(String packageName, int installStatus) throws RemoteException {
            Log.d(TAG, "packageInstalled() called from HostManager backend with package:" + packageName + " installStatus:" + installStatus);
            if (mInstallHandler != null) {
                Message msg = Message.obtain(mInstallHandler, GlobalConst.MESSAGE_BAPP_INSTALL_RESULT);
                Bundle data = new Bundle();
                data.putString("hPackageName", packageName);
                data.putInt("returnCode", installStatus);
                msg.setData(data);
                msg.sendToTarget();
            }
        }

		// Posts MESSAGE_BAPP_INSTALLING_STATE with the package under hPackageName and the state
		// under state.
		@Override
		public void setInstallingState(String packageName, int state) throws RemoteException {
			Log.d(TAG, "setInstallingState() called from HostManager backend app");
			if(mInstallHandler != null) {
				Message msg = Message.obtain(mInstallHandler, GlobalConst.MESSAGE_BAPP_INSTALLING_STATE);
				Bundle data = new Bundle();
				data.putString("hPackageName", packageName);
				data.putInt("state", state);
				msg.setData(data);
				msg.sendToTarget();
			} else {
				Log.d(TAG, "mInstallHandler is null, can't call setInstallingState()");
			}
		}

        // appName goes under the key filePath and transferId under id.
        @Override
        public void setFileTransferId(String appName, int transferId) throws RemoteException {
			Log.d(TAG, "setFileTransferId(" + appName + "," + transferId + ")");
            if (mInstallHandler != null) {
                Message msg = Message.obtain(mInstallHandler, GlobalConst.MESSAGE_FILE_TRANSFER_ID);
                Bundle data = new Bundle();
                data.putString("filePath", appName);
                data.putInt("id", transferId);
                msg.setData(data);
                msg.sendToTarget();
            } else {
				Log.d(TAG, "installHandler is null");
			}
        }

		// Routes an ID-only event to one Handler chosen by messageID; the Message carries just
		// what and no data. Several IDs share a slot; for example, all five watch face IDs go to
		// mClockSetupListener. IDs not listed are dropped.
		@Override
		public void sendWearableRequestToApp(String deviceID, int messageID) throws RemoteException {
			Handler handler = null;
			switch (messageID) {
			case GlobalConst.JSON_MESSAGE_CHANGE_FONT_FROM_WEARABLE:
				handler = mFontsSetupListener;
				Log.d(TAG, "sendWearableRequestToApp() message ID = " + messageID + ", mFontsSetupListener = " + mFontsSetupListener);
				break;
			case GlobalConst.JSON_MESSAGE_LOCALE_CHANGED_FROM_WEARABLE:
				handler = mLocaleChangedSetupListener;
				Log.d(TAG, "sendWearableRequestToApp() message ID = " + messageID + ", mLocaleChangedSetupListener = " + mLocaleChangedSetupListener);
				break;
			case GlobalConst.JSON_MESSAGE_SET_MYAPSS_DATA_FROM_APPSIDE:
				handler = mMyAppsXMLSetupListener;
                Log.d(TAG, "sendWearableRequestToApp() message ID = " + messageID + ", mLocaleChangedSetupListener = " + mMyAppsXMLSetupListener);
				break;
			case GlobalConst.JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW__FROM_WEARABLE:
				handler = mMainActivitySetupListener;
				Log.d(TAG, "sendWearableRequestToApp() message ID = " + messageID + ", mMainActivitySetupListener = " + mMainActivitySetupListener);
				break;
			case GlobalConst.JSON_MESSAGE_CHANGE_IDLE_CLOCK_FROM_WEARABLE:
			case GlobalConst.JSON_MESSAGE_CLOCK_SET_IDLE_RES_FROM_WEARABLE:
			case GlobalConst.JSON_MESSAGE_WATCHFACE_ICON_UPDATE_FROM_WEARABLE:
			case GlobalConst.JSON_MESSAGE_WATCHFACE_ENTERED_DETAILSETTING_FROM_WEARABLE:
			case GlobalConst.JSON_MESSAGE_WATCHFACE_UPDATE_REORDER_FROM_WEARABLE:
				handler = mClockSetupListener;
				Log.d(TAG, "sendWearableRequestToApp() message ID = " + messageID + ", mClockSetupListener = " + mClockSetupListener);
				break;
			case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_SMART_RELAY_FROM_WEARABLE:
			case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_GESTURE_FROM_WEARABLE:
			case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_NOTI_INDICATOR_FROM_WEARABLE:
				handler = mSettingsSetupListener;
				Log.d(TAG, "sendWearableRequestToApp() message ID = " + messageID + ", mSettingsSetupListener = " + mSettingsSetupListener);
				break;
			case GlobalConst.JSON_MESSAGE_REQUEST_STOP_FIND_MY_WEARABLE_DEVICE_FROM_WEARABLE:
			case GlobalConst.JSON_MESSAGE_RESPONSE_FIND_MY_WEARABLE_DEVICE_ACTIVITY_STARTED_FROM_WEARABLE:
				handler = mFindMyWearableSetupListener;
				Log.d(TAG, "sendWearableRequestToApp() message ID = " + messageID + ", mFindMyWearableSetupListener = " + mFindMyWearableSetupListener);
				break;
			// These two IDs fan out. mConnectListener and mConnectSetupListener get the message at
			// once, then handler is switched to mMainActivitySetupListener for the common dispatch
			// below, so up to three Handlers receive the same what.
			case GlobalConst.JSON_MESSAGE_FINISH_SETUP_WIZARD_FROM_WEARABLE:
			case GlobalConst.JSON_MESSAGE_RESPONSE_READY_FOR_RESTORE_FROM_WEARABLE:
				handler = mConnectSetupListener;
				getInstance().logging(TAG, "sendWearableRequestToApp() message ID = " + messageID + ", mConnectSetupListener = " + mConnectSetupListener);

                if (mConnectListener != null) {
                    Log.d(TAG, "mConnectListener called");
                    Message msg = Message.obtain(mConnectListener, messageID);
                    msg.sendToTarget();
				}
				if (mConnectSetupListener != null) {
					Log.d(TAG, "mConnectSetupListener called");
					Message msg = Message.obtain(mConnectSetupListener, messageID);
					msg.sendToTarget();
				}
				handler = mMainActivitySetupListener;
				Log.d(TAG, "sendWearableRequestToApp() message ID = " + messageID + ", mMainActivitySetupListener = " + mMainActivitySetupListener);
				break;
			case GlobalConst.JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE:
				handler = mMyAppsSetupListener;
                Log.d(TAG, "sendWearableRequestToApp() message ID = " + messageID + ", mMyAppsSetupListener = " + mMyAppsSetupListener);
				break;
			default:
				handler = null;
				break;
			}

			// A fresh Message is obtained for each target, because one Message can be queued only
			// once.
			if (handler != null) {
				Message msg = Message.obtain(handler, messageID);
				msg.sendToTarget();
			}
		}

		// Like sendWearableRequestToApp, but the int travels in a Bundle. Its key depends on the
		// ID: smartrelayvalue, wakeupvalue, callState, mobileNetwork, state or progress_value.
		// There is no default case, so an unknown ID leaves handler null and the event is dropped.
		@Override
		public void sendWearableRequestToAppWithIntData(String deviceID, int messageID, int value)
				throws RemoteException {
			Handler handler = null;
			Bundle data = new Bundle();

			switch (messageID) {
			case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_SMART_RELAY_FROM_WEARABLE:
				handler = mSettingsSetupListener;
				data.putInt("smartrelayvalue", value);
				Log.d(TAG, "sendWearableRequestToApp() message ID = " + messageID + ", mConnectSetupListener = " + mSettingsSetupListener);
				break;
			case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_GESTURE_FROM_WEARABLE:
				Log.d(TAG, "Interface");
				handler = mSettingsSetupListener;
				data.putInt("wakeupvalue", value);
				Log.d(TAG, "sendWearableRequestToApp() message ID = " + messageID + ", mConnectSetupListener = " + mSettingsSetupListener);
				break;
			case GlobalConst.JSON_MESSAGE_RESPONSE_FIND_MY_WEARABLE_ALERTSTART_FROM_WEARABLE:
				handler = mFindMyWearableSetupListener;
				data.putInt("callState", value);
                Log.d(TAG, "sendWearableRequestToAppWithIntData() message ID = " + messageID + ", mConnectSetupListener = " + handler);
				break;
			case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_MOBILE_NETWORK_FROM_WEARABLE:
				// handler is set only when the slot is non-null, which ends the same way as the
				// null check below. The Bundle is filled only in that case.
				if (mSettingsSetupListener != null) {
					handler = mSettingsSetupListener;
					data.putInt("mobileNetwork", value);
				}
				Log.d(TAG, "JSON_MESSAGE_CHANGE_SETTING_MOBILE_NETWORK_FROM_WEARABLE");
				break;
			// Calls ActivityStackManager.finishAllActivity with HMRootActivity before the UPS
			// state is forwarded. This happens even when no UPS Handler is registered.
			case GlobalConst.JSON_MESSAGE_CHANGE_UPS_STATE_FROM_WEARABLE:
				Log.d(TAG, "JSON_MESSAGE_CHANGE_UPS_STATE_FROM_WEARABLE = ");
				ActivityStackManager.getInstance().finishAllActivity("HMRootActivity");
				handler= mUPSHandlerListener;
				data.putInt("state",value);
				break;
			case GlobalConst.JSON_MESSAGE_CHANGE_HOST_LOCATION_FROM_WEARABLE:
				if (mSettingsSetupListener != null) {
					handler = mSettingsSetupListener;
					data.putInt("state", value);
				}
				Log.d(TAG, "JSON_MESSAGE_CHANGE_HOST_LOCATION_FROM_WEARABLE");
				break;
			case GlobalConst.JSON_MESSAGE_WATCH_FACE_PROGESS_UPDATE_FROM_WEARABLE:
				Log.d(TAG, "JSON_MESSAGE_WATCH_FACE_PROGESS_UPDATE_FROM_WEARABLE = :" + value);
				handler = mMainActivitySetupListener;
				data.putInt("progress_value", value);
				break;
			case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_NOTI_INDICATOR_FROM_WEARABLE:
				handler = mSettingsSetupListener;
				data.putInt("state", value);
				Log.d(TAG, "sendWearableRequestToApp() message ID = " + messageID + ", mConnectSetupListener = " + mSettingsSetupListener);
				break;
			}
			if (handler != null) {
				Message msg = Message.obtain(handler, messageID);
				msg.setData(data);
				msg.sendToTarget();
			}
		}

		// String-carrying events. The Bundle key depends on the ID: RESULT, AppName, pkgName,
		// imageData, mode_value, palmOver, palmSwipe, isInstalled or PackageName. A few IDs send
		// no data at all, and unlisted IDs are dropped.
		@Override
		public void sendWearableRequestToAppWithStringData(String deviceID, int messageID, String data)
				throws RemoteException {
			Handler handler = null;
			Bundle bundle = new Bundle();
			
			switch (messageID) {
			case GlobalConst.JSON_MESSAGE_RESPONSE_FIND_MY_WEARABLE_DEVICE_ACTIVITY_STARTED_FROM_WEARABLE:
				handler = mFindMyWearableSetupListener;
                Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + messageID + ", mFindMyWearableSetupListener = " + mFindMyWearableSetupListener + ", data = " + data);
				bundle.putString("RESULT", data);
				break;
			case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_PDPRESSING_FROM_WEARABLE:
				handler = mSettingsSetupListener;
				bundle.putString("AppName", data);
                Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + messageID + ", mSettingsSetupListener = " + mSettingsSetupListener + " data = " + data);
				break;
			// The common dispatch delivers this ID to mConnectionsGroupListener. The
			// remote-control and paired-device Handlers also receive it when they are set.
			case GlobalConst.JSON_MESSAGE_3G_CONNECTION_VALUE_SET_FROM_WEARABLE:
				handler = mSettingsSetupListener;
				Log.d(TAG, "SCS::mConnectionsGroupListener set");

				handler = mConnectionsGroupListener;
				Log.d(TAG, "SCS::mConnectionsGroupListener data : "+data);
				// data is a "/"-separated list of "key:value" pairs
				if(!TextUtils.isEmpty(data) && data.contains("/")){
					// For example, "mode:1/level:3" yields mode="1" and level="3". A piece such as
					// "a:b:c" splits into three parts and is skipped. Data with no "/" at all,
					// such as "mode:1", is not parsed, so the Bundle stays empty.
					String[] dataArray = data.split("/");
					if(dataArray != null){
						for(String msg : dataArray){
							if(!TextUtils.isEmpty(msg) && msg.contains(":")){
								String []values = msg.split(":");
								if(values != null && values.length == 2){
									bundle.putString(values[0],values[1]);
								}
							}
						}
					}
				}
				// The same Bundle instance is attached to these messages and to the final dispatch
				// below. A change one receiver makes to it is seen by the others.
				if(mControlRemotelyFMGSetupListener != null){
					Log.d(TAG, "mControlRemotelyFMGSetupListener JSON_MESSAGE_3G_CONNECTION_VALUE_SET_FROM_WEARABLE msg sent");
					Message msg = Message.obtain();
					msg.what = GlobalConst.JSON_MESSAGE_3G_CONNECTION_VALUE_SET_FROM_WEARABLE;
					msg.setData(bundle);
					mControlRemotelyFMGSetupListener.sendMessage(msg);
				}
				if(mPairedDeviceSetupListener != null){
					Message msg = Message.obtain();
					msg.what = GlobalConst.JSON_MESSAGE_3G_CONNECTION_VALUE_SET_FROM_WEARABLE;
					msg.setData(bundle);
					mPairedDeviceSetupListener.sendMessage(msg);
				}
				break;
			case GlobalConst.JSON_MESSAGE_CLOCK_SETTING_CHANGED_FROM_WEARABLE:
				handler = mClockSettingsMainListener;
				Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + messageID + ", mClockSettingsMainListener = " + mClockSettingsMainListener + ", data = " + data);
				bundle.putString("pkgName", data);
				break;
			// The date string is saved under digital_date_str before dispatch. The Message carries
			// an empty Bundle, so the listener has to read the string from the preference.
			case GlobalConst.JSON_MESSAGE_RES_DATESTR_CLOCK_FROM_WEARABLE:
				handler = mSetDateStringListener;
				Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + messageID + ", mSetDateStringListener = " + mSetDateStringListener
						+ " data = " + data);
				new DigitalDateStrPreference(mContext).put("digital_date_str", data);
				break;
			// Calls mDeleteBackgroundHandler.handleMessage directly instead of posting. The
			// gallery entry for the package is therefore removed synchronously on this callback's
			// thread, before the uninstall listener is notified.
			case GlobalConst.MESSAGE_WATCHFACES_UNINSTALL_COMPLETE:
				handler = mWatchFaceUninstallListener;
				Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + messageID + ", mWatchFaceUninstallListener = " + mWatchFaceUninstallListener + ", data = " + data);
				bundle.putString("PackageName", data);
				Message message = new Message();
				message.obj = new String(data);
				mDeleteBackgroundHandler.handleMessage(message);
				break;
			case GlobalConst.JSON_MESSAGE_CLOCK_SETTING_RESPONSE_FROM_WEARABLE:
				handler = mClockSettingsMainListener;
				bundle.putString("imageData", data);
				Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + messageID + ", mClockSettingsMainListener = " + mClockSettingsMainListener + " data = " + data);
				break;
			case GlobalConst.JSON_MESSAGE_WALLPAPER_CHANGE_RESPONSE_FROM_WEARABLE:
				handler = mWallpaperChangeListener;
				bundle.putString("mode_value", data);
				Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + messageID + ", mWallpaperChangeListener = " + mWallpaperChangeListener + " data = " + data);
				break;
			case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_PALM_OVER_FROM_WEARABLE:
				handler = mSettingsSetupListener;
				bundle.putString("palmOver", data);
				Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + messageID +  ", mSettingsSetupListener = " + mSettingsSetupListener + " data = " + data);
				break;
			case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_SWIPE_CAPTURE_FROM_WEARABLE:
				handler = mSettingsSetupListener;
				bundle.putString("palmSwipe", data);
				Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + messageID + ", mSettingsSetupListener = " + mSettingsSetupListener + " data = " + data);
				break;
			case GlobalConst.JSON_MESSAGE_FMG_LOCK_GEAR_RESPONSE:
				handler = mControlRemotelyLockListener;
				Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + messageID + ", mControlRemotelyLockListener = " + handler + ", data =" + data);
				bundle.putString("RESULT",data);
				break;
			// Sent with an empty Bundle; the response string is only logged.
			case GlobalConst.JSON_MESSAGE_FMG_RESET_GEAR_RESPONSE:
				handler = mFindMyWearableSetupListener;
				Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + messageID + ", mFindMyWearableSetupListener = " + handler + ", data = " + data);
				break;
			case GlobalConst.JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_MAINPAGE:
				handler = mMainPageListener;
				bundle.putString("isInstalled", data);
                Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + messageID + ", mMainPageListener = " + mMainPageListener + " data = " + data);
				break;
			case GlobalConst.JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_APPPAGE:
				handler = mAppsPageListener;
				bundle.putString("isInstalled", data);
				Log.d(TAG, "sendWearableRequestToAppWithStringData() message ID = " + messageID + ", mAppsPageListener = " + mAppsPageListener + " data = " + data);
				break;
			default:
				handler = null;
				break;
			}
			if (handler != null) {
				Message msg = Message.obtain(handler, messageID);
				msg.setData(bundle);
				msg.sendToTarget();
			}

		}

		// Each scan hit goes to mCMDeviceScanResultSetupListener as
		// CONNECTION_MANAGER_SCAN_DEVICE_FOUND_MESSAGE, with keys deviceName, mac, pairedState and
		// extra.
		@Override
		public void sendCMDeviceScanResultToApp(String deviceName, String deviceAddress, String pairState, String extra)
				throws RemoteException {
			Log.d(TAG, "Device Found! sendCMDeviceScanResultToApp() deviceName = "+ deviceName + " btMac = " +  deviceAddress 
					+ " pairedState = "+ pairState + " extra = " + extra);
			Bundle bundle = new Bundle();
			bundle.putString("deviceName", deviceName);
			bundle.putString("mac", deviceAddress);
			bundle.putString("pairedState", pairState);
			bundle.putString("extra", extra);
			Handler handler = mCMDeviceScanResultSetupListener;
			if (handler != null) {
				Message msg = Message.obtain(handler, GlobalConst.CONNECTION_MANAGER_SCAN_DEVICE_FOUND_MESSAGE);
				msg.setData(bundle);
				msg.sendToTarget();
			}
		}

		// No payload; what is CONNECTION_MANAGER_SCAN_FINISHED_MESSAGE.
		@Override
		public void sendCMScanFinishedToApp(String deviceID) throws RemoteException {
			Log.d(TAG, "sendCMScanFinishedToApp()");
			Handler handler = mCMScanFinishedSetupListener;
			if (handler != null) {
				Message msg = Message.obtain(handler, GlobalConst.CONNECTION_MANAGER_SCAN_FINISHED_MESSAGE);
				msg.sendToTarget();
			}
		}

		// The Bundle maps bondstate to the key type and disconnectReason to the key state. The
		// same Bundle object goes to both bond Handlers, so a change either receiver makes is
		// visible to the other.
		@Override
		public void sendCMBondStateChangedToApp(String deviceID, int bondstate,  int disconnectReason)
				throws RemoteException {
			getInstance().logging(TAG, "CMListener::sendCMBondStateChangedToApp() BTAddress = "
					+ deviceID +  "type = " + bondstate
					+ " state = " + disconnectReason );
			Bundle bundle = new Bundle();
			bundle.putString("BTAddress", deviceID);
			bundle.putInt("type", bondstate);
			bundle.putInt("state", disconnectReason);
			sendCMBountStateToApp(mCMBondStateChangedSetupListener, bundle);
			sendCMBountStateToApp(mCMBondStateChangedSetupListener2, bundle);
		}

		// Skips a null Handler. what is Constant.CONNECT_STATE_CHANGED_MESSAGE.
		private void sendCMBountStateToApp(Handler handler, Bundle bundle) {
			if (handler != null) {
				Message msg = Message.obtain(handler, Constant.CONNECT_STATE_CHANGED_MESSAGE);
				msg.setData(bundle);
				msg.sendToTarget();
			}
		}

		// transferId is boxed into msg.obj as an Integer.
		@Override
		public void handleFileTransferComplete(int transferId) throws RemoteException{
			if (mInstallHandler != null) {
				Message msg = Message.obtain(mInstallHandler, GlobalConst.MESSAGE_FILE_TRANSFER_COMPLETE);
				msg.obj = transferId;
				msg.sendToTarget();
			}
		}
        // appName goes under hPackageName and filePath under filePath. what is
        // MESSAGE_CREATE_INSTALL_STATE_OBJECT.
        @Override
        public void createInstallStateObject(String appName, String filePath) throws RemoteException{
            Log.d(TAG, "setConsumerAppFilePath(" + appName + "," + filePath + ")");
            if (mInstallHandler != null) {
                Message msg = Message.obtain(mInstallHandler, GlobalConst.MESSAGE_CREATE_INSTALL_STATE_OBJECT);
                Bundle data = new Bundle();
                data.putString("hPackageName", appName);
                data.putString("filePath", filePath);
                msg.setData(data);
                msg.sendToTarget();
            } else {
                Log.d(TAG, "installHandler is null");
            }
        }


		// The lists are cast to ArrayList for the Bundle, and null lists are stored as null
		// values. what is 0 because obtain is given only the Handler.
		@Override
		public void sendSOSContactsPrefToApp(List<String> sosname, List<String> sosnumber, List<String> info) throws RemoteException {
			Log.d(TAG, "sendSOSContactsPrefToApp"+sosname+" "+sosnumber);
			if(sosname!= null && sosnumber!=null && info != null)
			{
				Log.d(TAG, "sosContactsList size is: "+sosname.size()+" , "+sosnumber.size());
			}
			else
			{
				Log.d(TAG, "sosContactsList is null");
			}
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("sosname", (ArrayList<String>) sosname);
			bundle.putStringArrayList("sosnumber",(ArrayList<String>) sosnumber);
			bundle.putStringArrayList("soscontactid",(ArrayList<String>) info);
			Log.d(TAG, "mSOSContactsListListener = " + mSOSContactsListListener);
			if (mSOSContactsListListener !=null)
			{
			Log.d(TAG, "sending sosContactsList");
			Message msg = Message.obtain(mSOSContactsListListener);
			msg.setData(bundle);
			msg.sendToTarget();
			}
			
		}

		// state travels in arg1, with arg2 fixed at -1.
		@Override
		public void setConnectedState(int state) throws RemoteException {
			if (mInstallHandler != null) {
				Message msg = Message.obtain(mInstallHandler, GlobalConst.MESSAGE_BAPP_CONNECTED_STATE, state, -1);
				msg.sendToTarget();
			} else {
				Log.d(TAG, "mInstallHandler is null, can't call setConnectedState()");
			}
		}

        // Only logged; no Handler is notified.
        @Override
        public void onSystemRestoreReady() throws RemoteException {

            Log.d(TAG, "onSystemRestoreReady");
        }

        // Bundle keys are desc, progress, stage, app_count and app_number.
        @Override
        public void onRestoreProgressUpdate(String desc, int progress, int stage,int appCount,int appNumber) throws RemoteException {


            Log.d(TAG, "onRestoreProgressUpdate");
            if(mRestoreHandler != null) {
                Message msg = Message.obtain(mRestoreHandler, RESTORE_SETTINGS_PROGRESS_UPDATE);
                Bundle data = new Bundle();
                data.putString("desc",desc);
                data.putInt("progress",progress);
                data.putInt("stage", stage);
                data.putInt("app_count",appCount);
                data.putInt("app_number",appNumber);
                msg.setData(data);
                msg.sendToTarget();
            }
        }

        // Notifies mRestoreHandler. Then, if a context exists, updates AppRatingSettings and
        // TipsSetting, whether or not a Handler was registered.
        @Override
        public void onSystemRestoreComplete() throws RemoteException {
            Log.d(TAG, "onSystemRestoreComplete");
            if(mRestoreHandler != null) {
                Message msg = Message.obtain(mRestoreHandler, RESTORE_COMPLETE);

                msg.sendToTarget();
            }
            if( mContext != null){
                AppRatingSettings.addCount(mContext, 2, true);
                TipsSetting.setFlag(mContext, false, 4);
            }
        }

		// Starts the activity from the application context, which is not an Activity, so
		// FLAG_ACTIVITY_NEW_TASK is required. EXCLUDE_FROM_RECENTS keeps the dialog out of the
		// recents list. deviceName goes in the extra h_packageName and deviceAddress in deviceID;
		// mContext must be set.
		@Override
		public void showUnknownSourceInstallDialog(String deviceName, String deviceAddress) throws RemoteException {
			Log.d(TAG, "showUnknownSourceInstallDialog() request received");
			//Pop up a dialog for unknown source install request.
			Intent intent = new Intent(mContext.getApplicationContext(), UnknownSourceInstallDialog.class);
			intent.putExtra("h_packageName", deviceName);
			intent.putExtra("deviceID", deviceAddress);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			mContext.getApplicationContext().startActivity(intent);
		}

		// Result 1 sends MSG_CLOCK_UNINSTALL_SUCCEEDED with the package. Result 3 sends
		// MSG_JUST_PROVIDER_UNINSTALLED with the package. Result 2 sends
		// MSG_CLOCK_UNINSTALL_FAILED without it. Any other value sends nothing, and all messages
		// go to mUninstallHandler.
		@Override
		public void onClockUninstallResultReceived(String deviceID, String bPackageName, int result) throws RemoteException {
			Log.d(TAG, "onClockUninstallResultReceived -- reson : "+result+", bPackageName: "+bPackageName);
			if(result == 1) {
				Message msg = Message.obtain();
				msg.what = GlobalConst.MSG_CLOCK_UNINSTALL_SUCCEEDED;
				msg.obj = bPackageName;
				if (mUninstallHandler != null) {
					mUninstallHandler.sendMessage(msg);
				} else {
					Log.d(TAG, "mUninstallHandler is null");
				}
			} else if(result == 3) {
				Message msg = Message.obtain();
				msg.what = GlobalConst.MSG_JUST_PROVIDER_UNINSTALLED;
				msg.obj = bPackageName;
				if (mUninstallHandler != null) {
					mUninstallHandler.sendMessage(msg);
				} else {
					Log.d(TAG, "mUninstallHandler is null");
				}
			} else if(result == 2) {
				Message msg = Message.obtain();
				msg.what = GlobalConst.MSG_CLOCK_UNINSTALL_FAILED;
				if (mUninstallHandler != null) {
					mUninstallHandler.sendMessage(msg);
				} else {
					Log.d(TAG, "mUninstallHandler is null");
				}
			}
		}

        // Handles only 1 (succeeded, with the package) and 2 (failed, no package). Results 3 and
        // others are ignored, unlike the clock and wapp variants.
        @Override
        public void onWatchFacesUninstallResultReceived(String deviceID, String bPackageName, int result) throws RemoteException {
            Log.d(TAG, "onWatchFacesUninstallResultReceived -- reason : "+result+", bPackageName: "+bPackageName);

            if(result == 1) {
                Message msg = Message.obtain();
                msg.what = GlobalConst.MSG_WATCHFACE_UNINSTALL_SUCCEEDED;
                msg.obj = bPackageName;
                if (mUninstallHandler != null) {
                    mUninstallHandler.sendMessage(msg);
                } else {
                    Log.d(TAG, "mUninstallHandler is null");
                }
            } else if(result == 2) {
                Message msg = Message.obtain();
                msg.what = GlobalConst.MSG_WATCHFACE_UNINSTALL_FAILED;
                if (mUninstallHandler != null) {
                    mUninstallHandler.sendMessage(msg);
                } else {
                    Log.d(TAG, "mUninstallHandler is null");
                }
            }
        }


        // Same mapping as onClockUninstallResultReceived, using the WAPP message codes.
        @Override
		public void onWappUninstallResultReceived(String deviceID, String bPackageName, int result)
				throws RemoteException {
			Log.d(TAG, "onWappsUninstallResultReceived -- reson : "+result+", bPackageName: "+bPackageName);
			if(result == 1) {
				Message msg = Message.obtain();
				msg.what = GlobalConst.MSG_WAPP_UNINSTALL_SUCCEEDED;
				msg.obj = bPackageName;
				if (mUninstallHandler != null) {
					mUninstallHandler.sendMessage(msg);
				} else {
					Log.d(TAG, "mUninstallHandler is null");
				}
			} else if(result == 3) {
				Message msg = Message.obtain();
				msg.what = GlobalConst.MSG_JUST_PROVIDER_UNINSTALLED;
				msg.obj = bPackageName;
				if (mUninstallHandler != null) {
					mUninstallHandler.sendMessage(msg);
				} else {
					Log.d(TAG, "mUninstallHandler is null");
				}
			} else if(result == 2) {
				Message msg = Message.obtain();
				msg.what = GlobalConst.MSG_WAPP_UNINSTALL_FAILED;
				if (mUninstallHandler != null) {
					mUninstallHandler.sendMessage(msg);
				} else {
					Log.d(TAG, "mUninstallHandler is null");
				}
			}
		}

		// Sends the same info to up to four Handlers, with what
		// JSON_MESSAGE_SETTING_GEAR_BATTERY_USAGE_RESPONSE and key WearableBatteryUsageInfo. Each
		// target gets its own Bundle and Message.
		@Override
		public void onWearableBatteryUsageInfo(
				WearableBatteryUsageInfo wearableBatteryUsageInfo)
						throws RemoteException {
			Log.d(TAG, "onWearableBatteryUsageInfo() called from HostManager backend app");
			if (mBatteryUsageSetupListener != null) {
				Message msg = Message.obtain(mBatteryUsageSetupListener, GlobalConst.JSON_MESSAGE_SETTING_GEAR_BATTERY_USAGE_RESPONSE);
				Bundle bundle = new Bundle();
				bundle.putParcelable("WearableBatteryUsageInfo", wearableBatteryUsageInfo);
				Log.d(TAG, "onWearableBatteryUsageInfo");
				msg.setData(bundle);
				msg.sendToTarget();
			} else {
				Log.d(TAG, "mBatteryUsageSetupListener is null, can't call setInstallingState()");
			}

			if (mSmartManagerBatteryListener != null) {
				Message msg = Message.obtain(mSmartManagerBatteryListener, GlobalConst.JSON_MESSAGE_SETTING_GEAR_BATTERY_USAGE_RESPONSE);
				Bundle bundle = new Bundle();
				bundle.putParcelable("WearableBatteryUsageInfo",wearableBatteryUsageInfo);
				Log.d(TAG, "onWearableBatteryUsageInfo");
				msg.setData(bundle);
				msg.sendToTarget();
			} else {
				Log.d(TAG, "mSmartManagerBatteryListener is null, can't call setInstallingState()");
			}
			if (mSmartManagerBatteryDetailListener != null) {
				Message msg = Message.obtain(mSmartManagerBatteryDetailListener, GlobalConst.JSON_MESSAGE_SETTING_GEAR_BATTERY_USAGE_RESPONSE);
				Bundle bundle = new Bundle();
				bundle.putParcelable("WearableBatteryUsageInfo",wearableBatteryUsageInfo);
				Log.d(TAG, "onWearableBatteryUsageInfo");
				msg.setData(bundle);
				msg.sendToTarget();
			} else {
				Log.d(TAG, "mSmartManagerBatteryDetailListener is null, can't call setInstallingState()");
			}
			if (mSmartManagerInfoListener != null) {
				Message msg = Message.obtain(mSmartManagerInfoListener, GlobalConst.JSON_MESSAGE_SETTING_GEAR_BATTERY_USAGE_RESPONSE);
				Bundle bundle = new Bundle();
				bundle.putParcelable("WearableBatteryUsageInfo",wearableBatteryUsageInfo);
				Log.d(TAG, "mSmartManagerInfoListener");
				msg.setData(bundle);
				msg.sendToTarget();
			} else {
				Log.d(TAG, "mSmartManagerInfoListener is null, can't call setInstallingState()");
			}
		}

		// Sends to mSettingsSetupListener, mSmartManagerInfoListener and
		// mSmartManagerSetupListener under key WearableStorageInfo, with what
		// JSON_MESSAGE_SETTING_GEAR_STORAGE_GEAR_RESPONSE.
		@Override
		public void onWearableStatusInfo(WearableStatusInfo wearableStatusInfo)
				throws RemoteException {

			Log.d(TAG, "onWearableStatusInfo() called from HostManager backend app");
			if (mSettingsSetupListener != null) {
				Message msg = Message.obtain(mSettingsSetupListener, GlobalConst.JSON_MESSAGE_SETTING_GEAR_STORAGE_GEAR_RESPONSE);
				Bundle bundle = new Bundle();
				bundle.putParcelable("WearableStorageInfo", wearableStatusInfo);
				Log.d(TAG, "mSettingsSetupListener wearableStatusInfo.getAppSize()" + wearableStatusInfo.getAppSize());
				msg.setData(bundle);
				msg.sendToTarget();
			} else {
				Log.d(TAG, "mSettingsSetupListener is null, can't call setInstallingState()");
			}

			if (mSmartManagerInfoListener != null) {
				Message msg = Message.obtain(mSmartManagerInfoListener, GlobalConst.JSON_MESSAGE_SETTING_GEAR_STORAGE_GEAR_RESPONSE);
				Bundle bundle = new Bundle();
				bundle.putParcelable("WearableStorageInfo", wearableStatusInfo);
				Log.d(TAG, "mSmartManagerInfoListener wearableStatusInfo.getAppSize()" + wearableStatusInfo.getAppSize());
				msg.setData(bundle);
				msg.sendToTarget();
			} else {
				Log.d(TAG, "mRamUsageSetupListener is null, can't call setInstallingState()");
			}
			if (mSmartManagerSetupListener != null) {
				Message msg = Message.obtain(mSmartManagerSetupListener, GlobalConst.JSON_MESSAGE_SETTING_GEAR_STORAGE_GEAR_RESPONSE);
				Bundle bundle = new Bundle();
				bundle.putParcelable("WearableStorageInfo", wearableStatusInfo);
				Log.d(TAG, "mSmartManagerSetupListener wearableStatusInfo");
				msg.setData(bundle);
				msg.sendToTarget();
			} else {
				Log.d(TAG, "mSmartManagerSetupListener is null, can't call setInstallingState()");
			}
		}

		// Two targets, both smart manager slots, under key WearableSmartManagerInfo.
		@Override
		public void onWearableSmartManagerInfo(WearableSmartManagerInfo info) throws RemoteException {
			Log.d(TAG, "onWearableSmartManagerInfo() called from HostManager backend app");
			if (mSmartManagerSetupListener != null) {
				Message msg = Message.obtain(mSmartManagerSetupListener, GlobalConst.JSON_MESSAGE_SETTING_GEAR_SMART_MANAGER_RESPONSE);
				Bundle bundle = new Bundle();
				bundle.putParcelable("WearableSmartManagerInfo", info);
				Log.d(TAG, "onWearableSmartManagerInfo");
				msg.setData(bundle);
				msg.sendToTarget();
			} else {
				Log.d(TAG, "mSmartManagerSetupListener is null, can't call setInstallingState()");
			}
			if (mSmartManagerInfoListener != null) {
				Message msg = Message.obtain(mSmartManagerInfoListener, GlobalConst.JSON_MESSAGE_SETTING_GEAR_SMART_MANAGER_RESPONSE);
				Bundle bundle = new Bundle();
				bundle.putParcelable("WearableSmartManagerInfo", info);
				Log.d(TAG, "onWearableSmartManagerInfo");
				msg.setData(bundle);
				msg.sendToTarget();
			} else {
				Log.d(TAG, "mSmartManagerInfoListener is null, can't call setInstallingState()");
			}
		}

		// Only mRamCleanedListener receives it, under key WearableRamCleanedInfo.
		@Override
		public void onWearableRamCleanedInfo(WearableRamCleanedInfo info) throws RemoteException {

			Log.d(TAG, "onWearableRamUsageInfo() called from HostManager backend app");
			if (mRamCleanedListener != null) {
				Message msg = Message.obtain(mRamCleanedListener, GlobalConst.JSON_MESSAGE_SETTING_GEAR_RAM_CLEANED_RESPONSE);
				Bundle bundle = new Bundle();
				bundle.putParcelable("WearableRamCleanedInfo", info);
				Log.d(TAG, "onWearableRamUsageInfo");
				msg.setData(bundle);
				msg.sendToTarget();
			} else {
				Log.d(TAG, "mRamCleanedListener is null, can't call setInstallingState()");
			}
		}

		// Three targets: the RAM usage slot and both smart manager slots, under key
		// WearableRamUsageInfo.
		@Override
		public void onWearableRamUsageInfo(WearableRamUsageInfo info) throws RemoteException {
			Log.d(TAG, "onWearableRamUsageInfo() called from HostManager backend app");
			if (mRamUsageSetupListener != null) {
				Message msg = Message.obtain(mRamUsageSetupListener, GlobalConst.JSON_MESSAGE_SETTING_GEAR_RAM_USAGE_RESPONSE);
				Bundle bundle = new Bundle();
				bundle.putParcelable("WearableRamUsageInfo", info);
				Log.d(TAG, "onWearableRamUsageInfo");
				msg.setData(bundle);
				msg.sendToTarget();
			} else {
				Log.d(TAG, "mRamUsageSetupListener is null, can't call setInstallingState()");
			}
			if (mSmartManagerInfoListener != null) {
				Message msg = Message.obtain(mSmartManagerInfoListener, GlobalConst.JSON_MESSAGE_SETTING_GEAR_RAM_USAGE_RESPONSE);
				Bundle bundle = new Bundle();
				bundle.putParcelable("WearableRamUsageInfo", info);
				Log.d(TAG, "onWearableRamUsageInfo mSmartManagerInfoListener");
				msg.setData(bundle);
				msg.sendToTarget();
			} else {
				Log.d(TAG, "mSmartManagerInfoListener is null, can't call setInstallingState()");
			}
			if (mSmartManagerSetupListener != null) {
				Message msg = Message.obtain(mSmartManagerSetupListener, GlobalConst.JSON_MESSAGE_SETTING_GEAR_RAM_USAGE_RESPONSE);
				Bundle bundle = new Bundle();
				bundle.putParcelable("WearableRamUsageInfo", info);
				Log.d(TAG, "onWearableRamUsageInfo mSmartManagerSetupListener");
				msg.setData(bundle);
				msg.sendToTarget();
			} else {
				Log.d(TAG, "mSmartManagerSetupListener is null, can't call setInstallingState()");
			}
		}

		// Keys are RESULT, LATITUDE, LONGITUDE, TIME and ADDRESS; what is
		// MSG_FMG_WEARABLE_LOCATION_RES.
		@Override
		public void onWearableLocationResultReceived(int result, double latitude, double longitude, long time, String address) throws RemoteException {
			Log.d(TAG, "onWearableLocationResultReceived: "+result+", lat/long: "+latitude+"/"+longitude);
			if (mLocationHandler != null) {
			    Bundle bundle = new Bundle();
				bundle.putInt("RESULT", result);
				bundle.putDouble("LATITUDE", latitude);
				bundle.putDouble("LONGITUDE", longitude);
				bundle.putLong("TIME", time);
				bundle.putString("ADDRESS", address);
				Message msg = Message.obtain();
				msg.what = GlobalConst.MSG_FMG_WEARABLE_LOCATION_RES;
				msg.setData(bundle);
				mLocationHandler.sendMessage(msg);
			} else {
				Log.d(TAG, "mLocationHandler is null");
			}
		}

		// The flag goes under the key data; what stays 0.
		@Override
		public void showNotiTickerToApp(boolean isEnabled) throws RemoteException {
			Log.d(TAG, "[App]showNotiTickerToApp() request received");
			Handler handler = mNotiTickerListener;
			Bundle bundle;
			bundle = new Bundle();
			bundle.putBoolean("data", isEnabled);
			Log.d(TAG, "mNotiTickerListener = " + mNotiTickerListener);
			if (handler != null) {
				Message msg = Message.obtain(handler);
				msg.setData(bundle);
				msg.sendToTarget();
			}

		}

		// Forwards only the count, boxed as an Integer in obj with what 0. appType is logged but
		// not forwarded.
		@Override
		public void onUpdateBadgeRecevied(int badgeCount, String appType) throws RemoteException {
			Log.d(TAG, "onUpdateBadgeRecevied : [Count:"+badgeCount+"]result:"+appType+"]");
			if(mUpdateBadgeHandler != null) {
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = badgeCount;
				if (mUpdateBadgeHandler != null) {
					mUpdateBadgeHandler.sendMessage(msg);
				} else {
					Log.d(TAG, "mUninstallHandler is null");
				}
			}

		}

		// Same shape as onUpdateBadgeRecevied: what 0, with obj holding the Integer count.
		@Override
		public void onUpdateFOTABadgeCount(int badgeCount) throws RemoteException {
			Log.d(TAG, "onUpdateFOTABadgeCount : [badgeCount:"+badgeCount+"]");

			if(mUpdateFOTABadgeCountHandler != null) {
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = badgeCount;
				mUpdateFOTABadgeCountHandler.sendMessage(msg);
			}

		}

	// Accepted and ignored, as are onGetWearableStatus, onSpecialAppInstallStatus and
	// sendConnectionMessageToApp.
	@Override
		public void onSHealthSupportInfo(Bundle bundle) throws RemoteException {
		}

		@Override
		public void onGetWearableStatus(List<DeviceInfo> list)
				throws RemoteException {
		}

		// Maps category to a code family: 2 uses the CLOCK codes, 3 WAPP, 4 FONT, 5 TTS and 6 IME.
		// Status 1 gives succeeded, 3 gives MSG_JUST_PROVIDER_UNINSTALLED, and anything else gives
		// failed. Categories 3, 4 and 6 send a copy made by Message.obtain(msg) to their own slot,
		// because msg itself is then queued to mUninstallHandler. For example, category 4 with
		// status 3 sends MSG_JUST_PROVIDER_UNINSTALLED to both mUninstallFontHandler and
		// mUninstallHandler.
		@Override
		public void onWearableAppUninstallResultReceived(String deviceID, String packageName, int category, int status)
				throws RemoteException {
			Log.d(TAG, "onWearableAppUninstallResultReceived(" + packageName + ", " + category + ", " + status + ")");
			Message msg = Message.obtain();
			msg.obj = packageName;
			switch (category) {
			case 2:
				if (status == 1) {
					msg.what = GlobalConst.MSG_CLOCK_UNINSTALL_SUCCEEDED;
				} else if (status == 3) {
					msg.what = GlobalConst.MSG_JUST_PROVIDER_UNINSTALLED;
				} else {
					msg.what = GlobalConst.MSG_CLOCK_UNINSTALL_FAILED;
				}
				break;
			case 3:
				if (status == 1) {
					msg.what = GlobalConst.MSG_WAPP_UNINSTALL_SUCCEEDED;
				} else if (status == 3) {
					msg.what = GlobalConst.MSG_JUST_PROVIDER_UNINSTALLED;
				} else {
					msg.what = GlobalConst.MSG_WAPP_UNINSTALL_FAILED;
				}
				if (mUninstallWappHandler != null) {
					mUninstallWappHandler.sendMessage(Message.obtain(msg));
				} else {
					Log.d(TAG, "mUninstallWappHandler is null; can not update uninstall progress UI.");
				}
				break;
			case 4:
				if (status == 1) {
					msg.what = GlobalConst.MSG_FONT_UNINSTALL_SUCCEEDED;
				} else if (status == 3) {
					msg.what = GlobalConst.MSG_JUST_PROVIDER_UNINSTALLED;
				} else {
					msg.what = GlobalConst.MSG_FONT_UNINSTALL_FAILED;
				}
				if (mUninstallFontHandler != null) {
					mUninstallFontHandler.sendMessage(Message.obtain(msg));
				} else {
					Log.d(TAG, "mUninstallFontHandler is null; can not update uninstall progress UI.");
				}
				break;
			case 5:
				if (status == 1) {
					msg.what = GlobalConst.MSG_TTS_UNINSTALL_SUCCEEDED;
				} else if (status == 3) {
					msg.what = GlobalConst.MSG_JUST_PROVIDER_UNINSTALLED;
				} else {
					msg.what = GlobalConst.MSG_TTS_UNINSTALL_FAILED;
				}
				break;
			case 6:
				if (status == 1) {
					msg.what = GlobalConst.MSG_IME_UNINSTALL_SUCCEEDED;
				} else if (status == 3) {
					msg.what = GlobalConst.MSG_JUST_PROVIDER_UNINSTALLED;
				} else {
					msg.what = GlobalConst.MSG_IME_UNINSTALL_FAILED;
				}
				if (mUninstallIMEHandler != null) {
					mUninstallIMEHandler.sendMessage(Message.obtain(msg));
				} else {
					Log.d(TAG, "mUninstallIMEHandler is null; can not update uninstall progress UI.");
				}
				break;
			// Any other category becomes MSG_UNKNOWN_UNINSTALL_RESULT, and nothing is sent.
			default:
				msg.what = GlobalConst.MSG_UNKNOWN_UNINSTALL_RESULT;
			}
			if (msg.what != GlobalConst.MSG_UNKNOWN_UNINSTALL_RESULT) {
				Log.d(TAG, "onWearableAppUninstallResultReceived() - send msg.what : " + msg.what);
				if (mUninstallHandler != null) {
					mUninstallHandler.sendMessage(msg);
				} else {
					Log.d(TAG, "mUninstallHandler is null; can not update uninstall progress UI.");
				}
			} else {
				Log.d(TAG, "Uninstalled package-group could not be determined.");
			}
		}

		// obtainMessage stores isvalid as a Boolean in obj, with what REFRESH_APPS_WHAT.
		@Override
		public void onGearAppsForYouInfo(boolean isvalid)
				throws RemoteException {
			Log.d(TAG, " onGearAppsForYouInfo() refresh:"+isvalid);
			if(syncGearAppsForYouInfoListener != null){
				Log.d(TAG, " onGearAppsForYouInfo() listener PRESENT");
				Message msg =  syncGearAppsForYouInfoListener.obtainMessage(REFRESH_APPS_WHAT,isvalid);
				syncGearAppsForYouInfoListener.sendMessage(msg);
			}
			else{
				Log.d(TAG, " onGearAppsForYouInfo() listener NULL");
			}
		}

		// openWebStore is stored as a Boolean in obj, with what APP_SYNC_WHAT.
		@Override
		public void onAppSyncInfo(boolean openWebStore) throws RemoteException {
			Log.d(TAG, " onAppSyncInfo() openwebStore:"+openWebStore);
			if(syncAppsyncCompletedInfoListener != null){
				Log.d(TAG, " onAppSyncInfo() listener PRESENT");
				Message msg =  syncAppsyncCompletedInfoListener.obtainMessage(APP_SYNC_WHAT,openWebStore);
				syncAppsyncCompletedInfoListener.sendMessage(msg);
			}
			else{
				Log.d(TAG, " onAppSyncInfo() listener NULL");
			}

		}

		// Same shape as onGearAppsForYouInfo, sent to the watch face sync Handler.
		@Override
		public void onGearWatchFaceInfo(boolean isValid) throws RemoteException {
			Log.d(TAG, " onGearWatchFaceInfo() refresh:"+isValid);
			if(syncGearWatchFaceInfoListener != null){
				Log.d(TAG, " onGearWatchFaceInfo() listener PRESENT");
				Message msg =  syncGearWatchFaceInfoListener.obtainMessage(REFRESH_APPS_WHAT,isValid);
				syncGearWatchFaceInfoListener.sendMessage(msg);
			}
			else{
				Log.d(TAG, " onGearWatchFaceInfo() listener NULL");
			}
		}

        @Override
        public void onSpecialAppInstallStatus(Bundle arg0) throws RemoteException {
        }

		// backupList is copied into a new ArrayList because putParcelableArrayList takes an
		// ArrayList. It must not be null, since that constructor throws on null. Sent as
		// SCLOUD_DATA_RECEIVED with keys list and backupToRestore.
		@Override
		public void onCloudBNRInfo(List<CloudBackupInfo> backupList, CloudBackupInfo currentBackupInfo){
                    Log.d(TAG, "onCloudBNRInfo");
                    if (mRestoreHandler != null) {
                        Message msg = Message.obtain(mRestoreHandler);
                        msg.what = SCLOUD_DATA_RECEIVED;
                        Bundle data  = new Bundle();
                        data.putParcelableArrayList("list", new ArrayList<CloudBackupInfo>(backupList));
                        data.putParcelable("backupToRestore", currentBackupInfo);
                        msg.setData(data);
                        msg.sendToTarget();
                    }
		}

		// Sends what 2 with no data. result, success and type are received here but not forwarded.
		@Override
		public void onCloudBNRFinished(int result, boolean success, int type){
                        Log.d(TAG, "onCloudBNRFinished");
                        if (mRestoreHandler != null) {
                            Message msg = Message.obtain(mRestoreHandler);
                            msg.what = 2;
                            msg.sendToTarget();
                        }
		}

		@Override
		public void sendConnectionMessageToApp(String deviceID,
											   String action,
											   int value1,
											   int value2,
											   int value3,
											   String data1,
											   String data2,
											   String jsonString) throws RemoteException {
		}

		// Sends keys Solution_info_install, Solution_info_available and Solution_name, with what
		// JSON_MESSAGE_SAFETY_ADT_AVAILABLE_GEAR_RESPONSE, to mADTCheckListener only.
		@Override
		public void getSOSSolutionInstallstate(String sosSolutionName, int sosSolutionInstall, int sosSolutionInstallAvailable) throws RemoteException {
		Log.d(TAG, "onWearableStatusInfo() called from HostManager backend app");
			if (mADTCheckListener != null) {
				Message msg = Message.obtain(mADTCheckListener, GlobalConst.JSON_MESSAGE_SAFETY_ADT_AVAILABLE_GEAR_RESPONSE);
				Bundle bundle = new Bundle();
				bundle.putInt("Solution_info_install",sosSolutionInstall);
				bundle.putInt("Solution_info_available",sosSolutionInstallAvailable);
				bundle.putString("Solution_name",sosSolutionName);
				msg.setData(bundle);
				msg.sendToTarget();			
			} else {
				Log.d(TAG, "mSettingsSetupListener is null, can't call setInstallingState()");
			}
		}
	};

}
