/*
 * Copies message attachment files into a per-message folder on external storage and sends them to
 * a connected accessory peer through the accessory file-transfer SDK. onStartCommand hands each
 * request to sendFiles, which redirects the path and queues it in mPaths, and then to
 * sendFilesToPeer, which sends every queued path not already in flight. Each transfer id is kept
 * both in mSendId and in the "files_list" preferences, keyed by the id, so that a sticky restart
 * with a null intent can resend the paths. onTransferCompleted removes the id and counts results
 * against mTotalcount to stop the service. An out-of-space result cancels the other transfers,
 * clears the preferences and schedules a delayed stop on a handler thread.
 */
package com.samsung.accessory.saproviders.samessage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.samsung.accessory.saproviders.R;
import com.samsung.accessory.saproviders.samessage.db.SAAccessoryDbHelper;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.event.SAEventType;
import com.samsung.accessory.saproviders.samessage.sync.SASapServiceManager;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;
import com.samsung.android.sdk.accessoryfiletransfer.SAft;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Registered as its own transfer event listener, so completion and progress callbacks arrive on
 * this instance and update the shared counters and maps below.
 */
public class SAFTService extends Service implements SAFileTransfer.EventListener {
    private static final String TAG = "GM/SAFTService";

    /**
     * Delay in milliseconds before the posted self-stop runs after a low-memory failure.
     */
    private static final int SELF_STOP_TIMEOUT = 5000;
    private static final int SENDDIALOG_SHOW = 1;
    /**
     * Preference file whose keys are transfer ids written as decimal strings and whose values are
     * the paths sent under those ids.
     */
    private static final String PREF = "files_list";

    /**
     * Values held in mSendStatus through setSendStatus; onProgressChanged ignores callbacks unless
     * the status is STATE_SENDING.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_SENDING = 1;
    public static final int STATE_COMPLETED = 2;
    public static final int STATE_CANCELLED = 3;
    public static final int STATE_LOW_MEMORY = 4;
    private static final Uri MMS_PART_URI = Uri.parse("content://mms/part");

    Notification.Builder mNotifyBuilder;
    NotificationManager mNotifyManager;
    private SAPeerAgent mPeerAgent;
    private Class mSendingClass;

    private int mSendStatus = STATE_IDLE;
    private SAFileTransfer mSAFileTransfer = null;

    private ArrayList<String> mPaths = new ArrayList<String>();

    /**
     * Counts finished transfers, both successful and failed other than out-of-space; reaching
     * mTotalcount stops the service.
     */
    int mSentFileCount;
    int mTotalcount;
    /**
     * Latest start id; the self-stop timer passes it to stopSelfResult, which only stops the
     * service when no later start has arrived.
     */
    int mStartId;
    boolean useDummyNotification = false;
    /**
     * Transfer id to path for sends still in flight; sendFilesToPeer uses its values to skip paths
     * already being sent.
     */
    HashMap<Integer, String> mSendId = new HashMap<Integer, String>();

    public static String INTENT_EXTRA_PATH = "path";
    public static String INTENT_EXTRA_NAME = "name";
    public static String INTENT_EXTRA_MSG_ID = "msgId";
    /**
     * Id of the most recently completed transfer, Integer.MIN_VALUE until the first completion;
     * notifyLowMemory does not cancel this id.
     */
    int mFileCmpltdID = Integer.MIN_VALUE;

    /**
     * Reset to true for each new request and cleared after a toast is shown, so ordinary errors in
     * one batch produce one toast.
     */
    private boolean mNeedToast = true;

    private HandlerThread mSelfStopHandlerThread = null;
    private Handler mSelfStopHandler = null;

    private Toast mToast;

    /**
     * Built without a Looper, so it binds to the thread that creates the service; msg.what is the
     * transfer error code, with 9 and 11 picking their own texts and every other code the generic
     * failure text.
     */
    private final Handler mToastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int resId = R.string.sending_failed;
            switch (msg.what) {
                case 9 :
                    resId = R.string.cancel_sending;
                    break;
                case 11:
                    resId = R.string.unable_to_send;
                    break;
            }
            showToast(resId);
            mNeedToast = false;
        }
    };

    /**
     * Runs on the self-stop handler thread after the delay set in scheduleSelfStop.
     */
    private final Runnable mSelfStopTimer = new Runnable() {
        public void run() {
            stopSelfResult(mStartId);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand of SAft");

        // Stored before any branch so the delayed self-stop always refers to this latest start.
        mStartId = startId;

        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyBuilder = new Notification.Builder(this);

        // A null intent reaches a START_STICKY service when the system restarts it, so the queue
        // is rebuilt from the preferences written by sendFilesToPeer.
        if (intent == null) {
            /* resend last sent files which get from shared preference */
            SharedPreferences prefs = getSharedPreferences(PREF, MODE_PRIVATE);
            Map<String, ?> prefsMap = prefs.getAll();

            if (prefsMap != null && prefsMap.size() > 0) {
                mPaths = new ArrayList<String>();

                Set<String> set = prefsMap.keySet();
                for (String key : set) {
                    mPaths.add((String)prefsMap.get(key));
                }

                // The rebuilt intent stores a list under "path"; getStringExtra in sendFiles
                // yields null for a non-String extra, so nothing is redirected and only the
                // counters and status are reset before the restored list is sent.
                intent = new Intent();
                intent.putExtra(INTENT_EXTRA_PATH, mPaths);
                sendFiles(intent);
                sendFilesToPeer();

                return START_STICKY;
            } else {
                // With nothing saved there is no work, so the service stops and asks not to be
                // restarted.
                stopSelf();
                return START_NOT_STICKY;
            }
        } else {
            sendFiles(intent);
            sendFilesToPeer();

            return START_STICKY;
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        unregisterSAFileTransfer();
        if (mSelfStopHandlerThread != null) {
            mSelfStopHandlerThread.getLooper().quit();
            mSelfStopHandlerThread = null;
        }
        super.onDestroy();
    }

    private void showToast(int messageResId) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(getApplicationContext(), messageResId, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Trace: a request with path, name and msgId 42 is copied into the folder for message 42 and
     * the copy's path is queued; a missing msgId defaults to -1 and uses the common folder
     * directly.
     */
    public void sendFiles(Intent intent) {
        String srcPath = intent.getStringExtra(INTENT_EXTRA_PATH);
        String path = srcPath == null ? null : redirection(srcPath,
                intent.getStringExtra(INTENT_EXTRA_NAME), intent.getLongExtra(INTENT_EXTRA_MSG_ID, -1));
        Log.d(TAG, "add file path = " +  path);

        // Null comes from a missing path extra or a failed redirection; nothing is queued then,
        // but the batch state below is still reset.
        if (path != null) {
            mPaths.add(path);
        }

        mSentFileCount = 0;
        mNeedToast = true;
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels a self-stop scheduled after a low-memory failure, so a new request within the
        // delay keeps the service running.
        if (mSelfStopHandler != null) {
            mSelfStopHandler.removeCallbacks(mSelfStopTimer);
        }
        setSendStatus(STATE_SENDING);
    }

    private void sendFilesToPeer() {
        Log.d(TAG, "sendFilesToPeer");

        // An empty queue marks the batch completed without touching the preferences or the
        // transfer object.
        if (mPaths != null && mPaths.size() > 0) {
            Log.d(TAG, "mPaths are : "+ mPaths.toString());
        } else {
            setSendStatus(STATE_COMPLETED);
            return;
        }

        // Counts every queued path, including ones already in flight and skipped below; with three
        // queued and one in flight, the total is 3 but only two new sends start.
        mTotalcount = mPaths.size();
        Log.d(TAG, "sendFilesToPeer mTotalCount : " + mTotalcount);

        createFileTransfer();
        setSendStatus(STATE_SENDING);

        /* Make shared preferences in order to resend files when error occurs */
        SharedPreferences prefs = getSharedPreferences(PREF, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        // The peer agent is fetched again on each call; if the manager instance is null, the agent
        // from the previous call is reused.
        if( SASapServiceManager.getInstance() != null) {
            Log.d(TAG,"SASapServiceManager.getInstance().getPeerAgentFromService() is" + SASapServiceManager.getInstance().getPeerAgentFromService());
            mPeerAgent = SASapServiceManager.getInstance().getPeerAgentFromService();
        }

        Log.w(TAG, "mSAFileTransfer : " + mSAFileTransfer + ", mPeerAgent : " + mPeerAgent);
        // With no transfer object or no peer, no sends start, yet the commit below still runs with
        // no pending changes.
        if (mSAFileTransfer != null && mPeerAgent !=null) {
            for (String path : mPaths) {
                try {
                    // A path that already has a transfer id is skipped. Paths listed after it
                    // are still sent.
                    if (mSendId.containsValue(path)) {
                        Log.d(TAG, "already sending, skip.");
                        continue;
                    }

                    Log.d(TAG, "final sending");
                    int id = mSAFileTransfer.send(mPeerAgent, path);
                    Log.d(TAG, "send id : " + id);
                    /* fill the shared preference for resending files when error occurs */
                    edit.putString(String.valueOf(id), path);
                    mSendId.put(id, path);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        edit.commit();
    }

    /**
     * Create a File Transfer object and add a File Transfer event listener
     */
    private void createFileTransfer() {
        Log.d(TAG, "createFileTransfer");

        // The transfer object is built once and reused by later batches until
        // unregisterSAFileTransfer clears it.
        if (mSAFileTransfer == null) {
            SAft mSAFt = new SAft();
                try {
                    mSAFt.initialize(this);
                } catch (SsdkUnsupportedException e) {
                    // try to handle SsdkUnsupportedException
                    if (e.getType() == SsdkUnsupportedException.DEVICE_NOT_SUPPORTED) {
                        Log.e(TAG, "SsdkUnsupportedException DEVICE_NOT_SUPPORTED");
                    } else if (e.getType() == SsdkUnsupportedException.LIBRARY_NOT_INSTALLED) {
                        Log.e(TAG, "SsdkUnsupportedException LIBRARY_NOT_INSTALLED");
                    } else {
                        Log.e(TAG, "SsdkUnsupportedException e.getType() : " + e.getType());
                    }
                    e.printStackTrace();
                    // On any initialization failure mSAFileTransfer stays null, so sendFilesToPeer
                    // starts no sends.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // Without an accessory agent no transfer object is created and the same null
                // outcome follows.
                if( SASapServiceManager.getInstance() != null && SASapServiceManager.getInstance().getSAAgent() !=null){
                    Log.d(TAG,"SASapServiceManager.getInstance().getSAAgent() is" + SASapServiceManager.getInstance().getSAAgent());
                    mSAFileTransfer = new SAFileTransfer(SASapServiceManager.getInstance().getSAAgent(),this);
                }
        }
    }

    /**
     * Steps through mPaths on a background thread, pausing two seconds per file; progress is 100
     * times the files already stepped over divided by the total, so four files show 0, 25, 50 and
     * 75 before the final completed text.
     */
    private void showDummyNotification(){
        new Thread(new Runnable(){
            public void run(){
                int filesTotalCount = mPaths.size();
                int filesSentCount = 0;
                for (String path : mPaths) {
                    String filename = path.substring(path.lastIndexOf("/")+1);
                    int progress = (100 * filesSentCount) / filesTotalCount;
                    mNotifyBuilder
                    .setProgress(100, progress ,false)
                    .setOnlyAlertOnce(true);
                    mNotifyBuilder.setContentText("Send files to Gear:" +filename+ " " +(filesSentCount + 1) + "/" + filesTotalCount + " files");

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        mNotifyBuilder.setChannelId("a.GENERAL_NOTIFICATION_CHANNEL_ID");
                    }

                    setSendStatus(STATE_SENDING);
                    filesSentCount++;
                    mSentFileCount++;
                    startForeground(1, mNotifyBuilder.build());
                    try {
                        Thread.sleep(2000);
                        Log.d(TAG, "update progress");
                    } catch (InterruptedException e) {
                        Log.d(TAG, "sleep failure");
                    }
                }
                setSendStatus(STATE_COMPLETED);
                mNotifyBuilder.setContentText("Send completed")
                .setProgress(0, 0, false)
                .setOngoing(false)
                .setOnlyAlertOnce(true);
                startForeground(1, mNotifyBuilder.build());
            }
        },"THR:SAFTService").start();
        // Puts the service in the foreground at once with the builder's current contents while the
        // thread updates it.
        startForeground(1, mNotifyBuilder.build());
    }

    /**
     * With text "a.jpg", fileNum 2, progress 40 and mTotalcount 3, the title ends in "(2/3)" and
     * the info reads "40%"; id 1 is the same id the foreground calls use, so this replaces that
     * notification.
     */
    private void updateProgressNotification(final String text, int fileNum, int progress){
        mNotifyBuilder.setProgress(100, progress, false);
            mNotifyBuilder.setContentText(text)
                    .setContentInfo(String.format("%d%%", progress))
                    .setContentTitle(String.format("%s (%d/%d)", getResources().getString(R.string.send_files_to_gear),fileNum, mTotalcount))
                    .setOnlyAlertOnce(true);
        mNotifyManager.notify(1, mNotifyBuilder.build());
    }

    /**
     * Called from onTransferCompleted after mFileCmpltdID is set, so every pending transfer except
     * the one that reported the error is cancelled.
     */
    private void notifyLowMemory() {
        synchronized (mSendId) {
            if (null != mSAFileTransfer && !mSendId.isEmpty()) {
                Set<Integer> filesTransferIds = mSendId.keySet();
                for (int fileTransId : filesTransferIds) {
                    Log.w(TAG, "cancel id : " + fileTransId);
                    if (fileTransId != mFileCmpltdID) {
                        mSAFileTransfer.cancel(fileTransId);
                    }
                }
            }
            // Clearing inside the lock keeps the map consistent with the synchronized removal in
            // onTransferCompleted.
            mSendId.clear();
        }
        setSendStatus(STATE_LOW_MEMORY);
        mSentFileCount = 0;
        /* clean up the shared preferences when low memory happens */
        getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().clear().commit();
        scheduleSelfStop();
    }

    public int getSendStatus() {
        return mSendStatus;
    }

    private void setSendStatus(int status) {
        Log.d(TAG, "setSendStatus : " + status);
        mSendStatus = status;
    }

    /**
     * Only drops the reference; no SDK call is made on the transfer object.
     */
    void unregisterSAFileTransfer() {
        if (mSAFileTransfer != null) {
            mSAFileTransfer = null;
        }
    }

    /**
     * The handler thread is created lazily on first use, and onDestroy quits its looper.
     */
    private void scheduleSelfStop(int timeout) {
        Log.w(TAG, "scheduleSelfStop");

        if (mSelfStopHandlerThread == null || mSelfStopHandler == null) {
            mSelfStopHandlerThread = new HandlerThread("MusicTransferHandlerThread");
            mSelfStopHandlerThread.start();
            Looper looper = mSelfStopHandlerThread.getLooper();
            // getLooper returns null when the thread is not alive, in which case no handler is
            // made and no stop is scheduled.
            if (looper != null) {
                mSelfStopHandler = new Handler(looper);
            }
        }

        if (mSelfStopHandler != null) {
            // Removing any pending timer first means repeated calls restart the delay instead of
            // queuing several stops.
            mSelfStopHandler.removeCallbacks(mSelfStopTimer);
            mSelfStopHandler.postDelayed(mSelfStopTimer, timeout);
        }
    }

    private void scheduleSelfStop() {
        scheduleSelfStop(SELF_STOP_TIMEOUT);
    }

    /**
     * Only logs; progress is not turned into notification updates here.
     */
    @Override
    public void onProgressChanged(int id, int progress) {
        Log.i(TAG, "onProgressChanged transId : " + id + ", Progress : " + progress);

        if (getSendStatus() != STATE_SENDING) {
            Log.w(TAG, "mSendStatus : " + mSendStatus);
            return;
        }

        if (!mSendId.containsKey(id)) {
            Log.w(TAG, "mSendId is stranger");
        }
    }

    @Override
    public void onTransferCompleted(int id, String path, int errorCode) {
        Log.d(TAG, "onTransferCompleted id : " + id + ", result : " + errorCode);

        /* remove value of this transId in the shared preferences list*/
        SharedPreferences prefs = getSharedPreferences(PREF, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        String key = String.valueOf(id);
        edit.remove(key);
        edit.commit();

        mFileCmpltdID = id;

        // Trace with mTotalcount 3: a success, a failure with code 5 and another success raise the
        // count to 3, which stops the service; only the all-success path also sets
        // STATE_COMPLETED.
        if (SAFileTransfer.ERROR_NONE == errorCode) {
            mSentFileCount++;
            Log.d(TAG, "SUCCESS mSentFileCount : " + mSentFileCount + ", mTotalcount : " + mTotalcount);

            mSendId.remove(id);
            if (mSentFileCount == mTotalcount) {
                setSendStatus(STATE_COMPLETED);
                mSentFileCount = 0;
                stopSelf();
            }
        } else {
            // The out-of-space branch does not add to mSentFileCount, shows its toast whatever
            // mNeedToast is, and leaves the stop to the timer from notifyLowMemory.
            if (11 == errorCode) { //ERROR_SPACE_NOT_AVAILABLE
                Log.d(TAG, "ERROR_SPACE_NOT_AVAILABLE");
                notifyLowMemory();
                mToastHandler.sendEmptyMessage(errorCode);
            } else {
                Log.e(TAG, "onTransferCompleted ErrorCode : " + errorCode);

                mSentFileCount++;

                // Only the first ordinary failure in a batch shows a toast, since the handler
                // clears mNeedToast after showing one.
                if (mNeedToast) {
                    mToastHandler.sendEmptyMessage(errorCode);
                }

                if (mSentFileCount == mTotalcount) {
                    mSentFileCount = 0;
                    stopSelf();
                }
            }
        }

        // A second removal under the lock is harmless when the success branch already removed the
        // id.
        synchronized (mSendId) {
            mSendId.remove(id);
        }
    }

    @Override
    public void onTransferRequested(int id, String fileName) {
        Log.d(TAG, "onTransferRequested(), transId = " + id + " path = " + fileName);
    }

    @Override
    public void onCancelAllCompleted(int errorCode) {
        Log.d(TAG, "onCancelAllCompleted(), errorCode = " + errorCode);
    }

    /**
     * Returns the path of a copy kept under <external storage>/SAProviders/FileTransfer/, or null
     * when the copy cannot be made or would leave that folder.
     */
    public String redirection(String oldFilePath, String dstFileName, long msgId) {
        String commonDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SAProviders";
        Log.d(TAG, "commonDir = " + commonDirPath);

        String dirPath = commonDirPath + File.separatorChar + "FileTransfer" + File.separatorChar;
        // The type index comes from getMsgType, which yields 0 when no row matches; it is looked
        // up even for -1 but only used in the path when a msgId was given.
        String msgType = SAEventType.NAME[getMsgType(msgId)];
        if (msgId != -1) {
            dirPath = dirPath + msgType + File.separatorChar + msgId + File.separatorChar;
        }
        Log.d(TAG, "specificDir = " + dirPath);

        File dir = new File(dirPath);
        // mkdirs returns true only when it creates the folder now, so the .nomedia marker is
        // written once, when the folder first appears.
        if (dir.mkdirs()) {
            File noMediaFile = new File(dirPath + ".nomedia");
            try {
                noMediaFile.createNewFile();
                Log.d(TAG, "makeDirectoryToCopyImage, created .nomedia file");
            } catch (IOException e) {
                Log.d(TAG, "makeDirectoryToCopyImage, cannot create .nomedia file");
                e.printStackTrace();
            }
        }

        if (dir.exists()) {
            Log.d(TAG, "fileName = " + dstFileName);
            File oldFile = new File(oldFilePath);
            // A source already at its destination is not queued again.
            if (oldFilePath.equals(dirPath + dstFileName)) {
                return null;
            }

            File newFile = new File(dirPath + dstFileName);
            // A name such as "../x" resolves outside the folder and is rejected.
            if (!isInsideDirectory(dir, newFile)) {
                Log.e(TAG, "file name leads outside of " + dirPath);
                return null;
            }
            // An existing copy is reused as is, so its contents are not checked against the
            // source.
            if (!newFile.exists()) {
                try {
                    Log.d(TAG, "image file backup from " + oldFile.toString() +" to " + newFile.toString());
                    // The source is looked up as an MMS part by its stored path; when no part
                    // matches, the Uri is null, no file is written and the check below returns
                    // null.
                    copyFile(getMmsPartUri(getApplicationContext(), oldFile.getPath()), newFile.getPath());
                    if (!newFile.exists()) {
                        return null;
                    }
                } catch (OutOfMemoryError e) {
                    Log.e(TAG, "OutOfMemoryError occured!");
                    return null;
                }
            } else {
                Log.d(TAG, "same file already exits, send without saving");
            }

            String redirectionPath = newFile.toString();
            Log.d(TAG, "redirection file path = " + redirectionPath);
            return redirectionPath;
        } else {
            return null;
        }
    }

    /**
     * Appending the separator keeps "/a/b2/f" from matching base "/a/b"; canonical paths resolve
     * ".." and links first, and an I/O error counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The source is read through the MMS part provider, not by file path. A null Uri copies
     * nothing. The output file is opened before the stream is checked; when the stream is null or
     * the copy fails, the file at dstPath is removed. Errors are only logged.
     */
    private void copyFile(Uri srcUri, String dstPath) {
        FileOutputStream fos = null;
        InputStream is = null;
        boolean copied = false;

        try {
            if (srcUri != null) {
                is = getApplicationContext().getContentResolver().openInputStream(srcUri);
                fos = new FileOutputStream(dstPath);

                if (is == null) {
                    Log.e(TAG, "copyFile inputStream is null");
                } else {
                    // Copies in 1024-byte chunks until read returns -1; copied is set only after
                    // the whole stream has been written.
                    byte[] buffer = new byte[1024];
                    int readSize = 0;

                    while ((readSize = is.read(buffer, 0, buffer.length)) != -1) {
                        fos.write(buffer, 0, readSize);
                    }
                    copied = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException occured!");
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException occured!");
                }
            }
            if (!copied) {
                new File(dstPath).delete();
            }
        }
    }

    public static Uri getMmsPartUri(Context context, String filePath) {
        Cursor cursor = null;
        Uri imageUri = null;

        try {
            cursor = context.getContentResolver().query(MMS_PART_URI, new String[] { "_id" }, "_data is ?",
                    new String[] { filePath }, null);

            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                Log.d(TAG, "id = " + id);
                imageUri = Uri.withAppendedPath(MMS_PART_URI, Long.toString(id));
                Log.d(TAG, "Uri = " + imageUri);
            } else {
                Log.e(TAG, "getMmsPartUri Cursor is null");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return imageUri;
    }

    /**
     * Reads column 1 of the message row found by id; a null cursor or empty result gives 0, and
     * the value is used as an index into SAEventType.NAME.
     */
    private int getMsgType(long id) {
        int type = 0;
        Cursor c = null;
        try {
            c = SAAccessoryDbHelper.getCursorById(getApplicationContext(), 0, id);

            if (c == null) {
                return 0;
            }
            if (!c.moveToFirst()) {
                return 0;
            }

            type = c.getInt(1);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return type;
    }
}
