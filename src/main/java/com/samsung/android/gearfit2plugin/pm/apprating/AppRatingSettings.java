/*
 * Decides when to show an app rating popup and opens a feedback screen. A per-device event count,
 * the last counting date and the last impact flag are stored through HostManagerInterface under
 * the current device ID. The rating, crash and no-thanks flags and the remind-me count live in
 * this app's own SharedPreferences. addCount raises the count and may show the popup; subCount and
 * deleteAppRatingCountIfOver30Days lower it as days pass without counting. canShow combines
 * device, account and network checks with those flags, a count of at least 20 and the plugin being
 * in front.
 */
package com.samsung.android.gearfit2plugin.pm.apprating;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.pm.activity.AppRatingPopUpActivity;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.constant.PMConstant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppRatingSettings {
    /**
     * Log tag shared by every method here; the "PM:" prefix groups these lines with the rest of
     * the package's logging.
     */
    private static final String TAG = ("PM:" + "AppRatingSettings");

    private static final String PLAY_STORE_PACKAGENAME = "com.android.vending";
    private static final String ACCOUNT_TYPE_GOOGLE = "com.google";
    private static final String PLUGIN_PACKAGE_NAME = "com.samsung.android.gearfit2plugin";
    /**
     * Key for the remind-me answer count, kept in the same SharedPreferences file as the rating,
     * crash and no-thanks flags.
     */
    private static final String REMIND_ME_LATER_COUNT = "remind_me_later_count";

    /**
     * Returns true only when every gate passes, checked with short-circuit order so later checks
     * run only if earlier ones pass. The order is: Play Store enabled, a Google account present,
     * device connected, network up, rating flag on, no crash, no "no thanks", count at least 20,
     * and the plugin on top. A null context yields false without touching any check.
     */
    public static boolean canShow(Context context){
        boolean canShow = false;

        if(context != null) {
            if(isAvailablePlayStore(context) && hasGoogleAccount(context) && isConnected(context) && isAvailableNetWork(context)) {
                if(getAppRatingFlag(context) && !getAppCrashFlag(context) && !getNoThanksFlag(context) && isAppRatingCountOver20(context)) {
                    if(isForegroundApp(context)){
                        canShow = true;
                    }
                }
            }
            Log.d(TAG, "canShow - " + canShow);
        } else {
            Log.d(TAG, "canShow - context is null.");
        }

        return canShow;
    }

    /**
     * Any exception from the lookup, such as the store package being absent, counts as
     * unavailable. Otherwise only the two disabled states reject, so default and enabled states
     * both pass.
     */
    public static boolean isAvailablePlayStore(Context context){
        int status = -1;

        try {
            status = context.getPackageManager().getApplicationEnabledSetting(PLAY_STORE_PACKAGENAME);
        } catch (Exception e){
            return false;
        }

        Log.d(TAG, "isAvailablePlayStore - " + status);
        return (status != PackageManager.COMPONENT_ENABLED_STATE_DISABLED && status != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
    }

    /**
     * Looks only at accounts of the Google type; one or more such accounts is enough to pass.
     */
    public static boolean hasGoogleAccount(Context context) {
        if (context == null) {
            Log.d(TAG, "hasGoogleAccount. Invalid context.");
            return false;
        }

        AccountManager accMgr = AccountManager.get(context);
        if(accMgr == null) {
            Log.d(TAG, "hasGoogleAccount. Invalid context.");
            return false;
        }

        int count = accMgr.getAccountsByType(ACCOUNT_TYPE_GOOGLE).length;

        return (count >= 1);
    }

    /**
     * Read-modify-write of the per-device count: a missing or empty stored value counts as zero,
     * then newCount is added. For example, stored "18" plus 3 gives 21. After saving, it stamps
     * today's date, records impactAction, and offers the popup. A non-numeric stored value makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static void addCount(Context context, int newCount, boolean  impactAction) {
        int count = 0;
        String strDeviceId = HostManagerUtils.getCurrentDeviceID(context);

        if (HostManagerInterface.getInstance() != null) {
            String value = HostManagerInterface.getInstance().getPreferenceWithFilename(strDeviceId, PMConstant.APP_RATING_COUNT_PREFERENCE, PMConstant.APP_RATING_COUNT);
            if (value == null || value.isEmpty()) {
                value = "0";
            }

            if(value != null) {
                count = Integer.parseInt(value);

                count += newCount;

                Log.d(TAG, "addCount - " + count);

                HostManagerInterface.getInstance().setPreferenceWithFilename(strDeviceId, PMConstant.APP_RATING_COUNT_PREFERENCE, PMConstant.APP_RATING_COUNT, String.valueOf(count));

                setLastCountDate(context);

                setLastImpactValue(context, impactAction);

                // Runs after the new count is saved, so canShow's count check sees the updated
                // value.
                showDialogPopup(context, impactAction);
            }
        } else {
            Log.d(TAG, "hostMangerInterface is null.");
        }
    }

    /**
     * Lowers the per-device count and stamps today's date. Restamping the date restarts the
     * idle-day measure used by deleteAppRatingCountIfOver30Days.
     */
    public static void subCount(Context context, int decreaseCount) {
        int count = 0;
        String strDeviceId = HostManagerUtils.getCurrentDeviceID(context);

        if (HostManagerInterface.getInstance() != null) {
            String value = HostManagerInterface.getInstance().getPreferenceWithFilename(strDeviceId, PMConstant.APP_RATING_COUNT_PREFERENCE, PMConstant.APP_RATING_COUNT);
            if (value == null || value.isEmpty()) {
                value = "0";
            }

            if(value != null) {
                count = Integer.parseInt(value);

                // Caps the stored count at 20 before subtracting. Stored 25 with a decrease of 2
                // becomes 18, not 23, so any decrease drops the count below the popup threshold.
                if(count >=  20){
                    count = 20;
                }

                count -= decreaseCount;

                // Clamps at zero. Stored 1 with a decrease of 3 gives -2, which is saved as 0.
                if(count < 0 ){
                    count = 0;
                }

                Log.d(TAG, "decreaseCount - " + count);
                HostManagerInterface.getInstance().setPreferenceWithFilename(strDeviceId, PMConstant.APP_RATING_COUNT_PREFERENCE, PMConstant.APP_RATING_COUNT, String.valueOf(count));

                setLastCountDate(context);
            }
        } else {
            Log.d(TAG, "hostMangerInterface is null.");
        }
    }

    /**
     * Resets only the count; the last counting date and the impact value are left as stored.
     */
    public static void clearCount(Context context) {
        String strDeviceId = HostManagerUtils.getCurrentDeviceID(context);

        if (HostManagerInterface.getInstance() != null) {
            HostManagerInterface.getInstance().setPreferenceWithFilename(strDeviceId, PMConstant.APP_RATING_COUNT_PREFERENCE, PMConstant.APP_RATING_COUNT, String.valueOf(0));
        } else {
            Log.d(TAG, "hostMangerInterface is null.");
        }
    }

    /**
     * Asks HostManagerInterface whether the device with the current ID is connected; unlike the
     * count methods, this one does not check the instance for null first.
     */
    public static boolean isConnected(Context context) {
        String strDeviceId = HostManagerUtils.getCurrentDeviceID(context);
        boolean connected = HostManagerInterface.getInstance().isConnected(strDeviceId);

        Log.d(TAG, "isConnected - " + connected);
        return connected;
    }

    /**
     * Reads the connectivity status twice, once for the log and once for the result.
     */
    public static boolean isAvailableNetWork(Context context) {
        Log.d(TAG, "isAvailableNetWork - " + HostManagerUtils.getConnectivityStatus(context));
        return HostManagerUtils.getConnectivityStatus(context);
    }

    /**
     * Uses apply, so the write reaches disk in the background while later reads in this process
     * already see the new value.
     */
    public static void setAppRatingFlag(Context context, boolean flag){
        Log.d(TAG, "setAppRatingFlag - " +  flag);
        SharedPreferences pref = context.getSharedPreferences(PMConstant.APP_RATING_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PMConstant.APP_RATING_FLAG, flag);
        editor.apply();
    }

    /**
     * Defaults to true, so the popup is allowed until something explicitly turns this flag off.
     */
    public static boolean getAppRatingFlag(Context context){
        SharedPreferences pref = context.getSharedPreferences(PMConstant.APP_RATING_PREFERENCE, Context.MODE_PRIVATE);

        Log.d(TAG, "getAppRatingFlag - " + pref.getBoolean("app_rating_flag", true));

        return  pref.getBoolean(PMConstant.APP_RATING_FLAG, true);
    }

    public static void setAppCrashFlag(Context context, boolean flag){
        Log.d(TAG, "setAppCrashFlag - " +  flag);
        SharedPreferences pref = context.getSharedPreferences(PMConstant.APP_RATING_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PMConstant.APP_CRASH_FLAG, flag);
        editor.apply();
    }

    /**
     * Defaults to false; once set to true, canShow refuses the popup until the flag is cleared.
     */
    public static boolean getAppCrashFlag(Context context){
        SharedPreferences pref = context.getSharedPreferences(PMConstant.APP_RATING_PREFERENCE, Context.MODE_PRIVATE);

        Log.d(TAG, "getAppCrashFlag - " + pref.getBoolean("app_crash_flag", false));
        return pref.getBoolean(PMConstant.APP_CRASH_FLAG, false);
    }

    public static void setNoThanksFlag(Context context, boolean flag){
        Log.d(TAG, "setNoThanksFlag - " +  flag);
        SharedPreferences pref = context.getSharedPreferences(PMConstant.APP_RATING_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PMConstant.NO_THANKS_FLAG, flag);
        editor.apply();
    }

    /**
     * Defaults to false. It becomes true either directly or after three remind-me answers in
     * setRemindMeCount.
     */
    public static boolean getNoThanksFlag(Context context){

        SharedPreferences pref = context.getSharedPreferences(PMConstant.APP_RATING_PREFERENCE, Context.MODE_PRIVATE);

        Log.d(TAG, "getNoThanksFlag - " + pref.getBoolean("no_thanks_flag", false));
        return pref.getBoolean(PMConstant.NO_THANKS_FLAG, false);
    }

    public static int getRemindMeCount(Context context){
        SharedPreferences pref = context.getSharedPreferences(PMConstant.APP_RATING_PREFERENCE, Context.MODE_PRIVATE);
        Log.d(TAG, "getRemindMeCount - " + pref.getInt(REMIND_ME_LATER_COUNT, 0));
        return pref.getInt(REMIND_ME_LATER_COUNT, 0);
    }

    /**
     * Increments the stored count by one on each call, starting from zero when the key is absent.
     */
    public static void setRemindMeCount(Context context){
        SharedPreferences pref = context.getSharedPreferences(PMConstant.APP_RATING_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The following read sees this value at once because apply updates the in-memory
        // preferences before the disk write finishes.
        editor.putInt(REMIND_ME_LATER_COUNT, pref.getInt(REMIND_ME_LATER_COUNT, 0) + 1);
        editor.apply();

        // After three "remind me later" answers the popup is no longer offered
        if(getRemindMeCount(context) >= 3){
            setNoThanksFlag(context, true);
        }
    }

    /**
     * Chooses between two feedback routes. If the package checked by isSamsungMembersInstalled is
     * present, a voc: view intent with package, app and feedback-type extras is started. Otherwise
     * the web support URI from makeMUSEUri is opened with ACTION_VIEW. Both routes call
     * startActivity on the given context directly.
     */
    public static void startSamsungMembers(Context context) {
        final String groupName = HostManagerApplication.getTuhmPackageName();

        if(isSamsungMembersInstalled(context)) {
            String articleId = "YOUR_APP_ID";
            String appName = "Samsung Gear";

            Uri uri = Uri.parse("voc://" + "view" + "/" + "contactUs");

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra("packageName", groupName);
            intent.putExtra("appId", articleId);
            intent.putExtra("appName",appName);
            intent.putExtra("feedbackType","ask");
            context.startActivity(intent);
        } else {
            String targetUrl = "/ticket/createQuestionTicket.do";
            String uri = makeMUSEUri(targetUrl, context);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            context.startActivity(intent);
        }
    }

    /**
     * Builds an HTTPS support URI whose query carries the service code, country, language, target
     * path, channel code, account name, model, app version and OS version, in that order.
     * Uri.Builder encodes each query value. A null context leaves the account empty, the language
     * empty and the version "NA".
     */
    public static String makeMUSEUri(String targetUrl, Context cx) {

        Uri.Builder muse = new Uri.Builder();
        Account account = null;
        if (cx != null)
            account = getSamsungAccountName(cx);
        String accountName = account == null ? "" : account.name;

        muse.scheme("https")
                .encodedAuthority("help.content.samsung.com")
                .appendPath("csweb")
                .appendPath("auth")
                .appendPath("gosupport.do")
                .appendQueryParameter("serviceCd", "sgear")
                .appendQueryParameter("_common_country", getCountryISO())
                .appendQueryParameter("_common_lang", getLanguage(cx))
                .appendQueryParameter("targetUrl", targetUrl)
                .appendQueryParameter("chnlCd", "ODC")
                .appendQueryParameter("saccountID", accountName)
                .appendQueryParameter("dvcModelCd", getModelName())
                .appendQueryParameter("odcVersion", getVersionNameForPackage(cx))
                .appendQueryParameter("dvcOSVersion", getOsVersion());

        Log.d(TAG, muse.build().toString());

        return muse.build().toString();
    }

    /**
     * Returns the first account whose type equals "com.osp.app.signin", or null when none matches
     * or the AccountManager is unavailable.
     */
    public static Account getSamsungAccountName(Context context) {
        AccountManager mAccMgr = AccountManager.get(context);
        Account result = null;

        if (mAccMgr == null)
            return null;

        Account[] accounts = mAccMgr.getAccounts();

        for (Account acc : accounts) {
            if ("com.osp.app.signin".equals(acc.type)) {
                result = acc;
                break;
            }
        }

        return result;
    }

    /**
     * Accepts the system property only when it is exactly two characters long. A failed lookup, a
     * null value or any other length yields an empty string.
     */
    public static String getCountryISO() {
        String property = "";
        String countryIso = null;

        try {
            countryIso = SystemPropertyFactory.getAndroidSystemProperty().get(
                    "ro.csc.countryiso_code");
        } catch (Exception e) {
            // property not available; an empty country is sent
        }

        if (countryIso != null && countryIso.length() == 2) {
            property = countryIso;
        }

        return property;
    }

    /**
     * Chinese locales go through handleUnsupportableLocaleUpdate and are sent in full in lower
     * case. en, fr, pt, es and ar send the whole locale, so "en_US" becomes "en_us". Every other
     * locale sends only its language code, so "de_DE" becomes "de". A null context gives an empty
     * string.
     */
    public static String getLanguage(Context context) {
        String language = "";

        if (context != null) {
            Locale currentLocale = context.getResources().getConfiguration().locale;
            String localeString = currentLocale.toString();

            if (localeString.startsWith("zh")) {
                currentLocale = HostManagerUtils.handleUnsupportableLocaleUpdate(currentLocale);
                language = currentLocale.toString().toLowerCase();
            } else if (localeString.startsWith("en") || localeString.startsWith("fr")
                    || localeString.startsWith("pt") || localeString.startsWith("es")
                    || localeString.startsWith("ar")) {
                language = localeString.toLowerCase();
            } else {
                language = currentLocale.getLanguage();
            }
        }
        return language;
    }

    /**
     * Reports this app's own versionName, falling back to "NA" when the context is null or the
     * package lookup fails.
     */
    public static String getVersionNameForPackage(Context context) {
        if (context != null) {

            String strVersionName = "NA";
            PackageInfo packageInfo = null;

            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (packageInfo != null) {
                strVersionName = packageInfo.versionName;
            }

            return strVersionName;
        } else {
            return "NA";
        }
    }

    public static String getOsVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * When the model string contains "SAMSUNG", it drops the first eight characters and the last
     * character. Otherwise Build.MODEL is returned unchanged.
     */
    public static String getModelName() {
        String model = "";
        StringBuilder sb = new StringBuilder();
        sb.append(Build.MODEL);
        model = sb.toString();
        if (model.contains("SAMSUNG")) {
            model = model.substring(8, model.length() - 1);
        }
        return model;
    }

    /**
     * The threshold test includes 20 itself: a stored 20 returns true and 19 returns false. A
     * missing or empty value counts as 0, and a null HostManagerInterface gives false.
     */
    public static boolean isAppRatingCountOver20(Context context){
        int count = 0;
        String strDeviceId = HostManagerUtils.getCurrentDeviceID(context);

        if (HostManagerInterface.getInstance() != null) {
            String value = HostManagerInterface.getInstance().getPreferenceWithFilename(strDeviceId, PMConstant.APP_RATING_COUNT_PREFERENCE, PMConstant.APP_RATING_COUNT);
            if (value == null || value.isEmpty()) {
                value = "0";
            }

            if(value != null) {
                count = Integer.parseInt(value);
                Log.d(TAG, "isAppRatingCountOver20 - " + count);
                return count >= 20;
            }
        } else {
            Log.d(TAG, "hostManagerInterface is null.");
        }

        return false;
    }

    /**
     * Compares the stored version with the current versionName and saves the current one whenever
     * they differ. The first call ever returns true, and later calls return true once per version
     * change. If the lookup fails, the empty string is stored as the current version.
     */
    public static boolean isGearManagerUpdated(Context context){
        SharedPreferences pref = context.getSharedPreferences(PMConstant.APP_RATING_PREFERENCE, Context.MODE_PRIVATE);
        String empty = "empty";
        String prevGmVersion = pref.getString("version", empty);
        String currentVersion = "";
        PackageInfo pInfo;

        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(prevGmVersion.equals(empty) || !prevGmVersion.equals(currentVersion)){
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("version", currentVersion);
            editor.apply();

            Log.d(TAG, "isGearManagerUpdated() true");

            return true;
        }

        Log.d(TAG, "isGearManagerUpdated() false");
        return false;
    }

    /**
     * Requires both canShow and an impact action. FLAG_ACTIVITY_NEW_TASK lets the activity start
     * from a context that is not an activity, such as the application context.
     */
    public static void showDialogPopup(Context context, boolean impactAction){
        if(AppRatingSettings.canShow(context) && impactAction) {
            Intent intent = new Intent(context, AppRatingPopUpActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Inspects only the single top running task and compares its package with the fixed plugin
     * package name, not with context.getPackageName. The latter appears only in the log.
     */
    public static boolean isForegroundApp(Context context){
        if(context != null) {
            ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

            ComponentName componentInfo = am.getRunningTasks(1).get(0).topActivity;

            String strPackage = componentInfo.getPackageName();

            if(strPackage != null ) {
                if (PLUGIN_PACKAGE_NAME.equals(strPackage)) {
                    Log.d(TAG, "isForegroundApp strPackage - " + strPackage);
                    return true;
                } else {
                    Log.d(TAG, "isForegroundApp strPackage - " + strPackage + ", PackageName : " + context.getPackageName());
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Stores today's date as yyyy-MM-dd text per device; deleteAppRatingCountIfOver30Days parses
     * it back with the same pattern.
     */
    public static void setLastCountDate(Context context){
        String strDeviceId = HostManagerUtils.getCurrentDeviceID(context);

        if (HostManagerInterface.getInstance() != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            String strDate = dateFormat.format(date);

            HostManagerInterface.getInstance().setPreferenceWithFilename(strDeviceId, PMConstant.APP_RATING_COUNT_PREFERENCE, PMConstant.APP_RATING_LAST_COUNTING_DATE, strDate);
        } else {
            Log.d(TAG, "hostMangerInterface is null.");
        }
    }

    /**
     * When nothing is stored yet, returns today's date, so the decay check sees zero idle days and
     * subtracts nothing. A null HostManagerInterface returns the empty string instead.
     */
    public static String getLastCountDate(Context context){
        String strDeviceId = HostManagerUtils.getCurrentDeviceID(context);
        String strDate = "";

        if (HostManagerInterface.getInstance() != null) {
            strDate = HostManagerInterface.getInstance().getPreferenceWithFilename(strDeviceId, PMConstant.APP_RATING_COUNT_PREFERENCE, PMConstant.APP_RATING_LAST_COUNTING_DATE);

            if (strDate == null || strDate.isEmpty()) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date();
                strDate = dateFormat.format(date);
                return strDate;
            }
        } else {
            Log.d(TAG, "hostMangerInterface is null.");
        }
        return strDate;
    }

    /**
     * Applies decay by whole calendar days since the last count. For example, a last count 25 days
     * ago gives diffDays 25 and a decrease of 2. Because subCount restamps today's date, a second
     * call on the same day sees 0 days and subtracts nothing.
     */
    public static void deleteAppRatingCountIfOver30Days(Context context) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        String beforeDate = getLastCountDate(context);
        Date currentDate = new Date();
        Date beforeDateToDate = new Date();
        // Formatting and then parsing today truncates it to midnight, so both dates compare at day
        // granularity.
        String currentDateToString = dateFormat.format(currentDate);

        try {
            beforeDateToDate = dateFormat.parse(beforeDate);
            currentDate = dateFormat.parse(currentDateToString);

            long diff = currentDate.getTime() - beforeDateToDate.getTime();
            // Integer division by the milliseconds in a day drops any partial day.
            long diffDays = diff / (24 * 60 * 60 * 1000);

            Log.d(TAG, "deleteAppRatingCountIfOver30Days() - " + diffDays);

            // The longer since the last count, the more the count is lowered
            if(diffDays >= 10 && diffDays < 20){
                AppRatingSettings.subCount(context, 1);
            } else if(diffDays >= 20 && diffDays < 30){
                AppRatingSettings.subCount(context, 2);
            } else if(diffDays >= 30){
                AppRatingSettings.subCount(context, 3);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the impact flag per device so getLastImpactValue can read it back later.
     */
    public static void setLastImpactValue(Context context, boolean impactAction) {
        String strDeviceId = HostManagerUtils.getCurrentDeviceID(context);

        if (HostManagerInterface.getInstance() != null) {
            HostManagerInterface.getInstance().setPreferenceBooleanWithFilename(strDeviceId, PMConstant.APP_RATING_COUNT_PREFERENCE, PMConstant.APP_RATING_IMPACT_ACTION_VALUE, impactAction);
        } else {
            Log.d(TAG, "hostMangerInterface is null.");
        }
    }

    /**
     * Returns false when HostManagerInterface is unavailable; otherwise it returns whatever the
     * per-device preference holds.
     */
    public static boolean getLastImpactValue(Context context) {
        String strDeviceId = HostManagerUtils.getCurrentDeviceID(context);
        boolean impactAction = false;

        if (HostManagerInterface.getInstance() != null) {
            impactAction = HostManagerInterface.getInstance().getPreBooleanWithFilename(strDeviceId, PMConstant.APP_RATING_COUNT_PREFERENCE, PMConstant.APP_RATING_IMPACT_ACTION_VALUE);
        } else {
            Log.d(TAG, "hostMangerInterface is null.");
        }
        return impactAction;
    }

    /**
     * Checks for the package only on devices that pass isSamsungDevice. A missing package or any
     * other throwable is reported as not installed.
     */
    public static boolean isSamsungMembersInstalled(Context context) {
        if (HostManagerUtils.isSamsungDevice()) {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                try {
                    PackageInfo pi = pm.getPackageInfo("com.samsung.android.voc", PackageManager.GET_META_DATA);
                    if (pi != null) {
                        return true;
                    }
                } catch (PackageManager.NameNotFoundException ne) {
                    ne.printStackTrace();
                } catch (Throwable t) {
                    // treated as not installed
                }
            }
        }

        return false;
    }
}
