/*
 * Downloads one application package from its URL into a fixed file under the app's private files
 * folder, running in the background through AsyncTask. For requests that do not come from restore,
 * it shows an ongoing progress notification, updates it whenever the whole percentage changes, and
 * removes it when the task finishes. Auto-update requests use one notification id and all others
 * use a second one. When the download succeeds, the file path is stored on the application object,
 * and the listener receives the result once.
 */
package com.samsung.android.hostmanager.pm.autoupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.RemoteViews;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.pm.GearPackageManager;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

public class DownloadApplicationTask extends AsyncTask<IWearableApplication, Long, Boolean> {
    private static final String TAG = "PM:" + DownloadApplicationTask.class.getSimpleName();
    public static final String WEBSTORE_IMAGEFILE_NAME = "webstore_imagefile_name.png";
    private Context mContext;
    private NotificationManager mNotifyManager;
    private Notification.Builder mNotificationBuilder;
    /**
     * Id for auto-update downloads; other non-restore sources use 5568. doInBackground,
     * onProgressUpdate and onPostExecute repeat the same choice, so notify and cancel always
     * target the same notification.
     */
    private static final int DOWNLOADING_APP_AUTO_UPDATE_NOTI_ID = 5567;

    private IWearableApplication mApp;


    private InstallationQueue.IDownloadListener mListener;
    private RemoteViews mRemoteViews;

    public DownloadApplicationTask(Context context) {
        mContext = context;
        mNotifyManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    /**
     * Must be set before execute to receive the result. onPostExecute calls it once and then drops
     * it.
     */
    public void setListener(final InstallationQueue.IDownloadListener listener) {
        mListener = listener;
    }

    /**
     * Only params[0] is used. The notification is posted before any network work, so the
     * indeterminate bar shows while the connection opens. mApp is read again later on the main
     * thread by onProgressUpdate and onPostExecute.
     */
    @Override
    protected Boolean doInBackground(IWearableApplication... params) {
        Log.d(TAG, "doInBackground starts");

        Thread.currentThread().setName("AST:DownloadApplicationTask");
        mApp = params[0];
        if (!isReqfromRestore(mApp.getFromWhere())) {
            buildNotification();
            // 6: request from auto update
            if (mApp.getFromWhere() == GearPackageManager.INSTALL_FROM_AUTO_UPDATE) {
                mNotifyManager.notify(DOWNLOADING_APP_AUTO_UPDATE_NOTI_ID, mNotificationBuilder.build());
            } else {
                mNotifyManager.notify(5568, mNotificationBuilder.build());
            }
        }
        return startDownload();
    }

    /**
     * Creates the PM_backup folder if needed, only logging if mkdirs fails. Returns the one fixed
     * target file inside it, which every download writes to.
     */
    private String getFilePath() {
        File tempPmDir = new File(HMApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "PM_backup");
        if (!tempPmDir.exists()) {
            if (!tempPmDir.mkdirs()) {
                android.util.Log.d(TAG, "Unable to create directory.");
            }
        }
        return HMApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "PM_backup" + File.separator + "temp_file_to_install.wgt";
    }

    /**
     * Deletes the file left by an earlier download and returns its path. A false result, for
     * example when no file existed, is only logged.
     */
    private String createTempDirectory() {
        String filePath = getFilePath();
        File file = new File(filePath);

        boolean deleted = file.delete();
        Log.d(TAG, "deleted =  " + deleted);

        return filePath;
    }

    /**
     * Returns false for a non-200 response or any exception. Returns true once the stream has been
     * copied to disk and the path recorded on mApp.
     */
    private boolean startDownload() {

        HttpURLConnection urlConnection = null;
        InputStream input = null;
        OutputStream output = null;

        try {
            URL url = new URL(mApp.getDownloadURL());
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.connect();
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "Server returned HTTP " + urlConnection.getResponseCode()
                        + " " + urlConnection.getResponseMessage());
                return false;
            }
            input = new BufferedInputStream(urlConnection.getInputStream(), 8192);

            // The old file is cleared only after a 200 response, so a refused request leaves the
            // earlier file in place.
            String path = createTempDirectory();
            Log.d(TAG, "going to download into [" + path + "]");

            output = new FileOutputStream(path);

            byte data[] = new byte[1024];
            long total = 0;
            int progressTmp = -1;
            int count;

            // Copies in 1 KB chunks. isCancelled is checked after each read, so a cancel stops the
            // copy at the next chunk.
            while ((count = input.read(data)) != -1 && !isCancelled()) {
                total += count;
                // Progress is published only when the expected size is known and the whole
                // percentage changes. Example: with a size of 2,000,000 and a total of 30,720,
                // 3,072,000 / 2,000,000 gives 1. This caps progress events at about 101 per
                // download, and total*100 is computed in long.
                if (mApp.getSize() > 0) {
                    int progress = (int) ((total * 100) / mApp.getSize());
                    if (progress != progressTmp) {
                        progressTmp = progress;
                        publishProgress((long) progress, total);
                    }
                }
                output.write(data, 0, count);
            }

            Log.d(TAG, "downloading has finished with total size [" + total + "]");
            mApp.setDownloadedPath(path);

            try {
                output.close();
                input.close();
            } catch (IOException ignored) {
            }
        } catch (SocketException e) {
            Log.d(TAG, "SocketException");
            e.printStackTrace();
            return false;
        } catch (UnknownHostException e) {
            Log.d(TAG, "UnknownHostException");
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            Log.d(TAG, "Exception");
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) {
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return true;
    }

    /**
     * Runs on the main thread after a run that was not cancelled. It removes the notification
     * under the id chosen in doInBackground, then passes the result to the listener and clears it
     * so the listener fires at most once.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        Log.d(TAG, "onPostExecute");

        if (!(isReqfromRestore(mApp.getFromWhere()))) {
            if (mApp.getFromWhere() == GearPackageManager.INSTALL_FROM_AUTO_UPDATE) {
                mNotifyManager.cancel(DOWNLOADING_APP_AUTO_UPDATE_NOTI_ID);
            } else {
                mNotifyManager.cancel(5568);
            }
        }

        if (mListener != null) {
            mListener.downloaded(result, mApp);
            mListener = null;
        }
    }

    /**
     * values[0] is the percentage and values[1] the byte count, in the order startDownload
     * publishes them. Restore requests get no notification update, matching doInBackground.
     */
    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);

        int progress = values[0].intValue();
        Long downloaded = values[1];
        Log.d(TAG, "onPostExecute progress [" + progress + "], downloaded [" + downloaded + "]");

        if (!(isReqfromRestore(mApp.getFromWhere()))) {
            mNotificationBuilder.setProgress(100, progress, false);
            mNotificationBuilder.setContentText((CommonUtils.getProgressString(CommonUtils.getStringSize(downloaded), CommonUtils.getStringSize(mApp.getSize()))));
            // From Android O a notification needs a channel, so the id is set again on each update
            // as well as in buildNotification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationBuilder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
            }

            if (mApp.getFromWhere() == GearPackageManager.INSTALL_FROM_AUTO_UPDATE) {
                mNotifyManager.notify(DOWNLOADING_APP_AUTO_UPDATE_NOTI_ID, mNotificationBuilder.build());
            } else {
                mNotifyManager.notify(5568, mNotificationBuilder.build());
            }
        }
    }

    /**
     * Starts with an indeterminate bar and setOnlyAlertOnce, so later progress updates do not
     * alert again. The length limit passed to getAppNameToShow is 23, or 16 from Android N on. The
     * app's image becomes the large icon when its file exists. Otherwise, below Lollipop, a
     * download drawable is used if AutoUpdateNotificationUtil reports it larger than the icon
     * size.
     */
    private void buildNotification() {
        mNotificationBuilder = new Notification.Builder(mContext);
        int maxLength = 23;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            maxLength = 16;
        }

        File file = null;
        if (mApp.getImagePath() != null) {
            file = new File(mApp.getImagePath());
        }

        if (file != null && file.exists()) {
            Bitmap myBitmap = CommonUtils.decodeFile(file);
            mNotificationBuilder.setLargeIcon(myBitmap);
            mNotificationBuilder.setContentTitle(CommonUtils.getAppNameToShow(mApp.getName(), maxLength))
                    .setSmallIcon(R.drawable.download_anim)
                    .setContentText(mContext.getString(R.string.downloading_app))
                    .setTicker(mContext.getString(R.string.downloading_app))
                    .setOngoing(true)
                    .setProgress(100, 0, true)
                    .setOnlyAlertOnce(true);
        } else {
            mNotificationBuilder.setContentTitle(CommonUtils.getAppNameToShow(mApp.getName(), maxLength))
                    .setSmallIcon(R.drawable.download_anim)
                    .setContentText(mContext.getString(R.string.downloading_app))
                    .setTicker(mContext.getString(R.string.downloading_app))
                    .setOngoing(true)
                    .setProgress(100, 0, true)
                    .setOnlyAlertOnce(true);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (AutoUpdateNotificationUtil.isImageLargerThanNotiIconSize(R.drawable.stat_sys_download_anim0)) {
                    Bitmap myBitmap = CommonUtils.decodeFile(R.drawable.stat_sys_download_anim0);
                    mNotificationBuilder.setLargeIcon(myBitmap);
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationBuilder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
        }
    }


    // 4: request from restore
    private boolean isReqfromRestore(int from) {
        // True only for the restore source, and such downloads run with no notification at all.
        boolean result = false;
        if (from == GearPackageManager.INSTALL_FROM_RESTORE) {
            result = true;
        }
        return result;
    }
}
