/*
 * Runs the phone side of a contacts and call-log sync with a connected accessory: it accepts
 * socket connections, parses request strings from the peer, and answers with short socket messages
 * or with encrypted files. Model providers build contact, photo, emergency and call-log JSON and
 * call back into this class, which writes each payload to a file and queues it on one of two
 * ordered sending queues that hand files to the file-transfer SDK. Transfer callbacks advance
 * those queues, and each send or transfer result restarts an idle timer on a Handler; when the
 * timer finds both queues empty, it closes the sockets and releases the agent. Connection state is
 * shared through mConnectionsMap and mServiceConnectionId, and sync progress is remembered in
 * shared preferences keyed to the peer's address.
 */
package com.samsung.accessory.goproviders.sacontact;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.JsonReader;

import com.samsung.accessory.contactsdk.ContactPhotoSyncManager;
import com.samsung.accessory.contactsdk.LogsSyncManager;
import com.samsung.accessory.contactsdk.SAContactSecurityManager;
import com.samsung.accessory.goproviders.sacontact.backend.SAContactB2ContactLoader;
import com.samsung.accessory.goproviders.sacontact.backend.SAContactB2LogsModelLoader;
import com.samsung.accessory.goproviders.sacontact.backend.SAContactB2ModelProvider;
import com.samsung.accessory.goproviders.sacontact.backend.SAContactB2PhotoGenerator;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2BuddyListModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2ContactFetchModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2DBModelChangeListener;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2EmergencyModelProvder;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2FavoriteFetchModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2HighPhotoModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2MetaDataBuilderModel;
import com.samsung.accessory.goproviders.sacontact.datastructures.SAContactB2FetchInfoDS;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Constants;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2ContactFile;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2FileSendingInOrder;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2LogFile;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2PermissionsNoti;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Utils;
import com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager.WindowManagerFactory;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.aidl.AppInfo;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.ICHostManagerInterface;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;
import com.samsung.android.sdk.accessoryfiletransfer.SAft;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the accessory agent and as the listener for every model provider, both file-sending
 * queues and the file-transfer SDK, so all model results and transfer events come back through
 * this one object.
 */
public class SAContactB2ContactProviderImpl extends SAAgentV2 implements SAContactB2DBModelChangeListener,
        SAContactB2LogsModelLoader.LogsModelBuilderListener, SAContactB2FileSendingInOrder.FileSendingListener,
        SAFileTransfer.EventListener {

    private static final String TAG = "SAContactProviderImpl";

    public static final  String UTF8 = "UTF8";
    private Context mContext;
    private SAContactB2DataChangeReceiver mSAContactDataChangeReceiver = null;
    /**
     * Sockets keyed by a locally generated connection id from 0 to 255; most senders look up only
     * the entry under mServiceConnectionId.
     */
    private HashMap<Integer, SAContactsProviderConnection> mConnectionsMap = new HashMap<Integer, SAContactsProviderConnection>();
    private SAContactB2ModelProvider mSAModelProvider;
    private SAContactB2EmergencyModelProvder mSAEmergencyProvider;
    /**
     * Ordered queue for contact, profile, photo, emergency and provider-log files; the logs queue
     * below carries only call-log files.
     */
    private SAContactB2FileSendingInOrder mContactFileSendigQueue;
    private SAContactB2FileSendingInOrder mLogsFileSendigQueue;
    private SAContactB2LogsModelLoader mSALogModelLoader;
    /**
     * Time of the last send or transfer event, set by sendStopMessage; selfStopTimerStart measures
     * idleness from it.
     */
    private Long lastUpdatedTime = null;
    /**
     * Transaction id of the contact file in flight, or -1 when none; onTransferCompleted matches
     * against it to find which queue to advance.
     */
    private int mContactsTranId = -1;
    private int mLogsTranId = -1;

    /**
     * Peer address seen at the last completed initial contact sync; a resume request is honoured
     * only when it equals currentDeviceName.
     */
    private String previousDeviceName = "";
    private String currentDeviceName = "";


    /**
     * Last full contact data object handed to sendDBJSONModelToConsumer; it becomes null once that
     * file is queued, which handleSuccessfulFileSendComplete uses to tell that the sync has
     * finished.
     */
    private JSONObject mJSONObjectToSend;
    private JSONObject mLogsJOSNObjectToSend;

    private HashMap<Integer, String> mSendingFileList;
    private static final int SYNC_FAILED = -1;
    public static final String CONTACTS_FILE_TYPE = "ContactsFile";
    public static final String LOGS_FILE_TYPE = "LogsFile";
    private static final int MSG_DATA_CHANGE_LOGS = 0;
    private static final int MSG_DATA_CHANGE_CONTACTS = 1;
    private static final int MSG_DATA_CHANGE_EMERGENCY = 2;
    private static final int MSG_DATA_CHANGE_CONTACTS_RESUME = 3;
    private static final int ACTION_CONTACT_BUDDYLIST_CHANGE = 4;
    private static final int MSG_DATA_CHANGE_EMERGENCY_RESUME = 5;
    private static final int MSG_DATA_SELF_STOP_SERVICE = 6;
    private static final int MSG_REQUEST_MOVE_CONTACTS = 8;
    private static final int MSG_START_MOVE_CONTACTS = 9;
    /**
     * Contacts from the latest fetch whose state is 1; static and read by the sender thread in
     * sendData and by the ack handlers to judge completeness.
     */
    private static List<SAContactB2ContactFetchModel.CtListModelJson> mList = new ArrayList<SAContactB2ContactFetchModel.CtListModelJson>();
    /**
     * What the peer last confirmed receiving for favourites and for contacts, set from ack
     * messages and cleared to zero on a failed sync.
     */
    public static SAContactB2FetchInfoDS mFetchedInfoFav = new SAContactB2FetchInfoDS();
    public static SAContactB2FetchInfoDS mFetchedInfoCt = new SAContactB2FetchInfoDS();

    boolean isHostSamsung = true;
    boolean isAndroidSdkBelow18 = true;

    /**
     * Running contact count across the intermediate files of a multi-file sync; added into the
     * metadata of the final data file.
     */
    private int mTotalNumberOfContactsInAllFiles;
    private int mTotalNumberOfContactInLastFile;
    /**
     * Paths of intermediate contact files still waiting for a successful transfer; its size tells
     * the final file how many files precede it.
     */
    private ArrayList<String> mFileNameList;
    private JSONObject mPhotoJSONObjectToSend;
    private SAContactB2ContactLoader mLoader;
    /**
     * Chooses the route in sendData: true writes an encrypted file for the queue, false sends the
     * JSON straight over the socket.
     */
    private boolean mIsSendByFileTransfer;
    /**
     * Id under which the active socket is stored in mConnectionsMap; nearly every send path reads
     * the socket through it.
     */
    private int mServiceConnectionId;
    private ContactPhotoSyncManager photoSyncManager;
    public static final int CHANNEL_ID = 109;
    private SAPeerAgent mRemotePeerAgent = null;
    private SAFileTransfer mSAFileTransfer = null;
    /**
     * Transaction id of the last incoming file, so onTransferCompleted can tell received files
     * from sent ones.
     */
    private int mReceiveTransactionId = 0;
    private Handler mHandler = new MessageHandler();
    /**
     * Account chosen for moving contacts from the accessory; static so they persist across agent
     * instances within the process.
     */
    private static String mAccountName = null;
    private static String mAccountType = null;
    /**
     * Set when a move is requested before the initial contact sync finishes; the initial sync
     * handler then schedules the move request and clears it.
     */
    private static boolean mNeedToRequestMoveContacts = false;
    private static boolean mIsInitContactsSyncFinish = false;
    /**
     * Static, so the key is generated at most once per process even if several agents are created.
     */
    static boolean isGeneratedEncryptedKey = false;
    public ICHostManagerInterface gHMInterface = null;
    public boolean isHostManagerBinder = false;
    /**
     * When true, the model provider is told to send only photos that changed; set from the
     * accessory's feature list fetched via the host manager.
     */
    public boolean sendChangedPhotoOnly = false;

    /**
     * The binding to the host manager service exists only to read the accessory's feature list;
     * connecting triggers that lookup, and the lookup unbinds afterwards.
     */
    private final ServiceConnection mHMServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            SAContactB1SecLog.e(TAG, "HostManager :: onServiceDisconnected()");
            gHMInterface = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Marked bound before the lookup so that unBindHostManager, called at the end of the
            // lookup, really unbinds.
            isHostManagerBinder = true;
            SAContactB1SecLog.e(TAG, "HostManager :: onServiceConnected()");
            gHMInterface = ICHostManagerInterface.Stub.asInterface(service);
            checkSendChangedPhotoOnlyFeature();
        }
    };

    /**
     * Forwards loader results into the synchronized fetchContacts, keeping loader callbacks away
     * from the shared list.
     */
    private final class ContactsLoaderListener implements SAContactB2ContactLoader.ContactsLoaderListener {
        @Override
        public void fetch(List<SAContactB2ContactFetchModel.CtListModelJson> aContacts, int transportType, String consumerMessage, SAContactB2FetchInfoDS finfo) {
            fetchContacts(aContacts, transportType, consumerMessage, finfo);
        }
    }


    /**
     * The super call registers the agent under its service name with the socket class for incoming
     * connections; onCreate then checks permissions and builds the models.
     */
    public SAContactB2ContactProviderImpl(Context context) {
        super("ContactsProviderService", context, SAContactsProviderConnection.class);

        mContext = context;
        onCreate();
    }

    /**
     * Runs when the idle timer fires. The agent stops only after waitTime has passed since the
     * last activity, any initial sync is at least 60 seconds old, and both file queues report
     * nothing remaining; otherwise the timer is rescheduled for another waitTime. For example,
     * with the last send at t and no initial sync pending, a firing at t + 300000 ms with empty
     * queues closes the sockets.
     */
    private void selfStopTimerStart() {
        if (((System.currentTimeMillis() - lastUpdatedTime) >= waitTime)
                && (mInitialSyncTime == -1 || ((System.currentTimeMillis() - mInitialSyncTime) >= 60 * 1000))) {
            // Clearing the initial-sync mark here means later idle checks depend only on
            // lastUpdatedTime.
            mInitialSyncTime = -1;

            long end = System.currentTimeMillis();
            SAContactB1SecLog.i(TAG, "waitTime : " + waitTime);

            if (mContactFileSendigQueue != null && mContactFileSendigQueue.getRemainCount() == 0) {
                if (mLogsFileSendigQueue != null && mLogsFileSendigQueue.getRemainCount() == 0) {
                    SAContactB1SecLog.i(TAG, "selfStopTimerStart : End");
                    SAContactB1SecLog.i(TAG, "Stop Time for kill process / Stop Time :" + Long.toString(end));
                    // Sockets are closed and then given one second before the agent is released,
                    // so the close can complete first.
                    closeConnection();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        SAContactB1SecLog.i(TAG, "wait 1 second to close socket");
                    }
                    releaseAgent();
                    return;
                }
            }
            // Removing any pending message first keeps only one self-stop timer queued.
            mHandler.removeMessages(MSG_DATA_SELF_STOP_SERVICE);
            mHandler.sendEmptyMessageDelayed(MSG_DATA_SELF_STOP_SERVICE, waitTime);
            SAContactB1SecLog.i(TAG, "selfStopTimerStart : continue");
            SAContactB1SecLog.i(TAG, "continue Time :" + Long.toString(end));
        } else {
            SAContactB1SecLog.i(TAG, "selfStopTimerStart : continue  Time = " + ((System.currentTimeMillis() - lastUpdatedTime)));
            mHandler.removeMessages(MSG_DATA_SELF_STOP_SERVICE);
            mHandler.sendEmptyMessageDelayed(MSG_DATA_SELF_STOP_SERVICE, waitTime);
        }
    }

    /**
     * Without the needed permissions the agent releases itself at once and no models, loader or
     * file transfer are created.
     */
    private void onCreate() {
        SAContactB1SecLog.i(TAG, "onCreate()");
        //noinspection ConstantConditions
        if(!SAContactB2PermissionsNoti.startNotificationForPermissionCheck(mContext)) {
            SAContactB1SecLog.i(TAG, "Do self stop");
            releaseAgent();
            return;
        }
        // Host type and SDK level are captured before InitializeModels because the model
        // constructors take them.
        isHostSamsung = SAContactB2Utils.isSamsungDevice();
        isAndroidSdkBelow18 = SAContactB2Utils.isAndroidVersionBelow18();
        InitializeModels();

        mLoader = new SAContactB2ContactLoader(mContext);
        mLoader.setListener(new ContactsLoaderListener());
        createFileTransferInitialization();
    }

    /**
     * Builds each model only if it is absent, so repeated calls keep existing providers, but both
     * sending queues are replaced each time and start with no socket.
     */
    private void InitializeModels() {
        mSendingFileList = new HashMap<Integer, String>();
        if (mSAModelProvider == null) {
            mSAModelProvider = new SAContactB2ModelProvider(mContext, isHostSamsung, isAndroidSdkBelow18, sendChangedPhotoOnly, this);
        }
        if (mSALogModelLoader == null) {
            mSALogModelLoader = new SAContactB2LogsModelLoader(mContext, this);
        }

        // The emergency provider is created here only on hosts that report themselves as
        // isHostSamsung.
        if (isHostSamsung && (mSAEmergencyProvider == null)) {
            mSAEmergencyProvider = new SAContactB2EmergencyModelProvder(mContext, isHostSamsung, this);
        }

        mContactFileSendigQueue = new SAContactB2FileSendingInOrder(CONTACTS_FILE_TYPE);
        mLogsFileSendigQueue = new SAContactB2FileSendingInOrder(LOGS_FILE_TYPE);

        mContactFileSendigQueue.setFileSendingListner(this);
        mLogsFileSendigQueue.setFileSendingListner(this);
    }

    @Override
    public void releaseAgent() {
        onDestroy();
        super.releaseAgent();
    }

    public void onDestroy() {
        SAContactB1SecLog.i(TAG, "onDestroy()");
        // Dropping the transfer object also resets both outgoing transaction ids to -1, so late
        // completion events no longer match a queue.
        if (mSAFileTransfer != null) {
            mSAFileTransfer = null;
            mContactsTranId = -1;
            mLogsTranId = -1;
        }

        if (mSALogModelLoader != null) {
            mSALogModelLoader.stopHandler();
        }

        if (mSAEmergencyProvider != null) {
            mSAEmergencyProvider.stopHandler();
        }
        if (mSAModelProvider != null) {
            mSAModelProvider.stopHandler();
        }
    }


    @Override
    protected void onError(SAPeerAgent peerAgent, String errorMessage, int errorCode) {
        SAContactB1SecLog.e(TAG, "ERROR: " + errorCode + ": " + errorMessage);
    }

    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        super.onServiceConnectionRequested(peerAgent);
        SAContactB1SecLog.v(TAG, "onServiceConnectionRequested");
    }

    /**
     * Delegates to the loader, which answers through ContactsLoaderListener; nothing happens if
     * the loader was never created because permissions failed.
     */
    private void loadFavourites(long vendorSpecificResponseMessageID,
                                String consumerMessage, int transportType) {
        if (mLoader == null) {
            return;
        }

        mLoader.loadFavourites(consumerMessage, transportType);
    }

    private void loadContacts(long aResponseID, String consumerMessage,
                              int aTransportType) {
        if (mLoader == null) {
            return;
        }
        mLoader.loadContacts(consumerMessage, aTransportType);
    }

    private void smartSearchForDialer(long aResponseID, String consumerMessage,
                                      int aTransportType) {
        if (mLoader == null) {
            return;
        }
        mLoader.smartSearch(consumerMessage, aTransportType);
    }

    // search last call contact by using lastcall message from consumer and
    // processing the DB
    private void lastCallSearchForDialer(long aResponseID,
                                         String consumerMessage, int aTransportType) {
        if (mLoader == null) {
            return;
        }
        mLoader.smartSearch(consumerMessage, aTransportType);
    }

    /**
     * Keeps only contacts whose state is 1 in the shared list but records every received id, in
     * order, as the index string. For example, ids 5 (state 1) and 7 (state 0) give an index of
     * 5|7| and a list holding only contact 5. The whole list is then sent from index 0.
     */
    private synchronized void fetchContacts(
            List<SAContactB2ContactFetchModel.CtListModelJson> aContacts, int aTransportType, String consumerMessage, SAContactB2FetchInfoDS finfo) {

        if (aContacts == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        SAContactB1SecLog.i(TAG, "mContactList.size : " + aContacts.size());
        if (mList != null && aContacts != null) {
            // The static list is cleared and refilled under this method's lock; sendData's thread
            // reads it later without that lock.
            mList.clear();

            for (SAContactB2ContactFetchModel.CtListModelJson curContact : aContacts) {
                if (curContact.getState() == 1) {
                    mList.add(curContact);
                }
                sb.append(curContact.getId()).append("|");
            }

            finfo.setIndex(sb.toString());

            sendData(0, 0, aTransportType, consumerMessage, finfo, 0);
        }
    }

    /**
     * Sends the accumulated provider log only when the log buffer reports enough content; the send
     * runs on its own thread through the contacts queue.
     */
    public synchronized void sendLogFile() {

        if (SAContactB1SecLog.isEnoughLog()) {
            final String strLogData = SAContactB1SecLog.getLogString();

            Thread aSendDataTask = new Thread("THR:SAContactB2Contact2") {
                public void run() {
                    try {
                        // Needs a socket under the current connection id; without one nothing is
                        // queued, though the log text is still appended to the local log file in
                        // the finally block.
                        SASocket connectionBackup = mConnectionsMap.get(mServiceConnectionId);
                        if (connectionBackup != null) {
                            try {

                                SAContactB2LogFile mSAContactFile = new SAContactB2LogFile(SAContactSecurityManager.encryptData(strLogData.getBytes(UTF8), SAContactSecurityManager.isEncryptionSupported), true);


                                if (mSAContactFile.makeFile()) {
                                    mContactFileSendigQueue.sendFile(mSAContactFile.getPath());
                                } else {
                                    SAContactB1SecLog.e(TAG, "LogFile creation has the problem");
                                }
                            } catch (IOException e) {
                                SAContactB1SecLog.e(TAG, "Send Data FAILED", e);
                            }
                            SAContactB1SecLog.i(TAG,
                                    "Successfully Logfile sent to SAP : "
                                            + strLogData.getBytes(UTF8).length);
                        }

                    } catch (UnsupportedEncodingException e) {
                        SAContactB1SecLog.e(TAG, e.toString());
                    } finally {
                        // Runs whether the send succeeded or not, so the log text is always
                        // written to the local file.
                        SAContactB2LogFile.appendFile(strLogData);
                    }
                }
            };

            aSendDataTask.start();
        }
    }

    /**
     * This method sends the contact list data in JSON format to Consumer. Range
     * defines no: of contacts in each sending
     *
     * @param consumerMessage
     */

    public synchronized void sendData(final int aStartIndex,
                                      final int aEndIndex, final int consumerTransport, final String consumerMessage, final SAContactB2FetchInfoDS finfo, final int reason) {
        Thread aSendDataTask = new Thread("THR:SAContactB2Contact") {
            public void run() {
                int aTransport = consumerTransport;
                int startIndex = aStartIndex;
                int endIndex = aEndIndex;
                SAContactB1SecLog.i(TAG, "sendData : " + startIndex);
                List<SAContactB2ContactFetchModel.CtListModelJson> aContacts = new ArrayList<SAContactB2ContactFetchModel.CtListModelJson>();
                int appendCount = 0;

                // appendCount tells the peer whether this chunk continues earlier ones: 0 for a
                // chunk starting at index 0, 1 for any later start.
                if (startIndex == 0) {
                    appendCount = 0;
                } else {
                    appendCount = 1;
                }

                // For example, with 10 contacts, a request of (0, 0) or (0, 25) becomes the range
                // 0 to 10.
                if (endIndex == 0 || endIndex >= mList.size()) {
                    endIndex = mList.size();
                }

                // unique labels the reply: 3 for search, 2 for the first favourites chunk, 1 when
                // more contacts remain after this chunk, 0 for the final chunk. With 10 contacts
                // and range 0 to 10 on a plain contact fetch, unique is 0 and the reply goes by
                // file.
                int unique = 0;

                if (finfo.mReason == SAContactB2FetchInfoDS.REASON_SEARCH) {
                    mIsSendByFileTransfer = false;
                    unique = 3;
                } else if (startIndex == 0 && finfo.mReason == SAContactB2FetchInfoDS.REASON_FAVOURITES) {
                    mIsSendByFileTransfer = false;
                    unique = 2;
                } else if (endIndex < mList.size()) {
                    mIsSendByFileTransfer = true;
                    unique = 1;
                } else {
                    mIsSendByFileTransfer = true;
                    unique = 0;
                }

                aContacts.addAll(mList.subList(startIndex, endIndex));

                try {
                    String response = new SAContactB2ContactFetchModel.ContactsFetchResponse(aContacts.size(), aContacts, 1, appendCount, consumerMessage, unique, finfo.mIndex, finfo.mTimeStamp_from, finfo.mTimeStamp_to).toJSON().toString();
                    SAContactB1SecLog.i(TAG, "chunkSize : " + response.getBytes(UTF8).length);
                    // The transport id here is the connection id supplied by onReceive, so the
                    // reply goes back on the socket that asked for it.
                    SASocket connectionTransportBackup = mConnectionsMap.get(aTransport);
                    if (connectionTransportBackup != null) {
                        try {
                            if (mIsSendByFileTransfer) {
                                SAContactB2ContactFile mSAContactFile2 = new SAContactB2ContactFile(SAContactSecurityManager.encryptData(response.getBytes(UTF8), SAContactSecurityManager.isEncryptionSupported));
                                if (mSAContactFile2.makeFile()) {
                                    mContactFileSendigQueue.sendFile(mSAContactFile2.getPath());
                                } else {
                                    SAContactB1SecLog.e(TAG, "contactFile creation has the problem");
                                }
                                // Remembers the socket that asked for file delivery as the current
                                // connection, since the queue and other senders read
                                // mServiceConnectionId.
                                mServiceConnectionId = aTransport;
                            } else {
                                connectionTransportBackup.send(CHANNEL_ID,
                                        response.getBytes(UTF8));
                            }
                        } catch (IOException e) {
                            SAContactB1SecLog.e(TAG, "Send Data FAILED", e);
                        }
                        SAContactB1SecLog.i(TAG,
                                "Successfully sent to SAP : "
                                        + response.getBytes(UTF8).length);
                    }

                    aContacts.clear();

                } catch (UnsupportedEncodingException e) {
                    SAContactB1SecLog.e(TAG, e.toString());
                } catch (JSONException e) {
                    SAContactB1SecLog.e(TAG, e.toString());
                }
            }
        };

        aSendDataTask.start();
    }

    /**
     * Handles one UTF-8 request from the peer. Branches test substrings in a fixed order and only
     * the first match runs, so a message holding two markers is handled by the earlier branch.
     * transportId is the socket's connection id and responseID is the channel id.
     */
    public void onDataAvailableonChannel(String u8Data, long responseID,
                                         int transportId) {
        SAContactB1SecLog.i(TAG,
                "onDataAvailableonChannel() This is response received:" + u8Data);
        // The encryption and compression flags are static and reset on every message: any message
        // carrying the crypt marker or the message-id key turns both on for all later payloads,
        // and any other message turns both off.
        if (u8Data.contains(SAContactSecurityManager.CRYPT) || u8Data.contains(SAContactB2Constants.STRING_MSGID))
        {
            SAContactSecurityManager.isComPressionRequired = true;
            SAContactSecurityManager.isEncryptionSupported = true;
        }
        else
        {
            SAContactSecurityManager.isComPressionRequired = SAContactSecurityManager.isEncryptionSupported = false;
        }

        if (u8Data.contains("favorites-fetch-req")) {

            loadFavourites(responseID, u8Data, transportId);
        } else if (u8Data.contains("contacts-fetch-req")) {

            loadContacts(responseID, u8Data, transportId);
        } else if (u8Data.contains("lastcall-req")) {
            lastCallSearchForDialer(responseID, u8Data, transportId);
        } else if (u8Data.contains("smart-search-req")) {

            smartSearchForDialer(responseID, u8Data, transportId);
        } else if (u8Data.contains("smartname-search-req")) {

            smartSearchForDialer(responseID, u8Data, transportId);
        } else if (u8Data.contains("smartnumber-search-req")) {

            smartSearchForDialer(responseID, u8Data, transportId);

        } else if (u8Data.contains("favorites-ack")) {

            // Favourites ack: the chunk is complete when start reaches end, or the list size when
            // end is 0. For example, with 40 favourites, end 0 and start 40, sending is complete,
            // and if amount is also 40 the count and timestamp are stored as fetched info.
            try {
                SAContactB2FavoriteFetchModel.FavouritesAck res = new SAContactB2FavoriteFetchModel.FavouritesAck();
                res.fromJSON(u8Data);
                int start = res.getStart();
                int end = res.getEnd();
                int amount = res.getAmount();
                long timestamp = res.getTimeStamp();
                SAContactB1SecLog.i(TAG, "favorites-ack recvd : " + start);
                if (start >= ((end == 0) ? mList.size() : end)) {
                    SAContactB1SecLog.i(TAG, "Data Send completed");
                    // favourite Full data sent Success
                    if (amount == mList.size()) {
                        SAContactB1SecLog.i(TAG, "Full data has been sent successfully :" + amount + ", " + timestamp);
                        mFetchedInfoFav.setFetchedInfo(amount, timestamp);
                    }
                } else if (start == SYNC_FAILED) {
                    SAContactB1SecLog.i(TAG, "Sync failed");
                    mFetchedInfoFav.setFetchedInfo(0, 0L);
                    loadFavourites(responseID, "favorites-fetch-req", transportId);
                } else {
                    SAContactB1SecLog.i(TAG, "Data Send not completed : " +start);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else if (u8Data.contains("contacts-ack")) {

            try {
                SAContactB2ContactFetchModel.ContactsAck res = new SAContactB2ContactFetchModel.ContactsAck();
                res.fromJSON(u8Data);
                int start = res.getStart();
                int end = res.getEnd();
                int amount = res.getAmount();
                long timestamp = res.getTimeStamp();
                SAContactB1SecLog.i(TAG, "contacts-ack recvd : " + start);
                // Same completion rule as favourites, but results go into mFetchedInfoCt and a
                // failure reloads all contacts.
                if (start >= ((end == 0) ? mList.size() : end)) {
                    SAContactB1SecLog.i(TAG, "Data Send completed");
                    // contacts Full data sent Success
                    if (amount == mList.size()) {
                        SAContactB1SecLog.i(TAG, "Full data has been sent successfully :" + amount + ", " + timestamp);
                        mFetchedInfoCt.setFetchedInfo(amount, timestamp);
                    }
                } else if (start == SYNC_FAILED) {
                    SAContactB1SecLog.i(TAG, "Sync failed");
                    mFetchedInfoCt.setFetchedInfo(0, 0L);
                    loadContacts(responseID, "contacts-fetch-req", transportId);
                } else {
                    SAContactB1SecLog.i(TAG, "Data Send not completed : " +start);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (u8Data.contains(SAContactB2Constants.REQ_INITIAL_SYNC_CONTACTS)) {


            // Marks the start of an initial sync so selfStopTimerStart waits at least 60 seconds
            // past it before stopping.
            mInitialSyncTime = System.currentTimeMillis();
            SAContactB1SecLog.i(TAG, "onDataAvailableChannel() B2 CONTACT INIT SYNC REQUEST RECEIVED");
            mIsSendByFileTransfer = true;
            // Any contact file still being transferred is cancelled, the queue is emptied and
            // leftover contact, profile and user-log files are deleted before rebuilding, so stale
            // files never follow the new sync.
            if (mContactsTranId != -1) {
                SAContactB1SecLog.i(TAG, "Cancelling Contact File old transaction");
                cancelFileSendingRequest(mContactsTranId);
            }
            mContactFileSendigQueue.reInitializeFileSendingArray();
            SAContactB2ContactFile.deletePendingFiles(SAContactB2ContactFile.mJsonFileNameContact);
            SAContactB2ContactFile.deletePendingFiles(SAContactB2ContactFile.mJsonFileProfileLog);
            SAContactB2ContactFile.deletePendingFiles(SAContactB2Constants.FILE_TYPE_USER_LOGS);
            // Passing null clears the saved sync timestamps and lists without changing the stored
            // device name.
            resetContactsModel(null);
            initPrepareContactModelBuilder();
            SAContactB1SecLog.d(TAG, "previousDeviceName: " + previousDeviceName
                    + ", is changing to currentDeviceName: " + currentDeviceName);
            // After an initial sync the current peer counts as synced, which later resume requests
            // check.
            previousDeviceName = currentDeviceName;

            String res = SAContactB2Constants.RES_INITIAL_SYNC_CONTACTS;
            onSendMessage(res);
            SAContactB1SecLog.i(TAG, "onDataAvailableChannel() After B2 CONTACT RESPONSE INIT SYNC");
            // A move requested by onStartCommand before this sync is sent 2 seconds after the
            // initial-sync response.
            if (mNeedToRequestMoveContacts) {
                SAContactB1SecLog.i(TAG,
                        "onDataAvailableChannel() CONTACT RESPONSE INIT SYNC - MSG_REQUEST_MOVE_CONTACTS");
                mHandler.removeMessages(MSG_REQUEST_MOVE_CONTACTS);
                mHandler.sendEmptyMessageDelayed(MSG_REQUEST_MOVE_CONTACTS, 2000);
                mNeedToRequestMoveContacts = false;
            }
            mIsInitContactsSyncFinish = true;


        } else if (u8Data.contains(SAContactB2Constants.REQ_INITIAL_SYNC_LOGS)) {
            SAContactB1SecLog.i(TAG, "onDataAvailableChannel() REQUEST B2 LOGS INIT SYNC");
            mIsSendByFileTransfer = true;
            // Same reset for call logs: cancel the transfer in flight, empty the logs queue,
            // delete pending log and uploaded files, clear saved log state, then rebuild the log
            // model.
            if (mLogsTranId != -1) {
                SAContactB1SecLog.i(TAG, "Cancelling Log File old transaction: " + mLogsTranId);
                cancelFileSendingRequest(mLogsTranId);
            }
            mLogsFileSendigQueue.reInitializeFileSendingArray();
            SAContactB2ContactFile.deletePendingFiles(SAContactB2ContactFile.mJsonFileNameLog);
            SAContactB2ContactFile.deletePendingUploadFiles(SAContactB2ContactFile.mReceiveFileNameLog);
            resetLogsModel();
            initPrepareLogsModelBuilder();
            SAContactB1SecLog.i(TAG, "onDataAvailableChannel() After RESPONSE B2 LOGS INIT SYNC");

            String res = SAContactB2Constants.RES_INITIAL_SYNC_LOGS;

            onSendMessage(res);


            if (!isHostSamsung) {
                SAContactB1SecLog.i(TAG, "Not a samsung device");
            }
        } else if (u8Data.contains(SAContactB2Constants.REQ_RESET_DATA)) {
            initNewGearConnectSetup(false);
        } else if (u8Data.contains(SAContactB2Constants.REQ_GET_ALL_CALL_LOG_IDS)) {
            // Emptying the logs queue first means the id list is not sent behind older log files.
            mLogsFileSendigQueue.reInitializeFileSendingArray();
            try {
                if (mConnectionsMap.containsKey(mServiceConnectionId)) {
                    mSALogModelLoader.prepareAllLogIds(mConnectionsMap
                            .get(mServiceConnectionId));
                    mSALogModelLoader.updateMissedCallsNotificaiton(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isHostSamsung) {
                SAContactB1SecLog.i(TAG, "Not a samsung device");
            }
        } else if (u8Data.contains(SAContactB2Constants.REQ_GET_RECORDS_FOR_IDS)) {
            // Takes the text between the first and second colon as a comma-separated id list. For
            // example, a message ending in :12,15 passes 12,15 to the loader.
            String[] mStringArray = u8Data.split(":");
            if (mStringArray != null && mStringArray.length >= 2) {

                String logsIds = mStringArray[1];
                String[] calllogIds = logsIds.split(",");

                if (calllogIds != null && calllogIds.length >= 1) {
                    try {
                        if (mConnectionsMap.containsKey(mServiceConnectionId)) {
                            mSALogModelLoader.prepareRecordsForLogIds(logsIds, mConnectionsMap.get(mServiceConnectionId));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    return;
                }
            } else {
                return;
            }


            if (!isHostSamsung) {
                SAContactB1SecLog.i(TAG, "Not a samsung device");
            }
        } else if (u8Data.contains(SAContactB2Constants.REQ_RESUME_SYNC_CONTACT)) {
            SAContactB1SecLog.i(TAG, "REQ_RESUME_SYNC_CONTACT");
            SAContactB1SecLog.d(TAG, "previousDeviceName=" + previousDeviceName
                    + " currentDeviceName=" + currentDeviceName);

            // A resume drops pending emergency files and empties the contacts queue, then re-sends
            // the contact files still on disk.
            SAContactB2ContactFile.deletePendingFiles(SAContactB2ContactFile.mJsonFileNameEmergency);
            mContactFileSendigQueue.reInitializeFileSendingArray();
            // Resume is allowed only for the peer synced last; any other peer is told a full
            // initial sync is required.
            if (currentDeviceName.equals(previousDeviceName)) {
                if (mConnectionsMap.containsKey(mServiceConnectionId)) {
                    onSendMessage(SAContactB2Constants.RES_RESUME_SYNC_CONTACT);
                    SAContactB1SecLog.i(TAG, "Response_Resume_Sync_Contact");
                    sendPendingFilesToConsumer();
                    if (mSAModelProvider != null) {
                        SAContactB1SecLog.i(TAG, "B device requesting for updated contact data");
                        SharedPreferences currentContactListPrefs = mContext.getSharedPreferences(SAContactB2Constants.SKIPPED_CONTACTS_PREFERENCE, Context.MODE_PRIVATE);
                        // Saved timestamps of the last contact and profile sync let
                        // CheckNeedToSync decide whether anything changed while disconnected.
                        long lastUpdatedTime = currentContactListPrefs.getLong(SAContactB2Constants.LAST_UPDATED_TIME, 0);
                        long lastUpdatedProfileTime = currentContactListPrefs.getLong(SAContactB2Constants.LAST_UPDATED_TIME_PROFILE, 0);
                        CheckNeedToSync syncService = CheckNeedToSync.getInstance(mContext);
                        if (syncService.startServiceIfNeeded(lastUpdatedTime, lastUpdatedProfileTime)) {
                            SAContactB1SecLog.i(TAG, "Start Contacts Sync");
                            // Removes a pending change message and queues the resume variant,
                            // which calls contactDataChange(true) instead.
                            mHandler.removeMessages(MSG_DATA_CHANGE_CONTACTS);
                            mHandler.sendEmptyMessageDelayed(MSG_DATA_CHANGE_CONTACTS_RESUME, 2000);
                        } else {
                            SAContactB1SecLog.i(TAG, "Do Not Contacts Sync");
                        }
                    }

                    if (mSAEmergencyProvider != null) {
                        SAContactB1SecLog.i(TAG, "B device requesting for Emergency Change");
                        mHandler.removeMessages(MSG_DATA_CHANGE_EMERGENCY);
                        mHandler.sendEmptyMessageDelayed(MSG_DATA_CHANGE_EMERGENCY_RESUME, 2000);
                    }

                } else {
                    SAContactB1SecLog.e(TAG, "mConnectionsMap dont have service connection");
                }
            } else {
                String res = SAContactB2Constants.RES_INITIAL_SYNC_REQUIRED_CONTACT;
                onSendMessage(res);
                SAContactB1SecLog.i(TAG, "Response_Initial_Sync_Required");
            }
        } else if (u8Data.contains(SAContactB2Constants.CALLLOG_MARKASREAD_REQ)) {
            SAContactB1SecLog.i(TAG, "-->got request CALLLOG_MARKASREAD_REQ");
            if (isHostSamsung) {
                if (mConnectionsMap.containsKey(mServiceConnectionId)) {

                    SAContactB1SecLog.i(TAG, "-->sending response  CALLLOG_MARKASREAD_RSP");
                    onSendMessage(SAContactB2Constants.CALLLOG_MARKASREAD_RSP);
                    // Missed-call notifications are cleared through a context-based call on newer
                    // API levels and a context-free call otherwise.
                    if (SAContactB2Utils.isAPIVersionMoreThen20()) {
                        SAContactB1SecLog.i(TAG, "android version above KK.");
                        SAContactB2Utils.cancelMissedCallNotificationsAboveL(mContext);
                    } else {
                        SAContactB1SecLog.i(TAG, "android version below KK");
                        SAContactB2Utils.cancelMissedCallsNotification();
                    }
                } else {
                    SAContactB1SecLog.e(TAG, "mConnectionsMap dont have service connection");
                }
            } else {
                SAContactB1SecLog.e(TAG, "this is not a samsung device");
            }

        } else if (u8Data.contains(SAContactB2Constants.REQ_INITIAL_SYNC_EMERGENCY_CONTACT)) {
            SAContactB1SecLog.i(TAG, "-->got request REQ_INITIAL_SYNC_EMERGENCY_CONTACT");
            if (isHostSamsung) {
                if (mConnectionsMap.containsKey(mServiceConnectionId)) {
                    initPrepareEmergencyModelBuilder();
                    String res = SAContactB2Constants.RES_SYNC_EMERGENCY_CONTACT;
                    onSendMessage(res);
                } else {
                    SAContactB1SecLog.e(TAG, "mConnectionsMap dont have service connection");
                }
            } else {
                SAContactB1SecLog.e(TAG, "this is not a samsung device");
            }

        } else if (u8Data.contains(SAContactB2Constants.REQ_ENC_KEY)) {
            SAContactB1SecLog.e(TAG, "got request for encrption key");
            sendKey();
            SAContactB1SecLog.e(TAG, "encrption key send using secure connection");
        } else if (u8Data.contains(SAContactB2Constants.REQ_CALLLOG_LAUNCHAPPLICATION)) {
            SAContactB1SecLog.i(TAG, "SAContactB2Constants.REQ_CALLLOG_LAUNCHAPPLICATION");
            String launch_call_log = "com.android.phone.action.RECENT_CALLS";
            Intent showCallLog = new Intent();
            showCallLog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            showCallLog.setAction(launch_call_log);
            SAContactB1SecLog.i(TAG, " mContext.startActivity(showCallLog)");
            launchActivity(showCallLog);

        } else if (u8Data.contains(SAContactB2Constants.REQ_CREATE_CONTACT)) {
            // Opens the system insert-contact screen prefilled with the number as a mobile phone,
            // then replies with the request id. number_cut becomes 1 only if parsing succeeded and
            // the launch was attempted, which selects SUCCESS; launchActivity catches start
            // failures itself.
            String requestId = null;
            int number_cut = 0;
            try {
                JSONObject mJSONObject = new JSONObject(u8Data);
                String number = mJSONObject.getString("number");
                requestId = mJSONObject.getString(SAContactB2Constants.STRING_REQUESTID);
                Intent createContact = new Intent(Intent.ACTION_INSERT);
                createContact.setData(ContactsContract.Contacts.CONTENT_URI);

                createContact.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);

                createContact.putExtra(ContactsContract.Intents.Insert.PHONE, number);
                createContact.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchActivity(createContact);
                number_cut = 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONObject aJSONObject = new JSONObject();
                aJSONObject.put(SAContactB2Constants.STRING_MSGID, SAContactB2Constants.RSP_CREATE_CONTACT);
                aJSONObject.put(SAContactB2Constants.STRING_REQUESTID, requestId);
                if (number_cut == 0) {
                    aJSONObject.put("result", SAContactB2Constants.FAILURE);
                } else {
                    aJSONObject.put("result", SAContactB2Constants.SUCCESS);
                }
                String res = aJSONObject.toString();
                onSendMessage(res);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (u8Data.contains(SAContactB2Constants.REQ_GET_PHOTO_CONTACT)) {
            try {
                SAContactB1SecLog.i(TAG, "SAContactB2Constants.REQ_GET_PHOTO_CONTACT");
                SAContactB2HighPhotoModel mSAContactB2GetModel = new SAContactB2HighPhotoModel();
                JSONObject mJSONObject = new JSONObject(u8Data);
                mSAContactB2GetModel.fromJSON(mJSONObject);
                if (photoSyncManager == null) {
                    photoSyncManager = new ContactPhotoSyncManager(mContext, false);
                }
                int id = mSAContactB2GetModel.getContactId();
                int size = mSAContactB2GetModel.getPhotoSize();
                SAContactB1SecLog.i(TAG, "hasHighDefinitionPhoto start");
                // The reply first states whether a high-definition photo exists; the photo itself
                // follows as a separate file only when it does.
                boolean isHighDefinitionPhotoExist = photoSyncManager.hasHighDefinitionPhoto((long) id);
                SAContactB1SecLog.i(TAG, "hasHighDefinitionPhoto end = " + isHighDefinitionPhotoExist);
                mSAContactB2GetModel.setMsgId(SAContactB2Constants.RES_GET_PHOTO_CONTACT);
                mSAContactB2GetModel.setResult(isHighDefinitionPhotoExist);
                SAContactB1SecLog.i(TAG, "sendDBJSONModelToConsumer start = ");
                onSendMessage(mSAContactB2GetModel.toJSON().toString());
                SAContactB1SecLog.i(TAG, "sendDBJSONModelToConsumer end = ");
                if (isHighDefinitionPhotoExist) {
                    try {
                        SAContactB1SecLog.i(TAG, "sendDBJSONModelToConsumer start");
                        // The photo is requested square, size by size, with the size given by the
                        // peer.
                        byte[] bytePhoto = photoSyncManager.getHighDefinitionPhoto((long) id, size, size, false);
                        if (bytePhoto != null) {

                            JSONObject mSendFileJSONObject = mSAContactB2GetModel.toSendFile(bytePhoto, size, id);
                            // Passing true treats the photo file like a data file, so
                            // sendDBJSONModelToConsumer also clears pending data objects and
                            // starts photo preparation.
                            sendDBJSONModelToConsumer(mSendFileJSONObject, true);
                            SAContactB1SecLog.i(TAG, "sendDBJSONModelToConsumer end ");
                        } else {
                            SAContactB1SecLog.e(TAG, "bytePhoto is null");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (u8Data.contains(SAContactB2Constants.REQ_FEATURE_LIST)) {

            // result stays FAILURE unless every step succeeds. If parsing the request fails before
            // the reply object exists, nothing is sent; if a later step fails, the reply is still
            // sent carrying FAILURE.
            JSONObject aJSONObject = null;
            String requestId = null;
            String result = SAContactB2Constants.FAILURE;
            try {
                JSONObject mJSONObject = new JSONObject(u8Data);
                requestId = mJSONObject.getString(SAContactB2Constants.STRING_REQUESTID);

                aJSONObject = new JSONObject();
                aJSONObject.put(SAContactB2Constants.STRING_MSGID, SAContactB2Constants.RSP_FEATURE_LIST);
                aJSONObject.put(SAContactB2Constants.STRING_REQUESTID, requestId);

                JSONObject jsonObject = new JSONObject();
                JSONArray array = new JSONArray();
                LogsSyncManager syncManager = new LogsSyncManager(mContext, isHostSamsung);
                jsonObject.put("supportLog", syncManager.getIsMsgLogsSupport());
                array.put(jsonObject);
                aJSONObject.put("feature", array);
                result = SAContactB2Constants.SUCCESS;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (aJSONObject != null) {
                try {
                    aJSONObject.put("result", result);
                    String message = aJSONObject.toString();
                    onSendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (u8Data.contains(SAContactB2Constants.REQ_GET_BUDDY_LIST)) {
            try {
                JSONObject mJSONObject = new JSONObject(u8Data);
                // The broadcast text is the request id, then a space and the withRawContact value
                // when present; without that field only the request id is sent.
                StringBuilder message = new StringBuilder();
                try {
                    message.append(mJSONObject.getString(SAContactB2Constants.STRING_REQUESTID));
                    String withRawContact = mJSONObject.getString("withRawContact");
                    message.append(" ").append(withRawContact);
                    SAContactB1SecLog.d(TAG, "REQ_GET_BUDDY_LIST message is " + message.toString());
                } catch (JSONException e) {
                    SAContactB1SecLog.e(TAG, "Message hasn't withRawContact message");
                    e.printStackTrace();
                }
                sendBroadcastToList(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (u8Data.contains(SAContactB2Constants.REQ_BUDDYLIST_LAUNCHAPPLICATION)) {
            SAContactB1SecLog.i(TAG, "SAContactB2Constants.REQ_BUDDYLIST_LAUNCHAPPLICATION");
            String buddy_List = "com.samsung.accessory.goproviders.sabuddy.BuddyListActivity";
            Intent showBuddyList = new Intent();
            showBuddyList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            showBuddyList.setAction(buddy_List);
            launchActivity(showBuddyList);
            SAContactB1SecLog.i(TAG, " mContext.startActivity(buddy_List)");
            try {
                JSONObject aJSONObject = new JSONObject();
                aJSONObject.put(SAContactB2Constants.STRING_MSGID, SAContactB2Constants.RES_BUDDYLIST_LAUNCHAPPLICATION);
                String res = aJSONObject.toString();
                onSendMessage(res);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (u8Data.contains(SAContactB2Constants.RES_GET_GEAR_CONTACTS)) {
            SAContactB1SecLog.i(TAG, "SAContactB2Constants.RES_GET_GEAR_CONTACTS");
            boolean result = false;
            try {
                JSONObject mJSONObject = new JSONObject(u8Data);
                // The parsed reply is handed to the Handler 2 seconds later, replacing any queued
                // one, so contacts are written on the Handler's thread.
                Message msg = new Message();
                msg.what = MSG_START_MOVE_CONTACTS;
                msg.obj = mJSONObject;
                mHandler.removeMessages(MSG_START_MOVE_CONTACTS);
                mHandler.sendMessageDelayed(msg, 2000);
                result = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SAContactB1SecLog.i(TAG, "SAContactB2Constants.RES_GET_MESSAGE_LOG_SETTING result=" + result);
        }
    }

    /**
     * Five minutes, in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private int waitTime = 5*60*1000;

    /**
     * Broadcasts the buddy-list request 100 ms later through a Handler created on the calling
     * thread.
     */
    private void sendBroadcastToList(final StringBuilder message) {
        SAContactB1SecLog.d(TAG, "sendBroadcastToList :" + message);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent mBuddyList = new Intent(SAContactB2Constants.ACTION_BR_REQUEST_BUDDY);
                mBuddyList.putExtra("Message_type", message.toString());
                BroadcastHelper.sendBroadcast(mContext, mBuddyList);
            }
        }, 100);
    }

    /**
     * Wakes the screen and dismisses the keyguard before starting the activity; the wake lock is
     * released after 3 seconds and also times out on its own after 5.
     */
    private void launchActivity(Intent aIntent) {

        WakeLock.acquire(mContext);
        mWakeHandler.postDelayed(new Runnable() {
            public void run() {
                WakeLock.release();
            }
        },3000);
        dismissKeyguard();
        try {
            mContext.startActivity(aIntent);
        } catch (Exception e) {
            e.printStackTrace();
            SAContactB1SecLog.e(TAG, "startActivity : ActivityNotFoundException");
        }
    }

    private final Handler mWakeHandler = new Handler();

    private void dismissKeyguard() {
        SAContactB1SecLog.i(TAG, "dismissKeyguard()");
        WindowManagerFactory.get().dismissKeyguard();
    }

    /**
     * Holds at most one wake lock: acquiring releases any earlier lock before creating a new one,
     * and release clears the reference so a second release does nothing.
     */
    private static class WakeLock {
        private static PowerManager.WakeLock sWakeLock;

        static synchronized void acquire(Context context) {
            if (sWakeLock != null) {
                sWakeLock.release();
            }

            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A full wake lock with acquire-causes-wakeup turns the screen on rather than only
            // keeping the CPU running.
            sWakeLock = powerManager.newWakeLock
                    (PowerManager.FULL_WAKE_LOCK
                                    | PowerManager.ACQUIRE_CAUSES_WAKEUP
                            , TAG);
            sWakeLock.acquire(5000);
            SAContactB1SecLog.i(TAG, "wake lock");

        }

        static synchronized void release() {
            if (sWakeLock != null) {
                sWakeLock.release();
                sWakeLock = null;
            }
        }

    }

    /**
     * Cancels an outgoing transfer by id; an id the SDK rejects is only logged.
     */
    private void cancelFileSendingRequest(int aTransactionID) {
        if (mSAFileTransfer != null) {
            try {
                mSAFileTransfer.cancel(aTransactionID);
                SAContactB1SecLog.i(TAG, "Cancelled old file transaction: " + aTransactionID);
            } catch (IllegalArgumentException e) {
                SAContactB1SecLog.e(TAG, "Error while cancelFileSendingRequest: " + e.getMessage());
            }
        }
    }

    /**
     * Clears the saved contact sync state so the next contact sync starts from scratch; a non-null
     * deviceName is stored as the peer this sync belongs to. commit writes synchronously, so the
     * values are gone before the rebuild that follows.
     */
    private void resetContactsModel(String deviceName) {
        SAContactB1SecLog.e(TAG, "resetContactsModel() deviceName" + deviceName);
        try {
            SharedPreferences.Editor editor;
            SharedPreferences currentContactListPrefs = mContext.getSharedPreferences(SAContactB2Constants.SKIPPED_CONTACTS_PREFERENCE, Context.MODE_PRIVATE);

            editor = currentContactListPrefs.edit();

            if (deviceName != null) {
                SAContactB1SecLog.e(TAG, "---updating device name to preference1---" + deviceName);
                editor.putString(SAContactB2Constants.DEVICE_NAME, deviceName);
            }

            editor.remove(SAContactB2Constants.LAST_UPDATED_TIME);
            editor.remove(SAContactB2Constants.LAST_UPDATED_TIME_PROFILE);
            editor.remove("raw_contact_list");
            editor.remove(SAContactB2Constants.RAW_CONTACTS_LIST_SP);
            editor.commit();
            SAContactB1SecLog.e(TAG, "---updated device name to preference2---" + deviceName);
        } catch (Exception e) {
            SAContactB1SecLog.e(TAG, "Exception at resetContactsModel: " + e.getMessage());
        }

        // Photo state is reset even if the preference edit failed.
        SAContactB2PhotoGenerator.resetPhotoData(mContext);
    }

    /**
     * Clears the saved call-log ids and the last log sync time, so the next log sync starts from
     * scratch.
     */
    private void resetLogsModel() {
        SAContactB1SecLog.e(TAG, "resetLogsModel()");
        try {
            SharedPreferences.Editor editor;
            SharedPreferences currentLogsListPrefs = mContext.getSharedPreferences(SAContactB2Constants.SKIPPED_CONTACTS_PREFERENCE, Context.MODE_PRIVATE);
            editor = currentLogsListPrefs.edit();
            editor.remove(SAContactB2Constants.LOGS_ID_LIST);
            editor.remove(SAContactB2Constants.LAST_UPDATED_TIME_CALL_LOGS);
            editor.commit();
        } catch (Exception e) {
            SAContactB1SecLog.e(TAG, "Exception at resetContactsModel: " + e.getMessage());
        }
    }

    /**
     * Despite its name, this restarts the idle timer: it records now as the last activity and
     * schedules MSG_DATA_SELF_STOP_SERVICE after waitTime, replacing any pending one. Every send
     * and transfer result calls it.
     */
    public void sendStopMessage() {


        SAContactB1SecLog.i(TAG, "selfStopTimerStart : Start");
        lastUpdatedTime = System.currentTimeMillis();
        mHandler.removeMessages(MSG_DATA_SELF_STOP_SERVICE);
        mHandler.sendEmptyMessageDelayed(MSG_DATA_SELF_STOP_SERVICE, waitTime);
    }


    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents,
                                            int result) {
        // Two non-success result codes both restart the idle timer so the agent can stop if no
        // peer appears; a connection is then requested to each peer returned.
        SAContactB1SecLog.i(TAG, "Now PROVIDER wants to initiate a service connection");
        if (result == SAAgentV2.PEER_AGENT_FOUND) {
            SAContactB1SecLog.e(TAG, "Peer Agent is found");

        } else if (result == 1793) {
            SAContactB1SecLog.e(TAG, "Peer Agents are not found, no accessory device connected");
            sendStopMessage();

        } else if (result == 1794) {
            SAContactB1SecLog.e(TAG, "No matching service on connected accessory");
            sendStopMessage();
        }
        if (peerAgents != null) {
            for (SAPeerAgent agent : peerAgents) {
                requestServiceConnection(agent);
            }
        }
    }

    /**
     * Iterates over a copy of the keys so entries can be removed while looping.
     */
    public synchronized boolean closeConnection() {
        if (mConnectionsMap != null) {
            List<Integer> listofSockets = new ArrayList<Integer>(mConnectionsMap.keySet());
            for (Integer key : listofSockets) {
                SAContactB1SecLog.i(TAG, "KEYS found are" + key);
                mConnectionsMap.get(key).close();
                mConnectionsMap.remove(key);
            }
        } else {
            SAContactB1SecLog.e(TAG, "mConnectionsMap is null");
        }
        return true;
    }

    /**
     * On success, compares the peer's address with the one stored at the last initial sync. A new
     * peer over BT resets every saved model, deletes all pending files, rebuilds the setup and
     * generates a key; the same peer only reloads the key. The socket is then registered and the
     * key is sent to the peer.
     */
    @Override
    protected void onServiceConnectionResponse(SAPeerAgent aPeerAgent,
                                               SASocket consumerConnection, int result) {
        SAContactB1SecLog.i(TAG, "onServiceConnectionResponse");
        if (result == SAAgentV2.CONNECTION_SUCCESS && consumerConnection != null) {

            SAContactB1SecLog.i(TAG, "Connection established one");


            SharedPreferences currentContactListPrefs = mContext.getSharedPreferences(SAContactB2Constants.SKIPPED_CONTACTS_PREFERENCE, Context.MODE_PRIVATE);
            // -999 is the default when no device name has ever been stored, so a first connection
            // is treated as a new peer.
            previousDeviceName = currentContactListPrefs.getString(SAContactB2Constants.DEVICE_NAME, "-999");
            currentDeviceName = consumerConnection.getConnectedPeerAgent().getAccessory().getAddress();

            SAContactB1SecLog.d(TAG, "previousDeviceName=" + previousDeviceName + " currentDeviceName=" + currentDeviceName);
            SAContactB1SecLog.sendLogCount = currentContactListPrefs.getInt(SAContactB2Constants.SEND_LOG_COUNT, SAContactB1SecLog.DEFAULT_SEND_LOG_COUNT);
            SAContactB1SecLog.i(TAG, "--sendLogCount count = " + SAContactB1SecLog.sendLogCount);
            // Without a host manager binding, the photo feature check runs once the bind
            // completes; otherwise it runs now.
            if(gHMInterface == null) {
                SAContactB1SecLog.e(TAG, "--onServiceConnectionResponse gHMInterface == null--");
                bindHostManager(mContext);
            } else {
                SAContactB1SecLog.e(TAG, "--gHMInterface != null fetch feature value--");
                checkSendChangedPhotoOnlyFeature();
            }
            if (consumerConnection.getConnectedPeerAgent().getAccessory().getTransportType() == Constant.TRANSPORT_BT) {
                SAContactB1SecLog.i(TAG, "transport type is BT");
                if (!currentDeviceName.equals(previousDeviceName)) {
                    resetContactsModel(currentDeviceName);
                    resetLogsModel();
                    SAContactB2ContactFile.deletePendingFiles(SAContactB2ContactFile.DELETE_ALL_FILES);
                    initNewGearConnectSetup(true);
                    generateEncryptedKey();
                } else {
                    readEncryptedKey();
                }
            } else {
                SAContactB1SecLog.i(TAG, "transport type is not BT change back device name to previous one");
                // On a non-BT transport the names are made equal so that a later resume request is
                // accepted without a reset.
                currentDeviceName = previousDeviceName;
                readEncryptedKey();
            }

            // Models dropped earlier, for example after onDestroy, are recreated before the socket
            // is registered so setValidSocketConnection can reach them.
            if (mSAModelProvider == null) {
                mSAModelProvider = new SAContactB2ModelProvider(mContext, isHostSamsung, isAndroidSdkBelow18, sendChangedPhotoOnly, this);
            }

            if (mSALogModelLoader == null) {
                mSALogModelLoader = new SAContactB2LogsModelLoader(mContext, this);
            }
            if (mSAEmergencyProvider == null) {
                mSAEmergencyProvider = new SAContactB2EmergencyModelProvder(mContext, isHostSamsung, this);
            }

            SAContactsProviderConnection mAccessoryConnection = (SAContactsProviderConnection) consumerConnection;
            if (mAccessoryConnection != null) {
                SAContactB1SecLog.d(TAG, "Valid Connection with connection id: " + mServiceConnectionId);
                mRemotePeerAgent = mAccessoryConnection.getConnectedPeerAgent();
                generateValidConnectionId(mAccessoryConnection, true);
                sendKey();
            }

        } else if (1033 == result) {
            SAContactB1SecLog.e(TAG, "InValid peer");
        } else if (SAAgentV2.CONNECTION_ALREADY_EXIST == result) {
            SAContactB1SecLog.e(TAG, "Favorites Connection Already Exist: " + consumerConnection);

            if (consumerConnection != null) {
                generateValidConnectionId((SAContactsProviderConnection) consumerConnection, true);
            }

        } else {
            SAContactB1SecLog
                    .e(TAG, "ErrorCode from sdk is: " + result + ", socket:" + consumerConnection);
        }

    }

    /**
     * Socket for one accessory connection; mConnectionId is its key in mConnectionsMap, assigned
     * by generateValidConnectionId.
     */
    public class SAContactsProviderConnection extends SASocket {
        public static final String TAG = "SAContactsConnectionHelper";
        public int mConnectionId;

        public SAContactsProviderConnection() {
            super(SAContactsProviderConnection.class.getName());
        }

        @Override
        public void onError(int channelId, String errorString, int error) {
            SAContactB1SecLog.e(TAG, "Connection is not alive ERROR: " + errorString + "  " + error);
            switch (error) {
                case 1025:
                    SAContactB1SecLog.e(TAG, "ERROR_CONNECTION_INVALID_PARAM");
                    break;
                case 2048:
                    SAContactB1SecLog.e(TAG, "ERROR_FATAL");
                    break;
                case 2304:
                    SAContactB1SecLog.e(TAG, "ERROR_PERMISSION_DENIED");
                    break;
                case 2049:
                    SAContactB1SecLog.e(TAG, "ERROR_SDK_NOT_INITIALIZED");
                    break;
            }
        }

        @Override
        protected void onServiceConnectionLost(int reason) {
            SAContactB1SecLog.e(TAG, "onServiceConectionLost error code =" + reason);
            switch (reason) {
                case SASocket.CONNECTION_LOST_PEER_DISCONNECTED:
                    SAContactB1SecLog.e(TAG, "CONNECTION_LOST_PEER_DISCONNECTED");
                    break;
                case 512:
                    SAContactB1SecLog.e(TAG, "CONNECTION_LOST_UNKNOWN_REASON");
                    break;
                case 521:
                    SAContactB1SecLog.e(TAG, "CONNECTION_LOST_DEVICE_DETACHED");
                    break;
            }
            generateValidConnectionId(null, false);
            sendStopMessage();
            mRemotePeerAgent = null;
            if (mSAFileTransfer != null) {
                mSAFileTransfer = null;
                mContactsTranId = -1;
                mLogsTranId = -1;
            }
        }

        @Override
        public void onReceive(int channelId, byte[] data) {
            try {
                String u8Data = new String(data, UTF8);
                SAContactB1SecLog.i(TAG,
                        "onReceive() This is response received:" + u8Data);
                onDataAvailableonChannel(u8Data, channelId, mConnectionId);

            } catch (UnsupportedEncodingException e) {
                SAContactB1SecLog.e(TAG, e.toString());
            }
        }

    }

    /**
     * Marks the models valid or not, makes sure both queues exist, and points both at aConnection,
     * which is null when invalidating. A valid connection is stored only if no socket is yet
     * stored under mServiceConnectionId; otherwise the existing entry and id stay.
     */
    private void generateValidConnectionId(SAContactsProviderConnection aConnection, boolean aValid) {
        SAContactB1SecLog.v(TAG, "GenerateConnectionId(): " + aValid);

        setValidSocketConnection(aValid, aConnection);
        if (mContactFileSendigQueue == null) {
            mContactFileSendigQueue = new SAContactB2FileSendingInOrder(CONTACTS_FILE_TYPE);
            mContactFileSendigQueue.setFileSendingListner(this);
        }

        if (mLogsFileSendigQueue == null) {
            mLogsFileSendigQueue = new SAContactB2FileSendingInOrder(LOGS_FILE_TYPE);
            mLogsFileSendigQueue.setFileSendingListner(this);
        }

        mContactFileSendigQueue.setmSocket(aConnection);
        mLogsFileSendigQueue.setmSocket(aConnection);

        if (aValid) {
            if (mConnectionsMap == null) {
                mConnectionsMap = new HashMap<Integer, SAContactsProviderConnection>();
            }

            if (mConnectionsMap.get(mServiceConnectionId) == null) {
                // The id is the low 8 bits of the clock, so 0 to 255. For example, a time ending
                // in hex 1A3 gives 0xA3, which is 163.
                aConnection.mConnectionId = (int) (System
                        .currentTimeMillis() & 0xffL);
                mConnectionsMap.put(aConnection.mConnectionId, aConnection);
                mServiceConnectionId = aConnection.mConnectionId;
            }
        } else {
            if (mConnectionsMap != null && mConnectionsMap.get(mServiceConnectionId) != null) {
                mConnectionsMap.remove(mServiceConnectionId);
            }
        }
    }

    /**
     * Re-queues the contact files still in the send directory, in the order SortFiles returns, as
     * long as a current connection exists.
     */
    private void sendPendingFilesToConsumer() {
        SAContactB1SecLog.e(TAG, "sendPendingFilesToConsumer().. ");

        ArrayList<File> contactSortedFIles = SAContactB2Utils.SortFiles(SAContactB2ContactFile.mFilePathForSend);
        if (contactSortedFIles != null && contactSortedFIles.size() > 0) {
            for (File sortedFIle : contactSortedFIles) {
                if (sortedFIle != null) {
                    if (sortedFIle.exists()) {
                        if (mConnectionsMap != null && mConnectionsMap.containsKey(mServiceConnectionId)) {
                            mContactFileSendigQueue.sendFile(sortedFIle.getAbsolutePath());
                        } else {
                            SAContactB1SecLog.e(TAG, "Connection doesnot exist");
                        }
                    }
                }
            }
        } else {
            SAContactB1SecLog.e(TAG, "Sending pending list is empty..");
        }
    }

    /**
     * The models treat a connection as valid only when it is valid and its transport is BT; a null
     * connection gives transport -1 and so invalid.
     */
    private void setValidSocketConnection(boolean aValid,
                                          SAContactsProviderConnection aConnection) {
        int tranportType = -1;
        if (aConnection != null) {
            tranportType = aConnection.getConnectedPeerAgent().getAccessory().getTransportType();
            SAContactB1SecLog.i(TAG, "setValidSocketConnection connection-->" + aValid + "<-tranportType->" + tranportType);
        } else {
            SAContactB1SecLog.e(TAG, "setValidSocketConnection connection is null");
        }
        boolean isValidTranType = (tranportType == Constant.TRANSPORT_BT) ? true : false;
        if (mSAModelProvider != null) {
            mSAModelProvider.setValidConnection(aValid && isValidTranType);
        }
        if (mSALogModelLoader != null) {
            mSALogModelLoader.setValidConnection(aValid && isValidTranType);
        }
        if (mSAEmergencyProvider != null) {
            mSAEmergencyProvider.setValidConnection(aValid && isValidTranType);
        }

    }


    // existing data and some process need to be done this is needed when a new
    // GC connected
    private void initNewGearConnectSetup(boolean isFirstTimeGearConnect) {
        SAContactB1SecLog.i(TAG, "initFirstTimeNewGearConnectSetup() Clean and deinit");
        SAContactB2Utils.flushOldFiles();
        mTotalNumberOfContactsInAllFiles = 0;
        mTotalNumberOfContactInLastFile = 0;
        mSendingFileList = new HashMap<Integer, String>();
        if (mSAModelProvider != null) {
            mSAModelProvider.stopHandler();
        }
        // Unlike InitializeModels, this replaces the providers even when they exist, so they start
        // with no saved state.
        mSAModelProvider = new SAContactB2ModelProvider(mContext, isHostSamsung, isAndroidSdkBelow18, sendChangedPhotoOnly, this);

        if (mSALogModelLoader != null) {
            mSALogModelLoader.stopHandler();
        }

        mSALogModelLoader = new SAContactB2LogsModelLoader(mContext, this);
        if (isHostSamsung) {
            if (mSAEmergencyProvider != null) {
                mSAEmergencyProvider.stopHandler();
            }
            mSAEmergencyProvider = new SAContactB2EmergencyModelProvder(mContext, isHostSamsung, this);
        }

        mContactFileSendigQueue = new SAContactB2FileSendingInOrder(CONTACTS_FILE_TYPE);
        mContactFileSendigQueue.setFileSendingListner(this);
        mContactFileSendigQueue.setmSocket(mConnectionsMap.get(mServiceConnectionId));

        mLogsFileSendigQueue = new SAContactB2FileSendingInOrder(LOGS_FILE_TYPE);
        mLogsFileSendigQueue.setFileSendingListner(this);
        mLogsFileSendigQueue.setmSocket(mConnectionsMap.get(mServiceConnectionId));

    }


    private void initPrepareContactModelBuilder() {
        SAContactB1SecLog.i(TAG, "initPrepareContactModelBuilder()");

        mSAModelProvider.initContactModelProvider(true);
    }

    private void initPrepareLogsModelBuilder() {
        SAContactB1SecLog.i(TAG, "initPrepareLogsModelBuilder()");
        mSALogModelLoader.initLogModelLoader(true);
    }

    private void initPrepareEmergencyModelBuilder() {
        mSAEmergencyProvider.initEmergencyContactModelProvider(true);
    }

    /**
     * Runs delayed work on the agent's thread; change messages are sent with a 2-second delay and
     * the earlier pending one removed, so a burst of changes runs once.
     */
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DATA_CHANGE_LOGS) {
                logsDataChange();
            } else if (msg.what == MSG_DATA_CHANGE_CONTACTS) {
                contactDataChange(false);
            } else if (msg.what == MSG_DATA_CHANGE_EMERGENCY) {
                emergencyDataChange();
            } else if (msg.what == MSG_DATA_CHANGE_EMERGENCY_RESUME) {
                emergencyDataResume();
            } else if (msg.what == MSG_DATA_CHANGE_CONTACTS_RESUME) {
                contactDataChange(true);
            } else if (msg.what == ACTION_CONTACT_BUDDYLIST_CHANGE) {
                BuddyDataChange(msg.obj);
            } else if (msg.what == MSG_DATA_SELF_STOP_SERVICE) {
                selfStopTimerStart();
            } else if (msg.what == MSG_REQUEST_MOVE_CONTACTS) {
                requestMoveContacts();
            } else if (msg.what == MSG_START_MOVE_CONTACTS) {
                startMoveContacts(msg.obj);
            }
        }
    }

    /**
     * Start time of the last initial contact sync, or -1 when none is pending for the idle check.
     */
    private long mInitialSyncTime = -1;

    /**
     * Final data file of a contact sync. Its metadata counts all contacts across files, the number
     * of files and the index of this one. For example, with two intermediate files still pending,
     * there are 3 files and this one has index 3; the contacts count is the running total plus
     * this file's share.
     */
    @Override
    public void onDataModelLoadComplete(JSONObject aJSONObjectToSend,
                                        int aContactsCount) {
        SAContactB1SecLog.i(TAG, "onDataModelLoadComplete(), contacts: " + aContactsCount);
        // With a per-file limit of L, a count of L + 120 gives 120 for this file; a count of L or
        // less is used unchanged.
        mTotalNumberOfContactInLastFile = (aContactsCount > SAContactB2ModelProvider.NUMBER_OF_CONTACTS_TO_SEND_IN_ONE_FILE) ? (aContactsCount - SAContactB2ModelProvider.NUMBER_OF_CONTACTS_TO_SEND_IN_ONE_FILE) : aContactsCount;
        int fileNameListSize = 0;
        try {
            if (mFileNameList != null) {
                fileNameListSize = mFileNameList.size();
            }
            int totalNumberOfFiles = fileNameListSize + 1;
            int nextFileIndex = totalNumberOfFiles;
            SAContactB2MetaDataBuilderModel aSAContactB2MetaDataBuilderModel = new SAContactB2MetaDataBuilderModel(
                    (mTotalNumberOfContactsInAllFiles + mTotalNumberOfContactInLastFile), totalNumberOfFiles, nextFileIndex);
            JSONObject aMetaDataJSONObject = aSAContactB2MetaDataBuilderModel.toJSON();
            if (aJSONObjectToSend != null) {
                aJSONObjectToSend.put(SAContactB2Constants.META_DATA, aMetaDataJSONObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        mJSONObjectToSend = aJSONObjectToSend;

        // Queued as a data file, which also starts photo preparation once the file is queued.
        sendDBJSONModelToConsumer(mJSONObjectToSend, true);

    }


    /**
     * Intermediate file of a multi-file sync: its count is added to the total and its path
     * remembered until the transfer succeeds.
     */
    @Override
    public void onMultipleFileChangeTypeLoadComplete(JSONObject aJSONObjectToSend,
                                                     int aContactsCount) {
        SAContactB1SecLog.i(TAG, "onMultipleFileChangeTypeLoadComplete()");
        mTotalNumberOfContactsInAllFiles += aContactsCount;
        String aFilePath = sendDBJSONModelToConsumer(aJSONObjectToSend, false);
        if (mFileNameList == null) {
            mFileNameList = new ArrayList<String>(0);
        }
        mFileNameList.add(aFilePath);
    }

    @Override
    public void onContactPhotoLoadComplete(JSONObject aJSONObjectToSend) {
        SAContactB1SecLog.i(TAG, "onContactPhotoModelLoadComplete()");
        JSONObject aMetaJSONObjectToSend = new JSONObject();
        try {
            SAContactB2MetaDataBuilderModel aSAContactB2MetaDataBuilderModel = new SAContactB2MetaDataBuilderModel(
                    1, 1, 1);
            JSONObject aMetaDataJSONObject = aSAContactB2MetaDataBuilderModel.toJSON();
            if (aJSONObjectToSend != null) {
                aJSONObjectToSend.put(SAContactB2Constants.META_DATA, aMetaDataJSONObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        mPhotoJSONObjectToSend = aJSONObjectToSend;

        sendDBJSONModelToConsumer(mPhotoJSONObjectToSend, false);
    }


    @Override
    public void onContactEmergencyLoadComplete(JSONObject aJSONObjectToSend) {

        SAContactB1SecLog.d(TAG, "onContactEmergencyLoadComplete(): " + aJSONObjectToSend);

        if (aJSONObjectToSend == null) {
            return;
        }

        JSONObject aMetaJSONObjectToSend = new JSONObject();
        try {
            SAContactB2MetaDataBuilderModel aSAContactB2MetaDataBuilderModel = new SAContactB2MetaDataBuilderModel(
                    1, 1, 1);
            JSONObject aMetaDataJSONObject = aSAContactB2MetaDataBuilderModel.toJSON();
            aJSONObjectToSend.put(SAContactB2Constants.META_DATA, aMetaDataJSONObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendDBJSONEmergencyModelToConsumer(aJSONObjectToSend, false);
    }


    /**
     * Sends a text message on the current socket; the finally block restarts the idle timer
     * whether or not the send worked.
     */
    @Override
    public void onSendMessage(String aMessage) {
        SAContactB1SecLog.d(TAG, "Send message = " + aMessage);
        try {
            if (mConnectionsMap.containsKey(mServiceConnectionId)) {
                mConnectionsMap.get(mServiceConnectionId).send(CHANNEL_ID, aMessage.getBytes(UTF8));
            } else {
                SAContactB1SecLog.e(TAG, "mConnectionsMap dont have service connection");
            }


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            sendStopMessage();
        }
    }

    /**
     * Same as onSendMessage but through the socket's secure send.
     */
    @Override
    public void onSecureSendMessage(String aMessage) {
        SAContactB1SecLog.d(TAG, "Secure Send message = " + aMessage);
        try {
            if (mConnectionsMap.containsKey(mServiceConnectionId)) {
                mConnectionsMap.get(mServiceConnectionId).secureSend(CHANNEL_ID, aMessage.getBytes(UTF8));
            } else {
                SAContactB1SecLog.e(TAG, "mConnectionsMap dont have service connection");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            sendStopMessage();
        }
    }


    /**
     * Tells the peer that an emergency sync is required, only when a connection exists and the
     * data changed; nothing is sent otherwise.
     */
    @Override
    public void onContactEmergencyDBChangeListner(boolean aIsDBChanged) {
        if (mConnectionsMap == null || !mConnectionsMap.containsKey(mServiceConnectionId)) {
            SAContactB1SecLog.e(TAG, "onContactEmergencyChangeListner--> No connection: " + aIsDBChanged);
            return;
        }
        SAContactB1SecLog.i(TAG, "onContactEmergencyChangeListner-->" + aIsDBChanged);
        String emergencyMessage = (aIsDBChanged) ? SAContactB2Constants.RES_EMERGEGCY_SYNC_REUIRED : SAContactB2Constants.RES_SYNC_EMERGENCY_CONTACT_NO_CHANGE;

        if (aIsDBChanged) {
            onSendMessage(emergencyMessage);
        }
    }


    /**
     * Removes a successfully sent contacts file from the pending list, or clears
     * the pending logs data when a logs file was sent, and resets the counters once the last file
     * of a sync is sent.
     *
     * @param aFilePath
     */
    private void handleSuccessfulFileSendComplete(String aFilePath) {

        // Removing the path from mFileNameList marks an intermediate file done; a log file only
        // clears the pending logs object and returns.
        SAContactB1SecLog.i(TAG, "handleSuccessfulFileSendComplete()");
        boolean isIntermediateFile = false;
        if (mFileNameList != null && mFileNameList.contains(aFilePath)) {
            mFileNameList.remove(aFilePath);
            isIntermediateFile = true;
        } else if (aFilePath.contains(SAContactB2ContactFile.mJsonFileNameLog)) {
            SAContactB1SecLog.i(TAG, "handleSuccessfulFileSendComplete() FILE PATH CONTAINS LOGS");
            mLogsJOSNObjectToSend = null;
            return;
        }
        // Counters are reset only when no intermediate files remain, the final data object has
        // been handed off and the file just sent was not intermediate.
        if ((mFileNameList == null || mFileNameList.size() == 0)
                && mJSONObjectToSend == null && !isIntermediateFile) {
            //Reset all count
            mTotalNumberOfContactInLastFile = 0;
            mTotalNumberOfContactsInAllFiles = 0;
        }
    }


    /**
     * Writes the object as an encrypted and optionally compressed contact file and queues it;
     * returns the file path.
     */
    private synchronized String sendDBJSONModelToConsumer(
            JSONObject aJSONObjectToSend, boolean isDataFile) {

        String aFileType = SAContactB2ContactFile.mJsonFileNameContact;
        SAContactB1SecLog.i(TAG, "sendDBJSONModelToConsumer() : " + isDataFile);

        if (aJSONObjectToSend != null) {
            SAContactB1SecLog.i(TAG, "sendDBJSONModelToConsumer() : " + aJSONObjectToSend.length());
            try {
                // Objects whose profile section has a non-empty display name are written as
                // profile files; a missing profile section throws, which keeps the contact file
                // type.
                JSONObject profile = aJSONObjectToSend.getJSONObject("profile");
                String displayName = profile.getString("display_name");
                if (displayName != null && displayName.length() != 0) {
                    SAContactB1SecLog.d(TAG, "It's a profile data + " + displayName);
                    aFileType = SAContactB2ContactFile.mJsonFileProfile;
                }
            } catch (JSONException e) {
                SAContactB1SecLog.d(TAG, "It's a contact data");
            }
        }

        SAContactB2ContactFile mSAContactFile2 = null;

        try {
            String aString = (aJSONObjectToSend != null) ? aJSONObjectToSend.toString() : "";
            mSAContactFile2 = new SAContactB2ContactFile(SAContactSecurityManager.encryptData(aString.getBytes(UTF8), SAContactSecurityManager.isEncryptionSupported), aFileType, SAContactSecurityManager.isComPressionRequired);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (mSAContactFile2.makeFile()) {
            if (mConnectionsMap.containsKey(mServiceConnectionId)) {
                // For a data file, the pending objects are cleared and the provider is told the
                // data file was handed off before the photo model is prepared, so the photo file
                // is queued after the data file.
                if (isDataFile) {
                    mPhotoJSONObjectToSend = null;
                    mSAModelProvider.isDataModelFileTransferComplete(true);
                    mJSONObjectToSend = null;
                }
                mContactFileSendigQueue.sendFile(mSAContactFile2.getPath());
                if (isDataFile) {
                    mSAModelProvider.startPhotoModelPrepare();
                }
            } else {
                SAContactB1SecLog.e(TAG, "Connection doesnot exist");
            }
        } else {
            SAContactB1SecLog.e(TAG, "contactFile2 creation has the problem");
        }
        // The provider's own log is sent as a file whenever the log helper asks for it.
        if (SAContactB1SecLog.isSendLogFile() == true) {
            SAContactB1SecLog.i(TAG, "Send provider Log File  count = " + SAContactB1SecLog.sendLogCount);
            sendLogFile();
        }
        return mSAContactFile2.getPath();
    }

    /**
     * Same file-and-queue path as sendDBJSONModelToConsumer, but always writes the emergency file
     * type and never starts photo preparation.
     */
    private synchronized String sendDBJSONEmergencyModelToConsumer(
            JSONObject aJSONObjectToSend, boolean isDataFile) {

        SAContactB1SecLog.d(TAG, "sendDBJSONEmergencyModelToConsumer() : " + isDataFile);
        if (aJSONObjectToSend != null) {
            SAContactB1SecLog.d(TAG, "sendDBJSONEmergencyModelToConsumer() : " + aJSONObjectToSend.length());
        }
        SAContactB2ContactFile mSAContactFile2 = null;

        try {
            String aString = (aJSONObjectToSend != null) ? aJSONObjectToSend.toString() : "";
            mSAContactFile2 = new SAContactB2ContactFile(SAContactSecurityManager.encryptData(aString.getBytes(UTF8), SAContactSecurityManager.isEncryptionSupported), SAContactB2ContactFile.mJsonFileNameEmergency, SAContactSecurityManager.isComPressionRequired);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (mSAContactFile2.makeFile()) {
            if (mConnectionsMap.containsKey(mServiceConnectionId)) {
                mContactFileSendigQueue.sendFile(mSAContactFile2.getPath());
            } else {
                SAContactB1SecLog.e(TAG, "Connection doesnot exist");
            }
        } else {
            SAContactB1SecLog.e(TAG, "Emergency contactFile2 creation has the problem");
        }
        return mSAContactFile2.getPath();
    }


    /**
     * Adds single-file metadata (1, 1, 1) to the call-log object, keeps it as the pending logs
     * object and sends it as a log file.
     */
    @Override
    public void onLogsModelLoadComplete(JSONObject aJSONObjectToSend) {
        SAContactB1SecLog.i(TAG, "onLogsModelLoadComplete()");
        try {
            SAContactB2MetaDataBuilderModel aSAContactB2MetaDataBuilderModel = new SAContactB2MetaDataBuilderModel(
                    1, 1, 1);
            JSONObject aMetaDataJSONObject = aSAContactB2MetaDataBuilderModel.toJSON();
            aJSONObjectToSend.put(SAContactB2Constants.META_DATA, aMetaDataJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mLogsJOSNObjectToSend = aJSONObjectToSend;
        sendLogDBJSONModelToConsumer();
    }

    @Override
    public void sendLogsFileInSocket(String mFilePath) {
        mLogsFileSendigQueue.sendFile(mFilePath);
    }


    /**
     * Encrypts the pending logs object into a log file and queues it on the logs queue, only when
     * a connection exists.
     */
    private synchronized void sendLogDBJSONModelToConsumer() {
        SAContactB1SecLog.i(TAG, "sendLogDBJSONModelToConsumer()");
        if (mLogsJOSNObjectToSend != null) {
            SAContactB2ContactFile mSAContactFile2 = null;
            try {
                mSAContactFile2 = new SAContactB2ContactFile(SAContactSecurityManager.encryptData(mLogsJOSNObjectToSend.toString().getBytes(UTF8), SAContactSecurityManager.isEncryptionSupported), false,
                        SAContactSecurityManager.isComPressionRequired);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (mSAContactFile2.makeFile()) {

                if (mConnectionsMap.containsKey(mServiceConnectionId)) {
                    mLogsFileSendigQueue.sendFile(mSAContactFile2.getPath());
                }
            } else {
                SAContactB1SecLog.e(TAG, "logFile creation has the problem");
            }
        } else {
            SAContactB1SecLog.d(TAG, "mLogsJOSNObjectToSend is null");
        }
    }


    @Override
    public void onSetSharedPreference(String aFilePath) {
        // save shared preference for both contacts and logs
        String aContOrLog = SAContactB2Constants.getFileType(aFilePath);
        if (aContOrLog == SAContactB2Constants.FILE_TYPE_LOGS) {

            mSALogModelLoader.setSharedPreference();
        } else if (aContOrLog == SAContactB2Constants.FILE_TYPE_CONTACTS) {
            mSAModelProvider.setSharedPreference();
        }
    }


    @Override
    public void sendResponseMissedCallNotification(boolean aIsDoNotNotify) {
        SAContactB1SecLog.i(TAG,
                "-----inside sendResponseMissedCallNotification do not notify-->" + aIsDoNotNotify);
        if (!aIsDoNotNotify) {
            if (mConnectionsMap == null || !mConnectionsMap.containsKey(mServiceConnectionId)) {
                return;
            }

            SAContactB1SecLog.i(TAG,
                    "-----inside sendResponseMissedCallNotification notifying B-->" + aIsDoNotNotify);
            String message = SAContactB2Constants.CALLLOG_MARKASREAD_REQ;
            onSendMessage(message);
        }
    }

    /*-----------------------For File Transfer----------------*/
    /**
     * Initializes the accessory file transfer SDK and creates the SAFileTransfer
     * instance if it does not exist yet.
     * @return 1, if the SAFileTransfer is created successfully. otherwise -1
     */
    public int createFileTransferInitialization(){

        if(mSAFileTransfer == null){
            SAft  mMySA = new SAft();
            try {
                mMySA.initialize(mContext);
            } catch (SsdkUnsupportedException e) {
                if (e.getType() == SsdkUnsupportedException.DEVICE_NOT_SUPPORTED) {
                    SAContactB1SecLog.e(TAG, "Cannot initialize, DEVICE_NOT_SUPPORTED");
                }
                else if (e.getType() == SsdkUnsupportedException.LIBRARY_NOT_INSTALLED) {
                    SAContactB1SecLog.e(TAG,"Cannot initialize, LIBRARY_NOT_INSTALLED.");
                }
                else {
                    SAContactB1SecLog.e(TAG, "Cannot initialize, unknown.");
                }
                e.printStackTrace();
                return -1;
            }catch (Exception e1){
                SAContactB1SecLog.e(TAG,"Cannot initialize, SAFileTransfer.");
                e1.printStackTrace();
                return -1;
            }
            mSAFileTransfer = new SAFileTransfer(this, this);
        }
        return 1;
    }

    /**
     * Called by the file sending queue to send the given file.
     *
     * @param mSelectedFileName
     * @param fileType
     * @return the transaction id, -1 if the file could not be sent, -200 on IllegalArgumentException.
     */
    @Override
    public int sendingFileCallBack(String mSelectedFileName, String fileType) {
        // sendFile's -1 signals no transfer object or no peer, while -200 marks an
        // IllegalArgumentException, so the queue can tell them apart.
        int transactionID = -1;

        try {
            transactionID = this.sendFile(mSelectedFileName,fileType);
        } catch (IllegalArgumentException e){
            SAContactB1SecLog.e(TAG, "Error at sendingFileCallBack: " + e.getMessage());
            transactionID = -200;
        }

        return transactionID;
    }

    @Override
    public void onProgressChanged(int transactionId, int progressRatio) {
        SAContactB1SecLog.i(TAG, "onTransferProgress : " + progressRatio + " transId : " + transactionId);
    }

    /**
     * The transactionId identifies which transaction is finished. If errorCode is 0 (zero), the file
     * has been transferred successfully. Otherwise, an error has occured.
     *
     * @param transactionId
     * @param fileName
     * @param errorCode
     */
    @Override
    public void onTransferCompleted(int transactionId, String fileName, int errorCode) {
        SAContactB1SecLog.i(TAG, "onTransferComplete,  trans id : " + transactionId + " file name : " + fileName + " error code : " + errorCode);
        try {
            if (mReceiveTransactionId == transactionId) {
                if (errorCode == SAFileTransfer.ERROR_NONE) {
                    SAContactB1SecLog.v(TAG,  "Received File: " + fileName);
                    processReceiveFile(fileName, errorCode);
                } else {
                    SAContactB1SecLog.e(TAG,  "Receiving File Error: " + fileName + ", trans Id: " + transactionId);
                }
            } else {
                SAContactB2FileSendingInOrder fileSendingQueue = null;
                if (transactionId == mContactsTranId) {
                    fileSendingQueue = mContactFileSendigQueue;
                    mContactsTranId = -1;
                } else if (transactionId == mLogsTranId) {
                    fileSendingQueue = mLogsFileSendigQueue;
                    mLogsTranId = -1;
                } else {
                    SAContactB1SecLog.e(TAG,  "Wrong transacation id has been...");
                    return;
                }

                if (errorCode == SAFileTransfer.ERROR_NONE) {
                    SAContactB1SecLog.v(TAG,  "Sending File success: " + fileName + ", trans Id: " + transactionId);
                    // The queue advances before the pending-file bookkeeping so the next file can
                    // start without waiting for it.
                    fileSendingQueue.fileSentSuccess(transactionId);
                    handleSuccessfulFileSendComplete(fileName);
                } else {
                    SAContactB1SecLog.e(TAG,  "Sending File Error: " + fileName + ", trans Id: " + transactionId);
                    fileSendingQueue.sendingFileError(transactionId);
                }
            }
        }
        finally
        {
            sendStopMessage();
        }
    }
    /**
     * The method is called when all the file transfer requests are cancelled.
     *
     * @param errorCode
     */
    @Override
    public void onCancelAllCompleted(int errorCode) {
        SAContactB1SecLog.d(TAG, "onCancelAllCompleted(), errorCode = " + errorCode);
    }

    @Override
    public void onTransferRequested(int transactionId, String filePath) {
        // Accepts every incoming file, storing its id so completion can be recognised, and saves
        // it in the receive directory as the receive prefix plus the current time in milliseconds
        // and .dat.
        SAContactB1SecLog.i(TAG, "onTransferRequested: transId: " + transactionId + ", fileName: " + filePath);
        createFileTransferInitialization();
        if (mSAFileTransfer != null) {

            mReceiveTransactionId = transactionId;

            File mReceiveFilePath = new File(SAContactB2ContactFile.mFilePathForReceive);
            if (!mReceiveFilePath.exists()) {
                SAContactB1SecLog.i(TAG, "Creating the directory");
                mReceiveFilePath.mkdir();
            }
            String receiveFileName = SAContactB2ContactFile.mFilePathForReceive + "/" + SAContactB2ContactFile.mReceiveFileNameLog + System.currentTimeMillis() + ".dat";
            SAContactB1SecLog.i(TAG, "Provider Receiving: , transId: " + transactionId + receiveFileName);
            mSAFileTransfer.receive(transactionId, receiveFileName);
        } else {
            SAContactB1SecLog.e(TAG, "Receive File Error, File trasfer is null");
        }
    }


    /**
     * Starts an outgoing transfer to the connected peer and records its id per file type, so
     * onTransferCompleted knows which queue to advance; returns -1 when there is no transfer
     * object or peer.
     */
    public int sendFile(String mSelectedFileName, String fileType) {
        int aTransactionID = -1;
        SAContactB1SecLog.i(TAG, "sendFile(String mSelectedFileName, String fileType)");
        createFileTransferInitialization();
        if (mSAFileTransfer != null && mRemotePeerAgent != null) {
            aTransactionID = mSAFileTransfer.send(mRemotePeerAgent, mSelectedFileName);
            if (CONTACTS_FILE_TYPE.equals(fileType)) {
                mContactsTranId = aTransactionID;
            } else if (LOGS_FILE_TYPE.equals(fileType)) {
                mLogsTranId = aTransactionID;
            }
        } else {
            SAContactB1SecLog.e(TAG, "sendFile: mSAFileTransfer " + mSAFileTransfer + ", mRemotePeerAgent:" + mRemotePeerAgent);
        }
        return aTransactionID;
    }


    /**
     * Sends without recording the transaction id, so onTransferCompleted does not route its
     * completion to either queue.
     */
    public int sendFile(String mSelectedFileName) {
        createFileTransferInitialization();
        int aTransactionID = -1;
        SAContactB1SecLog.i(TAG, " public int sendFile(String mSelectedFileName) ");

        if (mSAFileTransfer != null && mRemotePeerAgent != null) {
            aTransactionID = mSAFileTransfer.send(mRemotePeerAgent, mSelectedFileName);
        } else {
            SAContactB1SecLog.e(TAG, "error mSAFileTransfer == null or mRemotePeerAgent == null");
        }
        return aTransactionID;
    }

    /*-----------------------For File Transfer End----------------*/

    void processReceiveFile(String aFilePath, int result) {
        SAContactB1SecLog.d(TAG, "Deleting operation file: " + aFilePath + ", result: " + result);
        if (result == SAFileTransfer.ERROR_NONE  && SAContactB2Constants.getFileType(aFilePath) == SAContactB2Constants.FILE_TYPE_LOGS) {
            SAContactB2ContactFile receiveFile = new SAContactB2ContactFile();
            receiveFile.readFile(aFilePath);

            byte[] fileContent = receiveFile.getFileContent();
            if (fileContent != null) {
                startDBOperationParser(receiveFile.getFileContent());
            } else {
                SAContactB1SecLog.e(TAG, "byte data from file is null");
            }

            File mFile = new File(aFilePath);

            if (mFile.exists()) {
                mFile.delete();
            }
        } else {
            File mFile = new File(aFilePath);

            if (mFile.exists()) {
                mFile.delete();
            }
        }
    }


    /**
     * Reads a nested object whose first member holds an array of single-member row objects
     * followed by one string member. For example, {a:{b:[{c:"3"},{c:"9"}],d:"x"}} yields ids 3 and
     * 9. Member names are only logged, never checked, and the deletion runs before the trailing
     * member is read.
     */
    private void startDBOperationParser(byte[] mUploadByteData) {

        ArrayList<String> logsIdsToDelete = new ArrayList<String>();

        SAContactB1SecLog.i(TAG, "inside startDBOperationParser");

        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(mUploadByteData);
            JsonReader reader = new JsonReader(new InputStreamReader(bais));
            reader.beginObject();
            SAContactB1SecLog.e(TAG, "tag delete-->" + reader.nextName());
            reader.beginObject();
            SAContactB1SecLog.e(TAG, "tag rows-->" + reader.nextName());
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                reader.nextName();
                logsIdsToDelete.add(reader.nextString());
                reader.endObject();
            }
            if (logsIdsToDelete.size() > 0) {
                SAContactB1SecLog.e(TAG, "logsIdsToDelete.size() > 0 going to delete");
                deleteLogsOperation(logsIdsToDelete);
            } else {
                SAContactB1SecLog.e(TAG, "logsIdsToDelete.size() < 0 nothing to delete");
            }
            reader.endArray();
            SAContactB1SecLog.e(TAG, "tag table-->" + reader.nextName());
            SAContactB1SecLog.e(TAG, "tag table value-->" + reader.nextString());
            reader.endObject();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the ids with commas and trims the last comma, so [3, 9] becomes "3,9". The ids are
     * removed from the loader's map before the delete runs.
     */
    private void deleteLogsOperation(ArrayList<String> logsIdsToDelete) {

        SAContactB1SecLog.e(TAG, "inside deleteLogsOperation");
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < logsIdsToDelete.size(); i++) {
            id.append(logsIdsToDelete.get(i) + ",");
        }

        try {
            SAContactB1SecLog.w(TAG, "deleting id-->" + id.toString());
            String aStrIds = id.toString();
            if (aStrIds.endsWith(",") == true) {
                aStrIds = aStrIds.substring(0, aStrIds.length() - 1);
            }

            // Remove the ids from the map first
            mSALogModelLoader.removeIdFromMap(logsIdsToDelete);

            SAContactB1SecLog.i(TAG, "delete ids -->" + aStrIds);
            int aResponseCode = mSALogModelLoader.deleteLogs(aStrIds);

            SAContactB1SecLog.e(TAG, "calling removeIdFromMap at end delete result " + aResponseCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void logsDataChange() {
        SAContactB1SecLog.i(TAG, "calling logsDataChange");
        if (mSALogModelLoader != null) {
            mSALogModelLoader.logsDataOnChange();
        }
    }

    public void contactDataChange(boolean isResume) {
        SAContactB1SecLog.i(TAG, "calling contactDataChange");
        if (mSAModelProvider != null) {
            mSAModelProvider.contactsDataOnChange(isResume);
        }
    }

    /**
     * For each contact id, replaces the raw contact ids with those the provider reports as valid,
     * then replies with the buddy list, plus raw contact data when requested, through secure send.
     * A missing or empty request id stops before any reply, and the request id is sent as an int.
     */
    public void BuddyDataChange(Object object) {
        SAContactB1SecLog.i(TAG, "BuddyDataChange");
        SAContactB2BuddyListModel buddyList = (SAContactB2BuddyListModel) object;
        for (int i = 0; i < buddyList.getContactId().length; i++) {
            SAContactB1SecLog.d(TAG, "str_ContactId_list =" + buddyList.str_ContactId_list);
            SAContactB1SecLog.d(TAG, "buddylist.getContactId()[i] =" + buddyList.getContactId()[i]);
            if (mSAModelProvider != null) {
                StringBuilder str = new StringBuilder(buddyList.getContactId()[i]);
                str = mSAModelProvider.getValidRawContactIds(str);
                buddyList.strRawContactId[i] = str.toString();
                SAContactB1SecLog.d(TAG, "contact id = " + buddyList.getContactId()[i]);
                SAContactB1SecLog.d(TAG, "raw contact id list = " + str.toString());
            }
        }

        try {
            JSONObject aJSONObject = new JSONObject();
            if (buddyList.str_requestId == null || buddyList.str_requestId.equals("")) {
                SAContactB1SecLog.e(TAG, "buddylist.str_requestId is null");
                return;
            }
            aJSONObject.put(SAContactB2Constants.STRING_MSGID, SAContactB2Constants.RES_GET_BUDDY_LIST);
            aJSONObject.put(SAContactB2Constants.STRING_REQUESTID, Integer.parseInt(buddyList.str_requestId));
            aJSONObject.put(SAContactB2Constants.STRING_BUDDYLIST, buddyList.toJSONArray());
            if (buddyList.isWithRawContact && mSAModelProvider != null) {
                SAContactB1SecLog.d(TAG, "Send raw contact");
                aJSONObject.put(SAContactB2Constants.STRING_RAWCONTATS, mSAModelProvider.BuddyDataOnChange(object));
            } else {
                SAContactB1SecLog.e(TAG, "buddylist.isWithRawContact && mSAModelProvider == null");
            }
            onSecureSendMessage(aJSONObject.toString());
            SAContactB1SecLog.i(TAG, "Send buddy list Message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // On Receiving the Emergency Uri from Contact Provider the call
    // startCommand(), and then this function is called to call the prepare
    // model for Emergency and this runs in UI thread
    public void emergencyDataChange() {
        SAContactB1SecLog.i(TAG, "calling emergencyDataOnChange");
        if (isHostSamsung && mSAEmergencyProvider != null) {
            mSAEmergencyProvider.emergencyDataOnChange();
        }
    }

    /**
     * Rebuilds the emergency model on a resume, unlike emergencyDataChange, which handles a change
     * notification.
     */
    public void emergencyDataResume() {
        SAContactB1SecLog.i(TAG, "calling emergencyDataOnInit");
        if (isHostSamsung && mSAEmergencyProvider != null) {
            mSAEmergencyProvider.initEmergencyContactModelProvider(true);
        }
    }

    /**
     * An account name or type of "cancel", in any case, asks the peer to delete its contacts;
     * anything else asks the peer to send them for moving.
     */
    private void requestMoveContacts() {
        SAContactB1SecLog.i(TAG, "calling requestMoveContacts");

        JSONObject aJSONObject = null;
        String result = SAContactB2Constants.FAILURE;
        try {
            aJSONObject = new JSONObject();
            if ("cancel".equalsIgnoreCase(mAccountName) || "cancel".equalsIgnoreCase(mAccountType)) {
                SAContactB1SecLog.i(TAG, "requestMoveContacts -- REQ_DELETE_GEAR_CONTACTS");
                aJSONObject.put(SAContactB2Constants.STRING_MSGID, SAContactB2Constants.REQ_DELETE_GEAR_CONTACTS);
            } else {
                SAContactB1SecLog.i(TAG, "requestMoveContacts -- REQ_GET_GEAR_CONTACTS");
                aJSONObject.put(SAContactB2Constants.STRING_MSGID, SAContactB2Constants.REQ_GET_GEAR_CONTACTS);
            }
            result = SAContactB2Constants.SUCCESS;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (aJSONObject != null) {
            onSendMessage(aJSONObject.toString());
        }

        SAContactB1SecLog.i(TAG, "requestMoveContacts result=" + result);
    }

    /**
     * Inserts the contacts sent by the peer in one batch, then broadcasts SUCCESS or FAILURE; a
     * JSON error, a null value or a failed batch gives FAILURE.
     */
    private void startMoveContacts(Object object) {
        SAContactB1SecLog.i(TAG, "calling startMoveContacts");
        if (object == null) {
            SAContactB1SecLog.e(TAG, "startMoveContacts obj is null");
            return;
        }

        Intent mFinishMoveIntent = new Intent(SAContactB2Constants.ACTION_FINISH_MOVE_CONTACTS);
        String result = SAContactB2Constants.FAILURE;
        try {
            JSONObject json = (JSONObject) object;
            JSONObject rawContactsJson = json.getJSONObject(SAContactB2Constants.STRING_RAWCONTATS);
            JSONArray rawContactsList = rawContactsJson.getJSONArray(SAContactB2Constants.RAW_CONTACTS_LIST);
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

            for (int i = 0; i < rawContactsList.length(); i++) {
                // Build insert operation for raw contact
                int rawContactInsertIndex = ops.size();
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newInsert(RawContacts.CONTENT_URI);

                // If either account field is empty, both are stored as null rather than mixing a
                // set and an unset field.
                if (TextUtils.isEmpty(mAccountName) || TextUtils.isEmpty(mAccountType)) {
                    builder.withValue(RawContacts.ACCOUNT_NAME, null);
                    builder.withValue(RawContacts.ACCOUNT_TYPE, null);
                } else {
                    builder.withValue(RawContacts.ACCOUNT_NAME, mAccountName);
                    builder.withValue(RawContacts.ACCOUNT_TYPE, mAccountType);
                }

                ops.add(builder.build());
                // Build insert operation for data
                JSONArray dataList = rawContactsList.getJSONObject(i).getJSONArray(SAContactB2Constants.DATA_LIST);
                for (int j = 0; j < dataList.length(); j++) {
                    JSONObject dataJson = dataList.getJSONObject(j).getJSONObject(SAContactB2Constants.DATA_TABLE);
                    ContentValues values = new ContentValues();
                    // A row with any name key becomes a structured name with only its non-empty
                    // parts; otherwise a row becomes a phone only when its number is non-empty,
                    // and gets a type only if one was given.
                    if (dataJson.has("first") || dataJson.has("middle")
                            || dataJson.has("last")) {

                        String givenName = null;
                        if (dataJson.has("first")) {
                            givenName = dataJson.getString("first");
                        }
                        String middleName = null;
                        if (dataJson.has("middle")) {
                            middleName = dataJson.getString("middle");
                        }
                        String familyName = null;
                        if (dataJson.has("last")) {
                            familyName = dataJson.getString("last");
                        }
                        if (givenName != null || middleName != null || familyName != null) {
                            values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                        }
                        if (!TextUtils.isEmpty(givenName)) {
                            values.put(StructuredName.GIVEN_NAME, givenName);
                        }
                        if (!TextUtils.isEmpty(middleName)) {
                            values.put(StructuredName.MIDDLE_NAME, middleName);
                        }
                        if (!TextUtils.isEmpty(familyName)) {
                            values.put(StructuredName.FAMILY_NAME, familyName);
                        }

                    } else if (dataJson.has("type") || dataJson.has("number")) {
                        int type = -1;
                        if (dataJson.has("type")) {
                            type = dataJson.getInt("type");
                        }
                        String number = null;
                        if (dataJson.has("number")) {
                            number = dataJson.getString("number");
                        }

                        if (!TextUtils.isEmpty(number)) {
                            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                            if (type != -1) {
                                values.put(Phone.TYPE, type);
                            }
                            values.put(Phone.NUMBER, number);
                        }
                    }

                    // Rows that set no MIME type are left out of the batch.
                    if (values.containsKey(Data.MIMETYPE)) {
                        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                .withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValues(values)
                                .build());
                    }
                }
            }
            ContentProviderResult[] batchResult = null;
            // Ask the Contact provider to create a new contact
            try {
                batchResult = mContext.getContentResolver()
                        .applyBatch(ContactsContract.AUTHORITY, ops);
            } catch (RuntimeException e) {
                SAContactB1SecLog.e(TAG, "Failed to store new contact", e);
            } catch (RemoteException e) {
                SAContactB1SecLog.e(TAG, "Failed to store new contact", e);
            } catch (OperationApplicationException e) {
                SAContactB1SecLog.e(TAG, "Failed to store new contact", e);
            }

            if (batchResult == null) {
                result = SAContactB2Constants.FAILURE;
            } else {
                result = SAContactB2Constants.SUCCESS;
            }
            mFinishMoveIntent.putExtra("result", result);
            BroadcastHelper.sendBroadcast(mContext, mFinishMoveIntent);
        } catch (JSONException e) {
            SAContactB1SecLog.e(TAG, "startMoveContacts JSONException:", e);
            mFinishMoveIntent.putExtra("result", SAContactB2Constants.FAILURE);
            BroadcastHelper.sendBroadcast(mContext, mFinishMoveIntent);
        } catch (NullPointerException e) {
            SAContactB1SecLog.e(TAG, "startMoveContacts NullPointerException:", e);
            mFinishMoveIntent.putExtra("result", SAContactB2Constants.FAILURE);
            BroadcastHelper.sendBroadcast(mContext, mFinishMoveIntent);
        }

        SAContactB1SecLog.i(TAG, "startMoveContacts result=" + result);
    }


    /**
     * Dispatches one start intent after the permission check: a changed-data URI schedules a
     * change message by kind, buddy data schedules a buddy-list reply, and account extras set up a
     * contact move. If there is no peer yet, each of these first searches for peers; the log
     * buffer is appended to the local file at the end.
     */
    public void onStartCommand(Intent intent) {
        //noinspection ConstantConditions
        if(!SAContactB2PermissionsNoti.startNotificationForPermissionCheck(mContext)) {
            SAContactB1SecLog.i(TAG, "Do self stop");
            releaseAgent();
            return;
        }
        Uri uri;
        // A register action only restarts the idle timer, so the agent stops after waitTime if
        // nothing else arrives.
        if (intent != null && "com.samsung.accessory.action.REGISTER_AGENT".equals(intent.getAction())) {
            SAContactB1SecLog.i(TAG, "action : REGISTER_AFTER_INSTALL");
            sendStopMessage();

        }
        SAContactB1SecLog.i(TAG, "--onStartCommand--");
        if(mSAModelProvider != null) {
            mSAModelProvider.setSendChangedPhotoOnly(sendChangedPhotoOnly);
        } else {
            SAContactB1SecLog.e(TAG,"mSAModelProvider is null not able to set isPhotoSyncSupportPresent");
        }
        if (intent != null && intent.hasExtra(SAContactB2Constants.EXTRA_URI)) {
            if (mRemotePeerAgent == null) {
                SAContactB1SecLog.i(TAG, "findPeerAgents()");
                findPeerAgents();
            }
            uri = (Uri) intent.getParcelableExtra(SAContactB2Constants.EXTRA_URI);
            if (uri != null) {
                // The URI kind is found by substring match against the logs, raw-contacts and
                // emergency URIs in that order; emergency changes count only when isHostSamsung.
                if (uri.toString().contains(SAContactB2Constants.LOGS_URI.toString())) {
                    SAContactB1SecLog.i(TAG, "onStartCommand-->URI_CALL_LOGS -->");
                    mHandler.removeMessages(MSG_DATA_CHANGE_LOGS);
                    mHandler.sendEmptyMessageDelayed(MSG_DATA_CHANGE_LOGS, 2000);
                } else if (uri.toString().contains(SAContactB2Constants.URI_RAW_CONTACTS.toString())) {
                    SAContactB1SecLog.i(TAG, "onStartCommand-->URI_RAW_CONTACTS -->");
                    mHandler.removeMessages(MSG_DATA_CHANGE_CONTACTS);
                    mHandler.sendEmptyMessageDelayed(MSG_DATA_CHANGE_CONTACTS, 2000);
                } else if (isHostSamsung && uri.toString().contains(SAContactB2Constants.URI_EMERGENCY_CONTACTS.toString())) {
                    SAContactB1SecLog.i(TAG, "onStartCommand-->URI_EMERGENCY_CONTACTS -->");
                    mHandler.removeMessages(MSG_DATA_CHANGE_EMERGENCY);
                    mHandler.sendEmptyMessageDelayed(MSG_DATA_CHANGE_EMERGENCY, 2000);
                } else {
                    SAContactB1SecLog.i(TAG, "unknown uri detected-->" + uri.toString());
                }
            } else {
                SAContactB1SecLog.e(TAG, "--- uri is null ---");
            }
        } else if (intent != null && intent.hasExtra(SAContactB2Constants.BR_EXTRA_BUDDY_DATA)) {
            if (mRemotePeerAgent == null) {
                SAContactB1SecLog.i(TAG, "findPeerAgents()");
                findPeerAgents();
            }
            SAContactB1SecLog.i(TAG, "onStartCommand-->ACTION_CONTACT_BUDDYLIST_CHANGE -->");
            SAContactB2BuddyListModel buddylist = new SAContactB2BuddyListModel(intent);
            Message msg = new Message();
            msg.what = ACTION_CONTACT_BUDDYLIST_CHANGE;
            msg.obj = buddylist;
            mHandler.removeMessages(ACTION_CONTACT_BUDDYLIST_CHANGE);
            mHandler.sendMessageDelayed(msg, 2000);
        } else if (intent != null
                && intent.hasExtra(SAContactB2Constants.BR_EXTRA_ACCOUNT_NAME)
                && intent.hasExtra(SAContactB2Constants.BR_EXTRA_ACCOUNT_TYPE)) {
            if (mRemotePeerAgent == null) {
                SAContactB1SecLog.i(TAG, "findPeerAgents()");
                findPeerAgents();
            }
            SAContactB1SecLog.i(TAG, "onStartCommand-->MSG_REQUEST_MOVE_CONTACTS -->");
            mAccountName = intent.getStringExtra(SAContactB2Constants.BR_EXTRA_ACCOUNT_NAME);
            mAccountType = intent.getStringExtra(SAContactB2Constants.BR_EXTRA_ACCOUNT_TYPE);
            mNeedToRequestMoveContacts = true;
            SAContactB1SecLog.d(TAG, "onStartCommand-->MSG_REQUEST_MOVE_CONTACTS --> mAccountName="
                    + mAccountName + ", mAccountType=" + mAccountType);
            SAContactB1SecLog.i(TAG, "onStartCommand-->MSG_REQUEST_MOVE_CONTACTS -->"
                    + " mNeedToRequestMoveContacts=" + mNeedToRequestMoveContacts
                    + ", mIsInitContactsSyncFinish=" + mIsInitContactsSyncFinish);
            // If the initial contact sync has not finished yet, the move request is left to the
            // initial-sync handler, which checks mNeedToRequestMoveContacts.
            if (mIsInitContactsSyncFinish) {
                mHandler.removeMessages(MSG_REQUEST_MOVE_CONTACTS);
                mHandler.sendEmptyMessageDelayed(MSG_REQUEST_MOVE_CONTACTS, 2000);
            }
        } else {
            SAContactB1SecLog.i(TAG, "--intent is null or uri is wrong-- ");
        }
        SAContactB2LogFile.appendFile(SAContactB1SecLog.getLogString());
    }

    public void readEncryptedKey() {
        try {
            SAContactSecurityManager.readKey(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Generates a new key once per process, guarded by the static flag; a failure leaves the flag
     * false so a later call tries again.
     */
    public void generateEncryptedKey() {

        try {
            if (!(isGeneratedEncryptedKey)) {
                SAContactSecurityManager.generateKey(mContext);
                isGeneratedEncryptedKey = true;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The payload is the UTF-8 bytes of the key prefix followed by the encoded secret key: for a
     * prefix of p bytes and a key of k bytes, an array of p + k bytes with the key starting at
     * offset p. It goes through secureSend on the current connection, and any failure is only
     * printed.
     */
    private void sendKey() {
        try {
            {

                byte[] aSecretKey;
                byte[] aEncodedList = SAContactSecurityManager.STRING_KEY.getBytes(UTF8);
                aSecretKey = new byte[aEncodedList.length
                        + SAContactSecurityManager.getSecretKey().getEncoded().length];
                System.arraycopy(aEncodedList, 0, aSecretKey, 0, aEncodedList.length);
                System.arraycopy(SAContactSecurityManager.getSecretKey().getEncoded(), 0,
                        aSecretKey, aEncodedList.length, SAContactSecurityManager
                                .getSecretKey().getEncoded().length);
                mConnectionsMap.get(mServiceConnectionId).secureSend(CHANNEL_ID, aSecretKey);
                SAContactB1SecLog.e(TAG, "key send to tizen device connection id: " + mServiceConnectionId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SAContactB1SecLog.e(TAG, "encrption key send using secure connection");
    }

    /**
     * Returns the first connected device id from the host manager, or an empty string when none is
     * known.
     */
    private String getDeviceId() {
        SAContactB1SecLog.e(TAG, "getDeviceId");
        List<String> listOfDevices = null;
        String lDeviceId = "";
        try {
            listOfDevices = gHMInterface.getConnectedWearableDeviceID();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        SAContactB1SecLog.e(TAG, "this is the getDeviceId->" + listOfDevices);
        if (listOfDevices != null && !listOfDevices.isEmpty()) {
            SAContactB1SecLog.e(TAG, "this is the getDeviceId 2->" + listOfDevices.size());

            lDeviceId = listOfDevices.get(0);
        }

        if (lDeviceId == null) {
            lDeviceId = "";
        }
        SAContactB1SecLog.e(TAG, "this is the getDeviceId->" + lDeviceId);
        return lDeviceId;
    }

    public void checkSendChangedPhotoOnlyFeature(){
        String validate_key = "id";
        String validate_true = "feature1";
        String mAppname = "Contacts";

        getSacontactFeature(validate_key, validate_true, mAppname);
    }
    /**
     * Finds the first app whose name contains mAppname on the connected device and checks whether
     * its feature group mValue contains mKey; if it does, changed-photo-only sending is turned on
     * and pushed to the provider. A missing group turns it off, and a group without the key leaves
     * it unchanged. The host manager is unbound at the end whether or not a device was found.
     */
    public void getSacontactFeature(String mKey, String mValue, String mAppname) {

        SAContactB1SecLog.e(TAG, "getSacontactFeature");

        String lDeviceId = getDeviceId();

        if (lDeviceId.compareTo("") != 0) {
            try {
                DeviceInfo deviceInfo = gHMInterface.getWearableStatus(lDeviceId);

                if (deviceInfo != null) {
                    ArrayList<AppInfo> appInfoList = deviceInfo.getAppInfoList();
                    SAContactB1SecLog.d(TAG, "----appInfoList19----" + appInfoList.size());
                    for (AppInfo info : appInfoList) {
                        SAContactB1SecLog.d(TAG, "--app name--" + info.getName() + "---" + info.getAppFeatureFileName());
                        if (info.getName().contains(mAppname)) {
                            // only the first matching app is checked
                            SAContactB1SecLog.d(TAG, "-----size of Contacts features----" + info.getFeatures().size());
                            HashMap<String, HashMap<String, String>> featureList = info.getFeatures();
                            if (featureList.containsKey(mValue)) {
                                if (featureList.get(mValue).containsKey(mKey)) {

                                    SAContactB1SecLog.d(TAG, "this is the value for key id-->" + featureList.get(mValue).get(mKey) + " sendChangedPhotoOnly set to true");
                                    sendChangedPhotoOnly = true;

                                    if(mSAModelProvider != null) {
                                        SAContactB1SecLog.e(TAG, " mSAModelProvider.setPhotoSyncSupported->" + sendChangedPhotoOnly);
                                        mSAModelProvider.setSendChangedPhotoOnly(sendChangedPhotoOnly);
                                    } else {
                                        SAContactB1SecLog.e(TAG, "mSAModelProvider is null not able to set isPhotoSyncSupportPresent");
                                    }
                                }
                            } else {
                                SAContactB1SecLog.e(TAG, "no feature present on device");
                                sendChangedPhotoOnly = false;
                            }
                            break;
                        }
                    }
                } else {
                    SAContactB1SecLog.e(TAG, "wearablestatus is null");

                }
            } catch (RemoteException e) {
                e.printStackTrace();
                SAContactB1SecLog.d(TAG, "getProtocolVersion try-catch error");
            }

        }
        unBindHostManager();
    }
    /**
     * Binds to the host manager inside this app's own package; the lookup runs from
     * onServiceConnected and then unbinds, so each bind serves one lookup.
     */
    public void bindHostManager(Context context) {
        SAContactB1SecLog.e(TAG, "bindHostManager");
        Intent intent = new Intent(Constant.INTERFACE_ICHOSTMANAGER);
        intent.putExtra("binderName", Constant.INTERFACE_ICHOSTMANAGER);
        intent.setPackage(context.getPackageName());
        context.bindService(intent, mHMServiceConn, Context.BIND_WAIVE_PRIORITY | Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds only while the bound flag is set, so repeated calls do nothing.
     */
    public void unBindHostManager() {
        if (isHostManagerBinder) {
            SAContactB1SecLog.i(TAG, "unBindHostManager");
            mContext.unbindService(mHMServiceConn);
            isHostManagerBinder = false;
        }
    }
}
