/*
 * Resolves and caches which messaging package the device uses, and answers install-state questions
 * through PackageManager. The package name is computed when the class loads, from the
 * floating-feature configuration plus an installed-package check, and updateMessagePackageName
 * recomputes it. A second cached flag records whether ANDROID_MESSAGE_PKG is a system app; it
 * stays false until updateAmPreloaded runs. getMessagePackageIntentFilter builds a
 * package-broadcast filter for whatever name is cached when it is called.
 */
package com.samsung.accessory.saproviders.samessage.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager.NameNotFoundException;

import com.samsung.accessory.saproviders.SAProvidersApp;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.android.app.watchmanager.plugin.libfactory.floatingfeature.FloatingFeatureFactory;
import com.samsung.android.hostmanager.utils.CommonUtils;

public class SAPackageInfo {
    private static final String TAG = "GM/PackageInfo";
    
    public static final String ANDROID_MESSAGE_PKG = "com.google.android.apps.messaging";
    public static final String VZW_MESSAGE_PLUS_PACKAGE = "com.verizon.messaging.vzmsgs";
    
    public static final String SMART_SWITCH_MOBILE_PKG = "com.sec.android.easyMover";
    public static final String SMART_SWITCH_PC_PKG = "com.wssnps";
    public static final String SCLOUD_PKG = "com.samsung.android.scloud";
    public static final String DATA_CREATE_PKG = "com.sec.android.app.DataCreate";

    public static final String ACTIVITY_CONVERSATION_COMPOSER = "com.android.mms.ui.ConversationComposer";
    public static final String ACTIVITY_MISSED_MESSAGE = "com.android.mms.cover.MissedMsgActivity";
    
    /**
     * Set from the application context at class load, before the static block below runs; if that
     * context is still null, the configured name is kept with no install check.
     */
    private static String sMessagePackageName = getMessagePackageName(SAProvidersApp.getContext());
    private static boolean sIsAmPreloaded;
    
    static {
        sIsAmPreloaded = false;
    }
    
    public static String getMessagePackageName() {
        return sMessagePackageName;
    }
    
    public static void updateMessagePackageName(Context context) {
    	sMessagePackageName = getMessagePackageName(context);
    }
    
    /**
     * Gets the message package name from the floating feature config.
     * @return package name of the default message app,
     *  com.android.mms when not configured, not installed or not on a Samsung device.
     */
    private static String getMessagePackageName(Context context) {
        // Devices for which CommonUtils reports false skip the floating-feature lookup and use the
        // default package.
        if (CommonUtils.isSamsungDevice() == false) {
            return "com.android.mms";
        }
        
        String messagePackage = null;
 		messagePackage = FloatingFeatureFactory.get().getString("SEC_FLOATING_FEATURE_MESSAGE_CONFIG_PACKAGE_NAME",
        		"com.android.mms");
 		// When the configured value is the default itself, no install check is needed.
 		if("com.android.mms".equals(messagePackage)) {
 		    return messagePackage;
 		}
 		if(context == null) {
 		    // The null test falls back to the default if the feature lookup yielded null.
 		    return (messagePackage !=null) ? messagePackage : "com.android.mms";
 		}
        
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, so reaching the
            // return means the configured package is installed.
            context.getPackageManager().getPackageInfo(messagePackage, 0);
            return messagePackage;
        } catch (NameNotFoundException e) {
        	/*
        	 * If target MSG package is not installed, default MSG package is used.
        	 */
            return "com.android.mms";
        }
    }
    
    /**
     * Probes for one activity by asking for its ActivityInfo. A missing package and a missing
     * class both raise NameNotFoundException and yield false. context must be non-null.
     */
    public static boolean isInstalledActivity(Context context, String pkg, String className) {
    	try {
            context.getPackageManager().getActivityInfo(new ComponentName(pkg, className), 0);
            Log.v(TAG, className+" is installed");
            return true;
        } catch (NameNotFoundException e) {
        	Log.v(TAG, "NameNotFoundException "+className+" is not installed");
            return false;
        }
    }
    
    public static void updateAmPreloaded(Context context) {
        sIsAmPreloaded = checkAmPreloaded(context);
    }
    
    /**
     * True only when ANDROID_MESSAGE_PKG is installed with FLAG_SYSTEM set, meaning it ships in
     * the system image; an absent package is logged and gives false.
     */
    private static boolean checkAmPreloaded(Context context) {
        boolean result = false;
        
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(ANDROID_MESSAGE_PKG, 0);
            result = ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
        } catch (NameNotFoundException e) {
            Log.e(TAG, "getAMPreloaded e : " + e.getMessage());
        }
        
        return result;
    }
    
    public static boolean isAmPreloaded() {
        return sIsAmPreloaded;
    }

    public static IntentFilter getMessagePackageIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addDataScheme("package");
        // Type 0 is PatternMatcher.PATTERN_LITERAL, so only broadcasts for exactly the cached name
        // match. After updateMessagePackageName, a new filter must be built and registered to
        // follow the change.
        filter.addDataSchemeSpecificPart(getMessagePackageName(), 0);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        return filter;
    }
    
}
