/*
 * Reports platform API-level checks and runtime permission state for the message provider. A
 * static initializer compares Build.VERSION.SDK_INT against each version code once when the class
 * loads, and the isAtLeast getters return those stored flags. Every permission check goes through
 * hasPermission, which uses a shared cache and the application context from SAProvidersApp. The
 * set-based and missing-list helpers run fixed permission arrays through it.
 */
package com.samsung.accessory.saproviders.samessage.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.samsung.accessory.saproviders.SAProvidersApp;

import java.util.ArrayList;
import java.util.Hashtable;

public class SAOsUtil {
	
	private static boolean sIsAtLeastICS_MR1;
	private static boolean sIsAtLeastJB;
	private static boolean sIsAtLeastJB_MR1;
	private static boolean sIsAtLeastJB_MR2;
	private static boolean sIsAtLeastKLP;
	private static boolean sIsAtLeastL;
	private static boolean sIsAtLeastL_MR1;
	private static boolean sIsAtLeastM;
	
	static{
	
		getApiVersion();
		
		// SDK_INT does not change while the process runs, so each flag is computed once; for
		// example, on API 22 sIsAtLeastL_MR1 is true and sIsAtLeastM is false.
		sIsAtLeastICS_MR1 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
		sIsAtLeastJB = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
		sIsAtLeastJB_MR1 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
		sIsAtLeastJB_MR2 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
		sIsAtLeastKLP = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
		sIsAtLeastL = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		sIsAtLeastL_MR1 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1);
		sIsAtLeastM = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
	};
	
	public static boolean isAtLeastICS_MR1() {
		return sIsAtLeastICS_MR1;
	}

	public static boolean isAtLeastJB() {
		return sIsAtLeastJB;
	}

	public static boolean isAtLeastJB_MR1() {
		return sIsAtLeastJB_MR1;
	}

	public static boolean isAtLeastJB_MR2() {
		return sIsAtLeastJB_MR2;
	}

	public static boolean isAtLeastKLP() {
		return sIsAtLeastKLP;
	}
	
	public static boolean isAtLeastL() {
		return sIsAtLeastL;
	}
	
	public static boolean isAtLeastL_MR1() {
		return sIsAtLeastL_MR1;
	}
	
	public static boolean isAtLeastM() {
		return sIsAtLeastM;
	}

	public static int getApiVersion() {
		return Build.VERSION.SDK_INT;
	}
	
	
	/**
	 * hasPermission caches the permission states.
	 * Denied or unknown permissions are checked again with checkSelfPermission.
	 */
	private static Hashtable<String, Integer> sPermissions = new Hashtable<String, Integer>();
	/**
	 * Below API 23 permissions are granted at install time, so true is returned with no lookup. On
	 * API 23 and later a cached PERMISSION_GRANTED entry is returned as is. Any other entry is
	 * refreshed before the read, so a grant made after an earlier denial is seen on the next call.
	 */
	public static boolean hasPermission(String permission) {
		if (isAtLeastM()) {
			if (!sPermissions.containsKey(permission) || sPermissions.get(permission) == PackageManager.PERMISSION_DENIED) {

				int permissionState = SAProvidersApp.getContext().checkSelfPermission(permission);
				sPermissions.put(permission, permissionState);
			}
			// The get cannot return null here, because the branch above stores an entry whenever
			// none exists.
			return (sPermissions.get(permission) == PackageManager.PERMISSION_GRANTED);
		}
		return true;
	}

	/**
	 * Stops at the first permission that is not held; an empty array yields true.
	 */
	public static boolean hasPermissions(String[] permissions) {
		for (String permission : permissions) {
			if (!hasPermission(permission)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Fixed permission set for each feature; message sync needs both SMS and contacts read access,
	 * so it fails if either one is missing.
	 */
	private static String[] sRequiredSMSReadPermissions = {
		Manifest.permission.READ_SMS
	};

	private static String[] sRequiredMessageSyncPermissions = {
		Manifest.permission.READ_SMS,
        Manifest.permission.READ_CONTACTS
	};

	private static String[] sRequiredContactPermissions = {
		Manifest.permission.READ_CONTACTS
	};
	
	private static String[] sRequiredCallLogPermissions = {
		Manifest.permission.WRITE_CALL_LOG
	};

	public static boolean hasSMSReadPermissions() {
		return hasPermissions(sRequiredSMSReadPermissions);
	}
	
	public static boolean hasMessageSyncPermissions() {
		return hasPermissions(sRequiredMessageSyncPermissions);
	}

	public static boolean hasContactPermission() {
		return hasPermissions(sRequiredContactPermissions);
	}
	
	public static boolean hasCallLogPermission() {
		return hasPermissions(sRequiredCallLogPermissions);
	}

	/**
	 * Returns the permissions not held, in input order. A missing permission listed twice appears
	 * twice. The array is empty below API 23 or when every permission is granted.
	 */
	public static String[] getMissingPermissions(String[] permissions) { 
		ArrayList<String> missingPermissions = new ArrayList<String>();
		for (String permission : permissions) {
			if (!hasPermission(permission)) {
				missingPermissions.add(permission);
			}
		}
		// Presizing the array lets toArray fill it in place instead of allocating a new one.
		String[] permissionList = new String[missingPermissions.size()];
		missingPermissions.toArray(permissionList);
		return permissionList;
	}

	public static String[] getMissingSMSReadPermission() {
		return getMissingPermissions(sRequiredSMSReadPermissions);
	}

	public static String[] getMissingMessageSyncPermission() {
		return getMissingPermissions(sRequiredMessageSyncPermissions);
	}

	public static String[] getMissingContactPermission() {
		return getMissingPermissions(sRequiredContactPermissions);
	}
	
	public static String[] getMissingCallLogPermission() {
		return getMissingPermissions(sRequiredCallLogPermissions);
	}
	
	public static boolean hasPhonePermission() {
		return hasPermission(Manifest.permission.READ_PHONE_STATE);
	}


	/**
	 * Permission name in the ANDROID_MESSAGE_PKG package namespace; on API 23 and later it goes
	 * through the same cached check as platform permissions.
	 */
	private static final String EXTERNAL_MESSAGING_API_PERMISSION =
	        "com.google.android.apps.messaging.EXTERNAL_MESSAGING_API";
	
	public static boolean hasExternalMessagingApiPermission() {
		return hasPermission(EXTERNAL_MESSAGING_API_PERMISSION);
	}
}
