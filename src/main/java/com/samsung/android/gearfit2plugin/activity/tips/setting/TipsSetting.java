/*
 * Decides whether each settings-screen tip may be shown and keeps the per-tip state those
 * decisions read. createTips links the tips built by TipsFactory into one chain, and canShow picks
 * checks by a FROM_* code. Those checks combine SharedPreferences flags, a stored next-check time,
 * sign-in state, paired-device counts and app-version probes. The timer helpers share one key,
 * NextTime, inside a preference file named after each tip, and canCheckTips holds a tip back only
 * while a time written by changeCheckingTime lies in the future. initTips resets flags and timers
 * for a device, and a static listener list is told on the main thread about update-check results.
 */
package com.samsung.android.gearfit2plugin.activity.tips.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.saweather.SAWeatherApp;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.activity.ConnectionUtil;
import com.samsung.android.gearfit2plugin.activity.setting.items.TipView;
import com.samsung.android.gearfit2plugin.activity.tips.TipInterface;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.pm.activity.SamsungGearUpdatedPopUpActivity;
import com.samsung.android.gearfit2plugin.pm.appupdatecheck.UpdateCheckListener;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;
import com.samsung.android.weather.common.WeatherSDKCommon;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * All members are static; the only mutable in-memory state is the listener list, and everything
 * else is kept in SharedPreferences files.
 */
public class TipsSetting {

    private static final String TAG = "PM:" + TipsSetting.class.getSimpleName();

    /**
     * Passed as the file name to HostManagerInterface.getPreferenceWithFilename, together with
     * APP_UPDATE_TIP_APPS_COUNT_SHOW as the key, when getAppsForUpdate reads the pending app
     * count.
     */
    public static final String BNR_HM_SHARED_PREFERENCE = "bnr_hm_shared_preference";

    public static final String APP_UPDATE_TIP_SHOW = "app_update_tip_show";
    public static final String APP_UPDATE_APP_NAME = "app_update_app_name";
    public static final String APP_UPDATE_TIP_APPS_COUNT_SHOW = "app_update_tip_app_count_show";

    /**
     * Used both as the name of a SharedPreferences file and as the timer file name given to
     * canCheckTips, so the flags and the NextTime key of this tip live in the same file.
     */
    public static final String SAMSUNG_ACCOUNT_TIP = "SAMSUNG_ACCOUNT_TIP";

    /**
     * File names read only through setFlag, getFlag and canShow; neither has a timer.
     */
    private static final String RESTORE_TIP = "RESTORE_TIP";
    private static final String AUTO_SWITCH_TIP = "AUTO_SWITCH_TIP";

    /**
     * File holding the stored gm_version string, the ISUPDATED result and the ISINITIAL flag used
     * by isGearManagerUpdated.
     */
    private static final String SAMSUNG_GEAR_UPDATE_INFO_PREF = "samsung_gear_update_info_pref";

    /**
     * Key inside the "pmsharedprefernece" file that setDeviceId writes and isDeviceChanged
     * compares against; clearAppUpdatePref wipes that file, so it also drops this key.
     */
    private static final String CURRENTLY_CONNECTED_DEVICE = "connectedDevice";
    public static final String UPDATE_BADGE_FLAG = "update_badge_flag";

    /**
     * Holds the next allowed check time as epoch milliseconds in decimal text, written only by
     * changeCheckingTime in this class.
     */
    private static final String NEXT_CHECKING_TIME = "NextTime";
    public static final String NOTIFICATION_TIP = "NOTIFICATION_TIP";

    public static final String S1_OR_ADT_TIPS = "S1_OR_ADT_TIPS";

    public static final String WEATHER_TIP = "WEATHER_TIP";
    /**
     * Matched exactly against the package names in the device's app list in
     * checkWeatherAppVersion.
     */
    public static final String WEATHER_APP_PACKAGENAME = "com.samsung.weather-fit";
    /**
     * Return codes of checkWeatherAppVersion; with SHOW_THE_TIPS (3) they form five distinct
     * values, and only SHOW_THE_TIPS lets the weather tip show.
     */
    private static final int WEATHER_APP_IS_NOT_EXISTED = 1;
    private static final int HOST_SERVICE_NOT_AVAILALE = 2;
    private static final int INSTALLED_AVAILABLE_VERSION = 0;
    private static final int NON_SAMSUNG_CASE = 4;

    /**
     * A smaller number means a higher priority, as isShowingHigherPriority compares them with a
     * plain less-than.
     */
    public static final int TIPS_PRIORITY_1 = 1;
    public static final int TIPS_PRIORITY_2 = 2;
    public static final int TIPS_PRIORITY_3 = 3;
    public static final int TIPS_PRIORITY_4 = 4;
    public static final int TIPS_PRIORITY_5 = 5;
    public static final int TIPS_PRIORITY_6 = 6;
    public static final int TIPS_PRIORITY_7 = 7;
    public static final int TIPS_PRIORITY_8 = 8;
    public static final int TIPS_PRIORITY_9 = 9;
    public static final int TIPS_PRIORITY_10 = 10;
    public static final int TIPS_PRIORITY_11 = 11;

    public static final int SHOW_THE_TIPS = 3;
    private static final String PACKAGE_NAME_S1_SOLUTION = "kr.co.s1.safeservice.gearmobile.alarm";

    /**
     * Codes that pick the branch in canShow, getUpdatePeriod, setFlag, getFlag and the X-button
     * helpers.
     */
    public static final int FROM_APPUPDATE_TIP = 1;
    public static final int FROM_AUTOSWICH_TIP = 2;

    public static final int FROM_NOTIFICATION_TIP = 3;

    public static final int FROM_RESTORE_TIP = 4;
    public static final int FROM_S1ADT_TIP = 5;
    public static final int FROM_SAMSUNGACCOUNT_TIP = 6;
    public static final int FROM_SAMSUNGGEARUPDATE_TIP = 7;
    public static final int FROM_WEATHER_TIP = 8;

    /**
     * Count returned by getAppsForUpdate when the stored value is missing or empty.
     */
    private static final int DEFAUL_APPS_COUNT = 0;
    private static final String FLAG = "flag";
    /**
     * When this key reads true, canShow returns false at once for the notification and account
     * tips, before any other check.
     */
    private static final String XBTNFLAG = "xflag";
    private static final String ISINITIAL = "isinitial";
    private static final String ISUPDATED = "isupdated";

    private static final String TEST_FILE_NAME_FOR_FREQUENT_UPDATE = "frequent_update_check.test";
    /**
     * Evaluated once, when the class loads; isfrequentUpdateCheckNeeded scans this directory for
     * the marker file below.
     */
    private static final String TEST_FILE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Mutated by setUpdateCheckListener and removeUpdateListener and read later on the main looper
     * by notifyAllListener; add does not check for duplicates, so a listener added twice is
     * notified twice.
     */
    private static ArrayList<UpdateCheckListener> mUpdateCheckListeners = new ArrayList<>();

    public static TipInterface createTips(Context context, TipView view){
        // Chain the tips from priority 11 down to priority 1.
        TipInterface tip = TipsFactory.getTips(view, context, null, TIPS_PRIORITY_11);
        // Each call receives the previous result as its third argument and the first call receives
        // null, so the object returned is the one built for TIPS_PRIORITY_1 and the priority-11
        // one sits at the far end of the chain.
        tip = TipsFactory.getTips(view, context, tip, TIPS_PRIORITY_10);
        tip = TipsFactory.getTips(view, context, tip, TIPS_PRIORITY_9);
        tip = TipsFactory.getTips(view, context, tip, TIPS_PRIORITY_8);

        tip = TipsFactory.getTips(view, context, tip, TIPS_PRIORITY_7);
        tip = TipsFactory.getTips(view, context, tip, TIPS_PRIORITY_6);
        tip = TipsFactory.getTips(view, context, tip, TIPS_PRIORITY_5);
        tip = TipsFactory.getTips(view, context, tip, TIPS_PRIORITY_4);

        tip = TipsFactory.getTips(view, context, tip, TIPS_PRIORITY_3);

        tip = TipsFactory.getTips(view, context, tip, TIPS_PRIORITY_2);

        tip = TipsFactory.getTips(view, context, tip, TIPS_PRIORITY_1);


        return tip;
    }

    /**
     * Returns true only when the current number is strictly smaller; for example (2, 5) gives true
     * while (5, 5) and (7, 5) give false.
     */
    public static boolean isShowingHigherPriority(int CurrentTipsPriority, int comparePriority){
        Log.d(TAG, "isShowingHigherPriority - CurrentTipsPriority : " + CurrentTipsPriority + ", comparePriority : " + comparePriority);
        return CurrentTipsPriority < comparePriority;
    }

    private static long getUpdatePeriod(boolean isEmergency, int fromWhere) {
        // Result is the number of milliseconds changeCheckingTime adds to the current time.
        long period = 0;
        switch (fromWhere) {
            case FROM_APPUPDATE_TIP:
                if (isEmergency) {
                    // The marker-file scan runs again on every call, so creating or deleting the
                    // file takes effect on the next scheduling without a restart.
                    period = isfrequentUpdateCheckNeeded() ? 1800000L : 14400000L; // 30 minutes : 4 hours
                } else {
                    period = isfrequentUpdateCheckNeeded() ? 1800000L : 7200000L; // 30 minutes : 2 hours
                }
                break;

            case FROM_SAMSUNGACCOUNT_TIP:
            case FROM_NOTIFICATION_TIP:
            case FROM_S1ADT_TIP:
            case FROM_WEATHER_TIP:
                period = 172800000L; // 48 hours
                break;

            default:
                // Auto-switch, restore, gear-update and unknown codes get 0, so changeCheckingTime
                // stores the current time and canCheckTips passes as soon as the clock moves past
                // it.
                period = 0;
        }

        return period;
    }

    /**
     * @param context
     * @param fromWhere
     * @return true, it is possible to show the tip according to the each situation.
     */
    public static boolean canShow(Context context, int fromWhere) {
        // Starts false, so an unknown fromWhere code falls through the default branch and returns
        // false.
        boolean res = false;
        switch (fromWhere) {
            case FROM_AUTOSWICH_TIP:
                // The flag defaults to true when never stored, so the auto-switch tip depends only
                // on decideAutoSwitch until someone sets the flag false.
                res = getFlag(context, fromWhere);
                if (res){
                    res = decideAutoSwitch(context);
                }
                break;

            case FROM_NOTIFICATION_TIP: {
                SharedPreferences sharedPreferences = context.getSharedPreferences(NOTIFICATION_TIP, Context.MODE_PRIVATE);
                // This early return also skips the PMlogging call at the end of the method.
                if (getXBtnFlag(context, fromWhere)) {
                    return false;
                }
                // The key is prefixed with the current gear model by makePrefValueName, so each
                // model keeps its own flag; it defaults to true.
                res = sharedPreferences.getBoolean(makePrefValueName(context, FLAG), true);
                if (res) {
                    String deviceID = HostManagerUtils.getCurrentDeviceID(context);
                    if (!canCheckTips(context, deviceID, NOTIFICATION_TIP)) {
                        res = false;
                        // The returned remaining time is not used; the call only records it
                        // through PMlogging.
                        TipsSetting.getRemainTime(context, HostManagerUtils.getCurrentDeviceID(context), NOTIFICATION_TIP);
                    }
                }
                break;
            }

            case FROM_RESTORE_TIP: {
                // The restore flag defaults to false here, so this tip shows only after
                // setFlag(true, FROM_RESTORE_TIP) has run and the user is signed in.
                res = false;
                SharedPreferences sharedPreferences = context.getSharedPreferences(RESTORE_TIP, Context.MODE_PRIVATE);
                if (isSignedIn(context) && sharedPreferences.getBoolean(makePrefValueName(context, FLAG), false)) {
                    res = true;
                }
                break;
            }

            case FROM_SAMSUNGACCOUNT_TIP: {
                SharedPreferences prefpre = context.getSharedPreferences(SAMSUNG_ACCOUNT_TIP, Context.MODE_PRIVATE);
                if (getXBtnFlag(context, fromWhere)) {
                    return false;
                }
                res = false;
                boolean notSignedIn = false;
                // Uses the plain FLAG key, shared by all devices; when it reads false, notSignedIn
                // stays false and sign-in state is never queried.
                if (prefpre.getBoolean(FLAG, true)) {
                    notSignedIn = !isSignedIn(context);
                }
                if (notSignedIn) {
                    String deviceID = HostManagerUtils.getCurrentDeviceID(context);
                    if (canCheckTips(context, deviceID, SAMSUNG_ACCOUNT_TIP)) {
                        res = true;
                    } else {
                        TipsSetting.getRemainTime(context, HostManagerUtils.getCurrentDeviceID(context), SAMSUNG_ACCOUNT_TIP);
                    }
                }
                break;
            }

            case FROM_SAMSUNGGEARUPDATE_TIP:
                // getUpdateFlag first runs isGearManagerUpdated, which may rewrite the stored
                // version and the ISUPDATED and ISINITIAL values as a side effect.
                res = getUpdateFlag(context);
                break;

            case FROM_WEATHER_TIP: {
                String deviceID = HostManagerUtils.getCurrentDeviceID(context);
                // The timer is checked first; because && short-circuits, checkWeatherAppVersion,
                // which may initialise the weather SDK, runs only when the timer has passed and
                // the device check returned true.
                if (canCheckTips(context, deviceID, WEATHER_TIP)){
                    // samsung device, weather app needs an update and network is available
                    res = HostManagerUtils.isSamsungDevice()
                            && checkWeatherAppVersion(context) == SHOW_THE_TIPS
                            && HostManagerUtils.getConnectivityStatus(context);
                }
                else{
                    TipsSetting.getRemainTime(context, deviceID, WEATHER_TIP);
                }

                break;
            }

            default:
                break;
        }

        // Reached by every branch except the two X-button early returns.
        HostManagerInterface.getInstance().PMlogging(TAG, "canShow, res [" + res + "], fromWhere [" + fromWhere + "]");
        return res;
    }

    public static boolean canCheckTips(Context context, String deviceId, String fileName){
        Log.d(TAG, "canCheckTips");
        // The deviceId argument only guards against null; the timer is kept per file name, not per
        // device.
        boolean res = false;

        if (deviceId != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            String pref = sharedPreferences.getString(NEXT_CHECKING_TIME, null);
            // A missing or empty value, as on first use or after clearCheckingTime, means the tip
            // may be checked right away.
            res = TextUtils.isEmpty(pref);

            Log.d(TAG, "pref_1 :" + pref);
            if (!res) {
                Log.d(TAG, "current time : " + System.currentTimeMillis());
                Log.d(TAG, "pref time : " + Long.valueOf(pref));

                // Strictly greater: with a stored 1000 and a current time of 1000 the result stays
                // false, at 1001 it becomes true. Long.valueOf throws NumberFormatException if the
                // stored text is not a number.
                if (System.currentTimeMillis() > Long.valueOf(pref)){
                    res = true;
                }
            }
            else{
                Log.d(TAG, "pref time is empty.");
            }
        } else {
            Log.e(TAG, "deviceID is null");
        }

        HostManagerInterface.getInstance().PMlogging(TAG, "canCheckTips, res [" + res + "], fileName [" + fileName + "]");
        return res;
    }

    public static void changeCheckingTime(Context context, String deviceId, boolean isEmergency, String fileName, int fromWhere) {
        if (deviceId != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            // For the notification tip at time T this stores T + 172800000, the 48-hour period
            // from getUpdatePeriod.
            sharedPreferences.edit().putString(NEXT_CHECKING_TIME, String.valueOf(System.currentTimeMillis() + getUpdatePeriod(isEmergency, fromWhere))).apply();
        } else {
            Log.e(TAG, "deviceID is null");
        }

        // The time is recomputed for the log, so the logged value can differ slightly from the
        // stored one; the log line is written even when deviceId is null and nothing was stored.
        HostManagerInterface.getInstance().PMlogging(TAG, "changeCheckingTime, time [" + String.valueOf(System.currentTimeMillis() + getUpdatePeriod(isEmergency, fromWhere)) + "], fileName [" + fileName + "]");
    }

    public static long getRemainTime(Context context, String deviceId, String fileName){
        // Stays -1 when the device is null or no time is stored; a time that has already passed
        // also gives a negative result, so any value at or below zero means the tip is due.
        long remainTime = -1;

        if (deviceId != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            String pref = sharedPreferences.getString(NEXT_CHECKING_TIME, null);
            if (!TextUtils.isEmpty(pref)) {
                remainTime = Long.valueOf(pref) - System.currentTimeMillis();
            }
        }
        else{
            Log.d(TAG, "deviceId is null");
        }
        HostManagerInterface.getInstance().PMlogging(TAG, "getRemainTime, remainTime [" + remainTime + "], fileName [" + fileName + "]");
        return remainTime;
    }

    public static void clearCheckingTime(Context context, String fileName) {
        Log.d(TAG, "clearCheckingTime fileName : " + fileName);
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Clears the whole file, not only NextTime, so for NOTIFICATION_TIP it also removes the
        // flag and X-button keys kept in that file.
        sharedPreferences.edit().clear().apply();
    }

    /**
     *
     * @return true, the debug update checking needs.
     */
    public static boolean isfrequentUpdateCheckNeeded() {
        File currentFolder = new File(TEST_FILE_FOLDER);
        boolean isFrequentUpdate = false;
        // listFiles returns null when the folder is missing or cannot be read, and the method then
        // returns false.
        File files[] = currentFolder.listFiles();
        if (files != null) {
            for (File f : files) {
                String fileFullPath = f.getName();
                // Compares only the file name, ignoring case, and stops at the first match.
                if (fileFullPath.equalsIgnoreCase(TEST_FILE_NAME_FOR_FREQUENT_UPDATE)) {
                    isFrequentUpdate = true;
                    break;
                }
            }
        }
        Log.d(TAG, "isfrequentCheckNeeded(): isFrequentUpdate = [" + isFrequentUpdate + "]");
        return isFrequentUpdate;
    }

    public static boolean canProceedWithTip(Context context) {
        Log.d(TAG, "canProceedWithTip, context [" + context + "]");
        boolean canProceedWithTip = true;
        boolean isSamsungDevice = HostManagerUtils.isSamsungDevice();

        // Returns false only when isSamsungDevice is true and the installed apps version is below
        // the given threshold; on other devices the result is always true.
        if (!HostManagerUtils.isAvailableSamsungAppsVersion(context, 400000000) && isSamsungDevice) {
            canProceedWithTip = false;
        }

        HostManagerInterface.getInstance().logging(TAG, "canProceedWithTip, res [" + canProceedWithTip + "]");
        return canProceedWithTip;
    }

    public static int getAppsForUpdate(Context context) {
        Log.d(TAG, "getAppsForUpdate, context [" + context + "]");
        int counter = 0;
        String deviceId = HostManagerUtils.getCurrentDeviceID(context);
        if (context != null && canProceedWithTip(context)) {
            String prefValue = HostManagerInterface.getInstance().getPreferenceWithFilename(deviceId, BNR_HM_SHARED_PREFERENCE,
                    APP_UPDATE_TIP_APPS_COUNT_SHOW);
            // A non-numeric stored value makes Integer.parseInt throw NumberFormatException.
            counter = prefValue == null || prefValue.equals("") ? DEFAUL_APPS_COUNT : Integer.parseInt(prefValue);
        }

        HostManagerInterface.getInstance().PMlogging(TAG, "getAppsForUpdate, res [" + counter + "]");
        return counter;
    }

    public static boolean getUpdateBadgeFlag(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("pmsharedprefernece", Context.MODE_PRIVATE);
        // Defaults to false; clearAppUpdatePref and initTips wipe the file, which returns this
        // flag and the one below to false.
        boolean res = sharedPreferences.getBoolean(TipsSetting.UPDATE_BADGE_FLAG, false);

        HostManagerInterface.getInstance().PMlogging(TAG, "getUpdateBadgeFlag, res [" + res + "]");
        return res;
    }

    public static boolean getAppUpdateTipShowFlag(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("pmsharedprefernece", Context.MODE_PRIVATE);
        boolean res = sharedPreferences.getBoolean(TipsSetting.APP_UPDATE_TIP_SHOW, false);

        HostManagerInterface.getInstance().PMlogging(TAG, "getUpdateBadgeFlag, res [" + res + "]");
        return res;
    }

    public static void createUpdateInfoDialog(Context context){
        Intent i = new Intent(context, SamsungGearUpdatedPopUpActivity.class);
        context.startActivity(i);
    }

    public static boolean setDeviceId(Context context, String deviceId){
        if (deviceId != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("pmsharedprefernece", Context.MODE_PRIVATE);
            // Uses commit rather than apply so the result tells the caller whether the write
            // reached disk.
            boolean res = sharedPreferences.edit().putString(CURRENTLY_CONNECTED_DEVICE, deviceId).commit();

            if (res) {
                Log.d(TAG, "commit success. setDeviceId deviceId :" + deviceId);
            } else {
                Log.d(TAG, "fail. setDeviceId :");
            }

            return res;
        } else {
            Log.e(TAG, "deviceID is null");
        }
        return false;
    }

    public static boolean isDeviceChanged(Context context, String deviceId){
        boolean isChanged = false;

        if (deviceId != null) {

            SharedPreferences sharedPreferences = context.getSharedPreferences("pmsharedprefernece", Context.MODE_PRIVATE);
            String preConnectedDeviceId = sharedPreferences.getString(CURRENTLY_CONNECTED_DEVICE, null);
            // When nothing is stored, equalsIgnoreCase(null) is false, so the first device ever
            // seen counts as changed; IDs differing only in case count as the same device.
            isChanged  = !deviceId.equalsIgnoreCase(preConnectedDeviceId);

            Log.d(TAG, "commit success. isDeviceChanged pre-deviceId :" + preConnectedDeviceId + ", currently-device :" + deviceId);
        } else {
            Log.e(TAG, "deviceID is null");
        }

        // Only compares; the caller has to store the new ID with setDeviceId, or the next call
        // reports a change again.
        return isChanged;
    }

    public static void setUpdateCheckListener(UpdateCheckListener updateCheckListener) {
        if(mUpdateCheckListeners == null) {
            mUpdateCheckListeners = new ArrayList<>();
        }
        mUpdateCheckListeners.add(updateCheckListener);
    }

    public static void notifyAllListener(final boolean isUpdateAvailable) {
        // Posts to the main thread after 500 ms, and the list is read when the task runs, so
        // listeners added or removed during the delay decide who is notified.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mUpdateCheckListeners != null) {
                    for (int index=0; index < mUpdateCheckListeners.size(); index++) {
                        mUpdateCheckListeners.get(index).onDataChanged(isUpdateAvailable);
                    }
                }
            }
        }, 500);
    }

    public static void removeUpdateListener(UpdateCheckListener updateCheckListener) {
        if(mUpdateCheckListeners != null) {
            // Removes only the first matching entry, so a listener added twice remains once.
            mUpdateCheckListeners.remove(updateCheckListener);
        }
    }

    public static void clearAppUpdatePref(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("pmsharedprefernece", Context.MODE_PRIVATE);
        // Both files are cleared with commit, which writes synchronously before the method
        // returns.
        if (sharedPreferences.edit().clear().commit()){
            Log.d(TAG, "commit success.  PM_SHARED_PREFERENCE clear.");
        }

        SharedPreferences sharedPreferences2 = context.getSharedPreferences("updateAppList_tempfile", Context.MODE_PRIVATE);
        if (sharedPreferences2.edit().clear().commit()){
            Log.d(TAG, "commit success.  UPDATE_AVAILABLE_APP_LIST_TEMP_FILE clear.");
        }
    }

    public static void setFlag(Context context, boolean flag, int fromWhere){
        String prefKey = "";
        SharedPreferences.Editor editor = null;
        String fileName = "";

        // Notification and restore keys are prefixed per gear model by makePrefValueName, the
        // auto-switch and account keys are shared by all devices, and the gear-update code writes
        // ISINITIAL.
        switch(fromWhere){
            case FROM_AUTOSWICH_TIP:
                fileName = AUTO_SWITCH_TIP;
                prefKey = FLAG;
                break;


            case FROM_NOTIFICATION_TIP:
                fileName = NOTIFICATION_TIP;
                prefKey = makePrefValueName(context, FLAG);
                break;

            case FROM_RESTORE_TIP:
                fileName = RESTORE_TIP;
                prefKey = makePrefValueName(context, FLAG);
                break;

            case FROM_SAMSUNGACCOUNT_TIP:
                fileName = SAMSUNG_ACCOUNT_TIP;
                prefKey = FLAG;
                break;

            case FROM_SAMSUNGGEARUPDATE_TIP:
                fileName = SAMSUNG_GEAR_UPDATE_INFO_PREF;
                prefKey = ISINITIAL;
                break;
        }

        SharedPreferences sharedPreferences= context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putBoolean(prefKey, flag);
        editor.apply();

        HostManagerInterface.getInstance().PMlogging(TAG, "setFlag fileName : " + fileName +  ", flag : " + flag);
    }

    /**
     * Same file and key table as setFlag, so a value written there is read back here.
     */
    public static boolean getFlag(Context context, int fromWhere){
        boolean flag = true;
        String prefKey = "";
        String fileName = "";

        switch(fromWhere){
            case FROM_AUTOSWICH_TIP:
                fileName = AUTO_SWITCH_TIP;
                prefKey = FLAG;
                break;

            case FROM_NOTIFICATION_TIP:
                fileName = NOTIFICATION_TIP;
                prefKey = makePrefValueName(context, FLAG);
                break;

            case FROM_RESTORE_TIP:
                fileName = RESTORE_TIP;
                prefKey = makePrefValueName(context, FLAG);
                break;

            case FROM_SAMSUNGACCOUNT_TIP:
                fileName = SAMSUNG_ACCOUNT_TIP;
                prefKey = FLAG;
                break;

            case FROM_SAMSUNGGEARUPDATE_TIP:
                fileName = SAMSUNG_GEAR_UPDATE_INFO_PREF;
                prefKey = ISINITIAL;
                break;
        }

        SharedPreferences sharedPreferences= context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Defaults to true when the key was never written.
        flag = sharedPreferences.getBoolean(prefKey, true);

        return flag;
    }

    public static void setXBtnFlag(Context context, boolean flag, int fromWhere){
        String prefKey = "";
        SharedPreferences.Editor editor = null;
        String fileName = "";

        // Only the notification and account tips have an X-button key.
        switch(fromWhere){
            case FROM_NOTIFICATION_TIP:
                fileName = NOTIFICATION_TIP;
                prefKey = makePrefValueName(context, XBTNFLAG);
                break;

            case FROM_SAMSUNGACCOUNT_TIP:
                fileName = SAMSUNG_ACCOUNT_TIP;
                prefKey = XBTNFLAG;
                break;
        }

        SharedPreferences sharedPreferences= context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putBoolean(prefKey, flag);
        editor.apply();

        HostManagerInterface.getInstance().PMlogging(TAG, "setXBtnFlag : ["+ flag +"]. fileName[" + fileName + "]");

    }

    public static boolean getXBtnFlag(Context context, int fromWhere){
        boolean flag = false;
        String prefKey = "";
        String fileName = "";

        switch(fromWhere){
            case FROM_NOTIFICATION_TIP:
                fileName = NOTIFICATION_TIP;
                prefKey = makePrefValueName(context, XBTNFLAG);
                break;

            case FROM_SAMSUNGACCOUNT_TIP:
                fileName = SAMSUNG_ACCOUNT_TIP;
                prefKey = XBTNFLAG;
                break;
        }

        SharedPreferences sharedPreferences= context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Defaults to false, so a tip is not treated as dismissed until setXBtnFlag(true, ...)
        // runs.
        flag = sharedPreferences.getBoolean(prefKey, false);

        return flag;
    }

    public static boolean decideAutoSwitch(Context context){
        boolean res = false;
        int connectionStateCount = 0;
        // A null list returns false at once; an empty list gives a count of 0 and therefore false.
        List<DeviceRegistryData> deviceList = HostManagerUtils.getSupportAutoSwitchDevice(context);
        if (deviceList == null) return false;

        //At least two devices should be paired or connected.
        if (ConnectionUtil.isBTEnabled()) {
            // With Bluetooth on, a device counts when its Bluetooth ID is paired; otherwise it
            // counts when its stored isConnected value is not 0.
            for (int index = 0; index < deviceList.size(); index++) {
                if (ConnectionUtil.isPaired(deviceList.get(index).deviceBtID)) {
                    connectionStateCount++;
                }
            }
        } else {
            for (int index = 0; index < deviceList.size(); index++) {
                if (deviceList.get(index).isConnected != 0) {
                    connectionStateCount++;
                }
            }
        }

        // Needs at least two: with three devices of which only one is paired the result is false,
        // with two paired it is true.
        if (connectionStateCount > 1) {
            res = true;
        }

        return res;
    }

    public static String makePrefValueName(Context context, String flag) {
        String prefValueName = HostManagerUtils.getCurrentDeviceID(context);
        String gearModel = HostManagerUtils.getGearModelName(prefValueName);
        // Without a model name the bare flag is returned, so keys fall back to one value shared by
        // all devices; with model "M" and flag "flag" the key becomes "M_flag".
        if (TextUtils.isEmpty(gearModel) || gearModel == null) {
            Log.d(TAG, "makePrefValueName : " + flag);
            return flag;
        } else {
            prefValueName = gearModel;
            prefValueName = prefValueName + "_" + flag;
            Log.d(TAG, "makePrefValueName : " + prefValueName);
            return prefValueName;
        }
    }

    private static boolean isGearManagerUpdated(Context context){
        boolean result = false;

        SharedPreferences preferences = context.getSharedPreferences(SAMSUNG_GEAR_UPDATE_INFO_PREF, Context.MODE_PRIVATE);
        // The default "empty" marks a first run, when no version has been stored yet.
        String previousInfo = preferences.getString("gm_version", "empty");

        String currentInfo = "";
        try {
            // If the package lookup fails, currentInfo stays an empty string and is compared and
            // stored as it is.
            currentInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //updated case
        if (!"empty".equals(previousInfo) && !previousInfo.equals(currentInfo)){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("gm_version", currentInfo);
            editor.apply();

            Log.d(TAG, "isGearManagerUpdated() GM-" + currentInfo +", true");

            result = !isEmergencyUpdated(context);
            setUpdateFlag(context, result);

        }
        else {
            // First run: the version is saved, and the tip is flagged only when ISINITIAL is
            // false; after initTips it is true, so a fresh setup shows no update tip.
            if ("empty".equals(previousInfo)){
                Log.d(TAG, "isGearManagerUpdated() first installed - GM");
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("gm_version", currentInfo);
                editor.apply();

                //is initial connection?
                if (!isIsinitailConnection(context)){
                    result = !isEmergencyUpdated(context);
                    setUpdateFlag(context, result);
                }
                else{
                    result = false;
                }
            }
            else{
                result = false;
            }
        }
        // ISINITIAL is cleared after every check; ISUPDATED is written only in the two flagged
        // branches, so it keeps its last value otherwise and getUpdateFlag keeps returning it.
        setFlag(context, false, FROM_SAMSUNGGEARUPDATE_TIP);

        HostManagerInterface.getInstance().PMlogging(TAG, "isGearManagerUpdated() GMresult : " + result);
        return result;
    }

    public static boolean isEmergencyUpdated(Context context) {
        int versionCode = 0;

        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

            String versionCodeStr = String.valueOf(versionCode);
            // For versionCode 123455 the last two digits give 55 and the result is true; for
            // 123450 they give 50 and the result is false.
            int last2Digits = Integer.parseInt(versionCodeStr.substring(versionCodeStr.length() - 2));
            Log.d(TAG, "isEmergencyUpdated(), version info : " + last2Digits);

            //  last two digits 51~59 mark an emergency build.
            return 50 < last2Digits && last2Digits <= 59;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void setUpdateFlag(Context context, boolean flag){
        SharedPreferences preferences = context.getSharedPreferences(SAMSUNG_GEAR_UPDATE_INFO_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ISUPDATED, flag);
        editor.apply();

        Log.d(TAG, "setFlag :" + flag );
    }

    private static boolean getUpdateFlag(Context context){
        // The return value is ignored; the call runs for the preferences it writes, and because
        // apply updates memory at once the read below sees them.
        isGearManagerUpdated(context);

        SharedPreferences preferences = context.getSharedPreferences(SAMSUNG_GEAR_UPDATE_INFO_PREF, Context.MODE_PRIVATE);
        boolean result = preferences.getBoolean(ISUPDATED, false);

        Log.d(TAG, "getUpdateFlag :" + result);

        return result;
    }

    private static boolean isIsinitailConnection(Context context){
        SharedPreferences preferences = context.getSharedPreferences(SAMSUNG_GEAR_UPDATE_INFO_PREF, Context.MODE_PRIVATE);
        // Defaults to false, so without initTips a first run counts as an update in
        // isGearManagerUpdated.
        boolean result = preferences.getBoolean(ISINITIAL, false);

        return result;
    }

    public static int checkWeatherAppVersion(Context context) {
        String deviceID = HostManagerUtils.getCurrentDeviceID(context);

        ArrayList<MyAppsSetup> myAppsSetupList = HostManagerInterface.getInstance().getMyAppsSetup(deviceID);
        String versionName = null;

        if (myAppsSetupList != null) {
            // Takes the version of the first entry whose package name matches exactly.
            for (MyAppsSetup data : myAppsSetupList) {
                if (data.getPackageName().equals(WEATHER_APP_PACKAGENAME)) {
                    versionName = data.getVersion();
                    break;
                }
            }

            Log.d(TAG, "checkWeatherAppVersion VersionName :" + versionName);
            if (HostManagerUtils.isSamsungDevice()) {
                // A null version means no matching package was found in the list, while an empty
                // one means the entry exists but reports no version.
                if (versionName == null) {
                    Log.d(TAG, "checkWeatherAppVersion, weather app is not installed.");
                    return WEATHER_APP_IS_NOT_EXISTED;
                } else if (TextUtils.isEmpty(versionName) ) {
                    Log.d(TAG, "checkWeatherAppVersion, hostmanager is null");
                    return HOST_SERVICE_NOT_AVAILALE;
                } else {
                    // The SDK is initialised on every call that reaches this branch, before the
                    // version comparison that uses it.
                    WeatherSDKCommon.INITIALIZE(context, new WeatherSDKCommon.Config().setDebugTagPrefix("WeatherTipsSetting"));

                    // The version text is converted by changeWGTVersionFormat and parsed as an
                    // int; a non-numeric result throws NumberFormatException.
                    if (SAWeatherApp.isWeatherConsumerAlreadyUpdated(context, Integer.parseInt(HostManagerUtils.changeWGTVersionFormat(versionName)))) {
                        return INSTALLED_AVAILABLE_VERSION; //installed weather app is already up to date.

                    } else {
                        return SHOW_THE_TIPS; //installed weather app is old, recommend update.
                    }
                }
            } else {
                return NON_SAMSUNG_CASE;
            }
        }

        // A null app list gives this code whether or not the device check would pass.
        return HOST_SERVICE_NOT_AVAILALE;
    }

    public static void initTips(Context context, String deviceId){
        HostManagerInterface.getInstance().PMlogging(TAG, "initTips");
        HostManagerUtils.setPref(deviceId, GlobalConst.GEAR_FOTA_RECOMMENDATION_TIP_SHOW, false);

        //samsung account
        setFlag(context, true, FROM_SAMSUNGACCOUNT_TIP);
        setXBtnFlag(context, false, FROM_SAMSUNGACCOUNT_TIP);

        //samsung gear update
        setFlag(context, true, FROM_SAMSUNGGEARUPDATE_TIP);
        clearCheckingTime(context, "pmsharedprefernece");
        // Clears "pmsharedprefernece" a second time with commit, also dropping the stored device
        // ID and both badge and tip flags.
        clearAppUpdatePref(context);

        //noti
        setFlag(context, true, FROM_NOTIFICATION_TIP);
        setXBtnFlag(context, false, FROM_NOTIFICATION_TIP);
        // Runs after the two writes above, so it removes them from the file again; reads then
        // return the defaults true and false, which equal the values just written.
        clearCheckingTime(context, NOTIFICATION_TIP);
    }

    public static boolean isSignedIn(Context context){
        boolean bRet = false;
        if (HostManagerUtils.isSamsungDevice()){
            bRet = HostManagerUtils.isSignedIn(context);
        } else {
            // Otherwise reads the login_condition value from the bnr_scs_pref_HM file for the
            // current device, returning false when HostManagerInterface has no instance.
            bRet = ((HostManagerInterface.getInstance() != null) &&
                    HostManagerInterface.getInstance().getPreBooleanWithFilename(HostManagerUtils.getCurrentDeviceID(context), "bnr_scs_pref_HM", "login_condition"));
        }

        return bRet;
    }

}
