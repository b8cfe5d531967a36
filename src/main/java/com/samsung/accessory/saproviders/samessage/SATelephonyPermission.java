/*
 * Keeps the write-SMS app op for a fixed package under this app's uid set to allowed, using the
 * AppOpsInterface from AppOpsManagerFactory. A single instance is built from the first context
 * passed in. getPermissionWithoutRef checks the mode and sets it if needed.
 * startOperationModeMonitor runs that once on API 19 and above, and the observer from setObserver
 * runs it again whenever the secure default SMS application setting changes.
 */
package com.samsung.accessory.saproviders.samessage;

import android.app.AppOpsManager;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.android.app.watchmanager.plugin.libfactory.appsoperation.AppOpsManagerFactory;
import com.samsung.android.app.watchmanager.plugin.libinterface.appsoperation.AppOpsInterface;

public class SATelephonyPermission {
    private static final String SMS_DEFAULT_APPLICATION = "sms_default_application";
    public static final String TAG = "GM/SATelephonyPermission";
    /**
     * Equals the API level of Android 4.4, the gate used before touching the write-SMS op.
     */
    public static final int KITKAT = 19;
    private static final String GEAR_PLUGIN_PACKAGE = "com.samsung.android.gearfit2plugin";
    private static SATelephonyPermission sInstance = null;

    private AppOpsManager mAppOps;
    private Context mContext;
    private DefaultSmsApplicatProviderObserver mDefaultSmsSettingObserver;
    private int mUid;

    private SATelephonyPermission(Context mContext) {
        this.mContext = mContext;
        this.mAppOps = (AppOpsManager)mContext.getSystemService(Context.APP_OPS_SERVICE);
        this.mUid = this.mContext.getApplicationInfo().uid;
    }

    /**
     * Later calls ignore their context argument and return the instance built from the first one.
     */
    public synchronized static SATelephonyPermission getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SATelephonyPermission(context);
        }
        return sInstance;
    }

    /*
     * Watches the default SMS application setting so the write permission can be re-acquired.
     */
    public void setObserver(Handler handler) {
        // The observer is built once with the first handler passed, and later calls reuse it with
        // that handler.
        if (mDefaultSmsSettingObserver == null) {
             mDefaultSmsSettingObserver = new DefaultSmsApplicatProviderObserver(handler);
        }
        this.mContext.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(SMS_DEFAULT_APPLICATION), false, this.mDefaultSmsSettingObserver);
    }

    /**
     * Returns false only when the AppOps service or context is missing; otherwise it returns true
     * whether or not setting the mode succeeded.
     */
    public boolean getPermissionWithoutRef() {
        boolean result = false;

        if (this.mAppOps == null || this.mContext == null) {
            Log.d(TAG, "cannot get write permission");
            return false;
        }

        AppOpsInterface appOps = AppOpsManagerFactory.get();
        // The mode is changed only when it is not already
        // allowed, and a failure is logged and swallowed.
        if (appOps.checkOpWriteSms(this.mAppOps, this.mUid, GEAR_PLUGIN_PACKAGE) == AppOpsManager.MODE_ALLOWED) {
            Log.d(TAG, "Already have a write permission");
        } else {
            try {
                appOps.setModeWriteSms(this.mAppOps, this.mUid, GEAR_PLUGIN_PACKAGE, AppOpsManager.MODE_ALLOWED);
                Log.d(TAG, "get write permission");
            } catch (Exception e) {
                Log.d(TAG, "setMode exception");
            }
        }

        result = true;

        return result;
    }

    /**
     * The context is used only to fetch the singleton; below API 19 nothing happens.
     */
    public void startOperationModeMonitor(Context context) {
        Log.d(TAG, "start operation mode monitor");
        if (Build.VERSION.SDK_INT >= SATelephonyPermission.KITKAT) {
            getInstance(context).getPermissionWithoutRef();
        }
    }

    private class DefaultSmsApplicatProviderObserver extends ContentObserver {

        public DefaultSmsApplicatProviderObserver(Handler handler) {
            super(handler);
        }

        /**
         * Re-applies the write permission on every change of the default SMS application, subject
         * to the same API 19 gate.
         */
        public void onChange(boolean selfChange, Uri uri) {
            Log.d(TAG, "Sms Default application changed");
            Log.e(TAG, "########## OP_WRITE_SMS mode changed, get permission forcely #########");
            if (Build.VERSION.SDK_INT >= SATelephonyPermission.KITKAT) {
                getInstance(SATelephonyPermission.this.mContext).getPermissionWithoutRef();
            }
        }
    }
}
