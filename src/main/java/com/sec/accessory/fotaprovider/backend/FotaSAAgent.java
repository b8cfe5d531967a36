/*
 * Manages an accessory-SDK link to a paired peer device. It finds a Bluetooth peer, requests a
 * service connection, keeps the resulting socket, and sends files to the peer, preferring a Wi-Fi
 * Direct peer when one can be reached. A connection goes through findPeers, the SDK callback
 * onFindPeerAgentsResponse, onPeerFound, requestServiceConnection and onServiceConnectionResponse,
 * which reports the outcome to the SACommandReceiver. sendFile needs that socket to be connected,
 * sets up SAFileTransfer lazily, and reports progress and completion to the
 * SAFileTransferReceiver. The search mode, the current peers, the transport type and the transfer
 * flag are shared fields that these methods and callbacks both read and overwrite.
 */
package com.sec.accessory.fotaprovider.backend;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;
import com.samsung.android.sdk.accessoryfiletransfer.SAft;
import com.sec.accessory.fotaprovider.wifidirect.WifiDirectManager;
import com.sec.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.common.Log;
import com.sec.android.fotaprovider.deviceinfo.ProviderInfo;
import com.sec.android.fotaprovider.util.FileEncryptionUtilsWrapper;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class FotaSAAgent extends SAAgentV2 {

    /**
     * This caps the re-searches scheduled when a connection response arrives with no command
     * receiver; at the 2 second interval that is five retries over about 10 seconds.
     */
    private static final int MAX_RETRY_CONNECTION = 5;
    private static final int INTERVAL_RETRY_CONNECTION = 2 * 1000; // 2 seconds

    private Context                     mContext = null;
    private FotaSASocket                mSAFotaSocket = null;
    private SAPeerAgent                 mPeerAgent = null;
    private SAFileTransfer              mSAFileTransfer = null;
    private SACommandReceiver           mSACmdReceiver = null;
    private SAFileTransferReceiver      mSAFTReceiver = null;
    /**
     * Nothing in this class reads this flag except its accessors, so its meaning is set by the
     * callers.
     */
    private boolean                     isProgress = false;
    /**
     * Counts the retries scheduled by onServiceConnectionResponse and drops back to 0 once it has
     * reached MAX_RETRY_CONNECTION.
     */
    private int                         retryConnectionCount = 0;
    /**
     * Holds the id that SAFileTransfer.send returned for the latest transfer, and is set back to 0
     * by stopFile.
     */
    private int                         transId = 0;
    /**
     * Stays true from a successful send until onTransferCompleted. While it is true sendFile
     * refuses a new transfer, and a progress event that arrives while it is false cancels that
     * transfer.
     */
    private boolean                     mIsTransfer = false;
    /**
     * onPeerFound reads this to decide which peers to act on; in DEFAULT mode it ignores every
     * peer.
     */
    private FindPeerRequestMode         mFindPeerRequestMode = FindPeerRequestMode.DEFAULT;
    /**
     * Holds the transport of the last peer that onPeerFound took; requestConnectWifiDirect waits
     * for it to become WIFI.
     */
    private int                         mTransportType = PeerAgentType.BT;
    /**
     * Only a WIFI-mode search sets this. clearWifiPeers clears it, and every Wi-Fi Direct
     * disconnect calls clearWifiPeers.
     */
    private SAPeerAgent                 mWifiPeerAgent = null;

    /* PeerAgent Type from SDK */
    private interface PeerAgentType {
        int WIFI = 1;
        int BT = 2;
    }

    /* Find Provider Request Mode */
    private enum FindPeerRequestMode {
        DEFAULT,
        WIFI,
        BT
    }

    public FotaSAAgent(Context context) {

        // The SDK creates connections of the socket class passed here, which is why
        // onServiceConnectionResponse can cast the socket to FotaSASocket.
        super(FotaProviderApplication.TAG_NAME, context, FotaSASocket.class);

        mContext = context;
        // Initialization failures are only logged, so the agent is still constructed when the
        // accessory SDK is unavailable.
        initSAccessory();
    }

    public FotaSASocket getSocket() {
        return mSAFotaSocket;
    }

    public void setCommandReceiver(SACommandReceiver cmdReceiver) {
        mSACmdReceiver = cmdReceiver;

        // A receiver set after the socket exists is passed to it as well; otherwise the socket
        // gets mSACmdReceiver when the connection response arrives.
        if (mSAFotaSocket != null) {
            mSAFotaSocket.setCommandReceiver(cmdReceiver);
        }
    }

    public void setFileTransferReceiver(SAFileTransferReceiver ftReceiver) {
        mSAFTReceiver = ftReceiver;
    }

    public boolean isProgress() {
        return isProgress;
    }

    public void setProgress(boolean progress) {
        isProgress = progress;
    }

    /**
     * Initialize Samsung Accessory SDK
     */
    private void initSAccessory() {

        SA mAccessory = new SA();

        try {
            mAccessory.initialize(mContext);
        } catch (SsdkUnsupportedException e) {
            int exceptionType = e.getType();

            if (exceptionType == SsdkUnsupportedException.VENDOR_NOT_SUPPORTED || exceptionType == SsdkUnsupportedException.DEVICE_NOT_SUPPORTED) {

                Log.W("Device is not supported SAccessory");
            } else if (exceptionType == SsdkUnsupportedException.LIBRARY_NOT_INSTALLED) {
                Log.W("Need to install SAccessory");
            } else if (exceptionType == SsdkUnsupportedException.LIBRARY_UPDATE_IS_REQUIRED) {
                Log.W("Need to update SAccessory");
            }

            Log.E("SsdkUnsupportedException : " + e.toString());

        } catch (Exception e) {
            Log.E("Can not initialize SAccessory : " + e.toString());
        }

    }

    /**
     * Initialize Samsung Accessory File Transfer SDK
     */
    private boolean initSAFileTransfer() {

        boolean result = false;
        SAft mSAft = new SAft();

        try {
            mSAft.initialize(mContext);
            // result becomes true only if initialize returns normally. On false, sendFile aborts
            // and leaves mSAFileTransfer null, so its next call tries initialization again.
            result = true;
        } catch (SsdkUnsupportedException e) {
            int exceptionType = e.getType();

            if (exceptionType == SsdkUnsupportedException.VENDOR_NOT_SUPPORTED || exceptionType == SsdkUnsupportedException.DEVICE_NOT_SUPPORTED) {

                Log.W("Device is not supported SAFileTransfer");
            } else if (exceptionType == SsdkUnsupportedException.LIBRARY_NOT_INSTALLED) {
                Log.W("Need to install SAFileTransfer");
            } else if (exceptionType == SsdkUnsupportedException.LIBRARY_UPDATE_IS_REQUIRED) {
                Log.W("Need to update SAFileTransfer");
            }

            Log.E("SsdkUnsupportedException : " + e.toString());
        } catch (Exception e) {
            Log.E("Can not initialize SAFileTransfer : " + e.toString());
        }

        return result;
    }

    /**
     * Find BT Peers for connect socket agent
     */
    public void findBTPeersForRequestConnect() {

        Log.I("Start to find available BT peers");

        findPeers(FindPeerRequestMode.BT);
    }

    /**
     * Find wifi direct peers
     */
    public void findWifiPeers() {

        Log.I("Start to find matched wifi direct peers with BT peer");

        findPeers(FindPeerRequestMode.WIFI);
    }

    /**
     * Find Peers for various requests
     */
    private void findPeers(FindPeerRequestMode requestMode) {

        Log.D("findPeers: requestMode is " + requestMode);

        // The mode must be stored before findPeerAgents is called, because onPeerFound reads this
        // field to interpret the asynchronous response.
        mFindPeerRequestMode = requestMode;

        findPeerAgents();
    }

    /**
     * Handles the peers found by onFindPeerAgentsResponse()
     * @param peerAgents found peers
     */
    private void onPeerFound(SAPeerAgent[] peerAgents) {
        // Every peer in the array is visited. In BT mode each BT-transport peer overwrites
        // mPeerAgent and gets its own connection request, so if two BT peers are found, the second
        // one is left in mPeerAgent.
        for (SAPeerAgent peerAgent : peerAgents) {
            if (peerAgent != null) {

                int peerAgentType =
                        peerAgent.getAccessory().getTransportType();

                Log.I("onPeerFound: " + "peerAgent type:" + peerAgentType
                        + ", mFindPeerAgentRequestMode : " + mFindPeerRequestMode);

                switch (mFindPeerRequestMode) {
                    case BT: {
                        if (peerAgentType == PeerAgentType.BT) {
                            mPeerAgent = peerAgent;
                            mTransportType = peerAgent.getAccessory().getTransportType();
                            requestServiceConnection(peerAgent);
                        }
                        break;
                    }
                    case WIFI: {
                        // This only records the Wi-Fi peer and its transport; the wait loop in
                        // requestConnectWifiDirect polls for these two assignments.
                        if (peerAgentType == PeerAgentType.WIFI) {
                            mWifiPeerAgent = peerAgent;
                            mTransportType = peerAgent.getAccessory().getTransportType();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        } // for
    }

    /**
     * Callback for onFindPeerAgentsResponse
     */
    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
        Log.I("Result: " + result);

        // A null array counts as a failure even when result reports that peers were found.
        if ((result == PEER_AGENT_FOUND) && (peerAgents != null)) {

            Log.I("success to find peers, Start to request socket connection");
            onPeerFound(peerAgents);

        } else {

            Log.I("fail to find peers");

            // Only the two codes listed get their own log message; any other code gets just the
            // generic failure log.
            switch (result) {

                case 1793:
                    Log.W("peer is not connected");
                    break;

                case 1794:
                    Log.W("peer is not found");
                    break;

                default:
                    break;
            }

            // Any failed search, in any mode, tells the command receiver that the connection is
            // not up.
            if (mSACmdReceiver != null) {
                mSACmdReceiver.onConnected(false);
            }
        }
    }

    /**
     * called when a service request from a consumer to service provider
     * @param peer a peer details
     */
    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peer) {
        Log.I(getClass().getSimpleName() + " - onServiceConnectionRequested");

        // don't accept connection request in direct boot mode
        if (!FileEncryptionUtilsWrapper.isUserUnlocked(mContext)) {
            Log.I("onServiceConnectionRequested - directboot : just return. do nothing");
            return;
        }

        // The request reaches the base class's handling only when the user is unlocked.
        super.onServiceConnectionRequested(peer);
    }

    /**
     * Callback for onServiceConnectionResponse
     * @param peerAgent received peer agent object
     * @param socket created socket object
     * @param result result of connection
     */
    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent,
                                               SASocket socket,
                                               int result) {
        Log.I(getClass().getSimpleName() + " - onServiceConnectionResponse");
        // The socket is stored before the result is checked. mPeerAgent is filled from the
        // callback only when onPeerFound has not already set it.
        if (socket != null) {
            Log.I("Set Fota Socket");
            mSAFotaSocket = (FotaSASocket) socket;

            mSAFotaSocket.setCommandReceiver(mSACmdReceiver);

            if (mPeerAgent == null) {
                mPeerAgent = peerAgent;
            }
        }
        boolean mIsConnected = false;
        if (mSACmdReceiver != null) {

            // CONNECTION_ALREADY_EXIST counts as connected even when socket is null, in which case
            // mSAFotaSocket keeps whatever it held before.
            if ((socket != null) && (result == CONNECTION_SUCCESS)) {
                Log.I("Result: success to connect socket: " + result);
                mIsConnected = true;

            } else if (result == CONNECTION_ALREADY_EXIST) {
                Log.I("Result: already connected socket: " + result);
                mIsConnected = true;

            } else {
                Log.I("Result: fail to connect socket: " + result);

                switch (result) {
                    case CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE:
                        Log.W("No response from peer agent");
                        break;

                    case 1028:
                        Log.W("Unreachable device");
                        break;

                    case 1033:
                        Log.W("Invalid peer agent");
                        break;

                    case 1040:
                        Log.W("duplicate request, just wait");
                        break;

                    default:
                        break;
                }
            }

            // a duplicated request is still pending, so wait for its response
            if (result != 1040) {
                mSACmdReceiver.onConnected(mIsConnected);
            }

        } else {

            Log.I("SACommandReceiver is null");

            // With no receiver there is nobody to tell, so the BT search is run again after 2
            // seconds. For example, the first five such responses schedule retries 1 to 5, and the
            // sixth resets the count to 0 without retrying.
            if (retryConnectionCount < MAX_RETRY_CONNECTION) {
                retryConnectionCount++;

                Log.D("retryConnectionCount : " + retryConnectionCount);

                // Each retry gets its own Timer, and cancelling it inside the task ends that
                // timer's thread after its single run.
                final Timer timer = new Timer("T:FotaSAAgent");
                timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               timer.cancel();
                               findBTPeersForRequestConnect();
                           }
                       }, INTERVAL_RETRY_CONNECTION);
            } else {
                retryConnectionCount = 0;
            }
        }
    }

    public String getDeviceNameByBTAddress() {
        // This default is returned when the adapter is enabled but no peer is known or the lookup
        // throws. null is returned when the adapter is missing or turned off.
        String deviceName = "Gear S3";
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled()) {

                try {
                    if (mPeerAgent != null) {
                        deviceName = mBluetoothAdapter.getRemoteDevice(
                                mPeerAgent.getAccessory().getAddress()).getName();
                        // Cuts the name at '(' and also drops the character before it; for
                        // example, "Watch (1A2B)" has '(' at index 6 and becomes substring(0, 5),
                        // which is "Watch".
                        int idx = deviceName.indexOf('(');
                        if (idx != -1) {
                            deviceName = deviceName.substring(0, idx - 1);
                            Log.I("device name by BT = " + deviceName);
                        }
                    }
                } catch (Exception e) {

                    Log.E(e.toString());
                }
            } else {

                Log.I("mBluetoothAdapter is disable ");
                deviceName = null;
            }
        } else {

            Log.I("mBluetoothAdapter is null ");
            deviceName = null;
        }
        return deviceName;
    }

    public void closeConnection() {
        if (mSAFotaSocket != null) {
            Log.I("Close socket connection");
            mSAFotaSocket.close();
            // Clearing the socket, peer and file-transfer object means the next sendFile rebuilds
            // SAFileTransfer and needs a new connection first.
            mSAFotaSocket = null;
            mPeerAgent = null;
            mSAFileTransfer = null;

            requestDisconnectWifiDirect();
        }

    }

    public boolean sendFile(String filePath) {

        // The transfer object is created once and then reused; its listener callbacks share
        // mIsTransfer and mSAFTReceiver with this method.
        if (mSAFileTransfer == null) {
            if (!initSAFileTransfer()) {
                return false;
            }
            mSAFileTransfer = new SAFileTransfer(this,
                    new SAFileTransfer.EventListener() {
                        // Progress from SDK library
                        @Override
                        public void onProgressChanged(int id, int progress) {
                            if (mIsTransfer) {
                                Log.D("FileTransfer: Progress to send file transfer on id=" + id
                                        + " progress=" + progress);

                                if (mSAFTReceiver != null) {
                                    mSAFTReceiver.onFileTransferProgress(progress);
                                    Log.D("FileTransfer-in progress: mIsTransfer=" + mIsTransfer);
                                }
                            } else {
                                // A progress event that arrives while no transfer is flagged
                                // cancels the transfer with that id.
                                stopFile(id);
                                Log.D("FileTransfer-stopped progress: mIsTransfer=" + mIsTransfer);
                            }

                        }

                        // Complete from SDK library
                        @Override
                        public void onTransferCompleted(int id, String fileName, int result) {
                            Log.D("FileTransfer: Complete to send file transfer on id=" + id
                                    + " result=" + result);
                            Log.H("FileName =" + fileName);

                            if (mSAFTReceiver != null) {
                                if (mIsTransfer) {
                                    // The receiver is told of success only when result is
                                    // ERROR_NONE; a completion that arrives with no flagged
                                    // transfer is reported as a failure with code 0.
                                    mSAFTReceiver.onFileTransferSendComplete((result == SAFileTransfer.ERROR_NONE), result);
                                } else {
                                    mSAFTReceiver.onFileTransferSendComplete(false, 0);
                                }
                            }
                            // Clearing the flag lets the next sendFile start. Wi-Fi Direct is torn
                            // down after every completion.
                            mIsTransfer = false;
                            requestDisconnectWifiDirect();
                            Log.D("FileTransfer-after completed: mIsTransfer=" + mIsTransfer);
                        }

                        // Request from SDK library
                        @Override
                        public void onTransferRequested(int id, String fileName) {
                            Log.D("FileTransfer: Request to send file transfer on id=" + id);
                            Log.D("FileTransfer-requested : mIsTransfer=" + mIsTransfer);
                            Log.H("FileName =" + fileName);
                        }

                        @Override
                        public void onCancelAllCompleted(int errorCode) {
                            // Any error code is only logged; no state changes here.
                            if (errorCode == SAFileTransfer.ERROR_NONE) {
                                Log.D("FileTransfer: ERROR_NONE");
                            } else if (errorCode == 13) {
                                Log.D("FileTransfer: ERROR_TRANSACTION_NOT_FOUND");
                            } else if (errorCode == 12) {
                                Log.D("FileTransfer: ERROR_NOT_SUPPORTED");
                            }
                            Log.D("FileTransfer: Error Code : " + errorCode);
                        }
                    });
        }

        // The socket must already be connected, because the file goes to the peer that the socket
        // is connected to.
        if (getSocket() == null || !getSocket().isConnected()) {
            return false;
        }
        // This replaces any peer stored by the search with the socket's actual peer.
        mPeerAgent = getSocket().getConnectedPeerAgent();

        File file = new File(filePath);
        int id;

        Log.D("FileTransfer-before send: mIsTransfer=" + mIsTransfer);

        // If any of these four conditions fails, the method returns false without touching Wi-Fi
        // Direct.
        if ((mSAFileTransfer != null) && (mPeerAgent != null)
                && (mSAFTReceiver != null) && !mIsTransfer) {

            //Try to connect wifi direct
            boolean mUseWifiDirect = requestConnectWifiDirect();

            try {
                // A missing file undoes the Wi-Fi Direct attempt before returning false.
                if (!file.exists()) {
                    Log.D("FileTransfer: file does not exist");
                    mSAFileTransfer.cancelAll();
                    requestDisconnectWifiDirect();
                    return false;
                }

                // When Wi-Fi Direct was not used or timed out, the file goes to the Bluetooth peer
                // instead.
                if (mUseWifiDirect) {
                    Log.H("FileTransfer by WIFI direct: " + mWifiPeerAgent);
                    id = mSAFileTransfer.send(mWifiPeerAgent, filePath);
                } else {
                    // if failed to find wifi peer, try to connect BT peer
                    Log.H("FileTransfer by BT: " + mPeerAgent);
                    id = mSAFileTransfer.send(mPeerAgent, filePath);
                }

            } catch (Exception e) {
                Log.E(e.toString());
                mSAFileTransfer.cancelAll();
                requestDisconnectWifiDirect();

                return false;
            }

            // The flag and id are set only after send has returned; stopFile can then use the id
            // through getTransId.
            mIsTransfer = true;
            transId = id;

            Log.D("FileTransfer: Start to send file transfer on id=" + id);
            Log.D("FileTransfer-after send: mIsTransfer=" + mIsTransfer);
            Log.H("FilePath =" + filePath);

            return true;
        }

        return false;
    }

    /**
     * The parameter shadows the field. The field is set to 0 whichever id was cancelled, and
     * cancel failures are only logged.
     */
    public void stopFile(int transId) {

        if (mSAFileTransfer != null) {
            Log.D("FileTransfer: stop transId=" + transId);

            try {
                mSAFileTransfer.cancel(transId);

            } catch (IllegalArgumentException e) {
                Log.E("FileTransfer: wrong transId [" + transId + "] for stop");

            } catch (Exception e) {
                Log.E(e.toString());
            }

            this.transId = 0;

            requestDisconnectWifiDirect();
        }
    }

    public int getTransId() {
        return transId;
    }

    private boolean requestConnectWifiDirect() {

        // Returning false here makes sendFile fall back to Bluetooth.
        if (!isSupportWifiDirect()) {
            Log.I("Wifi Direct not supported");
            return false;
        }

        // An existing connection also returns false, so in that case the file goes over Bluetooth.
        if (!WifiDirectManager.getInstance().isConnected()) {
            WifiDirectManager.getInstance().connect(mPeerAgent);

            final int timeout = 40; // 40 seconds

            // The loop blocks the caller's thread. It checks up to 40 times, one second apart, for
            // a Wi-Fi peer whose transport is WIFI. If the check at i = 39 still fails, it sleeps
            // once more, disconnects and returns false, about 40 seconds in all.
            for (int i = 0; i < timeout; i++) {
                if (mWifiPeerAgent != null && mTransportType == PeerAgentType.WIFI) {
                    break;
                }

                Log.D("mWifiPeerAgent == null");

                try {
                    Log.D("mTransportType == " + mTransportType + ", count == " + i);
                    Thread.sleep(1000);
                } catch (Exception e) {
                    Log.E(e.toString());
                }

                if (i == (timeout - 1)) {
                    requestDisconnectWifiDirect();
                    return false;
                }
            }

        } else {
            Log.D("WifiDirect is already connected");
            return false;
        }

        return true;
    }

    private void requestDisconnectWifiDirect() {
        // Every disconnect also forgets the Wi-Fi peer, so a later wait cannot succeed on an old
        // peer.
        WifiDirectManager.getInstance().disconnect();

        clearWifiPeers();
    }

    private boolean isSupportWifiDirect() {

        String packageName = mContext.getPackageName();

        Log.D("PackageName : " + packageName);

        // Wi-Fi Direct is refused for an empty package name, for a device that fails the vendor
        // check, and for the two package names excluded below.
        if (TextUtils.isEmpty(packageName)) {
            Log.D("PackageName is empty");
            return false;
        }

        if (!ProviderInfo.isSamsungDevice()) {
            Log.D("Not samsung device");
            return false;
        }

        // Exception : FotaProvider & GearFit2Plugin
        if (packageName.contains("fotaprovider") || packageName.contains("gearfit2plugin")) {
            return false;
        } else {
            Log.D("WIFI direct supported");
            return true;
        }
    }

    /**
     * requestDisconnectWifiDirect calls this as well as outside callers; it only clears the stored
     * Wi-Fi peer and never touches the Bluetooth peer.
     */
    public void clearWifiPeers() {
        mWifiPeerAgent = null;
    }
}
