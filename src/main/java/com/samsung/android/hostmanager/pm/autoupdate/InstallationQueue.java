/*
 * Runs queued watch application installs one at a time. addApps or addApp append entries, and the
 * head of the queue moves through a URL check, a download and an install on the connected Gear's
 * package manager; installResponse then removes it and starts the next. The head stays in the
 * queue while it is worked on, so the queue together with mDownloadTask marks work in progress.
 * The asynchronous tasks report back through the two listener fields. A lost network, a failed URL
 * check or a missing package manager aborts the whole queue through wearableDisconnected, which
 * reports failure for every pending entry.
 */
package com.samsung.android.hostmanager.pm.autoupdate;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.br.RestoreInstallManager;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.jsoncontroller.PMJSONReceiver;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.GearPackageManager;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;
import com.samsung.android.hostmanager.pm.model.IWearableAppsCollection;
import com.samsung.android.hostmanager.pm.model.WGTApplication;
import com.samsung.android.hostmanager.pm.model.WearableAppsCollection;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

/**
 * This class represent an internal statefull Queue of tasks
 */

public final class InstallationQueue {
    private static final String TAG = "PM:" + InstallationQueue.class.getSimpleName();
    /**
     * Pending applications, head first. It is null until the first add and null again after
     * clearUpdateQueue; the head is the entry in progress.
     */
    private Queue<IWearableApplication> mDownloadQueue;
    /**
     * Set while a download runs. It is cleared by installResponse or when no package manager is
     * found, and read by isAutoInstallationInProgress.
     */
    private DownloadApplicationTask mDownloadTask;
    /**
     * Set only while a URL check runs; its own callback clears it and detaches the listener.
     */
    private DownloadCheckURLTask mDownloadCheckURLTask;
    /**
     * Shared instance created by getInstance. The constructor is public as well, so separate
     * instances are still possible.
     */
    private static InstallationQueue mInstallationQueue;
    private Context mContext;
    /**
     * Status values for installResponse and the restore listener. Only INSTALL_PROCESS_CONNECTED
     * lets the queue advance; any other status aborts it.
     */
    public static final int INSTALL_PROCESS_DISCONNECTED = 0;
    public static final int INSTALL_PROCESS_CONNECTED = 1;
    /**
     * Result values. INSTALL_SUCESS has the same value, 1, as INSTALL_PROCESS_CONNECTED, but the
     * two are compared in separate places.
     */
    public static final int INSTALL_SUCESS = 1;
    public static final int INSTALL_FAILURE = 2;
    public static final int DOWNLOAD_FAILURE = 3;

    /**
     * Optional. It gets downloadResult for every finished or aborted entry, whatever its source,
     * and downloadUrlResult only for restore entries without a URL.
     */
    private RestoreInstallManager.RestoreInstallListener mRestoreInstallListner;

    public InstallationQueue(Context context) {
        mContext = context;
    }

    /**
     * Creates the shared instance lazily, with no locking, and keeps the context from the first
     * call; contexts passed on later calls are ignored.
     */
    public static InstallationQueue getInstance(Context context) {
        if (mInstallationQueue == null) {
            mInstallationQueue = new InstallationQueue(context);
        }
        return mInstallationQueue;

    }

    public void setRestoreListener(RestoreInstallManager.RestoreInstallListener listener) {
        mRestoreInstallListner = listener;
    }

    /**
     * Returns a new WGTApplication built from fixed placeholder arguments; each call gives a
     * distinct instance.
     */
    public IWearableApplication getApplicationStubInstance() {
        return new WGTApplication("", "", "", "0");
    }

    /**
     * shallStart is read before appending. A queue that is already busy therefore only grows, and
     * its running chain reaches the new entries through next() after each install. Example: idle
     * with no queue, two apps added gives shallStart true and a queue of size 2, and next() starts
     * the first. A null collection only logs.
     */
    public void addApps(IWearableAppsCollection wearableAppColl) {
        Log.d(TAG, "addApps");
        boolean shallStart = !isAutoInstallationInProgress();
        Log.d(TAG, "addApps, shallStart [" + shallStart + "]");
        if (wearableAppColl != null) {
            for (IWearableApplication wearableApp : wearableAppColl) {
                Log.d(TAG, "" + wearableApp);
                if (mDownloadQueue == null) {
                    mDownloadQueue = new LinkedList<IWearableApplication>();
                }
                mDownloadQueue.add(wearableApp);
            }

        } else
            Log.e(TAG, "nothing to download/install");
        // Starts processing only when something is queued and nothing was running before the add.
        if (!(mDownloadQueue == null || mDownloadQueue.isEmpty() || !shallStart))
            next();
    }

    /**
     * Wraps one app in a collection so it follows the same rules as addApps; a null app is
     * ignored.
     */
    public void addApp(IWearableApplication wearableApp) {
        Log.d(TAG, "addApp, app [" + wearableApp + "]");
        if (wearableApp != null) {
            IWearableAppsCollection wearableAppColl = new WearableAppsCollection();
            wearableAppColl.add(wearableApp);
            addApps(wearableAppColl);
        }
    }

    /**
     * The expression reduces to: the queue has at least one entry, or a download task is set.
     * Example: an empty list with a null task gives false, and a null queue with a task gives
     * true. A running URL check is not counted on its own, but its entry is still at the head of
     * the queue.
     */
    public boolean isAutoInstallationInProgress() {
        Log.d(TAG, "isAutoInstallationInProgress starts");

        Log.d(TAG, "isAutoInstallationInProgress mDownloadQueue [" + mDownloadQueue + "], mDownloadTask [" + mDownloadTask
                + "]");
        boolean res = (mDownloadQueue != null || mDownloadTask != null)
                && !((mDownloadQueue == null || mDownloadQueue.isEmpty()) && mDownloadTask == null);
        Log.d(TAG, "isAutoInstallationInProgress res [" + res + "]");
        return res;
    }

    /**
     * Drains every pending entry, including the one in progress at the head, reporting each as
     * failed by device and source. It then drops the queue so the next add starts fresh.
     */
    private void clearUpdateQueue() {

        Log.d(TAG, "clearUpdateQueue");
        if (null != mDownloadQueue && !mDownloadQueue.isEmpty()) {
            int queueSize = mDownloadQueue.size();
            // Runs queueSize times, peeking then removing one entry per pass, so every entry is
            // reported exactly once.
            for (int i = queueSize; i > 0; i--) {
                Log.d(TAG, "clearUpdateQueue queue is not empty");
                IWearableApplication wearableApp = mDownloadQueue.peek();
                Log.d(TAG, "clearUpdateQueue, currentElement [" + wearableApp + "]");

                // On Samsung devices, store requests get a disconnected response and auto-update
                // entries are recorded as failed. On other devices only web-store entries are
                // reported, through a failure notification.
                if (CommonUtils.isSamsungDevice()) {
                    if ((wearableApp != null) && (wearableApp.getFromWhere() == GearPackageManager.INSTALL_FROM_SAMSUNGAPPS)) {
                        Log.d(TAG, "clearUpdateQueue in queue samsung app store install request is present");
                        sendDisconnectedResponseToAppStore(wearableApp);
                    } else if ((wearableApp != null) && (wearableApp.getFromWhere() == GearPackageManager.INSTALL_FROM_AUTO_UPDATE)) {
                        Log.d(TAG, "clearUpdateQueue in queue auto updatable app is presnet");
                        AutoUpdateNotificationUtil.setInstalledAppNames(wearableApp, InstallationQueue.INSTALL_FAILURE);
                    }
                } else {
                    if ((wearableApp != null) && (AutoUpdateNotificationUtil.isWebStoreInstall(wearableApp.getFromWhere()))) {
                        Log.d(TAG, "WEBSTORE:: Install Complete noticiation");
                        AutoUpdateNotificationUtil.showInstallCompleteNotifiction(wearableApp,
                                InstallationQueue.INSTALL_FAILURE);
                    }
                }

                mDownloadQueue.remove();

            }

            // The loop has already removed queueSize entries; this empties anything left.
            mDownloadQueue.clear();
        } else {
            Log.d(TAG, "clearUpdateQueue queue is empty or null");
        }

        // Set to null rather than left empty, so isAutoInstallationInProgress sees no queue and
        // addApps builds a new list.
        mDownloadQueue = null;
    }

    /**
     * Works on the head without removing it; only installResponse removes entries. An entry with
     * neither a URL nor a downloaded file needs a URL check first. An entry with either one goes
     * straight to step2.
     */
    private void next() {
        Log.d(TAG, "next");
        if (mDownloadQueue != null && !mDownloadQueue.isEmpty()) {
            IWearableApplication currentElement = mDownloadQueue.peek();
            // A null head stops processing here and leaves the queue unchanged.
            if (currentElement == null) {
                Log.e(TAG, "next, currentElement is null");
                return;
            }
            if (TextUtils.isEmpty(currentElement.getDownloadURL())
                    && TextUtils.isEmpty(currentElement.getDownloadedPath())) {
                step1(currentElement);
            } else {
                step2(currentElement);
            }
        } else {
            Log.e(TAG, "next, queue is empty");
        }
    }

    /**
     * Needs Wi-Fi or mobile data; without either, the whole queue is aborted. The check runs
     * asynchronously and continues in mDownloadCheckListener.
     */
    private void step1(IWearableApplication element) {
        Log.d(TAG, "step1");
        if (!(Utils.isWiFiConnected(mContext) || Utils.isMobileConnected(mContext))) {
            wearableDisconnected(element);
        } else {
            mDownloadCheckURLTask = new DownloadCheckURLTask();
            mDownloadCheckURLTask.setListener(mDownloadCheckListener);
            mDownloadCheckURLTask.execute(element);
        }
    }

    /**
     * An entry that already has a downloaded file skips the download. It is handed to the download
     * listener as a success, so local files follow the same install path as fresh downloads.
     */
    private void step2(IWearableApplication element) {
        Log.d(TAG, "step2");
        if (TextUtils.isEmpty(element.getDownloadedPath())) {
            step3(element);
        } else {
            Log.d(TAG, "Install Case : App is already downloaded and starting install");
            mDownloadListener.downloaded(true, element);
        }
    }

    /**
     * Follows the same network rule as step1. The icon path is stored on the entry before the task
     * receives it, and the task reports back through mDownloadListener.
     */
    private void step3(IWearableApplication element) {
        Log.d(TAG, "step3");
        Log.d(TAG, "Update Case : App is Downloading...");
        if (!(Utils.isWiFiConnected(mContext) || Utils.isMobileConnected(mContext))) {
            wearableDisconnected(element);
        } else {
            element.setImagePath(getImagePath(element.getFromWhere(), element.getPackageName()));
            mDownloadTask = new DownloadApplicationTask(mContext);
            mDownloadTask.setListener(mDownloadListener);
            mDownloadTask.execute(element);
        }
    }

    /**
     * Releases the finished check task. It then aborts the queue when the check fails or the Gear
     * is not connected, and otherwise continues with step2. A successful check with a null
     * application does nothing further.
     */
    private DownloadCheckURLTask.DownloadCheckListener mDownloadCheckListener = new DownloadCheckURLTask.DownloadCheckListener() {
        @Override
        public void onDownloadChecked(boolean baseURL, IWearableApplication wearableApp) {
            Log.d(TAG, "onDownloadChecked [" + baseURL + "], application [" + wearableApp + "]");
            if (mDownloadCheckURLTask != null) {
                mDownloadCheckURLTask.setListener(null);
                mDownloadCheckURLTask = null;
            }
            if (!baseURL) {
                wearableDisconnected(wearableApp);
            } else {
                if (wearableApp != null) {
                    Log.d(TAG, "" + wearableApp);
                    if (Utils.isGearConnected()) {
                        // restore install without a download URL
                        if (wearableApp.getDownloadURL() == null && wearableApp.getFromWhere() == GearPackageManager.INSTALL_FROM_RESTORE) {
                            if (null != mRestoreInstallListner) {
                                // The restore listener learns that no URL was found; the entry
                                // still goes on to step2.
                                mRestoreInstallListner.downloadUrlResult(wearableApp.getPackageName(), false);
                            }
                        }
                        step2(wearableApp);
                    } else {
                        Log.e(TAG, "not in idle state, so can not proceed with installation");
                        wearableDisconnected(wearableApp);
                    }
                }
            }
        }
    };

    /**
     * Picks the install call from the entry's source and from whether the widget is packed inside
     * an APK, using the downloaded URI when one is set and the file path otherwise. The entry is
     * not removed here; that happens only in installResponse.
     */
    private IDownloadListener mDownloadListener = new IDownloadListener() {
        @Override
        public void downloaded(boolean success, IWearableApplication application) {
            Log.d(TAG, "downloaded success [" + success + "] for [" + application + "]");
            String connectedGearId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType(
                    "Gear");
            IPackageManager pm = CommonUtils.getPackageManager(connectedGearId);
            // Without a package manager the whole queue is aborted.
            if (pm == null) {
                Log.e(TAG, "ABNORMAL CASE, PM should not be NULL");
                mDownloadTask = null;
                wearableDisconnected(application);
                return;
            }

            // A failed download is reported to the package manager as DOWNLOAD_FAILURE with a
            // connected status. Web-store entries also get a failure notification and a cancel
            // broadcast first.
            if (!success) {
                Log.d(TAG, "onPostExecute download failed, So skipping and updating the next app");
                if ((AutoUpdateNotificationUtil.isWebStoreInstall(application.getFromWhere()))) {
                    AutoUpdateNotificationUtil.showDownloadFailNotification(application);
                    sendcancelEventIntent(application.getFromWhere(), application);
                }

                pm.autoUpdateInstallResponse(application.getPackageName(), InstallationQueue.INSTALL_PROCESS_CONNECTED,
                        InstallationQueue.DOWNLOAD_FAILURE);

            } else {
                Log.d(TAG, "onPostExecute downloadedFilePath [" + application.getDownloadedPath() + "]");
                boolean isWgtinApk = application.getWgtInAPk();
                Log.d(TAG, "Update Task onPostExecute() is isWgtinApk:" + isWgtinApk);
                if (pm != null) {
                    // Store requests: on non-Samsung devices a notification is prepared and the
                    // app name recorded, while on Samsung devices transfer info goes to the
                    // package manager instead.
                    if (application.getFromWhere() == GearPackageManager.INSTALL_FROM_SAMSUNGAPPS) {
                        Log.d(TAG, "Install Request form Samsung App Store");
                        if (!isWgtinApk) {
                            if (!(CommonUtils.isSamsungDevice())) {
                                PMJSONReceiver.getInstance().setNotificationBuilder(application);
                                AutoUpdateNotificationUtil.setInstalledAppNames(application, InstallationQueue.INSTALL_PROCESS_CONNECTED);
                            }
                            else {
                                pm.sendGearTransInfo(application);
                            }
                            if (application.getDownloadedUri() != null) {
                                pm.installWGT(application.getDownloadedUri(), GearPackageManager.INSTALL_FROM_SAMSUNGAPPS);
                            } else {
                                pm.installWGT(application.getDownloadedPath(), GearPackageManager.INSTALL_FROM_SAMSUNGAPPS);
                            }
                        } else {
                            // A widget inside an APK is installed with the signature call, which
                            // takes an empty first argument.
                            if (application.getDownloadedUri() != null) {
                                pm.installAppWithSignature("", application.getPackageName(), GearPackageManager.INSTALL_FROM_SAMSUNGAPPS, application.getDownloadedUri());
                            } else {
                                pm.installAppWithSignature("", application.getPackageName(), GearPackageManager.INSTALL_FROM_SAMSUNGAPPS, application.getDownloadedPath());
                            }
                        }
                    } else if (application.getFromWhere() == GearPackageManager.INSTALL_FROM_RESTORE) {
                        Log.d(TAG, "Install Request from Restore");
                        if (!isWgtinApk) {
                            if (application.getDownloadedUri() != null) {
                                pm.installWGT(application.getDownloadedUri(),
                                        GearPackageManager.INSTALL_FROM_RESTORE);
                            } else {
                                pm.installWGT(application.getDownloadedPath(), GearPackageManager.INSTALL_FROM_RESTORE);
                            }
                        } else {
                            if (application.getDownloadedUri() != null) {
                                pm.installAppWithSignature("", application.getPackageName(), GearPackageManager.INSTALL_FROM_RESTORE, application.getDownloadedUri());
                            } else {
                                pm.installAppWithSignature("", application.getPackageName(), GearPackageManager.INSTALL_FROM_RESTORE, application.getDownloadedPath());
                            }
                        }
                    } else {
                        // Any other source is treated as auto update. Only a plain WGT is
                        // installed, always from the file path, and a WGT inside an APK starts no
                        // install here.
                        Log.d(TAG, "Install Request form Auto Update");
                        PMJSONReceiver.getInstance().setNotificationBuilder(application);

                        if (!isWgtinApk) {
                            pm.installWGT(application.getDownloadedPath(), GearPackageManager.INSTALL_FROM_AUTO_UPDATE);
                        }
                    }
                }

            }
        }
    };

   /**
    * Finishes the head entry. It deletes the entry's downloaded file and informs the restore
    * listener and sendResult. With a connected status it then shows source-specific notifications,
    * removes the head and calls next(); any other status aborts the rest of the queue. fromWhere
    * stays 0 when the queue is empty, so then no source branch runs.
    */
   public void installResponse(String packageName, int status, int result) {
        Log.d(TAG, "installResponse packageName [" + packageName + "], status [" + status + "], result [" + result + "]");
        IWearableApplication currentElement = null;
        String application = null;
        int fromWhere = 0;

        // Cleared first, so from here on isAutoInstallationInProgress depends only on the queue.
        mDownloadTask = null;
        if (mDownloadQueue != null && !mDownloadQueue.isEmpty()) {
            currentElement = mDownloadQueue.peek();
            if (currentElement != null) {
                application = currentElement.getDownloadedPath();
                if (!TextUtils.isEmpty(application)) {
                    File f = new File(currentElement.getDownloadedPath());
                    // The result of the deletion is only logged; a failed delete does not stop the
                    // queue.
                    boolean deleted = f.delete();
                    Log.d(TAG, "file [" + f + "], was deleted [" + deleted + "]");
                } else {
                    Log.d(TAG, "tmp file can not be deleted because it has value [" + application + "]");
                }
                fromWhere = currentElement.getFromWhere();
            }
        }

        if (null != mRestoreInstallListner) {
            mRestoreInstallListner.downloadResult(packageName, status, result);
        }

        sendResult(packageName, status, result);
        if (status == InstallationQueue.INSTALL_PROCESS_CONNECTED) {

            // Auto-update entries record their result and show a success or failure notification;
            // failures also get a cancel broadcast.
            if (fromWhere == GearPackageManager.INSTALL_FROM_AUTO_UPDATE) {
                if (result == InstallationQueue.INSTALL_SUCESS) {
                    AutoUpdateNotificationUtil.setInstalledAppNames(currentElement, result);
                    AutoUpdateNotificationUtil.showFinalUpdateNotification(true);
                } else {
                    AutoUpdateNotificationUtil.setInstalledAppNames(currentElement, result);
                    AutoUpdateNotificationUtil.showUpdateFailNotification(true, false);
                    if (currentElement != null) {
                        sendcancelEventIntent(currentElement.getFromWhere(), currentElement);
                    }
                }
            }
            Log.d(TAG, "installResponse mDownloadQueue [" + mDownloadQueue + "]");

            // Web-store entries get a completion notification, plus an installed broadcast on
            // success or a cancel broadcast on failure, each carrying the app ID.
            if ((AutoUpdateNotificationUtil.isWebStoreInstall(fromWhere))) {
                Log.d(TAG, "WEBSTORE:: Install Complete noticiation");
                AutoUpdateNotificationUtil.showInstallCompleteNotifiction(currentElement, result);
                if (result == InstallationQueue.INSTALL_SUCESS && currentElement != null) {
                    Intent mIntent = new Intent("com.samsung.android.gearfit2plugin.WebViewUIControl.setInstalled");
                    mIntent.putExtra("appID", currentElement.getappID());
                    BroadcastHelper.sendBroadcast(mContext, mIntent);
                } else if (result ==InstallationQueue.INSTALL_FAILURE && currentElement != null) {
                    sendcancelEventIntent(currentElement.getFromWhere(), currentElement);
                }

            }

            // Removed only now, after every notification above has read currentElement.
            if (null != mDownloadQueue && !mDownloadQueue.isEmpty())
                mDownloadQueue.remove();

            // Summary notifications appear after each store install and once the queue runs dry.
            // Example: with two auto-update entries, nothing is shown after the first because one
            // remains; after the second the queue is empty and both are shown.
            if ((null != currentElement && currentElement.getFromWhere() == GearPackageManager.INSTALL_FROM_SAMSUNGAPPS)
                    || null == mDownloadQueue || mDownloadQueue.isEmpty()) {

                AutoUpdateNotificationUtil.showFinalUpdateNotification(false);
                AutoUpdateNotificationUtil.showUpdateFailNotification(false, true);
            }
            // Starts the next entry; on an empty queue next() only logs.
            next();
        } else {
                // currentElement may be null here when the queue was empty; the abort still clears
                // state and shows the failure notification.
                wearableDisconnected(currentElement);
        }
    }

    /**
     * Aborts all pending work. The given entry's own notification and cancel broadcast go out
     * first. clearUpdateQueue then reports every queued entry, which includes this one while it is
     * still the head, and nulls the queue. Last, the restore listener is told, and a failure
     * notification is shown even when the entry is null.
     */
    private void wearableDisconnected(IWearableApplication currentElement) {
        Log.d(TAG, "Gear is disconnected case. So Stopping the auto update");

        if ((currentElement != null) && (currentElement.getFromWhere() == GearPackageManager.INSTALL_FROM_AUTO_UPDATE)) {
            AutoUpdateNotificationUtil.cancelAutoUpdateInstallNotication();
        }
        if (currentElement != null) {
            sendcancelEventIntent(currentElement.getFromWhere(), currentElement);
        }
        clearUpdateQueue();

        if (null != currentElement && null != mRestoreInstallListner) {
            mRestoreInstallListner.downloadResult(currentElement.getPackageName(), INSTALL_PROCESS_DISCONNECTED, DOWNLOAD_FAILURE);
        }
        AutoUpdateNotificationUtil.showUpdateFailNotification(true, true);
    }

    public void clearWebStoreInstalledAppNames() {
        Log.d(TAG, "clearWebStoreInstalledAppNames");
        AutoUpdateNotificationUtil.clearWebStoreInstalledAppNames();
    }

    /**
     * Web-store installs all share one fixed image file under the app's files directory. Other
     * sources ask the connected Gear's package manager for the icon, and the result is null when
     * no package manager is found.
     */
    public String getImagePath(int fromWhere, String packageName) {
        String connectedGearId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType(
                "Gear");
        String imagePath = null;
        if (AutoUpdateNotificationUtil.isWebStoreInstall(fromWhere)) {
            imagePath = HMApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "AUTO_UPDATE"
                    + File.separator + "webstore_imagefile_name.png";
        } else {
            IPackageManager pm = CommonUtils.getPackageManager(connectedGearId);
            if (pm != null) {
                imagePath = pm.getAppIcon(packageName, connectedGearId);
            } else {
                Log.d(TAG, "getImagePath GearPackage Manager is null");
            }
        }
        return imagePath;
    }

    /**
     * Passes the entry's downloaded path and source to the package manager; without one, the
     * response is skipped and only logged.
     */
    private void sendDisconnectedResponseToAppStore(IWearableApplication wearableApp) {
        Log.d(TAG, "sendDisconnectedResponseToAppStore");
        String connectedGearId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType(
                "Gear");
        IPackageManager pm = CommonUtils.getPackageManager(connectedGearId);
        if (pm != null) {
            pm.sendDisconnectedResToAppStore(wearableApp.getDownloadedPath(), wearableApp.getFromWhere());
        } else {
            Log.e(TAG, "sendDisconnectedResponseToAppStore, pm instance is null");
        }
    }

    /**
     * Only web-store sources get the cancel broadcast carrying the app ID; other sources return
     * without doing anything.
     */
    private void sendcancelEventIntent(int from, IWearableApplication currentElement) {
        if (AutoUpdateNotificationUtil.isWebStoreInstall(from)) {
            Intent mIntent = new Intent("com.samsung.android.gearfit2plugin.WebViewUIControl.cancelInstalling");
            mIntent.putExtra("appID", currentElement.getappID());
            BroadcastHelper.sendBroadcast(mContext, mIntent);
        }
    }

    /**
     * Broadcasts only for one fixed package name; receivers need the unified host manager
     * permission.
     */
    private void sendResult(String packageName, int status, int result) {
       /* send Response to Unified Host Manager */
        if (packageName != null && packageName.equals("com.samsung.android.ecomanager")) {
            Intent intent = new Intent("com.samsung.android.hostmanager.INSTALL_RESPONSE");
            intent.putExtra("status", status);
            intent.putExtra("result", result);
            BroadcastHelper.sendBroadcast(mContext, intent, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM);
        }
    }

    /**
     * Callback for a finished download, or for an entry whose file already exists;
     * mDownloadListener implements it.
     */
    interface IDownloadListener {
        void downloaded(boolean success, IWearableApplication application);
    }

}
