/*
 * Keeps the auto-update schedule and user options as strings in preferences through PrefUtils,
 * each under its own key. The next allowed check time is stored as wall-clock milliseconds:
 * changeAutoUpdateTime and firstAutoUpdateTime write it, and canStartAutoUpdate and
 * getRemainAutoUpdateTime compare it with the current time. The connection and notification
 * options each have a getter with a built-in default and a setDefault method that writes that
 * default only when nothing is stored. Marker files in the external storage root can shorten the
 * check period, flag fake upgrades and switch the value getPD returns between "1" and "0".
 */
package com.samsung.android.hostmanager.pm.autoupdate;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.File;
import java.util.Calendar;

public class AutoUpdateSettings {
    private static final String TAG = "PM:" + AutoUpdateSettings.class.getSimpleName();

    /**
     * Primary external storage root, resolved once when the class loads. All three marker files
     * are looked for directly in this folder, not in its subfolders.
     */
    private final static String TEST_FILE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath();


    /**
     * Preference key for the next allowed check time, kept as a decimal string of epoch
     * milliseconds from Calendar.getTimeInMillis.
     */
    private final static String AUTO_UPDATE_NEXT_UPDATE_TIME = "NextAutoUpdateTime";
    /**
     * In milliseconds these are 172,800,000 for two days, 7,200,000 for two hours and 600,000 for
     * ten minutes. The products are computed in int, and each one fits.
     */
    private final static long TWO_DAYS = 2 * 24 * 60 * 60 * 1000;
    private final static long TWO_HOURS = 2 * 60 * 60 * 1000;
    private final static long TEN_MINS = 10 * 60 * 1000;

    /**
     * Chooses the delay that is added to the current time when the next check time is written. If
     * the frequent-check marker file exists it always wins; otherwise true gives two days and
     * false gives two hours.
     */
    private static long getAutoUpdatePeriod(boolean isTurnOnEvent) {
        if (isfrequentUpdateCheckNeeded()) {
            // test file present: check every 10 minutes
            return TEN_MINS;
        }
        return isTurnOnEvent ? TWO_DAYS : TWO_HOURS;
    }

    private final static String TEST_FILE_NAME_FOR_FREQUENT_UPDATE = "frequent_update_check.test";
    private final static String TEST_FILE_NAME_FOR_UPDATE = "go_to_andromeda.test";
    private final static String TEST_FILE_NAME_FOR_FAKE_UPGRADE = "fake_auto_upgrade";


    /**
     * Returns true when no time is stored yet or the current time is strictly past the stored one,
     * and false for a null context. Example: stored 1,000,000 with now at 1,000,001 gives true,
     * but now equal to 1,000,000 gives false.
     */
    public static boolean canStartAutoUpdate(final Context context) {
        Log.d(TAG, "canStartAutoUpdate");

        boolean res = false;
        if (context != null) {
            String nextTime = PrefUtils.getPreference(context, AUTO_UPDATE_NEXT_UPDATE_TIME);
            Calendar calendar = Calendar.getInstance();
            if (TextUtils.isEmpty(nextTime)) {
                res = true;
            } else if (calendar.getTimeInMillis() > Long.valueOf(nextTime)) {
                res = true;
            }
        } else {
            Log.e(TAG, "context is null");
        }
        Log.d(TAG, "canStartAutoUpdate, res [" + res + "]");

        return res;
    }

    /**
     * Writes the current time plus getAutoUpdatePeriod(bChange), replacing any earlier value.
     * Example: with now at 5,000,000, bChange false and no marker file, it stores 12,200,000.
     */
    public static void changeAutoUpdateTime(final Context context, boolean bChange) {
        Log.d(TAG, "changeAutoUpdateTime");

        if (context != null) {
            Calendar calendar = Calendar.getInstance();
            PrefUtils.updatePreference(context,
                    "none",
                    AUTO_UPDATE_NEXT_UPDATE_TIME,
                    String.valueOf(calendar.getTimeInMillis() + getAutoUpdatePeriod(bChange)));
        } else {
            Log.e(TAG, "context is null");
        }
    }


    /**
     * Schedules the first check ten minutes from now, whatever marker files or flags are present.
     */
    public static void firstAutoUpdateTime(final Context context) {
        Log.d(TAG, "firstAutoUpdateTime");

        if (context != null) {
            PrefUtils.updatePreference(context,
                    "none",
                    AUTO_UPDATE_NEXT_UPDATE_TIME,
                    String.valueOf(Calendar.getInstance().getTimeInMillis() + TEN_MINS));
        } else {
            Log.e(TAG, "context is null");
        }
    }


    /**
     * Returns the stored time minus the current time in milliseconds. The result is -1 when
     * nothing is stored or the context is null. Once the time has passed the result is negative:
     * stored 1,000 with now at 1,500 gives -500.
     */
    public static long getRemainAutoUpdateTime(final Context context) {
        Log.d(TAG, "getRemainAutoUpdateTime");

        long remainTime = -1;
        if (context != null) {
            String nextUpdateTime = PrefUtils.getPreference(context, AUTO_UPDATE_NEXT_UPDATE_TIME);

            if (!TextUtils.isEmpty(nextUpdateTime)) {
                Calendar calenadr = Calendar.getInstance();
                remainTime = Long.valueOf(nextUpdateTime) - calenadr.getTimeInMillis();
            }
        } else {
            Log.e(TAG, "context is null");
        }

        Log.d(TAG, "getRemainAutoUpdateTime, remainTime [" + remainTime + "]");
        return remainTime;
    }

    private final static String AUTO_UPDATE_CONNECTION_SETTING = "ConnectionOption";
    /**
     * The only connection value named here. getAutoUpdateConnectionSetting also returns this same
     * 1 when nothing is stored.
     */
    public final static int AUTO_UPDATE_CONNECTION_ONLY_WIFI = 1;

    /**
     * Stores networkTypes as its decimal string without any range check, and
     * getAutoUpdateConnectionSetting parses it back.
     */
    public static void changeAutoUpdateConnectionSetting(final Context context, int networkTypes) {
        Log.d(TAG, "changeAutoUpdateConnectionSetting");

        if (context != null) {
            PrefUtils.updatePreference(context,
                    "none",
                    AUTO_UPDATE_CONNECTION_SETTING,
                    String.valueOf(networkTypes));
        } else {
            Log.e(TAG, "context is null");
        }
    }

    public static int getAutoUpdateConnectionSetting(final Context context) {
        Log.d(TAG, "getAutoUpdateConnectionSetting");

        // The default of 1 equals AUTO_UPDATE_CONNECTION_ONLY_WIFI, so an unset key reads the same
        // as an explicit Wi-Fi-only choice.
        int res = 1;
        if (context != null) {
            String connectionSetting = PrefUtils.getPreference(context, AUTO_UPDATE_CONNECTION_SETTING);
            if (!TextUtils.isEmpty(connectionSetting)) {
                res = Integer.valueOf(connectionSetting);
            }
        } else {
            Log.e(TAG, "context is null");
        }

        Log.d(TAG, "getAutoUpdateConnectionSetting, res [" + res + "]");
        return res;
    }

    /**
     * Writes the Wi-Fi-only value only when the key is empty, so a saved choice survives repeated
     * calls. A null context is ignored without logging.
     */
    public static void setDefaultAutoUpdateConnectionSetting(final Context context) {
        Log.d(TAG, "setDefaultAutoUpdateConnectionSetting");

        if (context != null) {
            String connectionSetting = PrefUtils.getPreference(context, AUTO_UPDATE_CONNECTION_SETTING);
            if (TextUtils.isEmpty(connectionSetting)) {
                changeAutoUpdateConnectionSetting(context, AUTO_UPDATE_CONNECTION_ONLY_WIFI);
            }
        }
    }

    public final static String AUTO_UPDATE_NOTIFICATION = "AutoUpdateNotificationSetting";
    /**
     * The notification getter returns 0 when the key is unset, and 0 equals this value.
     */
    public static final int AUTO_UPDATE_NOTI_ON = 0;

    public static void changeAutoUpdateNotificationSetting(final Context context, int settings) {
        Log.d(TAG, "changeAutoUpdateNotificationSetting");

        if (context != null) {
            PrefUtils.updatePreference(context,
                    "none",
                    AUTO_UPDATE_NOTIFICATION,
                    String.valueOf(settings));
        } else {
            Log.e(TAG, "context is null");
        }
    }

    public static int getAutoUpdateNotificationSetting(final Context context) {
        Log.d(TAG, "getAutoUpdateNotificationSetting");

        int res = 0;
        if (context != null) {
            String notificationSetting = PrefUtils.getPreference(context, AUTO_UPDATE_NOTIFICATION);
            if (!TextUtils.isEmpty(notificationSetting)) {
                res = Integer.valueOf(notificationSetting);
            }
        } else {
            Log.e(TAG, "context is null");
        }

        Log.d(TAG, "getAutoUpdateNotificationSetting, res [" + res + "]");
        return res;
    }

    /**
     * Seeds AUTO_UPDATE_NOTI_ON only when nothing is stored and leaves any existing value
     * unchanged.
     */
    public static void setDefaultAutoUpdateNotificationSetting(final Context context) {
        Log.d(TAG, "setDefaultAutoUpdateNotificationSetting");
        if (context != null) {
            String connectionSetting = PrefUtils.getPreference(context, AUTO_UPDATE_NOTIFICATION);
            if (TextUtils.isEmpty(connectionSetting)) {
                changeAutoUpdateNotificationSetting(context, AUTO_UPDATE_NOTI_ON);
            }
        }
    }

    /**
     * Values that getPD returns: the test value when the TEST_FILE_NAME_FOR_UPDATE marker exists,
     * otherwise the live value.
     */
    private final static String PD_STATUS_TEST = "1";
    private final static String PD_STATUS_LIVE = "0";

    /**
     * Lists the storage root and compares file names case-insensitively. listFiles returns null
     * when the folder cannot be listed, and that counts as no marker. The result is not cached, so
     * every write of a next update time lists the folder again.
     */
    public static boolean isfrequentUpdateCheckNeeded() {
        File dir = new File(TEST_FILE_FOLDER);
        File[] files = dir.listFiles();
        boolean isFrequentUpdate = false;
        if (files != null) {
            for (File f : files) {
                if (f.getName().equalsIgnoreCase(TEST_FILE_NAME_FOR_FREQUENT_UPDATE)) {
                    isFrequentUpdate = true;
                    break;
                }
            }
        }
        Log.d(TAG, "isfrequentCheckNeeded(): isFrequentUpdate = [" + isFrequentUpdate + "]");
        return isFrequentUpdate;
    }

    /**
     * Same scan, done for the fake-upgrade marker. Adding or removing the file takes effect on the
     * next call.
     */
    public static boolean isFakeUpgrade() {
        File dir = new File(TEST_FILE_FOLDER);
        File[] files = dir.listFiles();
        boolean isFakeUpdate = false;
        if (files != null) {
            for (File f : files) {
                if (f.getName().equalsIgnoreCase(TEST_FILE_NAME_FOR_FAKE_UPGRADE)) {
                    isFakeUpdate = true;
                    break;
                }
            }
        }
        Log.d(TAG, "isFakeUpgrade(): isFakeUpdate = [" + isFakeUpdate + "]");
        return isFakeUpdate;
    }

    private static boolean isTestMode4Update() {
        File dir = new File(TEST_FILE_FOLDER);
        File[] files = dir.listFiles();
        boolean bIsTestMode = false;
        if (files != null) {
            for (File f : files) {
                if (f.getName().equalsIgnoreCase(TEST_FILE_NAME_FOR_UPDATE)) {
                    bIsTestMode = true;
                    break;
                }
            }
        }
        Log.d(TAG, "isTestMode4Update(): bIsTestMode = [" + bIsTestMode + "]");
        return bIsTestMode;
    }

    /**
     * Returns "1" when the update-test marker exists and "0" otherwise, listing the folder again
     * on every call.
     */
    public static String getPD() {
        Log.d(TAG, "getPD()");
        if (isTestMode4Update()) {
            return PD_STATUS_TEST;
        } else {
            return PD_STATUS_LIVE;
        }
    }
}
