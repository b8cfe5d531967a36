/*
 * Decides whether the current default SMS app is one this module accepts, and reports that result
 * to the connected accessory. A process-wide singleton keeps the first Context passed to
 * getInstance. It reads the default package by calling Telephony.Sms.getDefaultSmsPackage through
 * SAMethodReflector. isDefaultSmsApp accepts MMS_APP_PACKAGE, VZW_MESSAGE_PLUS_PACKAGE, or a
 * preloaded ANDROID_MESSAGE_PKG where consent allows. isSupportedDataChangeSync accepts only the
 * first two. sendDefaultSmsApplication computes the consent-checked answer on a worker thread and
 * sends it through SASapServiceManager.
 */
package com.samsung.accessory.saproviders.samessage.utils;

import android.content.Context;
import android.os.Build;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.datamodel.SAGearMessageSettingModel;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.setting.SAAndroidMessageSetting;
import com.samsung.accessory.saproviders.samessage.sync.SASapServiceManager;

public class SAMessageDefaultChecker {
    public static final String TAG = "GM/TelephonyPermission";
    /**
     * Fixed once, when the class is initialised, from SAPackageInfo.getMessagePackageName.
     */
    public static final String MMS_APP_PACKAGE = SAPackageInfo.getMessagePackageName();
    private Context mContext;
    private static SAMessageDefaultChecker sInstance;
    
    /**
     * API level of Android 4.4. From this level on, a null default package counts as no accepted
     * app.
     */
    public static final int KITKAT = 19;

    // Telephony SMS classes
    private static final String TELEPHONY_SMS_CLASS = "android.provider.Telephony$Sms";
    
    /**
     * synchronized keeps concurrent first calls from creating two instances. Contexts passed after
     * the first call are ignored.
     */
    public static synchronized SAMessageDefaultChecker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SAMessageDefaultChecker(context);
        }
        return sInstance;
    }

    private SAMessageDefaultChecker(Context context) {    	
    	mContext = context;    	
    }
    	
    public boolean isDefaultSmsApp() {
    	return isDefaultSmsApp(false);
    }

    /**
     * A null package gives false on API 19 and later and true below it. For example, with
     * withUserConsent true and a preloaded ANDROID_MESSAGE_PKG as the default, the result follows
     * SAAndroidMessageSetting.getUserConsentSetting.
     */
    public boolean isDefaultSmsApp(boolean withUserConsent) {    	
        String defaultSmsApplication = getDefaultSmsPackage();
        if (defaultSmsApplication == null) {
            if (Build.VERSION.SDK_INT >= KITKAT) {
                Log.d(TAG, "SDK ver. >= KITKAT. defaultSmsApplication is null return false");
                return false;
            } else {
                Log.d(TAG, "SDK ver. < KITKAT. defaultSmsApplication is null return true");
                return true;
            }
        } else if (MMS_APP_PACKAGE.equals(defaultSmsApplication) 
        		   || SAPackageInfo.VZW_MESSAGE_PLUS_PACKAGE.equals(defaultSmsApplication)
                   || isPreloadAndroidMessageDefault(defaultSmsApplication, withUserConsent))
        {
            Log.i(TAG, "DefaultSmsApp is " + defaultSmsApplication);
            return true;
        } else {
            Log.d(TAG, "default sms is not samsung's, return false");
            return false;
        }
    }

    /**
     * Judges only the package passed in, not the system default. Once non-null, it accepts
     * MMS_APP_PACKAGE alone.
     */
    public boolean isSamsungMessageDefault(String pkg) {
        if (pkg == null) {
            if (Build.VERSION.SDK_INT >= KITKAT) {
                Log.d(TAG, "SDK ver. >= KITKAT. defaultSmsApplication is null return false");                
                return false;
            } else {
                Log.d(TAG, "SDK ver. < KITKAT. defaultSmsApplication is null return true");
                return true;
            }
        } else {
        	if (MMS_APP_PACKAGE.equals(pkg)) {
        		Log.d(TAG, "DefaultSmsApp is " + pkg);
        		return true;
        	} else {
        		Log.d(TAG, "default sms is not samsung's, return false");
        		return false;
        	}
        }
    }
    
    
    /**
     * Methods for GM's dataChange 
     */
    public boolean isSupportedDataChangeSync() {
        String defaultSmsApplication = getDefaultSmsPackage();
        if (defaultSmsApplication == null) {
            if (Build.VERSION.SDK_INT >= KITKAT) {
                Log.d(TAG, "SDK ver. >= KITKAT. defaultSmsApplication is null return false");
                return false;
            } else {
                Log.d(TAG, "SDK ver. < KITKAT. defaultSmsApplication is null return true");
                return true;
            }
        } else if (MMS_APP_PACKAGE.equals(defaultSmsApplication)
                   || SAPackageInfo.VZW_MESSAGE_PLUS_PACKAGE.equals(defaultSmsApplication)) {
            Log.d(TAG, "DefaultSmsApp is " + defaultSmsApplication);
            return true;
        } else {
            Log.d(TAG, "default sms is not samsung's, return false");
            return false;
        }
    }    
    
    private boolean isPreloadAndroidMessageDefault(String defaultSmsApplicantion,
            boolean withUserConsent) {
        if (SAPackageInfo.isAmPreloaded()
                && SAPackageInfo.ANDROID_MESSAGE_PKG.equals(defaultSmsApplicantion)) {
            // With withUserConsent false the consent setting is not consulted, so the no-argument
            // isDefaultSmsApp accepts a preloaded ANDROID_MESSAGE_PKG outright.
            if (!withUserConsent || SAAndroidMessageSetting.getUserConsentSetting()) {
                return true;
            }
        }
        return false;
    }
    
    public boolean isPreloadAndroidMessageDefault() {
        return SAPackageInfo.isAmPreloaded() && isAndroidMessageDefault();
    }

    private boolean isAndroidMessageDefault() {
        String defaultSmsApplication = getDefaultSmsPackage();
        if (SAPackageInfo.ANDROID_MESSAGE_PKG.equals(defaultSmsApplication)) {
            Log.i(TAG, "DefaultSmsApp android messaging ");
            return true;
        } else {
            Log.i(TAG, "default sms is not android's, return false");
            return false;
        }
    }

    /**
     * Returns the current default SMS package name
     */        
    public String getDefaultSmsPackage() {
    	// The reflected method is static, so the target object is null. A null result is passed on
    	// as null, and callers decide by SDK level.
    	Object smsPackage = SAMethodReflector.invoke(null, SAMethodReflector.getMethod(TELEPHONY_SMS_CLASS, "getDefaultSmsPackage", Context.class), mContext);
    	
    	return smsPackage != null ? (String) smsPackage : null;    	
    }

    public void sendDefaultSmsApplication() {
        // Runs only when SAAccessoryConfig.isSecDevice is true; otherwise nothing is sent.
        if (SAAccessoryConfig.isSecDevice()) {
            Thread msgThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Uses sInstance rather than the enclosing object. Instances are created only
                    // through getInstance, so both refer to the same object.
                    boolean defaultSmsApp = sInstance.isDefaultSmsApp(true);
                    Log.i(TAG, "isDefaultSmsApp = " + defaultSmsApp);
                    SAGearMessageSettingModel.defaultSmsApplicationResponse msg = new SAGearMessageSettingModel.defaultSmsApplicationResponse(
                            defaultSmsApp);
                    SASapServiceManager.getInstance().sendData(msg);
                }
            }, "THR:sendDefaultSmsApp");
            msgThread.start();
        }
    }
}
