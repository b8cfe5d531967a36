/*
 * Runs one connect or disconnect attempt at a time against the host manager and reports the
 * outcome to handlers supplied by the caller, with all state kept in static fields. connectDevice
 * sends the connect request, optionally shows a ConnectDialog, registers mCMListener and
 * mConnectHandler with HostManagerInterface, and arms a 120 s timeout. The attempt ends in
 * mConnectHandler through success (ready-for-restore from the wearable), timeout or cancel; each
 * of these routes through finishConnect, which unregisters the listeners, closes the dialog and
 * clears the timeout. disconnectDevice uses mDisconnectHandler in the same way with a 10 s
 * timeout. The rest are lookup helpers over the Bluetooth adapter, the device registry and system
 * settings.
 */
package com.samsung.android.gearfit2plugin.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothDeviceFactory;
import com.samsung.android.gearfit2plugin.ConnectionManager;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class ConnectionUtil {

    /**
     * Private message codes handled by mConnectHandler. Code 103 is public because ConnectDialog
     * posts it when the user taps cancel.
     */
    private static final int MSG_CONNECTION_TIMEOUT = 101;
    private static final int MSG_DISCONNECT_WITHOUT_CANCEL_DIALOG = 102;
    public static final int MSG_USER_CANCEL_DIALOG_FROM_USER = 103;
    private static String TAG = "ConnectionUtil";
    /**
     * Address of the device currently being connected. mCMListener compares incoming state changes
     * against it, and handleTimeout only acts while it is non-null.
     */
    private static String mDeviceID = null;
    /**
     * Delay in milliseconds between a user cancel and the forced finish, 15 s. cancelConnectDevice
     * can finish sooner.
     */
    private static final int CANCEL_CONNECTION_TIMEOUT = 15000;
    /**
     * 120000 ms, logged as 120000 / 1000 = 120 sec when the timeout fires.
     */
    private static final long CONNECT_TIMEOUT_DELAY = 120000;
    private static final long DISCONNECT_TIMEOUT_DELAY = 10000;
    private static Context mContext;
    private static Handler mConnCallbackHandler = null;
    private static Handler mDisconnCallbackHandler = null;
    private static Handler mCancelHandler = null;
    /**
     * Setting this to false suppresses the dialog for the next connectDevice call only, because
     * connectDevice sets it back to true every time.
     */
    private static boolean mShowDialog = true;
    /**
     * The dialog for the current attempt, or null. Its isShowing state is what blocks a second
     * connectDevice while the flag is set.
     */
    private static ConnectDialog connectDialog;


    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that initialises this class. It reports 0 for a disconnect and 1 for a timeout to
     * mDisconnCallbackHandler.
     */
    private static Handler mDisconnectHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // device disconnected
                case Constant.STATE_DISCONNECTED: {
                    Log.d(TAG, "CMListener:: Device is disconnected ");
                    // Drops the pending 10 s timeout (message 1) so that one disconnect cannot
                    // also report a timeout later.
                    this.removeMessages(1);
                    finishDisconnect(0);
                    break;
                }

                // disconnection timeout
                case 1: {
                    // Message 1 is the timeout armed by disconnectDevice. The toast is shown only
                    // on debuggable builds, and any failure to show it is logged rather than
                    // thrown.
                    Log.d(TAG, "CM::disconnection time out 10sec");
                    try {
                        if (Utilities.DEBUGGABLE()) {
                            Toast.makeText(mContext, "disconnection time out", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                    finishDisconnect(1);
                    break;
                }
                default:
                    break;
            }
        }

        // Unregisters from ConnectionManager before reporting, so no later state change reaches
        // this handler until disconnectDevice adds it again.
        void finishDisconnect(int result) {
            ConnectionManager.getInstance().removeCMHandler(this);
            if (mDisconnCallbackHandler != null) {
                mDisconnCallbackHandler.sendEmptyMessage(result);
            }
        }
    };

    /**
     * Receives the timer and cancel messages of this class, the dialog's cancel tap and the setup
     * messages forwarded by HostManagerInterface. It reports 1 for success, 0 for cancel and -1
     * for timeout to mConnCallbackHandler.
     */
    private static Handler mConnectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.v(TAG, "UHM::mConnectHandler msg.what = " + msg.what);

            switch (msg.what) {
                case MSG_CONNECTION_TIMEOUT:
                    HostManagerInterface.getInstance().logging(TAG,
                            "CM::MSG_CONNECTION_TIMEOUT" + CONNECT_TIMEOUT_DELAY / 1000
                                    + " sec");
                    handleTimeout();
                    break;

                // setup wizard finished on the wearable
                case GlobalConst.JSON_MESSAGE_FINISH_SETUP_WIZARD_FROM_WEARABLE:
                    Log.v(TAG, "CM:JSON_MESSAGE_FINISH_SETUP_WIZARD_FROM_WEARABLE");
                    // Finishing the setup wizard is ignored on purpose. Success is signalled only
                    // by the ready-for-restore message below.
                    Log.v(TAG, "CM:we should get readyforrestore msg when connected. ignore!!");
                    break;

                // wearable is ready for restore
                case GlobalConst.JSON_MESSAGE_RESPONSE_READY_FOR_RESTORE_FROM_WEARABLE:
                    HostManagerInterface.getInstance().logging(TAG,
                            "CM:JSON_MESSAGE_RESPONSE_READY_FOR_RESTORE_FROM_WEARABLE");
                    handleSuccess();
                    break;

                case MSG_USER_CANCEL_DIALOG_FROM_USER:
                    HostManagerInterface.getInstance().logging(TAG,
                            "CM::MSG_USER_CANCEL_DIALOG_FROM_USER");
                    // A user cancel does not finish at once: it asks for a disconnect and waits
                    // for the state change or the 15 s fallback.
                    handleCancelFromUser();
                    break;

                case MSG_DISCONNECT_WITHOUT_CANCEL_DIALOG:
                    Log.v(TAG, "CM::MSG_DISCONNECT_WITHOUT_CANCELDIALOG");
                    handleCancel();
                    break;
            }
        }

        // Shared by every terminal path (success, cancel, timeout). Clearing both listeners stops
        // mCMListener from calling cancelConnectDevice for an attempt that has already ended.
        private void finishConnect() {
            Log.i(TAG, "finishConnect()");
            HostManagerInterface.getInstance().setConnectSetupListener(null);
            HostManagerInterface.getInstance().setCMBondStateChangedSetupListener2(null);
            dismissConnectDialog();
            if (mConnectHandler == null) {
                Log.i(TAG, "mConnectHandler is null!! return error case");
                return;
            }
            // Removes a pending 120 s timeout so that a finished attempt is not reported a second
            // time as -1.
            mConnectHandler.removeMessages(MSG_CONNECTION_TIMEOUT);
        }

        private void handleSuccess() {
            Log.i(TAG, "handleSuccess()");
            if (mConnCallbackHandler != null) {
                mConnCallbackHandler.sendEmptyMessage(1);
            }
            if (mCancelHandler != null) {
                // The cancel handler hears only about success, with code 2. Cancels and timeouts
                // go solely to the connect callback.
                mCancelHandler.sendEmptyMessage(2);
            }
            finishConnect();
        }

        private void handleCancelFromUser() {
            Log.i(TAG, "handleCancelFromUser()");
            // Action code 2 requests a disconnect; connectDevice uses 6 for a connect.
            HostManagerInterface.getInstance().manageConnectionInfo(mDeviceID, 2);
            // Fallback: if no disconnect state change arrives through mCMListener within 15 s,
            // handleCancel runs anyway.
            mConnectHandler.sendEmptyMessageDelayed(MSG_DISCONNECT_WITHOUT_CANCEL_DIALOG,
                    CANCEL_CONNECTION_TIMEOUT);
        }

        // Reached either by the 15 s fallback or at once through cancelConnectDevice. Reports 0
        // and tears the attempt down.
        private void handleCancel() {
            Log.i(TAG, "handleCancel()");
            if (mConnCallbackHandler != null) {
                mConnCallbackHandler.sendEmptyMessage(0);
            }
            finishConnect();
        }

        private void handleTimeout() {
            Log.i(TAG, "handleTimeout()");
            try {
                if (Utilities.DEBUGGABLE()) {
                    Toast.makeText(mContext, "connection time out", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
            // A null device ID means no attempt was set up, so the timeout then only shows the
            // toast.
            if (mDeviceID != null) {
                HostManagerInterface.getInstance().manageConnectionInfo(mDeviceID, 2);
                mConnCallbackHandler.sendEmptyMessage(-1);
                finishConnect();
            }
        }
    };

    /**
     * Registered as the bond-state listener during a connect attempt. It reacts only to messages
     * whose BTAddress equals mDeviceID and turns certain disconnects into a cancel.
     */
    private static final Handler mCMListener = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // connect state changed
                case Constant.CONNECT_STATE_CHANGED_MESSAGE: {
                    String mBtAddress = msg.getData().getString("BTAddress");
                    int type = msg.getData().getInt("type");
                    int state = msg.getData().getInt("state");
                    HostManagerInterface.getInstance().logging(TAG,
                            "CMListener::CONNECT_STATE_CHANGED_MESSAGE BTAddress = " + mBtAddress
                                    + "type = " + type + " state = " + state);
                    HostManagerInterface.getInstance().logging(TAG,
                            "CMListener:: mDeviceID : " + mDeviceID);
                    if (!TextUtils.isEmpty(mDeviceID) && TextUtils.equals(mDeviceID, mBtAddress)) {
                        // A successful connection is only logged here. Completion waits for
                        // ready-for-restore in mConnectHandler.
                        if (state == Constant.STATE_CONNECTED) {
                            if (type == Constant.BLUETOOTH_SERVICE_TYPE_ALL || type == Constant.SCS_SERVICE_TYPE_ALL) {
                                Log.d(TAG, "CM::Listener:: Device is connected ");
                            }
                        } else if (state == Constant.STATE_DISCONNECTED || state == Constant.STATE_NONE) {
                            if (type == Constant.BLUETOOTH_SERVICE_TYPE_ALL) {
                                Log.d(TAG, "CM::Listener:: Device is disconnected ");
                                // A full Bluetooth disconnect of the target device cancels the
                                // attempt.
                                ConnectionUtil.cancelConnectDevice();
                            } else if (type == Constant.BLUETOOTH_SERVICE_TYPE_SPP) {
                                // An SPP-only disconnect cancels the attempt only while Bluetooth
                                // is off. With Bluetooth on, it is ignored.
                                if (!HostManagerUtils.isBluetoothEnable()) {
                                    Log.d(TAG,
                                            "CM::Listener:: BT is off after connectDevice, connection should be cancelled");
                                    ConnectionUtil.cancelConnectDevice();
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Finishes a connect attempt at once. The pending fallback and timeout messages are removed
     * before the cancel message is sent, so handleCancel runs a single time and no -1 follows it.
     */
    public static void cancelConnectDevice() {
        HostManagerInterface.getInstance().logging(TAG, "cancelConnectDevice()");
        if (mConnectHandler != null) {
            Log.v(TAG, "cancelConnectDevice, mConnectHandler = " + mConnectHandler);
            mConnectHandler.removeMessages(MSG_DISCONNECT_WITHOUT_CANCEL_DIALOG);
            mConnectHandler.removeMessages(MSG_CONNECTION_TIMEOUT);
            mConnectHandler.sendEmptyMessage(MSG_DISCONNECT_WITHOUT_CANCEL_DIALOG);
        }
        dismissConnectDialog();
    }

    /**
     * Returns the host manager result for success or already-connected and 0 for any other code. A
     * failure code therefore never passes through unchanged.
     */
    private static int requestConnectionToCM(Context context, final String deviceID) {
        HostManagerInterface.getInstance().logging(TAG, "CM::connectDevice was called");
        int result = HostManagerInterface.getInstance().manageConnectionInfo(deviceID, 6);
        if (mConnectHandler != null) {
            Log.v(TAG, "CM::connectDevice remove all callback before new connect");
            // Clears a timeout left over from an earlier attempt before a new one is armed.
            mConnectHandler.removeMessages(MSG_CONNECTION_TIMEOUT);
        }
        switch (result) {
            case Constant.CONNECT_RESULT_SUCCESS: {
                break;
            }

            // already connected
            case Constant.CONNECT_RESULT_ALREADY_CONNECT: {
                Log.v(TAG, "CM::manageConnectionInfo(" + deviceID + ")) = ALREADY CONNECTED");
                // The already-connected case is treated as a success: the connection status is
                // recorded and the result is passed back.
                ConnectionManager.getInstance().setConnectionStatus(true);

                try {
                    if (Utilities.DEBUGGABLE()) {
                        Toast.makeText(context, "mBtAddress is Already Connected",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
                break;
            }

            default: {
                Log.v(TAG, "CM::manageConnectionInfo(" + deviceID + ")) = connection FAIL by "
                        + result);
                try {
                    if (Utilities.DEBUGGABLE()) {
                        Toast.makeText(context, "Can not connect by fail code " + result,
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
                return 0;
            }
        }
        return result;
    }

    /**
     * Returns CONNECT_RESULT_FAIL when a dialog is already showing, and 0 after showing a new one.
     */
    private static int showConnectDialog(Context context, final String deviceID) {
        if (connectDialog != null && connectDialog.isShowing()) {
            Log.d(TAG, "return CM::Constant.CONNECT_RESULT_FAIL");
            return Constant.CONNECT_RESULT_FAIL;
        }
        String deviceName = "";
        String deviceAliasName = "";
        // Registry names take precedence: the fixed name and the user-set name. Without a registry
        // row, the Bluetooth original name and alias are used.
        DeviceRegistryData deviceRegistryData = getDeviceRegistryDataByDeviceId(deviceID, context);
        if (deviceRegistryData == null) {
            deviceName = HostManagerUtils.getOriginalBTName(deviceID, context);
            deviceAliasName = HostManagerUtils.getAliasName(deviceID);
        } else {
            deviceName = deviceRegistryData.deviceFixedName;
            deviceAliasName = deviceRegistryData.deviceName;
        }
        // mConnectHandler is passed as the dialog's cancel handler, so a cancel tap arrives there
        // as MSG_USER_CANCEL_DIALOG_FROM_USER.
        connectDialog = new ConnectDialog(context, deviceName, deviceAliasName, deviceID,
                mConnectHandler);
        connectDialog.createDialog();
        connectDialog.show();
        return 0;
    }

    public static void setShowDialogFlag(boolean value) {
        mShowDialog = value;
    }

    public static boolean getShowDialogFlag() {
        return mShowDialog;
    }

    /**
     * Starts one connect attempt. The outcome arrives later on handler as 1 (success), 0 (cancel)
     * or -1 (timeout); cancelHandler gets 2 on success.
     */
    public static int connectDevice(final String deviceID, Handler handler, Context context,
                                    Handler cancelHandler) {
        Log.d(TAG, "CM::connectDevice() try to connectDevice");
        // Only a showing dialog blocks a new attempt. With the flag cleared, calls are not blocked
        // here.
        if (mShowDialog && connectDialog != null && connectDialog.isShowing()) {
            Log.d(TAG, "return CM::Constant.CONNECT_RESULT_FAIL");
            return Constant.CONNECT_RESULT_FAIL;
        }

        int result = requestConnectionToCM(context, deviceID);

        if (mShowDialog) {
            // With the dialog enabled, the request result is replaced by the dialog result (0 or
            // CONNECT_RESULT_FAIL).
            result = showConnectDialog(context, deviceID);
        }
        // Resets the one-shot suppression flag before any return below.
        mShowDialog = true;
        // Only CONNECT_RESULT_FAIL stops setup here. Any other value, including the 0 that
        // requestConnectionToCM returns for a failed request, goes on to register listeners and
        // arm the timeout.
        if (result == Constant.CONNECT_RESULT_FAIL) {
            return result;
        }
        mContext = context;
        mConnCallbackHandler = handler;
        mCancelHandler = cancelHandler;
        mDeviceID = deviceID;
        HostManagerInterface hmInterface = HostManagerInterface.getInstance();
        // The static fields are assigned before the listeners are registered, so a callback that
        // arrives at once already sees the new device ID and handlers.
        if (hmInterface != null) {
            hmInterface.setCMBondStateChangedSetupListener2(mCMListener);
            hmInterface.setConnectSetupListener(mConnectHandler);
        }
        // Arms the 120 s timeout that handleTimeout handles unless finishConnect removes it first.
        mConnectHandler.sendEmptyMessageDelayed(MSG_CONNECTION_TIMEOUT, CONNECT_TIMEOUT_DELAY);
        Log.d(TAG, "return CM::Constant.CONNECT_RESULT_SUCCESS");
        return result;
    }

    /**
     * Sends a disconnect request (action code 2) and reports on handler: 0 when the disconnect is
     * observed, 1 after a 10 s timeout.
     */
    public static void disconnectDevice(final String deviceID, Handler handler, Context context) {
        HostManagerInterface.getInstance().logging(TAG, "CM::disconnectDevice was called");
        HostManagerInterface.getInstance().manageConnectionInfo(deviceID, 2);
        String deviceName = "";

        DeviceRegistryData deviceRegistryData = getDeviceRegistryDataByDeviceId(deviceID, context);
        if (deviceRegistryData != null) {
            deviceName = deviceRegistryData.deviceFixedName;
        }
        mContext = context;
        mDisconnCallbackHandler = handler;
        // disconnection timeout message
        mDisconnectHandler.sendEmptyMessageDelayed(1, DISCONNECT_TIMEOUT_DELAY);
        // Registered after the timeout is armed. finishDisconnect removes it again on either
        // outcome.
        ConnectionManager.getInstance().addCMHandler(mDisconnectHandler);
    }

    /**
     * Reports only whether a default adapter exists; a device whose Bluetooth is switched off
     * still returns true.
     */
    public static boolean isBTEnabled() {
        BluetoothAdapter BTAdapter = BluetoothAdapter.getDefaultAdapter();
        Log.d(TAG, "BTAdapter = " + BTAdapter);
        return BTAdapter != null;
    }

    /**
     * Returns false without an adapter, and true whenever the adapter is off, without checking any
     * bond. Otherwise returns true only if a bonded device's address equals deviceID exactly, so
     * case counts.
     */
    public static boolean isPaired(String deviceID) {
        BluetoothDevice device;
        Set<BluetoothDevice> bondedDevices;
        String pairedDeviceID = "";
        boolean isPaired = false;
        BluetoothAdapter BTAdapter = BluetoothAdapter.getDefaultAdapter();
        Log.d(TAG, "BTAdapter = " + BTAdapter);
        if (BTAdapter == null) {
            return false;
        }
        if (!BTAdapter.isEnabled()) {
            return true;
        }
        Log.d(TAG, "isPairder(), deviceID = " + deviceID);

        bondedDevices = BTAdapter.getBondedDevices();
        if (bondedDevices != null && bondedDevices.size() > 0) {

            Iterator<BluetoothDevice> iter = bondedDevices.iterator();

            while (iter.hasNext()) {
                device = iter.next();
                pairedDeviceID = device.getAddress();
                Log.d(TAG, "isPairder(), founded deviceID = " + pairedDeviceID);

                if (pairedDeviceID.equals(deviceID)) {
                    isPaired = true;
                    break;
                }

            }
        }
        return isPaired;
    }

    /**
     * Returns "No Name" when no bonded device has the given address.
     */
    public static String getDeviceAliasName(String deviceID) {
        BluetoothDevice device;
        Set<BluetoothDevice> bondedDevices;
        String pairedDeviceID = "";
        String deviceAliasName = "No Name";
        BluetoothAdapter BTAdapter = BluetoothAdapter.getDefaultAdapter();

        Log.d(TAG, "getDeviceAliasName()::deviceId = " + deviceID);
        Log.d(TAG, "BTAdapter = " + BTAdapter);

        bondedDevices = BTAdapter.getBondedDevices();
        if (bondedDevices != null && bondedDevices.size() > 0) {

            Iterator<BluetoothDevice> iter = bondedDevices.iterator();

            while (iter.hasNext()) {
                device = iter.next();
                pairedDeviceID = device.getAddress();
                Log.d(TAG, "isPaired(), founded deviceID = " + pairedDeviceID);

                if (pairedDeviceID.equals(deviceID)) {
                    deviceAliasName = BluetoothDeviceFactory.get().getAliasName(device);
                    Log.d(TAG, "isPaired(), founded deviceAliasName = " + deviceAliasName);
                    break;
                }

            }
        }
        return deviceAliasName;
    }

    /**
     * Returns the registry's deviceName (the user-visible name), or null when the registry has no
     * row.
     */
    public static String getDeviceNameByDeviceId(String deviceId, Context context) {
        DeviceRegistryData dr = getDeviceRegistryDataByDeviceId(deviceId, context);
        if (dr == null) {
            return null;
        }
        Log.i(TAG, "getDeviceNameByDeviceId(" + deviceId + ") return " + dr.deviceName);
        return dr.deviceName;
    }

    /**
     * Returns the first matching registry row, or null when the query returns an empty list.
     */
    public static DeviceRegistryData getDeviceRegistryDataByDeviceId(String deviceId,
                                                                     Context context) {
        Log.d(TAG, "getDeviceRegistryDataByDeviceId Id : " + deviceId);
        RegistryDbManagerWithProvider registryDbManager = new RegistryDbManagerWithProvider();
        ArrayList<DeviceRegistryData> deviceRegistryDataList =
                (ArrayList<DeviceRegistryData>) registryDbManager
                        .queryDevicebyDeviceIdRegistryData(deviceId, context);
        if (deviceRegistryDataList.size() == 0) {
            Log.e(TAG, "getDeviceRegistryDataByDeviceId has 0 value");
            return null;
        }
        return deviceRegistryDataList.get(0);
    }

    public static int updateDeviceName(String deviceId, String deviceName, Context context) {
        DeviceRegistryData deviceRegistryData = getDeviceRegistryDataByDeviceId(deviceId, context);
        int dbStatus = 0;
        if (deviceRegistryData != null) {
            // Writes to the registry only when the name actually changes.
            if (!TextUtils.equals(deviceRegistryData.deviceName, deviceName)) {
                Log.d(TAG, "rename DeviceName from " + deviceRegistryData.deviceName + " to " +
                        deviceName);
                deviceRegistryData.deviceName = deviceName;
                RegistryDbManagerWithProvider registryDbManagerWithProvider =
                        new RegistryDbManagerWithProvider();
                dbStatus = registryDbManagerWithProvider.updateDeviceNameRegistryData(
                        deviceRegistryData, context);
                Log.d(TAG, "renamed [" + dbStatus + "] entry");
            }
        }
        // Stays 0 when there is no registry row or the name is unchanged; otherwise it is the
        // status returned by the registry update.
        return dbStatus;
    }

    public static String getConnectedWearable(Context context) {
        String deviceAddress = null;
        try {
            // Other devices on API 23 and above read the key through the host manager's own
            // Settings provider; Samsung devices and older versions read the platform system
            // setting.
            if (!HostManagerUtils.isSamsungDevice() &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                deviceAddress =
                        Settings.System.getString(context, "connected_wearable");
            } else {
                deviceAddress = android.provider.Settings.System.getString(
                        context.getContentResolver(),
                        "connected_wearable");
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            // Any failure to read the setting is reported as null, the same as an unset key.
            deviceAddress = null;
        }
        Log.d("CrossConnection", "getConnectedWearable : " + deviceAddress);
        return deviceAddress;
    }

    /**
     * Closes the current connect dialog, if any, and always forgets it.
     */
    public static void dismissConnectDialog() {
        try {
            if (connectDialog != null && connectDialog.isShowing()) {
                connectDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when dismiss throws, so a stale dialog reference can never keep
            // connectDevice returning CONNECT_RESULT_FAIL.
            connectDialog = null;
        }
    }
}
