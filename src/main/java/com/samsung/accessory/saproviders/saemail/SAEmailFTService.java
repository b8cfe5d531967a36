/*
 * Stages email attachments as files under external storage and sends them to an accessory peer
 * over a file-transfer session. addFilestoSend stages each attachment through sendFiles and
 * redirection, resizing images wider or taller than 720 px, and queues the path in mPaths. Images
 * and small files are then sent over the Bluetooth peer agent. Non-image files over 1 MiB first go
 * through the inner Wi-Fi Direct manager, which asks the listener to find peers in WIFI mode on
 * success and falls back to the Bluetooth peer on failure. mSendId maps transfer ids to paths and
 * is also the lock for mPaths; completed transfers delete their file, and an empty map tears Wi-Fi
 * Direct down.
 */
package com.samsung.accessory.saproviders.saemail;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.accessory.saproviders.saemail.backend.SAEmailNotiLogs;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailProviderImpl;
import com.samsung.android.hostmanager.aidl.ConnectListener;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;
import com.samsung.android.sdk.accessoryfiletransfer.SAft;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Most access to mPaths and mSendId is synchronized on mSendId, because transfer callbacks and the
 * Wi-Fi worker thread (which calls sendFilesToPeer on failure) reach them as well as the caller's
 * thread.
 */
public class SAEmailFTService {

    private Context mContext;
    private static String TAG = SAEmailFTService.class.getSimpleName();
    /**
     * Paths that are staged and either waiting to be sent or in flight; an entry leaves this list
     * only when onTransferCompleted fires for its transfer id.
     */
    private ArrayList<String> mPaths = new ArrayList<String>();
    /**
     * Last non-null peer agent passed to addFilestoSend; a null argument keeps the previous agent,
     * which is reused for later sends and for the Wi-Fi fallback.
     */
    private SAPeerAgent mBTPeerAgent;
    /**
     * Null until createFileTransfer succeeds; an error-free completion and release both set it
     * back to null, so the next send builds a fresh session.
     */
    private SAFileTransfer mSAEmailFileTransfer = null;
    private SAFileTransfer.EventListener mCallback;
    private SAEmailWifiDirectManager mWifiDirectManager;
    /**
     * Transfer id returned by send, mapped to the staged path, so a completion callback can find
     * and delete its file; also used as the monitor for mPaths.
     */
    HashMap<Integer, String> mSendId = new HashMap<Integer, String>();
    private final SAEmailProviderImpl.RequestFindPeerAgentsListener mRequestFindPeerAgentListener;
    private final SAAgentV2 mSAAgent;

    public interface ProcessState {
        public int IDLE = 1;
        public int CANCELING = 2;
        public int RETRY = 3;
    }

    /**
     * Value handed to the find-peer listener; this class only ever passes WIFI.
     */
    public interface FindPeerRequestMode {
        public int DEFAULT = -1;
        public int WIFI = 1;
        public int BT = 2;
    }

    /**
     * Command to replay once the host manager service binds, since binding completes
     * asynchronously in onServiceConnected.
     */
    private interface WifiCommandType {
        public int DEFAULT = 1;
        public int CONNECT = 2;
        public int DISCONNECT = 3;
    }

    /**
     * Used as Message.what values posted to the Wi-Fi worker handler from the binder callbacks.
     */
    private interface WiFiConnectionResult {
        public int SUCCESS = 1;
        public int FAILURE = 2;
    }

    /**
     * Only stores collaborators; the file-transfer session is built lazily on the first send.
     */
    public SAEmailFTService(SAAgentV2 saAgent,
            SAEmailProviderImpl.RequestFindPeerAgentsListener listener) {

        SAEmailNotiLogs.LogD(TAG, "SAEmailFTService is created");
        mSAAgent = saAgent;
        mContext = saAgent.getApplicationContext();
        mRequestFindPeerAgentListener = listener;
    }

    /**
     * Does nothing if a session already exists. If SAft initialization throws, it logs and returns
     * with the session still null, and sendFilesToPeer then returns without sending, leaving paths
     * queued. A session is also not built when mSAAgent is null.
     */
    private void createFileTransfer() {
        Log.d(TAG, "createFileTransfer");
        if (mSAEmailFileTransfer == null) {
            SAft mFileTrans = new SAft();
            try {
                mFileTrans.initialize(mContext);
            } catch (SsdkUnsupportedException e) {
                // try to handle SsdkUnsupportedException
                if (e.getType() == SsdkUnsupportedException.DEVICE_NOT_SUPPORTED) {
                    Log.e(TAG, "SsdkUnsupportedException DEVICE_NOT_SUPPORTED");
                } else if (e.getType() == SsdkUnsupportedException.LIBRARY_NOT_INSTALLED) {
                    Log.e(TAG, "SsdkUnsupportedException LIBRARY_NOT_INSTALLED");
                } else {
                    Log.e(TAG, "SsdkUnsupportedException e.getType() : "
                            + e.getType());
                }
                e.printStackTrace();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            mCallback = new SAFileTransfer.EventListener() {

                @Override
                public void onProgressChanged(int id, int progress) {
                    Log.d(TAG, "progress received : " + progress + " for transaction : " + id);
                }

                @Override
                public void onTransferRequested(int trId, String fileInfo) {
                }

                @Override
                public void onTransferCompleted(int id, String errorMsg, int errorCode) {
                    Log.d(TAG, "transfer completed for transaction id : " + id);
                    Log.d(TAG, "error code : " + errorCode);
                    String filepath = null;
                    switch (errorCode) {
                        case SAFileTransfer.ERROR_NONE:
                            mSAEmailFileTransfer = null;
                            break;
                        case 11:
                            SAEmailNotiLogs.LogE(TAG, "ERROR_SPACE_NOT_AVAILABLE");
                            break;
                        case 4:
                            SAEmailNotiLogs.LogE(TAG, "ERROR_PEER_AGENT_NO_RESPONSE : " + errorCode);
                            break;
                        case 9:
                            SAEmailNotiLogs.LogE(TAG, "ERROR_PEER_AGENT_REJECTED");
                            break;
                        default:
                            SAEmailNotiLogs.LogE(TAG, "onTransferCompleted ErrorCode : "
                                    + errorCode);
                    }

                    synchronized (mSendId) {
                        filepath = mSendId.get(id);
                        removeFile(filepath);
                        mPaths.remove(mPaths.indexOf(filepath));
                        mSendId.remove(id);
                        if (mSendId.size() <= 0) {
                            // A no-op unless a Wi-Fi manager exists and reports itself connected.
                            disConnectWifiDirect();
                        }
                    }
                }

                @Override
                public void onCancelAllCompleted(int errorCode) {
                    // Cancel-all results are only logged; no queued state is touched.
                    SAEmailNotiLogs.LogE(TAG, "onCancelAllCompleted: Error Code " + errorCode);
                }
            };
            if (mSAAgent != null) {
                Log.d(TAG, "SAEmailProviderImpl.getInstance().getSAAgent() is" + mSAAgent);

                mSAEmailFileTransfer = new SAFileTransfer(mSAAgent, mCallback);
            }
        }
    }

    /**
     * Images are staged from decoded data. Example: 1080x720 exceeds the limit in width and is
     * resized to 720; 720x720 is sent unchanged. Non-images are copied from the URI; the size
     * check decides between Wi-Fi Direct and Bluetooth, so exactly 1048576 bytes still goes over
     * Bluetooth. mime must be non-null.
     */
    public void addFilestoSend(SAPeerAgent peerAgent, String uri, String filename, long msgkey,
            long attkey, String mime, long size) {
        if (peerAgent != null) {
            Log.d(TAG, "addFilestoSend : " + peerAgent);
            mBTPeerAgent = peerAgent;
        }

        Log.d(TAG, "addFilestoSend");
        // Any MIME type containing "image" takes the decode path, not only a prefix match.
        if (mime.contains("image")) {
            try {
                SAEmailImageUri imageinfo = new SAEmailImageUri(mContext,
                        Uri.parse(uri));
                if (imageinfo.mWidth > 720
                        || imageinfo.mHeight > 720) {
                    byte[] data = imageinfo.getResizedImageData(
                            720,
                            Uri.parse(uri), mContext);
                    sendFiles(uri, filename, msgkey, attkey, data);
                    Log.d(TAG, "send resized image.");
                } else {
                    sendFiles(uri, filename, msgkey, attkey,
                            imageinfo.getOriginalImageData(mContext,
                                    Uri.parse(uri)));
                    Log.d(TAG, "send original image.");
                }
            } catch (Exception e) {
                // If decoding or resizing throws, sendFiles is not reached, so no result is
                // reported for this attachment; paths already queued are still sent below.
                e.printStackTrace();
                Log.e(TAG, "****resizing failed****");
            }

            sendFilesToPeer(mBTPeerAgent);
        } else {
            sendFiles(uri, filename, msgkey, attkey, null);
            // large attachments go over Wi-Fi Direct
            if (size > 1048576L) {
                // The manager is created once and kept across calls; release clears it.
                if (mWifiDirectManager == null) {
                    Log.d(TAG, "mWifiDirectManager is NULL");
                    mWifiDirectManager = new SAEmailWifiDirectManager(mContext);
                }
                // Connecting is asynchronous: sending resumes later from the worker handler,
                // through the listener on success or through sendFilesToPeer with this peer on
                // failure. If already connected, the listener is called at once.
                mWifiDirectManager.connect(mBTPeerAgent);
            } else {
                sendFilesToPeer(mBTPeerAgent);
            }
        }
    }

    /**
     * Stages the file but does not send it; sending needs a later sendFilesToPeer. The provider is
     * told the outcome either way, with a null path and false when staging failed, and only a
     * non-null path is queued.
     */
    public void sendFiles(String uri, String filename, long msgkey, long attkey,
            byte[] imagebyte) {
        // redirection returns null when the directory is missing after mkdirs or when the copy
        // fails or runs out of memory.
        String tobeSentFilePath = redirection(Uri.parse(uri), imagebyte,
                filename, msgkey, attkey);
        Log.d(TAG, "add file path = " + tobeSentFilePath);
        if (tobeSentFilePath != null) {
            synchronized (mSendId) {
                mPaths.add(tobeSentFilePath);
            }
        }
        SAEmailProviderImpl impl = SAEmailProviderImpl.getInstance();
        if (impl != null) {
            impl.sendAttachmentRes(attkey, msgkey, tobeSentFilePath, tobeSentFilePath != null);
        }
    }

    /**
     * Deletes the staged file, then looks at its directory. If exactly one entry remains, that
     * entry and the directory are deleted. Example: deleting .../FileTransfer/42/7_a.pdf from a
     * directory that otherwise holds only its .nomedia marker removes the marker and the directory
     * 42.
     */
    private void removeFile(String filePath) {
        if (filePath == null || filePath.length() == 0)
            return;
        File file = new File(filePath);
        file.delete();
        int idx = filePath.lastIndexOf(File.separatorChar);
        if (idx != -1) {
            Log.d(TAG, "filePath - " + filePath + " / idx - " + idx);
            // idx + 1 keeps the trailing separator so the substring names the directory itself.
            String dirPath = filePath.substring(0, idx + 1);
            File dir = new File(dirPath);
            File[] files = dir.listFiles();
            if (files != null && files.length == 1) {
                files[0].delete();
                dir.delete();
            }
        }
    }

    /**
     * Does nothing when no paths are queued. It builds the session if needed, and returns silently
     * if that fails or the peer is null, leaving paths queued for a later call. Every queued path
     * without a transfer id is sent and its id recorded.
     */
    public void sendFilesToPeer(SAPeerAgent peerAgent) {
        Log.d(TAG, "sendFilesToPeer");
        if (mPaths != null && mPaths.size() > 0) {
            SAEmailNotiLogs.LogD(TAG, "mPaths are : " + mPaths.toString());
            createFileTransfer();
            SAEmailNotiLogs.LogD(TAG, "mSAEmailFileTransfer : "
                    + mSAEmailFileTransfer + ", mPeerAgent : " + peerAgent);
            if (mSAEmailFileTransfer == null || peerAgent == null) {
                return;
            }

            synchronized (mSendId) {
            for (String filePath : mPaths) {
                try {
                    // A path that already has a transfer id is skipped. Paths after it in mPaths
                    // are still sent.
                    if (mSendId.containsValue(filePath)) {
                        Log.d(TAG, "already sending");
                        continue;
                    }

                    Log.d(TAG, "final sending");
                    int id = mSAEmailFileTransfer.send(peerAgent, filePath);
                    Log.d(TAG, "send id : " + id);
                    // The id is recorded before any completion can remove it, because
                    // onTransferCompleted waits for the mSendId monitor held here.
                    mSendId.put(id, filePath);
                } catch (IllegalArgumentException e) {
                    // A rejected path stays in mPaths without an id, so a later call tries it
                    // again.
                    e.printStackTrace();
                }
            }
            }
        }
    }

    /**
     * Layout is <external storage>/SAEmailProviders/FileTransfer/<msgkey>/<attkey>_<base name>,
     * and msgkey -1 places the file directly under FileTransfer. Example: msgkey 42, attkey 7,
     * filename "docs/a.pdf" gives .../FileTransfer/42/7_a.pdf. An existing file at that path is
     * reused without copying.
     */
    public String redirection(Uri uri, byte[] imagebyte, String filename,
            long msgkey, long attkey) {
        String commonDirectoryPath = Environment
                .getExternalStorageDirectory().getAbsolutePath()
                + "/SAEmailProviders";
        Log.d(TAG, "commonDir = " + commonDirectoryPath);
        String specificDirectoryPath = commonDirectoryPath + File.separatorChar
                + "FileTransfer";
        if (msgkey != -1) {
            specificDirectoryPath = specificDirectoryPath + File.separatorChar
                    + msgkey + File.separatorChar;
        } else {
            specificDirectoryPath = specificDirectoryPath + File.separatorChar;
        }
        Log.d(TAG, "specificDir = " + specificDirectoryPath);
        File specificDirectory = new File(specificDirectoryPath);
        // mkdirs returns false when the directory already exists, so .nomedia is written only when
        // the directory is first created; failing to write it does not stop staging.
        if (specificDirectory.mkdirs()) {
            File f = new File(specificDirectoryPath + ".nomedia");
            try {
                f.createNewFile();
                Log.d(TAG, "makeDirectoryToCopyImage, created .nomedia file");
            } catch (IOException e1) {
                Log.d(TAG,
                        "makeDirectoryToCopyImage, cannot create .nomedia file");
                e1.printStackTrace();
            }
        }

        File savefile = null;
        if (specificDirectory.exists()) {
            // getName keeps only the last path segment, so the copy lands inside the specific
            // directory; a null filename becomes the text "null" through string concatenation.
            String baseName = filename != null ? new File(filename).getName() : null;
            String filenamewithkey = new String(String.valueOf(attkey))
                    + "_" + baseName;
            Log.d(TAG, "fileName = " + filenamewithkey);
            File storedFile = new File(specificDirectoryPath + filenamewithkey);
            savefile = storedFile;
            boolean exist = storedFile.exists();
            if (!exist) {
                try {
                    if (imagebyte != null) {
                        copyFilefromByte(imagebyte, savefile.getPath());
                        Log.d(TAG, "file backup from resized image to "
                                + savefile.toString());
                    } else {
                        Log.d(TAG, "file backup from " + uri.toString() + " to "
                                + savefile.toString());
                        // copyFilefromUri deletes its partial output on any exception, so the
                        // existence check below turns a failed copy into a null result.
                        copyFilefromUri(uri, savefile.getPath());
                        if (!savefile.exists()) {
                            return null;
                        }
                    }
                } catch (OutOfMemoryError e) {
                    // Running out of memory while copying is reported as a null path, which
                    // sendFiles passes on to the provider as a failure.
                    Log.e(TAG, "OutOfMemoryError occured!");
                    return null;
                }
            } else {
                Log.d(TAG, "same file already exits, send without saving");
            }
            Log.d(TAG, "redirection file path = " + savefile.toString());
            return savefile.toString();
        } else {
            return null;
        }
    }

    /**
     * Streams the content in 1 KB chunks. A null uri does nothing. Any exception deletes the
     * destination, and both streams are closed in finally whether or not copying succeeded.
     */
    private void copyFilefromUri(Uri uri, String destPath) {
        InputStream inputstream = null;
        FileOutputStream fout = null;
        try {
            if (uri != null) {
                inputstream = mContext.getContentResolver().openInputStream(uri);
                fout = new FileOutputStream(destPath);
                if (inputstream != null) {
                    byte[] buffer = new byte[1024];

                    int count;
                    while ((count = inputstream.read(buffer, 0, 1024)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new File(destPath).delete();
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException occured!");
                }
            }
            if (inputstream != null) {
                try {
                    inputstream.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException occured!");
                }
            }
        }
    }

    /**
     * Writes the whole array in one call. Write errors are printed and not rethrown, and the
     * stream is closed in finally.
     */
    private void copyFilefromByte(byte[] imagebyte, String destPath) {
        FileOutputStream fileOutputStream = null;
        try {
            if (imagebyte != null) {
                try {
                    fileOutputStream = new FileOutputStream(destPath);
                    fileOutputStream.write(imagebyte);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException occured!");
                }
            }
        }
    }

    /**
     * A no-op until a large file has created the Wi-Fi manager.
     */
    public void disConnectWifiDirect() {
        if (mWifiDirectManager != null) {
            mWifiDirectManager.disconnect();
        }
    }

    /**
     * Drops the session and releases the Wi-Fi manager, which disconnects, unbinds and stops its
     * worker thread; queued paths and transfer ids are left as they are.
     */
    public void release() {
        mSAEmailFileTransfer = null;
        if (mWifiDirectManager != null) {
            mWifiDirectManager.release();
            mWifiDirectManager = null;
        }
    }

    /**
     * Drives the Wi-Fi Direct link through the host manager service bound inside this package.
     * Binding is asynchronous, so the wanted command is stored in mCommandType and replayed from
     * onServiceConnected. Connection results arrive on binder threads and are posted to a worker
     * handler, where state changes and fallback sends happen.
     */
    private class SAEmailWifiDirectManager {
        private static final String TAG = "SAEmailWifiDirectManager";

        private Handler mWifiConnectHandler;
        private final Context mContext;
        private int mCommandType = WifiCommandType.DEFAULT;
        /**
         * Set only by a SUCCESS message and cleared only after disconnectWifiDirect returns
         * normally.
         */
        private boolean mIsConnected = false;
        /**
         * True while a connect request is outstanding, so repeated connect calls do not issue a
         * second request; the handler clears it on either result.
         */
        private boolean mIsRequestConnect = false;
        private IUHostManagerInterface mIUHostManager;
        /**
         * Bluetooth address of the accessory used for connecting, reused later for disconnecting.
         */
        private String mAddress;

        private SAPeerAgent mBTpeerAgent;

        public SAEmailWifiDirectManager(Context context) {
            SAEmailNotiLogs.LogD(TAG, "create WifiDirectManager");
            mContext = context;

            initializeHandler();
        }

        /**
         * If the worker thread dies from an uncaught exception, the handler logs the stack trace
         * and calls this method again, which starts a new thread and replaces mWifiConnectHandler.
         */
        private void initializeHandler() {
            HandlerThread wifiConnectThread = new HandlerThread(
                    "WifiDirectConnectWorker");
            wifiConnectThread
                    .setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

                        @Override
                        public void uncaughtException(Thread t, Throwable e) {
                            SAEmailNotiLogs
                                    .LogE(TAG,
                                            "Unfortunately [WifiDirectConnectWorker] Sub-thread has crashed.");
                            StringWriter out = new StringWriter();
                            PrintWriter pout = new PrintWriter(out);
                            e.printStackTrace(pout);
                            String message = out.toString();
                            pout.close();
                            SAEmailNotiLogs.LogE(TAG, message);

                            initializeHandler();
                        }
                    });
            wifiConnectThread.start();
            mWifiConnectHandler = new Handler(wifiConnectThread.getLooper()) {

                public void handleMessage(Message msg) {
                    SAEmailNotiLogs
                            .LogD(TAG,
                                    "mWifiConnectHanlder : handlerMessage - message:"
                                            + (msg.what == WiFiConnectionResult.SUCCESS ? "SUCCESS"
                                                    : "FAILURE" + ", this :"
                                                            + this));
                    // Drops any further queued messages with the same result, so duplicate
                    // callbacks are handled once.
                    removeMessages(msg.what);
                    if (msg.what == WiFiConnectionResult.SUCCESS) {
                        mIsConnected = true;
                    }
                    mIsRequestConnect = false;
                    if (msg.what == WiFiConnectionResult.SUCCESS) {
                        if (mRequestFindPeerAgentListener != null) {
                            mRequestFindPeerAgentListener
                                    .onRequest(FindPeerRequestMode.WIFI);
                        } else {
                            SAEmailNotiLogs
                                    .LogE(TAG,
                                            "mRequestFindPeerAgentListener is null");
                        }
                    } else if (msg.what == WiFiConnectionResult.FAILURE) {
                        // Fallback needs the peer given to connect; without one the failure only
                        // ends the pending request.
                        if (mBTpeerAgent == null) {
                            SAEmailNotiLogs
                                    .LogE(TAG,
                                            "mWifiConnectHanlder - mBTpeerAgent is null");
                            return;
                        }
                        SAEmailNotiLogs
                                .LogE(TAG,
                                        "mWifiConnectHanlder - send via BT instead of wifi direct");
                        // This outer-class method runs on the worker thread and synchronizes on
                        // mSendId like the other callers.
                        sendFilesToPeer(mBTpeerAgent);
                    }
                }
            };
        }

        /**
         * Explicit package targeting keeps the bind inside this app. The 100 ms sleep blocks the
         * calling thread, and the connection still arrives later through mHMServiceConn.
         */
        private void bindHMService() {
            SAEmailNotiLogs.LogD(TAG, "IU::bindHMService()");

            Intent intent = new Intent("com.samsung.android.hostmanager.service.IUHostManager");
            intent.setPackage(mContext.getPackageName());
            mContext.bindService(intent, mHMServiceConn, Context.BIND_AUTO_CREATE);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                SAEmailNotiLogs.LogD(TAG, "bindHMService sleep error");
            }

        }

        /**
         * The peer is stored before anything else because both the connect request and the
         * Bluetooth fallback read it.
         */
        public void connect(SAPeerAgent peerAgent) {
            SAEmailNotiLogs.LogD(TAG, "connect - peerAgent : " + peerAgent
                    + " isConnected : " + mIsConnected);
            mBTpeerAgent = peerAgent;
            if (mIsConnected) {
                if (mRequestFindPeerAgentListener != null) {
                    mRequestFindPeerAgentListener.onRequest(FindPeerRequestMode.WIFI);
                } else {
                    SAEmailNotiLogs
                            .LogE(TAG, "mRequestFindPeerAgentListener is null");
                }
            } else {
                connectWifiDirect();
            }
        }

        /**
         * Three cases: with no service bound, it records CONNECT and binds, and onServiceConnected
         * calls back in; with a request already outstanding, it returns; otherwise it issues the
         * request.
         */
        private void connectWifiDirect() {
            if (mIUHostManager == null) {
                SAEmailNotiLogs.LogE(TAG, "mIUHostManager IS NULL");
                mCommandType = WifiCommandType.CONNECT;
                bindHMService();
            } else if (mIsRequestConnect) {
                SAEmailNotiLogs
                        .LogE(TAG,
                                "connectWifiDirect - aleady request wifi connect");
                return;
            } else {

                try {
                    // mBTpeerAgent must be non-null here since its accessory address is read.
                    mAddress = mBTpeerAgent.getAccessory().getAddress();
                    SAEmailNotiLogs.LogD(TAG,
                            "connectWifiDirect - bluetooth address : "
                                    + mAddress);

                    // The flag is set before the remote call and reset on RemoteException, so a
                    // failed call does not block later connect attempts.
                    mIsRequestConnect = true;
                    mIUHostManager.connectWifiDirect(mAddress, mConnectListener);
                } catch (RemoteException e) {
                    SAEmailNotiLogs.LogE(TAG, "RemoteException");
                    mIsRequestConnect = false;
                }
            }
        }

        /**
         * Returns early when not connected. With no service bound, it records DISCONNECT and binds
         * so onServiceConnected can repeat the call. After a successful disconnect it unbinds and
         * clears mIUHostManager, so the next connect rebinds.
         */
        public void disconnect() {
            SAEmailNotiLogs.LogD(TAG, "disConnect - mIsConnected : "
                    + mIsConnected);
            if (mIsConnected == false)
                return;

            if (mIUHostManager == null) {
                SAEmailNotiLogs.LogE(TAG, "mIUHostManager IS NULL");
                mCommandType = WifiCommandType.DISCONNECT;
                bindHMService();
            } else {
                try {
                    SAEmailNotiLogs.LogD(TAG,
                            "disConnect - disconnectWifidirect(mAddress)");
                    mIUHostManager.disconnectWifiDirect(mAddress);
                    mIsConnected = false;
                    mContext.unbindService(mHMServiceConn);
                    mIUHostManager = null;

                    SAEmailNotiLogs.LogD(TAG, "unbindService");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Binder callbacks only post a message, so all state changes happen on the worker thread;
         * failure codes 6, 7 and 8 get a specific log line before the generic one.
         */
        private final ConnectListener.Stub mConnectListener = new ConnectListener.Stub() {

            public void onSuccess() throws RemoteException {
                SAEmailNotiLogs.LogD(TAG,
                        "connectWifiDirect(onSuccess) - wifiDirectManager:");
                if (mWifiConnectHandler != null) {
                    mWifiConnectHandler.sendEmptyMessage(WiFiConnectionResult.SUCCESS);
                }
            }

            public void onFailure(int error) throws RemoteException {
                if (error == 8) {
                    SAEmailNotiLogs.LogE(TAG,
                            "Wifi P2P Connection is not available");
                } else if (error == 7) {
                    SAEmailNotiLogs.LogE(TAG, "Wifi P2P Connection timeout.");
                } else if (error == 6) {
                    SAEmailNotiLogs.LogE(TAG, "Wifi P2P Connection error");
                }
                SAEmailNotiLogs.LogE(TAG,
                        "connectWifiDirect(onFailure) - wifiDirectManager:");
                if (mWifiConnectHandler != null) {
                    mWifiConnectHandler.sendEmptyMessage(WiFiConnectionResult.FAILURE);
                }
            }
        };

        /**
         * The stored command is replayed only if the connection state still calls for it, for
         * example CONNECT is skipped if a SUCCESS already arrived.
         */
        private final ServiceConnection mHMServiceConn = new ServiceConnection() {

            public void onServiceConnected(ComponentName name, IBinder service) {
                SAEmailNotiLogs.LogD(TAG, "mHMService connected - mIsConnected :"
                        + mIsConnected
                        + ",mCommandType:" + mCommandType);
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
                    default:
                        break;
                }
            }

            // Only logs; mIUHostManager keeps its last value.
            public void onServiceDisconnected(ComponentName name) {
                SAEmailNotiLogs.LogD(TAG, "mHMService disconnected");
            }
        };

        /**
         * Disconnect runs first and may unbind by itself. Example: when connected, it unbinds and
         * clears mIUHostManager, so the unbind below is skipped. The worker looper is then quit
         * after pending messages are dropped.
         */
        public void release() {
            disconnect();
            if (mIUHostManager != null) {
                mContext.unbindService(mHMServiceConn);
                mIUHostManager = null;
            }
            if (mWifiConnectHandler != null) {
                mWifiConnectHandler.removeCallbacksAndMessages(null);
                mWifiConnectHandler.getLooper().quit();
                mWifiConnectHandler = null;
            }
        }
    }
}
