/*
 * Bridges the host app and an external connection-manager controller (ScmController): it creates
 * the controller asynchronously through ScmConnector, forwards connect, disconnect, cancel, scan,
 * auto-switch and account requests to it, and reacts to its service, bond, error and response
 * callbacks. Service-state callbacks drive what the app does when a watch connects or disconnects:
 * settings writes, registry updates, backups, broadcasts, notification icon changes and
 * notification-manager teardown. A per-device map of HMSAPSASocket objects is shared between the
 * request methods and those callbacks, and listener notifications are moved onto a private
 * HandlerThread. Most request methods return early with an error code while the controller is
 * null, so proxyInit must have completed first. Some requests made before creation are parked in
 * mPendingAddress and replayed from onCreated.
 */
package com.samsung.android.hostmanager.connection;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothAdapterFactory;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.br.BNRNotificationUtil;
import com.samsung.android.hostmanager.br.RestoreInstallManager;
import com.samsung.android.hostmanager.br.scloud.autobackup.AutoBackupTriggerService;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connectionmanager.Event;
import com.samsung.android.hostmanager.connectionmanager.iface.ScmConnector;
import com.samsung.android.hostmanager.connectionmanager.iface.ScmController;
import com.samsung.android.hostmanager.connectionmanager.iface.ScmWearableDevice;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.exception.InvalidBTAddressException;
import com.samsung.android.hostmanager.jsoncontroller.JSONController;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.INotificationManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.service.GearNotificationIconManager;
import com.samsung.android.hostmanager.service.HMSAPProviderService;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.SAPBinder;
import com.samsung.android.hostmanager.service.SAPHolder;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountController;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountData;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.SettingsDBProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * This is wrapper class for CMProxy.
 */
public class WearableConnectionManager implements IWConnectionManager, IWSocketManager, Handler.Callback {
    private static final String TAG = WearableConnectionManager.class.getSimpleName();
    /**
     * Message.what value that handleMessage routes to invokeListeners; handleMessage reports any
     * other value as unhandled.
     */
    private final int MSG_INVOKE_LISTENERS = 1; // message to deliver to listeners.

    /**
     * Bundle keys
     */
    private final String KEY_DEVICE_ID = "device_id";
    /**
     * Bundle keys shared by sendMessageToHandler, which writes them, and invokeListeners, which
     * reads them back, so both sides must use the same pair.
     */
    private final String KEY_STATE = "device_state";

    /** The m listeners. */
    private Vector<ISAPConnectionListener> mListeners;
    private Context mContext;

    /**
     * Handler and runnable for the 5-second controller-creation timeout armed by proxyInit;
     * onCreated removes the callback and clears both fields, while onDeleted only removes the
     * callback.
     */
    private Handler mProxyHandler = null;
    private Runnable mProxyRunnable;

    /**
     * Map of device ID to socket.
     */
    private Map<String, HMSAPSASocket> mConnectedWearableList;
    /**
     * Bound to mHandlerThread's looper and uses this class as its callback, so listener
     * notifications run on that thread rather than on the caller's; it stays null if the thread
     * returned no looper.
     */
    private final Handler mHandler;
    private final HandlerThread mHandlerThread;
    /**
     * Looper thread handed to each HMSAPSASocket created or added here; being static and
     * reassigned by each constructor call, sockets made after a second instance is built use the
     * newer thread.
     */
    public static HandlerThread mSASocketHandlerThread;
    /**
     * Settings key read in onCreated; the stored string, default "false", is parsed with
     * Boolean.valueOf to set auto switch on the new controller.
     */
    private static final String MENU_TITLE_AUTO_SWITCH = "auto_switch";
    /**
     * Used for handling logout state.
     */
    private static Handler mLogoutHandler = new Handler();
    /**
     * Delayed task posted by the logged-out branch of onServiceStateChanged and cancelled by the
     * logged-in branch; mLogoutHandler is built with the no-argument Handler constructor, so it
     * binds to the looper of the thread that first loads this class.
     */
    private static Runnable mLogoutRunnable;
    /**
     * @param context
     *            the context
     */
    public WearableConnectionManager(Context context) {
        Log.d(TAG, "WearableConnectionManager()");
        mListeners = new Vector<ISAPConnectionListener>();
        mContext = context;
        mConnectedWearableList = new HashMap<String, HMSAPSASocket>();

        // The thread is started before building mHandler because HandlerThread.getLooper waits
        // until a started thread has prepared its looper and returns null for a thread that is not
        // alive.
        mHandlerThread = new HandlerThread("WearableConnectionManager");
        mHandlerThread.start();
        Looper looper = mHandlerThread.getLooper();
        if (looper != null) {
            mHandler = new Handler(looper, this);
        } else {
            mHandler = null;
        }
        // The socket thread must be running before proxyInit, since controller callbacks create
        // sockets through getSASocket, which asks this thread for its looper.
        mSASocketHandlerThread = new HandlerThread("SASocketHandler");
        mSASocketHandlerThread.start();
        // Begins asynchronous controller creation with no device to reconnect (null, -1); the
        // result code is ignored here, and startGetConnectdCMProxyState and setScsPreference call
        // proxyInit again while mProxy is still null.
        proxyInit(null, -1);
    }

    /**
     * Releases the controller through ScmConnector and drops the reference, so the proxy-gated
     * methods return their no-controller results until proxyInit creates a new one.
     */
    @Override
    public void deleteController() {
        if (mProxy != null) {
            Log.d(TAG, "CM::deleteController(mProxy)");
            ScmConnector.deleteController(mProxy);
            mProxy = null;
        }
    }
    /**
     * Does nothing while the controller is absent; the outcome of the request arrives in
     * onStartScan.
     */
    @Override
    public void startScan() {
        if (mProxy != null) {
            Log.d(TAG, "CM::startScan()");
            mProxy.startScan();
        }
    }

    /**
     * Returns null, not an empty list, while the controller is absent, so callers must check for
     * null.
     */
    @Override
    public ArrayList<ScmWearableDevice> getBondedDeviceList() {
        if (mProxy != null) {
            return mProxy.getBondedDeviceList();
        } else {
            Log.d(TAG, "CM::getBondedDeviceList() mProxy is null");
            return null;
        }
    }

    /**
     * Linear search of the bonded list for an exact match with String.equals, so letter case
     * matters; returns false both when nothing matches and when the controller is absent.
     */
    @Override
    public boolean checkBondedList(String btAddress) {
        boolean isBondedAddress = false;
        if (mProxy != null) {
            ArrayList<ScmWearableDevice> sbcBondedWearableDeviceList = mProxy.getBondedDeviceList();
            Log.d(TAG, "checkBondedList()::sbcBondedWearableDeviceList.size() = "
                    + sbcBondedWearableDeviceList.size());
            if (sbcBondedWearableDeviceList.size() != 0) {
                for (ScmWearableDevice connectedDevice : sbcBondedWearableDeviceList) {
                    Log.d(TAG, "checkBondedList()::address = " + connectedDevice.getBTAddress()
                            + ", name = " + connectedDevice.getBTName());
                    if (connectedDevice.getBTAddress().equals(btAddress)) {
                        isBondedAddress = true;
                        Log.d(TAG,
                                "checkBondedList()::connectedDevice.getBTAddress() = "
                                        + connectedDevice.getBTAddress());
                        break;
                    }
                }
            }
        } else {
            Log.d(TAG, "CM::checkBondedList() - mProxy is null");
        }
        return isBondedAddress;
    }

    /**
     * Returns the controller's own shutDown result, or false when there is no controller to shut
     * down.
     */
    @Override
    public boolean shutdown() {
        Log.d(TAG, "shutdown()::mProxy = " + mProxy);
        if (mProxy != null) {
            return mProxy.shutDown();
        } else {
            Log.d(TAG, "shutdown()::mProxy is null");
            return false;
        }
    }

    /**
     * type selects the service using the codes named by changeTypeToString, for example 6 for all
     * Bluetooth services and 0 for SCS; the result is null while the controller is absent.
     */
    @Override
    public ArrayList<ScmWearableDevice> getConnectedDeviceList(int type) {
        if (mProxy != null) {
            return mProxy.getConnectedDeviceList(type);
        } else {
            return null;
        }
    }

    /**
     * Although it reads like a query, this starts proxyInit when the controller is missing and
     * reports false; true means the controller already existed, not that creation just succeeded.
     */
    @Override
    public boolean startGetConnectdCMProxyState() {
        if (mProxy == null) {
            Log.d(TAG, "startGetConnectdCMProxyState()::proxy is null");
            proxyInit(null, -1);
            return false;
        }
        return true;
    }

    /**
     * Plain check of mProxy with no side effects, unlike startGetConnectdCMProxyState.
     */
    @Override
    public boolean hasProxy() {
        if (mProxy != null) {
            return true;
        }
        Log.d(TAG, "hasProxy()::proxy is null");
        return false;
    }


    /**
     * The Class Proxy Controller.
     */
    private ScmController mProxy;
    /**
     * Request parked by manageConnectionInfo while the controller is absent; onCreated replays it
     * as a Bluetooth-all connect when the type is 1 or 4 and then resets both fields.
     */
    private String mPendingAddress = null;
    private int mPendingConnectionType = -1;
    /**
     * True from an accepted createController request until onDeleted or a creation timeout; while
     * true, proxyInit does not issue a second creation request.
     */
    private boolean isConnectedWithCM = false;
    /**
     * Device and type recorded by proxyInit when creation starts; onCreated logs it for types 1 or
     * 4 and then clears it, and the timeouts, onDeleted and manageConnectionInfo also clear it.
     */
    PendingConnection mPendingConnection = null;

    /**
     * Plain holder for a device address and a connection type, with -1 meaning no type.
     */
    static class PendingConnection {
        protected String btAddress = null;
        protected int connType = -1;
    }

    /**
     * Receives service, bond and error events from the connection manager.
     */
    private final ScmController.EventListener mCMEventListener =
            new ScmController.EventListener() {

                // Controller-level state changes are only logged; per-device handling happens in
                // onServiceStateChanged.
                @Override
                public void onStateChanged(int state) {
                    Log.d(TAG, "CM::onStateChanged : "+state);
                }

                @Override
                public void onLinkStateChanged(ScmWearableDevice deviceBT, int state) {
                }

                @Override
                public void onDeviceAdded(int index, ScmWearableDevice deviceBT) {
                }

                @Override
                public void onScanFinished() {
                }

                @Override
                public void onServiceStateChanged(ScmWearableDevice device, int type, int state) {

                    // Central handler for per-device service transitions: it records the raw state
                    // on the device's socket, folds login into connected (4 becomes 1) and logout
                    // into disconnected (5 becomes 3), and then runs the connected or disconnected
                    // side effects for types 6 and 0. device is read before any null check, so it
                    // must not be null.
                    final String btAddress = device.getBTAddress();
                    String deviceName = device.getBTName();
                    Log.d(TAG, "CM::SCS::onServiceStateChanged type : " + changeTypeToString(type)
                            + " state : " + changeStateToString(state) + " device : " + device.getBTName() + " address : " + btAddress);
                    // ScmController.SCS_SERVICE_TYPE_ALL = 0, STATE_LOGGED_IN = 4
                    HMSAPSASocket socket = getSASocket(btAddress);
                    // The untranslated state, including 4 and 5, is stored before the mapping
                    // below so the disconnect branch can later tell a logout (raw 5) from a real
                    // disconnect when deciding whether to keep the socket in the map.
                    if (null != socket) {  //setting realstate.
                        Log.d(TAG, "CM::SCS::onServiceStateChanged set realstate to " + state);
                        socket.setRealState(state);
                    }
                    // For a Bluetooth-all disconnect (state 3, type 6) the full-sync flag is
                    // cleared, then the event is dropped if the controller still lists a different
                    // device as Bluetooth-connected. Example: connected list holds device A and
                    // the event is for B, so the loop returns on A and none of the steps below run
                    // for B.
                    if (3 == state && 6 == type) {
                        SharedPreferences.Editor editor = HMApplication.getAppContext()
                                .getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE).edit();
                        editor.putString("is_fullsync_needed", "false");
                        editor.apply();
                        // Ignore a disconnect event for a device other than the connected one.
                        ArrayList<ScmWearableDevice> connectedDevices = getConnectedDeviceList(6);
                        if (connectedDevices != null && connectedDevices.size() != 0) {
                            for (ScmWearableDevice connectedDevice : connectedDevices) {
                                if (!device.getBTAddress().equals(connectedDevice.getBTAddress())) {
                                    Log.e(TAG, "Wrong disconnected event...connected = "
                                            + connectedDevice.getBTAddress()
                                            + ", disconnected = " + device.getBTAddress());
                                    return;
                                }
                            }
                        }
                    }
                    // Logged in: cancels a pending logout timer so the icon is not reset, hands
                    // the socket's peer agent and the socket to SAPBinder, and then continues as
                    // an ordinary connect with state 1.
                    if(4 == state){
                        // Logged in: handled as connected.
                        Log.d(TAG, "CM::SCS::====================LogIn state========================");
                        Log.d(TAG, "CM::SCS::change state to connect");
                        if (mLogoutHandler != null) {
                            Log.d(TAG, "CM::SCS::removeCallbacks mLogoutRunnable");
                            mLogoutHandler.removeCallbacks(mLogoutRunnable);
                        }
                        SAPBinder api = new SAPBinder();
                        api.handleLoginStateForSCS(socket.getConnectedPeerAgent(), socket,
                                0, device.getBTAddress());
                        state = 1;
                    }else if(5 == state){
                        // Logged out: handled as disconnected.
                        Log.d(TAG, "CM::SCS::====================LogOut state========================");
                        Log.d(TAG, "CM::SCS::change state to disconnect");
                        // When CommonUtils reports a logout condition, no timer is armed and the
                        // event is simply treated as a disconnect.
                        if (!CommonUtils.isLogOutCondition(mContext)) {
                            // Update the notification only if no login follows within 10s.
                            Log.d(TAG, "SCS::wait for login during 10s.");
                            // The flag keeps the disconnect branch below from resetting the
                            // notification at once; the delayed task does it after 10 s unless a
                            // login cancels it first.
                            SAPHolder.isLogOutState = true;
                            // Kept in a field so the runnable can read the address when it fires
                            // 10 s later.
                            logOutBtAddress = btAddress;
                            mLogoutRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "CM::SCS::Logout state is remained for 10s..." +
                                            "change Notibar...btAddress = " + logOutBtAddress);
                                    GearNotificationIconManager.getInstance().setNotification(logOutBtAddress, 0);
                                }
                            };
                            if (mLogoutHandler == null) {
                                mLogoutHandler = new Handler();
                            }
                            // 10000 ms grace period; removeCallbacks in the login branch cancels
                            // only the task currently held in mLogoutRunnable.
                            mLogoutHandler.postDelayed(mLogoutRunnable, 10000L);
                        }
                        // A logout then runs the whole disconnect path below, including backup and
                        // broadcasts, but its socket stays in the map because its raw state is 5.
                        state = 3;
                    }
                    // Falls back to the registered device name, which is used for the log line and
                    // the debug toast.
                    if (deviceName == null) {
                        deviceName = ICHostManager.getInstance().getDeviceNameByDeviceId(btAddress);
                    }

                    // Without an address nothing below runs, so neither the UI results nor the
                    // settings are updated.
                    if (btAddress == null) {
                        Log.d(TAG, "CM::SCS::onServiceStateChanged address = null");
                        return;
                    }
                    // WFD : BLUETOOTH_SERVICE_TYPE_HFP = 4;WIFI_SERVICE_TYPE_P2P = 3;
                    // BQP : BLUETOOTH_SERVICE_TYPE_SPP = 5;

                    //SCS : SCS_SERVICE_TYPE_ALL = 0;
                    if (1 == state&&3 == type) {
                        // Wi-Fi P2P (type 3) reaching connected is reported to the UI as a
                        // successful connect.
                        IUHostManager.getInstance().sendConnectSuccessResult(device.getBTAddress()); // notify the UI that the device is connected over Wi-Fi P2P.
                    }

                    // Each event that passes the filters above is forwarded to the app with its
                    // type and its already mapped state.
                    IUHostManager.getInstance().sendCMBondStateChangedToApp(btAddress, type, state);

                    int connectType;
                    // Connected over Bluetooth-all or SCS: resets the account failure counter that
                    // handleSATokenInvalidFromSAP reads, so token refreshes are allowed again
                    // after a successful connection.
                    if (1 == state&& (type == 6 || type == 0 )) {                    // connected
                        HMApplication.getAppContext().getSharedPreferences("bnr_scs_pref_HM", Context.MODE_PRIVATE).edit().putInt("scs_account_fail_count", 0).apply();
                        // Clearing the logout flag lets later disconnects reset the notification
                        // immediately.
                        SAPHolder.isLogOutState = false;
                        Log.d(TAG, "CM:: Connection is complete with Connection Manager...deviceName = " +deviceName);


                        // Unless the device name equals one fixed name (ignoring case), the
                        // adapter's auto-connect device is cleared through the plugin factory;
                        // NoSuchMethodError is caught because that adapter method may be missing
                        // on the running platform.
                        if (!"GALAXY Gear".equalsIgnoreCase(device.getBTName())) {
                            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            try {
                                BluetoothAdapterFactory.get().clearAutoConnDevice(mBluetoothAdapter);
                            } catch(NoSuchMethodError error) {
                                Log.d(TAG, "No such Method Error");
                            }
                        }
                        // On M and later the connected-wearable entries go through the app's own
                        // provider Settings class, before M through the platform system settings;
                        // the id is written again just below once the connect type is known.
                        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
                            Settings.System.putString(mContext.getContentResolver(), "connected_wearable",  "Gear2");
                            Settings.System.putString(mContext.getContentResolver(), "connected_wearable",  "");
                            Settings.System.putString(mContext.getContentResolver(), "connected_wearable_id",  "");
                        }
                        else{
                            android.provider.Settings.System.putString(mContext.getContentResolver(), "connected_wearable",  "Gear2");
                            android.provider.Settings.System.putString(mContext.getContentResolver(), "connected_wearable",  "");
                            android.provider.Settings.System.putString(mContext.getContentResolver(), "connected_wearable_id",  "");
                        }
                        // Maps the service type to a connect code and records the link kind in the
                        // registry: type 6 gives 1 and "BT", type 0 gives 2 and "SCS".
                        if (6 == type) {
                            connectType = 1;
                            new RegistryDbManagerWithProvider().updateDeviceConnectionType(btAddress, "BT", mContext);
                        } else if (type == 0) {
                            connectType = 2;
                            new RegistryDbManagerWithProvider().updateDeviceConnectionType(btAddress, "SCS", mContext);
                        } else {
                            connectType = -1;
                        }
                        if (connectType != -1) {
                            // Example: type 6 on address X publishes "X#1", type 0 publishes
                            // "X#2", and the same address goes into the connected id entry.
                            String connectTypeInfo = btAddress + "#" + connectType;
                            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
                                Settings.System.putString(mContext.getContentResolver(), "wearable_connect_type",  connectTypeInfo);
                            }
                            else{
                                android.provider.Settings.System.putString(mContext.getContentResolver(), "wearable_connect_type",  connectTypeInfo);
                            }
                            Log.d(TAG, "CM::ConnectType : " + connectTypeInfo);
                            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
                                Settings.System.putString(mContext.getContentResolver(), "connected_wearable_id",  btAddress);
                            }
                            else{
                                android.provider.Settings.System.putString(mContext.getContentResolver(), "connected_wearable_id",  btAddress);
                            }
                        }

                        // Counts this connection toward the app-rating prompt.
                        CommonUtils.increaseAppRatingCount(btAddress, 1, false);

                        ////////////////////////////////Disconnected///////////////////////////////////////
                    } else if (3 == state&&(type == 6 || type == 0)) {
                        // disconnected
                        RegistryDbManagerWithProvider.updateDeviceRegistryDisconnected(mContext, btAddress);
                        Log.d(TAG, "Starting the auto backup");
                        RestoreInstallManager.mRestoreInstallProgress = false;
                        // Resets the restore-in-progress flag, then asks the device's backup
                        // manager for a backup with request type 2.
                        doBackup(true, 2, btAddress);

                        // Stop the auto backup trigger service if auto cloud backup is on.
                        if (StatusUtils.isSupportFeatureWearable(btAddress, GlobalConst.DEVICE_FEATURE_WEARABLE_CLOUDBACKUP_PHS1)) {
                            // The trigger service is disabled only when the device supports the
                            // cloud-backup feature and its stored setting parses as true; a
                            // missing value counts as off.
                            String value = PrefUtils.getPreference(mContext, btAddress, GlobalConst.SETTING_AUTO_CLOUD_BACKUP);
                            if (value != null && Boolean.valueOf(value)) {
                                AutoBackupTriggerService.disableService(mContext);
                            }
                        }

                        {//WebView Control Start
                            // Tells the web view the new state: "-1001" for a Bluetooth disconnect
                            // and "-402" for SCS, alongside the 1 or 2 passed to JSONController.
                            Intent intent = new Intent("com.samsung.android.gearfit2plugin.WebViewUIControl.getGMState");
                            if(type == 6){
                                JSONController.getInstance().onWearableDisconnected(btAddress, 1);
                                intent.putExtra("GMState", "-1001");
                                BroadcastHelper.sendBroadcast(mContext, intent);
                            }
                            else {
                                JSONController.getInstance().onWearableDisconnected(btAddress, 2);
                                intent.putExtra("GMState", "-402");
                                BroadcastHelper.sendBroadcast(mContext, intent);
                            }
                        }  //WebView Control End
                        // Marks the socket as disconnected with no connect type before the
                        // broadcasts below go out.
                        if (getSASocket(btAddress) != null) {
                            getSASocket(btAddress).isConnected = false;
                            getSASocket(btAddress).setConnectType(-1);

                        }
                        // Publishes "address#-1" as the connect type, e.g. X#-1, and points the id
                        // at the disconnected device; the connect type is cleared to an empty
                        // string further down.
                        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
                            String connectTypeInfo = btAddress + "#" + -1;
                            Settings.System.putString(mContext.getContentResolver(), "wearable_connect_type",  connectTypeInfo);
                            Log.d(TAG, "CM::ConnectType : " + connectTypeInfo);
                            Settings.System.putString(mContext.getContentResolver(), "connected_wearable_id",  btAddress);
                        }
                        else{
                            String connectTypeInfo = btAddress + "#" + -1;
                            android.provider.Settings.System.putString(mContext.getContentResolver(), "wearable_connect_type",  connectTypeInfo);
                            Log.d(TAG, "CM::ConnectType : " + connectTypeInfo);
                            android.provider.Settings.System.putString(mContext.getContentResolver(), "connected_wearable_id",  btAddress);
                        }
                        // The returned manager is discarded; an unsupported device only prints the
                        // exception.
                        try {
                            WearableDeviceFactory.getInstance().getDeviceManager(btAddress);
                        } catch (DeviceNotSupportedException e1) {
                            e1.printStackTrace();
                        }


                        // Resets the provider service's ready-for-restore timer for this device.
                        HMSAPProviderService.resetReadyForRestoreTimer(btAddress);

                        // A socket whose raw state is 5 (logout) stays in the map, where the login
                        // branch finds it through getSASocket; any other disconnect removes the
                        // entry.
                        if (socket != null) {
                            Log.i(TAG,"socket is null");
                            Log.i(TAG,"socket.getRealState() is " +socket.getRealState());
                            if (socket.getRealState() != 5 ) { // CM 5 means logout
                                mConnectedWearableList.remove(btAddress);
                            }
                        }
                        try{
                            // Debug builds show a toast; any exception from building or showing
                            // it, such as a RuntimeException on a thread without a looper, is
                            // logged and ignored.
                            if(CommonUtils.DEBUGGABLE()){
                                Toast.makeText(mContext, "Disconnected"+deviceName, Toast.LENGTH_LONG).show();
                            }
                        }
                        catch(Exception e){
                            Log.v(TAG,e.toString());
                        }

                        // The disconnect sound plays only for non-SCS types and not in silent
                        // ringer mode; vibrate mode still plays it.
                        if(type != 0){
                        // Disconnect sound play..
                        int ringerMode;
                        try {
                            ringerMode = ((AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
                            if(ringerMode != AudioManager.RINGER_MODE_SILENT) {
                                ICHostManager.getInstance().playDisconnectSound();
                            } else {
                                Log.d(TAG, "current mode is silent.");
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        }
                        else {
                          Log.d(TAG, "type : " + type);
                      }

                        // On M and later "0" is written through the app provider and also mirrored
                        // to platform settings when a CommonUtils device check passes, with a
                        // failed mirror write only logged; earlier releases write the platform
                        // setting alone.
                        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
                            Settings.System.putString(mContext.getContentResolver(), "wmanager_connected", "0");
                            if (CommonUtils.isSamsungDevice()) {
                                try {
                                    android.provider.Settings.System.putString(mContext.getContentResolver(), "wmanager_connected", "0");
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    Log.d(TAG, "CM::write setting exeption = " + e.toString());
                                }
                            }
                        }
                        else{
                            android.provider.Settings.System.putString(mContext.getContentResolver(), "wmanager_connected", "0");
                        }
                        // Reads the previously published wearable name; the name and id are
                        // blanked only when that name contains a fixed substring, compared in
                        // lower case, and any other name is left untouched.
                        String strPreviousConnectedWearable = null;
                        try {
                            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
                                strPreviousConnectedWearable = Settings.System.getString(mContext.getContentResolver(), "connected_wearable");
                            }
                            else{
                                strPreviousConnectedWearable = android.provider.Settings.System.getString(mContext.getContentResolver(), "connected_wearable");
                            }
                        } catch (android.provider.Settings.SettingNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (null != strPreviousConnectedWearable && 0 < strPreviousConnectedWearable.length()) {
                            Log.d("CrossConnection","Connected wearable : "+strPreviousConnectedWearable);
                            if (strPreviousConnectedWearable.toLowerCase().contains("gear")) {
                                Log.d("CrossConnection","Disconnected Write null in id and name");
                                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
                                    Settings.System.putString(mContext.getContentResolver(), "connected_wearable", "");
                                    Settings.System.putString(mContext.getContentResolver(), "connected_wearable_id", "");
                                }
                                else{
                                    android.provider.Settings.System.putString(mContext.getContentResolver(), "connected_wearable", "");
                                    android.provider.Settings.System.putString(mContext.getContentResolver(), "connected_wearable_id", "");
                                }
                            }
                        }

                        RegistryDbManagerWithProvider.updateDeviceRegistryDisconnected(mContext, btAddress);

                        // Finally clears the connect type entirely, replacing the "address#-1"
                        // value written above.
                        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
                            Settings.System.putString(mContext.getContentResolver(), "wearable_connect_type", "");
                        }
                        else{
                            android.provider.Settings.System.putString(mContext.getContentResolver(), "wearable_connect_type", "");
                        }

                        // Widget broadcast carrying the address; sendGearDisconnectedBroadcast
                        // then sends two wider disconnect broadcasts.
                        Intent intent = new Intent();
                        intent.setAction("com.samsung.android.app.watchmanager.widget.SAPDISCONNECT");
                        intent.putExtra("btAddress", btAddress);
                        BroadcastHelper.sendBroadcast(mContext, intent);

                        sendGearDisconnectedBroadcast(btAddress);
                        // Blocks the controller callback thread for 500 ms before the notification
                        // check; an interrupt is only printed.
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // During a logout grace period the icon is left to the delayed task;
                        // otherwise it is reset to state 0 unless it is already 0.
                        if (!SAPHolder.isLogOutState) {
                            if (GearNotificationIconManager.getInstance().getCurNotiState()
                                    != 0) {
                                GearNotificationIconManager.getInstance()
                                    .setNotification(btAddress, 0);
                            }
                        }
                    }
                    // On a Bluetooth-all or SCS disconnect the device's notification manager is
                    // destroyed; any exception from the lookup or destroy is printed so the
                    // callback can finish.
                    if((3 == state&&(type == 6 || type== 0))){
                        try {
                            INotificationManager notificationManager = ManagerUtils.getNotificationManager(btAddress);
                            if (notificationManager != null) {
                                notificationManager.destroy();
                            }
                        } catch (DeviceNotSupportedException e1) {
                            e1.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Recreate the notification manager on connection.
                    else if ((1 == state && (type == 6 || type== 0))) {
                        // Only DeviceNotSupportedException is caught on the connect path, unlike
                        // the disconnect path above.
                        try {
                            if (ManagerUtils.getNotificationManager(btAddress) != null)
                                ManagerUtils.getNotificationManager(btAddress).destroy();
                            ManagerUtils.getNotificationManager(btAddress);
                        } catch (DeviceNotSupportedException e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                // requestType goes straight to onBackupRequest; a null manager or an unsupported
                // device means no backup is requested.
                private void doBackup(boolean value, int requestType, String btAddress) {

                    try {
                        IBackupRestoreManager manager = ManagerUtils.getBackupRestoreManager(btAddress);
                        if (manager != null) {
                            manager.onBackupRequest(requestType);
                        }
                    } catch (DeviceNotSupportedException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ScmWearableDevice device, int errorType) {
                    Log.d(TAG, "CM::onError device : " + device + ", errorCode : " + errorType);
                    // Codes 6 to 9 are reported to the UI as connection failures, code 1 is logged
                    // by name, code 11 starts a token refresh, and any other code appears only in
                    // the log line above.
                    if (errorType == 6
                            || errorType == 7
                            || errorType == 8
                            || errorType == 9) {
                        IUHostManager.getInstance().sendConnectFailResult(device.getBTAddress(), errorType); // notify the UI of the connection failure.
                    }

                    if(errorType == 1) {
                        Log.d(TAG, "CM::onError :ERROR_SPP_CONNECT_FAILED");
                    } else if (errorType == 11) {
                        /**
                         * Request SA_TOKEN from HM
                         */
                        Log.d(TAG, "CM::onError() ERROR_SCS_ACCOUNT_AUTHENTICATION_FAILED, refresh token and connect SCS");
                        // A null device leaves the address null, which handleSATokenInvalidFromSAP
                        // replaces with the connected device of a fixed type.
                        String btAddress = null;
                        if (device != null) {
                            btAddress = device.getBTAddress();
                        }
                        handleSATokenInvalidFromSAP(btAddress);
                    }
                }

                @Override
                public void onBondStateChanged(ScmWearableDevice deviceBT, int deviceState) {

                    Log.d(TAG, "CM::onBondStateChanged() ");
                    // Bond state 0 (none, per changeBondStateToString) is reported to the app as
                    // type 6 with state 4; other bond states are only logged.
                    if (deviceBT != null) {
                        Log.d(TAG, "CM::onBondStateChanged : " + deviceBT.getBTName() + " state : "
                                + changeBondStateToString(deviceState));
                        if (deviceState == 0) {
                            IUHostManager.getInstance().sendCMBondStateChangedToApp(
                                    deviceBT.getBTAddress(), 6,
                                    4);

                            Log.d(TAG, "CM::onBondStateChanged - deviceBTName : " + deviceBT.getBTName());

                            // Only devices whose name contains a fixed model string get
                            // notification state 1 after unbonding.
                            if (deviceBT.getBTName() != null && deviceBT.getBTName().contains("GEAR 2")) {
                                GearNotificationIconManager.getInstance().setNotification(
                                        deviceBT.getBTAddress(),
                                        1);
                            }
                        }
                    }
                }
            };

    /**
     * Receives responses to requests sent to the connection manager.
     */
    private final ScmController.ResponseListener mCMResponseListener = new ScmController.ResponseListener() {

        @Override
        public void onConnect(ScmWearableDevice device, ArrayList<Integer> serviceTypeList,
                int error) {

            // serviceTypeList.get(0) is read both here and in the check below, so the list must
            // hold at least one entry.
            if(device != null) {
                Log.d(TAG, "CM::onConnect : " + device.getBTName() + " errortype : " + error+
                        ", serviceTypeList = "+serviceTypeList.get(0));
            } else {
                Log.d(TAG, "CM::onConnect : device is NULL, errortype : " + error);
            }

            // A failed connect (error 1) for SPP or the all-services type, compared by
            // Event.ServiceType ordinal, is turned into a synthetic Bluetooth-all disconnect so
            // the same cleanup as a real disconnect runs.
            if (error == 1 && (serviceTypeList.get(0).intValue() == Event.ServiceType.SPP.ordinal()
                    || serviceTypeList.get(0).intValue() == Event.ServiceType.ALL.ordinal())) {
                Log.d(TAG,"CM::onConnect : ScmControllerImpl.connect() returns STATUS_FAIL, send ServiceStateChanged to BT Disconnected");
                mCMEventListener.onServiceStateChanged(device, 6, 3);

            }
        }

        @Override
        public void onDisconnect(ScmWearableDevice device, ArrayList<Integer> serviceTypeList,
                int error) {

            // Disconnect and cancel responses are only logged; the resulting state changes arrive
            // through onServiceStateChanged.
            if(device != null) {
                Log.d(TAG, "CM::onDisconnect : " + device.getBTName() + " errortype : " + error);
            } else {
                Log.d(TAG, "CM::onDisconnect : device is NULL, errortype : " + error);
            }
        }

        @Override
        public void onStartScan(int error) {
            Log.d(TAG, "CM::onStartScan :  errortype : " + error);
        }

        @Override
        public void onStopScan(int error) {
            Log.d(TAG, "CM::onStopScan :  errortype : " +error);
        }

        @Override
        public void onCreateBond(ScmWearableDevice device, int error) {
        }

        @Override
        public void onRemoveBond(ScmWearableDevice device, int error) {
        }

        @Override
        public void onCancel(ScmWearableDevice device, ArrayList<Integer> serviceTypeList,
                int error) {

            if(device != null) {
                Log.d(TAG, "CM::onCancel : " + device.getBTName() + " errortype : " + error);
            } else {
                Log.d(TAG, "CM::onCancel : device is NULL, errortype : " + error);
            }
        }

        @Override
        public void onSetAutoSwitchOffOn(int error) {

            Log.d(TAG, "CM::onSetAutoSwitchOffOn : errortype : " + error);
        }

        @Override
        public void onSetAutoConnectMode(ScmWearableDevice device, int error) {

            if(device != null) {
                Log.d(TAG, "CM::onSetAutoConnectMode : " + device.getBTName() + " errortype : " + error);
            } else {
                Log.d(TAG, "CM::onSetAutoConnectMode : device is NULL, errortype : " + error);
            }
        }

        @Override
        public void onSetAccount(int error) {
            Log.d(TAG, "CM::scs::onSetAccount : error = "+error);
            // Result codes 0, 1 and 2 are logged by name; other codes appear only in the first log
            // line.
            if (error == 0) {
                Log.d(TAG, "CM::scs::onSetAccount : STATUS_SUCCESS");
            } else if (error == 1) {
                Log.d(TAG, "CM::scs::onSetAccount : STATUS_FAIL");
            } else if (error == 2) {
                Log.d(TAG, "CM::scs::onSetAccount : STATUS_ERROR_SCS_ACCOUNT_INVALID_PARAMS");
            }
        }
    };

    /**
     * Initialize proxy.
     *
     * @return the int
     */
    @Override
    public int proxyInit(final String btAddress, final int conType) {

        // Creates the controller at most once at a time: with a controller present it returns 0 at
        // once; otherwise isConnectedWithCM guards against a second createController request.
        // Returns 0 when a request is outstanding or accepted and -4 when the request could not be
        // made.
        if (mProxy == null) {
            Log.d(TAG, "CM::mProxy = null, try to create proxy!!");
            if (!isConnectedWithCM) {
                Log.d(TAG, "CM::request createController");
                // createController reports only whether the request was accepted; the controller
                // itself arrives later through onCreated.
                isConnectedWithCM = ScmConnector.createController(mContext,
                        new ScmConnector.ConnectorListener() {

                            @Override
                            public void onCreated(ScmController controller) {
                                Log.d(TAG, "CM::proxyInit()::onCreated");

                                // Cancels the creation timeout so it cannot null out the
                                // controller that has just arrived.
                                if (mProxyHandler != null) {
                                    Log.d(TAG, "CM::proxyInit()::remove mHandler Callback");
                                    mProxyHandler.removeCallbacks(mProxyRunnable);
                                    mProxyHandler = null;
                                    mProxyRunnable = null;
                                }
                                // Listeners are attached before the stored setting and any replay
                                // below, so responses and events from those calls reach this
                                // class.
                                mProxy = controller;
                                mProxy.setEventListener(mCMEventListener);
                                mProxy.setResponseListener(mCMResponseListener);
                                isConnectedWithCM = true;
                                // Applies the stored auto-switch setting to the new controller; a
                                // missing value defaults to "false".
                                String autoSwitchSetting = SettingsDBProvider.Helper.getString(
                                        mContext.getContentResolver(),
                                        MENU_TITLE_AUTO_SWITCH,
                                        "false");
                                setAutoSwitchOffOn(Boolean.valueOf(autoSwitchSetting).booleanValue());

                                // Replays a connect parked by manageConnectionInfo as
                                // Bluetooth-all (type 6) when its type was 1 or 4.
                                if (mPendingAddress != null
                                        && (mPendingConnectionType == 1 || mPendingConnectionType == 4)) {
                                    Log.e(TAG, "CM::mPendingAddress : " + mPendingAddress
                                            + ", mPendingConnectionType : "
                                            + mPendingConnectionType);
                                    Log.d(TAG,
                                            "CM::proxyInit()::onCreated pending conType = "
                                                    + mPendingConnectionType);

                                    Log.d(TAG,
                                            "CM::proxyInit()::==============================================");
                                    Log.d(TAG,
                                            "CM::proxyInit()::       startManageconnectionInfo again        ");
                                    Log.d(TAG,
                                            "CM::proxyInit()::==============================================");
                                    try {
                                        // try to connect with the pending btAddress when it was
                                        // connecting.
                                        Log.d(TAG,
                                                "CM::proxy created : trying reconnection with the pending info");
                                        connectWearable(mPendingAddress, 6);
                                    } catch (InvalidBTAddressException e) {
                                        e.printStackTrace();
                                    } finally {
                                        // Cleared in finally so a replay that throws for an
                                        // invalid address is not repeated on the next creation.
                                        mPendingAddress = null;
                                        mPendingConnectionType = -1;
                                    }
                                }
                                // The pending connection recorded by proxyInit is only logged
                                // here, then discarded.
                                if (mPendingConnection != null
                                        && mPendingConnection.btAddress != null) {
                                    Log.d(TAG,
                                            "CM::proxyInit()::onCreated pending btAddress = "
                                                    + mPendingConnection.btAddress);

                                    if (mPendingConnection.connType == 1
                                            || mPendingConnection.connType == 4) {
                                        Log.d(TAG,
                                                "CM::proxyInit()::onCreated pending conType = "
                                                        + mPendingConnection.connType);

                                        Log.d(TAG,
                                                "CM::proxyInit()::==============================================");
                                        Log.d(TAG,
                                                "CM::proxyInit()::       startManageconnectionInfo again        ");
                                        Log.d(TAG,
                                                "CM::proxyInit()::==============================================");
                                    }
                                }
                                mPendingConnection = null;
                            }

                            @Override
                            public void onDeleted(ScmController controller) {
                                Log.d(TAG, "CM::proxyInit()::onDeleted");

                                // Resets the creation state so the next proxyInit issues a fresh
                                // request; the timeout callback is removed but mProxyHandler
                                // itself is kept.
                                mPendingConnection = null;
                                isConnectedWithCM = false;
                                mProxy = null;
                                if (mProxyHandler != null) {
                                    mProxyHandler.removeCallbacks(mProxyRunnable);
                                }

                            }
                        });
                // After an accepted request the caller's device and type are recorded and a 5000
                // ms timeout is armed to reset the creation state. Example: onCreated after 2 s
                // cancels the timeout; after 6 s the flag is already false, so another proxyInit
                // could have requested again in between.
                if (isConnectedWithCM) {
                    Log.d(TAG, "CM::proxyInit()::set reconnect value : btAddress = " + btAddress
                            + " conntype = " + conType);
                    mPendingConnection = new PendingConnection();
                    mPendingConnection.btAddress = btAddress;
                    mPendingConnection.connType = conType;

                    mProxyRunnable = new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG,
                                    "CM::proxyInit()::creatProxy timeout...mPendingConnection will be null.");
                            mPendingConnection = null;
                            isConnectedWithCM = false;
                            mProxy = null;
                        }
                    };
                    try {
                        // The no-argument Handler constructor binds to the calling thread's looper
                        // and throws when that thread has none; the exception is printed and no
                        // timeout is armed.
                        mProxyHandler = new Handler();
                        mProxyHandler.postDelayed(mProxyRunnable, 5000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // A creation request is already outstanding; this call returns 0 without starting
                // another.
                Log.d(TAG, "CM::proxy is creating... on other path!");
            }
            if (isConnectedWithCM) {
                return 0;
            } else {
                return -4;
            }
        } else {
            Log.d(TAG, "CM::mProxy != null, do not need create proxy!!");
            return 0;
        }
    }

    @Override
    public HMSAPSASocket getSASocket(String deviceID) {

        // Returns the registered socket, or else a new one on the shared socket looper that is not
        // added to the map, so the result is never null but a later call for the same id returns
        // another instance.
        HMSAPSASocket socket = mConnectedWearableList.get(deviceID);
        if (null == socket) {
            socket = new HMSAPSASocket(mSASocketHandlerThread.getLooper());
        }
        return socket;
    }
    /**
     * Returns the field itself, so callers see and change the same map used by the callbacks.
     */
    @Override
    public Map<String, HMSAPSASocket> getSASockets() {
        return mConnectedWearableList;
    }
    /**
     * A null device is ignored; without a controller the preference is not applied, and proxyInit
     * is started with the device address instead.
     */
    @Override
    public void setScsPreference(ScmWearableDevice device, boolean value) {
        Log.d(TAG, "setScsPreference()::device="+device+", value = "+value);
        if(device == null) {
            return;
        }
        if (mProxy != null) {
            mProxy.setScsPreference(device, value);
        } else {
            proxyInit(device.getBTAddress(), -1);
        }

    }
    @Override
    public int manageConnectionInfo(String deviceID, int connectionType)
            throws InvalidBTAddressException {
        // Dispatches a request by code: 1, 4 or 6 connect over Bluetooth-all; 2 and 9 disconnect
        // with types 6 and 7; 5 cancels; 7 and 8 connect and disconnect Wi-Fi P2P; 10 connects
        // SCS. Returns -2 for a null id, -3 when parked, 1 when skipped or replaced by a
        // disconnect, otherwise 0.
        if (deviceID == null) {
            Log.e(TAG, "***** manageConnectionInfo() deviceID is null!!!!! *****");
            return -2;
        }

        // Validation comes before the controller check, so an invalid address throws even when the
        // request would otherwise be parked.
        if (CommonUtils.validateBTAddress(deviceID) == false) {
            throw new InvalidBTAddressException(deviceID);
        }

        // Only one request is parked, so a second call before creation overwrites the first;
        // onCreated replays it only for types 1 and 4.
        if (mProxy == null) {
            Log.e(TAG,
                    "***** manageConnectionInfo() mProxy is null!!!!! Connection will be retried after mProxy created *****");
            mPendingAddress = deviceID;
            mPendingConnectionType = connectionType;
            return -3;
        } else {

            if(mPendingConnection != null && mProxy == null) {
                Log.d(TAG, "CM::startManageConnectionInfo() mPendingConnection - creating proxy for CM!");
                Log.d(TAG, "CM::startManageConnectionInfo() - start timer 3s");

                Timer mTimer = new Timer("T:WearableCM");
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Log.d(TAG,
                                "CM::startManageConnectionInfo()::creatProxy timeout...mPendingConnection will be null.");
                        mPendingConnection = null;
                        isConnectedWithCM = false;
                        mProxy = null;

                    }
                }, 3000L);
            } else {
                // when mPendingConnection is null or mProxy is not null
                Log.d(TAG, "CM::startManageConnectionInfo() mPendingConnection is safe");
                // With a controller present, any pending connection recorded by proxyInit is
                // discarded.
                mPendingConnection = null;
            }
            if (connectionType == 1 || connectionType == 4 || connectionType == 6) {

                // The decision depends on which devices are already connected over Bluetooth-all.
                ArrayList<ScmWearableDevice> mConnectedDevices =
                        mProxy.getConnectedDeviceList(6);

                if (mConnectedDevices != null) {
                    Log.d(TAG, "CM::manageConnectionInfo::mConnectedDevices() = "
                            + mConnectedDevices.size());
                    if (mConnectedDevices.size() != 0) {
                        HMSAPSASocket socket = SAPHolder.getSocketByDeviceId(deviceID);
                        // A socket that is still connecting makes the call return 0 without
                        // touching any link.
                        if(socket.isConnecting) { //if socket is connecting, do not disconnect.
                            Log.d(TAG,"CM::connection request while already connected");
                            return 0;
                        }

                        // Example: connected list [A] and request B disconnects A and returns 1,
                        // with no connect to B issued here; request A finds no mismatch and
                        // returns 1 as already connected.
                        for (ScmWearableDevice connectedDevice : mConnectedDevices) {
                            if (!connectedDevice.getBTAddress().equals(deviceID)) {
                                Log.d(TAG,
                                        "CM::connected address is different with requested. Address : "
                                                + connectedDevice.getBTAddress());
                                Log.d(TAG, "CM::===============================");
                                Log.d(TAG, "CM::mProxy.disconnect ");
                                Log.d(TAG, "CM::===============================");
                                try {
                                    disconnectWearable(connectedDevice.getBTAddress(),
                                            6);
                                } catch (InvalidBTAddressException e) {
                                    e.printStackTrace();
                                }
                                return 1;
                            }
                        }
                        Log.d(TAG, "CM::already connected, device = " + deviceID);
                        Log.d(TAG, "CM::Skip connect request!!!!! " + deviceID);
                        return 1;
                    } else {
                      // Nothing is connected over Bluetooth-all, so the requested device is
                      // connected with type 6.
                      if (connectionType == 1 || connectionType == 4 || connectionType == 6) {
                          try {
                              connectWearable(deviceID, 6);
                          } catch (InvalidBTAddressException e) {
                              e.printStackTrace();
                          }
                          return 0;
                        }
                    }
                }
            } else if (connectionType == 2) {
                Log.d(TAG, "CM::Request disconnect device by Connection Manager. Address : "
                        + deviceID);
                Log.d(TAG, "CM::===============================");
                Log.d(TAG, "CM::mProxy.disconnect ");
                Log.d(TAG, "CM::===============================");
                try {
                    // An invalid address is only printed here; the method still returns 0, as in
                    // the other branches below.
                    disconnectWearable(deviceID, 6);
                } catch (InvalidBTAddressException e) {
                    e.printStackTrace();
                }
                return 0;
            } else if (connectionType == 7) {
                Log.d(TAG, "CM::Request p2pConnect device by Connection Manager. Address : "
                        + deviceID);
                Log.d(TAG, "CM::===============================");
                Log.d(TAG, "CM::mProxy.connect(ScmController.WIFI_SERVICE_TYPE_P2P) ");
                Log.d(TAG, "CM::===============================");
                try {
                    // Service type 3 is Wi-Fi P2P per changeTypeToString.
                    connectWearable(deviceID, 3);
                } catch (InvalidBTAddressException e) {
                    e.printStackTrace();
                }
                return 0;
            } else if (connectionType == 8) {
                Log.d(TAG, "CM::Request p2p Disconnect device by Connection Manager. Address : "
                        + deviceID);
                Log.d(TAG, "CM::===============================");
                Log.d(TAG, "CM::mProxy.disconnect(ScmController.WIFI_SERVICE_TYPE_P2P) ");
                Log.d(TAG, "CM::===============================");
                try {
                    disconnectWearable(deviceID, 3);
                } catch (InvalidBTAddressException e) {
                    e.printStackTrace();
                }
                return 0;
            } else if (connectionType == 5) {
                Log.d(TAG, "CM::Request disconnect device by Connection Manager. Address : "
                        + deviceID);
                Log.d(TAG, "CM::===============================");
                Log.d(TAG, "CM::mProxy.cancel ");
                Log.d(TAG, "CM::===============================");
                try {
                    cancelConnect(deviceID, 6);
                } catch (InvalidBTAddressException e) {
                    e.printStackTrace();
                }
                return 0;
            } else if (connectionType == 9) {
                Log.d(TAG, "CM::Request disconnect device by Connection Manager. Address : "
                        + deviceID);
                Log.d(TAG, "CM::===============================");
                Log.d(TAG, "CM::mProxy.disconnect ");
                Log.d(TAG, "CM::===============================");
                try {
                    // Passes service type 7, which changeTypeToString has no name for.
                    disconnectWearable(deviceID, 7);
                } catch (InvalidBTAddressException e) {
                    e.printStackTrace();
                }
                return 0;
            } else if (connectionType == 10) {
                Log.d(TAG, "CM::Request SCS connect device by Connection Manager. Address : "
                        + deviceID);
                Log.d(TAG, "CM::===============================");
                Log.d(TAG, "CM::mProxy.connect(ScmController.SCS_SERVICE_TYPE_ALL) ");
                Log.d(TAG, "CM::===============================");
                try {
                    // Service type 0 is the SCS all-services type.
                    connectWearable(deviceID, 0);
                } catch (InvalidBTAddressException e) {
                    e.printStackTrace();
                }
                return 0;
            }
        }
        // Reached for unrecognised codes and when the connected list is null; nothing is sent in
        // those cases.
        return 0;
    }

    /**
     * Same effect as the one-argument overload; the setting is applied to the controller as a
     * whole.
     */
    @Override
    public void setAutoSwitchOffOn(String deviceId, boolean value) {
        Log.d(TAG, "CM::setAutoSwitchOffOn = "+value);
        if (mProxy == null) {
            Log.d(TAG, "CM::mProxy is null...");
        } else {

            mProxy.setAutoSwitchOffOn(value);
        }
    }

    /**
     * Called from onCreated with the stored setting; does nothing until a controller exists.
     */
    public void setAutoSwitchOffOn(boolean value) {
        Log.d(TAG, "CM::setAutoSwitchOffOn = "+value);
        if (mProxy == null) {
            Log.d(TAG, "CM::mProxy is null...");
        } else {

            mProxy.setAutoSwitchOffOn(value);
        }
    }

    @Override
    public int connectWearable(String deviceId, int connType) throws InvalidBTAddressException {
        int result = -1;
        Log.d(TAG, "CM::connectWearable()::deviceId=" + deviceId+ ", connType="+connType);

        // Returns -1 without a controller; because validation follows this check, an invalid
        // address throws only when a controller exists.
        if (mProxy == null) {
            Log.e(TAG, "CM::mProxy is null");
            result = -1;
            return result;
        }

        if (CommonUtils.validateBTAddress(deviceId) == false) {
            throw new InvalidBTAddressException(deviceId);
        }

        ScmWearableDevice device = this.buildScmWearableDevice(deviceId);

        // The bonded list and the connected lists for HFP (4), SPP (5), Bluetooth-all (6) and SCS
        // (0) are fetched only for logging and do not change the request.
        ArrayList<ScmWearableDevice> mTempDevices = mProxy.getBondedDeviceList();
        for (ScmWearableDevice mDevice : mTempDevices) {
            Log.d(TAG, "CM::manageConnectionInfo():: Bonded device = " +
                    mDevice.getBTAddress() + "(" + mDevice.getBTName() + ")");
        }

        mTempDevices =
                mProxy.getConnectedDeviceList(4);
        for (ScmWearableDevice mDevice : mTempDevices) {
            Log.d(TAG, "CM::manageConnectionInfo():: HFP device = " +
                    mDevice.getBTAddress() + "(" + mDevice.getBTName() + ")");
        }

        mTempDevices =
                mProxy.getConnectedDeviceList(5);
        for (ScmWearableDevice mDevice : mTempDevices) {
            Log.d(TAG, "CM::manageConnectionInfo():: SPP device = " +
                    mDevice.getBTAddress() + "(" + mDevice.getBTName() + ")");
        }

        mTempDevices =
                mProxy.getConnectedDeviceList(6);
        for (ScmWearableDevice mDevice : mTempDevices) {
            Log.d(TAG, "CM::manageConnectionInfo():: BT ALL device = " +
                    mDevice.getBTAddress() + "(" + mDevice.getBTName() + ")");
        }

        mTempDevices =
                mProxy.getConnectedDeviceList(0);
        for (ScmWearableDevice mDevice : mTempDevices) {
            Log.d(TAG, "CM::manageConnectionInfo():: SCS ALL device = " +
                    mDevice.getBTAddress() + "(" + mDevice.getBTName() + ")");
        }

        // With the controller present the connect is issued and 0 returned; the outcome arrives
        // later in onConnect and onServiceStateChanged.
        if (mProxy != null) {
            Log.d(TAG, "CM::==================================================");
            if (device != null) {
                Log.d(TAG, "CM::mProxy.connect(" + device.getBTAddress() + ")");
                Log.d(TAG, "CM::==================================================");
                mProxy.connect(device, connType);
                result = 0;
            } else {
                Log.d(TAG, "CM::mProxy.connect( ) fail");
                result = -1;
            }
        } else {
            Log.e(TAG, "CM::mProxy is null");
            result = 0;
        }
        return result;
    }

    /**
     * Builds a device descriptor holding only the address, which is what connect, disconnect,
     * cancel and setAutoConnectMode receive here.
     */
    private ScmWearableDevice buildScmWearableDevice(String deviceId) {
        ScmWearableDevice device = null;
        ScmWearableDevice.Builder mBuilder = new ScmWearableDevice.Builder();
        mBuilder.setBTAddress(deviceId);
        device = mBuilder.build();

        return device;
    }

    @Override
    public int turnOffACMode(String deviceId, boolean autoConnectModeOn) {
        // Always passes false to setAutoConnectMode; unlike connectWearable, an invalid address
        // yields -1 instead of an exception.
        int result = -1;
        Log.d(TAG, "CM::turnOffACMode()::deviceId=" + deviceId);

        if (mProxy == null) {
            Log.e(TAG, "CM::mProxy is null");
            result = -1;
            return result;
        }

        if (CommonUtils.validateBTAddress(deviceId) == false) {
            return -1;
        }

        ScmWearableDevice device = this.buildScmWearableDevice(deviceId);

        if (mProxy != null) {
            Log.d(TAG, "CM::==================================================");
            if (device != null) {
                Log.d(TAG, "CM::mProxy.setAutoConnectMode(" + device.getBTAddress() + ")");
                Log.d(TAG, "CM::==================================================");
                mProxy.setAutoConnectMode(device, false);
                result = 0;
            } else {
                Log.d(TAG, "CM::mProxy.setAutoConnectMode( ) fail");
                result = -1;
            }
        } else {
            Log.e(TAG, "CM::mProxy is null");
            result = 0;
        }
        return result;
    }


    @Override
    public int disconnectWearable(String deviceId, int connType)
            throws InvalidBTAddressException {
        int result = -1;
        Log.d(TAG, "CM::disconnectWearable()::deviceId=" + deviceId);

        if (mProxy == null) {
            Log.e(TAG, "CM::mProxy is null");
            result = -1;
            return result;
        }

        if (CommonUtils.validateBTAddress(deviceId) == false) {
            throw new InvalidBTAddressException(deviceId);
        }

        ScmWearableDevice device = this.buildScmWearableDevice(deviceId);

        ArrayList<ScmWearableDevice> mTempDevices = mProxy.getBondedDeviceList();
        for (ScmWearableDevice mDevice : mTempDevices) {
            Log.d(TAG, "CM::manageConnectionInfo():: Bonded device = " +
                    mDevice.getBTAddress() + "(" + mDevice.getBTName() + ")");
        }

        mTempDevices =
                mProxy.getConnectedDeviceList(4);
        for (ScmWearableDevice mDevice : mTempDevices) {
            // Each connected list is logged in full, and a line is added when the target device
            // appears in it, showing which links the disconnect will affect.
            if (deviceId != null && deviceId.equals(mDevice.getBTAddress())) {
                Log.d(TAG, "CM::deviceID(" + deviceId + ") is connected with HFP.");
            }
            Log.d(TAG, "CM::manageConnectionInfo():: HFP device = " +
                    mDevice.getBTAddress() + "(" + mDevice.getBTName() + ")");
        }

        mTempDevices =
                mProxy.getConnectedDeviceList(5);
        for (ScmWearableDevice mDevice : mTempDevices) {
            if (deviceId != null && deviceId.equals(mDevice.getBTAddress())) {
                Log.d(TAG, "CM::deviceID(" + deviceId + ") is connected with SPP.");
            }
            Log.d(TAG, "CM::manageConnectionInfo():: SPP device = " +
                    mDevice.getBTAddress() + "(" + mDevice.getBTName() + ")");
        }

        mTempDevices =
                mProxy.getConnectedDeviceList(6);
        for (ScmWearableDevice mDevice : mTempDevices) {
            if (deviceId != null && deviceId.equals(mDevice.getBTAddress())) {
                Log.d(TAG, "CM::deviceID(" + deviceId + ") is connected with BT_ALL.");
            }
            Log.d(TAG, "CM::manageConnectionInfo():: BT ALL device = " +
                    mDevice.getBTAddress() + "(" + mDevice.getBTName() + ")");
        }

        mTempDevices =
                mProxy.getConnectedDeviceList(0);
        for (ScmWearableDevice mDevice : mTempDevices) {
            if (deviceId != null && deviceId.equals(mDevice.getBTAddress())) {
                Log.d(TAG, "CM::deviceID(" + deviceId + ") is connected with SCS_ALL.");
            }
            Log.d(TAG, "CM::manageConnectionInfo():: SCS ALL device = " +
                    mDevice.getBTAddress() + "(" + mDevice.getBTName() + ")");
        }

        if (mProxy != null) {
            Log.d(TAG, "CM::==================================================");
            if (device != null) {
                Log.d(TAG, "CM::mProxy.disconnect(" + device.getBTAddress() + ")");
                Log.d(TAG, "CM::==================================================");
                // The response arrives in onDisconnect; the state change follows through
                // onServiceStateChanged.
                mProxy.disconnect(device, connType);
                result = 0;
            } else {
                Log.d(TAG, "CM::mProxy.disconnect( ) fail");
                result = -1;
            }
        } else {
            Log.e(TAG, "CM::mProxy is null");
            result = 0;
        }
        return result;
    }

    @Override
    public int cancelConnect(String deviceId, int connType)
            throws InvalidBTAddressException {
        // Same controller check, validation and return codes as connectWearable; the response
        // arrives in onCancel.
        int result = -1;
        Log.d(TAG, "CM::cancelConnect()::deviceId=" + deviceId);

        if (mProxy == null) {
            Log.e(TAG, "CM::mProxy is null");
            result = -1;
            return result;
        }

        if (CommonUtils.validateBTAddress(deviceId) == false) {
            throw new InvalidBTAddressException(deviceId);
        }

        ScmWearableDevice device = this.buildScmWearableDevice(deviceId);

        if (mProxy != null) {
            Log.d(TAG, "CM::==================================================");
            if (device != null) {
                Log.d(TAG, "CM::mProxy.cancel(" + device.getBTAddress() + ")");
                Log.d(TAG, "CM::==================================================");
                mProxy.cancel(device, connType);
                result = 0;
            } else {
                Log.d(TAG, "CM::mProxy.cancel( ) fail");
                result = -1;
            }
        } else {
            Log.e(TAG, "CM::mProxy is null");
            result = 0;
        }
        return result;
    }

    /**
     * Send gear disconnected broadcast.
     *
     * @param deviceId
     *            the device id
     */
    private void sendGearDisconnectedBroadcast(String deviceId) {
        // Sends two broadcasts: a bare host-manager action, then a wearable action carrying
        // address, name and connect type; a RemoteException from the connect-type lookup leaves
        // only address and name in the second one.
        Intent intent = new Intent();
        intent.setAction("com.samsung.android.hostmanager.action.GEAR_DEVICE_DISCONNECTED");
        if (mContext != null) {
            BroadcastHelper.sendBroadcast(mContext, intent);
            Log.d(TAG,
                    "CM::sendGearConnectedBroadcast()::com.samsung.android.hostmanager.action.GEAR_DEVICE_DISCONNECTED");
        }

        intent = new Intent();
        intent.setAction("com.samsung.android.wearable.action.WEARABLE_DEVICE_DISCONNECTED");

        try {
            intent.putExtra("device_address", deviceId);
            intent.putExtra("device_name", CommonUtils.getBTName(deviceId));
            intent.putExtra("device_connect_type", IUHostManager.getInstance().getConnectedType(deviceId));
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (mContext != null) {
            BroadcastHelper.sendBroadcast(mContext, intent);
            Log.d(TAG,
                    "CM::sendGearConnectedBroadcast()::com.samsung.android.wearable.action.WEARABLE_DEVICE_DISCONNECTED");
        }
        // Also clears the backup-and-restore notification.
        BNRNotificationUtil.removeNotification(mContext);
    }

    @Override
    public void setAccount() {
        if (mProxy != null) {
            Log.d(TAG, "setAccount() starts");
            /**
             * Setting account related
             */
            SamsungAccountData hmData = SamsungAccountData.createSADataFromPref(SARequestAppInfo.SERVICE_ID.HM);

            // Reads the account fields stored for the HM service id; login id and both server URLs
            // fall back to the WMS entry when empty.
            String hmGuid = hmData.get(SamsungAccountData.PrefKeyList.USERID);
            String hmAccessToken = hmData.get(SamsungAccountData.PrefKeyList.ACCESS_TOKEN);
            String hmCc = hmData.get(SamsungAccountData.PrefKeyList.CC);
            String hmLoginId = hmData.get(SamsungAccountData.PrefKeyList.LOGINID);
            String hmApiServerUrl = hmData.get(SamsungAccountData.PrefKeyList.API_SERVER_URL);
            String hmAuthServerUrl = hmData.get(SamsungAccountData.PrefKeyList.AUTH_SERVER_URL);
            String hmSettingValue = hmData.get(SamsungAccountData.PrefKeyList.SCS_SETTING_VALUE);
            String hmMcc = hmData.get(SamsungAccountData.PrefKeyList.MCC);
            boolean bHmSettingValue = Boolean.valueOf(hmSettingValue);

            SamsungAccountData wmsData = SamsungAccountData.createSADataFromPref(SARequestAppInfo.SERVICE_ID.WMS);

            if(TextUtils.isEmpty(hmLoginId)) {
                Log.d(TAG, "SCS::setAccount()::login_id is empty.(HM_PREF)");
                hmLoginId = wmsData.get(SamsungAccountData.PrefKeyList.LOGINID);
            }

            if(TextUtils.isEmpty(hmApiServerUrl)) {
                Log.d(TAG, "SCS::setAccount()::api_server_url is empty.(HM_PREF)");
                hmApiServerUrl = wmsData.get(SamsungAccountData.PrefKeyList.API_SERVER_URL);
            }

            if(TextUtils.isEmpty(hmAuthServerUrl)) {
                Log.d(TAG, "SCS::setAccount()::auth_server_url is empty.(HM_PREF)");
                hmAuthServerUrl = wmsData.get(SamsungAccountData.PrefKeyList.AUTH_SERVER_URL);
            }
            Log.d(TAG, "SCS::onSetAccount() HMData : " + hmData.toString());

            // Example: API URL "a" and auth URL "b" give "a,b"; a value still null after the
            // fallback becomes the text "null" in its position.
            String hmServerUrls = hmApiServerUrl + "," + hmAuthServerUrl;
            Log.d(TAG, "SCS::onSetAccount() api, auth server urls : " + hmServerUrls);

            // MCC is used only when it has exactly three characters after trimming and parses as
            // an integer: "310" gives 310, while "31" or three non-digits leave 0.
            int mcc = 0;
            try{
                if(hmMcc!=null && hmMcc.trim().length() ==3) {
                    mcc = Integer.parseInt(hmMcc);
                }
            } catch (NumberFormatException e) {
                Log.d(TAG, "SCS::onSetAccount() Failed in creating Integer-wrapped value : return null");
            }

            int mnc = CommonUtils._getMNC(HMApplication.getAppContext());

            String sapId;

            // The app id passed to the controller depends on whether the connected device of a
            // fixed type supports the account feature.
            String deviceType = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            if(StatusUtils.isSupportFeatureWearable(deviceType, GlobalConst.DEVICE_FEATURE_WEARABLE_SAMSUNG_ACCOUNT)){
                sapId = "SA_APP_ID_GEAR_PLACEHOLDER";
            }
            else{
                sapId = "SA_APP_ID_MOBILE_PLACEHOLDER";
            }

            String clientId = "SA_CLIENT_ID_PLACEHOLDER";
            String clientSecret = "SA_CLIENT_SECRET_PLACEHOLDER";

            ((SamsungAccountController) SamsungAccountController.getInstance()).sendTestModeLog("set token to SAP");
            Log.d(TAG, "CM::SCS::setAccount() setAccount(toSAP) : guid : " + hmGuid + " mcc : " + hmMcc + " mnc : " + mnc + " cc : " + hmCc + " urls : " + hmServerUrls);
            // Arguments must follow the controller's setAccount parameter order; the outcome is
            // reported to onSetAccount.
            mProxy.setAccount(hmGuid, clientId, sapId, hmAccessToken, hmCc, hmLoginId, clientSecret, bHmSettingValue, mcc, mnc, hmServerUrls);
        } else {
            Log.d(TAG, "CM::SCS::setAccount() mProxy is null");
        }
    }

    /**
     * Called from onError code 11; a failure counter in shared preferences caps token requests at
     * three until a Bluetooth-all or SCS connection resets it to 0. Example: counts 0, 1 and 2
     * each request a token and increment; at 3 nothing is requested and only a log line is
     * written.
     */
    public void handleSATokenInvalidFromSAP(String deviceId) {
        Log.d(TAG, "CM::handleSATokenInvalidFromSAP() starts....");
        // An empty or null id falls back to the connected device of a fixed type.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        }

        final SharedPreferences getPref = HMApplication.getAppContext().getSharedPreferences("bnr_scs_pref_HM", Context.MODE_PRIVATE);
        int requestCount = getPref.getInt("scs_account_fail_count", 0);

        if(requestCount < 3) {
            SamsungAccountController controller = (SamsungAccountController) SamsungAccountController.getInstance();
            boolean settingValue = controller.requestTokenFromHM(deviceId);

            SharedPreferences.Editor editor = getPref.edit();
            // The boolean from requestTokenFromHM is treated as the SCS setting: true records the
            // failure flag, false only logs, and the counter is incremented either way.
            if (settingValue) {
                editor.putBoolean("scs_account_fail", true);
            } else {
                Log.d(TAG, "CM::onError() ERROR_SCS_ACCOUNT_AUTHENTICATION_FAILED, do nothing because SCS Setting value is off");
                ((SamsungAccountController) SamsungAccountController.getInstance()).sendTestModeLog("SAP_TOKEN_ERROR occurred but settingValue is off");
            }

            editor.putInt("scs_account_fail_count", requestCount + 1);
            editor.apply();
        } else {
            Log.d(TAG, "CM::onError() requestCount : "+requestCount+" no more request token so that block the looping");
        }
        ((SamsungAccountController) SamsungAccountController.getInstance()).sendTestModeLog("SAP_TOKEN_ERROR occurred,requestCount : "+requestCount);
    }

    @Override
    public int addWearableSocket(String deviceId, HMSAPSASocket socket) throws InvalidBTAddressException {
        Log.d(TAG, "CM::addWearableSocket()" + deviceId);
        if (CommonUtils.validateBTAddress(deviceId) == false) {
            throw new InvalidBTAddressException(deviceId);
        }
        // Rebinds the socket to the shared socket looper before registering it; a repeated id
        // replaces the earlier socket in the map.
        socket.setLooper(mSASocketHandlerThread.getLooper());
        mConnectedWearableList.put(deviceId, socket);
        return 0;
    }

    @Override
    public String getACModeDeviceAddress() {
        // Null when no controller exists.
        String address = null;
        if(mProxy != null)
            address = mProxy.getACmodeDeviceAddress();

        return address;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            case MSG_INVOKE_LISTENERS:
                invokeListeners(msg.getData());
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
    private void invokeListeners(Bundle bundle) {
        String deviceId = bundle.getString(KEY_DEVICE_ID);
        // getInt returns 0 when the key is missing, which matches neither branch below.
        int state = bundle.getInt(KEY_STATE);
        Log.d(TAG, "invokeListeners::onConnectStateChanged deviceId = " + deviceId
                + ", messageID = " + state);

        if (mListeners != null) {
            for (ISAPConnectionListener listener : mListeners) {
                if (listener != null) {
                    // State 1 calls onSAPConnected and 2 calls onSAPDisconnected; other values
                    // reach no listener. Vector synchronizes each call, but not the loop as a
                    // whole.
                    if (state == 1) {
                        listener.onSAPConnected(deviceId);
                    } else if (state == 2) {
                        listener.onSAPDisconnected(deviceId);
                    }
                }
            }
        }

    }

    private String changeBondStateToString(int state) {
        // Log-only names for bond codes; unknown codes are echoed back with their number.
        String string = "";
        switch (state) {
            case 1:
                string = "BLUETOOTH_BOND_STATE_BONDING";
                break;
            case 2:
                string = "BLUETOOTH_BOND_STATE_BONDED";
                break;
            case 0:
                string = "BLUETOOTH_BOND_STATE_NONE";
                break;
            default:
                string = "Unknown bondState " + state;
                break;
        }
        return string;
    }

    private String changeStateToString(int state) {
        // Log-only names for controller state codes; the same numbers drive the branches in
        // onServiceStateChanged, e.g. 4 and 5 for login and logout.
        String string = "";
        switch (state) {
            case 3:
                string = "STATE_DISCONNECTED";
                break;
            case 0:
                string = "STATE_CONNECTING";
                break;
            case 1:
                string = "STATE_CONNECTED";
                break;
            case 2:
                string = "STATE_DISCONNECTING";
                break;
            case 4:
                string = "STATE_LOGGED_IN";
                break;
            case 5:
                string = "STATE_LOGGED_OUT";
                break;
            default:
                string = "Unknown state " + state;
                break;
        }
        return string;
    }

    private String changeTypeToString(int type) {
        // Log-only names for service type codes, matching the numbers passed to connect,
        // disconnect and getConnectedDeviceList.
        String string = "";
        switch (type) {
            case 1:
                string = "BLUETOOTH_SERVICE_TYPE_GATT";
                break;
            case 2:
                string = "BLUETOOTH_SERVICE_TYPE_PAN";
                break;
            case 3:
                string = "WIFI_SERVICE_TYPE_P2P";
                break;
            case 4:
                string = "BLUETOOTH_SERVICE_TYPE_HFP";
                break;
            case 5:
                string = "BLUETOOTH_SERVICE_TYPE_SPP";
                break;
            case 6:
                string = "BLUETOOTH_SERVICE_TYPE_ALL";
                break;
            case 0:
                string = "SCS_SERVICE_TYPE_ALL";
                break;
            default:
                string = "Unknown type " + type;
                break;
        }
        return string;
    }

    /**
     * Send message to handler.
     *
     * @param deviceId
     *            the device id
     * @param messageId
     *            Message type
     */
    private void sendMessageToHandler(String deviceId, int messageId) {
        // Posts to mHandlerThread so the caller returns immediately and listeners run on that
        // thread in posting order.
        Message msg = mHandler.obtainMessage(MSG_INVOKE_LISTENERS);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_DEVICE_ID, deviceId);
        bundle.putInt(KEY_STATE, messageId);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Passes the connection state of a device to the registered listeners.
     *
     * @param deviceId
     *            the device id
     * @param messageId
     *            the message id
     */
    @Override
    public void broadcastSAPConnectionStatus(String deviceId, int messageId) {
        // messageId 1 or 2 selects onSAPConnected or onSAPDisconnected in invokeListeners; other
        // values are delivered but ignored.
        sendMessageToHandler(deviceId, messageId);
    }

    /**
     * Address from the most recent logout; the delayed logout runnable reads it when it fires.
     */
    private String logOutBtAddress = null;
}
