/*
 * Receives files pushed from a connected accessory peer and saves them to the device's
 * Pictures/Gear folder. The agent keeps at most one Wi-Fi socket and one Bluetooth socket. JSON
 * control messages arriving on a socket drive the receive state and the notification controller;
 * file-transfer callbacks accept each offered file under a non-clashing name. Finished files are
 * handed to the media scanner, and failed ones are deleted. A 60-second timer, first armed by a
 * local broadcast and re-armed by traffic, releases the agent once no batch is in RECEIVING state.
 */
package com.samsung.accessory.goproviders.sagallery.service;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.samsung.accessory.goproviders.sagallery.SAGalleryTransferSendActivity;
import com.samsung.accessory.goproviders.sagallery.datamodel.SAGalleryJSONModel;
import com.samsung.accessory.goproviders.sagallery.datamodel.SAGalleryTransferServiceImpl;
import com.samsung.accessory.goproviders.sagallery.notification.SAGalleryNotificationController;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryAppFeatures;
import com.samsung.accessory.goproviders.samusictransfer.SATransferActivity;
import com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager.WindowManagerFactory;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;
import com.samsung.android.sdk.accessoryfiletransfer.SAft;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SAGalleryReceiverFTService extends SAAgentV2 implements SAFileTransfer.EventListener {
    private static final String TAG = SAGalleryReceiverFTService.class.getSimpleName();
    private static final String EXTERNAL_SD_DIRECTORY = Environment.getExternalStorageDirectory().toString();
    public static final String PICTURES_RECV_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + "Pictures/Gear";
    private static final String ACTION_MEDIA_SCAN = "android.intent.action.MEDIA_SCAN";
    /**
     * Delay in milliseconds between self-stop checks; while receiving, the check re-posts itself
     * with the same delay.
     */
    private static final int SELF_STOP_TIMEOUT_PERIODICALLY = 60000;
    private String mCurrentFileNmae;
    /**
     * Maps each transfer id to the path it was accepted to. Entries are added in receiveFile and
     * removed in onTransferCompleted, so a failed file can be found and deleted; the concurrent
     * map allows callbacks on different threads to touch it.
     */
    private final Map<Integer, String> mTransferPaths = new ConcurrentHashMap<Integer, String>();
    private Context mContext = null;
    private SASocket mWiFiSocket = null;
    private SASocket mSocket = null;
    private SAFileTransfer mSAFileTransfer = null;
    private SAGalleryNotificationController mGalleryNoti;
    private HandlerThread mSelfStopHandlerThread = null;
    private Handler mSelfStopHandler = null;
    private boolean mTrasnfering = false;
    /**
     * Goes IDLE at start, RECEIVING on a transfer-count message, and COMPLETED on done, error, a
     * lost connection during a receive, or a failed connection response; only RECEIVING keeps the
     * self-stop timer waiting.
     */
    private int mReceiveStatus = ReceiverState.IDLE;
    int mStartId;
    /**
     * Both handlers use the looper of the thread that constructs the agent, so that thread must
     * have one; they only delay the wake-lock release and the keyguard dismissal.
     */
    private final Handler mWakeHandler = new Handler();
    private final Handler mDismissKeyguardHandler = new Handler();

    /**
     * Result codes passed to the notification controller's transferDone.
     */
    public static final int TRANSFERSTOP_COMPLETE = 0x01;
    public static final int TRANSFERSTOP_CANCEL = 0x02;
    public static final int TRANSFERSTOP_NOTENOUGH_SPACE = 0x03;
    /**
     * Compared with the accessory's transport type to pick which socket field a connection belongs
     * to.
     */
    public static final int TRANSPORT_WIFI = 0x01;
    public static final int TRANSPORT_BT = 0x02;

    public static  interface ReceiverState {
        int IDLE = 1;
        int RECEIVING  = 2;
        int COMPLETED  = 3;
    }

    /**
     * Every intent matching the registered filter, including the two auto-sync actions, first
     * (re)arms the 60 s self-stop; the two accessory actions are only logged.
     */
    private BroadcastReceiver mReceiveServiceRec = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            scheduleSelfStop(SELF_STOP_TIMEOUT_PERIODICALLY);
            if (null != intent && "com.samsung.accessory.action.REGISTER_AGENT".equals(intent.getAction())) {
                Log.i(TAG, "action : com.samsung.accessory.action.REGISTER_AGENT");
            } else if (null != intent && "com.samsung.accessory.action.SERVICE_CONNECTION_REQUESTED".equals(intent.getAction())) {
                Log.i(TAG, "action : com.samsung.accessory.action.SERVICE_CONNECTION_REQUESTED");
            }
        }
    };

    /**
     * Runs on the self-stop handler thread. With a handler and a batch in progress it polls again
     * after 60 s; otherwise it tears the agent down through releaseAgent, which also quits this
     * thread's looper.
     */
    private final Runnable mSelfStopTimer = new Runnable() {
        public void run() {
            if(mSelfStopHandler != null && mReceiveStatus == ReceiverState.RECEIVING) {
                Log.d(TAG, "mSelfStopTimer - Receiving status. Wait for "+SELF_STOP_TIMEOUT_PERIODICALLY + "ms");
                mSelfStopHandler.postDelayed(mSelfStopTimer, SELF_STOP_TIMEOUT_PERIODICALLY);
            }else {
                Log.d(TAG, "mSelfStopTimer - Not Receiving status. Stop service");
                releaseAgent();
            }
        }
    };

    /**
     * Socket type the SDK creates for each connection; its callbacks feed incoming bytes and
     * failures back into the outer agent.
     */
    class FTReceiverConnection extends SASocket{
        public FTReceiverConnection() {
            super(FTReceiverConnection.class.getName());
        }

        @Override
        public void onError(int channelId, String errorString, int error) {
            Log.e(TAG, "onError");
            // An error ends the batch as cancelled: both sockets close and the file-transfer
            // object is dropped, so the next receiveFile must create it again.
            mReceiveStatus = ReceiverState.COMPLETED;
            closeConnection();
            unregisterSAFileTransfer();
            mGalleryNoti.transferDone(SAGalleryReceiverFTService.TRANSFERSTOP_CANCEL);
        }
        @Override
        public void onReceive(int channelId, byte[] data) {
            Log.i(TAG, "[Gear -> Phone] onReceive");
            try {
                // Payloads are decoded as UTF-8 JSON text; the decoding exception cannot occur for
                // UTF-8 and is only printed.
                onDataAvailableOnChannel(new String(data, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onServiceConnectionLost(int reason) {
            Log.i(TAG, "onServiceConnectionLost id : "+reason);
            // Closes and clears whichever stored socket matches the lost peer's transport, leaving
            // the other transport's socket open.
            SAPeerAgent peerAgent = getConnectedPeerAgent();
            int type = peerAgent.getAccessory().getTransportType();
            Log.i(TAG, "Disconnected socket type = " + type);
            switch (type) {
                case TRANSPORT_WIFI:
                    if(mWiFiSocket != null)
                        mWiFiSocket.close();
                    mWiFiSocket = null;
                    break;
                case TRANSPORT_BT:
                    if(mSocket != null)
                        mSocket.close();
                    mSocket = null;
                    break;
            }
            mTrasnfering = false;
            // Only a loss during an active batch is reported as a cancel; a loss when idle or
            // completed changes no notification.
            if (mReceiveStatus == ReceiverState.RECEIVING) {
                mReceiveStatus = ReceiverState.COMPLETED;
                mGalleryNoti.transferDone(SAGalleryReceiverFTService.TRANSFERSTOP_CANCEL);
            }
        }
    }

    public SAGalleryReceiverFTService(Context context) {
        // The socket class is given to the SDK, which instantiates FTReceiverConnection for each
        // accepted connection.
        super(SAGalleryReceiverFTService.class.getName(), context , FTReceiverConnection.class);
        mContext=context;
        // Setup runs inside the constructor, so the file-transfer object, notifications and
        // broadcast receiver exist before any callback.
        create();
    }

    public void create() {
        Log.d(TAG ,"SAGalleryReceiverFTService onCreate");
        createFileTransfer();
        mGalleryNoti = new SAGalleryNotificationController(mContext);
        mGalleryNoti.onInit();
        registerReceiveServiceRecv();
    }

    private void registerReceiveServiceRecv() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.accessory.action.REGISTER_AGENT");
        intentFilter.addAction("com.samsung.accessory.action.SERVICE_CONNECTION_REQUESTED");
        intentFilter.addAction(SAGalleryAppFeatures.ACTION_START_IMAGE_AUTO_SYNC);
        intentFilter.addAction(SAGalleryAppFeatures.ACTION_STOP_IMAGE_AUTO_SYNC);

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiveServiceRec, intentFilter);
    }

    @Override
    public void releaseAgent() {
        destroy();
        super.releaseAgent();
    }

    public void destroy() {
        Log.d(TAG, "onDestroy");
        closeConnection();
        unregisterSAFileTransfer();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiveServiceRec);
        if(mSelfStopHandlerThread != null) {
            // Quitting the looper stops any pending self-stop check; scheduleSelfStop builds a new
            // thread when the field is null.
            mSelfStopHandlerThread.getLooper().quit();
            mSelfStopHandlerThread = null;
        }
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
        onServiceConnectionResponse(socket, result);
    }

    protected void onServiceConnectionResponse(SASocket socket, int result) {
        // An existing connection is treated like a new one, so its socket is stored too.
        if (result == SAAgentV2.CONNECTION_SUCCESS || result == SAAgentV2.CONNECTION_ALREADY_EXIST) {
            Log.d(TAG, "onServiceConnectionResponse result : "+result);
            if (socket != null) {
                SAPeerAgent peerAgent = socket.getConnectedPeerAgent();
                int type = peerAgent.getAccessory().getTransportType();
                Log.d(TAG, "Connected socket type = " + type);
                // A new socket replaces and closes the earlier one of the same transport; a
                // transport other than Wi-Fi or Bluetooth is not stored.
                switch (type) {
                    case TRANSPORT_WIFI:
                        if(mWiFiSocket != null)
                            mWiFiSocket.close();
                        mWiFiSocket = socket;
                        break;
                    case TRANSPORT_BT:
                        if(mSocket != null)
                            mSocket.close();
                        mSocket = socket;
                        break;
                }
            }
        } else {
            Log.e(TAG ,"onServiceConnectionResponse errorCode : " + result);
            // A failed connection ends the batch and cancels the notification.
            mReceiveStatus = ReceiverState.COMPLETED;
            mGalleryNoti.onCancel();
        }
    }

    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        Log.d(TAG ,"onServiceConnectionRequested peerAgent : " + peerAgent);
        super.onServiceConnectionRequested(peerAgent);
    }

    private void establishConnection(SAPeerAgent peerAgent) {
        Log.d(TAG, "establishConnection: " + peerAgent);
        if (peerAgent != null) {
            Log.d(TAG, "Making peer connection");
            _requestServiceConnection(peerAgent);
        }
    }

    /**
     * Public pass-through so callers outside the class can start an SDK connection request.
     */
    public void _requestServiceConnection(SAPeerAgent peerAgent) {
        requestServiceConnection(peerAgent);
    }

    /**
     * Returns true when a transfer object already exists or was just built. If SDK initialisation
     * throws, it logs the reason and returns false, leaving the field null.
     */
    private boolean createFileTransfer() {
        if (mSAFileTransfer == null) {
            SAft mySap = new SAft();
            try {
                mySap.initialize(mContext);
            } catch (SsdkUnsupportedException e) {
                if (e.getType() == SsdkUnsupportedException.DEVICE_NOT_SUPPORTED) {
                    Log.e(TAG ,"SsdkUnsupportedException DEVICE_NOT_SUPPORTED");
                } else if (e.getType() == SsdkUnsupportedException.LIBRARY_NOT_INSTALLED) {
                    Log.e(TAG ,"SsdkUnsupportedException LIBRARY_NOT_INSTALLED");
                } else {
                    Log.e(TAG ,"SsdkUnsupportedException e.getType() : " +e.getType());
                }
                e.printStackTrace();
                return false;
            } catch (Exception e1) {
                e1.printStackTrace();
                return false;
            }
            mSAFileTransfer = new SAFileTransfer(SAGalleryReceiverFTService.this, this);
            Log.e(TAG ,"createFileTransfer : " + this.mSAFileTransfer);
        }
        return true;
    }

    /**
     * Only drops the reference; createFileTransfer builds a fresh one on the next receive.
     */
    void unregisterSAFileTransfer() {
        if (mSAFileTransfer != null) {
            mSAFileTransfer = null;
        }
    }

    public void closeConnection() {
        Log.i(TAG, "Closing connection, cannot write anymore data on the channel");
        if(mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
        if (mWiFiSocket != null) {
            mWiFiSocket.close();
            mWiFiSocket = null;
        }
    }

    @Override
    public void onProgressChanged(int id, int progress) {
        // Progress reaches the notification only while a Bluetooth socket is held; with only Wi-Fi
        // it is just logged.
        if(mSocket != null) {
            Log.i(TAG, "onProgressChanged transId : " + id + ", Progress : " + progress+" ,Update");
            mGalleryNoti.updateProgress(progress);
        }else{
            Log.i(TAG, "onProgressChanged transId : " + id + ", Progress : " + progress+" , Not Update");
        }
    }

    @Override
    public void onTransferCompleted(int id, String filePath, int errCode) {
        Log.d(TAG, "onTransferCompleted id : " +id+ ", result : " + errCode);
        // The entry is removed on success too, so the map holds only transfers still in progress.
        String transferPath = mTransferPaths.remove(id);
        if (errCode == SAFileTransfer.ERROR_NONE) {
            mGalleryNoti.onOneFileCompleted(filePath);
            // The client connects asynchronously and scans the file once connected, which makes
            // the new picture visible to media apps.
            MediaScannerClient client = new MediaScannerClient(mContext, filePath);
            Log.d(TAG, "onTransferCompleted("+filePath+") : ACTION_MEDIA_SCAN");
        } else {
            mGalleryNoti.onOneFileFailed();
            // The recorded target path is deleted rather than the callback's path, since the
            // partial file sits where receiveFile put it.
            if(transferPath != null) {
                File current = new File(transferPath);
                if (current.exists()) {
                    Log.d(TAG, "onTransferCompleted : "+transferPath + " file is exist. remove file");
                    current.delete();
                }
            }
        }
    }

    @Override
    public void onTransferRequested(int id, String fileName) {
        Log.d(TAG, "onTransferRequested");
        // Only the last path segment of the sender's name is kept, so files always land directly
        // in the receive folder.
        receiveFile(id, extractFileName(fileName), true);
        // Each offered file pushes the self-stop check another 60 s away.
        resetSelfStopTimer();
    }

    private String extractFileName(String fullPath) {
        Log.d(TAG ,"extractFilename from " + fullPath);
        // For "/sdcard/DCIM/img.jpg" lastSlash is 12 and the result is "img.jpg"; with no slash
        // lastIndexOf gives -1 and the whole name is kept.
        int lastSlash = fullPath.lastIndexOf("/");
        String filename = fullPath.substring(lastSlash + 1);
        Log.d(TAG ,"extracted filename = " + filename);
        return filename;
    }

    public void receiveFile(int transID, String filePath, boolean accept) {
        Log.d(TAG ,"receiving file : transId: " + transID + "fileName : " + filePath+"bAccept : "+accept);
        String targetFilePath;
        if (null == mSAFileTransfer) {
            Log.d(TAG,"mSAFileTransfer is null");
            // If the SDK cannot initialise, the request is neither accepted nor rejected.
            if (false == createFileTransfer()) {
                return;
            }
        }
        // A name without a dot gets the suffix appended at its end. Any exception inside this try
        // is swallowed below, and the transfer then goes ahead with the last path built.
        targetFilePath = PICTURES_RECV_DIR + File.separator + filePath;
        try {
            File targetDir = new File(PICTURES_RECV_DIR);
            // The folder is created only when missing; if mkdirs still leaves nothing there, the
            // method returns without answering the request.
            if (false == targetDir.exists() && false == targetDir.isDirectory()) {
                Log.e(TAG ,"create target dir :  " + targetDir);
                targetDir.mkdirs();
                if (false == targetDir.exists()) {
                    Log.e(TAG ,"there is no target dir : mkdir error " + targetDir);
                    return;
                }
            }

            // Suffixes start at 0 and rise until a free name is found: if "photo.jpg" and
            // "photo(0).jpg" exist, the file becomes "photo(1).jpg". Each candidate is built from
            // the original name, so suffixes never stack.
            int dupFileNameIndex = 0;
            File file = new File(targetFilePath);
            while (true == file.exists()) {
                Log.e(TAG, "Duplicated file name found : " + targetFilePath);
                String newFileName;
                if (filePath.lastIndexOf(".") < 0) {
                    newFileName = filePath + "(" + (dupFileNameIndex) + ")";
                } else {
                    // The split uses the last dot, so "a.b.jpg" becomes "a.b(0).jpg".
                    String filekey = getFileName(filePath);
                    newFileName = filekey + "(" + (dupFileNameIndex) + ")." + getFileExtension(filePath);
                }
                targetFilePath = PICTURES_RECV_DIR + File.separator + newFileName;
                file = new File(targetFilePath);
                ++dupFileNameIndex;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Rejected requests still get a map entry, which onTransferCompleted removes when the SDK
        // reports the outcome.
        if (accept)
            mSAFileTransfer.receive(transID, targetFilePath);
        else
            mSAFileTransfer.reject(transID);
        // onTransferCompleted deletes the path recorded for the failed transfer id.
        mTransferPaths.put(transID, targetFilePath);
        mCurrentFileNmae = targetFilePath;
    }

    public void onDataAvailableOnChannel(String data) {
        // Any control message postpones the self-stop check by 60 s.
        resetSelfStopTimer();
        try {
            JSONObject jsonObj = new JSONObject(data);
            // Every message must carry "msgId"; a message without it throws JSONException, which
            // is caught below and ignored.
            String msgId = jsonObj.getString("msgId");
            Log.d(TAG ,"onDataAvailableOnChannel msg id : " + msgId);
            if (SAGalleryJSONModel.SACAMERA_TRANSFER_CNT.equals(msgId)) {
                mReceiveStatus = ReceiverState.RECEIVING;
                SAGalleryTransferServiceImpl.TransferCountMsg transferCountMsg = new SAGalleryTransferServiceImpl.TransferCountMsg();
                transferCountMsg.fromJSON(jsonObj);
                Log.d(TAG, "SACAMERA_TRANSFER_CNT("+transferCountMsg.getTransferCount()+")");
                // The ack is sent before the notification is touched, so the peer can continue
                // while the UI updates.
                sendTransferCountAckMsg();
                // The first count message of a batch starts the notification; later ones while a
                // batch is open only raise its file total.
                if(!mTrasnfering){
                    mTrasnfering = true;
                    mGalleryNoti.transferStart(transferCountMsg.getTransferCount());
                }else{
                    mGalleryNoti.updateMaxFileCount(transferCountMsg.getTransferCount());
                }
                Log.d(TAG ,"onDataAvailableOnChannel mTrasnfering :  " + mTrasnfering);
            } else if (SAGalleryJSONModel.SACAMERA_TRANSFER_DONE.equals(msgId)) {
                // A done message closes the batch, so the next count message starts a new
                // notification.
                mReceiveStatus = ReceiverState.COMPLETED;
                mTrasnfering = false;
                mGalleryNoti.transferDone(SAGalleryReceiverFTService.TRANSFERSTOP_COMPLETE);
            } else if (SAGalleryJSONModel.SACAMERA_START_REQUEST.equals(msgId)) {
                handleMessageLaunchSettingRequest();
            } else if (SAGalleryJSONModel.MSG_GALLERYTRANSFER_CMD_REQ.equals(msgId)) {
                SAGalleryTransferServiceImpl.GalleryTransferCmdReqMsg galleryTransferCmdReqMsg = new SAGalleryTransferServiceImpl.GalleryTransferCmdReqMsg(jsonObj);
                String reqCmd = galleryTransferCmdReqMsg.getCommand();
                if (reqCmd.equals(SAGalleryJSONModel.CMD_OPEN_DIALOG_SEND_MEDIA)) {
                    // The screen is woken for at most 5 s and released after 3 s; the keyguard is
                    // dismissed 100 ms later so the transfer screen can appear over it.
                    WakeLock.acquire(mContext);
                    mWakeHandler.postDelayed(
                            new Runnable() {
                                public void run() {
                                    WakeLock.release();
                                }
                            },
                            3000);
                    mDismissKeyguardHandler.postDelayed(
                            new Runnable() {
                                public void run() {
                                    dismissKeyguard();
                                }
                            },
                            100);
                    Intent i = new Intent(mContext, SATransferActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                }
                // Every command request gets a response echoing its command, but only over
                // Bluetooth; with no Bluetooth socket none is sent.
                if (mSocket != null) {
                    try {
                        SAGalleryTransferServiceImpl.GalleryTransferCmdResMsg galleryTransferCmdResMsg = new SAGalleryTransferServiceImpl.GalleryTransferCmdResMsg(galleryTransferCmdReqMsg.getCommand());
                        mSocket.send(SAGalleryTransferServiceImpl.SACAMERA_CHANNEL_ID, galleryTransferCmdResMsg.toJSON().toString().getBytes());
                        Log.i(TAG, "[Phone -> Gear] Send gallerytransfer-cmd-res msg");
                    } catch (Exception e) {
                        e.printStackTrace(System.err);
                        Log.e(TAG ,"[Phone -> Gear] Fail to send gallerytransfer-cmd-res msg");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendTransferCountAckMsg() {
        Log.d(TAG ,"sendTransferCountAckMsg : ");
        // The ack goes only over the Bluetooth socket; without one nothing is sent, and send or
        // JSON failures are only printed.
        if (null != mSocket) {
            SAGalleryTransferServiceImpl.TransferCountAckMsg transferCountAckMsg = new SAGalleryTransferServiceImpl.TransferCountAckMsg();
            try {
                try {
                    mSocket.send(SAGalleryTransferServiceImpl.SACAMERA_CHANNEL_ID, transferCountAckMsg.toJSON().toString().getBytes());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCancelAllCompleted(int transID) {
        Log.e(TAG ,"onCancelAllCompleted: Error Code "+transID);
    }

    /**
     * Unlike scheduleSelfStop this never creates the handler, so before the first broadcast arms
     * the timer traffic does not start it.
     */
    private void resetSelfStopTimer(){
        if (mSelfStopHandler != null) {
            mSelfStopHandler.removeCallbacks(mSelfStopTimer);
            mSelfStopHandler.postDelayed(mSelfStopTimer, SELF_STOP_TIMEOUT_PERIODICALLY);
        }
    }
    /**
     * Lazily starts the handler thread, then replaces any pending check with one after the given
     * delay. If the looper is unavailable, no handler is made and nothing is scheduled.
     */
    private void scheduleSelfStop(int delay) {
        Log.w(TAG, "scheduleSelfStop");
        if(mSelfStopHandlerThread == null || mSelfStopHandler == null){
            mSelfStopHandlerThread = new HandlerThread("GalleryReceiverHandlerThread");
            mSelfStopHandlerThread.start();
            Looper serviceLooper = mSelfStopHandlerThread.getLooper();
            if (serviceLooper != null) {
                mSelfStopHandler = new Handler(serviceLooper);
            }
        }

        if (mSelfStopHandler != null) {
            mSelfStopHandler.removeCallbacks(mSelfStopTimer);
            mSelfStopHandler.postDelayed(mSelfStopTimer, delay);
        }
    }

    /**
     * Text before the last dot; "a.b.jpg" gives "a.b". Callers must ensure a dot is present, as
     * receiveFile does.
     */
    public static String getFileName(String filePath) {
        String fileName = filePath.substring(0, filePath.lastIndexOf("."));
        Log.d(TAG, "getFileName = " + fileName);
        return fileName;
    }

    /**
     * Text after the last dot; "a.b.jpg" gives "jpg", and with no dot the whole string comes back.
     */
    public static String getFileExtension(String filePath) {
        String fileExtension = filePath.substring(filePath.lastIndexOf(".") + 1);
        Log.d(TAG, "fileExtension = " + fileExtension);
        return fileExtension;
    }

    /**
     * One client per completed file: connect, scan the single path on connection, disconnect when
     * the scan finishes.
     */
    private final static class MediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection mMediaScannerConnection;
        private String mPath;

        public MediaScannerClient(Context context, String filePath) {
            mPath = filePath;
            mMediaScannerConnection = new MediaScannerConnection(context, this);
            mMediaScannerConnection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            mMediaScannerConnection.scanFile(mPath  , null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            mMediaScannerConnection.disconnect();
        }
    };

    /**
     * A single static lock shared by all callers; acquiring releases the previous lock first, so
     * at most one is held, and release clears whichever lock is current.
     */
    private static class WakeLock{
        private static PowerManager.WakeLock sWakeLock;
        static synchronized void acquire(Context context) {
            if (sWakeLock != null) {
                sWakeLock.release();
            }
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            sWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
            // The 5000 ms timeout lets the system drop the lock even if the delayed release does
            // not run.
            sWakeLock.acquire(5000);
        }

        static synchronized void release() {
            if (sWakeLock != null) {
                sWakeLock.release();
                sWakeLock = null;
            }
        }
    }

    /**
     * Opens the send screen on the phone in a new task, clearing any copy above it, with
     * "ShowOnDevice" set to true.
     */
    private void handleMessageLaunchSettingRequest() {
        Intent intent = new Intent(mContext, SAGalleryTransferSendActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ShowOnDevice", true);
        mContext.startActivity(intent);
    }

    /**
     * Delegates to the platform window-manager plugin, passing the system keyguard manager.
     */
    private void dismissKeyguard() {
        WindowManagerFactory.get().dismissKeyguard(
                (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE));
    }
}
