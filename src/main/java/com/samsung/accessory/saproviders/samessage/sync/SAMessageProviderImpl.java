/*
 * Keeps one service socket to a peer device, forwards channel data, errors and connection loss
 * from it to a registered reader, sends text messages to the peer, and accepts files the peer
 * pushes. Discovery results go to establishConnection, which requests a connection.
 * onServiceConnectionResponse then stores the socket or schedules delayed retries, with a wait
 * that doubles each time, through static counters shared by all instances. Connection state is
 * published through SASapStatusManager: 1 on connect, 0 on error or loss. For files,
 * onTransferRequested leads to receiveFile, which picks a target path that does not collide with
 * an existing file and records it per transfer id. onTransferCompleted then stores .json files as
 * messages, asks the media scanner to index other files, or deletes the partial file on failure.
 */
package com.samsung.accessory.saproviders.samessage.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.samsung.accessory.saproviders.SAProvidersApp;
import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.utils.SAStoreMessageToPhone;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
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

public class SAMessageProviderImpl extends SAAgentV2 implements SASapServiceSocket.IncomingDataReader,
        SAFileTransfer.EventListener {
    public static final String TAG = "GM/MessageProviderImpl";
    public static final String ACTION_ATTACHED = "com.samsung.accessory.saproviders.samessage.ACTION_ATTACHED";

    private static final int ACTION_SACCESSORY_ATTACHED = 1;
    private static final int ACTION_SACCESSORY_DETACHED = 2;
    private static final int ACTION_SACCESSORY_INSTALLED = 3;

    /**
     * Target directory for every received file that does not end in ".json": the external storage
     * root plus the lower-cased downloads directory name.
     */
    private static final String STORE_DIR = android.os.Environment.getExternalStorageDirectory() +
                                        File.separator +
                                        Environment.DIRECTORY_DOWNLOADS.toLowerCase();
    /**
     * Channel on which sendMessageToProvider writes outgoing messages.
     */
    private static final int TTP_CHANNEL_ID = 674;

    private static final int SERVICE_CONNECTION_RESULT_OK = 0;
    private static final String UTF8 = "UTF8";
    /**
     * Created on the constructing thread and bound to that thread's Looper, so retry runnables run
     * on that thread.
     */
    private final Handler retryHandler = new Handler();
    /**
     * Target for forwarded socket callbacks; set to SASapServiceManager on connect or peer
     * discovery, cleared by unRegisterDataListener, and callbacks are dropped while it is null.
     */
    private SASapServiceSocket.IncomingDataReader datareader;
    private SASapServiceSocket mConnectionSocket;
    private SAPeerAgent connectingPeer;
    /**
     * Static, so retry progress is shared by every instance. establishConnection sets the count to
     * 1 and the wait to 2000 ms. Each rejection then doubles the wait before retrying: 4000, 8000,
     * 16000 and 32000 ms. When the count reaches 5 the next failure gives up, so there are five
     * requests in total.
     */
    private static int connRetryAttempts;
    private static int waitTime = 2000;  // 2secs
    private static int MAX_ATTEMPTS = 5;
    private static final int WAIT_FACTOR = 2;
    private Context mContext;
    private SAFileTransfer mSAFileTransfer = null;
    private String mFileNamePath;
    /**
     * Transfer id to local target path. An entry is added in receiveFile and removed in
     * onTransferCompleted, so a failed transfer's partial file can be found by its id.
     */
    private final Map<Integer, String> mTransferPaths = new ConcurrentHashMap<Integer, String>();

    public SAMessageProviderImpl(Context context) {
        super("MessageProvider", context, SASapServiceSocket.class);
        mContext = context;
        Log.d(TAG, "SAMessageProviderImpl init");
        // If this fails, mSAFileTransfer stays null and receiveFile tries again on the next
        // request.
        createFileTransfer();
    }

    /**
     * This callback method will be called when an incoming file transfer reqeust is received from the remote device.
     *
     */
    @Override
    public void onTransferRequested(int id, String fileName) {
        Log.d(TAG, "onTransferRequested(), transId = "+ id + " path = " + fileName);
        // Only the part after the last "/" is kept, so the peer's directory is never joined to the
        // local target directory.
        receiveFile(id, stripFileName(fileName));
    }

    @Override
    public void onCancelAllCompleted(int code) {
        Log.d(TAG, "onCancelAllCompleted(), errorCode = "+ code);
    }

    @Override
    public void onProgressChanged(int id, int progress) {
        Log.d(TAG, "onProgressChanged(), transId = " + id + " progress = " + progress);
    }

    @Override
    public void onTransferCompleted(int id, String fileName, int errorCode) {
        Log.d(TAG, "onTransferCompleted(), transId = " + id + " fileName = " + fileName + " result = " + errorCode);
        // Removed whatever the result, so completed ids do not accumulate in the map.
        String transferPath = mTransferPaths.remove(id);
        if (errorCode == SAFileTransfer.ERROR_NONE) {
            Uri mediaUri = Uri.parse("file://" + fileName);
            Log.d(TAG, "onTransferCompleted(), uri = " + mediaUri);
            if (fileName != null && fileName.endsWith(".json")) {
                SAStoreMessageToPhone.StoreMmsMessage(SAProvidersApp.getContext(), fileName);
            } else {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(mediaUri);
                BroadcastHelper.sendBroadcast(mContext, intent);
            }
        } else {
            // On failure, the partly written file recorded by receiveFile for this transfer id
            // is removed.
            if (transferPath != null) {
                File fcullFilePath = new File(transferPath);
                if (fcullFilePath.exists() == true) {
                    Log.d(TAG, "onTransferCompleted(), mFileNamePath = " + transferPath +" file exists");
                    fcullFilePath.delete();
                }
            }
        }
    }

    /**
     * To register data listener
     */
    public void registerDataListener(SASapServiceSocket.IncomingDataReader data) {
        datareader = data;
    }

    /**
     * To unregister data listener
     */
    public void unRegisterDataListener() {
        datareader = null;
    }

    /**
     * To release agent
     */
    @Override
    public void releaseAgent() {
        unregisterSAFileTransfer();
        super.releaseAgent();
    }

    /**
     * Always returns true. The socket reference is cleared only if close() does not throw.
     */
    public boolean closeConnection() {
        Log.d(TAG, "closeConnection");
        if (mConnectionSocket != null) {
            try {
                mConnectionSocket.close();
                mConnectionSocket = null;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, e.toString());
            }
        }
        return true;
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
        Log.d(TAG, "onServiceConnectionResponse result = " + result);
        if (result == SERVICE_CONNECTION_RESULT_OK) {
            if (socket != null) {
                mConnectionSocket = (SASapServiceSocket) socket;
                if (mConnectionSocket.getConnectedPeerAgent() != null) {
                    // Transport type 16 from the accessory is recorded as config type 1; any other
                    // value is recorded as 0.
                    if (mConnectionSocket.getConnectedPeerAgent().getAccessory().getTransportType() == 16) {
                        Log.d(TAG, "SCS connected");
                        SAAccessoryConfig.setTransportType(1);
                    } else {
                        Log.d(TAG, "BT connected");
                        SAAccessoryConfig.setTransportType(0);
                    }
                }
                // The socket reports incoming data to this agent, which passes it on to
                // datareader.
                mConnectionSocket.setDataReader(this);
                datareader = SASapServiceManager.getInstance();
                SASapStatusManager.updateState(1);
            } else {
                Log.d(TAG, "SASocket object is null");
            }
            // Runs even when the socket is null, so a success result always ends any retry
            // sequence.
            resetRetryLogic();
        } else if (result == CONNECTION_ALREADY_EXIST) {
            Log.d(TAG, "Service connection establishment already connected code=" + result + " arg1=" +
                                     socket + " already=" + mConnectionSocket);
            // If it is already connected, result is CONNECTION_ALREADY_EXIST(1029).
            // SASocket is the old one.
            if ((mConnectionSocket != null) && (!mConnectionSocket.isValidSocket())) {
                Log.w(TAG, "Socket is invalid. Force set a socket to force valid.");
                mConnectionSocket.setSocketValid(true);
            }
            SASapStatusManager.updateState(1);
            datareader = SASapServiceManager.getInstance();
        } else if (result == CONNECTION_FAILURE_PEERAGENT_REJECTED || result == CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE) {
            // Only rejection and no-response are retried; connRetryAttempts equals MAX_ATTEMPTS
            // after the fifth request, which ends the sequence.
            if (connRetryAttempts == MAX_ATTEMPTS) {
                Log.e(TAG, "Maximum connection attempts exhausted..Connection failed");
                resetRetryLogic();
            } else {
                waitTime *= WAIT_FACTOR;
                Log.w(TAG, "Connection attempt:" + connRetryAttempts + " has failed error " + result +
                                   ".. trying again..after " + (waitTime / 1000) + "s");
                connRetryAttempts++;

                retryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A retry is skipped if a connection has been reported in the meantime or
                        // the pending peer has been cleared by resetRetryLogic.
                        if (SASapStatusManager.getCurrentState() != 1) {
                            if (connectingPeer != null) {
                                requestServiceConnection(connectingPeer);
                            }
                        }
                    }
                }, waitTime);
            }
        } else {
            Log.d(TAG, "onServiceConnectionResponse result error =" + result);
            // Any other failure code publishes state 2 without retrying.
            SASapStatusManager.updateState(2);
        }
    }

    /**
     * Restores the starting values so the next establishConnection begins a fresh doubling
     * sequence.
     */
    private void resetRetryLogic() {
        connRetryAttempts = 0;
        waitTime = 2000;
        connectingPeer = null;
    }

    @Override
    public void onDataAvailableonChannel(String channelId, String data,
            SASapServiceSocket socket) {
        if (datareader != null) {
            datareader.onDataAvailableonChannel(channelId, data, socket);
        }
    }

    @Override
    public void onError(int channelId, String errorString, int error, SASapServiceSocket socket) {
        Log.d(TAG, "onError");
        // State drops to 0 before the reader is told, so the reader already sees the disconnected
        // state.
        SASapStatusManager.updateState(0);

        if (datareader != null) {
            datareader.onError(channelId, errorString, error, socket);
        }

    }

    @Override
    public void onServiceConnectionLost(int reason, SASapServiceSocket socket) {
        Log.d(TAG, "onServiceConnectionLost");
        if (datareader != null) {
            datareader.onServiceConnectionLost(reason, socket);
        }
        // Cleared only when the lost socket is the stored one, so losing an older socket does not
        // drop a newer connection.
        if (mConnectionSocket == socket) {
            mConnectionSocket = null;
        }
        SASapStatusManager.updateState(0);
    }
    /**
     * Only drops the reference; createFileTransfer builds a new instance the next time it is
     * called.
     */
    private void unregisterSAFileTransfer() {
        Log.d(TAG, "unregisterSAFilteTransfer");
        if (mSAFileTransfer != null) {
            mSAFileTransfer = null;
        }
    }
    /**
     * Returns true as soon as the send thread starts. A failure during the send itself is only
     * logged, so the result does not mean the peer got the message. An invalid socket or a null
     * message closes the connection and returns false.
     */
    public boolean sendMessageToProvider(final String msg) {
        boolean send = false;
        if (mConnectionSocket != null) {
            Log.d(TAG, "Sending Msg to Phone : *********************");
            try {
                if (mConnectionSocket.isValidSocket() == false || msg == null) {
                    Log.w(TAG, "mConnectionSocket is invalid. do closeConnection");
                    closeConnection();
                    return false;
                }
                Thread sendThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The message is encoded as UTF-8 and written on a new thread for each
                            // call.
                            mConnectionSocket.send(TTP_CHANNEL_ID, msg.getBytes(UTF8));
                        } catch (IllegalArgumentException e) {
                            Log.e(TAG, e.toString());
                        } catch (UnsupportedEncodingException e) {
                            Log.e(TAG, e.toString());
                        } catch (IOException e) {
                            Log.e(TAG, "sendMessageToProvider e : " + e.getMessage());
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                });
                sendThread.start();
                send = true;
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                send = false;
            }
        } else {
            Log.e(TAG, "Requested when no connection");
            send = false;
        }
        return send;
    }


    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
        Log.d(TAG, "onFindPeerAgentResponse : result = " + result);
        // A null array publishes state 3; a non-null array with any result other than
        // PEER_AGENT_FOUND does nothing.
        if ((peerAgents != null)) {
            if (result == PEER_AGENT_FOUND) {
                // Each found peer calls establishConnection, which cancels the previous peer's
                // pending retries, so with several peers the last one becomes connectingPeer.
                for (SAPeerAgent peerAgent:peerAgents) {
                    Log.d(TAG, "onFindPeerAgentResponse : PEER_AGENT_FOUND \n " +
                            "appName = " + peerAgent.getAppName() +
                            " deviceName = " + peerAgent.getAccessory().getName() +
                            " productId = " + peerAgent.getAccessory().getProductId() +
                            " profileVersion = " + peerAgent.getProfileVersion() +
                            " vendorId = " + peerAgent.getAccessory().getVendorId());

                    if (peerAgent.getAccessory().getTransportType() == 16) {
                        Log.d(TAG, "SCS connected");
                        SAAccessoryConfig.setTransportType(1);
                    } else {
                        Log.d(TAG, "BT connected");
                        SAAccessoryConfig.setTransportType(0);
                    }
                    datareader = SASapServiceManager.getInstance();
                    establishConnection(peerAgent);
                }
            }
        } else {
            Log.e(TAG, "onFindPeerAgentResponse : No matching peers found for Message provider consumer");
            SASapStatusManager.updateState(3);
        }
    }

    public void establishConnection(SAPeerAgent peerAgent) {
        if (peerAgent != null) {
            // Passing null removes every pending retry runnable posted to this handler.
            retryHandler.removeCallbacksAndMessages(null);
            resetRetryLogic();
            Log.d(TAG, "Making peer connection");
            // Counts this first request, so MAX_ATTEMPTS bounds the total number of requests,
            // retries included.
            connRetryAttempts++;
            connectingPeer = peerAgent;
            requestServiceConnection(peerAgent);
        }
    }

    /**
     * True only for a valid socket with a connected peer; in that case it also republishes state
     * 1.
     */
    public boolean isAlreadyConnected() {
        if (mConnectionSocket != null) {
            if (mConnectionSocket.isValidSocket() == false) {
                Log.d(TAG, "mConnectionSocket is not a valid socket.");
                return false;
            }

            if (mConnectionSocket.getConnectedPeerAgent() != null) {
                SASapStatusManager.updateState(1);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when there is no socket or the socket is marked invalid.
     */
    public SAPeerAgent getPeerAgent() {
        if (mConnectionSocket != null) {
            if (mConnectionSocket.isValidSocket() == false) {
                Log.d(TAG, "mConnectionSocket is not a valid socket.");
                return null;
            }
            return mConnectionSocket.getConnectedPeerAgent();
        }
        return null;
    }

    public void recreateFileTransfer() {
        unregisterSAFileTransfer();
        createFileTransfer();
    }

    /**
     * Returns true if an instance already exists or was just created. On an initialization failure
     * it returns false and leaves mSAFileTransfer null.
     */
    private boolean createFileTransfer() {
        if (mSAFileTransfer == null) {
            SAft mSAft = new SAft();
            try {
                mSAft.initialize(mContext);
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
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // This agent is passed both as the owning agent and as the event listener, which is
            // how the onTransfer* callbacks above are reached.
            this.mSAFileTransfer = new SAFileTransfer(this, this);
            Log.e(TAG, "createFileTransfer(), mSAFileTransfer = " + mSAFileTransfer);
        }
        return true;
    }

    /**
     * Receive File.
     *
     */
    private void receiveFile(int transId, String inFileName) {
        Log.d(TAG, "receiveFile(), transId: " + transId + ", fileName: " + inFileName);

        if (this.mSAFileTransfer == null) {
            Log.d(TAG, "mSAFileTransfer is null");
            if (createFileTransfer() == false) return;
        }

        String saveAs = null;

        String fPath = null;
        // .json files go to the app's private files directory; everything else goes to STORE_DIR.
        if (inFileName != null && inFileName.endsWith(".json")) {
            fPath = mContext.getFilesDir().toString();
            saveAs = fPath + File.separator + inFileName;
        } else {
            saveAs = STORE_DIR + File.separator + inFileName;
        }

        try {
            int index = 0;
            File resdir = new File(fPath != null ? fPath : STORE_DIR);

            // mkdir creates only the last directory level. If that fails the method returns before
            // receive is called, so the transfer is not accepted and no path is recorded.
            if (!resdir.exists() && !resdir.isDirectory()) {
                Log.d(TAG, "create target dir :  " + resdir);
                resdir.mkdir();

                if (!resdir.exists()) {
                    Log.e(TAG, "there is no target dir : mkdir error " + resdir);
                    return;
                }
            }
            File saveFile = new File(saveAs);

            // An existing file gets a numbered name, e.g. "a.jpg" becomes "a(0).jpg", then
            // "a(1).jpg". The new name is built in the same directory as the original target. A
            // name without a dot gets the number appended, e.g. "a" becomes "a(0)".
            while(saveFile.exists()) {
                Log.d(TAG, "Received file name duplicated");
                StringBuilder dupFileName = new StringBuilder();
                // Everything before the last dot is the base name, e.g. "a.b.jpg" gives base "a.b"
                // and extension "jpg".
                dupFileName.append(inFileName.lastIndexOf(".") < 0 ? inFileName : getFileName(inFileName));
                dupFileName.append("(");
                dupFileName.append(index);
                dupFileName.append(")");
                if (inFileName.lastIndexOf(".") >= 0) dupFileName.append(".").append(getFileExtension(inFileName));

                saveAs = resdir.getPath() + File.separator + dupFileName.toString();
                saveFile = new File(saveAs);
                index++;
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if(this.mSAFileTransfer != null) {
            try {
                // Accepts the transfer and writes it to saveAs; progress and completion then
                // arrive through the listener callbacks.
                this.mSAFileTransfer.receive(transId, saveAs);
            }catch(Exception e) {
                Log.e(TAG,"fc e :"+e.getMessage());
                Log.e(TAG, "transId : " + transId + ", filePath :  " + saveAs);
            }
        } else {
            Log.e(TAG, "mSAFileTransfer is null");
        }
        // mFileNamePath keeps only the most recent target path; each path is also recorded per
        // transfer id, even if receive threw, and onTransferCompleted deletes it on a non-zero result.
        mFileNamePath = saveAs;
        mTransferPaths.put(transId, saveAs);
    }

    /**
     * With no "/" the index is -1 and the whole name is returned, e.g. "x/y/a.jpg" gives "a.jpg"
     * and "a.jpg" stays "a.jpg".
     */
    private String stripFileName(String filename) {
        Log.d(TAG, "stripFileName from " + filename);
        int idx = filename.lastIndexOf("/");
        String strippedName = filename.substring(idx+1);
        Log.d(TAG, "stripFileName filename = " + strippedName);
        return strippedName;
    }

    /**
     * Requires a dot in the name; callers check lastIndexOf(".") first.
     */
    private static String getFileName(String fileName) {
        return fileName.substring(0, fileName.lastIndexOf("."));
    }

    private static String getFileExtension(String fileName) {
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }
}
