/*
 * Static helpers for the wearable settings screens. They classify the phone by build type, device
 * characteristics and sales-code lists, and query a connected wearable's feature map and app list
 * through the HostManagerInterface singleton. They also read email account notification state from
 * content providers and draw circular profile bitmaps. Wearable checks call getWearableStatus or
 * getHostStatus and then getSupportFeatureByDeviceInfo, so a missing manager, device or feature
 * map gives null, which the boolean checks treat as unsupported except for one feature key. Email
 * helpers pick the provider URI with isEmailPackageNameChanged, and the only mutable statics are
 * the cached mDeviceType and defaultLabelColor.
 */
package com.samsung.android.gearfit2plugin.activity.wearablesettings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import androidx.core.content.ContextCompat;

import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager.WindowManagerFactory;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.StubCommon;
import com.samsung.android.hostmanager.aidl.AppInfo;
import com.samsung.android.hostmanager.aidl.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public final class Utilities {
    public static final String TAG = "Utilities";
    private static final String EMAIL_ACCOUNT = "emailAddress";
    /**
     * Account table URI used when the older email package layout is detected; getEmailAccountURI
     * chooses between this and EMAIL_ACCOUNT_URI_NEW on every call.
     */
    private static final Uri EMAIL_ACCOUNT_URI = Uri.parse("content://com.android.email.provider/account");
    private static final String EMAIL_ACCOUNT_ID = "_id";
    private static final String EMAIL_FLAGS = "flags";
    private static final Uri EMAIL_ACCOUNT_URI_NEW = Uri.parse("content://com.samsung.android.email.provider/account");
    /**
     * Cached profile label color; zero means it has not been loaded yet, and
     * getCircleProfileImageBitmapForOnePerson fills it from resources on first need.
     */
    private static int defaultLabelColor;
    /**
     * Cached value of the ro.build.characteristics property, filled by isTablet; while it is null
     * or empty the property is read again on each call.
     */
    public static String mDeviceType;
    /**
     * isTestModeCCTOCHN checks whether a file exists at this path; its contents are never read.
     */
    public static final String TEST_SCS_CCTOCHN_PATH = "/sdcard/changeCCToCHN.test";
    
    public static boolean isEngBuild() {
        return Build.TYPE.equals("eng");
    }
    
    /**
     * Wraps isEngBuild so that a NoSuchMethodError is logged and reported as false instead of
     * propagating to the caller.
     */
    public static final boolean DEBUGGABLE() {
        boolean engBuild = false;
        try {
            engBuild = isEngBuild();
        } catch (NoSuchMethodError e) {
            Log.v(TAG, e.toString());
        }
        return engBuild;
    }
    
    public static void enableStatusBarOpenByNotification(Window win) {
        WindowManagerFactory.get().enableStatusBarOpenByNotification(win);
    }
    
    /**
     * Reads the characteristics property only while the cache is empty, then answers from the
     * cache; the result is true when the value contains the substring "tablet", and a null
     * property gives false and leaves the cache null.
     */
    public static boolean isTablet() {
        String mValue = "";
        if (mDeviceType == null || mDeviceType.length() <= 0) {
            mValue = SystemPropertyFactory.getAndroidSystemProperty().get("ro.build.characteristics");
            mDeviceType = mValue;
            if (mValue != null) {
                if (!mValue.contains("tablet")) {
                    return false;
                }
            } else {
                return false;
            }
            return true;
        } else {
            if (!mDeviceType.contains("tablet")) {
                return false;
            }
            return true;
        }
    }
    
    /**
     * Raw sales code from the system property; every region check below compares against this
     * value.
     */
    public static String getSalesCode() {
        String mValue = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");
        return mValue;
    }
    
    /**
     * True when the sales code is PAP, FOP or LDU; the comparisons call equals on the literals, so
     * a null code simply gives false.
     */
    public static boolean isLDUModel() {
        String mSalesCode = getSalesCode();
        if (!("PAP".equals(mSalesCode)|| "FOP".equals(mSalesCode))) {
            if (!"LDU".equals(mSalesCode)) {
                return false;
            }
            return true;
        }
        return true;
    }
    
    /**
     * Exact, case-sensitive match of the paired Bluetooth name against one literal; any other
     * name, including null, gives false.
     */
    public static boolean isGearFit2Pro(Context mContext) {
        String deviceName = HostManagerUtils.getBTName(mContext);
        if (!"Gear Fit2 Pro".equals(deviceName)) {
            return false;
        }
        return true;
    }
    
    /**
     * True when the sales code matches one of eight literals, the last one tested separately;
     * matching is case-sensitive and a null code gives false.
     */
    public static boolean isCanadaModel() {
        String salesCode = getSalesCode();
        Log.d(TAG, "Sales code = " + salesCode);
        if (!("XAC".equals(salesCode) || "BMC".equals(salesCode) || "RWC".equals(salesCode) || "BWA".equals(salesCode) || "ESK".equals(salesCode) || "GLW".equals(salesCode) || "TLS".equals(salesCode))) {
                    if (!"VTR".equals(salesCode)){
                        return false;
                    }
                    return true;
        }
        return true;
    }
    
    /**
     * Case-sensitive membership test against a list of twenty-two sales codes; a null code gives
     * false.
     */
    public static boolean isUSModel() {
        String salesCode = getSalesCode();
        Log.d(TAG, "Sales code = " + salesCode);
        if (!("ATT".equals(salesCode) || "VZW".equals(salesCode) || "SPR".equals(salesCode)|| "TMB".equals(salesCode)|| "USC".equals(salesCode)|| "XAS".equals(salesCode)|| "VMU".equals(salesCode)|| "MTR".equals(salesCode)|| "CRI".equals(salesCode)|| "XAR".equals(salesCode)|| "CSP".equals(salesCode)|| "LRA".equals(salesCode)|| "AIO".equals(salesCode)|| "TFN".equals(salesCode)|| "BST".equals(salesCode)|| "ACG".equals(salesCode)|| "CCT".equals(salesCode)|| "XAA".equals(salesCode)|| "BNN".equals(salesCode)|| "CCC".equals(salesCode)|| "DYN".equals(salesCode)|| "TMK".equals(salesCode))) {
                    return false;
        }
        return true;
    }
    
    /**
     * Case-sensitive membership test against six sales codes; a null code gives false.
     */
    public static boolean isJPNModel() {
        String salesCode = getSalesCode();
        Log.d(TAG, "Sales code = " + salesCode);
        if (!("DCM".equals(salesCode) || "KDI".equals(salesCode) || "XJP".equals(salesCode)|| "SBM".equals(salesCode)|| "PNG".equals(salesCode)|| "VFJ".equals(salesCode))){
                return false;
        }
        return true;
    }
    
    /**
     * Case-sensitive membership test against eleven sales codes; a null code gives false.
     */
    public static boolean isKoreaModel() {
        String salesCode = getSalesCode();
        Log.d(TAG, "Sales code = " + salesCode);
        if (!("SKT".equals(salesCode) || "SKC".equals(salesCode) || "SKO".equals(salesCode)|| "KTT".equals(salesCode)|| "KTC".equals(salesCode)|| "KTO".equals(salesCode)|| "LGT".equals(salesCode)|| "LUC".equals(salesCode)|| "LUO".equals(salesCode)|| "ANY".equals(salesCode)|| "KOO".equals(salesCode))){
                return false;
        }
        return true;
    }
    
    /**
     * Unlike the other region checks, this one compares ignoring case, so "chn" also matches, and
     * it calls methods on the sales code itself, so it needs a non-null code.
     */
    public static boolean isChinaModel() {
        String salesCode = getSalesCode();
        Log.d(TAG, "Sales code = " + salesCode);
        if (!(salesCode.equalsIgnoreCase("CHN") || salesCode.equalsIgnoreCase("CHM") || salesCode.equalsIgnoreCase("CHU") || salesCode.equalsIgnoreCase("CTC") || salesCode.equalsIgnoreCase("CHC"))) {
                    return false;
        }
        return true;
    }
    
    /**
     * Linear scan of the wearable's installed app list, comparing package names ignoring case and
     * stopping at the first hit. It returns false when the manager, the device info or the list is
     * absent, or when nothing matches.
     */
    public static boolean isSupportAppPackageWearable(String deviceID_p, String packageName) {
        Log.d(TAG, "ST::isSupportAppPackageWearable() deviceID = " + deviceID_p + " packageName = " + packageName);
        HostManagerInterface localHostManager = HostManagerInterface.getInstance();
        int mCnt = 0;
        boolean ret = false;
        
        if (localHostManager != null) {
            DeviceInfo deviceInfo = localHostManager.getWearableStatus(deviceID_p);
            if (deviceInfo != null) {
                ArrayList<AppInfo> al = deviceInfo.getAppInfoList();
                if (al != null) {
                    mCnt = al.size();
                    for (int i = 0; i < mCnt; ++i){
                        AppInfo ai = al.get(i);
                        if (ai.getPackageName().equalsIgnoreCase(packageName)) {
                            ret = true;
                            break;
                        }
                    }
                }
            } else {
                Log.e(TAG, "ST::isSupportAppPackageWearable deviceInfo = null");
            }
        }
        Log.d(TAG, "ST::isSupportAppPackageWearable ret = " + ret);
        return ret;
    }
    
    /**
     * A null device ID returns false before the manager is touched. Otherwise the feature value
     * must equal "true" ignoring case, so "TRUE" gives true while "1" or null gives false.
     */
    public static boolean isSupportFeatureWearable(String deviceID_p, String feature) {
        Log.i(TAG, "ST::isSupportFeatureWearable() deviceID=[" + deviceID_p + "]" + " feature=[" + feature + "]");
        if (deviceID_p == null) {
            return false;
        }
        HostManagerInterface localHostManager = HostManagerInterface.getInstance();
        String value = null;
        if (localHostManager != null) {
            value = getSupportFeatureByDeviceInfo(localHostManager.getWearableStatus(deviceID_p), feature);
        }
        Log.d(TAG, "ST::isSupportFeatureWearable::feature=[" + feature + "]" + " value=[" + value + "]");
        // The social network sharing key is the one exception: when the wearable reports no value
        // for it at all, the feature counts as supported.
        if (value == null && feature.equalsIgnoreCase("support.health.socialnetworksharing")) {
            return true;
        }
        if (!"true".equalsIgnoreCase(value)) {
            return false;
        }
        return true;
    }
    
    /**
     * Shared lookup for the wearable and host checks; it returns null for a null device, a null
     * feature map or an absent key, otherwise the raw string stored under that key.
     */
    public static String getSupportFeatureByDeviceInfo(DeviceInfo deviceInfo, String feature) {
        if (deviceInfo == null) {
            Log.e(TAG, "ST::getSupportFeatureByDeviceInfo deviceInfo is null");
            return null;
        }
        HashMap<String, String> hashMap = deviceInfo.getDeviceFeature();
        if (hashMap == null) {
            return null;
        }
        String value = hashMap.get(feature);
        return value;
    }
    
    /**
     * Returns the raw feature string, or null when it is unavailable, leaving interpretation to
     * the caller; isQuickMessageLatest uses it this way.
     */
    public static String getSupportFeatureWearable(String deviceID_p, String feature) {
        Log.i(TAG, "ST::getSupportFeatureWearable() deviceID=[" + deviceID_p + "]" + " feature=[" + feature + "]");
        HostManagerInterface localHostManager = HostManagerInterface.getInstance();
        String value = null;
        if (localHostManager != null) {
            value = getSupportFeatureByDeviceInfo(localHostManager.getWearableStatus(deviceID_p), feature);
        }
        Log.d(TAG, "ST::getSupportFeatureWearable::feature=[" + feature + "]" + " value=[" + value + "]");
        return value;
    }
    
    /**
     * Treats a package as installed when getPackageInfo succeeds; only NameNotFoundException is
     * mapped to false.
     */
    public static boolean isPackageInstalled(Context mContext, String packageName) {
        PackageInfo info;
        int flag = 0;
        PackageManager pm = mContext.getPackageManager();
        try {
            info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            flag = 1;
        } catch (PackageManager.NameNotFoundException e) {
            flag = 0;
        }
        if (flag == 0) {
            return false;
        }
        return true;
    }
    
    /**
     * Same lookup as isSupportFeatureWearable but against the phone's own status from
     * getHostStatus, with no null-device guard and no per-feature default; only "true", ignoring
     * case, counts.
     */
    public static boolean isSupportFeatureHost(String feature) {
        Log.i(TAG, "ST::isSupportFeatureHost() feature=[" + feature + "]");
        HostManagerInterface localHostManager = HostManagerInterface.getInstance();
        String value = null;
        if (localHostManager != null) {
            value = getSupportFeatureByDeviceInfo(localHostManager.getHostStatus(), feature);
        }
        Log.d(TAG, "ST::isSupportFeatureHost value = " + value);
        if (!"true".equalsIgnoreCase(value)) {
            return false;
        }
        return true;
    }
    
    /**
     * Any exception while checking the file is swallowed, so failures are reported the same as a
     * missing file.
     */
    public static boolean isTestModeCCTOCHN() {
        File f = new File(TEST_SCS_CCTOCHN_PATH);
        try {
            if (f.exists()) {
                Log.d(TAG, "isTestModeCCTOCHN - true");
                return true;
            }
        } catch (Exception e) {
            
        }
        Log.d(TAG, "isTestModeCCTOCHN - false");
        return false;
    }
    
    /**
     * Asks the email preference provider for one column whose name encodes the key, its type and a
     * default. The value "1" means the master switch is on; resultString starts at "0", so a null
     * context, empty cursor or exception all yield false.
     */
    private static boolean isEmailAccountMasterNotificationOn(Context context_p) {
        String resultString = "0";
        boolean isAvailable = false;
        String mEmailPref = "content://com.samsung.android.email.preference.provider";
        String mEmailPrefAccountNotification = "master_notification!#_boolean!#_true";
        
        Uri EMAIL_PREF_URI = Uri.parse(mEmailPref);
        if (context_p != null) {
            Cursor cursor = null;
            
            try {
                cursor = context_p.getContentResolver().query(EMAIL_PREF_URI, new String[] { mEmailPrefAccountNotification }, null, null, null);
                if (cursor == null || cursor.isClosed()) {
                    Log.d(TAG, "isEmailAccountMasterNotificationOn() - value not found");
                } else {
                    // Only the first row is read; the provider is expected to return one value for
                    // the requested key.
                    if (cursor.moveToFirst()) {
                        isAvailable = true;
                        
                        if (isAvailable) {
                            resultString = cursor.getString(0);
                            Log.d(TAG, "isEmailAccountMasterNotificationOn() - got value: " + resultString);
                        }
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }
        
        return "1".equals(resultString);
    }
    
    /**
     * Returns 0 on non-matching devices, otherwise the number of accounts whose notifications are
     * off, excluding rows whose displayName is '##snc##'.
     */
    public static int getNotSelectedEmailAcoountCount(Context context_p) {
        Log.d(TAG, "getNotSelectedEmailAcoountCount()");
        int ret = 0;
        int defaultReturn = 0;
        
        String[] projection = {EMAIL_ACCOUNT_ID, EMAIL_ACCOUNT, EMAIL_FLAGS};
        if (!HostManagerUtils.isSamsungDevice())
            return 0;
        
        try {
            Cursor emailCursor = context_p.getContentResolver().query(getEmailAccountURI(context_p), projection,
                    "displayName is not '##snc##'", null, null);
            
            if (emailCursor != null) {
                defaultReturn = 0; // account notification off count
                ret = 0; // account count available in database
                while (emailCursor.moveToNext()) {
                    ++ret;
                    long id = emailCursor.getLong(0);
                    String emailaddr = emailCursor.getString(1);
                    int flag = emailCursor.getInt(2);
                    
                    Log.d(TAG, "_ID : " + id + " emailAddress : " + emailaddr + " flag : " + flag);
                    // Bit 0 of the flags column marks account notification as on, so a clear bit
                    // counts the account as off. Example: flags 1, 0 and 2 give an off count of 2.
                    if ((flag & 0x00000001) < 1) {
                        ++defaultReturn;
                    }
                }
                emailCursor.close();
            } else {
                Log.e(TAG, "Cursor is null!");
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        
        int count1 = ret; // account count
        int count2 = defaultReturn; // account notification off count
        Log.d(TAG, "Acounts count: [" + count1 + "], off count: [" + count2 + "]");
        // When every listed account is off, Integer.MAX_VALUE is returned as a distinct marker.
        // Example: three accounts with flags 0, 2 and 4 give 3 == 3, so MAX_VALUE. With no
        // accounts the count is 0 and 0 is returned.
        if (count1 > 0 && count1 == count2) {
            // all account's notfication are disabled
            return Integer.MAX_VALUE;
        }
        
        return defaultReturn;
    }
    
    /**
     * Builds a settings intent for the first account whose flag bit 0 is clear, using the same
     * query and filter as getNotSelectedEmailAcoountCount. It returns null when the device check
     * fails, the cursor is null or every account is on.
     */
    public static Intent getIntentForEmailAccountSetting(Context context_p) {
        Log.i(TAG, "getIntentForEmailAccountSetting()");
        Intent returnIntent = null;
        
        String[] projection = {EMAIL_ACCOUNT_ID, EMAIL_ACCOUNT, EMAIL_FLAGS};
        if (!HostManagerUtils.isSamsungDevice())
            return null;
        
        try {
            Cursor emailCursor = context_p.getContentResolver().query(getEmailAccountURI(context_p), projection,
                    "displayName is not '##snc##'", null, null);
            
            if (emailCursor != null) {
                while (emailCursor.moveToNext()) {
                    
                    int flag = emailCursor.getInt(2);
                    
                    if ((flag & 0x00000001) < 1) {
                        // The intent action has to match whichever email package layout is
                        // installed, so this uses the same detection as the URI choice.
                        if (isEmailPackageNameChanged(context_p)) {
                            returnIntent = new Intent("com.samsung.android.email.setup.NOTISETUP");
                        } else {
                            returnIntent = new Intent("com.android.email.activity.setup.ACCOUN_SETTINGS");
                        }
                        returnIntent.putExtra("each_settings_ACCOUNT_ID", emailCursor.getLong(0));
                        returnIntent.putExtra("each_settings_ADDRESS", emailCursor.getString(1));
                        break;
                    }
                }
                emailCursor.close();
            } else {
                Log.e(TAG, "Cursor is null!");
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        
        return returnIntent;
    }
    
    /**
     * Reads the "support" meta-data string of the installed email package and reports true when it
     * contains "accountsettings". A missing package gives NameNotFoundException, and missing
     * meta-data or key gives NullPointerException; both are caught and yield false.
     */
    public static boolean isSupportEmailAcoountSetting(Context context) {
        boolean ret = false;
        
        boolean isEmailPackageNameChanged = isEmailPackageNameChanged(context);
        String packageName = isEmailPackageNameChanged ? "com.samsung.android.email.sync" : "com.android.email";
        
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String supportField = bundle.getString("support");
            if (supportField.contains("accountsettings")) {
                ret = true;
            }
        } catch (NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        
        Log.d(TAG, "isSupportEmailAcoountSetting? " + ret);
        return ret;
    }
    
    /**
     * Reads the wearable's stored ultra power saving status; only the exact string "2" counts as
     * active, and a null manager or any other value gives false.
     */
    public static boolean isUltraPowerSavingMode(String deviceID_p) {
        HostManagerInterface localHostManager = HostManagerInterface.getInstance();
        boolean res = false;
        if (localHostManager != null) {
            String modeStr = localHostManager.getPreferenceWithFilename(deviceID_p, "pref_gear_wear_status",
                    "ups_mode_status_pref");
            if ("2".equals(modeStr)) {
                res = true;
            }
        }
        return res;
    }
    
    /**
     * Returns the package's versionName, or "" when the package is not found.
     */
    public static String getpackageVersionName(final Context context, String packageName) {
        PackageInfo pack = null;
        String versionname = "";
        PackageManager pm = context.getPackageManager();
        try {
            pack = pm.getPackageInfo(packageName, 0);
            versionname = pack.versionName;
            Log.i(TAG, "getpackageVersionCode versionname : " + versionname + " packageName : " + packageName);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return versionname;
    }
    
    /**
     * Builds a combined model string of the form host model, "_", gear model. Example: host "SM-X"
     * and gear "SM-Y" give "SM-X_SM-Y"; an empty gear model gives just "SM-X". An empty host model
     * gives "", as does a missing manager or missing device info.
     */
    public static String getGearFakeModel(Context context_p) {
        Log.d(TAG, "getGearFakeModel()");
        String deviceID = HostManagerUtils.getCurrentDeviceID(context_p);
        String hostModelStr = StubCommon.getModelName();
        
        Log.d(TAG, "Host model name: " + hostModelStr);
        String FakeModelStr = "";
        String FINALSEPERATOR = "_";
        
        if (!hostModelStr.isEmpty()) {
            String gearModelStr = "";
            HostManagerInterface localHostManager = HostManagerInterface.getInstance();
            
            if (localHostManager != null) {
                // The gear model name comes from the stored backup preference, while the platform
                // below comes from live device status; both are needed for the special case.
                gearModelStr = localHostManager.getPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(context_p),
                        "bnr_wearableinfoforsamsungapps", "MODELNAME");
                Log.d(TAG, "Gear model name: " + gearModelStr);
                
                DeviceInfo gearInfo = localHostManager.getWearableStatus(deviceID);
                if (gearInfo == null) {
                    Log.d(TAG, "DeviceInfo for device ( " + deviceID + ") is null.");
                    return "";
                }
                
                String gearPlatForm = gearInfo.getDevicePlatform();
                Log.d(TAG, "Gear platform: " + gearPlatForm);
                // SM-V700 on a tizen platform is reported with the suffix "SM-V700T" instead of
                // its stored model name.
                if ("SM-V700".equals(gearModelStr) && "tizen".equalsIgnoreCase(gearPlatForm)) {
                    FakeModelStr = hostModelStr + FINALSEPERATOR + "SM-V700T";
                } else if (gearModelStr != null && !gearModelStr.isEmpty()) {
                    FakeModelStr = hostModelStr + FINALSEPERATOR + gearModelStr;
                } else {
                    Log.d(TAG, "gearModel is null or empty");
                    FakeModelStr = hostModelStr;
                }
            } else {
                Log.d(TAG, "HostManagerInterface instance is null.");
                return "";
            }
        } else {
            Log.d(TAG, "Host model name is empty");
        }
        
        Log.d(TAG, "getGearFakeModel(), Fake model name : " + FakeModelStr);
        return FakeModelStr;
    }
    
    /**
     * Defaults to true and becomes false only when the probe package is missing. On M and later it
     * probes the email provider package, and on older releases the email ui package.
     */
    public static boolean isEmailPackageNameChanged(Context context_p) {
        boolean ret = true;
        PackageManager pm = context_p.getPackageManager();
        try {
            ApplicationInfo appInfo;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                appInfo = pm.getApplicationInfo("com.samsung.android.email.provider", PackageManager.GET_META_DATA);
            } else {
                appInfo = pm.getApplicationInfo("com.samsung.android.email.ui", PackageManager.GET_META_DATA);
            }
            
        } catch (NameNotFoundException ex) {
            ret = false;
        }
        
        return ret;
    }
    
    private static Uri getEmailAccountURI(Context context) {
        if (isEmailPackageNameChanged(context)) {
            return EMAIL_ACCOUNT_URI_NEW;
        }
        
        return EMAIL_ACCOUNT_URI;
    }
    
    /**
     * The quick message version must be exactly "2". A null value or the literal string "null",
     * which can arrive from the stored feature map, both give false.
     */
    public static boolean isQuickMessageLatest(String deviceID) {
        String value = getSupportFeatureWearable(deviceID, GlobalConst.DEVICE_FEATURE_QUICK_MESSAGE_VERSION);
        Log.d(TAG, "isQuickMessageLatest value: " + value + " deviceID: " + deviceID);
        boolean res = false;
        if (value != null && !value.equals("null") && (value.equals(Integer
                .toString(2)))) {
            res = true;
        }
        Log.d(TAG, "isQuickMessageLatest returning res value as: " + res);
        return res;
    }
    
    /**
     * A text color of 0 means none was chosen and is replaced by the cached default label color.
     * If the name starts with a letter, the uppercased letter is drawn by
     * makeBitmapWithTextCircular and returned. Otherwise the drawable is tinted, cut by a mask and
     * ringed; null is returned if the drawable, mask or bitmap cannot be produced.
     */
    public static Bitmap getCircleProfileImageBitmapForOnePerson(Context context, int defaultImageId,
            String displayName, int defaultTextColor) {
        Drawable drawable = null;
        if (defaultTextColor == 0) {
            if (defaultLabelColor == 0) {
                defaultLabelColor = context.getResources().getColor(R.color.contact_profile_bg);
            }
            defaultTextColor = defaultLabelColor;
        }
        
        int width = (int) context.getResources().getDimension(R.dimen.profile_image_view_text_width);
        if (!TextUtils.isEmpty(displayName)) {
            char firstLetter = Character.toUpperCase(displayName.charAt(0));
            if (Character.isLetter(firstLetter)) {
                return makeBitmapWithTextCircular(context, String.valueOf(firstLetter), defaultTextColor);
            }
        }
        
        // use contact image
        drawable = ContextCompat.getDrawable(context, defaultImageId);
        if (null == drawable) {
            return null;
        } else {
            // ADD mode brightens the drawable's pixels by the given color rather than replacing
            // them.
            drawable.setColorFilter(defaultTextColor, PorterDuff.Mode.ADD);
        }
        
        Canvas canvas = new Canvas();
        
        // The mask is drawn unscaled from the top-left corner, so its decoded size should match
        // the width dimension for the cut to line up.
        Bitmap maskBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.messages_list_id_bg_01);
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        
        if (maskBitmap == null || bitmap == null) {
            return null;
        }
        
        canvas.setBitmap(bitmap);
        
        if (drawable != null) {
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(canvas);
        }
        
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the already drawn image only where the mask has alpha, which trims the
        // square drawable to the mask's shape.
        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        mPaint.setXfermode(mode);
        canvas.drawBitmap(maskBitmap, 0, 0, mPaint);
        
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#929292"));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        
        // Both canvas sides equal width, so passing height for x and width for y still centers the
        // circle. Example: width 48 gives center 24,24 and radius 22, keeping the 5 px stroke
        // inside the bitmap.
        canvas.drawCircle(canvas.getHeight() / 2.0F, canvas.getWidth() / 2.0F, (canvas.getHeight() / 2.0F) - 2.0F, paint);
        return bitmap;
    }
    
    /**
     * The canvas side is the image width plus 10 px padding, so the 2 px ring of radius
     * imageWidth/2 fits with margin. Example: imageWidth 60 gives a 70 px bitmap, center 35 and
     * radius 30.
     */
    public static Bitmap makeBitmapWithTextCircular(Context context, String text, int textColor) {
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.profile_view_text_size);
        int padding = 10;
        int imageWidth = (int) context.getResources().getDimension(R.dimen.profile_image_view_width);
        int width = imageWidth + padding;
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#929292"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawCircle(canvas.getHeight() / 2.0F, canvas.getWidth() / 2.0F, imageWidth / 2.0F, paint);
        
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#929292"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        
        Rect textRect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textRect);
        // Text is centered horizontally by the CENTER alignment, and its baseline sits at four
        // sixths of the height, about 46.7 px on a 70 px canvas, which places capital letters near
        // the middle.
        canvas.drawText(text, canvas.getHeight() / 2.0F, canvas.getWidth() * 4.0F / 6.0F, textPaint);
        return bitmap;
    }
    
    /**
     * Runs only from API level M up to, but not including, O, and returns 0 elsewhere. Inside that
     * range, a master switch that is off gives Integer.MAX_VALUE, and otherwise the result of
     * getNotSelectedEmailAcoountCount, which can also be MAX_VALUE when every account is off.
     */
    public static int getEmailNonSelectCount(Context context) {
        Log.d(TAG, "getEmailNonSelectCount() - check if any account noti is disabled, build version: " +
                Build.VERSION.SDK_INT);

        int returnCount = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          Log.d(TAG, "getEmailNonSelectCount() - os version not supported");
          return returnCount;
        }

        boolean masterNotifNotSelected = !isEmailAccountMasterNotificationOn(context);
        if (masterNotifNotSelected) {
            returnCount = Integer.MAX_VALUE;
        } else {
            returnCount = getNotSelectedEmailAcoountCount(context);
        }

        Log.d(TAG, "returning count: " + returnCount);
        return returnCount;
    }

    /**
     * Returns a constant, so callers always take the supported path.
     */
    public static boolean isMyAppsInSettingSupport() {
        return true;
    }

}
