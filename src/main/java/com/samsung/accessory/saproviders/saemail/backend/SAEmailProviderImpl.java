package com.samsung.accessory.saproviders.saemail.backend;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import com.samsung.accessory.saproviders.saemail.IRMEnforcer;
import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.SAEmailConst;
import com.samsung.accessory.saproviders.saemail.SAEmailFTService;
import com.samsung.accessory.saproviders.saemail.SAEmailResourceHelper;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailComposeJsonDataModel;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailEASJsonDataModel;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailModel;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailNotificationJsonDataModel;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailSyncJsonDataModel;
import com.samsung.accessory.saproviders.saemail.datastructures.SAEmailNotificationDataStructure;
import com.samsung.accessory.saproviders.saemail.datastructures.SAEmailRetryDataStructure;
import com.samsung.accessory.saproviders.saemail.datastructures.SAEmailSyncDataStructure;
import com.samsung.accessory.saproviders.saemail.nsync.model.SAEmailNSyncInfo;
import com.samsung.accessory.saproviders.saemail.nsync.model.SAEmailNsyncAlertInfo;
import com.samsung.accessory.saproviders.saemail.nsync.model.SAEmailPendingQueueInfo;
import com.samsung.accessory.saproviders.saemail.nsync.model.SAEmailStateInfo;
import com.samsung.accessory.saproviders.saemail.observer.SAEmailEASPolicyCheckObserver;
import com.samsung.accessory.saproviders.saemail.observer.SAEmailPrioritySenderObserver;
import com.samsung.accessory.saproviders.saemail.setting.SAEmailAccountInfoXml;
import com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager.WindowManagerFactory;
import com.samsung.android.hostmanager.aidl.ICHostManagerInterface;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accessory agent that carries email notification traffic between the phone and a connected peer.
 * The constructor runs onCreate itself, so every receiver, observer and worker thread exists once
 * construction returns.
 */
public class SAEmailProviderImpl extends SAAgentV2 {

    private static final String RETRY_ALGORITHM_ACTION = "RETRY_ALGORITHM_PHONE_TO_GEAR";

    private static final String RETRY_ITEM_SEQ_ID = "seqId";

    private static final int EMAIL_NOTI_CHANNEL_ID = 100;

    private static final String EMAIL_ACK = "email-ack";

    public static final int KEY_DATA_INDEX = 1;

    public static final int KEY_SEND_ID_INDEX = 2;

    public static final int KEY_RETRY_COUNT_INDEX = 3;

    public static final int NOTIFICATION_ID_BASE = 0x40000000;

    public static final int NEW_NOTIFICATION_ID_BASE = 0x10000000;

    public static final String EXTRA_SYNC_STATUS = "sync_status";

    public static final String EXTRA_SYNC_WHAT = "sync_what";

    // define constants of extra data which getting alert
    public static final String EXTRA_SYNC_DELETE_TOKEN = "sync_delete_token_time";

    public static final String EXTRA_SYNC_DELETE_LIST_SIZE = "sync_delete_list_size";

    public static final String EXTRA_SYNC_DELIVERY_TOKEN = "sync_delivery_token_time";

    public static final String EXTRA_SYNC_DELIVERY_LIST_SIZE = "sync_delivery_list_size";

    public static SAEmailNotiNsSync mNsSync;

    public static SAEmailNotiUtils mNotiUtils;

    public static Boolean mIsReplySupport = false;

    private static String TAG = "SAEmailProviderImpl";

    private static Context sContext;

    private static SANotiProviderConnection myConnection = null;

    /**
     * The peer id is kept as a string but parsed to an int for map lookups, so it must always hold
     * a decimal number; the default "0" parses to 0.
     */
    private static String mConnectedPeerId = "0";

    private static HashMap<Long, SAEmailRetryDataStructure> mRetryItems = new HashMap<Long, SAEmailRetryDataStructure>();

    private static HashMap<Integer, SANotiProviderConnection> mConnectionsMap;

    private IUHostManagerInterface mIUHostManager;

    private ICHostManagerInterface mICHostManager;

    private final ArrayList<String> mRetryAck = new ArrayList<String>();

    private Queue<Integer> mCommandQueue;

    private Handler mMessageHandler;

    private SAPeerAgent mPeerAgent;

    /**
     * 30 s plus 10 s, which is 40000 ms.
     */
    private static int waitTime = (1000 * 30) + 10000;

    private static int mSeqId;

    private static String mPreviousStateItem;

    protected static final int REQUEST_SEND = 0;

    protected static final int COMEIN_RECEIVED = 1;

    protected static final int MESSAGE_RECEIVED = 0;

    private static boolean isAckSupport = false;

    private static final int SYNC_TYPE_ALERT = 0x01;

    protected static final int NSYNC_RECEIVED = 2;

    private static RetrySendingEmailReceiver mRetrySendingEmail;

    private static boolean sIsAlerted = false;

    private static SAEmailProviderImpl instance;

    private Handler mSendHandler;

    private SAEmailEASPolicyCheckObserver mEASPolicyCheckObserver;

    private SAEmailPrioritySenderObserver mPrioritySenderObserver;

    private long mLostTime = -1;

    private String mLostDescription = null;

    private Object mWaiter = new Object();

    private Object mICHMWaiter = new Object();

    private BroadcastReceiver mNotificationReceiverForHM;

    private BroadcastReceiver mNotificationReceiverForEmail;

    private BroadcastReceiver mNotificationReceiverForSystem;

    private final IBinder mBinder = new LocalBinder();

    public SAEmailFTService mSAEmailFTService;

    public SAEmailProviderImpl(Context context) {
        super(TAG, context, SANotiProviderConnection.class);
        // sContext and instance are set before onCreate, because onCreate and its helpers read
        // both.
        sContext = context;
        instance = this;
        onCreate();
    }

    public static synchronized SAEmailProviderImpl getInstance() {
        return instance;
    }

    public class LocalBinder extends Binder {
        public SAEmailProviderImpl getService() {
            return SAEmailProviderImpl.this;
        }
    }

    public void onCreate() {
        SAEmailNotiLogs.LogI(TAG, "onCreate of SAEmail Provider Service");
        // When this flag is false, the method returns before anything below runs. Receivers,
        // handlers, mNsSync and mCommandQueue then stay unset.
        if (!SAEmailNotiLogs.DEBUG) {
            Log.i(TAG, "This is not SAMSUNG device. Disable email provider.");
            return;
        }
        instance = this;
        mNotificationReceiverForEmail = new NotificationReceiver();
        mNotificationReceiverForHM = new NotificationReceiver();
        mNotificationReceiverForSystem = new NotificationReceiver();
        mNotiUtils = new SAEmailNotiUtils(sContext);
        mCommandQueue = new LinkedList<Integer>();
        mSeqId = 1;
        try {
            // If email apk is legacy apk or 5 APK or 1 APK
            sContext.getPackageManager().getPackageInfo("com.android.email", PackageManager.GET_META_DATA);
            SAEmailNotiLogs.LogD(TAG, "Email is legacy type.");
            SAEmailConfig.setEmailAppType(SAEmailConfig.EMAIL_APP_TYPE_LEGACY);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            try {
                sContext.getPackageManager().getPackageInfo("com.samsung.android.email.sync", PackageManager.GET_META_DATA);
                // 5APK type
                SAEmailNotiLogs.LogD(TAG, "Email is 5APK type.");
                SAEmailConfig.setEmailAppType(SAEmailConfig.EMAIL_APP_TYPE_FIVE_APK);
            } catch (PackageManager.NameNotFoundException nameNotFoundException_) {
                // 1 APK type
                SAEmailNotiLogs.LogD(TAG, "Email is one apk type.");
                SAEmailConfig.setEmailAppType(SAEmailConfig.EMAIL_APP_TYPE_ONE_APK);
            }
        }

        IntentFilter emailIntentFilter = new IntentFilter();
        IntentFilter hostManagerIntentFilter = new IntentFilter();
        IntentFilter systemIntentFilter = new IntentFilter();

        hostManagerIntentFilter.addAction(SAEmailConst.EMAIL_HOSTMANAGER_CONNECT);
        hostManagerIntentFilter.addAction(SAEmailConst.EMAIL_HOSTMANAGER_DISCONNECTED);
        hostManagerIntentFilter.addAction(SAEmailConst.GEAR_WEAR_ONOFF_SETTING_UPDATE);

        // Only senders holding the accessory framework permission can deliver these actions.
        sContext.registerReceiver(mNotificationReceiverForHM, hostManagerIntentFilter,
                "com.samsung.accessory.permission.ACCESSORY_FRAMEWORK", null);

        // Email Provider BR related to Data flow with phone side
        emailIntentFilter.addAction(SAEmailConst.EMAIL_NOTI_ALERT);
        emailIntentFilter.addAction(SAEmailConst.EMAIL_NOTI_CHECK);

        emailIntentFilter.addAction(SAEmailConst.ACTION_EMAIL_REPLY_BACKGROUND_SENT);
        emailIntentFilter.addAction(SAEmailConst.ACTION_EMAIL_SEND_BACKGROUND_SENT);
        emailIntentFilter.addAction(SAEmailConst.ACTION_NEW_EMAIL_REPLY_BACKGROUND_SENT);
        emailIntentFilter.addAction(SAEmailConst.ACTION_NEW_EMAIL_SEND_BACKGROUND_SENT);
        emailIntentFilter.addAction(SAEmailConst.ACTION_NOTIFY_DOWNLOAD_ATTACHMENT_SUCCESS);
        emailIntentFilter.addAction(SAEmailConst.ACTION_NOTIFY_DOWNLOAD_ATTACHMENT_FAILED);
        emailIntentFilter.addAction(SAEmailConst.ACTION_ACCESSORY_REMOTE_WIPE);

        emailIntentFilter.addCategory(Intent.CATEGORY_APP_EMAIL);
        // The permission required of senders follows which email package family is in use, so one
        // set of actions is accepted from either family.
        if (SAEmailConfig.isNewEmail()) {
            sContext.registerReceiver(mNotificationReceiverForEmail, emailIntentFilter,
                    SAEmailConfig.NEW_EMAIL_PERMISSION, null);
        } else {
            sContext.registerReceiver(mNotificationReceiverForEmail, emailIntentFilter,
                    SAEmailConfig.EMAIL_PERMISSION, null);
        }
        systemIntentFilter.addAction(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION);
        systemIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        sContext.registerReceiver(mNotificationReceiverForSystem, systemIntentFilter);

        IntentFilter filter = new IntentFilter();
        mRetrySendingEmail = new RetrySendingEmailReceiver();

        filter.addAction(RETRY_ALGORITHM_ACTION);
        sContext.registerReceiver(mRetrySendingEmail, filter,
                SAEmailConst.PERMISSION_FOR_RETRY_ALGORITHM_ACTION, null);

        // mNsSync is assigned on this separate thread. It can still be null for a short time after
        // onCreate returns.
        Thread mNsThread = new Thread(new Runnable() {
            public void run() {
                SAEmailNotiLogs.LogD(TAG, "mNsSync");
                mNsSync = new SAEmailNotiNsSync(sContext);
                mNsSync.bindNotiNsSync();
            }
        }, "THR:SAEmailProvider");
        mNsThread.start();

        // The return value is ignored, so setup goes on even when the accessory library could not
        // be initialized.
        initSAccessory();

        initializeHandler();

        initSAEmailFTService();

        /*
         * Register an observer to check policy
         */
        mEASPolicyCheckObserver = new SAEmailEASPolicyCheckObserver(new Handler(), sContext);
        sContext.getContentResolver().registerContentObserver(SAEmailConfig.getPolicyUri(), true, mEASPolicyCheckObserver);

        /*
         * Register an observer to check vip list
         */
        mPrioritySenderObserver = new SAEmailPrioritySenderObserver(new Handler(), sContext);
        sContext.getContentResolver().registerContentObserver(SAEmailConfig.getVipListUri(), true, mPrioritySenderObserver);

        // initialize SAEmailPreferences
        SAEmailPreferences.getPreferences(sContext);
    }

    private void initSAEmailFTService() {
        SAEmailNotiLogs.LogD(TAG, "initSAEmailFTService");
        mSAEmailFTService = new SAEmailFTService(this, new RequestFindPeerAgentsListener() {
            @Override
            public void onRequest(int transactionId) {
                // transactionId is not used; every request triggers the same peer search.
                findPeers(ServiceCommand.SEND_FILE);
            }
        });
    }

    public interface RequestFindPeerAgentsListener {
        public void onRequest(int transactionId);
    }

    /**
     * Returns true only when initialize completed. Every failure is logged and reported as false,
     * never rethrown.
     */
    public boolean initSAccessory() {
        boolean result = false;

        SA mAccessory = new SA();

        try {
            mAccessory.initialize(sContext);
            result = true;
        } catch (SsdkUnsupportedException e) {
            // try to handle SsdkUnsupportedException
            int errType = e.getType();
            if ((errType == SsdkUnsupportedException.VENDOR_NOT_SUPPORTED)
                    || (errType == SsdkUnsupportedException.DEVICE_NOT_SUPPORTED)) {
                SAEmailNotiLogs.LogE(TAG, "Device is not supported SAccessory");
            } else if (errType == SsdkUnsupportedException.LIBRARY_NOT_INSTALLED) {
                SAEmailNotiLogs.LogE(TAG, "Need to install SAccessory");
            } else if (errType == SsdkUnsupportedException.LIBRARY_UPDATE_IS_REQUIRED) {
                SAEmailNotiLogs.LogE(TAG, "Need to update SAccessory");
            }
            e.printStackTrace();
        } catch (Exception e1) {
            SAEmailNotiLogs.LogE(TAG, "Can not initialize SAccessory");
            e1.printStackTrace();
        }
        return result;
    }

    private final ServiceConnection mHMServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName component) {
            SAEmailNotiLogs.LogD(TAG, "IU::onServiceDisconnected()");
            mIUHostManager = null;
        }

        @Override
        public void onServiceConnected(ComponentName component, IBinder binder) {
            SAEmailNotiLogs.LogD(TAG, "IU::onServiceConnected()");
            mIUHostManager = IUHostManagerInterface.Stub.asInterface(binder);
        }
    };

    private final ServiceConnection mICHMServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName component) {
            SAEmailNotiLogs.LogD(TAG, "IC::onServiceDisconnected()");
            mICHostManager = null;
        }

        @Override
        public void onServiceConnected(ComponentName component, IBinder binder) {
            SAEmailNotiLogs.LogD(TAG, "IC::onServiceConnected()");
            mICHostManager = ICHostManagerInterface.Stub.asInterface(binder);
        }
    };

    /**
     * Binds the service to the host manager.
     */
    private void bindHMService() {
        SAEmailNotiLogs.LogD(TAG, "IU::bindHMService()");
        Intent intent = new Intent("com.samsung.android.hostmanager.service.IUHostManager");
        intent.setPackage(sContext.getPackageName());

        sContext.bindService(intent, mHMServiceConn, 0);

        // After calling bindService, wait briefly to give ServiceConnection.onServiceConnected a chance to run.
        try {
            // The sleep lasts 100 ms, then the wait gives up after 500 ms unless notified, so the
            // call blocks about 600 ms at most. mIUHostManager may still be null when it returns,
            // because it is only set in onServiceConnected.
            Thread.sleep(100);
            synchronized (mWaiter) {
                mWaiter.wait(500);
            }
        } catch (InterruptedException ex) {
            Log.d(TAG, "IU::bindHMService sleep error");
        }
    }

    /**
     * Binds IC the service to the host manager.
     */
    private void bindICHMService() {
        SAEmailNotiLogs.LogD(TAG, "IC::bindHMService()");
        Intent intent = new Intent("com.samsung.android.hostmanager.service.ICHostManager");
        intent.setPackage(sContext.getPackageName());

        sContext.bindService(intent, mICHMServiceConn, 0);

        try {
            // After calling bindService, wait briefly to give ServiceConnection.onServiceConnected a chance to run.
            Thread.sleep(100);
            synchronized (mICHMWaiter) {
                mICHMWaiter.wait(500);
            }
        } catch (InterruptedException ex) {
            Log.d(TAG, "IC::bindHMService sleep error");
        }
    }

    @SuppressLint("HandlerLeak")
    private void initializeHandler() {

        HandlerThread st = new HandlerThread("NotiProviderWorker");

        // When the worker thread dies, a new HandlerThread is built and both handlers are
        // replaced. Messages queued on the old looper are not carried over.
        st.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable ex) {
                SAEmailNotiLogs.LogE(TAG, "Unfortunately [Notification] Sub-thread has crashed.");
                StringWriter writer = new StringWriter();
                PrintWriter printWriter = new PrintWriter(writer);
                ex.printStackTrace(printWriter);
                String causeReport = writer.toString();
                printWriter.close();
                SAEmailNotiLogs.LogE(TAG, causeReport);
                initializeHandler();
            }
        });
        st.start();

        // mMessageHandler and mSendHandler share one looper, so they run one message at a time
        // between them.
        mMessageHandler = new Handler(st.getLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_RECEIVED:
                        SAEmailNotiLogs.LogD(TAG, ">>> Sub-thread of processing Other BR messages <<<");
                        final SAEmailModel.MessageStruct data = (SAEmailModel.MessageStruct) msg.obj;
                        // This is a substring match on the payload. Any message containing
                        // "email-ack" takes the ack path on any channel, before the channel id is
                        // checked.
                        if (data.mData.contains(EMAIL_ACK)) {
                            SAEmailNotiLogs.LogI(TAG, "EMAIL_ACK_MESSAGE");
                            synchronized (mRetryAck) {
                                // mRetryAck is locked because other threads can read it while this
                                // one adds.
                                mRetryAck.add(data.mData.toString());
                            }
                            checkForAckReceived();
                        } else if (data.mChannelId == EMAIL_NOTI_CHANNEL_ID) {
                            // The real work is pushed off the worker thread, so the handler stays
                            // free for the next message.
                            SAEmailNotiUtils.runAsync(new Runnable() {
                                public void run() {
                                    IncomingMessage(data.mConnectedPeerId, data.mChannelId, data.mData);
                                }
                            });
                        } else if (data.mChannelId == 101L) {
                            SAEmailNotiUtils.runAsync(new Runnable() {
                                public void run() {
                                    IncomingMessageFromEasConsumer(data.mConnectedPeerId, data.mChannelId, data.mData);
                                }
                            });
                        }

                        break;
                    case COMEIN_RECEIVED:
                        SAEmailNotiLogs.LogD(TAG, ">>> Sub-thread of processing Alert BR messages <<<");
                        final Intent comeinIntent = (Intent) msg.obj;
                        SAEmailNotiUtils.runAsync(new Runnable() {
                            public void run() {
                                NotiComeIn(comeinIntent);
                            }
                        });
                        break;
                    case NSYNC_RECEIVED:
                        SAEmailNotiLogs.LogD(TAG, ">>> Sub-thread of processing Alert BR messages <<<");
                        final int syncStatus = (Integer) msg.obj;
                        SAEmailNotiUtils.runAsync(new Runnable() {
                            public void run() {
                                // The status is boxed as an Integer in msg.obj, so a message
                                // without it would fail the cast above.
                                getSyncResultFromNs(syncStatus, SAEmailNotiNsSync.SYNC_ALL);
                            }
                        });
                    default:
                        break;
                }
            }
        };

        mSendHandler = new Handler(st.getLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REQUEST_SEND:
                        SAEmailModel.SendMessageStruct data = (SAEmailModel.SendMessageStruct) msg.obj;

                        if (mConnectionsMap != null && data != null) {
                            // parseInt throws NumberFormatException on a non-numeric id. That
                            // exception ends the worker thread, which the handler above then
                            // rebuilds.
                            int ConnectedPeerId = Integer.parseInt(data.mConnectedPeerId);
                            SAEmailNotiLogs.LogD(TAG, "Write start -- ConnectedPeerId:" + ConnectedPeerId);

                            // The map is keyed by the numeric peer id, so "12" and "012" find the
                            // same connection.
                            boolean sent = false;
                            SANotiProviderConnection uHandler = mConnectionsMap.get(ConnectedPeerId);
                            if (uHandler != null) {
                                SAEmailNotiLogs.LogD(TAG, "write");
                                try {
                                    uHandler.secureSend(EMAIL_NOTI_CHANNEL_ID, data.mData.getBytes());
                                    sent = true;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                SAEmailNotiLogs.LogE(TAG, "Connection was not established yet.");
                                if (mConnectionsMap != null) {
                                    SAEmailNotiLogs.LogE(TAG, "mConnectionsMap size : " + mConnectionsMap.size() + " mConnectedPeerId : " + mConnectedPeerId);
                                    StringBuilder sb = new StringBuilder();
                                    Set<Integer> idSet = mConnectionsMap.keySet();
                                    if (idSet != null) {
                                        for (Integer id : idSet) {
                                            sb.append(" ").append(String.valueOf(id));
                                        }
                                    }
                                    SAEmailNotiLogs.LogE(TAG, "ID : " + sb.toString());
                                } else {
                                    SAEmailNotiLogs.LogE(TAG, "mConnectionsMap is null");
                                }
                            }
                            if (data.mSendFinishedListener != null) {
                                data.mSendFinishedListener.onFinished(sent);
                            }
                        } else {
                            // false is reported only when the connection map or the message itself
                            // is missing.
                            if (data != null && data.mSendFinishedListener != null) {
                                data.mSendFinishedListener.onFinished(false);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void releaseAgent() {
        SAEmailNotiLogs.LogD(TAG, "releaseAgent()");
        // onDestroy runs before the base release, so receivers, observers and connections are torn
        // down while the agent is still live.
        onDestroy();
        super.releaseAgent();
    }

    public void onDestroy() {
        SAEmailNotiLogs.LogI(TAG, "Service Stopped.");
        if (sContext != null) {
            sContext.unregisterReceiver(mNotificationReceiverForEmail);
            sContext.unregisterReceiver(mNotificationReceiverForHM);
            sContext.unregisterReceiver(mNotificationReceiverForSystem);
            sContext.getContentResolver().unregisterContentObserver(mPrioritySenderObserver);
            sContext.getContentResolver().unregisterContentObserver(mEASPolicyCheckObserver);
            sContext.unregisterReceiver(mRetrySendingEmail);
        }
        // This assumes the binding thread has already assigned mNsSync.
        mNsSync.doUnbindNsService();
        mNsSync = null;

        mIUHostManager = null;
        try {
            sContext.unbindService(mHMServiceConn);
        } catch (IllegalArgumentException e) {
            SAEmailNotiLogs.LogE(TAG, e.toString());
        }
        try {
            sContext.unbindService(mICHMServiceConn);
        } catch (IllegalArgumentException e) {
            SAEmailNotiLogs.LogE(TAG, e.toString());
        }
        mICHostManager = null;
        // Quitting this looper also stops mSendHandler, since both handlers use it.
        mMessageHandler.getLooper().quit();
        if (mSAEmailFTService != null) {
            mSAEmailFTService.release();
            mSAEmailFTService = null;
        }
        closeConnection();
        // From here on, getInstance returns null until a new agent is created.
        instance = null;
    }

    public boolean closeConnection() {
        if (mConnectionsMap != null) {
            // The keys are copied first, because removing entries while iterating the map's own
            // key set would throw ConcurrentModificationException.
            ArrayList<Integer> keys = new ArrayList<Integer>(mConnectionsMap.keySet());
            for (Integer key : keys) {
                SAEmailNotiLogs.LogI(TAG, "KEYS found are" + key);
                mConnectionsMap.get(key).close();
                mConnectionsMap.remove(key);
            }
        } else {
            SAEmailNotiLogs.LogE(TAG, "mConnectionsMap is null");
        }
        return true;
    }

    /**
     * This blocks the caller for 500 ms after starting a peer search, but does not wait for the
     * search to finish. A connection may still be missing when it returns.
     */
    public void requestConnect() {

        // If connection was not instantiated yet, requestConnect will call findPeers()
        // to search available peers.
        if (mConnectionsMap == null) {
            SAEmailNotiLogs.LogI(TAG, "Start to find available peers");
            findPeers(ServiceCommand.FIND_PEER);

            // After calling findPeers, sleep briefly to wait for the result.
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                Log.d(TAG, "requestConnect sleep error");
            }
        } else {
            if (mConnectionsMap != null) {
                SAEmailNotiLogs.LogD(TAG, "Connect -- ConnectedPeerId:" + mConnectedPeerId);
                // The lookup uses the last stored peer id. If the connection for it has gone, a
                // fresh search is started.
                SANotiProviderConnection uHandler = mConnectionsMap.get(Integer.parseInt(mConnectedPeerId));
                if (uHandler == null) {
                    findPeers(ServiceCommand.FIND_PEER);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                        Log.d(TAG, "requestConnect sleep error");
                    }
                } else {
                    SAEmailNotiLogs.LogI(TAG, "requestConnect :: Connection is already established");
                }
            } else {
                SAEmailNotiLogs.LogI(TAG, "requestConnect :: Connection is already established");
            }
        }
    }

    /**
     * Reports whether a connection is registered under the current peer id. It is false before the
     * first non-Wi-Fi connection creates the map.
     */
    public boolean isConnected()
    {
        SAEmailNotiLogs.LogI(TAG, "isConnected");
        if(mConnectionsMap == null)
            return false;
        if (mConnectionsMap != null) {
            // mConnectedPeerId starts as "0". After a connection it holds the connection id; after
            // any IncomingMessage() it holds that message's peerID. The result is true only when
            // that value, parsed as an integer, is a key in the map.
            if(mConnectionsMap.get(Integer.parseInt(mConnectedPeerId)) == null)
                return false;
            SAEmailNotiLogs.LogI(TAG, "isConnected :: Connection is already established");
            return true;
        }
        SAEmailNotiLogs.LogI(TAG, "isConnected :: Connection is already established");
        return true;
    }

    private void findPeers(int operation) {
        SAEmailNotiLogs.LogI(TAG, "findPeers()");
        // Operation 1 starts discovery without being queued. Any other operation is queued first,
        // then discovery starts.
        if (operation != ServiceCommand.FIND_PEER) {
            mCommandQueue.offer(operation);
        }

        findPeerAgents();
    }

    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
        // Only result 0 updates the transport type or mPeerAgent. A service connection is
        // requested for every returned peer whatever the result.
        if ((peerAgents != null)) {
            for (SAPeerAgent peerAgent : peerAgents) {
                SAEmailNotiLogs.LogI(TAG, "onPeerAgentAvailable: " +
                        "Use this info when you want provider to initiate peer id = " + peerAgent.getPeerId());
                SAEmailNotiLogs.LogD(TAG, "onFindPeerAgentResponse : result = "
                        +result);
                if(result == PEER_AGENT_FOUND) {
                    SAEmailNotiLogs.LogD(TAG, "onFindPeerAgentResponse : PEER_AGENT_FOUND"
                            +"\n appName = "
                            +peerAgent.getAppName()
                            +" deviceName = "
                            +peerAgent.getAccessory().getName()
                            +" productId = "
                            +peerAgent.getAccessory().getProductId()
                            +" profileVersion = "
                            +peerAgent.getProfileVersion()
                            +" vendorId = "
                            +peerAgent.getAccessory().getVendorId());
                    if(peerAgent.getAccessory().getTransportType()== 16)
                    {
                        Log.d(TAG,"SCS connected");
                        SAEmailConfig.setTransportType(SAEmailConfig.TRANSPORT_TYPE_SCS);
                        mPeerAgent = peerAgent;
                    }
                    else if(peerAgent.getAccessory().getTransportType() == PeerAgentType.BT)
                    {
                        Log.d(TAG,"BT connected");
                        SAEmailConfig.setTransportType(SAEmailConfig.TRANSPORT_TYPE_BT);
                        mPeerAgent = peerAgent;
                    }
                    else if(peerAgent.getAccessory().getTransportType() ==PeerAgentType.WIFI)
                    {
                        Log.d(TAG,"WIFI connected");
                        mSAEmailFTService.sendFilesToPeer(peerAgent);
                    }
                }
                SAEmailNotiLogs.LogE(TAG,"requestServiceConnection : "+peerAgent.getPeerId());
                requestServiceConnection(peerAgent);
            }
        } else {
            SAEmailNotiLogs.LogE(TAG,"onFindPeerAgentResponse : No matching peers found for Message provider consumer");
        }
    }

    @Override
    protected void onError(SAPeerAgent peerAgent, String errorMessage, int errorCode) {
        SAEmailNotiLogs.LogE(TAG,"ERROR: " + errorCode + ": " + errorMessage);
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket thisConnection, int result) {
        SAEmailNotiLogs.LogD(TAG,"onServiceConnectionResponse");
        if (result == CONNECTION_SUCCESS) {
            if (thisConnection != null) {
                myConnection = (SANotiProviderConnection) thisConnection;
                // The peerAgent argument is replaced by the peer the socket reports, so the
                // transport checks below use the connected peer.
                peerAgent = myConnection.getConnectedPeerAgent();
                // Connections on transport type 1 (logged as Wi-Fi) are never put in
                // mConnectionsMap and never change mConnectedPeerId. They are only handed to
                // mSAEmailFTService for file sending below.
                if(peerAgent.getAccessory().getTransportType() != PeerAgentType.WIFI)
                {
                    if (mConnectionsMap == null) {
                        mConnectionsMap = new HashMap<Integer, SANotiProviderConnection>();
                    }
                    // The connection id starts from the low 8 bits of the current time in
                    // milliseconds and is raised past any id already in the map. For example, a
                    // clock reading ending in ...1234 gives 1234 & 255 = 210. The id is used as
                    // the key of mConnectionsMap.
                    int connectionId = (int)(System.currentTimeMillis() & 255);
                    while (mConnectionsMap.containsKey(connectionId)) {
                        connectionId++;
                    }
                    myConnection.mConnectionId = connectionId;
                    mConnectionsMap.put(myConnection.mConnectionId, myConnection);

                    // The id is kept as a decimal string because isConnected() parses
                    // mConnectedPeerId back into the Integer map key. IncomingMessage() also
                    // overwrites this field with the sender's peer id.
                    mConnectedPeerId = String.valueOf(myConnection.mConnectionId);

                    SAEmailNotiLogs.LogD(TAG,"onServiceConnection connectionID = " + myConnection.mConnectionId + " _ mConnectedPeerId : " + mConnectedPeerId);
                    SAEmailNotiLogs.LogD(TAG, "Connection established with RemotePeer");
                }
                // Transport 16 (logged as SCS) sets the config transport to 1, and transport 2
                // (logged as BT) sets it to 0. Only these two update mPeerAgent. The init handling
                // later depends on transport 0.
                if(peerAgent.getAccessory().getTransportType()== 16)
                {
                    SAEmailNotiLogs.LogD(TAG,"SCS connected");
                    SAEmailConfig.setTransportType(SAEmailConfig.TRANSPORT_TYPE_SCS);
                    mPeerAgent = peerAgent;
                }
                else if(peerAgent.getAccessory().getTransportType() == PeerAgentType.BT)
                {
                    SAEmailNotiLogs.LogD(TAG,"BT connected");
                    SAEmailConfig.setTransportType(SAEmailConfig.TRANSPORT_TYPE_BT);
                    mPeerAgent = peerAgent;
                }
                else if(peerAgent.getAccessory().getTransportType() ==PeerAgentType.WIFI)
                {
                    Log.d(TAG,"WIFI connected");
                    mSAEmailFTService.sendFilesToPeer(peerAgent);
                }
            } else {
                SAEmailNotiLogs.LogE(TAG,"SASocket object is null");
            }
        } else if (result == CONNECTION_ALREADY_EXIST) {
            SAEmailNotiLogs.LogE(TAG,"onServiceConnectionResponse result error = " + "CONNECTION_ALREADY_EXIST");
            if(mLostTime != -1) {
                Date lostTime = new Date(mLostTime);
                if(mLostDescription != null) {
                    SAEmailNotiLogs.LogE(TAG, "Latest lost time : " + lostTime.toString()
                            + " real lost time : " + mLostDescription);
                }
            } else {
                SAEmailNotiLogs.LogE(TAG,"not losted.");
            }
        } else if (result == CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE) {
            SAEmailNotiLogs.LogE(TAG,"onServiceConnectionResponse result error = " + "CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE");
        } else {
            SAEmailNotiLogs.LogE(TAG,"onServiceConnectionResponse result error = " + result);
        }
    }

    /**
     * Hands the payload to mMessageHandler as message 0, carrying peer, channel and data in a
     * MessageStruct, instead of handling it in this call.
     */
    public void onDataAvailableonChannel(String peerID,long channelID, String data) {
        SAEmailNotiLogs.LogI(TAG, "onDataAvailableonChannel()");
        SAEmailModel.MessageStruct msgStruct = new SAEmailModel.MessageStruct(peerID,channelID, data);
        Message msg = mMessageHandler.obtainMessage(MESSAGE_RECEIVED, msgStruct);
        mMessageHandler.sendMessage(msg);
    }

    /**
     * Dispatch uses substring matching in a fixed order, and the first marker found wins. A
     * payload containing two markers is handled only by the earlier branch.
     */
    public void IncomingMessage(String peerID,long channelID, String data) {
        SAEmailNotiLogs.LogI(TAG, " This is response received" + data);
        SAEmailNotiLogs.LogI(TAG, "incoming data on channel = " + channelID + ": from peer =" + peerID);
        String strBuf = new String(data);
        // Every incoming message retargets later write() calls, including its own acks, to the
        // peer that sent it.
        mConnectedPeerId = peerID;
        // Most request branches follow the same order: parse seqId, ack it to the sender, then do
        // the work. If seqId is missing or the JSON fails to parse, no ack is sent, but the work
        // still runs.
        if (strBuf.contains(SAEmailConst.NEWNOTIFICATION_LAUNCH_REQ)) {
            SAEmailNotiLogs.LogI(TAG," NEWNOTIFICATION_LAUNCH_REQ");
            SAEmailNotificationJsonDataModel.NotificationLaunchMessageRequest notificationLaunchMsg = new SAEmailNotificationJsonDataModel.NotificationLaunchMessageRequest();
            String dataString;
            try {
                notificationLaunchMsg.fromJSON(data);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            SAEmailNotificationJsonDataModel.NotificationLaunchParam launchParam = (SAEmailNotificationJsonDataModel.NotificationLaunchParam)notificationLaunchMsg.getMsgLaunchParam();
            SAEmailNotiLogs.LogD(TAG, "start activity ::" + launchParam.getPkgName());
            SAEmailNotificationJsonDataModel.NotificationLaunchMessageResponse notificationMsg;
            // The package name only decides between launching and replying 0. The launched intent
            // uses a fixed account-creation action, not the package name.
            if (!launchParam.getPkgName().equals("")) {
                Intent tempIntent = new Intent();
                if(SAEmailConfig.isNewEmail()){
                    tempIntent.setAction(SAEmailConst.NEW_EMAIL_ACCOUNT_SETUP);
                }else{
                    tempIntent.setAction(SAEmailConst.EMAIL_ACCOUNT_SETUP);
                }
                tempIntent.addCategory(Intent.CATEGORY_DEFAULT);

                PowerManager pm = (PowerManager) sContext.getSystemService(Context.POWER_SERVICE);
                // A full wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on. The 5000 ms
                // timeout releases it automatically, which is why there is no release call.
                PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
                wakelock.acquire(5000);
                // The keyguard is dismissed before startActivity so the launched screen is not
                // left behind the lock screen.
                dismissKeyguard();

                // Any exception from starting the activity is only logged, and the response below
                // still reports 1.
                try{
                    addDefaultFlag(tempIntent);
                    sContext.startActivity(tempIntent);
                }catch(Exception e){
                    SAEmailNotiLogs.LogE(TAG, "startActivity : ActivityNotFoundException");
                }


                notificationMsg = new SAEmailNotificationJsonDataModel.NotificationLaunchMessageResponse(1);
            } else {
                SAEmailNotiLogs.LogD(TAG,"activity name is null");
                notificationMsg = new SAEmailNotificationJsonDataModel.NotificationLaunchMessageResponse(0);
            }

            try {
                dataString = notificationMsg.toJSON().toString();
                SAEmailNotiLogs.LogV(TAG,">>> Send Notification Setting Response message: " + dataString);
            } catch (JSONException e1) {
                e1.printStackTrace();
                dataString = null;
            }

            write(mConnectedPeerId,dataString);
        } else if(strBuf.contains(SAEmailConst.NOTIFICATION_UPDATE_REQ)) {
            SAEmailNotiLogs.LogI(TAG,"NOTIFICATION_UPDATE_REQ");
            SAEmailNotificationJsonDataModel.NotificationUpdateMessage updateMsg = new SAEmailNotificationJsonDataModel.NotificationUpdateMessage();
            try {
                updateMsg.fromJSON(data);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            SAEmailNotificationJsonDataModel.NotificationUpdateParam updateParam = (SAEmailNotificationJsonDataModel.NotificationUpdateParam)updateMsg.getMsgNotiUpdateParam();

            sendNotifcationItemUpdate(updateParam.getPkgName(),updateParam.getItemID(),updateParam.getNotificationID());

        }else if (strBuf.contains(SAEmailConst.EMAIL_MAIL_STATE_IND)) {
            SAEmailNotiLogs.LogI(TAG, "EMAIL_MAIL_STATE_IND");
            try {
                JSONObject jsonObject = new JSONObject(data);
                int appseqID = jsonObject.getInt(SAEmailModel.Accessory_AckMessage.MSG_SEQID);

                SAEmailNotificationJsonDataModel.EmailAckMessage emailAckMsg = new SAEmailNotificationJsonDataModel.EmailAckMessage(appseqID);
                SAEmailNotiLogs.LogD(TAG, "EMAIL_MAIL_STATE_IND ACK: " + emailAckMsg.toJSON().toString());

                write(mConnectedPeerId, emailAckMsg.toJSON().toString());

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            sendItemState(data);
        }else if (strBuf.contains(SAEmailConst.EMAIL_ATTACHMENT_CHECK_REQ)) {
            SAEmailNotiLogs.LogI(TAG,"EMAIL_ATTACHMENT_CHECK_REQ");
            try {
                JSONObject jsonObject = new JSONObject(data);
                int appseqID = jsonObject.getInt(SAEmailModel.Accessory_AckMessage.MSG_SEQID);

                SAEmailNotificationJsonDataModel.EmailAckMessage emailAckMsg = new SAEmailNotificationJsonDataModel.EmailAckMessage(appseqID);
                SAEmailNotiLogs.LogD(TAG, "EMAIL_ATTACHMENT_CHECK_REQ ACK: " + emailAckMsg.toJSON().toString());

                write(mConnectedPeerId, emailAckMsg.toJSON().toString());

            } catch (JSONException e1) {      
                e1.printStackTrace();
            }
            sendAttachmentCheckReq(data);
        }else if (strBuf.contains(SAEmailConst.EMAIL_ATTACHMENT_DOWNLOAD_REQ)) {
            SAEmailNotiLogs.LogI(TAG,"EMAIL_ATTACHMENT_DOWNLOAD_REQ");
            try {
                JSONObject jsonObject = new JSONObject(data);
                int appseqID = jsonObject.getInt(SAEmailModel.Accessory_AckMessage.MSG_SEQID);

                SAEmailNotificationJsonDataModel.EmailAckMessage emailAckMsg = new SAEmailNotificationJsonDataModel.EmailAckMessage(appseqID);
                SAEmailNotiLogs.LogD(TAG, "EMAIL_ATTACHMENT_DOWNLOAD_REQ_ACK : " + emailAckMsg.toJSON().toString());

                write(mConnectedPeerId, emailAckMsg.toJSON().toString());

            } catch (JSONException e1) {      
                e1.printStackTrace();
            }
            sendAttachmentDownloadReq(data);
        }else if (strBuf.contains(SAEmailConst.EMAIL_INLINE_IMAGE_DONWLOAD_REQ)) {
            SAEmailNotiLogs.LogI(TAG,"EMAIL_INLINE_IMAGE_DONWLOAD_REQ");
            try {
                JSONObject jsonObject = new JSONObject(data);
                int appseqID = jsonObject.getInt(SAEmailModel.Accessory_AckMessage.MSG_SEQID);

                SAEmailNotificationJsonDataModel.EmailAckMessage emailAckMsg = new SAEmailNotificationJsonDataModel.EmailAckMessage(appseqID);
                SAEmailNotiLogs.LogD(TAG, "EMAIL_INLINE_IMAGE_DONWLOAD_REQ_ACK : " + emailAckMsg.toJSON().toString());

                write(mConnectedPeerId, emailAckMsg.toJSON().toString());

            } catch (JSONException e1) {      
                e1.printStackTrace();
            }
            sendInlineImageDownloadReq(data);
        }
        else if(strBuf.contains(SAEmailConst.NOTIFICATION_SYNC_IND)) {
            SAEmailNotificationJsonDataModel.NotificationSyncMessage syncMsg = new SAEmailNotificationJsonDataModel.NotificationSyncMessage();
            try {
                syncMsg.fromJSON(data);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            int count = syncMsg.getMsgCount();
            ArrayList<SAEmailSyncDataStructure> sendMessage = new ArrayList<SAEmailSyncDataStructure>();
            // A negative message count skips the sync request entirely. A count of 0 still sends
            // an empty list.
            if(count >= 0) {
                SAEmailNotiLogs.LogI(TAG, "NOTIFICATION_SYNC_IND :: send to NS");
                for (SAEmailNotificationJsonDataModel.NotificationSyncList syncList : syncMsg.getMsgSyncList()) {
                    SAEmailSyncDataStructure data1 = new SAEmailSyncDataStructure();
                    data1.setPkgName(syncList.getPkgName());
                    SAEmailNotiLogs.LogI(TAG, "list.getPkgName()" + syncList.getPkgName());
                    data1.setItemList(syncList.getItemID());
                    data1.setmNotiId(syncList.getNotificationID());
                    SAEmailNotiLogs.LogI(TAG, "list.getNotificationID()" + syncList.getNotificationID());
                    sendMessage.add(data1);
                }
                sendSyncRequestToNs(sendMessage, 1);
            }
        }else if(strBuf.contains(SAEmailConst.NOTIFICATION_REPLY_REQ)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int appseqID = jsonObject.getInt(SAEmailModel.Accessory_AckMessage.MSG_SEQID);

                SAEmailNotificationJsonDataModel.EmailAckMessage emailAckMsg = new SAEmailNotificationJsonDataModel.EmailAckMessage(appseqID);
                SAEmailNotiLogs.LogD(TAG, "REPLY_REQ_ACK : " + emailAckMsg.toJSON().toString());

                write(mConnectedPeerId, emailAckMsg.toJSON().toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent();
            if(SAEmailConfig.isNewEmail()){
                intent.setAction(SAEmailConst.ACTION_NEW_EMAIL_REPLY_BACKGROUND);
            }else{
                intent.setAction(SAEmailConst.ACTION_EMAIL_REPLY_BACKGROUND);
            }
            intent.putExtra("data", data);

            // The stored signature is attached when preferences are available; otherwise an empty
            // signature is sent.
            SAEmailPreferences aPrefs = SAEmailPreferences.getPreferences(sContext);
            if(aPrefs != null){
                intent.putExtra("signature", aPrefs.getSignturePref());
            }else{
                intent.putExtra("signature", "");
            }
            BroadcastHelper.sendBroadcast(sContext, intent);
        }else if(strBuf.contains(SAEmailConst.NOTIFICATION_INIT_REQ)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int appseqID = jsonObject.getInt(SAEmailModel.Accessory_AckMessage.MSG_SEQID);

                SAEmailNotificationJsonDataModel.EmailAckMessage emailAckMsg = new SAEmailNotificationJsonDataModel.EmailAckMessage(appseqID);
                SAEmailNotiLogs.LogD(TAG, "INIT_REQ_ACK : " + emailAckMsg.toJSON().toString());

                write(mConnectedPeerId, emailAckMsg.toJSON().toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject paramJsonObject = jsonObject.getJSONObject("param");

                // isAckSupport is static, so it applies to all instances. If "param" or
                // "ack-support" is missing, the previous value is kept.
                isAckSupport = paramJsonObject.getBoolean("ack-support");
                SAEmailNotiLogs.LogD(TAG, "ack-support :  " + isAckSupport);

            } catch (JSONException e) {

                e.printStackTrace();
            }

            // After the ack, the init response is sent, then account data, then the VIP list.
            sendInitResponse();
            sendInitAccount();
            initVIPListItem();
            // Config transport 0 is set only for transport type 2, so the message DB refresh and
            // state response happen only on that link.
            if(SAEmailConfig.getTransportType() == SAEmailConfig.TRANSPORT_TYPE_BT){
                new SAEmailDataEmail(sContext).updateMessageDBState();
                sendEmailStateResponse(true);
            }

        }else if(strBuf.contains(SAEmailConst.NOTIFICATION_MOREOVER_REQ)) {
            sendMoreoverResponse(data);
        }else if(strBuf.contains(SAEmailConst.NOTIFICATION_SEND_REQ)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int appseqID = jsonObject.getInt(SAEmailModel.Accessory_AckMessage.MSG_SEQID);

                SAEmailNotificationJsonDataModel.EmailAckMessage emailAckMsg = new SAEmailNotificationJsonDataModel.EmailAckMessage(appseqID);
                SAEmailNotiLogs.LogD(TAG, "SEND_REQ_ACK : " + emailAckMsg.toJSON().toString());

                write(mConnectedPeerId, emailAckMsg.toJSON().toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent();
            if(SAEmailConfig.isNewEmail()){
                intent.setAction(SAEmailConst.ACTION_NEW_EMAIL_SEND_BACKGROUND);
            }else{
                intent.setAction(SAEmailConst.ACTION_EMAIL_SEND_BACKGROUND);
            }
            intent.putExtra("data", data);

            SAEmailPreferences aPrefs = SAEmailPreferences.getPreferences(sContext);
            if(aPrefs != null){
                intent.putExtra("signature", aPrefs.getSignturePref());
            }else{
                intent.putExtra("signature", "");
            }
            BroadcastHelper.sendBroadcast(sContext, intent);
        }else if(strBuf.contains(SAEmailConst.EMAIL_GETRECIPIENTS_REQ)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int appseqID = jsonObject.getInt(SAEmailModel.Accessory_AckMessage.MSG_SEQID);

                SAEmailNotificationJsonDataModel.EmailAckMessage emailAckMsg = new SAEmailNotificationJsonDataModel.EmailAckMessage(appseqID);
                SAEmailNotiLogs.LogD(TAG, "GETRECIPIENTS_REQ_ACK : " + emailAckMsg.toJSON().toString());

                write(mConnectedPeerId, emailAckMsg.toJSON().toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendGetRecipientsResponse(data);
        }else if(strBuf.contains(SAEmailConst.EMAIL_ORIGINALMSG_REQ)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int appseqID = jsonObject.getInt(SAEmailModel.Accessory_AckMessage.MSG_SEQID);

                SAEmailNotificationJsonDataModel.EmailAckMessage emailAckMsg = new SAEmailNotificationJsonDataModel.EmailAckMessage(appseqID);
                SAEmailNotiLogs.LogD(TAG, "ORIGINALMSG_REQ_ACK : " + emailAckMsg.toJSON().toString());

                write(mConnectedPeerId, emailAckMsg.toJSON().toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // API 19 and up only. On older releases the request is acked but gets no response.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                sendOriginalMsgCheckResponse(data);
            }
        }else if(strBuf.contains(SAEmailConst.EMAIL_SHOWONDEVICE_IND)){
            showOnDevice(data);
        }else if(strBuf.contains(SAEmailConst.NOTIFICATION_IRM_REQ)){
            try {
                JSONObject jsonObject = new JSONObject(data);
                int appseqID = jsonObject.getInt(SAEmailModel.Accessory_AckMessage.MSG_SEQID);

                SAEmailNotificationJsonDataModel.EmailAckMessage emailAckMsg = new SAEmailNotificationJsonDataModel.EmailAckMessage(appseqID);
                SAEmailNotiLogs.LogD(TAG, "IRM_REQ_ACK : " + emailAckMsg.toJSON().toString());

                write(mConnectedPeerId, emailAckMsg.toJSON().toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendQueryIRMRespense(data);
        }else if(strBuf.contains(SAEmailConst.NOTIFICATION_MULTI_REQ)){
            try {
                JSONObject jsonObject = new JSONObject(data);
                int appseqID = jsonObject.getInt(SAEmailModel.Accessory_AckMessage.MSG_SEQID);

                SAEmailNotificationJsonDataModel.EmailAckMessage emailAckMsg = new SAEmailNotificationJsonDataModel.EmailAckMessage(appseqID);
                SAEmailNotiLogs.LogD(TAG, "IRM_REQ_ACK : " + emailAckMsg.toJSON().toString());

                write(mConnectedPeerId, emailAckMsg.toJSON().toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            //For KLP
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                sendEASmailInfoResponse(data);
            }
        }else if(strBuf.contains(SAEmailConst.EMAIL_LAUNCH_COMPSER_REQ)){
            launchComposerActivity(data);
        }
    }

    private void IncomingMessageFromEasConsumer(String peerID,long channelID, String data) {
        // This handler does not update mConnectedPeerId. Its ack goes to whichever peer last sent
        // through IncomingMessage() or last connected.
        SAEmailNotiLogs.LogI(TAG, " This is response received" + data);
        SAEmailNotiLogs.LogI(TAG, "incoming data on channel = " + channelID + ": from peer =" + peerID);
        String strBuf = new String(data);
        if(strBuf.contains(SAEmailConst.EMAIL_IT_POLICY_RES)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int appseqID = jsonObject.getInt(SAEmailModel.Accessory_AckMessage.MSG_SEQID);

                SAEmailNotificationJsonDataModel.EmailAckMessage emailAckMsg = new SAEmailNotificationJsonDataModel.EmailAckMessage(appseqID);
                SAEmailNotiLogs.LogD(TAG, "IRM_REQ_ACK : " + emailAckMsg.toJSON().toString());

                write(mConnectedPeerId, emailAckMsg.toJSON().toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject paramJsonObject = jsonObject.getJSONObject("param");
                boolean policyResult = paramJsonObject.getBoolean("result");
                // Only an explicit false result re-sends the policy. A parse failure or a true
                // result sends nothing.
                if(policyResult == false){
                    mEASPolicyCheckObserver.sendPolicy();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the phone's composer with the recipients from param.toList. Any failure, including
     * malformed JSON, is only printed, and no composer is launched.
     */
    private void launchComposerActivity(String jsonStr) {
        SAEmailNotiLogs.LogD(TAG, "launchComposerActivity()");

        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            jsonobj = jsonobj.getJSONObject("param");

            JSONArray jsonArray = jsonobj.getJSONArray("toList");
            String[] toArgument;
            if (jsonArray != null) {
                toArgument = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    toArgument[i] = jsonArray.getString(i);
                }
            } else {
                toArgument = new String[0];
            }
            Intent intent = new Intent();

            // New email with one APK uses the provider package. New email split across APKs uses
            // the composer package. Anything else goes to the legacy email package.
            if(SAEmailConfig.isNewEmail()) {
                if(SAEmailConfig.isOneApkEmail()){
                    intent.setComponent(new ComponentName(
                            "com.samsung.android.email.provider",
                            "com.samsung.android.email.composer.activity.MessageCompose"));
                }
                else {
                    intent.setComponent(new ComponentName(
                            "com.samsung.android.email.composer",
                            "com.samsung.android.email.composer.activity.MessageCompose"));
                }
            }
            else {
                intent.setClassName("com.android.email", "com.android.email.activity.MessageCompose");
            }

            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, toArgument);
            addDefaultFlag(intent);

            PowerManager powerMan = (PowerManager) sContext.getSystemService(Context.POWER_SERVICE);
            // The 5000 ms timeout lets the wake lock release itself, so no release call is needed.
            // The screen is woken and the keyguard dismissed before startActivity so the composer
            // shows over the lock screen.
            PowerManager.WakeLock wakeLock = powerMan.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
            wakeLock.acquire(5000);

            dismissKeyguard();

            sContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the legacy, then the 5APK sync, then the one-APK provider package, and uses the first
     * one installed. If none is found, the code stays -1 and reply support is off.
     */
    public static boolean checkEmailVersion(final Context context) {
        int emailVersionCode = -1;

        try {
            final PackageInfo apkinfo = context.getPackageManager().getPackageInfo(
                    "com.android.email", PackageManager.GET_META_DATA);
            SAEmailNotiLogs.LogD(TAG, "Email is legacy type.");
            emailVersionCode = apkinfo.versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            try {
                final PackageInfo apkinfo = context.getPackageManager().getPackageInfo(
                        "com.samsung.android.email.sync", PackageManager.GET_META_DATA);
                SAEmailNotiLogs.LogD(TAG, "Email is 5APK type.");
                emailVersionCode = apkinfo.versionCode;
            } catch (final PackageManager.NameNotFoundException e1) {
                try {
                    final PackageInfo apkinfo = context.getPackageManager().getPackageInfo(
                            "com.samsung.android.email.provider",
                            PackageManager.GET_META_DATA);
                    SAEmailNotiLogs.LogD(TAG, "Email is one apk type.");
                    emailVersionCode = apkinfo.versionCode;
                } catch (final PackageManager.NameNotFoundException e2) {
                    e2.printStackTrace();
                    SAEmailNotiLogs.LogD(TAG, "Email type is ambiguous.");
                }
            }
        }

        // Reply is supported only above 4420000. For example, 4420000 gives false and 4420001
        // gives true.
        if (emailVersionCode <= 4420000) {
            mIsReplySupport = false;
        } else {
            mIsReplySupport = true;
        }

        SAEmailNotiLogs.LogD(TAG, "Email  ReplySupport :" + mIsReplySupport);
        return mIsReplySupport;
    }

    private boolean write(String connectedPeerId, String sendDatas) {
        return write(connectedPeerId, sendDatas, null);
    }

    /**
     * Only queues the payload on the send handler, and nothing is queued while mConnectionsMap is
     * null. The return value never reports delivery.
     */
    private boolean write(String connectedPeerId, String sendDatas, SAEmailModel.SendFinishedListener listener) {
        if (null != mConnectionsMap) {
            Message msg = mSendHandler.obtainMessage(REQUEST_SEND, Integer.parseInt(connectedPeerId));
            msg.obj = new SAEmailModel.SendMessageStruct(connectedPeerId, 0L, sendDatas, listener);

            mSendHandler.sendMessage(msg);
        }
        return false;
    }

    /**
     * Sends on channel 100 straight away. Returns true only when a connection exists for the peer
     * and secureSend does not throw IOException.
     */
    private static boolean writeToEASConsumer(String connectedPeerId, String sendDatas) {
        boolean ret = false;

        if (null != mConnectionsMap) {
            SAEmailNotiLogs.LogD(TAG, "writeToEASConsumer start -- ConnectedPeerId:" + connectedPeerId);
            SANotiProviderConnection uHandler = mConnectionsMap.get(Integer.parseInt(connectedPeerId));
            try {
                if (uHandler != null) {
                    SAEmailNotiLogs.LogD(TAG, "write");
                    uHandler.secureSend(100, sendDatas.getBytes());
                    ret = true;
                } else {
                    SAEmailNotiLogs.LogE(TAG, "Connection was not established yet.");
                }
            } catch (IOException e) {
                SAEmailNotiLogs.LogE(TAG, "Channel IO error while send");
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns true only when the query yields no cursor or no rows. If the query throws, the
     * account is treated as still present.
     */
    private boolean checkAccountDeleted(int accoutId) {

        SAEmailNotiLogs.LogD(TAG, "Check if there is account : " + accoutId);

        Uri accountUri = SAEmailConfig.getAccountUri();
        Cursor srCursor = null;
        try {
            srCursor = sContext.getContentResolver().query(
                    accountUri,
                    null,
                    "_id =" + accoutId,
                    null,
                    null);
            if (srCursor != null && srCursor.getCount() > 0) {
                srCursor.moveToFirst();
                int addrcolindex = srCursor.getColumnIndex("emailAddress");
                String emailAddr = srCursor.getString(addrcolindex);
                SAEmailNotiLogs.LogD(TAG, emailAddr);
                SAEmailNotiLogs.LogD(TAG, accoutId + " account checked");
                return false;
            } else {
                SAEmailNotiLogs.LogD(TAG, accoutId + " account deleted");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (srCursor != null && !srCursor.isClosed()) {
                srCursor.close();
                srCursor = null;
            }
        }
    }

    private void NotiComeIn(Intent intent){
        SAEmailNotiLogs.LogD(TAG, "NotiComeIn()");

        String notiPkg = intent.getStringExtra(SAEmailNotiNsSync.EXTRA_PACKAGE_NAME);
        int[] item_id = intent.getIntArrayExtra(SAEmailNotiNsSync.EXTRA_ITEM_ID);

        int notificationId = intent.getIntExtra(SAEmailNotiNsSync.EXTRA_ID, 0);
        // Mail notification ids start at 1073741824; the offset is the account id
        if(notificationId < NOTIFICATION_ID_BASE){
            return;
        }

        // The account id is the offset from the base. For example, notification id 1073741829
        // gives account 5.
        int accountId = notificationId - NOTIFICATION_ID_BASE;
        boolean isInit = intent.getBooleanExtra("NOTIFICATION_INIT_SYNC", false);
        // The preference is set before any of the checks below, so it is recorded even when
        // nothing is sent.
        SAEmailPreferences
                .getPreferences(sContext)
                .setNotificationPref(accountId, true);

        SAEmailDataEmail emailData = new SAEmailDataEmail(sContext);
        boolean isEasAccount = emailData.isITPolicyAccount(notificationId);
        boolean notiTypeDistinguish = intent.getBooleanExtra(SAEmailNotiNsSync.EXTRA_TYPE_DISTINGUISH, true);

        notiPkg = notiPkg != null ? notiPkg : "";
        // A missing id array becomes the single item 0, so it still passes through the
        // already-alerted filter.
        item_id = item_id != null ? item_id : new int[]{0};
        SAEmailNotiLogs.LogD(TAG, "Before check Item id: " + notiPkg + "-_-" + item_id.length + "-_-" + notiTypeDistinguish + "-_-" + notificationId + "-_-" + isEasAccount);
        // Drops ids already stored in the alert table. Returns before any gate if nothing new is
        // left.
        item_id = checkItemAlreadyAlerted(item_id);
        if (item_id.length == 0) return;

        SAEmailNotiLogs.LogD(TAG, "Send checked item id: " + notiPkg + "-_-" + item_id.length + "-_-" + notiTypeDistinguish + "-_-" + notificationId + "-_-" + isEasAccount);

        if (!getNotificationEnabled()) {
            SAEmailNotiLogs.LogD(TAG, "there are no device to send message");
            return;
        }

        if (!SAEmailAccountInfoXml.isXmlAccountChecked(accountId, sContext)) {
            SAEmailNotiLogs.LogD(TAG, "check is false, not allow to sendAlertData for this account");
            return;
        }

        // While the phone is in use, or the accessory is not worn, only sIsAlerted is set. The
        // items are not recorded, so a later intent with the same ids is not filtered out.
        if (!isInit && mNotiUtils.isDeviceActive() && !canSendMsgAlsoWhileUsingPhone()) {
            sIsAlerted = true;
            SAEmailNotiLogs.LogD(TAG, "ACTIVE so, sIsAlerted:" + sIsAlerted);
            return;
        }

        if (canSendMsgOnlyWearingGear() && !SAEmailConfig.isWearOn) {
            sIsAlerted = true;
            SAEmailNotiLogs.LogD(TAG, "wear off status, so sIsAlerted:" + sIsAlerted);
            return;
        }
        requestConnect();
        // Items are recorded before sending. A repeat intent for them is dropped even if this send
        // fails, until deleteAlertedItem clears the rows for this notification.
        updateAlertedItem(item_id, notificationId);
        sendAlertData(notiPkg, item_id, notificationId, accountId, isEasAccount, notiTypeDistinguish);
    }

    /**
     * Returns the input ids minus those present in the alert table, in their original order. Each
     * stored row removes only the first matching copy, so a duplicate input id can survive.
     */
    private int[] checkItemAlreadyAlerted(int[] item_ids) {
        int[] result;

        List<Integer> my_list = new ArrayList<Integer>();
        for (int i = 0; i < item_ids.length; i++) {
            my_list.add(item_ids[i]);
        }

        // Reads the whole alert table, not only rows for this notification.
        Cursor resultCount = sContext.getContentResolver().query(SAEmailNsyncAlertInfo.CONTENT_URI, null, null, null, null);

        if (resultCount != null && resultCount.getCount() > 0) {
            resultCount.moveToFirst();
            do {
                int item_id = resultCount.getInt(resultCount.getColumnIndex("item_id"));
                int id = my_list.indexOf(item_id);

                if (id != -1) {
                    // id is the position from indexOf, so remove(int) drops that position, not the
                    // value.
                    my_list.remove(id);
                }
            } while (resultCount.moveToNext());
        }

        result = new int[my_list.size()];
        for (int i = 0; i < my_list.size(); i++) {
            result[i] = my_list.get(i);
        }

        if (resultCount != null && !resultCount.isClosed()) {
            resultCount.close();
            resultCount = null;
        }

        return result;
    }

    /**
     * One insert per item, tagged with the notification id so deleteAlertedItem can clear them as
     * a group. Batch failures are only printed.
     */
    private void updateAlertedItem(int[] item_ids, int notificationId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (int i = 0; i < item_ids.length; i++) {
            ContentProviderOperation.Builder alertInfoBuilder =
                    ContentProviderOperation.newInsert(
                            SAEmailNsyncAlertInfo.CONTENT_URI);
            alertInfoBuilder.withValue("item_id", item_ids[i]);
            alertInfoBuilder.withValue("notification_id", notificationId);
            operations.add(alertInfoBuilder.build());
        }
        try {
            sContext.getContentResolver().applyBatch(SAEmailNSyncInfo.AUTHORITY, operations);
            SAEmailNotiLogs.LogD(TAG, "updateAlertedItem:" + notificationId);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        operations.clear();
    }

    /**
     * Rows are written with isNotDeleted = 1, which keeps them out of deleteEmailStateItem. That
     * method deletes only rows where the flag is 0.
     */
    private void insertMsgStateItem(ArrayList<SAEmailNotificationDataStructure> emailList, int notificationId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        for (SAEmailNotificationDataStructure emailNotification : emailList) {
            ContentProviderOperation.Builder stateListChangeBuilder =
                    ContentProviderOperation.newInsert(
                            SAEmailStateInfo.CONTENT_URI);
            stateListChangeBuilder.withValue("item_id", emailNotification.getItemId());
            stateListChangeBuilder.withValue("flagRead", (emailNotification.isRead() ? 1 : 0));
            stateListChangeBuilder.withValue("flagStatus", emailNotification.getFavorite());
            stateListChangeBuilder.withValue("irm", emailNotification.getIRM());
            stateListChangeBuilder.withValue("isNotDeleted", 1);   // Used for Delete operation
            operations.add(stateListChangeBuilder.build());
        }
        try {
            sContext.getContentResolver().applyBatch(SAEmailNSyncInfo.AUTHORITY, operations);
            SAEmailNotiLogs.LogD(TAG, "insertMsgStateItem:" + notificationId);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        operations.clear();
    }

    /**
     * Clearing these rows makes the items eligible for alerting again in checkItemAlreadyAlerted.
     */
    private void deleteAlertedItem(int notificationId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        String selection = "notification_id =? ";
        String[] selectionArgs = {String.valueOf(notificationId)};

        ContentProviderOperation.Builder alertInfoBuilder =
                ContentProviderOperation.newDelete(
                        SAEmailNsyncAlertInfo.CONTENT_URI);
        alertInfoBuilder.withSelection(selection, selectionArgs);

        operations.add(alertInfoBuilder.build());
        try {
            sContext.getContentResolver().applyBatch(SAEmailNSyncInfo.AUTHORITY, operations);
            SAEmailNotiLogs.LogD(TAG, "deleteAlertedItem:" + notificationId);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        operations.clear();
    }

    /**
     * Removes every state row for the account, whatever its isNotDeleted value.
     */
    private void deleteEmailStateItembyAccountDelete(int accountId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        String selection = "accountId =? ";
        String[] selectionArgs = {String.valueOf(accountId)};

        ContentProviderOperation.Builder stateListChangeBuilder =
                ContentProviderOperation.newDelete(
                        SAEmailStateInfo.CONTENT_URI);
        stateListChangeBuilder.withSelection(selection, selectionArgs);
        operations.add(stateListChangeBuilder.build());
        try {
            sContext.getContentResolver().applyBatch(SAEmailNSyncInfo.AUTHORITY, operations);
            SAEmailNotiLogs.LogD(TAG, "deleteAlertedItem:" + accountId);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        operations.clear();
    }

    /**
     * Deletes only state rows whose isNotDeleted is 0.
     */
    private void deleteEmailStateItem() {
        SAEmailNotiLogs.LogD(TAG, "deleteEmailStateItem()");
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        String selection = "isNotDeleted =? ";
        String[] selectionArgs = {String.valueOf(0)};

        ContentProviderOperation.Builder stateListChangeBuilder =
                ContentProviderOperation.newDelete(
                        SAEmailStateInfo.CONTENT_URI);
        stateListChangeBuilder.withSelection(selection, selectionArgs);
        operations.add(stateListChangeBuilder.build());

        try {
            sContext.getContentResolver().applyBatch(SAEmailNSyncInfo.AUTHORITY, operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        operations.clear();
    }

    /**
     * Sets irm to -1 on each listed item's state row. An empty array applies an empty batch.
     */
    private void updateIrmStateItem(int[] itemIds) {
        SAEmailNotiLogs.LogD(TAG, "updateIrmStateItem()");
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        for (int itemId : itemIds) {
            String selection = "item_id =? ";
            String[] selectionArgs = {String.valueOf(itemId)};

            ContentProviderOperation.Builder stateListChangeBuilder =
                    ContentProviderOperation.newUpdate(
                            SAEmailStateInfo.CONTENT_URI);
            stateListChangeBuilder.withSelection(selection, selectionArgs);
            stateListChangeBuilder.withValue("irm", -1);
            operations.add(stateListChangeBuilder.build());
        }

        try {
            sContext.getContentResolver().applyBatch(SAEmailNSyncInfo.AUTHORITY, operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        operations.clear();
    }

    /**
     * If the JSON cannot be parsed, originalMsgId stays 0, and both the message lookup and the IRM
     * flag use id 0.
     */
    private void sendEASmailInfoResponse(String jsonStr) {
        SAEmailNotiLogs.LogD(TAG, "sendEASmailInfoResponse()");

        int sn = SAEmailProviderImpl.mSeqId;
        long originalMsgId = 0;

        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            jsonobj = jsonobj.getJSONObject("param");
            originalMsgId = jsonobj.getLong("originalMsgId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean isDeleted = false;

        try {
            Cursor c  = sContext.getContentResolver().query(SAEmailConfig.getMessageUri(),
                    null,
                    "_id" + "=" + originalMsgId,
                    null,
                    null);
            // A null cursor counts as deleted. If the query throws, isDeleted stays false.
            if (c != null) {
                try {
                    isDeleted = c.getCount() <= 0;
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            } else {
                isDeleted = true;
            }

        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "Exeption = " + e.toString());
        }
        IRMEnforcer enforcer = IRMEnforcer.getInstance(sContext);
        int irmLicenseFlag = enforcer.getIRMLicenseFlag(originalMsgId);
        SAEmailComposeJsonDataModel.MultiMsgResponseParam param = new SAEmailComposeJsonDataModel.MultiMsgResponseParam(isDeleted, irmLicenseFlag, originalMsgId);
        SAEmailComposeJsonDataModel.MultiMsgResponseMessage message = new SAEmailComposeJsonDataModel.MultiMsgResponseMessage(param, sn);

        String sendDatas = null;
        try {
            sendDatas = message.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SAEmailNotiLogs.LogV(TAG, ">>> Text sendEASmailInfoResponse message: " + sendDatas);
        // The sequence number advances even when serialization failed and nothing is sent.
        SAEmailProviderImpl.mSeqId += 1;

        if(sendDatas != null) {
            // Peers with ack support get the model through sendEmailData. Otherwise the raw JSON
            // is queued to the recorded peer.
            if(isAckSupport){
                sendEmailData(message);
            } else {
                write(mConnectedPeerId, sendDatas);
            }
        }
    }

    /**
     * Same flow as sendEASmailInfoResponse, but without the message-exists lookup: only the IRM
     * flag is returned.
     */
    private void sendQueryIRMRespense(String jsonStr) {
        SAEmailNotiLogs.LogD(TAG, "sendQueryIRMRespense()");

        int sn = SAEmailProviderImpl.mSeqId;
        long originalMsgId = 0;
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            jsonobj = jsonobj.getJSONObject("param");
            originalMsgId = jsonobj.getLong("originalMsgId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        IRMEnforcer enforcer = IRMEnforcer.getInstance(sContext);
        int irmLicenseFlag = enforcer.getIRMLicenseFlag(originalMsgId);

        SAEmailComposeJsonDataModel.IRMMessageParam param = new SAEmailComposeJsonDataModel.IRMMessageParam(irmLicenseFlag, originalMsgId);
        SAEmailComposeJsonDataModel.IRMMessage message = new SAEmailComposeJsonDataModel.IRMMessage(param, sn);

        String sendDatas = null;
        try {
            sendDatas = message.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SAEmailNotiLogs.LogV(TAG, ">>> Text sendQueryIRMRespense message: " + sendDatas);
        // Bumped whether or not sendDatas was produced.
        SAEmailProviderImpl.mSeqId += 1;

        if(sendDatas != null) {
            if(isAckSupport){
                sendEmailData(message);
            } else {
                write(mConnectedPeerId, sendDatas);
            }
        }
    }

    /* packaging json data for moreover event and write it
     * @param jsonArray, it holds json data
     */
    private void sendMoreoverResponse(String jsonArray) {

        // Reads the requested message id, account, cut range and already-known image content IDs
        // from the request. It then returns that slice of the body plus the images still missing.
        SAEmailNotiLogs.LogD(TAG, "sendMoreoverResponse()");

        // These defaults stand when parsing fails. Fields read before the failing key keep their
        // parsed values.
        long original_index = 0;
        String account_id = "";
        int last_index = 0, start_index = -1;
        String[] imageCampId = null;
        ArrayList<SAEmailNotificationJsonDataModel.ImageDataList> list = new ArrayList<SAEmailNotificationJsonDataModel.ImageDataList>();

        try {
            JSONObject jsonObject = new JSONObject(jsonArray);
            JSONObject paramJsonObject = jsonObject.getJSONObject("param");

            original_index = paramJsonObject.getLong("original-msg-id");
            account_id = paramJsonObject.getString("account-id");
            last_index = paramJsonObject.getInt("last-index");

            start_index = paramJsonObject.getInt("start-index");

            JSONArray tempJsonArray = paramJsonObject.getJSONArray("imageCids");
            if (null != tempJsonArray) {
                imageCampId = new String[tempJsonArray.length()];
                for (int i = 0; i < tempJsonArray.length(); i++) {
                    String temp = tempJsonArray.getString(i);
                    imageCampId[i] = temp;
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        String moreoverMessage = "";
        String htmlBodyText = null;

        // ----------------------------------------------------------------------------------------------------------- DB SET
        final ContentResolver resolver = sContext.getContentResolver();
        Cursor bodyCursor = null;

        try {
            bodyCursor = resolver.query(SAEmailConfig.getBodyUri(), null, "messageKey=" + original_index, null, null);

            if (bodyCursor != null && bodyCursor.moveToFirst()) {
                moreoverMessage = bodyCursor.getString(bodyCursor.getColumnIndex("textContent"));
                htmlBodyText = bodyCursor.getString(bodyCursor.getColumnIndex("htmlContent"));

                if ((htmlBodyText != null) && (!htmlBodyText.equals(""))) {

                    SAEmailNotiLogs.LogV(TAG, ">>> has htmlMsg");
                    moreoverMessage = SAEmailDataEmailSnippet.fromHtmlTextWithImage(htmlBodyText, htmlBodyText.length());

                    if (SAEmailDataEmail.parseHtmlATag(htmlBodyText.toUpperCase())) {
                        SAEmailNotiLogs.LogD(TAG, "body has image");
                    } else {
                        SAEmailNotiLogs.LogD(TAG, "body does not contain image");
                    }
                }
            } else {
                moreoverMessage = "";
            }
            SAEmailDataEmail emailDataJson = new SAEmailDataEmail(sContext);
            List<String> imgscidList = SAEmailDataEmail.parseImageDatafromCid(moreoverMessage);
            // Content IDs the peer already holds are removed, so only images it still lacks are
            // fetched.
            if (null != imageCampId) {
                for (int j = 0; j < imageCampId.length; j++) {
                    if (imgscidList.contains(imageCampId[j]))
                        imgscidList.remove(imageCampId[j]);
                }
            }

            // With no images left, a single placeholder entry with empty fields and size 0 is
            // sent, so the list is never empty.
            if (imgscidList.size() > 0) {
                list = emailDataJson.getImageData(imgscidList, original_index);
            } else {
                final SAEmailNotificationJsonDataModel.ImageDataList imageDataList = new SAEmailNotificationJsonDataModel.ImageDataList();
                imageDataList.setContentData("");
                imageDataList.setContentId("");
                imageDataList.setContentName("");
                imageDataList.setContentSize(0);
                imageDataList.setContentType("");
                list.add(imageDataList);
            }

            char[] tempString = moreoverMessage.toCharArray();
            SAEmailNotiLogs.LogV(TAG, ">>> tempString.length =  " + tempString.length + " last_index  = " + last_index);

            // a body shorter than the requested index is sent whole and marked with -1
            int tag_index = last_index;
            // Worked numbers: a 1000-char body with last_index 500 keeps chars 0..499 and ends in
            // "<tag:thisisover500>". A 300-char body with the same request keeps all 300 chars and
            // ends in "<tag:thisisover-1>".
            if (tempString.length < last_index) {
                tag_index = tempString.length;
                last_index = -1;
            }
            SAEmailNotiLogs.LogV(TAG, ">>> tag_index" + last_index);

            char[] smallString = new char[tag_index];
            for (int ii = 0; ii < tag_index; ii++) {
                smallString[ii] = tempString[ii];
            }

            SAEmailNotiLogs.LogV(TAG, ">>> start_index" + start_index);
            // A start_index of -1 means "from the beginning". For example, start 200 with the
            // 500-char cut sends chars 200..499, which is 300 chars. Any other negative start
            // makes the String constructor throw, and the catch below then sends the -2 marker.
            if (start_index != -1) {
                SAEmailNotiLogs.LogV(TAG, ">>> start_index = " + start_index + " smallMsg.length = " + smallString.length);
                // A start at or past the cut gives an empty body, but the end tag is still
                // appended so the peer can see where the body stops.
                if (start_index < smallString.length) {
                    moreoverMessage = new String(smallString, start_index, smallString.length - start_index);
                } else {
                    moreoverMessage = "";
                }
                moreoverMessage += "<tag:thisisover" + last_index + ">";
            } else {
                String smallMegs = new String(smallString, 0, smallString.length);
                moreoverMessage = smallMegs + "<tag:thisisover" + last_index + ">";
            }
            SAEmailNotiLogs.LogV(TAG, ">>> textContent " + moreoverMessage);
            if (bodyCursor != null) {
                bodyCursor.close();
            }
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "Exeption = " + e.toString());
            if (bodyCursor != null) {
                try {
                    bodyCursor.close();
                } catch (Exception ignored) {
                    SAEmailNotiLogs.LogE(TAG, "Exception = " + e.toString());
                }
            }
            // Any failure while reading or cutting the body replaces it with the -2 end tag alone.
            // The image list keeps whatever it held at that point.
            moreoverMessage = "<tag:thisisover" + -2 + ">";
        }

        // ----------------------------------------------------------------------------------------------------------- DB END
        SAEmailNotificationJsonDataModel.MoreoverReqMessageParam paramObject = new SAEmailNotificationJsonDataModel.MoreoverReqMessageParam(account_id, moreoverMessage, original_index, list);

        SAEmailNotificationJsonDataModel.MoreoverReqMessage reqMoreoverMessage = new SAEmailNotificationJsonDataModel.MoreoverReqMessage(paramObject, mSeqId);
        String jsonString = null;

        try {
            JSONObject rst = (JSONObject) reqMoreoverMessage.toJSON();
            jsonString = rst.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SAEmailNotiLogs.LogV(TAG, ">>> Text " + "sendMoreoverResponse" + " message: " + jsonString);
        // The sequence number advances even when serialization failed and nothing is sent.
        mSeqId = mSeqId + 1;

        if (null != jsonString) {
            // With ack support the model object goes through sendEmailData. Otherwise the raw JSON
            // text is written to the connected peer.
            if (isAckSupport) {
                sendEmailData(reqMoreoverMessage);
            } else {
                write(mConnectedPeerId, jsonString);
            }
        }
    }

    /* packaging json data for email state request event
     * @param forceSync, it holds whether email state need to be handled forcefully even though state is not changed.
     */

    private void sendEmailStateResponse(boolean forceSync) {
        SAEmailNotiLogs.LogD(TAG, "sendEmailStateResponse()");
        JSONArray unreadJsonArray = new JSONArray();
        JSONArray readJsonArray = new JSONArray();
        JSONArray flaggedJsonArray = new JSONArray();
        JSONArray unflaggedJsonArray = new JSONArray();
        JSONArray statusJsonArray = new JSONArray();
        JSONArray notDeletedArray = new JSONArray();
        JSONArray irmDataArray = new JSONArray();

        SAEmailSyncJsonDataModel.MessageItemParam messageItemParamUnread = null;
        SAEmailSyncJsonDataModel.MessageItemParam messageItemParamRead = null;
        SAEmailSyncJsonDataModel.MessageItemParam messageItemParamFlagged = null;
        SAEmailSyncJsonDataModel.MessageItemParam messageItemParamUnflagged = null;
        SAEmailSyncJsonDataModel.MessageItemParam messageItemParamStatus = null;
        SAEmailSyncJsonDataModel.MessageItemParam messageItemParamInotDeleted = null;
        SAEmailSyncJsonDataModel.MessageItemParam messageItemParamIrmData = null;

        SAEmailSyncJsonDataModel.StateSyncMessageParam stateItemParam = null;
        int[] deleteMsgID = null;
        int[] irmIsNotEnabledMsgID = null;

        ContentResolver resolver = sContext.getContentResolver();
        Cursor curState = resolver.query(SAEmailStateInfo.CONTENT_URI, null, null, null, null);
        int itemID;
        long unRead = -1;
        long flagged = -1;
        long isNotDeleted = -1;
        long isEAS = 0;
        long irmDataOfMessageKey = -1;
        long irmDeleteFlag = -1;

        if (curState != null && curState.getCount() > 0) {
            int itemDeleted = 0;
            int irmIsNotEnabled = 0;
            curState.moveToFirst();
            // Both ID arrays are sized to the full row count, and slots past the last match stay
            // 0. Their length checks below therefore hold whenever the cursor returned rows.
            deleteMsgID = new int[curState.getCount()];
            irmIsNotEnabledMsgID = new int[curState.getCount()];

            do {
                itemID = curState.getInt(curState.getColumnIndex("item_id"));
                unRead = curState.getLong(curState.getColumnIndex("flagRead"));
                flagged = curState.getLong(curState.getColumnIndex("flagStatus"));
                isNotDeleted = curState.getLong(curState.getColumnIndex("isNotDeleted"));
                isEAS = curState.getLong(curState.getColumnIndex("isEAS"));
                irmDataOfMessageKey = curState.getLong(curState.getColumnIndex("irm"));
                irmDeleteFlag = curState.getLong(curState.getColumnIndex("irmDeleted"));
                // flagRead 0 marks unread, and every other value is treated as read.
                if (unRead == 0) {
                    unreadJsonArray.put(itemID);
                } else {
                    readJsonArray.put(itemID);
                }

                // For EAS accounts only flagStatus 2 counts as flagged, and values other than 0
                // and 2 go to the status list. For other accounts any nonzero value is flagged.
                if (isEAS == 0) {
                    if (flagged == 0) {
                        unflaggedJsonArray.put(itemID);
                    } else {
                        flaggedJsonArray.put(itemID);
                    }
                } else {
                    if (flagged == 0) {
                        unflaggedJsonArray.put(itemID);
                    } else if (flagged == 2) {
                        flaggedJsonArray.put(itemID);
                    } else {
                        statusJsonArray.put(itemID);

                    }
                }

                // Rows with isNotDeleted 0 go to notDeletedArray and deleteMsgID. Only rows with
                // isNotDeleted 1 are checked for irm changes.
                if (isNotDeleted == 0) {
                    notDeletedArray.put(itemID);
                    deleteMsgID[itemDeleted++] = itemID;
                }
                //irm
                if ((irmDataOfMessageKey != irmDeleteFlag) && (isNotDeleted == 1)) {
                    irmDataArray.put(itemID);
                    irmIsNotEnabledMsgID[irmIsNotEnabled++] = itemID;
                }

            } while (curState.moveToNext());
        }

        if (null != curState && !curState.isClosed()) {
            curState.close();
        }
        messageItemParamUnread = new SAEmailSyncJsonDataModel.MessageItemParam(unreadJsonArray);
        messageItemParamRead = new SAEmailSyncJsonDataModel.MessageItemParam(readJsonArray);
        messageItemParamFlagged = new SAEmailSyncJsonDataModel.MessageItemParam(flaggedJsonArray);
        messageItemParamUnflagged = new SAEmailSyncJsonDataModel.MessageItemParam(unflaggedJsonArray);
        messageItemParamStatus = new SAEmailSyncJsonDataModel.MessageItemParam(statusJsonArray);
        messageItemParamInotDeleted = new SAEmailSyncJsonDataModel.MessageItemParam(notDeletedArray);
        messageItemParamIrmData = new SAEmailSyncJsonDataModel.MessageItemParam(irmDataArray);
        stateItemParam = new SAEmailSyncJsonDataModel.StateSyncMessageParam(messageItemParamRead, messageItemParamUnread, messageItemParamFlagged, messageItemParamUnflagged,
                messageItemParamStatus, messageItemParamInotDeleted, messageItemParamIrmData);

        SAEmailSyncJsonDataModel.StateSyncMessage reqStateSyncMessage = new SAEmailSyncJsonDataModel.StateSyncMessage(stateItemParam, mSeqId);
        String jsonString = null;
        boolean isSend = false;
        try {
            // The state is sent only when the serialized param differs from the previous snapshot,
            // compared ignoring case. An unforced first call just stores the baseline and sends
            // nothing. A forced call always refreshes the baseline and proceeds.
            if (!forceSync) {
                if (mPreviousStateItem != null) {
                    if (!mPreviousStateItem.equalsIgnoreCase(stateItemParam.toJSON().toString())) {
                        mPreviousStateItem = stateItemParam.toJSON().toString();
                        isSend = true;
                    }
                } else {
                    mPreviousStateItem = stateItemParam.toJSON().toString();
                }
            } else {
                mPreviousStateItem = stateItemParam.toJSON().toString();
            }
            JSONObject rst = (JSONObject) reqStateSyncMessage.toJSON();
            jsonString = rst.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cleanup of deleted and irm rows runs only after a detected change or a forced sync.
        // Otherwise those rows stay and are reported again next time.
        if ((isSend || forceSync) && (null != jsonString)) {
            mSeqId++;
            if (isAckSupport) {
                sendEmailData(reqStateSyncMessage);
            } else {
                write(mConnectedPeerId, jsonString);
            }
            if (null != deleteMsgID && deleteMsgID.length > 0) {
                deleteEmailStateItem();
            }
            if ((null != irmIsNotEnabledMsgID) && (irmIsNotEnabledMsgID.length > 0)) {
                updateIrmStateItem(irmIsNotEnabledMsgID);
            }

        }
    }

    /**
     * Builds the init reply: ack and version support, the account list, and the email app's
     * "support" package list. It uses the current sequence number and then advances it by one.
     */
    private void sendInitResponse() {
        SAEmailNotiLogs.LogD(TAG, "sendInitResponse()");
        List<SAEmailNotificationJsonDataModel.AccountIdList> mAccountIdList;

        boolean isSupportPpp = checkEmailVersion(sContext);
        int seq_ID = mSeqId;

        SAEmailNotiLogs.LogD(TAG, "LOGIN_ACCOUNTS_CHANGED_ACTION");
        // Passing true here and false in sendInitAccount is the only difference in how the two
        // paths reconcile the account XML.
        SAEmailAccountInfoXml.reconcileAccountInfoXml(sContext, true);
        SAEmailAccountInfoXml newXml = new SAEmailAccountInfoXml();
        // When no account XML can be loaded a new one is created, so the account list below may be
        // empty.
        if (!newXml.loadXml(sContext))
            newXml.createXml(sContext);

        mAccountIdList = new ArrayList<SAEmailNotificationJsonDataModel.AccountIdList>();
        SAEmailDataEmail ed = new SAEmailDataEmail(sContext);

        if (newXml.getAccountIds().size() > 0) {
            for (int i = 0; i < newXml.getAccountIds().size(); i++) {
                // EAS accounts carry their EAS policy and a true flag. Other accounts get an empty
                // PolicyDataSet and false.
                if (ed.isEasAccount(newXml.getAccountIds().get(i).getAccountId())) {
                    mAccountIdList.add(new SAEmailNotificationJsonDataModel.AccountIdList(newXml.getAccountIds().get(i).getAccountId(),
                            newXml.getAccountIds().get(i).getDisplayName(),
                            ed.getAccountNamebyId(newXml.getAccountIds().get(i).getAccountId()),
                            ed.getAccountEASpolicy(newXml.getAccountIds().get(i).getAccountId()),
                            SAEmailResourceHelper.getInstance(sContext).getAccountColorInt(newXml.getAccountIds().get(i).getAccountId()), true));

                } else {
                    mAccountIdList.add(new SAEmailNotificationJsonDataModel.AccountIdList(newXml.getAccountIds().get(i).getAccountId(),
                            newXml.getAccountIds().get(i).getDisplayName(),
                            ed.getAccountNamebyId(newXml.getAccountIds().get(i).getAccountId()), new SAEmailNotificationJsonDataModel.PolicyDataSet(),
                            SAEmailResourceHelper.getInstance(sContext).getAccountColorInt(newXml.getAccountIds().get(i).getAccountId()), false));

                }
            }
        }

        JSONArray account_ids = new JSONArray();
        // A JSONException stops the loop, leaving only the accounts added before it.
        try {
            for (SAEmailNotificationJsonDataModel.AccountIdList element : mAccountIdList) {
                account_ids.put(element.toJSON());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String Package = "";
        // The sync package is read first, and the provider package only when sync is not
        // installed. The composer package, when installed, overrides either result.
        if (SAEmailConfig.isNewEmail()) {
            try {
                Bundle metaData = sContext.getPackageManager().getApplicationInfo("com.samsung.android.email.sync", PackageManager.GET_META_DATA).metaData;
                if (null != metaData) {
                    // Concatenating with "" turns a missing "support" value into the text "null".
                    // The composer and legacy lookups do not do this, so a missing value there
                    // leaves Package null.
                    Package = metaData.getString("support") + "";

                }
            } catch (PackageManager.NameNotFoundException e) {
                try {
                    Bundle metaData = sContext.getPackageManager().getApplicationInfo("com.samsung.android.email.provider", PackageManager.GET_META_DATA).metaData;
                    if (null != metaData) {
                        Package = metaData.getString("support") + "";
                    }
                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                }
            }
            try {
                Bundle metaData = sContext.getPackageManager().getApplicationInfo("com.samsung.android.email.composer", PackageManager.GET_META_DATA).metaData;
                if (null != metaData) {
                    Package = metaData.getString("support");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Bundle metaData = sContext.getPackageManager().getApplicationInfo("com.android.email", PackageManager.GET_META_DATA).metaData;
                if (null != metaData) {
                    Package = metaData.getString("support");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        JSONArray packageJson = null;
        if (Package != null) {
            // "support" holds a semicolon-separated list, so "a;b" becomes ["a","b"]. An empty
            // string still yields one empty element, so the longer constructor is used whenever
            // Package is non-null.
            String[] packageArray = Package.split(";");
            packageJson = new JSONArray();
            for (int i = 0; i < packageArray.length; i++) {
                packageJson.put(packageArray[i]);
            }
        }

        SAEmailSyncJsonDataModel.InitSyncMessageParam messageParam;
        // The shorter constructor is used only when Package ended up null.
        if (null != packageJson && packageJson.length() > 0) {
            messageParam = new SAEmailSyncJsonDataModel.InitSyncMessageParam(isAckSupport, isSupportPpp, account_ids, packageJson);
        } else {
            messageParam = new SAEmailSyncJsonDataModel.InitSyncMessageParam(isAckSupport, isSupportPpp, account_ids);
        }

        SAEmailSyncJsonDataModel.InitSyncMessage reqAccountInfoMessage = new SAEmailSyncJsonDataModel.InitSyncMessage(messageParam, seq_ID);

        String jsonString = null;
        try {
            JSONObject rst = (JSONObject) reqAccountInfoMessage.toJSON();
            jsonString = rst.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SAEmailNotiLogs.LogV(TAG, ">>> Text " + "sendReplyInitResponse" + " message: " + jsonString);

        seq_ID = seq_ID + 1;
        mSeqId = seq_ID;
        if (null != jsonString) {
            if (isAckSupport) {
                sendEmailData(reqAccountInfoMessage);
            } else {
                write(mConnectedPeerId, jsonString);
            }

        }
    }

    /**
     * Sends the current account list. Then, if notifications are enabled, it sends an empty sync
     * request with 1 to mark the start of email sync.
     */
    private void sendInitAccount() {
        SAEmailAccountInfoXml.reconcileAccountInfoXml(sContext, false);
        SAEmailAccountInfoXml newXml = new SAEmailAccountInfoXml();
        if (!newXml.loadXml(sContext))
            newXml.createXml(sContext);

        List<SAEmailNotificationJsonDataModel.AccountIdList> mAccountIdList = new ArrayList<SAEmailNotificationJsonDataModel.AccountIdList>();
        SAEmailDataEmail ed = new SAEmailDataEmail(sContext);

        if (newXml.getAccountIds().size() > 0) {
            for (int i = 0; i < newXml.getAccountIds().size(); i++) {
                if (ed.isEasAccount(newXml.getAccountIds().get(i).getAccountId())) {

                    mAccountIdList.add(new SAEmailNotificationJsonDataModel.AccountIdList(newXml.getAccountIds().get(i).getAccountId(), newXml
                            .getAccountIds().get(i).getDisplayName(), ed.getAccountNamebyId(newXml.getAccountIds().get(i).getAccountId()), ed
                            .getAccountEASpolicy(newXml.getAccountIds().get(i).getAccountId()), SAEmailResourceHelper.getInstance(sContext)
                            .getAccountColorInt(newXml.getAccountIds().get(i).getAccountId()), true));

                } else {
                    mAccountIdList.add(new SAEmailNotificationJsonDataModel.AccountIdList(newXml.getAccountIds().get(i).getAccountId(), newXml
                            .getAccountIds().get(i).getDisplayName(), ed.getAccountNamebyId(newXml.getAccountIds().get(i).getAccountId()),
                            new SAEmailNotificationJsonDataModel.PolicyDataSet(), SAEmailResourceHelper.getInstance(sContext).getAccountColorInt(
                            newXml.getAccountIds().get(i).getAccountId()), false));

                }
            }
        }

        sendAccountData(mAccountIdList);

        // indicate email sync start to the accessory
        if (getNotificationEnabled()) {
            sendSyncRequestToNs(new ArrayList<SAEmailSyncDataStructure>(), 1);
        }
    }

    /**
     * Opens the email app on the phone at the message id sent by the peer. The id defaults to -1
     * when the request cannot be parsed.
     */
    private void showOnDevice(String data) {
        SAEmailNotiLogs.LogD(TAG, "showOnDevice()");
        long file_no = 0;
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject paramJsonObject = jsonObject.getJSONObject("param");
            file_no = paramJsonObject.getLong("originalMsgId");
        } catch (JSONException e1) {
            e1.printStackTrace();
            file_no = -1;
        }

        Intent viewIntent = new Intent();
        viewIntent.setAction(Intent.ACTION_VIEW);
        if (SAEmailConfig.isNewEmail()) {
            if (SAEmailConfig.isOneApkEmail()) {
                viewIntent.setComponent(new ComponentName("com.samsung.android.email.provider", "com.samsung.android.email.ui.activity.MessageListXL"));
            } else {
                viewIntent.setComponent(new ComponentName("com.samsung.android.email.ui", "com.samsung.android.email.ui.activity.MessageListXL"));
            }
            addDefaultFlag(viewIntent);
            viewIntent.putExtra("MESSAGE_ID", file_no);

        } else {
            viewIntent.setClassName("com.android.email", "com.android.email.activity.Welcome");
        }

        viewIntent.setType("vnd.android.cursor.item/email");
        viewIntent.putExtra("com.android.email.MessageView_message_id", file_no);
        viewIntent.putExtra("com.android.email.LogProvider", "com.android.email.LogProvider");

        // The 5000 ms timeout lets the wake lock release itself. The screen is woken and the
        // keyguard dismissed before launch so the activity is visible.
        PowerManager.WakeLock mWakeLock = ((PowerManager) sContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
        mWakeLock.acquire(5000);
        dismissKeyguard();

        try {
            addDefaultFlag(viewIntent);
            sContext.startActivity(viewIntent);
        } catch (Exception activityNotFoundException) {
            SAEmailNotiLogs.LogE(TAG, "startActivity : ActivityNotFoundException");
        }
    }

    // Send original msg check response to the Peer
    private void sendOriginalMsgCheckResponse(String data) {

        int seqId = 0;
        SAEmailComposeJsonDataModel.OriginalMsgResponseMessage mOriginalMsgResponseMessage = null;
        String text = null;
        long originalMsgId = 0;
        boolean isDeleted = false;
        SAEmailNotiLogs.LogD(TAG, "sendOriginalMsgCheckResponse()");
        seqId = mSeqId;

        //Json object
        try {
			JSONObject obj = new JSONObject(data);
			originalMsgId = obj.getJSONObject("param").getLong("originalMsgId");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

        try (Cursor cursor = sContext.getContentResolver().query(SAEmailConfig.getMessageUri(), null, "_id" + "=" + originalMsgId, null, null)) {
            if (cursor != null && cursor.getCount() > 0) {
                isDeleted = false;
            } else {
                isDeleted = true;
            }
        } catch (Exception e) {
        	SAEmailNotiLogs.LogE(TAG, "Exeption = " + e.toString());
        }

        SAEmailComposeJsonDataModel.OriginalMsgResponseParam param = new SAEmailComposeJsonDataModel.OriginalMsgResponseParam (isDeleted, originalMsgId);
		mOriginalMsgResponseMessage = new SAEmailComposeJsonDataModel.OriginalMsgResponseMessage(param, seqId);
		try{
			text = mOriginalMsgResponseMessage.toJSON().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		SAEmailNotiLogs.LogV(TAG, ">>> Text sendOriginalMsgCheckResponse message: " + text);
		mSeqId++;
		if (text != null) {
			if (isAckSupport) {
				sendEmailData(mOriginalMsgResponseMessage);
			} else {
				write(mConnectedPeerId, text);
			}
		}
    }


    private void sendGetRecipientsResponse(String data) {

        int seqId = 0;
        SAEmailComposeJsonDataModel.RecipientsResponseMessage mRecipentResponseMessage = null;
        String text = null;
        long originalMsgId = 0;
        JSONArray mToList = new JSONArray();
        JSONArray mCcList = new JSONArray();
        SAEmailNotiLogs.LogD(TAG, "sendGetRecipientsResponse()");
        seqId = mSeqId;

        //Json object
        try {

			JSONObject obj = new JSONObject(data);
			originalMsgId = obj.getJSONObject("param").getLong("originalMsgId");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

        try (Cursor cursor = sContext.getContentResolver().query(SAEmailConfig.getMessageUri(), null, "_id" + "=" + originalMsgId, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String toList = cursor.getString(cursor.getColumnIndex("toList"));
                String ccList = cursor.getString(cursor.getColumnIndex("ccList"));

                // Addresses in the lists are separated by \u0001
                if (toList != null) {
                    String[] list = toList.split("\u0001");
                    for (int i = 0; i < list.length; i++) {
                        mToList.put(list[i]);
                    }
                }
                if (ccList != null) {
                    String[] list = ccList.split("\u0001");
                    for (int i = 0; i < list.length; i++) {
                        mCcList.put(list[i]);
                    }
                }
            }
        } catch (Exception e) {
        	SAEmailNotiLogs.LogE(TAG, "Exeption = " + e.toString());
        }

		SAEmailComposeJsonDataModel.RecipientsResponseMessageParam param = new SAEmailComposeJsonDataModel.RecipientsResponseMessageParam(mToList, mCcList, originalMsgId);
		mRecipentResponseMessage = new SAEmailComposeJsonDataModel.RecipientsResponseMessage(param, seqId);
		try {
			text = mRecipentResponseMessage.toJSON().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		SAEmailNotiLogs.LogV(TAG, ">>> Text sendGetRecipientsResponse message: " + text);
		mSeqId++;
		if (text != null) {
			if (isAckSupport) {
				sendEmailData(mRecipentResponseMessage);
			} else {
				write(mConnectedPeerId, text);
			}
		}
    }


    private void sendReplySentResponse(Intent intent) {

        String text = null;
        String account_address;
        long original_msg_id;
        SAEmailNotiLogs.LogD(TAG, "sendReplySentResponse()");
        if (intent.getStringExtra("account-id") != null) {
            account_address = intent.getStringExtra("account-id");
        } else {
            account_address = "";
        }
        if (account_address.equals("")) {
    		SAEmailNotiLogs.LogV(TAG, ">>> Text sendReplySentResponse message: account_address is empty.");
            return;
        }

        if (intent.getLongExtra("originalMsgId", -1) != -1) {
            original_msg_id = intent.getLongExtra("originalMsgId", -1);
        } else {
            original_msg_id = intent.getLongExtra("original-msg-id", -1);
        }
        if (original_msg_id == 0 || original_msg_id == -1) {
    		SAEmailNotiLogs.LogV(TAG, ">>> Text sendReplySentResponse message: original_msg_id is" + original_msg_id);
        	return;
        }
        int seqId = mSeqId;
		SAEmailComposeJsonDataModel.ReplyResponseMessageParam param = new SAEmailComposeJsonDataModel.ReplyResponseMessageParam(account_address, original_msg_id);
		SAEmailComposeJsonDataModel.ReplyResponseMessage mReplyResponseMessage = new SAEmailComposeJsonDataModel.ReplyResponseMessage(param, seqId);
        try {
            text = mReplyResponseMessage.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

		SAEmailNotiLogs.LogV(TAG, ">>> Text sendReplySentResponse message: " + text);
		mSeqId++;
		if (text != null) {
			if (isAckSupport) {
				sendEmailData(mReplyResponseMessage);
			} else {
				write(mConnectedPeerId, text);
			}
		}
    }

    private void sendSentResponse(Intent intent) {

        String text = null;
        long original_msg_id;
        SAEmailNotiLogs.LogD(TAG, "sendSentResponse()");
        String account_address = intent.getStringExtra("accountAddress");
        if (account_address == null || account_address.equals("")) {
    		SAEmailNotiLogs.LogV(TAG, ">>> Text sendSentResponse message: account_address is empty.");
            return;
        }
        original_msg_id = intent.getLongExtra("originalMsgId", -1);
        if (original_msg_id == 0) {
    		SAEmailNotiLogs.LogV(TAG, ">>> Text sendSentResponse message: original_msg_id is" + original_msg_id);
        	return;
        }
        int seqId = mSeqId;
        String action = intent.getStringExtra("action");
        Boolean result = intent.getBooleanExtra("result", true);
		SAEmailComposeJsonDataModel.SendResponseMessageParam param = new SAEmailComposeJsonDataModel.SendResponseMessageParam(action, result, account_address, original_msg_id);
		SAEmailComposeJsonDataModel.SendResponseMessage mSendResponseMessage = new SAEmailComposeJsonDataModel.SendResponseMessage(param, seqId);
        try {
            text = mSendResponseMessage.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

		SAEmailNotiLogs.LogV(TAG, ">>> Text sendSentResponse message: " + text);
		mSeqId++;
		if (text != null) {
			if (isAckSupport) {
				sendEmailData(mSendResponseMessage);
			} else {
				write(mConnectedPeerId, text);
			}
		}
    }

	private boolean sendNotifcationItemChecked(String appPkgName, int[] NotificationItemId, String uri, int NotificationId,
			boolean isDeleted, int accountId, boolean isChecked) {

        if(SAEmailConfig.isNewEmail()) {
            if(SAEmailConfig.isOneApkEmail()) {
                appPkgName = SAEmailConst.NOTIFICATION_NEWEMAIL_PROVIDER;
            } else {
                appPkgName = SAEmailConst.NOTIFICATION_NEWEMAIL_SYNC;
            }
        }

        if (NotificationItemId == null) {
        	int defaultNotificationItemId[] = {0};
        	NotificationItemId = defaultNotificationItemId;
        }

        // Go on only if a notification is pending for the account or the item was deleted; the pending state is cleared.
        if (!SAEmailPreferences.getPreferences(sContext).getNotificationPref(accountId)) {
        	if(!isDeleted) return false;
        }
        else {
            SAEmailPreferences.getPreferences(sContext).setNotificationPref(accountId, false);
        }
        requestConnect();
		if (uri == null) uri ="";
        int seqId = mSeqId;
        SAEmailNotiLogs.LogD(TAG,"sendNotifcationItemChecked :"+appPkgName);

		SAEmailNotificationJsonDataModel.NotificationCheckedParam param = new SAEmailNotificationJsonDataModel.NotificationCheckedParam(appPkgName, NotificationItemId, NotificationId, isDeleted, isChecked);
		SAEmailNotificationJsonDataModel.NotificationCheckedMessage NotificationMessage = new SAEmailNotificationJsonDataModel.NotificationCheckedMessage(param, seqId);
		String text = null;
        try {
			text = NotificationMessage.toJSON().toString();
			SAEmailNotiLogs.LogV(TAG, ">>> Text sendNotifcationItemCheck message: " + text);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mSeqId++;
		String finPkgName = appPkgName;
		int[] finNotificationItemId = NotificationItemId;
		String finUri = uri;
        if (text != null) {
        	if (isAckSupport) {
        		sendEmailData(NotificationMessage);

            	if (isConnected() && mNsSync != null){
            		mNsSync.sendCheckToNs(finPkgName, finNotificationItemId, finUri, NotificationId);
        		}
        	} else {
				SAEmailModel.SendFinishedListener o = new SAEmailModel.SendFinishedListener() {
					@Override
					public void onFinished(boolean result) {
						if (result) {
							if (mNsSync != null) {
								mNsSync.sendCheckToNs(finPkgName, finNotificationItemId, finUri, NotificationId);
							}
						}
					}
				};
				write(mConnectedPeerId, text, o);
			}
            SAEmailPreferences.getPreferences(sContext).setDeletedAccountPref(accountId);
        }

		return true;
	}

    // Clear the new-message flag bit (0x40000) on all messages
    private void resetNewMessageFlag() {

        Uri uri = SAEmailConfig.getMessageUri();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        try (Cursor cursor = sContext.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    int flags = cursor.getInt(cursor.getColumnIndex("flags"));
                    int messageId = cursor.getInt(cursor.getColumnIndex("_id"));
                    if ((flags & 0x40000) != 0) {
                        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContentUris.withAppendedId(uri, messageId));
                        builder.withValue("flags", flags & ~0x40000);
                        ops.add(builder.build());
                    }
                }
            }
            if (SAEmailConfig.isNewEmail()) {
                sContext.getContentResolver().applyBatch("com.samsung.android.email.provider", ops);
            } else {
                sContext.getContentResolver().applyBatch("com.android.email.provider", ops);
            }
            ops.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Values above 0x40000000 name a single account; others reset every account
    private void resetNewCount(final int accountId) {
        if (accountId - NOTIFICATION_ID_BASE > 0) {
            ContentValues values = new ContentValues();
            values.put("newMessageCount", 0);
            Uri uri = ContentUris.withAppendedId(SAEmailConfig.getAccountUri(), accountId - NOTIFICATION_ID_BASE);
            sContext.getContentResolver().update(uri, values, null, null);
        } else {
        	try (Cursor cursor = sContext.getContentResolver().query(SAEmailConfig.getAccountUri(), null, null, null, null)) {
        		if (cursor != null && cursor.getCount() > 0) {
        			cursor.moveToPosition(-1);
        			while (cursor.moveToNext()) {
        				int iAccountId = cursor.getInt(cursor.getColumnIndex("_id"));
        				ContentValues values = new ContentValues();
        				values.put("newMessageCount", 0);
        				Uri uri = ContentUris.withAppendedId(SAEmailConfig.getAccountUri(), iAccountId);
        				sContext.getContentResolver().update(uri, values, null, null);
        				SAEmailPreferences.getPreferences(sContext).setNotificationPref(iAccountId, false);
        			}
        		}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    }

    private void sendNotifcationItemUpdate(String pkgName, int[] itemId, final int NotificationId) {
        SAEmailNotiLogs.LogI(TAG, "sendNotifcationItemUpdate :: "+pkgName);
        if (itemId == null) {
            int defaultMsgId[] = {-1};
            itemId = defaultMsgId;
        }

        if (pkgName == null || pkgName.equals("") || !pkgName.equals("email")) {
        	SAEmailNotiLogs.LogE(TAG, "pkgName is null or no value");
        	return;
        }

        SAEmailNotiLogs.LogI(TAG, "sendNotifcationItemUpdate pkg :: "+pkgName);
		SAEmailNotiUtils.runAsync(new Runnable() {
			@Override
			public void run() {
				resetNewCount(NotificationId);
				resetNewMessageFlag();
			}
        });
        if (SAEmailConfig.isNewEmail()) {
            if (SAEmailConfig.isOneApkEmail()) {
                pkgName = SAEmailConst.NOTIFICATION_NEWEMAIL_PROVIDER;
            } else {
                pkgName = SAEmailConst.NOTIFICATION_NEWEMAIL_SYNC;
            }
        } else {
            pkgName = SAEmailConst.NOTIFICATION_EMAIL;
        }
        try (Cursor cursor = sContext.getContentResolver().query(SAEmailConfig.getMessageUri(), null, "_id" + "=" + itemId[0], null, null)) {
            if (cursor == null || cursor.getCount() == 0) {
                itemId[0] = 0; // Email Original Msg is deleted.
                SAEmailNotiLogs.LogD(TAG, "Original message is deleted");
            }
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "Exeption = " + e.toString());
        }

        Intent bi = new Intent(SAEmailConst.EMAIL_NOTI_UPDATE, null);
        bi.putExtra(SAEmailNotiNsSync.EXTRA_PACKAGE_NAME, pkgName);
        bi.putExtra(SAEmailNotiNsSync.EXTRA_ITEM_ID, itemId);
        bi.putExtra(SAEmailNotiNsSync.EXTRA_ITEM_URI, "");
        bi.putExtra(SAEmailNotiNsSync.EXTRA_ID, NotificationId);
        BroadcastHelper.sendBroadcast(sContext, bi);
    }

    public void sendRemoteWipeMessage() {
        SAEmailNotiLogs.LogD(TAG, "sendRemoteWipeMessage :: ");
        String text = null;
        int seqId = mSeqId;

		SAEmailEASJsonDataModel.AlertEASRemoteWipeMessage mNotificationMessage = new SAEmailEASJsonDataModel.AlertEASRemoteWipeMessage(seqId);
		try {
			text = mNotificationMessage.toJSON().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		SAEmailNotiLogs.LogV(TAG, ">>> Text sendRemoteWipeMessage : " + text);
		mSeqId++;
		if (text != null) {
			if (isAckSupport) {
				sendEmailData(mNotificationMessage);
			} else {
				write(mConnectedPeerId, text);
			}
		}
    }

    public void sendAttachmentRes(long messageItemid, long attachmentId, String AttachmentName, boolean downloaded) {
        SAEmailNotiLogs.LogD(TAG, "sendAttachmentRes :: ");
        String text = null;
        int seqId = mSeqId;
		SAEmailNotificationJsonDataModel.AttachmentDownloadResMessageParam param = new SAEmailNotificationJsonDataModel.AttachmentDownloadResMessageParam(messageItemid, attachmentId, AttachmentName, downloaded);
		SAEmailNotificationJsonDataModel.AttachmentDownloadResMessage mNotificationMessage = new SAEmailNotificationJsonDataModel.AttachmentDownloadResMessage(param, seqId);
		try {
			text = mNotificationMessage.toJSON().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		SAEmailNotiLogs.LogV(TAG, ">>> Text sendAttachmentRes message: " + text);
		mSeqId++;
		if (text != null) {
			if (isAckSupport) {
				sendEmailData(mNotificationMessage);
			} else {
				write(mConnectedPeerId, text);
			}
		}
    }

    private void sendAttachmentDownloadRes(Intent intent) {
        long attachmentId = -1;
        long messageItemId = -1;
        long attachmentSize = -1;
        String mimeType = "";
        SAEmailNotiLogs.LogD(TAG, "sendAttachmentDownloadRes :: ");

        messageItemId = intent.getLongExtra("MESSAGE_ITEM_ID", -1);
        Boolean showImages = intent.getBooleanExtra("MESSAGE_SHOW_IMAGE", false);

        if (!showImages) {
            String attachmentname = intent.getStringExtra("ATTACHMENT_NAME");
            String contentUri = "";
            Cursor cursor = null;

            final String[] attachmentProjection = new String[] {
                    "_id", "fileName", "contentUri", "messageKey", "mimeType", "size"};
            try {
                cursor = sContext.getContentResolver().query(SAEmailConfig.getAttachmentUri(),
                                    attachmentProjection, "fileName " + "= ?" + " AND messageKey" + "= " + messageItemId,
                                    new String[] {attachmentname}, null);
            } catch (Exception e) {
                SAEmailNotiLogs.LogE(TAG, "Exeption = " + e.toString());
            }

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
            {
                do {
                    contentUri = cursor.getString(cursor.getColumnIndex("contentUri"));
                    attachmentId = cursor.getLong(cursor.getColumnIndex("_id"));
                    mimeType = cursor.getString(cursor.getColumnIndex("mimeType"));
                    attachmentSize = cursor.getLong(cursor.getColumnIndex("size"));
                    SAEmailNotiLogs.LogE(TAG,"sendAttachmentDownloadRes contentUri :: "+contentUri);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }

            if (mIUHostManager == null) {
                SAEmailNotiLogs.LogD(TAG, "HostManager  == null ");
                bindHMService();
            }
			mSAEmailFTService.addFilestoSend(mPeerAgent, contentUri, attachmentname, messageItemId, attachmentId, mimeType, attachmentSize);
        }
    }

    /**
     * Looks up one attachment by id and replies whether it has a content URI, echoing the
     * attachment and original message ids.
     */
    private void sendAttachmentCheckReq(String jsonDoc) {
        SAEmailNotiLogs.LogD(TAG, "sendAttachmentCheckReq :: " + jsonDoc);
        // These stay 0 if the request fails to parse, so the query then runs with "_id = 0".
        long attachmentId = 0, originalMsgId = 0;
        boolean flag = false;
        SAEmailNotificationJsonDataModel.AttachmentCheckReqMessage check = new SAEmailNotificationJsonDataModel.AttachmentCheckReqMessage();
        try {
            check.fromJSON(jsonDoc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SAEmailNotificationJsonDataModel.AttachmentCheckReqMessageParam param = (SAEmailNotificationJsonDataModel.AttachmentCheckReqMessageParam) check.getAttachmentCheckReqMessageParam();
            attachmentId = param.getAttachmentId();
            originalMsgId = param.getOriginalMsgId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] PROJECTION = null;
        String selection = null;
        String sortOrder = null;
        String contentUri = "";
        Cursor cursor = null;
        // Index into PROJECTION; it must follow any reordering of that array.
        final int CONTENT_URI = 1;
        PROJECTION = new String[]{ "_id", "contentUri", "messageKey", };
        selection = "_id = " + attachmentId;
        try {
            cursor = sContext.getContentResolver().query(
                    SAEmailConfig.getAttachmentUri(), PROJECTION, selection,
                    null, sortOrder);
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "Exeption = " + e.toString());
        }
        if ((cursor != null) && (cursor.getCount() > 0)) {
            if (cursor.moveToFirst()) {
                // If several rows match, the values from the last row are kept.
                do {
                    contentUri = cursor.getString(cursor.getColumnIndex(PROJECTION[CONTENT_URI]));
                    SAEmailNotiLogs.LogE(TAG, "sendAttachmentCheckReq contentUri :: " + contentUri);
                } while (cursor.moveToNext());
            } else {
                contentUri = "";
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // The flag is false only when the row's contentUri column is null; when no row matched,
        // contentUri is still "" and the flag is true.
        if (null != contentUri) {
            flag = true;
        } else {
            contentUri = "";
        }

        SAEmailNotiLogs.LogD(TAG, "sendAttachmentCheckRes :: ");
        // Post-increment: this reply uses the current counter value and the next message gets one
        // more, e.g. 7 here, then 8.
        final int seqId = mSeqId++;
        SAEmailNotificationJsonDataModel.AttachmentCheckResMessageParam param = new SAEmailNotificationJsonDataModel.AttachmentCheckResMessageParam(attachmentId, originalMsgId, flag);
        SAEmailNotificationJsonDataModel.AttachmentCheckResMessage res = new SAEmailNotificationJsonDataModel.AttachmentCheckResMessage(param, seqId);
        String jsonDocRes = null;
        try {

            JSONObject jsonDoc1 = (JSONObject) res.toJSON();
            jsonDocRes = jsonDoc1.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SAEmailNotiLogs.LogV(TAG, ">>> Text sendAttachmentCheckRes message: " + jsonDocRes);

        // If serialization failed, nothing is sent in either mode.
        if(jsonDocRes != null){
            if(isAckSupport){
                sendEmailData(res);
            } else {
                write(mConnectedPeerId, jsonDocRes);
            }
        }
    }

    /**
     * Either queues the attachment file for transfer to the peer or, when the attachment has no
     * content URI yet, broadcasts a download request to the email app.
     */
    private void sendAttachmentDownloadReq(String jsonDoc) {
        SAEmailNotiLogs.LogD(TAG, "sendAttachmentDownloadReq :: " + jsonDoc);
        long attachmentId = 0, originalMsgId = 0;
        SAEmailNotificationJsonDataModel.AttachmentDownloadReqMessage req = new SAEmailNotificationJsonDataModel.AttachmentDownloadReqMessage();
        try {
            req.fromJSON(jsonDoc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SAEmailNotificationJsonDataModel.AttachmentDownloadReqMessageParam param = (SAEmailNotificationJsonDataModel.AttachmentDownloadReqMessageParam) req.getAttachmentDownloadReqMessageParam();
            attachmentId = param.getAttachmentId();
            originalMsgId = param.getOriginalMsgId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] PROJECTION = null;
        String selection = null;
        String sortOrder = null;
        String contentUri = "";
        String fileName = "";
        String mimeType = "";
        // Stays -1 when no row matched.
        long fileSize = -1;
        Cursor cursor = null;
        // Indices into PROJECTION; MIME_TYPE and SIZE skip index 3 (messageKey), so all four must
        // change together with the array.
        final int FILENAME_COLUMN = 1;
        final int CONTENT_URI = 2;
        final int MIME_TYPE = 4;
        final int SIZE = 5;
        PROJECTION = new String[]{ "_id", "fileName",
                "contentUri", "messageKey",
                "mimeType", "size", };
        selection = "_id = " + attachmentId;
        try {
            cursor = sContext.getContentResolver().query(
                    SAEmailConfig.getAttachmentUri(), PROJECTION, selection,
                    null, sortOrder);
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "Exeption = " + e.toString());
        }
        if ((cursor != null) && (cursor.getCount() > 0)) {
            if (cursor.moveToFirst()) {
                do {
                    contentUri = cursor.getString(cursor.getColumnIndex(PROJECTION[CONTENT_URI]));
                    fileName =  cursor.getString(cursor.getColumnIndex(PROJECTION[FILENAME_COLUMN]));
                    mimeType = cursor.getString(cursor.getColumnIndex(PROJECTION[MIME_TYPE]));
                    fileSize = cursor.getLong(cursor.getColumnIndex(PROJECTION[SIZE]));
                    SAEmailNotiLogs.LogE(TAG, "sendAttachmentDownloadRes contentUri :: "
                            + contentUri);
                } while (cursor.moveToNext());
            } else {
                contentUri = "";
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // Only a null column value triggers the broadcast; when no row matched, contentUri is ""
        // and the transfer path is taken with empty file details.
        if(null == contentUri) {
            SAEmailNotiLogs.LogE(TAG, "sendAttachmentDownloadReq :: " + attachmentId
                    + "-_-" + originalMsgId);
            Intent intent = new Intent(SAEmailConst.ACTION_DOWNLOAD_ATTACHMENT_FROM_OTHER_DEVICE, null);
            intent.putExtra("EXTRA_ATTACHMENT_ID", attachmentId);
            intent.putExtra("EXTRA_MESSAGE_ITEM_ID", originalMsgId);
            BroadcastHelper.sendBroadcast(sContext, intent);
        } else {
            // Binding is requested when no host manager interface is held, but the file is queued
            // either way.
            if (mIUHostManager == null) {
                SAEmailNotiLogs.LogD(TAG, "HostManager  == null ");
                bindHMService();
            }
            mSAEmailFTService.addFilestoSend(mPeerAgent, contentUri, fileName, originalMsgId, attachmentId, mimeType, fileSize);
        }
    }

    /**
     * Sends the inline-image reply for a message unless one of its inline attachments has no
     * content URI, in which case a download broadcast goes out instead.
     */
    private void sendInlineImageDownloadReq(String jsonDoc) {
        SAEmailNotiLogs.LogD(TAG, "sendInlineImageDownloadReq :: " + jsonDoc);
        long originalMsgId = 0;
        SAEmailNotificationJsonDataModel.InlineImageDownloadReqMessage req = new SAEmailNotificationJsonDataModel.InlineImageDownloadReqMessage();
        try {
            req.fromJSON(jsonDoc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SAEmailNotificationJsonDataModel.InlineImageDownloadReqMessageParam param = (SAEmailNotificationJsonDataModel.InlineImageDownloadReqMessageParam) req.getInlineImageDownloadReqMessageParam();

            originalMsgId = param.getOriginalMsgId();

        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] PROJECTION = null;
        String selection = null;
        String sortOrder = null;
        String contentUri = "";
        Cursor cursor = null;
        final int CONTENT_URI = 2;
        PROJECTION = new String[]{ "_id",
                "fileName", "contentUri",
                "messageKey", };
        // Limits the query to inline attachments of the original message.
        selection = "isInline == 1 AND messageKey = " + originalMsgId;
        try {
            cursor = sContext.getContentResolver().query(
                    SAEmailConfig.getAttachmentUri(), PROJECTION, selection,
                    null, sortOrder);
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "Exeption = " + e.toString());
        }
        if ((cursor != null) && (cursor.getCount() > 0)) {
            if (cursor.moveToFirst()) {
                do {
                    contentUri = cursor.getString(cursor
                            .getColumnIndex(PROJECTION[CONTENT_URI]));
                    // One null URI is enough: a single broadcast carries only the message id, the
                    // loop stops, and contentUri stays null so no reply is sent.
                    if(null == contentUri) {
                        SAEmailNotiLogs.LogE(TAG, "sendInlineImageDownloadReq :: "
                                + originalMsgId);
                        Intent intent = new Intent(SAEmailConst.ACTION_DOWNLOAD_ATTACHMENT_FROM_OTHER_DEVICE, null);
                        intent.putExtra("EXTRA_MESSAGE_ITEM_ID", originalMsgId);
                        BroadcastHelper.sendBroadcast(sContext, intent);
                        break;
                    }

                    SAEmailNotiLogs.LogE(TAG, "sendInlineImageDownloadReq contentUri :: "
                            + contentUri);
                } while (cursor.moveToNext());
            } else {
                contentUri = "";
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // Also true when the message has no inline rows, because contentUri is still "".
        if(null != contentUri) {
            sendInlineImageDownloadRes(originalMsgId);
        }
    }

    /**
     * Builds the inline-image reply from the content ids of the message's attachments.
     */
    private void sendInlineImageDownloadRes(long originalMsgId) {
        SAEmailNotiLogs.LogD(TAG, "sendInlineImageDownloadRes :: ");

        // The sequence number is taken before the query, so it advances even if the reply is never
        // sent.
        final int seqId = mSeqId++;
        ArrayList<SAEmailNotificationJsonDataModel.ImageDataList> alImageData = new ArrayList<SAEmailNotificationJsonDataModel.ImageDataList>();
        String[] PROJECTION = null;
        String selection = null;
        String sortOrder = null;
        List<String> contentIdList = new ArrayList<String>();
        Cursor cursor = null;
        final int CONTENT_ID = 1;
        PROJECTION = new String[]{ "_id",
                "contentId", "messageKey", };
        // No isInline filter here, so content ids of every attachment of the message are
        // collected.
        selection = "messageKey= "+  originalMsgId ;
        try {
            cursor = sContext.getContentResolver().query(
                    SAEmailConfig.getAttachmentUri(), PROJECTION, selection, null, sortOrder);
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "Exeption = " + e.toString());
        }
        if ((cursor != null) && (cursor.getCount() > 0)) {
            if (cursor.moveToFirst()) {
                do {
                    String contentId = cursor.getString(cursor
                            .getColumnIndex(PROJECTION[CONTENT_ID]));
                    contentIdList.add(contentId);
                    SAEmailNotiLogs.LogE(TAG, "sendInlineImageDownloadRes contentId :: " + contentId);
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        SAEmailDataEmail dataEmail = new SAEmailDataEmail(sContext);
        // With no content ids, a single placeholder entry with empty fields and size 0 is sent, so
        // the image list is never empty.
        if((contentIdList != null) && (contentIdList.size() > 0)){
            alImageData = dataEmail.getImageData(contentIdList, originalMsgId);
        } else {

            SAEmailNotificationJsonDataModel.ImageDataList imageData = new SAEmailNotificationJsonDataModel.ImageDataList();
            imageData.setContentData("");
            imageData.setContentId("");
            imageData.setContentName("");
            imageData.setContentSize(0);
            imageData.setContentType("");
            alImageData.add(imageData);
        }

        // The success flag is always true, including for the placeholder reply.
        SAEmailNotificationJsonDataModel.InlineImageDownloadResMessageParam param = new SAEmailNotificationJsonDataModel.InlineImageDownloadResMessageParam(originalMsgId, true, alImageData);
        SAEmailNotificationJsonDataModel.InlineImageDownloadResMessage res = new SAEmailNotificationJsonDataModel.InlineImageDownloadResMessage(param, seqId);
        String jsonDocRes = null;
        try {
            JSONObject jsonDoc = (JSONObject) res.toJSON();
            jsonDocRes = jsonDoc.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SAEmailNotiLogs.LogV(TAG, ">>> Text sendInlineImageDownloadRes message: " + jsonDocRes);

        if(jsonDocRes != null){
            if(isAckSupport){
                sendEmailData(res);
            } else {
                write(mConnectedPeerId, jsonDocRes);
            }
        }
    }

    /**
     * Reads the "param" object and broadcasts one item-state action to the email app; only the
     * first matching key is handled, and any JSON error is logged and dropped.
     */
    private void sendItemState(String jsonDoc) {
        SAEmailNotiLogs.LogI(TAG, "sendItemState :: " + jsonDoc.toString());
        try {
            JSONObject jsonResponse = new JSONObject(jsonDoc);
            JSONObject paramObj = jsonResponse.getJSONObject("param");
            // "unreadItems" contains "readItems", so the read branch checks for the key itself
            if (paramObj.has("readItems")) {
                JSONObject idObject = paramObj.getJSONObject("readItems");
                Intent intent = new Intent(SAEmailConst.ACTION_READ_EMAIL_ITEM_FROM_OTHER_DEVICE, null);
                JSONArray idArray = idObject.getJSONArray("itemId");
                long[] item_id = null;
                if (idArray != null) {
                    item_id = new long[idArray.length()];
                    for (int j = 0; j < idArray.length(); j++) {
                        // Each id is read with getInt and widened, because the intent extra is a
                        // long array.
                        item_id[j] = idArray.getInt(j);
                    }
                } else {
                    item_id = new long[0];
                }
                intent.putExtra("MESSAGE_ITEM_ID", item_id);
                BroadcastHelper.sendBroadcast(sContext, intent);
            } else if (paramObj.toString().contains("unreadItems")) {
                JSONObject idObject = paramObj.getJSONObject("unreadItems");
                Intent intent = new Intent(SAEmailConst.ACTION_UNREAD_EMAIL_ITEM_FROM_OTHER_DEVICE, null);
                JSONArray idArray = idObject.getJSONArray("itemId");
                long[] item_id = null;
                if (idArray != null) {
                    item_id = new long[idArray.length()];
                    for (int j = 0; j < idArray.length(); j++) {
                        item_id[j] = idArray.getInt(j);
                    }
                } else {
                    item_id = new long[0];
                }
                intent.putExtra("MESSAGE_ITEM_ID", item_id);
                BroadcastHelper.sendBroadcast(sContext, intent);
            } else if (paramObj.toString().contains("unflagItems")) {
                // "unflagItems" is checked before "flagItems", whose text it contains
                JSONObject idObject = paramObj.getJSONObject("unflagItems");
                Intent intent = new Intent(SAEmailConst.ACTION_FAVORITE_EMAIL_ITEM_FROM_OTHER_DEVICE, null);
                // All three favorite actions share one intent action: unflag sends 0, complete
                // sends 1, flag sends 2.
                intent.putExtra("FAVORITE_STATUS", 0);
                JSONArray idArray = idObject.getJSONArray("itemId");
                long[] item_id = null;
                if (idArray != null) {
                    item_id = new long[idArray.length()];
                    for (int j = 0; j < idArray.length(); j++) {
                        item_id[j] = idArray.getInt(j);
                    }
                } else {
                    item_id = new long[0];
                }
                intent.putExtra("MESSAGE_ITEM_ID", item_id);
                BroadcastHelper.sendBroadcast(sContext, intent);
            } else if (paramObj.toString().contains("flagItems")) {
                JSONObject idObject = paramObj.getJSONObject("flagItems");
                Intent intent = new Intent(SAEmailConst.ACTION_FAVORITE_EMAIL_ITEM_FROM_OTHER_DEVICE, null);
                intent.putExtra("FAVORITE_STATUS", 2);
                JSONArray idArray = idObject.getJSONArray("itemId");
                long[] item_id = null;
                if (idArray != null) {
                    item_id = new long[idArray.length()];
                    for (int j = 0; j < idArray.length(); j++) {
                        item_id[j] = idArray.getInt(j);
                    }
                } else {
                    item_id = new long[0];
                }
                intent.putExtra("MESSAGE_ITEM_ID", item_id);
                BroadcastHelper.sendBroadcast(sContext, intent);
            } else if (paramObj.toString().contains("completeItems")) {
                JSONObject idObject = paramObj.getJSONObject("completeItems");
                Intent intent = new Intent(SAEmailConst.ACTION_FAVORITE_EMAIL_ITEM_FROM_OTHER_DEVICE, null);
                intent.putExtra("FAVORITE_STATUS", 1);
                JSONArray idArray = idObject.getJSONArray("itemId");
                long[] item_id = null;
                if (idArray != null) {
                    item_id = new long[idArray.length()];
                    for (int j = 0; j < idArray.length(); j++) {
                        item_id[j] = idArray.getInt(j);
                    }
                } else {
                    item_id = new long[0];
                }
                intent.putExtra("MESSAGE_ITEM_ID", item_id);
                BroadcastHelper.sendBroadcast(sContext, intent);
            } else if (paramObj.toString().contains("deleteItems")) {
                JSONObject idObject = paramObj.getJSONObject("deleteItems");
                Intent intent = new Intent(SAEmailConst.ACTION_DELETE_EMAIL_ITEM_FROM_OTHER_DEVICE, null);
                JSONArray idArray = idObject.getJSONArray("itemId");
                long[] item_id = null;
                if (idArray != null) {
                    item_id = new long[idArray.length()];
                    for (int j = 0; j < idArray.length(); j++) {
                        item_id[j] = idArray.getInt(j);
                    }
                } else {
                    item_id = new long[0];
                }
                intent.putExtra("MESSAGE_ITEM_ID", item_id);
                BroadcastHelper.sendBroadcast(sContext, intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards new-mail alerts to the peer and, after a successful send, to mNsSync.
     */
    private boolean sendAlertData(final String notiPkg, final int[] itemId,
                                  final int NotiId, final int alertType, final boolean isITPolicy, final boolean notiTypeDistinguish) {
        SAEmailNotiLogs.LogD(TAG, "sendAlertData");

        // notiPkg must not be null; other packages are ignored, yet the method still returns true.
        if (notiPkg.equals(SAEmailConst.NOTIFICATION_EMAIL) == true
                || notiPkg.equals(SAEmailConst.NOTIFICATION_NEWEMAIL_SYNC)
                || notiPkg.equals(SAEmailConst.NOTIFICATION_NEWEMAIL_PROVIDER)) { // for SAMSUNG Email
            SAEmailNotiLogs.LogD(TAG, "incoming Email");

            final List<SAEmailNotificationJsonDataModel.AlertNotificationItemList> alAlertData = getDataEmail(
                    itemId, notiPkg, NotiId, notiTypeDistinguish);
            // mNsSync hears about the alert only after the send reports success and only if it is
            // set.
            sendData(alAlertData.size(), alAlertData, new SAEmailModel.SendFinishedListener() {
                @Override
                public void onFinished(boolean isSuccess) {
                    if (isSuccess && mNsSync!= null) {
                        mNsSync.sendAlertToNs(notiPkg, NotiId, notiTypeDistinguish, itemId, isITPolicy);
                    }
                }
            });
        }
        return true;
    }

    /**
     * Converts the mail details for the given item ids into alert list entries and records their
     * message state.
     */
    private List<SAEmailNotificationJsonDataModel.AlertNotificationItemList> getDataEmail(
            int[] itemId, String notiPkg, int NotiId, boolean notiTypeDistinguish) {
        SAEmailNotiLogs.LogD(TAG, "getDataEmail");

        final List<SAEmailNotificationJsonDataModel.AlertNotificationItemList> alAlertData = new ArrayList<SAEmailNotificationJsonDataModel.AlertNotificationItemList>();
        SAEmailNotificationJsonDataModel.AlertNotificationItemList alertItem = null;
        ArrayList<SAEmailNotificationDataStructure> alData = new ArrayList<SAEmailNotificationDataStructure>();
        SAEmailDataEmail dataEmail = new SAEmailDataEmail(sContext);
        ArrayList<SAEmailNotificationDataStructure> detail = dataEmail.getDetails(itemId, notiPkg, NotiId);
        // A null result leaves the list empty.
        if (detail != null) {
            alData.addAll(detail);
        }

        for (SAEmailNotificationDataStructure item : alData) {
            alertItem = new SAEmailNotificationJsonDataModel.AlertNotificationItemList(
                    item.getPkgName(),
                    item.getItemId(),
                    item.getNotificationId(),
                    item.getTime(),
                    item.getContactName(),
                    item.getMainText(),
                    item.getPhoneNumber(),
                    item.getTextMessage(),
                    item.getUrl(),
                    item.getEmailAddr(),
                    item.getAttachedNum(),
                    item.getPhoto(),
                    item.getLaunchIntent(),
                    item.getLaunchToAccIntent(),
                    item.getHasImage(),
                    item.getTypeDistinguish(),
                    item.getAccountId(),
                    item.isEASAccount(),
                    item.isITPolicyAccount(),
                    item.getAccountName(),
                    item.isMultipleRecipients(),
                    item.getDisplayName(),
                    item.isSMS(),
                    item.getAlertType(),
                    item.isRead(),
                    item.getFavorite(),
                    item.getIRM(),
                    item.getImageData(),
                    item.getAttachInfo(),
                    item.getToList(),
                    item.getCCList());
            alAlertData.add(alertItem);
        }

        // Runs even when no details were found.
        insertMsgStateItem(alData, NotiId);

        // Only the first entry is overridden and only to true; the others keep their own
        // typeDistinguish.
        if (notiTypeDistinguish) {
            SAEmailNotiLogs.LogD(TAG, "change on the first typeDistinguish to true!!");
            if (alAlertData.size() > 0) {
                alAlertData.get(0).setTypeDistinguish(notiTypeDistinguish);
            }
        }

        return alAlertData;
    }

    /**
     * Sends the account id list to the peer with a fresh sequence number; always returns true.
     */
    private boolean sendAccountData(List<SAEmailNotificationJsonDataModel.AccountIdList> accountidList) {
        SAEmailNotiLogs.LogD(TAG, "sendAccountData");

        final int seqId = mSeqId++;
        final SAEmailNotificationJsonDataModel.AccountItemList accountItem = new SAEmailNotificationJsonDataModel.AccountItemList(
                accountidList, seqId);
        String jsonDoc = null;

        try {
            JSONObject jsonDoc1 = (JSONObject) accountItem.toJSON();
            jsonDoc = jsonDoc1.toString();
            SAEmailNotiLogs.LogV(TAG, ">>> Text AccountInfo message: " + jsonDoc);
            byte[] accountarray;
            // The UTF-8 byte count is only logged; the string itself is what gets sent.
            accountarray = jsonDoc.getBytes("UTF8");
            int bytearrayNum = accountarray.length;
            SAEmailNotiLogs.LogI(TAG, "Data__chunkSize : " + bytearrayNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch(UnsupportedEncodingException ue) {
            SAEmailNotiLogs.LogE(TAG, ue.toString());
        }

        if(jsonDoc != null){
            if(isAckSupport){
                sendEmailData(accountItem);
            } else {
                write(mConnectedPeerId, jsonDoc);
            }
        }
        return true;
    }

    /**
     * Asks for a connection, then sends the EAS policy items; returns false when serialization
     * failed or the raw EAS write fails.
     */
    public boolean sendEASPolicyData(final List<SAEmailNotificationJsonDataModel.AlertEASPolicyItemMessageParam> alParam) {
        SAEmailNotiLogs.LogD(TAG, "sendEASPolicyData");
        requestConnect();

        // The counter is read here and advanced only after serialization, so the value used is the
        // same as with a post-increment, and it advances even when nothing is sent.
        final int seqId = mSeqId;
        final SAEmailNotificationJsonDataModel.AlertEASPolicyItemMessage easPolicyItem = new SAEmailNotificationJsonDataModel.AlertEASPolicyItemMessage(
                seqId, alParam);
        String jsonDoc = null;
        try {
            JSONObject jsonDoc1 = (JSONObject) easPolicyItem.toJSON();
            jsonDoc = jsonDoc1.toString();
            SAEmailNotiLogs.LogV(TAG, ">>> Text sendEASPolicyData message: " + jsonDoc);
            byte[] easPolicyItemarray;
            easPolicyItemarray = jsonDoc.getBytes("UTF8");
            int bytearrayNum = easPolicyItemarray.length;
            SAEmailNotiLogs.LogI(TAG, "Data__chunkSize : " + bytearrayNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch(UnsupportedEncodingException ue) {
            ue.printStackTrace();
        }

        mSeqId++;

        if(jsonDoc != null){
            // In ack mode, true is returned without checking the outcome of sendEmailData.
            if(isAckSupport){
                sendEmailData(easPolicyItem);
                return true;
            } else {
                if(writeToEASConsumer(mConnectedPeerId, jsonDoc)){
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

	/**
	 * Sends the whole VIP list as one message. An empty table sends a single placeholder entry (id
	 * 0, no address or name) so the peer still receives a message. A null cursor or a missing
	 * table sends nothing.
	 */
	private void initVIPListItem() {
		SAEmailNotiLogs.LogD(TAG, "initVIPListItem");

		Uri viplistUri = SAEmailConfig.getVipListUri();
		final List<SAEmailNotificationJsonDataModel.VipAddressList> ns = new ArrayList<SAEmailNotificationJsonDataModel.VipAddressList>();
		Cursor cursor = null;
		try {
			cursor = sContext.getContentResolver().query(viplistUri, null,
					null, null, null);
			if(cursor != null) {
				if(cursor.getCount() > 0) {
					for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()){
						String address = cursor.getString(cursor.getColumnIndex("EmailAddress"));
						String name = cursor.getString(cursor.getColumnIndex("DisplayName"));
						int id = cursor.getInt(cursor.getColumnIndex("_id"));
						ns.add(new SAEmailNotificationJsonDataModel.VipAddressList(id, address, name));
					}
					sendVIPListData(ns);
				} else {
					if(cursor.getCount() == 0) {
						ns.add(new SAEmailNotificationJsonDataModel.VipAddressList(0, null, null));
						sendVIPListData(ns);
					}
				}
			}
		} catch (SQLiteException sqe) {
			SAEmailNotiLogs.LogD(TAG, "SQLiteException : viplist DB doesn't exist.");
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Always returns true, even when serialization fails and nothing is written. A seqId is used
	 * up either way.
	 */
	public boolean sendVIPListData(final List<SAEmailNotificationJsonDataModel.VipAddressList> viplistData) {
		SAEmailNotiLogs.LogD(TAG, "sendVIPListData");

		String strData = null;
		final SAEmailNotificationJsonDataModel.AlertVIPListItemList vipdata = new SAEmailNotificationJsonDataModel.AlertVIPListItemList(viplistData, mSeqId);

		mSeqId++;

		try {
			strData = vipdata.toJSON().toString();
			SAEmailNotiLogs.LogV(TAG, ">>> Text viplist message: " + strData);
			// Only logged. This is the UTF-8 byte length, which exceeds the character count for
			// non-ASCII text.
			int chunkSize = strData.getBytes("UTF8").length;
			SAEmailNotiLogs.LogI(TAG, "Data__chunkSize : " + chunkSize);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			SAEmailNotiLogs.LogE(TAG, e.toString());
		}

		if (strData == null)
			return true;

		write(mConnectedPeerId, strData);
		return true;
	}

	/**
	 * With ack support, the message is queued and retried, and the listener is not used. Otherwise
	 * it is written once and the listener reports completion. Always returns true.
	 */
	private boolean sendData(final int emailType, final List<SAEmailNotificationJsonDataModel.AlertNotificationItemList> email,
			SAEmailModel.SendFinishedListener listener) {
		String strMsg = null;
		final SAEmailNotificationJsonDataModel.AlertNotificationItemMessage task = new SAEmailNotificationJsonDataModel.AlertNotificationItemMessage(emailType, email, mSeqId);

		mSeqId++;

		try {
			strMsg = task.toJSON().toString();
			SAEmailNotiLogs.LogV(TAG, ">>> Text Notification message: " + strMsg);
			int chunkSize = strMsg.getBytes("UTF8").length;
			SAEmailNotiLogs.LogI(TAG, "Data__chunkSize : " + chunkSize);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			SAEmailNotiLogs.LogE(TAG, e.toString());
		}

		if (strMsg != null) {
			if (isAckSupport) {
				if(sendEmailData(task) == true){
					return true;
				} else {
					return true;
				}
			} else {
				write(mConnectedPeerId, strMsg, listener);
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Only Accessory_AckMessage carries a seqId. Every other message type is stored under seqId 0,
	 * so those entries share one map key and one table match.
	 */
	public boolean sendEmailData(final SAEmailModel.JsonSerializable email) {
		SAEmailNotiLogs.LogD(TAG, "***************** sendEmailData *********************");

		if (email == null)
			return false;

		String emailJson = null;
		try {
			emailJson = email.toJSON().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		long seqId = ((email instanceof SAEmailModel.Accessory_AckMessage) ? ((SAEmailModel.Accessory_AckMessage) email).getSeqId() : 0);
		SAEmailRetryDataStructure retrySaveItem = new SAEmailRetryDataStructure(sContext, emailJson, seqId);
		// Inserted before processing so the new item is read back from the table together with any
		// older unacknowledged items.
		insertToPendingQueue(retrySaveItem);
		doProcessingPendingWork();
		return true;

	}

	/**
	 * Sends only items whose retry count is exactly 3. Sending lowers the count to 2 in memory and
	 * in the table, so later passes skip that item. Returns false only when the table is empty.
	 */
	private boolean doProcessingPendingWork() {
		synchronized (mRetryItems) {
		synchronized (this) {
		SAEmailNotiLogs.LogD(TAG, "doProcessingPendingWork");
		@SuppressWarnings("unchecked")
		final ArrayList<SAEmailRetryDataStructure> temp_pendingItems = (ArrayList<SAEmailRetryDataStructure>) fillFromPendingQueueTable()
		.clone();
		if (temp_pendingItems.size() == 0) {
			SAEmailNotiLogs.LogD(TAG,
					"There is no scs pending work just return.");
			return false;
		}

		if (temp_pendingItems.size() > 0) {
			Iterator<SAEmailRetryDataStructure> iter = temp_pendingItems.iterator();
			while (iter.hasNext()) {
				SAEmailRetryDataStructure tmpSave_Scs = iter.next();
				SAEmailNotiLogs.LogD(TAG, "retry count :: "
						+ tmpSave_Scs.getRetryCount() + " seqId :: "
						+ tmpSave_Scs.getSeqId());
				if (tmpSave_Scs.getRetryCount() == 3) {
					write(mConnectedPeerId, tmpSave_Scs.getJsonString());
					mRetryItems.put(tmpSave_Scs.getSeqId(), tmpSave_Scs);
					SAEmailRetryDataStructure t = mRetryItems.get(tmpSave_Scs.getSeqId());
					// For example, a retry time T becomes T + 40000.
					t.setTimerToRetryAt(t.getTimerToRetryAt() + waitTime);
					t.setRetryCount(t.getRetryCount() - 1);
					// The lowered count is persisted so the next read of the table no longer sees
					// 3.
					updateRetryCountForPendingQueue(t.getSeqId(), t.getRetryCount());
					if (mRetryItems.get(tmpSave_Scs.getSeqId()) != null) {
						mRetryItems.get(tmpSave_Scs.getSeqId()).startAlarmService();
					}
				}
			}
		}
		return true;
		}
		}
	}

	/**
	 * Exceptions are swallowed. If the insert fails, doProcessingPendingWork never sees the item.
	 */
	private synchronized void insertToPendingQueue(SAEmailRetryDataStructure s) {
		SAEmailNotiLogs.LogD(TAG, "insert to pending queue()");
		try {
			final ContentValues values = new ContentValues();
			values.put(SAEmailPendingQueueInfo.KEY_DATA, s.getJsonString());
			values.put(SAEmailPendingQueueInfo.KEY_SEQ_ID, s.getSeqId());
			values.put(SAEmailPendingQueueInfo.KEY_RETRY_COUNT, s.getRetryCount());
			sContext.getContentResolver().insert(SAEmailPendingQueueInfo.CONTENT_URI, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Columns 1 to 3 are read as data, seqId and retryCount, so PROJECTION must keep that order. A
	 * null or empty cursor, or an IllegalStateException, yields an empty list.
	 */
	public synchronized ArrayList<SAEmailRetryDataStructure> fillFromPendingQueueTable() {
		SAEmailNotiLogs.LogD(TAG, "fillFromPendingQueueTable()");
		Cursor cursor = null;
		final ArrayList<SAEmailRetryDataStructure> temp_pendingItems = new ArrayList<SAEmailRetryDataStructure>();
		try {
			cursor = sContext.getContentResolver().query(SAEmailPendingQueueInfo.CONTENT_URI,
					SAEmailPendingQueueInfo.PROJECTION,
					null,
					null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String Data = cursor.getString(KEY_DATA_INDEX);
					SAEmailNotiLogs.LogD(TAG, "fillFromPendingQueueTable data : " + Data);
					long Seqid = cursor.getLong(KEY_SEND_ID_INDEX);
					int RetryCount = cursor.getInt(KEY_RETRY_COUNT_INDEX);

					temp_pendingItems.add(new SAEmailRetryDataStructure(sContext, Data, Seqid, RetryCount));
				} while (cursor.moveToNext());
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return temp_pendingItems;
	}

	/**
	 * The where clause matches every row with this seqId, not just one row.
	 */
	private synchronized void updateRetryCountForPendingQueue(long id, int Count) {
		SAEmailNotiLogs.LogD(TAG, "updateRetryCountForPendingQueue");
		SAEmailNotiLogs.LogD(TAG, "id = " + id + " count = " + Count);

		ContentValues values = new ContentValues();
		values.put(SAEmailPendingQueueInfo.KEY_RETRY_COUNT, Count);

		int NoOfRows = sContext.getContentResolver().update(SAEmailPendingQueueInfo.CONTENT_URI,
				values, "seqId=" + id, null);
		if (NoOfRows <= 0) {
			SAEmailNotiLogs.LogD(TAG, "update fail");
		}
	}

	private synchronized void deleteFromPendingQueueTable(long id) {
		SAEmailNotiLogs.LogD(TAG, "deleteFromPendingQueueTable");
		SAEmailNotiLogs.LogD(TAG, "id = " + id);

		int NoOfRows = sContext.getContentResolver().delete(SAEmailPendingQueueInfo.CONTENT_URI,  "seqId=" + id, null);
		if (NoOfRows <= 0) {
			SAEmailNotiLogs.LogD(TAG, "deleteFromPendingQueueTable failed");
		}
	}

	/**
	 * Takes mRetryAck before mRetryItems. Any other code that takes both must use the same order
	 * or the two threads can deadlock. If nothing is pending, all stored acks are dropped. Acks
	 * that match nothing are kept for a later call.
	 */
	private void checkForAckReceived() {
		SAEmailNotiLogs.LogD(TAG, "EmailAck_Received");
		synchronized (mRetryAck) {
			synchronized (mRetryItems) {
				if (mRetryItems.size() == 0) {
					mRetryAck.clear();
					return;
				}

				if(mRetryAck.size() == 0) {
					return;
				}
				for (int i = 0; i < mRetryAck.size(); i++) {
					SAEmailNotificationJsonDataModel.EmailAckMessage ack = new SAEmailNotificationJsonDataModel.EmailAckMessage();
					try {
						ack.fromJSON(mRetryAck.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					int seqId = ack.getSeqId();
					SAEmailNotiLogs.LogD(TAG, "seqId = " + seqId);
					// Widened to long before the lookup, because get(int) would box to Integer and
					// never equal a Long key.
					long lSid = seqId;
					SAEmailRetryDataStructure item = mRetryItems.get(lSid);
					if (item != null) {
						SAEmailNotiLogs.LogD(TAG,"matched remove item");
						item.cancelAlarm();
						mRetryItems.remove(lSid);
						deleteFromPendingQueueTable(lSid);
						// After removing slot i, the next ack has moved into slot i, so i is
						// stepped back to avoid skipping it.
						mRetryAck.remove(i);
						i--;
					}
				}
			}
		}
	}

	/**
	 * Each entry's item update is sent before the whole list goes to mNsSync. The operation
	 * travels as an Integer in msg.obj of message 2. No message is posted when mNsSync is null.
	 */
	private boolean sendSyncRequestToNs(final List<SAEmailSyncDataStructure> syncDatas, int operation) {
		SAEmailNotiLogs.LogD(TAG, "sendSyncRequestToNs:: syncStatus = " + operation);
		for (SAEmailSyncDataStructure syncData : syncDatas) {
			SAEmailNotiLogs.LogD(TAG, "sendSyncRequestToNs::SyncDataStructure");
			String tmpApplication = syncData.getPkgName();
			int tmpNotiId = syncData.getmNotiId();
			int[] tmpItemList = syncData.getItemList();

			this.sendNotifcationItemUpdate(tmpApplication, tmpItemList, tmpNotiId);

			SAEmailNotiLogs.LogD(TAG, "tmpApplication::" + tmpApplication);
			syncData.setPkgName(tmpApplication);
		}

		if (mNsSync != null) {
			mNsSync.sync(syncDatas);
			Message msgDelay = mMessageHandler.obtainMessage(NSYNC_RECEIVED, operation);
			mMessageHandler.sendMessage(msgDelay);
		}

		return true;

	}

	/**
	 * Layout of the results list: bundle 0 holds the summary. Bundles 1 to deliverySize hold
	 * delivered items, and the next deleteSize bundles hold deleted items. If mNsSync is null, an
	 * empty sync message is still sent.
	 */
	private boolean getSyncResultFromNs(int operation, int subOperation) {
		SAEmailNotiLogs.LogD(TAG, "getSyncResultFromNs:: syncStatus = " + operation);
		SAEmailNotiLogs.LogD(TAG, "getSyncResultFromNs:: syncWhat = " + subOperation);
		int getSyncStatus = -1;
		int getSyncWhat = -1;
		int getDeliverySize = 0;
		int getDeleteSize = 0;
		Long getDeliveryToken = (long) 0;
		Long getDeleteToken = (long) 0;

		Bundle syncResult = new Bundle();
		final List<SAEmailNotificationJsonDataModel.NotificationSyncStatusParam> syncStatuses =
			new ArrayList<SAEmailNotificationJsonDataModel.NotificationSyncStatusParam>();
		List<SAEmailNotificationJsonDataModel.AlertNotificationItemList> syncAlertItemLists =
			new ArrayList<SAEmailNotificationJsonDataModel.AlertNotificationItemList>();
		List<SAEmailNotificationJsonDataModel.NotificationCheckedParam> syncCheckedParams =
			new ArrayList<SAEmailNotificationJsonDataModel.NotificationCheckedParam>();


		final List<Bundle> results = mNsSync != null ? mNsSync.getSyncResult(operation, subOperation) : null;

		if (results != null) {
			if (results.size() > 0) {
				syncResult = results.get(0);
				getSyncStatus = syncResult.getInt(EXTRA_SYNC_STATUS);
				getSyncWhat = syncResult.getInt(EXTRA_SYNC_WHAT);
				getDeliverySize = syncResult.getInt(EXTRA_SYNC_DELIVERY_LIST_SIZE);
				getDeleteSize = syncResult.getInt(EXTRA_SYNC_DELETE_LIST_SIZE);
				getDeliveryToken = syncResult.getLong(EXTRA_SYNC_DELIVERY_TOKEN);
				getDeleteToken = syncResult.getLong(EXTRA_SYNC_DELETE_TOKEN);

				SAEmailNotiLogs.LogD(TAG, "getSyncStatus =" + getSyncStatus
						+ "getSyncWhat =" + getSyncWhat + "getDeliverySize ="
						+ getDeliverySize + "getDeleteSize ="
						+ getDeleteSize + "getDeliveryToken ="
						+ getDeliveryToken + "getDeleteToken ="
						+ getDeleteToken);

				final SAEmailNotificationJsonDataModel.NotificationSyncStatusParam s = new SAEmailNotificationJsonDataModel.NotificationSyncStatusParam();
				s.setStatus(getSyncStatus);
				s.setWhat(getSyncWhat);
				s.setDeliverSize(getDeliverySize);
				s.setDeleteSize(getDeleteSize);
				s.setDeliverToken(getDeliveryToken);
				s.setDeleteToken(getDeleteToken);

				syncStatuses.add(s);
			}

			// When there is nothing to deliver or delete, nothing is sent and no seqId is used.
			if (getDeliverySize == 0 && getDeleteSize == 0) {
				SAEmailNotiLogs.LogD(TAG, "do not Sync......::DeliverySize,DeleteSize");
				return false;
			}

			syncAlertItemLists = getSyncAlert(getSyncStatus, getDeliverySize, results);
			syncCheckedParams = getSyncDelete(getDeliverySize, getDeleteSize, results);
		}

		String strData = null;
		// The seqId is used up here, even if serialization then fails.
		final SAEmailNotificationJsonDataModel.NotificationSyncDataMessage task = new SAEmailNotificationJsonDataModel.NotificationSyncDataMessage(syncStatuses, syncAlertItemLists, syncCheckedParams, mSeqId);

		mSeqId++;

		try {
			strData = task.toJSON().toString();
			SAEmailNotiLogs.LogV(TAG, ">>> Text SyncNotificationItem message: " + strData);
		} catch (JSONException e) {
			e.printStackTrace();

			SAEmailNotiLogs.LogD(TAG, "do not Sync......");
			return false;
		}

		if (strData != null) {
			// The sync result is forwarded to mNsSync only after a successful send. Without ack
			// support this happens in the listener, and the method returns false.
			if (isAckSupport) {
				if(sendEmailData(task)) {
					SAEmailNotiLogs.LogD(TAG, "Sync");
					final List<Bundle> dataList1 = new ArrayList<Bundle>();
					dataList1.add(syncResult);

					if (mNsSync != null) {
						mNsSync.sendSyncResultToNs(dataList1);
					}
					return true;
				}
			} else {
				final Bundle _syncResult = syncResult;
				SAEmailModel.SendFinishedListener listener = new SAEmailModel.SendFinishedListener() {
					@Override
					public void onFinished(boolean result) {
						if (result) {
							SAEmailNotiLogs.LogD(TAG, "Sync");
							final List<Bundle> dataList1 = new ArrayList<Bundle>();
							dataList1.add(_syncResult);

							if (mNsSync != null) {
								mNsSync.sendSyncResultToNs(dataList1);
							}
						}
					}
				};
				write(mConnectedPeerId, strData, listener);
			}
		}

		return false;
	}

	/**
	 * Reads bundles 1 to deliverySize, so the results list must hold more than deliverySize
	 * entries. Only items with email data on a checked account are kept, and those are marked
	 * alerted. After sorting, status 1 flags the first item.
	 */
	private List<SAEmailNotificationJsonDataModel.AlertNotificationItemList> getSyncAlert(int getSyncStatus, int getDeliverySize, List<Bundle> syncResult) {
		String tmpNewApplication;
		int[] tmpNewItemList;
		int tmpNewNotiId;
		int sortStart = 0;
		List<SAEmailNotificationJsonDataModel.AlertNotificationItemList> syncAlertItemLists =
			new ArrayList<SAEmailNotificationJsonDataModel.AlertNotificationItemList>();

		for (int i = 1; i <= getDeliverySize; i++) {
			final Bundle result = syncResult.get(i);
			tmpNewApplication = result.getString(SAEmailNotiNsSync.EXTRA_PACKAGE_NAME);
			tmpNewNotiId = result.getInt(SAEmailNotiNsSync.EXTRA_ID);
			tmpNewItemList = result.getIntArray(SAEmailNotiNsSync.EXTRA_ITEM_ID);

			List<SAEmailNotificationJsonDataModel.AlertNotificationItemList> tmpAlertList = null;
			tmpAlertList = getDataEmail(tmpNewItemList, tmpNewApplication, tmpNewNotiId, false);

			// the account id is the notification id without its offset
			if (tmpAlertList != null && SAEmailAccountInfoXml.isXmlAccountChecked(tmpNewNotiId - NOTIFICATION_ID_BASE, sContext)) {
				int syncAlertItemListCount = syncAlertItemLists.size();

				SAEmailNotiLogs.LogD(TAG, "syncAlertList size::" + syncAlertItemListCount);
				// Inserting at the current size appends.
				syncAlertItemLists.addAll(syncAlertItemListCount, tmpAlertList);
				SAEmailNotiLogs.LogD(TAG, "syncAlertList size changed::" + syncAlertItemLists.size());

				updateAlertedItem(tmpNewItemList, tmpNewNotiId);
			}
		}

		if (syncAlertItemLists.size() > 0) {
			SAEmailNotiLogs.LogD(TAG, "sortStart");
			syncAlertItemLists = SAEmailProviderImpl.mNotiUtils.NotiListSort(syncAlertItemLists);

			if (getSyncStatus == 1) {
				syncAlertItemLists.get(sortStart).setTypeDistinguish(true);
			}
		} else {
			SAEmailNotiLogs.LogD(TAG, "send sync Result at once, but no data!");
		}
		return syncAlertItemLists;
	}

	/**
	 * Reads the bundles that follow the delivered ones. For example, delivery 2 and delete 3 reads
	 * indexes 3, 4 and 5. A missing item list becomes {0}, and a missing package becomes "".
	 */
	private List<SAEmailNotificationJsonDataModel.NotificationCheckedParam> getSyncDelete(int getDeliverySize, int getDeleteSize, List<Bundle> syncResult) {
		String tmpApplication;
		int[] tmpItemList;
		int tmpNotiId;
		List<SAEmailNotificationJsonDataModel.NotificationCheckedParam> syncCheckedParams =
			new ArrayList<SAEmailNotificationJsonDataModel.NotificationCheckedParam>();

		for (int i = getDeliverySize + 1; i <= getDeliverySize + getDeleteSize; i++) {
			final Bundle result = syncResult.get(i);
			tmpApplication = result.getString(SAEmailNotiNsSync.EXTRA_PACKAGE_NAME);
			tmpNotiId = result.getInt(SAEmailNotiNsSync.EXTRA_ID);
			tmpItemList = result.getIntArray(SAEmailNotiNsSync.EXTRA_ITEM_ID);

			if (tmpItemList == null) {
				tmpItemList = new int[] { 0 };
			}
			if (tmpApplication == null) {
				tmpApplication = "";
			}

			SAEmailNotificationJsonDataModel.NotificationCheckedParam syncCheckedParam =
				new SAEmailNotificationJsonDataModel.NotificationCheckedParam(tmpApplication, tmpItemList, tmpNotiId, false, false);

			int syncAlertItemListCount = syncCheckedParams.size();

			SAEmailNotiLogs.LogD(TAG, "syncAlertList size::" + syncAlertItemListCount);
			syncCheckedParams.add(syncCheckedParam);
			SAEmailNotiLogs.LogD(TAG, "syncAlertList size changed::" + syncCheckedParams.size());
		}

		return syncCheckedParams;
	}

	private void dismissKeyguard() {
		KeyguardManager km = (KeyguardManager) sContext.getSystemService(Context.KEYGUARD_SERVICE);
		WindowManagerFactory.get().dismissKeyguard(km);
	}

	/**
	 * NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK replaces any
	 * existing task.
	 */
	private void addDefaultFlag(Intent intent) {
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	}

	/**
	 * Queries the host manager once, then unbinds and clears the reference, so each call needs a
	 * fresh binding. A non-null device list counts as enabled, even if it is empty.
	 */
	private boolean getNotificationEnabled() {
		List<String> deviceList = null;
		if (mIUHostManager == null) {
			SAEmailNotiLogs.LogE(TAG, "mIUHostManager IS NULL, try to bind HM service");
			bindHMService();
		}

		try {
			if (mIUHostManager != null) {
				deviceList = mIUHostManager.getDevicesToSend("email");
				if (mIUHostManager != null) {
					sContext.unbindService(mHMServiceConn);
				}
				mIUHostManager = null;
			}
		} catch (Exception e) {
			SAEmailNotiLogs.LogD(TAG, e.toString());
		}

		if (deviceList != null) {
			SAEmailNotiLogs.LogD(TAG, "email noti enabled");
			for (String deviceId : deviceList) {
				SAEmailNotiLogs.LogD(TAG, "deviceId [ " + deviceId + "]");
			}

			return true;
		} else {
			SAEmailNotiLogs.LogD(TAG, "noti disabled");
			return false;
		}
	}

	/**
	 * Reads one host manager setting by name and binds the needed service first if it is not
	 * bound. Unknown names return true.
	 */
	private boolean getHostManagerSetting(String string) {
		// The result defaults to true when the service cannot be bound, no device id is found, or
		// a RemoteException occurs.
		boolean returnValue = true;
		try {
			if ("canSendMsgAlsoWhileUsingPhone".equals(string)) {
				if (mIUHostManager == null) {
					SAEmailNotiLogs.LogE(TAG, "mIUHostManager IS NULL, try to bind HM service");
					bindHMService();					
				}
				if (mIUHostManager != null) {
					returnValue = mIUHostManager.getShowWhileUsingPhoneSetting(null);
				}
			} else if ("canSendMsgOnlyWearingGear".equals(string)) {
				if (mICHostManager == null) {
					SAEmailNotiLogs.LogE(TAG, "mICHostManager IS NULL, try to bind ICHM service");
					bindICHMService();
				}
				if (mICHostManager != null) {
					String returnId = getConnectedDeviceID();
					// An empty id means no connected wearable, so the default of true is kept.
					if (!"".equals(returnId)) {
						returnValue = mICHostManager
								.getShowWhileWearingGear(returnId);
					}
				}
			}
		} catch (RemoteException e) {
			SAEmailNotiLogs.LogE(TAG, e.getMessage());
		}
		SAEmailNotiLogs.LogD(TAG, string + " [" + returnValue + "]");
		return returnValue;
	}

	/**
	 * Returns the first connected wearable id, or "" when none is found or the call fails. It
	 * never returns null.
	 */
	private String getConnectedDeviceID() {
		List<String> returnId = null;
		try {
			if (mICHostManager != null) {
				returnId = mICHostManager.getConnectedWearableDeviceID();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		String returnID = null;
		if (returnId != null && !returnId.isEmpty()) {
			returnID = returnId.get(0);
		}
		if (returnID == null) {
			SAEmailNotiLogs.LogD(TAG, "returnID is null or empty");
			returnID = "";
		}
		return returnID;
	}
		
	private boolean canSendMsgAlsoWhileUsingPhone() {
		return getHostManagerSetting("canSendMsgAlsoWhileUsingPhone");
	}

	private boolean canSendMsgOnlyWearingGear() {
		return getHostManagerSetting("canSendMsgOnlyWearingGear");
	}
	
	/**
	 * One socket per peer connection. Received data is forwarded with its connection id as a
	 * string.
	 */
	public class SANotiProviderConnection extends SASocket {
		
		private static final String TAG = "SAEmailProviderConnection";
		
		private int mConnectionId;
				
		public SANotiProviderConnection() {
			super(SANotiProviderConnection.class.getName());
		}

		@Override
		public void onError(int channelId, String errorString, int error) {
			SAEmailNotiLogs.LogE(TAG, "Connection is not alive ERROR: " + errorString + "  " + error);
		}

		@Override
		public void onReceive(int channelId, byte[] data) {
			// The bytes are decoded with the platform default charset.
			String strToUpdateUI = new String(data);
			SAEmailNotiLogs.LogI(TAG, "This is response received" + strToUpdateUI + " _mConnectionId : " + mConnectionId );
			onDataAvailableonChannel(String.valueOf(mConnectionId), channelId,strToUpdateUI);
		}

		@Override
		protected void onServiceConnectionLost(int errorCode) {
			// The lost time and description are kept for debugging. The connection is removed only
			// if the map exists.
			SAEmailNotiLogs.LogE(TAG, "onServiceConnectionLost  for peer = " + mConnectionId +" error code =" + errorCode);
			mLostTime = System.currentTimeMillis();
			
			// mConnectionId is autoboxed, so remove(Object) deletes by key.
			if (mConnectionsMap != null) {
				Date mDate = new Date(mLostTime);
				mLostDescription = "Connection ID-"+mConnectionId+"-is removed ";
				mLostDescription += mDate.toString();
				mConnectionsMap.remove(mConnectionId);
			}
		}
	}

	private class RetrySendingEmailReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			long seqId = intent.getLongExtra(RETRY_ITEM_SEQ_ID, 0);
			SAEmailNotiLogs.LogD(TAG, "get seqId = " + seqId);

			// if SAP connection was lost, Retry to connect
			requestConnect();

			// All reads and updates of retry items hold this lock, so the resend and the count
			// update happen as one step.
			synchronized (mRetryItems) {
				SAEmailRetryDataStructure retryItem = mRetryItems.get(seqId);

				if (retryItem != null) {

					// The map is keyed by seqId. If the "seqId" extra is missing, key 0 is looked
					// up.
					if (seqId == retryItem.getSeqId()) {

						SAEmailNotiLogs.LogD(TAG, "remain retry count = " + retryItem.getRetryCount());

						if (retryItem.getRetryCount() > 0) {
							SAEmailNotiLogs.LogV(TAG, "Retry message seqId : " + retryItem.getSeqId());

							write(mConnectedPeerId, retryItem.getJsonString());

							// after send, update retry item
							retryItem.setTimerToRetryAt(retryItem.getTimerToRetryAt() + waitTime);
							retryItem.startAlarmService();
							// The count drops only after a resend. A count of N gives N resends,
							// and the alarm after that deletes the item.
							retryItem.setRetryCount(retryItem.getRetryCount() - 1);

							// update retry count
							updateRetryCountForPendingQueue(retryItem.getSeqId(), retryItem.getRetryCount());
						} else {
							// no retries left, it is considered failed.
							deleteFromPendingQueueTable(retryItem.getSeqId());
							mRetryItems.remove(retryItem.getSeqId());
						}
					}
				}
			}
		}
	}
		
	public class NotificationReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			SAEmailNotiLogs.LogD(TAG, "NotificationReceiver ACTION :" + action);

			// On non-Samsung devices every action is ignored.
			if (!SAEmailConfig.isSamsungDevice) {
				Log.d(TAG, "This is not samsung device. Cannot support Emailprovider");
				return;
			}
			
			if (SAEmailConst.EMAIL_HOSTMANAGER_CONNECT.equals(action)) {
				SAEmailNotiLogs.LogD(TAG, "EMAIL HOSTMANGER_CONNECTED");
				
				SAEmailNotiLogs
				.LogD(TAG,
						intent.getStringExtra("modelNumber")
								+ ", " + intent.getStringExtra("swVersion") + ", "
								+ intent.getStringExtra("devicePlatform"));
				
				// Reconcile Account xml
				SAEmailAccountInfoXml.reconcileAccountInfoXml(sContext, true);
				
				SAEmailAccountInfoXml accountInfoXml = new SAEmailAccountInfoXml();
				
				if (!accountInfoXml.loadXml(sContext)) {
					accountInfoXml.createXml(sContext);
				}
				
				// If account xml have contents, connect to SA
				if (accountInfoXml.getAccountIds().size() > 0) {
					requestConnect();
				}

			} else if (SAEmailConst.GEAR_WEAR_ONOFF_SETTING_UPDATE.equals(action)) { 
				SAEmailConfig.setWearOn(intent.getIntExtra("value", 0));
				SAEmailNotiLogs.LogD(TAG, "GEAR_WEAR_ONOFF_SETTING_UPDATE :: " + intent.getIntExtra("value", 0) + SAEmailConfig.isWearOn);

				// The deferred sync is sent only when wearing is not required or the gear is worn.
				// sIsAlerted is cleared only after the request goes out, so a blocked case keeps
				// it for a later event.
				if (!canSendMsgOnlyWearingGear() || SAEmailConfig.isWearOn) {
					if (sIsAlerted) {
						requestConnect();
						SAEmailNotiLogs.LogD(TAG, "there is alert item during ACTIVE! so, SYNC NOTI");
						List syncInfoList = new ArrayList<>();
						int syncRequestFrom = 1;
						sendSyncRequestToNs(syncInfoList, syncRequestFrom);
						
						sIsAlerted = false;
					}
				}
			} else if (SAEmailConst.EMAIL_HOSTMANAGER_DISCONNECTED.equals(action)) {

				SAEmailNotiLogs.LogD(TAG, "EMAIL HOSTMANGER_DISCONNECTED");
				// Only the IU service is unbound. Clearing the field makes the next setting lookup
				// rebind it.
				if (mIUHostManager != null) {
					try {
						sContext.unbindService(mHMServiceConn);
					} catch (IllegalArgumentException e) {
						SAEmailNotiLogs.LogE(TAG, e.toString());
					}
				}
				mIUHostManager = null;

			} else if (SAEmailConst.EMAIL_NOTI_ALERT.equals(action)) {
				
				// A missing show extra counts as shown. The intent is dropped only when it is
				// neither shown nor an init sync.
				Boolean notiShow = intent.getBooleanExtra("NOTIFICATION_SHOW", true);
				Boolean notiInitsync = intent.getBooleanExtra("NOTIFICATION_INIT_SYNC", false);
				
				// If init sync is false and show is false, no need to send alarm. return!
				if (!notiInitsync && !notiShow) {
					SAEmailNotiLogs.LogD(TAG, "EMAIL NOTIFICATION SHOW : false , return");
					return;
				}
				
				final String NotificationPackageName = intent.getStringExtra(SAEmailNotiNsSync.EXTRA_PACKAGE_NAME);
				
				// The accepted source packages depend on whether the new email app is in use.
				// Other packages are ignored.
				if ((SAEmailConfig.isNewEmail() 
						&& (SAEmailConst.NOTIFICATION_NEWEMAIL_SYNC.equals(NotificationPackageName) || SAEmailConst.NOTIFICATION_NEWEMAIL_PROVIDER.equals(NotificationPackageName))) || (!SAEmailConfig.isNewEmail() && SAEmailConst.NOTIFICATION_EMAIL
						.equals(NotificationPackageName))) {
					
					SAEmailNotiLogs.LogD(TAG, "EMAIL NOTIFICATION_COMEIN");
					// The intent is passed as the message object with what = 1 and is handled on
					// the handler's thread.
					Message msg = mMessageHandler.obtainMessage(COMEIN_RECEIVED, intent);
					mMessageHandler.sendMessage(msg);
					
				} else {
					return;
				}
				
			} else if (SAEmailConst.EMAIL_NOTI_CHECK.equals(action)) {
				final String NotificationPackageName = intent
						.getStringExtra(SAEmailNotiNsSync.EXTRA_PACKAGE_NAME);
				final int NotificationId = intent.getIntExtra(SAEmailNotiNsSync.EXTRA_ID, 0); 
				final int[] NotificationItemId;
				final Boolean NotificationLaunched;
				final int checkAccountId;
				
				// The notification id is the account id added to a fixed base value
				if (SAEmailConfig.isNewEmail()) {
					if (SAEmailConst.NOTIFICATION_NEWEMAIL_SYNC.equals(NotificationPackageName) || SAEmailConst.NOTIFICATION_NEWEMAIL_PROVIDER.equals(NotificationPackageName)) {
						// Notification ids at or above this base carry an account id as the
						// offset, so 0x40000003 gives account 3. Smaller ids are ignored.
						if (NotificationId >= NOTIFICATION_ID_BASE) {
							
							NotificationItemId = intent.getIntArrayExtra(SAEmailNotiNsSync.EXTRA_ITEM_ID);
							NotificationLaunched = intent.getBooleanExtra("NOTIFICATION_LAUNCHED", true);
							
							// checkAccountId is always zero or more here, because the branch
							// requires NotificationId to be at least the base.
							checkAccountId = NotificationId - NOTIFICATION_ID_BASE;
						} else {
							return;
						}

					} else if (SAEmailConst.NOTIFICATION_NEWEMAIL_UI.equals(NotificationPackageName)) {
						// The UI package uses a lower base with the same rule, so 0x10000007 gives
						// account 7. These notifications carry no item ids and are treated as not
						// launched.
						if (NotificationId >= NEW_NOTIFICATION_ID_BASE) {
							NotificationItemId = new int[0];
							NotificationLaunched = false;
							
							checkAccountId = NotificationId - NEW_NOTIFICATION_ID_BASE;
						} else {
							return;
						}

					} else {
						return;
					}
				} else if (SAEmailConst.NOTIFICATION_EMAIL.equals(NotificationPackageName)) {
					if (NotificationId >= NOTIFICATION_ID_BASE) {
						NotificationItemId = intent
								.getIntArrayExtra(SAEmailNotiNsSync.EXTRA_ITEM_ID);
						NotificationLaunched = intent.getBooleanExtra(
								"NOTIFICATION_LAUNCHED", true);

						checkAccountId = NotificationId - NOTIFICATION_ID_BASE;
					} else {
						return;
					}
				} else {
					return;
				}

				// Account lookups run off the receiver thread.
				SAEmailNotiUtils.runAsync(new Runnable() {
					@Override
					public void run() {
						Boolean accountDeleted = checkAccountDeleted(checkAccountId);
						
						// A deleted account is reported even when notifications are disabled.
						// Otherwise the peer would keep its items.
						if (accountDeleted || getNotificationEnabled()) {
							deleteAlertedItem(NotificationId);
							sendNotifcationItemChecked(NotificationPackageName, NotificationItemId, null, NotificationId, accountDeleted, checkAccountId, NotificationLaunched);
							
							// Email state rows are removed only after the checked message has been
							// sent, so it is built while the state still exists.
							if (accountDeleted) {
								deleteEmailStateItembyAccountDelete(checkAccountId);
							}
						}
					}
				});
				
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				if (!canSendMsgOnlyWearingGear() || SAEmailConfig.isWearOn) {
					if (sIsAlerted) {
						requestConnect();
						SAEmailNotiLogs.LogD(TAG, "there is alert item during ACTIVE! so, SYNC NOTI");
						List syncInfoList = new ArrayList<>();
						int syncRequestFrom = 1;
						
						sendSyncRequestToNs(syncInfoList, syncRequestFrom);
						
						sIsAlerted = false;
					}
				}
				SAEmailNotiUtils.runAsync(new Runnable() {
					@Override
					public void run() {
						SAEmailAccountInfoXml.reconcileAccountInfoXml(sContext, true);
						
						SAEmailAccountInfoXml accountInfoXml = new SAEmailAccountInfoXml();
						
						if (accountInfoXml.loadXml(sContext) && accountInfoXml.getAccountIds().size() > 0) {
							// The state refresh is sent only for transport type 0.
							if (SAEmailConfig.getTransportType() == SAEmailConfig.TRANSPORT_TYPE_BT) {
								new SAEmailDataEmail(sContext).updateMessageDBState();
								sendEmailStateResponse(false);
							}
						}
					}
				});
			} else if (AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION.equals(action)) {
				
				SAEmailNotiLogs.LogD(TAG, "LOGIN_ACCOUNTS_CHANGED_ACTION");
				
				// Account data is sent only when reconciling reports a change.
				if (SAEmailAccountInfoXml.reconcileAccountInfoXml(sContext, false)) {
					
					SAEmailAccountInfoXml accountInfoXml = new SAEmailAccountInfoXml();
					
					if (!accountInfoXml.loadXml(context)) {
						accountInfoXml.createXml(context);
					}					
					
					List<SAEmailNotificationJsonDataModel.AccountIdList> res = new ArrayList<SAEmailNotificationJsonDataModel.AccountIdList>();
					
					SAEmailDataEmail DE = new SAEmailDataEmail(sContext);
					
					if (accountInfoXml.getAccountIds().size() > 0) {
						
						for (int i = 0; i < accountInfoXml.getAccountIds().size(); i++) {
							if (DE.isEasAccount(accountInfoXml.getAccountIds().get(i).getAccountId())) {
								res.add(new SAEmailNotificationJsonDataModel.AccountIdList(accountInfoXml.getAccountIds().get(i).getAccountId(),
										accountInfoXml.getAccountIds().get(i).getDisplayName(),
										DE.getAccountNamebyId(accountInfoXml.getAccountIds().get(i).getAccountId()),
										DE.getAccountEASpolicy(accountInfoXml.getAccountIds().get(i).getAccountId()),
										SAEmailResourceHelper.getInstance(sContext).getAccountColorInt(accountInfoXml.getAccountIds().get(i).getAccountId()),
										true));
							} else {
								res.add(new SAEmailNotificationJsonDataModel.AccountIdList(accountInfoXml.getAccountIds().get(i).getAccountId(),
										accountInfoXml.getAccountIds().get(i).getDisplayName(),
										DE.getAccountNamebyId(accountInfoXml.getAccountIds().get(i).getAccountId()),
										new SAEmailNotificationJsonDataModel.PolicyDataSet(),
										SAEmailResourceHelper.getInstance(sContext).getAccountColorInt(accountInfoXml.getAccountIds().get(i).getAccountId()),
										false));
							}
						}
						
						requestConnect();
					}
					// This is sent even with an empty list, so the peer also learns that all
					// accounts are gone. Connecting is requested only when accounts exist.
					sendAccountData(res);
				}
			} else if (SAEmailConst.ACTION_EMAIL_REPLY_BACKGROUND_SENT.equals(action) || 
					SAEmailConst.ACTION_NEW_EMAIL_REPLY_BACKGROUND_SENT.equals(action)) {
				requestConnect();
				sendReplySentResponse(intent);
				
			} else if (SAEmailConst.ACTION_EMAIL_SEND_BACKGROUND_SENT.equals(action) || 
					SAEmailConst.ACTION_NEW_EMAIL_SEND_BACKGROUND_SENT.equals(action)) {
				requestConnect();
				sendSentResponse(intent);
				
			} else if (SAEmailConst.ACTION_NOTIFY_DOWNLOAD_ATTACHMENT_SUCCESS.equals(action)) {
				requestConnect();
				// -1 stands for a missing message id.
				long _id = intent.getLongExtra("MESSAGE_ITEM_ID", -1);
				boolean isMessageShowImage = intent.getBooleanExtra("MESSAGE_SHOW_IMAGE", false);
				
				if (isMessageShowImage) {
					// Send inline image data to peer
					sendInlineImageDownloadRes(_id);
				} else {
					// Send attachment data to peer
					sendAttachmentDownloadRes(intent);
				}
				
			} else if (SAEmailConst.ACTION_NOTIFY_DOWNLOAD_ATTACHMENT_FAILED.equals(action)) {
				requestConnect();
				long messageId = intent.getLongExtra("MESSAGE_ITEM_ID", -1);
				long attachmentId = intent.getLongExtra("ATTACHMENT_ITEM_ID", -1);
				// A failed download is reported with empty data and a false result.
				sendAttachmentRes(attachmentId, messageId, "", false);
				
			} else if (SAEmailConst.ACTION_ACCESSORY_REMOTE_WIPE.equals(action)) {
				requestConnect();
				sendRemoteWipeMessage();
			}
		}
	}
	
	public interface FindPeerRequestMode {
		int DEFAULT		= -1;
		int WIFI 		= 1;
		int BT 			= 2;
	}
	
	public interface PeerAgentType {
		int WIFI		= 1;
		int BT			= 2;
	}
	
	static private interface ServiceCommand {
		int FIND_PEER = 1;
		int SEND_FILE = 2;
	}
}
