/*
 * Reads account and per-service state published by the COREAPPS_PACKAGE_NAME package. Below API 23
 * it uses Settings.Global keys, and from API 23 on it uses that package's public content provider,
 * as chosen by isSupprotSettings. isAuth reports sign-in, and getServiceStatus checks whether a
 * service id is in the list of enabled ids. getSupportedFeatures returns a per-service feature
 * value only when the calling user's serial number is 0. The enabled-id list arrives as a
 * bracketed, comma-separated string that convertToIntArray turns into ints.
 */
package com.samsung.accessory.saproviders.samessage.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;

import com.samsung.accessory.saproviders.samessage.debug.Log;

public class SAEasySignUpManager {
	public static final String TAG = "EasySignUpManager";
	private static final Uri BASE_CONTENT_URI_PUBLIC = 
			Uri.parse ("content://com.samsung.android.coreapps.easysignup.public");
	
	//For parsing EasySignUp
	public static final String COREAPPS_PACKAGE_NAME = "com.samsung.android.coreapps";
	public static final String EASY_SIGNUP_ACCCOUNT_TYPE = "com.samsung.android.coreapps";
	
	/**
	 * isAuth compares the coreapps Global setting against this value, and getServiceStatus returns
	 * it.
	 */
	public static final int SERVICE_OFF = 0;
	public static final int SERVICE_ON = 1;
	
	public static final int SERVICE_ID_CONTACT          = 0;
	public static final int SERVICE_ID_FREE_MESSAGE     = 1;
	public static final int SERVICE_ID_RSHARE           = 2;
	public static final int SERVICE_ID_SHOP             = 3;
	public static final int SERVICE_ID_ESU              = 4;
	
    public static int getSupportedFeatures(Context context, int serviceId) {
        // -1 is returned when the user's serial is not 0, when the Global key is missing, or when
        // the provider gives no row. For serviceId 1 the key is coreapps_features_sid_1 and the
        // provider path ends in features/1.
        int features = -1;
        if (isOwner(context)) {
            if (isSupprotSettings(context)) {
                String keyName = "coreapps_features_sid_" + serviceId;
                features = android.provider.Settings.Global.getInt(context.getContentResolver(), keyName,
                        features);

            } else {
                Cursor cursor;
                Uri uri = BASE_CONTENT_URI_PUBLIC.buildUpon().appendPath("features")
                        .appendPath(String.valueOf(serviceId)).build();
                String[] projection = {
                    "features"
                };
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        features = cursor.getInt(cursor.getColumnIndex("features"));
                    }
                    cursor.close();
                }
            }
        }

        Log.d(TAG, "serviceId : " + serviceId + ", features : " + features);
        return features;
    }
	
	public static boolean isAuth(Context context) {
		boolean isLogin = false;
		
		if (isSupprotSettings(context)) {
    		isLogin = (android.provider.Settings.Global.getInt(context.getContentResolver(),"coreapps",
        			SERVICE_OFF) == SERVICE_ON ? true : false);
    	} else {
    		Uri uri = BASE_CONTENT_URI_PUBLIC.buildUpon().appendPath("is_auth").build();
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                // On API 23 and later any returned row counts as signed in; the row's contents are
                // not read.
                if (cursor.getCount() > 0) isLogin = true;
                cursor.close();
            }
   	    }
		
    	Log.d(TAG, "isAuth is " + isLogin);
		return isLogin;
	}
    
    public static int getServiceStatus(Context context, int serviceId) {
    	String sids = "";
    	int serviceStatus = SERVICE_OFF;
    	
    	if (isSupprotSettings(context)) {
			// Below API 23 the id list is read only when signed in; otherwise sids stays empty and
			// the result is SERVICE_OFF.
			if (isAuth(context))
				sids = android.provider.Settings.Global.getString(context.getContentResolver(),
	        			"coreapps_on_sids");     
    	} else {
    		Uri uri = BASE_CONTENT_URI_PUBLIC.buildUpon().appendPath("sids").build();
            String[] projection = {
                    "sids"
            };
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
            	if (cursor.moveToFirst()) {
            		sids = cursor.getString(cursor.getColumnIndex("sids"));
            	}
                cursor.close();
            }
   	    }
    	
    	Log.d(TAG, "getServiceStatus - sids : " + sids);
		// Example: sids "[1,4]" becomes {1, 4}, so serviceId 4 is SERVICE_ON and serviceId 2 is
		// SERVICE_OFF. A null, empty or "[]" string yields null, and every id is then OFF.
		int[] listSid = convertToIntArray(sids);

		if (listSid != null) {
			for (int i = 0; i < listSid.length; i++) 
				if (serviceId == listSid[i]) {
					serviceStatus = SERVICE_ON;
					break;
				}
		}
			
		if (serviceStatus == SERVICE_ON)
			Log.d(TAG, "getServiceStatus : serviceId (" + serviceId + ") is ON");
		else
			Log.d(TAG, "getServiceStatus : serviceId (" + serviceId + ") is OFF");

    	return serviceStatus;
    }
    
    private static int[] convertToIntArray(String str) {
    	String[] result;
		int[] convertedArray = null;
		
		if (!TextUtils.isEmpty(str)
				&& !str.equals("[]")) {
			// Brackets are removed wherever they appear, then the rest is split on commas.
			str = str.replaceAll("\\[", "");
			str = str.replaceAll("\\]", "");
			result = str.split(",");
			convertedArray = new int[result.length];
			for (int i = 0; i < result.length; i++) {
				try {
					convertedArray[i] = Integer.parseInt(result[i]);
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				}
			}
		}
		return convertedArray;
	}
    
    private static boolean isOwner(Context context) {
        boolean isOwner = false;
        UserManager uManager;

        UserHandle mUserHandle = android.os.Process.myUserHandle();
        uManager = (UserManager) context.getSystemService(Context.USER_SERVICE);

        if (uManager != null) {
            // Serial number 0 counts as the owner. A null UserManager yields false, so
            // getSupportedFeatures then returns -1.
            long userSerialNumber = uManager.getSerialNumberForUser(mUserHandle);
            Log.d(TAG, "userSerialNumber = " + userSerialNumber);
            if (0L == userSerialNumber) {
                isOwner = true;
            }
        }
        return isOwner;
    }

    private static boolean isSupprotSettings(Context context) {
        boolean isSupprortSettinngs = false;

        // Only the SDK level decides: true below Build.VERSION_CODES.M.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            isSupprortSettinngs = true;
        }

        return isSupprortSettinngs;
    }
}
