/*
 * Routes watch connect, disconnect and auto-switch broadcasts to IUHostManager and the companion
 * package, and answers per-device connection questions by looking up the device's HMSAPSASocket
 * through JSONSender. ExternalDisconnectListener reads device_address from each intent, then calls
 * connectDevice, disconnectDevice or disconnectDeviceSwitch, which differ only in the code they
 * pass to manageConnectionInfo. The socket queries all resolve the same per-device socket. The
 * static mHMConnType, set through setHostManagerConnectionType, is shared state read by
 * isGearFirstConnection.
 */
package com.samsung.android.hostmanager.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import androidx.core.app.JobIntentService;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.br.BackupManager;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connection.HMSAPSASocket;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;

import java.util.Set;

public class SAPHolder {
    private static final String TAG = SAPHolder.class.getSimpleName();

    /**
     * Process-wide value that only setHostManagerConnectionType changes; it stays -1 until then,
     * and isGearFirstConnection compares it with 4.
     */
    private static int mHMConnType = -1;

    /**
     * Unlike the rest of this class's state, this flag is per instance; it is only stored and read
     * back by the two accessors below.
     */
    private boolean mIsEulaPassedDevice = false;

    /**
     * Values expected in the reason extra of a disconnect request. Reasons 1 and 2 lead to
     * disconnectDeviceSwitch and 3 leads to disconnectDevice; any other value in the extra leads
     * to no call.
     */
    public static final int DISCONNECT_FROM_HMCONNECT = 1;
    public static final int DISCONNECT_FROM_DEVICELIST = 2;
    public static final int DISCONNECT_FROM_UPDATE = 3;

    public void setIsEulaPassed(boolean isEulaPassed) {
        mIsEulaPassedDevice = isEulaPassed;
    }

    public boolean getIsEulaPassed() {
        return mIsEulaPassedDevice;
    }

    public static class ExternalDisconnectListener extends BroadcastReceiver {
        /**
         * Only overwritten when an intent carries device_address, so an intent without it acts on
         * whatever value this receiver instance already holds, which is null on a fresh instance.
         */
        String deviceid = null;

        public static final String ACTION_HM_REQUEST_CONNECT = "com.samsung.android.watchmanager.ACTION_HM_REQUEST_CONNECT";
        public static final String ACTION_HM_REQUEST_DISCONNECT = "com.samsung.android.watchmanager.ACTION_HM_REQUEST_DISCONNECT";
        public static final String ACTION_AUTO_SWITCH_REQUEST = "com.samsung.android.hostmanager.ACTION_AUTO_SWITCH_REQUEST";
        private static final String ACTION_START_BACKGROUND_AUTOSWITCH = "com.samsung.uhm.action.AUTO_SWITCH";
        private static final String ACTION_NOTIFY_AUTO_SWITCH = "com.samsung.android.gearoplugin.NOTIFY_AUTO_SWITCH";

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "AutoSwitch::action = " + intent.getAction());
            String action = intent.getAction();

            if(intent.hasExtra("device_address")) {
                deviceid = intent.getStringExtra("device_address");
                Log.d(TAG, "AutoSwitch::receive action = " + action + ", device_address = " + deviceid);
            }
            // A disconnect only proceeds with a known address. If CM reports the device as not
            // connected, nothing is disconnected, but BackupManager's backup-complete action is
            // still broadcast.
            if (ACTION_HM_REQUEST_DISCONNECT.equals(action)) {
                if(intent.hasExtra("request_app_package_name")) {
                    Log.d(TAG, "Disconnect is requsted from (" + intent.getStringExtra("request_app_package_name") + ").");
                } else {
                    Log.d(TAG, "Disconnect is requsted from Unknown...It may be tUHM.");
                }
                if(deviceid != null) {
                    if (IUHostManager.getInstance().isConnectedWithCM( deviceid)) {
                        if (intent.hasExtra("reason")){

                            // Example: reason 2 calls disconnectDeviceSwitch and reason 3 calls
                            // disconnectDevice. Reason 5, or the -1 default, makes no call even
                            // though the extra is present, while a request with no reason extra at
                            // all calls disconnectDevice.
                            int disconnnectReason = intent.getIntExtra("reason", -1);
                            Log.d(TAG, "G1G2switch::disconnnectReason = " + disconnnectReason);

                            if ((disconnnectReason == DISCONNECT_FROM_HMCONNECT) || (disconnnectReason == DISCONNECT_FROM_DEVICELIST)) {
                                disconnectDeviceSwitch(deviceid);
                            } else if ((disconnnectReason == DISCONNECT_FROM_UPDATE)) {
                                disconnectDevice(deviceid);
                            }
                        } else {
                            disconnectDevice(deviceid);
                        }
                    } else {
                        Log.d(TAG, "Gear(" + deviceid + ") is already DISCONNECTED state.");
                        Intent disconnectCompleteintent = new Intent(BackupManager.ACTION_BROADCAST_HM_BACKUP_COMPLETE);
                        BroadcastHelper.sendBroadcast(context, disconnectCompleteintent, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM);
                    }
                }
            } else if (ACTION_HM_REQUEST_CONNECT.equals(action)) {
                if(intent.hasExtra("is_auto_switch") && intent.getStringExtra("is_auto_switch") != null ) {
                    // The is_auto_switch string is written to the hm_common_temp_pref preference
                    // file before any connect work, so the value outlives this broadcast.
                    PrefUtils.setPreferenceWithFilename(context, "", "hm_common_temp_pref", "is_auto_switch", intent.getStringExtra("is_auto_switch"));
                    android.util.Log.d(TAG, "AutoSwitch::is_auto_switch included = " + intent.getStringExtra("is_auto_switch"));
                }
                // While IUHostManager is not valid, the service is started with the address in
                // device_address_to_connect instead of calling connectDevice. Otherwise
                // connectDevice runs only if CM does not already report the device as connected.
                if (!IUHostManager.getInstance().isValid()) {
                    Intent intentService = new Intent(Constant.INTERFACE_IUHOSTMANAGER);
                    intentService.setPackage(context.getPackageName());
                    intentService.putExtra("device_address_to_connect", deviceid);
                    ServiceHelper.startService(context, intentService);
                } else {
                    if (!IUHostManager.getInstance().isConnectedWithCM(deviceid)) {
                        connectDevice(deviceid);
                    } else {
                        Log.d(TAG, "Gear(" + deviceid + ") is already CONNECTED state.");
                    }
                }
            } else if (ACTION_AUTO_SWITCH_REQUEST.equals(action)) {
                // When this app's own package is the top activity, the companion activity is
                // launched directly through sendSwitchIntent. Otherwise the companion package is
                // asked to perform the switch in the background.
                if(CommonUtils.isTopActivity(context, context.getPackageName())) { // for foreground
                    Log.d(TAG, "CM::AutoSwitch::plugin process is running. foreground switch");
                    sendSwitchIntent(context, deviceid);
                } else { // for background
                    Log.d(TAG, "CM::AutoSwitch::plugin process is not running. background switch");
                    Intent switchIntent = new Intent(ACTION_START_BACKGROUND_AUTOSWITCH);
                    switchIntent.setPackage(HMApplication.getTuhmPackageName());
                    switchIntent.putExtra("device_address", deviceid);
                    switchIntent.putExtra("device_model_name", CommonUtils.getBTName(deviceid));
                    switchIntent.putExtra("is_auto_switch", "true");
                    // A companion package targeting O or later gets the work through
                    // JobIntentService under job id 4444, because background service starts are
                    // restricted there. Older targets get a plain startService, and a failure is
                    // only logged.
                    if (CommonUtils.getTargetSDKVersion(HMApplication.getTuhmPackageName()) >= android.os.Build.VERSION_CODES.O) {
                        JobIntentService.enqueueWork(context,
                                new ComponentName(HMApplication.getTuhmPackageName(), "com.samsung.android.app.twatchmanager.autoswitch.AutoSwitchIntentService"),
                                4444, switchIntent);
                    } else {
                        try {
                            context.startService(switchIntent);
                        } catch (Exception e) {
                            Log.w(TAG, "Auto switch startService()", e);
                        }
                    }
                }

                // register device's last launch time to RegistryDB
                new RegistryDbManagerWithProvider().updateDeviceLastLaunchRegistryData(deviceid, context);

                // The foreground and background paths both end here: the device's last launch time
                // is recorded, then NOTIFY_AUTO_SWITCH is broadcast with the address, passing the
                // host manager permission.
                Intent notifyIntent = new Intent(ACTION_NOTIFY_AUTO_SWITCH);
                notifyIntent.putExtra("device_address", deviceid);
                BroadcastHelper.sendBroadcast(context, notifyIntent, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM);
            }
        }
    }

    /**
     * Calls manageConnectionInfo with code 2. A RemoteException is printed and swallowed, so
     * callers get no sign of whether the request reached the service.
     */
    public static void disconnectDevice(String deviceid) {
        Log.d(TAG, "disconnectDevice()::" + deviceid );
        try {
            IUHostManager.getInstance().manageConnectionInfo(deviceid, 2);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as disconnectDevice but passes code 9; this is the path taken for disconnect reasons 1
     * and 2.
     */
    public static void disconnectDeviceSwitch(String deviceid) {
        Log.d(TAG, "disconnectDeviceSwitch()::" + deviceid );
        try {
            IUHostManager.getInstance().manageConnectionInfo(deviceid, 9);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls manageConnectionInfo with code 1 and, like the disconnect helpers, swallows any
     * RemoteException.
     */
    public static void connectDevice(String deviceid) {
        Log.d(TAG, "AutoSwitch::connectDevice()::" + deviceid );
        try {
            IUHostManager.getInstance().manageConnectionInfo(deviceid, 1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static boolean isLogOutState = false;

    /**
     * Builds an explicit launcher intent for WATCHMANAGER_CLASS_NAME in the companion package,
     * carrying the address as bt_addr and the Bluetooth name as MODEL_NAME. FLAG_ACTIVITY_NEW_TASK
     * is needed because the context comes from a receiver, not an activity. A failed launch is
     * only logged.
     */
    private static void sendSwitchIntent(Context context, String deviceid) {
        Intent switchIntent = new Intent(Intent.ACTION_MAIN);
        String modelName = CommonUtils.getBTName(deviceid);
        Log.d(TAG, "Switching to " + modelName);
        switchIntent.putExtra("bt_addr", deviceid);
        switchIntent.putExtra("MODEL_NAME", modelName);
        switchIntent.putExtra("is_auto_switch", "true");
        switchIntent.putExtra("launch_mode", 1006);
        switchIntent.putExtra("isFromPlugin", true);
        switchIntent.putExtra("switching", true);
        switchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.d(TAG, "startActivity for Auto Switch Gear Device!");
        switchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        switchIntent.setComponent(new ComponentName(HMApplication.getTuhmPackageName(), WATCHMANAGER_CLASS_NAME));
        try {
            context.startActivity(switchIntent);
        } catch (Exception e) {
            Log.d(TAG, "startActivity exception");
        }
    }

    static public final String WATCHMANAGER_CLASS_NAME = "com.samsung.android.app.watchmanager.setupwizard.SetupWizardWelcomeActivity";

    /**
     * Both socket lookups delegate to the JSONSender singleton, which holds the set of
     * HMSAPSASocket connections.
     */
    public static HMSAPSASocket getSocketByDeviceId(String deviceid) {
        return JSONSender.getInstance().getSocketByDeviceId(deviceid);
    }

    public static Set<HMSAPSASocket> getAllSockets() {
        return JSONSender.getInstance().getSockets();
    }

    /**
     * Returns -1 when no socket exists for the address. getConnectedType maps that to "Unknown
     * Type", and isSCSConnection and isBTConnection treat it as false.
     */
    public static int getCMConnectType(String deviceid) {
        HMSAPSASocket socket = getSocketByDeviceId(deviceid);
        int connectType = -1;

        if (socket != null) {
            connectType = socket.getConnectType();
        }
        Log.d(TAG, "CM::getCMConnectType [" + deviceid + "] = " + connectType);
        return connectType;
    }

    public static String getConnectedType(String deviceid) {
        return getConnectedType(getCMConnectType(deviceid));
    }

    /**
     * 16 and 2 are the SCS and BT codes, as listed in getConnectedType(int).
     */
    public static boolean isSCSConnection(String deviceid) {
        return 16 == getCMConnectType(deviceid);
    }

    public static boolean isBTConnection(String deviceid) {
        return 2 == getCMConnectType(deviceid);
    }

    /**
     * These three read the socket directly, so they expect a socket to exist for the address,
     * unlike getCMConnectType, which handles a missing one.
     */
    public static boolean isGearInitialed(String deviceid) {
        return getSocketByDeviceId(deviceid).isInitialedGear;
    }

    public static int getTransportType(String deviceid) {
        return getSocketByDeviceId(deviceid).getConnectedPeerAgent().getAccessory().getTransportType();
    }

    public static boolean isConnectedByCM(String deviceid) {
        return getSocketByDeviceId(deviceid).isConnected;
    }

    public static void setHostManagerConnectionType(int connectionType) {
        mHMConnType = connectionType;
        Log.d(TAG, "cm::setHostManagerConnectionType() set mHMConnType = " + mHMConnType);
    }

    /**
     * True in three cases: the gear is initialised and mHMConnType is 4; the gear is not
     * initialised; or it is initialised while the UHM connect activity is running. Example:
     * initialised, mHMConnType -1 and the activity not running gives false.
     */
    public static boolean isGearFirstConnection(String deviceid) {
        HMSAPSASocket socket = getSocketByDeviceId(deviceid);
        boolean isFirst ;
        if ((isGearInitialed(deviceid) && mHMConnType== 4) ||
                (!socket.isInitialedGear) ||
                (socket.isInitialedGear && CommonUtils.isActivityRunning(HMApplication.getAppContext(), GlobalConst.ACTIVITY_NAME_UHM_CONNECT))) {
            isFirst = true;
        } else {
            isFirst = false;
        }
        Log.i(TAG, "isGearFirstConnection : " + isFirst);
        return isFirst;
    }

    /**
     * Keeps socket.mDeviceAliasName in step with the current Bluetooth alias and reports whether
     * it already matched. The first call on a socket with no stored name records the alias and
     * returns false. Later calls return true if the alias is unchanged; otherwise they store the
     * new alias and return false.
     */
    public static boolean compareDeviceAliasName(final String deviceid) {
        String aliasname = CommonUtils.getConncectedBTAliasName(deviceid);
        HMSAPSASocket socket = getSocketByDeviceId(deviceid);
        if(socket.mDeviceAliasName==null) {
            Log.d(TAG, "compareDeviceAliasName() " + "BT name of SAPSocket is null, set the name");
            socket.mDeviceAliasName = aliasname;
            return false;
        }

        if(socket.mDeviceAliasName.equals(aliasname)) {
            return true;
        } else {
            Log.d(TAG, "compareDeviceAliasName() " + "BT name of SAPSocket is different from original");
            socket.mDeviceAliasName = aliasname;
            return false;
        }
    }

    /**
     * Maps the transport bit values 1, 2, 4, 8 and 16 to labels. Anything else, including the -1
     * that getCMConnectType returns for a missing socket, gives "Unknown Type".
     */
    public static String getConnectedType(final int connectedType) {
        String str;
        switch (connectedType) {
            case 1: // WIFI
                str = "TRANSPORT_WIFI";
                break;
            case 2: // BT
                str = "TRANSPORT_BT";
                break;
            case 4: // BLE
                str = "TRANSPORT_BLE";
                break;
            case 8: // USB
                str = "TRANSPORT_USB";
                break;
            case 16: // SCS
                str = "TRANSPORT_SCS";
                break;
            default:
                str = "Unknown Type";
        }
        return str;
    }
}
