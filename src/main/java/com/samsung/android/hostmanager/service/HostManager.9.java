package com.samsung.android.hostmanager.service;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.aidl.AppInfoPromotion;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.WatchFacePromotion;
import com.samsung.android.hostmanager.connection.WearableConnectionManager;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.GSIMLogger;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.applicationtip.GearFotaUpdateTipSettings;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountController;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountData;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.hostmanager.utils.SendPostRequestForPermission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.json.JSONObject;

/**
 * Service facade that forwards calls to the package and setup managers of the connected device;
 * most methods pick the device whose type is "Gear".
 */
public class HostManager extends Service {

	private static final String TAG;
	private static final String PM_TAG;
	private Context mContext;

	private IUHostManager mIUHostManager = null;

	public List<String> getAllInstalledGearPackages(String deviceId) {
		Log.d(PM_TAG, TAG + "getAllInstalledGearPackages()" + deviceId);
		IPackageManager pm = getPackageManager(deviceId);
		if (pm != null) {
			return pm.getAllInstalledGearPackages();
		}
		// Null when there is no package manager for the device, which callers must tell apart from
		// an empty list.
		return null;
	}

	public void syncGearAppsForYouInfo() {
		Log.d(TAG, "syncGearAppsForYouInfo");
	}

	public void syncAppsyncCompleted() {
		Log.d(TAG, "syncAppsyncCompleted");
		IUHostManager.getInstance().onAppSyncInfo(true);
	}

	public boolean checkClockPackageExistInSetup(String deviceId, String packageName) {
		IPackageManager pm = getPackageManager(deviceId);
		boolean exist = false;
		if (pm != null) {
			// Fetch and null-out are paired around the check, so this method leaves the device's
			// setup list set to null.
			pm.getClocksSetupList(deviceId);
			exist = pm.checkClockPackageExistInSetup(deviceId, packageName);
			pm.setClocksSetupListToNull(deviceId);
		}
		return exist;
	}

	public void sendPermissionForJSONRequest(String String, String consumerPackage, boolean permission) {
		Log.d(TAG, "inside sendPermissionForJSONRequest() String:: " + String);
		String gearDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		IPackageManager pm = getPackageManager(gearDeviceId);
		if (pm != null) {
			pm.sendPermissionForJSONRequest(gearDeviceId, String, consumerPackage, permission);
		} else {
			Log.d(TAG, "pm instance is null in sendPermissionForJSONRequest()");
		}
	}

	public ArrayList<AppInfoPromotion> getParseInfo(String appCat) {
		Log.d(TAG, "inside getParseInfo() String:: " + appCat);
		String gearDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		IPackageManager pm = getPackageManager(gearDeviceId);

		ArrayList<AppInfoPromotion> result = null;
		if (pm != null) {
			result = pm.getParseInfo(appCat);
		} else {
			Log.d(TAG, "pm instance is null in getParseInfo()");
		}

		return result;
	}

	public boolean isappInstalled(String packagName) {
		Log.d(TAG, "isappInstalled");
		String gearDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		IPackageManager pm = getPackageManager(gearDeviceId);
		if (pm != null) {
			return pm.isappInstalled(packagName);
		} else {
			Log.d(TAG, "pm is null onPostExecute()");
		}
		// False covers both "not installed" and "no package manager for the connected device".
		return false;
	}

	public ArrayList<WatchFacePromotion> getWatchFaceParseInfo(String appCat) {
		Log.d(TAG, "inside getWatchFaceParseInfo() String:: " + appCat);
		String gearDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		IPackageManager pm = getPackageManager(gearDeviceId);
		ArrayList<WatchFacePromotion> result = null;
		if (pm != null) {
			result = pm.getWatchFaceParseInfo(appCat);
		} else {
			Log.d(TAG, "pm instance is null in getWatchFaceParseInfo()");
		}
		return result;
	}

	public void fetchWatchFaceFromVolleyForcefully() {
		Log.d(TAG, "fetchWatchFaceFromVolleyForcefully");
		String gearDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		IPackageManager pm = getPackageManager(gearDeviceId);
		if (pm != null) {
			pm.startWatchFacesForYou(true);
		} else {
			Log.d(TAG, "pm is null onPostExecute()");
		}
	}

	public void fetchAppsForYouFromVolleyForcefully() {
		Log.d(TAG, "fetchAppsForYouFromVolleyForcefully");
		String gearDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		IPackageManager pm = getPackageManager(gearDeviceId);
		if (pm != null) {
			pm.startAppsForYou(true);
		} else {
			Log.d(TAG, "pm is null onPostExecute()");
		}
	}

	public void sendPostRequestForPermissin(String gearAppsUrl, boolean loginRequired, String code) {
		String gearId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		String reasonCode = null;
		if (gearId != null) {
			// The reason code is 0 when a Gear device is connected and -1001 when none is; gearId
			// is then null and is still passed along.
			reasonCode = Integer.toString(0);
		} else {
			reasonCode = Integer.toString(-1001);
		}

		String acl = null;
		String accessTokenValue = null;
		String permissionLabelVal = null;
		String permissionGroupLebelVal = null;

		SendPostRequestForPermission sendPostRequestForPermission = new SendPostRequestForPermission();
		sendPostRequestForPermission.setGearAppsUrl(gearAppsUrl);
		sendPostRequestForPermission.setConnect(reasonCode, gearId);
		sendPostRequestForPermission.setPermissionGroupLebel(permissionGroupLebelVal);
		sendPostRequestForPermission.setPermissionLabel(permissionLabelVal);
		sendPostRequestForPermission.setLoginRequired(loginRequired);
		sendPostRequestForPermission.setCode(code);

		SharedPreferences prefs = mContext.getSharedPreferences("bnr_scs_pref_HM", 0);
		// The server URL and access token are read only while logged in; otherwise both stay null
		// and are sent as null.
		boolean isLogined = prefs.getBoolean("login_condition", false);
		if (isLogined == true) {
			acl = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), gearId, "bnr_scs_pref_HM",
					"api_server_url");
			accessTokenValue = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), gearId, "bnr_scs_pref_HM",
					"access_token");
		}

		Log.d(TAG, "preference value from acl :: " + acl);
		// The token value itself is never logged, only whether it is present.
		Log.d(TAG, "preference value from accessTokenValue :: " + (accessTokenValue != null ? "<hidden>" : null));

		sendPostRequestForPermission.setAcl(acl);
		sendPostRequestForPermission.setAccessToken(accessTokenValue);
		// With reasonCode limited to 0 or -1001 here, this logs only when no Gear device is
		// connected.
		if (!reasonCode.equals(Integer.toString(-400)) && !reasonCode.equals(Integer.toString(0))) {
			Log.d(TAG, "reason code :" + reasonCode);
		}
		sendPostRequestForPermission.sendSetPermissionToServer(HMApplication.getAppContext(), gearId);
	}

	public void clearWebStoreInstalledAppNames() {
		String gearDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		IPackageManager pm = getPackageManager(gearDeviceId);
		if (pm != null) {
			pm.clearWebStoreInstalledAppNames();
		}
	}

	public void updateFOTABadgecount(int count) {
		Log.d(TAG, "updateFOTABadgecount");
		// Zero or negative counts hide the update tip; any positive count shows it.
		if (count > 0) {
			GearFotaUpdateTipSettings.setShow(HMApplication.getAppContext(), true);
		} else {
			GearFotaUpdateTipSettings.setShow(HMApplication.getAppContext(), false);
		}
		mIUHostManager.onUpdateFOTABadgeCount(count);
	}

	public void startGSIMStatusLogging(String deviceId, boolean start) {
		// The application context is set lazily here when mContext has not been set yet.
		if (mContext == null)
			mContext = getApplicationContext();
		GSIMLogger loger = new GSIMLogger(mContext, deviceId, start);
		loger.startStatusGSIMLogger();
	}

	public void sendIntentRes(String deviceId, String action, String data, String category, int startType) {
		JSONObject obj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_ANDROID_INTENT_RES, deviceId, action, data, category, startType);
		JSONSender.getInstance().sendNotSecureMessage(obj.toString());
	}

	public void notifyWatchFaceSetting(String json) {
		Log.i(TAG, "notifyWatchFaceSetting()");
		JSONObject jsonObj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCHFACE_ENTERED_DETAILSETTING_REQ, json);
		JSONSender.getInstance().sendNotSecureMessage(jsonObj.toString());
		return;
	}

	public void setNextWatchface(String packageName, String deviceId) {
		SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
		if (setupMgr != null) {
			StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "clocklist.xml", deviceId);

			try {
				ArrayList<ClocksSetup> clocksSetupList = setupMgr.getClockSetupList();
				if (clocksSetupList == null) {
					Log.e(TAG, "clocksSetupList is null!!!");
					return;
				}

				ClocksSetup removeThisWatchface = null;
				for (ClocksSetup clocksSetup : clocksSetupList) {
					if (clocksSetup.getPackageName().equals(packageName)) {
						removeThisWatchface = clocksSetup;
						
						// The removed watchface is the idle one: move the idle state to the previous clock in order
						if (removeThisWatchface.getShownState() == true) {
							Log.d(TAG, "setNextWatchface() - Idle clock is removing!!!");
							ArrayList<ClocksOrderSetup> clocksOrderSetupList = setupMgr.getClockOrderSetupList();
							if (clocksOrderSetupList != null) {
								int size = clocksOrderSetupList.size();
								int currentClockIdx = 0;
								for (int i = 0; i < size; i++) {
									ClocksOrderSetup cos = clocksOrderSetupList.get(i);
									if (cos.getPackageName().equals(packageName)) {
										currentClockIdx = i;
										Log.d(TAG, "setNextWatchface() - Idle clock index : " + currentClockIdx);
										break;
									}
								}

								// Index 0 means either the removed clock is first in order or it
								// was not found in the order list; in both cases the idle clock is
								// not moved. With order [A, B, C] and idle C removed, the index is
								// 2 and B becomes idle.
								if (currentClockIdx != 0) {
									String newIdleClockPkgName = clocksOrderSetupList.get(currentClockIdx - 1).getPackageName();
									Log.d(TAG, "setNextWatchface() - newIdleClockPkgName : " + newIdleClockPkgName);
									
									// Mark the new idle clock in the local list before sending, so
									// the local list and the JSON sent by the setup manager agree.
									for (ClocksSetup clocksSetup2 : clocksSetupList) {
										if (clocksSetup2.getPackageName().equals(newIdleClockPkgName)) {
											clocksSetup2.setShownState(true);
											Log.d(TAG, "setNextWatchface() - Set new idle clock to [" + newIdleClockPkgName + "]");
											break;
										}
									}
									setupMgr.changeIdleWatchfaceandSendJson(newIdleClockPkgName);
								}
							} else {
								Log.e(TAG, "clocksOrderSetupList is null!!!");
							}
						}
						Log.d(TAG, "setNextWatchface() - Remove watchface ["+removeThisWatchface.getPackageName()+"] from clocksSetupList.");
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "setupManager is null!!!");
		}
	}
	
	public String checkInstalledGearAppVersion(String packageName){
		String gearDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		IPackageManager pm = getPackageManager(gearDeviceId);
		if (pm != null) {
			return pm.getWGTOnlyVersion(packageName);
		} else {
			// Fallback when no package manager exists: the version comes from a preference file
			// named after the stored model name. The update version wins over the app version, and
			// null is returned if neither is stored. The keys differ: "<pkg>_appUpdateVersion" and
			// "<pkg>appVersion".
			String modelName = PrefUtils.getPreferenceWithFilename(mContext, gearDeviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
			SharedPreferences pref  = mContext.getSharedPreferences(modelName+"_bnr_installed_wgt_only_app", 0);
			String updateVersion = pref.getString(packageName+"_appUpdateVersion", null);
			String appVersion = pref.getString(packageName+"appVersion", null);
			Log.d(TAG, "checkInstalledGearAppVersion("+packageName+") : updateVersion -"+ updateVersion+ " // appVersion -"+appVersion);
			if(updateVersion != null){
				return updateVersion;
			}else{
				return appVersion;	
			}
		}
	}
	
	public void clearPreference(String prefName){
		SharedPreferences pref  = mContext.getSharedPreferences(prefName, 0);
		// apply() updates the in-memory map at once, so the size logged below reads the cleared
		// state even before the disk write ends.
		pref.edit().clear().apply();
		pref  = mContext.getSharedPreferences(prefName, 0);
		Map<String, ?> prefMap = pref.getAll();
		Log.d(TAG, "clearPreference , update list file app size : "+prefMap.size());
	}
	
	public void stopRestore(){
	}
	
	public boolean isRemovable(String packageName){
		String gearDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		IPackageManager pm = getPackageManager(gearDeviceId);
		if (pm != null) {
			return pm.isRemovable(gearDeviceId, packageName);
		}
		return false;
	}
	
	public void executeApp(String packageName){
		String gearDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		IPackageManager pm = getPackageManager(gearDeviceId);
		// The handler runs on the main looper, so the toasts are shown on the UI thread whatever
		// thread calls this. A what of -1 means not connected and 1 means connected.
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == -1) {
					Toast.makeText(HMApplication.getAppContext(), getString(R.string.connect_via_bluetooth), Toast.LENGTH_LONG).show();
				} else if (msg.what == 1) {
					Toast.makeText(HMApplication.getAppContext(), getString(R.string.check_your_gear), Toast.LENGTH_LONG).show();
				}
			}
		};
		// Only connect type 2 counts as connected; any other type shows the Bluetooth toast and
		// skips the launch.
		if(2 != SAPHolder.getCMConnectType(gearDeviceId)){
			Log.d(TAG, "executeApp called ,but It is not Connected.");
			handler.sendEmptyMessage(-1);
			return;
		}
		// The "check your gear" toast is posted before the launch, even when no package manager
		// exists for the device.
		handler.sendEmptyMessage(1);
		if (pm != null) {
			pm.executeApp(packageName);
		}
	}
	
	public void startCmdSATokenTestMode(String testMode, int cmd) {
		Log.d(TAG, "startCmdSATokenTestMode() starts... cmd : "+cmd);
		SamsungAccountController sacon = (SamsungAccountController) SamsungAccountController.getInstance();
		// cmd 2 turns the test mode off; every other command runs with it on
		if (cmd == 2) {
			((SamsungAccountController) SamsungAccountController.getInstance()).setTestModeFlag(false);
		} else {
			((SamsungAccountController) SamsungAccountController.getInstance()).setTestModeFlag(true);
			SharedPreferences prefs;
			SharedPreferences.Editor ed;
			switch (cmd) {
			case 0:
				// Store an invalid access token for testing
				Random r = new Random();
				char randomChar;
				// Picks a digit half the time, otherwise a lowercase or uppercase letter a quarter
				// of the time each; 48, 97 and 65 are the ASCII codes of '0', 'a' and 'A'. For
				// example, draws of 0 then 7 give '7'.
				if (r.nextInt(2)==0) {
					randomChar = (char)(r.nextInt(10)+48);
				} else if (r.nextInt(2)==0) {
					randomChar = (char)(r.nextInt(26)+97);
				} else {
					randomChar = (char)(r.nextInt(26)+65);
				}
				String testToken = "000000000000000000000000"+randomChar;
				sacon.sendTestModeLog("set invalid token : "+testToken);
				SamsungAccountData.updateDataToPreference(SARequestAppInfo.SERVICE_ID.HM, SamsungAccountData.PrefKeyList.ACCESS_TOKEN, testToken);
				
				prefs = HMApplication.getAppContext().getSharedPreferences("bnr_scs_pref_HM", 0);
				ed = prefs.edit();
				// Flag the account as failed before forcing the token send, so the send runs
				// against the invalid token and the failure state.
				ed.putBoolean("scs_account_fail", true);
				ed.apply();
				((SamsungAccountController) SamsungAccountController.getInstance()).forceSendTokenToSAPnWMSnCM(true,false,false);
				break;
				
			case 5:
				sacon.sendTestModeLog("start to getting token...");
				startRequestToken(SARequestAppInfo.requestModeToCode(SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS), testMode);
				break;
				
			case 3:
				sacon.sendTestModeLog("clear token preference...");
				sacon.clearSCSPref();
				break;
				
			case 1:
				sacon.sendTestModeLog("call SAP TOKEN ERR handling routine...");
				((WearableConnectionManager) HMApplication.getWearableConnectionMgr()).handleSATokenInvalidFromSAP(testMode);
				break;
				
			case 4:
				sacon.sendTestModeLog("try to kill prcess...");
				// Kills this process; no code after this point runs.
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
				
			// Unknown commands leave test mode on and do nothing else.
			default:
				break;
			}
		}
	}
}
