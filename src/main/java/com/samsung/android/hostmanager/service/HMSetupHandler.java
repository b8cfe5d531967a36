/*
 * Turns messages posted to the main thread, keyed by a GlobalConst code in msg.what, into calls on
 * the IUHostManager singleton. For a few codes it also sends a local broadcast or writes a shared
 * preference. Each message carries its payload in its data Bundle. The device id is read once from
 * key "deviceId" before the switch, and the matching case hands it to its forwarding call. Most
 * cases forward the code itself as the request kind, with one string or int value taken from a
 * case-specific key. Restore and uninstall codes go to dedicated IUHostManager callbacks, and any
 * unlisted code falls through to a bare forward of msg.what.
 */
package com.samsung.android.hostmanager.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.br.BNRNotificationUtil;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.GlobalConst;

/**
 * Bound to the main looper, so every case below runs on the main thread, one message at a time, in
 * the order the messages were posted.
 */
public class HMSetupHandler extends Handler {
	private static final String TAG = HMSetupHandler.class.getSimpleName();
	private static HMSetupHandler instance ;

	private HMSetupHandler(){
		super(Looper.getMainLooper());
	}

	/**
	 * The instance is created on the first call and reused afterwards, so every poster shares the
	 * one main-thread queue.
	 */
	public static HMSetupHandler getInstance(){
		if(instance == null){
			instance = new HMSetupHandler();
		}

		return instance;
	}

	@Override
	public void handleMessage(Message msg) {
		Log.i(TAG,"handleMessage() - msg : "+msg);
		// Read once for every code. Message.getData() returns an empty Bundle when none was set,
		// so a message without the key yields null, and that null is passed on unchanged to the
		// forwarding calls.
		String deviceId = msg.getData().getString("deviceId");
		switch (msg.what) {
			case GlobalConst.JSON_MESSAGE_RESPONSE_WEARABLE_LOCATION_FROM_WEARABLE: {
				Bundle bundle = msg.getData();
				int result = bundle.getInt("RESULT");
				double latitude =bundle.getDouble("LATITUDE");
				double longitude =bundle.getDouble("LONGITUDE");
				long time =bundle.getLong("TIME");
				Log.d(TAG,"JSON_MESSAGE_RESPONSE_WEARABLE_LOCATION_FROM_WEARABLE result = "+result);
				// Unlike the other cases, this passes the raw result, coordinates and time to a
				// dedicated callback. deviceId is not used here, and null fills the fifth
				// parameter.
				IUHostManager.getInstance().onWearableLocationResultReceived(result,latitude,longitude,time,null);
			}
				break;
			case GlobalConst.JSON_MESSAGE_RESPONSE_FIND_MY_WEARABLE_DEVICE_ACTIVITY_STARTED_FROM_WEARABLE: {
				int kind = GlobalConst.JSON_MESSAGE_RESPONSE_FIND_MY_WEARABLE_DEVICE_ACTIVITY_STARTED_FROM_WEARABLE;
				Log.d(TAG,"JSON_MESSAGE_RESPONSE_FIND_MY_WEARABLE_DEVICE_ACTIVITY_STARTED_FROM_WEARABLE");
				String result = msg.getData().getString("RESULT");
				IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, kind, result);
			}
				break;
			case GlobalConst.JSON_MESSAGE_RESPONSE_FIND_MY_WEARABLE_ALERTSTART_FROM_WEARABLE: {
				int kind = GlobalConst.JSON_MESSAGE_RESPONSE_FIND_MY_WEARABLE_ALERTSTART_FROM_WEARABLE;
				int result = msg.getData().getInt("RESULT");
				Log.d(TAG, "JSON_MESSAGE_RESPONSE_FIND_MY_WEARABLE_ALERTSTART_FROM_WEARABLE. result = " + result);
				// Only results 2 and 3 are forwarded to the app and also trigger the STOP
				// broadcast with callState true. Any other result is only logged and goes no
				// further.
				if(result == 2 || result == 3) {
					IUHostManager.getInstance().sendWearableRequestToAppWithIntData(deviceId, kind, result);
					final Intent i = new Intent();
					i.setAction("com.samsung.android.app.watchmanager.widget.fromfindmywatchmenu.STOP");
					i.putExtra("callState", true);
					BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), i);
				}
			}
				break;
			case GlobalConst.JSON_MESSAGE_RESPONSE_SCREENLOCK_FROM_WEARABLE: {
				int result = msg.getData().getInt("RESULT");
				Log.d(TAG, "JSON_MESSAGE_RESPONSE_SCREENLOCK_FROM_WEARABLE - result : " + result);
				// The screen-lock response carries the int result in the extra
				// "screenlockresultfrombroadcast" on the LOCK action.
				final Intent i = new Intent();
				i.setAction("com.samsung.android.app.watchmanager.widget.getwearablelockstatus.LOCK");
				i.putExtra("screenlockresultfrombroadcast",result);
				BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), i);
				Log.d(TAG,"sendBroadcast for screenlock");
			}
				break;
			case GlobalConst.JSON_MESSAGE_FMG_LOCK_GEAR_RESPONSE: {
				int kind = GlobalConst.JSON_MESSAGE_FMG_LOCK_GEAR_RESPONSE;
				Log.d(TAG, "JSON_MESSAGE_FMG_LOCK_GEAR_RESPONSE");
				String result = msg.getData().getString("RESULT");
				IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, kind, result);
				// This case sends the same LOCK action as the screen-lock case but with no extra,
				// so a receiver sees no "screenlockresultfrombroadcast" value here. The string
				// result reaches the app only through the forward above.
				final Intent i = new Intent();
				i.setAction("com.samsung.android.app.watchmanager.widget.getwearablelockstatus.LOCK");
				BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), i);
				Log.d(TAG,"sendBroadcast for remotelock");
			}
				break;
			case GlobalConst.JSON_MESSAGE_FMG_RESET_GEAR_RESPONSE: {
				int kind = GlobalConst.JSON_MESSAGE_FMG_RESET_GEAR_RESPONSE;
				Log.d(TAG, "JSON_MESSAGE_FMG_RESET_GEAR_RESPONSE");
				String result = msg.getData().getString("RESULT");
				IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, kind, result);
			}
				break;
			case GlobalConst.JSON_MESSAGE_CLOCK_SETTING_RESPONSE_FROM_WEARABLE: {
				// Only logged. It is not forwarded, and listing it keeps it out of the default
				// forward.
				Log.d(TAG, "JSON_MESSAGE_CLOCK_SETTING_RESPONSE_FROM_WEARABLE");
			}
				break;
			case GlobalConst.JSON_MESSAGE_WATCHFACE_ICON_UPDATE_FROM_WEARABLE: {
				int kind = GlobalConst.JSON_MESSAGE_WATCHFACE_ICON_UPDATE_FROM_WEARABLE;
				Log.d(TAG, "JSON_MESSAGE_WATCHFACE_ICON_UPDATE_FROM_WEARABLE");
				IUHostManager.getInstance().sendWearableRequestToApp(deviceId, kind);
			}
				break;
			case GlobalConst.JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW__FROM_WEARABLE: {
				int kind = GlobalConst.JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW__FROM_WEARABLE;
				Log.d(TAG, "JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW__FROM_WEARABLE");
				// Stores the flag as the string "true", not a boolean, in the preferences file
				// "FileLoadedStatus". apply() writes to disk asynchronously but updates the
				// in-memory value at once, so readers of the same preferences see it before the
				// app is notified.
				SharedPreferences sharedPreferences = HMApplication.getAppContext().getSharedPreferences("FileLoadedStatus", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("isFileLoaded", "true");
				editor.apply();
				IUHostManager.getInstance().sendWearableRequestToApp(deviceId, kind);
			}
				break;
			case GlobalConst.JSON_MESSAGE_CLOCK_SETTING_CHANGED_FROM_WEARABLE: {
				int kind = GlobalConst.JSON_MESSAGE_CLOCK_SETTING_CHANGED_FROM_WEARABLE;
				String pkgName = msg.getData().getString("pkgName");
				Log.d(TAG, "JSON_MESSAGE_CLOCK_SETTING_CHANGED_FROM_WEARABLE - pkgName : " + pkgName);
				IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, kind, pkgName);
			}
				break;
			case GlobalConst.JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE: {
				int kind = GlobalConst.JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE;
				Log.d(TAG, "JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE");
				IUHostManager.getInstance().sendWearableRequestToApp(deviceId, kind);
			}
				break;
			case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_PDPRESSING_FROM_WEARABLE: {
				int kind = GlobalConst.JSON_MESSAGE_CHANGE_SETTING_PDPRESSING_FROM_WEARABLE;
				String appName = msg.getData().getString("AppName");
				Log.d(TAG, "JSON_MESSAGE_CHANGE_SETTING_PDPRESSING_FROM_WEARABLE - appName : " + appName);
				IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, kind, appName);
			}
				break;
			case GlobalConst.JSON_MESSAGE_RES_DATESTR_CLOCK_FROM_WEARABLE: {
				int kind = GlobalConst.JSON_MESSAGE_RES_DATESTR_CLOCK_FROM_WEARABLE;
				String formattedString = msg.getData().getString("formattedstring");
				Log.d(TAG, "JSON_MESSAGE_RES_DATESTR_CLOCK_FROM_WEARABLE - formattedstring : " + formattedString);
				IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, kind, formattedString);
			}
				break;
			case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_GEAR_NUMBER_FROM_WEARABLE: {
				int kind = GlobalConst.JSON_MESSAGE_CHANGE_SETTING_GEAR_NUMBER_FROM_WEARABLE;
				String gearNumber = msg.getData().getString("gearNumber");
				Log.d(TAG, "JSON_MESSAGE_CHANGE_SETTING_GEAR_NUMBER_FROM_WEARABLE - gearNumber : " + gearNumber);
				IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, kind, gearNumber);
			}
				break;
			case GlobalConst.JSON_MESSAGE_CHANGE_HOST_LOCATION_FROM_WEARABLE: {
				int kind = GlobalConst.JSON_MESSAGE_CHANGE_HOST_LOCATION_FROM_WEARABLE;
				Log.d(TAG, "JSON_MESSAGE_CHANGE_HOST_LOCATION_FROM_WEARABLE");
				// Bundle.getInt returns 0 when "state" is absent, so a missing value reaches the
				// app as 0 instead of being skipped. The same holds for every int read in this
				// switch that has no explicit default.
				int state = msg.getData().getInt("state");
				IUHostManager.getInstance().sendWearableRequestToAppWithIntData(deviceId, kind, state);
			}
				break;
			case GlobalConst.JSON_MESSAGE_CHANGE_UPS_STATE_FROM_WEARABLE: {
				int kind = GlobalConst.JSON_MESSAGE_CHANGE_UPS_STATE_FROM_WEARABLE;
				Log.d(TAG, "JSON_MESSAGE_CHANGE_UPS_STATE_FROM_WEARABLE");
				int state = msg.getData().getInt("state");
				IUHostManager.getInstance().sendWearableRequestToAppWithIntData(deviceId, kind, state);
			}
				break;
			case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_MOBILE_NETWORK_FROM_WEARABLE: {
				Log.d(TAG, "JSON_MESSAGE_CHANGE_SETTING_MOBILE_NETWORK_FROM_WEARABLE");
				int motionKind1 = GlobalConst.JSON_MESSAGE_CHANGE_SETTING_MOBILE_NETWORK_FROM_WEARABLE;
				int mobileNetwork = msg.getData().getInt("mobileNetwork");
				IUHostManager.getInstance().sendWearableRequestToAppWithIntData(deviceId, motionKind1, mobileNetwork);
			}
				break;
			case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_SWIPE_CAPTURE_FROM_WEARABLE: {
				int motionKind = GlobalConst.JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_SWIPE_CAPTURE_FROM_WEARABLE;
				String palmSwipe = msg.getData().getString("palmSwipe");
				Log.d(TAG, "JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_SWIPE_CAPTURE_FROM_WEARABLE - palmSwipe : " + palmSwipe);
				IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, motionKind, palmSwipe);
			}
				break;
			case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_PALM_OVER_FROM_WEARABLE: {
				int kind = GlobalConst.JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_PALM_OVER_FROM_WEARABLE;
				String pamlOver= msg.getData().getString("palmOver");
				Log.d(TAG, "JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_PALM_OVER_FROM_WEARABLE - palmOver : " + pamlOver);
				IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, kind, pamlOver);
			}
				break;
			case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_SMART_RELAY_FROM_WEARABLE: {
				int kind4001 = GlobalConst.JSON_MESSAGE_CHANGE_SETTING_SMART_RELAY_FROM_WEARABLE;
				int returnCode = msg.getData().getInt("smartrelayvalue");
				Log.d(TAG, "returnCode = "+returnCode);
				IUHostManager.getInstance().sendWearableRequestToAppWithIntData(deviceId, kind4001, returnCode);
			}
				break;
			case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_GESTURE_FROM_WEARABLE: {
				int kind4002 = GlobalConst.JSON_MESSAGE_CHANGE_SETTING_GESTURE_FROM_WEARABLE;
				// The value is read from "wakeupvalue", a key used by no other case, and unlike
				// most cases this one writes no log line.
				int returnCodewakeup = msg.getData().getInt("wakeupvalue");
				IUHostManager.getInstance().sendWearableRequestToAppWithIntData(deviceId, kind4002, returnCodewakeup);
			}
				break;
			case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_NOTI_INDICATOR_FROM_WEARABLE: {
				int kind4045 = GlobalConst.JSON_MESSAGE_CHANGE_SETTING_NOTI_INDICATOR_FROM_WEARABLE;
				// Reads "state", the same key that the host location and UPS cases use.
				int returnCodeEnhance = msg.getData().getInt("state");
				Log.d(TAG, "returnCode = " + returnCodeEnhance);
				IUHostManager.getInstance().sendWearableRequestToAppWithIntData(deviceId, kind4045, returnCodeEnhance);
			}
				break;
			case GlobalConst.JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_MAINPAGE: {
				int kind = GlobalConst.JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_MAINPAGE;
				Log.d(TAG, "JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_MAINPAGE");
				String isInstalled = msg.getData().getString("isInstalled");
				IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, kind, isInstalled);
				break;
			}
			case GlobalConst.JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_APPPAGE: {
				int kind = GlobalConst.JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_APPPAGE;
				Log.d(TAG, "JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_MAINPAGE");
				String isInstalled = msg.getData().getString("isInstalled");
				IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, kind, isInstalled);
				break;
			}
			case GlobalConst.MESSAGE_RESTORE_READY:
			{
				// Restore ready and restore complete carry no data and ignore deviceId.
				IUHostManager.getInstance().onSystemRestoreReady();
			} break;
			case GlobalConst.MESSAGE_RESTORE_COMPLETE:
			{
				IUHostManager.getInstance().onSystemRestoreComplete();
			} break;
			case GlobalConst.RESTORE_PROGRESS_UPDATE:
			{
				Log.d(TAG, "handleMessage RESTORE_PROGRESS_UPDATE");
				Bundle bundleMessage = msg.getData();
				String status     = bundleMessage.getString("desc");
				int    percent    = bundleMessage.getInt("progress");
				// stage, app_count and app_number default to 0 explicitly. percent gets the same 0
				// through getInt's own default.
				int    stage      = bundleMessage.getInt("stage", 0);
				int    restoring_app_count = bundleMessage.getInt("app_count", 0);
				int    restoring_app_number = bundleMessage.getInt("app_number", 0);

				// Caps the value, so 130 becomes 100. Negative values such as -1 pass through
				// untouched, which the Error check below relies on.
				if(percent >= 100)
					percent = 100;

				//Sometimes we see progress bar circle, not disappear. Force to remove
				if(status != null && status.equals("Error") && percent == -1) {
					BNRNotificationUtil.removeNotification(HMApplication.getAppContext());
				}

				// Called even after the notification is removed, so the manager still receives the
				// "Error" status with percent -1.
				IUHostManager.getInstance().onRestoreProgressUpdate(status, percent, stage, restoring_app_count, restoring_app_number);

			} break;
			case GlobalConst.MESSAGE_CLOCKS_UNINSTALL_COMPLETE:
			{
				IUHostManager hostServiceBinder = IUHostManager.getInstance();
				Bundle bundleMessage 	= msg.getData();
				// The clock and wapp uninstall cases read "bPackageName" and "reson". These keys
				// must match how the sender filled the Bundle, and a missing "reson" reads as 0.
				String bPackageName     = bundleMessage.getString("bPackageName");
				int reson			    = bundleMessage.getInt("reson");
				Log.d(TAG,"MESSAGE_WATCHFACES_UNINSTALL_COMPLETE - bPackageName : "+bPackageName+" / reson : "+reson);
				hostServiceBinder.onClockUninstallResultReceived(deviceId, bPackageName, reson);
			} break;
			case GlobalConst.MESSAGE_WAPPS_UNINSTALL_COMPLETE:
			{
				IUHostManager hostServiceBinder = IUHostManager.getInstance();
				Bundle bundleMessage 	= msg.getData();
				String bPackageName     = bundleMessage.getString("bPackageName");
				int reson			    = bundleMessage.getInt("reson");
				hostServiceBinder.onWappUninstallResultReceived(deviceId, bPackageName, reson);
			} break;
			case GlobalConst.MESSAGE_WEARABLE_APP_UNINSTALL_COMPLETE:
			{
				IUHostManager hostServiceBinder = IUHostManager.getInstance();
				Bundle bundleMessage = msg.getData();
				String packageName = bundleMessage.getString("bPackageName");
				int reason = bundleMessage.getInt("reson");
				// requestType is read after reason but passed before it in the callback's argument
				// list.
				int requestType = bundleMessage.getInt("uninstallRequestType");
				hostServiceBinder.onWearableAppUninstallResultReceived(deviceId, packageName, requestType, reason);
			}
				break;
			case GlobalConst.MESSAGE_WATCHFACES_UNINSTALL_COMPLETE:
			{
				IUHostManager hostServiceBinder = IUHostManager.getInstance();
				Bundle bundleMessage 	= msg.getData();

				// Reads "reason" and "PackageName", which differ from the keys of the three
				// uninstall cases above. A Bundle built for those cases would yield 0 and null
				// here.
				int reason				= bundleMessage.getInt("reason");
				String PackageName		= bundleMessage.getString("PackageName");

				Log.d(TAG,"MESSAGE_WATCHFACES_UNINSTALL_COMPLETE - reason : "+reason+" / PackageName : "+PackageName);
				hostServiceBinder.onWatchFacesUninstallResultReceived(deviceId, PackageName, reason);

				// After the dedicated callback, the same package name is also forwarded with
				// msg.what as the kind, so the app is told through both paths.
				hostServiceBinder.sendWearableRequestToAppWithStringData(deviceId, msg.what, PackageName);
			}
			break;
			case GlobalConst.JSON_MESSAGE_WALLPAPER_CHANGE_RESPONSE_FROM_WEARABLE: {
				int kind = GlobalConst.JSON_MESSAGE_WALLPAPER_CHANGE_RESPONSE_FROM_WEARABLE;
				Log.d(TAG, "JSON_MESSAGE_WALLPAPER_CHANGE_RESPONSE_FROM_WEARABLE");
				// Forwards an empty string as the data instead of using the data-less
				// sendWearableRequestToApp.
				IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, kind, "");
			}
				break;
			case GlobalConst.JSON_MESSAGE_3G_CONNECTION_VALUE_SET_FROM_WEARABLE: {
				int kind = GlobalConst.JSON_MESSAGE_3G_CONNECTION_VALUE_SET_FROM_WEARABLE;
				Bundle bundle = msg.getData();
				// All bundle entries are passed on as "key:value/" pairs
				String content = "";
				// Bundle.getString(key, "") gives "" for a missing or non-String value, and keySet
				// order is not fixed. For example, {mode:"1", deviceId:"A"} can give
				// "mode:1/deviceId:A/", and a deviceId key, when present, is included in the
				// content too.
				for (String key : bundle.keySet()) {
					content = content + key + ":" + bundle.getString(key, "") + "/";
				}
				IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, kind, content);
			}
				break;
			// Consumed with no action, so it does not reach the default forward.
			case GlobalConst.RESTORE_NOW_COMPLETE:
				break;
			default:
				// The others are handled by default.
				IUHostManager.getInstance().sendWearableRequestToApp(deviceId, msg.what);
				break;
		}
	}
}
