/*
 * Runs cloud backup, cloud restore and a backup-listing pass for the connected wearable as a chain
 * of Handler messages on one worker thread. The public entry points check or queue the current
 * task, record the context, start the thread and post the first message. The steps run in order:
 * fetch account auth, page through the device list, then query each device's backups. A listing
 * pass stops after picking the best backup. A backup continues with a wearable-side backup, builds
 * a file, then uploads, sets items and commits it. A restore downloads the chosen file, moves it
 * locally and starts a wearable restore. HTTP callbacks and local broadcast receivers only turn
 * results into new messages for the same handler. The STOP step either starts the task queued in
 * mFutureTask or tears down the thread and resets all state.
 */
package com.samsung.android.hostmanager.br.scloud;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.aidl.CloudBackupInfo;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.aidl.IHostManagerListener;
import com.samsung.android.hostmanager.br.BNRNotificationUtil;
import com.samsung.android.hostmanager.br.scloud.autobackup.AutoBackupTriggerService;
import com.samsung.android.hostmanager.br.scloud.util.AuthParams;
import com.samsung.android.hostmanager.br.scloud.util.Const;
import com.samsung.android.hostmanager.br.scloud.util.HTTPRequest;
import com.samsung.android.hostmanager.br.scloud.util.LifetimeLog;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.SAPHolder;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Eagerly created singleton. The public methods run on the caller's thread and only set fields and
 * post messages. MessagesHandler and the callbacks then read and change the same fields while a
 * run is in progress.
 */
public class SCloudBNRManager {
    private static String TAG = SCloudBNRManager.class.getSimpleName();
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares one
     * set of run state.
     */
    private static SCloudBNRManager sInstance = new SCloudBNRManager();


    /**
     * Replaced by every accepted start request. The handler uses it for the files directory,
     * broadcasts, preferences and notifications until the run stops.
     */
    private Context mContext;
    NotificationManager notificationManager;
    /**
     * The worker thread lives only while a run is in progress. STOP quits it and nulls this field,
     * and intitWorkerThread creates a new one for the next run.
     */
    private HandlerThread mWorkerThread = null;
    /**
     * A null handler means no run is active. stopSCloudBNRManagerOperations, the broadcast
     * receiver and the HTTP callback all check for null and drop their work when the run has
     * already ended.
     */
    private Handler mHandler = null;
    /**
     * At most one receiver is registered at a time, one for each wait on a broadcast (token,
     * backup file, restore file, local backup, local restore). The matching response step
     * unregisters it and clears this field.
     */
    private LocalBroadcastReceiver mBroadcastReceiver = null;
    /**
     * Backups collected from the per-device restore queries of the current run. The listing pass
     * picks a restore candidate from it, and makeCommitBody reads it to keep other gear models'
     * entries.
     */
    private ArrayList<CloudBackupInfo> mBackupInfo = null;
    /**
     * In a backup it holds the record built from the upload result before set items runs. In a
     * listing pass that has a restore waiting, it holds the chosen backup, whose id STOP copies
     * into mFileIdToRestore.
     */
    private CloudBackupInfo mUpdatedBackupInfo = null;
    /**
     * Id of the cloud file that the download step fetches. The download step refuses to run when
     * this is null or empty.
     */
    private String mFileIdToRestore = null;
    private AuthParams mAuthData = null;
    /**
     * Retry count shared by every failing step except the restore query. It is reset when a run
     * starts and when the device list finishes paging.
     */
    private int mRetryCounter = 0;
    /**
     * Retry count for failed restore queries. It is reset once all pending restore responses have
     * arrived.
     */
    private int mGetListRetryCounter = 0;
    /**
     * Limits re-authentication after bad-access-code errors to three per run. STOP and
     * intitWorkerThread reset it.
     */
    private int mSAAccessCodeRequestCounter = 0;
    /**
     * Number of restore queries still waiting for an answer. The response step moves on once this
     * drops to zero or below.
     */
    private int mPendingRestoreResponses = 0;
    /**
     * Static list of device ids that grows across every page of the list call. It is cleared when
     * a run starts and whenever the list call begins again from page one.
     */
    private static final ArrayList<String> restoreDeviceList = new ArrayList<>();


    /**
     * Values held by mCurrentTask and mFutureTask.
     */
    private static class STATE {
        public static final int IDLE = 0;
        public static final int BACKUP = 2;
        public static final int RESTORE = 3;
        public static final int GET_DATA = 4;
    }

    /**
     * Only IDLE lets getBackupData start, and doBackup and doRestore queue their work through
     * mFutureTask while a run is active.
     */
    private int mCurrentTask = STATE.IDLE;
    private int mFutureTask = STATE.IDLE; //Keeps track of next task, if current task is ongoing

    /**
     * These values travel in Message.arg1. Response steps branch on arg1 equal to NO_ERROR.
     */
    final static int NO_ERROR = 0;
    final static int ERROR = 1;
    /**
     * Marks a retried call message. The call steps do not read arg1, so a retry runs exactly like
     * a first attempt.
     */
    final static int NO_ERROR_RETRY = -1;

    //File id, hash, size of the uploaded file
    private static final String UPLOAD_FILEID = "file_id";
    /**
     * These keys serve as Bundle keys between steps and also as JSON keys in the upload response
     * and the set-items body. UPLOAD_FILEID also names the download URL parameter.
     */
    private static final String UPLOAD_FILEHASH = "hash";
    private static final String UPLOAD_FILESIZE = "size";

    /**
     * Chooses restore type 6 instead of 5 when the wearable restore is started.
     */
    private boolean mIsRestoreAfterReset = false;

    /**
     * Number of apps reported by the local backup complete broadcast. It is written into the
     * uploaded file's name field, the stored backup record and the backup complete intent.
     */
    private int mReinstallAppsCount = 0;

    /**
     * When set, the auth step ignores stored params and asks for a fresh token. Bad-access-code
     * handling sets it, and the auth step clears it once the new request is sent.
     */
    private boolean mIsReceiveBadSAToken = false;

    public static SCloudBNRManager getInstance() {
        return sInstance;
    }

    public int getCurrentState() {
        return mCurrentTask;
    }

    /**
     * Writes the task directly, with none of the entry-point checks. Any non-IDLE value makes
     * getBackupData refuse and makes doBackup and doRestore refuse or queue.
     */
    public void setCurrentState(int state) {
        mCurrentTask = state;
    }

    /**
     * Lists the cloud backups and reports them to subscribers without restoring anything. It runs
     * only when no other task is active.
     */
    public void getBackupData(Context context) {
        LifetimeLog.i(TAG, "getBackupData API");


        if (mCurrentTask != STATE.IDLE) {
            LifetimeLog.i(TAG, "Busy now. Ignore the request");
            return;
        }

        // The device list is static and outlives runs, so it is emptied here before new pages are
        // added.
        SCloudBNRManager.restoreDeviceList.clear();
        mContext = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Resets the three retry counters and makes sure a live worker thread and handler exist
        // before the first message is posted.
        intitWorkerThread();
        mCurrentTask = STATE.GET_DATA;
        // Starts the step chain with message code 1 and arg1 of NO_ERROR.
        Message msg = mHandler.obtainMessage(1, 0, 0);
        mHandler.sendMessage(msg);
    }



    /**
     * The API is responsible for
     *  1. Fetching the SA AuthKey and SCloud grant,
     *  2. Providing local cache of (current phone + current wear type) & uploading SCloud server
     */
    public void doBackup(Context context) {
        // The backup notification is posted before the busy checks, so it also appears for a
        // request that is ignored or queued.
        BNRNotificationUtil.postBackupNotificationPhase1(context);

        LifetimeLog.i(TAG, "doBackup API");


        if (mCurrentTask == STATE.BACKUP) {
            LifetimeLog.i(TAG, "Backup is already working. Ignore the request");
            return;
        }

        if (mCurrentTask == STATE.RESTORE || mCurrentTask == STATE.GET_DATA) {
            // Step 24 starts this backup once the running task ends, unless a restore already
            // waits for this GET_DATA pass.
            if (mFutureTask != STATE.RESTORE) {
                mFutureTask = STATE.BACKUP;
            }
            LifetimeLog.i(TAG, "Restore is working now. Run backup when restore is done");
            return;
        }
        // Starting a backup directly: it clears the shared device list, takes this context and
        // begins a BACKUP run.
        SCloudBNRManager.restoreDeviceList.clear();
        mContext = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        intitWorkerThread();
        mCurrentTask = STATE.BACKUP;
        Message msg = mHandler.obtainMessage(1, 0, 0);
        mHandler.sendMessage(msg);
    }


    /**
     * The API is responsible for
     *  1. Fetching the SA AuthKey and SCloud grant
     *  2. Fetching the list of data stored on SCloud,
     *  3. Find the best fit for current (phone + wear type) and then download that backup & dump it to wear.
     */
    public void doRestore(Context context, String deviceId, boolean isRestoreAfterReset) {

        LifetimeLog.i(TAG, "doRestore API "+ isRestoreAfterReset + " "+ deviceId);
        // As with backup, the notification is posted before the checks, so a request that is
        // ignored or queued still shows it.
        BNRNotificationUtil.postRestoringNotificationPhase1(context);
        if (mCurrentTask == STATE.RESTORE) {
            LifetimeLog.i(TAG, "Restore is already working. Ignore the request");
            return;
        }

        if (mCurrentTask == STATE.BACKUP || mCurrentTask == STATE.GET_DATA) {
            // Step 24 starts this restore once the running task ends, provided a backup file id is known
            // by then.
            mFutureTask = STATE.RESTORE;
            LifetimeLog.i(TAG, "Backup is working now. Run restore when backup is done");
            return;
        }

        SCloudBNRManager.restoreDeviceList.clear();
        mContext = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Stored only for a restore started directly. A restore queued behind another task keeps
        // the value from an earlier call.
        mIsRestoreAfterReset = isRestoreAfterReset;

        intitWorkerThread();
        // A restore always begins with a listing pass that chooses the backup file. STOP then
        // turns the queued RESTORE into the real download.
        getDataForRestore();
    }



    /**
     * Runs the listing pass with RESTORE queued, so that STOP starts the restore once a backup
     * with an id has been chosen.
     */
    private void getDataForRestore() {
        Log.i(TAG, "getDataForRestore () ");

        mCurrentTask = STATE.GET_DATA;
        mFutureTask = STATE.RESTORE;
        Message msg = mHandler.obtainMessage(1, 0, 0);
        mHandler.sendMessage(msg);
    }



    /**
     * Queues an error STOP behind any messages already waiting, so the current step finishes
     * first. errorCode and errorMsg reach subscribers as a CloudBackupInfo. The call does nothing
     * when no run is active.
     */
    public void stopSCloudBNRManagerOperations(int errorCode, String errorMsg) {
        Log.i(TAG, "stopSCloudBNRManagerOperations mHandler="+mHandler);
        if (mHandler == null) return;

        Message msg = mHandler.obtainMessage();
        msg.what = Const.STOP_SCLOUD_BACKUP_MANAGER;
        msg.arg1 = ERROR;
        msg.arg2 = errorCode;
        msg.obj = errorMsg;
        mHandler.sendMessage(msg);
    }

    /**
     * Resets the retry counters on every start. An alive thread is reused, and a new handler is
     * created only together with a new thread.
     */
    private void intitWorkerThread() {
        mRetryCounter = 0;
        mGetListRetryCounter = 0;
        mSAAccessCodeRequestCounter = 0;

        if (mWorkerThread == null || !mWorkerThread.isAlive()) {
            Log.i(TAG, "intitWorkerThread");
            mWorkerThread = new HandlerThread("SCLOUDGEARM");
            mWorkerThread.start();
            Looper looper = mWorkerThread.getLooper();
            mHandler = new Handler(looper, new MessagesHandler());
        }
    }

    /**
     * Holds one case per step. A case either posts the next step at once, or starts asynchronous
     * work whose callback or broadcast posts the matching response step later.
     */
    private class MessagesHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Each case fills in this single reply and sends it. Cases that wait for a callback or
            // broadcast leave it unsent.
            Message rMsg = mHandler.obtainMessage();
            String basePath = mContext.getFilesDir().toString() + File.separator;

            switch (msg.what) {
                case Const.GET_SAMSUNG_ACCOUNT_AUTH_DATA:
                    Log.i(TAG, "GET_SAMSUNG_ACCOUNT_AUTH_DATA");
                    // Without a valid device serial number the run stops with code -1 before any
                    // account or network work is done.
                    if (!AuthParams.isDeviceSerialValid(mContext)) {
                        Log.e(TAG, "Invalid device serial number");
                        rMsg.what = Const.STOP_SCLOUD_BACKUP_MANAGER;
                        rMsg.arg1 = ERROR;
                        rMsg.arg2 = -1;
                        rMsg.obj = new String("Invalid device serial number");
                        mHandler.sendMessage(rMsg);
                        return true;
                    }

                    //Report initial progress to subscribers
                    sendProgressUpdateToSubscribers(0, 1);

                    if (CommonUtils.isSamsungDevice()) {
                        // Uses stored auth params when possible. The network steps send these
                        // params as URL parameters.
                        mAuthData = TaskSAAuth.getAuthParamsFromSharedPreferences(mContext);
                        //Request a new token if none is stored or the stored one was rejected
                        if (mAuthData == null || mIsReceiveBadSAToken) {
                            // A false result means no account is present, and an error STOP is
                            // queued. The receiver is still registered below, so that later token
                            // broadcasts reach the handler until STOP unregisters it.
                            if (!new TaskSAAuth().getAuthParams(mContext)) {
                                Log.e(TAG, "There is no Samsung account");
                                rMsg.what = Const.STOP_SCLOUD_BACKUP_MANAGER;
                                rMsg.arg1 = ERROR;
                                rMsg.arg2 = -1;
                                rMsg.obj = new String("There is no Samsung account");
                                mHandler.sendMessage(rMsg);
                            }
                            mIsReceiveBadSAToken = false;
                            // Both the token-received and token-failure broadcasts become
                            // SAMSUNG_ACCOUNT_AUTH_DATA_RECEIVED, with arg1 showing the outcome.
                            mBroadcastReceiver = new LocalBroadcastReceiver();
                            IntentFilter filter = new IntentFilter();
                            filter.addAction(Const.INTENT_SA_TOKEN_FAILURE);
                            filter.addAction(Const.INTENT_SA_TOKEN_RECEIVED);
                            LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, filter);
                        } else {
                            Log.i(TAG, "GET_SAMSUNG_ACCOUNT_AUTH_DATA " + mAuthData.toString());
                            rMsg.arg1 = NO_ERROR;
                            rMsg.what = Const.SAMSUNG_ACCOUNT_AUTH_DATA_RECEIVED;
                            mHandler.sendMessage(rMsg);
                        }
                    } else {
                        // When CommonUtils.isSamsungDevice() is false, the params stored for the
                        // connected Gear device are used. No token is requested, and the run stops
                        // when none are stored.
                        final String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                        mAuthData = TaskSAAuth.getAuthParamsFromSharedPreferencesNonSamsung(mContext, deviceId);
                        if (mAuthData != null) {
                            Log.i(TAG, "GET_SAMSUNG_ACCOUNT_AUTH_DATA NON SAMSUNG" + mAuthData.toString());
                            rMsg.arg1 = NO_ERROR;
                            rMsg.what = Const.SAMSUNG_ACCOUNT_AUTH_DATA_RECEIVED;
                            mHandler.sendMessage(rMsg);
                        } else {
                            rMsg.what = Const.STOP_SCLOUD_BACKUP_MANAGER;
                            rMsg.arg1 = ERROR;
                            rMsg.arg2 = -1;
                            rMsg.obj = new String("There is no Samsung account");
                            mHandler.sendMessage(rMsg);
                        }
                    }
                    break;
                // A RESTORE goes straight to the download, because the file id was already chosen
                // by the listing pass. BACKUP and GET_DATA first list the devices.
                case Const.SAMSUNG_ACCOUNT_AUTH_DATA_RECEIVED:
                    Log.i(TAG, "SAMSUNG_ACCOUNT_AUTH_DATA_RECEIVED");
                    if (msg.arg1 == NO_ERROR) {
                        rMsg.arg1 = NO_ERROR;
                        if (mCurrentTask == STATE.RESTORE) {
                            rMsg.what = Const.DOWNLOAD_SCLOUD_API_CALL;
                        } else {
                            rMsg.what = Const.LIST_SCLOUD_API_CALL;
                        }
                    } else {
                        rMsg.what = Const.STOP_SCLOUD_BACKUP_MANAGER;
                        rMsg.arg1 = ERROR;

                        // Failures that carry no known code arrive with arg2 0 and are reported as
                        // -1. Codes mapped from a token failure pass through unchanged.
                        if (msg.arg2 == 0) {
                            rMsg.arg2 = -1;
                        } else {
                            rMsg.arg2 = msg.arg2;
                        }

                        rMsg.obj = new String("Samsung account auth error");
                    }


                    // Runs on both the stored-params path and the broadcast path, so the token
                    // receiver never outlives this step.
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
                    mBroadcastReceiver = null;

                    // Losing the network overrides any success or failure decided above and stops
                    // the run with code 2.
                    if (!isNetworkConnected(mContext)) {
                        rMsg.what =  Const.STOP_SCLOUD_BACKUP_MANAGER;
                        rMsg.arg1 =  ERROR;
                        rMsg.arg2 =  2;

                    }
                    mHandler.sendMessage(rMsg);
                    break;
                case Const.LIST_SCLOUD_API_CALL:
                    Log.i(TAG, "LIST_SCLOUD_API_CALL");
                    // The list starts again from page one here, whether on a first attempt or a
                    // retry, so ids from an earlier attempt must not remain.
                    SCloudBNRManager.restoreDeviceList.clear();
                    new HTTPRequest("/backup/v1/list/gear", "GET")
                        .addURLParams(mAuthData.params())
                        .setJsonCallback(new SCloudAPICallback(Const.LIST_SCLOUD_API_RESPONSE))
                        .execute();
                    break;
                case Const.LIST_SCLOUD_API_RESPONSE:
                    Log.i(TAG, "LIST_SCLOUD_API_RESPONSE");

                    if (msg.arg1 == NO_ERROR) {
                        Bundle data = msg.getData();
                        // More pages exist. The next page is requested with the returned next link
                        // as the start parameter, and its ids are added to the same static list.
                        if (data.getBoolean(Const.HAS_MORE_DATA)) {
                            HTTPRequest request = new HTTPRequest("/backup/v1/list/gear", "GET");
                            Map<String, String> urlParams = mAuthData.params();
                            String nextLink = data.getString(Const.PARAM_NEXT);
                            urlParams.put(Const.PARAM_START, nextLink);
                            request.addURLParams(urlParams)
                                .setJsonCallback(new SCloudAPICallback(Const.LIST_SCLOUD_API_RESPONSE))
                                .execute();
                        } else {
                            // Last page: the bundle passed on holds every device id collected over
                            // all pages.
                            rMsg.what = Const.RESTORE_SCLOUD_API_CALL;
                            rMsg.arg1 = NO_ERROR;
                            rMsg.setData(msg.getData());
                            mHandler.sendMessage(rMsg);
                            mRetryCounter = 0;
                        }
                    } else {
                        // A bad access code discards the current token and runs the auth step
                        // again with a fresh token request. This happens at most three times per
                        // run, after which the error goes to the retry logic.
                        if (msg.obj != null && msg.arg2 == Const.HTTP_ERROR_BAD_ACCESS_CODE && mSAAccessCodeRequestCounter < 3) { //Invalid access code
                            mAuthData = null;
                            mIsReceiveBadSAToken = true;
                            rMsg.what = Const.GET_SAMSUNG_ACCOUNT_AUTH_DATA;
                            rMsg.arg1 = NO_ERROR;
                            mHandler.sendMessage(rMsg);
                            mSAAccessCodeRequestCounter++;
                        } else {
                            doRetryIfAvailable(Const.LIST_SCLOUD_API_CALL, msg.arg2, (String) msg.obj);
                        }
                    }
                    break;
                case Const.MAKE_BACKUP_FILE:
                    Log.i(TAG, "MAKE_BACKUP_FILE");
                    // Registers for the backup-file ready and failure broadcasts before
                    // prepareBackupFile is called, so that its answer reaches
                    // MAKE_BACKUP_FILE_RESPONSE.
                    mBroadcastReceiver = new LocalBroadcastReceiver();
                    IntentFilter filter1 = new IntentFilter();
                    filter1.addAction(Const.INTENT_BACKUP_FILE_READY);
                    filter1.addAction(Const.INTENT_BACKUP_FILE_FAILURE);
                    LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, filter1);


                    TaskFileHelper.getInstance().prepareBackupFile(mContext);
                    break;
                case Const.MAKE_BACKUP_FILE_RESPONSE:
                    Log.i(TAG, "MAKE_BACKUP_FILE_RESPONSE");
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
                    mBroadcastReceiver = null;
                    if (msg.arg1 == NO_ERROR) {
                        rMsg.arg1 = NO_ERROR;
                        rMsg.what = Const.UPLOAD_SCLOUD_API_CALL;
                        // The upload needs the network, so the run stops with code 2 even though
                        // the file is ready.
                        if (!isNetworkConnected(mContext)) {
                            rMsg.what = Const.STOP_SCLOUD_BACKUP_MANAGER;
                            rMsg.arg1 = ERROR;
                            rMsg.arg2 = 2;
                        }
                    } else {
                        rMsg.arg1 = ERROR;
                        rMsg.what = Const.STOP_SCLOUD_BACKUP_MANAGER;
                    }
                    mHandler.sendMessage(rMsg);
                    break;
                case Const.UPLOAD_SCLOUD_API_CALL:
                    Log.i(TAG, "UPLOAD_SCLOUD_API_CALL");
                    // FileProgressCallback receives the upload code but acts only on the download
                    // code, so upload progress is only logged. The upload result comes through
                    // SCloudAPICallback.
                    new HTTPRequest("/backup/v1/upload", "POST")
                        .addURLParams(mAuthData.params())
                        .setFilePayload(basePath + Const.FILENAME_TO_BACKUP, new FileProgressCallback(Const.UPLOAD_SCLOUD_API_RESPONSE))
                        .setJsonCallback(new SCloudAPICallback(Const.UPLOAD_SCLOUD_API_RESPONSE))
                        .execute();
                    break;
                case Const.UPLOAD_SCLOUD_API_RESPONSE:
                    Log.i(TAG, "UPLOAD_SCLOUD_API_RESPONSE");
                    if (msg.arg1 == NO_ERROR) {


                        // The size is read from the local file before the file is deleted below.
                        // It joins the id and hash from the upload response in the bundle passed
                        // to set items.
                        File dataFile = new File(basePath, Const.FILENAME_TO_BACKUP);
                        Bundle data = msg.getData();
                        data.putLong(UPLOAD_FILESIZE, dataFile.length());

                        rMsg.arg1 = NO_ERROR;
                        rMsg.what = Const.SETITEMS_SCLOUD_API_CALL;
                        rMsg.setData(data);
                    } else {
                        rMsg.arg1 = ERROR;
                        rMsg.what = Const.STOP_SCLOUD_BACKUP_MANAGER;
                    }

                    //After sending the file, remove it
                    File dataFile = new File(basePath, Const.FILENAME_TO_BACKUP);
                    boolean status = dataFile.delete();
                    Log.i(TAG, "File deleted " + status);

                    mHandler.sendMessage(rMsg);
                    break;
                case Const.SETITEMS_SCLOUD_API_CALL:
                    Log.i(TAG, "SETITEMS_SCLOUD_API_CALL");

                    // The same upload bundle produces both the request body and
                    // mUpdatedBackupInfo. mUpdatedBackupInfo is null when the id, hash or size is
                    // missing.
                    Bundle data = msg.getData();
                    String jsonPayload = makeSetItemsBody(data);
                    mUpdatedBackupInfo = getUpdatedBackupInfo(data);

                    Log.i(TAG, jsonPayload);
                    new HTTPRequest("/backup/v1/set/gear/items", "POST")
                        .addURLParams(mAuthData.params())
                        .setJSONPayload(jsonPayload)
                        .setJsonCallback(new SCloudAPICallback(Const.SETITEMS_SCLOUD_API_RESPONSE))
                        .execute();
                    break;
                case Const.SETITEMS_SCLOUD_API_RESPONSE:
                    Log.i(TAG, "SETITEMS_SCLOUD_API_RESPONSE");
                    if (msg.arg1 == NO_ERROR) {
                        Bundle data1 = msg.getData();
                        rMsg.arg1 = NO_ERROR;
                        rMsg.what = Const.COMMIT_SCLOUD_API_CALL;
                        rMsg.setData(data1);
                    } else {
                        rMsg.arg1 = ERROR;
                        rMsg.what = Const.STOP_SCLOUD_BACKUP_MANAGER;
                    }
                    mHandler.sendMessage(rMsg);
                    break;
                case Const.COMMIT_SCLOUD_API_CALL:
                    Log.i(TAG, "COMMIT_SCLOUD_API_CALL");

                    // This bundle holds the id and ts parsed from the set-items response, and
                    // makeCommitBody sends them back as the first item.
                    Bundle data3 = msg.getData();
                    String commitPayload = makeCommitBody(data3);
                    new HTTPRequest("/backup/v2/commit/gear", "POST")
                        .addURLParams(mAuthData.params())
                        .setJSONPayload(commitPayload)
                        .setJsonCallback(new SCloudAPICallback(Const.COMMIT_SCLOUD_API_RESPONSE))
                        .execute();
                    break;
                case Const.COMMIT_SCLOUD_API_RESPONSE:
                    Log.i(TAG, "COMMIT_SCLOUD_API_RESPONSE");

                    boolean isSuccess = false;
                    if (msg.arg1 == NO_ERROR) {
                        isSuccess = true;
                    }

                    // Sent whether or not the commit succeeded. A null mUpdatedBackupInfo makes
                    // the intent report failure even after a successful commit.
                    sendBackupCompleteIntent(isSuccess, mUpdatedBackupInfo);

                    if (msg.arg1 == NO_ERROR) {
                        //Save the recent backup data in SharedPreferences
                        if (mUpdatedBackupInfo != null) {
                            // Only a successful commit with a complete record updates the stored
                            // last-backup data.
                            saveCloudBackupInfoToSharedPreferences(mUpdatedBackupInfo);
                        }
                    }
                    rMsg.what =  Const.STOP_SCLOUD_BACKUP_MANAGER;
                    rMsg.arg1 =  msg.arg1;
                    mHandler.sendMessage(rMsg);
                    break;
                case Const.RESTORE_SCLOUD_API_CALL:
                    Log.i(TAG, "RESTORE_SCLOUD_API_CALL");
                    // Reset before the queries are counted. The response step decides when all
                    // answers have arrived by counting down from here.
                    mPendingRestoreResponses = 0;

                    String[] list = msg.getData().getStringArray(Const.DEVICES_LIST);
                    // A bundle with no device array stops the run as an error.
                    if(list == null) {
                        rMsg.what =  Const.STOP_SCLOUD_BACKUP_MANAGER;
                        rMsg.arg1 =  ERROR;
                        mHandler.sendMessage(rMsg);
                    } else if (list.length == 0) {
                        mBackupInfo = new ArrayList<>();
                        rMsg.what = Const.RESTORE_SCLOUD_API_RESPONSE;
                        rMsg.arg1 = NO_ERROR;
                        mHandler.sendMessage(rMsg);
                    } else {
                        mBackupInfo = new ArrayList<>();
                        Log.i(TAG, "RESTORE_SCLOUD_API_CALL - devices count: "+list.length);
                        SCloudAPICallback callbackObj = new SCloudAPICallback(Const.RESTORE_SCLOUD_API_RESPONSE);
                        // Sends one query per non-empty device id, and every query shares one
                        // callback. Ids stored as empty strings come from list entries that had no
                        // phone id.
                        for (String device : list) {
                            if (device == null || device.isEmpty()) {
                                continue;
                            }
                            mPendingRestoreResponses++;
                            new HTTPRequest("/backup/v1/restore/gear", "GET")
                                    .addURLParams(mAuthData.params())
                                    .addURLParam("restore_device_id", device)
                                    .addURLParam("include_items", "true")
                                    .setJsonCallback(callbackObj)
                                    .execute();
                        }
                        // When every id was empty, no query was sent, so an empty response is
                        // posted in its place to keep the chain moving.
                        if (mPendingRestoreResponses == 0) {
                            rMsg.what = Const.RESTORE_SCLOUD_API_RESPONSE;
                            rMsg.arg1 = NO_ERROR;
                            mHandler.sendMessage(rMsg);
                        }
                    }
                    break;
                case Const.RESTORE_SCLOUD_API_RESPONSE:
                    Log.i(TAG, "RESTORE_SCLOUD_API_RESPONSE");
                    if (msg.arg1 == NO_ERROR) {
                        Bundle data1 = msg.getData();
                        // A message posted without data has an empty bundle, which gives a null
                        // array here. Null entries come from items that the parser skipped.
                        CloudBackupInfo[] backupsList = (CloudBackupInfo[]) data1.getParcelableArray("backup_data_list");
                        if (backupsList != null) {
                            for (CloudBackupInfo backup : backupsList) {
                                if (backup != null) {
                                    mBackupInfo.add(backup);
                                }
                            }
                        }
                        // Every device queried in step 13 answers through its own 14 message.
                        // Results are merged once every queried device has answered.
                        if (--mPendingRestoreResponses <= 0) {
                            mGetListRetryCounter = 0;
                            if (mCurrentTask == STATE.GET_DATA) {
                                // Picks the best fit from all collected backups using the
                                // connected gear type and this app's version. The result may be
                                // null, and subscribers receive it together with the full list.
                                CloudBackupInfo updatedBackupInfo = CloudBackupInfo.getFileForRestore(mBackupInfo, getGearType(), getGearManagerVersion());
                                Log.i(TAG, mBackupInfo.toString());
                                Log.i(TAG, updatedBackupInfo == null ? "NULL" : updatedBackupInfo.toString());
                                sendBackupDataToSubscribers(mBackupInfo, updatedBackupInfo);

                                // Keeps the chosen backup so that STOP can start the queued
                                // restore. When the choice is null or has no id, STOP drops the
                                // restore and ends the run.
                                if (mFutureTask == STATE.RESTORE) {
                                    Log.i(TAG, "Starting restore after getting data !!");
                                    mUpdatedBackupInfo = updatedBackupInfo;
                                }

                                rMsg.what = Const.STOP_SCLOUD_BACKUP_MANAGER;
                                rMsg.arg1 = NO_ERROR;
                            } else if (mCurrentTask == STATE.BACKUP) {
                                // A backup first asks the wearable for a local backup. The
                                // collected mBackupInfo stays available to the commit step.
                                rMsg.what =  Const.DO_LOCAL_BACKUP;
                                rMsg.arg1 =  NO_ERROR;
                            }

                            if (!isNetworkConnected(mContext)) {
                                rMsg.what = Const.STOP_SCLOUD_BACKUP_MANAGER;
                                rMsg.arg1 = ERROR;
                                rMsg.arg2 = 2;
                            }
                            mHandler.sendMessage(rMsg);
                        }
                    } else {
                        // Drops restore responses already queued for other devices, then retries.
                        // A retry of the restore query begins again from the list call.
                        mHandler.removeMessages(Const.RESTORE_SCLOUD_API_RESPONSE);
                        doRetryIfAvailable(Const.RESTORE_SCLOUD_API_CALL, msg.arg2, (String) msg.obj);
                    }

                    break;
                case Const.DOWNLOAD_SCLOUD_API_CALL:
                    LifetimeLog.i(TAG, "DOWNLOAD_SCLOUD_API_CALL " + mFileIdToRestore);
                    if (mFileIdToRestore == null || mFileIdToRestore.isEmpty()) {
                        rMsg.what = Const.STOP_SCLOUD_BACKUP_MANAGER;
                        rMsg.arg1 = ERROR;
                        mHandler.sendMessage(rMsg);
                        break;
                    }
                    // The file is written to FILENAME_TO_RESTORE. SCloudAPICallback has no parse
                    // case for this code, so any non-error JSON result it gets is posted as ERROR.
                    // The success message comes from FileProgressCallback.onComplete.
                    new HTTPRequest("/backup/v1/download", "GET")
                        .addURLParams(mAuthData.params())
                        .addURLParam(UPLOAD_FILEID, mFileIdToRestore)
                        .setJsonCallback(new SCloudAPICallback(Const.DOWNLOAD_SCLOUD_API_RESPONSE))
                        .setFileDownloadParams(basePath + Const.FILENAME_TO_RESTORE, new FileProgressCallback(Const.DOWNLOAD_SCLOUD_API_RESPONSE))
                        .execute();
                    break;
                case Const.DOWNLOAD_SCLOUD_API_RESPONSE:
                    Log.i(TAG, "DOWNLAOD_SCLOUD_API_RESPONSE");
                    if (msg.arg1 == NO_ERROR) {
                        rMsg.what = Const.MOVE_BACKUP_TO_LOCAL_BACKUP_FOLDER;
                        rMsg.arg1 = NO_ERROR;

                        // The downloaded file is useless without the wearable, so the run stops
                        // with code 1 when it is not connected.
                        if (!isGearConnected()) {
                            rMsg.what = Const.STOP_SCLOUD_BACKUP_MANAGER;
                            rMsg.arg1 = ERROR;
                            rMsg.arg2 = 1;
                        }
                        mHandler.sendMessage(rMsg);
                    } else {
                        if (msg.obj != null && msg.arg2 == Const.HTTP_ERROR_BAD_ACCESS_CODE && mSAAccessCodeRequestCounter < 3) { //Invalid access code
                            LifetimeLog.i(TAG, "Bad access code. Retry login");
                            mAuthData = null;
                            mIsReceiveBadSAToken = true;
                            rMsg.what = Const.GET_SAMSUNG_ACCOUNT_AUTH_DATA;
                            rMsg.arg1 = NO_ERROR;
                            mHandler.sendMessage(rMsg);
                            mSAAccessCodeRequestCounter++;
                        } else {
                            doRetryIfAvailable(Const.DOWNLOAD_SCLOUD_API_CALL, msg.arg2, (String) msg.obj);
                        }
                    }
                    break;
                case Const.MOVE_BACKUP_TO_LOCAL_BACKUP_FOLDER:
                    Log.i(TAG, "MOVE_BACKUP_TO_LOCAL_BACKUP_FOLDER");

                    // Registers for the restore-file ready and failure broadcasts before
                    // restoreBackupFile is called, so that its answer reaches the response step.
                    mBroadcastReceiver = new LocalBroadcastReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Const.INTENT_RESTORE_FILE_READY);
                    filter.addAction(Const.INTENT_RESTORE_FILE_FAILURE);
                    LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, filter);


                    TaskFileHelper.getInstance().restoreBackupFile(mContext);
                    break;
                case Const.MOVE_BACKUP_TO_LOCAL_BACKUP_FOLDER_RESPONSE:
                    Log.i(TAG, "MOVE_BACKUP_TO_LOCAL_BACKUP_FOLDER_RESPONSE");
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
                    mBroadcastReceiver = null;
                    if (msg.arg1 == NO_ERROR) {
                        rMsg.arg1 = NO_ERROR;
                        rMsg.what = Const.DO_LOCAL_RESTORE;
                    } else {
                        rMsg.arg1 = ERROR;
                        rMsg.what = Const.STOP_SCLOUD_BACKUP_MANAGER;
                    }
                    mHandler.sendMessage(rMsg);
                    break;
                case Const.DO_LOCAL_BACKUP:
                    Log.i(TAG, "DO_LOCAL_BACKUP");
                    // Registered before backupWearable is called, so that a fast completion
                    // broadcast cannot be missed.
                    mBroadcastReceiver = new LocalBroadcastReceiver();
                    LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, new IntentFilter("com.samsung.android.hostmanager.SYSTEM_BACKUP_FOR_SCLOUD_COMPLETE"));

                    try {
                        final String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                        // Asks the connected Gear device to back up locally. Completion arrives as
                        // the SYSTEM_BACKUP_FOR_SCLOUD_COMPLETE broadcast, which also carries the
                        // apps count.
                        IUHostManager.getInstance().backupWearable(deviceId, "", 4);
                    } catch (RemoteException e) {
                        Log.e(TAG, "RemoteException", e);
                        rMsg.arg1 = ERROR;
                        rMsg.what = Const.STOP_SCLOUD_BACKUP_MANAGER;
                        mHandler.sendMessage(rMsg);
                    }
                    break;

                case Const.LOCAL_BACKUP_RESPONSE:
                    LifetimeLog.i(TAG, "LOCAL_BACKUP_RESPONSE " + ((msg.arg1 != NO_ERROR) ? "ERROR" : "NO_ERROR"));
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
                    mBroadcastReceiver = null;
                    if (msg.arg1 == NO_ERROR) {
                        rMsg.arg1 = NO_ERROR;
                        rMsg.what = Const.MAKE_BACKUP_FILE;
                    } else {
                        rMsg.arg1 = ERROR;
                        rMsg.what = Const.STOP_SCLOUD_BACKUP_MANAGER;
                    }
                    mHandler.sendMessage(rMsg);
                    break;

                case Const.DO_LOCAL_RESTORE:
                    Log.i(TAG, "DO_LOCAL_RESTORE");

                    try {
                        // The restore phase reports progress with file type 2, while the download
                        // phase uses type 1.
                        sendProgressUpdateToSubscribers(0, 2);
                        final String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                        int restoreType = 5;
                        if(mIsRestoreAfterReset) {
                            restoreType = 6;
                        }
                        // Starts the wearable restore. Completion arrives as
                        // ACTION_SYSTEM_RESTORE_FOR_SCLOUD_COMPLETE, which the receiver registered
                        // next turns into LOCAL_RESTORE_RESPONSE.
                        IUHostManager.getInstance().startSytemRestore(deviceId, restoreType);
                        mBroadcastReceiver = new LocalBroadcastReceiver();
                        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, new IntentFilter(Constant.ACTION_SYSTEM_RESTORE_FOR_SCLOUD_COMPLETE));
                    } catch (RemoteException e) {
                        Log.e(TAG, "startSytemRestore", e);
                        rMsg.arg1 = ERROR;
                        rMsg.what = Const.STOP_SCLOUD_BACKUP_MANAGER;
                        mHandler.sendMessage(rMsg);
                    }
                    break;

                case Const.LOCAL_RESTORE_RESPONSE:
                    LifetimeLog.i(TAG, "LOCAL_RESTORE_RESPONSE " + ((msg.arg1 != NO_ERROR) ? "ERROR" : "NO_ERROR"));
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
                    mBroadcastReceiver = null;

                    //Send Restore 100% to subscribers.
                    sendProgressUpdateToSubscribers(100, 2);

                    // Passes the outcome and the optional notification JSON on to STOP, which
                    // posts the result notification.
                    rMsg.arg1 = msg.arg1;
                    rMsg.what = Const.STOP_SCLOUD_BACKUP_MANAGER;
                    rMsg.obj = msg.obj;
                    mHandler.sendMessage(rMsg);
                    break;
                case Const.ON_TIMEOUT:
                    LifetimeLog.i(TAG, "ON_TIMEOUT");

                    // Clears every pending message and callback on this handler. It then posts the
                    // step whose code is in arg1 as an ERROR response.
                    mHandler.removeCallbacksAndMessages(null);
                    rMsg.what = msg.arg1;
                    rMsg.arg1 = ERROR;
                    mHandler.sendMessage(rMsg);
                    break;
                case Const.STOP_SCLOUD_BACKUP_MANAGER:
                    LifetimeLog.i(TAG, "STOP_SCLOUD_BACKUP_MANAGER " + ((msg.arg1 != NO_ERROR) ? "ERROR" : "NO_ERROR") + " " + mCurrentTask + " " + msg.arg2 + " " + msg.obj);

                    if (msg.arg1 == ERROR) {
                        // Errors are reported to subscribers as a CloudBackupInfo built from the
                        // message text and code, with no backup list.
                        CloudBackupInfo updatedBackupInfo = new CloudBackupInfo((String) msg.obj, msg.arg2);
                        sendBackupDataToSubscribers(null, updatedBackupInfo);

                        if (mCurrentTask == STATE.BACKUP) {
                            // Only the 101902 code passes the info on, so that the failure intent
                            // carries the bnr_error extra.
                            if(msg.arg2 == 101902) {
                                sendBackupCompleteIntent(false, updatedBackupInfo);
                            } else {
                                sendBackupCompleteIntent(false, null);
                            }
                        }
                    }

                    //handle delayed command
                    if (mFutureTask == STATE.BACKUP || (mFutureTask == STATE.RESTORE && mUpdatedBackupInfo != null && mUpdatedBackupInfo.getId() != null)) {
                        LifetimeLog.i(TAG, "While  " + mCurrentTask + " was running " + mFutureTask + " was selected. Start the delayed " + mFutureTask+" now.");
                        mCurrentTask = mFutureTask;
                        mFutureTask = STATE.IDLE;
                        if (mCurrentTask == STATE.RESTORE) {

                            if (mUpdatedBackupInfo != null) {
                                mFileIdToRestore = mUpdatedBackupInfo.getId();
                            }
                        }
                        // The new task begins again at the auth step. With RESTORE as the current
                        // task, a successful auth goes straight to the download.
                        rMsg.what = Const.GET_SAMSUNG_ACCOUNT_AUTH_DATA;
                        rMsg.arg1 = NO_ERROR;
                        mHandler.sendMessage(rMsg);
                        break;
                    }

                    // Ending the run removes the progress notification. A result notification is
                    // posted only when obj is the JSON object built by the restore-complete
                    // receiver.
                    BNRNotificationUtil.removeNotification(mContext);
                    try {
                        // On other paths obj is a String or null. A String makes this cast throw,
                        // and the catch below absorbs it.
                        JSONObject notificationObject = (JSONObject) msg.obj;
                        if (notificationObject != null && notificationObject.has("postRestoreNotification")) {
                            int installFailureType = notificationObject.getInt("installFailureType");
                            int descResID = R.string.gear_data_restored;
                            // The install failure type selects the description text. Any other
                            // value keeps the plain gear_data_restored text.
                            switch(installFailureType) {
                                case Const.PACKAGE_INSTALLED_FAIL_ALL:
                                    descResID = R.string.noti_desc_restore_completed_but_watchface_and_apps_installation_failed;
                                    break;
                                case Const.PACKAGE_INSTALLED_FAIL_APPS:
                                    descResID = R.string.noti_desc_restore_completed_but_apps_installation_failed;
                                    break;
                                case Const.PACKAGE_INSTALLED_FAIL_WATCH:
                                    descResID = R.string.noti_desc_restore_completed_but_watchface_installation_failed;
                                    break;
                            }
                            BNRNotificationUtil.postNotification(mContext, mContext.getString(R.string.gear_data_restored), mContext.getString(
                                    descResID));
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "STOP_SCLOUD_BACKUP_MANAGER::expected object not found");
                    }
                    // The handler is nulled before the thread is quit, so late broadcasts and HTTP
                    // callbacks see null and drop their results. quit lets this message finish,
                    // because this code runs on the worker thread itself.
                    mHandler = null;
                    mCurrentTask = STATE.IDLE;
                    mFutureTask = STATE.IDLE;
                    if (mBroadcastReceiver != null) {
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
                        mBroadcastReceiver = null;
                    }
                    mWorkerThread.quit();
                    mWorkerThread = null;

                    mSAAccessCodeRequestCounter = 0;
                    break;
            }

            return true;

        }

    }

    /**
     * Every call increases both counters and decides between a retry after 1000 ms and an error
     * STOP sent at once. With a limit of 3, the first and second failures retry and the third
     * stops the run. The return value shows whether a retry was posted.
     */
    private boolean doRetryIfAvailable(int msgId, int errCode, String errMessage) {
        Message rMsg = mHandler.obtainMessage();
        boolean isRetrying = true;
        long delay = 0;
        mRetryCounter++;
        mGetListRetryCounter++;

        // The 101902 code, which the code logs as a data restriction error, ends the run at once
        // with no retry.
        if(errCode == 101902) {
            Log.i(TAG, "Data restriction error. No need to retry. Stop all");
            rMsg.what = Const.STOP_SCLOUD_BACKUP_MANAGER;
            rMsg.arg1 = ERROR;
            rMsg.arg2 = errCode;
            rMsg.obj = errMessage;
            isRetrying = false;
        } else {
            // A failed restore query is retried from the list call, so the device list is fetched
            // again before new queries are sent.
            if (msgId == Const.RESTORE_SCLOUD_API_CALL) {
                if (mGetListRetryCounter >= 3) {
                    Log.i(TAG, "Failure. Stop all");
                    rMsg.what = Const.STOP_SCLOUD_BACKUP_MANAGER;
                    rMsg.arg1 = ERROR;
                    rMsg.arg2 = errCode;
                    rMsg.obj = errMessage;
                    isRetrying = false;
                } else {
                    Log.i(TAG, "Do Retry");
                    rMsg.what = Const.LIST_SCLOUD_API_CALL;
                    rMsg.arg1 = NO_ERROR_RETRY;
                    delay = 1000;
                }
            } else {
                if (mRetryCounter >= 3) {
                    Log.i(TAG, "Failure. Stop all");
                    rMsg.what = Const.STOP_SCLOUD_BACKUP_MANAGER;
                    rMsg.arg1 = ERROR;
                    rMsg.arg2 = errCode;
                    rMsg.obj = errMessage;
                    isRetrying = false;
                } else {
                    Log.i(TAG, "Do Retry");
                    rMsg.what = msgId;
                    rMsg.arg1 = NO_ERROR_RETRY;
                    delay = 1000;
                }
            }
        }

        //Post back retry message after the delay.
        mHandler.sendMessageDelayed(rMsg, delay);
        return isRetrying;
    }

    /**
     * Posts ON_TIMEOUT after the given delay, with the step code to fail in arg1.
     */
    private void addTimeout(long timeout, int msgId) {
        Message timeoutMsg = mHandler.obtainMessage(Const.ON_TIMEOUT, msgId, 0);
        mHandler.sendMessageDelayed(timeoutMsg, timeout);
    }

    /**
     * Returns null when the connected-gear version setting is missing.
     */
    private static String getGearVersion() {
        String version = null;

        try {
            version = Settings.System.getString(HMApplication.getAppContext().getContentResolver(), "wmanager_connected_gear_version");
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private static String getGearManagerVersion() {
        return CommonUtils.getHMVersion();
    }

    /**
     * Looks up the type of the currently connected Gear device. This type is used as the backup
     * item id and the model.
     */
    private static String getGearType() {
        String deviceType = null;
        String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        deviceType = StatusUtils.getDeviceType(connectedDeviceId);
        return deviceType;
    }

    /**
     * Uses the Bluetooth adapter's name as the phone alias, and returns null when the device has
     * no adapter.
     */
    private static String getDeviceAlias() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            return adapter.getName();
        } else {
            return null;
        }
    }

    /**
     * Returns null when the key is missing, so that one missing field does not fail the whole
     * parse.
     */
    private static String getStringOrNull(JSONObject jsonObject, String name) {
        String result = null;
        try {
            result = jsonObject.getString(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Builds {"list":[{"file_list":[file],"id":gearType,"ts":now}]}, where the file entry holds
     * the id, local path, hash, type "data", name and size. A missing bundle leaves the id and
     * hash null and the size 0.
     */
    private String makeSetItemsBody(Bundle data) {

        String filePath = mContext.getFilesDir().toString();
        String fileId = null;
        String fileHash = null;
        long fileSize = 0;
        if (data != null) {
            fileId = data.getString(UPLOAD_FILEID);
            fileHash = data.getString(UPLOAD_FILEHASH);
            fileSize = data.getLong(UPLOAD_FILESIZE);
        }

        JSONObject jsonBody = new JSONObject();
        JSONArray setitemsList = new JSONArray();
        JSONObject deviceItem = new JSONObject();
        JSONArray filesList = new JSONArray();

        try {
            JSONObject fileObject = new JSONObject();
            fileObject.put(UPLOAD_FILEID, fileId);
            fileObject.put("path", filePath + "/" + Const.FILENAME_TO_BACKUP);
            fileObject.put(UPLOAD_FILEHASH, fileHash);
            fileObject.put("type", "data");

            // Packs three values into name, separated by %. For example, app version A, gear
            // version B and 3 apps give "A%B%3", and a null gear version becomes the text "null".
            // Restore parsing reads this name back as the hmVersion.
            fileObject.put("name", getGearManagerVersion() + "%" + getGearVersion() + "%" + mReinstallAppsCount);

            fileObject.put(UPLOAD_FILESIZE, fileSize);
            filesList.put(fileObject);

            deviceItem.put("file_list", filesList);

            deviceItem.put("id", getGearType());

            // The server echoes this timestamp in the set-items response, and the commit body
            // sends it back.
            deviceItem.put("ts", System.currentTimeMillis());

            setitemsList.put(deviceItem);
            jsonBody.put("list", setitemsList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonBody.toString();
    }

    /**
     * Builds the commit body: phone id, backup time, model, alias and item_list. The first item is
     * the entry just set, followed by any kept older entries.
     */
    private String makeCommitBody(Bundle data) {

        String gearType = null;
        long gearTS = 0;
        if (data != null) {
            gearType = data.getString("id");
            gearTS = data.getLong("ts");
        }

        JSONArray itemList = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject item = new JSONObject();
            item.put("id", gearType);
            item.put("ts", gearTS);
            itemList.put(item);

            // For example, suppose collected backups are model X on phone P, model Y on phone P
            // and model Y on phone Q, and the current gear is X on phone P. Then only the model Y
            // backup from phone P is kept. When the phone id is null, only the model check
            // applies.
            if (mBackupInfo != null) {
                for (CloudBackupInfo backup : mBackupInfo) {
                    if ((backup.getGearModel() != null && backup.getGearModel().equals(gearType)) ||
                            (mAuthData.phoneId() != null && !mAuthData.phoneId().equals(backup.getDeviceId()))) {
                        continue; //Keep only other gear models backed up from this phone
                    }
                    JSONObject item1 = new JSONObject();
                    item1.put("id", backup.getGearModel());
                    item1.put("ts", backup.getTime());
                    itemList.put(item1);
                }
            }
            jsonObject.put(Const.PHONE_ID, mAuthData.phoneId());
            jsonObject.put("backup_time", System.currentTimeMillis());
            jsonObject.put("model", getGearType());
            jsonObject.put("alias", getDeviceAlias());
            jsonObject.put("item_list", itemList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Removes the progress notification and broadcasts the outcome. The result is forced false
     * when there is no info or its error code is 101902. The time, file id and apps count are
     * added only for a success with info.
     */
    private void sendBackupCompleteIntent(boolean result, CloudBackupInfo backupInfo) {
        LifetimeLog.i(TAG, "sendBackupCompleteIntent " + result + " "+mReinstallAppsCount);
        LifetimeLog.i(TAG, "updatedBackupInfo " + backupInfo);
        BNRNotificationUtil.removeNotification(mContext);
        Intent completeIntent = new Intent("com.samsung.android.hostmanager.SYSTEM_SCLOUD_GM_BACKUP_COMPLETE");

        if (backupInfo != null) {

            if (backupInfo.getErrorCode() == 101902) {
                completeIntent.putExtra("bnr_error", 101902);
                result = false;
            } else {
                String timestamp = String.valueOf(System.currentTimeMillis());
                if (result) {
                    completeIntent.putExtra("LAST_BACKUP_TIME", timestamp);
                    completeIntent.putExtra("file_id", backupInfo.getId());
                    completeIntent.putExtra("appsCount", mReinstallAppsCount);
                }
            }
        } else {
            result = false;
        }
        completeIntent.putExtra("isSuccess", result);
        BroadcastHelper.sendBroadcast(mContext, completeIntent);
    }

    /**
     * A null list is sent as an empty list. A RemoteException from one listener is logged and the
     * loop moves on to the rest.
     */
    private void sendBackupDataToSubscribers(List<CloudBackupInfo> backupInfo, CloudBackupInfo updatedBackupInfo) {
        LifetimeLog.i(TAG, "sendBackupDataToSubscribers()");
        LifetimeLog.i(TAG, (updatedBackupInfo == null ? "NULL" : updatedBackupInfo.toString()));
        ConcurrentHashMap<String, IHostManagerListener> providerListeners = IUHostManager.getInstance().getListenerByBTAddress(null);
        if (providerListeners != null) {

            if (backupInfo == null) {
                backupInfo = new ArrayList<>();
            }
            for (Map.Entry<String, IHostManagerListener> provider : providerListeners.entrySet()) {
                try {
                    Log.i(TAG, "IU: getCloudBNRInfo Listener: " + provider);
                    provider.getValue().onCloudBNRInfo(backupInfo, updatedBackupInfo);
                } catch (RemoteException e) {
                    Log.i(TAG, "Remote Exception at onCloudBNRInfo()");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every listener receives the same percentage and file type, with an empty name and zero
     * counts.
     */
    private void sendProgressUpdateToSubscribers(int percentage, int filetype) {
        ConcurrentHashMap<String, IHostManagerListener> providerListeners = IUHostManager.getInstance().getListenerByBTAddress(null);
        if (providerListeners != null) {
            for (Map.Entry<String, IHostManagerListener> provider : providerListeners.entrySet()) {
                try {
                    Log.i(TAG, "IU: onRestoreProgressUpdate Listener: " + provider);
                    provider.getValue().onRestoreProgressUpdate("", percentage, filetype, 0, 0);
                } catch (RemoteException e) {
                    Log.i(TAG, "Remote Exception at onCloudBNRInfo()");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only the Wi-Fi and mobile network types are checked, and connecting counts as connected. Any
     * other network type counts as offline here.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifiConnected = false;
        boolean isMobileConnected = false;
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            isWifiConnected = true;
        }
        networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            isMobileConnected = true;
        }
        Log.i(TAG, "isNetworkConnected "+((isWifiConnected || isMobileConnected)));
        return isWifiConnected || isMobileConnected;
    }

    /**
     * Reports whether the connected Gear device has a Bluetooth connection, according to
     * SAPHolder.
     */
    public static boolean isGearConnected() {
        boolean res = false;

        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        res = SAPHolder.isBTConnection(deviceId);

        Log.i(TAG, "isGearConnected res = "+ res+ " deviceId = "+deviceId);
        return res;
    }


    //Builds the backup info from the upload result; null if that result is incomplete
    private CloudBackupInfo getUpdatedBackupInfo(Bundle data) {
        String basePath = mContext.getFilesDir().toString();
        String filePath = basePath + "/" + Const.FILENAME_TO_BACKUP;
        String fileId = null;
        String fileHash = null;
        long fileSize = 0;
        if (data != null) {
            fileId = data.getString(UPLOAD_FILEID);
            fileHash = data.getString(UPLOAD_FILEHASH);
            fileSize = data.getLong(UPLOAD_FILESIZE);
        }

        CloudBackupInfo result = null;
        // A record is built only when the id, hash and a non-zero size are all present. Its
        // hmVersion uses the same A%B%count format as the uploaded name field.
        if (fileId != null && fileHash != null & fileSize != 0) {
            String hmVersion = getGearManagerVersion() + "%" + getGearVersion() + "%" + mReinstallAppsCount;

            result = new CloudBackupInfo(fileId, fileHash, filePath, fileSize, System.currentTimeMillis(), getGearType(), hmVersion);
            result.setDeviceParams(getGearType(), getDeviceAlias(), mAuthData.phoneId());

        }
        return result;
    }


    /**
     * Stores the latest successful backup under fixed keys, with numbers saved as strings under
     * the _str keys. apply writes asynchronously.
     */
    private void saveCloudBackupInfoToSharedPreferences(CloudBackupInfo backupData) {
        Log.i(TAG, "saveCloudBackupInfoToSharedPreferences " + backupData);
        SharedPreferences prefs = mContext.getSharedPreferences("backupSCloudSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor pref = prefs.edit();
        pref.putString("id", backupData.getId());
        pref.putString("hash", backupData.getHash());
        pref.putString("path", backupData.getPath());
        pref.putString("size_str", Long.valueOf(backupData.getSize()).toString());
        pref.putString("gearModel", backupData.getGearModel());
        pref.putString("HMVer", backupData.getHmVersion());
        pref.putString("time_str", Long.valueOf(backupData.getTime()).toString());
        pref.putString("phoneModel", backupData.getDeviceModel());
        pref.putString("phoneName", backupData.getDeviceName());
        pref.putString("deviceId", backupData.getDeviceId());
        pref.putString("reinstallApps_str", Integer.valueOf(backupData.getReinstallAppsCount()).toString());
        pref.apply();
    }

    /**
     * Converts local broadcasts into handler messages for the step that is waiting. Broadcasts
     * that arrive after STOP has nulled the handler are dropped.
     */
    private class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LifetimeLog.i(TAG, "LocalBroadcastReceiver " + intent.getAction());

            if (mHandler == null) {
                Log.e(TAG, "LocalBroadcastReceiver mHandler is NULL");
                return;
            }

            Message rMsg = mHandler.obtainMessage();
            switch (intent.getAction()) {
                case Const.INTENT_SA_TOKEN_RECEIVED:
                    Bundle data = intent.getBundleExtra("bundle");
                    rMsg.what = Const.SAMSUNG_ACCOUNT_AUTH_DATA_RECEIVED;
                    rMsg.arg1 = ERROR;
                    if (data != null) {
                        try {
                            // A bundle that AuthParams rejects with IllegalArgumentException, like
                            // a missing bundle, is reported as ERROR.
                            mAuthData = new AuthParams(data, mContext);
                            rMsg.arg1 = NO_ERROR;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }

                    mHandler.sendMessage(rMsg);
                    break;
                case Const.INTENT_SA_TOKEN_FAILURE:
                    Bundle data1 = intent.getBundleExtra("bundle");
                    // Known account error strings become their numeric part, for example
                    // "SAC_0204" becomes 204. Unknown or missing codes stay 0, which the auth step
                    // reports as -1.
                    int errorCode = 0;
                    if (data1 != null) {
                        String errCode = data1.getString("error_code");

                        if (errCode != null && !errCode.isEmpty()) {
                            if ("SAC_0102".equals(errCode)) {
                                errorCode = 102;
                            }
                            if ("SAC_0203".equals(errCode)) {
                                errorCode = 203;
                            }
                            if ("SAC_0204".equals(errCode)) {
                                errorCode = 204;
                            }
                            if ("SAC_0205".equals(errCode)) {
                                errorCode = 205;
                            }
                            if ("SAC_0301".equals(errCode)) {
                                errorCode = 301;
                            }
                            if ("SAC_0302".equals(errCode)) {
                                errorCode = 302;
                            }
                            if ("SAC_0401".equals(errCode)) {
                                errorCode = 401;
                            }
                            if ("SAC_0402".equals(errCode)) {
                                errorCode = 402;
                            }
                            if ("SAC_0501".equals(errCode)) {
                                errorCode = 501;
                            }
                        }
                    }
                    rMsg.what = Const.SAMSUNG_ACCOUNT_AUTH_DATA_RECEIVED;
                    rMsg.arg1 = ERROR;
                    rMsg.arg2 = errorCode;
                    mHandler.sendMessage(rMsg);
                    break;
                case Const.INTENT_BACKUP_FILE_READY:
                    rMsg.what = Const.MAKE_BACKUP_FILE_RESPONSE;
                    rMsg.arg1 = NO_ERROR;
                    mHandler.sendMessage(rMsg);
                    break;
                case Const.INTENT_BACKUP_FILE_FAILURE:
                    rMsg.what = Const.MAKE_BACKUP_FILE_RESPONSE;
                    rMsg.arg1 = ERROR;
                    mHandler.sendMessage(rMsg);
                    break;
                case Const.INTENT_RESTORE_FILE_READY:
                    rMsg.what = Const.MOVE_BACKUP_TO_LOCAL_BACKUP_FOLDER_RESPONSE;
                    rMsg.arg1 = NO_ERROR;
                    mHandler.sendMessage(rMsg);
                    break;
                case Const.INTENT_RESTORE_FILE_FAILURE:
                    rMsg.what = Const.MOVE_BACKUP_TO_LOCAL_BACKUP_FOLDER_RESPONSE;
                    rMsg.arg1 = ERROR;
                    mHandler.sendMessage(rMsg);
                    break;
                case "com.samsung.android.hostmanager.SYSTEM_BACKUP_FOR_SCLOUD_COMPLETE": {
                    boolean result = intent.getBooleanExtra("IsSuccess", false);
                    // The apps count is stored before the response is posted, so that later
                    // set-items and completion steps see it.
                    mReinstallAppsCount = intent.getIntExtra("appsCount", 0);
                    rMsg.what = Const.LOCAL_BACKUP_RESPONSE;
                    rMsg.arg1 = result ? NO_ERROR : ERROR;
                    mHandler.sendMessage(rMsg);
                    break;
                }
                case Constant.ACTION_SYSTEM_RESTORE_FOR_SCLOUD_COMPLETE: {
                    boolean result = intent.getBooleanExtra("IsSuccess", false);
                    int installFailureType = intent.getIntExtra("installFailureType", -1);
                    rMsg.what = Const.LOCAL_RESTORE_RESPONSE;
                    rMsg.arg1 = result ? NO_ERROR : ERROR;
                    rMsg.arg2 = installFailureType;
                    Log.e(TAG, "ACTION_SYSTEM_RESTORE_FOR_SCLOUD_COMPLETE::installFailureType: "+installFailureType);
                    // A value of -1 means the extra was absent. Any other value attaches the JSON
                    // that STOP uses to choose the restore notification text.
                    if(installFailureType != -1) {
                        try {
                            JSONObject possibleNotificationObject = new JSONObject();
                            possibleNotificationObject.put("postRestoreNotification", true);
                            possibleNotificationObject.put("installFailureType", installFailureType);
                            rMsg.obj = possibleNotificationObject;
                        } catch (JSONException jsonException) {
                            Log.e(TAG, "ACTION_SYSTEM_RESTORE_FOR_SCLOUD_COMPLETE:: error attaching object");
                        }
                    }
                    mHandler.sendMessage(rMsg);
                    break;
                }
            }
        }
    }

    /**
     * Turns an HTTP JSON result into a message for the handler, using actionCode as the message
     * code. All restore queries of one pass share a single instance, and their answers arrive as
     * separate messages.
     */
    private class SCloudAPICallback implements HTTPRequest.JsonResultCallback {
        private int actionCode;

        public SCloudAPICallback(int actionCode) {
            this.actionCode = actionCode;
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onResult(int responseCode, String data) {
            LifetimeLog.i(TAG, "onResult() " + responseCode + " " + data);

            // The handler is read once into a local, so a STOP that nulls the field between the
            // check and the send cannot break the post.
            Handler handler = mHandler;
            if (handler == null) {
                Log.e(TAG, "SCloudAPICallback mHandler is NULL");
                return;
            }
            Message msg = handler.obtainMessage(actionCode);

            // A status of 400 or more is an error. arg2 comes from rcode and obj from rmsg, with
            // -1 or null when the body is not JSON.
            if (responseCode >= 400) { //Error code
                msg.arg1 = ERROR;
                msg.arg2 = getErrorCode(data);
                msg.obj = getErrorMessage(data);

                // A 101902 error also turns off auto backup for the connected device before the
                // error is posted.
                if (msg.arg2 == 101902) {
                    turnOffAutoBackup();
                }
                handler.sendMessage(msg);
                return;
            }

            Bundle bundle = null;

            switch (actionCode) {
            case Const.LIST_SCLOUD_API_RESPONSE: // list response
                bundle = getListDataFromResponse(data);
                break;
            case Const.UPLOAD_SCLOUD_API_RESPONSE: // upload response
                bundle = getUploadDataFromResponse(data);
                break;
            case Const.SETITEMS_SCLOUD_API_RESPONSE: // set items response
                bundle = getSetItemsDataFromResponse(data);
                break;
            case Const.RESTORE_SCLOUD_API_RESPONSE: // restore response
                bundle = getRestoreDataFromResponse(data);
                break;
            // The commit response carries no needed fields, so an empty bundle signals success.
            case Const.COMMIT_SCLOUD_API_RESPONSE: // commit response
                bundle = new Bundle();
                break;
            }

            // A parse failure, or a code with no parse case, becomes ERROR with arg2 -1 and the
            // raw body in obj.
            if (bundle == null) {
                msg.arg1 = ERROR;
                msg.arg2 = -1;
                msg.obj = data;
            } else {
                msg.arg1 = NO_ERROR;
                msg.setData(bundle);
            }

            handler.sendMessage(msg);
        }

        private int getErrorCode(String data) {
            int rcode = -1;

            try {
                JSONObject jsonObject = new JSONObject(data);
                rcode = jsonObject.getInt("rcode");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return rcode;
        }

        private String getErrorMessage(String data) {
            String rmsg = null;

            try {
                JSONObject jsonObject = new JSONObject(data);
                rmsg = jsonObject.getString("rmsg");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return rmsg;
        }


        /**
         * Adds every id on this page to the static list, with a missing phone id stored as an
         * empty string. A middle page returns only its own ids plus the next link. The last page
         * returns the whole accumulated list. For example, two ids on page one and one id on page
         * two give three ids at the end.
         */
        private Bundle getListDataFromResponse(String data) {

            Bundle bundle = null;
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONArray items = jsonObject.getJSONArray("list");
                String nextLink = null;
                if (jsonObject.has(Const.PARAM_NEXT)) {
                    nextLink = jsonObject.getString(Const.PARAM_NEXT);
                }
                String[] list = new String[items.length()];
                Log.i(TAG, "getListDataFromResponse() - no of items in list: " + items.length() + ", next: " + nextLink);
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    String deviceID = getStringOrNull(item, Const.PHONE_ID);

                    if (deviceID == null) {
                        deviceID = "";
                    }
                    list[i] = deviceID;
                    SCloudBNRManager.restoreDeviceList.add(deviceID);
                }
                bundle = new Bundle();

                if (nextLink == null) {
                    bundle.putBoolean(Const.HAS_MORE_DATA, false);
                    //Return all devices collected over every page
                    int num = 0;
                    list = new String[restoreDeviceList.size()];
                    Log.d(TAG, "getListDataFromResponse() - total no of items: " + restoreDeviceList.size());
                    for (String device : SCloudBNRManager.restoreDeviceList) {
                        list[num] = device;
                        num++;
                    }

                } else {
                    bundle.putBoolean(Const.HAS_MORE_DATA, true);
                    bundle.putString(Const.PARAM_NEXT, nextLink);
                }
                bundle.putStringArray(Const.DEVICES_LIST, list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bundle;
        }

        /**
         * Takes the id and hash of the first file entry. The size is added later from the local
         * file.
         */
        private Bundle getUploadDataFromResponse(String data) {
            Bundle bundle = null;
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONArray files = jsonObject.getJSONArray("file_list");
                JSONObject file = files.getJSONObject(0);
                String fileId = file.getString(UPLOAD_FILEID);
                String hash = file.getString(UPLOAD_FILEHASH);

                bundle = new Bundle();
                bundle.putString(UPLOAD_FILEID, fileId);
                bundle.putString(UPLOAD_FILEHASH, hash);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bundle;
        }

        /**
         * Returns the id and ts of the first list entry for the commit step.
         */
        private Bundle getSetItemsDataFromResponse(String data) {
            Bundle bundle = null;
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONArray gearList = jsonObject.getJSONArray("list");
                JSONObject gear = gearList.getJSONObject(0);
                String gearType = gear.getString("id");
                Long gearTS = Long.valueOf(gear.getLong("ts"));

                bundle = new Bundle();
                bundle.putString("id", gearType);
                bundle.putLong("ts", gearTS);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bundle;
        }

        /**
         * Builds one CloudBackupInfo per gear item, using phone fields from the top level. Items
         * with more than one file are skipped and leave null slots. An empty file_list makes
         * getJSONObject(0) throw, so the whole response is treated as an error.
         */
        private Bundle getRestoreDataFromResponse(String data) {
            Bundle bundle = null;
            try {
                JSONObject jsonObject = new JSONObject(data);
                String phoneID = jsonObject.getString(Const.PHONE_ID);
                String phoneModel = jsonObject.getString("model");
                String phoneName = getStringOrNull(jsonObject, "alias");
                JSONArray gearList = jsonObject.getJSONArray("item_list");
                CloudBackupInfo[] backupInfoList = new CloudBackupInfo[gearList.length()];

                for (int i = 0; i < gearList.length(); i++) {
                    JSONObject JSONGearData = gearList.getJSONObject(i);
                    JSONArray filesList = JSONGearData.getJSONArray("file_list");
                    JSONObject JSONFileData = filesList.getJSONObject(0); //Assuming there should be only one file entry.


                    if (filesList.length() != 1) {
                        Log.e(TAG, "Wrong files count " + filesList.length());
                        continue;
                    }

                    String fileId = JSONFileData.getString(UPLOAD_FILEID);
                    long fileSize = JSONFileData.getLong(UPLOAD_FILESIZE);
                    String fileHash = JSONFileData.getString(UPLOAD_FILEHASH);
                    String hmVersion = JSONFileData.getString("name");
                    String path = JSONFileData.getString("path");

                    String gearType = JSONGearData.getString("id");
                    long gearTS = JSONGearData.getLong("ts");


                    CloudBackupInfo backupInfo = new CloudBackupInfo(fileId, fileHash, path, fileSize, gearTS, gearType, hmVersion).setDeviceParams(phoneModel, phoneName, phoneID);
                    backupInfoList[i] = backupInfo;

                }
                bundle = new Bundle();
                bundle.putParcelableArray("backup_data_list", backupInfoList);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bundle;
        }
    }

    /**
     * Reports download progress and completion. Calls for the upload code are only logged.
     */
    private class FileProgressCallback implements HTTPRequest.ProgressCallback {
        private int actionCode;

        public FileProgressCallback(int actionCode) {
            this.actionCode = actionCode;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onProgress(long id, long progress, long total) {
            Log.i(TAG, "ProgressCallback " + id + " " + progress + " " + total);


            if (actionCode == Const.DOWNLOAD_SCLOUD_API_RESPONSE && total != 0) {
                // Download progress is 0 to 100%
                int percentage = Math.round(progress * 100 / total);
                sendProgressUpdateToSubscribers(percentage, 1);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onComplete(String clientData, long length) {
            Log.i(TAG, "ProgressCallback COMPLETE " + clientData + " " + length);


            if (actionCode == Const.DOWNLOAD_SCLOUD_API_RESPONSE) { //Download complete
                Message msg = mHandler.obtainMessage(actionCode);
                String basePath = mContext.getFilesDir().toString() + File.separator;
                File dataFile = new File(basePath, Const.FILENAME_TO_RESTORE);
                // The download counts as good only when the file exists and its length matches the
                // length reported. Otherwise the error is posted with code 33000 and the text
                // "File error".
                if (dataFile.exists() && dataFile.length() == length) {
                    msg.arg1 = NO_ERROR;
                    sendProgressUpdateToSubscribers(100, 1);
                } else {
                    msg.arg1 = ERROR;
                    msg.arg2 = 33000;
                    msg.obj = new String("File error");
                }
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Marks auto cloud backup off for the connected device's preferences and disables the trigger
     * service.
     */
    private void turnOffAutoBackup() {
        LifetimeLog.i(TAG, "turnOffAutoBackup() called");
        String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        PrefUtils.updatePreference(mContext, connectedDeviceId, "auto_cloud_backup", String.valueOf(false));

        AutoBackupTriggerService.disableService(HMApplication.getAppContext());


    }
}
