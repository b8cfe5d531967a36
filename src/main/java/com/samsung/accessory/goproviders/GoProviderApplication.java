/*
 * Keeps a process-wide reference to the Application and runs startup for several provider modules
 * when init is called. Other code then reads the context through getAppContext, which returns null
 * until init has run. getTuhmPackageName scans launcher activities for a package whose name
 * contains a fixed prefix and caches the first match in a static field. A static activity list is
 * also kept, which callers fill and empty through addActivity and removeActivity.
 */
package com.samsung.accessory.goproviders;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryContentObserver;
import com.samsung.accessory.goproviders.samusictransfer.SAMusicTransferApplication;
import com.samsung.accessory.goproviders.savoicerecorder.SAVoiceRecorderNotificationController;
import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.sdk.shealth.Shealth;

import java.util.ArrayList;
import java.util.List;

public class GoProviderApplication {
    public static final String TAG = GoProviderApplication.class.getCanonicalName();

    /**
     * Set only by init, and null before it; getAppContext, getTuhmPackageName and the startup
     * broadcast all depend on it.
     */
    private static Application instance;
    /**
     * Cache for getTuhmPackageName, set only on a match; when the prefix fallback is returned
     * nothing is cached, so the scan repeats on the next call.
     */
    private static String mTuhmPackageName;
    private final static String TUHM_PACKAGE_NAME_PREFIX = "com.samsung.android.app.watchmanager";
    /**
     * Holds strong references until removeActivity is called; add does not check for duplicates,
     * and the list is not synchronized.
     */
    private static ArrayList<Activity> mActivityList = new ArrayList<Activity>();

    public static void init(Application app) {
        // Must be stored before the calls below, because startPedoSettingProviderOnInit sends its
        // broadcast through this instance.
        instance = app;

        startPedoSettingProviderOnInit();
        SAVoiceRecorderNotificationController.onInit();
        SAGalleryContentObserver.registerObserver();
        SAMusicTransferApplication.init(app);
        Shealth shealthSDK = new Shealth();
        // A failed SDK initialize is only logged, so ShealthProvidersApplication.init still runs
        // afterwards.
        try {
            shealthSDK.initialize(app.getApplicationContext());
        } catch (Exception e) {
            Log.d(TAG , "Samsung Digital Health Initialization failed. "+e.toString());
        }
        ShealthProvidersApplication.init();
    }

    private static void startPedoSettingProviderOnInit(){
        Log.e(TAG, "Start SAProviderServiceStartReceiver");
        Intent i= new Intent(Constants.SAPROVIDERSERVICESTARTRECEIVER_START);
        BroadcastHelper.sendBroadcast(instance, i);
    }

    public static Context getAppContext() {
    	Context context = null;
    	if ( instance != null ) {
    		context = instance.getApplicationContext();
    	}
        return context;
    }

    /**
     * Returns the first launcher package that contains the prefix anywhere in its name. For
     * example, with launcher packages "a.b" and "<prefix>.x", it returns "<prefix>.x" and caches
     * it.
     */
    public static String getTuhmPackageName() {
        if (mTuhmPackageName != null && !mTuhmPackageName.isEmpty()) {
            return mTuhmPackageName;
        } else {
            Context context = getAppContext();
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    Intent intent = new Intent(Intent.ACTION_MAIN, null);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    List<ResolveInfo> installedAppList = pm.queryIntentActivities(intent, 0);

                    if (installedAppList != null) {
                        for (ResolveInfo appInfo : installedAppList) {
                            try {
                                String pkgName = appInfo.activityInfo.applicationInfo.packageName;
                                if (pkgName.contains(TUHM_PACKAGE_NAME_PREFIX)) {
                                    Log.d(TAG, "getTuhmPackageName() set tUHM package name : " + pkgName);
                                    mTuhmPackageName = pkgName;
                                    return pkgName;
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        // Reached when there is no context, no package manager, no query result or no match; the
        // bare prefix is returned.
        Log.d(TAG, "getTuhmPackageName() unexpected case ... it will return default package name");
        return TUHM_PACKAGE_NAME_PREFIX;
    }

    public static ArrayList<Activity> getActivityList(){
        return mActivityList;
    }

    public static void addActivity(Activity activity) {
        mActivityList.add(activity);
    }

    public static void removeActivity(Activity activity) {
        // Removes only the first entry equal to the activity; an activity added twice needs two
        // calls.
        mActivityList.remove(activity);
    }

}
