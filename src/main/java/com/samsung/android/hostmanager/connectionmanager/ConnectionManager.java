/*
 * Runs the Android service that builds, owns and tears down the connection-management components
 * and gives client apps a binder stub for commands and event subscriptions. onCreate stores the
 * application context, creates the subscriber manager, then looks for a Bluetooth adapter with
 * delayed retries. Once an adapter is found, initialize wires the controllers, publisher and
 * dispatcher once, behind an init flag, and announces availability. Client and internal commands
 * go onto the MessageDispatcher queue, events go onto the MessagePublisher queue, and
 * subscriptions go to SubscriberManager. The static context, instance and worker looper share one
 * lock, and dump prints Bluetooth state, masked bonded addresses and filtered log lines.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;

import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothAdapterFactory;
import com.samsung.android.hostmanager.connectionmanager.iface.CVMessage;
import com.samsung.android.hostmanager.connectionmanager.iface.IConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMCommand;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMKey;
import com.samsung.android.hostmanager.connectionmanager.util.BluetoothUtil;
import com.samsung.android.hostmanager.connectionmanager.util.Contant2Msg;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.utils.ClockUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Master interface between Gear Manager and other apps. It uses IPC
 * between the app and CM. All the messages from the app (request or subscription)
 * and broadcasting are managed here.
 */

public class ConnectionManager extends Service implements ControlCallback {
    /**
     * A static cached pool, so every class in the process that reaches it shares the same threads,
     * which are created on demand and reused when idle.
     */
    public static ExecutorService excutor = Executors.newCachedThreadPool();
    private static String TAG = ConnectionManager.class.getSimpleName();
    /**
     * Only setCMInitFlag writes this, so once initialize gets past its resource checks the flag
     * stays true for this service object and further initialize calls return early.
     */
    private boolean CM_INIT_FLAG = false;
    /**
     * Internal variable to judge whether LE address is updated or not
     */
    private boolean mIsRandomLEFlagUpdated = false;
    /**
     * Internal variable to judge Random LE address is supported or not
     */
    private boolean mIsRandomLESupported = false;
    /**
     * Mobile random Le address
     */
    private String hostRandomLEAddress = null;

    /**
     * Define the main handling classes using inside the class
     */
    private WearableState mWearableState = null;
    /**
     * Binder threads read this in the stub while initialize and terminate write it, so it is
     * volatile; the request helpers copy it into a local before use.
     */
    private volatile MessageDispatcher mMessageDispatcher = null;
    private MessagePublisher mMessagePublisher = null;
    private DiscoveryController mDiscoveryController = null;
    private ConnectionController mConnectionController = null;
    private ServiceController mServiceController = null;
    private EventHandler mEventHandler = null;
    private SubscriberManager mSubscriberManager = null;
    private DataExchangeController mDataExchangeController = null;
    /**
     * Kept across retries so startConnectionManager asks the system for the Bluetooth service only
     * until one is returned.
     */
    private BluetoothManager mBtManager = null;

    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;

    /**
     * Written in onCreate and initialize under mContextMutex; it is null until onCreate runs.
     */
    private static Context mContext = null;
    private static ConnectionManager mInstance = null;
    /**
     * A single lock guards mContext, mInstance, mWorkerThread and mLooperForCM.
     */
    private static Object mContextMutex = new Object();
    private static HandlerThread mWorkerThread = null;
    private static Looper mLooperForCM = null;
    /**
     * Counts every startConnectionManager attempt, including the first, and the retry handler
     * stops once it reaches 30.
     */
    private int mBtAdapterEnableRetryCount = 0;
    /**
     * Raised only by initialize when getResources returns null, and capped at 4 there.
     */
    private int mGetAndroidResourcesRetryCount = 0;
    private static final int MSG_BT_ADAPTER_ENABLE_RETRY = 101;
    private static final int MSG_GET_ANDROID_RESOURCES = 102;
    /**
     * printBondedDevice treats a connected-device code equal to this as an address it cannot
     * resolve.
     */
    private static final int INVALID_ADDRESS = 0;

    /**
     * Returns null before onCreate has stored the application context.
     */
    public static Context getContext() {
        synchronized (mContextMutex) {
            return mContext;
        }
    }

    /**
     * Returns worker thread looper for CM.
     * @return worker thread's looper for CM.
     */
    public static Looper getCMMainLooper() {
        // Creation runs under the lock, so concurrent first callers share one thread; start must
        // come before getLooper, which blocks until the new thread has prepared its looper.
        synchronized (mContextMutex) {
            if (mLooperForCM == null) {
                DLog.d_service(TAG, "mLooperForCM looper - no instance. create object");
                mWorkerThread = new HandlerThread("THR:CMMainThread");
                mWorkerThread.start();
                mLooperForCM = mWorkerThread.getLooper();
            }
            return mLooperForCM;
        }
    }

    /**
     * Null until initialize runs and again after terminate, so callers must check the result.
     */
    public static ConnectionManager getInstance() {
        synchronized (mContextMutex) {
            return mInstance;
        }
    }

    @Override
    public void onCreate() {
        DLog.d_service(TAG , "onCreate..");
        DLog.d_service(TAG , "[INFO] APK version : " + getVersion());
        DLog.d_service(TAG , "[INFO] SDK version : " + Build.VERSION.SDK_INT);

        String packageName = getPackageName();
        BluetoothUtil.setPackageName(packageName);
        DLog.d_service(TAG , "[INFO] package : " + packageName);

        // The context must be stored before startConnectionManager, which reads mContext to fetch
        // the BluetoothManager.
        synchronized (mContextMutex) {
            mContext = getApplicationContext();
        }
        // The subscriber manager is built here rather than in initialize, so subscribeEvent works
        // even while initialization is still retrying.
        preInitialize();
        startConnectionManager();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DLog.d_service(TAG , ".");
        boolean isEnabled = false;
        // A null intent is ignored and the service asks not to be restarted with a null intent.
        if(intent == null) {
            DLog.d_service(TAG , "intent is null");
            return Service.START_NOT_STICKY;
        }

        isEnabled = intent.getBooleanExtra("STATE_ON", false);

        DLog.d_service(TAG , "bluetooth state on intent received.");
        // Only an explicit true STATE_ON extra triggers initialization, and only while the init
        // flag is still false; initialize repeats that check itself.
        if (isEnabled && !isCMInit()) {
            DLog.d_service(TAG , "connection manager initialize!");
            initialize();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        DLog.d_service(TAG , "onBind..");
        // Every bind whose intent carries an action gets the same stub, while an intent without an
        // action gets a null binder.
        return bindServiceManager(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        DLog.d_service(TAG , "onRebind..");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DLog.d_service(TAG , "onUnbind..");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        DLog.d_service(TAG , "onDestroy..");
        // Each component is stopped and released before the framework's own teardown.
        terminate();
        super.onDestroy();
    }

    private void startConnectionManager() {
        BluetoothAdapter mBtAdapter = null;
        // Incremented before any check, so the first call counts as attempt 1 against the limit of
        // 30.
        mBtAdapterEnableRetryCount++;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            DLog.d_service(TAG , "BluetoothAdapter BluetoothManager.getSystemService() used on BT version 4.3 up..");
            // On API 18 and above the adapter comes from BluetoothManager, and a missing manager
            // is retried after one second.
            if (mBtManager == null) {
                mBtManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            }

            if (mBtManager != null) {
                mBtAdapter = mBtManager.getAdapter();
            } else {
                DLog.v_service(TAG , " failed to retrieve BluetoothManager");
                DLog.w_service(TAG , "BT Manager is not ready, Trying after 1 sec delay, trial count = " + mBtAdapterEnableRetryCount);
                Message message = selfHandler.obtainMessage(MSG_BT_ADAPTER_ENABLE_RETRY);
                selfHandler.sendMessageDelayed(message, 1000);
                return;
            }
        } else {
            // Below API 18 no adapter is looked up, so this path returns before initialize;
            // initialization can then only come from onStartCommand with STATE_ON.
            mBtAdapter = null;
        }

        // A null adapter from an existing manager is not retried.
        if (mBtAdapter == null) {
            DLog.w_service(TAG , " mBtAdapter is null");
            return;
        }

        initialize();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, so
     * retries run on that thread and not on the CM worker looper.
     */
    private Handler selfHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BT_ADAPTER_ENABLE_RETRY: {
                    // Trace: attempt n leaves the count at n, so after attempt 30 the pending
                    // retry sees 30 < 30 as false and stops, giving at most 30 attempts one second
                    // apart.
                    if (mBtAdapterEnableRetryCount < 30) {
                        startConnectionManager();
                    }
                    break;
                }
                case MSG_GET_ANDROID_RESOURCES: {
                    // initialize stops posting this message once the count reaches 4, so every
                    // message it does post passes this check.
                    if (mGetAndroidResourcesRetryCount < 5) {
                        DLog.w_service(TAG , "Android CM resources are not initialized properly. Retry count is " + mGetAndroidResourcesRetryCount);
                        initialize();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Delivered through publishEvent, so it is dropped if the publisher has not been created yet;
     * initialize calls it only after the publisher has started.
     */
    public void notifyCmState(String state) {
        DLog.d_service(TAG , "Notify CM initializing completed");

        Bundle bundle = new Bundle();
        bundle.putString(CMKey.BUNDLE_CMKEY_STRING_CM_STATE, state);
        publishEvent(CMCommand.EVENT_CM_SERVICE_STATE, bundle);
    }

    private void setCMInitFlag() {
        CM_INIT_FLAG = true;
    }

    private boolean isCMInit() {
        return CM_INIT_FLAG;
    }

    private void preInitialize() {
        mSubscriberManager = new SubscriberManager(this);
    }

    private void initialize() {
        // The static context and instance are refreshed on every call, even when the init flag
        // later makes the call return early.
        synchronized (mContextMutex) {
            mContext = getApplicationContext();
            mInstance = this;
        }

        Resources androidRes = getResources();
        // Trace: calls 1 to 4 each see null resources, raise the count to 1 through 4 and retry
        // after one second; a fifth null result fails 4 < 4 and falls through to the give-up
        // branch below.
        if (androidRes == null && (mGetAndroidResourcesRetryCount < 4)) {
            mGetAndroidResourcesRetryCount++;
            DLog.w_service(TAG , "Android Resources are still not initialised, Retry after 1 second delay.");
            Message message = selfHandler.obtainMessage(MSG_GET_ANDROID_RESOURCES);
            selfHandler.sendMessageDelayed(message, 1000);
            return;
        }

        if (androidRes == null) {
            DLog.w_service(TAG , " Android CM resources are still null. Cannot proceed with CM initialization.");
            return;
        }

        // Calls repeated by onStartCommand or the retry handler stop here after a successful
        // initialization, so components are never built twice.
        if (isCMInit()) {
            DLog.d_service(TAG , "CM already initialized");
            return;
        }

        DLog.d_service(TAG , "Android Resources are properly initialised. Proceed");
        // The flag is set before any component exists; the stub's null check on the dispatcher
        // still refuses client requests until the dispatcher is assigned.
        setCMInitFlag();
        DLog.setVersion(getVersion());

        mDataExchangeController = new DataExchangeController(this);
        mDataExchangeController.initialize();

        mWearableState = WearableState.getInstance(mContext);

        DLog.d_service(TAG , "initialize EventHandler policy");
        mPowerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while it is held, even with the screen off.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

        mEventHandler = new EventHandler(this, true);

        mConnectionController = new ConnectionController(this);
        mDiscoveryController = new DiscoveryController(this);
        mServiceController = new ServiceController(this);
        mServiceController.initialize();

        // Publisher and dispatcher receive this service and are created after every controller, so
        // the getters they can reach already return built objects.
        mMessagePublisher = new MessagePublisher(this);

        mMessageDispatcher = new MessageDispatcher(this);

        // The publisher starts before the dispatcher, so events raised while commands are handled
        // have a running publisher queue.
        mMessagePublisher.start();
        mMessageDispatcher.start();

        mConnectionController.restartAutoConnection();
        // Caches random LE support before clients can ask isRandomLESupported.
        verifyRandomLEaddress();
        mEventHandler.registerCallback(this, CMKey.CONNECTIONMANAGER);

        // Announced last, after callback registration, as the signal that the full set of
        // components is ready.
        notifyCmState(Event.CMState.CM_AVAILABLE.name());
    }

    private void terminate() {
        // Cleared outside mContextMutex, unlike the writes in initialize.
        mInstance = null;

        if (mDataExchangeController != null) {
            mDataExchangeController.terminate();
        }
        mDataExchangeController = null;

        // Each component is stopped and then nulled, so getters return null and requestCommand and
        // publishEvent drop messages from here on.
        if (mMessageDispatcher != null) {
            mMessageDispatcher.setStopFlag();
        }
        mMessageDispatcher = null;

        if (mMessagePublisher != null) {
            mMessagePublisher.setStopFlag();
        }
        mMessagePublisher = null;

        mWearableState = null;

        if (mDiscoveryController != null) {
            mDiscoveryController.terminate();
        }
        mDiscoveryController = null;

        if (mConnectionController != null) {
            mConnectionController.terminate();
        }
        mConnectionController = null;

        if (mServiceController != null) {
            mServiceController.terminate();
        }
        mServiceController = null;

        if (mEventHandler != null) {
            mEventHandler.terminate();
        }
        mEventHandler = null;

        // No null check is needed here because onCreate always creates this before terminate can
        // run.
        mSubscriberManager.terminate();
        mSubscriberManager = null;
    }

    private IBinder bindServiceManager(Intent intent) {
        if (intent.getAction() == null) {
            DLog.w_service(TAG , "intent.getAction() == null!");
            return null;
        }

        DLog.d_service(TAG , "Intent Action Name: " + intent.getAction());
        return mStub;
    }

    public DiscoveryController getDiscoveryController() {
        return mDiscoveryController;
    }

    public ConnectionController getConnectionController() {
        return mConnectionController;
    }

    public ServiceController getServiceController() {
        return mServiceController;
    }

    public EventHandler getEventHandler() {
        return mEventHandler;
    }

    public MessagePublisher getMessagePublisher() {
        return mMessagePublisher;
    }

    public SubscriberManager getSubscriberManager() {
        return mSubscriberManager;
    }

    public DataExchangeController getDataExchangeController() {
        return mDataExchangeController;
    }

    /**
     * Messages from inside the service skip the stub's init check and are silently dropped
     * whenever the dispatcher is null, before initialize or after terminate.
     */
    public void requestCommand(int cmd, Bundle data) {
        CVMessage msg = new CVMessage(2, cmd, data);
        msg.setMsgID(-1);
        msg.setMessenger(null);   // internally generated message
        if (mMessageDispatcher != null) {
            DLog.d_service(TAG , "requestCommand - MSG : " + Contant2Msg.getCMD(cmd));
            mMessageDispatcher.putQ(msg);
        }
    }

    /**
     * Events are dropped without notice while the publisher is null.
     */
    public void publishEvent(int event_type, Bundle data) {
        CVMessage msg = new CVMessage(4, event_type, data);
        if (mMessagePublisher != null) {
            DLog.d_service(TAG , "publishEvent - MSG : " + Contant2Msg.getEVENT(event_type));
            mMessagePublisher.putQ(msg);
        }
    }

    private boolean requestAsyncCmd(String appID, CVMessage msg) {
        // The local copy means a terminate on another thread cannot null the field between the
        // check and putQ.
        MessageDispatcher dispatcher = mMessageDispatcher;
        if (dispatcher == null) {
            return false;
        }
        return dispatcher.putQ(msg);
    }

    /**
     * Returns the dispatcher's reply message, or null if the dispatcher is gone, after the same
     * local-copy step as requestAsyncCmd.
     */
    private CVMessage requestSyncCmd(String appID, CVMessage msg) {
        MessageDispatcher dispatcher = mMessageDispatcher;
        if (dispatcher == null) {
            return null;
        }
        CVMessage returnMsg = dispatcher.requestSync(msg);
        return returnMsg;
    }

    private boolean requestEventSubscription(String appID, CVMessage msg) {
        DLog.d_service(TAG , "requestEventSubscription : " + appID + ", " + msg);
        // Subscriptions are keyed only by the message's messenger; appID is used just for logging.
        return mSubscriberManager.registerEventSubscriber(msg.getMessenger());
    }

    private void requestEventUnsubscription(String appID, CVMessage msg) {
        DLog.d_service(TAG , "requestEventUnsubscription : " + appID + ", " + msg);
        mSubscriberManager.unregisterEventSubscriber(msg.getMessenger());
    }

    /**
     * Produces versionName followed by versionCode in brackets, for example "2.1[21]", and falls
     * back to "unknown" if the package lookup throws.
     */
    private String getVersion() {
        String version = "unknown";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pi.versionName + "[" + pi.versionCode +"]";
        } catch (PackageManager.NameNotFoundException e) {
            DLog.w_service(TAG , "Couldn't find Connection Manager!!");
        } catch (Exception e) {
            DLog.w_service(TAG , "Couldn't find Connection Manager!!");
        }
        return version;
    }

    public boolean isWifiOr3GConnected() {
        ConnectivityManager systemService = null;
        NetworkInfo networkInfo;

        systemService = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (systemService == null) {
            DLog.w_service(TAG, "isWifiOr3GConnected systemService null");
            return false;
        }

        // Mobile data counts only when fully connected, while Wi-Fi also counts while still
        // connecting; mobile is checked first.
        networkInfo = systemService.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null) {
            if (networkInfo.isConnected()) {
                DLog.d_service(TAG, "isWifiOr3GConnected - 3G Connected");
                return true;
            }
        }

        networkInfo = systemService.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null) {
            if (networkInfo.isConnectedOrConnecting()) {
                DLog.d_service(TAG, "isWifiOr3GConnected - Wifi Connected");
                return true;
            }
        }

        DLog.w_service(TAG, "isWifiOr3GConnected 3g/wifi not Connected");
        return false;
    }

    public boolean isRandomLESupported() {
        // If an earlier check returned early because of a missing adapter or an empty address, the
        // flag is still false and the check runs again here.
        if(!mIsRandomLEFlagUpdated) {
            verifyRandomLEaddress();
        }
        return mIsRandomLESupported;
    }
    
    public String getHostLEAddress() {
        return hostRandomLEAddress;
    }

    private void verifyRandomLEaddress() {

        /*
         * Method for getting mobile Random LE address from bluetooth adapter
         * and checking this support
         */

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            DLog.w_service(TAG, " verifyRandomLEaddress : adapter is null");
            return;
        }

        // Random LE support is probed only when DataBuilder reports version 5; any other value
        // marks it unsupported without querying the address.
        int localBluetoothVersion = DataBuilder.getLocalBluetoothVersion();
        if (localBluetoothVersion == 5) {
            String randomLEAddress = BluetoothAdapterFactory.get().getLEAddress(bluetoothAdapter);
            DLog.d_service(TAG, "getLEAddress : localBluetoothVersion is BLUETOOTH_VER_41, random Le address: " + randomLEAddress);

            // A null or empty address returns without setting the updated flag or changing the
            // cached values.
            if (randomLEAddress == null || randomLEAddress.isEmpty()) {
                DLog.w_service(TAG, "random LE adress is not available");
                return;
            }

            // An all-zero address in either the 0x-prefixed or the plain form means the adapter
            // has no random LE address.
            if (randomLEAddress.equals("0x00:0x00:0x00:0x00:0x00:0x00")
                    || randomLEAddress.equals("00:00:00:00:00:00")) {
                //Random LE address is not available. No random LE support
                DLog.d_service(TAG, "random LE adress is" + randomLEAddress);
                hostRandomLEAddress = null;
                mIsRandomLESupported = false;
            } else {
                // Set boolean for support and update global address variable
                hostRandomLEAddress = randomLEAddress;
                mIsRandomLESupported = true;
            }
        } else {
            DLog.d_service(TAG, " localBluetoothVersion is not BLUETOOTH_VER_41 , " + localBluetoothVersion);
            mIsRandomLESupported = false;
        }

        // Set flag to true to indicate that LE random support status is updated
        mIsRandomLEFlagUpdated = true;
    }

    /**
     * API to close all active bluetooth connections.
     */
    public boolean shutDown() {
        DLog.d_service(TAG , "Shut down CM process");
        // Disconnection is delegated to ServiceController, and the method returns true whatever
        // that call does.
        getServiceController().DisconnectAllForLastConnectedDevices();
        return true;
    }

    /**
     * The system calls dump for service dumps; the header, Bluetooth state, bonded devices, the
     * filtered log file and the Wi-Fi P2P status are written in that order before the framework's
     * own output.
     */
    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        if (writer == null) {
            DLog.d_service(TAG , "writer is null");
            return;
        }

        writer.println("===============================");
        writer.println("[GearLog with CM]");

        // Before initialize or after terminate mWearableState is null; the exception that
        // printBondedDevice then raises is caught here and only logged, so the rest of the dump
        // still prints.
        try {
            printBluetoothState(writer);
            printBondedDevice(writer);
        } catch (Exception e) {
            Log.d(TAG,e.toString());
        }

        writer.println("===============================\n");

        printLogWithCM(writer);

        ProfileHandler profileHandler = null;
        if (getServiceController() == null) {
            //Do nothing
        } else {
            // The Wi-Fi P2P handler is looked up by service-type name and cast to WifiP2pHandler
            // to read its last command status.
            profileHandler = getServiceController().getProfileHandler(Event.ServiceType.WIFIP2P.name());
            if (profileHandler != null) {
                writer.print(((WifiP2pHandler) profileHandler).getLastCommandStatus());
            }
        }
        super.dump(fd, writer, args);
    }

    /**
     * Read by printLogWithCM from the folder returned by ClockUtils.getGMFolderFullPath.
     */
    private static final String mFileName = "GearO_dumpState-CM.log";

    public void printLogWithCM(PrintWriter printWriter) {
        FileInputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        String line;

        try {
            // The file is read as UTF-8 line by line, and only lines that pass isUsefulLog are
            // copied; a missing file or read error is printed as a stack trace and the dump
            // continues.
            String gmFilePath = ClockUtils.getGMFolderFullPath(mContext);
            File file = new File(gmFilePath, mFileName);

            inputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            bufferedReader = new BufferedReader(inputStreamReader);

            while ((line = bufferedReader.readLine()) != null) {
                if(isUsefulLog(line)) {
                    printWriter.println(line);
                }
            }
            printWriter.println("");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The three streams are closed one by one, each in its own try, so one failing close
            // does not skip the others.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True only for non-null lines containing ".[": "Tag.[x] msg" passes, while "plain text" and
     * null do not.
     */
    public boolean isUsefulLog(String line) {
        boolean isUseful = false;
        if(line == null) {
            isUseful = false;
        } else if (line.contains(".[")) {
            isUseful = true;
        }
        return isUseful;
    }

    public void printBluetoothState(PrintWriter printWriter) {
        printWriter.println("");
        printWriter.println("# Bluetooth State");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            // Reading the adapter name can throw, so only the name line is skipped on failure;
            // State prints the raw integer from getState.
            try {
                printWriter.println("\tName : " + adapter.getName());
            } catch (Exception e) {
                DLog.w_service(TAG , "printBluetoothState() - " + e.getMessage());
            }
            printWriter.println("\tEnabled : " + adapter.isEnabled());
            printWriter.println("\tState : " + adapter.getState());
        }
    }

    public void printBondedDevice(PrintWriter printWriter) {
        // The pattern matches four hex pairs each followed by a colon or dash, so replaceAll masks
        // the first four octets: "12:34:56:78:9A:BC" becomes "##:##:##:##:9A:BC".
        Pattern p = Pattern.compile("([0-9A-Fa-f]{2}[:-]){4}");
        printWriter.println("");
        printWriter.println("# Bonded Gear List");
        CopyOnWriteArrayList<BluetoothDevice> bondedDevices = mWearableState.getBondedDevices();
        if (bondedDevices != null) {
            for (BluetoothDevice device : bondedDevices) {
                // Devices without an address are skipped, since the address is needed for masking
                // and for the state lookups below.
                if(device == null || device.getAddress() == null) {
                    continue;
                }
                printWriter.println("");
                try {
                    printWriter.println("\tName : " + device.getName());
                } catch (Exception e) {
                    DLog.w_service(TAG , "printBondedDevice() - " + e.getMessage());
                }

                printWriter.println("\tAddress : " + p.matcher(device.getAddress()).replaceAll("##:##:##:##:"));
                printWriter.println("\tLE Address Type : " + p.matcher(mWearableState.getGearLEAddress(device.getAddress())).replaceAll("##:##:##:##:"));
                // A connected device prints its status code, or "Invalid address" when that code
                // equals INVALID_ADDRESS; any device not listed as connected prints
                // "Disconnected".
                if (mWearableState.isConnectedDeviceAddr(device.getAddress())) {
                    int deviceStatus = mWearableState.getConnectedDeviceCode(device.getAddress());

                    if (deviceStatus != INVALID_ADDRESS) {
                        printWriter.println("\tState : " + deviceStatus);
                    } else {
                        printWriter.println("\tState : Invalid address");
                    }
                } else {
                    printWriter.println("\tState : Disconnected");
                }
            }
        }
    }

    /**
     * initialize registers this service as a ControlCallback; events delivered here are ignored.
     */
    @Override
    public void onReceivedEvent(int eventType, Bundle data, Intent intent) {

    }

    /**
     * Stub methods are called on binder threads, so they reach the shared state only through the
     * volatile dispatcher and the init flag.
     */
    private IConnectionManager.Stub mStub = new IConnectionManager.Stub() {

        @Override
        public boolean requestAsync(String appID, CVMessage msg)
                throws RemoteException {
            DLog.v_service(TAG , "requestAsync : " + appID);

            // Async and sync requests are refused with RemoteException until initialization has
            // built the dispatcher. Subscriptions are accepted at any time.
            if (!isCMInit() || mMessageDispatcher == null) {
                DLog.w_service(TAG , "connection manager was not initialized.");
                throw new RemoteException();
            }
            return requestAsyncCmd(appID, msg);
        }

        @Override
        public CVMessage requestSync(String appID, CVMessage msg)
                throws RemoteException {
            DLog.v_service(TAG , "requestSync : " + appID);

            if (!isCMInit() || mMessageDispatcher == null) {
                DLog.w_service(TAG , "connection manager was not initialized.");
                throw new RemoteException();
            }
            return requestSyncCmd(appID, msg);
        }

        @Override
        public boolean subscribeEvent(String appID, CVMessage msg)
                throws RemoteException {
            DLog.v_service(TAG , "subscribeEvent : " + appID + ", " + msg);
            // Subscriptions go straight to SubscriberManager, which exists from onCreate until
            // terminate.
            return requestEventSubscription(appID, msg);
        }

        @Override
        public void unsubscribeEvent(String appID, CVMessage msg)
                throws RemoteException {
            DLog.v_service(TAG , "unsubscribeEvent : " + appID + ", " + msg);
            requestEventUnsubscription(appID, msg);
        }

    };
}
