/*
 * Bridges phone notifications and a connected accessory peer through an accessory SDK agent.
 * Callers bound through onBind post Messages to IncomingHandler, which turns each
 * StatusBarNotification into a NotificationUnit plus a JSON payload and queues it on the shared
 * ForwardScheduler singleton for parsing and sending. Bytes from the peer take the other path:
 * NSSAPSocket.onReceive feeds them to the PacketParser thread. State is shared through the
 * NotificationData singleton (context, DB provider, socket availability, last device) and the
 * static flags CommonUtil.gIsInitDone and BufferStream.exitFlag. The constructor runs onCreate
 * before any socket exists, createSocket hands the socket to the scheduler, and releaseAgent tears
 * everything down in reverse.
 */
package com.samsung.accessory.goproviders.sanotificationservice.service;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.samsung.accessory.goproviders.sanotificationservice.data.DBProvider;
import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.define.NotificationAction;
import com.samsung.accessory.goproviders.sanotificationservice.define.PackageList;
import com.samsung.accessory.goproviders.sanotificationservice.eventhandler.NotificationListener;
import com.samsung.accessory.goproviders.sanotificationservice.eventhandler.NotificationListenerLegacy;
import com.samsung.accessory.goproviders.sanotificationservice.others.AlertBuilder;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotiPermissionManager;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;
import com.samsung.accessory.goproviders.sanotificationservice.others.WearableJsonBuilder;
import com.samsung.accessory.goproviders.sanotificationservice.others.WearableManager;
import com.samsung.accessory.goproviders.sanotificationservice.sap.BufferStream;
import com.samsung.accessory.goproviders.sanotificationservice.sap.ForwardScheduler;
import com.samsung.accessory.goproviders.sanotificationservice.sap.PacketParser;
import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.HMinterface;
import com.samsung.accessory.goproviders.sanotificationservice.util.MLogger;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.accessory.goproviders.sanotificationservice.util.NotiUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.UtilMessagingStyle;
import com.samsung.android.app.watchmanager.plugin.libfactory.knox.PersonaManagerFactory;
import com.samsung.android.hostmanager.service.ServiceHelper;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotiSAPService extends SAAgentV2 {
    /**
     * Also used by the static ShutdownTask. NSSAPSocket declares its own TAG, which hides this one
     * inside that class.
     */
    private static final String TAG = NotiSAPService.class.getSimpleName();
    /**
     * onBind hands out this Messenger's binder, so every client Message lands in IncomingHandler.
     * It runs on the looper of the thread that built this agent.
     */
    private final Messenger mMessenger = new Messenger(new IncomingHandler());
    /**
     * The one socket this agent uses. createSocket keeps only the first one it gets. It is cleared
     * on connection loss, in releaseAgent, and on a failed response that carries this same socket.
     */
    private NSSAPSocket mSAPSocket = null;
    private HMinterface mHMSerivce = null;
    /**
     * Set only on the network-failure branch of onServiceConnectionResponse, and read by the retry
     * handler below.
     */
    private SAPeerAgent mPeerAgent = null;
    private PacketParser mReceiveParser = null;
    private AlertBuilder mAlertBuilder = null;
    private boolean bHandleSAP = false;
    private HashMap<Integer, Boolean> knoxSanitizeHashmap = new HashMap<Integer, Boolean>();
    private Handler mShutdownHandler = null;
    /**
     * Milliseconds createSocket waits before it checks and starts the notification listener.
     */
    private static final int DELAYED_TIME = 5000;
    private static final int MSG_REQUEST_RETRY = 1;
    private NotificationData mNotiData = null;
    private Context mContext;
    private NotiPermissionManager mNotiPermissionManager = null;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this agent.
     * releaseAgent clears its queue and nulls it.
     */
    private Handler mSAConnectionRetryHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQUEST_RETRY: {
                    // mPeerAgent stays null until a network failure has been seen, so a stray
                    // retry message does nothing.
                    if (mPeerAgent != null) {
                        NSLog.i(TAG, " mSAConnectionRetryHandler retrying");
                        // The result comes back through onServiceConnectionResponse. Another
                        // network failure there schedules the next retry, so retries repeat every
                        // second until some other result arrives.
                        requestServiceConnection(mPeerAgent);
                    } else {
                        NSLog.i(TAG, "mSAConnectionRetryHandler mPeerAgent is null");
                    }
                    break;
                }
                default:
                    NSLog.i(TAG, "mSAConnectionRetryHandler invalid message");
            }
        }
    };

    /**
     * Passing NSSAPSocket.class tells the SDK which socket class to create for connections.
     * onCreate runs before SA.initialize, so the singletons, parser thread and scheduler are set
     * up even when initialization throws.
     */
    public NotiSAPService(Context container) {
        super(TAG, container, NSSAPSocket.class);

        SA mAccessory = new SA();
        mContext = container;
        onCreate();
        try {
            // A failure here is caught and logged. The agent is still built and stays usable for
            // dumps.
            mAccessory.initialize(container);

        } catch (SsdkUnsupportedException e) {
            // try to handle SsdkUnsupportedException
            processUnsupportedException(e);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    /**
     * Logs why the accessory SDK is unusable and reports whether that is blocking. It returns
     * false only for LIBRARY_UPDATE_IS_RECOMMENDED. Vendor or device not supported, library
     * missing, update required and any other type all return true.
     */
    private boolean processUnsupportedException(SsdkUnsupportedException e) {
        Log.i(TAG, "processUnsupportedException");
        e.printStackTrace();
        int errType = e.getType();
        if (errType == SsdkUnsupportedException.VENDOR_NOT_SUPPORTED
                || errType == SsdkUnsupportedException.DEVICE_NOT_SUPPORTED) {
            Log.e(TAG, "This device does not support SAccessory.");
            return true;
        } else if (errType == SsdkUnsupportedException.LIBRARY_NOT_INSTALLED) {
            Log.e(TAG, "You need to install SAccessory package to use this application.");
            return true;
        } else if (errType == SsdkUnsupportedException.LIBRARY_UPDATE_IS_REQUIRED) {
            Log.e(TAG, "You need to update SAccessory package to use this application");
            return true;
        } else if (errType == SsdkUnsupportedException.LIBRARY_UPDATE_IS_RECOMMENDED) {
            Log.e(TAG, "We recommend that you update your Samsung Accessory software "
                    + "before using this application.");
            return false;
        }
        return true;
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        NSLog.i(TAG, "dump() - run filedump from dumpstate");
        if (writer == null) {
            return;
        }
        try {
            writer.println("\n[dump info]");

            MLogger.printLog(writer);
            MLogger.dump(MLogger.Category.NS);
            MLogger.copyToSdcard(MLogger.Category.NS);
            if (mNotiData != null) {
                DBProvider dbProvider = mNotiData.getDBProvider();
                dbProvider.printRecords(writer);
                writer.println("\n" + mNotiData.toString());
            }
        } catch (Exception exception) {
            NSLog.w(TAG, "dump: ", exception);
        }
    }

    /**
     * Public entry point, because dump is protected. It forwards all arguments unchanged.
     */
    public void dumpFromOurService(FileDescriptor fd, PrintWriter writer, String[] args) {
        dump(fd, writer, args);
    }

    /**
     * Builds "versionName[versionCode]", for example "2.1.0[210]". It returns "unknown" when the
     * package lookup or anything else throws.
     */
    private String getVersion() {
        String result = "unknown";
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            result = info.versionName + "[" + info.versionCode + "]";

        } catch (PackageManager.NameNotFoundException nne) {
            NSLog.w(TAG, nne.toString());
        } catch (Exception e) {
            NSLog.w(TAG, e.toString());
        }
        return result;
    }

    /**
     * The order matters here. NotificationData gets its context, WearableManager and DBProvider
     * first, because later code such as createNoti4Normal and releaseAgent reads them from the
     * singleton. The null guards mean a repeated call binds the host manager once and starts only
     * one parser thread.
     */
    public void onCreate() {
        NSLog.i(TAG, "onCreate()");
        NSLog.i(TAG, "[INFO] APK version : " + getVersion());
        NSLog.i(TAG, "[INFO] SDK version : " + Build.VERSION.SDK_INT);

        // NotificationData initialize
        mNotiData = NotificationData.getInstance();
        mNotiData.setContext(mContext);
        mNotiData.setWearableManager(new WearableManager(mContext));
        mNotiData.setDBProvider(new DBProvider(mContext, DBProvider.getDBName()));
        boolean isScreenOn = CommonUtil.isScreenOn();
        mNotiData.setScreenOn(isScreenOn);


        mNotiPermissionManager = NotiPermissionManager.getInstance(mContext);
        // Runs only when a listener is already registered in NotificationData.
        if (mNotiData.getNotificationListener() != null) {
            ServiceHelper.startServiceAfterNotiPermission(mContext);
        }

        // binding host manager
        if (mHMSerivce == null) {
            mHMSerivce = HMinterface.getInstance();
            mHMSerivce.bindHostManager();
        }

        // parsingByte thread creation
        if (mReceiveParser == null) {
            mReceiveParser = new PacketParser();
            mReceiveParser.startThread();
        }

        // Replaced on every call, so any earlier builder is dropped.
        mAlertBuilder = new AlertBuilder(getApplicationContext());

        // Stopping before starting makes a repeated onCreate restart the shared scheduler instead
        // of starting it twice.
        ForwardScheduler.getInstance().StopScheduler();
        ForwardScheduler.getInstance().start();
        // Bound to the main looper, unlike the two field handlers, which bind to the constructing
        // thread.
        mShutdownHandler = new Handler(mContext.getMainLooper());
    }

    /**
     * Returns false when no socket is held. Otherwise it reads the transport type of the connected
     * peer's accessory.
     */
    public boolean isCompanionMode() {
        boolean isCompanion = false;
        // transport type 16 marks a companion connection
        if ((mSAPSocket != null)
                && (mSAPSocket.getConnectedPeerAgent().getAccessory().getTransportType() == 16)) {
            isCompanion = true;
            NSLog.i(TAG, "Companion Mode");
        }
        return isCompanion;
    }


    private void notifyRichNotificationAvailable(int state, boolean value) {
        if (CommonUtil.isSamsungDevice()) {
            return;
        }

    }


    /**
     * Every bind gets the same Messenger binder, so all clients share one IncomingHandler queue.
     */
    public IBinder onBind() {
        NSLog.i(TAG, "onBind");
        return mMessenger.getBinder();
    }

    /**
     * Acts only when the HMinterface singleton reports a live connection. It then unbinds it and
     * resets the config flags.
     */
    private void unbindHMService() {
        if (HMinterface.getInstance() != null && HMinterface.getInstance().isServiceConnected()) {
            HMinterface.getInstance().unbindHostManager();
            resetConfigInfo();
        }
    }

    /**
     * Clears gIsInitDone so the next connection runs init again. It also sets
     * BufferStream.exitFlag, which createSocket clears again when a new socket arrives.
     */
    void resetConfigInfo() {
        NSLog.i(TAG, "IN resetConfigInfo()");
        CommonUtil.gIsInitDone = false;
        BufferStream.exitFlag = true;

        // buffer is empty while exiting init process
        if (mReceiveParser != null && mReceiveParser.getBuffer() != null) {
            // exitFlag is set first, so the flag is already raised when this byte reaches the
            // parser's buffer. Nothing is pushed if the parser or its buffer is gone.
            byte[] dataArray = {0x03};
            NSLog.i(TAG, "buffer is empty");
            mReceiveParser.getBuffer().addbyteStream(dataArray);
        }
    }

    @Override
    public void releaseAgent() {
        super.releaseAgent();
        NSLog.i(TAG, "on service Destroy IN");
        if (mSAConnectionRetryHandler != null) {
            mSAConnectionRetryHandler.removeCallbacksAndMessages(null);
            mSAConnectionRetryHandler = null;
        }

        if (mSAPSocket != null) {
            mSAPSocket.close();
            mSAPSocket = null;
        }

        ForwardScheduler.getInstance().StopScheduler();

        if (mHMSerivce != null) {
            mHMSerivce = null;
        }
        // Closes the DB's memory lock and detaches the provider from the singleton, so later dumps
        // skip printing records.
        if (mNotiData.getDBProvider() != null) {
            mNotiData.getDBProvider().closeMemoryDbLock();
            mNotiData.setDBProvider(null);
        }
        resetConfigInfo();
        // parsingByte thread stop
        if (mReceiveParser != null) {
            mReceiveParser.stopThread();
            mReceiveParser = null;
        }

        // If the host manager is still connected, this unbinds it and runs resetConfigInfo a
        // second time.
        unbindHMService();
        NSLog.i(TAG, "on service Destroy OUT");
    }

    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
        NSLog.i(TAG, "onFindPeerAgentResponse: Enter, result : " + result);

        if (result == SAAgentV2.PEER_AGENT_FOUND) {
            if (peerAgents == null) {
                NSLog.i(TAG, "PEER_AGENT_FOUND : RemoteAgent is null. return ");
                return;
            }
            for (SAPeerAgent peerAgent : peerAgents) {
                requestServiceConnection(peerAgent);
                NSLog.i(TAG, "PEER_AGENT_FOUND : peer = " + peerAgent.getPeerId());
            }
        } else if (result == 1793) {
            NSLog.i(TAG, "FINDPEER_DEVICE_NOT_CONNECTED");
        } else if (result == 1794) {
            NSLog.i(TAG, "FINDPEER_SERVICE_NOT_FOUND");
        }
    }

    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        NSLog.i(TAG, "onServiceConnectionRequested " + peerAgent.getPeerId());
        acceptServiceConnectionRequest(peerAgent);
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket,
            int result) {
        NSLog.i(TAG, "onServiceConnectionResponse : Enter");

        if (result == SAAgentV2.CONNECTION_SUCCESS) {
            NSLog.i(TAG, "CONNECTION_SUCCESS");
            createSocket(socket, peerAgent);
            notifyRichNotificationAvailable(1, true);
        } else if (result == SAAgentV2.CONNECTION_ALREADY_EXIST) {
            NSLog.i(TAG, "CONNECTION_ALREADY_EXIST");
            // Adopts the socket only when none is held, so a response of this kind still gets set
            // up if no success response was handled first.
            if(mSAPSocket == null) {
                NSLog.i(TAG, "CONNECTION_SUCCESS but receiving CONNECTION_ALREADY_EXIST");
                createSocket(socket, peerAgent);
            }
        } else if (result == 1040) {
            NSLog.i(TAG, "CONNECTION_DUPLICATE_REQUEST");
        } else if (result == SAAgentV2.CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE) {
            NSLog.i(TAG, "CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE");
        } else if (result == 1280) {
            NSLog.i(TAG, "CONNECTION_FAILURE_NETWORK");
            // Remembered so the retry handler can reconnect to this peer 1000 ms later.
            mPeerAgent = peerAgent;
            mSAConnectionRetryHandler.sendEmptyMessageDelayed(MSG_REQUEST_RETRY, 1000);
        } else {
            NSLog.e(TAG, "Connection failed:" + result);
            // Clears the held socket reference only when this failed response carries that socket.
            if (mSAPSocket == socket) {
                mSAPSocket = null;
            }
        }
    }

    /**
     * Keeps the first socket only and ignores later ones. It publishes availability to
     * NotificationData and the scheduler, reopens the parser buffer, records the peer address,
     * clears gIsInitDone, and queues scheduler code 13. It then asks for permissions and, after
     * DELAYED_TIME, starts the listener or resends the active notifications.
     */
    private void createSocket(SASocket socket, SAPeerAgent peerAgent) {
        if (mSAPSocket != null) {
            return;
        }
        mSAPSocket = (NSSAPSocket) socket;
        if (mNotiData != null) {
            NSLog.i(TAG, "createSocket - socket share");
            mNotiData.setSocketAvailable(true);
            ForwardScheduler.getInstance().setNSSocket(mSAPSocket);
            NotiUtil.requestDisableNotiEffect(NotiUtil.FROM_SOCKET_AVAILABLE);
        }
        if (mReceiveParser != null) {
            // Clearing the flag that resetConfigInfo raised lets the buffer be read again for this
            // connection.
            BufferStream.exitFlag = false;
        }
        // This point is reached only when the SDK passed a null socket. The rest of the setup is
        // then skipped.
        if (mSAPSocket == null) {
            NSLog.e(TAG, "onServiceConnectionResponse : mSAPSocket NULL");
            return;
        }

        if (mNotiData == null) {
            NSLog.e(TAG, "onServiceConnectionResponse : mNotiData NULL");
            return;
        }

        String devID = peerAgent.getAccessory().getAddress();
        // The delayed runnable below reads this address for its legacy check.
        mNotiData.setLastConnectedDevice(devID);
        NSLog.i(TAG, "onServiceConnectionResponse : Success, devID = " + devID);
        printValues();
        NSLog.i(TAG, "In onServiceConnectionResponse, gIsInitDone = " + CommonUtil.gIsInitDone);
        // Forces the init sequence to run again for this new connection, whatever the flag held
        // before.
        CommonUtil.gIsInitDone = false;

        // Queued with no unit, notification or ids, which is why -1 and null fill the slots.
        ForwardScheduler.getInstance().pushScheduler(13,
                null, null, null, -1, -1, null);

        mNotiPermissionManager.sendMessage4Permission(0);

        if (NotiUtil.requestNLSAccessPermission(mNotiData.getContext())) {
            NSLog.c(TAG, "Notification Access Permission requested - success");
        }

        // The no-argument Handler posts to the looper of the thread running createSocket.
        // mNotiData is checked again inside because releaseAgent may run during the 5000 ms wait.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mNotiData == null) {
                    NSLog.i(TAG, "run - mNotiData = null.");
                    return;
                }
                if (NotiUtil.isLegacyEnabled(mNotiData.getContext(),
                        mNotiData.getLastConnectedDevice())) {
                    NotiUtil.makeNotification4Permission(mNotiData.getContext());
                    NSLog.i(TAG, "make notification for S2/S3's listener change.");
                }
                // No listener is registered yet. Disabling and then enabling the listener
                // component prompts the system to bind it again, and DONT_KILL_APP keeps this
                // process alive through both calls.
                if (mNotiData.getNotificationListener() == null) {
                    NSLog.i(TAG, "after " + DELAYED_TIME + "ms, start NLS");
                    // toggle the listener component to get the NLS started
                    Class<?> notificationListener;
                    // Before KitKat the legacy listener class is toggled instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        notificationListener = NotificationListenerLegacy.class;
                    } else {
                        notificationListener = NotificationListener.class;
                    }
                    ComponentName notiService = new ComponentName(
                            getApplicationContext(), notificationListener);
                    PackageManager pm = getApplicationContext().getPackageManager();
                    pm.setComponentEnabledSetting(notiService,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                    PackageManager.DONT_KILL_APP);
                    pm.setComponentEnabledSetting(notiService,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
                    NSLog.c(TAG, "request NLSService - PackageManager.DONT_KILL_APP");
                } else {
                    // The listener is already running, so its current notifications are sent as a
                    // local broadcast. If getActiveNotifications throws, sbns stays null and the
                    // broadcast still goes out with a null array.
                    NSLog.i(TAG, "createSocket : send ACTION_SEND_SBN_OBJECT");
                    StatusBarNotification[] sbns = null;
                    try {
                        sbns = mNotiData.getNotificationListener().getActiveNotifications();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent sendToNSLIntent = new Intent("com.samsung.accessory.goproviders.sanotificationservice.ACTION_SEND_SBN_OBJECT");
                    sendToNSLIntent.putExtra("sbnData", sbns);
                    LocalBroadcastManager.getInstance(mNotiData.getContext()).sendBroadcast(sendToNSLIntent);
                }
            }
        }, DELAYED_TIME);
    }

    /**
     * Logs the connected peer's identity and transport at warn level. It does nothing when no
     * socket is held.
     */
    void printValues() {
        if (mSAPSocket != null) {
            NSLog.w(TAG, "Peer ID = " + mSAPSocket.getConnectedPeerAgent().getPeerId());
            NSLog.w(TAG, "Accessory ID = " + mSAPSocket.getConnectedPeerAgent().getAccessoryId());
            NSLog.w(TAG, "Name = " + mSAPSocket.getConnectedPeerAgent().getAccessory().getName());
            NSLog.w(TAG, "Product ID = "
                    + mSAPSocket.getConnectedPeerAgent().getAccessory().getProductId());
            NSLog.w(TAG, "Address = "
                    + mSAPSocket.getConnectedPeerAgent().getAccessory().getAddress());
            NSLog.w(TAG, "Profile Version = "
                    + mSAPSocket.getConnectedPeerAgent().getProfileVersion());
            NSLog.w(TAG, "App Name = " + mSAPSocket.getConnectedPeerAgent().getAppName());
            NSLog.w(TAG, "Transport Type = "
                    + mSAPSocket.getConnectedPeerAgent().getAccessory().getTransportType());
        }

    }

    /**
     * Parsing and sending happen inside the scheduler. This only queues code 6 with the unit and
     * the original notification.
     */
    void pushSchedulerForParseAndForward(NotificationUnit nu, Notification sourceNotification) {
        NSLog.i(TAG, "Group:: pushSchedulerForParseAndForward() noti : " + nu.getPackage());
        ForwardScheduler.getInstance().pushScheduler(6, null,
                nu, null, -1, -1, sourceNotification);
    }


    /**
     * Dispatches on msg.what. Any exception, such as a wrong msg.obj type or a JSONException from
     * createNotificationData, is caught and logged, so the handler keeps taking messages.
     */
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                NSLog.i(TAG, "handleMessage()");
                switch (msg.what) {
                    case 1: {
                        NSLog.i(TAG, "MSG_NOTIFICATION_43_FORWARD");

                        // The caller must put a StatusBarNotification in obj and the alert flag in
                        // arg1.
                        StatusBarNotification sbn = (StatusBarNotification) msg.obj;
                        int alertFlag = msg.arg1;
                        createNotificationData(sbn, alertFlag);

                        break;
                    }
                    case 3:
                        NSLog.i(TAG, "MSG_NOTIFICATION_SYNC");
                        // Here obj must already be a NotificationUnit. It is queued as is under
                        // scheduler code 10.
                        NotificationUnit notiUnit = (NotificationUnit) msg.obj;
                        ForwardScheduler.getInstance().pushScheduler(
                                10, null,
                                notiUnit, null, -1, -1, null);
                        break;
                    case 4:
                        NSLog.i(TAG, "MSG_NLS_STARTED");
                        NotiUtil.requestDisableNotiEffect(NotiUtil.FROM_NLS_STARTED);
                        break;
                    case 5: {
                        NSLog.i(TAG, "MSG_MAKE_ALERT_FOR_BLOCKED_APP");
                        // The alert is dropped silently unless blocked-app alerts are supported
                        // and a socket is live.
                        if (mNotiData.isSupportBlockedAppNoti() && mNotiData.isSocketAvailable()) {
                            StatusBarNotification sbn = (StatusBarNotification) msg.obj;
                            mAlertBuilder.makeAlert(sbn);
                        }
                    }
                    break;
                    case 6:
                        NSLog.i(TAG, "MSG_FINISH_HANDLE_ACTIVE_NOTIFICATIONS");
                        // Queued with no payload under scheduler code 30.
                        ForwardScheduler.getInstance().pushScheduler(
                                30, null,
                                null, null, -1, -1, null);
                        break;
                    default:
                        NSLog.i(TAG, "default");
                        super.handleMessage(msg);
                        break;
                }
            } catch (Exception e1) {
                NSLog.i(TAG, "exception NS Main handler");
                e1.printStackTrace();
            }
        }

        /**
         * Builds a NotificationUnit and its JSON payload from one StatusBarNotification. Most
         * content fields are skipped for Knox-sanitized units. The result is always queued through
         * pushSchedulerForParseAndForward unless the notification is null. A JSONException is
         * passed up to handleMessage.
         */
        private void createNotificationData(StatusBarNotification sbn, int alertType)
                throws JSONException {
            int userid = sbn.getUserId();
            // Negative user ids are clamped, so -1 becomes 0 while 10 stays 10.
            userid = userid > 0 ? userid : 0;

            Notification sNotification = sbn.getNotification();
            // A null notification means nothing is queued at all.
            if (sNotification == null) {
                NSLog.i(TAG, "createNotificationData() - sbn.getNotification() is null");
                return;
            }

            // The priority flag is true only for exactly PRIORITY_HIGH. PRIORITY_MAX and every
            // lower priority give false.
            NotificationUnit nu = new NotificationUnit(sbn.getPackageName(), userid,
                    sbn.getPostTime(), sbn.getId(), sbn.getTag(),
                    sNotification.priority == Notification.PRIORITY_HIGH, null);

            JSONObject jsonObject = new JSONObject();

            nu.setWindowID(sbn);
            nu.setIsPopUp(true);

            // Category is read only on Lollipop and later. An empty string counts the same as no
            // category.
            String category = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? sNotification.category : null;
            if (category != null && !category.equalsIgnoreCase("")) {
                NSLog.i(TAG, "createNotificationData() - Notification category : " + category);
                nu.setCategory(category);
                jsonObject.put("NOTIFICATION_CATEGORY", category);
            }

            // Color is read only above KitKat and is 0 otherwise.
            int color = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? sNotification.color : 0;
            // default 0 to fit for JB
            nu.setColor(color);

            // Messaging style is extracted only on N and later, so createNoti4Normal finds it null
            // on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                UtilMessagingStyle messagingStyle = new UtilMessagingStyle();
                nu.setMessagingStyle(messagingStyle.getMessagingStyleDetails(sNotification));
            }
            if (nu.getTag() == null) {
                // A null tag is replaced by this placeholder string, so later tag reads such as
                // the low_battery check always get a non-null value.
                nu.setTag("#%_VALUE_NULL_%#");
            }
            nu.setGroupKey(NotificationCompat.getGroup(sNotification));
            nu.setSortKey(NotificationCompat.getSortKey(sNotification));

            Bundle bundle = NotificationCompat.getExtras(sNotification);

            if (NotificationCompat.isGroupSummary(sNotification)) {
                // This edits the flags of the notification object itself, which is the object
                // later passed to the scheduler, so that FLAG_GROUP_SUMMARY matches what
                // NotificationCompat reports.
                sNotification.flags |= Notification.FLAG_GROUP_SUMMARY;
            }
            nu.setAllFlag(sNotification.flags);
            jsonObject.put("NOTIFICATION_ALL_FLAG", sNotification.flags);
            NSLog.i(TAG, "all flag = " + sNotification.flags);

            // Combines the notification with the flag the caller sent in arg1. The result goes to
            // both the JSON and the unit.
            int alertT = NotiUtil.getAlertType(sbn, alertType);
            jsonObject.put("NOTIFICATION_ALERT_TYPE", alertT);
            nu.setAlertType(alertT);
            nu.setSource(5);

            if (PersonaManagerFactory.get().isKnoxUser(userid)) {
                // The per-user flag comes from the NotificationData map, and a missing entry
                // counts as not sanitized.
                Boolean Sanitize_Flag = NotificationData.getInstance().getKnoxHash().get(userid);
                if(Sanitize_Flag == null) {
                    Sanitize_Flag = false;
                }
                nu.setIsKnoxSanitized(Sanitize_Flag);

                NSLog.i(TAG, "Sanitized " + Sanitize_Flag);
                // Packages in the Knox email list are always sanitized and marked as email,
                // whatever the map says.
                if(CommonUtil.isContainPackage(sbn.getPackageName(), PackageList.KNOX_EMAIL_PACKAGES)){
                    nu.setIsKnoxSanitized(true);
                    nu.setIsSamsungEmail(true);
                }
            }
            // A sanitized unit carries only category, flags, alert type and the group and sort
            // keys. No text, icons, actions or images are added.
            if (!nu.getIsKnoxSanitized()) {
                if (bundle != null) {
                    jsonObject = createNoti4NormalExtra(jsonObject, bundle, nu);
                }
                jsonObject = createNoti4Normal(jsonObject, sNotification, nu);
            }

            /*
             * group and sort data
             */
            jsonObject.put("NOTI_GROUP_KEY", nu.getGroupKey());
            // JSONObject.put with a null value removes the name, so a missing group or sort key
            // simply leaves its field out.
            jsonObject.put("NOTI_SORT_KEY", nu.getSortKey());

            /*
             * setting data for JSON
             */
            nu.setJsonString(jsonObject.toString());
            // NSLog.p is given the full JSON string, which can include notification text.
            NSLog.p(TAG, "jsonObj : ", jsonObject.toString());

            // parse & forward noti (android JSON and Wearable JSON)
            pushSchedulerForParseAndForward(nu, sbn.getNotification());
        }

        /**
         * Reads each known extra only when its key is present and its value is non-null. Texts go
         * through makeHtmlString, and bitmaps are scaled to PNG or JPEG bytes. Each value is
         * written both to the unit and, for text fields, to the JSON under a fixed key. The same
         * jsonObj is returned.
         */
        private JSONObject createNoti4NormalExtra(JSONObject jsonObj, Bundle extra,
                NotificationUnit nu) throws JSONException {

            String pkg = nu.getPackage();
            if (extra.containsKey(Notification.EXTRA_TITLE)) {
                Object obj = extra.get(Notification.EXTRA_TITLE);
                if (obj != null) {
                    String contentTitle = CommonUtil.makeHtmlString(obj, true);
                    nu.setContentTitle(contentTitle);
                    jsonObj.put("CONTENT_TITLE", contentTitle);
                }
            }

            if (extra.containsKey(Notification.EXTRA_TEXT)) {
                Object obj = extra.get(Notification.EXTRA_TEXT);
                if (obj != null) {
                    String contentText = CommonUtil.makeHtmlString(obj, true);
                    nu.setContentText(contentText);
                    jsonObj.put("CONTENT_TEXT", contentText);
                }
            }
            if (extra.containsKey(Notification.EXTRA_SMALL_ICON)) {
                int iconId = extra.getInt(Notification.EXTRA_SMALL_ICON);
                // The icon resource is looked up in the posting package and badged for the
                // notification's user.
                nu.setSmallIcon(CommonUtil.getPackageResourceWithBadge(pkg, nu.getNotificationUserId(),
                        iconId));
                if ("com.google.android.googlequicksearchbox".equals(pkg)) {
                    // For this one package, when there is no usable large-icon bitmap, the small
                    // icon is resized to 100x100 and used as the large icon. The large-icon block
                    // below then also finds no bitmap, so it does not overwrite this.
                    Bitmap bitmap = getBitmap(extra.get(Notification.EXTRA_LARGE_ICON));
                    if (bitmap == null) {
                        Bitmap outP = CommonUtil.byteArrayToBitmap(nu.getSmallIcon());
                        byte[] tmp_large_icon = CommonUtil.convertResizeBitmapToByte(outP, 100, 100);
                        if (tmp_large_icon != null) {
                            nu.setLargeIcon(tmp_large_icon);
                        } else {
                            NSLog.w(TAG, "tmp_large_icon byte is null");
                        }
                    } else {
                        NSLog.w(TAG, "GoogleNow Large Icon is not Null");
                    }
                }
            }

            // android.largeIcon
            if (extra.containsKey(Notification.EXTRA_LARGE_ICON)) {
                Object obj = extra.get(Notification.EXTRA_LARGE_ICON);
                // getBitmap accepts a Bitmap, or an Icon on M and later. Recycled bitmaps are
                // skipped because they cannot be drawn.
                Bitmap bitmap = getBitmap(obj);
                if (bitmap != null && !bitmap.isRecycled()) {
                    NSLog.w(TAG, "large_icon width : " + bitmap.getWidth());
                    NSLog.w(TAG, "large_icon height : " + bitmap.getHeight());
                    byte[] tmpArr = CommonUtil.getB3ScaledPNGImage(bitmap);

                    if (tmpArr != null) {
                        nu.setLargeIcon(tmpArr);
                    } else {
                        NSLog.w(TAG, "tmpArr is null");
                    }
                } else {
                    NSLog.w(TAG, pkg + " bitmap==null");
                }
            } else {
                NSLog.w(TAG, pkg + " doesn't have large Icon");
            }

            // android.picture
            if (extra.containsKey(Notification.EXTRA_PICTURE)) {
                Object obj = extra.get(Notification.EXTRA_PICTURE);
                Bitmap bitmap = getBitmap(obj);
                if (bitmap != null && !bitmap.isRecycled()) {
                    NSLog.w(TAG, "big_picture width : " + bitmap.getWidth());
                    NSLog.w(TAG, "big_picture height : " + bitmap.getHeight());
                    byte[] tmpArr = CommonUtil.getB3ScaledJpegImage(bitmap);

                    if (tmpArr != null) {
                        nu.setBigpicture(tmpArr);
                    }
                }
            }
            // android.textLines
            if (extra.containsKey(Notification.EXTRA_TEXT_LINES)) {
                String addLine = "";
                String orgAddLine = "";
                if (jsonObj.has("CONTENT_TEXT")) {
                    orgAddLine = jsonObj.getString("CONTENT_TEXT");
                }
                // The cast requires an array extra. Any other type throws and ends the whole
                // message in handleMessage.
                Object[] list = (Object[]) extra.get(Notification.EXTRA_TEXT_LINES);
                if (list != null && list.length > 0) {
                    // The class name of the first line alone picks the mode for every line in the
                    // list.
                    if (list[0].getClass().getSimpleName().equals("SpannableString")) {
                        // SPAN support
                        for (int i = 0; i < list.length; i++) {
                            if (i == 0) {
                                // Only the first line gets true, and each call receives the line's
                                // index.
                                addLine += CommonUtil.makeHtmlStringWithTags(list[i], true, i);
                            } else {
                                addLine += CommonUtil.makeHtmlStringWithTags(list[i], false, i);
                            }
                        }
                        NSLog.privateInfo(TAG, "[span] setAddLine : " + addLine,
                                "[span] setAddLine : private content");
                        nu.setAddline(addLine);
                        jsonObj.put("ADD_LINE", addLine);
                    } else {
                        // Example: lines "Hi" and "Bye" give "Hi\nBye\n". Beyond 2048 characters
                        // the text is cut to its first 2047.
                        for (Object line : list) {
                            addLine += line + "\n";
                        }
                        if (addLine.length() > 2048) {
                            addLine = addLine.substring(0, 2047);
                        }
                        // check if textLine == content text
                        if (!orgAddLine.equals(addLine.substring(0, addLine.length() - 1))) {
                            nu.setAddline(addLine);
                            jsonObj.put("ADD_LINE", addLine);
                        } else {
                            NSLog.i(TAG, "Text lines and content text is same. Discard text lines");
                        }
                    }
                } else {
                    NSLog.i(TAG, "EXTRA_TEXT_LINES IS NULL");
                }
            }
            // android.summaryText
            if (extra.containsKey(Notification.EXTRA_SUMMARY_TEXT)) {
                Object obj = extra.get(Notification.EXTRA_SUMMARY_TEXT);
                if (obj != null) {
                    String summaryText = CommonUtil.makeHtmlString(obj, true);
                    nu.setSummaryText(summaryText);
                    jsonObj.put("SUMMARY_TEXT", summaryText);
                }
            }
            // android.bigText
            if (extra.containsKey(Notification.EXTRA_BIG_TEXT)) {

                Object obj = extra.get(Notification.EXTRA_BIG_TEXT);
                if (obj != null) {
                    String bigContentText = CommonUtil.makeHtmlString(obj, true);
                    nu.setBigText(bigContentText);
                    jsonObj.put("BIG_CONTENT_TEXT", bigContentText);
                    // Logs only the length, not the text.
                    NSLog.i(TAG, "bigcontent length : " + nu.getBigText().length());
                }
            }
            // android.title.big
            if (extra.containsKey(Notification.EXTRA_TITLE_BIG)) {

                Object obj = extra.get(Notification.EXTRA_TITLE_BIG);
                if (obj != null) {
                    String bigContentTitle = CommonUtil.makeHtmlString(obj, true);
                    nu.setBigContentTitle(bigContentTitle);
                    NSLog.i(TAG, "bigcontent length: " + nu.getBigContentTitle().length());
                    jsonObj.put("BIG_CONTENT_TITLE", bigContentTitle);
                }
            }
            // android.largeIcon.big
            if (extra.containsKey(Notification.EXTRA_LARGE_ICON_BIG)) {
                Object obj = extra.get(Notification.EXTRA_LARGE_ICON_BIG);
                // Null is checked before getBitmap, which would also return null for it.
                if (obj != null) {
                    Bitmap bitmap = getBitmap(obj);
                    if (bitmap != null
                            && !bitmap.isRecycled()) {
                        NSLog.w(TAG, "[Bitmap]big_large_icon width : "
                                + bitmap.getWidth());
                        NSLog.w(TAG, "[Bitmap]big_large_icon height : "
                                + bitmap.getHeight());
                        byte[] tmpArr = CommonUtil.getB3ScaledPNGImage(bitmap);

                        if (tmpArr != null) {
                            nu.setBigLargeIcon(tmpArr);
                        }
                    }
                }
            }

            // android.infoText
            if (extra.containsKey(Notification.EXTRA_INFO_TEXT)) {
                Object obj = extra.get(Notification.EXTRA_INFO_TEXT);
                if (obj != null) {
                    String infoText = CommonUtil.makeHtmlString(obj, true);
                    nu.setInfoText(infoText);
                    jsonObj.put("INFO_TEXT", infoText);
                }
            }

            // addSubText
            if (extra.containsKey(Notification.EXTRA_SUB_TEXT)) {
                Object obj = extra.get(Notification.EXTRA_SUB_TEXT);
                if (obj != null) {
                    String subText = CommonUtil.makeHtmlString(obj, true);
                    nu.setExtraSubText(subText);
                    jsonObj.put("SUB_TEXT", subText);
                }
            }

            // addKey("[NS]extra_enable_panel_noti")
            if ((extra.containsKey("[NS]extra_enable_panel_noti"))
                    && (extra.getInt("[NS]extra_enable_panel_noti") == 1)) {
                nu.setRoutingCondition(true);
                NSLog.i(TAG, "EXTRA_ENABLE_PANEL_NOTI : ENABLE_NOTIFICATION");
                jsonObj.put("[NS]extra_enable_panel_noti", 1);
            }

            return jsonObj;
        }

        /**
         * Adds wearable data to the unit and the JSON: the extra extender, the WearableManager
         * protocol, up to three actions, image URI lists and the messaging style. Each JSON key is
         * written only when its value is non-empty. The same jsonObj is returned.
         */
        private JSONObject createNoti4Normal(JSONObject jsonObj, Notification sNotification,
                NotificationUnit nu) throws JSONException {
            // extra/wear extender
            nu.setExtraExtender(WearableJsonBuilder.buildExtraJson(sNotification));

            if (nu.getExtraExtender() != null && nu.getExtraExtender().length() > 0) {
                NSLog.w(TAG, "ExtraExtender is found");
                jsonObj.put("NOTIFICATION_EXTRA_EXTENDER", nu.getExtraExtender());
            } else {
                NSLog.i(TAG, "ExtraExtender is not found");
            }

            NSLog.w(TAG, "sNotification.getExtraExtender(): " + nu.getExtraExtender());

            // Uses the WearableManager that onCreate stored in NotificationData.
            nu.setWearExtender(mNotiData.getWearableManager().makeProtocol(sNotification,
                    nu.getPackage()));

            if (nu.getWearExtender() != null && nu.getWearExtender().length() > 0) {
                NSLog.i(TAG, "WearExtender action found");
                jsonObj.put("NOTIFICATION_WEARABLE_EXTEND_JSON", nu.getWearExtender());
            } else {
                NSLog.i(TAG, "WearExtender is not found");
            }

            if (NotificationCompat.getActionCount(sNotification) > 0
                    && !"low_battery".equals(nu.getTag())) {
                List<String> titleList = new ArrayList<String>();
                int notiActionId = 0;
                // at most three distinct actions are taken
                for (int i = 0; (i < NotificationCompat.getActionCount(sNotification))
                        && (notiActionId < 3); i++) {
                    NotificationCompat.Action action = NotificationCompat.getAction(
                            sNotification, i);

                    // Titles are compared as strings, and a repeat uses no id. For example, Reply,
                    // Reply, Mark, Delete, Archive give Reply 0, Mark 1 and Delete 2, and the loop
                    // stops before Archive.
                    if (!titleList.contains((action.title.toString()))) {
                        NotificationAction notiAction = new NotificationAction(action);
                        notiAction.setId(notiActionId);
                        notiAction.setPendingIntent(action.actionIntent);
                        // add Thumbnail image
                        CommonUtil.getPackageResource(nu.getPackage(), action.icon);
                        notiAction.setThumbNail(CommonUtil.getPackageResource(nu.getPackage(), action.icon));
                        // A cached image URI is made only when the thumbnail has bytes, so actions
                        // without icons have no URI.
                        if (notiAction.getThumbNail() != null && notiAction.getThumbNail().length > 0) {
                            String cacheUri = WearableJsonBuilder.getCachedImageUri(notiAction
                                    .getThumbNail());
                            notiAction.setThumbNailURI(cacheUri);
                            NSLog.w(TAG, "Panel action image uri added:" + cacheUri);
                        }
                        notiAction.setTitle(action.title.toString());
                        nu.addAction(notiAction);
                        notiActionId++;
                        titleList.add(action.title.toString());
                        NSLog.i(TAG, "Added action.title = " + action.title);
                    } else {
                        NSLog.i(TAG, "Duplicate action.title = " + action.title);
                    }
                }
                titleList.clear();
                // The action list is stored as a JSON string, not as a nested array.
                jsonObj.put("NOTIFICATION_ACTION_LIST", nu.getActionListJSONFormat().toString());
            }

            // Read from WearableJsonBuilder only after the extender and action steps above have
            // run.
            nu.setImageForSendUris(WearableJsonBuilder.getImageForSendUris());
            nu.setAllImageUris(WearableJsonBuilder.getAllImageUris());

            if (!nu.getAllImageUris().isEmpty()) {
                NSLog.w(TAG, "All imageUri list to bundle");
                JSONArray imageArray = new JSONArray();
                // Each URI is written as its string form into a JSON array. The key is left out
                // when the list is empty.
                for (Uri uri : nu.getAllImageUris()) {
                    imageArray.put(uri.toString());
                }
                jsonObj.put("NOTIFICATION_ALL_IMAGE_LIST", imageArray);
            } else {
                NSLog.w(TAG, "All imageUri list is empty");
            }

            if (!nu.getImageForSendUris().isEmpty()) {
                NSLog.w(TAG, "Image for send list to bundle");
                JSONArray imageArray = new JSONArray();
                for (Uri uri : nu.getImageForSendUris()) {
                    imageArray.put(uri.toString());
                }
                jsonObj.put("NOTIFICATION_IMAGE_FOR_SEND_LIST", imageArray);
            } else {
                NSLog.w(TAG, "Image for send list is empty");
            }

            // Non-null only on N and later, as set in createNotificationData. It is turned into
            // JSON by CommonUtil.
            if (nu.getMessagingStyle() != null) {
                NSLog.w(TAG, "Messaging Style to bundle");
                jsonObj.put("NOTIFICATION_MESSAGING_STYLE",
                        CommonUtil.getJsonFromMessagingStyle(nu.getMessagingStyle()));
            } else {
                NSLog.w(TAG, "Messaging Style is empty");
            }

            return jsonObj;
        }
    }

    /**
     * Returns a Bitmap as is. On M and later it loads an Icon through the application context and
     * converts the drawable. Null, and any other type, give null.
     */
    private Bitmap getBitmap(Object obj) {
        if (obj == null) {
            return null;
        }
        Bitmap result = null;
        if (obj instanceof Bitmap) {
            result = (Bitmap) obj;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (obj instanceof Icon) {
                Icon icon = (Icon) obj;
                Drawable drawable = icon.loadDrawable(mContext.getApplicationContext());
                result = CommonUtil.convertDrawableToBitmap(drawable);
            }
        }
        return result;
    }

    /**
     * An inner, non-static class, so every socket reads the outer agent's parser, data and socket
     * fields. The SDK creates it from the class passed to the agent's constructor.
     */
    public class NSSAPSocket extends SASocket {
        public static final String TAG = "NSSAPSocket";

        public NSSAPSocket() {
            super(NSSAPSocket.class.getName());
        }

        @Override
        public void onReceive(int channelId, byte[] data) {
            // Hands the raw bytes to the parser thread without copying them here. Data is dropped
            // once releaseAgent has cleared the parser.
            NSLog.i(TAG, "NSSAPSocket - onReceive : " + data.length);

            if (mReceiveParser != null) {
                if (mReceiveParser != null) {
                    mReceiveParser.receivePacket(data);
                }
            }
        }

        @Override
        protected void onServiceConnectionLost(int reason) {
            NSLog.i(TAG, "NSSAPSocket - onServiceConnectionLost : " + reason);

            ForwardScheduler.getInstance().setNSSocket(null);
            if (mNotiData != null) {
                mNotiData.setSocketAvailable(false);
            } else {
                NotificationData.getInstance().setSocketAvailable(false);
            }
            mSAPSocket = null;
            notifyRichNotificationAvailable(0, false);
            NotiUtil.requestDisableNotiEffect(NotiUtil.FROM_SAP_DISCONNECTED);
        }

        @Override
        public void onError(int channelId, String errorString, int error) {
            // Only logs. The socket reference and availability flags are left unchanged.
            NSLog.e(TAG, "Connection is not alive ERROR: " + errorString + "  " + error);
        }
    }

    /**
     * Dumps every log category and then copies them all, not just the NS category that dump
     * handles.
     */
    static class ShutdownTask implements Runnable {
        @Override
        public void run() {
            NSLog.i(TAG, "ShutdownTask - run filedump for shutdown");
            MLogger.dumpAllCategories();
            MLogger.copyToSdcardAllCategories();
        }
    }

}
