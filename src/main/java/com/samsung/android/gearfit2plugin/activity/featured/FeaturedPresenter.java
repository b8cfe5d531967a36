/*
 * Builds a capped list of promoted watch faces or apps that are not yet installed, shows it in the
 * view and keeps it current. start() builds from data the host interface already returns, asks the
 * host to sync with mFeaturedHandler as the reply target, and registers a receiver for this
 * variant's update action. Each update received rebuilds the list on a new thread. Image downloads
 * run as AsyncTasks that save a PNG under the files dir and then broadcast that same update
 * action. The type set in the constructor picks the list, the actions and the preference key, and
 * onDestroy() undoes the sync handler and the receiver.
 */
package com.samsung.android.gearfit2plugin.activity.featured;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.AppInfoPromotion;
import com.samsung.android.hostmanager.aidl.WatchFacePromotion;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class FeaturedPresenter implements FeaturedInterface.Presenter {
    /**
     * Folder names that DownloadFeaturedImages joins under the app files dir as featured_card,
     * then the model name, then watch_face or apps.
     */
    private static final String APPS_FOLDER_NAME = "apps";
    private static final String WATCH_FACE_FOLDER_NAME = "watch_face";
    private static final String FEATURED_CARD_FOLDER_NAME = "featured_card";

    /**
     * Update actions come in two pairs. isFit2Plugin() picks the gearfit2plugin pair when the
     * package name contains FIT2_PLUGIN_NAME, and the other pair otherwise. The same action is
     * sent after an image download and is listened for by FeaturedBroadcastReceiver.
     */
    private static final String ACTION_UPDATE_APPS_S = "com.samsung.android.gearoplugin.ACTION_FETCH_AFY";
    private static final String ACTION_UPDATE_WATCH_S = "com.samsung.android.gearoplugin.ACTION_FETCH_WATCH";
    private static final String ACTION_UPDATE_APPS_FIT = "com.samsung.android.gearfit2plugin.ACTION_FETCH_AFY";
    private static final String ACTION_UPDATE_WATCH_FIT = "com.samsung.android.gearfit2plugin.ACTION_FETCH_WATCH";

    private static final String FIT2_PLUGIN_NAME = "gearfit2plugin";

    /**
     * Preference file and keys that hold the size of the last list built for each type.
     * mGearSyncHandler compares these sizes against FEATURED_COUNT.
     */
    private static final String FEATURED_CARD_PREF_NAME = "featured_card_pref";
    private static final String FEATURED_CARD_PREF_KEY_WATCH_FACE = "featured_watch_face";
    private static final String FEATURED_CARD_PREF_KEY_APPS = "featured_apps";

    /**
     * Codes for setViewErrorCase. NO_DATA is used when host data exists but every item was
     * filtered out. REFERESH is used when offline or when a rebuild after sync failed.
     */
    private static final int ERROR_TYPE_NO_DATA = 0;
    private static final int ERROR_TYPE_REFERESH = 1;
    /**
     * Upper bound on the items shown per list. The build loops stop once this many uninstalled
     * items are collected.
     */
    private static final int FEATURED_COUNT = 15;

    private static final String TAG = "FeaturedPresenter";
    private FeaturedInterface.View mView;
    private Context mContext;
    private HostManagerInterface mHostManagerInterface = null;
    /**
     * Created and registered in start(). onDestroy() unregisters it only when start() has run.
     */
    private FeaturedBroadcastReceiver mFeaturedBroadcastReceiver;
    /**
     * Set by retry() and cleared only by mFeaturedHandler after a REFRESH_APPS_WHAT reply.
     * Repeated retries while a forced fetch is pending therefore send a single request.
     */
    private boolean mIsRequestServer = false;
    // 0: watch faces, anything else: apps
    private int mFeaturedType = 0;

    /**
     * Handles the host's reply to syncFeturedInfo (REFRESH_APPS_WHAT). A refresh rebuilds the list quietly.
     * Otherwise, a failed rebuild shows the refresh error, with a toast only when offline. An obj
     * that is not a Boolean is caught before mIsRequestServer is cleared, so retry() stays
     * blocked.
     */
    private Handler mFeaturedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == HostManagerInterface.REFRESH_APPS_WHAT) {
                try {
                    boolean isRefreshApps = (boolean) msg.obj;
                    Log.d(TAG, "REFRESH_APPS_WHAT - isRefreshApps : " + isRefreshApps);

                    // On a refresh the rebuild's return value is ignored, because the build
                    // methods already set or clear the view themselves.
                    if (isRefreshApps) {
                        isFetchFeaturedData(mFeaturedType);
                    } else {
                        // The build returns false only for a null context or a null or empty host
                        // list. In the second case the view has just been cleared, and this branch
                        // then shows the refresh error over it.
                        if (!isFetchFeaturedData(mFeaturedType)) {
                            if (!HostManagerUtils.isConnectNetwork(mContext)) {
                                String errorMessage = mContext.getResources().getString(R.string.banner_card_error_msg);
                                Toast.makeText(mContext,
                                        errorMessage,
                                        Toast.LENGTH_LONG).show();
                            }
                            Log.w(TAG, "Network or server error");
                            mView.setViewErrorCase(ERROR_TYPE_REFERESH);
                        } else {
                            Log.d(TAG, "All of them were installed");
                        }
                    }
                    mIsRequestServer = false;
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
            // Returns true for every message, so no other handling runs for messages this callback
            // ignores.
            return true;
        }
    });

    /**
     * On an install notice (APP_INSTALL_WHAT), forces a server fetch for each list whose stored count has
     * dropped below FEATURED_COUNT. The counts come from preferences written by the last list
     * build.
     */
    private Handler mGearSyncHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == HostManagerInterface.APP_INSTALL_WHAT) {
                try {
                    // The package name is only logged. The checks below use the stored list sizes,
                    // and they check both types whatever mFeaturedType is.
                    String installedPackageName = (String) msg.obj;
                    Log.d(TAG, "APP_INSTALL_WHAT - installedPackageName : " + installedPackageName);
                    // Example: a stored watch face size of 14 is below 15, so a forced fetch is
                    // requested, while a size of 15 skips it. A stored size lower than 15 means
                    // some candidates were filtered out or the host had fewer.
                    if (getWatchFaceCount() < FEATURED_COUNT) {
                        Log.d(TAG, "Fetching more watchface");
                        HostManagerInterface.getInstance().fetchWatchFaceFromVolleyForcefully();
                    }

                    if (getAppsCount() < FEATURED_COUNT) {
                        Log.d(TAG, "Fetching more apps");
                        HostManagerInterface.getInstance().fetchAppsForYouFromVolleyForcefully();
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    });

    /**
     * Links the view to this presenter at once, but loads nothing until start(). featuredType 0
     * selects watch faces and any other value selects apps.
     */
    public FeaturedPresenter(FeaturedInterface.View view, Context context, int featuredType) {
        mView = view;
        mView.setPresenter(this);
        mContext = context;
        mFeaturedType = featuredType;
        // syncFeturedInfo fetches the instance again if this field is null. The other calls go
        // through getInstance() directly.
        mHostManagerInterface = HostManagerInterface.getInstance();
    }

    /**
     * Builds the list from what the host returns now, then asks the host to sync with
     * mFeaturedHandler as the reply target, which rebuilds the list again. The receiver is
     * registered last.
     */
    @Override
    public void start() {
        Log.d(TAG, "start() ");

        mFeaturedBroadcastReceiver = new FeaturedBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        if (mFeaturedType == 0) {
            isFetchFeaturedWatchFaceData();
            if (isFit2Plugin()) {
                intentFilter.addAction(ACTION_UPDATE_WATCH_FIT);
            } else {
                intentFilter.addAction(ACTION_UPDATE_WATCH_S);
            }
        } else {
            isFetchFeaturedAppsData();
            if (isFit2Plugin()) {
                intentFilter.addAction(ACTION_UPDATE_APPS_FIT);
            } else {
                intentFilter.addAction(ACTION_UPDATE_APPS_S);
            }
        }
        syncFeturedInfo(mFeaturedHandler);

        mContext.registerReceiver(mFeaturedBroadcastReceiver, intentFilter);
    }

    /**
     * Dispatches with the same rule as mFeaturedType: 0 for watch faces, anything else for apps.
     */
    private boolean isFetchFeaturedData(int type) {
        if (type == 0) {
            return isFetchFeaturedWatchFaceData();
        } else {
            return isFetchFeaturedAppsData();
        }
    }

    /**
     * Keeps the host's parsed watch faces that the host does not report as installed and that have
     * no local version, up to FEATURED_COUNT, in host order. Returns false for a null context, or
     * for a null or empty host list after clearing the view. An empty filtered list or an offline
     * state still returns true after setting an error case.
     */
    private boolean isFetchFeaturedWatchFaceData() {
        Log.d(TAG, "isFetchFeaturedWatchFaceData()");
        // Returns before touching the view or preferences, so the view keeps whatever it showed.
        if (mContext == null) {
            Log.w(TAG, "conext is null. So, return false");
            return false;
        }

        ArrayList<WatchFacePromotion> watchfaceList = new ArrayList<>();
        ArrayList<WatchFacePromotion> wpList = HostManagerInterface.getInstance().getWatchFaceParseInfo(null);
        if (wpList != null && !wpList.isEmpty()) {
            for (WatchFacePromotion wp : wpList) {
                // The size is checked before adding, so the list stops at exactly 15. With 20
                // uninstalled candidates, the loop breaks on the 16th.
                if (watchfaceList.size() == FEATURED_COUNT) {
                    break;
                }
                String packageName = wp.getHostAppID();
                String installedVersion = CommonUtils.getWGTOnlyVersion(packageName, mContext);
                boolean isInstalled = HostManagerInterface.getInstance().isAppInstalled(packageName);
                // An item is kept only when both checks find it absent. An item the host reports
                // as installed, or one with a local version, is dropped.
                if (!isInstalled) {
                    if (installedVersion == null) {
                        Log.d(TAG, "Package add - " + packageName);
                        watchfaceList.add(wp);
                    }
                } else {
                    Log.d(TAG, "Package already installed - " + packageName);
                }
            }

            // The size is stored before the network check, so mGearSyncHandler sees it even when
            // offline.
            int watchFaceCount = watchfaceList.size();
            HostManagerUtils.putPrefInt(mContext, FEATURED_CARD_PREF_NAME, FEATURED_CARD_PREF_KEY_WATCH_FACE,
                    watchFaceCount);
            Log.d(TAG, "Featured watch face total count = " + watchFaceCount);

            // Offline shows the refresh error even when items were found. The list is only shown
            // while a network is available.
            if (HostManagerUtils.isConnectNetwork(mContext)) {
                if (!watchfaceList.isEmpty()) {
                    Log.d(TAG, "Call setAdatper()");
                    mView.setAdapter(watchfaceList);
                } else {
                    Log.d(TAG, "There are no available items available");
                    mView.setViewErrorCase(ERROR_TYPE_NO_DATA);
                }
            } else {
                Log.w(TAG, "Please check network status");
                mView.setViewErrorCase(ERROR_TYPE_REFERESH);
            }
        } else {
            Log.d(TAG, "unable to get watch face info");
            mView.clear();
            return false;
        }

        return true;
    }

    /**
     * Same filter, cap and outcomes as isFetchFeaturedWatchFaceData. It works on the host's app
     * promotions keyed by watch app ID and stores under FEATURED_CARD_PREF_KEY_APPS.
     */
    private boolean isFetchFeaturedAppsData() {
        Log.d(TAG, "isFetchFeaturedAppsData()");
        if (mContext == null) {
            Log.w(TAG, "conext is null. So, return false");
            return false;
        }

        ArrayList<AppInfoPromotion> appsList = new ArrayList<>();
        ArrayList<AppInfoPromotion> aiList = HostManagerInterface.getInstance().getParseInfo(null);
        if (aiList != null && !aiList.isEmpty()) {
            for (AppInfoPromotion ai : aiList) {
                if (appsList.size() == FEATURED_COUNT) {
                    break;
                }
                String packageName = ai.getWatchAppID();
                String installedVersion = CommonUtils.getWGTOnlyVersion(packageName, mContext);
                boolean isInstalled = HostManagerInterface.getInstance().isAppInstalled(packageName);
                if (!isInstalled) {
                    if (installedVersion == null) {
                        Log.d(TAG, "Package add - " + packageName);
                        appsList.add(ai);
                    }
                } else {
                    Log.d(TAG, "Package already installed - " + packageName);
                }
            }

            int AppsCount = appsList.size();
            HostManagerUtils.putPrefInt(mContext, FEATURED_CARD_PREF_NAME, FEATURED_CARD_PREF_KEY_APPS, AppsCount);
            Log.d(TAG, "Featured apps total count = " + AppsCount);

            if (HostManagerUtils.isConnectNetwork(mContext)) {
                if (!appsList.isEmpty()) {
                    Log.d(TAG, "Call setAdatper()");
                    mView.setAdapter(appsList);
                } else {
                    Log.d(TAG, "There are no available items available");
                    mView.setViewErrorCase(ERROR_TYPE_NO_DATA);
                }
            } else {
                Log.w(TAG, "Please check network status");
                mView.setViewErrorCase(ERROR_TYPE_REFERESH);
            }
        } else {
            Log.d(TAG, "unable to get apps info");
            mView.clear();
            return false;
        }

        return true;
    }

    /**
     * Returns 0 without a context, and mGearSyncHandler treats 0 as below FEATURED_COUNT.
     */
    private int getWatchFaceCount() {
        if (mContext == null) {
            return 0;
        }

        return HostManagerUtils.getPrefInt(mContext, FEATURED_CARD_PREF_NAME, FEATURED_CARD_PREF_KEY_WATCH_FACE);
    }

    private int getAppsCount() {
        if (mContext == null) {
            return 0;
        }

        return HostManagerUtils.getPrefInt(mContext, FEATURED_CARD_PREF_NAME, FEATURED_CARD_PREF_KEY_APPS);
    }

    /**
     * Sets the host's sync reply handler for this presenter's type. start() passes
     * mFeaturedHandler and onDestroy() passes null through the same path.
     */
    private void syncFeturedInfo(Handler handler) {
        if (mHostManagerInterface == null) {
            mHostManagerInterface = HostManagerInterface.getInstance();
        }

        if (mFeaturedType == 0) {
            mHostManagerInterface.syncGearWatchFaceInfo(handler);
        } else {
            mHostManagerInterface.syncGearAppsForYouInfo(handler);
        }
    }

    /**
     * Each call starts its own AsyncTask. productId becomes the saved file name. featuredType
     * chooses the folder and the broadcast action, independent of mFeaturedType.
     */
    @Override
    public void downloadImage(int featuredType, String productId, String url, FeaturedInterface.ImageListener listener) {
        DownloadFeaturedImages downloadFeaturedImages = new DownloadFeaturedImages();
        downloadFeaturedImages.setListener(listener, featuredType);
        downloadFeaturedImages.execute(productId, url);
    }

    /**
     * Every call switches the view to its download state. Only the first call before the next
     * REFRESH_APPS_WHAT reply sends a forced fetch.
     */
    @Override
    public void retry() {
        Log.d(TAG, "retry()");
        mView.setViewDownloadCase();
        if (!mIsRequestServer) {
            mIsRequestServer = true;
            if (mFeaturedType == 0) {
                HostManagerInterface.getInstance().fetchWatchFaceFromVolleyForcefully();
            } else {
                HostManagerInterface.getInstance().fetchAppsForYouFromVolleyForcefully();
            }
        }
    }

    /**
     * Passes null as the sync handler in place of the one given in start(), then unregisters the
     * receiver. An IllegalArgumentException from a receiver that is not registered is logged and
     * ignored.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() - " + mFeaturedType);
        syncFeturedInfo(null);

        if (mContext != null && mFeaturedBroadcastReceiver != null) {
            try {
                mContext.unregisterReceiver(mFeaturedBroadcastReceiver);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "unregisterReceiver() IllegalArgumentException");
            }
        }
    }

    /**
     * Downloads one image off the main thread and saves it as a PNG. Then, on the main thread, it
     * broadcasts completion and calls the listener. Its mFeaturedType shadows the presenter's
     * field and must be set through setListener before execute.
     */
    private class DownloadFeaturedImages extends AsyncTask<String, Integer, Bitmap> {
        private FeaturedInterface.ImageListener mListener;
        private int mFeaturedType;

        void setListener(FeaturedInterface.ImageListener listener, int featuredType) {
            mListener = listener;
            mFeaturedType = featuredType;
        }

        @Override
        protected Bitmap doInBackground(String... values) {
            // values[0] is the product ID used as the file name and values[1] is the image URL,
            // matching the order used in downloadImage.
            String fileName = values[0].toString();
            String url = values[1].toString();
            Bitmap bitmap = null;

            try {
                if (url.equals(null) && fileName.equals(null)) {
                    return bitmap;
                }
                URL imageUrl = new URL(url);
                // Decodes the whole response with BitmapFactory. The stream and connection are
                // released in finally even if decoding throws.
                HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();

                InputStream is = null;
                try {
                    is = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                } finally {
                    if (is != null)
                        is.close();
                    conn.disconnect();
                }
                Log.d(TAG, "DownloadFeaturedImages::doInBackground() - productId : " + fileName);
                // A body that cannot be decoded gives a null bitmap. Saving is then skipped and
                // null is returned, so onPostExecute reports "failed".
                if (bitmap != null) {
                    FileOutputStream out = null;
                    String deviceID = HostManagerUtils.getCurrentDeviceID(mContext);
                    String gearModelName = HostManagerUtils.getGearModelName(mContext, deviceID);

                    // For type 1 the result is the files dir, then featured_card, the model name
                    // and apps, with productId as the file name inside it.
                    String filePath = mContext.getFilesDir().getAbsolutePath() + File.separator
                            + FEATURED_CARD_FOLDER_NAME + File.separator
                            + gearModelName + File.separator;
                    if (mFeaturedType == 0) {
                        filePath += WATCH_FACE_FOLDER_NAME;
                    } else {
                        filePath += APPS_FOLDER_NAME;
                    }
                    Log.v(TAG, "DownloadFeaturedImages::doInBackground() - file path : " + filePath);

                    File folder = new File(filePath);
                    // If mkdirs fails, opening the file below throws FileNotFoundException, which
                    // is only logged.
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    File fileCacheItem = new File(folder + File.separator + fileName);

                    try {
                        out = new FileOutputStream(fileCacheItem);
                        // PNG is lossless, so the quality value of 100 has no effect. Opening a
                        // FileOutputStream without append overwrites any earlier file of the same
                        // name.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                        out.flush();
                        out.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Closes the stream when the write failed before reaching the close above.
                        try {
                            if (out != null)
                                out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.w(TAG, "DownloadFeaturedImages::doInBackground()- bitmap is null");
                }

            } catch (Exception e) {
                // The bitmap decoded so far is still returned: null if the download failed,
                // non-null if the failure came after decoding.
                Log.w(TAG, "DownloadFeaturedImages::doInBackground() - exception : " + e);
            }

            return bitmap;
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            Log.d(TAG, "DownloadFeaturedImages::onPostExecute() Thread " + Thread.currentThread().getName());

            Bundle bundle = new Bundle();
            bundle.putString("success", result == null ? "failed" : "success");
            Intent intent = null;
            if (mFeaturedType == 0) {
                // Only the watch face path notifies IUHostManager before broadcasting.
                IUHostManager.getInstance().onGearWatchFaceInfo(true);
                if (isFit2Plugin()) {
                    intent = new Intent(ACTION_UPDATE_WATCH_FIT);
                } else {
                    intent = new Intent(ACTION_UPDATE_WATCH_S);
                }
            } else {
                if (isFit2Plugin()) {
                    intent = new Intent(ACTION_UPDATE_APPS_FIT);
                } else {
                    intent = new Intent(ACTION_UPDATE_APPS_S);
                }
            }
            intent.putExtras(bundle);
            Log.d(TAG, "DownloadFeaturedImages::onPostExecute() result - " + bundle);
            // A failed broadcast is logged and does not stop the listener call below.
            try {
                BroadcastHelper.sendBroadcast(mContext, intent);
            } catch (Exception e) {
                Log.w(TAG, "DownloadFeaturedImages()::onPostExecute() : broadcasting failed " + e);
            }

            if (mListener != null) {
                mListener.onFinished(result);
            }
        }
    }

    /**
     * Rebuilds the matching list on a new thread for each broadcast. It accepts either pair of
     * action names, whichever pair was registered.
     */
    public class FeaturedBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_UPDATE_WATCH_S) || action.equals(ACTION_UPDATE_WATCH_FIT)) {
                Log.d(TAG, "Featured card receiver : ACTION_FETCH_WATCH");
                new Thread(new Runnable() {
                    public void run() {
                        isFetchFeaturedWatchFaceData();
                    }
                }).start();
            } else if (action.equals(ACTION_UPDATE_APPS_S) || action.equals(ACTION_UPDATE_APPS_FIT)) {
                Log.d(TAG, "Featured card receiver : ACTION_FETCH_AFY");
                new Thread(new Runnable() {
                    public void run() {
                        isFetchFeaturedAppsData();
                    }
                }).start();
            }
        }
    }

    /**
     * Chooses the action pair from this app's package name, returning true when that name contains
     * FIT2_PLUGIN_NAME.
     */
    public boolean isFit2Plugin() {
        if (mContext.getPackageName().contains(FIT2_PLUGIN_NAME)) {
            return true;
        } else {
            return false;
        }
    }
}
