/*
 * Handles the connection-time JSON messages between the phone and a wearable. A single receiver
 * instance dispatches each incoming message by its id in onDataAvailable, stores what the wearable
 * reports in shared preferences, system settings and files, and answers with further requests
 * through JSONSender. On connect it sends a watch-info request. The watch-info response records
 * whether the wearable is freshly initialized and which sync_required value it wants, and that
 * value then steers the status-exchange-done, ready-for-restore, apps-info and init-setting
 * handlers in turn. Instance fields such as mIsInitialedGear, standalone_mode and
 * mIsSendedReadyForRestoreReq, plus the static needToGetAppInfo, carry state from one message to
 * the next, so those handlers expect the watch-info response to have arrived first. Other handlers
 * pass status, battery, RAM and smart-manager reports to ICHostManager, and save clock, font, TTS
 * and app data files through the per-device SetupManager.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.format.DateFormat;
import android.util.Base64;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageAppInfo;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableRamCleanedInfo;
import com.samsung.android.hostmanager.aidl.WearableRamUsageAppInfo;
import com.samsung.android.hostmanager.aidl.WearableRamUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableSmartManagerInfo;
import com.samsung.android.hostmanager.aidl.WearableStatusInfo;
import com.samsung.android.hostmanager.br.scloud.autobackup.AutoBackupTriggerService;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.callforward.MultiSimCallForwardManager;
import com.samsung.android.hostmanager.connection.HMSAPSASocket;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.DeviceManager;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.notification.util.Utils;
import com.samsung.android.hostmanager.pm.applicationtip.ApplicationTipSettings;
import com.samsung.android.hostmanager.pm.applicationtip.ClientChecker;
import com.samsung.android.hostmanager.pm.applicationtip.ServerChecker;
import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateSettings;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.pushService.PushServicePrefUtil;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.service.SAPHolder;
import com.samsung.android.hostmanager.service.SyncHandler;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountController;
import com.samsung.android.hostmanager.service.wifiapcollector.WifiAPCollectorBase;
import com.samsung.android.hostmanager.service.wifiapcollector.WifiAPCollectorFactory;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * One instance, reached through getInstance, serves every connected device. Its flag fields are
 * not keyed by device id, so the connection flow assumes messages from one wearable at a time.
 */
public class ConnectionExchangeJSONReceiver implements JSONReceiver{
	private static final String TAG = "ConnectionExchangeJSONReceiver";
	/**
	 * Typed as the interface and cast back in getInstance; set once on the first getInstance call.
	 */
	private static JSONReceiver instance = null;
	
	public static final String SEND_VOCREC = "send_vocrec";
	
	/**
	 * request_type values from MGR_ANDROID_INTENT_REQ, compared case-insensitively in
	 * handleRequestIntent; only the ACTIVITY value leads to any action there.
	 */
	private final String REQUEST_TYPE_SERVICE = "SERVICE";
	private final String REQUEST_TYPE_ACTIVITY = "ACTIVITY";
	private final String REQUEST_TYPE_BROWSER = "URL";
	/**
	 * The ordinal of a constant is what goes over the wire in MGR_ANDROID_INTENT_RES, so
	 * ERROR_NONE is 0 and ERROR_PACKAGE_NAME is 1. Reordering the constants changes the codes the
	 * wearable receives.
	 */
	public enum ERROR_CODE{
		ERROR_NONE,
		ERROR_PACKAGE_NAME,
		ERROR_CLASS_NAME,
		ERROR_USER_CANCEL
	};
	
	/**
	 * Created in onCreate on the main looper and null before that; onWearableDisconnected checks
	 * for null before posting to it.
	 */
	private BnRHandler mBnRHandler;
	/**
	 * Handed to the device's SetupManager each time a status exchange finishes with result
	 * "connect".
	 */
	private final SyncHandler mDemoSyncHandler = new SyncHandler();
	
	/**
	 * Key in the bnr_deviceinfo preferences. It is set to false when a full or info-only sync
	 * starts and removed when the init-setting response arrives. The ready-for-restore handler
	 * reads it with default true, so an absent key means the last sync completed and an explicit
	 * false means it was interrupted.
	 */
	private final static String IS_DATASYNC_COMPLETED = "is_data_sync_completed";
	
	/**
	 * Set by setWearableInitialConnection to the inverse of the wearable's initialized flag, so a
	 * freshly initialized wearable reads as not having passed the EULA.
	 */
	private boolean mIsEulaPassedDevice = false;
	
	/**
	 * Only records the flag; the write is logged first so changes can be traced.
	 */
	public void setIsEulaPassed(boolean isPassed) {
		Log.i(TAG, "uu::setIsEulaPassed = " + isPassed);
        mIsEulaPassedDevice = isPassed;
    }
    public boolean getIsEulaPassed() {
    	return mIsEulaPassedDevice;
    }
	
	/**
	 * Package whose versionCode is read by getSafetyAssurancehVersionCode and sent in the
	 * init-setting request; 0 is sent when it is not installed.
	 */
	public static final String PACKAGE_NAME_SAFETY_ASSURANCE = "com.sec.android.app.safetyassurance";
	
	/**
	 * Values of the wearable's standalone_mode and sync_required fields. -1 also means the field
	 * was absent: HandleWatchInformationAfter stores -1 then, and the handlers treat -1 as the
	 * flow that is driven by needToGetAppInfo instead.
	 */
	private static final int CONNECTION_FLOW_PREVIOUS = -1;
	private static final int CONNECTION_FLOW_NORMAL = 0;
	private static final int CONNECTION_FLOW_SYNC_FULL_DATA = 1;
	private static final int CONNECTION_FLOW_SYNC_INFO_ONLY = 2;
	
	/**
	 * Copied from "is_initialed_watch" in each watch-info response. It decides whether full and
	 * info-only syncs ask for app info before or after the ready-for-restore exchange.
	 */
	private boolean mIsInitialedGear = false;
	/**
	 * Stays -1 until the first watch-info response. Only CONNECTION_FLOW_SYNC_FULL_DATA makes that
	 * response launch the on-wearable dialog activity.
	 */
	private int standalone_mode = CONNECTION_FLOW_PREVIOUS;
	/**
	 * Cleared on every watch-info response and set each time MGR_WEARABLE_READY_FOR_RESTORE_REQ is
	 * sent. The init-setting response reads it so the request goes out at most once per connection
	 * and the finished broadcast is sent instead the second time.
	 */
	private boolean mIsSendedReadyForRestoreReq = false;
	/**
	 * Cleared when the watch-info request goes out and set whenever status-exchange-done sends
	 * ready-for-restore. In the flow without sync_required it makes the ready-for-restore response
	 * ask for the forced app list and the next init-setting response finish the exchange.
	 */
	public static Boolean needToGetAppInfo = false;
	/**
	 * Holds the latest init-setting request until the delayed runnable sends it; the runnable
	 * nulls it after sending.
	 */
	private JSONObject initSyncJson = null;
	/**
	 * Updated only when a first-connection response carries a "data" value; otherwise the previous
	 * value is reused.
	 */
	public static boolean isInitialedWatch = false;

	/**
	 * Value passed as the "dialog_mode" extra when the setup-wizard alert activity is launched for
	 * full-data standalone mode.
	 */
	private static final int DIALOG_MODE_SHOW_ON_GEAR = 9001;

	/**
	 * Private so that getInstance is the only way to obtain the receiver.
	 */
	private ConnectionExchangeJSONReceiver() {
	}

	/**
	 * Creates the receiver on the first call; every later call returns the same object.
	 */
	public static ConnectionExchangeJSONReceiver getInstance(){
		if(instance == null)
			instance = new ConnectionExchangeJSONReceiver();
		
		return (ConnectionExchangeJSONReceiver) instance;
	}

	/**
	 * Binding the backup/restore handler to the main looper makes disconnect handling run on the
	 * main thread, whatever thread reports the disconnect.
	 */
	@Override
	public void onCreate() {
		Looper mLooper = Looper.getMainLooper();
		if (mLooper != null) {
			mBnRHandler = new BnRHandler(mLooper);
		}
	}

	@Override
	public void onDestroy() {
	    
	}

	/**
	 * Dispatches one incoming message by the id JSONUtil extracts from it. Most branches return
	 * true after handling. The SCS watch-info path, initial done, ready-for-restore, unmatched ids
	 * and several branches that fall out of the chain (EULA finished, init setting, intent and
	 * browser requests, wear status) return false.
	 */
	@Override
	public boolean onDataAvailable(final String deviceId, String data) {
		String msg_id = JSONUtil.getMsgId(data);
    	if(msg_id.equals(JSONUtil.HMMessage.MGR_WATCH_INFO_RES.getMsgId())){
    	    Log.i(TAG, "onDataAvailable() MGR_WATCH_INFO_RES");
    	    
    	    /* The Gear was connected again, so the ready-for-restore flag is reset. */
            mIsSendedReadyForRestoreReq = false;

    	    // Must run before the branch checks: it fills mIsInitialedGear and standalone_mode
    	    // from this same message and sets the socket's initialized flag.
    	    HandleWatchInformationBefore(data, deviceId);
    	    
    	    // For an SCS transport only the status request and the info storage run; the
    	    // setup-wizard and first-connection handling below is skipped.
    	    boolean isSCSConnection = ICHostManager.getInstance().isSCSConnection(deviceId);
    	    if(isSCSConnection){
    	        Log.i(TAG, "SCS::HandleWatchInformation()::SAP:: TransportType is TRANSPORT_SCS");
    	        
    			requestGetWearableStatus("connect", deviceId);
    			HandleWatchInformationAfter(data, deviceId);
    			
    			return false;
    	    }
            // Full-data standalone mode shows a dialog activity in the plugin package, with the
            // device id and DIALOG_MODE_SHOW_ON_GEAR. No status request is sent on this path, and
            // a launch failure is only printed.
            if (CONNECTION_FLOW_SYNC_FULL_DATA == standalone_mode) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setComponent(new ComponentName("com.samsung.android.gearfit2plugin",
						"com.samsung.android.gearfit2plugin.activity.setupwizard.SetupWizardAlertDialogActivity"));
				intent.putExtra("deviceId",deviceId);
				intent.putExtra("dialog_mode", DIALOG_MODE_SHOW_ON_GEAR);
				try {
					HMApplication.getAppContext().startActivity(intent);
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else if(ICHostManager.getInstance().isGearFirstConnection(deviceId)){
    	        Log.i(TAG, "onDataAvailable() Gear is first connection, now in SetupwizardConnectActivity");
    	        
    	        if (ICHostManager.getInstance().isGearInitialed(deviceId)) {
    	            try {
						IUHostManager.getInstance().setIsFirstConnection(true);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
    	        }

                // "connect" lets requestGetWearableStatus reuse a stored timestamp when the same
                // device reconnects.
                requestGetWearableStatus("connect", deviceId);
                
                HandleWatchInformationAfter(data, deviceId);
                
                IStatusManager mStatusMgr = null;
                try {
                    mStatusMgr = ManagerUtils.getStatusManager(deviceId);
                } catch (DeviceNotSupportedException e) {
                    e.printStackTrace();
                }
                if (mStatusMgr != null) {
                    mStatusMgr.getHostDevice().requestGetHostStatus();
                }
                
    	    } else {
    	        Log.d(TAG, "CM::Gear is first connection, now not in SetupwizardConnectActivity, Stop Json Message");
    	        ICHostManager.getInstance().resetReadyForRestoreTimer(deviceId);
    	        HandleWatchInformationAfter(data, deviceId);
    	        SharedPreferences settings = HMApplication.getAppContext().getSharedPreferences("bnr_hm_shared_preference",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("isFirstConnection", "true");
                editor.apply();
                
            	// The plugin runs as a separate process of this package whose name carries the
            	// ":plugin" suffix.
            	String gf2pluginName = HMApplication.getAppContext().getPackageName() + ":plugin";
				if (!CommonUtils.isProcessRunning(HMApplication.getAppContext(), gf2pluginName )) {
					Log.d(TAG, "CM::Gear2Plugin nor gearfit2plugin is not running");
					
				} else {
					if( CommonUtils.isActivityRunning(HMApplication.getAppContext(), "HMRootActivity") || 
							CommonUtils.isActivityRunning(HMApplication.getAppContext(), "HMSecondFragmentActivity") ){
						Log.d(TAG, "CM::gearfit2plugin is running");
						CommonUtils.showToast("RESET Gear Reconnecting...");
	    				
	    				Intent intent = new Intent(GlobalConst.ACTION_WRONG_CONNECTION_RESET_GEAR_RECONNECT);
	                	intent.putExtra("BTAddress", deviceId);
	    				BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
	    			} else {
	    				Log.d(TAG, "CM::need activity (gearfit2plugin) is not topactivity");
	    			
	    			}
				}
    	    }
    		return true;
    	    
    	}else if(msg_id.equals(JSONUtil.HMMessage.MGR_WEARABLE_STATUS_RES.getMsgId())){
    		Log.i(TAG, "onDataAvailable() MGR_WEARABLE_STATUS_RES");
    		IStatusManager mStatusMgr = null;
    		try {
				mStatusMgr = ManagerUtils.getStatusManager(deviceId);
			} catch (DeviceNotSupportedException e) {
				e.printStackTrace();
			} 
			String stringType = "";
			try {
				JSONObject jObject = new JSONObject(data);
				stringType = jObject.getString("type");
				
				android.util.Log.i(TAG, "ST::onDataAvailable()::MGR_WEARABLE_STATUS_RES" + "::" + stringType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HandleResponseGetWearableStatus(data, deviceId);
    		if(mStatusMgr != null){
    			mStatusMgr.refreshWearableDevices();
    			mStatusMgr.syncWearableStatus();
    		}
    		if (stringType.equalsIgnoreCase("sync")) {
    			SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
    			if(setupMgr != null)
    				setupMgr.manageSetupInfo(2);
    		}
    		return true;
    		
    	}else if(msg_id.equals(JSONUtil.HMMessage.MGR_HOST_STATUS_REQ.getMsgId())){
    		Log.i(TAG, "onDataAvailable() MGR_HOST_STATUS_REQ");
    		IStatusManager mStatusMgr = null;
    		try {
				mStatusMgr = ManagerUtils.getStatusManager(deviceId);
			} catch (DeviceNotSupportedException e) {
				e.printStackTrace();
			} 
			String stringType = "";
			try {
				JSONObject jObject = new JSONObject(data);
				stringType = jObject.getString("type");
				
				android.util.Log.i(TAG, "ST::onDataAvailableo::MGR_HOST_STATUS_REQ" + "::" + stringType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(mStatusMgr != null){
				mStatusMgr.getHostDevice().requestGetHostStatus();
			}
			
			try {
				SendHostStatusToWearableDevice(data, deviceId);
			} catch (Exception e) {
				e.printStackTrace();
			}
    		return true;
    		
    	}
    	else if(msg_id.equals(JSONUtil.HMMessage.MSG_INITIAL_DONE.getMsgId())) {
    		Log.d(TAG, "onDataAvailable() MSG_INITIAL_DONE ");
    		/*for apk-apps order*/
			JSONObject JSONOutObj = JSONUtil.toJSON( JSONUtil.HMMessage.MGR_APPS_ORDER_REQ, deviceId);
			JSONSender.getInstance().sendNotSecureMessage(JSONOutObj.toString());
			
			refreshSetupManagerAllData(false, deviceId);
			jsonSendInitSyncSettingValue(true, deviceId);
			return false;
    	}
		else if(msg_id.equals(JSONUtil.HMMessage.MGR_STATUS_EXCHANGE_DONE.getMsgId())) {
			Log.i(TAG, "CM::onDataAvailable() MGR_STATUS_EXCHANGE_DONE"+"...deviceId = " + deviceId);
			IStatusManager mStatusMgr = null;
			// Defaults to "connect", so a missing or unreadable "result" field is handled as a
			// connect.
			String connectStatus = "connect";
			try {
				mStatusMgr = ManagerUtils.getStatusManager(deviceId);
			} catch (DeviceNotSupportedException e) {
				e.printStackTrace();
			}
			if(mStatusMgr != null){
				mStatusMgr.refreshWearableDevices();
			}
			try {
				JSONObject jObject = new JSONObject(data);
				connectStatus = jObject.getString("result");
				
				android.util.Log.i(TAG, "ST::onDataAvailableo::MGR_STATUS_EXCHANGE_DONE" + "::" + connectStatus);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Stores the status-support flag and transport type under keys prefixed with the
			// device type. getWearableDeviceStatus reads "<type>_TransportType" back later.
			DeviceInfo mWearableInfo = StatusUtils.getDeviceInfo(deviceId);
			String newtimeStamp = null;
			if (mStatusMgr != null) {
				newtimeStamp = mStatusMgr.getTimeStamp();
			}
			if (mWearableInfo != null) {
				final String devicetype = mWearableInfo.getDeviceType();
				boolean isSupportWearableStatus = StatusUtils.isSupportFeatureWearable(deviceId, "support.devicestatus");
				PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(),deviceId, devicetype + "_SupportWearableStatus", isSupportWearableStatus);
				android.util.Log.i(TAG, "status::save devicetype = " + devicetype + " isSupportWearableStatus = " + isSupportWearableStatus);
				
				int transportType = ICHostManager.getInstance().getTransportType(deviceId);
				android.util.Log.i(TAG, "status::save transportType = " + transportType);
				PrefUtils.updatePreferenceInt(HMApplication.getAppContext(), devicetype + "_TransportType", transportType);
			}
			// Any result other than "connect" skips all setup and only stores the timestamp.
			if (connectStatus.equals("connect")) {
		        String deviceType = StatusUtils.getDeviceType(deviceId);
		        android.util.Log.i(TAG, "onDataAvailable() MGR_EXCHANGE_DONE. deviceType = " + deviceType + ", deviceid = " + deviceId);
		        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
		        if (setupMgr != null) {
					setupMgr.setDeviceType(deviceType);
					setupMgr.setDemoSyncHandler(mDemoSyncHandler);
		        	android.util.Log.i(TAG, "onDataAvailable() MGR_EXCHANGE_DONE. setupmanager deviceType is ready. deviceid="
		        			+ deviceId +", deviceType="+deviceType);
		        }
				
		    	// SCS connections refresh setup data, store the timestamp and schedule the
		    	// init-setting request, then return before any Bluetooth-only step.
		    	boolean isSCSConnection = ICHostManager.getInstance().isSCSConnection(deviceId);
		    	if(isSCSConnection){
					refreshSetupManagerAllData(false, deviceId);
		    		StatusUtils.putTimeStampFromPref(deviceId, newtimeStamp);
					jsonSendInitSyncSettingValue(true, deviceId);
					return true;
		    	}else{

					// An initialized wearable starts fresh: app and clock result files and the
					// dual-clock city preferences are cleared.
					if(ICHostManager.getInstance().isGearInitialed(deviceId))
					{
						clearAppClockResultData(deviceId);
	     				clearDualClockCityPref();

					}
					
					SamsungAccountController scs = (SamsungAccountController) SamsungAccountController.getInstance();
					scs.requestTokenFromHM(deviceId);
		        	
					// Checked before clearDataFolder runs. For an initialized wearable it is then
					// forced to false, so that wearable is never treated as having usable local
					// data.
					boolean hostManagerHasDataFiles = hasCurrentDeviceDataFiles(deviceId);

					if(ICHostManager.getInstance().isGearInitialed(deviceId))
					{
						clearDataFolder(deviceId);
						hostManagerHasDataFiles=false;
					}
					// last connected device
					SharedPreferences prefs = HMApplication.getAppContext().getSharedPreferences("connectedDevicesByType", Context.MODE_PRIVATE);
					Log.d(TAG, "CM::deviceTypeBefore = "+deviceType+", deviceID = " + deviceId);
					// Last device id recorded for this device type. With no device type this is
					// null, and an empty stored value also counts as a different wearable. For
					// example, stored "AA:BB" and deviceId "AA:BB" gives true; stored "" gives
					// false.
					String recentConnectedBtMacByDeviceType = (deviceType != null)? prefs.getString(deviceType, "") : null;
					boolean isConnectingSameWearableByType = false;
					if (recentConnectedBtMacByDeviceType != null) {
						if(recentConnectedBtMacByDeviceType.length() == 0) {
							isConnectingSameWearableByType = false;
						} else {
							isConnectingSameWearableByType = recentConnectedBtMacByDeviceType.equals(deviceId);
						}
					}
					Log.i(TAG, "CM::MGR_STATUS_EXCHANGE_DONE."
							+"   hostManagerHasDataFiles : "+hostManagerHasDataFiles+", isConnectingSameWearableByType = "+isConnectingSameWearableByType
							+", recentConnectedBtMacByDeviceType = "
							+ recentConnectedBtMacByDeviceType +", deviceid = " + deviceId);
					// The timestamp is stored before the reset decision, so it is kept even when
					// the flow stops for a reset.
					StatusUtils.putTimeStampFromPref(deviceId, newtimeStamp);

					// A wearable of this type that differs from the last one and is not freshly
					// initialized needs a reset. Full sync is turned off, isGearResetNeeded
					// becomes true and the timer is reset. The reset broadcast goes out only if
					// one of the three manager activities is on top. The return skips recording
					// this device as the last one connected.
					if (!isConnectingSameWearableByType && !ICHostManager.getInstance().isGearInitialed(deviceId)) {
						Log.e(TAG, "CM::MGR_STATUS_EXCHANGE_DONE  sendBroadcast to RESET GEAR");
						SharedPreferences.Editor editor2 = HMApplication.getAppContext()
								.getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE).edit();
						editor2.putString("is_fullsync_needed", "false");
						editor2.apply();

						android.util.Log.d(TAG, "CM::RESET::Gear needs to reset, sets preference to true");
						PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(), GlobalConst.HM_GLOBAL_PREF, "isGearResetNeeded", true);
						ICHostManager.getInstance().resetReadyForRestoreTimer(deviceId);
						if (CommonUtils.isTopActivity(HMApplication.getAppContext(), "HMLaunchActivity") ||
								CommonUtils.isTopActivity(HMApplication.getAppContext(), "HMRootActivity") ||
								CommonUtils.isTopActivity(HMApplication.getAppContext(), "HMSecondFragmentActivity")) {
							android.util.Log.d(TAG, "CM::RESET::GearManager is a topActivity, send broadcast");
							Intent intent = new Intent("android.intent.watchmanager.action.WEARABLE_RESET_NEEDED");
							intent.putExtra("deviceId", deviceId);
							BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
						} else {
							android.util.Log.d(TAG, "CM::RESET::GearManager is not a topActivity, nothing to do");
						}
						return true;
					}
					// From here on the wearable is accepted, so the reset flag is cleared and it
					// becomes the last connected device of its type.
					android.util.Log.d(TAG, "CM::RESET::Gear no need to reset, sets preference to false");
					PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(), GlobalConst.HM_GLOBAL_PREF, "isGearResetNeeded", false);

					SharedPreferences.Editor editor = prefs.edit();
					Log.d(TAG, "CM::deviceType = "+deviceType+", recentConnectedBtMacByDeviceType = "+recentConnectedBtMacByDeviceType +", deviceId = " +deviceId);
					editor.putString(deviceType, deviceId);
					editor.apply();

					DeviceManager deviceManager = null;
					try {
						deviceManager = WearableDeviceFactory.getInstance().getDeviceManager(deviceId);
						android.util.Log.d(TAG,"MGR_STATUS_EXCHANGE_DONE deviceManager = " + deviceManager);
					} catch (DeviceNotSupportedException e) {
						e.printStackTrace();
					}

					// True only when the same wearable reconnects without having been initialized.
					// It is stored per device type and read back by
					// getIsRestoreEulaPassNeededDevice.
					boolean restoreEulaPassNeeded = isConnectingSameWearableByType && !ICHostManager.getInstance().isGearInitialed(deviceId);
					Log.d(TAG, "onDataAvailable() MGR_STATUS_EXCHANGE_DONE. isConnectingSameWearableByType = " + isConnectingSameWearableByType
							+ ", isInitialedGear = " + ICHostManager.getInstance().isGearInitialed(deviceId));
					android.util.Log.d(TAG, "onDataAvailable() MGR_STATUS_EXCHANGE_DONE. RestoreEulaPassNeededDevicesByType saving <"
							+ deviceType + ">" + deviceId + "</" + deviceType);
					SharedPreferences.Editor eulaEditor = HMApplication.getAppContext()
							.getSharedPreferences("bnr_RestoreEulaPassNeededDevicesByType", Context.MODE_PRIVATE).edit();
					eulaEditor.putBoolean(deviceType, restoreEulaPassNeeded);
					eulaEditor.apply();

					// Without a device manager no ready-for-restore or app-info request is sent
					// from here, but the Wi-Fi and backup steps below still run.
					if (deviceManager != null){
						SharedPreferences settings2 = HMApplication.getAppContext().getSharedPreferences
								("bnr_deviceinfo", Context.MODE_PRIVATE);
						// Written by HandleWatchInformationAfter from the same connection's
						// watch-info response; -1 means the wearable did not send it.
						int sync_required =settings2.getInt("sync_required",-1);
						android.util.Log.d(TAG,"NCM::Exchange_done...sync_required = " + sync_required);
						if (sync_required != -1) {
							int gear2sync = sync_required;
							switch (gear2sync) {
								// Normal flow: go straight to ready-for-restore. Because
								// needToGetAppInfo becomes true, a later MGR_SYNC_ALL_RES only
								// clears it.
								case CONNECTION_FLOW_NORMAL: {
									mIsSendedReadyForRestoreReq = true;
									needToGetAppInfo = true;

									String msg = JSONUtil.toJSON(
											JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_REQ, deviceId).toString();
									JSONSender.getInstance().sendNotSecureMessage(msg);
									break;
								}
								// A sync starts, so it is marked incomplete. A non-initialized
								// wearable gets the app-info request first, and ready-for-restore
								// follows from the init-setting response once the app and icon
								// chain ends. An initialized wearable gets ready-for-restore now,
								// and its response sends the app-info request.
								case CONNECTION_FLOW_SYNC_FULL_DATA:
								case CONNECTION_FLOW_SYNC_INFO_ONLY:{
									android.util.Log.d(TAG, "CM::sync_required = " + gear2sync + ", mIsInitialedGear = " + mIsInitialedGear);
									SharedPreferences.Editor syncEditor = settings2.edit();
									syncEditor.putBoolean(IS_DATASYNC_COMPLETED, false);
									syncEditor.apply();
									if (!mIsInitialedGear) {
										sendGetInitialDataRequest(deviceId);
									} else {
										mIsSendedReadyForRestoreReq = true;
										needToGetAppInfo = true;
										String msg = JSONUtil.toJSON(
												JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_REQ, deviceId).toString();
										JSONSender.getInstance().sendNotSecureMessage(msg);
									}
									break;
								}
							}
						} else {
							if (hostManagerHasDataFiles && isConnectingSameWearableByType) {
								Context appContext = HMApplication.getAppContext();
								SharedPreferences sharedPref = appContext.getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
								boolean islocaleSyncFailedBefore = sharedPref.getBoolean("NEXT_CONNECTION_FULLSYNC", false);
								android.util.Log.d(TAG, "onDataAvailable()  MGR_STATUS_EXCHANGE_DONE.. NEXT_CONNECTION_FULLSYNC isLocaleSyncFailedBefore = " + islocaleSyncFailedBefore);
								if (islocaleSyncFailedBefore) {
									needToGetAppInfo = true;
									mIsSendedReadyForRestoreReq = true;
									String msg = JSONUtil.toJSON( JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_REQ, deviceId).toString();
									JSONSender.getInstance().sendNotSecureMessage(msg);
								}
								else {
									sendGetInitialDataRequest(deviceId);
								}

							} else {
								needToGetAppInfo = true;
								mIsSendedReadyForRestoreReq = true;
								String msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_REQ, deviceId).toString();
								JSONSender.getInstance().sendNotSecureMessage(msg);
							}
						}
					}

					// Bluetooth-only extras: Wi-Fi profiles are sent if syncing is enabled, this
					// is the first connection, or the platform supports Wi-Fi sync. Auto backup
					// starts if the wearable supports cloud backup and the per-device preference
					// is "true".
					if(ICHostManager.getInstance().isBTConnection(deviceId)){
						Context context = HMApplication.getAppContext();
						// The preference file name is the device id followed by
						// HOSTMANAGER_GLOBAL_PREFERENCE, so each wearable has its own
						// first-connection flag.
						boolean isFirstTimeConnection = PrefUtils.getPreferenceBoolean(context, deviceId + "HOSTMANAGER_GLOBAL_PREFERENCE", "isFirstConnection");
						if(PrefUtils.getPreferenceBoolean(context, "sync_wifi_profiles_available") || isFirstTimeConnection ||
								CommonUtils.isSupportWifiSync()) {
							android.util.Log.d(TAG, "handleStatusExchangeDone() MGR_STATUS_EXCHANGE_DONE. Send JSON Wifi data " + isFirstTimeConnection);
							WifiAPCollectorBase wifiAPCollector = WifiAPCollectorFactory.getWiFiCollectorInstance(context);
							wifiAPCollector.sendWifiData(deviceId, isFirstTimeConnection);
						}
						else
						{
							android.util.Log.d(TAG,"wifi profile sync has Offed, do not Exchange Data");
						}

						boolean isSupportCloud = StatusUtils.isSupportFeatureWearable(deviceId,
								"support.scloudbackup.phase1");
						if(isSupportCloud){

							String checkAutoBackup = PrefUtils.getPreference(context,deviceId, "auto_cloud_backup");
							// Boolean.valueOf returns true only for "true" in any letter case; any
							// other text, or no stored value, disables auto backup.
							boolean isAutobackUp = (checkAutoBackup != null ? Boolean.valueOf(checkAutoBackup) : false);

							if (isAutobackUp) {
								AutoBackupTriggerService.initService(context);

							}
						}
				
					}
		    	}
			}
			else{
				android.util.Log.d(TAG, "this is not bluetooth connection case");
				StatusUtils.putTimeStampFromPref(deviceId, newtimeStamp);
			}

			// Runs for both connect and non-connect results whenever device info exists. The
			// camera extra is whatever the feature map holds for "camera", null included.
			if (mWearableInfo != null) {
				android.util.Log.i(TAG,"ST:: intent DEVICEINFO_CONNECTED");	
				Intent intent = new Intent("com.samsung.android.hostmanager.DEVICEINFO_CONNECTED");
				intent.putExtra("modelNumber", mWearableInfo.getModelNumber());
				intent.putExtra("swVersion",mWearableInfo.getSwVersion());
				intent.putExtra("devicePlatform", mWearableInfo.getDevicePlatform());
				String tmpTypeCamera = mWearableInfo.getDeviceFeature().get("camera");
				intent.putExtra("camera", tmpTypeCamera);
				HMApplication.getAppContext().sendBroadcast(intent);
				saveSettingsDB_SpecificAppInstalled(deviceId);
			}

			return true;

		}
		else if(msg_id.equals(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_RES.getMsgId())){
			Log.i(TAG, "onDataAvailable() MGR_WEARABLE_DEVICE_STATUS_RES " + data);
			getWearableDeviceStatus(data, deviceId);			
			return true;
		}
		else if(msg_id.equals(JSONUtil.HMMessage.MGR_WEARABLE_BATTERY_USAGE_RES.getMsgId())){
			Log.i(TAG, "onDataAvailable() MGR_WEARABLE_BATTERY_USAGE_RES");
			getWearableBatteryUsageStatus(data, deviceId);			
			return true;
		}
		else if(msg_id.equals(JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_RES.getMsgId())){
			Log.i(TAG, "onDataAvailable() MGR_WEARABLE_RAM_USAGE_RES");
			getWearableRamUsageStatus(data, deviceId);			
			return true;
		}
		else if(msg_id.equals(JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_RES.getMsgId())){
			Log.i(TAG, "onDataAvailable() MGR_WEARABLE_SMART_MANAGER_RES");
			getWearableSmartManagerStatus(data, deviceId);
			return true;
		}
		else if(msg_id.equals(JSONUtil.HMMessage.MGR_WEARABLE_STORAGE_CAEAN_NOW_RES.getMsgId())){
			Log.i(TAG, "onDataAvailable() MGR_WEARABLE_STORAGE_CAEAN_NOW_RES");
			getWearableInfo(data, deviceId);
			return true;
		}
		else if(msg_id.equals(JSONUtil.HMMessage.MGR_WEARABLE_RAM_CAEAN_NOW_RES.getMsgId())){
			Log.i(TAG, "onDataAvailable() MGR_WEARABLE_RAM_CAEAN_NOW_RES");
			getWearableRamCleaned(data, deviceId);
			getWearableRamUsageInfo(data, deviceId);
			return true;
		}
    	else if(msg_id.equals(JSONUtil.HMMessage.MGR_FIRST_CONNECTION_RES.getMsgId())) {
    		android.util.Log.d(TAG, "onDataAvailable() MGR_FIRST_CONNECTION_RES");
    		HandleFirstConnection(data, deviceId);
    		return true;
		}
    	else if(msg_id.endsWith(JSONUtil.HMMessage.MGR_SYNC_ALL_RES.getMsgId())) {
    		Log.i(TAG,"onDataAvailable() MGR_SYNC_ALL_RES::needToGetAppInfo = "+needToGetAppInfo);
			int sync_required = HMApplication.getAppContext().getSharedPreferences(
					"bnr_deviceinfo", Context.MODE_PRIVATE).getInt("sync_required", -1);
			Log.d(TAG,"NCM::MGR_SYNC_ALL_RES...sync_required = "+sync_required);
			if (sync_required == -1) {
				if (!needToGetAppInfo) {
					mIsSendedReadyForRestoreReq = true;
					String msg = JSONUtil.toJSON( JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_REQ, deviceId).toString();
					JSONSender.getInstance().sendNotSecureMessage(msg);
				} else {
					needToGetAppInfo = false;
				}
			}
    		return true;
			
		}
		else if(msg_id.equals(JSONUtil.HMMessage.MGR_SETUPWIZARD_EULA_FINISHED_RES.getMsgId())) {
			Log.i(TAG, "onDataAvailable() MGR_SETUPWIZARD_EULA_FINISHED_RES");
			Intent intent = new Intent();
			intent.setAction("com.sec.android.app.MGR_B_SETUPWIZARD_FINISHED_MESSAGAE_REQ");
			BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
			HandleCheckOldVersion(data, deviceId);
		}
		else if(msg_id.equals(JSONUtil.HMMessage.MGR_EULA_SCREEN_LAUNCHED_RES.getMsgId())) {
			android.util.Log.i(TAG, "onDataAvailable() MGR_EULA_SCREEN_LAUNCHED_RES");
			return true;
		}
		else if(msg_id.equals(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES.getMsgId())) {
			Log.i(TAG, "onDataAvailable() MGR_WEARABLE_READY_FOR_RESTORE_RES::needToGetAppInfo = " + needToGetAppInfo);
			HMSAPSASocket socket = SAPHolder.getSocketByDeviceId(deviceId);
			socket.isConnecting = false;
			socket.isConnected = true;
			SAPHolder.setHostManagerConnectionType(-1);

			SharedPreferences deviceinfoPrefs = HMApplication.getAppContext().getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = deviceinfoPrefs.edit();
			editor.putString("is_fullsync_needed", "false");
			editor.apply();
			HandleSetupWizardReadyForRestoreRes(deviceId);
			PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), "", "hm_common_temp_pref",
					"fota_install_now", "false");

			int sync_required = deviceinfoPrefs.getInt("sync_required", -1);
			android.util.Log.d(TAG, "NCM::ReadyForRestore...sync_required = " + sync_required);
			// For full or info-only sync, watch-face resources are requested. An initialized
			// wearable has its app-info request sent now, which completes the ordering started in
			// status-exchange-done.
			if (sync_required != -1) {
				if (sync_required == CONNECTION_FLOW_SYNC_FULL_DATA || sync_required == CONNECTION_FLOW_SYNC_INFO_ONLY) {
					WatchFaceJSONReceiver.getInstance().sendRequestWatchFaceResource(deviceId);
					if (mIsInitialedGear) {
						sendGetInitialDataRequest(deviceId);
					}
				} else if (sync_required == CONNECTION_FLOW_NORMAL) {
					boolean isDataSynced = deviceinfoPrefs.getBoolean(IS_DATASYNC_COMPLETED, true);
					if (!isDataSynced) {
						Log.d(TAG, "CM::is_data_synced = " + isDataSynced + "...start full sync again.");
						SharedPreferences.Editor syncEditor = deviceinfoPrefs.edit();
						syncEditor.putInt("sync_required", 1);
						syncEditor.apply();
						sendGetInitialDataRequest(deviceId);
					} else if (!ICHostManager.getInstance().isSCSConnection(deviceId)) {
						callInitialDoneInternally(deviceId);
					}
				}
			} else if (needToGetAppInfo) {
				sendForceGetInitialDataRequest(deviceId);
			} else {
				WatchFaceJSONReceiver.getInstance().sendRequestWatchFaceResource(deviceId);
			}

			// Keep the device registry in sync with the connected device
			Context appContext = HMApplication.getAppContext();
			// The model was stored as "MODEL" by HandleWatchInformationAfter; an empty string is
			// used when it is absent.
			String modelNumber = deviceinfoPrefs.getString("MODEL", "");
			RegistryDbManagerWithProvider provider = new RegistryDbManagerWithProvider();
			List<DeviceRegistryData> modelList = provider.queryDevicebyModelNameRegistryData(modelNumber,
					HMApplication.getAppContext());
			// When the registry's first entry for this model belongs to another Bluetooth id,
			// entries for the model name are deleted. The add-or-update below then registers the
			// current device.
			if (modelList != null && modelList.size() != 0) {
				String deviceBtID = modelList.get(0).deviceBtID;
				if (deviceBtID != null && !deviceBtID.equals(deviceId)) {
					Log.d(TAG, "model_name = " + modelNumber);
					new RegistryDbManagerWithProvider().deleteDeviceRegistryDataDeviceModelName(modelNumber, appContext);
				}
			}
			List<DeviceRegistryData> deviceList = provider.queryDevicebyDeviceIdRegistryData(deviceId, appContext);
			// The auto-connection feature is stored in the registry as 1 or 0.
			int autoSwitchFeature = StatusUtils.isSupportFeatureWearable(deviceId, "support.connection.autoconnection")
					? 1 : 0;
			Log.d(TAG, "CM::autoSwitchFeature = " + autoSwitchFeature);
			if (deviceList.size() == 0) {
				Log.d(TAG, "device [" + deviceId + "] does not exist in DB, lets add");
				// 2 when IUHostManager reports the device connected, 1 when not, 0 when the remote
				// call fails.
				int connectionState;
				try {
					if (IUHostManager.getInstance().isConnected(deviceId)) {
						connectionState = 2;
					} else {
						connectionState = 1;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					connectionState = 0;
				}
				Log.d(TAG, "CM::device = " + deviceId + ", autoSwitch  = " + (autoSwitchFeature == 1));
				// If the first add returns null, a second add is tried with the constructor that
				// takes an extra "false" argument.
				if (provider.addDeviceRegistryData(new DeviceRegistryData(appContext.getPackageName(),
						CommonUtils.getConncectedBTAliasName(deviceId), CommonUtils.getOriginalBTName(deviceId), deviceId, 1,
						connectionState, modelNumber, autoSwitchFeature), appContext) == null) {
					Log.d(TAG, "CM::device is not added...");
					provider.addDeviceRegistryData(new DeviceRegistryData(appContext.getPackageName(),
							CommonUtils.getConncectedBTAliasName(deviceId), CommonUtils.getOriginalBTName(deviceId), deviceId, 1,
							connectionState, "false", modelNumber, autoSwitchFeature), appContext);
				}
			} else {
				// An existing entry keeps its stored device name unless a Bluetooth alias is
				// available; the connection state is written as 2.
				String deviceFixedName = deviceList.get(0).deviceFixedName;
				String originalBTName = CommonUtils.getOriginalBTName(deviceId);
				String aliasName = CommonUtils.getConncectedBTAliasName(deviceId);
				String deviceName = aliasName == null ? deviceList.get(0).deviceName : aliasName;
				Log.d(TAG, "device [" + deviceId + "] already in DB, dbName : " + deviceFixedName + "origBTName :"
						+ originalBTName);
				provider.updateDeviceConnectionState(deviceId, deviceName, originalBTName, 2, modelNumber, autoSwitchFeature,
						appContext);
			}

			// The same preference that status-exchange-done compares against, so the next
			// connection treats this device as the last one of its type.
			SharedPreferences.Editor typeEditor = HMApplication.getAppContext()
					.getSharedPreferences("connectedDevicesByType", Context.MODE_PRIVATE).edit();
			String deviceType = StatusUtils.getDeviceType(deviceId);
			ICHostManager.getInstance().resetReadyForRestoreTimer(deviceId);
			Log.d(TAG, "CM::deviceType = " + deviceType + ", deviceID = " + deviceId);
			typeEditor.putString(deviceType, deviceId);
			typeEditor.apply();
			try {
				IUHostManager.getInstance().sendMessageListToWMS(deviceId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return false;
		}
		else if (msg_id.equals(JSONUtil.HMMessage.MGR_APPS_INFO_RES.getMsgId())) {
			android.util.Log.i(TAG, "onDataAvailable() MGR_APPS_INFO_RES");
			HandleAppsInfoList(data, deviceId);
			return true;
			
		}
		else if (msg_id.equals(JSONUtil.HMMessage.MGR_APPS_ICON_RES.getMsgId())) {
			android.util.Log.i(TAG, "onDataAvailable() MGR_APPS_ICON_RES");
			HandleAppsIcon(data, deviceId);
			return true;
			
		}
    	else if(msg_id.equals(JSONUtil.HMMessage.MGR_SYNC_INIT_SETTING_RES.getMsgId())) {
			Log.i(TAG,"onDataAvailable() MGR_SYNC_INIT_SETTING_RES::needToGetAppInfo = "+needToGetAppInfo);
			SharedPreferences om = HMApplication.getAppContext().getSharedPreferences(
					"bnr_deviceinfo", Context.MODE_PRIVATE);
			int sync_required = om.getInt("sync_required", -1);
			android.util.Log.d(TAG,"NCM::MGR_SYNC_INIT_SETTING_RES...sync_required = "+sync_required);

			// UPS Mode
			JSONUtil.HMMessage hMessage = JSONUtil.HMMessage.MGR_SYNC_INIT_SETTING_RES;
			try {
				// An unreadable or missing ups_status throws inside this try and skips both UPS
				// branches; the flow decision below still runs.
				int ups_on = (Integer) JSONUtil.fromJSON(hMessage, data, "ups_status");
				// A value of 2 turns UPS on: the plugin state is sent, state 2 is posted to the
				// setup handler, the "off" then the "on" broadcasts go out and "2" is stored. Any
				// other value, for example 0 or 1, broadcasts off and stores "0".
				if (ups_on == 2) {
					Intent intent = new Intent("com.samsung.android.gearOPlugin.WebViewUIControl.getGMState");
					intent.putExtra("GMState", "0");
					BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);

					Bundle bundle = new Bundle();
					bundle.putInt("state", 2);
					Message msgUPS = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_CHANGE_UPS_STATE_FROM_WEARABLE);
					msgUPS.setData(bundle);
					HMSetupHandler.getInstance().sendMessage(msgUPS);

					Intent upsmode_off = new Intent("com.samsung.android.gearoplugin.wearable.upsmode_off");
					BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), upsmode_off);
					Log.d(TAG,"handleUPSModeStatusRequest broadcast upsmode off");

					Intent intent1 = new Intent("com.samsung.android.gearoplugin.wearable.upsmode");
					BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent1);
					SharedPreferences.Editor editor_om = HMApplication.getAppContext().getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE).edit();
					editor_om.putString("ups_mode_status_pref", String.valueOf(2));
					editor_om.apply();

					android.util.Log.d(TAG, "handleUPSModeStatusRequest broadcast upsmode;");
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("state", 0);
					Intent upsmode_off = new Intent("com.samsung.android.gearoplugin.wearable.upsmode_off");
					BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), upsmode_off);
					SharedPreferences.Editor editor_om = HMApplication.getAppContext().getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE).edit();
					editor_om.putString("ups_mode_status_pref", String.valueOf(0));
					editor_om.apply();

					android.util.Log.d(TAG, "handleUPSModeStatusRequest broadcast upsmode off");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only 0, 1 and 2 act; another stored value, for example 3, does nothing here.
			// Removing IS_DATASYNC_COMPLETED marks the sync finished, because the
			// ready-for-restore handler reads it with default true.
			if (sync_required != -1) {
				if((sync_required == CONNECTION_FLOW_NORMAL) || (sync_required == CONNECTION_FLOW_SYNC_FULL_DATA)||
						(sync_required == CONNECTION_FLOW_SYNC_INFO_ONLY)){

					android.util.Log.d(TAG, "CM::sync_required = " + sync_required + ", mIsInitialedGear = " + mIsInitialedGear
							+ ", mIsSendedReadyForRestoreReq = " + mIsSendedReadyForRestoreReq);

					try {
						SharedPreferences.Editor editor = om.edit();
						editor.remove(IS_DATASYNC_COMPLETED);
						editor.apply();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The first pass sends ready-for-restore. A second init-setting response in
					// the same connection finds the flag set and broadcasts DATA_EXCHANGE_FINISHED
					// instead.
					if(!mIsSendedReadyForRestoreReq) {
						mIsSendedReadyForRestoreReq = true;
						String msg = JSONUtil.toJSON( JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_REQ, deviceId ).toString();
						JSONSender.getInstance().sendNotSecureMessage(msg);
					}
					else{
						needToGetAppInfo = false;

						Intent intent = new Intent("com.samsung.android.hostmanager.DATA_EXCHANGE_FINISHED");
						intent.putExtra("deviceID", deviceId);
						BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
					}
				}
			} else if (!needToGetAppInfo) {
				mIsSendedReadyForRestoreReq = true;
				String msg = JSONUtil.toJSON( JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_REQ, deviceId ).toString();
				JSONSender.getInstance().sendNotSecureMessage(msg);
			} else {
				Intent intent = new Intent("com.samsung.android.hostmanager.DATA_EXCHANGE_FINISHED");
				intent.putExtra("deviceID", deviceId);
				BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
				WatchFaceJSONReceiver.getInstance().sendRequestWatchFaceResource(deviceId);
				needToGetAppInfo = false;
				SharedPreferences.Editor editor = HMApplication.getAppContext()
						.getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE).edit();
				editor.putBoolean("NEXT_CONNECTION_FULLSYNC", false);
				editor.apply();
				Log.d(TAG, "onDataAvailable() MGR_SYNC_INIT_SETTING_RES set NEXT_CONNECTION_FULLSYNC false");
			}
		}
		else if (msg_id.equals(JSONUtil.HMMessage.MGR_ANDROID_INTENT_REQ.getMsgId())){
			android.util.Log.i(TAG, "onDataAvailable() MGR_ANDROID_INTENT_REQ");
			handleRequestIntent(data, deviceId);
		}
		else if (msg_id.equals(JSONUtil.HMMessage.MGR_ANDROID_LAUNCH_REMOTE_BROWSER_REQ.getMsgId())){
			android.util.Log.i(TAG, "onDataAvailable() MGR_ANDROID_LAUNCH_REMOTE_BROWSER_REQ");
			handleRequestLaunchBrowser(data, deviceId);
		}
		else if (msg_id.equals(JSONUtil.HMMessage.MGR_NOTIFICATION_SHOW_WHILE_WEARING_GEAR_RES.getMsgId())) {
			android.util.Log.i(TAG, "onDataAvailable() MGR_NOTIFICATION_SHOW_WHILE_WEARING_GEAR_RES");
			android.util.Log.d(TAG, "show_while_wearing_gear res : " + data);

			// Cast without a null check, so the response must carry a numeric "wear_status".
			int wearStatus = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_NOTIFICATION_SHOW_WHILE_WEARING_GEAR_RES, data, "wear_status");
			android.util.Log.i(TAG, "[show] show_while_wearing_gear_res wear_status : " + wearStatus);

			SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
			SettingsSetup settingsSetup = (setupMgr != null) ? setupMgr.getSettingsSetup() : null;
			if (settingsSetup != null) {
			    settingsSetup.setGearWearOnOff(wearStatus);
			    android.util.Log.d(TAG, "[show] SetupManager: setGearWearOnOff() " + settingsSetup.getGearWearOnOff());
			} else {
			    android.util.Log.e(TAG, "settingsSetup is null!");
			}
			PrefUtils.updateGearWearOnOffPref(HMApplication.getAppContext(), "value", wearStatus);
			Utils.notifyGearWearOnOffChanged(HMApplication.getAppContext(), wearStatus);
		}
		return false;
	}
	/**
	 * Feeds a locally built MSG_INITIAL_DONE into JSONController's dispatch as if the wearable had
	 * sent it. The initial-done branch then runs here without a round trip, and nothing is sent to
	 * the wearable that could answer again.
	 */
	public void callInitialDoneInternally(String deviceId) {
		Log.d(TAG, "CM::callInitialDoneInternally()::deviceID = " + deviceId);

		JSONObject JSONOutObj2 = JSONUtil.toJSON( JSONUtil.HMMessage.MSG_INITIAL_DONE, deviceId);
		String msg = JSONOutObj2.toString();
		/*this is to treat message as coming from wear - to avoid loop call*/
		JSONController.getInstance().onDataAvailable(deviceId, msg);
	}
	/**
	 * Starts the connection flow: the watch-info response drives everything above, and the
	 * clock-order request goes out right after it.
	 */
	@Override
	public void onWearableConnected(String deviceId) {
		getWatchInformation(deviceId);
		getClockOrderInformation(deviceId);
	}
	/**
	 * With backup/restore support, message 1 carrying the device id is posted to the main-looper
	 * handler. A Wi-Fi collector that is still busy is told about the disconnect.
	 */
	@Override
	public void onWearableDisconnected(String deviceId, int reason) {
		
		if(StatusUtils.isSupportFeatureWearable(deviceId, "support.backuprestore")){
			if (mBnRHandler != null) {
				Message msg = mBnRHandler.obtainMessage(1, deviceId);
				msg.sendToTarget();
			}

		}
		else{
			android.util.Log.d(TAG,"onConnectionLost BnR not supported !!!!");
		}
		
		if (WifiAPCollectorBase.INSTANCE != null && !WifiAPCollectorBase.isIdle()) {
			WifiAPCollectorBase.INSTANCE.onWearableDisconnected();
		}
	}
	/**
	 * Clearing needToGetAppInfo here starts each connection from a clean state. The request
	 * carries the phone's Bluetooth address, the host manager version, 1, and the locale adjusted
	 * by handleUnsupportableLocaleUpdate.
	 */
	private void getWatchInformation(String deviceId){
		needToGetAppInfo = false;
		/*Sending  watch_info_req*/
		Locale locale = CommonUtils.handleUnsupportableLocaleUpdate(HMApplication.getAppContext().getResources().getConfiguration().locale);
		String localeStr = locale.toString();
		// Logs the locale being sent as event L101 before the request goes out.
		LoggerUtil.Builder lb = new LoggerUtil.Builder(HMApplication.getAppContext(), "L101");
		lb.setExtra(localeStr);
		lb.buildAndSend();
		JSONObject JSONOutObj = JSONUtil.toJSON( JSONUtil.HMMessage.MGR_WATCH_INFO_REQ,
				deviceId, BluetoothAdapter.getDefaultAdapter().getAddress(),
				CommonUtils.getHMVersion(), 1, localeStr);
		
		JSONSender.getInstance().sendNotSecureMessage(JSONOutObj.toString());

	}
	
	/**
	 * Asks the wearable for its clock order; the log line uses its own tag.
	 */
	private void getClockOrderInformation(String deviceId) {
		android.util.Log.e("Marlowe","getClockOrderInformation");
		JSONObject JSONOutObj = JSONUtil.toJSON( JSONUtil.HMMessage.MGR_CLOCKS_ORDER_REQ, deviceId );
		String sendMsg = JSONOutObj.toString();
		JSONSender.getInstance().sendNotSecureMessage(sendMsg);
	}
	/**
	 * Opens the URL sent by the wearable in a new task after waking the screen; a launch failure
	 * is logged and dropped.
	 */
	private void handleRequestLaunchBrowser(String data, String deviceId){
		Log.d(TAG, "CM::handleRequestLaunchBrowser()::deviceID = " + deviceId);

		String url = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_ANDROID_LAUNCH_REMOTE_BROWSER_REQ,data, "url");
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Turn on the screen first
		CommonUtils.wakeUpScreen(HMApplication.getAppContext());
		try {
			HMApplication.getAppContext().startActivity(intent);
		} catch (Exception e){
			Log.d(TAG, "CM::handleRequestLaunchBrowser()::Exception = " + e.toString());
			e.printStackTrace();
		}

	}
	/**
	 * This method will launch 'activity' of client apps
	 *
	 * @param data
	 */
	private void handleRequestIntent(String data, String deviceId) {
		Log.d(TAG, "CM::handleRequestIntent()::deviceID = " + deviceId);

		JSONUtil.HMMessage hMessage = JSONUtil.HMMessage.MGR_ANDROID_INTENT_REQ;
		String request_type = (String) JSONUtil.fromJSON(hMessage, data, "request_type");

		if (request_type != null && REQUEST_TYPE_ACTIVITY.equalsIgnoreCase(request_type)) {

			Intent sendIntent = new Intent();
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sendIntent.setComponent(new ComponentName(HMApplication.getAppContext().getPackageName(),
					HMApplication.getAppContext().getPackageName() + ".activity.CommonSendingIntentActivity"));

			// Receive the data
			String hostPackageName = (String) JSONUtil.fromJSON(hMessage, data, "host_package_name");
			String hostClassName = (String) JSONUtil.fromJSON(hMessage, data, "host_class_name");
			String remoteAppID = (String) JSONUtil.fromJSON(hMessage, data, "remote_app_id");
			String extraData = (String) JSONUtil.fromJSON(hMessage, data, "extra_data");
			// Unboxed directly, so the request must carry a boolean "reply_requested".
			boolean replyRequested = (Boolean) JSONUtil.fromJSON(hMessage, data, "reply_requested");

			// Basic Data Check - Package Name check
			if (!CommonUtils.isExistPackage(HMApplication.getAppContext(), hostPackageName)) {
				JSONObject JSONOutObj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_ANDROID_INTENT_RES, deviceId, remoteAppID, "", "failure", ERROR_CODE.ERROR_PACKAGE_NAME.ordinal());
				JSONSender.getInstance().sendNotSecureMessage(JSONOutObj.toString());
				return;
			}

			// Turn on the screen first
			CommonUtils.wakeUpScreen(HMApplication.getAppContext());

			// Pass received data to the activity
			sendIntent.putExtra("device_id", deviceId);
			sendIntent.putExtra("host_package_name", hostPackageName);
			sendIntent.putExtra("host_class_name", hostClassName);

			sendIntent.putExtra("remote_app_id", remoteAppID);
			sendIntent.putExtra("extra_data", extraData);
			sendIntent.putExtra("reply_requested", replyRequested);
			try {
				HMApplication.getAppContext().startActivity(sendIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (request_type != null && REQUEST_TYPE_SERVICE.equalsIgnoreCase(request_type)) {

		} else if (request_type != null && REQUEST_TYPE_BROWSER.equalsIgnoreCase(request_type)) {

		}
	}

	/**
	 * Reads the initialized flag and standalone mode, then publishes the flag as a per-device
	 * system setting "<deviceId>_is_initialed_watch". An initialized wearable also resets
	 * auto-update timing, application tips, the auto-switch preference and the push preferences.
	 * Finally the socket's initialized state is updated.
	 */
	private void HandleWatchInformationBefore(String data, String deviceId) {	
		JSONUtil.HMMessage hMessage = JSONUtil.HMMessage.MGR_WATCH_INFO_RES;
		mIsInitialedGear = (Boolean)JSONUtil.fromJSON(hMessage, data, "is_initialed_watch");
		standalone_mode = (Integer)JSONUtil.fromJSON(hMessage, data, "standalone_mode");
		Log.i(TAG, "HandleWatchInformation()    isInitialed = "+mIsInitialedGear + ", standalone_mode = "+standalone_mode);
	
		// From API 23 on the value goes through this app's provider Settings class; before that,
		// through the platform Settings.System.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Settings.System.putString(HMApplication.getAppContext().getContentResolver(), deviceId+"_is_initialed_watch",
					String.valueOf(mIsInitialedGear));
		} else {
			android.provider.Settings.System.putString(HMApplication.getAppContext().getContentResolver(),	deviceId+"_is_initialed_watch",
					String.valueOf(mIsInitialedGear));
	    }

		if (mIsInitialedGear) {
			AutoUpdateSettings.firstAutoUpdateTime(HMApplication.getAppContext());
			// Tips are switched off and then on, so the show setting ends up enabled after
			// whatever side effects setShow has on each change.
			ApplicationTipSettings.setShow(HMApplication.getAppContext(), false);
			ApplicationTipSettings.setShow(HMApplication.getAppContext(), true);

			String modelName = (String) JSONUtil.fromJSON(hMessage, data, "model_number");
			String androidversion = (String) JSONUtil.fromJSON(hMessage, data, "android_version");
			// Client based check for newer Samsung Apps versions, server based check otherwise
			if (CommonUtils.isAvailableSamsungAppsVersion(HMApplication.getAppContext(), 421000000)) {
				new ClientChecker(modelName, androidversion);
			}
			else {
				new ServerChecker().checkServer(deviceId);
			}
			PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "HOSTMANAGER_GLOBAL_PREFERENCE",
					"auto_switch_setting_value", String.valueOf(false));

			// PUSH
			Log.d("[PUSH]" + TAG, "HandleWatchInformation() Gear is initialed, clear push preference values, and retry register process");
			PushServicePrefUtil.clearPushServicePreference(HMApplication.getAppContext());
		}
		setWearableInitialConnection(deviceId, mIsInitialedGear);
	}
	/**
	 * Copies the watch-info fields into bnr_deviceinfo and system settings and decides whether a
	 * full sync is needed. All bnr_deviceinfo writes go through one editor, applied once at the
	 * end. SCS connections only clear the socket's initialized state.
	 */
	private void HandleWatchInformationAfter(String data, String deviceId){
		JSONUtil.HMMessage hMessage = JSONUtil.HMMessage.MGR_WATCH_INFO_RES;
	    
	    boolean isSCSConnection = ICHostManager.getInstance().isSCSConnection(deviceId);
	    if(isSCSConnection){
	    	android.util.Log.i(TAG, "SCS::HandleWatchInformation()::SAP:: TransportType is TRANSPORT_SCS");
	    	setWearableInitialConnection(deviceId, false);
	    	return;
	    }
	    
        SharedPreferences deviceinfoPrefs = HMApplication.getAppContext().getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = deviceinfoPrefs.edit();
		// When present, the wearable's own Bluetooth address replaces deviceId for the rest of
		// this method, including the reactivation-lock preferences and the full-sync broadcast.
		String dummydeviceId = (String) JSONUtil.fromJSON(hMessage, data, "bt_mac_address");
		if(dummydeviceId!=null){
			deviceId = dummydeviceId;
			android.util.Log.w(TAG, "deviceId from WMS = " + deviceId);
	    } 

		String smodel = (String) JSONUtil.fromJSON(hMessage, data, "model_number");
		// The old model and software version are read before the editor is applied, so the
		// full-sync check compares against the previous connection's values; "empty" stands for no
		// earlier value.
		String oldModel = deviceinfoPrefs.getString("MODEL", "empty");
		if(smodel != null){
			editor.putString("MODEL", smodel);
			
		}
		
		String sModelName = (String) JSONUtil.fromJSON(hMessage, data, "model_name");
		if(sModelName != null){
			editor.putString("MODEL_NAME", sModelName);
			// Strip the "(...)" suffix and the space before it
			String newModelName = sModelName;
			try{
				int modelPointer = sModelName.indexOf('(');
				if (modelPointer > 0) {
				    if (sModelName.charAt(modelPointer - 1) == ' ')
				        modelPointer--;
					newModelName = sModelName.substring(0, modelPointer);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Settings.System.putString(HMApplication.getAppContext().getContentResolver(), "connected_wearable_device_name",
						newModelName);
				} else {
				android.provider.Settings.System.putString(HMApplication.getAppContext().getContentResolver(),
						"connected_wearable_device_name", newModelName);
			}
			
		}
		
		
		String sAndroidVersion = (String) JSONUtil.fromJSON(hMessage, data, "android_version");
		if(sAndroidVersion != null)
			editor.putString("ANDROID_VERSION", sAndroidVersion);
		
		String sSwVersion = (String) JSONUtil.fromJSON(hMessage, data, "software_version");
		String oldsSwVersion = deviceinfoPrefs.getString("SOFTWARE_VERSION", "empty");
		if(sSwVersion != null)
			editor.putString("SOFTWARE_VERSION", sSwVersion);

		String number_of_contacts_tag = "device_contact_count";
		// The raw text is searched before the Integer cast, so a message without the key never
		// reaches the cast. The key text appearing anywhere in the message, even inside a value,
		// also passes.
		if(data!=null && data.contains(number_of_contacts_tag)){
			int number_of_contacts = (Integer)JSONUtil.fromJSON(hMessage, data, number_of_contacts_tag);
			android.util.Log.d(TAG, "CM::number_of_contacts = " + number_of_contacts);
			
			editor.putInt("NUMBER_OF_CONTACTS", number_of_contacts);
			
		}else{
			android.util.Log.d(TAG, "CM::number_of_contacts in not in there.");
		}
		
		android.util.Log.d(TAG, "NCM::data = " + data);
		String sync_required_tag = "sync_required";
		// An absent field stores -1. Every later handler reads -1 as the flow without
		// sync_required, so a stale value from an earlier wearable is never reused.
		if(data!=null && data.contains(sync_required_tag)){
			int sync_required = (Integer)JSONUtil.fromJSON(hMessage, data, sync_required_tag);
			android.util.Log.d(TAG, "NCM::sync_required = " + sync_required);
			
			editor.putInt("sync_required", sync_required);
			
		}else{
			editor.putInt("sync_required", -1);
		}
		
		// Whether a sales code is present decides db_motion_support here; HandleCheckOldVersion
		// writes it again after the EULA finishes.
		String sSalesCode = (String) JSONUtil.fromJSON(hMessage, data, "sales_code");
		if(sSalesCode != null){
			editor.putString("SALES_CODE", sSalesCode);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Settings.System.putInt(HMApplication.getAppContext().getContentResolver(), "db_motion_support", 1);
				} else {
				android.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(),
						"db_motion_support", 1);
			}

		}
		else{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Settings.System.putInt(HMApplication.getAppContext().getContentResolver(), "db_motion_support", 0);
				} else {
				android.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(),
						"db_motion_support", 0);
			}
		}
		
		String defaultPDClassName = (String) JSONUtil.fromJSON(hMessage, data, "default_pd_classname");
		android.util.Log.d(TAG, "HandleWatchInformation() defaultPDClassName= " + defaultPDClassName);
		// Empty strings are skipped as well as null, so a previously stored class name, clock
		// package or watch-face version survives an empty field.
		if (defaultPDClassName != null) {
			if(defaultPDClassName.length() > 0)
				editor.putString("DEFAULT_PD_CLASSNAME", defaultPDClassName);
		}
		String defaultClockPkgName = (String) JSONUtil.fromJSON(hMessage, data, "default_clock_pkgname");
		android.util.Log.d(TAG, "HandleWatchInformation() defaultClockPkgName= " + defaultClockPkgName);
		if (defaultClockPkgName != null) {
			if(defaultClockPkgName.length() > 0)
				editor.putString("DEFAULT_CLOCK_PKGNAME", defaultClockPkgName);
		}
		String watchfaceResourceFileVersion = (String) JSONUtil.fromJSON(hMessage, data, "watchface");
		android.util.Log.d(TAG, "HandleWatchInformation() watchfaceResourceFileVersion= " + watchfaceResourceFileVersion);
		if (watchfaceResourceFileVersion != null) {
			if(watchfaceResourceFileVersion.length() > 0)
				editor.putString("WATCHFACE_VERSION", watchfaceResourceFileVersion);
		}
		
        android.util.Log.d(TAG, "default_font_familyname deactivated temporarily");
        android.util.Log.d(TAG, "default_ime_classname deactivated temporarily");

        // The same value is stored under two keys of the per-device scs_pref_RL file. Unboxed
        // directly, so the message must carry a boolean.
        boolean isReactivationlocked = (Boolean)JSONUtil.fromJSON(hMessage, data,"isReactivationlocked");
        Log.d(TAG,"RL::HandleWatchInformation() isReactivationlocked= "+isReactivationlocked);

        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(),deviceId, "scs_pref_RL",
                "isReactivationlocked", String.valueOf(isReactivationlocked));
        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(),deviceId, "scs_pref_RL",
                "reactivation_lock_setting_value", String.valueOf(isReactivationlocked));


		// The connected version string is written through this app's Settings class on every API
		// level.
		if(sSwVersion != null){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Settings.System.putInt(HMApplication.getAppContext().getContentResolver(), "wmanager_support_more_notification",
						1);

				} else {
				android.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(),
						"wmanager_support_more_notification", 1);
			}

			Settings.System.putString(HMApplication.getAppContext().getContentResolver(),
                    "wmanager_connected_gear_version", sSwVersion);
        }

		// Same model with a changed software version needs a full sync
		if (!mIsInitialedGear && oldModel.equals(smodel) && !oldsSwVersion.equals(sSwVersion)) {
			editor.putString("is_fullsync_needed", "true");
			CommonUtils.increaseAppRatingCount(deviceId, 2, false);
			sendFullSyncNeededBroadcast(deviceId);
		} else {
			editor.putString("is_fullsync_needed", "false");
		}
		
		editor.apply();
		
		// Save sales code, model, swversion, serial of Gear
		String serial = (String) JSONUtil.fromJSON(hMessage, data, "serial");
		Log.d(TAG, "HandleWatchInformation() " + sSalesCode + " / " + smodel + " / " + sSwVersion + " / " + serial);


		// Sales code, model, software version and serial are copied to a separate preference file,
		// nulls included.
		SharedPreferences wifpfsPrefs = HMApplication.getAppContext().getSharedPreferences("bnr_wearableinfoforsamsungapps",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor wifpfsPrefsEditor = wifpfsPrefs.edit();
		wifpfsPrefsEditor.putString("CSC", sSalesCode);
		wifpfsPrefsEditor.putString("MODELNAME", smodel);
		wifpfsPrefsEditor.putString("SWVERSION", sSwVersion);
		wifpfsPrefsEditor.putString("SERIAL", serial);
		wifpfsPrefsEditor.apply();
		
		if (serial != null) {
			Settings.System.putString(HMApplication.getAppContext().getContentResolver(),
					"wmanager_connected_gear_serial", serial );
		}
	}

	/**
	 * Announces that a full sync is needed, with the address and Bluetooth name; nothing is sent
	 * while no application context exists.
	 */
	private void sendFullSyncNeededBroadcast(String devid) {
		Intent intent = new Intent();
		intent.setAction("com.samsung.android.watchmanager.ACTION_FULL_SYNC_NEEDED");
		intent.putExtra("device_address", devid);

		intent.putExtra("device_name", CommonUtils.getBTName(devid));
		if(HMApplication.getAppContext()!=null) {
			BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
			Log.d(TAG, "CM::sendFullSyncNeededBroadcast()::com.samsung.android.watchmanager.ACTION_FULL_SYNC_NEEDED");

		}
	}

	/**
	 * Builds a timestamp from the current time plus a suffix derived from the device address and
	 * stores it on the status manager. For "connect" it may reuse the stored timestamp. The
	 * timestamp is reset when the cached status file is missing or unparsable, and the request is
	 * sent with the final value.
	 */
	public void requestGetWearableStatus(String type, String deviceId) {
    	android.util.Log.i(TAG,"ST::requestGetWearableStatus():: type: " + type);
    	
		if(deviceId == null) {
			android.util.Log.e(TAG, "ST::deviceId is null. we can not sync status.");
			return;
		}
		
		IStatusManager mStatusMgr = null;
		try {
			mStatusMgr = ManagerUtils.getStatusManager(deviceId);
		} catch (DeviceNotSupportedException e) {
			e.printStackTrace();
		}
		
		if(mStatusMgr == null) {
			android.util.Log.e(TAG, "ST::requestGetWearableStatus::statusManager is null");
			return;
		}
		// Device-specific timestamp suffix built from the shifted address characters
		String strSymbol = "";
		// The suffix adds 10 to each character code of the address without colons. Example:
		// "0A:1F" becomes "0A1F", then '0'(48) to ':'(58), 'A'(65) to 'K'(75), '1'(49) to ';'(59),
		// 'F'(70) to 'P'(80), giving ":K;P".
		String strTimeStamp = deviceId.replace(":","");
		strTimeStamp.toUpperCase();
		StringBuilder buffer = new StringBuilder();
    	try{
    		for(int i=0; i<strTimeStamp.length(); i++) {
    			buffer.append((char)(strTimeStamp.charAt(i) + 10));
    			strSymbol = buffer.toString();
    		}
    	}catch(IndexOutOfBoundsException e){
    		e.printStackTrace();
    	}
		// Example: 12345 milliseconds with suffix ":K;P" gives "12345:K;P". The suffix is what
		// later identifies the same device on reconnection.
		strTimeStamp = Long.toString(System.currentTimeMillis()) + strSymbol;
      

   		mStatusMgr.setTimeStamp(strTimeStamp);
   		
   		// Only "connect" can reuse a stored timestamp. A changed host status first overwrites the
   		// stored value with a marker that lacks the suffix. A stored value equal to the new one
   		// (nothing stored yet) keeps the new one. A stored value containing this device's suffix
   		// is reused. Anything else gets the new one.
   		if(type.equals("connect")) {
   			boolean isChanged = mStatusMgr.isChangedHostStatus();
   			if(isChanged) {
            	StatusUtils.putTimeStampFromPref(deviceId, "HostStatus is changed");
            }
   			
   			String timeStampFromPref = getTimeStampFromPref(deviceId);
   			if(timeStampFromPref != null) {
				if(timeStampFromPref.equals(strTimeStamp)){
					android.util.Log.d(TAG, "ST::this is first connection. renew timestamp!");
				}else if(timeStampFromPref.contains(strSymbol)){
					android.util.Log.d(TAG, "ST::this is re-connection. keep this timestamp!");
					mStatusMgr.setTimeStamp(timeStampFromPref);
					strTimeStamp = timeStampFromPref;  // it's for log
				}else{
					android.util.Log.d(TAG, "ST::device is changed. renew timestamp");
				}
   			} else {
				android.util.Log.e(TAG, "ST::timeStampFromPref is null");
			}
   		}
   		
   		
		String deviceType = null;
		// The device type saved by writeWearableStatus names the cache folder. Before the first
		// status response the folder segment is the text "null".
		SharedPreferences prefs = HMApplication.getAppContext().getSharedPreferences("hmStatus_deviceType", Context.MODE_PRIVATE);
		deviceType = prefs.getString(deviceId, null);
		String wearableStatusFilePath = HMApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "hmStatus" + File.separator +
				deviceType + File.separator + "WearableStatus.xml";
		File wearableStaturFile = new File(wearableStatusFilePath);
		if(wearableStaturFile.exists()) {
			InputStream fis = null;
			try {
				fis = new BufferedInputStream(new FileInputStream(wearableStaturFile));
				// The file is parsed only to check that it is well-formed XML. Any failure, like a
				// missing file, replaces a reused timestamp with a fresh one.
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fis, null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				android.util.Log.e(TAG, "ST::WearableStatus.xml file is wrong.. timestamp reset..");
				strTimeStamp = Long.toString(System.currentTimeMillis()) + strSymbol;
				mStatusMgr.setTimeStamp(strTimeStamp);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				android.util.Log.e(TAG, "ST::WearableStatus.xml file is wrong.. timestamp reset..");
				strTimeStamp = Long.toString(System.currentTimeMillis()) + strSymbol;
				mStatusMgr.setTimeStamp(strTimeStamp);
			} catch (SAXException e) {
				e.printStackTrace();
				android.util.Log.e(TAG, "ST::WearableStatus.xml file is wrong.. timestamp reset..");
				strTimeStamp = Long.toString(System.currentTimeMillis()) + strSymbol;
				mStatusMgr.setTimeStamp(strTimeStamp);
			} catch (IOException e) {
				e.printStackTrace();
				android.util.Log.d(TAG, "ST::WearableStatus.xml file is wrong.. timestamp reset..");
				strTimeStamp = Long.toString(System.currentTimeMillis()) + strSymbol;
				mStatusMgr.setTimeStamp(strTimeStamp);
			} finally {
				if(fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			android.util.Log.d(TAG, "ST::WearableStatus.xml is not found. timestamp reset..");
			strTimeStamp = Long.toString(System.currentTimeMillis()) + strSymbol;
			mStatusMgr.setTimeStamp(strTimeStamp);
		}
		
		//backward-compatibility
        File file = HMApplication.getAppContext().getFileStreamPath("WearableStatus.xml");
        if (file.exists()) {
        	android.util.Log.d(TAG,"ST::old WearableStatus.xml deleting...");
        	boolean result = file.delete();
        	android.util.Log.d(TAG,"ST::file delete result="+result);
        }
   		android.util.Log.d(TAG, "ST::requestGetWearableStatus::" + type + "::" + strTimeStamp);
   		String sendMsg = JSONUtil.toJSON( JSONUtil.HMMessage.MGR_WEARABLE_STATUS_REQ, deviceId, type, strTimeStamp ).toString();
   		JSONSender.getInstance().sendNotSecureMessage(sendMsg);
   		
	}
    
    /**
     * Starts from the status manager's current timestamp and lets the "<type>_timestamp" entry
     * override it once a device type is known. With nothing stored the caller gets back its own
     * new value and takes the first-connection branch.
     */
    private String getTimeStampFromPref(String deviceId) {
		IStatusManager mStatusMgr = null;
		try {
			mStatusMgr = ManagerUtils.getStatusManager(deviceId);
		} catch (DeviceNotSupportedException e) {
			e.printStackTrace();
		}
    	SharedPreferences prefs = HMApplication.getAppContext().getSharedPreferences("hmStatus_timestamp", Context.MODE_PRIVATE);
    	String retStr = null;
    	if(mStatusMgr != null) {
    		retStr = mStatusMgr.getTimeStamp();
    	}
    	String modelName = null;
		SharedPreferences prefsDeviceType = HMApplication.getAppContext().getSharedPreferences("hmStatus_deviceType", Context.MODE_PRIVATE);
		modelName = prefsDeviceType.getString(deviceId, null);
    	if(modelName!=null) {
    		retStr = prefs.getString(modelName+"_timestamp", retStr);
    	} else {
    		android.util.Log.d(TAG, "ST:: getTimeStampFromPref modelName is not ready");
    	}
    	return retStr;
    }
    
	/**
	 * The response's "data" field holds the status XML as text, which is written unchanged.
	 */
	private void HandleResponseGetWearableStatus(String data, String deviceId){
		android.util.Log.i(TAG, "ST::HandleResponseGetWearableStatus");
		String wearableStatusXmlBytes = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_STATUS_RES, data, "data");
		writeWearableStatus(HMApplication.getAppContext(), wearableStatusXmlBytes, deviceId);
	}

	/**
	 * Takes the model from the XML, rejects models that would leave the hmStatus folder, records
	 * the device type the first time, then overwrites hmStatus/<model>/WearableStatus.xml with the
	 * whole text.
	 */
	private void writeWearableStatus(Context context, String dataMsg, String deviceId){
		IStatusManager mStatusMgr = null;
		try {
			mStatusMgr = ManagerUtils.getStatusManager(deviceId);
		} catch (DeviceNotSupportedException e2) {
			e2.printStackTrace();
		}
		
		String tagStart = "<modelNumber>";
        String tagEnd = "</modelNumber>";
        // Takes the text between the first opening and closing modelNumber tags;
        // "<a><modelNumber>X1</modelNumber>" gives "X1".
        String modelName = dataMsg.substring(dataMsg.indexOf(tagStart)+tagStart.length(), dataMsg.indexOf(tagEnd));
        android.util.Log.d(TAG, "ST::moldelName::" + modelName);
		
		String statusFolder = context.getFilesDir().getAbsolutePath() + File.separator + "hmStatus";
		String saveFolder = statusFolder + File.separator + modelName;
		// A model such as "../x" resolves outside hmStatus and is dropped before any preference or
		// file is written.
		if (!isInsideFolder(new File(statusFolder), new File(saveFolder))) {
			android.util.Log.e(TAG, "ST::writeWearableStatus::invalid modelName " + modelName);
			return;
		}
		
		SharedPreferences prefs = HMApplication.getAppContext().getSharedPreferences("hmStatus_deviceType", Context.MODE_PRIVATE);
		String deviceType = prefs.getString(deviceId, null);

		// The device-to-type mapping is written only once; later responses with another model
		// still save their file but leave the mapping unchanged.
		if(deviceType == null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(deviceId, modelName);
			editor.apply();
		}
		if (mStatusMgr != null) {
			mStatusMgr.setModelName(new String(modelName));
		}
    
		File dir = new File(saveFolder);
		if(!dir.exists()) {
			boolean mkdirsResult = dir.mkdirs();
			android.util.Log.d(TAG, "ST::HandleResponseGetWearableStatus::mkdirs result=" + mkdirsResult);
		}
        OutputStream bos = null;
        File file = new File(dir, "WearableStatus.xml");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream( fos );
            android.util.Log.d( TAG, "writeFileToDeviceDataFolder() fos = " + bos );
            try {
            	bos.write(dataMsg.getBytes());
            	bos.flush();
            } finally {
                bos.close();
            }
            fos.close();
        }
        catch ( FileNotFoundException e )
        {
            e.printStackTrace();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }
	}
	
	/**
	 * Compares canonical paths, so "..", "." and links are resolved first. With base /f/hmStatus,
	 * /f/hmStatus/X1 passes while /f/hmStatusX fails because a separator must follow the base. An
	 * IOException counts as outside.
	 */
	private static boolean isInsideFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Sends HostStatus.xml to the wearable over the secure channel, with the request's type and
	 * the "finished" flag from preapkinstall. A missing file or bad JSON throws to the caller,
	 * which prints it.
	 */
	private void SendHostStatusToWearableDevice(String data, String deviceId) throws Exception {
		android.util.Log.i(TAG, "ST::SendHostStatusToWearableDevice()::deviceId = " + deviceId);
		StringBuilder builder = new StringBuilder();
		String filePath = HMApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "hmStatus" + 
		        File.separator + "HostStatus.xml";
		File file = new File(filePath);
		android.util.Log.d(TAG,"ST::SendHostStatusToWearableDevice::filePath="+filePath+" "+file.exists());
	        InputStream bis = new BufferedInputStream(new FileInputStream(file));
	        // available() is used as the file size: more than 10,000,000 bytes cancels the reply.
	        if( bis.available()>10000000 ){
	        	 android.util.Log.e(TAG, "SendHostStatusToWearableDevice:: InputStream too large !!!!!! Failed to send apps order...");
	        	 bis.close();
	        	 return ;
	         }
	         // Bytes are read in chunks into the buffer and each chunk is decoded with the
	         // platform default charset.
	         byte[] buf = new byte[bis.available()];
	         try {
	             int sz = 0;
	             while ((sz = bis.read(buf)) > 0){
	            	 builder.append(new String(buf, 0, sz));
	             }
			} finally {
				bis.close();
			}
	         String stringType = "";
	         JSONObject jObject = new JSONObject(data);
	    	 stringType = jObject.getString("type");
	    	 SharedPreferences aprefs = HMApplication.getAppContext().getSharedPreferences("preapkinstall", Context.MODE_PRIVATE);
	         // Defaults to true when the preapkinstall file has never recorded a value.
	         boolean bFinished = aprefs.getBoolean("finished", true);
	         String send = JSONUtil.toJSON( JSONUtil.HMMessage.MGR_HOST_STATUS_RES, deviceId, builder.toString(), stringType, "" + bFinished ).toString();
	         JSONSender.getInstance().sendSecureMessage(send);
	}
	/**
	 * Saves a clock list and its setting, image and result files into the device data folder, then
	 * replies success only if clocklist.xml and every named image exist afterwards.
	 */
	private void HandleClockList(String data, String deviceId){
		if (data == null) {
			Log.e(TAG, "data is null!!!");
			return;
		}
		
		android.util.Log.d(TAG, "HandleClockList data.length= " + data.length());
		JSONUtil.HMMessage hMessage = JSONUtil.HMMessage.MGR_CLOCKS_LIST_REQ;
		
		String clocklist_str = (String)JSONUtil.fromJSON(hMessage, data, "clocklist");
		Log.d(TAG, "HandleClockList() clocklist = " + clocklist_str);
		
		// Each name array is paired by index with its data array; the "settinganmearray" key is
		// read as spelled.
		String[] setting_name = JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(hMessage, data, "settinganmearray"));
        String[] setting_data = JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(hMessage, data, "settingdataarray"));
        String[] image_name = JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(hMessage, data, "imagenamearray"));
        String[] image_data = JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(hMessage, data, "imagedataarray"));
        String[] result_name= JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(hMessage, data, "resultnamearray"));
        String[] result_data= JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(hMessage, data, "resultdataarray"));
        
        /*data is saved to deviceManager's path*/
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
        setupMgr.writeFileToDeviceDataFolder("clocklist.xml", clocklist_str);
        
        
    	if (setting_name != null && setting_data != null) {
    		android.util.Log.d(TAG,"setting_name.length = "+setting_name.length+", setting_data.length = "+setting_data.length);
    		if (setting_name.length > 0 && setting_data.length > 0) {
    			int setting_name_count = setting_name.length;
    			android.util.Log.d(TAG,"setting_name_count : "+setting_name_count);
    			for (int i = 0; i < setting_name_count; i++) {
    				if (setting_name[i] != null) {
    					android.util.Log.d(TAG,"setting_name[" + i + "] = " + setting_name[i]);
    					// The literal text "null" marks an entry without a settings file and is
    					// skipped.
    					if (!setting_name[i].equals("null")) {
    							setupMgr.writeFileToDeviceDataFolder(setting_name[i], setting_data[i]);
    					}
    				}
    			}
    		}
    	} else {
    		android.util.Log.e(TAG, "setting_name is NULL");
    	}
    	
    	try {
    	if (image_name != null && image_data != null) {
    		android.util.Log.d(TAG,"image_name.length = "+image_name.length+", image_data.length = "+image_data.length);
    		if (image_name.length > 0 && image_data.length > 0) {
    			int image_name_count = image_name.length;
    			android.util.Log.d(TAG,"image_name_count : "+image_name_count);
    			
    			for (int i = 0; i < image_name_count; i++) {
    				if (image_name[i] != null) {
    					android.util.Log.d(TAG,"image_name["+i+"] = "+image_name[i]);
    					byte[] image_data_bytes = Base64.decode(image_data[i], Base64.DEFAULT);
    					setupMgr.writeFileToDeviceDataFolder(image_name[i], image_data_bytes);
    				}
    			}
    		}
    	} else {
    		android.util.Log.e(TAG, "image_name is NULL");
    	}
    	} catch (IllegalArgumentException e) {
    		// Invalid base64 clock image data; the Gear is still answered with success
    		e.printStackTrace();
    		Log.e(TAG, "fail to receive clock data");
    		Log.e(TAG, "PLM issue - P150825-02308");
    		JSONObject JSONOutObj = JSONUtil.toJSON( JSONUtil.HMMessage.MGR_CLOCKS_LIST_RES, deviceId, "success", 0);
    		String sendMsg = JSONOutObj.toString();
    		JSONSender.getInstance().sendNotSecureMessage(sendMsg);
    		return;
    	}
    	
    	if (result_name != null && result_data != null) {
    		android.util.Log.d(TAG,"result_name.length = "+result_name.length+", result_data.length = "+result_data.length);
    		// Result files are written only when both arrays are non-empty and the same length;
    		// null names are skipped.
    		if (result_name.length > 0 && result_data.length > 0 && result_name.length == result_data.length) {
    			int result_name_count = result_name.length;
    			android.util.Log.d(TAG,"result_name_count : "+result_name_count);
    			
    			for (int i = 0; i < result_name_count; i++) {
    				if (result_name[i] != null) {
    					android.util.Log.d(TAG,"result_name["+i+"] = "+result_name[i]);
    					setupMgr.writeFileToDeviceDataFolder(result_name[i], result_data[i]);
    				}
    			}
    		}
    	} else {
    		android.util.Log.e(TAG, "result_name is NULL");
    	}
    	
		// Verification goes by file existence alone, and an absent image array counts as complete.
		boolean isClockExists = setupMgr.isFileExists("clocklist.xml");
		int image_name_count = image_name != null ? image_name.length : 0;
		boolean ret = true;
		for (int i = 0; i < image_name_count; i++) {
			if (!setupMgr.isFileExists(image_name[i])) {
				ret = false;
				break;
			}
		}
		boolean imageFileChecker = ret;
		
		Log.d(TAG, "isClockExists : "+isClockExists+", imageFileChecker : "+imageFileChecker);
		
		if (isClockExists && imageFileChecker) {
			android.util.Log.d(TAG, "clock data received successfully");
			android.util.Log.d(TAG, "COPYING setting files to SD card..");
			
	    	JSONObject JSONOutObj = JSONUtil.toJSON( JSONUtil.HMMessage.MGR_CLOCKS_LIST_RES, deviceId, "success", 0);
			String sendMsg = JSONOutObj.toString();
			JSONSender.getInstance().sendNotSecureMessage(sendMsg);
		} else {
			android.util.Log.e(TAG, "fail to receive clock data");
	    	JSONObject JSONOutObj = JSONUtil.toJSON( JSONUtil.HMMessage.MGR_CLOCKS_LIST_RES, deviceId, "failure", 0);
			String sendMsg = JSONOutObj.toString();
			JSONSender.getInstance().sendNotSecureMessage(sendMsg);
		}
		android.util.Log.i(TAG, "requestClockListXML...END");
	}

    /**
     * Writes create_clocklist.xml and its settings files into the create-clock settings folder.
     * The reply depends only on whether the list file exists.
     */
    private void HandleCreateClockList(String data, String deviceId){
		if (data == null) {
			android.util.Log.e(TAG, "data is null!!!");
			return;
		}
		
		android.util.Log.d(TAG, "HandleCreateClockList data.length= " + data.length());
		JSONUtil.HMMessage hMessage = JSONUtil.HMMessage.MGR_CREATE_CLOCKS_LIST_REQ;
		
		String clocklist_str = (String)JSONUtil.fromJSON(hMessage, data, "clocklist");
		android.util.Log.d(TAG, "HandleCreateClockList() clocklist = " + clocklist_str);
		
    	String[] setting_name = JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(hMessage, data, "settinganmearray"));
    	String[] setting_data = JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(hMessage, data, "settingdataarray"));
    	SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
        setupMgr.writeFileToDeviceDataFolder("create_clocklist.xml", clocklist_str);
        if (setting_name != null && setting_data != null) {
    		android.util.Log.d(TAG,"setting_name.length = "+setting_name.length+", setting_data.length = "+setting_data.length);
    		if (setting_name.length > 0 && setting_data.length > 0) {
    			int setting_name_count = setting_name.length;
    			for (int i = 0; i < setting_name_count; i++) {
    				if (setting_name[i] != null) {
    					android.util.Log.d(TAG,"setting_name[" + i + "] = " + setting_name[i]);
    					if (!setting_name[i].equals("null")) {
    						setupMgr.writeFileToCreateClockSettingsXmlFolder(setting_name[i], setting_data[i]);
    					}
    				}
    			}
    		}
    	} else {
    		android.util.Log.e(TAG, "setting_name is NULL");
    	}
        
        boolean isClockExists = setupMgr.isFileExists("create_clocklist.xml");
		
		android.util.Log.d(TAG, "isClockExists-" + isClockExists);
		
		if (isClockExists) {
			android.util.Log.d(TAG, "clock data received successfully");
			android.util.Log.d(TAG, "COPYING setting files to SD card..");
			
	    	JSONObject JSONOutObj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_CREATE_CLOCKS_LIST_RES, deviceId, "success", 0);
			String sendMsg = JSONOutObj.toString();
			JSONSender.getInstance().sendNotSecureMessage(sendMsg);
		} else {
			android.util.Log.d(TAG, "fail to receive clock data");
	    	JSONObject JSONOutObj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_CREATE_CLOCKS_LIST_RES, deviceId, "failure", 0);
			String sendMsg = JSONOutObj.toString();
			JSONSender.getInstance().sendNotSecureMessage(sendMsg);
		}
		android.util.Log.i(TAG, "requestCreateClockListXML...END");
	}
    
    /**
     * Saves the clock, app and font lists and the settings and result files sent by the wearable,
     * then continues the chain by sync_required. For 1, icons are requested and their response
     * produces initial done. For 2, icons are requested and initial done is produced immediately.
     * Other values stop here.
     */
    public void HandleAppsInfoList(String data, String deviceId){
        if (data == null) {
            android.util.Log.e(TAG, "data is null!!!");
            return;
        }

        android.util.Log.d(TAG, "HandleAppsInfoList data.length= " + data.length());

        JSONUtil.HMMessage hMessage = JSONUtil.HMMessage.MGR_APPS_INFO_RES;
        if( hMessage != null ){
            String[] setting_xml_name = JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(hMessage, data, "settingnamearray"));
            String[] setting_xml_data = JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(hMessage, data, "settingdataarray"));
            String[] result_xml_name = JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(hMessage, data, "resultnamearray"));
            String[] result_xml_data = JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(hMessage, data, "resultdataarray"));
            String clocklist_xml_data = (String) JSONUtil.fromJSON(hMessage, data, "clocklist");
            String wapplist_xml_data = (String) JSONUtil.fromJSON(hMessage, data, "wapplist");
            String fontlist_xml_data = (String) JSONUtil.fromJSON(hMessage, data, "fontlist");
            
            SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
            if (setupMgr == null) {
            	android.util.Log.e(TAG, "setupmgr is null!!!");
            	return;
            }
            if( clocklist_xml_data != null )
                setupMgr.writeFileToDeviceDataFolder("clocklist.xml", clocklist_xml_data);
            if( wapplist_xml_data != null )
                setupMgr.writeFileToDeviceDataFolder("wapplist.xml", wapplist_xml_data);
            if( fontlist_xml_data != null )
                setupMgr.writeFileToDeviceDataFolder("fontlist.xml", fontlist_xml_data);

            if(setting_xml_name != null && setting_xml_data != null ){
            	
                // Pairs where either side is null are skipped, and "null" names are only logged.
                for( int i=0; i<setting_xml_name.length; i++ ){
                    if( setting_xml_data[i] == null || setting_xml_name[i] == null )
                        continue;
                    
                    if( setting_xml_name[i].equals("null") )
                        android.util.Log.d(TAG, "settings.xml : no setting file");
                    else{
                        android.util.Log.d(TAG, "settings.xml : have setting file");
                        try{
                            setupMgr.writeFileToDeviceDataFolder(setting_xml_name[i], setting_xml_data[i]);
                        }
                        catch( Exception e ){
                            e.printStackTrace();
                        }
                    }
                }
            }
            else{
                android.util.Log.d(TAG, "setting_xml_name == null");
            }

            if( result_xml_name != null && result_xml_data != null ){
                // The loop stops at the shorter of the two arrays, so arrays of different length
                // still write their common pairs.
                for( int i=0; i<result_xml_name.length && i<result_xml_data.length; i++ ){
                    if( result_xml_name[i] == null )
                        continue;
                    if( result_xml_name[i].equals("null") )
                    	android.util.Log.d(TAG, "settings.xml : no setting file");
                    else{
                    	android.util.Log.d(TAG, "result.xml : have setting file");
                        try{
                            setupMgr.writeFileToDeviceDataFolder(result_xml_name[i], result_xml_data[i]);
                        }
                        catch( Exception e ){
                            e.printStackTrace();
                        }
                    }
                }
            }
            else{
            	android.util.Log.d(TAG, "result_xml_name == null");
            }
        }
            int syncRequired = HMApplication.getAppContext().getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE).getInt("sync_required", -1);
            android.util.Log.d(TAG, "HandleAppsInfoList() :: sync_required from  SharedPreferences::: "+syncRequired);
            if(syncRequired == 1) {
                if(!ICHostManager.getInstance().isSCSConnection(deviceId)){
					JSONObject JSONOutObj = JSONUtil.toJSON( JSONUtil.HMMessage.MGR_APPS_ICON_REQ, deviceId, "all");
					String sendMsg = JSONOutObj.toString();
					JSONSender.getInstance().sendNotSecureMessage(sendMsg);
                	
                }
			} else if(syncRequired == 2) {
                if(!ICHostManager.getInstance().isSCSConnection(deviceId)){
					JSONObject JSONOutObj = JSONUtil.toJSON( JSONUtil.HMMessage.MGR_APPS_ICON_REQ, deviceId, "all");
					String sendMsg = JSONOutObj.toString();
					JSONSender.getInstance().sendNotSecureMessage(sendMsg);

                }
				callInitialDoneInternally(deviceId);
			}

    }

    /**
     * Saves the decoded icons, broadcasts MGR_APPS_ICON_RES and then produces initial done, which
     * continues to the app order and init-setting steps. This runs even when no icon arrays
     * arrived; only a missing setup manager returns early.
     */
    public void HandleAppsIcon(String data, String deviceId){
        if (data == null) {
            android.util.Log.e(TAG, "data is null!!!");
            return;
        }
        android.util.Log.d(TAG, "HandleAppsIcon data.length() = " + data.length());

        JSONUtil.HMMessage hMessage = JSONUtil.HMMessage.MGR_APPS_ICON_RES;
        String[] image_name = JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(hMessage, data, "imagenamearray"));
        String[] image_data = JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(hMessage, data, "imagedataarray"));
        if (image_name != null && image_data != null) {
            android.util.Log.d(TAG,"HandleAppsIcon image_name.length "+image_name.length + " image_data.length "+image_data.length);
            SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
            if (setupMgr == null) {
            	android.util.Log.e(TAG, "setupmgr is null!!!");
            	return;
            }
            int image_name_count = image_name.length;
            for (int i = 0; i < image_name_count; i++) {
            	android.util.Log.d(TAG, "save image file");
                // Null data entries are skipped, so their icons are not written.
                if (image_data[i] != null) {
                    byte[] image_data_bytes = Base64.decode(image_data[i], Base64.DEFAULT);
                    setupMgr.writeFileToDeviceDataFolder(image_name[i], image_data_bytes);
                }
            }
        }
        
		Intent intent = new Intent("MGR_APPS_ICON_RES");
		BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
		callInitialDoneInternally(deviceId);
	}

    /**
     * Parses the item list and logs the package name of each item whose PreLoad text is "false";
     * nothing is stored. Any parse error is logged and the stream is still closed.
     */
    private void saveNonPreloadAppInfo(File xmlFile){
        android.util.Log.d(TAG, "saveNonPreloadAppInfo() ");
        InputStream fis = null;
        try {
            fis = new BufferedInputStream( new FileInputStream (xmlFile));

            Document doc;

            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fis);
            
            android.util.Log.d(TAG, "InputStream :: fis =  " + fis);
            android.util.Log.d(TAG, "Document :: doc =  " + doc);
            
            NodeList nodelist = doc.getElementsByTagName("item");
            int nodeListLength = nodelist.getLength();
            
            android.util.Log.d(TAG, "nodelist :: nodeListLength =  " + nodeListLength);

            for( int i=0; i<nodeListLength; i++ ){
            	
                Element iteminfo = (Element)nodelist.item(i);
                
                android.util.Log.d(TAG, "Element :: iteminfo =  " + iteminfo);
                
                String preLoad = iteminfo.getElementsByTagName("PreLoad").item(0).getTextContent();
                
                android.util.Log.d(TAG, "String :: preLoad =  " + preLoad);

                if("false".equalsIgnoreCase(preLoad)){
                    String packageName = iteminfo.getElementsByTagName("PackageName").item(0).getTextContent();
                    android.util.Log.d(TAG,"non-preload app package name = " +packageName);
                }

            }
        } catch (ParserConfigurationException e) {
        	android.util.Log.e(TAG, "ParserConfigurationException e = " + e);
        } catch (Exception e) {
        	android.util.Log.e(TAG, "Exception e = " + e);
            e.printStackTrace();
        }finally{
            try {
                if(fis != null){
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Writes fontlist.xml and the font settings, images and result files, then replies success
	 * only if the list and every image exist.
	 */
	public void HandleFontList(String data, String deviceId){
		if (data == null) {
			android.util.Log.e(TAG, "data is null!!!");
			return;
		}
		android.util.Log.d(TAG, "HandleFontList data.length= " + data.length());
		JSONUtil.HMMessage hMessage = JSONUtil.HMMessage.MGR_FONT_LIST_REQ;
		if(hMessage == null){
			android.util.Log.e(TAG, "Message is null!!!");
			return;
		}
		
		String fontlist_str = (String)JSONUtil.fromJSON(hMessage, data, "fontlist");
		if(fontlist_str != null){
			android.util.Log.d(TAG, "HandleFontList() Fontlist = " + fontlist_str);
			
			String[] setting_name = JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(hMessage, data, "settinganmearray"));
	        String[] setting_data = JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(hMessage, data, "settingdataarray"));
			String[] image_name = JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(hMessage, data, "imagenamearray"));
			String[] image_data = JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(hMessage, data, "imagedataarray"));
			String[] result_name= JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(hMessage, data, "resultnamearray"));
			String[] result_data= JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(hMessage, data, "resultdataarray"));
			
			if( setting_name != null && setting_data != null ){
				for(int i=0; i < setting_name.length; i++){
					android.util.Log.d(TAG, "HandleFontList() setting_name[" + i + "] = " + setting_name[i] + " :: setting_data = " + setting_data[i]);
				}
			}
			if( image_name != null && image_data != null ){
				for(int i=0; i < image_name.length; i++){
					android.util.Log.d(TAG, "HandleFontList() image_name[" + i + "] = " + image_name[i] + " :: image_data.length() = " + 
							((image_data[i] != null) ? Integer.valueOf(image_data[i].length()) : "Null"));
				}
			}
			if( result_name != null && result_data != null ){
				for(int i=0; i < result_name.length; i++){
					android.util.Log.d(TAG, "HandleFontList() result_name[" + i + "] = " + result_name[i] + " :: result_data = " + result_data[i]);
				}
			}
			SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
			if( setupMgr != null ){
				setupMgr.writeFileToDeviceDataFolder("fontlist.xml", fontlist_str);

				// Images are saved only when the setting and image name arrays have the same
				// length. Each image is decoded from Base64, and its settings file is written too
				// when its name is not "null".
				if( setting_name != null && image_name != null ){
					if( setting_name.length == image_name.length ){
						android.util.Log.d(TAG,"setting_name.length = "+setting_name.length);
						int setting_name_count = setting_name.length;
						for( int i=0 ; i < setting_name_count ; i++ ){														
							if(setting_name[i].equals("null")){
								android.util.Log.d(TAG, "Font : no setting file");
								byte[] image_data_bytes = Base64.decode(image_data[i], Base64.DEFAULT);
								setupMgr.writeFileToDeviceDataFolder(image_name[i], image_data_bytes);
							}
							else {	// have setting file
								android.util.Log.d(TAG, "Font : have setting file");
								byte[] image_data_bytes = Base64.decode(image_data[i], Base64.DEFAULT);
								if(setting_data != null){
									setupMgr.writeFileToDeviceDataFolder(setting_name[i], setting_data[i]);
								}
								setupMgr.writeFileToDeviceDataFolder(image_name[i], image_data_bytes);
							}
						}
					}
				}

				if( result_name != null && result_data != null ){
					android.util.Log.d(TAG,"result_name.length = "+result_name.length+", result_data.length = "+result_data.length);
					if( result_name.length > 0 && result_data.length > 0 && result_name.length == result_data.length ){
						int result_name_count = result_name.length;
						for( int i=0 ; i < result_name_count ; i++ ){
							if( result_name[i] == null )
								continue;
							android.util.Log.d(TAG,"result_name["+i+"] = "+result_name[i]);
							setupMgr.writeFileToDeviceDataFolder(result_name[i], result_data[i]);
						}
					}
				}
				else
					android.util.Log.d(TAG, "result_name is NULL");
				
				boolean isFontExists = setupMgr.isFileExists("fontlist.xml");
				int image_name_count = image_name != null ? image_name.length : 0;
				boolean ret = true;
				for (int i = 0; i < image_name_count; i++) {
					if (!setupMgr.isFileExists(image_name[i])) {
						ret = false;
						break;
					}
				}
				boolean imageFileChecker = ret;
				
				android.util.Log.d(TAG, "isFontExists-" + isFontExists + ", imageFilechecker-" + imageFileChecker);

				if(isFontExists && imageFileChecker){
					android.util.Log.d(TAG, "Font data received successfully");
					android.util.Log.d(TAG, "COPYING setting files to SD card..");

					JSONObject JSONOutObj = JSONUtil.toJSON( JSONUtil.HMMessage.MGR_FONT_LIST_RES, deviceId, "success", 0);
					String sendMsg = JSONOutObj.toString();
					JSONSender.getInstance().sendNotSecureMessage(sendMsg);
				}
				else{
					android.util.Log.d(TAG, "fail to receive Font data");
					JSONObject JSONOutObj = JSONUtil.toJSON( JSONUtil.HMMessage.MGR_FONT_LIST_RES, deviceId, "failure", 0);
					String sendMsg = JSONOutObj.toString();
					JSONSender.getInstance().sendNotSecureMessage(sendMsg);
				}
				android.util.Log.i(TAG, "requestFontListXML...END");
			}
			else
				android.util.Log.e(TAG, "setupmgr is null!!!");
		}
		else
			android.util.Log.e(TAG, "fontlist is null!!!");
	}
	
	/**
	 * Same pattern as the font list for TTS data: writes ttslist.xml and the paired files, then
	 * replies success only if the list and all images exist.
	 */
	public void HandleTTSList(String data, String deviceId){
		android.util.Log.d(TAG, "HandleTTSList data.length= " + ((data != null) ? Integer.valueOf(data.length()) : "Null"));
		
		if (data == null) {
			return;
		}
		JSONUtil.HMMessage hMessage = JSONUtil.HMMessage.MGR_TTS_LIST_REQ;
		
		String ttslist_str = (String)JSONUtil.fromJSON(hMessage, data, "ttslist");
		android.util.Log.d(TAG, "HandleTTSList() TTSlist = " + ttslist_str);
		
		String[] setting_name = JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(hMessage, data, "settinganmearray"));
        String[] setting_data = JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(hMessage, data, "settingdataarray"));
		String[] image_name = JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(hMessage, data, "imagenamearray"));
		String[] image_data = JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(hMessage, data, "imagedataarray"));
		String[] result_name= JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(hMessage, data, "resultnamearray"));
		String[] result_data= JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(hMessage, data, "resultdataarray"));
		
		if( setting_name != null ){
			for(int i=0; i < setting_name.length; i++){
				android.util.Log.d(TAG, "HandleTTSList() setting_name[" + i + "] = " + setting_name[i] + " :: setting_data = " + setting_data[i] );
			}
		}
		if( image_name != null ){
			for(int i=0; i < image_name.length; i++){
				android.util.Log.d(TAG, "HandleTTSList() image_name[" + i + "] = " + image_name[i] + " :: image_data.length() = " + 
						((image_data[i] != null) ? Integer.valueOf(image_data[i].length()) : "Null") );
			}
		}
		if( result_name != null ){
			for(int i=0; i < result_name.length; i++){
				android.util.Log.d(TAG, "HandleTTSList() result_name[" + i + "] = " + result_name[i] + " :: result_data = " + result_data[i] );
			}
		}
		
		SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
		setupMgr.writeFileToDeviceDataFolder("ttslist.xml", ttslist_str);
		
		if( setting_name != null && image_name != null ){
			if( setting_name.length == image_name.length ){
				android.util.Log.d(TAG,"setting_name.length = "+setting_name.length);
				int setting_name_count = setting_name.length;
                for( int i=0 ; i < setting_name_count ; i++ ){
                    if(setting_name[i].equals("null")){
                        android.util.Log.d(TAG, "TTS : no setting file");
                        byte[] image_data_bytes = Base64.decode(image_data[i], Base64.DEFAULT);
                        setupMgr.writeFileToDeviceDataFolder(image_name[i], image_data_bytes);
                    }
                    else {  // have setting file
                    	android.util.Log.d(TAG, "TTS : have setting file");
                        byte[] image_data_bytes = Base64.decode(image_data[i], Base64.DEFAULT);
                        setupMgr.writeFileToDeviceDataFolder(setting_name[i], setting_data[i]);
                        setupMgr.writeFileToDeviceDataFolder(image_name[i], image_data_bytes);
                    }
				}
			}
		}

		if( result_name != null && result_data != null ){
			android.util.Log.d(TAG,"result_name.length = "+result_name.length+", result_data.length = "+result_data.length);
			if( result_name.length > 0 && result_data.length > 0 && result_name.length == result_data.length ){
				int result_name_count = result_name.length;
				for( int i=0 ; i < result_name_count ; i++ ){
					if( result_name[i] == null )
						continue;
					android.util.Log.d(TAG,"result_name["+i+"] = "+result_name[i]);
					setupMgr.writeFileToDeviceDataFolder(result_name[i], result_data[i]);
				}
			}
		}
		else
			android.util.Log.d(TAG, "result_name is NULL");
		
		boolean isTTSExists = setupMgr.isFileExists("ttslist.xml");
		int image_name_count = image_name != null ? image_name.length : 0;
		boolean ret = true;
		for (int i = 0; i < image_name_count; i++) {
			if (!setupMgr.isFileExists(image_name[i])) {
				ret = false;
				break;
			}
		}
		boolean imageFileChecker = ret;
		android.util.Log.d(TAG, "isTTSExists-" + isTTSExists + ", imageFilechecker-" + imageFileChecker);

		
		if(isTTSExists && imageFileChecker){
			android.util.Log.d(TAG, "TTS data received successfully");
			android.util.Log.d(TAG, "COPYING setting files to SD card..");
			
			JSONObject JSONOutObj = JSONUtil.toJSON( JSONUtil.HMMessage.MGR_TTS_LIST_RES, deviceId, "success", 0);
			String sendMsg = JSONOutObj.toString();
			JSONSender.getInstance().sendNotSecureMessage(sendMsg);
		}
		else{
			android.util.Log.d(TAG, "fail to receive TTS data");
			JSONObject JSONOutObj = JSONUtil.toJSON( JSONUtil.HMMessage.MGR_TTS_LIST_RES, deviceId, "failure", 0);
			String sendMsg = JSONOutObj.toString();
			JSONSender.getInstance().sendNotSecureMessage(sendMsg);
		}
		android.util.Log.i(TAG, "requestTTSListXML...END");
	}

	//this method sends the initSyncSetting json 300ms later

	public void jsonSendInitSyncSettingValue(boolean isRequired, String deviceId){
		String mDateFormat =  null;
		String mDate1224 = "12";
		String mDateTime = "";
		String mDateTimeEpoch = null;
		String mLocale = null;

		TimeZone tz = TimeZone.getDefault();
		String mTimeZone = tz.getID();

		int nAutoDateTime = 0;

		// Only three date patterns are passed on; null or any other pattern becomes "dd-MM-yyyy".
		mDateFormat = CommonUtils.getCurrentDATEFORMAT(HMApplication.getAppContext());
		if(mDateFormat == null){
			android.util.Log.d(TAG, "Settings.System.DATE_FORMAT is null.");
			mDateFormat = "dd-MM-yyyy";
		} else if (!mDateFormat.equals("MM-dd-yyyy") && !mDateFormat.equals("dd-MM-yyyy") && !mDateFormat.equals("yyyy-MM-dd")) {
			android.util.Log.e(TAG, "jsonSendInitSyncSettingValue()   strange mDateFormat!!! "+mDateFormat);
			mDateFormat = "dd-MM-yyyy";
		}
		// Sends "24" for a 24-hour clock, otherwise keeps "12".
		if(DateFormat.is24HourFormat(HMApplication.getAppContext().getApplicationContext()) == true){
			mDate1224 = "24";
		}

		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MM dd HH mm ss");
		mDateTime = dateFormat.format(calendar.getTime()); //2014 10 19 02 22 03
		mDateTimeEpoch = Long.toString(calendar.getTimeInMillis());

		// Platform automatic time, 1 when enabled and 0 by default.
		nAutoDateTime = android.provider.Settings.System.getInt(HMApplication.getAppContext().getApplicationContext().
				getContentResolver(),
				android.provider.Settings.System.AUTO_TIME, 0);

		Locale locale = HMApplication.getAppContext().getResources().getConfiguration().locale;
		mLocale = CommonUtils.handleUnsupportableLocaleUpdate(locale).toString();

		Log.d(TAG, "gw:: InitSyncSettingValue() Finally!  mTimezone = " + mTimeZone + " DateFormat = " + mDateFormat
				+ " mDate1224 = " + mDate1224 + " mDateTime = " + mDateTime + " autodateTime = " + nAutoDateTime + " mLocale = " + mLocale
				+ " mDateTimeEpoch = " + mDateTimeEpoch);

		boolean isCameraSupported = StatusUtils.isSupportFeatureWearable(deviceId, "camera");

		String safety_str;

		// An initialized wearable has send-help, unknown sources and location sharing reset to off
		// and the account state initialized, and always gets safety "false". Otherwise safety
		// follows the "safety_enable" system setting: 1 gives "true", anything else "false".
		boolean isGearInitialed = ICHostManager.getInstance().isGearInitialed(deviceId);
		if (isGearInitialed) {
			android.util.Log.d(TAG, "sendHelpMessage initialed gear initial value  sendhelp_value : false");
			SharedPreferences.Editor editor = HMApplication.getAppContext()
					.getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE).edit();
			editor.putString("send_help_pref", "0");
			android.util.Log.d(TAG, "initialed gear initial value  unknownsource, incoming call value to false");
			editor.putString("unknown_sources", "false");
			editor.putString("share_location_pref", "false");
			editor.apply();
			SamsungAccountController.initSCS(HMApplication.getAppContext());
			safety_str = "false";
		}
		else{
			int enabled;
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
				enabled = Settings.System.getInt(HMApplication.getAppContext().getContentResolver(), "safety_enable", 0);
			} else {
				enabled = android.provider.Settings.System.getInt(HMApplication.getAppContext().getContentResolver(), "safety_enable", 0);
			}
			HMApplication.getAppContext().getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
			if(enabled == 1) {
				safety_str = "true";
			} else {
				safety_str = "false";
			}
		}

		android.util.Log.d(TAG,"sendHelpMessage initial onoff - safety_str : " + safety_str);
		// "block_emergency_message" is sent as its decimal text, "0" when unset.
		int nSafetyDeclared = android.provider.Settings.System.getInt(HMApplication.getAppContext().getApplicationContext().
				getContentResolver(),
				"block_emergency_message", 0);
		String block_declared_str = Integer.toString(nSafetyDeclared);
		android.util.Log.d(TAG,"sendHelpMessage initial onoff - nSafetyDeclared : " + nSafetyDeclared);

		int nSafetyAssuranceVersionCode = getSafetyAssurancehVersionCode();

		// Raw offset in milliseconds, without daylight saving: a UTC+9 zone gives "32400000".
		String offsetString = Long.toString(tz.getRawOffset());

		boolean isDualModel = MultiSimCallForwardManager.isDualModel();
		String sim1 = MultiSimCallForwardManager.getPhoneTypeSim1();
		String sim2 = MultiSimCallForwardManager.getPhoneTypeSim2();

		String sim1_number = MultiSimCallForwardManager.getPhoneNumberSim1();
		String sim2_number = MultiSimCallForwardManager.getPhoneNumberSim2();

		NotificationSettings notiSettings;
		int isShowNotificationWhenScreenOn = 0;
		int isDetailNotiByGesture = 0;
		// These defaults are sent when the device has no notification manager: screen-on 0,
		// gesture detail 0, show while wearing true.
		boolean WearOnOff = true;
		try {
			notiSettings = ManagerUtils.getNotificationManager(deviceId).getNotificationSettings();
			isShowNotificationWhenScreenOn = notiSettings.getScreenOnoff() ? 1 : 0;
			isDetailNotiByGesture = notiSettings.getDetailByGesture() ? 1 : 0;
			WearOnOff = notiSettings.getShowWhileWearingGear();
		} catch (DeviceNotSupportedException e) {
			e.printStackTrace();
		}

		String connectedCircleDeviceID = CommonUtils.checkNeckletConnected(HMApplication.getAppContext().getApplicationContext());
		boolean isConnected = IUHostManager.getInstance().isConnectedWithCM(deviceId);
		// True whenever checkNeckletConnected returns an id.
		boolean neckletConnected = (connectedCircleDeviceID != null) ? true:false ;

		Log.d(TAG, "connectedCircleDeviceID = "+connectedCircleDeviceID+", isConnected("+deviceId+") = "+isConnected+", connectedCircleDeviceID = "+connectedCircleDeviceID);

		// The argument order must match what JSONUtil expects for MGR_SYNC_INIT_SETTING_REQ; the
		// literal values "true", "1", "1" and "false" are passed as written.
		initSyncJson = JSONUtil.toJSON( JSONUtil.HMMessage.MGR_SYNC_INIT_SETTING_REQ, deviceId, mTimeZone,
				mDateFormat, mDate1224, mDateTime, nAutoDateTime, isRequired, mLocale,
				"true", mDateTimeEpoch, safety_str, "1", "1",
				block_declared_str, "false", nSafetyAssuranceVersionCode,
				offsetString,isShowNotificationWhenScreenOn, isDetailNotiByGesture, connectedCircleDeviceID, neckletConnected,
				isDualModel, sim1, sim2, sim1_number, sim2_number, WearOnOff);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (initSyncJson != null) {
					android.util.Log.d(TAG, "CM::jsonSendInitSyncSettingValue()::send after 300ms...");
					JSONSender.getInstance().sendSecureMessage(initSyncJson.toString());
					initSyncJson = null;
				}
			}
		};
		// new Handler() binds to the calling thread's looper, so the calling thread must have one,
		// and the send runs on that thread.
		Handler handler = new Handler();
		handler.postDelayed(runnable, 300L);
	}


	/**
	 * Returns the installed versionCode, or 0 when the package is missing or the lookup returns
	 * null.
	 */
	private int getSafetyAssurancehVersionCode() {
		PackageManager pm = HMApplication.getAppContext().getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(PACKAGE_NAME_SAFETY_ASSURANCE, 0);
			android.util.Log.i(TAG, "SafetyAssurance application versionCode : " + String.valueOf(info.versionCode) + " versionName : " + info.versionName);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return 0;
	}



	/**
	 * App-info request with the adjusted locale; its response is handled by HandleAppsInfoList.
	 */
	private void sendGetInitialDataRequest(String deviceId) {
		String locString = null;
		Locale skLocale = HMApplication.getAppContext().getResources().getConfiguration().locale;
		locString = CommonUtils.handleUnsupportableLocaleUpdate(skLocale).toString();
		JSONObject JSONOutObj = JSONUtil.toJSON( JSONUtil.HMMessage.MGR_APPS_INFO_REQ, deviceId, locString);
		String jsonData = JSONOutObj.toString();
		JSONSender.getInstance().sendNotSecureMessage(jsonData);
		Log.d(TAG,"sendGetInitialDataRequest start");
	}

	/**
	 * Forced app-list request with the adjusted locale, used once ready-for-restore is answered
	 * while app info is still pending.
	 */
	public void sendForceGetInitialDataRequest(String deviceId) {
		Locale skLocale = CommonUtils.handleUnsupportableLocaleUpdate(HMApplication.getAppContext().getResources().getConfiguration().locale);
		String locString = skLocale.toString();
		JSONObject JSONOutObj = JSONUtil.toJSON(
				JSONUtil.HMMessage.MGR_FORCE_APPINFO_LIST_REQ, deviceId, locString);
		String jsonData = JSONOutObj.toString();
		JSONSender.getInstance().sendNotSecureMessage(jsonData);
		Log.d(TAG,"sendForceGetInitialDataRequest start");
	}

	/**
	 * True only when the device-type folder and its clocklist.xml, wapplist.xml and
	 * settings_result.xml all exist.
	 */
	private boolean hasCurrentDeviceDataFiles(String deviceId) {
		String deviceType = StatusUtils.getDeviceType(deviceId);
		File dataFolder = new File(HMApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + deviceType);
		File dataFileClock = new File(HMApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + deviceType
				+ File.separator + "clocklist.xml");
		File dataFileMyApps = new File(HMApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + deviceType
				+ File.separator + "wapplist.xml");
		File dataFileSetting = new File(HMApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + deviceType
				+ File.separator + "settings_result.xml");
		android.util.Log.d(TAG, "hasCurrentDeviceDataFiles()  deviceType = " + deviceType
				+ ", dataPath = " + dataFolder + ", dataFileClock = " + dataFileClock
				+ ", dataFileMyApps = " + dataFileMyApps + ", dataFileSetting = " + dataFileSetting);

		boolean isPathExists = dataFolder.exists();
		boolean isClockExists = dataFileClock.exists();
		boolean isMyAppsExists = dataFileMyApps.exists();
		boolean isSettinExists = dataFileSetting.exists();
		android.util.Log.d(TAG, "hasCurrentDeviceDataFiles()  isPathExists = " + isPathExists + ", isClockExists = " + isClockExists
				+ ", isMyAppsExists = " + isMyAppsExists + ", isSettinExists = " + isSettinExists);

		return isPathExists && isClockExists && isMyAppsExists && isSettinExists;

	}

	/**
	 * Runs on the main looper and only checks and logs whether the device given as msg.obj is
	 * connected again.
	 */
	private class BnRHandler extends Handler{

		 public BnRHandler(Looper looper) {
			super(looper);
		}

		 @Override
	    public void handleMessage(Message msg) {
			 android.util.Log.d(TAG,"BnRHandler handleMessage");
	    	super.handleMessage(msg);
	    		android.util.Log.d(TAG,"checking the getConnectedDeviceID1::"+(String)msg.obj);
				boolean isConnected = false;
				try {
					isConnected = IUHostManager.getInstance().isConnected((String)msg.obj);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

	    		if(isConnected){
	    			android.util.Log.d(TAG,"In connecting state so autobackup will not happen");
	    		}
	    		
		 }
	}

	/**
	 * Publishes whether the wearable supports the named app package as a "true"/"false" system
	 * setting.
	 */
	private void saveSettingsDB_SpecificAppInstalled(String deviceId){
		String WFMCPackageName = "com.samsung.w-find-my-car";
		boolean isWfmcInstalled = StatusUtils.isSupportAppPackageWearable(deviceId,WFMCPackageName);
		android.util.Log.d(TAG, "saveSettingsDB_SpecificAppInstalled::"+isWfmcInstalled);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Settings.System.putString(HMApplication.getAppContext().getContentResolver(), "wmanager_find-my-car_installed",
					String.valueOf(isWfmcInstalled));
		} else {
			android.provider.Settings.System.putString(HMApplication.getAppContext().getContentResolver(),
					"wmanager_find-my-car_installed", String.valueOf(isWfmcInstalled));
		}
	}

	/**
	 * Deletes only clocklist.xml, and only when the device-type folder exists.
	 */
	private void clearDataFolder(String deviceId) {
		android.util.Log.d(TAG, "clearDataFolder("+deviceId+") ");
		String deviceType = StatusUtils.getDeviceType(deviceId);
		File dataFolder = new File(HMApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + deviceType);
		if(dataFolder.exists()) {
			File clocklistFile = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(),"clocklist.xml", deviceId));
			if(clocklistFile.exists()){
				boolean clocklistDeleted = clocklistFile.delete();
				android.util.Log.d(TAG, "clearDataFolder() clocklistFile.delete() success = "+clocklistDeleted);
			}
		}
	}

	// Deletes the *_result.xml files (except settings_result.xml) in the device type folder.
	private void clearAppClockResultData(String deviceId) {
		android.util.Log.d(TAG, "clearAppClockResultData() ");
		String deviceType = StatusUtils.getDeviceType(deviceId);
		File folder = new File(HMApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + deviceType);
		if(folder.exists() && folder.isDirectory()) {
			File[] fileList = folder.listFiles();

			if (fileList == null) {
				return;
			}
			// Counts every listed entry, skipped ones included, and is used only in the log line.
			int index = -1;
			for (File f : fileList) {
				index++;
				if (f != null && f.getName().equals("settings_result.xml")) {
					continue;
				}
				 if(f != null && f.getName().endsWith("_result.xml")){
					boolean success = f.delete();
					if (success) {
						android.util.Log.d(TAG, "clearAppClockResultData() removing package result file to reset app setting!!  file[" + index + "] = " + f.getPath() + ", " + f.getName());
					}
				}
			}
		}
	}
	/**
	 * Removes every entry of the dual-clock city preferences.
	 */
	private void clearDualClockCityPref(){
		SharedPreferences.Editor editor = HMApplication.getAppContext().getSharedPreferences("bnr_dual_clock_city_pref", Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.apply();
	}

	/**
	 * Test mode runs setup steps 1 to 5; normal mode runs step 6, then 2 to 5. Both then run 8, 9
	 * and 10, and step 7 is never run from here.
	 */
	public void refreshSetupManagerAllData(boolean isTest, String deviceId) {
		android.util.Log.d(TAG, "refreshSetupManagerInfo() ");
		SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
		if (setupMgr == null) {
			android.util.Log.d(TAG, "refreshSetupManagerInfo()::setupmgr is null. ");
			return;
		}
		if (isTest) {
			for (int i=1; i<=5; i++) {
				setupMgr.manageSetupInfo(i);
			}
		} else {
            setupMgr.manageSetupInfo(6);
			for (int i=2; i<=5; i++) {
				setupMgr.manageSetupInfo(i);
			}
		}

		setupMgr.manageSetupInfo(8);
		setupMgr.manageSetupInfo(9);
		setupMgr.manageSetupInfo(10);
	}

    /**
     * Combines the cached device info with the fields of this report into a WearableStatusInfo for
     * ICHostManager, and broadcasts battery, charging and lock state to the widget. Nothing
     * happens while no cached device info exists.
     */
    private void getWearableDeviceStatus(String data, String deviceId){
		String packageName = ICHostManager.getInstance().getPackageNameByDeviceID(deviceId);
		int connectStatus = ICHostManager.getInstance().getConnectedByDeviceID(deviceId);
		IStatusManager statusMgr = null;
		try {
			statusMgr = ManagerUtils.getStatusManager(deviceId);
		} catch (DeviceNotSupportedException e1) {
			e1.printStackTrace();
		}

		DeviceInfo wearableDeviceInfo = null;
		if(statusMgr != null){
			wearableDeviceInfo = statusMgr.getWearableStatus();
		}
		android.util.Log.d(TAG,"status:: deviceID = " + deviceId);
	    android.util.Log.d(TAG,"status:: packageName = " + packageName);
		if(wearableDeviceInfo != null){
			android.util.Log.d(TAG,"status:: wearableDeviceInfo.getDeviceType() = " + wearableDeviceInfo.getDeviceType());
			android.util.Log.d(TAG,"status:: wearableDeviceInfo.getModelNumber() = " + wearableDeviceInfo.getModelNumber());
			android.util.Log.d(TAG,"status:: wearableDeviceInfo.getDevicePlatformVersion() = " + wearableDeviceInfo.getDevicePlatformVersion());
			android.util.Log.d(TAG,"status:: wearableDeviceInfo.getDevicePlatform() = " + wearableDeviceInfo.getDevicePlatform());

			int transportType = PrefUtils.getPreferenceInt(HMApplication.getAppContext(),
					wearableDeviceInfo.getDeviceType() + "_TransportType");
			android.util.Log.d(TAG,"status:: transportType = " + transportType);
			android.util.Log.d(TAG,"status:: connectStatus = " + connectStatus);

			// String.valueOf turns an absent field into the text "null" instead of failing.
			String batteryLevel = String.valueOf(JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_RES, data, "battery_level"));
			String chargingMode = String.valueOf(JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_RES, data, "charging_mode"));
			String gearLockStatus = String.valueOf(JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_RES, data, "lock_status"));
			String memoryRemain = String.valueOf(JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_RES, data, "memory_remain"));
			String memoryTotal = String.valueOf(JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_RES, data, "memory_total"));
			String externalMemoryRemain = String.valueOf(JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_RES, data, "external_memory_remain"));
			String externalMemoryTotal = String.valueOf(JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_RES, data, "external_memory_total"));
			String appSize = String.valueOf(JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_RES, data, "app_size"));
			String sysSize = String.valueOf(JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_RES, data, "sys_size"));
			String imageSize = String.valueOf(JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_RES, data, "image_size"));
			String videoSize = String.valueOf(JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_RES, data, "video_size"));
			String audioSize = String.valueOf(JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_RES, data, "audio_size"));
			String otherSize = String.valueOf(JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_RES, data, "other_size"));
			String memoryUsed = "0";
			String cacheSize = "0";
			// If either cast fails, the field not yet assigned keeps "0".
			try{
				memoryUsed = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_RES, data, "memory_used");

				cacheSize = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_RES, data, "cache_size");
			}catch(Exception e){
				e.printStackTrace();
			}

			android.util.Log.d(TAG,"status:: battery level = " + batteryLevel);
			android.util.Log.d(TAG,"status:: Charging Mode = " + chargingMode);

			android.util.Log.d(TAG,"status:: Lock status Gear = " + gearLockStatus);

			android.util.Log.d(TAG,"status:: memory Remain = " + memoryRemain);
			android.util.Log.d(TAG,"status:: memory Total = " + memoryTotal);
			android.util.Log.d(TAG,"status:: external memory Remain = " + externalMemoryRemain);
			android.util.Log.d(TAG,"status:: external memory Total = " + externalMemoryTotal);
			android.util.Log.d(TAG,"status:: App Size = " + appSize);
			android.util.Log.d(TAG,"status:: Image Size = " + imageSize);
			android.util.Log.d(TAG,"status:: Video Size = " + videoSize);
			android.util.Log.d(TAG,"status:: Audio Size = " + audioSize);
			android.util.Log.d(TAG,"status:: Other Size = " + otherSize);
			android.util.Log.d(TAG,"status:: System Size = " + sysSize);
			android.util.Log.d(TAG,"status:: Memory Used = " + memoryUsed);
			android.util.Log.d(TAG,"status:: Cache Size = " + cacheSize);

             Intent intent = new Intent();
             intent.setAction("com.samsung.android.app.watchmanager.widget.getwearablebatterystatus.LEVEL");
             intent.putExtra("batterylevel", batteryLevel);
             intent.putExtra("chargingmode", chargingMode);
             intent.putExtra("lockstatusgear", gearLockStatus);
             BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
             android.util.Log.d(TAG, "sendBroadcast");

			WearableStatusInfo info = new WearableStatusInfo(deviceId, packageName, wearableDeviceInfo.getModelNumber(),
					wearableDeviceInfo.getDevicePlatformVersion(), wearableDeviceInfo.getDevicePlatform(), wearableDeviceInfo.getDeviceType(), connectStatus, transportType,
					batteryLevel, memoryRemain, memoryTotal, externalMemoryRemain, externalMemoryTotal,
					appSize, imageSize, videoSize, audioSize, sysSize, otherSize, memoryUsed,cacheSize);
			ICHostManager.getInstance().onWearableStatusInfo(info);
		}else{
			android.util.Log.d(TAG,"status::getWearableDeviceStatus() wearableDeviceInfo is null");
		}

    }

    /**
     * Builds a WearableBatteryUsageInfo with one entry per app and passes it to ICHostManager, but
     * only while cached device info exists.
     */
    private void getWearableBatteryUsageStatus(String data, String deviceId){
		String packageName = ICHostManager.getInstance().getPackageNameByDeviceID(deviceId);
		int connectStatus = ICHostManager.getInstance().getConnectedByDeviceID(deviceId);
		
		IStatusManager statusMgr = null;
		try {
			statusMgr = ManagerUtils.getStatusManager(deviceId);
		} catch (DeviceNotSupportedException e1) {
			e1.printStackTrace();
		}
		
		DeviceInfo wearableDeviceInfo = null;
		if(statusMgr != null){
			wearableDeviceInfo = statusMgr.getWearableStatus();

		}
		android.util.Log.d(TAG,"getWearableBatteryUsageStatus():: deviceID = " + deviceId);
	    android.util.Log.d(TAG,"getWearableBatteryUsageStatus():: packageName = " + packageName);
		if(wearableDeviceInfo != null){
			String batteryLevel = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_BATTERY_USAGE_RES, data, "batterylevel");
			String chargingMode = String.valueOf(JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_BATTERY_USAGE_RES, data, "chargingmode"));
			int remainTime = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_BATTERY_USAGE_RES, data, "remainingtime");
			int usageTime = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_BATTERY_USAGE_RES, data, "usedtime");
			JSONArray appJsonArray = (JSONArray) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_BATTERY_USAGE_RES, data, "apps");
			int appCount = appJsonArray.length();
			android.util.Log.d(TAG,"getWearableBatteryUsageStatus():: battery level = " + batteryLevel);
			android.util.Log.d(TAG,"getWearableBatteryUsageStatus():: Charging Mode = " + chargingMode);
			android.util.Log.d(TAG,"getWearableBatteryUsageStatus():: Remain Time = " + remainTime);
			android.util.Log.d(TAG,"getWearableBatteryUsageStatus():: Usage Time = " + usageTime);
			android.util.Log.d(TAG,"getWearableBatteryUsageStatus() Num of Apps = " + appCount);
			
			ArrayList<WearableBatteryUsageAppInfo> appsList = new ArrayList<WearableBatteryUsageAppInfo>();
			// Each app field is read on its own: a missing field leaves null or 0 and the entry is
			// still added.
			for(int i=0; i < appCount; i++){
				JSONObject appObject = new JSONObject();
				try {
					appObject = (JSONObject)appJsonArray.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String appName = null;
				String packageName1 = null;
				String appIcon = null;
				int appRatio = 0;
				try {
					packageName1 = appObject.getString("package_name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					appName = appObject.getString("app_name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					appIcon = appObject.getString("app_icon");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					appRatio = appObject.getInt("ratio");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				WearableBatteryUsageAppInfo appInfo = new WearableBatteryUsageAppInfo();
				appInfo.appName = appName;
				appInfo.packageName = packageName1;
				appInfo.appIcon = appIcon;
				appInfo.appRatio = appRatio;
				appsList.add(appInfo);
				android.util.Log.d(TAG,"getWearableBatteryUsageStatus():: appName = " + appName);
				android.util.Log.d(TAG,"getWearableBatteryUsageStatus():: packageName = " + packageName1);
				android.util.Log.d(TAG,"getWearableBatteryUsageStatus():: appIcon = " + appIcon);
				android.util.Log.d(TAG,"getWearableBatteryUsageStatus():: appRatio = " + appRatio);
			}
			WearableBatteryUsageInfo batteryInfo = new WearableBatteryUsageInfo(deviceId, batteryLevel, chargingMode, remainTime, usageTime, appCount, appsList);
			ICHostManager.getInstance().onWearableBatteryUsageInfo(batteryInfo);
		}else{
			android.util.Log.d(TAG,"getWearableBatteryUsageStatus() wearableDeviceInfo is null");
		}

    }
    /**
     * Asks IUHostManager to collect wearable info again; remote and null failures are only
     * printed.
     */
    public void getWearableInfo(String data,String deviceId) {
    	android.util.Log.d(TAG,"getWearableInfo()");
		try {
			IUHostManager.getInstance().getWearableInfo();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
    }
    /**
     * Asks IUHostManager for RAM usage again; called after a RAM clean response.
     */
    public void getWearableRamUsageInfo(String data, String deviceId)
    {	
		android.util.Log.d(TAG, "getWearableRamUsageInfo()");
		try {
			IUHostManager.getInstance().getWearableRamUsageInfo();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
    /**
     * Passes the cleaned amount from a RAM clean response to ICHostManager while cached device
     * info exists.
     */
    public void getWearableRamCleaned(String data, String deviceId)
    {
    	String packageName = ICHostManager.getInstance().getPackageNameByDeviceID(deviceId);
		int connectStatus = ICHostManager.getInstance().getConnectedByDeviceID(deviceId);
		
		IStatusManager statusMgr = null;
		try {
			statusMgr = ManagerUtils.getStatusManager(deviceId);
		} catch (DeviceNotSupportedException e1) {
			e1.printStackTrace();
		}
		
		DeviceInfo wearableDeviceInfo = null;
		if(statusMgr != null){
			wearableDeviceInfo = statusMgr.getWearableStatus();

		}
		android.util.Log.d(TAG,"getWearableRamCleaned():: deviceID = " + deviceId);
	    android.util.Log.d(TAG,"getWearableRamCleaned():: packageName = " + packageName);
	    android.util.Log.d(TAG,"getWearableRamCleaned():: data = " + data);
	    
		if(wearableDeviceInfo != null){

			int cleaned = (Integer)JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_CAEAN_NOW_RES, data, "cleaned");
			
			WearableRamCleanedInfo info = new WearableRamCleanedInfo(deviceId, cleaned);
			ICHostManager.getInstance().onWearableRamCleanedInfo(info);
		}else{
			android.util.Log.d(TAG,"getWearableRamUsageStatus() wearableDeviceInfo is null");
		}

    }
    /**
     * Reads battery, storage and RAM totals into a WearableSmartManagerInfo for ICHostManager. The
     * integer fields are unboxed directly, so each must be present.
     */
    public void getWearableSmartManagerStatus(String data, String deviceId)
    {
    	String packageName = ICHostManager.getInstance().getPackageNameByDeviceID(deviceId);
		int connectStatus = ICHostManager.getInstance().getConnectedByDeviceID(deviceId);
		
		IStatusManager statusMgr = null;
		try {
			statusMgr = ManagerUtils.getStatusManager(deviceId);
		} catch (DeviceNotSupportedException e1) {
			e1.printStackTrace();
		}
		
		DeviceInfo wearableDeviceInfo = null;
		if(statusMgr != null){
			wearableDeviceInfo = statusMgr.getWearableStatus();
		}
		android.util.Log.d(TAG,"getWearableSmartManagerStatus():: deviceID = " + deviceId);
	    android.util.Log.d(TAG,"getWearableSmartManagerStatus():: packageName = " + packageName);
		if(wearableDeviceInfo != null){
			String battery_level = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_RES, data, "battery_level");
			int battery_charge = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_RES, data, "battery_charge");
			int remaining_time=  (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_RES, data, "remaining_time");
			
			String storage_total = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_RES, data, "storage_total");
			String storage_used = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_RES, data, "storage_used");
			String storage_remain = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_RES, data, "storage_remain");
			
			int ram_total = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_RES, data, "ram_total");
			int ram_used = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_RES, data, "ram_used");
			int ram_remain = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_RES, data, "ram_remain");
			android.util.Log.d(TAG,"getWearableSmartManagerStatus():: Battery Level = " + battery_level);
			android.util.Log.d(TAG,"getWearableSmartManagerStatus():: Battery Charge = " + battery_charge);
			android.util.Log.d(TAG,"getWearableSmartManagerStatus():: Remain Time = " + remaining_time);
			
			android.util.Log.d(TAG,"getWearableSmartManagerStatus():: Storage Total = " + storage_total);
			android.util.Log.d(TAG,"getWearableSmartManagerStatus():: Storage Used = " + storage_used);
			android.util.Log.d(TAG,"getWearableSmartManagerStatus():: Storage Remain = " + storage_remain);
			
			android.util.Log.d(TAG,"getWearableSmartManagerStatus():: Ram Total = " + ram_total);
			android.util.Log.d(TAG,"getWearableSmartManagerStatus():: Ram Used = " + ram_used);
			android.util.Log.d(TAG,"getWearableSmartManagerStatus():: Ram Remain = " + ram_remain);
			
			WearableSmartManagerInfo info = new WearableSmartManagerInfo(deviceId, battery_level, battery_charge, remaining_time, 
					storage_total, storage_used, storage_remain,
					ram_total, ram_used, ram_remain);
			ICHostManager.getInstance().onWearableSmartManagerInfo(info);
		}
		else {
			android.util.Log.d(TAG,"getWearableSmartManagerStatus() wearableDeviceInfo is null");
		}
    }
    /**
     * Builds a WearableRamUsageInfo with per-app RAM and CPU figures; each app entry keeps null or
     * 0 for any field it lacks.
     */
    public void getWearableRamUsageStatus(String data, String deviceId)
    {
    	String packageName = ICHostManager.getInstance().getPackageNameByDeviceID(deviceId);
		int connectStatus = ICHostManager.getInstance().getConnectedByDeviceID(deviceId);
		
		IStatusManager statusMgr = null;
		try {
			statusMgr = ManagerUtils.getStatusManager(deviceId);
		} catch (DeviceNotSupportedException e1) {
			e1.printStackTrace();
		}
		
		DeviceInfo wearableDeviceInfo = null;
		if(statusMgr != null){
			wearableDeviceInfo = statusMgr.getWearableStatus();

		}
		android.util.Log.d(TAG,"getWearableRamUsageStatus():: deviceID = " + deviceId);
	    android.util.Log.d(TAG,"getWearableRamUsageStatus():: packageName = " + packageName);
	    android.util.Log.d(TAG,"getWearableRamUsageStatus():: data = " + data);
	    
		if(wearableDeviceInfo != null){

			int ram_total = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_RES, data, "ram_total");
			int ram_reserved = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_RES, data, "ram_reserved");
			int ram_used = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_RES, data, "ram_used");
			int ram_remain = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_RES, data, "ram_remain");
		
			JSONArray appJsonArray = (JSONArray) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_RES, data, "apps");
			int appCount = appJsonArray.length();
			android.util.Log.d(TAG,"getWearableRamUsageStatus():: Rem Used = " + ram_used);
			android.util.Log.d(TAG,"getWearableRamUsageStatus():: Ram Remain = " + ram_remain);
			android.util.Log.d(TAG,"getWearableRamUsageStatus():: Ram Reserved = " + ram_reserved);
			ArrayList<WearableRamUsageAppInfo> appsList = new ArrayList<WearableRamUsageAppInfo>();
			for(int i=0; i < appCount; i++){
				JSONObject appObject = new JSONObject();
				try {
					appObject = (JSONObject)appJsonArray.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String appName = null;
				String className = null;
				String appIcon = null;
				int ramUsed = 0;
				int cpuUsageRatio = 0;
				try {
					appName = appObject.getString("app_name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					className = appObject.getString("class_name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					appIcon = appObject.getString("app_icon");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					ramUsed = appObject.getInt("ram_used");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					cpuUsageRatio = appObject.getInt("cpu_usage_ratio");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				WearableRamUsageAppInfo appInfo = new WearableRamUsageAppInfo();
				appInfo.appName = appName;
				appInfo.className = className;
				appInfo.appIcon = appIcon;
				appInfo.ramUsed = ramUsed;
				appInfo.cpuUsageRatio = cpuUsageRatio;
				appsList.add(appInfo);
				android.util.Log.d(TAG,"getWearableRamUsageStatus():: appName = " + appName);
				android.util.Log.d(TAG,"getWearableRamUsageStatus():: className = " + className);
				android.util.Log.d(TAG,"getWearableRamUsageStatus():: appIcon = " + appIcon);
				android.util.Log.d(TAG,"getWearableRamUsageStatus():: ramUsed = " + ramUsed);
				android.util.Log.d(TAG,"getWearableRamUsageStatus():: cpuUsageRatio = " + cpuUsageRatio);
			}
			WearableRamUsageInfo ramUsageInfo = new WearableRamUsageInfo(deviceId, ram_total, ram_used, ram_remain, ram_reserved,appsList);
			ICHostManager.getInstance().onWearableRamUsageInfo(ramUsageInfo);
		}else{
			android.util.Log.d(TAG,"getWearableRamUsageStatus() wearableDeviceInfo is null");
		}

    }

	/**
	 * Keeps the previous static value when the response has no "data", then applies that value to
	 * the socket.
	 */
	private void HandleFirstConnection(String data, String deviceID) {
		Object is_first = JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_FIRST_CONNECTION_RES, data, "data");
		if(is_first != null){
			isInitialedWatch = (Boolean) is_first;
		}
		Log.d(TAG, "Is first connection = " + isInitialedWatch);
		setWearableInitialConnection(deviceID, isInitialedWatch);
	}

	/**
	 * Stores the initialized state on the device's socket and sets the EULA-passed flag to its
	 * inverse. An initialized wearable also has its account preferences cleared.
	 */
	public void setWearableInitialConnection(String deviceId, boolean isInitialed) {
		HMSAPSASocket socket = SAPHolder.getSocketByDeviceId(deviceId);
		socket.isInitialedGear = isInitialed;

		// Needed to decide whether the EULA screen is shown.
		setIsEulaPassed(!socket.isInitialedGear);
		android.util.Log.i(TAG, "Current Gear is EULA passed state : " + !socket.isInitialedGear);

		if(isInitialed){
			((SamsungAccountController) SamsungAccountController.getInstance()).clearSCSPref();
		}
	}

	/**
	 * Tells the wearable the EULA step finished, with 1 and the build type; its response reaches
	 * the EULA-finished branch.
	 */
	public void setupWizardEULAFinish(String buildType, String deviceId){
		Log.d(TAG, "setupWizardEULAFinish !!! ");
		JSONObject JSONOutObj = JSONUtil.toJSON( JSONUtil.HMMessage.MGR_SETUPWIZARD_EULA_FINISHED_REQ, deviceId, 1, buildType );
		JSONSender.getInstance().sendNotSecureMessage(JSONOutObj.toString());
	}

	/**
	 * An old wearable ("isOld" 1) gets motion support 1. Otherwise motion support is 0, a stored
	 * WHEN_SCREEN_ON of 1 is reset to 0, and the wake-up gesture is "off" only if
	 * settings_result.xml says "false", else "on". The setup handler is notified last.
	 */
	private void HandleCheckOldVersion(String data, String devID) {
		android.util.Log.d(TAG, "HandleCheckOldVersion entered.");
		int is_old = ((Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_SETUPWIZARD_EULA_FINISHED_RES, data, "isOld")).intValue();
		if( is_old ==1 ){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Settings.System.putInt(HMApplication.getAppContext().getContentResolver(), "db_motion_support", 1);
			} else {
				android.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(),
						"db_motion_support", 1);
			}
		}
		else{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Settings.System.putInt(HMApplication.getAppContext().getContentResolver(), "db_motion_support", 0);
				} else {
				android.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(),
						"db_motion_support", 0);
			}
			String wake_up_value = PrefUtils.getPreference(HMApplication.getAppContext(),devID, "WHEN_SCREEN_ON");
			int mWakeUpValue = 0;
			// An empty stored value counts as 0, so no reset is needed.
			if (!wake_up_value.equals("")) {
				mWakeUpValue = Integer.valueOf(wake_up_value);
			}
			if( mWakeUpValue == 1 ){
				PrefUtils.updatePreference(HMApplication.getAppContext(),devID, "WHEN_SCREEN_ON", String.valueOf(0));
			}

			File file = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(),"settings_result.xml", devID));
			String wakeupStr="on";
			if(file.exists()){
				InputStream fis = null;
				try {
					fis = new BufferedInputStream( new FileInputStream (file));
					String tmpWakeup = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fis, null)
							.getElementsByTagName("wakeupbygesture").item(0).getTextContent();
					if("false".equals(tmpWakeup)){
						wakeupStr="off";
					}
				} catch(Exception e) {
					e.printStackTrace();
					android.util.Log.d(TAG, "exception has occur!!!");
				} finally {
					if( fis != null ){
						try {
							fis.close();
						} catch (IOException e) {
							android.util.Log.d(TAG, "XML file Close FAIL!!!");
						}
					}
				}
				SettingsJSONReceiver.getInstance().updateWakeupByGesture(devID, wakeupStr);
			}else{
				SettingsJSONReceiver.getInstance().updateWakeupByGesture(devID, "on");
			}
		}

		int nEnabled = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			nEnabled = Settings.System.getInt(
					HMApplication.getAppContext().getContentResolver(),
					"db_motion_support", 0);
		} else {
			nEnabled = android.provider.Settings.System.getInt(
					HMApplication.getAppContext().getContentResolver(),
					"db_motion_support", 0);
		}
		android.util.Log.d(TAG, "db_motion_support : " + nEnabled);

		Message msg = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_FINISH_SETUP_WIZARD_FROM_WEARABLE);
		Bundle bundle = new Bundle();
		bundle.putString("deviceId", devID);
		msg.setData(bundle);
		HMSetupHandler.getInstance().sendMessage(msg);
	}

	/**
	 * Returns the flag status-exchange-done stored for this device type, false if none. It is
	 * forced to true whenever the type is known and the wearable lacks backup/restore support.
	 */
	public boolean getIsRestoreEulaPassNeededDevice(String deviceId) {
		Log.d(TAG, "getIsRestoreEualPassNeededDevice() deviceID = " + deviceId);
		String deviceType = StatusUtils.getDeviceType(deviceId);

		SharedPreferences bnrPrefs = HMApplication.getAppContext().getSharedPreferences("bnr_RestoreEulaPassNeededDevicesByType", Context.MODE_PRIVATE);

		boolean ret = bnrPrefs.getBoolean(deviceType, false);
		android.util.Log.d(TAG, "checking the deviceType"+deviceType);
		if ((deviceType!= null) && (!StatusUtils.isSupportFeatureWearable(deviceId,"support.backuprestore")))
		{
			android.util.Log.d(TAG, "Diabling the Restore screen because this device does not support BnR feature");
			ret = true;
		}
		android.util.Log.d(TAG, "getIsRestoreEulaPassNeededDevice() deviceType = " + deviceType + ", ret = " + ret);
		return ret;
	}
	/**
	 * Repeats the status step of a first connection: the status request with "connect" reuse, then
	 * a host-status request.
	 */
	public void startResumeConnect(String deviceId){
		Log.d(TAG, "startResumeConnect() deviceID = " + deviceId);
		IStatusManager statusMgr = null;
		try {
			statusMgr = ManagerUtils.getStatusManager(deviceId);
		} catch (DeviceNotSupportedException e1) {
			e1.printStackTrace();
		}

		requestGetWearableStatus("connect", deviceId);

		if(statusMgr != null){
			statusMgr.getHostDevice().requestGetHostStatus();
		}
	}

	/**
	 * Passes the backup request code to the device's backup manager; the dataSync argument is not
	 * read.
	 */
	private void doBackup(boolean dataSync, int requestBackup, String deviceId){
		try {
			IBackupRestoreManager backupRestoreMgr = ManagerUtils.getBackupRestoreManager(deviceId);

			if(backupRestoreMgr != null) {

				backupRestoreMgr.onBackupRequest(requestBackup);
			}
		} catch (DeviceNotSupportedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Broadcasts the connection type, adding the address and name only for Bluetooth transport,
	 * then posts the ready-for-restore message to the setup handler with the device id.
	 */
	private void HandleSetupWizardReadyForRestoreRes(String bt_address) {
		Log.d(TAG, "HandleSetupWizardReadyForRestoreRes() BTAddress = " + bt_address);

		Intent intent = new Intent();
		intent.setAction("com.samsung.android.app.watchmanager.widget.SAPCONNECT");
		intent.putExtra("ConnectedType", SAPHolder.getConnectedType(bt_address));
		if(Constant.TRANSPORT_BT == SAPHolder.getCMConnectType(bt_address)) {
			intent.putExtra("deviceAddress", bt_address);
			intent.putExtra("deviceName", CommonUtils.getBTName(bt_address));
		}
		BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);

		Message msg = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_RESPONSE_READY_FOR_RESTORE_FROM_WEARABLE);
		Bundle bundle = new Bundle();
		bundle.putString("deviceId", bt_address);
		msg.setData(bundle);
		msg.sendToTarget();
	}

	/**
	 * Sends the value from getRemainStorageSize with result code 0 to the package manager of the
	 * device connected as type "Gear"; nothing is sent when no package manager is found.
	 */
	private void sendStorageInfo(String deviceId)
	{
		String remainStorage = null;
		remainStorage = getRemainStorageSize(deviceId);
		String DeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		IPackageManager packageManager = CommonUtils.getPackageManager(DeviceId);
		android.util.Log.d(TAG, "Device id instance for getPMInstance()-->" + DeviceId);
		if (packageManager != null) {
			packageManager.sendResultForStorage(0, remainStorage);
		} else {
			android.util.Log.d(TAG, "DeviceManager is null in getPMInstance()");
		}
	}

	/**
	 * Reads "memory_remain" from the given JSON text as a string.
	 */
	private String getRemainStorageSize(String data){
		String remainMemory = null;
		remainMemory = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_RES, data, "memory_remain");

		android.util.Log.d(TAG, "status:: memory Remain = " + remainMemory);
		return remainMemory;
	}

}
