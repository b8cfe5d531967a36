package com.samsung.accessory.goproviders.sagallery.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sagallery.SAGalleryTransferSendActivity;
import com.samsung.accessory.goproviders.sagallery.data.SAGalleryAutoSyncImages;
import com.samsung.accessory.goproviders.sagallery.data.SAGalleryFaceData;
import com.samsung.accessory.goproviders.sagallery.data.SAGalleryLocalImage;
import com.samsung.accessory.goproviders.sagallery.data.SAGalleryLocalImageList;
import com.samsung.accessory.goproviders.sagallery.data.SAGallerySettings;
import com.samsung.accessory.goproviders.sagallery.data.SAGalleryThumbnailTask;
import com.samsung.accessory.goproviders.sagallery.datamodel.SAGalleryJSONModel;
import com.samsung.accessory.goproviders.sagallery.datamodel.SAGalleryTransferServiceImpl;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryAppFeatures;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryLoggerUtil;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryResizeUtil;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryTransferDailogUtility;
import com.samsung.accessory.goproviders.samusictransfer.SATransferActivity;
import com.samsung.android.hostmanager.aidl.ConnectListener;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;
import com.samsung.android.sdk.accessoryfiletransfer.SAft;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with SAAgentV2 using FTSenderConnection as its socket class, and passed to
 * SAFileTransfer as the event listener, so per-file progress and results arrive in
 * onProgressChanged and onTransferCompleted.
 */
public class SAGalleryTransferFTService extends SAAgentV2 implements SAFileTransfer.EventListener {

    private static final String TAG = SAGalleryTransferFTService.class.getSimpleName();

    public static final String ACTION_FINISH = "com.samsung.accessory.gallerytransferprovider.action_activityfinish";
    public static final String ACTION_UPDATEDIALOG = "com.samsung.accessory.gallerytransferprovider.action_updatedialog";
    public static final String ACTION_SENDFAILDIALOG = "com.samsung.accessory.gallerytransferprovider.action_sendfaildialog";
    public static final String ACTION_LOWMEMDIALOG = "com.samsung.accessory.gallerytransferprovider.action_lowmemdialog";
    public static final String ACTION_HIDESENDING = "com.samsung.accessory.gallerytransferprovider.action_hidesending";
    public static final String ACTION_DISMISSDIALOG = "com.samsung.accessory.gallerytransferprovider.action_dismissdialog";
    public static final String ACTION_SHOWSENDING = "com.samsung.accessory.gallerytransferprovider.action_showsending";
    public static final String ACTION_UPDATEIMAGELIST = "com.samsung.accessory.gallerytransferprovider.action_updateimagelist";

    private SAGalleryResizeUtil mImageResizeUtil;
    private LocalBroadcastManager mLocalBroadCastManager;
    /**
     * Starts at 1, which is TransferState.IDLE; UI code reads it through getSendStatus, and it
     * should only be changed through setSendStatus so the wake lock is released on the terminal
     * states.
     */
    private int mSendStatus = 1;
    private int mProgress;
    private String mSendFile;
    private List<SAGalleryLocalImage> mLocalImages;
    NotificationManager mNotifyManager;
    Notification.Builder mNotifyBuilder;
    /**
     * mSentFileCount counts files that finished with ERROR_NONE, mUISendingFileCount is the index
     * in mLocalImages of the file being sent, and mTotalcount is the list size both are compared
     * against; onTransferCompleted advances the two counters together.
     */
    int mSentFileCount;
    int mUISendingFileCount;
    int mTotalcount;
    int mStartId;
    private SAFileTransfer mSAFileTransfer = null;
    private SAPeerAgent mPeerAgent;
    private Class mSendingClass;
    private SAPeerAgent mCurrentPeerAgent;
    private WifiDirectManager mWifiDirectManager;
    private SharedPreferences mSettings;
    private Context mContext;
    private boolean isServConnected;
    private SASocket mSocket;
    /**
     * Set by findPeers and read by onFindPeerAgentsResponse and onPeerFound to decide how a found
     * peer is used; it is reset to DEFAULT after every lookup response, so each lookup must set it
     * again.
     */
    private int mFindPeerRequestMode = FindPeerRequestMode.DEFAULT;
    private SAPeerAgent mWifiPeerAgent;
    /**
     * Set when a Wi-Fi Direct connection fails and a BT service connection is requested instead,
     * so the next SEND_FILE command taken from the queue goes over BT; that command clears it
     * again.
     */
    private boolean mSendFilesAsBT = false;
    /**
     * True while the one-file-at-a-time loop runs; onTransferCompleted schedules the next file
     * only while it is set, and it is cleared on completion and by sendFiles and retrySendFiles.
     */
    private boolean mSendFilesByOne = false;
    /**
     * Guards sendFilesToPeer so that two paths reaching it for the same send, such as a Wi-Fi
     * result and a BT fallback, start the file loop only once; sendFiles and retrySendFiles clear
     * it.
     */
    private boolean mAlreadySentFile = false;
    private boolean mSupportWiFiTransfer = false;
    /**
     * Maps each transfer id returned by SAFileTransfer.send to the path that was sent; it is also
     * the lock object that the send, cancel, progress and completion code synchronize on.
     */
    HashMap<Integer, String> mSendId = new HashMap();
    /**
     * Holds the id last reported to onTransferCompleted and starts at Integer.MIN_VALUE; the
     * cancel loops skip this id so a transfer that has already finished is not cancelled.
     */
    int mFileCmpltdID = 0x80000000;

    private HandlerThread mSelfStopHandlerThread = null;
    private Handler mSelfStopHandler = null;
    /**
     * mSelfStopTimer checks the state again after this many milliseconds, one minute, for as long
     * as a transfer is still active.
     */
    private static final int SELF_STOP_TIMEOUT_PERIODICALLY = 60000;
    private Toast mToast;
    int mSendMode = TransferMode.IDLE;
    /**
     * Pause before the next file in onTransferCompleted: 50 ms when the current peer uses BT
     * transport, 3000 ms for any other transport or when no current peer is set.
     */
    public static final long SENDING_DELAY_MILLIS_BT = 50;
    public static final long SENDING_DELAY_MILLIS_WIFI = 3000;
    private static final long AUTO_RETRY_DELAY_MILLIS_DEFAULT = 5000;
    /**
     * FIFO of ServiceCommand values waiting for a service connection; findPeers offers to it and
     * mServicePeerCommandHandler polls one command per message.
     */
    private Queue<Integer> mCommandQueue;
    /**
     * Set by a start broadcast that asked to run again after the current transfer;
     * onTransferCompleted restarts auto sync and clears it after a full send, and
     * mStartAutoTransferHandler clears it when a start can run right away or auto sync is off.
     */
    private boolean mNeedStartAutoSyncAfterCompleted = false;
    /**
     * Compared in isWiFiSupport with the peer's profile version after both are scaled to the same
     * number of digits.
     */
    private static final int GALLERY_TRANSFER_VERSION = 20;
    private static final int SENDDIALOG_SHOW = 0x01;
    private static final int RETRY_MAX_COUNT = 5;
    /**
     * These what-codes share values with ServiceCommand: FIND_PEER (1) equals
     * SEND_FILES_TO_PEER_WIFI and SEND_FILE (2) equals SEND_FILES_TO_PEER_BT, so onPeerFound
     * posting a ServiceCommand value to mServiceCommandHandler lands on these cases.
     */
    private static final int SEND_REQUEST = 0x00;
    private static final int SEND_FILES_TO_PEER_WIFI = 0x01;
    private static final int SEND_FILES_TO_PEER_BT = 0x02;
    private static final int AUTO_TRANSFER_DELAY_TIME = 1000;
    private static final int MSG_START_IND = 1;
    private static final int MSG_START_RSP = 2;

    private final IBinder mBinder = new LocalBinder();
    /**
     * Runs peer actions on the handler's thread; removing pending messages with the same code
     * first means repeated posts of one command run only once.
     */
    private Handler mServiceCommandHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            removeMessages(msg.what);
            switch (msg.what) {
                case SEND_REQUEST:
                    send(mPeerAgent);
                    break;
                case SEND_FILES_TO_PEER_WIFI:
                    sendFilesToPeer(mWifiPeerAgent);
                    break;
                case SEND_FILES_TO_PEER_BT:
                    sendFilesToPeer(mPeerAgent);
                    break;
                default:
            }
        }
    };

    /**
     * Sends the file at index mUISendingFileCount and is called again by onTransferCompleted for
     * each later file; when the index has reached mTotalcount it ends the transfer as COMPLETED
     * instead.
     */
    private Handler mSendFileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            removeMessages(SEND_REQUEST);
            Log.d(TAG, "sendFilesToPeer mTotalCount : " + mTotalcount);
            Log.d(TAG, "sendFilesToPeer mSentFileCount : " + mSentFileCount);

            // Reached when addSendFiles or a late message finds nothing left to send; the counters
            // are reset here so getSendFileCount and the next send start from zero.
            if (mUISendingFileCount >= mTotalcount) {
                Log.e(TAG, "mSentFileCount is larger than mTotalCount");
                setSendStatus(TransferState.COMPLETED);
                mSentFileCount = 0;
                mUISendingFileCount = 0;
                mSendFilesByOne = false;
                showNotification(TransferState.COMPLETED);
                notifyFileProgress(ACTION_FINISH);
            } else {
                Log.w(TAG, "mSAFileTransfer : " + mSAFileTransfer);

                if (mCurrentPeerAgent != null) {
                    synchronized (mSendId) {
                        try {
                            Log.d(TAG, "Send file name : " + mLocalImages.get(mUISendingFileCount).path);
                            String sendFilePath = mLocalImages.get(mUISendingFileCount).path;
                            // If resizeImage returns true the resized copy is sent and the face
                            // rectangles are scaled by its rate; otherwise the original path is
                            // sent with scale 1.0. Face info is written on the socket before the
                            // file itself starts.
                            if (mImageResizeUtil.resizeImage(mLocalImages.get(mUISendingFileCount).path, mLocalImages.get(mUISendingFileCount).size)) {
                                sendFilePath = mImageResizeUtil.getResizedImagePath();
                                float scaledRate = mImageResizeUtil.getmScaledRate();
                                sendMessageFaceInfo(mLocalImages.get(mUISendingFileCount).path, sendFilePath, true, scaledRate);
                            } else {
                                sendMessageFaceInfo(mLocalImages.get(mUISendingFileCount).path, sendFilePath, false, 1.0f);
                            }

                            // With no SAFileTransfer, because createFileTransfer failed or it was
                            // unregistered, the handler returns after the face info was written,
                            // and status and counters are left unchanged.
                            if (mSAFileTransfer == null) {
                                return;
                            }

                            // The id is stored in mSendId under the lock so the cancel loops and
                            // onProgressChanged can match it.
                            int id = mSAFileTransfer.send(mCurrentPeerAgent, sendFilePath);
                            Log.d(TAG, "send id : " + id);
                            mSendId.put(id, sendFilePath);
                            mLocalImages.get(mUISendingFileCount).sendState = SAGalleryLocalImage.STATE_SENDING;
                            String file = mLocalImages.get(mUISendingFileCount).path;
                            // Keeps only the name after the last slash: "/dir/a.jpg" gives
                            // "a.jpg", and a path without a slash gives index -1 + 1 = 0, so the
                            // whole string is kept.
                            setSendFile(file.substring(file.lastIndexOf("/") + 1));
                            // The notification shows a 1-based file number, so index 0 is
                            // displayed as file 1 of mTotalcount.
                            updateProgressNotification(getSendFile(), mUISendingFileCount + 1, getSendProgress());
                            notifyFileProgress(ACTION_UPDATEIMAGELIST);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    /**
     * Runs on mSelfStopHandler's thread. While the status is PREPARING, SENDING, LOW_MEMORY,
     * FAILED or AUTOCHECKING it reposts itself every minute; in any other state it calls
     * releaseAgent, which runs destroy before the agent is released.
     */
    private final Runnable mSelfStopTimer = new Runnable() {
        @Override
        public void run() {
            if ((mSelfStopHandler != null)
                    && ((getSendStatus() == TransferState.PREPARING) || (getSendStatus() == TransferState.SENDING) ||
                        (getSendStatus() == TransferState.LOW_MEMORY) || (getSendStatus() == TransferState.FAILED) ||
                        (getSendStatus() == TransferState.AUTOCHECKING))) {
                Log.d(TAG, "mSelfStopTimer - Sending status. Wait for " + SELF_STOP_TIMEOUT_PERIODICALLY + "ms");
                mSelfStopHandler.postDelayed(mSelfStopTimer, SELF_STOP_TIMEOUT_PERIODICALLY);
            } else {
                Log.d(TAG, "mSelfStopTimer - Not Sending status. Stop service");
                releaseAgent();
            }
        }
    };

    /**
     * Posted with a 5000 ms delay by handleErrorProcess during auto sync. It retries only while BT
     * is connected and auto sync is on, otherwise it cancels the send; mRetryCount is limited by
     * RETRY_MAX_COUNT and reset by sendFiles and each successful file.
     */
    private Handler mRetryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if ((SAGalleryAppFeatures.isBTConnected(mContext)) &&
                    SAGalleryAppFeatures.isAutoOn(getApplicationContext())) {
                Log.d(TAG, "mRetryHandler - retryCount : " + mRetryCount);
                retrySendFiles();
                mRetryCount++;
            } else {
                Log.e(TAG, "mRetryHandler - It is not charging or AutoOn");
                canelSendFiles();
            }
            removeMessages(SEND_REQUEST);
        }
    };

    private int mRetryCount = 0;
    private final Comparator<SAGalleryLocalImage> mDateComparator = new DateComparator();
    /**
     * A stop request only cancels a transfer in AUTO_SENDING or AUTO_CONNECTING mode, so manual
     * sends keep running; cancelFileTransfer(true) also tells the peer and returns the mode to
     * IDLE.
     */
    private Handler mStopAutoTransferHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "mStopAutoTransferHandler - mSendMode : " + mSendMode);
            if (mSendMode == TransferMode.AUTO_SENDING ||
                    mSendMode == TransferMode.AUTO_CONNECTING) {
                Log.e(TAG, "stop AutoSync");
                cancelFileTransfer(true);
            }
        }
    };

    /**
     * Handles the delayed start posted by performAutoTransfer: MSG_START_IND starts an auto sync
     * from this side, and MSG_START_RSP answers a start request from the peer.
     */
    private Handler mStartAutoTransferHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "mStartAutoTransferHandler - mSendStatus : " + mSendStatus);
            // PREPARING and AUTOCHECKING are not in this busy list, so a start can run while a
            // picked list is still being prepared; while busy, the request is dropped but the
            // restart-after-completion flag is kept if auto sync is still on.
            if (mSendStatus == TransferState.SENDING ||
                    mSendStatus == TransferState.FAILED ||
                    mSendStatus == TransferState.LOW_MEMORY) {
                Log.e(TAG, "start indication is not sendable because of files are sending already or device is not connected yet");

                if (!SAGalleryAppFeatures.isAutoOn(mContext)) {
                    mNeedStartAutoSyncAfterCompleted = false;
                }
            } else {
                // Cleared here because the start runs now; the mode becomes AUTO_CONNECTING only
                // when auto sync is on, so a start with auto sync off changes nothing.
                mNeedStartAutoSyncAfterCompleted = false;

                if (SAGalleryAppFeatures.isAutoOn(mContext)) {
                    mSendMode = TransferMode.AUTO_CONNECTING;
                    switch (msg.what) {
                        case MSG_START_IND:
                            sendMessageStartIndication();
                            break;
                        case MSG_START_RSP:
                            sendMessageStartResponse();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * The auto sync start and stop requests of SAGalleryAppFeatures. A start asked to run again
     * after the current transfer (needStartAutoSyncAfterCompleted) does so.
     */
    private final BroadcastReceiver mAutoSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered in create only for the start and stop actions, so every
            // action other than start is handled as stop.
            if (SAGalleryAppFeatures.ACTION_START_IMAGE_AUTO_SYNC.equals(intent.getAction())) {
                if (intent.getBooleanExtra("needStartAutoSyncAfterCompleted", false)) {
                    mNeedStartAutoSyncAfterCompleted = true;
                }
                // Both this broadcast and the peer's start request go through performAutoTransfer,
                // so starts that arrive close together collapse into one.
                performAutoTransfer(MSG_START_IND);
            } else {
                mStopAutoTransferHandler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Takes one command from mCommandQueue per message and reposts itself every 100 ms until the
     * queue is empty; onServiceConnectionResponse starts it once a socket is available.
     */
    private Handler mServicePeerCommandHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // An empty queue ends the repost chain, so nothing runs until another connection
            // response or command starts it again.
            if (mCommandQueue == null ||
                    mCommandQueue.isEmpty()) {
                Log.w(TAG, "commandQueue is null");
                return;
            }

            Integer command = mCommandQueue.poll();
            if (command == null) {
                Log.w(TAG, "command is not exist");
                return;
            }
            String commandString = null;

            switch (command.intValue()) {
                case ServiceCommand.WRITE_START_IND:
                    sendMessageStartIndication();
                    commandString = "WRITE_START_IND";
                    break;
                case ServiceCommand.SEND_FILE:
                    // With Wi-Fi support and no BT fallback requested, SEND_REQUEST runs
                    // send(mPeerAgent), which tries Wi-Fi Direct; otherwise the fallback flag is
                    // consumed and the files go to mPeerAgent over BT.
                    if (!mSendFilesAsBT && mSupportWiFiTransfer) {
                        if (mServiceCommandHandler != null) {
                            mServiceCommandHandler.sendEmptyMessage(SEND_REQUEST);
                        }
                    } else {
                        mSendFilesAsBT = false;
                        if (mServiceCommandHandler != null) {
                            mServiceCommandHandler.sendEmptyMessage(SEND_FILES_TO_PEER_BT);
                        }
                    }
                    commandString = "SEND_FILE";
                    break;
                default:
                    break;
            }
            Log.d(TAG, "mServicePeerCommandHandler - command : " + commandString);

            // Removing any pending SEND_REQUEST before posting keeps a single drain message
            // scheduled, so the queue is processed one command per 100 ms.
            if (mServicePeerCommandHandler != null) {
                mServicePeerCommandHandler.removeMessages(SEND_REQUEST);
                mServicePeerCommandHandler.sendEmptyMessageDelayed(SEND_REQUEST, 100);
            }
        }
    };

    public interface TransferMode {
        int IDLE = 1;
        int MANUAL = 2;
        int AUTO_CONNECTING = 3;
        int AUTO_SENDING = 4;
    }

    /**
     * CANCELED, COMPLETED, LOW_MEMORY and FAILED are the states in which setSendStatus releases
     * the wake lock; LOW_MEMORY and FAILED still count as an active transfer for addSendFiles and
     * the self-stop timer.
     */
    public interface TransferState {
        int IDLE = 1;
        int PREPARING = 2;
        int SENDING = 3;
        int COMPLETED = 4;
        int CANCELED = 5;
        int LOW_MEMORY = 6;
        int FAILED = 7;
        int AUTOCHECKING = 8;
    }

    /**
     * Values that wait in mCommandQueue; FIND_PEER is never queued, because findPeers skips it.
     */
    private interface ServiceCommand {
        int FIND_PEER = 1;
        int SEND_FILE = 2;
        int WRITE_START_IND = 3;
    }

    private interface ErrorType {
        int SOCKET = 1;
        int FIND_PEER = 2;
        int SERVICE_CONNECT = 3;
        int FILE_TRANSFER = 4;
    }

    /**
     * Compared with getAccessory().getTransportType() of a peer to tell a Wi-Fi peer from a BT
     * peer.
     */
    public interface PeerAgentType {
        int WIFI = 1;
        int BT = 2;
    }

    /**
     * DEFAULT means no lookup is pending; any response other than a BT lookup goes through the
     * Wi-Fi branch of onPeerFound.
     */
    public interface FindPeerRequestMode {
        int DEFAULT = -1;
        int WIFI = 1;
        int BT = 2;
    }

    /**
     * Records which action to run once the host manager service is bound, because binding finishes
     * later in onServiceConnected.
     */
    private interface WifiCommandType {
        int DEFAULT = 1;
        int CONNECT = 2;
        int DISCONNECT = 3;
    }

    private interface WiFiConnectionResult {
        int SUCCESS = 1;
        int FAILURE = 2;
    }

    /**
     * Returned to local clients so they can call methods of this instance directly, such as
     * checkSendList, getSendStatus and getImagesList.
     */
    public class LocalBinder extends Binder {
        public SAGalleryTransferFTService getService() {
            return SAGalleryTransferFTService.this;
        }
    }

    /**
     * Gives SAAgentV2 the FTSenderConnection class for its sockets and calls create at once, so
     * the queue, settings and notification objects exist before any callback arrives.
     */
    public SAGalleryTransferFTService(Context context) {
        super(SAGalleryTransferFTService.class.getName(), context, FTSenderConnection.class);
        Log.d(TAG, "onCreate");
        mContext = context;
        create();
    }

    /**
     * Strips the dots from the peer's profile version and compares the number with 20 scaled to
     * the same digit count. For example "2.1" becomes 21 > 20, which is true; "2.0" becomes 20,
     * which is false; "1.2.3" becomes 123 against 200, which is false; "3.0.0" becomes 300 > 200,
     * which is true. A null peer or version gives false.
     */
    private boolean isWiFiSupport(SAPeerAgent peerAgent) {
        String profileVer;
        boolean isFullySupported = false;

        if (peerAgent != null) {
            profileVer = peerAgent.getProfileVersion();
            if (profileVer != null) {
                Log.d(TAG, "isWiFiSupport: version is " + profileVer);

                profileVer = profileVer.replaceAll("\\.", "");
                // Scale the reference version to the digit count of the peer's version
                int profileVerNumReference = GALLERY_TRANSFER_VERSION;
                if (profileVer.length() > 2) {
                    profileVerNumReference *= Math.pow(10, profileVer.length() - 2);
                }
                if (Integer.parseInt(profileVer) > profileVerNumReference) {
                    isFullySupported = true;
                }
            }
        }
        Log.d(TAG, "isWiFiSupport: bRet is " + isFullySupported);
        return isFullySupported;
    }

    /**
     * Runs destroy before releasing the agent, so handlers, the socket and the Wi-Fi Direct link
     * are cleaned up while the agent still exists.
     */
    @Override
    public void releaseAgent() {
        destroy();
        super.releaseAgent();
    }

    /**
     * Besides removing pending messages, each handler is set to null, so the null checks elsewhere
     * turn later posts into no-ops, and mSendFileHandler being null stops onTransferCompleted from
     * scheduling more files.
     */
    public void destroy() {
        Log.d(TAG, "onDestroy");
        unregisterSAFileTransfer();
        if (mSelfStopHandlerThread != null) {
            mSelfStopHandlerThread.getLooper().quit();
            mSelfStopHandlerThread = null;
        }

        closeConnection();
        if (mWifiDirectManager != null) {
            mWifiDirectManager.release();
        }

        // The handler field is nulled after its queue is cleared; code that reaches
        // mSendFileHandler without a null check, such as sendFilesToPeerByOne, checks it first.
        if (mSendFileHandler != null) {
            mSendFileHandler.removeCallbacksAndMessages(null);
            mSendFileHandler = null;
        }
        if (mServiceCommandHandler != null) {
            mServiceCommandHandler.removeCallbacksAndMessages(null);
            mServiceCommandHandler = null;
        }
        if (mServicePeerCommandHandler != null) {
            mServicePeerCommandHandler.removeCallbacksAndMessages(null);
            mServicePeerCommandHandler = null;
        }
        if (mRetryHandler != null) {
            mRetryHandler.removeCallbacksAndMessages(null);
            mRetryHandler = null;
        }
        if (mStartAutoTransferHandler != null) {
            mStartAutoTransferHandler.removeCallbacksAndMessages(null);
            mStartAutoTransferHandler = null;
        }
        // cancel(true) may interrupt a list lookup still running in doInBackground; only the most
        // recently started task is tracked.
        if (mCheckSendListTask != null) {
            mCheckSendListTask.cancel(true);
        }
        SAGalleryThumbnailTask.clean();
        WakeLock.release();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mAutoSyncReceiver);
    }

    /**
     * Cancels any toast still showing, so rapid status messages replace one another instead of
     * queuing.
     */
    private void showToast(int resId) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT);
        mToast.show();
    }

    private void showToast(String msg) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Every accepted peer in the array goes through onPeerFound in order, so with several peers
     * the later ones overwrite mPeerAgent or mWifiPeerAgent; mSupportWiFiTransfer is recomputed
     * for each peer before its onPeerFound call.
     */
    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peers, int result) {

        if (result == SAAgentV2.PEER_AGENT_FOUND) {
            for (SAPeerAgent peer : peers) {
                Log.d(TAG, "PEER_AGENT_FOUND");
                // In BT mode, a non-BT peer is skipped and the loop moves on to the remaining
                // peers.
                if ((mFindPeerRequestMode == FindPeerRequestMode.BT) &&
                        (peer != null) &&
                        (peer.getAccessory().getTransportType() != PeerAgentType.BT)) {
                    Log.d(TAG, "ignore found peer, because request BT type but found WIFI type");
                    continue;
                }

                // Must be set before onPeerFound, which reads it to choose between the Wi-Fi and
                // BT paths.
                mSupportWiFiTransfer = isWiFiSupport(peer);
                onPeerFound(peer);
            }
        } else if (result == 3085) {
            Log.e(TAG, "onFindPeerAgentResponse - duplicated request / result:" + result + ", mFindPeerRequestMode : " + mFindPeerRequestMode);

        } else {
            Log.e(TAG, "onFindPeerAgentResponse errorCode : " + result);
            handleErrorProcess(ErrorType.FIND_PEER, result);
        }
        // Reset only after the whole array is handled, so every onPeerFound call in the loop still
        // sees the mode of the request.
        mFindPeerRequestMode = FindPeerRequestMode.DEFAULT;
    }

    /**
     * For a lookup that is not BT: without Wi-Fi support it posts ServiceCommand.SEND_FILE (2),
     * run as SEND_FILES_TO_PEER_BT with mPeerAgent; with support, a Wi-Fi peer is stored and
     * FIND_PEER (1) runs as SEND_FILES_TO_PEER_WIFI. A supported peer that is not Wi-Fi is ignored
     * in that branch.
     */
    private void onPeerFound(SAPeerAgent peerAgent) {
        if (peerAgent != null) {
            int peerAgentType = peerAgent.getAccessory().getTransportType();
            Log.i(TAG, "onPeerFound: peerAgentType is " + peerAgentType);
            Log.i(TAG, "onPeerFound: mFindPeerRequestMode is " + mFindPeerRequestMode);

            if (mFindPeerRequestMode != FindPeerRequestMode.BT) {
                if (mServiceCommandHandler == null) {
                    Log.d(TAG, "mServiceCommandHandler is null");
                    closeConnection();
                } else if (!mSupportWiFiTransfer) {
                    Log.d(TAG, "onPeerFound: wifi not support!!");
                    mServiceCommandHandler.sendEmptyMessage(ServiceCommand.SEND_FILE);
                } else {
                    if (peerAgentType == PeerAgentType.WIFI) {
                        mWifiPeerAgent = peerAgent;
                        mServiceCommandHandler.sendEmptyMessage(ServiceCommand.FIND_PEER);
                    }
                }
            } else {
                // In BT mode the peer becomes mPeerAgent and a service connection is requested;
                // the queued command runs from onServiceConnectionResponse once the socket exists.
                mPeerAgent = peerAgent;
                requestServiceConnection(peerAgent);
            }
        }
    }

    /**
     * On success or an existing connection, the socket and its peer are kept, Wi-Fi support is
     * rechecked against that peer, and queued commands start draining after 100 ms; any other
     * result goes to handleErrorProcess as a service connection error.
     */
    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
        if (result == SAAgentV2.CONNECTION_SUCCESS || result == SAAgentV2.CONNECTION_ALREADY_EXIST) {
            Log.d(TAG, "onServiceConnectionResponse result : " + result);
            if (socket != null) {
                mSocket = socket;
                // If the socket is null, mPeerAgent keeps the peer set by onPeerFound, and
                // isWiFiSupport is evaluated on that peer instead.
                mPeerAgent = socket.getConnectedPeerAgent();
                int peerAgentType = mPeerAgent.getAccessory().getTransportType();
                Log.i(TAG, "onServiceConnectionResponse: peerAgentType is " + peerAgentType);
            }
            isServConnected = true;
            mSupportWiFiTransfer = isWiFiSupport(mPeerAgent);

            // The drain starts only when the queue holds something; a connection made for a direct
            // send with nothing queued starts no commands.
            if (mServicePeerCommandHandler != null) {
                if (!mCommandQueue.isEmpty()) {
                    mServicePeerCommandHandler.sendEmptyMessageDelayed(SEND_REQUEST, 100);
                }
            }
        } else {
            Log.e(TAG, "onServiceConnectionResponse errorCode : " + result);
            handleErrorProcess(ErrorType.SERVICE_CONNECT, result);
        }
    }

    /**
     * Socket for the BT service connection; all three callbacks feed back into the transfer state
     * of the enclosing service.
     */
    class FTSenderConnection extends SASocket {
        public FTSenderConnection() {
            super(FTSenderConnection.class.getName());
        }

        /**
         * Every socket error is handled as a SOCKET error with code 0, which cancels an active
         * transfer and may start an auto-sync retry.
         */
        @Override
        public void onError(int channelId, String errorString, int error) {
            Log.e(TAG, "onError");
            handleErrorProcess(ErrorType.SOCKET, 0);
        }

        /**
         * Incoming bytes are decoded as UTF-8 JSON and handled only when auto sync is supported;
         * otherwise the data is ignored.
         */
        @Override
        public void onReceive(int channelId, byte[] data) {
            Log.i(TAG, "onReceive");
            try {
                if (SAGalleryAppFeatures.isSupoortAutoSync()) {
                    onDataAvailableOnChannel(new String(data, "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        /**
         * A lost connection drops the file-transfer object, closes the socket, clears mPeerAgent
         * and marks the send as canceled, so the next send starts with a new peer lookup.
         */
        @Override
        protected void onServiceConnectionLost(int errorCode) {
            Log.e(TAG, "onServiceConnectionLost id : " + errorCode);
            // Takes the socket's own connected state after the loss instead of clearing the flag
            // outright.
            isServConnected = isConnected();
            unregisterSAFileTransfer();
            closeConnection();
            cancelSendOperation();
        }
    }

    /**
     * A manual send takes over from a running auto sync: that transfer is cancelled without the
     * cancel toast or notification, and the peer is told "cancel" before the new list is started.
     */
    public void performManualSend(List<SAGalleryLocalImage> selectedListUri) {
        if (mSendMode == TransferMode.AUTO_SENDING) {
            cancelFileTransfer(false);
            sendMessageSendStopIndication("cancel");
            if (mLocalImages != null) {
                mLocalImages.clear();
            }
        }

        // Copies the selected images into a new list, so later appends by addSendFiles do not
        // change the caller's list; a null selection gives an empty list and mTotalcount 0.
        mLocalImages = new ArrayList<SAGalleryLocalImage>();
        if (selectedListUri != null) {
            mLocalImages.addAll(selectedListUri);
        }
        mSendMode = TransferMode.MANUAL;
        sendFiles();
    }

    /**
     * Resets counters, progress, file name and retry count before every new send, stops the
     * self-stop timer, and sets SENDING before send acquires the wake lock and finds or reuses a
     * peer.
     */
    private void sendFiles() {
        mSentFileCount = 0;
        mUISendingFileCount = 0;
        mSendFilesByOne = false;
        mTotalcount = 0;
        mRetryCount = 0;
        if (mLocalImages != null) {
            mTotalcount = mLocalImages.size();
        }
        setProgress(0);
        setSendFile("");
        showNotification(TransferState.SENDING);
        // Fetched again before each send, so showNotification and updateProgressNotification post
        // through a live manager.
        mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Log.d(TAG, "sendFiles mSocket : " + mSocket);
        if (mSelfStopHandler != null) {
            mSelfStopHandler.removeCallbacks(mSelfStopTimer);
        }

        // Cleared so that sendFilesToPeer will start the file loop for this new send.
        mAlreadySentFile = false;
        setSendStatus(TransferState.SENDING);
        send(mPeerAgent);
    }

    /**
     * Appends to the running list and grows mTotalcount, so mSendFileHandler keeps going past the
     * old end; during an auto sync the selection replaces it through performManualSend instead. A
     * null list on either side is ignored.
     */
    public void addSendFiles(List<SAGalleryLocalImage> selectedListUri) {
        if (mSendMode == TransferMode.AUTO_SENDING) {
            performManualSend(selectedListUri);
        } else {
            Log.d(TAG, "addSendFiles()");
            if ((mLocalImages != null) && (selectedListUri != null)) {
                mLocalImages.addAll(selectedListUri);
                mTotalcount = mLocalImages.size();
                showNotification(mSendStatus);
                notifyFileProgress(ACTION_UPDATEIMAGELIST);
            }
        }
    }

    /**
     * Acquires the wake lock that setSendStatus releases on a terminal state. With no peer it
     * looks for a BT peer and queues SEND_FILE; with a Wi-Fi peer it sends directly; with a BT
     * peer that supports Wi-Fi it starts Wi-Fi Direct; otherwise it sends over BT.
     */
    private void send(SAPeerAgent peerAgent) {
        WakeLock.acquire(mContext);
        if (peerAgent == null) {
            findPeers(FindPeerRequestMode.BT, ServiceCommand.SEND_FILE);
        } else {
            int peerAgentType = peerAgent.getAccessory().getTransportType();
            Log.i(TAG, "send: peerAgent type is " + peerAgentType);

            // When mSupportWiFiTransfer is true and the peer is BT, the manager is created on
            // first use and reused for later sends; its result handler continues the send.
            if (mSupportWiFiTransfer) {
                if (peerAgentType == PeerAgentType.WIFI) {
                    Log.i(TAG, "WIFI is already connected");
                    sendFilesToPeer(peerAgent);
                    return;
                } else {
                    if (mWifiDirectManager == null) {
                        mWifiDirectManager = new WifiDirectManager(mContext);
                    }
                    mWifiDirectManager.connect(peerAgent);
                }
            } else {
                sendFilesToPeer(mPeerAgent);
            }
        }
    }

    /**
     * Stores the request mode for the response and queues the command to run after a service
     * connection; FIND_PEER is not queued, because the Wi-Fi path continues from onPeerFound.
     */
    private void findPeers(int requestMode, int requestCommand) {
        Log.i(TAG, "findPeers: requestMode is " + requestMode);
        mFindPeerRequestMode = requestMode;
        if (requestCommand != ServiceCommand.FIND_PEER) {
            mCommandQueue.offer(requestCommand);
        }
        findPeerAgents();
    }

    /**
     * Falls back to mPeerAgent when no peer is given, and returns without sending when neither is
     * set.
     */
    private void sendFilesToPeer(SAPeerAgent peerAgent) {
        // Written before the peer checks, so the peer gets the start indication even when this
        // call then returns early; write drops it when no socket is open.
        sendMessageSendStartIndication();
        if (peerAgent == null) {
            peerAgent = mPeerAgent;
            if (peerAgent == null) {
                Log.d(TAG, "sendFilesToPeer: peearAgent is null");
                return;
            }
        }

        int peerAgentType = peerAgent.getAccessory().getTransportType();
        Log.i(TAG, "sendFilesToPeer: peerAgentType is " + peerAgentType);

        // A second call for the same send returns here, so only the first path to arrive starts
        // the file loop.
        if (mAlreadySentFile) {
            Log.e(TAG, "sendFilesToPeer: sent already requested!!");
            return;
        }
        mAlreadySentFile = true;
        Log.i(TAG, "sendFilesToPeer: send file to WIFI / BT!! - type : " + peerAgentType);
        sendFilesToPeerByOne(peerAgent);
    }

    /**
     * Starts the loop only for a non-empty list: it records the target peer, creates the file
     * transfer object if needed and posts the first SEND_REQUEST. An empty or null list sets
     * COMPLETED at once, with no notification.
     */
    private void sendFilesToPeerByOne(SAPeerAgent peerAgent) {
        if (peerAgent == null) {
            return;
        }
        mSendFilesByOne = true;
        if ((mLocalImages != null)
                && (mLocalImages.size() > 0)) {
            mTotalcount = mLocalImages.size();
            mCurrentPeerAgent = peerAgent;
            createFileTransfer();
            showNotification(TransferState.SENDING);
            setSendStatus(TransferState.SENDING);
            if (mSendFileHandler != null) {
                mSendFileHandler.sendEmptyMessage(SEND_REQUEST);
            }
        } else {
            setSendStatus(TransferState.COMPLETED);
        }
    }

    /**
     * SAft must initialize before SAFileTransfer is built. On any failure the method returns with
     * mSAFileTransfer still null, and mSendFileHandler then returns without sending; an existing
     * instance is reused.
     */
    private void createFileTransfer() {
        Log.e(TAG, "createFileTransfer()");

        if (mSAFileTransfer == null) {
            SAft myFt = new SAft();
            try {
                myFt.initialize(mContext);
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
                return;

            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }
            // Passes this service as both the agent and the event listener, so completion and
            // progress callbacks come back to this class.
            mSAFileTransfer = new SAFileTransfer(this, this);
        }
    }

    /**
     * Cancels every outstanding transfer id except the last completed one, logs ids the library
     * rejects, clears the map and sets CANCELED, then drops a pending next-file message. With the
     * flag false, the caller handles the notification, peer message and mode.
     */
    public void cancelFileTransfer(boolean needCancelSendOperation) {
        synchronized (mSendId) {
            if (mSAFileTransfer != null) {
                if (!mSendId.isEmpty()) {
                    for (Integer key : mSendId.keySet()) {
                        int id = key.intValue();
                        Log.w(TAG, "cancel id : " + id);
                        try {
                            // Skips the id that onTransferCompleted just reported, since that
                            // transfer has already ended.
                            if (id != mFileCmpltdID) {
                                mSAFileTransfer.cancel(id);
                            }
                        } catch (IllegalArgumentException e) {
                            Log.e(TAG, "wrong id : " + id);
                        }
                    }
                }
            }
            mSendId.clear();
            setSendStatus(TransferState.CANCELED);
        }
        // Removes the delayed next-file message so no new file starts after the cancel.
        if (mSendFileHandler != null) {
            mSendFileHandler.removeMessages(SEND_REQUEST);
        }

        // A manual cancel shows a toast, and an auto-sync cancel logs a failure; both then mark
        // the send canceled, send "cancel" to the peer and return the mode to IDLE.
        if (needCancelSendOperation) {
            if (mSendMode == TransferMode.MANUAL) {
                showToast(R.string.cancel_sending);
            } else if (mSendMode == TransferMode.AUTO_SENDING) {
                Log.d(TAG, "Logging autosync failed");
                SAGalleryLoggerUtil.insertLog(getApplicationContext(), "G037", null, "FAIL");
            }
            cancelSendOperation();
            sendMessageSendStopIndication("cancel");
            mSendMode = TransferMode.IDLE;
        }
    }

    /**
     * Posts notification id 1, which updateProgressNotification also uses, so each call replaces
     * the previous one. Finished states show "n successful, n failed": with mTotalcount 5 and
     * mSentFileCount 3 the arguments are "3" and "2".
     */
    private void showNotification(int messageType) {
        Log.d(TAG, "showNotification : " + messageType);
        String title = mContext.getResources().getString(R.string.send_filies_to_gear);
        String message = "";
        PendingIntent pendIntent = null;
        if (mSendingClass == null) {
            mSendingClass = SAGalleryTransferSendActivity.class;
        }
        Intent intent = new Intent(mContext, mSendingClass);
        pendIntent = PendingIntent.getActivity(getApplicationContext(), 1, intent, PendingIntent.FLAG_IMMUTABLE);
        switch (messageType) {
            case TransferState.PREPARING:
                break;
            case TransferState.COMPLETED:
                // COMPLETED and CANCELED point the notification at SATransferActivity; other
                // states open mSendingClass, which defaults to SAGalleryTransferSendActivity.
                message = mContext.getResources().getString(R.string.n_successful_n_failed, String.format("%d", mSentFileCount), String.format("%d", mTotalcount - mSentFileCount));
                intent = new Intent(mContext, SATransferActivity.class);
                pendIntent = PendingIntent.getActivity(getApplicationContext(), 1, intent, PendingIntent.FLAG_IMMUTABLE);
                if (mSentFileCount == 1) {
                    showToast(R.string.one_file_transferred_to_gear);
                } else {
                    showToast(mContext.getResources().getString(R.string.n_files_transferred_to_gear, mSentFileCount));
                }
                break;
            case TransferState.CANCELED:
                message = mContext.getResources().getString(R.string.n_successful_n_failed, String.format("%d", mSentFileCount), String.format("%d", mTotalcount - mSentFileCount));
                intent = new Intent(mContext, SATransferActivity.class);
                pendIntent = PendingIntent.getActivity(getApplicationContext(), 1, intent, PendingIntent.FLAG_IMMUTABLE);
                break;
            case TransferState.LOW_MEMORY:
            case TransferState.FAILED:
                message = mContext.getResources().getString(R.string.n_successful_n_failed, String.format("%d", mSentFileCount), String.format("%d", mTotalcount - mSentFileCount));
                break;
            default:
            break;
        }

        // A new builder is made each time and stored, so updateProgressNotification inherits this
        // title, icon and content intent.
        mNotifyBuilder = new Notification.Builder(getApplicationContext());
        mNotifyBuilder.setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.indicator_gallery)
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentIntent(pendIntent);
        // The public version is what the system shows on a secure lock screen, with a generic
        // title and text in place of the counts.
        if (SAGalleryAppFeatures.isOverLollipopVersion()) {
            Notification.Builder publicBuilder = new Notification.Builder(getApplicationContext());
            publicBuilder.setContentTitle(mContext.getString(R.string.notification_public_content_title))
                    .setContentText(mContext.getString(R.string.notification_public_content_text))
                    .setSmallIcon(R.drawable.indicator_gallery)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setContentIntent(pendIntent);
            mNotifyBuilder.setPublicVersion(publicBuilder.build());
        }

        if (mNotifyManager != null) {
            mNotifyManager.notify(1, mNotifyBuilder.build());
        }
    }

    /**
     * Reuses the builder from the last showNotification and makes it ongoing with a percentage:
     * for file 2 of 5 at 40%, the title reads "(2/5)" and the info reads "40%".
     */
    private void updateProgressNotification(String message, final int fileNum, final int progress) {
        String title = mContext.getResources().getString(R.string.sending_files_to_gear);

        mNotifyBuilder.setProgress(100, progress, false);
        mNotifyBuilder.setContentText(message)
                .setContentInfo(String.format("%d%%", progress))
                .setOngoing(true)
                .setAutoCancel(false)
                .setContentTitle(String.format("%s (%d/%d)", title, fileNum, mTotalcount));

        if (mNotifyManager != null) {
            mNotifyManager.notify(1, mNotifyBuilder.build());
        }
    }

    /**
     * Used both for cancels and at the end of a full send; onTransferCompleted overwrites the
     * CANCELED it sets with COMPLETED. It also drops the Wi-Fi Direct link and deletes the resize
     * temp directory.
     */
    private void cancelSendOperation() {
        Log.e(TAG, " cancelSendOperation()");

        setSendStatus(TransferState.CANCELED);
        notifyFileProgress(ACTION_FINISH);
        // No notification is posted when the list was empty, because the counts would show 0 and
        // 0.
        if ((mNotifyManager != null)
                && (mTotalcount != 0)) {
            showNotification(TransferState.CANCELED);
        }
        if (mWifiDirectManager != null) {
            mWifiDirectManager.disconnect();
        }
        if (SAGalleryAppFeatures.isSupoorResize()) {
            mImageResizeUtil.deleteTempDir();
        }
    }

    /**
     * Cancels the outstanding transfers like cancelFileTransfer, but keeps the mode and the peer
     * and sets LOW_MEMORY, a state that keeps addSendFiles and the self-stop wait treating the
     * send as active.
     */
    private void notifyLowMemory() {
        synchronized (mSendId) {
            if (mSAFileTransfer != null) {
                if (!mSendId.isEmpty()) {
                    for (Integer key : mSendId.keySet()) {
                        int id = key.intValue();
                        Log.w(TAG, "cancel id : " + id);
                        try {
                            if (id != mFileCmpltdID) {
                                mSAFileTransfer.cancel(id);
                            }
                        } catch (IllegalArgumentException e) {
                            Log.e(TAG, "wrong id : " + id);
                        }
                    }
                }
            }
            mSendId.clear();
        }
        // Set outside the lock, after the map is cleared; the broadcast then lets the UI show the
        // low-memory dialog.
        setSendStatus(TransferState.LOW_MEMORY);
        notifyFileProgress(ACTION_LOWMEMDIALOG);
    }

    public int getSendStatus() {
        return mSendStatus;
    }

    /**
     * Returns the 1-based number of the file in progress, capped at the total: with total 3, sent
     * 1 gives 2 and sent 3 gives 3; with total 0 it gives 0.
     */
    public int getSendFileCount() {
        int reSent = mSentFileCount;
        if (mTotalcount < mSentFileCount + 1) {
            reSent = mTotalcount;
        } else {
            reSent = mSentFileCount + 1;
        }
        return reSent;
    }

    /**
     * Any terminal state releases the wake lock here, so callers never release it themselves on
     * those paths.
     */
    private void setSendStatus(int status) {
        Log.d(TAG, "setSendStatus : " + status);
        mSendStatus = status;
        if (mSendStatus == TransferState.CANCELED
                || mSendStatus == TransferState.COMPLETED
                || mSendStatus == TransferState.LOW_MEMORY
                || mSendStatus == TransferState.FAILED) {
            WakeLock.release();
        }
    }

    private void setProgress(int progress) {
        mProgress = progress;
    }

    public int getSendProgress() {
        return mProgress;
    }

    private void setSendFile(String fileName) {
        mSendFile = fileName;
    }

    public String getSendFile() {
        return mSendFile;
    }

    /**
     * Reads the list size directly and can differ from mTotalcount, which only changes at the
     * points where sends start or files are appended.
     */
    public int getSendTotal() {
        if (mLocalImages != null) {
            return mLocalImages.size();
        }
        return 0;
    }

    public void setSendingClass(Class cls) {
        mSendingClass = cls;
    }

    /**
     * Only drops the reference; the next createFileTransfer builds a new instance.
     */
    void unregisterSAFileTransfer() {
        if (mSAFileTransfer != null) {
            mSAFileTransfer = null;
        }
    }

    /**
     * Pushes the self-stop check a full minute ahead; it does nothing until scheduleSelfStop has
     * created the handler.
     */
    private void resetSelfStopTimer() {
        if (mSelfStopHandler != null) {
            mSelfStopHandler.removeCallbacks(mSelfStopTimer);
            mSelfStopHandler.postDelayed(mSelfStopTimer, SELF_STOP_TIMEOUT_PERIODICALLY);
        }
    }

    /**
     * Creates the handler thread on first use, then schedules the self-stop check after timeout ms
     * unless the status is LOW_MEMORY or FAILED; a CANCELED or COMPLETED status also broadcasts
     * finish.
     */
    private void scheduleSelfStop(int timeout) {
        Log.w(TAG, "scheduleSelfStop - timeout : " + timeout);
        if ((mSelfStopHandlerThread == null) || (mSelfStopHandler == null)) {
            mSelfStopHandlerThread = new HandlerThread("GalleryTransferHandlerThread");
            mSelfStopHandlerThread.start();
            Looper looper = mSelfStopHandlerThread.getLooper();
            if (looper != null) {
                mSelfStopHandler = new Handler(looper);
            }
        }
        // Any pending check is removed first, so only one self-stop check is scheduled at a time.
        if ((mSelfStopHandler != null) && (getSendStatus() != TransferState.LOW_MEMORY) && (getSendStatus() != TransferState.FAILED)) {
            Log.w(TAG, "call selfstop");
            mSelfStopHandler.removeCallbacks(mSelfStopTimer);
            mSelfStopHandler.postDelayed(mSelfStopTimer, timeout);
            if ((getSendStatus() == TransferState.CANCELED) || (getSendStatus() == TransferState.COMPLETED)) {
                notifyFileProgress(ACTION_FINISH);
            }
        } else {
            Log.w(TAG, "can't call selfstop - getSendStatus() : " + getSendStatus());
        }
    }

    /**
     * Broadcasts only the action, with no extras; receivers read the current state back through
     * getters such as getSendProgress and getImagesList.
     */
    private void notifyFileProgress(String notifyString) {
        Intent intent;
        if (mLocalBroadCastManager == null) {
            mLocalBroadCastManager = LocalBroadcastManager.getInstance(mContext);
        }
        intent = new Intent(notifyString);
        mLocalBroadCastManager.sendBroadcast(intent);
    }

    /**
     * Turns one file's progress into overall progress. For example, total 4, one file sent and 50%
     * of the current file gives (100 + 50) / 4 = 37 in integer division. Updates happen only when
     * that value changes.
     */
    public void onProgressChanged(int id, int progress) {
        Log.i(TAG, "onProgressChanged transId : " + id + ", Progress : " + progress);
        if (getSendStatus() != TransferState.SENDING) {
            Log.w(TAG, "mSendStatus : " + mSendStatus);
            return;
        }

        int currProgress;
        synchronized (mSendId) {
            if (!mSendId.containsKey(id)) {
                Log.w(TAG, "mSendId is stranger");
                return;
            }
        }

        // Guards the division below and covers a list that was emptied while a transfer was still
        // reporting.
        if (mTotalcount == 0) {
            Log.w(TAG, "Empty send list");
            return;
        }
        // Callbacks that arrive while not SENDING, or for ids no longer in mSendId after a cancel,
        // never reach this line.
        currProgress = (mSentFileCount * 100 + progress) / mTotalcount;
        if (getSendProgress() != currProgress) {
            setProgress(currProgress);
            updateProgressNotification(getSendFile(), mSentFileCount + 1, currProgress);
            notifyFileProgress(ACTION_UPDATEDIALOG);
        }
    }

    /**
     * Handles the result of one file. It advances the counters and schedules the next file, or
     * ends the send when all are done; space errors become LOW_MEMORY, other errors go to
     * handleErrorProcess, and every id is removed from mSendId at the end.
     */
    public void onTransferCompleted(int id, String fileName, int errorCode) {
        Log.d(TAG, "onTransferCompleted id : " + id + ", result : " + errorCode);
        // Recorded before any branch so the cancel loops skip this id from now on.
        mFileCmpltdID = id;
        if (errorCode == SAFileTransfer.ERROR_NONE) {
            if (SAGalleryAppFeatures.isSupoorResize()) {
                mImageResizeUtil.deleteTempFile(fileName);
            }

            // Indexes by mUISendingFileCount, because files are sent one at a time and each
            // completion belongs to the file that was started last.
            mLocalImages.get(mUISendingFileCount).sendState = SAGalleryLocalImage.STATE_SENT;
            long dateModifiedTime = mLocalImages.get(mUISendingFileCount).modifyDate;
            // In auto sync the list is sorted oldest first, so each stored modify date moves the
            // last-synced time forward.
            if (mSendMode == TransferMode.AUTO_SENDING && dateModifiedTime > 0) {
                SAGallerySettings.getAlbumSettings(mSettings).writeLastAutoSyncTimeLocked(dateModifiedTime);
            }

            notifyFileProgress(ACTION_UPDATEIMAGELIST);
            ++mSentFileCount;
            ++mUISendingFileCount;
            Log.d(TAG, "SUCCESS mSentFileCount : " + mSentFileCount + ", mTotalcount : " + mTotalcount);
            Log.d(TAG, "mSendFilesByOne is " + mSendFilesByOne);
            mRetryCount = 0;
            // More files remain; the next one is started by mSendFileHandler after the transport
            // delay, and only while the one-by-one loop is active.
            if ((mSentFileCount != mTotalcount) && (mUISendingFileCount != mTotalcount)) {

                // WIFI is the default when no current peer is set, which gives the 3000 ms delay.
                int transferType = PeerAgentType.WIFI;

                if (mCurrentPeerAgent != null) {
                    transferType = mCurrentPeerAgent.getAccessory().getTransportType();
                }

                if (mSendFilesByOne) {
                    if (transferType == PeerAgentType.BT) {
                        if (mSendFileHandler != null) {
                            mSendFileHandler.sendEmptyMessageDelayed(SEND_REQUEST, SENDING_DELAY_MILLIS_BT);
                        }
                    } else {
                        if (mSendFileHandler != null) {
                            mSendFileHandler.sendEmptyMessageDelayed(SEND_REQUEST, SENDING_DELAY_MILLIS_WIFI);
                        }
                    }
                }
            } else {
                // All files are done: auto sync logs its success and file count.
                if (mSendMode == TransferMode.AUTO_SENDING) {
                    Log.d(TAG, "Logging autosync success");
                    SAGalleryLoggerUtil.insertLog(getApplicationContext(), "G038", null, String.valueOf(mTotalcount));
                    SAGalleryLoggerUtil.insertLog(getApplicationContext(), "G037", null, "SUCCESS");
                }
                // The peer is told "complete" before the socket closes; closeConnection also
                // clears mPeerAgent, so the next send starts with a new lookup.
                sendMessageSendStopIndication("complete");
                closeConnection();
                cancelSendOperation();
                setSendStatus(TransferState.COMPLETED);
                mSendFilesByOne = false;
                showNotification(TransferState.COMPLETED);
                // A start that was requested during this send runs now, again through the
                // one-second delay of performAutoTransfer.
                if (mNeedStartAutoSyncAfterCompleted) {
                    Log.d(TAG, "By requesting start autosync while sending, Re-start AutoSync");
                    mNeedStartAutoSyncAfterCompleted = false;
                    performAutoTransfer(MSG_START_IND);
                }
            }
        } else if (errorCode == 11) {
            // This code takes the low-memory path: notification first, then the remaining
            // transfers are cancelled and status becomes LOW_MEMORY.
            Log.d(TAG, "ERROR_SPACE_NOT_AVAILABLE");
            showNotification(TransferState.LOW_MEMORY);
            notifyLowMemory();
        } else if(errorCode == 9) {
            Log.d(TAG, "ERROR_PEER_AGENT_REJECTED");
        } else {
            Log.e(TAG, "onTransferCompleted ErrorCode : " + errorCode);
            handleErrorProcess(ErrorType.FILE_TRANSFER, errorCode);
        }
        // Runs for every result code, so an id never stays in the map after its completion
        // callback.
        synchronized (mSendId) {
            mSendId.remove(Integer.valueOf(id));
        }
    }

    public void onTransferRequested(int id, String fileName) {
        Log.d(TAG, "onTransferRequested");
    }

    @Override
    public void onCancelAllCompleted(int errorCode) {
        Log.e(TAG, "onCancelAllCompleted: Error Code " + errorCode);
    }

    /**
     * Clearing mPeerAgent makes the next send call findPeers instead of reusing a stale peer.
     */
    private void closeConnection() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }

        mPeerAgent = null;
    }

    /**
     * A status other than IDLE, CANCELED or COMPLETED counts as a working transfer, which is
     * cancelled and has its Wi-Fi link dropped. Auto modes then retry after 5 s while mRetryCount
     * is below 5; otherwise a working transfer is marked FAILED and the failure dialog is
     * requested.
     */
    private void handleErrorProcess(int errorType, int errorCode) {
        Log.d(TAG, "handleErrorProcess - error : " + errorType + ", errorCode : " + errorCode);
        boolean isTransferWorking = true;

        if (mSendStatus == TransferState.IDLE
                || mSendStatus == TransferState.CANCELED
                || mSendStatus == TransferState.COMPLETED) {
            isTransferWorking = false;
        }

        Log.e(TAG, "handleErrorProcess - isTransferWorking :" + isTransferWorking);

        if (isTransferWorking) {
            if (mWifiDirectManager != null) {
                mWifiDirectManager.disconnect();
            }
            cancelFileTransfer(false);
        }

        // mRetryHandler raises the count on each retry, so after five retries without a successful
        // file the next error ends in FAILED instead of another retry.
        if (((mSendMode == TransferMode.AUTO_SENDING) || (mSendMode == TransferMode.AUTO_CONNECTING))
                && (mRetryCount < RETRY_MAX_COUNT)) {
            if (mRetryHandler != null) {
                mRetryHandler.sendEmptyMessageDelayed(SEND_REQUEST, AUTO_RETRY_DELAY_MILLIS_DEFAULT);
            }
        } else {
            if (isTransferWorking) {
                showNotification(TransferState.FAILED);
                notifyFileProgress(ACTION_SENDFAILDIALOG);
                setSendStatus(TransferState.FAILED);
            }
        }
    }

    /**
     * Called by mRetryHandler when a retry cannot run. If the file loop had started, the full
     * cancel path runs; otherwise the status is only marked canceled and the UI is told to finish.
     */
    public void canelSendFiles() {
        if (mAlreadySentFile) {
            cancelSendOperation();
        } else {
            setSendStatus(TransferState.CANCELED);
            notifyFileProgress(ACTION_FINISH);
        }
    }

    /**
     * Prefers the Wi-Fi peer when one is known. With a socket still open it resends to that peer;
     * without one it clears mPeerAgent so send looks for a new BT peer.
     */
    public void retrySendFiles() {
        SAPeerAgent peerAgent = mPeerAgent;
        if (mWifiPeerAgent != null) {
            peerAgent = mWifiPeerAgent;
        }

        Log.d(TAG, "retrySendFiles - mSocket : " + mSocket + ", peerAgent type : "
                + ((peerAgent != null) ? peerAgent.getAccessory().getTransportType() : "null"));

        // Only send modes go back to SENDING; an auto sync that was still connecting returns to
        // IDLE.
        if ((mSendMode == TransferMode.MANUAL) ||
                (mSendMode == TransferMode.AUTO_SENDING)) {
            setSendStatus(TransferState.SENDING);
        } else {
            setSendStatus(TransferState.IDLE);
        }

        // Both guards are cleared so sendFilesToPeer and the one-by-one loop can start again for
        // the retry.
        mAlreadySentFile = false;
        mSendFilesByOne = false;
        if (mSocket != null) {
            send(peerAgent);
        } else {
            mPeerAgent = null;
            send(null);
        }
    }

    public List<SAGalleryLocalImage> getImagesList() {
        return mLocalImages;
    }

    /**
     * Every outgoing message resets the self-stop timer. Null data or a missing socket only logs,
     * so callers can write without checking the connection first.
     */
    private void write(String data) {
        if (data == null || (mSocket == null)) {
            Log.e(TAG, "write failed - data : " + data + ", socket : " + mSocket);
            return;
        }

        try {
            resetSelfStopTimer();
            Log.d(TAG, "mConnectionHandler connected : " + mSocket.isConnected());
            // Sent on the channel id defined in SAGalleryTransferServiceImpl, as bytes in the
            // platform default charset.
            mSocket.send(SAGalleryTransferServiceImpl.SACAMERA_CHANNEL_ID, data.getBytes());
            Log.d(TAG, "Send data : " + data);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one process-wide partial wake lock.
     */
    private static class WakeLock {
        private static PowerManager.WakeLock sWakeLock;

        /**
         * Releases any lock already held before taking a new one, so repeated sends hold at most
         * one lock.
         */
        static synchronized void acquire(Context context) {
            if (sWakeLock != null) {
                sWakeLock.release();
            }

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            sWakeLock.acquire();
            Log.d(TAG, "wake lock acquire");
        }

        /**
         * Safe to call when nothing is held; the field is cleared so a second release does
         * nothing.
         */
        static synchronized void release() {
            if (sWakeLock != null) {
                sWakeLock.release();
                sWakeLock = null;
            }
            Log.d(TAG, "wake lock release");
        }
    }

    /**
     * Brings up Wi-Fi Direct to the BT peer's address through the host manager service in this
     * package. The service is bound only for the length of one command: onServiceConnected runs
     * the pending command and unbinds at once, so later commands bind again.
     */
    private class WifiDirectManager {

        /**
         * mIsConnected tracks a successful Wi-Fi Direct link and gates disconnect.
         */
        private boolean mIsConnected = false;
        /**
         * mIsRequestConnect blocks a second connect request until the result handler runs.
         */
        private boolean mIsRequestConnect = false;
        private int mCommandType = WifiCommandType.DEFAULT;
        private IUHostManagerInterface mIUHostManager;

        private String mAddress;
        private SAPeerAgent mBTpeerAgent;
        private Context mContext;

        private static final String ACTION_SERVICE_IU_HOST_MANAGER = "com.samsung.android.hostmanager.service.IUHostManager";

        public WifiDirectManager(Context context) {
            this.mContext = context;
        }

        /**
         * Runs on the main looper. Success marks the link connected and looks for the Wi-Fi peer;
         * failure falls back to the BT peer. If the send was already canceled or completed, the
         * link is dropped instead.
         */
        private Handler mWifiConnectHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String messageString;
                if (msg.what == WiFiConnectionResult.SUCCESS) {
                    messageString = "SUCCESS";
                } else {
                    messageString = "FAILURE, this :" + String.valueOf(this);
                }
                Log.d(TAG, "mWifiConnectHanlder : handlerMessage - message:" + messageString);
                removeMessages(msg.what);
                if (msg.what == WiFiConnectionResult.SUCCESS) {
                    mIsConnected = true;
                }
                mIsRequestConnect = false;

                // Checked after the flags are updated, so a success that arrives late still
                // records the link before disconnecting it.
                int status = getSendStatus();
                if ((status == TransferState.CANCELED)
                        || (status == TransferState.COMPLETED)) {
                    disconnect();
                } else {
                    if (msg.what == WiFiConnectionResult.SUCCESS) {
                        findPeers(FindPeerRequestMode.WIFI, ServiceCommand.FIND_PEER);
                    } else if (msg.what == WiFiConnectionResult.FAILURE) {
                        if (mBTpeerAgent == null) {
                            Log.e(TAG, "mWifiConnectHanlder - mBTpeerAgent is null");
                            return;
                        }
                        // Without a BT service connection, mSendFilesAsBT is set before
                        // connecting, so a SEND_FILE command drained afterward goes over BT; with
                        // a connection the files go straight to the BT peer.
                        if (!isServConnected) {
                            mSendFilesAsBT = true;
                            requestServiceConnection(mBTpeerAgent);
                        } else {
                            sendFilesToPeer(mBTpeerAgent);
                        }
                    }
                }
            }
        };

        /**
         * Binder callbacks from the host manager; they only post the result to
         * mWifiConnectHandler, so state changes happen on the main thread.
         */
        private ConnectListener.Stub mConnectListener = new ConnectListener.Stub() {
            @Override
            public void onSuccess() throws RemoteException {
                Log.d(TAG, "connectWifiDirect(onSuccess) - wifiDirectManager:");
                if (mWifiConnectHandler != null) {
                    mWifiConnectHandler.sendEmptyMessage(WiFiConnectionResult.SUCCESS);
                }
            }

            @Override
            public void onFailure(int i) throws RemoteException {
                // These failure codes are only logged; every failure takes the same BT fallback
                // path.
                if (i == 8) {
                    Log.e(TAG, "Wifi P2P Connection is not available");
                } else if (i == 7) {
                    Log.e(TAG, "Wifi P2P Connection timeout.");
                } else if (i == 6) {
                    Log.e(TAG, "Wifi P2P Connection error");
                }
                Log.e(TAG, "connectWifiDirect(onFailure) - wifiDirectManager:");
                if (mWifiConnectHandler != null) {
                    mWifiConnectHandler.sendEmptyMessage(WiFiConnectionResult.FAILURE);
                }
            }
        };

        // invoke only connect/disconnect
        private final ServiceConnection mHMServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName name, final IBinder service) {
                Log.d(TAG, "mHMService connected - mIsConnected :" + mIsConnected + ",mCommandType:" + mCommandType);

                // mCommandType is not reset after use; each connect or disconnect sets it again
                // before binding.
                mIUHostManager = IUHostManagerInterface.Stub.asInterface(service);
                switch (mCommandType) {
                    case WifiCommandType.CONNECT:
                        if (!mIsConnected) {
                            connectWifiDirect();
                        }
                        break;
                    case WifiCommandType.DISCONNECT:
                        if (mIsConnected) {
                            disconnect();
                        }
                        break;
                    case WifiCommandType.DEFAULT:
                    default:
                }

                // Unbinds right after the command, so mIUHostManager is normally null and the next
                // connect or disconnect binds again.
                if (mIUHostManager != null) {
                    mContext.unbindService(mHMServiceConn);
                    mIUHostManager = null;
                }
            }

            @Override
            public void onServiceDisconnected(final ComponentName name) {
                Log.d(TAG, "mHMService disconnected");
                mIUHostManager = null;
            }
        };

        /**
         * Keeps the BT peer, whose address is used for the link and as the fallback target; an
         * existing link skips straight to the Wi-Fi peer lookup.
         */
        public void connect(SAPeerAgent peerAgent) {
            Log.d(TAG, "connect - peerAgent : " + peerAgent);
            mBTpeerAgent = peerAgent;
            if (mIsConnected) {
                findPeers(FindPeerRequestMode.WIFI, ServiceCommand.FIND_PEER);
            } else {
                connectWifiDirect();
            }
        }

        /**
         * Binds the host manager service and returns on the first call; onServiceConnected calls
         * this method again once the interface is available.
         */
        private void connectWifiDirect() {

            if (mIUHostManager == null) {
                Log.e(TAG, "mIUHostManager IS NULL");
                mCommandType = WifiCommandType.CONNECT;
                Intent intents = new Intent(ACTION_SERVICE_IU_HOST_MANAGER);
                intents.setPackage(mContext.getPackageName());
                mContext.bindService(intents, mHMServiceConn, Context.BIND_AUTO_CREATE);
                return;
            }

            // A pending request blocks a second one until the result handler clears the flag; a
            // RemoteException clears it too.
            if (mIsRequestConnect) {
                Log.e(TAG, "connectWifiDirect - aleady request wifi connect");
                return;
            }

            try {
                mAddress = mBTpeerAgent.getAccessory().getAddress();
                Log.d(TAG, "connectWifiDirect - bluetooth address : " + mAddress);
                mIsRequestConnect = true;
                mIUHostManager.connectWifiDirect(mAddress, mConnectListener);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException");
                mIsRequestConnect = false;
            }
        }

        /**
         * Does nothing unless a link exists. After a successful disconnect the Wi-Fi peer is
         * cleared, so retrySendFiles falls back to mPeerAgent.
         */
        public void disconnect() {
            Log.d(TAG, "disConnect - mIsConnected : " + mIsConnected);
            if (mIsConnected) {
                if (mIUHostManager != null) {
                    try {
                        Log.d(TAG, "disConnect - disconnectWifidirect(mAddress)");
                        mIUHostManager.disconnectWifiDirect(mAddress);
                        mIsConnected = false;
                        mWifiPeerAgent = null;
                        Log.d(TAG, "unbindService");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e(TAG, "mIUHostManager IS NULL");
                    // Not bound yet: the disconnect runs from onServiceConnected after the bind
                    // completes.
                    mCommandType = WifiCommandType.DISCONNECT;
                    Intent intents = new Intent(ACTION_SERVICE_IU_HOST_MANAGER);
                    intents.setPackage(mContext.getPackageName());
                    mContext.bindService(intents, mHMServiceConn, Context.BIND_AUTO_CREATE);
                }
            }
        }

        /**
         * Disconnects first, then removes pending results and nulls the handler, so the listener
         * callbacks that arrive later are dropped.
         */
        public void release() {
            disconnect();
            if (mWifiConnectHandler != null) {
                mWifiConnectHandler.removeCallbacksAndMessages(null);
                mWifiConnectHandler = null;
            }
        }
    }

    /**
     * Must run before any send or callback: the command queue, preferences, notification manager,
     * builder and resize helper it creates are used without null checks later.
     */
    public void create() {
        Log.d(TAG, "onCreate");
        mCommandQueue = new LinkedList<Integer>();
        mSettings = mContext.getSharedPreferences(SAGalleryAppFeatures.PREFS_NAME, Context.MODE_PRIVATE);
        mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyBuilder = new Notification.Builder(mContext);
        mImageResizeUtil = new SAGalleryResizeUtil(mContext);
        IntentFilter autoSyncFilter = new IntentFilter(SAGalleryAppFeatures.ACTION_START_IMAGE_AUTO_SYNC);
        autoSyncFilter.addAction(SAGalleryAppFeatures.ACTION_STOP_IMAGE_AUTO_SYNC);
        // Registered with LocalBroadcastManager, so only broadcasts from this process reach the
        // receiver; destroy unregisters it.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mAutoSyncReceiver, autoSyncFilter);
    }

    /**
     * Handles JSON from the peer keyed by "msgId": a start request, a cancel with a reason, or the
     * list of images the peer accepted. A message that cannot be parsed, or has no msgId, closes
     * the connection.
     */
    public void onDataAvailableOnChannel(final String msg) {

        resetSelfStopTimer();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(msg);
            String msgId = jsonObject.getString("msgId");

            Log.d(TAG, "onDataAvailableOnChannel msg id : (" + msgId + ")");
            // The peer's start request is answered with a start response, not a start indication.
            if (SAGalleryJSONModel.SAGALLEY_AUTO_START_RQST.equals(msgId)) {
                Log.d(TAG, "Gear Charging Start - Check AutoSync");
                performAutoTransfer(MSG_START_RSP);
            } else if (SAGalleryJSONModel.SAGALLEY_AUTO_SEND_CANCEL_RQST.equals(msgId)) {
                SAGalleryTransferServiceImpl.TransferStopCancelMsg reqMsg = new SAGalleryTransferServiceImpl.TransferStopCancelMsg(SAGalleryJSONModel.SAGALLEY_AUTO_SEND_CANCEL_RQST);
                reqMsg.fromJSON(jsonObject);
                String reason = reqMsg.getReason();
                // "charging-end" stops only a running auto sync; "no-space" takes the low-memory
                // path in any mode; other reasons are ignored.
                if ("charging-end".equals(reason)) {
                    Log.d(TAG, "Gear Charging End - Stop AutoSync");
                    if (mSendMode == TransferMode.AUTO_SENDING) {
                        cancelFileTransfer(true);
                    }
                } else if ("no-space".equals(reason)) {
                    Log.d(TAG, "Gear No-Space - Stop AutoSync");
                    showNotification(TransferState.LOW_MEMORY);
                    notifyLowMemory();
                }
            } else if (SAGalleryJSONModel.SAGALLEY_AUTO_SEND_RQST.equals(msgId)) {
                Log.d(TAG, "Get accepted image lists form Gear");
                SAGalleryTransferServiceImpl.AutoSyncListMsg reqMsg = new SAGalleryTransferServiceImpl.AutoSyncListMsg(SAGalleryJSONModel.SAGALLEY_AUTO_SEND_RQST);
                Log.d(TAG, jsonObject.toString());
                reqMsg.fromJSON(jsonObject);
                List<SAGalleryLocalImage> imageList = reqMsg.getImages();

                // The accepted list is rebuilt from local images looked up by path; images that
                // cannot be found locally are left out.
                mLocalImages = new ArrayList<SAGalleryLocalImage>();
                if (imageList != null) {
                    for (SAGalleryLocalImage localImage : imageList) {
                        SAGalleryLocalImage image = SAGalleryLocalImageList.getPathtoLocalImageList(getApplicationContext(), localImage.path);
                        if (image != null) {
                            mLocalImages.add(image);
                        }
                    }
                }

                // Nothing is sent and the socket closes when no accepted image remains or auto
                // sync was turned off meanwhile.
                if ((mLocalImages.size() == 0) ||
                        !SAGalleryAppFeatures.isAutoOn(mContext)) {
                    Log.d(TAG, "No accepted image. close connection and stop service");
                    closeConnection();
                } else {
                    // Sorted by modify date, oldest first, so the last-synced time written in
                    // onTransferCompleted only moves forward.
                    Collections.sort(mLocalImages, mDateComparator);
                    mSendMode = TransferMode.AUTO_SENDING;
                    sendFiles();
                }
            } else {
                Log.d(TAG, "onDataAvailableOnChannel msg id : not operation : gallerytransfer-send-req");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "JSONException. close connection and stop service");
            closeConnection();
        }
    }

    /**
     * Orders by modifyDate ascending, returning 1, 0 or -1 from comparisons instead of a
     * difference of the two long values.
     */
    private static class DateComparator implements Comparator<SAGalleryLocalImage> {
        @Override
        public int compare(SAGalleryLocalImage item1, SAGalleryLocalImage item2) {
            return (item1.modifyDate > item2.modifyDate ? 1
                    : (item1.modifyDate == item2.modifyDate ? 0 : -1));
        }
    }

    /**
     * Removes any pending start of either kind and posts the new one after 1000 ms, so several
     * triggers within a second leave only the last one to run.
     */
    private void performAutoTransfer(int msgCmd) {
        if (mStartAutoTransferHandler == null) {
            return;
        }
        if (mStartAutoTransferHandler.hasMessages(MSG_START_IND)) {
            mStartAutoTransferHandler.removeMessages(MSG_START_IND);
        }
        if (mStartAutoTransferHandler.hasMessages(MSG_START_RSP)) {
            mStartAutoTransferHandler.removeMessages(MSG_START_RSP);
        }
        if (mStartAutoTransferHandler != null) {
            mStartAutoTransferHandler.sendEmptyMessageDelayed(msgCmd, AUTO_TRANSFER_DELAY_TIME);
        }
    }

    /**
     * Needs both a socket and a peer; otherwise it queues WRITE_START_IND and looks for a BT peer,
     * and the queue runs this method again after the connection succeeds.
     */
    private void sendMessageStartIndication() {
        if ((mSocket != null) && (mPeerAgent != null)) {
            Log.d(TAG, "sendMessageStartIndication");
            ArrayList<SAGalleryLocalImage> autoSyncImages = null;
            // AUTOCHECKING is held while the auto-sync images are collected, so the self-stop
            // timer keeps waiting; the earlier status is then restored.
            int oldSendStatus = getSendStatus();
            setSendStatus(TransferState.AUTOCHECKING);
            if (SAGalleryAppFeatures.isAutoOn(mContext)) {
                autoSyncImages = new SAGalleryAutoSyncImages(getApplicationContext()).getAutoSyncImages();
            }
            setSendStatus(oldSendStatus);

            // The flag is "enable" only when auto sync is on and a list was built; otherwise
            // "disable" is sent with a null list.
            SAGalleryTransferServiceImpl.AutoSyncListMsg msg = new SAGalleryTransferServiceImpl.AutoSyncListMsg(
                                                                  SAGalleryJSONModel.SAGALLEY_AUTO_START_IND,
                                                                  "success",
                                                                  ((autoSyncImages == null) ? "disable" : "enable"),
                                                                  autoSyncImages);
            try {
                write(msg.toJSON().toString());
            } catch (JSONException e) {
                Log.d(TAG, "Unable to send for imagelist");
            }
        } else {
            Log.d(TAG, "sendMessageStartIndication - mSocket : " + mSocket);
            findPeers(FindPeerRequestMode.BT, ServiceCommand.WRITE_START_IND);
        }
    }

    /**
     * Builds the same image list as the start indication but with the response id; there is no
     * socket check here, because write drops the message when no socket is open.
     */
    private void sendMessageStartResponse()
    {
        Log.d(TAG, "sendMessageStartResponse");
        int oldSendStatus = getSendStatus();
        setSendStatus(TransferState.AUTOCHECKING);
        ArrayList<SAGalleryLocalImage> autoSyncImages = null;
        if (SAGalleryAppFeatures.isAutoOn(mContext)) {
            autoSyncImages = new SAGalleryAutoSyncImages(getApplicationContext()).getAutoSyncImages();
        }
        setSendStatus(oldSendStatus);

        SAGalleryTransferServiceImpl.AutoSyncListMsg msg = new SAGalleryTransferServiceImpl.AutoSyncListMsg(
                                                              SAGalleryJSONModel.SAGALLEY_AUTO_START_RESP,
                                                               "success",
                                                               ((autoSyncImages == null) ? "disable" : "enable"),
                                                               autoSyncImages);
        try {
            write(msg.toJSON().toString());
        } catch (JSONException e) {
            Log.d(TAG, "Unable to send for imagelist");
        }

    }

    /**
     * Tells the peer the send ended; the reason is "cancel" or "complete".
     */
    private void sendMessageSendStopIndication(String reason) {
        SAGalleryTransferServiceImpl.TransferStopCancelMsg msg = new SAGalleryTransferServiceImpl.TransferStopCancelMsg(SAGalleryJSONModel.SAGALLEY_SEND_STOP_IND, reason);
        try {
            write(msg.toJSON().toString());
        } catch (JSONException e) {
            Log.d(TAG, "Unable to send for Stop");
        }
    }

    /**
     * Sent by sendFilesToPeer before the first file of each send starts.
     */
    private void sendMessageSendStartIndication() {
        SAGalleryTransferServiceImpl.TransferStartMsg msg = new SAGalleryTransferServiceImpl.TransferStartMsg();
        try {
            write(msg.toJSON().toString());
        } catch (JSONException e) {
            Log.d(TAG, "Unable to send for transfer start");
        }
    }

    /**
     * Sends the face rectangles of the source image, scaled by the resize rate, and names the file
     * by the path actually sent: the resized path when rescaled, otherwise the source path.
     */
    private void sendMessageFaceInfo(String sourcePath, String sendPath, boolean rescaled, float scale) {
        ArrayList<Rect> facePosList = SAGalleryFaceData.getFaceRect(getApplicationContext(), sourcePath, scale);
        // Without face rectangles, three empty strings are sent as the extra info together with a
        // null rectangle list.
        String[] infoList = { "", "", "" };
        if (facePosList != null) {
            infoList = SAGalleryFaceData.getFaceMoreInfo(getApplicationContext(), sourcePath, scale);
        }
        SAGalleryTransferServiceImpl.FaceListMsg msg;

        if (rescaled) {
            msg = new SAGalleryTransferServiceImpl.FaceListMsg(sendPath,
                                                               infoList[0],
                                                               infoList[1],
                                                               infoList[2],
                                                               facePosList);
        } else {
            msg = new SAGalleryTransferServiceImpl.FaceListMsg(sourcePath,
                                                               infoList[0],
                                                               infoList[1],
                                                               infoList[2],
                                                               facePosList);
        }
        try {
            write(msg.toJSON().toString());
        } catch (JSONException e) {
            Log.d(TAG, "Unable to send for face info");
        }
    }

    private CheckSendListTask mCheckSendListTask;
    /**
     * Resolves picked images off the main thread. onPreExecute shows PREPARING, doInBackground
     * turns the picker result into local images, and onPostExecute restores the earlier status and
     * either appends to the running send or starts a new manual one.
     */
    private class CheckSendListTask extends AsyncTask<Object, Void, ArrayList<SAGalleryLocalImage>> {

        private int mPreStatus;

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "CheckSendListTask onPreExecute");
            // The old list is cleared only when no transfer is using it, so a pick during SENDING,
            // LOW_MEMORY or FAILED later appends instead.
            if ((getSendStatus() != TransferState.SENDING)
                    && (getSendStatus() != TransferState.LOW_MEMORY)
                    && (getSendStatus() != TransferState.FAILED)
                    && (mLocalImages != null)) {
                    mLocalImages.clear();
                    notifyFileProgress(ACTION_UPDATEIMAGELIST);
            }
            // Saved before PREPARING so onPostExecute can restore it and decide between appending
            // and a new send.
            mPreStatus = getSendStatus();
            setSendStatus(TransferState.PREPARING);
            if (mNotifyManager != null) {
                mNotifyManager.cancel(1);
            }
            showNotification(TransferState.PREPARING);
            showToast(R.string.sending_images);
        }

        @Override
        protected ArrayList<SAGalleryLocalImage> doInBackground(Object... params) {
            Log.d(TAG, "CheckSendListTask doInBackground");
            Thread.currentThread().setName("AST:CheckSendListTask");
            // Expects the picker Intent and an Integer request code, in that order.
            Intent dataIntent = (Intent) params[0];
            int requestCode = (Integer) params[1];

            ArrayList<SAGalleryLocalImage> localImages = null;
            SAGalleryLoggerUtil.insertLog(getApplicationContext(), "1001");
            try {
                switch (requestCode) {
                // Code 1 reads a "selectedItems" list from the extras, and an empty or
                // unresolvable list returns null; code 2 resolves a single pick; any other code
                // returns null.
                case 1:
                    Log.d(TAG, "Pick By MULTIPLE_PICK ");
                    ArrayList listUri = (ArrayList) dataIntent.getExtras().get(
                            "selectedItems");
                    if (listUri == null || listUri.size() == 0) {
                        Log.d(TAG, "UriList data is null!");
                        return null;
                    }
                    SAGalleryLoggerUtil.insertLog(getApplicationContext(), "G041", null, String.valueOf(listUri.size()));
                    localImages = SAGalleryLocalImageList.getUritoLocalImageList(getApplicationContext(), listUri);
                    if ((localImages == null) || (localImages.size() == 0)) {
                        Log.d(TAG, "paths is empty!");
                        return null;
                    }
                    break;
                case 2:
                    Log.d(TAG, "Pick By ACTION_PICK ");
                    localImages = SAGalleryLocalImageList.getLocalImageList(getApplicationContext(), dataIntent);
                    break;
                default:
                    Log.e(TAG, "Unknow requestCode Code : " + requestCode);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return localImages;
        }

        @Override
        protected void onPostExecute(ArrayList<SAGalleryLocalImage> result) {
            Log.d(TAG, "CheckSendListTask onPostExecute");
            // Restored before the check below, so the decision uses the state from before the
            // task.
            setSendStatus(mPreStatus);
            if ((result == null)
                    || (result.size() == 0)) {
                if (mNotifyManager != null) {
                    mNotifyManager.cancel(1);
                }
                showToast(R.string.unable_to_send_image_by_no_data);
            } else {
                // While a send is active or stalled, the picks are appended; otherwise they start
                // a new manual send, which also cancels a running auto sync.
                if ((getSendStatus() == TransferState.SENDING)
                        || (getSendStatus() == TransferState.LOW_MEMORY)
                        || (getSendStatus() == TransferState.FAILED)) {
                    addSendFiles(result);
                } else {
                    performManualSend(result);
                }
                notifyFileProgress(ACTION_UPDATEDIALOG);
                notifyFileProgress(ACTION_UPDATEIMAGELIST);
            }
            // Dismisses the open dialogs whatever the result.
            SAGalleryTransferDailogUtility.getInstance().dismissAllDialog();
        }

        @Override
        protected void onCancelled() {
            Log.d(TAG, "CheckSendListTask onCancelled");
            super.onCancelled();
        }
    }

    /**
     * Uses the thread pool executor, so several tasks can run at once; only the latest one is
     * kept, and destroy cancels only that one.
     */
    public void checkSendList(Intent dataIntent, int requestCode) {
        mCheckSendListTask = new CheckSendListTask();
        mCheckSendListTask.executeOnExecutor(CheckSendListTask.THREAD_POOL_EXECUTOR, dataIntent, requestCode);
    }

}
