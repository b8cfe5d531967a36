/*
 * Handles safety-service broadcasts by action string. Some open HMRootActivity with a
 * fromSafetyReceiver extra, some write availability flags through HostManagerUtils, and two answer
 * requests by broadcasting contact or setting data back through BroadcastHelper. An install of one
 * named package and the install-notification action both go through openGearManager. That method
 * picks a screen from the stored S1 mode and then broadcasts the plugin's package name. The three
 * public static contact lists are shared state, rebuilt on each contact request.
 */
package com.samsung.android.gearfit2plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.activity.HMRootActivity;
import com.samsung.android.gearfit2plugin.activity.setting.SOSUtil;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import java.util.ArrayList;
import java.util.Map;

public class SafetyReceiver extends BroadcastReceiver {

	private static final String TAG = SafetyReceiver.class.getSimpleName();
	private HostManagerInterface mHostManagerInterface = null;

	/**
	 * Parallel lists where index i of each refers to the same contact. Being public and static,
	 * they keep the last request's result until the next request clears them.
	 */
	public static ArrayList<String> sContactName = new ArrayList<String>();
	public static ArrayList<String> sContactNumber = new ArrayList<String>();
	public static ArrayList<String> sContactId = new ArrayList<String>();

	private static final String PREF_EMERGENCY_CALL_NUMBER = "send_help_emergency_contact_number_pref";

	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.d(TAG, "onReceive()");
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		Log.d(TAG, "action : " + action);
		Log.d(TAG, "extras : " + extras);
		// Package-added is tested in its own if, outside the else-if chain below, so its action
		// then matches none of the later branches.
		if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
			Uri data = intent.getData();
			if (data != null) {
				// Package broadcasts carry a package:<name> data URI, so the scheme-specific part
				// is the bare package name.
				String packageName = data.getSchemeSpecificPart();
				Log.d(TAG, "ACTION_PACKAGE_ADDED = " + packageName);

				if (packageName.equalsIgnoreCase("kr.co.s1.safeservice.gearmobile.alarm") == true) {
					openGearManager(context);
				}
			}
		}
		if (action.equalsIgnoreCase("UHM.ACTION_SHOW_S1_SERVICE_START")) {
			Log.d(TAG, "s1 is abailable");

			Intent intent1 = new Intent(context.getApplicationContext(), HMRootActivity.class);
			intent1.putExtra ("fromSafetyReceiver", "start");

			// NEW_TASK is required to start an activity from a receiver's non-activity context.
			// The "start" value is what tells this launch apart from the stop, open and install
			// launches.
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent1);
		} else if (action.equalsIgnoreCase("UHM.ACTION_SHOW_S1_SERVICE_STOP")) {
			Log.d(TAG, "s1 is not abailable");

			Intent intent1 = new Intent(context.getApplicationContext(), HMRootActivity.class);
			intent1.putExtra ("fromSafetyReceiver", "stop");
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent1);

		} else if (action.equalsIgnoreCase("UHM.ACTION_ENABLE_S1_SERVICE_START")) {
		    // Only records availability as "1"; the stop action below writes "0", and neither
		    // launches anything.
		    HostManagerUtils.putDBString(context, HMRootActivity.BNR_HM_SHARED_PREFERENCE, HMRootActivity.S1_SERVICE_AVAILABLE,"1");
        } else if (action.equalsIgnoreCase("UHM.ACTION_ENABLE_S1_SERVICE_STOP")) {
            HostManagerUtils.putDBString(context, HMRootActivity.BNR_HM_SHARED_PREFERENCE, HMRootActivity.S1_SERVICE_AVAILABLE,"0");
		} else if (action.equalsIgnoreCase("UHM.ACTION_SHOW_S1_INSTALL_NOTIFICATION")) {
			openGearManager(context);
		} else if (action.equalsIgnoreCase("UHM.ACTION_SEND_S1_CONTACT_INFO")) {
			Log.d(TAG, "request contact info from S1");
			// Cleared first so contacts from an earlier request never carry over.
			sContactNumber.clear();
			sContactName.clear();
			sContactId.clear();

			SharedPreferences pref = context.getSharedPreferences("bnr_EMERGENCY_CONTACT_ID", Context.MODE_PRIVATE);
			Map<String, ?> pref_map = pref.getAll();
			if (pref_map != null) {
				// Each key here is a stored contact id. SOSUtil fills the temporary contact with
				// its current name and number and returns whether the contact still exists.
				for (Map.Entry<String, ?> entry : pref_map.entrySet()) {
					Log.d(TAG, "_id : " + entry.getKey() + " " + "contactID: " + entry.getValue().toString());
					SOSUtil.SoSRawContact tmpSoSRawContact = new SOSUtil.SoSRawContact();
					String id = entry.getKey();
					boolean isExist;
					isExist = SOSUtil.getUpdatedDataFromContact(id, context, tmpSoSRawContact);
					if (isExist) {
						Log.d(TAG,"Contact exists, add to SOS list : "+id+" , "+tmpSoSRawContact._name+", "+tmpSoSRawContact._number);
						sContactName.add(tmpSoSRawContact._name);
						sContactNumber.add(tmpSoSRawContact._number);
						sContactId.add(id);
					} else {
						// The contact no longer exists, so drop its stored id
						pref.edit().remove(entry.getKey()).apply();
					}
				}
			}

			Intent intent1 = new Intent("com.android.samsung.gearmanager.safety.sendto");
			// setAction replaces the action given to the constructor, so the broadcast goes out
			// with the contact-list response action. The ids stay in sContactId and are not sent.
			intent1.setAction("kr.co.s1.safeservice.sos.contactlist.response");
			intent1.putStringArrayListExtra("contactlist_num", sContactNumber);
			intent1.putStringArrayListExtra("contactlist_name", sContactName);

			BroadcastHelper.sendBroadcast(context, intent1);
		} else if (action.equalsIgnoreCase("UHM.ACTION_SEND_S1_SETTING_INFO")) {
			Log.d(TAG, "request setting info from S1");

			Intent intent1 = new Intent("com.android.samsung.gearmanager.safety.sendto");
			intent1.setAction("kr.co.s1.safeservice.sos.settinginfo.response");

			// Defaults apply when nothing is stored: 0 for the SOS switch and "none" for the
			// silent-call preference.
			int isEnableSOS = HostManagerUtils.getDBInt(context, "safety_enable", 0);
			String isEnableS1 = HostManagerUtils.getDBString(context, "send_help_silent_call_pref", "none");

			intent1.putExtra("isEnableSOS", isEnableSOS);
			intent1.putExtra("isEnableS1", isEnableS1);
			BroadcastHelper.sendBroadcast(context, intent1);
		} else if (action.equalsIgnoreCase("UHM.ACTION_SHOW_SOS_PAGE")) {
			Log.d(TAG, "request open sos page from S1");

			Intent intent1 = new Intent(context.getApplicationContext(), HMRootActivity.class);
			intent1.putExtra ("fromSafetyReceiver", "open");
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent1);

		} else if (action.equalsIgnoreCase("UHM.ACTION_SHOW_ADT_INSTALL_NOTIFICATION")) {
			String safety_adt_mode = HostManagerUtils.getDBString(context, "sos_adt_service_available", "0");

			// Both ADT popup flags are reset on every such broadcast, before the mode check and
			// whatever its result.
			HostManagerUtils.putDBInt(context, "pref_show_adt_popup_sign_up", 0);
			HostManagerUtils.putDBInt(context, "pref_show_adt_popup_select_adt", 0);

			Log.d(TAG, "safety_adt_mode :: " + safety_adt_mode);
			// A null read would make equalsIgnoreCase throw, so null counts as "0".
			if(safety_adt_mode == null) {
				safety_adt_mode = "0";
			}

			// Only mode "0" acts; any other value leaves nothing done beyond the flag reset.
			if(safety_adt_mode.equalsIgnoreCase("0") == true) {
				Log.d(TAG, "adt is not abailable");
				final String GEAR_MANAGER_PACKAGE_NAME = HostManagerApplication.getTuhmPackageName();

				Intent intent1 = null;
				PackageManager pm = context.getPackageManager();
				// getLaunchIntentForPackage returns null when the package is absent or has no
				// launcher activity. Only its component is reused, in a new intent with its own
				// flags.
				Intent GMIntent = pm.getLaunchIntentForPackage(GEAR_MANAGER_PACKAGE_NAME);

				if (GMIntent != null) {
					ComponentName componentName = GMIntent.getComponent();
					intent1 = new Intent();
					intent1.setComponent(componentName);
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Log.d(TAG, "SHOW_ADT_TIPS_PREF");
					// Here the tip value is written only when a launch will follow, unlike
					// openGearManager, which writes it before looking up the launch intent.
					HostManagerUtils.putDBString(context, HMRootActivity.BNR_HM_SHARED_PREFERENCE, HMRootActivity.SHOW_S1_TIPS, "show_adt");
					context.startActivity(intent1);
				} else {
					Log.d(TAG, "no launch intent for " + GEAR_MANAGER_PACKAGE_NAME);
				}
			}
		}
	}

	/**
	 * Resets the sign-up and select popup flags, then branches on the stored S1 mode. For "0" or
	 * "2" (null counts as "0") it sets the show_s1 tip and opens the getTuhmPackageName package.
	 * For "1" or "3" it opens HMRootActivity with "install", and any other value opens nothing.
	 */
	private void openGearManager(final Context context) {
		String plugin_packagename;
		Intent intent;
		String safety_s1_mode = HostManagerUtils.getDBString(context, HMRootActivity.S1_SERVICE_AVAILABLE, "0");

		HostManagerUtils.putDBInt(context, "pref_show_s1_popup_sign_up", 0);
		HostManagerUtils.putDBInt(context, "pref_show_s1_popup_select_s1", 0);

		if (safety_s1_mode == null) {
			safety_s1_mode = "0";
		}

		Log.d(TAG, "safety_s1_mode :: " + safety_s1_mode);

		if (safety_s1_mode.equalsIgnoreCase("0") == true
				|| safety_s1_mode.equalsIgnoreCase("2") == true) {
			Log.d(TAG, "s1 is not abailable");
			HostManagerUtils.putDBString(context, HMRootActivity.BNR_HM_SHARED_PREFERENCE, HMRootActivity.SHOW_S1_TIPS, "show_s1");

			final String GEAR_MANAGER_PACKAGE_NAME = HostManagerApplication.getTuhmPackageName();

			Intent intent1 = null;
			PackageManager pm = context.getPackageManager();
			Intent GMIntent = pm.getLaunchIntentForPackage(GEAR_MANAGER_PACKAGE_NAME);

			if (GMIntent != null) {
				ComponentName componentName = GMIntent.getComponent();
				intent1 = new Intent();
				intent1.setComponent(componentName);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Log.d(TAG, "SHOW_S1_TIPS_PREF");
				context.startActivity(intent1);
			} else {
				Log.d(TAG, "no launch intent for " + GEAR_MANAGER_PACKAGE_NAME);
			}
		} else if (safety_s1_mode.equalsIgnoreCase("1") == true
				|| safety_s1_mode.equalsIgnoreCase("3") == true) {

			Log.d(TAG, "s1 is abailable");

			Intent intent1 = new Intent(context.getApplicationContext(), HMRootActivity.class);
			intent1.putExtra ("fromSafetyReceiver", "install");
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent1);
		}

		// Runs after either branch, or neither, so the response carries the package name even when
		// no screen opened. It reuses the contact-list response action, but with only the
		// plugin_packagename extra.
		plugin_packagename = context.getPackageName().toString();

		intent = new Intent("com.android.samsung.gearmanager.safety.sendto");
		intent.setAction("kr.co.s1.safeservice.sos.contactlist.response");
		intent.putExtra("plugin_packagename", plugin_packagename);
		BroadcastHelper.sendBroadcast(context, intent);
	}
}
