/*
 * Fetches a list of recommended watch apps from a store server over Volley, keeps the raw XML and
 * the app icons under the app's files folder, and tells IUHostManager when the data is ready.
 * Requests start from getRecommendation, from the main-looper handler's message 1, or from a
 * connectivity receiver, and all of them go through fetchAppsForYouListFromVolley, which builds
 * the URL with buildGearAppsForYouURL. A success either runs two AsyncTasks that save the XML,
 * filter installed packages and download icons, or it only schedules the next attempt. An error
 * schedules retries at growing delays or, when there is no network, registers the receiver. Static
 * state is shared by all instances: isRequestingServer admits one request at a time, isForce
 * widens the requested range, and TWENTY_FOUR_HOURS sets the sync interval; SharedPreferences hold
 * the last sync time, the paging end index and the rotation of package names already sent.
 */
package com.samsung.android.hostmanager.pm.appinfopromotion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.AppInfoPromotion;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountData;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 *
 * It fetches the recommended app/watch details from the app store server and
 * stores them in the app (data/data) in an xml file
 *
 *
 */
public final class RecommendAppManager implements IRecommendationManager {

    static private final String                  TAG                             = "PM:" + RecommendAppManager.class.getSimpleName();
    /**
     * Used for the package manager, the window service and the files directory; the rest of the
     * class reaches preferences and storage through the application context from HMApplication
     * instead.
     */
    private Context                              mContext                        = null;
    /**
     * Passed as the obj of every scheduled message 1, where the handler refetches only if it is
     * non-null, and given to CommonUtils.getPackageManager when installed packages are filtered.
     */
    private String                               deviceID                        = null;

    private static final String                  APPS_FOLDER_NAME                = "apps";
    /**
     * Base address given to CommonUtils.getStoreUrl for the featured-apps request, which then
     * appends the batch of package names as appIdList.
     */
    private static final String                  PROMOTED_APP_URL                = "http://vas.apps.example/product/getRecommendAppList.as";
    /**
     * Base address for the featured-watch request, which sends contentCategoryID in place of a
     * package list.
     */
    private static final String                  PROMOTED_WATCH_URL              = "http://vas.apps.example/product/getContentCategoryProductList.as";
    private static final String                  contentCategoryID               = "0000004252";
    /**
     * Icon size sent to the server as imgWidth and imgHeight; the downloaded bitmap is saved as
     * received and is not scaled to it.
     */
    private static final int                     IMAGE_HEIGHT                    = 512;
    private static final int                     IMAGE_WIDTH                     = 512;
    /**
     * Together with FEATURED_CARD_FOLDER_NAME and APPS_FOLDER_NAME this gives
     * filesDir/featured_card/<watch model>/apps/AppInfoPromotion.xml; the same folder also holds
     * one icon file per product ID.
     */
    private static final String                  FEATURED_APP_FILE_NAME          = "AppInfoPromotion.xml";
    private static final String                  FEATURED_CARD_FOLDER_NAME       = "featured_card";
    /**
     * Preference file that stores, under PREF_ALREADY_SENDAPPS, the set of launcher packages
     * already sent, so successive requests rotate through the phone's apps.
     */
    private static final String                  PREF_LAST_PROMOTED_DEVICE_APP_SYNC = "last_device_apps_synced";
    private static final String                  PREF_ALREADY_SENDAPPS           = "already_send_apps";
    /**
     * Preference file whose PREF_KEY_SYNC_TIME entry holds the time of the last processed
     * response; a missing entry reads as 0, which means first sync.
     */
    private static final String                  PREF_LAST_PROMOTED_APP_SYNC_TIME   = "last_promoted_apps_sync_time";
    /**
     * Cap on package names per request. For example, 40 launcher apps go out over three requests
     * as batches of 15, 15 and 10.
     */
    private static final int                     SERVER_MAX_COUNT_REQUEST        = 15;

    /**
     * Sync interval in ms (86,400,000) and not final: getRecommendation lowers it to 20,000 when
     * the test marker exists, and the handler restores it when the marker is gone. Because it is
     * static, every instance sees the change.
     */
    private static long                          TWENTY_FOUR_HOURS               = 60 * 60 * 24 * 1000;
    private static final String                  PREF_KEY_SYNC_TIME                 = "sync_time";
    /**
     * Broadcast action of the offline fallback; the receiver for it is registered only after a
     * failed request while both Wi-Fi and mobile are down.
     */
    private static final String                  ACTION_CONNECTIVITY_MANAGER        = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Set by the error path when it registers a receiver; clear() unregisters it but keeps the
     * reference.
     */
    private ConnectivityActionReceiver mConnectivityActionReceiver   = null;
    //AppsForYou test
    private static boolean                       isForce                            = false;
    private static final String             TEST_LAST_SYNC_FOLDER              = "frequent_afu_check.test";
    /**
     * Marker on external storage. While it exists the sync interval drops to 20 s, and the handler
     * neither resets the start index nor restores the 24 h interval.
     */
    private static File                          testWebStore                       = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                                                                                            + TEST_LAST_SYNC_FOLDER);
    /**
     * Model prefix stripped before the model is sent in deviceId. For example, this prefix
     * followed by X100 is sent as X100, while a model that is only the prefix is sent unchanged.
     */
    private static final String                  NEED_TO_SUBSTRING               = "SAMSUNG-" ;
    /**
     * What-code of the refetch message; the other methods use the literal 1 for this same message.
     */
    private static final int                     APPSFORYOU_INVALIDATE_CACHE = 1;
    /**
     * Static guard that admits one server request at a time across instances. It is set in
     * fetchAppsForYouListFromVolley and cleared by the response, error and task-completion paths.
     */
    private static boolean                       isRequestingServer              = false;
    /**
     * Counts consecutive failures while a network looks available. Values 0, 1 and 2 select the 1,
     * 3 and 5 minute retries; 3 or more falls back to the full interval.
     */
    private int                                  retryVolleyCounter              = 0;



    /**
     * Runs on the main looper, so scheduled refetches run on the same thread as the Volley
     * callbacks and the AsyncTask completions. Message 1 with a non-null obj clears the stored
     * apps-for-you preferences and requests again.
     */
    Handler                                      appsForYouHandler               = new Handler(Looper.getMainLooper()) {
                                                                                        @Override
                                                                                        public void handleMessage(Message msg) {
                                                                                            Log.d(TAG, "inside handleMessage msg:: " + msg.what);
                                                                                            if (msg.what == APPSFORYOU_INVALIDATE_CACHE) {
                                                                                                try {
                                                                                                    String appsFromHost = (String) msg.obj;
                                                                                                    // obj is the deviceID captured when the message was
                                                                                                    // posted. A null ID drops the refetch without
                                                                                                    // posting a new message, so the periodic sync stops
                                                                                                    // until another path triggers one.
                                                                                                    if (appsFromHost != null) {
                                                                                                        Log.d(TAG, "Handler got called reset the Start Index shared Pref to one");
                                                                                                        // Without the test marker, the start index goes back
                                                                                                        // to "1" and the interval returns to 24 h, undoing
                                                                                                        // the 20 s test value.
                                                                                                        if (!testWebStore.exists()) {
                                                                                                            PrefUtils.updateLastAppForYouPreference(HMApplication.getAppContext(), "afy_start_index",
                                                                                                                    Integer.toString(1));
                                                                                                            TWENTY_FOUR_HOURS = (1000 * 60 * 60 * 24);
                                                                                                            Log.d(TAG, "Test Folder doesn't exist");
                                                                                                        }
                                                                                                        // call clear ForYOu shared pref
                                                                                                        PrefUtils.clearAppsForYouSHaredPreference();
                                                                                                        Log.d(TAG, "fetch HANDLER CALLED AFTER 24 hours");
                                                                                                        // Returns without any effect while
                                                                                                        // isRequestingServer is still true.
                                                                                                        fetchAppsForYouListFromVolley();
                                                                                                    } else {
                                                                                                        Log.d(TAG, " Device id is null");
                                                                                                    }
                                                                                                } catch (ClassCastException e) {
                                                                                                    e.printStackTrace();
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    };

    /**
     * Registered only by the error path while offline. Each connectivity broadcast rechecks the
     * reported network and passes the result to connectionStatusChanged.
     */
    class ConnectivityActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "inside ConnectivityActionReceiver onReceive()");
            // The dynamic filter registers only this action, so the check mainly guards against
            // any other intent being delivered.
            if (intent.getAction().equals(ACTION_CONNECTIVITY_MANAGER)) {
                Log.d(TAG, "inside if Action :: " + intent.getAction());
                final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Looks up the network named by the broadcast's EXTRA_NETWORK_TYPE; a missing
                // NetworkInfo counts as disconnected.
                final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(intent.getExtras().getInt(ConnectivityManager.EXTRA_NETWORK_TYPE));
                boolean state = (networkInfo != null && networkInfo.isConnected()) ? true : false;
                connectionStatusChanged(state);
            }
        }
    }

    /**
     * Only stores the context and device ID; no request is made until getRecommendation is called.
     */
    public RecommendAppManager(Context context, String deviceId) {
        mContext = context;
        deviceID = deviceId;

    }

    /**
     * 
     * returns the list of launcher activities installed on the phone
     * 
     * @param context
     * @return
     */
    private List<ResolveInfo> getListOfApplicableApps(Context context) {
        // Same query a home screen makes: every activity with MAIN and LAUNCHER. A package with
        // several launcher activities appears once per activity, and the rotation set below
        // absorbs the repeats.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PackageManager manager = context.getPackageManager();

        return manager.queryIntentActivities(mainIntent, 0);
    }

    /**
     * 
     * fetches the recommended apps from the server right away when forced,
     * otherwise only when the last sync is older than the sync interval
     * 
     */
    @Override
    public boolean getRecommendation(boolean forceCheck) {
        Log.d(TAG, "getRecommendation, force [" + forceCheck + "]");
        // A forced call skips the interval check and the first-sync handling. It sets the static
        // isForce, which makes the URL ask for 10 more entries and is passed to
        // ParseXML.CompareData.
        if (forceCheck) {
            isForce = true;
            fetchAppsForYouListFromVolley();
            return true;
        } else {
            // With the marker folder present the interval becomes 20,000 ms (20 s), so the elapsed
            // check in startAppsForYouWork passes far more often.
            if (testWebStore.exists()) {
                TWENTY_FOUR_HOURS = 20000L;
                Log.d(TAG, "Folder Exists");
            }
            startAppsForYouWork();
            return true;
        }
    }

    /**
     * Checks the phone first and then three per-watch-model preference files; the result is true
     * if either source knows the package.
     */
    @Override
    public boolean isInstalledApplication(String packageName) {

        final PackageManager pkgManager = mContext.getPackageManager();
        String sPackageName = packageName;
        String strGearDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        boolean bFlag = false;
        // Model name of the connected watch, read from its wearable-info preferences; it prefixes
        // the names of the three preference files checked below.
        String strGearDeviceName = PrefUtils.getPreferenceWithFilename(mContext, strGearDeviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        if (pkgManager != null) {
            try {
                ApplicationInfo appInfo = pkgManager.getApplicationInfo(sPackageName,
                        PackageManager.GET_META_DATA);
                // The package name of the result is compared again; a package that is not
                // installed goes to the NameNotFoundException catch instead.
                if (appInfo != null && appInfo.packageName.equals(sPackageName)) {
                    Log.d(TAG, "Package Name Found : " + sPackageName);
                    bFlag = true;
                }
                else {
                    bFlag = false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                 Log.i(TAG, "Package Name Not Found : " + sPackageName );
                bFlag = false;
            }  catch (Exception e) {
                Log.e(TAG, "Package Name Not Found : " + sPackageName
                    + " / Exception = " + e);
                bFlag = false;
            }
        } else {
            bFlag = false;
        }
        // The package is not on the phone, so the lists of installed watch-only widget, app and
        // clock packages for this watch model are checked.
        if(bFlag == false) {
            Log.d(TAG,"isInstalledApplication checking BNR_INSTALLED_WGT_ONLY_APP");
            SharedPreferences wgtOnlyPackageName_pref = HMApplication.getAppContext()
                .getSharedPreferences(strGearDeviceName + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
            SharedPreferences wappPackageName_pref = HMApplication.getAppContext()
                .getSharedPreferences(strGearDeviceName + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
            SharedPreferences clockPackageName_pref = HMApplication.getAppContext()
                .getSharedPreferences(strGearDeviceName + "_bnr_installed_clock_app", Context.MODE_PRIVATE);

            
            // The widget file uses the package plus "_appId" as its key, while the other two use
            // the bare package; "empty" is the default returned for a missing key.
            String wgtID = wgtOnlyPackageName_pref.getString(sPackageName+"_appId", "empty");
            String wappID = wappPackageName_pref.getString(sPackageName, "empty");
            String clockID = clockPackageName_pref.getString(sPackageName,"empty");

            Log.d(TAG,"isInstalledApplication() appId =  " + wappID);
            Log.d(TAG,"isInstalledApplication() wgtId =  " + wgtID);
            Log.d(TAG,"isInstalledApplication() wgtId =  " + clockID);
            
            // Any stored value other than that default counts as installed. For example, a clock
            // entry alone gives true.
            if( wappID.equals("empty") && wgtID.equals("empty") && clockID.equals("empty") ) {
                bFlag = false;
            } else {
                bFlag = true;
            }

            Log.d(TAG,"isInstalledApplication() result = " + bFlag);
        }
        return bFlag;
    }

    /**
     * builds the request URL for the featured apps or the featured watch list
     * 
     * @param context
     * @param type
     * @return
     */
    private String buildGearAppsForYouURL(Context context, String type) {
        // Builds a GET URL from a rotating batch of launcher packages (featured apps) or a fixed
        // category (featured watch), plus device, carrier, account country, OS and paging
        // parameters. As a side effect it saves the updated rotation set.
        String watchAppPackageName = null;
        Set<String> alreadySentSet = null;
        boolean bTheLastEntrySent = false;
        final StringBuilder sToSendServer = new StringBuilder();

        SharedPreferences sPref = HMApplication.getAppContext()
                .getSharedPreferences(PREF_LAST_PROMOTED_DEVICE_APP_SYNC, Context.MODE_PRIVATE);

        List<ResolveInfo> ls = getListOfApplicableApps(HMApplication.getAppContext());
        alreadySentSet = sPref.getStringSet(PREF_ALREADY_SENDAPPS, null);

        if (alreadySentSet == null) {
            alreadySentSet = new HashSet<String>();
        } else {
            // The set returned by getStringSet must not be modified, so the loop works on a copy,
            // and that copy is what gets written back.
            alreadySentSet = new HashSet<String>(alreadySentSet);
        }
        
        int iCount = 0;

        Iterator<ResolveInfo> iterator = ls.iterator();
        while (iterator.hasNext()) {
            ResolveInfo ri = iterator.next();
            watchAppPackageName = ri.activityInfo.packageName.toString();
            
            // Packages already sent are skipped, and new ones are appended with '@' between them
            // until 15 are taken. With 20 launcher apps and an empty set, the first call sends
            // apps 1–15 and saves those 15. The next call skips them, sends 16–20, reaches the end
            // with 20 apps and 20 sent, clears the set and stops, so the third call starts over.
            if (!alreadySentSet.contains(watchAppPackageName)) {
                alreadySentSet.add(watchAppPackageName);

                if (sToSendServer.length() != 0) {
                    sToSendServer.append('@');
                }
                sToSendServer.append(ri.activityInfo.packageName.toString());

                iCount++;
                // Breaking here skips the end-of-list check, so the 15 names taken stay in the
                // saved set.
                if (iCount == SERVER_MAX_COUNT_REQUEST) {
                    break;
                }
            }
            if (iterator.hasNext()) {
                bTheLastEntrySent = false;
            } else {
                bTheLastEntrySent = true;
            }

            // after the last entry start over from the beginning of the list
            if (bTheLastEntrySent) {
                // If the list has more entries than the set, the set is cleared and the scan
                // restarts from the first app within this same call. Otherwise every app has been
                // sent, and the cleared set makes the next call start from the top.
                if (ls.size() > alreadySentSet.size()) {
                    alreadySentSet.clear();
                    bTheLastEntrySent = false;
                    iterator = ls.iterator();
                } else {
                    alreadySentSet.clear();
                    break;
                }
            }

        }

        // Saved on every call, so the next call continues the rotation from this point.
        sPref.edit().putStringSet(PREF_ALREADY_SENDAPPS, alreadySentSet).apply();

        Log.d(TAG, "buildGearAppsForYouURL(): sToSendServer = " + sToSendServer);

        final String deviceName;

        DisplayMetrics realSize = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);

        // getRealMetrics gives the full display size including system bars; for other
        // manufacturers this size becomes the device part of deviceId.
        windowManager.getDefaultDisplay().getRealMetrics(realSize);

        int deviceHeight = realSize.heightPixels;
        int deviceWidth = realSize.widthPixels;

        Log.d(TAG, "getSize2 = " + deviceHeight + "x" + deviceWidth);

        Log.d(TAG, "getDeviceModelFromDevice width and height of the device are:: " + deviceWidth
                + "x" + deviceHeight);
        // Height comes first, e.g. "2400x1080" for a portrait screen 1080 wide and 2400 high.
        deviceName = deviceHeight + "x" + deviceWidth;

        // if device name is samsung then check for SAMSUNG-* format
        // if so substring it of remove that part

        String samsungDeviceName = null;

        String className = Build.MANUFACTURER.toString();
        String model = Build.MODEL;

        // The length check keeps a model that equals the prefix from turning into an empty string.
        if (model.startsWith(NEED_TO_SUBSTRING) && model.length() > NEED_TO_SUBSTRING.length()) {
            samsungDeviceName = model.substring(NEED_TO_SUBSTRING.length(), model.length());
        } else {
            samsungDeviceName = model;
        }

        Log.d(TAG, "buildGearAppsForYouURL(): device = " + samsungDeviceName);

        String strGearDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        // Model name of the connected watch, appended to deviceId after '_'.
        String strGearDevice = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), strGearDeviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        Log.d(TAG, "buildGearAppsForYouURL(): gearDevice = " + strGearDevice);

        String mcc = CommonUtils.getMCC(HMApplication.getAppContext());
        String mnc = CommonUtils.getMNC(HMApplication.getAppContext());

        // An empty MCC is sent as an empty value, and an empty MNC is sent as "0".
        if (TextUtils.isEmpty(mcc)) {
            mcc = "";
        }

        if (TextUtils.isEmpty(mnc)) {
            mnc = "0";
        }

        String csc = CommonUtils.getCSC(HMApplication.getAppContext());
        // An empty CSC is replaced by "WIFI" when the CommonUtils manufacturer check passes, and
        // by "ETC" otherwise.
        if (csc.isEmpty() || csc.equals("")) {
            if (CommonUtils.isSamsungDevice()) {
                csc = "WIFI";
            } else {
                csc = "ETC";
            }
        }

        // Country code of the signed-in account, or "FAIL" or "NONE" when it cannot be read; see
        // the method near the end.
        String cc = getCCFromSamsungAccount();

        Log.d(TAG, "buildGearAppsForYouURL(): mcc = " + mcc);
        Log.d(TAG, "buildGearAppsForYouURL(): mnc = " + mnc);
        Log.d(TAG, "buildGearAppsForYouURL(): csc = " + csc);

        int apiLevel = android.os.Build.VERSION.SDK_INT;
        Log.d(TAG, "buildGearAppsForYouURL(): apiLevel = " + apiLevel);

        String gearOSVersion = CommonUtils.getGearOSVersion(strGearDeviceId);
        Log.d(TAG, "buildGearAppsForYouURL(): gOSVersion = " + gearOSVersion);

        final StringBuilder server_url = new StringBuilder();

        // packackage name

        if (type.equals("isFeaturedApps")) {
            server_url.append(CommonUtils.getStoreUrl(PROMOTED_APP_URL));
            server_url.append("?appIdList=");
            server_url.append(sToSendServer);
        } else {
            server_url.append(CommonUtils.getStoreUrl(PROMOTED_WATCH_URL));
            server_url.append("?contentCategoryID=");
            server_url.append(contentCategoryID);
        }

        // device name
        server_url.append("&deviceId=");
        // deviceId takes the form "<model or screen size>_<watch model>", e.g. "X100_W5" for a
        // model X100 paired with a watch whose model name is W5.
        server_url.append((!className.equalsIgnoreCase("samsung")) ? deviceName : samsungDeviceName);
        server_url.append("_");
        server_url.append(strGearDevice);

        // mcc

        server_url.append("&mcc=");
        server_url.append(mcc);

        // mnc
        server_url.append("&mnc=");
        server_url.append(mnc);

        // CSC
        server_url.append("&csc=");
        server_url.append((csc == null) ? "ETC" : csc);

        server_url.append("&cc=");
        server_url.append(cc);

        // min API level
        server_url.append("&sdkVer=");
        server_url.append(apiLevel);

        // gear OS version
        server_url.append("&gOSVersion=");
        server_url.append(gearOSVersion);

        // Gear image width
        server_url.append("&imgWidth=");
        server_url.append(IMAGE_WIDTH);

        // Gear image height
        server_url.append("&imgHeight=");
        server_url.append(IMAGE_HEIGHT);

        // number of product we want to receive
        int startIndex = 1;
        // startNum is always 1; only endNum changes between calls.
        int endIndex = 10;
        server_url.append("&startNum=");
        server_url.append(startIndex);
        Log.d(TAG, "buildGearAppsForYouURL(): isForce false  index: " + startIndex);
        
        // Each forced call adds 10 to the stored end and stores the sum. A stored "10" gives
        // endNum=20 and the next forced call gives 30; with nothing stored, the first forced call
        // gives 10.
        if (isForce) {
            String lastEndIndex = PrefUtils.getLastAppForYouPreference(context, "afy_end_index");

            if (lastEndIndex != null && !lastEndIndex.equals("")) {
                endIndex = endIndex + Integer.parseInt(lastEndIndex);
            }

            PrefUtils.updateLastAppForYouPreference(HMApplication.getAppContext(), "afy_end_index",
                    Integer.toString(endIndex));
            Log.d(TAG, "buildGearAppsForYouURL(): isForce true  " + endIndex);
        } else {
            // A normal call reuses the stored end unchanged and sends 0 when nothing is stored.
            String lastEndIndex = PrefUtils.getLastAppForYouPreference(context, "afy_end_index");

            if (!lastEndIndex.equals("")) {
                endIndex = Integer.parseInt(lastEndIndex);
            } else {
                Log.d(TAG, "buildGearAppsForYouURL(): isForce false  index is empty");
                endIndex = 0;
            }
            Log.d(TAG, "buildGearAppsForYouURL(): isForce false  " + endIndex);
        }

        // The watch list always asks for entries 1 to 100, ordered by bestselling.
        if (type.equals("isFeaturedWatch")) {
            endIndex = 100;
        }

        server_url.append("&endNum=");
        server_url.append(endIndex);

        if (type.equals("isFeaturedWatch")) {
            server_url.append("&alignOrder=");
            server_url.append("bestselling");
        }

        Log.d(TAG, "buildGearAppsForYouURL()::apps4u : server_url = " + server_url.toString());

        Log.d(TAG, "GearAppsForYouResponse()::A4U :: server_url = " + server_url.toString());

        return server_url.toString();
    }

    /**
     * Runs for each connectivity broadcast. When connected and the interval has passed since the
     * last recorded sync, it fetches. With no sync recorded the stored time is 0, so the elapsed
     * check always passes.
     */
    private void connectionStatusChanged(boolean isConnected) {
        if (isConnected) {
            Log.d(TAG, "networkInfo.isConnected()");

            long currentTime = System.currentTimeMillis();
            long lastSyncTime = HMApplication.getAppContext()
                    .getSharedPreferences(PREF_LAST_PROMOTED_APP_SYNC_TIME, Context.MODE_PRIVATE)
                    .getLong(PREF_KEY_SYNC_TIME, 0);

            if (((currentTime - lastSyncTime) > TWENTY_FOUR_HOURS)) {
                if (appsForYouHandler != null) {
                    // Removing the pending message 1 first keeps the scheduled refetch from firing
                    // again on top of this request.
                    appsForYouHandler.removeMessages(1);
                }

                fetchAppsForYouListFromVolley();
            } else {
                Log.d(TAG, "current time is less then 24 Hours in on Receive of broadcast and receiver");
            }
        }
    }

    /**
     * Apps For YOU.. Checks server for apps recommended for this watch when
     * there was no sync yet or the last sync is older than the sync interval
     */
    private void startAppsForYouWork() {
        Log.d(TAG, "inside startAppsForYouWork()");
        long currentTime = System.currentTimeMillis();
        long lastSyncTime = HMApplication.getAppContext()
                .getSharedPreferences(PREF_LAST_PROMOTED_APP_SYNC_TIME, Context.MODE_PRIVATE)
                .getLong(PREF_KEY_SYNC_TIME, 0);
        Log.i(TAG, "fetchGearAppsForYou() currentTime = " + currentTime + ", lastSyncTime = "
                + lastSyncTime);
        // On the first sync, Previous_hashValue/hash_value is seeded with a starting value before
        // the fetch.
        if (lastSyncTime == 0) {
            Log.i(TAG, "fetchGearAppsForYou() First Sync! creating handler");
            SharedPreferences.Editor prefsEditor = HMApplication.getAppContext()
                    .getSharedPreferences("Previous_hashValue", Context.MODE_PRIVATE).edit();
            prefsEditor.putString("hash_value", "startappsforyou");
            prefsEditor.apply();

            Log.d(TAG, "GearAppsForYouResponse()::A4U : lastsync = 0L // First Connection");
            Log.d(TAG, "fetchGearAppsForYou(): set initial hashvalue");

            fetchAppsForYouListFromVolley();

        } else if ((currentTime - lastSyncTime) > TWENTY_FOUR_HOURS) {
            Log.d(TAG, "lst sync time is before 24 hours so time to fetch data from server");
            // The guard is cleared here so that a request can go through even if an earlier one
            // never cleared it, because a full interval has already passed.
            isRequestingServer = false;
            Log.d(TAG, "GearAppsForYouResponse()::A4U : Current -lastsync.");
            fetchAppsForYouListFromVolley();

        } else {
            // Within the interval this path posts no message and makes no request.
            Log.d(TAG, "GearAppsForYouResponse()::A4U : other Cases without Time.");
            Log.d(TAG, "already fetched the data from the server within 24 hours");
        }

    }

    /**
     * Admits one request at a time. The static guard is set before the URL is built and stays set
     * until a response, error or task-completion path clears it, and calls made in between do
     * nothing. Only the featured-apps URL is requested here.
     */
    private void fetchAppsForYouListFromVolley() {
        Log.d(TAG, "inside fetchAppsForYouListFromVolley()");
        
        Log.d(TAG, "fetchAppsForYouListFromVolley(): isRequestingServer  = " + isRequestingServer);
        
        if (isRequestingServer == false) {
        
            isRequestingServer = true;
            
            // call the method to generate the URL and use it
            String server_url = buildGearAppsForYouURL(mContext, "isFeaturedApps");
    
            Log.d(TAG, "GearAppsForYouResponse()::A4U :: build string is complete");
    
            StringRequest request = new StringRequest(server_url,
                    new GearAppsForYouResponse(), new GearAppsForYouErrorResponse());

            // Volley runs the request off the main thread and by default delivers both listener
            // callbacks on the main thread.
            VolleyController.getInstance().getRequestQueue().add(request);
           
        }
    }

    /**
     * On success, the result of CompareData, given isForce, picks the path. False processes and
     * stores the XML and the icons; true keeps the current data and only schedules the next
     * attempt.
     */
    private class GearAppsForYouResponse implements Response.Listener<String> {

        @Override
        public void onResponse(String xmlData) {
            Log.d(TAG, "GearAppsForYouResponse()::A4U : response success");
            // A success ends the retry sequence, so a later failure starts again at the 1 minute
            // delay.
            retryVolleyCounter = 0;

            boolean isNew = ParseXML.CompareData(HMApplication.getAppContext(), xmlData, isForce);
            if (!isNew) {
                Log.d(TAG, "GearAppsForYouResponse(): CompareData failed");
                Log.d(TAG, "GearAppsForYouResponse()::A4U :: ParseXML.comparedate is false");
                // isForce is cleared before the tasks start, so later requests use the stored end
                // index without adding 10.
                isForce = false;
                // Both tasks parse the same XML independently. The onPostExecute of each one
                // notifies IUHostManager and clears isRequestingServer.
                new ProcessAppsForYouResponse().execute(xmlData);
                new DownloadImagesTask().execute(xmlData);
                Log.d(TAG, "GearAppsForYouResponse()");
                // Unregisters any connectivity receiver left over from an earlier offline failure.
                clear();

            } else {
                Log.d(TAG, "GearAppsForYouResponse(): CompareData true");
                Log.d(TAG, "GearAppsForYouResponse()::A4U :: ParseXML.comparedate is true");
                
                // No task runs on this path, so the guard is cleared here and the next attempt is
                // posted one interval later.
                isRequestingServer = false;
                // The message carries deviceID, which the handler checks before it refetches.
                Message msg = appsForYouHandler.obtainMessage(1, deviceID);
                appsForYouHandler.sendMessageDelayed(msg, TWENTY_FOUR_HOURS);
            }
        }
    }

    /**
     * Error response for Gear Apps for you Listener if network is not able to
     * reach the server
     */
    private class GearAppsForYouErrorResponse implements Response.ErrorListener {

        /**
         * clear() runs first, so a receiver from an earlier failure is unregistered before the
         * field can be replaced by a new one below.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d(TAG, "GearAppsForYouResponse()::A4U : Response error " + error);

            ConnectivityManager connMgr = (ConnectivityManager) HMApplication.getAppContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileDataNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            clear();
            // The retry branch is taken when the Wi-Fi or the mobile info is missing or connected.
            // Only when both are present and disconnected does the receiver branch run.
            if (networkInfo == null || networkInfo.isConnected()
                    || mobileDataNetInfo == null || mobileDataNetInfo.isConnected()) {
                Log.d(TAG, "GearAppsForYouResponse()::A4U : another case with out network issue");
                Log.d(TAG, "If another case except network issue");
                Message msg = appsForYouHandler.obtainMessage(1, deviceID);

                // Retries after 1, 3 and 5 minutes. A counter of 0 posts at 60,000 ms and becomes
                // 1, then 180,000 ms, then 300,000 ms. Once it reaches 3, each failure posts at
                // the full interval, and the counter stays at 3 until a success.
                if (retryVolleyCounter < 3) {
                    Log.d(TAG, "retrying to request volley number ::" + retryVolleyCounter + 1);
                    // Cleared so the handler's delayed refetch is not blocked by the guard.
                    isRequestingServer = false;
                    // retry after 1, 3 and 5 minutes
                    switch (retryVolleyCounter) {
                        case 0:
                            Log.d(TAG, "GearAppsForYouResponse()::A4U : delayed1");
                            retryVolleyCounter++;
                            appsForYouHandler.sendMessageDelayed(msg, 60000L);
                            break;

                        case 1:
                            Log.d(TAG, "GearAppsForYouResponse()::A4U : delayed2");
                            retryVolleyCounter++;
                            appsForYouHandler.sendMessageDelayed(msg, 180000L);
                            break;

                        case 2:
                            Log.d(TAG, "GearAppsForYouResponse()::A4U : delayed3");
                            retryVolleyCounter++;
                            appsForYouHandler.sendMessageDelayed(msg, 300000L);
                            break;

                        default:
                            Log.d(TAG, "Default case :: " + retryVolleyCounter);
                            break;
                    }
                } else {
                    Log.d(TAG, "GearAppsForYouResponse()::A4U : delay is not available send to 24hours");
                    isRequestingServer = false;
                    Log.d(TAG, "all retry over:: posting delay of twenty four hours");
                    appsForYouHandler.sendMessageDelayed(msg, TWENTY_FOUR_HOURS);
                }

            } else {
                Log.d(TAG, "GearAppsForYouResponse()::A4U : Connection faild//wifi,data");
                Log.d(TAG, "wifi and data connection are off so registering the receiver");
                
                // Offline case: the counter resets and a new receiver waits for connectivity. Its
                // broadcast calls connectionStatusChanged, which refetches once the interval has
                // passed.
                isRequestingServer = false;
                retryVolleyCounter = 0;
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_CONNECTIVITY_MANAGER);
                mConnectivityActionReceiver = new ConnectivityActionReceiver();
                HMApplication.getAppContext().registerReceiver(mConnectivityActionReceiver, filter);

            }
        }
    }

    /**
     * Collects the response and processes all the responses. Created a seperate
     * class to avoid a big chunk on the UI thread
     * 
     * @return ArrayList of {@link AppInfoPromotion}
     * 
     */
    private class ProcessAppsForYouResponse extends
            AsyncTask<String, Void, ArrayList<AppInfoPromotion>> {

        /**
         * Runs processResponse on a worker thread, with the thread renamed so it can be told apart
         * in logs.
         */
        @Override
        protected ArrayList<AppInfoPromotion> doInBackground(String... data) {
            Thread.currentThread().setName("AST:ProcessAppsForYouResponse");

            return processResponse(data[0]);
        }

        /**
         * Runs on the main thread after processing. It replaces any pending message 1 with one an
         * interval away, records the sync time, notifies IUHostManager and clears the request
         * guard. The sync time is written after processResponse has cleared that same preference
         * file.
         */
        @Override
        protected void onPostExecute(ArrayList<AppInfoPromotion> result) {

            // schedule the next sync and record the sync time
            Log.d(TAG, "GearAppsForYouResponse(): onPostExecute");
            if (appsForYouHandler != null) {
                appsForYouHandler.removeMessages(1);
                Message msg = appsForYouHandler.obtainMessage(1, deviceID);
                appsForYouHandler.sendMessageDelayed(msg, TWENTY_FOUR_HOURS);

                updateGearAppsForYouPreference(PREF_KEY_SYNC_TIME);
            }
            IUHostManager.getInstance().onGearAppsForYouInfo(true);
            isRequestingServer = false;
        }

        /**
         * Parses the XML. An empty or unparsable list leaves the stored data untouched and returns
         * an empty list. Otherwise it clears the sync-time file, saves the raw XML and drops
         * entries whose watch app ID is among the installed watch packages; for example, server
         * apps A, B and C with B installed give A and C.
         */
        private ArrayList<AppInfoPromotion> processResponse(String data) {
            ArrayList<AppInfoPromotion> lsAppsFromServer = null;
            ArrayList<AppInfoPromotion> result = new ArrayList<AppInfoPromotion>();
            if (HMApplication.getAppContext() != null) {
                lsAppsFromServer = ParseXML.parseAppInfoList(
                        HMApplication.getAppContext(), data);

                if (lsAppsFromServer != null && !lsAppsFromServer.isEmpty()) {
                    Log.d(TAG, "GearAppsForYouResponse(): processResponse");

                    // Wipes the whole sync-time file; onPostExecute writes a fresh sync time
                    // afterwards.
                    deleteGearAppsForYouPreference();
                    saveGearAppsForYouXML(data);

                    List<String> lsInstalledPackages = null;
                    IPackageManager mIpackageManager = CommonUtils
                            .getPackageManager(deviceID);
                    if(mIpackageManager != null){
                        lsInstalledPackages = mIpackageManager
                                .getAllInstalledGearPackages();
                    } else {
                        Log.d(TAG,"mIpackaManager is null ::");
                    }

                    Log.d(TAG, "GearAppsForYouResponse(): processResponse 5");
                    if (lsInstalledPackages != null && !lsInstalledPackages.isEmpty()) {
                        // if apps are installed which are a part of the
                        // "Promoted Apps" list then remove it from the list
                        for (AppInfoPromotion infoPck : lsAppsFromServer) {
                            Log.d(TAG, "GearAppsForYouResponse(): processResponse package = "
                                    + infoPck.getWatchAppID());
                            if (!lsInstalledPackages.contains(infoPck.getWatchAppID())) {
                                result.add(infoPck);
                            }
                        }
                    } else {
                        // if installed packages list is empty then push all the
                        // apps in the server list to the final result list
                        Log.d(TAG,
                                "ls is empty or null so put all the packages to the result");
                        // The parsed server list itself is returned, not a copy of it.
                        result = lsAppsFromServer;
                    }

                } else {
                    Log.d(TAG,
                            "GearAppsForYouResponse(): processResponse, Bad Response.");
                }
            } else {
                Log.d(TAG, "GearAppsForYouResponse(): processResponse, context null.");
            }

            Log.d(TAG, "processResponse value of result :; " + result);

            return result;
        }
    }

    /**
     * Clears every key in the sync-time preference file, not only PREF_KEY_SYNC_TIME.
     */
    private void deleteGearAppsForYouPreference() {

        final SharedPreferences promotionInfos = HMApplication.getAppContext()
                .getSharedPreferences(PREF_LAST_PROMOTED_APP_SYNC_TIME, Context.MODE_PRIVATE);

        promotionInfos.edit().clear().apply();
    }

    /**
     * Stores the current wall-clock time in ms under key; the interval checks subtract this value
     * from currentTimeMillis.
     */
    private void updateGearAppsForYouPreference(String key) {
        Long updateable = System.currentTimeMillis();
        Log.i(TAG, "updateGearAppsForYouPreference(): " + key + " = " + updateable);

        final SharedPreferences promotionInfos = HMApplication.getAppContext()
                .getSharedPreferences(PREF_LAST_PROMOTED_APP_SYNC_TIME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = promotionInfos.edit();

        editor.putLong(key, updateable);
        editor.apply();
    }

    /**
     * Replaces filesDir/featured_card/<watch model>/apps/AppInfoPromotion.xml with the raw
     * response encoded as UTF-8. A null string leaves an empty file, because the old file is
     * deleted and the stream opened before the null check. Failures are only printed.
     */
    private void saveGearAppsForYouXML(String mXmlData) {

        File dir = new File(HMApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator
                + FEATURED_CARD_FOLDER_NAME + File.separator
                + CommonUtils.getGearModelName() + File.separator
                + APPS_FOLDER_NAME);

        try {
            boolean isMkdir = false;
            // mkdirs also creates missing parents. Its result is only logged, and a failure shows
            // up as FileNotFoundException when the file is opened.
            if (!dir.exists()) {
                isMkdir = dir.mkdirs();
            }

            Log.d(TAG, "saveGearAppsForYouXML() dir = " + dir + " isMkdir = " + isMkdir);
            String filePath = dir.getAbsolutePath();
            File configXmlFile = new File(filePath + File.separator + FEATURED_APP_FILE_NAME);

            if (configXmlFile.exists()) {
                boolean isDelete = configXmlFile.delete();
                Log.d(TAG, " saveGearAppsForYouXML() deleted = " + isDelete);
            }
            FileOutputStream fos = new FileOutputStream(configXmlFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);

            Log.d(TAG, "saveGearAppsForYouXML() fos = " + bos);
            try {
                if (mXmlData != null) {
                    bos.write(mXmlData.getBytes(Charset.forName("UTF-8")));
                    bos.flush();
                }
            } finally {
                // Closing the buffered stream also closes the FileOutputStream it wraps.
                bos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 
     * downloads the icons of the apps in the server response and notifies
     * IUHostManager when done
     *
     */
    class DownloadImagesTask extends AsyncTask<String, Void, ArrayList<AppInfoPromotion>> {

        /**
         * Runs download_Image off the main thread, with the thread renamed for logs.
         */
        @Override
        protected ArrayList<AppInfoPromotion> doInBackground(String... data) {
            Thread.currentThread().setName("AST:DownloadImagesTask");

            return download_Image(data[0]);
        }

        /**
         * The downloaded list is not used here. Completion alone notifies IUHostManager and clears
         * the request guard, including when download_Image returned null.
         */
        @Override
        protected void onPostExecute(ArrayList<AppInfoPromotion> downloadList) {
            Log.d(TAG, "DownloadImagesTask(): onPostExecute");
            IUHostManager.getInstance().onGearAppsForYouInfo(true);
            isRequestingServer = false;
        }

        /**
         * Downloads the image data and stores them in the file system
         * 
         * @param xmlData
         */
        private ArrayList<AppInfoPromotion> download_Image(String xmlData) {

            // Saves each product's icon as a PNG named by its product ID in the apps folder and
            // skips products whose icon file already exists. It returns the parsed list only if
            // the latest download attempt produced a bitmap. When every icon is already on disk,
            // or any exception is thrown, it returns null.
            try {
                ArrayList<AppInfoPromotion> downLoadResult = ParseXML.parseAppInfoList(
                        HMApplication.getAppContext(), xmlData);
                Bitmap myBitmap = null;

                if (downLoadResult != null && !downLoadResult.isEmpty()) {
                    for (AppInfoPromotion promo : downLoadResult) {
                        String productid = promo.getProductID();

                        String appsDirPath = mContext.getFilesDir().getAbsolutePath() + File.separator
                                + FEATURED_CARD_FOLDER_NAME + File.separator
                                + CommonUtils.getGearModelName() + File.separator
                                + APPS_FOLDER_NAME;
                        File file = new File(appsDirPath + File.separator + productid);

                        // Skips product IDs that resolve outside the apps folder. For example,
                        // "../x" resolves to x in the watch-model folder and is skipped.
                        if (!isInsideFolder(new File(appsDirPath), file)) {
                            Log.d(TAG, "DownloadImagesTask: invalid productId = " + productid);
                            continue;
                        }

                        Log.i(TAG,
                                "GearAppsForYouResponse()::A4U : File is "
                                        + file);
                        // An icon is downloaded only when its file is missing; an existing file is
                        // kept as it is.
                        if (!file.exists()) {
                            Log.i(TAG,
                                    "GearAppsForYouResponse()::A4U : is exist :true");
                            Log.d(TAG, "DownloadImagesTask(): saveimage  = " + promo.getProductID());
                            URL url = new URL(promo.getProductIconURL());
                            HttpURLConnection connection = (HttpURLConnection) url
                                    .openConnection();
                            InputStream inputStream = null;
                            // A failed stream read sets the bitmap to null and the loop moves on
                            // to the next product; the connection is disconnected in both cases.
                            try {
                                inputStream = connection.getInputStream();
                                myBitmap = BitmapFactory.decodeStream(inputStream);
                            } catch (IOException e) {
                                Log.e(TAG, "DownloadImagesTask: download failed for productId = " + productid, e);
                                myBitmap = null;
                            } finally {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                                connection.disconnect();
                            }
                            if (myBitmap != null) {
                                Log.d(TAG, "DownloadImagesTask: onResponse productId() = "
                                        + productid);
                                // Same path as file, built again as a string for
                                // saveGearAppsForYouImageFile.
                                String iconLocation = mContext.getFilesDir().getAbsolutePath()
                                        + File.separator + FEATURED_CARD_FOLDER_NAME
                                        + File.separator
                                        + CommonUtils.getGearModelName() + File.separator
                                        + APPS_FOLDER_NAME + File.separator + productid;

                                saveGearAppsForYouImageFile(myBitmap, iconLocation);

                                Log.d(TAG, "DownloadImagesTask: onResponse processed");
                            } else {
                                Log.d(TAG, "DownloadImagesTask: Bitmap is null");
                            }
                        } else {
                            Log.i(TAG,
                                    "GearAppsForYouResponse()::A4U : is exist :false");
                        }
                    }
                }
                if (myBitmap != null) {
                    return downLoadResult;
                }
            } catch (Exception e) {
                // any failure ends with a null result
                Log.e(TAG, "DownloadImagesTask: download failed", e);
            }

            return null;
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symlinks; the trailing separator stops a
     * sibling folder such as apps2 from matching apps. getCanonicalPath can throw IOException,
     * which in download_Image ends the whole loop through the outer catch.
     */
    private static boolean isInsideFolder(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Writes the bitmap as a PNG; the quality argument has no effect on lossless PNG. It returns
     * true only when no exception was thrown, and it takes the parent folder from the text before
     * the last separator.
     */
    private boolean saveGearAppsForYouImageFile(final Bitmap bitmap, String fileName) {
        FileOutputStream fileOutputStream = null;
        boolean result = false;

        Log.d(TAG, "saveGearAppsForYouImageFile() - fileName : " + fileName);

        try {
            File fileDir = new File(fileName.substring(0, fileName.lastIndexOf(File.separator)));
            // A failed mkdirs is only logged; opening the stream then fails, and the method
            // returns false.
            if (!fileDir.exists() && !fileDir.mkdirs()) {
                Log.d(TAG, "saveGearAppsForYouImageFile() - BitmapFile Directory is not created.");
            }

            fileOutputStream = new FileOutputStream(fileName);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            // The stream is closed here and again in finally; a second close of a FileOutputStream
            // has no effect.
            fileOutputStream.close();
            result = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "saveGearAppsForYouImageFile() - completed.");

        return result;
    }

    /**
     * Returns the country code stored for the signed-in account, "FAIL" when signed in but no
     * value is found, and "NONE" when not signed in; the result is sent unchanged as the cc
     * parameter.
     */
    public static String getCCFromSamsungAccount() {
        String value = "";
        if (SamsungAccountUtils.isSignedIn(HMApplication.getAppContext())) {
            SamsungAccountData data = SamsungAccountData
                    .createSADataFromPref(SARequestAppInfo.SERVICE_ID.HM);
            if (data != null) {
                value = data.get(SamsungAccountData.PrefKeyList.CC);
                Log.i(TAG, "getCCFromSamsungAccount: " + value);
            }
            if (TextUtils.isEmpty(value)) {
                value = "FAIL";
                Log.e(TAG, "getCCFromSamsungAccount: Failed");
            }
        } else {
            value = "NONE";
            Log.i(TAG, "getCCFromSamsungAccount: Not signed in");
        }
        return value;
    }

    /**
     * True while a refetch message is pending, meaning a retry or next-interval sync has been
     * posted and not yet handled or removed.
     */
    @Override
    public boolean isMessageExists() {
        if(appsForYouHandler != null && appsForYouHandler.hasMessages(1)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unregisters the connectivity receiver if one was ever set. The field is not reset, so later
     * calls pass the same receiver again, and the IllegalArgumentException that unregisterReceiver
     * throws for a receiver no longer registered is caught and logged.
     */
    @Override
    public void clear() {
        Log.d(TAG, "clear()");
        if (mConnectivityActionReceiver != null) {
            try {
                HMApplication.getAppContext().unregisterReceiver(
                        mConnectivityActionReceiver);
                Log.d(TAG, "Set Receiver Clear Success");
            } catch(IllegalArgumentException argumentException) {
                Log.d(TAG, "Clear goes illegalArgument Exception : "+ argumentException);
            } catch (Exception e) {
                Log.d(TAG, "Clear catchs Exception : " + e);
            }           
        }
    }

}
