/*
 * Decides whether to prompt the user to install or update a companion health app, and posts a
 * notification that opens an app store for it. checkInstalledPackage picks the first installed
 * store from mStoreList and runs a CheckTask on a thread pool. For store index 0 the task queries
 * an update server over HTTP, sending the model, MCC/MNC, sales code and SDK level, and parses the
 * XML reply in checkUpdate. Other stores mark the Install state at once, and the outcome reaches a
 * registered OnAppUpdateListener. doAction reads the first-notification time and count from shared
 * preferences, isAvailableNoti checks them against a schedule of elapsed-day thresholds, and
 * showNotification posts, resets the Upgrade and Install states through AppStateManager and stores
 * the new count.
 */
package com.samsung.accessory.goproviders.shealthproviders.upgrade;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SemSystemProperties;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.IntentDataConnection;
import com.samsung.accessory.goproviders.shealthproviders.upgrade.AppStateManager.StateManager;
import com.samsung.accessory.goproviders.shealthproviders.upgrade.AppStateManager.StateType;
import com.samsung.accessory.goproviders.shealthproviders.util.BrandNameUtils;
import com.samsung.accessory.goproviders.shealthproviders.util.GearTypeFinder;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implements StateManager with one boolean per StateType, while the check and notification paths
 * below read and write state through AppStateManager.getInstance() rather than these fields
 * directly.
 */
public class UpgradeManager implements StateManager {
    private static final String TAG = "SHealth_Provider - " + "UpgradeManager";

    /**
     * Each IDX value is also the position of the matching package in mStoreList, so one integer
     * serves as list position, listener argument and the storeType given to getIntent.
     * IDX_NO_AVAILABLE_STORE is what getInstalledStore returns when no listed store is installed.
     * PKG_GALAXY_APPS_MAIN is an activity class name used with ComponentName.
     */
    public static class STORE {
        public static final int IDX_NO_AVAILABLE_STORE = -1;
        public static final int IDX_GALAXY_APPS = 0;
        public static final int IDX_GOOGLE_PLAY = 1;
        public static final int IDX_CN_360_STORE = 2;
        public static final int IDX_CN_BAIDU = 3;
        public static final int IDX_CN_QQ = 4;
        public static final String PKG_GALAXY_APPS = "com.sec.android.app.samsungapps";
        public static final String PKG_GALAXY_APPS_MAIN = "com.sec.android.app.samsungapps.Main";
        public static final String PKG_GOOGLE_PLAY = "com.android.vending";
        public static final String PKG_CN_360_STORE = "com.qihoo.appstore";
        public static final String PKG_CN_BAIDU = "com.baidu.appsearch";
        public static final String PKG_CN_QQ = "com.tencent.android.qqdownloader";
    }

    /**
     * Milliseconds, for example 7 * 24 * 60 * 60 * 1000 = 604,800,000 for 7 days; the others are
     * 14, 28 and 30 days. They fill mDurationList in ascending order, and the 30-day value is also
     * the cut-off past which isAvailableNoti refuses.
     */
    private static final long DURATION_FOR_NOTI_0 = 7 * 24 * 60 * 60 * 1000L;
    private static final long DURATION_FOR_NOTI_1 = 14 * 24 * 60 * 60 * 1000L;
    private static final long DURATION_FOR_NOTI_2 = 28 * 24 * 60 * 60 * 1000L;
    private static final long DURATION_FOR_NOTI_3 = 30 * 24 * 60 * 60 * 1000L;

    /**
     * isAvailableNoti only returns true for a stored count below this bound, apart from the
     * first-time case.
     */
    public static final int NOTI_MAX_COUNT = 4;
    private static final int UNIQUE_NUMBER_FOR_NOTI = 9658;

    /**
     * Values for the source argument of showNotification; only SOURCE_FEATURE_BACKWARD makes it
     * record the notification time and count.
     */
    public static final int SOURCE_FEATURE_BACKWARD = 500;
    public static final int SOURCE_FEATURE_VOLT = 501;

    private static final int RESULT_SUCCESS = 1;
    public static String SHEALTH_VERSION = "";

    /**
     * Sent as the versionCode query parameter and passed to UpgradeManagerInjector's
     * getUpdateCheck.
     */
    private String checkVersion = "4500000";

    private CheckTask mCheckTask = null;
    private Context mAppContext = null;
    private String mAppId = "";
    private String mResultCode = "";
    private String version = "";
    private String versionCode = "";
    /**
     * Replaced each time checkUpdate reaches the closing result tag.
     */
    private static IUpgradeManager manager = null;
    /**
     * Of these codes, only RSP_UPDATABLE is compared in this class: the string that
     * manager.getResultUpdateCheck returns must equal it for the store-0 path to set Install.
     */
    public static final String RSP_NO_ID = "0";
    public static final String RSP_NOT_UPDATABLE = "1";
    public static final String RSP_UPDATABLE = "2";
    public static final String RSP_INVALID = "4";
    private boolean mStateUpgrade;
    private boolean mStateInstall;
    private OnAppUpdateListener mUiListener;
    /**
     * Static, so all instances share it; doAction assigns it under mSharedPrefsLockObject from
     * IntentDataConnection.mSharedPreferences, or else from the default preferences.
     */
    private static SharedPreferences mSharedPrefs;
    /**
     * Preference keys: the count of notifications shown and the time of the first one.
     */
    public static String COUNT_NOTI_OCCURRED = "health_noti_count";
    private static String FIRST_NOTI_OCCURRED = "health_noti_time";
    private int mNotiCount;
    /**
     * Static lists shared by all instances, filled by the first constructor only; later instances
     * see a non-empty list and skip filling it.
     */
    private static ArrayList<Long> mDurationList = new ArrayList<Long>();
    public static ArrayList<String> mStoreList = new ArrayList<String>();
    private final Object mSharedPrefsLockObject = new Object();
    /**
     * CheckTask offers its store index when it starts, and every finishing path clears the queue,
     * so a non-empty queue means a check is running and checkInstalledPackage returns early.
     */
    private Queue<Integer> mRequestQueue = new LinkedBlockingQueue<Integer>();

    public interface OnAppUpdateListener {
        void onResult(boolean state, int store);
    }

    /**
     * Holds at most one listener, and a new one replaces the old. onResult is invoked from
     * CheckTask.doInBackground, so it runs on a background thread.
     */
    public void registerAppUpdateListener(OnAppUpdateListener l) {
        WLOG.d(TAG, "registerAppUpdateListener(OnAppUpdateListener l)");
        if (mUiListener != null) {
            mUiListener = null;
        }
        mUiListener = l;
    }

    public void unregisterAppUpdateListener() {
        WLOG.d(TAG, "unregisterAppUpdateListener()");
        mUiListener = null;
    }

    /**
     * add(index, value) on an empty list, in order 0, 1, 2, ..., appends each entry, so every
     * entry lands at the index named by its STORE constant.
     */
    public UpgradeManager(Context appContext) {
        WLOG.d(TAG, "UpgradeManager(Context appContext)");
        mAppContext = appContext;
        if (mDurationList != null && mDurationList.size() == 0) {
            mDurationList.add(STORE.IDX_GALAXY_APPS, DURATION_FOR_NOTI_0);//7 days
            mDurationList.add(STORE.IDX_GOOGLE_PLAY, DURATION_FOR_NOTI_1);// 14 days
            mDurationList.add(STORE.IDX_CN_360_STORE, DURATION_FOR_NOTI_2);//28 days
            mDurationList.add(STORE.IDX_CN_BAIDU, DURATION_FOR_NOTI_3);//30 days
        }

        if (mStoreList != null && mStoreList.size() == 0) {
            mStoreList.add(STORE.IDX_GALAXY_APPS, STORE.PKG_GALAXY_APPS);
            mStoreList.add(STORE.IDX_GOOGLE_PLAY, STORE.PKG_GOOGLE_PLAY);
            mStoreList.add(STORE.IDX_CN_360_STORE, STORE.PKG_CN_360_STORE);
            mStoreList.add(STORE.IDX_CN_BAIDU, STORE.PKG_CN_BAIDU);
            mStoreList.add(STORE.IDX_CN_QQ, STORE.PKG_CN_QQ);
        }
    }

    /**
     * The PackageManager is fetched lazily and cached for checkInstalledPackage and
     * getInstalledStore.
     */
    PackageManager mPackageManager = null;
    PackageInfo mPackageInfo = null;

    /**
     * Walks mStoreList in index order and starts a CheckTask for the first package getPackageInfo
     * finds. A missing package throws NameNotFoundException, which is logged before the loop moves
     * on. Example: with only index 1 installed, index 0 throws, index 1 is found, and the task
     * runs with 1. If no store is installed, no task starts and the listener is never called.
     */
    public void checkInstalledPackage() {
        WLOG.d(TAG, "checkInstalledPackage()");
        if (mRequestQueue != null && mRequestQueue.size() > 0) {
            WLOG.d(TAG, "Server check is already in progress");
            return;
        }

        if (mPackageManager == null) {
            mPackageManager = mAppContext.getPackageManager();
        }
        for (int i = 0; i < mStoreList.size(); i++) {
            try {
                mPackageInfo = mPackageManager.getPackageInfo(mStoreList.get(i), 0);
                if (mPackageInfo != null) {
                    mCheckTask = new CheckTask();
                    // THREAD_POOL_EXECUTOR lets the task run in parallel instead of waiting behind
                    // other AsyncTasks on the default serial executor.
                    mCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{i});
                    break;
                }
            } catch (PackageManager.NameNotFoundException e) {
                WLOG.e(TAG, e.toString());
            }
        }
    }

    /**
     * Runs the check for one store index off the main thread and always returns RESULT_SUCCESS;
     * the outcome is reported only through mUiListener and the AppStateManager Install state.
     */
    private class CheckTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            Thread.currentThread().setName("AST:Upgrade-CheckTask");
            try {
                int type = params[0];
                if (mRequestQueue != null) {
                    // Marks a check as in progress before any network work, so overlapping
                    // checkInstalledPackage calls bail out.
                    mRequestQueue.offer(type);
                    WLOG.d(TAG, "mRequestQueue.offer(type) mRequestQueue.size() : " + mRequestQueue.size());
                }
                switch (type) {
                    case STORE.IDX_GALAXY_APPS : //ask the Galaxy Apps server whether an update is available
                        WLOG.d(TAG, "case STORE.IDX_GALAXY_APPS");
                        URL url = null;
                        String request_msg = "";
                        String model = Build.MODEL;
                        // Adjusts the device id sent to the server: an OMAP_SS model is replaced
                        // by the contents of /system/version, and a "SAMSUNG-" prefix is cut by
                        // substring(8), so "SAMSUNG-ABC" becomes "ABC".
                        if (Build.MODEL.startsWith("OMAP_SS")) {
                            String temp = readModelCMCC();
                            model = temp;
                        } else if (Build.MODEL.startsWith("SAMSUNG-")) {
                            model = Build.MODEL.substring(8,Build.MODEL.length());
                        }
                        request_msg = "http://vas.samsungapps.com/stub/stubUpdateCheck.as?appId=com.sec.android.app.shealth&versionCode=" + checkVersion;
                        request_msg += "&deviceId=" + model;
                        request_msg += "&mcc=" + getMCC();
                        request_msg += "&mnc=" + getMNC();
                        request_msg += "&csc=" + getCscVersion();
                        request_msg += "&sdkVer=" + String.valueOf(Build.VERSION.SDK_INT);
                        request_msg += "&pd=0";
                        WLOG.d(TAG, "request message : " + request_msg.toString());
                        url = new URL(request_msg);
                        // checkUpdate returns "" on any failure or unexpected result, so anything
                        // but RSP_UPDATABLE takes the else branch and the listener is not called.
                        if(RSP_UPDATABLE.equals(checkUpdate(url))) {
                            WLOG.d(TAG, "result success");
                            AppStateManager.getInstance().setState(StateType.Install, true);
                            // The task cancels itself from inside doInBackground; AsyncTask then
                            // calls onCancelled instead of onPostExecute once this method returns.
                            if (mCheckTask != null && (!mCheckTask.isCancelled())) {
                                mCheckTask.cancel(true);
                            }
                            if (mUiListener != null) {
                                mUiListener.onResult(AppStateManager.getInstance().getState(StateType.Install), STORE.IDX_GALAXY_APPS);
                            }
                        } else {
                            WLOG.d(TAG, "result fail");
                            if (mCheckTask != null && (!mCheckTask.isCancelled())) {
                                mCheckTask.cancel(true);
                            }
                        }
                        break;

                    // Stores other than index 0 get no server query: Install is set and reported
                    // at once. The queue is cleared here because checkUpdate, which clears it on
                    // the index-0 path, is not called.
                    case STORE.IDX_GOOGLE_PLAY:
                        WLOG.d(TAG, "case STORE.IDX_GOOGLE_PLAY");
                        AppStateManager.getInstance().setState(StateType.Install, true);
                        if (mCheckTask != null && (!mCheckTask.isCancelled())) {
                            mCheckTask.cancel(true);
                        }
                        if (mUiListener != null) {
                            mUiListener.onResult(AppStateManager.getInstance().getState(StateType.Install), STORE.IDX_GOOGLE_PLAY);
                        }
                        if (mRequestQueue != null && mRequestQueue.size() > 0) {
                            mRequestQueue.clear();
                        }
                        break;

                    case STORE.IDX_CN_360_STORE:
                        WLOG.d(TAG, "case STORE.IDX_CN_360_STORE");
                        AppStateManager.getInstance().setState(StateType.Install, true);
                        if (mCheckTask != null && (!mCheckTask.isCancelled())) {
                            mCheckTask.cancel(true);
                        }
                        if (mUiListener != null) {
                            mUiListener.onResult(AppStateManager.getInstance().getState(StateType.Install), STORE.IDX_CN_360_STORE);
                        }
                        if (mRequestQueue != null && mRequestQueue.size() > 0) {
                            mRequestQueue.clear();
                        }
                        break;
                    case STORE.IDX_CN_BAIDU:
                        WLOG.d(TAG, "case STORE.IDX_CN_BAIDU");
                        AppStateManager.getInstance().setState(StateType.Install, true);
                        if (mCheckTask != null && (!mCheckTask.isCancelled())) {
                            mCheckTask.cancel(true);
                        }
                        if (mUiListener != null) {
                            mUiListener.onResult(AppStateManager.getInstance().getState(StateType.Install), STORE.IDX_CN_BAIDU);
                        }
                        if (mRequestQueue != null && mRequestQueue.size() > 0) {
                            mRequestQueue.clear();
                        }
                        break;

                    case STORE.IDX_CN_QQ:
                        WLOG.d(TAG, "case STORE.IDX_CN_QQ");
                        AppStateManager.getInstance().setState(StateType.Install, true);
                        if (mCheckTask != null && (!mCheckTask.isCancelled())) {
                            mCheckTask.cancel(true);
                        }
                        if (mUiListener != null) {
                            mUiListener.onResult(AppStateManager.getInstance().getState(StateType.Install), STORE.IDX_CN_QQ);
                        }
                        if (mRequestQueue != null && mRequestQueue.size() > 0) {
                            mRequestQueue.clear();
                        }
                        break;

                    default :
                        break;
                }
            } catch (IOException e) {
                WLOG.e(TAG, e.toString());
                if (mRequestQueue != null) {
                    mRequestQueue.clear();
                }
            }
            return RESULT_SUCCESS;
        }

        @Override
        protected void onPostExecute(Integer results) {
            if (mCheckTask != null) {
                mCheckTask = null;
            }
        }
    }

    /**
     * Streams the XML reply with XmlPullParser and stores the text of appId, resultCode,
     * versionName and versionCode in instance fields. At the closing result tag it asks the
     * injector's update-check object to map resultCode to a response string. Any exception is
     * logged and the string built so far, often "", is returned. The finally block closes the
     * stream and clears mRequestQueue on every path.
     */
    private String checkUpdate(URL url) {
        WLOG.d(TAG, "checkUpdate() url : " + url);
        InputStream is = null;
        String result_string = "";
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            is = url.openStream();
            parser.setInput(is, null);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equals("appId")) {
                            // next() moves to the element's content, and only a TEXT event is
                            // read; an empty element leaves the field with its value from an
                            // earlier check, because these are instance fields reused across
                            // calls.
                            if (parser.next() == XmlPullParser.TEXT) {
                                mAppId = parser.getText();
                            }
                        } else if (name.equals("resultCode")) {
                            if (parser.next() == XmlPullParser.TEXT) {
                                mResultCode = parser.getText();
                                WLOG.d(TAG, "resultCode : " + mResultCode);
                            }
                        } else if (name.equals("versionName")) {
                            if (parser.next() == XmlPullParser.TEXT) {
                                version = parser.getText();
                                WLOG.d(TAG, "versionName : " + version);
                            }
                        } else if (name.equals("versionCode")) {
                            if (parser.next() == XmlPullParser.TEXT) {
                                versionCode = parser.getText();
                                // Zero-pads to ten digits, so "123" becomes "0000000123".
                                // Non-numeric text makes parseInt throw NumberFormatException,
                                // which the outer catch turns into an early return.
                                versionCode = String.format("%010d", Integer.parseInt(versionCode));
                                WLOG.d(TAG, "(changed)versionCode : " + versionCode);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();

                        // The mapping is done at the closing tag so that the child values have
                        // been read first. If UpgradeManagerInjector.getInstance() is null, the
                        // result stays "".
                        if (name.equals("result")) {
                            WLOG.d(TAG, "checkUpdate() appId : " + mAppId + ", resultCode : " + mResultCode);
                            if (UpgradeManagerInjector.getInstance() != null) {
                                manager = UpgradeManagerInjector.getInstance().getUpdateCheck(checkVersion);
                                result_string = manager.getResultUpdateCheck(mResultCode);
                            }
                        }
                        break;
                }
                // Advancing here, after the TEXT reads above, moves past the element's content or
                // end tag.
                eventType = parser.next();
            }
        } catch (Exception e) {
            WLOG.i(TAG, "checkUpdate exception occures: " + e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    WLOG.e(TAG, e.toString());
                }
            }

            // Runs whether the request succeeded or not, so a failed check never leaves the
            // in-progress marker set.
            if (mRequestQueue != null && mRequestQueue.size() > 0) {
                WLOG.d(TAG, "before clear mRequestQueue.size() : " + mRequestQueue.size());
                mRequestQueue.clear();
            }
        }
        return result_string;
    }

    /**
     * The mobile country code is taken as the first three characters of the SIM operator string,
     * for example "12345" gives "123". A missing TelephonyManager or an empty operator gives "".
     */
    private String getMCC() {
        String mcc = "";
       TelephonyManager tm = (TelephonyManager)mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
       if ( tm == null )
           return "";

       String mccmnc = tm.getSimOperator();

        // Both branches read getSimOperator() and take the same three-character prefix.
        if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            String networkOperator = tm.getSimOperator();
            if (networkOperator != null && networkOperator.length() != 0)
            {
                mcc = networkOperator.substring(0, 3);
            }
        } else {
            if (mccmnc != null && mccmnc.length() != 0)
            {
                mcc = mccmnc.substring(0, 3);
            }
        }
        return mcc;
    }

   /**
    * Returns whatever follows the first three characters of the SIM operator string, so "12345"
    * gives "45"; an empty or null operator gives "".
    */
   private String getMNC() {
       TelephonyManager tm = (TelephonyManager)mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
       if ( tm == null )
           return "";

       String mccmnc = tm.getSimOperator();

       if (mccmnc != null && mccmnc.length() != 0)
       {
           return mccmnc.substring(3);
       }
       else {
           return "";
       }
   }
    /**
     * Lowercases Build.MANUFACTURER before the substring test, so any casing matches; a null
     * manufacturer yields false.
     */
    private boolean isSamsungDevice() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null) {
            return manufacturer.toLowerCase().contains("samsung");
        }
        return false;
    }

   /**
    * On API 24 and later with a matching manufacturer, returns the sales code from
    * SemSystemProperties, or "NONE" if it is null or empty. Otherwise returns "WIFI" if
    * /system/csc/sales_code.dat is absent, or the first three bytes of the file. "FAIL" is
    * returned when the read yields nothing or throws. An IOException from opening or closing the
    * file propagates to CheckTask.
    */
   private String getCscVersion() throws IOException {
       final String sysCscPath = "/system/csc/sales_code.dat";
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isSamsungDevice()) {
           String cscOnVersionN = SemSystemProperties.getSalesCode();
           if (cscOnVersionN == null || cscOnVersionN.isEmpty())
               cscOnVersionN = "NONE";
           return cscOnVersionN;
       } else {
           File cscFile = new File(sysCscPath);
           if (!cscFile.exists()) {
               return "WIFI";
           }
           FileInputStream is = new FileInputStream(cscFile);
           String cscVersion = "FAIL";
           try {
               byte[] csc_buf = new byte[20];
               if (is.read(csc_buf) > 0)
                   cscVersion = new String(csc_buf, 0, 3);
           } catch (Exception e) {
               WLOG.e(TAG, "getCsc ex");
           } finally {
               is.close();
           }
           return cscVersion;
       }
   }
    /**
     * Any StateType other than Upgrade or Install reads as false.
     */
    @Override
    public boolean getState(StateType type) {
        switch (type) {
            case Upgrade:
                WLOG.d(TAG, "Upgrade Scenario getState() state = " + mStateUpgrade);
                return mStateUpgrade;
            case Install:
                WLOG.d(TAG, "Install Scenario getState() state = " + mStateInstall);
                return mStateInstall;
            default:
                break;
        }
        return false;
    }

    /**
     * Any StateType other than Upgrade or Install is ignored.
     */
    @Override
    public void setState(StateType type, boolean state) {
        switch (type) {
            case Upgrade:
                WLOG.d(TAG, "Upgrade Scenario : " + state);
                mStateUpgrade = state;
                break;
            case Install:
                WLOG.d(TAG, "Install Scenario : " + state);
                mStateInstall = state;
                break;
            default:
                break;
        }
    }

    /**
     * Chooses the preferences source under the lock, reads the first-notification time and the
     * count, then either posts a notification for the store index passed as extra or clears both
     * states. mNotiCount is kept in a field so that showNotification can store count + 1.
     */
    @Override
    public void doAction(Context ctx, int extra) {
        synchronized (mSharedPrefsLockObject) {
            if (IntentDataConnection.mSharedPreferences == null) {
                WLOG.d(TAG, "IntentDataConnection.mSharedPreferences is null");
                mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            } else {
                mSharedPrefs = IntentDataConnection.mSharedPreferences;
            }
        }

        // 0 is the default when the key has never been written, meaning no notification has been
        // recorded.
        long firstTime = mSharedPrefs.getLong(FIRST_NOTI_OCCURRED, 0);
        WLOG.d(TAG, "First noti time : " + firstTime);
        mNotiCount = mSharedPrefs.getInt(COUNT_NOTI_OCCURRED, 0);

        if (isAvailableNoti(firstTime, mNotiCount)) {
            showNotification(ctx, extra, SOURCE_FEATURE_BACKWARD);
        } else {
            WLOG.d(TAG, "notification cannot be showed!");
            AppStateManager.getInstance().setState(StateType.Upgrade, false);
            AppStateManager.getInstance().setState(StateType.Install, false);
        }
    }

    /**
     * Returns true for the first notification, when either stored value is 0. Otherwise the
     * elapsed time diff is matched against mDurationList from the largest threshold down, and the
     * first threshold diff reaches gives index i. The result is true only if notiCount == i + 1
     * and notiCount < 4. Example: first shown 10 days ago with count 1 gives i = 0 and true; the
     * same diff with count 2 gives false. At 29 days with count 3, i = 2 and the result is true.
     * Under 7 days no threshold matches, so the result is false.
     */
    private boolean isAvailableNoti(long firstNotiTime, int notiCount) {
        boolean result = false;
        if (firstNotiTime == 0 || notiCount == 0) {
            WLOG.d(TAG, "isAvailableNoti(), firstTime");
            result = true;
        } else {
            synchronized (mSharedPrefsLockObject) {
                if (mSharedPrefs == null) {
                    mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
                }
            }
            long now = System.currentTimeMillis();
            long diff = now - firstNotiTime;
            // A negative diff, from the clock being set earlier than the stored time, is refused,
            // as is anything past 30 days.
            if (diff < 0 || diff > DURATION_FOR_NOTI_3) {
                result = false;
            } else {
                // check the longest elapsed duration first
                for (int i = mDurationList.size() - 1; i >= 0; i--) {
                    if (diff >= mDurationList.get(i)) {
                        if (notiCount < NOTI_MAX_COUNT && notiCount == (i + 1)) {
                            WLOG.d(TAG, "isAvailableNoti(), count : " + notiCount);
                            result = true;
                        } else {
                            result = false;
                        }
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reads up to 128 bytes of /system/version as the model string, using the default charset.
     * Returns "" when the path is not a regular file, cannot be opened or yields no bytes; an
     * IOException from close() propagates.
     */
    private static String readModelCMCC() throws IOException {
        File sysver_file = new File("/system/version");
        String strModel = "";
        if (sysver_file.isFile()) {
            InputStream is = null;
            try {
                is = new FileInputStream(sysver_file);
            } catch (FileNotFoundException e1) {
                WLOG.i(TAG, "readModelCMCC exception occures: " + e1);
                return strModel;
            }
            byte[] model_result = new byte[128];
            try {
                int len = is.read(model_result);
                if (len > 0)
                    strModel = new String(model_result, 0, len);
            } catch (Exception e) {
                WLOG.i(TAG, "readModelCMCC exception occures: " + e);
            } finally {
                is.close();
            }
        }
        return strModel;
    }

    /**
     * Returns early, without posting or touching state, when ctx or the app name is null.
     * storeType -1 shows a toast but the notification is still built, with an intent that has no
     * target. The Upgrade state chooses update or install wording. After posting, both states are
     * cleared, and for SOURCE_FEATURE_BACKWARD the count from the last doAction is stored plus
     * one.
     */
    public void showNotification(Context ctx, int storeType, int source) {
        WLOG.d(TAG, "showNotification() source : " + source);
        if (ctx == null) {
            WLOG.e(TAG, "context is null");
            return;
        }
        String mainStr = "";
        if (storeType == STORE.IDX_NO_AVAILABLE_STORE) {
            Toast.makeText(ctx, "There is no available store", Toast.LENGTH_SHORT).show();
            WLOG.d(TAG, "No installed store");
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
        builder.setSmallIcon(R.drawable.quickpanel_sub_ic_app);
        builder.setWhen(System.currentTimeMillis());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, a notification must name a channel to be shown.
            builder.setChannelId("a.GENERAL_NOTIFICATION_CHANNEL_ID");
        }
        String appName = BrandNameUtils.getAppName();
        if (appName == null) {
            WLOG.e(TAG, "App name is null");
            return;
        }
        builder.setContentTitle(appName);
        if (AppStateManager.getInstance() != null && AppStateManager.getInstance().getState(StateType.Upgrade)) {
            int mainStringID = R.string.update_samsung_health;
            // Picks the alternate string when the brand app name equals the actionbar title
            // resource; the chosen format string gets GearTypeFinder.fixedName as its argument.
            if (appName.equals(ctx.getResources().getString(R.string.actionbar_title_shealth))) {
                mainStringID = R.string.update_Shealth;
            }
            mainStr = String.format(ctx.getString(mainStringID), GearTypeFinder.fixedName);
            builder.setContentText(mainStr);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(mainStr));
        } else {
            int mainStringID = R.string.install_samsung_health;
            if (appName.equals(ctx.getResources().getString(R.string.actionbar_title_shealth))) {
                mainStringID = R.string.install_Shealth;
            }
            mainStr = String.format(ctx.getString(mainStringID), GearTypeFinder.fixedName);
            builder.setContentText(mainStr);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(mainStr));
        }
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
        Intent intent = getIntent(storeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // FLAG_UPDATE_CURRENT makes a reused PendingIntent with request code 0 take this intent's
        // extras. FLAG_IMMUTABLE stops the receiver from changing it.
        PendingIntent penIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(penIntent);
        builder.setAutoCancel(true);
        NotificationManager notificationmanager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means each new notification replaces the previous one instead of stacking.
        notificationmanager.notify(UNIQUE_NUMBER_FOR_NOTI, builder.build());
        WLOG.d(TAG, "Showing notification!");

        AppStateManager.getInstance().setState(StateType.Upgrade, false);
        AppStateManager.getInstance().setState(StateType.Install, false);
        if (source == SOURCE_FEATURE_BACKWARD) {
            synchronized (mSharedPrefsLockObject) {
                if (mSharedPrefs == null) {
                    WLOG.d(TAG, "mSharedPreferences is null");
                    mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                }
            }

            // The time is written only for the first notification, so isAvailableNoti always
            // measures elapsed time from the first one.
            if (mNotiCount == 0) {
                mSharedPrefs.edit().putLong(FIRST_NOTI_OCCURRED, System.currentTimeMillis()).apply();
            }
            // apply() writes to disk asynchronously; the in-memory preferences see the new count
            // right away.
            mSharedPrefs.edit().putInt(COUNT_NOTI_OCCURRED, (mNotiCount + 1)).apply();
        }
    }

    /**
     * Index 0 targets an explicit store activity with caller extras. Indexes 1 to 4 use a market
     * details URI restricted to that store's package by setPackage. Any other index, including -1,
     * leaves the intent without a target. FLAG_ACTIVITY_NEW_TASK allows the activity to start from
     * a non-activity context.
     */
    public Intent getIntent(int storeType) {
        WLOG.d(TAG, "getIntent() storeType : " + storeType);
        Intent intent = new Intent();
        switch (storeType) {
            case STORE.IDX_GALAXY_APPS:
                intent.setComponent(new ComponentName(STORE.PKG_GALAXY_APPS, STORE.PKG_GALAXY_APPS_MAIN));
                intent.setPackage(STORE.PKG_GALAXY_APPS);
                intent.putExtra("directcall", true);
                intent.putExtra("CallerType", 1);
                intent.putExtra("GUID", "com.sec.android.app.shealth");
                break;
            case STORE.IDX_GOOGLE_PLAY:
                intent.setData(Uri.parse("market://details?id=com.sec.android.app.shealth"));
                intent.setPackage(STORE.PKG_GOOGLE_PLAY);
                break;
            case STORE.IDX_CN_360_STORE:
                intent.setData(Uri.parse("market://details?id=com.sec.android.app.shealth"));
                intent.setPackage(STORE.PKG_CN_360_STORE);
                break;
            case STORE.IDX_CN_BAIDU:
                intent.setData(Uri.parse("market://details?id=com.sec.android.app.shealth"));
                intent.setPackage(STORE.PKG_CN_BAIDU);
                break;
            case STORE.IDX_CN_QQ:
                intent.setData(Uri.parse("market://details?id=com.sec.android.app.shealth"));
                intent.setPackage(STORE.PKG_CN_QQ);
                break;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        WLOG.d(TAG, "getIntent() intent : " + intent.toString());
        return intent;
    }

    /**
     * Scans in the same order as checkInstalledPackage, so with several stores installed the
     * lowest index wins; returns IDX_NO_AVAILABLE_STORE when none is found.
     */
    public int getInstalledStore() {
        WLOG.d(TAG, "getInstalledStore()");
        if (mPackageManager == null) {
            mPackageManager = mAppContext.getPackageManager();
        }
        for (int storeType = 0; storeType < mStoreList.size(); storeType++) {
            try {
                if (mPackageManager.getPackageInfo(mStoreList.get(storeType), 0) != null) {
                    return storeType;
                }
            } catch (PackageManager.NameNotFoundException e) {
                WLOG.e(TAG, e.toString());
            }
        }
        return STORE.IDX_NO_AVAILABLE_STORE;
    }
}
