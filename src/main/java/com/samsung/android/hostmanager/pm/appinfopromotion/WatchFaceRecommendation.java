/*
 * Fetches a list of promoted watch faces from a store server with Volley, stores the returned XML
 * and the icon images under the app's files directory for the connected gear model, and
 * reschedules itself through a main-looper Handler. getRecommendation either forces a request or
 * compares the sync time kept in SharedPreferences with TWENTY_FOUR_HOURS before calling
 * fetchWatchFaceListFromVolley, and the static isRequestingServer flag keeps a second request from
 * starting while one is in flight. On success GearWatchFaceResponse asks
 * ParseXML_WatchFace.CompareData whether to keep the current data; if so it only schedules the
 * next refresh, otherwise it deletes old images, queues new icon downloads and runs
 * ProcessAppsForYouResponse to save the XML, filter installed packages, record the sync time and
 * notify IUHostManager. Failures either register a connectivity receiver to retry when a network
 * returns, or schedule retries after 1, 3 and 5 minutes and then after the full interval.
 */
package com.samsung.android.hostmanager.pm.appinfopromotion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import android.view.Display;
import android.view.WindowManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.WatchFacePromotion;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Recommendation manager for watch faces; its state is split between instance fields (context,
 * device id, retry counter, receiver) and static flags shared by every instance.
 */
public class WatchFaceRecommendation implements IRecommendationManager{
    private static final String TAG = "PM:" + WatchFaceRecommendation.class.getSimpleName();

    /**
     * Sent unchanged as the contentCategoryID query parameter.
     */
    private static final String contentCategoryID                            = "0000004252";

    /**
     * Together with the gear model name these form the cache folder filesDir/featured_card/<gear
     * model>/watch_face, which holds both the XML file and one image file per product id.
     */
    private static final String FEATURED_CARD_FOLDER_NAME = "featured_card";
    private static final String WATCH_FACE_FOLDER_NAME = "watch_face";
    private static final String FEATURED_WATCH_FILE_NAME = "WatchFacePromotion.xml";
    /**
     * Passed through CommonUtils.getStoreUrl before the query string is appended.
     */
    private static final String PROMOTED_WATCH_URL = "http://vas.samsungapps.com/product/getContentCategoryProductList.as";
    /**
     * Key of the last successful sync time inside the preference file named by the next constant.
     */
    private static final String PREF_KEY_SYNC_TIME  = "sync_time";
    private static final String PREF_LAST_WATCHFACE_PROMOTED_APP_SYNC_TIME = "pref_last_watchface_promoted_app_sync_time";
    /**
     * Not final: getRecommendation may shrink it, and since it is static the new value holds for
     * the rest of the process, both as the refresh threshold and as the Handler delay.
     */
    private static long TWENTY_FOUR_HOURS = 24 * 60 * 60 * 1000;  // 86400000 ms

    /**
     * The only message code the Handler acts on; its obj carries the device id.
     */
    private static final int WATCHFACE_INVALIDATE_CACHE = 1;
    /**
     * Sent as imgWidth and imgHeight in the request URL.
     */
    private static final int IMAGE_WIDTH                            = 512;
    private static final int IMAGE_HEIGHT                           = 512;
    /**
     * Marker folder on external storage; when it exists the interval drops to 20 seconds and the
     * request asks for alignOrder=lowPrice.
     */
    private static final String TEST_LAST_SYNC_FOLDER = "frequent_afu_check.test";
    private static File testWebStore = null;

    private Context mContext;
    private String deviceID;
    /**
     * Static, so a forced request from any instance is seen by the response handler; it is set
     * only to true here and reset after a changed response is processed.
     */
    private static boolean isForce = false;
    /**
     * Shared guard across instances; while true, fetchWatchFaceListFromVolley returns without
     * queuing anything.
     */
    private static boolean isRequestingServer = false;

    /**
     * Counts consecutive failures that are not caused by both networks being down; reset to 0 on
     * any successful response or when the connectivity receiver is registered.
     */
    private int retryVolleyCounter = 0;
    private static final String ACTION_CONNECTIVITY_MANAGER  =
            ConnectivityManager.CONNECTIVITY_ACTION;
    private ConnectivityActionReceiver mConnectivityActionReceiver;
    /**
     * Prefix removed from Build.MODEL before the model is sent to the server.
     */
    private static final String NEED_TO_SUBSTRING = "SAMSUNG-";
    /**
     * Taken once at construction and may be null; QueryImageURL asks the controller again before
     * each image request when it is.
     */
    private ImageLoader imageLoader = WFVolleyController.getInstance().getImageLoader();

    public WatchFaceRecommendation(Context context, String deviceId){
        mContext = context;
        this.deviceID = deviceId;
    }
    @Override
    public boolean isInstalledApplication(String packageName) {

        PackageManager pm = HMApplication.getAppContext().getPackageManager();
        if (pm != null) {
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName,
                        PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    if (appInfo.packageName.equals(packageName))
                        return true;
                }
            } catch(PackageManager.NameNotFoundException nnfe) {
                Log.i(TAG, "Package Name Not Found : " + packageName);
            } catch (Exception ex) {
                Log.e(TAG, "Package Name Not Found : " + packageName + " / Exception = " + ex);
                return false;
            }
        }

        return false;
    }

    @Override
    public boolean getRecommendation(boolean doForce) {

        Log.d(TAG, "getRecommendation, force ["+doForce+"]");

        if(doForce) {
            isForce = doForce;
            fetchWatchFaceListFromVolley();

        }else {

            // Checked on every non-forced call, so creating the marker folder takes effect without
            // restarting the app.
            testWebStore = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + TEST_LAST_SYNC_FOLDER);

            if (testWebStore.exists()) {
                // 20 * 1 * 1000 = 20000 ms, so with the marker present a refresh is allowed 20
                // seconds after the last sync instead of 86400000 ms.
                TWENTY_FOUR_HOURS = 20*1*1000;
                Log.d(TAG, "Folder Exists");
            }

            startAppsWatchFaceWork();

        }
        return true;
    }




    /**
     * Reads the stored sync time and fetches when none exists or when more than TWENTY_FOUR_HOURS
     * has passed. Example: a last sync 90000000 ms ago exceeds 86400000 and triggers a fetch,
     * while one 3600000 ms ago only logs.
     */
    private void startAppsWatchFaceWork() {
        Log.d(TAG,"inside startAppsWatchFaceWork()");
        long currentTime = System.currentTimeMillis();
        SharedPreferences pref = HMApplication.getAppContext().getSharedPreferences(PREF_LAST_WATCHFACE_PROMOTED_APP_SYNC_TIME, HMApplication.getAppContext().MODE_PRIVATE);
        long lastSyncTime = pref.getLong(PREF_KEY_SYNC_TIME,0);
        Log.i(TAG, "fetchWatchFace() currentTime = "+currentTime+", lastSyncTime = "+lastSyncTime);
        // A value of 0 means no sync was recorded, including right after
        // deleteGearWatchFacePreference cleared the file and before onPostExecute wrote it again.
        if(lastSyncTime == 0) {
            Log.i(TAG, "fetchWatchFace() First Sync! creating handler");
            fetchWatchFaceListFromVolley();
        }
        else if((currentTime - lastSyncTime) > TWENTY_FOUR_HOURS) {
            Log.d(TAG,"lst sync time is before 24 hours so time to fetch data from server");
            //save the data in file after comparing...
            fetchWatchFaceListFromVolley();
        }else {
            Log.d(TAG,"already fetched the data from the server within 24 hours");
        }

    }

    @Override
    public void clear() {
        Log.d(TAG,"clear");
         if (mConnectivityActionReceiver != null) {
             try {
                 HMApplication.getAppContext().unregisterReceiver(mConnectivityActionReceiver);
                 Log.d(TAG, "Set Receiver Clear Success");
             } catch (IllegalArgumentException e) {
                 Log.d(TAG, "Clear goes illegalArgument Exception : " + e);
             } catch (Exception e){
                 Log.d(TAG, "Clear catchs Exception : " + e);
             }
         }
    }

    @Override
    public boolean isMessageExists() {
        return ((watchFaceHandler != null) && watchFaceHandler.hasMessages(WATCHFACE_INVALIDATE_CACHE));
    }

    /**
     * Builds the request URL from the phone's real screen size, model and manufacturer, the
     * connected gear's model name from its preference file, MCC, MNC, CSC, the country code from
     * the account, the SDK level, the fixed image size and the product range 1 to 30.
     */
    private String buildGearAppsForYouURL(Context context){
        StringBuilder sToSendServer = new StringBuilder();
        Log.d(TAG, "buildGearAppsForYouURL(): sToSendServer = " + sToSendServer);
        String gearID = "";

        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // getRealMetrics gives the full panel size including system bars; the resulting string is
        // height first, for example "2340x1080".
        display.getRealMetrics(outMetrics);
        int height = outMetrics.heightPixels;
        int width = outMetrics.widthPixels;
        Log.d(TAG, "getSize2 = " + height + "x" + width);

        String mobileDevice;
        Log.d(TAG,"getDeviceModelFromDevice width and height of the device are:: "+width+"x"+height);
        mobileDevice = height+"x"+width;


        String mobileMFG;
        String mobileModel;

        mobileMFG = Build.MANUFACTURER.toString();
        mobileModel = Build.MODEL;

        // Strips the prefix from the model name; the length check leaves a model that equals the
        // prefix exactly unchanged instead of turning it into an empty string.
        if(mobileModel.startsWith(NEED_TO_SUBSTRING)) {
            int len = NEED_TO_SUBSTRING.length();
            if(len < mobileModel.length() ){
                mobileModel = mobileModel.substring(len, mobileModel.length());
            }
        }

        Log.d(TAG, "buildGearAppsForYouURL(): device = " + mobileModel);

        // The same connected device id selects the preference file for the gear model name and the
        // gear OS version lookup.
        final String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

        gearID = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), connectedDeviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        Log.d(TAG, "buildGearAppsForYouURL(): gearDevice = " + gearID);

        String sMcc = CommonUtils.getMCC(HMApplication.getAppContext());
        String sMnc = CommonUtils.getMNC(HMApplication.getAppContext());
        // An empty MCC is sent as an empty value and an empty MNC as "0", so the query keeps every
        // parameter.
        if (TextUtils.isEmpty(sMcc)) {
            sMcc = "";
        }

        if (TextUtils.isEmpty(sMnc)) {
            sMnc = "0";
        }

        String sCsc = CommonUtils.getCSC(HMApplication.getAppContext());
        // An empty CSC is replaced by "WIFI" or "ETC" depending on the device check in
        // CommonUtils.
        if (sCsc.isEmpty() || sCsc.equals("")) {
            if (CommonUtils.isSamsungDevice()) {
                sCsc = "WIFI";
            } else {
                sCsc = "ETC";
            }
        }
        String sCc = RecommendAppManager.getCCFromSamsungAccount();

        Log.d(TAG, "buildGearAppsForYouURL(): mcc = " + sMcc);
        Log.d(TAG, "buildGearAppsForYouURL(): mnc = " + sMnc);
        Log.d(TAG, "buildGearAppsForYouURL(): csc = " + sCsc);

        int apiLevel = Build.VERSION.SDK_INT;
        Log.d(TAG, "buildGearAppsForYouURL(): apiLevel = " + apiLevel);

        String gearOS = CommonUtils.getGearOSVersion(connectedDeviceId);

        Log.d(TAG, "buildGearAppsForYouURL(): gOSVersion = " + gearOS);

        StringBuilder querybuilder = new StringBuilder();
        querybuilder.append(CommonUtils.getStoreUrl(PROMOTED_WATCH_URL));
        querybuilder.append("?contentCategoryID=");
        querybuilder.append(contentCategoryID);
        querybuilder.append("&deviceId=");
        // deviceId is the stripped model when the manufacturer matches case-insensitively,
        // otherwise the resolution string, followed by "_" and the gear model. Example: a
        // non-matching phone at 2340x1080 with gear model X sends "2340x1080_X".
        querybuilder.append((mobileMFG.equalsIgnoreCase("samsung") ? mobileModel : mobileDevice));
        querybuilder.append("_");
        querybuilder.append(gearID);
        querybuilder.append("&sdkVer=");
        querybuilder.append(apiLevel);
        querybuilder.append("&mcc=");
        querybuilder.append(sMcc);
        querybuilder.append("&mnc=");
        querybuilder.append(sMnc);
        querybuilder.append("&csc=");
        querybuilder.append((sCsc != null ? sCsc : "ETC"));
        querybuilder.append("&cc=");
        querybuilder.append(sCc);
        querybuilder.append("&imgWidth=");
        querybuilder.append(IMAGE_WIDTH);
        querybuilder.append("&imgHeight=");
        querybuilder.append(IMAGE_HEIGHT);
        // Fixed range: the server is asked for entries 1 through 30 only.
        querybuilder.append("&startNum=");
        querybuilder.append(1);
        querybuilder.append("&endNum=");
        querybuilder.append(30);


        testWebStore = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + TEST_LAST_SYNC_FOLDER);

        // The marker folder switches the sort order; without it the request asks for bestselling.
        if (testWebStore.exists()) {
            querybuilder.append("&alignOrder=");

            querybuilder.append("lowPrice");
        }else{
            querybuilder.append("&alignOrder=");
            querybuilder.append("bestselling");
        }

        Log.d(TAG, "buildGearAppsForYouURL():watchface server_url = " + querybuilder.toString());

        return querybuilder.toString();
    }


    /**
     * Sends one GET request and returns at once; the reply arrives on GearWatchFaceResponse or
     * GearWatchFaceErrorResponse. The flag set here is cleared by onPostExecute, by the
     * CompareData-true branch and by each error path, and a call made while it is set is dropped
     * rather than queued.
     */
    private void fetchWatchFaceListFromVolley(){
        Log.d(TAG,"inside fetchWatchFaceListFromVolley()");
        String url;

        Log.d(TAG,"inside fetchAppsForYouListFromVolley()");
        Log.d(TAG, "fetchAppsForYouListFromVolley(): isRequestingServer  = " + isRequestingServer);

        if (!isRequestingServer) {
            isRequestingServer = true;
            url = buildGearAppsForYouURL(mContext);
            StringRequest stringRequest = new StringRequest(url, new GearWatchFaceResponse(), new GearWatchFaceErrorResponse());
            WFVolleyController.getInstance().getRequestQueue().add(stringRequest);
        }
    }

    /**
     * Parses the XML a second time and starts one image request per entry, each with a listener
     * bound to that entry's product id so the image is saved under that id.
     */
    private void QueryImageURL(String sAllXMl) {
        ArrayList<WatchFacePromotion> data = ParseXML_WatchFace.parseAppInfoList(HMApplication.getAppContext(), sAllXMl);
        if (data != null && (!data.isEmpty())) {
            for (WatchFacePromotion headObject : data) {
                final WatchFacePromotion item = headObject;
                String productID = item.getProductID();
                Log.d(TAG, "GearWatchFaceResponse(): saveimage  = " + item.getProductID());
                //for now hard coded to check if the image loader is not null
                if (imageLoader == null) {
                    imageLoader = WFVolleyController.getInstance().getImageLoader();
                }

                if (imageLoader != null) {

                    imageLoader.get(item.getProductIconURL(), new GearAppsWatchFaceImageResponse(productID));
                } else {
                    Log.d(TAG, "GearWatchFaceResponse image loader is null");
                }
            }
        }
    }

    /**
     * Deletes each file directly inside the watch_face folder, which includes the cached XML as
     * well as the images, then the folder itself. Deletion is not recursive, so a subfolder makes
     * the folder delete fail, which is only logged.
     */
    private void deleteGearWatchFaceImages() {
        Log.i(TAG, "deleteGearWatchFaceImages()");
        String gearModelName = "";
        gearModelName = CommonUtils.getGearModelName();

        StringBuilder faceDirtoDelete = new StringBuilder();
        faceDirtoDelete.append(HMApplication.getAppContext().getFilesDir().getAbsolutePath());
        faceDirtoDelete.append(File.separator);
        faceDirtoDelete.append(FEATURED_CARD_FOLDER_NAME);
        faceDirtoDelete.append(File.separator);
        faceDirtoDelete.append(gearModelName);
        faceDirtoDelete.append(File.separator);
        faceDirtoDelete.append(WATCH_FACE_FOLDER_NAME);

        File file = new File(faceDirtoDelete.toString());
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    Log.i(TAG, "deleteGearWatchFaceImages() file = " + files[i].getName() + ", delete : " + files[i].delete());
                }
            }
            boolean isDeleted = file.delete();
            if (!isDeleted) {
                Log.i(TAG, "deleteGearWatchFaceImages() directory not deleted.");
            } else {
                Log.i(TAG, "deleteGearWatchFaceImages() directory deleted.");
            }
        }
    }

    /**
     * Replaces the cached XML file with the response, creating the folder first if needed. A null
     * response leaves an empty file; I/O errors are printed and not rethrown, so callers cannot
     * tell whether the write happened.
     */
    private void saveGearWatchFaceXML(String response) {
        String gearModelName = "";
        String dirPath = "";
        gearModelName = CommonUtils.getGearModelName();

        StringBuilder watchFacePath = new StringBuilder();
        watchFacePath.append(HMApplication.getAppContext().getFilesDir().getAbsolutePath());
        watchFacePath.append(File.separator);
        watchFacePath.append(FEATURED_CARD_FOLDER_NAME);
        watchFacePath.append(File.separator);
        watchFacePath.append(gearModelName);
        watchFacePath.append(File.separator);
        watchFacePath.append(WATCH_FACE_FOLDER_NAME);

        try {
            boolean isMkdir = false;
            File dir = new File(watchFacePath.toString());
            if (!dir.exists()) {
                isMkdir = dir.mkdirs();
            }
            Log.d(TAG, "saveGearWatchFaceXML() dir = " + dir + " isMkdir = " + isMkdir);

            dirPath = dir.getAbsolutePath();
            File file = new File(dirPath + File.separator + FEATURED_WATCH_FILE_NAME);
            if (file.exists()) {
                boolean bDeleted = file.delete();

                Log.d(TAG, " saveGearWatchFaceXML() deleted = " + bDeleted);
            }

            FileOutputStream fileOutputStream = new FileOutputStream(file);
            BufferedOutputStream fos = new BufferedOutputStream(fileOutputStream);
            Log.d(TAG, "saveGearWatchFaceXML() fos = " + fos);

            try {

                if (response != null) {
                    // Encoded explicitly as UTF-8 so the file does not depend on the platform
                    // default charset.
                    fos.write(response.getBytes(Charset.forName("UTF-8")));
                    fos.flush();
                }

            } finally {
                fos.close();
            }

        } catch (FileNotFoundException e1)  {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main looper, so scheduled refreshes and retries run there. A message with a
     * non-null device id clears the apps-for-you preferences and starts a fetch; the fetch is
     * still subject to the isRequestingServer guard.
     */
    Handler watchFaceHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG,"inside handleMessage msg:: "+msg.what);
            if(msg.what == WATCHFACE_INVALIDATE_CACHE){
                try {
                    // msg.obj is cast to String; a ClassCastException is printed and the message
                    // is otherwise ignored.
                    String deviceID = (String) msg.obj;
                    if(deviceID != null){
                        Log.d(TAG, "Handler got called reset the Start Index shared Pref to one");
                        PrefUtils.clearAppsForYouSHaredPreference();
                        // get Apps list now.
                        Log.d(TAG,"fetch HANDLER CALLED AFTER 24 hours");
                        fetchWatchFaceListFromVolley();
                    }else{
                        Log.d(TAG," Device id is null");
                    }

                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Registered only by the error listener when both Wi-Fi and mobile data are disconnected; it
     * reads the network type from the "networkType" extra and passes the connected state on.
     */
    class ConnectivityActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG,"inside ConnectivityActionReceiver onReceive()");
            if (intent.getAction().equals(ACTION_CONNECTIVITY_MANAGER)) {
                Log.d(TAG,"inside if Action :: "+intent.getAction());
                ConnectivityManager connMgr = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getNetworkInfo(intent.getExtras().getInt("networkType"));
                boolean isConnected = (networkInfo != null && networkInfo.isConnected());
                connectionStatusChanged(isConnected);
            }
        }
    }

    /**
     * On reconnect, fetches only when the last sync is older than TWENTY_FOUR_HOURS; a missing
     * sync time counts as 0 and so always qualifies.
     */
    private void connectionStatusChanged(boolean isConnected) {
        if(isConnected) {
            Log.d(TAG,"networkInfo.isConnected()");
            long currentTimeStamp = System.currentTimeMillis();
            SharedPreferences pref = HMApplication.getAppContext().getSharedPreferences(PREF_LAST_WATCHFACE_PROMOTED_APP_SYNC_TIME, HMApplication.getAppContext().MODE_PRIVATE);
            long sLastmodifiedTimeStamp = pref.getLong(PREF_KEY_SYNC_TIME,0);
            if((currentTimeStamp - sLastmodifiedTimeStamp) > (TWENTY_FOUR_HOURS))  {
                if(watchFaceHandler != null) {
                    // Drops any pending refresh so the immediate fetch is not followed by a
                    // duplicate one.
                    watchFaceHandler.removeMessages(WATCHFACE_INVALIDATE_CACHE);
                }
                // The flag is cleared before fetching so a leftover true value cannot block this
                // request.
                isRequestingServer = false;
                fetchWatchFaceListFromVolley();
            }
            else{
                Log.d(TAG,"current time is less then 24 Hours in on Receive of broadcast and receiver");
            }
        }
    }

    /**
     * Stores the current time under the given key; apply() writes it to disk asynchronously.
     */
    private void updateGearWatchFacePreference(String name) {
        Long time = System.currentTimeMillis();
        Log.i(TAG, "updateGearWatchFacePreference(): "+name+" = "+time);
        SharedPreferences pref = HMApplication.getAppContext().getSharedPreferences(PREF_LAST_WATCHFACE_PROMOTED_APP_SYNC_TIME, HMApplication.getAppContext().MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putLong(name, time);
        edit.apply();
    }

    /**
     * Clears the whole preference file, sync time included; onPostExecute writes a new sync time
     * afterwards.
     */
    private void deleteGearWatchFacePreference() {
        SharedPreferences pref = HMApplication.getAppContext().getSharedPreferences(PREF_LAST_WATCHFACE_PROMOTED_APP_SYNC_TIME, HMApplication.getAppContext().MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.clear();
        edit.apply();
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and appends a separator so
     * a sibling such as watch_face2 does not count as inside watch_face. Example: product id
     * "../x" resolves outside the folder and yields false. Any IOException also yields false.
     */
    private static boolean isInsideFolder(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the bitmap as PNG, creating parent folders first; the quality value is ignored by the
     * lossless PNG format. Returns true only when compress, flush and close all finish without an
     * exception.
     */
    private boolean saveGearWatchFaceImageFile(Bitmap bitmap, String path) {

        Log.d(TAG, "saveGearWatchFaceImageFile() - fileName : " + path);

        FileOutputStream out = null;
        boolean bRet = false;
        try{
            // The parent folder is the part before the last separator, so the path must contain
            // one; callers build it from the files directory.
            File file = new File(path.substring(0, path.lastIndexOf(File.separator)));
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    Log.d(TAG, "saveGearWatchFaceImageFile() - BitmapFile Directory is not created.");
                }
            }

            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            bRet = true;
        } catch(FileNotFoundException fe){
            fe.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // Closing a stream a second time after the successful close in the try block has no
            // effect.
            if(out != null){
                try {
                   out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, "saveGearWatchFaceImageFile() - completed.");

        return bRet;
    }

    /**
     * Parses and saves the response on a background thread, then finishes the sync on the main
     * thread in onPostExecute.
     */
    private class ProcessAppsForYouResponse extends AsyncTask<String,Void,ArrayList<WatchFacePromotion>>{

        @Override
        protected ArrayList<WatchFacePromotion> doInBackground(String... args) {
            // Names the worker thread so its work can be identified in thread dumps and logs.
            Thread.currentThread().setName("AST:ProcessAppsForYouResponse");
            return processResponse(args[0]);
        }

        /**
         * Returns an empty list when the context is null or the XML parses to nothing; otherwise
         * it clears the sync preferences, saves the XML and returns the entries whose host app is
         * not installed on the gear, or every entry when no package list is available.
         */
        private ArrayList<WatchFacePromotion> processResponse(String response){
            ArrayList<WatchFacePromotion> ls = new ArrayList<>();
            if(HMApplication.getAppContext() != null) {
                ArrayList<WatchFacePromotion> data = ParseXML_WatchFace.parseAppInfoList(HMApplication.getAppContext(), response);
                if ((data == null) || ((data != null) && (data.isEmpty()))) {
                       Log.d(TAG, "GearWatchFaceResponse(): processResponse, Bad Response.");
                } else {
                    Log.d(TAG,"GearWatchFaceResponse(): processResponse");
                    // Clearing before saving means the stored sync time is absent until
                    // onPostExecute records the new one.
                    deleteGearWatchFacePreference();
                    saveGearWatchFaceXML(response);
                    // Overwrites the shared deviceID field from the background thread;
                    // onPostExecute then sends this value as the Handler message object.
                    deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

                    IPackageManager mIPackaManager = CommonUtils.getPackageManager(deviceID);
                    List<String> installedPackages = null;

                    if (mIPackaManager != null) {
                        installedPackages = mIPackaManager.getAllInstalledGearPackages();
                    } else {
                        Log.d(TAG, "mIpackaManager is null ::");
                    }
                    Log.d(TAG,"GearWatchFaceResponse(): processResponse 5");

                    // A null or empty installed-package list keeps all parsed entries.
                    if (installedPackages != null && (!installedPackages.isEmpty())) {
                        // keep only the watch faces that are not installed on the gear yet
                        Iterator<WatchFacePromotion> iterator = data.iterator();
                        while (iterator.hasNext()) {
                            WatchFacePromotion headObject = iterator.next();
                            final WatchFacePromotion item = headObject;
                            Log.d(TAG, "GearWatchFaceResponse(): processResponse package = " + headObject.getHostAppID());
                            // Example: entries A and B where B's host app id is installed give the
                            // result [A].
                            if (!installedPackages.contains(item.getHostAppID())) {
                                ls.add(item);
                            }
                        }
                    } else {
                        ls = data;
                        Log.d(TAG,"ls is empty or null so put all the packages to the result");
                    }

                }
            }else{
                Log.d(TAG, "GearWatchFaceResponse(): processResponse, context null.");
            }
            Log.d(TAG,"processResponse value of result :; "+ls);
            return ls;
        }

        @Override
        protected void onPostExecute(ArrayList<WatchFacePromotion> result) {
            Log.d(TAG, "GearWatchFaceResponse(): onPostExecute");
            if (watchFaceHandler != null) {
                watchFaceHandler.removeMessages(WATCHFACE_INVALIDATE_CACHE);
                Message msg = watchFaceHandler.obtainMessage(WATCHFACE_INVALIDATE_CACHE, deviceID);
                watchFaceHandler.sendMessageDelayed(msg, TWENTY_FOUR_HOURS);
                IUHostManager.getInstance().onGearWatchFaceInfo(true);
                updateGearWatchFacePreference(PREF_KEY_SYNC_TIME);
            }
            isRequestingServer = false;
        }

    }

    /**
     * Volley delivers this callback on the main thread with the raw XML body.
     */
    private class GearWatchFaceResponse implements Response.Listener<String>{

        @Override
        public void onResponse(String response) {
            // Any successful reply restarts the retry sequence at the 1-minute step.
            retryVolleyCounter = 0;
            // When CompareData returns true the cached data is kept: nothing is deleted or parsed,
            // and only the next refresh is scheduled.
            if (ParseXML_WatchFace.CompareData(HMApplication.getAppContext(), response, isForce)) {
                Log.d(TAG, "GearWatchFaceResponse(): CompareData true");
                Log.d(TAG, "GearWatchFaceResponse() ParseXML.comparedate is true");
                isRequestingServer = false;
                Message msg = watchFaceHandler.obtainMessage(WATCHFACE_INVALIDATE_CACHE, deviceID);
                watchFaceHandler.sendMessageDelayed(msg, TWENTY_FOUR_HOURS);

            } else {
                // Old files go first so the icon downloads queued next are not removed; the XML is
                // rewritten later by the background task. isRequestingServer stays true until that
                // task's onPostExecute.
                deleteGearWatchFaceImages();
                QueryImageURL(response);
                isForce = false;

                //send it to async task to push it to the UI
                new ProcessAppsForYouResponse().execute(response);
                Log.d(TAG,"GearWatchFaceResponse()");
                // Unregisters any connectivity receiver left from an earlier offline failure.
                clear();
            }

        }
    }

    /**
     * One listener per product id, so each downloaded icon is saved as a file named after that id.
     */
    private class GearAppsWatchFaceImageResponse implements ImageLoader.ImageListener {

        private String mProductId;

        public GearAppsWatchFaceImageResponse(String productID){
            mProductId = productID;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate){
            Log.d(TAG,"GearAppsWatchFaceImageResponse getRequestUrl:"+response.getRequestUrl());

            if(response.getBitmap() != null){
                Log.d(TAG, "GearAppsWatchFaceImageResponse: onResponse productId() = " + mProductId);

                String newPicPath = null;
                String gearModelName = "";
                gearModelName = CommonUtils.getGearModelName();

                StringBuilder filePath = new StringBuilder();

                filePath.append(mContext.getFilesDir().getAbsolutePath());
                filePath.append(File.separator);
                filePath.append(FEATURED_CARD_FOLDER_NAME);
                filePath.append(File.separator);
                filePath.append(gearModelName);
                filePath.append(File.separator);
                filePath.append(WATCH_FACE_FOLDER_NAME);
                // The folder path is captured before the product id is appended, so the
                // containment check compares against the cache folder itself.
                String watchFaceDir = filePath.toString();
                filePath.append(File.separator);
                filePath.append(mProductId);

                newPicPath = filePath.toString();
                // A product id from the server that resolves outside the cache folder is rejected
                // and nothing is written.
                if (!isInsideFolder(new File(watchFaceDir), new File(newPicPath))) {
                    Log.d(TAG, "GearAppsWatchFaceImageResponse: invalid productId = " + mProductId);
                    return;
                }
                saveGearWatchFaceImageFile(response.getBitmap(), newPicPath);
                Log.d(TAG, "GearAppsWatchFaceImageResponse: onResponse processed");
            }
            else
            {
                Log.d(TAG, "GearAppsWatchFaceImageResponse: Bitmap is null");
            }
        }

        @Override
        public void onErrorResponse(VolleyError error){
            Log.d(TAG,"GearAppsWatchFaceImageResponse while retrieving Image = "+ error.getMessage());
        }
    }

    /**
     * Reports failure to IUHostManager, then chooses between waiting for connectivity and a timed
     * retry.
     */
    private class GearWatchFaceErrorResponse implements Response.ErrorListener{
        @Override
        public void onErrorResponse(VolleyError error) {
            IUHostManager.getInstance().onGearWatchFaceInfo(false);
            ConnectivityManager connManager
                    = (ConnectivityManager) HMApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            Message msg;

            // Called before a new receiver may be registered, so an earlier receiver is
            // unregistered before the field is replaced.
            clear();

            // Only when both network infos exist and neither is connected does it wait for a
            // connectivity broadcast; any other failure uses the timed retry path.
            if (networkInfo != null && !networkInfo.isConnected()
                    && (mMobile != null) && (!mMobile.isConnected())) {
                isRequestingServer = false;
                Log.d(TAG, "wifi and data connection are off so registering the receiver");
                retryVolleyCounter = 0;
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ACTION_CONNECTIVITY_MANAGER);
                mConnectivityActionReceiver = new ConnectivityActionReceiver();
                HMApplication.getAppContext().registerReceiver(mConnectivityActionReceiver, intentFilter);

            } else {
                Log.d(TAG,"If another case except network issue");
                // The message carries deviceID; the Handler ignores messages whose device id is
                // null.
                msg = watchFaceHandler.obtainMessage(WATCHFACE_INVALIDATE_CACHE, deviceID);
                // Delays grow with the counter: 0 gives 60000 ms, 1 gives 180000 ms, 2 gives
                // 300000 ms, and from 3 onward each retry waits TWENTY_FOUR_HOURS (86400000 ms, or
                // 20000 ms with the marker folder). The counter is not increased past 3.
                if(retryVolleyCounter < 3){
                    Log.d(TAG,"retrying to request volley number ::"+retryVolleyCounter+1);
                    isRequestingServer = false;
                    switch (retryVolleyCounter){
                        case 0 :
                            retryVolleyCounter++;
                            watchFaceHandler.sendMessageDelayed(msg, 60 * 1000);
                            break;
                        case 1 :
                            retryVolleyCounter++;
                            watchFaceHandler.sendMessageDelayed(msg, 3 * 60 * 1000);
                            break;
                        case 2 :
                            retryVolleyCounter++;
                            watchFaceHandler.sendMessageDelayed(msg, 5 * 60 * 1000);
                            break;
                        default:
                            Log.d(TAG,"Default case :: "+retryVolleyCounter);
                    }

                }else {
                    Log.d(TAG,"all retry over:: posting delay of twenty four hours");
                    isRequestingServer = false;
                    watchFaceHandler.sendMessageDelayed(msg, TWENTY_FOUR_HOURS);
                }
            }


        }
    }

}
