package com.samsung.accessory.saproviders.saemail.backend;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.SAEmailFTService;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailModel;
import com.samsung.accessory.saproviders.saemail.datastructures.SAEmailRetryDataStructure;
import com.samsung.accessory.saproviders.saemail.observer.SAEmailEASPolicyCheckObserver;
import com.samsung.accessory.saproviders.saemail.observer.SAEmailPrioritySenderObserver;
import com.samsung.android.hostmanager.aidl.ICHostManagerInterface;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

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
            SAEmailConfig.setEmailAppType(1);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            try {
                sContext.getPackageManager().getPackageInfo("com.samsung.android.email.sync", PackageManager.GET_META_DATA);
                // 5APK type
                SAEmailNotiLogs.LogD(TAG, "Email is 5APK type.");
                SAEmailConfig.setEmailAppType(2);
            } catch (PackageManager.NameNotFoundException nameNotFoundException_) {
                // 1 APK type
                SAEmailNotiLogs.LogD(TAG, "Email is one apk type.");
                SAEmailConfig.setEmailAppType(3);
            }
        }

        IntentFilter emailIntentFilter = new IntentFilter();
        IntentFilter hostManagerIntentFilter = new IntentFilter();
        IntentFilter systemIntentFilter = new IntentFilter();

        hostManagerIntentFilter.addAction("com.samsung.android.hostmanager.DEVICEINFO_CONNECTED");
        hostManagerIntentFilter.addAction("android.accessory.device.action.DETACHED");
        hostManagerIntentFilter.addAction("android.intent.hostmanager.action.GEAR_WEAR_ONOFF_SETTING_UPDATE");

        // Only senders holding the accessory framework permission can deliver these actions.
        sContext.registerReceiver(mNotificationReceiverForHM, hostManagerIntentFilter,
                "com.samsung.accessory.permission.ACCESSORY_FRAMEWORK", null);

        // Email Provider BR related to Data flow with phone side
        emailIntentFilter.addAction("com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM");
        emailIntentFilter.addAction("com.samsung.accessory.intent.action.CHECK_NOTIFICATION_ITEM");

        emailIntentFilter.addAction("com.android.email.intent.action.REPLY_BACKGROUND_SENT");
        emailIntentFilter.addAction("com.android.email.intent.action.SEND_BACKGROUND_SENT");
        emailIntentFilter.addAction("com.samsung.android.email.intent.action.REPLY_BACKGROUND_SENT");
        emailIntentFilter.addAction("com.samsung.android.email.intent.action.SEND_BACKGROUND_SENT");
        emailIntentFilter.addAction("com.samsung.android.email.intent.action.NOTIFY_DOWNLOAD_ATTACHMENT_SUCCESS");
        emailIntentFilter.addAction("com.samsung.android.email.intent.action.NOTIFY_DOWNLOAD_ATTACHMENT_FAILED");
        emailIntentFilter.addAction("com.samsung.android.email.intent.action.ACTION_ACCESSORY_REMOTE_WIPE");

        emailIntentFilter.addCategory(Intent.CATEGORY_APP_EMAIL);
        // The permission required of senders follows which email package family is in use, so one
        // set of actions is accepted from either family.
        if (SAEmailConfig.isNewEmail()) {
            sContext.registerReceiver(mNotificationReceiverForEmail, emailIntentFilter,
                    "com.samsung.android.email.permission.ACCESS_PROVIDER", null);
        } else {
            sContext.registerReceiver(mNotificationReceiverForEmail, emailIntentFilter,
                    "com.android.email.permission.ACCESS_PROVIDER", null);
        }
        systemIntentFilter.addAction(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION);
        systemIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        sContext.registerReceiver(mNotificationReceiverForSystem, systemIntentFilter);

        IntentFilter filter = new IntentFilter();
        mRetrySendingEmail = new RetrySendingEmailReceiver();

        filter.addAction(RETRY_ALGORITHM_ACTION);
        sContext.registerReceiver(mRetrySendingEmail, filter,
                "com.samsung.accessory.saproviders.saemail.RETRY_ALGORITHM", null);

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
                findPeers(2);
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
                                getSyncResultFromNs(syncStatus, 4096);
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
                            SANotiProviderConnection uHandler = mConnectionsMap.get(ConnectedPeerId);
                            if (uHandler != null) {
                                SAEmailNotiLogs.LogD(TAG, "write");
                                try {
                                    uHandler.secureSend(EMAIL_NOTI_CHANNEL_ID, data.mData.getBytes());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (data.mSendFinishedListener != null) {
                                    data.mSendFinishedListener.onFinished(true);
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
                                data.mSendFinishedListener.onFinished(true);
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
        }
        // This assumes the binding thread has already assigned mNsSync.
        mNsSync.doUnbindNsService();
        mNsSync = null;

        mIUHostManager = null;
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
            findPeers(1);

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
                    findPeers(1);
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

}
